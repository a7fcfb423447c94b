/*
 * Settings panel for a level's ammo-remaining bonus and its grade thresholds. onPrepare adds a min
 * and a max number field, filled from the level's ammoRemainingBonusNumMin/Max properties, and
 * then one field per grade through addGradeField, which subclasses can override. shouldDismiss
 * routes each edited widget. A bonus field keeps min ≤ max and then writes the bonus with
 * applyBonus, while a grade field passes its position to updateGradeScores. startFraction,
 * endFraction and stepCount describe the bonus multiplier range that subclasses display.
 */
package ads.auction;

import ads.loader.ListItemWidget;
import ads.loader.ItemData;
import ads.request.GradedLevel;
import app.editor.SettingsPanel;
import app.format.BoundedIntPart;
import app.property.PropertyBag;
import app.scene.MenuScreen;
import app.scene5.SceneNode;
import app.ui.ViewContext;
import game.launcher.ArenaBase;

//-----------------------------------------------------------------------------
public class AmmoBonusWidget extends SettingsPanel
{
	private ListItemWidget minAmmoBonus, maxAmmoBonus;
	private ListItemWidget minScale, maxScale;

	/**
	 * Origin passed to addNumberField for each slider.
	 */
	private int originX = 0, originY = 10;
	/**
	 * When true, adjustValue shifts values up by 1.
	 */
	private boolean useOneBased = false;
	/**
	 * The multiplier fraction range handed to setAmmoRemainingBonus, 0 to 0.5 by default.
	 */
	private float startFraction = 0, endFraction = 0.5f;
	/**
	 * Number of multiplier steps that subclasses use to label and quantize the fraction range.
	 */
	private int stepCount = 11;
	/**
	 * One field per grade of the edited level, built by onPrepare through addGradeField.
	 */
	private SceneNode[] gradeFields;
	//-------------------------------------------------------------------------
	public AmmoBonusWidget(MenuScreen context, int widgetType, int bbCode, ViewContext flags)
	{
		super(context, widgetType, bbCode, flags);
	}
	//-------------------------------------------------------------------------
	private final ListItemWidget createSlider(String prompt, int value)
	{
		return this.addNumberField(prompt, value, originX, originY);
	}
	//-------------------------------------------------------------------------
	@Override
	protected void loadTutorialNames()
	{
		super.loadTutorialNames();
	}
	//-------------------------------------------------------------------------
	protected final int getStepCount()
	{
		return stepCount;
	}
	//-------------------------------------------------------------------------
	protected float adjustValue(float a)
	{
		// For example, 0.5 becomes 1.5 when one-based, and stays 0.5 otherwise.
		return useOneBased ? (a + 1.0f) : a;
	}
	//-------------------------------------------------------------------------
	/**
		Used for bonus multiplier slider.
	*/
	protected final float getEndFraction()
	{
		return this.endFraction;
	}
	//-------------------------------------------------------------------------
	/**
		Used for bonus multiplier slider.
	*/
	protected final float getStartFraction()
	{
		return this.startFraction;
	}
	//-------------------------------------------------------------------------
	@Override
	public void onPrepare()
	{
		super.onPrepare();
		this.initOverlayBBox();

		final ArenaBase args = (ArenaBase) this.getCurrentData();
		final PropertyBag pb = args.getProperties();
		minAmmoBonus = createSlider("Ammo remaining min for partial bonus (usually 0):", pb.getInt("ammoRemainingBonusNumMin"));
		maxAmmoBonus = createSlider("Ammo remaining for full bonus:", pb.getInt("ammoRemainingBonusNumMax"));
		final int count = args.getCount();
		// The array is sized to the current grade count and filled here, so getGradeObject is only
		// usable after onPrepare.
		gradeFields = new SceneNode[count];
		for (int i = 0; i < count; i++)
		{
			gradeFields[i] = addGradeField(args, i);
			appendChild(gradeFields[i]);
		}
	}
	//-------------------------------------------------------------------------
	/**
	 * The field editing grade levelIndex: its threshold score, from the level's base score to its
	 * maximum score.
	 */
	protected SceneNode addGradeField(GradedLevel args, int levelIndex)
	{
		// The field holds threshold - base. With base 100 and threshold 150 it shows 50, and
		// updateGradeScores adds the base back.
		final int base = args.getBaseScore(levelIndex);
		final ListItemWidget field = this.createEffectInternal(1, new ItemData(new BoundedIntPart("Grade " + (levelIndex + 1) + ": %0",
				base, args.getMaxScore(levelIndex), args.getScoreRange(levelIndex))));
		field.setValue(args.getThreshold(levelIndex) - base);
		return field;
	}
	//-------------------------------------------------------------------------
	/**
	 * Takes the position chosen on grade field level as that grade's threshold.
	 */
	protected void updateGradeScores(int level, int value)
	{
		final GradedLevel args = (GradedLevel) this.getCurrentData();
		// Adds the base back, undoing the offset applied in addGradeField.
		args.setThreshold(level, args.getBaseScore(level) + value);
	}
	//-------------------------------------------------------------------------
	protected final SceneNode getGradeObject(int levelIndex)
	{
		return gradeFields[levelIndex];
	}
	//-------------------------------------------------------------------------
	protected void applyBonus()
	{
		final ArenaBase args = (ArenaBase) this.getCurrentData();
		// Stores the two ammo counts as currently set, together with the fixed fraction range.
		args.setAmmoRemainingBonus(minAmmoBonus.getCurrentExtent(), maxAmmoBonus.getCurrentExtent(), startFraction, endFraction);
	}
	//-------------------------------------------------------------------------
	@Override
	protected boolean shouldDismiss(SceneNode widget)
	{
		// If the base class already handled the widget, none of the checks below run.
		boolean dismiss = super.shouldDismiss(widget);
		if (!dismiss)
		{
			final ArenaBase args = (ArenaBase) this.getCurrentData();
			final ListItemWidget lbMinAmmo = minAmmoBonus;
			final ListItemWidget lbMaxAmmo = maxAmmoBonus;
			final ListItemWidget lbMinScale = minScale;
			final ListItemWidget lbMaxScale = maxScale;
			boolean corrected = false;
			int value = 0;
			float value2;
			if (widget == lbMinAmmo)
			{
				//do not allow min bonus > max bonus
				value = lbMinAmmo.getCurrentExtent();
				if (value > lbMaxAmmo.getCurrentExtent())
				{
					lbMaxAmmo.setValue(value);
				}
				// Any edit to these widgets counts as handled, even when no correction was needed,
				// so applyBonus runs after each one.
				corrected = true;
			}
			else if (widget == lbMaxAmmo)
			{
				//do not allow max bonus < min bonus
				value = lbMaxAmmo.getCurrentExtent();
				if (value < lbMinAmmo.getCurrentExtent())
				{
					lbMinAmmo.setValue(value);
				}
				corrected = true;
			}
			else if (widget == lbMinScale)
			{
				//do not allow min scale > max scale
				value2 = lbMinScale.getCurrentScale();
				if (value2 > lbMaxScale.getCurrentScale())
				{
					// The other bound is moved to the edited value, so the pair stays ordered.
					lbMaxScale.selectByOffset(value2);
				}
				corrected = true;
			}
			else if (widget == lbMaxScale)
			{
				value2 = lbMaxScale.getCurrentScale();
				if (value2 < lbMinScale.getCurrentScale())
				{
					lbMinScale.selectByOffset(value2);
				}
				corrected = true;
			}
			if (corrected)
			{
				applyBonus();
				dismiss = true;
			}
			else
			{
				// A grade field stores its choice as the grade's threshold.
				for (int i = 0; i < gradeFields.length; i++)
				{
					if (widget == gradeFields[i])
					{
						// The field's position goes to updateGradeScores, which subclasses
						// override to interpret.
						updateGradeScores(i, ((ListItemWidget) widget).getPosition());
						dismiss = true;
					}
				}
			}
		}
		return dismiss;
	}
	//-------------------------------------------------------------------------
}
//-----------------------------------------------------------------------------
