/*
 * Adapts a list of Directory objects to an expandable course outline. Each group row shows the
 * directory's own Scorm with a 1-based number, and each child row shows one Scorm from its child
 * list. Rows whose course_sco_id equals selectedScoId are drawn in orange. A click on a child, or
 * on a group whose child list is empty, dismisses the host's popup and passes through
 * handleScormClick. That method weighs download state and network type before playScorm hands the
 * item to the host activity. Each constructor sets exactly one host and leaves the other null.
 */
package com.callerix.cloudclassroom_xjgb.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callerix.cloudclassroom_xjgb.R;
import com.callerix.cloudclassroom_xjgb.bean.Directory;
import com.callerix.cloudclassroom_xjgb.bean.Scorm;
import com.callerix.cloudclassroom_xjgb.database.CourseDatabase;
import com.callerix.cloudclassroom_xjgb.ui.CourseDetailActivity;
import com.callerix.cloudclassroom_xjgb.ui.SingleVideoActivity;
import com.callerix.cloudclassroom_xjgb.util.DialogUtil;
import com.callerix.cloudclassroom_xjgb.util.IndexFormatter;
import com.callerix.cloudclassroom_xjgb.util.SyncManager;
import com.callerix.cloudclassroom_xjgb.view.CustomDialog;

import java.util.List;

/**
 * desp:课程目录弹出框适配.
 */
public class ScormExpandableAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Activity activity;

    /**
     * Each Directory supplies one group Scorm through getmScorm and its children through
     * getmScorms.
     */
    private List<Directory> directories;

    /**
     * Exactly one of these two hosts is non-null, depending on the constructor used; click
     * handlers and playScorm test courseDetailActivity first and otherwise use
     * singleVideoActivity.
     */
    private CourseDetailActivity courseDetailActivity = null;
    private SingleVideoActivity singleVideoActivity = null;

    private CourseDatabase dataHelper;

    /**
     * Set by playScorm to the position last played; childIndex starts at 0 when the first
     * directory has children, else -1, and a group-level play stores -1.
     */
    private int groupIndex = 0;
    private int childIndex = -1;
    /**
     * Matched against each row's course_sco_id to choose the orange highlight; a null or empty
     * value highlights nothing.
     */
    private String selectedScoId;

    /**
     * handleScormClick reads the network type from this to decide how an undownloaded item is
     * handled.
     */
    private SyncManager settings;
    /**
     * Overwritten on every child bind with the courseware type of that row's active course.
     */
    private int coursewareType;


    /**
     * Requires a non-null directory list, and a non-null child list on the first directory when
     * the list is not empty, since both are dereferenced here.
     */
    public ScormExpandableAdapter(CourseDetailActivity courseDetailActivity, Activity activity,
                                  LayoutInflater inflater,
                                  List<Directory> directories, String selectedScoId) {
        this.activity = activity;
        this.inflater = inflater;
        this.directories = directories;

        this.courseDetailActivity = courseDetailActivity;
        this.selectedScoId = selectedScoId;
        dataHelper = CourseDatabase.getInstance(activity);
        settings = SyncManager.getInstance(activity);

        if (directories.size() > 0)
            if (directories.get(0).getmScorms().size() > 0)
                this.childIndex = 0;
    }

    /**
     * Mirrors the course-detail constructor, differing only in which host field is set.
     */
    public ScormExpandableAdapter(SingleVideoActivity singleVideoPlayActivity, Activity activity,
                                  LayoutInflater inflater,
                                  List<Directory> directories, String selectedScoId) {
        this.activity = activity;
        this.inflater = inflater;
        this.directories = directories;

        this.singleVideoActivity = singleVideoPlayActivity;
        this.selectedScoId = selectedScoId;
        dataHelper = CourseDatabase.getInstance(activity);
        settings = SyncManager.getInstance(activity);

        if (directories.size() > 0)
            if (directories.get(0).getmScorms().size() > 0)
                this.childIndex = 0;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.directories.get(groupPosition).getmScorms().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call instead of reusing convertView, so no state from
        // an earlier bind carries over.
        View view = inflater.inflate(R.layout.popup_child_item, null);
        LinearLayout llView = (LinearLayout) view.findViewById(R.id.ll_view);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView id = (TextView) view.findViewById(R.id.id);
        final Scorm scorm = (Scorm) getChild(groupPosition, childPosition);
        // Needs a non-null scorm and a found course, as both are dereferenced on this line.
        coursewareType = dataHelper.findActiveCourse(scorm.getCourse_id()).getCourseware_type();

        if (scorm != null) {
            tvName.setText(scorm.getSco_name());
            // Shows the first path segment of the sco URL minus its first three characters; e.g.
            // "sco12/index.html" splits to "sco12", and substring(3) yields "12". A first segment
            // shorter than three characters throws StringIndexOutOfBoundsException.
            id.setText(scorm.getSco_url().split("/")[0].substring(3));
        }
        if (!TextUtils.isEmpty(selectedScoId) && scorm.getCourse_sco_id().equals(selectedScoId)
                ) {
            tvName.setTextColor(activity.getResources().getColor(R.color.orage));
            id.setTextColor(activity.getResources().getColor(R.color.orage));
        } else {
            tvName.setTextColor(activity.getResources().getColor(R.color.darker_gray));
            id.setTextColor(activity.getResources().getColor(R.color.darker_gray));

        }

        llView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Download state is read when the row is clicked, not when it is bound, so it
                // reflects downloads finished since the list was drawn.
                boolean canPlay = dataHelper.isDownloadCompleted(scorm.getCourse_sco_id());
                // The popup is closed before playback is handled, whichever host owns it.
                if (courseDetailActivity != null) {
                    courseDetailActivity.allCoursePopup.dismiss();
                } else {
                    singleVideoActivity.directoryPopup.dismiss();
                }
                handleScormClick(canPlay, groupPosition, childPosition, scorm);

            }
        });

        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // A null child list counts as zero children rather than failing.
        List<Scorm> scorms = this.directories.get(groupPosition).getmScorms();
        if (scorms != null) {
            return scorms.size();
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.directories.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.directories.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.popup_group_item, null);
        final TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvNum = (TextView) view.findViewById(R.id.tv_num);
        LinearLayout llView = (LinearLayout) view.findViewById(R.id.ll_view);
        // The group row shows the directory's own Scorm, not any of its children.
        final Scorm scorm = this.directories.get(groupPosition).getmScorm();

        tvName.setText(scorm.getSco_name());
        // Passes a 1-based number, so the first group is formatted from 1.
        tvNum.setText(IndexFormatter.format(groupPosition + 1));

        // Highlighting mirrors the child rows, but non-selected groups use white instead of dark
        // gray.
        if (!TextUtils.isEmpty(selectedScoId) && scorm.getCourse_sco_id().equals(selectedScoId)) {
            tvName.setTextColor(activity.getResources().getColor(R.color.orage));
            tvNum.setTextColor(activity.getResources().getColor(R.color.orage));
        } else {
            tvNum.setTextColor(activity.getResources().getColor(R.color.white));
            tvName.setTextColor(activity.getResources().getColor(R.color.white));

        }

        // Only a non-null, empty child list gets a click listener here; groups with children are
        // left to the list's own expand behaviour, and a null list gets no handler.
        if (isListEmpty(directories.get(groupPosition).getmScorms())) {
            llView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean canPlay = dataHelper.isDownloadCompleted(scorm.getCourse_sco_id());
                    if (courseDetailActivity != null) {
                        courseDetailActivity.allCoursePopup.dismiss();
                    } else {
                        singleVideoActivity.directoryPopup.dismiss();
                    }
                    //children size is zero,  open scorm
                    handleScormClick(canPlay, groupPosition, -1, scorm);
                }
            });

        }


        return view;
    }


    /**
     * desp:处理播放.
     * canPlay是否可以播放
     */

    public void handleScormClick(final boolean canPlay, final int groupIndex,
                                 final int childIndex, final Scorm scorm) {
        // Downloaded items play at once; otherwise network type 1 plays directly, 2 asks first,
        // and any other value shows a toast and plays nothing.
        if (canPlay) {//已经下载
            playScorm(groupIndex, childIndex, scorm);
        } else {//没有下载的scorm
            if (settings.getNetworkType() == 1) {//wifi状态
                playScorm(groupIndex, childIndex, scorm);
            } else if (settings.getNetworkType() == 2) {//3g 状态
                // Playback happens only from the positive button; the negative button just closes
                // the dialog.
                CustomDialog.Builder mDialog = new CustomDialog.Builder(activity);
                mDialog.setTitle(R.string.Customdialog_title);
                mDialog.setMessage(R.string.Customdialog_play);
                mDialog.setPositiveButton(R.string.Customdialog_rightPlay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        playScorm(groupIndex, childIndex, scorm);
                    }
                });
                mDialog.setNegativeButton(R.string.Customdialog_left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                mDialog.create().show();
            } else {
                //没有网络
                DialogUtil.showToast(activity,
                        R.string.network_not_available, 0);
            }
        }
    }

    /**
     * desp:播放视屏操作并刷新列表.
     */
    public void playScorm(final int groupIndex, final int childIndex, final Scorm scorm) {
        // After the host starts playback, the stored indexes change and notifyDataSetChanged makes
        // the list rebind every visible row.
        if (courseDetailActivity != null) {
            courseDetailActivity.playScorm(scorm);
        } else {
            singleVideoActivity.playScorm(scorm);
        }

        this.groupIndex = groupIndex;
        this.childIndex = childIndex;

        notifyDataSetChanged();
    }

    /**
     * Returns true only for a non-null list of size zero; null returns false.
     */
    public boolean isListEmpty(List<Scorm> list) {

        if (list != null && list.size() == 0)
            return true;

        return false;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
