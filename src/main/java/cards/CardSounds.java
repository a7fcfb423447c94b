package cards;

import audio.AudioSystem;
import audio.Sounds;

import ids.TypeVariantList;

import play.Hero;
import play.LevelDefinition;
import play.SoundSet;

import sound.Sound;
import sound.SoundGroup;
import sound.SoundList;

/**
 * Card game sounds, adding extra launch and start sounds and card-type hero sounds.
 */
public class CardSounds extends SoundSet {

    public CardSounds(AudioSystem audio, Hero hero) {
        super(audio, hero);

        impactSound = Sounds.repeated(impactSound, 7);
        bounceSound = Sounds.repeated(bounceSound, 2);
        zapSound    = Sounds.numbered("Electricity", 2);
        launchSound = new SoundGroup(new Sound[]{Sounds.repeated(launchSound, 3),
                new SoundList(new String[]{"Launcher_Start_2", "Hero_Launch_5"})});
        startSound  = new SoundGroup(new Sound[]{Sounds.repeated(startSound, 2),
                new SoundList(new String[]{"Launcher_Start_1", "Launcher_Start_4", "Launcher_Start_5",
                "Launcher_Start_6", "Hero_Launch_4", "Hero_Launch_6"})});
    }

    @Override
    protected String getSurfaceVariant() {
        // Reads the text after the first dash. "GndSurf-Ice2" gives "Ice2" and then "BlueLight". A
        // missing qualifier, no dash, or any other surface gives "Brown".
        String qualifier = ((LevelDefinition) getOwner().getLevel()).getProperties()
                .getString("groundSurfaceShapeQualifierDefault");
        if (qualifier != null) {
            int dashIndex = qualifier.indexOf('-');
            if (dashIndex != -1) {
                dashIndex++;
                String surface = qualifier.substring(dashIndex);
                if (surface.equals("Green")) {
                    return "Green";
                }
                if (surface.equals("BlueLight") || surface.startsWith("Ice")) {
                    return "BlueLight";
                }
            }
        }
        return "Brown";
    }

    @Override
    protected void registerSounds() {
        super.registerSounds();

        // Ids 27, 28 and 30 match the hurt, critical and launch sounds set on card types in
        // CardGame.
        addSound(2, 27, new TypeVariantList(new int[]{20036, -2}), "Hero_Ouch", 2);
        addSound(2, 28, new TypeVariantList(new int[]{20036, -2}), "Hero_OuchCritical_0", 1);
        addSoundGroup(2, 30, new TypeVariantList(new int[]{20036, -2}),
                new SoundGroup(new Sound[]{Sounds.numbered("Hero_Launch", 7),
                Sounds.numberedRange("Launcher_Start", 4, 2)}));
    }
}
