// Stand-in for the host's Record: one record, a value per field of its data model.
package com.qualara.datarecord;

public interface Record {
	int getNumFields();

	DataVal getField(int pos);
}
