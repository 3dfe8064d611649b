// Stand-in for the xunplayer VideoView: the surface the video is drawn on (Android's MediaPlayer draws
// it, see VideoService); it tells its owner when the surface comes and goes and fits the picture.
package com.wxcily.xunplayer.player;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class VideoView extends SurfaceView {
	private SurfaceHolder.Callback holderCallback;

	public interface SurfaceCallback {

		void onSurfaceCreated(SurfaceHolder holder);

		void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

		void onSurfaceDestroyed(SurfaceHolder holder);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** hwDecoder is not needed: Android's MediaPlayer picks its decoder itself. */
	public void initialize(Activity activity, final SurfaceCallback callback, boolean hwDecoder) {
		if (holderCallback != null) {
			getHolder().removeCallback(holderCallback);
		}
		holderCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				callback.onSurfaceCreated(holder);
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				callback.onSurfaceChanged(holder, format, width, height);
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				callback.onSurfaceDestroyed(holder);
			}
		};
		getHolder().addCallback(holderCallback);
	}

	/** Fits the picture into width x height, keeping its aspect ratio when it is known (above 0). */
	public void setVideoLayout(int width, int height, float aspectRatio) {
		int w = width;
		int h = height;
		if (aspectRatio > 0 && height > 0) {
			if ((float) width / height > aspectRatio) {
				w = (int) (height * aspectRatio);
			} else {
				h = (int) (width / aspectRatio);
			}
		}
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = w;
		lp.height = h;
		setLayoutParams(lp);
		getHolder().setFixedSize(w, h);
	}
}
