// Stand-in for ESRI's PeFactory: makes the projection engine's objects from proj4j-epsg's EPSG data, by code.
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeProjcs;
import com.qualara.ae.sharedobjectmodel.services.EpsgData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.datum.Ellipsoid;

public class PeFactory {
	private static final CRSFactory CRS = new CRSFactory();
	private static final Map<Integer, PeProjcs> PROJCS = new ConcurrentHashMap<Integer, PeProjcs>();
	private static final Map<Integer, PeGeogtran> GEOGTRAN = new ConcurrentHashMap<Integer, PeGeogtran>();

	/** @return the projected system of EPSG code {@code wkid}, or null when the code names none */
	public static PeProjcs projcs(int wkid) {
		String wkt = EpsgData.wkts().get(wkid);
		if (wkt == null || !wkt.startsWith("PROJCS")) {
			return null;
		}
		return PROJCS.computeIfAbsent(wkid, code -> new PeProjcs(code, wkt));
	}

	/**
	 * @return the datum transformation whose code is the COORD_OP_CODE of a row of proj4j-epsg's gcs.csv: from that row's
	 *         geographic system to WGS 84 with the row's DX…DS as Helmert parameters (empty cells 0), or null when no row has it
	 */
	public static PeGeogtran geogtran(int wkid) {
		return GEOGTRAN.computeIfAbsent(wkid, code -> {
			for (String[] row : EpsgData.gcsRows()) {
				if (row[11].equals(String.valueOf(code))) {
					return new PeGeogtran(helmertSource(row), CRS.createFromName("EPSG:4326"));
				}
			}
			return null;
		});
	}

	/** @return the row's geographic system as proj4j defines it, with the row's Helmert parameters as its +towgs84 */
	private static CoordinateReferenceSystem helmertSource(String[] row) {
		CoordinateReferenceSystem base = CRS.createFromName("EPSG:" + row[0]);
		Ellipsoid e = base.getDatum().getEllipsoid();
		List<String> params = new ArrayList<String>();
		for (String p : base.getParameters()) {
			if (!p.matches("\\+(datum|ellps|towgs84|nadgrids|a|b|rf|R)=.*")) {
				params.add(p);
			}
		}
		params.add("+a=" + e.getA());
		params.add("+b=" + e.getB());
		StringBuilder towgs84 = new StringBuilder("+towgs84=");
		for (int i = 14; i <= 20; i++) {
			double v = row[i].isEmpty() ? 0 : Double.parseDouble(row[i]);
			// 9607 (coordinate frame rotation) turns the other way than proj4's position vector rotations
			towgs84.append(i > 14 ? "," : "").append(i >= 17 && i <= 19 && row[13].equals("9607") ? -v : v);
		}
		params.add(towgs84.toString());
		return CRS.createFromParameters("EPSG:" + row[0], params.toArray(new String[0]));
	}
}
