// Stand-in for the host's GeometryType: the kind of geometry a geo field holds.
package com.qualara.datamodel;

public enum GeometryType {
	POINT, MULTIPOINT, LINESTRING, MULTILINESTRING, POLYGON, MULTIPOLYGON
}
