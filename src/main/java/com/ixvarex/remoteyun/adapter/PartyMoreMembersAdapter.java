/*
 * Fills a grid with every party member and can add two extra tiles and a delete-selection mode.
 * When microAttribution is "0", two cells follow the members: index size shows the add icon and
 * size + 1 shows the minus icon. When isDelmember is "1", tapping a member cell toggles its id in
 * mSelectedMemberId and passes the whole list to RingClick; otherwise a tap reports the cell
 * position to OnitemClick. The select marker stays hidden on the cell whose member id matches the
 * "userid" value stored in the "settings" preferences.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.PartyMember;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class PartyMoreMembersAdapter extends BaseAdapter {

	Context mContext;
	List<PartyMember> partyMemberList;
	LayoutInflater inflater;
	/**
	 * Only "0" adds the add and minus tiles; any other value shows members alone.
	 */
	String microAttribution = "";
	/**
	 * "1" turns member cells into selection toggles; any other value gives plain item clicks.
	 */
	String isDelmember ="0"; 
	public OnRingSelectedListener onRingSelectedListener;

	public interface OnRingSelectedListener {

		public void RingClick(List<String> mSelectedMemberId);
	}
	
	public void setOnRingSelectedListener(final OnRingSelectedListener onRingSelectedListener) {
		this.onRingSelectedListener = onRingSelectedListener;
	} 
	public OnMItemClickListener onmItemClickListener;

	public interface OnMItemClickListener {

		public void OnitemClick(int position);
	}
	
	public void setOnMItemClickListener(final OnMItemClickListener onmItemClickListener) {
		this.onmItemClickListener = onmItemClickListener;
	} 

 	/**
 	 * Holds member ids rather than positions, so a selection follows the member when the list is
 	 * replaced with setpartyMemberList, as long as the ids match by String equality.
 	 */
 	public List<String> mSelectedMemberId = new ArrayList<String>();   //记录要删除的成员

	public PartyMoreMembersAdapter(Context mContext, List<PartyMember> partyMemberList, String microAttribution) {
		this.mContext = mContext;
		this.partyMemberList = partyMemberList;
		this.microAttribution = microAttribution;
		inflater = LayoutInflater.from(mContext);
	}

	public void setpartyMemberList(List<PartyMember> partyMemberList) {
		this.partyMemberList = partyMemberList;
  	}
	public void setIsDelmember(String isDelmember) {
		this.isDelmember = isDelmember;
  	}

	/**
	 * Cells already on screen keep their marker until getView rebuilds them, since getView sets
	 * the selected state from this list.
	 */
	public void clearmSelectedMemberId() {
		mSelectedMemberId.clear();
  	}

	@Override
	public int getCount() {

		if ("0".equals(microAttribution)) {
			// For example 5 members with microAttribution "0" give 7 cells: members 0..4, the add
			// tile at 5 and the minus tile at 6.
			return (partyMemberList.size() + 2);
		} else {
			return (partyMemberList.size());
		}

	}

	@Override
	public Object getItem(int position) {
		// Valid only for member positions; the add and minus tile indices are past the end of the
		// list.
		return partyMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_micro_members, null);
			holder.member_photo = (ImageView) convertView.findViewById(R.id.member_photo);
			holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
			holder.view_del =  convertView.findViewById(R.id.view_del);
			holder.member_btn_select = (ImageView) convertView.findViewById(R.id.member_btn_select);	
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		/***
		 * 末尾的添加成员和删除成员按钮
		 */
		holder.member_btn_select.setVisibility(View.GONE);
		// Reset first because a recycled view may carry a member cell's listener and marker, so
		// the tiles get no click handler here. The member branch's setOnClickListener makes
		// view_del clickable again.
		holder.view_del.setOnClickListener(null);
		holder.view_del.setClickable(false);
		if (partyMemberList.size() == position) {
			holder.member_name.setVisibility(View.INVISIBLE);
			holder.member_photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.icon_addpic_unfocused));

		} else if (partyMemberList.size() + 1 == position) {

			holder.member_name.setVisibility(View.INVISIBLE);
			holder.member_photo.setImageBitmap(BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.icon_addpic_jian));

		} else {

			String logoUri = partyMemberList.get(position).getPartymemberPhoto();
			if (StringHelper.isNullOrEmpty(logoUri))
				logoUri = "";
			Object object = ImageLoader.getInstance().getMemoryCache().get(logoUri);
			Bitmap bitmap = (Bitmap) object;
			if (bitmap != null) {
				holder.member_photo.setImageBitmap(bitmap);
			} else {
				ImageLoader.getInstance().displayImage(logoUri, holder.member_photo,
						Constants.myFriend);
			}
			holder.member_name.setVisibility(View.VISIBLE);
			holder.member_name.setText(partyMemberList.get(position).getPartymemberName());
			if("1".equals(isDelmember)){
				holder.member_btn_select.setVisibility(View.VISIBLE);
				// getString falls back to "", so the comparison runs even when no user id is
				// stored.
				if (getStringSharePreferences("settings", "userid").equals(partyMemberList.get(position).getPartymemberId())) {
					holder.member_btn_select.setVisibility(View.GONE);
				}
		 		 // The listener keeps this holder so a tap can flip the marker at once without
		 		 // waiting for getView to run again.
		 		 holder.view_del.setOnClickListener(new MyOnClickListener(position, holder));
		 		
		 		 // The selected state is rebuilt from the id list on every bind, because a
		 		 // recycled view may still show another member's state.
		 		 if (mSelectedMemberId.contains(partyMemberList.get(position).getPartymemberId())) {
		 			holder.member_btn_select.setSelected(true);
		 		 }else{
		 			holder.member_btn_select.setSelected(false);
		 		 }
			}else{
				holder.member_btn_select.setVisibility(View.GONE);
				holder.view_del.setOnClickListener(new MyOnItemClickListener(position));
			}
	 
		}
		return convertView; 	
	}
	/**
	 * Reads a string from the named private preferences file, giving "" when the key is missing.
	 */
	protected String getStringSharePreferences(String fileName, String key) {
		SharedPreferences msharePreferences = mContext.getSharedPreferences(fileName,
				Context.MODE_PRIVATE);
		return msharePreferences.getString(key, "");
	}

	/**
	 * Toggles one member's id in the shared selection list; group is that member's position in
	 * partyMemberList.
	 */
	class MyOnClickListener implements View.OnClickListener {

		int group;
		ViewHolder holder;

		public MyOnClickListener(int group, ViewHolder holder) {
			this.group = group;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
	// judge if the ring be selected
			if (mSelectedMemberId.contains(partyMemberList.get(group).getPartymemberId())) {
				// The argument is a String, so this is List.remove(Object), which removes by value
				// and not by index.
				mSelectedMemberId.remove(partyMemberList.get(group).getPartymemberId());
				holder.member_btn_select.setSelected(false);
			} else {
				mSelectedMemberId.add(partyMemberList.get(group).getPartymemberId());
				holder.member_btn_select.setSelected(true);
			}
			/** 自定义事件回调 **/
			onRingSelectedListener.RingClick(mSelectedMemberId);
		}

	}
	
	class MyOnItemClickListener implements View.OnClickListener {

		int position;
 		public MyOnItemClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// With no listener registered, taps on member cells do nothing.
			if(onmItemClickListener!=null){
				onmItemClickListener.OnitemClick(position);
			}
		
		}

	}
	 

	class ViewHolder {
		ImageView member_photo;
		TextView member_name;
		ImageView member_btn_select;
		View view_del;
	}

}
