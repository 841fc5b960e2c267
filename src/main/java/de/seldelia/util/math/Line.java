/*
 * A line segment between a start and an end point.
 */
package de.seldelia.util.math;

public class Line
{
    private final Point start;
    private final Point end;

    public Line(Point start, Point end)
    {
        this.start=start;
        this.end=end;
    }

    public Point getStart()
    {
        return this.start;
    }

    public Point getEnd()
    {
        return this.end;
    }
}
