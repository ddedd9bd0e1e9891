/*
 * Shows a TeamiesFragment in the content_ads container and starts TeamieService to reload teamie
 * data for the session's teamweb. When the service reports success through the result receiver,
 * the activity calls onDataChanged.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.fragment.TeamiesFragment;
import nl.quarera.teamwapp.service.TeamieService;

public class TeamiesActivity extends BaseAdsActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the fragment manager restores the "teamies" fragment itself, so adding it
		// again would show it twice; the reload is skipped too.
		if (savedInstanceState == null) {
			// setup the fragment
			TeamiesFragment teamieFragment = new TeamiesFragment();

			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction().add(R.id.content_ads, teamieFragment, "teamies").commit();

			// refresh the data
			this.refresh();
		}
	}

	/**
	 * refresh the fragment with data from the service
	 */
	public void refresh() {
		Intent intent = new Intent(this, TeamieService.class);
		// Passes the receiver so the service can report back, which leads to
		// onReceiveResultSuccess.
		intent.putExtra("extra_status_receiver", getResultReceiver());
		intent.putExtra("teamweb_id", mSession.getTeamwebId());
		this.startService(intent);
	}

	@Override
	public void onReceiveResultSuccess(Bundle resultData) {
		this.onDataChanged();
	}

}
