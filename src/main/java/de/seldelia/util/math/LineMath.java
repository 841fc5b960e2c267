/*
 * Geometry on line segments.
 */
package de.seldelia.util.math;

public class LineMath
{
    /**
     * True when the two segments cross each other. Segments that only touch at an end point, or
     * that lie on one line, give false.
     */
    public static boolean intersect(Line a, Line b)
    {
        double d1=orientation(a.getStart(),a.getEnd(),b.getStart());
        double d2=orientation(a.getStart(),a.getEnd(),b.getEnd());
        double d3=orientation(b.getStart(),b.getEnd(),a.getStart());
        double d4=orientation(b.getStart(),b.getEnd(),a.getEnd());

        return d1*d2<0 && d3*d4<0;
    }

    /**
     * Cross product of (q-p) and (r-p): positive when r lies left of p->q, negative when right,
     * 0 when the three points lie on one line.
     */
    private static double orientation(Point p, Point q, Point r)
    {
        return (q.getX()-p.getX())*(r.getY()-p.getY())-(q.getY()-p.getY())*(r.getX()-p.getX());
    }
}
