/*
 * Parses a decimal-degree string such as "12,5°" into a double. parseIntoMS scales that result to
 * thousandths of an arc second.
 */
package de.seldelia.util.math.angle.impl;

import de.seldelia.util.math.angle.AngleParser;

public class DegreeAngleParser implements AngleParser
{
    public double parse(String angle) throws NumberFormatException
    {
		if (angle==null)
		{
			throw new IllegalArgumentException("parameter angle cannot be null");
		}
		
		// init helper objects
		int index=angle.indexOf('\u00B0');
		// the hemisphere letter is read from the whole text, before it is cut below
		String fullAngle=angle;
		
		// cut after degree char
		if (index>-1)
		{
			// Anything after the degree sign is dropped before parsing the number.
			angle=angle.substring(0,index);
		}
		
		angle=angle.trim();
		
		if (angle.equals(""))
		{
			// Blank input, or a bare degree sign, yields 0.
			return 0;
		}
		
		// replace , with . in number
		angle=angle.replace(',','.');
		
		double result=0;
		
		// try to find N, S, etc --> multiplifier +/-1
		if (index+1<fullAngle.length())
		{
			String hemString=fullAngle.substring(index+1).trim();
			
			if (hemString.equals("W") || hemString.equals("S"))
			{
				result=Double.parseDouble(angle);
				result=result*-1;
			}
			else
			{
				result=Double.parseDouble(angle);
			}
		}
		else
		{
			result=Double.parseDouble(angle);
		}
		
		return result;
    }
    
    /**
     * Scales parse(angle) by 3,600,000 and rounds to the nearest unit, so "1.5°" gives 5,400,000
     * and "1.5°W" gives -5,400,000. Subclasses reach this method with their own parse override.
     */
    public int parseIntoMS(String angle) throws NumberFormatException
    {
		int pos=angle.indexOf('\u00B0');
   		
		pos=pos+1;
		
   		if (pos<angle.length())
   		{
   			String hemString=angle.substring(pos).trim();
   			
   			if (hemString.equals("W") || hemString.equals("S"))
   			{
   			    // direct angle
           		return ((int)Math.round(Math.abs(parse(angle))*3600d*1000d))*-1;
   			}
   			else
   			{
   			    return (int)Math.round(parse(angle)*3600d*1000d);	
   			}
   		}
   		else
   		{
	   		return (int)Math.round(parse(angle)*3600d*1000d);
   		}
    }
}
