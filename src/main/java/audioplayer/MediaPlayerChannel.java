/*
 * Drives one prepared MediaPlayer as a stream. Base-stream playback calls are mirrored onto start,
 * pause, seek, looping and volume, and the player's completion callback moves a non-looping stream
 * to state 4.
 */
package audioplayer;

import android.media.MediaPlayer;

import app.slot.AudioUtil;
import app.slot.Stream;

public class MediaPlayerChannel
    extends Stream
    implements MediaPlayer.OnCompletionListener
{
	/**
	 * Holds the left and right pan gains as scratch space, shared by every channel instance.
	 */
	private static final float[] volumeScratch=new float[2];
	
	private MediaPlayer player;
	
	public MediaPlayerChannel(MediaPlayerBackend backend, int variant, MediaPlayerHandle handle)
	{
		super(backend, variant, handle);
		this.player = handle.getPlayer();
		this.player.setOnCompletionListener(this);
	}
	
	@Override
	protected void onDestroy()
	{
		this.player.stop();
		this.player.setOnCompletionListener(null);
		super.onDestroy();
	}
	
	@Override
	public void pausePlayback()
	{
		super.pausePlayback();
		this.player.pause();
	}
	
	@Override
	public void resumePlayback()
	{
		super.resumePlayback();
		this.player.start();
	}
	
	@Override
	public void setGains(float volume, float pan)
	{
		super.setGains(volume, pan);
		float f = getGain();
		float[] scratch = volumeScratch;
		AudioUtil.panToGains(pan,scratch);
		// Each side is its pan gain times the stream gain.
		player.setVolume(scratch[0] * f, scratch[1] * f);
	}
	
	@Override
	public void playLooped(boolean loop)
	{
		// The state is read before super changes it. From 2 the player is only rewound, from 4 it
		// is rewound and restarted, and from any other state it starts where it is.
		int i = this.state;
		super.playLooped(loop);
		this.player.setLooping(loop);
		if (i == 2) {
			this.player.seekTo(0);
		}
		else
		{
			if (i == 4) {
				this.player.seekTo(0);
			}
			this.player.start();
		}
	}
	
	@Override
	public void release()
	{
		super.release();
		this.player.pause();
	}
	
	@Override
	public void onCompletion(MediaPlayer player)
	{
		if (!this.looped) {
			setState(4);
		}
	}
}
