/*
 * Builds the home page screen: an image banner that advances by itself, with dot indicators, and
 * three grids filled with fixed sample entries for watched history, public courses and service
 * customers. onCreateView inflates the layout, and initWidget then wires every view, adapter and
 * click handler; each tap opens a course detail or customer activity. A single-thread scheduler
 * advances the shared currentItem index every two seconds, and a Handler applies that index to the
 * pager. onStop shuts the scheduler down and onResume restarts it. Page-change callbacks keep the
 * radio dots in step with the pager and decide whether the pager's parent may intercept touches,
 * so that drags at the first and last pages can reach the parent.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CourseDetailActivity;
import com.ixvarex.remoteyun.activity.ServiceCustomBriefActivity;
import com.ixvarex.remoteyun.activity.ServiceCustomsAllActivity;
import com.ixvarex.remoteyun.adapter.HomeHistoryVideoAdapter;
import com.ixvarex.remoteyun.adapter.PublicCourseVideoAdapter;
import com.ixvarex.remoteyun.adapter.ServiceCustomsAdapter;
import com.ixvarex.remoteyun.adapter.TopViewPagerAdapter;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.bean.Customs;
import com.ixvarex.remoteyun.bean.HistoryVideo;
import com.ixvarex.remoteyun.bean.PublicCourseVideo;
import com.ixvarex.remoteyun.widget.button.ChildViewPager;
import com.ixvarex.remoteyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for the video logo and as the item-click listener for the history and
 * public-course grids; the customer grid and the all-customers row use their own anonymous
 * listeners.
 */
public class WKYMainFragment extends BaseFragment implements OnClickListener, OnItemClickListener{

	
	private ChildViewPager mViewPager = null;
	private RadioGroup mRadioGroup = null;
	private RadioButton mRadioButton = null;
	private TopViewPagerAdapter mTopViewPagerAdapter = null;

	private ScheduledExecutorService scheduledExecutorService = null;
	/**
	 * Banner page index, written by ViewPageTask on the scheduler thread and by onPageSelected;
	 * the handler reads it to move the pager, so after a swipe the auto-advance continues from the
	 * page the user reached.
	 */
	private int currentItem = 0;

	View view;
	RelativeLayout toServiceCustomLayout;
	GridView historyViewedGrid;
	GridView publicCourseGrid;
	GridView serviceCustomGrid;
	
	List<HistoryVideo> histories = null;
	HomeHistoryVideoAdapter historyAdapter = null;
	PublicCourseVideoAdapter publicAdapter = null;
	ServiceCustomsAdapter serviceAdapter = null;
	List<PublicCourseVideo> publicCourses = null;
	List<Customs> serviceCustoms = null;
	
	// 图片组
	private Integer[] mImageList = { R.drawable.default_list,
			R.drawable.default_list,R.drawable.default_list,
			R.drawable.default_list, R.drawable.default_list, };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflated with a null parent, so the root element's layout parameters are not resolved
		// against a container.
		view = inflater.inflate(R.layout.fragment_wky_mainpage, null, false);
		// initWidget finds every view through the view field, so it has to run after the inflate
		// above.
		initWidget(); 
		return view;
	}
	
	ImageView videoLogo = null;
	private void initWidget(){
		videoLogo = (ImageView) view.findViewById(R.id.imageview_fragment_main_video_logo);
		videoLogo.setOnClickListener(this);
		
		toServiceCustomLayout = (RelativeLayout) view.findViewById(R.id.relative_to_service_custom_activity);
		toServiceCustomLayout.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ServiceCustomsAllActivity.class);
				getActivity().startActivity(intent);
			}
		});
		historyViewedGrid = (GridView) view.findViewById(R.id.gridview_history_viewed);
		histories = new ArrayList<HistoryVideo>();
		// Two sample entries: for i = 0 the watch time is "12:30" and the lesson number is 1; for
		// i = 1 they are "12:31" and 2.
		for(int i=0; i<2; i++){
			HistoryVideo historyVideo = new HistoryVideo();
			historyVideo.setVideo_time_watched("12:3"+i);
			historyVideo.setVideo_course_number("第"+(i+1)+"节");
			historyVideo.setVideo_name("草莓大棚种植技术课程"+(i+1));
			historyVideo.setVideo_logo(R.drawable.default_list);
			histories.add(historyVideo);
		}
		
		historyAdapter = new HomeHistoryVideoAdapter(getActivity(), histories);
		historyViewedGrid.setAdapter(historyAdapter);
		historyViewedGrid.setOnItemClickListener(this);
		
		publicCourseGrid = (GridView) view.findViewById(R.id.gridview_public_course);
		// The list has to exist before initPublicVideo, which only appends to it.
		publicCourses = new ArrayList<PublicCourseVideo>();
		initPublicVideo();
		publicAdapter = new PublicCourseVideoAdapter(getActivity(), publicCourses, publicCourseGrid);
		publicCourseGrid.setAdapter(publicAdapter);
		publicCourseGrid.setOnItemClickListener(this);
		// Has to come after setAdapter, because the helper reads the adapter back from the grid
		// and returns without changing anything when there is none.
		setGridViewHeightBasedOnChildren(publicCourseGrid);
		
		serviceCustomGrid = (GridView) view.findViewById(R.id.gridview_service_customers);
		// This call creates serviceCustoms itself, so it has to run before the adapter below
		// receives the list.
		initServiceCustomsDatas();
		serviceAdapter = new ServiceCustomsAdapter(getActivity(), serviceCustoms);
		serviceCustomGrid.setAdapter(serviceAdapter);
		serviceCustomGrid.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Intent intent = new Intent(getActivity(), ServiceCustomBriefActivity.class);
				getActivity().startActivity(intent);
			}
			
		});
		
		//定时轮训
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// The first run comes two seconds after scheduling and later runs follow every two
		// seconds. They run on the scheduler's own thread, so the task only updates the index and
		// leaves the view change to the handler.
		scheduledExecutorService.scheduleAtFixedRate(new ViewPageTask(), 2,2, TimeUnit.SECONDS);
		
		mTopViewPagerAdapter = new TopViewPagerAdapter(getActivity(), mImageList);
		mViewPager = (ChildViewPager) view.findViewById(R.id.fragmentmain_viewpager);
		mViewPager.setAdapter(mTopViewPagerAdapter);
		mViewPager.setOnSingleTouchListener(new ChildViewPager.OnSingleTouchListener() {
			@Override
			public void onSingleTouch() {
				// getCurrentItem is zero-based, so a tap on the first image reports 0.
				Toast.makeText(getActivity(), "您点击的是第" + mViewPager.getCurrentItem() + "张图片", Toast.LENGTH_LONG).show();
			}
		});

		mRadioGroup = (RadioGroup) view.findViewById(R.id.fragmentmain_radiogroup);

		// The dots share this one params object: 10 by 10 pixels, with a 10-pixel left margin set
		// in the loop.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(10,10);
		// Adds one dot per banner image. onPageSelected looks up dots by page position, so the two
		// counts must stay equal.
		for (int i = 0; i < mImageList.length; i++) {
			mRadioButton = new RadioButton(getActivity());
			mRadioButton.setChecked(false);
			mRadioButton.setBackgroundResource(R.drawable.by_point);
			mRadioButton.setButtonDrawable(android.R.color.transparent); //去掉radiobutton
			params.leftMargin = 10;
			mRadioGroup.addView(mRadioButton, params);
		}

		// RadioGroup gives each added dot a generated id, and check() needs that id.
		mRadioGroup.check(mRadioGroup.getChildAt(0).getId()); // 设置第0项默认
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mRadioGroup.check(mRadioGroup.getChildAt(position).getId());
				currentItem = position;
				// Page 4 is the last of the five images; reaching it stops the parent from taking
				// over the touch stream.
				if(position == 4){
					mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				}
			}

			@Override
			public void onPageScrolled(int position,float positionOffset, int positionOffsetPixels) {
				// Records the page at the left edge of the scroll and also stores it in the shared
				// Constants.viewPagerLastIndex.
				lastIndex = position;
				Constants.viewPagerLastIndex = lastIndex;
				// temState changes only when a drag starts on the first or last page. With
				// pagerDirection at -1 and a pixel offset that is never negative, the first branch
				// applies, and on page 4 it lets the parent intercept again.
				if (temState == ViewPager.SCROLL_STATE_DRAGGING) {
					if (pagerDirection < positionOffsetPixels) {
						if(lastIndex==4){
							mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
						}
					} else if (pagerDirection > positionOffsetPixels) {
						mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// On middle pages the parent is kept from intercepting. On the first or last page,
				// starting a drag records the state and lets the parent intercept, so the parent
				// can take a swipe past the edge.
				if(lastIndex != 4 && lastIndex != 0)
					mViewPager.getParent().requestDisallowInterceptTouchEvent(true);
				else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					temState = state;
					mViewPager.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
		});
	}
	
	/**
	 * Scroll-tracking state for the page-change listener: the last reported page, a fixed value
	 * compared with the pixel offset, and the scroll state saved when a drag starts.
	 */
	int lastIndex = 0;
	int pagerDirection = -1;
	int temState = 0;
	
	/**
	 * With five images the modulo moves the index through 0, 1, 2, 3, 4 and then back to 0.
	 */
	public class ViewPageTask implements Runnable {
		@Override
		public void run() {
			currentItem = (currentItem + 1) % mImageList.length;
			// Views must be changed on the thread that owns them, so the page switch is posted as
			// message 0 instead of being done here.
			handler.sendEmptyMessage(0); // 通过Handler切换图片
		}
	}

	/**
	 * Created without a Looper argument, so it is bound to the looper of the thread that
	 * constructs the fragment and runs handleMessage there; the message content is ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Uses the value currentItem holds when the message is handled, which may differ from
			// what the task set if the user swiped in between.
			mViewPager.setCurrentItem(currentItem);
		};
	};
	
	/**
	 * Builds a new list of four sample customers, all with the same placeholder logo.
	 */
	private void initServiceCustomsDatas(){
		serviceCustoms = new ArrayList<Customs>();
		
		Customs c1 = new Customs();
		c1.setCustom_logo(R.drawable.default_list);
		c1.setCustom_name("示范客户甲");
		serviceCustoms.add(c1);
		
		Customs c2 = new Customs();
		c2.setCustom_logo(R.drawable.default_list);
		c2.setCustom_name("示范客户乙");
		serviceCustoms.add(c2);
		
		Customs c3 = new Customs();
		c3.setCustom_logo(R.drawable.default_list);
		c3.setCustom_name("示范客户丙");
		serviceCustoms.add(c3);
		
		Customs c4 = new Customs();
		c4.setCustom_logo(R.drawable.default_list);
		c4.setCustom_name("示范客户丁");
		serviceCustoms.add(c4);
	}
	
	/**
	 * Appends four sample course videos, numbered 1 to 4 with times 12:31 to 12:34.
	 */
	private void initPublicVideo(){
		PublicCourseVideo v1 = new PublicCourseVideo();
		v1.setVideo_time("12:31");
		v1.setVideo_course_number("第1节");
		v1.setVideo_name("草莓大棚种植技术课程1");
		v1.setVideo_logo(R.drawable.default_list);
		publicCourses.add(v1);
		
		PublicCourseVideo v2 = new PublicCourseVideo();
		v2.setVideo_time("12:32");
		v2.setVideo_course_number("第2节");
		v2.setVideo_name("草莓大棚种植技术课程2");
		v2.setVideo_logo(R.drawable.default_list);
		publicCourses.add(v2);
		
		PublicCourseVideo v3 = new PublicCourseVideo();
		v3.setVideo_time("12:33");
		v3.setVideo_course_number("第3节");
		v3.setVideo_name("草莓大棚种植技术课程3");
		v3.setVideo_logo(R.drawable.default_list);
		publicCourses.add(v3);
		
		PublicCourseVideo v4 = new PublicCourseVideo();
		v4.setVideo_time("12:34");
		v4.setVideo_course_number("第4节");
		v4.setVideo_name("草莓大棚种植技术课程4");
		v4.setVideo_logo(R.drawable.default_list);
		publicCourses.add(v4);
		
	}
	
	/**
	 * Sets the grid to a fixed height from two measured items plus a margin, so the layout does
	 * not depend on the grid's own height calculation.
	 */
	@SuppressLint("NewApi")
	public void setGridViewHeightBasedOnChildren(GridView gridView) {  
        // 获取gridview对应的adapter  
        ListAdapter adapter = gridView.getAdapter();  
        if (adapter == null) {  
            return;  
        }  
  
        // 初始化gridview的总高度  
        int totalHeight = 0;  
        // 固定按两行计算高度
        int row_num = 2;  
          
        //累加每一行的高度  
        for(int i = 0; i < row_num; i++){  
            View listItem = adapter.getView(i,   
            		LayoutInflater.from(getActivity()).inflate(R.layout.gridview_item_public_coursevideo, null), gridView);  
            // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
            // natural height. For example, two items of 180 pixels each give 180 + 180 + 50 = 410
            // pixels.
            listItem.measure(0, 0);  
            totalHeight += listItem.getMeasuredHeight();   
        }  
  
        ViewGroup.LayoutParams params = gridView.getLayoutParams();  
        params.height = totalHeight+50;  
        gridView.setLayoutParams(params);  
    }  
	
	@Override
	public void onStop() {
		super.onStop();
		// This stops the banner timer. The executor is created again each time initWidget runs
		// from onCreateView, and in onResume when it has been shut down.
		scheduledExecutorService.shutdown();
	}
	
	@Override
	public void onClick(View v) {
		// Only the video logo registers this listener; any other id falls through with no action.
		switch(v.getId()){
		case R.id.imageview_fragment_main_video_logo:
			Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position,
			long arg3) {
		// Both grids handled here open the same course detail screen whatever the position; the
		// customer grid has its own listener and never reaches this method.
		switch (parent.getId()) {
		case R.id.gridview_history_viewed:
			Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.gridview_public_course:
			intent = new Intent(getActivity(), CourseDetailActivity.class);
			getActivity().startActivity(intent);
			break;
		}
	}
	@Override
    public void onResume() {
            super.onResume();
            // A shut-down executor cannot take tasks again, so a new one is built. On the first
            // resume after onCreateView the check fails and the running executor is kept.
            if (scheduledExecutorService.isShutdown()) {
                    scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
                    scheduledExecutorService.scheduleAtFixedRate(new ViewPageTask(), 2,2, TimeUnit.SECONDS);
            }
    }
}
