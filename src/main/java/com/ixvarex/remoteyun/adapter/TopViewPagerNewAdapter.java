/*
 * Feeds a ViewPager with ad banners from a list of Advertise items. A single ad gives one fixed
 * page; more ads give a practically endless strip that repeats them. Each pager position is mapped
 * by modulo onto a prebuilt two-row grid of ImageViews, and instantiateItem and destroyItem use
 * the same mapping, so the view added for a position is the one later removed. Images come from
 * the image loader's memory cache when present and are otherwise loaded asynchronously. Tapping a
 * banner opens a web page or a news detail screen, depending on whether the ad has a URL.
 */
package com.ixvarex.remoteyun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.NewsDetailActivity;
import com.ixvarex.remoteyun.bean.Advertise;
import com.ixvarex.remoteyun.activity.CircleHttpWebActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class TopViewPagerNewAdapter extends PagerAdapter {
	private List<Advertise> mImageList;
	private ArrayList<View> mPageViewList;
	private LayoutInflater mInflater;
	private Context mContext;
	
	/**
	 * Two rows of ImageViews, one view per ad in each row; a position uses row position / size % 2
	 * and column position % size, so the row flips every size positions.
	 */
	private ImageView[][] mImageViews;
	ImageLoader imageLoader;//加载图片
	DisplayImageOptions options;//异步读取图片设置参数

	public TopViewPagerNewAdapter(Context context, List<Advertise> list) {
		this.mContext = context;
		mImageList = list;
		mPageViewList = new ArrayList<View>();
		imageLoader = ImageLoader.getInstance();
		//得到LayoutInflater对象
		if (mInflater == null)
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		//调用LayoutInflater的infalte()方法，加载布局文件，最后会返回一个View对象
		for (int i = 0; i < mImageList.size(); i++) {
			View view = mInflater.inflate(R.layout.communitylife_header_item, null);
			mPageViewList.add(view);
		}
		
		 // Example with 2 ads: positions 1, 2 and 3 map to [0][1], [1][0] and [1][1], so the
		 // current page and both neighbours each get their own view, where a single row would give
		 // positions 1 and 3 the same ImageView.
		 mImageViews = new ImageView[2][]; // 这是为了循环的viewPager生成两份pageView
	        mImageViews[0] = new ImageView[mImageList.size()];// 实例化子数组
	        mImageViews[1] = new ImageView[mImageList.size()];
	        for (int i = 0; i < mImageViews.length; i++) {
	            for (int j = 0; j < mImageViews[i].length; j++) {
	                ImageView imageView = new ImageView(context);
	                imageView.setLayoutParams(new LinearLayout.LayoutParams(
	                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	                // FIT_XY stretches each banner bitmap to fill the whole page whatever its
	                // aspect ratio.
	                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
	                mImageViews[i][j] = imageView;
	            }
	        }
		
		
	}
	
	@Override
	public int getCount() {
		// A single ad gives exactly one page, so nothing can be swiped; otherwise
		// Integer.MAX_VALUE positions are reported and wrapped onto the list by modulo, so the
		// banner scrolls as if it were endless.
		return  mImageList!=null && mImageList.size()==1 ? 1 : Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity comparison
		// is enough.
		return view == object;
	}
	
	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		
		// Removes the same grid cell that instantiateItem added for this position; with one ad the
		// column is fixed at 0.
		if(mImageList.size()==1){
			((ViewPager) container).removeView(mImageViews[position / mImageList.size() % 2][0]);
		}else
			((ViewPager) container).removeView(mImageViews[position / mImageList.size() % 2][position
			                         						% mImageList.size()]);
	}
	//一个Picture有很多Items，也就是很多View对象，界面所能容纳的Item就那么几个，
	//通过重用View，只需要在少数的几个View中不断的更新而不需要生成很多的View对象。
	@Override
	public Object instantiateItem(final View container, final int position) {
		
		// With one ad getCount is 1, so position is 0 and both row and column resolve to 0.
		if(mImageList.size()==1){
			((ViewPager) container).addView(mImageViews[position / mImageList.size() % 2][position
					                         						% mImageList.size()], 0);
			ImageView ImageV = mImageViews[position / mImageList.size() % 2][0];
			
			String logoUri = mImageList.get(position % mImageList.size()).getAdPhoto();
			// A missing photo URL becomes an empty string, so it can still serve as the cache key
			// and be passed to displayImage.
			if(StringHelper.isNullOrEmpty(logoUri)){
				logoUri = "";
			}
			//调用从缓存读图片方法，如果图片存在就加载图片，否则在通过options异步读图
			Object object = imageLoader.getMemoryCache().get(logoUri);
			Bitmap bitmap = (Bitmap) object;
			if(bitmap!=null){
				ImageV.setImageBitmap(bitmap);
			}else{
				//通过异步线程读图
				imageLoader.displayImage(logoUri, ImageV, Constants.optionsVideo);
			}
			ImageV.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The ad is looked up again from the captured position at click time, so the
					// check reflects the list contents when the banner is tapped.
					if(StringHelper.isNullOrEmpty(mImageList.get(position % mImageList.size()).getAdUrl())){
						
						Intent intent = new Intent(mContext,NewsDetailActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("informationId",mImageList.get(position % mImageList.size()).getAdId());
						bundle.putString("informationBrief",mImageList.get(position % mImageList.size()).getAdTitle());
						bundle.putString("informationLogo",mImageList.get(position % mImageList.size()).getAdPhoto());
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}else{
						// The context is cast to Activity to apply the slide-in transition, so
						// this branch needs the adapter to have been built with an Activity.
						Intent intent = new Intent(mContext,CircleHttpWebActivity.class);
						intent.putExtra("httpUrl", mImageList.get(position % mImageList.size()).getAdUrl());
						intent.putExtra("linkTitle", mImageList.get(position % mImageList.size()).getAdTitle());
						mContext.startActivity(intent);
						((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
					
				}
			});
		
		return mImageViews[position / mImageList.size() % 2][0];
			
		}else{
		
	    ((ViewPager) container).addView(mImageViews[position / mImageList.size() % 2][position
				                         						% mImageList.size()], 0);
		// Multi-ad case, e.g. with 3 ads position 4 gives row 4 / 3 % 2 = 1 and column 4 % 3 = 1.
		ImageView ImageV = mImageViews[position / mImageList.size() % 2][position % mImageList.size()];
		
		String logoUri = mImageList.get(position % mImageList.size()).getAdPhoto();
		if(StringHelper.isNullOrEmpty(logoUri)){
			logoUri = "";
		}
		//调用从缓存读图片方法，如果图片存在就加载图片，否则在通过options异步读图
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if(bitmap!=null){
			ImageV.setImageBitmap(bitmap);
		}else{
			//通过异步线程读图
			imageLoader.displayImage(logoUri, ImageV, Constants.optionsVideo);
		}
		ImageV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-empty ad URL opens the web page with that URL; an empty one opens the
				// news detail.
				if(!StringHelper.isNullOrEmpty(mImageList.get(position % mImageList.size()).getAdUrl())){
					Intent intent = new Intent(mContext,CircleHttpWebActivity.class);
					intent.putExtra("httpUrl", mImageList.get(position % mImageList.size()).getAdUrl());
					intent.putExtra("linkTitle", mImageList.get(position % mImageList.size()).getAdTitle());
					mContext.startActivity(intent);
					((Activity) mContext).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}else{
					Intent intent = new Intent(mContext,NewsDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("informationId",mImageList.get(position % mImageList.size()).getAdId());
					bundle.putString("informationBrief",mImageList.get(position % mImageList.size()).getAdTitle());
					bundle.putString("informationLogo",mImageList.get(position % mImageList.size()).getAdPhoto());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
					
				}
				
			}
		});
	
	return mImageViews[position / mImageList.size() % 2][position % mImageList.size()];
		}
	}


	/**
	 * The adapter keeps no state of its own: saveState returns null and restoreState ignores what
	 * it is given, so pages are always rebuilt from the list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	/**
	 * startUpdate and finishUpdate do nothing; all view work happens in instantiateItem and
	 * destroyItem.
	 */
	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void finishUpdate(View container) {
	}

}
