/*
 * Turns battery-change broadcasts into display strings on the service: health and charging labels,
 * the percentage, the temperature, and an estimated time to full or to empty. That estimate comes
 * from the change in percentage since the previous broadcast, whose value and time are kept on the
 * service between calls. Any exception while reading or formatting sets all three display strings
 * to "NA".
 */
package com.torreza.race.logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import java.util.Date;

final class BatteryReceiver extends BroadcastReceiver {
    final GPSService service;

    BatteryReceiver(GPSService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        try {
            final int status;
            status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            String stat = "";
            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
            String heal = "";
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

            double batPercent;
            // Missing extras default to -1; a negative level or a scale of zero or less gives -1
            // percent. Level 45 of scale 50 gives 90.0.
            if (level >= 0 && scale > 0)
                batPercent = ((double) level / scale) * 100;
            else
                batPercent = -1;

            switch (status) {
                case BatteryManager.BATTERY_STATUS_CHARGING:
                    stat += context.getString(R.string.charge);
                    break;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                    stat += context.getString(R.string.discharge);
                    break;
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    stat += context.getString(R.string.no_charge);
                    break;
                case BatteryManager.BATTERY_STATUS_FULL:
                    stat += context.getString(R.string.full);
                    break;
                case BatteryManager.BATTERY_STATUS_UNKNOWN:
                    stat += context.getString(R.string.unknown);
                    break;
                // Unrecognized status codes show the unknown label in upper case, which sets them
                // apart from the explicit unknown status.
                default:
                    stat += context.getString(R.string.unknown).toUpperCase();
                    break;
            }

            switch (health) {
                case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                    heal += context.getString(R.string.over_voltage);
                    break;
                case BatteryManager.BATTERY_HEALTH_DEAD:
                    heal += context.getString(R.string.dead);
                    break;
                case BatteryManager.BATTERY_HEALTH_GOOD:
                    heal += context.getString(R.string.good);
                    break;
                case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                    heal += context.getString(R.string.overheat);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                    heal += context.getString(R.string.unknown);
                    break;
                case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                    heal += context.getString(R.string.failure);
                    break;
                default:
                    heal += context.getString(R.string.unknown).toUpperCase();
                    break;
            }


            // The first broadcast only stores a baseline. Later ones compute percent per second:
            // 50% and then 51% after 60000 ms gives a rate of 1/60, so the remaining 49% takes
            // 2940 s, passed on as 0.82 hours. A zero rate leaves the previous batteryRate text in
            // place.
            if (service.lastBatteryTime != 0) {
                double batRate = ((batPercent - service.lastBatteryLevel) / (new Date().getTime() - service.lastBatteryTime)) * 1000;
                if (batRate > 0) {
                    double batFull = (100 - batPercent) / batRate / 3600;
                    service.batteryRate = " / " + AppConfig.formatHoursDays(batFull);
                }
                if (batRate < 0) {
                    // When discharging, the current percentage divided by the negative rate is
                    // negated, which gives a positive number of seconds to empty.
                    double batEmpty = -batPercent / batRate / 3600;
                    service.batteryRate = " / " + AppConfig.formatHoursDays(batEmpty);
                }
            }
            service.lastBatteryTime = new Date().getTime();
            service.lastBatteryLevel = batPercent;

            // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division truncates, so
            // 257 shows as 25°C.
            service.batteryInfo = (heal + " / " + stat + " - " + AppConfig.format0Decimal(batPercent) + "%" + " / " + AppConfig.format0Decimal(temperature / 10) + "\u00b0C");
            service.batteryPercent = AppConfig.format0Decimal(batPercent) + "%";
            service.temperatureText = AppConfig.format0Decimal(temperature / 10) + "\u00b0C";
        } catch (Exception ex) {
            service.batteryInfo = "NA";
            service.batteryPercent = "NA";
            service.temperatureText = "NA";
        }
    }
}
