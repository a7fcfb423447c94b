/*
 * Keeps, for a 2D and a 3D tile registry, a list of shape store names and a list of image or data
 * file names, and moves them between level XML header attributes and memory. When the header is
 * parsed, comma-separated attributes fill the lists, and writeExtra joins them back. finishLoad
 * then builds any list the header did not supply: shape ids from the entities and names from the
 * types are turned into registry names and passed to collectTileNames. The get and set pairs pick
 * the 2D or the 3D list by the identity of the registry argument. Subclasses can prune entities
 * whose shape id the registry cannot find, and they get onAfterStoreLoad once the stores are in
 * place.
 */
package app.level2;

import ads.request.MapLoaderBase;
import ads.request.ShapeMapLayer;
import ads.util.ObjectBlockList;
import app.property.PropertyBag;
import tileset.Dragger2;
import scene.SceneEntities;
import scene.SceneEntity;
import shape3d.ShapeManager3D;
import strutil.TextUtils;
import tile.Tile;
import tile.TileNames;
import tile.TileRegistry;
import tile.TileVariant;
import xml.util.XmlUtils;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Level data that reads and writes the shape store lists of the 2D and 3D stores
 * as xml attributes and resolves them from the level's items.
 */

public abstract class ShapeStoreParser extends LevelData {

	/**
	 * These four lists stay null until the header supplies them or resolveShapeStores builds them;
	 * addStoreName appends to a names list and its file list together.
	 */
	private ObjectBlockList shapeStoreImageFileNames;
	private ObjectBlockList shapeStores;
	private ObjectBlockList shapeStoreDataFileNames3D;
	private ObjectBlockList shapeStores3D;
	
	private final Dragger2 store2D;
	private final ShapeManager3D store3D;
	
	/**
	 * Passed to addRequiredKeys in the constructor; the same four strings are the attribute names
	 * that onHeaderParsed and writeExtra use.
	 */
	private String[] attributeNames = new String[] {
		"shapeStores",
		"shapeStoreImageFileNames",
		"shapeStores3D",
		"shapeStoreDataFileNames3D" 
	};
	
	public ShapeStoreParser(
		MapLoaderBase parent,
		Dragger2 store2D, 
		ShapeManager3D store3D,
		boolean playFlag,
		ObjectBlockList entities,
		ObjectBlockList types,
		PropertyBag desc) {
		super(parent, playFlag, entities, types, desc);
		
		this.store2D = store2D;
		this.store3D = store3D;
		addRequiredKeys(attributeNames);
	}
	
	
	/**
	 * A missing attribute leaves its field untouched, so a null list reaches resolveShapeStores
	 * and is rebuilt from the entities; a null store skips both attributes.
	 */
	private void readShapeStores(XmlPullParser xpp, 
			boolean playFlag, TileRegistry store, String streamName, String fileName) {
		if (store != null) {
			String s1 = XmlUtils.findAttribute(xpp, streamName);
			String s2 = XmlUtils.findAttribute(xpp, fileName);
			if (s1 != null) {
				setShapeStores(store, TextUtils.splitToList(s1, ',', true));
			}
			
			if (s2 != null) {
				setImageFileNames(store, TextUtils.splitToList(s2, ',', true));
			}			
		}
		
	}
	
	/**
	 * A null or empty list writes no attribute, so on the next load that list is null again and
	 * finishLoad rebuilds it.
	 */
	private void writeShapeStores(XmlSerializer serializer, String namespace, TileRegistry store, String streamName, String fileName)
	throws IOException {
		if (store != null) {
			ObjectBlockList sl1 = getShapeStores(store);
			ObjectBlockList sl2 = getImageFileNames(store);
			if (sl1 != null) {
				if (sl1.size() > 0) {
					String s1 = TextUtils.joinList(sl1, ',');
					serializer.attribute(namespace, streamName, s1);
				}
			}
			if (sl2 != null) {
				if (sl2.size() > 0) {
					String s1 = TextUtils.joinList(sl2, ',');
					serializer.attribute(namespace, fileName, s1);
				}
			}
		}
		
	}
	
	@Override
	protected void onHeaderParsed(XmlPullParser xpp, boolean playFlag) {
		super.onHeaderParsed(xpp, playFlag);
		
		// read the 2D store attributes
		readShapeStores(xpp, playFlag, getStore2D(), "shapeStores", "shapeStoreImageFileNames");
		
		// read the 3D store attributes
		readShapeStores(xpp, playFlag, getStore3D(),"shapeStores3D", "shapeStoreDataFileNames3D");
	}
	
	@Override
	protected void writeExtra(XmlSerializer serializer, String namespace) 
	throws IOException {
		super.writeExtra(serializer, namespace);

		// write the 2D store attributes
		writeShapeStores(serializer, namespace, getStore2D(), "shapeStores", "shapeStoreImageFileNames");
		
		// write the 3D store attributes
		writeShapeStores(serializer, namespace, getStore3D(), "shapeStores3D", "shapeStoreDataFileNames3D");
		
	}
	
	/**
	 * Stores are resolved after the base load finishes, and onAfterStoreLoad runs only when there
	 * are entities, after resolution.
	 */
	@Override
	protected void finishLoad() {
		super.finishLoad();
		resolveAllShapeStores();
		if (getEntities() != null) {
			onAfterStoreLoad();
		}
	}
	
	@Override
	protected Object parseElement(XmlPullParser xpp, String name, Object parent) 
	throws IOException, XmlPullParserException {
				return this.createElement(xpp, name, parent);	
	}
	
	
	/**
	 * Collect item names.
	 */
	protected void collectItemNames(ObjectBlockList items, TileRegistry store, ObjectBlockList names) {
		// Every item must be a SceneEntity, or the cast throws.
		int size = items.size();
		for (int i = 0; i < size; i++) {
			SceneEntity item = (SceneEntity) items.get(i);
			SceneEntities.collectShapeIds(item, names);
		}
		
	}
	
	/**
	 * Asks the context, which must be a ShapeMapLayer or the cast throws, to add names taken from
	 * the types list to names; the store argument is not read.
	 */
	protected void applyStores(TileRegistry store, ObjectBlockList names) {
		ShapeMapLayer mapLoader = (ShapeMapLayer)getContext();
		mapLoader.collectShapeNames(getTypes(), names);
	}

	/**
	 * Works on the 2D store only and needs its lists to be set, so it must run after the header is
	 * parsed or after finishLoad. A name already listed is skipped, so both lists grow together or
	 * not at all; base name "rock" with suffix "hd" appends image "rock_hd", and a null suffix
	 * appends "rock".
	 */
	public void addStoreName(String name, String suffix) {
		TileRegistry store = getStore2D();
		TileVariant variant = store.getVariantByName(name);
		ObjectBlockList names = getShapeStores(store);
		ObjectBlockList images = getImageFileNames(store);
		if (!names.contains(name)) {
			names.add(name);
			String imageName = variant.getBaseName();
			if (suffix != null) {
				imageName = imageName + "_" + suffix;
			}
			images.add(imageName);
		}
	}
	
	protected void onAfterStoreLoad() {} 
	
	/**
	 * Rewrites each name in place to the tile's getName3 form, so later steps use one spelling;
	 * names the registry does not know are left as they are, and the list must hold only Strings.
	 */
	protected void resolveStoreNames(TileRegistry store, ObjectBlockList itemStores) {
		int n = itemStores.size();
		for (int i = 0; i < n; i++) {
			Tile tile = store.getTile((String) itemStores.get(i));
			if (tile != null) {
				itemStores.set(tile.getName3(), i);
			}
		}

	}
	
	/**
	 * Overridable lookup used by removeUnresolved; a null result marks the node for removal.
	 */
	protected Tile findStore(SceneEntity node, TileRegistry store) {
		return store.getTile(node.getShapeId());
	}
	
	/**
	 * Names without '_' are resolved through the store's alias and get the suffix appended; a flip marker is always kept.
	 */
	protected String resolveImageName(String name, String suffix, TileRegistry loader) {
		boolean flipped = TileNames.hasSuffix(name, "FLIPX");
		if (flipped) {
			name = TileNames.removeSuffix(name, "FLIPX");
		}
		if (name.indexOf('_') == -1) {
			String alias = loader.lookupAlias(name);
			if (alias != null) name = alias;
			if (suffix != null) {
				name = TileNames.addSuffix(name, suffix);
			}
		}
		if (flipped) {
			name = TileNames.addSuffix(name, "FLIPX");
		}
		return name;
	}
	
	public final Dragger2 getStore2D() {
		return this.store2D;
	}

	public final ShapeManager3D getStore3D() {
		return this.store3D;
	}
	
	/**
	 * Chooses by identity: the 2D registry gets the image file list, the 3D one gets the data file
	 * list, and any other registry gets null; if both fields hold the same object, the 2D list
	 * wins.
	 */
	public final ObjectBlockList getImageFileNames(TileRegistry store) {
		if (store == getStore2D()) {
			return this.shapeStoreImageFileNames;
		} else if (store == getStore3D()) {
			return this.shapeStoreDataFileNames3D;
		}
		return null;
	}

	/**
	 * Same identity rule as getImageFileNames, applied to the store name lists.
	 */
	public final ObjectBlockList getShapeStores(TileRegistry store) {
		if (store == getStore2D()) {
			return this.shapeStores;
		} else if (store == getStore3D()) {
			return this.shapeStores3D;
		}
		return null;
	}
	
	/**
	 * Returns true only when the node has a shape id the store cannot find; a node without a shape
	 * id is kept. When the tile is found, the node's id is replaced with the tile's getName3 form
	 * as a side effect.
	 */
	protected final boolean removeUnresolved(SceneEntity node, TileRegistry store) {
		String shapeName = node.getShapeId();
		if (shapeName == null) {
			return false;
		}
		Tile tileStore = findStore(node, store);
		if (tileStore != null) {
			node.setShapeId(tileStore.getName3());
			return false;
		} else {
			return true;
		}
	}
	
	protected void removeUnresolvedChildren(SceneEntity parent, TileRegistry store) {
		// Walks from the last child down, so removing index i does not shift children not yet
		// visited; a removed child's subtree is not walked, and a kept child is recursed into.
		for (int i = parent.getChildCount() - 1; i >= 0; i--) {
			SceneEntity child = parent.getChild(i);
			if (removeUnresolved(child, store)) {
				parent.removeChild(i);
			} else {
				removeUnresolvedChildren(child, store);
			}
		}
	}
	
	protected void removeUnresolvedItems(ObjectBlockList items, TileRegistry store) {
		// Same backward walk over the top-level list; each item must be a SceneEntity.
		for (int i = items.size() - 1; i >= 0; i--) {
			SceneEntity item = (SceneEntity) items.get(i);
			if (removeUnresolved(item, store)) {
				items.removeAt2(i);
			} else {
				removeUnresolvedChildren(item, store);
			}
		}
	}
	
	
	/**
	 * A registry that is neither the 2D nor the 3D store changes nothing.
	 */
	protected void setImageFileNames(TileRegistry store, ObjectBlockList values) {
		if (store == getStore2D()) {
			this.shapeStoreImageFileNames = values;
		} else if (store == getStore3D()) {
			this.shapeStoreDataFileNames3D = values;
		}
	}
	
	protected void setShapeStores(TileRegistry store, ObjectBlockList values) {
		if (store == getStore2D()) {
			this.shapeStores = values;
		} else if (store == getStore3D()) {
			this.shapeStores3D = values;
		}
	}
	
	/**
	 * Builds a store's lists only when neither the header nor an earlier call set them. The
	 * entities' shape ids and the names the context adds from the types are turned into registry
	 * names, then the registry's collectTileNames fills the store name and file name lists that
	 * are kept.
	 */
	protected void resolveShapeStores(TileRegistry store, ObjectBlockList entities) {
		if (store != null) {
			ObjectBlockList shapeStores = getShapeStores(store);
			if (shapeStores == null) {
				ObjectBlockList tileNames = new ObjectBlockList(64);
				collectItemNames(entities, store, tileNames);
				// MapLoader hook

				applyStores(store, tileNames);
				// Resolve from store
				resolveStoreNames(store, tileNames);
				//Collect current stores
				
				ObjectBlockList storeNames = new ObjectBlockList(8, 16);
				ObjectBlockList imageFileNames = new ObjectBlockList(8, 16); 
				store.collectTileNames(tileNames, storeNames, imageFileNames);
				// Keep the collected stores
				
				setShapeStores(store, storeNames);
				setImageFileNames(store, imageFileNames);
			}
		}
	}
	
	/**
	 * With no entities nothing is resolved, and the lists stay as read from the header, possibly
	 * null.
	 */
	protected void resolveAllShapeStores() {
		ObjectBlockList entities = getEntities();
		if (entities != null) {
			// Resolve 2D store
			resolveShapeStores(getStore2D(), entities);
			
			// Resolve 3D store
			resolveShapeStores(getStore3D(), entities);
		}
	}
	
	
	
}
