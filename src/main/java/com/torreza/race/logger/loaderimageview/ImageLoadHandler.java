package com.torreza.race.logger.loaderimageview;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class ImageLoadHandler implements Handler.Callback {
	
	final LoaderImageView owner;
	
	ImageLoadHandler(LoaderImageView owner) {
		this.owner = owner;
	}
	
	/**
	 * Message 0 shows the image at twice its intrinsic size, so 40x30 becomes 80x60, and hides the
	 * spinner. A null or non-bitmap drawable lands in the catch and leaves the spinner shown.
	 * Every message is reported as handled.
	 */
	@Override
	public final boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:

			try {
				// image is loaded
				// place it in the imageView
				BitmapDrawable myBitmap = (BitmapDrawable) owner.image;
				Bitmap rescaledBitmap = Bitmap.createScaledBitmap(
						myBitmap.getBitmap(),
						(myBitmap.getIntrinsicWidth() * 2),
						(myBitmap.getIntrinsicHeight() * 2), false);

				owner.imageView.setImageDrawable(new BitmapDrawable(
						rescaledBitmap));

				owner.imageView.setVisibility(View.VISIBLE);
				owner.progressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				// do nothing, we
				// may have replaced the view by now.
			}
			break;
		case 1:
			// image could not be loaded
			// nothing to do here.
			break;
		}
		return true;
	}
}
