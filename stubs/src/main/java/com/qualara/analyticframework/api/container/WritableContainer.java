// Stand-in for the host's WritableContainer: a container being written, entry by entry.
package com.qualara.analyticframework.api.container;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public interface WritableContainer extends Closeable {
	void open() throws IOException;

	OutputStream createEntry(ContainerEntry entry) throws IOException;

	ReadableContainer asReadableContainer();
}
