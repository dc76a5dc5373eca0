// Stand-in for the server's streaming JSON writer: writes JSON text as it is called, values serialized by jackson.
package com.qualara.json;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

public class JsonWriter {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Writer out;
	/** items written so far in each open object or array, the innermost first; the last counts the top-level values */
	private final Deque<Integer> counts = new ArrayDeque<Integer>();
	/** a key was written and its value is to follow */
	private boolean afterKey;

	/** Writes to {@code out} as it goes; {@code pretty} is ignored. */
	public JsonWriter(Writer out, boolean pretty) {
		this.out = out;
		counts.push(0);
	}

	/** Writes to memory, read back by {@link #toString()}. */
	public JsonWriter(boolean pretty) {
		this(new StringWriter(), pretty);
	}

	public JsonWriter openObject() {
		return begin().write("{").open();
	}

	public JsonWriter closeObject() {
		counts.pop();
		return write("}");
	}

	public JsonWriter openArray() {
		return begin().write("[").open();
	}

	public JsonWriter closeArray() {
		counts.pop();
		return write("]");
	}

	/** Writes the key of an object entry; the value follows by the next call. */
	public JsonWriter field(String name) {
		begin().write(json(name) + ":");
		afterKey = true;
		return this;
	}

	public JsonWriter field(String name, Object value) {
		return field(name).value(value);
	}

	/** Writes null, a Boolean, Number or String, a Map as an object or a List as an array. */
	public JsonWriter value(Object value) {
		return begin().write(json(value));
	}

	/** @return the text written, for a writer to memory */
	@Override
	public String toString() {
		return out.toString();
	}

	/** Writes the separator a new item needs: none after a key, a newline between top-level values, else a comma. */
	private JsonWriter begin() {
		if (afterKey) {
			afterKey = false;
			return this;
		}
		int n = counts.pop();
		counts.push(n + 1);
		return n == 0 ? this : write(counts.size() == 1 ? "\n" : ",");
	}

	private JsonWriter open() {
		counts.push(0);
		return this;
	}

	private static String json(Object value) {
		try {
			return MAPPER.writeValueAsString(value);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private JsonWriter write(String text) {
		try {
			out.write(text);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}
}
