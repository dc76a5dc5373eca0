// Stand-in for the host's ParamValue: the value of a parameter (or, in a descriptor, its expected form).
package com.qualara.analyticframework.api.parameters;

public interface ParamValue {
}
