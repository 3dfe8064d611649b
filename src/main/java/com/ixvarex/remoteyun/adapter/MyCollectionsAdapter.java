/*
 * Lists collected courses with a logo, name, lesson count and source. Removable items also get a
 * checkbox whose state is kept in isCheckMap, keyed by position. The constructor configures and
 * initialises the shared ImageLoader singleton, then marks every current position unchecked.
 * getView fills in missing map entries and writes the user's changes back through a per-row
 * listener. Callers read the map through getCheckMap and drop items with remove.
 */
package com.ixvarex.remoteyun.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ixvarex.remoteyun.R;
import com.ixvarex.remoteyun.bean.Collections;
import com.ixvarex.remoteyun.widget.utils.Constants;
import com.ixvarex.remoteyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionsAdapter extends BaseAdapter {

    Context mContext;
    List<Collections> collections;
    List<Collections> deleteCollections = new ArrayList<Collections>();
    LayoutInflater mInflater;
    ImageLoader imageLoader;
    /**
     * Checked state of each item, keyed by position.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public MyCollectionsAdapter(Context context, List<Collections> collections) {
        super();
        this.mContext = context;
        this.collections = collections;
        this.mInflater = LayoutInflater.from(mContext);
        imageLoader = ImageLoader.getInstance();
        // Builds a configuration with 30 loader threads and an LRU memory cache of 10 * 1024 *
        // 1024 = 10,485,760 bytes. It hands this to the process-wide ImageLoader that the other
        // adapters also obtain through getInstance().
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context).threadPoolSize(30)
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .memoryCacheSize(10 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
        // Starts with every position from 0 to size-1 unchecked.
        configCheckMap(false);
    }

    /**
     * Writes bool for keys 0 to size-1 only, leaving any higher keys as they were. Example: with 3
     * items, configCheckMap(true) sets keys 0, 1 and 2 to true.
     */
    public void configCheckMap(boolean bool) {
        for (int i = 0; i < collections.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // This local is the row's bean; the list itself is reached as this.collections.
        Collections collections = this.collections.get(position);
        ViewHoldler holder;
        if (convertView == null) {
            holder = new ViewHoldler();
            convertView = mInflater.inflate(
                    R.layout.listview_item_my_collections, null, false);

            holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.courseLogo = (ImageView) convertView
                    .findViewById(R.id.course_order_logo);
            holder.courseName = (TextView) convertView
                    .findViewById(R.id.course_order_name);
            holder.courseNumber = (TextView) convertView
                    .findViewById(R.id.course_number);
            holder.courseFrom = (TextView) convertView
                    .findViewById(R.id.course_from);
            holder.layout = (RelativeLayout) convertView
                    .findViewById(R.id.alllayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoldler) convertView.getTag();
        }

        // getReleaseCourse must be non-null. An empty source shows a fixed default label, and a
        // non-empty one is written further down.
        if (collections.getReleaseCourse().equals("")) {
            holder.courseFrom.setText("微课互联");
        }

        // Non-removable items hide the checkbox and register no listener for it.
        if (!(this.collections.get(position).isCanRemove())) {
            holder.check.setVisibility(View.GONE);
        } else {
            holder.check.setVisibility(View.VISIBLE);
            // The listener is replaced before setChecked runs. Because of this, the change that
            // setChecked may fire is written under this row's position, not the position of the
            // row the view was recycled from.
            holder.check
                    .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView,
                                                     boolean isChecked) {
                            if (isChecked) {
                                isCheckMap.put(position, isChecked);

                            } else {
                                isCheckMap.put(position, isChecked);

                            }
                        }
                    });

            // A position missing from the map, such as an item added after construction, defaults
            // to unchecked. This keeps the unboxing cast below from meeting null.
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.check.setChecked((boolean) isCheckMap.get(position));
        }

        // A photo accepted by StringHelper.isNullOrEmpty becomes an empty string. The cached
        // bitmap is used when present; otherwise displayImage loads it with
        // Constants.optionsVideo.
        String photo = collections.getCoursePhoto();
        if (StringHelper.isNullOrEmpty(photo)) photo = "";
        Bitmap bitmap = imageLoader.getMemoryCache().get(photo);
        if (null != bitmap) {
            holder.courseLogo.setImageBitmap(bitmap);
        } else {
            imageLoader.displayImage(photo, holder.courseLogo,
                    Constants.optionsVideo);
        }

        holder.courseName.setText(collections.getCoursewareName());
        // Wraps the lesson count in fixed text before and after it.
        holder.courseNumber.setText("共" + collections.getCoursewareNumber()
                + "节");
        if (!collections.getReleaseCourse().equals("")) {
            holder.courseFrom.setText(collections.getReleaseCourse());
        }

        return convertView;
    }

    /**
     * Removes the item from the list only. isCheckMap keeps its existing position keys, and no
     * change notification is sent from here.
     */
    public void remove(int position) {
        collections.remove(position);
    }

    /**
     * Returns the checked state of each item, keyed by position.
     */
    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }

    class ViewHoldler {
        ImageView courseLogo;
        TextView courseName;
        TextView courseNumber;
        TextView courseFrom;
        RelativeLayout layout;
        CheckBox check;
    }
}
