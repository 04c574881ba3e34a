/*
 * Shared application settings live in public static fields that other code reads and may reassign.
 * The static block sets hasPim by checking whether the microedition.pim.version system property
 * exists, which marks an available PIM optional package.
 */
package unnamed;

import java.util.Date;

public final class Config {

	public static String baseUrl = "http://203.0.113.10/mtvs/";

	public static String appVersion;
    public static int serverGmtOffset;
	public static Date serverTime;
	public static long clockDifference;
    public static boolean videoRotationSupported = false;
    
    public static int layoutMode = 1;
    public static int IMAGE_TYPE_BRANDING = 4, IMAGE_TYPE_SUBSCRIPTION = 5, IMAGE_TYPE_PROGRAM = 6;
    public static int IMAGE_TYPE_SPLASH = 1, IMAGE_TYPE_LOGO = 2;
    
    public static String imageMimeType = "image/png";
    public static int recordWriteFailed = -100;
    public static boolean hasPim = false;
    
    static {
    	hasPim = System.getProperty("microedition.pim.version") != null;
    }
}
