/*
 * Binds CourseOrder records to order-history rows: order number, state, course picture, course
 * name, course info, order time and price. Pictures come from the shared ImageLoader memory cache
 * when present, or are loaded with Constants.optionsVideo. Rows reuse a ViewHolder stored in the
 * tag.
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
import com.ixvarex.remoteyun.bean.CourseOrder;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

/**
 * 课程订单适配器
 * 
 */
public class CourseOrderHistoryAdapter extends BaseAdapter{
	List<CourseOrder> orders;
	LayoutInflater mInflater;
	Context mContext;
	ImageLoader imageLoader;
	public CourseOrderHistoryAdapter(Context context,List<CourseOrder> list){
		this.mContext = context;
		this.orders = list;
		this.mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}
	@Override
	public int getCount() {
		// There is no null check here, so the list must be non-null.
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index, not the CourseOrder.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		CourseOrder courseOrder = orders.get(position);
		// Only a fresh row is inflated and searched for its seven child views; later calls read
		// the holder from the tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_order_history,null,false);
			holder.orderNumber = (TextView) convertView.findViewById(R.id.course_order_number);
			holder.orderState = (TextView) convertView.findViewById(R.id.course_order_state);
			holder.orderLogo =(ImageView) convertView.findViewById(R.id.course_order_logo);
			holder.orderName =(TextView) convertView.findViewById(R.id.course_order_name);
			holder.orderInfo =(TextView) convertView.findViewById(R.id.course_order_info);
			holder.orderDate =(TextView) convertView.findViewById(R.id.course_order_date);
			holder.orderPrice =(TextView) convertView.findViewById(R.id.course_order_price);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
			//加载课程头像
				String logoUri = courseOrder.getCoursePhoto();
	        	// Null or empty URIs become "", so the cache lookup has a non-null key.
	        	if (StringHelper.isNullOrEmpty(logoUri)) {
					logoUri = "";
				}
				Bitmap bitmap = (Bitmap) imageLoader.getMemoryCache().get(logoUri);
				// A cached bitmap is set directly; otherwise displayImage loads the picture
				// asynchronously into orderLogo.
				if(bitmap !=null){
					holder.orderLogo.setImageBitmap(bitmap);
				}else { 
					imageLoader.displayImage(logoUri, holder.orderLogo,Constants.optionsVideo);
				}
				// The labels are added in code, "订单号：" before the number and "￥" before the
				// amount, so an amount of "99" shows as ￥99.
				holder.orderNumber.setText("订单号："+courseOrder.getOrderNo());
	        	holder.orderState.setText(courseOrder.getOrderState());
	        	holder.orderName.setText(courseOrder.getCourseName());
	        	holder.orderInfo.setText(courseOrder.getReleaseCourse());
	        	holder.orderDate.setText(courseOrder.getOrderTime());
	        	holder.orderPrice.setText("￥"+courseOrder.getOrderMoney());
			
		
		return convertView;
	}
	class ViewHolder{
		TextView orderNumber;//订单号
		TextView orderState;//订单状态
		ImageView orderLogo;//课程图片
		TextView orderName;//课程名称
		TextView orderInfo;//课程简介
		TextView orderDate;//订单日期
		TextView orderPrice; //订单价格
		
	}

}
