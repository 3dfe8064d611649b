/*
 * Shows a short toast built from a custom layout with an icon and a message, centred with a
 * vertical offset of 70 dp. getInstance lazily creates one shared instance. Each showToast call
 * overwrites the stored context, message and image before building a new Toast.
 */
package com.ixvarex.remoteyun.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.widget.utils.PixelFormat;

public class MyToast {
	public static MyToast myToast;
	String message;
	int image;
	Context context;
	ImageView imageView;
	TextView textMsg;
	public MyToast() {
	}
	public static MyToast getInstance(){
		if (myToast == null) {
			myToast = new MyToast();
		}
		return myToast;
	}
	
	public MyToast(Context context, String message, int image) {
		super();
		this.context = context;
		this.message = message;
		this.image = image;
	}
	
	/**
	 * Does nothing when context is null. Any exception during inflation or display is printed, and
	 * the toast is skipped.
	 */
	public void showToast(Context context, String message, int image){
		this.message = message;
		this.image = image;
		this.context = context;
		if(context != null){
			try {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflater.inflate(R.layout.toast_layout,null);
				imageView = (ImageView) view.findViewById(R.id.toast_img);
				textMsg = (TextView) view.findViewById(R.id.toast_text);
				imageView.setImageResource(image);
				textMsg.setText(message);
				Toast toast = new Toast(context);
				toast.setGravity(Gravity.CENTER, 0, PixelFormat.formatDipToPx(context, 70));
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setView(view);
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
