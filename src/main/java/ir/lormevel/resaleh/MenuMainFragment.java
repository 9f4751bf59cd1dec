/*
 * Inflates the drawer menu layout and wires its search entry to start the search package's
 * StartActivity from the hosting activity.
 */
package ir.lormevel.resaleh;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The drawer's menu on the home screen. Its one entry opens the search screen.
 */
public class MenuMainFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_menu_main, container, false);
        rootView.findViewById(R.id.menu_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ir.lormevel.resaleh.search.StartActivity.class));
            }
        });
        return rootView;
    }
}
