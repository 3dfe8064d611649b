/*
 * Lists an organization's documents fetched from the server and opens a chosen one read-only in an
 * external office app, downloading it to an external-storage cache first when needed.
 * sendDocumentReq posts on a worker thread and reports only through handler codes; the handler
 * turns these into the list (replacing allDocuments and attaching DocumentAdapter) or a message on
 * the reload layout. A tap calls openDocument, which sets saveFile and either opens it at once or
 * starts AsyncDownDocument behind a blocking dialog; the downloader later calls setDialogDismiss,
 * which opens or deletes that same saveFile.
 */
package com.ixvarex.remoteyun.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.aysnc.AsyncDownDocument;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.base.HttpPostHelper;
import com.ixvarex.remoteyun.bean.DocumentItem;
import com.ixvarex.remoteyun.widget.utils.Network;
import com.ixvarex.remoteyun.widget.utils.OpenFiles;
import com.ixvarex.remoteyun.widget.utils.StringHelper;
import com.ixvarex.remoteyun.widget.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文档功能：列出机构的文档（word、excel、PPT、PDF、txt），点击后下载到缓存目录，用WPS只读打开。
 * Handler codes as in the other function screens: 1000 list, 1001 no data, 1002 bad reply, 2001 no network.
 */
public class HomeMainDocumentActivity extends BaseActivity {

	/**
	 * Checked for installation before any download, and used as the target package of the explicit
	 * view intent in openCurFile.
	 */
	private static final String WPS_PACKAGE = "cn.wps.moffice_eng";

	private String functionName = "";
	private String userId = "", customerId = "";

	private ListView documentList;
	private View errorView;
	private RelativeLayout reloadLayout;
	private TextView reloadText;
	private Dialog openDialog;

	/**
	 * Replaced by the handler on code 1000; the adapter and the row click listener both index this
	 * field by position, so the shown and clicked items always match.
	 */
	private List<DocumentItem> allDocuments = new ArrayList<DocumentItem>();
	private File saveFile = null;

	/**
	 * Created with no Looper argument while the activity is constructed on the main thread, so
	 * worker-thread messages are applied to views there. Each message first hides the error layout
	 * that the reload click shows.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			errorView.setVisibility(View.GONE);
			switch (msg.what) {
			case 1000:
				allDocuments = (List<DocumentItem>) msg.obj;
				documentList.setVisibility(View.VISIBLE);
				documentList.setAdapter(new DocumentAdapter());
				break;
			case 1001:
				showNoData("亲~暂没有数据~查看其它功能吧~");
				break;
			case 1002:
				showNoData("数据异常，稍后请重新加载");
				break;
			case 2001:
				showNoData("网络不是很好，请稍后再试");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_document);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			functionName = bundle.getString("functionName");
		}
		// A missing stored user id is sent as "0", so the request always carries a userId;
		// customerId comes from a string resource.
		userId = getStringSharePreferences("settings", "userid");
		if (StringHelper.isNullOrEmpty(userId)) {
			userId = "0";
		}
		customerId = getResources().getString(R.string.versionIdentifiers);

		((TextView) findViewById(R.id.textview_public_top_title)).setText(StringHelper
				.isNullOrEmpty(functionName) ? "微课互联" : functionName);
		initView();
		initOpenFileDialog();

		// Only certified accounts request documents; otherwise the reload layout shows a contact
		// message and its click listener is removed so tapping it cannot start a request.
		if (getBooleanSharePreferences("settings", "isCertification")) {
			sendDocumentReq();
		} else {
			errorView.setVisibility(View.GONE);
			reloadLayout.setOnClickListener(null);
			showNoData("亲，木有数据，请联系客服-02900000000");
		}
	}

	private void initView() {
		documentList = (ListView) findViewById(R.id.listview_document);
		documentList.setVisibility(View.GONE);
		documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes allDocuments, the same list DocumentAdapter draws from.
				openDocument(allDocuments.get(position));
			}
		});
		errorView = findViewById(R.id.error_layout);
		reloadLayout = (RelativeLayout) findViewById(R.id.layout_reload);
		reloadText = (TextView) findViewById(R.id.reload_text);
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry hides the reload layout and shows the error layout until the handler hides
				// it again when the reply arrives.
				reloadLayout.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				sendDocumentReq();
			}
		});
	}

	private void initOpenFileDialog() {
		openDialog = new Dialog(this, R.style.dialog);
		openDialog.setContentView(getLayoutInflater().inflate(R.layout.dialog_open_file, null, false));
		// Not cancelable by back or outside touch, so it closes only through setDialogDismiss when
		// the download ends.
		openDialog.setCancelable(false);
		openDialog.setCanceledOnTouchOutside(false);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = openDialog.getWindow().getAttributes();
		// Stretches the dialog window to the full display width.
		p.width = d.getWidth();
		openDialog.getWindow().setAttributes(p);
	}

	private void showNoData(String str) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(str);
	}

	private void sendDocumentReq() {
		// Without a network no thread is started; code 2001 goes straight to the handler.
		if (!isConnNet(this)) {
			handler.sendEmptyMessage(2001);
			return;
		}
		new Thread() {
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("params", initParams()));
				String result = HttpPostHelper.download("getDocumentList", params);
				// A null or empty reply is treated as a bad reply (1002).
				if (StringHelper.isNullOrEmpty(result)) {
					handler.sendEmptyMessage(1002);
					return;
				}
				try {
					// optString yields "" when status is missing, so status "100" parses the list,
					// "200" means no data, anything else is 1002; text that is not JSON also ends
					// in 1002 via the catch.
					String status = new JSONObject(result).optString("status");
					if ("100".equals(status)) {
						// toParse returns groups of items, or null on failure; the groups are
						// flattened in their given order, and if every group is empty the result
						// is 1001.
						List<List<DocumentItem>> groups = new DocumentItem().toParse(result);
						if (groups == null) {
							handler.sendEmptyMessage(1002);
							return;
						}
						// word, excel, PPT, PDF, txt, one after another
						List<DocumentItem> documents = new ArrayList<DocumentItem>();
						for (List<DocumentItem> group : groups) {
							documents.addAll(group);
						}
						if (documents.size() > 0) {
							// The list travels as msg.obj and is read back in case 1000.
							handler.obtainMessage(1000, documents).sendToTarget();
						} else {
							handler.sendEmptyMessage(1001);
						}
					} else if ("200".equals(status)) {
						handler.sendEmptyMessage(1001);
					} else {
						handler.sendEmptyMessage(1002);
					}
				} catch (JSONException e) {
					handler.sendEmptyMessage(1002);
				}
			}
		}.start();
	}

	/**
	 * Builds the JSON string sent as the single "params" field; a put failure is only logged, so
	 * the string may then lack that key.
	 */
	private String initParams() {
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("userId", userId);
			jObject.put("customerId", customerId);
			jObject.put("mobileType", "android");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jObject.toString();
	}

	/**
	 * 文档缓存为 <sdcard>/weikeremote/Cache/TEXT/.<文件名>：已下载的直接打开，否则先下载
	 */
	private void openDocument(DocumentItem item) {
		// Checks run in order: storage mounted, viewer app installed, then cached file or
		// download.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			showToast("抱歉，您的SD卡不可用");
			return;
		}
		try {
			getPackageManager().getPackageInfo(WPS_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			showToast("请先安装WPS Office官方普通版~");
			return;
		}
		String fileUrl = item.getItemUri();
		File saveDir = new File(Environment.getExternalStorageDirectory() + "/weikeremote/Cache/TEXT");
		if (!saveDir.exists()) {
			saveDir.mkdirs();
		}
		// The cache name is the URL's last path segment prefixed with a dot, e.g.
		// ".../files/report.pdf" becomes ".report.pdf"; URLs ending in the same name share one
		// cache file.
		saveFile = new File(saveDir, "." + fileUrl.substring(fileUrl.lastIndexOf("/") + 1));
		// length() is 0 for a file that does not exist, so a missing or empty file leads to a
		// download and any non-empty file is opened directly.
		if (saveFile.length() > 0) {
			showToast("正在打开中...");
			openCurFile();
		} else if (Network.isNetworkAvailable(this)) {
			AsyncDownDocument asyncDown = new AsyncDownDocument(this);
			asyncDown.setFilePath(saveFile);
			// The URL is encoded before download; the dialog stays up until AsyncDownDocument
			// calls setDialogDismiss.
			asyncDown.execute(encodeUrl(fileUrl));
			openDialog.show();
		} else {
			showToast("请检查您的网络~");
		}
	}

	/** 处理中文路径：含汉字的段单独编码 */
	private String encodeUrl(String fileUrl) {
		StringBuilder url = new StringBuilder();
		String[] parts = fileUrl.split("/");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (StringUtils.isHanZi(part)) {
				try {
					part = URLEncoder.encode(part, "utf-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			url.append(i == 0 ? "" : "/").append(part);
		}
		return url.toString();
	}

	/**
	 * 下载结束时由 AsyncDownDocument 调用
	 */
	public void setDialogDismiss(boolean isSuccess) {
		// The dialog is always dismissed; on failure the file is deleted so the next tap, seeing
		// length 0, downloads again instead of opening it.
		openDialog.dismiss();
		if (isSuccess) {
			openCurFile();
		} else if (saveFile != null) {
			saveFile.delete();
		}
	}

	private void openCurFile() {
		try {
			// Extras ask the viewer for read-only mode and to clear its buffer and trace; the
			// intent names a specific activity in the viewer package and grants read access to the
			// URI from OpenFiles. Any exception, including a missing activity, ends in a toast.
			Bundle bundle = new Bundle();
			bundle.putString("OpenMode", "ReadOnly");
			bundle.putBoolean("ClearBuffer", true);
			bundle.putBoolean("ClearTrace", true);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setClassName(WPS_PACKAGE, "cn.wps.moffice.documentmanager.PreStartActivity2");
			intent.setData(OpenFiles.getUriForFile(saveFile));
			intent.putExtras(bundle);
			startActivity(intent);
		} catch (Exception e) {
			showToast("无法打开，请安装相应的软件！");
		}
	}

	public void finishActivity(View v) {
		defaultFinish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("文档功能");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("文档功能");
		MobclickAgent.onPause(this);
	}

	class DocumentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads allDocuments live, so it reflects whichever list the handler last stored.
			return allDocuments.size();
		}

		@Override
		public Object getItem(int position) {
			return allDocuments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given; the info line is the size in MB from
			// StringUtils.toMb, a tab, then the item time.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.layout_document_item, null, false);
			}
			DocumentItem item = allDocuments.get(position);
			((TextView) convertView.findViewById(R.id.textview_document_name)).setText(item.getItemName());
			((TextView) convertView.findViewById(R.id.textview_document_info))
					.setText(StringUtils.toMb(item.getItemSize()) + "\t " + item.getItemTime());
			return convertView;
		}
	}

}
