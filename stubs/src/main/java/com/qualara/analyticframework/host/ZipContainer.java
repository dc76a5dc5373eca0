// Stand-in for the host's containers: a zip archive in memory, each entry's metadata kept as its zip comment.
package com.qualara.analyticframework.host;

import com.qualara.analyticframework.api.container.ContainerEntry;
import com.qualara.analyticframework.api.container.MetaData;
import com.qualara.analyticframework.api.container.ReadableContainer;
import com.qualara.analyticframework.api.container.WritableContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipContainer implements WritableContainer {
	private final MetaData metaData;
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private ZipOutputStream zip;

	public ZipContainer(MetaData metaData) {
		this.metaData = metaData;
	}

	@Override
	public void open() {
		zip = new ZipOutputStream(bytes);
		zip.setComment(metaData.toString());
	}

	/** @return the entry's stream; closing it ends the entry, not the archive */
	@Override
	public OutputStream createEntry(ContainerEntry entry) throws IOException {
		ZipEntry zipEntry = new ZipEntry(entry.getName());
		zipEntry.setComment(entry.getMetaData().toString());
		zip.putNextEntry(zipEntry);
		return new FilterOutputStream(zip) {
			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
			}

			@Override
			public void close() throws IOException {
				zip.closeEntry();
			}
		};
	}

	/** Finishes the archive. */
	@Override
	public void close() throws IOException {
		zip.close();
	}

	/** @return the archive's bytes as written so far (all of them once closed) */
	@Override
	public ReadableContainer asReadableContainer() {
		return () -> new ByteArrayInputStream(bytes.toByteArray());
	}
}
