/*
 * Shows the signed-in user's profile screen, where the user can change the password or replace the
 * head picture. Stored settings supply the user id, name and photo URL in onCreate. A click on the
 * header opens a two-choice dialog that starts either the camera or the gallery, and both paths
 * end in a 200x200 square crop whose returned bitmap is Base64-encoded and posted. Password
 * changes are checked locally, then posted on a background thread. Each background request reports
 * back only by sending a numbered message to mHandler, which updates the views, toasts and stored
 * settings on the main thread.
 */
package com.ixvarex.remoteyun.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.OpenFiles;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息界面
 */
public class PersonnalInfosActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_submit;
	private EditText edittext_login_username,edittext_old_password,edittext_new_password;
	
	
	/**
	 * Message codes for the photo upload result. They differ from 1, 2 and 3 used by the password
	 * request and from 1004, the no-network code, so one handler can tell all results apart.
	 */
	private final int PHOTO_SUCCESS = 1001;
	private final int PHOTO_EXCEPTION = 1002;
	
	private TextView mTopTitleText = null;  
    private RelativeLayout headLayout = null;  // 头像布局
    
    private ImageView headView;
	DisplayImageOptions options;
	
    /**
     * Request state filled in before each request: userId from settings at create, the passwords
     * by checkInfo, and userPhoto by sendUserPhotoReq. The background threads read these fields
     * instead of taking arguments.
     */
    private String userId = "";
    private String userName = "";
    private String oldPassword = "";
    private String newPassword = "";
    private String userPhoto = "";
    /**
     * Starts as the stored URL and is overwritten by the upload reply before PHOTO_SUCCESS is
     * sent, so the handler reads the new value.
     */
    private String userPhotourl = "";
    
    AlertDialog.Builder builder;
    /**
     * Paired by index with gridImage: MyAdapter takes its count from gridImage and reads this
     * array at the same position, so both need the same length and order, with the camera entry
     * first to match case 0 in getGridViewClick.
     */
    private String[] text = {"现在去拍照", "手机里选择"};
    private Bitmap photo;
    
    private int[] gridImage = {R.drawable.camera, R.drawable.photo_pick};
    private GridView dialogGrid = null;

    private AlertDialog dialog = null;
    public static final String IMAGE_UNSPECIFIED = "image/*";
    /**
     * Request codes for startActivityForResult. The camera returns to PHOTOHRAPH, the gallery to
     * PHOTOZOOM and the crop to PHOTORESOULT, and onActivityResult routes on them.
     */
    public static final int PHOTOHRAPH = 11;// 拍照
    public static final int PHOTOZOOM = 21; // 缩放
    public static final int PHOTORESOULT = 31;// 结果
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_person_infos);
		
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
		userPhotourl = getStringSharePreferences("settings", "userPhoto"); 
		
		// Avatar display options: the default head drawable shows while loading, for an empty URL
		// and on failure. The corners are rounded, and RGB_565 uses two bytes per pixel instead of
		// four.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.menu_head_portrait)
		.showImageForEmptyUri(R.drawable.menu_head_portrait)
		.showImageOnFail(R.drawable.menu_head_portrait)
		.cacheInMemory(true)
		.displayer(new RoundedBitmapDisplayer(300))
		.cacheOnDisc(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		initTopTitle();
		initView(); 
	}
	
	private void initView() {
		headLayout = (RelativeLayout) findViewById(R.id.rela_switch_header);  
		headLayout.setOnClickListener(this);
		
		headView = (ImageView) findViewById(R.id.imageview_userimg);
		edittext_login_username = (EditText) findViewById(R.id.edittext_login_username);
		edittext_old_password = (EditText) findViewById(R.id.edittext_old_password);
		edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);
	
		//不可编辑
		edittext_login_username.setEnabled(false);
		// The name is display-only. The field is disabled above, and checkInfo never reads it.
		edittext_login_username.setText(""+userName);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		
		// Loads the stored photo URL into the header image; an empty URL falls back to the default
		// head drawable through options.
		ImageLoader.getInstance().displayImage(userPhotourl, headView, options);
	}
	 
	private void initTopTitle() {
		// 设置标题名称
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("个人信息");
	}

	/**
	 * 返回
	 */
	public void finishActivity(View v) {
		finish();
		// The exit animation is set right after finish so it replaces the default close
		// transition.
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	/**
	 *	 上传头像
	 */
	private void sendUserPhotoReq(){
		if (isConnNet(this)) {
			showLoadingDialog("正在上传中...");
			// Encoding runs on the main thread before the worker starts, so the thread only reads
			// the finished string from userPhoto.
			userPhoto = getBitmapStrBase64(photo);
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initUserPhotoParams(userId, userPhoto, "android")));
					// Status 100 means success and carries the new photo URL. Any other status, a
					// JSON parse error or an empty reply sends PHOTO_EXCEPTION, so each of these
					// paths dismisses the loading dialog.
					String s = HttpPostHelper.download("updateUserPhoto", params);
					if (!StringHelper.isNullOrEmpty(s)) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {// 上传头像成功
								userPhotourl = jsonObject.optString("userPhotourl");
								mHandler.sendEmptyMessage(PHOTO_SUCCESS);
							} else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){// 上传头像失败
								mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
							}else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
								mHandler.sendEmptyMessage(PHOTO_EXCEPTION);
							}else{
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
		} else {
			// With no network the loading dialog was never shown; case 1004 just dismisses and
			// shows a toast.
			mHandler.sendEmptyMessage(1004);
		}
	}

	
	/**
	 * Packs the request into one JSON string sent as the params form field. A failed put is only
	 * logged, so the string can lack a key.
	 */
	private String initUserPhotoParams(String userId,String userPhoto,String mobileType){
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("userPhoto", userPhoto);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	
	/**
	 * 修改密码
	 */
	private void sendChangePasswordReq(){
		if (isConnNet(this)) {
			showLoadingDialog("正在加载中...");
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(userId, oldPassword, newPassword, "android")));
					// Reply mapping: status 100 sends 1 (success) and 200 sends 3 (old password
					// wrong). Any other status, a parse error or an empty reply sends 2.
					String s = HttpPostHelper.download("changePassWord", params);
					if (!StringHelper.isNullOrEmpty(s)) {
						try {
							JSONObject jsonObject = new JSONObject(s);
							String code = jsonObject.optString("status");
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {// 修改密码成功
								mHandler.sendEmptyMessage(1);
							} else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){// 原密码错误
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
		} else {
			mHandler.sendEmptyMessage(1004);
		}
	}

	
	/**
	 * Same shape as initUserPhotoParams, with oldPassword and newPassword in place of the photo.
	 */
	private String initParams(String userId,String oldPassword,String newPassword,String mobileType){
		JSONObject object = new JSONObject();
		try {
			object.put("userId", userId);
			object.put("oldPassword", oldPassword);
			object.put("newPassword", newPassword);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}
	

	/**
	 * Created during field setup on the main thread, so it handles messages there and the worker
	 * threads never touch views directly. Every case dismisses the loading dialog first.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					dismissLoadingDialog();
					showToast("修改成功");
					edittext_old_password.setText("");
					edittext_new_password.setText("");
					
					// A successful change logs the user out: the load flag, user id and stored
					// password are cleared and isreqtui is set before the login screen opens and
					// this one closes.
					setBooleanSharedPreferences("settings","isload",false);
					setStringSharedPreferences("settings", "userid", "");
					setStringSharedPreferences("settings", "password","");
					setBooleanSharedPreferences("settings", "isreqtui",true);

					openActivity(LoginActivity.class);// 跳转到登录
					defaultFinish();
					break;
				case 2:
					dismissLoadingDialog();
					showToast("修改失败");
					break;
				case 3:
					dismissLoadingDialog();
					showToast("原密码错误");
					edittext_old_password.setText("");
					edittext_new_password.setText("");
					break;
				case PHOTO_SUCCESS:
					dismissLoadingDialog();
					showToast("上传成功");
					// The new URL is saved before it is displayed, so the next onCreate reads it
					// from settings.
					setStringSharedPreferences("settings", "userPhoto", userPhotourl);
					imageLoader.displayImage(userPhotourl, headView, options);
					break;
				case  PHOTO_EXCEPTION:
					dismissLoadingDialog();
					showToast("修改图像失败");
					break;
				case 1004:
					dismissLoadingDialog();
					showToast("请检查您的网络");
					break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:// 确定
				checkInfo();
				break;
			case R.id.rela_switch_header:
				AddPicture();
				break;
			default:
				break;
		}
	}
	
	private void checkInfo() {
		// Both inputs are trimmed, so spaces at either end are not sent as part of a password.
		oldPassword = edittext_old_password.getText().toString().trim();
		newPassword = edittext_new_password.getText().toString().trim();

		if (StringHelper.isNullOrEmpty(oldPassword)) {
			showTipError(edittext_old_password, "请输入旧密码");
		} else if (StringHelper.isNullOrEmpty(newPassword)) {
			showTipError(edittext_new_password, "请输入新密码");
		} else if (newPassword.length() < 6 || newPassword.length() > 18) {
			showTipError(edittext_new_password, "请输入正确的密码");
		} else {
			sendChangePasswordReq();// 发送异步请求
		}
	}
	
	/**
	 * 结果返回
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param imageReturnedIntent
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Gallery result: the picked image's URI goes straight to the crop. A null intent is
		// ignored.
		if (requestCode == PHOTOZOOM && imageReturnedIntent != null) {
			Uri selectedImage = imageReturnedIntent.getData();
			startPhotoZoom(selectedImage);
		}
		if (requestCode == PHOTORESOULT && imageReturnedIntent != null) {
			Bundle extras = imageReturnedIntent.getExtras();
			// The crop was asked for return-data, so the cropped bitmap comes back in the data
			// extra.
			if (extras != null && extras.getParcelable("data") != null) {
				photo = extras.getParcelable("data");  
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, bos);// 将图片压缩到流中
				sendUserPhotoReq();
			}
		}

		// Runs when the camera request returns a picture: the camera was told to write to this same file
		// in doTakePhoto, so both paths must stay identical or the crop gets a missing file.
		if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory() + "/temp.png");
			Uri selectedImage = OpenFiles.getUriForFile(picture);
			startPhotoZoom(selectedImage);
		}
	}
	
	/**
	 * Builds and shows the picker dialog. The dialog field is set from builder.show(), and the
	 * grid clicks cancel that dialog before starting the camera or gallery.
	 */
	public void AddPicture() {
		View view = LayoutInflater.from(PersonnalInfosActivity.this).inflate(
				R.layout.add_picture_dialog_content, null);
		dialogGrid = (GridView) view.findViewById(R.id.add_picture_grid);
		dialogGrid.setAdapter(new MyAdapter());

		getGridViewClick();
		builder = new AlertDialog.Builder(PersonnalInfosActivity.this);
		builder.setTitle("添加照片").setView(view).setInverseBackgroundForced(true);

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create();
		dialog = builder.show();
	}
	
	/**
	 * Asks a crop activity for a 1:1 crop scaled to 200x200 and returned as a bitmap under
	 * PHOTORESOULT. The read grant lets it open the passed URI.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);// 设置图像类型
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");// 裁剪框比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);// 输出图片大小
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);// 设置是否返回数据
		startActivityForResult(intent, PHOTORESOULT);
	}
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect. Base64 DEFAULT inserts line breaks
	 * every 76 characters. Any exception yields an empty string.
	 */
	private String getBitmapStrBase64(Bitmap bm) {
		String result = "";
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			byte[] bytes = out.toByteArray();
			out.close();
			result = Base64.encodeToString(bytes, Base64.DEFAULT);
			if (StringHelper.isNullOrEmpty(result)) {
				result = "";
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * GridView点击事件
	 */
	public void getGridViewClick() {
		dialogGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i,
					long id) {
				// The position matches the arrays in MyAdapter: 0 is the camera and 1 is the
				// gallery.
				switch (i) {
				case 0:
					dialog.cancel();
					System.out.println("0");
					// SD卡状态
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
				}

			}

		});
	}
	
	// 拍照获取图片
	protected void doTakePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, OpenFiles.getUriForFile(new File(
					Environment.getExternalStorageDirectory(), "temp.png")));
			// The write grant lets the camera app write the picture into the URI passed as
			// EXTRA_OUTPUT.
			intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			startActivityForResult(intent, PHOTOHRAPH);
		} catch (ActivityNotFoundException e) {
			showToast("没有发选择的照片");
		}
	}
	
	// 从相册中取图片
	protected void doPickPhotoFromGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			// The result returns under PHOTOZOOM, and onActivityResult passes it on to the crop.
			startActivityForResult(intent, PHOTOZOOM);
		} catch (ActivityNotFoundException e) {
			showToast("没有发现相册");
		}
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count comes from gridImage alone, so text must have at least as many entries.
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

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new cell on every call without reusing convertView. The background is set
			// from gridImage and the caption from text at the same index.
			View view = LayoutInflater.from(PersonnalInfosActivity.this).inflate(R.layout.add_picture_dialog_layout, null);
			ImageView gv_image = (ImageView) view.findViewById(R.id.gv_image);
			TextView gv_tv = (TextView) view.findViewById(R.id.gv_tv);
			gv_image.setBackgroundResource(gridImage[position]);
			gv_tv.setText(text[position]);
			return view;
		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics can pair the start and end
		// of this page.
		MobclickAgent.onPageStart("个人中心"); //统计页面
		MobclickAgent.onResume(this);          //统计时长
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人中心"); // 统计页面结束
		MobclickAgent.onPause(this);
	}
	 
}
