// Stand-in for the server's FsInputStream: a file's content with the position where it ends.
package com.qualara.ae.filesystem;

import java.io.FilterInputStream;
import java.io.InputStream;

public class FsInputStream extends FilterInputStream {
	private final long endPos;

	public FsInputStream(InputStream in, long endPos) {
		super(in);
		this.endPos = endPos;
	}

	/** @return the length of the underlying file */
	public long getEndPos() {
		return endPos;
	}
}
