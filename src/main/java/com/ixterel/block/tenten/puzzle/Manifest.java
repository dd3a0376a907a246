/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.ixterel.block.tenten.puzzle;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.ixterel.block.tenten.puzzle.permission.C2D_MESSAGE";
    }
}
