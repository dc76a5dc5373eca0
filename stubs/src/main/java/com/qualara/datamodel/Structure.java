// Stand-in for the host's Structure: a field holds one value or a (nested) list.
package com.qualara.datamodel;

public enum Structure {
	PRIMITIVE, LIST
}
