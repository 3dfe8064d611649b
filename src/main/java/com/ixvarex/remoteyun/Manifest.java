/*
 * Declares the app's custom permission names as string constants, one for C2D messages and one for
 * push messages.
 */
package com.ixvarex.remoteyun;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixvarex.remoteyun.permission.C2D_MESSAGE";
        public static final String JPUSH_MESSAGE="com.ixvarex.remoteyun.permission.JPUSH_MESSAGE";
    }
}
