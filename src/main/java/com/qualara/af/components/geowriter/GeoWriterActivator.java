package com.qualara.af.components.geowriter;

import com.qualara.analyticframework.api.loader.osgi.ComponentActivator;

/**
 * Activator class for the GeoWriter component
 */
public class GeoWriterActivator extends ComponentActivator {
}
