/*
 * Turns a component's reprojection parameters into a validated set of per-field reprojection
 * settings keyed by field name. The parsing constructor reads the type and walks each
 * reprojectionFields item, checking required entries. It resolves input and output coordinate
 * systems through the supplied searcher and stores one FieldContext per field, failing with a
 * ComponentException on the first bad value. The resulting map keeps insertion order and stays
 * mutable through refreshFieldContext and the returned map. The copy constructor and Builder make
 * instances from an existing component context and field map without reparsing parameters.
 */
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

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class ReprojectionContext {
	
	private static final Logger log = Logger.getLogger(ReprojectionContext.class);
	
	private ComponentContext componentContext;
	private String reprojectionType;
	/**
	 * LinkedHashMap keeps fields in the order they appear in reprojectionFields, which is the
	 * order toString and callers iterating getFieldContexts see.
	 */
	private Map<String, FieldContext> fieldContexts = new LinkedHashMap<String, FieldContext>();
	
	public ReprojectionContext() {}
	/**
	 * Copies the component context and the map entries into a new map, so later puts on either
	 * instance do not affect the other, while the FieldContext objects themselves are shared;
	 * reprojectionType is not copied and stays null.
	 */
	public ReprojectionContext(ReprojectionContext other) {
		componentContext = other.componentContext;
		fieldContexts.putAll(other.fieldContexts);
	}
	public ReprojectionContext(ComponentContext context, Parameters parameters, CoordinateSystemSearchService.CoordinateSearcher searcher) {
		componentContext = context;
		Parameter param = null;
    	param = parameters.getParameter("type");
    	if (param != null) {
    		reprojectionType = param.getValueAs(StringParamValue.class).getValue();
    		// Only "all" and "part" are accepted.
    		if(!validationType(reprojectionType)) {
    			throw new ComponentException(new LocMsg(Messages.INVALID_PARAMETER_VALUE, "type"));
    		}
    		ListParamValue rps = parameters.getValueOf("reprojectionFields", ListParamValue.class);
			if (rps == null) {
				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "reprojectionFields"));
			}
			int count = 0;
			for(Iterator<ParamValue> it = rps.iterator(); it.hasNext();) {
				count++;
				String fieldName = null;
				String inCsName = null;
				String outCsName = null;
				Collection<Tuple2<String,String>> dependTransMethod = new ArrayList<Tuple2<String,String>>();
				
				// Each list item must be a struct; any other ParamValue type fails with
				// ClassCastException rather than a ComponentException.
				StructParamValue f = (StructParamValue) it.next();
	    		param = f.get("name");
	    		if(param != null) {
	    			// In "all" mode every item is stored under the fixed key _REPLACE_ALL_
	    			// whatever name it gives, so a name is optional there but required in "part"
	    			// mode.
	    			if (reprojectionType.equals("all")) {
	    				fieldName = "_REPLACE_ALL_";
	    			} else {
	    			    fieldName = param.getValueAs(StringParamValue.class).getValue();
	    			}
	    		}
	    		else {
	    			if (!reprojectionType.equals("all")) {
			    		throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage("name", count)));
	    			} else {
	    				fieldName = "_REPLACE_ALL_";
	    			}
	    		}

	    		// Duplicate names are rejected only in "part" mode; in "all" mode a second item
	    		// would overwrite the first, but the count check after the loop then rejects the
	    		// whole list.
	    		if (reprojectionType.equals("all") || !fieldContexts.containsKey(fieldName)) {
	    			param = f.get("inSR");
		    		// inSR is optional: when absent inCsName stays null and no input coordinate
		    		// system is looked up, but if present its csName is mandatory.
		    		if(param != null) {
		    			StructParamValue input = param.getValueAs(StructParamValue.class);
		    			param = input.get("csName");
		    			if(param == null) {
		    				throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage("inSR : csName", count)));
		    			}
		    			inCsName = param.getValueAs(StringParamValue.class).getValue();
		    		}
		    		param = f.get("outSR");
		    		if(param == null) {
		    			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage("outSR", count)));
		    		}
		    		StructParamValue output = param.getValueAs(StructParamValue.class);
		    		param = output.get("csName");
		    		if(param == null) {
		    			throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage("outSR : csName", count)));
		    		}
		    		outCsName = param.getValueAs(StringParamValue.class).getValue();
		    		// transMethods is optional; each entry needs a name and a direction of forward
		    		// or reverse, and the pairs keep their listed order.
		    		param = output.get("transMethods");
		    		if(param != null) {
		    			ListParamValue list = param.getValueAs(ListParamValue.class);
		    			Iterator<ParamValue> transMtdIt = list.iterator();
		    			while (transMtdIt.hasNext()) {
		    				String mtdName = null;
		    				String mtdDirection = null;
		    				StructParamValue value = (StructParamValue) transMtdIt.next();
		    				param = value.get("name");
		    				if(param == null) {
		    					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage("outSR : transMethods : name", count)));
		    				}
		    				mtdName = param.getValueAs(StringParamValue.class).getValue();
		    				param = value.get("direction");
		    				if(param == null) {
		    					throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, generateMessage("outSR : transMethods : direction",count)));
		    				}
		    				mtdDirection = param.getValueAs(StringParamValue.class).getValue();
		    				if (!validationDirection(mtdDirection)) {
	    			    		throw new ComponentException(new LocMsg(Messages.INVALID_PARAMETER_VALUE, generateMessage("direction", count)));
		    				}
		    				dependTransMethod.add(new Tuple2<String, String>(mtdName, mtdDirection));
		    			}
		    		}
					fieldContexts.put(fieldName, new FieldContext.Builder()
						.setFieldName(fieldName)
						.setInCsName(inCsName)
						.setOutCsName(outCsName)
						.setInputCoordinateSystem(inCsName == null? null : searcher.queryByCsName(inCsName))
						.setOutputCoordinateSystem(searcher.queryByCsName(outCsName))
						.setDependTransMethods(dependTransMethod)
						.build());
	    		} else {
	    			throw new ComponentException(new LocMsg(Messages.DUPLICATE_PARAMETER_VALUE, generateMessage("name", count)));
	    		}
			}
			// Example: type all with two items gives count 2 and fails; type part with an empty
			// list gives count 0 and fails.
			if (count == 0 || (reprojectionType.equals("all") && count != 1)) {
				throw new ComponentException(new LocMsg(Messages.INVALID_PARAMETER_VALUE, "reprojectionFields"));
			}
			// Guarding the call avoids building the toString text when INFO logging is off.
			if (log.isEnabledFor(Level.INFO)) {
			    log.info("reprojection parameter : " + toString());
			}
    	}
    	else {
    		throw new ComponentException(new LocMsg(Messages.PARAMETER_NOT_FOUND, "type"));
    	}
	}
	
	private boolean validationDirection(String direction) {
		boolean result = false;
		if (direction.equals("forward") || direction.equals("reverse")) {
			result = true;
		}
		return result;
	}
	
	private boolean validationType(String type) {
		boolean result = false;
		if (type.equals("all") || type.equals("part")) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Builds an error locator such as "outSR in the 4th field item" for count 4, or "name in the
	 * 1st field item" for count 1; count is the 1-based position of the item in
	 * reprojectionFields.
	 */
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
		return componentContext;
	}
	
	public String getReprojectionType() {
		return reprojectionType;
	}
	
	/**
	 * Returns the live map, so changes by callers alter this context directly.
	 */
	public Map<String, FieldContext> getFieldContexts() {
		return fieldContexts;
	}
	
	/**
	 * Adds a field or replaces the entry under key, keeping its original position in iteration
	 * order when the key already exists.
	 */
	public void refreshFieldContext(String key, FieldContext value) {
		fieldContexts.put(key, value);
	}

	/**
	 * Outputs the component context and the key and context of each field
	 */
	@Override
	public String toString() {
		// componentContext must be set; an instance from the no-argument constructor or a Builder
		// without setComponentContext throws NullPointerException here.
		final StringBuilder sb = new StringBuilder();
		sb.append("reprojection {ComponentContext : ").append(componentContext.toString());
		for (final Map.Entry<String, FieldContext> f : fieldContexts.entrySet()) {
			sb.append(", [").append(f.getKey()).append("]-").append(f.getValue().toString());
		}
		sb.append("}");
		return sb.toString();			
	}
	
	/**
	 * Fills a private scratch instance and hands out copies, so each build returns an independent
	 * field map and the builder can keep being changed afterwards.
	 */
	public static class Builder {
		ReprojectionContext c = new ReprojectionContext();
		
		public Builder setComponentContext(ComponentContext context) {
			c.componentContext = context;
			return this;
		}
		
		public Builder setFieldContexts(Map<String, FieldContext> fieldContexts) {
			// Merges into the entries already set, with later maps overriding matching keys.
			c.fieldContexts.putAll(fieldContexts);
			return this;
		}
		
		public ReprojectionContext build() {
			return new ReprojectionContext(c);
		}
	}
}
