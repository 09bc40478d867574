/*
 * Turns recorded track logs into files and sends them to the services the options select: email
 * attachment, the UOS server, FTP, Dropbox, OneDrive and Google Drive. verifyPreconditions runs
 * first; it checks the network and logins and builds each service client. publishFiles then
 * prepares every log's KML, GPX, CSV and NMEA siblings (converting, simplifying and compressing
 * them) and sends them, or hands several logs to mergeTracks, which joins them into one set first.
 * Every upload appends lines to reportText and FileLink entries to allLinks, and publishFiles
 * turns these into a text report and an HTML report for a server email, a share or the logger. All
 * track parsing and writing goes through the shared gpsService, whose fields hold only the last
 * track read. Google Drive and OneDrive sign-in can return "pending" and resume through
 * onActivityResult or callbacks, and the static drive, driveFolder and authStatus carry that state
 * between instances.
 */
package com.torreza.race.logger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.torreza.DebugLog;
import com.torreza.DeviceName;
import com.torreza.FileProvider;
import com.torreza.ToastMode;
import com.torreza.crypto.StringCrypto;
import com.torreza.storage.StorageWriter;
import com.torreza.race.logger.dropbox.ClientHolder;
import com.torreza.race.logger.export.CsvTrackWriter;
import com.torreza.race.logger.export.GpxTrackWriter;
import com.torreza.race.logger.export.KmlWriter;
import com.torreza.race.logger.position.GeoPosition;
import com.torreza.race.location.ThreadUtils;
import com.torreza.j.TrackStats;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.UserRecoverableNotifiedException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.ChildList;
import com.google.api.services.drive.model.ChildReference;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.google.api.services.drive.model.Permission;
import com.google.api.services.drive.model.PermissionList;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance serves one send run. Its file lists, link lists, savedFiles and htmlReport are only
 * ever added to in this class, so reusing an instance would carry earlier files and links into the
 * next report. Callers must call verifyPreconditions before publishFiles, because the upload
 * methods rely on the clients, credentials and session fields it fills in.
 */
public final class ReportSender
{

    /**
     * OneDrive session, copied from AppConfig.httpClient at the start of each uploadOneDrive call.
     * verifyPreconditions treats a null AppConfig.httpClient as not signed in and starts
     * LiveAuthClient sign-in instead of uploading.
     */
    com.microsoft.live.LiveConnectSession oneDriveSession;
   /**
    * Created by verifyPreconditions for OneDrive sign-in. The outcome comes back through
    * LoginCallback, which is given this instance and the logger.
    */
   com.microsoft.live.LiveAuthClient liveAuthClient;
    /**
     * Static, so every instance shares one Drive service. verifyPreconditions and onActivityResult
     * rebuild it from googleCredential, and each Google Drive auth failure path sets it back to
     * null.
     */
    private static Drive drive;
   /**
    * Used for toasts, GoogleAuthUtil token calls, the credential and FileZipper. verifyDriveLogin
    * can launch a recovery dialog only when this context is an Activity.
    */
   Context context;
    /**
     * Client for the older Dropbox API. The constructor stores the caller's client, but
     * verifyPreconditions replaces it whenever Dropbox is enabled and AppConfig.useDropboxV2 is
     * false.
     */
    private com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> dropboxClient;
   /**
    * Access token pair built from prefs_db_key and prefs_db_sec in verifyPreconditions and applied
    * to dropboxClient's session before the uid request.
    */
   com.dropbox.client2.session.AccessTokenPair dropboxAppKey;
   /**
    * Collaborator for all reporting. joinPath receives progress and cancellation notes,
    * formatError receives errors and builds the abort strings that verifyPreconditions returns,
    * and buildUrl returns the extended report text, which replaces reportText every time it is
    * called.
    */
   TaskCallback logger;
    /**
     * Options are changed while the run goes on. publishFiles rewrites remoteFolder and remoteName
     * and may switch merge off, and verifyPreconditions may switch silent on. After those calls
     * the values differ from what the caller passed in.
     */
    private SendOptions options;
    /**
     * Track reader and writer. readTrack loads trackPoints, waypoints, distance, speeds and header
     * fields into this object, and the writeKml, writeGpx and writeCsv calls pass those same
     * fields back. A read must therefore come directly before the write that depends on it.
     */
    private GPSService gpsService;
    /**
     * Set by mergeTracks to the merged output folder plus one line per merged file that exists.
     * The reports show it when merged output is shared.
     */
    private String mergedPath;
    /**
     * Client for the newer Dropbox API. verifyPreconditions sets it through getDropboxSession when
     * AppConfig.useDropboxV2 is true, and uploadDropbox uses it for both uploads and sharing.
     */
    private com.dropbox.core.v2.DbxClientV2 dropboxSession;
    /**
     * Static handle of the top-level Drive folder titled "Race Logger". verifyDriveLogin or the
     * first uploadGoogleDrive call finds or creates it, and later uploads in any instance reuse
     * it.
     */
    private static File driveFolder;
    /**
     * Credential for the two Drive scopes. verifyPreconditions builds it with the account from
     * prefs_user, and onActivityResult switches it to the account the user picks.
     */
    private com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential googleCredential;
    /**
     * Shortens every published link and is given to each FileLink. verifyPreconditions sets its
     * silent flag together with options.silent.
     */
    UrlShortener linkSource = new UrlShortener();
    /**
     * Plain text report. Each send step appends file names and links through logger.buildUrl. When
     * buildReport is on, publishFiles rebuilds it from the header, summary, file list and links,
     * and keeps the step text only for the debug section.
     */
    private String reportText = "";
    /**
     * HTML version of the report. It is only appended to, and publishFiles builds it only when
     * Prefs.prefs_use_html_mail is set.
     */
    private String htmlReport = "";
    /**
     * One-line summary such as "Title: 2 Tracks [Attach, Dropbox]". It serves as the email subject
     * and as the share and upload title.
     */
    private String summaryText = "";
    /**
     * Uris of the attached files, in attach order. They are handed to logger.shareFiles or
     * logger.uploadFiles at the end of publishFiles.
     */
    private ArrayList<Uri> attachUris = new ArrayList();

    /**
     * Files passed to attachFile. sendReportEmail sends their names as file_0, file_1 and so on,
     * and appends the list to a custom message.
     */
    private ArrayList<java.io.File> attachedFiles = new ArrayList();
    /**
     * Files given to uploadDropbox. The newer API adds a file before its upload, the older API
     * only after its upload succeeds.
     */
    private ArrayList<java.io.File> uploadedFiles = new ArrayList();
    /**
     * Files given to uploadOneDrive. A file is added even when its upload threw, because those
     * catches only print the error.
     */
    private ArrayList<java.io.File> oneDriveFiles = new ArrayList();
    /**
     * Files whose Google Drive upload finished without an exception.
     */
    private ArrayList<java.io.File> driveFiles = new ArrayList();
    /**
     * Every distinct file that was attached or uploaded anywhere. The contains() checks keep one
     * entry per file, and both reports list it under File(s).
     */
    private ArrayList<java.io.File> combinedFiles = new ArrayList();

    /**
     * Per-service link lists. Each entry is also added to allLinks, which is the list the reports
     * read.
     */
    private ArrayList<FileLink> uosLinks = new ArrayList();
    private ArrayList<FileLink> ftpLinks = new ArrayList();
    private ArrayList<FileLink> dropboxLinks = new ArrayList();
    private ArrayList<FileLink> driveLinks = new ArrayList();
    private ArrayList<FileLink> oneDriveLinks = new ArrayList();

    /**
     * Links from every service in the order they were made. The text report prints each linkUrl,
     * and the HTML report prints linkHtml, downloadHtml and editHtml for each entry.
     */
    private ArrayList<FileLink> allLinks = new ArrayList();

    /**
     * Public stop flag that nothing in this class sets. publishFiles and mergeTracks test it after
     * each group of steps and return the logger.joinPath result for "cancelled". Files already
     * uploaded stay uploaded.
     */
    public boolean cancelled = false;

    /**
     * Account uid from the older Dropbox API, read in verifyPreconditions. Mode 2 uploads build
     * their public URL from it, so it stays 0 if that request never ran.
     */
    private long dropboxUid = 0L;

   /**
    * Built fresh from oneDriveSession in each uploadOneDrive call.
    */
   com.microsoft.live.LiveConnectClient oneDriveClient;

    /**
     * Static Google Drive login state shared by all instances. This class sets it to "unknown",
     * "ok-initial", "ok", "bad" or "UserRecoverableNotifiedException". verifyPreconditions runs
     * the login check again for any value other than "ok", and every Drive upload error resets it
     * to "bad".
     */
    public static String authStatus = "unknown";
    /**
     * Allows handleAuthRecovery exactly one retry of verifyPreconditions when the recovery intent
     * cannot be launched. It is never reset, so a second such failure on the same instance aborts.
     */
    int retryCount = 0;

    /**
     * Files already uploaded to the UOS server, keyed by file name with spaces turned into
     * underscores. publishUos skips any name already present, and publishFiles deletes the listed
     * files from the server after an automatic email.
     */
    HashMap<String, java.io.File> savedFiles = new HashMap();

    /**
     * Only stores its arguments and makes no network call. Sessions, credentials and the older
     * Dropbox client are set up later by verifyPreconditions.
     */
    public ReportSender(Context ctx, GPSService gpsService, com.dropbox.client2.DropboxAPI<com.dropbox.client2.android.AndroidAuthSession> dropboxClient, SendOptions options, TaskCallback logger)
    {
       this.context = ctx;
       this.logger = logger;
       this.options = options;
       this.gpsService = gpsService;
       this.dropboxClient = dropboxClient;
    }

    /**
     * Resumes Google Drive sign-in after an activity started by this class returns. Request code 1
     * is the account chooser that case 2 launches, and code 2 is the recovery intent that
     * handleAuthRecovery starts. Returns true for these two codes, so the caller knows the result
     * was handled, and false for any other code.
     */
    public final boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
    {
       switch (requestCode) {
	       case 1:
	          // -1 is Activity.RESULT_OK. A cancelled pick, or one without extras, signals abort.
	          // An accepted pick without an account name signals nothing at all.
	          if ((resultCode == -1) && (data != null) && (data.getExtras() != null)) {
	                // The account chooser returns the chosen name in the "authAccount" extra. The
	                // credential keeps its scopes, and drive is rebuilt so later requests use the
	                // new account.
	                String accountName = data.getStringExtra("authAccount");
	               if (accountName != null) {
	                   googleCredential.setSelectedAccountName(accountName);
	                   drive = buildDriveService(googleCredential);
	                  logger.joinPath("repeat_after_REQUEST_ACCOUNT_PICKER");
	               }
	          } else {
	             logger.joinPath("abort_after_REQUEST_ACCOUNT_PICKER");
	          }
	      return true;
	       case 2:
	          // On approval the status becomes "ok-initial", not "ok", so the repeated
	          // verifyPreconditions still runs verifyDriveLogin and finds the folder. On refusal
	          // the account chooser opens, and its result comes back here as code 1.
	          if (resultCode == -1) {
	             authStatus = "ok-initial";
	             logger.joinPath("repeat_after_REQUEST_AUTHORIZATION");
	          } else {
	             authStatus = "bad";
	             activity.startActivityForResult(googleCredential.newChooseAccountIntent(), 1);
	          }
	      return true;
       }
    return false;
    }
    
    /**
     * Scope names passed to LiveAuthClient.initialize when verifyPreconditions starts OneDrive
     * sign-in. The Google Drive scopes are written out separately in verifyPreconditions and
     * verifyDriveLogin.
     */
    public static final String[] driveScopes = new String[] { "wl.signin", "wl.offline_access", "wl.skydrive_update" };

    /**
     * Builds the Drive client. It uses NetHttpTransport on API level 9 and later and the Apache
     * transport on older releases, with Gson for JSON and the credential to authorize every
     * request.
     */
    private static Drive buildDriveService(com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential credential)
    {
       return new Drive.Builder(Build.VERSION.SDK_INT >= 9 ? new com.google.api.client.http.javanet.NetHttpTransport()
             : new com.google.api.client.http.apache.ApacheHttpTransport(), new com.google.api.client.json.gson.GsonFactory(), credential)
          .build();
    }

    /**
     * Checks everything the chosen options need and creates the service clients before
     * publishFiles runs. Returns "success" when every check passes, and "pending" when Google
     * Drive login continues on another thread or OneDrive sign-in is under way. Otherwise it
     * returns the logger.formatError string of the first failing check, and the checks after that
     * one do not run.
     */
    public final String verifyPreconditions()
    {
	    // With no automatic email, no attachment and no UOS publishing, nothing needs the user's
	    // attention, so silent mode is forced on both the options and the link shortener. Silent
	    // mode later skips the UOS login check below, the UOS upload in attachFile and the final
	    // upload hand-off.
	    if ((!Prefs.prefs_autosend_email) && (!this.options.attach) && (!this.options.publishUos)) {
		   this.options.silent = true;
          linkSource.silent = true;
	       }
	       String errorReturn;
	       // Any option that uses the network aborts with abort_inet when gpsService reports no
	       // connection. This happens before any login or session work starts.
	       if ((((this.options.publishUos) || (this.options.dropbox) || (this.options.googleDrive) || (this.options.skyDrive) || (this.options.publishFtp) || (this.options.autoSend)) && 
	      (!gpsService.isOnline()))) {
	          errorReturn = logger.formatError(new Exception("abort_inet"), "abort_inet");
	          return errorReturn;
	       }

	       // UOS publishing needs a logged-in user and a positive server check. A non-silent
	       // automatic email goes through the same server, so it needs them too. verifyUos reports
	       // its own reason through formatError, and this check then returns abort_skip.
	       if ((this.options.publishUos) || ((this.options.autoSend) && 
	      (!this.options.silent))) {
	          if (!GPSService.isLoggedIn()) {
	             return logger.formatError(new SecurityException("abort_login"), "abort_login");
	          }

	          if (!verifyUos()) {
	             return logger.formatError(new SecurityException("abort_skip"), "abort_skip");
	          }
	       }
	       if ((this.options.publishFtp) && 
	      (Prefs.prefs_ftp_server.contains("your_server"))) {
	          return logger.formatError(new Exception("abort_settings"), "abort_settings");
	       }

	       // Older Dropbox API. A session is built from the app key, secret and access type, the
	       // stored token pair is applied, and the account uid is requested. The uid request also
	       // proves the token works; a DropboxException aborts with abort_dropbox.
	       if ((this.options.dropbox) && (!AppConfig.useDropboxV2)) {
	          com.dropbox.client2.session.AppKeyPair dropboxAppInfo = new com.dropbox.client2.session.AppKeyPair(
	              AppConfig.getAppKey(),
	              AppConfig.getAppSecret());
	          com.dropbox.client2.android.AndroidAuthSession session = new com.dropbox.client2.android.AndroidAuthSession(dropboxAppInfo, AppConfig.getAccessType());
	          this.dropboxClient = new com.dropbox.client2.DropboxAPI<>(session);
	          this.dropboxAppKey = new com.dropbox.client2.session.AccessTokenPair(Prefs.prefs_db_key, Prefs.prefs_db_sec);
	          this.dropboxClient.getSession().setAccessTokenPair(this.dropboxAppKey);
	          try {
	             // The uid is kept for mode 2 uploads, which build their public URL from it.
	             this.dropboxUid = this.dropboxClient.accountInfo().uid;
	          }
	          catch (com.dropbox.client2.exception.DropboxException dbe) {
	             dbe.printStackTrace();
	             return logger.formatError(dbe, "abort_dropbox");
	          }
	       } else if ((this.options.dropbox) && (AppConfig.useDropboxV2)) {
	          try {
	             this.dropboxSession = getDropboxSession();
	          }
	          catch (com.dropbox.core.DbxException dbe) {
	             dbe.printStackTrace();
	             return logger.formatError(dbe, "abort_dropbox");
	          }
	       }

	       // Google Drive needs a stored account name and a context. Without an account, drive is
	       // cleared and authStatus set to "bad", so no earlier login state is kept.
	       if ((this.options.googleDrive) && (!AppConfig.googleDriveDisabled)) {
	          if ((Prefs.prefs_user == null) || (Prefs.prefs_user.equalsIgnoreCase(""))) {
	             drive = null;
	             authStatus = "bad";
	             return logger.formatError(new SecurityException(), "abort_login");
	          }

	          if (this.context == null) {
	             return logger.formatError(new SecurityException(), "abort_no_ctx");
	          }

	          // The credential scope string is "oauth2: " followed by the two scopes joined with a
	          // space. The Preconditions check only guards that the scope list is not empty.
	          Collection<String> scopes = Arrays.asList(new String[] { "https://www.googleapis.com/auth/drive.file", "https://www.googleapis.com/auth/drive.metadata.readonly" });
	          com.google.api.client.repackaged.com.google.common.base.Preconditions.checkArgument(scopes != null && scopes.iterator().hasNext());
	          this.googleCredential = new com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential(this.context, "oauth2: " + com.google.api.client.util.Joiner.on(' ').join(scopes));

	          this.googleCredential.setSelectedAccountName(Prefs.prefs_user);

	          // drive is rebuilt on every call, so the static client always carries the credential
	          // built just above.
	          drive = buildDriveService(this.googleCredential);

	          // Only an "ok" status skips this check. On a background thread verifyDriveLogin runs
	          // here, and any result other than "success" is returned. GoogleAuthUtil token calls
	          // are not allowed on the main thread, so on the main thread a TaskRunner is started
	          // on a new thread and "pending" returned; in that case the OneDrive check below is
	          // not reached in this call.
	          if (!authStatus.equalsIgnoreCase("ok"))
	          {
	              if (ThreadUtils.isNotMainThread(context)) {
		            errorReturn = verifyDriveLogin(true);
	               if (!errorReturn.equalsIgnoreCase("success")) {
	                   return errorReturn;
	               }
	             }
	              else {
	                 new Thread(new TaskRunner(this)).start();

	                 return "pending";
	             }
	          }
	       }

	       // OneDrive counts as signed in once AppConfig.httpClient is set. Otherwise
	       // LiveAuthClient sign-in starts with driveScopes, LoginCallback receives the result,
	       // and "pending" is returned. This is always the last check, so every other option was
	       // checked first.
	       if ((this.options.skyDrive) && (AppConfig.httpClient == null)) {
              TaskCallback callback = logger;
        	   liveAuthClient = new com.microsoft.live.LiveAuthClient(logger.getActivity(), "YOUR_LIVE_CLIENT_ID");
          LoginCallback callback2 = new LoginCallback(this, callback);
          liveAuthClient.initialize(Arrays.asList(driveScopes), callback2);
	          return "pending";
	       }

	       return "success";
	    }

    /**
     * Confirms Drive access and finds the top folder. A GoogleAuthUtil token request comes first,
     * and its failures only change authStatus. The credential's own token request follows, and its
     * recoverable failures go to handleAuthRecovery. With isForeground true,
     * getTokenWithNotification is used, which reports a problem the user can fix as a notification
     * instead of throwing a recoverable exception. On success authStatus is "ok" and the caller is
     * told to repeat.
     */
    String verifyDriveLogin(boolean isForeground)
    {
       // Recovery dialogs need an Activity. With any other context, activity stays null and
       // handleAuthRecovery takes its path without user interaction.
       Activity activity = null;
       if ((this.context instanceof Activity)) {
          activity = (Activity)this.context;
       }
	       try {
	          // Debug-level toast only; ToastMode.debug keeps it from normal users as far as
	          // DebugLog decides.
	          DebugLog.showToast(this.context, UploaderTag.tag, "Trying Google Drive", ToastMode.debug);
	          try {
	              if (isForeground) {
	                 GoogleAuthUtil.getTokenWithNotification(this.context, Prefs.prefs_user, "oauth2:https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.metadata.readonly", null);
	                 authStatus = "ok-initial";
	             }
	              else
	                 GoogleAuthUtil.getToken(this.context, Prefs.prefs_user, "oauth2:https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.metadata.readonly");
	          }
	          catch (UserRecoverableNotifiedException exept) {
	             DebugLog.logErrorWithTrace(UploaderTag.tag, "Failed to get token but notified user", exept);
	             // A notification was posted for the user, so only the status records it, and the
	             // method goes on to the credential token request.
	             authStatus = "UserRecoverableNotifiedException";
	          }
	          catch (Exception exept) {
	             DebugLog.logErrorWithTrace(UploaderTag.tag, "Failed to get token", exept);
	             authStatus = "bad";
	          }

	          // This second token request is the one whose UserRecoverableAuthException or
	          // UserRecoverableAuthIOException reach the recovery catches below. Exceptions from
	          // the first request were already caught and never get there.
	          this.googleCredential.getToken();

	          // Drive v2 search for a folder titled exactly "Race Logger" that is not in the
	          // trash. uploadGoogleDrive runs the same query when driveFolder is still null.
	          final String GDRIVE_RACE_LOGGER_FOLDER = "title = 'Race Logger'  and mimeType = 'application/vnd.google-apps.folder' and trashed = false";

	          FileList fileList = drive
	             .files()
	             .list()
	             .setQ(GDRIVE_RACE_LOGGER_FOLDER)
	             .execute();

	          // With no match the folder is created in the Drive root. With several matches, the
	          // first one the list returns is used.
	          if (fileList.getItems().size() == 0)
	          {
	              File fileMetadata = new File();
	             fileMetadata.setTitle("Race Logger");
	             fileMetadata.setMimeType("application/vnd.google-apps.folder");

	             driveFolder = drive.files().insert(fileMetadata)
	                   .execute();
	          } else {
	             driveFolder = (File)fileList.getItems().get(0);
	          }
	       } catch (UserRecoverableAuthException exept) {
	          // UserRecoverableAuthException carries the consent intent itself. The IO wrapper
	          // from the Google client library keeps the same exception as its cause, so the next
	          // catch reads the intent from there.
	          Intent dialogIntent = exept.getIntent();
	          return handleAuthRecovery(exept, activity, dialogIntent);
	       } catch (UserRecoverableAuthIOException exept) {
	          Intent dialogIntent = exept.getCause().getIntent();
	          return handleAuthRecovery(exept, activity, dialogIntent);
	       } catch (Exception exept) {
	          // Any other failure clears drive and sets "bad", so the next verifyPreconditions
	          // call starts the login again from the beginning.
	          drive = null;
	          DebugLog.logErrorWithTrace(UploaderTag.tag, "Unhandled error during verification", exept);
	          authStatus = "bad";
	          return logger.formatError(exept, "abort_Verify2", exept.getMessage());
	       }
	       // Only this path sets "ok". From then on verifyPreconditions skips the login check for
	       // every instance until an upload error resets it.
	       authStatus = "ok";
	       DebugLog.showToast(this.context, UploaderTag.tag, "Google Drive login verified", ToastMode.debug);
	       logger.joinPath("repeat_after_Verify");

	      return "success";
	    }

    /**
     * Handles a Drive auth failure that the user can fix. With an Activity it starts the recovery
     * intent under request code 2 and returns "pending", and onActivityResult continues from
     * there. Without an Activity it can only refresh the cached token on a background thread, and
     * it then aborts with abort_Verify1.
     */
    private String handleAuthRecovery(Exception exept, Activity activity, Intent dialogIntent) {
       if (activity != null) {
          try {
             // The status goes back to "unknown" while the user decides. onActivityResult then
             // sets it to "ok-initial" or "bad".
             authStatus = "unknown";
             activity.startActivityForResult(dialogIntent, 2);
             return "pending";
          }
          catch (Exception exept2) {
             // If the intent cannot be started, verifyPreconditions runs once more from the start.
             // retryCount allows a single retry per instance; after that drive is cleared and
             // abort_Verify1a is returned.
             if (this.retryCount == 0) {
                this.retryCount += 1;
                DebugLog.showToast(this.context, UploaderTag.tag, "Retry VerfiyPreconditions", ToastMode.debug);
                return verifyPreconditions();
             }
             drive = null;
             authStatus = "bad";
             return logger.formatError(exept2, "abort_Verify1a after retry", exept2.getMessage());
          }
       }

       // Getting a token, invalidating it and getting another makes GoogleAuthUtil drop its cached
       // token and issue a new one, posting a notification if the user must act. Errors here are
       // only printed, and the method still returns the abort below.
       if (ThreadUtils.isNotMainThread(this.context))
       {
          try
          {
              String token = GoogleAuthUtil.getTokenWithNotification(this.context, Prefs.prefs_user, "oauth2:https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.metadata.readonly", null);
             GoogleAuthUtil.invalidateToken(this.context, token);
             GoogleAuthUtil.getTokenWithNotification(this.context, Prefs.prefs_user, "oauth2:https://www.googleapis.com/auth/drive.file https://www.googleapis.com/auth/drive.metadata.readonly", null);
          } catch (Exception exept2) {
             exept2.printStackTrace();
          } 
       }
       drive = null;
       authStatus = "bad";
       return logger.formatError(exept, "abort_Verify1", exept.getMessage());
    }

    /**
     * Runs the whole send for the given log base paths. It names the remote folder, builds the
     * summary, prepares and sends each log's files (or merges them), builds the reports, and
     * finally emails, shares or hands off the result. Returns "success", the mergeTracks result,
     * or a "cancelled" string when cancelled is set between steps. Each entry is a path without
     * extension, and its sibling files are found by appending extensions to it.
     */
    public final String publishFiles(List<String> logFiles) {
	      // An empty remoteFolder gets a default. The current time as yyyy-MM-dd_HHmmss is used,
	      // or the log's file name when there is exactly one log. A default folder preference
	      // overrides both unless it is empty or "#SameAsFileName#".
	      if (this.options.remoteFolder.equals(""))
	      {
	          Date currentTime = new Date();

		       SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd_HHmmss");
	         this.options.remoteFolder = formatter.format(currentTime);
	         if (logFiles.size() == 1)
	         {
	             java.io.File logFile = new java.io.File((String)logFiles.get(0));
	            this.options.remoteFolder = logFile.getName();
	         }

	         if ((!Prefs.prefs_default_remote_folder.equalsIgnoreCase("#SameAsFileName#")) && 
	        (!Prefs.prefs_default_remote_folder.equalsIgnoreCase(""))) {
	            this.options.remoteFolder = Prefs.prefs_default_remote_folder;
	       }
	       }

	       // Only a name containing #FixedName# or #FN# gets its date and time fields filled in.
	       // The marker is removed, an empty remainder becomes "FixedName", and the fields come
	       // from gpsService.currentDate(). String.replace is case-sensitive, so #MM# (month) and
	       // #mm# (minutes) stay distinct. Example: "#FN#Club_#HH##mm#" at 14:05 becomes
	       // "Club_1405".
	       if ((this.options.remoteFolder != null) && (
	      (this.options.remoteFolder.contains("#FixedName#")) || (this.options.remoteFolder.contains("#FN#"))))
	       {
	          this.options.remoteFolder = this.options.remoteFolder.replace("#FN#", "");
	          this.options.remoteFolder = this.options.remoteFolder.replace("#FixedName#", "");
	          if (this.options.remoteFolder.equalsIgnoreCase("")) {
	             this.options.remoteFolder = "FixedName";
	          }

	          TimeSource instance = this.gpsService.currentDate();
	          this.options.remoteFolder = this.options.remoteFolder.replace("#yyyy#", new SimpleDateFormat("yyyy").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#yy#", new SimpleDateFormat("yy").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#MM#", new SimpleDateFormat("MM").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#dd#", new SimpleDateFormat("dd").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#HH#", new SimpleDateFormat("HH").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#mm#", new SimpleDateFormat("mm").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#ss#", new SimpleDateFormat("ss").format(instance));
	          this.options.remoteFolder = this.options.remoteFolder.replace("#SSS#", new SimpleDateFormat("SSS").format(instance));
	       }

	       // Spaces become underscores in both names before any remote path is built. remoteName
	       // must not be null here, or replace throws.
	       this.options.remoteFolder = this.options.remoteFolder.replace(" ", "_");
	       this.options.remoteName = this.options.remoteName.replace(" ", "_");
	       // Merging a single log would only copy it, so merge is switched off and the single log
	       // goes through the per-file path.
	       if ((this.options.merge) && 
	      (logFiles.size() == 1)) {
	          this.options.merge = false;
	       }
	       
	       // With several logs the summary starts with the log count; with one log, the log's file
	       // name takes the place of the count. Each chosen service or mode then adds "Name, ".
	       this.summaryText = (AppConfig.appTitle + ": " + logFiles.size() + " Tracks [");
	       if (logFiles.size() == 1) {
	          java.io.File logFile = new java.io.File((String)logFiles.get(0));
	          this.summaryText = (AppConfig.appTitle + ": " + logFile.getName() + " [");
	       }

	       if (this.options.attach) {
	          this.summaryText = (this.summaryText + "Attach, ");
	       }
	       if (this.options.publishUos) {
	          this.summaryText = (this.summaryText + "UOS, ");
	       }

	       if (this.options.publishFtp) {
	          this.summaryText = (this.summaryText + "FTP, ");
	       }

	       if (this.options.dropbox) {
	          this.summaryText = (this.summaryText + "Dropbox, ");
	       }

	       if (this.options.skyDrive) {
	          this.summaryText = (this.summaryText + "OneDrive, ");
	       }

	       if (this.options.googleDrive) {
	          this.summaryText = (this.summaryText + "GoogleDrive, ");
	       }
	       if (this.options.merge) {
	          this.summaryText = (this.summaryText + "Merge, ");
	       }

	    // The "remove_end" marker lets one replace drop the trailing ", ". Example: "[Attach,
	    // Dropbox, remove_end" becomes "[Attach, Dropbox", and the closing bracket follows.
	    this.summaryText = (this.summaryText + "remove_end");
	       this.summaryText = this.summaryText.replace(", remove_end", "");
	       this.summaryText = (this.summaryText + "]");

	       // presult stays "success" unless mergeTracks runs. stats is filled only in debug mode,
	       // and headerResult comes from the first log with a KML or GPX file; both feed the HTML
	       // report further down.
	       String presult = "success";
	      TrackStats stats = null;
          HashMap headerResult = null;
	       // Per-file path. Each log's files are prepared and sent to every chosen service before
	       // the next log starts.
	       if (!this.options.merge) {
	          for (String logFile : logFiles)
	          {
	              // the city database is not a track
	              if (!logFile.contains("cities15000"))
	             {
	                 // Sibling names: base plus ".kml", ".gpx", ".csv" and ".nmea" are the track
	                 // files, ".dp." variants receive simplified copies, and ".kmz" and ".zip"
	                 // receive compressed copies. The ".bt." names repeat the whole set for a
	                 // second track. Input and output KML start out as the same path.
	                 java.io.File kmlInputWpFile = new java.io.File(logFile + ".dp.kml");
	                 java.io.File kmzInputWpFile = new java.io.File(logFile + ".dp.kmz");	           
	                 java.io.File kmlInputFile = new java.io.File(logFile + ".kml");
	                 java.io.File kmlOutputFile = new java.io.File(logFile + ".kml");
	                 java.io.File kmzOutputFile = new java.io.File(logFile + ".kmz");
	                 java.io.File gpxInputWpFile = new java.io.File(logFile + ".dp.gpx");
	                 java.io.File gpxInputFile = new java.io.File(logFile + ".gpx");
	                 java.io.File plainRawtext = new java.io.File(logFile + ".txt");
	                 java.io.File rawInputFile = new java.io.File(logFile + ".nmea");
	                 // NMEA data may be stored with a .txt extension instead. The .nmea file is
	                 // used when it exists, and the .txt name otherwise.
	                 rawInputFile = !rawInputFile.exists() ? plainRawtext : rawInputFile;
	                 java.io.File rawOutputFile = new java.io.File(logFile + ".zip");
	                 java.io.File csvInputWpFile = new java.io.File(logFile + ".dp.csv");
	                 java.io.File csvInputFile = new java.io.File(logFile + ".csv");
                     
	                 
	                 // resolveFile switches each name to its ".as" variant when that file exists
	                 // and renames names that contain spaces. Every later exists() check and
	                 // upload therefore sees the final path.
	                 kmlInputWpFile = resolveFile(kmlInputWpFile);
	                 kmzInputWpFile = resolveFile(kmzInputWpFile);
	                 kmlInputFile = resolveFile(kmlInputFile);
	                 kmlOutputFile = resolveFile(kmlOutputFile);
	                 kmzOutputFile = resolveFile(kmzOutputFile);
	                 gpxInputWpFile = resolveFile(gpxInputWpFile);
	                 gpxInputFile = resolveFile(gpxInputFile);
	                 rawInputFile = resolveFile(rawInputFile);
	                 rawOutputFile = resolveFile(rawOutputFile);
	                 csvInputWpFile = resolveFile(csvInputWpFile);
	                 csvInputFile = resolveFile(csvInputFile);
	                 
	                 
	                 java.io.File kmlInputBtWpFile = new java.io.File(logFile + ".bt.dp.kml");
         	          java.io.File kmzInputBtWpFile = new java.io.File(logFile + ".bt.dp.kmz");	           
         	          java.io.File kmlInputBtFile = new java.io.File(logFile + ".bt.kml");
         	          java.io.File kmlOutputBtFile = new java.io.File(logFile + ".bt.kml");
         	          java.io.File kmzOutputBtFile = new java.io.File(logFile + ".bt.kmz");
         	          java.io.File gpxInputBtWpFile = new java.io.File(logFile + ".bt.dp.gpx");
         	          java.io.File gpxInputBtFile = new java.io.File(logFile + ".bt.gpx");
         	          java.io.File plainBtRawtext = new java.io.File(logFile + ".bt.txt");
         	          java.io.File rawInputBtFile = new java.io.File(logFile + ".bt.nmea");
         	          rawInputBtFile = !rawInputBtFile.exists() ? plainBtRawtext : rawInputBtFile;
         	          java.io.File rawOutputBtFile = new java.io.File(logFile + ".bt.zip");
         	          java.io.File csvInputBtWpFile = new java.io.File(logFile + ".bt.dp.csv");
         	          java.io.File csvInputBtFile = new java.io.File(logFile + ".bt.csv");

         	          kmlInputBtWpFile = resolveFile(kmlInputBtWpFile);
         	          kmzInputBtWpFile = resolveFile(kmzInputBtWpFile);
         	          kmlInputBtFile = resolveFile(kmlInputBtFile);
         	          kmlOutputBtFile = resolveFile(kmlOutputBtFile);
         	          kmzOutputBtFile = resolveFile(kmzOutputBtFile);
         	          gpxInputBtWpFile = resolveFile(gpxInputBtWpFile);
         	          gpxInputBtFile = resolveFile(gpxInputBtFile);
         	          rawInputBtFile = resolveFile(rawInputBtFile);
         	          rawOutputBtFile = resolveFile(rawOutputBtFile);
         	          csvInputBtWpFile = resolveFile(csvInputBtWpFile);
         	          csvInputBtFile = resolveFile(csvInputBtFile);
	                 

	                 try
	                 {
	                    // Header values are read once, from the first log that has a KML file
	                    // (checked first) or a GPX file. Any exception here, including one from
	                    // the debug-only stats read, is ignored, and the send continues without
	                    // those values.
	                    if ((headerResult == null) && (kmlInputFile.exists()))
	                    {
	                       headerResult = AppConfig.parseTrackHeader(kmlInputFile);
	                    }
	                    if ((headerResult == null) && (gpxInputFile.exists()))
	                    {
	                       headerResult = AppConfig.parseTrackHeader(gpxInputFile);
	                    }
	                    if (DebugLog.isDebugEnabled()) {
	                       this.gpsService.readTrack(kmlInputFile.getPath(), true);
	                       stats = this.gpsService.computeStats();
	                    }
	                 }
	                 catch (Exception exept) {
	                 }

	                 // If any of the four track forms exists, each chosen format that is missing
	                 // is generated by reading the track and writing that format from gpsService's
	                 // fields. Failures are ignored; the format then stays missing, and the
	                 // exists() checks below leave it out.
	                 if ((kmlInputFile.exists()) || (gpxInputFile.exists()) || (csvInputFile.exists()) || (rawInputFile.exists()))
	                 {
	                     if ((this.options.kml) && (!kmlInputFile.exists()))
	                     {
	                         try {
	         	                   logger.joinPath("progress", "Creating KML", kmlInputFile.getName());
	                           this.gpsService.readTrack(kmlInputFile.getPath(), true);
	                           this.gpsService.computeStats();
	                           
	                           // The argument after headerOptions is false for the main track and
	                           // true for the ".bt." track below. The other arguments copy the
	                           // track and header that readTrack has just loaded.
	                           this.gpsService.writeKml(this.gpsService.trackPoints, this.gpsService.waypoints, kmlInputFile.getPath(), this.gpsService.trackName, this.gpsService.trackInfo + "", this.gpsService.distance + "", this.gpsService.averageSpeed + "", this.gpsService.maxSpeed + "", this.gpsService.ascent + "", this.gpsService.descent + "", this.gpsService.headerText, this.gpsService.headerDevice, this.gpsService.headerApp, this.gpsService.headerUser, this.gpsService.headerVehicle, this.gpsService.headerTrack, this.gpsService.headerOptions, false, this.gpsService.headerNotes);
	                        } catch (Exception exept) {
	                        }
	                     }
	                     if ((this.options.gpx) && (!gpxInputFile.exists())) {
	                        try {
	        	                   logger.joinPath("progress", "Creating GPX", gpxInputFile.getName());
	                           this.gpsService.readTrack(gpxInputFile.getPath(), true);
	                           this.gpsService.computeStats();
	                           this.gpsService.writeGpx(this.gpsService.trackPoints, this.gpsService.waypoints, gpxInputFile.getPath(), this.gpsService.trackName, this.gpsService.trackInfo + "", this.gpsService.distance + "", this.gpsService.averageSpeed + "", this.gpsService.maxSpeed + "", this.gpsService.ascent + "", this.gpsService.descent + "", this.gpsService.headerText, this.gpsService.headerDevice, this.gpsService.headerApp, this.gpsService.headerUser, this.gpsService.headerVehicle, this.gpsService.headerTrack, this.gpsService.headerOptions, this.gpsService.headerNotes);
	                        }
	                        catch (Exception exept) {
	                        }
	                     }
	                     if ((this.options.csv) && (!csvInputFile.exists())) {
	                        try {
	        	                   logger.joinPath("progress", "Creating CSV", csvInputFile.getName());
	                           this.gpsService.readTrack(csvInputFile.getPath(), true);
	                           this.gpsService.computeStats();
	                           this.gpsService.writeCsv(this.gpsService.trackPoints, this.gpsService.waypoints, csvInputFile.getPath());
	                        } catch (Exception exept) {
	                        }
	                     }
	                 }
	                 
	                 // Same generation for the ".bt." track, which has its own set of sibling
	                 // files.
	                 if ((kmlInputBtFile.exists()) || (gpxInputBtFile.exists()) || (csvInputBtFile.exists()) || (rawInputBtFile.exists())) {
	                     if ((this.options.kml) && (!kmlInputBtFile.exists())) {
	                          try {
	                 	               logger.joinPath("progress", "Creating KML", kmlInputBtFile.getName());
	                             this.gpsService.readTrack(kmlInputBtFile.getPath(), true);
	                             this.gpsService.computeStats();
	                             this.gpsService.writeKml(this.gpsService.trackPoints, this.gpsService.waypoints, kmlInputBtFile.getPath(), this.gpsService.trackName, this.gpsService.trackInfo + "", this.gpsService.distance + "", this.gpsService.averageSpeed + "", this.gpsService.maxSpeed + "", this.gpsService.ascent + "", this.gpsService.descent + "", this.gpsService.headerText, this.gpsService.headerDevice, this.gpsService.headerApp, this.gpsService.headerUser, this.gpsService.headerVehicle, this.gpsService.headerTrack, this.gpsService.headerOptions, true, this.gpsService.headerNotes);
	                          } catch (Exception exept) {
	                          }
	                       }
	                     if ((this.options.gpx) && (!gpxInputBtFile.exists())) {
	                          try {
	                 	               logger.joinPath("progress", "Creating GPX", gpxInputBtFile.getName());
	                             this.gpsService.readTrack(gpxInputBtFile.getPath(), true);
	                             this.gpsService.computeStats();
	                             this.gpsService.writeGpx(this.gpsService.trackPoints, this.gpsService.waypoints, gpxInputBtFile.getPath(), this.gpsService.trackName, this.gpsService.trackInfo + "", this.gpsService.distance + "", this.gpsService.averageSpeed + "", this.gpsService.maxSpeed + "", this.gpsService.ascent + "", this.gpsService.descent + "", this.gpsService.headerText, this.gpsService.headerDevice, this.gpsService.headerApp, this.gpsService.headerUser, this.gpsService.headerVehicle, this.gpsService.headerTrack, this.gpsService.headerOptions, this.gpsService.headerNotes);
	                          } catch (Exception exept) {
	                          }
	                       }
	                     if ((this.options.csv) && (!csvInputBtFile.exists())) {
	                          try {
	                 	               logger.joinPath("progress", "Creating CSV", csvInputBtFile.getName());
	                             this.gpsService.readTrack(csvInputBtFile.getPath(), true);
	                             this.gpsService.computeStats();
	                             this.gpsService.writeCsv(this.gpsService.trackPoints, this.gpsService.waypoints, csvInputBtFile.getPath());
	                          } catch (Exception exept) {
	                          }
	                       }
	                    }

	                 // With simplify on, each chosen format is simplified into its ".dp." file,
	                 // and the later steps send that file. A format that is off has its ".dp."
	                 // variable pointed back at the original; with simplify off, every ".dp."
	                 // variable points at the original. From here on the Wp variables name the
	                 // files to send.
	                 if (this.options.simplify)
	                 {
	                     if (this.options.kml)
	                     {
	                         if (kmlInputFile.exists()) {
	                             simplifyKml(kmlInputFile, kmlInputWpFile);
	                         }
	                          if (kmlInputBtFile.exists()) {
	                             simplifyKml(kmlInputBtFile, kmlInputBtWpFile);
	                         }
	                         if (this.cancelled) {
	                             return logger.joinPath("cancelled", "SimplifyKML");
	                         }
	                         // Only the KML output variables are redirected here. UOS and FTP read
	                         // kmlOutputFile, while attachments and the cloud services read
	                         // kmlInputWpFile.
	                         kmlOutputBtFile = kmlInputBtWpFile;
	                         kmlOutputFile = kmlInputWpFile;
	                    } else {
	                         kmlInputBtWpFile = kmlInputBtFile;
	                         kmlInputWpFile = kmlInputFile;
	                    }
	                     if (this.options.gpx)
	                     {
	                         if (gpxInputFile.exists()) {
	                             simplifyGpx(gpxInputFile, gpxInputWpFile);
	                         }
	                         if (gpxInputBtFile.exists()) {
	                             simplifyGpx(gpxInputBtFile, gpxInputBtWpFile);
	                         }
	                         if (this.cancelled) {
	                             return logger.joinPath("cancelled", "SimplifyGPX");
	                         }
	                    } else {
	                         gpxInputBtWpFile = gpxInputBtFile;
	                         gpxInputWpFile = gpxInputFile;
	                    }
	                     if (this.options.csv)
	                     {
	                         if (csvInputFile.exists()) {
	                             simplifyCsv(csvInputFile, csvInputWpFile);
	                         }
	                         if (csvInputBtFile.exists()) {
	                             simplifyCsv(csvInputBtFile, csvInputBtWpFile);
	                         }
	                         if (this.cancelled) {
	                             return logger.joinPath("cancelled", "SimplifyCSV");
	                         }
	                    } else {
	                         csvInputBtWpFile = csvInputBtFile;
	                         csvInputWpFile = csvInputFile;
	                    }
	                 }
	                 else {
	                     gpxInputBtWpFile = gpxInputBtFile;
	                     kmlInputBtWpFile = kmlInputBtFile;
	                     csvInputWpFile = csvInputFile;
	                     gpxInputWpFile = gpxInputFile;
	                     kmlInputWpFile = kmlInputFile;
	                     csvInputBtWpFile = csvInputBtFile;
	                 }

	                 // KMZ target: without simplify it is base.kmz; with simplify it stays
	                 // base.dp.kmz. For example, run.dp.kml compresses to run.dp.kmz, while an
	                 // unsimplified run.kml becomes run.kmz. Afterwards every KML variable points
	                 // at the KMZ, so all services send the compressed file.
	                 if ((this.options.compressKml) && (this.options.kml))
	                 {
	                     if (!this.options.simplify) {
	                         kmzInputWpFile = kmzOutputFile;
	                    }

	                     if (kmlInputWpFile.exists()) {
	                         compressKml(kmlInputWpFile, kmzInputWpFile);
	                     }
	                      if (!this.options.simplify) {
	                         kmzInputBtWpFile = kmzOutputBtFile;
	                    }

	                     if (kmlInputBtWpFile.exists()) {
	                         compressKml(kmlInputBtWpFile, kmzInputBtWpFile);
	                     }
	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "CompressKML");
	                    }

	                     kmlInputBtWpFile = kmzInputBtWpFile;
	                     kmlOutputFile = kmzInputWpFile;
	                     kmlInputWpFile = kmzInputWpFile;
	                     kmlOutputBtFile = kmzInputBtWpFile;
	                    }
	                 // With NMEA compression the main log is zipped into base.zip and the ".bt."
	                 // log into base.bt.zip. Without it, rawOutputFile is the uncompressed log, so
	                 // later steps send whichever file exists.
	                 if ((this.options.compressNmea) && (this.options.nmea))
	                 {
	                     if (rawInputFile.exists()) {
	                         compressNmea(rawInputFile, rawOutputFile);
	                     }
	                      if (rawInputBtFile.exists()) {
	                         compressNmea(rawInputBtFile, rawOutputBtFile);
	                     }
	                      if (this.cancelled) {
	                         return logger.joinPath("cancelled", "CompressNMEA");
	                     }
	                 } else {
	                    rawOutputFile = rawInputFile;	                     
	                 }
	 
	                 // Attachments are gathered per format in a fixed order (NMEA, KML, GPX, CSV),
	                 // with a cancel check after each format. attachFile also registers each
	                 // file's Uri and may upload it to UOS.
	                 if (this.options.attach)
	                 {
	                     this.reportText = logger.buildUrl(this.reportText, "Attached:\n");
	                     if ((this.options.nmea) && (rawOutputFile.exists()))
	                     {
	                         this.attachFile(rawOutputFile);
	                    }

	                     if ((this.options.nmea) && (rawInputBtFile.exists()))
	                     {
	                         this.attachFile(rawInputBtFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Attach", "NMEA");
	                    }

	                     if ((this.options.kml) && (kmlInputWpFile.exists()))
	                     {
	                         this.attachFile(kmlInputWpFile);
	                    }

	                     if ((this.options.kml) && (kmlInputBtWpFile.exists()))
	                     {
	                         this.attachFile(kmlInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Attach", "KML");
	                    }

	                     if ((this.options.gpx) && (gpxInputWpFile.exists()))
	                     {
	                         this.attachFile(gpxInputWpFile);
	                    }

	                     if ((this.options.gpx) && (gpxInputBtWpFile.exists())){
	                         this.attachFile(gpxInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Attach", "GPX");
	                    }

	                     if ((this.options.csv) && (csvInputWpFile.exists()))
	                     {
	                         this.attachFile(csvInputWpFile);
	                    }

	                     if ((this.options.csv) && (csvInputBtWpFile.exists())){
	                         this.attachFile(csvInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Attach", "CSV");
	                    }

	                     this.reportText = logger.buildUrl(this.reportText, "\n");
	                 }

	                 // UOS receives only KML (or KMZ, after compression) and GPX. It reads
	                 // kmlOutputFile, which simplify and compression redirected the same way as
	                 // kmlInputWpFile.
	                 if (this.options.publishUos)
	                 {
	                     this.reportText = logger.buildUrl(this.reportText, "Published to UOS:\n");
	                     if ((this.options.kml) && (kmlOutputFile.exists()))
	                     {
	                         this.publishUos(kmlOutputFile, false);
	                    }

	                     if ((this.options.kml) && (kmlOutputBtFile.exists())){
	                         this.publishUos(kmlOutputBtFile, false);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "PublishUOS", "KML");
	                    }

	                     if ((this.options.gpx) && (gpxInputWpFile.exists())){
	                         this.publishUos(gpxInputWpFile, false);
	                    }

	                     if ((this.options.gpx) && (gpxInputBtWpFile.exists())){
	                         this.publishUos(gpxInputBtWpFile, false);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "PublishUOS", "GPX");
	                    }

	                     this.reportText = logger.buildUrl(this.reportText, "\n");
	                 }

	                 // FTP sends the main NMEA output, KML, GPX and CSV. Of the ".bt." set it
	                 // sends KML, GPX and CSV, but not the NMEA log.
	                 if (this.options.publishFtp) {
	                     this.reportText = logger.buildUrl(this.reportText, "Published to FTP:\n");
	                     if ((this.options.nmea) && (rawOutputFile.exists()))
	                     {
	                         this.publishFtp(rawOutputFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "PublishFTP", "NMEA");
	                    }

	                     if ((this.options.kml) && (kmlOutputFile.exists()))
	                     {
	                         this.publishFtp(kmlOutputFile);
	                    }

	                     if ((this.options.kml) && (kmlOutputBtFile.exists())){
	                         this.publishFtp(kmlOutputBtFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "PublishFTP", "KML");
	                    }

	                     if ((this.options.gpx) && (gpxInputWpFile.exists()))
	                     {
	                         this.publishFtp(gpxInputWpFile);
	                    }

	                     if ((this.options.gpx) && (gpxInputBtWpFile.exists())){
	                         this.publishFtp(gpxInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "PublishFTP", "GPX");
	                    }
	                     if ((this.options.csv) && (csvInputWpFile.exists()))
	                     {
	                         this.publishFtp(csvInputWpFile);
	                    }

	                     if ((this.options.csv) && (csvInputBtWpFile.exists())){
	                         this.publishFtp(csvInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "PublishFTP", "CSV");
	                    }

	                     this.reportText = logger.buildUrl(this.reportText, "\n");
	                 }

	                 // Dropbox, OneDrive and Google Drive each receive the same set in the same
	                 // order. That is the main NMEA output and the ".bt." NMEA log, then KML, GPX
	                 // and CSV for both tracks, with a cancel check after each format.
	                 if (this.options.dropbox)
	                 {
	                     this.reportText = logger.buildUrl(this.reportText, "Uploaded to Dropbox:\n");
	                     if ((this.options.nmea) && (rawOutputFile.exists()))
	                     {
	                         this.uploadDropbox(rawOutputFile);
	                    }

	                     if ((this.options.nmea) && (rawInputBtFile.exists()))
	                     {
	                         this.uploadDropbox(rawInputBtFile);
	                    } 

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish Dropbox", "NMEA");
	                    }
	                    
	                     if ((this.options.kml) && (kmlInputWpFile.exists()))
	                     {
	                         this.uploadDropbox(kmlInputWpFile);
	                    }

	                     if ((this.options.kml) && (kmlInputBtWpFile.exists()))
	                     {
	                         this.uploadDropbox(kmlInputBtWpFile);
	                    } 
	                     
	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish Dropbox", "KML");
	                    }

	                     if ((this.options.gpx) && (gpxInputWpFile.exists())){
	                         this.uploadDropbox(gpxInputWpFile);
	                    }

	                     if ((this.options.gpx) && (gpxInputBtWpFile.exists())){
	                         this.uploadDropbox(gpxInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish Dropbox", "GPX");
	                    }

	                     if ((this.options.csv) && (csvInputWpFile.exists()))
	                     {
	                         this.uploadDropbox(csvInputWpFile);
	                    }

	                     if ((this.options.csv) && (csvInputBtWpFile.exists())){
	                         this.uploadDropbox(csvInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish Dropbox", "CSV");
	                    }

	                     this.reportText = logger.buildUrl(this.reportText, "\n");
	                 }

	                 // OneDrive uploads follow the Dropbox order. The first file may also create
	                 // the app folder and the run folder there.
	                 if (this.options.skyDrive)
	                 {
	                     this.reportText = logger.buildUrl(this.reportText, "Uploaded to OneDrive:\n");
	                     if ((this.options.nmea) && (rawOutputFile.exists()))
	                     {
	                         this.uploadOneDrive(rawOutputFile);
	                    }

	                     if ((this.options.nmea) && (rawInputBtFile.exists()))
	                     {
	                         this.uploadOneDrive(rawInputBtFile);
	                    } 

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish SkyDrive", "NMEA");
	                    }
	                    
	                     if ((this.options.kml) && (kmlInputWpFile.exists()))
	                     {
	                         this.uploadOneDrive(kmlInputWpFile);
	                    }

	                     if ((this.options.kml) && (kmlInputBtWpFile.exists()))
	                     {
	                         this.uploadOneDrive(kmlInputBtWpFile);
	                    } 
	                     
	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish SkyDrive", "KML");
	                    }

	                     if ((this.options.gpx) && (gpxInputWpFile.exists())){
	                         this.uploadOneDrive(gpxInputWpFile);
	                    }

	                     if ((this.options.gpx) && (gpxInputBtWpFile.exists())){
	                         this.uploadOneDrive(gpxInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish SkyDrive", "GPX");
	                    }

	                     if ((this.options.csv) && (csvInputWpFile.exists()))
	                     {
	                         this.uploadOneDrive(csvInputWpFile);
	                    }

	                     if ((this.options.csv) && (csvInputBtWpFile.exists())){
	                         this.uploadOneDrive(csvInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish SkyDrive", "CSV");
	                    }

	                     this.reportText = logger.buildUrl(this.reportText, "\n");
	                 }

	                 // Google Drive uploads follow the same order. uploadGoogleDrive returns at
	                 // once when AppConfig.googleDriveDisabled is set, leaving only the heading in
	                 // the report.
	                 if (this.options.googleDrive)
	                 {
	                     this.reportText = logger.buildUrl(this.reportText, "Uploaded to GoogleDrive:\n");
	                     if ((this.options.nmea) && (rawOutputFile.exists()))
	                     {
	                         this.uploadGoogleDrive(rawOutputFile);
	                    }

	                     if ((this.options.nmea) && (rawInputBtFile.exists()))
	                     {
	                         this.uploadGoogleDrive(rawInputBtFile);
	                    } 

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish GoogleDrive", "NMEA");
	                    }
	                    
	                     if ((this.options.kml) && (kmlInputWpFile.exists()))
	                     {
	                         this.uploadGoogleDrive(kmlInputWpFile);
	                    }

	                     if ((this.options.kml) && (kmlInputBtWpFile.exists()))
	                     {
	                         this.uploadGoogleDrive(kmlInputBtWpFile);
	                    } 
	                     
	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish GoogleDrive", "KML");
	                    }

	                     if ((this.options.gpx) && (gpxInputWpFile.exists())){
	                         this.uploadGoogleDrive(gpxInputWpFile);
	                    }

	                     if ((this.options.gpx) && (gpxInputBtWpFile.exists())){
	                         this.uploadGoogleDrive(gpxInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish GoogleDrive", "GPX");
	                    }

	                     if ((this.options.csv) && (csvInputWpFile.exists()))
	                     {
	                         this.uploadGoogleDrive(csvInputWpFile);
	                    }

	                     if ((this.options.csv) && (csvInputBtWpFile.exists())){
	                         this.uploadGoogleDrive(csvInputBtWpFile);
	                    }

	                     if (this.cancelled) {
	                         return logger.joinPath("cancelled", "Publish GoogleDrive", "CSV");
	                    }

	                     this.reportText = logger.buildUrl(this.reportText, "\n");
	                 }
	             }
	          }
	       }

	       // Merging runs only when the per-file loop was skipped. mergeTracks can return its own
	       // cancel string, but this method still builds and sends the report before returning
	       // that string.
	       if ((this.options.merge) && (logFiles.size() > 1)) {
	          presult = mergeTracks(logFiles);
	       }

	       // Text report. The step text collected so far is kept in txt for the debug section.
	       // reportText is rebuilt from the track header, the summary without its title prefix,
	       // any error text from logger.getFolder(), the distinct file list and every link.
	       if (this.options.buildReport) {
	          String txt = this.reportText;
	          this.reportText = "";

	           this.reportText = AppConfig.getTrackHeader();
	          this.reportText = (this.reportText + this.summaryText.replace(AppConfig.appTitle + ": ", "") + "\n\n");
	          if (!logger.getFolder().equalsIgnoreCase(""))
	          {
	              this.reportText = (this.reportText + "There have been errors: \n\n" + logger.getFolder() + "\n");
	          }

	          if (this.combinedFiles.size() > 0)
	          {
	              this.reportText = (this.reportText + "File(s)\n\n");
	             for (java.io.File listFile : this.combinedFiles) {
	                 this.reportText = (this.reportText + listFile.getName() + "\n");
	             }
	              this.reportText = (this.reportText + "\n");
	          }

	          if (this.allLinks.size() > 0)
	          {
	              this.reportText = (this.reportText + "URL(s)\n\n");

	             for (FileLink linkFile : this.allLinks) {
	                 this.reportText = (this.reportText + linkFile.linkUrl + "\n");
	             }

	              this.reportText = (this.reportText + "\n");
	          }
	          // Sharing merged output replaces the whole text report with the folder and file list
	          // that mergeTracks stored in mergedPath.
	          if ((this.options.share) && (this.options.merge))
	          {
	              this.reportText = ("You can find the merged files under:\n\n");
	              this.reportText = (this.reportText + this.mergedPath);
	          }
	          

	          // Debug mode appends the step text and every option and preference flag, so a report
	          // shows exactly how the send was configured.
	          if (DebugLog.isDebugEnabled())
	          {
	              String dbugText = "Combined info sizes:\n";
	              dbugText = dbugText + "combined_files: " + this.combinedFiles.size() + "\n";
	              dbugText = dbugText + "publish_combined_urls: " + this.allLinks.size() + "\n";
	              dbugText = dbugText + "Current settings:\n";
	              dbugText = dbugText + "op.Attach: " + this.options.attach + "\n";
	              dbugText = dbugText + "op.Dropbox: " + this.options.dropbox + "\n";
	              dbugText = dbugText + "op.GoogleDrive: " + this.options.googleDrive + "\n";
	              dbugText = dbugText + "op.Merge: " + this.options.merge + "\n";
	              dbugText = dbugText + "op.PublishFTP: " + this.options.publishFtp + "\n";
	              dbugText = dbugText + "op.PublishUOS: " + this.options.publishUos + "\n";
	              dbugText = dbugText + "op.SkyDrive: " + this.options.skyDrive + "\n";

	              dbugText = dbugText + "Current PREFS:\n";
	              dbugText = dbugText + "P.prefs_op_attach: " + Prefs.prefs_op_attach + "\n";
	              dbugText = dbugText + "P.prefs_op_dropbox: " + Prefs.prefs_op_dropbox + "\n";
	              dbugText = dbugText + "P.prefs_share_db " + Prefs.prefs_share_db + "\n";
	              dbugText = dbugText + "P.prefs_publish_method: " + Prefs.prefs_publish_method + "\n";
	              dbugText = dbugText + "P.prefs_op_googledrive: " + Prefs.prefs_op_googledrive + "\n";
	              dbugText = dbugText + "P.prefs_op_merge: " + Prefs.prefs_op_merge + "\n";
	              dbugText = dbugText + "P.prefs_op_publishFTP: " + Prefs.prefs_op_publishFTP + "\n";
	              dbugText = dbugText + "P.prefs_op_publishUOS: " + Prefs.prefs_op_publishUOS + "\n";
	              dbugText = dbugText + "P.prefs_op_skydrive: " + Prefs.prefs_op_skydrive + "\n";

	              dbugText = dbugText + "ErrorText: " + logger.getFolder();

	              txt = txt + dbugText;
	              this.reportText = (this.reportText + "\n\n\nDebug Text:\n\n" + txt);
	          }

	          // The HTML report uses three columns only for pro users whose header has Steps > 0.
	          // Every later row then adds a filler "&nbsp;" cell, so rows keep three cells.
	          // Example: Steps "1234.0" parses to 1234, giving 3 columns.
	          if (Prefs.prefs_use_html_mail)
	          {
	              int columnCount = 2;
	              if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel()) {
	                  if ((headerResult != null) && (headerResult.containsKey("Steps"))) {
	                       try {
	                          Double doubleSteps = Double.parseDouble((String)headerResult.get("Steps"));
	                          int steps = (int)doubleSteps.doubleValue();
	                          if (steps > 0) {
	                              columnCount = 3;
	                          }
	                      } catch (Exception exept) {
	                      }
	                 }
	              }
	              // An outer one-cell table wraps everything. The closing "</td></tr>" and
	              // "</table>" near the end must stay paired with these opening tags.
	              this.htmlReport = (this.htmlReport + "<html><body>\n");
	              this.htmlReport = (this.htmlReport + "<table border=0>\n");
	              this.htmlReport = (this.htmlReport + "  <tr><td>\n");
	              this.htmlReport = (this.htmlReport + "<table width=\"100%\" rules=\"all\" style=\"border: 2px solid black\" cellpadding=\"10\">\n");
	              this.htmlReport = (this.htmlReport + "<tr>\n");
	              // The header and summary rows span columnCount cells, so they stay as wide as
	              // the stats rows below.
	              this.htmlReport = (this.htmlReport + "<td colspan=\"" + columnCount + "\"><strong>" + AppConfig.getTrackHeader().trim() + "</strong> </td>\n");
	              this.htmlReport = (this.htmlReport + "</tr>\n");
	              this.htmlReport = (this.htmlReport + "<tr>\n");
	              this.htmlReport = (this.htmlReport + "<td colspan=\"" + columnCount + "\">" + this.summaryText.replace(AppConfig.appTitle + ": ", "") + " </td>\n");
	              this.htmlReport = (this.htmlReport + "</tr>\n");
	              // Stats rows appear only for pro users sending exactly one log with parsed
	              // header values. A Steps cell or an empty filler cell is added only when Steps >
	              // 0, so every row matches columnCount. Any failure in Length or Duration jumps
	              // to the catch, which adds one error row instead.
	              if ((Prefs.prefs_user_lvl >= UserLevel.pro.getLevel()) && (logFiles.size() == 1) && 
	            		  (headerResult != null) && (headerResult != null)) {
	                  try {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      // Length must parse. A missing or non-numeric value throws, which ends
	                      // these rows with the error row.
	                      double statsDistance = Double.parseDouble((String)headerResult.get("Length"));
	                      String distance = AppConfig.formatDistanceAlt(statsDistance);
	                      this.htmlReport = (this.htmlReport + "<td>Length: " + distance + "</td>\n");
	                      if (headerResult.containsKey("Steps"))
	                      {
	                         try
	                         {
	                            int steps = (int)Double.parseDouble((String)headerResult.get("Steps"));

	                            if (steps > 0)
	                                this.htmlReport = (this.htmlReport + "<td>Steps: " + steps + "</td>\n");
	                      } catch (Exception exept) {
	                         }
	                      }
	                      this.htmlReport = (this.htmlReport + "<td>Duration: " + (String)headerResult.get("Duration") + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");

	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      double speed;
	                      try {
	                          // Speed and MaxSpeed fall back to 0.0 when they are missing or
	                          // malformed, so they never trigger the error row. Triple spaces in
	                          // the formatSpeed output are collapsed to one.
	                          speed = Double.parseDouble((String)headerResult.get("Speed"));
	                     } catch (Exception exept) {
	                          speed = 0.0D;
	                     }
	                      this.htmlReport = (this.htmlReport + "<td>Speed: " + AppConfig.formatSpeed(speed).replace("   ", " ") + "</td>\n");
	                      if (headerResult.containsKey("Steps")) {
	                          try {
	                              int steps = (int)Double.parseDouble((String)headerResult.get("Steps"));
	                              if (steps > 0) {
	                                  this.htmlReport = (this.htmlReport + "<td>&nbsp;</td>\n");
	                             }
	                          }
	                          catch (Exception exept) {
	                         }
	                     }

	                      double maxspeed;
	                      try {
	                          maxspeed = Double.parseDouble((String)headerResult.get("MaxSpeed"));
	                     } catch (Exception exept) {
	                          maxspeed = 0.0D;
	                     }
	                      this.htmlReport = (this.htmlReport + "<td>MaxSpeed: " + AppConfig.formatSpeed(maxspeed).replace("   ", " ") + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                      // stats exists only in debug mode. It adds a second pair of rows
	                      // computed from the track itself, shown under the header values.
	                      if (stats != null) {
	                          this.htmlReport = (this.htmlReport + "<tr>\n");
	                          distance = AppConfig.formatDistanceAlt(stats.getDistance());
	                          this.htmlReport = (this.htmlReport + "<td>Length: " + distance + "</td>\n");
	                          if (headerResult.containsKey("Steps")) {
	                              try {
	                                  int steps = (int)Double.parseDouble((String)headerResult.get("Steps"));
	                                  if (steps > 0) {
	                                      this.htmlReport = (this.htmlReport + "<td>&nbsp;</td>\n");
	                                  }
	                              }
	                             catch (Exception exept) {
	                             }
	                         }
	                         this.htmlReport = (this.htmlReport + "<td>Duration: " + stats.getDurationText() + "</td>\n");
	                         this.htmlReport = (this.htmlReport + "</tr>\n");

	                         this.htmlReport = (this.htmlReport + "<tr>\n");
	                         speed = stats.getAverageSpeedKmh();
	                          this.htmlReport = (this.htmlReport + "<td>Speed: " + AppConfig.formatSpeed(speed).replace("   ", " ") + "</td>\n");
	                          if (headerResult.containsKey("Steps")) {
	                              try {
	                                  int steps = (int)Double.parseDouble((String)headerResult.get("Steps"));
	                                  if (steps > 0) {
	                                      this.htmlReport = (this.htmlReport + "<td>&nbsp;</td>\n");
	                                  }
	                              }
	                             catch (Exception exept) {
	                             }
	                         }
	                         maxspeed = stats.getMaxSpeedKmh();
	                          this.htmlReport = (this.htmlReport + "<td>MaxSpeed: " + AppConfig.formatSpeed(maxspeed).replace("   ", " ") + "</td>\n");
	                         this.htmlReport = (this.htmlReport + "</tr>\n");
	                      }
	                     
	                 } catch (Exception exept) {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      this.htmlReport = (this.htmlReport + "<td><strong><pre> There have been errors preparing stats: \n\n" + 
	                    		  exept.toString() + 
	                          "\n </pre></strong> </td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                 }
	              }
	              // Error text from the logger appears as a preformatted row inside the summary
	              // table.
	              if (!logger.getFolder().equalsIgnoreCase(""))
	              {
	                  this.htmlReport = (this.htmlReport + "<tr>\n");
	                  this.htmlReport = (this.htmlReport + "<td><strong><pre> There have been errors: \n\n" + logger.getFolder() + "\n </pre></strong> </td>\n");
	                  this.htmlReport = (this.htmlReport + "</tr>\n");
	              }
	              this.htmlReport = (this.htmlReport + "</table>\n");
	              this.htmlReport = (this.htmlReport + "<br>\n");
	              // The file table has one cell per row, listing each distinct attached or
	              // uploaded file by name.
	              if (this.combinedFiles.size() > 0) {
	                  this.htmlReport = (this.htmlReport + "<table width=\"100%\" rules=\"all\" style=\"border: 2px solid black\" cellpadding=\"10\">\n");
	                  this.htmlReport = (this.htmlReport + "<tr>\n");
	                  this.htmlReport = (this.htmlReport + "<td><strong>File(s)</strong> </td>\n");
	                  this.htmlReport = (this.htmlReport + "</tr>\n");
	                 for (java.io.File listFile : this.combinedFiles) {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      this.htmlReport = (this.htmlReport + "<td>" + listFile.getName() + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                  }
	                  this.htmlReport = (this.htmlReport + "</table>\n");
	                  this.htmlReport = (this.htmlReport + "<br>\n");
	              }
	              // Link table with three cells per link: the link, download and edit HTML that
	              // each FileLink prepared.
	              if (this.allLinks.size() > 0) {
	                  this.htmlReport = (this.htmlReport + "<table width=\"100%\" rules=\"all\" style=\"border: 2px solid black\" cellpadding=\"10\">\n");
	                  this.htmlReport = (this.htmlReport + "<tr>\n");
	                  this.htmlReport = (this.htmlReport + "<td colspan=\"3\"><strong>URL(s)</strong> </td>\n");
	                  this.htmlReport = (this.htmlReport + "</tr>\n");
	                 for (FileLink linkFile : this.allLinks) {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      this.htmlReport = (this.htmlReport + "<td>" + linkFile.linkHtml + "</td>\n");
	                     this.htmlReport = (this.htmlReport + "<td>" + linkFile.downloadHtml + "</td>");
	                      this.htmlReport = (this.htmlReport + "<td>" + linkFile.editHtml + "</td>");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                  }
	                  this.htmlReport = (this.htmlReport + "</table>\n");
	                  this.htmlReport = (this.htmlReport + "<br>\n");
	              }
	              // Pro users get a device table. It shows the device name and phone id side by
	              // side, or the name across both cells when no id is stored, and the header's
	              // Options when they are present and not empty.
	              if (Prefs.prefs_user_lvl >= UserLevel.pro.getLevel())
	              {
	                  this.htmlReport = (this.htmlReport + "<table width=\"100%\" rules=\"all\" style=\"border: 2px solid black\" cellpadding=\"10\">\n");
	                  if ((Prefs.prefs_phone_id != null) && (!Prefs.prefs_phone_id.equalsIgnoreCase(""))) {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      this.htmlReport = (this.htmlReport + "<td>" + DeviceName.getDeviceName() + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "<td>" + Prefs.prefs_phone_id + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                  } else {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      this.htmlReport = (this.htmlReport + "<td colspan=\"2\">" + DeviceName.getDeviceName() + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                  }
	                  if ((headerResult != null) && (headerResult.containsKey("Options"))&& (!((String)headerResult.get("Options")).equalsIgnoreCase("")))
	                  {
	                      this.htmlReport = (this.htmlReport + "<tr>\n");
	                      this.htmlReport = (this.htmlReport + "<td colspan=\"2\">Options: " + (String)headerResult.get("Options") + "</td>\n");
	                      this.htmlReport = (this.htmlReport + "</tr>\n");
	                  }
	                  this.htmlReport = (this.htmlReport + "</table>\n");
	                  this.htmlReport = (this.htmlReport + "<br>\n");
	              }
	             // As in the text report, sharing merged output replaces the HTML built so far
	             // with the merged folder listing. The note, the debug text and the closing tags
	             // are still appended after it.
	             if ((this.options.share) && (this.options.merge))
	              {
	                  this.htmlReport = ("<pre>You can find the merged files under:\n\n");
	                  this.htmlReport = (this.htmlReport + this.mergedPath + "</pre><br>\n");
	              }
	              if ((this.options.note != null) && (!this.options.note.equalsIgnoreCase("")))
	              {
	                  this.htmlReport = (this.htmlReport + "<pre>");
	                  this.htmlReport = (this.htmlReport + this.options.note + "</pre><br>\n");
	              }
	              

	              if (DebugLog.isDebugEnabled()) {
	                  this.htmlReport = (this.htmlReport + "\n<pre>\n\n\nDebug Text:\n\n" + txt + "</pre><br>\n\n");
	              }

	              this.htmlReport = (this.htmlReport + "  </td></tr>\n");
	              this.htmlReport = (this.htmlReport + "</table>\n");
	              this.htmlReport = (this.htmlReport + "</body></html>\n");
	          }

	       }

	       // Finishing step. A non-silent automatic email goes out through the server. Otherwise
	       // the result is shared, or handed to logger.uploadFiles, or, when silent, only a "Task
	       // done" progress note is posted and the thread sleeps one second.
	       if (this.options.autoSend) {
	          if (!this.options.silent) {
	             sendReportEmail();

	             // After the email, server copies are deleted when attachments were requested.
	             // NMEA, text, ZIP and CSV copies are always deleted. KML, KMZ and GPX copies are
	             // kept when UOS publishing is on, because the published links use those names.
	             for (java.io.File savedFile : this.savedFiles.values()) {
	                if ((savedFile.getName().endsWith(".txt")) || (savedFile.getName().endsWith(".nmea")) || (savedFile.getName().endsWith(".zip")) || (savedFile.getName().endsWith(".csv")))
	                {
	                   if (this.options.attach) {
	                      deleteRemoteFile(savedFile);
	                   }
	                } else if (this.options.attach) {
	                   if (!this.options.publishUos)
	                      deleteRemoteFile(savedFile);
	                }
	             }
	          }
	       }
	       else if (this.options.share) {
	          logger.shareFiles(this.summaryText, this.reportText, this.htmlReport, this.attachUris);
	       } else if (!this.options.silent) {
	          logger.uploadFiles(this.summaryText, this.reportText, this.htmlReport, this.attachUris);
	       } else {
	          logger.joinPath("progress", "Task done");
	          try
	          {
	              Thread.sleep(1000L);
	          }
	         catch (Exception localException2) {
	          }
	       }
	       // The merge result is returned even when the report and send above ran normally.
	       // Per-file cancellations return earlier, without a report.
	       return presult;
	    }

    // prefers an ".as" variant of the file and replaces spaces in the file name
    private static java.io.File resolveFile(java.io.File fileToResolve)
    {
       // Inserts ".as" before the first '.' in the file name. Example:
       // "/data/run.kml" is tried as "/data/run.as.kml". The file name must contain a '.', or indexOf
       // returns -1 and substring throws.
       String path = fileToResolve.getPath();
       // The search for '.' starts where the file name begins, so dots in folder names are
       // ignored. Example: "/data.d/run.dp.kml" is tried as "/data.d/run.as.dp.kml".
       int dot = path.indexOf(".", path.length() - fileToResolve.getName().length());
       java.io.File output = new java.io.File(path.substring(0, dot) + ".as" + path.substring(dot));
       if (output.exists()) {
    	   fileToResolve = output;
       }

       java.io.File localFile;
       // A name with spaces is renamed on disk to use underscores when the file exists, and the
       // underscored path is returned either way, so callers never see the spaced name. Example:
       // "my run.kml" becomes "my_run.kml".
       if (fileToResolve.getName().contains(" ")) {
          String newFileName = fileToResolve.getName().replace(" ", "_");
          localFile = new java.io.File(fileToResolve.getPath().replace(fileToResolve.getName(), newFileName));
          if (fileToResolve.exists()) {
             fileToResolve.renameTo(localFile);
          }
          fileToResolve = localFile;
       }
       return fileToResolve;
    }

    /**
     * Default simplification tolerance for single-log sends. mergeTracks uses 0.00003, three times
     * coarser, through the WithTolerance variants.
     */
    private void simplifyKml(java.io.File inputFile, java.io.File outputFile) {
	      simplifyKmlWithTolerance(inputFile, outputFile, 0.00001D);
	    }
    
    /**
     * Reads the track into gpsService, reduces its points with AppConfig.simplifyTrack and writes
     * the result to outputFile. Waypoints, statistics and header fields are kept from the read. A
     * read error is only printed, and the write then uses whatever gpsService already holds.
     */
    private void simplifyKmlWithTolerance(java.io.File inputFile, java.io.File outputFile, double tolerance)
    {
	       logger.joinPath("progress", "Simplify KML", inputFile.getName());
	       try {
               this.gpsService.readTrack(inputFile.getPath(), false);
	       }
	       catch (Exception exept) {
	          exept.printStackTrace();
	       }
	      // Names containing ".bt." pass true as the flag after headerOptions, the same as the
	      // generation step in publishFiles.
	      boolean isBluetooth = inputFile.getName().contains(".bt.");
      List<GeoPosition> simplePoints = AppConfig.simplifyTrack(this.gpsService.trackPoints, Double.valueOf(tolerance));
      this.gpsService.writeKml(simplePoints, this.gpsService.waypoints, outputFile.getPath(), this.gpsService.trackName, this.gpsService.trackInfo + "", this.gpsService.distance + "", this.gpsService.averageSpeed + "", this.gpsService.maxSpeed + "", this.gpsService.ascent + "", this.gpsService.descent + "", this.gpsService.headerText, this.gpsService.headerDevice, this.gpsService.headerApp, this.gpsService.headerUser, this.gpsService.headerVehicle, this.gpsService.headerTrack, this.gpsService.headerOptions, isBluetooth, this.gpsService.headerNotes);
	    }

    private void simplifyGpx(java.io.File inputFile, java.io.File outputFile) {
	      simplifyGpxWithTolerance(inputFile, outputFile, 0.00001D);
	    }
    
    /**
     * Same read, simplify and write sequence as for KML, producing GPX. writeGpx takes no ".bt."
     * flag.
     */
    private void simplifyGpxWithTolerance(java.io.File inputFile, java.io.File outputFile, double tolerance)
    {
	       logger.joinPath("progress", "Simplify GPX", inputFile.getName());
	       try {
               this.gpsService.readTrack(inputFile.getPath(), false);
	       }
	       catch (Exception exept) {
	          exept.printStackTrace();
	       }
	       List<GeoPosition> simplePoints = AppConfig.simplifyTrack(this.gpsService.trackPoints, Double.valueOf(tolerance));
	      this.gpsService.writeGpx(simplePoints, this.gpsService.waypoints, outputFile.getPath(), this.gpsService.trackName, this.gpsService.trackInfo + "", this.gpsService.distance + "", this.gpsService.averageSpeed + "", this.gpsService.maxSpeed + "", this.gpsService.ascent + "", this.gpsService.descent + "", this.gpsService.headerText, this.gpsService.headerDevice, this.gpsService.headerApp, this.gpsService.headerUser, this.gpsService.headerVehicle, this.gpsService.headerTrack, this.gpsService.headerOptions, this.gpsService.headerNotes);
	    }
  private void simplifyCsv(java.io.File inputFile, java.io.File outputFile) {
    simplifyCsvWithTolerance(inputFile, outputFile, 0.00001D);
  }
  
  /**
   * CSV variant. It uses the one-argument readTrack and writes only the simplified points and the
   * waypoints, with no statistics or header.
   */
  private void simplifyCsvWithTolerance(java.io.File inputFile, java.io.File outputFile, double tolerance)
  {
       logger.joinPath("progress", "Simplify CSV", inputFile.getName());
       try {
           this.gpsService.readTrack(inputFile.getPath());
       }
       catch (Exception exept) {
          exept.printStackTrace();
       }
      inputFile.getName().contains(".bt.");
      List<GeoPosition> simplePoints = AppConfig.simplifyTrack(this.gpsService.trackPoints, Double.valueOf(tolerance));
      this.gpsService.writeCsv(simplePoints, this.gpsService.waypoints, outputFile.getPath());
    }

    /**
     * Zips a single KML into the given KMZ path through FileZipper, which needs the context. A KMZ
     * is the zipped form of a KML.
     */
    private void compressKml(java.io.File kmlFile, java.io.File kmzFile)
    {
       logger.joinPath("progress", "Compress KML to KMZ", kmlFile.getName());
       String[] ia = {kmlFile.getPath()};
       FileZipper fileCompressor = new FileZipper(ia, kmzFile.getPath());
       fileCompressor.compress(this.context);
    }

    /**
     * Same as compressKml, but packs an NMEA or text log into a ZIP.
     */
    private void compressNmea(java.io.File nmeaFile, java.io.File zipFile) {
       logger.joinPath("progress", "Compress NMEA to ZIP", nmeaFile.getName());
       String[] ia = {nmeaFile.getPath()};
       FileZipper fileCompressor = new FileZipper(ia, zipFile.getPath());
       fileCompressor.compress(this.context);
    }

    /**
     * Registers a file for the email or share. It adds the file name to the report, its Uri to
     * attachUris, and the file to attachedFiles and combinedFiles. With a non-silent automatic
     * email the file is also uploaded to the UOS server, because sendReportEmail sends only the
     * file names.
     */
    private void attachFile(java.io.File attachFile)
    {
       this.reportText = logger.buildUrl(this.reportText, attachFile.getName());
       Uri uri;
        // With AppConfig.useFileProvider, a content Uri under the authority creatorName + ".Files"
        // is used, which a receiving app can open through the provider. Otherwise a plain file Uri
        // is used.
        if (AppConfig.useFileProvider)
         {
	      uri = FileProvider.buildUri(AppConfig.creatorName + ".Files", attachFile);
	       } else {
	          uri = Uri.fromFile(attachFile);
	       }
    this.attachUris.add(uri);
       this.attachedFiles.add(attachFile);
       if (!this.combinedFiles.contains(attachFile)) {
          this.combinedFiles.add(attachFile);
       }
       if ((!this.options.autoSend) || 
      (this.options.silent)) return;
       publishUos(attachFile, true);
    }

    /**
     * Uploads one file to the configured FTP server and, when a public base URL is set, records
     * links to it. The links are added before the transfer, so they remain even if the upload then
     * fails.
     */
    public final void publishFtp(java.io.File fileName)
    {
       logger.joinPath("progress", "Publish FTP", fileName.getName());
       String saveName = fileName.getName().replace(" ", "_");

       if (!Prefs.prefs_ftp_url.equalsIgnoreCase(""))
       {
          // Map-viewable files (KMZ, KML, GPX) get two viewer links, tagged "ftp/gmaps" and
          // "ftp/osm", built from the public URL plus the file name. Other files get the direct
          // URL. Each link goes into reportText, ftpLinks and allLinks.
          if ((saveName.endsWith(".kmz")) || (saveName.endsWith(".kml")) || (saveName.endsWith(".gpx"))) {
             this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.google.com/maps?q=" + Prefs.prefs_ftp_url + saveName, "ftp/gmaps", saveName));
             this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.mapsite.example/view?t=" + Prefs.prefs_ftp_url.replace("http://", "") + saveName, "ftp/osm", saveName) + "\n");
             this.ftpLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", Prefs.prefs_ftp_url + saveName, "ftp/gmaps", saveName));
             this.ftpLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=", Prefs.prefs_ftp_url.replace("http://", "") + saveName, "ftp/osm", saveName));
             this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", Prefs.prefs_ftp_url + saveName, "ftp/gmaps", saveName));
             this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=", Prefs.prefs_ftp_url.replace("http://", "") + saveName, "ftp/osm", saveName));
          } else {
             this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(Prefs.prefs_ftp_url + saveName, "ftp/direct", saveName));
             this.ftpLinks.add(new FileLink(this.linkSource, "", Prefs.prefs_ftp_url + saveName, "ftp/direct", saveName));
             this.allLinks.add(new FileLink(this.linkSource, "", Prefs.prefs_ftp_url + saveName, "ftp/direct", saveName));
          }
       }
       // Any failure is reported through formatError and does not stop the remaining uploads. The
       // vendor exception also contributes its reply code.
       try {
          com.enterprisedt.net.ftp.FileTransferClient ftp = new com.enterprisedt.net.ftp.FileTransferClient();
          // 21 is the standard FTP port, so the port is set only when it differs.
          if (Prefs.prefs_ftp_port != 21) {
              ftp.setRemotePort(Prefs.prefs_ftp_port);
          }
          ftp.setRemoteHost(Prefs.prefs_ftp_server);
          ftp.setUserName(Prefs.prefs_ftp_user);
          ftp.setPassword(Prefs.prefs_ftp_pw);

          long start = System.nanoTime();

	          // Mode 1 selects passive mode. Any other value leaves the library's default connect
	          // mode.
	          if (Prefs.prefs_ftp_mode == 1)
	          {
	              ftp.getAdvancedFTPSettings().setConnectMode(com.enterprisedt.net.ftp.FTPConnectMode.PASV);
	          }
	          ftp.connect();
	          // Timing logs are in seconds: nanoTime differences divided by 1e9, so 2500000000 ns
	          // is logged as 2.5.
	          DebugLog.logDebug("TIME", "ftp.connect() - " + (System.nanoTime() - start) / 1.0E9D);

	          start = System.nanoTime();
	          // A failed upload still disconnects, ignoring any error there, and then rethrows so
	          // the catches below report it.
	          try {
	             ftp.uploadFile(fileName.getPath(), Prefs.prefs_ftp_dir + saveName);
	          } catch (Exception e) {
	             try { ftp.disconnect(); } catch (Exception e2) { }
	             throw e;
	          }
	          DebugLog.logDebug("TIME", "ftp.uploadFile() - " + (System.nanoTime() - start) / 1.0E9D);

	          start = System.nanoTime();
	          ftp.disconnect();
	          DebugLog.logDebug("TIME", "ftp.disconnect() - " + (System.nanoTime() - start) / 1.0E9D);
	       }
       catch (com.enterprisedt.net.ftp.FTPException e) {
	          this.logger.formatError(e, "abort_ftp_error", e.getReplyCode() + "", e.getMessage());
	       } catch (Exception e) {
	          this.logger.formatError(e, "abort_ftp_error", e.getMessage());
	       }
    }

    /**
     * Uploads one file to the UOS server as a multipart form. With static_maps false it also
     * records viewer links under the user's id; with true, the value attachFile passes, it only
     * uploads. A name already in savedFiles is not uploaded again, so a file that is both attached
     * and published goes up once.
     */
    public final void publishUos(java.io.File formattedFile, boolean static_maps)
    {
       String saveName = formattedFile.getName().replace(" ", "_");
       if (static_maps) {
          logger.joinPath("progress", "Attach via UOS", formattedFile.getName());
       } else {
          logger.joinPath("progress", "Publish UOS", formattedFile.getName());
          // The link id is the token, or the Google id when that option is on and an id is stored.
          String trackId = Prefs.prefs_token;
          if ((Prefs.prefs_use_google_id) && (Prefs.prefs_google_id != null) && (!Prefs.prefs_google_id.equalsIgnoreCase(""))) {
              trackId = Prefs.prefs_google_id;
          }
          this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.google.com/maps?q=http://www.mapsite.example/ugl/" + trackId + "/" + saveName, "uos/gmaps", saveName));
          this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.mapsite.example/view?t=mapsite.example/ugl/" + trackId + "/" + saveName, "uos/osm", saveName) + "\n");
          this.uosLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=http://www.mapsite.example/ugl/", trackId + "/" + saveName, "http://maps.mapsite.example/info?t=mapsite.example/ugl/" + trackId + "/" + saveName, "uos/gmaps", saveName));
          this.uosLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=mapsite.example/ugl/", trackId + "/" + saveName, "http://maps.mapsite.example/info?t=mapsite.example/ugl/" + trackId + "/" + saveName, "uos/osm", saveName));
          this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=http://www.mapsite.example/ugl/", trackId + "/" + saveName, "http://maps.mapsite.example/info?t=mapsite.example/ugl/" + trackId + "/" + saveName, "uos/gmaps", saveName));
          this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=mapsite.example/ugl/", trackId + "/" + saveName, "http://maps.mapsite.example/info?t=mapsite.example/ugl/" + trackId + "/" + saveName, "uos/osm", saveName));
       }
       // The duplicate check comes after link building, so a second publish of the same file still
       // adds links but skips the transfer.
       if (this.savedFiles.containsKey(saveName)) {
          return;
       }
       try {
          // The app flag is one extra form field whose name and value are the same. Later checks
          // override earlier ones, so isUrbanActivityTracker wins over isPartnerApp, which wins
          // over useActionBarDefault. With none set, the field's name and value are empty.
          String publishApp = "";
          if (AppConfig.useActionBarDefault) {
             publishApp = "YRL";
          }
          if (AppConfig.isPartnerApp) {
             publishApp = "PartnerApp";
          }
          if (AppConfig.isUrbanActivityTracker) {
             publishApp = "UrbanActivityTracker";
          }
    	          
          okhttp3.MultipartBody.Builder requestBuilder = new okhttp3.MultipartBody.Builder()
          .setType(okhttp3.MultipartBody.FORM).addFormDataPart("uid", Prefs.prefs_token)
          .addFormDataPart("email", Prefs.prefs_user)
          .addFormDataPart("pkg", AppConfig.creatorName)
          .addFormDataPart("version", AppConfig.creatorVersion)
          .addFormDataPart("sigs", AppConfig.buildSignatures)
          .addFormDataPart("version_code", AppConfig.versionCode + "")
          .addFormDataPart(publishApp, publishApp);

    	          // The Google id is sent only when that option is on; the token and account name
    	          // are always sent.
    	          if (Prefs.prefs_use_google_id) {
    	        	  requestBuilder.addFormDataPart("google_id", Prefs.prefs_google_id);
    	          }
    	          
    	          // A missing file still posts the form, with count 0 and no file part. An
    	          // existing file goes as part file_0 with count 1.
    	          int filecount = 0;
             if (formattedFile.exists()) {
            	 okhttp3.MediaType MEDIA_TYPE_HTML = okhttp3.MediaType.parse("text/html");
            	 requestBuilder.addPart(okhttp3.MultipartBody.Part.createFormData("file_" + filecount, formattedFile.getName(), okhttp3.RequestBody.create(MEDIA_TYPE_HTML, formattedFile)));
            	 filecount++;
             }
             
             requestBuilder.addFormDataPart("count", String.valueOf(filecount));
             okhttp3.MultipartBody requestBody = requestBuilder.build();

           okhttp3.Request request = new okhttp3.Request.Builder()

          .url(UrlShortener.serverUrl + "/Upload").post(requestBody).build();
          okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
          okhttp3.Response response = httpClient.newCall(request).execute();

          // Any non-2xx status closes the response and throws, which lands in the catch. Only a
          // success records the file in savedFiles.
          if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

    	          String responseBody = response.body().string();
          response.body().close();
          
    	          String[] responseText = responseBody.split("\n");

          savedFiles.put(saveName, formattedFile);
      }
      catch (Exception e)
      {
         e.printStackTrace();
         logger.formatError(e, "abort_error", e.getMessage());
      }
    }

    /**
     * Asks the UOS server for the file stored as saveName and writes the response body as text
     * into localFile through StorageWriter. It sends the same identity fields as publishUos, plus
     * fname. Errors, including non-2xx replies, are reported through formatError, and nothing is
     * returned.
     */
    public final void downloadFile(String saveName, java.io.File localFile) {
       localFile.getName().replace(" ", "_");
       try {
          String responseBody;
          String publishApp = "";
          if (AppConfig.useActionBarDefault) {
             publishApp = "YRL";
          }
          if (AppConfig.isPartnerApp) {
             publishApp = "PartnerApp";
          }
          if (AppConfig.isUrbanActivityTracker) {
             publishApp = "UrbanActivityTracker";
          }
          
          okhttp3.MultipartBody.Builder requestBuilder = new okhttp3.MultipartBody.Builder()
          .setType(okhttp3.MultipartBody.FORM).addFormDataPart("uid", Prefs.prefs_token)
          .addFormDataPart("email", Prefs.prefs_user)
          .addFormDataPart("pkg", AppConfig.creatorName)
          .addFormDataPart("version", AppConfig.creatorVersion)
          .addFormDataPart("sigs", AppConfig.buildSignatures)
          .addFormDataPart("version_code", AppConfig.versionCode + "")
          .addFormDataPart("fname", saveName)
          .addFormDataPart(publishApp, publishApp);
    	          if (Prefs.prefs_use_google_id) {
    	        	  requestBuilder.addFormDataPart("google_id", Prefs.prefs_google_id);
    	          }
          okhttp3.MultipartBody requestBody = requestBuilder.build();

          okhttp3.Request request = new okhttp3.Request.Builder()

          .url(UrlShortener.serverUrl + "/Download").post(requestBody).build();
          okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
          okhttp3.Response response = httpClient.newCall(request).execute();

          if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

    	          responseBody = response.body().string();
          response.body().close();
    		        
    	          BufferedWriter outHtml = new BufferedWriter(new StorageWriter(localFile));
          outHtml.write(responseBody);
          outHtml.close();
      }
      catch (Exception e)
      {
         e.printStackTrace();
         logger.formatError(e, "abort_error", e.getMessage());
      }
    }

    /**
     * Asks the UOS server to delete the copy stored under the file's underscored name, the same
     * key publishUos used in savedFiles. The reply is read but not checked; failures are reported
     * through formatError.
     */
    private void deleteRemoteFile(java.io.File formattedFile) {
       String saveName = formattedFile.getName().replace(" ", "_");
       try
       {
           String responseBody;
          String publishApp = "";
          if (AppConfig.useActionBarDefault) {
             publishApp = "YRL";
          }
          if (AppConfig.isPartnerApp) {
             publishApp = "PartnerApp";
          }
          if (AppConfig.isUrbanActivityTracker) {
             publishApp = "UrbanActivityTracker";
          }
    	          
          okhttp3.MultipartBody.Builder requestBuilder = new okhttp3.MultipartBody.Builder()
          .setType(okhttp3.MultipartBody.FORM).addFormDataPart("uid", Prefs.prefs_token)
          .addFormDataPart("email", Prefs.prefs_user)
          .addFormDataPart("pkg", AppConfig.creatorName)
          .addFormDataPart("version", AppConfig.creatorVersion)
          .addFormDataPart("sigs", AppConfig.buildSignatures)
          .addFormDataPart("version_code", AppConfig.versionCode + "")
          .addFormDataPart("filename", saveName)
          .addFormDataPart(publishApp, publishApp);
    	          if (Prefs.prefs_use_google_id) {
    	        	  requestBuilder.addFormDataPart("google_id", Prefs.prefs_google_id);
    	          }
          okhttp3.MultipartBody requestBody = requestBuilder.build();

           okhttp3.Request request = new okhttp3.Request.Builder()

          .url(UrlShortener.serverUrl + "/Delete").post(requestBody).build();
          okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
          okhttp3.Response response = httpClient.newCall(request).execute();

          if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

    	          responseBody = response.body().string();
          response.body().close();
    		        
    	          String[] responseText = responseBody.split("\n");
      }
      catch (Exception e)
      {
         e.printStackTrace();
         logger.formatError(e, "abort_error", e.getMessage());
      }
    }

    /**
     * Follows at most one redirect by hand. Automatic redirects are off and the proxy is bypassed,
     * and the Location header is returned, or the input URL when there is none. A status of 400 or
     * more makes getInputStream throw, which the callers catch as IOException.
     */
    private static String resolveRedirect(String urlString)
       throws IOException
    {
       URL url = new URL(urlString);
       HttpURLConnection connection = (HttpURLConnection)url.openConnection(Proxy.NO_PROXY);
       connection.setInstanceFollowRedirects(false);
       connection.connect();
       String redirect = connection.getHeaderField("Location");
       connection.getInputStream().close();
       return (redirect != null) ? redirect : urlString;
    }
    
    /**
     * Uploads a file into AppTitle/remoteFolder on OneDrive, creating either folder when needed,
     * and records its links when sharing is on. The remote name keeps only the last extension:
     * "run.dp.kmz" with remoteName "Race" becomes "Race.kmz". The file name must contain a '.'.
     */
    private void uploadOneDrive(java.io.File fileToUpload)
    {
       String filename = fileToUpload.getName();
       int filepos = filename.lastIndexOf(".");
       filename.substring(0, filepos);
       String ending = filename.substring(filepos + 1, filename.length());
       if ((this.options.remoteName != null) && (!this.options.remoteName.equalsIgnoreCase(""))) {
          filename = this.options.remoteName + "." + ending;
       }
       
       this.oneDriveSession = AppConfig.httpClient;
	       logger.joinPath("progress", "Upload OneDrive", filename);
       this.reportText = logger.buildUrl(this.reportText, filename);

	       this.oneDriveClient = new com.microsoft.live.LiveConnectClient(this.oneDriveSession);

	       String trackFolder = null;
	       // This loop ends only once a listing finds the app-titled folder. After a miss the
	       // folder is created and the listing runs again, so a failed creation leads to another
	       // attempt.
	       while (trackFolder == null) {
	          try {
	             JSONArray data = this.oneDriveClient.get("me/skydrive/files").getResult().optJSONArray("data");
	             for (int i = 0; i < data.length(); i++) {
	                JSONObject fileObj = data.optJSONObject(i);
	                com.microsoft.live.sample.skydrive.SkyDriveObject fileInfo = com.microsoft.live.sample.skydrive.SkyDriveObject.create(fileObj);
	                if (fileInfo.getName().equalsIgnoreCase(AppConfig.appTitle + "")) {
	                   trackFolder = fileInfo.getId();
	                   break;
	                }
	             }
	          }
	          catch (com.microsoft.live.LiveOperationException e) {
	             e.printStackTrace();
	          }
	          if (trackFolder == null)
	          {
	              Map bodyData = new HashMap();
	             bodyData.put("name", AppConfig.appTitle + "");
	             bodyData.put("description", AppConfig.appTitle + " - GPS Logs");
	             try {
	                JSONObject jsonBody = new JSONObject(bodyData);
	               this.oneDriveClient.post("me/skydrive", jsonBody).getResult();
	             } catch (com.microsoft.live.LiveOperationException e) {
	                e.printStackTrace();
	             }
	          }
	       }

	       String cdFolder = null;
	       // Same find-or-create loop for the run folder inside the app folder, named by
	       // remoteFolder.
	       while (cdFolder == null) {
	          try {
	             JSONArray data = this.oneDriveClient.get(trackFolder + "/files").getResult().optJSONArray("data");
	             for (int i = 0; i < data.length(); i++) {
	                JSONObject fileObj = data.optJSONObject(i);
	                com.microsoft.live.sample.skydrive.SkyDriveObject fileInfo = com.microsoft.live.sample.skydrive.SkyDriveObject.create(fileObj);
	                if (fileInfo.getName().equalsIgnoreCase(this.options.remoteFolder)) {
	                   cdFolder = fileInfo.getId();
	                   break;
	                }
	             }
	          }
	          catch (com.microsoft.live.LiveOperationException e) {
	             e.printStackTrace();
	          }
	          if (cdFolder == null)
	          {
	              Map bodyData = new HashMap();
	             bodyData.put("name", this.options.remoteFolder);
	             bodyData.put("description", "GPS Track");
	             try {
	                JSONObject jsonBody = new JSONObject(bodyData);
	               this.oneDriveClient.post(trackFolder, jsonBody).getResult();
	             } catch (com.microsoft.live.LiveOperationException e) {
	                e.printStackTrace();
	             }
	          }
	       }
	       try
	       {
	          // Overwrite replaces a file of the same name in that folder. Errors in the upload or
	          // sharing are only printed, and the file is still counted below.
	          this.oneDriveClient.upload(cdFolder, filename, fileToUpload, com.microsoft.live.OverwriteOption.Overwrite);

	          if (Prefs.prefs_share_db)
	          {
	              // To share, the uploaded file is found by name to get its id, and then its
	              // shared_read_link is requested. If no name matches, fileInfo stays empty.
	              JSONArray data = this.oneDriveClient.get(cdFolder + "/files").getResult().optJSONArray("data");
	              String fileInfo = "";
	             for (int i = 0; i < data.length(); i++) {
	                JSONObject fileObj = data.optJSONObject(i);
	                com.microsoft.live.sample.skydrive.SkyDriveObject fileInfoObj = com.microsoft.live.sample.skydrive.SkyDriveObject.create(fileObj);
	                if (fileInfoObj.getName().equalsIgnoreCase(filename)) {
	                   fileInfo = fileInfoObj.getId();
	                   break;
	                }
	             }
	              String downloadLinkTmp = this.oneDriveClient.get(fileInfo + "/shared_read_link").getResult().optString("link");
	              String downloadLink = downloadLinkTmp.replace("redir.aspx", "download.aspx");
	              String downloadLinkDs = downloadLink.replace("https://", "");

	              String thrdLinkDeleteThis = "";
	                  String thrdLinkDeleteThisDs = "";

	              thrdLinkDeleteThis = URLEncoder.encode(downloadLink);
	                  thrdLinkDeleteThisDs = URLEncoder.encode(downloadLinkDs);
	              try {
	                    // Direct content URL: the shared link is Base64-encoded, the padding
	                    // removed, '/' and '+' replaced by '_' and '-', and the result prefixed
	                    // with "u!" inside the shares API path. If this throws, the earlier link,
	                    // with "redir.aspx" turned into "download.aspx", is kept.
	                    String encodedUrl = stripBase64Padding(com.android.vending.licensing.util.Base64.encode(downloadLinkTmp.getBytes("UTF-8"))).replace('/', '_');
	                    encodedUrl = encodedUrl.replace('+', '-');
	                  downloadLink = "https://api.onedrive.com/v1.0/shares/" + ("u!" + encodedUrl) + "/root/content";
	                  downloadLink = downloadLink.replace("redir.aspx", "download.aspx");
	                  downloadLinkDs = downloadLink.replace("https://", "");

	                  thrdLinkDeleteThis = downloadLink;
	                  thrdLinkDeleteThis = URLEncoder.encode(thrdLinkDeleteThis);
	                  thrdLinkDeleteThisDs = downloadLinkDs;
	                  thrdLinkDeleteThisDs = URLEncoder.encode(thrdLinkDeleteThisDs);
	              }
	              catch (Exception exept) {
	              }
	              // The report shows the shortened shared link. FileLinks for map files use the
	              // URL-encoded link for the Google Maps viewer and the encoded host-only link for
	              // the other viewer, whose fileType parameter names the format.
	              this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(downloadLinkTmp, "onedrive/direct", filename));
	              if ((filename.endsWith(".kmz")) || (filename.endsWith(".kml")) || (filename.endsWith(".gpx"))) {
	                  String fileType = "";
	                  if (filename.endsWith(".kmz")) fileType = "kmz";
	                  if (filename.endsWith(".kml")) fileType = "kml";
	                  if (filename.endsWith(".gpx")) fileType = "gpx";
	                  this.oneDriveLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", thrdLinkDeleteThis, downloadLinkTmp, "onedrive/gmaps", filename));
	                  this.oneDriveLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?f=" + fileType + "&t=", thrdLinkDeleteThisDs, downloadLinkTmp, "onedrive/osm", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", thrdLinkDeleteThis, downloadLinkTmp, "onedrive/gmaps", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?f=" + fileType + "&t=", thrdLinkDeleteThisDs, downloadLinkTmp, "onedrive/osm", filename));
	              } else {
	                  this.oneDriveLinks.add(new FileLink(this.linkSource, "", thrdLinkDeleteThis, downloadLinkTmp, "onedrive/direct", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, "", thrdLinkDeleteThis, downloadLinkTmp, "onedrive/direct", filename));
	              }
	          }
	       }
	       catch (com.microsoft.live.LiveOperationException e) {
	          e.printStackTrace();
	       }

	       // Counted whether or not the upload and sharing above succeeded.
	       this.oneDriveFiles.add(fileToUpload);
	       if (!this.combinedFiles.contains(fileToUpload))
	          this.combinedFiles.add(fileToUpload);
	    }

    /**
     * Removes trailing '=' padding only. "abc==" becomes "abc", and a string made only of '='
     * becomes empty.
     */
    private static String stripBase64Padding(String string)
    {
       int count = string.length();
       while ((count > 0) && (string.charAt(count - 1) == '=')) {
          count--;
       }
       return string.substring(0, count);
    }

    /**
     * Uploads a file into Race Logger/remoteFolder on Drive, replacing the content of a file with
     * the same name instead of adding a duplicate. With sharing on it makes the file readable by
     * anyone and records edit, download and viewer links. Any exception sets authStatus to "bad"
     * and adds the error to the report, so the next verifyPreconditions call checks the login
     * again.
     */
    private void uploadGoogleDrive(java.io.File fileToUpload)
    {
       if (AppConfig.googleDriveDisabled) {
          return;
       }

	       String filename = fileToUpload.getName();
	       int filepos = filename.lastIndexOf(".");
	       // As for OneDrive, the remote name keeps only the last extension: "run.dp.gpx" with
	       // remoteName "Race" becomes "Race.gpx".
	       filename.substring(0, filepos);
	       String ending = filename.substring(filepos + 1, filename.length());
	       if ((this.options.remoteName != null) && (!this.options.remoteName.equalsIgnoreCase(""))) {
	          filename = this.options.remoteName + "." + ending;
	       }
	       logger.joinPath("progress", "Upload GoogleDrive", filename);
	       this.reportText = logger.buildUrl(this.reportText, filename);
	       try
	       {
	          // driveFolder is static, so this search runs only when neither verifyDriveLogin nor
	          // an earlier upload has set it.
	          if (driveFolder == null) {
	             FileList fileList = drive
	                   .files()
	                   .list()
	                   .setQ("title = 'Race Logger'  and mimeType = 'application/vnd.google-apps.folder' and trashed = false")
	                   .execute();
	             if (fileList.getItems().size() == 0)
	             {
	                 File fileMetadata = new File();
	                fileMetadata.setTitle("Race Logger");
	                fileMetadata.setMimeType("application/vnd.google-apps.folder");
	                driveFolder = drive
	                      .files()
	                      .insert(fileMetadata)
	                      .execute();
	             } else {
	                driveFolder = (File)fileList.getItems().get(0);
	             }
	          }
	          // Drive queries put titles in single quotes, so backslashes are doubled first and
	          // quotes escaped second; the other order would double the backslash just added.
	          // Example: O'Brien becomes O\'Brien.
	          ChildList childList = drive
	             .children()
	             .list(driveFolder.getId())
	             .setQ("title = '" + this.options.remoteFolder.replace("\\", "\\\\").replace("'", "\\'") + "' and mimeType = 'application/vnd.google-apps.folder' and trashed = false")
	             .execute();
	          String trackId;
	          // A missing run folder is created under driveFolder. With several matches, the first
	          // child returned is used.
	          if (childList.getItems().size() == 0)
	          {
	              File fileMetadata = new File();
	             fileMetadata.setTitle(this.options.remoteFolder);
	             fileMetadata.setMimeType("application/vnd.google-apps.folder");
	             fileMetadata.setParents(Arrays.asList(new ParentReference[] { new ParentReference().setId(driveFolder.getId()) }));
	             trackId = drive.files().insert(fileMetadata).execute().getId();
	          } else {
	             trackId = ((ChildReference)childList.getItems().get(0)).getId();
	          }
	          // The MIME type is guessed from the extension by
	          // URLConnection.guessContentTypeFromName, and it is null for extensions that method
	          // does not know.
	          String mimeType = URLConnection.guessContentTypeFromName(fileToUpload.getPath());
	          com.google.api.client.http.FileContent fileContent = new com.google.api.client.http.FileContent(mimeType, fileToUpload);
	          File fileMetadata = new File();
	          fileMetadata.setTitle(filename);
	          fileMetadata.setMimeType(mimeType);
	          fileMetadata.setParents(Arrays.asList(new ParentReference[] { new ParentReference().setId(trackId) }));

	          // If a file with this title exists in the run folder, its metadata is fetched and
	          // its content updated, so it keeps the same id and earlier links stay valid.
	          // Otherwise a new file is inserted.
	          childList = drive.children().list(trackId).setQ("title = '" + filename.replace("\\", "\\\\").replace("'", "\\'") + "' and trashed = false").execute();
	          File file;
	          String fileId;
	          if (childList.getItems().size() == 0) {
	              file = drive.files().insert(fileMetadata, fileContent).execute();
	          fileId = file.getId();
	          } else {
	             String existingId = ((ChildReference)childList.getItems().get(0)).getId();
	              File existingFile = drive.files().get(existingId).execute();
	             file = drive.files().update(existingId, existingFile, fileContent).execute();
	             fileId = file.getId();
	          }
	          if (Prefs.prefs_share_db)
	          {
	              // Read access for anyone is added only when no permission of type anyone with
	              // role reader or writer exists yet, so repeat uploads do not pile up
	              // permissions.
	              PermissionList permissionList = drive
	                  .permissions()
	                  .list(file.getId())
	                  .execute();
	              boolean present = false;
	             for (Permission permission : permissionList.getItems()) {
	                  String role = permission.getRole();
	                  if ((role.equals("reader")) || (role.equals("writer"))) {
	                      String type = permission.getType();
	                      if (type.equals("anyone")) {
	                     present = true;
	                      
	                     break;
	                 }
	              }
	          }
	          if (!present) {
	                Permission newPermission = new Permission();
	               newPermission.setRole("reader");
	                newPermission.setType("anyone");
	                newPermission.setValue("");
	                 drive
	                    .permissions()
	                    .insert(file.getId(), newPermission)
	                    .execute();
	              }
	          }
	         // alternateLink is the file's page in the Drive web interface. The download link
	         // below is built from the file id with export=download.
	         String thrdLinkFile = file.getAlternateLink();
            
	          if (Prefs.prefs_share_db) {
	               String sharedLinkTmp = "https://drive.google.com/uc?export=download&id=" + fileId;
	               String sharedLinkDs = sharedLinkTmp.replace("https://", "");
	               String thrdLinkDeleteThis = URLEncoder.encode(sharedLinkTmp);
	               String thrdLinkDeleteThisDs = URLEncoder.encode(sharedLinkDs);

	               // Map-viewable files get an edit link, a Google Maps link and a link for the
	               // second viewer. Other files get only the edit link, with a direct entry in the
	               // link lists.
	               if ((filename.endsWith(".kmz")) || (filename.endsWith(".kml")) || (filename.endsWith(".gpx"))) {
	                  if (DebugLog.isDebugEnabled()) {
	                      this.reportText = logger.buildUrl(this.reportText, "pre-share");
	                 }
	                  String fileType = "";
	                  if (filename.endsWith(".kmz")) fileType = "kmz";
	                  if (filename.endsWith(".kml")) fileType = "kml";
	                  if (filename.endsWith(".gpx")) fileType = "gpx";
	                  this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(thrdLinkFile, "gdrive/edit", filename));
	                  this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.google.com/maps?q=" + thrdLinkDeleteThis, "gdrive/gmaps", filename));
	                  this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.mapsite.example/view?f=" + fileType + "&t=" + thrdLinkDeleteThisDs, "gdrive/osm", filename));
	                  this.driveLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", thrdLinkDeleteThis, thrdLinkFile, "gdrive/gmaps", filename));
	                  this.driveLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?f=" + fileType + "&t=", thrdLinkDeleteThisDs, thrdLinkFile, "gdrive/osm", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", thrdLinkDeleteThis, thrdLinkFile, "gdrive/gmaps", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?f=" + fileType + "&t=", thrdLinkDeleteThisDs, thrdLinkFile, "gdrive/osm", filename));
	                  this.reportText = (this.reportText + "\n");
	                  if (DebugLog.isDebugEnabled()) {
	                      this.reportText = logger.buildUrl(this.reportText, "post-share");
	                 }
	              } else {
	                  this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(thrdLinkFile, "gdrive/edit", filename));
	                  this.driveLinks.add(new FileLink(this.linkSource, "", thrdLinkDeleteThis, thrdLinkFile, "gdrive/direct", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, "", thrdLinkDeleteThis, thrdLinkFile, "gdrive/direct", filename));
	              }
	              // With that preference set, CSV and GPX uploads also get a link to an external
	              // track viewer. It is built from the folder, the remote file name and the first
	              // 10 characters of the local file name, with spaces turned into %20.
	              if ((Prefs.prefs_include_vt_lnk) && 
	             ((filename.endsWith(".csv")) || (filename.endsWith(".gpx"))))
	              {
	                  boolean csv = filename.endsWith(".csv");
	                boolean gpx = filename.endsWith(".gpx");
	                 boolean kml = filename.endsWith(".kml");
	                 boolean kmz = filename.endsWith(".kmz");

	                 String trackName = fileToUpload.getName();
	                 trackName = trackName.substring(0, 10);
	                String target = "https://www.ViewMyTracks.com/?" + ("Race Logger&s=" + this.options.remoteFolder + "&f=" + filename + "&d=" + trackName).replace(" ", "%20");

	                 this.driveLinks.add(new FileLink(this.linkSource, target, thrdLinkDeleteThisDs, thrdLinkFile, "gdrive/vmt", filename));
	                  this.allLinks.add(new FileLink(this.linkSource, target, thrdLinkDeleteThisDs, thrdLinkFile, "gdrive/vmt", filename));
	                  this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(target, "gdrive/vmt", filename) + "\n");
	             }
	         }

	          // Reached only when every Drive call above succeeded.
	          this.driveFiles.add(fileToUpload);
	          if (!this.combinedFiles.contains(fileToUpload)) {
	             this.combinedFiles.add(fileToUpload);
	          }
	          
              if (DebugLog.isDebugEnabled())
                  this.reportText = logger.buildUrl(this.reportText, "success");
	       }
	       catch (UserRecoverableAuthIOException e)
	       {
	          // All three catches do the same thing. The error text goes into the report and to
	          // formatError, and the "bad" status forces a fresh login check next time.
	          DebugLog.logErrorWithTrace("GD", "PublishGoogleDrive Error", e);
	          authStatus = "bad";
	             this.reportText = logger.buildUrl(this.reportText, e.toString());
	          logger.formatError(e, "abort_UserRecoverableAuthIOException", e.toString());
	       }
	       catch (IOException e)
	       {
	             DebugLog.logErrorWithTrace("GD", "PublishGoogleDrive Error", e);
	             authStatus = "bad";
	             this.reportText = logger.buildUrl(this.reportText, e.toString());
	             logger.formatError(e, "abort_IOException", e.toString());
	       } catch (Exception e) {
	          DebugLog.logErrorWithTrace("GD", "PublishGoogleDrive Error", e);
	          authStatus = "bad";
	          this.reportText = logger.buildUrl(this.reportText, e.toString());
	          logger.formatError(e, "abort_IOException", e.toString());
	       }
	    }

    /**
     * Returns a client for the new Dropbox API. On first use it converts the old key and secret
     * into a new token, and afterwards it stores the app key in prefs_db_sec as a marker. A token
     * saved under a different app key is discarded. Exceptions thrown by the dbxClient.users().getCurrentAccount() call
     * reach verifyPreconditions, which aborts with abort_dropbox.
     */
    public static com.dropbox.core.v2.DbxClientV2 getDropboxSession()
       throws com.dropbox.core.DbxException
    {
	       // One-time upgrade of a stored old-API token. The OAuth1 upgrader creates an OAuth2
	       // token and disables the old one, and the preferences are saved at once.
	       if (!Prefs.prefs_db_v2) {
	          try {
	              com.dropbox.core.DbxRequestConfig requestConfig = new com.dropbox.core.DbxRequestConfig(AppConfig.appTitle, AppConfig.getLocale().toString());

	              com.dropbox.core.DbxAppInfo v1 = new com.dropbox.core.DbxAppInfo(
	                 AppConfig.getAppKey(),
	                 AppConfig.getAppSecret());
	             com.dropbox.core.DbxOAuth1Upgrader v1Auth = new com.dropbox.core.DbxOAuth1Upgrader(requestConfig, v1);
	              com.dropbox.core.DbxOAuth1AccessToken v1AuthTokens = new com.dropbox.core.DbxOAuth1AccessToken(Prefs.prefs_db_key, Prefs.prefs_db_sec);
	              String v2Token = v1Auth.createOAuth2AccessToken(v1AuthTokens);
	              v1Auth.disableOAuth1AccessToken(v1AuthTokens);

	             Prefs.prefs_db_key = v2Token;
	             Prefs.prefs_db_sec = AppConfig.getAppKey();
	             Prefs.prefs_db_v2 = true;
	             Prefs.savePreferences();
	          }
	          catch (Exception exept)
	          {
	             // If the upgrade fails, the flag is still set and both keys are cleared. The
	             // upgrade is then not tried again, and the account request below runs with an
	             // empty token.
	             Prefs.prefs_db_v2 = true;
	             Prefs.prefs_db_key = "";
	             Prefs.prefs_db_sec = "";
	             Prefs.savePreferences();
	          }

	       }

	       if (!Prefs.prefs_db_sec.equalsIgnoreCase(AppConfig.getAppKey())) {
	          Prefs.prefs_db_key = "";
	          Prefs.savePreferences();
	          DebugLog.logDebug(UploaderTag.tag, "Dropbox mode changed, so make token invalid");
	       }
	       String dbxAccessToken = Prefs.prefs_db_key;
	       // The log only says whether a token exists, never its value.
	       DebugLog.logDebug(UploaderTag.tag, "Using token: " + ((dbxAccessToken == null || dbxAccessToken.length() == 0) ? "none" : "[hidden]"));

	      ClientHolder.init(dbxAccessToken);
	       com.dropbox.core.v2.DbxClientV2 dbxClient = ClientHolder.getClient();

	       // Account request used as a probe. A rejected or missing token throws here, before any
	       // upload starts.
	       dbxClient.users().getCurrentAccount();

	       return dbxClient;
	    }

    /**
     * Creates or reuses a public Dropbox link for directory/filename and records it. If creating
     * the link fails with CreateSharedLinkWithSettingsErrorException, the first existing direct
     * link for that path is used instead.
     */
    private void publishDropboxPath(com.dropbox.core.v2.DbxClientV2 client, String directory, String filename)
       throws com.dropbox.core.DbxException
    {
       String sharedUrlTmp = "";
       try {
	   	          String realDirectory = directory;

          sharedUrlTmp = client.sharing().createSharedLinkWithSettings(realDirectory + "/" + filename, com.dropbox.core.v2.sharing.SharedLinkSettings.newBuilder().withRequestedVisibility(com.dropbox.core.v2.sharing.RequestedVisibility.PUBLIC).build()).getUrl();
       } catch (com.dropbox.core.v2.sharing.CreateSharedLinkWithSettingsErrorException exept) {
          List entries = new ArrayList();
          for (com.dropbox.core.v2.sharing.SharedLinkMetadata entry : client.sharing().listSharedLinksBuilder().withPath(directory + "/" + filename).withDirectOnly(Boolean.valueOf(true)).start().getLinks()) {
             entries.add(entry);
          }
          sharedUrlTmp = ((com.dropbox.core.v2.sharing.SharedLinkMetadata)entries.get(0)).getUrl();
       }
       // The link is resolved by one redirect hop, passed through AppConfig.trimAffix with
       // "?dl=0", and given "&dl=1". If resolving throws, sharedUrl stays empty and the links
       // below are built from an empty URL.
       String sharedUrl = "";
       try {
          sharedUrl = resolveRedirect(sharedUrlTmp);
          sharedUrl = AppConfig.trimAffix(sharedUrl, "?dl=0");
          sharedUrl = sharedUrl + "&dl=1";
       } catch (IOException e1) {
          e1.printStackTrace();
       }
       String fileType = "";
       if (filename.endsWith(".kmz")) fileType = "kmz";
     if (filename.endsWith(".kml")) fileType = "kml";
     if (filename.endsWith(".gpx")) fileType = "gpx";
     if ((filename.endsWith(".kmz")) || (filename.endsWith(".kml")) || (filename.endsWith(".gpx"))) {
        this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.google.com/maps?q=" + sharedUrl, "dropbox/gmaps", filename));
        this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.mapsite.example/view?f=" + fileType + "&t=" + sharedUrl.replace("http://", ""), "dropbox/osm", filename) + "\n");
        // The report uses the "&dl=1" form, while each FileLink turns it into "?dl=1". The second
        // viewer's link also drops the scheme.
        this.dropboxLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/gmaps", filename));
        this.dropboxLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?f=" + fileType + "&t=", sharedUrl.replace("&dl=1", "?dl=1").replace("http://", "").replace("https://", ""), "dropbox/osm", filename));
        this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/gmaps", filename));
        this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?f=" + fileType + "&t=", sharedUrl.replace("&dl=1", "?dl=1").replace("http://", "").replace("https://", ""), "dropbox/osm", filename));
     } else {
        this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(sharedUrl, "dropbox/edit", filename));
        this.dropboxLinks.add(new FileLink(this.linkSource, "", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/direct", filename));
        this.allLinks.add(new FileLink(this.linkSource, "", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/direct", filename));
     }
    }

    /**
     * Uploads one file with whichever Dropbox API AppConfig.useDropboxV2 selects, into a folder
     * chosen by prefs_dropbox_mode, and records share links when asked. Failures are written into
     * reportText, not reported through formatError.
     */
    private void uploadDropbox(java.io.File fileToUpload)
    {
       if (AppConfig.useDropboxV2)
       {
	          String filename = fileToUpload.getName();
	          String directory = "";
	          // Unlike OneDrive and Drive, the name keeps everything after the first '.':
	          // "run.dp.kmz" with remoteName "Race" becomes "Race.dp.kmz".
	          int filepos = filename.indexOf(".");
	          filename.substring(0, filepos);
	          String ending = filename.substring(filepos + 1, filename.length());
	          if ((this.options.remoteName != null) && (!this.options.remoteName.equalsIgnoreCase(""))) {
	             filename = this.options.remoteName + "." + ending;
             }
	          logger.joinPath("progress", "Upload Dropbox v2", filename);
	          this.reportText = logger.buildUrl(this.reportText, filename);
	          try
	          {
	              // Mode 0 uploads to /remoteFolder, mode 1 to /AppTitle/remoteFolder and mode 2
	              // to /Public/UGL/remoteFolder. Any other mode leaves directory empty, so the
	              // file goes to /filename.
	              if (Prefs.prefs_dropbox_mode == 0)
	              {
	                 directory = "/" + this.options.remoteFolder;
	             }
	              else if (Prefs.prefs_dropbox_mode == 1)
	              {
	                 directory = "/" + AppConfig.appTitle + "/" + this.options.remoteFolder;
	             }
	              else if (Prefs.prefs_dropbox_mode == 2)
	              {
	                 directory = "/Public/UGL/" + this.options.remoteFolder;
	             }
	             // The file is listed before the upload, so it appears in the report's file list
	             // even if the upload fails.
	             this.uploadedFiles.add(fileToUpload);
	             if (!this.combinedFiles.contains(fileToUpload)) this.combinedFiles.add(fileToUpload);
	             FileInputStream inputStream = new FileInputStream(fileToUpload);
	             this.dropboxSession.files().uploadBuilder(directory + "/" + filename).withMode(com.dropbox.core.v2.files.WriteMode.OVERWRITE).start().uploadAndFinish(inputStream);
	             // Mode 2 always shares; the other modes share only with prefs_share_db.
	             if (Prefs.prefs_share_db || Prefs.prefs_dropbox_mode == 2)
	             {
	                publishDropboxPath(this.dropboxSession, directory, filename);
	             }
	          }
	          catch (com.dropbox.core.DbxException | IOException err) {
	             DebugLog.logDebug("DbxException", "Something went wrong while uploading.");
	             this.reportText = logger.buildUrl(this.reportText, "Uploading to Dropbox failed: " + filename + " Err: " + err.toString());
	          }
       }
       else
       {
	          String filename = fileToUpload.getName();
	          int filepos = filename.indexOf(".");
	          filename.substring(0, filepos);
	          String ending = filename.substring(filepos + 1, filename.length());
	          if ((this.options.remoteName != null) && (!this.options.remoteName.equalsIgnoreCase(""))) {
	             filename = this.options.remoteName + "." + ending;
	          }
	          logger.joinPath("progress", "Upload Dropbox", filename);
	          this.reportText = logger.buildUrl(this.reportText, filename);
	          FileInputStream inputStream;
	          try
	          {
	             inputStream = new FileInputStream(fileToUpload.getPath());
	          } catch (FileNotFoundException e) {
	             e.printStackTrace();
	             inputStream = null;
	          }
	          try
	          {
	              // Older API, with the same three folder modes. Modes 0 and 1 share through
	              // publishDropboxLink with the matching parent. Mode 2 builds a public URL from
	              // dropboxUid instead of asking for a share link, so its links do not depend on
	              // prefs_share_db.
	              int dropboxMode = Prefs.prefs_dropbox_mode;
	             if (dropboxMode == 0) {
	                 this.dropboxClient.putFileOverwrite("/" + this.options.remoteFolder + "/" + filename, inputStream, fileToUpload.length(), null);
	                 if (Prefs.prefs_share_db) {
	                     publishDropboxLink(fileToUpload, "");
	                 }
	             }
	             else if (Prefs.prefs_dropbox_mode == 1) {
	                 this.dropboxClient.putFileOverwrite("/" + AppConfig.appTitle + "/" + this.options.remoteFolder + "/" + filename, inputStream, fileToUpload.length(), null);
	                 if (Prefs.prefs_share_db) {
	                     publishDropboxLink(fileToUpload, "/" + AppConfig.appTitle);
	                 }
	             }
	             else if (Prefs.prefs_dropbox_mode == 2) {
	                 this.dropboxClient.putFileOverwrite("/Public/UGL/" + this.options.remoteFolder + "/" + filename, inputStream, fileToUpload.length(), null);
	                 String directUrl = "http://dl.dropbox.com/u/" + this.dropboxUid + "/UGL/" + this.options.remoteFolder + "/" + filename;

	                if ((filename.endsWith(".kmz")) || (filename.endsWith(".kml")) || (filename.endsWith(".gpx")))
	                {
	                     this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.google.com/maps?q=" + directUrl, "dropbox/gmaps", filename));
	                    this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.mapsite.example/view?t=" + directUrl.replace("http://", ""), "dropbox/osm", filename) + "\n");
	                    this.dropboxLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", directUrl, "dropbox/gmaps", filename));
	                    this.dropboxLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=", directUrl.replace("http://", ""), "dropbox/osm", filename));
	                    this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", directUrl, "dropbox/gmaps", filename));
	                    this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=", directUrl.replace("http://", ""), "dropbox/osm", filename));
	                 } else {
	                    this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(directUrl, "dropbox/edit", filename));
	                    this.dropboxLinks.add(new FileLink(this.linkSource, "", directUrl, "dropbox/direct", fileToUpload.getName()));
	                    this.allLinks.add(new FileLink(this.linkSource, "", directUrl, "dropbox/direct", fileToUpload.getName()));
	                 }
	             }

	             // Here the file is listed only after the upload and any sharing succeeded.
	             this.uploadedFiles.add(fileToUpload);
	             if (!this.combinedFiles.contains(fileToUpload)) this.combinedFiles.add(fileToUpload);
	          }
	          catch (com.dropbox.client2.exception.DropboxUnlinkedException e) {
	             // An unlinked account is only logged; nothing is added to the report.
	             DebugLog.logDebug("DbExampleLog", "User has unlinked.");
	          }
	          catch (com.dropbox.client2.exception.DropboxException e) {
	             DebugLog.logDebug("DbExampleLog", "Something went wrong while uploading.");
	             this.reportText = logger.buildUrl(this.reportText, "Uploading to Dropbox failed: " + filename + " Err: " + e.toString());
	          }
       }
    }

    /**
     * Older-API counterpart of publishDropboxPath. It asks for a share link for
     * directory/remoteFolder/file name, resolves it the same way and records the links. The path
     * uses the local file name.
     */
    private void publishDropboxLink(java.io.File fileToUpload, String directory)
       throws com.dropbox.client2.exception.DropboxException
    {
       String filename = fileToUpload.getName();
       this.dropboxClient.media(directory + "/" + this.options.remoteFolder + "/" + fileToUpload.getName(), false);
       com.dropbox.client2.DropboxAPI.DropboxLink shareUrl = this.dropboxClient.share(directory + "/" + this.options.remoteFolder + "/" + fileToUpload.getName());

       String sharedUrl = "";
       try {
          sharedUrl = resolveRedirect(shareUrl.url);
          sharedUrl = AppConfig.trimAffix(sharedUrl, "?dl=0");
          sharedUrl = sharedUrl + "&dl=1";
       } catch (IOException e1) {
          e1.printStackTrace();
       }

       if ((filename.endsWith(".kmz")) || (filename.endsWith(".kml")) || (filename.endsWith(".gpx"))) {
          this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.google.com/maps?q=" + sharedUrl, "dropbox/gmaps", fileToUpload.getName()));
          this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten("http://maps.mapsite.example/view?t=" + sharedUrl.replace("http://", ""), "dropbox/osm", fileToUpload.getName()) + "\n");
          this.dropboxLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/gmaps", fileToUpload.getName()));
          this.dropboxLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=", sharedUrl.replace("&dl=1", "?dl=1").replace("http://", "").replace("https://", ""), "dropbox/osm", fileToUpload.getName()));
          this.allLinks.add(new FileLink(this.linkSource, "http://maps.google.com/maps?q=", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/gmaps", fileToUpload.getName()));
          this.allLinks.add(new FileLink(this.linkSource, "http://maps.mapsite.example/view?t=", sharedUrl.replace("&dl=1", "?dl=1").replace("http://", "").replace("https://", ""), "dropbox/osm", fileToUpload.getName()));
       } else {
          this.reportText = logger.buildUrl(this.reportText, this.linkSource.shorten(sharedUrl, "dropbox/edit", fileToUpload.getName()));
          this.dropboxLinks.add(new FileLink(this.linkSource, "", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/direct", fileToUpload.getName()));
          this.allLinks.add(new FileLink(this.linkSource, "", sharedUrl.replace("&dl=1", "?dl=1"), "dropbox/direct", fileToUpload.getName()));
       }
    }

    /**
     * Merges all logs into one GPX, KML, CSV and NMEA set plus a ".bt." set, then compresses and
     * sends the merged files the way the per-file path does. Each log is simplified at tolerance
     * 0.00003, read back, and written as one segment; the waypoints of all logs are written at the
     * end. Returns "success" or a "cancelled" string.
     */
    private String mergeTracks(List<String> logFiles)
    {
	       String folder = null;
	       // merge in reverse list order
	       Collections.reverse(logFiles);
      ArrayList<GeoPosition> mergedWaypoints = new ArrayList<GeoPosition>();
	       // Collections.reverse above reorders the caller's list in place. Merged files go next
	       // to the first log after that reversal: no subfolder when its parent folder has the
	       // storage root's name, otherwise a subfolder named like that parent.
	       if (logFiles.size() > 0) {
	          java.io.File rootFolder = Prefs.getStorageDir();
	          java.io.File srcFile = new java.io.File((String)logFiles.get(0));
	          java.io.File parentFolder = new java.io.File(srcFile.getParent());
	          if (parentFolder.getName().equalsIgnoreCase(rootFolder.getName())) {
	             folder = null;
	             DebugLog.showToast(this.context, UploaderTag.tag, "Subfolder: NONE", ToastMode.debug);
	          } else {
	             folder = parentFolder.getName();
	             DebugLog.showToast(this.context, UploaderTag.tag, "Subfolder: " + folder, ToastMode.debug);
	          }
	       }
	       if (this.cancelled) {
	          return logger.joinPath("cancelled", "Prior Merge");
	       }

	       // buildTargetPath returns {display name, full path}. The raw log uses .nmea or .txt
	       // depending on prefs_use_nmea_ext, and its ZIP uses the same path with .zip.
	       String[] fileAndPath = GPSService.buildTargetPath("Merge", ".gpx", folder);
	       String[] kmlFileAndPath = GPSService.buildTargetPath("Merge", ".kml", folder);

	       String[] rawFileAndPath = GPSService.buildTargetPath("Merge", ".txt", folder);
	       if (Prefs.prefs_use_nmea_ext) {
	          rawFileAndPath = GPSService.buildTargetPath("Merge", ".nmea", folder);
	       }
	       String[] csvFileAndPath = GPSService.buildTargetPath("Merge", ".csv", folder);

	       String gpxFileName = fileAndPath[0];
	       String gpxTargetFile = fileAndPath[1];
	       String kmlFileName = kmlFileAndPath[0];
	       String kmlTargetFile = kmlFileAndPath[1];
	       String rawTargetFile = rawFileAndPath[1];

	       String csvTargetFile = csvFileAndPath[1];

	       java.io.File mergedGpxFile = new java.io.File(gpxTargetFile);
	       java.io.File plainKmlFile = new java.io.File(kmlTargetFile);
	       java.io.File mergedKmlFile = new java.io.File(kmlTargetFile);
	       java.io.File mergedKmzFile = new java.io.File(kmlTargetFile.replace(".kml", ".kmz"));
	       java.io.File mergedNmeaFile = new java.io.File(rawTargetFile);
	       java.io.File mergedZipFile = new java.io.File(rawTargetFile.replace(".txt", ".zip").replace(".nmea", ".zip"));
	       java.io.File mergedCsvFile = new java.io.File(csvTargetFile);

	       String[] fileAndPathBt = GPSService.buildTargetPath("Merge", ".bt.gpx", folder);
	       String[] kmlFileAndPathBt = GPSService.buildTargetPath("Merge", ".bt.kml", folder);

	       String[] rawFileAndPathBt = GPSService.buildTargetPath("Merge", ".bt.txt", folder);
	       if (Prefs.prefs_use_nmea_ext) {
	          rawFileAndPathBt = GPSService.buildTargetPath("Merge", ".bt.nmea", folder);
	       }
	       String[] csvFileAndPathBt = GPSService.buildTargetPath("Merge", ".bt.csv", folder);

	       String gpxFileNameBt = fileAndPathBt[0];
	       String gpxTargetFileBt = fileAndPathBt[1];
	       String kmlFileNameBt = kmlFileAndPathBt[0];
	       String kmlTargetFileBt = kmlFileAndPathBt[1];
	       String rawTargetFileBt = rawFileAndPathBt[1];

	       String csvTargetFileBt = csvFileAndPathBt[1];

	       java.io.File mergedGpxFileBt = new java.io.File(gpxTargetFileBt);
	       java.io.File plainKmlFileBt = new java.io.File(kmlTargetFileBt);
	       java.io.File mergedKmlFileBt = new java.io.File(kmlTargetFileBt);
	       java.io.File mergedKmzFileBt = new java.io.File(kmlTargetFileBt.replace(".kml", ".kmz"));
	       java.io.File mergedNmeaFileBt = new java.io.File(rawTargetFileBt);
	       java.io.File mergedZipFileBt = new java.io.File(rawTargetFileBt.replace(".txt", ".zip").replace(".nmea", ".zip"));
	       java.io.File mergedCsvFileBt = new java.io.File(csvTargetFileBt);

	       // Counters record how many logs contributed to each format. A zero later deletes that
	       // merged file, since no log's points went into it.
	       int nmeaCount = 0;
	       int kmlCount = 0;
	       int csvCount = 0;
	       int gpxCount = 0;
	       int kmlCountBt = 0;
	       int csvCountBt = 0;
	       int gpxCountBt = 0;
	       int nmeaCountBt = 0;

	       // NMEA is merged by appending raw bytes, so a leftover merged log must be deleted
	       // first. The other writers open their targets fresh.
	       if (this.options.nmea)
	       {
	          if (mergedNmeaFile.exists()) {
	             mergedNmeaFile.delete();
	          }
	          if (mergedNmeaFileBt.exists()) {
	              mergedNmeaFileBt.delete();
	         }
	      }

	       // Six writers stay open for the whole loop, sharing gpsService and one ErrorReporter.
	       // The ".bt." KML writer gets true in its header call.
	       GpxTrackWriter gpxWriter = new GpxTrackWriter();
	       KmlWriter kmlWriter = new KmlWriter();
	       CsvTrackWriter csvWriter = new CsvTrackWriter();
	       GpxTrackWriter gpxWriterBt = new GpxTrackWriter();
	       KmlWriter kmlWriterBt = new KmlWriter();
	       CsvTrackWriter csvWriterBt = new CsvTrackWriter();
	       ErrorReporter reporter = new ErrorReporter(this);
	       gpxWriter.attach(this.gpsService, reporter);
	       kmlWriter.setServiceAndErrorHandler(this.gpsService, reporter);
	       csvWriter.attach(this.gpsService, reporter);
	       gpxWriterBt.attach(this.gpsService, reporter);
	       kmlWriterBt.setServiceAndErrorHandler(this.gpsService, reporter);
	       csvWriterBt.attach(this.gpsService, reporter);

	       gpxWriter.open(true, true, gpxTargetFile, gpxFileName, "", null);
	       kmlWriter.writeHeader(true, true, kmlTargetFile, kmlFileName, "", false, null);

	       csvWriter.open(true, csvTargetFile);
	       gpxWriterBt.open(true, true, gpxTargetFileBt, gpxFileNameBt, "", null);
	       kmlWriterBt.writeHeader(true, true, kmlTargetFileBt, kmlFileNameBt, "", true, null);

	       csvWriterBt.open(true, csvTargetFileBt);

	       TrackStats trackStats = new TrackStats();

	       // position numbers the segments 1, 2, 3 and so on, over the logs that are not skipped.
	       int position = 0;
	       for (String logFile : logFiles) {
	          if (!logFile.contains("cities15000"))
	          {
	              position++;
	             java.io.File rawInputFile;
	             java.io.File rawInputBtFile;
	             
	             java.io.File csvInputWpFile;

	             java.io.File kmlInputWpFile = new java.io.File(logFile + ".dp.kml");
	             java.io.File kmlInputFile = new java.io.File(logFile + ".kml");

	             java.io.File gpxInputWpFile = new java.io.File(logFile + ".dp.gpx");
	             java.io.File gpxInputFile = new java.io.File(logFile + ".gpx");

	             java.io.File plainRawtext = new java.io.File(logFile + ".txt");
	             rawInputFile = new java.io.File(logFile + ".nmea");
	             rawInputFile = !rawInputFile.exists() ? plainRawtext : rawInputFile;

	             java.io.File csvInputFile = new java.io.File(logFile + ".csv");
	             csvInputWpFile = new java.io.File(logFile + ".dp.csv");

	             java.io.File csvInputBtWpFile;

	             java.io.File kmlInputBtWpFile = new java.io.File(logFile + ".bt.dp.kml");
	             java.io.File kmlInputBtFile = new java.io.File(logFile + ".bt.kml");
	             java.io.File gpxInputBtWpFile = new java.io.File(logFile + ".bt.dp.gpx");
	             java.io.File gpxInputBtFile = new java.io.File(logFile + ".bt.gpx");
	             java.io.File plainBtRawtext = new java.io.File(logFile + ".bt.txt");
	             rawInputBtFile = new java.io.File(logFile + ".bt.nmea");
	             rawInputBtFile = !rawInputBtFile.exists() ? plainBtRawtext : rawInputBtFile;
	             java.io.File csvInputBtFile = new java.io.File(logFile + ".bt.csv");
	             csvInputBtWpFile = new java.io.File(logFile + ".dp.bt.csv");

	             csvInputFile = resolveFile(csvInputFile);
	             csvInputWpFile = resolveFile(csvInputWpFile);
	             kmlInputFile = resolveFile(kmlInputFile);
	             kmlInputWpFile = resolveFile(kmlInputWpFile);
	             kmlInputBtFile = resolveFile(kmlInputBtFile);
	             kmlInputBtWpFile = resolveFile(kmlInputBtWpFile);

	             gpxInputFile = resolveFile(gpxInputFile);
	             gpxInputWpFile = resolveFile(gpxInputWpFile);

	             gpxInputBtFile = resolveFile(gpxInputBtFile);
	             gpxInputBtWpFile = resolveFile(gpxInputBtWpFile);
	             
	             rawInputFile = resolveFile(rawInputFile);
	             csvInputBtFile = resolveFile(csvInputBtFile);
	             csvInputBtWpFile = resolveFile(csvInputBtWpFile);
	             
	             rawInputBtFile = resolveFile(rawInputBtFile);

	             // Progress label from the KML name: the first 17 characters, a newline, then
	             // everything from index 18, skipping the separator at index 17.
	             // "ABCDEFGHIJKLMNOPQ_Lake" gives "ABCDEFGHIJKLMNOPQ" and "Lake". Shorter names
	             // throw, and the label stays empty.
	             String logFileName = "";
	             try {
	                String fileNameText = kmlInputFile.getName().replace(".kml", "");
	                logFileName = fileNameText.substring(0, 17);
	                String logFileTitle = "";
	                if (fileNameText.length() > 17) {
	                   logFileTitle = fileNameText.substring(18);
	                }
	                logFileName = logFileName + "\n" + logFileTitle;
	             } catch (Exception exept) {
	                DebugLog.logDebug("Uploader", "Error: " + exept.toString());
	             }
	             logger.joinPath("progress", "Merging", logFileName);
	             // NMEA logs are only concatenated, with no parsing, so they keep their original
	             // order and content.
	             if (this.options.nmea)
	             {
	                if (rawInputFile.exists()) {
	                    nmeaCount++;
	                    logger.joinPath("progress", "Merging NMEA...", logFileName);
	                    appendFile(mergedNmeaFile, rawInputFile);
	                    if (this.cancelled) {
	                        return logger.joinPath("cancelled", "Merge NMEA");
	                   }
	                }
	                if (rawInputBtFile.exists()) {
	                    nmeaCountBt++;
	                    logger.joinPath("progress", "Merging NMEA BT...", logFileName);
	                    appendFile(mergedNmeaFileBt, rawInputBtFile);
	                    if (this.cancelled) {
	                        return logger.joinPath("cancelled", "Merge NMEA BT");
	                   }
	                }
	             }
	             // Every log is simplified into its ".dp." files whatever options.simplify says,
	             // and the merge reads those files.
	             if (kmlInputFile.exists()) {
	                 simplifyKmlWithTolerance(kmlInputFile, kmlInputWpFile, 0.00003D);
	              }
	              if (this.cancelled) {
	                  return logger.joinPath("cancelled", "SimplifyKML");
	              }

	             if (gpxInputFile.exists()) {
	            	    simplifyGpxWithTolerance(gpxInputFile, gpxInputWpFile, 0.00003D);
	             }
	             if (this.cancelled) {
	                 return logger.joinPath("cancelled", "SimplifyGPX");
	             }
	              
	             if (csvInputFile.exists()) {
	        	    simplifyCsvWithTolerance(csvInputFile, csvInputWpFile, 0.00003D);
	             }
	             if (this.cancelled) {
	                 return logger.joinPath("cancelled", "SimplifyCSV");
	             }
	             
	             if (kmlInputBtFile.exists()) {
	            	    simplifyKmlWithTolerance(kmlInputBtFile, kmlInputBtWpFile, 0.00003D);
	             }
	             if (this.cancelled) {
	                 return logger.joinPath("cancelled", "SimplifyKML_BT");
	             }
	              
	             if (gpxInputBtFile.exists()) {
	            	    simplifyGpxWithTolerance(gpxInputBtFile, gpxInputBtWpFile, 0.00003D);
	             }
	             if (this.cancelled) {
	                 return logger.joinPath("cancelled", "SimplifyGPX_BT");
	             }
	             
	             if (csvInputBtFile.exists()) {
	            	    simplifyCsvWithTolerance(csvInputBtFile, csvInputBtWpFile, 0.00003D);
	             }
	             if (this.cancelled) {
	                 return logger.joinPath("cancelled", "SimplifyCSV_BT");
	             }
	             
	             // A format counts for a log only when its simplified file exists.
	             if (gpxInputWpFile.exists()) {
	                 gpxCount++;
	             }
	             if (kmlInputWpFile.exists()) {
	                 kmlCount++;
	             }
	             if (csvInputWpFile.exists()) {
	                 csvCount++;
	             }
	             if (gpxInputBtWpFile.exists()) {
	                 gpxCountBt++;
	             }
	             if (kmlInputBtWpFile.exists()) {
	                 kmlCountBt++;
	             }
	             if (csvInputBtWpFile.exists()) {
	                 csvCountBt++;
	             }
	             
	             // Points come from the first simplified file found, trying GPX, then KML, then
	             // CSV.
	             if (gpxInputWpFile.exists()) {
	                if (this.cancelled) {
	                    return logger.joinPath("cancelled", "Reading GPX...", logFileName);
	                }
	                logger.joinPath("progress", "Reading GPX...", logFileName);
	                try {
	                    this.gpsService.readTrack(gpxInputWpFile.getPath(), false);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             } else if (kmlInputWpFile.exists()) {
	                 if (this.cancelled) {
	                     return logger.joinPath("cancelled", "Reading KML...", logFileName);
	                }
	                 logger.joinPath("progress", "Reading KML...", logFileName);
	                try {
	                     this.gpsService.readTrack(kmlInputWpFile.getPath(), false);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             } else if (csvInputWpFile.exists()) {
	                 if (this.cancelled) {
	                     return logger.joinPath("cancelled", "Reading CSV...", logFileName);
	                }
	                 logger.joinPath("progress", "Reading CSV...", logFileName);
	                try {
	                     this.gpsService.readTrack(csvInputWpFile.getPath());
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             // waypoints is gpsService.trackPoints itself, not a copy. That is why the clear()
	             // below comes only after all three writers have used it.
	             List<GeoPosition> waypoints = this.gpsService.trackPoints;
	             trackStats.setPoints(waypoints);
	             trackStats.compute();

	             String publishX = AppConfig.format2Decimal(this.gpsService.distance);
	             String publishY = AppConfig.format2Decimal(this.gpsService.averageSpeed);
	             // A writer whose open failed has a null writer field and is skipped. Write errors
	             // are printed, and the merge goes on with the next log.
	             if (kmlWriter.writer != null) {
	                 try {
	                    kmlWriter.writeSegmentHeader(this.gpsService.trackName, this.gpsService.headerText, false, position);
	                    kmlWriter.writePoints(waypoints);
	                    kmlWriter.writeSegmentFooter(this.gpsService.trackInfo, publishX, publishY);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             if (gpxWriter.writer != null) {
	                 try {
	                    gpxWriter.writeSegmentHeader(this.gpsService.trackName, this.gpsService.headerText, Boolean.valueOf(false));
	                    gpxWriter.writeLocations(waypoints);
	                    gpxWriter.writeSegmentFooter();
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             if (csvWriter.csvWriter != null) {
	                 try {
	                    csvWriter.writePois(waypoints);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             // Waypoints of every log are collected here and written once, at the end of each
	             // merged file.
	             mergedWaypoints.addAll(this.gpsService.waypoints);

	             // Clearing the points before the ".bt." read means a log without ".bt." files
	             // adds an empty segment rather than repeating its main track.
	             this.gpsService.trackPoints.clear();

	             if (gpxInputBtWpFile.exists()) {
	                 if (this.cancelled) {
	                     return logger.joinPath("cancelled", "Reading GPX BT...", logFileName);
	                }
	                 logger.joinPath("progress", "Reading GPX BT...", logFileName);
	                try {
	                     this.gpsService.readTrack(gpxInputBtWpFile.getPath(), false);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             } else if (kmlInputBtWpFile.exists()) {
	                 if (this.cancelled) {
	                     return logger.joinPath("cancelled", "Reading KML BT...", logFileName);
	                }
	                 logger.joinPath("progress", "Reading KML BT...", logFileName);
	                try {
	                     this.gpsService.readTrack(kmlInputBtWpFile.getPath(), false);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             } else if (csvInputBtWpFile.exists()) {
	                 if (this.cancelled) {
	                     return logger.joinPath("cancelled", "Reading CSV BT...", logFileName);
	                }
	                 logger.joinPath("progress", "Reading CSV BT...", logFileName);
	                try {
	                     this.gpsService.readTrack(csvInputBtWpFile.getPath());
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             List<GeoPosition> waypointsBt = this.gpsService.trackPoints;

	             publishX = AppConfig.format2Decimal(this.gpsService.distance);
	             publishY = AppConfig.format2Decimal(this.gpsService.averageSpeed);
	             if (kmlWriterBt.writer != null) {
	                 try
	                 {
	                    kmlWriterBt.writeSegmentHeader(this.gpsService.trackName, this.gpsService.headerText, true, position);
	                    kmlWriterBt.writePoints(waypointsBt);
	                    kmlWriterBt.writeSegmentFooter(this.gpsService.trackInfo, publishX, publishY);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             if (gpxWriterBt.writer != null) {
	                 try {
	                    gpxWriterBt.writeSegmentHeader(this.gpsService.trackName, this.gpsService.headerText, Boolean.valueOf(false));
	                    gpxWriterBt.writeLocations(waypointsBt);
	                    gpxWriterBt.writeSegmentFooter();
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }

	             if (csvWriterBt.csvWriter != null) {
	                 try {
	                    csvWriterBt.writePois(waypointsBt);
	                }
	                catch (Exception exept)
	                {
	                   exept.printStackTrace();
	                }
	             }
	          }
	       }
	       // Stored waypoints from gpsService are added after those of all logs.
	       mergedWaypoints.addAll(this.gpsService.storedWaypoints);

	       // Closing writes the footer with the trackStats texts and all merged waypoints. The
	       // ".bt." files get the same statistics and waypoints.
	       gpxWriter.close(true, gpxFileName, trackStats.getDurationText(), trackStats.getDistanceText(), trackStats.getAverageSpeedText(), trackStats.getMaxSpeedText(), "", "", mergedWaypoints, "", "", "", "", "", "", "", "");
	       kmlWriter.writeDocumentFooter(true, kmlFileName, trackStats.getDurationText(), trackStats.getDistanceText(), trackStats.getAverageSpeedText(), trackStats.getMaxSpeedText(), "", "", mergedWaypoints, "", "", "", "", "", "", "", "");

	       String durationText = trackStats.getDurationText();
	       String distanceText = trackStats.getDistanceText();
	       String averageSpeedText = trackStats.getAverageSpeedText();
	       String maxSpeedText = trackStats.getMaxSpeedText();

	       csvWriter.finish(mergedWaypoints);

	       gpxWriterBt.close(true, gpxFileNameBt, trackStats.getDurationText(), trackStats.getDistanceText(), trackStats.getAverageSpeedText(), trackStats.getMaxSpeedText(), "", "", mergedWaypoints, "", "", "", "", "", "", "", "");
	       kmlWriterBt.writeDocumentFooter(true, kmlFileNameBt, trackStats.getDurationText(), trackStats.getDistanceText(), trackStats.getAverageSpeedText(), trackStats.getMaxSpeedText(), "", "", mergedWaypoints, "", "", "", "", "", "", "", "");

	       durationText = trackStats.getDurationText();
	       distanceText = trackStats.getDistanceText();
	       averageSpeedText = trackStats.getAverageSpeedText();
	       maxSpeedText = trackStats.getMaxSpeedText();

	       csvWriterBt.finish(mergedWaypoints);
	       if (this.cancelled) {
	           return logger.joinPath("cancelled", "After/During Merge");
	       }
	       
	       // Merged outputs that no log contributed to are deleted. Example: three logs with no
	       // CSV leave csvCount at 0, so the merged CSV is removed.
	       if ((kmlCount == 0) && (plainKmlFile.exists())) {
	           plainKmlFile.delete();
	       }
	       if ((gpxCount == 0) && (mergedGpxFile.exists())) {
	           mergedGpxFile.delete();
	       }
	       if ((nmeaCount == 0) && (mergedNmeaFile.exists())) {
	           mergedNmeaFile.delete();
	       }
	       if ((csvCount == 0) && (mergedCsvFile.exists())) {
	           mergedCsvFile.delete();
	       }
	       if ((kmlCountBt == 0) && (plainKmlFileBt.exists())) {
	           plainKmlFileBt.delete();
	       }
	       if ((gpxCountBt == 0) && (mergedGpxFileBt.exists())) {
	           mergedGpxFileBt.delete();
	       }
	       if ((nmeaCountBt == 0) && (mergedNmeaFileBt.exists())) {
	           mergedNmeaFileBt.delete();
	       }
	       if ((csvCountBt == 0) && (mergedCsvFileBt.exists())) {
	           mergedCsvFileBt.delete();
	       }
	       AppConfig.scanLogFiles(plainKmlFile.getPath().replace(".kml", ""), this.gpsService);

	       // After compression the Kml and Kmz variables both name the KMZ; without compression
	       // both name the plain KML. Either way, later steps send the one file to distribute,
	       // whichever variable they read.
	       if ((this.options.compressKml) && (this.options.kml))
	       {
	           if (plainKmlFile.exists()) {
	               compressKml(plainKmlFile, mergedKmzFile);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "CompressKML [Merge]");
	          }

	           if (plainKmlFileBt.exists()) {
	               compressKml(plainKmlFileBt, mergedKmzFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "CompressKML_BT [Merge]");
	          }

	           mergedKmlFileBt = mergedKmzFileBt;
	           mergedKmlFile = mergedKmzFile;
	       }
	       else {
	           mergedKmzFileBt = plainKmlFileBt;
	           mergedKmzFile = plainKmlFile;
	       }

	       // In the same way, mergedZipFile names the ZIP after compression, or the raw log
	       // without it.
	       if ((this.options.compressNmea) && (this.options.nmea))
	       {
	           if (mergedNmeaFile.exists()) {
	               compressNmea(mergedNmeaFile, mergedZipFile);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "CompressNMEA [Merge]");
	          }

	           if (mergedNmeaFileBt.exists()) {
	               compressNmea(mergedNmeaFileBt, mergedZipFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "CompressNMEA_BT [Merge]");
	          }
	       }
	       else {
	           mergedZipFileBt = mergedNmeaFileBt;
	           mergedZipFile = mergedNmeaFile;
	       }

	       // Merged attachments cover KML, GPX and CSV for both tracks. NMEA is not attached here.
	       if (this.options.attach)
	       {
	           this.reportText = logger.buildUrl(this.reportText, "Attached [Merge]:\n");
	           if ((this.options.kml) && (mergedKmzFile.exists())) {
	               attachFile(mergedKmzFile);
	          }

	           if ((this.options.kml) && (mergedKmzFileBt.exists())){
	               attachFile(mergedKmzFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Attach [Merge]", "KML");
	          }

	           if ((this.options.gpx) && (mergedGpxFile.exists()))
	          {
	               attachFile(mergedGpxFile);
	          }

	           if ((this.options.gpx) && (mergedGpxFileBt.exists())){
	               attachFile(mergedGpxFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Attach [Merge]", "GPX");
	          }

	           if ((this.options.csv) && (mergedCsvFile.exists())) {
	               attachFile(mergedCsvFile);
	          }

	           if ((this.options.csv) && (mergedCsvFileBt.exists())){
	              attachFile(mergedCsvFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Attach [Merge]", "CSV");
	          }

	           this.reportText = logger.buildUrl(this.reportText, "\n");
	       }

	       // UOS gets KML and GPX. FTP, Dropbox, OneDrive and Google Drive below get KML, GPX, CSV
	       // and NMEA for both tracks.
	       if (this.options.publishUos)
	       {
	           this.reportText = logger.buildUrl(this.reportText, "Published to UOS [Merge]:\n");
	           if ((this.options.kml) && (mergedKmlFile.exists())) {
	               publishUos(mergedKmlFile, false);
	          }

	           if ((this.options.kml) && (mergedKmlFileBt.exists())){
	               publishUos(mergedKmlFileBt, false);
	          }
	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "PublishUOS [Merge]", "KML");
	          }

	           if ((this.options.gpx) && (mergedGpxFile.exists())){
	                publishUos(mergedGpxFile, false);
	          }

	           if ((this.options.gpx) && (mergedGpxFileBt.exists())){
	                publishUos(mergedGpxFileBt, false);
	          }
	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "PublishUOS [Merge]", "GPX");
	          }

	           this.reportText = logger.buildUrl(this.reportText, "\n");
	       }

	       if (this.options.publishFtp) {
	           this.reportText = logger.buildUrl(this.reportText, "Published to FTP [Merge]:") + "\n";
	           if ((this.options.kml) && (mergedKmlFile.exists())) {
	                publishFtp(mergedKmlFile);
	          }

	           if ((this.options.kml) && (mergedKmlFileBt.exists())){
	                publishFtp(mergedKmlFileBt);
	          }
	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "PublishFTP [Merge]", "KML");
	          }

	           if ((this.options.gpx) && (mergedGpxFile.exists()))
	          {
	                publishFtp(mergedGpxFile);
	          }

	           if ((this.options.gpx) && (mergedGpxFileBt.exists())){
	                publishFtp(mergedGpxFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "PublishFTP [Merge]", "GPX");
	          }

	           if ((this.options.csv) && (mergedCsvFile.exists())) {
	                publishFtp(mergedCsvFile);
	          }

	           if ((this.options.csv) && (mergedCsvFileBt.exists())){
	                publishFtp(mergedCsvFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "PublishFTP [Merge]", "CSV");
	          }
	           if ((this.options.nmea) && (mergedZipFile.exists())) {
	                publishFtp(mergedZipFile);
	          }

	           if ((this.options.nmea) && (mergedZipFileBt.exists())){
	                publishFtp(mergedZipFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "PublishFTP [Merge]", "NMEA");
	          }

	           this.reportText = logger.buildUrl(this.reportText, "\n");
	       }

	       if (this.options.dropbox)
	       {
	           this.reportText = logger.buildUrl(this.reportText, "Uploaded to Dropbox [Merge]:\n");
	           if ((this.options.kml) && (mergedKmzFile.exists())) {
	               uploadDropbox(mergedKmzFile);
	          }

	           if ((this.options.kml) && (mergedKmzFileBt.exists())){
	               uploadDropbox(mergedKmzFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish Dropbox [Merge]", "KML");
	          }

	           if ((this.options.gpx) && (mergedGpxFile.exists())){
	                uploadDropbox(mergedGpxFile);
	          }

	           if ((this.options.gpx) && (mergedGpxFileBt.exists())){
	                uploadDropbox(mergedGpxFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish Dropbox [Merge]", "GPX");
	          }

	           if ((this.options.csv) && (mergedCsvFile.exists())) {
	                uploadDropbox(mergedCsvFile);
	          }

	           if ((this.options.csv) && (mergedCsvFileBt.exists())){
	                uploadDropbox(mergedCsvFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish Dropbox [Merge]", "CSV");
	          }
	           if ((this.options.nmea) && (mergedZipFile.exists())) {
	                uploadDropbox(mergedZipFile);
	          }

	           if ((this.options.nmea) && (mergedZipFileBt.exists())){
	                uploadDropbox(mergedZipFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish Dropbox [Merge]", "NMEA");
	          }

	           this.reportText = logger.buildUrl(this.reportText, "\n");
	       }

	       if (this.options.skyDrive)
	       {
	           this.reportText = logger.buildUrl(this.reportText, "Uploaded to OneDrive [Merge]:\n");
	           if ((this.options.kml) && (mergedKmzFile.exists())) {
	               uploadOneDrive(mergedKmzFile);
	          }

	           if ((this.options.kml) && (mergedKmzFileBt.exists())){
	               uploadOneDrive(mergedKmzFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish SkyDrive [Merge]", "KML");
	          }

	           if ((this.options.gpx) && (mergedGpxFile.exists())){
	                uploadOneDrive(mergedGpxFile);
	          }

	           if ((this.options.gpx) && (mergedGpxFileBt.exists())){
	                uploadOneDrive(mergedGpxFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish SkyDrive [Merge]", "GPX");
	          }

	           if ((this.options.csv) && (mergedCsvFile.exists())) {
	                uploadOneDrive(mergedCsvFile);
	          }

	           if ((this.options.csv) && (mergedCsvFileBt.exists())){
	                uploadOneDrive(mergedCsvFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish SkyDrive [Merge]", "CSV");
	          }
	           if ((this.options.nmea) && (mergedZipFile.exists())) {
	                uploadOneDrive(mergedZipFile);
	          }

	           if ((this.options.nmea) && (mergedZipFileBt.exists())){
	                uploadOneDrive(mergedZipFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish SkyDrive [Merge]", "NMEA");
	          }

	           this.reportText = logger.buildUrl(this.reportText, "\n");
	       }

	       if (this.options.googleDrive)
	       {
	           this.reportText = logger.buildUrl(this.reportText, "Uploaded to GoogleDrive [Merge]:\n");
	           if ((this.options.kml) && (mergedKmzFile.exists())) {
	               uploadGoogleDrive(mergedKmzFile);
	          }

	           if ((this.options.kml) && (mergedKmzFileBt.exists())){
	               uploadGoogleDrive(mergedKmzFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish GoogleDrive [Merge]", "KML");
	          }

	           if ((this.options.gpx) && (mergedGpxFile.exists())){
	               uploadGoogleDrive(mergedGpxFile);
	          }

	           if ((this.options.gpx) && (mergedGpxFileBt.exists())){
	                uploadGoogleDrive(mergedGpxFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish GoogleDrive [Merge]", "GPX");
	          }

	           if ((this.options.csv) && (mergedCsvFile.exists())) {
	               uploadGoogleDrive(mergedCsvFile);
	          }

	           if ((this.options.csv) && (mergedCsvFileBt.exists())){
	                uploadGoogleDrive(mergedCsvFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish GoogleDrive [Merge]", "CSV");
	          }
	           if ((this.options.nmea) && (mergedZipFile.exists())) {
	               uploadGoogleDrive(mergedZipFile);
	          }

	           if ((this.options.nmea) && (mergedZipFileBt.exists())){
	                uploadGoogleDrive(mergedZipFileBt);
	          }

	           if (this.cancelled) {
	               return logger.joinPath("cancelled", "Publish GoogleDrive [Merge]", "NMEA");
	          }

	           this.reportText = logger.buildUrl(this.reportText, "\n");
	       }

	       // mergedPath lists the folder and then each enabled merged file that exists, for the
	       // report when merged output is shared.
	       this.mergedPath = (mergedKmzFile.getParentFile().getPath() + "\n\n");
	       if ((this.options.nmea) && (mergedZipFile.exists())) this.mergedPath += mergedZipFile.getName() + "\n";
	       if ((this.options.kml) && (mergedKmzFile.exists())) this.mergedPath += mergedKmzFile.getName() + "\n";
	       if ((this.options.gpx) && (mergedGpxFile.exists())) this.mergedPath += mergedGpxFile.getName() + "\n";
	       if ((this.options.csv) && (mergedCsvFile.exists())) this.mergedPath += mergedCsvFile.getName() + "\n";
	       if ((this.options.nmea) && (mergedZipFileBt.exists())) this.mergedPath += mergedZipFileBt.getName() + "\n";
	       if ((this.options.kml) && (mergedKmzFileBt.exists())) this.mergedPath += mergedKmzFileBt.getName() + "\n";
	       if ((this.options.gpx) && (mergedGpxFileBt.exists())) this.mergedPath += mergedGpxFileBt.getName() + "\n";
	       if ((this.options.csv) && (mergedCsvFileBt.exists())) this.mergedPath += mergedCsvFileBt.getName() + "\n";
	       return "success";
	    }

    /**
     * Appends the bytes of waypointFile to mergedFile in 8 KB chunks, and try-with-resources
     * closes both streams. A missing source or a write error is only printed, and mergedFile keeps
     * whatever was written before it.
     */
    private static void appendFile(java.io.File mergedFile, java.io.File waypointFile) {
       try (FileOutputStream mergedOutput = new FileOutputStream(mergedFile.getPath(), true);
            FileInputStream waypointInput = new FileInputStream(waypointFile.getPath())) {
          int read = 0;
          byte[] bytes = new byte[8192];
          while (true) {
             read = waypointInput.read(bytes);
             if (read <= 0) break;
             mergedOutput.write(bytes, 0, read);
          }
       }

       catch (IOException e) {
          e.printStackTrace();
       }
    }

    /**
     * Asks the UOS server whether this app and user may publish. The fields are packed as
     * name&&&EQUAL&&&value&&&SEP&&& pairs, encrypted with StringCrypto and posted as "data" to
     * /Verify, and the first line of the decrypted reply decides. "Ready" and "OldVersion" return
     * true, the latter showing the second line as a toast. Any other reply or error returns false
     * after formatError.
     */
    public final boolean verifyUos()
       {
	          logger.joinPath("progress", "Verify");
	          boolean result = false;
	       try
	       {
	          String publishApp = "";
	          if (AppConfig.useActionBarDefault) {
	             publishApp = "YRL";
	          }
	          if (AppConfig.isPartnerApp) {
	             publishApp = "PartnerApp";
	          }
	          if (AppConfig.isUrbanActivityTracker) {
	             publishApp = "UrbanActivityTracker";
	          }
	          List<StringPair> list = new ArrayList<StringPair>(2);
	          if (Prefs.prefs_use_google_id) {
	              list.add(new StringPair("google_id", Prefs.prefs_google_id));
	          }
	          list.add(new StringPair("uid", Prefs.prefs_token));
	          list.add(new StringPair("email", Prefs.prefs_user));
	          list.add(new StringPair("pkg", AppConfig.creatorName));
	          list.add(new StringPair("version", AppConfig.creatorVersion));
	          list.add(new StringPair("sigs", AppConfig.buildSignatures));
	          list.add(new StringPair("version_code", AppConfig.versionCode + ""));
	          list.add(new StringPair(publishApp, publishApp));

	          // Example: uid "u1" then pkg "p" give
	          // "uid&&&EQUAL&&&u1&&&SEP&&&pkg&&&EQUAL&&&p&&&SEP&&&".
	          String postData = "";
	          for (StringPair pair : list)
	          {
	             String value = pair.second;
	             postData = postData + pair.first + "&&&EQUAL&&&" + value + "&&&SEP&&&";
	          }
	          list.clear();

	          String encryptedData = StringCrypto.encrypt(postData);
	          
	   	          okhttp3.MultipartBody requestBody = new okhttp3.MultipartBody.Builder()
		          .setType(okhttp3.MultipartBody.FORM).addFormDataPart("data", encryptedData)
		          .build();

		          okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
		          okhttp3.Request request2 = requestBuilder.url(UrlShortener.serverUrl + "/Verify").post(requestBody).build();

	          okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
	          okhttp3.Response response = httpClient.newCall(request2).execute();

	          if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

	   	          String responseBody = response.body().string();
	          
	   	          response.body().close();
	 		        
	 	          String[] responseText = StringCrypto.decrypt(responseBody).split("\n");
	          // NotLoggedIn and IncompatibleVersion pass the server's second line to formatError.
	          // A reply without a second line throws and is reported as abort_error instead.
	          if (responseText[0].equalsIgnoreCase("Ready")) {
	             result = true;
	          }
	          else if (responseText[0].equalsIgnoreCase("OldVersion"))
	          {
	             DebugLog.showToast(this.logger.getActivity(), "Uploader", responseText[1]);
	             result = true;
	          } else if (responseText[0].equalsIgnoreCase("NotLoggedIn")) {
	             this.logger.formatError(new SecurityException(), "abort_uos", responseText[1]);
	          } else if (responseText[0].equalsIgnoreCase("IncompatibleVersion")) {
	             this.logger.formatError(new SecurityException(), "abort_uos", responseText[1]);
	          }
	          else {
	             this.logger.formatError(new SecurityException(), "abort_uos", "Your version is incompatible. Please update!");
	          }
	       }
	       catch (Exception e)
	       {
	          e.printStackTrace();
	          logger.formatError(e, "abort_error", e.getMessage());
	       }
	         return result;
	       }

    /**
     * Sends the finished report as an email through the UOS server. Subject and body are the
     * summary and reportText, unless the options carry both a subject and a message; then those
     * are used, with error text and the list of attached files added. The payload uses the same
     * pairs as verifyUos but goes to /EMail.
     */
    private void sendReportEmail()
    {
	          logger.joinPath("progress", "Sending EMail");
	       try
	       {
	          String publishApp = "";
	          if (AppConfig.useActionBarDefault) {
	             publishApp = "YRL";
	          }
	          if (AppConfig.isPartnerApp) {
	             publishApp = "PartnerApp";
	          }
	          if (AppConfig.isUrbanActivityTracker) {
	             publishApp = "UrbanActivityTracker";
	          }
	          String to = Prefs.prefs_autosend_to;
	          // The value "google account" sends the email to the signed-in account name.
	          if (to.equalsIgnoreCase("google account")) {
	             to = Prefs.prefs_user;
	          }

	          List<StringPair> list = new ArrayList<StringPair>(2);
	          if ((this.options.subject == null) || (this.options.message == null) || 
	              (this.options.subject.equalsIgnoreCase("")) || 
	              (this.options.message.equalsIgnoreCase("")))
	          {
	              list.add(new StringPair("subject", this.summaryText));
	             list.add(new StringPair("message", this.reportText));
	          } else {
	              String extra = logger.getFolder();
	             if (!extra.equalsIgnoreCase("")) {
	                 extra = "\n\n\nThere have been errors: \n\n" + logger.getFolder() + "\n";
	             }
	             // options.message is extended in place, so calling this method twice would repeat
	             // the additions.
	             try {
	                 this.options.message = (this.options.message + "Atached files: " + this.attachedFiles.toString());
	             }
	             catch (Exception exept)
	             {
	                 this.options.message = (this.options.message + "Exception: " + exept.toString());
	             }
	             if (!Prefs.prefs_use_html_mail) {
	                 this.options.message = (this.options.message + "\n\n" + this.reportText);
	             }
	             list.add(new StringPair("subject", this.options.subject + extra));

	             list.add(new StringPair("message", this.options.message));
	          }

	          // With HTML mail, htmlReport goes as an extra "html" field. A custom message is
	          // placed in front of it in a pre block, and htmlReport is changed to that combined
	          // form.
	          if (Prefs.prefs_use_html_mail) {
	             if ((this.options.subject == null) || (this.options.message == null) || 
	                (this.options.subject.equalsIgnoreCase("")) || 
	                (this.options.message.equalsIgnoreCase("")))
	             {
	                list.add(new StringPair("html", this.htmlReport));
	             } else {
	                 this.htmlReport = ("<pre>" + this.options.message + "</pre><p>" + this.htmlReport);
	               list.add(new StringPair("html", this.htmlReport));
	             }
	          }

	          list.add(new StringPair("from", AppConfig.appTitle + " <ugl@mapsite.example>"));
	          list.add(new StringPair("to", to));

	          if (Prefs.prefs_use_google_id) {
	              list.add(new StringPair("google_id", Prefs.prefs_google_id));
	          }
	          list.add(new StringPair("uid", Prefs.prefs_token));
	          list.add(new StringPair("email", Prefs.prefs_user));
	          list.add(new StringPair("pkg", AppConfig.creatorName));
	          list.add(new StringPair("version", AppConfig.creatorVersion));
	          list.add(new StringPair("sigs", AppConfig.buildSignatures));
	          list.add(new StringPair("version_code", AppConfig.versionCode + ""));
	          list.add(new StringPair(publishApp, publishApp));

    	          // Only the names of attached files are sent, as file_0 to file_{n-1} with count
    	          // n. Their contents were uploaded by attachFile through publishUos.
    	          int filecount = 0;
	          for (java.io.File attachedFile : attachedFiles) {
	              list.add(new StringPair("file_" + filecount, attachedFile.getName()));
	             filecount++;
	          }
	          list.add(new StringPair("count", String.valueOf(filecount)));

	          String postData = "";
	          for (StringPair pair : list)
	          {
	             String value = pair.second;
	             postData = postData + pair.first + "&&&EQUAL&&&" + value + "&&&SEP&&&";
	          }
	          list.clear();

	      	          // Unlike verifyUos, the payload bytes go through
	      	          // com.android.vending.licensing.util.Base64.encode before encryption and are posted as
	      	          // "dataBC".
	      	          String encryptedData = StringCrypto.encrypt(com.android.vending.licensing.util.Base64.encode(postData.getBytes()));
	          
	   	          okhttp3.MultipartBody requestBody = new okhttp3.MultipartBody.Builder()
		          .setType(okhttp3.MultipartBody.FORM).addFormDataPart("dataBC", encryptedData)
		          .build();

		          okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
		          okhttp3.Request request2 = requestBuilder.url(UrlShortener.serverUrl + "/EMail").post(requestBody).build();

	          okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
	          okhttp3.Response response = httpClient.newCall(request2).execute();

	          if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

	   	          String responseBody = response.body().string();
	          
	   	          response.body().close();
	 		        
	 	          // A third reply line of "forbidden" means the server refused the user. A reply
	 	          // with fewer lines throws and becomes abort_error.
	 	          String[] responseText = responseBody.split("\n");
	          if (responseText[2].equalsIgnoreCase("forbidden")) {
	              this.logger.formatError(new SecurityException(), "abort_uos", "Not logged into UOS");
	          }

	       }
	       catch (Exception e)
	       {
	          e.printStackTrace();
	             logger.formatError(e, "abort_error", e.getMessage());
	       }
    }

    /**
     * Sends any subject and message through the same /EMail route, with no report, HTML or
     * attachments. Returns false when the server answers "forbidden" on its third line or when
     * anything throws, and true otherwise.
     */
    public final boolean sendEmail(String subject, String message)
    {
	       boolean successY = true;
	       logger.joinPath("progress", "Sending EMail");
	       try
	       {
	          String publishApp = "";
	          if (AppConfig.useActionBarDefault) {
	             publishApp = "YRL";
	          }
	          if (AppConfig.isPartnerApp) {
	             publishApp = "PartnerApp";
	          }
	          if (AppConfig.isUrbanActivityTracker) {
	             publishApp = "UrbanActivityTracker";
	          }
	          String to = Prefs.prefs_autosend_to;
	          if (to.equalsIgnoreCase("google account")) {
	             to = Prefs.prefs_user;
	          }

	          List<StringPair> list = new ArrayList<StringPair>(2);
	          list.add(new StringPair("subject", subject));
	          list.add(new StringPair("message", message));

	          list.add(new StringPair("from", AppConfig.appTitle + " <ugl@mapsite.example>"));
	          list.add(new StringPair("to", to));

	          if (Prefs.prefs_use_google_id) {
	              list.add(new StringPair("google_id", Prefs.prefs_google_id));
	          }
	          list.add(new StringPair("uid", Prefs.prefs_token));
	          list.add(new StringPair("email", Prefs.prefs_user));
	          list.add(new StringPair("pkg", AppConfig.creatorName));
	          list.add(new StringPair("version", AppConfig.creatorVersion));
	          list.add(new StringPair("sigs", AppConfig.buildSignatures));
	          list.add(new StringPair("version_code", AppConfig.versionCode + ""));
	          list.add(new StringPair(publishApp, publishApp));

	          String postData = "";
	          for (StringPair pair : list)
	          {
	             String value = pair.second;
	             postData = postData + pair.first + "&&&EQUAL&&&" + value + "&&&SEP&&&";
	          }
	          list.clear();

	      	          String encryptedData = StringCrypto.encrypt(com.android.vending.licensing.util.Base64.encode(postData.getBytes()));
	          
	   	          okhttp3.MultipartBody requestBody = new okhttp3.MultipartBody.Builder()
		          .setType(okhttp3.MultipartBody.FORM).addFormDataPart("dataBC", encryptedData)
		          .build();

		          okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
		          okhttp3.Request request2 = requestBuilder.url(UrlShortener.serverUrl + "/EMail").post(requestBody).build();

	          okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient();
	          okhttp3.Response response = httpClient.newCall(request2).execute();

	          if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response); }

	   	          String responseBody = response.body().string();
	          
	   	          response.body().close();

	 	          String[] responseText = responseBody.split("\n");
	           if (responseText[2].equalsIgnoreCase("forbidden")) {
	                 this.logger.formatError(new SecurityException(), "abort_uos", "Not logged into UOS");
	              successY = false;
	           }

	       }
	       catch (Exception e)
	       {
	          e.printStackTrace();
	             logger.formatError(e, "abort_error", e.getMessage());
	          successY = false;
	       }
	          return successY;
	    }

}
