/*
 * Shows a post's attachments from the intent extra "extra_attachment_array" as a vertical list,
 * and opens whichever one is tapped. Images go to ViewImageActivity. Videos and audio play from a
 * local file through a FileProvider URI, or in the media player when the file is missing or no app
 * accepts it. PDFs that are not yet in the docs directory are downloaded by a DownloadTask, which
 * shows a progress dialog and reports to the main-looper handler. The handler receives 111
 * (finished) and 112 (failed or cancelled) both from this screen's task and from the adapter's own
 * downloads, which share the same handler. onDestroy unhooks the tasks and dialogs from this
 * screen.
 */
package com.dorvono.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.AttachmentUtils;
import app.util.DownloadRegistry;
import app.util.DownloadTask;
import app.util.Logger;

import com.dorvono.R;
import com.dorvono.protocol.Attachment;

import java.io.File;
import java.util.ArrayList;

public class ImageViewActivity extends AppCompatActivity {
  
  RecyclerView recyclerView;
  /**
   * The list taken from the intent; the click listener indexes it by adapter position, and it is
   * the same list the adapter was built with.
   */
  private ArrayList<Attachment> attachments;
  AttachmentMediaAdapter adapter;
  
  /**
   * The single PDF download this screen tracks. It is set by resumeDownload or by a new task, and
   * cleared when the handler gets 111 or 112.
   */
  DownloadTask downloadTask;
  ProgressDialog progressDialog;
  /**
   * Built in onCreate on the main looper, so download results are handled on the UI thread and can
   * touch dialogs and start activities.
   */
  Handler handler;
  
  Bundle extras;
  
  // reattach to a download that is still running for this post
  private void resumeDownload(long postTime) {
    // Does nothing while a task is already held. A registered task found under the post time gets
    // this screen's handler, so its 111/112 message arrives here.
    if(downloadTask == null) {
      if(DownloadRegistry.hasDownload(postTime)) {
        downloadTask = DownloadRegistry.getDownload(postTime);
        if(downloadTask != null) {
          downloadTask.setHandler(handler);
        }
      }
    }
  }
  
  /**
   * Only raises the task's flag and does not close the dialog. The dialog stays until a 112
   * arrives; a cancelled task's message carries DownloadTask.CANCELLED, so no failure alert is
   * shown.
   */
  private void cancelDownload() {
    if(downloadTask != null) {
      downloadTask.setCancelled(true);
    }
  }
  
  /**
   * The finally block clears the field even if dismiss throws, so a later check sees no dialog.
   */
  private void dismissProgressDialog() {
    try {
      if ((progressDialog != null) && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }
    } catch (Exception e) {
      Logger.logException(e);
    }
    finally {
      progressDialog = null;
    }
  }
  
  /**
   * Builds a new dialog on every call. setCancelable(false) stops back or an outside touch from
   * hiding it, so the Cancel button and the handler are the only ways it closes.
   */
  public void showDownloadProgressDialog() {
    try {
      progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(getResources().getString(R.string.downloading));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setIndeterminate(false);
      progressDialog.setProgress(0);
      progressDialog.setCancelable(false);
      // The button is first registered with no listener; getButton returns null until show(), so
      // the real listener can only be set afterwards.
      progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), (DialogInterface.OnClickListener) null);
      progressDialog.show();
      
      // A View.OnClickListener set directly on the button replaces the dialog's own click
      // handling, so a tap on Cancel no longer dismisses the dialog.
      progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          
          cancelDownload();
          
          try {
            // The button is disabled and the text changed to "cancelling", so the user sees the
            // request was taken while the task winds down.
            progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            progressDialog.setMessage(getResources().getString(R.string.cancelling));
          } catch (Exception e) {
            Logger.logException(e);
          }
        }
      });
      progressDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
      
      // Gives the running task this dialog; onDestroy hands it null again.
      if (downloadTask != null) {
        downloadTask.setProgressDialog(progressDialog);
      }
    } catch (Exception e) {
      // A failure while building the dialog is only logged; the download itself keeps running.
      if(Logger.isLoggable(Log.INFO))Logger.log("DownloadProgressDialog exception : " + e.getMessage());
    }
    
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_imageview);
    
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);
  
    recyclerView = (RecyclerView) findViewById(R.id.imageview_recycler);
    
    // A what value other than 111 or 112 still closes both dialogs and releases the adapter's
    // task, but does nothing else.
    handler = new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        if(Logger.isLoggable(Log.INFO))Logger.log("handleMessage : " + msg.what);
        dismissProgressDialog();
        // The list's own downloads report here as well: their dialog closes and their task is let go.
        if (adapter.progressDialog != null) adapter.progressDialog.dismiss();
        adapter.downloadTask = null;
        switch (msg.what) {
          // download finished
          case 111:
            if(Logger.isLoggable(Log.INFO))Logger.log("Download Complete");
            // The finished task is let go, so the next file's tap starts its own download.
            downloadTask = null;
            Attachment attachment = (Attachment) msg.obj;
            if(Logger.isLoggable(Log.INFO))Logger.log("Download attachment : "+ attachment);
            if(Logger.isLoggable(Log.INFO))Logger.log("Download attachment : "+ attachment.getFileType());
            // Picks the viewer by type: PDF opens the document, while video and audio go to their
            // players. Any other type, such as an image fetched from the list, only shows a
            // "download complete" message.
            if (attachment.getFileType() == AttachConstants.FileType.pdf) {
              AttachmentUtils.openDocumentAttachment(ImageViewActivity.this, attachment);
            } else if (attachment.getFileType() == AttachConstants.FileType.video) {
              AttachmentUtils.openVideoAttachment(attachment, ImageViewActivity.this);
            }else if (attachment.getFileType() == AttachConstants.FileType.audio) {
              AttachmentUtils.openAudioAttachment(attachment, ImageViewActivity.this);
            }else{
              AppUtils.showMessage("",ImageViewActivity.this.getResources().getString(R.string.download_complete), 2, ImageViewActivity.this);
            }
            break;
          // download failed or was cancelled
          case 112:
            if(Logger.isLoggable(Log.INFO))Logger.log("Download Fail");
            // The task is dropped so the next PDF tap builds a new one, as on 111.
            downloadTask = null;
            // For 112 the object's text decides the alert: a cancel is silent, and any other
            // failure shows "download fail".
            if (!(msg.obj.toString()).equals(DownloadTask.CANCELLED)) {
              AppUtils.showMessage(getResources().getString(R.string.download_fail), "", 2, ImageViewActivity.this);
            }
            break;
        }
      }
    };
    
    extras = getIntent().getExtras();
  
    // Without extras no adapter or click listener is created, and the list stays empty.
    if (extras != null) {
      attachments = (ArrayList<Attachment>) extras.get("extra_attachment_array");
      
      if(Logger.isLoggable(Log.INFO))Logger.log("attachment :" + attachments);
  
      recyclerView.setHasFixedSize(true);
      LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
  
      recyclerView.setLayoutManager(mLayoutManager);
  
      adapter = new AttachmentMediaAdapter(this, attachments);
      // Downloads started from the list's own icons and images report to this screen's handler.
      adapter.handler = handler;
      recyclerView.setAdapter(adapter);
      
      adapter.setMediaClickListener(new AttachmentMediaAdapter.OnMediaClickListener()
      {
        @Override
        public void onItemClick(View view, int position) {
  
          // The position comes from the adapter built over this same list, so it indexes
          // attachments directly.
          Attachment a = attachments.get(position);
  
          if(Logger.isLoggable(Log.INFO))Logger.log("ImagView imagearr size [" + attachments.size() + "], attachment : " + a);
  
          if (a != null) {
            if (a.getFileType() == AttachConstants.FileType.image) {
              Intent intent = new Intent(ImageViewActivity.this, ViewImageActivity.class);
              intent.putExtra("extra_attachment_array", attachments);
              intent.putExtra("extra_attachment_obj", a);
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              startActivity(intent);
            } else if (a.getFileType() == AttachConstants.FileType.video) {
  
              // open media player if video not downloaded yet
              if (!AppUtils.fileExists(AppUtils.getVideoDir(), a.getFileName())) {
                AttachmentUtils.openInMediaPlayer(ImageViewActivity.this, a);
              } else {
                Intent videoIntent = new Intent();
                videoIntent.setAction(Intent.ACTION_VIEW);
                File file = new File(AppUtils.getVideoDir(), a.getFileName());
                // The authority is the package name plus ".provider" and must match a FileProvider
                // declared in the manifest; otherwise getUriForFile throws
                // IllegalArgumentException.
                Uri data = FileProvider.getUriForFile(ImageViewActivity.this, getApplicationContext().getPackageName() + ".provider", file);
                // setFlags replaces any earlier flags. FLAG_GRANT_READ_URI_PERMISSION lets the
                // receiving app read the content URI, and NEW_TASK is added on top just before
                // launch.
                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                videoIntent.setFlags(flags);
                videoIntent.setDataAndType(data, "video/*");
                if (videoIntent.resolveActivity(getPackageManager()) != null) {
                  videoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(videoIntent);
                } else {  // if no app found to open that particular type of file
                  AppUtils.showMessage("", ImageViewActivity.this.getResources().getString(R.string.no_application_found), 1, ImageViewActivity.this);
                  // it will show video in the android mediaplayer
                  AttachmentUtils.openInMediaPlayer(ImageViewActivity.this, a);
                }
              }
            } else if (a.getFileType() == AttachConstants.FileType.audio) {
              // open media player if audio not downloaded yet
  
              if (!AppUtils.fileExists(a.getFile().getParent() + "/", a.getFileName())) {
                AttachmentUtils.openInMediaPlayer(ImageViewActivity.this, a);
              } else {
                Intent audioIntent = new Intent();
                audioIntent.setAction(Intent.ACTION_VIEW);
                File file = new File(a.getFile().getParent(), a.getFileName());
                Uri data = FileProvider.getUriForFile(ImageViewActivity.this, getApplicationContext().getPackageName() + ".provider", file);
  
                int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP;
                flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                audioIntent.setFlags(flags);
  
                audioIntent.setDataAndType(data, "audio/*");
                if (audioIntent.resolveActivity(getPackageManager()) != null) {
                  audioIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  startActivity(audioIntent);
                } else {//if no app found to open that particular type of file
                  AppUtils.showMessage("", ImageViewActivity.this.getResources().getString(R.string.no_application_found), 1, ImageViewActivity.this);
                  // it will show audio in the android mediaplayer
                  AttachmentUtils.openInMediaPlayer(ImageViewActivity.this, a);
                }
              }
            } else if (a.getFileType() == AttachConstants.FileType.pdf) {
              if(Logger.isLoggable(Log.INFO))Logger.log("Pdf File :"+a.getFileName());
              // Only a PDF missing from the docs directory is downloaded. Once the file exists, a
              // tap opens it directly.
              if (!AppUtils.fileExists(AppUtils.getDocsDir(), a.getFileName())) {
                String pdfurl = a.getFileUrl();
                if(Logger.isLoggable(Log.INFO))Logger.log("pdfurl ["+pdfurl+"]");
                // Tries the registry first, so reopening this screen while a download for the same
                // post time is still running reattaches to it instead of starting a second one.
                resumeDownload(a.getAttachmentPostTime());
                if (downloadTask == null) {
                  downloadTask = new DownloadTask(ImageViewActivity.this,
                      AppUtils.getDocsDir(), a.getFileName(), a.getAttachmentPostTime(),
                      pdfurl,handler,a);
                  
                  downloadTask.execute();
                }
  
                // Shown after the task is set, so the dialog is handed to that task, whether
                // resumed or new.
                showDownloadProgressDialog();
              } else {
                AttachmentUtils.openDocumentAttachment(ImageViewActivity.this, a);
              }
            }
          }
  
        }
      });
    }
  }
  
  // A running download goes on and is picked up again by a tap on its file; neither it nor a
  // result already sent reaches this closed screen, and its dialog closes with it.
  @Override
  protected void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (downloadTask != null) {
      downloadTask.setHandler(null);
      downloadTask.setProgressDialog(null);
    }
    // A dialog still showing when the activity is destroyed would leak its window, so both are
    // closed before super.onDestroy().
    dismissProgressDialog();
    // The adapter exists only when the intent had extras.
    if (adapter != null) {
      if (adapter.downloadTask != null) {
        adapter.downloadTask.setHandler(null);
        adapter.downloadTask.setProgressDialog(null);
      }
      if (adapter.progressDialog != null) adapter.progressDialog.dismiss();
    }
    super.onDestroy();
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // The up arrow acts like back; the superclass result is still returned.
    if(item.getItemId() == android.R.id.home) {
      onBackPressed();
    }
    return super.onOptionsItemSelected(item);
  }
}
