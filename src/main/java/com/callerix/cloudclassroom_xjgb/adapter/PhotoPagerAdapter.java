/*
 * Pages through full-screen photos. Each page decodes a locally cached copy at a reduced sample
 * size when one exists, and otherwise loads the image through the ImageLoader. A photo whose user
 * id matches the current user gets a delete button, which asks for confirmation and then runs
 * DeletePhotoTask against the server. The index of the photo to delete is stored in currentIndex
 * when the button is clicked and read back by the task. A confirmed deletion also removes the
 * local record and closes the activity.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Photo;
import com.callerix.cloudclassroom_xjgb.cache.ImageLoader;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.view.ZoomImageView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Activity activity;
    private List<Photo> photos;
    private SyncManager session;
    /**
     * Shared by all pages and overwritten on each instantiateItem call; it holds only the path of
     * the most recently built page.
     */
    private String localPath;
    private String userId;
    private String token;
    private CourseDatabase photoStore;
    /**
     * Set from the clicked page's position just before the dialog opens, because the dialog and
     * the task have no position of their own.
     */
    private int currentIndex;
    private ImageLoader imageLoader;

    public PhotoPagerAdapter(Activity activity, LayoutInflater inflater, List<Photo> photos,
                             int currentIndex, ImageLoader imageLoader, SyncManager session,CourseDatabase dao, String userId, String token) {
        this.activity = activity;
        this.inflater = inflater;
        this.photos = photos;
        this.currentIndex = currentIndex;
        this.imageLoader = imageLoader;
        this.session = session;
        this.photoStore = dao;
        this.userId = userId;
        this.token = token;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the page view itself, since instantiateItem returns the view
        // it adds.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        final View view = inflater.inflate(R.layout.photo_detail_item, null);
        ImageView del = (ImageView) view.findViewById(R.id.iv_delete);
        ProgressBar pb = (ProgressBar) view.findViewById(R.id.pb_downloading);
        final ZoomImageView img = (ZoomImageView) view.findViewById(R.id.div);
        Photo photo = photos.get(position);
        String url="https://learning.example:8080"+photo.getUrl();
        pb.setVisibility(View.GONE);
        // The cached file name comes from the full photo URL, so each photo maps to one file in
        // the image directory.
        localPath = MyApplication.getImageDir() + "/" + FileUtil.getFileName(url);
        if(fileExists(localPath)){
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This pass reads only the bounds and gives no bitmap; the sample size below is taken
            // from the EXIF dimensions instead.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(localPath, options);
            options.inJustDecodeBounds = false;
            DisplayMetrics outMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
            int widthPixels = outMetrics.widthPixels;
            int heightPixels = outMetrics.heightPixels;
            // 根据图片与屏幕尺寸计算采样率
            try {
                ExifInterface exifInterface = new ExifInterface(localPath);
                int width = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                int height = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                // Checks the longer side against the matching screen side and rounds to the
                // nearest integer: a 4000 by 3000 image on a 1080-pixel-wide screen gives 3.70 +
                // 0.5, which is 4.
                if (width > height && width > widthPixels) {
                    options.inSampleSize = (int) ((width * 1.0f / widthPixels) + 0.5f);
                } else if (height > width && height > heightPixels) {
                    options.inSampleSize = (int) ((height * 1.0f / heightPixels) + 0.5f);
                } else if (width > widthPixels && height > heightPixels) {
                    options.inSampleSize = (int) ((width * 1.0f / widthPixels + height
                            * 1.0f / heightPixels * 1.0f) + 0.5f) / 2;
                } else {
                    // Also reached when EXIF has no size and both values default to 0, so the
                    // image is decoded at full size.
                    options.inSampleSize = 1;
                }
            } catch (IOException e) {
                e.printStackTrace();

                options.inSampleSize = 1;
            }
            options.inPurgeable = true;
            bitmap = BitmapFactory.decodeFile(localPath, options);
            img.setImageBitmap(bitmap);
        }else{
            this.imageLoader.display(url, img, false);
        }

        // userId is parsed on each page so it can be compared with the photo owner's numeric id;
        // only the owner sees the delete button.
        if (photo.getUser_id() == Integer.parseInt(userId)) {
            del.setVisibility(View.VISIBLE);
            del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Network is checked before the dialog opens, and checked again inside the
                    // task.
                    if (session.isNetworkAvailable()) {
                        currentIndex = position;
                        showDeleteDialog();
                    } else {
                        DialogUtil.showToastText(activity, activity.getResources()
                                .getString(R.string.network_not_available), Toast.LENGTH_SHORT);
                    }
                }
            });
        } else {
            del.setVisibility(View.GONE);
        }
        container.addView(view);
        return view;
    }

    public void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.multimedia_surelogout);

        builder.setPositiveButton(R.string.sure,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new DeletePhotoTask().execute();

                    }
                });

        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Result codes: -1 means no network or any exception, including a non-numeric reply; 0 means
     * the server refused; 1 means the photo was deleted. Any other value shows nothing.
     */
    class DeletePhotoTask extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return deletePhoto(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            handleResult(result);
        }

        protected Integer deletePhoto(String... params) {
            try {
                if (session.isNetworkAvailable()) {
                    // The photo is looked up by currentIndex when the task runs, so it is the one
                    // whose delete button was clicked last.
                    String json = session.deletePhoto("" + photos.get(currentIndex).getId(),
                            userId, token);
                    return Integer.parseInt(json);
                } else {
                    return -1;
                }
            } catch (Exception e) {
                return -1;
            }
        }

        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            if (result == -1) {
                DialogUtil.showToastText(activity, activity.getResources()
                        .getString(R.string.network_not_available), Toast.LENGTH_SHORT);
            } else if (result == 0) {
                DialogUtil.showToastText(activity, "删除失败!", Toast.LENGTH_SHORT);
            } else if (result == 1) {
                DialogUtil.showToastText(activity,"删除成功!", Toast.LENGTH_SHORT);
                // The local record is removed only after the server confirms, and the activity is
                // then closed so the deleted photo is no longer shown.
                photoStore.deletePhoto(photos.get(currentIndex).getId());
                activity.finish();
            }
        }
    }
    /**
     * Returns false both for a missing file and for any exception raised while checking the path.
     */
    public boolean fileExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
