// Stand-in for the host's container MetaData: name/value pairs describing a container or an entry.
package com.qualara.analyticframework.api.container;

import com.qualara.utilities.functional.Tuple2;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetaData {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	@SafeVarargs
	public MetaData(Tuple2<String, String>... entries) {
		for (Tuple2<String, String> e : entries) {
			values.put(e._1(), e._2());
		}
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
