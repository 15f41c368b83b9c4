/*
 * Declares the name of a custom permission as a string constant.
 */
package jp.co.velralio.advop.smartfax;

// Manifest definitions

public final class Manifest {
    public static final class permission {
        public static final String SERVICE = "jp.co.velralio.advop.programinfoservice.SERVICE";
    }
}
