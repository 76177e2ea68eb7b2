package hundred.five.tools.ads;

import android.app.Activity;

import audio.tools.pro.speakerbooster.AppRater;

/**
 * Stand-in for the ad library, which cannot be had here: its ad calls do nothing, and
 * onBackPressed hands on to the rater, returning true when the screen may close.
 */
public class HfAds {

    public HfAds(Activity activity, Object options) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void showAppOfTheDay() {
    }

    public void loadAppNext() {
    }

    public boolean onBackPressed(AppRater appRater) {
        return appRater.doRate();
    }
}
