/*
 * Supplies a new empty ResourceEntry for each resource element readList meets.
 */
package app.resources;

import ads.sort.ValueSupplier;

class ResourceEntryFactory implements ValueSupplier {

	@Override
	public Object get() {
		return new ResourceEntry();
	}
}
