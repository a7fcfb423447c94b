/*
 * Sound set for the card hero. The constructor rebuilds the inherited sounds: some become numbered
 * sprite sequences, and the two launch sounds are composites with extra named clips.
 * getThemeSuffix picks the music theme from the level's ground surface. onRefresh adds the
 * card-specific hurt, critical-hurt and launch entries.
 */
package cards;

import ads.collections.IntPairSet;

import app.format.CompositePart;
import app.format.FormatPart;
import app.format.StringChoicePart;
import app.slot.SoundMixer;
import app.slot.SpriteManager;

import game.launcher.GroupSounds;
import game.launcher.TowerBase;

public class CardSounds extends GroupSounds {

    public CardSounds(SoundMixer audio, TowerBase hero) {
        super(audio, hero);

        popSound           = SpriteManager.fromSpriteName(popSound, 7);
        bouncerBounceSound = SpriteManager.fromSpriteName(bouncerBounceSound, 2);
        groupMemberSound   = SpriteManager.createSequence("Electricity", 2);
        // The launch sound joins the inherited sound, turned into a three-entry sprite sequence,
        // with a StringChoicePart over two clip names.
        launchSound        = new CompositePart(new FormatPart[]{SpriteManager.fromSpriteName(launchSound, 3),
                new StringChoicePart(new String[]{"Launcher_Start_2", "Hero_Launch_5"})});
        launchStartSound   = new CompositePart(new FormatPart[]{SpriteManager.fromSpriteName(launchStartSound, 2),
                new StringChoicePart(new String[]{"Launcher_Start_1", "Launcher_Start_4", "Launcher_Start_5",
                "Launcher_Start_6", "Hero_Launch_4", "Hero_Launch_6"})});
    }

    @Override
    protected String getThemeSuffix() {
        // The suffix names the level's theme music, BGTheme_<suffix>. Reads the text after the
        // first dash of the level's ground surface. "GndSurf-Ice2" gives "Ice2" and then
        // "BlueLight". A missing qualifier, no dash, or any other surface gives "Brown".
        String qualifier = getContext().getWorld().getProperties().getString("groundSurfaceShapeQualifierDefault");
        if (qualifier != null) {
            int dashIndex = qualifier.indexOf('-');
            if (dashIndex != -1) {
                dashIndex++;
                String surface = qualifier.substring(dashIndex);
                if (surface.equals("Green")) {
                    return "Green";
                }
                // startsWith groups Ice1 and Ice2 with BlueLight. GreenDark fails the exact
                // "Green" test, so it falls through to Brown, as do Purple, Rock and Dirt.
                if (surface.equals("BlueLight") || surface.startsWith("Ice")) {
                    return "BlueLight";
                }
            }
        }
        return "Brown";
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();

        // Ids 27, 28 and 30 are the hurt, critical-hurt and launch ids in the Grid3D that
        // CardGame.onSetup gives every card type.
        addEntryWithPath(2, 27, new IntPairSet(new int[]{20036, -2}), "Hero_Ouch", 2);
        addEntryWithPath(2, 28, new IntPairSet(new int[]{20036, -2}), "Hero_OuchCritical_0", 1);
        addEntryWith(2, 30, new IntPairSet(new int[]{20036, -2}),
                new CompositePart(new FormatPart[]{SpriteManager.createSequence("Hero_Launch", 7),
                SpriteManager.createRange("Launcher_Start", 4, 2)}));
    }
}
