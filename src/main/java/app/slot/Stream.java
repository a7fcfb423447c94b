/*
 * A playable element bound to a voice, with a channel and an int state. The voice is released when
 * the stream is created and acquired again when it is destroyed, so the two calls stay balanced.
 * The state runs 0 at creation, 1 on requestStart, 2 while playing, 3 when paused and 4 when
 * released. Gain comes from the owning engine's mixer.
 */
package app.slot;

import ads.view.Element;
import ads.util.ObjectBlockList;

public abstract class Stream extends Element {
	protected boolean looped;
	protected Voice voice;
	private int channel = 0;
	protected int state = 0;
	float leftGain, rightGain;

	public Stream(SoundEngine engine, int id, Voice voice) {
		super(engine, 1400, id);
		this.voice = voice;
		// Balanced by voice.acquire in onDestroy.
		voice.release();
	}
	
	/**
	 * Null entries are skipped; the index of the first match is returned, or -1.
	 */
	public static int indexOfVoice(ObjectBlockList streams, Voice voice) {
		for(int i = 0, n = streams.size(); i < n; i++) {
			Stream stream = (Stream) streams.get(i);
			if(stream != null && stream.voice == voice)
				return i;
		}
		return -1;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		voice.acquire();
		voice = null;
	}
	
	protected final Voice getVoice() {
		return voice;
	}

	public int getState() {
		return state;
	}
	
	protected final float getGain() {
		// Reads the mixer's active array, so it is 0 while muted; the engine's mixer must be set.
		return ((SoundEngine) getOwner()).mixer.currentPan[channel];
	}
	
	/**
	 * Pushes the stored gains through setGains again, so an override can apply them.
	 */
	final void applyGain() {
		setGains(leftGain, rightGain);
	}

	public void requestStart() {
		state = 1;
	}
	
	public void pausePlayback() {
		setState(3);
	}
	
	/**
	 * Both resumePlayback and playLooped set state 2, which StreamSlot.isPlaying counts as playing.
	 */
	public void resumePlayback() {
		setState(2);
	}
	
	public void playLooped(boolean looped) {
		this.looped = looped;
		setState(2);
	}
	
	public void release() {
		setState(4);
	}
	
	public void setChannel(int channel) {
		this.channel = channel;
	}

	protected final void setState(int state) {
		this.state = state;
	}

	public void setGains(float left, float right) {
		leftGain = left;
		rightGain = right;
	}
}
