/*
 * Builds a dialog anchored to the bottom of the screen that lists the strings in agencyLists, one
 * centered row each. Choosing a row dismisses the dialog and reports that row's index. The cancel
 * button, a tap outside or the back key cancels the dialog and runs the cancel listener.
 * showAtBottom is shared with ActionSheetTwo to set the content and place the window full width at
 * the bottom.
 */
package com.ixvarex.remoteyun.widget.button;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;

import java.util.List;

/**
 * 从底部弹出的选项列表,每项一行,选中后回调所选的序号。
 */
public class ActionSheet {

	public interface OnActionSheetSelected {
		void onActionClick(View v, int whichButton);
	}

	private List<String> agencyLists;

	public ActionSheet(Context context, List<String> agencyLists) {
		this.agencyLists = agencyLists;
	}

	public ActionSheet(Fragment fragment, List<String> agencyLists) {
		this.agencyLists = agencyLists;
	}

	/**
	 * The list is read only when a sheet is next shown; an open dialog keeps the rows it already
	 * has.
	 */
	public void setAgencyLists(List<String> agencyLists) {
		this.agencyLists = agencyLists;
	}

	public Dialog showSheetActivity(Context context, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		return show(context, actionSheetSelected, cancelListener);
	}

	public Dialog showSheet(Fragment fragment, OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		// The fragment must be attached, because its activity becomes the dialog's context.
		return show(fragment.getActivity(), actionSheetSelected, cancelListener);
	}

	private Dialog show(Context context, final OnActionSheetSelected actionSheetSelected,
			OnCancelListener cancelListener) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View layout = LayoutInflater.from(context).inflate(R.layout.actionsheet, null);
		LinearLayout items = (LinearLayout) layout.findViewById(R.id.actionsheet_items);
		// 14 dp is converted to pixels for the current screen, for example 28 px at density 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				context.getResources().getDisplayMetrics());
		for (int i = 0; i < agencyLists.size(); i++) {
			// Copied into a final local so each row's listener reports its own index.
			final int which = i;
			TextView item = new TextView(context);
			item.setText(agencyLists.get(i));
			item.setGravity(Gravity.CENTER);
			item.setPadding(padding, padding, padding, padding);
			item.setTextColor(Color.parseColor("#333333"));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog is dismissed, not cancelled, before the callback, so choosing a
					// row never runs the cancel listener.
					dialog.dismiss();
					actionSheetSelected.onActionClick(v, which);
				}
			});
			items.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		layout.findViewById(R.id.actionsheet_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// cancel, unlike dismiss, runs the cancel listener set in showAtBottom.
				dialog.cancel();
			}
		});
		return showAtBottom(dialog, layout, cancelListener);
	}

	static Dialog showAtBottom(Dialog dialog, View layout, OnCancelListener cancelListener) {
		dialog.setContentView(layout);
		// A touch outside the dialog counts as a cancel and also runs the cancel listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.setOnCancelListener(cancelListener);
		Window window = dialog.getWindow();
		// The window background is transparent, so only the layout's own background shows.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		// Width fills the screen and height wraps the rows.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
		return dialog;
	}
}
