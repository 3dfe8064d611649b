/*
 * Feeds a grid of group members, each cell a photo and name, and keeps the ids of selected members
 * in mSelectedMemberId. When microAttribution is "0", two extra cells follow the members: an add
 * icon at index size and a minus icon at size + 1. With isDelmember "1", each member cell toggles
 * its friend id in the selection and reports the whole list to the OnRingSelectedListener;
 * otherwise a tap passes the position to the OnMItemClickListener. Selection survives view
 * recycling because getView reads it back from mSelectedMemberId on each bind.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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
import com.ixvarex.remoteyun.bean.MicroMembers;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class MicroMembersAdapter extends BaseAdapter {
    Context mContext;
    List<MicroMembers> microList;
    LayoutInflater inflater;
    String microAttribution = "";
    /**
     * "1" turns on selection mode; any other value shows plain member cells.
     */
    String isDelmember = "0";
    // 监听
    public OnRingSelectedListener onRingSelectedListener;

    /**
     * Public and handed as-is to the listener, so the listener sees later changes too. The toggle
     * in MyOnClickListener keeps each id in it at most once.
     */
    public List<String> mSelectedMemberId = new ArrayList<String>();
// 点击事件要用的监听
    public  OnMItemClickListener onmItemClickListener;

    public MicroMembersAdapter(Context mContext, List<MicroMembers> microList,
                               String microAttribution) {
        this.mContext = mContext;
        this.microList = microList;
        this.microAttribution = microAttribution;
        inflater = LayoutInflater.from(mContext);
    }

    public void setMicroList(List<MicroMembers> microList) {
        // Neither refreshes the view nor clears the selection; call notifyDataSetChanged after it.
        this.microList = microList;
    }

    public void setIsDelmember(String isDelmember) {
        this.isDelmember = isDelmember;
    }


    public void clearmSelectedMemberId() {
        // Only empties the list; visible select icons change on the next bind.
        mSelectedMemberId.clear();
    }

    @Override
    public int getCount() {
        if ("0".equals(microAttribution)) {
            // The two extra cells have no entry in microList, so getItem only covers indexes below
            // microList.size().
            return microList.size() + 2;
        } else {
            return microList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        return microList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item_micro_members, null);
            holder.member_photo = (ImageView) convertView.findViewById(R.id.member_photo);
            holder.member_name = (TextView) convertView.findViewById(R.id.member_name);
            holder.view_del = convertView.findViewById(R.id.view_del);
            holder.member_btn_select = (ImageView) convertView.findViewById(R.id.member_btn_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (microList.size() == position) {
            holder.member_name.setVisibility(View.INVISIBLE);
            holder.member_photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_addpic_unfocused));
            holder.member_btn_select.setVisibility(View.GONE);
            // The extra cells drop any listener left by a recycled member cell and stop view_del
            // from taking clicks.
            holder.view_del.setOnClickListener(null);
            holder.view_del.setClickable(false);
        } else if (microList.size() + 1 == position) {
            holder.member_name.setVisibility(View.INVISIBLE);
            holder.member_photo.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_addpic_jian));
            holder.member_btn_select.setVisibility(View.GONE);
            holder.view_del.setOnClickListener(null);
            holder.view_del.setClickable(false);
        } else {
            String logoUri = microList.get(position).getFriendPhoto();// 成员图片
            // A null or empty photo URI becomes "", so the memory-cache lookup uses a non-null
            // key. A cached bitmap is shown at once; otherwise ImageLoader loads it with the
            // Constants.myFriend options.
            if (StringHelper.isNullOrEmpty(logoUri))
                logoUri = "";
            Bitmap bitmap = ImageLoader.getInstance().getMemoryCache()
                    .get(logoUri);
            if (bitmap != null) {
                holder.member_photo.setImageBitmap(bitmap);
            } else {
                ImageLoader.getInstance().displayImage(logoUri,
                        holder.member_photo, Constants.myFriend);
            }
            // Set visible again because a recycled view may come from an extra cell where the name
            // was hidden.
            holder.member_name.setVisibility(View.VISIBLE);
            holder.member_name.setText(microList.get(position).getFriendName());
            if ("1".equals(isDelmember)) {
                holder.member_btn_select.setVisibility(View.VISIBLE);
                // The id stored under "userid" in the "settings" preferences is compared with this
                // member's id, and a match hides the select button.
                if (getStringSharePreferences("settings", "userid").equals(microList.get(position).getFriendId()))
                    holder.member_btn_select.setVisibility(View.GONE);// 当前用户自己不能被选中
                // A new listener is attached on every bind, so it holds this bind's position and
                // holder.
                holder.view_del.setOnClickListener(new MyOnClickListener(position, holder));
                if (mSelectedMemberId.contains(microList.get(position).getFriendId())) {
                    holder.member_btn_select.setSelected(true);
                } else {
                    holder.member_btn_select.setSelected(false);
                }
            } else {
                holder.member_btn_select.setVisibility(View.GONE);
                holder.view_del.setOnClickListener(new MyOnItemClickListener(position));
            }
        }
        return convertView;
    }

    /**
     * Returns "" when the key is absent, so the comparison above never gets null from this method.
     */
    protected String getStringSharePreferences(String filename, String key) {
        SharedPreferences read = mContext.getSharedPreferences(filename,
                Context.MODE_PRIVATE);
        return read.getString(key, "");
    }

    class ViewHolder {
        ImageView member_photo;// 成员图片
        TextView member_name;// 成员名字
        ImageView member_btn_select;// 选择按钮
        View view_del;
    }

    class MyOnClickListener implements View.OnClickListener {
        int group;
        ViewHolder holder;

        public MyOnClickListener(int position, ViewHolder holder) {
            this.group = position;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {

            // Tapping toggles the id. An id already selected is removed and its icon cleared;
            // otherwise it is added and the icon selected. onRingSelectedListener is called
            // without a null check, so it must be set before selection mode is used.
            if (mSelectedMemberId.contains(microList.get(group).getFriendId())) {
                mSelectedMemberId.remove(microList.get(group).getFriendId());
                holder.member_btn_select.setSelected(false);
            } else {
                mSelectedMemberId.add(microList.get(group).getFriendId());
                holder.member_btn_select.setSelected(true);
            }
            onRingSelectedListener.RingClick(mSelectedMemberId);
        }
    }

    public void setOnRingSelectedListener(OnRingSelectedListener onRingSelectedListener) {
        this.onRingSelectedListener = onRingSelectedListener;
    }

    public interface OnRingSelectedListener {
        void RingClick(List<String> mSelectedMemberId);
    }

    class MyOnItemClickListener implements View.OnClickListener {
        int position;

        public MyOnItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener set the tap does nothing.
            if (onmItemClickListener != null) {
                onmItemClickListener.OnitemClick(position);
            }

        }
    }

    public void setOnMItemClickListener(OnMItemClickListener onmItemClickListener) {
        this.onmItemClickListener = onmItemClickListener;
    }

    public interface OnMItemClickListener {
        void OnitemClick(int position);
    }


}
