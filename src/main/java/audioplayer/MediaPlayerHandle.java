/*
 * A voice that owns one MediaPlayer and releases it when the voice is destroyed, after the base
 * teardown has run.
 */
package audioplayer;

import android.media.MediaPlayer;

import app.slot.SoundEngine;
import app.slot.Voice;

public class MediaPlayerHandle
	extends Voice
{
	private final MediaPlayer player;
	
	protected MediaPlayerHandle(SoundEngine engine, MediaPlayer player)
	{
		super(engine);
		this.player = player;
		set(32);
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		this.player.release();
	}
	
	public final MediaPlayer getPlayer()
	{
		return this.player;
	}
}
