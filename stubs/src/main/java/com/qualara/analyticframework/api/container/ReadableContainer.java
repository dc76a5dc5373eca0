// Stand-in for the host's readable container: the bytes of a written container.
package com.qualara.analyticframework.api.container;

import java.io.InputStream;

public interface ReadableContainer {
	InputStream asInputStream();
}
