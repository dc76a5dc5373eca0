/*
 * Pairs one feature's attribute map with its geometry, storing both references exactly as given,
 * with no copy or null check.
 */
package com.qualara.af.components.georead.query;

import com.qualara.geometry.Shape;

import java.util.Map;

public class ShapeBase {
	
	private Map<String,Object> attrs;
	private Shape geometry;
	
	public ShapeBase(Map<String, Object> attrs, Shape geometry) {
		super();
		this.attrs = attrs;
		this.geometry = geometry;
	}
	public Map<String, Object> getAttrs() {
		return attrs;
	}
	public Shape getGeometry() {
		return geometry;
	}
	
	
}
