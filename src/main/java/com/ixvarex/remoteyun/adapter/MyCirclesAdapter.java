/*
 * Binds each Circles post to a list row showing the author's avatar and name, the relative time,
 * the text, a picture grid, a link preview, the list of users who praised it and its comments.
 * Every row's handlers first re-read the login state from the "settings" preferences and open
 * LoginActivity when there is no user id. Praise, comment and delete clicks store the row index
 * and current counts in shared fields, then hand the post to MyCircleAysncLike,
 * MyCircleAsyncComment or the hosting activity. updatePraiseWidget, updateCommentsWidget,
 * updateCircles and updateComments read those fields, so each relies on a click handler having set
 * them for the same row first. The backing list is edited in place and then redrawn with
 * notifyDataSetChanged.
 */
package com.ixvarex.remoteyun.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils.TruncateAt;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.HomeCircleActivity;
import com.ixvarex.remoteyun.activity.ImagePagerActivity;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.activity.MyCirclesActivity;
import com.ixvarex.remoteyun.aysnc.MyCircleAsyncComment;
import com.ixvarex.remoteyun.aysnc.MyCircleAysncLike;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.bean.CirclePraise;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.activity.CircleHttpWebActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
import com.ixvarex.remoteyun.widget.utils.MyListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class MyCirclesAdapter extends BaseAdapter {
	/**
	 * Hosting activity: used for the network check, the comment and post delete calls, and as a
	 * constructor argument to both async tasks.
	 */
	MyCirclesActivity circleFragment;
	Activity activity;
	MyCircleAysncLike circleLikeAysnc = null;
	MyCircleAsyncComment circleAsyncComment = null;
	LayoutInflater mInflater;
	InputMethodManager imm;

	/**
	 * Shared backing list; the update methods edit it in place, so the caller's list changes too.
	 */
	List<Circles> allCircles;
	/**
	 * Scratch reference, overwritten by every getView call and every click handler; it does not
	 * stay tied to one row.
	 */
	Circles circles;
	LinearLayout allLinearLayout;
	// 评论弹窗
	PopupWindow commentPopWindow;
	/**
	 * Row index of the last praise, comment or delete action; the update methods act on this row.
	 */
	int selectIndex = 0;
	/**
	 * Praise count read from the post when the praise button was clicked; updatePraiseWidget
	 * raises or lowers it by one and writes it back.
	 */
	int praiseNum = 0;
	/**
	 * Comment count read at click time; updateCommentsWidget adds one and updateComments subtracts
	 * one before writing it back.
	 */
	int commetnNum = 0;
	ImageLoader imageLoader;
	String userId;
	String userNameStr;
	String httpUrl = "";
	/**
	 * Index, within the clicked post's comment list, of the comment that was tapped;
	 * updateComments removes the comment at this index.
	 */
	int deletePosition = 0;
	CircleComments comment;
	/**
	 * Id returned for the last sent comment, set through setCommentSuccessId; it is never cleared,
	 * so it keeps the last value given.
	 */
	String commentID = "";
	/**
	 * Mask placed between the kept characters when a name passes StringHelper.isPhoneCDMAValid.
	 */
	String secretStr = "****";//电话号码加密

	/**
	 * userId and userNameStr are only starting values; each click handler reloads them from the
	 * "settings" preferences.
	 */
	public MyCirclesAdapter(Activity activity, List<Circles> allCircles,
			InputMethodManager imm, MyCirclesActivity circleFragment,
			LinearLayout allLinearLayout, String userId, String userNameStr) {
		this.imm = imm;
		this.mInflater = LayoutInflater.from(activity);
		this.allCircles = allCircles;
		this.circleFragment = circleFragment;
		this.activity = activity;
		this.allLinearLayout = allLinearLayout;
		this.imageLoader = ImageLoader.getInstance();
		this.userId = userId;
		this.userNameStr = userNameStr;
	}

	/**
	 * 动态方式更新当前用户的信息
	 * 
	 * @param userId
	 */
	public void setCurUserId(String userId) {
		// Affects delete-icon visibility on the next bind and the id used by the update methods.
		this.userId = userId;
	}

	/**
	 * 重置数据
	 * 
	 * @param allCircles
	 */
	public void setList(List<Circles> allCircles) {
		// Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
		this.allCircles = allCircles;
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
		// The position doubles as the id, so ids move when rows are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		circles = allCircles.get(position);
		// 获取图片信息
		final List<CirclePic> circlePics = allCircles.get(position)
				.getCirclePics();
		// 获取点赞用户
		final List<CirclePraise> circlePraises = allCircles.get(position)
				.getCirclePraises();
		// 获取评论信息
		final List<CircleComments> circleComments = allCircles.get(position)
				.getCircleComments();

		if (convertView == null) {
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
		MyGridView picGrid = (MyGridView) convertView
				.findViewById(R.id.circle_gridview_pics);
		LinearLayout httpLayout = (LinearLayout) convertView
				.findViewById(R.id.circle_layout_http);
		ImageView httpLogo = (ImageView) convertView
				.findViewById(R.id.circle_http_logo);
		TextView httpTitle = (TextView) convertView
				.findViewById(R.id.circle_http_title);
		final TextView praiseBtn = (TextView) convertView
				.findViewById(R.id.circle_item_btn_praise);
		final TextView commentBtn = (TextView) convertView
				.findViewById(R.id.circle_item_btn_comment);
		RelativeLayout layoutLikes = (RelativeLayout) convertView
				.findViewById(R.id.layout_likes);
		ImageView circleImage = (ImageView) convertView
				.findViewById(R.id.circle_img);
		TextView praiseListText = (TextView) convertView
				.findViewById(R.id.circle_item_praise_list);
		LinearLayout commentLayout = (LinearLayout) convertView
				.findViewById(R.id.circle_layout_comment);
		MyListView commentListView = (MyListView) convertView
				.findViewById(R.id.circle_item_comment_list);
		ImageView deleteCircleBtn = (ImageView) convertView
				.findViewById(R.id.delete_);

		// The delete icon appears only on posts whose author id matches the user id held by the
		// adapter.
		if (circles.getUserId().equals(userId)) {
			deleteCircleBtn.setVisibility(View.VISIBLE);
		} else {
			deleteCircleBtn.setVisibility(View.GONE);
		}
		// 处理评论列表
		if (circleComments.size() > 0) {
			commentLayout.setVisibility(View.VISIBLE);
			// A new comment adapter is created on each bind; the field keeps only the last one.
			circleCommentListAdapter = new CircleCommentListAdapter(activity,
					circleComments);
			commentListView.setAdapter(circleCommentListAdapter);
			commentListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int curPosition, long id) {
					// An empty stored id is turned into "0", and "0" is treated as logged out.
					userId = getStringSharePreferences("settings", "userid");
					userNameStr = getStringSharePreferences("settings",
							"username");
					if (userId.equals("")) {
						userId = "0";
					}
					if (userId.equals("0")) {
						Intent intent = new Intent(activity, LoginActivity.class);
						Bundle bundle = new Bundle();
						// Every login redirect in this adapter passes flag 3 to LoginActivity.
						bundle.putInt("flag", 3);
						intent.putExtras(bundle);
						activity.startActivity(intent);
						Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG)
								.show();
					} else {
						// Saves the row and comment indexes for updateComments and
						// updateCommentsWidget.
						selectIndex = position;
						deletePosition = curPosition;
						circles = allCircles.get(position);
						comment = circleComments.get(curPosition);
						// Integer.valueOf throws NumberFormatException when the stored count is
						// not a decimal integer.
						commetnNum = Integer.valueOf(circles.getCommentNum());
						View commentView = mInflater.inflate(
								R.layout.pop_comment, null);

						final EditText edit_comment = (EditText) commentView
								.findViewById(R.id.edit_comment);
						// Tapping one's own comment starts the delete flow through the activity.
						// No popup is created on this path.
						if (comment.getFromUserId().equals(userId)) {
							edit_comment.setHint("说点什么吧");
							// 删除评论操作
							circleFragment.showDeleteDialog();
							circleFragment.deleteComment(comment.getCommentId());
						} else {
							String praiseName1 = comment.getFromUserName();
							if (StringHelper.isPhoneCDMAValid(praiseName1)) {
								// For an 11-character name, characters 0–2 and 7–10 remain and the
								// four between are replaced by the mask.
								praiseName1 = praiseName1.substring(0, 3)
										+ secretStr
										+ praiseName1.substring(7, 11);
							}
							edit_comment.setHint("回复" + praiseName1
									+ ":");
							// Focusable so the text field can take the keyboard. The transparent
							// background lets a touch outside dismiss the popup. ADJUST_RESIZE
							// keeps the popup above the keyboard.
							commentPopWindow = new PopupWindow(commentView,
									Constants.windowWidth,
									LayoutParams.WRAP_CONTENT);
							commentPopWindow.setFocusable(true);
							commentPopWindow.setOutsideTouchable(true);
							ColorDrawable drawable = new ColorDrawable(
									android.graphics.Color.TRANSPARENT);
							commentPopWindow.setBackgroundDrawable(drawable);
							commentPopWindow
									.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							commentPopWindow.showAtLocation(allLinearLayout,
									Gravity.BOTTOM, 0, 0);
							edit_comment.requestFocus();
							// Toggles the soft keyboard so it opens for the field that just took
							// focus.
							imm.toggleSoftInput(0, 2);
							commentPopWindow
									.setOnDismissListener(new PopupWindow.OnDismissListener() {
										public void onDismiss() {
											// Clearing the field on dismiss leaves no reference to
											// a closed popup.
											commentPopWindow = null;
										}
									});
						}
						// 发送评论
						Button send_comment = (Button) commentView
								.findViewById(R.id.send_comment);
						send_comment.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// Reset here because another row may have changed selectIndex
								// while this popup was open.
								selectIndex = position;
								circles = allCircles.get(position);
								if (edit_comment.getText().toString().trim()
										.length() > 0) {
									// The trimmed text is stored globally; updateCommentsWidget
									// uses it as the body of the new comment.
									Constants.CIRCLE_INPUT_CONTENT = edit_comment
											.getText().toString().trim();
									String content = edit_comment.getText()
											.toString().trim();
									// 增加异步评论请求
									if (MyCirclesActivity
											.isConnNet(circleFragment)) {
										// Replying on one's own comment sends empty target fields.
										// Otherwise the tapped comment's author becomes the reply
										// target.
										if (comment.getFromUserId().equals(
												userId)) {
											circleAsyncComment = new MyCircleAsyncComment(
													activity,
													circleFragment,
													MyCirclesAdapter.this,
													content, "", "");
											// 异步调用
											circleAsyncComment.execute(circles);
										} else {
											circleAsyncComment = new MyCircleAsyncComment(
													activity,
													circleFragment,
													MyCirclesAdapter.this,
													content, comment
															.getFromUserId(),
													comment.getFromUserName());
											// 异步调用
											circleAsyncComment.execute(circles);
										}
									} else {
										Toast.makeText(activity, "请检查您的网络~",
												Toast.LENGTH_LONG).show();
									}
									// The popup closes even when there is no network and nothing
									// was sent.
									commentPopWindow.dismiss();
								} else {
									Toast.makeText(activity, "请输入评论的内容~",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			});
		} else {
			commentLayout.setVisibility(View.GONE);
		}
		// 设置点赞信息
		String liketext = "";
		// Names are joined with ", " except after the last one, then the count is appended. With
		// two praises A and B the text is "A, B2人觉得很赞！".
		if (circlePraises.size() > 0) {
			layoutLikes.setVisibility(View.VISIBLE);
			circleImage.setVisibility(View.VISIBLE);
			for (int i = 0; i < circlePraises.size(); i++) {
				if (i != circlePraises.size() - 1) {
					String praiseName = circlePraises.get(i).getPraiseUserName();
					if (StringHelper.isPhoneCDMAValid(praiseName)) {
						praiseName = praiseName.substring(0, 3) + secretStr
								+ praiseName.substring(7, 11);
					}
					liketext = liketext + praiseName + ", ";
				} else {
					String praiseName1 = circlePraises.get(i)
							.getPraiseUserName();
					if (StringHelper.isPhoneCDMAValid(praiseName1)) {
						praiseName1 = praiseName1.substring(0, 3) + secretStr
								+ praiseName1.substring(7, 11);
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

		// A null or empty photo URI becomes "". The memory cache is checked first, and only on a
		// miss is an async load with round options started.
		String logoUri = circles.getUserPhoto();
		if (StringHelper.isNullOrEmpty(logoUri)) {
			logoUri = "";
		}
		Bitmap bitmap = imageLoader.getMemoryCache().get(logoUri);
		if (bitmap != null) {
			userHead.setImageBitmap(bitmap);
		} else {
			imageLoader.displayImage(logoUri, userHead,
					Constants.roundOptions);
		}
		// 监听事件
		userHead.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				userId = getStringSharePreferences("settings", "userid");
				userNameStr = getStringSharePreferences("settings", "username");
				if (userId.equals("")) {
					userId = "0";
				}
				if (userId.equals("0")) {
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity, LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					circles = allCircles.get(position);
					Intent intent = new Intent(activity, HomeCircleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", circles.getUserId());
					bundle.putString("userName", circles.getUserName());
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		// 设置用户名，需要登陆
		String str = circles.getUserName();
		// Shows the masked form when the name passes the phone check, and the raw name otherwise.
		if (StringHelper.isPhoneCDMAValid(circles.getUserName())) {
			userName.setText(str.substring(0, 3) + secretStr
					+ str.substring(7, 11));
		} else {
			userName.setText(str);
		}

		// Same behaviour as the avatar click: check the login, then open the author's page.
		userName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userId = getStringSharePreferences("settings", "userid");
				userNameStr = getStringSharePreferences("settings", "username");
				if (userId.equals("")) {
					userId = "0";
				}
				if (userId.equals("0")) {
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity, LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} else {
					circles = allCircles.get(position);
					Intent intent = new Intent(activity, HomeCircleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", circles.getUserId());
					bundle.putString("userName", circles.getUserName());
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});

		// 设置时间
		String rtime = circles.getReleaseTime();
		// Turns the stored release time into a relative display string.
		rtime = DateUtils.friendly_time(rtime);
		publishTime.setText(rtime);
		// 设置图片
		if (circlePics.size() > 0) {
			if (circlePics.size() == 1 || circlePics.size() == 2) {
				picGrid.setNumColumns(2);
			} else if (circlePics.size() >= 3) {
				picGrid.setNumColumns(3);
			}
			picGrid.setVisibility(View.VISIBLE);
			picGrid.setAdapter(new MyImageAdapter(activity, circlePics, picGrid));
			picGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					// Both lists get the same URLs. The tapped index is passed so the pager opens
					// on that picture.
					ArrayList<String> imageSmalls = new ArrayList<String>();
					ArrayList<String> imageBigs = new ArrayList<String>();
					Intent intent = new Intent(activity, ImagePagerActivity.class);
					for (CirclePic pic : circlePics) {
						imageSmalls.add(pic.getPicUrl());
						imageBigs.add(pic.getPicUrl());
					}
					intent.putStringArrayListExtra("imageSmall", imageSmalls);
					intent.putStringArrayListExtra("imageBig", imageBigs);
					intent.putExtra("position", itemPosition);
					activity.startActivity(intent);
				}
			});
		} else {
			picGrid.setVisibility(View.GONE);
		}

		// 处理链接展示
		if (StringHelper.isNullOrEmpty(circles.getReleaseUrl())) {
			httpLayout.setVisibility(View.GONE);
		} else {
			httpLayout.setVisibility(View.VISIBLE);
			String linkLogoUri = circles.getLinkPhoto();
			if (StringHelper.isNullOrEmpty(linkLogoUri)) {
				linkLogoUri = "";
			}
			Bitmap linkBitmap = imageLoader.getMemoryCache().get(linkLogoUri);
			if (linkBitmap != null) {
				httpLogo.setImageBitmap(linkBitmap);
			} else {
				imageLoader.displayImage(linkLogoUri, httpLogo,
						Constants.circleOptions);
			}
			// 设置标题
			httpTitle.setText(Html.fromHtml(circles.getLinkTitle()));
			httpLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 获取位置索引
					circles = allCircles.get(position);
					httpUrl = circles.getReleaseUrl();
					// 处理超链接
					Intent intent = new Intent(activity,CircleHttpWebActivity.class);
					intent.putExtra("httpUrl", httpUrl);
					intent.putExtra("linkTitle", circles.getLinkTitle());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			});
		}
		// 处理用户内容，超长时可收缩和展开
		String content = circles.getReleaseContent();
		// Empty text hides the content view. The length checks below also hide the "more" toggle
		// for empty text.
		if (content.equals("")) {
			userContent.setVisibility(View.GONE);
		}

		// Text of 1 to 139 characters is shown in full. Ellipsis and line limits are reset because
		// a recycled row may still hold the collapsed settings.
		if (content.length() < 140 && content.length() > 0) {
			lookMoreText.setVisibility(View.GONE);
			userContent.setVisibility(View.VISIBLE);
			userContent.setEllipsize(null);
			userContent.setMinLines(0);
			userContent.setMaxLines(Integer.MAX_VALUE);
			userContent.setText(circles.getReleaseContent());
		} else if (content.length() >= 140) {
			lookMoreText.setText("查看全文");
			userContent.setEllipsize(TruncateAt.END);
			lookMoreText.setVisibility(View.VISIBLE);
			userContent.setVisibility(View.VISIBLE);
			userContent.setLines(3);
			userContent.setText(circles.getReleaseContent());
			lookMoreText.setOnClickListener(new View.OnClickListener() {
				// The expanded flag belongs to this listener. A new listener is made on each bind,
				// so a rebound row always starts collapsed.
				boolean fag = false;

				@Override
				public void onClick(View v) {
					if (!fag) {
						userContent.setEllipsize(null);
						// Removing the single-line limit lets the full text show; collapsing puts
						// back the 3-line limit and the ellipsis.
						userContent.setSingleLine(false);
						lookMoreText.setText("收起");
						fag = true;
					} else {
						userContent.setEllipsize(TruncateAt.END);
						userContent.setLines(3);
						lookMoreText.setText("查看全文");
						fag = false;
					}
				}
			});
		} else if (content.length() == 0) {
			userContent.setVisibility(View.GONE);
			lookMoreText.setVisibility(View.GONE);
		}
		// 处理事件
		if (circles.getPraiseState().equals("0")) {
			praiseBtn.setSelected(false);
		} else if (circles.getPraiseState().equals("1")) {
			praiseBtn.setSelected(true);
		}
		praiseBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				userId = getStringSharePreferences("settings", "userid");
				userNameStr = getStringSharePreferences("settings", "username");
				if (userId.equals("")) {
					userId = "0";
				}
				if (userId.equals("0")) {
					Intent intent = new Intent(activity, LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
				} else {
					selectIndex = position;
					circles = allCircles.get(position);
					// The count is captured before the request so updatePraiseWidget can step it
					// from here.
					praiseNum = Integer.valueOf(circles.getPraiseNum());
					// 增加异步点赞请求
					if (MyCirclesActivity.isConnNet(circleFragment)) {
						circleLikeAysnc = new MyCircleAysncLike(activity,
								circleFragment, MyCirclesAdapter.this);
						// 异步调用
						circleLikeAysnc.execute(circles);
					} else {
						Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG)
								.show();
					}
				}
			}
		});
		// Opens the popup for a new top-level comment with no reply target. Unlike the reply path,
		// the text is checked and sent without trimming.
		commentBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				userId = getStringSharePreferences("settings", "userid");
				userNameStr = getStringSharePreferences("settings", "username");
				if (userId.equals("")) {
					userId = "0";
				}
				if (userId.equals("0")) {
					Intent intent = new Intent(activity, LoginActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("flag", 3);
					intent.putExtras(bundle);
					activity.startActivity(intent);
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
				} else {
					selectIndex = position;
					circles = allCircles.get(position);
					commetnNum = Integer.valueOf(circles.getCommentNum());
					View commentView = mInflater.inflate(R.layout.pop_comment,
							null);

					final EditText edit_comment = (EditText) commentView
							.findViewById(R.id.edit_comment);
					edit_comment.setHint("说点什么吧");
					// 发送评论
					Button send_comment = (Button) commentView
							.findViewById(R.id.send_comment);
					// The listener is attached before the popup is created; by the time it can be
					// clicked, commentPopWindow has been set below.
					send_comment.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							selectIndex = position;
							circles = allCircles.get(selectIndex);
							if (edit_comment.getText().toString().length() > 0) {
								Constants.CIRCLE_INPUT_CONTENT = edit_comment
										.getText().toString();
								String content = edit_comment.getText()
										.toString();
								// 增加异步评论请求
								if (MyCirclesActivity.isConnNet(circleFragment)) {
									circleAsyncComment = new MyCircleAsyncComment(
											activity, circleFragment,
											MyCirclesAdapter.this, content, "",
											"");
									// 异步调用
									circleAsyncComment.execute(circles);
								} else {
									Toast.makeText(activity, "请检查您的网络~",
											Toast.LENGTH_LONG).show();
								}
								commentPopWindow.dismiss();
							} else {
								Toast.makeText(activity, "请输入评论的内容~",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					commentPopWindow = new PopupWindow(commentView,
							Constants.windowWidth, LayoutParams.WRAP_CONTENT);
					commentPopWindow.setFocusable(true);
					commentPopWindow.setOutsideTouchable(true);
					ColorDrawable drawable = new ColorDrawable(
							android.graphics.Color.TRANSPARENT);
					commentPopWindow.setBackgroundDrawable(drawable);
					commentPopWindow
							.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					commentPopWindow.showAtLocation(allLinearLayout,
							Gravity.BOTTOM, 0, 0);
					edit_comment.requestFocus();
					imm.toggleSoftInput(0, 2);
					commentPopWindow
							.setOnDismissListener(new PopupWindow.OnDismissListener() {
								public void onDismiss() {
									commentPopWindow = null;
								}
							});
				}
			}
		});
		// 处理点赞，评论的总数目(点赞，评论中是否已经点击是需要单独处理的)
		praiseBtn.setText("赞(" + circles.getPraiseNum() + ")");
		commentBtn.setText("评论(" + circles.getCommentNum() + ")");
		// Records the row so that updateCircles, once the activity's delete has finished, removes
		// this post.
		deleteCircleBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectIndex = position;
				circles = allCircles.get(position);
				circleFragment.deleteCircle(circles.getCircleInfoId());
			}
		});

		return convertView;
	}

	/**
	 * 实现点赞数字的更新
	 */
	public void updatePraiseWidget() {
		// Toggles the like on the row in selectIndex, starting from the praiseNum captured at
		// click time. Unliking finds the current user's entry by user id; if that id is not in the
		// praise list, the list is left as it is.
		List<String> praiseUserIds = new ArrayList<String>();
		// 获取选中
		Circles selectCircle = allCircles.get(selectIndex);
		// 状态取反
		if (!selectCircle.getPraiseState().equals("0")) {
			// Unpraise: the state goes to "0", the count drops by one, and the current user's
			// entry is removed by matching ids collected in praiseUserIds.
			praiseNum--;
			selectCircle.setPraiseState("0");
			selectCircle.setPraiseNum(String.valueOf(praiseNum));
			List<CirclePraise> praises = selectCircle.getCirclePraises();
			for (int i = 0; i < praises.size(); i++) {
				praiseUserIds.add(praises.get(i).getPraiseUserId());
			}
			int userIndex = praiseUserIds.indexOf(userId);
			if (userIndex >= 0) {
				praises.remove(userIndex);
			}
			selectCircle.setCirclePraises(praises);
		} else {
			// Praise: the new entry goes in at index 0, so the current user's name is listed first
			// in the row's praise text.
			praiseNum++;
			selectCircle.setPraiseState("1");
			selectCircle.setPraiseNum(String.valueOf(praiseNum));
			List<CirclePraise> praises = selectCircle.getCirclePraises();
			// 获取用户的属性值
			CirclePraise cp = new CirclePraise();
			cp.setPraiseUserId(userId);
			cp.setPraiseUserName(userNameStr);
			praises.add(0, cp);
			selectCircle.setCirclePraises(praises);
		}
		// Takes the post out and puts it back at the same index, so the row order is unchanged
		// before the redraw.
		allCircles.remove(selectCircle);
		allCircles.add(selectIndex, selectCircle);
		this.notifyDataSetChanged();
	}

	/**
	 * 实现评论数字的更新
	 */
	public void updateCommentsWidget(String toUserId, String toUserName) {
		// Steps the count captured at click time, not the value now stored on the post.
		commetnNum++;
		Circles selectCircle = allCircles.get(selectIndex);
		selectCircle.setCommentNum(String.valueOf(commetnNum));
		List<CircleComments> comments = selectCircle.getCircleComments();
		// 获取用户的属性值
		CircleComments cComment = new CircleComments();
		cComment.setFromUserId(userId);
		cComment.setFromUserName(userNameStr);
		cComment.setToUserId(toUserId);
		cComment.setToUserName(toUserName);
		// When no id has been set, the new comment gets id "0".
		if (commentID.equals("")) {
			cComment.setCommentId("0");
		} else {
			cComment.setCommentId(commentID);
		}
		cComment.setFromComment(Constants.CIRCLE_INPUT_CONTENT);
		// The new comment is added at the end, so it shows last in the row's comment list.
		comments.add(cComment);
		selectCircle.setCircleComments(comments);

		// Removing by index and adding back at the same index leaves the list order unchanged.
		allCircles.remove(selectIndex);
		allCircles.add(selectIndex, selectCircle);
		this.notifyDataSetChanged();
	}

	/**
	 * 实现分享功能，删除
	 */
	public void updateCircles() {
		// Removes the post at selectIndex, which the delete button set for the clicked row.
		allCircles.remove(selectIndex);
		this.notifyDataSetChanged();
	}

	/**
	 * 实现评论列表更新功能，删除
	 */
	public void updateComments() {
		// Removes the comment at deletePosition from the post at selectIndex; both were set when
		// the comment was tapped.
		commetnNum--;
		Circles selectCircle = allCircles.get(selectIndex);
		selectCircle.setCommentNum(String.valueOf(commetnNum));
		List<CircleComments> comments = selectCircle.getCircleComments();
		comments.remove(deletePosition);
		selectCircle.setCircleComments(comments);
		this.notifyDataSetChanged();
	}

	/**
	 * The comment adapter created in the last bind that had comments.
	 */
	CircleCommentListAdapter circleCommentListAdapter;

	// 解决ListView中使用ScrollView的时候，仅仅让显示一行,然后，再有就是空白了
	public void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			// With no adapter, the layout params are left as they are.
			return;
		}
		int totalHeight = 0;
		int len = listAdapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, LayoutInflater.from(activity)
					.inflate(R.layout.listview_item_circle_comment, null),
					listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// One divider height is added per item, not per gap, so the result is one divider taller
		// than the items and the dividers between them need.
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount()));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 设置评论成功后返回的id
	 * 
	 * @param commentContent
	 */
	public void setCommentSuccessId(String commentContent) {
		this.commentID = commentContent;
	}

	/**
	 * Returns "" when the key is missing; the click handlers treat that as logged out.
	 */
	protected String getStringSharePreferences(String filename, String key) {
		SharedPreferences sp = activity.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		return sp.getString(key, "");
	}

	/**
	 * Returns false when the key is missing.
	 */
	protected boolean getBooleanSharePreferences(String filename,
			String key) {
		SharedPreferences sp = activity.getSharedPreferences(filename,
				Context.MODE_PRIVATE);
		return sp.getBoolean(key, false);
	}
}
