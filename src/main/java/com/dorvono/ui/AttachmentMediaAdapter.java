/*
 * Shows a list of post attachments as media tiles. Each tile's picture and overlay icons depend on
 * the attachment's file type and on whether its file is already in the local media directories.
 * Binding builds a fresh tile per row and loads one of four kinds of picture: an image, a cached
 * video thumbnail, a video frame fetched in the background, or a fixed icon. It then tags the
 * picture and download views with the attachment and the whole list. Taps on those views come back
 * to the adapter's onClick, which opens a local file, hands the attachment to a media player, or
 * starts or adopts a DownloadTask and shows a progress dialog whose cancel button flags that task.
 * The downloadTask and progressDialog fields are shared by every row, so while a task is held a
 * new download tap reuses it instead of starting another.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.DownloadRegistry;
import app.util.DownloadTask;
import app.util.Logger;
import app.util.NetworkHelper;

import com.dorvono.R;
import com.dorvono.protocol.Attachment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The adapter itself is the click listener for the picture and download views of every tile. Taps
 * on a holder's frame go through the holder and OnMediaClickListener instead.
 */
public class AttachmentMediaAdapter extends RecyclerView.Adapter<AttachmentMediaAdapter.MediaViewHolder>

        implements View.OnClickListener {

    /**
     * Held as passed in and read by position on bind. The same list is stored in each tile's tags
     * and sent to ViewImageActivity when an image is opened.
     */
    private ArrayList<Attachment> attachments;
    Context context;
    /**
     * Given to every DownloadTask this adapter creates, and set on any task adopted from
     * DownloadRegistry.
     */
    Handler handler;
    /**
     * One download task is kept per adapter, not per attachment. It is never cleared here: the
     * host screen's handler lets it go when the download reports back.
     */
    DownloadTask downloadTask;
    /**
     * The most recently shown download dialog. Each showDownloadProgressDialog call replaces it,
     * and the cancel button's listener reads this field, so it acts on the newest dialog.
     */
    ProgressDialog progressDialog = null;

    /**
     * Both references are kept as given. The list must be non-null, because getItemCount reads its
     * size.
     */
    public AttachmentMediaAdapter(Context context, ArrayList<Attachment> attachments){
        this.context = context;
        this.attachments = attachments;
    }

    /**
     * Every holder wraps a card_imageview layout whose frame stays empty until onBindViewHolder
     * adds a media tile.
     */
    @Override
    public MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_imageview, parent, false);

        MediaViewHolder viewHolder = new MediaViewHolder(v);

        return viewHolder;
    }

    /**
     * Keeps only the frame. The tile inside is rebuilt on every bind, so the holder carries no
     * per-attachment state.
     */
    public class MediaViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FrameLayout frameView;

        public MediaViewHolder(View itemView) {
            super(itemView);

            frameView = (FrameLayout) itemView.findViewById(R.id.frame_image_view);
            frameView.setOnClickListener(this);

        }

        /**
         * getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row is being removed
         * or is not yet laid out, and that value is passed on to the listener unchanged.
         */
        @Override
        public void onClick(View view) {

            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }

        }
    }

    @Override
    public void onBindViewHolder(MediaViewHolder holder, int position) {
        Attachment attachment = attachments.get(position);
        if(Logger.isLoggable(Log.INFO)) {
            Logger.log("ImagView attachment : "+ attachment);
        }
        holder.frameView.removeAllViews();
        // A null entry leaves the frame blank rather than failing, because the old views were
        // already removed above.
        if (attachment != null) {
            RelativeLayout mediaView =
                    createMediaView(attachment,attachments);
            // Views from an earlier binding are removed above, so a recycled frame holds only
            // this media view.
            holder.frameView.addView(mediaView);

        }

    }

    /**
     * Builds a detached tile from post_media_view. The play overlay marks videos, and both the
     * download icon and the picture carry the attachment and the whole list as tags, which onClick
     * reads back.
     */
    private RelativeLayout createMediaView(Attachment attachment,
                                           ArrayList<Attachment> attachmentList) {
        RelativeLayout mediaWrapper = (RelativeLayout) View.inflate(context,
                R.layout.post_media_view, null);
        RelativeLayout mainLayout = (RelativeLayout) mediaWrapper.findViewById(R.id.postmain_media_layout);
        ImageView imageView = (ImageView) mediaWrapper
                .findViewById(R.id.postmain_media_image);
        ImageView playView = (ImageView) mediaWrapper
                .findViewById(R.id.postmain_media_video_play);
        ImageView downloadImg = (ImageView) mediaWrapper
                .findViewById(R.id.postmain_media_download);

        if(attachment.getFileType() == AttachConstants.FileType.video){
            playView.setVisibility(View.VISIBLE);
        }else{
            playView.setVisibility(View.GONE);
        }

        // Only a video or audio file missing from its local directory shows the download overlay.
        // Images and documents never do; a document is downloaded by tapping its picture instead.
        if((attachment.getFileType() == AttachConstants.FileType.video && !AppUtils.fileExists(AppUtils.getVideoDir(),
                attachment.getFileName())) ||
                (attachment.getFileType() == AttachConstants.FileType.audio && !AppUtils.fileExists(AppUtils.getAudioDir(),
                        attachment.getFileName()))){
            downloadImg.setVisibility(View.VISIBLE);
        }else
            downloadImg.setVisibility(View.GONE);

        // The adapter is the single listener for all tiles, so onClick finds the tapped row's
        // attachment through these tags rather than through a position.
        downloadImg.setOnClickListener(this);
        downloadImg.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
        downloadImg.setTag(R.id.TAG_ATTACHMENT_ARRAY, attachmentList);

        // Sets the default picture first. For a video already on disk, the frame decoded below
        // then replaces it when one can be read.
        setAttachmentMedia2(attachment,imageView);

        if(attachment.getFileType() == AttachConstants.FileType.video && AppUtils.fileExists(AppUtils.getVideoDir(),
                attachment.getFileName())){

            String fileName = new File(AppUtils.getVideoDir(), attachment.getFileName()).getAbsolutePath();
            int kind = MediaStore.Video.Thumbnails.FULL_SCREEN_KIND;
            // createVideoThumbnail runs on the calling thread, so this decode happens during
            // binding on the UI thread. A null result keeps the picture set above. A frame that
            // setAttachmentMedia2 is still fetching in the background can arrive later and replace
            // this one.
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(fileName, kind);

            if(bitmap != null){
                imageView.setImageBitmap(bitmap);
            }
        }

        imageView.setOnClickListener(this);
        imageView.setTag(R.id.TAG_ATTACHMENT_OBJ, attachment);
        imageView.setTag(R.id.TAG_ATTACHMENT_ARRAY, attachmentList);

        return mediaWrapper;
    }

    /**
     * Picks the tile picture by file type. Images load through Glide, videos use a cached
     * thumbnail or a frame pulled from the remote URL, and audio and documents get fixed icons.
     * Any other type keeps whatever the freshly inflated layout shows.
     */
    private void setAttachmentMedia2(final Attachment attachment,
               ImageView imageView) {

        if (attachment.getFileType() == AttachConstants.FileType.image) {

            File file = new File(AppUtils.getImagesDir(), attachment.getFileName());

            if(Logger.isLoggable(Log.INFO)){
                Logger.log("setAttachmentMedia() :: File : "+file.getAbsolutePath());
            }

            // Called for every image whether or not the file is on disk. The branch below then
            // starts a second load into the same view.
            AppUtils.loadImageFromUrl(attachment.getFileUrl(),
                    imageView, 3,context);

            if (file.exists()) {

                if (Logger.isLoggable(Log.INFO)) {
                    Logger.log("file1 [" + file + "] exist");
                }

                Glide
                        .with(context)
                        .load(file)
                        .into(imageView);
            }else{

                AppUtils.loadImageGlide(attachment.getFileUrl(),
                        imageView, 3,
                        attachment.getFileName(), context);
            }

        }else if(attachment.getFileType() == AttachConstants.FileType.video) {

            // The thumbnail cache is keyed by the attachment's file name. It is the same name the
            // background task below saves its frame under.
            if (!TextUtils.isEmpty(attachment.getFileName()) &&
                    new File(AppUtils.getThumbDir(),attachment.getFileName()).exists()) {

                File thumbFile = new File(AppUtils.getThumbDir(),
                        attachment.getFileName());

                Glide.with(context).load(thumbFile).into(imageView);

            } else {

                // setDataSource with a URL reads from the network, so the frame is fetched off the
                // UI thread. The task captures this imageView, so the frame is set on the view it
                // started for even if a rebind has since removed that tile from its frame.
                new android.os.AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... voids) {

                        Bitmap bitmap = null;
                        MediaMetadataRetriever mediaMetadataRetriever = null;
                        // An empty URL skips the fetch, and the task returns null.
                        if (!TextUtils.isEmpty(attachment.getFileUrl())) {
                            try {
                                mediaMetadataRetriever = new MediaMetadataRetriever();
                                mediaMetadataRetriever.setDataSource(attachment.getFileUrl(), new HashMap<String, String>());
                                // The time is in microseconds, so 1000L asks for the sync frame at
                                // or before the 1 ms mark.
                                bitmap = mediaMetadataRetriever.getFrameAtTime(1000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } finally {
                                if (mediaMetadataRetriever != null) {
                                    try {
                                        // release declares IOException, which is rethrown
                                        // unchecked here.
                                        mediaMetadataRetriever.release();
                                    } catch (IOException e) {
                                        throw new RuntimeException(e);
                                    }
                                }
                            }
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        super.onPostExecute(bitmap);

                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                        // The saved file is what the cached-thumbnail branch above looks for, so
                        // once it exists later binds load it from disk instead of fetching from
                        // the URL again.
                        if (!TextUtils.isEmpty(AppUtils.getThumbDir()) &&
                                !TextUtils.isEmpty(attachment.getFileName())) {
                            AttachmentUtils.saveBitmapToFile(bitmap, AppUtils.getThumbDir(),
                                    attachment.getFileName());
                        }

                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                }.execute();

            }

        } else if (attachment.getFileType() == AttachConstants.FileType.audio) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_audio));

        } else if (attachment.getFileType() == AttachConstants.FileType.pdf) {

            // All document kinds share the pdf type and are told apart by extension, which must be
            // non-null here. Word is matched exactly, while the other checks use contains, so
            // "xlsx" is already caught by the "xls" test and "pptx" by "ppt". An extension that
            // matches none keeps the layout's default picture.
            if (attachment.getFileExtension().toLowerCase().equals("doc") ||
                    attachment.getFileExtension().toLowerCase().equals("docx")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_word));

            } else if (attachment.getFileExtension().toLowerCase()
                    .contains("pdf")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_pdf));

            } else if (attachment.getFileExtension().toLowerCase()
                    .contains("ppt") ||
                    attachment.getFileExtension().toLowerCase()
                            .contains("pptx")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_power_point));

            } else if (attachment.getFileExtension().toLowerCase()
                    .contains("xls") ||
                    attachment.getFileExtension().toLowerCase()
                            .contains("xlsx")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_excel));

            } else if (attachment.getFileExtension().toLowerCase()
                    .contains("zip") ||
                    attachment.getFileExtension().toLowerCase()
                            .contains("rar")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_zip));

            } else if (attachment.getFileExtension().toLowerCase()
                    .contains("txt")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_text));

            } else if (attachment.getFileExtension().toLowerCase()
                    .contains("csv")) {

                imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_media_text));

            }
        }
    }

    /**
     * Receives taps on a holder's frame. While it is null, those taps are ignored.
     */
    OnMediaClickListener listener;

    public interface OnMediaClickListener {
        void onItemClick(View itemView, int position);
    }

    public void setMediaClickListener(OnMediaClickListener listener){
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return attachments.size();
    }

    /**
     * Acts only when no task is held yet. It adopts the task DownloadRegistry keeps for this post
     * time and points it at this adapter's handler, so a download started earlier is followed
     * rather than started twice. When a task is already held it is kept, even if it belongs to
     * another attachment, and the callers then start nothing new.
     */
    private void attachDownloadHandler(long postTime) {

        if(Logger.isLoggable(Log.DEBUG)){
            Logger.log("setDownloadMediaFileandHandler:: id: "+postTime + ", mDownloadMedia: "+ downloadTask);
        }

        if (downloadTask == null) {

            if (DownloadRegistry.hasDownload(postTime)) {
                downloadTask = DownloadRegistry.getDownload(postTime);
            }

            if(downloadTask != null){
                downloadTask.setHandler(handler);
            }

        }
    }

    /**
     * Only sets the cancelled flag, and how the task reacts is up to DownloadTask. With no task
     * held, a cancel tap changes just the dialog.
     */
    private void cancelDownload() {
        if (downloadTask != null) {
            downloadTask.setCancelled(true);
        }
    }


    /**
     * Handles taps on the two tagged tile views: the download overlay and the picture.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.postmain_media_download){

            // The network check comes first, so an offline tap shows the no-internet dialog even
            // when the file is already on disk.
            if (!(NetworkHelper.isNetworkAvailable(context))) {
                NetworkHelper.showNoInternetDialog(context);
            } else {

                Attachment attachment = (Attachment) view.getTag(R.id.TAG_ATTACHMENT_OBJ);

                // The file check is repeated because the file may have arrived since the tile was
                // built. In that case the tap falls through to the already-downloaded message.
                if (attachment.getFileType() == AttachConstants.FileType.audio && !AppUtils.fileExists(AppUtils.getAudioDir(),
                        attachment.getFileName())) {
                    String audioUrl = attachment.getFileUrl();

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("audiourl [" + audioUrl + "]");
                    }

                    attachDownloadHandler(attachment.getAttachmentPostTime());

                    if (downloadTask == null) {

                        downloadTask = new DownloadTask(context, AppUtils.getAudioDir(),
                                attachment.getFileName(), attachment.getAttachmentPostTime(),
                                audioUrl, handler, attachment);

                        downloadTask.execute();
                    }

                    // Shown whether a new task was started or an existing one adopted, and
                    // showDownloadProgressDialog hands the dialog to whichever task is held.
                    showDownloadProgressDialog();

                }else if (attachment.getFileType() == AttachConstants.FileType.video && !AppUtils.fileExists(AppUtils.getVideoDir(),
                        attachment.getFileName())) {

                    String videoUrl = attachment.getFileUrl();

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("videourl [" + videoUrl + "]");
                    }

                    attachDownloadHandler(attachment.getAttachmentPostTime());

                    if (downloadTask == null) {

                        downloadTask = new DownloadTask(context, AppUtils.getVideoDir(),
                                attachment.getFileName(), attachment.getAttachmentPostTime(),
                                videoUrl, handler, attachment);

                        downloadTask.execute();
                    }

                    showDownloadProgressDialog();

                }else{
                    AppUtils.showMessage("", context.getResources().getString(R.string.media_already_downloaded),
                            Toast.LENGTH_LONG, context);
                }

            }

        }else if (view.getId() == R.id.postmain_media_image) {

            // These tags were set in createMediaView, and the unchecked cast of the list relies on
            // that.
            Attachment attachment = (Attachment) view
                    .getTag(R.id.TAG_ATTACHMENT_OBJ);
            ArrayList<Attachment> attachmentList =
                    (ArrayList<Attachment>) view
                            .getTag(R.id.TAG_ATTACHMENT_ARRAY);

            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("onClick media attachment : " + attachment+" , Attachment List:"+attachmentList);
            }

            if (attachment.getFileType() == AttachConstants.FileType.image) {

                // An image opens in ViewImageActivity only once it is on disk, and the full list
                // goes along with the tapped attachment. FLAG_ACTIVITY_NEW_TASK allows the start
                // from a context that is not an activity.
                if(AppUtils.fileExists(AppUtils.getImagesDir(),
                        attachment.getFileName())){

                    Intent intent = new Intent(context,
                            ViewImageActivity.class);
                    intent.putExtra("extra_attachment_array", attachmentList);
                    intent.putExtra("extra_attachment_obj", attachment);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);

                }else{
                    AppUtils.showMessage("", context.getResources().getString(R.string.image_not_downloaded_yet),
                            2, context);
                }

            } else if (attachment.getFileType() == AttachConstants.FileType.audio) {
                if(Logger.isLoggable(Log.INFO)){
                    Logger.log("Audio File :"+attachment.getFileName());
                }

                // Audio that is not yet on disk is not downloaded here; the attachment itself goes
                // to openInMediaPlayer.
                if(!AppUtils.fileExists(AppUtils.getAudioDir(),
                        attachment.getFileName())){

                    AttachmentUtils.openInMediaPlayer(context, attachment);

                }else {
                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    File file = new File(AppUtils.getAudioDir(),
                            attachment.getFileName());

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Audio File : " + file);
                    }

                    // The local file is shared through a FileProvider whose authority is the
                    // package name plus ".provider". getUriForFile throws IllegalArgumentException
                    // if that authority or the file's directory is not covered by a declared
                    // provider.
                    Uri uri = FileProvider.getUriForFile(context,
                            context.getApplicationContext()
                                    .getPackageName() + ".provider", file);


                    // setFlags replaces any earlier flags, and FLAG_GRANT_READ_URI_PERMISSION lets
                    // the receiving player read the content URI. NEW_TASK is added later with
                    // addFlags so this grant is kept.
                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "audio/*");

                    // When no installed app handles the type, a message is shown and the in-app
                    // player is tried as a fallback.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else{
                        AppUtils.showMessage("", context.getResources().getString(R.string.no_application_found),
                                Toast.LENGTH_LONG, context);

                        AttachmentUtils.openInMediaPlayer(context, attachment);
                    }
                }
            } else if (attachment.getFileType() == AttachConstants.FileType.pdf) {
                if(Logger.isLoggable(Log.INFO)){
                    Logger.log("Pdf File :"+attachment.getFileName());
                }

                // Documents are downloaded by tapping the picture, sharing the same task field and
                // dialog as the overlay path. Once on disk, a tap opens them instead.
                if(!AppUtils.fileExists(AppUtils.getDocsDir(),
                        attachment.getFileName())){

                    String docurl = attachment.getFileUrl();

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("pdfurl [" + docurl + "]");
                    }

                    attachDownloadHandler(attachment.getAttachmentPostTime());

                    if (downloadTask == null) {

                        downloadTask = new DownloadTask(context, AppUtils.getDocsDir(),
                                attachment.getFileName(), attachment.getAttachmentPostTime(),
                                docurl, handler, attachment);

                        downloadTask.execute();
                    }

                    showDownloadProgressDialog();

                }else
                    AttachmentUtils.openDocumentAttachment(context, attachment);

            } else if (attachment.getFileType() == AttachConstants.FileType.video) {

                // Handled like audio: a missing file goes to the in-app player, and a local one is
                // offered to other apps through the FileProvider.
                if(!AppUtils.fileExists(AppUtils.getVideoDir(),
                        attachment.getFileName())){

                    AttachmentUtils.openInMediaPlayer(context, attachment);

                }else {

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);

                    File file = new File(AppUtils.getVideoDir(),
                            attachment.getFileName());

                    if(Logger.isLoggable(Log.INFO)){
                        Logger.log("uploadCourseImage() :: File : "+file.getAbsolutePath());
                    }

                    if (Logger.isLoggable(Log.INFO)) {
                        Logger.log("Video File : " + file);
                    }

                    Uri uri = FileProvider.getUriForFile(context,
                            context.getApplicationContext()
                                    .getPackageName() + ".provider", file);


                    intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setDataAndType(uri, "video/*");

                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }else{
                        AppUtils.showMessage("", context.getResources().getString(R.string.no_application_found),
                                Toast.LENGTH_LONG, context);

                        AttachmentUtils.openInMediaPlayer(context, attachment);
                    }
                }
            }

        }

    }

    /**
     * Builds a new non-cancellable horizontal dialog at progress 0 on each call and stores it in
     * progressDialog. The dialog is only passed to a task that already exists, so callers run this
     * after creating or adopting the task.
     */
    public void showDownloadProgressDialog(){

        try {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getResources().getString(R.string.downloading));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setIndeterminate(false);
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            // The negative button is added with a null listener just so the dialog creates it.
            // getButton returns it only after show(), which is why its real listener is attached
            // below.
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    context.getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
            progressDialog.show();
            // Setting a View listener on the button replaces the dialog's own handling, so a
            // cancel tap flags the task, disables the button and relabels the dialog without
            // dismissing it.
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cancelDownload();
                            try {
                                progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(
                                        false);
                                progressDialog.setMessage(context.getResources().getString(R.string.cancelling));
                            } catch (Exception e) {
                                Logger.logException(e);
                            }

                        }
                    });
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(
                    context.getResources().getColor(R.color.colorPrimary));

            if (downloadTask != null) {
                downloadTask.setProgressDialog(progressDialog);
            }
        }
        catch(Exception e){
            // Failures while building or showing the dialog are only logged, and only when INFO
            // logging is on.
            if (Logger.isLoggable(Log.INFO)) {
                Logger.log("DownloadProgressDialog exception : " + e.getMessage());
            }
        }
    }


}
