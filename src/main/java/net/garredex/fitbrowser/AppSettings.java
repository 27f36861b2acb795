/*
 * Wraps one private SharedPreferences file that holds the app's settings under mostly numeric
 * string keys. The constructor stages the stored value, or a default, for each key it knows and
 * runs one-time upgrades when the stored version is below 36, then commits. Instance put methods
 * share a single editor and write only when asked to commit or when commitEdits runs. Static
 * helpers open the same file directly from a context. Settings also travel to and from a wearable
 * as a DataMap, and the integer and string lists are stored as comma text and JSON.
 */
package net.garredex.fitbrowser;

import static android.content.Context.MODE_PRIVATE;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import ca.antonious.materialdaypicker.MaterialDayPicker;

import com.google.android.gms.wearable.DataMap;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import net.garredex.fitbrowser.goals.Goals;

public class AppSettings
{
   public final static String MEASUREMENT="1";
   public final static String WEEK_START="6";
   /**
    * Stored schema version. The constructor compares it with 36, and upgradeSettings writes 36
    * when it finishes.
    */
   public final static String VERSION = "version"; // preference version
   public final static String ASK_ENABLE_NOTIFICATIONS="8";
   public final static String ENABLE_LAST_NOTIFICATIONS="21";
   public final static String TIME_ASKED_FOR_NOTIFICATION="9";
   public final static String DEVICE_KEY="11";

   // General settings
   public final static String THEME="theme";
   public final static String REGIONAL_SETTINGS="48";
   public final static String TEXT_SIZE_MULTIPLIER="47";

   // Notification settings
   public final static String START_REMINDERS="14";
   public final static String END_REMINDERS="16";
   public final static String START_REMINDERS_MINUTES="15";
   public final static String END_REMINDERS_MINUTES="17";

   public final static String NOTIFY_BY_DAY="22";
   public final static String NOTIFY_BY_GOAL="23";
   public final static String NOTIFY_BY_HISTORY="25";
   public final static String NOTIFY_STREAK="26";
   public final static String NOTIFY_ONE_DAY="18";
   public final static String NOTIFY_LAST_DAYS="19";
   public final static String NOTIFY_STREAK_DAY="20";
   public final static String NOTIFY_DAILY="24";

   public final static String DAILY_REMINDER_FREQUENCY="27";
   public final static String DAILY_GOAL_REMINDER_FREQUENCY="29";
   public final static String LAST_REMINDER_FREQUENCY="30";
   public final static String REMINDER_INTERVAL="33";  // counted in 30 minute blocks

   public final static String STARTS = "10";
   public final static String LAST_START_DATE="533";
   public final static String DAYS_USED="534";
   public final static String DAYS_ACTIVE="535";
   public final static String LAUNCHES_SINCE_RATE="536";

   public final static String SHOW_RATE_DIALOG="537";

   public final static String EXERCISE_ONE="31";
   public final static String EXERCISE_TWO="32";
   public final static String EXERCISE_ONE_NAMES ="45";
   public final static String EXERCISE_TWO_NAMES="46";

   public final static String TAB_TO_START ="TAB_TO_START";

   private SharedPreferences preferences;
   /**
    * The one editor is reused by every instance write, so changes staged by any method are saved
    * together at the next commit on it.
    */
   private SharedPreferences.Editor editor;
   public Context context;

   /**
    * Each of the numbered defaults resolves to true through this chain.
    */
   public final static Boolean DEFAULT_TRUE=true;
   public final static Boolean DEFAULT_FALSE=false;
   public final static Boolean DEFAULT_25=DEFAULT_TRUE;
   public final static Boolean DEFAULT_26=DEFAULT_25;
   public final static Boolean DEFAULT_35=DEFAULT_26;
   public final static Boolean DEFAULT_36=DEFAULT_35;

   public AppSettings( Context context )
   {
      this.context = context;

      // Every static helper below opens this same file by the same resource name, so static and
      // instance reads see the same data once it is committed.
      preferences = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE );
      editor = preferences.edit();
      // A value of 0 means nothing is stored yet, which upgradeSettings treats as a fresh install.
      int savedVersion = preferences.getInt(VERSION, 0);

      // Each put writes back the current value, or the default when it is missing, so existing
      // choices survive and only absent keys gain defaults.
      if ( savedVersion < 36 )
      {
         editor.putInt( THEME, preferences.getInt( THEME, 2 ) );
         editor.putInt( MEASUREMENT, preferences.getInt( MEASUREMENT, getDefaultMeasureSystem( Locale.getDefault() ) ) );
         editor.putInt("2", preferences.getInt("2", 2));
         editor.putInt("3", preferences.getInt("3", 1));
         editor.putInt("4", preferences.getInt("4", 4));
         editor.putInt("5", preferences.getInt("5", 1));
         editor.putInt("6", preferences.getInt("6", Calendar.getInstance().getFirstDayOfWeek()));

         editor.putBoolean("7", preferences.getBoolean("7", false));
         editor.putBoolean(ASK_ENABLE_NOTIFICATIONS, preferences.getBoolean(ASK_ENABLE_NOTIFICATIONS, DEFAULT_FALSE));
         editor.putLong(TIME_ASKED_FOR_NOTIFICATION, preferences.getLong(TIME_ASKED_FOR_NOTIFICATION, 0L));

         // The device key is computed only when none is stored, so it stays the same after first
         // creation.
         editor.putString("11", preferences.getString("11", getDeviceKey(this.context)));

         editor.putInt("12", preferences.getInt("12", 0));
         editor.putInt("13", preferences.getInt("13", 0));
         editor.putInt("14", preferences.getInt("14", 3));
         editor.putInt("15", preferences.getInt("15", 250));
         editor.putInt("16", preferences.getInt("16", 9));
         editor.putInt("17", preferences.getInt("17", 21));

         editor.putBoolean("18", preferences.getBoolean("18", true));
         editor.putBoolean("19", preferences.getBoolean("19", true));
         editor.putBoolean("20", preferences.getBoolean("20", true));
         editor.putBoolean("21", preferences.getBoolean("21", true));
         editor.putBoolean("22", preferences.getBoolean("22", true));
         editor.putBoolean("23", preferences.getBoolean("23", true));
         editor.putBoolean("24", preferences.getBoolean("24", true));
         editor.putBoolean("25", preferences.getBoolean("25", DEFAULT_25));
         editor.putBoolean("26", preferences.getBoolean("26", DEFAULT_26));

         editor.putInt("27", preferences.getInt("27", 2));
         editor.putInt(TAB_TO_START, preferences.getInt(TAB_TO_START, 5));
         editor.putInt("28", preferences.getInt("28", 7));
         editor.putInt("29", preferences.getInt("29", 1));
         editor.putInt("30", preferences.getInt("30", 20));
         editor.putInt("33", preferences.getInt("33", 39));

         editor.putLong("10", preferences.getLong("10", 0L));
         editor.putLong("533", preferences.getLong("533", 0L));
         editor.putLong("534", preferences.getLong("534", 0L));
         editor.putInt("535", preferences.getInt("535", 0));
         editor.putInt("536", preferences.getInt("536", 0));

         editor.putBoolean("35", preferences.getBoolean("35", DEFAULT_35));
         editor.putBoolean("36", preferences.getBoolean("36", DEFAULT_36 ) );

         editor.putBoolean("999", preferences.getBoolean("999", false));

         // The seven range keys get defaults derived from range 40 through RangeValues.
         int range = 40;
         editor.putInt("43", preferences.getInt("43", range));
         editor.putInt("37", preferences.getInt("37", RangeValues.getValue( range, 0 ) ));
         editor.putInt("38", preferences.getInt("38", RangeValues.getValue( range, 1 ) ));
         editor.putInt("39", preferences.getInt("39", RangeValues.getValue( range, 2 )));
         editor.putInt("40", preferences.getInt("40", RangeValues.getValue( range, 3 )));
         editor.putInt("41", preferences.getInt("41", RangeValues.getValue( range, 4 )));
         editor.putInt("42", preferences.getInt("42", RangeValues.getValue( range, 5 )));
         editor.putInt("44", preferences.getInt("44", RangeValues.getDefault( range )));
         // Key "47" is TEXT_SIZE_MULTIPLIER, so an existing scale is kept and a missing one
         // becomes 0.
         editor.putFloat("47", preferences.getFloat( TEXT_SIZE_MULTIPLIER, 0f ) );
         editor.putInt(REGIONAL_SETTINGS, preferences.getInt( REGIONAL_SETTINGS, getDefaultRegionalSetting( Locale.getDefault() )));

         editor.putBoolean( SHOW_RATE_DIALOG, preferences.getBoolean( SHOW_RATE_DIALOG, false ) );

         // Round-tripping the lists through their readers normalises the stored form. A missing or
         // empty integer list is written as "null", and a missing string list as an empty JSON
         // array.
         putIntListSetting( EXERCISE_ONE, getIntListSetting( EXERCISE_ONE ), false );
         putIntListSetting( EXERCISE_TWO, getIntListSetting( EXERCISE_TWO ), false );
         putStringListSetting( EXERCISE_ONE_NAMES, getStringListSetting( EXERCISE_ONE_NAMES ), false );
         putStringListSetting( EXERCISE_TWO_NAMES, getStringListSetting( EXERCISE_TWO_NAMES ), false );

         // Runs after the defaults are staged but before the commit. Its own reads go to
         // preferences, so it sees the previously committed values, not the staged ones.
         upgradeSettings(savedVersion, editor);
      }

      // Always commits, even when the version is current and nothing was staged.
      editor.commit();
   }

   // remaps activity indexes saved by versions before 11
   public static int migrateActivityIndex( int send_index, int migrate_from_version )
   {
      // Version 0 means a fresh install, so indices pass through unchanged. Bands are tested from
      // highest to lowest, so each index gets exactly one offset. For example, 40 falls in the
      // band at 36 or above and becomes 45, 22 becomes 25, and 0 stays 0.
      int index = send_index;
      if (  migrate_from_version < 11 && migrate_from_version != 0 )
      {
         if ( send_index >= 102 )
         {
            index += 12;
         }
         else if ( send_index >= 94 )
         {
            index += 11;
         }
         else if ( send_index >= 93 )
         {
            index += 10;
         }
         else if ( send_index >= 92 )
         {
            index += 9;
         }
         else if ( send_index >= 79 )
         {
            index += 8;
         }
         else if ( send_index >= 46 )
         {
            index += 7;
         }
         else if ( send_index >= 36 )
         {
            index += 5;
         }
         else if ( send_index >= 35 )
         {
            index += 4;
         }
         else if ( send_index >= 22 )
         {
            index += 3;
         }
         else if ( send_index >= 1 )
         {
            index += 1;
         }
      }

      return index;
   }


   public static void importFromWearable( DataMap dataMap, Context context )
   {

      // Each value falls back first to the local one and then to the default. Keys 27 through 33,
      // however, fall back straight to defaults.
      SharedPreferences pref = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE);

      SharedPreferences.Editor editor = pref.edit();

      editor.putInt( MEASUREMENT, dataMap.getInt( MEASUREMENT, pref.getInt( MEASUREMENT, getDefaultMeasureSystem( Locale.getDefault() ) ) ) );
      editor.putInt(WEEK_START, dataMap.getInt(WEEK_START, pref.getInt(WEEK_START, Calendar.getInstance().getFirstDayOfWeek())));

      editor.putInt("14", dataMap.getInt("14", pref.getInt("14", 3)));
      editor.putInt("15", dataMap.getInt("15", pref.getInt("15", 250)));
      editor.putInt("16", dataMap.getInt("16", pref.getInt("16", 9)));

      editor.putInt("17", dataMap.getInt("17", pref.getInt("17", 21)));

      editor.putBoolean("18", dataMap.getBoolean("18", pref.getBoolean("18", true)));
      editor.putBoolean("19", dataMap.getBoolean("19", pref.getBoolean("19", true)));
      editor.putBoolean("20", dataMap.getBoolean("20", pref.getBoolean("20", true)));
      editor.putBoolean("21", dataMap.getBoolean("21", pref.getBoolean("21", true)));
      editor.putBoolean("22", dataMap.getBoolean("22", pref.getBoolean("22", true)));
      editor.putBoolean("23", dataMap.getBoolean("23", pref.getBoolean("23", true)));
      editor.putBoolean("25", dataMap.getBoolean("25", pref.getBoolean("25", DEFAULT_25)));
      editor.putBoolean("26", dataMap.getBoolean("26", pref.getBoolean("26", DEFAULT_26)));

      editor.putInt("27", dataMap.getInt("27", 2));
      editor.putInt("28", dataMap.getInt("28", 7));
      editor.putInt("29", dataMap.getInt("29", 1));
      editor.putInt("30", dataMap.getInt("30", 20));

      editor.putInt("33", dataMap.getInt("33", 39));

      // Text scale and regional setting are never taken from the map; they are rewritten from
      // local values.
      editor.putFloat("47", pref.getFloat( TEXT_SIZE_MULTIPLIER, 0f ));
      editor.putInt( REGIONAL_SETTINGS, pref.getInt( REGIONAL_SETTINGS, getDefaultRegionalSetting( Locale.getDefault() )));

      editor.putBoolean( ASK_ENABLE_NOTIFICATIONS, dataMap.getBoolean( ASK_ENABLE_NOTIFICATIONS, pref.getBoolean( ASK_ENABLE_NOTIFICATIONS, DEFAULT_FALSE ) ));

      long phone_time=dataMap.getLong( AppSettings.TIME_ASKED_FOR_NOTIFICATION,0L);
      long wear_time=pref.getLong( AppSettings.TIME_ASKED_FOR_NOTIFICATION, 0L );
      // The incoming timestamp replaces the local one only when it is strictly larger, so the
      // later of the two is kept.
      if ( phone_time > wear_time )
      {
         editor.putLong(AppSettings.TIME_ASKED_FOR_NOTIFICATION, phone_time );
      }

      editor.commit();
   }

   /**
    * Writes into the given map and returns that same map. Values missing locally are exported as
    * their defaults, including a freshly computed device key that is not stored.
    */
   public static DataMap exportToWearable( DataMap dataMap, Context context )
   {
      SharedPreferences pref = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE);
      dataMap.putInt( MEASUREMENT, pref.getInt( MEASUREMENT, getDefaultMeasureSystem( Locale.getDefault() ) ) );
      dataMap.putInt( WEEK_START, pref.getInt( WEEK_START, Calendar.getInstance().getFirstDayOfWeek() ) );
      dataMap.putInt( VERSION, pref.getInt( VERSION, 0 ) );
      dataMap.putBoolean( ASK_ENABLE_NOTIFICATIONS, pref.getBoolean( ASK_ENABLE_NOTIFICATIONS, DEFAULT_FALSE ) );
      dataMap.putLong( TIME_ASKED_FOR_NOTIFICATION, pref.getLong( TIME_ASKED_FOR_NOTIFICATION, 0L ) );
      String device_key = pref.getString( DEVICE_KEY, getDeviceKey(context) );
      dataMap.putString( DEVICE_KEY, device_key );

      dataMap.putInt( START_REMINDERS, pref.getInt( START_REMINDERS, 3 ) );
      dataMap.putInt( START_REMINDERS_MINUTES, pref.getInt( START_REMINDERS_MINUTES, 250 ) );
      dataMap.putInt( END_REMINDERS, pref.getInt( END_REMINDERS, 9 ) );

      dataMap.putInt( END_REMINDERS_MINUTES, pref.getInt( END_REMINDERS_MINUTES, 21 ) );

      dataMap.putBoolean( NOTIFY_BY_DAY, pref.getBoolean( NOTIFY_BY_DAY, true ) );
      dataMap.putBoolean( NOTIFY_BY_GOAL, pref.getBoolean( NOTIFY_BY_GOAL, true ) );
      dataMap.putBoolean( NOTIFY_BY_HISTORY, pref.getBoolean( NOTIFY_BY_HISTORY, DEFAULT_25 ) );
      dataMap.putBoolean( NOTIFY_ONE_DAY, pref.getBoolean( NOTIFY_ONE_DAY, true ) );
      dataMap.putBoolean( NOTIFY_LAST_DAYS, pref.getBoolean( NOTIFY_LAST_DAYS, true  ) );
      dataMap.putBoolean( NOTIFY_STREAK_DAY, pref.getBoolean( NOTIFY_STREAK_DAY, true ) );
      dataMap.putBoolean( NOTIFY_DAILY, pref.getBoolean( NOTIFY_DAILY, true ) );
      dataMap.putBoolean( ENABLE_LAST_NOTIFICATIONS, pref.getBoolean( ENABLE_LAST_NOTIFICATIONS, true ) );


      dataMap.putInt(DAILY_REMINDER_FREQUENCY, pref.getInt(DAILY_REMINDER_FREQUENCY, 2) );
      dataMap.putBoolean(NOTIFY_STREAK, pref.getBoolean( NOTIFY_STREAK, DEFAULT_26 ) );
      dataMap.putInt("28", pref.getInt("28", 7) );
      dataMap.putInt(DAILY_GOAL_REMINDER_FREQUENCY, pref.getInt( DAILY_GOAL_REMINDER_FREQUENCY, 1 ) );
      dataMap.putInt(LAST_REMINDER_FREQUENCY, pref.getInt( LAST_REMINDER_FREQUENCY, 20 ) );
      dataMap.putInt(REMINDER_INTERVAL, pref.getInt(REMINDER_INTERVAL, 39 ));

      dataMap.putFloat(TEXT_SIZE_MULTIPLIER, pref.getFloat( TEXT_SIZE_MULTIPLIER, 0f ) );
      dataMap.putInt( REGIONAL_SETTINGS, pref.getInt( REGIONAL_SETTINGS, getDefaultRegionalSetting( Locale.getDefault() ) ) );

      return dataMap;
   }


   public long getLongSetting( String setting_text)
   {
      // Missing keys read as 0.
      return preferences.getLong( setting_text, 0 );
   }

   public ArrayList<String> getStringListSetting( String setting_text )
   {
      ArrayList<String> list=null;
      try
      {
         Gson gson = new Gson();
         // A missing key gives a null JSON string; Gson returns null for it, and the code below
         // turns that into an empty list. Parse errors are swallowed with the same result.
         String json = preferences.getString( setting_text, null );
         Type type = new SettingsStringListToken( this).getType();
         list = gson.fromJson(json, type);
      }
      catch ( Exception e )
      {
         // unreadable value, fall back to an empty list
      }

      if ( list != null )
      {
         return list;
      }
      else
      {
         return new ArrayList<String>();
      }
   }

   public static int getUnitSystem( Context context )
   {
      return context.getSharedPreferences(context.getString(R.string.settings_file), MODE_PRIVATE).getInt( AppSettings.MEASUREMENT, getDefaultMeasureSystem( Locale.getDefault() ) );
   }


   public ArrayList<Integer> getIntListSetting( String setting_text )
   {
      // The text "null" marks an empty list, matching what putIntListSetting writes. The trailing
      // comma is harmless because StringTokenizer skips empty tokens.
      String json = preferences.getString( setting_text, "null" );
      ArrayList<Integer> array = new ArrayList<>();

      try
      {
         if ( json.compareTo( "null" ) != 0 )
         {
            StringTokenizer identifier = new StringTokenizer( json, "," );

            while ( identifier.hasMoreTokens() )
            {
               String letter = identifier.nextToken();
               // A bad token ends parsing but keeps the earlier entries. For example, "4,x,7,"
               // returns [4].
               array.add( Integer.parseInt( letter ) );
            }
         }
      }
      catch ( Exception e )
      {
         e.printStackTrace();
      }
      return array;
   }


   // shifts every character of the Android ID by one
   private static String getDeviceKey( Context context )
   {
      String id =  Settings.Secure.getString( context.getContentResolver(), Settings.Secure.ANDROID_ID );
      char[] array=id.toCharArray();
      for ( int i=0; i < array.length; ++i )
      {
         array[i] += 1;
         if ( array[i] == ':' )
         {
            array[i]='z';
         }
      }
      return String.valueOf( array );
   }

   public void commitEdits()
   {
      // Saves everything staged on the shared editor, including writes made with commit set to
      // false.
      editor.commit();
   }

   public static int getIntSetting( String setting, Context context )
   {
      SharedPreferences preferences = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE);
      // Missing keys read as 0.
      return preferences.getInt( setting, 0 );
   }

   public long getMillisUntilNextReminder()
   {
      // REMINDER_INTERVAL counts half hour blocks of the day
      int half_hour_blocks = getIntSettingFromPrefs( REMINDER_INTERVAL );
      // With the default 39, 40 blocks make 20 hours, leaving 4 hours, or 14,400,000 ms. This
      // instance version reads a missing value as 0 (23.5 hours), while the static version below
      // defaults to 39.
      return AlarmManager.INTERVAL_DAY - ((half_hour_blocks + 1 ) * 1000L*60*30);
   }

   public static long getMillisUntilNextReminder( Context context )
   {
      SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.settings_file), MODE_PRIVATE);
      int reminder_interval = preferences.getInt( REMINDER_INTERVAL, 39 );
      return AlarmManager.INTERVAL_DAY - ( ( reminder_interval+1 ) *1000L * 60 * 30);
   }

   private void upgradeSettings(int from_version, SharedPreferences.Editor editor)
   {
      if ( from_version < 8 )
      {
         GoalsViewModel.clearGoals( this.context );
      }

      if ( from_version < 9 && from_version != 0 )
      {
         editor.putInt( AppSettings.DAILY_REMINDER_FREQUENCY, 3 );
      }

      // Read from committed preferences, so these are the values before migration.
      int activity1 = preferences.getInt("12", 0);
      int activity2 = preferences.getInt("13", 0);

      if ( from_version < 11 && from_version != 0 )
      {
         activity1 = migrateActivityIndex(activity1, from_version );
         activity2 = migrateActivityIndex(activity2, from_version );

         editor.putInt("12", activity1);
         editor.putInt("13", activity2 );
      }

      if ( from_version < 15 && from_version != 0 )
      {
         ArrayList<Integer> array1 = new ArrayList<>();
         ArrayList<Integer> array2 = new ArrayList<>();

         // An activity slot counts as enabled only when its mode setting equals 6.
         boolean activity1_enabled = preferences.getInt("2", 2) == 6;
         boolean activity2_enabled = preferences.getInt("3", 1) == 6;

         // Up to version 11 the stored index is used as is. For versions 12 to 14 it is reduced by
         // one, with 0 yielding no entry. For example, a stored 5 becomes 4. Indices outside
         // Goals.FITNESS_ACTIVITIES are dropped.
         if ( from_version <= 11 )
         {
            if ( activity1_enabled && activity1 < Goals.FITNESS_ACTIVITIES.length )
            {
               array1.add( activity1 );
            }

            if ( activity2_enabled && activity2 < Goals.FITNESS_ACTIVITIES.length )
            {
               array2.add( activity2 );
            }
         }
         else
         {
            if ( activity1 > 0 && activity1-1 < Goals.FITNESS_ACTIVITIES.length )
            {
               array1.add( activity1-1 );
            }

            if ( activity2 > 0 && activity2-1 < Goals.FITNESS_ACTIVITIES.length )
            {
               array2.add( activity2-1 );
            }
         }

         putIntListSetting( EXERCISE_ONE, array1, false );
         putIntListSetting( EXERCISE_TWO, array2, false );
      }

      if ( from_version < 20 && from_version != 0 )
      {
         GoalsViewModel.convertGoalActivities( this.context, from_version );
      }

      if ( from_version < 23 && from_version != 0 )
      {
         editor.putInt( TAB_TO_START, 5 );
      }

      if ( from_version < 24 && from_version != 0 )
      {
         // Reads the committed value, not the 3 staged above for versions below 9. A stored 0, 1
         // or 2 is set to 2.
         int threshold = getIntSettingFromPrefs( DAILY_REMINDER_FREQUENCY );
         if ( threshold <= 2 )
         {
            editor.putInt( DAILY_REMINDER_FREQUENCY, 2 );
         }
      }

      if ( from_version < 36 && from_version != 0 )
      {
         // Only upgrades from versions 1 to 35 set this flag to true; fresh installs keep the
         // default false.
         editor.putBoolean( "999", true );
      }

      editor.putInt(VERSION, 36 );
   }

   public int getIntSettingFromPrefs( String setting  )
   {
      return preferences.getInt( setting, 0 );
   }

   public void putStringListSetting( String key, ArrayList<String> array, boolean commit )
   {
      Gson gson = new Gson();
      // Gson writes a null list as the text "null", which getStringListSetting reads back as an
      // empty list.
      String json = gson.toJson(array);
      editor.putString( key, json );

      if ( commit )
      {
         editor.commit();
      }
   }

   public static int getDefaultRegionalSetting( Locale locale )
   {
      // US, LR and MM give 1, GB and IE give 2, and any other or empty country code gives 0.
      String country = locale.getCountry();
      if ("US".equals(country)) {
         return 1;
      } else if ("LR".equals(country)) {
         return 1;
      } else if ("MM".equals(country)) {
         return 1;
      } else if ("GB".equals(country)) {
         return 2;
      } else if ("IE".equals(country)) {
         return 2;
      } else {
         return 0;
      }
   }


   public static boolean isPreferenceEnabled(Context context )
   {
      SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.settings_file), MODE_PRIVATE);
      // Reads key "35", which defaults to true.
      return preferences.getBoolean( "35", DEFAULT_35 );
   }

   public static float getFloatSetting( String setting, Context context )
   {
      SharedPreferences preferences = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE);
      return preferences.getFloat( setting, 0f );
   }

   public boolean getBooleanSetting( String setting_text )
   {
      return preferences.getBoolean( setting_text,false );
   }

   public void putIntListSetting( String key, ArrayList<Integer> numbers, boolean commit )
   {
      StringBuilder builder = new StringBuilder();
      if ( numbers == null || numbers.size() == 0 )
      {
         builder.append("null");
      }
      else
      {
         int length = numbers.size();
         for (int i = 0; i < length; ++i )
         {
            builder.append( String.valueOf( numbers.get(i)));
            builder.append( "," );
         }
      }

      editor.putString( key, builder.toString() );

      if ( commit )
      {
         editor.commit();
      }
   }


   public void putIntSetting( String setting, int value, boolean commit )
   {
      editor.putInt(setting, value);
      if ( commit ) {editor.commit();}
   }


   public void putLongSetting( String setting, long value, boolean commit )
   {
      editor.putLong( setting, value );
      if ( commit ) {editor.commit();}
   }

   public void putBooleanSetting( String setting_text, boolean value, boolean commit )
   {
      editor.putBoolean( setting_text, value );

      // Turning ASK_ENABLE_NOTIFICATIONS on also stamps the time in the same edit, so both are
      // saved by one commit.
      if ( setting_text.compareTo( ASK_ENABLE_NOTIFICATIONS ) == 0 && value )
      {
         editor.putLong( AppSettings.TIME_ASKED_FOR_NOTIFICATION, System.currentTimeMillis() ); // use current time
      }

      if (commit){ editor.commit(); }
   }


   public void setDayEnabled(MaterialDayPicker.Weekday day, boolean enable, boolean commit)
   {
      switch( day )
      {
      case MONDAY:
         editor.putBoolean( NOTIFY_ONE_DAY, enable );
         break;
      case TUESDAY:
         editor.putBoolean( NOTIFY_LAST_DAYS, enable );
         break;
      case WEDNESDAY:
         editor.putBoolean( NOTIFY_STREAK_DAY, enable );
         break;
      case THURSDAY:
         editor.putBoolean( ENABLE_LAST_NOTIFICATIONS, enable );
         break;
      case FRIDAY:
         editor.putBoolean( NOTIFY_BY_DAY, enable );
         break;
      case SATURDAY:
         editor.putBoolean( NOTIFY_BY_GOAL, enable );
         break;
      case SUNDAY:
         editor.putBoolean( NOTIFY_DAILY, enable );
         break;
      }

      if ( commit )
      {
         editor.commit();
      }
   }


   public List<MaterialDayPicker.Weekday> getEnabledDays()
   {
      ArrayList<MaterialDayPicker.Weekday> enabled = new ArrayList<>();

      if ( preferences.getBoolean( NOTIFY_ONE_DAY, false ) )
      { enabled.add( MaterialDayPicker.Weekday.MONDAY ); }

      if ( preferences.getBoolean( NOTIFY_LAST_DAYS, false ) )
      { enabled.add( MaterialDayPicker.Weekday.TUESDAY ); }

      if ( preferences.getBoolean( NOTIFY_STREAK_DAY, false ) )
      { enabled.add( MaterialDayPicker.Weekday.WEDNESDAY ); }

      if ( preferences.getBoolean( ENABLE_LAST_NOTIFICATIONS, false ) )
      { enabled.add( MaterialDayPicker.Weekday.THURSDAY ); }

      if ( preferences.getBoolean( NOTIFY_BY_DAY, false ) )
      {  enabled.add( MaterialDayPicker.Weekday.FRIDAY ); }

      if ( preferences.getBoolean( NOTIFY_BY_GOAL, false ) )
      {  enabled.add( MaterialDayPicker.Weekday.SATURDAY ); }

      if ( preferences.getBoolean( NOTIFY_DAILY, false ) )
      {  enabled.add( MaterialDayPicker.Weekday.SUNDAY ); }

      return enabled;
   }

   public static int getDefaultMeasureSystem( Locale locale )
   {
      // US, LR and MM give 1; every other country, including an empty code, gives 0.
      String country = locale.getCountry();

      if ("US".equals(country)) {
         return 1;
      } else if ("LR".equals(country)) {
         return 1;
      } else if ("MM".equals(country)) {
         return 1;
      } else {
         return 0;
      }
   }

   public static boolean matchesStoredDeviceKey(String to_match, Context context )
   {
      // A missing key is compared as "x", so it can match only the literal "x".
      String stored_key = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE).getString( AppSettings.DEVICE_KEY, "x" );
      return stored_key.compareTo( to_match ) == 0;
   }

   public static int getWeekStart( Context context )
   {
      return context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE).getInt( WEEK_START, Calendar.getInstance().getFirstDayOfWeek() );
   }

   /**
    * Uses its own editor and commits at once. Writes staged on an instance's shared editor are not
    * included.
    */
   public static void setIntSetting( String setting, int value, Context context )
   {
      SharedPreferences preferences = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putInt(setting, value);
      editor.commit();
   }


   /**
    * The scale is committed before goals are synced, so the sync reads the new value.
    */
   public static void setTextScale( float scale, Context context )
   {
      SharedPreferences preferences = context.getSharedPreferences( context.getString(R.string.settings_file), MODE_PRIVATE);
      SharedPreferences.Editor editor = preferences.edit();
      editor.putFloat( TEXT_SIZE_MULTIPLIER, scale );
      editor.commit();

      GoalsViewModel.syncGoals( context, false );
   }

}
