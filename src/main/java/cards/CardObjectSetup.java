package cards;

import game.ObjectSetup;

import ids.TypeVariantList;

import play.Actor;
import play.Hero;

public class CardObjectSetup extends ObjectSetup {

    /**
     * Indexed by variant. A null entry means that variant has no name.
     */
    static final String[] PROJECTILE_VIEW_NAMES = {null, "BALLOON", "SPRING", null, null, null};
    static final String[] BOUNCER_NAMES         = {"BOUNCER_SPRING_0"};
    static final String[] SUIT_NAMES            = {"SUIT_0", "SUIT_1", "SUIT_2", "SUIT_3"};

    public static void setupActor(Actor actor) {
        ObjectSetup.setupActor(actor);
        // Runs on every hero reset and puts this item into slot 8.
        actor.getSlot(8).setItem(actor.createItem(20012, 0, 1, 5, false));
    }

    public static void setupHero(Hero hero) {
        addShapeRange(hero, "CARDBACK_RED", new TypeVariantList(new int[]{20036, -2}),
                new TypeVariantList(new int[]{20003, 2}));
    }

    public static void addShapeRange(Hero hero, String shapeName, TypeVariantList targets, TypeVariantList sources) {
        // The range spans 40% to 50% of the shape's height, so a height of 2.0 gives 0.8 to 1.0.
        float height = hero.getGame().getShapeLibrary().getShape(shapeName).getBounds().vertical().length();
        hero.addRange(targets, sources, height * 0.4F, height * 0.5F, hero.getAttachment(3, 32768));
    }
}
