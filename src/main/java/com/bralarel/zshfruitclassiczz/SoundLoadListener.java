/*
 * Plays the unlock sample as soon as it finishes loading: only a successful load (status 0) of the
 * sample id stored in ScreenLockActivity.soundId triggers one play at full volume, with no loop
 * and at normal rate.
 */
package com.bralarel.zshfruitclassiczz;

import android.media.SoundPool;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final ScreenLockActivity activity;

    SoundLoadListener(ScreenLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
        if (status == 0 && sampleId == ScreenLockActivity.soundId) {
            ScreenLockActivity.soundPool.play(ScreenLockActivity.soundId, 1f, 1f, 0, 0, 1f);
        }
    }
}
