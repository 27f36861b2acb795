// Stand-in for AppIntro's AppIntroBaseFragment (com.github.appintro is not served): a plain
// stand-in base for intro slides. It inflates the slide's layout (getLayoutId) and fills it from
// the slide's arguments: "title" and "desc" into the views with the app's ids title and
// description, "drawable" into image, "bg_color" as the slide's background.
package com.github.appintro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public abstract class AppIntroBaseFragment extends Fragment {

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        Bundle args = getArguments();
        if (args != null) {
            TextView title = view.findViewById(appId("title"));
            if (title != null) {
                title.setText(args.getString("title"));
            }
            TextView description = view.findViewById(appId("description"));
            if (description != null) {
                description.setText(args.getString("desc"));
            }
            ImageView image = view.findViewById(appId("image"));
            int drawable = args.getInt("drawable", 0);
            if (image != null && drawable != 0) {
                image.setImageResource(drawable);
            }
            if (args.containsKey("bg_color")) {
                view.setBackgroundColor(args.getInt("bg_color"));
            }
        }
        return view;
    }

    /** Called by AppIntro when this slide becomes the one shown. */
    public void onSlideSelected() {
    }

    /** The app's id of that name (the slide layouts are the app's), or View.NO_ID. */
    private int appId(String name) {
        Context context = requireContext();
        int id = context.getResources().getIdentifier(name, "id", context.getPackageName());
        return id != 0 ? id : View.NO_ID;
    }
}
