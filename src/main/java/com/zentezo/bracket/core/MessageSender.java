/*
 * Lets a client send messages to BracketService through its remote interface. The constructor
 * binds the service with BIND_AUTO_CREATE. While remote is null, sendMessage answers KErrNotReady,
 * -18, without calling anything. close asks the remote to drop this pluginId, clears remote and
 * unbinds.
 */
package com.zentezo.bracket.core;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.zentezo.bracket.define.BracketBundle;
import com.zentezo.util.FileAdapter;
import com.zentezo.util.LogAdapter;

public class MessageSender 
{
	BracketRemote remote = null;
	Context context = null;
	int pluginId = -1;
	Handler handler = null;
	private String apkPath = null;

	private ServiceConnection serviceConnection = new BracketServiceConnection(this);
	
	private void bindBracketService()
	{	
		LogAdapter.d("SDK-MessageSender", "pid=" + android.os.Process.myPid() + ",tid=" + android.os.Process.myTid() + ",package=" + context.getPackageName());

		if (null == null)
		{
			Intent bindIntent = new Intent(context, BracketService.class);
			context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public MessageSender(Context ct, Handler handler)
	{
		context = ct;
		this.handler = handler;
		
		if (FileAdapter.isSdCardExist())
        {
        	apkPath = FileAdapter.getSdCardRootDir();
        }
		else
		{
			apkPath = FileAdapter.getFilesDir(ct);
		}
		// The file name is appended with no separator, so the directory string must already end
		// with one.
		apkPath += "MmBracket.apk";
		
		bindBracketService();
	}

	public void close()
	{
		LogAdapter.d("SDK-MessageSender", "close");
		
		if (null != remote)
		{
			try {
				remote.removePluginBinder(pluginId);
			} catch (RemoteException e) {
				LogAdapter.w("SDK-MessageSender", "removePluginBinder exception: " + e.getMessage());
			}
			remote = null;
		}
		
		// Unbinding runs even when remote was never set.
		context.unbindService(serviceConnection);
	}

	public Bundle sendMessage(int dstId, int msgId, Bundle msgBody)
	{
		// This general-error result, -2, is what the method returns when the remote call throws.
		Bundle rb = BracketBundle.bundleBuild(BracketBundle.KErrGeneral, null);
		
		if (null == remote)
		{
			rb = BracketBundle.bundleBuild(BracketBundle.KErrNotReady, null);
		}
		else
		{
			// Ids are logged in hex, so a msgId of 4097 shows as 1001.
			LogAdapter.d("SDK-MessageSender", "---> Message dstId = " + Integer.toHexString(dstId) + ", msgId = " + Integer.toHexString(msgId));
			
			try {
				rb = remote.sendMessage(pluginId, dstId, msgId, msgBody);
			} catch (RemoteException e) {
				LogAdapter.w("SDK-MessageSender", "sendMessage exception: " + e.getMessage());
			}
		}
		
		return rb;
	}
}
