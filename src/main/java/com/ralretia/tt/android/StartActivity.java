/*
 * Routes each launch to the right first screen and then finishes itself. With NBOEnable set and
 * the platform "GooglePlay" it opens GooglePlayNBOActivity for the license check; otherwise it
 * opens the expansion download screen when the pack is needed, or else the game. Launch extras,
 * such as a notification's gameID, are copied onto the next intent. A CrashlyticsWrapper is
 * created first when CrashlyticsWrapper.exists() reports it.
 */
package com.ralretia.tt.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity
{
    private CrashlyticsWrapper mCrashlyticsWrapper = null;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (CrashlyticsWrapper.exists()) {
        	mCrashlyticsWrapper = new CrashlyticsWrapper(this);
        }
        
        String platform = getResources().getString(R.string.platform);
        Intent intent;
        if (BuildConfig.NBOEnable && platform.equals("GooglePlay")) {
        	intent = new Intent(this, GooglePlayNBOActivity.class);
        }else {
	        boolean needExtraPack = GooglePlayDownloadActivity.needExpansionPack(this);
	        if (needExtraPack) {
	        	intent = new Intent(this, GooglePlayDownloadActivity.class);
	        }else {
	            intent = new Intent(this, TicketToRide.class);
	        }
        }
    	if ((getIntent() != null) && (getIntent().getExtras() != null)) {
    		intent.putExtras(getIntent().getExtras());
    	}
    	
        startActivity(intent);
        finish();
    }

	@Override
    protected void onDestroy()
    {
		super.onDestroy();        
    }
}
