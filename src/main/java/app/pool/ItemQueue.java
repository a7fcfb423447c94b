/*
 * Fixed-capacity queue of pooled items, with every access to the slot index and item array
 * synchronized on the CircularIndex. offer claims a free slot and stores the item there. drain
 * releases slots one at a time and passes each item to the handler, then resets it.
 */
package app.pool;

import app.ring.CircularIndex;

public class ItemQueue {
	private ItemHandler handler;
	private final CircularIndex freeIndices;
	private final PooledItem[] items;
	public ItemQueue(int capacity){
		freeIndices=new CircularIndex(capacity);
		freeIndices.setBlocked(true);
		items=new PooledItem[capacity];
	}
	public boolean offer(PooledItem task){
		int slot=-1;
		synchronized(freeIndices){
			// claim returns -1 when no slot is available; the item is then left untouched and
			// offer returns false.
			slot=freeIndices.claim();
			if(slot!=-1){
				task.free=false;
				items[slot]=task;
			}
		}
		return (slot!=-1);
	}
	public void clear(){
		synchronized(freeIndices){
			freeIndices.reset();
			ItemUtils.resetAll(items);
		}
	}
	public void drain(){
		if(handler==null){clear();}
		else {
			final CircularIndex indices = freeIndices;
			final PooledItem[] itemArray = items;
			int size;
			synchronized(indices){size = indices.getSize();}
			while(size>0){
				PooledItem item;
				synchronized(indices){
					if(indices.getSize()<=0){break;}
					int index=indices.release();
					item = itemArray[index];
					itemArray[index]=null;
					size=indices.getSize();
				}
				// The handler runs outside the lock, so it may offer new items while the queue
				// drains.
				handler.handle(item);
				item.reset();
			}
		}
	}
	public void setHandler(ItemHandler newHandler){
		handler=newHandler;
	}
}
