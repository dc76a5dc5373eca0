// Stand-in for the host's ComponentActivator: how the host finds and registers a component.
package com.qualara.analyticframework.api.loader.osgi;

public class ComponentActivator {

	public void start() {
		throw new UnsupportedOperationException("not yet provided by this host");
	}
}
