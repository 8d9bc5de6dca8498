/*
 * Lists course names with one row shown as selected: the row at selectedPosition gets the primary
 * color with white text, and every other row is white with black text. The constructor copies the
 * given courses into lists of its own, and getCourse and getItemCount read the visible one. A tap
 * passes the view and its adapter position to the listener set by setOnItemClickListener, and the
 * adapter itself does not move the selection.
 */
package com.dorvono.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.R;
import com.dorvono.protocol.CourseBasicInfo;

import java.util.ArrayList;

import app.util.Logger;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    private ArrayList<CourseBasicInfo> visibleCourses;
    private ArrayList<CourseBasicInfo> allCourses;
    private StudentReportsActivity activity;
    /**
     * Row index drawn as selected, starting at the first course. Nothing here refreshes the rows
     * when it changes, so a caller that moves it has to notify the adapter before the old and new
     * rows repaint.
     */
    protected int selectedPosition = 0;
    private OnCourseClickListener clickListener;

    /**
     * Copies into new lists, so later changes to the caller's list do not show here.
     */
    public CourseListAdapter(StudentReportsActivity activity, ArrayList<CourseBasicInfo> courses) {
        visibleCourses = new ArrayList<>();
        allCourses = new ArrayList<>();
        visibleCourses.addAll(courses);
        allCourses.addAll(courses);
        this.activity = activity;
    }

    /**
     * Returns null for a position outside the visible list, for example -1 from a holder that has
     * no adapter position.
     */
    public CourseBasicInfo getCourse(int position) {
        CourseBasicInfo courseBasicInfo = null;
        if ( position >= 0 && position < visibleCourses.size()) {
            return visibleCourses.get(position);
        }
        return courseBasicInfo;
    }

    @Override
    public void onBindViewHolder(CourseListAdapter.CourseViewHolder holder, final int position) {
        try{
            if ( position < visibleCourses.size()) {
                CourseBasicInfo courseBasicInfo = visibleCourses.get(position);
                if (courseBasicInfo != null) {
                    holder.courseNameView.setText(courseBasicInfo.getCourseName());
                }

                // Both colors are set in each branch because holders are recycled, and a row that
                // was once selected would otherwise carry its highlight to a new position.
                if (selectedPosition == position) {
                    holder.courseNameView.setBackgroundColor(activity.getResources().getColor(R.color.colorPrimary));
                    holder.courseNameView.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    holder.courseNameView.setBackgroundColor(activity.getResources().getColor(R.color.white));
                    holder.courseNameView.setTextColor(activity.getResources().getColor(R.color.black));
                }
            }
        }catch(Exception e){
            // Any error while binding is logged and swallowed, so the row keeps whatever it showed
            // before.
            Logger.logException(e);
        }
    }

    @Override
    public CourseListAdapter.CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_student_report_course_list_item, parent, false);
        return new CourseListAdapter.CourseViewHolder(itemView);
    }

    public class CourseViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {
        final TextView courseNameView;
        final LinearLayout cardView;

        public CourseViewHolder(View itemView) {
            super(itemView);
            cardView = (LinearLayout) itemView.findViewById(R.id.student_report_cardview);
            courseNameView = (TextView) itemView.findViewById(R.id.student_report_course_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (clickListener != null){
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final CourseListAdapter.OnCourseClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnCourseClickListener {
        void onItemClick(View view, int pos);
    }

    @Override
    public int getItemCount() {
        return visibleCourses.size();
    }
}
