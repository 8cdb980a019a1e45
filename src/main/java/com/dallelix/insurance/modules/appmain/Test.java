/*
 * Strips every carriage-return/line-feed pair from a string; lone breaks remain.
 */
package com.dallelix.insurance.modules.appmain;

public class Test {
    public static String replace(String string) {
        return string.replaceAll("\r\n", "");
    }
}
