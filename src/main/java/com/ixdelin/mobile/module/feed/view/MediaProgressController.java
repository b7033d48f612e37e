/*
 * Drives a seek bar and a "current/total" time label from a player's position, implementing the
 * player library's controller interface with show, hide, anchor and enable left empty.
 * setMediaPlayer stores the player, fills the label once and posts message 1. The handler then
 * calls updateProgress about once a second until release() sets its flag, or until playback is
 * playing and within a second of its end. The seek-bar scale is fixed lazily in updateTime once a
 * positive duration is known. Dragging sets userSeeking, which pauses the updates. Releasing the
 * thumb seeks and restarts the loop after a second.
 */
package com.ixdelin.mobile.module.feed.view;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.util.ToastUtils;
import com.pili.pldroid.player.IMediaController;

public class MediaProgressController implements IMediaController
{
    /**
     * Set only by release(), which stops the handler from re-posting; nothing resets it.
     */
    private boolean released = false;
    /**
     * True between touch start and touch stop; updateProgress does nothing while it is set, so the
     * thumb is not moved under the finger.
     */
    private boolean userSeeking = false;
    private SeekBar seekBar;
    private TextView timeView;
    private MediaPlayerControl player;
    /**
     * Milliseconds per seek-bar step in percent mode (duration / 100), and 0 until a positive
     * duration is seen. A value below 1000 selects seconds mode instead: a 60,000 ms clip gives
     * 600, so the bar counts 60 seconds.
     */
    private long progressUnit;
    /**
     * Cached from the player in updateTime; used for percent seeks and to detect the last second
     * of playback.
     */
    private long duration;

    public MediaProgressController(SeekBar seekBar, TextView timeView)
    {
        this.seekBar = seekBar;
        this.timeView = timeView;
        this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                if (!fromUser)
                    return;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Drops the queued tick so no update runs while the user drags.
                userSeeking = true;
                updateHandler.removeMessages(1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                if (player == null)
                    return;

                // Uses the same threshold as updateTime to read the bar. In percent mode a 300,000
                // ms clip at progress 40 seeks to 120,000 ms.
                if (progressUnit > 0 && progressUnit < 1000)
                    player.seekTo(seekBar.getProgress() * 1000);        // the seek bar counts whole seconds in this mode
                else
                    player.seekTo(duration * seekBar.getProgress() / 100);

                // Clears any tick still queued before posting a new one, so only one update loop
                // stays pending.
                updateHandler.removeMessages(1);
                userSeeking = false;
                updateHandler.sendEmptyMessageDelayed(1, 1000);
            }
        });
    }

    /**
     * Dereferences player, so it must be set first. It is called from setMediaPlayer and from
     * every updateProgress.
     */
    private void updateTime()
    {
        String time = formatTime(player.getCurrentPosition()) + "/" + formatTime(player.getDuration());
        timeView.setText(time);

        // Runs only while progressUnit is still 0, so the scale is computed once and never
        // recomputed.
        if (progressUnit <= 0 && player.getDuration() > 0)
        {
            duration = player.getDuration();
            progressUnit = duration / 100;
            // In seconds mode the bar maximum becomes the duration in whole seconds: 45,500 ms
            // gives 45.
            if (progressUnit < 1000)
                seekBar.setMax((int) duration / 1000);
        }
    }

    /**
     * Builds [h:]mm:ss from milliseconds, and hours are not padded. 3,725,000 ms gives second
     * 3725, then "05" seconds, 62 % 60 = "02" minutes and hour "1", so the result is "1:02:05";
     * 45,000 ms gives "00:45".
     */
    private String formatTime(long time)
    {
        String secondStr = null;
        long second = time / 1000;
        if (second % 60 < 10)
            secondStr = "0" + String.valueOf(second % 60);
        else
            secondStr = String.valueOf(second % 60);


        // Stays null under 60 seconds, so the "00" fallback in the return fills the minutes.
        String minutesStr = null;
        if (second / 60 > 0)
        {
            long minutes = second / 60;
            if (minutes % 60 < 10)
                minutesStr = "0" + String.valueOf(minutes % 60);
            else
                minutesStr = String.valueOf(minutes % 60);
        }

        String hoursStr = null;

        if (second / 3600 > 0)
        {
            long hours = second / 3600;
            hoursStr = String.valueOf(hours);
        }

        return (TextUtils.isEmpty(hoursStr) ? "" : hoursStr + ":") + (TextUtils.isEmpty(minutesStr) ? "00" : minutesStr) + ":" + (TextUtils.isEmpty(secondStr) ? "00" : secondStr);
    }

    /**
     * Bound to the looper of the thread that builds the controller; 1 is the only message code it
     * acts on.
     */
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 1)
            {
                // Runs on every tick, even while paused, so the label keeps following seeks.
                updateProgress();
                if (!userSeeking && player != null && player.isPlaying())
                {
                    ToastUtils.log("mPlayer.getCurrentPosition():" +player.getCurrentPosition());
                    ToastUtils.log("mPlayer.mDuration:" +duration);
                    // Near the end of playback it returns without re-posting, which ends the loop.
                    // Only a later seek-bar release posts a new tick.
                    if (player != null && duration > 0 && duration - player.getCurrentPosition() < 1000)
                        return;
                }
                if (!released)
                    updateHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };

    /**
     * Returns 0 and leaves the views alone when there is no player or the user is dragging;
     * otherwise it returns the position used.
     */
    private long updateProgress()
    {
        if (player == null || userSeeking)
            return 0;

        long current = player.getCurrentPosition();
        // Snaps to the full duration in the last second so the bar reaches its end. Before the
        // duration is known it is 0, so current becomes 0 and the bar is skipped.
        if (duration - current < 1000)
            current = duration;
        if (seekBar != null && progressUnit > 0 && current > 0)
        {
            // Percent example: a 300,000 ms clip gives a unit of 3000, so position 150,000 sets
            // progress 50.
            if (progressUnit < 1000)
                seekBar.setProgress((int) (current / 1000));
            else
                seekBar.setProgress((int) (current / progressUnit));
        }

        updateTime();

        return current;
    }

    @Override
    public void show(int time)
    {
        // no need
    }

    @Override
    public void show()
    {
        // no need
    }

    @Override
    public void hide()
    {
        // no need
    }

    /**
     * Reports the label's visibility, since show and hide do nothing here.
     */
    @Override
    public boolean isShowing()
    {
        return timeView.getVisibility() == View.VISIBLE;
    }

    /**
     * The player must be non-null, because updateTime reads from it at once.
     */
    @Override
    public void setMediaPlayer(MediaPlayerControl playerControl)
    {
        player = playerControl;
        updateTime();
        // start the periodic progress updates
        updateHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void setAnchorView(View view)
    {
        // no need
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // no need
    }

    /**
     * Only blocks re-posting; a tick already queued still runs once.
     */
    public void release()
    {
        released = true;
    }
}
