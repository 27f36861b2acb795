/*
 * Loads one night of sleep data in the background and publishes it as LiveData. loadSleepData
 * checks its inputs and starts LoadSleepTask. The task reads the matching sleep sessions through
 * FitDataHelper, using either the segment-based reader or the activity-based one depending on a
 * preference. It turns stage intervals into stepped line-chart entries, per-stage totals in
 * seconds, stacked bar segments and heart-rate points. onPostExecute publishes the result on the
 * main thread and shows a toast if the read reported an error.
 */
package net.garredex.fitbrowser;

import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.data.Session;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SleepViewModel extends AndroidViewModel {
	/**
	 * Display names for the five sleep stages, kept in the same order as the chart labels built in
	 * LoadSleepTask.
	 */
	public static final String[] SLEEP_STAGE_NAMES = new String[] {
			"Sleep", "Deep sleep", "Light sleep", "REM sleep", "Awake"
	};

	/**
	 * Exposed read-only through getSleepData; only this class and its inner task write to it.
	 */
	private final MutableLiveData<SleepData> sleepData = new MutableLiveData<>();
	private Application application = null;
	private TripleCalendar dateRange = null;
	private Boolean isLoading = false;

	public SleepViewModel(Application application) {
		super(application);
		this.application = application;
	}

	public LiveData<SleepData> getSleepData() {
		return sleepData;
	}

	@Override
	protected void onCleared() {
		super.onCleared();
	}

	public void loadSleepData(GoogleSignInAccount account, String id, long startTime, long endTime) {
		// A null id or a zero time clears the published value instead of loading.
		if (id == null || startTime == 0 || endTime == 0) {
			sleepData.setValue(null);
		} else {
			dateRange = new TripleCalendar();
			Calendar startDate = Calendar.getInstance();
			startDate.setTimeInMillis(startTime);
			dateRange.firstCalendar = startDate;
			Calendar endDate = Calendar.getInstance();
			endDate.setTimeInMillis(endTime);
			dateRange.secondCalendar = endDate;
			// Without an account no task runs and the previous value stays published.
			if (account != null) {
				new LoadSleepTask(dateRange, account, id).execute(application);
			}
		}
	}

	/**
	 * Result of one load: the session, the stage line sets, the heart-rate line, the stacked stage
	 * bars, per-stage totals in seconds and the mean heart rate.
	 */
	public static class SleepData {
		Session session = null;
		ArrayList<ILineDataSet> chartSets;
		ArrayList<IBarDataSet> stageSegments;
		LineDataSet heartRateSet;

		long awakeSeconds = 0;
		long lightSeconds = 0;
		long deepSeconds = 0;
		long remSeconds = 0;
		long unknownSeconds = 0;
		float averageHeartRate = 0;

		public SleepData(Session session, ArrayList<ILineDataSet> chartSets, LineDataSet heartRateSet) {
			this.session = session;
			this.chartSets = chartSets;
			this.heartRateSet = heartRateSet;
		}
	}

	/**
	 * Adds four points that draw one rectangular step of height stage + 1, with x in seconds since
	 * zero. Example: start 60,000 ms, end 120,000 ms, zero 0, stage 1 gives (60,0), (60,2),
	 * (120,2), (120,0).
	 */
	private void addStagePoints(long start, long end, long zero, int stage, ArrayList<Entry> points) {
		float startSecond = (float)(start - zero) / 1000.0f;
		float endSecond = (float)(end - zero) / 1000.0f;
		points.add(new Entry(startSecond, (float)0));
		points.add(new Entry(startSecond, (float)stage + 1));
		points.add(new Entry(endSecond, (float)stage + 1));
		points.add(new Entry(endSecond, (float)0));
	}

	private class LoadSleepTask extends AsyncTask<Context, Void, SleepData> {
		private TripleCalendar dateRange;
		private GoogleSignInAccount account;
		private String queryKey = null;
		FitDataHelper.ErrorState errorInfo = new FitDataHelper.ErrorState();

		public LoadSleepTask(TripleCalendar dateRange, GoogleSignInAccount account, String queryKey) {
			this.dateRange = dateRange;
			this.account = account;
			this.queryKey = queryKey;
		}

		@Override
		protected SleepData doInBackground(Context... params) {
			Context c = params[0];
			ArrayList<Entry> lightEntries = new ArrayList<>();
			ArrayList<Entry> deepEntries = new ArrayList<>();
			ArrayList<Entry> remEntries = new ArrayList<>();
			ArrayList<Entry> awakeEntries = new ArrayList<>();
			ArrayList<Entry> sleepEntries = new ArrayList<>();
			ArrayList<Entry> hrEntries = new ArrayList<>();
			// The preference picks between the segment-type reader (V2) and the activity-name
			// reader, and the same flag picks the matching parsing branch below.
			boolean v2Sleep = AppSettings.isPreferenceEnabled(c);
			ArrayList<FitDataHelper.SleepSessionData> sessions;
			if (v2Sleep) {
				sessions = FitDataHelper.readSleepSessionsV2(dateRange, queryKey, account, c, true, true, errorInfo);
			} else {
				sessions = FitDataHelper.readSleepSessions(dateRange, queryKey, account, c, true, true, errorInfo);
			}
			// The entry lists and all stage totals except unknownSeconds are declared outside the
			// session loop, so they build up across sessions. Each pass replaces sleepData, so
			// only the last session's result is returned.
			SleepData sleepData = null;
			long unknownSeconds = 0;
			long awakeSeconds = 0;
			long lightSeconds = 0;
			long deepSeconds = 0;
			long remSeconds = 0;
			if (sessions != null) {
				for (FitDataHelper.SleepSessionData sessionData : sessions) {
					long startTime;
					long activityTime;
					long endTime;
					long zeroTime;

					// First process all of the stages in this session.
					startTime = sessionData.mSession.getStartTime(TimeUnit.MILLISECONDS);
					zeroTime = startTime;
					activityTime = sessionData.mSession.getStartTime(TimeUnit.MILLISECONDS);
					endTime = sessionData.mSession.getEndTime(TimeUnit.MILLISECONDS);
					// The session length is held here first and reduced by the stage totals
					// further down.
					unknownSeconds = (endTime - activityTime) / 1000;
					if (sessionData.mSummary != null) {
						for (DataSet dataSet : sessionData.mSummary) {
							List<DataPoint> sleepStages = dataSet.getDataPoints();
							for (DataPoint dataPoint : sleepStages) {
								String stage;
								long dsStartTime;
								long dsEndTime;
								if (v2Sleep) {
									int type = dataPoint.getValue(Field.FIELD_SLEEP_SEGMENT_TYPE).asInt();
									dsStartTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
									dsEndTime = dataPoint.getEndTime(TimeUnit.MILLISECONDS);
									// A gap longer than one second before this segment is drawn as
									// level-1 uncategorized sleep, so the stepped chart has no
									// holes.
									if (dsStartTime > activityTime + 1000) {
										addStagePoints(activityTime, dsStartTime, zeroTime, 0, sleepEntries);
									}
									switch (type) {
										case 5: // Deep sleep
											// Each endpoint is truncated to whole seconds before
											// subtracting; start 1,500 ms and end 4,200 ms add 4 -
											// 1 = 3 seconds.
											deepSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											addStagePoints(dsStartTime, dsEndTime, zeroTime, 1, deepEntries);
											break;
										case 4: // Light sleep
											lightSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											addStagePoints(dsStartTime, dsEndTime, zeroTime, 2, lightEntries);
											break;
										case 6: // REM sleep
											remSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											addStagePoints(dsStartTime, dsEndTime, zeroTime, 3, remEntries);
											break;
										case 1: // Awake
											awakeSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											addStagePoints(dsStartTime, dsEndTime, zeroTime, 4, awakeEntries);
											break;
										case 2: // Uncategorized sleep
											addStagePoints(dsStartTime, dsEndTime, zeroTime, 0, sleepEntries);
											break;
									}
									// activityTime advances only in this branch, so the
									// end-of-session check below sees how far the segments
									// reached.
									activityTime = dsEndTime;
								} else {
									stage = dataPoint.getValue(Field.FIELD_ACTIVITY).asActivity();
									dsStartTime = dataPoint.getStartTime(TimeUnit.MILLISECONDS);
									dsEndTime = dataPoint.getEndTime(TimeUnit.MILLISECONDS);
									switch (stage) {
										// Heights here match addStagePoints: deep 2, light 3, REM
										// 4, awake 5 and plain sleep 1, so both readers draw the
										// same levels.
										case "sleep.deep":
											deepSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											deepEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 0));
											deepEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 2));
											deepEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 2));
											deepEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 0));
											break;
										case "sleep.light":
											lightSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											lightEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 0));
											lightEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 3));
											lightEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 3));
											lightEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 0));
											break;
										case "sleep.rem":
											remSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											remEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 0));
											remEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 4));
											remEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 4));
											remEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 0));
											break;
										case "sleep.awake":
											awakeSeconds += (dsEndTime / 1000) - (dsStartTime / 1000);
											awakeEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 0));
											awakeEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 5));
											awakeEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 5));
											awakeEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 0));
											break;
										case "sleep":
											sleepEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 0));
											sleepEntries.add(new Entry((float) (dsStartTime - zeroTime) / 1000.0f, (float) 1));
											sleepEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 1));
											sleepEntries.add(new Entry((float) (dsEndTime - zeroTime) / 1000.0f, (float) 0));
											break;
									}
								}
							}
						}
					}
					// Account for a gap at the end of the session.
					if (activityTime == startTime) {
						// When no segment moved activityTime, which is always so in the
						// activity-name branch, the whole session is drawn as level-1 sleep;
						// otherwise only the part after the last segment is.
						addStagePoints(startTime, endTime, zeroTime, 0, sleepEntries);
					} else if (activityTime < endTime) {
						addStagePoints(activityTime, endTime, zeroTime, 0, sleepEntries);
					}

					// Then add the heart rate points.
					int samples = 0;
					float average = 0;
					if (sessionData.mVitalSingle != null) {
						for (DataSet dataSet : sessionData.mVitalSingle) {
							List<DataPoint> heartStages = dataSet.getDataPoints();
							for (DataPoint dataPoint : heartStages) {
								float hr = dataPoint.getValue(Field.FIELD_BPM).asFloat();
								long timeStamp = dataPoint.getTimestamp(TimeUnit.MILLISECONDS);
								hrEntries.add(new Entry((float) (timeStamp - zeroTime) / 1000.0f, hr));
								samples++;
								// Running mean that needs no stored sum. Example: samples 60 then
								// 70 give 60, then (60 * 1 + 70) / 2 = 65; samples and average
								// restart for each session while hrEntries keep growing.
								average = (average * (samples - 1) + hr) / (float) samples;
							}
						}
					}

					// Compute and save the summary results
					ArrayList<IBarDataSet> segment = new ArrayList<>();
					// Example: an 8-hour session of 28,800 s with 3,600 deep, 14,400 light, 5,400
					// REM and 1,800 awake leaves 3,600 uncategorized seconds.
					unknownSeconds = unknownSeconds - awakeSeconds - remSeconds - deepSeconds - lightSeconds;
					// Present stages take bar positions counting down from 5 in the order awake,
					// REM, light, deep, uncategorized; the third BarEntry argument holds the stage
					// index 4 to 0.
					int stageCount = 5;
					if (awakeSeconds > 0) {
						ArrayList<BarEntry> values = new ArrayList<>();
						values.add(new BarEntry(stageCount--, awakeSeconds, 4));
						segment.add(new BarDataSet(values,"Awake"));
					}
					if (remSeconds > 0) {
						ArrayList<BarEntry> values = new ArrayList<>();
						values.add(new BarEntry(stageCount--, remSeconds, 3));
						segment.add(new BarDataSet(values,"REM sleep"));
					}
					if (lightSeconds > 0) {
						ArrayList<BarEntry> values = new ArrayList<>();
						values.add(new BarEntry(stageCount--, lightSeconds, 2));
						segment.add(new BarDataSet(values,"Light sleep"));
					}
					if (deepSeconds > 0) {
						ArrayList<BarEntry> values = new ArrayList<>();
						values.add(new BarEntry(stageCount--, deepSeconds, 1));
						segment.add(new BarDataSet(values,"Deep sleep"));
					}
					if (unknownSeconds > 0) {
						boolean haveStages = awakeSeconds > 0 || deepSeconds > 0 || lightSeconds > 0 || remSeconds > 0;
						ArrayList<BarEntry> values = new ArrayList<>();
						values.add(new BarEntry(stageCount--, unknownSeconds, 0));
						segment.add(haveStages? new BarDataSet(values,"Uncat Sleep") :
								new BarDataSet(values,"Sleep"));
					}
					// Fill the remaining positions with an empty segment.
					if (stageCount > 0) {
						ArrayList<BarEntry> values = new ArrayList<>();
						values.add(new BarEntry(stageCount--, 0, 0));
						segment.add(new BarDataSet(values,"Sleep"));
					}

					// Create the data sets for the charts.
					ArrayList<ILineDataSet> chartSets = new ArrayList<>();
					// The plain-sleep line is labelled "Uncat Sleep" once any named stage exists,
					// matching the label used for the uncategorized bar.
					boolean haveStages = awakeSeconds > 0 || deepSeconds > 0 || lightSeconds > 0 || remSeconds > 0;
					if (haveStages) {
						LineDataSet set = new LineDataSet(sleepEntries, "Uncat Sleep");
						chartSets.add(set);
					} else {
						LineDataSet set = new LineDataSet(sleepEntries, "Sleep");
						chartSets.add(set);
					}
					LineDataSet set = new LineDataSet(deepEntries, "Deep sleep");
					chartSets.add(set);
					set = new LineDataSet(lightEntries, "Light sleep");
					chartSets.add(set);
					set = new LineDataSet(remEntries, "REM sleep");
					chartSets.add(set);
					set = new LineDataSet(awakeEntries, "Awake");
					chartSets.add(set);
					set = new LineDataSet(hrEntries, "Heart rate");
					// Combine the data sets.
					sleepData = new SleepData(sessionData.mSession,chartSets,set);
					sleepData.awakeSeconds = awakeSeconds;
					sleepData.deepSeconds = deepSeconds;
					sleepData.lightSeconds = lightSeconds;
					sleepData.remSeconds = remSeconds;
					sleepData.unknownSeconds = unknownSeconds;
					sleepData.stageSegments = segment;
					sleepData.averageHeartRate = average;
				}
			}
			return sleepData;
		}

		@Override
		protected void onPostExecute(SleepData sleepData) {
			// Set the last values loaded.
			SleepViewModel.this.sleepData.setValue(sleepData);
			// A toast appears only when the read failed and supplied a message.
			if (errorInfo.failed && errorInfo.message != null) {
				Toast.makeText(application,
						errorInfo.message, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
