/*
 * Plays a local video file in a VideoView with the standard media controller, titling the screen
 * with the passed name. The playback position lives in startpos across pause and resume: onPause
 * saves it and pauses, onResume seeks back and starts, and onDestroy stops playback.
 */
package com.ixvarex.remoteyun.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 播放离线缓存的视频（vedioUri 为本地文件路径），用 Android 自带的 VideoView 与播放控制条。
 */
public class NativeVideoPlayActivity extends BaseActivity {

	private VideoView videoView;
	private int startpos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivty_native_video_play);

		// Missing extras leave an empty title and an empty path; playing an empty path then
		// reaches the error listener's toast.
		String vedioName = "", vedioUri = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			vedioName = bundle.getString("vedioName");
			vedioUri = bundle.getString("vedioUri");
		}
		((TextView) findViewById(R.id.textview_public_top_title)).setText(vedioName);

		videoView = (VideoView) findViewById(R.id.native_video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showToast("视频无法播放~");
				// Returning true marks the error as handled, so VideoView shows no error dialog of
				// its own.
				return true;
			}
		});
		videoView.setVideoPath(vedioUri);
	}

	public void finishActivity(View v) {
		defaultFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume seeks to 0 and starts, so playback begins as soon as the screen
		// appears.
		videoView.seekTo(startpos);
		videoView.start();
		MobclickAgent.onPageStart("离线视频播放");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		startpos = videoView.getCurrentPosition();
		videoView.pause();
		MobclickAgent.onPageEnd("离线视频播放");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}

}
