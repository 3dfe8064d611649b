/*
 * Renders a ranking list of users; each row shows an avatar, a name and a rank line built from one
 * TestRanking. Avatars are taken from the shared image loader's memory cache when present, or else
 * loaded asynchronously with the round display options. A name of exactly 11 characters is shown
 * with its middle masked. The rank text colour depends on whether the rank string is "1", "2" or
 * "3".
 */
package com.ixvarex.remoteyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.TestRanking;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class TestRankingAdapter extends BaseAdapter {

	Context mContext;
	LayoutInflater mInflater;
	List<TestRanking> rankings;
	ImageLoader imageLoader;
	/**
	 * Inserted in place of the four masked characters of an 11-character name.
	 */
	String secretStr = "****";

	public TestRankingAdapter(Context context, List<TestRanking> rankings) {

		this.mContext = context;
		this.rankings = rankings;
		this.mInflater = LayoutInflater.from(mContext);
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return rankings.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the other adapters here, this returns the TestRanking itself, not the index.
		return rankings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Read before the view is set up so the whole bind below uses this one object.
		TestRanking testRanking = rankings.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.listview_item_activity_test_ranking, null, false);
			holder.userHead = (ImageView) convertView.findViewById(R.id.imageview_rank_userhead);
			holder.userName = (TextView) convertView.findViewById(R.id.textview_rank_username);
			holder.userRank = (TextView) convertView.findViewById(R.id.textview_rank_number);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String logoUri = testRanking.getUserPhoto();
		if (StringHelper.isNullOrEmpty(logoUri)) {
			// Null or empty avatar URIs become the empty string so the cache key passed to get()
			// and displayImage is never null.
			logoUri = "";
		}
		Object object = imageLoader.getMemoryCache().get(logoUri);
		Bitmap bitmap = (Bitmap) object;
		// A cache hit is set synchronously; a miss is loaded asynchronously with the round display
		// options.
		if (bitmap != null) {
			holder.userHead.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, holder.userHead, Constants.roundOptions);
		}

		//11位的用户名视为手机号，隐藏中间四位
		String str = testRanking.getUserName();
		// getUserName must not return null, since length() is called on it directly.
		int strLength = str.length();
		if (strLength == 11) {
			// For example, "13812345678" is shown as "138****5678". Only the characters at
			// positions 3 to 6 are masked, so "11111111111" becomes "111****1111".
			holder.userName.setText(str.substring(0, 3) + secretStr + str.substring(7));
		} else {
			holder.userName.setText(str);
		}
		// The rank is used as a string both in this label and in the colour test below.
		holder.userRank.setText("第" + testRanking.getUserRanking() + "名");
		//排行为1，2，3的字体颜色为橙色，4以后为灰色
		if ("1".equals(testRanking.getUserRanking()) || "2".equals(testRanking.getUserRanking())
				|| "3".equals(testRanking.getUserRanking())) {
			// The ranks are compared as exact strings, so values such as "01" or " 1" get the
			// second colour.
			holder.userRank.setTextColor(Color.parseColor("#fe871c"));
		} else {
			// Both branches set the colour because a recycled row would otherwise keep the
			// previous row's colour.
			holder.userRank.setTextColor(Color.parseColor("#444444"));
		}
		return convertView;
	}

	class ViewHolder {
		ImageView userHead;
		TextView userName;
		TextView userRank;
	}

}
