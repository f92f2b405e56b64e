/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which the Unity host supplies at
 * run time. It holds the game's current activity and prints each message sent to the game on one
 * line. It is compiled only so that the SDK builds and runs here; the SDK's jar leaves it out.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer
{
	public static Activity currentActivity;

	/**
	 * Only prints the message, unlike Unity, which calls the named method on the named game
	 * object.
	 */
	public static void UnitySendMessage( String _object, String _method, String _message )
	{
		System.out.println( "UnitySendMessage " + _object + "." + _method + "(\"" + _message + "\")" );
	}
}
