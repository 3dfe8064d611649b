/*
 * Feeds an ExpandableListView with friends grouped under pinyin keys. The constructor packs each
 * friend into one string "name,photo。id" and adds it to the HashList held by AssortPinyinList,
 * which picks the group from that string. It then sorts the group keys and each group's entries
 * with the pinyin comparator. The view methods read positions back through the same HashList and
 * unpack the string, and group and child ids are the positions themselves.
 */
package com.ixvarex.remoteyun.widget.sortview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.MyFriends;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.Collections;
import java.util.List;

/**
 * 好友列表:按拼音首字母分组,每项存为"name,photo。id"。
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
	private AssortPinyinList assort = new AssortPinyinList();
	private LayoutInflater inflater;
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	private ImageLoader imageLoader;

	public PinyinAdapter(Context context, List<MyFriends> friends) {
		inflater = LayoutInflater.from(context);
		imageLoader = ImageLoader.getInstance();
		for (int i = 0; i < friends.size(); i++) {
			// The packed string begins with the name, so cnSort orders each group's entries by
			// name.
			assort.getHashList().add(friends.get(i).getFriendName() + "," + friends.get(i).getFriendPhoto() + "。"
					+ friends.get(i).getFriendId());
		}
		// Keys are sorted only after every add, since each new key is appended at the end.
		assort.getHashList().sortKeyComparator(cnSort);
		for (int i = 0, size = assort.getHashList().size(); i < size; i++) {
			Collections.sort(assort.getHashList().getValueListIndex(i), cnSort);
		}
	}

	public Object getChild(int group, int child) {
		return assort.getHashList().getValueIndex(group, child);
	}

	public long getChildId(int group, int child) {
		return child;
	}

	public View getChildView(int group, int child, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contact_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.friend_user_name);
		ImageView head = (ImageView) convertView.findViewById(R.id.friend_user_head);
		String entry = assort.getHashList().getValueIndex(group, child);
		// Unpacking "Li,pic.png。42": end points at "。", photo becomes "Li,pic.png", the name is
		// what comes before the last comma ("Li"), and photo keeps what follows it ("pic.png"); a
		// comma inside the name stays in the name.
		int end = entry.lastIndexOf("。");
		String photo = entry.substring(0, end);
		name.setText(photo.substring(0, photo.lastIndexOf(",")));
		photo = photo.substring(photo.lastIndexOf(",") + 1);
		// StringHelper decides which photo strings count as empty; those become the cache key "".
		if (StringHelper.isNullOrEmpty(photo)) {
			photo = "";
		}
		// A memory-cache hit sets the bitmap at once; otherwise displayImage loads it with the
		// Constants.myFriend options.
		Bitmap bitmap = imageLoader.getMemoryCache().get(photo);
		if (bitmap != null) {
			head.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(photo, head, Constants.myFriend);
		}
		return convertView;
	}

	public int getChildrenCount(int group) {
		return assort.getHashList().getValueListIndex(group).size();
	}

	public Object getGroup(int group) {
		return assort.getHashList().getValueListIndex(group);
	}

	public int getGroupCount() {
		return assort.getHashList().size();
	}

	public long getGroupId(int group) {
		return group;
	}

	public View getGroupView(int group, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_group_item, null);
			convertView.setClickable(true);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.name);
		// The header text is the group's key from keyArr, in its sorted order.
		textView.setText(assort.getHashList().getKeyList().get(group));
		return convertView;
	}

	/**
	 * Ids are the group and child positions from getGroupId and getChildId.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public AssortPinyinList getAssort() {
		return assort;
	}
}
