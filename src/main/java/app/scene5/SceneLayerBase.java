/*
 * Builds the scene's nodes and keeps its layers. createObject maps a selector number to a node
 * class, and createSpriteFromOptions applies a copy of the draw options (transform, material,
 * bounds) to the new node. A DepthSorter child, added in the constructor, gives each scene node
 * offered to it a transform kind, appearance, listener and mode. The layers list is searched
 * topmost-first by pair for hits, and prepare, bank-change and destroy notices go to every layer
 * in list order. A RenderBucketPool is created on first use; releasePool destroys it, so the next
 * getBucketPool call builds a new one.
 */
package app.scene5;

import ads.collections.CodeFormatter;
import ads.collections.IntPairSet;
import ads.collections.PairHandlers;
import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.item.ImageFragment;
import ads.item.TrackGroup;
import ads.sort.Sink;
import ads.util.ObjectBlockList;
import ads.view.Container;
import ads.view.Element;
import app.anim.AnimMapper;
import app.anim.AnimatorNode;
import app.anim.ChannelCurve;
import app.element.RenderContext;
import app.geom3d.BoundingBox;
import app.geom3d.BoundingBox2;
import app.geom3d.Shape;
import app.gesture.BehaviorNode;
import app.gesture.BoundsNode;
import app.gesture.ForwardingNode;
import app.gesture.PointerNode;
import app.gesture.ResizeNode;
import app.layout.AbstractWidget;
import app.layout.ChannelNode;
import app.layout.Drawable2;
import app.layout.RenderHost;
import app.layout.WidgetProvider;
import app.listeners.ApplyListener;
import app.physics.joint.PhysicsFactory;
import app.property.PropertyReader;
import app.resid.StringTable;
import app.resource.ResourceBank;
import app.slot.SoundMixer;
import app.transform.CachedTransform;
import app.transform.DefaultStyle;
import app.transform.DynamicMatrixStack;
import app.transform.MatrixStack;
import app.transform.Transform;
import game.render.RenderUtil;
import game.render.ShapeNode;
import ui.layout.FixedBoundsLayout;
import ui.layout.GridLayout;
import ui.layout.ListLayout;
import ui.layout.MarginLayout;
import ui.layout.OffsetLayout;
import ui.layout.WrapLayout;

/***
 Base class of a scene.
 It maintains a list of layers and dispatches bank and pair-set changes to them.

 ***/
public abstract class SceneLayerBase extends Container implements WidgetProvider{
	protected RenderHost owner;
	private PhysicsFactory pipeline;
	
	/**
	 * The widget that getWidget returns; onDestroy destroys it and sets it to null.
	 */
	private AbstractWidget context3;
	/**
	 * When non-null, DepthSorter adds it as a component to each scene node offered to it.
	 */
	private ApplyListener listener;
	/**
	 * Created on first use by getFrameConfig; the constructor fills it through configureDefaults.
	 */
	private TableCodeFormatter settings;
	/**
	 * Raised by one on each nextName call, so names take the numbers 0, 1, 2 and so on.
	 */
	private int nameCounter;
	private RenderBucketPool bucketPool;
	/**
	 * Order matters: collectHits scans from the end, so a layer added later counts as higher than
	 * one added before it.
	 */
	private final ObjectBlockList layers= new ObjectBlockList(8,8);
	/**
	 * A scratch list that each pick method clears at its start, so its contents hold only until
	 * the next pick call.
	 */
	private final ObjectBlockList hitBuffer= new ObjectBlockList(8,16);
	private final SoundMixer resourceLoader;
	private final int cpuRating,memoryRating;
	
	/**
	 * configureDefaults runs last, on the table that getFrameConfig creates here; an override runs
	 * before the subclass's own field initializers.
	 */
	public SceneLayerBase(AppEngine engine,RenderHost owner){
		super(engine);
		setOwner(owner);
		resourceLoader=engine.getSoundMixer();
		cpuRating=engine.getSettings().getInt("CPU_RATING");
		memoryRating=engine.getSettings().getInt("MEMORY_RATING");
		addChild(new DepthSorter());
		configureDefaults(getFrameConfig());
	}
	/**
	 * Passes a null pair set, unlike refreshAll, which passes IntPairSet.EMPTY; onDestroy calls
	 * this after super.onDestroy.
	 */
	private void detachLayers(){
		//Notify every registered layer with an empty (null) pair set
		ResourceBank session=getSession();
		int n=layers.size();
		for(int i=0;i<n;i++)
			((PairHandlers)layers.get(i)).applyChange(session, null);
	}
	public final RenderContext getTrackStage(){
		// Returns null when the owner is not a RenderContext, and also when the owner is null.
		return owner instanceof RenderContext ? (RenderContext)owner : null;
	}
	public final SoundMixer getResourceManager(){return resourceLoader;}
	public final int getMemoryRating(){return memoryRating;}
	protected SpriteDrawProps resolveStyle(int selector,int kind,SpriteDrawProps value){
		// Given options are copied, which clones their transform and shape, so changes made during
		// node setup leave the caller's object as it was.
		return (value!=null) ? (SpriteDrawProps)value.copy() : createDefaultOptions(selector,kind);
	}
	public final PhysicsFactory getPipeline(){return pipeline;}
	protected final RenderBucketPool getBucketPool() {
		if(bucketPool==null)
			bucketPool=createBucketPool();
		return bucketPool;
	}
	
	public final StringTable getStringTable(){
		return getContext().getLocalizedResources();
	}
	/**Adds the layers containing the pair to the buffer, topmost first. Returns the buffer, or null if none was given and nothing matched*/
	protected final ObjectBlockList collectHits(int selector,int subtype,ObjectBlockList buffer){
		// Example: with layers [A, B, C] where A and C hold the pair, the buffer receives C and
		// then A. A buffer is created only on the first match.
		for(int i=layers.size()-1;i>=0;i--){
			PairHandlers layer=(PairHandlers)layers.get(i);
			if(layer.containsPair(selector, subtype,true))
				(buffer=(buffer==null ? new ObjectBlockList(4,8) : buffer)).add(layer);
		}
		return buffer;
	}
	public final PairHandlers pickFirstHit(int selector,int subtype){
		hitBuffer.clear();
		collectHits(selector,subtype,hitBuffer);
		// The first element is the topmost layer that holds the pair.
		return hitBuffer.size()>0 ? (PairHandlers)hitBuffer.firstElement() : null;
	}
	/**Returns the first matching layer that is an AnimatorNode or null*/
	public final AnimatorNode pickSpriteHit(int selector,int subtype){
		hitBuffer.clear();
		collectHits(selector,subtype,hitBuffer);
		// The scan runs topmost first, so the topmost AnimatorNode is returned even when a higher
		// layer of another type also matched.
		int n=hitBuffer.size();
		for(int i=0;i<n;i++){
			Object item=hitBuffer.get(i);
			if(item instanceof AnimatorNode)
				return (AnimatorNode)item;
		}
		return null;
	}
	
	public final TrackGroup pickLayerHit(int selector,int subtype){
		hitBuffer.clear();
		collectHits(selector,subtype,hitBuffer);
		int n=hitBuffer.size();
		for(int i=0;i<n;i++){
			Object item=hitBuffer.get(i);
			if(item instanceof TrackGroup)
				return (TrackGroup)item;
		}
		return null;
	}
	public final ImageFragment findTile(int selector,int subtype){
		return findTileOnLayer(selector,subtype,0);
	}
	
	/**
	 * Only the topmost matching TrackGroup is asked; if it has no part at layerIndex, the result
	 * is null and lower layers are not tried.
	 */
	public final ImageFragment findTileOnLayer(int selector,int subtype,int layerIndex){
		TrackGroup layer=pickLayerHit(selector,subtype);
		if(layer!=null){
			ImageFragment tile=layer.getPart(layerIndex);
			if(tile!=null)
				return tile;
		}
		return null;
	}
	public final TableCodeFormatter getFrameConfig(){
		return settings==null ? (settings=new TableCodeFormatter()) : settings;
	}
	/**
	 * For each pair of the table, findBucket in the pool allocates a bucket when its index lookup
	 * returns -1.
	 */
	public void registerBatch(IntPairSet table){
		RenderBucketPool pool=getBucketPool();
		for(int i=0,n=table.getBlockCount();i<n;i++)
			pool.findBucket(table.firstAt(i), table.secondAt(i), false);
	}
	protected void configureDefaults(TableCodeFormatter table){
		// Registers SceneNodes.kindNames under selector 10, the same selector that createObject
		// maps to gesture nodes.
		table.defineRange(10, SceneNodes.kindNames);
	}
	
	protected void onSetup(){}
	@Override
	protected Object createObject(int selector,int subtype,Object p_value){
		// Selectors not listed leave the result null; 12 and 13 both give a plain SceneNode; for
		// 10 the subtype picks the gesture class in createGestureNode.
		SceneNode instance=null;
		switch(selector){
		case 10:
			instance=createGestureNode(subtype);
			break;
		case 11:
			instance=new RenderedNode(this);
			break;
		case 12:
			instance=new SceneNode(this,selector,subtype);
			break;
		case 13:
			instance=new SceneNode(this,selector,subtype);
			break;
		case 20:
			instance=new SceneEntityHolder(this,selector,subtype);
			break;
		case 21:
			instance=new SceneEntity(this);
			break;
		
		//Layout
		case 23:
			instance=new ListLayout(this);
			break;
		case 24:
			instance=new WrapLayout(this);
			break;
		case 25:
			instance=new GridLayout(this);
			break;
		case 26:
			instance=new MarginLayout(this,selector,subtype);
			break;
		case 27:
			instance=new OffsetLayout(this,selector,subtype);
			break;
		case 28:
			instance=new FixedBoundsLayout(this,selector,subtype);
			break;
		}
		return instance;
	}
	/**Creates one sprite for every pair of the table*/
	public final ObjectBlockList getLayerList(IntPairSet table){
		// One node per pair, in pair order, each made by resolveSprite with default options.
		int n=table.getBlockCount();
		ObjectBlockList result=new ObjectBlockList(n,0);
		for(int i=0;i<n;i++)
			result.add(resolveSprite(table.firstAt(i),table.secondAt(i)));
		return result;
	}
	public final SceneNode resolveFirst(int selector){return resolveSprite(selector,0);}
	public final SceneNode resolveSprite(int selector, int subtype) {return resolveSpriteWith(selector,subtype,null);}
	public final SceneNode resolveSpriteWith(int selector, int subtype,SpriteDrawProps options){
		return createSpriteFromOptions(selector,subtype,options,0);
	}
	public SceneNode createSpriteFromOptions(int selector, int subtype,SpriteDrawProps options,int disposeFlags){
		// After this call the options are a private copy or a fresh default; the null check below
		// covers an override of createDefaultOptions that returns null.
		options=resolveStyle(selector,subtype,options);
		SceneNode result=(SceneNode)newObjectWith(selector,subtype,options);
		if(options!=null){
			Transform renderState=options.renderState;
			if(renderState!=null)
				result.getTransformSynced().applyTransform(renderState);
			PropertyReader material=options.getMaterial();
			if(material!=null)
				result.onInput(material);
			Shape shape=options.getShape();
			if(shape!=null&&shape.hasBounds()){
				if(shape instanceof BoundingBox){//Reposition and scale
					// Reset, then take the requested box; if the node's bounds still differ, a
					// Drawable2 has its root scaled per axis to fit.
					result.reset();
					BoundingBox oBounds=(BoundingBox)shape;
					result.setBoundsNode(oBounds);
					if(!result.getBoundsNode().equalsBox(oBounds)){
						//Scale the root so that its bounds match the requested ones
						if(result instanceof Drawable2){
							SceneNode root=((Drawable2)result).getRootNode();
							BoundingBox rBounds=root.getBoundsNode();
							// Example: requested size 4×2×2 with root bounds 2×2×1 gives per-axis
							// factors 2, 1 and 2.
							root.getTransformSynced().scaleBy(1,oBounds.getSizeX()/rBounds.getSizeX(),oBounds.getSizeY()/rBounds.getSizeY(),oBounds.getSizeZ()/rBounds.getSizeZ());
							root.markNeedsUpdate();
						}
						result.reset();
					}					
				}
				else
					RenderUtil.attachShape(result, (BoundingBox2)shape);
			}
			// Only bit 0 of disposeFlags is tested; the resolveSprite path passes 0, so it never
			// clears.
			if((disposeFlags&1)!=0){
				result.clear(196608);
			}
		}
		return result;
	}
	/**
	 * The argument is used as both child dimensions of a selector-13 node, whose subtype is 0.
	 */
	public final SceneNode createSprite(int subtype){return createSpriteSized(subtype,false);}
	@Override
	public void onBankChanged(ResourceBank p_session){
		// The scene handles the bank change first, then each layer in list order.
		super.onBankChanged(p_session);
		int n=layers.size();
		for(int i=0;i<n;i++)
			((PairHandlers)layers.get(i)).onBankChanged(p_session);
	}
	public final SceneNode createSpriteAt(int selector,int subtype,int sx,int sy,boolean type){
		SceneNode result=(SceneNode)newObjectOfSubtype(selector,subtype);
		// The child list is sized from sx and sy, with its capacity taken from
		// SceneNode.initialCapacity(sx, type).
		result.initChildren(sx,sy, SceneNode.initialCapacity(sx,type));
		return result;
	}
	
	/**
	 * A node of the given type; one that has no child list gets one with a single empty slot that
	 * grows as children are added.
	 */
	public final SceneNode createElement(int selector){
		SceneNode result=(SceneNode)newObject(selector);
		if(result.getChildren()==null)
			result.initChildren(1,1,SceneNode.initialCapacity(1,true));
		return result;
	}
	
	public final SceneNode createSpriteAtPosition(int x,int y,boolean type){
		return createSpriteAt(13,0,x, y,type);
	}

	public final SceneNode createSpriteSized(int size,boolean type){
		return createSpriteAtPosition(size,size,type);
	}
	/**
	 * A group node, as UiScene's createGroup makes them: room for size children, growable when
	 * type is true, and word-2 flag 128.
	 */
	public SceneNode createGroup(int size,boolean type){
		SceneNode group=createSpriteSized(size,type);
		// Sets the flag on word 2 of the node, as the method comment describes.
		group.setAt(2,128);
		return group;
	}
	
	/**
	 *Applies the empty pair set to this scene and all of its layers.
	 */
	public void refreshAll(ResourceBank session){
		prepare(session,IntPairSet.EMPTY);
	}

	public void addToBucket(SceneNode value){
		getBucketPool().addSprite(value);
	}
	/**Replaces the layer with the same pairs or adds the layer if there is none. Returns the index of the layer.*/
	protected final int registerLayer(PairHandlers behavior){
		// Example: if a layer holds {(10,1)} and the new layer's pairs are {(10,1),(11,0)},
		// findLayerIndex matches the old one and the new layer takes its place, keeping its
		// stacking position.
		int result;
		IntPairSet table=behavior.getPairs();
		int oldIndex=findLayerIndex(table);
		if(oldIndex!=-1){
			layers.set(behavior,oldIndex);
			result=oldIndex;
		}
		else{
			result=addLayerIfAbsent(behavior);
		}
		return result;
	}
	protected void setContext(AbstractWidget p_camManager){
		context3=p_camManager;
	}
	protected void setOwner(RenderHost owner){
		this.owner=owner;
	}
	@Override
	protected void onDestroy(){
		// Order: the base teardown first, then the layers get a null pair set, then the widget is
		// destroyed and cleared.
		super.onDestroy();
		detachLayers();
		Element camManager=context3;
		if(camManager!=null){
			camManager.destroy();
			context3=null;
		}
	}
	protected void setPipeline(PhysicsFactory shape){
		this.pipeline=shape;
	}
	@Override
	public void prepare(ResourceBank session,IntPairSet map){
		// The scene prepares first, then each layer gets the same session and map in list order.
		super.prepare(session,map);
		int n=layers.size();
		for(int i=0;i<n;i++)
			((PairHandlers)layers.get(i)).applyChange(session,map);
	}
	public int addLayerIfAbsent(PairHandlers layer){
		if(!layers.contains(layer))
			layers.add(layer);
		// Returns the position of the existing entry or of the one just appended.
		return layers.indexOfFrom(layer, 0);
	}
	@Override
	public final AbstractWidget getWidget(){
		return context3;
	}		
	
	public AnimMapper createLinkedEffect(SceneNode child,ChannelNode masterNode,ChannelCurve behavior){
		return new AnimMapper(child,masterNode,behavior);
	}
	
	public final int getCpuRating(){return cpuRating;}

	/**
	 * The default ignores the sprite; DepthSorter calls this only for nodes that have no
	 * appearance.
	 */
	protected ShapeNode createSpriteRenderer(SceneNode sprite){
		return SceneNode.createAppearance();
	}
	/**Creates the options used to the create the sprite (not cached)*/
	public SpriteDrawProps createDefaultOptions(int selector,int subtype){
		return new SpriteDrawProps(null,null);
	}
	public String nextName(int selector, int subtype,String prefix){
		// Example: with the counter at 5 and prefix "btn", the name becomes "btn5" before the
		// frame config formats it for the selector and subtype.
		String result=Integer.toString(nameCounter++);
		if(prefix!=null)
			result=prefix+result;
		CodeFormatter table=getFrameConfig();
		return table!=null ? table.formatRange(selector,subtype,result) : result;
	}
	
	/**
	 * Added as a child in the constructor. Items that are not SceneNodes are ignored. Gesture
	 * nodes skip the transform and appearance steps but still get the listener and the mode.
	 */
	class DepthSorter extends Sink{
		@Override
		public int offer(Object item){
			if(item instanceof SceneNode){
				SceneNode sprite=(SceneNode)item;
				if(!(sprite instanceof app.gesture.SceneNode)){//Gesture nodes keep their transforms and appearance
					Transform local=sprite.localTransform;
					// -1 stands for no local transform; a new one is then assigned whenever the
					// depth group differs from -1.
					int kind=local==null ? -1 : local.getKind();
					int newDepth=getDepthGroup(sprite);
					if(kind!=newDepth){//Change local transform only if necessary
						sprite.setLocalTransform(DefaultStyle.ofKind(newDepth));
						// The world transform is derived from the new local transform through
						// getShadowStyle.
						sprite.setWorldTransform(getShadowStyle(sprite));
					}
					if(sprite.appearance==null){
						sprite.setAppearance(createSpriteRenderer(sprite));
					}
				}
				if(listener!=null)
					sprite.addComponentIfAbsent(listener);
				//Set the mode only if it is unspecified
				if(sprite.getMode()==-1)
					sprite.setMode(getSortKey(sprite));
			}
			// Always returns 0, whatever the item.
			return 0;
		}
	}
	/**Returns the transform kind that the sprite should have*/
	protected int getDepthGroup(SceneNode sprite){
		// Example: a node whose first value is 10, the gesture selector, gets kind 3; every other
		// node gets getDefaultDepth().
		int kind=sprite.first();
		return kind==10 ? 3 : getDefaultDepth();
	}
	public int getDefaultDepth(){
		return CachedTransform.getValueCount();
	}
	protected int getSortKey(SceneNode sprite){
		return sprite.getExtraMode();
	}
	public final int getDetailLevel(){
		// Reads GFX_DETAIL from the preferences of the controller's current page, looked up on
		// each call.
		return getContext().getController().getCurrentPage().getPreferences().getInt("GFX_DETAIL");
	}
	protected Transform getShadowStyle(SceneNode sprite){
		Transform local=sprite.getLocalTransform();
		// Null when the sprite has no local transform, otherwise copy(1) of it.
		return (local==null) ? null : local.copy(1);
	}
	protected app.gesture.SceneNode createGestureNode(int subtype) {
		app.gesture.SceneNode gestureBox;
		// Subtypes 3 and 4 both give a ResizeNode; any subtype not listed gives a plain gesture
		// node.
		switch(subtype){
		case 1:
			gestureBox=new PointerNode(this,subtype,getContext().getInputManager());
			break;
		case 2:
			gestureBox=new BehaviorNode(this,subtype);
			break;
		case 3:
		case 4:
			gestureBox=new ResizeNode(this,subtype);
			break;
		case 5:
			gestureBox=new BoundsNode(this, subtype);
			break;
		case 6:
			gestureBox=new ForwardingNode(this, subtype);
			break;
		default:
			gestureBox=new app.gesture.SceneNode(this, subtype);
		}
		return gestureBox;
	}
	protected RenderBucketPool createBucketPool() {
		// The shared flag comes from containsAnyAt(1, 1) on this scene.
		return new RenderBucketPool(this, containsAnyAt(1, 1), 16);
	}
	public MatrixStack createMatrixStack(int p_capacity){
		return new DynamicMatrixStack(p_capacity);
	}
	
	public void releasePool(){
		// Clearing the field lets the next getBucketPool call build a new pool.
		RenderBucketPool pool=bucketPool;
		if(pool!=null){
			pool.destroy();
			bucketPool=null;
		}
	}
	protected final int findLayerIndex(IntPairSet table){
		// Scans bottom-up, unlike collectHits, and returns the first layer whose pairs the table
		// fully contains, or -1.
		for(int i=0,n=layers.size();i<n;i++)
			if((table.containsAll(((PairHandlers)layers.get(i)).getPairs())))
				return i;
		return -1;
	}
	public final RenderHost getRenderHost(){
		return owner;
	}
}
