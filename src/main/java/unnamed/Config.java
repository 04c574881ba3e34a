package unnamed;

import java.util.Date;

public final class Config {

	public static String baseUrl = "http://203.0.113.10/mtvs/";

	public static String userToken;
    public static int loginState;
	public static Date lastUpdate;
	public static long lastSyncTime;
    public static boolean busy = false;
    
    public static int layoutMode = 1;
    public static int SCREEN_ORDER = 4, SCREEN_MY_ACCOUNT = 5, SCREEN_DETAIL = 6;
    public static int requestType = 1, imageType = 2;
    
    public static String imageMimeType = "image/png";
    public static int noKeyCode = -100;
    public static boolean hasPim = false;
    
    static {
    	hasPim = System.getProperty("microedition.pim.version") != null;
    }
}
