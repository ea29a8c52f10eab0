/*
 * Holds permission name strings as constants for the flashlight permission and the app's own
 * push-message permission.
 */
package com.oblania.lzEducationApp;

public final class Manifest {
  public static final class permission {
    public static final String FLASHLIGHT="android.permission.FLASHLIGHT";
    public static final String JPUSH_MESSAGE="com.oblania.lzEducationApp.permission.JPUSH_MESSAGE";
  }
}
