/*
 * Lets the user set system, media and alarm volume with three sliders, and toggle a saved boost
 * mode that raises several streams to their maximum. The boost flag lives both in bosstActive and
 * in the SpeakerBooster preferences. Any slider change clears it, and the on/off button flips it.
 * After each change the activity refreshes an ongoing notification, starts VolumeBoosterService
 * again and rewrites the value and type labels through setDisplay. On creation it may also show a
 * popup when no wired headset is connected, and it forwards lifecycle and back-press events to
 * HfAds.
 */
package audio.tools.pro.speakerbooster;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import hundred.five.tools.ads.HfAds;

/**
 * Views and services are looked up once in onCreate; the slider listeners and helper methods below
 * assume those fields are already set.
 */
public class MainActivity extends Activity {

    // SHARED DATA
    protected Boolean bosstActive = false;
    /**
     * Gives short haptic ticks: 20 ms when a slider is released, 50 ms on the on/off button.
     */
    protected Vibrator vib = null;
    // SCREEN ELEMENTS
    private SeekBar ringVolumeBar = null;
    private SeekBar mediaVolumeBar = null;
    private SeekBar alarmVolumeBar = null;
    private SharedPreferences mySettings = null;
    private AudioManager audioManager = null;
    protected ImageView mySpeakers = null;
    private ImageView ringImg = null;
    private ImageView mediaImg = null;
    private ImageView alarmImg = null;
    private ImageView onOffBtn = null;

    /**
     * Codes passed to setDisplay to pick which stream's level is shown; 0 is kept for the ON/OFF
     * status, so none of these may be 0.
     */
    final private int RING = 2;
    final private int MUSIC = 1;
    final private int ALARM = 3;

    private AppRater appRater = null;
    private HfAds hfAds = null;
    /**
     * Built by initPopupDialog only when checkExternealDevice decides to show it, and stays null
     * otherwise.
     */
    private Dialog popupDialog;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why the title and
        // fullscreen setup come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hfAds = new HfAds(this, null);
        setContentView(R.layout.activity_main);
        // The three icons must be found before initSliders, which sets each one's enabled or
        // disabled image from the current volume.
        ringImg = (ImageView) findViewById(R.id.ringImageView);
        mediaImg = (ImageView) findViewById(R.id.mediaImageView);
        alarmImg = (ImageView) findViewById(R.id.alarmImageView);


        // loading of preferences -> ON - OFF
        vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
        mySettings = getSharedPreferences("SpeakerBooster",
                Context.MODE_PRIVATE);
        // Must be set before initSliders, which reads every stream's current and maximum volume
        // through it.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        initSliders();
        appRater = new AppRater(this);


        // Defaults to true, so on a first launch with no saved preference the boost runs straight
        // away.
        bosstActive = mySettings.getBoolean("bosstActive", true);
        // doBoost runs before onOffBtn is assigned below; this only works because doBoost clears
        // bosstActive while moving the sliders, so the listeners skip the branch that touches
        // onOffBtn.
        if (bosstActive)
            doBoost();
        onOffBtn = (ImageView) findViewById(R.id.onOffImageView);
        onOffBtn.setImageResource((bosstActive) ? R.drawable.button_enabled : R.drawable.button_disabled);
        checkNotification();
        checkService();
        // 0 selects the ON/OFF status rather than a stream level.
        setDisplay(0);
        hfAds.onCreate();
        checkExternealDevice();
    }

    /**
     * Each slider is sized to its stream's maximum and set to its current level, and its icon
     * shows the disabled image at level 0. The listeners write every progress change straight to
     * the stream, whether it came from the user or from setProgress, and any change turns boost
     * off.
     */
    protected void initSliders() {
        // ring
        ringVolumeBar = (SeekBar) findViewById(R.id.ringSeekBar);
        // The slider labelled ring reads and writes STREAM_SYSTEM, and setDisplay(RING) reports
        // that same stream.
        int ringVol = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int ringMax = audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM);
        ringImg.setImageResource((ringVol == 0) ? R.drawable.ringtone_disabled
                : R.drawable.ringtone_enabled);
        ringVolumeBar.setMax(ringMax);
        // The listener is attached only after this setProgress, so loading the current level does
        // not write the volume back or turn boost off.
        ringVolumeBar.setProgress(ringVol);
        ringVolumeBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        vib.vibrate(20);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // FLAG_PLAY_SOUND makes the system play a feedback tone at the new level.
                        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                                progress, AudioManager.FLAG_PLAY_SOUND);
                        // Manual adjustment ends boost mode: the flag, the button image and the
                        // saved preference all switch off, but only on the first change, since
                        // later moves find the flag already false.
                        if (bosstActive) {
                            bosstActive = false;
                            onOffBtn.setImageResource(R.drawable.button_disabled);
                            Editor editor = mySettings.edit();
                            editor.putBoolean("bosstActive", false);
                            editor.commit();
                        }
                        // Refreshing after the flag is cleared lets the notification and the
                        // service follow the new state on every step.
                        checkNotification();
                        checkService();
                        setDisplay(RING);
                        ringImg.setImageResource((progress == 0) ? R.drawable.ringtone_disabled
                                : R.drawable.ringtone_enabled);
                    }
                });

        mediaVolumeBar = (SeekBar) findViewById(R.id.mediaSeekBar);
        int mediaVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int mediaMax = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mediaImg.setImageResource((mediaVol == 0) ? R.drawable.music_disabled
                : R.drawable.music_enabled);
        mediaVolumeBar.setMax(mediaMax);
        mediaVolumeBar.setProgress(mediaVol);
        mediaVolumeBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        vib.vibrate(20);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Same sequence as the ring listener, applied to STREAM_MUSIC.
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_MUSIC, progress,
                                AudioManager.FLAG_PLAY_SOUND);
                        if (bosstActive) {
                            bosstActive = false;
                            onOffBtn.setImageResource(R.drawable.button_disabled);
                            Editor editor = mySettings.edit();
                            editor.putBoolean("bosstActive", false);
                            editor.commit();
                        }
                        checkNotification();
                        checkService();
                        setDisplay(MUSIC);
                        mediaImg.setImageResource((progress == 0) ? R.drawable.music_disabled
                                : R.drawable.music_enabled);
                    }
                });


        alarmVolumeBar = (SeekBar) findViewById(R.id.alarmSeekBar);
        int alarmVol = audioManager
                .getStreamVolume(AudioManager.STREAM_ALARM);
        int alarmMax = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_ALARM);
        alarmImg.setImageResource((alarmVol == 0) ? R.drawable.alarm_disabled
                : R.drawable.alarm_enabled);
        alarmVolumeBar.setMax(alarmMax);
        alarmVolumeBar.setProgress(alarmVol);
        alarmVolumeBar
                .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        vib.vibrate(20);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar,
                                                  int progress, boolean fromUser) {
                        // Same sequence as the ring listener, applied to STREAM_ALARM.
                        audioManager.setStreamVolume(
                                AudioManager.STREAM_ALARM, progress,
                                AudioManager.FLAG_PLAY_SOUND);
                        if (bosstActive) {
                            bosstActive = false;
                            onOffBtn.setImageResource(R.drawable.button_disabled);
                            Editor editor = mySettings.edit();
                            editor.putBoolean("bosstActive", false);
                            editor.commit();
                        }
                        checkNotification();
                        checkService();
                        setDisplay(ALARM);
                        alarmImg.setImageResource((progress == 0) ? R.drawable.alarm_disabled
                                : R.drawable.alarm_enabled);
                    }
                });
    }

    /**
     * With where 0 the value label shows ON or OFF and the type label a single space. With MUSIC,
     * RING or ALARM it shows the live level over the maximum; for example, music at 7 of 15 gives
     * "7 / 15" and "MUSIC". Any other value leaves both labels unchanged.
     */
    private void setDisplay(int where) {
        TypefacedTextView tv = (TypefacedTextView) findViewById(R.id.valueTextView);
        TypefacedTextView typetv = (TypefacedTextView) findViewById(R.id.typeTextView);
        switch (where) {
            case 0:
                tv.setText(((bosstActive) ? "ON" : "OFF"));
                typetv.setText(" ");
                break;
            case MUSIC:
                tv.setText(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + " / " + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                typetv.setText("MUSIC");
                break;
            case RING:
                tv.setText(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) + " / " + audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM));
                typetv.setText("RING");
                break;
            case ALARM:
                tv.setText(audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + " / " + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM));
                typetv.setText("ALARM");
                break;
        }
    }

    /**
     * Toggles boost and saves the new flag, then boosts only when turning on; turning off leaves
     * every volume where it is.
     */
    public void onOnOffClick(View arg0) {
        bosstActive = !bosstActive;
        onOffBtn.setImageResource((bosstActive) ? R.drawable.button_enabled : R.drawable.button_disabled);
        vib.vibrate(50);
        Editor editor = mySettings.edit();
        editor.putBoolean("bosstActive", bosstActive);
        editor.commit();
        if (bosstActive)
            doBoost();
        // Called on each toggle, in both directions.
        hfAds.showAppOfTheDay();
        checkNotification();
        checkService();
        setDisplay(0);

    }

    /**
     * Pushes the three sliders to their maximum, which through their listeners sets system, music
     * and alarm volume. It then sets the alarm, notification, ring and system streams to maximum
     * directly. Notification and ring have no slider, so only this direct step raises them.
     */
    protected void doBoost() {
        // The flag is cleared while the sliders move so the listeners skip their turn-boost-off
        // branch; otherwise each setProgress would save false and switch the button off. While the
        // flag is false, any listener that fires also calls checkNotification, which cancels
        // notifications until the caller refreshes them afterwards.
        bosstActive = false;
        alarmVolumeBar.setProgress(alarmVolumeBar.getMax());
        ringVolumeBar.setProgress(ringVolumeBar.getMax());
        mediaVolumeBar.setProgress(mediaVolumeBar.getMax());
        bosstActive = true;

        // FLAG_REMOVE_SOUND_AND_VIBRATE suppresses feedback sound and vibration for these direct
        // changes, unlike the slider listeners.
        audioManager.setStreamVolume(AudioManager.STREAM_ALARM,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_RING,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_RING), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM,
                audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM), AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

    }

    @Override
    public void onResume() {
        super.onResume();
        hfAds.onResume();
    }

    @Override
    public void onBackPressed() {

        // The default back behaviour runs only when hfAds.onBackPressed returns true; the AppRater
        // is handed to that call.
        if (hfAds.onBackPressed(appRater))
            super.onBackPressed();

    }

    @Override
    public void onPause() {
        super.onPause();
        hfAds.onPause();
    }


    /**
     * While boost is on, posts an ongoing notification under a fixed id, so repeated calls replace
     * it instead of stacking. When boost is off, cancelAll removes every notification this app has
     * posted, not only that one.
     */
    private void checkNotification() {
        // notif
        NotificationManager notifier = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (bosstActive) {
            Notification notify = new Notification();
            notify.icon = R.drawable.ic_launcher;
            notify.when = System.currentTimeMillis();
            // FLAG_NO_CLEAR keeps the notification from being removed by the user's clear-all
            // action.
            notify.flags |= Notification.FLAG_NO_CLEAR;
            Intent toLaunch = new Intent(getBaseContext(),
                    StartActivity.class);
            // Tapping the notification opens StartActivity.
            PendingIntent intentBack = PendingIntent.getActivity(
                    MainActivity.this, 0, toLaunch, 0);
            notify.setLatestEventInfo(MainActivity.this, "Speaker Booster",
                    "Booster enabled", intentBack);
            notifier.notify(710927, notify);

        } else
            notifier.cancelAll();
    }

    /**
     * Called after every state change; starting a service that is already running delivers another
     * start request to it instead of creating a second instance.
     */
    private void checkService() {
        Intent service = new Intent(this, VolumeBoosterService.class);
        startService(service);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds the popup fresh on each call. Both buttons dismiss it, and any dismissal triggers
     * hfAds.loadAppNext.
     */
    private void initPopupDialog() {

        popupDialog = new Dialog(MainActivity.this, R.style.CustomAlertDialog);
        popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popupDialog.setContentView(R.layout.popup_dialog);
        popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                hfAds.loadAppNext();
            }

        });
        TextView dtv = (TextView) popupDialog.findViewById(R.id.textView1);
        // The string resource holds HTML markup, which Html.fromHtml turns into styled text.
        dtv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));
        Button b1 = (Button) popupDialog.findViewById(R.id.gotItButton);
        b1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popupDialog.dismiss();
            }
        });
        Button b2 = (Button) popupDialog.findViewById(R.id.stopItButton);
        b2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saving false makes checkExternealDevice skip the popup on later launches.
                Editor editor = mySettings.edit();
                editor.putBoolean("showPopupDialog", false);
                editor.commit();
                popupDialog.dismiss();
            }
        });
    }

    /**
     * Shows the popup only when no wired headset is connected and the user has not turned it off.
     * Otherwise loadAppNext is posted to run one second later. Either way loadAppNext runs, after
     * the popup closes or after the delay.
     */
    protected void checkExternealDevice() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (!audioManager.isWiredHeadsetOn() && mySettings.getBoolean("showPopupDialog", true)) {
            initPopupDialog();
            popupDialog.show();
        } else {
            // The Handler is created on the thread running onCreate, so the runnable runs on that
            // thread.
            final Handler h = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    hfAds.loadAppNext();
                }
            };
            h.postDelayed(r, 1000);

        }
    }
}
