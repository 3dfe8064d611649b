/*
 * Demo screen that fills a DataPicker with ten generated entries and shows a toast with the
 * picker's text and code each time it reports a confirmed selection.
 */
package com.ixvarex.remoteyun.activity;

import android.os.Bundle;

import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.base.BaseActivity;
import com.ixvarex.remoteyun.bean.Cityinfo;
import com.ixvarex.remoteyun.city_widget.DataPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市地区选择页
 *
 */
public class TestDataActivity extends BaseActivity {
	
	DataPicker datapicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testdata);
		datapicker = (DataPicker) findViewById(R.id.datapicker);
		List<Cityinfo> province_list= new ArrayList<Cityinfo>();
		for (int i = 0; i < 10; i++) {
			// For i = 0 the entry gets code "96" and name 三秦先锋0, and the codes run up to "105".
			province_list.add(new Cityinfo(String.valueOf(i+96), "三秦先锋"+i));
		}
		datapicker.setData(province_list,0);
		datapicker.setOnSelectingListener(new DataPicker.OnSelectingListener() {

					@Override
					public void selected(boolean selected, int tempProvinceIndex) {
						if (selected) {
							// Text and code are read back from the picker itself, not worked out
							// from the callback index.
							showToast(datapicker.getDataText()+"    "+datapicker.getProvince_code_string());
						}
					}
				});
	}

}
