package com.unity3d.player;

import android.util.Log;

// Stand-in for the Unity host, which loads the plug-in and is not rebuilt: it only logs each message.
public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + "(" + message + ")");
    }
}
