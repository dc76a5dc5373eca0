// Stand-in for the server's ShapeFileParserBuilder: makes shapefile readers.
package com.qualara.ae.shapefile.parser;

public class ShapeFileParserBuilder {

	/** @return a new reader, to be given its files by {@link ShapeFileParser#init} */
	public ShapeFileParser build() {
		return new ShapeFileParser();
	}
}
