// Stand-in for the host's ClassLoadingUtils: creates instances of classes named at run time.
package com.qualara.utilities.classloading;

public class ClassLoadingUtils {

	/**
	 * @return a new instance of the class named {@code className}, which must be a {@code type};
	 *         null when it cannot be made
	 */
	public static <T> T makeInstance(Class<T> type, String className) {
		try {
			Class<?> cls = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
			return type.isAssignableFrom(cls) ? type.cast(cls.getDeclaredConstructor().newInstance()) : null;
		} catch (Exception | LinkageError e) {
			return null;
		}
	}
}
