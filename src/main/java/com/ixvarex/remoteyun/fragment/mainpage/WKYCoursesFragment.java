/*
 * Shows one of two screens, chosen by whether the saved user id is non-empty and the saved
 * certification flag is set: a paged list of service organizations, or a brief panel for one
 * chosen organization with a pull-to-refresh list of its purchased courses. Each request runs on a
 * plain background thread and posts a message code to the handler. The handler then updates the
 * shared lists and views on the main thread and re-enables both lists' pull gestures. Choosing an
 * organization, either on first load or through the receiver, fills the per-organization fields,
 * broadcasts them, resets course paging and fetches the first course page.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CourseDetailActivity;
import com.ixvarex.remoteyun.activity.ServiceCustomBriefActivity;
import com.ixvarex.remoteyun.activity.ServiceCustomDetailActivity;
import com.ixvarex.remoteyun.adapter.MyCoursesAdapter;
import com.ixvarex.remoteyun.adapter.ServiceCustomsDetailsAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.xlistview.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the refresh and load-more listener of the organization list, and as the click listener
 * for the brief panel, the activation dialog button and both buy dialog buttons.
 */
public class WKYCoursesFragment extends BaseFragment implements XListView.IXListViewListener,View.OnClickListener {
	LayoutInflater mInflater;
	View view;
	XListView listview;
	MyCoursesAdapter adapter;
	RelativeLayout reloadLayout;
	TextView reloadText;
	View errorView;
	ProgressBar errorProgress;
	TextView errorTitle;
	DisplayImageOptions options;
	/**
	 * Message codes read by the handler. The organization-list path uses the bare literals 1000,
	 * 1001, 1002 and 2001 instead, so any new code must avoid those four values as well.
	 */
	public final int CERTIFICATION_SUCCESS = 1010;// 获取服务机构列表成功
	public final int CERTIFICATION_FAILED = 1011;// 没有服务机构
	public final int CERTIFICATION_EXCEPTION = 1012;// 数据异常
	public final int CERTIFICATIONNETWORK_ERROR=2011;//网络不好
	public final int COURSE_SUCCESS = 1110;// 获取我的课程列表成功
	public final int COURSE_FAILED = 1111;// 没有我的课程
	public final int COURSE_EXCEPTION = 1112;// 数据异常
	public final int COURSENETWORK_ERROR=2111;//网络不好
	public final int Activation_SUCCESS = 5110;// 激活成功
	public final int Activation_FAILED = 5111;// 激活失败
	
	String customID;
	/**
	 * temCustoms holds only the most recently fetched page; its size decides whether the next
	 * organization request moves to the following page.
	 */
	List<ServiceCustom> temCustoms = new ArrayList<ServiceCustom>();
	/**
	 * Backs the organization list adapter and collects every page shown so far.
	 */
	List<ServiceCustom> serViceCustoms = new ArrayList<ServiceCustom>();
	/**
	 * Organizations of a certified user; the receiver indexes it with the position it gets and
	 * stores that index in pos.
	 */
	List<ServiceCustom> certificationCustoms = new ArrayList<ServiceCustom>();
	/**
	 * Set by both lists' pull-down gestures. The next successful result clears the collected list
	 * before appending and then resets the flag.
	 */
	boolean isRerensh = false;
	boolean isFirstLoad = true;
	/**
	 * One-based page of the organization list. It is advanced inside the request thread, not by
	 * the caller.
	 */
	int pageNo = 1;

	/**
	 * A single Intent reused for every broadcast, so extras put by one send stay on it for later
	 * sends unless they are overwritten.
	 */
	Intent refresh;
	View dialogView,headerView;
	Dialog dialog,dialogBuy;
	TextView dialogContentText;
	TextView headTitleText=null;
	Button loginSuccessConfirm;
	Spinner spinner;

	private String userId = "";
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// Runs on the thread that created the fragment, so views can be touched here. The request
		// threads only post codes and leave the work of updating lists and views to this method.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Appends a parsed page. If the page is empty, the collected list is kept and only a
			// toast is shown.
			case 1000:
				if (temCustoms != null && temCustoms.size() > 0) {
					if (isRerensh) {
						serViceCustoms.clear();
						isRerensh = false;
					}
					serViceCustoms.addAll(temCustoms);
					showSuccessView();
				} else {
					showToast("没有更多数据");
				}
				
				break;
			// Server status "200" means the server had no organizations.
			case 1001:
				showNoData();
				break;
			// If rows are already on screen they stay and a toast is shown; otherwise the reload
			// panel replaces the list.
			case 1002:
				if (serViceCustoms.size() > 0) {
					showToast("数据异常");
				} else {
					showNoData("数据异常，稍后请重新加载");
				}
				break;
				
			case 2001:
				if (serViceCustoms.size() > 0) {
					showToast("网络不是很好，请稍后再试");
				} else {
					showToast("网络不是很好，请稍后再试");
					showNoData("网络不是很好，请稍后再试");
				}
				break;
			// Picks the organization to show. If a default id is saved, the last entry with that
			// id wins; for example, ids A, B, C with default B select B. If no entry matches,
			// custom keeps its previous value. With no saved default, the first entry is used.
			case CERTIFICATION_SUCCESS:
				errorView.setVisibility(View.GONE);
			    customBriefView.setVisibility(View.VISIBLE);
			    if (certificationCustoms.size()>0) {
			    	if(!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "default_customerid"))){
			    		for (int i = 0; i < certificationCustoms.size(); i++) {
				    		if (getStringSharePreferences("settings", "default_customerid").equals(certificationCustoms.get(i).getCustomerId())) {
				    			custom = certificationCustoms.get(i);
							}
						}
			    	}else{
			    		custom = certificationCustoms.get(0);
			    	}
			    	customerId = custom.getCustomerId();
			    	customName = custom.getCustomerName();
			    	dialogContentText.setText("亲，恭喜您已获得"+customName+"授权许可。");
					customphoto = custom.getCustomerPhoto();
					courseNumber = custom.getCourse();
					customInfo = custom.getCustomerDescribe();
					customerDetails = custom.getCustomerDetails();
					address = custom.getAddress();
					customerPhone = custom.getCustomerPhone();
					students = custom.getStudents();
					activation = custom.getActivation();
					setIsActivation();
					setTextValue();
					// The list is published globally; Activation_SUCCESS later marks entries in
					// this same list object.
					Constants.certificationCustoms=certificationCustoms;
					// Saving the id and name here lets the course click handler read them back
					// into the detail bundle.
					setStringSharedPreferences("settings", "customerId",customerId);
						setStringSharedPreferences("settings", "customerName",customName);
						MyReceiver.setAliasAndTags(getActivity());
					// Sends the chosen organization's details to any receiver of this action.
					refresh.setAction("com.ixvarex.testpager.fresh");
					refresh.putExtra("isHaveData", true);
					refresh.putExtra("clientid", customerId);
						refresh.putExtra("logo", customphoto);
						refresh.putExtra("customerId", customerId);
						refresh.putExtra("courseNumber", courseNumber);
						refresh.putExtra("customInfo", customInfo);
						refresh.putExtra("customerDetails", customerDetails);
						refresh.putExtra("address", address);
						refresh.putExtra("customerPhone", customerPhone);
						refresh.putExtra("students", students);
						refresh.putExtra("customName", customName);
					getActivity().sendBroadcast(refresh);
					
					// Resetting pageNos and emptying coursesLists makes the next course request
					// ask for page 1 without advancing. Emptying allLists clears the course rows
					// that are shown.
					pageNos = 1;
					coursesLists.clear();
					allLists.clear();
					if (courseAdapter!=null) {
						courseAdapter.notifyDataSetChanged();
					}
					sendCourseReq();
					showInsideSuccessErrorView("正在加载中...");
				
					
				}else{
					reCertificationCustomRequest("暂无数据，重新加载");
				}
			    
				break;
			case CERTIFICATION_FAILED:
				reCertificationCustomRequest("暂无数据，重新加载");
				break;
			case CERTIFICATION_EXCEPTION:
				reCertificationCustomRequest("数据异常，稍后请重新加载");
				break;
			case CERTIFICATIONNETWORK_ERROR:
				reCertificationCustomRequest("网络不是很好，请稍后再试");
				break;
			// The parsed page comes in msg.obj and replaces coursesLists. A non-empty coursesLists
			// makes the next pull-up request the following page.
			case COURSE_SUCCESS:
				coursesLists = (List<Course>) msg.obj;
				if (coursesLists!=null && coursesLists.size()>0) {
					if (isRerensh) {
						allLists.clear();
						isRerensh = false;
					}
					if (glcoursesLists.size()>0) {
						glcoursesLists.clear();
					}
					// Keeps only purchased courses. For example, a page with buy states "1", "0",
					// "1" adds two rows. A page that is all "0" adds none and goes to the no-data
					// path, even though the server returned items.
					for (int i = 0; i < coursesLists.size(); i++) {
						if("1".equals(coursesLists.get(i).getBuyState())){//"1"表示是已经购买
							glcoursesLists.add(coursesLists.get(i));
						}
					}
					allLists.addAll(glcoursesLists);	
					// Constants.curAllCourses now refers to the same list object as allLists, so
					// later clears show through it too.
					Constants.curAllCourses = allLists;
					if (glcoursesLists.size()==0) {
						showCourseNoData();
					}else{
						showCourseSuccessView();
						courseListView.setVisibility(View.VISIBLE);
					}
					
				}else{
					showToast("没有更多数据");
					showCourseNoData();
					
				}
				break;
			case COURSE_FAILED:
				showCourseNoData();
				break;
			// If course rows already exist they stay visible with a toast; otherwise the list is
			// hidden and a tap-to-retry message is shown.
			case COURSE_EXCEPTION:
				if (allLists.size()>0) {
					courseListView.setVisibility(View.VISIBLE);
					showToast("数据异常");
				}else{
					courseListView.setVisibility(View.GONE);
					reCourseRequest("数据异常，稍后请重新加载");
				}
				break;
			case COURSENETWORK_ERROR:
				if (allLists.size()>0) {
					courseListView.setVisibility(View.VISIBLE);
					showToast("网络不是很好，请稍后再试");
				}else{
					courseListView.setVisibility(View.GONE);
					showToast("网络不是很好，请稍后再试");
					reCourseRequest("网络不是很好，请稍后再试");
				}
				break;
			// Marks the entry at pos as activated in the shared list that was published on
			// certification success.
			case Activation_SUCCESS:
				Constants.certificationCustoms.get(pos).setActivation("1");
				break;
			default:
				break;
			}
			// Runs after every message, including the activation codes. It stops both lists'
			// loading indicators, re-enables their gestures and stamps their update times.
			listview.setPullRefreshEnable(true);
			listview.setPullLoadEnable(true);
			onLoad();
			setLastUpdateTime();
			customCourseList.setPullLoadEnabled(true);
			customCourseList.setPullRefreshEnabled(true);
			
			customCourseList.onPullDownRefreshComplete();
			customCourseList.onPullUpRefreshComplete();
		};
	};
	private View errorInsideView;
	private ProgressBar errorInsideProgress;
	private TextView errorInsideTitle;
	private PullToRefreshListView customCourseList;
	private ListView courseListView;
	private TextView service_custom_name;
	private TextView course_number;
	TextView agencyInfo;
	/**
	 * Holds the selected organization. It is also used only as a parser through toParse.
	 */
	ServiceCustom custom = new ServiceCustom();
	ServiceCustomsDetailsAdapter courseAdapter;
	ImageView logo, lookMore;
	RelativeLayout toDetailLayout;
	View customBriefView;
	ImageView notJoin = null;
	/**
	 * Format for the course list's last-updated label, for example "03-07 14:05".
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	List<Course> myCoursesLists = null;
	private String customerId = "";
	/**
	 * Buy state of the course row that was clicked last.
	 */
	private String buyState = "0";// 0:未购买，1:已购买，其他:到期
	private String customName = "";
	private String courseNumber = "";
	private String customphoto = "";
	private String customInfo = "";
	private String customerDetails = "";
	private String address = "";
	private String customerPhone = "";
	private String students = "";
	private String activation = "";
	/**
	 * Set only by the receiver; selecting on first load leaves it unchanged.
	 */
	int pos = 0;// 局点位置
	Button dialogConfirm = null;
	Button dialogBuyConfirm = null;
	Button dialogBuyCancel = null;
	View dialogBuyView;
	// 切换服务机构后刷新机构信息和课程列表
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				int position = intent.getIntExtra("position", 0);
				if (certificationCustoms == null || position < 0
						|| position >= certificationCustoms.size()) {
					return;
				}
				pos = position;
				custom = certificationCustoms.get(pos);
				customerId = custom.getCustomerId();
				customName = custom.getCustomerName();
				customphoto = custom.getCustomerPhoto();
				courseNumber = custom.getCourse();
				customInfo = custom.getCustomerDescribe();
				customerDetails = custom.getCustomerDetails();
				address = custom.getAddress();
				customerPhone = custom.getCustomerPhone();
				students = custom.getStudents();
				activation = custom.getActivation();
				// Clearing isShowed before setIsActivation lets the activation dialog appear again
				// for the newly chosen organization if its activation is "0".
				setBooleanSharedPreferences("settings", "isShowed", false);
				dialogContentText.setText("亲，恭喜您已获得"+customName+"授权许可。");
				setTextValue();
				setIsActivation();
				refresh.setAction("com.ixvarex.testpager.fresh");
				refresh.putExtra("isHaveData", true);
				refresh.putExtra("clientid", custom.getCustomerId());
				refresh.putExtra("logo", customphoto);
				refresh.putExtra("customerId", customerId);
				refresh.putExtra("courseNumber", courseNumber);
				refresh.putExtra("customInfo", customInfo);
				refresh.putExtra("customerDetails", customerDetails);
				refresh.putExtra("address", address);
				refresh.putExtra("customerPhone", customerPhone);
				refresh.putExtra("students", students);
				refresh.putExtra("customName", customName);
				getActivity().sendBroadcast(refresh);

				// Same course reset as on certification success, so the new organization's courses
				// start from page 1.
				pageNos = 1;
				coursesLists.clear();
				allLists.clear();
				if (courseAdapter!=null) {
					courseAdapter.notifyDataSetChanged();
				}
				sendCourseReq();
				showInsideSuccessErrorView("正在加载中...");
			}
		}
	};
	/**
	 * Registers the switch receiver, builds image options and views, then starts the first load. A
	 * certified user gets the certification request, unless ISREQCERTIFICATION01 is set, in which
	 * case onResume sends it. Anyone else gets the organization list, unless isreqtui is set, in
	 * which case onResume loads it.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.ixvarex.wky.CUSTOMER_ACTION");
		getActivity().registerReceiver(myReceiver, mFilter);
		userId = getStringSharePreferences("settings", "userid");
		// Shows the same placeholder while loading, for an empty URI and on failure. It caches in
		// memory and on disk, rounds corners with radius 300 and decodes as RGB_565 to halve pixel
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_head_portrait)
				.showImageForEmptyUri(R.drawable.menu_head_portrait)
				.showImageOnFail(R.drawable.menu_head_portrait).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(300)).cacheOnDisc(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		refresh = new Intent();
		// The root view is kept in a field because the init methods look up their children through
		// it. All three init calls must run before any handler message, since the handler touches
		// their views.
		view = inflater.inflate(R.layout.fragment_wky_course, null, false);
		initView();
		initIncludeErrorView();
		
		initCustomBriefView();
		
		
		
		if (!StringHelper.isNullOrEmpty(userId) && getBooleanSharePreferences("settings", "isCertification")) {
				if (!Constants.ISREQCERTIFICATION01) {
					showSuccessErrorView("正在加载中");
					sendCertificationCustomReq();
				}
				
			}else{
				if(!getBooleanSharePreferences("settings", "isreqtui")){
					sendLoadCustomReq();
				}
				
			}
		
		return view;
	}

	/**
	 * Shows the top-level loading overlay: spinner plus message.
	 */
	private void showSuccessErrorView(String message) {
		errorView.setVisibility(View.VISIBLE);
		errorProgress.setVisibility(View.VISIBLE);
		errorTitle.setVisibility(View.VISIBLE);
		errorTitle.setText(message);
		
	}



	private void initIncludeErrorView() {
		errorProgress = (ProgressBar)view.findViewById(R.id.error_progress);
		errorTitle = (TextView)view.findViewById(R.id.error_tip_tv);
		errorView = view.findViewById(R.id.error_layout);
	}

	/**
	 * Binds the organization list, its item clicks and the reload panel.
	 */
	private void initView() {
		notJoin = (ImageView) view.findViewById(R.id.imageview_not_join);

		listview = (XListView) view
				.findViewById(R.id.listview_fragment_my_courses);

		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		listview.setPullRefreshEnable(true);
	
	

		listview
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// Positions are shifted by one to skip the list's header row; the shifted
						// index picks the organization whose name is passed.
						Bundle bundle = new Bundle();
						bundle.putInt("position", position - 1);
						bundle.putString("customerName", serViceCustoms.get(
								position - 1).getCustomerName());
						// The whole collected list is passed as well; the cast holds because it is
						// an ArrayList.
						bundle.putSerializable("customlist",
								(Serializable) serViceCustoms);
						openActivity(ServiceCustomBriefActivity.class, bundle);
					}
				});
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		// The default reload action repeats the organization request. reCertificationCustomRequest
		// replaces it with one that repeats the certification request.
		reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				errorView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				sendLoadCustomReq();

			}
		});
	}

	/**
	 * Requests the next organization page. pageNo advances only when the last page was non-empty:
	 * first load asks for page 1, and a later load-more after 10 rows asks for page 2. Status
	 * "100" parses and posts 1000, "200" clears and posts 1001, and anything else, an empty reply
	 * or bad JSON posts 1002. With no network it posts 2001 at once.
	 */
	private void sendLoadCustomReq() {
		if (isConnNet(this)) {
			if (pageNo == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if (temCustoms != null && temCustoms.size() > 0) {
						pageNo++;
					}
					params.add(new BasicNameValuePair("params",
							initParams(userId, pageNo, "android")));
					String result = HttpPostHelper.download("getCustomerList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result)
									.optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (temCustoms != null) {
									temCustoms.clear();
								}
								temCustoms = custom.toParse(result);
								handler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (temCustoms != null) {
									temCustoms.clear();
								}
								handler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(1002);
							} else {
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					} else {
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		} else {
			handler.sendEmptyMessage(2001);
		}

	}

	/**
	 * Builds the JSON request body with userId, pageNo and mobileType. A put failure is printed
	 * and the partly filled object is still returned.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("pageNo", pageNo);
			object.put("mobileType", mobileType);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * Stops both XListView indicators and sets the refresh time shown to the user.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
		SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm");
		listview.setRefreshTime(mSimpleDateFormat.format(new Date()));
	}

	/**
	 * Clearing temCustoms keeps pageNo at 1 in the request thread. Gestures stay disabled until
	 * the handler re-enables them.
	 */
	@Override
	public void onRefresh() {
		pageNo = 1;
		isRerensh = true;
		temCustoms.clear();
		sendLoadCustomReq();
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
	}

	/**
	 * temCustoms is kept, so the thread advances to the next page. isRerensh is read only later by
	 * the handler, so setting it after starting the thread still takes effect.
	 */
	@Override
	public void onLoadMore() {
		sendLoadCustomReq();
		isRerensh = false;
		listview.setPullRefreshEnable(false);
		listview.setPullLoadEnable(false);
	}

	/**
	 * Builds the activation dialog, which cannot be cancelled and is as wide as the screen, and
	 * the course header. It then binds the brief panel, its loading view and the course list.
	 */
	private void initCustomBriefView() {
		customBriefView = view.findViewById(R.id.include_sevice_brief);
		customBriefView.setVisibility(View.GONE);

		
			dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_login_success, null,false);
			
			
			headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_course_head, null,false);

			headTitleText=(TextView)headerView.findViewById(R.id.course_head);
			dialogContentText = (TextView) dialogView.findViewById(R.id.dialog_login_success_title2);
			loginSuccessConfirm = (Button) dialogView.findViewById(R.id.dialog_login_success_confirm);
			
			loginSuccessConfirm.setOnClickListener(this);
			
			dialog = new Dialog(getActivity(), R.style.dialog);
	        dialog.setContentView(dialogView);
	        dialog.setCancelable(false);
	        dialog.setCanceledOnTouchOutside(false);
	        WindowManager m = getActivity().getWindowManager();
	        Display d = m.getDefaultDisplay();
	        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
	        p.width = d.getWidth();  //宽度设置为屏幕
	        dialog.getWindow().setAttributes(p);
	        
		// setTextValue inside initCustomDes needs logo and the text views bound first.
		// initCourseXListView needs headerView built above.
		initCustomDes();

		initInsideIncludeErrorView();

		initCourseXListView();

	}

	/**
	 * The header is added before any adapter is set, so row 0 is always the header and item clicks
	 * subtract one.
	 */
	private void initCourseXListView() {
		customCourseList = (PullToRefreshListView) customBriefView
				.findViewById(R.id.listview_activity_agency_courses);
		customCourseList.setPullLoadEnabled(true);
		customCourseList.setScrollLoadEnabled(false);

		courseListView = customCourseList.getRefreshableView();
		courseListView.setVerticalScrollBarEnabled(false);
		courseListView.addHeaderView(headerView);
		// 设置下来刷新 和 上拉加载事件
		customCourseList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reloads page 1; emptying coursesLists stops the thread from
						// advancing pageNos.
						pageNos = 1;
						isRerensh = true;
						coursesLists.clear();
						sendCourseReq();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up keeps coursesLists, so the thread advances pageNos when the last
						// page had rows.
						isRerensh = false;
						sendCourseReq();
					}
				});
		customCourseList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Drops the load footer once the last row is on screen; for example, first 7 plus
				// 3 visible equals a total of 10.
				if (visibleItemCount + firstVisibleItem == totalItemCount) {
					customCourseList.removeFootView();
				}
			}
		});

		courseListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						// Row 0 is the header and is ignored. Buy state "0" shows the not-open
						// dialog, "1" opens the course, and any other value shows the expiry
						// dialog with the unit price.
						if(position!=0){
						buyState = allLists.get(position - 1).getBuyState();
						if (buyState.equals("0")) {// 未购买
							initBuyDialog("非常抱歉，该课程暂未对外开放");
							dialogBuy.show();
						} else if (buyState.equals("1")) {// 已购买
							// 进入课件详情
							if("0".equals(allLists.get(position - 1).getCourseNumber())){
								showToast("该课程下暂无课件，请选择其他课程吧");
							}else{
							Bundle bundle = new Bundle();
							bundle.putString("courseId",allLists.get(position - 1).getCourseId());
							bundle.putString("courseName",allLists.get(position - 1).getCourseName());
							bundle.putString("courseDescribe",allLists.get(position - 1).getCourseDescribe());
							bundle.putString("courseTeacher",allLists.get(position - 1).getCourseTeacher());
							bundle.putString("courseTime",allLists.get(position - 1).getCourseTime());
							bundle.putString("coursewareFreeId",allLists.get(position - 1).getCoursewareFreeId());
							bundle.putString("coursewareFreePath",allLists.get(position - 1).getCoursewareFreePath());
							bundle.putString("coursePhoto", allLists.get(position - 1).getCoursePhoto());
							
							// Saved settings and the organization id and name stored on selection
							// travel with the course.
							bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
							bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
							bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
							bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
							openActivity(CourseDetailActivity.class, bundle);
							// The shared intent still carries the extras of earlier broadcasts
							// when this action is sent.
							refresh.setAction("videoplay");
							getActivity().sendBroadcast(refresh);
							}
						} else {// 到期
							initBuyDialog("您购买的课程服务已到期，请购买\n课程价格"+ allLists.get(position - 1).getUnitPrice());
							dialogBuy.show();
						}
					}
					}
				});

	}

	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		customCourseList.setLastUpdatedLabel(text);
	}

	/**
	 * Returns an empty string for 0. Otherwise it formats with mDateFormat, so a time in the
	 * afternoon of 7 March gives "03-07 14:05".
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}

	private void initInsideIncludeErrorView() {
		errorInsideProgress = (ProgressBar)customBriefView.findViewById(R.id.error_progress);
		errorInsideTitle = (TextView)customBriefView.findViewById(R.id.error_tip_tv);
		errorInsideView = customBriefView.findViewById(R.id.error_layout);

	}

	/**
	 * Binds the brief panel's fields. Clicking the summary row goes to onClick, and the fields
	 * start empty until an organization is chosen.
	 */
	private void initCustomDes() {
		service_custom_name = (TextView) customBriefView
				.findViewById(R.id.service_custom_name);
		course_number = (TextView) customBriefView
				.findViewById(R.id.course_number);
		agencyInfo = (TextView) customBriefView
				.findViewById(R.id.service_custom_brief);
		lookMore = (ImageView) customBriefView
				.findViewById(R.id.activity_servicecustom_lookall);
		logo = (ImageView) customBriefView.findViewById(R.id.service_custom_logo);
		toDetailLayout = (RelativeLayout) customBriefView
				.findViewById(R.id.rela_service_cus_brief);
		toDetailLayout.setOnClickListener(this);
		setTextValue();
		

	}

	/**
	 * Shows name, course count and logo; a course number "12" shows as 课程(12). strCount records
	 * the length of the text that is shown.
	 */
	private void setTextValue() {
		service_custom_name.setText(customName);
		course_number.setText("课程("+courseNumber+")");
		ImageLoader.getInstance().displayImage(customphoto, logo,
				options);
		agencyInfo.setText(customInfo);
        strCount = agencyInfo.getText().toString().length();
	}
	/**
	 * After this call the dialog field is null.
	 */
	public void closeDialog(View v){
		dialog.dismiss();
		dialog = null;
	}
	
	
	/**
	 * The dialog is built once and reused. The given text is written to the price view on every
	 * call, so the caller supplies the whole message.
	 */
	@SuppressLint("InflateParams")
	private void initBuyDialog(String unitPrice) {
		if (dialogBuyView == null) {
			dialogBuyView = mInflater.inflate(R.layout.dialog_buy_course, null,false);
			dialogBuyConfirm = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_confirm);
			dialogBuyConfirm.setOnClickListener(this);
			dialogBuyCancel = (Button) dialogBuyView
					.findViewById(R.id.btn_dialog_buy_cancel);
			dialogBuyCancel.setOnClickListener(this);
			dialogBuy = new Dialog(getActivity(), R.style.dialog);
			dialogBuy.setContentView(dialogBuyView);
			dialogBuy.setCancelable(false);
			dialogBuy.setCanceledOnTouchOutside(false);
			WindowManager m = getActivity().getWindowManager();
	        Display d = m.getDefaultDisplay();
	        WindowManager.LayoutParams p = dialogBuy.getWindow().getAttributes();
	        p.width = d.getWidth();  //宽度设置为屏幕
	        dialogBuy.getWindow().setAttributes(p);
		}
		TextView dialog_price = (TextView) dialogBuyView.findViewById(R.id.dialog_price);
		dialog_price.setText(unitPrice);

	}
	
	/**
	 * Dispatches by view id. The summary row opens details only once an organization id is known.
	 * Both buy buttons just dismiss. The activation button sends the activation request and then
	 * dismisses.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rela_service_cus_brief:
			if(!StringHelper.isNullOrEmpty(customerId)){
			Bundle bundle = new Bundle();
			bundle.putString("customerId", customerId);
			bundle.putString("customName", customName);
			bundle.putString("courseNumber", courseNumber);
			bundle.putString("customphoto", customphoto);
			bundle.putString("customInfo", customInfo);
			bundle.putString("customerDetails", customerDetails);
			bundle.putString("address", address);
			bundle.putString("customerPhone", customerPhone);
			bundle.putString("students", students);
			openActivity(ServiceCustomDetailActivity.class, bundle);
			}
			break;
		case R.id.btn_dialog_buy_cancel:// 取消
			dialogBuy.dismiss();
			break;
		case R.id.btn_dialog_buy_confirm:// 确定
			dialogBuy.dismiss();
			break;
		case R.id.dialog_login_success_confirm:
			sendActivationReq();
			dialog.dismiss();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Re-reads the user id and shows the screen that matches it. ISREQCERTIFICATION01 and isreqtui
	 * are one-shot flags: each is cleared before its reload starts, so that reload runs once per
	 * setting.
	 */
	@Override
	public void onResume() {
		super.onResume();
		userId = getStringSharePreferences("settings", "userid");
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid")) && getBooleanSharePreferences("settings", "isCertification")) {
			listview.setVisibility(View.GONE);
			notJoin.setVisibility(View.GONE);
			errorView.setVisibility(View.GONE);
			customBriefView.setVisibility(View.VISIBLE);
			if (Constants.ISREQCERTIFICATION01) {
				Constants.ISREQCERTIFICATION01 = false;
				showSuccessErrorView("正在加载中");
				sendCertificationCustomReq();
				// Resets course paging so the organization returned by the new certification
				// request starts at page 1.
				pageNos = 1;
				allLists.clear();
				coursesLists.clear();
			}
		} else {
			listview.setVisibility(View.VISIBLE);
			notJoin.setVisibility(View.VISIBLE);
			customBriefView.setVisibility(View.GONE);
			if(getBooleanSharePreferences("settings", "isreqtui")){
				setBooleanSharedPreferences("settings", "isreqtui", false);
				showSuccessErrorView("正在加载中");
				// Clears both organization lists and page state so the reload starts fresh at page
				// 1.
				pageNo = 1;
				temCustoms.clear();
				serViceCustoms.clear();
				sendLoadCustomReq();
			}
		}
		// Page timing start, paired with the end call in onPause.
		MobclickAgent.onPageStart("微课fragment"); //页面统计
    }

    public void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd("微课fragment"); 
    }

	/**
	 * Always requests page 1 of organizations. Status "100" parses and posts success, "200" posts
	 * failed, and anything else, bad JSON or an empty reply posts the exception code. No network
	 * posts the network code.
	 */
	private void sendCertificationCustomReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(userId, 1, "android")));
					String result = HttpPostHelper.download("getCustomerList",
							params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								if (certificationCustoms != null) {
									certificationCustoms.clear();
								}
								// The list is replaced on the background thread; the handler reads
								// it only after the success message arrives.
								certificationCustoms = custom.toParse(result);
								handler.sendEmptyMessage(CERTIFICATION_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								handler.sendEmptyMessage(CERTIFICATION_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							} else {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(CERTIFICATIONNETWORK_ERROR);
		}

	}
	/**
	 * Course paging state. pageNos is the one-based page, course is used only as a parser,
	 * coursesLists is the last page received, glcoursesLists is that page's purchased subset, and
	 * allLists collects the shown rows behind courseAdapter.
	 */
	int pageNos = 1;
	Course course = new Course();
	private List<Course> coursesLists = new ArrayList<Course>();
	private List<Course> glcoursesLists = new ArrayList<Course>();
	private List<Course> allLists=new ArrayList<Course>();
	int strCount;
	/**
	 * Requests a course page for the selected organization. pageNos advances when the last page
	 * was non-empty: after page 1 returned 5 courses, a pull-up asks for page 2. Status "200"
	 * clears coursesLists so the next call does not advance. Here an empty reply counts as a
	 * network error, unlike the organization requests.
	 */
	private void sendCourseReq() {
		if (isConnNet(this)) {
			if (pageNos == 1 && isFirstLoad) {
				isFirstLoad = false;
			}
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					if (coursesLists != null && coursesLists.size() > 0) {
						pageNos++;
					}
					params.add(new BasicNameValuePair("params", initParams(userId,customerId,pageNos, "android")));
					String result = HttpPostHelper.download("getCourseList",params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								// The parsed page travels in the message so that coursesLists is
								// replaced only on the main thread.
								List<Course> parsed = course.toParse(result);
								handler.obtainMessage(COURSE_SUCCESS, parsed).sendToTarget();
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("200")) {
								if (coursesLists!=null) {
									coursesLists.clear();
								}
								handler.sendEmptyMessage(COURSE_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
								handler.sendEmptyMessage(COURSE_EXCEPTION);
							} else {
								handler.sendEmptyMessage(COURSE_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COURSE_EXCEPTION);
						}
					} else {
						handler.sendEmptyMessage(COURSENETWORK_ERROR);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(COURSENETWORK_ERROR);
		}
	}

	/**
	 * Same body as the organization request plus customerId, which selects the organization's
	 * courses.
	 */
	private String initParams(String userId,String customerId,int pageNos, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customerId);
			object.put("pageNo", pageNos);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
  /**
   * Hides the loading overlay, shows the reload panel with the message and rebinds its click to
   * repeat the certification request, replacing the organization-list action set in initView.
   */
  private void reCertificationCustomRequest(String message){
		
	    errorView.setVisibility(View.GONE);
	    showNoData(message);
	    reloadLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSuccessErrorView("正在拼命加载中...");
				reloadLayout.setVisibility(View.GONE);
				sendCertificationCustomReq();

			}
		});
		
	}
	/**
	 * Loading view inside the brief panel, shown over the course list.
	 */
	private void showInsideSuccessErrorView(String message) {
		errorInsideView.setVisibility(View.VISIBLE);
		errorInsideProgress.setVisibility(View.VISIBLE);
		errorInsideTitle.setVisibility(View.VISIBLE);
		errorInsideTitle.setText(message);
		
	}
	

	/**
	 * Creates the adapter once, bound to allLists, and only notifies after that. Fewer than 5 rows
	 * means less than a page, so the load footer is removed.
	 */
	private void showCourseSuccessView() {
		if (courseAdapter == null) {
			courseAdapter = new ServiceCustomsDetailsAdapter(getActivity(), allLists);
			courseListView.setAdapter(courseAdapter);
		} else {
			courseAdapter.notifyDataSetChanged();
		}
		if (courseAdapter.getCount() < 5) {// 数据不足一页时去掉底部加载视图
			customCourseList.removeFootView();
		}

		errorInsideView.setVisibility(View.GONE);
	}

	/**
	 * With rows already shown it keeps them and shows a toast; with none it hides the list and
	 * offers a retry.
	 */
	private void showCourseNoData() {
		if (allLists != null && allLists.size() > 0) {
			courseListView.setVisibility(View.VISIBLE);
			if (allLists.size() < 5) {
				customCourseList.removeFootView();
			}
			showToast("没有更多数据");
		} else {
			courseListView.setVisibility(View.GONE);// 没有数据了
			reCourseRequest("暂无数据，重新加载");
		}
	}

	/**
	 * Shows the message without a spinner, with a 30x30 refresh icon on its left. Tapping it
	 * empties coursesLists so pageNos is not advanced again: a failure while loading page 3
	 * retries page 3.
	 */
	private void reCourseRequest(String message) {
		errorInsideView.setVisibility(View.VISIBLE);
		errorInsideProgress.setVisibility(View.GONE);
		errorInsideTitle.setText(message);
		Drawable img = getResources().getDrawable(R.drawable.refresh);
		img.setBounds(0, 0, 30, 30);
		errorInsideTitle.setCompoundDrawables(img, null, null, null);
		errorInsideTitle.setPadding(5, 0, 0, 0);
		errorInsideTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				coursesLists.clear();
				sendCourseReq();
				showInsideSuccessErrorView("正在拼命加载中...");
			}
		});
	}

	/**
	 * Keeps rows already shown and shows a toast; with no rows it shows the reload panel instead.
	 */
	private void showNoData() {
		if (serViceCustoms != null && serViceCustoms.size() > 0) {
			showToast("没有更多数据");
		} else {
			showNoData("暂无数据，重新加载");
		}
	}
	private void showNoData(String message){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}
	/**
	 * Binds or refreshes the organization adapter and broadcasts the first entry's id. A certified
	 * user sends isHaveData true; anyone else sends false. Fewer than 10 rows hides the load
	 * footer.
	 */
	private void showSuccessView() {
		if (adapter == null) {
			adapter = new MyCoursesAdapter(getActivity(), serViceCustoms);
			listview.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		customID = serViceCustoms.get(0).getCustomerId();
				if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings", "userid")) && getBooleanSharePreferences("settings", "isCertification")) {
					refresh.setAction("com.ixvarex.testpager.fresh");
					refresh.putExtra("clientid", customID);
					refresh.putExtra("isHaveData", true);
					getActivity().sendBroadcast(refresh);
				}else{
					refresh.setAction("com.ixvarex.testpager.fresh");
					refresh.putExtra("isHaveData", false);
					getActivity().sendBroadcast(refresh);
				}
		if (adapter.getCount() < 10) {// 数据不足一页时隐藏底部加载视图
			listview.setFootViewVisible(false);
		} else {
			listview.setFootViewVisible(true);
		}
		errorView.setVisibility(View.GONE);
	}
	

	/**
	 * Unregisters the receiver that onCreateView registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
	}

	/**
	 * Shows the activation dialog only when it has not been shown yet and activation is exactly
	 * "0". The saved flag stops it from showing again until the receiver clears it.
	 */
	private void setIsActivation(){
		if (!getBooleanSharePreferences("settings","isShowed") && !StringHelper.isNullOrEmpty(activation) && activation.equals("0")) {
			dialog.show();
			setBooleanSharedPreferences("settings","isShowed", true);
		}
	}
	/**
	 * Status "100" posts Activation_SUCCESS. Any other status, bad JSON, an empty reply or no
	 * network posts Activation_FAILED, which the handler meets only with its common tail.
	 */
	private void sendActivationReq() {
		if (isConnNet(this)) {
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initActivationParams(userId,customerId, "android")));
					String result = HttpPostHelper.download("sendIsActivation",params);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("100")) {
								handler.sendEmptyMessage(Activation_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code)
									&& code.equals("-100")) {
							
								handler.sendEmptyMessage(Activation_FAILED);
							} else {
								handler.sendEmptyMessage(Activation_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(Activation_FAILED);
						}
					} else {
						handler.sendEmptyMessage(Activation_FAILED);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(Activation_FAILED);
		}
	}
	/**
	 * Request body for activation: user, organization and platform, with no page number.
	 */
	private String initActivationParams(String userId,String customerId, String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("customerId", customerId);
			object.put("mobileType", mobileType);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
}
