/*
 * Lets the user pick pictures and a caption, then uploads them as a multipart post for the party
 * named in the starting intent. Paths chosen in SelectPhotoActivity come back through
 * onActivityResult and are added to drr. They are then decoded on a worker thread by getBimp,
 * which saves a copy of each and records the copy's path in thumbdrr, while the bitmaps go into
 * bmp for the grid. Worker threads report through mHandler, whose message codes dismiss the
 * loading dialog, refresh the grid or react to the upload result. bmp, drr and thumbdrr are
 * treated as parallel lists indexed by grid position, and the copies in thumbdrr are what get
 * uploaded.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.selectphoto.SelectPhotoActivity;
import com.ixvarex.remoteyun.widget.utils.Bimp;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.FileUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

public class PartyPostPicActivity extends BaseActivity {
	/**
	 * Message codes posted to mHandler by the picture-loading runnables; the upload uses the
	 * literal codes 1000 to 1002 and 2001 instead.
	 */
	private final int PHOTO_ALBUM = 20;
	private final int PHOTO_ALBUM_FAIL = 201;
	private final int TAKING_PICTURES = 300;
	private final int TAKING_PICTURES_FAIL = 301;
	private GridView post_gridview;
	private EditText comment_content;

	public List<Bitmap> bmp = new ArrayList<Bitmap>();// 选择的即将发送的图片集

	public List<String> drr = new ArrayList<String>();// 本地路径集

	public List<String> thumbdrr = new ArrayList<String>();// 缩略图路径集

	/**
	 * Read from the "settings" preferences in onCreate and again in onResume, and sent as the
	 * userId part.
	 */
	private String userId = "";
	private String userName = "";

	/**
	 * Trimmed and URL-encoded caption, set when the send button is tapped and read later by the
	 * upload thread.
	 */
	private String releaseContent = "";

	/**
	 * Taken from the "partyId" extra; stays empty when the intent carries no extras.
	 */
	private String partyId = "";

	private Bundle bundle = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_party_pic);

		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");

		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			partyId = bundle.getString("partyId");
		}

		initTopBar();

		initView();
	}

	private void initView() {
		comment_content = (EditText) findViewById(R.id.comment_content);
		post_gridview = (GridView) findViewById(R.id.post_gridview);
		post_gridview.setVisibility(View.VISIBLE);

		adapter = new GridAdapter(PartyPostPicActivity.this);
		post_gridview.setAdapter(adapter);
		post_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cell at index bmp.size() is the add cell shown by GridAdapter; with 3
				// pictures, position 3 opens the picker and positions 0 to 2 open the preview.
				if (position == bmp.size()) {
					String sdcardState = Environment.getExternalStorageState();
					if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
						Intent intent = new Intent(PartyPostPicActivity.this,
								SelectPhotoActivity.class);
						// existNum tells the picker how many pictures are already chosen; its
						// result codes 1 and 2 are handled in onActivityResult.
						intent.putExtra("existNum", drr.size());
						startActivityForResult(intent, 100);
					} else {
						showToast("sdcard已拔出，不能选择照片");
						return;
					}
				} else {
					ArrayList<String> imageSmall = new ArrayList<String>();
					ArrayList<String> imageBig = new ArrayList<String>();

					Intent in = new Intent(PartyPostPicActivity.this,
							ImagePagerActivity.class);
					for (String s : drr) {
						// 本地路径加上file://前缀后传给ImagePagerActivity
						imageSmall.add("file://" + s);
						imageBig.add("file://" + s);
					}
					in.putStringArrayListExtra("imageSmall", imageSmall);
					in.putStringArrayListExtra("imageBig", imageBig);
					// The preview gets every chosen path and starts at the tapped one, which
					// relies on drr and bmp holding the same picture at the same index.
					in.putExtra("position", position);
					startActivity(in);
				}
			}
		});
	}

	private void initTopBar() {
		TextView topTitle = (TextView) findViewById(R.id.textview_public_top_title);
		topTitle.setText("上传支部风采");
		TextView title_right_tv = (TextView) findViewById(R.id.title_right_tv);
		title_right_tv.setVisibility(View.VISIBLE);
		title_right_tv.setText("发送");
		title_right_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				releaseContent = comment_content.getText().toString().trim();
				try {
					// Encoding happens before the emptiness check, so the caption is always sent
					// encoded; for example "a b" becomes "a+b".
					releaseContent = URLEncoder.encode(releaseContent, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				// Only thumbdrr is checked, so a caption is not sent unless at least one picture
				// was loaded and saved.
				if (thumbdrr.size() == 0) {
					showToast("没有要传的嘛！");
				} else {
					sendPartyPostPicReq();
				}
			}
		});
	}

	/**
	 * 返回此Activity接收到的结果
	 * 
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 returns a single path under "url"; it joins drr at once and is taken out
		// again by removeLastPath if decoding fails.
		if (requestCode == 100 && resultCode == 1 && data != null) {
			drr.add(data.getStringExtra("url"));
			filename = data.getStringExtra("url");
			showLoadingDialog("正在加载本地图片请稍后...");
			new Thread(takePictureRunnable).start();
		}
		
		// Result code 2 returns several paths; all of them join drr before any is decoded, and
		// runnable reads them from the urlList field.
		if (requestCode == 100 && resultCode == 2 && data != null) {
			showLoadingDialog("正在加载本地图片请稍后...");
			urlList = data.getStringArrayListExtra("urlList");
			// 更新本地图片列表
			drr.addAll(urlList);

			new Thread(runnable).start();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	ArrayList<String> urlList = null;
	/**
	 * Shared by onActivityResult, takePictureRunnable and the TAKING_PICTURES_FAIL case, which
	 * uses it to drop the path from drr again.
	 */
	String filename = "";
	Runnable takePictureRunnable = new Runnable() {

		@Override
		public void run() {
			Bitmap bm = getBimp(filename);
			if (bm != null) {
				// bmp is the grid's list, so the bitmap joins it on the UI thread, before the message.
				runOnUiThread(new Runnable() {
					public void run() {
						bmp.add(bm);
					}
				});
				mHandler.sendEmptyMessage(TAKING_PICTURES);
			} else
				mHandler.sendEmptyMessage(TAKING_PICTURES_FAIL);
		}
	};

	// 逐张加载相册选中的图片
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// PHOTO_ALBUM is sent when the last path decodes. Each path
			// that fails sends its own PHOTO_ALBUM_FAIL, so the last message of a batch always
			// refreshes the grid.
			for (int j = 0; j < urlList.size(); j++) {
				Bitmap bm = getBimp(urlList.get(j));
				if (bm != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							bmp.add(bm);
						}
					});
					if (j == urlList.size() - 1) {
						mHandler.sendEmptyMessage(PHOTO_ALBUM);
					}
				} else
					mHandler.obtainMessage(PHOTO_ALBUM_FAIL, urlList.get(j)).sendToTarget();
			}
		}
	};

	// 压缩图片并保存缩略图
	private Bitmap getBimp(String filename) {
		// Returns null and records nothing when the file is empty or absent (File.length gives 0
		// for a missing file), when the saved copy cannot be found, or when any step throws.
		// Otherwise it appends the copy's path to thumbdrr and returns the bitmap. It is called on
		// worker threads.
		Bitmap bm = null;
		try {
			if (new File(filename).length() == 0L) {
				return bm;
			} else {
				bm = Bimp.revitionImageSize(filename);
				// The thumbnail is the source file name with a time prefix. "/a/b/c.jpg" is saved as
				// "<time>_c.jpg" under FileUtils.SDPATH.
				String newfilename = System.nanoTime() + "_" + filename.substring(
						filename.lastIndexOf("/") + 1, filename.length());
				FileUtils.saveBitmap(bm, newfilename);// 保存中大图
				// The copy is checked on disk because the upload sends the files listed in
				// thumbdrr, not the original paths.
				if (FileUtils.isFileExist(newfilename)) {
					thumbdrr.add(FileUtils.SDPATH + newfilename);// 路径名、文件名
				} else {
					bm = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			bm = null;
		}
		return bm;
	}

	private void removeLastPath(String path) {
		// The last occurrence is removed because a failed path was appended last; with drr [a, b,
		// a], removing "a" leaves [a, b].
		int i = drr.lastIndexOf(path);
		if (i >= 0) {
			drr.remove(i);
		}
	}

	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater; // 视图容器

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			// One extra cell for the add button while fewer than nine pictures are held: 3
			// pictures give 4 cells, while 9 give 9 cells and no add cell.
			return (bmp.size() < 9 ? bmp.size() + 1 : bmp.size());
		}

		public Object getItem(int position) {

			return position;
		}

		public long getItemId(int position) {

			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Captured so that the delete listener removes the index this view was bound to.
			final int sign = position;
			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.grid_item_post_photo, null);
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
				// Keeps the delete button drawn above the image in the item layout.
				holder.bt.bringToFront();
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (position == bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.icon_addpic_unfocused));
				holder.bt.setVisibility(View.GONE);
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(bmp.get(position));
				holder.bt.setVisibility(View.VISIBLE);
				holder.bt.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Deletion recycles the bitmap and removes the same index from all three
						// lists, so they must stay aligned; gridviewInit then rebuilds the
						// adapter.
						bmp.get(sign).recycle();
						bmp.remove(sign);
						drr.remove(sign);
						thumbdrr.remove(sign);
						gridviewInit();
					}
				});
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
			public Button bt;
		}
	}

	/**
	 * Created with the activity on the main thread, so every worker thread reports here rather
	 * than touching views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PHOTO_ALBUM:
				dismissLoadingDialog();
				adapter.notifyDataSetChanged();
				break;
			case PHOTO_ALBUM_FAIL:
				dismissLoadingDialog();
				showToast("相册图片加载失败");
				removeLastPath((String) msg.obj);
				adapter.notifyDataSetChanged();
				break;
			case TAKING_PICTURES:
				dismissLoadingDialog();
				adapter.notifyDataSetChanged();
				break;
			case TAKING_PICTURES_FAIL:
				dismissLoadingDialog();
				showToast("拍照图片加载失败");
				removeLastPath(filename);
				adapter.notifyDataSetChanged();
				break;
			// Codes 1000 to 1002 come from the upload thread; 1000 sets Constants.isRefreshCircle
			// before closing the screen.
			case 1000:
				dismissLoadingDialog();
				showToast("发送成功", 0);
				Constants.isRefreshCircle = true;
				PartyPostPicActivity.this.finish();
				break;
			case 1001:
				dismissLoadingDialog();
				showToast("发送失败", 0);
				break;
			case 1002:
				dismissLoadingDialog();
				showToast("请求异常,请您稍后再试~", 0);
				break;
			// 2001 is sent when there is no connection, before any loading dialog is shown, so
			// there is no dialog to dismiss.
			case 2001:
				showToast("网络异常,请您检查下网络", 0);
				break;
			}
		}
	};
	private GridAdapter adapter = null;

	// 刷新grideview
	public void gridviewInit() {
		// A new adapter is set rather than only notified, and the field is replaced so that later
		// refreshes from the handler reach the adapter now on the grid.
		if (adapter != null) {
			adapter = null;
		}
		adapter = new GridAdapter(PartyPostPicActivity.this);
		post_gridview.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	public void finishActivity(View v) {
		this.finish();
		this.overridePendingTransition(R.anim.finish_left_in,
				R.anim.finish_left_out);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("上传支部风采");
		MobclickAgent.onResume(PartyPostPicActivity.this);
		// Re-read on resume, so a change to the stored user made while paused is used by the next
		// send.
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("上传支部风采");
		MobclickAgent.onPause(PartyPostPicActivity.this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Deletes the saved copies under FileUtils.SDPATH and the default directory, then recycles
		// every bitmap before emptying the lists.
		FileUtils.deleteDir(FileUtils.SDPATH);
		FileUtils.deleteDir(FileUtils.defaultSDPATH);
		for (int i = 0; i < bmp.size(); i++) {
			bmp.get(i).recycle();
		}
		bmp.clear();
		drr.clear();
		thumbdrr.clear();
	}

	// 发送支部风采图片及内容
	private void sendPartyPostPicReq() {
		// Without a connection, only 2001 is posted and no thread starts.
		if (isConnNet(PartyPostPicActivity.this)) {
			showLoadingDialog("正在发送中...");

			new Thread() {
				@Override
				public void run() {
					List<Part> partlist = new ArrayList<Part>();
					partlist.add(new StringPart("versionIdentifiers",
							getResources().getString(
									R.string.versionIdentifiers)));
					partlist.add(new StringPart("userId", userId));
					partlist.add(new StringPart("partyId", partyId));
					partlist.add(new StringPart("releaseContent", releaseContent));
					partlist.add(new StringPart("mobileType", "android"));

					// One file part per saved copy, named pic0, pic1 and so on; a missing file is
					// skipped but its index is still used, giving for example pic0 and pic2.
					for (int i = 0; i < thumbdrr.size(); i++) {
						try {
							partlist.add(new FilePart("pic" + i, new File(thumbdrr.get(i))));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}
					Part[] parts = (Part[]) partlist.toArray(new Part[partlist.size()]);
					// The request runs synchronously on this worker thread, and an empty result is
					// treated as a request error.
					String result = HttpPostHelper.postHttp_stream("sendPartyStyleInfo", parts);
					if (!StringHelper.isNullOrEmpty(result)) {
						try {
							JSONObject json = new JSONObject(result);
							String code = json.optString("status");
							// Status "100" means success and "200" means a send failure. Anything
							// else, including "-100", a body that is not JSON or an empty reply,
							// leads to 1002.
							if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
								mHandler.sendEmptyMessage(1000);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
								mHandler.sendEmptyMessage(1001);
							} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
								mHandler.sendEmptyMessage(1002);
							} else {
								mHandler.sendEmptyMessage(1002);
							}

						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(1002);
						}
					} else {
						mHandler.sendEmptyMessage(1002);
					}
				}

			}.start();
		} else {
			mHandler.sendEmptyMessage(2001);
		}
	}
}
