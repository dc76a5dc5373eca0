// Stand-in for the host's IOUtils: quiet closing and reading a stream into text.
package com.qualara.utilities.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;

public class IOUtils {

	/** Closes each non-null closeable, ignoring failures. */
	public static void close(Closeable... closeables) {
		for (Closeable c : closeables) {
			if (c != null) {
				try {
					c.close();
				} catch (IOException | RuntimeException e) {
					// closing quietly
				}
			}
		}
	}

	public static void close(Collection<? extends Closeable> closeables) {
		close(closeables.toArray(new Closeable[0]));
	}

	/** Reads the whole stream as UTF-8 text and closes it. */
	public static String stringify(InputStream in) {
		try {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			close(in);
		}
	}
}
