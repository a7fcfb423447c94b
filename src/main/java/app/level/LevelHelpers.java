/*
 * Holds the material and chain name tables and static helpers for building levels. BaseLevel
 * registers MATERIALS_BLOCK as a qualifier set and creates a material tile for each of its names,
 * and it uses CHAIN_TYPES for table 20003. populateSensors fills a tower's child nodes with
 * projectile entities of the types that BaseLevel.onSetup and addLightning register.
 */
package app.level;

import ads.request.LevelSetManager;
import app.effects.Camera;
import app.effects.OrbitSprite;
import app.scene5.SceneNode;
import game.launcher.ArenaBase;
import game.launcher.BlockTypes;
import game.launcher.MultiEmitter;
import game.launcher.TowerBase;
import game.launcher.WorldScene;
import tile.Tile;

public abstract class LevelHelpers extends BlockTypes
    {
    public static final String [] MATERIALS_BLOCK =
                                    { "ICE",
                                      "WOODLIGHT",
                                      "WOODMEDIUM",
                                      "WOODHARD",
                                      "STONE"
                                    };

    public static final String[] MATERIALS_SOLID =
                                    { "ICE",
                                      "WOODLIGHT",
                                      "STONE"
                                    };

    static final String[] CHAIN_TYPES = {"BASIC", "LARGE", "ROPE"};

    public static Camera getDefaultSpeed( ArenaBase worldSettings )
        {
        // The argument is not read; every call creates a ground body with 110.
        return ArenaBase.createGroundBody( 110.0f );
        }

    public static void applyBonus( ArenaBase blk )
        {
        // Flag 16 is set when the level set factory's X value for this id is 10 or more.
        if ( LevelSetManager.getLevelSetFactory().getX(blk.getId()) >= 10 )
            blk.set( 16 );
        }

    // ############################## BUILDING LEVELS  ######################################################

    public static void populateSensors( TowerBase w )
        {
        WorldScene world = w.getBattle();
        // Child 5 receives the catcher projectiles and child 8 receives the bullet projectiles.
        SceneNode catchers = w.childAt(5);
        SceneNode bullets = w.childAt(8);
        int [] angles = { 0, 1 };
        // Variants 0 and 1 of type 20010, which onSetup creates, go into both containers.
        for (int i = 0; i < 2; i++)
            {
            int idx = angles[i];
            catchers.addChild2(w.createProjectile(20010, idx, 0x100, true ));
            bullets.addChild2(w.createProjectile(20010, idx, 0x100, true ));
            }
        bullets.addChild2(w.createProjectile(20011, 0, 0x100, true ));
        bullets.addChild2(w.createProjectile(20008, 0, 0x020, true ));
        bullets.addChild2(w.createProjectile(20015, 0, 0x004, false ));
        bullets.addChild2(w.createProjectile(20013, 0, 0x020, false ));
        bullets.addChild2((OrbitSprite) w.createProjectile(20009, 0, 0x200, false ));

        // The lightning projectile is added only when addLightning has registered tile 20017.
        if (world.findTile2(20017, 0) != null)
            bullets.addChild2(w.createProjectile(20017, 0, 0x100, true ));
        int tilesAvailable = world.getTileCount();
        // Adds one type 2012 projectile for each tile whose variant is enabled for it; null tiles
        // are skipped.
        for (int i = 0, upperBound = tilesAvailable; i < upperBound; i++)
            {
            int tileIndex = 0 + i;
            Tile t = world.shapeAt(tileIndex);
            if (t != null  &&  t.getVariant().isEnabledFor(t))
                bullets.addChild2(w.createProjectile(2012, tileIndex, 0x100, false ));
            }
        // The third argument here comes from the battle's detail level instead of a fixed value.
        bullets.addChild2(w.createProjectile(20016, 0, MultiEmitter.maxCount(w.getBattle().getDetailLevel()), true ));

        bullets.addChild2(w.createProjectile(20007, 0, 0x100, false ));
        catchers.addChild2(w.createProjectile(20014, 0, 0x080, true ));
        }

  }
