/*
 * Opens the class album from the class screen's second shortcut and waits for its one existing
 * photo, then exercises liking, reloading, uploading and deleting. An upload goes through a fake
 * MediaStore provider (Pictures), the album's popup chooser and AlbumActivity, whose result is
 * handed back to the album by hand. Results are checked in the grid's child views, toasts and the
 * CourseDatabase rows the screens write. Network failure is simulated with Screens.unreachable and
 * undone in a finally block.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.Screens;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The class album, uploading from the device's pictures, liking and deleting a photo. */
@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    /**
     * Set before each test; grid is the GridView inside the album's pull-to-refresh view, and its
     * children are the photo cells.
     */
    private PhotoActivity album;
    private GridView grid;

    /** The device's picture store: rows inserted as a camera app would, no thumbnails. */
    public static class Pictures extends ContentProvider {
        /**
         * Rows in insert order; each row's _ID is its 1-based position in this list.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            // The cursor has exactly the columns the caller asked for, in that order.
            MatrixCursor cursor = new MatrixCursor(columns);
            // Any query on a thumbnails path gets an empty cursor, so no picture has a thumbnail.
            if (uri.getPath().contains("thumbnails")) {
                return cursor;
            }
            for (ContentValues row : rows) {
                Object[] values = new Object[columns.length];
                // ContentValues.get returns null for a missing key, so a column a row lacks comes
                // back as null.
                for (int i = 0; i < columns.length; i++) values[i] = row.get(columns[i]);
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The id is set before the add: on the first insert rows.size() is 0, so _ID is 1, and
            // the returned Uri ends in 1, which is rows.size() after the add.
            values.put(MediaStore.Images.Media._ID, rows.size() + 1);
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void openAlbum() throws Exception {
        ClassActivity classScreen = HomeScreens.myClass();
        GridView shortcuts = classScreen.findViewById(R.id.gridview);
        // Position 1 is the second shortcut, the one that opens the album.
        shortcuts.performItemClick(shortcuts.getChildAt(1), 1, 0);
        album = Screens.follow(classScreen, PhotoActivity.class);
        // getRefreshableView returns the inner GridView that holds the photo cells.
        grid = ((PullToRefreshGridView) album.findViewById(R.id.gv_photo)).getRefreshableView();
        // One photo is present before any test acts; the counts in the tests start from it.
        assertTrue(Screens.waitFor(() -> grid.getChildCount() == 1));
    }

    private void upload() throws Exception {
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/class.png");
        picture.getParentFile().mkdirs();
        // The copied picture is the stub server's own photo file; the stubserver.dir property
        // overrides the default stubs/server folder.
        Files.copy(new File(System.getProperty("stubserver.dir", "stubs/server"), "files/photo/1/p1.png").toPath(), picture.toPath());
        // Registering Pictures under the MediaStore authority makes the app's picture queries
        // reach it.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, picture.getPath());
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "class.png");
        row.put(MediaStore.Images.Media.BUCKET_ID, "1");
        row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, "Camera");
        // Going through the content resolver reaches Pictures.insert, which gives this row _ID 1.
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);

        album.findViewById(R.id.iv_group).performClick();
        // The chooser is a PopupWindow, found through the application shadow's latest popup.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        chooser.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The album started the picker for a result; the same Intent starts AlbumActivity here and
        // later carries the result back.
        Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
        AlbumActivity picker = Screens.start(AlbumActivity.class, pick);
        GridView pictures = picker.findViewById(R.id.myGrid);
        // One cell: the single inserted picture.
        assertEquals(1, pictures.getChildCount());
        pictures.getChildAt(0).findViewById(R.id.toggle_button).performClick();
        TextView ok = picker.findViewById(R.id.ok_button);
        // The button label counts the selected pictures against ActivityRegistry.maxSelect.
        assertEquals("完成(1/" + com.callerix.cloudclassroom_xjgb.album.ActivityRegistry.maxSelect + ")", ok.getText().toString());
        ok.performClick();
        assertTrue(picker.isFinishing());
        // The picker's result code and Intent are passed to the album by hand with receiveResult.
        shadowOf(album).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The upload is done only when the success toast shows and the grid holds two photos.
        assertTrue(Screens.waitFor(() -> "上传成功".equals(Screens.toast()) && grid.getChildCount() == 2));
    }

    private PhotoDetailActivity openPhoto(int position) throws Exception {
        grid.performItemClick(grid.getChildAt(position), position, 0);
        return Screens.follow(album, PhotoDetailActivity.class);
    }

    /** A classmate's photo with its likes; liking it once stores the new count. */
    @Test
    public void browseAndLike() throws Exception {
        // The existing photo shows one like before the test acts.
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_zan)).getText().toString());
        PhotoDetailActivity photo = openPhoto(0);
        assertEquals("上传者：王芳", ((TextView) photo.findViewById(R.id.tv)).getText().toString());
        photo.findViewById(R.id.iv_zan).performClick();
        assertTrue(Screens.waitFor(() -> "点赞成功!".equals(Screens.toast())));
        CourseDatabase db = CourseDatabase.getInstance(photo);
        // After the like, the photo's row has zan 1 and its like count goes from the 1 shown in
        // the grid to 2.
        assertEquals(1, db.findPhoto(1, "1").getZan());
        assertEquals(2, db.getPhotoZanCount(1));
        // The button image is checked by the drawable resource it was created from.
        assertEquals(R.drawable.button_bg_yizan, shadowOf(((android.widget.ImageView) photo.findViewById(R.id.iv_zan)).getDrawable()).getCreatedFromResId());
    }

    /** Back in the album, a classmate's photo posted meanwhile shows; nothing shown is added twice. */
    @Test
    public void returningShowsPhotosPostedMeanwhile() throws Exception {
        // The upload is posted directly as user 3 to album 1, outside the app, so the album only
        // shows it after loading again.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", "3");
        params.addBodyParameter("relation_id", "1");
        params.addBodyParameter("image0", new File(System.getProperty("stubserver.dir", "stubs/server"), "files/photo/1/p1.png"));
        // The stub server's reply to a stored upload is "1".
        assertEquals("1", new HttpUtils().sendSync(HttpRequest.HttpMethod.POST,
                "https://www.campus.example/tm/device/photo!upload.do", params).readString());
        // Restarting the album is what makes it load again and show the new photo.
        InstrumentationRegistry.getInstrumentation().callActivityOnRestart(album);
        assertTrue(Screens.waitFor(() -> grid.getChildCount() == 2));

        // A load that brings back the photos shown: its like counts are asked for once the list is merged.
        HomeScreens.loaded(album);
        // The cached like-count file is deleted so the wait below can see it written again by this
        // load.
        File counts = new File(MyApplication.getUserJsonDir(), "1_photo_zancount.json");
        assertTrue(counts.delete());
        album.loadPhotos(0, 2);
        assertTrue(Screens.waitFor(counts::exists));
        // Both loaded photos were already shown, so after merging the adapter still holds two.
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** A picture from the device is uploaded; one's own photo can be deleted, another's shows no delete. */
    @Test
    public void uploadThenDeleteOwnPhoto() throws Exception {
        upload();
        PhotoDetailActivity photo = openPhoto(0);
        ViewPager pager = photo.findViewById(R.id.vp_photo);
        // Page 0 is the current user's upload, page 1 the classmate's photo.
        assertEquals(2, pager.getChildCount());
        View own = pager.getChildAt(0).findViewById(R.id.iv_delete);
        View others = pager.getChildAt(1).findViewById(R.id.iv_delete);
        assertEquals(View.VISIBLE, own.getVisibility());
        assertEquals(View.GONE, others.getVisibility());

        own.performClick();
        // The delete asks for confirmation in an AlertDialog; its positive button confirms.
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> "删除成功!".equals(Screens.toast())));
        assertTrue(photo.isFinishing());
        // One photo remains in the local table for album 1 after the delete.
        assertEquals(1, CourseDatabase.getInstance(photo).countPhotos("1"));
    }

    /** A pull that can't reach the server ends its refresh, so the grid can be pulled again. */
    @Test
    public void failedPullEndsItsRefresh() throws Exception {
        PullToRefreshGridView pull = album.findViewById(R.id.gv_photo);
        Screens.unreachable(true);
        try {
            Screens.pullDown(pull);
            // Even though the request failed, the grid must leave its refreshing state.
            assertTrue(Screens.waitFor(() -> !pull.isRefreshing()));
        } finally {
            Screens.unreachable(false);
        }
    }
}
