/*
 * Reports how many processors the JVM may use, via Runtime.availableProcessors.
 */
package com.renbenix.lib.util;

public class SystemUtils {

    public static int getCpuCoresNum() {
        return Runtime.getRuntime().availableProcessors();
    }
}
