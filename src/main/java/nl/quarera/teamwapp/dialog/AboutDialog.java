/*
 * Builds the about dialog from a themed plain Dialog. It loads the about layout and stretches the
 * window to full width. One text view gets the app name plus the installed version name, and
 * another gets HTML-formatted about text with tappable links.
 */
package nl.quarera.teamwapp.dialog;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockDialogFragment;

import nl.quarera.teamwapp.R;

/**
 * Display about information dialog for this app
 */
public class AboutDialog extends SherlockDialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = new Dialog(getActivity(), R.style.Theme_Dialog);
		dialog.setContentView(R.layout.about);
		dialog.setTitle(getActivity().getString(R.string.about_title));
		
		LayoutParams params = new LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		//Get the version number
		String version_text = "";
		try { 
			// Reads this app's own package info. If the lookup fails the version stays empty, so
			// the label shows the app name followed by a space.
			PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
			version_text = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) { }
		TextView version_view = (TextView) dialog.findViewById(R.id.version);
		version_view.setText(getActivity().getString(R.string.app_name) + " " + version_text);

		// Html.fromHtml turns the resource's markup into styled spans, and the movement method set
		// below lets links in them respond to taps.
		SpannableString message_str = new SpannableString(Html.fromHtml(getActivity().getString(R.string.about_text)));
		TextView message_view = (TextView) dialog.findViewById(R.id.text);
		message_view.setText(message_str);
		message_view.setMovementMethod(LinkMovementMethod.getInstance());
		
		return dialog;
	}
}
