// Stand-in for the xunplayer VideoService (Vitamio's player as a bound service): plays with Android's own
// MediaPlayer, reports its events to the PlayerListener and, offline, keeps a copy of the video it plays.
package com.wxcily.xunplayer.player;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.view.SurfaceHolder;

import com.wxcily.xunplayer.player.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class VideoService extends Service implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnErrorListener {
	private final IBinder binder = new LocalBinder();
	private MediaPlayer player;
	private boolean prepared;
	private long startPos;
	private float bufferProgress;
	private SurfaceHolder display;
	private PlayerListener listener;

	public interface PlayerListener {

		void onHWRenderFailed();

		void onVideoSizeChanged(int width, int height);

		void onOpenStart();

		void onOpenSuccess();

		void onOpenFailed();

		void onBufferStart();

		void onBufferUpdate(int percent);

		void onBufferComplete();

		void onDownloadRateChanged(int kbPerSec);

		void onPlaybackComplete();

		void onNetWorkError();

		void onSeekComplete();
	}

	public class LocalBinder extends Binder {

		public VideoService getService() {
			return VideoService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}

	public void setPlayerListener(PlayerListener listener) {
		this.listener = listener;
	}

	public void setDisplay(SurfaceHolder display) {
		this.display = display;
		if (player != null) {
			player.setDisplay(display);
		}
	}

	/**
	 * Opens paths[0] (a file path or a web address) and seeks to startPos ms once it is ready; offline, a web
	 * address is also kept as a file (see keep). hwDecoder is not needed by Android's MediaPlayer.
	 */
	public void initialize(Activity activity, String[] paths, long startPos, boolean hwDecoder, boolean offline,
			String name) {
		release();
		if (offline && name != null && paths[0].startsWith("http")) {
			keep(activity, paths[0], name);
		}
		this.startPos = startPos;
		bufferProgress = 0;
		if (listener != null) {
			listener.onOpenStart();
		}
		player = new MediaPlayer();
		player.setOnPreparedListener(this);
		player.setOnBufferingUpdateListener(this);
		player.setOnInfoListener(this);
		player.setOnVideoSizeChangedListener(this);
		player.setOnCompletionListener(this);
		player.setOnSeekCompleteListener(this);
		player.setOnErrorListener(this);
		try {
			if (display != null) {
				player.setDisplay(display);
			}
			player.setDataSource(paths[0]);
			player.prepareAsync();
		} catch (Exception e) {
			release();
			if (listener != null) {
				listener.onOpenFailed();
			}
		}
	}

	/**
	 * Copies the video at url into the offline folder weikeremote/Cache/VIDEO as ".name.mp4", unless it is there
	 * already: the offline list shows a file's name without its first character and extension.
	 */
	private static void keep(Activity activity, final String url, String name) {
		final File file = new File(StorageUtils.getOwnCacheDirectory(activity, "weikeremote/Cache/VIDEO"), "." + name + ".mp4");
		if (file.exists()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// written under another name first, so the list never shows a part of the video
				File part = null;
				try {
					part = File.createTempFile("video", ".part", file.getParentFile());
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(part);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
					}
					out.close();
					in.close();
					part.renameTo(file);
				} catch (Exception e) {
					if (part != null) {
						part.delete();
					}
				}
			}
		}.start();
	}

	public boolean isInitialized() {
		return player != null;
	}

	public boolean isPlaying() {
		return prepared && player.isPlaying();
	}

	public void start() {
		if (prepared) {
			player.start();
		}
	}

	/** Pauses; start() goes on from here. */
	public void stop() {
		if (prepared && player.isPlaying()) {
			player.pause();
		}
	}

	public void seekTo(long position) {
		if (prepared) {
			player.seekTo((int) position);
		}
	}

	public long getCurrentPosition() {
		return prepared ? player.getCurrentPosition() : 0;
	}

	public long getDuration() {
		return prepared ? player.getDuration() : 0;
	}

	/** Percent of the stream buffered. */
	public float getBufferProgress() {
		return bufferProgress;
	}

	/** Width over height, or 0 while unknown. */
	public float getVideoAspectRatio() {
		if (!prepared || player.getVideoHeight() == 0) {
			return 0;
		}
		return (float) player.getVideoWidth() / player.getVideoHeight();
	}

	public void setVolume(float left, float right) {
		if (player != null) {
			player.setVolume(left, right);
		}
	}

	/** Android's MediaPlayer sizes its own buffer. */
	public void setBuffer(int bufferSize) {
	}

	/** Android's MediaPlayer has no quality setting. */
	public void setVideoQuality(int quality) {
	}

	/** Android's MediaPlayer has no deinterlace setting. */
	public void setDeinterlace(boolean deinterlace) {
	}

	public void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		prepared = false;
	}

	/** Lets go of the screen that used the player. */
	public void releaseContext() {
		listener = null;
		display = null;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// always reports a seek to the start position: the screen starts its watched span there
		mp.seekTo((int) startPos);
		if (listener != null) {
			listener.onOpenSuccess();
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		bufferProgress = percent;
		if (listener != null) {
			listener.onBufferUpdate(percent);
		}
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (listener != null) {
			if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
				listener.onBufferStart();
			} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
				listener.onBufferComplete();
			}
		}
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (listener != null) {
			listener.onVideoSizeChanged(width, height);
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (listener != null) {
			listener.onPlaybackComplete();
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (listener != null) {
			listener.onSeekComplete();
		}
	}

	/** A failure before the stream opened is an open failure; one while playing, a network error. */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		boolean wasOpen = prepared;
		release();
		if (listener != null) {
			if (wasOpen) {
				listener.onNetWorkError();
			} else {
				listener.onOpenFailed();
			}
		}
		return true;
	}
}
