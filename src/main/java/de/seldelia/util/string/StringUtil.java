/*
 * Static string helpers for padding to a width, stripping line breaks, replacing substrings and
 * rounding a double to text; roundString reuses fillUpTrailing to pad its fraction digits.
 */
package de.seldelia.util.string;

public class StringUtil {
	/**
	 * Prepends fillUp one character per pass until length is reached, e.g. ("7", '0', 3) gives
	 * "007"; a string already at or past length comes back unchanged.
	 */
	public static String fillUpLeading(String unfilledString, char fillUp, int length) {
		while (unfilledString.length() < length) {
			unfilledString = fillUp + unfilledString;
		}

		return unfilledString;
	}

	public static String fillUpTrailing(String unfilledString, char fillUp, int length) {
		while (unfilledString.length() < length) {
			unfilledString = unfilledString + fillUp;
		}

		return unfilledString;
	}

	
	public static void main(String[] args) {
		System.out.println("main start.");
		
		String msg = "z1\nz2";
		
		msg = StringUtil.removeCRLF(msg);
	}


	/**
	 * Deletes every \n first, then every \r, so "z1\r\nz2" becomes "z1z2".
	 */
	public static String removeCRLF(String original) {
		int i =0;
		
		while (original.indexOf("\n") >= 0) {
			i = original.indexOf("\n");
			original = original.substring(0, i) + original.substring(i+1, original.length());		
		}
		
		while (original.indexOf("\r") >= 0) {
			i = original.indexOf("\r");
			original = original.substring(0, i) + original.substring(i+1, original.length());		
		}
		
		return original;
	}

	

	/**
	 * Each pass searches again from the start of the already changed string; with allAppearance
	 * false only the first match is replaced.
	 */
	public static String replace(String original, String removeThis, String newText, boolean allAppearance) {
		int i =0;
		int j =0;
		boolean replaceAll = true;
		
		while (replaceAll) {
			i = original.indexOf(removeThis);
			if (i >= 0) {
				j = i + removeThis.length();
				original = original.substring(0, i) + newText + original.substring(j, original.length());
				if (!allAppearance) {
					replaceAll = false;
				}
			}
			else {
				replaceAll = false;
			}
		}
		return original;
	}
	
	public static String roundString(double dValue, int count) {
		String dStr = "";
		
		// Rounds by scaling, e.g. 2.5 with count 2: round(250)/100 is 2.5, Double.toString gives
		// "2.5", and the fraction "5" is padded to "50", giving "2.50".
		long factor = (long) java.lang.Math.pow(10,count);
		dValue = (double) java.lang.Math.round(dValue*factor) / factor;
		dStr = Double.toString(dValue);
		
		int pos = dStr.indexOf(".");
		if (pos >=0) {
			String part0 = dStr.substring(0, pos);
			String part1 = dStr.substring(pos+1, dStr.length());
			if (part1.length() < count) {
				part1 = fillUpTrailing(part1, '0', count);
				dStr = part0 + "." + part1;
			}
		}
		return dStr;
	}
}
