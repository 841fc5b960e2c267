/*
 * An immutable point that compares, hashes and prints by its coordinates.
 */
package de.seldelia.util.math;

import java.io.Serializable;

/**
 * Double.compare makes NaN equal to NaN and tells 0.0 from -0.0. Double.hashCode draws the same
 * lines, so equal points always hash alike.
 */
public class PointImpl implements Point, Serializable
{
    private static final long serialVersionUID = 1L;

    private final double x;
    private final double y;

    public PointImpl(double x, double y)
    {
        this.x=x;
        this.y=y;
    }

    public double getX()
    {
        return this.x;
    }

    public double getY()
    {
        return this.y;
    }

    public boolean equals(Object obj)
    {
        if (obj instanceof PointImpl)
        {
            PointImpl other=(PointImpl)obj;
            return Double.compare(this.x,other.x)==0 && Double.compare(this.y,other.y)==0;
        }
        else
        {
            return false;
        }
    }

    public int hashCode()
    {
        // Multiplying by 31 makes order matter: (1, 2) and (2, 1) generally hash differently.
        return 31*Double.hashCode(this.x)+Double.hashCode(this.y);
    }

    public String toString()
    {
        return "("+this.x+", "+this.y+")";
    }
}
