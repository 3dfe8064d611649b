/*
 * Lets the user choose who can see a circle post: everyone, or only selected groups. The choice
 * lives in lickType plus an id string and a name string. On open it is seeded from the static
 * Constants.circleCanseeIds and Constants.circleCanseeNames. The title-bar "完成" button writes it
 * back there, cleared for public, and then closes. Picking groups is handed to
 * MicroRingSelectActivity, whose result fills the id and name fields.
 */
package com.ixvarex.remoteyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

public class CircleCanseeActivity extends BaseActivity implements View.OnClickListener {

    View view_cansee_public;
    ImageView im_cansee_public;
    View view_cansee_part;
    ImageView im_cansee_part;
    View view_cansee_check;
    TextView tv_cansee_check;

    /**
     * The pending selection stays local until "完成" copies it into Constants, so leaving through
     * finishActivity drops any change made here.
     */
    String circleCanseeIds = "";
    String circleCanseeNames = "";

    /**
     * Compared as a string, "0" or "1", in the 完成 handler; the row clicks and the stored selection
     * set it.
     */
    String lickType = "0";//0公开可见，1选择部分可见

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(CircleCanseeActivity.this);
        setContentView(R.layout.activity_circle_cansee);

        initTopBar();
        initView();
    }

    private void initView() {

        view_cansee_public = findViewById(R.id.view_cansee_public);
        im_cansee_public = (ImageView) findViewById(R.id.im_cansee_public);

        view_cansee_part = findViewById(R.id.view_cansee_part);
        im_cansee_part = (ImageView) findViewById(R.id.im_cansee_part);

        view_cansee_check = findViewById(R.id.view_cansee_check);
        tv_cansee_check = (TextView) findViewById(R.id.tv_cansee_check);  //选中可见

        view_cansee_public.setOnClickListener(this);
        view_cansee_part.setOnClickListener(this);
        view_cansee_check.setOnClickListener(this);

        // A stored selection opens the screen in partial mode with the check row shown and its
        // names listed; with none, the layout's own default state is kept.
        if (!StringHelper.isNullOrEmpty(Constants.circleCanseeIds)) {
            circleCanseeIds = Constants.circleCanseeIds;
            circleCanseeNames = Constants.circleCanseeNames;
            tv_cansee_check.setText(circleCanseeNames);

            lickType = "1";
            // The chosen option gets the drawable background and the other a plain white one;
            // onClick sets the same pair for each choice.
            im_cansee_part.setBackgroundResource(R.drawable.title_sure_btn_2);
            im_cansee_public.setBackgroundResource(R.color.white);
            view_cansee_check.setVisibility(View.VISIBLE);
        }
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.textview_public_top_title)).setText("谁可以看");
        TextView rightText = (TextView) findViewById(R.id.title_right_tv);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("完成");

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Public clears the shared strings, so later readers get an empty id list. Partial
                // needs a non-empty id string; otherwise a toast appears and the screen stays
                // open.
                if ("0".equals(lickType)) {
                    Constants.circleCanseeIds = "";
                    Constants.circleCanseeNames = "";
                } else {
                    if (StringHelper.isNullOrEmpty(circleCanseeIds)) {
                        showToast("请选择群组");
                        return;
                    }
                    Constants.circleCanseeIds = circleCanseeIds;
                    Constants.circleCanseeNames = circleCanseeNames;
                }

                finish();
                overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
            }
        });
    }

    /**
     * Closes without touching Constants, so any unsaved choice is discarded.
     */
    public void finishActivity(View v) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_cansee_public:
                // Switching to public only hides the check row; circleCanseeIds stays in memory,
                // so switching back to partial keeps the earlier groups.
                lickType = "0";
                im_cansee_public.setBackgroundResource(R.drawable.title_sure_btn_2);
                im_cansee_part.setBackgroundResource(R.color.white);
                view_cansee_check.setVisibility(View.GONE);
                break;
            case R.id.view_cansee_part:
                lickType = "1";
                im_cansee_part.setBackgroundResource(R.drawable.title_sure_btn_2);
                im_cansee_public.setBackgroundResource(R.color.white);
                view_cansee_check.setVisibility(View.VISIBLE);
                break;
            case R.id.view_cansee_check: //进入选中部分可见
                Intent intent = new Intent(CircleCanseeActivity.this, MicroRingSelectActivity.class);
                // The picker's result comes back to onActivityResult under request code 100.
                startActivityForResult(intent, 100);
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any non-null result replaces both fields, whatever the request or result code. A missing
        // extra leaves a field null, which 完成 treats as empty.
        if (data != null) {
            circleCanseeIds = data.getStringExtra("circleCanseeIds");
            circleCanseeNames = data.getStringExtra("circleCanseeNames");
            tv_cansee_check.setText(circleCanseeNames);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so Umeng pairs the
        // start and end of the page view.
        MobclickAgent.onPageEnd("谁可以看");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("谁可以看"); // 统计页面
        MobclickAgent.onResume(this);
    }
}
