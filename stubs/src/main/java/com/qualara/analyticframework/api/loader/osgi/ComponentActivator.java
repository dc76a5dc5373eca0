// Stand-in for the host's ComponentActivator: registers the component that component.properties beside the activator names.
package com.qualara.analyticframework.api.loader.osgi;

import com.qualara.analyticframework.componentapi.AnalyticComponent;
import com.qualara.utilities.classloading.ClassLoadingUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class ComponentActivator {
	/** component id → component class name, of every started activator */
	private static final Map<String, String> COMPONENTS = new ConcurrentHashMap<String, String>();

	/** Reads {@code component.properties} beside the concrete activator class and registers its {@code component.class}. */
	public void start() {
		Properties props = new Properties();
		try (InputStream in = getClass().getResourceAsStream("component.properties")) {
			if (in == null) {
				throw new IllegalStateException("no component.properties beside " + getClass().getName());
			}
			props.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String className = props.getProperty("component.class");
		AnalyticComponent component = ClassLoadingUtils.makeInstance(AnalyticComponent.class, className);
		if (component == null) {
			throw new IllegalStateException("cannot make the component " + className);
		}
		COMPONENTS.put(component.getDescriptor().getComponentId(), className);
	}

	/** @return a new instance of the registered component {@code id}, or null when none is registered */
	public static AnalyticComponent newComponent(String id) {
		String className = COMPONENTS.get(id);
		return className == null ? null : ClassLoadingUtils.makeInstance(AnalyticComponent.class, className);
	}
}
