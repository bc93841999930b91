/*
 * Runs the music queue as a started service whose only inputs are intents: onStartCommand toggles
 * the shared player, advances the queue index kept in TimeUtils.currentIndex, or posts the song
 * notification. The notification's two buttons carry PendingIntents that target this same service,
 * so every tap comes back through onStartCommand. Each outcome is reported to the song screen
 * through postToPlayer, which drops the message when no screen has set its handler. The playlist
 * and the player are statics that other screens read and fill, and an empty playlist makes the
 * service ignore every intent.
 */
package com.lormeno.videoplayer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.model.Song;
import com.lormeno.videoplayer.util.TimeUtils;
import com.lormeno.videoplayer.view.SongPlayerActivity;

import java.util.ArrayList;

/**
 * Holds the song queue and the one player shared by the music screens, and shows notification
 * 10000 for the song at "songPosition". Its play/pause and next actions come back here and are
 * passed on to SongPlayerActivity.messageHandler: arg1 100 after play/pause, else the new index.
 */
public class MyNotificationService extends Service {

    /**
     * Read by index in showNotification and by size for the wrap in the next action.
     */
    public static ArrayList<Song> playlist = new ArrayList<>();
    /**
     * EqualizerActivity attaches to this object's audio session id when it opens.
     */
    public static MediaPlayer player = new MediaPlayer();
    /**
     * The notification buttons send these actions back to this service.
     */
    public static final String ACTION_PLAY_PAUSE = "com.lormeno.hdmxplayer.PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.lormeno.hdmxplayer.NEXT";
    private static final String CHANNEL_ID = "player";
    /**
     * Used both to post and to cancel, so each post replaces the one before rather than adding a
     * second.
     */
    public static final int NOTIFICATION_ID = 10000;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The size check keeps the modulo below from dividing by zero and playlist.get from
        // reading an empty list.
        if (intent != null && playlist.size() > 0) {
            if (ACTION_PLAY_PAUSE.equals(intent.getAction())) {
                // Pausing removes the notification; resuming posts it again for the current queue
                // index.
                if (player.isPlaying()) {
                    player.pause();
                    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
                } else {
                    player.start();
                    showNotification(TimeUtils.currentIndex);
                }
                // Sent after both pause and resume, so the receiver learns that a toggle happened
                // but not which way.
                postToPlayer(100);
            } else if (ACTION_NEXT.equals(intent.getAction())) {
                // Wraps at the end, e.g. with 3 songs, index 2 becomes (2 + 1) % 3 = 0; this
                // branch leaves the player and the notification as they are.
                TimeUtils.currentIndex = (TimeUtils.currentIndex + 1) % playlist.size();
                postToPlayer(TimeUtils.currentIndex);
            } else {
                // Any other intent shows the song at the "songPosition" extra, 0 when absent; the
                // value must be a valid playlist index.
                showNotification(intent.getIntExtra("songPosition", 0));
            }
        }
        // After the process is killed the service is not restarted until something starts it
        // again.
        return START_NOT_STICKY;
    }

    private void postToPlayer(int arg1) {
        // No screen has set the handler, so the message is dropped.
        if (SongPlayerActivity.messageHandler != null) {
            Message message = Message.obtain();
            message.arg1 = arg1;
            SongPlayerActivity.messageHandler.sendMessage(message);
        }
    }

    private PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, MyNotificationService.class).setAction(action);
        // Both actions share request code 0 but differ in action, so they yield two separate
        // PendingIntents.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(int songPosition) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on; re-creating the same id on each call does not add
        // a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Song song = playlist.get(songPosition);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.play_pause_normal)
                .setContentTitle(song.getTitle())
                .setContentText(song.getArtists())
                .addAction(R.drawable.play_pause_normal, getString(R.string.play_pause), actionIntent(ACTION_PLAY_PAUSE))
                .addAction(R.drawable.ic_next, getString(R.string.next), actionIntent(ACTION_NEXT));
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
