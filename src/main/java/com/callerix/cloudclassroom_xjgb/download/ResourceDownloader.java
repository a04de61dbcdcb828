/*
 * Downloads one resource file with an HTTP GET that resumes an existing partial file, after
 * setting the resource's status to 1 in the database; the caller's callback gets all progress and
 * results.
 */
package com.callerix.cloudclassroom_xjgb.download;

import android.content.Context;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.bean.Resource;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

public class ResourceDownloader {
    private CourseDatabase dbHelper;
    ResourceDownloader(Context context){
        this.dbHelper = CourseDatabase.getInstance(context);
    }

    public void downloadResource(Resource resource, final RequestCallBack<File> callback){
        HttpUtils http = new HttpUtils();
        dbHelper
                .updateResourceStatus(resource
                        .getId(), 1);

        resource.getId();
        // The saved file takes the last segment of the resource url, e.g. "/docs/a/notes.pdf" is
        // saved as notes.pdf in the resource directory. The source url is the fixed server prefix
        // plus that same path.
        String path = resource.getUrl();
        String[] tmp = path.split("/");
        String dst = MyApplication.getResourceDir()
                + "/" + tmp[tmp.length - 1];

        String src = "https://www.classroom.example:8080"
                + resource.getUrl();



        http.download(
                HttpRequest.HttpMethod.GET, src, dst,
                null, true, callback);
    }
}
