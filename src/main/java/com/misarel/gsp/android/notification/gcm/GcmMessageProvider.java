package com.misarel.gsp.android.notification.gcm;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.misarel.gsp.android.GspLocalStorage;
import com.misarel.gsp.android.exception.GspException;
import com.misarel.gsp.android.notification.GSPMessageProvider;

/**
 * The system creates this service itself, so the context is kept in a static field set through
 * register() rather than on the instance.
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
				GspLocalStorage.setStringValueByKey(GcmMessageProvider.context, GspLocalStorage.KEY.gcm_notification_token, refreshedToken);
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
