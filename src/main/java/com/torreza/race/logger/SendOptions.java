package com.torreza.race.logger;

/**
 * Options of one send: targets, formats and remote names. The targets and formats that ReportSender
 * reads start from the settings; the callers then set what they choose.
 */
final class SendOptions {
	// targets
	boolean attach = Prefs.prefs_op_attach;
	boolean sendMail;
	boolean share;
	boolean publishUos = Prefs.prefs_op_publishUOS;
	boolean publishFtp = Prefs.prefs_op_publishFTP;
	boolean dropbox = Prefs.prefs_op_dropbox;
	boolean googleDrive = Prefs.prefs_op_googledrive;
	boolean skyDrive = Prefs.prefs_op_skydrive;
	boolean autoSend = Prefs.prefs_op_auto_send;
	boolean silent;
	// formats and handling
	boolean kml = Prefs.prefs_snd_kml;
	boolean gpx = Prefs.prefs_snd_gpx;
	boolean csv = Prefs.prefs_snd_csv;
	boolean nmea = Prefs.prefs_snd_nmea;
	boolean compressKml = Prefs.prefs_compr_kml;
	boolean compressNmea = Prefs.prefs_compr_nmea;
	boolean simplify = Prefs.prefs_simplify;
	boolean merge = Prefs.prefs_op_merge;
	boolean buildReport = true;
	boolean includeTrack;
	boolean keepOriginals;
	boolean autoDelete;
	boolean showResult;
	boolean fromFileSelect;
	// "" lets ReportSender pick the folder and name
	String remoteFolder = "";
	String remoteName = "";
	String note;
	String subject;
	String message;
}
