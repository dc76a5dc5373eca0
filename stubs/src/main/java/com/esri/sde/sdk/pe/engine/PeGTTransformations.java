// Stand-in for ESRI's PeGTTransformations: datum transformation of points, done by proj4j.
package com.esri.sde.sdk.pe.engine;

public class PeGTTransformations {

	/**
	 * Converts {@code coords1[0..count)} in place through the datum transformation {@code gt}.
	 *
	 * @param coords2 not used: callers pass null and take the result from {@code coords1}
	 * @param direction 0 from the transformation's geographic system to WGS 84, 1 back
	 * @return the number of points converted (a point that fails becomes NaN), -1 when nothing could run
	 */
	public static int geogToGeog(PeGeogtran gt, int count, double[][] coords1, double[][] coords2, int direction) {
		return PeCSTransformations.convert(gt == null ? null : gt.transform(direction), count, coords1);
	}
}
