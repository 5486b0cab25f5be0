/*
 * Groups two nested interfaces: integer constants 1, 2 and 3, and a one-method volume-bar refresh
 * callback.
 */
package com.garvolio.garvolioFM.view;

public class FMCustomInterface {
	
	public interface MyMediaEvent {
		
		final int DOWN_ONE_EVENT = 1;
		
		final int DOWN_DOUBLE_EVENT = 2;
		
		final int DOWN_THREE_EVENT = 3;
	}
	
	public interface OnRefreshVolumeBarListener {
		
		void refreshPlayViewVolumeBar();
	}
}
