/*
 * Supplies grid cells for picking images. Each cell shows a thumbnail loaded through BitmapCache,
 * plus a toggle and a choose button whose state follows whether the item is in the selected list.
 * The items and selected lists are held by reference and read on each getView, so changes made by
 * the caller show on the next bind. Clicking a toggle reads the position stored in its tag and
 * passes it to the registered OnToggleListener, together with the new checked state and that
 * cell's choose button. The adapter itself never changes selectedItems.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.album.BitmapCache;
import com.callerix.cloudclassroom_xjgb.album.ImageItem;

import java.util.ArrayList;

/**
 * 图片列表适配器
 */
public class CameraSelectAdapter extends BaseAdapter {
    final String tag = getClass().getSimpleName();

    private Context context;
    // 显示的item集合
    private ArrayList<ImageItem> items;
    // 已经选择的item
    private ArrayList<ImageItem> selectedItems;
    private DisplayMetrics displayMetrics;
    BitmapCache bitmapCache;


    /**
     * The context must be an Activity, because it is cast to read the window's display metrics;
     * any other Context throws ClassCastException.
     */
    public CameraSelectAdapter(Context context, ArrayList<ImageItem> items, ArrayList<ImageItem> choosedItems) {
        this.context = context;
        bitmapCache = new BitmapCache();
        this.items = items;
        this.selectedItems = choosedItems;
        displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        public ImageView imageView;
        public ToggleButton toggleButton;
        public Button chooseButton;
    }

    /**
     * A load can finish after the row has been recycled for another position. The bitmap is
     * applied only if params[0] still equals the view's tag, so a late result never lands on the
     * wrong cell.
     */
    BitmapCache.LoadCallback imageLoadCallback = new BitmapCache.LoadCallback() {
        @Override
        public void onImageLoaded(ImageView view, Bitmap bitmap, Object... params) {
            if (view != null && bitmap != null) {
                String path = (String) params[0];
                if (path != null && path.equals((String) view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }
    };

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 重用convertView
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.plugin_camera_select_imageview, parent, false);
            holder.imageView = (ImageView) convertView.findViewById(R.id.image_view);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            holder.chooseButton = (Button) convertView.findViewById(R.id.choosedbt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String path;
        // A null list or a position past its end falls back to the placeholder name, which selects
        // the no-pictures drawable below.
        if (items != null && items.size() > position)
            path = items.get(position).path;
        else
            path = "camera_default";
        // Any path that merely contains the marker text also shows the bundled drawable instead of
        // loading a file.
        if (path.contains("camera_default")) {
            holder.imageView.setImageResource(R.drawable.plugin_camera_no_pictures);
        } else {
            ImageItem item = items.get(position);
            // The tag must be set before loadImage is called so the callback has a path to compare
            // against.
            holder.imageView.setTag(item.path);
            bitmapCache.loadImage(holder.imageView, item.thumbPath, item.path, imageLoadCallback);
        }

		/*
         * 每个转态的对象都有一个标签位置,即下标院,代表其属于第几个item也就是getview中的
		 * position
		 */
        holder.toggleButton.setTag(position);
        holder.chooseButton.setTag(position);
		/*
		 *为每个toggle按钮设定监听类
		 */
        holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.chooseButton));
		/*
		 * 根据该item是否已被选择来设置toggle按钮和选择按钮的显示状况
		 */
		if (selectedItems.contains(items.get(position))) {
            holder.toggleButton.setChecked(true);
            holder.chooseButton.setVisibility(View.VISIBLE);
        } else {
            holder.toggleButton.setChecked(false);
            holder.chooseButton.setVisibility(View.GONE);
        }
        return convertView;
    }



/*
 *为每个toggle按钮定义监听类 并根据tag下标获得相应数据为参数 执行toggleListener的onToggle方法
 */

    private class ToggleClickListener implements View.OnClickListener {

        Button chooseButton;

        public ToggleClickListener(Button l) {
            chooseButton = l;
        }

        @Override
        public void onClick(View v) {
            if (v instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) v;
                int position = (Integer) toggleButton.getTag();
                // Clicks are dropped when no listener is set or when the stored position no longer
                // exists after the list has shrunk.
                if (CameraSelectAdapter.this.items != null && CameraSelectAdapter.this.toggleListener != null && position < CameraSelectAdapter.this.items.size()) {
                    CameraSelectAdapter.this.toggleListener.onToggle(toggleButton, position, toggleButton.isChecked(), chooseButton);
                }
            }
        }
    }


    private OnToggleListener toggleListener;

    public void setOnItemToggleListener(OnToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /*
     * toggle回调函数
     */
    public interface OnToggleListener {
        void onToggle(ToggleButton toggleButton, int tag, boolean isChecked, Button chooseButton);
    }

}
