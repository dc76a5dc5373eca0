// Stand-in for ESRI's PeProjcs: a projected coordinate system of the projection engine.
package com.esri.sde.sdk.pe.engine;

public class PeProjcs {

	public static PeProjcs fromString(String wkt) throws PeProjectionException {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public void loadConstants() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public PeGeogcs getGeogcs() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
