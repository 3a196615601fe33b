package com.selvenex.apns.common;

/**
 * The operating system the program runs on.
 */
public class PlatformUtils {
    private PlatformUtils() {}

    /**
     * "windows" on Windows, else the JVM's os.name.
     */
    public static String getOSName() {
        String name = System.getProperty("os.name");
        return name.toLowerCase().startsWith("windows") ? "windows" : name;
    }
}
