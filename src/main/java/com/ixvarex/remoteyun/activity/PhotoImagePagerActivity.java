/*
 * Swipeable viewer for news photos with a caption per photo and a save button. It reads parallel
 * lists of image URIs and captions plus a start index, shows one page per URI with an "n/total"
 * indicator, downloads the current image to external storage through AsyncDownImage on request,
 * and on every close reports the page being viewed back to the caller with result code 1. Unlike
 * the plain image viewer, tapping a photo does not close the screen.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.aysnc.AsyncDownImage;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片新闻的图片浏览：左右滑动 imageBig 并显示对应的说明 imageDec，可保存当前图片；
 * 关闭时以结果码 1 返回当前位置 position。
 */
public class PhotoImagePagerActivity extends BaseActivity {

	private ArrayList<String> imageBigs;
	private ArrayList<String> imageDecs;
	private ViewPager pager;
	private TextView indicatorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager_photonew);

		imageBigs = getIntent().getStringArrayListExtra("imageBig");
		imageDecs = getIntent().getStringArrayListExtra("imageDec");
		// Null lists become empty; the caption list may be shorter than the image list, and
		// instantiateItem shows empty text for photos without a caption.
		if (imageBigs == null) {
			imageBigs = new ArrayList<String>();
		}
		if (imageDecs == null) {
			imageDecs = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);

		indicatorText = (TextView) findViewById(R.id.textview_image_indicator);
		pager = (ViewPager) findViewById(R.id.viewpager_image);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// The listener does not fire if the pager is already on the requested page, so the
		// indicator is set explicitly from the current item.
		pager.setCurrentItem(position);
		showIndicator(pager.getCurrentItem());

		findViewById(R.id.imageview_save_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImage();
			}
		});
	}

	private void showIndicator(int position) {
		indicatorText.setText((position + 1) + "/" + imageBigs.size());
	}

	/**
	 * 把当前图片下载到 <sdcard>/weikeremote/Image
	 */
	private void saveImage() {
		// With no images there is no current item to index, so nothing is saved.
		if (imageBigs.size() == 0) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("抱歉，您的SD卡不可用");
			return;
		}
		String url = imageBigs.get(pager.getCurrentItem());
		File saveDir = new File(Environment.getExternalStorageDirectory() + "/weikeremote/Image");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		AsyncDownImage asyncDown = new AsyncDownImage(this);
		// The file takes the URL's last path segment, e.g. ".../pics/a1.jpg" saves as
		// weikeremote/Image/a1.jpg, so images with the same final name target the same file.
		asyncDown.setFilePath(new File(saveDir, url.substring(url.lastIndexOf("/") + 1)));
		asyncDown.execute(url);
	}

	@Override
	public void finish() {
		Intent data = new Intent();
		data.putExtra("position", pager.getCurrentItem());
		setResult(1, data);
		super.finish();
	}

	class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageBigs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_pager_image_photonew, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
			TextView decText = (TextView) page.findViewById(R.id.textview_image_dec);
			// A missing caption shows empty text instead of indexing past the end of imageDecs.
			decText.setText(position < imageDecs.size() ? imageDecs.get(position) : "");
			// The progress bar is hidden on both success and failure; failure also shows a toast.
			imageLoader.displayImage(imageBigs.get(position), imageView, Constants.circleOptionsPics,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							loading.setVisibility(View.GONE);
							showToast("图片加载失败");
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

}
