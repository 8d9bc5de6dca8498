package com.dorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.network.ApiClient;
import com.dorvono.protocol.DivisionsResponse;
import com.dorvono.protocol.GetGroupFilterResponse;
import com.dorvono.protocol.GroupFilter;
import com.dorvono.protocol.StandardsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which users to list: role, standard, division, gender, and the members of one group to
 * include or exclude. From UserListFragment ("extra_is_from_which_act" = "UserFragment", request
 * 11) the choice goes back as result 11 with the same keys; from a course's "add users" it opens
 * SelectUsersActivity with them.
 */
public class FilterActivity extends AppCompatActivity {

    RadioGroup roleGroup;
    Spinner standardSpinner, divisionSpinner, genderSpinner, includeGroupSpinner, excludeGroupSpinner;
    String fromWhichAct, courseId;
    int userAction = 1;
    String selectedRole, selectedStd, selectedDiv, selectedGender, selectedExGroupId, selectedInGroupId;
    /**
     * Values behind the spinner rows; row 0 is "all" and stands for no filter (""). The selected*
     * fields keep the filters passed in, to be chosen again once the rows arrive.
     */
    ArrayList<String> standards = new ArrayList<>();
    ArrayList<String> divisions = new ArrayList<>();
    ArrayList<String> groupIds = new ArrayList<>();
    final String[] genders = {"", "M", "F"};

    @Override
    protected void attachBaseContext(Context newBase) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            super.attachBaseContext(LocaleUtils.setLocale(newBase, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.filter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromWhichAct = extras.getString("extra_is_from_which_act");
            courseId = extras.getString("extra_course_id");
            userAction = extras.getInt("extra_user_action_perform", 1);
            selectedRole = extras.getString("extra_selected_role");
            selectedStd = extras.getString("extra_selected_std");
            selectedDiv = extras.getString("extra_selected_div");
            selectedGender = extras.getString("extra_selected_gender");
            selectedExGroupId = extras.getString("extra_selected_ex_groipid");
            selectedInGroupId = extras.getString("extra_selected_in_groipid");
        }
        if (Logger.isLoggable(Log.INFO))
            Logger.info("FilterActivity :: from [" + fromWhichAct + "], courseId [" + courseId + "], userAction [" + userAction + "]");

        roleGroup = (RadioGroup) findViewById(R.id.filter_role_group);
        standardSpinner = (Spinner) findViewById(R.id.filter_standard_spinner);
        divisionSpinner = (Spinner) findViewById(R.id.filter_division_spinner);
        genderSpinner = (Spinner) findViewById(R.id.filter_gender_spinner);
        includeGroupSpinner = (Spinner) findViewById(R.id.filter_include_group_spinner);
        excludeGroupSpinner = (Spinner) findViewById(R.id.filter_exclude_group_spinner);

        roleGroup.check("T".equals(selectedRole) ? R.id.filter_role_teacher : R.id.filter_role_student);

        String all = getResources().getString(R.string.filter_all);
        ArrayList<String> genderNames = new ArrayList<>();
        genderNames.add(all);
        genderNames.add(getResources().getString(R.string.filter_gender_male));
        genderNames.add(getResources().getString(R.string.filter_gender_female));
        genderSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, genderNames));
        for (int i = 0; i < genders.length; i++) {
            if (genders[i].equals(selectedGender))
                genderSpinner.setSelection(i);
        }

        setSpinnerValues(standardSpinner, standards, new ArrayList<String>(), null, null);
        setSpinnerValues(divisionSpinner, divisions, new ArrayList<String>(), null, null);
        setSpinnerValues(includeGroupSpinner, groupIds, new ArrayList<String>(), null, null);
        setSpinnerValues(excludeGroupSpinner, new ArrayList<String>(), new ArrayList<String>(), null, null);

        // A new standard brings its own divisions.
        standardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String standard = standards.get(position);
                if (TextUtils.isEmpty(standard))
                    setSpinnerValues(divisionSpinner, divisions, new ArrayList<String>(), null, null);
                else
                    loadDivisions(standard);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
        } else {
            loadStandards();
            loadGroups();
        }
    }

    /**
     * Fills a spinner with "all" and the given rows; values receives "" and the matching values,
     * and the row whose value equals selected is chosen.
     */
    private void setSpinnerValues(Spinner spinner, ArrayList<String> values, List<String> rowValues, List<String> rowNames, String selected) {
        values.clear();
        values.add("");
        values.addAll(rowValues);
        ArrayList<String> names = new ArrayList<>();
        names.add(getResources().getString(R.string.filter_all));
        names.addAll(rowNames != null ? rowNames : rowValues);
        spinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, names));
        int index = TextUtils.isEmpty(selected) ? -1 : values.indexOf(selected);
        if (index > 0)
            spinner.setSelection(index);
    }

    private void loadStandards() {
        ApiClient.getService().getStandards(PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(), PreferenceStore.getUserId())
                .enqueue(new Callback<StandardsResponse>() {
                    @Override
                    public void onResponse(Call<StandardsResponse> call, Response<StandardsResponse> response) {
                        if (response.isSuccessful() && response.body() != null
                                && !ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null && response.body().getData().getStandards() != null) {
                            setSpinnerValues(standardSpinner, standards, response.body().getData().getStandards(), null, selectedStd);
                        }
                    }

                    @Override
                    public void onFailure(Call<StandardsResponse> call, Throwable t) {
                        showFailure();
                    }
                });
    }

    private void loadDivisions(final String standard) {
        ApiClient.getService().getDivision(PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(), PreferenceStore.getUserId(), standard)
                .enqueue(new Callback<DivisionsResponse>() {
                    @Override
                    public void onResponse(Call<DivisionsResponse> call, Response<DivisionsResponse> response) {
                        if (!standard.equals(valueAt(standards, standardSpinner)))
                            return;
                        if (response.isSuccessful() && response.body() != null
                                && !ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null && response.body().getData().getDivisions() != null) {
                            setSpinnerValues(divisionSpinner, divisions, response.body().getData().getDivisions(), null,
                                    standard.equals(selectedStd) ? selectedDiv : null);
                        }
                    }

                    @Override
                    public void onFailure(Call<DivisionsResponse> call, Throwable t) {
                        showFailure();
                    }
                });
    }

    private void loadGroups() {
        ApiClient.getService().getGroupFilter(PreferenceStore.getAuthId(), PreferenceStore.getUserSchoolId(), PreferenceStore.getUserId())
                .enqueue(new Callback<GetGroupFilterResponse>() {
                    @Override
                    public void onResponse(Call<GetGroupFilterResponse> call, Response<GetGroupFilterResponse> response) {
                        if (response.isSuccessful() && response.body() != null
                                && !ResponseStatus.isNotOk("", response.body().getStatus())
                                && response.body().getData() != null && response.body().getData().getGroups() != null) {
                            ArrayList<String> ids = new ArrayList<>();
                            ArrayList<String> names = new ArrayList<>();
                            for (GroupFilter group : response.body().getData().getGroups()) {
                                ids.add(group.getGroupId());
                                names.add(group.getName());
                            }
                            setSpinnerValues(includeGroupSpinner, groupIds, ids, names, selectedInGroupId);
                            // Both group spinners share the same rows and values.
                            setSpinnerValues(excludeGroupSpinner, new ArrayList<String>(), ids, names, null);
                            int exIndex = TextUtils.isEmpty(selectedExGroupId) ? -1 : groupIds.indexOf(selectedExGroupId);
                            if (exIndex > 0)
                                excludeGroupSpinner.setSelection(exIndex);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetGroupFilterResponse> call, Throwable t) {
                        showFailure();
                    }
                });
    }

    private void showFailure() {
        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n"
                + getResources().getString(R.string.check_internet_connection), 1, this);
    }

    private String valueAt(ArrayList<String> values, Spinner spinner) {
        int position = spinner.getSelectedItemPosition();
        return position > 0 && position < values.size() ? values.get(position) : "";
    }

    /**
     * Puts the chosen filters under the keys UserListFragment and SelectUsersActivity read.
     */
    private void applyFilter() {
        Intent intent = new Intent();
        intent.putExtra("extra_course_id", courseId);
        intent.putExtra("extra_user_action_perform", userAction);
        intent.putExtra("extra_selected_role", roleGroup.getCheckedRadioButtonId() == R.id.filter_role_teacher ? "T" : "S");
        intent.putExtra("extra_selected_std", valueAt(standards, standardSpinner));
        intent.putExtra("extra_selected_div", valueAt(divisions, divisionSpinner));
        int genderPosition = genderSpinner.getSelectedItemPosition();
        intent.putExtra("extra_selected_gender", genderPosition > 0 ? genders[genderPosition] : "");
        intent.putExtra("extra_selected_in_groipid", valueAt(groupIds, includeGroupSpinner));
        intent.putExtra("extra_selected_ex_groipid", valueAt(groupIds, excludeGroupSpinner));

        if ("UserFragment".equals(fromWhichAct)) {
            setResult(11, intent);
        } else {
            intent.setClass(this, SelectUsersActivity.class);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_course, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done) {
            applyFilter();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
