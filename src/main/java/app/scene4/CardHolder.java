package app.scene4;

import ads.loader.ItemData;
import ads.request.LevelGroup;
import ads.request.SampleStats;

public class CardHolder extends ItemData {

	public CardHolder(LevelGroup target, SampleStats model) {
		// group is inherited, so this class stores only holder itself.
		this.group = target;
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
        return (LevelGroup) group;
    }

	public final SampleStats holder;

}
