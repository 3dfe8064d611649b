/*
 * Pager adapter for the home banner: each page is an ImageView built in instantiateItem from one
 * drawable id in the given array, and removed again in destroyItem. The ImageView itself is the
 * page key that isViewFromObject compares.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 首页顶部轮播图：每页一张本地图片（drawable id）
 */
public class TopViewPagerAdapter extends PagerAdapter {

	Context mContext;
	Integer[] mImageList;

	public TopViewPagerAdapter(Context context, Integer[] imageList) {
		this.mContext = context;
		this.mImageList = imageList;
	}

	@Override
	public int getCount() {
		return mImageList.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		// FIT_XY stretches the image to fill the page, ignoring its aspect ratio.
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(mImageList[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
