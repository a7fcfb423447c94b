/*
 * Static helpers that set up the card game's launcher actors and heroes, plus the type name tables
 * that CardGame.configureDefaults registers. setupActor fills an actor's sensors and then adds a
 * scaled projectile of type 20012 under child slot 8. setupHero sizes the hero's card bodies from
 * the height of the CARDBACK_RED shape.
 */
package cards;

import ads.collections.IntPairSet;

import app.level.LevelHelpers;

import game.launcher.AbstractWeapon;
import game.launcher.TowerBase;

public class CardObjectSetup extends LevelHelpers {

    /**
     * Type names from 20039 on, one per entry. A null entry leaves that type unnamed.
     */
    static final String[] PROJECTILE_VIEW_NAMES = {null, "BALLOON", "SPRING", null, null, null};
    static final String[] BOUNCER_NAMES         = {"BOUNCER_SPRING_0"};
    static final String[] SUIT_NAMES            = {"SUIT_0", "SUIT_1", "SUIT_2", "SUIT_3"};

    public static void setupActor(TowerBase actor) {
        LevelHelpers.populateSensors(actor);
        // Runs on every world build and puts this effect into slot 8.
        actor.childAt(8).addChild2(actor.createScaledProjectile(20012, 0, 1, 5, false));
    }

    public static void setupHero(AbstractWeapon hero) {
        addShapeRange(hero, "CARDBACK_RED", new IntPairSet(new int[]{20036, -2}),
                new IntPairSet(new int[]{20003, 2}));
    }

    public static void addShapeRange(AbstractWeapon hero, String shapeName, IntPairSet targets, IntPairSet sources) {
        float height = hero.getBattle().getSceneView().getDecorByName(shapeName).getDecorData().getBaseMatrix()
                .getHeight();
        // Both ranges scale with the shape's base height: a height of 50 gives 20 and 25.
        hero.setBodies(targets, sources, height * 0.4F, height * 0.5F, hero.containsAnyAt(3, 32768));
    }
}
