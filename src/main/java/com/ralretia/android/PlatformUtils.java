package com.ralretia.android;

public class PlatformUtils
{
    // Tells the native side which store this build is for (the platform string resource).
    public static native void setAndroidPlatformNative(String iPlatform);
}
