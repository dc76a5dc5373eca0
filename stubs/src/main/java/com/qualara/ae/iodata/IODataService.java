// Stand-in for the server's IODataService: makes the server's parsers by id.
package com.qualara.ae.iodata;

import com.qualara.ae.esri.parser.EsriDataParser;
import com.qualara.ae.iodatadef.parser.Parser;

public class IODataService {

	/** @return a new map-service reader for "esridata_parser"; null for any other id (this host has no other) */
	public Parser createParser(String id) {
		return "esridata_parser".equals(id) ? new EsriDataParser() : null;
	}
}
