package com.pili.pldroid.player;

import android.view.View;

/**
 * Stand-in for PLDroidPlayer's media controller interface (the Qiniu player SDK, which no registry
 * serves): the members the app's controllers implement and call. A host adapts a player (e.g.
 * android.widget.VideoView) to {@link MediaPlayerControl}.
 */
public interface IMediaController {

    void show(int timeout);

    void show();

    void hide();

    boolean isShowing();

    void setMediaPlayer(MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    /** The player as the controller drives it; times in milliseconds. */
    interface MediaPlayerControl {

        long getDuration();

        long getCurrentPosition();

        void seekTo(long position);

        boolean isPlaying();
    }
}
