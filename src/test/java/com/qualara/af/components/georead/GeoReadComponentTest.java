/*
 * Runs the georead component from start to finish through LocalHost on sample shapefiles and a
 * map-service layer file, and checks the printed data model line, the record lines and the
 * warnings. It also initialises the component in-process to inspect the geo element of its data
 * model. run writes a one-step flow into the JUnit temporary folder and captures standard and
 * error output. shapefile and geoElement build the same parameter set, one as a JSON fragment and
 * one as Parameter objects. Record counts depend on the example data under examples/data, resolved
 * from the working directory.
 */
package com.qualara.af.components.georead;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.host.LocalContext;
import com.qualara.analyticframework.host.LocalFileSystem;
import com.qualara.analyticframework.host.LocalHost;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.GeoEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoReadComponentTest {
	/**
	 * JUnit gives each test a fresh empty folder; run overwrites flow.json in it on every call,
	 * and one test copies shapefile parts into it.
	 */
	@TempDir
	Path dir;

	/** @return the parameters of a georead step on the shapefile {@code <folder>/<layer>.*} */
	private static String shapefile(String folder, String layer) {
		// All four file paths share the folder/layer base: folder examples/data and layer places
		// give examples/data/places.shp, .dbf, .prj and .cpg. The result has no surrounding
		// braces, so callers can append more pairs after a comma, and run wraps it in the
		// parameters object.
		String base = folder + "/" + layer;
		return "\"sourceType\":\"shapefile\",\"sourceOrigin\":\"" + folder + "\",\"layer\":\"" + layer + "\",\"shpPath\":\"" + base
				+ ".shp\",\"dbfPath\":\"" + base + ".dbf\",\"prjPath\":\"" + base + ".prj\",\"cpgPath\":\"" + base + ".cpg\"";
	}

	/** Runs a one-step georead flow; @return its output lines, then its error output as the last element */
	private List<String> run(String parameters) throws IOException {
		// The flow has a single step, so everything captured is georead's own printing.
		Path flow = Files.writeString(dir.resolve("flow.json"), "{\"steps\":[{\"component\":\"georead\",\"parameters\":{" + parameters + "}}]}");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		// A nonzero exit code fails the test right here, so this helper only serves runs that are
		// expected to succeed.
		assertEquals(0, LocalHost.run(flow.toString(), new PrintStream(out, true, UTF_8), new PrintStream(err, true, UTF_8)));
		// Copied into an ArrayList because toList gives an unmodifiable list and the error text is
		// appended next.
		List<String> lines = new ArrayList<String>(out.toString(UTF_8).lines().toList());
		// The whole error output becomes one element even when it spans several lines or is empty,
		// so size checks count it as exactly one line.
		lines.add(err.toString(UTF_8));
		return lines;
	}

	/** @return the geo element of the data model georead gives for {@code parameters} (shapefile or map-service layer) */
	private static GeoElement geoElement(String folder, String layer, String sourceType) {
		// Builds Parameter objects directly instead of a flow file, so the component can be driven
		// without LocalHost.
		List<Parameter> params = new ArrayList<Parameter>();
		String[][] values = { { "sourceType", sourceType }, { "sourceOrigin", folder }, { "layer", layer },
				{ "shpPath", folder + "/" + layer + ".shp" }, { "dbfPath", folder + "/" + layer + ".dbf" },
				{ "prjPath", folder + "/" + layer + ".prj" }, { "cpgPath", folder + "/" + layer + ".cpg" } };
		for (String[] v : values) {
			params.add(new Parameter(v[0], new StringParamValue(v[1])));
		}
		GeoReadComponent component = new GeoReadComponent();
		// The data model is read from the first record channel after init and before release.
		component.init(new LocalContext("georead", new LocalFileSystem(), System.err), new Parameters(params));
		Fields fields = component.getRecordChannels().next().getDataModel().getFields();
		component.release();
		// The geo field is taken as the last field of the model, matching the printed data model
		// lines where geometry comes last.
		return fields.getField(fields.getNumberOfFields() - 1).getBaseFieldContent().getGeoElement();
	}

	/**
	 * Compares all four corners as one list, so a failure shows every corner at once; the doubles
	 * must match exactly, with no tolerance.
	 */
	private static void assertEnvelope(GeoEnvelope e, double leftUpperX, double leftUpperY, double rightLowerX, double rightLowerY) {
		assertEquals(List.of(leftUpperX, leftUpperY, rightLowerX, rightLowerY),
				List.of(e.getLeftUpperX(), e.getLeftUpperY(), e.getRightLowerX(), e.getRightLowerY()));
	}

	@Test
	void readsPlacesAndParks() throws IOException {
		List<String> places = run(shapefile("examples/data", "places"));
		assertEquals("data model: name STRING, population INT, area REAL, founded DATE, geometry REAL POINT 4326", places.get(0));
		assertEquals("[\"Berlin\",3677472,891.12,-2.31052608E10,[13.405,52.52]]", places.get(1));
		assertEquals("[\"München\",1512491,310.7,-2.56100832E10,[11.582,48.1351]]", places.get(3));
		// Seven lines: the data model, five records and the error output element.
		assertEquals(7, places.size());

		List<String> parks = run(shapefile("examples/data", "parks"));
		assertEquals("data model: name STRING, area_ha REAL, geometry REAL MULTIPOLYGON 4326", parks.get(0));
		assertEquals("[\"Tiergarten\",210.0,[[[13.335,52.51],[13.335,52.519],[13.375,52.519],[13.375,52.51],[13.335,52.51]],"
				+ "[[13.34,52.511],[13.348,52.511],[13.348,52.514],[13.34,52.514],[13.34,52.511]]]]", parks.get(1));
		// The message argument prints the actual line if the prefix check fails.
		assertTrue(parks.get(2).startsWith("[\"Tempelhofer Feld\",355.0,[[[13.39,52.468],"), parks.get(2));

		GeoElement geo = geoElement("examples/data", "parks", "shapefile");
		assertEquals("WGS 84", geo.getCsname());
		assertEquals(2, geo.getCoordinates());
		// Corners are read left upper and then right lower, so the y values are the maximum 52.519
		// and then the minimum 52.468.
		assertEnvelope(geo.getEnvelope(), 13.335, 52.519, 13.415, 52.468);
	}

	@Test
	void maxRecordsCountLimitsTheRecords() throws IOException {
		List<String> two = run(shapefile("examples/data", "places") + ",\"maxRecordsCount\":2");
		// With a limit of 2 the lines are the data model, two records and the error output; the
		// second record, at index 2, is Amsterdam.
		assertEquals(4, two.size());
		assertTrue(two.get(2).startsWith("[\"Amsterdam\""), two.get(2));

		List<String> none = run(shapefile("examples/data", "places") + ",\"maxRecordsCount\":0");
		// A limit of 0 leaves only the data model line and an empty error output.
		assertEquals(List.of("data model: name STRING, population INT, area REAL, founded DATE, geometry REAL POINT 4326", ""), none);
	}

	@Test
	void unknownPrjWarnsAndLeavesWkidNull() throws IOException {
		// Only the .shp and .dbf files are copied; the .prj file is replaced by a coordinate
		// system text the component cannot match, and the .cpg named by shapefile is absent, yet
		// the run must still succeed.
		for (String ext : new String[] { "shp", "dbf" }) {
			Files.copy(Paths.get("examples/data/places." + ext), dir.resolve("places." + ext));
		}
		Files.writeString(dir.resolve("places.prj"), "GEOGCS[\"Nowhere\",DATUM[\"Nothing\"]]");
		List<String> lines = run(shapefile(dir.toString(), "places"));
		// With no match, the WKID at the end of the data model line prints as null.
		assertTrue(lines.get(0).endsWith("geometry REAL POINT null"), lines.get(0));
		assertEquals(7, lines.size());
		// Index 6 is the error output; the run still exits 0, so this code is reported as a
		// warning.
		assertTrue(lines.get(6).contains("WARN AEQFC3868E"), lines.get(6));
		assertNull(geoElement(dir.toString(), "places", "shapefile").getCsname());
	}

	@Test
	void readsMapServiceLayer() throws IOException {
		// shpPath is required even for a map-service source, so it is given as "-"; the layer
		// itself comes from sourceOrigin and layer.
		String layer = "\"sourceType\":\"mapservice\",\"sourceOrigin\":\"examples/data/mapservice\",\"layer\":\"rivers\",\"shpPath\":\"-\"";
		List<String> lines = run(layer);
		assertEquals("data model: OBJECTID INT, name STRING, length_km REAL, surveyed DATE, geometry REAL MULTILINESTRING 4326", lines.get(0));
		assertEquals("[2,\"Havel\",14.2,1.6305408E9,[[[13.205,52.583],[13.208,52.536]],[[13.208,52.536],[13.195,52.47],[13.16,52.42]]]]",
				lines.get(2));
		// The date position of this record prints as null.
		assertTrue(lines.get(3).startsWith("[3,\"Panke\",6.3,null,"), lines.get(3));
		// Five lines: the data model, three records and the error output.
		assertEquals(5, lines.size());
		// A limit of 1 leaves the data model, one record and the error output.
		assertEquals(3, run(layer + ",\"maxRecordsCount\":1").size());
		// With parseRecord false, only the data model and the error output remain.
		assertEquals(2, run(layer + ",\"parseRecord\":false").size());

		assertEnvelope(geoElement("examples/data/mapservice", "rivers", "mapservice").getEnvelope(), 13.16, 52.59, 13.452, 52.42);
	}
}
