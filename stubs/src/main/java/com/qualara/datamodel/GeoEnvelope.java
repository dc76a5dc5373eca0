// Stand-in for the host's GeoEnvelope: the bounding box of a geo field (left upper = min x, max y).
package com.qualara.datamodel;

public class GeoEnvelope {
	private Double leftUpperX;
	private Double leftUpperY;
	private Double rightLowerX;
	private Double rightLowerY;

	public Double getLeftUpperX() {
		return leftUpperX;
	}

	public Double getLeftUpperY() {
		return leftUpperY;
	}

	public Double getRightLowerX() {
		return rightLowerX;
	}

	public Double getRightLowerY() {
		return rightLowerY;
	}

	public static class Builder {
		private final GeoEnvelope e = new GeoEnvelope();

		public Builder setLeftUpperX(Double v) {
			e.leftUpperX = v;
			return this;
		}

		public Builder setLeftUpperY(Double v) {
			e.leftUpperY = v;
			return this;
		}

		public Builder setRightLowerX(Double v) {
			e.rightLowerX = v;
			return this;
		}

		public Builder setRightLowerY(Double v) {
			e.rightLowerY = v;
			return this;
		}

		public GeoEnvelope build() {
			GeoEnvelope copy = new GeoEnvelope();
			copy.leftUpperX = e.leftUpperX;
			copy.leftUpperY = e.leftUpperY;
			copy.rightLowerX = e.rightLowerX;
			copy.rightLowerY = e.rightLowerY;
			return copy;
		}
	}
}
