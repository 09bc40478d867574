/*
 * Shows or clears a status notification for the GPS service, chosen by
 * Prefs.prefs_notification_type: 0 shows nothing, 1 reposts the service's own notification under
 * id 12345, and any other value builds a separate notification under id 4097. Both paths can add
 * LED flashing, vibration and a sound. The sound plays sound.mp3 from the storage folder through
 * one static MediaPlayer created on first use and rewound on each play. clearNotification cancels
 * id 4097 and, for types 0 and 1, asks the service to reset its notification.
 */
package com.torreza.race.logger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.support.v4.app.NotificationCompat;

import com.torreza.DebugLog;
import com.torreza.ToastMode;

import java.io.File;
import java.io.IOException;

public final class StatusNotifier
{
  /**
   * Created on the first sound and reused by both notification paths for the life of the class.
   */
  private static MediaPlayer mediaPlayer = null;

  public static void showNotification(String caller,GPSService gpsService,Context context, Class<?> activitytorestore, String title, String message, boolean flashOnOff, boolean vibrateOnOff, boolean soundOnOff)
  {

    // prepareNotification runs before the type check, so even type 0 calls it.
    gpsService.prepareNotification();

    if ((gpsService != null) && (gpsService.messageLog != null))
    {
      gpsService.messageLog.log(ToastMode.debug, "<b>Notification:  [" + caller + "]</b> " + title + ", " + message);
    }

    // Type 0 stops here after logging.
    if (Prefs.prefs_notification_type != 0)
    {
      if (Prefs.prefs_notification_type == 1)
      {
        Notification currentNotification = gpsService.serviceNotification;
        if ((gpsService != null) && (gpsService.serviceNotification != null))
        {
          // The service notification is reset and read again, then updated in place and reposted;
          // with no service notification nothing is posted.
          gpsService.resetNotification();
          Notification notification = gpsService.serviceNotification;

          DebugLog.logDebug("NotifierHelper", "alterNotification ");

          NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

          notification.when = System.currentTimeMillis();

          // FLAG_AUTO_CANCEL removes the notification when the user taps it.
          notification.flags |= Notification.FLAG_AUTO_CANCEL;

          if (flashOnOff) {
            // The LED blinks cyan, 500 ms on and 500 ms off, where the device supports it.
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;

            notification.ledARGB = Color.CYAN;

            notification.ledOnMS = 500;
            notification.ledOffMS = 500;
          }

          if (vibrateOnOff)
          {
            // Alternating off and on durations in ms, as Notification.vibrate expects, starting
            // with a 100 ms delay.
            notification.vibrate = new long[] { 100L, 200L, 200L, 200L, 200L, 200L, 1000L, 200L, 200L, 200L, 1000L, 200L };
          }

          notificationManager.notify(12345, notification);

          if (soundOnOff)
          {
            File folder = Prefs.getStorageDir();
            File file = new File(folder.getPath(), "sound.mp3");

          	// No sound plays if the file is missing; the player is prepared only once and
          	// restarted from 0 on each notification, and setup or playback errors are printed and
          	// ignored.
          	if(file.exists()) {
  	        	try {
  	        		if(mediaPlayer == null) {
	  				MediaPlayer player = new MediaPlayer();
  	        			player.setDataSource(file.getPath());
  	        			player.prepare();
  	        			mediaPlayer = player;
  	        		}
  	        		
  	        		mediaPlayer.seekTo(0);
  	        		mediaPlayer.start();
  	        	} catch (IllegalArgumentException e) {
  	        			e.printStackTrace();
  	        	} catch (IllegalStateException e) {
  	        		e.printStackTrace();
  	        	} catch (IOException e) {
  	        		e.printStackTrace();
  	        	}
        	}            

          }

        }
      }
      else
      {
        DebugLog.logDebug("NotifierHelper", "sendNotification " + title + " , " + message);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, new Intent(context, activitytorestore), 0);

        PendingIntent launcherIntent = AppConfig.createLauncherIntent(context);

        NotificationCompat.Builder builder = null;
        // The builder without a channel id is used when either the configured minimum or the
        // running SDK is below 26; else the notification goes on its own channel, set below.
        if ((AppConfig.minVersionCode < 26) || (android.os.Build.VERSION.SDK_INT < 26))
          builder = new NotificationCompat.Builder(context);
        else {
          // Creating a channel again with the same values does nothing, so this runs on every
          // notification.
          notificationManager.createNotificationChannel(new NotificationChannel("notifier", AppConfig.appTitle, NotificationManager.IMPORTANCE_DEFAULT));
          builder = new NotificationCompat.Builder(context);
        }

        // The check is on the configured minimum version, not the running SDK: 24 or above uses
        // the int_gps_anim drawable tinted blue, else the app icon.
        if (AppConfig.minVersionCode >= 24) {
          builder.setSmallIcon(R.drawable.int_gps_anim);
          builder.setColor(Color.BLUE);
        } else {
          builder.setSmallIcon(R.drawable.icon);
        }

        builder = builder.setContentTitle(title).setContentText(message).setContentIntent(launcherIntent);

        Notification notification = builder.build();
        // On SDK 26 and up the built notification is rebuilt through recoverBuilder to attach the
        // notifier channel id.
        if ((AppConfig.minVersionCode >= 26) && (android.os.Build.VERSION.SDK_INT >= 26))
          notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("notifier").build();

        // Icon and colour are also set on the Notification fields directly, after the build.
        if (AppConfig.minVersionCode >= 24) {
          notification.icon = R.drawable.int_gps_anim;
          notification.color = Color.BLUE;
        } else {
          notification.icon = R.drawable.icon;
        }

        notification.tickerText = (title + ": " + message);

        notification.when = System.currentTimeMillis();
        notification.number = 1;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        if (flashOnOff) {
          notification.flags |= Notification.FLAG_SHOW_LIGHTS;

          notification.ledARGB = Color.CYAN;

          notification.ledOnMS = 500;
          notification.ledOffMS = 500;
        }

        if (vibrateOnOff)
          notification.vibrate = new long[] { 100L, 200L, 200L, 200L, 200L, 200L, 1000L, 200L, 200L, 200L, 1000L, 200L };
        
        // Posting under the same id replaces the previous notification; 4097 is also the id
        // clearNotification cancels.
        notificationManager.notify(4097, notification);
        if (soundOnOff)
        {
          File folder = Prefs.getStorageDir();
          File file = new File(folder.getPath(), "sound.mp3");

          // Same sound handling as in the type 1 path, sharing the one static player.
          if(file.exists()) {
	        	try {
	        		if(mediaPlayer == null) {
	 	        		MediaPlayer player = new MediaPlayer();
	  	        			player.setDataSource(file.getPath());
	  	        			player.prepare();
	  	        			mediaPlayer = player;
	  	        		}
	  	        		
	  	        		mediaPlayer.seekTo(0);
	  	        		mediaPlayer.start();
	  	        	} catch (IllegalArgumentException e) {
	  	        			e.printStackTrace();
	  	        	} catch (IllegalStateException e) {
	  	        		e.printStackTrace();
	  	        	} catch (IOException e) {
	  	        		e.printStackTrace();
	  	        	}
	        	}    
        }
      }
    }
  }

  /**
   * Logs the clear, resets the service notification for types 0 and 1, and always cancels id 4097;
   * id 12345, used by type 1, is not cancelled here.
   */
  public static void clearNotification(String caller, GPSService gpsService, Context context)
  {
    if ((gpsService != null) && (gpsService.messageLog != null))
      gpsService.messageLog.log(ToastMode.debug, "<b>Notification: [" + caller + "]</b> Clear");

    if (((Prefs.prefs_notification_type == 0) || (Prefs.prefs_notification_type == 1)) && (gpsService != null))
      gpsService.resetNotification();

    NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    // Requires a non-null context even when gpsService is null.
    notificationManager.cancel(4097);
  }
}
