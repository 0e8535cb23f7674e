/*
 * Holds shared string fragments for building SQL text, a query length setting, and the ABI names
 * and crypto library name used when configuring SQLCipher.
 */
package com.wellato.sdkcommons.Database;

public class KNYDatabaseConstants {

    //Settings
    public static final int MAX_SQL_QUERY_LENGTH = 500;


    /**
     * Keywords carry no surrounding spaces, so SPACE has to be joined in between when text is
     * assembled.
     */
    public static final String WHERE = "WHERE";
    public static final String VALUES = "VALUES";

    public static final String SPACE = " ";
    /**
     * Positional bind marker, one for each argument in a prepared query.
     */
    public static final String PLACEHOLDER = "?";
    public static final String OPEN_PARANTHESES = "(";
    public static final String CLOSE_PARANTHESES = ")";

    public static final String OPEN_SQUARE_BRACKET = "[";
    public static final String CLOSE_SQUARE_BRACKET = "]";

    // Supported SQLCipher ABIs
    public static final String SQLCIPHER_CONFIG_X86_64 = "x86_64";
    public static final String SQLCIPHER_CONFIG_X86 = "x86";
    public static final String SQLCIPHER_CONFIG_ARM64_V8A = "arm64-v8a";
    public static final String SQLCIPHER_CONFIG_ARMEABI_V7A = "armeabi-v7a";
    public static final String SQLCIPHER_CONFIG_ARMEABI = "armeabi";

    // SQLCipher Libraries
    public static final String SQLCIPHER_LIB_CRYPTO_SO = "crypto_1_0_0";
}
