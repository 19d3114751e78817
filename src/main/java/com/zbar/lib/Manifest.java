/*
 * Declares one custom permission name as a string constant for reference.
 */
package com.zbar.lib;

public final class Manifest {
    public static final class permission {
        /**
         * 个推权限
         */
        public static final String GetuiService="getui.permission.GetuiService";
        
    }
}
