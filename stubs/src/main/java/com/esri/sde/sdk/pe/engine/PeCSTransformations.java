// Stand-in for ESRI's PeCSTransformations: projection and unprojection of points, done by proj4j.
package com.esri.sde.sdk.pe.engine;

import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.ProjCoordinate;

public class PeCSTransformations {

	/**
	 * Converts {@code coords[0..count)} ({x, y} each) in place between {@code pcs} and its geographic system (degrees).
	 *
	 * @param direction 0 unprojects (projected → geographic), 1 projects; {@code pcs.loadConstants()} must have run
	 * @return the number of points converted (a point that fails becomes NaN), -1 when nothing could run
	 */
	public static int projGeog(PeProjcs pcs, int count, double[][] coords, int direction) {
		return convert(pcs == null ? null : pcs.transform(direction), count, coords);
	}

	static int convert(CoordinateTransform t, int count, double[][] coords) {
		if (t == null || coords == null || count < 0 || count > coords.length) {
			return -1;
		}
		int converted = 0;
		ProjCoordinate in = new ProjCoordinate();
		ProjCoordinate out = new ProjCoordinate();
		for (int i = 0; i < count; i++) {
			in.setValue(coords[i][0], coords[i][1]);
			try {
				t.transform(in, out);
			} catch (Proj4jException e) {
				out.setValue(Double.NaN, Double.NaN);
			}
			boolean ok = Double.isFinite(out.x) && Double.isFinite(out.y);
			coords[i][0] = ok ? out.x : Double.NaN;
			coords[i][1] = ok ? out.y : Double.NaN;
			converted += ok ? 1 : 0;
		}
		return converted;
	}
}
