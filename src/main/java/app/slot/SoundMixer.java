/*
 * Holds four slots and per-channel volume values for the engine it is built with, registering
 * itself on that engine. setPan stores a value and pushes the active value to the slots on that
 * channel, and for channel 0 also to the listeners. setAudible switches the active array between
 * the stored values and zeros. The lifecycle calls start, pause, stop and tick only call
 * overridable hooks. The per-channel calls and the all-slot calls act on slot state through a
 * queued flag, a paused flag and a held flag.
 */
package app.slot;

import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.util.ArrayOps;
import ads.util.ObjectBlockList;
import app.property.PropertyBag;

public class SoundMixer implements Disposable, IntListener {	
	/**
	 * Stored per-channel values; both start at 1.
	 */
	private final float[] panInputs = new float[2];
	/**
	 * All-zero values used while muted.
	 */
	private final float[] silence = new float[2];

	/**
	 * Points at panInputs or silence; streams read their gain from it.
	 */
	protected float[] currentPan;
	
	/**
	 * Fixed at four entries; slot and channel indexes outside 0 to 3 throw.
	 */
	private SlotBehavior[] slots;
	/**
	 * Number of non-null slots, kept by setSlot.
	 */
	private int activeCount;
	
	protected final PropertyBag settings = new PropertyBag(8);
	private final SoundEngine engine;
	
	private ObjectBlockList listeners;
	
	protected SoundMixer(final SoundEngine engine) {
		currentPan = panInputs;
		slots = new SlotBehavior[4];
		listeners = new ObjectBlockList(2, 4);
		this.engine = engine;
		engine.setMixer(this);
		ArrayOps.fillFloats(currentPan, 1, 0, currentPan.length);
		// Runs inside the constructor, so an override runs before the subclass's own fields are
		// initialized.
		initSettings(settings);
	}
	
	public final SoundEngine getEngine() {
		return engine;
	}

	protected void initSettings(PropertyBag s) {
		s.setBoolean("supportAudio", false);
		s.setBoolean("supportAudioVolume", false);
		s.setInt("numAudioBankStreamsDefault", 16);
	}
	
	/**
	 * Sends the active value, so while muted every target gets 0 even though the stored value is
	 * unchanged.
	 */
	private void notifyPan(int channel) {
		float pan = currentPan[channel];
		for(int i = 0; i < slots.length; i++) {
			SlotBehavior slot = slots[i];
			if(slot != null && slot.getChannel() == channel)
				slot.onValueChanged(pan);
		}
		// channel 0 is also reported to the registered listeners
		if(channel == 0) {
			for(int i = 0, n = listeners.size(); i < n; i++)
				((ValueListener) listeners.get(i)).onValueChanged(pan);
		}
	}
	
	/**
	 * Goes through setSlot so each old slot is destroyed and counted out.
	 */
	public final void clearSlots() {
		for(int i = 0; i < slots.length; i++)
			if(slots[i] != null)
				setSlot(i, null);
	}
	
	public void addListener(ValueListener l) {
		if(!listeners.contains(l))
			listeners.add(l);
	}
	
	public void removeListener(ValueListener l) {
		if(listeners.contains(l))
			listeners.remove(l);
	}
	
	public final SlotBehavior getSlot(int slot) {
		return slots[slot];
	}
	
	/**
	 * Setting the slot that is already there does nothing. Otherwise the old one is destroyed
	 * before the new one is stored.
	 */
	public void setSlot(int slot, SlotBehavior now) {
		SlotBehavior and = slots[slot];
		if(now == and)
			return;
		if(and != null) {
			and.destroy();
			activeCount--;
		}
		slots[slot] = now;
		if(now != null) {
			activeCount++;
		}
	}
	
	/**
	 * The value is kept even while muted and takes effect when setAudible(true) switches back.
	 */
	public void setPan(int channel, float value) {
		panInputs[channel] = value;
		notifyPan(channel);
	}
	
	/**
	 * False selects the all-zero array, muting both channels while keeping the set volumes for
	 * when it is true again. Both channels are renotified.
	 */
	protected void setAudible(boolean audible) {
		currentPan = audible ? panInputs : silence;
		for(int i = 0; i < 2; i++)
			notifyPan(i);
	}

	protected void onStart() {
		
	}
	
	protected void onPause() {
		
	}
	
	protected void onStop() {
		
	}
	
	public final void start() {
		onStart();
	}
	
	public final void pause() {
		onPause();
	}
	
	public final void stop() {
		onStop();
	}
	
	public void onIdle() {
		
	}
	
	protected void onTick() {
		
	}

	@Override
	public void onIntValue(int v) {
		tick();
	}
	
	protected void onDispose() {
		
	}
	
	@Override
	public void destroy() {
		// Slots are cleared before the dispose hook runs and before the engine is destroyed.
		clearSlots();
		onDispose();
		engine.destroy();
	}
	
	public final void tick() {
		onTick();
	}
	
	public final boolean isAnyPaused() {
		for(int i = 0; i < slots.length; i++) {
			SlotBehavior slot = slots[i];
			if(slot != null && slot.isPaused())
				return true;
		}
		return false;
	}
	
	/**
	 * Acts only on a queued slot. It sets the held flag so playAll skips that slot until
	 * playChannel clears it.
	 */
	public final void stopChannel(int channel) {
		SlotBehavior slot = slots[channel];
		if(slot == null || !slot.isQueued())
			return;
		slot.pause();
		slot.setFlagged(true);
	}
	
	/**
	 * Clears the held flag, so later playAll calls include this slot again.
	 */
	public final void playChannel(int channel) {
		SlotBehavior slot = slots[channel];
		if(slot == null || !slot.isPaused())
			return;
		if(slot.isFlagged())
			slot.setFlagged(false);
		slot.resume();
	}
	
	/**
	 * Only queues slots that are not queued yet, so repeated calls don't queue a slot twice.
	 */
	public final void pauseAll() {
		for(int i = 0; i < slots.length; i++) {
			if(slots[i] != null && !slots[i].isQueued())
				slots[i].enqueue();
		}
	}
	
	public final void stopAll() {
		for(int i = 0; i < slots.length; i++)
			if(slots[i] != null)
				slots[i].pause();
	}

	public final void playAll() {
		for(int i = 0; i < slots.length; i++) {
			SlotBehavior slot = slots[i];
			if(slot == null || !slot.isPaused() || slot.isFlagged())
				continue;
			slot.resume();
		}
	}

	public final PropertyBag getSettings() {
		return settings;
	}

	public final int getActiveCount() {
		return activeCount;
	}
}
