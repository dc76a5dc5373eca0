/*
 * Describes a spatial-reference conversion component to the analytic framework by returning fixed
 * identity strings and a nested schema of the parameters it accepts. The public string constants
 * are the keys used in that schema, so other code can read configured values under the same names.
 * The schema holds a top-level type string and a list of field entries. Each entry names a field,
 * gives an input spatial reference with a coordinate-system name, and gives an output spatial
 * reference with a coordinate-system name plus a list of transform methods, each with a name and a
 * direction.
 */
package com.qualara.af.components.reprojection;

import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.componentapi.ComponentDescriptor;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectListParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStringParam;
import com.qualara.analyticframework.componentapi.expectedparams.ExpectStructParam;

public class ReprojectionDescriptor implements ComponentDescriptor {
	/**
	 * FIELD_NAME and TRANSFORM_METHOD_NAME share the value "name", which works because they are
	 * keys in different structs (a field entry versus a transform-method entry); renaming one must
	 * not make it collide with a sibling key in its own struct.
	 */
	public static final String REPROJECTION_TYPE = "type";
	public static final String REPROJECTION_FIELDS = "reprojectionFields";
	public static final String FIELD_NAME = "name";
	public static final String INPUT_SPATIAL_REFERENCE = "inSR";
	public static final String OUTPUT_SPATIAL_REFERENCE = "outSR";
	/**
	 * The same key is reused inside both the inSR and outSR structs.
	 */
	public static final String COORDINATE_NAME = "csName";
	/**
	 * Expected only inside the outSR struct, not inSR.
	 */
	public static final String DEPEND_TRANSFORM_METHODS = "transMethods";
	public static final String TRANSFORM_METHOD_NAME = "name";
	public static final String TRANSFORM_METHOD_DIRECTION = "direction";

	@Override
	public String getDescription() {
		return "Spatial Reference converter";
	}

	@Override
	public String getVendor() {
		return "ExampleVendor";
	}

	@Override
	public String getCopyright() {
		return "Copyright ExampleVendor 2014";
	}

	@Override
	public String getVersion() {
		return "0.0.1";
	}

	@Override
	public Parameters getSupportedParameters() {
        // A new schema tree is built on every call, so callers get their own instance. The boolean
        // third argument differs between entries, so keep each one as it stands when editing the
        // tree.
        Parameters params = new Parameters(new Parameter[] {
        		/** 入力データ種別*/
        		new ExpectParam(
        				REPROJECTION_TYPE, new ExpectStringParam(),
        				false
        		),
                /** フィールドリスト*/
        		new ExpectParam(
        				REPROJECTION_FIELDS, new ExpectListParam(new ParamValue[] {
        						new ExpectStructParam(new Parameter[] {
                                        /** フィールド*/
        								new ExpectParam(
        										FIELD_NAME, new ExpectStringParam(),
        										true
        								),
        								/** 入力座標系*/
        								new ExpectParam(
        										INPUT_SPATIAL_REFERENCE, new ExpectStructParam(new Parameter[] {
        												new ExpectParam(
        														COORDINATE_NAME, new ExpectStringParam(),
        														false
        														)
        												}),
        												true
        								),
        								/** 出力座標系*/
        								new ExpectParam(
        										OUTPUT_SPATIAL_REFERENCE, new ExpectStructParam(new Parameter[] {
        												new ExpectParam(
        														COORDINATE_NAME, new ExpectStringParam(),
        														false
        														),
        												new ExpectParam(
        														DEPEND_TRANSFORM_METHODS, new ExpectListParam(new ParamValue[] {
        														new ExpectStructParam(new Parameter[] {
                                                                // Element 要素
        														new ExpectParam(
        																TRANSFORM_METHOD_NAME, new ExpectStringParam(),
        																false
        																),
        														new ExpectParam(
        																TRANSFORM_METHOD_DIRECTION, new ExpectStringParam(),
        																false
        																)
        															})
        														}),
        														true
        													)
        												}),
        												 false
        										 )
        								   })
            				})
            			)
            		}
        	);

		return params;
	}

	/**
	 * Must match getModuleId below, since both return the same literal and editing only one would
	 * make them diverge.
	 */
	@Override
	public String getComponentId() {
		return "reprojection";
	}

	public String getModuleId() {
		return "reprojection";
	}

}
