/*
 * Binds a screen to the download service and relays the service's state changes to it, and starts
 * the service when asked.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

/**
 * Replacement for the APK expansion downloader library: binds a screen to the download service and
 * hands the service's messages on to the screen.
 */
public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int LVL_CHECK_REQUIRED = 1;
    public static final String EXTRA_PENDING_INTENT = "EPI";

    static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> downloaderService)
    {
        return new IStub()
        {
            private boolean mBound;
            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
            {
                @Override
                public void handleMessage(Message msg)
                {
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED)
                    {
                        // Only state changes reach the client here; the library's stub also relays
                        // download progress.
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });
            private final ServiceConnection mConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            };

            @Override
            public Messenger getMessenger()
            {
                return mMessenger;
            }

            @Override
            public void connect(Context c)
            {
                mBound = c.bindService(new Intent(c, downloaderService), mConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context c)
            {
                if (mBound)
                {
                    c.unbindService(mConnection);
                    mBound = false;
                }
            }
        };
    }

    /**
     * No file's address is known before the licence server gives it, so the service is started to
     * ask for it.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
            Class<?> serviceClass) throws NameNotFoundException
    {
        // The service is always started and LVL_CHECK_REQUIRED always returned, unlike the
        // library, which can answer NO_DOWNLOAD_REQUIRED without starting it.
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_PENDING_INTENT, notificationClient);
        context.startService(intent);
        return LVL_CHECK_REQUIRED;
    }
}
