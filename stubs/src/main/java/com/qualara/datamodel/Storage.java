// Stand-in for the host's Storage: how the values of a field are stored.
package com.qualara.datamodel;

public enum Storage {
	INT, REAL, STRING, DATE, TIME, TIMESTAMP, UNKNOWN
}
