// Stand-in for the server's FileSystemMeta: name, size and kind of a file system entry.
package com.qualara.ae.filesystem;

public class FileSystemMeta {
	private final String name;
	private final long size;
	private final boolean dir;

	public FileSystemMeta(String name, long size, boolean dir) {
		this.name = name;
		this.size = size;
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	public long getSize() {
		return size;
	}

	public boolean isDir() {
		return dir;
	}
}
