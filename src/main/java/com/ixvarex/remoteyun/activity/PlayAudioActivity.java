/*
 * Plays a list of audio items passed in the launching intent, with previous/next/play-pause
 * controls, a draggable progress bar and a pop-up playlist. Every track change goes through
 * playAudio, which resets the UI through onOpenStart and hands the URL to a Player on a worker
 * thread. The Player reports back through the PlayerListener callbacks, which enable or disable
 * the controls and flip the play/pause icon. The index `position` is shared by the buttons, the
 * playlist pop-up and its adapter, so each change updates all three.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.AudioListsAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Audio;
import com.ixvarex.remoteyun.widget.audio.Player;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.umeng.analytics.MobclickAgent;
import com.wxcily.xunplayer.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PlayAudioActivity extends BaseActivity implements View.OnClickListener,Player.PlayerListener{
    List<Audio> allAudios = new ArrayList<Audio>();
    private TextView mTopTitle;
    private Bundle bundle = null;
    private SeekBar musicProgress;
    private TextView currentTime;
    private TextView totalTime;
    private ImageButton ibtn_player_control_pre;
    private ImageButton ibtn_player_control_play;
    private ImageButton ibtn_player_control_next;
    /**
     * Index into allAudios of the current track; it must stay within 0..size-1 because every use
     * calls allAudios.get(position) without a bounds check.
     */
    private int position = 0;
    private ImageView audio_tou;
    private ImageView audio_pian;

    LayoutInflater mInflater;
    private Player player;
    private PopupWindow playListPopub = null;
    ImageView playListBtn = null;
    /**
     * Written only by setListViewHeightBasedOnChildren, as the measured list height plus 100.
     */
    int height = 0;
    TextView playCountText = null;

    /**
     * Built during field initialisation, so it is bound to the thread that constructs the
     * activity; worker threads post message 0 here so the toast is shown on that thread.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                showToast("抱歉，请检查您的网络~");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_main_audio_play);
        mInflater = LayoutInflater.from(this);

        // The intent is expected to carry a non-empty serialized "audioList" and an in-range
        // "position", since initView immediately reads allAudios.get(position).
        bundle = this.getIntent().getExtras();
        if(bundle != null){
            position = bundle.getInt("position");
            allAudios = (List<Audio>) bundle.getSerializable("audioList");
        }
        initTopBar();
        initView();
    }

    private void initTopBar() {
        mTopTitle = (TextView) findViewById(R.id.textview_public_top_title);
        mTopTitle.setText("三秦先锋");
    }

    private void initView() {
        musicProgress = (SeekBar) findViewById(R.id.sp_player_playprogress);
        currentTime = (TextView) findViewById(R.id.tv_player_playing_time);
        totalTime = (TextView) findViewById(R.id.tv_player_playering_duration);
        ibtn_player_control_pre = (ImageButton) findViewById(R.id.ibtn_player_control_pre);
        ibtn_player_control_play = (ImageButton) findViewById(R.id.ibtn_player_control_play);
        ibtn_player_control_next = (ImageButton) findViewById(R.id.ibtn_player_control_next);

        ibtn_player_control_pre.setOnClickListener(this);
        ibtn_player_control_play.setOnClickListener(this);
        ibtn_player_control_next.setOnClickListener(this);

        audio_pian = (ImageView) findViewById(R.id.audio_pian);
        audio_tou = (ImageView) findViewById(R.id.audio_tou);

        playListBtn = (ImageView) findViewById(R.id.imageview_play_list);
        playListBtn.setOnClickListener(this);

        initAnimation();

        // The Player needs the seek bar and both time views, so they must be looked up before this
        // line.
        player = new Player(this, this,musicProgress, currentTime, totalTime);
        musicProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        // The first track starts as soon as the view is built; the playlist pop-up is created
        // lazily on the first tap of the list button.
        playAudio(allAudios.get(position).getItemUri());
        mTopTitle.setText(allAudios.get(position).getItemName());


        // Only the pop-up's content view is inflated here; the PopupWindow itself is created in
        // initPlayListPop.
        popubWindow = mInflater.inflate(R.layout.popwindow_play_list, null);
        playListView = (ListView)popubWindow.findViewById(R.id.listview_play_lists);
        playCountText = (TextView)popubWindow.findViewById(R.id.textview_play_count);
    }

    private void playAudio(final String url){
        // The connectivity check and playUrl run off the calling thread; a failed check only sends
        // message 0, which shows the network toast through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(isConnNet(PlayAudioActivity.this)){
                    // Copies the field into a local so that onDestroy setting player to null
                    // cannot slip in between the null check and the call.
                    Player p = player;
                    if(p != null){
                        p.playUrl(url);
                    }
                }else{
                    handler.sendEmptyMessage(0);
                }
            }
        }).start();
      // Runs right away on the calling thread, usually before the worker starts, so the controls
      // are disabled and the times reset while the track opens.
      onOpenStart();
    }
    /**
     * 初始化动画
     */
    private void initAnimation() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.music_loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        audio_pian.startAnimation(operatingAnim);
    }
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int newprogress;

        /**
         * Fires for user drags and for programmatic updates alike, since fromUser is ignored.
         */
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Maps bar progress to milliseconds in int arithmetic: a 200000 ms track at progress
            // 50 of max 100 gives 100000 ms, exact only while duration times progress fits in an
            // int.
            newprogress = (player.mediaPlayer.getDuration() * progress / seekBar
                    .getMax());
            currentTime.setText(StringUtils.generateTime(newprogress));
        }

        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the drag ends, to the last value computed in onProgressChanged;
            // onSeekComplete then resumes playback.
            player.mediaPlayer.seekTo(newprogress);
        }

    }

    View popubWindow;
    AudioListsAdapter playListAdapter;
    /**
     * Starts false; the pop-up counts as hidden when this is true, so the next tap shows it.
     */
    boolean isPopShow = false;
    ListView playListView = null;
    //初始化弹出的列表数据
    public void initPlayListPop(){
        // The first tap builds and shows the pop-up; later taps alternate: dismiss and set
        // isPopShow, then show again and clear it.
        if (playListPopub != null) {
            if (!isPopShow) {
                playListPopub.dismiss();
                isPopShow = true;
            } else {
                int[] location = new int[2];
                playListBtn.getLocationOnScreen(location);
                // The y-coordinate subtracts the pop-up height so the window sits directly above
                // the list button.
                playListPopub.showAtLocation(playListBtn, Gravity.NO_GRAVITY,
                        location[0] , location[1]-playListPopub.getHeight());
                isPopShow = false;
            }
        } else {
            playListAdapter = new AudioListsAdapter(this,allAudios,position);
            playListView.setAdapter(playListAdapter);

            if(allAudios != null){
                playCountText.setText("播放列表("+allAudios.size()+")");
            }
            // Both branches give the same size: full width and half of Constants.windowHeight,
            // whatever the list length.
            if(allAudios.size() > 7){
                playListPopub = new PopupWindow(popubWindow, ViewGroup.LayoutParams.MATCH_PARENT, Constants.windowHeight / 2);
            }else {
                playListPopub = new PopupWindow(popubWindow, ViewGroup.LayoutParams.MATCH_PARENT, Constants.windowHeight / 2);
            }
            playListPopub.setFocusable(true);
            playListPopub.setOutsideTouchable(true);
            playListPopub.setAnimationStyle(R.style.AnimationPreview);
            // A transparent background drawable is set together with outside-touchable so a tap
            // outside can dismiss the pop-up.
            ColorDrawable drawable = new ColorDrawable(0);
            playListPopub.setBackgroundDrawable(drawable);
            int[]location = new int[2];
            playListBtn.getLocationOnScreen(location);
            playListPopub.showAtLocation(playListBtn, Gravity.NO_GRAVITY,
                    location[0] , location[1]-playListPopub.getHeight());
            playListPopub.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // A dismiss from an outside touch or the back key also sets the flag, so the
                    // next button tap shows the list again.
                    isPopShow = true;
                }
            });
            playListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                    // A list pick takes the same path as the prev/next buttons: update the index,
                    // highlight the row, play, and retitle.
                    position = index;
                    if(playListAdapter != null){
                        playListAdapter.setCurPosition(position);
                        playListAdapter.notifyDataSetChanged();
                    }
                    playAudio(allAudios.get(position).getItemUri());
                    mTopTitle.setText(allAudios.get(position).getItemName());
                }
            });
        }
    }
    // 动态设置ListView的高度
    @Override
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            // listAdapter.getCount()返回数据项的数目
            int len = listAdapter.getCount();
            for (int i = 0; i < len; i++) {
                View listItem = listAdapter.getView(i, LayoutInflater.from(
                       this).inflate(R.layout.listview_item_audiolists, null), listView);
                // 计算子项View 的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider per item, so 3 rows of 60 px with a 1 px divider give 183; height
            // then becomes 283. The value goes into the list view's existing LayoutParams object
            // and the height field.
            params.height = totalHeight
                    + (listView.getDividerHeight() * (listAdapter.getCount()));
            // listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            height = params.height + 100;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (player != null) {
            // Stops playback and clears the field, so a worker thread still running in playAudio
            // skips playUrl.
            player.stop();
            player = null;
        }
    }
    public void finishActivity(View view) {

        this.finish();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ibtn_player_control_pre:
                // Wraps around at both ends: with 5 tracks, previous from index 0 goes to 4.
                if(position == 0){
                    position = allAudios.size() -1;
                }else {
                    position = position-1;
                }
                // The adapter exists only once the playlist pop-up has been opened, so the
                // highlighted row is synced only then.
                if(playListAdapter != null){
                    playListAdapter.setCurPosition(position);
                    playListAdapter.notifyDataSetChanged();
                }
                playAudio(allAudios.get(position).getItemUri());
                mTopTitle.setText(allAudios.get(position).getItemName());

                break;
            case R.id.ibtn_player_control_play:
                doPauseResume();
                break;
            case R.id.ibtn_player_control_next:
                // With 5 tracks, next from index 4 wraps to 0.
                if(position == allAudios.size()-1){
                    position = 0;
                }else {
                    position = position + 1;
                }
                if(playListAdapter != null){
                    playListAdapter.setCurPosition(position);
                    playListAdapter.notifyDataSetChanged();
                }
               playAudio(allAudios.get(position).getItemUri());
                mTopTitle.setText(allAudios.get(position).getItemName());
                break;
            case R.id.imageview_play_list:
                initPlayListPop();
                break;

        }
    }
    /**
     * 开始或暂停
     */
    private void doPauseResume() {
        if (isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
        // Refreshes the icon and the animation from the player's actual state, not from the branch
        // taken.
        updatePausePlay();
    }
    LinearInterpolator lin = new LinearInterpolator();
    private void initTou() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.music_porner);
        // Keeps the end pose of the music_porner animation after it finishes instead of snapping
        // back.
        operatingAnim.setFillAfter(true);
        operatingAnim.setInterpolator(lin);
        audio_tou.startAnimation(operatingAnim);
    }

    public void updatePausePlay() {
        // While playing, the button shows the pause drawable and the audio_tou animation is
        // cleared; otherwise it shows the play drawable and the animation is restarted.
        if (isPlaying()) {
            ibtn_player_control_play
                    .setBackgroundResource(R.drawable.player_btn_player_pause);
            audio_tou.clearAnimation();
        } else {
            ibtn_player_control_play
                    .setBackgroundResource(R.drawable.player_btn_player_play);
            initTou();
        }
    }

    public boolean isPlaying() {
        // Reads the Player's mediaPlayer directly, so a live player is needed; onDestroy sets the
        // field to null.
        return player.mediaPlayer.isPlaying();
    }
    @Override
    public void onHWRenderFailed() {

    }
    @Override
    public void onOpenStart() {
        // Locks all controls while the track opens; onOpenSuccess or onOpenFailed unlocks them.
        setEnable(false);
        showToast("正在缓冲中...");
        currentTime.setText("00:00");
        totalTime.setText("00:00");
        musicProgress.setProgress(0);
        musicProgress.setSecondaryProgress(0);
    }
    @Override
    public void onOpenSuccess() {
        updatePausePlay();
        setEnable(true);
    }
    @Override
    public void onOpenFailed() {
        // On failure the buttons stay usable so the user can move to another track, but seeking is
        // left off.
        setFailedEnable();
        updatePausePlay();
    }
    @Override
    public void onBufferStart() {
        // Playback is held while the stream buffers and resumed in onBufferComplete.
        player.pause();
        updatePausePlay();
    }
    @Override
    public void onBufferComplete() {
        player.play();
        updatePausePlay();
    }
    @Override
    public void onPlaybackComplete() {

    }
    @Override
    public void onNetWorkError() {
        showToast("抱歉，请检查您的网络");
    }
    @Override
    public void onSeekComplete() {
        // Resumes after a seek only if playback had stopped, then refreshes the icon.
        if (!isPlaying()) {
            player.play();
        }
        updatePausePlay();
    }

    public void setEnable(boolean flg) {
        ibtn_player_control_next.setEnabled(flg);
        ibtn_player_control_play.setEnabled(flg);
        ibtn_player_control_pre.setEnabled(flg);
        musicProgress.setEnabled(flg);
    }
    public void setFailedEnable() {
        ibtn_player_control_next.setEnabled(true);
        ibtn_player_control_play.setEnabled(true);
        ibtn_player_control_pre.setEnabled(true);
        musicProgress.setEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start and end use the same page name so the analytics SDK can pair them.
        MobclickAgent.onPageStart("音频播放");
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Matches the onPageStart call in onResume, keeping one start and one end per visible
        // period.
        MobclickAgent.onPageEnd("音频播放");
        MobclickAgent.onPause(this);
    }
}
