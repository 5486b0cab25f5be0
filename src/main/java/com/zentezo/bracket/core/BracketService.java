/*
 * Runs the bracket core as a bound service: onCreate creates a BracketManager with the service's
 * binder, and onDestroy releases it. Every bind gets that one binder instance, and bracketCore is
 * changed only under the service's own lock.
 */
package com.zentezo.bracket.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zentezo.util.LogAdapter;

public class BracketService extends Service
{
	BracketManager bracketCore = null;
	
	private final BracketRemote.BracketRemoteStub binder = new BracketRemoteImpl(this);

	@Override
	public IBinder onBind(Intent intent)
	{
		LogAdapter.d("BracketService", "onBind intent=" + intent);
		return binder;
	}
    
	@Override
	public void onCreate()
	{
		LogAdapter.d("BracketService", "onCreate pid=" + android.os.Process.myPid() + ",tid=" + android.os.Process.myTid() + ",package=" + getPackageName());

		synchronized (this) {
			bracketCore = BracketManager.create(this, binder);
		}
	}
	
	@Override
	public void onDestroy()
	{
		LogAdapter.d("BracketService", "onDestroy");

		synchronized (this) {
			// The core is released before super.onDestroy and the field is then cleared, so a
			// reader holding the lock afterwards sees null.
			bracketCore.release();
		    bracketCore = null;
		}
		
		super.onDestroy();
		
		System.gc();
	}
	
	@Override
	public void onRebind(Intent intent)
	{
		LogAdapter.d("BracketService", "onRebind intent=" + intent);
		super.onRebind(intent);
	}
	
	@Override
	public void onStart(Intent intent, int startId)
	{
		LogAdapter.d("BracketService", "onStart intent=" + intent + ",startId" + startId);
		super.onStart(intent, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) 
	{
		LogAdapter.d("BracketService", "onUnbind intent=" + intent);
		// The default returns false, so onRebind is not called for later binds.
		return super.onUnbind(intent);
	}
}
