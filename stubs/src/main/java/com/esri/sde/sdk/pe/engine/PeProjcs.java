// Stand-in for ESRI's PeProjcs: a projected coordinate system of the projection engine, an EPSG system projected by proj4j.
package com.esri.sde.sdk.pe.engine;

import com.esri.sde.sdk.pe.factory.PeFactory;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService.CoordinateSystem;
import com.qualara.ae.sharedobjectmodel.services.EpsgData;

import java.util.regex.Matcher;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.Proj4jException;

public class PeProjcs {
	private static final CoordinateSystemSearchService.CoordinateSearcher SEARCHER = new CoordinateSystemSearchService()
			.getSearcher("coordinateSearch");

	private final int code;
	private final PeGeogcs geogcs;
	private CoordinateTransform unproject;
	private CoordinateTransform project;

	/**
	 * @param code the EPSG code of the projected system
	 * @param wkt its WKT; the underlying geographic system is pcs.csv's SOURCE_GEOGCRS_CODE, else the GEOGCS authority in it
	 */
	public PeProjcs(int code, String wkt) {
		this.code = code;
		String[] row = EpsgData.pcsRow(code);
		this.geogcs = new PeGeogcs(row != null ? Integer.parseInt(row[3]) : geogcsAuthority(wkt));
	}

	/**
	 * @return the projected system the WKT names: by its last {@code AUTHORITY["EPSG","n"]}, else by its name in the
	 *         coordinate-system catalogue
	 * @throws PeProjectionException when the WKT names no known projected system
	 */
	public static PeProjcs fromString(String wkt) throws PeProjectionException {
		CoordinateSystem cs = SEARCHER.query(wkt);
		PeProjcs pcs = cs == null ? null : PeFactory.projcs(cs.getWellKnowId());
		if (pcs == null) {
			throw new PeProjectionException("not a known projected coordinate system: " + wkt);
		}
		return pcs;
	}

	/** Prepares the proj4j transforms between this system and its geographic system (once; left unset if proj4j cannot). */
	public synchronized void loadConstants() {
		if (project == null) {
			try {
				CoordinateReferenceSystem crs = new CRSFactory().createFromName("EPSG:" + code);
				CoordinateTransformFactory f = new CoordinateTransformFactory();
				unproject = f.createTransform(crs, crs.createGeographic());
				project = f.createTransform(crs.createGeographic(), crs);
			} catch (Proj4jException e) {
				unproject = null;
			}
		}
	}

	/** @return the geographic system this projected system is based on */
	public PeGeogcs getGeogcs() {
		return geogcs;
	}

	/** @return the transform for direction 0 (unproject) or 1 (project), null before {@link #loadConstants()} */
	synchronized CoordinateTransform transform(int direction) {
		return direction == 0 ? unproject : direction == 1 ? project : null;
	}

	/** @return the code of the last EPSG authority inside the WKT's GEOGCS[...], or 0 */
	private static int geogcsAuthority(String wkt) {
		int start = wkt.indexOf("GEOGCS[");
		int depth = 0;
		int end = start;
		while (start >= 0 && end < wkt.length()) {
			char c = wkt.charAt(end++);
			depth += c == '[' ? 1 : c == ']' ? -1 : 0;
			if (c == ']' && depth == 0) {
				break;
			}
		}
		Matcher m = CoordinateSystemSearchService.AUTHORITY.matcher(start < 0 ? "" : wkt.substring(start, end));
		int found = 0;
		while (m.find()) {
			found = Integer.parseInt(m.group(1));
		}
		return found;
	}
}
