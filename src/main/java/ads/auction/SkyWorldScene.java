/*
 * Abstract terrain level editor for sky-themed worlds. The constructor applies scales and creates
 * one HUD panel, which is reused for every launcher. onPrepare builds the decor back, hill and sky
 * foreground layers from tile-set matches filtered by the world's shape qualifiers.
 * processSingleNode opens the HUD for launcher nodes with id 0x4e34. clearNodesOfType shows or
 * culls fixed children of the game according to the cleared type, and moveNodeBy snaps missiles to
 * their pose after each move.
 */
package ads.auction;

import com.nornetor.jmes.math.vec.VecF3D;

import ads.collections.IntPairSet;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.util.ObjectBlockList;
import app.editor.ReplacementPanel;
import app.effects.PageLayerBase;
import app.format.IntPart;
import app.pair.KeyValueHolder;
import app.particle.editor.TerrainLevel;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.ui.ListPanel;
import game.launcher.AmmoLauncher;
import game.launcher.LevelInfo;
import game.launcher.Missile;
import game.launcher.TowerBase;
import game.launcher.WorldScene;

public abstract class SkyWorldScene extends TerrainLevel
{
	private ListPanel
		decorBackLayer, hillLayer;
	private ListItemWidget decorBackSprite, decorFrontSprite, skyForegroundSprite;

	private ListPanel skyForegroundLayer;
	/**
	 * Created once in the constructor. processSingleNode hands it each launcher in turn.
	 */
	private final LevelInfoPanel hudPanel;

	public SkyWorldScene(MenuScreen context, int width, int height,
		ItemRef rootNode, KeyValueHolder properties, float plantHeight, float groundHeight, float scene, float origin)
	{
		super(context, width, height, rootNode, properties);

		// Mapping of arguments: scene sets object scale, groundHeight sets block width,
		// plantHeight sets block height and origin sets block depth.
		this.setObjectScale(scene);
		this.setBlockWidth(groundHeight);
		this.setBlockHeight(plantHeight);
		this.setBlockDepth(origin);

		hudPanel = createHud();
	}

	//-------------------------------------------------------------------------
	@Override
	protected ListPanel createSecondaryLayer()
	{
		return this.createTechLayer(getTileSet(), null,	"BGSky", 0x7da, 0);
	}

	@Override
	protected ListPanel createExtraLayer()
	{
		// Only tech objects matching these four id pairs are listed.
		final IntPairSet itemFilter = new IntPairSet(4, 8);
		itemFilter.add(0x4e20, 0);
		itemFilter.add(0x4e20, 2);
		itemFilter.add(0x4e21, 0);
		itemFilter.add(0x7d7, 0);

		final float qSpriteScale = getObjectScale();

		final ListPanel result = super.createTechObjectsLayer(itemFilter);
		result.setSelectedIndex(0);

		// The icon types 1 and 0 match the types handled in clearNodesOfType.
		result.addChild(createIconEntity(0x00000001, qSpriteScale));
		result.addChild(createIconEntity(0x00000000, qSpriteScale));
		return result;
	}

	@Override
	protected void clearNodesOfType(int type)
	{
		super.clearNodesOfType(type);
		
		// v and v1 are the same test. For type 0, children 4, 6, 7 and 11 are culled and 3 is
		// shown. For type 1 it is the reverse. Any other type shows all five.
		final boolean v2 = type == 0x00000001;
		final boolean v = type == 0x00000000;
		final boolean v1 = type == 0x00000000;

		final TowerBase owner = this.getGame();
		
		owner.childAt(3).getGroup().setCulled(v2);
		owner.childAt(4).getGroup().setCulled(v);
		owner.childAt(7).getGroup().setCulled(v);
		owner.childAt(6).getGroup().setCulled(v);
		owner.childAt(11).getGroup().setCulled(v1);
		
	}
	//-------------------------------------------------------------------------
	@Override
	protected ListPanel createTechLayer()
	{
		this.getLevelData();
		final ListPanel result = this.createBackgroundDecor("DecorFront", "GNDSURF_0");

		return result;
	}
	
	@Override
	protected void attachHeader(SceneNode container)
	{
		super.attachHeader(container);
		
		// Handles 0x84 and 0x85 use the node ids of the decor back and hill layers. 0x7c is made
		// only when sky foreground qualifiers exist, the same condition createSkyForegroundLayer
		// checks.
		decorBackSprite = createDefaultHandle(0x84, Integer.MIN_VALUE);
		decorFrontSprite = createDefaultHandle(0x85, Integer.MIN_VALUE);
		if(getLevelData().getSkyForegroundShapeQualifiers() != null)
		{
			skyForegroundSprite = createDefaultHandle(0x7c, Integer.MIN_VALUE);
		}
	}
	//-------------------------------------------------------------------------
	protected LevelInfoPanel createHud()
	{
		final int qualifiers = 0;
		final int nodeId = 0x25d;
		// The widget for node 0x25d must be a LevelInfoPanel, or the cast fails.
		final LevelInfoPanel result = (LevelInfoPanel) this.createWidget(nodeId, qualifiers, 0x23232323);
		result.setAt(2, 16);
		// The HUD uses the scene's object scale.
		result.setScale(this.getObjectScale());
		return result;
	}
	//-------------------------------------------------------------------------
	protected ListPanel createHillLayer()
	{
		final PageLayerBase pl = (PageLayerBase) this.getGame().createActor();
		final LevelInfo tli = (LevelInfo) pl.getItemSet();

		final int typeId = 1;
		final int nodeId = 0x85;

		final float systemScale = this.getObjectScale();
		final IntPart format = new IntPart(this.getSceneContext().getStringTable(), nodeId);
		final String[] labels = tli.getLabels2();
		
		final ReplacementPanel result = (ReplacementPanel) this.createItem(typeId, systemScale, labels, format, nodeId);
		// Candidates are tiles matching the level info title and the world's hill qualifiers.
		final ObjectBlockList items = this.getTileSet().findMatching(0x0, 4, tli.getTitle(),
			this.getLevelData().getHillShapeQualifiers(), true);
		final IntPairSet itemFilter = new IntPairSet(new int[] {0x7da, 0});
		// Config key and colour filter for the hill layer's replacement panel.
		result.setConfigKey("hillShapeQualifier");
		result.setColorFilter(itemFilter);
		this.addFilteredNodes(result, items, 0x7da, 0, systemScale, this.getBrush());

		return result;
	}

	@Override
	protected boolean processSingleNode(SceneNode node)
	{
		boolean accepted = false;
		final int nodeId = node.second();

		// Only id 0x4e34 is handled here. The node is treated as an AmmoLauncher and shown in the
		// HUD, and every other id falls through to the base class.
		switch (nodeId)
		{
			case 0x4e34:
			{
				accepted = true;
				hudPanel.setLevel((AmmoLauncher) node);
				this.enterWidgetMode(this.hudPanel);
				break;
			}
			default:
				break;
		}
		if (!accepted)
		{
			accepted = super.processSingleNode(node);
		}
		return accepted;
	}
	//-------------------------------------------------------------------------
	protected ListPanel createDecorBackLayer()
	{
		final PageLayerBase pl = (PageLayerBase) this.getWorld().createActor();
		final LevelInfo tli = (LevelInfo) pl.getItemSet();

		// The decor back layer is scaled by block height (plantHeight), while the other layers use
		// object scale.
		final float qparts = this.getBlockHeight();
		final int nodeId = 0x84;
		final ReplacementPanel result = (ReplacementPanel) this.createItem(1, qparts,
			new String[] { "DecorBack", "DecorFront", "Physics"}, new IntPart(this.getSceneContext().getStringTable(), nodeId), nodeId);

		// Candidates match the level info icon name and the world's plant qualifiers. Unlike the
		// hill and sky layers, these are added with no brush.
		final ObjectBlockList items = this.getTileSet().findMatching(0x800, 1, tli.getIconName(),
			this.getLevelData().getPlantShapeQualifiers(), true);
		final IntPairSet itemFilter = new IntPairSet(new int[] {0x7da, 0, 0x7d8, -2});
		result.setColorFilter(itemFilter);
		this.addFilteredNodes(result, items, 0x7da, 0, qparts, null);
		return result;
	}

	@Override
	protected void moveNodeBy(SceneNode node, VecF3D target, SceneNode origin)
	{
		super.moveNodeBy(node, target, origin);
		// After the base move, a moved missile is snapped to its pose.
		if (node instanceof Missile)
		{
			final Missile missile = (Missile) node;
			missile.snapToPose();
		}
	}

	protected ListPanel createSkyForegroundLayer()
	{
		final WorldScene item = this.getLevelData();
		
		final String[] qualifiers = item.getSkyForegroundShapeQualifiers();
		ReplacementPanel result = null;
		
		// Without sky foreground qualifiers no layer is made, and null is returned.
		if (qualifiers != null)
		{
			final PageLayerBase pl = (PageLayerBase) this.getGame().createActor();
			final LevelInfo tli = (LevelInfo) pl.getItemSet();

			final float qSpriteScale = this.getObjectScale();

			final int typeId = 0x00000001;
			final int nodeId = 0x7c;

			final IntPart format = new IntPart(this.getSceneContext().getStringTable(), nodeId);
			result = (ReplacementPanel) this.createItemWithLabel(typeId, qSpriteScale, null, format, nodeId);
			final ObjectBlockList items = this.getTileSet().findMatching(0x0, 4, tli.getHint(),
														   qualifiers, true);
			
			result.setConfigKey("skyForegroundShapeQualifier");
			this.addFilteredNodes(result, items, 0x7da, 0, qSpriteScale, this.getBrush());
		}

		return result;
	}
	//-------------------------------------------------------------------------
	protected final WorldScene getLevelData()
	{
		return (WorldScene) this.getGameModel();
	}

	@Override
	public void onPrepare()
	{
		super.onPrepare();

		// Runs after the base preparation. Both skyForegroundSprite and skyForegroundLayer exist
		// only when the world has sky foreground qualifiers.
		decorBackLayer = createDecorBackLayer();
		hillLayer = createHillLayer();
		skyForegroundLayer = createSkyForegroundLayer();
	}

	protected final TowerBase getGame()
	{
		return (TowerBase) getController();
	}
}
