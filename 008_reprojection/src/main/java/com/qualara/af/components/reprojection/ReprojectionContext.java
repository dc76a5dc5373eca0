package com.qualara.af.components.reprojection;

import com.qualara.ae.sharedobjectmodel.services.CoordinateSystemSearchService;
import com.qualara.af.components.reprojection.i18n.Messages;
import com.qualara.af.components.reprojection.util.FieldContext;
import com.qualara.analyticframework.api.exceptions.ComponentException;
import com.qualara.analyticframework.api.parameters.ParamValue;
import com.qualara.analyticframework.api.parameters.Parameter;
import com.qualara.analyticframework.api.parameters.Parameters;
import com.qualara.analyticframework.api.parameters.values.ListParamValue;
import com.qualara.analyticframework.api.parameters.values.StringParamValue;
import com.qualara.analyticframework.api.parameters.values.StructParamValue;
import com.qualara.analyticframework.componentapi.ComponentContext;
import com.qualara.utilities.functional.Tuple2;
import com.qualara.utilities.i18n.LocMsg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ReprojectionContext {
	private final static Logger log = LogManager.getLogger(ReprojectionContext.class);

    private ComponentContext componentContext;
    private String reprojectionType;
    private Map<String, FieldContext> fieldContexts = new LinkedHashMap<String, FieldContext>();

    public ReprojectionContext() {}

    public ReprojectionContext(ReprojectionContext c) {
    	this.componentContext = c.componentContext;
    	this.fieldContexts.putAll(c.fieldContexts);
    }

    public ReprojectionContext(ComponentContext context, Parameters parameters, CoordinateSystemSearchService.CoordinateSearcher searcher) {
    	this.componentContext = context;

        Parameter param = null;

        param = parameters.getParameter(ReprojectionDescriptor.REPROJECTION_TYPE);
        if (param != null) {
            this.reprojectionType = param.getValueAs(StringParamValue.class).getValue();
            if(!validationType(this.reprojectionType)) {
				throw new ComponentException(new LocMsg(Messages.INVALID_PARAMETER_VALUE, ReprojectionDescriptor.REPROJECTION_TYPE));
            }
        } else {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, ReprojectionDescriptor.REPROJECTION_TYPE));
        }

        ListParamValue listParam = parameters.getValueOf(ReprojectionDescriptor.REPROJECTION_FIELDS, ListParamValue.class);
        if (listParam == null) {
			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, ReprojectionDescriptor.REPROJECTION_FIELDS));
        }

        Iterator<ParamValue> it = listParam.iterator();
        int count = 0;

        while (it.hasNext()) {
        	count++;

            String fieldName = null;
            String inCsName = null;
            String outCsName = null;
            Collection<Tuple2<String, String>> dependTransMethod = new ArrayList<>();

        	StructParamValue fieldParam = (StructParamValue) it.next();

            param = fieldParam.get(ReprojectionDescriptor.FIELD_NAME);
            if (param != null) {
            	if(reprojectionType.equals("all")) {
            		fieldName = "_REPLACE_ALL_";
            	} else {
                	fieldName = param.getValueAs(StringParamValue.class).getValue();
            	}
            } else {
            	if(!reprojectionType.equals("all")) {
    				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage(ReprojectionDescriptor.FIELD_NAME, count)));
    			} else {
    				fieldName = "_REPLACE_ALL_";
    			}
            }

            if(! this.reprojectionType.equals("all")) {
            	if(this.fieldContexts.containsKey(fieldName)) {
    				throw new ComponentException(new LocMsg(Messages.DUPLICATE_PARAMETER_VALUE, generateMessage(ReprojectionDescriptor.FIELD_NAME, count)));
            	}
            }

            param = fieldParam.get(ReprojectionDescriptor.INPUT_SPATIAL_REFERENCE);
            if (param != null) {
                StructParamValue structParam = param.getValueAs(StructParamValue.class);
                param = structParam.get(ReprojectionDescriptor.COORDINATE_NAME);
                if (param != null) {
                    inCsName = param.getValueAs(StringParamValue.class).getValue();
                } else {
    				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage(ReprojectionDescriptor.INPUT_SPATIAL_REFERENCE + " : " + ReprojectionDescriptor.COORDINATE_NAME, count)));
                }
            }

            param = fieldParam.get(ReprojectionDescriptor.OUTPUT_SPATIAL_REFERENCE);
            if (param == null) {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage(ReprojectionDescriptor.OUTPUT_SPATIAL_REFERENCE, count)));
            }

            StructParamValue structParam = param.getValueAs(StructParamValue.class);
            param = structParam.get(ReprojectionDescriptor.COORDINATE_NAME);
            if (param != null) {
                outCsName = param.getValueAs(StringParamValue.class).getValue();
            } else {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage(ReprojectionDescriptor.OUTPUT_SPATIAL_REFERENCE + " : " + ReprojectionDescriptor.COORDINATE_NAME, count)));
            }

            param = structParam.get(ReprojectionDescriptor.DEPEND_TRANSFORM_METHODS);
            if (param != null) {
                ListParamValue listVal = param.getValueAs(ListParamValue.class);
                Iterator<ParamValue> transMtdIt = listVal.iterator();

                while (transMtdIt.hasNext()) {
                	String mtdName = null;
                	String mtdDirection = null;

                            StructParamValue value = (StructParamValue) transMtdIt.next();
                            param = value.get(ReprojectionDescriptor.TRANSFORM_METHOD_NAME);
                            if (param != null) {
                            	mtdName = param.getValueAs(StringParamValue.class).getValue();
                            } else {
				        		throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage(ReprojectionDescriptor.OUTPUT_SPATIAL_REFERENCE + " : " + ReprojectionDescriptor.DEPEND_TRANSFORM_METHODS + " : " + ReprojectionDescriptor.TRANSFORM_METHOD_NAME, count)));
                            }

                            param = value.get(ReprojectionDescriptor.TRANSFORM_METHOD_DIRECTION);
                            if (param != null) {
                            	mtdDirection = param.getValueAs(StringParamValue.class).getValue();
                            } else {
				        		throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage(ReprojectionDescriptor.OUTPUT_SPATIAL_REFERENCE + " : " + ReprojectionDescriptor.DEPEND_TRANSFORM_METHODS + " : " + ReprojectionDescriptor.TRANSFORM_METHOD_DIRECTION, count)));
                            }

                            if(!validationDirection(mtdDirection)) {
        		        		throw new ComponentException(new LocMsg(Messages.INVALID_PARAMETER_VALUE, generateMessage(ReprojectionDescriptor.TRANSFORM_METHOD_DIRECTION, count)));
                            }

                            dependTransMethod.add(new Tuple2<String, String>(mtdName, mtdDirection));
                }

            }

            this.fieldContexts.put(fieldName,
            		new FieldContext.Builder().setFieldName(fieldName)
            								  .setInCsName(inCsName)
            								  .setOutCsName(outCsName)
            								  .setInputCoordinateSystem((inCsName == null) ? null : searcher.queryByCsName(inCsName))
            								  .setOutputCoordinateSystem(searcher.queryByCsName(outCsName))
            								  .setDependTransMethods(dependTransMethod)
            								  .build());
        }

        if(count == 0 || (this.reprojectionType.equals("all") && count != 1)) {
    		throw new ComponentException(new LocMsg(Messages.INVALID_PARAMETER_VALUE, ReprojectionDescriptor.REPROJECTION_FIELDS));
        }

		if (log.isEnabled(Level.INFO)) {
            log.info("reprojection parameter : " + this.toString());
        }
    }

    private boolean validationDirection(String mtdDirection) {
		boolean result = false;
		if(mtdDirection.equals("forward") || mtdDirection.equals("reverse")) {
			result = true;
		}

		return result;
	}

	private boolean validationType(String reprojectionType) {
		boolean result = false;
		if(reprojectionType.equals("all") || reprojectionType.equals("part")) {
			result = true;
		}

		return result;
	}

	private String generateMessage(String message, int count) {

		StringBuilder sb = new StringBuilder();

		sb.append(message).append(" in the ");
    	switch (count) {
		case 1:
			sb.append(count).append("st");
			break;
		case 2:
			sb.append(count).append("nd");
			break;
		case 3:
			sb.append(count).append("rd");
			break;
		default:
			sb.append(count).append("th");
			break;
		}
    	sb.append(" field item");

		return sb.toString();
	}

	public ComponentContext getComponentContext() {
		return this.componentContext;
	}

	public String getReprojectionType() {
		return this.reprojectionType;
	}

	public Map<String, FieldContext> getFieldContexts() {
		return this.fieldContexts;
	}

	public void refreshFieldContext(String key, FieldContext value) {
		this.fieldContexts.put(key, value);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("reprojection {").append("ComponentContext : ").append(this.componentContext.toString());
 		for(Map.Entry<String, FieldContext> f : this.fieldContexts.entrySet()) {
 			sb.append(", ").append("[").append(f.getKey()).append("]-").append(f.getValue().toString());
 		}
 		sb.append("}");

		return sb.toString();
	}

	public static class Builder {
		ReprojectionContext c = new ReprojectionContext();

		public Builder setComponentContext(ComponentContext context) {
			c.componentContext = context;
			return this;
		}

		public Builder setFieldContexts(Map<String, FieldContext> fieldContexts) {
			c.fieldContexts.putAll(fieldContexts);
			return this;
		}

		public ReprojectionContext build() {
			return new ReprojectionContext(c);
		}
	}
}
