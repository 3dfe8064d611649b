/*
 * Shows the signed-in user's friends as a grouped, fully expanded list built by PinyinAdapter,
 * with an index bar and entries for adding friends and opening groups. When a user id is stored
 * under "settings", sendFriendsInfoListReq posts "getFriendsInfoList" on a background thread and
 * reports the outcome to the handler as a code. The handler merges the parsed batch from
 * temFriends into myFriends and picks the success, empty, or reload view. On success the adapter
 * is rebuilt and a copy is saved to the local contact database. onResume requests again when
 * Constants.isLogin is set, marking isRefresh so the list is replaced rather than appended to.
 */
package com.ixvarex.remoteyun.fragment.mainpage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chatuidemo.db.UserDao;
import com.easemob.chatuidemo.domain.User;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.activity.AddFriendActivity;
import com.ixvarex.remoteyun.activity.MicroRingActivity;
import com.ixvarex.remoteyun.activity.PersonDetailActivity;
import com.ixvarex.remoteyun.base.BaseFragment;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.MyFriends;
import com.ixvarex.remoteyun.widget.sortview.AssortView;
import com.ixvarex.remoteyun.widget.sortview.PinyinAdapter;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick, switching on view id, serves the reload area and
 * both header entries.
 */
public class WKYMyFriendsFragment extends BaseFragment implements OnClickListener{
    PinyinAdapter adapter;
    private AssortView assortView;
    private ExpandableListView eListView;
    View view;
    String userId;
    String customId;
    TextView noData;
    RelativeLayout reloadLayout;
    TextView reloadText;
    View progressView;
    ProgressBar progressBar;
    TextView progressTitle;
    
    /**
     * Accumulated list behind the adapter. It is also published as Constants.curMyFriends, so
     * clearing it also empties that shared reference.
     */
    List<MyFriends> myFriends = new ArrayList<MyFriends>();
    /**
     * Latest parsed batch. The worker thread assigns it and the handler reads it after message
     * 1000.
     */
    List<MyFriends> temFriends = new ArrayList<MyFriends>();
    
    LinearLayout newFriendLayout;
    LinearLayout weiCircleLayout;
    
    /**
     * Used only as a parser: its toParseList turns the raw response string into the batch list.
     */
    MyFriends mFriend = new MyFriends();//我的友友
    private TextView noLoginView = null;
    /**
     * When true, the next successful load clears myFriends before appending, so a reload replaces
     * the list instead of duplicating every entry.
     */
    boolean isRefresh = false;
    
    /**
     * Created in onCreateView. showSuccessView writes contacts through it only while it is
     * non-null.
     */
    private UserDao userDao = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // initView must run after this inflate, because every findViewById below reads from this
        // view.
        view = inflater.inflate(R.layout.fragment_wky_my_friends, null, false);
        userId = getStringSharePreferences("settings", "userid");
        customId = getStringSharePreferences("settings", "customerId");
        userDao = new UserDao(getActivity());
        initView();
        // An empty or missing user id is treated as logged out. No request is sent, and only the
        // not-logged-in prompt stays visible.
        if(!StringHelper.isNullOrEmpty(userId)){
            sendFriendsInfoListReq();
            // Cleared right after the request is started so that the onResume which follows
            // onCreateView does not send a second request.
            Constants.isLogin = false;
            noLoginView.setVisibility(View.GONE);
            newFriendLayout.setVisibility(View.VISIBLE);
            weiCircleLayout.setVisibility(View.VISIBLE);
            assortView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.VISIBLE);
        }else{
            noLoginView.setVisibility(View.VISIBLE);
            newFriendLayout.setVisibility(View.GONE);
            weiCircleLayout.setVisibility(View.GONE);
            assortView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
        }
        
        return view;
    }
    
    private void initDatas(){
        newFriendLayout.setVisibility(View.VISIBLE);
        weiCircleLayout.setVisibility(View.VISIBLE);
        assortView.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.VISIBLE);
        eListView.setVisibility(View.VISIBLE);
        for (int i = 0; i < 10; i++) {
            MyFriends mFriend = new MyFriends();
            if(i == 3){
                mFriend.setFriendId("0");
                mFriend.setFriendName("吴三");
                mFriend.setFriendPhoto("http://img.zdnet.com.cn/3/522/liIXvDSkAeXKA.jpg?rand=104");
                mFriend.setSortKey("W");
            }else{
                mFriend.setFriendId("0");
                mFriend.setFriendName("许仙");
                mFriend.setFriendPhoto("http://files.example/files/user/userPhoto/sample.png");
                mFriend.setSortKey("X");
            }
            myFriends.add(mFriend);
        }
        adapter = new PinyinAdapter(getActivity(),myFriends);
        eListView.setAdapter(adapter);
        int groupCount = adapter.getGroupCount();
        for(int i = 0; i < groupCount; i ++){
            eListView.expandGroup(i);
        }
    }

    /**
     * Binds all widgets and listeners and leaves the progress view showing while the reload area
     * stays hidden. The handler hides the progress view once a response arrives.
     */
    private void initView() {
        noLoginView = (TextView)view.findViewById(R.id.no_login);
        reloadLayout = (RelativeLayout)view.findViewById(R.id.layout_reload);
        reloadText = (TextView)view.findViewById(R.id.reload_text);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
        progressView = view.findViewById(R.id.error_layout);
        progressView.setVisibility(View.VISIBLE);
        progressBar = (ProgressBar)progressView.findViewById(R.id.error_progress);
        progressTitle = (TextView)progressView.findViewById(R.id.error_tip_tv);
        progressView.setVisibility(View.VISIBLE);
        reloadLayout.setVisibility(View.GONE);
        newFriendLayout = (LinearLayout)view.findViewById(R.id.layout_new_friends);
        weiCircleLayout = (LinearLayout)view.findViewById(R.id.layout_wei_circles);
        newFriendLayout.setOnClickListener(this);
        weiCircleLayout.setOnClickListener(this);
        eListView = (ExpandableListView)view.findViewById(R.id.elist);
        assortView = (AssortView)view.findViewById(R.id.assort);
        noData = (TextView)view.findViewById(R.id.textview_);
        // A child tap opens PersonDetailActivity for the friend behind that row. The id is cut out
        // of the adapter's stored entry string.
        eListView.setOnChildClickListener(new OnChildClickListener() {
            
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                    int groupPosition, int childPosition, long id) {
                // Reads the entry through the adapter's current index list, so positions always
                // match the adapter set by the latest showSuccessView.
                String entry = (String)adapter.getAssort().getHashList().getValueIndex(groupPosition, childPosition);
                // The id is taken to be everything after the last "。". If the mark is absent,
                // lastIndexOf gives -1 and substring(0) keeps the whole string. For example,
                // "name。42" yields "42".
                int startIndex = entry.lastIndexOf("。");
                entry = entry.substring(startIndex+1, entry.length());
                Intent intent = new Intent(getActivity(),PersonDetailActivity.class);
                intent.setFlags(0);
                intent.putExtra("userId", entry);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                return true;
            }
        });

    }
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs the fragment. The
     * worker thread's result codes are therefore handled there, where views may be touched.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            // A result can arrive after the fragment has been detached. Skipping it avoids
            // showToast and the adapter calls, which both need an activity.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
            case 1000:
                // Code 1000 means status "100" was parsed. An empty batch falls through to the
                // same handling as "no data".
                if(temFriends != null && temFriends.size() > 0){
                    // Set only by onResume after a login change. It is cleared here so later loads
                    // append again.
                    if(isRefresh){
                        myFriends.clear();
                        isRefresh = false;
                    }
                    myFriends.addAll(temFriends);
                    // Publishes the merged list for other screens through the shared Constants
                    // holder.
                    Constants.curMyFriends = myFriends;
                    showSuccessView();
                }else{
                    // If friends are already shown, a toast is enough. Otherwise the empty page
                    // replaces the list.
                    if(myFriends.size() > 0){
                        showToast("没有更多数据");
                        setViewVisible();
                    }else{
                        showReSuccessNoData();
                    }
                }
                break;
            case 1001:
                // With exactly one friend held, that friend is dropped, so the empty page is shown
                // instead of a one-item list.
                if(myFriends.size() == 1){
                    myFriends.clear();
                }
                
                if(myFriends.size() > 0){
                    showToast("没有更多数据");
                    setViewVisible();
                }else{
                    showReSuccessNoData();
                }
                break;
            // Code 1002 covers status "-100", an unparsable response, and an empty response. With
            // nothing to show, the tappable reload area is displayed instead.
            case 1002:
                if(myFriends.size() > 0){
                    showToast("数据异常");
                    setViewVisible();
                }else{  
                    showNoData("数据异常，请重新加载");
                }
                break;
            // Code 2001 covers no connection and any status other than "100", "200" or "-100".
            case 2001:
                if(myFriends.size() > 0){
                    showToast("网络不是很好，请稍后再试");
                    setViewVisible();
                }else{
                    showNoData("网络不是很好,点击重新加载");
                }
                break;
            default:
                break;
            }
            // Runs for every code, so the spinner disappears whatever the outcome.
            progressView.setVisibility(View.GONE);
        };
    };
    /**
     * 根据请求状态显示各种本地info
     */
    private void setViewVisible(){
        // Used when earlier data stays valid after a failed or empty request. It keeps the list
        // and headers and hides only the empty text.
        newFriendLayout.setVisibility(View.VISIBLE);
        weiCircleLayout.setVisibility(View.VISIBLE);
        assortView.setVisibility(View.VISIBLE);
        eListView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
    }
    /**
     * 没有数据的时候显示页面
     */
    private void showReSuccessNoData(){
        // Used for an empty but valid result. The header entries stay usable, while the list and
        // index bar are hidden.
        noData.setVisibility(View.VISIBLE);
        eListView.setVisibility(View.GONE);
        assortView.setVisibility(View.GONE);
        newFriendLayout.setVisibility(View.VISIBLE);
        weiCircleLayout.setVisibility(View.VISIBLE);
    }
    /**
     * 根据要求确定显示信息
     * @param info
     */
    private void showNoData(String info){
        // Used for errors with no data yet. The message goes on the reload area, whose click calls
        // sendFriendsInfoListReq again.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(info);
        newFriendLayout.setVisibility(View.GONE);
        weiCircleLayout.setVisibility(View.GONE);
        assortView.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
    }
    /**
     * 显示成功后解析出来的数据内容
     */
    private void showSuccessView(){
        // Called only from the handler after a non-empty batch has been merged into myFriends.
        noData.setVisibility(View.GONE);
        eListView.setVisibility(View.VISIBLE);
        newFriendLayout.setVisibility(View.VISIBLE);
        weiCircleLayout.setVisibility(View.VISIBLE);
        assortView.setVisibility(View.VISIBLE);
        // A new adapter is built on each success, so group layout and the index list reflect the
        // whole merged list.
        adapter = new PinyinAdapter(getActivity(),myFriends);
        eListView.setAdapter(adapter);
        // The listener's popup fields live in this anonymous instance. A new letter popup is
        // inflated each time showSuccessView installs the listener.
        assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {  
            View layoutView = LayoutInflater.from(getActivity()).inflate(  
                    R.layout.alert_dialog_menu_layout, null);  
            TextView text = (TextView)layoutView.findViewById(R.id.content);  
            PopupWindow popupWindow;  
            @Override  
            public void onTouchAssortListener(String str) {  
                // indexOfKey returns -1 when no group exists for the touched letter. In that case
                // the list does not scroll, but the popup still shows the letter.
                int index = adapter.getAssort().getHashList().indexOfKey(str);  
                if (index != -1) {  
                    eListView.setSelectedGroup(index);  
                }  
  
                // While the finger moves, the existing popup is reused and only its text changes.
                if (popupWindow != null) {  
                    text.setText(str);  
                } else {  
                    // The size is 160 by 160 pixels, centred on the activity's window. Focusable
                    // is false, so touch keeps reaching the index bar.
                    popupWindow = new PopupWindow(layoutView, 160, 160, false);  
                    popupWindow.showAtLocation(getActivity().getWindow()  
                            .getDecorView(), Gravity.CENTER, 0, 0);  
                }  
  
                text.setText(str);  
            }  
  
            @Override  
            public void onTouchAssortUP() {  
                // The popup is dismissed and nulled on release, so the next touch creates and
                // shows a fresh one.
                if (popupWindow != null)  
                    popupWindow.dismiss();  
                popupWindow = null;  
  
            }  
        });  
        
        
        // expandGroup must follow setAdapter. Expanding every group index from 0 to
        // getGroupCount()-1 keeps all rows visible with no collapsed letters.
        adapter.notifyDataSetChanged();
        int groupCount = adapter.getGroupCount();
        for(int i = 0; i < groupCount; i ++){
            eListView.expandGroup(i);
        }
        reloadLayout.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        /**
         * 存到数据库中一份
         */
        List<User> users = new ArrayList<User>();
        // Each friend becomes a User keyed by phone number, with name as nick and photo as avatar.
        // This gives one contact per entry of myFriends.
        for (int i = 0; i < myFriends.size(); i++) {
            User user = new User(myFriends.get(i).getFriendPhone());
            user.setNick(myFriends.get(i).getFriendName());
            user.setAvatar(myFriends.get(i).getFriendPhoto());
            users.add(user);
        }
        // save the new list to the local database
        if(Constants.isInitSuccess && userDao != null){
            // The write happens only when Constants.isInitSuccess is set. Otherwise nothing is
            // persisted for this load.
            userDao.saveContactList(users);
        }
    }
    /**
     * 请求数据
     */
    private void sendFriendsInfoListReq() {
        // isConnNet is checked before starting a thread. Without a connection, code 2001 is sent
        // straight to the handler.
        if (isConnNet(this)) {
            // The network call and JSON parsing run off the UI thread. Their only output is
            // temFriends plus one handler code.
            new Thread() {
                @Override
                public void run() {
                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("params", initParams(userId, "android")));
                    // An empty or null result is reported as code 1002, the same as a malformed
                    // one.
                    String resultStr = HttpPostHelper.download("getFriendsInfoList", params);
                    if (!StringHelper.isNullOrEmpty(resultStr)) {
                        try {
                            JSONObject jsonobject = new JSONObject(resultStr);
                            String info = jsonobject.optString("status");
                            // Status "100" means data is present. Any batch left from before is
                            // cleared first, then replaced by the parsed list.
                            if(!StringHelper.isNullOrEmpty(info) && info.equals("100")){
                                if(temFriends != null){
                                    temFriends.clear();
                                }
                                // The handler reads this field after code 1000, so it must be
                                // assigned before the message is sent.
                                temFriends = mFriend.toParseList(resultStr);
                                handler.sendEmptyMessage(1000);
                            }else if(!StringHelper.isNullOrEmpty(info) && info.equals("200")){
                                if(temFriends != null){
                                    temFriends.clear();
                                }
                                
                                handler.sendEmptyMessage(1001);
                            }else if(!StringHelper.isNullOrEmpty(info) && info.equals("-100")){
                                handler.sendEmptyMessage(1002);
                            }else{
                                handler.sendEmptyMessage(2001);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(1002);
                        }
                        
                    } else {
                        // No response text is treated like a data error rather than a network
                        // error.
                        handler.sendEmptyMessage(1002);
                    }
                }
            }.start();
        } else
            handler.sendEmptyMessage(2001);
    }
    /**
     * Builds the single "params" value as a JSON string holding the user id, the app's
     * versionIdentifiers resource, and the platform name. If a put fails, the trace is printed and
     * whatever fields were already added are still returned.
     */
    private String initParams(String userId, String mobileType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            // getResources needs the fragment to be attached. This runs on the worker thread after
            // the connectivity check.
            jsonObject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            jsonObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Shows the spinner and hides the reload area before re-requesting, so the handler's final
        // step can hide the spinner again.
        case R.id.layout_reload:
            progressView.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            sendFriendsInfoListReq();
            break;
        case R.id.layout_new_friends:
            // Logs an analytics event before opening the screen, and the group entry below does
            // the same. Both entries share the onClick dispatch.
            MobclickAgent.onEvent(getActivity(), "friendspage_new_frienfs","点击新的朋友");
            openActivity(AddFriendActivity.class);
            break;
        case R.id.layout_wei_circles:
            MobclickAgent.onEvent(getActivity(), "friendspage_my_group","点击我的群组");
            openActivity(MicroRingActivity.class);
            break;
        default:
            break;
        }

    }
    @Override
    public void onResume() {
        super.onResume();
        // The user id is read again on every resume, so logging in or out elsewhere is seen here
        // without recreating the view.
        userId = getStringSharePreferences("settings", "userid");
        if (!StringHelper.isNullOrEmpty(userId)) {
            noLoginView.setVisibility(View.GONE);
            
            progressView.setVisibility(View.GONE);
            newFriendLayout.setVisibility(View.VISIBLE);
            weiCircleLayout.setVisibility(View.VISIBLE);
        } else {
            noLoginView.setVisibility(View.VISIBLE);
            newFriendLayout.setVisibility(View.GONE);
            weiCircleLayout.setVisibility(View.GONE);
            assortView.setVisibility(View.GONE);
            noData.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            
            eListView.setVisibility(View.GONE);
            
        }
        // Constants.isLogin marks a login change made elsewhere. It triggers a full reload with
        // isRefresh set, and it is cleared so only one reload happens per change.
        if (Constants.isLogin) {
            if (!StringHelper.isNullOrEmpty(userId)) {
                // Both the flag and the cleared batch are set before the request, so the next code
                // 1000 replaces myFriends instead of appending to it.
                isRefresh = true;
                if(temFriends != null){
                    temFriends.clear();
                }
                sendFriendsInfoListReq();
                noLoginView.setVisibility(View.GONE);
                progressView.setVisibility(View.VISIBLE);
            } else {
                noLoginView.setVisibility(View.VISIBLE);
                newFriendLayout.setVisibility(View.GONE);
                weiCircleLayout.setVisibility(View.GONE);
                assortView.setVisibility(View.GONE);
                noData.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);

            }
            Constants.isLogin = false;
        }
        /**
         * 添加统计数据
         */
        MobclickAgent.onPageStart("通讯通fragment"); // 统计页面
    }
   
    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page session opened in onResume with the same page name, so each
        // pause pairs with a resume.
        MobclickAgent.onPageEnd("通讯通fragment");
    }
    
}
