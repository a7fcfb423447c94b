/*
 * Supplies a new empty ResourceValue for each value element readList meets.
 */
package app.resources;

import ads.sort.ValueSupplier;

class ResourceValueFactory implements ValueSupplier {

	@Override
	public Object get() {
		return new ResourceValue();
	}
}
