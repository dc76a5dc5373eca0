// Stand-in for ESRI's PeGeogtran: a datum transformation of the projection engine.
package com.esri.sde.sdk.pe.engine;

public class PeGeogtran {
}
