/*
 * Wraps a media-player sound engine and ties whether it is heard to Android audio focus. The
 * constructor requests focus straight away, and stop or dispose release it. Focus changes reported
 * by the system mute or unmute the wrapped mixer through setAudible.
 */
package audioplayer;

import android.content.Context;
import android.media.AudioManager;

import ads.config.AppEngine;
import app.property.PropertyBag;
import app.slot.SoundMixer;

public class AudioFocusBackend
	extends SoundMixer
	implements AudioManager.OnAudioFocusChangeListener
{
	/**
	 * Holds the result of the last request. requestFocus only calls the audio manager when the
	 * wanted state differs from this value.
	 */
	private boolean hasFocus;
	private final AudioManager audioManager;
	
	public AudioFocusBackend(AppEngine appEngine, Context context)
	{
		super(new MediaPlayerBackend(appEngine, context));
		this.audioManager = ((AudioManager)context.getSystemService("audio"));
		requestFocus(true);
	}
	
	/**
	 * Returns whether focus is held once the call finishes. A granted request also makes the mixer
	 * audible, and a denied one leaves audibility unchanged.
	 */
	protected boolean requestFocus(boolean wanted)
	{
		if (wanted != this.hasFocus) {
			if (wanted)
			{
				boolean granted = false;
				// Only a result of 1 counts as granted. Anything else leaves hasFocus false, so a
				// later call tries again.
				if (this.audioManager.requestAudioFocus(this, 3, 1) == 1) {
					granted = true;
				}
				this.hasFocus = granted;
				if (granted) {
					setAudible(true);
				}
			}
			else
			{
				this.audioManager.abandonAudioFocus(this);
				this.hasFocus = false;
			}
		}
		return this.hasFocus;
	}
	
	@Override
	protected void initSettings(PropertyBag settings)
	{
		super.initSettings(settings);
		settings.setBoolean("supportAudio", true);
		settings.setBoolean("supportAudioVolume", true);
	}
	
	@Override
	protected void onDispose()
	{
		super.onDispose();
		requestFocus(false);
	}
	
	@Override
	protected void onTick()
	{
		super.onTick();
		// Every tick asks for focus while it is not held; onStop gives it up.
		requestFocus(true);
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		requestFocus(false);
	}
	
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		// Codes -1 and -2 mute and 1 unmutes. Any other code leaves audibility as it is.
		switch (focusChange)
		{
		default:
			return;
		case -2:
		case -1:
			setAudible(false);
			return;
		case 1:
			setAudible(true);
			return;
		}
	}
}
