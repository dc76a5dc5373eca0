package com.qualara.af.components.reprojection;

import com.qualara.analyticframework.api.loader.osgi.ComponentActivator;

/**
 * This ComponentActivator class is necessary to loading a component's configuration file via the more convenient
 * ComponentActivator class, instead of using a Activator class.
 *
 */

public class ReprojectionActivator extends ComponentActivator{
}
