package com.torreza.race.license;

import com.android.vending.licensing.Policy.LicenseResponse;
import com.android.vending.licensing.PreferenceObfuscator;
import com.torreza.race.logger.AppConfig;
import com.torreza.race.logger.Prefs;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public final class LicenseState {
	public String status = "";
	public String oldStatus = "";
	public String orderId = "";
	public String lastResponse = "";
	public String lastLicense = "";
	public String voucher = "";
	public String voucherStatus = "";
	public String extendedVoucherInfo = "";
	public String startTime = "";
	public String endTime = "";
	public long features = 0;
	public Date lastSuccessCheck = new Date(0);
	public Date validUntil = new Date(0);
	public Date lastRestore = new Date(0);
	public Date restoreExpiry = new Date(0);
	public Date firstInstall = new Date(0);
	public Date validityTimestamp = new Date(0);
	public Date retryUntil = new Date(0);
	public LicenseResponse licenseResponse;
	public long maxRetries = 0;
	public long retryCount = 0;
	public ConcurrentHashMap<String, String> batch = new ConcurrentHashMap<>();
	public ConcurrentHashMap<String, String> batchFullComment = new ConcurrentHashMap<>();


	public final void loadFromPreferences(PreferenceObfuscator preferences) {
		// Several keys differ from the field names (lastSuccessCheckFlash, old_status, orderid,
		// stime, utime, old_lic), so it is the keys that must stay stable for stored data to load.
		this.lastSuccessCheck = new Date(AppConfig.parseLongDefaultZero(preferences.getString("lastSuccessCheckFlash", "0")));
		this.validUntil = new Date(AppConfig.parseLongDefaultZero(preferences.getString("validUntil", "0")));
		this.lastRestore = new Date(AppConfig.parseLongDefaultZero(preferences.getString("lastRestore", "0")));
		// Derived, not stored: 604800000 ms is seven days, so lastRestore 0 gives a restoreExpiry
		// of 604800000.
		this.restoreExpiry = new Date(this.lastRestore.getTime() + 604800000L);
		this.firstInstall = new Date(AppConfig.parseLongDefaultZero(preferences.getString("firstInstall", "0")));
		this.status = preferences.getString("status", "");
		this.oldStatus = preferences.getString("old_status", "");
		this.orderId = preferences.getString("orderid", "");
		this.voucher = preferences.getString("voucher", "");
		this.voucherStatus = preferences.getString("voucher_status", "");
		this.extendedVoucherInfo = preferences.getString("extended_voucher_info", "");

		this.features = AppConfig.parseLongDefaultZero(preferences.getString("features", "0"));
		this.startTime = preferences.getString("stime", "");
		this.endTime = preferences.getString("utime", "");
		this.lastLicense = preferences.getString("old_lic", "");
		this.lastResponse = preferences.getString("lastResponse", LicenseResponse.RETRY.toString());
		// Fall back to NOT_LICENSED if the stored value is unknown
		try {
			// Hyphens become underscores before valueOf, so a stored "NOT-LICENSED" maps to
			// NOT_LICENSED; valueOf is case-sensitive.
			String lr = this.lastResponse.replace("-", "_");
			this.licenseResponse = LicenseResponse.valueOf(lr);
		} catch (Exception ex){
			this.licenseResponse = LicenseResponse.NOT_LICENSED;
		}
		String vto = preferences.getString("validityTimestamp", "0");
		// A stored empty string becomes "0" before parsing; the same guard repeats for the three
		// keys below.
		if (vto.equalsIgnoreCase("")) vto = "0";
		this.validityTimestamp = new Date(AppConfig.parseLongDefaultZero(vto));
		vto = preferences.getString("retryUntil", "0");
		if (vto.equalsIgnoreCase("")) vto = "0";
		this.retryUntil = new Date(AppConfig.parseLongDefaultZero(vto));
		vto = preferences.getString("maxRetries", "0");
		if (vto.equalsIgnoreCase("")) vto = "0";
		this.maxRetries = AppConfig.parseLongDefaultZero(vto);
		vto = preferences.getString("retryCount", "0");
		if (vto.equalsIgnoreCase("")) vto = "0";
		this.retryCount = AppConfig.parseLongDefaultZero(vto);
		// Prefs.parseJsonMap is given the stored JSON text and the existing maps, so the fields
		// keep the same ConcurrentHashMap instances.
		Prefs.parseJsonMap(preferences.getString("Batch", ""), this.batch);
		Prefs.parseJsonMap(preferences.getString("BatchFullComment", ""), this.batchFullComment);
	}
}
