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
	 * Each pass searches on after the text put in by the pass before, so new text that holds the
	 * searched text is not replaced again; with allAppearance false only the first match is replaced.
	 */
	public static String replace(String original, String removeThis, String newText, boolean allAppearance) {
		int i =0;
		int j =0;
		int from = 0;
		boolean replaceAll = true;
		
		while (replaceAll && from <= original.length()) {
			i = original.indexOf(removeThis, from);
			if (i >= 0) {
				j = i + removeThis.length();
				original = original.substring(0, i) + newText + original.substring(j, original.length());
				// an empty searched text is matched once before each character and at the end
				from = i + newText.length() + (removeThis.length() == 0 ? 1 : 0);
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
		if (dStr.indexOf('E') >= 0) {
			// below 0.001 and from 10,000,000 on Double.toString has an exponent: plain digits instead
			dStr = java.math.BigDecimal.valueOf(dValue).setScale(java.lang.Math.max(count, 1), java.math.RoundingMode.HALF_UP).toPlainString();
		}
		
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
