// Stand-in for the host's DataModel: the fields of a record channel, written to and read from XML.
package com.qualara.datamodel;

import java.io.StringReader;
import java.util.Map;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class DataModel {
	private Fields fields = new Fields.Builder().build();

	public Fields getFields() {
		return fields;
	}

	/**
	 * Writes this data model as a document:
	 * {@code <dataModel><field name storage structure depth ...><content ...><geoElement type coordinates wkid csname isProjected>
	 * <wkt>...</wkt><envelope leftUpperX leftUpperY rightLowerX rightLowerY/></geoElement></content></field>...</dataModel>};
	 * attributes without a value are left out.
	 */
	public void write(XMLStreamWriter w) throws XMLStreamException {
		w.writeStartDocument();
		w.writeStartElement("dataModel");
		for (Field f : fields) {
			w.writeStartElement("field");
			attribute(w, "name", f.getName());
			attribute(w, "storage", f.getStorage());
			attribute(w, "structure", f.getStructure());
			attribute(w, "depth", f.getDepth());
			attributes(w, f.attributes);
			BaseFieldContent c = f.getBaseFieldContent();
			if (c != null) {
				w.writeStartElement("content");
				attributes(w, c.attributes);
				GeoElement g = c.getGeoElement();
				if (g != null) {
					w.writeStartElement("geoElement");
					attribute(w, "type", g.getType());
					attribute(w, "coordinates", g.getCoordinates());
					attribute(w, "wkid", g.getWkid());
					attribute(w, "csname", g.getCsname());
					attribute(w, "isProjected", g.getIsProjected());
					if (g.getWkt() != null) {
						w.writeStartElement("wkt");
						w.writeCharacters(g.getWkt());
						w.writeEndElement();
					}
					GeoEnvelope e = g.getEnvelope();
					if (e != null) {
						w.writeEmptyElement("envelope");
						attribute(w, "leftUpperX", e.getLeftUpperX());
						attribute(w, "leftUpperY", e.getLeftUpperY());
						attribute(w, "rightLowerX", e.getRightLowerX());
						attribute(w, "rightLowerY", e.getRightLowerY());
					}
					w.writeEndElement();
				}
				w.writeEndElement();
			}
			w.writeEndElement();
		}
		w.writeEndElement();
		w.writeEndDocument();
		w.flush();
	}

	private static void attribute(XMLStreamWriter w, String name, Object value) throws XMLStreamException {
		if (value != null) {
			w.writeAttribute(name, value.toString());
		}
	}

	private static void attributes(XMLStreamWriter w, Map<String, String> values) throws XMLStreamException {
		for (Map.Entry<String, String> a : values.entrySet()) {
			attribute(w, a.getKey(), a.getValue());
		}
	}

	/**
	 * Replaces the fields of this data model by those of a document that {@link #write} wrote
	 * (a hand-written one may leave out structure, PRIMITIVE, and depth, 0).
	 *
	 * @param lenient the server's reader flag; this reader reads every document the same way
	 */
	public void fromXMLString(String xml, boolean lenient) {
		try {
			XMLStreamReader r = XMLInputFactory.newInstance().createXMLStreamReader(new StringReader(xml));
			Fields.Builder fieldsBuilder = new Fields.Builder();
			Field.Builder field = null;
			BaseFieldContent.Builder content = null;
			GeoElement.Builder geo = null;
			while (r.hasNext()) {
				int event = r.next();
				String element = event == XMLStreamConstants.START_ELEMENT || event == XMLStreamConstants.END_ELEMENT ? r.getLocalName() : "";
				if (event == XMLStreamConstants.START_ELEMENT) {
					switch (element) {
					case "field":
						field = new Field.Builder();
						for (int i = 0; i < r.getAttributeCount(); i++) {
							String name = r.getAttributeLocalName(i);
							String value = r.getAttributeValue(i);
							switch (name) {
							case "name":
								field.setName(value);
								break;
							case "storage":
								field.setStorage(Storage.valueOf(value));
								break;
							case "structure":
								field.setStructure(Structure.valueOf(value));
								break;
							case "depth":
								field.setDepth(Integer.parseInt(value));
								break;
							default:
								field.set(name, value);
							}
						}
						break;
					case "content":
						content = new BaseFieldContent.Builder();
						for (int i = 0; i < r.getAttributeCount(); i++) {
							content.set(r.getAttributeLocalName(i), r.getAttributeValue(i));
						}
						break;
					case "geoElement":
						String wkid = r.getAttributeValue(null, "wkid");
						String coordinates = r.getAttributeValue(null, "coordinates");
						String isProjected = r.getAttributeValue(null, "isProjected");
						String type = r.getAttributeValue(null, "type");
						geo = new GeoElement.Builder()
								.setType(type == null ? null : GeometryType.valueOf(type))
								.setCoordinates(coordinates == null ? null : Integer.valueOf(coordinates))
								.setWkid(wkid == null ? null : Integer.valueOf(wkid))
								.setCsname(r.getAttributeValue(null, "csname"))
								.setIsProjected(isProjected == null ? null : Boolean.valueOf(isProjected));
						break;
					case "wkt":
						geo.setWkt(r.getElementText());
						break;
					case "envelope":
						geo.setEnvelope(new GeoEnvelope.Builder()
								.setLeftUpperX(number(r, "leftUpperX")).setLeftUpperY(number(r, "leftUpperY"))
								.setRightLowerX(number(r, "rightLowerX")).setRightLowerY(number(r, "rightLowerY"))
								.build());
						break;
					default:
						break;
					}
				} else if (event == XMLStreamConstants.END_ELEMENT) {
					if (element.equals("geoElement")) {
						content.setGeoElement(geo.build());
					} else if (element.equals("content")) {
						field.setBaseFieldContent(content.build());
					} else if (element.equals("field")) {
						fieldsBuilder.addField(field.build());
					}
				}
			}
			fields = fieldsBuilder.build();
		} catch (XMLStreamException | IllegalArgumentException e) {
			throw new IllegalArgumentException("not a data model document: " + e.getMessage(), e);
		}
	}

	private static Double number(XMLStreamReader r, String attribute) {
		String value = r.getAttributeValue(null, attribute);
		return value == null ? null : Double.valueOf(value);
	}

	public static class Builder {
		private Fields fields;

		public Builder(DataModel template) {
			this.fields = template.fields;
		}

		public Builder setFields(Fields fields) {
			this.fields = fields;
			return this;
		}

		public DataModel build() {
			DataModel dm = new DataModel();
			dm.fields = fields;
			return dm;
		}
	}
}
