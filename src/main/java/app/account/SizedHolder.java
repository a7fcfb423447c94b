/*
 * Flag set whose bits are given once by the constructor.
 */
package app.account;

import ads.render.BitFlags;

public class SizedHolder extends BitFlags {
	public SizedHolder(int acl) {
		set(acl);
	}
}
