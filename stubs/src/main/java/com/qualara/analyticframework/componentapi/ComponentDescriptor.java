// Stand-in for the host's ComponentDescriptor: who a component is and which parameters it takes.
package com.qualara.analyticframework.componentapi;

import com.qualara.analyticframework.api.parameters.Parameters;

public interface ComponentDescriptor {
	String getComponentId();

	String getCopyright();

	String getDescription();

	String getModuleId();

	Parameters getSupportedParameters();

	String getVendor();

	String getVersion();
}
