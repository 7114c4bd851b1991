/*
 * Discovery succeeds only after bindService and setInitialInfo with a client ID, else
 * ERROR_NOT_READY reaches the handler; the startDiscovery listener is never called.
 */
package com.playstation.companionutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the PlayStation companion library's manager; the console is a device that is not
 * here. Discovery answers on the bound handler (what 513) with the consoles named in the setting
 * companionutil.consoles (comma-separated addresses): none when it is unset.
 */
public class CompanionUtilManager
{
    public static final int MSG_DISCOVERY_RESULT = 513;
    public static final int RESULT_SUCCESS = -1;
    public static final int ERROR_NOT_READY = 1;

    private Handler mHandler;
    private boolean mBound;
    private CompanionUtilInitialInfo mInitialInfo;

    public CompanionUtilManager(int requestCodeOffset)
    {
    }

    public void bindService(Activity activity, Handler handler, final ICompanionUtilManagerOnCallbackListener listener)
    {
        mHandler = handler;
        mBound = true;
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                listener.resultCallback(0);
            }
        });
    }

    public void unbindService(ICompanionUtilManagerOnCallbackListener listener)
    {
        mBound = false;
        if (listener != null)
        {
            listener.resultCallback(0);
        }
    }

    public void setInitialInfo(CompanionUtilInitialInfo initialInfo)
    {
        mInitialInfo = initialInfo;
    }

    public void startDiscovery(ICompanionUtilManagerOnCallbackListener listener)
    {
        List<CompanionUtilServerData> servers = new ArrayList<CompanionUtilServerData>();
        int error = ERROR_NOT_READY;
        if (mBound && mInitialInfo != null && mInitialInfo.mClientId != null)
        {
            error = RESULT_SUCCESS;
            // Entries are trimmed and blanks skipped, so " a, ,b" gives consoles a and b.
            for (String address : System.getProperty("companionutil.consoles", "").split(","))
            {
                if (!address.trim().isEmpty())
                {
                    servers.add(new CompanionUtilServerData(address.trim()));
                }
            }
        }
        Message.obtain(mHandler, MSG_DISCOVERY_RESULT, new CompanionUtilDiscoveryResult(error, servers)).sendToTarget();
    }

    public void cancelDiscovery()
    {
        mHandler.removeMessages(MSG_DISCOVERY_RESULT);
    }
}
