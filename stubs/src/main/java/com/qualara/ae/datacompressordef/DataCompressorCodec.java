// Stand-in for the server's DataCompressorCodec: decompresses a file for a parser.
package com.qualara.ae.datacompressordef;

import com.qualara.ae.filesystem.FsInputStream;

import java.io.IOException;

public interface DataCompressorCodec {
	void init(DataCompressorSetup setup) throws IOException;

	/** @return the decompressed content */
	FsInputStream createInputStream() throws IOException;
}
