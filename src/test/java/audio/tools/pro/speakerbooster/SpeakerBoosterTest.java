/*
 * Drives the app under Robolectric the way the launcher does: every test goes through start(),
 * which checks that StartActivity finishes and hands off to MainActivity, then asserts on shadows
 * of the audio and notification managers, on dialogs and on the "SpeakerBooster" preferences. The
 * tests cover boost on first start, the on/off button, the volume sliders, the notification's
 * target, VolumeBoosterService, the headphone popup and the rate dialog on back. Several tests
 * call start() more than once to show that state kept in preferences carries over to a later
 * screen.
 */
package audio.tools.pro.speakerbooster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** Each job of the app, run from StartActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class SpeakerBoosterTest {

    /**
     * Same five streams that VolumeBoosterService raises, so boost checks can loop over them.
     */
    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM};

    private final Application app = RuntimeEnvironment.getApplication();
    private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    private final NotificationManager notifier =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final SharedPreferences prefs =
            app.getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE);

    /**
     * Replays a launcher start: StartActivity must finish itself, and the intent it started
     * becomes the intent of the MainActivity built here, so the main screen sees exactly what the
     * launcher path passes.
     */
    private MainActivity start() {
        StartActivity launcher = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        // Takes the next queued started-activity intent off the shadow, so it must be read before
        // anything else starts an activity.
        Intent main = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Gives the drawable resource id an ImageView was last set from, so the button and stream
     * icons compare directly against R.drawable ids.
     */
    private static int art(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstStartBoostsAndShowsMainScreen() {
        // Volumes start at 1 so that reaching the maximum below shows that the boost raised them.
        for (int stream : STREAMS)
            audio.setStreamVolume(stream, 1, 0);
        MainActivity main = start();

        assertEquals("ON", text(main, R.id.valueTextView));
        assertEquals(" ", text(main, R.id.typeTextView));
        Typeface font = ((TextView) main.findViewById(R.id.valueTextView)).getTypeface();
        // The family name is the assets path passed to createFromAsset, so this shows that the
        // layout's typeface attribute reached TypefacedTextView.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(font).getFontDescription().getFamilyName());
        assertEquals(R.drawable.button_enabled, art(main, R.id.onOffImageView));
        for (int stream : STREAMS)
            assertEquals(audio.getStreamMaxVolume(stream), audio.getStreamVolume(stream));
        // 15 is the music stream maximum here, so the slider is synced to the boosted volume.
        assertEquals(15, ((SeekBar) main.findViewById(R.id.mediaSeekBar)).getProgress());

        Notification notification = shadowOf(notifier).getNotification(710927);
        // FLAG_NO_CLEAR keeps the boost notification from being swiped away while boost is on.
        assertTrue((notification.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertEquals(1, shadowOf(notifier).size());
        // The boost also starts VolumeBoosterService, whose intent is queued on the activity's
        // shadow.
        assertEquals(VolumeBoosterService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void boostButtonTogglesAndKeepsState() {
        MainActivity main = start();
        View button = main.findViewById(R.id.onOffImageView);

        // Turning boost off does not lower any stream: music stays at its boosted 15, but the flag
        // is saved false, the notification goes, and the click vibrates for 50 ms.
        button.performClick();
        assertEquals("OFF", text(main, R.id.valueTextView));
        assertEquals(R.drawable.button_disabled, art(main, R.id.onOffImageView));
        assertFalse(prefs.getBoolean("bosstActive", true));
        assertEquals(0, shadowOf(notifier).size());
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(50, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ((SeekBar) main.findViewById(R.id.mediaSeekBar)).setProgress(3);
        // The slider had set music to 3 with boost already off, so switching back on raises it to
        // 15 again.
        button.performClick();
        assertEquals("ON", text(main, R.id.valueTextView));
        assertTrue(prefs.getBoolean("bosstActive", false));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // A later start keeps boost as it was left.
        button.performClick();
        // With boost left off, a later start must not raise this alarm volume of 2.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 2, 0);
        MainActivity again = start();
        assertEquals("OFF", text(again, R.id.valueTextView));
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(0, shadowOf(notifier).size());
    }

    @Test
    public void slidersSetTheirStreamAndSwitchBoostOff() {
        MainActivity main = start();
        SeekBar music = main.findViewById(R.id.mediaSeekBar);

        music.setProgress(4);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The value label shows the new level over the stream maximum, and moving any slider
        // switches boost off.
        assertEquals("4 / 15", text(main, R.id.valueTextView));
        assertEquals("MUSIC", text(main, R.id.typeTextView));
        assertFalse(prefs.getBoolean("bosstActive", true));
        assertEquals(R.drawable.button_disabled, art(main, R.id.onOffImageView));
        assertEquals(R.drawable.music_enabled, art(main, R.id.mediaImageView));
        music.setProgress(0);
        assertEquals(R.drawable.music_disabled, art(main, R.id.mediaImageView));

        ((SeekBar) main.findViewById(R.id.ringSeekBar)).setProgress(2);
        // The ring slider drives STREAM_SYSTEM, whose maximum here is 7, so progress 2 reads "2 /
        // 7".
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_SYSTEM));
        assertEquals("2 / 7", text(main, R.id.valueTextView));
        assertEquals("RING", text(main, R.id.typeTextView));
        ((SeekBar) main.findViewById(R.id.alarmSeekBar)).setProgress(0);
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_ALARM));
        assertEquals(R.drawable.alarm_disabled, art(main, R.id.alarmImageView));
    }

    @Test
    public void notificationOpensStartActivity() {
        start();
        Notification notification = shadowOf(notifier).getNotification(710927);
        // The content intent is an activity PendingIntent, so tapping the notification goes
        // through StartActivity like the launcher.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isActivityIntent());
        assertEquals(StartActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void boosterServiceRaisesStreamsWhileBoostIsOn() {
        // Uses the very intent MainActivity started. Music is lowered to 2 afterwards, so reaching
        // 15 proves the service raised it.
        Intent intent = shadowOf(start()).getNextStartedService();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        ServiceController<VolumeBoosterService> service =
                Robolectric.buildService(VolumeBoosterService.class, intent).create().startCommand(0, 1);
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        // With the flag off, the next start command stops the service and leaves music at 2.
        prefs.edit().putBoolean("bosstActive", false).commit();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
        service.startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void headphonePopupUntilTheUserOptsOut() {
        start();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        Spanned hint = (Spanned) ((TextView) popup.findViewById(R.id.textView1)).getText();
        // The hint text carries two coloured spans.
        assertEquals(2, hint.getSpans(0, hint.length(), ForegroundColorSpan.class).length);
        // "Got it" only closes the popup and leaves the preference true, so the next start shows
        // it again.
        popup.findViewById(R.id.gotItButton).performClick();
        assertFalse(popup.isShowing());
        assertTrue(prefs.getBoolean("showPopupDialog", true));

        start();
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The stop button saves false, so after the recorded dialog is cleared a third start shows
        // none.
        popup.findViewById(R.id.stopItButton).performClick();
        assertFalse(popup.isShowing());
        assertFalse(prefs.getBoolean("showPopupDialog", true));

        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noPopupWithWiredHeadset() {
        // A wired headset suppresses the popup altogether.
        audio.setWiredHeadsetOn(true);
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsRateDialogOnce() {
        MainActivity main = start();
        Dialog popup = ShadowDialog.getLatestDialog();

        // The first back opens the rate dialog instead of closing the screen, and that dialog
        // hides another_cool_app_btn.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotEquals(popup, rate);
        assertTrue(rate.isShowing());
        assertEquals(View.GONE, rate.findViewById(R.id.another_cool_app_btn).getVisibility());
        rate.findViewById(R.id.i_love_it).performClick();
        assertFalse(rate.isShowing());
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=audio.tools.pro.speakerbooster", market.getDataString());
        assertTrue(app.getSharedPreferences("apprater", Context.MODE_PRIVATE).getBoolean("dontshowagain", false));

        main.onBackPressed();
        assertTrue(main.isFinishing());

        // Once rated, a new screen leaves at the first back.
        MainActivity again = start();
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void maybeLaterPromptsAgainAndNoStoreStillCloses() {
        MainActivity main = start();
        main.onBackPressed();
        Dialog rate = ShadowDialog.getLatestDialog();
        // "Maybe later" closes the dialog without saving dontshowagain, so a new screen's first
        // back prompts again.
        rate.findViewById(R.id.maybe_later).performClick();
        assertFalse(rate.isShowing());

        MainActivity again = start();
        again.onBackPressed();
        assertFalse(again.isFinishing());

        // Without an app store, "I love it" closes the dialog instead of crashing.
        shadowOf(app).checkActivities(true);
        rate = ShadowDialog.getLatestDialog();
        rate.findViewById(R.id.i_love_it).performClick();
        assertFalse(rate.isShowing());
    }
}
