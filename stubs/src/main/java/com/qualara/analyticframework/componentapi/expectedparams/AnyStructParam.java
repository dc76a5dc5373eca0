// Stand-in for the host's AnyStructParam: an expected struct whose entries are free.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class AnyStructParam implements ParamValue {
}
