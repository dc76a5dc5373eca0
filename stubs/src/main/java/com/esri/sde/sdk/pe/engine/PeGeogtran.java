// Stand-in for ESRI's PeGeogtran: a datum transformation of the projection engine (proj4j transforms to and from WGS 84).
package com.esri.sde.sdk.pe.engine;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;

public class PeGeogtran {
	private final CoordinateTransform toWgs84;
	private final CoordinateTransform fromWgs84;

	/**
	 * @param source the geographic system the transformation starts from, its Helmert parameters to WGS 84 set (+towgs84)
	 * @param wgs84 WGS 84
	 */
	public PeGeogtran(CoordinateReferenceSystem source, CoordinateReferenceSystem wgs84) {
		CoordinateTransformFactory f = new CoordinateTransformFactory();
		toWgs84 = f.createTransform(source, wgs84);
		fromWgs84 = f.createTransform(wgs84, source);
	}

	/** @return the transform for direction 0 (to WGS 84) or 1 (from WGS 84), else null */
	CoordinateTransform transform(int direction) {
		return direction == 0 ? toWgs84 : direction == 1 ? fromWgs84 : null;
	}
}
