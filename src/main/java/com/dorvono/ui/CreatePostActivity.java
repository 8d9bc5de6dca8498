/*
 * Lets a user write a new post or event for a course, or edit an existing one, and sends it to the
 * server. onCreate wires the form and reads the intent extras; in edit mode fetchPost reloads the
 * post and populateFromPost fills the form. Picked, captured and cropped files come back through
 * onActivityResult, and addAttachmentView shows a tile for each. On submit, onSubmitClicked
 * validates and collectPostFields copies the form into the shared post. prepareAndUpload and
 * uploadAttachment then upload the new files one at a time, and submitPost calls createPost2 or
 * updatePost2, which cache the post in PostStore and finish with it as the result.
 */
package com.dorvono.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorvono.network.ApiClient;
import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.BaseResponse;
import com.dorvono.protocol.CourseBasicInfo;
import com.dorvono.protocol.CreatePostResponse;
import com.dorvono.protocol.File;
import com.dorvono.protocol.GetPostResponse;
import com.dorvono.protocol.Materials;
import com.dorvono.protocol.Post;
import com.dorvono.protocol.UploadImageResponse;
import com.dorvono.util.SchoolApplication;
import com.dorvono.util.SelectableRoundedImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.onegravity.rteditor.RTEditText;
import com.onegravity.rteditor.RTManager;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.soundcloud.android.crop.Crop;
import app.util.AppUtils;
import app.util.AttachConstants.FileType;
import app.util.AttachmentPicker;
import app.util.AttachmentUtils;
import app.util.DownloadTask;
import app.util.ImageCompressor;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ProgressRequestBody;
import app.util.ResponseStatus;
import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Callback;
import com.onegravity.rteditor.api.RTApi;
import com.onegravity.rteditor.api.media.RTMediaFactoryImpl;
import com.onegravity.rteditor.api.RTProxyImpl;
import app.storage.PostStore;
import com.onegravity.rteditor.api.format.RTFormat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

public class CreatePostActivity extends AppCompatActivity implements View.OnClickListener, ProgressRequestBody.ProgressListener {
    /**
     * Static, so every instance shares it. It numbers the crop output files postimage_N.jpg in the
     * cropped dir. It advances only after a crop result has been accepted, so a failed or
     * cancelled crop reuses the same name. onDestroy deletes files 1 to N and resets it to 1.
     */
    private static int photoCounter = 1;
    /**
     * Starts gallery picks and camera or recorder captures for the current attachmentType. The
     * results come back to onActivityResult under request codes 112 and 102.
     */
    final AttachmentPicker mediaPicker = new AttachmentPicker(this);
    /**
     * Set by the bottom sheet or chooser before a pick or capture starts, and read again when the
     * result arrives. It must not change in between, or the returned file is validated and
     * thumbnailed as the wrong kind.
     */
    FileType attachmentType = FileType.image;
    /**
     * postStatus holds the server values "Publish" or "Unpublish", never the localized spinner
     * text. collectPostFields sends courseId and postStatus as they stand.
     */
    private String courseId = "", postStatus = "Publish";
    private String capturedFilePath = "";
    /**
     * Only files added in this session, which are uploaded on submit. Files already on the server
     * in edit mode go into existingAttachments instead.
     */
    private ArrayList<Attachment> attachments = new ArrayList<>();
    private ArrayList<Attachment> existingAttachments = new ArrayList<>();
    /**
     * One id per uploaded file, in upload order. When its size equals the number of attachments,
     * every upload is done. It is cleared on upload failure or cancel so that the next submit
     * starts again from the first file. removedMaterialIds collects the resource ids of server
     * files the user removed.
     */
    private ArrayList<String> uploadedMaterialIds = new ArrayList<>();
    private ArrayList<String> removedMaterialIds = new ArrayList<>();
    private ProgressRequestBody currentUploadBody = null;
    private boolean uploadCancelled = false;
    /**
     * Holds whichever dialog is current, either the spinner from showProgress or the horizontal
     * upload bar. Null means no dialog is open.
     */
    ProgressDialog progressDialog = null;
    public Handler handler = null;

    /**
     * Each event bound is a date part plus a time-of-day offset in ms, and the code always adds
     * the two. With the defaults the start offset is 0 and the end offset is 1, and both dates are
     * taken at construction with end read no earlier than start. So start+0 < end+1, and a plain
     * post passes the ordering check in onSubmitClicked.
     */
    long eventStartDateMillis = System.currentTimeMillis(), eventEndDateMillis = System.currentTimeMillis();
    long eventStartHourMillis = 0, eventEndHourMillis = 1;
    /**
     * 3 means a post and 4 means an event. The value chooses the screen title, the success toasts
     * and whether the event time layout is shown.
     */
    int postOrEventType = 3;
    /**
     * The object that is edited and sent. In edit mode it is replaced by the intent extra, and its
     * postId then routes submission to updatePost2.
     */
    Post post = new Post();
    ScrollView scrollView = null;
    private RTManager richEditorHelper;
    Toast toast;
    /**
     * Used both to show the date fields and to parse them back into millis, so a display value and
     * its stored value always agree.
     */
    private final String dateFormatPattern = "dd-MM-yyyy";
    /**
     * The HTML that collectPostFields sends. It is set from RTEditorActivity's result or from the
     * server post, not read back from the editor.
     */
    private String descriptionHtml;
    Spinner courseSpinner, statusSpinner;
    MaterialEditText titleField, startDateField, endDateField, startTimeField, endTimeField;
    RTEditText descriptionEditor;
    TextView clearTimeView, galleryOption, captureOption;
    SwitchCompat sendSmsSwitch, sendEmailSwitch, notificationSwitch, likeSwitch, commentSwitch;
    ImageButton addAttachButton;
    DownloadTask downloadTask;
    ImageView advanceArrow;
    GridView attachmentGrid;
    ContentGridAdapter attachmentAdapter;
    /**
     * The attachment-type sheet. Many handlers first check whether getState() reports STATE_EXPANDED and,
     * if so, call setState with STATE_HIDDEN.
     */
    BottomSheetBehavior bottomSheet;
    RelativeLayout bottomSheetLayout, advancedDetailsRow;
    LinearLayout eventTimeLayout, attachmentContainer, rootLayout, advancedDetailsLayout;
    private String courseName;

    /**
     * Builds one tile for an attachment and adds it to attachmentContainer. It wires a tap to open
     * the file and an X icon to remove it, then refreshes the add button.
     */
    private void addAttachmentView(Bitmap photoThumb, final Attachment attachment) {
        if (Logger.isLoggable(Log.DEBUG))
            Logger.log("addAttachedPhotoView:: [photoThumb:" + photoThumb + "],[Attachment:" + attachment + "],[fileType:" + attachmentType + "]");

        final LinearLayout addedPhotoLayout = (LinearLayout) View.inflate(this, R.layout.attached_photo, null);
        final RelativeLayout attachedPhotoLayout = (RelativeLayout) addedPhotoLayout.findViewById(R.id.attached_file_layout);
        ImageView removePostAttach = (ImageView) addedPhotoLayout.findViewById(R.id.attached_file_remove);
        final SelectableRoundedImageView photoImage = (SelectableRoundedImageView) addedPhotoLayout.findViewById(R.id.attached_file_image);

        // A local thumbnail always wins. Only image attachments with a URL fall back to loading
        // from the network. In edit mode the local copy may be missing, so the sampled bitmap can
        // be null and the URL is used instead. A non-image with a null thumbnail shows an empty
        // tile.
        if (photoThumb != null)
            photoImage.setImageBitmap(photoThumb);
        else if (attachment.getFileType() == FileType.image
                && !TextUtils.isEmpty(attachment.getFileUrl()))
            AppUtils.loadImageGlide(attachment.getFileUrl(), photoImage, 3, attachment.getFileName(), this);

        photoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Clicked attachment [" + attachment.toString() + "] , [ fileType: " + attachmentType + "]");

                // Opening is delegated by the attachment's own file type, not by attachmentType,
                // so a server file opens according to the extension it was classified by.
                AttachmentUtils.onAttachmentClicked(attachment.getFileType(), attachment, photoImage, CreatePostActivity.this);
            }
        });

        removePostAttach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tile is only hidden and stays in the container, so removing and adding again
                // does not shift the other tiles.
                attachedPhotoLayout.setVisibility(View.GONE);

                // A file added in this session is simply dropped from the upload list. A server
                // file cannot be deleted here, so its resource id is recorded. That id is later
                // sent as the removed material ids and filtered out of the merged list in
                // updatePost2. A server file with an empty id only disappears from view.
                if (attachments.contains(attachment)) {
                    attachments.remove(attachment);
                } else {
                    if (!TextUtils.isEmpty(attachment.getFileResourseId()))
                        removedMaterialIds.add(attachment.getFileResourseId());
                }
                updateAttachButton();
            }
        });

        attachmentContainer.addView(addedPhotoLayout);
        if (Logger.isLoggable(Log.INFO)) Logger.log("Attached Photos View added");

        updateAttachButton();
    }

    /**
     * Counts only files added in this session; server files already on the post do not count. For
     * example, 14 new files keep the add button visible and the 15th hides it. Removing one shows
     * it again.
     */
    private void updateAttachButton() {
        if (Logger.isLoggable(Log.INFO)) Logger.log("attachmentObjArray :: " + attachments);

        if (attachments.size() < 15)
            addAttachButton.setVisibility(View.VISIBLE);
        else
            addAttachButton.setVisibility(View.GONE);
    }

    /**
     * Resets the fields and values to the same defaults as the field initializers, so the ordering
     * check passes again. The Calendar tags on the time fields are kept, so the pickers still
     * reopen at the last chosen time.
     */
    private void clearEventTimes() {
        startDateField.setText("");
        endDateField.setText("");
        startTimeField.setText("");
        endTimeField.setText("");

        eventStartDateMillis = System.currentTimeMillis();
        eventEndDateMillis = System.currentTimeMillis();
        eventStartHourMillis = 0;
        eventEndHourMillis = 1;
    }

    /**
     * Reached once every upload has succeeded. It attaches the collected material ids to the post,
     * then routes by postId: an empty id creates the post and any other id updates it.
     */
    private void submitPost(Post post) {
        if (post != null) {
            if (Logger.isLoggable(Log.INFO)) Logger.log("addedResourseIDsArr : " + uploadedMaterialIds + ", post :" + post.toString());

            post.setMaterialId(uploadedMaterialIds);

            if (TextUtils.isEmpty(post.getPostId())) {
                if (Logger.isLoggable(Log.INFO)) Logger.log("Post to create : " + post.toString());
                createPost2(post);
            } else {
                if (Logger.isLoggable(Log.INFO)) Logger.log("Post to edit : " + post.toString());
                updatePost2(post, post.getPostId());
            }
        }
    }

    /**
     * Returns silently when offline, without showing progress, and the form stays as it is. The
     * post goes in the body, with auth and user ids from PreferenceStore and the course id as its
     * own argument.
     */
    private void createPost2(final Post post) {
        if (!NetworkHelper.isNetworkAvailable(this)) return;

        showProgress();
        ApiClient.getService().createPost(PreferenceStore.getAuthId(), PreferenceStore.getUserId(), post.getCourseId(), post).enqueue(new Callback<CreatePostResponse>() {

            @Override
            public void onFailure(Call<CreatePostResponse> call, Throwable t) {
                hideProgress();
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, CreatePostActivity.this);
            }

            @Override
            public void onResponse(Call<CreatePostResponse> call, Response<CreatePostResponse> response) {
                hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    // ResponseStatus.isNotOk judges the message and status together. Only an ok
                    // result finalizes the post. Among the failures, only status 413 shows its own
                    // server message here.
                    if (!ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {

                        if (Logger.isLoggable(Log.INFO)) Logger.log("Data : " + response.body().getData());
                        // The server id becomes the postId, and the creator fields are filled from
                        // stored preferences. The cached and returned copy can then be shown like
                        // any fetched post without another request.
                        post.setPostId(response.body().getData().getId());
                        post.setCreatorPicture(PreferenceStore.getStringDefault("user_pic_thumb_url"));
                        post.setCreatorId(PreferenceStore.getStringDefault("user_id"));
                        post.setCreatorName(PreferenceStore.getStringDefault("user_name"));

                        // The Materials list is rebuilt locally from the attachment file names,
                        // which are the renamed copies made by prepareAndUpload, so the cached
                        // post lists its files.
                        Materials postMaterial = new Materials();

                        ArrayList<File> filesArr = new ArrayList<File>();

                        for (int index = 0; index < attachments.size(); index++) {
                            Attachment postAttachment = attachments.get(index);
                            if (Logger.isLoggable(Log.INFO)) Logger.log("Attachment : " + postAttachment);

                            File file = new File();

                            file.setName(postAttachment.getFile().getName());
                            filesArr.add(file);

                            if (Logger.isLoggable(Log.INFO)) Logger.log("filetype : " + postAttachment.getFileType());

                            // The docs dir is the default and the type chain narrows it.
                            // FileType.pdf covers every document kind, so it also maps to docs.
                            String targetDir = AppUtils.getDocsDir();

                            if (postAttachment.getFileType() == FileType.image) {
                                targetDir = AppUtils.getImagesDir();
                            } else if (postAttachment.getFileType() == FileType.video) {
                                targetDir = AppUtils.getVideoDir();
                            } else if (postAttachment.getFileType() == FileType.audio) {
                                targetDir = AppUtils.getAudioDir();
                            } else if (postAttachment.getFileType() == FileType.pdf) {
                                targetDir = AppUtils.getDocsDir();
                            }
                            // Each sent file is copied into the app's media dir for its type, so
                            // it can be opened locally later. populateFromPost looks for existing
                            // files by name in the images dir.
                            AttachmentUtils.copyFileOrDirectory(postAttachment.getFile().getAbsolutePath(), new java.io.File(targetDir).getAbsolutePath());
                        }

                        postMaterial.setFiles(filesArr);

                        post.setMaterials(postMaterial);

                        if (postOrEventType == 3) {
                            Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.post_create_success), Toast.LENGTH_SHORT).show();
                        } else if (postOrEventType == 4) {
                            Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.event_create_success), Toast.LENGTH_SHORT).show();
                        }
                        // The post is cached under its new id and the current user before the
                        // activity closes, so lists that read PostStore see it at once.
                        PostStore.getInstance().insertOrUpdatePostWithCourseTime(post.getPostId(), post, PreferenceStore.getUserId());

                        AppUtils.hideKeyboard(CreatePostActivity.this);

                        Intent intent = new Intent();
                        intent.putExtra("extra_post_object", post);

                        // Result code 4 tells the caller a post was created. The post itself
                        // travels in the extra_post_object extra.
                        setResult(4, intent);
                        finish();

                    } else if (response.body().getStatus() == 413) {
                        AppUtils.showMessage("", response.body().getMessage(), 2, CreatePostActivity.this);
                    }
                }
            }
        });
    }

    /**
     * Opens a dialog with two actions for the current attachmentType. option1 labels the capture
     * row and option2 the gallery row. Either row closes the dialog before starting mediaPicker,
     * and Cancel only closes it.
     */
    private void showAttachChooser(String titleMsg, String option1, String option2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(titleMsg);
        builder.setView(R.layout.dialog_design_upload);
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        final AlertDialog dialog = builder.create();
        dialog.show();
        // The rows live in the custom layout and exist only after show(), so they are looked up
        // from the dialog and not from the activity.
        galleryOption = (TextView) dialog.findViewById(R.id.textview_gallery);
        captureOption = (TextView) dialog.findViewById(R.id.textview_capture);
        galleryOption.setText(option2);
        captureOption.setText(option1);
        galleryOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mediaPicker.pickFile(attachmentType);
            }
        });
        captureOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mediaPicker.capture(attachmentType);
            }
        });
    }

    /**
     * Same offline rule and failure handling as createPost2, but it sends to the existing postId
     * and finishes with result code 5.
     */
    private void updatePost2(final Post post, final String postId) {
        if (!NetworkHelper.isNetworkAvailable(this)) return;

        showProgress();
        ApiClient.getService().updatePost(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), post.getCourseId(), postId, post)
                .enqueue(new Callback<BaseResponse>() {

                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        hideProgress();
                        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, CreatePostActivity.this);
                    }

                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        hideProgress();
                        if (response.isSuccessful() && response.body() != null) {
                            if (!ResponseStatus.isNotOk(response.body().getMessage(), response.body().getStatus())) {

                                // Keeps the existing Materials id, so the rebuilt file list stays
                                // attached to the same material group. A post without
                                // materials has no id to keep.
                                String resourceId = post.getMaterials() != null ? post.getMaterials().getId() : null;

                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("alreadyAattachedObjArray : " + existingAttachments.size() + " , removedResourseIDsArr : " + removedMaterialIds);

                                // Merges server files that were not removed into attachments, so
                                // the cached post lists both kept and new files. For example,
                                // existing ids A and B with B removed, plus one new file, give
                                // [new, A]. This changes attachments itself.
                                for (int index = 0; index < existingAttachments.size(); index++) {
                                    Attachment exitingAttache = existingAttachments.get(index);

                                    if (exitingAttache != null) {
                                        if (!removedMaterialIds.contains(exitingAttache.getFileResourseId()))
                                            attachments.add(exitingAttache);
                                    }
                                }

                                Materials result = new Materials();

                                ArrayList<File> filesArr = new ArrayList<File>();

                                for (int index = 0; index < attachments.size(); index++) {
                                    Attachment postAttachment = attachments.get(index);
                                    if (Logger.isLoggable(Log.INFO)) Logger.log("Attachment : " + postAttachment);
                                    File file = new File();

                                    file.setName(postAttachment.getFile().getName());
                                    filesArr.add(file);
                                    if (Logger.isLoggable(Log.INFO)) Logger.log("filetype : " + postAttachment.getFileType());

                                    String targetDir = AppUtils.getDocsDir();

                                    if (postAttachment.getFileType() == FileType.image) {
                                        targetDir = AppUtils.getImagesDir();
                                    } else if (postAttachment.getFileType() == FileType.video) {
                                        targetDir = AppUtils.getVideoDir();
                                    } else if (postAttachment.getFileType() == FileType.audio) {
                                        targetDir = AppUtils.getAudioDir();
                                    } else if (postAttachment.getFileType() == FileType.pdf) {
                                        targetDir = AppUtils.getDocsDir();
                                    }

                                    // Only files added in this session, which have no resource id,
                                    // are copied into the media dirs. Kept server files point at
                                    // an images-dir path that may not exist locally, so they are
                                    // not copied.
                                    if (TextUtils.isEmpty(postAttachment.getFileResourseId()))
                                        AttachmentUtils.copyFileOrDirectory(postAttachment.getFile().getAbsolutePath(), new java.io.File(targetDir).getAbsolutePath());
                                }

                                result.setFiles(filesArr);

                                result.setId(resourceId);

                                post.setMaterials(result);

                                if (!TextUtils.isEmpty(post.getPostId()) && postOrEventType == 3) {
                                    Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.post_edit_success), Toast.LENGTH_SHORT).show();

                                } else if (!TextUtils.isEmpty(post.getPostId()) && postOrEventType == 4) {
                                    Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.event_edit_success), Toast.LENGTH_SHORT).show();
                                }

                                PostStore.getInstance().insertOrUpdatePostWithCourseTime(post.getPostId(), post, PreferenceStore.getUserId());

                                AppUtils.hideKeyboard(CreatePostActivity.this);

                                Intent intent = new Intent();
                                intent.putExtra("extra_post_object", post);
                                // Result code 5 tells the caller an existing post was edited, with
                                // the updated post in extra_post_object.
                                setResult(5, intent);
                                finish();

                            } else if (response.body().getStatus() == 413) {
                                AppUtils.showMessage("", response.body().getMessage(), 2, CreatePostActivity.this);
                            }
                        }
                    }
                });
    }

    /**
     * Looks the scroll view up on first use and caches it. Making it focusable lets fullScroll
     * move it after the advanced section opens.
     */
    private ScrollView getScrollView() {
        if (null == scrollView) {
            scrollView = (ScrollView) findViewById(R.id.nested_scroll_post);
            scrollView.setFocusable(true);
            scrollView.setFocusableInTouchMode(true);
        }
        return scrollView;
    }

    /**
     * The crop output target for the current photoCounter. Because the counter moves only on a
     * successful crop, a retried crop overwrites the same file. onActivityResult case 6709 reads
     * the file back by this same name.
     */
    public static Uri getCaptureUri() {
        return Uri.fromFile(AppUtils.createCroppedFile("postimage_" + photoCounter + ".jpg"));
    }

    /**
     * The intent copy only supplies the course and post ids. This loads the full server copy and
     * fills the form from it. Offline it returns without a request and the form stays empty apart
     * from its defaults.
     */
    private void fetchPost(Post post) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            return;
        }

        showProgress();

        ApiClient.getService().getPostResponse(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), post.getCourseId(),
                post.getPostId()).enqueue(new Callback<GetPostResponse>() {
            @Override
            public void onFailure(Call<GetPostResponse> call, Throwable t) {
                hideProgress();
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, CreatePostActivity.this);
            }

            @Override
            public void onResponse(Call<GetPostResponse> call, Response<GetPostResponse> response) {
                hideProgress();
                // The response must be successful and carry a body with data; otherwise the form
                // is left as it is and no message is shown.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    Post post = response.body().getData();
                    if (Logger.isLoggable(Log.INFO)) Logger.log("post [" + post + "]");
                    if (post != null) {
                        populateFromPost(post);
                    }
                }
            }
        });
    }

    /**
     * The checks run in order and the first failing one shows its message and stops. Only a fully
     * valid form reaches collectPostFields and the upload or send step.
     */
    private void onSubmitClicked() {
        if (Logger.isLoggable(Log.INFO))
            Logger.log("event start time [" + eventStartDateMillis + " + " + eventStartHourMillis + "] , event end time [" + eventEndDateMillis + " + " + eventEndHourMillis + "]");

        // Position 0 is the placeholder prompt, so a course must be chosen. For a known course the
        // spinner is preselected and locked in onCreate.
        if (courseSpinner.getSelectedItemPosition() <= 0) {
            AppUtils.showMessage("", getResources().getString(R.string.select_course_group_name), 2, CreatePostActivity.this);
        } else if (TextUtils.isEmpty(titleField.getText().toString())) {
            AppUtils.showMessage("", getResources().getString(R.string.add_title), 2, CreatePostActivity.this);
        } else if ((postOrEventType == 4 && (TextUtils.isEmpty(startDateField.getText())) && (TextUtils.isEmpty(endDateField.getText())))) {
            AppUtils.showMessage("", getResources().getString(R.string.add_start_time_n_and_time), 2, CreatePostActivity.this);
        } else if ((eventStartDateMillis + eventStartHourMillis) >= (eventEndDateMillis + eventEndHourMillis)) {
            AppUtils.showMessage("", getResources().getString(R.string.start_time_must_be_grater_then_end_date), 2, CreatePostActivity.this);
        } else {
            // The form is copied into post first, so the upload chain and the final create or
            // update both see the finished values.
            collectPostFields();

            // Removed ids only make sense for an existing post, so they are sent only in edit
            // mode.
            if (!TextUtils.isEmpty(post.getPostId()) && removedMaterialIds.size() > 0) {
                post.setRemovedMaterialId(removedMaterialIds);
            }

            // With new files, create or update waits until every upload has returned an id.
            // Without them the post is sent at once with whatever material ids it already has.
            if (attachments.size() > 0) {
                prepareAndUpload(attachments, post);
            } else {
                if (TextUtils.isEmpty(post.getPostId())) {
                    if (Logger.isLoggable(Log.INFO)) Logger.log("Post to create : " + post.toString());
                    createPost2(post);
                } else {
                    if (Logger.isLoggable(Log.INFO)) Logger.log("Post to edit : " + post.toString());
                    updatePost2(post, post.getPostId());
                }
            }
        }
    }

    /**
     * Expands or collapses the advanced section with a vertical slide and swaps the arrow icon.
     * The two branches order visibility changes and delays so that the animation is seen.
     */
    private void toggleAdvancedDetails() {
        if (advancedDetailsLayout.getVisibility() == View.VISIBLE) {
            // The collapse slides down by the layout's own height over 500 ms, and fillAfter holds
            // it there. GONE is posted at 550 ms, just after the slide ends, so the view does not
            // vanish mid-animation.
            TranslateAnimation anim = new TranslateAnimation(0, 0, 0, advancedDetailsLayout.getHeight());
            anim.setDuration(500);
            anim.setFillAfter(true);
            advancedDetailsLayout.startAnimation(anim);
            advancedDetailsLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advancedDetailsLayout.setVisibility(View.GONE);
                }
            }, 550);
            advanceArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_down));
        } else {
            // INVISIBLE keeps the layout measured, so getHeight is non-zero when the runnable
            // starts 150 ms later, and the slide-up begins from the full height below.
            advancedDetailsLayout.setVisibility(View.INVISIBLE);
            advanceArrow.setImageDrawable(getResources().getDrawable(R.drawable.ic_arrow_up));
            advancedDetailsLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    advancedDetailsLayout.setVisibility(View.VISIBLE);
                    TranslateAnimation anim = new TranslateAnimation(0, 0, advancedDetailsLayout.getHeight(), 0);
                    anim.setDuration(500);
                    anim.setFillAfter(true);
                    advancedDetailsLayout.startAnimation(anim);
                }
            }, 150);
            // Posted so the scroll happens after the section is laid out. This brings the expanded
            // section into view.
            getScrollView().post(new Runnable() {
                @Override
                public void run() {
                    getScrollView().fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }


    }

    /**
     * Shows the list of attachment kinds that are accepted. It is for information only, with a
     * single OK that closes it.
     */
    private void showSupportedAttachments() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(this.getResources().getString(R.string.supported_attachment));

        builder.setPositiveButton(this.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setView(R.layout.dialog_supported_attache_document);
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Opens the time picker at the Calendar last stored on the end field, or at now. It keeps a
     * choice only if the end falls after the start.
     */
    private void pickEventEndHour() {
        Calendar c = Calendar.getInstance();
        if (endTimeField.getTag() != null) {
            c = (Calendar) endTimeField.getTag();
        }

        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minuteOfHour = c.get(Calendar.MINUTE);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final int month = c.get(Calendar.MONTH);
        final int year = c.get(Calendar.YEAR);

        TimePickerDialog timePickerDialog = new TimePickerDialog(CreatePostActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // The arithmetic stays within int range: the largest value, 23:59, is 86,340,000,
                // well below Integer.MAX_VALUE. For example, 14:30 gives 50,400,000 + 1,800,000 =
                // 52,200,000.
                long selectedHourTime = ((hour * 60 * 60 * 1000) + (minute * 60 * 1000));

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("mEventEndHourMillis : " + eventEndHourMillis + " mEventStartHourMillis : " + eventStartHourMillis);

                // The end must be strictly after the start, each taken as date plus offset. For
                // example, on the same day with a start at 09:00 (32,400,000), picking 08:00
                // (28,800,000) is refused. The picker then reopens until the user makes a valid
                // choice or dismisses it.
                if ((eventEndDateMillis + selectedHourTime) > (eventStartDateMillis + eventStartHourMillis)) {
                    eventEndHourMillis = selectedHourTime;
                    endTimeField.setText(AppUtils.formatTime12h(hour, minute));

                    // The tag keeps the chosen time together with the date read when the picker
                    // opened, so the next opening starts from it.
                    Calendar endTime = Calendar.getInstance();
                    endTime.set(Calendar.HOUR_OF_DAY, hour);
                    endTime.set(Calendar.MINUTE, minute);
                    endTime.set(Calendar.DAY_OF_MONTH, day);
                    endTime.set(Calendar.MONTH, month);
                    endTime.set(Calendar.YEAR, year);

                    endTimeField.setTag(endTime);
                } else {
                    // The previous toast is cancelled first, so repeated invalid picks do not
                    // queue up messages.
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(CreatePostActivity.this, "Invalid Time", Toast.LENGTH_SHORT);
                    toast.show();
                    pickEventEndHour();
                }

            }
        }, hourOfDay, minuteOfHour, false);

        timePickerDialog.setTitle(getResources().getString(R.string.select_end_hour));
        timePickerDialog.show();
    }

    /**
     * Opens at the current end date and will not go before the start date. Choosing a date
     * rewrites the end field and eventEndDateMillis.
     */
    private void pickEventEndDate() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(startDateField.getText().toString()))
            calendar.setTimeZone(TimeZone.getTimeZone("GMT"));
        calendar.setTimeInMillis(eventStartDateMillis);
        final int yearToDate = calendar.get(Calendar.YEAR);
        final int monthToDate = calendar.get(Calendar.MONTH);
        final int dayOfMonthToDate = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(endDateField.getText().toString()))
            c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(eventEndDateMillis);

        DatePickerDialog datePickerDialog = new DatePickerDialog(CreatePostActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The chosen day is formatted in GMT and parsed back with the same pattern.
                // eventEndDateMillis therefore uses the same date scheme as the start picker and
                // populateFromPost.
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                Calendar cal2 = Calendar.getInstance();
                cal2.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal2.set(year, monthOfYear, dayOfMonth);

                endDateField.setText(sdf.format(cal2.getTime()));

                eventEndDateMillis = AppUtils.parseGmtDateMillis(endDateField.getText().toString(), dateFormatPattern);

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("selected mEventStartDateMillis : " + eventEndDateMillis);

                // With no end time chosen, the end offset defaults to 23:59, which is 86,340,000
                // ms. The seconds are set on the Calendar but not counted. The tag makes the time
                // picker open at 23:59.
                if (TextUtils.isEmpty(endTimeField.getText().toString())) {
                    Calendar tomorrowSameTime = Calendar.getInstance();
                    tomorrowSameTime.set(Calendar.HOUR_OF_DAY, 23);
                    tomorrowSameTime.set(Calendar.MINUTE, 59);
                    tomorrowSameTime.set(Calendar.SECOND, 59);
                    endTimeField.setTag(tomorrowSameTime);
                    eventEndHourMillis = (tomorrowSameTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (tomorrowSameTime.get(Calendar.MINUTE) * 60 * 1000);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                if (toast != null) toast.cancel();
                // A fresh toast is prepared on every change but shown only when a reset happens.
                toast = Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.invalid_start_date), Toast.LENGTH_SHORT);

                if (year < yearToDate) {
                    view.updateDate(yearToDate, monthToDate, dayOfMonthToDate);
                    toast.show();
                }

                if (month < monthToDate && year == yearToDate) {
                    view.updateDate(yearToDate, monthToDate, dayOfMonthToDate);
                    toast.show();
                }

                if (day < dayOfMonthToDate && year == yearToDate && month == monthToDate) {
                    view.updateDate(yearToDate, monthToDate, dayOfMonthToDate);
                    toast.show();
                }

            }
        };

        datePickerDialog.setTitle(getResources().getString(R.string.select_event_end_time));
        datePickerDialog.show();
    }

    /**
     * Opens at the current start date and will not go before today. Choosing a date also moves the
     * end date to the same day.
     */
    private void pickEventStartDate() {
        Calendar currentDate = Calendar.getInstance();
        int yearToDate = currentDate.get(Calendar.YEAR);
        int monthToDate = currentDate.get(Calendar.MONTH);
        int dayOfMonthToDate = currentDate.get(Calendar.DAY_OF_MONTH);

        Calendar c = Calendar.getInstance();
        if (!TextUtils.isEmpty(startDateField.getText().toString()))
            c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTimeInMillis(eventStartDateMillis);

        DatePickerDialog datePickerDialog = new DatePickerDialog(CreatePostActivity.this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
                sdf.setTimeZone(TimeZone.getTimeZone("GMT"));

                Calendar cal = Calendar.getInstance();
                cal.setTimeZone(TimeZone.getTimeZone("GMT"));
                cal.set(year, monthOfYear, dayOfMonth);

                startDateField.setText(sdf.format(cal.getTime()));

                eventStartDateMillis = AppUtils.parseGmtDateMillis(startDateField.getText().toString(), dateFormatPattern);

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("selected mEventStartDateMillis : " + eventStartDateMillis);

                // With no start time chosen, the start offset defaults to 00:00, which is 0 ms, so
                // the event starts at the beginning of the chosen day.
                if (TextUtils.isEmpty(startTimeField.getText().toString())) {
                    Calendar tomorrowSameTime = Calendar.getInstance();
                    tomorrowSameTime.set(Calendar.HOUR_OF_DAY, 00);
                    tomorrowSameTime.set(Calendar.MINUTE, 00);
                    tomorrowSameTime.set(Calendar.SECOND, 00);
                    startTimeField.setTag(tomorrowSameTime);
                    eventStartHourMillis = (tomorrowSameTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (tomorrowSameTime.get(Calendar.MINUTE) * 60 * 1000);
                }

                // The end date is always reset to the new start day. If no end time is set, the
                // end defaults to 23:59, so a fresh event spans the whole chosen day until times
                // are picked.
                endDateField.setText(sdf.format(cal.getTime()));

                eventEndDateMillis = AppUtils.parseGmtDateMillis(endDateField.getText().toString(), dateFormatPattern);
                if (TextUtils.isEmpty(endTimeField.getText().toString())) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("selected mEventStartDateMillis : " + eventEndDateMillis);

                    Calendar tomorrowSameTime = Calendar.getInstance();
                    tomorrowSameTime.set(Calendar.HOUR_OF_DAY, 23);
                    tomorrowSameTime.set(Calendar.MINUTE, 59);
                    tomorrowSameTime.set(Calendar.SECOND, 59);
                    endTimeField.setTag(tomorrowSameTime);
                    eventEndHourMillis = (tomorrowSameTime.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (tomorrowSameTime.get(Calendar.MINUTE) * 60 * 1000);
                }
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)) {
            @Override
            public void onDateChanged(DatePicker view, int year, int month, int day) {
                if (toast != null) toast.cancel();
                toast = Toast.makeText(CreatePostActivity.this, getResources().getString(R.string.invalid_start_date), Toast.LENGTH_SHORT);

                if (year < yearToDate) {
                    view.updateDate(yearToDate, monthToDate, dayOfMonthToDate);
                    toast.show();
                }

                if (month < monthToDate && year == yearToDate) {
                    view.updateDate(yearToDate, monthToDate, dayOfMonthToDate);
                    toast.show();
                }

                if (day < dayOfMonthToDate && year == yearToDate && month == monthToDate) {
                    view.updateDate(yearToDate, monthToDate, dayOfMonthToDate);
                    toast.show();
                }

            }
        };

        datePickerDialog.setTitle(getResources().getString(R.string.select_event_start_time));
        datePickerDialog.show();
    }

    /**
     * Opens at the Calendar last stored on the start field, or at now. It keeps a choice only if
     * the combined start is not in the past.
     */
    private void pickEventStartHour() {
        Calendar c = Calendar.getInstance();
        if (startTimeField.getTag() != null) {
            c = (Calendar) startTimeField.getTag();
        }

        int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        int minuteOfHour = c.get(Calendar.MINUTE);
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final int month = c.get(Calendar.MONTH);
        final int year = c.get(Calendar.YEAR);

        if (Logger.isLoggable(Log.INFO))
            Logger.log("Select start Hour : hour" + hourOfDay + "minute" + minuteOfHour + "day" + day + "month" + month + "year" + year);

        TimePickerDialog timePickerDialog = new TimePickerDialog(CreatePostActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hour, int minute) {
                // Joins the chosen time to the current start date to form the full start instant.
                long dateMillis = eventStartDateMillis;

                long selectedHourTime = (hour * 60 * 60 * 1000) + (minute * 60 * 1000);

                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTimeZone(TimeZone.getTimeZone("GMT"));
                calendar2.setTimeInMillis(dateMillis + selectedHourTime);

                // The combined value is formatted in GMT as "dd-MM-yyyy, HH:mm" and parsed back
                // through AppUtils.parseDateMillis with its flag false. That result is what gets
                // compared with the current time.
                long selectedEventStartTime = AppUtils.parseDateMillis(AppUtils.formatGmtTime(calendar2.getTimeInMillis(),
                        "dd-MM-yyyy, HH:mm"), "dd-MM-yyyy, HH:mm", false);

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("mEventStartHourMillis : " + eventStartHourMillis + " System.currentTimeMillis() : " + System.currentTimeMillis() + " mEventStartDateMillis :" + eventStartDateMillis);

                // A start in the past shows "Invalid Time" and reopens the picker. Only a start
                // now or later updates the field and offset.
                if (selectedEventStartTime >= System.currentTimeMillis()) {
                    startTimeField.setText(AppUtils.formatTime12h(hour, minute));
                    eventStartHourMillis = selectedHourTime;

                    // This Calendar holds the chosen start time and is stored as the start field's
                    // tag, not the end field's.
                    Calendar endTime = Calendar.getInstance();
                    endTime.set(Calendar.HOUR_OF_DAY, hour);
                    endTime.set(Calendar.MINUTE, minute);
                    endTime.set(Calendar.DAY_OF_MONTH, day);
                    endTime.set(Calendar.MONTH, month);
                    endTime.set(Calendar.YEAR, year);

                    startTimeField.setTag(endTime);
                } else {
                    if (toast != null) toast.cancel();
                    toast = Toast.makeText(CreatePostActivity.this, "Invalid Time", Toast.LENGTH_SHORT);
                    toast.show();
                    pickEventStartHour();
                }

            }
        }, hourOfDay, minuteOfHour, false);

        timePickerDialog.setTitle(getResources().getString(R.string.select_start_hour));
        timePickerDialog.show();
    }

    /**
     * Does nothing once the activity is gone, since a dialog cannot be shown then. Each call
     * creates a new spinner and replaces whatever dialog the field held.
     */
    private void showProgress() {
        if (!AppUtils.isActivityGone(CreatePostActivity.this)) {
            progressDialog = AppUtils.createProgressDialog(this, "", "", AppUtils.styleBar);
            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * dismiss can throw when the window is already gone, so the error is logged instead. finally
     * always nulls the field, so the next upload builds a fresh progress dialog rather than
     * reusing a closed one.
     */
    private void hideProgress() {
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
     * Fills every form field from a server post. It rebuilds the stored event offsets and creates
     * tiles and existingAttachments entries for the files already on the post.
     */
    private void populateFromPost(Post post) {
        titleField.setText(post.getTitle());

        descriptionHtml = post.getDescription();
        // The server HTML is kept in descriptionHtml, which is what gets sent, and is passed to
        // descriptionEditor.setRichTextEditing(true, ...) for display.
        descriptionEditor.setRichTextEditing(true, descriptionHtml);

        // Flags arrive as strings. Only "1" switches them on; null, empty or any other value
        // leaves them off.
        sendSmsSwitch.setChecked(!TextUtils.isEmpty(post.getSendSms()) && post.getSendSms().equals("1"));
        sendEmailSwitch.setChecked(!TextUtils.isEmpty(post.getSendEmail()) && post.getSendEmail().equals("1"));
        notificationSwitch.setChecked(!TextUtils.isEmpty(post.getSendNotification()) && post.getSendNotification().equals("1"));

        // Both switches are reset first, so a post with no permissions shows both off.
        likeSwitch.setChecked(false);
        commentSwitch.setChecked(false);

        String permissions = post.getPermissions();

        if (permissions != null) {
            // A comma list matched without case. For example, "like,comment" turns both on,
            // "Comment" turns on only comments, and unknown entries are ignored.
            String[] permissionArr = permissions.split(",");

            if (permissionArr != null && permissionArr.length > 0) {
                for (String permission : permissionArr) {
                    if (permission.equalsIgnoreCase("like")) {
                        likeSwitch.setChecked(true);
                    } else if (permission.equalsIgnoreCase("comment")) {
                        commentSwitch.setChecked(true);
                    }
                }
            }
        }
        // The course and status are copied into the fields that collectPostFields sends back.
        courseId = post.getCourseId();
        postStatus = post.getStatus();

        // If either time is missing or the start is zero, the event layout is hidden.
        // postOrEventType itself is not changed here.
        if (TextUtils.isEmpty(post.getStartTime()) || TextUtils.isEmpty(post.getEndTime()) || Long.parseLong(post.getStartTime()) <= 0) {
            eventTimeLayout.setVisibility(View.GONE);
        } else {
            // Server times are epoch-ms strings, and Long.parseLong throws on anything else. Date
            // parts go through the same GMT format-and-parse as the pickers, so later picker edits
            // stay consistent.
            startDateField.setText(AppUtils.formatGmtTime(Long.parseLong(post.getStartTime()), dateFormatPattern));
            eventStartDateMillis = AppUtils.parseGmtDateMillis(startDateField.getText().toString(), dateFormatPattern);

            endDateField.setText(AppUtils.formatGmtTime(Long.parseLong(post.getEndTime()), dateFormatPattern));
            eventEndDateMillis = AppUtils.parseGmtDateMillis(endDateField.getText().toString(), dateFormatPattern);

            String eStime = AppUtils.formatGmtTime(Long.parseLong(post.getStartTime()), "HH:mm");
            String eEtime = AppUtils.formatGmtTime(Long.parseLong(post.getEndTime()), "HH:mm");

            if (Logger.isLoggable(Log.INFO))
                Logger.log("updateFeildsFromPost :: eStime [" + eStime + "], eEtime [" + eEtime + "]");

            // The pair 00:00 to 23:59 matches the all-day defaults, so the time fields stay blank.
            // Any other pair shows both times in 12-hour form; for example, 09:00 to 23:59 shows
            // both.
            if (!eStime.equalsIgnoreCase("00:00") || !eEtime.equalsIgnoreCase("23:59")) {
                startTimeField.setText(AppUtils.formatGmtTime(Long.parseLong(post.getStartTime()), "hh:mm aaa"));
                endTimeField.setText(AppUtils.formatGmtTime(Long.parseLong(post.getEndTime()), "hh:mm aaa"));
            }

            // The offsets come from the HH:mm text through parseGmtDateMillis. They are added to
            // the date parts again in collectPostFields.
            eventStartHourMillis = AppUtils.parseGmtDateMillis(eStime, "HH:mm");
            eventEndHourMillis = AppUtils.parseGmtDateMillis(eEtime, "HH:mm");

            if (Logger.isLoggable(Log.INFO))
                Logger.log("Edit post :: mEventStartDateMillis [" + eventStartDateMillis + "] , mEventStartHourMillis [" + eventStartHourMillis + "] mEventEndDateMillis [" + eventEndDateMillis + "] mEventEndHourMillis [" + eventEndHourMillis + "]");

            // Tags are set so the time pickers reopen at the stored times. Their day, month and
            // year are left as today.
            String[] timeStartArr = eStime.split(":");
            String[] timeEndArr = eEtime.split(":");

            if (timeStartArr != null && timeStartArr.length == 2 &&
                    timeEndArr != null && timeEndArr.length == 2) {

                Calendar startTime = Calendar.getInstance();
                startTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStartArr[0]));
                startTime.set(Calendar.MINUTE, Integer.parseInt(timeStartArr[1]));
                startTimeField.setTag(startTime);

                Calendar endTime = Calendar.getInstance();
                endTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeEndArr[0]));
                endTime.set(Calendar.MINUTE, Integer.parseInt(timeEndArr[1]));
                endTimeField.setTag(endTime);
            }
        }

        // "Publish" maps to the localized publish entry and any other status to unpublish. A -1
        // index, meaning not found, leaves the spinner unchanged; otherwise its listener sets
        // postStatus again from the chosen entry.
        int statusPosition = -1;

        if (Logger.isLoggable(Log.INFO)) Logger.log("post status : " + post.getStatus());

        if (!TextUtils.isEmpty(post.getStatus())) {
            if (post.getStatus().equalsIgnoreCase("Publish"))
                statusPosition = Arrays.asList(getResources().getStringArray(R.array.select_post_status)).indexOf(getResources().getString(R.string.publish));
            else
                statusPosition = Arrays.asList(getResources().getStringArray(R.array.select_post_status)).indexOf(getResources().getString(R.string.unpublish));

            if (Logger.isLoggable(Log.INFO))
                Logger.log("statusPosition : " + statusPosition);

            if (statusPosition >= 0) {
                statusSpinner.setSelection(statusPosition);
            }
        }

        // Server files become Attachment objects in existingAttachments, not in attachments. They
        // are not uploaded again and do not count toward the 15-file limit.
        Materials materials = post.getMaterials();
        if (materials != null && materials.getFiles() != null && materials.getFiles().size() > 0) {

            if (Logger.isLoggable(Log.INFO))
                Logger.log("EDIT POST Material size : " + materials.getFiles().size());
            for (int fileIndex = 0; fileIndex < materials.getFiles().size(); fileIndex++) {

                File file = materials.getFiles().get(fileIndex);

                if (file != null) {
                    String fileResourseId = file.getResId();
                    String fileName = file.getName();
                    String fileurl = file.getUrl();

                    // A local path in the images dir is assumed for every type, matching where
                    // image copies are kept.
                    String filePath = AppUtils.getImagesDir() + fileName;

                    Attachment exiattachment = new Attachment();
                    exiattachment.setFilePath(filePath);
                    exiattachment.setFile(new java.io.File(filePath));
                    exiattachment.setFileName(fileName);
                    exiattachment.setFileUrl(fileurl);
                    exiattachment.setFileResourseId(fileResourseId);

                    // The kind is chosen by the lower-cased extension, which must be one of the
                    // entries of a comma list. Images use a sampled local bitmap, which can be null;
                    // the tile then loads from the URL.
                    if (Arrays.asList("jpg,jpeg,png,bmp,webp".split(",")).contains(AttachmentUtils.getFileExtension(fileName).toLowerCase())) {
                        Bitmap photoThumb = AttachmentUtils.loadSampledBitmap(AppUtils.getImagesDir(), fileName);

                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("EDIT POST photoThumb : " + photoThumb);

                        exiattachment.setFileType(FileType.image);
                        addAttachmentView(photoThumb, exiattachment);

                    } else if (Arrays.asList("mp3,mpc,raw,amr,wma,wav,m3u,m4a,m4b,m4p,awb,mid,xmf,mxmf,rtttl,rtx,ota,imy,aac,flac".split(",")).contains(AttachmentUtils.getFileExtension(fileName).toLowerCase())) {

                        // Audio and video get a fixed icon, and a tile is added only when the icon
                        // decodes.
                        Bitmap photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_audio_squar);

                        if (photoThumb != null) {
                            exiattachment.setFileType(FileType.audio);
                            addAttachmentView(photoThumb, exiattachment);
                        }
                    } else if (Arrays.asList("mp4,avi,3gp,ts,webm,mkv".split(",")).contains(AttachmentUtils.getFileExtension(fileName).toLowerCase())) {
                        Bitmap photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_video_squar);

                        if (photoThumb != null) {
                            exiattachment.setFileType(FileType.video);
                            addAttachmentView(photoThumb, exiattachment);
                        }

                    } else if (Arrays.asList("pdf,doc,docx,xls,xlsx,ppt,pptx,txt,zip,rar,csv".split(",")).contains(AttachmentUtils.getFileExtension(fileName).toLowerCase())) {

                        // Documents pick an icon by extension and fall back to the text icon. All
                        // of them are typed as FileType.pdf.
                        Bitmap photoThumb = null;
                        if (AttachmentUtils.getFileExtension(fileName).toLowerCase().equals("doc") ||
                                AttachmentUtils.getFileExtension(fileName).toLowerCase().equals("docx")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_word_squar);
                        } else if (AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("pdf")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_pdf_squar);
                        } else if (AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("ppt") ||
                                AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("pptx")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_power_point_squar);
                        } else if (AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("xls") ||
                                AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("xlsx")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_excel_squar);
                        } else if (AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("zip") ||
                                AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("rar")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_zip_squar);
                        } else if (AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("txt")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_text_squar);
                        } else if (AttachmentUtils.getFileExtension(fileName).toLowerCase().contains("csv")) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_text_squar);
                        } else if (photoThumb == null) {
                            photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_text_squar);
                        }
                        if (photoThumb != null) {
                            exiattachment.setFileType(FileType.pdf);
                            addAttachmentView(photoThumb, exiattachment);
                        }
                    }
                    // Added even when no tile was created, for example for an unknown extension or
                    // a failed icon decode. Such files are still kept on update unless their id
                    // was removed.
                    existingAttachments.add(exiattachment);
                }
            }
        }
    }

    /**
     * Copies the form into the shared post just before sending. It must run before upload so the
     * post that is sent holds the final values.
     */
    private void collectPostFields() {

        post.setTitle(titleField.getText().toString());
        post.setDescription(descriptionHtml);

        // The switches map to the strings "1" or "0", the same encoding populateFromPost reads.
        post.setSendSms(sendSmsSwitch.isChecked() ? "1" : "0");
        post.setSendEmail(sendEmailSwitch.isChecked() ? "1" : "0");
        post.setSendNotification(notificationSwitch.isChecked() ? "1" : "0");

        // Builds a comma list and trims the trailing comma. Both on gives "like,comment", only
        // comments gives "comment", and neither gives an empty string.
        String permission = "";
        if (likeSwitch.isChecked())
            permission += "like" + ",";
        if (commentSwitch.isChecked())
            permission += "comment" + ",";

        if (permission.length() > 0)
            permission = permission.substring(0, permission.length() - 1);

        if (Logger.isLoggable(Log.INFO))
            Logger.log("permission : " + permission);

        post.setPermissions(permission);

        post.setCourseId(courseId);
        post.setStatus(postStatus);

        // Times are written only when both date fields are filled. Otherwise the post keeps
        // whatever times it already carried.
        if (!TextUtils.isEmpty(startDateField.getText().toString()) && !TextUtils.isEmpty(endDateField.getText().toString())) {

            try {
                post.setStartTime(String.valueOf(eventStartDateMillis + eventStartHourMillis));
                post.setEndTime(String.valueOf((eventEndDateMillis + eventEndHourMillis)));
            } catch (Exception e) {
                post.setStartTime(String.valueOf(0));
                post.setEndTime(String.valueOf(0));
            }
        }

        // Stamped with the current GMT time from AppHelper on every create or update.
        post.setTime(AppUtils.currentGmtMillis() + "");
    }

    /**
     * Uploads one file and, on success, calls itself with index+1. The files therefore go strictly
     * one after another, and the last success calls submitPost.
     */
    private void uploadAttachment(final int index, final ArrayList<Attachment> attachments, final Post post) {
        //Check if all files are already uploaded
        if (uploadedMaterialIds.size() == attachments.size()) {
            if (Logger.isLoggable(Log.INFO)) Logger.log("ALREADY UPLOAD SUCCESS");
            submitPost(post);

        } else {
            final Attachment attachment = attachments.get(index);
            // The request body reports progress to onProgress and reports cancellation to
            // onCancelled on this activity.
            final ProgressRequestBody requestBody = new ProgressRequestBody(attachment.getFile(), this);
            currentUploadBody = requestBody;

            // Sent as the multipart field "file" under the file's current name, which is the copy
            // made by prepareAndUpload.
            final MultipartBody.Part fileToUpload = MultipartBody.Part.createFormData("file", attachment.getFile().getName(), requestBody);

            // The first file creates a horizontal progress dialog. Later files reuse it and only
            // update the title, for example "(2/3)", and reset the bar to 0.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
                progressDialog.setTitle(getResources().getString(R.string.uploading) + " ("
                        + (index + 1) + "/" + attachments.size() + ")");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                // The button is added with a null listener, and its view listener is replaced
                // after show(), because getButton returns a button only once the dialog is shown.
                // A tap marks the body cancelled, disables the button and shows a cancelling
                // message. The dialog stays open until onCancelled closes it.
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
                progressDialog.show();
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        uploadCancelled = true;
                        if (currentUploadBody != null)
                            currentUploadBody.setCancelled(true);

                        try {
                            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                            progressDialog.setMessage(getResources().getString(R.string.cancelling));
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                });
                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                progressDialog.setTitle(getResources().getString(R.string.uploading) +
                        " (" + (index + 1) + "/" + attachments.size() + ")");
                progressDialog.setProgress(0);
            }

            ApiClient.getService().uploadImage(PreferenceStore.getAuthId(),
                    PreferenceStore.getUserId(), fileToUpload).enqueue(new Callback<UploadImageResponse>() {

                @Override
                public void onFailure(Call<UploadImageResponse> call, Throwable t) {
                    // On failure the ids are cleared, so a later submit uploads every file again
                    // from index 0.
                    hideProgress();

                    if (Logger.isLoggable(Log.INFO)) Logger.log("onFailure : " + t.getMessage());

                    uploadedMaterialIds.clear();
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong) + "\n" + getResources().getString(R.string.check_internet_connection), 1, CreatePostActivity.this);
                }

                @Override
                public void onResponse(Call<UploadImageResponse> call, Response<UploadImageResponse> response) {
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("onResponse : " + response.isSuccessful() + " , body: " + response.body());
                    // The status is checked with an empty message. Only an ok status adds an id
                    // and moves on.
                    if (uploadCancelled) {
                        hideProgress();
                        uploadedMaterialIds.clear();
                    } else if (response.isSuccessful() && response.body() != null && !ResponseStatus.isNotOk("", response.body().getStatus())) {

                        final String materialId = response.body().getData().getId();

                        if (Logger.isLoggable(Log.INFO)) Logger.log("materialId [" + materialId + "]");
                        uploadedMaterialIds.add(materialId);

                        // After the last file the upload dialog is closed first. submitPost then
                        // opens its own spinner for the create or update.
                        if (uploadedMaterialIds.size() == attachments.size()) {
                            hideProgress();
                            if (Logger.isLoggable(Log.INFO)) Logger.log("UPLOAD_SUCCESS");
                            submitPost(post);
                        } else {
                            uploadAttachment(index + 1, attachments, post);
                        }
                    } else {
                        hideProgress();
                        uploadedMaterialIds.clear();
                        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong), 1, CreatePostActivity.this);
                    }
                }
            });
        }
    }

    /**
     * Offline, it only closes any dialog and returns, so nothing is uploaded or sent.
     */
    private void prepareAndUpload(ArrayList<Attachment> attachments, Post post) {

        if (!NetworkHelper.isNetworkAvailable(this)) {
            hideProgress();
            return;
        }

        // Each file is copied to a new media file for its type, and the attachment is pointed at
        // the copy's file, name and path. Upload and the later local copy therefore use the new
        // name.
        for (int index = 0; index < attachments.size(); index++) {
            Attachment postAttachment = attachments.get(index);
            if (postAttachment != null) {
                java.io.File sourceFile = postAttachment.getFile();
                java.io.File targetFile = AttachmentUtils.createMediaFile(postAttachment.getFileType(), postAttachment.getFile());
                AttachmentUtils.copyFile(sourceFile, targetFile);
                postAttachment.setFile(targetFile);
                postAttachment.setFileName(targetFile.getName());
                postAttachment.setFilePath(targetFile.getAbsolutePath());
            }
        }

        // Always starts from the first file. uploadAttachment carries on from there.
        uploadCancelled = false;
        uploadAttachment(0, attachments, post);
    }

    /**
     * Static, and it reads the application's resources, so it works without an activity. pdf
     * stands for every document kind; any other type gets the generic message.
     */
    public static String getWrongSizeMessage(FileType type) {
        String message;
        switch (type) {
            case image:
                message = SchoolApplication.getInstance().getResources().getString(R.string.wrong_size_image);
                break;
            case video:
                message = SchoolApplication.getInstance().getResources().getString(R.string.wrong_size_video);
                break;
            case audio:
                message = SchoolApplication.getInstance().getResources().getString(R.string.wrong_size_audio);
                break;

            case pdf:
                message = SchoolApplication.getInstance().getResources().getString(R.string.wrong_size_document);
                break;
            default:
                message = SchoolApplication.getInstance().getResources().getString(R.string.wrong_size_file);
        }

        return message;
    }

    @Override
    protected void attachBaseContext(Context base) {

        // On API 26 and above the base context is wrapped with the language stored under
        // key_language_support. Older versions use the base context unchanged.
        if (Build.VERSION.SDK_INT > 25) {
            super.attachBaseContext(LocaleUtils.setLocale(base, PreferenceStore.getString2("key_language_support", "")));
        } else {
            super.attachBaseContext(base);
        }
    }

    @Override
    public void onCancelled() {
        if (Logger.isLoggable(Log.INFO)) Logger.log("Progress:: onError --> ");
        if (progressDialog != null)
            progressDialog.dismiss();
        uploadedMaterialIds.clear();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only RESULT_OK is acted on, dispatched by request code. The body is wrapped in try so
        // any failure is logged instead of crashing the screen.
        super.onActivityResult(requestCode, resultCode, data);

        if (Logger.isLoggable(Log.ERROR))
            Logger.log("onActivityResult :: Request code : " + requestCode + ", Result code : " + resultCode + ", File type : " + attachmentType + "\nData Uri : " + data);

        try {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    // description edited in the rich text editor
                    case 12:
                        // The edited HTML replaces descriptionHtml and is shown in the editor.
                        // This reads extras from data, so data must not be null.
                        Bundle extras = data.getExtras();
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("DESCRIPTION DATA : " + extras);
                        if (extras != null) {
                            descriptionHtml = extras.getString("extra_post_description");

                            descriptionEditor.setRichTextEditing(true, descriptionHtml);
                        }
                        break;

                    // cropped image
                    case 6709:
                        // The crop output for the current counter is accepted only if it exists,
                        // is non-empty and passes validation. The counter then advances so the
                        // next crop writes a new file.
                        java.io.File file = new java.io.File(AppUtils.getCroppedDir(), "postimage_" + photoCounter + ".jpg");

                        if (Logger.isLoggable(Log.DEBUG))
                            Logger.log("Crop req :: file exist : " + file.exists() + " , file size : " + file.length());

                        if (file.exists() && file.length() > 0) {
                            String crop_file_path = new java.io.File(AppUtils.getCroppedDir(), "postimage_" + photoCounter + ".jpg").getAbsolutePath();

                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("crop file() :: File : " + crop_file_path);

                            if (!AttachmentUtils.isValidFile(this, crop_file_path, attachmentType))
                                break;

                            if (Logger.isLoggable(Log.ERROR)) Logger.log("Valid Image File");

                            ImageCompressor compressor = new ImageCompressor(this, Boolean.TRUE);
                            Bitmap photoThumb = compressor.decodeSampledBitmap(crop_file_path);

                            if (photoThumb != null) {
                                Attachment photoAttachment = new Attachment();
                                photoAttachment.setFileType(FileType.image);
                                photoAttachment.setFilePath(crop_file_path);
                                photoAttachment.setFile(new java.io.File(crop_file_path));
                                photoAttachment.setFileName(new java.io.File(crop_file_path).getName());
                                attachments.add(photoAttachment);

                                if (Logger.isLoggable(Log.ERROR))
                                    Logger.log("uploadBitmap Width : " + photoThumb.getWidth() + ", Height : " + photoThumb.getHeight());

                                addAttachmentView(photoThumb, photoAttachment);
                                photoCounter += 1;
                            }
                        }

                        break;
                    // captured or recorded media
                    case 102:
                        // The path of the file just captured, kept by the picker. Each branch
                        // checks it for the current attachmentType.
                        capturedFilePath = mediaPicker.getCapturedFilePath();

                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("capturedFilePathString : " + capturedFilePath);

                        switch (attachmentType) {
                            case image:
                                if (!AttachmentUtils.isValidFile(this, capturedFilePath, attachmentType))
                                    break;
                                // Camera images go through the crop step first. The attachment
                                // itself is created when the crop returns as case 6709.
                                Crop.of(Uri.fromFile(new java.io.File(capturedFilePath)), getCaptureUri()).start(CreatePostActivity.this);
                                capturedFilePath = "";
                                break;
                            case video:
                                if (!AttachmentUtils.isValidFile(this, capturedFilePath, attachmentType))
                                    break;

                                // A video is added only if a micro thumbnail can be made from it.
                                Bitmap videoThumb = ThumbnailUtils.createVideoThumbnail(capturedFilePath,
                                        MediaStore.Video.Thumbnails.MICRO_KIND);

                                if (videoThumb != null) {
                                    Attachment videoAttachment = new Attachment();
                                    videoAttachment.setFileType(FileType.video);
                                    videoAttachment.setFilePath(capturedFilePath);
                                    videoAttachment.setFile(new java.io.File(capturedFilePath));
                                    videoAttachment.setFileName(new java.io.File(capturedFilePath).getName());
                                    attachments.add(videoAttachment);

                                    if (Logger.isLoggable(Log.ERROR))
                                        Logger.log("videoThumb Width : " + videoThumb.getWidth() + ", Height : " + videoThumb.getHeight());
                                    addAttachmentView(videoThumb, videoAttachment);
                                    capturedFilePath = "";
                                }
                                break;
                            case audio:
                                // The recording path comes from the "output" extra. The icon
                                // stands in for a thumbnail.
                                if (data != null) {
                                    String recordedFilePath = data.getExtras().getString("output");

                                    if (Logger.isLoggable(Log.INFO))
                                        Logger.log("Recorded file path : " + recordedFilePath);

                                    if (!AttachmentUtils.isValidFile(this, recordedFilePath, attachmentType))
                                        break;

                                    Bitmap audioThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_audio_squar);
                                    if (audioThumb != null) {
                                        Attachment audioAttachment = new Attachment();
                                        audioAttachment.setFileType(FileType.audio);
                                        audioAttachment.setFilePath(recordedFilePath);
                                        audioAttachment.setFile(new java.io.File(recordedFilePath));
                                        audioAttachment.setFileName(new java.io.File(recordedFilePath).getName());
                                        attachments.add(audioAttachment);
                                        addAttachmentView(audioThumb, audioAttachment);

                                    }
                                }
                                break;
                        }
                        break;
                    // content picked from another app
                    case 112:

                        Uri contentUri = null;

                        Bitmap photoThumb = null;

                        if (data != null) {
                            contentUri = data.getData();

                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("contentUri :: " + contentUri + ", file path: " + contentUri.getPath() + "==-==" + contentUri.toString().toLowerCase().contains("content://com.android.providers.media"));
                        }
                        if (contentUri != null) {
                            java.io.File file1;

                            // Media-provider URIs are copied to a temp file. Other URIs are
                            // resolved to a file path.
                            if (contentUri.toString().toLowerCase().contains("content://com.android.providers.media")) {
                                file1 = AttachmentUtils.copyUriToTempFile(this, contentUri, attachmentType);
                            } else {
                                file1 = AttachmentUtils.getFilePathFromUri(this, contentUri, attachmentType);
                            }

                            // return, not break, since nothing further can happen. The user sees
                            // that the file could not be attached.
                            if (file1 == null) {
                                AppUtils.showMessage("", getResources().getString(R.string.cannot_attach_file), 1, CreatePostActivity.this);
                                return;
                            }
                            String filePath = file1.getAbsolutePath();


                            if (filePath.isEmpty())
                                break;

                            if (!AttachmentUtils.isValidFile(this, filePath, attachmentType))
                                break;

                            if (Logger.isLoggable(Log.ERROR))
                                Logger.log("file is valid");


                            switch (attachmentType) {
                                // Images go to the crop step and get no thumbnail here, so nothing
                                // is added until case 6709 runs.
                                case image:
                                    Uri uri = Uri.fromFile(file1);
                                    Crop.of(uri, getCaptureUri()).start(CreatePostActivity.this);
                                    break;
                                case video:
                                    photoThumb = ThumbnailUtils.createVideoThumbnail(filePath,
                                            MediaStore.Video.Thumbnails.MICRO_KIND);

                                    if (Logger.isLoggable(Log.ERROR))
                                        Logger.log("video file: " + photoThumb);

                                    // A video with no thumbnail is rejected with the video size
                                    // message and is not attached.
                                    if (photoThumb == null) {
                                        if (Logger.isLoggable(Log.ERROR)) Logger.log("Invalid file");
                                        AppUtils.showMessage(getResources().getString(R.string.error),
                                                getWrongSizeMessage(FileType.video), 2, CreatePostActivity.this);
                                        return;
                                    }
                                    break;
                                case audio:
                                    photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_audio_squar);

                                    break;
                                case pdf:
                                    // The extension is checked, then the document thumbnail is
                                    // chosen from it.
                                    String fileExt = AttachmentUtils.getFileExtension(filePath);
                                    AttachmentUtils.checkFileExtension(this, attachmentType, AttachmentUtils.getFileExtension(filePath));
                                    photoThumb = AttachmentUtils.getPdfDocumentThumbnail(fileExt);
                                    break;
                            }

                            if (Logger.isLoggable(Log.DEBUG))
                                Logger.log("PhotoThumb: " + photoThumb);

                            // An attachment is added only when a thumbnail exists, and its type is
                            // the current attachmentType.
                            if (photoThumb != null) {
                                Attachment docAttachment = new Attachment();
                                docAttachment.setFileType(attachmentType);
                                docAttachment.setFilePath(filePath);
                                docAttachment.setFile(new java.io.File(filePath));
                                docAttachment.setFileName(new java.io.File(filePath).getName());

                                if (Logger.isLoggable(Log.DEBUG))
                                    Logger.log("docAttachment: " + docAttachment);

                                attachments.add(docAttachment);

                                if (Logger.isLoggable(Log.DEBUG))
                                    Logger.log("attachmentObjArray: " + attachments);

                                addAttachmentView(photoThumb, docAttachment);
                            }
                        }
                        break;
                }
            } else {
                if (Logger.isLoggable(Log.ERROR)) Logger.log("You didn't pick any file ");
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // When getState() reports STATE_EXPANDED, setState is called with STATE_HIDDEN and nothing else
        // happens.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            AppUtils.hideKeyboard(this);

            boolean isEmpty = true;
            // Any filled field, a chosen course or any new file counts as unsaved work. Switches
            // and server files do not count. The description is read as HTML through
            // getText(RTFormat.HTML).
            if (!TextUtils.isEmpty(titleField.getText().toString()) ||
                    !TextUtils.isEmpty(descriptionEditor.getText(RTFormat.HTML)) ||
                    !TextUtils.isEmpty(startDateField.getText().toString()) ||
                    !TextUtils.isEmpty(endDateField.getText().toString()) ||
                    !TextUtils.isEmpty(startTimeField.getText().toString()) ||
                    !TextUtils.isEmpty(endTimeField.getText().toString()) ||
                    courseSpinner.getSelectedItemPosition() != 0 ||
                    attachments.size() > 0) {
                isEmpty = false;
            }

            // An empty form closes at once. Otherwise the user must confirm the discard: yes
            // finishes, no keeps editing.
            if (isEmpty) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
                builder.setMessage(getResources().getString(R.string.discard_msg)).setCancelable(false)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                builder.create().show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The keyboard and the sheet are cleared first, then the click is dispatched by view id.
        AppUtils.hideKeyboard(this);
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED)
            bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (v.getId() == R.id.create_event_start_time) {
            pickEventStartDate();
        } else if (v.getId() == R.id.create_event_end_time) {
            pickEventEndDate();
        } else if (v.getId() == R.id.create_event_start_time_hour) {
            pickEventStartHour();
        } else if (v.getId() == R.id.create_event_end_time_hour) {
            pickEventEndHour();
        } else if (v.getId() == R.id.create_event_clear_time) {
            clearEventTimes();
        } else if (v.getId() == R.id.supported_document) {
            showSupportedAttachments();
        } else if (v.getId() == R.id.post_advance_details_txt) {
            toggleAdvancedDetails();
        }
    }

    /**
     * Opens or closes the sheet based on getState(). It is posted 200 ms after the keyboard is hidden, so
     * the sheet moves after the keyboard is gone.
     */
    private Runnable toggleSheetRunnable = new Runnable() {
        @Override
        public void run() {
            if (Logger.isLoggable(Log.INFO)) Logger.log("BOTTOM SHEET BEHAVIOR STATE : " + bottomSheet.getState());
            if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
            } else
                bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and above the status bar is drawn by the window and tinted with the primary
        // dark colour.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        }


        setContentView(R.layout.activity_create_post);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // creating the instance of the RTEditor
        RTProxyImpl toolbarHelper = new RTProxyImpl(this);
        RTMediaFactoryImpl features = new RTMediaFactoryImpl(this, true);
        RTApi config = new RTApi(this, toolbarHelper, features);
        richEditorHelper = new RTManager(config, savedInstanceState);

        courseSpinner = (Spinner) findViewById(R.id.create_post_spinner_select_course);
        statusSpinner = (Spinner) findViewById(R.id.create_post_spinner_status);
        titleField = (MaterialEditText) findViewById(R.id.create_post_title);
        descriptionEditor = (RTEditText) findViewById(R.id.create_post_description);

        richEditorHelper.registerEditor(descriptionEditor, true);

        startDateField = (MaterialEditText) findViewById(R.id.create_event_start_time);
        startDateField.setOnClickListener(this);

        endDateField = (MaterialEditText) findViewById(R.id.create_event_end_time);
        endDateField.setOnClickListener(this);

        startTimeField = (MaterialEditText) findViewById(R.id.create_event_start_time_hour);
        startTimeField.setOnClickListener(this);

        endTimeField = (MaterialEditText) findViewById(R.id.create_event_end_time_hour);
        endTimeField.setOnClickListener(this);

        clearTimeView = (TextView) findViewById(R.id.create_event_clear_time);
        clearTimeView.setOnClickListener(this);

        sendSmsSwitch = (SwitchCompat) findViewById(R.id.create_post_switch_send_sms);
        sendEmailSwitch = (SwitchCompat) findViewById(R.id.create_post_switch_send_email);
        notificationSwitch = (SwitchCompat) findViewById(R.id.create_post_switch_send_notification);

        likeSwitch = (SwitchCompat) findViewById(R.id.create_post_switch_islike);
        commentSwitch = (SwitchCompat) findViewById(R.id.create_post_switch_iscomment);

        attachmentGrid = (GridView) findViewById(R.id.bottom_sheet_gridview);
        rootLayout = (LinearLayout) findViewById(R.id.create_post_root_layout);
        // The sheet's grid takes its labels and icons from AttachmentPicker. Item positions 0 to 4
        // map to types in the click listener below.
        attachmentAdapter = new ContentGridAdapter(this, AttachmentPicker.typeLabels, AttachmentPicker.typeIcons);
        attachmentGrid.setAdapter(attachmentAdapter);
        //Setup bottom sheet behavior
        bottomSheetLayout = (RelativeLayout) findViewById(R.id.linear_layout_bottom_sheet);
        advanceArrow = (ImageView) findViewById(R.id.advance_detail_image_dropdown);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        //Start with hidden state
        bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Tapping outside the fields closes an open sheet.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });

        descriptionEditor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }

                // Opens the full editor with descriptionHtml, or with the editor's current HTML if
                // that is empty. The result comes back as request code 12.
                Intent intent = new Intent(CreatePostActivity.this, RTEditorActivity.class);

                if (!TextUtils.isEmpty(descriptionHtml))
                    intent.putExtra("extra_post_description", descriptionHtml);
                else
                    intent.putExtra("extra_post_description", descriptionEditor.getText(RTFormat.HTML));

                startActivityForResult(intent, 12);
            }
        });

        // Closes the sheet and returns false, so the title still gets focus and typing as usual.
        titleField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
                return false;
            }
        });
        descriptionEditor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);

                if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                    // Allow the touch request for parent scroll again once the touch ends
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
                // Returning false leaves the editor's own touch and click handling intact.
                return false;
            }
        });


        attachmentAdapter.setOnItemClickListener(new ContentGridAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                if (Logger.isLoggable(Log.INFO)) Logger.log("Position : " + position);

                bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);

                // 0 is gallery and 1 is camera, which needs permission; request code 1 resumes in
                // onRequestPermissionsResult. 2 and 3 offer record or pick for video and audio,
                // and 4 picks a document.
                if (position == 0) {
                    //Gallery
                    attachmentType = FileType.image;
                    mediaPicker.pickFile(attachmentType);

                } else if (position == 1) {
                    //Camera
                    attachmentType = FileType.image;
                    if (Logger.isLoggable(Log.INFO))
                        Logger.log("Camera permission given: " + ContextCompat.checkSelfPermission(CreatePostActivity.this, Manifest.permission.CAMERA));

                    if (ContextCompat.checkSelfPermission(CreatePostActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(CreatePostActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                    } else {
                        mediaPicker.capture(attachmentType);
                    }
                } else if (position == 2) {
                    //Video
                    attachmentType = FileType.video;
                    showAttachChooser(getResources().getString(R.string.choose_an_action),
                            getResources().getString(R.string.record_with_application),
                            getResources().getString(R.string.choose_video_track));

                } else if (position == 3) {
                    //Audio
                    attachmentType = FileType.audio;
                    showAttachChooser(getResources().getString(R.string.choose_an_action),
                            getResources().getString(R.string.record_with_application),
                            getResources().getString(R.string.choose_music_track));

                } else if (position == 4) {
                    //Documents
                    attachmentType = FileType.pdf;
                    mediaPicker.pickFile(attachmentType);
                }
            }
        });

        // An empty placeholder course at index 0 lines up with the prompt at index 0 of
        // courseNames. A spinner position can then index courses directly.
        final ArrayList<CourseBasicInfo> courses = AppUtils.getActiveCourses(PreferenceStore.getUserId(), true);
        courses.add(0, new CourseBasicInfo());

        ArrayList<String> courseNames = new ArrayList<>();
        courseNames.add(0, getResources().getString(R.string.select_course_group_name));
        for (int i = 0; i < courses.size(); i++) {
            CourseBasicInfo course = courses.get(i);
            if (course != null && course.getCourseName() != null) {
                if (!TextUtils.isEmpty(course.getCourseName())) {
                    courseNames.add(course.getCourseName());
                }
            }
        }
        ArrayAdapter<String> groupNamesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, courseNames);

        courseSpinner.setAdapter(groupNamesAdapter);
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking the prompt sets courseId from the empty placeholder. onSubmitClicked
                // rejects position 0 in any case.
                CourseBasicInfo selectedCourse = courses.get(position);

                courseId = selectedCourse.getCourseId();

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("Clicked groupName : " + selectedCourse.getCourseName() + ", selectedCourseId : " + courseId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("extra_post_or_event")) {
                // 3 is used when the extra is absent.
                postOrEventType = bundle.getInt("extra_post_or_event", 3);
            }
            if (bundle.containsKey("extra_post_object")) {
                post = (Post) bundle.getSerializable("extra_post_object");

                if (Logger.isLoggable(Log.INFO))
                    Logger.log("post for edit [" + post + "]");

                if (post != null) {

                    // A saved post with a positive start time is treated as an event, which shows
                    // the time layout.
                    if (!TextUtils.isEmpty(post.getStartTime()) && Long.parseLong(post.getStartTime()) > 0) {
                        postOrEventType = 4;
                    }

                    // The form is filled later, when the fetch returns.
                    fetchPost(post);
                }
            }

            courseName = bundle.getString("extra_course_name");
            // Without a course name extra, the name is looked up from the post's course id.
            if (TextUtils.isEmpty(courseName)) {
                courseName = AppUtils.getConfigValue(post.getCourseId(), PreferenceStore.getUserId());
            }
        }

        // The title depends on the type and on whether a postId exists, which marks edit mode.
        if (postOrEventType == 3 && TextUtils.isEmpty(post.getPostId())) {
            setTitle(getResources().getString(R.string.create_post));
        } else if (postOrEventType == 4 && TextUtils.isEmpty(post.getPostId())) {
            setTitle(getResources().getString(R.string.create_event));
        } else if (postOrEventType == 3 && !TextUtils.isEmpty(post.getPostId())) {
            setTitle(getResources().getString(R.string.edit_post));
        } else if (postOrEventType == 4 && !TextUtils.isEmpty(post.getPostId())) {
            setTitle(getResources().getString(R.string.edit_event));
        }

        if (Logger.isLoggable(Log.INFO)) Logger.log("extra courseName : " + courseName);

        // A known course is preselected, which fires the listener that sets courseId, and the
        // spinner is locked.
        if (!TextUtils.isEmpty(courseName)) {

            int position = courseNames.indexOf(courseName);

            if (position >= 0) {
                courseSpinner.setSelection(position);
            }
            // a known course cannot be changed
            courseSpinner.setEnabled(false);
        } else {
            courseSpinner.setEnabled(true);
        }

        // The localized publish entry maps to "Publish" and every other entry to "Unpublish".
        ArrayAdapter<String> postStatusArray = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.select_post_status));
        statusSpinner.setAdapter(postStatusArray);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                String item = (String) parent.getAdapter().getItem(position);

                String selectedItemRet = item.equalsIgnoreCase(getResources().getString(R.string.publish)) ? "Publish" : "Unpublish";
                postStatus = selectedItemRet;

                if (Logger.isLoggable(Log.INFO)) Logger.log("Clicked Post Status : " + postStatus);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        eventTimeLayout = (LinearLayout) findViewById(R.id.create_event_time_layout);

        // The date and time fields are shown only for events.
        if (postOrEventType == 4)
            eventTimeLayout.setVisibility(View.VISIBLE);
        else
            eventTimeLayout.setVisibility(View.GONE);

        attachmentContainer = (LinearLayout) findViewById(R.id.attach_file_horizontalscroll);
        // The container starts empty. Tiles come from picks or from the fetched post.
        attachmentContainer.removeAllViews();

        addAttachButton = (ImageButton) findViewById(R.id.attach_file_addalbum);
        addAttachButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(CreatePostActivity.this);
                new Handler().postDelayed(toggleSheetRunnable, 200);
            }
        });

        TextView supportDocument = (TextView) findViewById(R.id.supported_document);
        supportDocument.setOnClickListener(this);

        // Runs on the main thread. Code 100 carries a Post in obj and takes the same create or
        // update route as submitPost. 101 only logs. 111 reports a finished download. 112 drops
        // downloadTask and shows a failure unless obj is NO_INTERNET. Any other code closes
        // progress.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // upload success
                    case 100:
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("UPLOAD_SUCCESS resource ID : " + msg.obj.toString());

                        Post uploadedPost = (Post) msg.obj;

                        if (uploadedPost != null) {
                            if (Logger.isLoggable(Log.INFO))
                                Logger.log("addedResourseIDsArr : " + uploadedMaterialIds + ", post :" + uploadedPost.toString());

                            uploadedPost.setMaterialId(uploadedMaterialIds);

                            if (TextUtils.isEmpty(uploadedPost.getPostId())) {
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("Post to create : " + uploadedPost.toString());
                                createPost2(uploadedPost);
                            } else {
                                if (Logger.isLoggable(Log.INFO))
                                    Logger.log("Post to edit : " + uploadedPost.toString());
                                updatePost2(uploadedPost, uploadedPost.getPostId());
                            }
                        }

                        break;
                    // upload failure
                    case 101:
                        if (Logger.isLoggable(Log.INFO))
                            Logger.log("UPLOAD_FAILURE resource ID : " + msg.obj.toString());

                        break;

                    // download complete
                    case 111:
                        if (Logger.isLoggable(Log.INFO)) Logger.log("Download Complete");

                        AppUtils.showMessage("", getResources().getString(R.string.download_complete), 2, CreatePostActivity.this);
                        break;

                    // download failure
                    case 112:
                        if (Logger.isLoggable(Log.INFO)) Logger.log("Download Fail");

                        downloadTask = null;
                        if (!msg.obj.toString().equals(DownloadTask.CANCELLED)) {
                            AppUtils.showMessage(getResources().getString(R.string.download_fail), "", 2, CreatePostActivity.this);
                        }
                        break;

                    default:
                        hideProgress();
                        super.handleMessage(msg);
                }
            }
        };

        // Tapping the advanced row toggles the section through onClick.
        advancedDetailsRow = (RelativeLayout) findViewById(R.id.post_advance_details_txt);
        advancedDetailsRow.setOnClickListener(this);
        advancedDetailsLayout = (LinearLayout) findViewById(R.id.post_advance_details_layout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.create_post, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the editor. It then deletes crop files 1 to photoCounter and resets the static
        // counter, so the next screen starts numbering from 1.
        if (richEditorHelper != null) richEditorHelper.onDestroy(true);

        for (int i = 1; i <= photoCounter; i++) {
            java.io.File deletingFile = new java.io.File(AppUtils.getCroppedDir(),
                    "postimage_" + i + ".jpg");
            if (Logger.isLoggable(Log.INFO))
                Logger.log("onDestroy() :: File : " + deletingFile.getAbsolutePath());
            AppUtils.removeFile(deletingFile);
        }
        photoCounter = 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the back logic with its discard prompt. action_done runs validation
        // and submit.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_done) {
            onSubmitClicked();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is for the camera and code 5 for audio. A grant starts the capture for the
        // current attachmentType; a denial shows an alert explaining the need.
        switch (requestCode) {
            // camera permission
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaPicker.capture(attachmentType);
                } else {
                    AppUtils.showPermissionAlert(CreatePostActivity.this, getResources().getString(R.string.permission_camera_required));
                }
                break;
            // audio permission
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mediaPicker.capture(attachmentType);
                } else {
                    AppUtils.showPermissionAlert(CreatePostActivity.this, getResources().getString(R.string.permission_audio_required));
                }
                break;
        }
    }

    @Override
    public void onProgress(int percentage) {
        if (Logger.isLoggable(Log.INFO)) Logger.log("Progress:: Update --> percentage [" + percentage + "]");
        // The percentage goes to whatever dialog is current, normally the upload bar.
        if (progressDialog != null)
            progressDialog.setProgress(percentage);
    }

}
