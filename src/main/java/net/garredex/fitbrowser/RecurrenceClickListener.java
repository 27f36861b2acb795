/*
 * Handles a choice in the recurrence list dialog: the clicked position picks the name shown in the
 * holder's text field, is saved as the goal fragment's recurrence index, and the dialog is then
 * dismissed.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import net.garredex.fitbrowser.goals.Goals;

class RecurrenceClickListener implements DialogInterface.OnClickListener
{
   final PeriodPickerClickListener holder;

   RecurrenceClickListener( PeriodPickerClickListener holder )
   {
      this.holder = holder;
   }

   @Override
   public void onClick( DialogInterface dialogInterface, int i )
   {
      holder.textField.setText( Goals.RECURRANCE_NAMES[ i ] );
      holder.goalFragment.recurrenceIndex = i;
      dialogInterface.dismiss();
   }
}
