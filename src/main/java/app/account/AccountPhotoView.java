/*
 * Scene node that shows a profile's picture. It registers with the owning provider's AccountGroup
 * on construction and unregisters on destroy. It calls onPictureReady when an event of type 4
 * arrives for its own profile.
 */
package app.account;

import ads.item.RasterImage;
import app.scene5.SceneLayerBase;
import app.scene5.WrapperNode;

public abstract class AccountPhotoView extends WrapperNode
		implements ScreenHandler {

	private final AccountProfile owner2;

	public AccountPhotoView(
			SceneLayerBase parent, int transform, int flags, AccountProfile pr) {
		super(parent, transform, flags);
		owner2 = pr;

		AbstractSocialView room = pr.getOwner();
		if (room != null) {
			room.getSession().addListener(this);
		}
	}

	@Override
	public void handleState(ScreenState event) {
		// Profiles are compared by identity, so an event for a copy of this profile does not
		// match.
		if (event.user == owner2
				&& event.index == 4) {
			onPictureReady(owner2.getPicture());
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (owner2.getOwner() != null) {
			owner2.getOwner().getSession().removeListener(this);
		}
	}


	protected final AccountProfile getOwner2() {
		return owner2;
	}

	protected abstract void onPictureReady(RasterImage r);
}
