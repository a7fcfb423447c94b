/*
 * Lets a level's grade thresholds be picked from a list of labelled choices instead of typed as
 * numbers. loadTutorialNames builds the labels: each level from minLevel to maxLevel, optionally
 * crossed with rowSize column names, shown with its evaluated score. The last grade instead shows
 * those labels crossed with bonus-multiplier labels. addGradeField relies on the two models
 * loadTutorialNames builds, and computeAmmoValue and updateGradeScores convert between a stored
 * threshold and a list position. updateBonus keeps the last grade's threshold derived from the
 * second-to-last one and the level's "ammoRemainingBonusValueMax" property.
 */
package ads.auction;

import ads.loader.ItemData;
import ads.loader.ListItemWidget;
import ads.request.GradedLevel;
import app.format.CrossProductPart;
import app.format.FormatPart;
import app.format.StringChoicePart;
import app.math.MathUtil;
import app.property.PropertyBag;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.ui.ViewContext;
import game.cards.AbstractCardIndex;
import game.launcher.ArenaBase;
import game.launcher.ScriptedLevel;
import strutil.TextUtils;

//-----------------------------------------------------------------------------
public class AmmoBonusSlider extends AmmoBonusWidget
{
	/**
	 * valueModel holds one label per (level, column) pair, and formatModel holds those labels
	 * crossed with the multiplier labels. Both are rebuilt by each loadTutorialNames call.
	 */
	private FormatPart valueModel, formatModel;
	/**
	 * Columns per level. A list position is (level - minLevel) * rowSize + column, so 1 means the
	 * list has no secondary axis.
	 */
	private int rowSize = 1;
	/**
	 * Read once from the secondary cache and used as an inclusive range, giving maxLevel -
	 * minLevel + 1 levels.
	 */
	private final int minLevel, maxLevel;
	//-------------------------------------------------------------------------
	public AmmoBonusSlider(MenuScreen context, int widgetType, int bbCode, ViewContext flags)
	{
		super(context, widgetType, bbCode, flags);

		final AbstractCardIndex ci = ScriptedLevel.getSecondaryCache();
		this.minLevel = ci.getOffset();
		this.maxLevel = ci.getSpan();
	}
	//-------------------------------------------------------------------------
	private int computeAmmoValue(int levelIndex)
	{
		// Maps grade levelIndex's stored threshold to its position in valueModel. keyOf gives the
		// level, and toKey gives the column key.
		final ArenaBase args = (ArenaBase) this.getCurrentData();
		final AbstractCardIndex ci = ScriptedLevel.getSecondaryCache();
		final int value2 = args.getThreshold(levelIndex);
		int value = ci.keyOf(value2);
		final int value3 = ci.toKey(value2);
		// A level below minLevel has no entry in the list, so the stored threshold is rewritten to
		// minLevel's score for the same column key. Reading a position can therefore change the
		// level data.
		if (value < this.minLevel)
		{
			final int value4 = ci.evaluate(this.minLevel, value3);
			args.setThreshold(levelIndex, value4);
			value = this.minLevel;
		}
		final int rowSize = this.getRowSize();
		if (rowSize == 1)
		{
			value -= this.minLevel;
		}
		else
		{
			// Example with rowSize 3: level minLevel + 2 whose key ranks to 1 gives 2 * 3 + 1 = 7.
			// This matches names2's index i * dim1 + j in loadTutorialNames.
			final int value4 = ci.rankToKey(value3);
			value -= this.minLevel;
			value *= rowSize;
			value += value4;
		}
		return value;
	}
	//-------------------------------------------------------------------------
	@Override
	protected SceneNode addGradeField(GradedLevel args, int levelIndex)
	{
		ListItemWidget field;
		// Every grade except the last edits its threshold through valueModel. The last grade gets
		// formatModel, whose value updateBonus sets.
		if (levelIndex < args.getCount() - 1)
		{
			field = this.createEffectInternal(1, new ItemData(this.valueModel));
			field.set(0x2000000);
			final int value = this.computeAmmoValue(levelIndex);
			field.setValue(value);
		}
		else
		{
			field = this.createEffectInternal(1, new ItemData(this.formatModel));
			field.getGroup().setCulled(false);
		}
		return field;
	}
	//-------------------------------------------------------------------------
	@Override
	protected void loadTutorialNames()
	{
		super.loadTutorialNames();

		final StringTable st = this.getSceneContext().getStringTable();

		final AbstractCardIndex ci = ScriptedLevel.getSecondaryCache();
		// Levels are counted inclusively, so with min 2 and max 5 there are 4 rows.
		final int n1 = this.maxLevel - this.minLevel + 1;

		final int dim1 = this.getRowSize();
		final String[] names1 = new String[n1];		//rows
		final String[] names2 = new String[n1*dim1];		//rows x columns
		String[] names3 = null;		//columns

		for (int i=0; i<n1; ++i)
		{
			// The row label is the first value of the label resolved for that level.
			names1[i] = ci.resolveLabel(st, this.minLevel + i, 0).valueAt(0);
		}
		if (dim1 > 1)
		{
			// Column names are read only when there is more than one column. Otherwise names3
			// stays null and labels carry no column part.
			names3 = new String[dim1];		//optional secondary axis
			for (int i=0; i<dim1; ++i)
			{
				final String s = st.getString(ResourceIds.makeIdAt(1129590832, i));
				final int value3 = ci.rankToKey(i);
				// Column names are stored at rankToKey(i), not at i.
				names3[value3] = s;
			}
		}

		final StringBuffer sb = new StringBuffer();
		// Labels read "row : column (score)", or "row (score)" when there is one column. With dim1
		// = 2, row 1 column 0 is stored at index 2.
		for (int i=0; i<n1; ++i)
		for (int j=0; j<dim1; ++j)
		{
			final int level = this.minLevel + i;
			// The score shown is the same evaluate(level, fromKey(j)) that updateGradeScores
			// stores, so a label shows the threshold it selects.
			final int score = ci.evaluate(level, ci.fromKey(j));
			sb.setLength(0);
			sb.append(names1[i]);
			if (names3 != null)
			{
				sb.append(" : ");
				sb.append(names3[j]);
			}
			sb.append(" (");
			sb.append(Integer.toString(score));
			sb.append(")");
			names2[i*dim1 + j] = sb.toString();
		}

		final int n2 = this.getStepCount();
		float a = this.getStartFraction();
		float b = this.getEndFraction();
		// Multiplier labels run from a + 1 to b + 1 over n2 steps. With the base defaults (start
		// 0, end 0.5, 11 steps, not one-based), they run from 1 to 1.5.
		a = this.adjustValue(a);
		b = this.adjustValue(b);
		a += 1;
		b += 1;
		final String[] names4 = TextUtils.linspaceStrings(null, a, b, n2);

		this.valueModel = new StringChoicePart(names2);
		// The cross product's value is a valueModel position times n2 plus a multiplier step,
		// which is how updateBonus computes it.
		this.formatModel = new CrossProductPart("%0 x%1", new String[][] {names2, names4});
	}
	//-------------------------------------------------------------------------
	@Override
	protected void updateGradeScores(int level, int value)
	{
		final AbstractCardIndex ci = ScriptedLevel.getSecondaryCache();
		final int dim1 = this.getRowSize();
		// Inverts computeAmmoValue. With dim1 3, value 7 gives level minLevel + 2 and column
		// fromKey(1).
		final int value1 = this.minLevel + (value / dim1);
		final int column = ci.fromKey(value % dim1);
		final int value2 = ci.evaluate(value1, column);

		final ArenaBase args = (ArenaBase) this.getCurrentData();
		args.setThreshold(level, value2);
		final int last = args.getCount() - 1;
		// The last grade's threshold is derived from the second-to-last, so changing that grade
		// recomputes it.
		if (level == last - 1)
		{
			updateBonus(true);
		}
	}
	//-------------------------------------------------------------------------
	@Override
	public void onPrepare()
	{
		super.onPrepare();
		// Runs after the base has built every grade field, because updateBonus reads the last one
		// through getGradeObject.
		this.updateBonus(false);
	}
	//-------------------------------------------------------------------------
	@Override
	protected void applyBonus()
	{
		super.applyBonus();
		this.updateBonus(true);
	}
	//-------------------------------------------------------------------------
	protected final int getRowSize()
	{
		return rowSize;
	}
	//-------------------------------------------------------------------------
	public void setRowSize(int rowSize1)
	{
		this.rowSize = rowSize1;
	}
	//-------------------------------------------------------------------------
	private void updateBonus(boolean modify)
	{
		final ArenaBase args = (ArenaBase) this.getCurrentData();
		final int last = args.getCount() - 1;
		final int last2 = last - 1;
		// n is the second-to-last grade's list position, which is the first factor of the last
		// field's combined value.
		final int n = this.computeAmmoValue(last2);

		final float a = this.getStartFraction();
		final float b = this.getEndFraction();
		final int n2 = this.getStepCount();

		final PropertyBag b2 = args.getProperties();
		float x = b2.getFloat("ammoRemainingBonusValueMax");
		// Values under the start fraction are raised to it before quantizing.
		if (x < a)
		{
			x = a;
		}
		final int index = MathUtil.quantizeIndex(x, a, b, n2, true);
		final ListItemWidget field = (ListItemWidget) this.getGradeObject(last);
		final int value = n*n2 + index;
		field.setValue(value);

		final int score1 = args.getThreshold(last2);
		// The last threshold is the second-to-last scaled by 1 + x, with the product truncated.
		// For example, 1000 with x = 0.5 gives 1500.
		final int score2 = score1 + (int) (score1*x);
		args.setThreshold(last, score2);
	}
	//-------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
