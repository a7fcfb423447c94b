/*
 * Level sound bank that, on each refresh and after the base entries, also registers a literal
 * Group_Member_Activation sound under ids 2 and 26.
 */
package game.launcher;

import app.format.FormatPart;
import app.format.LiteralPart;
import app.slot.SoundMixer;

/**
 * Level sound bank that adds a group member activation sound.
 */
public class GroupSounds extends LevelSounds {
  protected FormatPart groupMemberSound;

  public GroupSounds(SoundMixer soundMixer, TowerBase section) {
    super(soundMixer, section);
    groupMemberSound = new LiteralPart("Group_Member_Activation");
  }

  @Override
  protected void onRefresh() {
    super.onRefresh();
    addEntryWith(2, 26, null, groupMemberSound);
  }
}
