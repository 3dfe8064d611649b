/*
 * Shows one circle post loaded from a server by its id, and lets the signed-in user like or unlike
 * it, comment on it, reply to others and delete their own comments. Every network action follows
 * the same path: a new Thread posts one "params" JSON field through HttpPostHelper.download, maps
 * the response "status" ("100" success, "200" failure, anything else exception) to a message code,
 * and the Handler then updates the views and local lists on the main thread. The fields work as
 * shared state between click handlers, worker threads and the Handler: the reply target, comment
 * text, tapped comment and praise state are all set before a request and read again when its
 * result arrives. Calls must run in order: onCreate binds views and builds the delete dialog
 * before loading, and showSuccessView builds the comment popup and wires the praise and comment
 * buttons only after details arrive.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.adapter.CircleCommentListAdapter;
import com.ixvarex.remoteyun.adapter.MyImageAdapter;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.CircleComments;
import com.ixvarex.remoteyun.bean.CirclePic;
import com.ixvarex.remoteyun.bean.CirclePraise;
import com.ixvarex.remoteyun.bean.Circles;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.DateUtils;
import com.ixvarex.remoteyun.widget.utils.MyGridView;
import com.ixvarex.remoteyun.widget.utils.MyListView;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick dispatches by view id for the praise and comment
 * buttons, the reload area, the popup's send button and both delete-dialog buttons.
 */
public class PersonCenterDetailActivity extends BaseActivity implements OnClickListener {

	TextView mTopTitleText = null;
	LinearLayout allLinearLayout;
	ImageView userHead;
	TextView userNameText;
	TextView userContent;
	TextView publishTime;
	TextView lookMoreText;
	MyGridView picGrid;
	LinearLayout httpLayout;
	ImageView httpLogo;
	TextView httpTitle;
	ImageView circleImage;
	TextView praiseBtn;
	TextView commentBtn;
	TextView praiseListText;
	LinearLayout commentLayout;
	MyListView commentListView;
	LinearLayout layout_;
	RelativeLayout layoutLikes;
	ImageView deleteCircleBtn;
	
	/**
	 * Starts as an empty Circles and is replaced by the parsed details. The 2001 case checks its
	 * id to choose between a full-screen reload message and a toast.
	 */
	Circles circle = new Circles();
	/**
	 * Praise state from the server: "0" means not yet liked and "1" means liked. The like request
	 * sends the current value, and a successful response flips it.
	 */
	String type;
	/**
	 * An empty stored id becomes "0" in onCreate, so equality checks against comment and praise
	 * authors always have a non-empty value.
	 */
	String userId = "";
	String userName;
	String circleInfoId = "";
	List<CirclePic> circlePics = new ArrayList<CirclePic>();
	List<CirclePraise> circlePraises = new ArrayList<CirclePraise>();
	List<CircleComments> circleComments = new ArrayList<CircleComments>();
	/**
	 * Parsed from the circle's count strings in showSuccessView, then raised or lowered locally on
	 * each success instead of reloading the post.
	 */
	int praiseNum = 0;
	int commetnNum = 0;
	
	 InputMethodManager imm;
	 PopupWindow commentPopWindow;
	 EditText edit_comment;
	 LayoutInflater mInflater;
	 /**
	  * commentContent, toUserId and toUserName are read by the comment worker thread when it
	  * builds the request, and again by CIRCLE_COMMENT_SUCCESS when it builds the local entry. An
	  * empty toUserId marks a top-level comment rather than a reply.
	  */
	 String commentContent = "";
	 /**
	  * Set on the worker thread from the response's result.commentId just before
	  * CIRCLE_COMMENT_SUCCESS is sent.
	  */
	 String commentID ;
	 String toUserId = "";
	 String toUserName = "";
	 CircleCommentListAdapter commentAdapter;
	 
	 /**
	  * Set when a comment row is tapped and read by the delete request once the dialog is
	  * confirmed.
	  */
	 String delCommentId = "";
	 
	 /**
	  * Message codes for the Handler. Detail loading uses the literal codes 1000 to 1002, and
	  * every request uses 2001 when there is no connection.
	  */
	 public static final int CIRCLE_LIKED_SUCCESS = 6001;
	 public static final int CIRCLE_LIKED_FAILED = 6002;
	 public static final int CIRCLE_LIKED_EXCEPTION = 6003;
	 
	 public static final int CIRCLE_COMMENT_SUCCESS = 7001;
	 public static final int CIRCLE_COMMENT_FAILED = 7002;
	 public static final int CIRCLE_COMMENT_EXCEPTION = 7003;
	 
	 public static final int COMMENT_DELETE_SUCCESS = 5004;
	 public static final int COMMENT_DELETE_FAILED = 5005;
	 public static final int COMMENT_DELETE_EXCEPTION = 5006;
	View deleteDialogView;
	Dialog deleteDialog;
	CircleComments comment;
	/**
	 * Index of the tapped comment, used by COMMENT_DELETE_SUCCESS to remove that row from
	 * circleComments.
	 */
	int deletePosition = 0;
	
	View progressView;
	RelativeLayout reloadLayout;
	TextView reloadText;
	/**
	 * Replaces the middle four characters of names that pass isPhoneCDMAValid.
	 */
	String secretStr = "****";
	/**
	 * Blocks a second like request while one is in flight. Each of the three like outcome cases
	 * clears it.
	 */
	boolean likeSending = false;
	
	/**
	 * Created while the activity is constructed, so it runs on the main thread's looper. Worker
	 * threads only send message codes here, which keeps all view changes on the main thread.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		// 1000 means the worker thread has already replaced circle with the parsed details.
		case 1000:
			showSuccessView();
			layout_.setVisibility(View.VISIBLE);
			break;
		case 1001:
			showNoData("请求数据失败，点击重新加载");
			break;
		case 1002:
			showNoData("请求数据异常，点击重新加载");
			break;
		// 2001 is sent without starting a thread when isConnNet reports no connection.
		case 2001:
			if(StringHelper.isNullOrEmpty(circle.getCircleInfoId())){
				showNoData("网络不是很好，请稍后再试");
			}else{
				showToast("网络不是很好，请稍后再试");
			}
			break;
			
		case CIRCLE_LIKED_SUCCESS:
			likeSending = false;
			// When isSwitchMyHome is set, this success clears it and leaves isRefreshCircle false;
			// otherwise isRefreshCircle becomes true. The same three steps repeat for comment and
			// delete success.
			if(Constants.isSwitchMyHome){
				Constants.isRefreshCircle = false;
			}else{
				Constants.isRefreshCircle = true;
			}
			Constants.isSwitchMyHome = false;
			String liketext1 = "";
			// type still holds the state the request was built from, so "0" here means a like was
			// just added.
			if(type.equals("0")){
				praiseBtn.setSelected(true);
				type = "1";
				praiseNum ++;
				praiseBtn.setText("赞("+praiseNum+")");
				CirclePraise praise = new CirclePraise();
				praise.setPraiseUserId(userId);
				praise.setPraiseUserName(userName);
				// The new entry goes to the front. For example, with [A, B] liked and user U
				// liking, the text becomes "U, A, B3人觉得很赞！".
				circlePraises.add(0, praise);
				if(circlePraises.size() > 0){
					layoutLikes.setVisibility(View.VISIBLE);
					circleImage.setVisibility(View.VISIBLE);
				}else{
					layoutLikes.setVisibility(View.GONE);
					circleImage.setVisibility(View.GONE);
				}
				for(int i = 0 ; i < circlePraises.size(); i++){
					if(i != circlePraises.size() - 1){
						liketext1 = liketext1+circlePraises.get(i).getPraiseUserName()+", ";
					}else{
						liketext1 = liketext1+circlePraises.get(i).getPraiseUserName();
					}
				}
				liketext1 = liketext1+circlePraises.size()+"人觉得很赞！";
				praiseListText.setText(liketext1);
			}else if(type.equals("1")){
				type = "0";
				List<String> praiseUserIds = new ArrayList<String>();
				// praiseNum drops by one even when no entry matches userId.
				praiseNum --;
				praiseBtn.setText("赞("+praiseNum+")");
				praiseBtn.setSelected(false);
				for(int i =0; i < circlePraises.size(); i++){
					praiseUserIds.add(circlePraises.get(i).getPraiseUserId());
				}
				// The user's entry is found by id, not by display name. The first entry with an
				// equal id is the one removed.
				int userIndex = praiseUserIds.indexOf(userId);
				if(userIndex >= 0){
					circlePraises.remove(userIndex);
				}
				if(circlePraises.size() > 0){
					layoutLikes.setVisibility(View.VISIBLE);
					circleImage.setVisibility(View.VISIBLE);
				}else{
					layoutLikes.setVisibility(View.GONE);
					circleImage.setVisibility(View.GONE);
				}
				for(int i = 0 ; i < circlePraises.size(); i++){
					if(i != circlePraises.size() - 1){
						liketext1 = liketext1+circlePraises.get(i).getPraiseUserName()+", ";
					}else{
						liketext1 = liketext1+circlePraises.get(i).getPraiseUserName();
					}
				}
				liketext1 = liketext1+circlePraises.size()+"人觉得很赞！";
				praiseListText.setText(liketext1);
			}
			break;
		case CIRCLE_LIKED_FAILED:
			likeSending = false;
			// type is not flipped on failure, so the toast names the action that was tried.
			if(type.equals("0")){
				showToast("点赞失败");
			}else if(type.equals("1")){
				showToast("取消赞失败");
			}
			break;
		case CIRCLE_LIKED_EXCEPTION:
			likeSending = false;
			showToast("对不起，服务器出问题了~");
			break;
			
		case CIRCLE_COMMENT_SUCCESS:
			if(Constants.isSwitchMyHome){
				Constants.isRefreshCircle = false;
			}else{
				Constants.isRefreshCircle = true;
			}
			Constants.isSwitchMyHome = false;
			// The comment count and list change locally; the new entry is appended at the end,
			// matching the server's order of arrival.
			commetnNum ++;
			commentBtn.setText("评论("+commetnNum+")");
			CircleComments cComment = new CircleComments();
			cComment.setFromUserId(userId);
			cComment.setFromUserName(userName);
			cComment.setToUserId(toUserId);
			cComment.setToUserName(toUserName);
			// An empty id from the response is stored locally as "0".
			if(commentID.equals("")){
				cComment.setCommentId("0");
			}else{
				cComment.setCommentId(commentID);
			}
			cComment.setFromComment(commentContent);
			circleComments.add(cComment);
			if(circleComments.size() > 0){
				commentLayout.setVisibility(View.VISIBLE);
				// showSuccessView only creates the adapter when the post already had comments, so
				// the first comment on an empty post creates it here along with its row listener.
				if(commentAdapter == null){
					commentAdapter = new CircleCommentListAdapter(PersonCenterDetailActivity.this, circleComments);
					commentListView.setAdapter(commentAdapter);
					commentListView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							comment = circleComments.get(position);
							deletePosition = position;
							delCommentId = comment.getCommentId();
							// Tapping your own comment opens the delete dialog and clears the
							// reply target. Tapping anyone else's sets them as the reply target
							// under a masked name. Unlike the listener set in showSuccessView,
							// this one does not open the comment popup.
							if(comment.getFromUserId().equals(userId)){
								edit_comment.setHint("说点什么吧");
								deleteDialog.show();
								toUserId = "";
								toUserName = "";
							}else{
								String praiseName = circleComments.get(position).getFromUserName();
								if(StringHelper.isPhoneCDMAValid(praiseName)){
									// A name that passes isPhoneCDMAValid has characters 3 to 6
									// swapped for secretStr. For example, "13812345678" becomes
									// "138****5678".
									praiseName = praiseName.substring(0, 3) + secretStr + praiseName.substring(7);
								}
								edit_comment.setHint("回复"+praiseName+":");
								toUserId = circleComments.get(position).getFromUserId();
								toUserName = praiseName;
							}
						}
					});
				}else{
					commentAdapter.notifyDataSetChanged();
				}
			}else{
				commentLayout.setVisibility(View.GONE);
			}
			break;
		case CIRCLE_COMMENT_FAILED:
			showToast("评论失败");
			break;
		case CIRCLE_COMMENT_EXCEPTION:
			showToast("评论异常");
			break;
			
		case COMMENT_DELETE_SUCCESS:
			if(Constants.isSwitchMyHome){
				Constants.isRefreshCircle = false;
			}else{
				Constants.isRefreshCircle = true;
			}
			Constants.isSwitchMyHome = false;
			showToast("删除评论成功");
			commetnNum --;
			commentBtn.setText("评论("+commetnNum+")");
			// commentAdapter exists here, because deletion is reachable only by tapping a row, and
			// rows appear only after an adapter was set.
			circleComments.remove(deletePosition);
			commentAdapter.notifyDataSetChanged();
			if(circleComments.size() > 0){
				commentLayout.setVisibility(View.VISIBLE);
			}else{
				commentLayout.setVisibility(View.GONE);
			}
			break;
		case COMMENT_DELETE_FAILED:
			showToast("删除评论失败");
			break;
		case COMMENT_DELETE_EXCEPTION:
			showToast("删除评论异常");
			break;
		}
		// Runs after every message, including the toast-only cases, so the loading view is hidden
		// once any result arrives.
		progressView.setVisibility(View.GONE);
	}; 
	};
	
	/**
	 * Copies the lists from the parsed circle into fields, so the adapters and Handler cases share
	 * and change the same list objects. It builds the comment popup first, because the row and
	 * button listeners it sets use edit_comment and commentPopWindow.
	 */
	public void showSuccessView(){
		// Runs on each successful load, including after a reload, giving a fresh popup and
		// EditText each time.
		initCommentPopWindow();
		circlePics = circle.getCirclePics();
		circlePraises = circle.getCirclePraises();
		circleComments = circle.getCircleComments();
		type = circle.getPraiseState();
		// Integer.valueOf throws NumberFormatException when a count string is not a decimal
		// integer.
		praiseNum = Integer.valueOf(circle.getPraiseNum());
		commetnNum = Integer.valueOf(circle.getCommentNum());
		
		if(circle.getUserId().equals(userId)){
			deleteCircleBtn.setVisibility(View.GONE);
		}else{
			deleteCircleBtn.setVisibility(View.GONE);
		}
		
		if(circleComments.size() > 0){
			commentLayout.setVisibility(View.VISIBLE);
			commentAdapter = new CircleCommentListAdapter(PersonCenterDetailActivity.this, circleComments);
			commentListView.setAdapter(commentAdapter);
			
			commentListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					comment = circleComments.get(position);
					delCommentId = comment.getCommentId();
					deletePosition = position;
					if(comment.getFromUserId().equals(userId)){
						edit_comment.setHint("说点什么吧");
						deleteDialog.show();
						toUserId = "";
						toUserName = "";
					}else{
						String praiseName = circleComments.get(position).getFromUserName();
						if(StringHelper.isPhoneCDMAValid(praiseName)){
							praiseName = praiseName.substring(0, 3) + secretStr + praiseName.substring(7);
						}
						edit_comment.setHint("回复"+praiseName+":");
						edit_comment.requestFocus();
						edit_comment.setText("");
						// Shows the input popup at the bottom of the root layout; toggleSoftInput
						// then brings up the keyboard for the focused EditText.
						commentPopWindow.showAtLocation(allLinearLayout,Gravity.BOTTOM, 0, 0);
						imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						toUserId = circleComments.get(position).getFromUserId();
						toUserName = praiseName;
					}
				}
			});
		}else{
			commentLayout.setVisibility(View.GONE);
		}
		
		// Each name is masked before being joined. For example, "13812345678" and "Li" give
		// "138****5678, Li2人觉得很赞！".
		if(circlePraises.size() > 0){
			layoutLikes.setVisibility(View.VISIBLE);
			circleImage.setVisibility(View.VISIBLE);
			String liketext = "";
			for(int i = 0 ; i < circlePraises.size(); i++){
				if(i != circlePraises.size() - 1){
					String praiseName = circlePraises.get(i).getPraiseUserName();
					if(StringHelper.isPhoneCDMAValid(praiseName)){
						praiseName = praiseName.substring(0, 3) + secretStr + praiseName.substring(7);
					}
					liketext = liketext+praiseName+", ";
				}else{
					String praiseName = circlePraises.get(i).getPraiseUserName();
					if(StringHelper.isPhoneCDMAValid(praiseName)){
						praiseName = praiseName.substring(0, 3) + secretStr + praiseName.substring(7);
					}
					liketext = liketext+praiseName;
				}
			}
			liketext = liketext+circlePraises.size()+"人觉得很赞！";
			praiseListText.setText(liketext);
		}else{
			layoutLikes.setVisibility(View.GONE);
			circleImage.setVisibility(View.GONE);
		}
		
		String logoUri =  circle.getUserPhoto();
		if(StringHelper.isNullOrEmpty(logoUri)){
			logoUri = "";
		}
		// A bitmap already in the memory cache is shown at once. Otherwise displayImage loads it
		// asynchronously with the round display options. A missing photo URL is normalised to ""
		// before either lookup.
		Bitmap bitmap = (Bitmap) imageLoader.getMemoryCache().get(logoUri);
		if(bitmap != null){
			userHead.setImageBitmap(bitmap);
		}else{

			imageLoader.displayImage(logoUri, userHead,Constants.roundOptions);
		}
		String str = circle.getUserName();
		if(StringHelper.isPhoneCDMAValid(circle.getUserName())){
			userNameText.setText(str.substring(0, 3) + secretStr + str.substring(7));
		}else{
			userNameText.setText(str);
		}
		publishTime.setText(DateUtils.friendly_time(circle.getReleaseTime()));
		if(circlePics.size() > 0 ){
			// One or two pictures use 2 columns and three or more use 3. For example, 4 pictures
			// fill one row of 3 and one of 1.
			if(circlePics.size() == 1 || circlePics.size() ==2){
				picGrid.setNumColumns(2);
			}else if(circlePics.size() >=3){
				picGrid.setNumColumns(3);
			}
			picGrid.setVisibility(View.VISIBLE);
			picGrid.setAdapter(new MyImageAdapter(PersonCenterDetailActivity.this,circlePics,picGrid));
			picGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int itemPosition, long id) {
					ArrayList<String> imageSmalls = new ArrayList<String>();
					ArrayList<String> imageBigs = new ArrayList<String>();
					Intent intent = new Intent(PersonCenterDetailActivity.this, ImagePagerActivity.class);
					// Both lists get the same picUrl for each picture; the tapped index is passed
					// as the start position.
					for(CirclePic pic : circlePics){
						imageSmalls.add(pic.getPicUrl());
						imageBigs.add(pic.getPicUrl());
					}
					intent.putStringArrayListExtra("imageSmall", imageSmalls);
					intent.putStringArrayListExtra("imageBig", imageBigs);
					intent.putExtra("position", itemPosition);
					startActivity(intent);
				}
			});
		}else{
			picGrid.setVisibility(View.GONE);
		}
		
		// The link card is shown only when the post has a release URL.
		if(StringHelper.isNullOrEmpty(circle.getReleaseUrl())){
			httpLayout.setVisibility(View.GONE);
		}else{
			httpLayout.setVisibility(View.VISIBLE);
			String linkLogoUri =  circle.getLinkPhoto();
			if(StringHelper.isNullOrEmpty(linkLogoUri)){
				linkLogoUri = "";
			}
			Bitmap linkBitmap = (Bitmap) imageLoader.getMemoryCache().get(linkLogoUri);
			if(linkBitmap != null){
				httpLogo.setImageBitmap(linkBitmap);
			}else{
				imageLoader.displayImage(linkLogoUri, httpLogo,Constants.circleOptions);
			}
			httpTitle.setText(circle.getLinkTitle());
			
			httpLayout.setOnClickListener(new OnClickListener() {
    			public void onClick(View v) {
    				String httpUrl = circle.getReleaseUrl();
    				Intent intent = new Intent(PersonCenterDetailActivity.this, CircleHttpWebActivity.class);
    				intent.putExtra("httpUrl", httpUrl);
    				intent.putExtra("linkTitle", circle.getLinkTitle());
    				startActivity(intent);
    				PersonCenterDetailActivity.this.overridePendingTransition(R.anim.push_left_in,
    						R.anim.push_left_out);
    			}
    		});
		}
		
		// Thresholds: a length of 1 to 79 shows the full text with no toggle, and 80 or more shows
		// three lines with the expand toggle.
		String content = circle.getReleaseContent();
		if(content.equals("")){
			userContent.setVisibility(View.GONE);
		}
		if(content.length() < 80 && content.length() > 0){
			lookMoreText.setVisibility(View.GONE);
			userContent.setVisibility(View.VISIBLE);
			userContent.setText(circle.getReleaseContent());
		}else if(content.length() >= 80){
			lookMoreText.setVisibility(View.VISIBLE);
			userContent.setVisibility(View.VISIBLE);
			userContent.setLines(3);
			userContent.setText(circle.getReleaseContent());
			lookMoreText.setOnClickListener(new OnClickListener() {
				// Per-listener toggle state: false means the text is collapsed to three lines.
				boolean fag = false;
				@Override
				public void onClick(View v) {
					if (!fag) {
						// Expanding removes the ellipsis and allows multiple lines; collapsing
						// restores the end ellipsis and the three-line limit.
						userContent.setEllipsize(null);
						userContent.setSingleLine(false);
						lookMoreText.setText("收起");
						fag = true;
					} else {
						userContent.setEllipsize(TextUtils.TruncateAt.END);
						userContent.setLines(3);
						lookMoreText.setText("查看全文");
						fag = false;
					}
				}
			});
		}else if(content.length() == 0){
			userContent.setVisibility(View.GONE);
			lookMoreText.setVisibility(View.GONE);
		}
		
		// Any value other than "0" or "1" leaves the button's selected state as it was.
		if(circle.getPraiseState().equals("0")){
			praiseBtn.setSelected(false);
		}else if(circle.getPraiseState().equals("1")){
			praiseBtn.setSelected(true);
		}
		praiseBtn.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		// The labels use the raw count strings, while praiseNum and commetnNum hold the parsed
		// values that later changes build on.
		praiseBtn.setText("赞("+circle.getPraiseNum()+")");
		commentBtn.setText("评论("+circle.getCommentNum()+")");
	}
	
	/**
	 * Shows the reload area with the given message and hides the content. Tapping the reload area
	 * runs sendCircleDetail again through onClick.
	 */
	private void showNoData(String string){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
		layout_.setVisibility(View.GONE);
	}
	
	/**
	 * userId and circleInfoId must be read before sendCircleDetail, which sends them. Views are
	 * bound before any Handler message can touch them, and the delete dialog exists before any
	 * comment row can be tapped.
	 */
	@SuppressWarnings("static-access")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center_datails);
		imm = (InputMethodManager) getSystemService(this.INPUT_METHOD_SERVICE);
		userId = getStringSharePreferences("settings", "userid");
		if(userId.equals("")){
			userId = "0";
		}
		userName = getStringSharePreferences("settings", "username");
		mInflater = LayoutInflater.from(this);
		// Without extras, circleInfoId stays "" and the request is still sent.
		Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
        	circleInfoId = bundle.getString("circleInfoId");
        }
		initView();
		initDeleteDialog();
		sendCircleDetail();
	}
	
	private void initDeleteDialog(){
		deleteDialogView = mInflater.inflate(R.layout.dialog_delete_comment, null, false);
		TextView view = (TextView) deleteDialogView.findViewById(R.id.dialog_price);
		Button dialogConfirm = (Button) deleteDialogView.findViewById(R.id.btn_dialog_buy_confirm);
		// Both dialog buttons go to this activity's onClick, which tells them apart by id.
		dialogConfirm.setOnClickListener(this);
		Button dialogCancel = (Button) deleteDialogView.findViewById(R.id.btn_dialog_buy_cancel);
		dialogCancel.setOnClickListener(this);
		deleteDialog = new Dialog(this, R.style.dialog);
		deleteDialog.setContentView(deleteDialogView);
		// The back key does not close the dialog, but a touch outside it does.
		deleteDialog.setCancelable(false);
		deleteDialog.setCanceledOnTouchOutside(true);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay();
		android.view.WindowManager.LayoutParams p = deleteDialog.getWindow().getAttributes();
		// Stretches the dialog window to the full display width.
		p.width = (int) (d.getWidth());
		deleteDialog.getWindow().setAttributes(p);
	}
	
	private void initView(){
		mTopTitleText = (TextView) findViewById(R.id.textview_public_top_title);
		mTopTitleText.setText("详情");
		layout_ = (LinearLayout) findViewById(R.id.layout_);
		allLinearLayout = (LinearLayout) findViewById(R.id.root);
		userHead = (ImageView) findViewById(R.id.circle_user_head);
		userNameText = (TextView) findViewById(R.id.circle_user_name);
		publishTime = (TextView) findViewById(R.id.circle_user_publish_time);
		userContent = (TextView) findViewById(R.id.circle_user_content);
		lookMoreText = (TextView) findViewById(R.id.circle_look_more);
		picGrid = (MyGridView) findViewById(R.id.circle_gridview_pics);
		httpLayout = (LinearLayout) findViewById(R.id.circle_layout_http);
		httpLogo = (ImageView) findViewById(R.id.circle_http_logo);
		httpTitle = (TextView) findViewById(R.id.circle_http_title);
		praiseBtn = (TextView) findViewById(R.id.circle_item_btn_praise);
		commentBtn = (TextView) findViewById(R.id.circle_item_btn_comment);
		layoutLikes = (RelativeLayout) findViewById(R.id.layout_likes);
		circleImage = (ImageView) findViewById(R.id.circle_img);
		praiseListText = (TextView) findViewById(R.id.circle_item_praise_list);
		commentLayout = (LinearLayout) findViewById(R.id.circle_layout_comment);
		commentListView = (MyListView) findViewById(R.id.circle_item_comment_list);
		deleteCircleBtn = (ImageView) findViewById(R.id.delete_);
		progressView = findViewById(R.id.error_layout);
		// The loading view stays up until the first Handler message hides it.
		progressView.setVisibility(View.VISIBLE);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setOnClickListener(this);
		reloadLayout.setVisibility(View.GONE);
		reloadText.setText("网络不是很好，请稍后再试");
	}
	
	private void initCommentPopWindow(){
		View commentView = mInflater.inflate(R.layout.pop_comment, null);
		edit_comment = (EditText) commentView.findViewById(R.id.edit_comment);
		Button send_comment = (Button) commentView.findViewById(R.id.send_comment);
		send_comment.setOnClickListener(this);
		// Focusable so the EditText can take keyboard input. The transparent ColorDrawable gives
		// the popup a background, which PopupWindow uses for outside-touch dismissal.
		// ADJUST_RESIZE keeps the popup above the soft keyboard.
		commentPopWindow = new PopupWindow(commentView, Constants.windowWidth,LayoutParams.WRAP_CONTENT);
        commentPopWindow.setFocusable(true);  
        commentPopWindow.setOutsideTouchable(true); 
        ColorDrawable drawable = new ColorDrawable(0x00000000);
        commentPopWindow.setBackgroundDrawable(drawable);
        commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
        edit_comment.requestFocus();
	}
	
	/**
	 * Status "100" parses the details into circle and sends 1000, and "200" sends 1001. Any other
	 * status, an unparseable body or an empty result sends 1002. circle is replaced on the worker
	 * thread before the message is sent, so the Handler reads the new object.
	 */
	private void sendCircleDetail(){
		if(isConnNet(this)){
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initParams(userId,circleInfoId,"android")));
					String result =  HttpPostHelper.download("getCircleDetail" , params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							String code = new JSONObject(result).optString("status");
							if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")){
								circle = circle.toParseDetails(result);
								handler.sendEmptyMessage(1000);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
								handler.sendEmptyMessage(1001);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
								handler.sendEmptyMessage(1002);
							}else{
								handler.sendEmptyMessage(1002);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(1002);
						}
					}else{
						handler.sendEmptyMessage(1002);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * Builds the detail request body, a JSON string with userId, circleInfoId and mobileType.
	 */
	private String initParams(String userId,String circleInfoId,String mobileType){
	    JSONObject object = new JSONObject();
	    try {
	    	object.put("userId", userId);
	    	object.put("circleInfoId", circleInfoId);
	    	object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return object.toString();
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it closes the screen with a slide-out
	 * animation.
	 */
	public void finishActivity(View view){
		this.finish();
    	overridePendingTransition(R.anim.finish_left_in,
    			R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.circle_item_btn_praise:
			sendCircleLike();
			break;
		case R.id.circle_item_btn_comment:
			// The comment button always starts a top-level comment: it clears the reply target,
			// resets the hint and empties the text before showing the popup.
			edit_comment.requestFocus();
			edit_comment.setHint("说点什么吧");
			edit_comment.setText("");
			toUserId = "";
			toUserName = "";
			commentPopWindow.showAtLocation(allLinearLayout,Gravity.BOTTOM, 0, 0);
			imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.layout_reload:
			// Shows the loading view and hides the reload area before the request, and the Handler
			// hides the loading view again on the result.
			progressView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
			sendCircleDetail();
			break;
		case R.id.send_comment:
			commentContent = edit_comment.getText().toString();
			// Empty text is refused with a toast. Otherwise the popup closes as soon as the
			// request thread starts, before any response.
			if(commentContent.length() > 0){
				sendCircleComment();
				commentPopWindow.dismiss();
			}else{
				Toast.makeText(this, "请输入评论的内容~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_dialog_buy_cancel:
			deleteDialog.dismiss();
			break;
		case R.id.btn_dialog_buy_confirm:
			// delCommentId and deletePosition were already set by the row tap that opened this
			// dialog.
			deleteDialog.dismiss();
			sendDeleteCirlceCommentReq();
			break;
		}
	}
	
	/**
	 * likeSending is set only when a request actually starts, so with no connection it stays false
	 * and the next tap can try again.
	 */
	public void sendCircleLike(){
		if(likeSending){
			return;
		}
		if(isConnNet(this)){
			likeSending = true;
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					// type is read on the worker thread when the request runs, giving the state at
					// the time of the tap.
					params.add(new BasicNameValuePair("params", initLikesParams(type,userId,circleInfoId,"android")));
					String result =  HttpPostHelper.download("sendCirclePraise" , params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							String code = new JSONObject(result).optString("status");
							if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")){
								handler.sendEmptyMessage(CIRCLE_LIKED_SUCCESS);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
								handler.sendEmptyMessage(CIRCLE_LIKED_FAILED);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
								handler.sendEmptyMessage(CIRCLE_LIKED_EXCEPTION);
							}else{
								handler.sendEmptyMessage(CIRCLE_LIKED_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CIRCLE_LIKED_EXCEPTION);
						}
					}else{
						handler.sendEmptyMessage(CIRCLE_LIKED_EXCEPTION);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * Builds the like request body with type, userId, circleInfoId and mobileType.
	 */
	private String initLikesParams(String type,String userId,String circleInfoId,String mobileType){
	    JSONObject object = new JSONObject();
	    try {
	    	object.put("type", type);
	    	object.put("userId", userId);
	    	object.put("circleInfoId", circleInfoId);
	    	object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return object.toString();
	}
	
	
	/**
	 * Sends the text in commentContent, addressed to toUserId, which is empty for a top-level
	 * comment.
	 */
	public void sendCircleComment(){
		if(isConnNet(this)){
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initCommentParams(circleInfoId,userId,toUserId,commentContent,"android")));
					String result =  HttpPostHelper.download("sendCircleComment" , params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							JSONObject jsonObject = new JSONObject(result);
							String code =  jsonObject.optString("status");
							if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")){
								// getJSONObject throws when "result" is missing, so a "100"
								// response without it ends in the catch as
								// CIRCLE_COMMENT_EXCEPTION.
								JSONObject object  = jsonObject.getJSONObject("result");
								commentID = object.optString("commentId");
								handler.sendEmptyMessage(CIRCLE_COMMENT_SUCCESS);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
								handler.sendEmptyMessage(CIRCLE_COMMENT_FAILED);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
								handler.sendEmptyMessage(CIRCLE_COMMENT_EXCEPTION);
							}else{
								handler.sendEmptyMessage(CIRCLE_COMMENT_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(CIRCLE_COMMENT_EXCEPTION);
						}
					}else{
						handler.sendEmptyMessage(CIRCLE_COMMENT_EXCEPTION);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}
	
	/**
	 * Builds the comment request body; the sender goes under fromUserId and the reply target under
	 * toUserId.
	 */
	private String initCommentParams(String circleInfoId,String userId,String toUserId,String commentContent,String mobileType){
	    JSONObject object = new JSONObject();
	    try {
	    	object.put("circleInfoId", circleInfoId);
	    	object.put("fromUserId", userId);
	    	object.put("toUserId", toUserId);
	    	object.put("commentContent", commentContent);
	    	object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return object.toString();
	}
	
	public void showDeleteDialog(){
		
	}
	
	/**
	 * Asks the server to delete the comment in delCommentId; on success the Handler removes the
	 * row at deletePosition.
	 */
	private void sendDeleteCirlceCommentReq(){
		if(isConnNet(this)){
			new Thread() {
				public void run() {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("params", initDeleteCircleCommentParams(delCommentId,"android")));
					String result =  HttpPostHelper.download("sendDelCircleComment" , params);
					if(!StringHelper.isNullOrEmpty(result)){
						try {
							String code = new JSONObject(result).optString("status");
							if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")){
								handler.sendEmptyMessage(COMMENT_DELETE_SUCCESS);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
								handler.sendEmptyMessage(COMMENT_DELETE_FAILED);
							}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
								handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
							}else{
								handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
						}
					}else{
						handler.sendEmptyMessage(COMMENT_DELETE_EXCEPTION);
					}
				}
			}.start();
		}else{
			handler.sendEmptyMessage(2001);
		}
	}
	
	private String initDeleteCircleCommentParams(String commentId,String mobileType){
	    JSONObject object = new JSONObject();
	    try {
	    	object.put("commentId", delCommentId);
	    	object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return object.toString();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking: onPageStart here and onPageEnd in onPause use the same page name, so each
		// visit is recorded as one span.
		MobclickAgent.onPageStart("圈子详情");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("圈子详情");
		MobclickAgent.onPause(this);
	}
	
}
