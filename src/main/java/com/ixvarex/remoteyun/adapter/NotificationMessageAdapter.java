/*
 * Shows notification messages in a list with a type icon, title, date and an unread dot. Rows are
 * reused without a holder, so getView looks up the four child views on every call. It then sets
 * the dot's visibility and the icon from the message's read flag and type code. The title and date
 * strings are shown as given.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.NotificationMessages;

import java.util.List;

public class NotificationMessageAdapter extends BaseAdapter {

	Context context;
	List<NotificationMessages> messages;
	LayoutInflater mInflater; 


	public NotificationMessageAdapter(Context context, List<NotificationMessages> messages)
	{
		this.context=context;	
		this.messages=messages;
		mInflater=LayoutInflater.from(context);
	}	

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Only a missing row is inflated; a recycled row is filled again in full below.
		if(convertView==null)
		{

			convertView = mInflater.inflate(R.layout.listview_item_notification_messagess, null, false);
		}

		ImageView logo = ((ImageView) convertView.findViewById(R.id.phone_item_iv));
		TextView messageTitleText = ((TextView) convertView.findViewById(R.id.phone_item_name));
		TextView messageTime = ((TextView) convertView.findViewById(R.id.phone_item_number));
		ImageView reddot_view=(ImageView)convertView.findViewById(R.id.reddot_view);
		
		
		// A read flag of "0" marks the message as unread. Visibility is set in both branches so
		// that a recycled row does not keep an old dot. getIsReaded must not return null, because
		// equals is called on its result.
		if(messages.get(position).getIsReaded().equals("0"))
		{
			reddot_view.setVisibility(View.VISIBLE);
		}else
		{
			reddot_view.setVisibility(View.GONE);
		}

		// Type "0" and type "1" each have their own icon, and any other value falls through to the
		// system icon. getMsgType must not return null.
		if(messages.get(position).getMsgType().equals("0"))//超期提醒
		{
			logo.setImageResource(R.drawable.icon_outdate_msg);
		}else if(messages.get(position).getMsgType().equals("1"))//新任务提醒
		{
			logo.setImageResource(R.drawable.icon_new_msg);
		}else//系统公告
		{
			logo.setImageResource(R.drawable.icon_system_msg);
		}
		
		messageTitleText.setText(messages.get(position).getTitle());
		// The date string is shown as stored, without the DateUtils.friendly_time conversion the
		// other list adapters apply.
		messageTime.setText(messages.get(position).getDate());
		
		return convertView;
	}

}
