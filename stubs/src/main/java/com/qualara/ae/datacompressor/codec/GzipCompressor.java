// Stand-in for the server's gzip codec: decompresses a gzip file with java.util.zip.
package com.qualara.ae.datacompressor.codec;

import com.qualara.ae.datacompressordef.DataCompressorCodec;
import com.qualara.ae.datacompressordef.DataCompressorSetup;
import com.qualara.ae.filesystem.FsInputStream;
import com.qualara.utilities.path.Path;

import java.io.IOException;
import java.util.zip.GZIPInputStream;

public class GzipCompressor implements DataCompressorCodec {
	private DataCompressorSetup setup;

	@Override
	public void init(DataCompressorSetup setup) {
		this.setup = setup;
	}

	/** @return the decompressed content; its end position is the compressed file's length */
	@Override
	public FsInputStream createInputStream() throws IOException {
		long length = setup.getFileSystemProvider().getMetaData(new Path(setup.getFilePath())).getSize();
		return new FsInputStream(new GZIPInputStream(setup.getInputStream()), length);
	}
}
