package com.qualara.af.components.geowriter.i18n;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/**
 * Enum of static messages for the geo writer component.
 */
public enum Messages implements LocMsgId {
	
	/**
	 * Message indicating the data model of the input file did not pass validation against its model pattern
	 */
	INVALID_INPUT_DATA_MODEL("AEQFC3900E","400"),
	/**
	 * Message indicating the specified file could not be found
	 */
	FILE_NOT_FOUND("AEQFC3901E","400"),
	/**
	 * Message indicating that an operation specified by xpath is not supported
	 */
	OPERATION_NOT_SUPPORTED("AEQFC3902E","400"),
	/**
	 * Message indicating that a parameter was not found
	 */
	PARAMETER_NOT_FOUND("AEQFC3903E","400"),
	/**
	 * Message indicating an input/output error has occurred.  Used as a root cause message to an exception
	 */
	IO_EXCEPTION("AEQFC3904E", "500"),
	/**
	 * Message indicating the input record lacked data corresponding to the Longitude/Latitude or Longitude/Latitude/Altitude model pattern
	 */
	INVALID_INPUT_RECORD("AEQFC3905E","400"),
	/**
	 * Message indicating an encountered error causing failure to generate enclosed JSON
	 */
	GENERATE_ENCLOSED_JSON_FAILURE("AEQFC3906E","400"),
	/**
	 * Message indicating an encountered error causing failure generate key-values at JSON key part
	 */	
	COULD_SUPPORT_TO_GENERATE_JSON("AEQFC3907E","400"),
	/**
	 * Message indicating a general exception which could not be specifically identified
	 */
	UNEXPECTED_EXCEPTION("AEQFC3908E","400"),
	/**
	 * Message indicating an encountered error causing failure to generate enclosed JSON, which is used for root cause message to an exception
	 */
	COULD_NOT_SERIALIZATION("AEQFC3909E","400"),
	PIXELSPAN_NOT_FOUND("AEQFC3910E","400"),
	PARAMETER_MUST_BE_POSITIVE_NUMBER("AEQFC3911E","400"),;
	
	private static final class CodesCache{
		static HashMap<String,Messages> code2Enum = new HashMap<String,Messages>();
	}
	
	private String code;
	private String subCode;
	
    public static final String COPYRIGHT = "IBM Confidential OCO Source Materials IBM SPSS Products: Analytic Server (C) Copyright IBM Corp. 2013 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	private Messages(String code){
		this(code,null);
	}
	
	private Messages(String code, String subCode){
		this.code = code;
		this.subCode = subCode;
		CodesCache.code2Enum.put(code, this);
	}
	@Override
	public String getCode() {
		return code;
	}

	@Override
	public String getSubCode() {
		return subCode;
	}

	@Override
	public String getBundleName() {
		return this.getClass().getName();
	}

	public static Messages fromCode(String code){
		Messages msgId = CodesCache.code2Enum.get(code);
		return msgId;
	}

}
