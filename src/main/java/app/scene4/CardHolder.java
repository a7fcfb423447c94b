package app.scene4;

import ads.loader.ItemData;
import ads.request.LevelGroup;
import ads.request.SampleStats;

public class CardHolder extends ItemData {

	public CardHolder(LevelGroup target, SampleStats model) {
		// The level group goes into the inherited value, so this class stores only holder itself.
		this.value = target;
		this.holder = model;
	}

	public CardHolder(CardHolder element) {
		super(element);
		// holder is shared with the source, not copied.
		this.holder = element.holder;
	}

	@Override
	public Object copy() {
		return new CardHolder(this);
	}

	public LevelGroup getHolder() {
        return (LevelGroup) value;
    }

	public final SampleStats holder;

}
