/*
 * Holds the package's custom permission name as a compile-time String constant, read through
 * Manifest.permission.
 */
package com.pribelix.deportes;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE="com.pribelix.deportes.permission.C2D_MESSAGE";
    }
}
