package game.launcher;

import app.effects.ImpactSoundBank;
import app.format.FormatPart;
import app.slot.SoundMixer;
import app.slot.SpriteManager;
import app.uri.UriUtil;
import ads.collections.IntPairSet;

/**
 * Sound bank for launcher levels. All sounds are created when the bank object is created.
 */
public class LevelSounds extends ImpactSoundBank {
  /**
   * Read once in the constructor, so a bank keeps the level and theme names it was built with for
   * its whole lifetime.
   */
  private final String levelSoundSuffix;
  private final String themeSuffix;
  /** Launcher launch sound */
  protected FormatPart launchSound;
  /** Launcher move sound */
  protected FormatPart moveSound;
  /** Launcher ammo change sound */
  protected FormatPart ammoChangeSound;
  /** Launcher start sound */
  protected FormatPart launchStartSound;
  /** Pop sound */
  protected FormatPart popSound;
  /** Home-in sound */
  protected FormatPart homeInSound;
  /** Stick sound */
  protected FormatPart stickSound;
  /** Surge sound */
  protected FormatPart surgeSound;
  /** Thrust sound */
  protected FormatPart thrustSound;
  /** Bouncer bounce sound */
  protected FormatPart bouncerBounceSound;
  /** Medium explosion sound */
  protected FormatPart explosionMediumSound;
  /** Large explosion sound */
  protected FormatPart explosionLargeSound;
  /** Precision explosion sound */
  protected FormatPart explosionPrecisionSound;
  /** Sound played when an enemy gets hit */
  protected FormatPart enemyOuchSound;
  /** Sound played when an enemy is destroyed */
  protected FormatPart enemyDeadSound;
  /** Sound played when an enemy gets missed */
  protected FormatPart enemyMissSound;
  /** Ammo bonus sound */
  protected FormatPart ammoBonusSound;

  /** Sound played when a level starts */
  protected FormatPart levelStartSound;
  /** Sound played when a level completes successfully */
  protected FormatPart levelCompleteSound;
  /** Sound played when a level is failed */
  protected FormatPart levelFailedSound;
  /** Background theme */
  protected FormatPart bgThemeSound;
  /** "Ideal" level result sound */
  protected FormatPart levelResultIdealSound;
  /** "Pass" level result sound */
  protected FormatPart levelResultPassSound;

  /**
   * Constructs a <tt>LevelSounds</tt> object and creates all sounds.
   *
   * @param soundMixer Sound mixer
   * @param section Section
   */
  public LevelSounds(SoundMixer soundMixer, TowerBase section) {
    super(soundMixer, section);
    // The suffixes must be resolved before any sound is created because the level sound names
    // below are built from them. These overridable methods run inside the superclass constructor,
    // before subclass fields are initialised, so overrides must not rely on subclass state.
    levelSoundSuffix = getLevelSuffix();
    themeSuffix = getThemeSuffix();

    // Per-event sounds are created as sequences with a count of 1, while ammoBonusSound and the
    // level-state sounds are loaded by path.
    launchSound = SpriteManager.createSequence("Launcher_Launch", 1);
    moveSound = SpriteManager.createSequence("Launcher_Move", 1);
    ammoChangeSound = SpriteManager.createSequence("Launcher_AmmoChange", 1);
    launchStartSound = SpriteManager.createSequence("Launcher_Start", 1);
    popSound = SpriteManager.createSequence("Pop", 1);
    homeInSound = SpriteManager.createSequence("HomeIn", 1);
    stickSound = SpriteManager.createSequence("Stick", 1);
    surgeSound = SpriteManager.createSequence("Surge", 1);
    thrustSound = SpriteManager.createSequence("Thrust", 1);
    bouncerBounceSound = SpriteManager.createSequence("Bouncer_Bounce", 1);
    explosionMediumSound = SpriteManager.createSequence("Explosion_m", 1);
    explosionLargeSound = SpriteManager.createSequence("Explosion_l", 1);
    explosionPrecisionSound = SpriteManager.createSequence("Explosion_Precision", 1);
    enemyOuchSound = SpriteManager.createSequence("Enemy_Ouch", 1);
    enemyDeadSound = SpriteManager.createSequence("Enemy_Dead", 1);
    enemyMissSound = SpriteManager.createSequence("Enemy_Miss", 1);
    ammoBonusSound = SpriteManager.createFromPath("AmmoBonus");

    // Example: buildSoundName("LevelStart", "2", "mp3") passes "LevelStart_2" and "mp3" to
    // UriUtil.joinWithDot. With a null suffix it passes plain "LevelStart".
    levelStartSound = SpriteManager.createFromPath(buildSoundName("LevelStart", levelSoundSuffix, "mp3"));
    levelCompleteSound = SpriteManager.createFromPath(buildSoundName("LevelComplete", levelSoundSuffix, "mp3"));
    levelFailedSound = SpriteManager.createFromPath(buildSoundName("LevelFailed", levelSoundSuffix, "mp3"));
    // The theme uses its own suffix, so it can vary independently of the start, complete and
    // failed sounds.
    bgThemeSound = SpriteManager.createFromPath(buildSoundName("BGTheme", themeSuffix, "mp3"));
    levelResultIdealSound = SpriteManager.createSequence("Level_Result_Ideal", 1);
    levelResultPassSound = SpriteManager.createSequence("Level_Result_Pass", 1);
  }

  /**
   * Builds sound name.
   *
   * @param baseName Base name
   * @param soundSuffix Sound suffix, appended after an underscore if not null
   * @param noSuffixExt File extension
   *
   * @return Sound name
   */
  protected String buildSoundName(String baseName, String soundSuffix, String noSuffixExt) {
    String soundName;

    // A null suffix gives the bare base name with no trailing underscore.
    if (soundSuffix != null) {
      soundName = baseName + "_";
      soundName += soundSuffix;
    } else {
      soundName = baseName;
    }

    return UriUtil.joinWithDot(soundName, noSuffixExt);
  }

  /**
   * Gets suffix of theme sound for current level
   *
   * @return String
   */
  protected String getThemeSuffix() {
    throw null;
  }

  /**
   * Gets suffix of other sounds for the current level
   *
   * @return String
   */
  protected String getLevelSuffix() {
    // Returning null keeps the bare base names. An override returning non-null switches the three
    // level sounds to suffixed names.
    return null;
  }

  @Override
  protected void onRefresh() {
    // Inherited registrations run first. The second arguments used here are 1 to 12, 14, 15 and 17
    // to 25, and GroupSounds adds 26. They are not in call order (25 comes before 4), so check the
    // whole list before adding a new one.
    super.onRefresh();
    addEntryWith(2, 1, null, launchSound);
    addEntryWith(2, 2, null, moveSound);
    addEntryWith(2, 3, null, ammoChangeSound);
    addEntryWith(2, 25, null, launchStartSound);
    addEntryWith(2, 4, null, popSound);
    addEntryWith(2, 5, new IntPairSet(new int[] { 20029, -2 }),
        homeInSound);
    addEntryWith(2, 6, new IntPairSet(new int[] { 20026, -2 }), stickSound);
    addEntryWith(2, 7, new IntPairSet(new int[] { 20023, -2 }), surgeSound);
    addEntryWith(2, 8, new IntPairSet(new int[] { 20033, -2 }), thrustSound);
    addEntryWith(2, 12, new IntPairSet(new int[] { 20030, -2 }), bouncerBounceSound);
    addEntryWith(2, 9, null, explosionMediumSound);
    addEntryWith(2, 10, null, explosionLargeSound);
    addEntryWith(2, 11, null, explosionPrecisionSound);

    // One filter instance is built once and shared by the three enemy sounds.
    IntPairSet enemyTypes = new IntPairSet(new int[] { 20035, -2 });
    addEntryWith(2, 14, enemyTypes, enemyOuchSound);
    addEntryWith(2, 15, enemyTypes, enemyDeadSound);
    addEntryWith(2, 17, enemyTypes, enemyMissSound);

    addEntryWith(2, 18, null, ammoBonusSound);
    // The level-state sounds and the theme pass 3 as the first argument; every other sound here
    // passes 2.
    addEntryWith(3, 19, null, levelStartSound);
    addEntryWith(3, 20, null, levelCompleteSound);
    addEntryWith(3, 21, null, levelFailedSound);
    addEntryWith(3, 22, null, bgThemeSound);
    addEntryWith(2, 23, null,
        levelResultIdealSound);
    addEntryWith(2, 24, null, levelResultPassSound);
  }
}
