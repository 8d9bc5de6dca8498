package app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvono.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class is the main parent class for activity
 * that handles storage permission
 */
public class StoragePermissionActivity extends AppCompatActivity {

    /**
     * Guards against a second permission request while one is still pending; it is saved and
     * restored across recreation so a rotation does not fire a duplicate request.
     */
    private AtomicBoolean requestInProgress = new AtomicBoolean();

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestMissingPermissions(String[] requestedPermissions) {
        final ArrayList<String> permissionsToRequest = new ArrayList<String>();

        for (String permission : requestedPermissions) {
            if (checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED && !isPermissionDenied(permission)) {
                permissionsToRequest.add(permission);
            }
        }

        // getAndSet claims the flag atomically, so if a request is already pending nothing new is
        // sent and false is returned.
        if (permissionsToRequest.size() > 0 && !requestInProgress.getAndSet(true)) {
            // Request code 3 must match the check in onRequestPermissionsResult, or the result is
            // ignored.
            requestPermissions(permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 3);
            return true;
        }

        return false;
    }

    /**
     * Request permissions if needed.
     *
     * @param permissions Permissions to check and request
     */
    private void requestPermissionsIfNeeded(String permissions[]) {
        // Runtime permissions exist only from API 23, where checkSelfPermission and
        // requestPermissions are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestMissingPermissions(permissions);
        }
    }

    /**
     * Marks a permission as being denied.
     *
     * @param permission The denied permission.
     */
    private void markPermissionDenied(String permission) {
        // Stored in a preferences file named after the concrete subclass, so each subclass keeps
        // its own denial record. commit() writes synchronously, so the flag is set before the next
        // check reads it.
        getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE).edit().putBoolean("PREFERENCE_PERMISSION_DENIED" + permission, true).commit();
    }

    /**
     * Shows a dialog with a specified message explaining why the users needs
     * to grant a permission, invoked if the user already turned down the permission.
     *
     * @param permission        The permission for which to show the rationale.
     * @param rationaleResource Text to display.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void showPermissionRationale(final String permission, int rationaleResource) {
        // The dialog appears only when the system says a rationale is due and the user has not
        // already chosen deny in it. In every other path the in-progress flag is cleared so later
        // requests are not blocked.
        if (shouldShowRequestPermissionRationale(permission) && !isPermissionDenied(permission)) {
            new AlertDialog.Builder(StoragePermissionActivity.this)
                    .setTitle(R.string.permission_denied)
                    .setMessage(rationaleResource)
                    .setPositiveButton(R.string.permission_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                            // Marking the permission denied keeps it out of every future request,
                            // so the user is not asked again.
                            markPermissionDenied(permission);
                            requestInProgress.set(false);
                        }
                    })
                    .setNegativeButton(R.string.permission_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }

                            // Retry request
                            requestInProgress.set(false);
                            // The flag is cleared first, because requestMissingPermissions sends
                            // nothing while it is still set.
                            requestPermissionsIfNeeded(new String[]{permission});
                        }
                    }).show();
        } else {
            requestInProgress.set(false);
        }
    }

    /**
     * Returns if the user has denied a specific permission before.
     *
     * @param permission The permission to check.
     * @return If the permission has been denied previously.
     */
    private boolean isPermissionDenied(String permission) {
        return getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE)
                .getBoolean("PREFERENCE_PERMISSION_DENIED" + permission, false);
    }

    /**
     * Returns an empty string instead of null when the extra is absent.
     */
    protected String getIntentString(Intent intent, String key) {
        String value = intent.getStringExtra(key);
        return value == null ? "" : value;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restore requestPermissionsInProcess flag
        if (savedInstanceState != null) {
            // Restores the pending-request flag after recreation, so the request issued below is
            // skipped if the earlier one has not yet been answered.
            final boolean requestPermissionsInProcess = savedInstanceState.getBoolean("requestPermissionsInProcess", false);
            requestInProgress.set(requestPermissionsInProcess);
        }

        // Request storage permissions
        requestPermissionsIfNeeded(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only denials of storage trigger the rationale; on every other path the in-progress flag
        // is cleared here.
        if (requestCode == 3) {
            boolean rationaleHandled = false;
            final int permissionCount = permissions.length;
            for (int i = 0; i < permissionCount; i++) {
                final String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                        rationaleHandled = true;
                        showPermissionRationale(permission, R.string.permission_denied_storage);
                    }
                }
            }
            if (!rationaleHandled) {
                requestInProgress.set(false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("requestPermissionsInProcess", requestInProgress.get());
    }
}
