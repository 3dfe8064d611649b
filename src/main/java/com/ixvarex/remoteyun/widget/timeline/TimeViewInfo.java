/*
 * Plain holder bundling three views by left, middle and right position.
 */
package com.ixvarex.remoteyun.widget.timeline;

import android.view.View;

public class TimeViewInfo {

	public View leftView;
	public View middleView;
	public View rightView;

}
