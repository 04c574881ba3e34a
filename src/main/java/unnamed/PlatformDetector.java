/*
 * Picks a numeric platform code once, when the class is loaded, and exposes it in a static field.
 * The code comes from the microedition.platform property, compared case-insensitively by
 * manufacturer prefix or a few exact model names. When the property is missing or is just j2me,
 * the presence of vendor-specific classes decides instead. Code 0 means nothing matched.
 */
package unnamed;

public final class PlatformDetector {
    public static int platform;

    static {
        String platformName = System.getProperty("microedition.platform");
        int matched = 0;
        // In this branch detectLibraries stores the code itself when it finds a class; otherwise 0
        // is stored here.
        if(platformName == null || "j2me".equals(platformName.toLowerCase())) {
            if(!detectLibraries()) {
                platform = 0;
            }

        } else {
        if(platformName.toLowerCase().startsWith("nokia")) {
            platform = 1;
        } else if(platformName.toLowerCase().startsWith("sonyericsson")) {
            platform = 3;
        } else if(platformName.toLowerCase().startsWith("siemens")) {
            platform = 4;
        } else if(platformName.toLowerCase().startsWith("sie")) {
            platform = 4;
        } else if(platformName.toLowerCase().startsWith("samsung")) {
            platform = 5;
        } else {
            // bare Siemens model names
            if(platformName.toLowerCase().equals("sxg75") || platformName.toLowerCase().equals("m65") || platformName.toLowerCase().equals("ax72") || platformName.toLowerCase().equals("c65") || platformName.toLowerCase().equals("sl45i") || platformName.toLowerCase().equals("c55") || platformName.toLowerCase().equals("2128")) {
                matched = 1;
                platform = 4;
            }

            if(matched == 0) {
                platform = 0;
            }
        }
        }

    }

    /**
     * Returns true, and stores code 2, if either of the two outer classes loads. The nested
     * lookups do not change the result.
     */
    private static boolean detectLibraries() {
        boolean found = false;

        try {
            Class.forName("com.motorola.lwt.TextField");
            found = true;

            try {
                Class.forName("com.motorola.funlight.FunLight");
            } catch (ClassNotFoundException e) {
                ;
            }

            try {
                Class.forName("com.motorola.multimedia.Lighting");
            } catch (ClassNotFoundException e) {
                ;
            }
        } catch (ClassNotFoundException e) {
            ;
        }

        try {
            Class.forName("com.jblend.security.Permission");
            found = true;

            try {
                Class.forName("com.jblend.extlib.Initializable");
            } catch (ClassNotFoundException e) {
                ;
            }

            try {
                Class.forName("com.motorola.funlight.FunLight");
            } catch (ClassNotFoundException e) {
                ;
            }
        } catch (ClassNotFoundException e) {
            ;
        }

        if(found) {
            platform = 2;
        }

        return found;
    }
}
