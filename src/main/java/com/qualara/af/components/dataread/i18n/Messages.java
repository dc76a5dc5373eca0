package com.qualara.af.components.dataread.i18n;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

/**
 * 
 * Localized message identifiers
 * 
 */
public enum Messages implements LocMsgId
{
    PATH_NOT_FOUND("AEQFC3120E", "400"),
    INVALID_FIELD_POSITION("AEQFC3121E", "400"),
    INVALID_RECORD_THRESHOLD("AEQFC3122E", "400"),
    INVALID_REGEXP("AEQFC3123E", "400"),
    RUNTIME_EXCEPTION("AEQFC3124E", "400"),
    DATA_COMPRESSION_ERROR("AEQFC3125E", "400");

    public static final String COPYRIGHT =
            "IBM Confidential " +
            "OCO Source Materials " +
            "IBM SPSS Products: Analytic Server " +
            "(C) Copyright IBM Corp. 2012 " +
            "The source code for this program is not published " +
            "or otherwise divested " +
            "of its trade secrets, " +
            "irrespective of what has been " +
            "deposited with the U.S. Copyright Office.";

    private static final class CodesCache
    {
        static HashMap<String, Messages> code2Enum = new HashMap<String, Messages>();
    }

    private String code;
    private String subCode;

    /**
     * Constructor
     * 
     * @param code
     */
    private Messages(String code)
    {
        this(code, null);
    }

    /**
     * Constructor that also registers the code for lookup.
     * @param code
     * @param subCode
     */
    private Messages(String code, String subCode)
    {
        this.code = code;
        this.subCode = subCode;

        CodesCache.code2Enum.put(code, this);
    }

    /**
     * Returns the message code.
     * 
     * @return The message code.
     */
    public String getCode()
    {
        return code;
    }

    /**
     * Returns the sub code, or null if none was given.
     */
    public String getSubCode()
    {
        return subCode;
    }

    /**
     * Returns the name of the bundle
     * 
     * @return The name of the bundle
     */
    public String getBundleName()
    {
        return getClass().getName();
    }

    /**
     * This factory method which gets a {@link Messages} according to the code passed in.
     * 
     * @param code
     * @return a {@link Messages}, or null if the code is unknown
     */
    public static Messages fromCode(String code)
    {
        Messages msgId = CodesCache.code2Enum.get(code);

        return msgId;
    }
}
