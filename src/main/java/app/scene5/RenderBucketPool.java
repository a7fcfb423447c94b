package app.scene5;

import ads.collections.IntPairSet;
import ads.sort.Disposable;
import ads.sort.Disposables;
import ads.util.ObjectBlockList;

public class RenderBucketPool implements Disposable{
	private final SceneLayerBase owner;
	private boolean shared;
	private boolean destroyed;
	private IntPairSet index=new IntPairSet(16,16);//a 2-d int set
	private ObjectBlockList buckets;
	private final int capacity;
	public RenderBucketPool(SceneLayerBase owner,boolean shared,int capacity){
		this.capacity=16;
		this.owner=owner;
		this.shared=shared;
		this.index=new IntPairSet(capacity,capacity);
		this.buckets=new ObjectBlockList(capacity,capacity);
	}
	protected int allocateBucket(int p_type,int p_subtype){
		// A bucket's index equals its pair's index, since index and buckets grow together.
		int result=index.getBlockCount();
		index.add(p_type,p_subtype);
		buckets.add(new ObjectBlockList(16));
		return result;
	}
	protected ObjectBlockList getBucket(int p_type,int p_subtype){
		return findBucket(p_type, p_subtype,true);
	}
	protected ObjectBlockList findBucket(int value,int groupKey,boolean create){
		int i=index.indexOfPairWild(value,groupKey,create);
		if(i==-1)
			i=allocateBucket(value,groupKey);
		return (ObjectBlockList)buckets.get(i);
	}
	/**
	 * Sprites are grouped by kind and bucket key, and a missing bucket is created.
	 */
	public void addSprite(SceneNode p_sprite){
		if(destroyed){//Sprites added while destroying are destroyed right away
			p_sprite.destroy();
		}
		else{
			int group=p_sprite.first();
			int key=p_sprite.second();
			getBucket(group,key).add(p_sprite);
		}
	}
	@Override
	public void destroy(){
		// destroyed stays true from the loop on, so sprites added by item teardown or later are destroyed
		// at once instead of stored.
		destroyed=true;
		for(int i=0,n=buckets.size();i<n;i++)
			Disposables.destroyListItems((ObjectBlockList)buckets.get(i));
		buckets=null;
		index=null;
		destroyed=true;
	}
}
