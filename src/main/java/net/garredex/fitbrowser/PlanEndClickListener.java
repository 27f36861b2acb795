/*
 * Click handler that asks the owning WeightGoalDialog to show its end date picker for the dialog's
 * plan end input.
 */
package net.garredex.fitbrowser;

import android.view.View;

class PlanEndClickListener implements View.OnClickListener
{
   final WeightGoalDialog owner;

   PlanEndClickListener( WeightGoalDialog owner )
   {
      this.owner = owner;
   }

   @Override
   public void onClick( View view )
   {
      owner.showEndDatePicker( owner.planEndInput );
   }
}
