/*
 * Shows photo news items in a grid where each cell has two image slots and a title. An item whose
 * picture list has at least one picture shows its cover in photo_icon under view_photo_icon; a
 * null or empty list uses photo_icon_alone under view_photo_icon_alone, and the unused slot is
 * hidden. The cell's title is set from the item after the image is placed.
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
import com.ixvarex.remoteyun.bean.PhotoNews;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class PhotoNewsAdapter extends BaseAdapter {

	Context mContext;
	List<PhotoNews> photoLists;
	LayoutInflater inflater;

	public PhotoNewsAdapter(Context mContext, List<PhotoNews> photoLists) {
		this.mContext = mContext;
		this.photoLists = photoLists;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list gives zero cells rather than failing.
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
			convertView = inflater.inflate(R.layout.gridview_item_photonews, null);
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

		String logoUri = photoLists.get(position).getPhotonewPic();
		// Gives the cache lookup a non-null key when the item has no cover URI.
		if (StringHelper.isNullOrEmpty(logoUri))
			logoUri = "";
		Object object = ImageLoader.getInstance().getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {// URL对应的图片在内存中有,就直接用内存中的图片;再按PICTURE的数量决定显示哪个控件
			// For example an item with three pictures shows its cover in photo_icon; an item with
			// a null or empty list shows it in photo_icon_alone.
			if (pictureList != null && pictureList.size() > 0) {
				holder.view_photo_icon.setVisibility(View.VISIBLE);
				// Both slots are set each time because a recycled cell may still have the other
				// slot visible from its previous item.
				holder.view_photo_icon_alone.setVisibility(View.GONE);
				holder.photo_icon.setImageBitmap(bitmap);
			} else {
				holder.view_photo_icon.setVisibility(View.GONE);
				holder.view_photo_icon_alone.setVisibility(View.VISIBLE);
				holder.photo_icon_alone.setImageBitmap(bitmap);
			}
		} else {// URL内存中没有,就先显示默认图片,再异步加载图片
			if (pictureList != null && pictureList.size() > 0) {
				holder.view_photo_icon.setVisibility(View.VISIBLE);
				holder.view_photo_icon_alone.setVisibility(View.GONE);
				// The loader is bound to the ImageView of the slot just made visible, so switching
				// slots leaves the hidden view with its old image, unseen.
				ImageLoader.getInstance().displayImage(logoUri, holder.photo_icon,
						Constants.optionsVideo);
			} else {
				holder.view_photo_icon.setVisibility(View.GONE);
				holder.view_photo_icon_alone.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(logoUri, holder.photo_icon_alone,
						Constants.optionsVideo);
			}
		}
		//图文的标题
		holder.photo_title.setText(photoLists.get(position).getPhotonewTitle());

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
