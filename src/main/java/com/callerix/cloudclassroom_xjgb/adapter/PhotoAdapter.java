/*
 * Fills a grid of square photo cells. Each cell loads a thumbnail whose address is derived from
 * the photo's path, and shows a like count read from the local course database. A new cell view is
 * inflated on every getView call instead of being recycled. setPhotos replaces the list and
 * redraws.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Photo;
import com.callerix.cloudclassroom_xjgb.cache.ImageLoader;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.BitmapUtilsProvider;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<Photo> photos;
    private CourseDatabase praiseStore;
    private ImageLoader thumbLoader;
    private BitmapUtils bitmapUtils;

    public PhotoAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
        praiseStore=CourseDatabase.getInstance(this.context);
        inflater = (LayoutInflater) this.context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);
        thumbLoader = new ImageLoader(context);
        bitmapUtils = BitmapUtilsProvider.getBitmapUtils(this.context);
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the Photo, so callers must look the photo up
        // themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.photo_item, null);
        ImageView photo = (ImageView) convertView
                .findViewById(R.id.iv_photo);
        TextView count = (TextView) convertView.findViewById(R.id.tv_zan);
        // Each cell is square and one ninth of the grid width after 3 pixels are subtracted: a
        // 903-pixel-wide parent gives 900 / 9 = 100-pixel cells.
        convertView.setLayoutParams(new AbsListView.LayoutParams((parent.getWidth() - 3) / 9,
                (parent.getWidth() - 3) / 9));
        Photo p = photos.get(position);
        // 缩略图地址：文件名前加 "s_"
        String url = "https://learning.example:8080/"+p.getUrl().split("/")[1]+"/"
                +p.getUrl().split("/")[2]+"/s_"+p.getUrl().split("/")[3];
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.bg_gray210);
        bitmapUtils.configDefaultLoadingImage(R.drawable.bg_gray210);
        bitmapUtils.display(photo, url);
        // The count is appended to an empty string to turn the number into text.
        count.setText(praiseStore.getPhotoZanCount(p.getId())+"");
        return convertView;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }
}
