// Stand-in for the host's MimeType: the mime types the components name.
package com.qualara.utilities.mimetype;

public enum MimeType {
	APPLICATION_JSON("application/json");

	private final String mimeType;

	MimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public String getMimeType() {
		return mimeType;
	}
}
