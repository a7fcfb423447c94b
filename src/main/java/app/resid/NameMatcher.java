/*
 * Filter that accepts Named objects whose name matches a target under a match mode, and rejects
 * everything else; setTarget supplies both.
 */
package app.resid;

import ads.sort.Filter;
import strutil.TextUtils;

public class NameMatcher extends Filter {
	private String name;
	private int kind;
	
	public NameMatcher() {
		name = null;
	}
	
	@Override
	public final boolean accepts(Object obj) {
		if (obj instanceof Named) {
			return TextUtils.matchesMode(((Named) obj).getName(), name, kind);
		} else {
			return false;
		}
	}

	public void setTarget(int matchMode, String value) {
		kind = matchMode;
		name = value;
	}
}
