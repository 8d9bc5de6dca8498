/*
 * Binds a list of Exam objects to cards in a RecyclerView and handles per-card actions for the
 * hosting ExamListActivity. onBindViewHolder derives each card's date, marks, status label and
 * colours from the exam's start time, duration, result status and the user's course role. It also
 * wires the card toolbar to the edit, results and delete actions. Delete goes through a
 * confirmation dialog, a network check and a server call; on a positive reply the exam leaves this
 * adapter, the activity's upcomingExams and PostStore, and the activity and calendar are flagged
 * to reload. addExam, addExamsSorted, updateExam and removeExam keep the list and the change
 * notifications in step.
 */
package com.dorvono.ui;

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

import com.dorvono.network.ApiClient;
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
import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.TimeZone;

/**
 * Exam List Adapter for Recycler view
 */

public class ExamListAdapter extends RecyclerView.Adapter<ExamListAdapter.ExamViewHolder> {

    /**
     * The list is held by reference, so the caller and this adapter share the same list object;
     * outside changes reach the screen only after a notify call.
     */
    protected ArrayList<Exam> exams;
    private ExamListActivity activity;
    /**
     * Captured once in the constructor, so the results check compares against this moment rather
     * than the bind time, while the edit check and the today/upcoming split read the clock at each
     * bind.
     */
    private long now;
    /**
     * Non-null only between showProgress and hideProgress; hideProgress resets it to null in its
     * finally block.
     */
    private ProgressDialog progressDialog = null;

    public ExamListAdapter(ArrayList<Exam> exams, ExamListActivity activity) {
        this.exams = exams;
        this.activity = activity;
        now = AppUtils.currentGmtMillis();
    }

    /**
     * Set through setExamClickListener; card clicks are dropped while it is null.
     */
    private ExamClickListener mExamClickListener;

    public interface ExamActionHandler{

    }

    public interface ExamClickListener {
        void onItemClick(View view, int position);
    }


    /**
     * Caches a card's views and its toolbar menu items once per inflated view, so onBindViewHolder
     * only toggles visibility and text. Clicks on the card or on the course name both go to the
     * adapter's ExamClickListener with the holder's current adapter position.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener{
        protected TextView eventDate;
        protected TextView eventMonth;
        protected TextView eventTitle;
        protected TextView courseName;
        protected View examView;
        protected LinearLayout dateLayout;
        protected LinearLayout courseNameLayout;
        protected TextView totalMarksText;
        protected TextView startTimeText;
        protected TextView resultStatusText;
        protected TextView studentResultText;
        protected RelativeLayout resultLayout;
        protected Toolbar toolbar;

        protected MenuItem editItem;
        protected MenuItem reportItem;
        protected MenuItem resultsItem;



        public ExamViewHolder(View view) {
            super(view);
            eventDate = (TextView) view.findViewById(R.id.exam_event_date);
            eventMonth = (TextView) view.findViewById(R.id.exam_event_month);
            eventTitle = (TextView) view.findViewById(R.id.exam_event_title);
            courseName = (TextView) view.findViewById(R.id.exam_course_name);
            examView = view.findViewById(R.id.exam_view);
            dateLayout = (LinearLayout) view.findViewById(R.id.examLinearDate);
            courseNameLayout = (LinearLayout) view.findViewById(R.id.linear_course_name);
            totalMarksText = (TextView)view.findViewById(R.id.exam_event_total_marks_duration);
            studentResultText = (TextView)view.findViewById(R.id.exam_student_result);
            resultStatusText = (TextView)view.findViewById(R.id.exam_result_status);
            resultLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout_result);
            startTimeText = (TextView)view.findViewById(R.id.exam_event_start_time);

            toolbar = (Toolbar) view.findViewById(R.id.exam_toolbar);
            // The menu is inflated once per holder, and the three items are looked up here so each
            // bind can show or hide them without searching the menu again.
            toolbar.inflateMenu(R.menu.exam_card_toolbar);
            reportItem = toolbar.getMenu().findItem(R.id.exam_card_report);
            resultsItem = toolbar.getMenu().findItem(R.id.exam_card_student_results);
            editItem = toolbar.getMenu().findItem(R.id.exam_card_edit);

            // The course name gets the same handler, so the listener receives the course name view
            // rather than the card when that text is tapped.
            courseName.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View v) {
           // Returning true consumes the long press, so the click handler does not also fire on
           // release.
           return true;
        }

        @Override
        public void onClick(View v) {
            if (mExamClickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is
                // being removed; getExam returns null for such a value.
                mExamClickListener.onItemClick(v, getAdapterPosition());
            }
        }

    }

    /**
     * The dialog is not cancelable, so it closes only through its buttons. Connectivity is checked
     * when Delete is pressed, not when the dialog opens; with no network the no-internet dialog is
     * shown and nothing is sent.
     */
    private void confirmDeleteExam(final Exam exam) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        builder.setTitle(activity.getResources().getString(R.string.dialog_delete_exam))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!NetworkHelper.isNetworkAvailable(activity)) {
                            NetworkHelper.showNoInternetDialog(activity);
                        } else {
                            removeExamFromServer(exam);
                        }
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void removeExamFromServer(final Exam exam) {
        // The progress dialog is shown before the request, and each of the two callback methods
        // hides it first.
        showProgress();
        ApiClient.getService().deleteExamResponse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), exam.getExamId()).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                hideProgress();
                // Local state changes only when response.isSuccessful() is true, response.body() is non-null and
                // ResponseStatus.isNotOk does not flag its message and status; any other reply
                // just closes the progress dialog with no message.
                if (response.isSuccessful() && response.body() != null && !ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("delete post : success id[" + exam.getExamId() + "]");
                    Toast.makeText(activity, activity.getResources().getString(R.string.remove_exam), Toast.LENGTH_SHORT).show();
                    // The exam is dropped from every local copy: this adapter's list, the
                    // activity's upcomingExams and PostStore under the exam id.
                    removeExam(exam);
                    activity.upcomingExams.remove(exam);
                    PostStore.getInstance().deleteByPostId(exam.getExamId());
                    // The entry at index 1 of AttachConstants.dialogs is cast to
                    // FeatureTabActivity; when it is present and its calendar fragment has a
                    // calendar view, that fragment's pendingRefresh flag is set.
                    FeatureTabActivity activity_tab = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                    if (activity_tab != null) {
                        if (activity_tab.getCalendarFragment().caldroidFragment != null) {
                            activity_tab.getCalendarFragment().pendingRefresh = true;
                        }
                    }

                    // pendingReload is set before reloadFromCache runs, and showEmptyState is then
                    // called with the exam empty-state text and icon after every successful
                    // delete.
                    ExamListActivity.pendingReload = true;
                    activity.reloadFromCache();
                    activity.showEmptyState(activity.getResources().getString(R.string.empty_exam),R.drawable.ic_feature_exam);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                hideProgress();
                // onFailure shows a generic failure message plus a connection hint; the exam stays
                // in every list.
                AppUtils.showMessage("", activity.getResources().getString(R.string.alert_something_wrong) + "\n" + activity.getResources().getString(R.string.check_internet_connection), Toast.LENGTH_LONG, activity);
            }
        });
    }

    private void showProgress() {
        // Skipped when the activity is gone, leaving progressDialog null, which hideProgress
        // treats as nothing to dismiss.
        if (!AppUtils.isActivityGone(activity)) {
            progressDialog = AppUtils.createProgressDialog(activity, "", "", AppUtils.styleBar);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        // Any exception from dismissing is logged rather than thrown, and finally clears the field
        // so the next showProgress starts fresh.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception exception) {
            Logger.logException(exception);
        } finally {
            progressDialog = null;
        }
    }

    /**
     * notifyDataSetChanged redraws every card, not only the inserted one; position must lie within
     * 0..size or ArrayList.add throws.
     */
    public void addExam(int position, Exam exam) {
        exams.add(position, exam);
        notifyDataSetChanged();
    }

    public void addExamsSorted(ArrayList<Exam> examArrayList) {
        // Sorts the incoming list in place by numeric start time, ascending, then appends it after
        // the current items without merging. Example: start times 300, 100 and 200 become 100, 200
        // and 300. Exams with an empty start time are placed after those that have one. A
        // non-numeric start time makes Long.parseLong throw out of this method before anything is
        // added.
        Collections.sort(examArrayList, new Comparator<Exam>() {
            @Override
            public int compare(Exam exam1, Exam exam2) {
                if (!TextUtils.isEmpty(exam1.getStartTime()) && !TextUtils.isEmpty(exam2.getStartTime())) {
                    if (Long.parseLong(exam1.getStartTime()) < Long.parseLong(exam2.getStartTime())) {
                        return -1;
                    } else if (Long.parseLong(exam1.getStartTime()) > Long.parseLong(exam2.getStartTime())) {
                        return 1;
                    }
                } else if (TextUtils.isEmpty(exam1.getStartTime()) != TextUtils.isEmpty(exam2.getStartTime())) {
                    return TextUtils.isEmpty(exam1.getStartTime()) ? 1 : -1;
                }
                return 0;
            }
        });
        exams.addAll(examArrayList);
        notifyDataSetChanged();
    }

    public Exam getExam(int position) {
        // The bounds check makes stale or NO_POSITION indices from click handlers return null
        // instead of throwing.
        if (position >= 0 && position < exams.size()) {
            return exams.get(position);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(ExamViewHolder examViewHolder, int i) {
        // Everything below sits in one try block: a parse failure in start time, duration or marks
        // is logged, and the card is cleared.
        final Exam examView = exams.get(i);
        if (examView != null) {
            try {
                long eventDateMillis;
                String eventTitle = examView.getName();
                final String courseNames = AppUtils.getConfigValue(examView.getCourseId(), PreferenceStore.getUserId());
                // The default date background is set on every bind because the today branch swaps
                // it and holders are reused.
                examViewHolder.dateLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_corner_examupcoming_view));
                // A card is bound only when the exam has a start time, since all of the status
                // logic derives from it; without one the card is cleared.
                if (!TextUtils.isEmpty(examView.getStartTime())) {
                    if (!TextUtils.isEmpty(eventTitle) && eventTitle.length() > 15) {
                        // Titles longer than 15 characters are cut to their first 15 plus an
                        // ellipsis: a 20-character title keeps substring(0, 20 - 5) = 15
                        // characters and ends up 18 characters long.
                        eventTitle = eventTitle.substring(0, eventTitle.length() - (eventTitle.length() - 15));
                        eventTitle = eventTitle + "...";
                        examViewHolder.eventTitle.setText(eventTitle);
                    } else {
                        examViewHolder.eventTitle.setText(eventTitle);
                    }
                    if (!TextUtils.isEmpty(courseNames)) {
                        examViewHolder.courseNameLayout.setVisibility(View.VISIBLE);
                        examViewHolder.courseName.setText(courseNames);
                    } else {
                        examViewHolder.courseNameLayout.setVisibility(View.GONE);
                    }
                    eventDateMillis = Long.parseLong(examView.getStartTime());

                    // Shows the total marks, followed by the duration in brackets as formatted by
                    // AppUtils.formatMinutes.
                    examViewHolder.totalMarksText.setText(examView.getTotalMarks() + " " + activity.getResources().getString(R.string.marks) + " (" + AppUtils.formatMinutes(examView.getDuration()) + ")");

                    // Day, month and time are all formatted with AppUtils.formatGmtTime from the
                    // same start millis.
                    examViewHolder.eventDate.setText(AppUtils.formatGmtTime(eventDateMillis, "dd"));
                    examViewHolder.eventMonth.setText(AppUtils.formatGmtTime(eventDateMillis, "MMM"));

                    examViewHolder.startTimeText.setText(AppUtils.formatGmtTime(Long.parseLong(examView.getStartTime()), "hh:mm aaa"));

                    // Edit is offered only for exams whose start is at or after the time the card
                    // is bound.
                    if (eventDateMillis < AppUtils.currentGmtMillis()) {
                        examViewHolder.editItem.setVisible(false);
                    } else {
                        examViewHolder.editItem.setVisible(true);
                    }

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
                    // The end instant is start plus duration in minutes: a 90-minute exam adds 90
                    // * 60 * 1000 = 5,400,000 ms. The duration must parse as a long, or the catch
                    // below takes over.
                    calendar.setTimeInMillis(eventDateMillis + (Long.parseLong(examView.getDuration()) * 60 * 1000));
                    // The end instant is formatted to minute precision and parsed back, so seconds
                    // and milliseconds are dropped before the comparison with now; the results
                    // item shows once that end lies in the past.
                    long exStart = AppUtils.parseDateMillis(AppUtils.formatGmtTime(calendar.getTimeInMillis(), "dd-MM-yyyy, HH:mm"), "dd-MM-yyyy, HH:mm", false);
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("localMillis [" + exStart + "], System.currentTimeMillis() [" + now + "]");
                    if (now > exStart) {
                        examViewHolder.resultsItem.setVisible(true);
                    } else {
                        examViewHolder.resultsItem.setVisible(false);

                    }


                    // A published result overrides the time check above and shows the results
                    // item. Users whose role is "T" see the result_declared text, and everyone
                    // else sees the result text.
                    if (!TextUtils.isEmpty(examView.getResultStatus()) && examView.getResultStatus().equalsIgnoreCase("Publish")) {
                        if (PreferenceStore.getUserRole().equals("T")) {
                            examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.result_declared));
                        } else {
                            examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.result));
                        }

                        examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        examViewHolder.resultsItem.setVisible(true);
                    } else {
                        // Unpublished exams are placed against today's bounds, taken from the
                        // current clock with AppHelper's GMT start-of-day and end-of-day helpers.
                        // After today counts as upcoming, within today as today, and before today
                        // as result pending.
                        Calendar calendar1 = Calendar.getInstance();
                        calendar1.setTimeInMillis(System.currentTimeMillis());
                        AppUtils.setStartOfDayGmt(calendar1);
                        long beginDayMills = calendar1.getTimeInMillis();
                        AppUtils.setEndOfDayGmt(calendar1);
                        long endDayMills = calendar1.getTimeInMillis();
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("beginDayMills [" + beginDayMills + "], endDayMills [" + endDayMills + "]");
                        // The exam view is hidden here and only the today branch shows it again.
                        examViewHolder.examView.setVisibility(View.GONE);
                        if (eventDateMillis > endDayMills) {
                            /*Upcoming Exam*/
                            examViewHolder.resultLayout.setVisibility(View.GONE);
                            examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.upcoming_exam));
                            examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                        } else if (eventDateMillis >= beginDayMills && eventDateMillis <= endDayMills) {
                            /*Today Exam*/
                            examViewHolder.examView.setVisibility(View.VISIBLE);
                            examViewHolder.resultLayout.setVisibility(View.VISIBLE);
                            examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.today));
                            examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.red));
                            // Only today's exams get the alternate date background; the reset near
                            // the top of the bind undoes it when the holder is reused.
                            examViewHolder.dateLayout.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_corner_exam_view));

                        } else {
                            /*Result Pending*/
                            examViewHolder.resultLayout.setVisibility(View.GONE);
                            examViewHolder.resultStatusText.setText(activity.getResources().getString(R.string.result_pending));
                            examViewHolder.resultStatusText.setTextColor(activity.getResources().getColor(R.color.palette_color_orange));

                        }
                    }

                    // The student's mark shows only for published results. It turns red when
                    // minimum marks are set and the mark falls below them, for example 32 against
                    // a minimum of 35. Otherwise it is green, including when no minimum is given.
                    if (!TextUtils.isEmpty(examView.getStudentResult()) && "Publish".equalsIgnoreCase(examView.getResultStatus())) {
                        examViewHolder.studentResultText.setVisibility(View.VISIBLE);
                        examViewHolder.studentResultText.setText(examView.getStudentResult() + " Marks");

                        if (!TextUtils.isEmpty(examView.getMinMarks()) && Integer.parseInt(examView.getStudentResult()) < Integer.parseInt(examView.getMinMarks())) {
                            examViewHolder.studentResultText.setTextColor(activity.getResources().getColor(R.color.red));
                        } else {
                            examViewHolder.studentResultText.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        }
                    } else {
                        examViewHolder.studentResultText.setVisibility(View.GONE);
                    }

                    if (examViewHolder.toolbar != null) {
                        // Only course roles 1 and 2 see the toolbar; the value comes from
                        // AppUtils.getCourseRole for this user and course.
                        int myRole = AppUtils.getCourseRole(PreferenceStore.getUserId(), examView.getCourseId());
                        if (Logger.isLoggable(Log.INFO)) Logger.log("Course role [" + myRole + "]");
                        if (myRole == 1 || myRole == 2) {
                            examViewHolder.toolbar.setVisibility(View.VISIBLE);
                        } else {
                            examViewHolder.toolbar.setVisibility(View.GONE);
                        }

                        // The report item is hidden on every bind, whatever the role.
                        examViewHolder.reportItem.setVisible(false);
                        final String courseNameForEdit = courseNames;
                        // The listener is replaced on every bind so its actions target the exam
                        // now shown in this holder, not one from an earlier bind.
                        examViewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                // With no network every menu action is blocked, and the click
                                // still counts as handled.
                                if (!NetworkHelper.isNetworkAvailable(activity)) {
                                    NetworkHelper.showNoInternetDialog(activity);
                                    return true;
                                }
                                switch (item.getItemId()) {
                                    case R.id.exam_card_edit:
                                        Intent intent1 = new Intent(activity, CreateExamActivity.class);
                                        intent1.putExtra("extra_exam_object", examView);
                                        intent1.putExtra("extra_course_name", courseNameForEdit);
                                        // Edit and results both start activities through the host
                                        // activity with request code 16, so the result returns to
                                        // ExamListActivity.
                                        activity.startActivityForResult(intent1, 16);
                                        break;

                                    case R.id.exam_card_delete:
                                        // Delete does not touch the list here; removal happens
                                        // only after the confirmation and a positive server reply.
                                        confirmDeleteExam(examView);
                                        break;

                                    case R.id.exam_card_student_results:
                                        Intent intent2 = new Intent(activity, ResultViewStudentslistActivity.class);
                                        intent2.putExtra("extra_exam_object", examView);
                                        intent2.putExtra("extra_exam_id", examView.getExamId());
                                        intent2.putExtra("extra_course_id", examView.getCourseId());
                                        activity.startActivityForResult(intent2, 16);
                                        break;


                                    default:
                                        break;

                                }
                                return true;
                            }
                        });

                    }
                } else {
                    clearRow(examViewHolder);
                }
            } catch (Exception ex) {
                Logger.logException(ex);
                clearRow(examViewHolder);
            }
        }
    }

    private void clearRow(ExamViewHolder holder) {
        holder.eventTitle.setText("");
        holder.courseNameLayout.setVisibility(View.GONE);
        holder.totalMarksText.setText("");
        holder.eventDate.setText("");
        holder.eventMonth.setText("");
        holder.startTimeText.setText("");
        holder.resultStatusText.setText("");
        holder.studentResultText.setVisibility(View.GONE);
        holder.resultLayout.setVisibility(View.GONE);
        holder.examView.setVisibility(View.GONE);
        holder.toolbar.setVisibility(View.GONE);
        holder.toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflating against the parent with attachToRoot false keeps the parent's layout params
        // while letting RecyclerView attach the view itself.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.exam_list_item, viewGroup, false);
        return new ExamViewHolder(itemView);
    }

    public void removeExam(final Exam exam) {

        // The exact object is tried first. If the caller holds a different instance, the first
        // exam with the same id is removed instead, and nothing changes when neither matches.
        int position = exams.indexOf(exam);
        if (position == -1) {
            for (int i = 0; i < exams.size(); i++) {
                if (exam.getExamId().equals(exams.get(i).getExamId())) {
                    position = i;
                    break;
                }
            }
        }

        if (Logger.isLoggable(Log.INFO)) Logger.log("Exam Position : " + position);

        if (position > -1) {
            exams.remove(position);
            // notifyItemRemoved refreshes only that row and shifts the later positions.
            notifyItemRemoved(position);
        }
    }

    public void setExamClickListener(ExamClickListener examClickListener) {
        mExamClickListener = examClickListener;
    }

    /**
     * Replaces the first exam with a matching id in place and refreshes only that row; an exam
     * with an unknown id is inserted at the top through addExam.
     */
    public void updateExam(final Exam exam) {
        boolean found = false;
        for (int i = 0; i < exams.size(); i++) {
            if (exams.get(i).getExamId().equals(exam.getExamId())) {
                exams.set(i, exam);
                notifyItemChanged(i);
                found = true;
                break;
            }
        }

        if (!found) {
            addExam(0, exam);
        }
    }

}
