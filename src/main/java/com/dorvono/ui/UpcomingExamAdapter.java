/*
 * Binds a list of Exam objects to RecyclerView cards, and lets users with a qualifying course role
 * edit an exam, view its results or delete it from each card's toolbar menu. onBindViewHolder
 * reads each exam's start time as epoch milliseconds and fills in the date, time and marks. It
 * picks a status label by comparing the start with today's bounds and the exam's end, and blanks
 * the row when the start time is empty or any step throws. Deletion goes through a confirmation
 * dialog, a connectivity check and an asynchronous Retrofit call; on success the exam is removed
 * from the list and from PostStore. The constructor stores the caller's list by reference, so the
 * add, update and remove methods change that list and then notify the adapter.
 */
package com.dorvono.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.PostStore;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.Exam;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.dorvono.network.ApiClient;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

public class UpcomingExamAdapter extends RecyclerView.Adapter<UpcomingExamAdapter.ExamViewHolder> {

    /**
     * Backing list for every position the RecyclerView asks about; each change made here is
     * followed by a notify call so rows and positions stay in step.
     */
    protected ArrayList<Exam> exams;

    /**
     * Tracks only the latest dialog from showProgress; hideProgress dismisses it and sets this
     * back to null.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Set once in the constructor and never refreshed. Rows compare against the current time
     * when they are bound.
     */
    private long nowMillis;

    /**
     * Host screen that supplies resources and dialogs, starts the edit and results screens, and
     * shows the empty state after a delete.
     */
    private UpcomingExamListActivity activity;

    /**
     * Optional; while it is null, taps on a card do nothing.
     */
    private OnItemClickListener itemClickListener;

    public UpcomingExamAdapter(ArrayList<Exam> exams, UpcomingExamListActivity activity) {
        this.exams = exams;
        this.activity = activity;
        this.nowMillis = AppUtils.currentGmtMillis();
    }

    /**
     * Looks up the card's views and inflates the toolbar menu once per holder, keeping the report,
     * results and edit items so each bind can toggle their visibility without searching the menu
     * again.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder
            implements View.OnLongClickListener, View.OnClickListener {

        protected TextView eventTitle;
        protected TextView eventDate;
        protected TextView eventMonth;
        protected TextView courseName;
        protected Toolbar toolbar;
        protected TextView startTime;
        protected TextView studentResult;
        protected View examView;
        protected TextView totalMarks;
        protected LinearLayout dateLayout;
        protected TextView resultStatus;
        protected RelativeLayout resultLayout;
        protected MenuItem reportItem;
        protected MenuItem studentResultsItem;
        protected MenuItem editItem;
        protected LinearLayout courseNameLayout;

        public ExamViewHolder(View view) {
            super(view);

            eventDate = (TextView) view.findViewById(R.id.exam_event_date);
            eventMonth = (TextView) view.findViewById(R.id.exam_event_month);
            eventTitle = (TextView) view.findViewById(R.id.exam_event_title);
            courseName = (TextView) view.findViewById(R.id.exam_course_name);
            examView = (View) view.findViewById(R.id.exam_view);
            dateLayout = (LinearLayout) view.findViewById(R.id.examLinearDate);
            courseNameLayout = (LinearLayout) view.findViewById(R.id.linear_course_name);
            totalMarks = (TextView) view.findViewById(R.id.exam_event_total_marks_duration);
            studentResult = (TextView) view.findViewById(R.id.exam_student_result);
            resultStatus = (TextView) view.findViewById(R.id.exam_result_status);
            resultLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_result);

            startTime = (TextView) view.findViewById(R.id.exam_event_start_time);

            toolbar = (Toolbar) view.findViewById(R.id.exam_toolbar);
            // The menu has to be inflated before the three findItem lookups below, which would
            // otherwise find nothing.
            toolbar.inflateMenu(R.menu.exam_card_toolbar);
            reportItem = toolbar.getMenu().findItem(R.id.exam_card_report);
            studentResultsItem = toolbar.getMenu().findItem(R.id.exam_card_student_results);
            editItem = toolbar.getMenu().findItem(R.id.exam_card_edit);

            // The course name and the whole card share one click handler, so tapping either
            // reports this holder's adapter position to the listener.
            courseName.setOnClickListener(this);

            view.setOnLongClickListener(this);
            view.setOnClickListener(this);

        }

        /**
         * Returning true consumes the long press, so Android does not also deliver a click when it
         * ends.
         */
        @Override
        public boolean onLongClick(View v) {

            return true;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while this holder's item is
            // being removed, and that value is passed on unchanged.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so the RecyclerView attaches the card itself while the parent
        // still supplies the layout params.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.exam_list_item, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ExamViewHolder holder, int position) {
        // For a null entry neither the bind nor clearRow runs, so a recycled holder keeps what it
        // showed before.
        final Exam exam = exams.get(position);
        String courseNameAlias, exmName;

        if (null != exam) {
            try {

                exmName = exam.getName();

                courseNameAlias =
                        AppUtils.getConfigValue(
                                exam.getCourseId(),
                                PreferenceStore.getUserId());

                // Reset on every bind because a recycled holder may still carry the today
                // background set further down.
                holder.dateLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_corner_examupcoming_view));
                // With no start time, the background is set and the rest of the row is cleared.
                // No dates, status or menu are bound for the row.
                if (!TextUtils.isEmpty(exam.getStartTime())) {
                    // Names longer than 15 characters are cut to 15 and given "...": for a
                    // 20-character name the end index is 20 - (20 - 15) = 15.
                    if (!TextUtils.isEmpty(exmName) && exmName.length() > 15)
                        holder.eventTitle.setText(exmName.substring(0, exmName.length() - (exmName.length() - 15))+"...");
                    else
                        holder.eventTitle.setText(exmName);

                    // Without a course name alias the course line is hidden rather than left with
                    // stale text.
                    if (!TextUtils.isEmpty(courseNameAlias)) {
                        holder.courseNameLayout.setVisibility(View.VISIBLE);
                        holder.courseName.setText(courseNameAlias);
                    } else {
                        holder.courseNameLayout.setVisibility(View.GONE);
                    }
                    // The start time is a string holding epoch milliseconds. A non-numeric value
                    // throws, and the catch at the bottom logs it and clears the row.
                    long startTimeMillis = Long.parseLong(exam.getStartTime());

                    // With 50 total marks this reads "50 Marks (" followed by the duration as
                    // formatMinutes renders it and ")".
                    holder.totalMarks.setText(exam.getTotalMarks() + " " + "Marks"+" "+"(" + AppUtils.formatMinutes(exam.getDuration())+")");
                    // Day, month and clock time are all formatted from the same instant with
                    // formatGmtTime.
                    holder.eventDate.setText(AppUtils.formatGmtTime(startTimeMillis, "dd"));
                    holder.eventMonth.setText(AppUtils.formatGmtTime(startTimeMillis, "MMM"));
                    holder.startTime.setText(AppUtils.formatGmtTime(Long.parseLong(exam.getStartTime()), "hh:mm aaa"));

                    // Editing is offered only for exams that had not started when the row is
                    // bound.
                    if (startTimeMillis < AppUtils.currentGmtMillis()) {
                        holder.editItem.setVisible(false);
                    } else {
                        holder.editItem.setVisible(true);
                    }

                    // Published results get a green label, wording that differs for role "T", and
                    // the results menu item.
                    if (!TextUtils.isEmpty(exam.getResultStatus()) &&exam.getResultStatus().equalsIgnoreCase("Publish")) {
                        if(PreferenceStore.getUserRole().equals("T"))
                            holder.resultStatus.setText(activity.getResources().getString(R.string.result_declared));
                        else
                            holder.resultStatus.setText(activity.getResources().getString(R.string.result));

                        holder.resultStatus.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        holder.studentResultsItem.setVisible(true);
                    } else {

                        // Today's bounds come from the current instant adjusted by
                        // setStartOfDayGmt and setEndOfDayGmt; the start time is placed against
                        // them below to choose the label.
                        Calendar calendarToday = Calendar.getInstance();
                        calendarToday.setTimeInMillis(System.currentTimeMillis());

                        AppUtils.setStartOfDayGmt(calendarToday);
                        long startOfDayTimeMillis = calendarToday.getTimeInMillis();

                        AppUtils.setEndOfDayGmt(calendarToday);
                        long endOfDayTimeMillis = calendarToday.getTimeInMillis();

                        // End time of the exam: start plus duration in minutes
                        Calendar sysCal = Calendar.getInstance();
                        sysCal.setTimeZone(TimeZone.getTimeZone("GMT"));
                        // Duration is taken as whole minutes: a start of 1,000,000 ms with
                        // duration 90 ends at 1,000,000 + 90 × 60,000 = 6,400,000 ms. A
                        // non-numeric duration throws and the row is cleared.
                        sysCal.setTimeInMillis(startTimeMillis + Long.parseLong(exam.getDuration()) * 60000L);
                        // The end is written as minute-precision text and read back through
                        // parseDateMillis, and that parsed value is what the current time is
                        // compared with.
                        String currDate = AppUtils.formatGmtTime(sysCal.getTimeInMillis(), "dd-MM-yyyy, HH:mm");

                        long millis = AppUtils.parseDateMillis(currDate, "dd-MM-yyyy, HH:mm",false);
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.debug("localMillis [" + millis + "], System.currentTimeMillis() [" + AppUtils.currentGmtMillis() + "]");
                        }
                        // Before results are published, the results item appears once the current
                        // time has passed the exam's end.
                        if (AppUtils.currentGmtMillis() > millis) {
                            holder.studentResultsItem.setVisible(true);
                        } else {
                            holder.studentResultsItem.setVisible(false);
                        }
                        // The exam marker stays hidden unless the today case below shows it again.
                        holder.examView.setVisibility(View.GONE);
                        // Start after tonight's end gives the upcoming label; a start within today
                        // shows the result area, the marker, the alternate background and a red
                        // today label; any earlier start gets the orange pending label.
                        if(startTimeMillis>endOfDayTimeMillis){
                            holder.resultLayout.setVisibility(View.GONE);
                            holder.resultStatus.setText(activity.getResources().getString(R.string.upcoming_exam));
                            holder.resultStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        }else if(startTimeMillis>=startOfDayTimeMillis && startTimeMillis<=endOfDayTimeMillis){
                            holder.resultLayout.setVisibility(View.VISIBLE);
                            holder.examView.setVisibility(View.VISIBLE);
                            holder.dateLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_corner_exam_view));
                            holder.resultStatus.setText(activity.getResources().getString(R.string.today));
                            holder.resultStatus.setTextColor(activity.getResources().getColor(R.color.red));
                        }else{
                            holder.resultLayout.setVisibility(View.GONE);
                            holder.resultStatus.setText(activity.getResources().getString(R.string.result_pending));
                            holder.resultStatus.setTextColor(activity.getResources().getColor(R.color.palette_color_orange));
                        }
                    }

                    // A score is shown only when the result is published. A null result status
                    // counts as not published.
                    if(!TextUtils.isEmpty(exam.getStudentResult()) && "Publish".equalsIgnoreCase(exam.getResultStatus())) {
                        holder.studentResult.setVisibility(View.VISIBLE);
                        holder.studentResult.setText(exam.getStudentResult()+" "+"Marks");
                        // Score and minimum are compared as integers: 35 against a minimum of 40
                        // is red, 40 or more is green, and with no minimum the score is green. A
                        // non-numeric value throws and the row is cleared.
                        if(!TextUtils.isEmpty(exam.getMinMarks()) && Integer.parseInt(exam.getStudentResult())< Integer.parseInt(exam.getMinMarks())) {
                            holder.studentResult.setTextColor(activity.getResources().getColor(R.color.red));
                        }else {
                            holder.studentResult.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        }
                    }else {
                        holder.studentResult.setVisibility(View.GONE);
                    }


                    if (null != holder.toolbar) {

                        // Only course roles 1 and 2 see the toolbar; for any other role it is
                        // hidden, though the click listener below is still attached.
                        int assignedRole = AppUtils.getCourseRole(PreferenceStore.getUserId(), exam.getCourseId());

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.debug("Course role [" + assignedRole + "]");
                        }

                        if (assignedRole == 1 || assignedRole == 2) {
                            holder.toolbar.setVisibility(View.VISIBLE);
                        } else {
                            holder.toolbar.setVisibility(View.GONE);
                        }

                        // The report action is hidden on every bound card.
                        holder.reportItem.setVisible(false);

                        // The listener captures this copy and the exam local, so each card's menu
                        // acts on the exam bound at that time; the next bind replaces the
                        // listener.
                        final String courseNameIn = courseNameAlias;
                        holder.toolbar.setOnMenuItemClickListener(
                                new Toolbar.OnMenuItemClickListener() {

                                    @Override
                                    public boolean onMenuItemClick(MenuItem item) {

                                        // Every menu action is blocked while offline and the
                                        // no-internet dialog is shown instead; the click is still
                                        // reported as handled.
                                        if (!NetworkHelper.isNetworkAvailable(activity)) {
                                            NetworkHelper.showNoInternetDialog(activity);
                                        } else {
                                            switch (item.getItemId()) {
                                                case R.id.exam_card_delete: {
                                                    // Deletion is not sent yet; it waits for the user to
                                                    // confirm in the dialog.
                                                    confirmDeleteExam(exam);
                                                    break;
                                                }
                                                case R.id.exam_card_edit: {
                                                    // The edit and results screens both start with
                                                    // request code 16, so the activity's result handling
                                                    // gets the same code for either.
                                                    Intent intent = new Intent(activity, CreateExamActivity.class);
                                                    intent.putExtra("extra_exam_object", exam);
                                                    intent.putExtra("extra_course_name", courseNameIn);
                                                    activity.startActivityForResult(intent, 16);
                                                    break;
                                                }
                                                case R.id.exam_card_student_results:{
                                                    Intent intent = new Intent(activity, ResultViewStudentslistActivity.class);
                                                    intent.putExtra("extra_exam_object", exam);
                                                    intent.putExtra("extra_exam_id",exam.getExamId());
                                                    intent.putExtra("extra_course_id",exam.getCourseId());
                                                    activity.startActivityForResult(intent, 16);
                                                    break;
                                                }
                                                // Unmatched items, including the hidden report item,
                                                // fall here and do nothing.
                                                default:
                                                    break;
                                            }
                                        }
                                        return true;
                                    }
                                });
                    }

                } else {
                    clearRow(holder);
                }
            } catch (Exception exp) {
                // Any exception during binding, such as an unparsable start time, duration or
                // score, is logged and the row is blanked so the holder does not keep another
                // exam's data.
                Logger.logException(exp);
                clearRow(holder);
            }
        }
    }

    /**
     * Blanks the texts, hides the optional sections and toolbar, and removes the menu listener so
     * a cleared row cannot act on the exam last bound to this holder. The date background is left
     * as it is.
     */
    private void clearRow(ExamViewHolder holder) {
        holder.eventTitle.setText("");
        holder.courseNameLayout.setVisibility(View.GONE);
        holder.totalMarks.setText("");
        holder.eventDate.setText("");
        holder.eventMonth.setText("");
        holder.startTime.setText("");
        holder.resultStatus.setText("");
        holder.studentResult.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.GONE);
        holder.examView.setVisibility(View.GONE);
        holder.toolbar.setVisibility(View.GONE);
        holder.toolbar.setOnMenuItemClickListener(null);
    }

    private void confirmDeleteExam(final Exam exam) {

        // The dialog cannot be cancelled, so only its two buttons close it; connectivity is
        // checked again on confirm, after the check made when the menu was tapped.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(activity.getResources().getString(R.string.dialog_delete_exam))
                .setCancelable(false)
                .setPositiveButton(
                        activity.getString(R.string.delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                if (!NetworkHelper.isNetworkAvailable(activity)) {
                                    NetworkHelper.showNoInternetDialog(activity);
                                } else {
                                    deleteExam(exam);
                                }
                            }
                        })
                .setNegativeButton(
                        activity.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void deleteExam(final Exam exam) {

        showProgress();

        // Sends the auth id, user id, school id and exam id; both callbacks dismiss the progress
        // dialog before doing anything else.
        ApiClient.getService().deleteExamResponse(
                PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(),
                PreferenceStore.getUserSchoolId(),
                exam.getExamId()).
                enqueue(
                        new Callback<BaseResponse>() {
                            @Override
                            public void onFailure(Call<BaseResponse> call, Throwable t) {
                                hideProgress();
                                // A failed call shows a generic message with an empty title, and
                                // the exam stays in the list.
                                String message = "";
                                String title = "";
                                message = activity.getResources().getString(R.string.alert_something_wrong)+"\n"+activity.getResources().getString(R.string.check_internet_connection);
                                AppUtils.showMessage(title, message, 1,activity);
                            }

                            @Override
                            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                                hideProgress();
                                // Success needs an HTTP success code, a body, and a message and
                                // status that ResponseStatus.isNotOk does not reject; any other
                                // response only dismisses the progress dialog, with no message.
                                if (response.isSuccessful() && null != response.body() &&
                                        !ResponseStatus.isNotOk(
                                                response.body().getMessage(),
                                                response.body().getStatus())) {

                                    if (Logger.isLoggable(Log.INFO)) {
                                        Logger.debug("delete post : success id[" + exam.getExamId() + "]");
                                    }
                                    Toast.makeText(activity, activity.getResources().getString(R.string.remove_exam), Toast.LENGTH_SHORT).show();
                                    // The row is removed first, then the stored post with the same
                                    // id.
                                    removeExam(exam);
                                    PostStore.getInstance().deleteByPostId(exam.getExamId());
                                    // If the entry at key 1 of AttachConstants.dialogs exists and
                                    // its calendar fragment has an event adapter, that fragment is
                                    // flagged to refresh.
                                    FeatureTabActivity dashboardActivity = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                                    if(dashboardActivity != null)
                                    {
                                        if(dashboardActivity.getCalendarFragment().eventAdapter != null) {
                                            dashboardActivity.getCalendarFragment().pendingRefresh = true;
                                        }
                                    }
                                    // Called after every successful delete, whether or not exams
                                    // remain; what it does with a non-empty list is up to the
                                    // activity.
                                    activity.showEmptyState(activity.getResources().getString(R.string.empty_exam),R.drawable.ic_feature_exam);
                                }
                            }
                        });
    }

    /**
     * Skipped once the activity is gone, so no dialog is attached to a finished screen; each call
     * replaces the stored reference.
     */
    private void showProgress() {
        if (!AppUtils.isActivityGone(activity)) {
            progressDialog = AppUtils.createProgressDialog(activity, "",
                    "", AppUtils.styleBar);
            if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        }
    }

    /**
     * The reference is cleared in finally, so even if dismiss throws, later calls find nothing to
     * dismiss until showProgress runs again.
     */
    private void hideProgress() {
        try {
            Dialog dialog = progressDialog;
            if (dialog != null && dialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exp) {
            Logger.logException(exp);
        } finally {
            progressDialog = null;
        }
    }

    /**
     * @param exam - Exam
     */
    public void removeExam(Exam exam) {

        // indexOf uses Exam.equals; when that finds nothing, the loop matches by exam id instead,
        // so a different object for the same exam is still found.
        int i = exams.indexOf(exam);

        // If exact object not matched, find with exam id.
        if (i == -1) {
            for (int e = 0; e < exams.size(); e++) {
                if (exam.getExamId().equals(exams.get(e).getExamId())) {
                    i = e;
                    break;
                }
            }
        }

        if (Logger.isLoggable(Log.INFO))
            Logger.debug("Exam Position : " + i);

        // Only the matched row is removed and notified; when nothing matches, the list and view
        // stay unchanged.
        if (i > -1) {
            exams.remove(i);
            notifyItemRemoved(i);
        }
    }

    /**
     * @param index - Index
     * @param exam  - Exam
     */
    public void addExam(int index, Exam exam) {
        // index must be between 0 and the list size; the whole list is redrawn rather than one
        // inserted row.
        exams.add(index, exam);
        notifyDataSetChanged();
    }

    /**
     * @param totalExams - Exam list
     */
    public void addExams(ArrayList<Exam> totalExams) {
        // The incoming list is sorted in place by start time, earliest first. Exams with a missing
        // or empty start time are placed after the timed ones. The sorted batch is appended after
        // the existing items, and the combined list is not re-sorted.
        Collections.sort(totalExams, new Comparator<Exam>() {
            @Override
            public int compare(Exam paramQuiz, Exam paramQuiz1) {
                // With both times present they are compared as parsed longs, so 1000 sorts before
                // 2000. TextUtils.isEmpty treats null as empty, so a null time counts as missing,
                // and two missing times compare equal. A non-numeric time throws out of the sort.
                if ((paramQuiz.getStartTime() != null && !TextUtils.isEmpty(paramQuiz.getStartTime()))
                        && (paramQuiz1.getStartTime() != null && !TextUtils.isEmpty(paramQuiz1.getStartTime()))) {
                    if (Long.parseLong(paramQuiz.getStartTime()) < Long.parseLong(paramQuiz1.getStartTime()))
                        return -1;
                    else if (Long.parseLong(paramQuiz.getStartTime()) > Long.parseLong(paramQuiz1.getStartTime()))
                        return 1;
                    else
                        return 0;
                }

                return TextUtils.isEmpty(paramQuiz.getStartTime()) == TextUtils.isEmpty(paramQuiz1.getStartTime())
                        ? 0 : (TextUtils.isEmpty(paramQuiz.getStartTime()) ? 1 : -1);
            }
        });
        // Appended after existing items; notifyDataSetChanged redraws every row.
        this.exams.addAll(totalExams);
        notifyDataSetChanged();
    }

    /**
     * @param exam   - Exam
     */
    public void updateExam(Exam exam) {
        // Matches by exam id: the first match is replaced in place and only that row is rebound,
        // while an exam with no match is inserted at the top as new.
        boolean isFound = false;
        for (int i = 0; i < exams.size(); i++) {
            if (exams.get(i).getExamId().equals(exam.getExamId())) {
                exams.set(i, exam);
                notifyItemChanged(i);
                isFound = true;
                break;
            }
        }

        if(!isFound){
            addExam(0,exam);
        }
    }

    /**
     * @param index - Index
     * @return - Exam
     */
    public Exam getExam(int index) {
        // Out-of-range indexes, including NO_POSITION (-1) from a click, return null instead of
        // throwing.
        if (index < 0 || index >= exams.size()) {
            return null;
        }
        return exams.get(index);
    }

    /**
     * Replaces any earlier listener; passing null turns off card clicks.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    public interface MenuCallback {
    }

    /**
     * Receives the tapped view, either the card or its course name, and the holder's adapter
     * position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

}
