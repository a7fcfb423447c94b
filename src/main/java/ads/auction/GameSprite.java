/*
 * Editor scene node that claims input items for itself when a front slot of the game accepts them.
 * Pointer items with bit 0x10, and timed items with bit 0x1 and depth 0x10004, are tested against
 * every PointPredicate in the game's front slots. A match sets this node as the item's payload.
 * Items still not free then go to the base handler. As a Filterable it accepts everything, and
 * isEnabled turns false while the game's first launcher is ready.
 */
package ads.auction;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.loader.Filterable;
import ads.loader.GameScene;
import ads.loader.UiScene;
import ads.util.ObjectBlockList;
import app.input.Pointer;
import app.input.QueuedEvent;
import app.particle.editor.ParticleEditorBase;
import app.pool.PooledItem;
import app.scene5.SceneNode;
import game.launcher.AmmoLauncher;
import game.launcher.PointPredicate;
import game.launcher.TowerBase;
import timing.TimedTask;

public class GameSprite extends ParticleEditorBase implements Filterable
{
	//-------------------------------------------------------------------------
	public GameSprite(UiScene context, int nodeId, int accelerator)
	{
		super(context, nodeId, accelerator);

		final app.gesture.SceneNode sn = this.getOrCreateGroup();
		sn.setSelectable(true);
		sn.setDefaultFlags(7167);
		sn.setMode3(Integer.MIN_VALUE);
	}
	//-------------------------------------------------------------------------
	protected final TowerBase getGame()
	{
		// The drag target is cast to TowerBase, so this node must be attached to a tower game.
		return (TowerBase) this.getDragTarget();
	}
	//-------------------------------------------------------------------------
	@Override
	public boolean acceptsAll(int predicate)
	{
		return true;
	}
	//-------------------------------------------------------------------------
	@Override
	public int acceptsAny(SceneNode payload, int predicate)
	{
		return 1;
	}
	//-------------------------------------------------------------------------
	@Override
	public void onEvent(PooledItem item)
	{
		boolean isCustom = false;
		// Claiming is tried only for items not yet free and while the scene holding this node (the
		// editor) is not idle.
		if (!item.free && !GameScene.findAncestorScene(this).isIdle())
		{
			final int value = item.index;
			// Bit 0x10 marks pointer items, and these are the only ones cast to QueuedEvent and
			// given a point.
			final boolean draggable = (value & 0x10) != 0;
			VecF3D point = null;
			boolean test = false;
			if (draggable)
			{
				QueuedEvent event = (QueuedEvent) item;
				final Pointer ptr = event.getPointer();
				// The pointer is transformed into this node's space before the point is taken from
				// it.
				this.transformTouch(ptr);
				point = this.getPointVelocity(ptr);
				test = true;
			}
			else if (((value & 0x1) != 0) && ((TimedTask) item).depth == 0x10004)
			{
				test = true;
			}
			if (test)
			{
				final ObjectBlockList list = this.getGame().getFrontSlots();
				final int n = list.size();
				// The loop does not stop at a match. Any accepting slot makes the item claimed.
				for (int i=0; i<n; ++i)
				{
					final SceneNode e = (SceneNode) list.get(i);
					if (e instanceof PointPredicate)
					{
						if (((PointPredicate) e).accepts(point))
						{
							isCustom = true;
						}
					}
				}
				if (isCustom)
				{
					item.setPayload(this);
				}
			}
		}
		// Only items that are still not free reach the base handler.
		if (!item.free)
		{
			super.onEvent(item);
		}
	}
	//-------------------------------------------------------------------------
	@Override
	protected boolean isEnabled()
	{
		// Keyboard camera moves are blocked while a first launcher exists and is ready.
		boolean result = super.isEnabled();
		if (result)
		{
			final TowerBase game = this.getGame();
			final AmmoLauncher tl = game.getFirstLauncher();
			if (tl != null && tl.isReady())
			{
				result = false;
			}
		}
		return result;
	}
	//-------------------------------------------------------------------------
}
