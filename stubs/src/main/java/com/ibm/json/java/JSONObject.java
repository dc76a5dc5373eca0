// Stand-in for IBM JSON4J's JSONObject: a JSON object as a map.
package com.ibm.json.java;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	@Override
	public String toString() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
