/*
 * Models a polygon as an ordered collection of Point objects and decides whether a point lies
 * inside it by casting a horizontal ray. isPointInside calls isPointInsideImpl, which counts the
 * edges crossed by a segment reaching past the largest x that getXmaxPoint finds. When the test
 * point shares a y with a vertex, the crossing count is set aside and the point is nudged by small
 * diagonal steps and tested again. Equality walks both point collections in step, so point order
 * matters.
 */
package de.seldelia.util.math;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class Polygon implements Serializable
{
    //----------------------------------------------------
    // Constants
    //----------------------------------------------------
    private static final int MAX_RECURSIVE    = 100;
    /**
     * Diagonal offset, in point units, by which isPointInside first moves a touching test point;
     * later retries scale it by the try number.
     */
    private static final double ADD_STEP      = 0.01;
    //----------------------------------------------------
    // Instance variables
    //----------------------------------------------------
    private Collection points;
    
    
    
    public Polygon()
    {
        this(new ArrayList());
    }

    public Polygon(Collection points)
    {
        // check
        if (points == null)
        {
            throw new NullPointerException("collection points is null");
        }
        
        this.points = points;
    }
    
    public boolean equals(Object obj) 
    {
        // Matches on the exact class name, so an instance of a subclass never equals a Polygon.
        if (obj != null && obj.getClass().getName().equals(Polygon.class.getName()))
        {
            return equals((Polygon)obj);
        }
        else
        {
            return false;
        }
    }

    public boolean equals(Polygon polygon)
    {
        // The same points in a different order or from a different start count as unequal, because
        // the loop below compares element by element in iteration order.
        if (this.points.size()!=polygon.points.size())
        {
            return false;
        }
        
        Iterator myPointIt=this.points.iterator();
        Iterator otherPointIt=polygon.points.iterator();
        
        while(myPointIt.hasNext())
        {
            Point myPoint=(Point)myPointIt.next();
            Point otherPoint=(Point)otherPointIt.next();
         
            if (!myPoint.equals(otherPoint))
            {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Returns the first point with the largest x; on ties the earlier point is kept because the
     * comparison is strict. An empty polygon makes it throw NullPointerException.
     */
    public Point getXmaxPoint()
    {
        Point xMaxPoint=null;
        
        for (Iterator it=this.points.iterator();it.hasNext();)
        {
            Point point=(Point)it.next();
            
            if (xMaxPoint==null)
            {
                xMaxPoint=point;
            }
            else
            {
                if (xMaxPoint.getX()<point.getX())
                {
                    xMaxPoint=point;
                }
            }
        }
        
        if (xMaxPoint==null)
        {
            throw new NullPointerException("no point found");
        }
        
        return xMaxPoint;
    }

    public int hashCode() 
    {
        HashCodeBuilder hc=new HashCodeBuilder(39, 45);
        // HashCodeBuilder uses the point collection's own hashCode for this value.
        hc.append(points);
        
        return hc.toHashCode();
    }

    public boolean isPointInside(Point checkPoint)
    {
        //----------------------------------------------------
        // test point inside polygon
        //----------------------------------------------------
        IsInsideTestResult result=isPointInsideImpl(checkPoint);
        
        if (result.isInside())
        {
            return true;
        }
        else
        {
            // A touch means the crossing count was never evaluated, so the point is moved off the
            // vertex's y and the test is repeated.
            if (result.isPointTouch())
            {
                //----------------------------------------------------
                // create new point, and try again ....
                //----------------------------------------------------
                Point newPoint=new PointImpl(checkPoint.getX()+ADD_STEP,checkPoint.getY()+ADD_STEP);
                boolean finish=false;
                
                // Allows up to 99 further tests. Each retry shifts by ADD_STEP*tryCounter with
                // alternating sign; with factor +1 on even counters, the offsets from the original
                // point run +0.01, 0, +0.02, -0.01, +0.03 and so on. Only a non-touch result ends
                // the loop early.
                for (int tryCounter=1;(tryCounter<MAX_RECURSIVE);tryCounter++)
                {
                    result=isPointInsideImpl(newPoint);
                    
                    if (result.isInside())
                    {
                        return true;
                    }
                    else
                    {
                        if (result.isPointTouch())
                        {
                            // create new point
                            double factor=0;
                            
                            if (NumberHelper.isEvenNumber(tryCounter))
                            {
                                factor=1;    
                            }
                            else
                            {
                                factor=-1;
                            }
                            
                            double add=ADD_STEP*tryCounter*factor;
                            
                            newPoint=new PointImpl(newPoint.getX()+add,newPoint.getY()+add);
                        }
                        else
                        {
                            return false;
                        }
                    }
                }
                
                // Every retry still touched a vertex y, so the point is reported as outside.
                return false;
            }
            else
            {
                return false;
            }
        }
    }
    
    public String toString()
    {
        StringBuffer buffer=new StringBuffer();
        
        // Output lines are numbered from 1 in iteration order.
        int pointCounter=1;
        
        for (Iterator it=this.points.iterator();it.hasNext();)
        {
            Point p=(Point)it.next();
            buffer.append(pointCounter);
            buffer.append(": ");
            buffer.append(p.toString());
            buffer.append("\n");
            
            pointCounter++;
        }
        
        return buffer.toString();
    }
    
    //----------------------------------------------------
    // Helper method
    //----------------------------------------------------
    protected IsInsideTestResult isPointInsideImpl(Point point)
    {
        // init helper objects
        int intersectCounter=0;
        boolean pointTouch=false;
        Point firstPoint=null;
        Point beginTestEdge=null;
        // The ray runs from the point to one unit beyond the largest vertex x at the same y, so it
        // reaches every edge to the right of the point. getXmaxPoint throws on an empty polygon,
        // so an empty one fails here.
        Line s=new Line(point,new PointImpl(this.getXmaxPoint().getX()+1,point.getY()));

        for (Iterator it=this.points.iterator();it.hasNext();)
        {
            // The first point only seeds the walk; edges are formed from the second point on.
            if (firstPoint==null)
            {
                firstPoint=(Point)it.next();
                beginTestEdge=firstPoint;
            }
            else
            {
                Point endTestEdge=(Point)it.next();
                
                Line e=new Line(beginTestEdge,endTestEdge);
                
                // An edge counts as crossed when LineMath.intersect reports it. Otherwise a vertex
                // sharing the ray's y marks a touch, because a ray through a vertex could be
                // counted on two edges or on none and spoil the parity.
                if (LineMath.intersect(s,e))
                {
                    intersectCounter++;
                }    
                else
                {
                    // point has the same y as an end point of the edge
                    if (point.getY()==beginTestEdge.getY() || point.getY()==endTestEdge.getY())
                    {
                        pointTouch=true;
                    }
                }
                
                beginTestEdge=endTestEdge;
            }
        }
        
        // test the edge between last and first point
        Line e=new Line(beginTestEdge,firstPoint);
                
        if (LineMath.intersect(s,e))
        {
            intersectCounter++;
        }    
        else
        {
            // point has the same y as an end point of the edge
            if (point.getY()==beginTestEdge.getY() || point.getY()==firstPoint.getY())
            {
                pointTouch=true;
            }
        }
        
        // create result
        IsInsideTestResult result=new IsInsideTestResult();

        // Touch and inside are exclusive here: a touch leaves inside false so the caller retries.
        // Otherwise an odd crossing count means inside, e.g. 1 or 3 crossings are inside and 0 or
        // 2 are outside.
        if (pointTouch)
        {
            result.setPointTouch(true);
        }
        else
        {
            boolean inside=!NumberHelper.isEvenNumber(intersectCounter);
            result.setInside(inside);
        }
        
        return result;
    }
    
    /**
     * Carries one test outcome from isPointInsideImpl to isPointInside; both flags start false.
     */
    private class IsInsideTestResult
    {
        private boolean inside;
        private boolean pointTouch;
        
        public IsInsideTestResult()
        {
            
        }
        
        public boolean isInside()
        {
            return this.inside;
        }
        
        public boolean isPointTouch()
        {
            return this.pointTouch;    
        }
        
        public void setInside(boolean inside)
        {
            this.inside=inside;
        }
        
        public void setPointTouch(boolean pointTouch)
        {
            this.pointTouch=pointTouch;
        }
    }
}
