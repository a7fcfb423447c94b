/*
 * Keeps one account's name and property bag, plus a picture and highest level that are resolved
 * lazily, for a provider view. On each onIntValue, a local profile without a first name gets the
 * group's account name, and a PICTURE_URI property leads to a storage request whose handle is
 * kept. Later ticks load the data through getPicture, and setPicture posts an event of type 4 that
 * picture views listen for. copy and the copy constructor share the picture handle, and destroy
 * releases it back to storage.
 */
package app.account;

import ads.item.RasterImage;
import ads.request.BaseValue;
import ads.request.GameManager;
import ads.sort.CloneUtil;
import ads.sort.Copyable;
import ads.sort.Disposable;
import ads.sort.IntListener;
import app.property.HasProperties;
import app.property.PropertyBag;
import app.resid.Named;

public class AccountProfile implements Named, Disposable, IntListener, Copyable, HasProperties {
	private AbstractSocialView owner;
	private final PropertyBag properties;
	// storage handle of the requested picture, -1 if none
	private int pictureHandle;
	private String name;
	private RasterImage pictureRec;
	private BaseValue highestLevel;


	public AccountProfile(AbstractSocialView owner, String name) {
		this.owner = owner;
		this.properties = new PropertyBag(4);
		pictureHandle = -1;

		setName(name);

		// Runs inside the constructor; the default marks the profile as not local.
		initProperties(properties);
	}

	public AccountProfile(AccountProfile prototype) {
		owner = prototype.owner;
		name = prototype.name;
		properties = (PropertyBag) prototype.properties.copy();
		pictureHandle = prototype.pictureHandle;
		pictureRec = prototype.pictureRec;
		highestLevel = (BaseValue) CloneUtil.cloneItem(prototype.highestLevel);

		if (owner != null && pictureHandle != -1) {
			// Resource.release adds a reference; ResourceBank.releaseResource drops one.
			owner.getStorage().getResourceEntry(pictureHandle).release();
		}
	}

	public final BaseValue getHighestLevel() {
		// The level is resolved once and cached. A LOCAL profile gets the default level, and
		// others get the level at the index stored under the owner's home field. If any link is
		// missing, the value stays null and is tried again on the next call.
		if (highestLevel == null && owner != null) {
			String levelField = owner.getHomeField();
			if (levelField != null) {
				GameManager g = getAccountGroup().getRootConfig();
				if (g != null) {
					int levelIdx = getIntProperty(levelField);
					setHighestLevel(getPropertyBag().getBoolean("LOCAL") ? g.getDefaultLevel() : g.getLevelAt(levelIdx));
				}
			}
		}

		return highestLevel;
	}

	public final RasterImage getPicture() {
		if (pictureRec == null && pictureHandle != -1) {
			setPicture((RasterImage) owner.getStorage().getResourceData(pictureHandle));
		}
		return pictureRec;
	}

	public int getIntProperty(String key) {
		// A missing key yields Integer.MIN_VALUE rather than zero.
		return getPropertyBag().getIntOr(key, Integer.MIN_VALUE);
	}

	public final String getDisplayName() {
		// Falls back to getName when no NAME property is set.
		String s = getPropertyBag().getString("NAME");
		if (s == null) {
			s = getName();
		}
		return s;
	}

	@Override
	public void destroy() {
		if (pictureHandle != -1) {
			owner.getStorage().releaseResource(pictureHandle, true);
			pictureHandle = -1;
		}
		pictureRec = null;
	}

	public final AbstractSocialView getOwner() {
		return owner;
	}

	public final AccountGroup getAccountGroup() {
		if (owner == null) {
			return null;
		}
		return owner.getSession();
	}

	protected void initProperties(PropertyBag pb) {
		pb.setBoolean("LOCAL", false);
	}

	public final boolean hasPicture() {
		return pictureHandle != -1;
	}


	public final void setHighestLevel(BaseValue level) {
		highestLevel = level;
	}

	public void setPicture(RasterImage r) {
		pictureRec = r;

		if (r != null) {
			AccountGroup acs = getAccountGroup();
			if (acs != null) {
				acs.postEvent(owner, this, 4);
			}
		}
	}

	public void updateProperty(
			String key, int value, int lifeSpan) {
		boolean set = true;
		// For the home field, clearing the cached level makes getHighestLevel recompute it. With
		// lifeSpan 1 on a LOCAL profile the value is dropped instead, so updateProperty(home, 7,
		// 1) leaves both the bag and the cache unchanged.
		if (key.equals(owner.getHomeField())) {
			if (lifeSpan != 1 || !getPropertyBag().getBoolean("LOCAL")) {
				setHighestLevel(null);
			} else {
				set = false;

			}
		}

		if (set) {
			getPropertyBag().setInt(key, value);
		}
	}

	@Override
	public final PropertyBag getPropertyBag() {
		return properties;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public Object copy() {
		return new AccountProfile(this);
	}

	@Override
	public void onIntValue(int value) {

		PropertyBag pb = getPropertyBag();

		String fn = pb.getString("NAME_FIRST");
		if (fn == null) {
			boolean isLocal = pb.getBoolean("LOCAL");

			if (isLocal && owner != null) {
				String name2 = getAccountGroup().getAccountName();
				if (name2 != null) {
					pb.put("NAME_FIRST", name2);
				}
			}
		}

		// The first tick that sees a URI requests a handle. A later tick that has the handle but
		// no image calls getPicture, which loads the image and announces it.
		if (pictureRec == null) {
			if (pictureHandle == -1) {
				String s = getPropertyBag().getString("PICTURE_URI");
				if (s != null && owner != null) {
					pictureHandle = owner.getStorage().requestIndex(
							s, 2,
							137);
				}
			} else {
				getPicture();
			}
		}
	}
}
