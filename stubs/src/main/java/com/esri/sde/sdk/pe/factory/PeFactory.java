// Stand-in for ESRI's PeFactory: makes the projection engine's objects by code.
package com.esri.sde.sdk.pe.factory;

import com.esri.sde.sdk.pe.engine.PeGeogtran;
import com.esri.sde.sdk.pe.engine.PeProjcs;

public class PeFactory {

	public static PeProjcs projcs(int wkid) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public static PeGeogtran geogtran(int wkid) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
