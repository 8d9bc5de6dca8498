/*
 * Shows one message conversation, loads its messages, and sends new text messages with optional
 * file attachments. Picked or captured files come back through onActivityResult, which validates
 * them, sends images to the crop screen first, adds each file to the pending attachment list and
 * shows a preview tile for it. On send, attachments are copied and uploaded one at a time, and the
 * collected material ids are set on the message. The message is then posted into the existing
 * conversation or starts a new one. While the activity is resumed, a Handler registered in
 * PreferenceStore inserts incoming messages for the open conversation at the top of the list, and
 * the static currentConversationId and imageCounter are shared by every instance of the activity.
 */
package com.dorvono.ui;

import android.Manifest;
import android.app.ProgressDialog;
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
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvono.network.ApiClient;
import app.storage.AlertDao;
import app.ui.ConversationAdapter;
import app.ui.MessageUserAdapter;
import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentPicker;
import app.util.AttachmentUtils;
import app.util.ImageCompressor;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;
import app.util.ProgressRequestBody;
import app.util.ResponseStatus;

import com.dorvono.R;
import com.dorvono.protocol.Alert;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.CreateConversationResponse;
import com.dorvono.protocol.GetConversationResponse;
import com.dorvono.protocol.Materials;
import com.dorvono.protocol.UploadImageResponse;
import com.dorvono.protocol.User;
import com.dorvono.protocol.UsersIdList;
import com.dorvono.protocol.UsersResponse;
import com.dorvono.util.SelectableRoundedImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as click listener for the send button, the attachment icon and the recipients row, and as
 * the progress listener for each ProgressRequestBody it creates during uploads.
 */
public class MessagesListActivity extends AppCompatActivity
        implements View.OnClickListener, ProgressRequestBody.ProgressListener {

    /**
     * Set true in onResume and false in onPause; being public and static, it reflects whichever
     * instance was last resumed or paused.
     */
    public static boolean isActive = false;
    /**
     * Built with this activity; it starts the pick and capture flows, and its captured file path
     * is read back in onActivityResult for request code 102.
     */
    final AttachmentPicker pickerHelper = new AttachmentPicker(this);
    EditText contentInput;
    ImageView sendButton;
    ImageView attachmentIcon;
    ImageView emptyImage;
    RecyclerView messagesRecyclerView;
    TextView titleText, usernameText, emptyText;
    LinearLayout usernameLayout, attachmentsLayout;
    RelativeLayout rootLayout, bottomSheetLayout, emptyLayout;
    ProgressBar progressBar = null;
    BottomSheetBehavior bottomSheetBehavior;
    GridView bottomSheetGrid;
    ContentGridAdapter optionsAdapter;
    TextView captureText, galleryText;
    ConversationAdapter conversationAdapter;
    Conversation conversation;
    /**
     * Type of file the current pick or capture flow expects. It is set before each flow starts and
     * read in onActivityResult to choose how the result is handled, so a result is always read
     * with the last chosen type.
     */
    AttachConstants.FileType fileType = AttachConstants.FileType.image;
    LinearLayout attachedItemView;
    /**
     * Main-thread handler created in onCreate and published as PreferenceStore.mainHandler while
     * the activity is resumed.
     */
    Handler handler;
    /**
     * Suffix for crop output names of the form messageimage_<n>.jpg. It starts at 1 and advances
     * only after a cropped image is attached; onDestroy deletes files 1 through its value and
     * resets it. Being static, it is shared by all instances.
     */
    private static int imageCounter = 1;
    /**
     * Id of the conversation on screen, used when loading messages and when adding a message.
     * onCreate resets it to empty before reading the intent, and createConversation sets it once
     * the server returns a new id. Being static, the Handler of any instance compares incoming
     * messages against the last value set.
     */
    static String currentConversationId;
    /**
     * Alert id from the intent; when non-empty, loadMessages marks this alert read instead of
     * looking one up in AlertDao.
     */
    private String alertId = "";
    /**
     * Other participant, taken from the intent or from the first recipient of a newly created
     * conversation; it is sent with the message list request and is the only profile fetched after
     * a notification.
     */
    private String remoteUserId;
    /**
     * Path of the last camera capture, copied from pickerHelper for request code 102 and cleared
     * after a video is attached or an image is handed to the crop screen.
     */
    private String capturedFilePath = "";
    /**
     * Either "outbox", the default, or the value from the intent. It decides whom a reply is
     * addressed to in onClick and is passed to the ConversationAdapter.
     */
    private String messageBox = "outbox";
    /**
     * Pending attachments for the next message, in the order they were added. The send path, the
     * preview tiles' remove buttons and both send success handlers use this one list, and it is
     * emptied only after the server accepts a message.
     */
    private ArrayList<Attachment> attachmentObjArray = new ArrayList<>();
    /**
     * Material ids returned by the upload endpoint, in upload order. The upload chain is complete
     * when its size equals the attachment count; it is cleared on any upload failure, on cancel
     * and after every send response.
     */
    private ArrayList<String> addedResourseIDsArr = new ArrayList<>();

    /**
     * True when the intent carried extra_isFromNotification; loadMessages then fills in a missing
     * subject and fetches the remote user's profile before showing messages.
     */
    boolean fromNotification = false;
    /**
     * Holds either the dialog from showProgressDialog or the horizontal upload dialog.
     * uploadAttachment reuses it when non-null, and dismissProgressDialog sets it back to null.
     */
    ProgressDialog progressDialog = null;
    /**
     * Request body of the file currently uploading, kept so the upload dialog's Cancel button can
     * mark it cancelled.
     */
    private ProgressRequestBody currentFileBody = null;


    /**
     * Crop output location for the current imageCounter. The crop branch of onActivityResult
     * rebuilds the same messageimage_<n>.jpg name in the cropped directory to find the result, so
     * both read the counter before it is incremented.
     */
    public static Uri getImageUri() {
        File file = AppUtils.createCroppedFile("messageimage_" + imageCounter + ".jpg");
        return Uri.fromFile(file);
    }

    /**
     * Fetches profiles for the given user ids, attaches each one to the messages whose sender it
     * matches, and then shows the list. The list is shown even when the response carries no user
     * data. On failure the progress bar is hidden, the list is shown and an error is shown.
     */
    private void getUserProfileImages(final ArrayList<String> userIds,
                                      final ArrayList<Conversation> messageList) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("request inbox getUserProfileImages: for -> " + userIds);
        }

        UsersIdList usersIdList = new UsersIdList();
        usersIdList.setUsers(userIds);

        // The progress bar is shown here and hidden first thing in both callbacks, before the list
        // is shown.
        progressBar.setVisibility(View.VISIBLE);

        // Sends the auth, user and school ids from PreferenceStore with the wrapped id list;
        // Retrofit delivers the callbacks on the main thread, so they can update views directly.
        ApiClient.getService().getProfilePhotos(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(),
                usersIdList).enqueue(new Callback<UsersResponse>() {
            @Override
            public void onResponse(Call<UsersResponse> call, Response<UsersResponse> response) {
                progressBar.setVisibility(View.GONE);

                // Only a successful HTTP response whose body status ResponseStatus.isNotOk accepts
                // is used; otherwise the messages are shown without any profile data.
                if (response.isSuccessful() && response.body() != null &&
                        !ResponseStatus.isNotOk("", response.body().getStatus())) {

                    if (response.body() != null && response.body().getData() != null
                            && response.body().getData().getUser() != null) {
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("inbox user profile: " + response.body().getData().getUser());
                        }


                        ArrayList<User> userProfiles = (ArrayList<User>) response.body()
                                .getData().getUser();

                        // For each message, profiles are scanned in order: each non-null profile
                        // is stored in the shared ConversationTabActivity.users map by id, and the
                        // scan stops at the first profile whose id equals the message's sender id.
                        // Example: messages from A and B with profiles [A, B] get A set on the
                        // first and B on the second.
                        for (int i = 0; i < messageList.size(); i++) {

                            Conversation iConv = messageList.get(i);

                            if (iConv != null) {
                                for (int j = 0; j < userProfiles.size(); j++) {
                                    User iUser = userProfiles.get(j);

                                    if (Logger.isLoggable(Log.INFO)) {
                                        Logger.log("iUser [" + iUser + "]");
                                    }

                                    if (iUser != null) {
                                        // The shared map is created lazily, so the first profile
                                        // seen here may be the one that creates it.
                                        if (ConversationTabActivity.users == null) {
                                            ConversationTabActivity.users = new HashMap<>();
                                        }

                                        ConversationTabActivity.users.put(iUser.getId(), iUser);

                                        if (Logger.isLoggable(Log.INFO)) {
                                            Logger.log("iUser.getId() [" + iUser.getId() + "], iConv.getFromUserId() : " + iConv.getFromUserId() + " user Image url : " + iUser.getImageUrl());
                                        }

                                        if (iConv.getFromUserId().equals(iUser.getId())) {
                                            iConv.setFromUserProfileData(iUser);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("latest message list : " + String.valueOf(messageList));
                        }
                    }
                }

                // Reached for every response, successful or not, so the request never leaves the
                // list unshown.
                showMessages(messageList);
            }

            @Override
            public void onFailure(Call<UsersResponse> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                showMessages(messageList);
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)
                                + "\n" + getResources().getString(R.string.check_internet_connection),
                        1, MessagesListActivity.this);
            }
        });
    }


    /**
     * Shows a dialog built by AppUtils unless AppUtils.isActivityGone reports this activity gone;
     * the dialog is kept in progressDialog so dismissProgressDialog can close it later.
     */
    private void showProgressDialog() {
        if (!AppUtils.isActivityGone(this)) {

            progressDialog = AppUtils.createProgressDialog(this, "", "",
                    AppUtils.styleBar);

            if (progressDialog != null) {
                progressDialog.show();
            }
        }
    }

    /**
     * Dismissal errors are logged and swallowed, and the finally block clears the field in every
     * case, so the next upload builds a fresh dialog rather than reusing this one.
     */
    private void dismissProgressDialog() {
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
     * Merges the messages into the adapter with its sorted insert, then re-evaluates the empty
     * placeholder from the adapter's item count.
     */
    private void showMessages(ArrayList<Conversation> messageList) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("messageList : " + messageList);
        }

        conversationAdapter.addItemsSorted(messageList);
        showEmptyState(getResources().getString(R.string.empty_message), R.drawable.ic_empty_user);
    }

    /**
     * Uploads the attachment at attachmentPos and, on success, calls itself with the next index,
     * so files are sent strictly one after another. The chain starts at 0 from processAttachments
     * and ends when the ids collected in addedResourseIDsArr match the list size. Example with 3
     * files: one id is added after each of positions 0, 1 and 2, and the third response sends the
     * message.
     */
    private void uploadAttachment(final int attachmentPos,
                                  final ArrayList<Attachment> attachmentObjArray,
                                  final Conversation conversation) {
        final Attachment iFile = attachmentObjArray.get(attachmentPos);

        // Passing this activity as listener routes byte progress to onProgress and a cancelled
        // upload to onCancelled.
        final ProgressRequestBody fileBody = new ProgressRequestBody(iFile.getFile(), this);
        currentFileBody = fileBody;

        // Sent as a multipart form part named file, carrying the attachment's current file name.
        MultipartBody.Part fileMultipart =
                MultipartBody.Part.createFormData("file", iFile.getFile().getName(), fileBody);


        // First file of a chain: build the horizontal upload dialog with a title such as "(1/3)".
        // Cancel is added with a null listener and then given a view listener after show, because
        // the button exists only once the dialog is shown, and a view listener keeps the dialog
        // open while the cancel is processed.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(getResources().getString(R.string.uploading) +
                    " (" + (attachmentPos + 1) + "/" + attachmentObjArray.size() + ")");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(
                    R.string.cancel), (DialogInterface.OnClickListener) null);
            progressDialog.show();
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (currentFileBody != null) {
                                // Cancelling only marks the current request body. Clearing the ids
                                // and dismissing the dialog happen in onCancelled.
                                currentFileBody.setCancelled(true);
                            }

                            // The button is disabled and the message switched to the cancelling
                            // text, so further taps do nothing; errors while updating the dialog
                            // are only logged.
                            try {
                                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                                        .setEnabled(false);
                                progressDialog.setMessage(getResources().getString(R.string.cancelling));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                    });
            // The colour is set after show for the same reason as the button's listener.
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setTextColor(getResources().getColor(R.color.colorPrimary));
        } else {
            // Later files reuse the open dialog, updating the counter in the title, for example
            // "(2/3)", and resetting the bar to 0.
            progressDialog.setTitle(getResources().getString(R.string.uploading) +
                    " (" + (attachmentPos + 1) + "/" + attachmentObjArray.size() + ")");
            progressDialog.setProgress(0);
        }

        ApiClient.getService().uploadImage(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), fileMultipart).enqueue(new Callback<UploadImageResponse>() {
            @Override
            public void onResponse(Call<UploadImageResponse> call,
                                   Response<UploadImageResponse> response) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onResponse : " + response.isSuccessful() + " , body: " +
                            String.valueOf(response.body()));
                }

                // A failed HTTP status or a not-ok body status stops the chain. The dialog is
                // dismissed, collected ids are dropped and no further file is sent.
                if (response.isSuccessful() && response.body() != null &&
                        !ResponseStatus.isNotOk("", response.body().getStatus())) {
                    // An ok response is expected to carry data with the id of the stored file.
                    String materialId = response.body().getData().getId();

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("materialId [" + materialId + "]");
                    }

                    addedResourseIDsArr.add(materialId);
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("addedResourseIDsArr.size() [" + addedResourseIDsArr.size() +
                                "], attachmentObjArray.size() [" + attachmentObjArray.size() + "]");
                    }

                    // All files uploaded: close the dialog and hand the id list to the message. A
                    // message that already has a conversation id is added to that conversation;
                    // one without an id starts a new conversation.
                    if (addedResourseIDsArr.size() == attachmentObjArray.size()) {
                        dismissProgressDialog();

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("UPLOAD_SUCCESS");
                        }
                        if (conversation != null) {
                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("addedResourseIDsArr : " + String.valueOf(addedResourseIDsArr) + ", conversation :" + conversation.toString());
                            }

                            conversation.setMaterialId(addedResourseIDsArr);
                            if (!TextUtils.isEmpty(conversation.getConversationId())) {
                                addMessageToConversation(conversation);
                            } else {
                                createConversation(conversation);
                            }
                        }
                    } else {
                        // More files remain, so the next index is uploaded with the same list and
                        // message.
                        int pos = attachmentPos;
                        pos++;
                        uploadAttachment(pos, attachmentObjArray, conversation);
                    }
                } else {
                    dismissProgressDialog();
                    addedResourseIDsArr.clear();
                    AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong),
                            1, MessagesListActivity.this);
                }
            }


            @Override
            public void onFailure(Call<UploadImageResponse> call, Throwable t) {
                // A network failure ends the chain the same way as a bad response: the dialog
                // closes, collected ids are dropped and the message is not sent.
                dismissProgressDialog();

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("onFailure : " + t.getMessage());
                }
                addedResourseIDsArr.clear();
                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)
                                + "\n" + getResources().getString(R.string.check_internet_connection),
                        1, MessagesListActivity.this);
            }
        });
    }


    /**
     * Copies every attachment into the media folder and then starts uploading them one by one.
     * Once all attachments are uploaded their material ids are set on the conversation,
     * which is then sent to a new or existing conversation.
     *
     * @param attachmentObjArray attachments to upload
     * @param conversation       to set the material ids on
     */
    private void processAttachments(ArrayList<Attachment> attachmentObjArray,
                                    final Conversation conversation) {
        // Without a network it only closes any progress dialog and returns, leaving the
        // attachments pending for another attempt.
        if (!NetworkHelper.isNetworkAvailable(this)) {
            dismissProgressDialog();
            return;
        }

        // Each file is copied into a new media file for its type, and the attachment is then
        // pointed at the copy, so the upload and the later save step use the copy's name and path.
        // Null entries are skipped in this loop.
        for (int i = 0; i < attachmentObjArray.size(); i++) {
            Attachment iFile = attachmentObjArray.get(i);
            if (iFile != null) {
                File sourceFile = iFile.getFile();
                File newFile = AttachmentUtils.createMediaFile(iFile.getFileType(), iFile.getFile());
                AttachmentUtils.copyFile(sourceFile, newFile);

                iFile.setFile(newFile);
                iFile.setFileName(newFile.getName());
                iFile.setFilePath(newFile.getAbsolutePath());
            }
        }

        // Uploads start at index 0; the rest of the chain runs from the upload callbacks.
        uploadAttachment(0, attachmentObjArray, conversation);
    }


    /**
     * Inflates one preview tile and appends it to attachmentsLayout. A non-null bitmap is shown
     * directly; otherwise only an image attachment with a URL is loaded through Glide, and other
     * types get no preview image.
     */
    private void addAttachmentView(Bitmap previewBitmap, final Attachment iFile) {
        // attachedItemView always refers to the most recently added tile.
        attachedItemView = (LinearLayout) View.inflate(this, R.layout.attached_photo, null);

        final RelativeLayout imageLayout = attachedItemView.findViewById(R.id.attached_file_layout);
        ImageView cancelButton = attachedItemView.findViewById(R.id.attached_file_remove);
        final SelectableRoundedImageView imageView = attachedItemView.findViewById(R.id.attached_file_image);

        if (previewBitmap != null) {
            imageView.setImageBitmap(previewBitmap);
        } else {
            if (iFile.getFileType() == AttachConstants.FileType.image &&
                    !TextUtils.isEmpty(iFile.getFileUrl())) {
                AppUtils.loadImageGlide(iFile.getFileUrl(), imageView, 3, iFile.getFileName(), this);
            }
        }

        // Tapping the preview opens the attachment with the handler for its own file type, not the
        // activity's current fileType, which is only logged.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Clicked attachment [" + iFile.toString() + "] , [ fileType: " + fileType + "]");
                }

                AttachmentUtils.onAttachmentClicked(iFile.getFileType(), iFile, imageView,
                        MessagesListActivity.this);
            }
        });

        // Removing hides the tile's inner layout and drops the attachment from the pending list;
        // the tile view itself stays in attachmentsLayout until the strip is cleared after a send.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageLayout.setVisibility(View.GONE);

                if (attachmentObjArray.contains(iFile)) {
                    attachmentObjArray.remove(iFile);
                }

                logAttachments();
            }
        });

        attachmentsLayout.addView(attachedItemView);

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Attached Photos View added");
        }

        logAttachments();
    }


    /**
     * Posts one message into the conversation named by currentConversationId, not by the message's
     * own id. Without a network it shows the no-internet dialog and sends nothing. On success the
     * message is shown at the top and the input, pending attachments and preview strip are reset.
     */
    private void addMessageToConversation(final Conversation conversation) {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            NetworkHelper.showNoInternetDialog(this);
            return;
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("add message in conversation: ");
        }

        showProgressDialog();

        ApiClient.getService().addMessageInConversation(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(),
                currentConversationId, conversation).enqueue(new Callback<CreateConversationResponse>() {

            @Override
            public void onResponse(Call<CreateConversationResponse> call,
                                   Response<CreateConversationResponse> response) {
                // The dialog is closed and upload ids cleared for every response, so a rejected
                // send has to upload its attachments again.
                dismissProgressDialog();
                addedResourseIDsArr.clear();

                if (response.isSuccessful() && response.body() != null) {
                    // Status 413 shows the server's own message; any other not-ok status only
                    // closes the dialog.
                    if (!ResponseStatus.isNotOk("", response.body().getStatus())) {

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("Conversation id : " + response.body().getData().getConversationId() +
                                    ", messageid : " + response.body().getData().getMessageId());
                        }

                        Toast.makeText(MessagesListActivity.this,
                                getResources().getString(R.string.send_sms_successfully),
                                Toast.LENGTH_SHORT).show();

                        // The server's message id is set on the local message, which is then shown
                        // without reloading the list.
                        conversation.setMessageId(response.body().getData().getMessageId());

                        // A Materials list is built from the pending attachments' file names, so
                        // the new row can show them before any reload.
                        Materials materials = new Materials();
                        ArrayList<com.dorvono.protocol.File> fileArray = new ArrayList<>();

                        for (int i = 0; i < attachmentObjArray.size(); i++) {
                            Attachment iFile = attachmentObjArray.get(i);

                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("Attachment : " + iFile);
                            }

                            com.dorvono.protocol.File file = new com.dorvono.protocol.File();
                            file.setName(iFile.getFile().getName());
                            fileArray.add(file);

                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("filetype : " + iFile.getFileType());
                            }

                            // Each sent file is also copied into the app folder for its type:
                            // images, video and audio to their own folders, and pdf or any other
                            // type to the documents folder.
                            String savePath = AppUtils.getDocsDir();


                            if (iFile.getFileType() == AttachConstants.FileType.image) {
                                savePath = AppUtils.getImagesDir();
                            } else if (iFile.getFileType() == AttachConstants.FileType.video) {
                                savePath = AppUtils.getVideoDir();
                            } else if (iFile.getFileType() == AttachConstants.FileType.audio) {
                                savePath = AppUtils.getAudioDir();
                            } else if (iFile.getFileType() == AttachConstants.FileType.pdf) {
                                savePath = AppUtils.getDocsDir();
                            }

                            AttachmentUtils.copyFileOrDirectory(iFile.getFile().getAbsolutePath(),
                                    new java.io.File(savePath).getAbsolutePath());
                        }

                        materials.setFiles(fileArray);
                        conversation.setMaterials(materials);

                        // The newest message goes to index 0 and the list scrolls there, matching
                        // where the Handler inserts incoming messages.
                        conversationAdapter.addItemAt(conversation, 0);
                        messagesRecyclerView.scrollToPosition(0);

                        contentInput.setText("");
                        attachmentObjArray.clear();
                        attachmentsLayout.removeAllViews();
                        addedResourseIDsArr.clear();
                    } else if (response.body().getStatus() == 413) {
                        AppUtils.showMessage("", response.body().getMessage(), 2, MessagesListActivity.this);
                    }
                }
            }

            @Override
            public void onFailure(Call<CreateConversationResponse> call, Throwable t) {
                dismissProgressDialog();
                addedResourseIDsArr.clear();

                AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)
                                + "\n" + getResources().getString(R.string.check_internet_connection),
                        1, MessagesListActivity.this);
            }
        });
    }

    /**
     * Logs the pending attachment list at info level after each add or remove.
     */
    private void logAttachments() {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("attachmentObjArray :: " + attachmentObjArray);
        }
    }

    /**
     * Starts a new conversation with its first message. Unlike addMessageToConversation it does
     * not check the network first, so a missing connection ends in onFailure. On success the
     * server's ids make this message's conversation the one on screen, so later sends add to it.
     */
    private void createConversation(final Conversation conversation) {
        showProgressDialog();

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("createConversationRequest : " + conversation);
        }

        ApiClient.getService().createConversation(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(), conversation).
                enqueue(new Callback<CreateConversationResponse>() {

                    @Override
                    public void onResponse(Call<CreateConversationResponse> call,
                                           Response<CreateConversationResponse> response) {
                        dismissProgressDialog();
                        addedResourseIDsArr.clear();

                        if (response.isSuccessful() && response.body() != null) {
                            if (!ResponseStatus.isNotOk("", response.body().getStatus())) {

                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.log("Conversation id : " + response.body().getData().getConversationId() +
                                            ", messageid : " + response.body().getData().getMessageId());
                                }

                                Toast.makeText(MessagesListActivity.this,
                                        getResources().getString(R.string.send_sms_successfully),
                                        Toast.LENGTH_SHORT).show();

                                // Both server ids are copied onto the local object before it is
                                // shown and kept as the screen's conversation.
                                conversation.setConversationId(response.body().getData().getConversationId());
                                conversation.setMessageId(response.body().getData().getMessageId());

                                Materials materials = new Materials();
                                ArrayList<com.dorvono.protocol.File> fileArray = new ArrayList<>();

                                for (int i = 0; i < attachmentObjArray.size(); i++) {
                                    Attachment iFile = attachmentObjArray.get(i);

                                    if (Logger.isLoggable(Log.INFO)) {
                                        Logger.log("Attachment : " + iFile);
                                    }

                                    com.dorvono.protocol.File file = new com.dorvono.protocol.File();
                                    file.setName(iFile.getFile().getName());
                                    fileArray.add(file);

                                    if (Logger.isLoggable(Log.INFO)) {
                                        Logger.log("filetype : " + iFile.getFileType());
                                    }

                                    String savePath = AppUtils.getDocsDir();

                                    if (iFile.getFileType() == AttachConstants.FileType.image) {
                                        savePath = AppUtils.getImagesDir();
                                    } else if (iFile.getFileType() == AttachConstants.FileType.video) {
                                        savePath = AppUtils.getVideoDir();
                                    } else if (iFile.getFileType() == AttachConstants.FileType.audio) {
                                        savePath = AppUtils.getAudioDir();
                                    } else if (iFile.getFileType() == AttachConstants.FileType.pdf) {
                                        savePath = AppUtils.getDocsDir();
                                    }

                                    AttachmentUtils.copyFileOrDirectory(iFile.getFile().getAbsolutePath(),
                                            new java.io.File(savePath).getAbsolutePath());
                                }

                                materials.setFiles(fileArray);
                                conversation.setMaterials(materials);

                                conversationAdapter.addItemAt(conversation, 0);
                                messagesRecyclerView.scrollToPosition(0);

                                // From here on the activity shows the new conversation: the field
                                // and the static id are updated, so the next send takes the
                                // existing-conversation path and incoming messages with this id
                                // are inserted.
                                MessagesListActivity.this.conversation = conversation;
                                currentConversationId = conversation.getConversationId();

                                // The first recipient becomes remoteUserId; with no recipients the
                                // previous value stays.
                                if (conversation.getToUserIds() != null &&
                                        conversation.getToUserIds().size() > 0) {
                                    remoteUserId = conversation.getToUserIds().get(0);
                                }

                                // Makes onBackPressed return the new conversation to the parent
                                // screen.
                                conversationCreated = true;

                                contentInput.setText("");
                                attachmentObjArray.clear();
                                attachmentsLayout.removeAllViews();
                                addedResourseIDsArr.clear();
                            } else if (response.body().getStatus() == 413) {
                                AppUtils.showMessage("", response.body().getMessage(), 2, MessagesListActivity.this);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<CreateConversationResponse> call, Throwable t) {
                        dismissProgressDialog();
                        addedResourseIDsArr.clear();
                        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)
                                        + "\n" + getResources().getString(R.string.check_internet_connection),
                                1, MessagesListActivity.this);
                    }
                });
    }


    /**
     * Two-option dialog used for video and audio: the gallery row picks a file and the capture row
     * records one, both with the current fileType. detailLabel goes on the capture row and
     * mediaLabel on the gallery row. The rows are looked up after show because the custom layout's
     * views exist only then.
     */
    private void showAttachmentDialog(String title, String detailLabel, String mediaLabel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
        builder.setTitle(title);
        builder.setView(R.layout.dialog_design_upload);
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        galleryText = dialog.findViewById(R.id.textview_gallery);
        captureText = dialog.findViewById(R.id.textview_capture);
        galleryText.setText(mediaLabel);
        captureText.setText(detailLabel);

        galleryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickerHelper.pickFile(fileType);
            }
        });

        captureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                pickerHelper.capture(fileType);
            }
        });
    }


    /**
     * Fetches the messages for currentConversationId and remoteUserId. Offline, it shows the
     * no-connection empty state instead. A not-ok response only hides the progress bar, while a
     * failed request also shows an error.
     */
    private void loadMessages() {
        if (!NetworkHelper.isNetworkAvailable(this)) {
            showEmptyState(getResources().getString(R.string.no_internet_conn_title_dialog),
                    R.drawable.ic_image_connection);
            return;
        }

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("getMessageList of conversation: ");
        }

        progressBar.setVisibility(View.VISIBLE);

        ApiClient.getService().getConversationMessages(PreferenceStore.getAuthId(),
                PreferenceStore.getUserId(), PreferenceStore.getUserSchoolId(),
                currentConversationId, remoteUserId, String.valueOf(1))
                .enqueue(new Callback<GetConversationResponse>() {

                    @Override
                    public void onResponse(Call<GetConversationResponse> call, Response<GetConversationResponse> response) {
                        progressBar.setVisibility(View.GONE);

                        if (response.isSuccessful() && response.body() != null &&
                                !ResponseStatus.isNotOk("", response.body().getStatus()) &&
                                response.body().getData() != null &&
                                response.body().getData().getMessages() != null) {

                            if (Logger.isLoggable(Log.INFO)) {
                                Logger.log("outbox Conversation: " + response.body().getData().getMessages());
                            }

                            ArrayList<Conversation> messages = (ArrayList<Conversation>) response.body().getData().getMessages();

                            // After a notification the conversation object holds only ids, so a
                            // missing subject is taken from the response and the remote user's
                            // profile is fetched before the list is shown. An empty list is shown
                            // at once without the profile request.
                            if (fromNotification) {
                                if (TextUtils.isEmpty(conversation.getSubject())) {
                                    conversation.setSubject(response.body().getData().getSubject());
                                    titleText.setText(response.body().getData().getSubject());
                                }

                                if (messages.size() > 0) {
                                    ArrayList<String> userIds = new ArrayList<>();
                                    if (!userIds.contains(remoteUserId)) {
                                        userIds.add(remoteUserId);
                                    }

                                    getUserProfileImages(userIds, messages);
                                } else {
                                    showMessages((ArrayList<Conversation>) response.body().getData().getMessages());
                                }
                            } else {
                                showMessages((ArrayList<Conversation>) response.body().getData().getMessages());
                            }

                            // Marks the matching alert read: the id from the intent if given,
                            // otherwise one found in AlertDao by conversation and current user.
                            // Nothing is marked when no alert or alert id is found.
                            if (!TextUtils.isEmpty(alertId)) {
                                AppUtils.markAlertRead(alertId);
                            } else {
                                Alert alert = AlertDao.getInstance().getByConversationAndUser(
                                        currentConversationId, PreferenceStore.getUserId());

                                if (alert != null && !TextUtils.isEmpty(alert.getAlertID())) {
                                    AppUtils.markAlertRead(alert.getAlertID());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetConversationResponse> call, Throwable t) {
                        progressBar.setVisibility(View.GONE);
                        AppUtils.showMessage("", getResources().getString(R.string.alert_something_wrong)
                                        + "\n" + getResources().getString(R.string.check_internet_connection),
                                1, MessagesListActivity.this);
                    }
                });
    }


    /**
     * Toggles the placeholder from the adapter's count: with zero items it shows msg and the given
     * image, otherwise it hides the placeholder. Before the adapter exists it does nothing.
     */
    public void showEmptyState(String msg, int resource) {
        if (conversationAdapter != null) {
            if (conversationAdapter.getItemCount() <= 0) {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(msg);
                emptyImage.setImageResource(resource);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Above API 25 the base context is wrapped with the locale saved under
        // key_language_support; older versions keep the context unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            String lang = PreferenceStore.getString2("key_language_support", "");

            super.attachBaseContext(LocaleUtils.setLocale(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }


    /**
     * Called through the ProgressRequestBody listener once the Cancel button has marked the body.
     * It closes the dialog and drops collected ids, so the attachments stay pending and a new send
     * uploads them all again.
     */
    @Override
    public void onCancelled() {

        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Progress:: onError --> ");
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        addedResourseIDsArr.clear();
    }

    /**
     * Handles picker, capture and crop results only when resultCode is RESULT_OK. Any exception
     * during handling is logged and the rest of that result is dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (Logger.isLoggable(Log.ERROR)) {
            Logger.log("Request code : " + requestCode + ", Result code : " + resultCode + ", File type : " +
                    fileType + "\nData Uri : " + data);
        }

        if (resultCode == RESULT_OK) {

            try {

                // result of the image crop screen
                if (requestCode == 6709) {
                    // Looks for the crop output under the current imageCounter name; a missing or
                    // empty file means the crop produced nothing, and the result is ignored.
                    java.io.File f = new java.io.File(AppUtils.getCroppedDir(),
                            "messageimage_" + imageCounter + ".jpg");

                    if (Logger.isLoggable(Log.DEBUG)) {
                        Logger.log("Crop req :: file exist : " + f.exists() + " , file size : " + f.length());
                    }

                    if (!f.exists() || f.length() <= 0) {
                        return;
                    }

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("cropped Image exists() :: File : " + f.getAbsolutePath());
                    }


                    String filePath = new java.io.File(AppUtils.getCroppedDir(),
                            "messageimage_" + imageCounter + ".jpg").getAbsolutePath();

                    // Validity is checked against fileType, which is image on both paths that
                    // start a crop.
                    if (!AttachmentUtils.isValidFile(this, filePath, fileType)) {
                        return;
                    }

                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log("Valid Image File");
                    }

                    // A sampled decode gives the preview bitmap; if it fails nothing is added and
                    // imageCounter stays, so the next crop writes to the same file name.
                    ImageCompressor compressor = new ImageCompressor(this, true);
                    Bitmap bitmap = compressor.decodeSampledBitmap(filePath);

                    if (bitmap != null) {
                        Attachment iFile = new Attachment();
                        iFile.setFileType(AttachConstants.FileType.image);
                        iFile.setFilePath(filePath);
                        iFile.setFile(new File(filePath));
                        iFile.setFileName(new File(filePath).getName());

                        attachmentObjArray.add(iFile);

                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log("uploadBitmap Width : " + bitmap.getWidth() + ", Height : " + bitmap.getHeight());
                        }

                        addAttachmentView(bitmap, iFile);
                        // Advancing after the attach gives the next crop a new file name, so this
                        // attachment's file is not overwritten.
                        imageCounter++;
                    }
                } else if (requestCode == 112) {

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("data: " + data);
                    }

                    // The picked item's Uri comes from the result intent; without one nothing is
                    // attached.
                    Uri contentUri = null;
                    if (data != null) {
                        contentUri = data.getData();

                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.log("contentUri :: " + contentUri + ", file path: " + contentUri.getPath());
                        }
                    }

                    if (contentUri != null) {
                        Bitmap photoThumb = null;
                        java.io.File fileObj;

                        // Media store Uris are copied into a temp file, while other Uris are
                        // resolved to a file by AttachmentUtils. A null result from either shows
                        // the cannot-attach message.
                        if (contentUri.toString().toLowerCase().contains("content://com.android.providers.media")) {
                            fileObj = AttachmentUtils.copyUriToTempFile(this, contentUri, fileType);
                        } else {
                            fileObj = AttachmentUtils.getFilePathFromUri(this, contentUri, fileType);
                        }

                        if (fileObj == null) {
                            AppUtils.showMessage("", getResources().getString(R.string.cannot_attach_file), 1, this);
                            return;
                        }

                        String filePathString = fileObj.getAbsolutePath();
                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.log("filepath from file: " + filePathString);
                        }

                        // An empty path or a file that fails the type check ends handling here.
                        if (filePathString.isEmpty()) {
                            return;
                        }

                        if (!AttachmentUtils.isValidFile(this, filePathString, fileType)) {
                            return;
                        }

                        if (Logger.isLoggable(Log.ERROR)) {
                            Logger.log("file is valid");
                        }

                        // Only non-image types are attached from this branch. Images go to the
                        // crop screen and are attached when its result returns, so photoThumb
                        // stays null for them and the block below is skipped.
                        switch (fileType) {
                            case image:
                                Crop.of(Uri.fromFile(fileObj), getImageUri()).start(this);
                                break;

                            case video:
                                // A null video thumbnail stops the attach and shows the video size
                                // message.
                                photoThumb = ThumbnailUtils.createVideoThumbnail(filePathString, MediaStore.Images.Thumbnails.MICRO_KIND);

                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.log("video file: " + photoThumb);
                                }

                                if (photoThumb == null) {
                                    if (Logger.isLoggable(Log.ERROR)) {
                                        Logger.log("Invalid file");
                                    }

                                    AppUtils.showMessage(getResources().getString(R.string.error),
                                            CreatePostActivity.getWrongSizeMessage(AttachConstants.FileType.video),
                                            2, this);
                                    return;
                                }
                                break;

                            case pdf:
                                // The pdf preview is a thumbnail chosen from the file extension.
                                String extension = AttachmentUtils.getFileExtension(filePathString);
                                AttachmentUtils.checkFileExtension(this, fileType,
                                        AttachmentUtils.getFileExtension(filePathString));
                                photoThumb = AttachmentUtils.getPdfDocumentThumbnail(extension);
                                break;

                            case audio:
                                // Audio uses a fixed drawable as its preview.
                                photoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_audio_squar);
                                break;
                            default:
                                break;
                        }

                        if (Logger.isLoggable(Log.DEBUG)) {
                            Logger.log("PhotoThumb: " + photoThumb);
                        }

                        // file  is valid
                        if (photoThumb != null) {

                            Attachment docAttachment = new Attachment();
                            docAttachment.setFileType(fileType);
                            docAttachment.setFilePath(filePathString);
                            docAttachment.setFile(new File(filePathString));
                            docAttachment.setFileName(new File(filePathString).getName());

                            if (Logger.isLoggable(Log.DEBUG)) {
                                Logger.log("docAttachment: " + docAttachment);
                            }

                            attachmentObjArray.add(docAttachment);

                            if (Logger.isLoggable(Log.DEBUG)) {
                                Logger.log("attachmentObjArray: " + attachmentObjArray);
                            }

                            addAttachmentView(photoThumb, docAttachment);
                        }
                    }

                } else if (requestCode == 102) {
                    // Camera or recorder result: the output path is read from pickerHelper rather
                    // than from the intent.
                    capturedFilePath = pickerHelper.getCapturedFilePath();

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("capturedFilePathString : " + capturedFilePath);
                    }

                    Bitmap videoThumb;

                    switch (fileType) {
                        case audio:

                            // The audio recorder returns its file path in the output extra of the
                            // result intent, not in capturedFilePath.
                            if (data != null) {
                                Bundle extras = data.getExtras();
                                String recordPath = extras.getString("output");

                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.log("Recorded file path : " + recordPath);
                                }

                                if (!AttachmentUtils.isValidFile(this, recordPath, fileType)) {
                                    return;
                                }

                                videoThumb = AppUtils.decodeResourceBitmap(R.drawable.ic_media_audio_squar);

                                if (videoThumb != null) {
                                    Attachment iFile = new Attachment();
                                    iFile.setFileType(AttachConstants.FileType.audio);
                                    iFile.setFilePath(recordPath);
                                    iFile.setFile(new File(recordPath));
                                    iFile.setFileName(new File(recordPath).getName());

                                    attachmentObjArray.add(iFile);
                                    addAttachmentView(videoThumb, iFile);
                                }
                            }

                            break;

                        case video:
                            // Captured videos are attached directly with a micro thumbnail;
                            // capturedFilePath is cleared only when the thumbnail succeeds.
                            if (!AttachmentUtils.isValidFile(this, capturedFilePath, fileType)) {
                                return;
                            }

                            videoThumb = ThumbnailUtils.createVideoThumbnail(capturedFilePath,
                                    MediaStore.Images.Thumbnails.MICRO_KIND);

                            if (videoThumb != null) {
                                Attachment iFile = new Attachment();
                                iFile.setFileType(AttachConstants.FileType.video);
                                iFile.setFilePath(capturedFilePath);
                                iFile.setFile(new File(capturedFilePath));
                                iFile.setFileName(new File(capturedFilePath).getName());
                                attachmentObjArray.add(iFile);

                                if (Logger.isLoggable(Log.ERROR)) {
                                    Logger.log("videoThumb Width : " + videoThumb.getWidth() + ", Height : " + videoThumb.getHeight());
                                }

                                addAttachmentView(videoThumb, iFile);
                                capturedFilePath = "";
                            }
                            break;

                        case image:
                            // Captured photos go to the crop screen first, and the cropped copy is
                            // attached in the crop branch.
                            if (AttachmentUtils.isValidFile(this, capturedFilePath, fileType)) {
                                Crop.of(Uri.fromFile(new File(capturedFilePath)), getImageUri()).start(this);
                                capturedFilePath = "";
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    if (Logger.isLoggable(Log.ERROR)) {
                        Logger.log("You didn't pick any file ");
                    }
                }
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    /**
     * Set once createConversation succeeds; tells onBackPressed to hand the new conversation back
     * to the parent.
     */
    boolean conversationCreated = false;

    @Override
    public void onBackPressed() {

        // Back first closes an open attachment sheet; only a press with the sheet closed leaves
        // the screen.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        } else {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("onBackPressed messagelist activity:");
            }

            // Navigates up to the parent with CLEAR_TOP and SINGLE_TOP, so an existing parent
            // instance is reused instead of a new one stacked.
            Intent upIntent = NavUtils.getParentActivityIntent(MessagesListActivity.this);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // After a new conversation, the object is put in the up intent and the same intent is
            // set as the result.
            if (conversationCreated) {
                upIntent.putExtra("extra_conversation_object", conversation);
                setResult(21, upIntent);
            }

            // If the parent must be recreated in a new task, the parent stack is rebuilt and
            // started; otherwise this screen just finishes.
            if (NavUtils.shouldUpRecreateTask(MessagesListActivity.this, upIntent)) {
                TaskStackBuilder.create(MessagesListActivity.this)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                finish();
            }
        }
    }


    @Override
    public void onClick(View v) {
        // Send: empty text is refused with a prompt, even when attachments are pending. With a
        // conversation id a new message object is built for the existing conversation; without
        // one, the activity's own conversation object, set in onCreate from the intent, becomes
        // the first message. Pending attachments are uploaded first, and the send then happens at
        // the end of the upload chain.
        if (v.getId() == R.id.send_content_image) {
            String contentMessage = contentInput.getText().toString();

            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("clicked send button :: contentMessage : " + contentMessage);
            }

            if (TextUtils.isEmpty(contentMessage)) {
                AppUtils.showMessage("", getResources().getString(R.string.add_message), 2, this);
            } else {
                if (!TextUtils.isEmpty(conversation.getConversationId())) {
                    Conversation messageToSend = new Conversation();

                    messageToSend.setConversationId(conversation.getConversationId());
                    messageToSend.setSubject(conversation.getSubject());
                    messageToSend.setContent(contentMessage);
                    messageToSend.setFromUserId(PreferenceStore.getUserId());

                    // In the outbox a reply keeps the original recipients; from the inbox it goes
                    // only to the original sender.
                    if (messageBox.equals("outbox")) {
                        messageToSend.setToUserIds(conversation.getToUserIds());
                    } else {
                        // from inbox
                        ArrayList<String> toUserIds = new ArrayList<>();
                        toUserIds.add(conversation.getFromUserId());
                        messageToSend.setToUserIds(toUserIds);
                    }

                    messageToSend.setType(String.valueOf(1));
                    // The send time is the current GMT time in milliseconds, as text.
                    messageToSend.setTime(String.valueOf(AppUtils.currentGmtMillis()));

                    if (attachmentObjArray.size() > 0) {
                        processAttachments(attachmentObjArray, messageToSend);
                    } else {
                        addMessageToConversation(messageToSend);
                    }
                } else {
                    // fresh conversation
                    conversation.setContent(contentMessage);
                    conversation.setTime(String.valueOf(AppUtils.currentGmtMillis()));

                    if (attachmentObjArray.size() > 0) {
                        processAttachments(attachmentObjArray, conversation);
                    } else {
                        createConversation(conversation);
                    }

                }
            }

        } else if (v.getId() == R.id.message_attachment_icon) {

            // The sheet toggles open and closed while fewer than 15 attachments are pending; at 15
            // or more it is not opened and the limit message is shown.
            AppUtils.hideKeyboard(this);

            if (attachmentObjArray.size() < 15) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("BOTTOM SHEET BEHAVIOR STATE : " + bottomSheetBehavior.getState());
                }

                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            } else {
                AppUtils.showMessage("", getResources().getString(R.string.dialog_reached_max_attachment_limit), 2, this);
            }

        } else if (v.getId() == R.id.textview_messagelist_username) {
            // Tapping the recipients row opens the full recipient list dialog.
            FragmentManager ft = getSupportFragmentManager();
            // The list is passed through the constructor. If the system recreates the fragment,
            // it reads the list from this activity instead.
            UserListFragment fragment = new UserListFragment(this,
                    conversation.getToUsersProfileData());
            fragment.show(ft, "");
        }
    }

    /**
     * Sets up views, reads the intent extras, builds the incoming-message Handler, the action bar,
     * the attachment sheet and the list, and loads messages only when a conversation id was given.
     * A screen opened without an id starts empty and waits for the first send to create the
     * conversation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_messages_list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        messagesRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_messages);
        usernameLayout = (LinearLayout) findViewById(R.id.linear_messagelist_username);
        usernameText = (TextView) findViewById(R.id.textview_messagelist_username);
        usernameText.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.messageslist_progressbar);
        contentInput = (EditText) findViewById(R.id.add_content_in_conversation);
        sendButton = (ImageView) findViewById(R.id.send_content_image);
        sendButton.setOnClickListener(this);

        attachmentIcon = (ImageView) findViewById(R.id.message_attachment_icon);
        attachmentIcon.setOnClickListener(this);

        attachmentsLayout = (LinearLayout) findViewById(R.id.attach_file_horizontalscroll);
        attachmentsLayout.removeAllViews();

        emptyLayout = (RelativeLayout) findViewById(R.id.postempty);
        emptyText = (TextView) findViewById(R.id.text_msg);
        emptyImage = (ImageView) findViewById(R.id.postempty_image);

        // Reset first because the id is static and may still hold a value from an earlier
        // instance.
        currentConversationId = "";
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {

            if (bundle.containsKey("extra_userid")) {
                String extraUserId = bundle.getString("extra_userid");

                // A user id in the intent that differs from the stored one switches the current
                // user before any request is made.
                if (!extraUserId.equals(PreferenceStore.getUserId())) {
                    AppUtils.applyCurrentUser(extraUserId);
                }
            }

            if (bundle.containsKey("extra_alertId")) {
                alertId = bundle.getString("extra_alertId");
            }

            if (bundle.containsKey("extra_message_box")) {
                messageBox = bundle.getString("extra_message_box");
            }

            if (bundle.containsKey("extra_conversation_id")) {
                currentConversationId = bundle.getString("extra_conversation_id");
            }

            if (bundle.containsKey("extra_remote_userid")) {
                remoteUserId = bundle.getString("extra_remote_userid");
            }

            if (bundle.containsKey("extra_conversation_object")) {
                conversation = (Conversation) bundle.getSerializable("extra_conversation_object");
            }

            // A notification carries only ids, so a minimal conversation is built from them,
            // replacing any object passed with extra_conversation_object; the remote user is set
            // as the sender.
            if (bundle.containsKey("extra_isFromNotification")) {
                fromNotification = true;

                conversation = new Conversation();
                conversation.setConversationId(currentConversationId);
                conversation.setFromUserId(remoteUserId);
                conversation.setType(String.valueOf(1));
            }
        }

        // Bound to the main looper, so messages posted from any thread run on the UI thread. Only
        // message 8 is handled; it carries a Conversation whose id is compared with
        // currentConversationId ignoring case, and any other message goes to the default handling.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 8: a new message arrived for an open conversation
                if (msg.what == 8) {

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("MessageList Activity Active");
                    }

                    Conversation newConversation = (Conversation) msg.obj;
                    if (newConversation.getConversationId().equalsIgnoreCase(currentConversationId)) {

                        conversationAdapter.addItemAt(newConversation, 0);
                        messagesRecyclerView.scrollToPosition(0);

                        showEmptyState(getResources().getString(R.string.empty_message),
                                R.drawable.ic_empty_user);
                    }

                } else {
                    super.handleMessage(msg);
                }
            }
        };

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);


        View abView = LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
        titleText = (TextView) abView.findViewById(R.id.title_text);

        // The title and recipient row are filled only when the conversation has a subject; without
        // one the title stays empty unless loadMessages sets it after a notification.
        if (conversation != null) {
            if (!TextUtils.isEmpty(conversation.getSubject())) {
                titleText.setText(conversation.getSubject());

                if (conversation.getToUsersProfileData() != null) {
                    usernameLayout.setVisibility(View.VISIBLE);
                    String user = getResources().getString(R.string.prefix);

                    // Builds the recipient line from the localized prefix: up to three names
                    // separated by commas, then a count of the rest. Example with five users A to
                    // E: prefix plus "A, B, C, 2 others...". Null users add no name but still
                    // count toward the total, and Html.fromHtml renders any markup in the prefix.
                    for (int i = 0; i < conversation.getToUsersProfileData().size(); i++) {
                        User iUser = conversation.getToUsersProfileData().get(i);
                        if (iUser != null) {
                            if (i == 0) {
                                user += iUser.getName();
                            } else {
                                if (i < 3) {
                                    user += ", " + iUser.getName();
                                } else if (i == 3) {
                                    user += ", " + (conversation.getToUsersProfileData().size() - 3) + " others...";
                                }
                            }
                        }
                    }
                    usernameText.setText(Html.fromHtml(user));
                } else {
                    usernameLayout.setVisibility(View.GONE);
                }
            }
        }

        actionBar.setCustomView(abView);
        actionBar.setDisplayShowCustomEnabled(true);

        // Selecting the title lets the marquee ellipsize scroll a long subject.
        titleText.setSelected(true);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);

        // The attachment sheet starts hidden; its grid takes labels and icons from
        // AttachmentPicker.
        bottomSheetGrid = (GridView) findViewById(R.id.bottom_sheet_gridview);
        rootLayout = (RelativeLayout) findViewById(R.id.root_message_layout);
        optionsAdapter = new ContentGridAdapter(this,
                AttachmentPicker.typeLabels,
                AttachmentPicker.typeIcons);
        bottomSheetGrid.setAdapter(optionsAdapter);
        bottomSheetLayout = (RelativeLayout) findViewById(R.id.linear_layout_bottom_sheet);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        // Tapping the background closes the sheet if it is open.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }
        });

        optionsAdapter.setOnItemClickListener(new ContentGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("Position : " + position);
                }

                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                // Grid positions: 0 picks an image, 1 takes a photo and asks for the camera
                // permission with request code 1 if needed, 2 and 3 open the pick-or-record dialog
                // for video and audio, and 4 picks a pdf. fileType is set first in every case, so
                // the result is read with the right type.
                if (position == 0) {
                    fileType = AttachConstants.FileType.image;
                    pickerHelper.pickFile(fileType);
                } else if (position == 1) {

                    if (ContextCompat.checkSelfPermission(MessagesListActivity.this,
                            Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        fileType = AttachConstants.FileType.image;
                        ActivityCompat.requestPermissions(MessagesListActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                1);
                    } else {
                        fileType = AttachConstants.FileType.image;
                        pickerHelper.capture(fileType);
                    }
                } else if (position == 2) {
                    fileType = AttachConstants.FileType.video;

                    showAttachmentDialog(getResources().getString(R.string.choose_an_action),
                            getResources().getString(R.string.record_with_application),
                            getResources().getString(R.string.choose_video_track));
                } else if (position == 3) {
                    fileType = AttachConstants.FileType.audio;

                    showAttachmentDialog(getResources().getString(R.string.choose_an_action),
                            getResources().getString(R.string.record_with_application),
                            getResources().getString(R.string.choose_music_track));
                } else if (position == 4) {
                    fileType = AttachConstants.FileType.pdf;
                    pickerHelper.pickFile(fileType);
                }
            }
        });


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 1 is the vertical orientation value of LinearLayoutManager.
        linearLayoutManager.setOrientation(1);
        messagesRecyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts with an empty list and is given messageBox.
        conversationAdapter = new ConversationAdapter(this, new ArrayList<Conversation>(), messageBox);
        messagesRecyclerView.setAdapter(conversationAdapter);

        // Only an existing conversation is loaded; with no id the list stays empty and no
        // placeholder is shown.
        if (!TextUtils.isEmpty(currentConversationId)) {
            loadMessages();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Deletes every crop output from 1 up to the current counter, including the next unused
        // name, then resets the counter. Example: after two attached crops imageCounter is 3, so
        // files 1 to 3 are removed.
        for (int i = 1; i <= imageCounter; i++) {
            File file = new File(AppUtils.getCroppedDir(), "messageimage_" + i + ".jpg");

            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("onDestroy() :: File : " + file.getAbsolutePath());
            }

            AppUtils.removeFile(file);
        }

        imageCounter = 1;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow takes the same path as Back, including closing the sheet and
        // returning a new conversation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
        // Unregisters only if the shared slot still holds this handler, so a handler another
        // instance has already registered is left in place.
        if (handler.equals(PreferenceStore.mainHandler)) {
            PreferenceStore.mainHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 1 answers the camera request made from the sheet, and on grant the capture starts
        // with the image type set there. Code 5 starts a capture with the current fileType on
        // grant, and a denial shows the audio permission alert.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickerHelper.capture(fileType);
                } else {
                    AppUtils.showPermissionAlert(this, getResources().
                            getString(R.string.permission_camera_required));
                }
                break;

            case 5:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    pickerHelper.capture(fileType);
                } else {
                    AppUtils.showPermissionAlert(this, getResources().
                            getString(R.string.permission_audio_required));
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActive = true;
        // While resumed, incoming message events reach this activity's handler through
        // PreferenceStore.
        PreferenceStore.mainHandler = handler;
    }

    /**
     * Passes upload progress for the current file straight to the dialog bar; the value is a
     * percentage, matching ProgressDialog's default maximum of 100.
     */
    @Override
    public void onProgress(int progressPervent) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.log("Progress:: Update --> percentage [" + progressPervent + "]");
        }

        if (progressDialog != null) {
            progressDialog.setProgress(progressPervent);
        }
    }


    /**
     * Dialog listing a conversation's recipients with a count header. When built through the empty
     * constructor, it reads the list from the hosting activity.
     */
    public static class UserListFragment extends DialogFragment {
        /**
         * Host given to the two-argument constructor; null when the framework recreates the
         * fragment through the empty constructor.
         */
        MessagesListActivity activity;
        MessageUserAdapter userListAdapter;
        RecyclerView userRecyclerView;
        TextView countText;
        /**
         * Recipients to list; null after recreation until onCreateView fills it in.
         */
        ArrayList<User> userList;

        /**
         * Needed by the framework to recreate the dialog; both fields then start null.
         */
        public UserListFragment() {
        }

        public UserListFragment(MessagesListActivity iActivity, ArrayList<User> iUserList) {
            activity = iActivity;
            userList = iUserList;
        }

        /**
         * Only forwards to the superclass.
         */
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.message_userlist, container, false);
            // The title and cancel-on-outside-tap are set on the dialog here, once it exists.
            getDialog().setTitle(getResources().getString(R.string.user_list));
            getDialog().setCanceledOnTouchOutside(true);

            userRecyclerView = (RecyclerView) view.findViewById(R.id.message_userlist);
            countText = (TextView) view.findViewById(R.id.textview_messagelist_title);
            userRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(1);
            userRecyclerView.setLayoutManager(linearLayoutManager);
            // Without a list, the recipients are read from the hosting MessagesListActivity's
            // conversation, and an empty list is the last resort, so the count and adapter always
            // get a list. Example: three recipients show "3 " followed by the users text.
            if (userList == null && getActivity() instanceof MessagesListActivity
                    && ((MessagesListActivity) getActivity()).conversation != null) {
                userList = ((MessagesListActivity) getActivity()).conversation.getToUsersProfileData();
            }
            if (userList == null) {
                userList = new ArrayList<>();
            }
            countText.setText(userList.size() + " " + getResources().getString(R.string.users));
            userListAdapter = new MessageUserAdapter(getActivity(), userList);

            userRecyclerView.setAdapter(userListAdapter);
            return view;
        }

    }
}
