/*
 * Defines the localized message identifiers for reprojection errors, each pairing a message code
 * with a sub-code string. Every constant registers itself in a static code-to-constant map while
 * it is constructed, so fromCode can resolve a code back to its constant, and getBundleName ties
 * the messages to a resource bundle named after this enum.
 */
package com.qualara.af.components.reprojection.i18n;

import com.qualara.utilities.i18n.LocMsgId;

import java.util.HashMap;

public enum Messages implements LocMsgId {

    PARAMETER_NOT_FOUND("AEQFC3960E", "400"),

    INVALID_INPUT_DATA("AEQFC3961E", "400"),

    INVALID_PARAMETER_TYPE("AEQFC3962E", "400"),

    INVALID_INPUT_DATA_MODEL("AEQFC3963E", "400"),

    NOT_MULTIPLE_CHANNELS_SUPPORTED("AEQFC3964E", "403"),

    INVALID_GCS_TRANSFORM_SERVICE("AEQFC3965E", "400"),

    DO_NOT_SUPPORT_GEOMETRY_TYPE("AEQFC3966E", "403"),

    MISSING_ORIGINAL_COORDINATE_SYSTEM("AEQFC3967E", "400"),

    MISSING_DESTINATION_COORDINATE_SYSTEM("AEQFC3968E", "400"),

    INVALID_COORDINATE_SYSTEM("AEQFC3969E", "400"),

    DO_NOT_FIND_TRANSFORMATION("AEQFC3990E", "403"),

    OCCUR_ERROR_UNPROJECTION("AEQFC3991E", "400"),

    OCCUR_ERROR_PROJECTION("AEQFC3992E", "400"),

    OCCUR_ERROR_TRANSFORMATION("AEQFC3993E", "400"),

    INVALID_REPROJECTION_PLAN("AEQFC3994E", "400"),

    INVALID_PARAMETER_VALUE("AEQFC3995E", "400"),

    DUPLICATE_PARAMETER_VALUE("AEQFC3996E", "409"),

    NOT_SAME_COORDINATE_SYSTEM("AEQFC3997E", "400"),

    INVALID_FIELD_SETTING("AEQFC3998E", "400"),

    DO_NOT_FIND_TRANSFORM_PATH("AEQFC3999E", "403"),

    GENERATE_INVALID_COORDINATE("AEQFC4000E", "400"),

    INSUFFICIENT_FIELD_METADATA("AEQFC4001E", "400"),

    DO_NOT_EXECUTE_REPROJECT("AEQFC4002E", "400");

    private String code;
    private String subCode;

    /**
     * The map sits in a nested holder because an enum constructor may not touch the enum's own
     * static fields; the holder class is initialized on first use, so the map exists before the
     * first constant puts itself into it.
     */
    private static final class CodesCache {
        static HashMap<String, Messages> code2Enum = new HashMap<String, Messages>();
    }

    /**
     * Leaves the sub-code null; all constants declared here pass both arguments.
     */
    Messages(String code) {
        this(code, null);
    }

    Messages(String code, String subCode) {
        this.code = code;
        this.subCode = subCode;
        // Codes must be unique: a second constant with the same code would replace the first one
        // in the map.
        CodesCache.code2Enum.put(code, this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getCode() {
        return this.code;
    }

    @Override
    public String getSubCode() {
        return this.subCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getBundleName() {
        return this.getClass().getName();
    }

    /**
     * Returns null when no constant has the given code.
     */
    public static Messages fromCode(String code) {
        Messages msgId = CodesCache.code2Enum.get(code);

        return msgId;
    }

    public static final String COPYRIGHT = "Acme Confidential"
            + " OCO Source Materials"
            + " Acme Products: Analytic Server"
            + " (C) Copyright Acme Corp. 2014"
            + " The source code for this program is not published or "
            + "otherwise divested of its trade secrets, "
            + "irrespective of what has been deposited with the "
            + "U.S. Copyright Office.";
}
