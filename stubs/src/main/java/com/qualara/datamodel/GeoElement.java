// Stand-in for the host's GeoElement: what a geo field holds (geometry type, dimensions) and in which coordinate system.
package com.qualara.datamodel;

public class GeoElement {
	private GeometryType type;
	private Integer coordinates;
	private Integer wkid;
	private String csname;
	private Boolean isProjected;
	private String wkt;
	private GeoEnvelope envelope;

	public GeometryType getType() {
		return type;
	}

	/** @return the number of dimensions of each point, 2 or 3 */
	public Integer getCoordinates() {
		return coordinates;
	}

	public Integer getWkid() {
		return wkid;
	}

	public String getCsname() {
		return csname;
	}

	public Boolean getIsProjected() {
		return isProjected;
	}

	public String getWkt() {
		return wkt;
	}

	public GeoEnvelope getEnvelope() {
		return envelope;
	}

	public static class Builder {
		private final GeoElement g = new GeoElement();

		public Builder setType(GeometryType type) {
			g.type = type;
			return this;
		}

		public Builder setCoordinates(Integer coordinates) {
			g.coordinates = coordinates;
			return this;
		}

		public Builder setWkid(Integer wkid) {
			g.wkid = wkid;
			return this;
		}

		public Builder setCsname(String csname) {
			g.csname = csname;
			return this;
		}

		public Builder setIsProjected(Boolean isProjected) {
			g.isProjected = isProjected;
			return this;
		}

		public Builder setWkt(String wkt) {
			g.wkt = wkt;
			return this;
		}

		public Builder setEnvelope(GeoEnvelope envelope) {
			g.envelope = envelope;
			return this;
		}

		public GeoElement build() {
			GeoElement copy = new GeoElement();
			copy.type = g.type;
			copy.coordinates = g.coordinates;
			copy.wkid = g.wkid;
			copy.csname = g.csname;
			copy.isProjected = g.isProjected;
			copy.wkt = g.wkt;
			copy.envelope = g.envelope;
			return copy;
		}
	}
}
