/*
 * Checks whether the device has a usable network and shows a blocking prompt that sends the user
 * to system settings when it does not. isNetworkAvailable reads the active network from the
 * connectivity service. showNoInternetDialog works on its own and needs a context that can host a
 * dialog, such as an activity.
 */
package app.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;

import com.dorvono.R;

public class NetworkHelper {
    /**
     * Returns null when the device has no active default network, which isNetworkAvailable checks
     * before using it.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context mContext){
        ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork;
    }

    public static boolean isNetworkAvailable(Context mContext) {
        NetworkInfo activeNetwork =  getActiveNetworkInfo2(mContext);
        // A network that is still connecting counts as available, so a request made right away may
        // still fail.
        return (null != activeNetwork && activeNetwork.isConnectedOrConnecting());
    }

    public static void showNoInternetDialog(final Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                mContext, R.style.MyAlertDialogStyle);

        builder.setTitle(R.string.no_internet_conn_title_dialog);
        // The dialog is not cancelable, so a back press or a tap outside does not close it; the
        // user must press settings or cancel.
        builder.setMessage(R.string.no_internet_conn_message_dialog)
                .setCancelable(false)
                .setPositiveButton(R.string.action_settings, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Opens the top-level system settings screen, and the dialog closes as it
                        // does for any button press.
                        Intent i = new Intent(Settings.ACTION_SETTINGS);
                        mContext.startActivity(i);
                    }
                })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
        builder.create().show();
    }
}
