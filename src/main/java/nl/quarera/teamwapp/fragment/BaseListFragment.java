package nl.quarera.teamwapp.fragment;

import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.app.SherlockListFragment;

import roboguice.RoboGuice;

/**
 * Base for the list fragments: RoboGuice injects their members on creation and their
 * {@link roboguice.inject.InjectView} fields once the view exists.
 */
public abstract class BaseListFragment extends SherlockListFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectMembersWithoutViews(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RoboGuice.getInjector(getActivity()).injectViewMembers(this);
    }
}
