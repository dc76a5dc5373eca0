// Stand-in for ESRI's PeGTTransformations: datum transformation of points.
package com.esri.sde.sdk.pe.engine;

public class PeGTTransformations {

	public static int geogToGeog(PeGeogtran gt, int count, double[][] coords1, double[][] coords2, int direction) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
