/*
 * Parses degree-minute text like "12°30,5'N" into decimal degrees: whole degrees come from before
 * the degree sign and minutes from between it and the apostrophe, giving 12 + 30.5/60 = 12.5083.
 * The result is negated when W or S follows the apostrophe.
 */
package de.seldelia.util.math.angle.impl;

import de.seldelia.util.math.angle.AngleParser;

public class DegreeMinuteAngleParser extends DegreeAngleParser implements AngleParser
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
			degree=Integer.parseInt(degreeStr);	
		}
		
		// find minutes
		String minuteStr=angle.substring(angle.indexOf('\u00B0')+1,angle.indexOf('\''));	
		double minute=0;
		int pos=angle.indexOf('\'')+1;
		
		// Minutes go through the decimal-degree parser, so they may carry a fraction written with
		// a comma or a point.
		minute=super.parse(minuteStr);
	
   		if (pos<angle.length())
   		{
   			String hemString=angle.substring(pos).trim();
   			
   			if (hemString.equals("W") || hemString.equals("S"))
   			{
   			    // direct angle
           		return (degree+minute/60d)*-1;
   			}
   			else
   			{
   			    return degree+minute/60d;
   			}
   		}
   		else
   		{
	   		return degree+minute/60d;	
   		}
    }
}
