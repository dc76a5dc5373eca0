// Stand-in for the server's EsriSourceType: where ESRI data comes from.
package com.qualara.ae.esri.parser;

public enum EsriSourceType {
	SHAPEFILE("shapefile"), MAPSERVICE("mapservice");

	private final String value;

	EsriSourceType(String value) {
		this.value = value;
	}

	/** @return the type whose value is {@code value}, case ignored; null for none */
	public static EsriSourceType fromString(String value) {
		for (EsriSourceType t : values()) {
			if (t.value.equalsIgnoreCase(value)) {
				return t;
			}
		}
		return null;
	}
}
