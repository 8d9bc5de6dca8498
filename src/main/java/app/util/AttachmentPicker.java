package app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import app.util.AttachConstants.FileType;

import com.dorvono.util.Recorder;

import java.io.File;

/**
 * Starts the screens that pick or capture an attachment for the given activity. A picked file
 * comes back to onActivityResult with request code 112 and its content Uri in the data; a capture
 * comes back with 102: the camera's file is at getCapturedFilePath(), and the recorder returns its
 * file path in the "output" extra.
 */
public class AttachmentPicker {

    /**
     * The attach sheet's cells: 0 gallery, 1 camera, 2 video, 3 audio, 4 documents.
     */
    public static String[] typeLabels = {"Gallery", "Camera", "Video", "Audio", "Document"};
    public static int[] typeIcons = {android.R.drawable.ic_menu_gallery, android.R.drawable.ic_menu_camera,
            android.R.drawable.ic_media_play, android.R.drawable.ic_btn_speak_now, android.R.drawable.ic_menu_agenda};

    private final Activity activity;
    private String capturedFilePath = "";

    public AttachmentPicker(Activity activity) {
        this.activity = activity;
    }

    public void pickFile(FileType fileType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        switch (fileType) {
            case image:
                intent.setType("image/*");
                break;
            case video:
                intent.setType("video/*");
                break;
            case audio:
                intent.setType("audio/*");
                break;
            default:
                // pdf stands for every document kind
                intent.setType("*/*");
                break;
        }
        activity.startActivityForResult(intent, 112);
    }

    /**
     * Images and videos are taken by the camera app into a new file in the upload folder; audio
     * is recorded by the app's own Recorder.
     */
    public void capture(FileType fileType) {
        String name = "capture_" + System.currentTimeMillis();
        if (fileType == FileType.audio) {
            Intent intent = new Intent(activity, Recorder.class);
            intent.putExtra("extra_filepath", new File(AppUtils.getUploadDir(), name + ".mp3").getAbsolutePath());
            activity.startActivityForResult(intent, 102);
            return;
        }
        File file = new File(AppUtils.getUploadDir(), name + (fileType == FileType.video ? ".mp4" : ".jpg"));
        capturedFilePath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(fileType == FileType.video ? MediaStore.ACTION_VIDEO_CAPTURE : MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, 102);
    }

    public String getCapturedFilePath() {
        return capturedFilePath;
    }
}
