package com.renrinex.BotaFTInterface.impl;

/**
 * Mutable static shared across the JVM. It holds this default until something reassigns it.
 */
public class GlobalSettings {
    // Static public member visible by other parts of the application
    public static String serial_port = "/dev/ttyUSB0";
}
