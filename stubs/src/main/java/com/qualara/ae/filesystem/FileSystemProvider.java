// Stand-in for the server's FileSystemProvider: the file system the components read and write.
package com.qualara.ae.filesystem;

import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface FileSystemProvider {
	boolean exists(Path path);

	FileSystemMeta getMetaData(Path path);

	FsInputStream readFile(Path path);

	/** @return the names of the folder's children, as relative paths */
	List<Path> readFolder(Path path);

	OutputStream createFile(Path path, boolean overwrite) throws IOException;

	void createFile(InputStream content, Path path, boolean overwrite) throws IOException;

	void createFolder(Path path, boolean recursive) throws IOException;
}
