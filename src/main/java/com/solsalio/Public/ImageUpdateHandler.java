/*
 * Applies a loaded drawable to its target view, as the image or as the background depending on the
 * loader's setAsImage flag. A message with no result is ignored.
 */
package com.solsalio.Public;

import android.os.Handler;
import android.os.Message;

class ImageUpdateHandler extends Handler {
	final AsyncImageLoader loader;

	ImageUpdateHandler(AsyncImageLoader loader) {
		this.loader = loader;
	}

	@Override
	public void handleMessage(Message msg) {
		AsyncImageLoader.ImageResult result = (AsyncImageLoader.ImageResult) msg.obj;
		if (result != null) {
			if (loader.setAsImage) {
				result.view.setImageDrawable(result.drawable);
			} else {
				result.view.setBackgroundDrawable(result.drawable);
			}
		}
	}
}
