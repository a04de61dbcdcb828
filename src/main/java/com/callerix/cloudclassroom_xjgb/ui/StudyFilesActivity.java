/*
 * Shows one user's study hours for a chosen year: required, elective, class-course, and a total of
 * required plus elective. Years appear as a horizontal row of tabs, with the first tab selected at
 * startup. Choosing a year sets recordFilePath to that year's JSON file. If the network is up, the
 * record is downloaded into that file; if not, the copy already saved there is read. Both routes
 * end in showRecord, which parses the file with Gson and fills the four text views.
 * downloadRecord's callbacks read recordFilePath when they fire, so it must be set before each
 * download starts.
 */
package com.callerix.cloudclassroom_xjgb.ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.UserRecord;
import com.callerix.cloudclassroom_xjgb.util.FileUtil;
import com.callerix.cloudclassroom_xjgb.util.DateUtils;
import cn.trinea.android.common.util.ToastUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class StudyFilesActivity extends BaseActivity implements View.OnClickListener {

    private TextView requiredHoursText;
    private TextView electiveHoursText;
    private TextView classHoursText;
    private TextView totalHoursText;
    /**
     * Endpoint that receives a POST with user_id and year; the response body is saved to
     * recordFilePath.
     */
    private String recordUrl = "https://www.training.example/tm/device/user_record.do";
    /**
     * Path of the JSON file for the year selected last, in the form "<year>_user_record.json"
     * under the user JSON directory. It is rewritten before each load and read again by the
     * download callbacks.
     */
    private String recordFilePath;
    private ImageView backButton;
    private HorizontalScrollView yearScrollView;
    /**
     * One tab view per year, in the same order as the years array; each tab's click handler walks
     * this list to clear the selected style from every tab.
     */
    private ArrayList<View> yearViews;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_files);
        initViews();
        initYearTabs();
    }

    public void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);

        requiredHoursText = (TextView) findViewById(R.id.tv_bixiuhours);
        electiveHoursText = (TextView) findViewById(R.id.tv_xuanxiuhours);
        totalHoursText = (TextView) findViewById(R.id.tv_totalhours);
        classHoursText = (TextView) findViewById(R.id.tv_classhours);

        contentLayout = (LinearLayout) findViewById(R.id.hsv_content);
        yearScrollView = (HorizontalScrollView) findViewById(R.id.hsv_view);

    }

    private void initYearTabs() {
        yearViews = new ArrayList<>();
        // years[0] is read below, so the array must hold at least one entry; that entry is the tab
        // labelled as the current year.
        final String[] years = DateUtils.getYearsDescending();

        recordFilePath = MyApplication.getUserJsonDir() + "/" + years[0] + "_user_record.json";
        // Online, a download overwrites the year's file before it is shown; offline, whatever was
        // saved there earlier is shown.
        if (httpHelper.isNetworkAvailable()) {
            downloadRecord(years[0]);
        } else {
            loadLocalRecord(recordFilePath);
        }

        for (int i = 0; i < years.length; i++) {
            final int index = i;
            // Inflated without a parent; the tab's size comes from the addView call below.
            View yearTabView = LayoutInflater.from(context).inflate(R.layout.item_ywcdate, null);
            final TextView tv1 = (TextView) yearTabView.findViewById(R.id.tv);
            final View line = yearTabView.findViewById(R.id.line);
            if (i == 0) {
                tv1.setText("本年度");
            } else {
                tv1.setText(years[i] + "年");
            }
            tv1.setGravity(Gravity.CENTER);

            yearViews.add(yearTabView);

            // Each tab is a quarter of the screen width wide, and -1 makes it MATCH_PARENT high.
            // On a 1080 px wide screen that is 270 px per tab, with four tabs visible at once.
            contentLayout.addView(yearTabView, MyApplication.getScreenWidth() / 4, -1);

            // Every tab starts with the unselected style and no underline; only the first is then
            // switched to the selected look.
            tv1.setTextAppearance(context, R.style.Variable_date_black);
            line.setVisibility(View.GONE);
            if (i == 0) {
                tv1.setTextAppearance(context, R.style.VariableCheck_date);
                line.setVisibility(View.VISIBLE);
            }

            yearTabView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scrolls so that the tab before the tapped one sits at the left edge. With
                    // 1080 px: 1080/4 = 270, plus 0.5 gives 270.5, cast to 270; tapping index 3
                    // scrolls to 2 * 270 = 540.
                    yearScrollView.smoothScrollTo((index - 1) * (int) (0.5d + MyApplication.getScreenWidth() / 4), 0);
                    // Clears the style from all tabs first, so only the tapped tab shows as
                    // selected afterwards.
                    for (View view2 : yearViews) {
                        ((TextView) view2.findViewById(R.id.tv)).setTextAppearance(context, R.style.Variable_date_black);
                        view2.findViewById(R.id.line).setVisibility(View.GONE);
                    }
                    tv1.setTextAppearance(context, R.style.VariableCheck_date);
                    line.setVisibility(View.VISIBLE);

                    recordFilePath = MyApplication.getUserJsonDir() + "/" + years[index] + "_user_record.json";
                    if (httpHelper.isNetworkAvailable()) {
                        downloadRecord(years[index]);
                    } else {
                        loadLocalRecord(recordFilePath);
                    }
                }
            });

        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            this.finish();
        }
    }

    /**
     * Used when offline, or when a download fails but a saved file exists. An unreadable or
     * non-JSON file only shows an error toast and leaves the numbers on screen unchanged.
     */
    protected void loadLocalRecord(String path) {
        String lrc = FileUtil.readFile(path);
        if (lrc == null || !FileUtil.isJson(lrc)) {
            ToastUtils.show(context, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
        } else {
            showRecord(path);
        }
    }

    /**
     * Reads the file again and fills the four views. A non-JSON file, or a status other than 1,
     * shows "0.00" in all four. With "##0.00", 3.5 becomes "3.50" and 12 becomes "12.00".
     */
    protected void showRecord(String path) {
        String lrc = FileUtil.readFile(path);
        if (FileUtil.isJson(lrc)) {
            Gson gson = new Gson();
            UserRecord userRecord = gson.fromJson(lrc, UserRecord.class);
            if (userRecord.getStatus() == 1) {
                DecimalFormat df0 = new DecimalFormat("##0.00");
                String requiredHour = df0.format(userRecord.getRequired_period());
                requiredHoursText.setText(requiredHour);
                df0 = new DecimalFormat("##0.00");
                String electiveHour = df0.format(userRecord.getElective_period());
                electiveHoursText.setText(electiveHour);
                df0 = new DecimalFormat("##0.00");
                String teachingHour = df0.format(userRecord.getClass_course_period());
                classHoursText.setText(teachingHour);
                df0 = new DecimalFormat("##0.00");
                // The total sums required and elective hours only; class-course hours are shown
                // but not added in.
                String totleHour = df0.format(userRecord.getRequired_period() + userRecord.getElective_period());
                totalHoursText.setText(totleHour);
            } else {
                requiredHoursText.setText("0.00");
                electiveHoursText.setText("0.00");
                classHoursText.setText("0.00");
                totalHoursText.setText("0.00");
            }
        } else {
            requiredHoursText.setText("0.00");
            electiveHoursText.setText("0.00");
            classHoursText.setText("0.00");
            totalHoursText.setText("0.00");
        }
    }


    /**
     * 下载完成学时记录
     */
    public void downloadRecord(String time) {
        // Shown here and dismissed in both callbacks, so every request ends with the dialog
        // closed.
        loadingDialog.show();
        RequestParams param = new RequestParams();
        param.addBodyParameter("user_id", userId);
        param.addBodyParameter("year", time);
        // xUtils POSTs the params and writes the response body straight into recordFilePath,
        // replacing any earlier copy, then calls back on success or failure.
        httpHelper.getHttpUtils().download(HttpRequest.HttpMethod.POST, recordUrl, recordFilePath, param, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> arg0) {
                loadingDialog.dismiss();
                showRecord(recordFilePath);

            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadingDialog.dismiss();
                // On failure, an earlier saved copy of the year's file is shown if one exists;
                // otherwise an error toast appears.
                if (FileUtil.exists(recordFilePath)) {
                    loadLocalRecord(recordFilePath);
                } else {
                    ToastUtils.show(context, R.string.dialog_updating_err, Toast.LENGTH_SHORT);
                }
            }
        });
    }
}
