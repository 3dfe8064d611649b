/*
 * Full-screen swipeable image viewer: it takes a list of image URIs and a start index from the
 * intent, builds one page per URI in ImagePagerAdapter, and keeps an "n/total" indicator in sync
 * at creation and on each page change. Each page loads its image through the inherited imageLoader
 * and closes the activity when the image is tapped.
 */
package com.ixvarex.remoteyun.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * 全屏查看图片：左右滑动浏览 imageBig（http:// 或 file://），从 position 开始，点击图片关闭。
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> imageBigs;
	private TextView indicatorText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);

		imageBigs = getIntent().getStringArrayListExtra("imageBig");
		// A missing extra becomes an empty list, giving a pager with no pages and an indicator of
		// "1/0".
		if (imageBigs == null) {
			imageBigs = new ArrayList<String>();
		}
		int position = getIntent().getIntExtra("position", 0);

		indicatorText = (TextView) findViewById(R.id.textview_image_indicator);
		ViewPager pager = (ViewPager) findViewById(R.id.viewpager_image);
		pager.setAdapter(new ImagePagerAdapter());
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator(position);
			}
		});
		// onPageSelected does not fire when the pager is already on the requested page (e.g.
		// position 0), so the indicator is set explicitly from the page actually shown.
		pager.setCurrentItem(position);
		showIndicator(pager.getCurrentItem());
	}

	private void showIndicator(int position) {
		// One-based display: position 2 of 5 images shows "3/5".
		indicatorText.setText((position + 1) + "/" + imageBigs.size());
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
			// Inflated without attaching, then added to the container below; the returned page is
			// the key that isViewFromObject compares.
			View page = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.image);
			final ProgressBar loading = (ProgressBar) page.findViewById(R.id.loading);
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
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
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
