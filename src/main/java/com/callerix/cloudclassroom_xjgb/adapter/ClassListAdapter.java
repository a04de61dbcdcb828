/*
 * Binds a list of User_Class records to item_class rows, and listType decides how each row
 * behaves. Types 1 and 2 show an exam button for classes whose class_exam is nonzero. Type 3
 * disables row clicks and instead shows a sign-up state button. Tapping the enroll button posts
 * the stored user id and class id through SyncManager's HttpUtils, and any reply other than "-1"
 * calls reloadClasses. reloadClasses downloads the class list to class.json under the user JSON
 * directory, parses it with ServerDataParser and replaces the adapter's list. One loading dialog,
 * built in the constructor, is shown during that reload and dismissed whether it succeeds or
 * fails.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.callerix.cloudclassroom_xjgb.MyApplication;
import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.User_Class;
import com.callerix.cloudclassroom_xjgb.ui.LocalWebActivity;
import com.callerix.cloudclassroom_xjgb.util.ServerDataParser;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ClassListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<User_Class> userClasses;
    private Activity activity;
    /**
     * Shared SyncManager instance; it is used both for the network check and to get the HttpUtils
     * that sends the sign-up and reload requests.
     */
    private SyncManager http;
    private SharedPreferences prefs;
    private String userId;
    /**
     * Row mode: 1 or 2 for the exam button, 3 for the disabled sign-up list. getView leaves
     * applyButton alone for any other value.
     */
    private int listType;
    /**
     * Built once per adapter and reused by every reloadClasses call. The back key can cancel it,
     * but a touch outside cannot.
     */
    private Dialog loadingDialog;

    public ClassListAdapter(Activity activity, List<User_Class> userClasses,
            int listType) {
        this.activity = activity;
        this.userClasses = userClasses;
        this.listType = listType;
        this.inflater = LayoutInflater.from(activity);
        this.http = SyncManager.getInstance(activity);
        prefs = activity.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
        // Falls back to "no" when no user_id is stored, and that string is then sent as the
        // user_id parameter in both the reload and sign-up requests.
        userId = prefs.getString("user_id", "no");
        loadingDialog = new Dialog(activity, R.style.mydialog);
        loadingDialog.setContentView(R.layout.dialog_loading);
        loadingDialog.setCancelable(true);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

    }

    @Override
    public boolean areAllItemsEnabled() {
        // In sign-up lists the ListView treats no row as clickable, so only the button inside a
        // row reacts to taps.
        if (listType == 3) {
            return false;
        }
        return super.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        if (listType == 3) {
            return false;
        }
        return super.isEnabled(position);
    }

    @Override
    public int getCount() {
        // A null list is reported as empty instead of throwing.
        if (userClasses != null) {
            return userClasses.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return userClasses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they stop matching the same class after setData or a reload
        // reorders the list.
        return position;
    }

    /**
     * Swaps list, host activity and mode together, then redraws. Later intents and toasts use the
     * new activity.
     */
    public void setData(Activity activity, List<User_Class> userClasses,
            int listType) {
        this.userClasses = userClasses;
        this.activity = activity;
        this.listType = listType;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ClassViewHolder holder = null;
        // A holder is created only when a row is first inflated and is kept in the view's tag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_class, null);
            holder = new ClassViewHolder();
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_title);
            holder.typeView = (TextView) convertView
                    .findViewById(R.id.tv_trainingtype);
            holder.dateView = (TextView) convertView.findViewById(R.id.tv_date);
            holder.applyButton = (Button) convertView
                    .findViewById(R.id.btn_apply);
            holder.descriptionView = (TextView) convertView
                    .findViewById(R.id.description_view);
            holder.expandView = convertView.findViewById(R.id.expand_view);
            convertView.setTag(holder);
        } else {
            holder = (ClassViewHolder) convertView.getTag();
        }
        // Even positions get white and odd ones gray1; position 3, for example, has bit 0 set and
        // gets gray1.
        if ((position & 1) == 0) {
            convertView.setBackgroundResource(R.color.white);
        } else {
            convertView.setBackgroundResource(R.color.gray1);
        }

        // Declared final so the exam click listener built below can read this row's class id.
        final User_Class userClass = userClasses.get(position);
        holder.titleView.setText(userClass.getClass_name());
        holder.typeView.setText(userClass.getTraining_type());
        // Start and end are concatenated around a single separator character with no added spaces.
        holder.dateView.setText(userClass.getStart() + "至" + userClass.getEnd());
        holder.descriptionView.setText(userClass.getIntroduction());
        int signVerify = userClass.getSingn_verify();
        int exam = userClass.getClass_exam();
        // Final copy of the holder so the posted Runnable can reach this row's views after getView
        // returns.
        final ClassViewHolder capturedHolder = holder;
        // Fixes the height to maxDescriptionLines lines: a 40px line height and 2 lines give 80px,
        // so longer text is clipped.
        holder.descriptionView.setHeight(holder.descriptionView.getLineHeight()
                * maxDescriptionLines);
        // Rows with an empty introduction hide the description view entirely.
        if (!holder.descriptionView.getText().equals("")) {
            holder.descriptionView.setVisibility(View.VISIBLE);
        } else {
            holder.descriptionView.setVisibility(View.GONE);
        }
        // line count is only known after layout, so check it on the next pass
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // expandView appears only when the text needs more lines than the fixed height
                // holds; with the cap at 2, a 3-line introduction shows it.
                if (capturedHolder.descriptionView.getLineCount() > maxDescriptionLines) {
                    capturedHolder.expandView.setVisibility(View.VISIBLE);
                } else {
                    capturedHolder.expandView.setVisibility(View.GONE);
                }
            }
        });
        if (listType == 1
                || listType == 2) {
            holder.applyButton.setVisibility(View.VISIBLE);
            // A class_exam of 0 hides the button, so rows in modes 1 and 2 only show it for
            // classes that have an exam.
            if (exam != 0) {
                holder.applyButton
                        .setBackgroundResource(R.drawable.btn_exam);
                holder.applyButton.setVisibility(View.VISIBLE);
                holder.applyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens LocalWebActivity with the fm_test string as "name" and the class
                        // id, turned into a string, as "class_id".
                        Intent intent = new Intent(activity,
                                LocalWebActivity.class);
                        intent.putExtra("name", activity.getResources()
                                .getString(R.string.fm_test));
                        intent.putExtra("class_id", ""
                                + userClass.getId());
                        activity.startActivity(intent);
                    }
                });
            } else {
                holder.applyButton.setVisibility(View.GONE);
            }
        } else if (listType == 3) {

            // Status 1 together with verify state 0 hides the button regardless of sign_open.
            if (userClass.getStatus() == 1
                    && userClass.getSingn_verify() == 0) {
                holder.applyButton.setVisibility(View.GONE);
            } else {
                // Verify state 0 shows the enroll button only when sign_open is nonzero; tapping
                // it posts a sign-up through SignClickListener.
                if (userClass.getSingn_verify() == 0) {
                    if (userClass.getSign_open() == 0) {
                        holder.applyButton.setVisibility(View.GONE);
                    } else {
                        holder.applyButton.setVisibility(View.VISIBLE);
                        holder.applyButton
                                .setBackgroundResource(R.drawable.btn_enroll);
                        holder.applyButton
                                .setOnClickListener(new SignClickListener(
                                        userClass));
                    }
                } else if (userClass.getSingn_verify() == 1) {
                    // Verify states 1, 2 and 3 each show a fixed pending, pass or no-pass
                    // background and set the button non-clickable.
                    holder.applyButton.setVisibility(View.VISIBLE);
                    holder.applyButton
                            .setBackgroundResource(R.drawable.btn_pending);
                    holder.applyButton.setClickable(false);
                } else if (userClass.getSingn_verify() == 2) {
                    holder.applyButton.setVisibility(View.VISIBLE);
                    holder.applyButton.setBackgroundResource(R.drawable.btn_pass);
                    holder.applyButton.setClickable(false);
                } else if (userClass.getSingn_verify() == 3) {
                    holder.applyButton.setVisibility(View.VISIBLE);
                    holder.applyButton
                            .setBackgroundResource(R.drawable.btn_nopass);
                    holder.applyButton.setClickable(false);
                }
            }

        }
        return convertView;
    }

    /**
     * Shows the loading dialog, then POSTs user_id and saves the response body to class.json
     * before parsing it. A successful sign-up also calls this.
     */
    public void reloadClasses() {
        loadingDialog.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", userId);
        final String classJsonPath = MyApplication.getUserJsonDir()
                + "/class.json";
        HttpUtils httpUtils = http.getHttpUtils();
        // download writes the response to classJsonPath, so onSuccess parses the freshly written
        // file rather than the response object.
        httpUtils.download(HttpRequest.HttpMethod.POST, "https://www.training.example/tm/device/clazz.do",
                classJsonPath, params, new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> arg0) {
                        loadingDialog.dismiss();
                        // Empties the old list object first, so a caller still holding the list
                        // passed to the constructor or setData sees it cleared. The field then
                        // points to the newly parsed list.
                        userClasses.removeAll(userClasses);
                        userClasses = new ArrayList<User_Class>();
                        userClasses = new ServerDataParser(activity)
                                .parseUserClasses(classJsonPath, false);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        // On failure the dialog still closes, and the current list stays as it
                        // was.
                        loadingDialog.dismiss();
                        Toast.makeText(activity,
                                R.string.network_not_available,
                                Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Captures the class id as a string when the row is bound, so each listener posts for its own
     * class.
     */
    private class SignClickListener implements View.OnClickListener {

        private String classId;

        public SignClickListener(User_Class userClass) {
            this.classId = "" + userClass.getId();
        }

        @Override
        public void onClick(View v) {

            RequestParams params = new RequestParams();
            params.addBodyParameter("user_id", userId);
            params.addBodyParameter("class_id", classId);

            // Without a network only a toast is shown and no request is sent.
            if (http.isNetworkAvailable()) {
                http.getHttpUtils().send(HttpRequest.HttpMethod.POST,
                        "https://www.training.example/tm/device/clazz!sign.do", params,
                        new RequestCallBack<String>() {

                            @Override
                            public void onSuccess(ResponseInfo<String> arg0) {
                                // Only the exact body "-1" counts as failure. Any other body,
                                // including an empty one, reloads the list so the new verify state
                                // is drawn.
                                if (arg0.result.equals("-1")) {
                                    Toast.makeText(activity, "报名失败!",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    reloadClasses();
                                }
                            }

                            @Override
                            public void onFailure(HttpException arg0,
                                    String arg1) {
                                // A transport failure shows the same message as a "-1" reply.
                                Toast.makeText(activity, "报名失败!",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                Toast.makeText(activity, R.string.network_not_available,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Line cap used both for the fixed description height and for the posted line-count check, so
     * changing it changes both.
     */
    int maxDescriptionLines = 2;

    /**
     * Caches the row's views. It is stored in the row's tag and read back for recycled rows.
     */
    class ClassViewHolder {
        TextView titleView;
        TextView typeView;
        TextView dateView;
        Button applyButton;
        TextView descriptionView;
        View expandView;

    }
}
