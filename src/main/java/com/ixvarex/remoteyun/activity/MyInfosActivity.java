/*
 * Shows and edits the signed-in user's profile: avatar, nickname, phone, gender, birth date,
 * province/city/county area, town and service branch. onCreate fills every field from the
 * "settings" preferences. Each row opens a picker: the sex dialog, a date wheel, the city popup,
 * or TownListActivity/BranchListActivity through request codes 100 and 200. The choices are kept
 * in fields and in maps keyed by county code or town id. Saving and avatar upload each POST on a
 * background thread and report through mHandler, which writes successful values back to
 * preferences. initMoreWindow must run before initView, because initView reads cityPicker.
 */
package com.ixvarex.remoteyun.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.city_widget.CityPicker;
import com.ixvarex.remoteyun.widget.time.JudgeDate;
import com.ixvarex.remoteyun.widget.time.ScreenInfo;
import com.ixvarex.remoteyun.widget.time.WheelMain;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.OpenFiles;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class MyInfosActivity extends BaseActivity  implements View.OnClickListener {
	
	private View takePhoto_layout;// 头像区域
	private ImageView myinfos_head;// 头像
	private TextView tv_prf; // 资料完善度
	private EditText myinfos_nickname;// 昵称
	private EditText myinfos_userphone;// 号码
	/**
	 * Each row pairs a clickable container, a placeholder label (the *_view TextView) shown while
	 * the value is empty, and a value label; the code switches the two labels together so one is
	 * VISIBLE and the other GONE.
	 */
	private View view_userarea;// 区域
	private TextView tv_userarea_view; // 区域
	private TextView tv_userarea; // 区域
	private View view_sex;// 性别
	private TextView tv_sex_view; // 性别
	private TextView tv_sex; // 性别
	private View view_time;// 生日
	private TextView tv_time_view; // 生日
	private TextView tv_time; // 生日
	private View view_usertown;// 乡镇
	private TextView tv_usertown_view; // 乡镇
	private TextView tv_usertown; // 乡镇
	private View view_userbranch;// 服务部
	private TextView tv_userbranch_view; // 服务部
	private TextView tv_userbranch; // 服务部
	
	private Button btn_submit; // 保存修改信息
	
	private PopupWindow morePopubWin; // 区域弹出 
	private Button cancelBtn;
	private Button confirmBtn;
	
	Dialog dialogBuy; // 性别dialog
	
	WheelMain wheelMain;
	/**
	 * Used only by onlickTime to parse the current birth-date label, and only after JudgeDate has
	 * accepted the same pattern.
	 */
	DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private Bitmap photo; // 头像
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Request codes for the avatar flow: the camera result and the gallery pick both lead to
	 * startPhotoZoom, whose result comes back as PHOTORESOULT. They differ from 100 and 200, which
	 * carry the town and branch picks in onActivityResult.
	 */
	public static final int PHOTOHRAPH = 11; // 拍照
	public static final int PHOTOZOOM = 21; // 缩放
	public static final int PHOTORESOULT = 31; // 结果
	/**
	 * text and gridImage are parallel arrays indexed by grid position: 0 is the camera and 1 is
	 * the gallery, matching the switch in getGridViewClick.
	 */
	private String[] text = { "现在去拍照", "手机里选择" };
	private int[] gridImage = { R.drawable.camera, R.drawable.photo_pick };
	private GridView dialogGrid = null; // 上传头像 列表
	private AlertDialog dialog = null; // 上传头像dialog
	AlertDialog.Builder builder;

	/**
	 * Message codes for the avatar upload; they differ from 1, 2, 3 and 1004 used by the profile
	 * save, so both background threads can post to the same mHandler.
	 */
	private final int PHOTO_SUCCESS = 1001;// 上传头像成功
	private final int PHOTO_EXCEPTION = 1002;// 上传头像失败
	private String userId = ""; // 用户id
	/**
	 * Refilled by setPrf with the non-empty entries of strs; only its size is read.
	 */
	private ArrayList<String> prfList = new ArrayList<String>(); // prf
	private String userPhoto = ""; // 用户头像base64
	private String userPhotourl = ""; // 用户头像url
	private String nickname = ""; // 用户昵称
	private String userPhone = ""; // 用户电话
	private String gender = ""; // 用户性别
	private String birthDate = ""; // 用户出生日期
	private String userarea = ""; // 用户区域
	/**
	 * Set only when the area popup's confirm button is pressed; if the user never confirms,
	 * initParams sends these as empty strings.
	 */
	String provinceCode=""; // 用户省
	String cityCode=""; // 用户市
	String counyCode=""; // 用户区
	private String townId=""; // 用户乡镇
	private String townName=""; // 用户乡镇
	/**
	 * Town name and id remembered per county code with its "a_" prefix removed, so switching back
	 * to a county in the picker restores the town chosen earlier for it.
	 */
	private Map<String,String> mapName = new HashMap<String, String>(); // 乡镇名字
	private Map<String,String> maptownId = new HashMap<String, String>(); // 乡镇id
	private String branchId=""; // 用户服务部
	private String branchName=""; // 用户服务部
	/**
	 * Branch name and id keyed by town id, filled from BranchListActivity results; the name map is
	 * also seeded at startup from the stored branchName.
	 */
	private Map<String,String> mapBranchName = new HashMap<String, String>(); // 服务部名字
	private Map<String,String> mapBranchId = new HashMap<String, String>(); // 服务部id
	
	String customerId=""; // 客户id
	private String areaId; // 区域id
	/**
	 * The five values that count toward profile completeness; rebuilt in initView and after each
	 * successful save or upload, then passed to setPrf.
	 */
	String[] strs = new String[] {}; 
	
	private UserDao userDao = null; // user dao
	
	/**
	 * Stores a chat contact keyed by the phone number with the nickname and avatar URL through
	 * UserDao; mHandler calls it only when Constants.isInitSuccess is true.
	 */
	protected void setContactUserInfo(String userPhone2,
			String nickname2, String userPhotourl2) {
		User user = new User(userPhone2);
		user.setNick(nickname2);
		user.setAvatar(userPhotourl2);
		userDao.saveContact(user);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_myinfos);
		
		// All starting values come from the "settings" preferences, the same keys that mHandler
		// writes back after a successful save or upload.
		userId = getStringSharePreferences("settings", "userid");
		nickname = getStringSharePreferences("settings", "username");
		userPhone = getStringSharePreferences("settings", "userPhone");
		userarea = getStringSharePreferences("settings", "AreaName");
		userPhotourl = getStringSharePreferences("settings", "userPhoto");
		birthDate = getStringSharePreferences("settings", "birthDate");
		gender = getStringSharePreferences("settings", "sex");
		customerId = getStringSharePreferences("settings", "customerId");
		townName = getStringSharePreferences("settings", "townName");
		branchName = getStringSharePreferences("settings", "branchName");
		townId = getStringSharePreferences("settings", "townId");
		// The default head image covers loading, an empty URL and failure, so the avatar view
		// shows a picture even when userPhotourl is empty.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.menu_head_portrait)
				.showImageForEmptyUri(R.drawable.menu_head_portrait) // 设置图片Uri为空或是错误的时候显示的图片，
				.showImageOnFail(R.drawable.menu_head_portrait) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(300)) // 设置成圆角图片
				.cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		userDao = new UserDao(this);
		initTopBar("个人中心");
		// 区域弹出
		initMoreWindow();
		initView();
	}

	// 初始化控件
	private void initView() {
		takePhoto_layout = findViewById(R.id.takePhoto_layout);
		myinfos_head = (ImageView) findViewById(R.id.myinfos_head);
		tv_prf = (TextView) findViewById(R.id.tv_prf);
		myinfos_nickname = (EditText) findViewById(R.id.myinfos_nickname);
		myinfos_userphone = (EditText) findViewById(R.id.myinfos_userphone);
		myinfos_userphone.setText(""+userPhone);
		
		view_userarea = findViewById(R.id.view_userarea);
		tv_userarea_view = (TextView) findViewById(R.id.tv_userarea_view);
		tv_userarea = (TextView) findViewById(R.id.tv_userarea);
		
		view_sex = findViewById(R.id.view_sex);
		tv_sex_view = (TextView) findViewById(R.id.tv_sex_view);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		
		view_time = findViewById(R.id.view_time);
		tv_time_view = (TextView) findViewById(R.id.tv_time_view);
		tv_time = (TextView) findViewById(R.id.tv_time);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		takePhoto_layout.setOnClickListener(this);
		view_time.setOnClickListener(this);
		view_sex.setOnClickListener(this);
		view_userarea.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		
		// 头像
		imageLoader.displayImage(userPhotourl, myinfos_head, options);
		
		myinfos_nickname.setText(nickname);
		
		
		//1.性别
		if(StringHelper.isNullOrEmpty(gender)){
			tv_sex_view.setVisibility(View.VISIBLE);
			tv_sex.setVisibility(View.GONE);
			tv_sex.setText("");
		}else{
			tv_sex_view.setVisibility(View.GONE);
			tv_sex.setVisibility(View.VISIBLE);
			if(gender.equals("1")){
				tv_sex.setText("男");
			}else if(gender.equals("0")){
				tv_sex.setText("女");
			}
		}
		//2.出生日期
		if(!StringHelper.isNullOrEmpty(birthDate)){
			tv_time_view.setVisibility(View.GONE);
			tv_time.setVisibility(View.VISIBLE);
			tv_time.setText(birthDate);
		}else{
			tv_time_view.setVisibility(View.VISIBLE);
			tv_time.setVisibility(View.GONE);
		}
		//3.区域
		if(!StringHelper.isNullOrEmpty(userarea)){
			tv_userarea_view.setVisibility(View.GONE);
			tv_userarea.setVisibility(View.VISIBLE);
			tv_userarea.setText(userarea);
		}else{
			tv_userarea_view.setVisibility(View.VISIBLE);
			tv_userarea.setVisibility(View.GONE);
		}
		
		strs = new String[]{userPhone,userPhotourl,birthDate,gender,nickname};
		setPrf(); // 在有缓存的情况下
		
		//4.乡镇
		view_usertown = findViewById(R.id.view_usertown);
		tv_usertown_view = (TextView) findViewById(R.id.tv_usertown_view);
		tv_usertown = (TextView) findViewById(R.id.tv_usertown);
		view_usertown.setOnClickListener(this);
		// At startup initMoreWindow stored townName under the picker's initial county code, so
		// this lookup shows the cached town name, or the placeholder when it is empty.
		String newtownName = mapName.get(cityPicker.getCouny_code_string().replace("a_", ""));
		if(StringHelper.isNullOrEmpty(newtownName)){
			tv_usertown_view.setVisibility(View.VISIBLE);
			tv_usertown.setVisibility(View.GONE);
			tv_usertown.setText("");
		}else{
			tv_usertown_view.setVisibility(View.GONE);
			tv_usertown.setVisibility(View.VISIBLE);
			tv_usertown.setText(newtownName);
		}
		
		//5.服务部
		view_userbranch = findViewById(R.id.view_userbranch);
		tv_userbranch_view = (TextView) findViewById(R.id.tv_userbranch_view);
		tv_userbranch = (TextView) findViewById(R.id.tv_userbranch);
		view_userbranch.setOnClickListener(this);
		// Seeds the branch map with the stored town/branch pair, so picking that town again, or
		// switching back to its county, restores the branch label.
		mapBranchName.put(townId, branchName);
		if(StringHelper.isNullOrEmpty(branchName)){
			tv_userbranch_view.setVisibility(View.VISIBLE);
			tv_userbranch.setVisibility(View.GONE);
			tv_userbranch.setText("");
		}else{
			tv_userbranch_view.setVisibility(View.GONE);
			tv_userbranch.setVisibility(View.VISIBLE);
			tv_userbranch.setText(branchName);
		}
	}
	
	/**
	 * Counts the non-empty entries of strs and shows them as a percentage, 20 points for each of
	 * the five entries.
	 */
	private void setPrf() {
		if(prfList.size()>0){
			prfList.clear();
		}
		for (int i = 0; i < strs.length; i++) {
			if(!StringHelper.isNullOrEmpty(strs[i])){
				prfList.add(strs[i]);
			}
		}
		// Example: phone, photo URL, empty birth date, gender "1" and nickname give 4 entries, so
		// the label reads 80%.
		tv_prf.setText("资料完善度-" + (prfList.size()*20)+"%");
	}


	/**
	 * 初始化顶部导航条
	 */
	private void initTopBar(String title){
		// Sets the page title and turns the right-hand top-bar label into a link to the
		// change-password screen.
		TextView mTextView = (TextView) findViewById(R.id.textview_public_top_title);
		mTextView.setText(title);
		TextView rTextView=(TextView) findViewById(R.id.title_right_tv);
		rTextView.setText("修改密码");
		rTextView.setVisibility(View.VISIBLE);
		rTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(ChangePasswordActivity.class);
			}
		});
	}
	/**
	 * 退出当前页面
	 * @param view
	 */
	public void finishActivity(View view){
		// The (View) signature matches the form a layout onClick attribute calls; the finish slide
		// animation is applied right after finish().
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		// One listener serves the page rows and the cancel/confirm buttons inside the area popup,
		// which initMoreWindow registers with this activity.
		switch (v.getId()) {
		case R.id.btn_submit: // 保存个人资料
			MobclickAgent.onEvent(MyInfosActivity.this, "personcenter_save", "点击保存个人资料");
			checkInfo();
			break;
		case R.id.takePhoto_layout: // 修改头像
			MobclickAgent.onEvent(MyInfosActivity.this, "personcenter_photo", "点击修改头像");
			AddPicture();
			break;
		case R.id.view_sex: // 性别
			// initBuyDialog re-inflates the dialog content on every open, so the current gender is
			// preselected.
			initBuyDialog(gender);
			dialogBuy.show();
			break;
		case R.id.view_time: // 时间
			// flag false selects the date-only wheel, without hour and minute.
			onlickTime(tv_time,false);
			break;
		case R.id.view_userarea: // 区域
			// 弹出省市区
			morePopubWin.showAtLocation(view_userarea, Gravity.CENTER, 0, 0);
			break;
		case R.id.view_usertown: // 乡镇
			// The county code without its "a_" prefix is kept in areaId so that the town result
			// (request 100) is stored under this county.
			areaId = cityPicker.getCouny_code_string();
			areaId = areaId.replace("a_", "");
			Intent intent = new Intent(MyInfosActivity.this, TownListActivity.class);
			intent.putExtra("areaId", areaId);
			startActivityForResult(intent,100);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.view_userbranch: // 服务部
			// Looks up the town chosen for the current county; when none has been chosen, Map.get
			// gives null and that null is passed on as the extra.
			townId = maptownId.get(cityPicker.getCouny_code_string().replace("a_", ""));
			Intent branchintent = new Intent(MyInfosActivity.this, BranchListActivity.class);
			branchintent.putExtra("townId", townId);
			startActivityForResult(branchintent,200);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.btn_dialog_cancel: // 省市区取消
			morePopubWin.dismiss();
			break;
		case R.id.btn_dialog_confirm: // 省市区确定
			tv_userarea_view.setVisibility(View.GONE);
			tv_userarea.setVisibility(View.VISIBLE);
			tv_userarea.setText(cityPicker.getCity_string());

			// 省市区的值
			provinceCode = cityPicker.getProvince_code_string().substring(2, cityPicker.getProvince_code_string().length());
			cityCode = cityPicker.getCity_code_string().substring(2, cityPicker.getCity_code_string().length());
			counyCode = cityPicker.getCouny_code_string().substring(2, cityPicker.getCouny_code_string().length());
			morePopubWin.dismiss();
			break;
		}
	}

	/**
	 * Collects values before saving. The nickname falls back to the phone number when blank, the
	 * birth date comes from its label, and the town and branch ids are looked up for the county
	 * now selected.
	 */
	private void checkInfo() {
		nickname = myinfos_nickname.getText().toString().trim();
		birthDate = tv_time.getText().toString().trim();
		if(StringHelper.isNullOrEmpty(nickname)){
			nickname = userPhone;
		}
		townId = maptownId.get(cityPicker.getCouny_code_string().replace("a_", ""));
		branchId = mapBranchId.get(townId);
			sendPerfectUserInfoReq();
	}

	/**
	 * 完善用户信息请求
	 */
	private void sendPerfectUserInfoReq(){
		// When offline, posts 1004 without a request; otherwise it shows the loading dialog, which
		// every handler case that this thread can reach dismisses.
		if(isConnNet(MyInfosActivity.this)) {
			showLoadingDialog("正在加载中...");
			// The HTTP call runs off the UI thread; results reach the UI only as mHandler message
			// codes.
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",initParams(userId, nickname, gender, birthDate, "android")));
					// 调用发送完善信息
					String result = HttpPostHelper.download("sendPerfectUserInfo", params);

					if(!StringHelper.isNullOrEmpty(result)){
						try {
							// Status mapping: "100" posts 1 (saved) and "200" posts 3 (rejected);
							// "-100", any other status, bad JSON or an empty response all post 2
							// (server busy).
							String code = new JSONObject(result).optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								mHandler.sendEmptyMessage(1);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
								mHandler.sendEmptyMessage(3);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
								mHandler.sendEmptyMessage(2);
							}else{
								mHandler.sendEmptyMessage(2);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(2);
						}
					}else{
						mHandler.sendEmptyMessage(2);
					}
				}
			}.start();
		}else{
			mHandler.sendEmptyMessage(1004);
		}
	}

	/**
	 * 封装使用请求参数
	 */
	private String initParams(String userId,String nickname,String gender,String birthDate,String mobileType) {
		// Builds the JSON string sent as the single "params" form field; customerId, userPhone,
		// the area codes, townId and branchId come from fields rather than from the arguments.
		JSONObject object = new JSONObject();
		try {
			object.put("customerId", customerId);
			object.put("userId", userId);
			object.put("userName", nickname);
			object.put("userPhone", userPhone);
			object.put("sex", gender);
			object.put("birthDate", birthDate);
			object.put("provinceId", provinceCode);
			object.put("cityId", cityCode);
			object.put("areaId", counyCode);
			// org.json removes a key whose value is null, so a county with no picked town or
			// branch sends no townId or villageId; villageId carries the branch id.
			object.put("townId", townId);
			object.put("villageId", branchId);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}


	@Override
	/**
	 * 当进行拍照，调用照相机，照相后，照片回存到额定的文件中，当选择相册中的图片时，返回一些数据
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// The camera result is cropped from the fixed temp.png, a gallery pick is cropped from its
		// returned URI, a crop result is uploaded, and 100/200 carry the town and branch picks.
		// Only the camera branch runs without data, because the camera writes to the EXTRA_OUTPUT
		// file.
		super.onActivityResult(requestCode, resultCode, data);
		// 拍照返回后裁剪
		if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
			// Same file that doTakePhoto passed as EXTRA_OUTPUT.
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.png");
			startPhotoZoom(OpenFiles.getUriForFile(picture));
		}

		if (data != null) {
			if (requestCode == PHOTOZOOM) {
				startPhotoZoom(data.getData());
			}
			// 手机自定义常量 用来接收调用 图片剪切方法返回的 图片
			if (requestCode == PHOTORESOULT) {
				Bundle extras = data.getExtras();
				// Because the crop intent asked for "return-data", the 200×200 bitmap comes back
				// inside the result Intent under "data".
				if (extras != null && extras.getParcelable("data") != null) {
					photo = extras.getParcelable("data");
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					photo.compress(Bitmap.CompressFormat.PNG, 100, stream);
					// sendUserPhotoReq encodes the photo field, so it has to be assigned first.
					sendUserPhotoReq();
				}
			}
			if(requestCode==100 && data!=null){
				townId = data.getStringExtra("townId");
				townName = data.getStringExtra("townName");
				// 乡镇
				tv_usertown_view.setVisibility(View.GONE);
				tv_usertown.setVisibility(View.VISIBLE);
				tv_usertown.setText(townName);
				
				// areaId was set when the town row was clicked, so the town is remembered under
				// the county that was selected at that time.
				mapName.put(areaId, townName);
				maptownId.put(areaId, townId);
				// 服务部
				branchName = mapBranchName.get(townId);
				if(!StringHelper.isNullOrEmpty(branchName)){
					tv_userbranch_view.setVisibility(View.GONE);
					tv_userbranch.setVisibility(View.VISIBLE);
					tv_userbranch.setText(branchName);
				}else{
					tv_userbranch_view.setVisibility(View.VISIBLE);
					tv_userbranch.setVisibility(View.GONE);
					tv_userbranch.setText("");
				}
			}
			if(requestCode==200 && data!=null){
				branchId = data.getStringExtra("branchId");
				branchName = data.getStringExtra("branchName");
				// 服务部
				tv_userbranch_view.setVisibility(View.GONE);
				tv_userbranch.setVisibility(View.VISIBLE);
				tv_userbranch.setText(branchName);
				
				// Keyed by the current townId field, which the town result or the last branch-row
				// click set.
				mapBranchName.put(townId, branchName);
				mapBranchId.put(townId, branchId);
			}
		}
	}

	/**
	 * 
	 * 头像GridViewAdapter
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell per entry of gridImage; each cell shows the icon and the caption at the
			// same index.
			return gridImage.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(MyInfosActivity.this).inflate(
					R.layout.add_picture_dialog_layout, null);
			ImageView gv_image = (ImageView) view.findViewById(R.id.gv_image);
			TextView gv_tv = (TextView) view.findViewById(R.id.gv_tv);
			gv_image.setBackgroundResource(gridImage[position]);
			gv_tv.setText(text[position]);
			return view;
		}

	}

	/**
	 * 弹出窗
	 */
	public void AddPicture() {
		// Builds and shows the avatar-source dialog; the shown dialog is kept in the dialog field
		// so the grid listener can cancel it before it starts the camera or the gallery.
		View view = LayoutInflater.from(MyInfosActivity.this).inflate(
				R.layout.add_picture_dialog_content, null);

		dialogGrid = (GridView) view.findViewById(R.id.add_picture_grid);
		dialogGrid.setAdapter(new MyAdapter());

		getGridViewClick();// 点击弹出窗口 gridview子项的点击事件

		builder = new AlertDialog.Builder(MyInfosActivity.this);
		builder.setTitle("添加照片").setView(view)
				.setInverseBackgroundForced(true);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create();
		dialog = builder.show();// 显示 数据适配器
	}

	/**
	 * 裁剪图片
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a square 1:1 crop scaled to 200×200 and returned as
		// bitmap data; the read grant lets the crop app open a content URI.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX,outputY 是剪切图片的宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * 图片转base64
	 * @param bitmap
	 * @return
	 */
	private String getBitmapStrBase64(Bitmap bitmap){
		// Compresses to lossless PNG and Base64-encodes with DEFAULT flags, which insert line
		// breaks; any exception returns the empty string.
		String base64="";
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);//压缩位数
			byte[] bytes = baos.toByteArray();
			baos.close();
			base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (StringHelper.isNullOrEmpty(base64)) {
				base64="";
			}
		}catch (Exception e){}
		return base64;
	}

	/**
	 * 弹出窗子项的点击事件
	 */
	public void getGridViewClick() {
		// Position 0 needs mounted external storage because the camera writes temp.png there;
		// position 1 opens the gallery.
		dialogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					dialog.cancel();
					System.out.println("0");
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						doTakePhoto();
					} else {
						showToast("请检查是否安装了SD卡");
					}
					break;
				case 1:
					dialog.cancel();
					doPickPhotoFromGallery();
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 照相获取图片
	 */
	protected void doTakePhoto() {
		// The camera writes the full image to temp.png through a URI from OpenFiles, and the write
		// grant lets the camera app write there; the result returns as PHOTOHRAPH.
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(
					MediaStore.EXTRA_OUTPUT,
					OpenFiles.getUriForFile(new File(Environment
							.getExternalStorageDirectory(), "temp.png")));
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, PHOTOHRAPH);
		} catch (ActivityNotFoundException e) {
			showToast("没有发选择的照片");
		}
	}

	/**
	 * 选择照片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// Picks from external image media; the chosen URI returns as PHOTOZOOM and is then
			// cropped.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, PHOTOZOOM);
		} catch (ActivityNotFoundException e) {
			showToast("没有发现相册");
		}
	}

	/**
	 * handler处理线程的返回结果
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHOTO_SUCCESS:
				dismissLoadingDialog();
				showToast("上传成功");
				// userPhotourl was set by the upload thread before it posted this message.
				setStringSharedPreferences("settings", "userPhoto", userPhotourl);
				// 重新加载
				imageLoader.displayImage(userPhotourl, myinfos_head, options);
				// im
				if(Constants.isInitSuccess){
					setContactUserInfo(userPhone, nickname,userPhotourl);
				}
				
				strs = new String[]{userPhone,userPhotourl,birthDate,gender,nickname};
				setPrf(); // 在有缓存的情况下
				break;
			case PHOTO_EXCEPTION:
				dismissLoadingDialog();
				showToast("修改头像失败");
				break;
			case 1:
				dismissLoadingDialog();
				showToast("修改成功");
				// Persists what was sent: the nickname, gender and birth date fields, and the
				// area, town and branch names read from their labels.
				setStringSharedPreferences("settings", "username", nickname);
				setStringSharedPreferences("settings", "sex", gender);
				setStringSharedPreferences("settings", "birthDate", birthDate);
				setStringSharedPreferences("settings", "AreaName", tv_userarea.getText().toString().trim());
				setStringSharedPreferences("settings", "townName", tv_usertown.getText().toString().trim());
				setStringSharedPreferences("settings", "townId", townId);
				setStringSharedPreferences("settings", "branchName", tv_userbranch.getText().toString().trim());
				// im
				if(Constants.isInitSuccess){
					setContactUserInfo(userPhone, nickname,userPhotourl);
				}
				strs = new String[]{userPhone,userPhotourl,birthDate,gender,nickname};
				setPrf(); // 在有缓存的情况下
				// 标识是否更改了信息
				Constants.isModifyUserInfos = false;
				// 当前区域跟修改区域不一样就刷新界面
				if(!tv_userarea.getText().toString().trim().equals(userarea)){
					Constants.ISREQCERTIFICATION01 = true;
					Constants.isViewPagerZero = true;
					// Home初始化点击事件
					setStringSharedPreferences("settings", "default_customerid", "");
				}
				defaultFinish();
				break;
			case 2:
				dismissLoadingDialog();
				showToast("服务器正忙~请稍后重试！");
				break;
			case 3:
				dismissLoadingDialog();
				showToast("修改失败");
				break;
			case 1004:// 没有联网
				dismissLoadingDialog();
				showToast("请检查您的网络");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 修改头像
	 */
	private void sendUserPhotoReq(){
		// Encodes the photo on the UI thread before starting the upload. Status "100" stores the
		// returned URL in userPhotourl and posts PHOTO_SUCCESS; every other outcome posts
		// PHOTO_EXCEPTION.
		if(isConnNet(MyInfosActivity.this)) {
			showLoadingDialog("正在上传中...");
			userPhoto = getBitmapStrBase64(photo);
			new Thread(){
				@Override
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params",initUserPhotoParams(userId,userPhoto,"android")));
					// 调用上传头像
					String result = HttpPostHelper.download("updateUserPhoto", params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								userPhotourl = jsonObject.optString("userPhotourl");
								mHandler.sendEmptyMessage(PHOTO_SUCCESS);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
								mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
								mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
							}else {
								mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
						}
					}else{
						mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
					}
				}
			}.start();
		}else{
			mHandler.sendEmptyMessage(1004);
		}
	}
	
	/**
	 *  封装上传图片请求参数
	 */
	private String initUserPhotoParams(String userId,String userPhotos,String mobileType) {
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("userPhoto", userPhotos);
			// Sends the app's versionIdentifiers string resource along with the image.
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	
	/**
	 * 选择时间
	 * @param tv
	 * @param flag
	 */
	private void onlickTime(final TextView tv, final boolean flag){
		// Opens a wheel picker seeded from tv's text when it parses as yyyy-MM-dd, otherwise from
		// the current time; OK writes wheelMain.getTime() into tv.
		View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(flag,timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		
		String time = tv.getText().toString().trim();
		Calendar calendar = Calendar.getInstance();
		// An empty or malformed label leaves the calendar at the current date and time.
		if (JudgeDate.isDate(time, "yyyy-MM-dd")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed to WheelMain unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		// 添加大小时间再此判断
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int min = calendar.get(Calendar.MINUTE);

		if (flag) {
			wheelMain.initDateTimePicker(year, month, day,hour,min);
		}else {
			wheelMain.initDateTimePicker(year, month, day);
		}
		
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_time_view.setVisibility(View.GONE);
				tv_time.setVisibility(View.VISIBLE);
				tv.setText(wheelMain.getTime());
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
		
	}
	
	/**
	 * 性别
	 * @param str
	 */
	private void initBuyDialog(String str) {
		
		// The Dialog is created once and reused, but its content view is re-inflated on each call;
		// back and outside touches do not close it, so only a choice dismisses it.
		View dialogBuyView = LayoutInflater.from(this).inflate(R.layout.dialog_sex,null, false);
		if (dialogBuy == null) {
			dialogBuy = new Dialog(this, R.style.dialog);
		}
		dialogBuy.setContentView(dialogBuyView);
		dialogBuy.setCancelable(false);
		dialogBuy.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = dialogBuy.getWindow()
				.getAttributes(); // 获取对话框当前的参数值
		// Stretches the dialog window to the full screen width.
		p.width = d.getWidth(); // 宽度设为屏幕宽度
		dialogBuy.getWindow().setAttributes(p);

		TextView sex_nan = (TextView) dialogBuyView.findViewById(R.id.sex_nan);
		TextView sex_nv = (TextView) dialogBuyView.findViewById(R.id.sex_nv);
		
		if(!StringHelper.isNullOrEmpty(gender)){
			if(gender.equals("1")){
				sex_nan.setSelected(true);
			}else if(gender.equals("0")){
				sex_nv.setSelected(true);
			}
		}
		
		sex_nan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sets the gender field that checkInfo sends; nothing is saved until submit.
				gender = "1";
				tv_sex_view.setVisibility(View.GONE);
				tv_sex.setVisibility(View.VISIBLE);
				tv_sex.setText("男");
				dialogBuy.dismiss();
			}
		});
		
		sex_nv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gender = "0";
				tv_sex_view.setVisibility(View.GONE);
				tv_sex.setVisibility(View.VISIBLE);
				tv_sex.setText("女");
				dialogBuy.dismiss();
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking; onPause closes the same page name.
		MobclickAgent.onPageStart("个人中心"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心");
		MobclickAgent.onPause(this);
	}
	

	/**
	 * Created in initMoreWindow; its county code, with "a_" removed, keys the town maps everywhere
	 * in this class.
	 */
	private CityPicker cityPicker;

	/**
	 * Builds the area popup once; a later call would only dismiss the existing popup.
	 */
	private void initMoreWindow() {
		if (morePopubWin != null) {
			morePopubWin.dismiss();
		} else {
			View popubWindow = LayoutInflater.from(this).inflate(
					R.layout.popwindow_city_select, null);

			cityPicker = (CityPicker) popubWindow.findViewById(R.id.citypicker);
			
			areaId = cityPicker.getCouny_code_string();
			areaId = areaId.replace("a_", "");
			// 初始化用户数据,乡镇，服务部一起
			mapName.put(areaId, townName);
			maptownId.put(areaId, townId);
			cityPicker.setOnSelectingListener(new CityPicker.OnSelectingListener() {
				@Override
				public void selected(boolean selected) {
					// On every selection change, the town and branch rows are refilled from the
					// maps for the new county, showing earlier choices or the placeholders.
					String newtownName = mapName.get(cityPicker.getCouny_code_string().replace("a_", ""));
					String newtownId = maptownId.get(cityPicker.getCouny_code_string().replace("a_", ""));
					if(StringHelper.isNullOrEmpty(newtownName)){
						tv_usertown_view.setVisibility(View.VISIBLE);
						tv_usertown.setVisibility(View.GONE);
						tv_usertown.setText("");
						tv_userbranch_view.setVisibility(View.VISIBLE);
						tv_userbranch.setVisibility(View.GONE);
						tv_userbranch.setText("");
					}else{
						tv_usertown_view.setVisibility(View.GONE);
						tv_usertown.setVisibility(View.VISIBLE);
						tv_usertown.setText(newtownName);
						// 服务部
						branchName = mapBranchName.get(StringHelper.isNullOrEmpty(newtownId)?"":newtownId);
						if(!StringHelper.isNullOrEmpty(branchName)){
							tv_userbranch_view.setVisibility(View.GONE);
							tv_userbranch.setVisibility(View.VISIBLE);
							tv_userbranch.setText(branchName);
						}else{
							tv_userbranch_view.setVisibility(View.VISIBLE);
							tv_userbranch.setVisibility(View.GONE);
							tv_userbranch.setText("");
						}
					}
				}
			});
			// 取消
			cancelBtn = (Button) popubWindow.findViewById(R.id.btn_dialog_cancel);
			cancelBtn.setOnClickListener(this);

			// 确定
			confirmBtn = (Button) popubWindow.findViewById(R.id.btn_dialog_confirm);
			confirmBtn.setOnClickListener(this);

			// Full-screen, focusable popup that closes on outside touch; the cancel and confirm
			// buttons also dismiss it.
			morePopubWin = new PopupWindow(popubWindow,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			morePopubWin.setFocusable(true);
			morePopubWin.setOutsideTouchable(true);
			ColorDrawable dw = new ColorDrawable(0x00000000); //注意：0x(透明度)(24位颜色值)
			morePopubWin.setBackgroundDrawable(dw);
		}
	}
	
    /**
     * Built in onCreate before initView first displays the avatar.
     */
    DisplayImageOptions options;

}
