package net.garredex.fitbrowser;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import net.garredex.fitbrowser.dashboard.WeightEntry;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GoalsProbeTest {
    @Test
    public void weightCardClick() {
        GoalsTestSupport.resetViewModelFactory();
        ShellTestSupport.returningUser().putBooleanSetting("36", true, true);
        FitBrowser browser = Robolectric.buildActivity(FitBrowser.class).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        DashboardFragment d = (DashboardFragment) browser.getSupportFragmentManager().findFragmentByTag(FitBrowser.fragmentTags[5]);
        int idx = d.findEntryIndexByType("WeightEntry");
        RecyclerView list = d.rootView.findViewById(R.id.dashboardlistview);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        View card = list.findViewHolderForAdapterPosition(idx).itemView;
        card.findViewById(R.id.weightcardview).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("PROBE next " + shadowOf(browser).getNextStartedActivity());
    }
}
