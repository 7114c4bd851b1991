package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * Replacement for the APK expansion downloader library's service. The expansion file's address
 * comes with Google Play's licence answer: the service asks for it and reports each state to the
 * screen that follows it. The licence server is not here and refuses, so no file is fetched.
 */
public abstract class DownloaderService extends Service
{
    /** 0 until the service has a state to report. */
    private int mState;
    private Messenger mClient;

    private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    mClient = msg.replyTo;
                    if (mState != 0) setState(mState);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    fetchUrl();
                    break;
                default:
                    // Download flags: no file is fetched over any network here.
                    break;
            }
        }
    });

    /** The app's base64 licensing key. */
    public abstract String getPublicKey();

    @Override
    public IBinder onBind(Intent intent)
    {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        fetchUrl();
        return START_NOT_STICKY;
    }

    private void fetchUrl()
    {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(this, null, getPublicKey()).checkAccess(new LicenseCheckerCallback()
        {
            @Override
            public void allow(int reason)
            {
                // An allowed answer of this licence server carries no file address.
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
            }

            @Override
            public void dontAllow(int reason)
            {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
            }

            @Override
            public void applicationError(int errorCode)
            {
                setState(IDownloaderClient.STATE_FAILED);
            }
        });
    }

    private void setState(int state)
    {
        mState = state;
        if (mClient == null)
        {
            return;
        }
        try
        {
            mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        }
        catch (RemoteException e)
        {
            Log.e("DownloaderService", "The client is gone", e);
            mClient = null;
        }
    }
}
