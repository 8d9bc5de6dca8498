/*
 * Shows exam results as rows of a photo, a name and a mark, with the mark tinted against the
 * exam's minimum. allResults holds every loaded result, and results holds the subset now shown.
 * replaceResults and appendResults update both lists, while filterByName and resetFilter rebuild
 * results from allResults. Each change calls notifyDataSetChanged, so RecyclerView rebinds rows
 * from results.
 */
package app.ui;

import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.Exam;
import com.dorvono.protocol.Result;
import com.dorvono.ui.ResultViewStudentslistActivity;
import com.dorvono.util.RoundedImageView;

import java.util.ArrayList;

public class StudentResultAdapter extends RecyclerView.Adapter<StudentResultAdapter.ViewHolder> {

    private ArrayList<Result> results;
    private ArrayList<Result> allResults;
    private Exam exam;

    ResultViewStudentslistActivity activity;

    /**
     * The entries are copied into two new lists, so later changes to the caller's list do not
     * change what the adapter shows.
     */
    public StudentResultAdapter(ResultViewStudentslistActivity activity, Exam exam, ArrayList<Result> results) {
        this.activity = activity;
        this.results = new ArrayList<Result>();
        this.allResults = new ArrayList<Result>();
        this.exam = exam;
        this.results.addAll(results);
        this.allResults.addAll(results);
    }

    @Override
    public void onBindViewHolder(StudentResultAdapter.ViewHolder holder, int position) {
        // Any other bind failure is only logged, and the row may keep values from a recycled
        // view.
        try {
            if (Logger.isLoggable(Log.INFO))
                Logger.info("onBindViewHolder position : " + position);
            // The position indexes the filtered list, not allResults.
            Result result = results.get(position);
            if (Logger.isLoggable(Log.INFO))
                Logger.info("result : " + result);
            if (result != null) {
                // An empty name clears whatever text the recycled holder already showed.
                if (!TextUtils.isEmpty(result.getName())) {
                    holder.nameView.setText(result.getName());
                } else {
                    holder.nameView.setText("");
                }
                // The tag is set even when marks are empty, so it always matches the row that is
                // bound now.
                holder.markView.setTag(result.getUserId());
                if (!TextUtils.isEmpty(result.getMarks())) {
                    holder.markView.setText(result.getMarks());

                    // Marks below the minimum are shown red. When no minimum is set, or the mark
                    // is at least the minimum, they are shown dark green. Marks that cannot be
                    // compared are shown black.
                    int markColor = R.color.green_dark;
                    try {
                        // With a minimum of "40", marks of "35" turn red and "40" stays green.
                        // Marks of "A" throw NumberFormatException and turn black.
                        if (!TextUtils.isEmpty(exam.getMinMarks()) && Integer.parseInt(result.getMarks()) < Integer.parseInt(exam.getMinMarks())) {
                            markColor = R.color.red;
                        }
                    } catch (NumberFormatException e) {
                        Logger.logException(e);
                        markColor = R.color.black;
                    }
                    // The color is set on every bind, so a recycled view never keeps the previous
                    // row's color.
                    holder.markView.setTextColor(activity.getResources().getColor(markColor));
                } else {
                    holder.markView.setText("-");
                    holder.markView.setTextColor(activity.getResources().getColor(R.color.black));
                }
                AppUtils.loadImageFromUrl(result.getImageThumbUrl(), holder.imageView, 1, activity);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public StudentResultAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_result_view_item, parent, false);
        return new StudentResultAdapter.ViewHolder(v);
    }

    /**
     * Restores every loaded result in its original order and drops any name filter.
     */
    public void resetFilter() {
        results.clear();
        for (Result temp : allResults) {
            results.add(temp);
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces both lists, which also clears any active filter.
     */
    public void replaceResults(ArrayList<Result> resultsList) {
        results.clear();
        allResults.clear();
        results.addAll(resultsList);
        allResults.addAll(resultsList);
        notifyDataSetChanged();
    }

    public void filterByName(String text) {
        results.clear();
        // The match is a case-insensitive substring test. An empty text matches every result,
        // while a null name never matches.
        text = text.toString().toLowerCase();
        // Matches keep the order they have in allResults.
        for (Result temp : allResults) {
            String name = temp.getName();
            if (name != null && name.toLowerCase().contains(text)) {
                results.add(temp);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Counts only the rows that pass the current filter.
        return results.size();
    }

    /**
     * The new results are appended to the shown list without being checked against the current
     * filter. After filterByName, rows that do not match can still appear until the filter is
     * applied again.
     */
    public void appendResults(ArrayList<Result> results) {
        this.results.addAll(results);
        this.allResults.addAll(results);
        notifyDataSetChanged();
    }

    /**
     * Caches the photo, name and mark views of one student_result_view_item row, so binding does
     * not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        protected RoundedImageView imageView;
        protected TextView nameView, markView;

        public ViewHolder(View itemView) {
            super(itemView);

            imageView = (RoundedImageView) itemView.findViewById(R.id.result_student_image);
            nameView = (TextView) itemView.findViewById(R.id.result_student_name);
            markView = (TextView) itemView.findViewById(R.id.result_student_mark_txt);
        }
    }
}
