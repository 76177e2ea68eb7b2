package audio.tools.pro.speakerbooster;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Shows a store-rating dialog at most once per instance. Setting "dontshowagain" in the "apprater"
 * preferences stops it for good.
 */
public class AppRater {

	// set the days/launches until a prompt pops up asking to take time out of
	// your day to rate this app :)
	private final static int DAYS_UNTIL_PROMPT = 0;// Min number of days
	/**
	 * With both thresholds at 0, the first doRate call on a fresh install opens the dialog.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 0;// Min number of launches

	private Context context;
	private SharedPreferences prefs;
	private Boolean showDialog = true;

	public AppRater(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
	}

	/**
	 * Returns false when it opened the dialog and true otherwise. The launch counter is committed
	 * before any threshold check.
	 */
	public Boolean doRate() {
		Boolean ret = true;
		if (showDialog && !prefs.getBoolean("dontshowagain", false)) {
			SharedPreferences.Editor editor = prefs.edit();

			// Increment launch counter
			long launch_count = prefs.getLong("launch_count", 0) + 1;
			editor.putLong("launch_count", launch_count);
			editor.commit();

			// Wait for enough launches before opening
			if (LAUNCHES_UNTIL_PROMPT > launch_count) {
				return false;
			}

			// Get date of first launch
			Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

			// Wait at least n days before opening
			if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
				// date_firstlaunch defaults to 0, so the first check passes. The product is int
				// math, so 1 day = 86,400,000 ms.
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
					showRateDialog(editor);
					ret = false;
					// remember when the dialog was shown and show it only once per session
					editor.putLong("date_firstlaunch",
							System.currentTimeMillis());
					editor.commit();
					// This is per instance only, so a new AppRater can prompt again.
					showDialog = false;
				}
			}
		}
		return ret;
	}

	public void showRateDialog(final SharedPreferences.Editor editor) {
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.rate_dialog);
		Button ilovebtn = (Button) dialog.findViewById(R.id.i_love_it);
		ilovebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					context.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + context.getPackageName())));
				} catch (ActivityNotFoundException e) {
					// No app store is installed: the dialog still closes.
				}
				// Only this button sets "dontshowagain". "Maybe later" only dismisses, leaving the
				// prompt to a later instance.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("dontshowagain", true);
				edit.commit();
				dialog.dismiss();
			}
		});
		Button laterBtn = (Button) dialog.findViewById(R.id.maybe_later);
		laterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button showme = (Button) dialog.findViewById(R.id.another_cool_app_btn);
		showme.setVisibility(View.GONE);
		dialog.show();
	}

}
