// Stand-in for the server's map-service reader: reads the features of an ESRI map-service layer, kept as a file in a folder.
package com.qualara.ae.esri.parser;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.qualara.ae.iodatadef.parser.DataModelProvider;
import com.qualara.ae.iodatadef.parser.Parser;
import com.qualara.ae.shapefile.parser.Features;
import com.qualara.datamodel.DataModel;
import com.qualara.datamodel.Field;
import com.qualara.datamodel.GeometryType;
import com.qualara.datamodel.Storage;
import com.qualara.datarecord.DataVal;
import com.qualara.datarecord.IntVal;
import com.qualara.datarecord.ListVal;
import com.qualara.datarecord.RealVal;
import com.qualara.datarecord.Record;
import com.qualara.datarecord.StringVal;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Reads the layer {@code layer} of the map service {@code sourceOrigin}, which this host keeps as the Esri JSON feature set
 * {@code <sourceOrigin>/<layer>.json}. Records: the layer's fields in order, then the geo field {@value Features#GEOMETRY}.
 */
public class EsriDataParser implements Parser, DataModelProvider {
	private Properties config;
	private JsonNode features;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<DataVal> geometries = new ArrayList<DataVal>();
	private int coordinates;
	private final double[] box = { Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY, Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY };
	private DataModel dataModel;
	private long limit;
	private int read;

	/**
	 * Reads the whole layer. Keys: sourceOrigin (the folder), layer, parseRecord ("false": no records), maxRecordsCount (-1: all).
	 * sourceType and hasMetaHeader are accepted and ignored: every layer is read from the folder, and a JSON layer has no
	 * metadata header.
	 *
	 * @param in unused: the layer is named by {@code config}
	 */
	@Override
	public void init(InputStream in, Properties config) {
		this.config = config;
		JsonNode layer;
		try {
			layer = new ObjectMapper().readTree(Paths.get(config.getProperty("sourceOrigin"), config.getProperty("layer") + ".json").toFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		GeometryType type = switch (layer.path("geometryType").asText()) {
		case "esriGeometryPoint" -> GeometryType.POINT;
		case "esriGeometryMultipoint" -> GeometryType.MULTIPOINT;
		case "esriGeometryPolyline" -> GeometryType.MULTILINESTRING;
		case "esriGeometryPolygon" -> GeometryType.MULTIPOLYGON;
		default -> throw new IllegalArgumentException("geometry type " + layer.path("geometryType") + " is not read");
		};
		coordinates = layer.path("hasZ").asBoolean() ? 3 : 2;
		for (JsonNode f : layer.path("fields")) {
			Storage storage = switch (f.path("type").asText()) {
			case "esriFieldTypeInteger", "esriFieldTypeSmallInteger", "esriFieldTypeOID" -> Storage.INT;
			case "esriFieldTypeDouble", "esriFieldTypeSingle" -> Storage.REAL;
			case "esriFieldTypeDate" -> Storage.DATE;
			default -> Storage.STRING;
			};
			fields.add(Features.field(f.path("name").asText(), storage));
		}
		features = layer.path("features");
		for (JsonNode f : features) {
			JsonNode g = f.path("geometry");
			geometries.add(type == GeometryType.POINT ? (g.path("x").isNumber() ? point(g.path("x"), g.path("y"), g.path("z")) : ListVal.makeNull())
					: type == GeometryType.MULTIPOINT ? points(g.path("points"))
					: parts(g.path(type == GeometryType.MULTIPOLYGON ? "rings" : "paths")));
		}
		JsonNode wkid = layer.path("spatialReference").path("wkid");
		dataModel = Features.dataModel(fields, type, coordinates, wkid.isInt() ? Features.searcher().query(wkid.asInt()) : null, null,
				box[0] <= box[2] ? box : null);
		long max = Long.parseLong(config.getProperty("maxRecordsCount", "-1"));
		limit = "false".equalsIgnoreCase(config.getProperty("parseRecord")) ? 0 : max < 0 ? features.size() : Math.min(max, features.size());
	}

	private ListVal point(JsonNode x, JsonNode y, JsonNode z) {
		box[0] = Math.min(box[0], x.asDouble());
		box[1] = Math.min(box[1], y.asDouble());
		box[2] = Math.max(box[2], x.asDouble());
		box[3] = Math.max(box[3], y.asDouble());
		return coordinates == 3 ? Features.point(x.asDouble(), y.asDouble(), z.asDouble()) : Features.point(x.asDouble(), y.asDouble());
	}

	/** @return the points of {@code [[x,y(,z)(,m)],...]}, or a null value for no array */
	private DataVal points(JsonNode array) {
		if (!array.isArray()) {
			return ListVal.makeNull();
		}
		List<DataVal> points = new ArrayList<DataVal>();
		array.forEach(p -> points.add(point(p.path(0), p.path(1), p.path(2))));
		return Features.list(points);
	}

	/** @return the paths or rings of {@code [[[x,y],...],...]}, or a null value for no array */
	private DataVal parts(JsonNode array) {
		if (!array.isArray()) {
			return ListVal.makeNull();
		}
		List<DataVal> parts = new ArrayList<DataVal>();
		array.forEach(p -> parts.add(points(p)));
		return Features.list(parts);
	}

	/** @return the layer's records from the first: attributes (dates from epoch milliseconds to seconds), then the geometry */
	@Override
	public Iterator<Record> iterator() {
		read = 0;
		return new Iterator<Record>() {
			@Override
			public boolean hasNext() {
				return read < limit;
			}

			@Override
			public Record next() {
				JsonNode attributes = features.get(read).path("attributes");
				List<DataVal> values = new ArrayList<DataVal>();
				for (Field f : fields) {
					JsonNode v = attributes.path(f.getName());
					boolean none = v.isMissingNode() || v.isNull();
					values.add(switch (f.getStorage()) {
					case INT -> none ? IntVal.makeNull() : new IntVal(v.asLong());
					case REAL -> none ? RealVal.makeNull() : new RealVal(v.asDouble());
					case DATE -> none ? RealVal.makeNull() : new RealVal(v.asLong() / 1000d);
					default -> none ? StringVal.makeNull() : new StringVal(v.asText());
					});
				}
				values.add(geometries.get(read++));
				return Features.record(values);
			}
		};
	}

	/** @return records read / features in the layer */
	@Override
	public float getProgress() {
		return features.size() == 0 ? 1f : (float) read / features.size();
	}

	@Override
	public String getName() {
		return "esridata_parser";
	}

	/** @return the configuration {@link #init} was given */
	@Override
	public Properties getMetaData() {
		return config;
	}

	/**
	 * @return the layer's fields, then the geo field: type, coordinates (3 when the layer hasZ), the box of all the layer's
	 *         coordinates as envelope, and wkid, csname, isProjected and wkt of the catalogue's system for spatialReference.wkid
	 */
	@Override
	public DataModel getDataModel() {
		return dataModel;
	}
}
