/*
 * An entry page with four tappable rows, each leading to one activity. onCreateView registers this
 * fragment as the click listener on all four rows, and onClick picks the target by view id.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.ChatHistoryActivity;
import com.ixvarex.remoteyun.activity.MyCirclesActivity;
import com.ixvarex.remoteyun.activity.ParyBranchActivity;
import com.ixvarex.remoteyun.activity.PhotoNewsActivity;
import com.ixvarex.remoteyun.base.BaseFragment;

/**
 * 发现页（首页第4页）：学习圈、三秦掠影、最近聊天、微支部的入口
 * */
public class WKYFindFragment extends BaseFragment implements OnClickListener {

	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container.
		view = inflater.inflate(R.layout.fragment_wky_find, null, false);
		view.findViewById(R.id.layout_find_circles).setOnClickListener(this);
		view.findViewById(R.id.layout_find_photonews).setOnClickListener(this);
		view.findViewById(R.id.layout_find_my_chats).setOnClickListener(this);
		view.findViewById(R.id.layout_find_pioneer_list).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Each matching id hands its activity class to openActivity; any other view falls to
		// default and does nothing.
		switch (v.getId()) {
		case R.id.layout_find_circles: // 学习圈
			openActivity(MyCirclesActivity.class);
			break;
		case R.id.layout_find_photonews: // 三秦掠影
			openActivity(PhotoNewsActivity.class);
			break;
		case R.id.layout_find_my_chats: // 最近聊天
			openActivity(ChatHistoryActivity.class);
			break;
		case R.id.layout_find_pioneer_list: // 微支部
			openActivity(ParyBranchActivity.class);
			break;
		default:
			break;
		}
	}
}
