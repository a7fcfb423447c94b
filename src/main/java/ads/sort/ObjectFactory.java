package ads.sort;

import ads.collections.IntPairSet;
import ads.collections.PairList;
import ads.config.AppEngine;
import ads.render.FlagUtils;
import ads.render.WordFlags;
import ads.util.ObjectBlockList;
import app.property.PropertyBag;
import app.resource.ResourceBank;
import app.resource.ResourceListener;
import log.Log;

/**
 * Base class for 'constructors' for objects that are defined through
 * type identifiers rather than the Java <code>new</code> keyword.
 *
 */
public abstract class ObjectFactory extends WordFlags implements Disposable,ResourceListener {
	
	/**
	 * Attributes start with capacity 32 and are final, so subclasses edit them in place.
	 */
	private final PropertyBag attributes;
	private final AppEngine context;
	private PairList auxiliary;
	
	/**
	 * List of <code>Sink</code> references to which the creator will send
	 * all objects that it allocates.
	 */
	private ObjectBlockList listeners = new ObjectBlockList();
	
	/**
	 * A null context is kept as is; getSession then throws NullPointerException.
	 */
	public ObjectFactory (AppEngine context) {
		this.attributes = new PropertyBag(32);
		this.context = context;
		//subclasses can add their own behavior with this reference
		configureAttributes(attributes);
		//default storage flags read by the 'newObject' variants
		setAt(1,4);
	}
	
	public void reload () {
		
	}
	
	@Override
	protected int initialSize () { return 2; }
	
	/**
	 * Adds to the set of objects to which a created object will
	 * be offered.
	 * 
	 * @param newChild the new Sink to add to the created-items
	 * output list
	 */
	public void addChild (Sink newChild) {
		// This recreates the list if it is ever null, so a child can always be added.
		if (this.listeners == null) this.listeners = new ObjectBlockList();
		this.listeners.add(newChild);
	}

	/**
	 * Creates an object with the given type and subtype identifier.  The
	 * order and meaning of the 'type' and 'subtype' integer parameters
	 * depend on the objects that the current factory implementation must
	 * create.  Subclasses should override this method.
	 * 
	 * @param type the generic type of the object to create
	 * @param subtype a value that indicates the subtype of the desired
	 * object
	 * @param resourceLabel extra data for the object being created
	 * @return the object created, or <code>null</code> on failure
	 */
	protected Object createObject (int type,int subtype,Object resourceLabel) { return null; }

	/**
	 * @return the application context to which this object belongs
	 */
	public final AppEngine getContext () { return this.context; }
	
	/**
	 * @return the list of attributes created for this object factory
	 */
	public final PropertyBag getAttributes () { return this.attributes; }
	
	/**
	 * @return the resource bank of this factory's context
	 */
	public final ResourceBank getSession () { return this.context.getTaskQueue(); }
	
	/**
	 * @return a resource list that is initialized if necessary
	 */
	public final PairList getAuxiliary () {
		// The list is created lazily on first use and the same instance is returned afterwards.
		if (this.auxiliary == null) this.auxiliary = new PairList();
		return this.auxiliary;
	}
	
	/**
	 * Called when the resource bank has been assigned.  By default does nothing.
	 */
	@Override
	public void onBankChanged (ResourceBank bank) {}
	
	/**
	 * Called once on object creation to edit its attribute set.  By default
	 * does nothing.
	 */
	protected void configureAttributes (PropertyBag editable_attributes) {}
	
	/**
	 * @param type the type of object to create
	 * @return an object of the given type, with no subtype, created with the
	 * storage flags given by 'getWordAt(1)'
	 */
	public final Object newObject (int type) {
		return newObjectInternal(type,0,null,getWordAt(1));
	}
	
	/**
	 * A variant of 'newObject' that accepts a subtype for the object being 
	 * created.
	 * 
	 * @param type the type of object to create
	 * @param subtype the subtype of object to create
	 * @return an object of the given type, with the given subtype, created with
	 * the storage flags given by 'getWordAt(1)'
	 */
	public final Object newObjectOfSubtype (int type,int subtype) {
		return newObjectInternal(type,subtype,null,getWordAt(1));
	}
	
	/**
	 * A variant of 'newObject' that accepts custom data that the
	 * object being created can use to define its behavior.
	 * 
	 * @param type the type of object to create
	 * @param subtype the subtype of object to create
	 * @param customData an object whose type is dependent on the
	 * objects that the ObjectFactory implementation is meant to
	 * create
	 * @return an object created with the given attributes and the storage
	 * flags given by 'getWordAt(1)'
	 */
	public final Object newObjectWith (int type,int subtype,Object customData) {
		return newObjectInternal(type,subtype,customData,getWordAt(1));
	}
	
	/**
	 * Creates a new object with the given type and the given flags.
	 * 
	 * @param type the type of object to create
	 * @param subtype the subtype of object to create
	 * @param data extra data for the object being created
	 * @param internalStorage the storage flags used in this creation call
	 * @return an object created with the given attributes, or <code>null</code>
	 * if the creation fails
	 */
	public final Object newObjectInternal (int type,int subtype,Object data,int internalStorage) {
		// With mask -1 every bit counts, so only listeners whose bits match 4 exactly receive the
		// object.
		return newObjectFull(type,subtype,data,internalStorage,-1,4);
	}
	
	/**
	 * Creates a new object with the given type, the given flags, and
	 * offers the object to listeners that match the given parameters.
	 * 
	 * @see SinkUtil#offerToMatching
	 * 
	 * @param type the type of object to create
	 * @param subtype the subtype of object to create
	 * @param data the attributes or associated data for the object being created
	 * @param internalStorage the storage flags used in this creation call;
	 * flag 4 logs a failed creation, flag 1 initializes the created object
	 * @param filterMask bitmask to use when matching the bits of registered
	 * listeners
	 * @param filterValue indicates to offer the created object only to
	 * listeners whose bits masked with the mask of filterMask match this
	 * value
	 * @return an object created with the given attributes, or <code>null</code>
	 * if the factory was unable to do so
	 */
	public final Object newObjectFull (int type,int subtype,Object data,int internalStorage,int filterMask,int filterValue) {
		// A null from createObject skips both the listeners and initialization.
		Object obj = createObject(type,subtype,data);
		if (obj == null) {
			if (FlagUtils.containsAny(internalStorage,4)) {
				Log.failIllegalArgument("ObjectFactory","newObject","Failed to create object with type " + type + 
						" and subtype " + subtype);
			}
		} else {
			//listeners offer the created object by default
			if (this.listeners != null)
				SinkUtil.offerToMatching(this.listeners,obj,filterMask,filterValue);
			if (FlagUtils.containsAny(internalStorage,1) && obj instanceof Initializable)
				((Initializable) obj).initialize();
		}
		return obj;
	}
	
	/**
	 * Creates an object and passes the data parameter to the object,
	 * with the assumption that the value 'data' is of a class that
	 * the object is able to interpret.
	 * 
	 * @param type the type of object to create
	 * @param data the value to pass to the object being created
	 * @return an object of the given type with the given data, or
	 * <code>null</code> if the creation failed
	 */
	public final Object newObjectWithData (int type,Object data) {
		return newObjectInternal(type,0,data,getWordAt(1));
	}
	
	@Override
	public void destroy () {
		// Only onDestroy runs here. Listeners and attributes are left as they are.
		onDestroy();
	}
	
	/**
	 * A variant of 'newObject' that clears flag 4 of the storage flags
	 * given by 'getWordAt(1)'.
	 * 
	 * @param type the type of object to create
	 * @param subtype the object's subtype
	 * @param customData the data to pass to the object at creation
	 * @return an object created with the given attributes
	 */
	public final Object newObjectSkipFlag (int type,int subtype,Object customData) {
		// This clears bit 4, so a failed creation returns null without logging. With the default
		// flags of 4 this passes 0.
		return newObjectInternal(type,subtype,customData,getWordAt(1) & ~4);
	}
	
	/**
	 * Called when this object needs to be destroyed.
	 * Subclasses may choose to override this as they see fit.
	 */
	protected void onDestroy () {}
	
	public void prepare (ResourceBank bank,IntPairSet batchList) {}
	
	/**
	 * Convenience method that retrieves an expected integer value from the data
	 * part of an object passed to <code>ObjectFactory.createObject</code>.
	 * 
	 * @param customData the object containing the literal integer value under an
	 * index, or a single <code>Integer</code> object pointing to the integer
	 * value; if this parameter is <code>null</code>, then the parameter 
	 * 'defaultValue' is returned
	 * @param index if 'customData' is an <code>Object</code> array, then this
	 * parameter must be less than the array's length -- its meaning is
	 * otherwise ignored
	 * @param defaultValue the value to return if 'customData' or its entry
	 * at 'index' is <code>null</code>
	 * @return the <code>int</code> value referenced by the data object
	 */
	public static int readIntAt (Object customData,int index,int defaultValue) {
		// For example, readIntAt(new Object[]{null,7},1,0) returns 7, and index 0 returns 0. An
		// index outside the array throws, and a value that is not an Integer throws
		// ClassCastException.
		if (customData != null) {
			if (customData instanceof Object[])
				customData = ((Object []) customData) [index];
			if (customData != null)
				return ((Integer) customData).intValue();
		}
		return defaultValue;
	}

}
