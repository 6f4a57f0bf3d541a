package com.jalnodex.gpstracker.runningtracker.pineapplerunning.AppHelpers;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

/**
 * Lookups are lenient about absence but not about type: a value of the wrong type under the key
 * throws ClassCastException instead of returning null.
 */
public class StringParsingUtils {

    /**
     * Parse value from JSON associated with the key.
     * The function will return a string if the value exists. Otherwise, it will return null.
     *
     * @param key         The key that is associated with the value.
     * @param dictionary  The JSON dictionary in which the parsing is carried out.
     * @param shouldReport Whether to log when the value is missing.
     * @return If the value exists, return the value in string. Else, return null.
     */
    public static String parseStringWithKey(String key, Map dictionary, boolean shouldReport) {
        if (dictionary == null) {
            return null;
        }

        // An empty string is treated like a missing key: both return null and are logged when
        // reporting is on.
        String res = (String) dictionary.get(key);
        if (!TextUtils.isEmpty(res)) {
            return res;
        } else {
            if (shouldReport) {
                logMissingValueOfKey(key);
            }
            return null;
        }
    }

    /**
     * Parse value from JSON associated with the key.
     * The function will return a number if the value exists. Otherwise, it will return null.
     *
     * @param key         The key that is associated with the value.
     * @param dictionary  The JSON dictionary in which the parsing is carried out.
     * @param shouldReport Whether to log when the value is missing.
     * @return If the value exists, return the value as a number. Else, return null.
     */
    public static Number parseNumberWithKey(String key, Map dictionary, boolean shouldReport) {
        if (dictionary == null) {
            return null;
        }

        // Zero is a real value here and is returned; only a missing key or a null value counts as
        // absent.
        Number res = (Number) dictionary.get(key);
        if (res != null) {
            return res;
        } else {
            if (shouldReport) {
                logMissingValueOfKey(key);
            }
            return null;
        }
    }

    /**
     * Parse value from JSON associated with the key.
     * The function will return a list if the value exists. Otherwise, it will return null.
     *
     * @param key         The key that is associated with the value.
     * @param dictionary  The JSON dictionary in which the parsing is carried out.
     * @param shouldReport Whether to log when the value is missing.
     * @return If the value exists, return the value as a list. Else, return null.
     */
    public static ArrayList parseArrayWithKey(String key, Map dictionary, boolean shouldReport) {
        if (dictionary == null) {
            return null;
        }

        // An empty list is returned as is, unlike the string case, where empty means missing.
        ArrayList res = (ArrayList) dictionary.get(key);
        if (res != null) {
            return res;
        } else {
            if (shouldReport) {
                logMissingValueOfKey(key);
            }
            return null;
        }
    }

    private static void logMissingValueOfKey(String key) {
        // The empty tag and the info level keep this out of error reports; it is only a debug
        // trail.
        Log.i("", "\uD83D\uDC1E Missing " + key);
    }

}
