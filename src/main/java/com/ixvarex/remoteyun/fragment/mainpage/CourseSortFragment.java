/*
 * Runs the course area of the main page: a four-page ViewPager with four tab buttons, and the
 * selection of the customer whose courses the pages show. On creation or resume,
 * sendCertificationCustomReq fetches the authorized customer list on a worker thread. The handler
 * picks one customer, saves it to preferences and a local table, and broadcasts its details with
 * action com.ixvarex.testpager.fresh. Pull-to-refresh loads a paged customer list the same way,
 * with replies going through customerHandler. Worker threads, the handlers and myReceiver all read
 * and write the same fields (customerId, custom, certificationCustoms, temCustoms), so each worker
 * assigns its list before it posts its code.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.ServiceCustomerIntroActivity;
import com.ixvarex.remoteyun.adapter.MyCoursesAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.MyReceiver;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.fragment.course_sort.CourseIntroduceFragment;
import com.ixvarex.remoteyun.fragment.course_sort.CoursesortSubFragment;
import com.ixvarex.remoteyun.fragment.course_sort.MainNotFinishedFragment;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshBase;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for tab and reload clicks, pull-down and pull-up on the customer list, and item clicks
 * on that list.
 */
public class CourseSortFragment extends BaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener, AdapterView.OnItemClickListener {
	Button courseIntroduceBtn,coursesortSubBtn,loginSuccessConfirm,nofinishedBtn;
	MyPagerAdapter pagerAdapter;
	ViewPager myViewPager;
	View view;
	LinearLayout layout_;
    /**
     * Codes the certification worker posts to handler: status "100" gives SUCCESS, "200" gives
     * FAILED, "-100", an empty reply or unparsable JSON gives EXCEPTION, and any other status or
     * no connection gives NETWORK_ERROR.
     */
    public final int CERTIFICATION_SUCCESS = 1010;
    public final int CERTIFICATION_FAILED = 1011;
    public final int CERTIFICATION_EXCEPTION = 1012;
    public final int CERTIFICATIONNETWORK_ERROR = 2011;
    /**
     * Replaced by the parsed reply on the worker thread before CERTIFICATION_SUCCESS is posted.
     * The handler then publishes it as Constants.certificationCustoms, which myReceiver indexes
     * into.
     */
    List<ServiceCustom> certificationCustoms = new ArrayList<ServiceCustom>();
    /**
     * The customer currently shown. It is also the object used to call ServiceCustom's parse, load
     * and store methods, so those calls work whichever customer it holds.
     */
    ServiceCustom custom=new ServiceCustom();
    LayoutInflater mInflater;
    /**
     * These fields copy the chosen customer's details out of custom; beginRefresh and myReceiver
     * send them as broadcast extras.
     */
    private String customerId = "";
    private String buyState = "0";
    private String customName = "";
    private String courseNumber = "";
    private String customphoto = "";
    private String customInfo = "";
    private String customerDetails="";
	private String address="";
	private String customerPhone="";
	private String students="";
    private String activation="";
    String userId;
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Page sent by sendLoadCustomReq. It is reset to 1 on pull-down and advanced by one only when
	 * the previous page came back non-empty.
	 */
	int pageNo = 1;
	/**
	 * temCustoms holds the last page fetched; serViceCustoms accumulates every page and backs the
	 * list adapter.
	 */
	List<ServiceCustom> temCustoms = new ArrayList<ServiceCustom>();
	List<ServiceCustom> serViceCustoms = new ArrayList<ServiceCustom>();
	MyCoursesAdapter adapter;
	/**
	 * Set on pull-down so the next successful page replaces serViceCustoms instead of being
	 * appended to it.
	 */
	boolean isRefresh = false;
	MainNotFinishedFragment mainNotFinishedFragment;
	CoursesortSubFragment coursesortSubFragment;
	CourseIntroduceFragment courseIntroduceFragment;
	TestListFragment testFragment;
	Intent refresh;
	Button testListBtn;
	/**
	 * Month-day hour:minute label shown as the list's last-updated time.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private PullToRefreshListView customerReList;
	private ListView customerListView;
	private ImageView img_reddot_no_finished;
	Dialog dialog;
	View dialogView;
	private TextView dialogContentText;
	/**
	 * Offline fallback used when the certification request fails. It tries the customers stored
	 * locally for userId first, then a single customer built from the id, name and photo saved in
	 * preferences. It returns false only when neither source has one.
	 */
	private boolean getShareCustomer() {
		customerId = getStringSharePreferences("settings","customerId");
		customphoto = getStringSharePreferences("settings","customphoto");
		customName = getStringSharePreferences("settings","customerName");
		// Customers stored by an earlier CERTIFICATION_SUCCESS through insertAllCustomer.
		certificationCustoms = custom.getAllDatas(getActivity(),userId);
		if(certificationCustoms.size() > 0){
			Constants.certificationCustoms = certificationCustoms;
			return true;
		}else{
			if(!StringHelper.isNullOrEmpty(customerId)){
				if(certificationCustoms.size() > 0){
					certificationCustoms.clear();
				}
				// Only the id, name and photo are available here, so the other details
				// beginRefresh sends come from whatever the fields already hold.
				certificationCustoms.add(new ServiceCustom(customerId,customName,customphoto));
				Constants.certificationCustoms = certificationCustoms;
				return true;
			}
		}
		return false;
	}
	ImageView notJoin = null;
	/**
	 * userId falls back to "0" when none is saved, so request parameters always carry a value.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId =getStringSharePreferences("settings", "userid");
		if(userId.equals("")){
			userId = "0";
		}
		mInflater = LayoutInflater.from(getActivity());

		// taskReceiver is registered here and myReceiver in onCreateView; onDestroy unregisters
		// both.
		IntentFilter taskfilter=new IntentFilter();
		taskfilter.addAction("com.ixvarex.wky.RECEIVE");
		getActivity().registerReceiver(taskReceiver, taskfilter);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixvarex.wky.CUSTOMER_ACTION");
        getActivity().registerReceiver(myReceiver, filter);
        // One Intent is reused for every refresh broadcast. putExtra only overwrites keys, so
        // extras set by an earlier broadcast stay on later ones.
        refresh = new Intent();
		view = inflater.inflate(R.layout.activity_course_sort, null, false);
		initView();
		// Must run before any handler message arrives, because CERTIFICATION_SUCCESS writes into
		// dialogContentText.
		initDialog();
		if(!StringHelper.isNullOrEmpty(userId) && getBooleanSharePreferences("settings","isCertification")){
			//重新请求列表
			customerListView.setVisibility(View.GONE);
			courseIntroduceBtn.setVisibility(View.VISIBLE);
			coursesortSubBtn.setVisibility(View.VISIBLE);
			nofinishedBtn.setVisibility(View.VISIBLE);
			myViewPager.setVisibility(View.VISIBLE);
			layout_.setVisibility(View.VISIBLE);
			notJoin.setVisibility(View.GONE);
			if(Constants.ISREQCERTIFICATION01 == false){
				showSuccessErrorView("正在加载中");
				sendCertificationCustomReq();
			}
		}else{
			if(!getBooleanSharePreferences("settings","isreqtui")){
				showSuccessErrorView("正在加载中");
				customerListView.setVisibility(View.GONE);
				courseIntroduceBtn.setVisibility(View.VISIBLE);
				coursesortSubBtn.setVisibility(View.VISIBLE);
				nofinishedBtn.setVisibility(View.VISIBLE);
				myViewPager.setVisibility(View.VISIBLE);
				layout_.setVisibility(View.VISIBLE);
				notJoin.setVisibility(View.GONE);
				sendCertificationCustomReq();
			}
		}
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * Builds the activation dialog once per view. It can't be cancelled by back or an outside
	 * touch, so only its confirm button closes it, and that button sends the activation request.
	 */
	private void initDialog(){
		dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_login_success, null,false);
		dialogContentText = (TextView)dialogView.findViewById(R.id.dialog_login_success_title2);
		loginSuccessConfirm = (Button)dialogView.findViewById(R.id.dialog_login_success_confirm);
		loginSuccessConfirm.setOnClickListener(this);
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.setContentView(dialogView);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		WindowManager m = getActivity().getWindowManager();
		Display d = m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		// Stretches the dialog to the full display width.
		p.width = d.getWidth();
		dialog.getWindow().setAttributes(p);
	}

	private void initView() {
		notJoin =(ImageView) view.findViewById(R.id.imageview_not_join);
		layout_ = (LinearLayout) view.findViewById(R.id.layout_);
		customerReList = (PullToRefreshListView) view.findViewById(R.id.listview_fragment_introduce_customers);
		customerReList.setPullLoadEnabled(true);
		customerReList.setScrollLoadEnabled(false);
		customerListView = customerReList.getRefreshableView();
		customerListView.setVerticalScrollBarEnabled(false);
		customerReList.setOnRefreshListener(this);
		customerListView.setOnItemClickListener(this);
		// Removes the list footer once the last row is visible, i.e. when the first visible index
		// plus the visible count reaches the total.
		customerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					customerReList.removeFootView();
				}

			}
		});

		// 进度条部分
		progressView = view.findViewById(R.id.error_layout);
		progressView.setVisibility(View.GONE);
		reloadLayout = (RelativeLayout) view.findViewById(R.id.layout_reload);
		reloadText = (TextView) view.findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
		reloadText.setText("网络不是很好，请稍后再试");

		courseIntroduceBtn = (Button) view.findViewById(R.id.button_course_introduce);
		coursesortSubBtn = (Button)view.findViewById(R.id.button_course_sort);
		nofinishedBtn = (Button)view.findViewById(R.id.button_no_finished);
		courseIntroduceBtn.setOnClickListener(this);
		coursesortSubBtn.setOnClickListener(this);
		nofinishedBtn.setOnClickListener(this);

		testListBtn = (Button)view.findViewById(R.id.button_test_lists);
		testListBtn.setOnClickListener(this);

		myViewPager = (ViewPager) view.findViewById(R.id.viewpager_course_sort);
		// Uses the child fragment manager because the pages are nested inside this fragment.
		pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
		myViewPager.setAdapter(pagerAdapter);
		// With four pages and a limit of 4, every page stays alive after it is first created, and
		// no page is recreated on swipe.
		myViewPager.setOffscreenPageLimit(4);
		myViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int state) {
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			// Keeps the tab buttons in step with swipes. Page 0 is courseIntroduceBtn, 1
			// coursesortSubBtn, 2 testListBtn and 3 nofinishedBtn; the selected tab gets the
			// orange text and the selected background.
			public void onPageSelected(int position) {
				if (position == 0) {
					courseIntroduceBtn.setTextColor(Color.parseColor("#f6672a"));
					coursesortSubBtn.setTextColor(Color.parseColor("#656565"));
					nofinishedBtn.setTextColor(Color.parseColor("#656565"));
					testListBtn.setTextColor(Color.parseColor("#656565"));
					
					
					courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_selected);
					coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					nofinishedBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					testListBtn.setBackgroundResource(R.drawable.icon_main_unselected);
				}else if(position == 1){
					courseIntroduceBtn.setTextColor(Color.parseColor("#656565"));
					coursesortSubBtn.setTextColor(Color.parseColor("#f6672a"));
					testListBtn.setTextColor(Color.parseColor("#656565"));
					nofinishedBtn.setTextColor(Color.parseColor("#656565"));
					
					courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_selected);
					nofinishedBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					testListBtn.setBackgroundResource(R.drawable.icon_main_unselected);
				}else if(position == 2){
					courseIntroduceBtn.setTextColor(Color.parseColor("#656565"));
					coursesortSubBtn.setTextColor(Color.parseColor("#656565"));
					nofinishedBtn.setTextColor(Color.parseColor("#656565"));
					testListBtn.setTextColor(Color.parseColor("#f6672a"));
					
					
					courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					nofinishedBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					testListBtn.setBackgroundResource(R.drawable.icon_main_selected);
				}else if(position == 3){
					courseIntroduceBtn.setTextColor(Color.parseColor("#656565"));
					coursesortSubBtn.setTextColor(Color.parseColor("#656565"));
					nofinishedBtn.setTextColor(Color.parseColor("#f6672a"));
					testListBtn.setTextColor(Color.parseColor("#656565"));
					
					courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					nofinishedBtn.setBackgroundResource(R.drawable.icon_main_selected);
					testListBtn.setBackgroundResource(R.drawable.icon_main_unselected);
					// Opening the unfinished page clears its red dot, as the button click does.
					img_reddot_no_finished.setVisibility(View.GONE);
				}
			}
		});
		// Looked up after the page listener is set, which is fine because the listener only reads
		// it when a page is selected later.
		img_reddot_no_finished = (ImageView)view.findViewById(R.id.img_reddot_no_finished);
	}


    /**
     * Handles replies from the customer-list and activation requests. Worker threads only post a
     * code here, so every view change runs on the main thread. A reply that comes after the
     * fragment is detached is dropped. Otherwise the progress view is hidden after any code,
     * including 5111, which does nothing else.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                case CERTIFICATION_SUCCESS:
                    // Picks the customer to show. When default_customerid is saved, the last entry
                    // whose id matches wins, else the first entry is kept. With no saved default
                    // and several entries, the last one is taken and saved. Example: [A, B, C]
                    // with no default gives C, which is saved; a later reply with default B gives
                    // B.
                    if (certificationCustoms.size() > 0) {
                        custom = certificationCustoms.get(0);
                        if(!StringHelper.isNullOrEmpty(getStringSharePreferences("settings","default_customerid"))){
                            for(int i = 0;i < certificationCustoms.size();i++){
                                if(getStringSharePreferences("settings","default_customerid").equals(certificationCustoms.get(i).getCustomerId())){
                                    custom = certificationCustoms.get(i);
                                }
                            }
                        }else{
                            if(certificationCustoms.size() > 1){
                                custom = certificationCustoms.get(certificationCustoms.size() - 1);
                                setStringSharedPreferences("settings","default_customerid",custom.getCustomerId());
                            }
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
                        // May show the activation dialog, so the dialog text has to be set first,
                        // as the line above does.
                        setIsActivation();
                        chageTestListBtnText(customerId);
                        Constants.certificationCustoms = certificationCustoms;

                        // Replaces this user's locally stored customers with the fresh list;
                        // getShareCustomer reads them when a later request fails.
                        custom.clearCustomerTableDataById(getActivity(), userId);
                        custom.insertAllCustomer(getActivity(),userId,certificationCustoms);

                        setStringSharedPreferences("settings","customerId",customerId);
                        setStringSharedPreferences("settings","customerName",customName);
                        setStringSharedPreferences("settings","customphoto",customphoto);

                        MyReceiver.setAliasAndTags(getActivity());

                        // Each failure case below still calls beginRefresh when getShareCustomer
                        // finds a stored customer. The reload prompt appears only when there is
                        // nothing to show.
                        beginRefresh();
                    }else{
                        reCertificationCustomRequest("暂无数据，点击重新加载");
                    }
                    break;
                case CERTIFICATION_FAILED:
                    if(getShareCustomer()){
                        beginRefresh();
                    }else{
                        reCertificationCustomRequest("暂无数据，点击重新加载");
                    }
                    break;
                case CERTIFICATION_EXCEPTION:
                    if(getShareCustomer()){
                        beginRefresh();
                    }else{
                        reCertificationCustomRequest("服务器正忙~请稍后重试！");
                    }
                    break;
                case CERTIFICATIONNETWORK_ERROR:
                    if(getShareCustomer()){
                        beginRefresh();
                        showToast("网络不是很好，请稍后再试");
                    }else{
                        reCertificationCustomRequest("网络不是很好，请稍后再试");
                    }
                    break;
                case 5110:
                	// custom, an entry of Constants.certificationCustoms, is the agency the notice was for.
                	custom.setActivation("1");
                	break;
                case 5111:
                	break;
            }
			// Runs after every code, so the loading view set by showSuccessErrorView or by the
			// reload click is always cleared.
			progressView.setVisibility(View.GONE);
        }
    };

	/**
	 * Labels the test-list tab by whether the selected customer's id equals the versionIdentifiers
	 * resource string.
	 */
	protected void chageTestListBtnText(String customerId) {
		if(getResources().getString(R.string.versionIdentifiers).equals(customerId)){
			testListBtn.setText("两学一做");
		}else{
			testListBtn.setText("在线测试");
		}
	}
	/**
	 * Sends every detail of the selected customer so the page fragments can reload for it, then
	 * hides the reload prompt because there is data again.
	 */
	private void beginRefresh(){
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
        reloadLayout.setVisibility(View.GONE);
	}
    /**
     * With data already loaded it keeps the list and reports no more pages; with none it shows the
     * empty-list prompt.
     */
    private void showNoIntroDataView() {
		if (serViceCustoms != null && serViceCustoms.size() > 0) {
			customerListView.setVisibility(View.VISIBLE);
			showToast("没有更多数据!");
			// A list under five rows has no footer to keep; the same threshold is used wherever
			// the footer is removed.
			if (serViceCustoms.size() < 5) {
				customerReList.removeFootView();
			}
			customerReList.setHasMoreData(false);
		} else {
			customerListView.setVisibility(View.GONE);
			showNoIntroData("亲~暂时没有推荐客户哦~");
		}
	}
    /**
     * Shows the accumulated list. The adapter is created on the first call and only notified after
     * that. A detached fragment returns before anything else, including the broadcast.
     */
    private void showIntroSuccessView() {
		customerListView.setVisibility(View.VISIBLE);
		if (adapter == null) {
			if(getActivity() == null){
				return;
			}
			adapter = new MyCoursesAdapter(getActivity(), serViceCustoms);
			customerListView.setAdapter(adapter);
			// Replaces the listener set in initView, so a row tap opens the customer intro screen
			// with that row's id and name.
			customerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Bundle b = new Bundle();
					b.putString("customerId", serViceCustoms.get(position).getCustomerId());
					b.putString("customerName", serViceCustoms.get(position).getCustomerName());
					openActivity(ServiceCustomerIntroActivity.class,b);
				}
			});
		} else {
			adapter.notifyDataSetChanged();
		}
		// Overwrites the selected customerId with the first row. clientid is broadcast only when a
		// userid is saved and the user is certified; otherwise isHaveData is false.
		customerId = serViceCustoms.get(0).getCustomerId();
		if (!StringHelper.isNullOrEmpty(getStringSharePreferences("settings","userid"))) {
			if (getBooleanSharePreferences(
					"settings",
					"isCertification")) {
				refresh.setAction("com.ixvarex.testpager.fresh");
				refresh.putExtra("clientid", customerId);
				refresh.putExtra("isHaveData", true);
				getActivity().sendBroadcast(refresh);
			} else {
				refresh.setAction("com.ixvarex.testpager.fresh");
		        refresh.putExtra("isHaveData", false);
		        getActivity().sendBroadcast(refresh);
			}
		} else {
	        refresh.setAction("com.ixvarex.testpager.fresh");
	        refresh.putExtra("isHaveData", false);
	        getActivity().sendBroadcast(refresh);
		}


		if (serViceCustoms.size() < 5) {
			customerReList.removeFootView();
		}
		customerReList.setHasMoreData(false);

	}
	/**
	 * Hides the list and shows the reload layout with the given text; tapping it runs the reload
	 * case in onClick.
	 */
	private void showNoIntroData(String text) {
        customerListView.setVisibility(View.GONE);
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(text);
    }


	@SuppressWarnings("deprecation")
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public CharSequence getPageTitle(int position) {
			return "";
		}

		/**
		 * Must match the four positions handled in getItem and onPageSelected.
		 */
		public int getCount() {
			return 4;
		}

		public Fragment getItem(int position) {
			BaseFragment baseFragment = null;
			switch (position) {
			case 0:
				// 推荐
				if (null == courseIntroduceFragment) {
					courseIntroduceFragment = new CourseIntroduceFragment();
				}
				baseFragment = courseIntroduceFragment;
				break;
			case 1:
				// 分类
				if (null == coursesortSubFragment) {
					coursesortSubFragment = new CoursesortSubFragment();
				}
				baseFragment = coursesortSubFragment;
				break;
			case 2:
				// 测试模式
				if (null == testFragment) {
					testFragment = new TestListFragment();
				}
					baseFragment = testFragment;
				break;
			case 3:
				// 即将完成
				if (null == mainNotFinishedFragment) {
					mainNotFinishedFragment = new MainNotFinishedFragment();
				}
				baseFragment = mainNotFinishedFragment;
				break;
			}
			return baseFragment;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_reload:
			reloadLayout.setVisibility(View.GONE);
			// Shows the loading view; the handler hides it when the new reply arrives.
			progressView.setVisibility(View.VISIBLE);
			if (getBooleanSharePreferences(
					"settings",
					"isCertification")) {
				sendCertificationCustomReq();
			} else {
				sendCertificationCustomReq();
			}
			break;
		case R.id.button_course_introduce:
			courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_selected);
			courseIntroduceBtn.setTextColor(Color.parseColor("#f6672a"));
			
			
			coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			coursesortSubBtn.setTextColor(Color.parseColor("#656565"));
			
			nofinishedBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			nofinishedBtn.setTextColor(Color.parseColor("#656565"));
			testListBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			testListBtn.setTextColor(Color.parseColor("#656565"));

			myViewPager.setCurrentItem(0);
			break;
		case R.id.button_course_sort:
			courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			courseIntroduceBtn.setTextColor(Color.parseColor("#656565"));
			
			coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_selected);
			coursesortSubBtn.setTextColor(Color.parseColor("#f6672a"));
			
			nofinishedBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			nofinishedBtn.setTextColor(Color.parseColor("#656565"));
			testListBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			testListBtn.setTextColor(Color.parseColor("#656565"));
			myViewPager.setCurrentItem(1);
			break;
		case R.id.button_test_lists:
			courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			courseIntroduceBtn.setTextColor(Color.parseColor("#656565"));
			
			coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			coursesortSubBtn.setTextColor(Color.parseColor("#656565"));
			
			nofinishedBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			nofinishedBtn.setTextColor(Color.parseColor("#656565"));
			testListBtn.setBackgroundResource(R.drawable.icon_main_selected);
			testListBtn.setTextColor(Color.parseColor("#f6672a"));
			
			myViewPager.setCurrentItem(2);
			break;
		case R.id.button_no_finished:
			
			courseIntroduceBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			courseIntroduceBtn.setTextColor(Color.parseColor("#656565"));
			
			coursesortSubBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			coursesortSubBtn.setTextColor(Color.parseColor("#656565"));
			nofinishedBtn.setBackgroundResource(R.drawable.icon_main_selected);
			nofinishedBtn.setTextColor(Color.parseColor("#f6672a"));
			
			testListBtn.setBackgroundResource(R.drawable.icon_main_unselected);
			testListBtn.setTextColor(Color.parseColor("#656565"));
			
			
			myViewPager.setCurrentItem(3);
			img_reddot_no_finished.setVisibility(View.GONE);
			break;
		case R.id.dialog_login_success_confirm:
			// Sent before the dismiss. A status of "100" then marks the current customer activated
			// through code 5110.
			sendActivationReq();
			dialog.dismiss();
			break;
		}
	}
	/**
	 * Posts userId and customerId to sendIsActivation on a worker thread. Only status "100" posts
	 * 5110. Any other status, bad JSON, an empty reply or no connection posts 5111, which only
	 * hides the progress view.
	 */
	private void sendActivationReq(){
	    if (isConnNet(this)){
            new Thread() {
                public void run() {
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
					nameValues.add(new BasicNameValuePair("params",initActivationParams(userId, customerId, "android")));
					String result = HttpPostHelper.download("sendIsActivation",nameValues);
                    if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								handler.sendEmptyMessage(5110);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(5111);
							} else {
								handler.sendEmptyMessage(5111);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(5111);
						}
                    }else{
						handler.sendEmptyMessage(5111);
					}
                };
            }.start();
        }else{
            handler.sendEmptyMessage(5111);
        }
	}
	/**
	 * Builds the JSON string sent as the single "params" form field, e.g.
	 * {"userId":"0","customerId":"…","mobileType":"android"}.
	 */
	private String initActivationParams(String userId,String customerId,String mobiletype) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("customerId", customerId);
			params.put("mobileType", mobiletype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
    /**
     * Always asks for page 1 of the authorized customers; the reply decides which handler code is
     * posted.
     */
    private void sendCertificationCustomReq() {
        if (isConnNet(this)){
            new Thread() {
                public void run() {
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
					nameValues.add(new BasicNameValuePair("params",initParams(userId, 1, "android")));
					String result = HttpPostHelper.download("getImparityCustomerList",nameValues);
                    if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								// Clears the old list before the parsed one replaces it.
								if(certificationCustoms != null){
									certificationCustoms.clear();
								}
								certificationCustoms = custom.toParse(result);
								handler.sendEmptyMessage(CERTIFICATION_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								handler.sendEmptyMessage(CERTIFICATION_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
							} else {
								handler.sendEmptyMessage(CERTIFICATIONNETWORK_ERROR);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
						}
                    }else{
						handler.sendEmptyMessage(CERTIFICATION_EXCEPTION);
					}
                };
            }.start();
        }else{
            handler.sendEmptyMessage(CERTIFICATIONNETWORK_ERROR);
        }
    }
	/**
	 * Unlike initIntroduceParams, it also sends the versionIdentifiers resource string with the
	 * page request.
	 */
	private String initParams(String userId,int pageNo,String mobiletype) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("pageNo", pageNo);
			params.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			params.put("mobileType", mobiletype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	/**
	 * Fetches one page of the customer list. After a pull-down, temCustoms is empty and pageNo is
	 * 1, so page 1 is sent. After a non-empty page, the next pull-up sees leftovers and sends
	 * pageNo + 1. After an empty page or status "200", temCustoms is empty and the same page is
	 * asked for again.
	 */
	private void sendLoadCustomReq() {
        if (isConnNet(this)){
            new Thread() {
                public void run() {
					List<NameValuePair> nameValues = new ArrayList<NameValuePair>();
                    if(temCustoms != null && temCustoms.size() > 0){
                        pageNo += 1;
                        temCustoms.clear();
                    }
					nameValues.add(new BasicNameValuePair("params",initIntroduceParams(userId, pageNo, "android")));
					String result = HttpPostHelper.download("getCustomerList",nameValues);
                    if (!StringHelper.isNullOrEmpty(result)) {
						try {
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								if(temCustoms != null){
									temCustoms.clear();
								}
								// Written before the success code is posted, so customerHandler
								// reads the new page.
								temCustoms = custom.toParse(result);
								customerHandler.sendEmptyMessage(LOADMOREORREFRESH_SUCCESS);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								if(temCustoms != null){
									temCustoms.clear();
								}
								customerHandler.sendEmptyMessage(LOADMOREORREFRESH_FAILED);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								customerHandler.sendEmptyMessage(LOADMOREORREFRESH_EXCEPTION);
							} else {
								customerHandler.sendEmptyMessage(LOADMOREORREFRESH_NETWORK_FAILED);
							}
						} catch (JSONException e) {
							e.printStackTrace();	
							customerHandler.sendEmptyMessage(LOADMOREORREFRESH_EXCEPTION);
						}
                    }else{
						customerHandler.sendEmptyMessage(LOADMOREORREFRESH_EXCEPTION);
					}
                };
            }.start();
        }else{
        	customerHandler.sendEmptyMessage(LOADMOREORREFRESH_NETWORK_FAILED);
        }
	}
	/**
	 * Same shape as initParams but without versionIdentifiers.
	 */
	private String initIntroduceParams(String userId,int pageNo,String mobiletype) {
		JSONObject params = new JSONObject();
		try {
			params.put("userId", userId);
			params.put("pageNo", pageNo);
			params.put("mobileType", mobiletype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return params.toString();
	}
	/**
	 * Codes posted to customerHandler, mapped from the reply status the same way as the
	 * certification codes.
	 */
	final int LOADMOREORREFRESH_SUCCESS = 1000;
	final int LOADMOREORREFRESH_FAILED = 1001;
	final int LOADMOREORREFRESH_EXCEPTION = 1002;
	final int LOADMOREORREFRESH_NETWORK_FAILED = 2001;
	/**
	 * Handles replies from the paged customer list. Its codes, 1000 to 2001, are separate from
	 * those of the certification handler above. A reply that comes after the fragment is detached
	 * is dropped.
	 */
	Handler customerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(getActivity() == null){
				return;
			}
			switch (msg.what) {
			case LOADMOREORREFRESH_SUCCESS:
				// A non-empty page is appended, after clearing the list on a pull-down refresh. An
				// empty page means no more data when rows exist, or the empty prompt when none do.
				if (temCustoms != null && temCustoms.size() > 0) {
					if(isRefresh){
						serViceCustoms.clear();
						isRefresh = true;
	                }
					serViceCustoms.addAll(temCustoms);
					showIntroSuccessView();
				}else{
					if (serViceCustoms.size() > 0) {
						customerListView.setVisibility(View.VISIBLE);
						showToast("没有更多数据");
						if (serViceCustoms.size() < 5) {
							customerReList.removeFootView();
						}
						customerReList.setHasMoreData(false);
					}else{
						customerListView.setVisibility(View.GONE);	
						showNoIntroData("亲~暂时没有推荐客户哦~");
					}
				}
				break;
			case LOADMOREORREFRESH_FAILED:
				showNoIntroDataView();
				break;
			case LOADMOREORREFRESH_EXCEPTION:
				// Both branches end in showNoIntroDataView, which keeps existing rows or shows the
				// empty prompt.
				if (serViceCustoms.size() > 0) {
					customerListView.setVisibility(View.VISIBLE);
					if (serViceCustoms.size() < 5) {
						customerReList.removeFootView();
					}
					showNoIntroDataView();
				}else{
					customerListView.setVisibility(View.GONE);
					showNoIntroDataView();
				}
				break;
			case LOADMOREORREFRESH_NETWORK_FAILED:
				// With rows on screen a network failure only shows a toast; with none, the reload
				// prompt lets the user retry.
				if (serViceCustoms.size() > 0) {
					customerListView.setVisibility(View.VISIBLE);
					if (serViceCustoms.size() < 5) {
						customerReList.removeFootView();
					}
					showToast("网络不是很好，请亲稍后再试");
				}else{
					customerListView.setVisibility(View.GONE);
					showNoIntroData("亲，网络不是很好，点击后重试");
				}
				break;
			}
			// Runs after any code: hides the loading view, stamps the update time, turns both pull
			// directions back on and stops both refresh animations.
			progressView.setVisibility(View.GONE);
			setLastUpdateTime();
			customerReList.setPullLoadEnabled(true);
            customerReList.setPullRefreshEnabled(true);
			customerReList.onPullDownRefreshComplete();
			customerReList.onPullUpRefreshComplete();
		}
	};
    /**
     * Replaces the loading view with the reload prompt and message; tapping it sends the
     * certification request again.
     */
    private void reCertificationCustomRequest(String content) {
        progressView.setVisibility(View.GONE);
        showNoData(content);
        reloadLayout.setVisibility(View.VISIBLE);
    }

    private void showNoData(String content) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(content);
    }

	/**
	 * Shows the loading view; the handlers hide it again once a reply is processed.
	 */
	private void showSuccessErrorView(String content) {
		progressView.setVisibility(View.VISIBLE);
	}
	private void setLastUpdateTime() {
		String text = formatDateTime(System.currentTimeMillis());
		customerReList.setLastUpdatedLabel(text);
	}
	/**
	 * A time of 0 gives an empty label; any other time goes through mDateFormat.
	 */
	private String formatDateTime(long time) {
		if (0 == time) {
			return "";
		}
		return mDateFormat.format(new Date(time));
	}
	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		pageNo = 1;
		if(temCustoms != null){
			temCustoms.clear();
		}
		isRefresh = true;
		sendLoadCustomReq();
	}
	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		sendLoadCustomReq();
        isRefresh = false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	/**
	 * 远程客户信息广播接收
	 */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
            	int position = intent.getIntExtra("position",0);
            	// position defaults to 0. Any index outside Constants.certificationCustoms, or a
            	// null list, is ignored, and the current customer stays selected.
            	if(Constants.certificationCustoms == null || position < 0 || position >= Constants.certificationCustoms.size()){
            		return;
            	}
            	// Switches the selected customer to the one at that index and copies its details
            	// into the fields.
            	pos = position;
            	custom = Constants.certificationCustoms.get(pos);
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
                
                // Resetting isShowed lets setIsActivation show the dialog again, for the newly
                // chosen customer.
                setBooleanSharedPreferences("settings", "isShowed", false);
				dialogContentText.setText("亲，恭喜您已获得"+customName+"授权许可。");
                setIsActivation();
                chageTestListBtnText(customerId);
                // Same extras as beginRefresh, except that clientid is read from custom directly;
                // the reload layout is not touched.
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
            }
        }
    };

	/**
	 * Index into Constants.certificationCustoms of the customer chosen through myReceiver.
	 */
	int pos = 0;
	
	/**
	 * Shows the activation dialog at most once until isShowed is reset. It needs isShowed false,
	 * activation "0" and a certified user. Example: activation "0", certified, isShowed false
	 * shows the dialog and sets isShowed true. Activation "1" or an empty value shows nothing.
	 */
	private void setIsActivation() {
		if(!getBooleanSharePreferences("settings","isShowed")){
			if(!StringHelper.isNullOrEmpty(activation)){
				if(activation.equals("0")){
					if (getBooleanSharePreferences("settings","isCertification")) {
						if(dialog != null){
							dialog.show();
						}
						setBooleanSharedPreferences("settings", "isShowed", true);
					}
				}
			}
		}
	}
	/**
	 * Shows the unfinished-page red dot when a message for the saved customerId arrives with
	 * msgType "0"; other ids and types are ignored.
	 */
	private BroadcastReceiver taskReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
            	String jpushCustomerId = intent.getStringExtra("customerId");
            	String msgType = intent.getStringExtra("msgType");

            	if(!StringHelper.isNullOrEmpty(jpushCustomerId)){
					if (jpushCustomerId.equals(getStringSharePreferences("settings","customerId"))) {
						if("0".equals(msgType)){
							img_reddot_no_finished.setVisibility(View.VISIBLE);
						}
					}
				}
            }
        }
    };
    
    @Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(myReceiver);
		getActivity().unregisterReceiver(taskReceiver);
	}
    @Override
	public void onResume() {
		super.onResume();
		userId =getStringSharePreferences("settings", "userid");
		if(userId.equals("")){
			userId = "0";
		}
		if(!StringHelper.isNullOrEmpty(getStringSharePreferences("settings","userid")) && getBooleanSharePreferences("settings","isCertification")){
			if(Constants.ISREQCERTIFICATION01 == true){
				Constants.ISREQCERTIFICATION01 = false;
				 //重新请求列表
				customerListView.setVisibility(View.GONE);
				courseIntroduceBtn.setVisibility(View.VISIBLE);
				coursesortSubBtn.setVisibility(View.VISIBLE);
				nofinishedBtn.setVisibility(View.VISIBLE);
				myViewPager.setVisibility(View.VISIBLE);
				layout_.setVisibility(View.VISIBLE);
				notJoin.setVisibility(View.GONE);
				if(Constants.ISREQCERTIFICATION01 == false){
					showSuccessErrorView("正在加载中");
					// Clears the old list so stale customers don't mix with the reply.
					if(certificationCustoms != null){
						certificationCustoms.clear();
					}
					sendCertificationCustomReq();
				}
			}
		}else{
			if(getBooleanSharePreferences("settings","isreqtui")){
				setBooleanSharedPreferences("settings","isreqtui", false);
				//重新请求列表
				customerListView.setVisibility(View.GONE);
				courseIntroduceBtn.setVisibility(View.VISIBLE);
				coursesortSubBtn.setVisibility(View.VISIBLE);
				nofinishedBtn.setVisibility(View.VISIBLE);
				myViewPager.setVisibility(View.VISIBLE);
				layout_.setVisibility(View.VISIBLE);
				notJoin.setVisibility(View.GONE);
				
				showSuccessErrorView("正在加载中");
				if(certificationCustoms != null){
					certificationCustoms.clear();
				}
				sendCertificationCustomReq();
			}
		}
		// Restores the red dot on every resume from the saved push customer id, the current
		// customer id and the redDot preference.
		String pcid = getStringSharePreferences("settings", "jpushcustomerid");
		String cid = getStringSharePreferences("settings", "customerId");
		setRedDot(pcid,cid);
		// 页面统计
		MobclickAgent.onResume(getActivity());
	}
	
    @Override
	public void onPause() {
		// Pairs with the MobclickAgent.onResume call in onResume.
		super.onPause();
		// 页面统计
		MobclickAgent.onPause(getActivity());
	}
	/**
	 * Acts only when both ids are non-empty. It shows the dot when they match and redDot is set,
	 * and hides it otherwise. With either id empty it leaves the dot as it is.
	 */
	private void setRedDot(String pcid, String cid) {
		if(!StringHelper.isNullOrEmpty(pcid) && !StringHelper.isNullOrEmpty(cid)){
			if(pcid.equals(cid)){
				if(getBooleanSharePreferences("settings", "redDot")){
					img_reddot_no_finished.setVisibility(View.VISIBLE);
				}else{
					img_reddot_no_finished.setVisibility(View.GONE);
				}
			}else{
				img_reddot_no_finished.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 切换到首页
	 */
	public void setHomePageNum() {
		// When the page changes, onPageSelected restyles the tab buttons for page 0.
		myViewPager.setCurrentItem(0);
	}
   
}
