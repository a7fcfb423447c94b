/*
 * Builds a LevelInfo whose only item def is a CompositeShape named "FGPopIn" at -0.25 with no
 * subgroups. buildLayers ignores its world, arena and id arguments, so every instance gets the
 * same single layer. The defs are collected in an ObjectBlockList and copied into an array sized
 * to the list, and that array goes to the LevelInfo constructor.
 */
package app.level;

import ads.item.GridFrame;
import ads.util.ObjectBlockList;
import app.effects.CompositeShape;
import app.effects.EmptySprite;
import app.effects.ItemDef;
import game.launcher.ArenaBase;
import game.launcher.LevelInfo;
import game.launcher.WorldScene;

public class FgPopInEffect extends LevelInfo
  {
  private static final GridFrame bounds =
                    new GridFrame( 0, 0, 255, 465, 2, 1, 9 ).
                                            scaleDownBy( 2048, 1024 );

  public FgPopInEffect( WorldScene world, ArenaBase arena, int id )
    {
    super( buildLayers( world, arena, id ), null, null, null, null );
    }

  private static ItemDef[] buildLayers( WorldScene world, ArenaBase arena, int id )
    {
    ObjectBlockList layers = new ObjectBlockList( 16, 32 );

    EmptySprite [] NO_SUBGROUPS = { };
    layers.add( new CompositeShape( "FGPopIn", -0.25f, NO_SUBGROUPS ) );

    // Copy all the defs into a fresh array and return it.
    ItemDef [] result = new ItemDef[ layers.size() ];
    layers.copyTo( result );
    return result;
    }

  public static void registerLevel( BaseLevel level )
    {
    }
  }
