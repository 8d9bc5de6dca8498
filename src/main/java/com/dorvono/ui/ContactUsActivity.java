/*
 * Lets the user write a support message from a subject and a description, optionally adds a device
 * log, and hands the message to a mail app through a chooser. On send, empty fields are rejected
 * with a message. With the attach box checked, a fresh log file is created and a background task
 * runs logcat with the activity's format, buffer, file and tag options. The collected text and the
 * device info then become the mail body, and the file is attached through a content URI. The send
 * intent is built once and reused, so each send path sets or clears its stream extra and read
 * grant. Pausing cancels the task and closes the dialogs, and a successful chooser result finishes
 * the activity.
 */
package com.dorvono.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import app.util.AppUtils;
import app.util.AttachConstants;
import app.util.LocaleUtils;
import app.util.Logger;
import app.util.PreferenceStore;

import com.dorvono.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener {

	public static final String	LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Runs "logcat -d" with the options from startLogTask on a worker thread and collects its
	 * standard output line by line into one builder. The progress dialog opens before the run and
	 * closes in onPostExecute.
	 */
	private class LogCollectTask extends AsyncTask<ArrayList<String>, Void, StringBuilder> {

		@Override
        protected void onPreExecute() {
			showProgressDialog(getString(R.string.acquiring_log_progress_dialog_message));
		}

		@Override
		protected StringBuilder doInBackground(final ArrayList<String>... params) {
			StringBuilder log = new StringBuilder();
			try {

				final ArrayList<String> commandLine = new ArrayList<String>();
			    commandLine.add("logcat");
			    commandLine.add("-d");
			    // Only the first varargs list is used. A null or empty params array runs bare
			    // "logcat -d".
			    final ArrayList<String> parameters = params != null && params.length > 0 ? params[0] : null;
			    if(parameters != null) {
			        commandLine.addAll(parameters);
			    }

			    if(Logger.isLoggable(Log.INFO))
			    	Logger.info("commandLine : " + commandLine.toString());
			    final Process process = Runtime.getRuntime().exec(commandLine.toArray(new String[0]));
			    final BufferedReader bufferedReader = new BufferedReader(
			    		new InputStreamReader(process.getInputStream()));

			    String line;
			    try {
			        // readLine strips line terminators, so the platform separator is appended
			        // again to keep the lines apart in the mail body.
			        while ((line = bufferedReader.readLine()) != null)  {
			            log.append(line);
			            log.append(LINE_SEPARATOR);
			        }
			    } finally {
			        // The nested finally destroys the process even when closing the reader throws.
			        try {
			            bufferedReader.close();
			        } finally {
			            process.destroy();
			        }
			    }
			} catch (final IOException e) {
			    // After an IOException the partial, possibly empty, builder is still returned, so
			    // the mail is sent with whatever was read.
			    Log.e("AndroidLogCollector", "CollectLogTask.doInBackground failed", e);
			}
			return log;
		}

		@Override
        protected void onPostExecute(final StringBuilder log) {
			if(log != null) {
				// keep only the newest maxLogChars characters
				final int numChars = log.length() - maxLogChars;
				// Example: a 1,200,000-char log gives numChars 200,000, so the first 200,000 chars
				// are deleted and the last 1,000,000 remain. For a shorter log numChars is zero or
				// negative and nothing is deleted.
				if(numChars > 0) 
					log.delete(0, numChars);

				if(logFile != null) {
					// getUriForFile throws if this authority or the file's directory is not
					// configured for the provider. The read grant added below lets the chosen mail
					// app open the URI.
					Uri uri = FileProvider.getUriForFile(ContactUsActivity.this,
			                "com.dorvono.provider",
			                logFile);
					sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
					sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				}
				// sendEmail appends the description and the device info after the trimmed log
				// text, so the log comes first in the body.
				sendEmail(log);
				dismissProgress();
				dismissAlertDialog();
			} else {
				dismissProgress();
				showErrorDialog(getString(R.string.failed_to_get_log_message));
			}
		}

	}

	Button				sendButton;
	EditText			subjectField;
	EditText			descriptionField;
	private String[]	logTags;
	private String		logBuffer;
	private String		logFormat;
	/**
	 * Set only when logs are attached, and not cleared afterwards. startLogTask passes it as "-f"
	 * and onPostExecute attaches it.
	 */
	private File		logFile;
	/**
	 * The cap counts chars in the StringBuilder, not bytes.
	 */
	final int			maxLogChars	= 1000000; // size chosen is ~1MB

	CheckBox		 	attachLogsCheck;	
	String subject;
	String description;
	Toolbar toolbar;
	TextView faqLink;
	private Intent sendIntent;
	private String deviceInfo;
	private LogCollectTask logTask;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;
	/**
	 * Passed to the chooser in sendEmail and checked in onActivityResult, so only that result can
	 * finish this screen.
	 */
	final int requestCode = 511;
	public ContactUsActivity() {
		super();

		subject = "";
		description = "";
	}

	/**
	 * The reference is cleared only after a dismiss. Calling this again when no dialog is showing
	 * does nothing.
	 */
	private	void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Deletes any earlier log at the fixed name inside the log directory and creates an empty file
	 * there. Failures are only printed, so the path is returned even if the file could not be
	 * created.
	 */
	public static String getAttachLogPath() {

		String fileName=getLogPath2()+"edumeslog.log";

		try{

			File file = new File(fileName);
			if (Logger.isLoggable(Log.INFO))	Logger.info("getAttachLogFileName() ::" +
					"Old File : " + file.getAbsolutePath());
			if(file.exists()){
				file.delete();
			}
			file = new File(fileName);
			if (Logger.isLoggable(Log.INFO))	Logger.info("getAttachLogFileName() ::" +
					"New  File : " + file.getAbsolutePath());
			file.createNewFile();

		}catch (Exception e){
			e.printStackTrace();
		}

		return fileName;
	}

	private String readKernelVersion() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/version"), 256);
			String procVersion = null;
			try {
				procVersion = reader.readLine();
			} finally {
				reader.close();
			}

			final Matcher regexMatcher = Pattern.compile(
					"\\w+\\s+\\w+\\s+([^\\s]+)\\s+\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" +
							"\\([^)]+\\)\\s+([^\\s]+)\\s+(?:PREEMPT\\s+)?(.+)"
					).matcher(procVersion);
			if (!regexMatcher.matches()) {
				Log.e("AndroidLogCollector", "Regex did not match on /proc/version: " + procVersion);
				return "Unavailable";
			} else if (regexMatcher.groupCount() < 4) {
				Log.e("AndroidLogCollector", "Regex match on /proc/version only returned " + regexMatcher.groupCount() +
						" groups");
				return "Unavailable";
			} else {
				return (new StringBuilder(regexMatcher.group(1)).append("\n")
						.append(regexMatcher.group(2)).append(" ")
						.append(regexMatcher.group(3)).append("\n")
						.append(regexMatcher.group(4))).toString();
			}
		} catch (IOException e) {
			Log.e("AndroidLogCollector",
					"IO Exception when getting kernel version for Device Info screen",
					e);

			return "Unavailable";
		}
	}

	/**
	 * Builds "<filesDirPath>/school/log", creating any missing directories. The trailing slash
	 * lets callers append a file name directly.
	 */
	public static String getLogPath2(){
		File path = null;


			path = new File(AttachConstants.filesDirPath + "/school/log");


		if(Logger.isLoggable(Log.INFO))	Logger.info("getLogPath() : "+path.getAbsolutePath());
		if (!path.exists()) {
			path.mkdirs();
		}
		return path.getAbsolutePath() + "/";

	}


	@Override
	protected void attachBaseContext(Context newBase) {
		// Above API 25 the base context is wrapped with the language saved under
		// "key_language_support", so resources load in that locale. Older versions get the context
		// unchanged.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N_MR1) {
			String languageCode = PreferenceStore.getString2("key_language_support",
					"");
			super.attachBaseContext(
					LocaleUtils.setLocale(newBase,
							languageCode));
		} else {
			super.attachBaseContext(newBase);
		}
	}	

	/**
	 * Cancels only a running task. A pending or finished task keeps its reference. A cancelled
	 * AsyncTask skips onPostExecute, so no mail is sent.
	 */
	void cancelLogTask() {
		if (logTask != null && logTask.getStatus() == AsyncTask.Status.RUNNING) {
			logTask.cancel(true);
			logTask = null;
		}
	}

	/**
	 * Options are added in the order -v format, -b buffer, -f file, then each tag. Example: with
	 * logFormat "time" and a log file, the command becomes "logcat -d -v time -f <path>".
	 */
	void startLogTask() {
		ArrayList<String> params = new ArrayList<String>();
		if(logFormat != null) {
			params.add("-v");
		    params.add(logFormat);
		}

		if(logBuffer != null) {
		    params.add("-b");
		    params.add(logBuffer);
		}

		if(logFile != null) {
		    params.add("-f");
		    params.add(logFile.getPath());
		}

		if(logTags != null) {
			for(String tag : logTags)
				params.add(tag);
		}

		logTask = (LogCollectTask) new LogCollectTask().execute(params);
	}

	void dismissAlertDialog() {
		if(alertDialog != null && alertDialog.isShowing()) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (Logger.isLoggable(Log.INFO)) {
			Logger.info("requestcode : " +requestCode+ " , resultcode : " + resultCode);
		}

		// -1 is Activity.RESULT_OK, so the screen closes only after the chooser reports success
		// with this activity's request code.
		if(requestCode == this.requestCode && resultCode == -1){
			finish();
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The checks run in order: both fields empty, then subject only, then description only.
		// Only when both are filled is the message sent, with or without logs.
		switch(v.getId()) {
			case R.id.problem_send_query: {
				if (TextUtils.isEmpty(subjectField.getText().toString()) && TextUtils.isEmpty(descriptionField.getText().toString())){
					AppUtils.showMessage("",getResources().getString(R.string.addfeedbacktitleanddescription),
							2,
							this);

				}else if (TextUtils.isEmpty(subjectField.getText().toString())){
					AppUtils.showMessage("",getResources().getString(R.string.addfeedbacktitle),
							2,
							this);
				}else if(TextUtils.isEmpty(descriptionField.getText().toString())){
					AppUtils.showMessage("",getResources().getString(R.string.addfeedbackdescription),
							2,
							this);
				}else if(attachLogsCheck.isChecked()) {

					logFile = new File(getAttachLogPath());
					if (Logger.isLoggable(Log.INFO))	Logger.info("SendQuery() :: " +
							"File : " + logFile.getAbsolutePath());
					startLogTask();
				}else{
					sendIntent.removeExtra(Intent.EXTRA_STREAM);
					sendIntent.setClipData(null);
					sendIntent.setFlags(sendIntent.getFlags() & ~Intent.FLAG_GRANT_READ_URI_PERMISSION);
					// An empty builder makes the body just the description and the support
					// information.
					sendEmail(new StringBuilder());
				}
				break;
			}
			case R.id.problem_faq:
				// Opens the configured website through ACTION_VIEW with whatever app handles the
				// URL.
				String url = getResources().getString(R.string.user_voice_website);
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
				break;
		}
	}

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

			// setStatusBarColor exists only from API 21.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
			}

		this.setContentView(R.layout.activity_contact_us);

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);

		subjectField = (EditText) this.findViewById(R.id.problem_subject);
		descriptionField = (EditText) this.findViewById(R.id.problem_description);

		attachLogsCheck = (CheckBox) this.findViewById(R.id.problem_attach_logs);
		faqLink = (TextView) findViewById(R.id.problem_faq);
		sendButton = (Button) this.findViewById(R.id.problem_send_query);
		sendButton.setOnClickListener(this);
		faqLink.setOnClickListener(this);

		// Built once per creation; later sends reuse it, and a send without logs clears the
		// log stream and read grant left by an earlier send.
		sendIntent = null;
		sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.message_subject));
		sendIntent.setType("message/rfc822"); 

		// Computed once per creation from the app version, device build, kernel text and stored
		// account ids, and appended to every mail body.
		deviceInfo = getString(R.string.device_info_fmt,
				PreferenceStore.versionName, Build.MODEL, Build.VERSION.RELEASE,readKernelVersion(),Build.DISPLAY,PreferenceStore.getAuthId(),
				PreferenceStore.getUserId(),PreferenceStore.getUserSchoolId());

		// Passed to logcat as "-v time".
		logFormat = "time";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
		}
		// Every menu item is reported as handled, including ones not matched above.
		return true;
	}

	@Override
    protected void onPause() 
	{
		// The task is cancelled before the dialogs close, so onPostExecute cannot start a send
		// after the screen is paused.
		cancelLogTask();  		
		dismissProgress();
		dismissAlertDialog();

		super.onPause();
	}

	/**
	 * Appends to the builder it is given, and overwrites the subject that onCreate put on the
	 * intent. A blank subject falls back to a fixed text. Any failure to start the chooser is only
	 * logged.
	 */
	public void sendEmail(StringBuilder log) {
		subject = subjectField.getText().toString();
		description = descriptionField.getText().toString();

		log.append(description);

		if(deviceInfo != null) {
			log.append("\n\n");
			log.append("--- Support Information ---\n");
			log.append(deviceInfo);
		}

		if(TextUtils.isEmpty(subject))
			subject = "School Question/Feedback";

		try {
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
					new String[]{getResources().getString(R.string.mail_id)});
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			sendIntent.putExtra(Intent.EXTRA_TEXT, log.toString());
            startActivityForResult(Intent.createChooser(sendIntent, getString(R.string.chooser_title)),requestCode);

		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	/**
	 * Pressing OK finishes the activity, so this error ends the contact screen.
	 */
	void showErrorDialog(String message) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.app_name))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}

	/**
	 * The dialog is cancelable. Cancelling it with back stops the log task and finishes the
	 * activity without sending anything.
	 */
	void showProgressDialog(String message) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelLogTask();
					finish();
				}
		});

		progressDialog.show();
	}

}
