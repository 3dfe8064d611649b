/*
 * Fills news list rows with an icon, a title, the content text and a relative publish time.
 * getView reuses rows through a ViewHolder kept in the view tag. It takes the icon from the
 * ImageLoader memory cache when present, and otherwise loads it through displayImage with
 * Constants.optionsVideo. The PullToRefreshListView passed to the constructor is stored in a
 * field.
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
import com.ixvarex.remoteyun.bean.News;
import com.ixvarex.remoteyun.widget.refresh.PullToRefreshListView;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class NewsAdapter extends BaseAdapter{
	Context mContext;
	LayoutInflater mInflater;
	List<News> news;
	ImageLoader imageLoader;
	PullToRefreshListView newsList;	
	
	public NewsAdapter(Context context,List<News> news,PullToRefreshListView newsList)
	{
		this.mContext=context;
		this.news=news;
		mInflater=LayoutInflater.from(mContext);
		imageLoader=ImageLoader.getInstance();	
		this.newsList=newsList;
	}

	@Override
	public int getCount() {		
		return news.size();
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
		ViewHolder holdler;
		// Only a newly inflated row has its child views looked up; a recycled row gets them back
		// from its tag, which must be this adapter's ViewHolder.
		if(convertView==null)
		{
			holdler=new ViewHolder();
			convertView=mInflater.inflate(R.layout.listview_item_news,null,false);
			holdler.newsLogo=(ImageView)convertView.findViewById(R.id.listview_item_news_logo);
			holdler.newsTitle=(TextView)convertView.findViewById(R.id.listview_item_news_title);
			holdler.newsBrief=(TextView)convertView.findViewById(R.id.listview_item_news_brief);
			holdler.newsPublishTime=(TextView)convertView.findViewById(R.id.listview_item_news_publish_time);
			convertView.setTag(holdler);
		}else{
			holdler=(ViewHolder)convertView.getTag();
		}
		
		/**
		 * 显示资讯图标
		 */
		String logoUri=news.get(position).getInfoIcon();
		// A null or empty icon URI is replaced with an empty string before it is used as a cache
		// key.
		if(StringHelper.isNullOrEmpty(logoUri))
		{
			logoUri="";
		}
		
		Object object = imageLoader
				.getMemoryCache().get(logoUri);
		Bitmap logoBitmap = (Bitmap) object;
		// If the memory cache already holds a bitmap under this URI, it is shown directly;
		// otherwise the icon is loaded asynchronously into the same ImageView.
		if (logoBitmap != null) {
			holdler.newsLogo.setImageBitmap(logoBitmap);
		} else {
			imageLoader.displayImage(logoUri,
					holdler.newsLogo, Constants.optionsVideo);
		}
		
		holdler.newsTitle.setText(news.get(position).getInformationTitle());
		holdler.newsBrief.setText(news.get(position).getInformationContent());
		// The raw publish time passes through DateUtils.friendly_time, so the row shows its
		// relative form rather than the stored value.
		holdler.newsPublishTime.setText(DateUtils.friendly_time(news.get(position).getInformationTime()));
		
		return convertView;
	}
	
	class  ViewHolder 
	{
		public ImageView newsLogo;
		public TextView newsTitle;
		public TextView newsBrief;
		public TextView newsPublishTime;		
	}

}
