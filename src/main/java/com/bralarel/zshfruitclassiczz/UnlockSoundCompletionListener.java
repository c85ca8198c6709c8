/*
 * Releases the MediaPlayer once playback completes, so each player is freed after playing once and
 * must not be used again afterwards.
 */
package com.bralarel.zshfruitclassiczz;

import android.media.MediaPlayer;

final class UnlockSoundCompletionListener implements MediaPlayer.OnCompletionListener {
    final ScreenLockActivity activity;

    UnlockSoundCompletionListener(ScreenLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        mp.release();
    }
}
