// Stand-in for the server's shapefile reader: reads the features of a shapefile (.shp, .dbf, .prj, .cpg).
package com.qualara.ae.shapefile.parser;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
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

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Reads a shapefile whole at {@link #init}: the .shp (Point, MultiPoint, PolyLine, Polygon and their Z and M variants; M values
 * are dropped), the .dbf in the .cpg's charset (ISO-8859-1 without one) and the .prj's WKT. Records: the .dbf fields in order,
 * then the geo field {@value Features#GEOMETRY}.
 */
public class ShapeFileParser implements Closeable {
	private ByteBuffer shp;
	private final List<Integer> offsets = new ArrayList<Integer>();
	private int shapeType;
	private boolean hasZ;
	private ByteBuffer dbf;
	private Charset charset = StandardCharsets.ISO_8859_1;
	private final List<Field> fields = new ArrayList<Field>();
	private final List<int[]> cells = new ArrayList<int[]>();
	private DataModel dataModel;
	private boolean invalidWkt;
	private long limit;
	private int read;

	/**
	 * @param in unused: the files are named by {@code config}
	 * @param config shpPath (must exist), dbfPath, prjPath, cpgPath (each absent when missing), maxRecordsCount (-1: all)
	 */
	public void init(InputStream in, Properties config) {
		shp = ByteBuffer.wrap(bytes(Paths.get(config.getProperty("shpPath")))).order(ByteOrder.LITTLE_ENDIAN);
		shapeType = shp.getInt(32);
		hasZ = shapeType / 10 == 1;
		GeometryType type = shapeType > 28 ? null : switch (shapeType % 10) {
		case 1 -> GeometryType.POINT;
		case 3 -> GeometryType.MULTILINESTRING;
		case 5 -> GeometryType.MULTIPOLYGON;
		case 8 -> GeometryType.MULTIPOINT;
		default -> null;
		};
		if (type == null) {
			throw new IllegalArgumentException("shape type " + shapeType + " is not read: " + config.getProperty("shpPath"));
		}
		int end = shp.order(ByteOrder.BIG_ENDIAN).getInt(24) * 2;
		for (int at = 100; at + 8 <= end; at += 8 + shp.getInt(at + 4) * 2) {
			offsets.add(at + 8);
		}
		shp.order(ByteOrder.LITTLE_ENDIAN);
		String cpg = text(config.getProperty("cpgPath"));
		if (cpg != null && !cpg.isEmpty()) {
			charset = Charset.forName(cpg.matches("\\d+") ? "cp" + cpg : cpg);
		}
		Path dbfPath = existing(config.getProperty("dbfPath"));
		if (dbfPath != null) {
			readDbfHeader(dbfPath);
		}
		String wkt = text(config.getProperty("prjPath"));
		CoordinateSystem cs = wkt == null ? null : Features.searcher().query(wkt);
		invalidWkt = wkt != null && cs == null;
		double[] box = { shp.getDouble(36), shp.getDouble(44), shp.getDouble(52), shp.getDouble(60) };
		dataModel = Features.dataModel(fields, type, hasZ ? 3 : 2, cs, wkt, box);
		String max = config.getProperty("maxRecordsCount", "-1");
		limit = Long.parseLong(max) < 0 ? offsets.size() : Math.min(Long.parseLong(max), offsets.size());
	}

	/** Reads the .dbf and its field descriptors: C → STRING, N (no decimals) → INT, N and F → REAL, D → DATE, else STRING. */
	private void readDbfHeader(Path path) {
		dbf = ByteBuffer.wrap(bytes(path)).order(ByteOrder.LITTLE_ENDIAN);
		int offset = 1;
		for (int at = 32; dbf.get(at) != 0x0D; at += 32) {
			String name = new String(dbf.array(), at, 11, charset).replaceAll("\0.*", "").trim();
			char kind = (char) dbf.get(at + 11);
			int length = dbf.get(at + 16) & 0xFF;
			int decimals = dbf.get(at + 17);
			Storage storage = switch (kind) {
			case 'N' -> decimals == 0 ? Storage.INT : Storage.REAL;
			case 'F' -> Storage.REAL;
			case 'D' -> Storage.DATE;
			default -> Storage.STRING;
			};
			fields.add(Features.field(name, storage));
			cells.add(new int[] { offset, length });
			offset += length;
		}
	}

	public boolean hasNext() {
		return read < limit;
	}

	/** @return the next feature: its .dbf values, then its geometry (a null shape gives a null value) */
	public Record next() {
		List<DataVal> values = new ArrayList<DataVal>();
		for (int i = 0; i < fields.size(); i++) {
			values.add(cell(i));
		}
		values.add(shape(offsets.get(read)));
		read++;
		return Features.record(values);
	}

	private DataVal cell(int i) {
		int at = (dbf.getShort(8) & 0xFFFF) + read * (dbf.getShort(10) & 0xFFFF) + cells.get(i)[0];
		String text = new String(dbf.array(), at, cells.get(i)[1], charset).trim();
		switch (fields.get(i).getStorage()) {
		case INT:
			return text.isEmpty() ? IntVal.makeNull() : new IntVal(Long.parseLong(text));
		case REAL:
			return text.isEmpty() ? RealVal.makeNull() : new RealVal(Double.parseDouble(text));
		case DATE:
			return text.isEmpty() ? RealVal.makeNull()
					: new RealVal(LocalDate.parse(text, DateTimeFormatter.BASIC_ISO_DATE).toEpochDay() * 86400d);
		default:
			return text.isEmpty() ? StringVal.makeNull() : new StringVal(text);
		}
	}

	/** @return the shape at {@code at}: a point, or the points of a MultiPoint, or the parts of a PolyLine or Polygon */
	private DataVal shape(int at) {
		int type = shp.getInt(at);
		if (type == 0) {
			return ListVal.makeNull();
		}
		if (type % 10 == 1) {
			return hasZ ? Features.point(shp.getDouble(at + 4), shp.getDouble(at + 12), shp.getDouble(at + 20))
					: Features.point(shp.getDouble(at + 4), shp.getDouble(at + 12));
		}
		boolean multiPoint = type % 10 == 8;
		int parts = multiPoint ? 1 : shp.getInt(at + 36);
		int points = shp.getInt(at + (multiPoint ? 36 : 40));
		int xy = at + (multiPoint ? 40 : 44 + 4 * parts);
		int z = xy + 16 * points + 16;
		List<DataVal> paths = new ArrayList<DataVal>();
		for (int p = 0; p < parts; p++) {
			int first = multiPoint ? 0 : shp.getInt(at + 44 + 4 * p);
			int last = multiPoint || p == parts - 1 ? points : shp.getInt(at + 48 + 4 * p);
			List<DataVal> path = new ArrayList<DataVal>();
			for (int i = first; i < last; i++) {
				double x = shp.getDouble(xy + 16 * i);
				double y = shp.getDouble(xy + 16 * i + 8);
				path.add(hasZ ? Features.point(x, y, shp.getDouble(z + 8 * i)) : Features.point(x, y));
			}
			paths.add(Features.list(path));
		}
		return multiPoint ? paths.get(0) : Features.list(paths);
	}

	/** @return records read / records in the file */
	public float getProgress() {
		return offsets.isEmpty() ? 1f : (float) read / offsets.size();
	}

	/** @return true when a .prj is there and names no coordinate system the catalogue knows */
	public boolean isInvalidWKT() {
		return invalidWkt;
	}

	/**
	 * @return the .dbf fields, then the geo field: type and coordinates from the .shp header, its box as envelope, wkid, csname,
	 *         isProjected and wkt from the catalogue's system for the .prj; an unknown .prj leaves wkid, csname and isProjected
	 *         null and keeps the .prj text as wkt
	 */
	public DataModel getDataModel() {
		return dataModel;
	}

	/** Nothing to release: {@link #init} read the files whole. */
	@Override
	public void close() {
	}

	/** @return the path of an existing file, or null */
	private static Path existing(String path) {
		return path == null || !Files.isRegularFile(Paths.get(path)) ? null : Paths.get(path);
	}

	/** @return the trimmed text of an existing file, or null */
	private static String text(String path) {
		Path p = existing(path);
		return p == null ? null : new String(bytes(p), StandardCharsets.UTF_8).trim();
	}

	private static byte[] bytes(Path path) {
		try {
			return Files.readAllBytes(path);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
