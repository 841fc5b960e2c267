/*
 * A point in the plane, as used by Polygon.
 */
package de.seldelia.util.math;

public interface Point
{
    public double getX();

    public double getY();
}
