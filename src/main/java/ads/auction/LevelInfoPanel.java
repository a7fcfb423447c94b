/*
 * Editor panel for one AmmoLauncher's launch items. setLevel chooses the launcher. onPrepare sets
 * the title to its name and fills the list with copies of its available items. finishExit writes
 * the collected item styles back through setLaunchTypes. codeChanged adds a wrapped sprite for an
 * edited tile flagged 0x4000000 in slot 1. finishExit and codeChanged dereference the launcher
 * without a null check, so setLevel must come first.
 */
package ads.auction;

import ads.collections.ChangeListener;
import ads.loader.ListItemWidget;
import ads.request.LayerState;
import ads.request.MapLoaderBase;
import ads.request.MapTile;
import ads.util.ObjectBlockList;
import app.editor.BlockPanel;
import app.format.LiteralPart;
import app.particle.editor.BodyPropertiesEditor;
import app.particle.editor.EntityFactory;
import app.scene5.SceneNode;
import app.ui.ViewContext;
import game.launcher.AmmoLauncher;

public class LevelInfoPanel extends BodyPropertiesEditor implements ChangeListener
{
	//-------------------------------------------------------------------------
	private AmmoLauncher level;
	//-------------------------------------------------------------------------
	public LevelInfoPanel(EntityFactory peer, int nodeId, int colorId, ViewContext context)
	{
		super(peer, nodeId, colorId, context);

		this.setAt(3, 0x4000000);
	}
	//-------------------------------------------------------------------------
	@Override
	protected void notifyItemSelected(ListItemWidget widget)
	{
		// A selected widget is added to this panel as a child.
		this.addChild(widget);
	}
	//-------------------------------------------------------------------------
	@Override
	protected void finishExit()
	{
		// Item styles are written to the launcher before the base exit runs.
		this.updateLevelInfo();
		super.finishExit();
	}
	//-------------------------------------------------------------------------
	protected void updateLevelInfo()
	{
		level.setLaunchTypes(this.collectItemStyles());
	}
	//-------------------------------------------------------------------------
	public void setLevel(AmmoLauncher level2)
	{
		this.level = level2;
		this.set(1 << 21);
	}
	//-------------------------------------------------------------------------
	@Override
	public void onPrepare()
	{
		super.onPrepare();

		final AmmoLauncher tl = this.level;
		if (tl != null)
		{
			this.applyTitlePaint(new LiteralPart(tl.getName3()));
			final int n = tl.countAvailable();
			// When the count is zero or less, addItems is not called and the old list stays.
			if (n > 0)
			{
				final ObjectBlockList items = new ObjectBlockList(n);
				for (int i=0; i<n; ++i)
				{
					// Each entry is the launch item's copy(), so the list holds the copied objects
					// rather than the launcher's own.
					final Object args = tl.getLaunchItem(i).copy();
					items.add(args);
				}
				this.addItems(items);
			}
		}
	}
	//-------------------------------------------------------------------------
	@Override
	public void codeChanged(Object source, int col, int row, Object selection)
	{
		final MapLoaderBase itemSet = (MapLoaderBase) this.level.getWorld();
		// Tile at the changed column and row; only tiles carrying 0x4000000 in slot 1 produce a
		// sprite.
		final MapTile ti = itemSet.findTile2(col, row);
		if (ti.containsAnyAt(1, 0x4000000))
		{
			// The selection must be a LayerState. It picks the sprite resolved for this tile.
			final LayerState state = (LayerState) selection;
			final SceneNode widget = itemSet.resolveSpriteWith(col, row, state);
			final BlockPanel bp = (BlockPanel) this.getState();
			// The sprite is wrapped by the panel's BlockPanel state at the panel's scale before
			// being added.
			this.addChild(bp.wrapNode(widget, this.getScale()));
		}
	}
	//-------------------------------------------------------------------------
}
