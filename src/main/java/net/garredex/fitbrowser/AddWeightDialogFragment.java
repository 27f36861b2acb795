/*
 * Shows a full-screen dialog for adding or editing one weight entry with date, time, weight and
 * body fat. newInstance packs the values into arguments, onCreate unpacks them into fields and the
 * shared calendar, and onCreateView fills the inputs from those fields. onCreateView also wires
 * the pickers and the save and close toolbar actions to helper listeners that receive this
 * fragment. The calendar holds the entry's date and time for both pickers and for
 * logAddWeightEvent, while weight and bodyFat hold the entry values, with 0 meaning none.
 */
package net.garredex.fitbrowser;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AddWeightDialogFragment extends DialogFragment implements FitBrowser.HelpProvider {
  public static String TAG = "AddWeightDialog";
  public static final String RESULT_KEY = "AddWeightDialogResult";
  private View rootView;
  TextInputEditText dateInput;
  TextInputEditText timeInput;
  TextInputEditText weightInput;
  TextInputEditText bodyFatInput;
  GoalsViewModel viewModel;
  /**
   * Starts at the current moment; onCreate replaces it only when the time argument is positive.
   */
  Calendar calendar = Calendar.getInstance();
  /**
   * 1 means a new entry and any other value an edit; it picks the title and whether body fat
   * starts empty.
   */
  int action = 0;
  float weight = 0f;
  float bodyFat = 0f;
  /**
   * Keeps the body fat passed in, even when onCreate clears bodyFat for a new entry.
   */
  float initialBodyFat = 0f;
  private boolean disableTime = false;
  int weightUnit = 0;

  UnitFormatter weightFormatter = null;
  
  SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
  
  DecimalFormat bodyFatFormat = new DecimalFormat("###.#");

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle);
    Bundle args = getArguments();
    long time = 0;
    if (args != null) {
      // newInstance leaves time out when it is not positive, so a missing key falls back to now;
      // without arguments, time stays 0 and the calendar keeps its initial value.
      time = args.getLong("time", System.currentTimeMillis());
      weight = args.getFloat("weight", 0f);
      bodyFat = args.getFloat("bodyfat", 0f);
      action = args.getInt("action", 0);
      weightUnit = args.getInt("weightUnit", 0);
      disableTime = args.getBoolean("disableTime", false);
    }
    
    if (time > 0) {
      calendar.setTimeInMillis(time);
    }
    weightFormatter = new UnitFormatter(8, weightUnit);

    if (getActivity() != null) {
      ViewModelProvider vmp = ViewModelProviders.of(getActivity());
      viewModel = vmp.get(GoalsViewModel.class);
    }
    
    initialBodyFat = bodyFat;
    // When adding a new entry the body fat field starts empty
    if (action == 1) {
      bodyFat = 0f;
    }

  }
  
  final void showDatePicker() {
    DateRangePicker newFragment = new DateRangePicker("Date", calendar.getTimeInMillis(), -1, System.currentTimeMillis(), new AddWeightDatePickedListener(this));
    newFragment.show(getChildFragmentManager(), "sss");
  }
  
  final void showTimePicker() {
    int minute = calendar.get(Calendar.MINUTE);
    int hour = calendar.get(Calendar.HOUR_OF_DAY);
    TimePickerDialog dialog = new TimePickerDialog(getContext(), new TimePickedListener(this), hour, minute, DateFormat.is24HourFormat(getActivity()));
    dialog.setTitle("Time");
    dialog.show();
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);
    rootView = inflater.inflate(R.layout.add_weight_dialog, container, false);

    dateInput = (TextInputEditText) rootView.findViewById(R.id.date_textInputValue);
    timeInput = (TextInputEditText) rootView.findViewById(R.id.time_textInputValue);
    weightInput = (TextInputEditText) rootView.findViewById(R.id.weight_textInputValue);
    bodyFatInput = (TextInputEditText) rootView.findViewById(R.id.bodyfat_textInputValue);
    
    Toolbar toolbar = rootView.findViewById(R.id.toolbar);

    Context ctx = getContext();
    Drawable d = ctx.getDrawable(R.drawable.ic_close_black_24dp);
    if (d != null) {
      d.setTint(ctx.getResources().getColor(R.color.primaryTextColor));
    }
    toolbar.setNavigationIcon(d);
    toolbar.setNavigationOnClickListener(new AddWeightCloseListener(this));
    
    // The host must be a BaseActivity; the signed-in account is handed to the save listener
    // together with the context.
    BaseActivity activity = (BaseActivity)getActivity();
    GoogleSignInAccount account = activity.getSignedInAccount();
    toolbar.inflateMenu(R.menu.dialog_save_menu);
    toolbar.setOnMenuItemClickListener(new WeightSaveMenuListener(this, account, ctx));

    
    TextView title = (TextView) rootView.findViewById(R.id.textView111);
    if (action == 1) {
      title.setText(getString(R.string.addweight));
    } else {
      title.setText(getString(R.string.modifyweight));
    }
    
    TextInputLayout dateLayout = (TextInputLayout) rootView.findViewById(R.id.date_textInputLayout);
    TextInputLayout timeLayout = (TextInputLayout) rootView.findViewById(R.id.time_textInputLayout);
    
    // Only the surrounding layouts are switched off here; the date and time fields still get their
    // click listeners further down.
    if (disableTime) {
      dateLayout.setEnabled(false);
      timeLayout.setEnabled(false);
      dateLayout.setClickable(false);
      timeLayout.setClickable(false);
    }

    // A weight of 0 leaves the field empty.
    if (weight > 0) {
      weightInput.setText(weightFormatter.format(weight));
    }
    weightInput.setOnClickListener(new WeightInputClickListener(this, inflater));
    
    
    if (bodyFat > 0) {
      // The pattern "###.#" drops a zero fraction and rounds half-even at one digit: 21.0 shows
      // "21 %" and 18.25 shows "18.2 %".
      bodyFatInput.setText("" + bodyFatFormat.format(bodyFat) + " %");
    }
    bodyFatInput.setOnClickListener(new BodyFatInputClickListener(this, inflater));

    
    
    // Uses a fixed US-locale pattern, so month abbreviations stay English whatever the device
    // language; the time below follows the device locale instead.
    dateInput.setText(dateFormat.format(Long.valueOf(calendar.getTimeInMillis())));
    dateInput.setOnClickListener( a -> {
      showDatePicker();
    });
    
    timeInput.setText(DateUtils.formatDateTime(getActivity(), calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL));
    timeInput.setOnClickListener( a -> {
      showTimePicker();
    });


    return rootView;
  }

  
  @Override
  public void onStart() {
    super.onStart();
    // Sizing happens here because the dialog window exists by onStart; MATCH_PARENT in both
    // directions makes it fill the screen.
    Dialog dialog = getDialog();
    if (dialog != null) {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      dialog.getWindow().setLayout(width, height);
      dialog.getWindow().setWindowAnimations(R.style.AppTheme_Slide);
    }
  }


  /**
   * Weight, body fat and time are stored only when positive, so onCreate's defaults (0 and now)
   * apply otherwise; action, disableTime and weightUnit are always stored.
   */
  public static AddWeightDialogFragment newInstance(long time, float weight, float bodyFat, int weightUnit, int action, boolean disableTime) {
    AddWeightDialogFragment frag = new AddWeightDialogFragment();
    Bundle b = new Bundle();
    if (weight > 0) {
      b.putFloat("weight", weight);
    }
    if (bodyFat > 0) {
      b.putFloat("bodyfat", bodyFat);
    }
    if (time > 0) {
      b.putLong("time", time);
    }
    b.putInt("action", action);
    b.putBoolean("disableTime", disableTime);
    b.putInt("weightUnit", weightUnit);
    frag.setArguments(b);
    return frag;
  }

  
  /**
   * Every value goes into the event as a string; the time is formatted from the calendar, so it
   * reflects any picker changes made before the call.
   */
  final void logAddWeightEvent(Context ctx) {
    Bundle params = new Bundle();
    params.putString("weight", String.valueOf(weight));
    params.putString("bodyfat", String.valueOf(bodyFat));
    params.putString("time", FitBrowser.formatDateTime(ctx, calendar.getTimeInMillis()));
    params.putString("action", String.valueOf(action));
    FitBrowserApplication.logEvent(ctx, "AddWeightGoal", params);
  }

  @Override
  public String getHelpUrl() {
    return "https://help.example/weight.html";
  }

  /**
   * Goes through Float.toString so the rounding sees the short decimal form rather than the
   * float's binary expansion: roundToScale(72.35f, 1) rounds "72.35" half-even to 72.4, and 72.25f
   * gives 72.2.
   */
  public static float roundToScale(float val, int scale) {
    BigDecimal bigDecimal = new BigDecimal(Float.toString(val));
    bigDecimal = bigDecimal.setScale(scale, BigDecimal.ROUND_HALF_EVEN);
    return bigDecimal.floatValue();
  }

}
