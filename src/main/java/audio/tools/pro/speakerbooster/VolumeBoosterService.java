package audio.tools.pro.speakerbooster;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

/**
 * Started by MainActivity after every boost or volume change. While boost is on ("bosstActive" in
 * the "SpeakerBooster" preferences) it raises the streams to their maximum, silently; otherwise it
 * stops itself.
 */
public class VolumeBoosterService extends Service {

    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM,
            AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_RING, AudioManager.STREAM_SYSTEM};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!getSharedPreferences("SpeakerBooster", Context.MODE_PRIVATE).getBoolean("bosstActive", true)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        for (int stream : STREAMS)
            audioManager.setStreamVolume(stream, audioManager.getStreamMaxVolume(stream),
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        return START_STICKY;
    }
}
