/*
 * An empty OSGi component activator that inherits all its behaviour from ComponentActivator.
 */
package com.qualara.af.components.georead;

import com.qualara.analyticframework.api.loader.osgi.ComponentActivator;

public class GeoReadActivator extends ComponentActivator {

}
