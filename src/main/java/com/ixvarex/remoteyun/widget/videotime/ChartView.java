/*
 * Draws a line chart from an array of numeric strings. SetInfo stores the data, the point spacing
 * and the display size, then asks for a new layout and a redraw. onMeasure sizes the view from
 * XLength and the stored screen height. onDraw steps across the x axis every XScale pixels, turns
 * each string into a y position through YCoord, and draws a dot for each value and a line to the
 * previous value when both values parse. Each step is also recorded as a PointBean in allpoint.
 */
package com.ixvarex.remoteyun.widget.videotime;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.ixvarex.remoteyun.bean.PointBean;

import java.util.ArrayList;
import java.util.List;

// 简洁版的折线图控件

public class ChartView extends View {

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public int YPoint = 460;// y轴基准位置

	/**
	 * SetInfo overwrites this default spacing with its own argument.
	 */
	public long XScale = 30;// 每个数据点占的像素间距

	public int XLength = 300;// x轴长度

	private float x, y;// 数据点坐标

	public String[] Data;// 数据数组

	private String data = "";// 温度值
	private String dushu = "";// 度数值
	public String Title;// 图标标题

	private int screenWidth;// 屏幕宽度

	private int screenHeight;// 屏幕高度

	private Paint dataPaint;// 数据曲线画笔

	private Paint xPaint;// x轴文字画笔

	private Paint yTxtPaint;// Y轴文字画笔

	private Paint yPaint;// 数据坐标点画笔

	public int XPoint = 0;// Y轴距屏幕左边距离

	private List<PointBean> allpoint = new ArrayList<PointBean>();

	Context context = null;

	public void SetInfo(String[] InData, Display display, int speed,
			long XScale) {
		this.Data = InData;
		this.XScale = XScale;
		this.screenWidth = display.getWidth();
		this.screenHeight = display.getHeight();
		// The height and the points change, so the view is measured and drawn again.
		requestLayout();
		invalidate();
		Toast.makeText(context, "ooo==" + speed, 1000).show();
		Toast.makeText(context, "ooo1==" + XScale, 1000).show();
		Toast.makeText(context, "ooo2==" + (speed + ((double) 0 / XScale)), 1000).show();
	}

	private Paint ciclePaint;
	private Paint dushuPaint;
	private Paint selectPaint;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		dataPaint = new Paint();
		dataPaint.setStyle(Paint.Style.FILL);
		dataPaint.setAntiAlias(true);
		dataPaint.setColor(Color.parseColor("#93000000"));// 数据曲线颜色
		dataPaint.setTextSize(22f);
		dataPaint.setStrokeWidth(4f);// 数据曲线宽度

		// 画坐标点
		ciclePaint = new Paint();
		ciclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		ciclePaint.setAntiAlias(true);
		ciclePaint.setColor(Color.parseColor("#92000000"));// 数据曲线颜色
		// Until SetInfo supplies data, only the paints are set up and nothing is drawn.
		if (Data == null) {
			return;
		}
		// 画折线图
		for (int i = 0; (i * XScale) <= XLength; i++) {
			// When Data is shorter than the step count, Data[i] throws, and the empty catch skips
			// that index.
			try {
				PointBean pointbean = new PointBean();
				// The stored point sits 10 px left of the drawn dot, at the fixed height
				// YPoint+110.
				Point p = new Point((int) (XPoint + i * XScale + 25),
						YPoint + 110);
				pointbean.point = p;
				pointbean.title = "";
				if (i == 0) {
					// 先画坐标点
					canvas.drawCircle(XPoint + i * XScale + 35, YCoord(Data[i]),
							5, dataPaint);
				}
				// -999 is YCoord's marker for a value that failed to parse, so no segment touches
				// such a point.
				if (i > 0 && YCoord(Data[i - 1]) != -999
						&& YCoord(Data[i]) != -999) {
					canvas.drawLine(XPoint + (i - 1) * XScale + 35,
							YCoord(Data[i - 1]), XPoint + i * XScale + 35,
							YCoord(Data[i]), dataPaint);
				}
				// 画坐标点
				canvas.drawCircle(XPoint + i * XScale + 35, YCoord(Data[i]), 5,
						dataPaint);
				pointbean.dushu = Data[i];
				allpoint.add(pointbean);
			} catch (Exception e) {
			}
		}
	}

	// 数据坐标点控制校正，无法解析时返回-999
	private float YCoord(String data) {
		float value = -999;
		try {
			value = Float.parseFloat(data);
			// Each 0.2 above 36.2 raises the point one pixel above YPoint. For example, "36.4"
			// maps to 460 - 1 = 459.
			value = (float) (YPoint - (value - 36.2) / 0.2 * 1);
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is fixed to XLength and height to the screen height, which stays 0 until SetInfo
		// runs and asks for a new layout; the parent's measure specs are ignored.
		setMeasuredDimension(XLength, screenHeight);
	}
	public ChartView(Context context) {
        super(context);
        this.context = context;
    }
}
