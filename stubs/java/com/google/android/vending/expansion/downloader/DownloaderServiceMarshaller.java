/*
 * Turns each screen request into one message to the service's Messenger; a failed send is only
 * logged.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Replacement for the APK expansion downloader library: a screen's requests, sent as messages to
 * the download service.
 */
public class DownloaderServiceMarshaller
{
    static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
    static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
    static final int MSG_SET_DOWNLOAD_FLAGS = 3;
    static final int MSG_REQUEST_CLIENT_UPDATE = 4;

    public static IDownloaderService CreateProxy(final Messenger msg)
    {
        return new IDownloaderService()
        {
            private void send(int what, int arg1, Messenger replyTo)
            {
                Message m = Message.obtain(null, what, arg1, 0);
                m.replyTo = replyTo;
                try
                {
                    msg.send(m);
                }
                catch (RemoteException e)
                {
                    Log.e("DownloaderServiceMarshaller", "The download service is gone", e);
                }
            }

            @Override
            public void requestPauseDownload()
            {
                send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestContinueDownload()
            {
                send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags)
            {
                send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger)
            {
                send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }
}
