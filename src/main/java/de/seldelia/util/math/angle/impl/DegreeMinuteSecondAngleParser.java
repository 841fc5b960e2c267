/*
 * Converts degree-minute-second text such as "48°8'30''N" into decimal degrees: 48 + 8/60 +
 * 30/3600 = 48.1417. The result is negated when W or S follows the seconds mark.
 */
package de.seldelia.util.math.angle.impl;

import de.seldelia.util.math.angle.AngleParser;

public class DegreeMinuteSecondAngleParser extends DegreeAngleParser implements AngleParser
{
    public double parse(String angle) throws NumberFormatException
    {
		if (angle==null)
		{
			throw new IllegalArgumentException("parameter angle cannot be null");
		}
		
		// find degree
		String degreeStr=angle.substring(0,angle.indexOf('\u00B0')).trim();
		double degree=0;
		
		if (degreeStr.equals(""))
		{
			degree=0;
		}
		else
		{
			// Degrees and minutes must be whole numbers; only the seconds, parsed by the
			// decimal-degree parser, may have a fraction.
			degree=Integer.parseInt(degreeStr);	
		}
		
		// find minutes
		String minuteStr=angle.substring(angle.indexOf('\u00B0')+1,angle.indexOf('\''));
		minuteStr=minuteStr.trim();
		double minute=0;
		
		if (minuteStr.equals(""))
		{
			minute=0;
		}
		else
		{
			minute=Integer.parseInt(minuteStr);
		}
		
		// find seconds
		String secondStr=null;
		int pos=0;
		
		// Seconds may end with two apostrophes or a double quote. The first apostrophe still marks
		// the end of the minutes, and pos is set just past whichever seconds mark was used so that
		// the hemisphere letter can be read.
		if (angle.contains("''"))
		{
			secondStr=angle.substring(angle.indexOf('\'')+1,angle.indexOf("''")).trim();
			pos=angle.indexOf("''")+2;
		}
		else
		{
			secondStr=angle.substring(angle.indexOf('\'')+1,angle.indexOf('\"')).trim();
			pos=angle.indexOf('\"')+1;
		}
		
		double second=super.parse(secondStr);

   		if (pos<angle.length())
   		{
   			String hemString=angle.substring(pos).trim();
   			
   			if (hemString.equals("W") || hemString.equals("S"))
   			{
   			    // direct angle
           		return (degree+minute/60d+(second/60d)/60d)*-1;
   			}
   			else
   			{
   			    return degree+minute/60d+(second/60d)/60d;
   			}
   		}
   		else
   		{
	   		return degree+minute/60d+(second/60d)/60d;	
   		}
    }
}
