/*
 * Turns an angle held in thousandths of an arc second (3,600,000 per degree) into text.
 */
package de.seldelia.util.math.angle;

public interface AngleFormat
{
    /**
     * Formats the angle.
     */
    public String format(int angle);

    /**
     * Formats the angle; isLongitude selects E/W instead of N/S for the hemisphere.
     */
    public String format(int angle, boolean isLongitude);
}
