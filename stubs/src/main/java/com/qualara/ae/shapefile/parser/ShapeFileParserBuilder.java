// Stand-in for the server's ShapeFileParserBuilder: makes shapefile readers.
package com.qualara.ae.shapefile.parser;

public class ShapeFileParserBuilder {

	public ShapeFileParser build() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
