/*
 * Plays one downloaded sound effect for a frame. ofProtocolData registers a non-bitmap download
 * with the controller, keyed on the frame and effect ids and cached under a name taken from the
 * URL. update moves the effect from empty to started when checkStatus allows it. It plays the file
 * once after the download has ended and the file exists, first pausing or stopping other sounds
 * and setting the music volume when asked. onCompletion replays for loops, then marks the effect
 * ended, restores the volume and resumes paused sounds.
 */
package com.fentera.comi.reader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.fentera.comi.data.model.FrameEffectInfo;
import com.fentera.comi.toolbox.AppInfo;
import com.fentera.comi.toolbox.FileTool;
import com.fentera.comi.toolbox.SoundPlayer;
import com.fentera.comi.toolbox.TextTool;

public class CoolSound extends CoolEffectBase implements MediaPlayer.OnCompletionListener {
    public CoolFrame.NonImageRequestHolder mRequestHolder;
    private boolean mHavePlayed = false;
    private int mLoopCounted = 0;
    private int mOldVolume = -1;

    public static CoolSound ofProtocolData(CoolReadController controller, FrameEffectInfo effectInfo) {
        CoolSound coolSound = new CoolSound();
        coolSound.mProtocolData = effectInfo;
        coolSound.mRequestHolder = new CoolFrame.NonImageRequestHolder();
        final String soundUrl = coolSound.mProtocolData.sound.sound;
        String name = soundUrl;
        // The cache name is the MD5 of the URL when it is a valid http URL, otherwise the raw
        // value; either way it gets the .cmp3 suffix in the disk cache directory.
        if ( TextTool.isValidHttpUrl(soundUrl) ) {
            name = TextTool.MD5(soundUrl);
        }
        coolSound.mRequestHolder.mFullLocalPath = FileTool.mergePath(FileTool.getDiskCacheDir(), name + ".cmp3");
        coolSound.mRequestHolder.mFullUrl = coolSound.mProtocolData.sound.sound;
        coolSound.mRequestHolder.mId = CoolFrame.makeResourceId(effectInfo.frame_id, effectInfo.effect_id, 0);
        coolSound.mRequestHolder.mNeedDownInLoading = effectInfo.downres_in_loading;
        controller.addNonBitmap(coolSound.mRequestHolder);
        return coolSound;
    }

    @Override
    public int getNeedDownNonBmpHolderIdxs(long[] holderIdxs, int currentIdx) {
        // Writes the single resource id at currentIdx; the return value is the count written,
        // which is always 1.
        holderIdxs[currentIdx] = mRequestHolder.mId;
        return currentIdx + 1 - currentIdx;
    }

    @Override
    public void update(CoolEffectView coolEffectView, Canvas canvas, int frameIdx) {
        boolean canAutoPlay = checkStatus(coolEffectView.mController, frameIdx);
        boolean stateChanged = false;
        if(!canAutoPlay) {
            // Not playable yet, so the controller is asked to schedule again and update is retried
            // later.
            coolEffectView.mController.scheduleNext();
        }
        else {
            if (mStatus == STATUS_EMPTY) {
                changeStatus(STATUS_STARTED);
                stateChanged = true;
            }
        }

        // 如果不在正常状态或者是状态都未改变
        if (!(mStatus != STATUS_EMPTY || stateChanged)) {
            return;
        }

        if(mStatus == STATUS_STARTED && mRequestHolder.mStatus == CoolFrame.NonImageRequestHolder.STATUS_DOWNLOADEND) {
            // mHavePlayed allows one start per effect; any repeats come only from onCompletion.
            if (!mHavePlayed && FileTool.isFileExist(mRequestHolder.mFullLocalPath)) {
                mHavePlayed = true;
                // Action 0 pauses other sounds so onCompletion can resume them; action 1 stops
                // them.
                if (mProtocolData.sound.other_sound_action == 0) {
                    SoundPlayer.instance.pauseAll();
                }
                else if (mProtocolData.sound.other_sound_action == 1) {
                    SoundPlayer.instance.stopAll();
                }

                // sound_volume is a percentage of the maximum, e.g. 50 with a maximum of 15 gives
                // round(7.5) = 8; the old volume is saved for onCompletion.
                if (mProtocolData.sound.sound_volume > 0) {
                    AudioManager manager = (AudioManager) AppInfo.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                    if (manager != null) {
                        mOldVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        int targetVolume = Math.round((float) mProtocolData.sound.sound_volume * maxVolume / 100.f);
                        manager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
                    }
                }
                SoundPlayer.instance.play(AppInfo.getApplicationContext(), mRequestHolder.mFullLocalPath, this);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mLoopCounted++;
        // A loop of -1 repeats forever; otherwise loop is the total play count, e.g. 3 replays
        // after completions 1 and 2 and ends on the third, while 0 or 1 plays once.
        if (mProtocolData.sound.loop == -1 || mLoopCounted < mProtocolData.sound.loop) {
            SoundPlayer.instance.play(AppInfo.getApplicationContext(), mRequestHolder.mFullLocalPath, this);
        }
        else {
            changeStatus(STATUS_ENDED);
            // mOldVolume stays -1 unless update changed the volume.
            if (mOldVolume != -1) {
                AudioManager manager = (AudioManager) AppInfo.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
                if (manager != null) {
                    manager.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolume, 0);
                }
            }
            // Only paused sounds (action 0) are resumed, after second_to_restart seconds when
            // positive, e.g. 2 gives 2000 ms.
            if (mProtocolData.sound.other_sound_action == 0) {
                if (mProtocolData.sound.second_to_restart > 0) {
                    if (mController.mViewCallback != null) {
                        mController.mViewCallback.postRunnableToControllerDelay(new Runnable() {
                            @Override
                            public void run() {
                                SoundPlayer.instance.startAll();
                            }
                        }, mProtocolData.sound.second_to_restart * 1000);
                    }
                }
                else {
                    SoundPlayer.instance.startAll();
                }
            }
        }
    }
}
