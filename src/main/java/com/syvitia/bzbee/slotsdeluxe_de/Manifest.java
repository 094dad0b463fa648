/*
 * Holds one permission-name string constant in a nested permission class.
 */
package com.syvitia.bzbee.slotsdeluxe_de;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.syvitia.bzbee.slotsdeluxe_de.permission.C2D_MESSAGE";
    }
}
