/*
 * Turns an angle held as an int in thousandths of an arc second (3,600,000 per degree) into text
 * driven by a pattern. format walks the pattern once: it replaces the first d, m and s (and h in
 * the longitude-aware variant) with the matching part and copies other characters. Further copies
 * of a letter emit nothing but, through getUseCount, set the minimum integer width. Degrees carry
 * digits decimals when the pattern has no m, and minutes do when it has no s; seconds get at most
 * two decimals.
 */
package de.seldelia.util.math.angle.impl;

import de.seldelia.util.math.angle.AngleFormat;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The class formated the angle into a string depending on the pattern.
 * With the pattern the format of the string can be set out.
 * The symbols are replaced with the right value of the angle.<br/>
 * Before adding the digits the angle is set to the positive value.<br/> 
 * <br>
 * The available symbols are: <br/>
 * d = degree <br/>
 * m = minute <br/>
 * s = seconds <br/>
 * h = hemisphere => as default W & S are used for negative and N & E for positive <br/>
 * <br/>
 * The pattern are filled with additional space char which have no meaning. These chars are filled into the result.
 * The other chars are replaced by the value which is representeted by the char. 
 */
public class PatternAngleFormat implements AngleFormat
{
    //----------------------------------------------------
    // Constants
    //----------------------------------------------------
    private static final String DEFAULT_PATTERN="d\u00B0 m\'";
    /**
     * With DEFAULT_PATTERN and these digits, an angle of 5,430,000 formats as "1° 30.5000'".
     */
    private static final int DEFAULT_DIGITS=4;
    
    //----------------------------------------------------
    // Instance variables
    //----------------------------------------------------
    private String pattern;
    /**
     * Decimal places used by formatDegree or formatMinute for whichever unit is the last one in
     * the pattern.
     */
    private int digits;
    
    
    
    /**
     * The default to format the angle into a sting where degree and minute is set.
     */
    public PatternAngleFormat()
    {
        this(DEFAULT_PATTERN);
    }

    /**
     * The constructor to format the angle into a string depending on the pattern. 
     */
    public PatternAngleFormat(String pattern)
    {
        this.digits=DEFAULT_DIGITS;
        setPattern(pattern);
    }

    /* (non-Javadoc)
     * @see de.seldelia.util.math.angle.AngleFormat#format(int)
     */
    public String format(int angle)
    {
        // init objects
        StringBuffer buffer=new StringBuffer();
        boolean degreeDone=false;
        boolean minuteDone=false;
        boolean secondDone=false;
        
        // format
        for (int i=0;i<pattern.length();i++)
        {
            char c=pattern.charAt(i);
            
            switch (c)
            {
                case 'd':
                    // Only the first d emits a value; later d characters are swallowed and serve
                    // only as width markers for getUseCount.
                    if (!degreeDone)
                    {
                        buffer.append(formatDegree(angle));
                        degreeDone=true;
                    }
                    break;
                case 'm':
                    if (!minuteDone)
                    {
                        buffer.append(formatMinute(angle));
                        minuteDone=true;
                    }
                    break;
                case 's':
                    if (!secondDone)
                    {
                        buffer.append(formatSecond(angle));
                        secondDone=true;
                    }
                    break;
                // Any other character, including h in this variant, is copied unchanged.
                default:
                    buffer.append(c);
            }
        }
        
        return buffer.toString();
    }

    /* (non-Javadoc)
     * @see de.seldelia.util.math.angle.AngleFormat#format(int, boolean)
     */
    public String format(int angle, boolean isLongitude)
    {
        // init objects
        StringBuffer buffer=new StringBuffer();
        boolean degreeDone=false;
        boolean minuteDone=false;
        boolean secondDone=false;
        boolean hemisphereDone=false;
        
        // format
        for (int i=0;i<pattern.length();i++)
        {
            char c=pattern.charAt(i);
            
            switch (c)
            {
                case 'd':
                    if (!degreeDone)
                    {
                        buffer.append(formatDegree(angle));
                        degreeDone=true;
                    }
                    break;
                case 'm':
                    if (!minuteDone)
                    {
                        buffer.append(formatMinute(angle));
                        minuteDone=true;
                    }
                    break;
                case 's':
                    if (!secondDone)
                    {
                        buffer.append(formatSecond(angle));
                        secondDone=true;
                    }
                    break;
                // Selects W or E when isLongitude is set, and S or N otherwise, by the sign of
                // angle.
                case 'h':
                    if (!hemisphereDone)
                    {
                        buffer.append(formatHemisphere(angle, isLongitude));
                        hemisphereDone=true;
                    }
                    break;
                default:
                    buffer.append(c);
            }
        }
        
        return buffer.toString();
    }

    /**
     * Divides by 3,600,000. With direct set, a negative angle is mirrored to its positive value,
     * e.g. -5,400,000 gives 1.5.
     */
    public double getDegree(int angle, boolean direct)
    {
        if (angle<0 && direct)
        {
            return angle/3600000d*-1d;
        }
        else
        {
            return angle/3600000d;
        }
    }

    public int getDigits()
    {
        return this.digits;
    }

    /**
     * Takes total minutes less the whole degrees, e.g. 5,430,000 is 90.5 minutes minus 60, so
     * 30.5. The degree part is read without direct so its sign matches angle: -5,430,000 gives
     * -30.5, which direct then flips to 30.5.
     */
    public double getMinute(int angle, boolean direct)
    {
        double minutes=angle/60000d;
        int degrees=(int) this.getDegree(angle, false);
        
        double result=minutes-degrees*60d;
        
        if (angle<0 && direct)
        {
            return result*-1d;
        }
        else
        {
            return result;
        }
    }

    public String getPattern()
    {
        return this.pattern;
    }

    /**
     * Subtracts whole degrees and whole minutes from the total seconds, e.g. 5,430,000 gives 5430
     * - 3600 - 1800 = 30, and returns the magnitude.
     */
    public double getSecond(int angle)
    {
        double second=angle/1000d-(int) this.getDegree(angle, false)*60*60-(int) this.getMinute(angle, false)*60;
        if (second<0)
        {
            return second*-1;
        }
        else
        {
            return second;
        }
    }

    public void setDigits(int digits)
    {
        if (digits<0)
        {
            throw new IllegalArgumentException("parameter digits cannot be less then 0");
        }
        
        this.digits=digits;        
    }

    public void setPattern(String pattern)
    {
        if (pattern==null || pattern.trim().equals(""))
        {
            throw new IllegalArgumentException("parameter pattern cannot be empty");
        }
        
        this.pattern=pattern;
    }
    
    //----------------------------------------------------
    // helper methods
    //----------------------------------------------------
    /**
     * Formates the value.
     */
    protected String format(double value, int integerDigits, int fractionDigits)
    {
        // Locale.US fixes the decimal point whatever the default locale is. Because the minimum
        // and maximum fraction digits are equal, the value is rounded or zero-padded to exactly
        // fractionDigits places.
        NumberFormat numberFormat=NumberFormat.getInstance(Locale.US);
        numberFormat.setMinimumIntegerDigits(integerDigits);
        numberFormat.setMinimumFractionDigits(fractionDigits);
        numberFormat.setMaximumFractionDigits(fractionDigits);
        
        return numberFormat.format(value);
    }

    /**
     * Culculates the needed degrees and format the value.
     */
    protected String formatDegree(int angle)
    {
        double degree=this.getDegree(angle, true);
        
        // try to fill unsused minutes into degree
        if (getUseCount('m')==0)
        {
            // use 'd' and digits
            return format(degree,getUseCount('d'),digits);
        }
        else
        {
            // no fraction digits
            NumberFormat numberFormat=NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumIntegerDigits(getUseCount('d'));
            numberFormat.setMaximumFractionDigits(0);
            
            // Truncated rather than rounded, because the remainder appears in the minutes.
            return numberFormat.format((int)degree);
        }
    }

    /**
     * Culculates the needed minutes and format the value.
     */
    protected String formatMinute(int angle)
    {
        double minute=getMinute(angle,true);

        // try to fill unsused seconds into minutes
        if (getUseCount('s')==0)
        {
            // use 'm' and digits
            return format(minute,getUseCount('m'),digits);
        }
        else
        {
            // no fraction digits
            NumberFormat numberFormat=NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumIntegerDigits(getUseCount('m'));
            numberFormat.setMaximumFractionDigits(0);

            return numberFormat.format((int)minute);
        }
    }

    /**
     * Culculates the needed second and format the value.
     */
    protected String formatSecond(int angle)
    {
        double second=getSecond(angle);
        
        // format only calls this when the pattern holds an s, so this first branch is reached only
        // through direct calls.
        if (getUseCount('s')==0)
        {
            // use digits
            return format(second,0,digits);
        }
        else
        {
            NumberFormat numberFormat=NumberFormat.getInstance(Locale.US);
            numberFormat.setMinimumIntegerDigits(getUseCount('s'));
            // Only the maximum is set, so seconds show up to two decimals and whole values print
            // without a fraction, e.g. 30.0 becomes "30".
            numberFormat.setMaximumFractionDigits(2);

            return numberFormat.format(second);
        }
    }
    
    /**
     * Sets the default values for hemisphere.
     * W & S are for negative values.
     * E & N are for positive values.
     */
    protected String formatHemisphere(int angle, boolean isLongitude)
    {
        // Zero counts as positive, so it is labelled E or N.
        if (angle<0)
        {
            if (isLongitude)
            {
                return "W";
            }
            else
            {
                return "S";
            }
        }
        else
        {
            if (isLongitude)
            {
                return "E";
            }
            else
            {
                return "N";
            }
        }
    }
    
    /**
     * Culculates the count of the chars in the pattern.
     */
    protected int getUseCount(char c)
    {
        // Starts at -1 because the final search, which finds nothing, also increments; e.g. for d
        // in "dd° m'" the searches hit 0, then 1, then -1, giving 2.
        int count=-1;
        int index=-1;
        
        do
        {
            index=this.pattern.indexOf(c, index+1);
            count++;
        }
        while (index>-1);
        
        return count;
    }
}
