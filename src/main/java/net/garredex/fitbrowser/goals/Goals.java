/*
 * Models one fitness goal: a metric, duration, frequency or lose/gain/maintain target objective,
 * tied to lists of activities and exercises, a recurrence and a color. It also holds the static
 * lookup tables for activity names, icons, exercises and colors, which the goal refers to by
 * index. updateProgress is the main entry point. It turns the recurrence into period bounds, reads
 * data through FitDataHelper.loadChartData or the Fitness History API, and stores one progress
 * record per period, newest first, in the list that matches objectiveType. getDescription and
 * getProgressString then read the objective and the index-0 record to build display text. The
 * setters raise needProgressUpdate, and convertActivities migrates fields saved by older app
 * versions.
 */
package net.garredex.fitbrowser.goals;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.Bucket;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Goal;
import com.google.android.gms.fitness.data.Session;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.garredex.fitbrowser.ChartOptions;
import net.garredex.fitbrowser.FitChartBuilder;
import net.garredex.fitbrowser.GoalsViewModel;
import net.garredex.fitbrowser.WearSyncHelper;
import net.garredex.fitbrowser.AppSettings;
import net.garredex.fitbrowser.R;
import net.garredex.fitbrowser.FitDataHelper;
import net.garredex.fitbrowser.TripleCalendar;
import net.garredex.fitbrowser.UnitFormatter;

/**
 * objectiveType records which objective drives progress and text, and the other objective fields
 * may be null. The progress classes declared inside are non-static, so each record holds a
 * reference to the Goals instance that built it.
 */
public class Goals {
    /**
     * One day in milliseconds, 24*60*60*1000 = 86,400,000, computed as a long; WEEK_MS is seven of
     * these, 604,800,000.
     */
    private static final long DAY_MS = 24*60*60*1000L;
    private static final long WEEK_MS = 7*DAY_MS;
    private static final boolean DEBUG = false;

    /**
     * Appended to the first activity or exercise name when a list is collapsed for display, so two
     * or more walking-led activities read "Walking++".
     */
    public static final String MULTI_ACTIVITIES_SUFFIX = "++";
    public static final String FREQUENCY_UNIT = "times";
    /**
     * Display names of metric goals. A position here is a display index, which convertMetricNames
     * maps to the data index used with the FitChartBuilder tables, for example 2 "Steps" to 3 and
     * 5 "Active hours" to 9.
     */
    public static final String[] METRIC_NAMES = new String[]{"Heart Points","Move Minutes","Steps","Calories","Distance","Active hours", "Exercises reps", "Exercises resistance"};
    /**
     * Display indexes into METRIC_NAMES that get special handling: distance is printed with one
     * decimal, and the two exercise entries describe exercises instead of activities.
     */
    public static final int DISTANCE_NAME_INDEX = 4;
    public static final int ACTIVE_HOURS_INDEX = 5;
    public static final int EXERCISE_REP_INDEX = 6;
    public static final int EXERCISE_RES_INDEX = 7;
    /**
     * Recurrence names by display index. converFromRecurranceNames turns 0..2 into the stored
     * recurrenceUnit 1..3, and convertToRecurranceNames maps back.
     */
    public static final String[] RECURRANCE_NAMES = new String[]{"Day","Week","Month"};
    public static final int DAY_RECURRANCE_NAME_INDEX = 0;
    /**
     * Color names shown to the user. colorIndex selects the same position in this array and in
     * each of the three resource arrays below.
     */
    public static final String[] GOAL_COLORS_NAMES = new String[]{"Blue", "Red", "Purple", "Green", "Orange", "Yellow", "Pink","Deep purple","Dark blue","Light blue", "Cyan", "Teal", "Dark green", "Light green", "Lime", "Amber", "Deep orange"};
    /**
     * Color resources for the day/night theme, indexed by colorIndex like GOAL_COLORS_NAMES.
     */
    public static final int DAYNIGHT_GOAL_COLORS[] = {
            R.color.circle_indigo_color, R.color.circle_red_color, R.color.circle_purple_color, R.color.circle_green_color, R.color.circle_orange_color, R.color.circle_yellow_color, R.color.circle_pink_color ,
            R.color.circle_deeppurple_color ,R.color.circle_blue_color, R.color.circle_lightblue_color, R.color.circle_cyan_color, R.color.circle_teal_color, R.color.circle_darkgreen_color, R.color.circle_lightgreen_color, R.color.circle_lime_color, R.color.circle_amber_color, R.color.circle_deeporange_color
    };
    /**
     * Color resources for the light theme, indexed by colorIndex.
     */
    public static final int LIGHT_THEME_GOAL_COLORS[] = {
            R.color.w2_circle_indigo_color, R.color.w2_circle_red_color, R.color.w2_circle_purple_color, R.color.w2_circle_green_color, R.color.w2_circle_orange_color, R.color.w2_circle_yellow_color, R.color.w2_circle_pink_color,
            R.color.w2_circle_deeppurple_color ,R.color.w2_circle_blue_color, R.color.w2_circle_lightblue_color, R.color.w2_circle_cyan_color, R.color.w2_circle_teal_color, R.color.w2_circle_darkgreen_color, R.color.w2_circle_lightgreen_color, R.color.w2_circle_lime_color, R.color.w2_circle_amber_color, R.color.w2_circle_deeporange_color
    };
    /**
     * Color resources for the dark theme, indexed by colorIndex.
     */
    public static final int DARK_THEME_GOAL_COLORS[] = {
            R.color.w3_circle_indigo_color, R.color.w3_circle_red_color, R.color.w3_circle_purple_color, R.color.w3_circle_green_color, R.color.w3_circle_orange_color, R.color.w3_circle_yellow_color, R.color.w3_circle_pink_color,
            R.color.w3_circle_deeppurple_color ,R.color.w3_circle_blue_color, R.color.w3_circle_lightblue_color, R.color.w3_circle_cyan_color, R.color.w3_circle_teal_color, R.color.w3_circle_darkgreen_color, R.color.w3_circle_lightgreen_color, R.color.w3_circle_lime_color, R.color.w2_circle_amber_color, R.color.w3_circle_deeporange_color
    };
    /**
     * Objective names for target goals, indexed by the TARGET_ constants that TargetObjective
     * stores as its objective.
     */
    public static final String[] TARGET_OBJECTIVE_NAMES = new String[]{"Lose weight","Gain weight","Maintain weight"};
    public static final int TARGET_LOOSE=0;
    public static final int TARGET_GAIN=1;
    public static final int TARGET_MAINTAIN=2;

    /**
     * Column selectors into TIME_STRINGS, passed as the style argument of elapsedTime.
     */
    public static final int LONG_STYLE = 0;
    public static final int SHORT_STYLE = 1;
    public static final int MEDIUM_STYLE = 2;
    /**
     * Unit suffixes. Rows are days, hours, minutes and seconds; columns are the LONG, SHORT and
     * MEDIUM styles. With SHORT style, 5,400,000 ms prints as "1h 30m ".
     */
    private static final String[][] TIME_STRINGS = new String[][]{{" days ","d ","d "},{" hrs ","h ","hr "},{" min ","m ","min"},{" sec ","s ","sec "}};
    /**
     * Activity strings that the isSleepActivity methods count as sleep, including the awake state.
     */
    private static final String[] SLEEP_ACTIVITIES = {
            "sleep",
            "sleep.light",
            "sleep.deep",
            "sleep.rem",
            "sleep.awake"
    };
    /**
     * Positions of the sleep entries in FITNESS_ACTIVITIES: 80 is "sleep", 81 light, 82 deep, 83
     * rem and 84 awake.
     */
    public static final int DEEP_SLEEP = 82;
    public static final int LIGHT_SLEEP = 81;
    public static final int AWAKE_SLEEP = 84;
    public static final int SLEEP = 80;
    public static final int REM_SLEEP = 83;

    /**
     * Sleep strings without the awake state. A duration goal on plain "sleep" alone is widened to
     * these four before aggregated activity points are matched.
     */
    private static final String[] PURE_SLEEP_ACTIVITIES = {
            "sleep",
            "sleep.light",
            "sleep.deep",
            "sleep.rem"
    };

    /**
     * Fixed IDs that mark the sleep goal and the weight goal. Other goals get a random long in the
     * constructors, and isSleepGoal and isWeightGoal compare only against these values.
     */
    public static final long SLEEP_GOAL_ID = 5246742;
    public static final long WEIGHT_GOAL_ID = 3224443;

    /**
     * Sentinel for "no activity". convertActivities tests activityTypeIndex against the literal -1
     * with the same meaning.
     */
    public static final int NO_ACTIVITY = -1;

    /**
     * Activity strings compared with the activity values read from Fitness data points and
     * sessions. The position of an entry is the integer activity index kept in activityType and
     * used to look up FITNESS_ACTIVITIES_TEXT and ACTIVITY_ICON.
     */
    public static final String[] FITNESS_ACTIVITIES = {
            "aerobics",
            "archery",
            "badminton",
            "baseball",
            "basketball",
            "biathlon",
            "biking",
            "biking.hand",
            "biking.mountain",
            "biking.road",
            "biking.spinning",
            "biking.stationary",
            "biking.utility",
            "boxing",
            "calisthenics",
            "circuit_training",
            "cricket",
            "crossfit",
            "curling",
            "dancing",
            "diving",
            "elevator",
            "elliptical",
            "ergometer",
            "escalator",
            "fencing",
            "football.american",
            "football.australian",
            "football.soccer",
            "frisbee_disc",
            "gardening",
            "golf",
            "gymnastics",
            "handball",
            "interval_training.high_intensity",
            "hiking",
            "hockey",
            "horseback_riding",
            "housework",
            "ice_skating",
            "in_vehicle",
            "interval_training",
            "jump_rope",
            "kayaking",
            "kettlebell_training",
            "kick_scooter",
            "kickboxing",
            "kitesurfing",
            "martial_arts",
            "meditation",
            "martial_arts.mixed",
            "on_foot",
            "other",
            "p90x",
            "paragliding",
            "pilates",
            "polo",
            "racquetball",
            "rock_climbing",
            "rowing",
            "rowing.machine",
            "rugby",
            "running",
            "running.jogging",
            "running.sand",
            "running.treadmill",
            "sailing",
            "scuba_diving",
            "skateboarding",
            "skating",
            "skating.cross",
            "skating.indoor",
            "skating.inline",
            "skiing",
            "skiing.back_country",
            "skiing.cross_country",
            "skiing.downhill",
            "skiing.kite",
            "skiing.roller",
            "sledding",
            "sleep",
            "sleep.light",
            "sleep.deep",
            "sleep.rem",
            "sleep.awake",
            "snowboarding",
            "snowmobile",
            "snowshoeing",
            "softball",
            "squash",
            "stair_climbing",
            "stair_climbing.machine",
            "standup_paddleboarding",
            "still",
            "strength_training",
            "surfing",
            "swimming",
            "swimming.pool",
            "swimming.open_water",
            "table_tennis",
            "team_sports",
            "tennis",
            "tilting",
            "treadmill",
            "unknown",
            "volleyball",
            "volleyball.beach",
            "volleyball.indoor",
            "wakeboarding",
            "walking",
            "walking.fitness",
            "walking.nordic",
            "walking.treadmill",
            "walking.stroller",
            "water_polo",
            "weightlifting",
            "wheelchair",
            "windsurfing",
            "yoga",
            "zumba"
    };
    /**
     * Readable activity names, looked up with the same index as FITNESS_ACTIVITIES in
     * getActivityText and convertActivities.
     */
    public static final String[] FITNESS_ACTIVITIES_TEXT = {
            "Aerobics","Archery","Badminton","Baseball","Basketball","Biathlon","Biking","Biking, hand","Biking, mountain","Biking, road","Biking, spinning","Biking, stationary","Biking, utility","Boxing","Calisthenics","Circuit training","Cricket","Crossfit","Curling","Dancing","Diving","Elliptical","Elliptical","Ergometer","Escalator","Fencing","Football, american","Football, australian","Football, soccer","Frisbee disc","Gardening","Golf","Gymnastics","Handball","high_intensity, interval training,","Hiking","Hockey","Horseback riding","House work","Ice skating","In vehice","Interval training","Jump rope","Kayaking","Kettlebell training","Kick scooter","Kickboxing","Kitesurfing","Martial arts","Meditation","Martial arts, mixed","On foot","Other","P90x","Paragliding","Pilates","Polo","Racquetball","Rock climbing","Rowing","Rowing, machine","Rugby","Running","Running, jogging","Running, sand","Running, treadmill","Sailing","Scuba diving","Skateboarding","Skating","Skating, cross","Skating, indoor","Skating, inline","Skiing","Skiing, back country","Skiing, cross country","Skiing, downhill","Skiing, kite","Skiing, roller","Sledding","Sleep","Sleep light","Sleep deep","Sleep rem","Sleep awake","Snowboarding","Snow mobile","Snowshoeing","Softball","Squash","Stair climbing","Stair climbing, machine","Standup paddleboarding","Still","Strength training","Surfing","Swimming","Swimming, pool","Swimming, open_water","Table tennis","Team sports","Tennis","Tilting","Treadmill","Unknown","Volleyball","Volleyball beach","Volleyball indoor","Wakeboarding","Walking","Walking, fitness","Walking, nordic","Walking, treadmill","Walking, stroller","Waterpolo","Weightlifting","Wheelchair","Windsurfing","Yoga","Zumba"
    };
    /**
     * Drawable for each activity index; several activities share the same generic icon.
     */
    public static final int ACTIVITY_ICON[] = {
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_badminton_white_fill,
        R.drawable.ic_baseball_white_fill,
        R.drawable.ic_basketball_white_fill,
        R.drawable.ic_biathlon_white_fill,
        R.drawable.ic_biking_white_fill,
        R.drawable.ic_handcycling_white_fill,
        R.drawable.ic_mountain_biking_white_fill,
        R.drawable.ic_road_biking_white_fill,
        R.drawable.ic_spinning_white_fill,
        R.drawable.ic_stationary_biking_white_fill,
        R.drawable.ic_utility_biking_white_outline,
        R.drawable.ic_boxing_white_fill,
        R.drawable.ic_calisthenics_white_fill,
        R.drawable.ic_circuit_training_white_fill,
        R.drawable.ic_cricket_white_fill,
        R.drawable.ic_crossfit_white_fill,
        R.drawable.ic_curling_white_fill,
        R.drawable.ic_dancing_white_fill,
        R.drawable.ic_diving_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_elliptical_white_fill,
        R.drawable.ic_ergometer_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_fencing_white_fill,
        R.drawable.ic_football_white_fill,
        R.drawable.ic_australian_football_white_fill,
        R.drawable.ic_soccer_white_fill,
        R.drawable.ic_frisbee_white_fill,
        R.drawable.ic_gardening_white_fill,
        R.drawable.ic_golf_white_fill,
        R.drawable.ic_gymnastics_white_fill,
        R.drawable.ic_handball_white_fill,
        R.drawable.ic_circuit_training_white_fill,
        R.drawable.ic_hiking_white_fill,
        R.drawable.ic_hockey_white_fill,
        R.drawable.ic_horseback_riding_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_ice_skating_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_circuit_training_white_fill,
        R.drawable.ic_jumping_rope_white_fill,
        R.drawable.ic_kayaking_white_fill,
        R.drawable.ic_kettlebell_white_fill,
        R.drawable.ic_kickscooter_white_fill,
        R.drawable.ic_kickboxing_white_fill,
        R.drawable.ic_kitesurfing_white_fill,
        R.drawable.ic_martial_arts_white_fill,
        R.drawable.ic_meditating_white_fill,
        R.drawable.ic_mixed_martial_arts_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_p90x_white_fill,
        R.drawable.ic_paragliding_white_fill,
        R.drawable.ic_pilates_white_fill,
        R.drawable.ic_polo_white_fill,
        R.drawable.ic_racquetball_white_fill,
        R.drawable.ic_rock_climbing_white_fill,
        R.drawable.ic_rowing_white_fill,
        R.drawable.ic_rowing_machine_white_fill,
        R.drawable.ic_rugby_white_fill,
        R.drawable.ic_running_white_fill,
        R.drawable.ic_jogging_white_fill,
        R.drawable.ic_sand_running_white_fill,
        R.drawable.ic_treadmill_running_white_fill,
        R.drawable.ic_sailing_white_fill,
        R.drawable.ic_scuba_diving_white_fill,
        R.drawable.ic_skateboarding_white_fill,
        R.drawable.ic_skating_white_fill,
        R.drawable.ic_cross_skating_white_fill,
        R.drawable.ic_indoor_skating_white_fill,
        R.drawable.ic_inline_skating_white_fill,
        R.drawable.ic_skiing_white_fill,
        R.drawable.ic_backcountry_skiing_white_fill,
        R.drawable.ic_cross_country_skiing_white_fill,
        R.drawable.ic_downhill_skiing_white_fill,
        R.drawable.ic_kite_skiing_white_fill,
        R.drawable.ic_roller_skiing_white_fill,
        R.drawable.ic_sledding_white_fill,
        R.drawable.ic_sleep_white_outline,
        R.drawable.ic_sleep_white_outline,
        R.drawable.ic_sleep_white_outline,
        R.drawable.ic_sleep_white_outline,
        R.drawable.ic_sleep_white_outline,
        R.drawable.ic_snowboarding_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_snowshoeing_white_fill,
        R.drawable.ic_baseball_white_fill,
        R.drawable.ic_squash_white_fill,
        R.drawable.ic_stair_climbing_white_fill,
        R.drawable.ic_stair_climbing_machine_white_fill,
        R.drawable.ic_paddle_boarding_white_fill,
        R.drawable.ic_still_white_fill,
        R.drawable.ic_strength_training_white_fill,
        R.drawable.ic_surfing_white_fill,
        R.drawable.ic_swimming_white_outline,
        R.drawable.ic_pool_swimming_white_fill,
        R.drawable.ic_open_water_swimming_white_fill,
        R.drawable.ic_table_tennis_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_tennis_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_treadmill_running_white_fill,
        R.drawable.ic_aerobics_white_fill,
        R.drawable.ic_volleyball_white_fill,
        R.drawable.ic_beach_volleyball_white_fill,
        R.drawable.ic_indoor_volleyball_white_fill,
        R.drawable.ic_wakeboarding_white_fill,
        R.drawable.ic_walking_white_fill,
        R.drawable.ic_fitness_walking_white_fill,
        R.drawable.ic_nordic_walking_white_fill,
        R.drawable.ic_treadmill_walking_white_fill,
        R.drawable.ic_stroller_white_fill,
        R.drawable.ic_water_polo_white_fill,
        R.drawable.ic_weight_lifting_white_fill,
        R.drawable.ic_wheelchair_white_fill,
        R.drawable.ic_windsurfing_white_fill,
        R.drawable.ic_yoga_white_fill,
        R.drawable.ic_zumba_white_fill
    };

    /**
     * Exercise identifiers stored in exerciseTypes. The dot-separated parts run from general to
     * specific, and getReadableExerciseName reverses them.
     */
    public static final String[] WORKOUT_EXERCISE = {
            "press.shoulder.arnold",
            "back_extension",
            "press.bench",
            "curl.bicep",
            "burpee",
            "calf_press",
            "calf_raise",
            "dip.chest",
            "chinup",
            "clean",
            "press.bench.close_grip",
            "pushup.close_grip",
            "crunch",
            "deadlift",
            "press.bench.decline",
            "dip",
            "fly",
            "raise.front",
            "good_morning",
            "clean.hang",
            "clean.hang_power",
            "run.high_knee",
            "row.high",
            "hip_extension",
            "hip_raise",
            "hip_thrust",
            "press.bench.incline",
            "clean.jerk",
            "press.jm",
            "jumping_jack",
            "raise.lateral",
            "leg_curl",
            "leg_extension",
            "leg_press",
            "leg_raise",
            "lunge",
            "press.shoulder.military",
            "press.pike",
            "pushup.pike",
            "plank",
            "clean.power",
            "pulldown",
            "pullover",
            "pullup",
            "pushup",
            "deadlift.rdl",
            "raise.lateral.rear",
            "lunge.rear",
            "row",
            "russian_twist",
            "calf_raise.seated",
            "press.shoulder",
            "shrug",
            "lunge.side",
            "plank.side",
            "deadlift.single_leg",
            "bridge.hip.single_leg",
            "situp",
            "squat",
            "calf_raise.standing",
            "step_up",
            "deadlift.straight_leg",
            "swing",
            "thruster",
            "dip.triceps",
            "triceps_extension",
            "crunch.twisting",
            "situp.twisting",
            "row.upright",
            "vups",
            "wall_sit"
    };

    /**
     * Display names for WORKOUT_EXERCISE. getReadableExerciseName derives the same kind of text
     * from the identifier alone, for example "press.shoulder.arnold" becomes "Arnold shoulder
     * press".
     */
    public static final String[] WORKOUT_EXERCISE_READABLE = {
            "Arnold shoulder press",
            "Back extension",
            "Bench press",
            "Bicep curl",
            "Burpee",
            "Calf press",
            "Calf raise",
            "Chest dip",
            "Chinup",
            "Clean",
            "Close grip bench press",
            "Close grip pushup",
            "Crunch",
            "Deadlift",
            "Decline bench press",
            "Dip",
            "Fly",
            "Front raise",
            "Good morning",
            "Hang clean",
            "Hang power clean",
            "High knee run",
            "High row",
            "Hip extension",
            "Hip raise",
            "Hip thrust",
            "Incline bench press",
            "Jerk clean",
            "Jm press",
            "Jumping jack",
            "Lateral raise",
            "Leg curl",
            "Leg extension",
            "Leg press",
            "Leg raise",
            "Lunge",
            "Military shoulder press",
            "Pike press",
            "Pike pushup",
            "Plank",
            "Power clean",
            "Pulldown",
            "Pullover",
            "Pullup",
            "Pushup",
            "Rdl deadlift",
            "Rear lateral raise",
            "Rear lunge",
            "Row",
            "Russian twist",
            "Seated calf raise",
            "Shoulder press",
            "Shrug",
            "Side lunge",
            "Side plank",
            "Single leg deadlift",
            "Single leg hip bridge",
            "Situp",
            "Squat",
            "Standing calf raise",
            "Step up",
            "Straight leg deadlift",
            "Swing",
            "Thruster",
            "Triceps dip",
            "Triceps extension",
            "Twisting crunch",
            "Twisting situp",
            "Upright row",
            "Vups",
            "Wall sit"
    };

    /**
     * Values of objectiveType. The value 0 remains when the second constructor gets no objective;
     * then updateProgress fills no list and getDescription returns an empty string.
     */
    public static final int OBJECTIVE_TYPE_METRIC=1;
    public static final int OBJECTIVE_TYPE_DURATION=2;
    public static final int OBJECTIVE_TYPE_FREQUENCY=3;
    public static final int OBJECTIVE_TYPE_TARGET=4;

    /**
     * Legacy recurrence object, read only by convertActivities when migrating data saved before
     * app version 20.
     */
    private Goal.Recurrence reccurrence = null;
    /**
     * Period code: 0 means none (target goals), 1 day, 2 week and 3 month. getStartTime and
     * getEndTime throw for any other non-zero value.
     */
    private int recurrenceUnit = 1;
    private FrequencyObjective frequencyObjective = null;
    private MetricObjective metricObjective = null;
    private DurationObjective durationObjective = null;
    private TargetObjective targetObjective = null;

    /**
     * Single activity index kept from older saved data; convertActivities moves it into
     * activityType, and activityText holds its readable name.
     */
    private int activityTypeIndex;

    /**
     * Per-period progress rebuilt by updateProgress. Index 0 is the period that contains the time
     * passed in, and each later entry steps back one recurrence.
     */
    @GoalsViewModel.SkipJson
    private List<MetricGoalProgress> metricGoalProgressList = new ArrayList<>();
    @GoalsViewModel.SkipJson
    private List<DurationGoalProgress> durationGoalProgressList = new ArrayList<>();
    @GoalsViewModel.SkipJson
    private List<FrequencyGoalProgress> frequencyGoalProgressList = new ArrayList<>();
    @GoalsViewModel.SkipJson
    private TargetGoalProgress targetGoalProgress = null;

    /**
     * Activity indexes into FITNESS_ACTIVITIES. fitnessActivityTypes holds the matching strings in
     * the same order and must be rebuilt whenever this list changes, because the query filters
     * compare strings.
     */
    private ArrayList<Integer> activityType = new ArrayList<>();
    private ArrayList<String> fitnessActivityTypes = new ArrayList<>();
    private ArrayList<String> exerciseTypes = new ArrayList<>();
    private String activityText = null;
    /**
     * One of the OBJECTIVE_TYPE_ values, chosen in the constructors.
     */
    private int objectiveType = 0;
    /**
     * Starts true so a new goal gets computed. Each setter sets it and updateProgress clears it at
     * the end, except when a non-target goal with recurrence 0 returns early.
     */
    private boolean needProgressUpdate = true;
    private int colorIndex = 0;
    /**
     * Random unless it is one of the fixed sleep or weight IDs. It is the only thing isSleepGoal
     * and isWeightGoal look at.
     */
    public long ID=0;
    /**
     * Data format version; convertActivities sets it to 36 after migrating.
     */
    private int version=36;

    /**
     * Running average in milliseconds and the count of days with positive sleep time.
     * addDurationGoalProgressToList resets both, and addDailyCounters updates them.
     */
    long avg_dailyConterLeft=0;
    int validAggrCountersLeft=0;

    public int getColorIndex() {
        return colorIndex;
    }

    /**
     * Count of occurrences within one period, with startTime and endTime in milliseconds.
     */
    public class FrequencyGoalProgress{
        public int currentFrequency;
        public long startTime;
        public long endTime;

        private FrequencyGoalProgress(int currentFrequency, long startTime, long endTime) {
            this.currentFrequency = currentFrequency;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Total duration in milliseconds for one period; for weekly and monthly sleep goals it holds
     * the daily average instead.
     */
    public class DurationGoalProgress{
        public long currentDuration;
        public long startTime;
        public long endTime;

        private DurationGoalProgress(long currentDuration, long startTime, long endTime) {
            this.currentDuration = currentDuration;
            this.startTime = startTime;
            this.endTime = endTime;
        }
    }

    /**
     * Required number of occurrences per period; its unit is always the fixed word "times".
     */
    public static class FrequencyObjective {
        public int frequency;

        public FrequencyObjective(int frequency) {
            this.frequency = frequency;
        }

        public String getUnits(){
            return FREQUENCY_UNIT;
        }
    }

    /**
     * Latest value of a target goal, plus the value at the goal's start. The getters scale by
     * FitChartBuilder.metricFactors for data index 5 and by imperialFactors for data index 8, and
     * return the raw value for any other index.
     */
    public static class TargetGoalProgress{
        public long currentTime;
        public String units;
        private final float currentValue;
        private final int dataTypeIndex;
        
        /**
         * Applies the same scaling as getCurrentValue to the starting value taken from the chart's
         * primaryLimit.
         */
        public float geValueAtStartTime(int index) {
            if (dataTypeIndex == 5) {
                return FitChartBuilder.metricFactors[index] * valueAtStartTime;
            } else if (dataTypeIndex == 8) {
                return FitChartBuilder.imperialFactors[index] * valueAtStartTime;
            } else {
                return valueAtStartTime;
            }
        }

        private float valueAtStartTime = -1;
        public float getCurrentValue(int index){
            if (dataTypeIndex == 5){
                return FitChartBuilder.metricFactors[index] * currentValue;
            }else if (dataTypeIndex == 8) {
                return FitChartBuilder.imperialFactors[index] * currentValue;
            }else {
                return currentValue;
            }
        }

        /**
         * Built only by updateProgress, from the last chart bar and the chart container's
         * primaryLimit.
         */
        private TargetGoalProgress(float currentValue, String units, long currentTime, int dataTypeIndex, float startingValue) {
            this.currentValue = currentValue;
            this.units = units;
            this.currentTime = currentTime;
            this.dataTypeIndex = dataTypeIndex;
            this.valueAtStartTime = startingValue;
        }
    }

    /**
     * Replaces a null list with a fresh empty one, so callers always get a list. The field itself
     * is returned, so edits made by the caller do not update fitnessActivityTypes or raise
     * needProgressUpdate.
     */
    public ArrayList<Integer> getActivityType() {
        if (activityType == null) activityType = new ArrayList<>();
            return activityType;
    }

    public int getObjectiveType(){
        return objectiveType;
    }

    public ArrayList<String> getExerciseTypes() {
        return exerciseTypes;
    }

    public DurationObjective getDurationObjective() {
        return durationObjective;
    }

    public FrequencyObjective getFrequencyObjective() {
        return frequencyObjective;
    }

    public MetricObjective getMetricObjective() {
        return metricObjective;
    }

    public TargetObjective getTargetObjective() {
        return targetObjective;
    }

    public List<DurationGoalProgress> getDurationGoalProgressList() {
        return durationGoalProgressList;
    }

    public List<FrequencyGoalProgress> getFrequencyGoalProgressList() {
        return frequencyGoalProgressList;
    }

    public List<MetricGoalProgress> getMetricGoalProgressList() {
        return metricGoalProgressList;
    }

    public TargetGoalProgress getTargetGoalProgress() {
        return targetGoalProgress;
    }

    /**
     * Value reached in one period. For data index 5, updateProgress has already divided the value
     * by the distance factor, and getCurrentValue multiplies it back for the requested unit index.
     */
    public class MetricGoalProgress{
        public long startTime;
        public long endTime;
        public String units;
        private float currentValue;
        private int dataTypeIndex;

        public float getCurrentValue(int index){
            if (dataTypeIndex == 5){
                return FitChartBuilder.metricFactors[index] * currentValue;
            }else{
                return currentValue;
            }
        }

        private MetricGoalProgress(float currentValue, String units, long startTime, long endTime, int dataTypeIndex) {
            this.currentValue = currentValue;
            this.units = units;
            this.startTime = startTime;
            this.endTime = endTime;
            this.dataTypeIndex = dataTypeIndex;
        }
    }

    /**
     * Metric target stored by data index rather than display index. For data index 5 the goal is
     * kept in a normalized unit, and getgoalValue converts it back.
     */
    public static class MetricObjective{

        private int dataTypeIndex;
        private double goalValue;

        /**
         * dataTypeIndex is a display index into METRIC_NAMES. Example: name 4 ("Distance") becomes
         * data index 5. A goal of 5000 entered with factor f is then stored as 5000/(f*1000) =
         * 5/f, and getgoalValue with the same index returns 5000 again.
         */
        public MetricObjective(int dataTypeIndex, double goalValue, int index) {

            this.dataTypeIndex = convertMetricNames(dataTypeIndex, false);
            if (this.dataTypeIndex == 5){
                this.goalValue = goalValue / (FitChartBuilder.metricFactors[index] * 1000.0F);
            }else{
                this.goalValue = goalValue;
            }
        }

        /**
         * Chart field type for this data index, used as the first argument of an aggregate
         * request.
         */
        private DataType getDataType(){
            return FitChartBuilder.fieldTypes[dataTypeIndex];
        }

        private String getUnits(int index){
            return FitChartBuilder.unitLabelsShort[dataTypeIndex][index];
        }

        public int getDataTypeIndex(){
            return dataTypeIndex;
        }

        /**
         * Inverse of the constructor's normalization, for the same unit index.
         */
        public double getgoalValue(int index){
            if (dataTypeIndex == 5){
                return FitChartBuilder.metricFactors[index] * 1000.0F * goalValue;
            }else{
                return goalValue;
            }
        }

        /**
         * Reverses the mapping done in the constructor, for example data index 9 back to display
         * index 5.
         */
        public int getDataTypeNameIndex(){
            return convertMetricNames(dataTypeIndex, true);
        }
    }

    /**
     * Duration target held in milliseconds, whatever unit it was given in.
     */
    public static class DurationObjective{
        private long duration;

        /**
         * Example: (8, TimeUnit.HOURS) stores 28,800,000 ms.
         */
        public DurationObjective(long duration, TimeUnit timeUnit) {
            this.duration = TimeUnit.MILLISECONDS.convert(duration, timeUnit);
        }

        public long getDuration(TimeUnit timeUnit){
            return timeUnit.convert(duration,TimeUnit.MILLISECONDS);
        }

        /**
         * Returns the formatted target rather than a unit word, for example "8h " for 8 hours in
         * the short style.
         */
        public String getUnits(){
            return elapsedTime(duration);
        }
    }

    /**
     * Value to reach between two dates. The start and end are moved to 23:59:59 of their own day.
     * A value of 0 or less is stored unchanged, and the description code treats an end of 0 or
     * less as not set.
     */
    public static class TargetObjective{
        private final int dataTypeIndex;
        private long startTime = 0;
        private long endTime = 0;

        /**
         * Returns -1 until updateProgress has recorded a starting value; after that it scales the
         * value like getgoalValue does.
         */
        public float getValueAtStartTime(int index) {
            if (valueAtStartTime != -1) {
                if (dataTypeIndex == 5) {
                    return FitChartBuilder.metricFactors[index] * 1000.0F * valueAtStartTime;
                } else if (dataTypeIndex == 8) {
                    return FitChartBuilder.imperialFactors[index] * valueAtStartTime;
                } else {
                    return valueAtStartTime;
                }
            } else {
                return -1;
            }
        }

        private float valueAtStartTime = -1;
        public void setValueAtStartTime(float valueAtStartTime) {
            this.valueAtStartTime = valueAtStartTime;
        }

        private final double goalValue;
        /**
         * One of TARGET_LOOSE, TARGET_GAIN or TARGET_MAINTAIN.
         */
        private int objective = TARGET_MAINTAIN;

        /**
         * goalValue is divided by the factor for unit index so the stored value does not depend on
         * the unit: data index 5 by metricFactors[index]*1000, data index 8 by
         * imperialFactors[index], and any other index is left unchanged.
         */
        public TargetObjective(int dataTypeIndex, double goalValue, int objective, int index, long startTime, long endTime) {

            this.dataTypeIndex = dataTypeIndex;
            if (dataTypeIndex==5){
                this.goalValue = goalValue / (FitChartBuilder.metricFactors[index]*1000.0F);
            }else if (dataTypeIndex == 8){
                this.goalValue = goalValue / FitChartBuilder.imperialFactors[index];
            }else {
                this.goalValue = goalValue;
            }
            // Each time keeps its date but moves to 23:59:59. The millisecond field keeps the
            // value it had in the input time, because set(...) does not touch it.
            Calendar tempCal = Calendar.getInstance();
            if (startTime>0){
                tempCal.setTimeInMillis(startTime);
                tempCal.set(tempCal.get(Calendar.YEAR),tempCal.get(Calendar.MONTH),tempCal.get(Calendar.DAY_OF_MONTH),23,59,59);
                this.startTime = tempCal.getTimeInMillis();
            }else this.startTime = startTime;
            if (endTime>0){
                tempCal.setTimeInMillis(endTime);
                tempCal.set(tempCal.get(Calendar.YEAR),tempCal.get(Calendar.MONTH),tempCal.get(Calendar.DAY_OF_MONTH),23,59,59);
                this.endTime = tempCal.getTimeInMillis();
            }else this.endTime = endTime;
            this.objective = objective;
        }

        private DataType getDataType(){
            return FitChartBuilder.fieldTypes[dataTypeIndex];
        }

        private String getUnits(int index){
            return FitChartBuilder.unitLabelsShort[dataTypeIndex][index];
        }

        public int getDataTypeIndex(){
            return dataTypeIndex;
        }

        /**
         * Inverse of the constructor's normalization, for the same unit index.
         */
        public double getgoalValue(int index){
            if (dataTypeIndex==5){
                return FitChartBuilder.metricFactors[index] * 1000.0F * goalValue;
            }else if (dataTypeIndex == 8) {
                return FitChartBuilder.imperialFactors[index] * goalValue;
            }else {
                return goalValue;
            }
        }

        public long getEndTime() {
            return endTime;
        }

        public int getObjective() {
            return objective;
        }

        /**
         * Never returns a future instant: a start after the current time is clamped to now, so
         * queries built from it do not begin in the future.
         */
        public long getStartTime() {
            long now = System.currentTimeMillis();
            if (startTime <= now){
                return startTime;
            }else {
                return now;
            }
        }
    }

    /**
     * Returns the raw recurrenceUnit code 0..3, not the display index; convertToRecurranceNames
     * gives the display index.
     */
    public int getRecurrence(){
        return recurrenceUnit;
    }

    public boolean isNeedProgressUpdate() {
        return needProgressUpdate;
    }

    public void setNeedProgressUpdate(boolean needProgressUpdate) {
        this.needProgressUpdate = needProgressUpdate;
    }

    /**
     * Builds a target goal. Recurrence is 0, so getStartTime and getEndTime return 0 and
     * getRecurranceString adds no suffix. weight=true assigns the fixed weight ID that
     * isWeightGoal checks.
     */
    public Goals(TargetObjective targetObjective, int colorIndex, boolean weight){
        Random rand = new Random();

        if (weight) ID = WEIGHT_GOAL_ID;
        else ID = rand.nextLong();
        frequencyObjective=null;
        metricObjective=null;
        durationObjective=null;
        this.targetObjective=targetObjective;
        recurrenceUnit=0;
        this.colorIndex = colorIndex;
        objectiveType=OBJECTIVE_TYPE_TARGET;
        fitnessActivityTypes = new ArrayList<String>();
        exerciseTypes = new ArrayList<String>();
        activityType = new ArrayList<>();
    }

    /**
     * Builds a recurring goal. activityType is kept by reference and must be non-null, because
     * each entry is mapped to its FITNESS_ACTIVITIES string. exerciseTypes is copied and may be
     * null. isSleep=true assigns the fixed sleep ID.
     */
    public Goals(int recurrenceUnit, FrequencyObjective frequencyObjective, MetricObjective metricObjective, DurationObjective durationObjective, ArrayList<Integer> activityType, ArrayList<String> exerciseTypes, int colorIndex, boolean isSleep){
        Random rand = new Random();
        if (isSleep) ID = SLEEP_GOAL_ID;
        else ID = rand.nextLong();
        this.recurrenceUnit = recurrenceUnit;
        this.frequencyObjective=frequencyObjective;
        this.metricObjective=metricObjective;
        this.durationObjective=durationObjective;
        this.activityType = activityType;

        fitnessActivityTypes.clear();
        for(int i=0;i<activityType.size();i++){
            fitnessActivityTypes.add(i,FITNESS_ACTIVITIES[activityType.get(i)]);
        }
        this.exerciseTypes = new ArrayList<String>();
        if(exerciseTypes != null)
            for(int i=0;i<exerciseTypes.size();i++){
                this.exerciseTypes.add(i,exerciseTypes.get(i));
            }

        this.colorIndex = colorIndex;
        // If several objectives are passed, metric wins over duration and duration over frequency.
        // Passing none leaves objectiveType at 0.
        if (metricObjective != null) objectiveType = OBJECTIVE_TYPE_METRIC;
        else if (durationObjective != null) objectiveType = OBJECTIVE_TYPE_DURATION;
        else if (frequencyObjective != null) objectiveType = OBJECTIVE_TYPE_FREQUENCY;
    }

    /**
     * Example: getActivityArrayList(80, 81) gives [80, 81], the indexes of sleep and light sleep.
     */
    public static ArrayList<Integer> getActivityArrayList(int ... vals) {
        ArrayList<Integer> al = new ArrayList<Integer>();
        for (int i : vals){
            al.add(i);
        }
        return al;
    }

    /**
     * A null or empty list gives the no_activity string resource, and a single entry gives its
     * readable name. With includeAll, a longer list collapses to the first name plus "++";
     * otherwise all names are joined with ", ". Example: [62, 109] gives "Running++" or "Running,
     * Walking".
     */
    static public String getActivityText(Context context, ArrayList<Integer> activitytTypes, boolean includeAll){
        if(activitytTypes==null || activitytTypes.size()==0)return(context.getResources().getString(R.string.no_activity));
        else{
            if(activitytTypes.size()==1)return(FITNESS_ACTIVITIES_TEXT[activitytTypes.get(0)]);
            else {            
                if(includeAll)return(FITNESS_ACTIVITIES_TEXT[activitytTypes.get(0)] + MULTI_ACTIVITIES_SUFFIX);
                else{
                    StringBuilder sb = new StringBuilder();
                    for(int i=0; i<activitytTypes.size();i++){
                        sb.append(FITNESS_ACTIVITIES_TEXT[activitytTypes.get(i)]);
                        if(i<activitytTypes.size()-1)sb.append(", ");
                    }
                    return(sb.toString());
                }
            }
        }
    }

    /**
     * Same rules as getActivityText, applied to exercise identifiers, each turned into text by
     * getReadableExerciseName.
     */
    public static String getExercisesText(Context context, ArrayList<String> exerciseTypes, boolean includeAll){
        if(exerciseTypes==null || exerciseTypes.size()==0)return(context.getResources().getString(R.string.no_exercises));
        else{
            if(exerciseTypes.size()==1)return(getReadableExerciseName(exerciseTypes.get(0)));
            else {
                if(includeAll)return(getReadableExerciseName(exerciseTypes.get(0)) + MULTI_ACTIVITIES_SUFFIX);
                else{
                    StringBuilder sb = new StringBuilder();
                    for(int i=0; i<exerciseTypes.size();i++){
                        sb.append(getReadableExerciseName(exerciseTypes.get(i)));
                        if(i<exerciseTypes.size()-1)sb.append(", ");
                    }
                    return(sb.toString());
                }
            }
        }
    }

    /**
     * Scans FITNESS_ACTIVITIES for the four pure sleep strings; with the current table the result
     * is [80, 81, 82, 83].
     */
    public static ArrayList<Integer> getPureSleepActivities(){
        ArrayList<Integer> returnList = new ArrayList<>();
        for( int i=0; i< FITNESS_ACTIVITIES.length;i++){
            for(String s : PURE_SLEEP_ACTIVITIES){
                if (s.equals(FITNESS_ACTIVITIES[i]))
                    returnList.add(i);
            }
        }
        return (returnList);
    }

    /**
     * Returns a new mutable list, so callers may change it without touching PURE_SLEEP_ACTIVITIES.
     */
    public static ArrayList<String> getPureSleepActivitiesStrings(){
        return new ArrayList<>(Arrays.asList(PURE_SLEEP_ACTIVITIES));
    }

    /**
     * Single-element list holding index 80, the plain "sleep" activity.
     */
    public static ArrayList<Integer> getSleepActivity(){
        ArrayList<Integer> al = new ArrayList<>();
            al.add(SLEEP);
        return al;
    }

    /**
     * Maps a stored recurrenceUnit 1..3 to a RECURRANCE_NAMES index 0..2. Both 0 and unknown codes
     * also give 0 ("Day").
     */
    public int convertToRecurranceNames(int recurrance){

        switch (recurrance){
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 2;
        }
        return 0;
    }

    /**
     * Returns the position of the first goal with the sleep ID, or -1 if there is none. Unlike
     * getWeightGoalIndex, the list must not be null.
     */
    public static int getSleepGoalIndex(ArrayList<Goals> goalsArray){
        int size = goalsArray.size();
        for(int i=0;i<size;i++){
            if(goalsArray.get(i).isSleepGoal())return(i);
        }
        return(-1);
    }

    /**
     * Returns the position of the first goal with the weight ID, or -1 if there is none or the
     * list is null.
     */
    public static int getWeightGoalIndex(ArrayList<Goals> goalsArray){
        if(goalsArray != null){
            int size = goalsArray.size();
            for(int i=0;i<size;i++){
                if(goalsArray.get(i).isWeightGoal())return(i);
            }
        }
        return(-1);
    }

    /**
     * Keeps the list by reference and rebuilds fitnessActivityTypes from it, so the string filters
     * used by the frequency and duration queries stay in step. The list must be non-null.
     */
    public void setActivityType(ArrayList<Integer> activityType) {
        this.activityType = activityType;
        this.fitnessActivityTypes.clear();
        for(int i=0;i<activityType.size();i++){
            fitnessActivityTypes.add(i,FITNESS_ACTIVITIES[activityType.get(i)]);
        }
        needProgressUpdate = true;
    }

    public void setDurationObjective(DurationObjective durationObjective) {
        this.durationObjective = durationObjective;
        needProgressUpdate = true;
    }

    public void setFrequencyObjective(FrequencyObjective frequencyObjective) {
        this.frequencyObjective = frequencyObjective;
        needProgressUpdate = true;
    }

    public void setMetricObjective(MetricObjective metricObjective) {
        this.metricObjective = metricObjective;
        needProgressUpdate = true;
    }

    public void setTargetObjective(TargetObjective targetObjective) {
        this.targetObjective = targetObjective;
        needProgressUpdate = true;
    }

    /**
     * Takes the stored recurrenceUnit code (0..3), not a RECURRANCE_NAMES index.
     */
    public void setRecurrence(int recurrenceIndex) {
        this.recurrenceUnit = recurrenceIndex;
        needProgressUpdate = true;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
        needProgressUpdate = true;
    }

    /**
     * Copies the given exercises into a fresh list; null leaves the goal with no exercises.
     */
    public void setExerciseType(ArrayList<String> exercises) {
        this.exerciseTypes = new ArrayList<String>();
        exerciseTypes.clear();
        if(exercises != null)
            for(int i=0; i<exercises.size();i++){
                exerciseTypes.add(i, exercises.get(i));
            }

        needProgressUpdate = true;
    }

    /**
     * Inverse of convertToRecurranceNames: RECURRANCE_NAMES index 0..2 gives recurrenceUnit 1..3,
     * and any other value falls back to 1 (daily).
     */
    public static int converFromRecurranceNames(int recurranceName){
        switch (recurranceName){
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
        }
        return 1;
    }

    /**
     * Returns a copy moved back one period: 1 day, 7 days or 1 calendar month. For recurrence 0
     * the copy is unchanged. The input Calendar is never modified, which is why updateProgress can
     * walk back without altering the caller's currentTime.
     */
    private Calendar decrementCurrentTime(Calendar currentTime){
        Calendar retCal = Calendar.getInstance();
        retCal.setTimeInMillis(currentTime.getTimeInMillis());
        if (recurrenceUnit == 1) retCal.add(Calendar.DATE, -1);
        else if (recurrenceUnit == 2)retCal.add(Calendar.DATE, -7);
        else if (recurrenceUnit == 3)retCal.add(Calendar.MONTH, -1);
        return retCal;
    }

    /**
     * Recomputes the progress list for the current objective, covering `days` periods that end
     * with the one containing currentTime. Metric and duration goals read one chart series through
     * FitDataHelper.loadChartData and pick bars by position. Frequency goals query each period
     * separately, and target goals read the latest bar of a two-day range.
     */
    public void updateProgress(Calendar currentTime, int days, int distanceUnit, int firstDayOfWeek, int stepWight, int weightUnits, GoogleSignInAccount account, Context context, AppSettings prefs, FitDataHelper.ErrorState errorState){

        // Moves back one period per loop pass. decrementCurrentTime returns new Calendars, so
        // currentTime itself is never changed.
        Calendar workingTime = currentTime;

        TripleCalendar dateRange = null;
        // Two clip values passed to the chart query through setColumnCount and setRowCount: 4/6
        // for daily, 5/7 for weekly and 6/8 for monthly goals.
        int minClip = 4;
        int maxClip = 6;
        // Target goals skip this step, because they build their own range below and allow
        // recurrence 0.
        if(objectiveType != Goals.OBJECTIVE_TYPE_TARGET){
            if (recurrenceUnit == 0) return;
            if (recurrenceUnit == 1){
                dateRange = GoalsViewModel.createDefaultRange(currentTime,context,days);
                minClip = 4;
                maxClip = 6;
            }else if (recurrenceUnit == 2){
                dateRange = GoalsViewModel.createWeekRange(currentTime,context,days);
                minClip = 5;
                maxClip = 7;
            }else if (recurrenceUnit == 3){
                dateRange = GoalsViewModel.createMonthRange(currentTime,context,days);
                minClip = 6;
                maxClip = 8;
            }
        }

        if (objectiveType == Goals.OBJECTIVE_TYPE_METRIC){
            List<MetricGoalProgress> progressList = new ArrayList<>(days);

            ChartOptions.Builder goalHistoryQueryBuilder = new ChartOptions.Builder(dateRange);
            // The metric's data index is handed to the chart query through setPageSize, and page 0
            // is requested.
            goalHistoryQueryBuilder.setPageSize(metricObjective.dataTypeIndex);
            goalHistoryQueryBuilder.setPageIndex(0);
            goalHistoryQueryBuilder.setColumnCount(minClip);
            goalHistoryQueryBuilder.setRowCount(maxClip);
            goalHistoryQueryBuilder.setSelectedIds(activityType);
            goalHistoryQueryBuilder.setHints(exerciseTypes);
            goalHistoryQueryBuilder.setExcludedIds(new ArrayList<Integer>());

            // A null container or a null bar series leaves every period at 0.
            FitChartBuilder chartDataContainer = FitDataHelper.loadChartData(
                    context,goalHistoryQueryBuilder.build(),dateRange,account,prefs,
                    null,null,null,errorState);
            com.github.mikephil.charting.data.DataSet barData = null;
            if (chartDataContainer != null) barData = chartDataContainer.getBarData();

            // Walks from the current period backwards. Start and end are recomputed from
            // workingTime on each pass, so every record carries real period bounds even though its
            // value comes from the bar position.
            for (int day=0;day<days;day++) {
                long startTime = getStartTime(workingTime, TimeUnit.MILLISECONDS, firstDayOfWeek);
                long endTime = getEndTime(workingTime, TimeUnit.MILLISECONDS, firstDayOfWeek);
                float ret = 0;
                if (barData != null){
                    int size = barData.getEntryCount();
                    // The current period (day 0) matches the bar with the highest x. Period `day`
                    // matches x = days-1-day; for example, with days = 7, day 0 maps to x 6 and
                    // day 6 to x 0.
                    int entryIndex = Math.abs(day-days+1);
                    // Linear search: the first bar with that x wins, and a missing bar leaves the
                    // value at 0.
                    for(int i=0;i<size;i++){
                        com.github.mikephil.charting.data.BarEntry entry = (com.github.mikephil.charting.data.BarEntry) barData.getEntryForIndex(i);
                        if (entry != null && entry.getX() == entryIndex){
                            ret = entry.getY();
                            // Dividing by the factor for distanceUnit undoes the scaling that
                            // MetricGoalProgress.getCurrentValue applies, so both use the same
                            // unit index.
                            if (metricObjective.dataTypeIndex == 5){
                                ret = ret / FitChartBuilder.metricFactors[distanceUnit];
                            }
                            break;
                        }
                    }
                }
                progressList.add(day,
                        new MetricGoalProgress(
                                ret,
                                metricObjective.getUnits(distanceUnit),
                                startTime,
                                endTime,
                                metricObjective.dataTypeIndex
                        )
                );

                // Steps back one period for the next record.
                workingTime = decrementCurrentTime(workingTime);
            }
            // The new list replaces the old one as a whole, with index 0 as the current period.
            metricGoalProgressList = progressList;
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_DURATION){
            List<DurationGoalProgress> progressList = new ArrayList<>();

            ChartOptions.Builder goalHistoryQueryBuilder = new ChartOptions.Builder(dateRange);
            // Duration goals always query page size 6, whatever the objective, and pass no
            // exercise hints.
            goalHistoryQueryBuilder.setPageSize(6);
            goalHistoryQueryBuilder.setPageIndex(0);
            goalHistoryQueryBuilder.setColumnCount(minClip);
            goalHistoryQueryBuilder.setRowCount(maxClip);
            goalHistoryQueryBuilder.setSelectedIds(activityType);
            goalHistoryQueryBuilder.setExcludedIds(new ArrayList<Integer>());

            FitChartBuilder chartDataContainer = FitDataHelper.loadChartData(
                    context,goalHistoryQueryBuilder.build(),dateRange,account,prefs,
                    null,null,null,errorState);
            com.github.mikephil.charting.data.DataSet barData = null;
            if (chartDataContainer != null) barData = chartDataContainer.getBarData();

            // Same backward walk and bar matching as the metric branch, with no unit scaling.
            for (int day=0;day<days;day++) {
                long startTime = getStartTime(workingTime, TimeUnit.MILLISECONDS, firstDayOfWeek);
                long endTime = getEndTime(workingTime, TimeUnit.MILLISECONDS, firstDayOfWeek);
                float ret = 0;
                if (barData != null){
                    int size = barData.getEntryCount();
                    int entryIndex = Math.abs(day-days+1);
                    for(int i=0;i<size;i++){
                        com.github.mikephil.charting.data.BarEntry entry = (com.github.mikephil.charting.data.BarEntry) barData.getEntryForIndex(i);
                        if (entry != null && entry.getX() == entryIndex){
                            ret = entry.getY();
                            break;
                        }
                    }
                }
                // The bar value is truncated to a long.
                progressList.add(day, new DurationGoalProgress((long)ret,startTime, endTime));

                workingTime = decrementCurrentTime(workingTime);
            }
            durationGoalProgressList = progressList;
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_FREQUENCY){
            List<FrequencyGoalProgress> progressList = new ArrayList<>();
            for (int day=0;day<days;day++) {

                long startTime = getStartTime(workingTime, TimeUnit.MILLISECONDS, firstDayOfWeek);
                long endTime = getEndTime(workingTime, TimeUnit.MILLISECONDS, firstDayOfWeek);
                // One Fitness query per period, so `days` periods cost `days` sequential waits of
                // up to 20 seconds each.
                ArrayList<FrequencyGoalProgress> progress =
                        getFrequencyGoalProgress(startTime,endTime, account, context, prefs);
                // An empty result means the query failed or timed out. The period is then recorded
                // as 0, so the list keeps one entry per period.
                if (progress.size() > 0){
                    progressList.add(progress.get(0));
                }else{
                    progressList.add(new FrequencyGoalProgress(0,startTime,endTime));
                }

                workingTime = decrementCurrentTime(workingTime);
            }
            frequencyGoalProgressList = progressList;
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_TARGET){
            // Target goals ignore recurrence and `days`: they use a two-day default range and
            // store a single progress record.
            dateRange = GoalsViewModel.createDefaultRange(currentTime,context,2);

            ChartOptions.Builder goalHistoryQueryBuilder = new ChartOptions.Builder(dateRange);
            goalHistoryQueryBuilder.setPageSize(targetObjective.dataTypeIndex);
            goalHistoryQueryBuilder.setPageIndex(0);
            // Fixed values 4 and 0 replace the per-recurrence clip values used by the other
            // branches.
            goalHistoryQueryBuilder.setColumnCount(4);
            goalHistoryQueryBuilder.setRowCount(0);
            goalHistoryQueryBuilder.setSelectedIds(activityType);
            goalHistoryQueryBuilder.setHints(exerciseTypes);
            goalHistoryQueryBuilder.setExcludedIds(new ArrayList<Integer>());
            // The objective's start time, already clamped to now by getStartTime, is passed
            // through setTimeout.
            goalHistoryQueryBuilder.setTimeout(targetObjective.getStartTime());
            FitChartBuilder chartDataContainer = FitDataHelper.loadChartData(
                    context,goalHistoryQueryBuilder.build(),dateRange,account,prefs,
                    null,null,null,errorState);
            float ret = 0;
            float valueAtStartTime = 0;
            com.github.mikephil.charting.data.DataSet barData = null;
            if (chartDataContainer != null) barData = chartDataContainer.getBarData();

            int last;
            // The last bar holds the most recent value, and the container's primaryLimit is taken
            // as the value at the goal's start. Without bars, both stay 0.
            if (barData != null && (last = barData.getEntryCount()) > 0){
                ret = ((com.github.mikephil.charting.data.BarEntry) barData.getEntryForIndex(last-1)).getY();
                valueAtStartTime = chartDataContainer.primaryLimit;
            }
            // Data indexes 8 and 15 always use unit index 0 for their label.
            int unitIndex = distanceUnit;
            if (targetObjective.dataTypeIndex == 8 || targetObjective.dataTypeIndex == 15){
                unitIndex = 0;
            }
            targetGoalProgress = new TargetGoalProgress(ret,targetObjective.getUnits(unitIndex),currentTime.getTimeInMillis(),targetObjective.dataTypeIndex, valueAtStartTime);
            // Also copied into the objective, so getDescription can show the change from the
            // starting value.
            targetObjective.setValueAtStartTime(valueAtStartTime);
        }

        // Reached for every objective type, including 0, once the branch above has finished.
        needProgressUpdate = false;
    }

    /**
     * Returns durations for [startTime, endTime]. An all-sleep activity list takes the
     * session-and-segment path when AppSettings.isPreferenceEnabled(context) is true; every other
     * list is summed from aggregated activity points. An empty result means the read failed or, on
     * the sleep path, that there was no data.
     */
    private ArrayList<DurationGoalProgress> getDurationGoalProgress(long startTime, long endTime, GoogleSignInAccount account, Context context, AppSettings prefs){

        boolean sync = AppSettings.isPreferenceEnabled(context);
        if (isSleepActivityFromInt(activityType) && sync){
            return getSleepDurationGoalProgress2(startTime,endTime, account, context, prefs, null);
        }else{
            ArrayList<DurationGoalProgress> returnList = new ArrayList<>();

            // types may be replaced below, so the fitnessActivityTypes field itself is never
            // changed here.
            ArrayList<String> types = fitnessActivityTypes;
            // Plain "sleep" alone is widened to the four pure sleep strings; the awake string
            // stays excluded.
            if (types.size() == 1 && types.get(0).equals("sleep")){
                types = getPureSleepActivitiesStrings();
            }

            boolean isSleepActivity = isSleepActivity(types);
            // Sleep queries run over [start - offset, end - offset], and bucket bounds are shifted
            // forward by the same amount before they are stored.
            long offset = prefs.getMillisUntilNextReminder();
            long startDay;
            long endDay;
            if (isSleepActivity){
                startDay = startTime - offset;
                endDay = endTime - offset;
            }else {
                startDay = startTime;
                endDay = endTime;
            }

            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(startDay);
            // Bucket length in days for non-sleep queries: 1, 7, or the number of days in the
            // start month (for example 29 for a leap February), so one bucket spans one period.
            int maxCount = 1;
            if (recurrenceUnit == 2) maxCount = 7;
            else if (recurrenceUnit == 3)
                maxCount = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);

            DataReadRequest.Builder rr = new DataReadRequest.Builder();
            // Sleep is bucketed per 24 hours, which is what lets weekly and monthly goals be
            // averaged over the days with data below.
            if (isSleepActivity) rr.bucketByTime(24,TimeUnit.HOURS);
            else rr.bucketByTime(maxCount,TimeUnit.DAYS);
            // Aggregates the chart tables' entry 6 field type into its aggregate type; each
            // point's duration is then read as an int through fieldKeysStatic[6].
            rr.aggregate(FitChartBuilder.fieldTypes[6], FitChartBuilder.dataTypes[6]);
            rr.setTimeRange(startDay,endDay,TimeUnit.MILLISECONDS);
            rr.enableServerQueries();
            DataReadRequest request = rr.build();

            DataReadResponse buckets;
            Task<DataReadResponse> ret =
                    Fitness.getHistoryClient(context, account).readData(request);
            // Blocks for up to 20 seconds, so this must not run on the main thread. Any failure or
            // timeout returns the empty list.
            try {
                buckets = Tasks.await(ret, 20,TimeUnit.SECONDS);
            } catch (Exception e) {
                return returnList;
            }

            List<DataSet> dataSets;
            long sumDurationSleep=0;
            long numSumDurationSleep=0;
            // For sleep, bucket bounds are moved forward by the offset, so stored periods match
            // unshifted times.
            for (Bucket bucket : buckets.getBuckets()){
                long start = bucket.getStartTime(TimeUnit.MILLISECONDS);
                long finish = bucket.getEndTime(TimeUnit.MILLISECONDS);
                if (isSleepActivity){
                    start += offset;
                    finish += offset;
                }

                long duration = 0;
                dataSets = bucket.getDataSets();
                for (DataSet dataSet : dataSets){
                    if(!dataSet.isEmpty()){
                        List<DataPoint> dataPoints = dataSet.getDataPoints();
                        for (DataPoint dataPoint : dataPoints){
                            // Only points whose activity string is in types add their duration.
                            if (types.contains(dataPoint.getValue(Field.FIELD_ACTIVITY).asActivity())){
                                duration += dataPoint.getValue(FitChartBuilder.fieldKeysStatic[6]).asInt();
                            }
                        }
                    }
                }

                if (isSleepActivity && (recurrenceUnit == 2 || recurrenceUnit == 3)){
                    // weekly and monthly sleep goals use the average of the days with data
                    if (duration!=0){
                        // Running mean over days with data. For example, after days of 6 h and 8 h
                        // the value is (6h*1 + 8h)/2 = 7 h; integer division truncates.
                        numSumDurationSleep++;
                        if (numSumDurationSleep>1)
                            sumDurationSleep = ((sumDurationSleep*(numSumDurationSleep-1))+duration)/numSumDurationSleep;
                        else sumDurationSleep = duration;
                    }
                }else{
                    returnList.add(new DurationGoalProgress(duration, start, finish));
                }
            }

            // Weekly and monthly sleep produce one record over the whole window, moved forward by
            // the offset again.
            if (isSleepActivity && (recurrenceUnit == 2 || recurrenceUnit == 3))
                returnList.add(new DurationGoalProgress(sumDurationSleep,startDay+offset,endDay+offset));
            return returnList;
        }
    }

    /**
     * Reads raw sleep segments for the window shifted back by the offset. It returns one record
     * holding the average daily sleep over the days that had any, or an empty list when the read
     * fails or finds no points.
     */
    private ArrayList<DurationGoalProgress> getSleepDurationGoalProgress(long startDay, long endDay, GoogleSignInAccount account, Context context, AppSettings prefs){
        ArrayList<DurationGoalProgress> returnList = new ArrayList<>();

        long offset = prefs.getMillisUntilNextReminder();
        DataReadRequest.Builder rr = new DataReadRequest.Builder();
        rr.read(DataType.TYPE_SLEEP_SEGMENT);
        rr.setTimeRange(startDay - offset,endDay - offset,TimeUnit.MILLISECONDS);
        rr.enableServerQueries();
        DataReadRequest request = rr.build();

        DataReadResponse readResult;
        Task<DataReadResponse> ret =
                Fitness.getHistoryClient(context, account).readData(request);
        try {
            readResult = Tasks.await(ret, 20,TimeUnit.SECONDS);
        } catch (Exception e) {
            return returnList;
        }

        DataSet dataSet = readResult.getDataSet(DataType.TYPE_SLEEP_SEGMENT);
        Calendar dayCal = Calendar.getInstance();
        List<DataPoint> dataPoints = dataSet.getDataPoints();
        int size = dataPoints.size();
        long summary_awake_sleep_duration = 0;
        long summary_sleep_sleep_duration = 0;
        long summary_out_of_bed_duration = 0;
        long summary_light_sleep_duration = 0;
        long summary_deep_sleep_duration = 0;
        long summary_rem_sleep_duration = 0;
        long dayEnd = 0;
        int numSumDurationSleep = 0;
        long averageDurationSleep = 0;
        for (int i = 0; i < size; i++){
            boolean isLast = i == size - 1;
            DataPoint dataPoint = dataPoints.get(i);
            // Segment types are summed into separate per-day counters, in seconds, following the
            // counter names: 1 awake, 2 sleep, 3 out of bed, 4 light, 5 deep, 6 rem.
            int segmentType = dataPoint.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
            long segmentStart = dataPoint.getStartTime(TimeUnit.SECONDS);
            long segmentEnd = dataPoint.getEndTime(TimeUnit.SECONDS);
            // The start, shifted forward by the offset, decides which day the segment belongs to.
            long pointTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS) + offset;
            switch (segmentType){
                case 1:
                    summary_awake_sleep_duration += segmentEnd - segmentStart;
                    break;
                case 2:
                    summary_sleep_sleep_duration += segmentEnd - segmentStart;
                    break;
                case 3:
                    summary_out_of_bed_duration += segmentEnd - segmentStart;
                    break;
                case 4:
                    summary_light_sleep_duration += segmentEnd - segmentStart;
                    break;
                case 5:
                    summary_deep_sleep_duration += segmentEnd - segmentStart;
                    break;
                case 6:
                    summary_rem_sleep_duration += segmentEnd - segmentStart;
                    break;
                default:
                    break;
            }
            // a new day starts: close the counters of the previous one
            if (pointTime > dayEnd || isLast){
                // dayEnd starts at 0, so the first point only opens a day. After that, a point
                // past dayEnd, or the last point, closes the accumulated day, whose counters
                // already include the current point's segment.
                if (dayEnd > 0 || isLast){
                    // sumDurationsWithSleep combines the counters according to activityType; the
                    // result in seconds is turned into milliseconds.
                    long dayDuration = FitChartBuilder.sumDurationsWithSleep(summary_deep_sleep_duration, summary_light_sleep_duration, summary_rem_sleep_duration, summary_awake_sleep_duration, summary_out_of_bed_duration, summary_sleep_sleep_duration, activityType) * 1000L;
                    if (dayDuration > 0){
                        numSumDurationSleep++;
                        averageDurationSleep = ((averageDurationSleep*(numSumDurationSleep-1))+dayDuration)/numSumDurationSleep;
                    }
                    summary_deep_sleep_duration = 0;
                    summary_light_sleep_duration = 0;
                    summary_rem_sleep_duration = 0;
                    summary_awake_sleep_duration = 0;
                    summary_out_of_bed_duration = 0;
                    summary_sleep_sleep_duration = 0;
                }
                // The last point ends the scan with one record spanning the unshifted
                // startDay..endDay.
                if (isLast){
                    returnList.add(new DurationGoalProgress(averageDurationSleep, startDay, endDay));
                    return returnList;
                }
                // The next boundary is 23:59:59.999 of this point's day.
                dayCal.setTimeInMillis(pointTime);
                dayCal.set(dayCal.get(Calendar.YEAR), dayCal.get(Calendar.MONTH), dayCal.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
                dayCal.set(Calendar.MILLISECOND, 999);
                dayEnd = dayCal.getTimeInMillis();
            }
        }
        return returnList;
    }

    /**
     * Loads per-session sleep aggregates and raw sleep segments for the window shifted back by the
     * offset, then lets addDurationGoalProgressToList merge them into one average record. A failed
     * segment read returns an empty list.
     */
    private ArrayList<DurationGoalProgress> getSleepDurationGoalProgress2(long startDay, long endDay, GoogleSignInAccount account, Context context, AppSettings prefs, FitDataHelper.ErrorState errorState){
        ArrayList<DurationGoalProgress> returnList = new ArrayList<>();

        long offset = prefs.getMillisUntilNextReminder();
        long startTime = startDay - offset;
        long endTime = endDay - offset;
        final ArrayList<FitDataHelper.SleepAggregate> activitiesMillis = FitDataHelper.readAggregatedSleepPerSession(startTime,endTime, account, context, false, errorState);

        DataReadRequest.Builder rr = new DataReadRequest.Builder();
        rr.read(DataType.TYPE_SLEEP_SEGMENT);
        rr.setTimeRange(startTime,endTime,TimeUnit.MILLISECONDS);
        rr.enableServerQueries();
        DataReadRequest request = rr.build();

        DataSet dataSet;
        final DataReadResponse readResult;
        Task<DataReadResponse> ret =
                Fitness.getHistoryClient(context, account).readData(request);
        try {
            readResult = Tasks.await(ret, 20,TimeUnit.SECONDS);
        } catch (Exception e) {
            return returnList;
        }

        dataSet = readResult.getDataSet(DataType.TYPE_SLEEP_SEGMENT);

        addDurationGoalProgressToList(returnList, dataSet, activitiesMillis, offset, context, startDay, endDay);
        return returnList;
    }

    /**
     * Merges two streams ordered by day. One is the sleep session totals in durationMillis, walked
     * with FitChartBuilder.findSegment, where a nextIndex of -1 marks the end; the other is
     * segment data points grouped by end of day. Each finished day goes through addDailyCounters,
     * and one record holding the resulting average is appended. Session totals are used only when
     * activityType contains index 80 (plain sleep).
     */
    private void addDurationGoalProgressToList(ArrayList<DurationGoalProgress> durationGoalProgressList, DataSet dataSet2, ArrayList<FitDataHelper.SleepAggregate> durationMillis, long offset, Context context, long startDay, long endDay) {

        boolean isSleep = activityType.contains(SLEEP);

        if (dataSet2 != null && !dataSet2.isEmpty() || (durationMillis != null && durationMillis.size() != 0)){
            Calendar myCal = Calendar.getInstance();
            long summary_deep_sleep_duration = 0;
            long summary_light_sleep_duration = 0;
            long summary_rem_sleep_duration = 0;
            long summary_awake_sleep_duration = 0;
            long summary_out_of_bed_duration = 0;

            // Reset here so the average covers only this call.
            avg_dailyConterLeft=0;
            validAggrCountersLeft=0;

            durationMillis.size();
            long sleepSegmentEnd = 0;
            // End of the day of the first session, compared with dayTime below to skip sessions
            // that end before the segment data starts.
            if (isSleep){
                sleepSegmentEnd = FitChartBuilder.findSegment(durationMillis,0,offset,context).dayEnd;
            }

            List<DataPoint> dataPoints = dataSet2.getDataPoints();
            long dayTime = 0;
            // dayTime is the end of the day of the first point after shifting it forward by the
            // offset; with no points it stays 0.
            if (dataPoints.size()>0){
                dayTime = FitChartBuilder.endOfDay(myCal, dataPoints.get(0).getStartTime(TimeUnit.MILLISECONDS) + offset);
            }

            // sessionSleepDuration holds the session total fetched last. In the loops below it is
            // folded into a day before the next session is fetched.
            long sessionSleepDuration = 0;
            int durationMillisCounter = 0;
            boolean wasSleepDataProcessed = false;
            // consume the sleep sessions ending before the first day with segment data
            if (isSleep && sleepSegmentEnd < dayTime){
                // The first pass adds 0, because no session has been fetched yet; each later pass
                // adds the previous session's total.
                do {
                    FitChartBuilder.SegmentResult sleepSegment = FitChartBuilder.findSegment(durationMillis,durationMillisCounter,offset,context);
                    sleepSegmentEnd = sleepSegment.dayEnd;
                    addDailyCounters(0,0,0,0,0,sessionSleepDuration);
                    durationMillisCounter = sleepSegment.nextIndex;
                    sessionSleepDuration = sleepSegment.totalDuration;
                }while (sleepSegmentEnd < dayTime && durationMillisCounter != -1);
                wasSleepDataProcessed = true;
            }

            dataPoints = dataSet2.getDataPoints();
            int dataPointsSize = dataPoints.size();
            int segmentType = 0;
            long segmentStart = 0;
            long segmentEnd = 0;
            if (dataPointsSize > 0){
                DataPoint dataPoint = dataPoints.get(0);
                segmentType = dataPoint.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
                segmentStart = dataPoint.getStartTime(TimeUnit.SECONDS);
                segmentEnd = dataPoint.getEndTime(TimeUnit.SECONDS);
                dataPoint.getStartTime(TimeUnit.MILLISECONDS);
            }
            int dataPointCounter = 0;
            // One pass per data point. Sessions are first attached to the current day, then the
            // point's segment is added to the counters, and finally the next point is read and the
            // day is closed if that point starts after dayTime.
            while (dataPointCounter < dataPointsSize) {

                if (isSleep){
                    // consume the sleep sessions ending before the end of the current day
                    while (sleepSegmentEnd < dayTime && durationMillisCounter != -1) {
                        FitChartBuilder.SegmentResult sleepSegment = FitChartBuilder.findSegment(durationMillis, durationMillisCounter,offset,context);
                        durationMillisCounter = sleepSegment.nextIndex;
                        sessionSleepDuration = sleepSegment.totalDuration;
                        sleepSegmentEnd = sleepSegment.dayEnd;

                        if (sleepSegmentEnd < dayTime){
                            addDailyCounters(summary_deep_sleep_duration,summary_light_sleep_duration,summary_rem_sleep_duration,summary_awake_sleep_duration,summary_out_of_bed_duration,sessionSleepDuration);
                        }

                        wasSleepDataProcessed = true;
                    }
                }

                if (isSleep && sleepSegmentEnd < dayTime && durationMillisCounter != -1) {
                    do {
                        FitChartBuilder.SegmentResult sleepSegment = FitChartBuilder.findSegment(durationMillis,durationMillisCounter,offset,context);
                        sleepSegmentEnd = sleepSegment.dayEnd;
                        addDailyCounters(summary_deep_sleep_duration,summary_light_sleep_duration,summary_rem_sleep_duration,summary_awake_sleep_duration,summary_out_of_bed_duration,sessionSleepDuration);
                        durationMillisCounter = sleepSegment.nextIndex;
                        sessionSleepDuration = sleepSegment.totalDuration;
                    }while (sleepSegmentEnd < dayTime && durationMillisCounter != -1);
                    wasSleepDataProcessed = true;
                }

                // a session ending exactly at the end of the day belongs to this day
                if (sleepSegmentEnd == dayTime && durationMillisCounter != -1 && !wasSleepDataProcessed){
                    // wasSleepDataProcessed lets only one such session attach per day; it is reset
                    // when a new day starts.
                    FitChartBuilder.SegmentResult sleepSegment = FitChartBuilder.findSegment(durationMillis,durationMillisCounter,offset,context);
                    sleepSegmentEnd = sleepSegment.dayEnd;
                    durationMillisCounter = sleepSegment.nextIndex;
                    sessionSleepDuration = sleepSegment.totalDuration;
                    wasSleepDataProcessed = true;
                }

                // Type 2 and unknown types are not summed here; the other counters take seconds,
                // like getSleepDurationGoalProgress.
                switch (segmentType){
                    case 1:
                        summary_awake_sleep_duration += segmentEnd - segmentStart;
                        break;
                    case 3:
                        summary_out_of_bed_duration += segmentEnd - segmentStart;
                        break;
                    case 4:
                        summary_light_sleep_duration += segmentEnd - segmentStart;
                        break;
                    case 5:
                        summary_deep_sleep_duration += segmentEnd - segmentStart;
                        break;
                    case 6:
                        summary_rem_sleep_duration += segmentEnd - segmentStart;
                        break;
                }

                dataPointCounter++;
                if (dataPointCounter >= dataPointsSize) {
                    break;
                }
                DataPoint dataPoint = dataPoints.get(dataPointCounter);
                segmentType = dataPoint.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
                segmentStart = dataPoint.getStartTime(TimeUnit.SECONDS);
                segmentEnd = dataPoint.getEndTime(TimeUnit.SECONDS);
                // The next point's start, shifted forward by the offset, decides whether it still
                // belongs to the current day.
                long finish = dataPoint.getStartTime(TimeUnit.MILLISECONDS) + offset;

                // Closing a day passes the segment sums and the current session total, then moves
                // dayTime to the end of the new point's day and clears every counter.
                if (finish > dayTime){
                    addDailyCounters(summary_deep_sleep_duration,summary_light_sleep_duration,summary_rem_sleep_duration,summary_awake_sleep_duration,summary_out_of_bed_duration,sessionSleepDuration);
                    dayTime = FitChartBuilder.endOfDay(myCal, finish);
                    sessionSleepDuration = 0;
                    summary_deep_sleep_duration = 0;
                    summary_light_sleep_duration = 0;
                    summary_rem_sleep_duration = 0;
                    summary_awake_sleep_duration = 0;
                    summary_out_of_bed_duration = 0;

                    wasSleepDataProcessed = false;
                }
            }

            //consume the sleep sessions AFTER the last activity data entry of the last grouped day
            if (isSleep && durationMillisCounter != -1){
                // As in the first loop, each pass adds the total fetched on the previous pass,
                // here together with the last day's segment sums.
                do {
                    FitChartBuilder.SegmentResult sleepSegment = FitChartBuilder.findSegment(durationMillis, durationMillisCounter,offset,context);
                    addDailyCounters(summary_deep_sleep_duration,summary_light_sleep_duration,summary_rem_sleep_duration,summary_awake_sleep_duration,summary_out_of_bed_duration,sessionSleepDuration);
                    durationMillisCounter = sleepSegment.nextIndex;
                    sessionSleepDuration = sleepSegment.totalDuration;
                }while (durationMillisCounter != -1);
            }

            // Closes the last day.
            addDailyCounters(summary_deep_sleep_duration,summary_light_sleep_duration,summary_rem_sleep_duration,summary_awake_sleep_duration,summary_out_of_bed_duration,sessionSleepDuration);

            // avg_dailyConterLeft is already in milliseconds; the record spans the unshifted
            // startDay..endDay.
            durationGoalProgressList.add(new DurationGoalProgress(avg_dailyConterLeft,startDay,endDay));
        }
    }

    /**
     * Folds one day into the running average when its summed duration is positive.
     * sumActivityDurations returns seconds, hence the factor 1000. Example: an average of 7 h over
     * 2 days plus a 4 h day gives (7h*2 + 4h)/3 = 6 h.
     */
    private void addDailyCounters(long summary_deep_sleep_duration, long summary_light_sleep_duration, long summary_rem_sleep_duration, long summary_awake_sleep_duration, long summary_out_of_bed_duration, long sessionSleepDuration){
        long activityDuration;
        activityDuration = (FitChartBuilder.sumActivityDurations(summary_deep_sleep_duration,summary_light_sleep_duration,summary_rem_sleep_duration,summary_awake_sleep_duration,summary_out_of_bed_duration,sessionSleepDuration, activityType))*1000L;
        if (activityDuration > 0){
            validAggrCountersLeft++;
            avg_dailyConterLeft = ((avg_dailyConterLeft*(validAggrCountersLeft-1))+activityDuration)/validAggrCountersLeft;
        }
    }

    /**
     * Counts occurrences of the goal's activities in [startTime, endTime]. It returns a
     * one-element list, or an empty list if the read fails or does not finish within 20 seconds.
     */
    private ArrayList<FrequencyGoalProgress> getFrequencyGoalProgress(long startTime, long endTime, GoogleSignInAccount account, Context context, AppSettings prefs){
        int frequencyCount = 0;

        // Integer settings read by key. Key 29 equal to 1 selects session counting. Key 28 gives
        // the minimum activity-segment length and key 30 the minimum gap between occurrences; both
        // pass through WearSyncHelper.toSeconds, and the gap is then turned into milliseconds.
        boolean sessionsFrequency = prefs.getIntSettingFromPrefs("29") == 1;
        int aggregationFrequencyDuration = WearSyncHelper.toSeconds(prefs.getIntSettingFromPrefs("28"));
        int frequencySeparation = WearSyncHelper.toSeconds(prefs.getIntSettingFromPrefs("30"))*1000;

        ArrayList<FrequencyGoalProgress> returnList = new ArrayList<>();

        DataReadRequest.Builder rr = new DataReadRequest.Builder();
        rr.aggregate(FitChartBuilder.fieldTypes[6], FitChartBuilder.dataTypes[6]);
        rr.setTimeRange(startTime,endTime,TimeUnit.MILLISECONDS);
        rr.enableServerQueries();
        // Session mode buckets by sessions of at least 1 second; otherwise buckets are activity
        // segments of at least the configured length.
        if (sessionsFrequency) rr.bucketBySession(1, TimeUnit.SECONDS);
        else rr.bucketByActivitySegment(aggregationFrequencyDuration,TimeUnit.SECONDS);
        DataReadRequest request = rr.build();

        DataReadResponse buckets;
        Task<DataReadResponse> ret =
                Fitness.getHistoryClient(context, account).readData(request);
        try {
            buckets = Tasks.await(ret, 20,TimeUnit.SECONDS
            );
        } catch (Exception e) {
            return returnList;
        }

        List<DataSet> dataSets;
        long prevEnd = 0;
        Session session;
        // prevEnd carries across buckets, so the separation rule also applies between neighbouring
        // segments in different buckets.
        for (Bucket bucket : buckets.getBuckets()){
            dataSets = bucket.getDataSets();

            // Each session whose activity is one of the goal's strings counts once.
            if (sessionsFrequency){
                session = bucket.getSession();
                if(session != null){
                    String sessionName = session.getName();
                    long sessionStartTimeMillis = session.getStartTime(TimeUnit.MILLISECONDS);
                    long sessionEndTimeMillis = session.getEndTime(TimeUnit.MILLISECONDS);
                    int validity = 0;
                    String activityType = session.getActivity();

                    if (activityType != null && (fitnessActivityTypes.contains(activityType))){
                        frequencyCount++;
                    }
                }
            }else{
                if (dataSets != null){
                    for (DataSet dataSet : dataSets){
                        if (!dataSet.isEmpty()){
                            List<DataPoint> dataPoints = dataSet.getDataPoints();
                            for (DataPoint dataPoint : dataPoints){
                                String activityType = dataPoint.getValue(Field.FIELD_ACTIVITY).asActivity();

                                if (activityType != null && (fitnessActivityTypes.contains(activityType))){
                                    long start = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
                                    // A matching point counts only if it starts more than
                                    // frequencySeparation after the previous matching point ended.
                                    // Example with a 10 minute gap: points 10:00-10:20,
                                    // 10:25-10:40 and 11:00-11:10 count 2, because 10:25 falls
                                    // within 10 minutes of 10:20.
                                    if (start > prevEnd + frequencySeparation) frequencyCount++;
                                    prevEnd = dataPoint.getEndTime(TimeUnit.MILLISECONDS);
                                }
                            }
                        }
                    }
                }
            }
        }
        // The count is added even when it is zero, so a successful read always yields exactly one
        // record.
        returnList.add(new FrequencyGoalProgress(frequencyCount,startTime,endTime));
        return returnList;
    }

    /**
     * Computes metric progress directly from the Fitness History API. It yields one record per
     * time bucket, or one summed record when filtering by activity or counting hourly thresholds.
     * firstThreshold and secondThreshold apply only to data index 9 (Active hours).
     */
    private ArrayList<MetricGoalProgress> getMetricGoalProgress(long startTime, long endTime, int unitIndex, int firstThreshold, int secondThreshold, GoogleSignInAccount account, Context context){
        Calendar startCal = Calendar.getInstance();
        startCal.setTimeInMillis(startTime);
        ArrayList<MetricGoalProgress> returnList = new ArrayList<>();
        // Bucket length in days per recurrence, computed like maxCount in getDurationGoalProgress.
        int bucketDays = 1;
        if (recurrenceUnit == 2) bucketDays = 7;
        else if (recurrenceUnit == 3) bucketDays = startCal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // inside the current period the query stops now
        long queryEnd = System.currentTimeMillis();
        if (startTime >= queryEnd || endTime <= queryEnd) queryEnd = endTime;

        DataReadRequest.Builder rr = new DataReadRequest.Builder();
        // Data indexes 3 (Steps) and 9 (Active hours) read the estimated-steps stream built below,
        // instead of the default chart field type.
        if (metricObjective.dataTypeIndex != 3 && metricObjective.dataTypeIndex != 9){
            rr.aggregate(metricObjective.getDataType(), FitChartBuilder.dataTypes[metricObjective.dataTypeIndex]);
        }else{
            com.google.android.gms.fitness.data.DataSource.Builder sourceBuilder = new com.google.android.gms.fitness.data.DataSource.Builder();
            sourceBuilder.setDataType(DataType.TYPE_STEP_COUNT_DELTA);
            sourceBuilder.setType(1);
            sourceBuilder.setAppPackageName("com.google.android.gms");
            sourceBuilder.setStreamName("estimated_steps");
            com.google.android.gms.fitness.data.DataSource estimatedSteps = sourceBuilder.build();
            // Active hours puts steps and the data index 2 (Move Minutes) field in the same
            // request, so each hourly bucket can be tested against both thresholds.
            if (metricObjective.dataTypeIndex == 9){
                rr.aggregate(estimatedSteps, FitChartBuilder.dataTypes[3]);
                rr.aggregate(FitChartBuilder.fieldTypes[2], FitChartBuilder.dataTypes[2]);
            }else{
                rr.aggregate(estimatedSteps, FitChartBuilder.dataTypes[metricObjective.dataTypeIndex]);
            }
        }
        // Hourly buckets for active hours, day buckets when there is no activity filter, and
        // otherwise buckets per activity type, so activities that do not match can be skipped.
        if (metricObjective.dataTypeIndex == 9) rr.bucketByTime(1, TimeUnit.HOURS);
        else if (activityType.size() == 0) rr.bucketByTime(bucketDays, TimeUnit.DAYS);
        else rr.bucketByActivityType(1, TimeUnit.MILLISECONDS);
        rr.setTimeRange(startTime, queryEnd, TimeUnit.MILLISECONDS);
        rr.enableServerQueries();
        DataReadRequest request = rr.build();

        DataReadResponse buckets;
        Task<DataReadResponse> ret =
                Fitness.getHistoryClient(context, account).readData(request);
        try {
            buckets = Tasks.await(ret, 20, TimeUnit.SECONDS);
        } catch (Exception e) {
            return returnList;
        }

        boolean hasActivityBuckets = false;
        boolean firstReached = false;
        boolean secondReached = false;
        float value = 0;
        for (Bucket bucket : buckets.getBuckets()){
            // Buckets of type 3 carry an activity. Those whose activity is not in
            // fitnessActivityTypes are skipped, and the presence of such buckets switches the
            // result to one summed record.
            if (bucket.getBucketType() == 3){
                String bucketActivity = bucket.getActivity();
                hasActivityBuckets = true;
                if (bucketActivity == null || !fitnessActivityTypes.contains(bucketActivity)) continue;
            }
            for (DataSet dataSet : bucket.getDataSets()){
                if (!dataSet.isEmpty()){
                    for (DataPoint dataPoint : dataSet.getDataPoints()){
                        // Index 2 values are compared with firstThreshold and index 3 values with
                        // secondThreshold; a value at or above either one marks the hour.
                        if (metricObjective.dataTypeIndex == 9){
                            String name = dataSet.getDataType().getName();
                            if (name.equals(FitChartBuilder.dataTypeNames[2])){
                                if (dataPoint.getValue(FitChartBuilder.fieldKeysStatic[2]).asInt() >= firstThreshold) firstReached = true;
                            }else if (name.equals(FitChartBuilder.dataTypeNames[3]) && dataPoint.getValue(FitChartBuilder.fieldKeysStatic[3]).asInt() >= secondThreshold){
                                secondReached = true;
                            }
                        }else{
                            // Values are summed as float or int according to the chart tables'
                            // isFloatField flag.
                            value += FitChartBuilder.isFloatField[metricObjective.dataTypeIndex]
                                    ? dataPoint.getValue(FitChartBuilder.fieldKeysStatic[metricObjective.dataTypeIndex]).asFloat()
                                    : dataPoint.getValue(FitChartBuilder.fieldKeysStatic[metricObjective.dataTypeIndex]).asInt();
                        }
                    }
                }
            }
            // each hour reaching one of the thresholds counts once
            if (metricObjective.dataTypeIndex == 9){
                // Example: over three hours where the first meets one threshold, the second meets
                // none and the third meets the other, the result is 2.
                if (firstReached || secondReached) value += 1;
                firstReached = false;
                secondReached = false;
            }
            // Time buckets each produce one record and reset the sum, while activity buckets keep
            // adding to it.
            if (metricObjective.dataTypeIndex != 9 && bucket.getBucketType() != 3){
                long start = bucket.getStartTime(TimeUnit.MILLISECONDS);
                long finish = bucket.getEndTime(TimeUnit.MILLISECONDS);
                returnList.add(new MetricGoalProgress(value, metricObjective.getUnits(unitIndex), start, finish, metricObjective.dataTypeIndex));
                value = 0;
            }
        }
        // Active hours and activity-filtered metrics end with one record covering startTime to
        // queryEnd.
        if (metricObjective.dataTypeIndex == 9){
            returnList.add(new MetricGoalProgress(value, metricObjective.getUnits(unitIndex), startTime, queryEnd, metricObjective.dataTypeIndex));
        }else if (hasActivityBuckets){
            returnList.add(new MetricGoalProgress(value, metricObjective.getUnits(unitIndex), startTime, queryEnd, metricObjective.dataTypeIndex));
        }
        // The last record is stretched to the period end, because the query may have stopped at
        // the current time.
        if (returnList.size() > 0){
            MetricGoalProgress lastProgress = returnList.get(returnList.size() - 1);
            if (lastProgress.endTime < endTime) lastProgress.endTime = endTime;
        }
        return returnList;
    }

    /**
     * Builds the goal summary text. showAll=false collapses several activities or exercises to
     * "first++" and uses the short target wording. Example: a daily Steps goal of 10000 with no
     * activities gives "10000" plus the unit label plus " a day".
     */
    public String getDescription(int measureSystem, boolean showAll, Context context){
        String ret = "";

        // A null activity list yields an empty description.
        if (activityType == null)
            return ret;
        String activity = getActivityText(context, activityType, !showAll);

        if (objectiveType == Goals.OBJECTIVE_TYPE_METRIC){
            // Display index 4 (Distance) keeps one decimal through "#.#"; other metrics are cast
            // to int, so 7.9 shows as 7.
            if (getMetricObjective().getDataTypeNameIndex() == 4){
                DecimalFormat df = new DecimalFormat("#.#");
                if (activityType.size() == 0) ret = df.format(metricObjective.getgoalValue(measureSystem)) + metricObjective.getUnits(measureSystem) + getRecurranceString();
                else ret = activity + " " + df.format(metricObjective.getgoalValue(measureSystem)) + metricObjective.getUnits(measureSystem) + getRecurranceString();
            }else if ((getMetricObjective().getDataTypeNameIndex() == 6) ||(getMetricObjective().getDataTypeNameIndex() == 7)){
                // Exercise metrics describe exercises rather than activities, with a plain
                // "Exercises" prefix when none are chosen.
                if(exerciseTypes == null || exerciseTypes.size() == 0) ret = "Exercises " + (int)metricObjective.getgoalValue(measureSystem) + metricObjective.getUnits(measureSystem) + getRecurranceString();
                else ret = getExercisesText(context, exerciseTypes,!showAll) + " " + (int)metricObjective.getgoalValue(measureSystem) + metricObjective.getUnits(measureSystem) + getRecurranceString();
            }else{
                if (activityType.size() == 0) ret = String.valueOf((int)metricObjective.getgoalValue(measureSystem)) + metricObjective.getUnits(measureSystem) + getRecurranceString();
                else ret = activity + " " + String.valueOf((int)metricObjective.getgoalValue(measureSystem)) + metricObjective.getUnits(measureSystem) + getRecurranceString();
            }
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_DURATION){
            // Sleep duration goals with a weekly or monthly recurrence are worded as a daily
            // average, matching the averaged progress.
            if (isSleepActivityFromInt(activityType) && recurrenceUnit != 1){
                ret = activity + " daily average " + durationObjective.getUnits().trim() + getRecurranceString();
            }else {
                ret = activity + " " + durationObjective.getUnits().trim() + getRecurranceString();
            }
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_FREQUENCY){
            // Example: Walking with frequency 3 on a weekly recurrence gives "Walking 3 times a
            // week".
            ret = activity + " " + String.valueOf(frequencyObjective.frequency) + " " + frequencyObjective.getUnits() + getRecurranceString();
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_TARGET){
            // Target values are read with unit index 0, and the weight unit setting under key 48
            // decides how they are formatted.
            float currentWeight = targetObjective.getValueAtStartTime(0);
            float goalWeight = (float)targetObjective.getgoalValue(0);
            int weightUnits = AppSettings.getIntSetting("48", context);

            UnitFormatter format = new UnitFormatter(8,weightUnits);
            float weightDiff = -1;
            // weightDiff stays -1 when no starting value is known. A positive difference is weight
            // to gain, a negative one weight to lose.
            if (currentWeight>0) weightDiff = goalWeight - currentWeight;
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", Locale.US);

            int objective = targetObjective.getObjective();

            StringBuilder returnString = new StringBuilder();
            // Short form: only the objective verb and the goal, for example "Lose weight to "
            // followed by the formatted goal.
            if (!showAll){
                if (objective == Goals.TARGET_GAIN) returnString.append("Gain weight to ");
                else if (objective == Goals.TARGET_LOOSE) returnString.append("Lose weight to ");
                else returnString.append("Maintain weight ");
                returnString.append(format.format(goalWeight));
            }else{
                // The long form adds the amount to change, the start date and, when set, the end
                // date, each in US "MMM d" format.
                if (objective == TARGET_GAIN){
                    if (weightDiff != -1)returnString.append("Gain ").append(format.format(weightDiff)).append(" to ");
                    else returnString.append("Gain weight to ");
                    returnString.append(UnitFormatter.formatMeasure(goalWeight, 8, weightUnits));
                    returnString.append(" from ");
                    returnString.append(dateFormat.format(targetObjective.getStartTime()));
                    if(targetObjective.getEndTime()>0){
                        returnString.append(" to ");
                        returnString.append(dateFormat.format(targetObjective.getEndTime()));
                    }
                    returnString.append(".");
                }
                else if (objective == TARGET_LOOSE){
                    // weightDiff is negative for a loss, so it is negated to show a positive
                    // amount.
                    if (weightDiff != -1)returnString.append("Lose ").append(UnitFormatter.formatMeasure(weightDiff*-1, 8, weightUnits)).append(" to ");
                    else returnString.append("Lose weight to ");
                    returnString.append(UnitFormatter.formatMeasure(goalWeight, 8, weightUnits));
                    returnString.append(" from ");
                    returnString.append(dateFormat.format(targetObjective.getStartTime()));
                    if(targetObjective.getEndTime()>0){
                        returnString.append(" to ");
                        returnString.append(dateFormat.format(targetObjective.getEndTime()));
                    }
                    returnString.append(".");

                }
                else {
                    returnString.append("Maintain weight ").append(UnitFormatter.formatMeasure(goalWeight, 8, weightUnits));
                }

            }
            ret = returnString.toString();
        }

        return ret;
    }

    /**
     * Formats the current value from the first progress record, which is the latest period; an
     * empty list shows 0.
     */
    public String getProgressString(int measureSystem, Context context){

        String ret = "";
        float val = 0;
        if (objectiveType == Goals.OBJECTIVE_TYPE_METRIC){
            if (metricGoalProgressList != null && metricGoalProgressList.size()>0){
                val = metricGoalProgressList.get(0).getCurrentValue(measureSystem);
            }
            if (getMetricObjective().getDataTypeNameIndex() == 4){
                DecimalFormat df = new DecimalFormat("#.#");
                ret = df.format(val) + metricObjective.getUnits(measureSystem);
            }else {
                ret = String.valueOf((int)val) + metricObjective.getUnits(measureSystem);
            }
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_DURATION){
            // Duration uses the short elapsedTime style, so an empty list shows "0 min".
            if (durationGoalProgressList != null && durationGoalProgressList.size()>0){
                ret = elapsedTime(durationGoalProgressList.get(0).currentDuration);
            }else{
                ret = elapsedTime(0);
            }
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_FREQUENCY){
            int freq = 0;
            if (frequencyGoalProgressList != null && frequencyGoalProgressList.size()>0){
                freq = frequencyGoalProgressList.get(0).currentFrequency;
            }
            ret = String.valueOf(freq) + " " + frequencyObjective.getUnits();
        }else if (objectiveType == Goals.OBJECTIVE_TYPE_TARGET){
            if (targetGoalProgress != null){
                val = targetGoalProgress.getCurrentValue(0);
            }
            // The weight goal is formatted with the weight unit setting under key 48. Other
            // targets use one decimal and their short unit label.
            if (isWeightGoal()){
                int units = AppSettings.getIntSetting("48",context);
                ret = UnitFormatter.formatMeasure(val, 8, units);
            }else{
                ret = new DecimalFormat("#.#").format(val) + targetObjective.getUnits(measureSystem);
            }
        }

        return ret;
    }

    /**
     * Returns the exclusive end of the period that contains calendar, as the start of the next
     * period: the next midnight, the first day of the next week, or the 1st of the next month. It
     * returns 0 for recurrence 0 and throws for any other code outside 1..3.
     */
    private long getEndTime(Calendar calendar, TimeUnit timeUnit, int firstDayOfWeek){
        if (recurrenceUnit == 0) return (0);

        // Truncates to that day's 00:00:00 in a fresh Calendar before the week start is applied,
        // so the input is never modified.
        Calendar retCalFinish1 = Calendar.getInstance();
        retCalFinish1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        Calendar retCalFinish = Calendar.getInstance();
        retCalFinish.setFirstDayOfWeek(firstDayOfWeek);
        retCalFinish.setTimeInMillis(retCalFinish1.getTimeInMillis());
        if (recurrenceUnit == 1) {
            retCalFinish.add(Calendar.DATE, 1);
            return timeUnit.convert(retCalFinish.getTimeInMillis(), TimeUnit.MILLISECONDS);
        } else if (recurrenceUnit == 2){
            // With setFirstDayOfWeek applied, setting DAY_OF_WEEK after adding a week lands on the
            // first day of the following week. Example with Monday first: Wednesday the 10th
            // becomes Wednesday the 17th, then Monday the 15th.
            retCalFinish.add(Calendar.WEEK_OF_MONTH, 1);
            retCalFinish.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
            return timeUnit.convert(retCalFinish.getTimeInMillis(), TimeUnit.MILLISECONDS);
        } else if (recurrenceUnit == 3) {
            retCalFinish.add(Calendar.MONTH, 1);
            retCalFinish.set(Calendar.DATE, 1);
            return timeUnit.convert(retCalFinish.getTimeInMillis(), TimeUnit.MILLISECONDS);
        }
        else throw new IllegalArgumentException("Invalid unit " + recurrenceUnit);
    }

    /**
     * Returns the inclusive start of the period: that day's midnight, the first day of its week
     * according to firstDayOfWeek, or the 1st of the month. Example with Monday first: Wednesday
     * the 10th gives Monday the 8th, so the weekly period is [8th, 15th).
     */
    private long getStartTime(Calendar calendar, TimeUnit timeUnit, int firstDayOfWeek){

        if (recurrenceUnit == 0) return(0);

        Calendar retCalStart1 = Calendar.getInstance();
        retCalStart1.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),0,0,0);

        Calendar retCalStart = Calendar.getInstance();
        retCalStart.setFirstDayOfWeek(firstDayOfWeek);
        retCalStart.setTimeInMillis(retCalStart1.getTimeInMillis());
        if (recurrenceUnit == 1) {
            return timeUnit.convert(retCalStart.getTimeInMillis(), TimeUnit.MILLISECONDS);
        } else if (recurrenceUnit == 2){
            retCalStart.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
            return timeUnit.convert(retCalStart.getTimeInMillis(), TimeUnit.MILLISECONDS);
        } else if (recurrenceUnit == 3) {
            retCalStart.set(Calendar.DATE, 1);
            return timeUnit.convert(retCalStart.getTimeInMillis(), TimeUnit.MILLISECONDS);
        }
        else throw new IllegalArgumentException("Invalid unit " + recurrenceUnit);
    }

    /**
     * Period label: the abbreviated weekday for daily goals, a numeric date for weekly ones, and
     * the short month name in the default locale for monthly ones; recurrence 0 gives an empty
     * string.
     */
    public String getTimeString(long time, Context context){
        String retVal = "";

        if (recurrenceUnit==0){
            return retVal;
        }

        if (recurrenceUnit==1){
            retVal = DateUtils.formatDateTime(context,time, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY);
        }else if (recurrenceUnit==3){
            SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
            retVal = sdf.format(time);
        }else if (recurrenceUnit==2){
            retVal = DateUtils.formatDateTime(context,time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
        }

        return retVal;
    }

    /**
     * Identity is decided only by the fixed ID, never by the activity list.
     */
    public boolean isSleepGoal(){
        return ID == SLEEP_GOAL_ID;
    }

    public boolean isWeightGoal(){
        return ID == WEIGHT_GOAL_ID;
    }

    /**
     * Null gives false; the awake state counts as sleep here.
     */
    public static boolean isSleepActivity(String activity){
        if(activity != null){
            for(String s : SLEEP_ACTIVITIES){
                if (s.equals(activity)){
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True only if every string is a sleep string, counting awake. An empty list returns true.
     */
    public static boolean isSleepActivity(ArrayList<String> activities){
        for (String activity: activities){
            boolean inList = false;
            for(String s : SLEEP_ACTIVITIES){
                if (s.equals(activity)){
                    inList = true;
                }
            }
            if (!inList) return false;
        }
        return true;
    }

    /**
     * Same test on activity indexes. An empty list returns true, which sends a goal with no
     * activities down the sleep path in getDurationGoalProgress when the preference is enabled.
     */
    public static boolean isSleepActivityFromInt(ArrayList<Integer> activities){
        for (int activityInt: activities){
            String activity = FITNESS_ACTIVITIES[activityInt];
            boolean inList = false;
            for(String s : SLEEP_ACTIVITIES){
                if (s.equals(activity)){
                    inList = true;
                }
            }
            if (!inList) return false;
        }
        return true;
    }

    /**
     * Same test, applied to this goal's fitnessActivityTypes.
     */
    public boolean isSleepActivity(){
        for (String activity: fitnessActivityTypes){
            boolean inList = false;
            for(String s : SLEEP_ACTIVITIES){
                if (s.equals(activity)){
                    inList = true;
                }
            }
            if (!inList) return false;
        }
        return true;
    }

    /**
     * Suffix for descriptions: "" for 0 or unknown codes, otherwise " a day", " a week" or " a
     * month".
     */
    private  String getRecurranceString(){
        String retVal = "";

        if (recurrenceUnit == 0) retVal = "";
        else if (recurrenceUnit == 1) retVal = " a day";
        else if (recurrenceUnit == 2) retVal = " a week";
        else if (recurrenceUnit == 3) retVal = " a month";

        return retVal;
    }

    /**
     * Reverses the dot-separated parts, turns underscores into spaces and capitalizes the first
     * letter. Example: "calf_raise.seated" becomes "Seated calf raise". Null gives an empty
     * string, and an input that yields no text is returned unchanged.
     */
    public static String getReadableExerciseName(String exerciseName){
        if (exerciseName != null){
            StringBuilder retVal = new StringBuilder();
            String[] parts = exerciseName.split("\\.");

            if (parts.length > 0){
                int indexer = parts.length - 1;
                // Walks the parts from last to first, so the most specific word comes first.
                while (indexer >= 0){
                    retVal.append(parts[indexer].replace("_"," "));
                    if (indexer != 0) retVal.append(" ");
                    indexer--;
                }
            }
            if (retVal.length() > 0) retVal.setCharAt(0, Character.toUpperCase(retVal.charAt(0)));
            String ret = retVal.toString();
            if (ret.length() == 0) return exerciseName;
            return retVal.toString();
        }
        return "";
    }

    /**
     * Migrates fields from data saved by older app versions, keyed by the stored prefsAppVersion.
     * Below 11 (except 0) it remaps the single legacy activity index; below 15 it turns that index
     * into the activity lists; below 20 it derives recurrenceUnit from the legacy recurrence.
     * Version 0 skips the remap but still runs the later steps.
     */
    public void convertActivities(int prefsAppVersion){
        try{
            if (prefsAppVersion < 11 && prefsAppVersion != 0 && activityTypeIndex != -1){
                activityTypeIndex = AppSettings.migrateActivityIndex(activityTypeIndex,prefsAppVersion);
                // Clamps a remapped index that falls past the table to its last entry.
                if (activityTypeIndex >= Goals.FITNESS_ACTIVITIES_TEXT.length) activityTypeIndex = Goals.FITNESS_ACTIVITIES_TEXT.length-1;
                activityText = Goals.FITNESS_ACTIVITIES_TEXT[activityTypeIndex];
            }
        }catch (Exception e){
            Log.d("#stefano.Goals","convertActivities() Exception.." + e.getMessage());
            e.printStackTrace();
        }

        if (prefsAppVersion < 15){
            activityType = new ArrayList<>();
            fitnessActivityTypes = new ArrayList<>();
            // -1 means no activity, which leaves both lists empty.
            if (activityTypeIndex != -1){
                activityType.add(activityTypeIndex);
                fitnessActivityTypes.add(Goals.FITNESS_ACTIVITIES[activityTypeIndex]);
            }
            version = 36;
        }

        if (prefsAppVersion < 20){
            recurrenceUnit = 1;
            // Recurrence defaults to 1 (daily). The legacy object's getUnit value is copied as is,
            // and any exception keeps the default.
            if (reccurrence!=null){
                int frequencyIntValue;
                try {
                    frequencyIntValue= reccurrence.getUnit();
                    recurrenceUnit = frequencyIntValue;
                }catch (Exception e){

                }
            }
            version = 36;
        }
    }

    /**
     * Debug summary of the migration-related fields and the sizes of both activity lists.
     */
    @Override
    public String toString(){
        StringBuilder outBuilder = new StringBuilder();
        outBuilder.append("version: ").append(version).append("\n");
        outBuilder.append("activityTypeIndex: ").append(activityTypeIndex).append("\n");
        outBuilder.append("activityTypeIndex: ").append((activityText != null)?activityText : "null").append("\n");
        outBuilder.append("activityType: ");
        if (activityType != null) outBuilder.append("activityType size: ").append(activityType.size());
        else outBuilder.append("null");
        outBuilder.append("\n");

        outBuilder.append("recurrance: ");
        outBuilder.append("recurranceUnit: ").append(recurrenceUnit);
        outBuilder.append("\n");

        outBuilder.append("fitnessActivityTypes: ");
        if (fitnessActivityTypes != null) outBuilder.append("fitnessActivityTypes size: ").append(fitnessActivityTypes.size());
        else outBuilder.append("null");
        outBuilder.append("\n");

        return outBuilder.toString();
    }

    /**
     * true selects SHORT_STYLE and false LONG_STYLE; seconds are always shown.
     */
    public static String elapsedTime(long ms, boolean shortStyle){
        if(shortStyle)return(elapsedTime(ms,SHORT_STYLE,true));
        else return(elapsedTime(ms,LONG_STYLE,true));
    }
    public static String elapsedTime(long ms){
        return(elapsedTime(ms,SHORT_STYLE,true));
    }

    /**
     * Splits ms into whole days and the remaining hours, minutes and seconds, then appends the
     * non-zero parts. Zero parts between non-zero ones are still shown: 86,405,000 ms in long
     * style gives "1 days 0 hrs 0 min 5 sec ". Zero, or only seconds with showSeconds false, gives
     * "0 min".
     */
    public static String elapsedTime(long ms, int style, boolean showSeconds){
        long sec = (ms / 1000) % 60;
        long min = (ms / (60 * 1000)) % 60;
        long hr = (ms / (60 * 60 * 1000)) % 24;
        long days = ms / (60 * 60 * 24 * 1000) ;

        StringBuilder retValue = new StringBuilder();
        if(days != 0){
            retValue.append(String.valueOf(days));
            retValue.append(TIME_STRINGS[0][style]);
        }

        if(hr != 0  || (days != 0 && (min != 0 || sec != 0))){
            retValue.append(String.valueOf(hr));
            retValue.append(TIME_STRINGS[1][style]);
        }

        if (min != 0  || (retValue.length()!=0 && sec != 0)){
            retValue.append(String.valueOf(min));
            retValue.append(TIME_STRINGS[2][style]);
        }

        if((sec != 0) && showSeconds){
            retValue.append(String.valueOf(sec));
            retValue.append(TIME_STRINGS[3][style]);
        }

        if(retValue.length() != 0) return retValue.toString();
        else return("0 min");

    }

    /**
     * Returns the index of an activity string, falling back to the index of "other" (52) for null
     * or unknown strings.
     */
    public static int getActivityType(String activity){
        int ret = -1;
        if(activity != null)
            for(int i=0; i<FITNESS_ACTIVITIES.length;i++){
                if(activity.equals(FITNESS_ACTIVITIES[i])){
                    ret = i;
                    break;
                }
            }
        if(ret == -1){
            for(int i=0; i<FITNESS_ACTIVITIES.length;i++){
                if (FITNESS_ACTIVITIES[i].equals("other")){
                    ret = i;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Maps between METRIC_NAMES display indexes and chart data indexes. Toward data: 5 becomes 9,
     * 6 becomes 13, 7 becomes 12, and any other index adds 1 (Steps 2 becomes 3). Toward display:
     * 9 becomes 5, 13 becomes 6, 12 becomes 7, and any other index subtracts 1.
     */
    public static int convertMetricNames(int index, boolean onDisplay){
        if(onDisplay){
            if(index==9)return(5);
            else if(index==13)return(6);
            else if(index==12)return(7);
            else return(index-1);
        }
        else{
            if(index==5)return(9);
            else if(index==6)return(13);
            else if(index==7)return(12);
            else return(index+1);
        }

    }
}
