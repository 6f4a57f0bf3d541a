/*
 * Logging shim whose two methods take a message and discard it.
 */
package com.jalnodex.gpstracker.runningtracker.PNShareComman;

public class PrintString {
    public static void i(String s){
        i(null,s);
    }

    public static void i(String tag,String s){
    }
}
