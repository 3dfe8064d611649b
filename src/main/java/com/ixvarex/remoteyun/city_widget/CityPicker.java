/*
 * Builds a three-wheel province, city and district picker whose lists cascade: the province wheel
 * decides which cities are shown and the city wheel decides which districts are shown. The
 * constructor reads the area file once into provinces and the children map, then fills the wheels;
 * every later lookup goes through childrenOf, which reads the current wheel positions, so the
 * getters reflect what is on screen. Turning a wheel rebuilds the wheels to its right, resets them
 * to their first item and notifies the listener.
 */
package com.ixvarex.remoteyun.city_widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Cityinfo;
import com.ixvarex.remoteyun.widget.time.OnWheelChangedListener;
import com.ixvarex.remoteyun.widget.time.WheelView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 省、市、区三级滚轮选择。数据来自res/raw/area_data.txt,每行"编码 名称",
 * 编码前缀p_为省、c_为其上一省的市、a_为其上一市的区县。
 */
public class CityPicker extends LinearLayout {

	public interface OnSelectingListener {
		void selected(boolean selected);
	}

	private List<Cityinfo> provinces = new ArrayList<Cityinfo>();
	// 省编码 -> 市, 市编码 -> 区县
	private Map<String, List<Cityinfo>> children = new HashMap<String, List<Cityinfo>>();
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView counyWheel;
	private OnSelectingListener onSelectingListener;

	public CityPicker(Context context) {
		this(context, null);
	}

	public CityPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// Areas must be loaded before the province adapter is built from provinces, or the wheel
		// would start empty.
		loadAreas();
		provinceWheel = addWheel(context);
		cityWheel = addWheel(context);
		counyWheel = addWheel(context);
		provinceWheel.setAdapter(new CityinfoWheelAdapter(provinces));
		showCities();

		// Listeners are registered only after the initial fill, so that setup runs before any
		// listener exists.
		provinceWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showCities();
				notifySelected();
			}
		});
		cityWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				showCounties();
				notifySelected();
			}
		});
		counyWheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				notifySelected();
			}
		});
	}

	private WheelView addWheel(Context context) {
		WheelView wheel = new WheelView(context);
		// Zero width with weight 1 splits the row's width equally, giving each wheel a third.
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	private void loadAreas() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					getResources().openRawResource(R.raw.area_data), "UTF-8"));
			List<Cityinfo> cities = null;
			List<Cityinfo> counties = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				int space = line.indexOf(' ');
				// Blank lines and lines with no space have no code/name split and are skipped.
				if (space < 0) {
					continue;
				}
				// Everything after the first space becomes the name, so names may contain spaces;
				// for example "p_610000 陕西省" gives id "p_610000" and name "陕西省".
				Cityinfo area = new Cityinfo(line.substring(0, space), line.substring(space + 1).trim());
				if (line.startsWith("p_")) {
					provinces.add(area);
					// Each province starts a fresh city list, registered under its code, which the
					// following c_ lines append to.
					cities = new ArrayList<Cityinfo>();
					children.put(area.getId(), cities);
				} else if (line.startsWith("c_") && cities != null) {
					cities.add(area);
					counties = new ArrayList<Cityinfo>();
					children.put(area.getId(), counties);
				} else if (line.startsWith("a_") && counties != null) {
					counties.add(area);
				}
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private List<Cityinfo> childrenOf(List<Cityinfo> list, WheelView wheel) {
		// Looks up the children of the item selected in the given wheel; an empty parent list or a
		// code with no entry yields a new empty list, so callers never see null. For example, with
		// the province wheel at index 2 it returns the city list stored under the code of
		// provinces.get(2).
		List<Cityinfo> result = list.isEmpty() ? null : children.get(list.get(wheel.getCurrentItem()).getId());
		return result == null ? new ArrayList<Cityinfo>() : result;
	}

	private void showCities() {
		cityWheel.setAdapter(new CityinfoWheelAdapter(childrenOf(provinces, provinceWheel)));
		// Resetting to the first city keeps the index within the new, possibly shorter, list.
		cityWheel.setCurrentItem(0);
		showCounties();
	}

	private void showCounties() {
		counyWheel.setAdapter(new CityinfoWheelAdapter(childrenOf(cities(), cityWheel)));
		counyWheel.setCurrentItem(0);
	}

	private List<Cityinfo> cities() {
		return childrenOf(provinces, provinceWheel);
	}

	private List<Cityinfo> counties() {
		return childrenOf(cities(), cityWheel);
	}

	private void notifySelected() {
		if (onSelectingListener != null) {
			// Always passes true; the listener learns only that the selection changed and reads
			// the values through the getters.
			onSelectingListener.selected(true);
		}
	}

	public void setOnSelectingListener(OnSelectingListener onSelectingListener) {
		this.onSelectingListener = onSelectingListener;
	}

	private static String codeAt(List<Cityinfo> list, WheelView wheel) {
		// An empty list gives "" instead of an index lookup, as for a province that has no cities.
		return list.isEmpty() ? "" : list.get(wheel.getCurrentItem()).getId();
	}

	private static String nameAt(List<Cityinfo> list, WheelView wheel) {
		return list.isEmpty() ? "" : list.get(wheel.getCurrentItem()).getName();
	}

	/** 省编码,如"p_610000" */
	public String getProvince_code_string() {
		return codeAt(provinces, provinceWheel);
	}

	/** 市编码,如"c_610100" */
	public String getCity_code_string() {
		return codeAt(cities(), cityWheel);
	}

	/** 区县编码,如"a_610113" */
	public String getCouny_code_string() {
		return codeAt(counties(), counyWheel);
	}

	/** 选中的省市区名称,如"陕西省 西安市 雁塔区" */
	public String getCity_string() {
		// Parts are joined with single spaces even when empty, so a province with no cities gives
		// its name followed by two spaces.
		return nameAt(provinces, provinceWheel) + " " + nameAt(cities(), cityWheel) + " "
				+ nameAt(counties(), counyWheel);
	}
}
