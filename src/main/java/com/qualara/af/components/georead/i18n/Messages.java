/*
 * Lists the localized error message ids for the geo read component, each pairing a message code
 * with a subcode. As each constant is built, it registers itself in a static code map, so fromCode
 * can turn a code string back into its constant. The bundle name is the enum's own class name.
 */
package com.qualara.af.components.georead.i18n;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/**
 * Message Identifier for i18n
 *
 */
public enum Messages implements LocMsgId {
    PARAMETER_NOT_FOUND("AEQFC3860E", "400"),
    INVALID_PARAMETER_FORMAT("AEQFC3861E", "400"),
    MAP_RESOURCE_INITIALIZED_FAILED("AEQFC3862E", "400"),
    MAP_RESOURCE_QUERY_FAILED("AEQFC3863E", "400"),
    MAP_RESOURCE_TYPE_NOT_SUPPORT("AEQFC3864E", "400"),
    COORDINATE_SYSTEM_NAME_FAILURE("AEQFC3865E", "400"),
    INVALID_DATA_PARSER("AEQFC3866E", "400"),
    INVALID_INPUT_PARAMETER("AEQFC3867E", "400"),
    DO_NOT_IDENTIFY_COORDINATE_SYSTEM("AEQFC3868E", "400");

	/**
	 * Enum constructors may not read the enum's own static fields, so the map sits in a nested
	 * holder class that is initialized when the first constant's constructor reaches it.
	 */
	private static final class CodesCache {
		static HashMap<String, Messages> code2Enum = new HashMap<String, Messages>();
	}

	private String code;
	private String subCode;

	@Override
	public String getCode() { return code; }

	@Override
	public String getSubCode() { return subCode; }

	@Override
	public String getBundleName() { return this.getClass().getName(); }

	Messages(String code)                 { this(code, null); }
	Messages(String code, String subCode) {
		this.code       = code;
		this.subCode    = subCode;
		// If two constants shared a code, the later one would replace the earlier in the map.
		CodesCache.code2Enum.put(code, this);
	}

	// Returns null for an unknown code
	public static Messages fromCode(String code) {
		Messages msgId = CodesCache.code2Enum.get(code);
		return msgId;
	}

	public static final String COPYRIGHT =
      "Confidential OCO Source Materials " +
      "Example Products: Analytic Server " +
      "(C) Copyright Example Corp. 2013 " +
      "The source code for this program is not published or otherwise " +
      "divested of its trade secrets, irrespective of what has been " +
      "deposited with the U.S. Copyright Office.";
}
