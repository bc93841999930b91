/*
 * Runs a music player screen around a MediaPlayer and playlist that are held statically in
 * MyNotificationService, with the current position kept in TimeUtils.currentIndex. updateSongUI is
 * the central step. It shows the title, the artist and the cover art with a blurred copy as the
 * background. It then resumes the song saved in preferences at its saved position, or prepares the
 * new path and records it in the database, and starts playback. updateProgress reschedules itself
 * every second, saves the position to preferences and moves the index on when a track ends.
 * Buttons and the static messageHandler change the index, the mode stored under "Shuffle" (0, 1 or
 * 2) and the play state.
 */
package com.lormeno.videoplayer.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lormeno.hdmxplayer.R;
import com.lormeno.videoplayer.model.Song;
import com.lormeno.videoplayer.service.MyNotificationService;
import com.lormeno.videoplayer.util.AppUtils;
import com.lormeno.videoplayer.util.DatabaseHelper;
import com.lormeno.videoplayer.util.PrefHelper;
import com.lormeno.videoplayer.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;

@SuppressLint({"SetTextI18n", "NewApi"})
public class SongPlayerActivity extends AppCompatActivity {

    // Value stored in pendingAction so that the equalizer opens after the interstitial is
    // dismissed.
    private static final int ACTION_EQUALIZER = 101;
    // Static, so it is replaced on each onCreate and other components can post song changes or
    // icon refreshes to the live screen.
    public static Handler messageHandler;
    public Activity activity;
    ImageView backArrow, backgroundImage, equalizerImage, songImage, shuffleButton, previousButton, playButton, nextButton, shareButton;
    TextView startDurationText, endDurationText, artistsText, titleText;
    SeekBar seekBar;
    DatabaseHelper songDatabase;
    String currentSongPath, currentSongTitle;
    // Carries the one-second progress callbacks; its queue is cleared before each new song and on
    // pause.
    private Handler progressHandler = new Handler();
    // Records the last action that may be delayed by an ad; only ACTION_EQUALIZER is acted on.
    private int pendingAction;
    private InterstitialAd interstitialAd;

    // Reads every pixel into an int array and writes them into a new ARGB_8888 bitmap, giving the
    // blur a format that matches the U8_4 element. A 300x300 source needs an array of 90,000 ints.
    private Bitmap copyBitmap(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        Bitmap newBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        newBitmap.setPixels(pixels, 0, newBitmap.getWidth(), 0, 0, newBitmap.getWidth(), newBitmap.getHeight());
        return newBitmap;
    }

    @SuppressLint("NewApi")
    private Bitmap blurBitmap(Bitmap image, int radius) {
        // If copying fails, the original bitmap is blurred as it is.
        try {
            image = copyBitmap(image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The output has the same size as the input so the whole image can be copied back.
        Bitmap outputBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        final RenderScript rs = RenderScript.create(this);
        final Allocation input = Allocation.createFromBitmap(rs, image);
        final Allocation output = Allocation.createFromBitmap(rs, outputBitmap);
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25; updateSongUI passes 25, the
        // largest allowed.
        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        script.setRadius(radius);
        script.forEach(output);
        output.copyTo(outputBitmap);
        // The RenderScript context is destroyed on every call, so each blur creates and frees its
        // own.
        rs.destroy();
        return outputBitmap;
    }

    private void openEqualizer() {
        startActivity(new Intent(this, EqualizerActivity.class));
    }

    // The banner replaces any earlier view in the container. The interstitial is loaded up front
    // so it may be ready by the time the equalizer icon is tapped.
    private void loadAds() {
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        AdView adView = new AdView(getApplicationContext(), getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);
        adContainer.removeAllViews();
        adContainer.addView(adView);
        adView.loadAd();

        interstitialAd = new InterstitialAd(getApplicationContext(), getString(R.string.fb_interstitial));
        interstitialAd.loadAd();
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Opens the equalizer when the last recorded tap was on the equalizer icon, then
                // loads the next ad.
                if (pendingAction == ACTION_EQUALIZER) {
                    openEqualizer();
                }
                reloadInterstitial();
            }
        });
    }

    // Loads a new ad after one has been dismissed, so a later equalizer tap can show another.
    private void reloadInterstitial() {
        interstitialAd.loadAd();
    }

    // Passes the current index to the service as "songPosition" each time playback starts or
    // resumes.
    public void startNotificationService() {
        Intent serviceIntent = new Intent(this, MyNotificationService.class);
        serviceIntent.putExtra("songPosition", TimeUtils.currentIndex);
        startService(serviceIntent);
    }

    public void updateSongUI() {
        // An empty playlist pauses the player, stops the progress loop and closes the screen.
        // Returning here keeps get(currentIndex) from being called on an empty list.
        if (MyNotificationService.playlist.size() == 0) {
            MyNotificationService.player.pause();
            progressHandler.removeCallbacksAndMessages(null);
            Toast.makeText(activity, "No songs available", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // Cancels the previous song's callbacks before the new track is loaded.
        progressHandler.removeCallbacksAndMessages(null);
        progressHandler = new Handler();
        titleText.setText(MyNotificationService.playlist.get(TimeUtils.currentIndex).getTitle());
        artistsText.setText(MyNotificationService.playlist.get(TimeUtils.currentIndex).getArtists());

        // Stored paths use "###" in place of apostrophes; for example "Don###t.mp3" becomes
        // "Don't.mp3" before the file is opened.
        currentSongPath = MyNotificationService.playlist.get(TimeUtils.currentIndex).getPath().replaceAll("###", "'");
        currentSongTitle = MyNotificationService.playlist.get(TimeUtils.currentIndex).getTitle();
        try {
            MediaMetadataRetriever songImageDecode = new MediaMetadataRetriever();
            // art starts as an empty array rather than null. If reading the file fails, decoding
            // zero bytes gives a null bitmap and the default image is used.
            byte[] art = new byte[0];
            Bitmap bmp = null;
            BitmapFactory.Options opts = new BitmapFactory.Options();
            try {
                // The file is opened through its content URI from the app's FileProvider
                // authority.
                songImageDecode.setDataSource(getApplicationContext(), FileProvider.getUriForFile(activity, "com.lormeno.hdmxplayer.provider", new File(currentSongPath)));
                art = songImageDecode.getEmbeddedPicture();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // Released before decoding because the picture bytes have already been copied into
            // art.
            songImageDecode.release();
            if (art != null) {
                bmp = BitmapFactory.decodeByteArray(art, 0, art.length, opts);
                // Glide is only called while the activity is not finishing.
                if (!activity.isFinishing()) {
                    Glide.with(activity).load(art).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_default_image).into(songImage);
                }
            }
            // The default drawable is used whenever no embedded picture decoded, so blurBitmap
            // always receives a bitmap.
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_image);
                if (!activity.isFinishing()) {
                    Glide.with(activity).load(Integer.valueOf(R.drawable.ic_default_image)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_default_image).into(songImage);
                }
            }
            Bitmap newImage = blurBitmap(bmp, 25);
            backgroundImage.setImageBitmap(newImage);
        } catch (Exception e) {
            e.printStackTrace();
            Glide.with(activity).load(Integer.valueOf(R.drawable.ic_default_image)).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.ic_default_image).into(songImage);
        }

        // This branch runs when the path matches the one last saved in preferences, that is, when
        // the song shown last time is returned to. If it is paused, the player is rebuilt and
        // moved to the saved position; if it is already playing, it is left alone.
        if (PrefHelper.getString(activity, "CurrentPlaySongPath").equals(currentSongPath)) {

            if (!MyNotificationService.player.isPlaying()) {
                try {
                    MyNotificationService.player.stop();
                    MyNotificationService.player.release();
                    MyNotificationService.player = new MediaPlayer();
                    MyNotificationService.player.setDataSource(currentSongPath);
                    MyNotificationService.player.prepare();
                    // The saved position is in milliseconds, stored as a long and narrowed to int
                    // for seekTo.
                    MyNotificationService.player.seekTo((int) PrefHelper.getLong(activity, "CurrentPlaySongDuration"));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A track that could not be prepared is not started.
                    playButton.setImageResource(R.drawable.play_play_normal);
                    Toast.makeText(activity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            seekBar.setMax(MyNotificationService.player.getDuration());
            seekBar.setProgress(MyNotificationService.player.getCurrentPosition());
            startDurationText.setText(TimeUtils.formatDuration(MyNotificationService.player.getCurrentPosition()));
        } else {
            // A different song replaces the player. prepare is synchronous, so the duration is
            // known on the next line.
            try {
                MyNotificationService.player.stop();
                MyNotificationService.player.release();
                MyNotificationService.player = new MediaPlayer();
                MyNotificationService.player.setDataSource(currentSongPath);
                MyNotificationService.player.prepare();
                seekBar.setMax(MyNotificationService.player.getDuration());
                // Only newly chosen tracks are recorded in the database; resuming the saved song
                // adds no entry.
                songDatabase.addSong(currentSongTitle, currentSongPath, MyNotificationService.playlist.get(TimeUtils.currentIndex).getArtists(), MyNotificationService.playlist.get(TimeUtils.currentIndex).getAlbum(), MyNotificationService.playlist.get(TimeUtils.currentIndex).getAlbumId());
            } catch (IOException e) {
                e.printStackTrace();
                playButton.setImageResource(R.drawable.play_play_normal);
                Toast.makeText(activity, getString(R.string.file_not_found), Toast.LENGTH_SHORT).show();
                return;
            }
        }

        endDurationText.setText(TimeUtils.formatDuration(MyNotificationService.player.getDuration()));


        // Playback stays paused only when the saved position is nonzero, the player is idle and
        // the path matches the saved one. For example, reopening a song paused at 42,000 ms shows
        // the play icon, while a new song starts at once.
        if ((int) PrefHelper.getLong(activity, "CurrentPlaySongDuration") != 0 && !MyNotificationService.player.isPlaying() && PrefHelper.getString(activity, "CurrentPlaySongPath").equals(currentSongPath)) {
            playButton.setImageResource(R.drawable.play_play_normal);
        } else {
            startNotificationService();
            playButton.setImageResource(R.drawable.play_pause_normal);
            MyNotificationService.player.start();
            updateProgress();
        }
        // Saved last, so the next call can tell whether it is returning to the same song.
        PrefHelper.putString(activity, "CurrentPlaySongPath", currentSongPath);
    }


    // Pausing also removes the notification and stops the progress loop; resuming restarts the
    // service notification and the loop.
    public void togglePlayPause() {


        if (MyNotificationService.player.isPlaying()) {
            MyNotificationService.player.pause();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(MyNotificationService.NOTIFICATION_ID);
            playButton.setImageResource(R.drawable.play_play_normal);
            progressHandler.removeCallbacksAndMessages(null);
        } else {
            MyNotificationService.player.start();
            startNotificationService();
            playButton.setImageResource(R.drawable.play_pause_normal);
            updateProgress();
        }
    }

    // The chain stops rescheduling once the activity is finishing, so no callbacks outlive the
    // screen.
    public void updateProgress() {


        if (!activity.isFinishing()) {
            // The position is written every second so updateSongUI can resume from it later.
            PrefHelper.putLong(activity, "CurrentPlaySongDuration", MyNotificationService.player.getCurrentPosition());
            startDurationText.setText(TimeUtils.formatDuration(MyNotificationService.player.getCurrentPosition()));
            seekBar.setProgress(MyNotificationService.player.getCurrentPosition());
            // A track counts as finished when its position reaches or passes its duration.
            if (MyNotificationService.player.getCurrentPosition() >= MyNotificationService.player.getDuration()) {
                // In mode 1 the index stays the same and the saved position is reset to 0, so the
                // same song replays. Otherwise the index moves forward and wraps: with 5 songs,
                // index 4 goes to 0 and the saved position is reset.
                if (PrefHelper.getInt(activity, "Shuffle") != 1) {
                    if (MyNotificationService.playlist.size() - 1 != TimeUtils.currentIndex) {
                        TimeUtils.currentIndex++;
                    } else {
                        TimeUtils.currentIndex = 0;
                        PrefHelper.putLong(activity, "CurrentPlaySongDuration", 0);

                    }
                } else {
                    PrefHelper.putLong(activity, "CurrentPlaySongDuration", 0);

                }
                updateSongUI();
            }
            // Runs again after 1000 ms, which sets how often the seek bar and time text refresh.
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateProgress();
                }
            }, 1000);
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen with the back key pauses playback and removes the notification before
        // the activity closes.
        if (MyNotificationService.player.isPlaying()) {
            MyNotificationService.player.pause();
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(MyNotificationService.NOTIFICATION_ID);
            playButton.setImageResource(R.drawable.play_play_normal);
            progressHandler.removeCallbacksAndMessages(null);
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_player);
        loadAds();
        AppUtils.setTransparentWindow(this);

        // arg1 100 only refreshes the play or pause icon to match the player. Any other arg1 is
        // taken as a playlist index and loads that song.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (!isFinishing()) {
                    if (message.arg1 == 100) {
                        if (MyNotificationService.player.isPlaying()) {
                            playButton.setImageResource(R.drawable.play_pause_normal);
                        } else {
                            playButton.setImageResource(R.drawable.play_play_normal);
                        }
                    } else {
                        TimeUtils.currentIndex = message.arg1;
                        updateSongUI();
                    }
                }
                return false;
            }
        });


        activity = this;
        songDatabase = new DatabaseHelper(activity);
        // The starting index must be set before updateSongUI, which reads it; it defaults to 0.
        TimeUtils.currentIndex = getIntent().getIntExtra("CurrentPosition", 0);

        backArrow = (ImageView) findViewById(R.id.backArrow);
        backgroundImage = (ImageView) findViewById(R.id.backgroundImage);

        equalizerImage = (ImageView) findViewById(R.id.equalizerImage);

        songImage = (ImageView) findViewById(R.id.songImage);
        shuffleButton = (ImageView) findViewById(R.id.shuffleClick);
        previousButton = (ImageView) findViewById(R.id.preClick);
        playButton = (ImageView) findViewById(R.id.playClick);
        nextButton = (ImageView) findViewById(R.id.nextClick);
        shareButton = (ImageView) findViewById(R.id.shareClick);
        titleText = (TextView) findViewById(R.id.playTitle);
        artistsText = (TextView) findViewById(R.id.playArtists);
        titleText.setSelected(true);
        artistsText.setSelected(true);

        startDurationText = (TextView) findViewById(R.id.startDuration);
        endDurationText = (TextView) findViewById(R.id.endDuration);
        seekBar = (SeekBar) findViewById(R.id.seekBar);


        // Called after every view is found, because updateSongUI writes to them.
        updateSongUI();

        // The mode icon is set here only when playback is not running; in mode 2 the playlist is
        // shuffled again.
        if (!MyNotificationService.player.isPlaying()) {
            if (PrefHelper.getInt(activity, "Shuffle") == 1) {
                shuffleButton.setImageResource(R.drawable.ic_mp_repeat_once_normal);
            } else if (PrefHelper.getInt(activity, "Shuffle") == 2) {
                shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_normal);
                Collections.shuffle(MyNotificationService.playlist);
            } else {
                shuffleButton.setImageResource(R.drawable.ic_mp_repeat_all_normal);
            }
        }


        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        equalizerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingAction = ACTION_EQUALIZER;
                if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                } else {
                    openEqualizer();
                }
            }
        });

        // Each tap moves the mode from 1 to 2 to 0 and back to 1; any other stored value goes to
        // 1. The index is not changed, so after a reorder it points at whichever song now holds
        // that slot.
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PrefHelper.getInt(activity, "Shuffle") == 1) {
                    PrefHelper.putInt(activity, "Shuffle", 2);
                    shuffleButton.setImageResource(R.drawable.ic_mp_shuffle_on_normal);
                    Snackbar.make(shuffleButton, "Shuffle on", Snackbar.LENGTH_SHORT).show();
                    Collections.shuffle(MyNotificationService.playlist);
                } else if (PrefHelper.getInt(activity, "Shuffle") == 2) {
                    PrefHelper.putInt(activity, "Shuffle", 0);
                    shuffleButton.setImageResource(R.drawable.ic_mp_repeat_all_normal);
                    Snackbar.make(shuffleButton, "Repeat all song", Snackbar.LENGTH_SHORT).show();
                    // Returning to mode 0 sorts the playlist by title with String.compareTo, which
                    // is case-sensitive, so "Zebra" comes before "apple".
                    Collections.sort(MyNotificationService.playlist, new Comparator<Song>() {

                        public int compareByTitle(Song song1, Song song2) {

                            return song1.getTitle().compareTo(song2.getTitle());
                        }

                        @Override
                        public int compare(Song lhs, Song rhs) {
                            return compareByTitle(lhs, rhs);
                        }
                    });

                } else {

                    PrefHelper.putInt(activity, "Shuffle", 1);
                    shuffleButton.setImageResource(R.drawable.ic_mp_repeat_once_normal);
                    Snackbar.make(shuffleButton, "Repeat current song", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Previous wraps around: with 5 songs, index 0 is set to 5 and then decremented to
                // 4.
                if (TimeUtils.currentIndex == 0) {
                    TimeUtils.currentIndex = MyNotificationService.playlist.size();
                }
                TimeUtils.currentIndex--;
                updateSongUI();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next wraps around: at the last index the value is set to -1 so the increment
                // lands on 0.
                if (MyNotificationService.playlist.size() - 1 == TimeUtils.currentIndex) {
                    TimeUtils.currentIndex = -1;
                }
                TimeUtils.currentIndex++;
                updateSongUI();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri songUri = FileProvider.getUriForFile(activity, "com.lormeno.hdmxplayer.provider", new File(currentSongPath));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("audio/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, songUri);
                startActivity(Intent.createChooser(shareIntent, "Share Song"));
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            // Seeking happens only when the drag ends, not on each progress change during it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                SongPlayerActivity.this.seekBar.setProgress(seekBar.getProgress());
                MyNotificationService.player.seekTo(seekBar.getProgress());
            }
        });

    }
}
