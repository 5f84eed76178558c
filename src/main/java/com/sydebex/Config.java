package com.sydebex;

/**
 * Settings of the online face service.
 */
public class Config {
    // The face service's key pair, filled in by the app's owner.
    public static String apiKey = "";
    public static String secretKey = "";
    // The face service's address; the system property face.url points it elsewhere.
    public static String serverUrl = System.getProperty("face.url", "http://127.0.0.1:8765");
}
