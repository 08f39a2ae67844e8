/*
 * Relays a Gash payment: it reads the TOKEN and COID extras, passes them to the payment SDK's
 * SdkActivity for a result, then hands that result to the static callback and closes.
 */
package com.misarel.gsp.android.gash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.gashpoint.gpclientsdk.SdkActivity;

public class GashPayActivity extends Activity {
	static final String TAG = GashPayActivity.class.getName();

	/**
	 * Sdk.pay sets this before starting the activity, and onActivityResult reads it, so a pay call
	 * must come before this screen opens.
	 */
	public static Sdk.SdkPayCallBack callBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent =getIntent();		
		String token = intent.getStringExtra("TOKEN");
		String coid = intent.getStringExtra("COID");
		
		Intent i = new Intent(GashPayActivity.this, SdkActivity.class);
		i.putExtra("TOKEN", token);
		i.putExtra("COID", coid);
		if (savedInstanceState == null) { // a recreated screen waits for the payment already started
			// The request code 1 comes back unchanged as requestCode to the callback.
			startActivityForResult(i, 1);
		}
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		callBack.payResult(requestCode, resultCode, data);
		finish();
	}

}
