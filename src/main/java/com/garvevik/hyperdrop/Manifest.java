/*
 * Holds this package's custom C2D_MESSAGE permission name as a string constant.
 */
package com.garvevik.hyperdrop;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE="com.garvevik.hyperdrop.permission.C2D_MESSAGE";
    }
}
