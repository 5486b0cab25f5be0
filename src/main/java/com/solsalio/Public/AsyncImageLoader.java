/*
 * Fetches a drawable from a URL on its own thread and returns it through a Handler, so start()
 * must be called rather than run(). The handler, created in the constructor, receives an
 * ImageResult pairing the target ImageView with the loaded drawable, or with the placeholder when
 * loading yields null.
 */
package com.solsalio.Public;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import com.solsalio.View.resources.DrawableIds;

public class AsyncImageLoader extends Thread {
	ImageView imageView;
	String url;
	Context context;
	Handler handler;
	Boolean setAsImage = false;

	/**
	 * Bundles the target view with its drawable, so the receiving handler knows which view to
	 * update without keeping its own reference.
	 */
	public class ImageResult {
		ImageView view;
		Drawable drawable;

		public ImageResult(ImageView view, Drawable drawable) {
			this.view = view;
			this.drawable = drawable;
		}
	}

	public AsyncImageLoader(Context context, ImageView imageView, String url) {
		this(context,imageView,url,false);
	}
	
	public AsyncImageLoader(Context context, ImageView imageView, String url, Boolean setAsImage) {
		this.handler = new ImageUpdateHandler(this);
		this.context = context;
		this.imageView = imageView;
		this.url = url;
		this.setAsImage = setAsImage;
	}

	@Override
	public void run() {
		Drawable drawable = NetworkUtils.loadDrawable(context, url);
		Message message = new Message();
		if (drawable == null) {
			// fall back to the default drawable when loading fails
			message.obj = new ImageResult(imageView, context.getResources().getDrawable(DrawableIds.getPlaceholder(context)));
		} else {
			message.obj = new ImageResult(imageView, drawable);
		}
		handler.sendMessage(message);
	}
}
