/*
 * Holds shared string constants for reprojection: an internal field name, two direction values and
 * two type values.
 */
package com.qualara.af.components.reprojection.util;

public interface ReprojectionConstants {
    public String INTERAL_FIELD_NAME = "_REPLACE_ALL_";
    public String DIRECTION_FORWARD = "forward";
    public String DIRECTION_REVERSE = "reverse";
    
    public String REPROJECTION_TYPE_ALL = "all";
    public String REPROJECTION_TYPE_PART = "part";
}
