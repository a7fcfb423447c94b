package ads;

import ads.config.AppScreen;
import ads.placement.AdInstance;
import ads.placement.AdNode;
import ads.placement.StandardPlacement;

import app.layout.Component;

import surface.ViewHolder;

/**
 * Iklan yang menautkan komponen layar aktif (data kunci 1) selama iklan
 * dimuat, lalu melepas tautan itu lagi saat iklan dilepas.
 */

public abstract class SlotBinding extends AdInstance {

	protected ViewHolder slot;
	private Component boundSlot;
	
	public SlotBinding(StandardPlacement placement, int type, int price, float cpc) {
		super(placement, type, price, cpc);
	}

	@Override
	protected boolean loadInto(AppScreen screen, AdNode context) {
		if (super.loadInto(screen, context)) {
			// Only the active screen's component can be bound; with none, the load still succeeds
			// unbound.
			Component tag = screen.getContext().getRenderer();
			if (tag != null) {
				ViewHolder value = (ViewHolder)tag.getValue(1);
				// Hanya ditautkan bila kunci 1 masih kosong atau sudah milik slot ini
				if ((value == null) || (value == slot)) {
					boundSlot = tag;
					tag.setValue(1, slot);
				}
			}
			// Success is reported even when key 1 belongs to another slot and nothing was bound.
			return true;
		}
		return false;
	}

	@Override
	protected boolean releaseAd(AppScreen screen, AdNode context) {
		if (super.releaseAd(screen, context)) {
			Component boundSlot = this.boundSlot;
			// Null whenever the last load skipped binding, so release then leaves key 1 alone.
			if (boundSlot != null) {
				boundSlot.setValue(1, null);
				this.boundSlot = null;
			}
			return true;
		}
		return false;
	}
	
}
