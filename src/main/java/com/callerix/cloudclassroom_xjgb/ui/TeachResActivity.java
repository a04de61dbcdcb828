/*
 * Lists teaching resources for the relation id passed in the intent bundle. When a network is
 * available it posts the id and writes the response to a per-relation JSON file. chatCacheManager
 * then stores that file into databaseManager. The list is always read back from the database,
 * filtered by the online flag. The radio group flips that flag and requeries, so the database is
 * the single source for what the list shows, and a download only refreshes it.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.adapter.DownloadListAdapter;
import com.callerix.cloudclassroom_xjgb.bean.Resource;
import com.callerix.cloudclassroom_xjgb.util.ServerDataParser;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TeachResActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.tv_title)
    TextView titleView;
    @ViewInject(R.id.mList)
    ListView resourceList;
    @ViewInject(R.id.rg_study)
    RadioGroup studyGroup;
    @ViewInject(R.id.online)
    RadioButton onlineButton;
    @ViewInject(R.id.download_bottom)
    RelativeLayout downloadBar;
    private DownloadListAdapter resourceAdapter;
    /**
     * Starts true, so the first query lists online resources. Only the radio group changes it.
     */
    private boolean isOnline=true;
    private String relationId;
    @ViewInject(R.id.iv_back)
    ImageView backButton;
    /**
     * Built in onCreate from relationId, giving each relation its own cache file.
     */
    private String resourceFile;
    /**
     * Replaced wholesale by each database query. The initial empty list gives the adapter
     * something to hold before the first query.
     */
    private List<Resource> resources=new ArrayList<Resource>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teach_res);
        // Fills the @ViewInject fields. Every view use below depends on this running first.
        ViewUtils.inject(this);
        titleView.setText(R.string.teachsource);
        // Requires the intent to carry a bundle under "bun" holding "uuid"; all later paths and
        // queries are keyed by it.
        Bundle bundle = getIntent().getBundleExtra("bun");
        relationId = bundle.getString("uuid");
        resourceFile=MyApplication.getUserJsonDir()+ File.separator+relationId+"_resource.json";
        backButton.setOnClickListener(this);
        // Assigned before any download, because onSuccess uses it to move the downloaded file into
        // the database.
        chatCacheManager=new ServerDataParser(this);
        resourceAdapter=new DownloadListAdapter(this,resources);
        resourceList.setAdapter(resourceAdapter);
        studyGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.online:
                        // The online tab hides the download bar and the offline tab shows it. Both
                        // branches requery the database with the new flag and push the result to
                        // the adapter.
                        isOnline=true;
                        downloadBar.setVisibility(View.GONE);
                        onlineButton.setTextAppearance(TeachResActivity.this,R.style.RadioButtonCheck);
                        resources = databaseManager.findResources(relationId, isOnline);
                        resourceAdapter.updateResources(resources, isOnline);
                        break;
                    case R.id.offline:
                        isOnline=false;
                        downloadBar.setVisibility(View.VISIBLE);
                        resources = databaseManager.findResources(relationId, isOnline);
                        resourceAdapter.updateResources(resources, isOnline);
                        break;
                }
            }
        });
        // Without a network the list comes straight from whatever the database already holds.
        if(httpHelper.isNetworkAvailable()){
            loadingDialog.show();
            downloadResources(relationId);
        }else{
            resources = databaseManager.findResources(relationId, isOnline);
            resourceAdapter.updateResources(resources, isOnline);
        }
    }
    private void downloadResources(String uuid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("relation_id", this.relationId);
        // The response body is written to resourceFile, overwriting any earlier download for this
        // relation.
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, "https://training.example/tm/device/resource.do", resourceFile, params, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                loadingDialog.dismiss();
                // Saving must come before the query, or the list would show the database contents
                // from before this download.
                chatCacheManager.saveResources(resourceFile, relationId, databaseManager);
                resources = databaseManager.findResources(relationId, isOnline);
                resourceAdapter.updateResources(resources, isOnline);
            }
            @Override
            public void onFailure(HttpException e, String s) {
                loadingDialog.dismiss();
                // On failure the list falls back to the database contents from earlier downloads.
                resources = databaseManager.findResources(relationId, isOnline);
                resourceAdapter.updateResources(resources, isOnline);
                resourceList.setAdapter(resourceAdapter);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                this.finish();
                break;
        }
    }
}
