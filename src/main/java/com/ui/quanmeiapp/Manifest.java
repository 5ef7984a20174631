/*
 * Declares the app's JPUSH_MESSAGE permission name as a string constant.
 */
package com.ui.quanmeiapp;

public final class Manifest { 
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.ui.quanmeiapp.permission.JPUSH_MESSAGE";
    } 
}
