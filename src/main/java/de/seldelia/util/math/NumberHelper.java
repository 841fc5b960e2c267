/*
 * Small helpers on numbers.
 */
package de.seldelia.util.math;

public class NumberHelper
{
    public static boolean isEvenNumber(int number)
    {
        return number%2==0;
    }
}
