// Stand-in for ESRI's PeProjectionException: a coordinate system the projection engine cannot make.
package com.esri.sde.sdk.pe.engine;

public class PeProjectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public PeProjectionException(String message) {
		super(message);
	}
}
