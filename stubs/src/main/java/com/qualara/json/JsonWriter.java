// Stand-in for the server's streaming JSON writer.
package com.qualara.json;

import java.io.Writer;

public class JsonWriter {

	public JsonWriter(Writer out, boolean pretty) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter(boolean pretty) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter openObject() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter closeObject() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter openArray() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter closeArray() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter field(String name) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter field(String name, Object value) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}

	public JsonWriter value(Object value) {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
