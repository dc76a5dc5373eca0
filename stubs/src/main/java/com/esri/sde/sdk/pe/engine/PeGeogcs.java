// Stand-in for ESRI's PeGeogcs: a geographic coordinate system of the projection engine, known by its EPSG code.
package com.esri.sde.sdk.pe.engine;

public class PeGeogcs {
	private final int code;

	public PeGeogcs(int code) {
		this.code = code;
	}

	/** @return the EPSG code of this geographic system */
	public int getCode() {
		return code;
	}
}
