/*
 * Shows the school's enabled features as a two-column grid of tiles and opens the screen or file
 * that belongs to each tile when it is tapped. The list comes first from the copy cached for the
 * current school, then from a network request whose reply is saved and shown in turn. The lunch
 * tile downloads its file through a DownloadTask whose result comes back as a message to a
 * main-thread handler, which closes the progress dialog and opens the file. The progress dialog,
 * the running download and the lunch file name are fields shared between the click code, the
 * download callbacks and the lifecycle methods.
 */
package app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.network.ApiClient;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.DownloadRegistry;
import app.util.DownloadTask;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.Logger;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.Feature;
import com.dorvono.protocol.GetCoursesResponse;
import com.dorvono.protocol.GetFeatureResponse;
import com.dorvono.ui.ConversationTabActivity;
import com.dorvono.ui.CourseMainActivity;
import com.dorvono.ui.ExamListActivity;
import com.dorvono.ui.FeatureTabActivity;
import com.dorvono.ui.HolidayEventActivity;
import com.dorvono.ui.MapForBusTrackingActivity;
import com.dorvono.ui.TimeTableBasic;
import com.dorvono.ui.ViewImageActivity;

import java.io.File;
import java.util.ArrayList;

public class FeatureGridFragment
        extends Fragment {
    private final String logTag = "FeatureGridFragment";
    private RecyclerView featureList;
    /**
     * Created with an empty list in onActivityCreated, so it is null before then and
     * populateFeatures leaves the grid alone until it exists.
     */
    FeaturesGridAdapter adapter;
    /**
     * One field is used both by the loading spinner and by the download dialog; dismissProgress
     * always sets it back to null, so showing either one creates a new dialog.
     */
    ProgressDialog progressDialog;
     /**
      * Receives the download results; it is also handed to each DownloadTask and detached from it
      * in onDestroy.
      */
     android.os.Handler handler;
    /**
     * The download this screen is waiting on, or null; it is cleared when a failure arrives, and
     * cancelDownload acts on it.
     */
    DownloadTask downloadTask;
    /**
     * Set when the lunch tile is tapped and read again when the download finishes, so the file is
     * opened under the same name it was saved with.
     */
    String lunchFileName;
    /**
     * Starts true so the first onActivityCreated always asks the server once, even when a cached
     * list is shown; it is cleared after any response that reaches onResponse, but not after a
     * failure.
     */
    boolean needsRefresh = true;

    public static FeatureGridFragment newInstance() {
        FeatureGridFragment fragment = new FeatureGridFragment();
        return fragment;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this one
     * must stay even though newInstance adds nothing.
     */
    public FeatureGridFragment() {
    }

    /**
     * Shows an indeterminate dialog that cannot be dismissed by tapping outside it or pressing
     * back; it is closed only by dismissProgress when the handler gets a result or the screen is
     * destroyed.
     */
    public void showDownloadProgress() {
        try {
            progressDialog = new ProgressDialog(requireContext());
            progressDialog.setMessage(getResources().getString(R.string.downloading));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            // The button is registered with a null listener and its real click listener is set on
            // the button view after show(), because the button view does not exist until the
            // dialog is shown; a listener on the view also stops the tap from closing the dialog,
            // so it stays up with the cancelling text until the result arrives.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            progressDialog.show();
            progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDownload();
                    try {
                        progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setEnabled(false);
                        progressDialog.setMessage(getResources().getString(R.string.cancelling));
                    } catch (Exception we) {
                        Logger.logException(we);
                    }
                }
            });
            progressDialog.getButton(ProgressDialog.BUTTON_NEGATIVE).setTextColor(requireContext().getResources().getColor(R.color.colorPrimary));
        } catch (Exception e) {
            if (Logger.isLoggable(Log.INFO))
                Logger.log("DownloadProgressDialog exception : " + e.getMessage());
        }
    }

    /**
     * Rebuilds the grid from a feature response, keeping only enabled features and dropping the
     * transport tile when the user has no bus id stored.
     */
    public void populateFeatures(GetFeatureResponse getFeatureResponse) {
        ArrayList<Feature> features = null;
        // Assumes the response has a data part; a null features list inside it leaves the grid
        // unchanged.
        features = (ArrayList<Feature>) getFeatureResponse.getData().getFeatures();


        ArrayList<Feature> final_feature_list = new ArrayList<>();

        if (features != null) {

            // Each enabled feature whose id is lower than the previous enabled one goes to the
            // front, and the rest go to the end; for enabled ids 3, 1, 2 the list becomes [3],
            // then [1, 3], then [1, 3, 2].
            int pre_id = -1;
            for (int i = 0; i < features.size(); i++) {
                Feature feature = features.get(i);
                if (feature != null) {
                    // The icon is set on every non-null feature, including disabled ones that are
                    // not shown.
                    feature.setImage(iconForFeature(feature.getId()));
                    if (features.get(i).getEnabled().equals("1")) {
                        boolean isAdd = true;
                        // Feature 5 is the transport tile; without a stored bus id for this user
                        // it is left out of the list.
                        if (feature.getId() == 5) {
                            String busid = PreferenceStore.getTransportBusId(PreferenceStore.getUserId());
                            if (TextUtils.isEmpty(busid)) {
                                isAdd = false;
                            }
                        }
                        if (features.get(i).getId() < pre_id) {
                            if (isAdd) {
                                final_feature_list.add(0, features.get(i));
                            }
                        } else {
                            if (isAdd) {
                                final_feature_list.add(features.get(i));
                            }
                        }
                        // The previous id moves on even for a feature that was left out, so a
                        // skipped transport tile still affects where the next feature is placed.
                        pre_id = features.get(i).getId();
                    }
                }
            }

            if (Logger.isLoggable(Log.INFO))
                Logger.log("BusId Fuature Tab : " + PreferenceStore.getTransportBusId(PreferenceStore.getUserId()));
            // Runs before the adapter is filled with the new list whenever the stored bus id is
            // empty; before the grid has its adapter there is nothing to remove.
            if (adapter != null && TextUtils.isEmpty(PreferenceStore.getTransportBusId(PreferenceStore.getUserId())))
                adapter.removeFeatureById();
            // The grid is replaced only when the adapter exists; a response that arrives earlier
            // is only cached, not shown.
            if (adapter != null)
                adapter.replaceFeatures(final_feature_list);
        }

    }

    /**
     * Maps feature ids 1 to 10 to their tile icons; any other id gets the same icon as id 8.
     */
    private int iconForFeature(int featureId) {
        if (featureId == 1) {
            return R.drawable.ic_feature_course;
        } else if (featureId == 2) {
            return R.drawable.ic_feature_attendance;
        }else if (featureId ==3 ) {
            return R.drawable.ic_feature_calendar;
        }else if (featureId == 4) {
            return R.drawable.ic_feature_timetable;
        }else if (featureId == 5) {
            return R.drawable.ic_feature_transport;
        }else if (featureId == 6) {
            return R.drawable.ic_feature_lunch;
        }else if (featureId == 7) {
            return R.drawable.ic_feature_message;
        }else if (featureId == 8) {
            return R.drawable.ic_feature_schoolinfo;
        }else if (featureId == 9) {
            return R.drawable.ic_feature_holiday;
        }else if (featureId == 10) {
            return R.drawable.ic_feature_exam;
        } else {
            return R.drawable.ic_feature_schoolinfo;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bound to the main looper so results posted from the download thread are handled on the
        // UI thread, where the dialog can be closed and activities started.
        handler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("handleMessage : " + msg.what);
                // The progress dialog is closed for every message, success or failure, before the
                // message is looked at.
                dismissProgress();
                switch (msg.what) {
                    // 111 is the finished-download message; msg.obj must carry the Attachment,
                    // whose file type picks how it is shown.
                    case 111:
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Download Complete");

                        final Attachment attachment = (Attachment) msg.obj;
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Download attachment : " + attachment);
                        // A pdf is opened under the file name from the lunch tile, and an image
                        // goes straight to the image viewer with a one-item list.
                        if (attachment.getFileType() == AttachConstants.FileType.pdf) {
                            openDownloadedFile(lunchFileName, attachment.getFileUrl());
                        } else if (attachment.getFileType() == AttachConstants.FileType.image) {
                            ArrayList<Attachment> list = new ArrayList<>();
                            list.add(attachment);
                            Intent intent = new Intent(getActivity(), ViewImageActivity.class);
                            intent.putExtra("extra_attachment_array", list);
                            intent.putExtra("extra_attachment_obj", attachment);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            AppUtils.showMessage("", getResources().getString(R.string.download_complete), 2, requireContext());
                        }
                        break;
                    // 112 is the failure message; msg.obj must not be null, since its text is
                    // compared below.
                    case 112:
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Download Fail");
                        // Clearing the task lets a later tap start a new download instead of
                        // reusing this one.
                        downloadTask = null;
                        // A failure whose text equals DownloadTask.CANCELLED follows a user
                        // cancel, so no error alert is shown for it.
                        if (!msg.obj.toString().equals(DownloadTask.CANCELLED)) {
                            AppUtils.showMessage("", getResources().getString(R.string.download_fail), 2, requireContext());
                        }
                        break;
                }
            }
        };
    }

    // A running download goes on, but neither it nor a result already sent reaches this closed
    // screen.
    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (downloadTask != null) {
            downloadTask.setHandler(null);
        }
        // The dialog belongs to the activity window, so it is closed here rather than left open
        // after the screen is gone.
        dismissProgress();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.features_grid_view, container, false);

        featureList = view.findViewById(R.id.gridview_features);
        // The grid has two columns; its adapter is attached later in onActivityCreated.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        featureList.setLayoutManager(gridLayoutManager);

        return view;
    }

    /**
     * Set while a feature request is in flight so that overlapping loadFeatures calls send only
     * one request.
     */
    boolean loading = false;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter starts empty and is filled by populateFeatures from the cache or the server
        // reply.
        ArrayList<Feature> features = new ArrayList<>();
        adapter = new FeaturesGridAdapter(getActivity(), features);
        // If the view was never created, the adapter is still built and filled but is not shown.
        if (featureList != null) {
            featureList.setAdapter(adapter);

        }
        adapter.setItemClickListener(new FeaturesGridAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    // Maps the tapped feature id to its action; id 8 and any id not listed do
                    // nothing, and any exception thrown here is swallowed.
                    Feature item = adapter.getFeature(position);
                    if (item != null) {
                        int id = item.getId();
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("Feature name [" + item.getName() + "] ,id [" + id + "]");
                        switch (id) {
                            case 1:
                                Intent intent = new Intent(getActivity(), CourseMainActivity.class);
                                startActivity(intent);
                                break;
                            case 2:
                                // Teachers (role "T") open attendance taking; other roles switch
                                // the host's pager to page 3. Both this and case 3 need the host
                                // activity to be a FeatureTabActivity.
                                String user_role = PreferenceStore.getUserRole();
                                if (user_role.equals("T")) {
                                    ((FeatureTabActivity) getActivity()).openTakeAttendance();
                                } else {
                                    ((FeatureTabActivity) getActivity()).viewPager.setCurrentItem(3);
                                }
                                break;
                            case 3:
                                ((FeatureTabActivity) getActivity()).viewPager.setCurrentItem(2);
                                break;
                            case 4:
                                // The timetable opens only when the cached course list for this
                                // user has at least one course; otherwise an alert is shown and
                                // nothing opens.
                                GetCoursesResponse getCoursesResponse = PreferenceStore.getCourseResponse(PreferenceStore.getUserId());
                                if (getCoursesResponse == null || getCoursesResponse.getData() == null
                                        || getCoursesResponse.getData().getCourses() == null || getCoursesResponse.getData().getCourses().size() == 0) {
                                    AppUtils.showMessage("", getResources().getString(R.string.time_table_alert_msg), 2, requireContext());
                                    return;
                                }
                                intent = new Intent(getActivity(), TimeTableBasic.class);
                                startActivity(intent);
                                break;
                            case 5:
                                // Transport tracking and the lunch download both need a network
                                // connection; without one a dialog is shown and nothing starts.
                                if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                                    NetworkHelper.showNoInternetDialog(getActivity());
                                    return;
                                }
                                intent = new Intent(requireContext(), MapForBusTrackingActivity.class);
                                startActivity(intent);
                                break;
                            case 6:
                                if (!NetworkHelper.isNetworkAvailable(getActivity())) {
                                    NetworkHelper.showNoInternetDialog(getActivity());
                                    return;
                                }
                                // The lunch tile carries its file URL and file name; an empty URL
                                // shows an alert instead of downloading.
                                String lunchUrl = item.getUrl();
                                if (TextUtils.isEmpty(lunchUrl)) {
                                    AppUtils.showMessage("", getResources().getString(R.string.no_lunch_found), 2, requireContext());
                                    return;
                                }
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("lunchUrl [" + lunchUrl + "]");
                                lunchFileName = item.getFileName();
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("lunch FileName : " + lunchFileName);
                                downloadOrOpen(lunchUrl, lunchFileName);
                                break;
                            case 7:
                                intent = new Intent(getActivity(), ConversationTabActivity.class);
                                startActivity(intent);
                                break;
                            case 9:
                                intent = new Intent(getActivity(), HolidayEventActivity.class);
                                startActivity(intent);

                                break;
                            case 10:
                                intent = new Intent(getActivity(), ExamListActivity.class);
                                startActivity(intent);
                                break;


                        }
                    }
                } catch (Exception e) {
                }

            }
        });
        // A cached feature list for the current school is shown at once; with no cache the list is
        // requested from the server.
        String featureJsonString = PreferenceStore.getStringDefault("features_res_last_" + PreferenceStore.getUserSchoolId());
        if (!TextUtils.isEmpty(featureJsonString)) {
            GetFeatureResponse getFeatureResponse = PreferenceStore.getFeatureResponse(PreferenceStore.getUserSchoolId());
            populateFeatures(getFeatureResponse);
        } else {
            loadFeatures();

        }
        // On first creation with no cache, the first loadFeatures sets loading and this second
        // call returns at the loading check, so only one request is sent.
        if (needsRefresh) {
            loadFeatures();
        }
    }

    /**
     * Opens the file straight from local storage if it is already there; otherwise it starts a
     * background download and shows the cancellable dialog, and the handler opens the file once
     * the download reports back.
     */
    private void downloadOrOpen(String url, String fileName) {
        Attachment attachment = new Attachment();
        if (Logger.isLoggable(Log.INFO))
            Logger.log("File name [" + fileName + "], url [" + url + "]");
        String fileExtension = AttachmentUtils.getFileExtension(fileName);// getting fileExtension
        AttachConstants.FileType fileType = fileTypeOf(fileExtension);// getting file type
        String parentDir = getParentDir(fileType);
        if (Logger.isLoggable(Log.INFO))
            Logger.log("openURLinBrowser:: File extension [" + fileExtension + "], fileType [" + fileType + "], parentDir [" + parentDir + "]");

        // The folder is chosen from the file type, so an image and a document with the same name
        // are checked in different folders.
        if (!AppUtils.fileExists(parentDir, fileName)) {

            // Takes over a download kept in the registry under this id before a new task is built.
            restoreDownloadTask(System.currentTimeMillis());

            attachment.setFileName(fileName);
            attachment.setFileUrl(url);
            attachment.setFileExtension(fileExtension);
            attachment.setFileType(fileTypeOf(fileExtension));
            attachment.setFile(new File(parentDir, fileName));
            attachment.setFilePath(new File(parentDir, fileName).getAbsolutePath());

            // The handler passed here is where the task reports success (111) or failure (112).
            downloadTask = new DownloadTask(requireContext(), parentDir, fileName, System.currentTimeMillis(), url, handler, attachment);
            downloadTask.execute();
            showDownloadProgress();
        } else {
            // No download is needed, so no dialog is shown and the file opens directly.
            openDownloadedFile(fileName, url);// open file
        }
    }

    /**
     * Anything not classed as an image is treated as pdf. The image test checks whether the
     * extension is a whole entry of the list, so "jpg" and "png" match but "jp" or an empty
     * extension does not.
     */
    private AttachConstants.FileType fileTypeOf(String fileExtension) {
        AttachConstants.FileType fileType = AttachConstants.FileType.pdf;


        // An extension containing "pdf" stays pdf even if the image list would also accept it.
        if (!fileExtension.toLowerCase().contains("pdf") && AttachmentUtils.checkFileExtension(getActivity(), AttachConstants.FileType.image, fileExtension)) {
            fileType = AttachConstants.FileType.image;
        }
        return fileType;
    }

    /**
     * Images go to the images folder; pdf, which fileTypeOf returns for everything that is not an
     * image, goes to the documents folder.
     */
    private String getParentDir(AttachConstants.FileType fileType) {
        String parentDir = AppUtils.getDocsDir();
        if (fileType == AttachConstants.FileType.pdf)
            parentDir = AppUtils.getDocsDir();
        else if (fileType == AttachConstants.FileType.image) {
            parentDir = AppUtils.getImagesDir();
        }
        return parentDir;
    }

    private void openDownloadedFile(String lunch_file_name, String lunchUrl) {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("openMediaIntent :: fileName [" + lunch_file_name + "]");
        // The name must contain a dot; substring(0, -1) throws when there is none. The base name
        // is only written to the log.
        String fBaseName = lunch_file_name.substring(0, lunch_file_name.lastIndexOf("."));
        if (Logger.isLoggable(Log.INFO))
            Logger.log("openMediaIntent :: fBaseName [" + fBaseName + "]");
        if (Logger.isLoggable(Log.INFO))
            Logger.log("openMediaIntent:: File fileName [" + lunch_file_name + "], fBaseName [" + fBaseName + "]");
        String fileExtension = AttachmentUtils.getFileExtension(lunch_file_name);
        AttachConstants.FileType fileType = fileTypeOf(fileExtension);
        String parentDir = getParentDir(fileType);
        if (Logger.isLoggable(Log.INFO))
            Logger.log("openMediaIntent:: File extension [" + fileExtension + "], fileType [" + fileType + "], parentDir [" + parentDir + "]");

        // Rebuilds the same path downloadOrOpen saved to, from the same folder choice based on the
        // extension.
        File file = new File(parentDir, lunch_file_name);
        if (Logger.isLoggable(Log.INFO))
            Logger.log("openMediaIntent() :: File : " + file.getAbsolutePath());
        // Images open in the app's own viewer from the local file; all other types go to an
        // external app through a content URI.
        if (fileType == AttachConstants.FileType.image) {
            Attachment attachment = new Attachment();
            attachment.setFile(file);
            attachment.setFileName(lunch_file_name);
            attachment.setFileUrl(lunchUrl);
            attachment.setFileType(AttachConstants.FileType.image);
            attachment.setFileExtension(fileExtension);
            ArrayList<Attachment> list = new ArrayList<>();
            list.add(attachment);
            Intent intent = new Intent(getActivity(), ViewImageActivity.class);
            intent.putExtra("extra_attachment_array", list);
            intent.putExtra("extra_attachment_obj", attachment);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {

            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            // The authority is the package name plus ".provider", so it must match the
            // FileProvider declared for this app or getUriForFile throws.
            Uri contentUri = FileProvider.getUriForFile(requireContext(), requireContext().getApplicationContext().getPackageName() + ".provider", file);
            // The read grant lets the external viewer open the content URI without any storage
            // permission of its own.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The checks run in order and use contains, so "docx" is caught by the Word branch and
            // "xlsx" by the Excel one; an extension that matches no branch leaves the intent with
            // no data or type.
            if (fileExtension.toLowerCase().contains("doc") || fileExtension.toLowerCase().contains("docx")) {
                // Word document
                intent.setDataAndType(contentUri, "application/msword");
            } else if (fileExtension.toLowerCase().contains("pdf")) {
                // PDF file
                intent.setDataAndType(contentUri, "application/pdf");
            } else if (fileExtension.toLowerCase().contains("ppt") || fileExtension.toLowerCase().contains("pptx")) {
                // Powerpoint file
                intent.setDataAndType(contentUri, "application/vnd.ms-powerpoint");
            } else if (fileExtension.toLowerCase().contains("xls") || fileExtension.toLowerCase().contains("xlsx")) {
                // Excel file
                intent.setDataAndType(contentUri, "application/vnd.ms-excel");
            } else if (fileExtension.toLowerCase().contains("zip") || fileExtension.toLowerCase().contains("rar")) {
                intent.setDataAndType(contentUri, "application/x-wav");
            } else if (fileExtension.toLowerCase().contains("txt")) {
                // Text file
                intent.setDataAndType(contentUri, "text/plain");
            } else if (fileExtension.toLowerCase().contains("csv")) {
                // Text file
                intent.setDataAndType(contentUri, "text/plain");
            }
            // Checks that some installed app can handle the intent, and shows a message instead of
            // starting one that no app can handle.
            if (intent.resolveActivity(requireContext().getPackageManager()) != null) {
                requireContext().startActivity(intent);
            } else {
                AppUtils.showMessage("", getResources().getString(R.string.no_application_found), 1, requireContext());
            }
        }
    }

    /**
     * Adopts the download registered under this id only when this screen holds no task yet, and
     * points it at this screen's handler so its result arrives here.
     */
    private void restoreDownloadTask(long id) {
        if (downloadTask == null && DownloadRegistry.hasDownload(id)) {
            downloadTask = DownloadRegistry.getDownload(id);
            if (downloadTask != null) {
                downloadTask.setHandler(handler);
            }
        }
    }

    /**
     * Requests the feature list for the current user and school; on success the reply is cached
     * for the school and shown.
     */
    private void loadFeatures() {
        // The spinner is shown only while the grid is still empty, so a cached list stays visible
        // without a dialog during the refresh.
        if (adapter != null && adapter.getItemCount() <= 0) {
            showProgress();
        }
        // The spinner is shown before this check, so a call made while a request is running can
        // still bring up the spinner but sends nothing.
        if (loading)
            return;
        loading = true;

        retrofit2.Call<GetFeatureResponse> installCall = ApiClient.getService().getFeaturesList(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId());
        installCall.enqueue(new retrofit2.Callback<GetFeatureResponse>() {
            @Override
            public void onFailure(retrofit2.Call<GetFeatureResponse> call, Throwable t) {
                // The alert needs the fragment's resources and context, so it is skipped when the
                // fragment is no longer attached.
                if (isAdded())
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, requireContext());
                dismissProgress();
                loading = false;
            }

            @Override
            public void onResponse(retrofit2.Call<GetFeatureResponse> call, retrofit2.Response<GetFeatureResponse> response) {
                dismissProgress();
                if (response.isSuccessful() && response.body() != null) {

                    // Only a reply whose message and status pass the ResponseStatus check replaces
                    // the cache and the grid; a refused reply leaves the current list in place.
                    if (!ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {
                        PreferenceStore.saveFeatures(PreferenceStore.getUserSchoolId(), response.body());
                        populateFeatures(response.body());
                    }
                }
                loading = false;
                // Set even when the reply was refused, so the next onActivityCreated does not send
                // a second request.
                needsRefresh = false;
            }
        });
    }

    /**
     * Only marks the task as cancelled; the task is not stopped here, and its result still comes
     * through the handler.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.setCancelled(true);
        }
    }

    /**
     * Safe to call repeatedly or with no dialog; errors while dismissing are logged and the field
     * is still cleared.
     */
    private void dismissProgress() {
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

    /**
     * Needs the host to be an AppCompatActivity, because the context is cast to one.
     */
    private void showProgress() {
        if (AppUtils.isActivityGone((androidx.appcompat.app.AppCompatActivity) requireContext())) {
            return;
        }
        // A new spinner is created only when none is showing, so repeated calls never stack
        // dialogs.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = AppUtils.createProgressDialog(requireContext(), "", "", AppUtils.styleBar);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

}
