/*
 * Defines a fixed log tag that other classes can share by name.
 */
package com.mellerel.forgoogle;

public class Constants {
    public static final String TAG = "ForGoogle";
}
