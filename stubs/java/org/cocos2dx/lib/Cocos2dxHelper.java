/*
 * Stand-in for the Cocos2d-x engine's helper (the engine is not rebuilt here): nativeClickExit
 * is implemented by the native game stand-in, stubs/native/game.c.
 */
package org.cocos2dx.lib;

public class Cocos2dxHelper {

	public static native void nativeClickExit();
}
