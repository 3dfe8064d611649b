/*
 * Binds a list of ServiceCustom entries to list rows, each showing a logo, a name and a
 * description. The ListView takes the row total from getCount and then calls getView for each
 * visible position. getView reuses recycled rows through a ViewHolder kept in the row's tag. It
 * fills the logo from the shared ImageLoader's memory cache when the bitmap is there, and
 * otherwise asks that loader to fetch it with the round display options.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.ServiceCustom;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class MyCoursesAdapter extends BaseAdapter{
	Context mContext;
	ImageLoader imageLoader;
	LayoutInflater mInflater;
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up once the
	 * adapter is notified.
	 */
	List<ServiceCustom> mServiceCustoms;
	
	public MyCoursesAdapter(Context context,List<ServiceCustom> serviceCustoms)
	{
		this.mContext=context;
		mServiceCustoms=serviceCustoms;
		mInflater=LayoutInflater.from(mContext);
		imageLoader=ImageLoader.getInstance();
	}
	
	@Override
	public int getCount() {
		return mServiceCustoms.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ServiceCustom serviceCustom=mServiceCustoms.get(position);
		ViewHolder courseHolder;
		// Child views are looked up only for a freshly inflated row; a recycled row already
		// carries its holder in the tag, which saves the findViewById calls on each scroll.
		if(convertView==null)
		{
			courseHolder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.listview_item_my_courses,null,false);
			courseHolder.serviceCustomLogo=(ImageView)convertView.findViewById(R.id.service_custom_logo);
			courseHolder.serviceCustomName=(TextView) convertView.findViewById(R.id.service_custom_name);
			courseHolder.serviceCustomInfo=(TextView) convertView.findViewById(R.id.service_custom_brief);		
			convertView.setTag(courseHolder);
		}else{
			courseHolder=(ViewHolder)convertView.getTag();
		}
		
		String logoUri=serviceCustom.getCustomerPhoto();
		// A null or empty photo URI is replaced with an empty string, so the cache lookup and
		// displayImage both get a non-null key.
		if(StringHelper.isNullOrEmpty(logoUri))
		{
			logoUri="";
		}
		
		Object object = imageLoader
				.getMemoryCache().get(logoUri);
		Bitmap logo = (Bitmap) object;
		// A bitmap already cached under this exact URI is set at once; otherwise displayImage
		// loads it asynchronously into the ImageView using Constants.roundOptions.
		if (logo != null) {
			courseHolder.serviceCustomLogo.setImageBitmap(logo);
		} else {
			imageLoader.displayImage(logoUri,
					courseHolder.serviceCustomLogo, Constants.roundOptions);
		}
		
		courseHolder.serviceCustomName.setText(serviceCustom.getCustomerName());
		courseHolder.serviceCustomInfo.setText(serviceCustom.getCustomerDescribe());
		return convertView;
	}
	
	class ViewHolder
	{
		ImageView serviceCustomLogo;
		TextView serviceCustomName;
		TextView serviceCustomInfo;
	}

}
