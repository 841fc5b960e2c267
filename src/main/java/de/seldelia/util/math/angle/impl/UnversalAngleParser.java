/*
 * Chooses among the degree, degree-minute and degree-minute-second parsers by the marks in the
 * text and forwards parse or parseIntoMS to it. The shared static parsers keep no fields, so one
 * instance of each serves every call.
 */
package de.seldelia.util.math.angle.impl;

import de.seldelia.util.math.angle.AngleParser;

public class UnversalAngleParser implements AngleParser
{
    //----------------------------------------------------
    // Constants
    //----------------------------------------------------
    private static final AngleParser degreeAP=new DegreeAngleParser();
    private static final AngleParser degreeMinuteAP=new DegreeMinuteAngleParser();
    private static final AngleParser degreeMinuteSecondAP=new DegreeMinuteSecondAngleParser();
    
    
    
    public double parse(String angle) throws NumberFormatException
    {
        if (angle==null)
        {
            throw new IllegalArgumentException("parameter angle cannot be null");    
        }
        
        // Seconds marks are tested first because seconds text also contains apostrophes and would
        // otherwise go to the degree-minute parser. For example, "48°8'30''" goes to the seconds
        // parser, "12°30'" to the minute parser and "12.5°" to the plain one.
        if (angle.indexOf('"')>-1 || angle.indexOf("''")>-1)
        {
            return degreeMinuteSecondAP.parse(angle); 
        }
        else
        {
            if (angle.indexOf('\'')>-1)
            {
                return degreeMinuteAP.parse(angle);
            }
            else
            {
                return degreeAP.parse(angle);
            }
        }
    }

    public int parseIntoMS(String angle) throws NumberFormatException
    {
        if (angle==null)
        {
            throw new IllegalArgumentException("parameter angle cannot be null");    
        }
        
        if (angle.indexOf('"')>-1 || angle.indexOf("''")>-1)
        {
            // The sub-parsers inherit parseIntoMS from DegreeAngleParser, which scales their own
            // parse result to thousandths of an arc second.
            return degreeMinuteSecondAP.parseIntoMS(angle);
        }
        else
        {
            if (angle.indexOf('\'')>-1)
            {
                return degreeMinuteAP.parseIntoMS(angle);
            }
            else
            {
                return degreeAP.parseIntoMS(angle);
            }
        }
    }

}
