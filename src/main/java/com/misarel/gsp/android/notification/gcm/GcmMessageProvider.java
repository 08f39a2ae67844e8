package com.misarel.gsp.android.notification.gcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.GSPMessageProvider;

/**
 * The system creates this service itself and calls onTokenRefresh on that instance, which stores
 * the token through its own context; register() keeps the given context in a static field.
 */
public class GcmMessageProvider extends FirebaseInstanceIdService implements GSPMessageProvider {
	
	private static Context context;

	public GcmMessageProvider() {
		super();
	}

	@Override
	public void onTokenRefresh() {
		try {
			String refreshedToken = FirebaseInstanceId.getInstance().getToken();
			Log.i("GcmNotification", "onTokenRefresh(), GCM Token is " + refreshedToken);
			if (refreshedToken!=null) {
				GspLocalStorage.setStringValueByKey(getApplicationContext(), GspLocalStorage.KEY.gcm_notification_token, refreshedToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void register(Context context) throws GspException {
		GcmMessageProvider.context = context;
	}

	@Override
	public void onDestroy(Context context) {
	}
}
