/*
 * Shows a bottom dialog with a grid of Customs entries, each drawn as its name with its logo above
 * it. Tapping a cell dismisses the dialog and reports its position, and the cancel button cancels
 * the dialog. ActionSheet.showAtBottom handles placement and the cancel listener.
 */
package com.ixvarex.remoteyun.widget.button;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Customs;

import java.util.List;

/**
 * 从底部弹出的分享面板:每项是图标加名称,选中后回调所选的序号。
 */
public class ActionSheetTwo {

	public interface OnActionSheetSelected {
		void onActionClick(View v, int whichButton);
	}

	private List<Customs> agencyLists;

	public ActionSheetTwo(Activity activity, List<Customs> agencyLists) {
		this.agencyLists = agencyLists;
	}

	public void setAgencyLists(List<Customs> agencyLists) {
		this.agencyLists = agencyLists;
	}

	public Dialog showSheet(final Activity activity, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = LayoutInflater.from(activity).inflate(R.layout.actionsheet_two, null);
		GridView grid = (GridView) layout.findViewById(R.id.actionsheet_grid);
		// The adapter reads agencyLists through the enclosing object on every call, so it sees
		// whatever list the field holds at that moment.
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return agencyLists.size();
			}

			@Override
			public Object getItem(int position) {
				return agencyLists.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused, and each property is set again so no earlier text or
				// icon remains.
				TextView item = convertView == null ? new TextView(activity) : (TextView) convertView;
				item.setText(agencyLists.get(position).getCustom_name());
				// The logo is a drawable resource id placed above the text; 0 leaves that side
				// without a drawable.
				item.setCompoundDrawablesWithIntrinsicBounds(0, agencyLists.get(position).getCustom_logo(), 0, 0);
				item.setGravity(Gravity.CENTER);
				item.setTextColor(Color.parseColor("#333333"));
				return item;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dismissed rather than cancelled, so the cancel listener does not run on a
				// selection.
				dialog.dismiss();
				actionSheetSelected.onActionClick(view, position);
			}
		});
		layout.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		return ActionSheet.showAtBottom(dialog, layout, cancelListener);
	}
}
