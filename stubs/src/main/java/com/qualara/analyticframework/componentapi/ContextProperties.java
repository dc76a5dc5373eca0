// Stand-in for the properties of the host's ComponentContext: host objects looked up by key.
package com.qualara.analyticframework.componentapi;

public interface ContextProperties {
	/** @return the property {@code key} as a {@code type}, or null */
	<T> T getAs(String key, Class<T> type);
}
