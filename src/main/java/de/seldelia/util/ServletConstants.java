/*
 * Holds shared string constants: three quoted result texts for URL handling, and five key names
 * for a unit id, a timestamp, RMC and GGA records and a trusted flag.
 */
package de.seldelia.util;

  public class ServletConstants {
    public static final String RES_URL_DISPAT_CORR = "'URL_dispatched_CORRECTLY'";
    public static final String RES_URL_PARS_CORR = "'URL_parsed_CORRECTLY_but_not_dispatched'";
    public static final String RES_URL_DIDNT_WORK = "'URL_DID_NOT_WORK'";    

    public static final String UNIT_ID = "UnitId";
    public static final String TIMESTAMP = "Timestamp";
    public static final String RMC_RECORD = "RMCRecord";
    public static final String GGA_RECORD = "GGARecord"; 
    public static final String TRUSTED = "Trusted";
  }
