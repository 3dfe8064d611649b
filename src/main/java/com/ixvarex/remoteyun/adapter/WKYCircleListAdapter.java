/*
 * Binds a list of circle posts to rows that show the author, time, text, pictures, link card,
 * likes and comments, and wires each row's clicks to login checks, profile and web screens,
 * comment popups and delete requests. Click handlers record the row in selectIndex, and for
 * comments also deletePosition and commetnNum, before a like or comment task starts or a fragment
 * call is made. updatePraiseWidget, updateCommentsWidget, updateComments and updateCircles later
 * change the circle at selectIndex in place and refresh the list. Shared fields such as circles
 * and userId are reassigned inside the listeners, so each listener looks up its own circle again
 * by position.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.ixvarex.remoteyun.activity.HomeCircleActivity;
import com.ixvarex.remoteyun.activity.ImagePagerActivity;
import com.ixvarex.remoteyun.activity.LoginActivity;
import com.ixvarex.remoteyun.aysnc.CircleAsyncComment;
import com.ixvarex.remoteyun.aysnc.CircleAysncLike;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.bean.CirclePraise;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.fragment.mainpage.WKYCircleFragment;
import com.ixvarex.remoteyun.activity.CircleHttpWebActivity;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
import com.ixvarex.remoteyun.widget.utils.MyListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

public class WKYCircleListAdapter extends BaseAdapter {
	
	LayoutInflater mInflater;
	/**
	 * Backing list; the update methods change its elements and order in place, so the caller's
	 * list reference sees those changes.
	 */
	List<Circles> allCircles;
	/**
	 * Scratch reference to the current circle, overwritten by every getView call and by the click
	 * handlers.
	 */
	Circles circles;
	CircleAysncLike circleLikeAysnc = null;
	CircleAsyncComment circleAsyncComment = null;
	CircleComments comment;
	/**
	 * Row index recorded by a click handler and read later by the update methods to find which
	 * circle to change.
	 */
	int selectIndex;
	PopupWindow commentPopWindow;
	WKYCircleFragment circleFragment;
	/**
	 * Like count parsed from the circle when the like button is clicked; updatePraiseWidget adds
	 * or subtracts one from it.
	 */
	int praiseNum = 0;
	/**
	 * Comment count parsed at click time; updateCommentsWidget adds one and updateComments
	 * subtracts one.
	 */
	int commetnNum = 0;
	String httpUrl = "";
	FragmentActivity activity;
	ImageLoader imageLoader;
	InputMethodManager imm;
	LinearLayout allLinearLayout;
	/**
	 * Starts as the constructor argument, but login-checked click handlers overwrite it with the
	 * id stored in preferences.
	 */
	String userId;
	String userName;
	/**
	 * Index, within the selected circle's comment list, of the comment tapped last; updateComments
	 * removes that entry.
	 */
	int deletePosition = 0;
	/**
	 * Server id of the last sent comment, set through setCommentSuccessId; empty means
	 * updateCommentsWidget records "0".
	 */
	String commentID = "";
	CircleCommentListAdapter circleCommentListAdapter;
	/**
	 * Replaces the middle four characters of names that pass the phone check.
	 */
	String secretStr = "****";
	
	public WKYCircleListAdapter(FragmentActivity activity,List<Circles> allCircles,InputMethodManager imm,WKYCircleFragment circleFragment,
			LinearLayout allLinearLayout,String userId,String userName) {
		this.imm = imm;
		this.mInflater = LayoutInflater.from(activity);
		this.allCircles = allCircles;
		this.circleFragment = circleFragment;
		this.activity = activity;
		this.allLinearLayout = allLinearLayout;
		imageLoader = ImageLoader.getInstance();
		this.userId = userId;
		this.userName = userName;
	}
	
	/**
	 * Only swaps the reference; the list view redraws after notifyDataSetChanged is called.
	 */
	public void setList(List<Circles> allCircles) {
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
		// Ids are row positions, so they shift when circles are removed or inserted.
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The field is reset here for binding; listeners below must not rely on it, since later
		// rows overwrite it before any click happens.
		circles = allCircles.get(position);
		// Held as final locals so the anonymous listeners keep the lists of this row.
		final List<CirclePic> circlePics = allCircles.get(position).getCirclePics();
		final List<CirclePraise> circlePraises = allCircles.get(position).getCirclePraises();
		final List<CircleComments> circleComments = allCircles.get(position).getCircleComments();
		
		// A recycled row keeps the state of whatever circle it last showed, so every section below
		// sets its visibility in both branches.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fragment_wky_circle_listview_item,null,false);
		} 
		
		ImageView userHead = (ImageView)convertView.findViewById(R.id.circle_user_head);
		final TextView userName = (TextView)convertView.findViewById(R.id.circle_user_name);
		final TextView publishTime = (TextView)convertView.findViewById(R.id.circle_user_publish_time);
		final TextView userContent = (TextView)convertView.findViewById(R.id.circle_user_content);
		final TextView lookMoreText = (TextView)convertView.findViewById(R.id.circle_look_more);
		final MyGridView picGrid = (MyGridView)convertView.findViewById(R.id.circle_gridview_pics);
		final LinearLayout httpLayout = (LinearLayout)convertView.findViewById(R.id.circle_layout_http);
		final ImageView httpLogo = (ImageView)convertView.findViewById(R.id.circle_http_logo);
		final TextView httpTitle = (TextView)convertView.findViewById(R.id.circle_http_title);
		TextView praiseBtn = (TextView)convertView.findViewById(R.id.circle_item_btn_praise);
		TextView commentBtn = (TextView)convertView.findViewById(R.id.circle_item_btn_comment);
		final RelativeLayout layoutLikes = (RelativeLayout)convertView.findViewById(R.id.layout_likes);
		final ImageView circleImage = (ImageView)convertView.findViewById(R.id.circle_img);
		TextView praiseListText = (TextView)convertView.findViewById(R.id.circle_item_praise_list);
		final LinearLayout commentLayout = (LinearLayout)convertView.findViewById(R.id.circle_layout_comment);
		MyListView commentListView = (MyListView)convertView.findViewById(R.id.circle_item_comment_list);
		ImageView deleteCircleBtn = (ImageView)convertView.findViewById(R.id.delete_);
		
		// The delete icon appears only when the circle's author id equals the userId field at bind
		// time.
		if(circles.getUserId().equals(userId)){
			deleteCircleBtn.setVisibility(View.VISIBLE);
		}else{
			deleteCircleBtn.setVisibility(View.GONE);
		}
		
		//--------comments-------//
		if(circleComments.size()>0){
			commentLayout.setVisibility(View.VISIBLE);
		
			// A new comment adapter is built for each bind; the field keeps only the most recently
			// built one.
			circleCommentListAdapter = new CircleCommentListAdapter(activity, circleComments);
			commentListView.setAdapter(circleCommentListAdapter);
			
			commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View itemView, final int curPosition, long itemId) {
					// The user id is reread from the "settings" preferences on each click; an
					// empty value is mapped to "0", which means not logged in.
					userId = getStringSharePreferences("settings", "userid");
					if(userId.equals("")){
						userId = "0";
					}
					
					if(userId.equals("0")){
						Intent intent = new Intent(activity,LoginActivity.class);
						activity.startActivity(intent);
						Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
					}else{
						// Records the row, the tapped comment's index and the current count so
						// that updateComments or updateCommentsWidget can act on them later.
						selectIndex = position;
						deletePosition = curPosition;
						circles = allCircles.get(position);
						comment = circleComments.get(curPosition);
						commetnNum =  Integer.valueOf(circles.getCommentNum());
						View contentView = mInflater.inflate(R.layout.pop_comment, null);
						final EditText edit_comment = (EditText)contentView.findViewById(R.id.edit_comment);
						
						// Tapping one's own comment goes to the fragment's delete dialog and
						// delete call without opening the popup; tapping another user's comment
						// opens a reply popup.
						if(comment.getFromUserId().equals(userId)){
							edit_comment.setHint("说点什么吧");
							circleFragment.showDeleteDialog();
							circleFragment.deleteComment(comment.getCommentId());
						}else{
							String praiseName1 = comment.getFromUserName();
							if(StringHelper.isPhoneCDMAValid(praiseName1)){
								// For an 11-character name that passes the phone check, characters
								// 0 to 2 and 7 to 10 are kept and four asterisks fill the middle,
								// keeping the length at 11.
								praiseName1 = praiseName1.substring(0, 3)+secretStr+praiseName1.substring(7, 11);
							}
							edit_comment.setHint("回复"+praiseName1+":");
							commentPopWindow = new PopupWindow(contentView, Constants.windowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
							commentPopWindow.setFocusable(true);
							commentPopWindow.setOutsideTouchable(true);
							// Alpha is zero, so the background is fully transparent; giving the
							// popup a background lets outside touches close it.
							ColorDrawable dw = new ColorDrawable(0x0000000);
							commentPopWindow.setBackgroundDrawable(dw);
							commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
							// Anchored to the bottom of the root layout, with a resize input mode
							// so the keyboard pushes the popup up instead of covering it.
							commentPopWindow.showAtLocation(allLinearLayout, Gravity.BOTTOM, 0, 0);
							edit_comment.requestFocus();
							//show keyboard
							imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED );
							// Clearing the field on dismiss lets the next click create a new
							// popup.
							commentPopWindow.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss() {
									commentPopWindow = null;
								}
							});
						}
						
						// The send listener is attached in both branches, but its popup is shown
						// only in the reply branch.
						Button send_comment = (Button) contentView.findViewById(R.id.send_comment);
						send_comment.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(edit_comment.getText().toString().length()>0){
									// Kept in a global so updateCommentsWidget can copy the sent
									// text into the local comment it adds.
									Constants.CIRCLE_INPUT_CONTENT = edit_comment.getText().toString();
									String content = edit_comment.getText().toString();
									boolean netSataus = WKYCircleFragment.isConnNet(circleFragment);
									if(netSataus == true){
										// A reply to one's own comment is sent with empty target
										// fields; otherwise the tapped comment's author becomes
										// the reply target.
										if(comment.getFromUserId().equals(userId)){
											circleAsyncComment = new CircleAsyncComment(activity, circleFragment, WKYCircleListAdapter.this,
													content,"","");
											circleAsyncComment.execute(allCircles.get(position));
										}else{
											circleAsyncComment = new CircleAsyncComment(activity, circleFragment, WKYCircleListAdapter.this,
													content,comment.getFromUserId(),comment.getFromUserName());
											circleAsyncComment.execute(allCircles.get(position));
										}
									}else{
										Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG).show();
									}
									commentPopWindow.dismiss();
								
								}else{
									Toast.makeText(activity, "请输入评论的内容~", Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}
			});
		}else{
			commentLayout.setVisibility(View.GONE);
		}
		//--------comments-------//
		
		if(circlePraises.size()>0){
			layoutLikes.setVisibility(View.VISIBLE);
			circleImage.setVisibility(View.VISIBLE);
			String liketext = "";
			for(int i=0;i<circlePraises.size();i++){
				if(i!=circlePraises.size()-1){
					String praiseName = circlePraises.get(i).getPraiseUserName();
					if(StringHelper.isPhoneCDMAValid(praiseName)){
						praiseName = praiseName.substring(0, 3)+secretStr+praiseName.substring(7, 11);
					}
					liketext+=(praiseName+", ");
				}else{
					String praiseName = circlePraises.get(i).getPraiseUserName();
					if(StringHelper.isPhoneCDMAValid(praiseName)){
						praiseName = praiseName.substring(0, 3)+secretStr+praiseName.substring(7, 11);
					}
					liketext+=praiseName;
				}
			}
			liketext+=(circlePraises.size()+"人觉得很赞！");
			praiseListText.setText(liketext);
		}else{
			layoutLikes.setVisibility(View.GONE);
			circleImage.setVisibility(View.GONE);
		}
		
		String logoUri = circles.getUserPhoto();
		// Null or empty URLs become "" so the memory cache lookup never gets a null key.
		if(StringHelper.isNullOrEmpty(logoUri)){
			logoUri = "";
		}
		// A bitmap already in the memory cache is set at once; otherwise the image loader fetches
		// it with the round display options.
		Bitmap bitmap = imageLoader.getMemoryCache().get(logoUri);
		if(bitmap!=null){
			userHead.setImageBitmap(bitmap);
		}else{
			imageLoader.displayImage(logoUri, userHead, Constants.roundOptions);
		}
		
		userHead.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Same login check as the comment list; a logged-in user opens the author's home
				// circle screen with that author's id and name.
				userId = getStringSharePreferences("settings", "userid");
				if(userId.equals("")){
					userId = "0";
				}
				
				if(userId.equals("0")){
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
				}else{
					circles = allCircles.get(position);
					Intent intent = new Intent(activity,HomeCircleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", circles.getUserId());
					bundle.putString("userName", circles.getUserName());
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		// The same phone masking as for praise names, applied to the author's display name.
		String str = circles.getUserName();
		if(StringHelper.isPhoneCDMAValid(circles.getUserName())){
			userName.setText(str.substring(0, 3)+secretStr+str.substring(7, 11));
		}else{
			userName.setText(str);
		}
		userName.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				userId = getStringSharePreferences("settings", "userid");
				if(userId.equals("")){
					userId = "0";
				}
				
				if(userId.equals("0")){
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
				}else{
					circles = allCircles.get(position);
					Intent intent = new Intent(activity,HomeCircleActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", circles.getUserId());
					bundle.putString("userName", circles.getUserName());
					intent.putExtras(bundle);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		
		publishTime.setText(DateUtils.friendly_time(circles.getReleaseTime()));
		
		if(circlePics.size()>0){
			// One or two pictures use a two-column grid; three or more use three columns.
			if(circlePics.size()==1||circlePics.size()==2){
				picGrid.setNumColumns(2);
			}else if(circlePics.size()>=3){
				picGrid.setNumColumns(3);
			}
			picGrid.setVisibility(View.VISIBLE);
			picGrid.setAdapter(new MyImageAdapter(activity,circlePics,picGrid));
			picGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {	
					ArrayList<String> imageSmalls = new ArrayList<String>();;
					ArrayList<String> imageBigs = new ArrayList<String>();
					Intent intent = new Intent(activity,ImagePagerActivity.class);
					// Both extras carry the same full URLs, one for each picture in order, and the
					// pager opens at the tapped index.
					for(CirclePic cp:circlePics){
						imageSmalls.add(cp.getPicUrl());
						imageBigs.add(cp.getPicUrl());
					}
					intent.putStringArrayListExtra("imageSmall", imageSmalls);
					intent.putStringArrayListExtra("imageBig", imageBigs);
					intent.putExtra("position", position);
					activity.startActivity(intent);
				}
			});
		}else{
			picGrid.setVisibility(View.GONE);
		}
		
		// The link card is shown only when the circle has a release URL; its title is rendered as
		// HTML.
		if(StringHelper.isNullOrEmpty(circles.getReleaseUrl())){
			httpLayout.setVisibility(View.GONE);
		}else{
			httpLayout.setVisibility(View.VISIBLE);
			String linkLogoUri = circles.getLinkPhoto();
			if(StringHelper.isNullOrEmpty(linkLogoUri)){
				linkLogoUri = "";
			}
			Bitmap httpbitmap = imageLoader.getMemoryCache().get(linkLogoUri);
			if(httpbitmap!=null){
				httpLogo.setImageBitmap(httpbitmap);
			}else{
				imageLoader.displayImage(linkLogoUri, httpLogo, Constants.circleOptions);
			}
			httpTitle.setText(Html.fromHtml(circles.getLinkTitle()));
			httpLayout.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The circle is fetched again by position because the shared field may now
					// point to another row.
					circles = allCircles.get(position);
					httpUrl = circles.getReleaseUrl();
					Intent intent = new Intent(activity,CircleHttpWebActivity.class);
					intent.putExtra("httpUrl", httpUrl);
					intent.putExtra("linkTitle", circles.getLinkTitle());
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
		
		String content = circles.getReleaseContent();
		// Calls equals on the content, so a null release content throws here.
		if(content.equals("")){
			userContent.setVisibility(View.GONE);
		}
		
		// Short text is shown in full. The ellipsis and line limits are reset because a recycled
		// row may still hold the settings of a collapsed long post.
		if(content.length()<140&&content.length()>0){
			lookMoreText.setVisibility(View.GONE);
			userContent.setVisibility(View.VISIBLE);
			userContent.setEllipsize(null);
			userContent.setMinLines(0);
			userContent.setMaxLines(Integer.MAX_VALUE);
			userContent.setText(circles.getReleaseContent());
		}else if(content.length()>=140){
			lookMoreText.setText("查看全文");
			userContent.setEllipsize(TextUtils.TruncateAt.END);
					
			lookMoreText.setVisibility(View.VISIBLE);
			userContent.setVisibility(View.VISIBLE);
			
			userContent.setLines(3);
			userContent.setText(circles.getReleaseContent());
				
			lookMoreText.setOnClickListener(new OnClickListener() {
				// Expanded or collapsed state for this bind only; rebinding attaches a new
				// listener, so the row starts collapsed again.
				boolean fag = false;
				@Override
				public void onClick(View v) {
					if(fag==false){
						userContent.setEllipsize(null);
						userContent.setSingleLine(false);
						lookMoreText.setText("收起");
						fag = true;
					}else{
						userContent.setEllipsize(TextUtils.TruncateAt.END);
						userContent.setLines(3);
						lookMoreText.setText("查看全文");
						fag = false;
					}
				}
			});
		}else if(content.length()==0){
			userContent.setVisibility(View.GONE);
			lookMoreText.setVisibility(View.GONE);
		}
		
		
		// Only "0" and "1" set the selected state; any other value leaves whatever a recycled row
		// had before.
		if(circles.getPraiseState().equals("0")){
			praiseBtn.setSelected(false);
		}else if(circles.getPraiseState().equals("1")){
			praiseBtn.setSelected(true);
		}
		
		praiseBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				userId = getStringSharePreferences("settings", "userid");
				if(userId.equals("")){
					userId = "0";
				}
				
				if(userId.equals("0")){
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
				}else{
					selectIndex = position;
					circles = allCircles.get(position);
					// Integer.valueOf throws NumberFormatException if the count is not numeric.
					praiseNum =  Integer.valueOf(circles.getPraiseNum());
					boolean netSataus = WKYCircleFragment.isConnNet(circleFragment);
					if(netSataus == true){
						// A new like task is made for each click; it gets the adapter and the
						// clicked circle.
						circleLikeAysnc = new CircleAysncLike(activity, circleFragment,WKYCircleListAdapter.this);
						circleLikeAysnc.execute(circles);
					}else{
						Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		
		commentBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				userId = getStringSharePreferences("settings", "userid");
				if(userId.equals("")){
					userId = "0";
				}
				
				if(userId.equals("0")){
					Intent intent = new Intent(activity,LoginActivity.class);
					activity.startActivity(intent);
					Toast.makeText(activity, "请先登录~", Toast.LENGTH_LONG).show();
				}else{
					selectIndex = position;
					circles = allCircles.get(position);
					commetnNum =  Integer.valueOf(circles.getCommentNum());
					// A new popup view is inflated for each click, so earlier text and listeners
					// are not reused.
					View contentView = mInflater.inflate(R.layout.pop_comment, null);
					final EditText edit_comment = (EditText)contentView.findViewById(R.id.edit_comment);
					edit_comment.setHint("说点什么吧");
					
					Button send_comment = (Button) contentView.findViewById(R.id.send_comment);
					send_comment.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// selectIndex is set again on send because clicks on other rows may
							// have overwritten the shared field while the popup was open.
							selectIndex = position;
							if(edit_comment.getText().toString().length()>0){
								Constants.CIRCLE_INPUT_CONTENT = edit_comment.getText().toString();
								String content = edit_comment.getText().toString();
								boolean netSataus = WKYCircleFragment.isConnNet(circleFragment);
								if(netSataus == true){
									circleAsyncComment = new CircleAsyncComment(activity, circleFragment, WKYCircleListAdapter.this,
											content,"","");
									circleAsyncComment.execute(allCircles.get(position));
								}else{
									Toast.makeText(activity, "请检查您的网络~", Toast.LENGTH_LONG).show();
								}
								commentPopWindow.dismiss();
							}else{
								Toast.makeText(activity, "请输入评论的内容~", Toast.LENGTH_SHORT).show();
							}
						}
					});
					
					// Built after its send listener is attached, and shown with the same size,
					// focus, background and keyboard settings as the reply popup.
					commentPopWindow = new PopupWindow(contentView, Constants.windowWidth, WindowManager.LayoutParams.WRAP_CONTENT);
					commentPopWindow.setFocusable(true);
					commentPopWindow.setOutsideTouchable(true);
					ColorDrawable dw = new ColorDrawable(0x0000000);
					commentPopWindow.setBackgroundDrawable(dw);
					commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
					commentPopWindow.showAtLocation(allLinearLayout, Gravity.BOTTOM, 0, 0);
					edit_comment.requestFocus();
					//show keyboard
					imm.toggleSoftInput(0,InputMethodManager.SHOW_FORCED );
					
					commentPopWindow.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							commentPopWindow = null;
						}
					});
				}
			}
		});
		
		// Counts are shown as the raw strings held by the circle, which the update methods
		// rewrite.
		praiseBtn.setText("赞("+circles.getPraiseNum()+")");
		commentBtn.setText("评论("+circles.getCommentNum()+")");
		
		deleteCircleBtn.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The fragment is asked to delete by circle info id; updateCircles later removes
				// the row at this recorded index.
				selectIndex = position;
				circles = allCircles.get(position);
				circleFragment.deleteCircle(circles.getCircleInfoId());;
			}
		});
		
		return convertView;
	}

	/**
	 * Toggles the like on the row at selectIndex using praiseNum as read at click time. For
	 * example, praiseNum 5 gives "4" when unliking and "6" when liking. Unliking removes the
	 * current user's entry, found by user id, from the praise list.
	 */
	public void updatePraiseWidget(){
		// The like list itself is not searched by id, so the praise user ids are copied into a
		// parallel list where indexOf works.
		List<String> praiseUserIds = new ArrayList<String>();
		Circles selectCircle = allCircles.get(selectIndex);
		if(!selectCircle.getPraiseState().equals("0")){
			praiseNum = praiseNum - 1;
			selectCircle.setPraiseState("0");
			selectCircle.setPraiseNum(String.valueOf(praiseNum));
			
			List<CirclePraise> praises = selectCircle.getCirclePraises();
			for(int i=0;i<praises.size();i++){
				praiseUserIds.add(praises.get(i).getPraiseUserId());
			}
			// indexOf returns -1 when the user is not in the list, and then nothing is removed.
			int userIndex = praiseUserIds.indexOf(userId);
			if(userIndex >= 0){
				praises.remove(userIndex);
			}
			selectCircle.setCirclePraises(praises);
		}else{
			praiseNum = praiseNum + 1;
			selectCircle.setPraiseState("1");
			selectCircle.setPraiseNum(String.valueOf(praiseNum));
			List<CirclePraise> praises = selectCircle.getCirclePraises();
			CirclePraise cp = new CirclePraise();
			cp.setPraiseUserId(userId);
			cp.setPraiseUserName(userName);
			// Inserted at index 0 so the current user's name comes first in the praise text.
			praises.add(0, cp);
			selectCircle.setCirclePraises(praises);
		}
		// Removing by object and adding at selectIndex puts the circle back at the same position;
		// notifyDataSetChanged then rebinds the rows.
		allCircles.remove(selectCircle);
		allCircles.add(selectIndex, selectCircle);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends a local copy of the sent comment to the circle at selectIndex and raises its count,
	 * for example from a click-time count of 4 to "5". The text comes from
	 * Constants.CIRCLE_INPUT_CONTENT, and the id comes from commentID.
	 */
	public void updateCommentsWidget(String toUserId,String toUserName){
		commetnNum = commetnNum + 1;
		Circles selectCircle = allCircles.get(selectIndex);
		selectCircle.setCommentNum(String.valueOf(commetnNum));
		List<CircleComments> comments = selectCircle.getCircleComments();
		CircleComments cComment = new CircleComments();
		cComment.setFromUserId(userId);
		cComment.setFromUserName(userName);
		cComment.setToUserId(toUserId);
		cComment.setToUserName(toUserName);
		if(commentID.equals("")){
			cComment.setCommentId("0");
		}else{
			cComment.setCommentId(commentID);
		}
		cComment.setFromComment(Constants.CIRCLE_INPUT_CONTENT);
		comments.add(cComment);
		selectCircle.setCircleComments(comments);
		// Removal here is by index, unlike updatePraiseWidget, but it too puts the circle back at
		// the same slot.
		allCircles.remove(selectIndex);
		allCircles.add(selectIndex, selectCircle);
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the circle at selectIndex, which the delete click records, and redraws, so later
	 * rows move up by one.
	 */
	public void updateCircles() {
		allCircles.remove(selectIndex);
		notifyDataSetChanged();
	}
	
	/**
	 * Takes one off the click-time comment count and removes the comment at deletePosition from
	 * the circle at selectIndex; both values come from the comment list click.
	 */
	public void updateComments() {
		commetnNum = commetnNum - 1;
		Circles selectCircle = allCircles.get(selectIndex);
		selectCircle.setCommentNum(String.valueOf(commetnNum));
		List<CircleComments> comments = selectCircle.getCircleComments();
		// List.remove with an int removes by index; an index past the end throws
		// IndexOutOfBoundsException.
		comments.remove(deletePosition);
		selectCircle.setCircleComments(comments);
		
		notifyDataSetChanged();
	}
	
	/**
	 * Sets a list view's height to fit all its rows: the measured row heights plus one divider per
	 * row. Three rows of 40 px with 2 px dividers give 3 times 2 plus 120, which is 126.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    if (listAdapter != null) {
	        // 计算所有子项的总高度
	        int totalHeight = 0;
	        int len = listAdapter.getCount();
	        for (int i = 0; i < len; i++) {
	            // Each row is bound into a freshly inflated comment item layout, and measure(0, 0)
	            // measures it with both dimensions unspecified.
	            View listItem = listAdapter.getView(i, LayoutInflater.from(activity).inflate(R.layout.listview_item_circle_comment, null), listView);
	            listItem.measure(0, 0); 
	            totalHeight += listItem.getMeasuredHeight(); // 计算子项高度
	        }
	        // 调整listview高度
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        params.height = listView.getDividerHeight() * (listAdapter.getCount()) + totalHeight;
	        listView.setLayoutParams(params);
	    }
	    else {
	        // With no adapter the layout height is left unchanged.
	        return;
	    }

	}
	
	/**
	 * Stores the id for the next updateCommentsWidget call, which should come after this one.
	 */
	public void setCommentSuccessId(String commentContent){
		this.commentID = commentContent;
	}
	
	protected String getStringSharePreferences(String filename, String key) {
		// Mode 0 is MODE_PRIVATE; a missing key returns the empty string.
		SharedPreferences settings = activity.getSharedPreferences(filename, 0);
		return settings.getString(key, "");
	}

	protected boolean getBooleanSharePreferences(String filename, String key) {
		SharedPreferences settings = activity.getSharedPreferences(filename, 0);
		// A missing key returns false.
		return settings.getBoolean(key, false);
	}
}
