/*
 * Lists users found by a friend search. Each row shows an avatar, a nickname and an add button
 * whose look depends on the friend relation. For relation "0" the button is active: a tap records
 * the row in selectIndex and asks AddFriendActivity to send a request for that contact id. Any
 * other value shows the added state and the button takes no taps. updateAddWidget and
 * updateDeleteWidget flip the relation of the row at selectIndex and redraw. So selectIndex must
 * name the intended row, set either by a tap or by setSelectIndex.
 */
package com.ixvarex.remoteyun.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.AddFriendActivity;
import com.ixvarex.remoteyun.bean.SearchFriend;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter{

    /**
     * Typed as AddFriendActivity rather than Context because the add button calls its
     * sendAddFriend.
     */
    AddFriendActivity context;
    List<SearchFriend> allFriend;
    LayoutInflater mInflater;
    ImageLoader imageLoader;
    /**
     * The row the next update acts on; it starts at 0, so an update before any tap or
     * setSelectIndex call changes the first row.
     */
    int selectIndex=0;
    public SearchFriendAdapter(AddFriendActivity context,List<SearchFriend> allFriend){
        this.context=context;
        this.allFriend=allFriend;
        mInflater=LayoutInflater.from(context);
        imageLoader=ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return allFriend.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the SearchFriend object itself, not its position.
        return allFriend.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SearchFriend searchFriend=allFriend.get(position);
        if (convertView == null) {
            // Children are looked up again on every call since no holder is cached.
            convertView = mInflater.inflate(R.layout.listview_item_search_friend, null, false);
        }
        ImageView userHead=(ImageView)convertView.findViewById(R.id.friend_user_head);
        TextView userName=(TextView)convertView.findViewById(R.id.friend_user_name);
        Button addBtn=(Button)convertView.findViewById(R.id.btn_add_friend);
        String logoUri = searchFriend.getContactPhoto();
        if (StringHelper.isNullOrEmpty(logoUri)) {
            logoUri = "";
        }
        // The avatar comes from the memory cache when present, otherwise it is loaded with the
        // friend display options.
        Object object = imageLoader.getMemoryCache().get(logoUri);
        Bitmap bitmap = (Bitmap) object;
        if (bitmap != null) {
            userHead.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(logoUri, userHead, Constants.myFriend);
        }

        userName.setText(searchFriend.getContactNickname());
        // Only exactly "0" counts as not yet a friend; null or any other value shows the added
        // state.
        if ("0".equals(searchFriend.getFriendRelation())){
            addBtn.setText("加好友");
            addBtn.setTextColor(context.getResources().getColor(R.color.white));

            addBtn.setBackgroundResource(R.drawable.btn_add_friend_selected);
            // The listener reads the item again by position at tap time, so it uses whatever
            // object the list holds at that moment.
            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectIndex=position;
                    SearchFriend searchFriend=allFriend.get(position);
                    context.sendAddFriend(searchFriend.getContactId());
                }
            });
        }else {
            // The listener is cleared because a recycled view may still carry one from an addable
            // row.
            addBtn.setOnClickListener(null);
            addBtn.setTextColor(context.getResources().getColor(R.color.font_color_04));
            addBtn.setText("已添加");
            addBtn.setBackgroundResource(R.drawable.icon_added_friend_);
        }

        return convertView;
    }

    /**
     * 更新好友状态
     */
    public void updateAddWidget(){
        // Removing and re-adding at the same index keeps the order and size, putting the same
        // object back with relation "1"; an out-of-range selectIndex makes the get throw.
        SearchFriend searchFriend=allFriend.get(selectIndex);
        searchFriend.setFriendRelation("1");
        allFriend.remove(selectIndex);
        allFriend.add(selectIndex,searchFriend);
        notifyDataSetChanged();
    }

    /**
     * 更新好友状态
     */
    public void updateDeleteWidget(){
        // The reverse of updateAddWidget: it sets the relation back to "0" so the row becomes
        // addable again.
        SearchFriend searchFriend=allFriend.get(selectIndex);
        searchFriend.setFriendRelation("0");
        allFriend.remove(selectIndex);
        allFriend.add(selectIndex,searchFriend);
        notifyDataSetChanged();
    }

    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
