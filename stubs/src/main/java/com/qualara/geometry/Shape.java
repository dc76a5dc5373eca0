// Stand-in for the server's Shape: a geometry (only named by the unused ShapeBase).
package com.qualara.geometry;

public interface Shape {
}
