/*
 * Tests for the dataread step. Most cases write a one-step flow file, run it through LocalHost and
 * compare the captured standard output (a "data model:" line, then one JSON-like line per record)
 * and standard error against expected text. The other cases call DataReadComponent directly to
 * check how its record channel iterates. Each test builds its input under a fresh temporary
 * folder.
 */
package com.qualara.af.components.dataread;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.ae.csvparser.CsvParser;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.IntParamValue;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.componentapi.ContextProperties;
import com.qualara.analyticframework.host.LocalContext;
import com.qualara.analyticframework.host.LocalFileSystem;
import com.qualara.analyticframework.host.LocalHost;
import com.qualara.datarecord.StringVal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataReadJobTest {
	/**
	 * Parser block shared by the flow runs; it selects CsvParser with ';' as the delimiter.
	 */
	private static final String PARSER = "\"parser\":{\"class\":\"com.qualara.ae.csvparser.CsvParser\",\"config\":{\"delimiter\":\";\"}}";

	@TempDir
	Path dir;

	/**
	 * Output and error text of the most recent run() call; each call overwrites both.
	 */
	private String out;
	private String err;

	/** Runs a dataread step with the given input and further parameters; returns the exit code. */
	private int run(String input, String more) throws IOException {
		Path flow = dir.resolve("flow.json");
		// The more argument is placed inside the parameters object right after inputData, so it
		// must be empty or begin with a comma, for example ",\"readErrorThreshold\":2".
		Files.writeString(flow, "{\"steps\":[{\"component\":\"dataread\",\"parameters\":{\"inputData\":[{" + input + "}]" + more + "}}]}");
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		int code = LocalHost.run(flow.toString(), new PrintStream(o, true, StandardCharsets.UTF_8), new PrintStream(e, true, StandardCharsets.UTF_8));
		out = o.toString(StandardCharsets.UTF_8);
		err = e.toString(StandardCharsets.UTF_8);
		return code;
	}

	private Path csvFolder() throws IOException {
		Path data = Files.createDirectories(dir.resolve("data"));
		// The quoted "Bob; Jr" holds the delimiter inside one field.
		Files.writeString(data.resolve("a.csv"), "id;name;born\n1;Ada;1815-12-10\n2;\"Bob; Jr\";1970-01-02\n");
		// The empty born value of Cy is expected to come out as null when the data model types it
		// as DATE.
		Files.writeString(data.resolve("b.csv"), "id;name;born\n3;Cy;\n4;Di;1950-01-01\n");
		// c.txt lets tests check that a regular expression ending in .csv leaves it out, while a
		// run without a regular expression reads it.
		Files.writeString(data.resolve("c.txt"), "id;name;born\n9;Not me;2000-01-01\n");
		// The model lists born, id, name, which is not the header order, and records are expected
		// in model order.
		Files.writeString(dir.resolve("dm.xml"), "<dataModel><field name=\"born\" storage=\"DATE\"/><field name=\"id\" storage=\"INT\"/>"
				+ "<field name=\"name\" storage=\"STRING\"/></dataModel>");
		return data;
	}

	@Test
	void readsTypedRecordsAcrossFiles() throws IOException {
		Path data = csvFolder();
		// startRecord 1 skips Ada, and maxRecordsCount 2 keeps Bob and Cy. 1970-01-02 prints as
		// 86400.0, one day in seconds after the epoch.
		assertEquals(0, run("\"location\":\"" + data + "\",\"regexFileMatch\":\".*\\\\.csv\",\"dataModelLocation\":\"" + dir.resolve("dm.xml") + "\","
				+ PARSER, ",\"startRecord\":1,\"maxRecordsCount\":2"), err);
		assertEquals(List.of("data model: born DATE, id INT, name STRING", "[86400.0,2,\"Bob; Jr\"]", "[null,3,\"Cy\"]"),
				out.lines().toList());
	}

	@Test
	void inputRules() throws IOException {
		Path data = csvFolder();
		// without a regular expression every file of the folder is read, without a data model as text
		assertEquals(0, run("\"location\":\"" + data + "\"," + PARSER, ""), err);
		assertEquals(List.of("data model: id STRING, name STRING, born STRING", "[\"1\",\"Ada\",\"1815-12-10\"]"), out.lines().limit(2).toList());
		assertTrue(out.contains("\"Not me\""));

		Path gz = dir.resolve("c.csv.gz");
		try (OutputStream os = new GZIPOutputStream(Files.newOutputStream(gz))) {
			os.write("n;x\n1;a\n2;b\n".getBytes(StandardCharsets.UTF_8));
		}
		// A GzipCompressor decompressor lets the gzip file be parsed like plain CSV.
		assertEquals(0, run("\"location\":\"" + gz + "\",\"decompressor\":{\"class\":\"com.qualara.ae.datacompressor.codec.GzipCompressor\"}," + PARSER, ""), err);
		assertEquals(List.of("data model: n STRING, x STRING", "[\"1\",\"a\"]", "[\"2\",\"b\"]"), out.lines().toList());

		Files.writeString(dir.resolve("bad.xml"), "<dataModel><field name=\"id\" storage=\"INT\"/><field name=\"born\" storage=\"DATE\"/></dataModel>");
		// Each data row has a value its declared type cannot take: "x" for INT, and "never" and
		// "no" for DATE. With readErrorThreshold 2 the run is expected to fail.
		Files.writeString(data.resolve("a.csv"), "id;born\nx;1815-12-10\n2;never\n3;no\n");
		assertEquals(1, run("\"location\":\"" + data.resolve("a.csv") + "\",\"dataModelLocation\":\"" + dir.resolve("bad.xml") + "\"," + PARSER,
				",\"readErrorThreshold\":2"));
		assertTrue(err.startsWith("AEQFC3122E"), err);

		assertEquals(1, run("\"location\":\"" + dir.resolve("missing.csv") + "\"," + PARSER, ""));
		assertTrue(err.startsWith("AEQFC3120E") && err.contains("missing.csv"), err);

		// "[a" is not a valid regular expression because the bracket is never closed.
		assertEquals(1, run("\"location\":\"" + data + "\",\"regexFileMatch\":\"[a\"," + PARSER, ""));
		assertTrue(err.startsWith("AEQFC3123E"), err);

		assertEquals(1, run("\"location\":\"" + data + "\"", ""));
		assertTrue(err.contains("missing required parameter inputData[0].parser"), err);

		// no matching file: no records, also with a read error threshold
		assertEquals(0, run("\"location\":\"" + data + "\",\"regexFileMatch\":\"none\"," + PARSER, ",\"readErrorThreshold\":0"), err);
		assertEquals(List.of("data model: "), out.lines().toList());

		// endPos given in the parser configuration stands; else each file is read to its own end
		String endPosParser = PARSER.replace(CsvParser.class.getName(), EndPosParser.class.getName());
		Files.writeString(data.resolve("a.csv"), "id;name\n1;Ada\n2;Bob\n");
		// 14 bytes covers "id;name\n" (8) plus "1;Ada\n" (6), so the Bob row is cut off.
		assertEquals(0, run("\"location\":\"" + data.resolve("a.csv") + "\"," + endPosParser.replace("}}", ",\"endPos\":\"14\"}}"), ""), err);
		assertEquals(List.of("data model: id STRING, name STRING", "[\"1\",\"Ada\"]"), out.lines().toList());
		Files.writeString(data.resolve("d.csv"), "id;name\n3;Cyrus\n4;Diana\n");
		// The pattern matches a.csv and d.csv but not b.csv. Because each file is read to its own
		// end, the last record printed is Diana from d.csv.
		assertEquals(0, run("\"location\":\"" + data + "\",\"regexFileMatch\":\"[ad]\\\\.csv\"," + endPosParser, ""), err);
		assertEquals("[\"4\",\"Diana\"]", out.lines().reduce((a, b) -> b).get());
	}

	/** Parser reading only the first endPos bytes of its input, as a parser of a file split does. */
	public static class EndPosParser extends CsvParser {
		@Override
		public void init(InputStream in, Properties config) {
			try {
				// Only the first endPos bytes reach CsvParser. The IOException from reading is
				// rethrown unchecked because init declares no checked exception.
				super.init(new ByteArrayInputStream(in.readNBytes(Integer.parseInt(config.get("endPos").toString()))), config);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@Test
	void secondIteratorReadsFromTheStart() throws IOException {
		Path data = csvFolder();
		// Without dataModelLocation the fields come from the header as strings, so field 1 is
		// name.
		StructParamValue parser = new StructParamValue(List.of(new Parameter("class", new StringParamValue("com.qualara.ae.csvparser.CsvParser")),
				new Parameter("config", new StructParamValue(List.of(new Parameter("delimiter", new StringParamValue(";")))))));
		StructParamValue input = new StructParamValue(List.of(new Parameter("location", new StringParamValue(data.resolve("a.csv").toString())),
				new Parameter("parser", parser)));
		DataReadComponent component = new DataReadComponent();
		component.init(new LocalContext("dataread", new LocalFileSystem(), System.err), new Parameters(
				new Parameter("inputData", new ListParamValue(List.of(input))), new Parameter("channelName", new StringParamValue("people")),
				new Parameter("maxRecordsCount", new IntParamValue(1L))));
		Traversable<? extends RecordChannel> channels = component.getRecordChannels();
		RecordChannel channel = channels.next();
		assertEquals("people", channel.getName());
		// Each pass asks the same channel for a fresh iterator and expects it to begin again at
		// Ada. Because maxRecordsCount is 1, hasNext must then be false.
		for (int pass = 0; pass < 2; pass++) {
			RecordIterator it = channel.getRecordIterator();
			assertEquals("Ada", ((StringVal) it.next().getField(1)).getVal());
			assertEquals(false, it.hasNext());
		}
		component.release();
	}

	@Test
	void readsLocalFilesWithoutFileSystem() throws IOException {
		csvFolder();
		StructParamValue parser = new StructParamValue(List.of(new Parameter("class", new StringParamValue(CsvParser.class.getName())),
				new Parameter("config", new StructParamValue(List.of(new Parameter("delimiter", new StringParamValue(";")))))));
		StructParamValue input = new StructParamValue(List.of(new Parameter("location", new StringParamValue(dir.resolve("data/a.csv").toString())),
				new Parameter("dataModelLocation", new StringParamValue(dir.resolve("dm.xml").toString())), new Parameter("parser", parser)));
		DataReadComponent component = new DataReadComponent();
		// The overridden context answers null for every property key, so the read must succeed
		// without any context property.
		component.init(new LocalContext("dataread", new LocalFileSystem(), System.err) {
			@Override
			public ContextProperties getProperties() {
				return new ContextProperties() {
					@Override
					public <T> T getAs(String key, Class<T> type) {
						return null;
					}
				};
			}
		}, new Parameters(new Parameter("inputData", new ListParamValue(List.of(input)))));
		RecordIterator it = component.getRecordChannels().next().getRecordIterator();
		// With dm.xml applied, field 2 is name (born, id, name).
		assertEquals("Ada", ((StringVal) it.next().getField(2)).getVal());
		component.release();
	}
}
