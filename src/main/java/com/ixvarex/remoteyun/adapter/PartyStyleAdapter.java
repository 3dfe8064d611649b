/*
 * Shows the cover image of each party style entry in a grid cell that has two image slots. An
 * entry whose picture list has at least one picture uses view_photo_icon with photo_icon; a null
 * or empty list uses view_photo_icon_alone with photo_icon_alone, and the other slot is hidden.
 * The cover comes from the ImageLoader memory cache when it is there, otherwise it loads
 * asynchronously with the optionsVideo display options.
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
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.bean.PartyStyle;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class PartyStyleAdapter extends BaseAdapter {

	Context mContext;
	List<PartyStyle> photoLists;
	LayoutInflater inflater;

	public PartyStyleAdapter(Context mContext, List<PartyStyle> photoLists) {
		this.mContext = mContext;
		this.photoLists = photoLists;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells instead of throwing, so the grid can be bound before data
		// arrives.
		return (photoLists != null) ? photoLists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return photoLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_partystyle, null);
			holder.photo_icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.photo_title = (TextView) convertView.findViewById(R.id.photo_title);
			holder.view_photo_icon = convertView.findViewById(R.id.view_photo_icon);
			holder.view_photo_icon_alone = convertView.findViewById(R.id.view_photo_icon_alone);
			holder.photo_icon_alone = (ImageView) convertView.findViewById(R.id.photo_icon_alone);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		List<DaPicture> pictureList = photoLists.get(position).getPictureList();
		String logoUri = photoLists.get(position).getPartyStylePic();
		// The cache lookup below needs a non-null key, so a null or empty URI becomes "".
		if (StringHelper.isNullOrEmpty(logoUri))
			logoUri = "";
		Object object = ImageLoader.getInstance().getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		// Every branch sets both slots' visibility explicitly, because a recycled cell may still
		// show the slot chosen for its previous entry.
		if (bitmap != null) {
			// For example an entry with one picture shows the cover in photo_icon, while one with
			// a null or empty picture list shows it in photo_icon_alone.
			if (pictureList != null && pictureList.size() > 0) {
				holder.view_photo_icon.setVisibility(View.VISIBLE);
				holder.view_photo_icon_alone.setVisibility(View.GONE);
				holder.photo_icon.setImageBitmap(bitmap);
			} else {
				holder.view_photo_icon.setVisibility(View.GONE);
				holder.view_photo_icon_alone.setVisibility(View.VISIBLE);
				holder.photo_icon_alone.setImageBitmap(bitmap);
			}
		} else {
			// The image is sent to the ImageView of the slot just made visible, so the hidden slot
			// keeps whatever it showed before, out of sight.
			if (pictureList != null && pictureList.size() > 0) {
				holder.view_photo_icon.setVisibility(View.VISIBLE);
				holder.view_photo_icon_alone.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(logoUri, holder.photo_icon,
						Constants.optionsVideo);
			} else {
				holder.view_photo_icon.setVisibility(View.GONE);
				holder.view_photo_icon_alone.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(logoUri, holder.photo_icon_alone,
						Constants.optionsVideo);
			}
		}

		return convertView;
	}

	class ViewHolder {
		ImageView photo_icon;
		View view_photo_icon;
		View view_photo_icon_alone;
		ImageView photo_icon_alone;
		TextView photo_title;
	}

}
