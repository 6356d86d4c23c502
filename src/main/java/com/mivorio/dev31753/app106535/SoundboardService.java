/*
 * An AudioService for the soundboard that supplies its own ids and action strings and turns start
 * intents into play, pause, skip, stop, rewind or URL playback. Its position-saving and playback
 * callbacks do nothing. A play request while a track is already playing starts it again from zero
 * when the player supports seeking, and onPrepared marks the state Playing and updates the
 * notification before starting the player.
 */
package com.mivorio.dev31753.app106535;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	@Override
	public IBinder onBind(Intent intent)
	{
		return new ServiceBinder(this);
	}

	@Override
	final int getServiceId()
	{
		return 1;
	}

	@Override
	final int getNotificationId()
	{
		return 2;
	}

	@Override
	public final String getPlayAction()
	{
		return "com.mivorio.dev31753.app106535.soundboard.action.PLAY";
	}

	@Override
	public final String getPauseAction()
	{
		return "com.mivorio.dev31753.app106535.soundboard.action.PAUSE";
	}

	@Override
	public final String getStopAction()
	{
		return "com.mivorio.dev31753.app106535.soundboard.action.STOP";
	}

	@Override
	public final String getNextAction()
	{
		return "com.mivorio.dev31753.app106535.soundboard.action.SKIP";
	}

	@Override
	public final String getRewindAction()
	{
		return "com.mivorio.dev31753.app106535.soundboard.action.REWIND";
	}

	@Override
	protected final void onPlaybackPaused()
	{
	}

	@Override
	protected final void onPlaybackStarted()
	{
	}

	@Override
	protected final void onPlaybackStopped()
	{
	}

	@Override
	protected final void savePosition(String url, long seekTo)
	{
	}

	@Override
	protected final void clearPosition(String url)
	{
	}

	@Override
	protected final void onPlaybackCompleted()
	{
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// State and notification are updated before startPlayer, so the notification already shows
		// the track as playing.
		setState(PlaybackState.Playing);
		updateNotification(getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();

			if (getPlayAction().equals(action))
			{
				play(intent);
			}
			else if (getPauseAction().equals(action))
			{
				pause(true);
			}
			else if (getNextAction().equals(action))
			{
				skip();
			}
			else if (getStopAction().equals(action))
			{
				stop();
			}
			else if (getRewindAction().equals(action))
			{
				rewind();
			}
			else if ("com.mivorio.dev31753.app106535.soundboard.action.URL".equals(action))
			{
				playUrl(intent);
			}
		}

		// Each intent is handled here rather than passed to super, and START_NOT_STICKY means the
		// system does not restart the service after killing it.
		return START_NOT_STICKY;
	}

	@Override
	final void play(Intent intent)
	{
		// Start from beginning if player is playing
		if (playbackState == PlaybackState.Playing && player != null && player.canPerform(PlayerCommand.SEEK_TO))
		{
			player.seekTo(0);
		}

		super.play(intent);
	}

	@Override
	final void requestAudioFocus()
	{
		// No request is made when focus is already held. If the helper is null or the request
		// fails, focusState stays as it was.
		if (focusState != FocusState.Focused)
		{
			if (focusHelper != null && focusHelper.requestFocus(3))
			{
				focusState = FocusState.Focused;
			}
		}
	}
}
