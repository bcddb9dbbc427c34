/*
 * Unity activity that exposes itself through a static accessor for GooglePlayIAP, and forwards
 * buy-flow results and teardown to it.
 */
package com.dalvalia.iap;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerNativeActivity;

public class MyGooglePlayIAPUnityActivity extends UnityPlayerNativeActivity {
	
	private static MyGooglePlayIAPUnityActivity s_instance = null;
	public static MyGooglePlayIAPUnityActivity Instance() {
		return s_instance;
	}
	
	@Override
    protected void onCreate (Bundle p_savedInstanceState) {
        
    	// Set before super.onCreate, so Instance() returns this activity from then on.
    	s_instance = this;
        super.onCreate(p_savedInstanceState);
    }
	
	@Override
    protected void onActivityResult(int p_requestCode, int p_resultCode, Intent p_data) {
		// 1001 is the request code GooglePlayIAP uses for the buy intent, and other results are
		// ignored.
		if (p_requestCode == 1001) {
    		GooglePlayIAP.OnActivityResult(p_resultCode, p_data);
		}
	}
	
	@Override
	public void onDestroy()    
	{
	 	super.onDestroy();
		GooglePlayIAP.OnDestroy();
		// Cleared only if no newer instance has already replaced it.
		if (s_instance == this)
			s_instance = null;
	}
}
