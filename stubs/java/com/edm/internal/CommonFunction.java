/*
 * Stand-in for the maker's process helper of com.edm.internal, which is not served anywhere.
 */
package com.edm.internal;

public class CommonFunction {

    /** The process's id. */
    public static long getPid(Process process) {
        return process.pid();
    }
}
