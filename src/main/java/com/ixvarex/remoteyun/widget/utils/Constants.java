/*
 * Gathers app-wide values in one class: server address prefixes, integer message codes, string
 * keys, image-loader display presets, and many public static fields that any code can read or
 * overwrite. The final fields are fixed, but the non-final ones act as process-wide shared state,
 * so a value written by one screen is what every later reader sees until something writes it
 * again. The lists are single ArrayList instances created when the class loads, so clearing or
 * filling one changes what every holder of that reference sees.
 */
package com.ixvarex.remoteyun.widget.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Course;
import com.ixvarex.remoteyun.bean.MyFriends;
import com.ixvarex.remoteyun.bean.QuestionAnswer;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.bean.TestPager;
import com.ixvarex.remoteyun.bean.TestQuestion;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Every member is static, so values last as long as the loaded class in the process and go back to
 * their initializers only when the process starts again.
 */
public class Constants {
	
	/**
	 * These base addresses are not final and can be reassigned at run time; each ends in "/" while
	 * WSDL below has no leading slash, so joining SERVER_BASE_URL and WSDL gives a single slash at
	 * the joint.
	 */
	public static String SERVER_BASE_URL="http://api.learnhub.example/";
	public static String BRE_BASE_URL="http://admin.learnhub.example/";
	public static String WEB_BASE_URL="http://www.learnhub.example/";
	/**
	 * Both end with a query parameter and "=", so a caller appends only the ID value; appending
	 * "42" to SHARE_COURSE_BASE_URL gives a URL ending in "?ccID=42".
	 */
	public static String BASE_INTRODUCE_URL="http://192.168.1.55:8080/cloud_portal/app/defined_introductionIndex.action?customerID=";
	public static String SHARE_COURSE_BASE_URL="http://192.168.1.158:8080/cloud/content/course_shareCourse.action?ccID=";
	public static String WSDL="ws-api/webServiceContainer/";
	public static String bestpay_WSDL="";
	/**
	 * Both stay 0 until some code assigns the real size, so any layout math that divides by them
	 * must run after that assignment.
	 */
	public static int windowWidth=0;
	public static int windowHeight=0;
	/**
	 * HANDLER_WHAT has the same value as LOAD_FINISHED, so a handler that receives both cannot
	 * tell them apart by the what field alone.
	 */
	public static final int HANDLER_WHAT=1;
	public static final int MESSAGE_DELAY=200;
	
	/*******获取推送消息相关**************/
	public static final String TOTAL_INTERGRTAL="total_intergral";
    public final static String PROBLEM_ACTION = "com.ixvarex.wky.PROBLEM";
    public final static int NOTIFYID = 1012;
	public final static String APPTAG = "apptag";
	/**
	 * 查询成功时，发此what
	 */
	public static final int REQUEST_SUCCESS=1000;
	/**
	 * 查询失败时，发此what
	 */
	public static final int REQUEST_FAILED=1001;
	/**
	 * 查询异常时，发此what 如超时
	 */
	public static final int REQUEST_EXCEPTION=1002;
	
	/**
	 * Lookups compare the string value, not the field name; renaming a constant is harmless, but
	 * editing a value stops it matching anything already saved or sent under the old text, and
	 * values are case-sensitive, as with "redDot".
	 */
	public static final String ISPUSH="ispush";
	public static final String POSTLINKURL="postlinkurl";
	public static final String REDDOT="redDot";
	public static final String ISWIFI="iswifi";
	public static final String ISREQTUI="isreqtui";
	public static final String ISREQCERTIFICATION="isreqcertification";
	public static final String ISSHOWGUIDEIMAGE="isshowguideimage";
	
	
	public static final String SETTINGS="settings";
	public static final String LONGSETTINGS="longsettings";
	public static final String USERNAME="username";
	public static final String PASSOWRD="password";
	public static final String USERID="userid";
	public static final String DEFAULT_CUSTOMER_ID="default_customerid";
	public static final String JPUSHCUSTOMERID="jpushcustomerid";
	public static final String USERPHOTO="userPhoto";
	public static final String USERPHONE="userPhone";
	public static final String CIRCLESTATUS="CircleStatus";
	public static final String CUSTOMERNAME="customerName";
	
	public static final String ISWELCOME="iswelcome";
	public static final String ISLOAD="isload";
	public static final String ISQQBINDING="isQQbinding";
	public static final String ISWEIBINDING="isWeibinding";
	public static final String ISCERTIFICATION="isCertification";
	public static final String CUSTOMPHOTO="customphoto";
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	public static final String GROUP_USERNAME = "item_groups";
	public static final String CHAT_ROOM = "item_chatroom";
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	/**
	 * Begins with a slash, so joining it after a directory path that has no trailing separator
	 * yields exactly one slash.
	 */
	public static final String CACHE_DIR="/weikeremote";
	public static final String OFFLINE = "offline";
	public static final String CHAT_IS_SUCCESS="chatIsSuccess";
	public static final String SEX="sex";
	public static final String BIRTHDATE="birthDate";
	public static final String MOUTHLYFLOW="mouthFlow";
	public static final String PARTYID="partyId";
	public static final String PARTYNAME="partyName";
	public static final String PARTYDEC="partyDec";
	public static final String AREANAME="AreaName";
	public static final String BRANCHNAME="branchName";
	public static final String TOWNNAME="townName";
	public static final String TOWNID="townId";
	
	public static final String KEEPPASSWORD="keepPassword";
	
	public static final String ISPALYLOGIN="isPalyLogin";
	public static final String CUSTOMERID="customerId";
	
	public static final String CIRCLERELEASETIME="circleReleaseTime";
	public static final String ACCOUNT_REMOVED = "account_removed";
	/**
	 * handler 
	 */
	public static final int LOAD_FINISHED=1;
	/**
	 * Uses 2001, outside the 1000 to 1002 request codes, so it can share a handler with them
	 * without a clash.
	 */
	public static final int NETWORK_ERROR=2001;
	public static final String HASTOWNS="hasTowns";
	/**
	 * 图片缓存总个数
	 */
	public static final int PICTURE_TOTAL_COUNT=10000;
	public static final int PICTURE_COUNT_PER_LOAD=30;
	public static final int COLUMN_COUNT=2;
	/**
	 * 标志头部滑动位置 如个人主页的头部滑动
	 */
	public static int viewPagerLastIndex=0;
	
	public static final String isSaveFlow="isSaveFlow";
	public static final String cdDialogShowed="isShowed";
	
	// 启动时主界面是否加载完成
	public static boolean mainIsLoadFinished=false;
	public static String defaultClientID="";
	public static boolean videoIsCanceled=false;
	
	/**
	 * A plain mutable counter with no reset in this class; its value carries over between uses
	 * until some code sets it again.
	 */
	public static int count=0;
	/**
	 * 当前任务试卷所有试题
	 */
	public static List<TestQuestion> curAllQuestions=new ArrayList<TestQuestion>();
	
	/**
	 * 当前任务所有试卷ID
	 */
	public static ArrayList<String> curAllPagerIDs=new ArrayList<String>();
	
	/**
	 * 当前任务下 用户选中的每套试卷的回答
	 */
	public static ArrayList<List<QuestionAnswer>> curAllPageAnswerLists=new ArrayList<List<QuestionAnswer>>();
	
	/**
	 * Each element is one map from a String key to a list of String values; the list starts empty
	 * and is the same instance for every reader.
	 */
	public static List<Map<String,List<String>>> curUserAnswerLists=new ArrayList<Map<String,List<String>>>();
	
	/**
	 * These booleans are run-time flags, separate from the String key ISREQCERTIFICATION above,
	 * whose value is only text used for lookups.
	 */
	public static boolean ISREQCERTIFICATION01=false;
	public static boolean ISInformation=false;

	/**
	 * 当前任务试卷的总分数
	 */
	public static String curTestTotalScores="";
	
	/**
	 * Kept as a String like curTestTotalScores and starts empty, so code comparing scores has to
	 * parse it first.
	 */
	public static String curTestqualifiedScore="";
	/**
	 * 当前任务下所有课件
	 */
	public static List<Course> curAllCourses=new ArrayList<Course>();
	/**
	 * Non-final, so a caller may refill this list or assign a new one; code still holding the old
	 * reference does not see a reassignment.
	 */
	public static List<TestPager> allTestPagers=new ArrayList<TestPager>();
	/**
	 * 头像
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.menu_head_portrait) // 默认资源文件res,
			.showImageForEmptyUri(R.drawable.menu_head_portrait) // uri为空时显示
			.showImageOnFail(R.drawable.menu_head_portrait) // 加载失败时显示资源文件
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY) // 图像将被以原比例缩小的大小解码
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();
	
	/**
	 * 朋友圈
	 */
	public static DisplayImageOptions circleOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.circle_http_default) // 默认资源文件res,
			.showImageForEmptyUri(R.drawable.circle_http_default) // uri为空时显示
			.showImageOnFail(R.drawable.circle_http_default) // 加载失败时显示资源文件
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY) // 图像将被以原比例缩小的大小解码
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();
	
	/**
	 * 朋友圈图片
	 */
	public static DisplayImageOptions circleOptionsPics = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.circle_default) // 默认资源文件res,
			.showImageForEmptyUri(R.drawable.circle_default) // uri为空时显示
			.showImageOnFail(R.drawable.circle_default) // 加载失败时显示资源文件
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY) // 图像将被以原比例缩小的大小解码
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();
	/**
	 * 视频缩放图
	 */
	public static DisplayImageOptions optionsVideo = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_list) // 默认资源文件res,
			.showImageForEmptyUri(R.drawable.default_list) // uri为空时显示
			.showImageOnFail(R.drawable.default_list) // 加载失败时显示资源文件
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY) // 图像将被以原比例缩小的大小解码
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();

	
	
	
	
	/**
	 * Same cache, EXIF, exact-scale and RGB_565 settings as the presets above, differing only in
	 * the drawable shown while loading, for an empty URI and on failure.
	 */
	public static DisplayImageOptions optionsIntroduce = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.item_card_out) // 默认资源文件res,
	.showImageForEmptyUri(R.drawable.item_card_out) // uri为空时显示
	.showImageOnFail(R.drawable.item_card_out) // 加载失败时显示资源文件
	.cacheInMemory(true) // 内存缓存
	.cacheOnDisc(true) // sd卡缓存
	.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
	.cacheOnDisc(true)
	.imageScaleType(ImageScaleType.EXACTLY) // 图像将被以原比例缩小的大小解码
	.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
	.build();

	
	
	
	/**
	 * 圆角头像
	 */
	public static DisplayImageOptions roundOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.menu_head_portrait) // 默认资源文件res,
			// 加载图片时显示图片
			.showImageOnLoading(R.drawable.menu_head_portrait)
			.showImageForEmptyUri(R.drawable.menu_head_portrait) // uri为空时显示
			.showImageOnFail(R.drawable.menu_head_portrait) // 加载失败时显示资源文件
			.displayer(new RoundedBitmapDisplayer(300))
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();
	
	
	
	/**
	 * Uses a rounded-corner displayer with a 400-pixel radius, larger than the 300 of
	 * roundOptions, and sets no image scale type, so the library's default scaling applies.
	 */
	public static DisplayImageOptions mainOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.menu_head_portrait) // 默认资源文件res,
	// 加载图片时显示图片
	.showImageOnLoading(R.drawable.logo_default)
	.showImageForEmptyUri(R.drawable.logo_default) // uri为空时显示
	.showImageOnFail(R.drawable.logo_default) // 加载失败时显示资源文件
	.displayer(new RoundedBitmapDisplayer(400))
	.cacheInMemory(true) // 内存缓存
	.cacheOnDisc(true) // sd卡缓存
	.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
	.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
	.build();

	
	
	
	
	
	/**
	 * Same as roundOptions apart from the placeholder drawable; like every preset here it decodes
	 * as RGB_565, two bytes per pixel rather than the four of ARGB_8888.
	 */
	public static DisplayImageOptions roundOptions2 = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.menu_head_portrait) // 默认资源文件res,
			// 加载图片时显示图片
			.showImageOnLoading(R.drawable.sort_default)
			.showImageForEmptyUri(R.drawable.sort_default) // uri为空时显示
			.showImageOnFail(R.drawable.sort_default) // 加载失败时显示资源文件
			.displayer(new RoundedBitmapDisplayer(300))
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();
	
	/**
	 * 头像
	 */
	public static DisplayImageOptions myFriend = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_myfriend_default) // 默认资源文件res,
			.showImageForEmptyUri(R.drawable.icon_myfriend_default) // uri为空时显示
			.showImageOnFail(R.drawable.icon_myfriend_default) // 加载失败时显示资源文件
			.cacheInMemory(true) // 内存缓存
			.cacheOnDisc(true) // sd卡缓存
			.considerExifParams(true) // 考虑图片的EXIF参数（旋转、翻转）
			.cacheOnDisc(true)
			.imageScaleType(ImageScaleType.EXACTLY) // 图像将被以原比例缩小的大小解码
			.bitmapConfig(Bitmap.Config.RGB_565) // 图像的解码类型
			.build();
	
	
	
	
	/**
	 * Created once at class load; its contents persist across screens until a caller clears it or
	 * assigns another list.
	 */
	public static List<ServiceCustom> certificationCustoms=new ArrayList<ServiceCustom>();

	/**
	 * 是否下载的资源是他人发的
	 */
	public static boolean ISREPLY=false;
	
	
	/**
	 * 是否下载的资源是自己发的
	 */
	public static boolean ISMYREPLY=false;

	
	
	/**
	 * surfaceView的大小
	 */
	public static int mSurfaceViewWidth=0;
	/**
	 * Zero until the surface size is stored, like windowWidth and windowHeight.
	 */
	public static int mSurfaceViewHeight=0;
	/**
	 * 记录课件ID
	 */
	public static String COURSEWAREID="";
	/**
	 * 记录课件上次播放时间
	 */
	public static String COURSEWAREHISTORYTIME="";
	
	/**
	 * 地址是否被选择
	 */
	
	public static boolean isClickUse=false;
	
	/**
	 * These flags start false and keep the last value written; nothing in this class resets them,
	 * so a flag set for one screen is still set when any later reader checks it, until some code
	 * writes false.
	 */
	public static boolean isViewPagerZero=false;
	public static boolean isFinishSubtask=false;
	public static boolean isRefreshTask=false;
	
	public static int curFlag=1;
	
	public static String curTestTaskStandard="";
	
	/**
	 * 添加至朋友圈的信息
	 */
	public static String CIRCLE_INPUT_CONTENT="";
	
	
	
	/**
	 * 是否刷新朋友圈
	 */
	public static boolean isRefreshCircle=false;
	/**
	 * Each is held only in static memory, so it returns to false when the process starts again.
	 */
	public static boolean isModifyUserInfos=false;
	
	public static boolean isReturnBySortDetail=false;
	public static boolean isHttpSendSuccess= false;
	public static boolean isSwitchMyHome=false;
	
	public static boolean isLogin=false;
	
	public static boolean isDelMembers=false;
	
	/**
	 * Starts empty; whatever list is stored here is visible to every class that reads the field.
	 */
	public static List<MyFriends> curMyFriends=new ArrayList<MyFriends>();
	public static boolean deleteFriend=false;
	public static boolean addSuccessFriend=false;
	
	/**
	 * This phone pair is separate from deleteFriend and addSuccessFriend, so setting one pair
	 * leaves the other unchanged.
	 */
	public static boolean deleteFriendPhone=false;
	public static boolean addSuccessFriendPhone=false;
	public static boolean isAddMembers=false;
	
	/**
	 * 可见或不可见 人员ID
	 */
	public static String circleCanseeIds="";
	/**
	 * 可见或不可见 人员名称
	 */
	public static String circleCanseeNames="";
	
	
	
	
	public static boolean isInitSuccess=false;
	
	public static boolean isClickChatItem=false;
	
	
	/**
	 * 创建群组
	 */
	public static boolean isCreateparty=false;
	
	
	/**
	 * 添加群成员
	 */
	public static boolean isAddMembersParty=false;
	
	/**
	 * 删除所有图片
	 */
	public static boolean isDelAllPics=false;

	

}
