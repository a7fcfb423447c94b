/*
 * Supplies a new empty ResourceSetData for each set element readList meets.
 */
package app.resources;

import ads.sort.ValueSupplier;

class ResourceSetFactory implements ValueSupplier {

	@Override
	public Object get() {
		return new ResourceSetData();
	}
}
