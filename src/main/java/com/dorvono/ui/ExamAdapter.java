/*
 * Binds a list of Exam records to exam cards in a RecyclerView owned by an ExamListActivity, and
 * lets that list be grown, updated and shrunk in place. Each bind works out several things from
 * the exam's start time, result status, the user's role and course role: the card's date, its
 * status label and colour, and which toolbar actions are visible (edit, delete, report, student
 * results). Toolbar actions check the network first. They then either open other screens or run a
 * confirm-then-delete flow. That flow calls the server, removes the exam from this list and flags
 * the activity and calendar screen for refresh. Row taps go to an optional ItemClickListener.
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
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

public class ExamAdapter extends RecyclerView.Adapter<ExamAdapter.ExamViewHolder> {

    /**
     * Backing list, the same object the caller passed in. Every add, update and remove changes it
     * directly and then notifies the adapter.
     */
    protected ArrayList<Exam> exams;
    private ExamListActivity activity;

    /**
     * Dialog shown during a delete request. hideProgress sets it back to null, so each
     * showProgress builds a fresh one.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Taken once when the adapter is built and never refreshed. Exams starting before it lose the
     * edit action.
     */
    private long todayStartMillis;

    public ExamAdapter(ArrayList<Exam> examsList, ExamListActivity activity) {
        this.exams = examsList;
        this.activity = activity;
        todayStartMillis = AppUtils.currentGmtMillis();
    }

    @Override
    public void onBindViewHolder(ExamViewHolder examViewHolder, int i) {
        Exam exam = exams.get(i);
        if (exam != null) {
            try {
                String title = exam.getName();
                // The course name is looked up on every bind from the exam's course id and the
                // current user id. An empty result hides the course-name row.
                String courseName = AppUtils.getConfigValue(exam.getCourseId(), PreferenceStore.getUserId());
                // Exams with no start time are cleared instead of bound, because every later step
                // parses that value.
                if (!TextUtils.isEmpty(exam.getStartTime())) {

                    // Titles over 15 characters are cut to their first 15 and given "...". The
                    // substring end works out to 15, so a 20-character title keeps characters 0 to
                    // 14 plus the dots.
                    if (!TextUtils.isEmpty(title) && title.length() > 15) {
                        examViewHolder.title.setText(title.substring(0, title.length() - (title.length() - 15)) + "...");
                    } else {
                        examViewHolder.title.setText(title);
                    }
                    if (!TextUtils.isEmpty(courseName)) {
                        examViewHolder.courseNameLayout.setVisibility(View.VISIBLE);
                        examViewHolder.courseName.setText(courseName);
                    } else {
                        examViewHolder.courseNameLayout.setVisibility(View.GONE);
                    }
                    // Throws NumberFormatException on a non-numeric start time; the catch below
                    // then clears the card.
                    long presentStartTime = Long.parseLong(exam.getStartTime());
                    examViewHolder.marksDuration.setText(exam.getTotalMarks() + " " + activity.getResources().getString(R.string.marks) + " (" + AppUtils.formatMinutes(exam.getDuration()) + ")");
                    examViewHolder.date.setText(AppUtils.formatGmtTime(presentStartTime, "dd"));
                    examViewHolder.month.setText(AppUtils.formatGmtTime(presentStartTime, "MMM"));
                    examViewHolder.startTime.setText(AppUtils.formatGmtTime(Long.parseLong(exam.getStartTime()), "hh:mm aaa"));

                    // Edit is offered only for exams whose start is not before todayStartMillis.
                    // The course-role block below can hide it again.
                    if (presentStartTime < todayStartMillis) {
                        examViewHolder.editItem.setVisible(false);
                    } else {
                        examViewHolder.editItem.setVisible(true);
                    }

                    // A published result skips the date checks. Teachers ("T") see the declared
                    // label and everyone else the result label, and the report and results actions
                    // are shown.
                    if (!TextUtils.isEmpty(exam.getResultStatus()) && exam.getResultStatus().equalsIgnoreCase("Publish")) {
                        if (PreferenceStore.getUserRole().equals("T")) {
                            examViewHolder.resultStatus.setText(activity.getResources().getString(R.string.result_declared));
                        } else {
                            examViewHolder.resultStatus.setText(activity.getResources().getString(R.string.result));
                        }
                        examViewHolder.reportItem.setVisible(true);
                        examViewHolder.resultStatus.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        examViewHolder.resultsItem.setVisible(true);
                    } else {
                        examViewHolder.reportItem.setVisible(false);
                        // Today's bounds are recomputed from the clock on every bind, as the start
                        // and end of the current GMT day, unlike todayStartMillis.
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        AppUtils.setStartOfDayGmt(calendar);
                        long todayGmtBeginDateMills = calendar.getTimeInMillis();
                        AppUtils.setEndOfDayGmt(calendar);
                        long todayGmtEndDateMills = calendar.getTimeInMillis();

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("beginDayMills [" + todayGmtBeginDateMills + "], endDayMills [" + todayGmtEndDateMills + "]");
                        }
                        // A start after today's end counts as upcoming and can be deleted. A start
                        // inside today's bounds, both ends inclusive, counts as today. Anything
                        // earlier is result pending, with report hidden.
                        if (presentStartTime > todayGmtEndDateMills) {
                            examViewHolder.resultStatus.setText(activity.getResources().getString(R.string.upcoming_exam));
                            examViewHolder.resultStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
                            examViewHolder.deleteItem.setVisible(true);
                            examViewHolder.resultsItem.setVisible(false);
                        } else if (presentStartTime >= todayGmtBeginDateMills && presentStartTime <= todayGmtEndDateMills) {
                            examViewHolder.resultStatus.setText(activity.getResources().getString(R.string.today));
                            examViewHolder.resultStatus.setTextColor(activity.getResources().getColor(R.color.red));
                            // Delete is hidden for today and past exams and shown again for
                            // upcoming ones.
                            examViewHolder.deleteItem.setVisible(false);
                            examViewHolder.resultsItem.setVisible(true);
                        } else {
                            examViewHolder.resultStatus.setText(activity.getResources().getString(R.string.result_pending));
                            examViewHolder.resultStatus.setTextColor(activity.getResources().getColor(R.color.palette_color_orange));
                            examViewHolder.reportItem.setVisible(false);
                            examViewHolder.deleteItem.setVisible(false);
                            examViewHolder.resultsItem.setVisible(true);
                        }
                    }


                    // A null result status is treated as unpublished.
                    if (!TextUtils.isEmpty(exam.getStudentResult()) && "Publish".equalsIgnoreCase(exam.getResultStatus())) {
                        examViewHolder.studentResult.setVisibility(View.VISIBLE);
                        examViewHolder.studentResult.setText(exam.getStudentResult() + " Marks");
                        // The score turns red below the pass mark. Both values go through
                        // Integer.parseInt, so a non-numeric score or min marks throws and the
                        // catch clears the card.
                        if (!TextUtils.isEmpty(exam.getMinMarks()) && Integer.parseInt(exam.getStudentResult()) < Integer.parseInt(exam.getMinMarks())) {
                            examViewHolder.studentResult.setTextColor(activity.getResources().getColor(R.color.red));
                        } else {
                            examViewHolder.studentResult.setTextColor(activity.getResources().getColor(R.color.green_dark));
                        }
                    } else if (examViewHolder.resultStatus.getText().equals(activity.getResources().getString(R.string.result_pending))) {
                        examViewHolder.studentResult.setVisibility(View.GONE);
                    } else if ("Publish".equals(exam.getResultStatus()) && !PreferenceStore.getUserRole().equals("T")) {

                        examViewHolder.studentResult.setVisibility(View.VISIBLE);
                        examViewHolder.studentResult.setText(activity.getResources().getString(R.string.why_cant_see_score));
                        examViewHolder.studentResult.setTextColor(activity.getResources().getColor(R.color.palette_color_orange));
                    } else {
                        examViewHolder.studentResult.setVisibility(View.GONE);
                    }

                    // The listener captures this bind's exam and shows a message only when that
                    // exam has no score. It is replaced on every successful bind.
                    examViewHolder.studentResult.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (TextUtils.isEmpty(exam.getStudentResult())) {
                                AppUtils.showMessage("", activity.getResources().getString(R.string.cant_see_score_msg), 2, activity);
                            }
                        }
                    });

                    if (examViewHolder.toolbar != null) {

                        // Course roles 1 and 2 keep the menu visibility chosen above. Any other
                        // role loses delete, edit and results, and sees report only for published
                        // exams.
                        int role = AppUtils.getCourseRole(PreferenceStore.getUserId(), exam.getCourseId());
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Course role [" + role + "]");

                        // The toolbar is shown for every role here; only clearRow hides it.
                        if (role == 1 || role == 2) {
                            examViewHolder.toolbar.setVisibility(View.VISIBLE);
                        } else {
                            examViewHolder.toolbar.setVisibility(View.VISIBLE);
                            if (!TextUtils.isEmpty(exam.getResultStatus()) && exam.getResultStatus().equalsIgnoreCase("Publish")) {
                                examViewHolder.reportItem.setVisible(true);
                            } else {
                                examViewHolder.reportItem.setVisible(false);
                            }
                            examViewHolder.deleteItem.setVisible(false);
                            examViewHolder.editItem.setVisible(false);
                            examViewHolder.resultsItem.setVisible(false);
                        }

                        final String tempCourseName = courseName;

                        examViewHolder.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem menuItem) {
                                // Every menu action is blocked without a network connection.
                                // Returning true marks the click handled either way.
                                if (!NetworkHelper.isNetworkAvailable(activity)) {
                                    NetworkHelper.showNoInternetDialog(activity);
                                    return true;
                                }
                                switch (menuItem.getItemId()) {
                                    case R.id.exam_card_delete:
                                        confirmDeleteExam(exam);
                                        break;

                                    case R.id.exam_card_edit:
                                        // Edit and student results are started for a result with
                                        // request code 16, so ExamListActivity gets their result
                                        // under that code. The report screen is started without
                                        // one.
                                        Intent intent = new Intent(activity, CreateExamActivity.class);
                                        intent.putExtra("extra_exam_object", exam);
                                        intent.putExtra("extra_course_name", tempCourseName);
                                        activity.startActivityForResult(intent, 16);
                                        break;

                                    case R.id.exam_card_report:
                                        Intent intent1 = new Intent(activity, ExamReportActivity.class);
                                        intent1.putExtra("extra_exam_object", exam);
                                        intent1.putExtra("extra_exam_id", exam.getExamId());
                                        intent1.putExtra("extra_course_id", exam.getCourseId());
                                        activity.startActivity(intent1);
                                        break;

                                    case R.id.exam_card_student_results:
                                        Intent intent2 = new Intent(activity, ResultViewStudentslistActivity.class);
                                        intent2.putExtra("extra_exam_object", exam);
                                        intent2.putExtra("extra_exam_id", exam.getExamId());
                                        intent2.putExtra("extra_course_id", exam.getCourseId());
                                        activity.startActivityForResult(intent2, 16);
                                        break;
                                }
                                return true;
                            }
                        });
                    }

                    // Runs after the course-role block and overrides it: for students ("S"),
                    // report shows only when they have a score.
                    if (PreferenceStore.getUserRole().equals("S")) {
                        if (TextUtils.isEmpty(exam.getStudentResult())) {
                            examViewHolder.reportItem.setVisible(false);
                        } else {
                            examViewHolder.reportItem.setVisible(true);
                        }
                    }
                } else {
                    clearRow(examViewHolder);
                }
            } catch (Exception e) {
                Logger.logException(e);
                clearRow(examViewHolder);
            }
        }
    }

    /**
     * Blanks a card whose exam can't be shown. Hiding the toolbar and dropping its listener keeps
     * a recycled holder from offering actions for an exam it showed before.
     */
    private void clearRow(ExamViewHolder holder) {
        holder.title.setText("");
        holder.courseNameLayout.setVisibility(View.GONE);
        holder.marksDuration.setText("");
        holder.date.setText("");
        holder.month.setText("");
        holder.startTime.setText("");
        holder.resultStatus.setText("");
        holder.studentResult.setVisibility(View.GONE);
        holder.toolbar.setVisibility(View.GONE);
        holder.toolbar.setOnMenuItemClickListener(null);
    }

    @Override
    public ExamViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.past_exam_list_item, viewGroup, false);
        return new ExamViewHolder(itemView);

    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    /**
     * Looks up its views once and inflates the card menu into the toolbar. It caches the four
     * MenuItems that onBindViewHolder toggles per exam.
     */
    public class ExamViewHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener, View.OnClickListener {
        protected TextView date;
        protected TextView month;
        protected TextView title;
        protected TextView marksDuration;
        protected TextView studentResult;
        protected TextView resultStatus;
        protected TextView startTime;
        protected Toolbar toolbar;
        protected MenuItem reportItem;
        protected MenuItem resultsItem;
        protected MenuItem deleteItem;
        protected MenuItem editItem;
        protected TextView courseName;
        protected LinearLayout courseNameLayout;

        public ExamViewHolder(View view) {
            super(view);
            date = (TextView) view.findViewById(R.id.exam_event_date);
            month = (TextView) view.findViewById(R.id.exam_event_month);
            title = (TextView) view.findViewById(R.id.exam_event_title);
            courseName = (TextView) view.findViewById(R.id.exam_course_name);
            courseNameLayout = (LinearLayout) view.findViewById(R.id.linear_course_name);
            marksDuration = (TextView) view.findViewById(R.id.exam_event_total_marks_duration);
            studentResult = (TextView) view.findViewById(R.id.exam_student_result);
            resultStatus = (TextView) view.findViewById(R.id.exam_result_status);
            startTime = (TextView) view.findViewById(R.id.exam_event_start_time);
            toolbar = (Toolbar) view.findViewById(R.id.exam_toolbar);
            toolbar.inflateMenu(R.menu.exam_card_toolbar);
            reportItem = toolbar.getMenu().findItem(R.id.exam_card_report);
            resultsItem = toolbar.getMenu().findItem(R.id.exam_card_student_results);
            deleteItem = toolbar.getMenu().findItem(R.id.exam_card_delete);
            editItem = toolbar.getMenu().findItem(R.id.exam_card_edit);
            // Taps on the whole card and on the course name both go to onClick. Long presses are
            // consumed and do nothing.
            courseName.setOnClickListener(this);
            view.setOnLongClickListener(this);
            view.setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            return true;
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout is
            // changing; the listener receives that value as it is.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface ExamAdapterHook {

    }

    /**
     * Returns null instead of throwing for a position outside 0..size-1, for example -1.
     */
    public Exam getExam(int position) {
        if (position >= 0 && position < exams.size()) {
            return exams.get(position);
        }
        return null;
    }

    private ItemClickListener itemClickListener;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View v, int pos);
    }

    /**
     * Sorts only the incoming batch, in place in the caller's list: newest start time first, exams
     * with no start time last. It then appends the batch. Items already in the adapter are not
     * re-sorted.
     */
    public void addExams(ArrayList<Exam> exams) {
        Collections.sort(exams, new Comparator<Exam>() {
            @Override
            public int compare(Exam lhs, Exam rhs) {
                // Items missing a start time sort after all items that have one.
                boolean lhsEmpty = TextUtils.isEmpty(lhs.getStartTime());
                boolean rhsEmpty = TextUtils.isEmpty(rhs.getStartTime());
                if (lhsEmpty != rhsEmpty) {
                    return lhsEmpty ? 1 : -1;
                }
                if (!lhsEmpty && !rhsEmpty) {
                    // A non-numeric start time throws NumberFormatException out of the sort, so
                    // nothing from this batch is added.
                    long startTime1 = Long.parseLong(lhs.getStartTime());
                    long startTime2 = Long.parseLong(rhs.getStartTime());
                    // The reversed comparison gives descending order. For starts 2000 and 1000
                    // this returns -1, so 2000 comes first.
                    if (startTime1 < startTime2) {
                        return 1;
                    } else if (startTime1 > startTime2) {
                        return -1;
                    }
                }
                return 0;
            }
        });
        this.exams.addAll(exams);
        notifyDataSetChanged();
    }

    /**
     * Inserts at pos and redraws the whole list. pos must be within 0..size or ArrayList.add
     * throws.
     */
    public void addExam(int pos, Exam exam) {
        exams.add(pos, exam);
        notifyDataSetChanged();
    }

    /**
     * Matches by exam id, replaces the first match and refreshes only that row. An exam whose id
     * is not in the list is inserted at the top instead.
     */
    public void updateExam(Exam exam) {
        boolean replaced = false;
        for (int i = 0; i < exams.size(); i++) {
            if (exams.get(i).getExamId().equals(exam.getExamId())) {
                exams.set(i, exam);
                notifyItemChanged(i);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            addExam(0, exam);
        }
    }

    /**
     * Tries equals-based lookup first, then falls back to the first entry with the same exam id,
     * so an equal-id copy still removes the right row. An exam found neither way leaves the list
     * unchanged.
     */
    public void removeExam(Exam exam) {
        int index = exams.indexOf(exam);
        if (index == -1) {
            String courseId = exam.getExamId();
            int size = exams.size();
            for (int i = 0; i < size; i++) {
                if (courseId.equals(exams.get(i).getExamId())) {
                    index = i;
                    break;
                }
            }
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.log("Exam Position : " + index);
        if (index > -1) {
            exams.remove(index);
            notifyItemRemoved(index);
        }
    }

    private void confirmDeleteExam(final Exam exam) {

        // The dialog can't be dismissed by tapping outside it; only Delete or Cancel closes it.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        dialog.setMessage(activity.getResources().getString(R.string.dialog_delete_exam))
                .setCancelable(false)
                .setPositiveButton(activity.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The network is checked again at confirm time, since the connection may
                        // have dropped while the dialog was open.
                        if (!NetworkHelper.isNetworkAvailable(activity)) {
                            NetworkHelper.showNoInternetDialog(activity);
                            return;
                        }
                        deleteExam(exam);                       // delete exam from server
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = dialog.create();

        alertDialog.show();
    }

   /*delete Exam*/

    private void deleteExam(final Exam exam) {
        // Progress is shown before the request and hidden first thing in both callbacks.
        showProgress();
        ApiClient.getService().deleteExamResponse(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), exam.getExamId()).enqueue(new Callback<BaseResponse>() {

            @Override
            public void onFailure(Call<BaseResponse> apiCall, Throwable throwable) {
                hideProgress();
                AppUtils.showMessage("", activity.getResources().getString(R.string.alert_something_wrong) + "\n" + activity.getResources().getString(R.string.check_internet_connection), 1, activity);
            }

            @Override
            public void onResponse(Call<BaseResponse> apiCall, Response<BaseResponse> response) {
                hideProgress();
                // Success needs an HTTP success, a body, and a status that ResponseStatus doesn't
                // flag. Otherwise the dialog just closes, with no message and nothing removed.
                if (response.isSuccessful() && response.body() != null && !ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("delete post : success id[" + exam.getExamId() + "]");
                    Toast.makeText(activity, activity.getResources().getString(R.string.remove_exam), Toast.LENGTH_SHORT).show();
                    // After the row is removed, the exam is also dropped from the activity's
                    // previousExams and from PostStore under its exam id, and the activity is
                    // marked for reload.
                    removeExam(exam);

                    activity.pendingReload = true;

                    activity.previousExams.remove(exam);
                    PostStore.getInstance().deleteByPostId(exam.getExamId());

                    // The calendar screen is reached through slot 1 of AttachConstants.dialogs.
                    // Its refresh flag is set only when that entry exists and its event adapter is
                    // already built.
                    final FeatureTabActivity obj = (FeatureTabActivity) AttachConstants.dialogs.get(1);
                    if (obj != null) {
                        if (obj.getCalendarFragment().eventAdapter != null) {
                            obj.getCalendarFragment().pendingRefresh = true;
                        }
                    }
                    activity.showEmptyState(activity.getResources().getString(R.string.empty_exam), R.drawable.ic_feature_exam);
                }
            }
        });
    }

    private void showProgress() {
        // No dialog is created once the activity is gone. progressDialog then stays null, so
        // hideProgress does nothing.
        if (!AppUtils.isActivityGone(activity)) {
            progressDialog = AppUtils.createProgressDialog(activity, "", "", AppUtils.styleBar);
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        // Dismiss errors are logged, and the finally block clears the field whatever happens.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            progressDialog = null;
        }
    }

}
