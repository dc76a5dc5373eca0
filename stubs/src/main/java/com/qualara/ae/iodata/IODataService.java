// Stand-in for the server's IODataService: makes the server's parsers by id.
package com.qualara.ae.iodata;

import com.qualara.ae.iodatadef.parser.Parser;

public class IODataService {

	public Parser createParser(String id) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
