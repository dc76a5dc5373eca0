// Stand-in for ESRI's PeCSTransformations: projection and unprojection of points.
package com.esri.sde.sdk.pe.engine;

public class PeCSTransformations {

	public static int projGeog(PeProjcs pcs, int count, double[][] coords, int direction) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
