package com.torreza.race.logger;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.PreferenceObfuscator;
import com.android.vending.licensing.Policy.LicenseResponse;
import com.tasks.async.core.TaskResult;
import com.torreza.DebugLog;
import com.torreza.race.errhandler.CrashReporter;
import com.torreza.race.license.ProductType;

import java.util.Date;

final class LicenseCheckTask2 extends TaskResult {
    /**
     * Activity that owns this check. The posted runnables reach it through this field to show
     * dialogs and open the map.
     */
    final GPS gps;
    /**
     * Set once, when the deadline passes. After the loop it selects whether the log records a
     * timeout or a finished check.
     */
    private boolean timedOut = false;
    private Date deadline;

    public LicenseCheckTask2(GPS gpsRef, final Resources activity) {
        super(activity);

        this.gps = gpsRef;

        // The deadline is construction time plus 90,000 ms, so the polling loop gives the other
        // checks 90 seconds to report.
        this.deadline = new Date(new Date().getTime() + 90000L);
        // The while loop in doInBackground runs only while this flag is true. It is cleared by the
        // evaluation pass, by the timeout, or by the error handler.
        AppConfig.licenseCheckRunning = true; // licence check task is active

        // reset status of license check tasks
        AppConfig.licenseCheckDone = false; // lic check
        // Clearing these flags makes the loop proceed only on results reported after this task was
        // created.
        AppConfig.inAppCheckDone = false; // IAP check
        AppConfig.batchCheckDone = false; // batch check
    }

    @Override
    protected final String doInBackground(String... params) {
        try {
            Runnable licenseAction = null;
            AESObfuscator licenseChecker = new AESObfuscator(
                    GPS.licenseSalt, gps.getPackageName(), AppConfig.deviceId);

            SharedPreferences sharedPreferences = gps.getBaseContext()
                    .getSharedPreferences("flashlight", Context.MODE_PRIVATE);

            PreferenceObfuscator mPreferenceObfuscator = new PreferenceObfuscator(
                    sharedPreferences, licenseChecker);

            // Returns an empty string when no voucher is stored, so the comparisons below never
            // see null from this read.
            String vou = mPreferenceObfuscator.getString("voucher", ""); // from license preferences
            // A stored "flashlight" voucher grants a license only if the user preference also
            // contains the fixed domain suffix. A null preference skips the test instead of
            // throwing.
            if (vou.equalsIgnoreCase("flashlight") && Prefs.prefs_user != null
                    && Prefs.prefs_user.contains("@licensing.example")) {
                AppConfig.setLicenseFromString("flashlight", "ok", 32768L);
            }

            if (AppConfig.licenseLogEnabled)
                s_write_license_log("Starting Check");
            // log1 and log2 make each progress message be written once. sl1 accumulates the
            // messages, so every log write repeats the history so far.
            boolean log1 = false;
            boolean log2 = false;
            String sl1 = "";

            // poll until the checks have reported back or the deadline has passed
            while (AppConfig.licenseCheckRunning) { // active

                // The timedOut guard handles the timeout only once. Breaking here skips the
                // evaluation pass, so no license decision is made when the checks never report.
                if (!timedOut && deadline.getTime() < new Date().getTime()) {
                    timedOut = true;
                    DebugLog.logDebug(gps.inAppTag, "!!! timed_out: " + timedOut + " !!!");
                    // deal with ending
                    AppConfig.licenseCheckRunning = false;
                    break;
                }

                try {
                    // Sleeping 50 ms between polls keeps the wait from spinning. An interrupt is
                    // only printed, and polling continues.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The continue skips the readiness test for this round. In the round where a flag
                // is first seen, the loop only logs, and evaluation waits at least one more 50 ms
                // poll.
                if (AppConfig.licenseCheckDone && !log1) {
                    sl1 = sl1 + "Lic done\n";
                    if (AppConfig.licenseLogEnabled)
                        s_write_license_log(sl1);
                    log1 = true;
                    continue;
                }

                if (AppConfig.inAppCheckDone && !log2) {
                    sl1 = sl1 + "InApp done\n";
                    if (AppConfig.licenseLogEnabled)
                        s_write_license_log(sl1);
                    log2 = true;
                    continue;
                }

                boolean paid_done = AppConfig.licenseCheckDone;
                boolean inapp_done = AppConfig.inAppCheckDone;
                boolean Batch_done = AppConfig.batchCheckDone;
                // With batch checks disabled, the batch flag counts as done, so only the license
                // result is awaited. The in-app flag is logged but is not part of the readiness
                // test.
                if (!AppConfig.batchEnabled)
                    Batch_done = true;
                DebugLog.logDebug(gps.inAppTag, "paid_done: " + paid_done);
                DebugLog.logDebug(gps.inAppTag, "inapp_done: " + true);
                DebugLog.logDebug(gps.inAppTag, "Batch_done: " + Batch_done);

                if (paid_done && Batch_done) {
                    // validation decides whether the license server is contacted in this pass. It
                    // starts true and becomes false when the device is offline, or when background
                    // data is off while the last result was cached. It is forced back to true when
                    // the last success is over 7 days (604,800,000 ms) old, when a voucher dialog
                    // is pending, or when a recheck was requested.
                    boolean validation = true;

                    // Device local time is the default. When the service is running, its
                    // currentDate replaces it for the staleness test.
                    TimeSource ts = new TimeSource("LOC");
                    if (gps.gpsService != null) {
                        if (!gps.gpsService.isOnline()) validation = false;

                        if (!gps.gpsService.isBackgroundDataEnabled() && AppConfig.lastLicenseResult.startsWith("CACHED"))
                            validation = false;

                        ts = gps.gpsService.currentDate();
                    } else {
                        if (!gps.isNetworkAvailable()) validation = false;

                        if (!gps.isBackgroundDataEnabled() && AppConfig.lastLicenseResult.startsWith("CACHED"))
                            validation = false;
                    }

                    // Example: a last success at t with the current time at t + 8 days gives t + 7
                    // days < now. The server is then contacted even when offline.
                    if ((gps.appInfo.lastSuccessCheck.getTime() + 604800000L) < ts.getTime())
                        validation = true;

                    if (AppConfig.voucherDialogPending)
                        validation = true;
                    if (AppConfig.voucherRecheck)
                        validation = true;

                    sl1 = sl1 + "Validaton [" + validation + "]\n";
                    if (AppConfig.licenseLogEnabled)
                        s_write_license_log(sl1);

                    // Batch codes are copied into the stored voucher before the server call and
                    // the reload. Each block overwrites the previous one, so when several codes
                    // are present FULL_VERSION wins over both tunnel codes.
                    if (AppConfig.batchEnabled) {
                        if ((gps.appInfo.batch.containsKey("APPGRATIS_TUNNEL,ByCode"))) {
                            mPreferenceObfuscator.putString("voucher", "appgratis_tunnel");
                            mPreferenceObfuscator.putString("voucher_status", "ok");
                            mPreferenceObfuscator.commit();
                        }

                        if ((gps.appInfo.batch.containsKey("APPGRATIS_TUNNEL_FULL,ByCode"))) {
                            mPreferenceObfuscator.putString("voucher", "appgratis_tunnel_full");
                            mPreferenceObfuscator.putString("voucher_status", "ok");
                            mPreferenceObfuscator.commit();
                        }

                        if ((gps.appInfo.batch.containsKey("FULL_VERSION,ByCode"))) {
                            mPreferenceObfuscator.putString("voucher", "full_version");
                            mPreferenceObfuscator.putString("voucher_status", "ok");

                            // The comment for the full-version code is stored with it. The
                            // acceptance message below compares against that comment.
                            if (gps.appInfo.batchFullComment.containsKey("FULL_VERSION,ByCode")) {
                                mPreferenceObfuscator.putString("comment", gps.appInfo.batchFullComment.get("FULL_VERSION,ByCode"));
                            }

                            mPreferenceObfuscator.commit();
                        }
                    }

                    DebugLog.logDebug("TIME", "Until prior postData " + (System.nanoTime() - gps.lastTimestamp) / 1.0e9);

                    // Place License Server request:
                    if (validation) {
                        DebugLog.logDebug(gps.logTag, "postData");
                        if (AppConfig.useActionBarDefault) {
                            // The server URL depends on useActionBarDefault. The preference reload
                            // below runs only after this call returns.
                            gps.checkLicenseServer("http://www.licensing.example/check_rl.php");
                        } else {
                            gps.checkLicenseServer("http://www.licensing.example/check.php");
                        }
                        DebugLog.logDebug(gps.logTag, "postData_done");
                    }

                    DebugLog.logDebug("TIME", "Until after postData " + (System.nanoTime() - gps.lastTimestamp) / 1.0e9);

                    gps.appInfo.loadFromPreferences(mPreferenceObfuscator); // update after all the checking done

                    // With logging on, the pass waits 5 s, writes a summary, and waits another 5
                    // s. This delays the license decision by about 10 s.
                    if (AppConfig.licenseLogEnabled) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        String s2 = AppHelper.licenseSummary(gps);
                        s_write_license_log(s2);

                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // ts1 is the reference time for every validity window below. It is device time
                    // unless the service supplies its own date.
                    TimeSource ts1 = new TimeSource("LOC");
                    if (gps.gpsService != null) {
                        ts1 = gps.gpsService.currentDate();
                    }

                    // An auto-restored voucher clears the pending flag, so no acceptance dialog is
                    // posted for it.
                    if (gps.appInfo.extendedVoucherInfo.equalsIgnoreCase("auto_restore")) {
                        AppConfig.voucherDialogPending = false;
                    }

                    DebugLog.logDebug(gps.inAppTag, "voucher_status: " + gps.appInfo.voucherStatus);

                    // A status starting with "ok" means the voucher was accepted. The branch then
                    // separates a fresh confirmation from older stored state.
                    if (gps.appInfo.voucherStatus.startsWith("ok")) {

                        String appgratis_text = "Your voucher has been accepted\n\nThank you!";
                        // A success within the last 60 s counts as fresh. Example: a last success
                        // at 10:00:00 and ts1 at 10:00:45 give 10:01:00 > 10:00:45, so the voucher
                        // is licensed and recorded as a success.
                        if ((gps.appInfo.lastSuccessCheck.getTime() + 60000L) > ts1.getTime()) {
                            DebugLog.logDebug(gps.inAppTag, "lastSuccessCheckFlash: true: " + AppConfig.dateFormatDmy.format(gps.appInfo.lastSuccessCheck.getTime() + 60000L)
                                    + "///" + AppConfig.dateFormatDmy.format(ts1.getTime()));
                            // Voucher accepted
                            AppConfig.licenseStatus = "ALLOW";
                            AppConfig.licenseProduct = "LICENSED_Voucher";
                            AppConfig.setLicenseFromString(gps.appInfo.voucher, gps.appInfo.voucherStatus, gps.appInfo.features);

                            if (AppConfig.batchEnabled) {

                                if (gps.appInfo.batch.containsKey("APPGRATIS_TUNNEL,ByCode")) {

                                    // The batch value is parsed as an epoch timestamp in
                                    // milliseconds, and the unlock call runs only while ts1 is
                                    // less than 30 s past it. A non-numeric value throws
                                    // NumberFormatException, which the outer catch reports.
                                    long t3_l1 = Long.parseLong(gps.appInfo.batch.get("APPGRATIS_TUNNEL,ByCode"));
                                    Date t3_1 = new Date(t3_l1);
                                    Date t3_2 = new Date(t3_1.getTime() + 30000L);
                                    if (t3_2.after(ts1)) { // only unlock if still valid
                                        AppConfig.isInAppPurchased();
                                    }
                                    appgratis_text = "Congrats, you unlocked the full version thanks to AppGratis!";
                                }

                                if (gps.appInfo.batch.containsKey("APPGRATIS_TUNNEL_FULL,ByCode")) {

                                    long t3_l1 = Long.parseLong(gps.appInfo.batch.get("APPGRATIS_TUNNEL_FULL,ByCode"));
                                    Date t3_1 = new Date(t3_l1);
                                    Date t3_2 = new Date(t3_1.getTime() + 30000L);
                                    if (t3_2.after(ts1)) { // only unlock if still valid
                                        AppConfig.isInAppPurchased();
                                    }
                                    appgratis_text = "Congrats, you unlocked the full version thanks to AppGratis!!";
                                }

                                if (gps.appInfo.batch.containsKey("FULL_VERSION,ByCode")) {

                                    long t3_l1 = Long.parseLong(gps.appInfo.batch.get("FULL_VERSION,ByCode"));
                                    Date t3_1 = new Date(t3_l1);
                                    Date t3_2 = new Date(t3_1.getTime() + 30000L);
                                    if (t3_2.after(ts1)) { // only unlock if still valid
                                        AppConfig.isInAppPurchased();
                                    }

                                    // The message depends on whether the stored comment equals a
                                    // fixed tag, ignoring case. Any other comment, or none, gives
                                    // the plain acceptance text.
                                    if (gps.appInfo.batchFullComment.containsKey("FULL_VERSION,ByCode") && gps.appInfo.batchFullComment.get("FULL_VERSION,ByCode").equalsIgnoreCase("ByCode,appgratis,2015-09-19")) {
                                        appgratis_text = "Congrats, you unlocked the full version thanks to AppGratis!!!";
                                    } else {
                                        appgratis_text = "Your voucher has been accepted\n\nThank you!!!";
                                    }

                                }

                            }

                            // The flag is cleared before posting, so one pending request yields
                            // exactly one dialog, even if later passes reach this branch.
                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;
                                VoucherAcceptedDialog vAD = new VoucherAcceptedDialog(this, appgratis_text);
                                gps.uiHandler.post(vAD);
                            }

                            boolean voucherSuccess = true;
                            boolean voucherRetry = false;
                            // A fresh acceptance is written as success without retry.
                            gps.writeVoucherState2(mPreferenceObfuscator, voucherSuccess, voucherRetry);
                        } else {
                            // The voucher is not fresh. It stays licensed while validityTimestamp
                            // is ahead of ts1, then as RETRY_Voucher until retryUntil. After both
                            // lapse, only the known voucher names keep access, each with a
                            // "-cached" status suffix.
                            DebugLog.logDebug(gps.inAppTag, "lastSuccessCheckFlash: not true: " + AppConfig.dateFormatDmy.format(gps.appInfo.lastSuccessCheck.getTime() + 60000L)
                                    + "///" + AppConfig.dateFormatDmy.format(ts1.getTime()));
                            // voucher accepted
                            if ((gps.appInfo.validityTimestamp.getTime() > ts1.getTime())) {
                                AppConfig.licenseStatus = "ALLOW";
                                AppConfig.licenseProduct = "LICENSED_Voucher";
                                AppConfig.setLicenseFromString(gps.appInfo.voucher, gps.appInfo.voucherStatus, gps.appInfo.features);
                            } else if ((gps.appInfo.retryUntil.getTime() > ts1.getTime())) {
                                AppConfig.licenseStatus = "ALLOW";
                                AppConfig.licenseProduct = "RETRY_Voucher";
                                AppConfig.setLicenseFromString(gps.appInfo.voucher, gps.appInfo.voucherStatus, gps.appInfo.features);
                                gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached";
                            } else {
                                // Spaces are stripped before matching, so a stored "app of the
                                // day" matches appoftheday.
                                gps.appInfo.voucher = gps.appInfo.voucher.replace(" ", "");

                                if (gps.appInfo.voucher.equalsIgnoreCase("appoftheday")) {
                                    AppConfig.setLicense(ProductType.appoftheday, gps.appInfo.features);
                                    AppConfig.licenseStatus = "ALLOW";
                                    AppConfig.licenseProduct = "RETRY_Voucher";
                                    gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached-appoftheday";
                                } else if (gps.appInfo.voucher.equalsIgnoreCase("appgratis")) {
                                    AppConfig.setLicense(ProductType.appgratis, gps.appInfo.features);
                                    AppConfig.licenseStatus = "ALLOW";
                                    AppConfig.licenseProduct = "RETRY_Voucher";
                                    gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached-appgratis";
                                } else if (gps.appInfo.voucher.equalsIgnoreCase("appgratis_tunnel")) {
                                    AppConfig.setLicense(ProductType.appgratis_tunnel, gps.appInfo.features);
                                    AppConfig.licenseStatus = "ALLOW";
                                    AppConfig.licenseProduct = "RETRY_Voucher";
                                    gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached-appgratis_tunnel";
                                } else if (gps.appInfo.voucher.equalsIgnoreCase("appgratis_tunnel_full")) {
                                    AppConfig.setLicense(ProductType.appgratis_tunnel_full, gps.appInfo.features);
                                    AppConfig.licenseStatus = "ALLOW";
                                    AppConfig.licenseProduct = "RETRY_Voucher";
                                    gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached-appgratis_tunnel_full";
                                } else if (gps.appInfo.voucher.equalsIgnoreCase("full_version")) {
                                    AppConfig.setLicense(ProductType.full_version, gps.appInfo.features);
                                    AppConfig.licenseStatus = "ALLOW";
                                    AppConfig.licenseProduct = "RETRY_Voucher";
                                    gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached-full_version";
                                } else {
                                    // An unrecognized voucher past both windows is denied, and its
                                    // status is tagged as expired.
                                    AppConfig.setLicense(ProductType.unknown, gps.appInfo.features);
                                    AppConfig.licenseStatus = "DONTALLOW";
                                    AppConfig.licenseProduct = LicenseResponse.NOT_LICENSED.toString();
                                    gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-cached-expired";
                                }
                            }
                            // The pending dialog on this path uses the alternate dialog with the
                            // fixed acceptance text, not the batch-specific text.
                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;

                                AlternateVoucherDialog aVD = new AlternateVoucherDialog(this, "Your voucher has been accepted\n\nThank you!");
                                gps.uiHandler.post(aVD);
                            }
                            boolean voucherSuccess = false;
                            boolean voucherRetry = true;
                            // This path records retry rather than success, so writeVoucherState2
                            // receives false, true.
                            gps.writeVoucherState2(mPreferenceObfuscator, voucherSuccess, voucherRetry);
                        }

                        DebugLog.logDebug(gps.inAppTag, "voucher_status: " + gps.appInfo.voucherStatus);

                    } else {

                        // voucher not accepted
                        String formatted_firstInstall = AppConfig.dateFormatMonthYear.format(gps.appInfo.firstInstall);
                        // The status is not ok, so an offline fallback applies. A known voucher is
                        // still accepted when no success came in the last 60 s and, except for
                        // full_version, the first install time is earlier than that voucher's
                        // cutoff.
                        Long first_install_l = gps.appInfo.firstInstall.getTime();

                        // install-time cutoffs for accepting vouchers offline
                        String s_f_i = AppConfig.dateFormatFull.format(first_install_l);
                        // Each cutoff is an epoch millisecond value compared directly with
                        // firstInstall.getTime(). Both tunnel vouchers share cutoffTunnel.
                        String cutoffAppOfTheDay = "1378392185908";
                        String s_f_i_2 = AppConfig.dateFormatFull.format(Long.parseLong(cutoffAppOfTheDay));
                        String cutoffAppGratis = "1394110800000";
                        String s_f_i_3 = AppConfig.dateFormatFull.format(Long.parseLong(cutoffAppGratis));
                        String cutoffTunnel = "1418652000000";
                        String s_f_iAG3 = AppConfig.dateFormatFull.format(Long.parseLong(cutoffTunnel));
                        String s_f_iATV6 = AppConfig.dateFormatFull.format(Long.parseLong(cutoffTunnel));
                        String s_f_iAGL6 = AppConfig.dateFormatFull.format(Long.parseLong("1428501600000"));

                        gps.appInfo.voucher = gps.appInfo.voucher.replace(" ", "");

                        // Example: voucher appoftheday, no success in the last minute, and an
                        // install time below cutoffAppOfTheDay give status ok-offline and a
                        // voucher license. A later install falls through to the final else.
                        if (gps.appInfo.voucher.equalsIgnoreCase("appoftheday")
                                && (gps.appInfo.lastSuccessCheck.getTime() + 60000L) <= ts1.getTime()
                                && first_install_l < Long.parseLong(cutoffAppOfTheDay)) {
                            AppConfig.setLicense(ProductType.appoftheday, gps.appInfo.features);
                            gps.appInfo.voucherStatus = "ok-offline";
                            AppConfig.licenseStatus = "ALLOW";
                            AppConfig.licenseProduct = "LICENSED_Voucher";
                            DebugLog.logDebug(gps.inAppTag, "Offline: App Of The Day");

                            // Each fallback branch posts its own runnable type, and each does so
                            // only once per pending request.
                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;

                                VoucherAcceptedRunnable vAR = new VoucherAcceptedRunnable(this);
                                gps.uiHandler.post(vAR);
                            }
                        } else if (gps.appInfo.voucher.equalsIgnoreCase("appgratis")
                                && (gps.appInfo.lastSuccessCheck.getTime() + 60000L) <= ts1.getTime()
                                && first_install_l < Long.parseLong(cutoffAppGratis)) {
                            AppConfig.setLicense(ProductType.appgratis, gps.appInfo.features);
                            gps.appInfo.voucherStatus = "ok-offline";
                            AppConfig.licenseStatus = "ALLOW";
                            AppConfig.licenseProduct = "LICENSED_Voucher";
                            DebugLog.logDebug(gps.inAppTag, "Offline: appgratis");

                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;

                                VoucherAcceptedFallbackRunnable vAR = new VoucherAcceptedFallbackRunnable(this);
                                gps.uiHandler.post(vAR);
                            }
                        } else if (gps.appInfo.voucher.equalsIgnoreCase("appgratis_tunnel")
                                && (gps.appInfo.lastSuccessCheck.getTime() + 60000L) <= ts1.getTime()
                                && first_install_l < Long.parseLong(cutoffTunnel)) {
                            AppConfig.setLicense(ProductType.appgratis_tunnel, gps.appInfo.features);
                            gps.appInfo.voucherStatus = "ok-offline";
                            AppConfig.licenseStatus = "ALLOW";
                            AppConfig.licenseProduct = "LICENSED_Voucher";
                            DebugLog.logDebug(gps.inAppTag, "Offline: appgratis_tunnel");

                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;

                                VoucherAcceptedRetryRunnable vAR = new VoucherAcceptedRetryRunnable(this);
                                gps.uiHandler.post(vAR);
                            }
                        } else if (gps.appInfo.voucher.equalsIgnoreCase("appgratis_tunnel_full")
                                && (gps.appInfo.lastSuccessCheck.getTime() + 60000L) <= ts1.getTime()
                                && first_install_l < Long.parseLong(cutoffTunnel)) {
                            AppConfig.setLicense(ProductType.appgratis_tunnel_full, gps.appInfo.features);
                            gps.appInfo.voucherStatus = "ok-offline";
                            AppConfig.licenseStatus = "ALLOW";
                            AppConfig.licenseProduct = "LICENSED_Voucher";
                            DebugLog.logDebug(gps.inAppTag, "Offline: appgratis_tunnel_full");

                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;

                                VoucherAcceptedPromptRunnable vAR = new VoucherAcceptedPromptRunnable(this);
                                gps.uiHandler.post(vAR);
                            }
                        } else if (gps.appInfo.voucher.equalsIgnoreCase("full_version")
                                && (gps.appInfo.lastSuccessCheck.getTime() + 60000L) <= ts1.getTime()) {
                            AppConfig.setLicense(ProductType.full_version, gps.appInfo.features);
                            gps.appInfo.voucherStatus = "ok-offline";
                            AppConfig.licenseStatus = "ALLOW";
                            AppConfig.licenseProduct = "LICENSED_Voucher";
                            DebugLog.logDebug(gps.inAppTag, "Offline: full_version");

                            if (AppConfig.voucherDialogPending) {
                                AppConfig.voucherDialogPending = false;

                                VoucherAcceptedAltRunnable vAR = new VoucherAcceptedAltRunnable(this);
                                gps.uiHandler.post(vAR);
                            }
                        } else {
                            // No fallback applies here. On a recheck, the pending dialog is
                            // cancelled. Otherwise an expired voucher, or a non-empty unrecognized
                            // one, queues an error runnable, and the stored voucher is then
                            // erased.
                            if (AppConfig.voucherRecheck) {
                                AppConfig.voucherDialogPending = false;
                            }

                            if (gps.appInfo.extendedVoucherInfo.equalsIgnoreCase("expired")) {
                                gps.appInfo.voucherStatus = gps.appInfo.voucherStatus + "-expired-voucher";

                                if (AppConfig.voucherDialogPending) {
                                    AppConfig.voucherDialogPending = false;
                                    licenseAction = new VoucherInvalidRunnable(this);
                                }
                            } else {
                                // An empty voucher queues no message, but it still goes through
                                // the reset below.
                                if (gps.appInfo.voucher.equalsIgnoreCase("")) {
                                    // do nothing
                                } else if (AppConfig.voucherDialogPending) {
                                    AppConfig.voucherDialogPending = false;
                                    licenseAction = new VoucherInvalidSpellingRunnable(this);
                                }
                            }

                            // drop the voucher that could not be validated
                            AppConfig.setLicense(ProductType.unknown, gps.appInfo.features);

                            // Clearing both keys means the next pass starts with no stored
                            // voucher. Committing writes the change before the pass continues.
                            mPreferenceObfuscator.putString("voucher", "");
                            mPreferenceObfuscator.putString("voucher_status", "");
                            mPreferenceObfuscator.commit();

                            // Only a voucher-based grant (LICENSED_Voucher or RETRY_Voucher) is
                            // revoked. A status granted under any other product name is left as
                            // is.
                            if (AppConfig.licenseProduct.contains("Voucher")) {
                                AppConfig.licenseStatus = "DONTALLOW";
                                AppConfig.licenseProduct = LicenseResponse.NOT_LICENSED.toString();
                            }
                        }
                    }

                    boolean noLos = false;
                    // noLos is set on API 24 or later when fine location or external storage
                    // permission is missing. It is also set when cleanup is on and the app named
                    // by prefs_smartmgr is installed. Either case suppresses the paywall below.
                    if (AppConfig.sdkVersion >= 24
                            && (PermissionCompat.checkPermission(gps, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            || PermissionCompat.checkPermission(gps, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        noLos = true;
                    }
                    if (Prefs.prefs_cleanup) {
                        if (DebugLog.isAppInstalled(gps.getApplicationContext(), Prefs.prefs_smartmgr)) {
                            noLos = true;
                        }
                    }

                    if (Prefs.prefs_long_term) {
                        // In long-term mode, the map is hidden whatever the license outcome, since
                        // the same step runs in the allowed branch.
                        gps.mapVisible = false;
                    }

                    DebugLog.logDebug(gps.inAppTag, "final Support.LicStatus: " + AppConfig.licenseStatus);
                    DebugLog.logDebug(gps.inAppTag, "final final Support.LicStatus: " + AppConfig.licenseStatus);
                    // When access is not allowed, the paywall runnable is posted only if noLos is
                    // false, billing is not active and the dialog is not suppressed.
                    if (!AppConfig.licenseStatus.equalsIgnoreCase("ALLOW")) {
                        DebugLog.logDebug(gps.inAppTag, "LicStatus NOT ALLOW");
                        // Open license dialog right after splash screen has loaded:

                        boolean showPaywall = true;

                        if (noLos) {
                            showPaywall = false;
                        }

                        if (showPaywall && !AppConfig.billing_active && !AppConfig.suppressLicenseDialog) {
                            LicenseCheckTask licCT = new LicenseCheckTask(gps);
                            gps.uiHandler.post(licCT);
                        }
                    } else {
                        // When access is allowed, the license type is reapplied from the stored
                        // voucher. The default "empty" matches none of the names, so a license
                        // without a voucher is left unchanged.
                        String voucher_str = mPreferenceObfuscator.getString("voucher", "empty");
                        voucher_str = voucher_str.replace(" ", "");

                        if (voucher_str.equalsIgnoreCase("appoftheday")) {
                            AppConfig.setLicense(ProductType.appoftheday, gps.appInfo.features);
                            DebugLog.logDebug(gps.inAppTag, "Allowed: App Of The Day");
                        }
                        if (voucher_str.equalsIgnoreCase("appgratis")) {
                            AppConfig.setLicense(ProductType.appgratis, gps.appInfo.features);
                            DebugLog.logDebug(gps.inAppTag, "Allowed: appgratis");
                        }
                        if (voucher_str.equalsIgnoreCase("appgratis_tunnel")) {
                            AppConfig.setLicense(ProductType.appgratis_tunnel, gps.appInfo.features);
                            DebugLog.logDebug(gps.inAppTag, "Allowed: appgratis_tunnel");
                        }
                        if (voucher_str.equalsIgnoreCase("appgratis_tunnel_full")) {
                            AppConfig.setLicense(ProductType.appgratis_tunnel_full, gps.appInfo.features);
                            DebugLog.logDebug(gps.inAppTag, "Allowed: appgratis_tunnel_full");
                        }
                        if (voucher_str.equalsIgnoreCase("full_version")) {
                            AppConfig.setLicense(ProductType.full_version, gps.appInfo.features);
                            DebugLog.logDebug(gps.inAppTag, "Allowed: full_version");
                        }

                        // The same permission and cleanup tests as for noLos, here turning off the
                        // about page instead of the paywall.
                        if (AppConfig.sdkVersion >= 24
                                && (PermissionCompat.checkPermission(gps, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                                || PermissionCompat.checkPermission(gps, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                            Prefs.prefs_showabout = false;
                        }
                        if (Prefs.prefs_cleanup) {
                            if (DebugLog.isAppInstalled(gps.getApplicationContext(), Prefs.prefs_smartmgr)) {
                                Prefs.prefs_showabout = false;
                            }
                        }

                        if (Prefs.prefs_long_term) {
                            gps.mapVisible = false;
                        }

                        // The about page opens in mode 0 when defaultAboutPage is set and in mode
                        // 2 otherwise. Both require prefs_showabout.
                        if (AppConfig.defaultAboutPage) {
                            if (Prefs.prefs_showabout) {
                                AppHelper.showAbout(gps, 0);
                            }
                        } else if (Prefs.prefs_showabout) {
                            AppHelper.showAbout(gps, 2);
                        }

                        // startedInMap and startedInTracks are set before posting, so each start
                        // view opens once even if the check runs again.
                        if (Prefs.prefs_start_in_map && !gps.startedInMap) {
                            gps.startedInMap = true;
                            ShowMapRunnable sMapR = new ShowMapRunnable(this);
                            gps.uiHandler.post(sMapR);
                        }

                        if (Prefs.prefs_start_in_tracks && !gps.startedInTracks) {
                            gps.startedInTracks = true;
                            OpenMapRunnable oMapR = new OpenMapRunnable(this);
                            gps.uiHandler.post(oMapR);
                        }
                    }

                    if (licenseAction != null) {
                        // licenseAction holds the error runnable chosen in the not-accepted
                        // branch. It is posted with a 250 ms delay.
                        gps.uiHandler.postDelayed(licenseAction, 250);
                    }

                    // Clearing the flag ends the while loop after this single evaluation pass.
                    AppConfig.licenseCheckRunning = false;
                }
            }

            // The done flags are cleared after the loop, whether it finished or timed out, so
            // these results cannot satisfy a later check.
            AppConfig.licenseCheckDone = false;
            AppConfig.inAppCheckDone = false;
            AppConfig.batchCheckDone = false;

            if (AppConfig.licenseLogEnabled) {
                if (timedOut) {
                    s_write_license_log("Timed out");
                } else {
                    s_write_license_log("Fully done");
                }
                try {
                    // With logging on, the task waits another 5 s after the final log line before
                    // returning.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        } catch (Exception f_) {

            // Any exception in the pass, including a failed timestamp parse, is logged with the
            // free storage and passed to the crash reporter. The running flag is then cleared so
            // the loop state does not stay active.
            DebugLog.logDebug(gps.logTag, "Error Lic FileWriter: " + f_.toString());

            DebugLog.logDebug(gps.logTag, "Avl: " + AppConfig.getFreeMegabytes(Prefs.getStorageDir()));
            final CrashReporter crashReporter = new CrashReporter(gps);
            crashReporter.tag = "GPS.java - Special logging L";
            crashReporter.version = AppConfig.creatorVersion + " - " + AppConfig.versionCode;
            crashReporter.buildReport(Thread.currentThread(), f_, true);

            AppConfig.licenseCheckRunning = false;
        }

        DebugLog.logDebug("TIME", "Until done " + (System.nanoTime() - gps.lastTimestamp) / 1.0e9);

        // The recheck request is consumed on every return: after a finished pass, a timeout or a
        // caught exception.
        AppConfig.voucherRecheck = false;
        return "done";
    }

    /** Appends a line with its time to license_log.txt in the app's files directory. */
    private void s_write_license_log(String text) {
        try {
            // The writer opens in append mode, so each call adds one line prefixed with the
            // current date. An IOException is logged instead of stopping the check.
            java.io.FileWriter writer = new java.io.FileWriter(new java.io.File(gps.getFilesDir(), "license_log.txt"), true);
            writer.write(new Date() + ": " + text + "\n");
            writer.close();
        } catch (java.io.IOException e) {
            DebugLog.logDebug(gps.inAppTag, "license log: " + e);
        }
    }

    @Override
    protected final void onPostExecute(final String result) {
        super.onPostExecute(result);
    }
};
