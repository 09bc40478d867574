/*
 * Holds one int constant per name: cats, five cities entries, three example files, thirteen hlp
 * entries, sound, four weather entries and two world_overview entries, 29 in all.
 */
package com.torreza.race.logger;

public final class HelpResourceKeys {
  /**
   * Values follow the alphabetical order of the names, each exactly one above the previous; a new
   * entry needs a value no other name uses, or two names would become indistinguishable.
   */
  public static final int cats = 0x7f060000;
  public static final int cities_1 = 0x7f060001;
  public static final int cities_2 = 0x7f060002;
  public static final int cities_3 = 0x7f060003;
  public static final int cities_4 = 0x7f060004;
  public static final int cities_5 = 0x7f060005;
  public static final int example_csv = 0x7f060006;
  public static final int example_gpx = 0x7f060007;
  public static final int example_kml = 0x7f060008;
  public static final int hlp_altitude = 0x7f060009;
  public static final int hlp_bluetooth = 0x7f06000a;
  public static final int hlp_fix_lost = 0x7f06000b;
  public static final int hlp_layout = 0x7f06000c;
  public static final int hlp_log_options = 0x7f06000d;
  public static final int hlp_map_options = 0x7f06000e;
  public static final int hlp_onlineservices = 0x7f06000f;
  public static final int hlp_overview = 0x7f060010;
  public static final int hlp_power_options = 0x7f060011;
  public static final int hlp_provider = 0x7f060012;
  public static final int hlp_remotecfg = 0x7f060013;
  public static final int hlp_settings = 0x7f060014;
  public static final int hlp_yrl = 0x7f060015;
  public static final int sound = 0x7f060016;
  public static final int weather_head = 0x7f060017;
  public static final int weather_main = 0x7f060018;
  public static final int weather_row = 0x7f060019;
  public static final int weather_style = 0x7f06001a;
  public static final int world_overview_1 = 0x7f06001b;
  public static final int world_overview_2 = 0x7f06001c;
}
