/*
 * Shows party member avatars and names in a grid capped at eight cells, with a trailing cell that
 * shows the "more" icon. getCount and getView agree on the layout: below eight members every
 * member is shown plus one extra cell at index size; at eight or more only eight cells are shown,
 * and index 7 becomes the more cell. Avatars come from the ImageLoader memory cache when present,
 * otherwise they load asynchronously with the myFriend display options.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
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

import java.util.List;

public class PartyMemberAdapter extends BaseAdapter {
	
	Context mContext;
	List<PartyMember> partyMemberList;
	LayoutInflater inflater;
	
    public PartyMemberAdapter(Context mContext, List<PartyMember> partyMemberList){
    	this.mContext = mContext;
    	this.partyMemberList = partyMemberList;
    	inflater= LayoutInflater.from(mContext);
	}
    
	public void setPartyMsmberList(List<PartyMember> partyMemberList) {
		this.partyMemberList = partyMemberList;
 	}

	@Override
	public int getCount() {
		// A null list gives 0 cells. 3 members give 4 cells (members 0..2, more cell 3), 7 give 8,
		// and both 8 and 20 give 8.
		if(partyMemberList==null||partyMemberList.size()< 8){
			return (partyMemberList==null)?0:partyMemberList.size()+1;
		}else{
			return 8; 
    	}
		
	}

	@Override
	public Object getItem(int position) {
		// Valid only for member cells; at the extra cell's index, position equals size and there
		// is no member to return.
		return partyMemberList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	PartyMember partymember;
    	ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder();
    		convertView = inflater.inflate(R.layout.gridview_item_party_member, null); 
    		holder.member_photo = (ImageView) convertView.findViewById(R.id.member_photo);
    		holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
     		convertView.setTag(holder);  
 			 
		}else{
			holder = (ViewHolder) convertView.getTag();
    	}
		
		// Checked before the position == size case because, with eight or more members, index 7 is
		// a real member index whose cell is replaced by the more icon.
		if(partyMemberList.size()>=8&&position==7){
			holder.member_name.setVisibility(View.INVISIBLE);
			holder.member_photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.classroom_member_more));
			return convertView; 
		}
		
		if(partyMemberList.size()==position){
			// The name is hidden because a recycled view may still hold the previous member's
			// name; the member branch makes it visible again.
			holder.member_name.setVisibility(View.INVISIBLE);
			holder.member_photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),
					R.drawable.classroom_member_more));
			
		}else{
			partymember = partyMemberList.get(position);    
			String logoUri = partymember.getPartymemberPhoto();
	        if (StringHelper.isNullOrEmpty(logoUri))
	        	logoUri ="";
			// A null or empty photo URI was turned into "" so this lookup key is never null.
			Object object = ImageLoader.getInstance().getMemoryCache().get(logoUri);
			Bitmap bitmap = (Bitmap) object;
			if (bitmap != null) {
				holder.member_photo.setImageBitmap(bitmap);
			} else {
				ImageLoader.getInstance().displayImage(logoUri, holder.member_photo,
						Constants.myFriend);
			} 
			holder.member_name.setText(partymember.getPartymemberName());
			holder.member_name.setVisibility(View.VISIBLE);
		}
		
		 return convertView; 
	  } 
	
 	
	class ViewHolder {
		ImageView member_photo;
		TextView member_name;
	}

 
}
