package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.ui.PdfFolderAdapter;
import app.util.AttachConstants.FileType;

import com.dorvono.R;
import com.dorvono.protocol.Attachment;
import com.dorvono.ui.CreatePostActivity;
import com.dorvono.ui.PdfViewActivity;
import com.dorvono.ui.PlayerActivity;
import com.dorvono.ui.ViewImageFullscreenActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * File helpers for attachments: reading picked files, checking, copying and saving them, and
 * opening an attachment by its type.
 */
public class AttachmentUtils {

    /**
     * Largest file that can be attached, the same 10 MB the recorder is capped at.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 10;

    private static final int SAMPLE_SIZE = 300;

    /**
     * The text after the last dot of a name or path, or "" when there is none.
     */
    public static String getFileExtension(String fileNameOrPath) {
        if (fileNameOrPath == null) {
            return "";
        }
        String name = new File(fileNameOrPath).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }

    /**
     * A missing or empty file is refused with the cannot-attach message, a file over the size
     * limit with the wrong-size message of its type.
     */
    public static boolean isValidFile(Context context, String path, FileType fileType) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file == null || !file.isFile() || file.length() == 0) {
            AppUtils.showMessage("", context.getResources().getString(R.string.cannot_attach_file), 1, context);
            return false;
        }
        if (file.length() > MAX_FILE_SIZE) {
            AppUtils.showMessage(context.getResources().getString(R.string.error),
                    CreatePostActivity.getWrongSizeMessage(fileType), 2, context);
            return false;
        }
        return true;
    }

    /**
     * True when the extension is in the type's list; documents take the office, text and archive
     * kinds.
     */
    public static boolean checkFileExtension(Activity activity, FileType fileType, String extension) {
        String ext = extension.toLowerCase();
        switch (fileType) {
            case image:
                return Arrays.asList("jpg,jpeg,png,bmp,webp".split(",")).contains(ext);
            case video:
                return Arrays.asList("mp4,avi,3gp,ts,webm,mkv".split(",")).contains(ext);
            case audio:
                return Arrays.asList("mp3,mpc,raw,amr,wma,wav,m3u,m4a,m4b,m4p,awb,mid,xmf,mxmf,rtttl,rtx,ota,imy,aac,flac".split(",")).contains(ext);
            default:
                return Arrays.asList("pdf,doc,docx,xls,xlsx,ppt,pptx,txt,zip,rar,csv".split(",")).contains(ext);
        }
    }

    /**
     * The document icon for the extension; unknown kinds get the text icon.
     */
    public static Bitmap getPdfDocumentThumbnail(String extension) {
        String ext = extension.toLowerCase();
        int resId = R.drawable.ic_media_text_squar;
        if (ext.equals("doc") || ext.equals("docx")) {
            resId = R.drawable.ic_media_word_squar;
        } else if (ext.contains("pdf")) {
            resId = R.drawable.ic_media_pdf_squar;
        } else if (ext.contains("ppt")) {
            resId = R.drawable.ic_media_power_point_squar;
        } else if (ext.contains("xls")) {
            resId = R.drawable.ic_media_excel_squar;
        } else if (ext.contains("zip") || ext.contains("rar")) {
            resId = R.drawable.ic_media_zip_squar;
        }
        return AppUtils.decodeResourceBitmap(resId);
    }

    /**
     * Copies the content behind the Uri into the upload folder under its display name. Returns
     * null when it cannot be read.
     */
    public static File copyUriToTempFile(Activity activity, Uri uri, FileType fileType) {
        String name = null;
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        if (TextUtils.isEmpty(name)) {
            name = fileType + "_" + System.currentTimeMillis();
        }
        name = new File(name).getName();
        File file = new File(AppUtils.getUploadDir(), name);
        for (int n = 1; file.exists(); n++) {
            file = new File(AppUtils.getUploadDir(), n + "_" + name);
        }
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            copyStream(in, openOutputOrClose(in, file));
            return file;
        } catch (Exception e) {
            Logger.logException(e);
            return null;
        }
    }

    /**
     * A file Uri gives its file; a content Uri gives the file the provider names, or else a copy
     * of its content.
     */
    public static File getFilePathFromUri(Activity activity, Uri uri, FileType fileType) {
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        try {
            Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                String path = cursor.moveToFirst() ? cursor.getString(0) : null;
                cursor.close();
                if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                    return new File(path);
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return copyUriToTempFile(activity, uri, fileType);
    }

    /**
     * A new, uniquely named file in the upload folder for a copy of the source, with the
     * source's extension.
     */
    public static File createMediaFile(FileType fileType, File source) {
        String extension = getFileExtension(source.getName());
        String name = fileType + "_" + System.currentTimeMillis();
        String suffix = extension.isEmpty() ? "" : "." + extension;
        File file = new File(AppUtils.getUploadDir(), name + suffix);
        // copies made in the same millisecond each get a name of their own
        for (int n = 1; file.exists(); n++) {
            file = new File(AppUtils.getUploadDir(), name + "_" + n + suffix);
        }
        return file;
    }

    public static void copyFile(File source, File target) {
        try {
            InputStream in = new FileInputStream(source);
            copyStream(in, openOutputOrClose(in, target));
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies a file, or a folder with everything in it, into the target folder.
     */
    public static void copyFileOrDirectory(String sourcePath, String targetDirPath) {
        File source = new File(sourcePath);
        File target = new File(targetDirPath, source.getName());
        if (source.isDirectory()) {
            target.mkdirs();
            String[] children = source.list();
            if (children != null) {
                for (String child : children) {
                    copyFileOrDirectory(new File(source, child).getAbsolutePath(), target.getAbsolutePath());
                }
            }
        } else {
            new File(targetDirPath).mkdirs();
            copyFile(source, target);
        }
    }

    /**
     * The paths of the files in the folder.
     */
    public static ArrayList<String> listVideoFiles(String folderPath) {
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = new File(folderPath).listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        return paths;
    }

    /**
     * Decodes the image scaled down to thumbnail size; null when there is no such file.
     */
    public static Bitmap loadSampledBitmap(String dir, String fileName) {
        if (TextUtils.isEmpty(fileName) || !new File(dir, fileName).exists()) {
            return null;
        }
        return PdfFolderAdapter.decodeSampledBitmap(new File(dir, fileName).getAbsolutePath(), SAMPLE_SIZE, SAMPLE_SIZE);
    }

    /**
     * Saves the bitmap as PNG when the name ends in png, otherwise as JPEG.
     */
    public static void saveBitmapToFile(Bitmap bitmap, String dir, String fileName) {
        new File(dir).mkdirs();
        Bitmap.CompressFormat format = "png".equalsIgnoreCase(getFileExtension(fileName))
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try {
            OutputStream out = new FileOutputStream(new File(dir, fileName));
            bitmap.compress(format, 100, out);
            out.close();
        } catch (IOException e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens an attachment that is still being composed: images, which are on the phone, in the
     * full-screen viewer, the others by their type.
     */
    public static void onAttachmentClicked(FileType fileType, Attachment attachment, ImageView imageView, Activity activity) {
        switch (fileType) {
            case image:
                ArrayList<Attachment> list = new ArrayList<Attachment>();
                list.add(attachment);
                Intent intent = new Intent(activity, ViewImageFullscreenActivity.class);
                intent.putExtra("extra_attachment_array", list);
                intent.putExtra("extra_attachment_obj", attachment);
                activity.startActivity(intent);
                break;
            case video:
                openVideoAttachment(attachment, activity);
                break;
            case audio:
                openAudioAttachment(attachment, activity);
                break;
            default:
                openDocumentAttachment(activity, attachment);
                break;
        }
    }

    /**
     * PDFs open in the app's own viewer, which reads the attachment's own file (in the docs folder
     * once downloaded); other documents go to an app that handles their type.
     */
    public static void openDocumentAttachment(Context context, Attachment attachment) {
        String extension = getFileExtension(attachment.getFileName()).toLowerCase();
        if (extension.equals("pdf")) {
            Intent intent = new Intent(context, PdfViewActivity.class);
            intent.putExtra("extra_file_name", attachment.getFileName());
            intent.putExtra("extra_file_path", localFile(attachment, AppUtils.getDocsDir()).getAbsolutePath());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        String type = "text/plain";
        if (extension.contains("doc")) {
            type = "application/msword";
        } else if (extension.contains("ppt")) {
            type = "application/vnd.ms-powerpoint";
        } else if (extension.contains("xls")) {
            type = "application/vnd.ms-excel";
        } else if (extension.contains("zip") || extension.contains("rar")) {
            type = "application/zip";
        }
        File file = localFile(attachment, AppUtils.getDocsDir());
        if (!viewFile(context, file, type)) {
            AppUtils.showMessage("", context.getResources().getString(R.string.no_application_found), 1, context);
        }
    }

    public static void openVideoAttachment(Attachment attachment, Activity activity) {
        openMedia(activity, attachment, localFile(attachment, AppUtils.getVideoDir()), "video/*");
    }

    public static void openAudioAttachment(Attachment attachment, Activity activity) {
        openMedia(activity, attachment, localFile(attachment, AppUtils.getAudioDir()), "audio/*");
    }

    /**
     * Plays the attachment in the app's player: the local file when it is there, otherwise
     * streamed from its URL.
     */
    public static void openInMediaPlayer(Context context, Attachment attachment) {
        File file = localFile(attachment, attachment.getFileType() == FileType.audio ? AppUtils.getAudioDir() : AppUtils.getVideoDir());
        String uri = file.exists() ? Uri.fromFile(file).toString() : attachment.getFileUrl();
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("extra_uri", uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * A downloaded or local file goes to an app for its type, with the app's player as the
     * fallback; one not downloaded yet is streamed in the player.
     */
    private static void openMedia(Activity activity, Attachment attachment, File file, String type) {
        if (!file.exists()) {
            openInMediaPlayer(activity, attachment);
        } else if (!viewFile(activity, file, type)) {
            AppUtils.showMessage("", activity.getResources().getString(R.string.no_application_found), 1, activity);
            openInMediaPlayer(activity, attachment);
        }
    }

    private static File localFile(Attachment attachment, String dir) {
        if (attachment.getFile() != null) {
            return attachment.getFile();
        }
        return new File(dir, attachment.getFileName());
    }

    /**
     * Shares the file through the app's FileProvider with an app that views the type. False when
     * no app handles it.
     */
    private static boolean viewFile(Context context, File file, String type) {
        Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(intent);
        return true;
    }

    private static OutputStream openOutputOrClose(InputStream in, File target) throws IOException {
        try {
            return new FileOutputStream(target);
        } catch (IOException e) {
            in.close();
            throw e;
        }
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
