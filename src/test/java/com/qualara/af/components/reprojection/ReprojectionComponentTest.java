/*
 * Tests the reprojection component in two ways. The first runs LocalHost flows of a georead step
 * and then reprojection steps, reading the printed data model and point records. The second works
 * in-process: it initialises ReprojectionComponent with Parameters built from JSON and feeds it a
 * record channel from georead or one built by hand. The static block registers the
 * coordinate-system, transformation-method and IO data services before any test runs. Checks cover
 * projection to and from projected systems, datum change, error codes for bad fields, systems and
 * parameters, per-field envelopes, and the case of no change.
 */
package com.qualara.af.components.reprojection;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualara.ae.iodata.IODataService;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.TransMethodSearchService;
import com.qualara.af.components.georead.GeoReadComponent;
import com.qualara.analyticframework.api.Traversable;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.api.pull.RecordChannel;
import com.qualara.analyticframework.api.pull.RecordIterator;
import com.qualara.analyticframework.host.LocalContext;
import com.qualara.analyticframework.host.LocalFileSystem;
import com.qualara.analyticframework.host.LocalHost;
import com.qualara.datamodel.BaseFieldContent;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.GeoElement;
import com.qualara.datamodel.GeoEnvelope;
import com.qualara.datamodel.GeometryType;
import com.qualara.datamodel.Storage;
import com.qualara.datamodel.Structure;
import com.qualara.utilities.services.ServiceRegistrar;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReprojectionComponentTest {
	/**
	 * Parameters are written with single quotes, which run and params turn into double quotes;
	 * type all with one output system named by csName.
	 */
	private static final String MERCATOR = "{'type':'all','reprojectionFields':[{'outSR':{'csName':'WGS 84 / Pseudo-Mercator'}}]}";
	private static final ObjectMapper JSON = new ObjectMapper();

	static {
		// Registered in the static initialiser, so the services are in place before any test in
		// the class initialises a component.
		ServiceRegistrar.get().register(CoordinateSystemSearchService.class, new CoordinateSystemSearchService());
		ServiceRegistrar.get().register(TransMethodSearchService.class, new TransMethodSearchService());
		ServiceRegistrar.get().register(IODataService.class, new IODataService());
	}

	@TempDir
	Path dir;

	/** Writes the point layer {@code dir/points.json} (Esri JSON, field name) of system {@code wkid} from "[x,y],..."; @return georead parameters for it */
	private String layer(int wkid, String points) throws IOException {
		StringBuilder features = new StringBuilder();
		// points is a comma list such as [10,50],[13.405,52.52]; the brackets make it one JSON
		// array of pairs. Each feature is named p plus its x value, for example p10.
		for (JsonNode p : JSON.readTree("[" + points + "]")) {
			features.append(features.length() == 0 ? "" : ",").append("{'attributes':{'name':'p").append(p.get(0))
					.append("'},'geometry':{'x':").append(p.get(0)).append(",'y':").append(p.get(1)).append("}}");
		}
		// Single quotes are swapped for double quotes only after the text is assembled, so no name
		// or value can contain an apostrophe.
		Files.writeString(dir.resolve("points.json"), ("{'geometryType':'esriGeometryPoint','spatialReference':{'wkid':" + wkid
				+ "},'fields':[{'name':'name','type':'esriFieldTypeString'}],'features':[" + features + "]}").replace('\'', '"'));
		// shpPath "-" fills the required parameter, and the layer is read from dir/points.json;
		// the quotes stay single because run and params convert them.
		return "{'sourceType':'mapservice','sourceOrigin':'" + dir + "','layer':'points','shpPath':'-'}";
	}

	/** Runs georead with {@code georead}, then a reprojection step for each of {@code steps}; @return exit code, errors, output lines */
	private List<String> run(String georead, String... steps) throws IOException {
		// Each extra step is a reprojection that reads the previous step's output, so steps chain,
		// for example to Mercator and back.
		StringBuilder flow = new StringBuilder("{'steps':[{'component':'georead','parameters':" + georead + "}");
		for (String step : steps) {
			flow.append(",{'component':'reprojection','parameters':").append(step).append("}");
		}
		Path file = Files.writeString(dir.resolve("flow.json"), flow.append("]}").toString().replace('\'', '"'));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		int rc = LocalHost.run(file.toString(), new PrintStream(out, true, UTF_8), new PrintStream(err, true, UTF_8));
		// The result order is exit code as text, the whole error output, then each output line, so
		// index 2 is the data model line and records start at index 3.
		List<String> result = new ArrayList<String>(List.of(String.valueOf(rc), err.toString(UTF_8)));
		result.addAll(out.toString(UTF_8).lines().toList());
		return result;
	}

	/** @return the parameters of a JSON object written with ' for " (strings, lists and objects) */
	private static Parameters params(String json) throws IOException {
		// Object keys become Parameter names; nested values are converted by value.
		return new Parameters(entries(JSON.readTree(json.replace('\'', '"'))));
	}

	private static List<Parameter> entries(JsonNode object) {
		List<Parameter> entries = new ArrayList<Parameter>();
		object.fields().forEachRemaining(e -> entries.add(new Parameter(e.getKey(), value(e.getValue()))));
		return entries;
	}

	private static ParamValue value(JsonNode node) {
		if (node.isArray()) {
			List<ParamValue> values = new ArrayList<ParamValue>();
			node.forEach(v -> values.add(value(v)));
			return new ListParamValue(values);
		}
		// Arrays become ListParamValue and objects StructParamValue; any other node, numbers
		// included, becomes a StringParamValue of its text.
		return node.isObject() ? new StructParamValue(entries(node)) : new StringParamValue(node.asText());
	}

	/** @return reprojection, initialised with {@code json} and given {@code input}, as the runner does */
	private static ReprojectionComponent reproject(RecordChannel input, String json) throws IOException {
		ReprojectionComponent c = new ReprojectionComponent();
		c.init(new LocalContext("reprojection", new LocalFileSystem(), System.err), params(json));
		// The input is a Traversable that yields the given channel once and then reports no more.
		c.setInputData(() -> new Traversable<RecordChannel>() {
			private boolean given;

			public boolean hasNext() {
				return !given;
			}

			public RecordChannel next() {
				given = true;
				return input;
			}
		});
		return c;
	}

	/** @return the channel georead gives for {@code json} */
	private static RecordChannel georead(String json) throws IOException {
		GeoReadComponent georead = new GeoReadComponent();
		georead.init(new LocalContext("georead", new LocalFileSystem(), System.err), params(json));
		// Only the first channel of georead is taken.
		return georead.getRecordChannels().next();
	}

	private static double[] point(String line) throws IOException {
		// Element 1 of a record line is the geometry, because the layer's name field comes first.
		JsonNode p = JSON.readTree(line).get(1);
		return new double[] { p.get(0).asDouble(), p.get(1).asDouble() };
	}

	private static GeoElement geo(RecordChannel channel) {
		Fields fields = channel.getDataModel().getFields();
		// The geo field is the last field of the model.
		return fields.getField(fields.getNumberOfFields() - 1).getBaseFieldContent().getGeoElement();
	}

	@Test
	void projectsWgs84PointsToPseudoMercator() throws IOException {
		String layer = layer(4326, "[10,50],[13.405,52.52]");
		List<String> lines = run(layer, MERCATOR);
		assertEquals("0", lines.get(0), lines.get(1));
		assertEquals("data model: name STRING, geometry REAL POINT 3857", lines.get(2));
		double[] p = point(lines.get(3));
		assertEquals(1113194.91, p[0], 0.01);
		assertEquals(6446275.84, p[1], 0.01);

		GeoElement out = geo(reproject(georead(layer), MERCATOR).getRecordChannels().next());
		// WKID, system name and projected flag of the output field all take the target system's
		// values.
		assertEquals(List.of(3857, "WGS 84 / Pseudo-Mercator", true), List.of(out.getWkid(), out.getCsname(), out.getIsProjected()));
		// The envelope covers both points: x from 10 to 13.405 and y from 50 to 52.52 once
		// projected; left upper carries the larger y and right lower the smaller.
		GeoEnvelope e = out.getEnvelope();
		assertEquals(1113194.91, e.getLeftUpperX(), 0.01);
		assertEquals(6446275.84, e.getRightLowerY(), 0.01);
		assertEquals(1492237.77, e.getRightLowerX(), 0.01);
		assertEquals(6894699.80, e.getLeftUpperY(), 0.01);
	}

	@Test
	void projectedToProjectedAndBackGivesTheInput() throws IOException {
		// Two chained steps go from 32633 to Mercator and back to UTM zone 33N; each coordinate
		// must return within 1e-6.
		List<String> lines = run(layer(32633, "[391390.731,5817855.241],[500000,5540000]"), MERCATOR,
				"{'type':'all','reprojectionFields':[{'outSR':{'csName':'WGS 84 / UTM zone 33N'}}]}");
		// The message argument is the error output, shown if the data model check fails.
		assertEquals("data model: name STRING, geometry REAL POINT 32633", lines.get(2), lines.get(1));
		assertEquals(391390.731, point(lines.get(3))[0], 1e-6);
		assertEquals(5817855.241, point(lines.get(3))[1], 1e-6);
		assertEquals(500000, point(lines.get(4))[0], 1e-6);
		assertEquals(5540000, point(lines.get(4))[1], 1e-6);
	}

	@Test
	void datumChangeFromEd50ByNamedMethodAndByCatalogue() throws IOException {
		String layer = layer(4230, "[10,50]");
		// Both forms, a named transformation method with direction forward and the target name
		// alone, must move [10,50] from WKID 4230 to the same WGS 84 point.
		for (String outSR : new String[] { "{'csName':'WGS 84','transMethods':[{'name':'1133','direction':'forward'}]}",
				"{'csName':'WGS 84'}" }) {
			List<String> lines = run(layer, "{'type':'all','reprojectionFields':[{'outSR':" + outSR + "}]}");
			assertEquals("data model: name STRING, geometry REAL POINT 4326", lines.get(2), lines.get(1));
			assertEquals(9.998865, point(lines.get(3))[0], 1e-6);
			assertEquals(49.999199, point(lines.get(3))[1], 1e-6);
		}
	}

	@Test
	void fieldAndCoordinateSystemErrors() throws IOException {
		String layer = layer(4326, "[10,50]");
		// type part names the field to reproject: a field that does not exist, the STRING field
		// name, and an unknown system name each fail with their own code.
		String part = "{'type':'part','reprojectionFields':[{'name':'%s','outSR':{'csName':'%s'}}]}";
		assertTrue(run(layer, String.format(part, "shape", "WGS 84")).get(1).startsWith("AEQFC3998E"));
		assertTrue(run(layer, String.format(part, "name", "WGS 84")).get(1).startsWith("AEQFC4001E"));
		assertTrue(run(layer, String.format(part, "geometry", "Nowhere / Grid")).get(1).startsWith("AEQFC3969E"));

		// Builds a model with two point fields in different systems; with type all and one output
		// system, building the component through reproject must throw AEQFC3997E.
		RecordChannel twoSystems = points(new GeoElement.Builder().setWkid(4326), new GeoElement.Builder().setWkid(4230));
		assertTrue(assertThrows(ComponentException.class, () -> reproject(twoSystems, MERCATOR)).getMessage().startsWith("AEQFC3997E"));
	}

	/** @return a channel without records whose model has a point field g0, g1, ... for each of {@code geos} */
	private static RecordChannel points(GeoElement.Builder... geos) {
		Fields.Builder fields = new Fields.Builder();
		// Fields are named g0, g1 and so on, each a REAL LIST point field with two coordinates;
		// whatever WKID or envelope the caller set on the builder is kept.
		for (int i = 0; i < geos.length; i++) {
			fields.addField(new Field.Builder().setName("g" + i).setStorage(Storage.REAL).setStructure(Structure.LIST).setBaseFieldContent(
					new BaseFieldContent.Builder().setGeoElement(geos[i].setType(GeometryType.POINT).setCoordinates(2).build()).build()).build());
		}
		DataModel model = new DataModel.Builder(new DataModel()).setFields(fields.build()).build();
		return new RecordChannel() {
			public String getName() {
				return "points";
			}

			public RecordIterator getRecordIterator() {
				// These channels have no record iterator; they serve only data model checks.
				return null;
			}

			public DataModel getDataModel() {
				return model;
			}
		};
	}

	@Test
	void typeAllGivesEachFieldItsOwnEnvelope() throws IOException {
		GeoEnvelope west = new GeoEnvelope.Builder().setLeftUpperX(10.0).setLeftUpperY(50.0).setRightLowerX(10.0).setRightLowerY(50.0).build();
		GeoEnvelope east = new GeoEnvelope.Builder().setLeftUpperX(20.0).setLeftUpperY(50.0).setRightLowerX(20.0).setRightLowerY(50.0).build();
		RecordChannel input = points(new GeoElement.Builder().setWkid(4326).setEnvelope(west), new GeoElement.Builder().setWkid(4326),
				new GeoElement.Builder().setWkid(4326).setEnvelope(east));
		// Each field's envelope is projected on its own, and a field without an envelope still has
		// none afterwards.
		Fields out = reproject(input, MERCATOR).getRecordChannels().next().getDataModel().getFields();
		// x 10 projects to about 1113194.91 and x 20 to about 2226389.82, exactly twice as far,
		// because pseudo-Mercator x is linear in longitude.
		assertEquals(1113194.91, out.getField(0).getBaseFieldContent().getGeoElement().getEnvelope().getLeftUpperX(), 0.01);
		assertEquals(null, out.getField(1).getBaseFieldContent().getGeoElement().getEnvelope());
		assertEquals(2226389.82, out.getField(2).getBaseFieldContent().getGeoElement().getEnvelope().getLeftUpperX(), 0.01);
	}

	@Test
	void contextParameterErrors() {
		// The searcher is passed straight to ReprojectionContext, so these checks need no
		// component and no input.
		CoordinateSystemSearchService.CoordinateSearcher searcher = new CoordinateSystemSearchService().getSearcher("coordinateSearch");
		String out = "'outSR':{'csName':'WGS 84'}";
		// The cases are no type, an unknown type, a field named twice under part, an unknown
		// direction, and two output entries under all; each message must start with the paired
		// code.
		String[][] cases = { { "{'reprojectionFields':[{" + out + "}]}", "AEQFC3960E" },
				{ "{'type':'some','reprojectionFields':[{" + out + "}]}", "AEQFC3995E" },
				{ "{'type':'part','reprojectionFields':[{'name':'g'," + out + "},{'name':'g'," + out + "}]}", "AEQFC3996E" },
				{ "{'type':'all','reprojectionFields':[{'outSR':{'csName':'WGS 84','transMethods':[{'name':'1133','direction':'up'}]}}]}",
						"AEQFC3995E" },
				{ "{'type':'all','reprojectionFields':[{" + out + "},{" + out + "}]}", "AEQFC3995E" } };
		for (String[] c : cases) {
			ComponentException e = assertThrows(ComponentException.class, () -> new ReprojectionContext(null, params(c[0]), searcher));
			assertTrue(e.getMessage().startsWith(c[1]), c[0] + " gave " + e.getMessage());
		}
	}

	@Test
	void sameSystemInAndOutLeavesRecordsAndModel() throws IOException {
		String layer = layer(4326, "[10,50],[13.405,52.52]");
		String same = "{'type':'part','reprojectionFields':[{'name':'geometry','outSR':{'csName':'WGS 84'}}]}";
		// With the same system in and out, the whole result, meaning exit code, errors and lines,
		// must equal a run with georead alone.
		assertEquals(run(layer), run(layer, same));
		RecordChannel input = georead(layer);
		// In-process, the geometry field of the output model must be the very same object as the
		// input's.
		assertSame(input.getDataModel().getFields().getField(1), reproject(input, same).getRecordChannels().next().getDataModel()
				.getFields().getField(1));
	}
}
