// Stand-in for the host's ExpectRealParam: an expected real number.
package com.qualara.analyticframework.componentapi.expectedparams;

import com.qualara.analyticframework.api.parameters.ParamValue;

public class ExpectRealParam implements ParamValue {
}
