package com.minofen.appbasemodule.utils;

public class NumberConverter {
    /**
     * The decimal integer in the text, ignoring surrounding spaces; null or other text gives 0.
     */
    public static int toInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
