/*
 * Opens from a push-notification click that carries a data URI. onCreate forwards the non-empty
 * ixdelor query value to TPushHandle and then finishes; the other callbacks only log.
 */
package com.evsabex.ismartandroid2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixdelor.ismartandroid2.utils.GLog;
import com.ixdelor.xgtpush.push.TPushClickListener;
import com.evsabex.ismartandroid2.service.TPushHandle;

public class XGpushActivity extends Activity implements
		TPushClickListener {
	private static final String TAG = XGpushActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GLog.i(TAG, "onCreate");
		setContentView(R.layout.activity_xgpush);
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null){
        	String evsabex = uri.getQueryParameter("ixdelor");
        	if (evsabex != null && !evsabex.equals("")){
	        	GLog.i(TAG, "  ixdelor:"+evsabex);
	        	TPushHandle.getInstance(this).handlePush(evsabex);
        	}
        	// finish runs whenever a URI is present, even when the parameter is missing; without a
        	// URI the activity stays open on its layout.
        	finish();
		}
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		GLog.i(TAG, "onNewIntent");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GLog.i(TAG, "onDestroy");
	}

	@Override
	public void pushClick(String message) {
		if (message != null)
			GLog.i(TAG, "onDestroy");
	}

}
