/*
 * Plays a courseware video in a bound VideoService drawn onto a VideoView surface, shows four tab
 * fragments under it, and records which seconds the user has watched. onStart binds the service,
 * and playback opens only once both the surface and the service are ready, because whichever of
 * the two arrives second posts OPEN_FILE. Player callbacks post codes to `handler` so UI changes
 * run on the main thread, while `mHandler` drives the on-screen controller loops. A
 * "com.ixvarex.wky.COURSEWARE" broadcast selects a courseware and re-initialises the player.
 * Watched segments go through PlayEffectiveTime; leaving the page turns them into play and
 * effective time, posts them to the server, then stores local history and broadcasts a refresh.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.aysnc.AsyncCollectCourseware;
import com.ixvarex.remoteyun.aysnc.AsyncThumbupCourseware;
import com.ixvarex.remoteyun.aysnc.AsyncVoteCourseware;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.BaseFragmentActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.PlayEffectiveTime;
import com.ixvarex.remoteyun.bean.WatchHistoryTime;
import com.ixvarex.remoteyun.fragment.coursedetail.CourseBriefFragment;
import com.ixvarex.remoteyun.fragment.coursedetail.CourseCommentFragment;
import com.ixvarex.remoteyun.fragment.coursedetail.SelectCourseNumFragment;
import com.ixvarex.remoteyun.fragment.coursedetail.TestFragment;
import com.ixvarex.remoteyun.fragment.coursedetail.ThumbupFragment;
import com.ixvarex.remoteyun.widget.navigationbar.PagerSlidingTabStrip;
import com.ixvarex.remoteyun.widget.powerimageview.PowerImageView;
import com.ixvarex.remoteyun.widget.toast.MyToast;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DensityUtil;
import com.ixvarex.remoteyun.widget.utils.GetRangNum;
import com.ixvarex.remoteyun.widget.utils.Network;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;
import com.wxcily.xunplayer.player.VideoService;
import com.wxcily.xunplayer.player.VideoView;
import com.wxcily.xunplayer.player.utils.NetworkUtil;
import com.wxcily.xunplayer.player.utils.StorageUtils;
import com.wxcily.xunplayer.player.utils.StringUtils;
import com.wxcily.xunplayer.player.utils.ToastFactory;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.CenterLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指定了是视频活动
 * 
 */

public class CourseDetailActivity extends BaseFragmentActivity implements
		View.OnClickListener, VideoView.SurfaceCallback, VideoService.PlayerListener,
		View.OnTouchListener, GestureDetector.OnGestureListener, SensorEventListener {
	/**
	 * Codes posted to `handler`. The VideoService listener callbacks (onOpenStart, onBufferStart,
	 * onSeekComplete and so on) only post these, so the matching UI work runs in handleMessage on
	 * the main thread.
	 */
	private static final int OPEN_FILE = 0;
	private static final int OPEN_START = 1;
	private static final int OPEN_SUCCESS = 2;
	private static final int OPEN_FAILED = 3;
	private static final int HW_FAILED = 4;
	private static final int BUFFER_START = 5;
	private static final int BUFFER_PROGRESS = 6;
	private static final int BUFFER_COMPLETE = 7;
	private static final int SEEK_START = 8;
	private static final int SEEK_COMPLETE = 9;
	private static final int BUFFER_UPDATE = 10;
	/**
	 * Public code posted by sendCollectReq when the server answers status "100"; the handler then
	 * marks the collect button selected.
	 */
	public final static int COLLECTION_SUCCESS = 20;

	/**
	 * Values stored in GESTURE_FLAG; onScroll picks one from the first scroll of each touch, and
	 * ACTION_UP resets the flag to 0.
	 */
	private static final int GESTURE_MODIFY_PROGRESS = 1;
	private static final int GESTURE_MODIFY_VOLUME = 2;
	/**
	 * Minimum scroll distance per event, in dip, converted with DensityUtil.dip2px; a scroll event
	 * shorter than this leaves volume or position unchanged.
	 */
	private static final float STEP_VOLUME = 2f;
	private static final float STEP_PROGRESS = 2f;

	/**
	 * Assigned in onServiceConnected and cleared in onServiceDisconnected; every player call goes
	 * through isInitialized(), which also checks this for null.
	 */
	private VideoService videoService;
	private VideoView videoView;
	/**
	 * Together with surfaceCreated and serviceConnected this forms the start handshake: whichever
	 * of onSurfaceCreated or onServiceConnected runs second posts OPEN_FILE. `created` also gates
	 * isInitialized().
	 */
	private boolean created = false;
	private boolean surfaceCreated = false;
	private boolean serviceConnected = false;
	/**
	 * Read from the "hwcoder" extra and passed to both VideoView and VideoService; HW_FAILED sets
	 * it to false and re-initialises the view with it.
	 */
	private boolean Ishwcoder;
	/**
	 * From the "network" extra, default true. When true, startPlayer checks connectivity before
	 * starting, and SEEK_START shows the loading layout instead of resuming at once.
	 */
	private boolean network;
	/**
	 * One-element array handed to videoService.initialize; an empty first entry makes OPEN_FILE
	 * show the course cover instead of opening a stream.
	 */
	private String[] video_path;
	private String video_name;
	/**
	 * Length in seconds from the "video_time" extra; a non-zero value fixes the total time in
	 * setVideoTime, otherwise MSG_SHOW reads the duration from the player.
	 */
	private int video_time;
	/**
	 * Resume position in milliseconds, taken from the player in onPause and onStop and passed back
	 * on re-initialisation in onStart and onActivityResult.
	 */
	private long startpos;
	ImageView btnCollect;
	AsyncCollectCourseware collectAysnc;
	/**
	 * Codes posted by the sendCourseIsCollection thread to report collect and thumb-up state to
	 * the main thread.
	 */
	public final static int REQUEST_COLLECT_STATE_SUCCESS = 200;// 请求收藏状态成功
	public final static int REQUEST_COLLECT_STATE_FAILED = 201;// 请求收藏状态失败
	public final static int IS_COLLECT_TRUE = 202;// 收藏状态为真
	public final static int IS_COLLECT_FALSE = 203;// 收藏状态为假
	public final int IS_THUMBUP_TRUE = 220;// 点赞状态为真
	public final int IS_THUMBUP_FALSE = 230;// 点赞状态为假
	/**
	 * Outcome codes of the saveWatchHistory thread; REQUEST_SUCCESS triggers the task check, the
	 * local history insert and the history broadcast.
	 */
	public final static int REQUEST_SUCCESS = 211;// 请求成功
	public final static int REQUEST_FAILED = 221;// 请求失败
	public final int THUMBUP_SUCCESS = 240;// 点赞成功
	private TextView course_name, time_text;
	private ImageButton play_quan_button;
	private RelativeLayout videoLayout;
	private ImageView shareBtn, returnImage;
	/**
	 * Set once initMediaControllerView has bound the controller views; show(), onScroll and
	 * onSingleTapUp do nothing before that.
	 */
	private boolean isInitController = false;
	private PowerImageView powerimageview_view;
	/**
	 * "1" while the courseware is collected, "0" otherwise; sent as collectionType by
	 * sendCollectReq and exposed through getCollectionType.
	 */
	public String collectionType = "0";
	private String courseId = "";// 课程ID
	private String userId = "";
	private String courseWareId = "";
	/**
	 * Extras of the launching intent. parseIntent adds "coursewareId" to it, the tab fragments get
	 * it as arguments, and the share button adds "courseWareId" before passing it on.
	 */
	private Bundle bundle = null;
	PagerSlidingTabStrip tabs;

	/**
	 * Size handed to videoView.setVideoLayout. In portrait it is full width by two fifths of the
	 * height, e.g. 1080x1920 gives 1080x768; in landscape it is the full display.
	 */
	private int dangqianwith = 0;
	private int dangqianheight = 0;
	private String coursePhoto;// 课程封面
	private String coursewareFreeId = "";
	private String coursewareFreePath = "";

	private CenterLayout video_root;
	private ImageButton back_button;
	private ImageButton play_button;
	private ImageView seek_no_iv;
	
	
	private TextView tv_video_name;
	private TextView mediacontroller_time_current;
	private TextView mediacontroller_time_total;
	private TextView download_speed;
	private TextView loadingMessage;
	private SeekBar seekBar;
	private ImageView gravity_switch;
	ImageView thumbup_button;
	ImageView vote_button;
	private LinearLayout loadingLayout;
	ViewPager courseViewPager;
	DisplayMetrics dm;
	/**
	 * Counts BUFFER_PROGRESS polls that found the buffer under 100%; the hint toast is shown only
	 * when the count reaches exactly 4.
	 */
	private int loadLayoutOpearCount = 0;
	/**
	 * From the "iswifitixing" extra; when true, initWifi warns if the device is not on Wi-Fi.
	 */
	private boolean isWifi = false;
	Dialog dialogBuy;
	View dialogBuyView;
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;
	/**
	 * Local store for watch history rows, written in the REQUEST_SUCCESS case.
	 */
	WatchHistoryTime watchhistorytime = new WatchHistoryTime();
	private boolean offline = false;
	String curWifiIpAddress = "";
	private String customId = "";
	private MyToast myToast;
	/**
	 * Sum of end minus begin over all stored segments, computed in saveEffectiveTime and sent as
	 * playTime; overlapping segments are counted twice.
	 */
	int playTimeByUser = 0;// 记录依据视屏长度统计的有效时间
	/**
	 * Total length in seconds minus the not-watched seconds. It is sent as effectiveTime and
	 * compared with taskStandard in REQUEST_SUCCESS.
	 */
	int playEffectiveTime = 0;
	/**
	 * Stored segments joined as "begin-end" pairs separated by commas, e.g. "0-30,60-90", and
	 * handed to GetRangNum.getNum together with the total length.
	 */
	String userWacthedStrPieces = "";
	List<String> pieceLists = new ArrayList<String>();
	String[] piecesStrArray;

	private PlayEffectiveTime ePlaytime = new PlayEffectiveTime();
	float seekBarWidth = 0;
	
	/**
	 * Seek bar width divided by the total seconds; e.g. a 600 px bar over 300 s gives 2 px/s, so
	 * an unwatched range 30-60 is drawn from x=60 to x=120.
	 */
	float pixelsPerSecond;
	int screenHeight = 0;
	/**
	 * Set by pause, seek-bar drag, progress gestures and the share return. When the next MSG_SHOW
	 * reads the duration it clears this flag instead of recording a segment.
	 */
	boolean isSeekBarDrag =false;
	/**
	 * Codes for `mHandler`, which drives the controller; they are kept apart from the `handler`
	 * codes.
	 */
	private final int MSG_SHOW = 11;
	private final int MSG_HIDE = 22;
	private final int MSG_UPDATE_PLAY_TIME = 33;
	private final int MSG_UPDATE_SEEK_BAR = 44;
	private final int MSG_TIME_TICK = 55;
	
	private boolean download_speed_show = false;
	private boolean isDraging = false;
	private boolean isshow = false;
	/**
	 * Becomes true once setVideoTime receives a non-zero length; while false, every MSG_SHOW
	 * re-reads the duration and refreshes the watched data.
	 */
	private boolean video_time_know = false;
	/**
	 * Total length in milliseconds; code that needs seconds divides it by 1000.
	 */
	private long video_total_time = 0;
	/**
	 * Counts MSG_SHOW passes made while the length is unknown. The first pass uses
	 * initWatchedData; later passes first close the current segment and then use initWatchedData2.
	 * SEEK_COMPLETE refreshes only when the count is above 0.
	 */
	int myCount = 0;
	/**
	 * Once either flag is set, SEEK_COMPLETE, MSG_SHOW, drag start and onPlaybackComplete stop
	 * writing segments for this courseware.
	 */
	boolean isWatchFinished = false;
	boolean isWatchedAll = false;
	int watchTotalTime = 0;
	/**
	 * Segments loaded from PlayEffectiveTime for the current user and courseware.
	 */
	List<PlayEffectiveTime> playEffectiveLists = new ArrayList<PlayEffectiveTime>();
	/**
	 * Unwatched ranges as "begin-end" strings, in seconds; createViewBitmap draws each one as a
	 * red line under the seek bar.
	 */
	List<String> notpiecesList = new ArrayList<String>();
	
	RelativeLayout videoTopView = null;
	RelativeLayout videoBottomView = null;
	boolean isHide = false;
	private PointF startPoint = new PointF();
	private float startDis;
	
	Paint mLinePaint = new Paint();
	private boolean isGravitySwitch = false;
	/**
	 * Four tab titles that MyPagerAdapter reads; initView replaces the first title when
	 * taskStandard is set.
	 */
	private String[] titles = new String[] { "目录", "简介", "答题", "赞" };

	/**
	 * Broadcast with the action "com.ixvarex.history.finish", sent after a history save succeeds.
	 */
	Intent historyFinishVideo = new Intent();
	/**
	 * "1" marks a vote courseware; the receiver then shows the vote button in place of the collect
	 * button.
	 */
	private String ifVote = "0";//是否是投票课程
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registers this activity with the application object.
		WeiKeApplication.getInstance().addActivity(this);
		// Courseware selection arrives through this broadcast, and onDestroy unregisters the
		// receiver.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixvarex.wky.COURSEWARE");
		registerReceiver(myReceiver, intentFilter);
		initGravitySensorManager();
		// The Vitamio library check is skipped on Android M (API 23). On other versions a failed
		// check returns before the layout is inflated, and any exception from the check is
		// ignored.
		try {
			if (getAndroidOSVersion() != Build.VERSION_CODES.M
					&& !LibsChecker.checkVitamioLibs(this))
				return;
		} catch (Exception e) {
		}

		StorageUtils.getOwnCacheDirectory(getApplicationContext(),	"weikeremote/Cache/VIDEO");

		// Volume keys control the music stream, which is the same stream the vertical swipe
		// gesture changes.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_course_detail);
		dm = new DisplayMetrics();
		Display display = getWindowManager().getDefaultDisplay();
		display.getMetrics(dm);
		// Kept for createViewBitmap, which derives the stroke width of the unwatched-range lines
		// from it.
		screenHeight = dm.heightPixels;
		// Must run before initView, which reads taskStandard for the tab titles and courseName for
		// the title text.
		parseIntent(getIntent());

		myToast = MyToast.getInstance();
		// Setting `created` lets isInitialized() report true once the service has initialised.
		created = true;

		// The service is not yet bound here, so isInitialized() is false and initWifi only shows
		// the dialog without pausing.
		initWifi();
		initView();
		initVideoTopAndBot();
		initGestureView();
		// Local IP address, sent as deviceIP with the watch history.
		curWifiIpAddress = Network.getLocalIpAddress(this);
	}

	
	/**
	 * Looks up the accelerometer. The listener is registered on OPEN_SUCCESS, in onResume when
	 * auto-rotation is on, and from the gravity switch; it is unregistered in onPause and
	 * onDestroy.
	 */
	private void initGravitySensorManager( ) {
		mSensorManager = (SensorManager) this.getSystemService(Context.SENSOR_SERVICE);
		mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}
	

	/***
	 * 最新的播放数据任务结果显示
	 */
	private void initWatchedData() {

		// Rebuilds the watched totals from the stored segments, for logged-in users only. Example:
		// total 300 s, and getNum yields "100-150": totalNotWatch is 50 and playEffectiveTime is
		// 250.
		if (!StringHelper.isNullOrEmpty(userId)) {
			watchTotalTime = 0;// 课件总的播放时间
			pieceLists.clear();// 播放碎片数据
			playEffectiveTime = 0;// 播放有效时间
			notpiecesList.clear();// 没有播放碎片

			userWacthedStrPieces = "";// 用户播放的碎片数据

			playEffectiveLists = ePlaytime.getAllDatas(this, userId, courseWareId);
			int totalNotWatch = 0;
			// Besides returning the unwatched ranges, getNotWatchPieces refills pieceLists and
			// userWacthedStrPieces and adds to watchTotalTime, which is overwritten further down.
			String[] notWatchArray = getNotWatchPieces(playEffectiveLists);

			// With a single range the signed difference is kept; with several ranges absolute
			// values are summed. Only the single-range case can therefore produce a negative
			// totalNotWatch.
			if (notWatchArray.length == 1) {
				notpiecesList.add(notWatchArray[0]);
				int lineIndex = notWatchArray[0].indexOf("-");
				String StartValue = notWatchArray[0].substring(0, lineIndex);
				String endValue = notWatchArray[0].substring(lineIndex + 1,
						notWatchArray[0].length());
				int startValue = Integer.valueOf(StartValue);
				int EndValue = Integer.valueOf(endValue);
				int starend_value = EndValue - startValue;
				totalNotWatch  = totalNotWatch+starend_value;
			} else {
				for (int i = 0; i < notWatchArray.length; i++) {
					notpiecesList.add(notWatchArray[i]);
					int lineIndex = notWatchArray[i].indexOf("-");
					String StartValue = notWatchArray[i].substring(0,
							lineIndex);
					String endValue = notWatchArray[i].substring(lineIndex + 1,
							notWatchArray[i].length());
					int startValue = Integer.valueOf(StartValue);
					int EndValue = Integer.valueOf(endValue);

					int starend_value = EndValue - startValue;
					int starend_value_abs = Math.abs(starend_value);
					totalNotWatch  = totalNotWatch+starend_value_abs;
				}
			}

			// The video counts as fully watched only when nothing is unwatched and the length is
			// positive, e.g. 300 s total with totalNotWatch 0.
			if (totalNotWatch >= 0) {
				int totalWatch = (int) (video_total_time / 1000 - totalNotWatch);
				playEffectiveTime = totalWatch;
				watchTotalTime = playEffectiveTime;// 累计下来的有效时间
				if (video_total_time / 1000 == watchTotalTime&& watchTotalTime > 0) {
					isWatchedAll = true;
				}
			} else {
				// A negative total (single range with end below begin) is treated as the whole
				// video watched, and playEffectiveTime gets the full length.
				if (totalNotWatch < 0) {
					playEffectiveTime = (int) (video_total_time / 1000);
					isWatchedAll = true;
				}
			}
		}
	}

	/***
	 * 更新最新的播放数据结果显示
	 */

	private void initWatchedData2() {

		// Same computation as initWatchedData, used by MSG_SHOW after its first pass. It also sets
		// isWatchFinished, and in the negative case it leaves playEffectiveTime at 0 instead of
		// the full length.
		if (!StringHelper.isNullOrEmpty(userId)) {
			watchTotalTime = 0;// 课件总的播放时间
			pieceLists.clear();// 播放碎片数据
			playEffectiveTime = 0;// 播放有效时间
			notpiecesList.clear();// 没有播放碎片

			userWacthedStrPieces = "";// 用户播放的碎片数据

		    playEffectiveLists = ePlaytime.getAllDatas(this, userId, courseWareId);
			int totalNotWatch = 0;
			String[] notWatchArray = getNotWatchPieces(playEffectiveLists);

			if (notWatchArray.length == 1) {
				notpiecesList.add(notWatchArray[0]);
				int lineIndex = notWatchArray[0].indexOf("-");
				String StartValue = notWatchArray[0].substring(0, lineIndex);
				String endValue = notWatchArray[0].substring(lineIndex + 1,
						notWatchArray[0].length());
				int startValue = Integer.valueOf(StartValue);
				int EndValue = Integer.valueOf(endValue);
				int starend_value = EndValue - startValue;
				totalNotWatch  = totalNotWatch+starend_value;
			} else {
				for (int i = 0; i < notWatchArray.length; i++) {
					notpiecesList.add(notWatchArray[i]);
					int lineIndex = notWatchArray[i].indexOf("-");
					String StartValue = notWatchArray[i].substring(0,
							lineIndex);
					String endValue = notWatchArray[i].substring(lineIndex + 1,
							notWatchArray[i].length());
					int startValue = Integer.valueOf(StartValue);
					int EndValue = Integer.valueOf(endValue);

					int starend_value = EndValue - startValue;
					int starend_value_abs = Math.abs(starend_value);
					totalNotWatch  = totalNotWatch+starend_value_abs;
				}
			}

			if (totalNotWatch >= 0) {
				int totalWatch = (int) (video_total_time / 1000 - totalNotWatch);
				playEffectiveTime = totalWatch;
				watchTotalTime = playEffectiveTime;// 累计下来的有效时间
				if (video_total_time / 1000 == watchTotalTime&& watchTotalTime > 0) {
					isWatchFinished = true;
                    isWatchedAll = true;
				}
			} else {
				if (totalNotWatch < 0) {
					isWatchFinished = true;
					isWatchedAll = true;
				}
			}
		}
	}

	/**
	 * 计算出未播放碎片
	 */
	private String[] getNotWatchPieces(List<PlayEffectiveTime> list) {
		// Turns each stored segment into "begin-end"; a missing end time counts as 0. The joined
		// list and the total seconds go to GetRangNum.getNum, and its comma-separated result is
		// returned as the unwatched ranges.
		String notWatch;
		for (int i = 0; i < list.size(); i++) {
			int startValue = Integer.valueOf(list.get(i).getBeginTime());
			int endValue = Integer
					.valueOf(StringHelper.isNullOrEmpty(list.get(i)
							.getEndTime()) ? "0" : list.get(i).getEndTime());
			pieceLists.add(startValue + "-" + endValue);
			int Watch = endValue - startValue;
			watchTotalTime += Watch;
		}
		// 解析没有播放的时间数据
		for (int i = 0; i < pieceLists.size(); i++) {
			if (i < pieceLists.size() - 1) {
				userWacthedStrPieces = userWacthedStrPieces + pieceLists.get(i)
						+ ",";
			} else {
				if (i == pieceLists.size() - 1) {
					userWacthedStrPieces = userWacthedStrPieces
							+ pieceLists.get(i);
				}
			}
		}
		// When nothing has been stored, "0-0" is passed so getNum always gets at least one range.
		if (userWacthedStrPieces.equals("")) {
			userWacthedStrPieces = "0-0";
			notWatch = GetRangNum.getNum(userWacthedStrPieces,
					String.valueOf((video_total_time / 1000)));//video_total_time/1000 课件总长度
		} else {
			notWatch = GetRangNum.getNum(userWacthedStrPieces,
					String.valueOf((video_total_time / 1000)));
		}
		return notWatch.split(",");
	}

	private void initWifi() {
		// 初始化
		// 1.判断是wifi学习
		if (isWifi) {
			// Only when the Wi-Fi reminder extra was set. The dialog is built once, and playback
			// is paused first if the player is already running.
			if (!Network.isWifi(this)) {
				// 给警告提示
				initBuyDialog("当前不在wifi环境下\n快去设置您的网络吧！");
				if (isInitialized()) {
					doPauseResume();
				}
				dialogBuy.show();
			}
		}
	}

	private void initMediaControllerView() {
		// Binds the controller views once; attachMediaController calls this on every OPEN_SUCCESS.
		if (isInitController) {
			return;
		}

		back_button = ((ImageButton) findViewById(R.id.back_button));
		play_button = ((ImageButton) findViewById(R.id.play_button));
		tv_video_name = (TextView) findViewById(R.id.tv_video_name);
		time_text = (TextView) findViewById(R.id.time_text);
		download_speed = (TextView) findViewById(R.id.download_speed);
		mediacontroller_time_current = (TextView) findViewById(R.id.time_current);
		mediacontroller_time_total = (TextView) findViewById(R.id.time_total);
		seekBar = ((SeekBar) findViewById(R.id.seekbar));

		play_button.setOnClickListener(onClickListener);
		back_button.setOnClickListener(onClickListener);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		isInitController = true;//控制器加载成功
	
		seek_no_iv = (ImageView) findViewById(R.id.seek_no_iv);
		// Redraws the unwatched-range overlay on a seek bar layout pass whenever `bitx` is false.
		// MSG_SHOW, SEEK_COMPLETE and onConfigurationChanged clear `bitx` to force the next
		// redraw.
		seekBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){

			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				seekBarWidth = v.getWidth();
				if(!bitx){
					seek_no_iv.setImageBitmap(null);
					// Recomputed here so it follows the current bar width, which changes between
					// portrait and landscape.
					pixelsPerSecond = seekBarWidth/(video_total_time/1000);
					Bitmap bitmap = createViewBitmap(seek_no_iv,v.getWidth(),v.getHeight()); 
					seek_no_iv.setImageBitmap(bitmap);
					// Keeps the seek bar drawn above the overlay image so its thumb stays visible.
					seekBar.bringToFront();
						
					bitx = true;
				}
				
			}
			
		});
	
	}
	
	boolean bitx = false;
	/**
	 * Paints one red horizontal line per unwatched range, 5 px below the vertical middle, then
	 * draws the view itself on top. The stroke width is screenHeight/256 with integer division,
	 * e.g. 1920/256 = 7.
	 */
	public Bitmap createViewBitmap(View v, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		mLinePaint.setColor(Color.RED);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStrokeWidth(screenHeight/256);
		for(int i = 0;i<notpiecesList.size();i++){
			String tem01 = notpiecesList.get(i);
			int index_line = tem01.indexOf("-");
			String str_begin = tem01.substring(0, index_line);
			String str_end = tem01.substring(index_line+1, tem01.length());
			int begin = Integer.valueOf(str_begin);
			int end = Integer.valueOf(str_end);
			
			canvas.drawLine(begin*pixelsPerSecond, (height/2)+5, end*pixelsPerSecond, (height/2)+5, mLinePaint);
		}
		
		v.draw(canvas);
		return bitmap;
	}

	private void initView() {
		dm = getResources().getDisplayMetrics();
		courseViewPager = (ViewPager) findViewById(R.id.viewpager_course_detail);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs_course_detail);
        // In task mode the first tab is titled as a task list instead of a catalogue.
        if(!StringHelper.isNullOrEmpty(taskStandard)){
			
			titles = new String[] { "任务", "简介", "答题", "赞" };
		}
		
		
		courseViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		tabs.setViewPager(courseViewPager);
		// A limit of 4 keeps all four tab fragments alive instead of recreating them on swipes.
		courseViewPager.setOffscreenPageLimit(4);

		setTabsValue();
		returnImage = (ImageView) findViewById(R.id.imageview_course_detail_return);
		returnImage.setOnClickListener(this);
		shareBtn = (ImageView) findViewById(R.id.btn_share_else_platform);
		shareBtn.setOnClickListener(this);
		getWindow().setBackgroundDrawable(null);
		loadingLayout = (LinearLayout) findViewById(R.id.loading);
		loadingMessage = (TextView) findViewById(R.id.loading_message);
		powerimageview_view = (PowerImageView) findViewById(R.id.powerimageview_view);
		
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setLongClickable(true);
		videoView.setOnTouchListener(this);
		// This activity is both surface callback and player listener, so onSurfaceCreated can
		// start the open handshake.
		videoView.initialize(this, this, Ishwcoder);
		
		play_quan_button = (ImageButton) findViewById(R.id.play_quan_button);
		play_quan_button.setOnClickListener(this);
		tv_video_name = (TextView) findViewById(R.id.tv_video_name);
		
		video_root = (CenterLayout) findViewById(R.id.video_root);
		// Portrait sizing: full width and two fifths of the display height; onConfigurationChanged
		// repeats the same rule.
		int mSurfaceViewWidth = dm.widthPixels;
		int mSurfaceViewHeight = dm.heightPixels;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lp.width = mSurfaceViewWidth;
		lp.height = (mSurfaceViewHeight * 2) / 5;
		dangqianwith = mSurfaceViewWidth;
		dangqianheight = (mSurfaceViewHeight * 2) / 5;
		videoLayout = (RelativeLayout) findViewById(R.id.layout_);
		video_root.setLayoutParams(lp);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dangqianwith, dangqianheight);
		videoLayout.setLayoutParams(params);
		videoView.getHolder().setFixedSize(lp.width, lp.height);
		play_quan_button.setImageResource(R.drawable.video_large);

		btnCollect = (ImageView) findViewById(R.id.collection_button);
		btnCollect.setOnClickListener(this);
		course_name = (TextView) findViewById(R.id.course_name);
		course_name.setText(courseName);
		
		gravity_switch = (ImageView)findViewById(R.id.gravity_switch);
		gravity_switch.setOnClickListener(this);
		gravity_switch.setVisibility(View.GONE);
		thumbup_button = (ImageView)findViewById(R.id.thumbup_button);
		thumbup_button.setOnClickListener(this);
		
		vote_button = (ImageView)findViewById(R.id.vote_button);
		vote_button.setOnClickListener(this);
		
		// On Android M no service is bound; the cover image is shown, and the receiver hands video
		// to the system player.
		if(getAndroidOSVersion()== Build.VERSION_CODES.M){
			powerimageview_view.setVisibility(View.VISIBLE);
			setVideoLoadingLayoutVisibility(View.GONE);
			video_root.setVisibility(View.GONE);
		}
	}

	public String getCollectionType() {
		return collectionType;
	}

	/**
	 * Besides clearing the state, broadcasts "com.ixvarex.mycollection.refresh";
	 * setButtonStateTrue sends no broadcast.
	 */
	public void setButtonStateFalse() {
		btnCollect.setSelected(false);
		collectionType = "0";
		Intent refreshMyCollec = new Intent();
		refreshMyCollec.setAction("com.ixvarex.mycollection.refresh");
		sendBroadcast(refreshMyCollec);

	}

	public void setButtonStateTrue() {
		btnCollect.setSelected(true);
		collectionType = "1";
	}

	private void setTabsValue() {
		// 设置Tab是自动填充满屏幕的
		tabs.setShouldExpand(true);
		// 设置Tab的分割线是透明的
		tabs.setDividerColor(Color.TRANSPARENT);
		// 设置Tab底部线的高度
		tabs.setUnderlineHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		// 设置Tab Indicator的高度
		tabs.setIndicatorHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, dm));
		// 设置Tab标题文字的大小
		tabs.setTextSize((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, dm));
		// 设置Tab Indicator的颜色
		tabs.setIndicatorColor(Color.parseColor("#45c01a"));
		// 设置选中Tab文字的颜色
		tabs.setSelectedTextColor(Color.parseColor("#45c01a"));
		// 取消点击Tab时的背景色
		tabs.setTabBackground(0);
	}

	/**
	 * Serves the four tabs. getItem creates each fragment on first request and caches it in an
	 * activity field, so repeated calls return the same instance. Positions 0, 1 and 3 receive
	 * `bundle` as arguments; the test fragment gets none.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				if (selectFragment == null ) {
					selectFragment = new SelectCourseNumFragment();
					selectFragment.setArguments(bundle);

				}
				fragment = selectFragment;
				break;

			case 1:
				if (briefFrament == null ) {
					briefFrament = new CourseBriefFragment();
					briefFrament.setArguments(bundle);

				}
				fragment = briefFrament;
				break;
			case 2:// 答题
				if (testFragment == null) {
					testFragment = new TestFragment();
				}
				fragment = testFragment;
				break;
		
			case 3:// 赞
				if (thumbupFragment == null) {
					thumbupFragment = new ThumbupFragment();
					thumbupFragment.setArguments(bundle);
				}
				fragment = thumbupFragment;
				break;
			
			}
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}

	};

	@Override
	public void onClick(View v) {
		// Collect, share, vote and thumb-up all send logged-out users to LoginActivity with flag 4
		// instead of acting.
		switch (v.getId()) {
		case R.id.collection_button:// 收藏
			if (StringHelper.isNullOrEmpty(userId)) {
				showToast("请先登录~");
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 4);
				openActivity(LoginActivity.class, bundle);
			} else {
				// 需要刷新后台
				collectAysnc = new AsyncCollectCourseware(this);
				if (!StringHelper.isNullOrEmpty(courseWareId)) {
					MobclickAgent.onEvent(this, "playvedio_collections", "点击视频收藏");
					collectAysnc.execute(courseWareId);
				} else {
					showToast("请选择播放课件");
				}
			}

			break;
		case R.id.imageview_course_detail_return:
			BackDown();
			break;
		case R.id.play_button:
			show();
			doPauseResume();
			break;

		// Toggles between landscape and portrait. Leaving fullscreen here sets isGravityh, so
		// onSensorChanged ignores sideways tilt until an upright reading clears it again.
		case R.id.play_quan_button:
			if (!isQuan) {
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					//不一致才需要设置
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				
				play_quan_button.setImageResource(R.drawable.video_small);
				isQuan = true;
			} else {
				if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
				play_quan_button.setImageResource(R.drawable.video_large);
				isQuan = false;
				isGravityh = true;
			}
			break;
		// isGravitySwitch is true while auto-rotation is off, so a click in that state registers
		// the listener and switches the icon; otherwise it unregisters the listener.
		case R.id.gravity_switch:
			if(isGravitySwitch){//自动重力开关
				mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
				gravity_switch.setBackgroundResource(R.drawable.kai);
				isGravitySwitch = false;
				if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
					isGravity = true;
				}else if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					isGravityh = false;
				}
			}else{
				mSensorManager.unregisterListener(this,mSensor);
				gravity_switch.setBackgroundResource(R.drawable.guan);
				isGravitySwitch = true;
			}
			break;
		case R.id.btn_share_else_platform://分享
			if (StringHelper.isNullOrEmpty(userId)) {
				showToast("请先登录~");
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 4);
				openActivity(LoginActivity.class, bundle);
			} else {
				if (!StringHelper.isNullOrEmpty(courseWareId)) {
					MobclickAgent.onEvent(this, "playvedio_share", "点击视频分享");
					// Only course types "0" and "1" can be shared; any other value, including the
					// initial empty string, shows the document toast.
					if (!courseType.equals("0") && !"1".equals(courseType)){
						showToast("抱歉~文档类型的课件暂不支持分享~");
					}else{
						Intent intent = new Intent(this, ShareVideoActivity.class);
						// Request code 1 is what onActivityResult checks for the share return.
						bundle.putString("courseWareId", courseWareId);
						intent.putExtras(bundle);
						startActivityForResult(intent, 1);
						overridePendingTransition(R.anim.push_up_in,R.anim.push_up_out);
					}
				} else {
					Toast.makeText(this, "亲，您还没有选择课件哦~", 1000).show();
				}
			}
			break;
		case R.id.btn_dialog_buy_cancel:// 取消
			dialogBuy.dismiss();
			break;
		// Opens the system wireless settings screen through an explicit component.
		case R.id.btn_dialog_buy_confirm:// 打开网络设置
			dialogBuy.dismiss();
			Intent mIntent = new Intent();   
			ComponentName comp = new ComponentName("com.android.settings",
					 "com.android.settings.WirelessSettings");
			mIntent.setComponent(comp);
			mIntent.setAction("android.intent.action.VIEW");
			startActivity(mIntent);
			break;
		case R.id.vote_button://此课件是否投票课程
			if (StringHelper.isNullOrEmpty(userId)) {
				showToast("请先登录~");
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 4);
				openActivity(LoginActivity.class, bundle);
			} else {
				voteAsync = new AsyncVoteCourseware(this);
				if (!StringHelper.isNullOrEmpty(courseWareId)) {
					voteAsync.execute(courseWareId);
				} else {
					showToast("请选择播放课件");
				}
			}
			break;
		case R.id.thumbup_button://点赞赞
			if (StringHelper.isNullOrEmpty(userId)) {
				showToast("请先登录~");
				Bundle bundle = new Bundle();
				bundle.putInt("flag", 4);
				openActivity(LoginActivity.class, bundle);
			} else {
				// 向后台点赞数据
				thumbupAsync = new AsyncThumbupCourseware(this);
				if (!StringHelper.isNullOrEmpty(courseWareId)) {
					MobclickAgent.onEvent(this, "playvedio_thumbup", "点击视频点赞");
					thumbupAsync.execute(courseWareId);
				} else {
					showToast("请选择播放课件");
				}
			}
			break;
		}

	}

	AsyncVoteCourseware voteAsync;
	/**
	 * 分享View返回的逻辑
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 2 from the share screen re-initialises the player at startpos. The
		// flags make the next SEEK_COMPLETE refresh the watched data and the next MSG_SHOW skip
		// segment writing. In task mode it also raises the Constants task-refresh flags.
		if (requestCode == 1) {
			if (resultCode == 2) {
				if (isInitialized()) {
					videoService.initialize(this, video_path, startpos,Ishwcoder, offline, video_name);
					isCurPause = true;
					isSeekBarDrag = true;
					isPlay = false;
					if(!StringHelper.isNullOrEmpty(taskStandard)){
						
						Constants.isFinishSubtask = true;
						Constants.isRefreshTask = true;
					}
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from another screen shows the controller and clears isPlay, so the next
		// onBufferComplete may resume playback.
		if (isInitialized()) {
			show();
			isPlay = false;
		}

	}

	/****
	 * 收藏课程课件的请求参数
	 */

	public int sendCollectReq(String courseWareid) {
		// Overwrites courseWareId, sends the collect request and returns 100 for status "100", 0
		// for any other non-empty status, and -100 when offline, on an empty reply, for status
		// "-100" or on a JSON error.
		courseWareId = courseWareid;
		int result = -100;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initCollectParams(
					userId, courseWareId, collectionType, "android")));
			String content = HttpPostHelper.download("sendCoursewareCollection",
					params);
			if (!StringHelper.isNullOrEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String status = jsonObject.optString("status");
					if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
						result = 100;
						handler.sendEmptyMessage(COLLECTION_SUCCESS);
					} else if (!StringHelper.isNullOrEmpty(status)
							&& status.equals("-100")) { // -100
						// 请求失败
						result = -100;
					} else {
						// 数据出差
						result = 0;
					}

				} catch (JSONException e) {
					// 数据异常
				}
			}
		}
		return result;
	}

	private String initCollectParams(String userId, String coursewareId,
			String collectionType, String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("coursewareId", coursewareId);
			jsonObject.put("collectionType", collectionType);
			jsonObject.put("mobileType", mobileType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	private void parseIntent(Intent intent) {
		video_time = intent.getIntExtra("video_time", 0);
		Ishwcoder = intent.getBooleanExtra("hwcoder", false);
		network = intent.getBooleanExtra("network", true);
		// Default title, replaced by a fixed title for free coursewares and by the courseware name
		// on each selection broadcast.
		video_name = "百元哥";
		startpos = 0;
		bundle = intent.getExtras();

		if (bundle != null) {
			userId = bundle.getString("userId");
			customId = bundle.getString("customerId");
			
			taskStandard = bundle.getString("task_standard");
			
			
			courseName = bundle.getString("courseName");
			coursewareFreeId = bundle.getString("coursewareFreeId");// 课件免费的Id
			coursewareFreePath = bundle.getString("coursewareFreePath");// 课件免费的原始路径
			courseId = bundle.getString("courseId");
			coursePhoto = bundle.getString("coursePhoto");// 课程封面
			isWifi = bundle.getBoolean("iswifitixing");
			offline = bundle.getBoolean("offline");
		}
		// Without a free path, video_path holds an empty string, which makes OPEN_FILE show the
		// cover.
		if (StringHelper.isNullOrEmpty(coursewareFreePath)) {
			video_path = new String[] { "" };
		} else {
			video_name = "免费课件";
			video_path = new String[] { coursewareFreePath };
		}
		// Puts "coursewareId" into `bundle` before initView hands it to the fragments, as an empty
		// string when no free courseware was given.
		if (StringHelper.isNullOrEmpty(coursewareFreeId)) {
			courseWareId = "";
			bundle.putString("coursewareId", courseWareId);
		} else {
			courseWareId = coursewareFreeId;
			bundle.putString("coursewareId", courseWareId);
		}
	}

	@Override
	public void onSurfaceCreated(SurfaceHolder holder) {
		// Half of the start handshake; the other half is onServiceConnected.
		surfaceCreated = true;
		if (serviceConnected)
			handler.sendEmptyMessage(OPEN_FILE);
	}

	@Override
	public void onSurfaceChanged(SurfaceHolder holder, int format, int width,int height) {
		if (videoService != null)
			setVideoLayout();
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder holder) {
		// Stops playback when the surface goes away, so the player is not left rendering into a
		// destroyed surface.
		if (videoService != null && videoService.isInitialized()&& videoService.isPlaying()) {
			videoService.stop();
		}
	}

	public void sendCourseIsCollection() {
		// Asks the server for collect and thumb-up state on a background thread and posts the
		// answers to `handler`. A status other than "100" or "-100" posts nothing; offline posts
		// the network-error code.
		if (!StringHelper.isNullOrEmpty(userId)) {
			if (isConnNet(this)) {
				// 向后台请求收藏状态
				Thread thread = new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("params",
								initIsCollectParams(userId, courseWareId,
										"android")));
						String content = HttpPostHelper.download(
								"sendCourseIsCollection", params);
						if (!StringHelper.isNullOrEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status)
										&& status.equals("100")) {
									JSONObject jsonObjectOne = jsonObject
											.getJSONObject("result");
									// 是否收藏
									boolean isCollect = jsonObjectOne
											.getBoolean("isCollection");
									// 是否点赞
									boolean isThumbup = jsonObjectOne
											.getBoolean("isThumbup");

									if (isCollect) {
										handler.sendEmptyMessage(IS_COLLECT_TRUE);
									} else {
										handler.sendEmptyMessage(IS_COLLECT_FALSE);
									}

									if (isThumbup) {
										handler.sendEmptyMessage(IS_THUMBUP_TRUE);
									} else {
										handler.sendEmptyMessage(IS_THUMBUP_FALSE);
									}
								} else if (!StringHelper.isNullOrEmpty(status)
										&& status.equals("-100")) {// -100//请求失败
									handler.sendEmptyMessage(REQUEST_COLLECT_STATE_FAILED);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(REQUEST_COLLECT_STATE_FAILED);
							}
						} else {
							handler.sendEmptyMessage(REQUEST_COLLECT_STATE_FAILED);
						}
					}
				};
				thread.start();
			} else {
				// 无网络连接
				handler.sendEmptyMessage(2001);
			}
		}
	}

	/**
	 * 初始化，判断当前课程是否收藏参数
	 */
	public String initIsCollectParams(String userId, String coursewareId,
			String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("coursewareId", coursewareId);
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Shows the message, if any, as a long toast, then finishes the activity.
	 */
	private void Exit(String message) {
		if (message != null) {
			ToastFactory.getLongToast(this, message).show();
		}
		finish();
	}

	/**
	 * True only after onCreate finished and the bound service reports itself initialised; every
	 * player call in this class checks it.
	 */
	private boolean isInitialized() {
		return created && videoService != null && videoService.isInitialized();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Attaches the listener and the surface first. It initialises only when the player is
			// not yet initialised and a path exists; otherwise it shows the cover and the return
			// button and hides the video area.
			case OPEN_FILE:// 播放器
				videoService.setPlayerListener(CourseDetailActivity.this);
				if (videoView != null)
					videoService.setDisplay(videoView.getHolder());
				if (!videoService.isInitialized()
						&& !StringHelper.isNullOrEmpty(video_path[0])) {
					videoService.initialize(CourseDetailActivity.this,
							video_path, startpos, Ishwcoder, offline,video_name);
				} else {
					powerimageview_view.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(coursePhoto,powerimageview_view, Constants.optionsVideo);
					returnImage.setVisibility(View.VISIBLE);
					returnImage.bringToFront();
					// 隐藏loading
					setVideoLoadingLayoutVisibility(View.GONE);
					video_root.setVisibility(View.GONE);

				}
				break;

			// Course types "1" and "2" are document types, shown as the cover; anything else shows
			// the loading layout over the video area.
			case OPEN_START:
				if (!"1".equals(courseType)&& !"2".equals(courseType)) {
					// 显示loading加载状态
					setVideoLoadingLayoutMessage(getResources().getString(
							R.string.player_loading));
					setVideoLoadingLayoutVisibility(View.VISIBLE);
					powerimageview_view.setVisibility(View.GONE);
					video_root.setVisibility(View.VISIBLE);
				} else {
					powerimageview_view.setVisibility(View.VISIBLE);
					setVideoLoadingLayoutVisibility(View.GONE);
					video_root.setVisibility(View.GONE);
				}
				break;
			// Applies config, starts playback, binds and shows the controller, enables tilt
			// sensing, and fetches collect and thumb-up state when user and courseware are known.
			case OPEN_SUCCESS:
				// 加载配置
				loadPlayerConfig();
				setVideoLoadingLayoutVisibility(View.GONE);
				powerimageview_view.setVisibility(View.GONE);
				video_root.setVisibility(View.VISIBLE);
				videoService.start();
				// 显示控制栏
				attachMediaController();
				mSensorManager.registerListener(CourseDetailActivity.this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);	
				gravity_switch.setVisibility(View.VISIBLE);
				if(!StringHelper.isNullOrEmpty(userId) && !StringHelper.isNullOrEmpty(courseWareId)){
					sendCourseIsCollection();
				}
				break;

			case OPEN_FAILED:
				
				powerimageview_view.setVisibility(View.VISIBLE);
				setVideoLoadingLayoutVisibility(View.GONE);
				video_root.setVisibility(View.GONE);
				break;
			// Falls back to software decoding by re-initialising the view with Ishwcoder set to
			// false.
			case HW_FAILED:
				// 初始化vitamio播放器
				if(videoService != null){
					Ishwcoder = false;
					videoView.initialize(CourseDetailActivity.this,CourseDetailActivity.this, Ishwcoder);
				}
				break;
			// Starts a one-second poll of the buffer progress.
			case BUFFER_START:
				setVideoLoadingLayoutVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(BUFFER_PROGRESS, 1000);
				updatePausePlay();
				break;
			// While the buffer is under 100%, keeps the player stopped, updates the percentage
			// text and re-posts itself every second; at 100% only the loading layout is hidden.
			case BUFFER_PROGRESS:
				if (videoService.getBufferProgress() >= 100.0f) {
					setVideoLoadingLayoutVisibility(View.GONE);
				} else {
					loadLayoutOpearCount++;
					if(loadLayoutOpearCount==4){
						if(myToast!= null){
							myToast.showToast(CourseDetailActivity.this,"亲，暂停会让它缓冲下吧~",R.drawable.sad);
						}
					}
					loadingMessage.setText("已加载 "+ (int) videoService.getBufferProgress() + "%");
					handler.sendEmptyMessageDelayed(BUFFER_PROGRESS, 1000);
					stopPlayer();
				}
				break;
			// Removes the pending poll so it stops re-posting itself.
			case BUFFER_COMPLETE:
				setVideoLoadingLayoutVisibility(View.GONE);
				handler.removeMessages(BUFFER_PROGRESS);
				updatePausePlay();
				break;
			case SEEK_START:
					if (network) {
						setVideoLoadingLayoutMessage(getResources().getString(
								R.string.player_loading));
						setVideoLoadingLayoutVisibility(View.VISIBLE);
					} else {
						startPlayer();
					}

				break;
			// After a pause or share return with data already loaded, refreshes the watched data.
			// It then redraws the overlay, resumes and opens a new segment at the current second;
			// e.g. seeking to 95 s in a 300 s video stores "95" and "300".
			case SEEK_COMPLETE:
				
				if(isCurPause){
					if (myCount > 0) {//前面有加载了前台数据
						initWatchedData();
					}
					isCurPause = false;
				}
				bitx = false;
				setVideoLoadingLayoutVisibility(View.GONE);
				startPlayer();
				//记录播放信息[这里是拖动计算有效时间]
				if(!isWatchedAll && !isWatchFinished){
						ePlaytime.insertPlayEffectiveTime(CourseDetailActivity.this,
								userId, courseWareId,
								String.valueOf(getCurrentPosition() / 1000),String.valueOf(getDuration() / 1000));// 拖动之后恢复读取数据存数据库
				}
				break;
			// percent is stored in a field by onBufferUpdate because the empty message carries no
			// value.
			case BUFFER_UPDATE:
				// 更新缓冲进度条
				if(isInitController){
					seekBar.setSecondaryProgress(percent);
				}
				break;
			case 2001:// 网络错误
				showToast("网络错误，请您稍后再试");
				break;
			case REQUEST_COLLECT_STATE_FAILED:
				showToast("获取课件收藏/点赞状态异常~");
				break;
			case IS_COLLECT_TRUE:
				btnCollect.setSelected(true);
				collectionType = "1";
				break;
			case IS_COLLECT_FALSE:
				btnCollect.setSelected(false);
				collectionType = "0";
				break;
			case COLLECTION_SUCCESS:// 收藏成功
				btnCollect.setSelected(true);
				break;
			case IS_THUMBUP_TRUE:
				thumbup_button.setSelected(true);
				thumbupType = "1";
				break;
			case IS_THUMBUP_FALSE:
				thumbup_button.setSelected(false);
				thumbupType = "0";
				break;
			case THUMBUP_SUCCESS:
				thumbup_button.setSelected(true);
				break;
			// taskStandard is parsed as whole seconds; e.g. "120" with playEffectiveTime 150 sends
			// the subtask-finish broadcast. The local row then stores the saved position and the
			// server's viewDate.
			case REQUEST_SUCCESS:
				//视频播发时长大于任务标准,就任务完成
				if(!StringHelper.isNullOrEmpty(taskStandard) && (Integer.valueOf(taskStandard)<=playEffectiveTime)){
					//发送广播到任务答题界面任务完成
				    taskFinishSubtask.setAction("com.ixvarex.subtask.finish");
				    taskFinishSubtask.putExtra("isFinishSubtask", true);
				    sendBroadcast(taskFinishSubtask);
				}
				//数据库保存数据
				watchhistorytime.insertArea(CourseDetailActivity.this, userId,courseId, saveCourseWareId, String.valueOf(currentPosition), time, StringUtils.formatDate(new Date(),"yyyy-MM-dd HH:mm:ss"));
				Log.e("time", watchhistorytime.isEmptyWithAreaDatabase(CourseDetailActivity.this)+userId+courseId+saveCourseWareId+" coursewareUri = "+coursewareUri+" "+ currentPosition+time);
				
				//发送广播到学习历史刷新继续学习同一课程更新时间
			    historyFinishVideo.setAction("com.ixvarex.history.finish");
			    sendBroadcast(historyFinishVideo);
				break;
			}
		}
	};

	private boolean isCurPause = false;

	private void loadPlayerConfig() {
		if (isInitialized()) {
			// Buffer of 3 MB (3,145,728 bytes), deinterlacing off, full volume on both channels,
			// then the video is re-laid out to the current size.
			videoService.setBuffer(1024 * 1024 * 3);
			videoService.setVideoQuality(16);
			videoService.setDeinterlace(false);
			videoService.setVolume(1f, 1f);
			if (videoView != null && isInitialized())
				setVideoLayout();
		}
	}

	private void setVideoLayout() {
		// Fits the video into dangqianwith x dangqianheight using the stream's aspect ratio.
		videoView.setVideoLayout(dangqianwith, dangqianheight,videoService.getVideoAspectRatio());
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		// Second half of the start handshake: stores the service and posts OPEN_FILE if the
		// surface already exists.
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			videoService = ((VideoService.LocalBinder) service).getService();
			serviceConnected = true;
			if (surfaceCreated)
				handler.sendEmptyMessage(OPEN_FILE);

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			serviceConnected = false;
			videoService = null;
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		// On a later start with the service still bound, re-initialises at the saved startpos.
		if (isInitialized() && serviceConnected) {
			videoService.initialize(
					CourseDetailActivity.this, video_path, startpos,
					Ishwcoder, offline, video_name);// 初始化
			show();
			isPlay = false;
		}
		// Binds the service unless on Android M or already connected; BIND_AUTO_CREATE creates it
		// if needed.
		if (getAndroidOSVersion() != Build.VERSION_CODES.M && !serviceConnected) {
			//6.0就不需要此处的了
			Intent intent = new Intent(this, VideoService.class);
			intent.putExtra("isHWCoder", Ishwcoder);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isInitialized()) {
			if (!isPlaying()) {
				show();
			}
		}
		// Re-registers tilt sensing only when the switch is visible (after OPEN_SUCCESS) and
		// auto-rotation is on.
		if (gravity_switch != null && gravity_switch.getVisibility() == View.VISIBLE && !isGravitySwitch) {
			mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
		}
		// Clearing isPlay lets onBufferComplete resume playback.
		isPlay = false;
		MobclickAgent.onPageStart("视频播放");
		MobclickAgent.onResume(this);
	}
    
	/**
	 * True from onPause until the next resume, restart or start; while true onBufferComplete does
	 * not restart playback.
	 */
	boolean isPlay = false;

	@Override
	public void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this, mSensor);
		// Marks the pause so the next SEEK_COMPLETE refreshes the watched data and the next
		// MSG_SHOW skips segment writing.
		isCurPause = true;
		isSeekBarDrag = true;
		if (created) {
			if (isInitialized() && videoService != null && videoService.isPlaying()) {
				stopPlayer();
				// The position is read after stopping, so onStart or a share return resumes where
				// playback stopped.
				startpos = videoService.getCurrentPosition();
			}
			isPlay = true;
			MobclickAgent.onPageEnd("视频播放");
			MobclickAgent.onPause(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (created) {
			if (isInitialized() && videoService != null && videoService.isPlaying()) {
				stopPlayer();
				startpos = videoService.getCurrentPosition();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		myToast = null;
		// Tells other screens through Constants that the video was cancelled, then unbinds and
		// releases the player, cancels the controller loops and unregisters the receiver and the
		// sensor.
		Constants.videoIsCanceled = true;
		if (serviceConnected)
			unbindService(serviceConnection);
		if (isInitialized())
			release();
		mediacontrollerRelease();
		unregisterReceiver(myReceiver);
		mSensorManager.unregisterListener(this, mSensor);
	}

	private void release() {
		// Releases the player and then its context.
		if (videoService != null) {
			videoService.release();
			videoService.releaseContext();
		}
	}

	@Override
	public void onHWRenderFailed() {
		handler.sendEmptyMessage(HW_FAILED);
	}

	@Override
	public void onVideoSizeChanged(int width, int height) {
		if (videoService != null)
			setVideoLayout();
	}

	@Override
	public void onOpenStart() {
		handler.sendEmptyMessage(OPEN_START);
	}

	@Override
	public void onOpenSuccess() {
		handler.sendEmptyMessage(OPEN_SUCCESS);
	}

	@Override
	public void onOpenFailed() {
		handler.sendEmptyMessage(OPEN_FAILED);
	}

	private int percent = 0;

	@Override
	public void onBufferStart() {
		// Playback stays stopped while buffering; BUFFER_PROGRESS keeps it stopped until the
		// buffer fills.
		handler.sendEmptyMessage(BUFFER_START);
		stopPlayer();
	}

	@Override
	public void onBufferUpdate(int percent) {
		this.percent = percent;
		handler.sendEmptyMessage(BUFFER_UPDATE);
	}

	@Override
	public void onBufferComplete() {

		handler.sendEmptyMessage(BUFFER_COMPLETE);
		// Resumes only when the activity is not paused (isPlay false) and the player is idle.
		if (videoService != null && !videoService.isPlaying()&& !isPlay) {
			startPlayer();
		}
	}

	private void stopPlayer() {
		if (isInitialized()) {
			videoService.stop();
		}
	}

	private void startPlayer() {
		if (isInitialized()) {
			// In network mode, starts only if NetworkUtil reports a connection, otherwise shows
			// the network-error toast; local playback starts at once.
			if (network) {
				if (NetworkUtil.isAvailable(this))
					videoService.start();
				else
					ToastFactory.getLongToast(this,getString(R.string.player_network_eror)).show();
			} else {

				videoService.start();
			}
		}
	}

	@Override
	public void onDownloadRateChanged(int kbPerSec) {
		// Shows the rate only while playing, as "N KB/s".
		if (isInitialized()) {
			if (videoService.isPlaying()) {
				setDownLoadSpeed(String.format("%d KB/s", kbPerSec));
			}
		}
	}

	@Override
	public void onPlaybackComplete() {
		//播放完成，播放记录提示
		if(!isWatchedAll && !isWatchFinished){
			ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userId, courseWareId,String.valueOf(getDuration()/1000));
		}
	}

	@Override
	public void onNetWorkError() {
		// Only network playback reacts: a toast, a stop, and the controller shown so the user can
		// resume.
		if (network) {
			ToastFactory.getLongToast(this,getString(R.string.player_network_eror)).show();
			if (isInitialized() && videoService.isPlaying()) {
				stopPlayer();
			}
			show();
		}
	}

	@Override
	public void onSeekComplete() {
		handler.sendEmptyMessage(SEEK_COMPLETE);
	}

	/**
	 * Shows or hides the loading layout.
	 */
	private void setVideoLoadingLayoutVisibility(int visibility) {
		this.loadingLayout.setVisibility(visibility);
	}

	private void setVideoLoadingLayoutMessage(String message) {
		this.loadingMessage.setText(message);
	}

	/**
	 * Binds the controller views, then fills name, time and play icon and shows the bars.
	 */
	private void attachMediaController() {
		initMediaControllerView();
		updatePausePlay();
		setVideoName(video_name);
		setVideoTime(video_time);
		show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Lifting the finger ends the gesture mode and hides both gesture overlays; every event
		// then goes to the gesture detector.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GESTURE_FLAG = 0;
			gesture_volume_layout.setVisibility(View.INVISIBLE);
			gesture_progress_layout.setVisibility(View.INVISIBLE);
		}
		return gestureDetector.onTouchEvent(event);
	}
	
	private void initVideoTopAndBot(){
		videoBottomView = (RelativeLayout)findViewById(R.id.videoview_bottomlayout);
		videoTopView = (RelativeLayout)findViewById(R.id.videoview_toplayout);
		// Both bars start hidden; MSG_SHOW makes them visible.
		videoBottomView.setVisibility(View.GONE);
		videoTopView.setVisibility(View.GONE);
		initAnim();
	}
	Animation animSlideOutBottom,animSlideOutTop,animSlideInBottom,animSlideInTop;  
	
	private void initAnim() {  
		animSlideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);  
		animSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);  
		
	 	animSlideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);  
        animSlideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);  
        
        // Only the bottom slide-out has a listener; when it ends, both bars are set to GONE.
        // MSG_HIDE runs this animation on the top bar.
        animSlideOutBottom.setAnimationListener(new Animation.AnimationListener() {  
            @Override  
            public void onAnimationStart(Animation animation) {  
            	
            }  
  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
  
            @Override  
            public void onAnimationEnd(Animation animation) {  
            	videoBottomView.setVisibility(View.GONE);
        		videoTopView.setVisibility(View.GONE);
            }  
        });  
	}  

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	

	    // Fullscreen flag is set on any configuration change. Clearing `bitx` makes the next seek
	    // bar layout pass redraw the overlay at the new width.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
	             WindowManager.LayoutParams.FLAG_FULLSCREEN);  
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			bitx = false;
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mSurfaceViewWidth = dm.widthPixels;
			int mSurfaceViewHeight = dm.heightPixels;
			RelativeLayout.LayoutParams lp = new  RelativeLayout.LayoutParams( 
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.width = mSurfaceViewWidth;
			lp.height = mSurfaceViewHeight;
			dangqianwith = mSurfaceViewWidth;
			dangqianheight = mSurfaceViewHeight;
			video_root.setLayoutParams(lp);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSurfaceViewWidth,
					mSurfaceViewHeight);
			videoLayout.setLayoutParams(params);
			videoView.getHolder().setFixedSize(mSurfaceViewWidth,
					mSurfaceViewHeight);
			tv_video_name.setMaxEms(30);
        }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			bitx = false;
			tv_video_name.setMaxEms(8);
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int mSurfaceViewWidth = dm.widthPixels;
			int mSurfaceViewHeight = dm.heightPixels;
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			lp.width = mSurfaceViewWidth;
			lp.height = (mSurfaceViewHeight * 2) / 5;
			dangqianwith = mSurfaceViewWidth;
			dangqianheight = (mSurfaceViewHeight * 2) / 5;
			video_root.setLayoutParams(lp);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSurfaceViewWidth,
					(mSurfaceViewHeight * 2) / 5);
			videoLayout.setLayoutParams(params);
			videoView.getHolder().setFixedSize(lp.width, lp.height);
		  
		}
        super.onConfigurationChanged(newConfig);
    }

	/****** 播放控制栏 **************************************************/
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		// Listener for the play and back buttons inside the controller bars.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.play_button:
				show();
				doPauseResume();
				break;
			case R.id.back_button:
				BackDown();
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// While the length is unknown this re-reads the duration, closes the current segment
			// and refreshes the watched data, unless isSeekBarDrag asks to skip once. It then
			// restarts the clock, time and seek-bar loops and schedules a hide after 4000 ms.
			case MSG_SHOW:
				if (!video_time_know) {
					video_total_time = getDuration();
					mediacontroller_time_total.setText(StringUtils.generateMinutesTime(video_total_time));
					if (!isSeekBarDrag) {
						if (!isWatchedAll && !isWatchFinished) {
							if (myCount > 0) {
								ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userId, courseWareId,
										String.valueOf(getCurrentPosition() / 1000));
							}
							if (myCount == 0) {
								initWatchedData();
							} else {
								initWatchedData2();
							}
							bitx = false;
						}
					} else {
						isSeekBarDrag = false;
					}
					myCount++;
				}
				// Slide-in runs only when the bars were hidden, so repeated shows do not replay
				// it.
				if (!isshow) {
					videoBottomView.startAnimation(animSlideInTop);
					videoTopView.startAnimation(animSlideInBottom);
				}
				isshow = true;
				updatePausePlay();
				// Removing the pending hide first leaves a single one queued, so each show extends
				// the visible time to 4 s from now.
				mHandler.removeMessages(MSG_HIDE);
				mHandler.sendEmptyMessage(MSG_TIME_TICK);
				mHandler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
				mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);
				mHandler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
				videoBottomView.setVisibility(View.VISIBLE);
				videoTopView.setVisibility(View.VISIBLE);
				break;
			// Stops the three repeating loops and slides both bars out.
			case MSG_HIDE:
				isshow = false;
				isDraging = false;
				mHandler.removeMessages(MSG_TIME_TICK);
				mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
				mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
				videoBottomView.startAnimation(animSlideOutTop);
				videoTopView.startAnimation(animSlideOutBottom);
				break;
			case MSG_UPDATE_PLAY_TIME:
				if (!isDraging) {
					long currentPosition = getCurrentPosition();
					mediacontroller_time_current.setText(StringUtils.generateTime(currentPosition));
				}
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000);
				break;
			// Progress is max*position/total, e.g. max 1000, position 90000, total 300000 gives
			// 300. While the total is 0 the long division throws ArithmeticException, which is
			// caught, so the bar stays as it is.
			case MSG_UPDATE_SEEK_BAR:
				if (!isDraging) {
					try {
						long position = getCurrentPosition();
						long pos = seekBar.getMax() * position / video_total_time;
						seekBar.setProgress((int) pos);
					} catch (Exception e) {
					}
				}
				mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 1000);
				break;
			case MSG_TIME_TICK:
				time_text.setText(StringUtils.currentTimeString());
				mHandler.sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
				break;
			}
			super.handleMessage(msg);
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		// Target position in milliseconds, computed during the drag and applied on release.
		long newposition = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Release seeks, which posts SEEK_START; onSeekComplete later posts SEEK_COMPLETE,
			// which opens a new segment.
			seekTo(newposition);
			isDraging = false;
			isSeekBarDrag = true;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Stops playback and closes the current segment before the position changes.
			isDraging = true;
			isSeekBarDrag = true;
			stop();
			// 拖动前记录已播放位置
			if (!isWatchedAll && !isWatchFinished) {
				ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userId, courseWareId,
						String.valueOf(getCurrentPosition() / 1000));
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only drag changes count; e.g. total 300000, progress 250 of 1000 gives 75000 ms.
			if (isDraging) {
				show();
				newposition = video_total_time * progress / seekBar.getMax();
				mediacontroller_time_current.setText(StringUtils.generateTime(newposition));
			}
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			System.out.println(video_total_time + " " + getCurrentPosition());
			handler.postDelayed(runnable, 1000);
		}
	};

	/**
	 * No-op until the controller is bound; otherwise shows pause while playing and play while
	 * stopped.
	 */
	public void updatePausePlay() {
		if (play_button == null) {
			return;
		}
		if (isPlaying()) {
			play_button.setImageResource(R.drawable.player_mediacontroller_pause);
		} else {
			play_button.setImageResource(R.drawable.player_mediacontroller_play);
		}
	}

	public boolean isPlaying() {
		// These player accessors return false or 0 until the player is initialised.
		return isInitialized() ? videoService.isPlaying() : false;
	}

	public long getDuration() {
		return isInitialized() ? videoService.getDuration() : 0;
	}

	public long getCurrentPosition() {
		return isInitialized() ? videoService.getCurrentPosition() : 0;
	}

	/**
	 * Posts SEEK_START when initialised, then asks the service to seek.
	 */
	public void seekTo(long pos) {
		if (isInitialized()) {
			handler.sendEmptyMessage(SEEK_START);
		}
		videoService.seekTo(pos);
	}

	public void stop() {
		if (isInitialized()) {
			stopPlayer();
		}
	}

	public void start() {
		if (isInitialized()) {
			startPlayer();
		}
	}

	/**
	 * Posts MSG_SHOW, but only once the controller views are bound.
	 */
	public void show() {
		if (!isInitController) {
			return;
		}
		mHandler.sendEmptyMessage(MSG_SHOW);
	}

	public void setVideoName(String name) {
		tv_video_name.setText(name);
	}

	public void setVideoTime(int seconds) {
		// Converts seconds to milliseconds, e.g. 300 becomes 300000, and stops MSG_SHOW from
		// re-reading the duration.
		if (seconds != 0) {
			video_time_know = true;
			video_total_time = seconds * 1000L;
			mediacontroller_time_total.setText(StringUtils.generateMinutesTime(video_total_time));
		}
	}

	/**
	 * Makes the speed view visible on the first update only.
	 */
	public void setDownLoadSpeed(String name) {
		download_speed.setText(name);
		if (!download_speed_show) {
			download_speed.setVisibility(View.VISIBLE);
			download_speed_show = true;
		}
	}

	/**
	 * Cancels every pending controller message so no loop survives the activity.
	 */
	public void mediacontrollerRelease() {
		mHandler.removeMessages(MSG_SHOW);
		mHandler.removeMessages(MSG_HIDE);
		mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
		mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
		mHandler.removeMessages(MSG_TIME_TICK);
	}

	/**
	 * Toggles playback and refreshes the play icon.
	 */
	private void doPauseResume() {
		if (isPlaying()) {
			stop();
		} else {
			start();
		}
		updatePausePlay();
	}

	/**
	 * 全屏时退出全屏，否则保存有效时间并退出
	 */
	private void BackDown() {
		// In fullscreen the first back press only returns to portrait; otherwise it saves the
		// watched time and finishes.
		if (isQuan) {
			if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			play_quan_button.setImageResource(R.drawable.video_large);
			isQuan = false;
			isGravityh = true;
		} else {
			saveEffectiveTime(courseWareId);
			Exit(null);
		}
	}

	/**
	 * 统计播放时间与有效时间后保存观看历史
	 */
	private void saveEffectiveTime(String courseWareId) {
		// Counters are reset first, so document types, Android M and a zero position send a
		// history with play and effective time both 0.
		userWacthedStrPieces = "";
		pieceLists.clear();
		playTimeByUser = 0;
		playEffectiveTime = 0;
		currentPosition = getCurrentPosition();
		if (!"1".equals(courseType) && !"2".equals(courseType) && getAndroidOSVersion() != Build.VERSION_CODES.M) {
			// Closes the open segment at the current second, reloads all segments and sums them
			// into playTimeByUser. Effective time is the length minus getNum's unwatched ranges;
			// e.g. 300 s with "0-100,150-300" and "100-150" unwatched gives 250.
			if (currentPosition > 0 && !StringHelper.isNullOrEmpty(userId)) {
				ePlaytime.updataPlayEffectiveTime(this, userId, courseWareId,
						String.valueOf(getCurrentPosition() / 1000));
				List<PlayEffectiveTime> list = ePlaytime.getAllDatas(this, userId, courseWareId);
				for (int i = 0; i < list.size(); i++) {
					pieceLists.add(list.get(i).getBeginTime() + "-" + list.get(i).getEndTime());
					int startValue = Integer.valueOf(list.get(i).getBeginTime());
					int endValue = Integer.valueOf(list.get(i).getEndTime());
					int Watch = endValue - startValue;
					playTimeByUser += Watch;
				}
				for (int i = 0; i < pieceLists.size(); i++) {
					if (i < pieceLists.size() - 1) {
						userWacthedStrPieces = userWacthedStrPieces + pieceLists.get(i) + ",";
					} else {
						if (i == pieceLists.size() - 1) {
							userWacthedStrPieces = userWacthedStrPieces + pieceLists.get(i);
						}
					}
				}
				// With no stored segments it shows the failure toast and posts REQUEST_FAILED, yet
				// still sends the history with effective time 0.
				if (!userWacthedStrPieces.equals("")) {
					String[] notWatchArray = GetRangNum.getNum(userWacthedStrPieces,
							String.valueOf((video_total_time / 1000))).split(",");
					int totalNotWatch = 0;
					for (int i = 0; i < notWatchArray.length; i++) {
						int lineIndex = notWatchArray[i].indexOf("-");
						String StartValue = notWatchArray[i].substring(0, lineIndex);
						String endValue = notWatchArray[i].substring(lineIndex + 1, notWatchArray[i].length());
						int startValue = Integer.valueOf(StartValue);
						int EndValue = Integer.valueOf(endValue);
						totalNotWatch = totalNotWatch + (EndValue - startValue);
					}
					playEffectiveTime = (int) (video_total_time / 1000 - totalNotWatch);
				} else {
					showToast("保存观看历史失败");
					handler.sendEmptyMessage(REQUEST_FAILED);
				}
				saveWatchHistory(courseWareId);
			}
		} else {
			saveWatchHistory(courseWareId);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled; repeats from a held key fall through
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			BackDown();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initBuyDialog(String str) {
		LayoutInflater inflater = LayoutInflater.from(this);
		// The dialog is built once, so only the message passed on the first call is shown. The
		// confirm button is hidden, the dialog cannot be dismissed by back or an outside touch,
		// and it spans the display width.
		if (dialogBuyView == null) {
			dialogBuyView = inflater.inflate(R.layout.dialog_buy_course, null, false);
			dialogBuyConfirm = (Button) dialogBuyView.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyConfirm.setVisibility(View.GONE);
			dialogBuyCancel = (Button) dialogBuyView.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);
			TextView dialog_price = (TextView) dialogBuyView.findViewById(R.id.dialog_price);
			dialog_price.setText(str);
			dialogBuy = new Dialog(this, R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);
			// 对话框宽度与屏幕一致
			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			WindowManager.LayoutParams lp = dialogBuy.getWindow().getAttributes();
			lp.width = display.getWidth();
			dialogBuy.getWindow().setAttributes(lp);
		}
	}

	/**
	 * 向后台保存观看历史
	 */
	public void saveWatchHistory(final String courseWareId) {
		// Posts the history on a background thread. On status "100" it stores the server's
		// viewDate and the courseware id in fields for the REQUEST_SUCCESS handler to read.
		if (!StringHelper.isNullOrEmpty(userId)) {
			if (isConnNet(this)) {
				Thread thread = new Thread() {
					@Override
					public void run() {
						List<NameValuePair> params = new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("params",
								initWatchHistoryParams(userId, courseId, courseWareId,
										getDeviceId_2(), curWifiIpAddress,
										String.valueOf(playTimeByUser),
										String.valueOf(playEffectiveTime),
										customId, "android")));
						String content = HttpPostHelper.download("saveWatchHistory", params);
						if (!StringHelper.isNullOrEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									JSONObject jsonObjectOne = jsonObject.optJSONObject("result");
									time = jsonObjectOne.optString("viewDate");
									saveCourseWareId = courseWareId;
									handler.sendEmptyMessage(REQUEST_SUCCESS);
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
									handler.sendEmptyMessage(REQUEST_FAILED);
								}
							} catch (JSONException e) {
								handler.sendEmptyMessage(REQUEST_FAILED);
							}
						} else {
							handler.sendEmptyMessage(REQUEST_FAILED);
						}
					}
				};
				thread.start();
			} else {
				// 无网络连接
				handler.sendEmptyMessage(2001);
			}
		}
	}

	/**
	 * Builds the JSON string sent as the "params" field of the history request.
	 */
	public String initWatchHistoryParams(String userId, String courseId, String coursewareId, String deviceId,
			String deviceIP, String playTime, String effectiveTime, String customerId, String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("courseId", courseId);
			jsonObject.put("coursewareId", coursewareId);
			jsonObject.put("deviceId", deviceId);
			jsonObject.put("deviceIP", deviceIP);
			jsonObject.put("playTime", playTime);
			jsonObject.put("effectiveTime", effectiveTime);
			jsonObject.put("customerId", customerId);
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	
	/**
	 * Set by onDown and cleared after the first onScroll, so a touch's direction is chosen once.
	 */
	private boolean firstScroll = false;

	/****** 监听手势动态调节播放器进度和音量 **************************************************/
	private GestureDetector gestureDetector;
	private RelativeLayout gesture_volume_layout;// 音量
	private RelativeLayout gesture_progress_layout;// 播放进度条
	private TextView geture_tv_progress_time, geture_tv_volume_percentage;// 显示播放进度文字，音量文字
	private ImageView gesture_iv_progress, gesture_iv_player_volume;// 播放进度，音量图标
	private int GESTURE_FLAG = 0;// 1,调节进度 ，2调节音量
	private AudioManager audiomanager;
	private int maxVolume, currentVolume;// 最大音量，当前音量
	/**
	 * Placeholder values, replaced by the player's position and duration on every progress scroll.
	 */
	private long palyerCurrentPosition = 200000;// 播放的当前进度
	private long playerDuration = 4500000;// 播放总进度

	/**
	 * 监听手势动态调节播放器进度和音量
	 */

	private void initGestureView() {
		gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
		gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
		geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);
		geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
		gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
		gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);

		gestureDetector = new GestureDetector(this, this);
		gestureDetector.setIsLongpressEnabled(true);

		audiomanager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public boolean onDown(MotionEvent e) {

		// Returning false leaves the events to the detector's other callbacks.
		firstScroll = true;
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
		// GestureDetector reports the previous point minus the current one, so a positive
		// distanceX means the finger moved left.
		if (firstScroll && isInitController) {// 以触摸屏幕后第一次滑动为标准，避免在屏幕上操作切换混乱

			if (Math.abs(distanceX) >= Math.abs(distanceY)) {
				gesture_volume_layout.setVisibility(View.INVISIBLE);
				gesture_progress_layout.setVisibility(View.VISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_PROGRESS;
			} else {
				gesture_volume_layout.setVisibility(View.VISIBLE);
				gesture_progress_layout.setVisibility(View.INVISIBLE);
				GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
			}

		}
		if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
			isSeekBarDrag = true;
			playerDuration = getDuration();// 获取播放总进度
			palyerCurrentPosition = getCurrentPosition();// 获取播放的当前进度
			stop();
			if (Math.abs(distanceX) > Math.abs(distanceY)) {// 左右快退进
				// Each qualifying event moves 3 s, e.g. 10000 ms becomes 7000 ms; under 3 s it
				// clamps to 0.
				if (distanceX >= DensityUtil.dip2px(this, STEP_PROGRESS)) {// 快退
					gesture_iv_progress.setImageResource(R.drawable.souhu_player_backward);
					if (palyerCurrentPosition > 3 * 1000) {// 避免为负
						palyerCurrentPosition -= 3 * 1000;// 快退3秒
					} else {
						palyerCurrentPosition = 0;
					}
				} else if (distanceX <= -DensityUtil.dip2px(this, STEP_PROGRESS)) {// 快进
					// distanceX=-1,单位dip,从左往右滑动
					gesture_iv_progress.setImageResource(R.drawable.souhu_player_forward);
					// Forward steps only while more than 16 s remain; otherwise the position jumps
					// to 10 s before the end, e.g. 290000 in 300000 becomes 290000.
					if (palyerCurrentPosition < playerDuration - 16 * 1000) {
						palyerCurrentPosition += 3 * 1000;// 快进3秒
					} else {// 避免超过总进度
						palyerCurrentPosition = playerDuration - 10 * 1000;
					}
				}

			}
			geture_tv_progress_time.setText(converLongTimeToStr(palyerCurrentPosition) + "/"+ converLongTimeToStr(playerDuration));
			// Seeks on every progress scroll event, including those below the step size.
			seekTo(palyerCurrentPosition);

		} else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {// 上下滑动音量

			// One volume step per qualifying event, clamped to 0..max; e.g. 7 of 15 shows 46%
			// after integer division.
			currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);// 获取当前值
			if (Math.abs(distanceY) > Math.abs(distanceX)) {// 上下滑动
				if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调大
					if (currentVolume < maxVolume) {
						currentVolume++;
					}
					gesture_iv_player_volume.setImageResource(R.drawable.souhu_player_volume);

				} else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调小
					if (currentVolume > 0) {
						currentVolume--;
						if (currentVolume == 0) {// 静音，设置音量为0
							gesture_iv_player_volume.setImageResource(R.drawable.souhu_player_silence);
						}
					}
				}
				int percentage = (currentVolume * 100) / maxVolume;
				geture_tv_volume_percentage.setText(percentage + "%");
				// 变更音量
				audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,0);
			}
		}

		firstScroll = false;// 第一次为false
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap while the bars are shown restarts the 4 s hide timer; otherwise it shows them.
		if(isshow){
		   
			mHandler.removeMessages(MSG_HIDE);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
		}else{
			if(isInitController){
				show();
			}
		}
		return false;
	}

	/**
	 * Splits milliseconds into two-digit fields; e.g. 3725000 gives "01:02:05", and 75000 gives
	 * "01:15" because the hour is dropped when it is 0.
	 */
	private String converLongTimeToStr(long time) {// 将long数值大小的时间转换成00:00:00形式
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;

		long hour = (time) / hh;
		long minute = (time - hour * hh) / mi;
		long second = (time - hour * hh - minute * mi) / ss;

		String strHour = hour < 10 ? "0" + hour : "" + hour;
		String strMinute = minute < 10 ? "0" + minute : "" + minute;
		String strSecond = second < 10 ? "0" + second : "" + second;
		return hour > 0 ? strHour + ":" + strMinute + ":" + strSecond
				: strMinute + ":" + strSecond;
	}
	
	private float x;  
    private float y;  
    private float z;
    private SensorManager mSensorManager;  
	private Sensor mSensor; 
	/**
	 * isGravity allows the upright reading to switch to portrait; isGravityh blocks the sideways
	 * readings after a manual return to portrait.
	 */
	private boolean isGravity = true;
	private boolean isGravityh = false;
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null) return;  
		  
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {  
            x = event.values[0];  
            y = event.values[1];  
            z = event.values[2];  

            // Gravity along x of 8 to 10 m/s² means the device lies on its side, so landscape or
            // reverse landscape is requested. A y of 8 to 10 means upright, so portrait is
            // requested, but only while isGravity is set.
            if(x >= 8 && x <=10 && !isGravityh){//左转向右转90度
            	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
            	isQuan = true;
            	isGravity = true;
            	play_quan_button.setImageResource(R.drawable.video_small);
            }else if(x >= -10 && x <= -8  && !isGravityh){//右转向左转90度
            	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
            		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
            	isQuan = true;
            	isGravity = true;
            	play_quan_button.setImageResource(R.drawable.video_small);
            }else if(y >= 8 && y <=10 && isGravity){
            	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				}
            	isQuan = false;
            	isGravity = false;
            	isGravityh = false;
            	play_quan_button.setImageResource(R.drawable.video_large);
            }
           
        }  
	}
	
	AsyncThumbupCourseware thumbupAsync;
	/**
	 * "1" after a thumb-up, "0" otherwise; sendThumbupReq sends it as thumbupType.
	 */
	public String thumbupType = "0";// 点赞还是取消
	
	public String getThumbupType() {
		return thumbupType;
	}
	public void setThumbupStateTrue() {
		thumbup_button.setSelected(true);
		thumbupType = "1";
	}
	public void setThumbupStateFalse() {
		thumbup_button.setSelected(false);
		thumbupType = "0";
		
	}
	
	/****
	 * 投票课程课件的请求参数
	 */
	public int sendVoteReq(String courseWareid){
	    // Overwrites courseWareId and maps statuses "100", "200", "300", "400" and "-100" to the
	    // same numbers. Any other non-empty status gives 0; offline, an empty reply or a JSON
	    // error give -100.
	    courseWareId = courseWareid;
		int result = -100;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initVoteParams(userId, courseWareId,"android")));
			String content = HttpPostHelper.download("doCoursewareVote",params);
			if (!StringHelper.isNullOrEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String status = jsonObject.optString("status");
					if (!StringHelper.isNullOrEmpty(status)&& status.equals("100")) {
						result = 100;
					}else if(!StringHelper.isNullOrEmpty(status) && status.equals("200")){
						result = 200;
					}else if(!StringHelper.isNullOrEmpty(status) && status.equals("300")){
						result = 300;
					}else if(!StringHelper.isNullOrEmpty(status) && status.equals("400")){
						result = 400;
					}else if(!StringHelper.isNullOrEmpty(status) && status.equals("-100")){
					    result = -100;	
					}else {
						// 数据出差
						result = 0;
					}
				} catch (JSONException e) {
					// 数据异常
				}
			}
		}
		return result;
	}

	private String initVoteParams(String userId, String coursewareId,String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("coursewareId", coursewareId);
			// Adds the versionIdentifiers string resource to the vote request.
			jsonObject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/****
	 * 点赞课程课件的请求参数
	 */
	public int sendThumbupReq(String courseWareid) {
		// Same pattern as sendCollectReq, sending thumbupType; status "100" also posts
		// THUMBUP_SUCCESS.
		courseWareId = courseWareid;
		int result = -100;
		if (isConnNet(this)) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("params", initThumbParams(userId, courseWareId,thumbupType, "android")));
			String content = HttpPostHelper.download("sendCoursewareThumbup", params);
			if (!StringHelper.isNullOrEmpty(content)) {
				try {
					JSONObject jsonObject = new JSONObject(content);
					String status = jsonObject.optString("status");
					if (!StringHelper.isNullOrEmpty(status)&& status.equals("100")) {
						result = 100;
						handler.sendEmptyMessage(THUMBUP_SUCCESS);
					}else if(!StringHelper.isNullOrEmpty(status) && status.equals("-100")){
					    result = -100;	
					}else {
						// 数据出差
						result = 0;
					}
				} catch (JSONException e) {
					// 数据异常
				}
			}
		}
		return result;
	}

	private String initThumbParams(String userId, String coursewareId,String thumbupType,String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", userId);
			jsonObject.put("coursewareId", coursewareId);
			jsonObject.put("thumbupType", thumbupType);
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/**
	 * Set by each selection broadcast. "1" and "2" are treated as documents (cover image only),
	 * and "0" is video; sharing also accepts "1".
	 */
	String courseType = "";
	private Intent taskFinishSubtask = new Intent();
	/**
	 * Task standard in seconds, from the "task_standard" extra; a non-empty value enables task
	 * mode.
	 */
	private String taskStandard = "";//学习历史视频的任务标准时长
    /**
     * Position in milliseconds captured by saveEffectiveTime and stored with the local history.
     */
    private long currentPosition = 0;
    
    
	/**
	 * Handles a courseware selection. On Android M, or once the service is bound, it saves the
	 * previous courseware's time if the id changed. It then switches buttons, path and title,
	 * initialises playback or the cover, and refreshes collect state; otherwise it shows a toast.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@SuppressWarnings("deprecation")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (getAndroidOSVersion() == Build.VERSION_CODES.M || videoService != null ) {
				if (intent != null) {
					newcourseWareId = intent.getStringExtra("coursewareId");
					//课件不为空，而且课件与上次的不一致，才需要保存上一课件的有效时间
				    if(!StringHelper.isNullOrEmpty(courseWareId) && !courseWareId.equals(newcourseWareId)){
				    	  saveEffectiveTime(courseWareId);
				    }
					courseType = intent.getStringExtra("courseType");// 课程类型
					coursewareUri = intent.getStringExtra("coursewareUri");
					courseWareId = intent.getStringExtra("coursewareId");
					coursewareName = intent.getStringExtra("coursewareName");
									
					//投票课程逻辑
					ifVote = intent.getStringExtra("ifVote");
					video_name = coursewareName;
					
					if(!StringHelper.isNullOrEmpty(ifVote) && "1".equals(ifVote)){//是投票课程
						vote_button.setVisibility(View.VISIBLE);
						btnCollect.setVisibility(View.GONE);
					}else{
						vote_button.setVisibility(View.GONE);
						btnCollect.setVisibility(View.VISIBLE);
					}
					
					video_path = new String[] { coursewareUri };
					
					String histryTime = "";
					// The first broadcast takes the resume position from the launching bundle's
					// "historytime"; later ones use the broadcast's own value.
					if(!ishis){
						 histryTime = bundle.getString("historytime");// 历史之的播放位置
						 ishis = true;
					}
				    if(StringHelper.isNullOrEmpty(histryTime)){//如果为空的话
				    	 histryTime = intent.getStringExtra("historytime");
				    }
					// Video types start at the history position, parsed as a long and passed to
					// the player as the start position, or at 0. Document types initialise with an
					// empty path and turn off tilt sensing.
					if (getAndroidOSVersion() != Build.VERSION_CODES.M) {
						if (!"1".equals(courseType) && !"2".equals(courseType)) {
							powerimageview_view.setImageResource(R.drawable.video_default);
							returnImage.setVisibility(View.GONE);
							if (StringHelper.isNullOrEmpty(histryTime)) {
								videoService.initialize(CourseDetailActivity.this,
											video_path, 0, Ishwcoder, offline, video_name);
							} else {
								videoService.initialize(CourseDetailActivity.this,
											video_path, Long.parseLong(histryTime),
											Ishwcoder, offline, video_name);
							}

						} else if ("1".equals(courseType)|| "2".equals(courseType)) {// 如果是ppt和文档类型，则显示课程封面
							video_path = new String[] { "" };
							videoService.initialize(CourseDetailActivity.this,
									video_path, 0, Ishwcoder, offline, video_name);

							mSensorManager.unregisterListener(CourseDetailActivity.this, mSensor);
							gravity_switch.setVisibility(View.GONE);
							ImageLoader.getInstance().displayImage(coursePhoto,powerimageview_view, Constants.optionsVideo);
							returnImage.setVisibility(View.VISIBLE);
							returnImage.bringToFront();
						}
					}else{//6.0上显示课程封面，视频交给系统播放器播放
						 powerimageview_view.setVisibility(View.VISIBLE);
						 setVideoLoadingLayoutVisibility(View.GONE);
						 video_root.setVisibility(View.GONE);
						 

						 mSensorManager.unregisterListener(CourseDetailActivity.this, mSensor);
						 gravity_switch.setVisibility(View.GONE);
						 ImageLoader.getInstance().displayImage(coursePhoto,powerimageview_view, Constants.optionsVideo);
						 returnImage.setVisibility(View.VISIBLE);
						 returnImage.bringToFront();
						 // On Android M a type "0" courseware is handed to an external player as
						 // "video/mp4".
						 if ("0".equals(courseType)){
							   Intent it = new Intent(Intent.ACTION_VIEW);  
							   Uri uri = Uri.parse(coursewareUri);  
							   it.setDataAndType(uri, "video/mp4");  
							   startActivity(it); 
						 }
					}
					sendCourseIsCollection();
				}
				 
			}else{
			    showToast("内存不足~请重新点击课件播放"); 
			}
		}

	};

	/**
	 * Written by the history thread and read by REQUEST_SUCCESS for the local row.
	 */
	String saveCourseWareId = "";
	boolean ishis = false;
	String newcourseWareId = ""; // 广播中接收的课件的id
	private String coursewareUri = "", coursewareName = "";

	private String courseName = "";// 课程名称

	/**
	 * Tab fragments cached by MyPagerAdapter.getItem so each tab keeps one instance.
	 */
	SelectCourseNumFragment selectFragment;
	CourseBriefFragment briefFrament;
	TestFragment testFragment;
	ThumbupFragment thumbupFragment;
	CourseCommentFragment commentFragment;

	/**
	 * True while fullscreen landscape is active, whether set by the button or by the tilt sensor.
	 */
	private boolean isQuan = false;

	/**
	 * viewDate returned by the last successful history save.
	 */
	private String time = "";

}
