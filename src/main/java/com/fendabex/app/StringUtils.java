/*
 * Treats null, whitespace-only text and the literal text "null" as empty; for example " null "
 * returns true.
 */
package com.fendabex.app;

import com.fendabex.notification.Logger;

public class StringUtils {
    public static boolean enabled = true;

    public static boolean isNullOrEmpty(String str) {
        boolean stringResult = false;
        try {
            if (str == null || str.trim().equals("null")
                    || str.trim().equals("")) {
                stringResult = true;
            }
        } catch (Exception ex) {
            Logger.error("Exception", ex);
        }
        return stringResult;
    }
}
