/*
 * Shows one onboarding slide whose title, description, image and background colour travel in its
 * argument bundle. newInstance packs them under fixed keys, and onCreate reads them back into
 * fields. onCreateView keeps the inflated root so the text setters can later change the title and
 * description views.
 */
package net.garredex.fitbrowser;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.appintro.AppIntroBaseFragment;

public class IntroSlideFragment extends AppIntroBaseFragment
{
    String description = null;
    String title = null;
    int drawable = 0;
    int backgroundColor = 0;
    View rootView = null;

    @Override
    protected int getLayoutId()
    {
        return R.layout.app_intro;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (getArguments() != null)
        {
            // Missing keys fall back to null text and to 0 for the image and the colour.
            description = getArguments().getString("desc", null);
            title = getArguments().getString("title", null);
            backgroundColor = getArguments().getInt("bg_color", 0);
            drawable = getArguments().getInt("drawable", 0);
        }
    }

    public static IntroSlideFragment newInstance(String title, String desc, int drawable, int backgroundColor)
    {
        IntroSlideFragment slide = new IntroSlideFragment();

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("desc", desc);
        args.putInt("drawable", drawable);
        args.putInt("bg_color", backgroundColor);
        slide.setArguments(args);

        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    public void onSlideSelected()
    {
        super.onSlideSelected();
    }

    /**
     * Does nothing while the fragment is detached or before its view exists. It also leaves the
     * title field unchanged, so getTitle still returns the argument value.
     */
    public void setTitleText(String title)
    {
        if (getActivity() == null || rootView == null)
            return;

        TextView textView = rootView.findViewById(R.id.title);

        // A layout without a title view is tolerated without error.
        if (textView != null)
            textView.setText(title);
    }

    public String getTitle()
    {
        return title;
    }

    public void setDescriptionText(String desc)
    {
        if (getActivity() == null || rootView == null)
            return;

        TextView textView = rootView.findViewById(R.id.description);

        if (textView != null)
            textView.setText(desc);
    }
}
