/*
 * Runs flows of a georead step followed by a geowriter step through LocalHost. It then inspects
 * what geowriter writes into the temporary folder: the JSON output, the data model XML and an
 * optional statistics zip. The layer helper writes small map-service layer files so that geometry
 * can be set exactly. Tests cover GeoJSON and Esri JSON formats, rounding coordinates to a grid,
 * points with three coordinates, and refusals with their error codes. Standard output is thrown
 * away; only the exit code and the error text are kept.
 */
package com.qualara.af.components.geowriter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualara.analyticframework.host.LocalHost;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Fields;
import com.qualara.datamodel.GeoEnvelope;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GeoWriterComponentTest {
	private static final ObjectMapper JSON = new ObjectMapper();

	@TempDir
	Path dir;

	/**
	 * Error output of the latest run, overwritten on each call; tests pass it as the assertion
	 * message so that a failed exit code shows its cause.
	 */
	private String err;

	/** Runs a flow of {@code steps}; @return its exit code, its error output kept in {@link #err} */
	private int run(String... steps) throws IOException {
		Path flow = Files.writeString(dir.resolve("flow.json"), "{\"steps\":[" + String.join(",", steps) + "]}");
		ByteArrayOutputStream errBytes = new ByteArrayOutputStream();
		// The exit code is returned rather than asserted, so refused runs can be checked as well.
		int code = LocalHost.run(flow.toString(), new PrintStream(new ByteArrayOutputStream()), new PrintStream(errBytes, true, UTF_8));
		err = errBytes.toString(UTF_8);
		return code;
	}

	/** @return a georead step on the layer {@code folder/layer}: a shapefile, or a map-service layer file layer.json */
	private static String georead(String folder, String layer, String type) {
		String base = folder + "/" + layer;
		// The .prj and .cpg paths are passed for map-service layers too; with type mapservice the
		// layer is read from folder/layer.json, which is where layer writes it.
		return "{\"component\":\"georead\",\"parameters\":{\"sourceType\":\"" + type + "\",\"sourceOrigin\":\"" + folder
				+ "\",\"layer\":\"" + layer + "\",\"shpPath\":\"" + base + ".shp\",\"dbfPath\":\"" + base + ".dbf\",\"prjPath\":\""
				+ base + ".prj\",\"cpgPath\":\"" + base + ".cpg\"}}";
	}

	/** @return a geowriter step writing out.json and dm.xml in the temporary folder, with {@code more} parameters */
	private String geowriter(String format, String more) {
		// out.json and dm.xml have fixed names, so each run in a test replaces the previous
		// output; more must begin with a comma when it is not empty.
		return "{\"component\":\"geowriter\",\"parameters\":{\"dataDestination\":\"" + dir.resolve("out.json") + "\",\"dataModelDestination\":\""
				+ dir.resolve("dm.xml") + "\",\"jsonFormat\":\"" + format + "\"" + more + "}}";
	}

	/** Writes the map-service layer {@code name} of {@code type} (Esri JSON geometry type) and {@code features}; @return its georead step */
	private String layer(String name, String type, String features) throws IOException {
		// Every layer gets WKID 4326 and a single string field called name; features is pasted
		// into the array exactly as given.
		Files.writeString(dir.resolve(name + ".json"), "{\"geometryType\":\"" + type + "\",\"spatialReference\":{\"wkid\":4326},"
				+ "\"fields\":[{\"name\":\"name\",\"type\":\"esriFieldTypeString\"}],\"features\":[" + features + "]}");
		return georead(dir.toString(), name, "mapservice");
	}

	private JsonNode output() throws IOException {
		return JSON.readTree(dir.resolve("out.json").toFile());
	}

	/** @return the envelope of the geo field (the last one) of the data model file geowriter wrote */
	private GeoEnvelope envelope() throws IOException {
		DataModel dm = new DataModel();
		// Parses the file geowriter wrote, so the envelope checked is the stored one.
		dm.fromXMLString(Files.readString(dir.resolve("dm.xml")), true);
		Fields fields = dm.getFields();
		// The geo field is taken as the last field of the model.
		return fields.getField(fields.getNumberOfFields() - 1).getBaseFieldContent().getGeoElement().getEnvelope();
	}

	/**
	 * Same order as the envelope accessors: left upper x and y, then right lower x and y.
	 */
	private static List<Double> corners(GeoEnvelope e) {
		return List.of(e.getLeftUpperX(), e.getLeftUpperY(), e.getRightLowerX(), e.getRightLowerY());
	}

	@Test
	void writesParksAsGeoJsonWithDataModelAndStatistics() throws IOException {
		// The stats folder does not exist before the run, so writing the zip must create it.
		Path stats = dir.resolve("stats/parks.zip");
		assertEquals(0, run(georead("examples/data", "parks", "shapefile"), geowriter("geoJson",
				",\"shapeStatistics\":\"" + stats + "\",\"metadata\":{\"resourceId\":\"r1\",\"key\":\"k1\"}")), err);

		JsonNode root = output();
		// The metadata resourceId becomes the top-level id, key goes under source next to type
		// GeoJSON, and the feature collection sits in source.value.
		assertEquals("r1", root.path("id").asText());
		assertEquals("GeoJSON", root.path("source").path("type").asText());
		assertEquals("k1", root.path("source").path("key").asText());
		JsonNode collection = root.path("source").path("value");
		assertEquals("FeatureCollection", collection.path("type").asText());
		JsonNode features = collection.path("features");
		assertEquals(2, features.size());
		JsonNode tiergarten = features.get(0);
		assertEquals("Tiergarten", tiergarten.path("properties").path("name").asText());
		assertEquals(210.0, tiergarten.path("properties").path("area_ha").asDouble());
		assertEquals("MultiPolygon", tiergarten.path("geometry").path("type").asText());
		// get(0) is the first polygon of the MultiPolygon; Tiergarten's polygon has an outer ring
		// and a second ring identical to the one georead printed.
		JsonNode rings = tiergarten.path("geometry").path("coordinates").get(0);
		assertEquals(2, rings.size());
		assertEquals("[[13.34,52.511],[13.348,52.511],[13.348,52.514],[13.34,52.514],[13.34,52.511]]", rings.get(1).toString());

		// Start values are min x at MAX_VALUE, max y at -MAX_VALUE, max x at -MAX_VALUE and min y
		// at MAX_VALUE, so the first point sets all four.
		double[] box = { Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE };
		int points = 0;
		int max = 0;
		int min = Integer.MAX_VALUE;
		for (JsonNode feature : features) {
			assertEquals("MultiPolygon", feature.path("geometry").path("type").asText());
			int perShape = 0;
			// Only the rings of the first polygon of each feature are walked; closing points that
			// repeat the first point are counted too.
			for (JsonNode ring : feature.path("geometry").path("coordinates").get(0)) {
				for (JsonNode p : ring) {
					// Each point widens the box in envelope order: left x (min), upper y (max),
					// right x (max), lower y (min).
					box = new double[] { Math.min(box[0], p.get(0).asDouble()), Math.max(box[1], p.get(1).asDouble()),
							Math.max(box[2], p.get(0).asDouble()), Math.min(box[3], p.get(1).asDouble()) };
					perShape++;
				}
			}
			points += perShape;
			max = Math.max(max, perShape);
			min = Math.min(min, perShape);
		}
		// The data model envelope must equal, exactly, the box over every point written.
		assertEquals(List.of(box[0], box[1], box[2], box[3]), corners(envelope()));

		try (ZipFile zip = new ZipFile(stats.toFile())) {
			// pointstatistics.json must give the shape count, the total point count and the
			// largest and smallest per-shape counts gathered above.
			JsonNode counts = JSON.readTree(zip.getInputStream(zip.getEntry("pointstatistics.json")));
			assertEquals(2, counts.path("shapeCount").asInt());
			assertEquals(points, counts.path("pointCount").asInt());
			assertEquals(max, counts.path("maxPointsPerShape").asInt());
			assertEquals(min, counts.path("minPointsPerShape").asInt());
		}
	}

	@Test
	void reduceRoundsCoordinatesAndDropsRepeatedPoints() throws IOException {
		// geoScale 10: a grid of 0.1; the second ring would shrink to one point, so it is written as it is
		String squares = layer("squares", "esriGeometryPolygon", "{\"attributes\":{\"name\":\"a\"},\"geometry\":{\"rings\":[[[0.01,0.02],"
				+ "[0.04,0.01],[1.02,0.03],[1.03,1.04],[0.02,0.98],[0.01,0.02]]]}},{\"attributes\":{\"name\":\"b\"},\"geometry\":"
				+ "{\"rings\":[[[5.01,5.01],[5.02,5.01],[5.02,5.02],[5.01,5.01]]]}}");
		assertEquals(0, run(squares, geowriter("geoJson", ",\"reduce\":true,\"geoScale\":10.0")), err);
		// Without metadata the feature collection is the root of out.json.
		JsonNode features = output().path("features");
		// Tracing the grid of 0.1: [0.01,0.02] and [0.04,0.01] both become [0.0,0.0], so the
		// second is dropped; [1.02,0.03] becomes [1.0,0.0], [1.03,1.04] becomes [1.0,1.0],
		// [0.02,0.98] becomes [0.0,1.0], and the ring closes on [0.0,0.0].
		assertEquals("[[[[0.0,0.0],[1.0,0.0],[1.0,1.0],[0.0,1.0],[0.0,0.0]]]]", features.get(0).path("geometry").path("coordinates").toString());
		assertEquals("[[[[5.01,5.01],[5.02,5.01],[5.02,5.02],[5.01,5.01]]]]", features.get(1).path("geometry").path("coordinates").toString());

		// pixelSpan 256 over an envelope 100 tall: geoScale 2, a grid of 0.5; the data model gets the envelope of what was written
		String line = layer("line", "esriGeometryPolyline",
				"{\"attributes\":{\"name\":\"l\"},\"geometry\":{\"paths\":[[[0.1,0.1],[10.1,33.3],[20.2,100.1]]]}}");
		assertEquals(0, run(line, geowriter("geoJson", ",\"reduce\":true,\"pixelSpan\":256")), err);
		// On the grid of 0.5: 0.1 becomes 0.0, 10.1 becomes 10.0, 33.3 becomes 33.5, 20.2 becomes
		// 20.0 and 100.1 becomes 100.0.
		assertEquals("[[[0.0,0.0],[10.0,33.5],[20.0,100.0]]]", output().path("features").get(0).path("geometry").path("coordinates").toString());
		// Over the rounded points x runs from 0 to 20 and y from 0 to 100, giving left upper
		// (0,100) and right lower (20,0).
		assertEquals(List.of(0.0, 100.0, 20.0, 0.0), corners(envelope()));
	}

	@Test
	void writesLinesWithThreeCoordinatesPerPoint() throws IOException {
		String line = layer("line3d", "esriGeometryPolyline", "{\"attributes\":{\"name\":\"l\"},\"geometry\":{\"paths\":[[[1.5,2.5,30.0],[3.5,4.5,40.0]]]}}");
		Path file = dir.resolve("line3d.json");
		// hasZ is inserted into the layer file after it is written and before the run, so georead
		// reads three values per point.
		Files.writeString(file, Files.readString(file).replace("\"spatialReference\"", "\"hasZ\":true,\"spatialReference\""));
		assertEquals(0, run(line, geowriter("geoJson", "")), err);
		assertEquals("[[[1.5,2.5,30.0],[3.5,4.5,40.0]]]", output().path("features").get(0).path("geometry").path("coordinates").toString());
	}

	@Test
	void writesPointsAsEnclosedAndUnenclosedEsriJson() throws IOException {
		String places = georead("examples/data", "places", "shapefile");
		// enclosed writes Esri JSON features, each with geometry x and y plus the attributes; the
		// date comes out as a calendar day.
		assertEquals(0, run(places, geowriter("enclosed", "")), err);
		JsonNode features = output().path("features");
		assertEquals(5, features.size());
		assertEquals("{\"geometry\":{\"x\":13.405,\"y\":52.52},\"attributes\":{\"name\":\"Berlin\",\"population\":3677472,"
				+ "\"area\":891.12,\"founded\":\"1237-10-28\"}}", features.get(0).toString());

		assertEquals(0, run(places, geowriter("unenclosed", "")), err);
		// unenclosed writes one feature per line with no surrounding object, and each line must
		// parse to the same JSON as the enclosed feature at the same index.
		List<String> lines = Files.readAllLines(dir.resolve("out.json"));
		assertEquals(5, lines.size());
		for (int i = 0; i < 5; i++) {
			assertEquals(features.get(i), JSON.readTree(lines.get(i)));
		}
	}

	@Test
	void badParametersAndMissingInputAreRefused() throws IOException {
		// These runs have no georead step, so the parameter checks decide first: geoScale -1 gives
		// AEQFC3911E, and reduce with no scale given gives AEQFC3910E. Valid parameters then fail
		// with AEQFC3900E.
		assertEquals(1, run(geowriter("geoJson", ",\"reduce\":true,\"geoScale\":-1.0")));
		assertTrue(err.startsWith("AEQFC3911E: The parameter geoScale must be a positive number."), err);
		assertEquals(1, run(geowriter("geoJson", ",\"reduce\":true")));
		assertTrue(err.startsWith("AEQFC3910E:"), err);
		assertEquals(1, run(geowriter("geoJson", "")));
		assertTrue(err.startsWith("AEQFC3900E:"), err);

		// a data model destination inside a file cannot be written
		Files.writeString(dir.resolve("file"), "");
		String places = georead("examples/data", "places", "shapefile");
		// The replace changes only the dm.xml path inside the step string, so out.json stays
		// writable.
		assertEquals(1, run(places, geowriter("geoJson", "").replace(dir.resolve("dm.xml").toString(), dir.resolve("file/dm.xml").toString())));
		assertTrue(err.startsWith("AEQFC3904E:"), err);
	}
}
