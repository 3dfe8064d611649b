/*
 * Lists learning-experience entries, each row an EditText with date, edit, delete and save
 * controls that switch between a read mode and an edit mode. Every bind resets the row to read
 * mode and fills it from the list. The edit icon switches to edit mode; save returns to read mode
 * and, when CheckInternet.checkHttp passes, shows the activity's dialog and runs
 * AsyncSaveExperience with the typed text and the checkbox state. Delete runs AsyncDeleteLearnEx
 * on the row's entry, updateWidgets removes an entry and refreshes the list, and both tasks
 * receive this adapter.
 */
package com.ixvarex.remoteyun.adapter;

import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.LearningExperiencesActivity;
import com.ixvarex.remoteyun.aysnc.AsyncDeleteLearnEx;
import com.ixvarex.remoteyun.aysnc.AsyncSaveExperience;
import com.ixvarex.remoteyun.bean.LearningExperience;
import com.ixvarex.remoteyun.widget.utils.CheckInternet;
import com.ixvarex.remoteyun.widget.utils.DateUtils;

import java.util.List;

public class LearningExperiencesAdapter extends BaseAdapter {
    LayoutInflater mInflater;
    List<LearningExperience> experiences;

    /**
     * Text of the most recent save; each save click overwrites it.
     */
    String content;
    LearningExperiencesActivity mContext;
    AsyncDeleteLearnEx asyDetele;
    AsyncSaveExperience asyncSave;

    ConnectivityManager con;

    public LearningExperiencesAdapter(LearningExperiencesActivity context, List<LearningExperience> experiences, ConnectivityManager con) {
        this.mContext = context;
        this.experiences = experiences;
        mInflater = LayoutInflater.from(mContext);
        this.con = con;
    }

    @Override
    public int getCount() {
        return experiences.size();
    }

    @Override
    public Object getItem(int positon) {
        return experiences.get(positon);
    }

    @Override
    public long getItemId(int positon) {
        return positon;
    }

    @Override
    public View getView(final int position, View view, ViewGroup arg2) {
        try {
            // Rows are recycled, so the listeners below are attached again on every bind and
            // capture this bind's position; a recycled row never keeps the previous entry's
            // listeners.
            if (view == null)
                view = mInflater.inflate(R.layout.listview_item_learning_experiences, null, false);
            final EditText exContent = (EditText) view.findViewById(R.id.edittext_learn_ex_content);
            TextView exDate = (TextView) view.findViewById(R.id.textview_learn_ex_date);
            ImageView edit = (ImageView) view.findViewById(R.id.imageview_learn_ex_edit);
            final CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            final Button save = (Button) view.findViewById(R.id.btn_learn_ex_edit_save);
            final LinearLayout linear = (LinearLayout) view.findViewById(R.id.linear_learn_ex_edit_delete);
            final RelativeLayout saveBtnRela = (RelativeLayout) view.findViewById(R.id.rela_save_btn);

            ImageView deleteBtn = (ImageView) view.findViewById(R.id.imageview_learn_ex_delete);
            deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LearningExperience exp = experiences.get(position);
                    // Without a connection nothing is sent and the list is unchanged.
                    if (CheckInternet.checkHttp(mContext, con)) {
                        asyDetele = new AsyncDeleteLearnEx(mContext, LearningExperiencesAdapter.this);
                        asyDetele.execute(exp);
                    }
                }
            });
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                }
            });
            edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Edit mode: the text becomes editable, the checkbox and save area replace the
                    // edit/delete row, and the cursor moves to the end of the text.
                    exContent.setEnabled(true);
                    checkBox.setVisibility(View.VISIBLE);
                    saveBtnRela.setVisibility(View.VISIBLE);
                    linear.setVisibility(View.GONE);
                    exContent.requestFocus();
                    exContent.setSelection(exContent.getText().toString().length());
                }
            });
            save.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The row goes back to read mode whatever the network check returns. If no
                    // request was sent, the typed text stays in the field only until the row is
                    // bound again and refilled from the list.
                    exContent.setEnabled(false);
                    LearningExperience experience = experiences.get(position);
                    if (CheckInternet.checkHttp(mContext, con)) {
                        content = exContent.getText().toString();
                        // The dialog is shown before the task starts. A new task is built for each
                        // save, and setIsChecked is only called when the box is checked.
                        mContext.setDialogShow();
                        asyncSave = new AsyncSaveExperience(mContext, LearningExperiencesAdapter.this);
                        asyncSave.setContent(content);
                        if (checkBox.isChecked())
                            asyncSave.setIsChecked(true);
                        asyncSave.execute(experience);
                    }
                    checkBox.setVisibility(View.GONE);
                    saveBtnRela.setVisibility(View.GONE);
                    linear.setVisibility(View.VISIBLE);
                    exContent.clearFocus();
                }
            });
            // Reset to read mode on every bind, since a recycled view may still be in edit mode or
            // have the box checked from another row.
            exContent.setEnabled(false);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
            saveBtnRela.setVisibility(View.GONE);
            linear.setVisibility(View.VISIBLE);
            exDate.setText(DateUtils.friendly_time(experiences.get(position).getLearningTime()));// 时间
            exContent.setText(experiences.get(position).getLearningDec());// 心得内容
        } catch (Exception e) {
        }
        return view;
    }


    public void updateWidgets(LearningExperience exp) {

        try {
            // This removes the deleted entry, wherever it now is, and refreshes the list.
			experiences.remove(exp);
			// List.remove(Object) drops the first element equal to exp and changes nothing if none
			// matches. notifyDataSetChanged runs in both cases, so rows rebind with their new
			// positions.
			notifyDataSetChanged();
        } catch (Exception e) {

        }
    }


}
