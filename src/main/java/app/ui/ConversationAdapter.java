/*
 * Feeds a RecyclerView of conversation messages, one card per message showing the sender, a
 * relative time, HTML text with a read-more toggle, and up to four media tiles. Binding turns each
 * message's file list into Attachment objects, typed by extension. It then waits for the media
 * frame to be laid out before placing the tiles by pixel width. Every tile click goes through the
 * adapter's single onClick, which reads the attachment and its list back from view tags. Audio,
 * video and document downloads share one tracked DownloadTask and one progress dialog. The task
 * reports back through the main-thread handler, which closes the dialog and opens the file.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.protocol.Conversation;
import com.dorvono.protocol.Materials;
import com.dorvono.protocol.User;
import com.dorvono.ui.ConversationTabActivity;
import com.dorvono.ui.ImageViewActivity;
import com.dorvono.ui.ViewImageActivity;
import com.dorvono.util.RoundedImageView;

import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.DownloadRegistry;
import app.util.DownloadTask;
import app.util.Logger;
import app.util.NetworkHelper;
import app.util.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Acts as the click listener for every clickable tile view; onClick tells them apart by view id
 * and reads what it needs from the TAG_ATTACHMENT_OBJ and TAG_ATTACHMENT_ARRAY tags set in
 * createMediaView and layoutMediaViews.
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    Activity activity;
    /**
     * Reassigned on every onCreateViewHolder call, so download tasks created or reattached
     * afterwards receive the newest handler, while a running task keeps whichever one it was
     * given.
     */
    Handler handler;
    /**
     * Holds the one download this adapter tracks; the handler sets it back to null on both result
     * codes, and new downloads are only created while it is null.
     */
    DownloadTask downloadTask;
    String folder = "outbox";
    /**
     * Shared by showDownloadProgressDialog, the handler and dismissProgressDialog;
     * dismissProgressDialog always nulls it, even when dismissing throws.
     */
    ProgressDialog progressDialog = null;
    /**
     * The list the RecyclerView displays; positions passed to getItem and onBindViewHolder index
     * into this one.
     */
    private ArrayList<Conversation> items;
    /**
     * Receives exactly the same insertions as items, in the same order.
     */
    private ArrayList<Conversation> allItems;

    /**
     * Both lists get their own copies of the caller's references, so adding to or removing from
     * the caller's list later does not change what the adapter shows.
     */
    public ConversationAdapter(Activity activity, ArrayList<Conversation> conversationArrayList, String folder) {
        this.activity = activity;
        this.items = new ArrayList<Conversation>();
        this.allItems = new ArrayList<Conversation>();
        this.items.addAll(conversationArrayList);
        this.allItems.addAll(conversationArrayList);
        this.folder = folder;
    }

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    private Conversation getItem(int position) {
        if (position >= 0 & position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if(Logger.isLoggable(Log.INFO)){
            Logger.debug("viewType : "+viewType);
        }

        // Bound to the main looper so download results posted from another thread run on the UI
        // thread, where dialogs and activities may be touched.
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (Logger.isLoggable(Log.INFO)) {
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.debug("handleMessage : " + msg.what);
                    }
                }
                // Runs before the switch, so the dialog closes for every message code, including
                // ones the switch ignores.
                dismissProgressDialog();
                // 111: download finished, 112: download failed or cancelled
                switch (msg.what) {
                    case 111:
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.debug("Download Complete");
                        }
                        downloadTask = null;
                        // The cast relies on the task sending the Attachment it was built with as
                        // the message object on success.
                        Attachment attachment = (Attachment) msg.obj;
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.debug("Download attachment : " + attachment);
                        }
                        // Documents, video and audio open straight after download; an image or an
                        // attachment with no type only produces the completion message.
                        if (attachment.getFileType() == AttachConstants.FileType.pdf) {
                            AttachmentUtils.openDocumentAttachment(activity, attachment);
                        } else if (attachment.getFileType() == AttachConstants.FileType.video) {
                            AttachmentUtils.openVideoAttachment(attachment, activity);
                        } else if (attachment.getFileType() == AttachConstants.FileType.audio) {
                            AttachmentUtils.openAudioAttachment(attachment, activity);
                        } else {
                            AppUtils.showMessage("", activity.getResources().getString(R.string.download_complete), 2, ConversationAdapter.this.activity);
                        }
                        break;
                    case 112:
                        if (Logger.isLoggable(Log.INFO)) {
                            Logger.debug("Download Fail");
                        }
                        downloadTask = null;
                        // A user cancel arrives as the CANCELLED marker and is silent; any other
                        // failure object shows the failure message.
                        if (!msg.obj.toString().equals(DownloadTask.CANCELLED)) {
                            AppUtils.showMessage(ConversationAdapter.this.activity.getResources().getString(R.string.download_fail), "", 2, ConversationAdapter.this.activity);
                        }
                        break;
                }
            }
        };

        // All three branches inflate the same card layout and holder, so the 1/2 sender
        // distinction from getItemViewType does not change the view here.
        switch (String.valueOf(viewType)) {

            default:
                View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_message_item, viewGroup, false);
                return new MessageViewHolder(view);
            case "1":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_message_item, viewGroup, false);
                return new MessageViewHolder(view);
            case "2":
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.card_message_item, viewGroup, false);
                return new MessageViewHolder(view);
        }
    }

    /**
     * The position must lie within 0..size of both lists, or add throws IndexOutOfBoundsException.
     * The notification uses indexOf, which finds the first equal element, so it matches position
     * unless an equal conversation already sits earlier in items.
     */
    public void addItemAt(final Conversation conversation, final int position) {

        if (Logger.isLoggable(Log.INFO)) {
            Logger.debug("addItem at specific position [" + position + "], message status [" + conversation.getContent() + "]");
        }

        allItems.add(position, conversation);
        items.add(position, conversation);
        notifyItemInserted(items.indexOf(conversation));
    }

    /**
     * Sorts the caller's list in place, newest first, and appends it after the existing items;
     * rows already present are not re-sorted. A time that is non-empty but not a number makes
     * parseLong throw out of the sort, and then nothing is added.
     */
    public void addItemsSorted(ArrayList<Conversation> inputItems) {
        Collections.sort(inputItems, new Comparator<Conversation>() {
            public int compare(Conversation ch1, Conversation ch2) {
                if(!TextUtils.isEmpty(ch1.getTime()) && !TextUtils.isEmpty(ch2.getTime())){
                    // Larger timestamps come first: times "100" and "200" return 1 here, so "200"
                    // is placed before "100".
                    if (Long.parseLong(ch1.getTime()) < Long.parseLong(ch2.getTime()))
                        return 1;
                    if (Long.parseLong(ch1.getTime()) > Long.parseLong(ch2.getTime()))
                        return -1;
                }
                // Reached when either time is empty or both times are equal. An empty time counts
                // as true, which sorts after false, so with times "" and "5" the result is 1 and
                // the empty one goes last; equal non-empty times give 0.
                return Boolean.compare(TextUtils.isEmpty(ch1.getTime()), TextUtils.isEmpty(ch2.getTime()));
            }
        });
        items.addAll(inputItems);
        allItems.addAll(inputItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks a message from the logged-in user and type 2 marks everything else,
        // including a null or empty sender.
        if (!TextUtils.isEmpty(getItem(position).getFromUserId())) {
            if (getItem(position).getFromUserId().equals(PreferenceStore.getUserId())) {
                return Integer.parseInt("1");
            } else {
                return Integer.parseInt("2");
            }
        } else {
            return Integer.parseInt("2");
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // Any exception while binding, for example a time that parseLong cannot read, falls into
        // the catch below, which blanks the header and hides the media frame.
        try {
            MessageViewHolder chatMessageViewHolder = ((MessageViewHolder) holder);
            final Conversation mCard = items.get(position);
            if (mCard != null) {
                chatMessageViewHolder.messageText.setText(Html.fromHtml(mCard.getContent()));

                // Posted so that the line count is read after the TextView has laid out the new
                // text. Each bind builds a fresh ReadMoreSetup, so the expanded flag starts false
                // again.
                chatMessageViewHolder.messageText.post(new ReadMoreSetup(ConversationAdapter.this,chatMessageViewHolder));

                chatMessageViewHolder.time.setText(AppUtils.formatRelativeTime(Long.parseLong(mCard.getTime())));

                // Sender details come first from the activity's shared users map; only when the
                // sender is absent from that map is the logged-in user's name and photo used from
                // preferences.
                if (ConversationTabActivity.users.containsKey(mCard.getFromUserId())) {
                    User user = ConversationTabActivity.users.get(mCard.getFromUserId());
                    if (user != null) {
                        chatMessageViewHolder.userName.setText(user.getName());
                        AppUtils.loadImageFromUrl(user.getImageThumbUrl(), chatMessageViewHolder.userPhoto, 1, activity);
                    }
                } else if (PreferenceStore.getUserId().equals(mCard.getFromUserId())) {
                    chatMessageViewHolder.userName.setText(PreferenceStore.getStringDefault("user_name"));
                    AppUtils.loadImageFromUrl(PreferenceStore.getStringDefault("user_pic_thumb_url"), chatMessageViewHolder.userPhoto, 1, activity);
                }

                // Rebuilt on every bind; the tile views created later keep references to this list
                // through their tags.
                final ArrayList<Attachment> mediaList = new ArrayList<>();
                Materials materials = mCard.getMaterials();
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("materials [" + materials + "]");
                }
                if (materials != null) {
                    ArrayList<com.dorvono.protocol.File> mediaFiles = (ArrayList<com.dorvono.protocol.File>) materials.getFiles();
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.debug("mediaFiles [" + mediaFiles + "]");
                    }
                    if (mediaFiles != null && mediaFiles.size() > 0) {
                        for (int j = 0; j < mediaFiles.size(); j++) {
                            com.dorvono.protocol.File docFile = mediaFiles.get(j);
                            if (docFile != null) {
                                Attachment attachment = new Attachment();

                                if (Logger.isLoggable(Log.INFO)) {
                                    Logger.debug("file.getName() [" + docFile.getName() + "]");
                                }

                                // Keeps only the last path segment, so a name like "a/b/c.jpg" is
                                // stored and looked up locally as "c.jpg".
                                String localName = localFileName(docFile.getName());

                                // A file with no usable name, or with no dot in its name, is
                                // skipped entirely and gets no tile.
                                if (localName != null && localName.contains(".")) {

                                    String postAttachmentExtension = AttachmentUtils.getFileExtension(localName);

                                    if (Logger.isLoggable(Log.INFO)) {
                                        Logger.debug("File extension [" + postAttachmentExtension + "]");
                                    }

                                    attachment.setFileName(localName);
                                    attachment.setFileUrl(docFile.getUrl());
                                    attachment.setFileExtension(postAttachmentExtension);
                                    // The post time is later used as the key for finding a running
                                    // download in DownloadRegistry.
                                    attachment.setAttachmentPostTime(Long.parseLong(mCard.getTime()));

                                    // The lists are compared as exact strings. An extension
                                    // matching none of them leaves the file type unset, but the
                                    // attachment is still added and shown as a tile.
                                    if (inExtensionList("jpg,jpeg,png,bmp,webp", postAttachmentExtension)) {
                                        attachment.setFileType(AttachConstants.FileType.image);
                                    } else if (inExtensionList("mp4,avi,3gp,ts,webm,mkv", postAttachmentExtension)) {
                                        attachment.setFileType(AttachConstants.FileType.video);
                                    } else if (inExtensionList("mp3,mpc,raw,amr,wma,wav,m3u,m4a,m4b,m4p,awb,mid,xmf,mxmf,rtttl,rtx,ota,imy,aac,flac", postAttachmentExtension)) {
                                        attachment.setFileType(AttachConstants.FileType.audio);
                                    } else if (inExtensionList("pdf,doc,docx,xls,xlsx,ppt,pptx,txt,zip,rar,csv", postAttachmentExtension)) {
                                        attachment.setFileType(AttachConstants.FileType.pdf);
                                    }
                                    mediaList.add(attachment);
                                }
                            }
                        }
                    }
                }

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("Media file total [" + mediaList.size() + "]");
                }

                // Clearing before the post removes the tiles a recycled holder still shows. The
                // post waits until the frame is measured so getWidth returns the real width, not
                // 0.
                if (mediaList.size() > 0) {
                    chatMessageViewHolder.mediaLayout.setVisibility(View.VISIBLE);
                    chatMessageViewHolder.mediaLayout.removeAllViews();
                    chatMessageViewHolder.mediaLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            int width = chatMessageViewHolder.mediaLayout.getWidth();
                            Log.i("TEST", "Layout width : " + chatMessageViewHolder.mediaLayout.getWidth());
                            // Cleared again inside the runnable because several binds can queue
                            // runnables for the same holder; each one empties the frame first, so
                            // only the last one's tiles remain.
                            chatMessageViewHolder.mediaLayout.removeAllViews();
                            layoutMediaViews(chatMessageViewHolder, mediaList, width);
                        }
                    });
                } else {
                    chatMessageViewHolder.mediaLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.logException(e);
            }
            // Resets the recycled row's leftover sender, photo and tiles; the message text set
            // earlier in the try is left as it is.
            MessageViewHolder failedHolder = (MessageViewHolder) holder;
            failedHolder.time.setText("");
            failedHolder.userName.setText("");
            failedHolder.userPhoto.setImageDrawable(null);
            failedHolder.mediaLayout.removeAllViews();
            failedHolder.mediaLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Wrapping both strings in commas forces whole-entry matches. For example, "p4" would be found
     * inside "mp4" by a plain contains, but ",p4," is not in ",mp4,avi,...,".
     */
    private static boolean inExtensionList(String list, String extension) {
        return ("," + list + ",").contains("," + extension + ",");
    }

    /**
     * Returns null for a null name, and for a base name that is empty, "." or "..". Those are the
     * cases where File.getName gives no usable file name.
     */
    private static String localFileName(String name) {
        if (name == null) {
            return null;
        }
        String baseName = new File(name).getName();
        if (baseName.isEmpty() || baseName.equals(".") || baseName.equals("..")) {
            return null;
        }
        return baseName;
    }

    /**
     * Positions tiles in the FrameLayout with absolute pixel offsets, so width must be the
     * measured frame width. One attachment fills the width at 300dp high; two are halves side by
     * side. For example, with width 1000px and 3dp equal to 6px, the second tile starts at x 506.
     */
    private void layoutMediaViews(ConversationAdapter.MessageViewHolder chatMessageViewHolder,
                                  ArrayList<Attachment> mediaList, int width) {
        if (Logger.isLoggable(Log.INFO)) {
            Logger.debug("updateMediaFromServer width [" + width + "]");
        }
        int length = mediaList.size();
        if (length == 1) {
            Attachment attachment = mediaList.get(0);
            if (Logger.isLoggable(Log.INFO)) {
                Logger.debug("attachment length 1 [" + attachment.toString() + "]");
            }
            View view = createMediaView(attachment, mediaList, 0);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, AppUtils.dpToPx(300));
            view.setLayoutParams(layoutParams);
            chatMessageViewHolder.mediaLayout.addView(view);
        } else if (length == 2) {

            for (int i = 0; i < length; i++) {
                Attachment attachment = mediaList.get(i);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("attachment length 2 [" + attachment.toString() + "]");
                }
                View view = createMediaView(attachment, mediaList, i);

                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(300));
                view.setLayoutParams(layoutParams);
                if (i == 1) {
                    view.setX(width / 2 + AppUtils.dpToPx(3));
                }

                view.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
                view.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
                chatMessageViewHolder.mediaLayout.addView(view);
            }

        } else if (length == 3) {

            // Three attachments use a tall left tile with two stacked right tiles. The lower right
            // tile starts at 178dp, which is one 175dp tile plus a 3dp gap.
            for (int i = 0; i < length; i++) {
                Attachment attachment = mediaList.get(i);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("attachment length 3 [" + attachment.toString() + "]");
                }
                View view = createMediaView(attachment, mediaList, i);

                if (i == 0) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(353));
                    view.setLayoutParams(layoutParams);
                } else if (i == 1) {
                    view.setX(width / 2 + AppUtils.dpToPx(3));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(175));
                    view.setLayoutParams(layoutParams);
                } else if (i == 2) {
                    view.setX(width / 2 + AppUtils.dpToPx(3));
                    view.setY(AppUtils.dpToPx(178));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(175));
                    view.setLayoutParams(layoutParams);
                }

                view.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
                view.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
                chatMessageViewHolder.mediaLayout.addView(view);
            }

        } else if (length >= 4) {

            // Only the first four attachments get tiles, whatever the list size. The right column
            // stacks three 116dp tiles at y 0, 119 and 238dp, each step being one tile plus a 3dp
            // gap. Extra attachments are reached through the counter overlay on the fourth tile.
            for (int i = 0; i < 4; i++) {
                Attachment attachment = mediaList.get(i);
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("attachment length 4 [" + attachment.toString() + "]");
                }
                View view = createMediaView(attachment, mediaList, i);

                if (i == 0) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(356));
                    view.setLayoutParams(layoutParams);
                } else if (i == 1) {
                    view.setX(width / 2 + AppUtils.dpToPx(3));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(116));
                    view.setLayoutParams(layoutParams);
                } else if (i == 2) {
                    view.setX(width / 2 + AppUtils.dpToPx(3));
                    view.setY(AppUtils.dpToPx(119));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(116));
                    view.setLayoutParams(layoutParams);
                } else if (i == 3) {
                    view.setX(width / 2 + AppUtils.dpToPx(3));
                    view.setY(AppUtils.dpToPx(238));
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width / 2, AppUtils.dpToPx(116));
                    view.setLayoutParams(layoutParams);
                }

                view.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
                view.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
                chatMessageViewHolder.mediaLayout.addView(view);
            }

        }
    }

    /**
     * Creates a new dialog on every call and replaces the field. Back presses and outside taps
     * cannot close it; only the handler or the cancel button end it.
     */
    public void showDownloadProgressDialog() {
        try {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setMessage("Downloading...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, (CharSequence) activity.getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            progressDialog.show();
            // The listener is put on the button view after show(), because AlertDialog creates its
            // buttons then. Replacing the view's listener also skips AlertDialog's automatic
            // dismiss. The dialog therefore stays open showing "Cancelling..." until the handler
            // receives the task's result and closes it.
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    cancelDownload();
                    try {
                        progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
                        progressDialog.setMessage("Cancelling...");
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(activity.getResources().getColor(R.color.colorPrimary));

            // The running task receives the dialog that is now on screen; a null task means there
            // is nothing to pass it to.
            if (downloadTask != null) {
                downloadTask.setProgressDialog(progressDialog);
            }
        } catch (Exception progressDialogException) {
            if (Logger.isLoggable(Log.INFO)) {
                Logger.debug("DownloadProgressDialog exception : " + progressDialogException.getMessage());
            }
        }
    }

    /**
     * Builds one tile and sets on it the tags that onClick reads back. The play icon appears only
     * for video, and the download button only for audio or video not yet saved in its local
     * folder.
     */
    private RelativeLayout createMediaView(Attachment attachment, final ArrayList<Attachment> mediaList, int position) {
        RelativeLayout relativeLayout = (RelativeLayout) View.inflate(this.activity, R.layout.post_media_view, null);
        ImageView imageView = relativeLayout.findViewById(R.id.postmain_media_image);
        ImageView playView = relativeLayout.findViewById(R.id.postmain_media_video_play);
        ImageView downloadView = relativeLayout.findViewById(R.id.postmain_media_download);
        TextView counterView = relativeLayout.findViewById(R.id.postmain_media_counter);
        View view = relativeLayout.findViewById(R.id.view_semi_transperent);

        if (attachment.getFileType() == AttachConstants.FileType.video) {
            playView.setVisibility(View.VISIBLE);
        } else {
            playView.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this reads as (video and missing from the video folder) or
        // (audio and missing from the audio folder).
        if (attachment.getFileType() == AttachConstants.FileType.video && !AppUtils.fileExists(AppUtils.getVideoDir(), attachment.getFileName()) ||
                attachment.getFileType() == AttachConstants.FileType.audio && !AppUtils.fileExists(AppUtils.getAudioDir(), attachment.getFileName())) {
            downloadView.setVisibility(View.VISIBLE);
            downloadView.setOnClickListener(this);
            downloadView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
            downloadView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
        } else {
            downloadView.setVisibility(View.GONE);
        }

        // Only the fourth tile of a list longer than four gets the overlay and counter. For
        // example, seven attachments show "+3", and tapping either view opens the whole list.
        if (mediaList.size() > 4 && position == 3) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(this);
            view.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
            view.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
            counterView.setVisibility(View.VISIBLE);
            counterView.setText("+" + (mediaList.size() - 4));
            counterView.setOnClickListener(this);
            counterView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
            counterView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
        } else {
            view.setVisibility(View.GONE);
            counterView.setVisibility(View.GONE);
        }

        // Sets the preview first so a locally saved video can replace the placeholder with its
        // real thumbnail just below.
        loadMediaPreview(attachment, imageView);

        if (attachment.getFileType() == AttachConstants.FileType.video && AppUtils.fileExists(AppUtils.getVideoDir(), attachment.getFileName())) {
            Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(new File(AppUtils.getVideoDir(), attachment.getFileName())
                    .getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
            if (thumbNail != null) {
                imageView.setImageBitmap(thumbNail);
            }
        }

        imageView.setOnClickListener(this);
        imageView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
        imageView.setTag(R.id.TAG_ATTACHMENT_ARRAY, mediaList);
        return relativeLayout;
    }

    /**
     * Images load from the local images folder when present, otherwise from the attachment URL.
     * Other types get a fixed icon, and an attachment with no type is left with the layout's
     * default image.
     */
    private void loadMediaPreview(Attachment attachment, ImageView imageView) {
        if (attachment.getFileType() == AttachConstants.FileType.image) {
            File imageFile = new File(AppUtils.getImagesDir(), attachment.getFileName());
            if (imageFile.exists()) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("file [" + imageFile + "] exist");
                }
                Glide.with(this.activity).load(imageFile).placeholder(R.drawable.ic_gray_colorbox_100).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(imageView);
            } else {
                AppUtils.loadImageGlide(attachment.getFileUrl(), imageView, 3,attachment.getFileName(), this.activity);
            }
        } else if (attachment.getFileType() == AttachConstants.FileType.video) {
            imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_video_squar));
        } else if (attachment.getFileType() == AttachConstants.FileType.audio) {
            imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_audio_squar));
        } else if (attachment.getFileType() == AttachConstants.FileType.pdf) {
            // The checks are ordered so that any extension containing "ppt" or "xls" is caught by
            // the first half of its test, which covers "pptx" and "xlsx" too.
            if (attachment.getFileExtension().toLowerCase().equals("doc") || attachment.getFileExtension().toLowerCase().equals("docx")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_word));
            } else if (attachment.getFileExtension().toLowerCase().contains("pdf")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_pdf));
            } else if (attachment.getFileExtension().toLowerCase().contains("ppt") || attachment.getFileExtension().toLowerCase().contains("pptx")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_power_point));
            } else if (attachment.getFileExtension().toLowerCase().contains("xls") || attachment.getFileExtension().toLowerCase().contains("xlsx")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_excel));
            } else if (attachment.getFileExtension().toLowerCase().contains("zip") || attachment.getFileExtension().toLowerCase().contains("rar")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_zip));
            } else if (attachment.getFileExtension().toLowerCase().contains("txt")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_text));
            } else if (attachment.getFileExtension().toLowerCase().contains("csv")) {
                imageView.setImageDrawable(this.activity.getResources().getDrawable(R.drawable.ic_media_text));
            }
        }
    }

    // Reattaches to a download already running for this post, if any
    private void ensureDownloadTask(long postTime) {
        // Does nothing while a task is already tracked. In that case the calling click creates no
        // new download and just shows the dialog for the task already running.
        if (downloadTask == null) {
            if (DownloadRegistry.hasDownload(postTime)) {
                downloadTask = DownloadRegistry.getDownload(postTime);
                if (downloadTask != null) {
                    // Points the registered task at this adapter's current handler so its result
                    // reaches the dialog and opener here.
                    downloadTask.setHandler(handler);
                }
            }
        }
    }

    private void cancelDownload() {
        if (downloadTask != null) {
            // Only sets the flag; downloadTask itself is cleared later, when the handler receives
            // 111 or 112.
            downloadTask.setCancelled(true);
        }
    }

    private void dismissProgressDialog() {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            // Nulled in finally so a later show starts from a fresh dialog even if dismiss threw.
            progressDialog = null;
        }
    }

    @Override
    public void onClick(View view) {

        // The overlay and counter on the fourth tile open ImageViewActivity with the full
        // attachment list, not just the tapped item.
        if (view.getId() == R.id.postmain_media_counter || view.getId() == R.id.view_semi_transperent) {
            ArrayList<Attachment> list = (ArrayList<Attachment>) view.getTag(R.id.TAG_ATTACHMENT_ARRAY);
            Intent intent = new Intent(activity, ImageViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_attachment_array", list);
            activity.startActivity(intent);
        } else if (view.getId() == R.id.postmain_media_download) {
            // The network check comes before the attachment is read, so a tap on an already saved
            // file without network also shows the no-internet dialog.
            if (!NetworkHelper.isNetworkAvailable(activity)) {
                NetworkHelper.showNoInternetDialog(activity);
                return;
            }

            Attachment attachment = (Attachment) view.getTag(R.id.TAG_ATTACHMENT_OBJ);
            // File presence is checked again at click time because a download may have finished
            // since the tile was built.
            if (attachment.getFileType() == AttachConstants.FileType.audio && !AppUtils.fileExists(AppUtils.getAudioDir(), attachment.getFileName())) {

                String audioUrl = attachment.getFileUrl();
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("audiourl [" + audioUrl + "]");
                }

                ensureDownloadTask(attachment.getAttachmentPostTime());
                if (downloadTask == null) {
                    downloadTask = new DownloadTask(activity, AppUtils.getAudioDir(), attachment.getFileName(),
                            attachment.getAttachmentPostTime(), audioUrl, handler, attachment);
                    downloadTask.execute();
                }
                showDownloadProgressDialog();
            } else if (attachment.getFileType() == AttachConstants.FileType.video && !AppUtils.fileExists(AppUtils.getVideoDir(), attachment.getFileName())) {

                String videoUrl = attachment.getFileUrl();
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("videourl [" + videoUrl + "]");
                }

                ensureDownloadTask(attachment.getAttachmentPostTime());
                if (downloadTask == null) {
                    downloadTask = new DownloadTask(activity, AppUtils.getVideoDir(), attachment.getFileName(),
                            attachment.getAttachmentPostTime(), videoUrl, handler, attachment);
                    downloadTask.execute();
                }
                showDownloadProgressDialog();
            } else
                AppUtils.showMessage("", activity.getResources().getString(R.string.media_already_downloaded), 1, activity);

        } else if (view.getId() == R.id.postmain_media_image) {

            Attachment attachment = (Attachment) view.getTag(R.id.TAG_ATTACHMENT_OBJ);
            ArrayList<Attachment> list = (ArrayList<Attachment>) view.getTag(R.id.TAG_ATTACHMENT_ARRAY);

            if (Logger.isLoggable(Log.INFO)) {
                Logger.debug("onClick media attachment : " + attachment + " , Attachment List:" + list);
            }

            if (attachment.getFileType() == AttachConstants.FileType.image) {
                activity.getWindow().setSoftInputMode(36);
                // Images open in the viewer only once they exist in the local images folder;
                // otherwise the user gets a not-yet-downloaded message.
                if (AppUtils.fileExists(AppUtils.getImagesDir(), attachment.getFileName())) {
                    Intent viewImageIntent = new Intent(activity, ViewImageActivity.class);
                    viewImageIntent.putExtra("extra_attachment_array", list);
                    viewImageIntent.putExtra("extra_attachment_obj", attachment);
                    viewImageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(viewImageIntent);
                } else {
                    AppUtils.showMessage("", activity.getResources().getString(R.string.image_not_downloaded_yet), 2, activity);
                }

            } else if (attachment.getFileType() == AttachConstants.FileType.audio) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("Audio File :" + attachment.getFileName());
                }
                AttachmentUtils.openAudioAttachment(attachment, activity);
            } else if (attachment.getFileType() == AttachConstants.FileType.pdf) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("Pdf File :" + attachment.getFileName());
                }

                // A missing document is downloaded first, and the handler opens it on success; one
                // already on disk opens right away.
                if (!AppUtils.fileExists(AppUtils.getDocsDir(), attachment.getFileName())) {

                    String pdfUrl = attachment.getFileUrl();
                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.debug("pdfurl [" + pdfUrl + "]");
                    }

                    ensureDownloadTask(attachment.getAttachmentPostTime());
                    if (downloadTask == null) {
                        downloadTask = new DownloadTask(activity, AppUtils.getDocsDir(), attachment.getFileName(),
                                attachment.getAttachmentPostTime(), pdfUrl, handler, attachment);
                        downloadTask.execute();
                    }
                    showDownloadProgressDialog();
                } else {
                    AttachmentUtils.openDocumentAttachment(activity, attachment);
                }
            } else if (attachment.getFileType() == AttachConstants.FileType.video) {
                if (Logger.isLoggable(Log.INFO)) {
                    Logger.debug("Video File :" + attachment.getFileName());
                }
                // Videos are handed to the opener directly on a tile tap, whether or not the file
                // is on disk.
                AttachmentUtils.openVideoAttachment(attachment, activity);
            }
        }
    }

    /**
     * Looks up each view of the message card once; mediaLayout is a FrameLayout so
     * layoutMediaViews can place tiles with setX and setY.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        protected TextView userName;
        protected RoundedImageView userPhoto;
        protected TextView time;
        protected TextView messageText;
        TextView readMoreButton;
        protected ImageView typeIcon;
        private FrameLayout mediaLayout;

        public MessageViewHolder(View view) {
            super(view);
            userName = view.findViewById(R.id.message_user_name);
            time = view.findViewById(R.id.message_text_time);
            messageText = view.findViewById(R.id.message_text_msg);
            readMoreButton = view.findViewById(R.id.message_text_readmore);
            typeIcon = view.findViewById(R.id.message_type_msg);
            userPhoto = view.findViewById(R.id.message_user_photo);
            mediaLayout = (FrameLayout) view.findViewById(R.id.message_media_frame_layout);
        }
    }


}
