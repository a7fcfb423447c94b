/*
 * A sound engine that builds bank objects itself and hands every other type to its parent.
 */
package app.slot;

import ads.config.AppEngine;

public class BankSoundEngine extends SoundEngine {

	protected BankSoundEngine(AppEngine session) {
		super(session);
	}

	@Override
	protected Object createObject(int type, int id, Object param) {
		Object result;
		switch(type) {
		case 1400: result = null; break;
		case 1401: result = new SlotPool(this, getSession(), (Integer) param); break;
		case 1402: result = null; break;
		default: result = null; break;
		}
		// Types 1400 and 1402 also reach the parent, because every case but 1401 yields null.
		return result != null ? result : super.createObject(type, id, param);
	}
}
