/*
 * Fills a grid of pictures from a list of DaPicture items. Each cell is a square half the window
 * width wide. Its image comes from the image loader's memory cache when present and is otherwise
 * loaded through the loader. The adapter runs in one of two modes chosen by isDelmember. In mode
 * "1" each cell shows a select marker, and a tap toggles that picture's id in mSelectedPicId and
 * reports the whole list to the OnRingSelectedListener. In any other mode the marker is hidden and
 * a tap passes the position to the OnMItemClickListener. The mode is read in every getView call,
 * so a change shows once the grid redraws.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.DaPicture;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class PicImageAdapter extends BaseAdapter {

	Context context;
	ImageLoader imageLoader;
	LayoutInflater layoutInflater;
	List<DaPicture> circlePics;
	/**
	 * Only "1" turns on selection mode; the default "0" and any other value mean plain viewing.
	 */
	String isDelmember="0";
	
	public PicImageAdapter(Context context, List<DaPicture> circlePics) {
		this.context = context;
		this.circlePics = circlePics;
		this.layoutInflater = LayoutInflater.from(context);
		this.imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Swaps the backing list without refreshing, so the grid shows the new list only after a
	 * notifyDataSetChanged.
	 */
	public void setCirclePics(List<DaPicture> circlePics) {
		this.circlePics = circlePics;
	}
	public void setIsDelmember(String isDelmember) {
		this.isDelmember = isDelmember;
	}

	/**
	 * Survives view recycling and list swaps, and each redraw restores the marker from it until
	 * clearmSelectedPicId empties it.
	 */
	public List<String> mSelectedPicId = new ArrayList<String>();// 选中图片的id数组
	public void clearmSelectedPicId() {
		mSelectedPicId.clear();
	}
	@Override
	public int getCount() {
		// A null list counts as zero cells.
		return circlePics != null ? circlePics.size() : 0;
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
		ViewHolder holder;
		// A cell is inflated only when no recycled view is offered, and its two ImageViews are
		// cached in a ViewHolder kept as the view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = layoutInflater
					.inflate(R.layout.item_pic_gridview_images, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.item_gridview);
			holder.pic_btn_select = (ImageView) convertView.findViewById(R.id.pic_btn_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String logoUri = circlePics.get(position).getPicUrl();
		// A null or empty url is replaced so that both the cache lookup and displayImage receive a
		// non-null key.
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		// A bitmap already in the loader's memory cache is set at once; otherwise displayImage
		// fetches it with the grid picture options.
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		if (bitmap != null) {
			holder.imageView.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.imageView,
					Constants.circleOptionsPics);
		}

		holder.imageView.setVisibility(View.VISIBLE);
		// Forces each cell square at half the window width, so two fit across: a 1080-pixel width
		// gives a 540 by 540 image.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (Constants.windowWidth * 0.5),
				(int) (Constants.windowWidth * 0.5));
		holder.imageView.setLayoutParams(params);
		
		if("1".equals(isDelmember)){
			holder.pic_btn_select.setVisibility(View.VISIBLE);
			// A fresh listener is bound on every getView, capturing this position and holder, so a
			// recycled view acts for the row it now shows.
			holder.imageView.setOnClickListener(new MyOnClickListener(position, holder));
			// The marker state is set in both branches because a recycled view keeps the previous
			// row's selection.
			if(mSelectedPicId.contains(circlePics.get(position).getPicId())){
				holder.pic_btn_select.setSelected(true);
			}
			else{
				holder.pic_btn_select.setSelected(false);
			}
		}
		else{
			holder.pic_btn_select.setVisibility(View.GONE);
			holder.imageView.setOnClickListener(new MyOnItemClickListener(position));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		ImageView pic_btn_select;
	}

	/**
	 * 点击选中时回调的接口
	 */
	public interface OnRingSelectedListener {
		public void RingClick(List<String> mSelectedPicId);
	}

	public OnRingSelectedListener onRingSelectedListener;

	public void setOnRingSelectedListener(
			OnRingSelectedListener onRingSelectedListener) {
		this.onRingSelectedListener = onRingSelectedListener;
	}

	class MyOnClickListener implements View.OnClickListener {
		int group;
		ViewHolder holder;

		// Constructor
		public MyOnClickListener(int pos, ViewHolder holder) {
			group = pos;
			this.holder = holder;
		}

		public void onClick(View v) {
			// Toggles by picture id: an id already present is removed, otherwise it is added, and
			// the marker follows. The whole list is then handed to onRingSelectedListener, which
			// is called without a null check.
			if (mSelectedPicId.contains(circlePics.get(group).getPicId())) {
				mSelectedPicId.remove(circlePics.get(group).getPicId());
				holder.pic_btn_select.setSelected(false);
			} else {
				mSelectedPicId.add(circlePics.get(group).getPicId());
				holder.pic_btn_select.setSelected(true);
			}
			onRingSelectedListener.RingClick(mSelectedPicId);
		}
	}
	
	/**
	 * 点击查看详细信息的接口
	 */
	public interface OnMItemClickListener {
	    public void OnitemClick(int postion);
	}
	public OnMItemClickListener onmItemClickListener;
	public void setOnMItemClickListener(OnMItemClickListener onmItemClickListener) {
	    this.onmItemClickListener = onmItemClickListener;
	}
	class MyOnItemClickListener implements View.OnClickListener{
	    int position;
	    public MyOnItemClickListener(int position){
	        this.position=position;
	    }
	    @Override
	    public void onClick(View v){
	        // Taps are ignored until a listener has been set.
	        if(onmItemClickListener!=null){
	            onmItemClickListener.OnitemClick(position);
	        }
	    }
	}

}
