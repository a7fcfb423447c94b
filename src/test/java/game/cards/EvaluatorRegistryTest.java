/*
 * Checks the deck registry and the name-to-code lookup built from it. registered() puts the game's
 * StandardDeck first and then adds the defaults. Both the registry test and the lookup test depend
 * on that order. The last test checks that copyMatching filters by index.
 */
package game.cards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import org.junit.Test;

/**
 * The decks a level's card names may come from, registered beside the game's own deck as
 * WorldScene does, and read through RankLookup.
 */
public class EvaluatorRegistryTest
{
    private ObjectBlockList registered()
    {
        ObjectBlockList decks = new ObjectBlockList(4, 4);
        decks.add(new StandardDeck());
        EvaluatorRegistry.registerDefaults(decks);
        return decks;
    }

    @Test
    public void registersEachKnownDeckOnce()
    {
        ObjectBlockList decks = registered();
        // A second call adds nothing. The game's own deck already counts as "S52", so the list
        // stays at four decks.
        EvaluatorRegistry.registerDefaults(decks);
        String[] names = { "S52", "S40", "ALPHA", "MJ" };
        assertEquals(names.length, decks.size());
        for(int i = 0; i < names.length; i++)
            assertEquals(names[i], ((CardSpec) decks.get(i)).getName());
        assertNull(EvaluatorRegistry.createByName("S53"));
    }

    @Test
    public void cardNamesOfAnyRegisteredDeckBecomeCardsOfTheFirst()
    {
        RankLookup lookup = new RankLookup(registered());
        assertEquals(23, lookup.codeOf("S52_HEARTS_JACK"));
        // The code turns back into the same name.
        assertEquals("S52_HEARTS_JACK", lookup.nameOf(23));
        // Faces keep their place: the Italian knight is the queen
        assertEquals(lookup.codeOf("S52_HEARTS_QUEEN"), lookup.codeOf("S40_COINS_KNIGHT"));
        assertEquals(lookup.codeOf("S52_HEARTS_KING"), lookup.codeOf("MJ_BAMBOO_9"));
        // Plain numbers are card indices; anything else, or out of range, is card 0
        assertEquals(17, lookup.codeOf("17"));
        assertEquals(0, lookup.codeOf("52"));
        assertEquals(0, lookup.codeOf("JOKER"));
        assertEquals(0, lookup.codeOf("S52_HEARTS_JOKER"));
        // 51 is the highest code, so "52" is out of range and gives 0.
        assertEquals(51, lookup.maxCode());
    }

    @Test
    public void copiesTheItemsWhoseIndexIsListed()
    {
        ObjectBlockList items = new ObjectBlockList(3, 3), out = new ObjectBlockList(3, 3);
        for(int i = 3; i <= 7; i += 2)
        {
            final int index = i;
            // Items with index 3, 5 and 7.
            items.add((Indexed) () -> index);
        }
        IntBlockList wanted = new IntBlockList(3, 3);
        wanted.add(7);
        wanted.add(5);
        wanted.add(7);
        // Wanted holds 7, 5 and 7. Only items 5 and 7 match, each copied once, and they come out
        // in the items' order, not the order in wanted.
        assertEquals(2, EvaluatorRegistry.copyMatching(items, wanted, out));
        assertEquals(5, ((Indexed) out.get(0)).index());
        assertEquals(7, ((Indexed) out.get(1)).index());
    }
}
