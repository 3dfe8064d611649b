/*
 * Composes a post for a circle feed: text plus up to nine local pictures, or text plus a shared
 * link when the "sendType" extra is "1". Pictures picked in SelectPhotoActivity come back through
 * onActivityResult and are decoded and shrunk on worker threads. getBimp saves each shrunk copy
 * under FileUtils.SDPATH. The three lists hold the source paths (drr), the thumbnail paths
 * (thumbdrr) and the bitmaps (bmp). Sending builds a multipart request on a background thread, and
 * every outcome reaches the UI through mHandler. onDestroy deletes the temp directories, recycles
 * bitmaps and resets the shared visibility choice.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.base.WeiKeApplication;
import com.ixvarex.remoteyun.widget.selectphoto.SelectPhotoActivity;
import com.ixvarex.remoteyun.widget.utils.Bimp;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.FileUtils;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so one onClick serves the visibility row and both exit-dialog
 * buttons.
 */
public class PostMessageActivity extends BaseActivity implements OnClickListener {

    private EditText comment_content;
    private ImageView im_post_url;
    private TextView tv_post_title;

    private View view_post_url;
    private GridView post_gridview;
    private View layout_post_cansee;
    private TextView textview_cansee;
    private TextView post_cansee_tv;

    /**
     * Message codes for mHandler: the album pair is sent by runnable, the picture pair by
     * takePictureRunnable, while sendCirleReq uses the literal codes 1000, 1001, 1002 and 2001.
     */
    private final int PHOTO_ALBUM = 20;
    private final int PHOTO_ALBUM_FAILED = 201;
    private final int TAKING_PICTURES = 300;
    private final int TAKING_PICTURES_FAILED = 301;

    /**
     * Bitmaps shown by GridAdapter; grid position i shows bmp.get(i), and position bmp.size() is
     * the add tile.
     */
    public List<Bitmap> bmp = new ArrayList<Bitmap>();
    /**
     * Source paths chosen by the user, appended before decoding so that a failed decode can take
     * its path out again; also handed to ImagePagerActivity.
     */
    public List<String> drr = new ArrayList<String>();
    /**
     * Paths of the shrunk copies written by getBimp; these, not drr, are uploaded, and the
     * empty-post check counts them.
     */
    public List<String> thumbdrr = new ArrayList<String>();

    /**
     * 网格显示缩略图的 Adapter
     */
    private GridAdapter adapter = null;

    /**
     * "0" keeps the picture grid; "1" switches initView to the link preview. Sent unchanged as the
     * sendType part.
     */
    private String sendType = "0";
    private String releaseContent = "";
    private String releaseUrl = "";
    private Bundle bundle = null;
    private String linkTitle = "";
    private String linkPhoto = "";
    /**
     * userId and userName are re-read from the "settings" preferences on every onResume.
     */
    private String userId = "";
    private String userName = "";
    /**
     * Copied from Constants.circleCanseeIds on each resume; empty means the post is public.
     */
    private String circleCansee = "";

    View exitDialogView;
    Dialog exitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeiKeApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_post_msg);

        // A missing key makes getString return null, replacing the "" defaults; later code turns
        // null back into "" with isNullOrEmpty before use.
        bundle = this.getIntent().getExtras();
        if (bundle != null) {
            sendType = bundle.getString("sendType");
            linkTitle = bundle.getString("linkTitle");
            linkPhoto = bundle.getString("linkPhoto");
            releaseUrl = bundle.getString("releaseUrl");
        }

        initTopBar();
        initExitDialog();
        initView();

    }
    private void initView() {

        comment_content = (EditText) findViewById(R.id.comment_content);
        post_gridview = (GridView) findViewById(R.id.post_gridview);

        view_post_url = findViewById(R.id.view_post_url);
        im_post_url = (ImageView) findViewById(R.id.im_post_url);
        tv_post_title = (TextView) findViewById(R.id.tv_post_title);

        // In link mode the grid is hidden and no adapter is created.
        if ("1".equals(sendType)) {
            post_gridview.setVisibility(View.GONE);
            view_post_url.setVisibility(View.VISIBLE);
            setReleaseUrl();
        } else {
            post_gridview.setVisibility(View.VISIBLE);
            view_post_url.setVisibility(View.GONE);
            adapter = new GridAdapter(this);
            post_gridview.setAdapter(adapter);
        }

        // Positions below bmp.size() are thumbnails and open the pager at that index; position
        // bmp.size() is the add tile.
        post_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position != bmp.size()) {// 不是添加图片的图片，点击
                    ArrayList<String> imageSmalls = new ArrayList<String>();
                    ArrayList<String> imageBigs = new ArrayList<String>();
                    Intent intent = new Intent(PostMessageActivity.this, ImagePagerActivity.class);
                    for (String url:drr) {
                        imageSmalls.add("file://" + url);
                        imageBigs.add("file://" + url);
                    }
                    intent.putStringArrayListExtra("imageSmall", imageSmalls);
                    intent.putStringArrayListExtra("imageBig", imageBigs);
                    intent.putExtra("position", position);
                    startActivity(intent);
                } else {
                    //判断sdcard是否存在
                    String sdcardState = Environment.getExternalStorageState();
                    if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                        Intent intent = new Intent(PostMessageActivity.this, SelectPhotoActivity.class);
                        // existNum tells the picker how many are already chosen; request code 100
                        // is matched in onActivityResult.
                        intent.putExtra("existNum",drr.size());
                        startActivityForResult(intent, 100);
                    } else {
                        showToast("sdcard已拔出，不能选择照片");
                    }
                }
            }
        });

        layout_post_cansee = findViewById(R.id.layout_post_cansee);
        post_cansee_tv = (TextView) findViewById(R.id.post_cansee_tv);
        textview_cansee = (TextView) findViewById(R.id.textview_cansee);
        layout_post_cansee.setOnClickListener(this);
    }

    /**
     * The title is shown before it is encoded, so the user reads plain text. linkTitle is then
     * stored URL-encoded in UTF-8 for the upload, e.g. "a b" becomes "a+b", while linkPhoto stays
     * unencoded.
     */
    private void setReleaseUrl() {
        imageLoader.displayImage(linkPhoto, im_post_url, Constants.circleOptions);
        tv_post_title.setText(StringHelper.isNullOrEmpty(linkTitle) ? "未知名称" : linkTitle);

        linkTitle = StringHelper.isNullOrEmpty(linkTitle) ? "" : linkTitle;
        linkPhoto = StringHelper.isNullOrEmpty(linkPhoto) ? "" : linkPhoto;

        // This is the only place linkTitle is encoded; the send handler only replaces null with
        // "".
        try {
            linkTitle = URLEncoder.encode(linkTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化头部控件
     */
    private void initTopBar() {

        TextView tv = (TextView) findViewById(R.id.textview_public_top_title);
        tv.setText("学习圈");

        TextView rightText = (TextView) findViewById(R.id.title_right_tv);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText("发送");
        rightText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed text is URL-encoded after null handling. Encoding leaves "" as "",
                // so the empty check below still works: "   " trims to "" and stays "".
                releaseContent = comment_content.getText().toString().trim();
                releaseContent = StringHelper.isNullOrEmpty(releaseContent) ? "" : releaseContent;
                releaseUrl = StringHelper.isNullOrEmpty(releaseUrl) ? "" : releaseUrl;
                linkTitle = StringHelper.isNullOrEmpty(linkTitle) ? "" : linkTitle;
                linkPhoto = StringHelper.isNullOrEmpty(linkPhoto) ? "" : linkPhoto;

                try {
                    releaseContent = URLEncoder.encode(releaseContent, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // A post is refused only when text, link URL and uploaded thumbnails are all
                // empty.
                if (StringHelper.isNullOrEmpty(releaseContent)
                        && StringHelper.isNullOrEmpty(releaseUrl)
                        && thumbdrr.size() == 0) {
                    showToast("您没有什么要发的吗~写点什么吧");
                } else {
                    sendCirleReq();
                }

            }
        });

    }

    //图片被选择之后回来
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 1 returns one path under "url", decoded by takePictureRunnable; resultCode 2
        // returns a list under "urlList", decoded by runnable. Paths join drr before decoding.
        if (requestCode == 100 && resultCode == 1 && data != null) {
            drr.add(data.getStringExtra("url"));
            // filename is shared state: takePictureRunnable reads it, and so does the
            // TAKING_PICTURES_FAILED case, to remove it from drr.
            filename = data.getStringExtra("url");
            showLoadingDialog("正在加载本地图片请稍后...");
            new Thread(takePictureRunnable).start();
        }
        if (requestCode == 100 && resultCode == 2 && data != null) {
            showLoadingDialog("正在加载本地图片请稍后...");
            // urlList is shared state that runnable reads on its worker thread.
            urlList = data.getStringArrayListExtra("urlList");
            drr.addAll(urlList);
            new Thread(runnable).start();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    ArrayList<String> urlList = null;
    String filename = "";
    Runnable takePictureRunnable = new Runnable() {
        @Override
        public void run() {
            // Decoding runs off the UI thread because getBimp reads, scales and writes a file.
            Bitmap bitmap = getBimp(filename);
            if (bitmap != null) {
                // bmp is the grid's list, so the bitmap joins it on the UI thread, before the message.
                runOnUiThread(new Runnable() {
                    public void run() {
                        bmp.add(bitmap);
                    }
                });
                mHandler.sendEmptyMessage(TAKING_PICTURES);
            } else {
                mHandler.sendEmptyMessage(TAKING_PICTURES_FAILED);
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // PHOTO_ALBUM is sent when the last URL decodes. Each failure sends
            // PHOTO_ALBUM_FAILED instead, which also closes the loading dialog, so the last message
            // of a batch always refreshes the grid.
            for (int i = 0; i < urlList.size(); i++) {
                Bitmap bitmap = getBimp(urlList.get(i));
                if (bitmap != null) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            bmp.add(bitmap);
                        }
                    });
                    if (i == urlList.size() - 1) {
                        mHandler.sendEmptyMessage(PHOTO_ALBUM);
                    }
                } else {
                    // The failing path travels as msg.obj so the handler removes exactly that
                    // entry from drr.
                    mHandler.obtainMessage(PHOTO_ALBUM_FAILED, urlList.get(i)).sendToTarget();
                }
            }
        }
    };

    /**
     * 获取本地相册图片,并缩小
     */
    private Bitmap getBimp(String filename) {
        // Returns null for an empty or missing file, for a save that left no file, or on any
        // exception. On success it records the thumbnail path in thumbdrr, so a non-null result
        // always has a matching entry there. Called from worker threads.
        Bitmap bitmap = null;
        try {
            File file = new File(filename);
            // File.length() returns 0 for a missing file as well as an empty one, so both count as
            // failure.
            if (file.length()==0) {
                bitmap = null;
            } else {
                bitmap = Bimp.revitionImageSize(filename);
                // The thumbnail is the last path segment with a time prefix. For example,
                // "/sdcard/DCIM/a.jpg" becomes "<time>_a.jpg" in FileUtils.SDPATH.
                String newfilename = System.nanoTime() + "_" + filename.substring(filename.lastIndexOf("/") + 1,filename.length());
                FileUtils.saveBitmap(bitmap, newfilename);
                // The path is recorded only if the saved file exists, so thumbdrr lists only files
                // that can be uploaded.
                if (FileUtils.isFileExist(newfilename)) {
                    thumbdrr.add(FileUtils.SDPATH + newfilename);
                } else {
                    bitmap = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }

    /**
     * Removes the last occurrence because the failed path was the most recently appended; with drr
     * ["x","x"], only the second "x" goes.
     */
    private void removeLastPath(String path) {
        int i = drr.lastIndexOf(path);
        if (i >= 0) {
            drr.remove(i);
        }
    }

    /**
     * Shows the exit confirmation rather than finishing straight away.
     */
    public void finishActivity(View view) {
        exitDialog.show();
    }

    @Override
    protected void onResume() {
        // Umeng page tracking, paired with the calls in onPause.
        super.onResume();
        MobclickAgent.onPageStart("发布圈子");
        MobclickAgent.onResume(this);
        userId = this.getStringSharePreferences("settings", "userid");
        userName = this.getStringSharePreferences("settings", "username");

        // Reading the shared ids on resume means a choice made while this screen was paused shows
        // on return: empty gives the unselected "public" label, anything else the selected
        // "partial" one.
        circleCansee = Constants.circleCanseeIds;
        if (StringHelper.isNullOrEmpty(circleCansee)) {
            textview_cansee.setSelected(false);
            post_cansee_tv.setText("公开");
        } else {
            textview_cansee.setSelected(true);
            post_cansee_tv.setText("部分");
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("发布圈子");
        MobclickAgent.onPause(this);
    }

    /**
     * Builds a new adapter and reattaches it, so every cell is rebound and each delete listener
     * gets its updated position.
     */
    public void gridviewInit() {
        if (adapter != null) {
            adapter = null;
        }
        adapter = new GridAdapter(this);
        post_gridview.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * One extra cell for the add tile while fewer than nine pictures exist: 3 pictures give 4
         * cells, 9 give 9 cells and no add tile.
         */
        public int getCount() {
            return (bmp.size() < 9) ? (bmp.size() + 1) : bmp.size();
        }

        public Object getItem(int arg0) {
            return arg0;
        }

        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Recycled cells reuse their ViewHolder, so both the image and the button state are set on
         * every bind.
         */
        public View getView(final int sign, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grid_item_post_photo, null);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
                // Keeps the delete button drawn above the image inside the cell.
                holder.bt.bringToFront();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (sign == bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
                holder.bt.setVisibility(View.GONE);
                if (sign == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(bmp.get(sign));
                holder.bt.setVisibility(View.VISIBLE);
                // The listener captures this bind's position; deleting recycles the bitmap and
                // removes the same index from bmp, drr and thumbdrr, then rebuilds the grid.
                holder.bt.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bmp.get(sign).recycle();
                        bmp.remove(sign);
                        drr.remove(sign);
                        thumbdrr.remove(sign);
                        gridviewInit();
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button bt;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the saved thumbnails and other temp files, frees bitmap memory, and clears the
        // shared visibility so the next post starts public.
        FileUtils.deleteDir(FileUtils.SDPATH);
        FileUtils.deleteDir(FileUtils.defaultSDPATH);
        for (int i = 0; i < bmp.size(); i++) {
            bmp.get(i).recycle();
        }
        bmp.clear();
        drr.clear();
        thumbdrr.clear();
        Constants.circleCanseeIds = "";
        Constants.circleCanseeNames = "";
    }

    /**
     * With a connection, the request runs on a new thread. Status "100" maps to 1000 (sent), "200"
     * to 1001 (failed). Anything else maps to 1002, including "-100", bad JSON and an empty reply.
     * Without a connection it sends 2001 and shows no loading dialog.
     */
    private void sendCirleReq() {
        if (isConnNet(this)) {
            showLoadingDialog("正在发送中...");
            new Thread() {
                public void run() {
                    List<Part> partlist = new ArrayList<Part>();
                    // releaseContent and releaseTitle are already URL-encoded; the other values go
                    // as stored.
                    partlist.add(new StringPart("versionIdentifiers", getResources().getString(R.string.versionIdentifiers)));
                    partlist.add(new StringPart("sendType", sendType));
                    partlist.add(new StringPart("userId", userId));
                    partlist.add(new StringPart("userName", userName));
                    partlist.add(new StringPart("releaseContent", releaseContent));
                    partlist.add(new StringPart("releaseUrl", releaseUrl));
                    partlist.add(new StringPart("releaseTitle", linkTitle));
                    partlist.add(new StringPart("releaseImgUrl", linkPhoto));
                    partlist.add(new StringPart("circleCansee", circleCansee));
                    partlist.add(new StringPart("mobileType", "android"));
                    // Files are named pic0, pic1, ... by index; a file missing at this point is
                    // skipped, leaving a gap, e.g. pic0 and pic2 when pic1 is gone.
                    for (int i = 0; i < thumbdrr.size(); i++) {
                        try {
                            partlist.add(new FilePart("pic" + i, new File(thumbdrr.get(i))));
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    Part[] parts = partlist.toArray(new Part[partlist.size()]);
                    String result = HttpPostHelper.postHttp_stream("sendCircleInfo", parts);
                    if (!StringHelper.isNullOrEmpty(result)) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            String code = jsonObject.optString("status");// 状态
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                mHandler.sendEmptyMessage(1000);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                mHandler.sendEmptyMessage(1001);
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                mHandler.sendEmptyMessage(1002);
                            } else {// 请求异常
                                mHandler.sendEmptyMessage(1002);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(1002);
                        }
                    } else {// 请求异常
                        mHandler.sendEmptyMessage(1002);
                    }
                }
            }.start();
        } else {
            mHandler.sendEmptyMessage(2001);
        }
    }

    /**
     * Created on the UI thread, so handleMessage runs there; all grid, toast and dialog changes
     * from worker threads go through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PHOTO_ALBUM:// 本地相册加载完成
                    dismissLoadingDialog();
                    adapter.notifyDataSetChanged();
                    break;
                case PHOTO_ALBUM_FAILED:// 本地相册加载失败
                    dismissLoadingDialog();
                    showToast("相册图片加载失败");
                    // A failed getBimp added nothing to bmp or thumbdrr, so only drr needs
                    // undoing.
                    removeLastPath((String) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                case TAKING_PICTURES:// 拍照完成
                    dismissLoadingDialog();
                    adapter.notifyDataSetChanged();
                    break;
                case TAKING_PICTURES_FAILED:// 拍照失败
                    dismissLoadingDialog();
                    showToast("拍照图片加载失败");
                    removeLastPath(filename);
                    adapter.notifyDataSetChanged();
                    break;
                case 1000:// 发送成功
                    dismissLoadingDialog();
                    showToast("发送成功", 0);
                    // The shared refresh flag is set before finishing so it is already in place
                    // when this screen closes.
                    Constants.isRefreshCircle = true;
                    finish();
                    break;
                case 1001:// 发送失败
                    dismissLoadingDialog();
                    showToast("发送失败", 0);
                    break;
                case 1002:// 请求异常
                    dismissLoadingDialog();
                    showToast("请求异常,请您稍后再试~", 0);
                    break;
                // No dialog to dismiss here, since sendCirleReq shows it only when connected.
                case 2001:// 无网络连接
                    showToast("网络异常,请您检查下网络", 0);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化退出提示框
     */
    @SuppressWarnings("deprecation")
    private void initExitDialog() {

        // Reuses the dialog_buy_course layout, replacing its price text with the exit question;
        // both buttons route to this activity's onClick.
        exitDialogView = LayoutInflater.from(this).inflate(
                R.layout.dialog_buy_course, null, false);
        TextView price = (TextView) exitDialogView.findViewById(R.id.dialog_price);
        price.setText("是否确认退出本次编辑");

        Button dialogConfirm = (Button) exitDialogView.findViewById(R.id.btn_dialog_buy_confirm);
        dialogConfirm.setOnClickListener(PostMessageActivity.this);
        Button dialogCancel = (Button) exitDialogView.findViewById(R.id.btn_dialog_buy_cancel);
        dialogCancel.setOnClickListener(PostMessageActivity.this);

        exitDialog = new Dialog(this, R.style.dialog);
        exitDialog.setContentView(exitDialogView);
        // Neither back nor an outside tap closes it; only its two buttons do.
        exitDialog.setCancelable(false);
        exitDialog.setCanceledOnTouchOutside(false);

        // 获取当前Activity所在的窗体
        WindowManager windowManager = this.getWindowManager();
        // 获取屏幕宽度
        Display display = windowManager.getDefaultDisplay();
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = exitDialog.getWindow()
                .getAttributes();
        // Stretches the dialog to the full display width; Display.getWidth is deprecated, hence
        // the suppression.
        params.width = display.getWidth();
        exitDialog.getWindow().setAttributes(params);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_post_cansee:
                // Opens the visibility picker; onResume reads the choice back from Constants.
                openActivity(CircleCanseeActivity.class);
                break;
            case R.id.btn_dialog_buy_cancel:
                exitDialog.dismiss();
                break;
            case R.id.btn_dialog_buy_confirm:
                exitDialog.dismiss();
                finish();
                // The custom slide animation is applied after finish so it plays as this screen
                // closes.
                overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press (repeat count 0) opens the dialog, so holding back does not
        // reopen it; returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            exitDialog.show();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
