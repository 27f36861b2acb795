/*
 * Builds a dialog with two number pickers, each bounded by a minimum and maximum and labelled with
 * a unit, and reports the chosen pair through a ValuePickedListener. The constructor only builds
 * the dialog, so show must be called to display it. The OK button is handled by
 * TimePickerConfirmListener, which receives both pickers and the callback. Cancel goes to
 * DialogDismissListener, and both listeners are given this instance.
 */
package net.garredex.fitbrowser;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.core.util.Pair;

public class DoubleNumberPickerDialog
{
   public interface ValuePickedListener
   {
      void onPicked( Pair<Integer, Integer> pick );
   }

   /**
    * Set once by the constructor and shown by show.
    */
   AlertDialog dialog = null;

   DoubleNumberPickerDialog( String dialog_title, int first_pick, int max_first, int min_first, String first_unit_label, int second_pick, int max_second, int min_second, String second_unit_label, Context context, LayoutInflater inflater, ValuePickedListener action )
   {
      AlertDialog.Builder builder = new AlertDialog.Builder( context, R.style.RoundedCornersDialog2 );
      builder.setTitle( dialog_title );

      View layout = inflater.inflate(R.layout.double_number_picker, null);

      NumberPicker number_picker1 = (NumberPicker) layout.findViewById(R.id.numberpicker1 );
      NumberPicker number_picker2 = (NumberPicker) layout.findViewById(R.id.numberpicker2 );

      TextView unit_label1 = (TextView) layout.findViewById(R.id.unit1);
      TextView unit_label2 = (TextView) layout.findViewById(R.id.unit2);

      unit_label1.setText( first_unit_label );
      unit_label2.setText( second_unit_label );

      // Bounds are set before the value because NumberPicker keeps its value inside the current
      // range. Setting the value first would test it against the old bounds.
      number_picker1.setMinValue( min_first );
      number_picker1.setMaxValue( max_first );
      number_picker1.setValue( first_pick );  // set current selection

      number_picker2.setMinValue( min_second );
      number_picker2.setMaxValue( max_second );
      number_picker2.setValue( second_pick );  // set current selection


      builder.setView(layout);        // add the layout
      builder.setCancelable(true);    // allow canceling

      builder.setPositiveButton(R.string.ok, new TimePickerConfirmListener( this, number_picker1, number_picker2, action ) );
      builder.setNegativeButton(R.string.cancel, new DialogDismissListener( this ) );

      dialog = builder.create();
      // The window can be null, so the slide animation is applied only when one exists.
      if ( dialog.getWindow() !=null)
      {
         WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
         params.windowAnimations = R.style.SlidingDialogAnimation;
      }
   }

   public void show()
   {
      dialog.show();
   }

}
