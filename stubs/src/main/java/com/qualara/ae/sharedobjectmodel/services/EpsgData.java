// Part of the coordinate-system catalogue stand-in: the EPSG data that proj4j-epsg ships, read once.
package com.qualara.ae.sharedobjectmodel.services;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class EpsgData {
	private static Map<Integer, String> wkts;
	private static Map<Integer, String[]> gcs;
	private static Map<Integer, String[]> pcs;

	private EpsgData() {
	}

	/** @return code → WKT of every system in {@code proj4/wkt/epsg.properties} (its TEST1/TEST2 entries left out), by ascending code */
	public static synchronized Map<Integer, String> wkts() {
		if (wkts == null) {
			Map<Integer, String> m = new TreeMap<Integer, String>();
			for (String line : lines("proj4/wkt/epsg.properties")) {
				int eq = line.indexOf('=');
				if (eq > 0 && line.substring(0, eq).trim().matches("\\d+")) {
					m.put(Integer.valueOf(line.substring(0, eq).trim()), line.substring(eq + 1).trim());
				}
			}
			wkts = Collections.unmodifiableMap(m);
		}
		return wkts;
	}

	/** @return the row of {@code proj4/gcs.csv} (geographic systems) of {@code code}, or null */
	public static synchronized String[] gcsRow(int code) {
		if (gcs == null) {
			gcs = rows("proj4/gcs.csv");
		}
		return gcs.get(code);
	}

	/** @return the row of {@code proj4/pcs.csv} (projected systems) of {@code code}, or null */
	public static synchronized String[] pcsRow(int code) {
		if (pcs == null) {
			pcs = rows("proj4/pcs.csv");
		}
		return pcs.get(code);
	}

	/** @return all rows of {@code proj4/gcs.csv} */
	public static synchronized Iterable<String[]> gcsRows() {
		gcsRow(0);
		return gcs.values();
	}

	private static Map<Integer, String[]> rows(String resource) {
		Map<Integer, String[]> m = new TreeMap<Integer, String[]>();
		for (String line : lines(resource)) {
			String[] row = splitCsv(line);
			if (row[0].matches("\\d+")) {
				m.put(Integer.valueOf(row[0]), row);
			}
		}
		return m;
	}

	/** Splits a CSV line; double-quoted cells may hold commas. */
	static String[] splitCsv(String line) {
		List<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		for (char c : line.toCharArray()) {
			if (c == '"') {
				quoted = !quoted;
			} else if (c == ',' && !quoted) {
				cells.add(cell.toString());
				cell.setLength(0);
			} else {
				cell.append(c);
			}
		}
		cells.add(cell.toString());
		return cells.toArray(new String[0]);
	}

	private static List<String> lines(String resource) {
		List<String> lines = new ArrayList<String>();
		try (InputStream in = EpsgData.class.getClassLoader().getResourceAsStream(resource)) {
			if (in == null) {
				throw new IllegalStateException("missing EPSG resource " + resource);
			}
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line = r.readLine(); line != null; line = r.readLine()) {
				lines.add(line);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return lines;
	}
}
