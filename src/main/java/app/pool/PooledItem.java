/*
 * Base for pooled items; reset clears the payload and marks the item free, and the constructor
 * applies reset to every new instance.
 */
package app.pool;

import ads.render.BitFlags;

public abstract class PooledItem extends BitFlags {
	public int index;
	public long stamp;
	public boolean free;
	public Object payload;
	public PooledItem(){reset();}
	public void reset() {setPayload(null);}
	public void setPayload(Object _payload){
		free=true;
		payload=_payload;
	}
}
