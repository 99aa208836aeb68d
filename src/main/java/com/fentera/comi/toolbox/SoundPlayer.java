/*
 * Plays background music through one long-lived MediaPlayer and short sounds through a list of
 * short-lived players. controllBGM creates or replaces the music player, then dispatches to
 * playBGM, pauseBGM or stopBGM. Those methods track a play state and a saved position, so
 * reStartBGM can resume where pauseBGM left off. play creates one player per sound and records it,
 * with its completion wrapper, in mPlayings. The wrapper releases the player and removes it from
 * the list when it finishes, while pauseAll, startAll, stopAll and stopAllPlayings act on every
 * recorded player.
 */
package com.fentera.comi.toolbox;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;

import java.io.IOException;
import java.util.ArrayList;

public class SoundPlayer {
	private static final String TAG = "SoundPlayer";
	public static final int CONTROLL_START = 0;
	public static final int CONTROLL_PAUSE = 1;
	public static final int CONTROLL_STOP = 2;
    public static final int CONTROLL_WAIT = 3;

	public static final int TYPE_BGM = 1;
	
	public static SoundPlayer instance = new SoundPlayer();
	/**
	 * Holds one of the CONTROLL_ constants. It starts as CONTROLL_WAIT, and the CONTROLL_STOP
	 * value blocks pauseBGM and reStartBGM.
	 */
	private int mPlayerState = CONTROLL_WAIT;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Playback position in milliseconds, saved by pauseBGM and used by reStartBGM to seek back.
	 */
	private int mPosition = 0;
	
	/**
	 * Sound players that are still live. Entries are removed one by one by the completion wrapper,
	 * or all at once by stopAllPlayings.
	 */
	private ArrayList<PlayerHolder> mPlayings = new ArrayList<PlayerHolder>();
	
	private static class PlayerHolder {
		MediaPlayer mPlayer;
		MediaPlayerComplemeteListenerImpl mListener;
	}
	
	private MediaPlayer createPlayer(Context context, String path) {
		MediaPlayer player;
		// With a context, MediaPlayer.create returns a player that is already prepared, or null on
		// failure, and the caller must start it. Without a context, the player is prepared
		// asynchronously and starts itself in onPrepared. Any setup error there is only logged, so
		// the returned player may never play.
		if (context != null) {
			player = MediaPlayer.create(context, Uri.parse(path));
		} else {
			player = new MediaPlayer();
            player.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    if (!mp.isPlaying()) {
                        mp.start();
                    }
                }
            });
			try {
				player.setDataSource(path);
				player.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		
		return player;
	}

    public static void muteMusicStream() {
        AudioManager audioMgr = (AudioManager)AppInfo.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr != null) {
            audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, true);
        }
    }

    public static void unMuteMusicStream() {
        AudioManager audioMgr = (AudioManager)AppInfo.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioMgr != null) {
            audioMgr.setStreamMute(AudioManager.STREAM_MUSIC, false);
        }
    }
	
	public void controllBGM(Context context, String path, int contoll, boolean looping) {
		if(mMediaPlayer != null){
			// Only a START with a non-empty path replaces the existing player; other commands
			// reuse the current one and ignore the path.
			if(!path.equals("")){
                if (contoll == CONTROLL_START) {
                    mMediaPlayer.stop();
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
			}				
		}
		
		if(mMediaPlayer == null){
			mMediaPlayer = createPlayer(context, path);			
			if (mMediaPlayer == null) {
				return;
			}
			mMediaPlayer.setLooping(looping);	
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {				
				@Override
				public void onCompletion(MediaPlayer mMP) {
                    // A finished non-looping player is reset rather than released, so mMediaPlayer
                    // stays non-null and a later START with a path replaces it.
                    if (!mMP.isLooping()) {
                        mMP.reset();
                    }
				}
			});						
		}

		// CONTROLL_WAIT and unknown values only create the player when none exists.
		switch (contoll) {
		case CONTROLL_START:
			playBGM();
			break;
		case CONTROLL_PAUSE:
			pauseBGM();
			break;
		case CONTROLL_STOP:
			stopBGM();
			break;
		}
	}
	
	public void destroy() {
		if(mMediaPlayer != null){
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
			}				
			mMediaPlayer.release();
			mMediaPlayer = null;
		}		
	}
	
	public void pauseBGM() {
		if (mMediaPlayer != null && mPlayerState != CONTROLL_STOP) {
			mPlayerState = CONTROLL_PAUSE;
			// Saved before pausing so that reStartBGM can seek back to the same point.
			mPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.pause();
		}
	}
	
	public void pauseAll() {
		for (PlayerHolder playerHolder : mPlayings) {
			if (playerHolder == null) {
				continue;
			}
			
			MediaPlayer player = playerHolder.mPlayer;
			if (player != null) {
				try {
					player.pause();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void stopAll() {
		ArrayList<PlayerHolder> list = new ArrayList<PlayerHolder>();
		// Iterates over a copy because the completion wrapper removes its holder from mPlayings,
		// which would break iteration over the live list.
		list.addAll(mPlayings);

		for (PlayerHolder playerHolder : list) {
			if (playerHolder == null) {
				continue;
			}
			
			MediaPlayer player = playerHolder.mPlayer;
			if (player != null) {
				try {
					player.stop();
					if (playerHolder.mListener != null) {
						// A stopped sound is reported as completed, so the wrapper releases the
						// player and the caller's listener still fires.
						playerHolder.mListener.onCompletion(player);
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void startAll() {
		for (PlayerHolder playerHolder : mPlayings) {
			if (playerHolder == null) {
				continue;
			}
			
			MediaPlayer player = playerHolder.mPlayer;
			if (player != null) {
				try {					
					player.start();					
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void play(Context context, String path, OnCompletionListener listener) {
		ComiLog.logDebug(TAG, "play sound:" + path);
		MediaPlayer mMediaPlayer = createPlayer(context, path);
		if (mMediaPlayer != null) {
			MediaPlayerComplemeteListenerImpl listenerImpl = new MediaPlayerComplemeteListenerImpl();
			listenerImpl.mListener = listener;
			mMediaPlayer.setOnCompletionListener(listenerImpl);
			
			PlayerHolder holder = new PlayerHolder();
			holder.mPlayer = mMediaPlayer;
			holder.mListener = listenerImpl;
			mPlayings.add(holder);
			// Without a context the player starts itself once it is prepared, so only the context
			// path needs an explicit start.
			if (context != null) {
				mMediaPlayer.start();
			}
		}
	}

	/**
	 * Wraps the caller's listener so that a finished sound is released and dropped from mPlayings
	 * before the caller is told.
	 */
	private class MediaPlayerComplemeteListenerImpl implements OnCompletionListener {
		public OnCompletionListener mListener;
		
		@Override
		public void onCompletion(MediaPlayer player) {
			player.stop();
			player.release();
			for (PlayerHolder playerHolder : mPlayings) {
				if (playerHolder == null) {
					continue;
				}
				
				MediaPlayer next = playerHolder.mPlayer;
				if (next == player) {
					// Breaking right after the removal keeps the for-each loop from going on over
					// the modified list.
					mPlayings.remove(playerHolder);
					if (mListener != null) {
						mListener.onCompletion(player);
					}
					break;
				}
			}
			// Cleared so that a second completion call on the same wrapper does not notify the
			// caller again.
			mListener = null;
		}
	}
	
	/**
	 * Unlike stopAll, this releases players directly and clears the list without calling any
	 * completion listener.
	 */
	public void stopAllPlayings() {
		for (PlayerHolder playerHolder : mPlayings) {
			if (playerHolder == null) {
				continue;
			}
			
			MediaPlayer player = playerHolder.mPlayer;
			if (player != null) {
				try {
					player.stop();
					player.release();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
		mPlayings.clear();
	}

	public void playBGM() {
		if(mMediaPlayer != null){
			mPlayerState = CONTROLL_START;
            // Restores full volume on both channels each time the music starts.
            mMediaPlayer.setVolume(1.0f, 1.0f);
		}
		
		try {
			// start is skipped when the music is already playing; exceptions from an unprepared or
			// reset player are only logged.
			if(mMediaPlayer == null || !mMediaPlayer.isPlaying()){
				if(mMediaPlayer != null){
					mMediaPlayer.start();
				}
			}
		} catch (Exception e) {
            e.printStackTrace();
		}
	}

	public void reStartBGM() {
		if (mMediaPlayer != null && mPlayerState != CONTROLL_STOP) {
			// Resumes from the position saved by the last pauseBGM, or from 0 if pauseBGM never
			// ran.
			mMediaPlayer.seekTo(mPosition);
			playBGM();
		}
	}
	
	/**
	 * Pauses music that is playing and goes back to its start. pauseBGM and reStartBGM do nothing until
	 * playBGM runs again.
	 */
	public void stopBGM() {
		if(mMediaPlayer != null){
			mPlayerState = CONTROLL_STOP;
			if(mMediaPlayer.isPlaying()){
				mMediaPlayer.pause();
				mMediaPlayer.seekTo(0);
			}
		}
	}
}
