// Stand-in for the server's distributed file system: the local files, relative paths against the working directory.
package com.qualara.analyticframework.host;

import com.qualara.ae.filesystem.FileSystemMeta;
import com.qualara.ae.filesystem.FileSystemProvider;
import com.qualara.ae.filesystem.FsInputStream;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

public class LocalFileSystem implements FileSystemProvider {

	private static java.nio.file.Path file(Path path) {
		return Paths.get(path.asString());
	}

	@Override
	public boolean exists(Path path) {
		return Files.exists(file(path));
	}

	/** @return name, size and kind of the entry; a missing entry has size 0 and is no folder */
	@Override
	public FileSystemMeta getMetaData(Path path) {
		java.nio.file.Path f = file(path);
		try {
			boolean dir = Files.isDirectory(f);
			return new FileSystemMeta(path.lastPart(), dir || !Files.exists(f) ? 0 : Files.size(f), dir);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public FsInputStream readFile(Path path) {
		java.nio.file.Path f = file(path);
		try {
			return new FsInputStream(Files.newInputStream(f), Files.size(f));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** @return the names of the folder's children, sorted */
	@Override
	public List<Path> readFolder(Path path) {
		List<Path> children = new ArrayList<Path>();
		try (Stream<java.nio.file.Path> list = Files.list(file(path))) {
			list.map(p -> p.getFileName().toString()).sorted().forEach(name -> children.add(new Path(name)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return children;
	}

	/** Creates the file and its missing parent folders. */
	@Override
	public OutputStream createFile(Path path, boolean overwrite) throws IOException {
		java.nio.file.Path f = file(path).toAbsolutePath();
		if (!overwrite && Files.exists(f)) {
			throw new FileAlreadyExistsException(f.toString());
		}
		Files.createDirectories(f.getParent());
		return Files.newOutputStream(f);
	}

	/** Copies {@code content} to the file and closes it. */
	@Override
	public void createFile(InputStream content, Path path, boolean overwrite) throws IOException {
		try (InputStream in = content; OutputStream out = createFile(path, overwrite)) {
			in.transferTo(out);
		}
	}

	@Override
	public void createFolder(Path path, boolean recursive) throws IOException {
		java.nio.file.Path f = file(path);
		if (recursive) {
			Files.createDirectories(f);
		} else if (!Files.isDirectory(f)) {
			Files.createDirectory(f);
		}
	}
}
