/*
 * Plays a network audio URL with MediaPlayer and mirrors progress on a SeekBar and two time
 * labels. playUrl resets the player and prepares it asynchronously. onPrepared marks the player
 * ready, starts playback, shows the total time and starts a once-a-second loop that updates
 * progress during playback. The other MediaPlayer callbacks are forwarded to PlayerListener, and
 * stop ends the loop and releases the player.
 */
package com.ixvarex.remoteyun.widget.audio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wxcily.xunplayer.player.utils.StringUtils;

/**
 * 网络音频播放器(Android的MediaPlayer):边缓冲边播放,播放时每秒刷新进度条和时间。
 * 监听器的回调都在主线程。
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnSeekCompleteListener {

	public interface PlayerListener {
		void onHWRenderFailed();

		void onOpenStart();

		void onOpenSuccess();

		void onOpenFailed();

		void onBufferStart();

		void onBufferComplete();

		void onPlaybackComplete();

		void onNetWorkError();

		void onSeekComplete();
	}

	public MediaPlayer mediaPlayer;
	private PlayerListener listener;
	private SeekBar seekBar;
	private TextView currentTime;
	private TextView totalTime;
	/**
	 * Guards play, pause and the progress loop, because starting or pausing an unprepared
	 * MediaPlayer puts it into an error state.
	 */
	private boolean prepared = false;
	/**
	 * Bound to the main looper, so posted work runs on the UI thread even when playUrl is called
	 * from another thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			if (mediaPlayer == null) {
				return;
			}
			if (prepared && mediaPlayer.isPlaying()) {
				int position = mediaPlayer.getCurrentPosition();
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// The long cast prevents int overflow. With a max of 1000 and a position of
					// 3,600,000 ms, the product exceeds the int range; with a duration of
					// 7,200,000 ms the result is 500.
					seekBar.setProgress((int) ((long) seekBar.getMax() * position / duration));
				}
				currentTime.setText(StringUtils.generateTime(position));
			}
			// Reposts itself every second, including while paused, until stop removes it.
			handler.postDelayed(this, 1000);
		}
	};

	public Player(Context context, PlayerListener listener, SeekBar seekBar, TextView currentTime,
			TextView totalTime) {
		this.listener = listener;
		this.seekBar = seekBar;
		this.currentTime = currentTime;
		this.totalTime = totalTime;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnErrorListener(this);
		mediaPlayer.setOnInfoListener(this);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnSeekCompleteListener(this);
	}

	/** 打开并播放网络音频(可在工作线程调用) */
	public void playUrl(String url) {
		prepared = false;
		try {
			// reset returns the player to the idle state, so a new data source can be set even
			// after an earlier track.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepareAsync();
		} catch (final Exception e) {
			// The failure goes through the handler so the listener runs on the main thread.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listener.onOpenFailed();
				}
			});
		}
	}

	public void play() {
		if (prepared && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	public void pause() {
		if (prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	public void stop() {
		handler.removeCallbacks(updateProgress);
		prepared = false;
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		totalTime.setText(StringUtils.generateTime(mp.getDuration()));
		mp.start();
		// Removing first keeps a single loop running when another URL is prepared.
		handler.removeCallbacks(updateProgress);
		handler.post(updateProgress);
		listener.onOpenSuccess();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// I/O and timeout extras count as network errors. A failure before preparation is also an
		// open failure, so both callbacks can fire.
		if (extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) {
			listener.onNetWorkError();
		}
		if (!prepared) {
			listener.onOpenFailed();
		}
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
			listener.onBufferStart();
		} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
			listener.onBufferComplete();
		}
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		// The buffered percent is scaled to the bar: 40 percent of a max of 1000 gives 400.
		seekBar.setSecondaryProgress(seekBar.getMax() * percent / 100);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		listener.onPlaybackComplete();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		listener.onSeekComplete();
	}
}
