// Stand-in for the host's Field: one field of a data model.
package com.qualara.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class Field {
	private String name;
	private Storage storage = Storage.UNKNOWN;
	private Structure structure = Structure.PRIMITIVE;
	private int depth;
	private BaseFieldContent baseFieldContent;
	/** pass-through attributes by name, as text */
	final Map<String, String> attributes = new LinkedHashMap<String, String>();

	public String getName() {
		return name;
	}

	public Storage getStorage() {
		return storage;
	}

	public Structure getStructure() {
		return structure;
	}

	/** @return how deep the lists of a LIST field nest below the point level */
	public int getDepth() {
		return depth;
	}

	public BaseFieldContent getBaseFieldContent() {
		return baseFieldContent;
	}

	public String getBaseField() {
		return attributes.get("baseField");
	}

	public String getDisplayLabel() {
		return attributes.get("displayLabel");
	}

	public String getElementCount() {
		return attributes.get("elementCount");
	}

	public String getMaxStringLength() {
		return attributes.get("maxStringLength");
	}

	public String getMeasure() {
		return attributes.get("measure");
	}

	public String getRole() {
		return attributes.get("role");
	}

	public String getSubRole() {
		return attributes.get("subRole");
	}

	public static class Builder {
		private final Field f = new Field();

		Builder set(String name, String value) {
			if (value == null) {
				f.attributes.remove(name);
			} else {
				f.attributes.put(name, value);
			}
			return this;
		}

		public Builder setName(String name) {
			f.name = name;
			return this;
		}

		public Builder setStorage(Storage storage) {
			f.storage = storage;
			return this;
		}

		public Builder setStructure(Structure structure) {
			f.structure = structure;
			return this;
		}

		public Builder setDepth(int depth) {
			f.depth = depth;
			return this;
		}

		public Builder setBaseFieldContent(BaseFieldContent baseFieldContent) {
			f.baseFieldContent = baseFieldContent;
			return this;
		}

		public Builder setBaseField(String v) {
			return set("baseField", v);
		}

		public Builder setDisplayLabel(String v) {
			return set("displayLabel", v);
		}

		public Builder setElementCount(String v) {
			return set("elementCount", v);
		}

		public Builder setMaxStringLength(String v) {
			return set("maxStringLength", v);
		}

		public Builder setMeasure(String v) {
			return set("measure", v);
		}

		public Builder setRole(String v) {
			return set("role", v);
		}

		public Builder setSubRole(String v) {
			return set("subRole", v);
		}

		public Field build() {
			Field copy = new Field();
			copy.name = f.name;
			copy.storage = f.storage;
			copy.structure = f.structure;
			copy.depth = f.depth;
			copy.baseFieldContent = f.baseFieldContent;
			copy.attributes.putAll(f.attributes);
			return copy;
		}
	}
}
