// Stand-in for the server's coordinate-system catalogue: looks systems up in the EPSG data that proj4j-epsg ships.
package com.qualara.ae.sharedobjectmodel.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoordinateSystemSearchService {
	/** an EPSG authority inside a WKT; group 1 is the code */
	public static final Pattern AUTHORITY = Pattern.compile("AUTHORITY\\[\\s*\"EPSG\"\\s*,\\s*\"(\\d+)\"\\s*\\]");
	private static final Pattern NAME = Pattern.compile("\"([^\"]*)\"");
	private static final Pattern EPSG_CODE = Pattern.compile("(?i)EPSG:(\\d+)");

	/** A coordinate system of the catalogue. */
	public interface CoordinateSystem {
		int getWellKnowId();

		String getWellKnowText();

		String getCoordinateName();

		boolean isProjectionSystem();

		/** @return the codes of the datum transformations this system depends on */
		List<Integer> dependingTransMethods();

		/** @return the system's area of use as {{minX, maxY}, {maxX, minY}}, or null */
		Double[][] getEnvelope();

		Properties getMetaData();
	}

	/** Looks coordinate systems up. */
	public interface CoordinateSearcher {
		CoordinateSystem query(int wkid);

		CoordinateSystem query(String wkt);

		CoordinateSystem queryByCsName(String csName);
	}

	private final CoordinateSearcher searcher = new EpsgSearcher();

	/** @return the catalogue's searcher (this catalogue has one, whatever the name) */
	public CoordinateSearcher getSearcher(String name) {
		return searcher;
	}

	/** @return the name of a WKT: its first quoted string, or null */
	public static String nameOf(String wkt) {
		Matcher m = NAME.matcher(wkt);
		return m.find() ? m.group(1) : null;
	}

	private static String normalized(String name) {
		return name.replaceAll("[\\s_]", "").toLowerCase();
	}

	private static final class EpsgSearcher implements CoordinateSearcher {
		private Map<String, Integer> codesByName;

		/** @return the system of EPSG code {@code wkid}, or null */
		@Override
		public CoordinateSystem query(int wkid) {
			String wkt = EpsgData.wkts().get(wkid);
			return wkt == null ? null : new EpsgSystem(wkid, wkt);
		}

		/** @return the system the WKT's last EPSG authority names, else the one of the WKT's name, or null */
		@Override
		public CoordinateSystem query(String wkt) {
			if (wkt == null) {
				return null;
			}
			Matcher m = AUTHORITY.matcher(wkt);
			String code = null;
			while (m.find()) {
				code = m.group(1);
			}
			if (code != null) {
				return query(Integer.parseInt(code));
			}
			String name = nameOf(wkt);
			return name == null ? null : queryByCsName(name);
		}

		/** @return the system named {@code csName} (case, blanks and underscores ignored) or written EPSG:n, or null */
		@Override
		public synchronized CoordinateSystem queryByCsName(String csName) {
			if (csName == null) {
				return null;
			}
			Matcher m = EPSG_CODE.matcher(csName.trim());
			if (m.matches()) {
				return query(Integer.parseInt(m.group(1)));
			}
			if (codesByName == null) {
				codesByName = new HashMap<String, Integer>();
				for (Map.Entry<Integer, String> e : EpsgData.wkts().entrySet()) {
					String name = nameOf(e.getValue());
					if (name != null) {
						codesByName.putIfAbsent(normalized(name), e.getKey());
					}
				}
			}
			Integer code = codesByName.get(normalized(csName));
			return code == null ? null : query(code);
		}
	}

	private static final class EpsgSystem implements CoordinateSystem {
		private final int code;
		private final String wkt;

		EpsgSystem(int code, String wkt) {
			this.code = code;
			this.wkt = wkt;
		}

		@Override
		public int getWellKnowId() {
			return code;
		}

		@Override
		public String getWellKnowText() {
			return wkt;
		}

		@Override
		public String getCoordinateName() {
			return nameOf(wkt);
		}

		@Override
		public boolean isProjectionSystem() {
			return wkt.startsWith("PROJCS");
		}

		/** @return the operation from this system's geographic system to WGS 84 that gcs.csv names, if any */
		@Override
		public List<Integer> dependingTransMethods() {
			List<Integer> methods = new ArrayList<Integer>();
			String[] pcs = isProjectionSystem() ? EpsgData.pcsRow(code) : null;
			String[] gcs = EpsgData.gcsRow(pcs != null ? Integer.parseInt(pcs[3]) : code);
			if (gcs != null && gcs[11].matches("\\d+")) {
				methods.add(Integer.valueOf(gcs[11]));
			}
			return methods;
		}

		/** @return null: the EPSG data shipped here holds no areas of use */
		@Override
		public Double[][] getEnvelope() {
			return null;
		}

		/** @return null: the EPSG data shipped here holds no further metadata */
		@Override
		public Properties getMetaData() {
			return null;
		}
	}
}
