/*
 * A bound and started service that turns action strings from intents into calls on a GPSService.
 * onBind, and any command other than a status request, start and bind the GPS service. A command
 * is executed only while mBoundService holds a bound GPSService, and the service is unbound right
 * afterwards. execAction splits the action at the first space into a command and a suffix, reloads
 * preferences, then dispatches by prefix to logging, dialogs, settings, email, SMS, configuration
 * download and location sharing. It can also be called directly with another context.
 */
package com.torreza.race.logger;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.lang.reflect.Method;
import java.util.List;

/**
 * Service executing remote actions on the GPS service
 * 
 */
public class RemoteService extends Service {
  
  // Polling interval of the service
  private int pollInterval = 1750;
  
  // Stub-Instance for access from the client
  private RemoteServiceStub binder = new RemoteServiceControl(this);

  /**
   * Hold the action, origin and sender of the most recent start command; each new command
   * overwrites them.
   */
  String action = "";
  String origin = "";
  String sender = "";
  
  // GPSServce Service
  GPSService mBoundService;
  /**
   * bound is set as soon as binding is requested, not when the connection completes, and
   * unbindGPSService checks it before unbinding.
   */
  boolean bound;
  private Intent gpsService;

  /**
   * Called by the OS when the client binds to the service
   */
  @Override
  public IBinder onBind(Intent arg0) {

    DebugLog.logDebug(this.getClass().getSimpleName(), "onBind() on RemoteService");
    Toast.makeText(this, "Client connected to GPS Service", Toast.LENGTH_SHORT).show();

		// Starting the GPS service as well as binding it keeps it running after clients unbind.
		gpsService = new Intent(this, GPSService.class);

		AppConfig.startServiceSafely(this, gpsService);

		// bind the remote service to the GPS service
		bindGPSService();

    // Binding for the client 
    return binder;
  }

  /**
   * Called by the OS to do some initalization work
   */
  @Override
  public void onCreate() {
    super.onCreate();
    
    Log.d(this.getClass().getSimpleName(), "onCreate()");
  }

  /**
   * Called by the OS when the service is no longer used and has to be destroyed
   */
  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // Releases the GPS service binding if one is still held.
    unbindGPSService();
    
    Log.d(this.getClass().getSimpleName(), "onDestroy()");
    Toast.makeText(this, "Client disconnected from GPS Service", Toast.LENGTH_SHORT).show();
  }
  
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {					
		DebugLog.logDebug(this.getClass().getSimpleName(), "onStartCommand() on RemoteService");


		// if target SDK >= 24, check granted permissions
		if (AppConfig.minVersionCode >= Build.VERSION_CODES.N) {
			String permission = Manifest.permission.ACCESS_FINE_LOCATION;
			int res = PermissionCompat.checkPermission(this, permission);
			if (res != PackageManager.PERMISSION_GRANTED) {
				DebugLog.showToast(this, this.getClass().getSimpleName(), "Please start UGL to grant permission: LOCATION", ToastMode.always);
			}

			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			res = PermissionCompat.checkPermission(this, permission);
			if (res != PackageManager.PERMISSION_GRANTED) {
				DebugLog.showToast(this, this.getClass().getSimpleName(), "Please start UGL to grant permission: STORAGE", ToastMode.always);
			}
			
			permission = Manifest.permission.GET_ACCOUNTS;
			res = PermissionCompat.checkPermission(this, permission);
			if (res != PackageManager.PERMISSION_GRANTED) {
				DebugLog.showToast(this, this.getClass().getSimpleName(), "Please start UGL to grant permission: CONTACTS", ToastMode.debug);
			}
		}
		
		// get message from intent
		if (intent == null) {
		    DebugLog.showToast(this, this.getClass().getSimpleName(), "UGL Action: intent is null", ToastMode.always); 
		}
		else {
			intent.getStringExtra("time");			
			origin = intent.getStringExtra("origin"); 			
			sender = intent.getStringExtra("sender");
			action = intent.getAction();
			// A null or empty action is reported with a toast and nothing else happens.
			if (action == null) {
			    DebugLog.showToast(this, this.getClass().getSimpleName(), "UGL Action: action is null", ToastMode.always); 
			}
			else if (action.equalsIgnoreCase("")) {
			    DebugLog.showToast(this, this.getClass().getSimpleName(), "UGL Action: action is ''", ToastMode.always); 			    
			}
			else {			
				if (action.equalsIgnoreCase("Request_Status")) {
				    DebugLog.showToast(this, this.getClass().getSimpleName(), "UGL Action: " + action, ToastMode.debug);        			    
				}
				else if (action.equalsIgnoreCase("Request_Status_AM")) {
				    DebugLog.showToast(this, this.getClass().getSimpleName(), "UGL Action: " + action, ToastMode.debug);        			    				
				}
				else {
				    DebugLog.showToast(this, this.getClass().getSimpleName(), "UGL Action: " + action, ToastMode.debug);        			    
				}
			    
				// Without a bound GPS service the action is not executed in this call; for any
				// action other than a status request, the service is only started and bound.
				if (mBoundService == null) {
				    DebugLog.showToast(this, this.getClass().getSimpleName(), "mBoundService==null", ToastMode.debug);
				    if (action.equalsIgnoreCase("Request_Status")
						||
						action.equalsIgnoreCase("Request_Status_AM")) {
				    	// status requests do not start the GPS service
				    }
				    else {
			    		// start local GPS service
						gpsService = new Intent(this, GPSService.class);
						AppConfig.startServiceSafely(this, gpsService);
						
						// bind service
						bindGPSService();
				    }
				}
				else {
				    DebugLog.showToast(this, this.getClass().getSimpleName(), "mBoundService!=null", ToastMode.debug);
					// The service is unbound right after each executed action, which sets
					// mBoundService back to null, so the next command has to bind again before
					// anything runs.
					execAction(this, mBoundService, action, origin, sender);
			
					unbindGPSService();
				}
			}
		}
						
        // The value 0 equals Service.START_STICKY_COMPATIBILITY.
        return 0;
	}

	/**
	 * Returns true once a non-empty action has passed the storage check and been dispatched, even
	 * if no prefix matched. Returns false for a null or empty action, or when storage is
	 * unavailable. srv is set only when ctx is a RemoteService, so the stop actions call stopSelf
	 * only in that case.
	 */
	public static boolean execAction(Context ctx, GPSService remoteObj, String actionIn, String originIn, String senderIn) {

		DebugLog.showToast(ctx, ctx.getClass().getSimpleName(), "ExecAction: " + actionIn, ToastMode.debug);        			    
		
		RemoteService srv = null;
		if (RemoteService.class.isInstance(ctx)) {
			srv = (RemoteService) ctx;
		}

		String action = actionIn;
		String origin = originIn;
		String sender = senderIn;
		boolean status = false;
		// A null or empty origin becomes "NA", so the later origin comparison in GetVersion cannot
		// throw; a null sender becomes empty.
		if (action != null && !action.equalsIgnoreCase("")) {
			
			// default origin and sender
			if (origin == null) {
				origin = "NA";
			}
			if (origin.equalsIgnoreCase("")) {
				origin = "NA";
			}
			if (sender == null) {
				sender = "";
			}
			
			// get suffix from action
			String actionSuffix = "";
			// Example: "StartLog race1 evening" splits into the action "StartLog" and the suffix
			// "race1 evening"; without a space the suffix stays empty.
			int xnd = action.indexOf(' ');
			if (xnd >= 0) {
				actionSuffix = action.substring(xnd + 1);
				action = action.substring(0, xnd);
			}
		
	    // read prefs
	    Prefs.loadPreferences();

		// abort, if storage not accessible
		if (Prefs.getStorageDir() == null && !action.startsWith("StopUGL")) {
			// Without a storage directory every action except StopUGL is refused, so the app can
			// still be stopped.
			collapseStatusBar(ctx);
			AppConfig.appendNote("ExecAction");
			DebugLog.showToast(ctx, ctx.getClass().getSimpleName(), "UGL Action: Storage not accessible. Check permissions", ToastMode.always);
        }
        else {
		
		// execute request
		remoteObj.resetTimeout(); // reset timeout of GPS service
		

	// Dispatch uses startsWith in a fixed order and the first match wins, so a longer name that
	// shares a prefix must be tested earlier or excluded, as StartLogDlg is here.
	if (action.startsWith("StartLog") && !action.startsWith("StartLogDlg")) {
			remoteObj.startLog(actionSuffix);
		} else if (action.startsWith("StartLogDlg")) {
			// startlog dialog
			collapseStatusBar(ctx);
			remoteObj.startLog("StartLogDlg");
		} else if (action.startsWith("StartDlgStop_Toggle")) {
			// togglestartstop with dialog
			collapseStatusBar(ctx);
			if (remoteObj.isLogging) {
				remoteObj.startLog(Prefs.prefs_stop_log_dlg);
			} else {
				remoteObj.startLog(remoteObj.getString(R.string.StartLogDlg));
			}
		} else if (action.startsWith("StopLog")) {
			// stoplog
			remoteObj.stopLog(null, null);
		} else if (action.startsWith("PauseResume_Toggle")) {
			// togglepause/resume

			// collapse status bar
			if (Prefs.prefs_new_resume == true) {
				collapseStatusBar(ctx);

			}

			remoteObj.togglePauseResume();
		} else if (action.startsWith("PauseLog")) {
					// pause

					// collapse status bar
					if (Prefs.prefs_new_resume == true) {
							collapseStatusBar(ctx);
					}
			
					remoteObj.pauseLog();
				} else if (action.startsWith("ResumeLog")) {
					// resume

							// collapse status bar
							if (Prefs.prefs_new_resume == true) {
							collapseStatusBar(ctx);
							}
					
							remoteObj.resumeLog();
        } else if (action.startsWith("StopSrv")) {
			// stop service
			remoteObj.shutdown();
               	 // stopSelf applies only when the caller is this service; a direct caller with
               	 // another context only shuts down the GPS service.
               	 if (srv != null) {
					 srv.stopSelf();
				 }
        }
		else if (action.startsWith("StopUGL")) {
			// stop ugl

		    remoteObj.shutdown();

				   	 if (srv != null) {
					 srv.stopSelf();
				 }

            // kill app
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);

			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

			List<ActivityManager.RunningServiceInfo> procInfos = am.getRunningServices(100);

			for (ActivityManager.RunningServiceInfo pi : procInfos) {
				if (pi.pid == pid) {
					Toast.makeText(ctx, "Service: " + pi.service, Toast.LENGTH_LONG).show();
				}
			}
			
        } else if (action.startsWith("MarkPOIDlg")) {
			// markpoi dialog
			collapseStatusBar(ctx);
			if (actionSuffix == null) {
				actionSuffix = "";
			}
			// display dialog
			if (AppConfig.isSystemDialogEnabled()) {
				if (actionSuffix.equalsIgnoreCase("") == false) {
					// name is known, show save dialog
					AppConfig.showNewPoiDialogFull(remoteObj, remoteObj, false, null, null, null, actionSuffix);
				} else {
					// show subdialog for name + category
					AppConfig.showNewPoiDialogSimple(remoteObj, remoteObj, false);
				}
			} else {
				// defer dialog to main activity
				Intent newpoi = new Intent(remoteObj.getBaseContext(), GPS.class);
				// When system dialogs are disabled, the main activity is launched with Action and
				// Name extras; FLAG_ACTIVITY_NEW_TASK is required to start an activity from a
				// non-activity context.
				newpoi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				newpoi.putExtra("Action", "MarkPOIDlg");
				newpoi.putExtra("Name", actionSuffix);
				remoteObj.getApplication().startActivity(newpoi);
			}
		}
		else if (action.startsWith("TTS")) {
				// TTS
				remoteObj.speak(
					actionSuffix);
		} else if (action.startsWith("MoreMenu")) {
			// more menu in main activity
			Intent more = new Intent(remoteObj.getBaseContext(), GPS.class);
			more.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			more.putExtra("Action", "MoreMenu");
			remoteObj.getApplication().startActivity(more);

		} else if (action.startsWith("BackgroundGPS_On")) {
			// enable continous GPS
			Prefs.prefs_backgroundgps = true;
			// Each settings toggle saves preferences first, then reloads settings and refreshes
			// state on the GPS service, so the service works from the new value.
			Prefs.savePreferences();

			// exec changes on GPS service
			remoteObj.reloadSettings();
			
			remoteObj.refreshState();
		} else if (action.startsWith("BackgroundGPS_Off")) {
			// disable continous GPS
			Prefs.prefs_backgroundgps = false;
			Prefs.savePreferences();

			// exec changes on GPS service
			remoteObj.reloadSettings();
			
			remoteObj.refreshState();
		} else if (action.startsWith("Broadcast_On")) {
			// enable broadcasting
			GPSService.broadcastSent = false;
			Prefs.prefs_broadcast = true;
			Prefs.savePreferences();

			// exec changes on GPS service
			remoteObj.reloadSettings();
			
			remoteObj.refreshState();
		} else if (action.startsWith("Broadcast_Off")) {
			// disable broadcasting
			GPSService.broadcastSent = false;
			Prefs.prefs_broadcast = false;
			Prefs.savePreferences();

			// exec changes on GPS service
			remoteObj.reloadSettings();
			
			remoteObj.refreshState();
		} 
		
		else if (action.startsWith("Request_Status")) {
				remoteObj.sendStatus();
		}
               
		else if (action.startsWith("Request_Status_AM")) {
				remoteObj.sendStatus();
		}
		
		else if (action.startsWith("StartStop_Toggle")) {
			// togglestartstop
			if (remoteObj.isLogging) {
				remoteObj.stopLog(null, null);
			} else {
				remoteObj.startLog(actionSuffix);
			}
		} else if (action.startsWith("EMail")) {
			// sending email, fields separated by '\u00a7' or space
			String actionPw = "";
			// Fields are split at the first section sign (code point 167), or at the first space
			// if there is none. For example, "x§y z" gives "x" and "y z", and "x y" gives "x" and
			// "y"; with neither separator, the whole suffix is passed with an empty second field.
			int pwd_idx4 = actionSuffix.indexOf(167);
			if (pwd_idx4 == -1) {
				pwd_idx4 = actionSuffix.indexOf(' ');
			}
			if (pwd_idx4 >= 0) {
				actionPw = actionSuffix.substring(pwd_idx4 + 1);
				actionSuffix = actionSuffix.substring(0, pwd_idx4);
			}
			remoteObj.sendEmail(actionSuffix, actionPw);

		} else if (action.startsWith("ChangeCategory")) {
			// category is the first field
			int pwd_idx4 = actionSuffix.indexOf(167);
			if (pwd_idx4 == -1) {
				pwd_idx4 = actionSuffix.indexOf(' ');
			}
			if (pwd_idx4 >= 0) {
				actionSuffix = actionSuffix.substring(0, pwd_idx4);
			}
			remoteObj.changeCategory(actionSuffix);
		} else if (action.startsWith("ChangeProfile")) {
			// profile is the first field
			int pwd_idx4 = actionSuffix.indexOf(167);
			if (pwd_idx4 == -1) {
				pwd_idx4 = actionSuffix.indexOf(' ');
			}
			if (pwd_idx4 >= 0) {
				actionSuffix = actionSuffix.substring(0, pwd_idx4);
			}
			remoteObj.changeProfile(actionSuffix);
		} else if (action.startsWith("GetRemoteCfg")) {
			// optional user and password fields
			String actionPw = "";
			int pwd_idx4 = actionSuffix.indexOf(167);
			if (pwd_idx4 == -1) {
				pwd_idx4 = actionSuffix.indexOf(' ');
			}
			if (pwd_idx4 >= 0) {
				actionPw = actionSuffix.substring(pwd_idx4 + 1);
				actionSuffix = actionSuffix.substring(0, pwd_idx4);

				// User and password are stored only when both fields are present, and they are not
				// saved here; if the download fails, preferences are reloaded.
				Prefs.prefs_rcfg_user = actionSuffix;
				Prefs.prefs_rcfg_pw = actionPw;

			}
			try {
				remoteObj.downloadRemoteConfig();
				Toast.makeText(ctx,
						"Configuration has been downloaded: \n\n" + StringRes.errorMessage,
						Toast.LENGTH_LONG).show();
			} catch (Exception ex0) {
				Toast.makeText(ctx,
						"Failure while dowloading configuration. " + "Please check network connection and try again.",
						Toast.LENGTH_LONG).show();
				Prefs.loadPreferences();
			}

		} else if (action.startsWith("GetUserRemoteCfg")) {

			try {
				remoteObj.downloadUserRemoteConfig();
				Toast.makeText(ctx,
						"Configuration has been downloaded: \n\n" + StringRes.errorMessage,
						Toast.LENGTH_LONG).show();
			} catch (Exception ex0) {
				Toast.makeText(ctx,
						"Failure while dowloading configuration. " + "Please check network connection and try again.",
						Toast.LENGTH_LONG).show();
				Prefs.loadPreferences();
			}
		} else if (action.startsWith("GetLocation")) {

			// register callback to GPS service
			LocationTracker lt = new LocationTracker();
			// The normalized origin and sender from the request are handed to LocationShareSender
			// as the tracker's callback.
			lt.callback = new LocationShareSender(remoteObj, origin, sender);
			lt.start(ctx, 15000 /* 15 sec */, 60000 /* 60 sec */, 50.0F);

		} else if (action.startsWith("GetVersion")) {

			String appVersion = AppConfig.creatorVersion;
			int status2 = AppConfig.detectBuildType(ctx);
			// Build type 1 keeps the plain version; any other type appends " d" and the type
			// number, so version 2.1 with type 0 gives "2.1 d0".
			if (status2 == 1) {
				// use default as is
			} else {
				appVersion += " d" + AppConfig.detectBuildType(ctx) ;
			}
			String shortText = "Race Logger Version: " + appVersion;
			String longText;
			if (Prefs.prefs_phone_id == null || 
				Prefs.prefs_phone_id.equalsIgnoreCase("")) {
				longText = "Version: " + appVersion;
			}
			else {
				longText = Prefs.prefs_phone_id + " Version: " + appVersion;
			}
			// An SMS origin gets the reply by SMS to the sender; any other origin, including the
			// default "NA", gets an email.
			if (origin.equalsIgnoreCase("SMS")) {
				remoteObj.sendSms(sender, longText);
			} else {
				remoteObj.sendEmail("UGL Version " + appVersion, shortText);
			}
		}
		status = true;
        }
		}
		
		return status;		
	}

	// collapse status bar via reflection
	private static void collapseStatusBar(Context ctx) {
	    try {
	        // StatusBarManager is reached by class name through reflection, using collapse up to
	        // API 16 and collapsePanels after that; any failure, such as a missing method, is only
	        // logged.
	        Object statusBarService = ctx.getSystemService("statusbar");
	        Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");
	        Method collapse;
	      
	        if (Build.VERSION.SDK_INT <= 16) {
	            collapse = statusbarManager.getMethod("collapse");
	        }
	        else {
	            collapse = statusbarManager.getMethod("collapsePanels");
	        }
	        collapse.setAccessible(true);
	        collapse.invoke(statusBarService);
	        
	    } catch (Exception ex) {
	    	
	    	DebugLog.logErrorWithTrace("RemoteService", "Collapse", ex);
	    	
	    }
	}
  

  
  /**
  * Method to bind to the GPS service after instantiation
  */
  private void bindGPSService() {
    // BIND_AUTO_CREATE creates the GPS service if needed, and bound is set when binding is
    // requested, before the connection callback arrives.
    bindService(gpsService, connection, Context.BIND_AUTO_CREATE);
	bound = true;
  }
  /**
   * After the first call, further calls do nothing until bindGPSService runs again; clearing
   * mBoundService makes onStartCommand start and bind the service again.
   */
  final void unbindGPSService() {
      if (bound) {
          unbindService(connection);
		  bound = false;
		  mBoundService = null;
      }
  }
  /**
   * Created once for each service instance and reused for every bind and unbind, so unbindService
   * receives the same connection object that bindService was given.
   */
  private ServiceConnection connection = new GPSServiceConnection(this);
  
}
