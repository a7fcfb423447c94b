package game;

import app.effects.CompositeShape;
import app.effects.DecorFactory;
import app.effects.DecorSet;
import app.effects.EmptySprite;
import app.effects.ItemDef;
import app.level.BaseLevel;

import game.launcher.ArenaBase;
import game.launcher.LevelInfo;
import game.launcher.WorldScene;

import tile.Tile;

import tileset.Dragger2;

/**
 * Back layer of a level, the counterpart of the front layer FgPopInEffect: the sky, which
 * SkyBackground draws with the lightning frame, behind the level's hills. It also registers the
 * back layer's effect types and loads the atlases of the hill, sky and sky-foreground styles that
 * levels pick by their qualifiers.
 */
public class PrimaryLevelBuilder extends LevelInfo {

    /**
     * From this detail level on, the sky foreground is loaded too.
     */
    private static final int SKY_FOREGROUND_DETAIL = 1;

    public PrimaryLevelBuilder(WorldScene world, ArenaBase level, int quality) {
        // buildLayers is static because it runs as an argument to super, before this object
        // exists.
        super(buildLayers(), null, null, null, null);
    }

    private static ItemDef[] buildLayers() {
        EmptySprite[] noSubgroups = {};
        // The sky spans the full page height; the hills sit halfway up, in front of it. The hills
        // take the level's background decor (flag 1: the editor lists them and PageLayer marks
        // their node with 65536).
        CompositeShape hills = new CompositeShape("BGHills", 0.5F, noSubgroups);
        hills.set(1);
        return new ItemDef[]{new CompositeShape("BGSky", 1.0F, noSubgroups), hills};
    }

    /**
     * Registers the back layer's effect types, each only when the shape library has its tiles:
     * 20043 the waves (three wave rows, drawn from the first one's image), 20044 the glow and
     * 20045 the tinted glow.
     */
    public static void registerTypes(BaseLevel level) {
        registerType(level, 20043, new String[]{"WAVE_0", "WAVE_1", "WAVE_2"});
        registerType(level, 20044, new String[]{"GLOW"});
        registerType(level, 20045, new String[]{"GLOW"});
    }

    private static void registerType(BaseLevel level, int type, String[] shapeNames) {
        DecorFactory library = level.getSceneView();
        Tile[] shapes = new Tile[shapeNames.length];
        for (int i = 0; i < shapes.length; i++) {
            shapes[i] = library.getDecorByName(shapeNames[i]);
            if (shapes[i] == null) {
                return;
            }
        }
        level.createTile(type, 0, 589505315, 0, 0, 196608, "STANDARD", new DecorSet(type, 0, shapes), null);
    }

    /**
     * Loads the hill and sky atlases with one entry per qualifier of their lists; the sky
     * foreground only from SKY_FOREGROUND_DETAIL on.
     */
    public static void loadAtlases(BaseLevel level, float scale, int quality) {
        Dragger2 loader = level.getGroundModel();
        loader.createTileWithTags("Game/Hills", level.getHillShapeQualifiers(), scale, 14, 0);
        loader.createTileWithTags("Game/Sky", level.getSkyQualifiers(), scale, 14, 0);
        if (quality >= SKY_FOREGROUND_DETAIL) {
            loader.createTileWithTags("Game/SkyForeground", level.getSkyForegroundShapeQualifiers(), scale, 14, 0);
        }
    }
}
