/*
 * Backs an expandable list of phone contacts grouped by the initial of their nickname. sort()
 * encodes each PhoneFriend as one string, "nickname,photo。contactId@relation", and feeds it to the
 * AssortPinyinList grouping. It then orders the groups and their members with
 * LanguageComparator_CN, and the view methods later slice those strings apart again. A click on
 * the add button records curUserId and calls the activity's sendAddFriend. updateAddWidget or
 * updateDeleteWidget then flips that contact's relation and rebuilds the groups.
 */
package com.ixvarex.remoteyun.widget.sortview;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CheckPhoneFriendActivity;
import com.ixvarex.remoteyun.bean.PhoneFriend;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class CheckPhoneAdapter extends BaseExpandableListAdapter {
	private AssortPinyinList assort = new AssortPinyinList();
	private LayoutInflater inflater;
	private CheckPhoneFriendActivity context;
	private LanguageComparator_CN cnSort = new LanguageComparator_CN();
	List<PhoneFriend> friend;
	ImageLoader imageLoader;
	private List<String> strList;
	String curUserId = "";

	/**
	 * context must be a CheckPhoneFriendActivity, or the cast throws ClassCastException. The
	 * friend list is the caller's own list object, so the update methods change it in place.
	 */
	public CheckPhoneAdapter(Context context, List<PhoneFriend> friend) {
		this.context = (CheckPhoneFriendActivity) context;
		inflater = LayoutInflater.from(context);
		this.friend = friend;
		imageLoader = ImageLoader.getInstance();

		System.currentTimeMillis();
		sort();
	}

	/**
	 * Each call adds every friend to the grouping again, so the update methods clear the map and
	 * key list before calling it. Because each string starts with the nickname, sorting inside a
	 * group follows the nickname first.
	 */
	private void sort() {
		for (int i = 0; i < friend.size(); i++) {
			assort.getHashList().add(friend.get(i).getContactNickname() + "," + friend.get(i).getContactPhoto() + "。"+
					friend.get(i).getContactId() + "@" + friend.get(i).getFriendRelation());
		}
		assort.getHashList().sortKeyComparator(cnSort);
		for (int i = 0, length = assort.getHashList().size(); i < length; i++)
			Collections.sort(assort.getHashList().getValueListIndex(i), cnSort);// 给内部的数组按拼音排序

	}

	class ViewHolder {
		TextView textView;
		ImageView head;
		Button addFriendBtn;
	}

	public Object getChild(int group, int child) {
		return assort.getHashList().getValueIndex(group, child);
	}

	public long getChildId(int group, int child) {
		return child;
	}

	public View getChildView(final int group, final int child, boolean isLastChild, View contentView, ViewGroup arg4) {
		ViewHolder holder = null;
		// Inflates the row and caches its views in a ViewHolder only when no recycled view is
		// offered; a recycled view reuses the holder stored in its tag.
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.listview_item_search_phone_friend, null);
			holder = new ViewHolder();
			holder.textView = (TextView) contentView.findViewById(R.id.friend_user_name);
			holder.head = (ImageView) contentView.findViewById(R.id.friend_user_head);
			holder.addFriendBtn = (Button) contentView.findViewById(R.id.btn_add_friend);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// All of these reads fetch the same encoded entry. For "Amy,a.png。42@0", the name is
		// "Amy", the relation "0" and the id "42".
		String str = (String) assort.getHashList().getValueIndex(group, child);
		String logoUrl = (String) assort.getHashList().getValueIndex(group, child);
		String contactNumber = (String) assort.getHashList().getValueIndex(group, child);
		str = str.substring(0,str.lastIndexOf(","));
		holder.textView.setText(str);
		contactNumber =  contactNumber.substring(contactNumber.lastIndexOf("@") + 1, contactNumber.length());
		
		String contactId = (String) assort.getHashList().getValueIndex(group, child);
		int startIndex = contactId.lastIndexOf("。");
		int endIndex = contactId.lastIndexOf("@");
		contactId = contactId.substring(startIndex+1, endIndex);
		// Scans every friend for the parsed id. When the phone-book lookup for that friend's
		// number returns a non-empty name, that name replaces the nickname.
		for (int i = 0; i < friend.size(); i++) {
			if (contactId.equals(friend.get(i).getContactId())) {
				String phoneName = StringUtils.getContactNameByPhoneNumber(context,friend.get(i).getContactPhone());
				if(!StringHelper.isNullOrEmpty(phoneName)){
					holder.textView.setText(phoneName);
				}
				
			}
		}
		
		// A relation of "0" means the contact is not yet added, so the button offers adding; any
		// other value shows the added state.
		if ("0".equals(contactNumber)) {
			holder.addFriendBtn.setText("加好友");
			holder.addFriendBtn.setTextColor(context.getResources().getColor(R.color.white));
			holder.addFriendBtn.setBackgroundResource(R.drawable.btn_add_friend_selected);
			holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Re-reads the entry at click time and parses the id again. curUserId must
					// hold this id so that a later updateAddWidget knows which contact to flip.
					String user_id_str = (String) assort.getHashList().getValueIndex(group, child);
					int startIndex = user_id_str.lastIndexOf("。");
					int endIndex = user_id_str.lastIndexOf("@");
					user_id_str = user_id_str.substring(startIndex+1, endIndex);
					curUserId = user_id_str;
					context.sendAddFriend(user_id_str);
				}
			});

		} else {
			holder.addFriendBtn.setTextColor(context.getResources().getColor(R.color.font_color_04));
			holder.addFriendBtn.setText("已添加");
			holder.addFriendBtn.setBackgroundResource(R.drawable.icon_added_friend_);
			// Clearing the listener matters because the row view is recycled and may still carry
			// an add handler from an earlier contact.
			holder.addFriendBtn.setOnClickListener(null);
		}
		
		// The logo is the text between the last "," and the last "。", "a.png" in the example.
		endIndex = logoUrl.lastIndexOf("。");
		logoUrl = logoUrl.substring(logoUrl.lastIndexOf(",")+1, endIndex);
		if(StringHelper.isNullOrEmpty(logoUrl)){
			logoUrl = "";
		}
		// A bitmap already in the loader's memory cache is set directly; otherwise displayImage
		// loads it with the Constants.myFriend options.
		Object object = imageLoader.getMemoryCache().get(logoUrl);
		Bitmap bitmap = (Bitmap) object;
		if(bitmap != null){
			holder.head.setImageBitmap(bitmap);
		}else{
			imageLoader.displayImage(logoUrl, holder.head, Constants.myFriend);
		}
		return contentView;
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

	/**
	 * 用inflater来填充组项。
	 */
	public View getGroupView(int group, boolean isExpanded, View contentView, ViewGroup arg2) {
		if (contentView == null) {
			contentView = inflater.inflate(R.layout.list_group_item, null);
			contentView.setClickable(true);
		}

		TextView textView = (TextView) contentView.findViewById(R.id.name);
		// The header text is the initial of the group's first entry, so every group must hold at
		// least one entry.
		textView.setText(assort.getFirstChar((String) assort.getHashList().getValueIndex(group, 0)));
		return contentView;
	}

	/**
	 * ID是否唯一
	 */
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * 子项的某项是否可被选中
	 */
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public AssortPinyinList getAssort() {
		return assort;
	}

	/**
	 * 添加好友点击后,对UI更新
	 */
	public void updateAddWidget() {
		// 更新添加状态
		for (int i = 0; i < friend.size(); i++) {
			// Matching uses curUserId, so setCurUserId or an add click must have set it first. The
			// remove and re-add keep the friend at index i.
			PhoneFriend pfriend = friend.get(i);
			if (curUserId.equals(pfriend.getContactId())) {
				// relation == 0 未添加 relation == 1 已添加
				pfriend.setFriendRelation("1");
				friend.remove(i);
				friend.add(i, pfriend);

			}
		}
		// The relation is baked into each stored string, so the old strings are dropped before
		// sort() re-encodes them. notifyDataSetChanged then redraws the list.
		assort.getHashList().clearMap();
		assort.getHashList().getKeyList().clear();
		sort();
		notifyDataSetChanged();
	}

	/**
	 * Mirror of updateAddWidget that sets the matching contact's relation back to "0", restoring
	 * the add button after the grouping is rebuilt.
	 */
	public void updateDeleteWidget() {
		// 更新添加状态
		for (int i = 0; i < friend.size(); i++) {
			PhoneFriend pfriend = friend.get(i);
			if (curUserId.equals(pfriend.getContactId())) {
				// relation == 0 未添加 relation == 1 已添加
				pfriend.setFriendRelation("0");
				friend.remove(i);
				friend.add(i, pfriend);

			}
		}
		assort.getHashList().clearMap();
		assort.getHashList().getKeyList().clear();
		sort();
		notifyDataSetChanged();
	}

	public void setCurUserId(String curUserId) {
		this.curUserId = curUserId;
	}

}
