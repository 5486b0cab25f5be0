package com.solsalio.Public;

import android.os.Handler;
import android.os.Message;

class ImageUpdateHandler extends Handler {
	final AsyncImageLoader holder;

	ImageUpdateHandler(AsyncImageLoader asyncimageloader) {
		holder = asyncimageloader;
	}

	@Override
	public void handleMessage(Message msg) {
		AsyncImageLoader.ImageResult iResult = (AsyncImageLoader.ImageResult) msg.obj;
		if (iResult != null) {
			if (holder.setAsImage) {
				iResult.view.setImageDrawable(iResult.drawable);
			} else {
				iResult.view.setBackgroundDrawable(iResult.drawable);
			}
		}
	}
}
