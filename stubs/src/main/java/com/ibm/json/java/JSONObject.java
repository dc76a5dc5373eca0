// Stand-in for IBM JSON4J's JSONObject: a JSON object as a map in insertion order.
package com.ibm.json.java;

import com.qualara.json.JsonWriter;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	/** @return the JSON text of this object */
	@Override
	public String toString() {
		return new JsonWriter(false).value(this).toString();
	}
}
