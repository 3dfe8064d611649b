/*
 * Binds each Circles post in the list into a reusable row showing avatar, name, time, text with an
 * expand toggle, picture grid, shared link, likes and comments, and wires taps to profile, image
 * viewer, link page, like, comment, reply and delete actions. Row click handlers record the tapped
 * row in selectIndex and copy its counts into praiseNum or commetnNum (plus deletePosition for
 * comments). They then start RelateMeAysncLike or RelateMeAsyncComment, or call into
 * RelateToMeActivity. The update methods read those same fields to patch allCircles in place and
 * call notifyDataSetChanged, so each update applies to the row tapped last before the result
 * arrives. Names that StringHelper.isPhoneCDMAValid accepts are shown with their middle four
 * characters replaced by secretStr.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.CircleHttpWebActivity;
import com.ixvarex.remoteyun.activity.HomeCircleActivity;
import com.ixvarex.remoteyun.activity.ImagePagerActivity;
import com.ixvarex.remoteyun.activity.RelateToMeActivity;
import com.ixvarex.remoteyun.aysnc.RelateMeAsyncComment;
import com.ixvarex.remoteyun.aysnc.RelateMeAysncLike;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.bean.CirclePraise;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
import com.ixvarex.remoteyun.widget.utils.MyListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class RelateToMeListAdapter extends BaseAdapter implements OnClickListener {
	RelateMeAysncLike circleLikeAysnc = null;
	InputMethodManager imm;
	CircleCommentListAdapter circleCommentListAdapter;
	Circles circles;
	LayoutInflater mInflater;
	List<Circles> allCircles;	
	RelateToMeActivity activity;
	LinearLayout allLinearLayout;
	/**
	 * Row index written by every row action; updatePraiseWidget, updateCommentsWidget,
	 * updateCircles and updateComments all act on allCircles at this index.
	 */
	int selectIndex;
	PopupWindow commentPopWindow;
	RelateMeAsyncComment circleAsyncComment = null;
	CircleComments comment;
	/**
	 * Counts copied from the tapped post when like or comment is pressed; the update methods step
	 * them by one and write them back as strings, e.g. a praise count of "4" becomes "5" after a
	 * like.
	 */
	int praiseNum = 0, commetnNum = 0;
	String httpUrl = "";
	/**
	 * Index inside the tapped post's comment list, set on a comment tap and used by updateComments
	 * to remove that entry.
	 */
	int deletePosition = 0;
	ImageLoader imageLoader;
	/**
	 * commentID is filled by setCommentSuccessId; while it is empty, a locally added comment gets
	 * id "0". userId decides which delete buttons show and whose comments can be removed.
	 */
	String commentID = "", userId, userName;
	/**
	 * Inserted in place of characters 3 to 6 of names masked as phone numbers.
	 */
	String secretStr = "****";
	/**
	 * The list reference is kept as given, so the removals and insertions done by the update
	 * methods change the caller's list as well.
	 */
	public RelateToMeListAdapter(RelateToMeActivity activity,
			List<Circles> allCircles, InputMethodManager imm, LinearLayout allLinearLayout,final String userId, String userName) {
		this.imm = imm;
		mInflater = (LayoutInflater.from(activity));
		this.allCircles = allCircles;
		this.activity = activity;
		this.allLinearLayout = allLinearLayout;
		this.imageLoader = ImageLoader.getInstance();
		this.userId = userId;
		this.userName = userName;
	}

	@Override
	public int getCount() {
		return allCircles.size();
	}

	@Override
	public Object getItem(int position) {
		return allCircles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The item id is simply the position, so ids shift when a post is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		circles = allCircles.get(position);
		final List<CirclePic> circlePics = allCircles.get(position)
				.getCirclePics();

		final List<CirclePraise> circlePraises = allCircles.get(position)
				.getCirclePraises();

		final List<CircleComments> circleComments = allCircles.get(position)
				.getCircleComments();

		if (convertView == null) {
			// Inflated without attaching to a parent so the list view supplies the layout params;
			// no view holder is kept, so the children are looked up again on every bind.
			convertView = mInflater.inflate(
					R.layout.fragment_wky_circle_listview_item, null, false);
		}
		ImageView userHead = (ImageView) convertView
				.findViewById(R.id.circle_user_head);
		TextView userName = (TextView) convertView
				.findViewById(R.id.circle_user_name);
		TextView publishTime = (TextView) convertView
				.findViewById(R.id.circle_user_publish_time);
		final TextView userContent = (TextView) convertView
				.findViewById(R.id.circle_user_content);
		final TextView lookMoreText = (TextView) convertView
				.findViewById(R.id.circle_look_more);
		
		final MyGridView picGrid = (MyGridView) convertView.findViewById(R.id.circle_gridview_pics);
		LinearLayout httpLayout = (LinearLayout) convertView
				.findViewById(R.id.circle_layout_http);
		ImageView httpLogo = (ImageView) convertView
				.findViewById(R.id.circle_http_logo);
		TextView httpTitle = (TextView) convertView
				.findViewById(R.id.circle_http_title);
		TextView praiseBtn = (TextView) convertView
				.findViewById(R.id.circle_item_btn_praise);
		TextView commentBtn = (TextView) convertView
				.findViewById(R.id.circle_item_btn_comment);
		final RelativeLayout layoutLikes = (RelativeLayout) convertView
				.findViewById(R.id.layout_likes);
		final ImageView circleImage = (ImageView) convertView
				.findViewById(R.id.circle_img);
		TextView praiseListText = (TextView) convertView
				.findViewById(R.id.circle_item_praise_list);

		final LinearLayout commentLayout = (LinearLayout) convertView
				.findViewById(R.id.circle_layout_comment);
		MyListView commentListView = (MyListView) convertView
				.findViewById(R.id.circle_item_comment_list);
		ImageView deleteCircleBtn = (ImageView) convertView.findViewById(R.id.delete_);
		
		//发布者一致才显示删除按钮
		if(circles.getUserId().equals(userId))
			deleteCircleBtn.setVisibility(View.VISIBLE);
		else
			deleteCircleBtn.setVisibility(View.GONE);

		// 评论
		if (circleComments.size() > 0) {
			commentLayout.setVisibility(View.VISIBLE);
			// A new comment adapter is built on every bind so the nested list always shows this
			// post's comments, not a recycled row's.
			circleCommentListAdapter = new CircleCommentListAdapter(activity,
					circleComments);
			commentListView.setAdapter(circleCommentListAdapter);
			commentListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int curPosition, long id) {
					// Records the row, the comment index and the post's comment count so that
					// updateComments or updateCommentsWidget can later patch this post.
					selectIndex = position;
					deletePosition = curPosition;
					circles = allCircles.get(position);
					comment = circleComments.get(curPosition);
					// getCommentNum must hold a decimal string, otherwise Integer.valueOf throws
					// NumberFormatException.
					commetnNum = Integer.valueOf(circles.getCommentNum());
					View commentView = mInflater
							.inflate(R.layout.pop_comment, null);
					final EditText edit_comment = (EditText) commentView
							.findViewById(R.id.edit_comment);
					//自己发布的评论则删除，否则弹出回复框
					if(comment.getFromUserId().equals(userId))
					{
						// Both activity calls run back to back in this order; no popup is created
						// on this path.
						activity.showDeleteDialog();
						activity.deleteComment(comment.getCommentId());
					}else
					{
						String praiseName1 = comment.getFromUserName();
	    				if(StringHelper.isPhoneCDMAValid(praiseName1))
	    				{
	    					// For an 11-character name such as 12345678901 this gives 123****8901;
	    					// substring(7, 11) needs at least 11 characters.
	    					praiseName1 = praiseName1.substring(0, 3) +secretStr +praiseName1.substring(7, 11);
	    				}
						edit_comment.setHint("回复" + praiseName1 + ":");
						// The popup spans Constants.windowWidth and is anchored at the bottom of
						// allLinearLayout; the transparent background together with
						// setOutsideTouchable lets an outside touch close it, and ADJUST_RESIZE
						// keeps it above the keyboard.
						commentPopWindow = new PopupWindow(commentView,
								Constants.windowWidth, LayoutParams.WRAP_CONTENT);
						commentPopWindow.setFocusable(true);
						commentPopWindow.setOutsideTouchable(true);
						ColorDrawable drawable = new ColorDrawable(0x00000000);
						commentPopWindow.setBackgroundDrawable(drawable);
						commentPopWindow
								.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
						commentPopWindow.showAtLocation(allLinearLayout,
								Gravity.BOTTOM, 0, 0);
						edit_comment.requestFocus();
						// toggleSoftInput shows the keyboard for the focused field when it is
						// currently hidden.
						imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						commentPopWindow.setOnDismissListener(new OnDismissListener() {
							@Override
							public void onDismiss() {
								// Clearing the field on dismiss drops the reference to the closed
								// popup.
								commentPopWindow = null;
							}
						});
					}
					Button send_comment = (Button) commentView
							.findViewById(R.id.send_comment);
					send_comment.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Empty text only shows a toast and leaves the popup open. Non-empty
							// text is also copied into Constants.CIRCLE_INPUT_CONTENT because
							// updateCommentsWidget takes the new comment's body from there.
							if (edit_comment.getText().toString().length() > 0) {
								Constants.CIRCLE_INPUT_CONTENT = edit_comment
										.getText().toString();
								String content = edit_comment.getText()
										.toString();
								if (RelateToMeActivity
										.isConnNet(activity)) {
									// A reply to someone else passes that user's id and name as
									// the target; the own-comment branch sends empty target
									// values.
									if(comment.getFromUserId().equals(userId))
									{
										circleAsyncComment = new RelateMeAsyncComment(
												activity, RelateToMeListAdapter.this, content, "",
												"");
										circleAsyncComment.execute(circles);
									}else
									{
										circleAsyncComment = new RelateMeAsyncComment(
												activity, RelateToMeListAdapter.this, content, comment.getFromUserId(),
												comment.getFromUserName());
										circleAsyncComment.execute(circles);
									}
									
								} else {
									Toast.makeText(activity, "请检查您的网络~",
											Toast.LENGTH_LONG).show();
								}
								// The popup closes after a send attempt whether or not the network
								// check passed.
								commentPopWindow.dismiss();
							} else {
								Toast.makeText(activity, "请输入评论的内容~",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			});
		} else {
			commentLayout.setVisibility(View.GONE);
		}

		// Names are masked like the author's and joined with ", ", then the count is appended:
		// likers A and B give "A, B2人觉得很赞！".
		if (circlePraises.size() > 0) {
			layoutLikes.setVisibility(View.VISIBLE);
			circleImage.setVisibility(View.VISIBLE);
			String liketext = "";
			for (int i = 0; i < circlePraises.size(); i++) {
				if (i != circlePraises.size() - 1){
					String praiseName = circlePraises.get(i).getPraiseUserName();
					if(StringHelper.isPhoneCDMAValid(praiseName))
					{
						praiseName = praiseName.substring(0, 3) + secretStr + praiseName.substring(7, 11);
					}
					liketext += praiseName + ", ";
				}else
				{
					String praiseName1 = circlePraises.get(i).getPraiseUserName();
					if(StringHelper.isPhoneCDMAValid(praiseName1))
					{
						praiseName1 = praiseName1.substring(0, 3) + secretStr + praiseName1.substring(7, 11);
					}
					liketext += praiseName1;
				}
			}
			liketext += circlePraises.size() + "人觉得很赞！";
			praiseListText.setText(liketext);
		} else {
			layoutLikes.setVisibility(View.GONE);
			circleImage.setVisibility(View.GONE);
		}
		String icon_url = circles.getUserPhoto();
		// A null or empty photo URL is normalized before the cache lookup and the load.
		if(StringHelper.isNullOrEmpty(icon_url))
		{
			icon_url = "";
		}
		// A bitmap already in the loader's memory cache is set at once; otherwise displayImage
		// loads it asynchronously with Constants.roundOptions.
		Bitmap bits = (Bitmap) imageLoader.getMemoryCache().get(icon_url);
		if (bits != null) {
			userHead.setImageBitmap(bits);
		} else {
			imageLoader.displayImage(icon_url, userHead, Constants.roundOptions);
		}

		// Avatar and name taps both open HomeCircleActivity for the post's author, passing the
		// unmasked user id and name.
		userHead.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circles = allCircles.get(position);
				Intent intent = new Intent(activity, HomeCircleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", circles.getUserId());
				bundle.putString("userName", circles.getUserName());
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		String fullUserName = circles.getUserName();
		// Only the displayed name is masked; the author's full name is still sent to the profile
		// screen.
		if(StringHelper.isPhoneCDMAValid(circles.getUserName()))
		{
			userName.setText(fullUserName.substring(0, 3) + secretStr + fullUserName.substring(7, 11));
		}else
		{
			userName.setText(fullUserName);
		}
		
		userName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				circles = allCircles.get(position);
				Intent intent = new Intent(activity, HomeCircleActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("userId", circles.getUserId());
				bundle.putString("userName", circles.getUserName());
				intent.putExtras(bundle);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		publishTime.setText(DateUtils.friendly_time(circles
				.getReleaseTime()));
		
		//显示图片
		if(circlePics.size() > 0)
		{
			// One or two pictures use two columns and three or more use three; the grid is hidden
			// when there are none.
			if (circlePics.size() == 1 || circlePics.size() == 2) {
				picGrid.setNumColumns(2);
			}
			else if (circlePics.size() >= 3) {
				picGrid.setNumColumns(3);
			}
			picGrid.setVisibility(View.VISIBLE);
			picGrid.setAdapter(new MyImageAdapter(activity, circlePics, picGrid));
			picGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int itemPosition,long id) 
				{
					// Both extras get the same URL for every picture, and the tapped index tells
					// ImagePagerActivity which one to open first.
					ArrayList<String> imageSmalls = new ArrayList<String>();
					ArrayList<String> imageBigs = new ArrayList<String>();
	        		Intent intent = new Intent(activity, ImagePagerActivity.class);
	        		for (CirclePic cp : circlePics) {
	        			imageSmalls.add(cp.getPicUrl());
	        			imageBigs.add(cp.getPicUrl());
					}
	    			intent.putStringArrayListExtra("imageSmall", imageSmalls);
	    			intent.putStringArrayListExtra("imageBig", imageBigs);
	    			intent.putExtra("position", itemPosition);
	        		activity.startActivity(intent);
				}
			});
		}else
		{
			picGrid.setVisibility(View.GONE);
		}
		// The link card appears only when the post has a release URL; its logo follows the same
		// cache-then-load path as the avatar, using Constants.circleOptions.
		if (StringHelper.isNullOrEmpty(circles.getReleaseUrl())) {
			httpLayout.setVisibility(View.GONE);
		} else {
			httpLayout.setVisibility(View.VISIBLE);
			String icon_url1 = circles.getLinkPhoto();
			if(StringHelper.isNullOrEmpty(icon_url1))
			{
				icon_url1 = "";
			}
			Bitmap bits1 = (Bitmap) imageLoader.getMemoryCache().get(icon_url1);
			if (bits1 != null) {
				httpLogo.setImageBitmap(bits1);
			} else {
				imageLoader.displayImage(icon_url1, httpLogo, Constants.circleOptions);
			}
			httpTitle.setText(circles.getLinkTitle());

			httpLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The URL and title are read again from the post at the captured position when
					// tapped, not from the bind-time values.
					circles = allCircles.get(position);
					httpUrl = circles.getReleaseUrl();
					Intent intent = new Intent(activity,
							CircleHttpWebActivity.class);
					intent.putExtra("httpUrl", httpUrl);
					intent.putExtra("linkTitle", circles.getLinkTitle());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					
				}
			});
		}

		String content = circles.getReleaseContent();
		// getReleaseContent must not be null here, since equals and length are called on it
		// directly.
		if (content.equals("")) {
			userContent.setVisibility(View.GONE);
		}
		
		// Under 80 characters the full text is shown with no line limit; 80 or more starts at
		// three lines with a 查看全文 toggle; empty text hides both views.
		if(content.length() < 80 && content.length() > 0)
		{
			lookMoreText.setVisibility(View.GONE);
			userContent.setVisibility(View.VISIBLE);
			// Ellipsize and line limits are reset because a recycled row may still carry the
			// three-line setup of a long post.
			userContent.setEllipsize(null);
			userContent.setMinLines(0);
			userContent.setMaxLines(Integer.MAX_VALUE);
			userContent.setText(circles.getReleaseContent());
		}else if(content.length() >= 80)
		{
			lookMoreText.setVisibility(View.VISIBLE);
			lookMoreText.setText("查看全文");
			userContent.setVisibility(View.VISIBLE);
			userContent.setLines(3);
			userContent.setText(circles.getReleaseContent());
			lookMoreText.setOnClickListener(new OnClickListener() {
				// The expanded flag belongs to this listener, so every bind installs a new
				// listener that starts collapsed, matching setLines(3) above.
				boolean fag = false;
				@Override
				public void onClick(View v) {
					if(!fag)
					{
						userContent.setEllipsize(null);
						userContent.setSingleLine(false);
						lookMoreText.setText("收起");
						fag = true;
					}
					else
					{
						userContent.setEllipsize(TextUtils.TruncateAt.END);
						userContent.setLines(3);
						lookMoreText.setText("查看全文");
						fag = false;
					}							
				}
			});
		}else if(content.length() == 0)
		{
			userContent.setVisibility(View.GONE);
			lookMoreText.setVisibility(View.GONE);
		}

		// A praise state other than "0" or "1" leaves whatever selected state the recycled view
		// already had.
		if (circles.getPraiseState().equals("0")) {
			praiseBtn.setSelected(false);
		} else if (circles.getPraiseState().equals("1")) {
			praiseBtn.setSelected(true);
		}		
		praiseBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saves the row and its like count; updatePraiseWidget later flips the like based
				// on the post's praise state.
				selectIndex = position;
				circles = allCircles.get(position);
				praiseNum = Integer.valueOf(circles.getPraiseNum());
				if (RelateToMeActivity.isConnNet(activity)) {
					circleLikeAysnc = new RelateMeAysncLike(activity, RelateToMeListAdapter.this);
					circleLikeAysnc.execute(circles);
				} else {
					Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG)
							.show();
				}
			}
		});
		commentBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Opens a top-level comment popup: the body and the send handler are built before
				// the popup exists, and the popup is assigned before any send can happen.
				selectIndex = position;
				circles = allCircles.get(position);
				commetnNum = Integer.valueOf(circles.getCommentNum());
				View commentView = mInflater.inflate(R.layout.pop_comment, null);
				final EditText edit_comment = (EditText) commentView.findViewById(R.id.edit_comment);
				edit_comment.setHint("说点什么吧");
				Button send_comment = (Button) commentView.findViewById(R.id.send_comment);
				send_comment.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						selectIndex = position;
						if (edit_comment.getText().toString().length() > 0) {
							Constants.CIRCLE_INPUT_CONTENT = edit_comment.getText().toString();
							String content = edit_comment.getText().toString();
							if (RelateToMeActivity.isConnNet(activity)) {
								circleAsyncComment = new RelateMeAsyncComment(activity,RelateToMeListAdapter.this, content, "",	"");
								circleAsyncComment.execute(allCircles.get(position));
							} else {
								Toast.makeText(activity, "请检查您的网络~",Toast.LENGTH_LONG).show();
							}
							// Sends against the row at the captured position, not the shared
							// circles field.
							commentPopWindow.dismiss();
						} else {
							Toast.makeText(activity, "请输入评论的内容~", Toast.LENGTH_SHORT).show();
						}
					}
				});
				commentPopWindow = new PopupWindow(commentView,Constants.windowWidth, LayoutParams.WRAP_CONTENT);
				commentPopWindow.setFocusable(true);
				commentPopWindow.setOutsideTouchable(true);
				ColorDrawable drawable = new ColorDrawable(0x00000000);
				commentPopWindow.setBackgroundDrawable(drawable);
				commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				commentPopWindow.showAtLocation(allLinearLayout,Gravity.BOTTOM, 0, 0);
				edit_comment.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				commentPopWindow.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						commentPopWindow = null;
					}
				});
			}
		});
		// Labels show the server counts as strings, which the update methods rewrite after each
		// like or comment.
		praiseBtn.setText("赞(" + circles.getPraiseNum() + ")");
		commentBtn.setText("评论(" + circles.getCommentNum() + ")");
		
		deleteCircleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets selectIndex first so that updateCircles removes this row once the activity
				// reports the deletion.
				selectIndex = position;
				circles = allCircles.get(position);
				activity.deleteCircle(circles.getCircleInfoId());
			}
		});

		return convertView;
	}

	//更新赞
	public void updatePraiseWidget() {
		// Toggles the like locally: any state other than "0" counts as liked and is undone.
		// Example: praiseNum 5 with state "1" becomes 4 and state "0", and the first praise entry
		// with the current user's id is removed; with state "0" it becomes 6 and state "1", and a
		// new entry goes to the front so the user's name leads the likes text.
		List<String> praiseUserIds = new ArrayList<String>();
		Circles selectCircle = allCircles.get(selectIndex);
		if (!selectCircle.getPraiseState().equals("0")) {// 取消赞
			praiseNum--;
			selectCircle.setPraiseState("0");
			selectCircle.setPraiseNum(String.valueOf(praiseNum));
			List<CirclePraise> praises = selectCircle.getCirclePraises();
			for(int i = 0; i < praises.size(); i++)
			{
				praiseUserIds.add(praises.get(i).getPraiseUserId());
			}
			int userIndex = praiseUserIds.indexOf(userId);
			if (userIndex >= 0)
				praises.remove(userIndex);
			selectCircle.setCirclePraises(praises);
		} else {// 赞
			praiseNum++;
			selectCircle.setPraiseState("1");
			selectCircle.setPraiseNum(String.valueOf(praiseNum));
			List<CirclePraise> praises = selectCircle.getCirclePraises();
			CirclePraise cp = new CirclePraise();
			cp.setPraiseUserId(userId);
			cp.setPraiseUserName(userName);
			praises.add(0, cp);
			selectCircle.setCirclePraises(praises);
		}
		// The post object is removed and reinserted at selectIndex, then the list is redrawn with
		// the new state, count and likers.
		allCircles.remove(selectCircle);
		allCircles.add(selectIndex, selectCircle);
		this.notifyDataSetChanged();
	}

	//评论成功更新评论Widget
	public void updateCommentsWidget(String toUserId,String toUserName) {
		// Appends the current user's comment to the end of the selected post, taking the body from
		// Constants.CIRCLE_INPUT_CONTENT and the id from commentID. Empty target id and name mean
		// a top-level comment. commentID keeps whatever setCommentSuccessId stored last.
		commetnNum++;
		Circles selectCircle = allCircles.get(selectIndex);
		selectCircle.setCommentNum(String.valueOf(commetnNum));
		List<CircleComments> comments = selectCircle.getCircleComments();
		CircleComments cComment = new CircleComments();
		cComment.setFromUserId(userId);
		cComment.setFromUserName(userName);
		cComment.setToUserId(toUserId);
		cComment.setToUserName(toUserName);
		if (commentID.equals(""))
		{
			cComment.setCommentId("0");
		}else
		{
			cComment.setCommentId(commentID);
		}
		cComment.setFromComment(Constants.CIRCLE_INPUT_CONTENT);
		comments.add(cComment);
		selectCircle.setCircleComments(comments);
		allCircles.remove(selectIndex);
		allCircles.add(selectIndex, selectCircle);
		this.notifyDataSetChanged();
	}
	//删除朋友圈Widget
	public void updateCircles() {
		// Drops the post at selectIndex, which is the row whose delete button was last pressed.
		allCircles.remove(selectIndex);
		this.notifyDataSetChanged();
	}
	//删除评论Widget
	public void updateComments()
	{
		// Decrements the saved comment count and removes the comment at deletePosition from the
		// selected post; both values come from the last comment tap.
		commetnNum--;
		Circles selectCircle = allCircles.get(selectIndex);
		selectCircle.setCommentNum(String.valueOf(commetnNum));
		List<CircleComments> comments = selectCircle.getCircleComments();
		comments.remove(deletePosition);
		selectCircle.setCircleComments(comments);
		this.notifyDataSetChanged();
	}

	/**
	 * 方法描述：动态设置listview的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Adds up each row's height measured with unspecified specs, plus one divider per row; a
		// null adapter leaves the height unchanged. Example: three 40px rows with 1px dividers
		// give 123.
		if (listAdapter != null) {
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) {
				// Each row is given a freshly inflated comment item as its convertView, so the
				// measured views are used only for sizing.
				View listItem = listAdapter.getView(i, LayoutInflater.from(
						activity).inflate(R.layout.listview_item_circle_comment,
						null), listView);

				listItem.measure(0, 0); // 计算子项View的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (listAdapter.getCount()));
			// listView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			listView.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		// Only circle_layout_http is handled, and it reads the shared circles field, which holds
		// whichever post was bound or tapped last.
		switch (v.getId()) {
			case R.id.circle_layout_http:
				httpUrl = circles.getReleaseUrl();
				Intent intent = new Intent(activity, CircleHttpWebActivity.class);
				intent.putExtra("httpUrl", httpUrl);
				intent.putExtra("linkTitle", circles.getLinkTitle());
				activity.startActivity(intent);
				break;
	
			default:
				break;
		}
	}
	//评论成功之后返回的评论Id
	public void setCommentSuccessId(String commentContent)
	{
		// Stores the id of the last successful comment so that updateCommentsWidget can give the
		// new local entry that id.
		commentID = commentContent;
	}
	
	protected String getStringSharePreferences(String filename, String key) {
		// Mode 0 is MODE_PRIVATE; a missing key returns "" here and false in the boolean variant.
		SharedPreferences settings = activity.getSharedPreferences(filename, 0);
		return settings.getString(key, "");
	}

	protected boolean getBooleanSharePreferences(String filename, String key) {
		SharedPreferences settings = activity.getSharedPreferences(filename, 0);
		return settings.getBoolean(key, false);
	}
}
