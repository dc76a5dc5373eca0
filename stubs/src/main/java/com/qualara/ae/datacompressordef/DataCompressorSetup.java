// Stand-in for the server's DataCompressorSetup: what a DataCompressorCodec is set up with.
package com.qualara.ae.datacompressordef;

import com.qualara.ae.filesystem.FileSystemProvider;

import java.io.InputStream;
import java.util.Properties;

public class DataCompressorSetup {
	private String filePath;
	private FileSystemProvider fileSystemProvider;
	private InputStream inputStream;

	public String getFilePath() {
		return filePath;
	}

	public FileSystemProvider getFileSystemProvider() {
		return fileSystemProvider;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	/** @return a builder of a new setup */
	public Builder getBuilder() {
		return new Builder();
	}

	public static class Builder {
		private final DataCompressorSetup setup = new DataCompressorSetup();

		public Builder setFilePath(String filePath) {
			setup.filePath = filePath;
			return this;
		}

		public Builder setFileSystemProvider(FileSystemProvider fileSystemProvider) {
			setup.fileSystemProvider = fileSystemProvider;
			return this;
		}

		public Builder setInputStream(InputStream inputStream) {
			setup.inputStream = inputStream;
			return this;
		}

		/** @param configuration not kept: the codecs of this host take no configuration */
		public Builder setConfiguration(Properties configuration) {
			return this;
		}

		public DataCompressorSetup build() {
			return setup;
		}
	}
}
