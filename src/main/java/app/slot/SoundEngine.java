/*
 * A resource container for audio resources of type 10, in the wav and mp3 formats. It creates
 * banks and streams through numbered object types. It reads its settings from the mixer that
 * registered itself through setMixer, so createBank needs that mixer first.
 */
package app.slot;

import app.property.PropertyBag;
import app.resource.KeyedContainer;
import app.resource.Resource;
import app.resource.ResourceInfo;
import ads.config.AppEngine;

public class SoundEngine extends KeyedContainer {
	protected SoundMixer mixer;
	
	SoundEngine(AppEngine session) {
		super(session);
	}
	
	@Override
	public void writeResource(Resource resource, Object cfg, ResourceInfo info) {
		// Nothing is written; the resource only gets state 2 with FALSE.
		resource.setState(2, Boolean.FALSE);
	}

	@Override
	public void readResource(Resource resource) {
		resource.setState(0, null);
	}
	
	@Override
	public boolean supportsType(int typeId) {
		return typeId == 10;
	}
	
	@Override
	public String getExtension(int typeId) {
		String[] names = getTypeNames(typeId);
		// For type 10 this gives "wav", the first format; for other types it gives null.
		return names != null ? names[0] : null;
	}
	
	protected static final String[] formats = { "wav", "mp3" };
	
	@Override
	public final String[] getTypeNames(int typeId) {
		return supportsType(typeId) ? getFormats() : null;
	}
	
	public final String[] getFormats() {
		return formats;
	}
	
	/**
	 * Returns null while the mixer's supportAudio setting is false, which SoundMixer sets as its
	 * default. Otherwise the default stream count is passed along as the second value.
	 */
	public SlotBehavior createBank(int numSlots) {
		PropertyBag s = mixer.getSettings();
		if(!s.getBoolean("supportAudio"))
			return null;
		int numStreams = s.getInt("numAudioBankStreamsDefault");
		return (SlotBehavior) newObjectWith(1401, numSlots, numStreams);
	}
	
	public Stream createStream(Voice voice) {
		return (Stream) newObjectWithData(1400, voice);
	}
	
	/**
	 * Called from the SoundMixer constructor, which sets the link between the two.
	 */
	void setMixer(SoundMixer mixer) {
		this.mixer = mixer;
	}
}
