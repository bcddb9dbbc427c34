/*
 * Base class for the Robolectric tests. Before each test it resets static state in the ad plug-in,
 * the IAP plug-in and two ad SDK classes, then launches MyGooglePlayIAPUnityActivity and keeps it
 * in activity. The reset runs first, so the activity's setup starts from cleared fields.
 * Subclasses call idle to run what was posted to the main looper. They read results from the log
 * Robolectric captures, either per tag with logs or as the game's messages with gameMessages.
 */
package com.dalvalia;

import static org.robolectric.Shadows.shadowOf;

import android.content.ServiceConnection;
import android.os.Looper;

import com.amazon.device.ads.AdRegistration;
import com.chartboost.sdk.Chartboost;
import com.dalvalia.ads.AdsForUnity;
import com.dalvalia.iap.GooglePlayIAP;
import com.dalvalia.iap.MyGooglePlayIAPUnityActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts each test as a new game session: fresh plug-in and ad SDK state, the game's activity launched. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHost {
	protected MyGooglePlayIAPUnityActivity activity;

	@Before
	public void launchGame() throws Exception {
		for (Class<?> c : new Class<?>[] { AdsForUnity.class, GooglePlayIAP.class, AdRegistration.class, Chartboost.class })
			for (Field f : c.getDeclaredFields()) {
				// Instance fields and ServiceConnection fields are skipped. Collections are
				// emptied in place, so final ones are cleared too. Other non-final statics go back
				// to false, 0 or null, and a final field that is not a collection keeps its value.
				if (!Modifier.isStatic(f.getModifiers()) || ServiceConnection.class.equals(f.getType()))
					continue;
				f.setAccessible(true);
				if (f.get(null) instanceof Collection)
					((Collection<?>) f.get(null)).clear();
				else if (!Modifier.isFinal(f.getModifiers()))
					f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? (Object) 0 : null);
			}
		// setup() runs create, start, post-create, resume and visible, so every test begins with
		// the activity resumed.
		activity = Robolectric.buildActivity(MyGooglePlayIAPUnityActivity.class).setup().get();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	/** What the game received, as "callbackUID#productID#message". */
	protected static List<String> gameMessages() {
		List<String> messages = new ArrayList<String>();
		for (String message : logs("UnitySendMessage"))
			messages.add(message.replace("UtilityPlatformIAP_MessageReceiver.OnBuyInAppPurchaseResult: ", ""));
		return messages;
	}
}
