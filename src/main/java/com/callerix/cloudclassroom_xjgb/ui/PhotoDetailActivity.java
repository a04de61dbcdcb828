/*
 * Shows the photos passed in the launching intent as swipeable pages, starting at the tapped
 * position, with the uploader name and a like button for the current page. Page changes update
 * currentPosition and currentPhoto, which the like button reads, and the like state for a newly
 * selected page comes from the database. A like runs ZanTask in the background, guarded by
 * zanRunning so only one request is pending at a time. On success it stores the returned count in
 * the database.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.PhotoPagerAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Photo;
import com.callerix.cloudclassroom_xjgb.cache.ImageLoader;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;

import java.util.List;

/**
 * 图片浏览器
 * 
 */
public class PhotoDetailActivity extends BaseActivity implements View.OnClickListener {

    private List<Photo> photos;

    private ImageView zanIcon;

    private ImageLoader imageHelper;
    /**
     * Last state reported by the pager; 1 is ViewPager's dragging state, used to detect a drag at
     * either end.
     */
    private int scrollState;
    /**
     * Kept so that a new edge toast is shown only when the previous one is no longer visible.
     */
    private Toast pageToast;
    private TextView uploaderText;

    private Photo currentPhoto;
    private int currentPosition;
    private String relationId;
    /**
     * True while a ZanTask is pending; it is set before execute and cleared in onPostExecute.
     */
    private boolean zanRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_detail);

        currentPosition = getIntent().getIntExtra("position", 0);
        relationId = getIntent().getStringExtra("relation_id");
        // The list and position must be present and in range, because loadUserInfo reads
        // photos.get(currentPosition) at once.
        photos = (List<Photo>) getIntent().getSerializableExtra("listPhoto");
        imageHelper = new ImageLoader(this);

        loadUserInfo();
    }

    /*
     * 初始化界面
     */
    private void loadUserInfo() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        uploaderText = (TextView) findViewById(R.id.tv);
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        backIcon.setOnClickListener(this);
        titleTextView.setText(getResources().getString(R.string.person_detail));
        zanIcon = (ImageView) findViewById(R.id.iv_zan);
        zanIcon.setOnClickListener(this);

        // The first page's like icon uses the flag carried in the intent's list, while pages
        // selected later read it from the database.
        currentPhoto = photos.get(currentPosition);
        uploaderText.setVisibility(View.VISIBLE);
        zanIcon.setVisibility(View.VISIBLE);
        uploaderText.setText("上传者：" + photos.get(currentPosition).getRealname());
        if (currentPhoto.getZan() == 0) {
            zanIcon.setImageResource(R.drawable.button_bg_dianzan);
        }
        else {
            zanIcon.setImageResource(R.drawable.button_bg_yizan);
        }
        PhotoPagerAdapter pagerAdapter = new PhotoPagerAdapter(this, getLayoutInflater(), photos, currentPosition,
                imageHelper, httpHelper, databaseManager, userId, relationId);
        ViewPager photoPager = (ViewPager) findViewById(R.id.vp_photo);
        photoPager.setAdapter(pagerAdapter);
        // setCurrentItem is called after setAdapter so the pager opens on the tapped photo.
        photoPager.setCurrentItem(currentPosition);
        photoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int pos) {
                currentPosition = pos;

                currentPhoto = photos.get(currentPosition);
                uploaderText.setText("上传者：" + currentPhoto.getRealname());
                int photoId = currentPhoto.getId();
                // The like flag is read from the database rather than from the list, so a like
                // made earlier on this screen still shows after paging back.
                Photo photo = databaseManager.findPhoto(photoId, relationId);
                if (photo.getZan() == 0) {
                    zanIcon.setImageResource(R.drawable.button_bg_dianzan);
                }
                else {
                    zanIcon.setImageResource(R.drawable.button_bg_yizan);
                }
            }

            @Override
            public void onPageScrolled(int pos, float ratio, int ratioPixel) {
                // An offset of 0 pixels while dragging on the first or last page means the user is
                // pulling past the end, so a first-page or last-page toast appears.
                if (currentPosition == 0) {
                    if (ratioPixel == 0 && scrollState == 1
                            && (pageToast == null || !pageToast.getView().isShown())) {
                        pageToast = Toast.makeText(PhotoDetailActivity.this,
                                getResources().getString(R.string.first_page), Toast.LENGTH_SHORT);
                        pageToast.setGravity(Gravity.CENTER, 0, 0);
                        pageToast.show();
                    }
                }
                else if (currentPosition == photos.size() - 1) {
                    if (ratioPixel == 0 && scrollState == 1
                            && (pageToast == null || !pageToast.getView().isShown())) {
                        pageToast = Toast.makeText(PhotoDetailActivity.this,
                                getResources().getString(R.string.last_page), Toast.LENGTH_SHORT);
                        pageToast.setGravity(Gravity.CENTER, 0, 0);
                        pageToast.show();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                scrollState = arg0;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            this.finish();
            break;
        case R.id.iv_zan:

            currentPhoto = photos.get(currentPosition);
            // Only a photo the database marks as not liked sends a request, and only while no
            // request is pending, so further taps do nothing.
            if (!zanRunning && databaseManager.findPhoto(currentPhoto.getId(), relationId).getZan() == 0) {
                try {
                    if (httpHelper.isNetworkAvailable()) {
                        zanRunning = true;
                        new ZanTask().execute();
                    }
                    else {
                        DialogUtil.showToastText(activity, getResources().getString(R.string.network_not_available),
                                Toast.LENGTH_SHORT);
                    }
                } catch (Exception e) {
                    DialogUtil.showToastText(activity, getResources().getString(R.string.network_not_available),
                            Toast.LENGTH_SHORT);
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * 点赞
     */
    class ZanTask extends AsyncTask<Object, Object, Integer> {

        /**
         * Captured when the task is created, so the result applies to the tapped photo even if the
         * user swipes away before the request finishes.
         */
        private final Photo photo = currentPhoto;

        @Override
        protected Integer doInBackground(Object... arg0) {
            // -1 stands for no network or any exception, including a reply that is not an integer;
            // otherwise the parsed reply is returned.
            Integer count = -1;
            try {
                if (httpHelper.isNetworkAvailable()) {
                    String result = httpHelper.likePhoto(photo.getId() + "", userId + "",
                            relationId + "");
                    count = Integer.parseInt(result);
                }
                else {
                    return count;
                }
            } catch (Exception e) {
                return count;
            }
            return count;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Cleared first so that a later tap can start a new request whatever the outcome.
            zanRunning = false;
            if (result == -1) {
                DialogUtil.showToastText(activity, getResources().getString(R.string.network_not_available),
                        Toast.LENGTH_SHORT);
            }
            else if (result == 0) {
                // 0 is shown as a failed like; any other value is taken as success and as the new
                // count.
                DialogUtil.showToastText(activity, "点赞失败!", Toast.LENGTH_SHORT);
            }
            else {
                DialogUtil.showToastText(activity, "点赞成功!", Toast.LENGTH_SHORT);
                // The icon is switched only if the pager still shows the liked photo. The database
                // is updated either way, and onPageSelected reads it later.
                if (photo == currentPhoto) {
                    zanIcon.setImageResource(R.drawable.button_bg_yizan);
                }
                databaseManager.updatePhotoZan(photo.getId(), 1, result);
            }
        }
    }

}
