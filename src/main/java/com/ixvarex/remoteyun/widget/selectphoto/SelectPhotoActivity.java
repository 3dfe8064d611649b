/*
 * Reads image paths from MediaStore into allPhotos and shows them in a grid whose checkboxes
 * mirror selectedPhotos. Each tap toggles a path while the count stays within maxSelect. The OK
 * button hands the selection back. The camera button starts the system camera, and
 * onActivityResult saves the returned bitmap as a JPEG and hands back its path. Either result
 * finishes the screen.
 */
package com.ixvarex.remoteyun.widget.selectphoto;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.widget.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选图:从相册多选(结果2,urlList),或拍一张(结果1,url)。连同已选的existNum张最多9张。
 */
public class SelectPhotoActivity extends BaseActivity implements View.OnClickListener {
	private static final int MAX_PHOTOS = 9;
	private static final int REQUEST_CAMERA = 1;

	private List<String> allPhotos = new ArrayList<String>();
	private ArrayList<String> selectedPhotos = new ArrayList<String>();
	private int maxSelect;
	private TextView countText;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_select_view);
		// An existNum of 7 gives a maxSelect of 2. Above 9 it goes negative, which blocks every
		// pick and the camera and shows as 0.
		maxSelect = MAX_PHOTOS - getIntent().getIntExtra("existNum", 0);
		countText = (TextView) findViewById(R.id.photo_select_count);
		findViewById(R.id.btn_take_picture).setOnClickListener(this);
		findViewById(R.id.photo_select_ok).setOnClickListener(this);
		loadPhotos();

		GridView grid = (GridView) findViewById(R.id.gird_photo_list);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return allPhotos.size();
			}

			@Override
			public Object getItem(int position) {
				return allPhotos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are inflated only when the grid has none to reuse.
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.grid_item, parent, false);
				}
				String path = allPhotos.get(position);
				imageLoader.displayImage("file://" + path, (ImageView) convertView.findViewById(R.id.id_item_image));
				((CheckBox) convertView.findViewById(R.id.id_item_select)).setChecked(selectedPhotos.contains(path));
				return convertView;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = allPhotos.get(position);
				if (selectedPhotos.contains(path)) {
					selectedPhotos.remove(path);
				} else if (selectedPhotos.size() >= maxSelect) {
					showToast("最多只能选择" + MAX_PHOTOS + "张图片");
				} else {
					selectedPhotos.add(path);
				}
				updateCount();
				// Redraws the visible rows so their checkboxes follow the change.
				adapter.notifyDataSetChanged();
			}
		});
		updateCount();
	}

	/** 相册里的图片,新的在前 */
	private void loadPhotos() {
		// Only the file path column is read, newest modified first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// File.length is 0 for a missing or empty file, so both are left out along with null
			// paths.
			if (path != null && new File(path).length() > 0) {
				allPhotos.add(path);
			}
		}
		cursor.close();
	}

	private void updateCount() {
		countText.setText("已选" + selectedPhotos.size() + "/" + Math.max(maxSelect, 0));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_picture:
			if (maxSelect <= 0) {
				showToast("最多只能选择" + MAX_PHOTOS + "张图片");
				break;
			}
			// No output file is given, so the camera returns only a small bitmap in the "data"
			// extra, read back in onActivityResult.
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
			break;
		case R.id.photo_select_ok:
			if (selectedPhotos.size() == 0) {
				showToast("请选择图片");
				break;
			}
			Intent data = new Intent();
			data.putStringArrayListExtra("urlList", selectedPhotos);
			// The list goes back with result code 2, which the caller tells apart from the
			// camera's code 1.
			setResult(2, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled capture and a reply without extras.
		if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
			return;
		}
		Bitmap bitmap = (Bitmap) data.getExtras().get("data");
		if (bitmap == null) {
			showToast("拍照失败");
			return;
		}
		// 拍的照片存到临时图片目录,发帖页销毁时删除
		File dir = new File(FileUtils.defaultSDPATH);
		dir.mkdirs();
		// Named by the current time in milliseconds.
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			// The image is written as a JPEG at quality 90; any write failure shows a toast and
			// leaves the screen open.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			showToast("拍照失败");
			return;
		}
		Intent result = new Intent();
		result.putExtra("url", file.getAbsolutePath());
		setResult(1, result);
		finish();
	}

	public void finishActivity(View view) {
		finish();
	}
}
