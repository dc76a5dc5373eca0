// Stand-in for the host's ServiceRegistrar: the registry where the host publishes its services.
package com.qualara.utilities.services;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceRegistrar {
	private static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

	private final Map<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	public static ServiceRegistrar get() {
		return INSTANCE;
	}

	public <T> void register(Class<T> type, T service) {
		services.put(type, service);
	}

	/** @return the service registered for {@code type}, or null */
	public <T> T getService(Class<T> type) {
		return type.cast(services.get(type));
	}
}
