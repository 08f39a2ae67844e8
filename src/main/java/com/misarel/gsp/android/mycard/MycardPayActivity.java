/*
 * A transparent step between the game and MyCard's PaymentActivity. It passes its own extras on,
 * waits for the result and hands it to the static payCallBack.
 */
package com.misarel.gsp.android.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import tw.com.mycard.paymentsdk.PaymentActivity;

public class MycardPayActivity extends Activity {

	/**
	 * Must be set before this activity starts, because onActivityResult calls it without a check.
	 */
	public static Sdk.SdkPayCallBack payCallBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent i = new Intent(MycardPayActivity.this, PaymentActivity.class);
		// Forwards every extra of the incoming intent to the payment screen unchanged.
		i.putExtras(getIntent());
		if (savedInstanceState == null) { // a recreated screen waits for the payment already started
			startActivityForResult(i, 9999);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// All three values are forwarded unchanged, so the callback sees request code 9999.
		payCallBack.payResult(requestCode, resultCode, data);
		finish();
	}
}
