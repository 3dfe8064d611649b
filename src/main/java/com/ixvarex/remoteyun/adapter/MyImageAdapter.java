/*
 * Lays out CirclePic images in a GridView and sizes each cell by how many pictures there are.
 * getView fills each picture from the ImageLoader memory cache, or through displayImage when it is
 * not cached. It then sets the grid's column count and the image's pixel size from
 * Constants.windowWidth and windowHeight. One or two pictures get a two-column grid with large
 * cells, and three or more get a three-column grid with third-width cells. The grid passed to the
 * constructor is changed from inside getView on every call.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class MyImageAdapter extends BaseAdapter{
	Context context;
	LayoutInflater layoutInflater;
	List<CirclePic> circlePics;
	ImageLoader imageLoader;
	GridView picGrid;
	/**
	 * One flag per picture, with all flags set to false at construction.
	 */
	boolean[] loadedImageList;
	public MyImageAdapter(Context context,List<CirclePic> pics,GridView picGrid)
	{
		this.context=context;
		layoutInflater=LayoutInflater.from(context);
		imageLoader=ImageLoader.getInstance();
		this.picGrid=picGrid;	
		if(pics!=null)
		{
			this.circlePics=pics;
		}
		
		loadedImageList=new boolean[pics.size()];
		for(int i=0;i<loadedImageList.length;i++)
		{
			loadedImageList[i]=false;
		}
	}	

	@Override
	public int getCount() {
		return circlePics.size();
	}

	@Override
	public Object getItem(int position) {
		return circlePics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so the ImageView is looked up again on every call.
		if(convertView==null)
		{
			convertView=layoutInflater.inflate(R.layout.item_circle_gridview_images, null);	
		}
		ImageView imageView=(ImageView)convertView.findViewById(R.id.item_gridview);		
		
		String logoUri=circlePics.get(position).getPicUrl();
		
		// A null or empty picture URL becomes an empty string, so the memory cache lookup gets a
		// non-null key.
		if(StringHelper.isNullOrEmpty(logoUri))
		{
			logoUri="";
		}
		Object object = imageLoader
				.getMemoryCache().get(logoUri);
		Bitmap logo = (Bitmap) object;
		if (logo != null) {
			imageView.setImageBitmap(logo);
		} else {
			imageLoader.displayImage(logoUri,
					imageView, Constants.circleOptionsPics);
		}
		
		
		// Width example with windowWidth 720: one picture gives (int)(720*0.625) = 450 pixels, and
		// two pictures give (int)(720*0.5) = 360 pixels; the int casts drop any fraction.
		if(circlePics.size()==1)
		{
			picGrid.setNumColumns(2);
			imageView.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.625), (int)(Constants.windowHeight*0.2)));
		}
		
		if(circlePics.size()==2)
		{
			picGrid.setNumColumns(2);
			imageView.setVisibility(View.VISIBLE);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.5), (int)(Constants.windowHeight*0.225)));
		}
		
		// Unlike the one and two picture branches, this branch does not set visibility, so the
		// ImageView keeps whatever visibility the recycled view had.
		if(circlePics.size()>=3)
		{
			picGrid.setNumColumns(3);
			imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.3333333333333333), (int)(Constants.windowHeight*0.14375)));
		}	
		
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView imageView;
		ProgressBar progressBar;
	}

}
