/*
 * Card action command bound to a fixed pair of ints. isValidFor asks the tower game to claim the
 * cell at that pair. isValidTarget reports whether the game can spawn a unit at it.
 */
package ads.auction;

import ads.request.GameLevel;
import app.scene4.CardActionCommand;
import game.launcher.TowerBase;

public class IntPairFilter extends CardActionCommand
{
	/**
	 * One two-element buffer shared by all instances, refilled with first and second on each
	 * isValidFor call.
	 */
	private static final int[] scratch = new int [2];

	private final int first, second;
	//-------------------------------------------------------------------------
	public IntPairFilter(int editClass, int first, int second)
	{
		super(editClass);

		this.first = first;
		this.second = second;
	}
	//-------------------------------------------------------------------------
	@Override
	public boolean isValidFor(GameLevel game)
	{
		final TowerBase game2 = (TowerBase) game;
		final int[] buf = scratch;
		buf[0] = this.first;
		buf[1] = this.second;
		// The result of tryClaimCell decides validity.
		return game2.tryClaimCell(buf);
	}
	//-------------------------------------------------------------------------
	@Override
	public boolean isValidTarget(GameLevel game)
	{
		final TowerBase game2 = (TowerBase) game;
		// A non-null spawned unit means the pair is a valid target.
		return (game2.spawnUnit(this.first, this.second) != null);
	}
	//-------------------------------------------------------------------------
	public final int getSecond()
	{
		return this.second;
	}
	//-------------------------------------------------------------------------
	public final int getFirst()
	{
		return this.first;
	}
	//-------------------------------------------------------------------------
}
