// Stand-in for the Unity player (com.unity3d.player.UnityPlayer), which the game's engine brings.
// It holds the game's activity and hands messages to the game; here the game's side is the log.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
	public static Activity currentActivity;

	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.i("UnitySendMessage", gameObject + "." + methodName + ": " + message);
	}
}
