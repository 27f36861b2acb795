/*
 * Takes the activity indices picked in a dialog, stores that list on the holder's goal fragment,
 * and shows the matching activity text in the holder's text field.
 */
package net.garredex.fitbrowser;

import android.content.DialogInterface;

import java.util.ArrayList;

import net.garredex.fitbrowser.goals.Goals;

class ActivitySelectionListener implements HistoryFragment.ActivityPickerListener
{
   final ActivityPickerClickListener holder;


   ActivitySelectionListener( ActivityPickerClickListener holder )
   {
      this.holder = holder;
   }

   @Override
   public void onActivitiesPicked( DialogInterface dialog, ArrayList<Integer> picks )
   {
      holder.goalFragment.activityIndices = picks;
      holder.textField.setText( Goals.getActivityText( holder.context, holder.goalFragment.activityIndices, false ) );
   }
}
