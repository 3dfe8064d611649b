/*
 * Loads a task's subtasks from the server and renders each as a timeline row whose button opens a
 * video course or a test paper. onCreate copies task fields from the intent extras, builds the
 * views, may show a reminder dialog, then calls sendGetSubtasksReq, which posts from a background
 * thread and reports to the main-thread handler through message codes 1000, 1001, 1002 and 2001.
 * On code 1000 the handler turns allList into TimeViewInfo rows through createTimeInfo, which
 * joins a number view, a node-and-connector view and a title view. The broadcast receiver and
 * onResume clear taskVedioList and the timeline before reloading. The back key and finishActivity
 * share one exit route.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.NotificationMessages;
import com.ixvarex.remoteyun.bean.Subtasks;
import com.ixvarex.remoteyun.bean.TestPager;
import com.ixvarex.remoteyun.widget.timeline.TimeLineView;
import com.ixvarex.remoteyun.widget.timeline.TimeViewInfo;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;
import com.wxcily.xunplayer.player.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one task's subtasks as a numbered timeline. The list reloads on the
 * "com.ixvarex.subtask.finish" broadcast, or on resume when Constants.isFinishSubtask is set.
 */
public class TaskDetailsActivity extends BaseActivity implements OnClickListener{
	private TextView mTopTitleText = null;// 顶部标题栏
	private TextView task_details_name,task_details_time,task_details_describe;
	private TimeLineView timeLineView;
	private Bundle bundle = null;
	private String userId = "";
	private String taskId = "";
	private String taskName = "";
	private String taskDescribe = "";
	private String taskTime = "";
	/**
	 * Replaced on every successful load by the parser's result; written on the request thread and
	 * read by the handler after message 1000.
	 */
	private List<Subtasks> allList = new ArrayList<Subtasks>();
	/**
	 * Gets each video subtask appended while rows are built; the receiver and onResume empty it
	 * before a reload.
	 */
	private List<Subtasks> taskVedioList=new ArrayList<Subtasks>();
	/**
	 * Used only as a parser through toParse; its own fields are not read here.
	 */
	private Subtasks subtasks=new Subtasks();
	private String JPush = "";
	private View view_task_nodata;
	private ImageView im_task_nodata;
	private TextView tv_task_nodata;
	/**
	 * Only while this stays "0" does a successful load clear the red-dot preference and mark
	 * notificationId as read.
	 */
	private String type="0";//由通知栏跳转回来的不显示红点提醒
	private String remindFlag = "";
	private String remindtitle = "";
	private String remindmessage = "";
	Dialog dialogBuy;
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;

	View dialogBuyView;
	LayoutInflater mInflater;
	NotificationMessages messages=new NotificationMessages();
	
	String notificationId="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		WeiKeApplication.getInstance().addActivity(this);
		
		setContentView(R.layout.activity_task_details);
		
		this.userId=getStringSharePreferences("settings", "userid");
		
		mInflater = LayoutInflater.from(this);

		// When there are no extras every field keeps its default; when extras exist, a missing key
		// reads as null, except type, whose default argument keeps "0".
		bundle = this.getIntent().getExtras();
		if(bundle!=null){
			this.taskId=bundle.getString("taskId");
			this.taskName=bundle.getString("taskName");
			this.taskDescribe=bundle.getString("taskDescribe");
			this.taskTime=bundle.getString("taskTime");
			this.JPush=bundle.getString("JPush");
			this.type=bundle.getString("type", type);
			this.remindFlag = bundle.getString("remindFlag");
			this.remindtitle=bundle.getString("remindtitle");
			this.remindmessage=bundle.getString("remindmessage");
			this.notificationId=bundle.getString("notificationId");
		}
	
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixvarex.subtask.finish");
		// Paired with unregisterReceiver in onDestroy; removing either side breaks the pairing.
		registerReceiver(taskReceiver, filter);
		
		
		// Must run before sendGetSubtasksReq, which needs the no-data views and operatingAnim
		// these set up.
		initTopBar();
		initView();
		
		if(!StringHelper.isNullOrEmpty(remindFlag)){
			// Needs mInflater from above; showWarnDialog creates dialogBuy, which must exist
			// before show().
			showWarnDialog(remindtitle, remindmessage);
			dialogBuy.show();
		}
		
		sendGetSubtasksReq();
	}
	
	private void initView(){
		task_details_name=(TextView) findViewById(R.id.task_details_name);
		task_details_time=(TextView) findViewById(R.id.task_details_time);
		task_details_describe=(TextView) findViewById(R.id.task_details_describe);
		
		task_details_name.setText(taskName);
		task_details_time.setText("截止日期："+taskTime);
		task_details_describe.setText(""+taskDescribe);
		
		timeLineView=(TimeLineView) findViewById(R.id.timeLineView);
		// Left cells align to their right edge and right cells to their left edge, so the number
		// and the text sit against the middle node column.
		timeLineView.setWeight(2, 1, 25);
		timeLineView.addLeftRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		timeLineView.addLeftRule(RelativeLayout.CENTER_VERTICAL);
		timeLineView.addMiddleRule(RelativeLayout.CENTER_IN_PARENT);
		timeLineView.addRightRule(RelativeLayout.ALIGN_PARENT_LEFT);
		timeLineView.addRightRule(RelativeLayout.CENTER_VERTICAL);
	}
	
	private void initTopBar(){
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("任务详情");
		
		initAnimation();
		
		view_task_nodata = findViewById(R.id.view_task_nodata);
		tv_task_nodata = (TextView) findViewById(R.id.tv_task_nodata);
		im_task_nodata = (ImageView) findViewById(R.id.im_task_nodata);
		// Tapping the loading or error panel retries the request.
		view_task_nodata.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sendGetSubtasksReq();
			}
		});
	}
	
	Animation operatingAnim;
	private void initAnimation() {
		operatingAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotating_loading);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
	}
	
	private TimeViewInfo createTimeInfo(boolean first, boolean last,
			String date, String title, String summary,Subtasks subtask) {
		TimeViewInfo info = new TimeViewInfo();
		View leftMain = createLeftView(date);
		info.leftView = leftMain;
		// The node is hidden for a null or empty date; the handler always passes i + 1, so it
		// always shows.
		boolean showNode = date != null && !date.equals("");
		View middleMain = createMiddleView(showNode, first, last);
		info.middleView = middleMain;
		View right = createRightView(title, summary,subtask);
		info.rightView = right;

		return info;
	}
	
	private View createRightView(String titleStr, String summaryStr,final Subtasks subtask) {
		View rightView = LayoutInflater.from(this).inflate(
				R.layout.time_line_right, null);
		
		TextView title = (TextView)rightView.findViewById(R.id.title);
		title.setText(titleStr);
		TextView summary = (TextView) rightView.findViewById(R.id.summary);
		summary.setText(summaryStr);
		
		ImageView choose_iv=(ImageView) rightView.findViewById(R.id.choose_iv);
		Button btn_task_goto=(Button) rightView.findViewById(R.id.btn_task_goto);
		// The completed label hides the goto button; an unfinished type "2" subtask also has it
		// hidden, because the click handler acts only on types "0" and "1".
		if(summaryStr.equals("已完成")){
			choose_iv.setSelected(true);
			btn_task_goto.setVisibility(View.GONE);
		}else{ 
			choose_iv.setSelected(false);
			btn_task_goto.setVisibility(View.VISIBLE);
			if("2".equals(subtask.getSubtaskType())){
				btn_task_goto.setVisibility(View.GONE);
			}
		}
		
		btn_task_goto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A video subtask opens the course screen, with this task's id and name sent as
				// the course id and name.
				if("0".equals(subtask.getSubtaskType())){//视频
					Bundle bundle = new Bundle();
					bundle.putString("task_standard",subtask.getSubtaskStandard());
					bundle.putString("courseId",taskId);
					bundle.putString("courseName",taskName);
					bundle.putString("courseDescribe",taskDescribe);
					bundle.putString("coursewareId",subtask.getCoursewareId());
					bundle.putString("coursePhoto",subtask.getCoursePhoto());
					bundle.putBoolean("iswifitixing",getBooleanSharePreferences("settings", "iswifi"));
					bundle.putBoolean("offline",getBooleanSharePreferences("settings", "offline"));
					bundle.putString("userId",getStringSharePreferences("settings", "userid"));
					bundle.putString("userName",getStringSharePreferences("settings", "username"));
					bundle.putString("customerId",getStringSharePreferences("settings", "customerId"));
					bundle.putString("customerName",getStringSharePreferences("settings", "customerName"));
					TaskDetailsActivity.this.openActivity(CourseDetailActivity.class, bundle);
					
				}else if("1".equals(subtask.getSubtaskType())){//试卷
					// Every test paper whose paperId matches starts the exam screen; if the list
					// is non-empty but nothing matches, the tap does nothing.
					if(Constants.allTestPagers.size()>0){
						for(int i=0;i<Constants.allTestPagers.size();i++){
							if(Constants.allTestPagers.get(i).getPaperId().equals(subtask.getPaperId())){
								final TestPager testpager = Constants.allTestPagers.get(i);
								Intent intent = new Intent(TaskDetailsActivity.this,SimulationMainActivity.class);
							    intent.setFlags(2);
							    intent.putExtra("flag", 2);
							    intent.putExtra("testpager_id", testpager.getPaperId());
							    intent.putExtra("client_id", getStringSharePreferences("settings", "customerId"));
							    intent.putExtra("questionNumber", testpager.getQuestionNumber());
							    intent.putExtra("completeTime", testpager.getCompleteTime());
							    intent.putExtra("paperName", testpager.getPaperName());
							    intent.putExtra("standardScore", testpager.getStandardScore());
							    intent.putExtra("qualifiedScore", testpager.getQualifiedScore());
							    intent.putExtra("paperDescribe", testpager.getPaperDescribe());
							    intent.putExtra("finish_standard", subtask.getSubtaskStandard());
							    startActivity(intent);
							}
						}
					}else{
						showToast("亲~暂不能定位该试卷~去测评看看吧！");
					}
					
				}
			}
			
		});
		
		// timeLineView wraps the inflated row for the right column; the middle and left builders
		// do the same for their columns.
		return timeLineView.createRightView(this, rightView);
	}
	
	private View createMiddleView(boolean showNode, boolean first, boolean last) {
		View middleView = LayoutInflater.from(this).inflate(
				R.layout.time_line_middle, null);
		if (!showNode) {
			middleView.findViewById(R.id.node).setVisibility(View.INVISIBLE);
		}
		// The first row hides the connector above its node and the last row hides the one below,
		// so the line starts and ends at a node.
		if (first) {
			middleView.findViewById(R.id.top).setVisibility(View.INVISIBLE);
		}
		if (last) {
			middleView.findViewById(R.id.bottom).setVisibility(View.INVISIBLE);
		}
		return timeLineView.createMiddleView(this, middleView);
	}
	
	private View createLeftView(String content) {
		View leftView = LayoutInflater.from(this).inflate(
				R.layout.time_line_left, null);
		TextView date = (TextView) leftView.findViewById(R.id.date);
		date.setText(content);
		return timeLineView.createLeftView(this, leftView);
	}
	
	/**
	 * Leaving with JPush set and the stored push customer id equal to customerId opens
	 * MyAppointActivity (or login) before finishing; otherwise it just finishes, with the
	 * slide-out animation only when the ids match.
	 */
	public void finishActivity(View view) {
		String jpc=getStringSharePreferences("settings", "jpushcustomerid");
		String cid=getStringSharePreferences("settings", "customerId");
		
		if(!StringHelper.isNullOrEmpty(jpc) && !StringHelper.isNullOrEmpty(cid) && jpc.equals(cid)){
			if(!StringHelper.isNullOrEmpty(JPush)){
				switchActivity(MyAppointActivity.class);
				finish();
			}else{
				this.finish();
				overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
			}
		}else{
			this.finish();
		}
	}	
	
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // Applies the same exit routing as finishActivity to the first back press; the event is
        // still passed on to super.onKeyDown afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {  
        	String jpc=getStringSharePreferences("settings", "jpushcustomerid");
    		String cid=getStringSharePreferences("settings", "customerId");
    		
    		if(!StringHelper.isNullOrEmpty(jpc) && !StringHelper.isNullOrEmpty(cid) && jpc.equals(cid)){
    			if(!StringHelper.isNullOrEmpty(JPush)){
    				switchActivity(MyAppointActivity.class);
    				finish();
    			}else{
    				this.finish();
    				overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    			}
    		}else{
    			this.finish();
    		}
        }
        return super.onKeyDown(keyCode, event);  
    } 
    
    /**
     * Uses the userId read in onCreate; when it is null or empty, the login screen opens instead
     * of clas.
     */
    private void switchActivity(Class clas){
		if(!StringHelper.isNullOrEmpty(userId)){
			openActivity(clas);
		}else{
			openActivity(LoginActivity.class);
		}	
	}
	
	/**
	 * With no network it sends 2001 at once and starts no thread; otherwise it shows the spinning
	 * loader, then posts and maps the response status: "100" parses into allList and sends 1000,
	 * "200" sends 1001, and any other status, a JSON error or an empty reply sends 1002.
	 */
	private void sendGetSubtasksReq(){
		if(isConnNet(this)){
			
			showNoData("正在加载中...");
			im_task_nodata.startAnimation(operatingAnim);
			
			new Thread(){
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(userId,taskId,"android")));
					String result=HttpPostHelper.download("getSubtasksList", params);
					if(!StringHelper.isNullOrEmpty(result)){						
						try {
							JSONObject objectAll = new JSONObject(result);
							String code=objectAll.optString("status");
							if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
								if(allList != null){
									allList.clear();
								}
								// The list must be assigned before message 1000 is sent, because
								// the handler reads allList as soon as it runs.
								allList=subtasks.toParse(result);
								handler.sendEmptyMessage(1000);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
								handler.sendEmptyMessage(1001);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){								
								handler.sendEmptyMessage(1002);
							}else{
								handler.sendEmptyMessage(1002);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					}else{
						handler.sendEmptyMessage(1002);
					}
				};
			}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * Builds the JSON sent as the single "params" form value, for example
	 * {"userId":"u1","taskId":"t9","mobileType":"android"}; a put failure is only logged, and the
	 * object built so far is still returned.
	 */
	private String initParams(String userId,String taskId,String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("taskId", taskId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(Constants.isFinishSubtask){
			// The flag is cleared first so that a single finished subtask causes only one reload.
			Constants.isFinishSubtask=false;
			taskVedioList.clear();
			timeLineView.removeAll();
			sendGetSubtasksReq();		
		}
		
		// Page start and session resume are matched by onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("任务详情"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd("任务详情"); // 保证 onPageEnd 在onPause 之前调用,因为 onPause
		// 中会保存信息
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Created as a field on the main thread, so every case runs on the UI thread and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 2001:
				im_task_nodata.clearAnimation();
				showNoData("网络不给力~检查一下网络吧");
				break;
			case 1000:
				view_task_nodata.setVisibility(View.GONE);
				timeLineView.setVisibility(View.VISIBLE);
				
				if(type.equals("0")){
					setBooleanSharedPreferences("settings", 
							"redDot", false);
					
					messages.updataIsReadedByNotificationId(TaskDetailsActivity.this, notificationId, "1");
				}
				
				// Each result case stops the spinner started by sendGetSubtasksReq.
				im_task_nodata.clearAnimation();
				
				if(allList.size()>0){
					ArrayList<TimeViewInfo> infos = new ArrayList<TimeViewInfo>();
					for (int i = 0; i < allList.size(); i++) {
						String isComplete="";
						// Any value other than "0" counts as done, and this label also picks the
						// button state in createRightView.
						if(allList.get(i).getIsComplete().equals("0")){
							isComplete="未完成";
						}else{
							isComplete="已完成";
						}
						
						String subtasktype=allList.get(i).getSubtaskType();
						String substabdardtime=allList.get(i).getSubtaskStandard();
						String subtaskcompletion=allList.get(i).getSubtaskCompletion();
						String subtaskstandard="";
						if(StringHelper.isNullOrEmpty(subtasktype)){
							subtaskstandard="";
						}else if(subtasktype.equals("0")){//视频
							taskVedioList.add(allList.get(i));
							// An empty standard counts as 0 before it is formatted as a viewing
							// time.
							subtaskstandard="（需要观看"+StringUtils.gennerTime2(Integer.parseInt(StringHelper.isNullOrEmpty(substabdardtime)?"0":substabdardtime))+"）";
						}else if(subtasktype.equals("1")){//试卷
							// A standard of "60" gives the suffix "（60分合格）".
							subtaskstandard="（"+substabdardtime+"分合格）";
						}else{//活动
							// For other types, the share count is compared with the standard:
							// standard 5 with completion 2 gives "（需分享5次~已分享2次）", and completion 5
							// gives "（5次）".
							if(Integer.parseInt(StringHelper.isNullOrEmpty(substabdardtime)?"0":substabdardtime)>Integer.parseInt(StringHelper.isNullOrEmpty(subtaskcompletion)?"0":subtaskcompletion)){
								subtaskstandard="（需分享"+substabdardtime+"次~已分享"+(StringHelper.isNullOrEmpty(subtaskcompletion)?"0":subtaskcompletion)+"次）";
							}else{
								subtaskstandard="（"+substabdardtime+"次）";
							}
						}
						
						// For three subtasks, i = 0 is first, i = 1 is a middle row and i = 2 is
						// last, numbered 1 to 3; with one subtask only the i == 0 branch runs, so
						// that row gets first = true and last = false.
						if (i == 0) {
					        infos.add(createTimeInfo(true, false, String.valueOf(i + 1),allList.get(i).getSubtaskName()+subtaskstandard, isComplete,allList.get(i)));
					    } else if(i > 0 && i < allList.size() -1) {
					        infos.add(createTimeInfo(false, false, String.valueOf(i + 1),allList.get(i).getSubtaskName()+subtaskstandard, isComplete,allList.get(i)));
					    }else if(i == allList.size() -1){
					    	infos.add(createTimeInfo(false, true, String.valueOf(i + 1),allList.get(i).getSubtaskName()+subtaskstandard, isComplete,allList.get(i)));
						}
					}
					// An empty list reaches this point without any rows being set, and the visible
					// timeline keeps whatever it already holds.
					timeLineView.setTimeInfos(infos);
				}
				
				break;
			case 1001:
				im_task_nodata.clearAnimation();
				showNoData("亲~没有数据了~看看别的吧");
				break;
			case 1002:
				im_task_nodata.clearAnimation();
				showNoData("亲~数据异常了~刷新一下吧");
				break;
			default:
				break;
			}

		};
	};
	
	/**
	 * Swaps the timeline for the message panel; case 1000 is the only path that swaps back.
	 */
	private void showNoData(String str){
		view_task_nodata.setVisibility(View.VISIBLE);
		timeLineView.setVisibility(View.GONE);
		tv_task_nodata.setText(str);
	}
	
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the list in place and sets Constants.isRefreshTask so that other screens can
			// see a subtask changed.
			if(intent != null){
				taskVedioList.clear();
				timeLineView.removeAll();
				sendGetSubtasksReq();
				Constants.isRefreshTask=true;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(taskReceiver);
	}
	
	private void showWarnDialog(String strtitle,String str){   	
		// The dialog is built only once, so later calls keep the first title and message.
		if(dialogBuyView==null){
			dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course, null,false);
			dialogBuyConfirm = (Button) dialogBuyView.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyCancel = (Button) dialogBuyView.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);
			dialogBuyCancel.setVisibility(View.GONE);
			TextView dialog_title=(TextView) dialogBuyView.findViewById(R.id.dialog_title);
			TextView dialog_price=(TextView) dialogBuyView.findViewById(R.id.dialog_price);
			dialog_title.setText(strtitle);
			dialog_price.setText(str);
			dialogBuy = new Dialog(TaskDetailsActivity.this, R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);
	        //调整dialog背景大小
	        WindowManager m = getWindowManager();  
	        Display d = m.getDefaultDisplay();  //为获取屏幕宽、高
	        WindowManager.LayoutParams p = dialogBuy.getWindow().getAttributes();  //获取对话框当前的参数值
	        // Widens the dialog window to the full screen width.
	        p.width = d.getWidth();    //宽度设置为屏幕
	        dialogBuy.getWindow().setAttributes(p);     //设置生效
		}
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The confirm button, the only visible one since cancel is hidden, just closes the
		// reminder.
		case R.id.btn_dialog_buy_confirm:
			dialogBuy.dismiss();
			break;

		default:
			break;
		}		
	} 
}
