/*
 * Shows a payment order screen with a fixed list of six banks, each row a logo and a name.
 * initBanks fills banks, and BankListAdapter reads that list for every row.
 * setListViewHeightBasedOnChildren then fixes the list's height to the sum of its rows, so the
 * whole list shows inside the enclosing scroll view.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.bean.Bank;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

// 支付订单
public class PaymentOrderActivity extends BaseActivity{
	
	ListView bankListView;
	LayoutInflater mInflater;
	ScrollView mScrollView;
	/**
	 * Null until initBanks runs, so it must be filled before the adapter is bound, since getCount
	 * reads it.
	 */
	List<Bank> banks = null;

	private TextView mTopTitleText = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeiKeApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_payment_order);
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("支付订单");
		mScrollView = (ScrollView) findViewById(R.id.scrollview_payment_order);
		// Starts the scroll view at the top.
		mScrollView.smoothScrollTo(0, 0);
		bankListView = (ListView) findViewById(R.id.listview_bank_lists);

		mInflater = LayoutInflater.from(this);
		initBanks();
		bankAdapter = new BankListAdapter();
		bankListView.setAdapter(bankAdapter);
		// Must follow setAdapter, since the height is computed from the bound adapter and the
		// method returns early without one.
		setListViewHeightBasedOnChildren(bankListView);
	}
	
	/**
	 * 关闭activity
	 * 
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}
	
	/**
	 * The order of the adds is the order of the rows on screen.
	 */
	private void initBanks(){
		banks = new ArrayList<Bank>();
		Bank bank1 = new Bank();
		bank1.setBank_logo(R.drawable.bank_construction);
		bank1.setBank_name("中国建设银行");
		banks.add(bank1);
		
		Bank bank2 = new Bank();
		bank2.setBank_logo(R.drawable.bank_indus);
		bank2.setBank_name("中国工商银行");
		banks.add(bank2);
		
		Bank bank3 = new Bank();
		bank3.setBank_logo(R.drawable.bank_agri);
		bank3.setBank_name("中国农业银行");
		banks.add(bank3);
		
		Bank bank4 = new Bank();
		bank4.setBank_logo(R.drawable.bank_merchants);
		bank4.setBank_name("招商银行");
		banks.add(bank4);
		
		Bank bank5 = new Bank();
		bank5.setBank_logo(R.drawable.bank_china);
		bank5.setBank_name("中国银行");
		banks.add(bank5);
		
		Bank bank6 = new Bank();
		bank6.setBank_logo(R.drawable.bank_communications);
		bank6.setBank_name("交通银行");
		banks.add(bank6);
	}
	
	class BankListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return banks.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the Bank, so row data must be read from
			// banks directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given, but the child views are still looked up on
			// every call.
			if(convertView == null){
				convertView = mInflater.inflate(R.layout.listview_item_bank, null, false);
			}
			ImageView bankLogo = (ImageView)convertView.findViewById(R.id.imageview_bank_logo);
			TextView bankName = (TextView)convertView.findViewById(R.id.textview_bank_name);
			bankLogo.setImageResource(banks.get(position).getBank_logo());
			bankName.setText(banks.get(position).getBank_name());
			return convertView;
		}
		
	}
	
	BankListAdapter bankAdapter;
	
	//按所有子项设置listview高度
	@Override
	public void setListViewHeightBasedOnChildren(ListView listView) {   
        ListAdapter listAdapter = listView.getAdapter();   
        if (listAdapter == null) {   
            // pre-condition   
            return;   
        }   
  
        int totalHeight = 0;   
        for (int i = 0,len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目   
            View listItem = listAdapter.getView(i, LayoutInflater.from(this).inflate(R.layout.listview_item_bank, null), listView);   
            listItem.measure(0, 0); // 计算子项View 的宽高   
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度   
        }   
  
        ViewGroup.LayoutParams params = listView.getLayoutParams();   
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));   
        // listView.getDividerHeight()获取子项间分隔符占用的高度   
        // params.height最后得到整个ListView完整显示需要的高度   
        listView.setLayoutParams(params);   
    }  
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page analytics: onPageStart here pairs with onPageEnd in onPause under the same page
		// name.
		MobclickAgent.onPageStart("支付订单");
		//统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("支付订单");
		//统计时长
		MobclickAgent.onPause(this);
	}

}
