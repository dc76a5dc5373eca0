// Stand-in for the host's Path: a slash-separated path of the host's file system.
package com.qualara.utilities.path;

public class Path {
	private final String path;

	public Path(String path) {
		this.path = path;
	}

	public String asString() {
		return path;
	}

	/** @return this path followed by the relative path {@code child} */
	public Path concat(Path child) {
		return new Path(path.endsWith("/") ? path + child.path : path + "/" + child.path);
	}

	/** @return the parent path: this path without its last part */
	public Path dropLast() {
		int slash = path.lastIndexOf('/');
		return new Path(slash > 0 ? path.substring(0, slash) : (slash == 0 ? "/" : "."));
	}

	/** @return the last part of this path (the file name) */
	public String lastPart() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	@Override
	public String toString() {
		return path;
	}
}
