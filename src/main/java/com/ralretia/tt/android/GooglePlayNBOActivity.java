/*
 * Gates the game behind a Google Play license check. onStart builds the layout and then, only when
 * the platform resource reads "GooglePlay", creates a LicenseChecker with a ServerManagedPolicy
 * and starts a check. The inner callback routes the result. An allowed license opens the expansion
 * download screen or the game. A RETRY refusal turns the check button into a retry button, and any
 * other refusal turns it into a restore button that follows the licensing URL. Application errors
 * show a message. onDestroy shuts the checker down.
 */
package com.ralretia.tt.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.ServerManagedPolicy;

public class GooglePlayNBOActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the main thread, so the runnables that retryCheckAccess, restoreAccess and
        // showError post change views there, whatever thread the licensing result arrives on.
        mHandler = new Handler();
    }

    private void startGameActivity()
    {
    	boolean needExtraPack = GooglePlayDownloadActivity.needExpansionPack(this);
    	Intent intent;
    	if (needExtraPack) {
    		intent = new Intent(this, GooglePlayDownloadActivity.class);
    	}else {
    		intent = new Intent(this, TicketToRide.class);
    	}
    	// Extras such as a notification's gameID, which StartActivity forwarded here, are passed
    	// on to whichever screen opens; finish then removes this screen so Back does not return to
    	// it.
    	if ((getIntent() != null) && (getIntent().getExtras() != null)) {
    		intent.putExtras(getIntent().getExtras());
    	}
    	
        startActivity(intent);
        finish();
    }

    // Contains the application public key
    private static final String BASE64_PUBLIC_KEY_TTR_GOOGLE_PLAY = "YOUR_BASE64_PUBLIC_KEY";
    // Generate 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[] {
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    /**
     * Both stay null on platforms other than GooglePlay, since checkAccess creates them only
     * there; onDestroy relies on that with its null check.
     */
    private LicenseCheckerCallback mLicenseCheckerCallback;
    private LicenseChecker mChecker;
    // A handler on the UI thread.
    private Handler mHandler;

    private Button mCheckLicenseButton;
    private Button mQuitButton;
    private TextView mStatusText;

    /**
     * The button stays disabled while a check is pending, so no second check can start; only the
     * retry and restore outcomes enable it again.
     */
    private void doCheck() {
        mCheckLicenseButton.setEnabled(false);
        mStatusText.setText(R.string.nbo_checking_license);
        mChecker.checkAccess(mLicenseCheckerCallback);
    }
    
    private void doRestore() {
    	mChecker.followLastLicensingUrl(this);
    }

    private void checkAccess()
    {
        // On any other platform no check runs, which leaves a disabled check button and only Quit
        // usable.
        if (getResources().getString(R.string.platform).equals("GooglePlay")) {
            // Try to use more data here. ANDROID_ID is a single point of attack.
            String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

            // Library calls this when it's done.
            mLicenseCheckerCallback = new T2RLicenseCheckerCallback();
            // Construct the LicenseChecker with a policy.
            mChecker = new LicenseChecker(
                this, new ServerManagedPolicy(this,
                    new AESObfuscator(SALT, getPackageName(), deviceId)),
                BASE64_PUBLIC_KEY_TTR_GOOGLE_PLAY);


            doCheck();
        }
    }
    
    /**
     * The license check asked for a retry.
     * Let the user run the check again.
     */
    private void retryCheckAccess()
    {
        // Runs through mHandler so the view changes happen on the main thread; the button is
        // rewired to doCheck, so each press starts a fresh check with the same checker and
        // callback.
        mHandler.post(new Runnable() {
        	public void run() {
        		mStatusText.setText(R.string.nbo_not_allowed_retry);
        		mCheckLicenseButton.setEnabled(true);
        		mCheckLicenseButton.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				doCheck();
        			}        			
        		});
        		mCheckLicenseButton.setText(R.string.nbo_retry_button);
        	}
        });
    }
    
    /**
     * The license is not valid.
     * Let the user follow the licensing URL to restore it.
     */
    private void restoreAccess()
    {
        // Any refusal that is not RETRY sends the button press to doRestore and the licensing URL
        // instead of another check.
        mHandler.post(new Runnable() {
        	public void run() {
        		mStatusText.setText(R.string.nbo_not_allowed_restore);
        		mCheckLicenseButton.setEnabled(true);
        		mCheckLicenseButton.setOnClickListener(new View.OnClickListener() {
        			public void onClick(View v) {
        				doRestore();
        			}        			
        		});
        		mCheckLicenseButton.setText(R.string.nbo_restore_button);
        	}
        });
    }

    private void showError(final String result)
    {
    	mHandler.post(new Runnable() {
    		public void run() {
    			// The button is left disabled, so after an application error the user can only
    			// quit.
    			mCheckLicenseButton.setEnabled(false);
    			mStatusText.setText(result);
    		}
    	});
    }

    private class T2RLicenseCheckerCallback implements LicenseCheckerCallback
    {
        private Context mContext;

        public void allow(int policyReason)
        {
        	startGameActivity();
        }

        public void dontAllow(int policyReason)
        {
        	// RETRY gets the retry button; any other reason, such as Policy.NOT_LICENSED, gets the
        	// restore button.
        	if (policyReason == Policy.RETRY) {
        		retryCheckAccess();
        	}else {
        		restoreAccess();
        	}
        }

        public void applicationError(int errorCode)
        {
            // The localized prefix gets the constant's name appended, for example the prefix
            // followed by ERROR_MISSING_PERMISSION; an unlisted code leaves just the prefix, which
            // is logged and then shown.
            String result = getString(R.string.nbo_application_error);
            switch (errorCode) {
            	case LicenseCheckerCallback.ERROR_INVALID_PACKAGE_NAME:
            		result += "ERROR_INVALID_PACKAGE_NAME";
            		break;
            	case LicenseCheckerCallback.ERROR_NON_MATCHING_UID:
            		result += "ERROR_NON_MATCHING_UID";
            		break;
            	case LicenseCheckerCallback.ERROR_NOT_MARKET_MANAGED:
            		result += "ERROR_NOT_MARKET_MANAGED";
            		break;
            	case LicenseCheckerCallback.ERROR_CHECK_IN_PROGRESS:
            		result += "ERROR_CHECK_IN_PROGRESS";
            		break;
            	case LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY:
            		result += "ERROR_INVALID_PUBLIC_KEY";
            		break;
            	case LicenseCheckerCallback.ERROR_MISSING_PERMISSION:
            		result += "ERROR_MISSING_PERMISSION";
            		break;
            	default:
            		break;
            }
            Log.e("T2RLicenseCheckerCallback::applicationError", result);
            showError(result);
        }
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// initializeUI must come first because doCheck writes to the views it looks up; both run
    	// on every start, so on GooglePlay each return to the foreground rebuilds the layout and
    	// starts a new check.
    	initializeUI();
    	checkAccess();
    }

    @Override
    protected void onStop() {
   	    super.onStop();
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
        // Guards the non-GooglePlay case, where no checker was made.
        if (mChecker != null) mChecker.onDestroy();
    }

    private void initializeUI()
    {
    	setContentView(R.layout.googleplaynboactivity);
        mCheckLicenseButton = (Button) findViewById(R.id.checkLicenseButton);
        mQuitButton = (Button) findViewById(R.id.quitButton);
        mStatusText = (TextView) findViewById(R.id.status_text);

        mCheckLicenseButton.setEnabled(false);
              
        mQuitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
        });
    }
}
