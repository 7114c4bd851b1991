/*
 * Finds PS4 consoles on the local network through the PlayStation companion utility and reports
 * each console's IP address to native code. Callers are expected to get the shared instance, call
 * init with the native handle, and then call startBrowse. startBrowse binds the companion service
 * with a Handler on the main looper, and the bind callback passes in the stored client credentials
 * and starts discovery. Discovery results come back as messages on that Handler; those with what
 * 513 go to notifyDiscover, which calls foundDevice once for each server found. stopBrowse cancels
 * discovery and unbinds the service.
 */
package com.ralretia.dowfoundation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.playstation.companionutil.CompanionUtilDiscoveryResult;
import com.playstation.companionutil.CompanionUtilInitialInfo;
import com.playstation.companionutil.CompanionUtilManager;
import com.playstation.companionutil.CompanionUtilServerData;
import com.playstation.companionutil.ICompanionUtilManagerOnCallbackListener;

import java.util.List;

class PS4Discover
{
	private final static String CLIENT_ID = "YOUR_CLIENT_ID";
	private final static String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	private final static int REQUEST_CODE_OFFSET = 0xFF;
	private static PS4Discover mInstance = null;
	private CompanionUtilManager mCompanionManager;
	private DiscoveryHandler mHandler = null;
	private long mNativeHandle;
	private String mClientId;
	private String mSecretId;
	
	/**
	 * Created on first call and shared after that.
	 */
	public static PS4Discover instance()
	{
		if (mInstance == null)
		{
			mInstance = new PS4Discover();
		}
		return mInstance;
	}
	
	public PS4Discover()
	{
		// Built on the main looper, so handleMessage and notifyDiscover run on the main thread.
		mHandler = new DiscoveryHandler(Looper.getMainLooper(), this);
		mCompanionManager = new CompanionUtilManager(REQUEST_CODE_OFFSET);
	}
	
	public void init(long iNativeHandle)
	{
		// Passed back unchanged with every foundDevice call, so it must be set before discovery
		// results arrive.
		mNativeHandle = iNativeHandle;
	}
	
	public void dispose()
	{
		
	}
	
	public void startBrowse(String clientId, String secretId)
	{
		try
		{
			// retrieve application parameters
			mClientId = clientId;
			// The credentials are stored rather than used here, because discovery starts later in
			// the bind callback.
			mSecretId = secretId;
			
			// bind the companion service, then start discovery
			mCompanionManager.bindService(SystemUtils.getMainActivity(), mHandler, new ICompanionUtilManagerOnCallbackListener()
			{
				@Override
				public void resultCallback(Object arg)
				{
					// The bind result is only logged; discovery is started whatever its value.
					Integer res = (Integer)arg;
					Log.d("T2R", "bindService resultCallback:[" + res + "]");
	
					startPS4Discovery();
				}
			});
		}
		catch(Exception e)
		{
			// Failures are only logged; the caller gets no signal that browsing did not start.
			Log.e("T2R", "startBrowse: " + e.getMessage());
		}
	}
	
	private void startPS4Discovery()
	{
		try
		{
			// set initial information
			CompanionUtilInitialInfo initialInfo = new CompanionUtilInitialInfo();
			initialInfo.setClientId(mClientId);
			initialInfo.setClientSecret(mSecretId);
			initialInfo.setServer(0);
			mCompanionManager.setInitialInfo(initialInfo);
			// Results are not returned here; they arrive later as messages on mHandler.
			mCompanionManager.startDiscovery(null);
		}
		catch(Exception e)
		{
			Log.e("T2R", "startPS4Discovery: " + e.getMessage());
		}
	}
	
	public void stopBrowse()
	{
		try
		{
			mCompanionManager.cancelDiscovery();
			mCompanionManager.unbindService(null);
		}
		catch(Exception e)
		{
			Log.e("T2R", "stopBrowse: " + e.getMessage());
		}
	}
	
	public void notifyDiscover(Object iListObj)
	{
		// convert the result to a CompanionUtilDiscoveryResult
		CompanionUtilDiscoveryResult res = (CompanionUtilDiscoveryResult)iListObj;

		// retrieve the error code
		int error = res.getError();

		// -1 is the success code: report every server found
		if (error == -1)
		{
		    // retrieve the server data
			List<CompanionUtilServerData> serverList = res.getServerDataList();
			// An empty server list produces no native calls.
			for (CompanionUtilServerData server : serverList)
			{
				// retrieve the IP address
				String ipAddress = server.getIpAddress();
				// One native call for each server found, each carrying the handle from init.
				foundDevice(mNativeHandle, ipAddress);
			}
		}
	}

	private static native void foundDevice(long iNativeHandle, String iIpAddress);

	/**
	 * The DiscoveryHandler class processes the values returned by the
	 * {@link CompanionUtilManager} instance.
	 */
	private class DiscoveryHandler extends Handler
	{
		private PS4Discover mDiscover;
		/**
		 * DiscoveryHandler construction.
		 */
		public DiscoveryHandler(Looper looper, PS4Discover discover)
		{
			super(looper);

			mDiscover = discover;
		}

		@Override
		public void handleMessage(Message msg)
		{
			// Messages with any other what value are ignored.
			switch (msg.what)
			{

				// discovery result
				case 513 :
				{
					mDiscover.notifyDiscover(msg.obj);								
				}
				break;
				default:
					break;
			}
		}
	}
}
