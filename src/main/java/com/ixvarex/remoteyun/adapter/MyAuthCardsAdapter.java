/*
 * Lists authorisation cards. Each row shows the customer logo, card title, customer name, code and
 * a date cut from the effective time, over one of four background colours picked by position. The
 * logo comes from ImageLoader's memory cache when present and is loaded otherwise. A status badge
 * compares each card's customer id with the id given to the constructor: the matching card always
 * shows a using or overdue badge, while other cards show a badge only when overdue.
 */
package com.ixvarex.remoteyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.MyAuthCards;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class MyAuthCardsAdapter extends BaseAdapter {

    Context mContext;
    List<MyAuthCards> cards;
    LayoutInflater mInflater;
    ImageLoader imageLoader ;
    /**
     * Id of the customer whose card gets the always-visible badge. It is compared with each card's
     * id through equals, so card ids must be non-null, while this id may be null and then matches
     * nothing.
     */
    String customerId;

    public MyAuthCardsAdapter(Context context, List<MyAuthCards> cards, String customerId) {
        super();
        this.mContext = context;
        this.cards = cards;
        this.mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        this.customerId = customerId;
    }

    @Override
    public int getCount() {
        // The card list must be non-null, since there is no guard here or in getItem.
        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder {
        LinearLayout layout_linear;
        RelativeLayout rootLayout;
        ImageView customerLogo;
        TextView customerName;
        TextView authCardType;
        TextView authCardValidTime;
        ImageView isUsingImg;
        TextView authCardNumber;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate( R.layout.listview_item_my_auth_cards, null, false);
            holder = new ViewHolder();
            holder.layout_linear = (LinearLayout) convertView.findViewById(R.id.layout_linear);
            holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.layout_);
            holder.customerLogo = (ImageView) convertView.findViewById(R.id.customer_logo);
            holder.customerName = ((TextView) convertView.findViewById(R.id.customer_name));
            holder.authCardType = ((TextView) convertView.findViewById(R.id.textview_auth_card_type));
            holder.authCardNumber = ((TextView) convertView.findViewById(R.id.textview_auth_card_number));
            holder.authCardValidTime = ((TextView) convertView.findViewById(R.id.textview_auth_card_validtime));
            holder.isUsingImg = ((ImageView) convertView.findViewById(R.id.img_is_using));

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A photo accepted by StringHelper.isNullOrEmpty becomes an empty string. The cached
        // bitmap is used if the memory cache holds this key; otherwise displayImage loads it with
        // Constants.mainOptions.
        String photo = cards.get(position).getCustomerPhoto();
        if (StringHelper.isNullOrEmpty(photo)) photo = "";
        Bitmap bitmap = imageLoader.getMemoryCache().get(photo);
        if (null != bitmap) {
            holder.customerLogo.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(photo, holder.customerLogo, Constants.mainOptions);
        }

        // Card of the current customer: always show its state
        if (cards.get(position).getCustomerId().equals(customerId)) {
            holder.isUsingImg.setVisibility(View.VISIBLE);
            // Only the exact string "0" selects the using badge; any other value shows the overdue
            // one. A null flag would throw here.
            if(cards.get(position).getIsOverdue().equals("0")){
                holder.isUsingImg.setImageResource(R.drawable.item_card_using);
            }else{
                holder.isUsingImg.setImageResource(R.drawable.over_due);
            }
        } else {
            // Other cards: only mark them when overdue
        	if (cards.get(position).getIsOverdue().equals("0")) {
        	     // Visibility and image are assigned in every branch, even while the badge is
        	     // hidden. This ensures a recycled row carries no badge state over from its
        	     // previous card.
        	     holder.isUsingImg.setVisibility(View.GONE);
                holder.isUsingImg.setImageResource(R.drawable.item_card_using);
			}else{
				holder.isUsingImg.setVisibility(View.VISIBLE);
				 holder.isUsingImg.setImageResource(R.drawable.over_due);
			}
        }

        holder.customerName.setText(cards.get(position).getAuthTitle());
        // Wraps the customer name in full-width parentheses.
        holder.authCardType.setText("（" + cards.get(position).getCustomerName() + "）");
        holder.authCardNumber.setText("No:" + cards.get(position).getAuthCode());
        // Keeps the first ten characters of the effective time behind a fixed label. For example,
        // a 19-character value keeps characters 0 to 9. A value shorter than ten characters throws
        // StringIndexOutOfBoundsException.
        holder.authCardValidTime.setText("截止日期:" + cards.get(position).getAuthEffectiveTime().substring(0, 10));
        // Colours cycle every four rows; for example, position 5 gives 5 % 4 = 1, which selects
        // card_02. Positions are non-negative, so exactly one branch always runs.
        if (position % 4 == 0) {
            holder.rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.card_01));
        } else if (position % 4 == 1) {
            holder.rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.card_02));
        } else if (position % 4 == 2) {
            holder.rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.card_03));
        } else if (position % 4 == 3) {
            holder.rootLayout.setBackgroundColor(mContext.getResources().getColor(R.color.card_04));
        }
        return convertView;
    }

}
