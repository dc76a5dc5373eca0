// Stand-in for ESRI's PeGeogcs: a geographic coordinate system of the projection engine.
package com.esri.sde.sdk.pe.engine;

public class PeGeogcs {

	public int getCode() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
