package org.cocos2dx.lib;

/**
 * Stand-in for the cocos2d-x engine's helper: the path goes to the engine's native side.
 */
public class Cocos2dxHelper
{
    public static native void nativeSetObbPath(String iPath);
}
