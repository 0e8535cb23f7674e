package org.wellato.barcode.mgr;

public interface BarCodeConstants {
    /**
     * Request code for Barcode intent
     */
    public static final int REQUEST_CODE = 0xC0DE;


    /**
     * Name of the intent extra containing the value of the barcode scanned
     */
    public static final String SCAN_RESULT = "SCAN_RESULT";


    /**
     * Name of the intent extra containing the format of the barcode scanned
     */
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";


    /**
     * Action of the intent that launches the barcode scanner
     */
    public static final String BARCODE_INTENT_ID = "org.wellato.barcode.mgr.KONYBARCODE";


    /**
     * Name of the format constants for each BarCode type
     */
    public static final String FOUND_25_INTERLEAVED = "Code 25 Interleaved";
    public static final String FOUND_25_STANDARD    = "Code 25 Standard";
    public static final String FOUND_128            = "Code 128";
    public static final String FOUND_39             = "Code 39";
    public static final String FOUND_93             = "Code 93";
    public static final String FOUND_AZTEC          = "AZTEC";
    public static final String FOUND_DM             = "Datamatrix";
    public static final String FOUND_EAN_13         = "EAN 13";
    public static final String FOUND_EAN_8          = "EAN 8";
    public static final String FOUND_NONE           = "None";
    public static final String FOUND_RSS_14         = "Databar 14";
    public static final String FOUND_RSS_14_STACK   = "Databar 14 Stacked";
    public static final String FOUND_RSS_EXP        = "Databar Expanded";
    public static final String FOUND_RSS_LIM        = "Databar Limited";
    public static final String FOUND_UPC_A          = "UPC A";
    public static final String FOUND_UPC_E          = "UPC E";
    public static final String FOUND_PDF            = "PDF417";
    public static final String FOUND_QR             = "QR";
    public static final String FOUND_CODABAR        = "Codabar";
    public static final String FOUND_128_GS1        = "Code 128 GS1";
    public static final String FOUND_ITF14          = "ITF 14";
    public static final String FOUND_11             = "Code 11";
    public static final String FOUND_MSI            = "MSI Plessey";
    public static final String FOUND_25_IATA        = "IATA Code 25";
}
