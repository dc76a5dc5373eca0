// Stand-in for the host's BaseFieldContent: the metadata of a field (its geo element and pass-through attributes).
package com.qualara.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class BaseFieldContent {
	/** pass-through attributes by name, as text */
	final Map<String, String> attributes = new LinkedHashMap<String, String>();
	private GeoElement geoElement;

	public GeoElement getGeoElement() {
		return geoElement;
	}

	public String getContinuousStatistics() {
		return attributes.get("continuousStatistics");
	}

	public String getDiscreteStatistics() {
		return attributes.get("discreteStatistics");
	}

	public String getDisplayLabels() {
		return attributes.get("displayLabels");
	}

	public String getFieldFormat() {
		return attributes.get("fieldFormat");
	}

	public String getMissingValues() {
		return attributes.get("missingValues");
	}

	public String getModelField() {
		return attributes.get("modelField");
	}

	public String getRange() {
		return attributes.get("range");
	}

	public String getValueLabels() {
		return attributes.get("valueLabels");
	}

	public String getValues() {
		return attributes.get("values");
	}

	public static class Builder {
		private final BaseFieldContent c = new BaseFieldContent();

		Builder set(String name, String value) {
			if (value == null) {
				c.attributes.remove(name);
			} else {
				c.attributes.put(name, value);
			}
			return this;
		}

		public Builder setGeoElement(GeoElement geoElement) {
			c.geoElement = geoElement;
			return this;
		}

		public Builder setContinuousStatistics(String v) {
			return set("continuousStatistics", v);
		}

		public Builder setDiscreteStatistics(String v) {
			return set("discreteStatistics", v);
		}

		public Builder setDisplayLabels(String v) {
			return set("displayLabels", v);
		}

		public Builder setFieldFormat(String v) {
			return set("fieldFormat", v);
		}

		public Builder setMissingValues(String v) {
			return set("missingValues", v);
		}

		public Builder setModelField(String v) {
			return set("modelField", v);
		}

		public Builder setRange(String v) {
			return set("range", v);
		}

		public Builder setValueLabels(String v) {
			return set("valueLabels", v);
		}

		public Builder setValues(String v) {
			return set("values", v);
		}

		public BaseFieldContent build() {
			BaseFieldContent copy = new BaseFieldContent();
			copy.attributes.putAll(c.attributes);
			copy.geoElement = c.geoElement;
			return copy;
		}
	}
}
