/*
 * Runs a report-sending job in doInBackground and turns its messages into progress updates,
 * dialogs, mail intents and restarts. start() builds a ReportSender with this object as its
 * callback and returns that sender's precondition check. Execution then calls runTask, which
 * passes the file list to publishFiles. The TaskCallback methods joinPath, formatError,
 * uploadFiles and shareFiles all funnel into dispatch. dispatch publishes progress directly and
 * posts other commands through handler into the pending queue; from there PendingMessageRunner
 * feeds them to handleResult. alertShown allows at most one abort alert per start().
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;

import com.tasks.async.core.TaskResult;
import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.util.ArrayList;
import java.util.LinkedList;

final class UniversalTask extends TaskResult implements TaskCallback {
    @Override
    protected final Object doInBackground(Object[] params) {
        return doInBackground((String[]) params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        super.onPostExecute((String) result);
    }

    public UniversalTask(FileSelect fileSelect, Resources resources, ArrayList files) {
        super(resources);
        this.fileSelect = fileSelect;
        this.files = files;
    }

    @Override
    protected final String doInBackground(String... args) {
        // args[0] is only logged, here and in runTask; the work itself uses the file list given to
        // the constructor.
        DebugLog.logDebug(FileSelect.LOG_TAG, "doInBackground Univ: " + args[0]);
        return runTask(args);
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        DebugLog.showToast(this.fileSelect, FileSelect.LOG_TAG, "onPreExecute Univ", ToastMode.verbose);
    }

    @Override
    protected final void onPostExecute(String result) {
        super.onPostExecute(result);
    }

    /**
     * This must run before execution, because runTask, dispatch and formatError all use worker,
     * which stays null until here. Resetting alertShown re-arms the single abort alert for the new
     * run.
     */
    public final String start() {
        this.alertShown = false;
        this.worker = new ReportSender(this.fileSelect, this.fileSelect.gpsService, this.fileSelect.dropboxSession, this.options, this);
        return this.worker.verifyPreconditions();
    }


    public final String runTask(String... publishMsg) {
        // log is cleared for each run; formatError appends to it, and the generic abort dialog
        // shows it when DebugLog.isDebugEnabled().
        this.log = "";
        DebugLog.logDebug(FileSelect.LOG_TAG, "Exec Univ: " + publishMsg[0]);
        String i = null;
        try {
            i = this.worker.publishFiles(this.files);
        } catch (Exception ex) {
            DebugLog.logDebug(FileSelect.LOG_TAG, "doInBackground Univ: ERROR " + ex.toString());
            ex.printStackTrace();
            // A thrown exception becomes an abort_error command, which lands in the generic abort
            // branch of handleResult; the joined string becomes the task's result.
            i = dispatch(new String[]{"abort_error", ex.toString()});
        }
        return i;
    }

    private String dispatch(String... join) {
        // Each dispatched message passes task cancellation on to the worker through its cancelled
        // flag.
        if (isCancelled()) {
            this.worker.cancelled = true;
        }
        String joined = "";
        // Example: {"progress","a","b"} joins to "progress:+:a:+:b"; handleResult strips these
        // separators again.
        for (int k = 0; k < join.length; k++) {
            if (k + 1 == join.length) {
                joined = joined + join[k];
            } else {
                joined = joined + join[k] + ":+:";
            }
        }

        String msgCmd = join[0];
        String msgData = "";
        for (String li : join) {
            // li == msgCmd compares references, so it skips join[0] and any element that is the
            // same String object; nulls are skipped too.
            if (li == null || li == msgCmd) {
                continue;
            }
            if ((!li.contains(".")) || (li.contains(".."))) {
                msgData = msgData + li + "\n";
            } else {
                // entries with a single dot are split into a 17-char timestamp and the rest
                try {
                    // Any entry with a dot and no ".." lands here. Example: a 25-char entry gives
                    // chars 0–16 as timestamp and 18–24 as name, dropping char 17. Entries shorter
                    // than 17 chars throw and are left out.
                    String timestamp = li.substring(0, 17);
                    String name = "";
                    if (li.length() > 17) {
                        name = li.substring(18);
                    }
                    msgData = msgData + timestamp + "\n" + name + "\n";
                } catch (Exception ignore) {
                }
            }
        }

        DebugLog.logDebug(FileSelect.LOG_TAG, "Progress Univ: " + msgCmd + " -> " + msgData);
        if (msgCmd.startsWith("repeat")) {
            // The add runs on the handler's thread just before PendingMessageRunner, which removes
            // exactly one queued entry per post.
            enqueue(join);
        } else if (msgCmd.startsWith("abort")) {
            enqueue(join);
        } else if (this.progressEnabled) {
            if (msgCmd.equalsIgnoreCase("progress")) {
                msgData = msgData.trim();
                // prefs_alt forces alt_publishProgress; otherwise that method is the fallback when
                // publishProgress throws. The two paths widen "..." to five and four dots
                // respectively.
                if (Prefs.prefs_alt) {
                    DebugLog.logDebug(FileSelect.LOG_TAG, "force alt prg method");
                    alt_publishProgress(msgData.replace("...", "....."));
                } else {
                    try {
                        publishProgress(new String[]{msgData});
                    } catch (RuntimeException e1) {
                        DebugLog.logDebug(FileSelect.LOG_TAG, "using alt_publishProgress due: " + e1.toString());
                        alt_publishProgress(msgData.replace("...", "...."));
                    }
                }
            } else if (!msgCmd.equalsIgnoreCase("cancelled")) {
                // "cancelled" is never forwarded; every other command reaches handleResult through
                // the queue.
                enqueue(join);
            }
        }
        return joined;
    }

    private void enqueue(final String[] join) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                pending.add(join);
                pendingRunner.run();
            }
        });
    }

    public final void handleResult(String... message) {
        // message[0] carries the command, such as "abort_inet". Only elements 0 and 1 are stripped
        // of ":+:"; the email and message branches read raw elements 1–3.
        String msg = message[0].replace(":+:", "");
        String title_or_path = "";
        if (message.length > 1 && message[1] != null) {
            title_or_path = message[1].replace(":+:", "");
        }
        try {
            if (msg.equals("abort_inet")) {
                // Each abort dialog appears only if no alert has shown since start(), and it then
                // sets alertShown, so later aborts in the same run stay silent.
                if (this.alertShown) {
                    return;
                }
                this.alertShown = true;
                AlertDialog.Builder connDlg = new AlertDialog.Builder(this.fileSelect);
                connDlg.setTitle(R.string.connection);
                connDlg.setMessage(R.string.no_internet_connection_);
                connDlg.setPositiveButton(R.string.ok, new InternetErrorListener(this));
                connDlg.show();
                return;
            } else if (msg.equals("abort_ftp_error")) {
                if (this.alertShown) {
                    return;
                }
                this.alertShown = true;
                AlertDialog.Builder imgDlg = new AlertDialog.Builder(this.fileSelect);
                imgDlg.setTitle(R.string.ftp_error);
                imgDlg.setMessage(title_or_path);
                imgDlg.setPositiveButton(R.string.ok, new FtpErrorListener(this));
                imgDlg.show();
                return;
            } else if (msg.equals("abort_settings")) {
                if (this.alertShown) {
                    return;
                }
                this.alertShown = true;
                AlertDialog.Builder imgDlg = new AlertDialog.Builder(this.fileSelect);
                imgDlg.setTitle(R.string.ftp_settings);
                imgDlg.setMessage(R.string.please_provide_ftp_settings_first_);
                imgDlg.setPositiveButton(R.string.ok, new FtpSettingsListener(this));
                imgDlg.show();
                return;
            } else if (msg.equals("abort_login")) {
                if (this.alertShown) {
                    return;
                }
                this.alertShown = true;
                AlertDialog.Builder connDlg = new AlertDialog.Builder(this.fileSelect);
                connDlg.setTitle(R.string.login_error);
                String toSignIn = this.fileSelect.getString(R.string.go_there);
                // The button text and the message depend on prefs_new_signin, and SignInListener
                // branches on the same flag.
                if (Prefs.prefs_new_signin) {
                    toSignIn = this.fileSelect.getString(R.string.sign_in);
                    connDlg.setMessage(R.string.you_need_to_be_logged_on_with_your_google_account_);
                } else {
                    connDlg.setMessage(R.string.you_need_to_be_logged_on_with_your_google_account_you_can_do_this_in_the_main_screen_under_online_services_);
                }
                connDlg.setPositiveButton(toSignIn, new SignInListener(this));
                connDlg.setNegativeButton(R.string.later, new LoginCancelListener(this));
                connDlg.show();
            }
            // login and uos fall through; the generic "abort_" check below then returns since alertShown is set
            if (msg.equals("abort_uos")) {
                if (this.alertShown) {
                    return;
                }
                this.alertShown = true;
                AlertDialog.Builder imgDlg = new AlertDialog.Builder(this.fileSelect);
                imgDlg.setTitle(R.string.login_error);
                // An empty detail falls back to the standard login hint.
                if (title_or_path.equalsIgnoreCase("")) {
                    title_or_path = this.fileSelect.getString(R.string.you_need_to_be_logged_on_with_your_google_account_you_can_do_this_in_the_main_screen_under_online_services_);
                }
                imgDlg.setMessage(title_or_path);
                imgDlg.setPositiveButton(R.string.ok, new OnlineServicesListener(this));
                imgDlg.show();
            }
            if (msg.equals("abort_skip")) {
                // abort_skip returns silently, which also skips the closing super.onPostExecute
                // call.
                return;
            } else if (msg.equals("abort_dropbox")) {
                // The Dropbox key is cleared and saved even when the alert itself is suppressed.
                Prefs.prefs_db_key = "";
                Prefs.savePreferences();
                if (!this.alertShown) {
                    this.alertShown = true;
                    AlertDialog.Builder imgDlg = new AlertDialog.Builder(this.fileSelect);
                    imgDlg.setTitle(R.string.dropbox_error);
                    imgDlg.setMessage(R.string.please_authorize_first_);
                    imgDlg.setPositiveButton(R.string.ok, new DropboxErrorListener(this));
                    imgDlg.show();
                }
                return;
            } else if (msg.startsWith("abort_")) {
                if (this.alertShown) {
                    return;
                }
                this.alertShown = true;
                AlertDialog.Builder imgDlg = new AlertDialog.Builder(this.fileSelect);
                imgDlg.setTitle(R.string.unforeseen_error);
                String hint = this.fileSelect.getString(R.string.an_unforeseen_error_occured_while_talking_to_the_remote_server_please_verify_that_you_have_a_stable_internet_connection_and_try_again_);
                if (msg != null && title_or_path != null) {
                    if (msg.startsWith("abort_Verify2")) {
                        if (title_or_path.contains("the name must not be empty: null")) {
                            hint = hint + "\n\nPlease also check permissions: Google Drive support needs GET_ACCOUNTS / Group Contacts";
                        }
                    }
                }
                // With debugging on, the message also shows the command, its detail and the log
                // gathered so far.
                if (DebugLog.isDebugEnabled()) {
                    imgDlg.setMessage(hint + "\n\n" + msg + " : " + title_or_path + "\n" + this.log);
                } else {
                    imgDlg.setMessage(hint);
                }
                imgDlg.setPositiveButton(R.string.ok, new UnforeseenErrorListener(this));
                imgDlg.show();
            } else if (msg.equals("email")) {
                // The indexes follow the array built by uploadFiles: 1 holds a comma-separated
                // address list, which is split into EXTRA_EMAIL, 2 the subject and 3 the body.
                String address = message[1];
                String subject = message[2];
                String body = message[3];
                // options.attach selects SEND_MULTIPLE, with attachments as EXTRA_STREAM;
                // otherwise a plain SEND without files is used.
                if (this.options.attach) {
                    Intent emailIntent = new Intent("android.intent.action.SEND_MULTIPLE");
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra("android.intent.extra.EMAIL", address.split(","));
                    emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                    emailIntent.putExtra("android.intent.extra.TEXT", body);
                    emailIntent.putParcelableArrayListExtra("android.intent.extra.STREAM", this.attachments);
                    this.fileSelect.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                } else {
                    Intent emailIntent = new Intent("android.intent.action.SEND");
                    emailIntent.setType("text/plain");
                    emailIntent.putExtra("android.intent.extra.EMAIL", address.split(","));
                    emailIntent.putExtra("android.intent.extra.SUBJECT", subject);
                    emailIntent.putExtra("android.intent.extra.TEXT", body);
                    this.fileSelect.startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
            } else if (msg.equals("message")) {
                // The indexes follow the array built by shareFiles: subject becomes the dialog
                // title and body its text.
                String subject = message[2];
                String body = message[3];

                AlertDialog.Builder errDlg = new AlertDialog.Builder(this.fileSelect);
                errDlg.setTitle(subject);
                errDlg.setMessage(body);
                errDlg.setPositiveButton(R.string.ok, new MessageListener(this));
                errDlg.show();
            } else if (msg.startsWith("repeat")) {
                if (msg.startsWith("repeat_same")) {
                    // The marker stays in pending ahead of later entries, because
                    // PendingMessageRunner removes from the head.
                    this.pending.add(new String[]{"repeat_same"});
                }
                this.fileSelect.startButton.performClick();
            }
        } catch (Exception ex) {
            // Any exception during handling is shown in its own dialog, which alertShown does not
            // gate.
            DebugLog.logDebug(FileSelect.LOG_TAG, "Done SE: ERROR " + ex.toString());
            ex.printStackTrace();
            AlertDialog.Builder errDlg = new AlertDialog.Builder(this.fileSelect);
            errDlg.setTitle("Error");
            errDlg.setMessage("Done SE: ERROR " +
                    ex.toString());
            errDlg.setPositiveButton(R.string.ok, new DoneErrorListener(this));
            errDlg.show();
        }
        // Only paths that reach this line call super.onPostExecute(""), namely the first generic
        // abort dialog, email, message, repeat and caught exceptions; every early return above
        // skips it.
        super.onPostExecute("");
        return;
    }

    @Override
    public final String joinPath(String... parts) {
        return dispatch(parts);
    }

    @Override
    public final String formatError(Exception exception, String... parts) {
        for (int i = 0; i < parts.length; i++) {
            // Each part is appended to log as its own line, and the worker's cancelled flag is set
            // before the error goes to dispatch.
            this.log = (this.log + parts[i] + "\n");
        }
        this.worker.cancelled = true;
        return dispatch(parts);
    }

    @Override
    public final String buildUrl(String first, String second) {
        // Concatenates both strings and adds a newline, so "a" and "b" give "ab\n".
        return first + second + "\n";
    }

    @Override
    public final void uploadFiles(String subject, String body, String extra, ArrayList<Uri> uris) {
        // attachments is stored first so that the email branch of handleResult, run later on the
        // handler thread, can attach them when options.attach is set.
        this.attachments = uris;
        dispatch(
                new String[]{"email", Prefs.prefs_autosend_to,
                        subject, body, extra});
    }

    @Override
    public final void shareFiles(String subject, String body, String extra, ArrayList<Uri> uris) {
        this.attachments = uris;
        dispatch(
                new String[]{"message", Prefs.prefs_autosend_to,
                        subject, body, extra});
    }

    @Override
    public final String getFolder() {
        // Returns the text gathered in log.
        return this.log;
    }

    @Override
    public final Activity getActivity() {
        return this.fileSelect;
    }

    ArrayList<Uri> attachments;
    final FileSelect fileSelect;
    public ReportSender worker;
    SendOptions options = new SendOptions();
    /**
     * A Handler made without a looper binds to the thread that builds this task, so handleResult
     * and its dialogs run on that thread, not the worker thread.
     */
    private Handler handler = new Handler();
    String log = "";
    /**
     * A FIFO of commands for handleResult. enqueue and the repeat_same branch add to it;
     * PendingMessageRunner takes one entry per post.
     */
    LinkedList<String[]> pending = new LinkedList<>();
    private Runnable pendingRunner = new PendingMessageRunner(this);
    private ArrayList<String> files;
    boolean progressEnabled = false;
    /**
     * Set by the first abort dialog of a run and reset only by start().
     */
    boolean alertShown = false;
}
