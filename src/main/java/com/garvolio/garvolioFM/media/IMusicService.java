package com.garvolio.garvolioFM.media;

import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.garvolio.garvolioFM.bean.FMSongDetailInfo;

/**
 * The playback service's interface, in the form its AIDL file would give. MediaService runs in
 * the app's own process and shares statics with GarvolioFM and Player, so the binder is only ever
 * used in-process: asInterface hands back the service's own Stub and nothing is marshalled.
 */
public interface IMusicService extends IInterface {

	boolean isPlaying() throws RemoteException;

	void playNext() throws RemoteException;

	void play(List<FMSongDetailInfo> list, String radioId, String zid) throws RemoteException;

	void restartPlay() throws RemoteException;

	int getCurrentPosition() throws RemoteException;

	int getDuration() throws RemoteException;

	long getPrepareTimeBeforeRealPlay() throws RemoteException;

	int getPlayBlockNums() throws RemoteException;

	void playStop() throws RemoteException;

	void pause(boolean isUser) throws RemoteException;

	public static abstract class Stub extends Binder implements IMusicService {
		private static final String DESCRIPTOR = "com.garvolio.garvolioFM.media.IMusicService";

		public Stub() {
			// Registers this object under DESCRIPTOR so queryLocalInterface finds it in the same
			// process.
			attachInterface(this, DESCRIPTOR);
		}

		public static IMusicService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			// A binder from another process answers null here, as there is no proxy class; a null
			// binder also gives null.
			return (IMusicService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
