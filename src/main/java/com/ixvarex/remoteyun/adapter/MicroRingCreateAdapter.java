/*
 * Backs an expandable member picker. Each friend is packed into one "name,photo。id" string and
 * added to AssortPinyinList's keyed list. The keys and each key's entries are sorted with
 * LanguageComparator_CN, and every key becomes a group whose children are those strings.
 * getChildView unpacks a string to show the name and avatar. The click listeners toggle the whole
 * packed string in mSelectedMembers and hand that list to the registered OnMemberSelectedListener.
 * sort() runs only from the constructor, so the grouping reflects the friend list as it was at
 * construction.
 */
package com.ixvarex.remoteyun.adapter;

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
import com.ixvarex.remoteyun.widget.sortview.AssortPinyinList;
import com.ixvarex.remoteyun.widget.sortview.LanguageComparator_CN;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MicroRingCreateAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;

    List<MyFriends> friend;
    ImageLoader imageLoader;

    private AssortPinyinList assort = new AssortPinyinList();
    private LanguageComparator_CN cnSort = new LanguageComparator_CN();

    /**
     * Holds the full packed strings, not bare ids, of the checked members. Both the checkbox state
     * in getChildView and the toggle in MyOnClickListener compare against these exact strings.
     */
    public List<String> mSelectedMembers = new ArrayList<String>();

    /**
     * The friend list must be non-null because sort() reads every entry here. A null name, photo
     * or id is concatenated as the text "null" rather than failing.
     */
    public MicroRingCreateAdapter(Context context, List<MyFriends> friendListtest) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.friend = friendListtest;
        imageLoader = ImageLoader.getInstance();
        long time = System.currentTimeMillis();
        sort();
    }

    private List<String> strList;

    /**
     * Packs each friend into one string so the grouped list keeps name, photo and id together. For
     * example, name "Li", photo "p.png" and id "7" give "Li,p.png。7". Parsing in getChildView only
     * works while the photo holds no comma.
     */
    private void sort() {
        // Each entry is stored as "name,photo。id"
        for (int i = 0; i < friend.size(); i++) {
            assort.getHashList().add(friend.get(i).getFriendName() + "," + friend.get(i).getFriendPhoto() + "。" + friend.get(i).getFriendId());

        }

        // Sorts the group keys first and then each group's own list. This makes both the header
        // order and the row order inside each header follow cnSort.
        assort.getHashList().sortKeyComparator(cnSort);
        for (int i = 0, size = assort.getHashList().size(); i < size; i++) {
            Collections.sort(assort.getHashList().getValueListIndex(i), cnSort);
        }
    }


    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashList().getValueIndex(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_micro_create, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.friend_user_name);
            viewHolder.head = (ImageView) convertView.findViewById(R.id.friend_user_head);
            viewHolder.friend_checkBox = (ImageView) convertView.findViewById(R.id.friend_checkBox);
            viewHolder.name_layout = convertView.findViewById(R.id.name_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both variables start as the same packed string. One is cut down to the name and the
        // other to the photo address.
        String text = (String) assort.getHashList().getValueIndex(groupPosition, childPosition);
        String photo = (String) assort.getHashList().getValueIndex(groupPosition, childPosition);
        // The name is everything before the last comma, and the photo runs from after the last
        // comma up to the last "。". For example, "Li,p.png。7" gives "Li" and "p.png".
        text = text.substring(0, text.lastIndexOf(","));
        viewHolder.textView.setText(text);
        int endIndex = (photo.lastIndexOf("。"));
        photo = photo.substring(photo.lastIndexOf(",") + 1, (endIndex));
        // When StringHelper.isNullOrEmpty accepts the photo, it is replaced by an empty string
        // before being used as the cache key and image URI.
        if (StringHelper.isNullOrEmpty(photo)) photo = "";
        // A bitmap already held in ImageLoader's memory cache under this key is shown directly.
        // Otherwise displayImage loads it with the Constants.myFriend options.
        Bitmap bitmap = imageLoader.getMemoryCache().get(photo);
        if (null != bitmap) {
            viewHolder.head.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(photo, viewHolder.head, Constants.myFriend);
        }
        // New listeners are attached on every bind because a recycled row may now show a different
        // group and child. Both the name area and the checkbox toggle the same entry.
        viewHolder.name_layout.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, viewHolder));
        viewHolder.friend_checkBox.setOnClickListener(new MyOnClickListener(groupPosition, childPosition, viewHolder));
        // The checkbox state is recomputed from mSelectedMembers on every bind, so a recycled view
        // never keeps the previous row's selection.
        if (mSelectedMembers.contains((String) assort.getHashList().getValueIndex(groupPosition, childPosition))) {
            viewHolder.friend_checkBox.setSelected(true);
        } else {
            viewHolder.friend_checkBox.setSelected(false);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The row count of a group is the size of that key's value list in the hash list.
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return assort.getHashList().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_item, null);
            convertView.setClickable(true);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        // The header label is assort.getFirstChar applied to the group's first entry. This reads
        // child 0, so it relies on every group holding at least one entry.
        textView.setText(assort.getFirstChar((String) assort.getHashList().getValueIndex(groupPosition, 0)));
        return convertView;
    }

    /**
     * Returns the same AssortPinyinList instance that all the getters read. Any change made to it
     * through this reference changes what the list reports.
     */
    public AssortPinyinList getAssort() {
        return assort;
    }

    /**
     * Caches the row's views on the convertView tag so that rebinding a recycled row skips the
     * findViewById lookups.
     */
    class ViewHolder {
        TextView textView;
        ImageView head;
        ImageView friend_checkBox;
        View name_layout;
    }

    /**
     * Toggles the selection of a member and notifies the listener.
     */
    class MyOnClickListener implements android.view.View.OnClickListener {

        /**
         * group and child identify the entry that was bound when the listener was created. The
         * holder lets a click flip the checkbox immediately, without a rebind.
         */
        int group;
        int child;
        ViewHolder holder;

        public MyOnClickListener(int group, int child, ViewHolder holder) {
            super();
            this.group = group;
            this.child = child;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // The toggle tests membership of the packed string. An entry is added only when
            // absent, so the list never holds the same string twice, and remove drops the single
            // copy.
            if (mSelectedMembers.contains((String) assort.getHashList().getValueIndex(this.group, this.child))) {
                mSelectedMembers.remove((String) assort.getHashList().getValueIndex(this.group, this.child));
                holder.friend_checkBox.setSelected(false);
            } else {
                mSelectedMembers.add((String) assort.getHashList().getValueIndex(this.group, this.child));
                holder.friend_checkBox.setSelected(true);
            }

            // The listener receives the live mSelectedMembers list itself after every toggle. It
            // must be registered with setOnMemberSelectedListener before the first click.
            onMemberSelectedListener.MemberClick(mSelectedMembers);
        }

    }

    public OnMemberSelectedListener onMemberSelectedListener;

    public void setOnMemberSelectedListener(OnMemberSelectedListener onMemberSelectedListener) {
        this.onMemberSelectedListener = onMemberSelectedListener;
    }


    /**
     * Callback invoked with the packed "name,photo。id" strings of all members selected so far, in
     * the order they were selected.
     */
    public interface OnMemberSelectedListener {
        public void MemberClick(List<String> Members);
    }
}
