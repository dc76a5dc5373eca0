package com.qualara.af.components.dataread;

import com.qualara.analyticframework.api.loader.osgi.ComponentActivator;

/**
 * Activator to control component lifecycle.
 *
 */
public class DatareadActivator extends ComponentActivator {
	
}
