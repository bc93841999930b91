/*
 * Builds its whole layout in code: a vertical list with one SeekBar per band of an Equalizer
 * attached to the shared song player's audio session. A bar's progress is the band level shifted
 * up by the minimum level, so progress 0 is the lowest level, and each change is shifted back and
 * applied at once. The equalizer is released when the screen is destroyed.
 */
package com.lormeno.videoplayer.view;

import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lormeno.videoplayer.service.MyNotificationService;

/**
 * An equalizer on the song player's audio session: one SeekBar per band, from the lowest to the
 * highest level the band allows.
 */
public class EqualizerActivity extends AppCompatActivity {

    Equalizer equalizer;
    LinearLayout bandList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bandList = new LinearLayout(this);
        bandList.setOrientation(LinearLayout.VERTICAL);
        setContentView(bandList);
        // Priority 0 on the session of MyNotificationService.player, so the effect applies to the
        // songs that player plays.
        equalizer = new Equalizer(0, MyNotificationService.player.getAudioSessionId());
        equalizer.setEnabled(true);
        // Levels are in millibels and the minimum is usually negative; it stays final because each
        // listener uses it.
        final short minLevel = equalizer.getBandLevelRange()[0];
        short maxLevel = equalizer.getBandLevelRange()[1];
        for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
            final short currentBand = band;
            SeekBar seekBar = new SeekBar(this);
            // For a range of -1500 to 1500 the bar runs 0 to 3000, and progress 1500 stands for
            // level 0.
            seekBar.setMax(maxLevel - minLevel);
            // A new equalizer starts flat, every band at level 0.
            seekBar.setProgress(-minLevel);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Progress lies between 0 and max, so the sum stays inside the band's range
                    // and fits the short cast.
                    equalizer.setBandLevel(currentBand, (short) (progress + minLevel));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            bandList.addView(seekBar);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native effect.
        equalizer.release();
        super.onDestroy();
    }
}
