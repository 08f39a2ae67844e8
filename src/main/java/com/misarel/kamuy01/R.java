package com.misarel.kamuy01;

/**
 * Generated class from resource file.
 */
public final class R {

    /**
     * Constant definitions for the xml resources in this package.
     */
    public static final class string {

        public static final int app_name = 0x7f0c001e;
    }
    
    /**
     * Constant definitions for the drawable file resources in this package.
     */
    public static final class drawable {

        public static final int app_icon = 0x7f060054;
        
        public static final int app_banner = 0x7f060053;
    }
}
