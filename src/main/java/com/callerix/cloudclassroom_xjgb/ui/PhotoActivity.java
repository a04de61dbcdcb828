/*
 * Shows a pull-to-refresh grid of photos for one relation id taken from the launching intent, and
 * keeps it in step with a local database and a server. Each server load downloads a JSON file that
 * chatCacheManager parses into the database. The grid list is then either reloaded from the
 * database or merged in memory, and like counts are fetched the same way. The camera button opens
 * a popup that starts an album picker or the camera; the resulting images are compressed and
 * uploaded in one multipart POST, which on success triggers a reload. The photos list is shared by
 * the grid adapter, the refresh listeners and the detail screen.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.PhotoAdapter;
import com.callerix.cloudclassroom_xjgb.bean.MyPhotoComparator;
import com.callerix.cloudclassroom_xjgb.bean.Photo;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.ImageUtil;
import com.callerix.cloudclassroom_xjgb.view.SelectPicPopupWindow;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotoActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private PullToRefreshGridView pullRefreshGrid;

    private View topView;
    private PhotoAdapter photoAdapter;

    /**
     * Photo id used as the starting point for full reloads; onCreate treats 0 from getFirstPhotoId
     * as an empty cache.
     */
    private int lastPhotoId;

    private String relationId;
    private List<Photo> photos = new ArrayList<Photo>();
    /**
     * Number of photos per database page and per server request; each pull-up grows the shown
     * window by this amount.
     */
    private int pageSize = 40;
    private ProgressDialog uploadDialog;

    private SelectPicPopupWindow popupWindow;

    // 选择图片
    private List<String> selectedImages = new ArrayList<String>();
    /**
     * Absolute paths of the compressed copies that are actually uploaded, one per selected image,
     * in the same order.
     */
    private ArrayList<String> uploadPaths;

    // 拍照上传路径
    private String cameraImagePath = MyApplication.getImageDir() + "/pic_take.jpg";
    /**
     * Set only on API 24 and above, to the MediaStore row inserted for the capture, so that a
     * cancelled capture can delete that row.
     */
    private Uri cameraUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);

        relationId = getIntent().getStringExtra("uuid");
        initViews();
        popupWindow = new SelectPicPopupWindow(this, popupClickListener);
        popupWindow.setOnDismissListener(new HideMaskOnDismiss());

        // A nonzero id means photos for this relation are already cached, so the grid is filled
        // from the database without waiting for the network; otherwise a server load with loadType
        // 1 fills it.
        lastPhotoId = databaseManager.getFirstPhotoId(relationId);
        if (lastPhotoId == 0) {
            loadPhotos(lastPhotoId, 1);
        } else {
            photos = databaseManager.findRecentPhotos(pageSize, relationId);
            photoAdapter.setPhotos(photos);
            pullRefreshGrid.onRefreshComplete();
        }
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        TextView titleTextView = (TextView) findViewById(R.id.tv_title);
        ImageView backIcon = (ImageView) findViewById(R.id.iv_back);
        ImageView groupIcon = (ImageView) findViewById(R.id.iv_group);

        groupIcon.setImageResource(R.drawable.button_camera);
        groupIcon.setVisibility(View.VISIBLE);
        groupIcon.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        topView = findViewById(R.id.top_view);

        String title = getIntent().getStringExtra("name");
        titleTextView.setText(title);

        pullRefreshGrid = (PullToRefreshGridView) findViewById(R.id.gv_photo);
        gridView = pullRefreshGrid.getRefreshableView();

        // BOTH turns on pull-down for newer photos and pull-up for older ones.
        pullRefreshGrid.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Pull-down asks the server for photos relative to the first cached id, with
                // loadType 2 so the result is merged into the current list instead of replacing
                // it.
                int id = databaseManager.getFirstPhotoId(relationId);
                loadPhotos(id, 2);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Older photos come from the database first: with 40 shown and 55 stored,
                // findRecentPhotos is asked for 80 and returns what exists. Only when everything
                // stored is already shown does it ask the server for photos beyond the last item's
                // id, using loadType 3.
                if (photos.size() < databaseManager.countPhotos(relationId)) {
                    photos = databaseManager.findRecentPhotos(photos.size() + pageSize, relationId);
                    photoAdapter.setPhotos(photos);
                    pullRefreshGrid.onRefreshComplete();
                } else if (photos.size() > 0) {
                    int sinceId = photos.get(photos.size() - 1).getId();
                    loadPhotos(sinceId, 3);
                } else {
                    // Nothing is shown and nothing is stored, so only the spinner is stopped.
                    pullRefreshGrid.onRefreshComplete();
                }
            }
        });
        // The adapter starts with the same list object; later replacements reach it through
        // setPhotos.
        photoAdapter = new PhotoAdapter(this, photos);
        gridView.setAdapter(photoAdapter);
        pullRefreshGrid.onRefreshComplete();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Intent intent = new Intent(PhotoActivity.this, PhotoDetailActivity.class);
                intent.putExtra("id", photos.get(position).getId());
                intent.putExtra("position", position);
                // The whole current list goes along with the tapped index so the detail screen can
                // page through the same photos; the cast needs the list to be serializable.
                intent.putExtra("listPhoto", (Serializable) photos);
                intent.putExtra("relation_id", relationId);
                startActivity(intent);
            }
        });
    }

    /**
     * 读取照片点赞数
     */
    public void loadUserInfo() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("relation_id", relationId + "");
        // Like counts are saved to a per-relation JSON file, which chatCacheManager reads to
        // update the counts in the database before the grid is redrawn.
        final String zanCountPath = MyApplication.getUserJsonDir() + "/" + relationId + "_photo_zancount.json";
        loadingDialog.show();

        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                "https://www.campus.example/tm/device/photo!zancount.do", zanCountPath, params,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        loadingDialog.dismiss();
                        chatCacheManager.updatePhotoZanCounts(zanCountPath, databaseManager);
                        photoAdapter.notifyDataSetChanged();
                        pullRefreshGrid.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        loadingDialog.dismiss();
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is the album picker started from the popup; it returns the chosen paths
        // in the "image" string list extra.
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            if (data == null) {
                Toast.makeText(this, "选择图片文件出错!", Toast.LENGTH_LONG).show();
                return;
            }
            selectedImages = data.getStringArrayListExtra("image");
            if (selectedImages == null)
                return;
            uploadDialog = ProgressDialog.show(PhotoActivity.this, "请等待...", "正在上传中...", true, true);
            uploadPaths = new ArrayList<String>();
            // Each picked image is compressed first, and the path of the compressed file is what
            // gets uploaded.
            for (int i = 0; i < selectedImages.size(); i++) {
                File imagePath = ImageUtil.compressImage(selectedImages.get(i), this);
                uploadPaths.add(imagePath.getAbsolutePath().toString());
            }

            uploadImages(uploadPaths);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1 && data == null) {
            File image = new File(cameraImagePath);
            // If there is no file or it is empty, the capture produced nothing, so the user is
            // asked to take the photo again.
            if (image != null && image.exists() && image.length() > 0) {
                // The list is replaced with a single entry, the capture file, so only the new
                // photo is uploaded.
                selectedImages.removeAll(selectedImages);
                selectedImages = new ArrayList<String>();
                selectedImages.add(cameraImagePath);
                uploadDialog = ProgressDialog.show(PhotoActivity.this, "请等待...", "正在上传中...", true, true);
                uploadPaths = new ArrayList<String>();
                for (int i = 0; i < selectedImages.size(); i++) {
                    File imagePath = ImageUtil.compressImage(selectedImages.get(i), this);
                    uploadPaths.add(imagePath.getAbsolutePath().toString());
                }
                uploadImages(uploadPaths);
            } else {
                Toast.makeText(this, "请重新拍照上传!", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 1 && resultCode != Activity.RESULT_OK && cameraUri != null) {
            getContentResolver().delete(cameraUri, null, null);
            cameraUri = null;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the screen is shown again, it reloads from the server with loadType 1 if a network
        // is available, and otherwise shows the cached first page.
        if (httpHelper.isNetworkAvailable()) {
            loadPhotos(lastPhotoId, 1);
        } else {
            photos = databaseManager.findRecentPhotos(pageSize, relationId);
            photoAdapter.setPhotos(photos);
            pullRefreshGrid.onRefreshComplete();
        }
    }

    /**
     * 上传图片
     */
    public void uploadImages(List<String> paths) {
        RequestParams params = new RequestParams();
        // Each file becomes its own body part named image0, image1 and so on, following the order
        // of paths.
        params.addBodyParameter("user_id", userId + "");
        params.addBodyParameter("relation_id", relationId + "");
        params.addBodyParameter("title", "");
        for (int i = 0; i < paths.size(); i++) {
            params.addBodyParameter("image" + i, new File(paths.get(i)));
        }
        httpHelper.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                "https://www.campus.example/tm/device/photo!upload.do", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        uploadDialog.dismiss();
                        // A response body of exactly "1" counts as success; any other body shows a
                        // failure toast. On success the new photo is fetched as a pull-down merge
                        // and like counts are refreshed.
                        if (result.equals("1")) {
                            lastPhotoId = databaseManager.getFirstPhotoId(relationId);
                            DialogUtil.showToastText(activity, "上传成功", Toast.LENGTH_SHORT);
                            loadPhotos(lastPhotoId, 2);
                            loadUserInfo();
                        } else {
                            DialogUtil.showToastText(activity, "上传失败", Toast.LENGTH_SHORT);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        uploadDialog.dismiss();
                    }
                });
    }

    /**
     * 加载照片列表
     * 
     * @param photoId
     * @param loadType
     */
    public void loadPhotos(int photoId, final int loadType) {
        RequestParams params = new RequestParams();
        // loadType controls both the request and how the response is handled. Pull-up (3) sends
        // type 1, while 1 and 2 send type 2. On success, loadType 1 reloads the first page from
        // the database, and 2 and 3 merge into the shown list.
        params.addBodyParameter("id", photoId + "");
        params.addBodyParameter("count", pageSize + "");
        if (loadType == 3) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "2");
        }

        params.addBodyParameter("user_id", userId);
        params.addBodyParameter("relation_id", relationId + "");
        // Each response overwrites the same per-relation JSON file, which is parsed right after
        // download into new photos and into ids deleted on the server.
        final String photoPath = MyApplication.getUserJsonDir() + "/" + relationId + "_photo.json";

        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST,
                "https://www.campus.example/tm/device/photo.do", photoPath, params,
                new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                        List<Photo> photoList = chatCacheManager.parsePhotos(photoPath, databaseManager, relationId);
                        // 获取已删除的照片的ID
                        int[] photoIds = chatCacheManager.parseDeletedPhotoIds(photoPath, databaseManager);
                        // Every successful load also refreshes like counts, which starts a second
                        // download.
                        loadUserInfo();
                        if (loadType == 1) {
                            photos = databaseManager.findRecentPhotos(pageSize, relationId);
                            photoAdapter.setPhotos(photos);
                            pullRefreshGrid.onRefreshComplete();
                        } else {
                            // 删除服务端已删除的照片
                            if (photoIds != null) {
                                // After a removal, i steps back so the element that moved into
                                // slot i is checked too; removing index 3 of 10 makes the old
                                // index 4 the new index 3.
                                for (int i = 0; i < photos.size(); i++) {
                                    int currentId = photos.get(i).getId();
                                    for (int k = 0; k < photoIds.length; k++) {
                                        if (currentId == photoIds[k]) {
                                            photos.remove(i);
                                            i--;
                                            break;
                                        }
                                    }
                                }
                            }
                            // 在下拉刷新或者上拉加载时,插入新的数据
                            if (photoList != null) {
                                for (int i = 0; i < photoList.size(); i++) {
                                    Photo photo = photoList.get(i);
                                    // contains relies on Photo's equals to skip photos that are
                                    // already in the list.
                                    if (!photos.contains(photo)) {
                                        photos.add(photo);
                                    }
                                }
                            }

                            MyPhotoComparator photoComparator = new MyPhotoComparator();

                            // The merged list is sorted again with MyPhotoComparator, because new
                            // photos were appended at the end.
                            Collections.sort(photos, photoComparator);
                            photoAdapter.setPhotos(photos);
                            pullRefreshGrid.onRefreshComplete();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // On failure, the upload dialog is closed if it is still showing and the
                        // refresh spinner is stopped, so the screen does not stay blocked.
                        if (uploadDialog != null && uploadDialog.isShowing()) {
                            uploadDialog.dismiss();
                        }
                        pullRefreshGrid.onRefreshComplete();
                    }
                });
    }

    /**
     * 选择图片事件监听
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The popup is closed first for every button, including cancel, which also hides the
            // mask through HideMaskOnDismiss.
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    // 从相册中获取
                    Intent intent = new Intent(PhotoActivity.this, AlbumActivity.class);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.btn_take_photo:
                    // 拍照
                    File image = new File(cameraImagePath);
                    // The capture file and its folder are created in advance so the camera app has
                    // a target to write to; a failed create is only logged.
                    if (!image.getParentFile().exists()) {
                        image.getParentFile().mkdirs();
                    }
                    if (!image.exists()) {
                        try {
                            image.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    int versionCode = Build.VERSION.SDK_INT;
                    // API 24 及以上通过媒体库插入记录获取 content Uri 作为输出位置
                    if (versionCode < 24) {
                        // Below API 24, a plain file Uri is handed to the camera.
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
                        startActivityForResult(intent2, 1);
                    } else {
                        ContentValues contentValues = new ContentValues(1);
                        Uri mUri = null;
                        contentValues.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());// 路径给Data字段

                        mUri = MyApplication.getRawContext().getContentResolver()
                                .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        // Kept so that onActivityResult can delete this row if the capture is
                        // cancelled.
                        cameraUri = mUri;
                        intent2.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
                        startActivityForResult(intent2, 1);
                    }
                    break;
                case R.id.btn_cancel:
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_group:
                // The dim mask is shown together with the popup; HideMaskOnDismiss hides it again.
                topView.setVisibility(View.VISIBLE);
                popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity; other keys are not handled here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Hides the mask view whenever the popup closes, whichever button closed it.
     */
    class HideMaskOnDismiss implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            topView.setVisibility(View.GONE);
        }

    }
}
