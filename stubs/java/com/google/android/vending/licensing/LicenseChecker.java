package com.google.android.vending.licensing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the Play licensing library's checker. Google Play's licence server is not here:
 * every check is refused as not licensed, and the licensing URL is the app's store page.
 */
public class LicenseChecker
{
    private final String mPackageName;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey)
    {
        mPackageName = context.getPackageName();
    }

    public void checkAccess(LicenseCheckerCallback callback)
    {
        callback.dontAllow(Policy.NOT_LICENSED);
    }

    public void followLastLicensingUrl(Context context)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + mPackageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void onDestroy()
    {
    }
}
