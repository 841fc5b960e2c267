/*
 * Turns angle text into decimal degrees or into thousandths of an arc second.
 */
package de.seldelia.util.math.angle;

public interface AngleParser
{
    /**
     * Parses the angle text into decimal degrees.
     */
    public double parse(String angle) throws NumberFormatException;

    /**
     * Parses the angle text into thousandths of an arc second (3,600,000 per degree).
     */
    public int parseIntoMS(String angle) throws NumberFormatException;
}
