package com.nokia.mobile.services.driver.common;

public class JavaVersion {
    public static boolean isJava13(){
        boolean r;
        // Any VM version string that starts with "1.3" counts as Java 1.3.
        String versionV = System.getProperty("java.vm.version");
        r = versionV.startsWith("1.3");
        return r;
    }
}
