// Stand-in for the host's NoPiggyback: marks a component the host may not run inside another one.
package com.qualara.analyticframework.componentapi.componenttype;

public interface NoPiggyback {
}
