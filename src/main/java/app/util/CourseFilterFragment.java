/*
 * Shows a dialog where the user picks a student ("S") or teacher ("T") role for a course, then
 * opens SelectUsersActivity for that course with the chosen role. onCreateView inflates the two
 * role tiles and the submit button and wires their listeners. onActivityCreated then highlights
 * the tile for the current role, and each tile click updates selectedRole and restyles the tiles
 * through selectRoleView and updateRoleActStyle. Submit packs the course id, action and role into
 * an intent, starts it from the host activity and dismisses the dialog. Course, action and
 * activity come from the constructor, or from the arguments in onAttach after the system recreates
 * the dialog.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.dorvono.R;
import com.dorvono.protocol.Course;
import com.dorvono.ui.SelectUsersActivity;

/**
 * Dialog for choosing the user role before opening the user selection screen.
 */
public class CourseFilterFragment extends DialogFragment {

    /**
     * Role code shared by the three click listeners. It starts as student, so the first display
     * highlights the student tile.
     */
    String selectedRole = "S";
    LinearLayout studentRoleLayout;
    LinearLayout teacherRoleLayout;

    /**
     * The submit listener resets these filter fields to null before putting them in the intent, so
     * they never carry a choice made in this dialog.
     */
    String selectedStandard = "";
    String selectedDivision = "";
    String selectedGender = "";

    String excludedGroupId = "";
    String includedGroupId = "";

    Button submitButton;

    private String courseId;
    private Course course;
    private Activity activity;
    /**
     * Action code forwarded to the user selection screen; only the value 1 makes submit add the
     * filter extras.
     */
    private int userAction;

    public CourseFilterFragment() {
    }

    /**
     * Course and action go into the arguments as well as the fields, because a system-recreated
     * instance comes back through the empty constructor with only its arguments. Course must not
     * be null, since its id is read here.
     */
    public CourseFilterFragment(Activity activity, Course course, int action) {
        this.activity = activity;
        this.course = course;
        this.courseId = course.getCourseId();
        this.userAction = action;
        Bundle arguments = new Bundle();
        arguments.putSerializable("course", course);
        arguments.putInt("action", action);
        setArguments(arguments);
    }

    /**
     * A dialog recreated by the system, e.g. after a rotation, takes its course and action from
     * its arguments and its activity from the host.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is null only when the empty constructor was used. This branch then restores
        // state from the arguments and takes the attaching context as the host, which must be an
        // Activity for the cast to succeed.
        if (activity == null) {
            activity = (Activity) context;
            course = (Course) getArguments().getSerializable("course");
            courseId = course.getCourseId();
            userAction = getArguments().getInt("action");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so both role tiles exist. It restores the highlight for
        // whatever role the instance already holds.
        super.onActivityCreated(savedInstanceState);

        if(selectedRole == "S"){
            selectRoleView(studentRoleLayout);
        }
        else{
            selectRoleView(teacherRoleLayout);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        getDialog().setTitle(getResources().getString(R.string.filter));

        View rootView = null;
        // Both role tiles must sit under the same LinearLayout parent, because selectRoleView
        // styles a tile by walking its siblings.
        rootView = inflater.inflate(R.layout.filter_standard_div_copy, container, false);
        studentRoleLayout = (LinearLayout) rootView.findViewById(R.id.filter_role_student_act);
        teacherRoleLayout = (LinearLayout) rootView.findViewById(R.id.filter_role_teacher_act);

        studentRoleLayout.setOnClickListener(studentClickListener);
        teacherRoleLayout.setOnClickListener(teacherClickListener);

        submitButton = (Button) rootView.findViewById(R.id.btn_submit_filter);
        submitButton.setOnClickListener(submitClickListener);

        return rootView;
    }

    /**
     * Each role listener records its code first and then restyles, passing the clicked tile so
     * that it becomes the highlighted sibling.
     */
    OnClickListener studentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedRole = "S";
            selectRoleView(v);
        }
    };

    OnClickListener teacherClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectedRole = "T";
            selectRoleView(v);
        }
    };

    OnClickListener submitClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Falls back to student if the role is empty; the role listeners themselves only ever
            // set "S" or "T".
            if(TextUtils.isEmpty(selectedRole)){
                selectedRole = "S";
            }

            // The filter fields are set to null here, so with action 1 the std, div, gender and
            // group extras are all sent as null values.
            selectedStandard = null;
            selectedDivision = null;

            selectedGender = null;

            excludedGroupId = null;
            includedGroupId = null;

            Intent intent = new Intent(activity, SelectUsersActivity.class);
            intent.putExtra("extra_course_id", courseId);

            intent.putExtra("extra_user_action_perform", userAction);

            intent.putExtra("extra_selected_role", selectedRole);

            if(userAction == 1){
                intent.putExtra("extra_selected_std", selectedStandard);
                intent.putExtra("extra_selected_div", selectedDivision);
                intent.putExtra("extra_selected_gender", selectedGender);
                intent.putExtra("extra_selected_ex_groipid", excludedGroupId);
                intent.putExtra("extra_selected_in_groipid", includedGroupId);
            }
            // The intent is started from the host activity, so the result with request code 20
            // goes to that activity's onActivityResult, not to this fragment, which is dismissed
            // right after.
            activity.startActivityForResult(intent, 20);

            dismiss();
        }
    };

    /**
     * Highlights the clicked tile and clears its siblings by matching view ids within the shared
     * parent. For example, clicking the teacher tile under a parent holding the student and
     * teacher tiles styles teacher as selected and student as deselected. The parent must be a
     * LinearLayout for the cast, and a null parent skips all styling.
     */
    private void selectRoleView(View view) {
        ViewGroup chooseFileIcons = (LinearLayout) view.getParent();
        View v;
        if (chooseFileIcons != null) {
            int childCount = chooseFileIcons.getChildCount();
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("childCount [" + childCount + "]");
            }
            for (int i = 0; i < childCount; i++) {
                v = chooseFileIcons.getChildAt(i);
                if (null != v) {
                    if (v.getId() == view.getId()) {
                        updateRoleActStyle(v, true);
                    } else {
                        updateRoleActStyle(v, false);
                    }
                }
            }
        }
    }

    /**
     * Selected tiles get the primary background with white icons and text; deselected ones get
     * off-white with gray icons and dark gray text. Only direct ImageView and TextView children
     * are tinted, so nested views keep their colours. Button or EditText children count as
     * TextViews.
     */
    private void updateRoleActStyle(View layout, boolean isSelected) {
        if (isSelected) { // select
            layout.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else { // de-select
            layout.setBackgroundColor(getResources().getColor(R.color.off_white));
        }

        if (layout instanceof LinearLayout) {
            LinearLayout l = (LinearLayout) layout;
            if (null != l) {
                if (l.getChildCount() > 0) {

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("c count : " + l.getChildCount());
                    }

                    for (int i = 0; i < l.getChildCount(); i++) {
                        View cv = l.getChildAt(i);
                        if (cv instanceof ImageView) {
                            ImageView imgView = (ImageView) cv;
                            if (isSelected) {
                                imgView.setColorFilter(ContextCompat.getColor(activity, R.color.white));
                            } else {
                                imgView.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
                            }
                        } else if (cv instanceof TextView) {
                            TextView txtView = (TextView) cv;
                            if (isSelected) {
                                txtView.setTextColor(getResources().getColor(R.color.white));
                            } else {
                                txtView.setTextColor(getResources().getColor(R.color.gray_dark));
                            }
                        }
                    }
                }
            }
        }
    }
}
