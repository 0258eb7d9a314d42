/*
 * Turns a billing response code into a "code:text" string, taking the text from a fixed table
 * indexed by the code.
 */
package com.lordavia.magicvideomaker.billing;

/**
 * Texts for the billing service's response codes.
 */
public class BillingHelper {
    private static final String[] RESPONSE_DESCRIPTIONS = {"OK", "User Canceled", "Service Unavailable",
            "Billing Unavailable", "Item Unavailable", "Developer Error", "Error", "Item Already Owned",
            "Item Not Owned"};

    public static String getResponseDescription(int code) {
        // Codes 0 to 8 index the table: 7 gives "7:Item Already Owned", while -1 or 9 gives
        // "-1:Unknown" or "9:Unknown".
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown";
    }
}
