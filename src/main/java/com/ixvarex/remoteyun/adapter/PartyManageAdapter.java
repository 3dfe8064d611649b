/*
 * Backs a list of party style entries, each row showing a cover image, a picture count and, for
 * removable entries only, a checkbox. Checked state lives in isCheckMap keyed by row position, not
 * in the row views, so getView restores each recycled row from it and callers read it through
 * getCheckMap. The constructor configures the shared ImageLoader singleton and seeds every current
 * position as unchecked. setPartyStyleList and remove change the list but leave the map as it is,
 * so its entries stay tied to positions, not to items.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.bean.PartyStyle;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyManageAdapter extends BaseAdapter {

	Context mContext;
	List<PartyStyle> partyStyleList;
 	LayoutInflater mInflater;
 	ImageLoader imageLoader;
 	List<PartyStyle> deletePartyStyleList = new ArrayList<PartyStyle>();

	/**
	 * Row position to checked flag; positions added after seeding get a false entry lazily in
	 * getView.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	public PartyManageAdapter(Context context, List<PartyStyle> partyStyleList) {
		this.mContext = context;
		this.partyStyleList = partyStyleList;
		mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
		// Initialises the process-wide ImageLoader with 30 loader threads and an LRU memory cache
		// of 10 * 1024 * 1024 = 10,485,760 bytes; getView later reads that cache directly.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(30)
				.memoryCache(new LruMemoryCache(10 * 1024 * 1024)).memoryCacheSize(10 * 1024 * 1024).build();
		imageLoader.init(config);
		// Every position that exists at construction starts unchecked, so a checkbox row starts
		// unchecked unless its map entry is changed.
		configCheckMap(false);
	}

	public void setPartyStyleList(List<PartyStyle> partyStyleList) {
		this.partyStyleList = partyStyleList;
	}

	/**
	 * Sets the flag for every index from 0 to size - 1, for example to select or clear all; keys
	 * at or beyond the current size are left untouched.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < partyStyleList.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	public int getCount() {
		return partyStyleList.size();
	}

	public Object getItem(int position) {
		return partyStyleList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		PartyStyle collection = partyStyleList.get(position);
		ViewHoldler holder = null;

		if (convertView == null) {
			holder = new ViewHoldler();

			convertView = mInflater.inflate(R.layout.listview_item_my_partystyles, null, false);

			holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.courseLogo = (ImageView) convertView.findViewById(R.id.course_order_logo);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_order_name);
			holder.courseNumber = (TextView) convertView.findViewById(R.id.course_number);
			holder.courseFrom = (TextView) convertView.findViewById(R.id.course_from);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.alllayout);
			convertView.setTag(holder);

		} else {
			holder = (ViewHoldler) convertView.getTag();

		}
		
		if(partyStyleList.get(position).isCanRemove()){
			holder.check.setVisibility(View.VISIBLE);
			// The listener is bound before setChecked below, so if setChecked changes a recycled
			// checkbox it reports to this row's position and not to the row the view last showed.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						isCheckMap.put(position, isChecked);
					} else {
						isCheckMap.put(position, isChecked);
					}
				}
			});

			// Needed because a position past the seeded range has no entry, and unboxing a null
			// Boolean in setChecked would throw a NullPointerException.
			if (isCheckMap.get(position) == null) {
				isCheckMap.put(position, false);
			}

			holder.check.setChecked(isCheckMap.get(position));
		}else{
			holder.check.setVisibility(View.GONE);
		}
     	
		// 加载封面图片
		String logoUri = collection.getPartyStylePic();

		// A null or empty URI becomes "" so the memory cache lookup always gets a non-null key.
		if (StringHelper.isNullOrEmpty(logoUri))
			logoUri = "";
		// A bitmap already in the memory cache is set at once; otherwise displayImage loads it
		// asynchronously with the optionsVideo display options.
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {
			holder.courseLogo.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.courseLogo, Constants.optionsVideo);
		}

		/**
		 * 显示图片数量
		 */
		List<DaPicture> piclist = collection.getPictureList();
		// Shows the real count only above one: 3 pictures show "3", while a null, empty or
		// single-picture list shows "1".
		if(piclist!=null&&piclist.size()>1){
			holder.courseNumber.setText(piclist.size()+"");
		}else{
			holder.courseNumber.setText("1");
		}
	
		return convertView;
	}

	class ViewHoldler {
		CheckBox check;
		ImageView courseLogo;
		TextView courseName;
		TextView courseNumber;
		TextView courseFrom;
		RelativeLayout layout;
	}

	/**
	 * Later items shift down one index, but isCheckMap keeps its old keys, so their flags now
	 * belong to different items.
	 */
	public void remove(int position) {
		partyStyleList.remove(position);
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

}
