/*
 * Result screen that counts the score up toward a target and reveals a bonus node when the target
 * crosses an anchor score. createExtraNode must run first: it builds the root group with fixed
 * child indices, stores it as the alt item that getRoot reads, and allocates the grade sprites.
 * onSequenceStep advances the shown score at scoreStep units per second; setRampLevel then updates
 * a label. When the target is reached, the scene enters state 2 and updateFinalGrade decides
 * whether the bonus appears. shouldDismiss handles the next-level button by advancing within the
 * set, or by issuing a different screen command on the last level.
 */
package ads.auction;

import app.effects.BaseRingEntity;
import game.launcher.TowerBase;
import app.format.LiteralPart;
import app.geom3d.BoundingBox;
import app.math.MathUtil;
import app.scene.AbilityActor;
import app.scene.BarGroup;
import app.scene.DualRangeGroup;
import app.scene5.ChildContainer;
import app.scene5.SceneNode;
import ads.collections.IntPairSet;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.loader.GameScene;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.PairListener;
import ads.loader.SlotHolder;
import ads.request.GradedLevel;
import ads.request.LevelSetManager;
import ads.sort.ValueHolder;
import com.nornetor.jmes.math.vec.VecF3D;
import game.launcher.AbstractWeapon;
import ui.layout.ListLayout;

public class ScoreCounterScene extends AbilityActor implements PairListener {
    /**
     * Flag pairs for object ids 594 to 597, which are the same ids createExtraNode instantiates.
     */
    private static final IntPairSet FLAGS_COUNTER = new IntPairSet(new int[] {594, 0,
            595, 0,
            596, 0,
            597, 0 });

    private ListItemWidget resultGradeSprite;
    /**
     * Null until createExtraNode sees a grade index other than -1. Its length is the grade index
     * plus one, plus one more when a bonus node exists, and the last slot serves the bonus.
     */
    private BaseRingEntity[] gradeSprites;
    /**
     * Checked only in createExtraNode, so setCountEnabled must be called before that point to
     * prevent the bonus node.
     */
    private boolean countEnabled = true;
    /**
     * Score units added per second of sequence time; the default is 4000.
     */
    private int scoreStep = 4000;
    /**
     * Scratch vector zeroed and reused by every updateGradeSprite call instead of allocating a new
     * one.
     */
    private final VecF3D tmpVector = new VecF3D();

    public ScoreCounterScene(AbstractLevelScene uiScene, int width,
            int height, ItemRef ref, boolean gradeFlag, boolean finishGradeFlag) {
        super(uiScene, width, height, ref,
                new LiteralPart("ScoreCount"),
                new LiteralPart("ScoreCountFinish"),
                AbilityActor.loadEffect(uiScene, "ResultGrade", gradeFlag),
                AbilityActor.loadEffectOrAlt(uiScene, "ResultGradeFinish", finishGradeFlag));
        setSlotBuffer(0, FLAGS_COUNTER);
    }

    @Override
    public void onPairChanged(ChildContainer left, ChildContainer right) {
        // The result grade widget is attached last and kept in resultGradeSprite, which
        // getParentScene then prefers.
        left.addChild(createPrimaryButton());
        right.addChild(createSecondaryButton());
        right.addChild(resultGradeSprite = createResultGrade());
    }

    @Override
    protected void onSequenceStep(int milliseconds) {
        super.onSequenceStep(milliseconds);
        int targetScore = getSlotWidth();
        // Multiplication happens before division, so 16 ms at 4000 per second adds 64. Starting
        // from 1000 with 250 ms, the result is 1000 + 1000000 / 1000 = 2000.
        int newScore = getRampLevel() + (scoreStep * milliseconds) / 1000;
        // Below the target, the cooldown ticks and counting continues. Otherwise the score is
        // clamped to the target, the state becomes 2, and the whole range from 0 to the target is
        // checked against the anchor.
        if (newScore < targetScore) {
            tickCooldown(milliseconds);
        } else {
            newScore = targetScore;
            setState(2);
            updateFinalGrade(0, targetScore, getAnchorY());
        }
        // Goes through the overridden setRampLevel, so the label is refreshed with the clamped
        // value.
        setRampLevel(newScore);
        SceneNode root = getRoot();
        BarGroup scoreBar = (BarGroup) root.childAt(2);
        GradedLevel levels = getWorldSettings();
        scoreBar.refresh(this, levels, newScore);
    }

    @Override
    public void setSelectedIndex(int index, SceneNode node) {
        // Places grade sprite number index at the given node; gradeSprites must already exist and
        // be longer than index.
        super.setSelectedIndex(index, node);
        updateGradeSprite(node, index);
    }

    @Override
    protected void setRampLevel(int score) {
        super.setRampLevel(score);
        SceneNode root = getRoot();
        DualRangeGroup valueGroup = (DualRangeGroup) root.childAt(3);
        valueGroup.getMaxLabel().setNumber(score);
    }

    @Override
    protected SceneNode createExtraNode() {
        GradedLevel level = getWorldSettings();
        AbstractLevelScene levelScene = (AbstractLevelScene) getSceneContext();
        SlotHolder slots = getPrimaryLayer();
        SceneNode groupNode = levelScene.createGroup(8);
        SceneNode blankGroup = createBlankGroup();
        // When a blank group exists, it serves as both sides of the pair, so all three widgets
        // land in it and it becomes child 0. Otherwise the slot holder applies its stats instead.
        if (blankGroup != null) {
            onPairChanged(blankGroup, blankGroup);
            groupNode.setChildAt(0, blankGroup);
        } else {
            slots.applyStats(this);
        }
        groupNode.setChildAt(2, (BarGroup) levelScene.newObjectWith(594, 0,
                ValueHolder.of(new Integer(level.getCount()))));
        groupNode.setChildAt(3, (SceneNode) levelScene.newObject(595));
        int scoreValue = getAnchorY();
        // Integer.MIN_VALUE means there is no anchor score, and it is shown as 0.
        int shownScore = scoreValue == Integer.MIN_VALUE ? 0 : scoreValue;
        DualRangeGroup rangeGroup = (DualRangeGroup) levelScene.newObject(596);
        rangeGroup.getMaxLabel().setNumber(shownScore);
        groupNode.setChildAt(4, rangeGroup);
        // The bonus is created only when counting is enabled and the target exceeds the anchor. It
        // starts disabled and is turned on by updateFinalGrade.
        if (isCountEnabled() && getSlotWidth() > getAnchorY()) {
            SceneNode bonus = (SceneNode) levelScene.newObject(597);
            bonus.setEnabled(false);
            groupNode.setChildAt(5, bonus);
        }
        int gradeIndex = getSlotHeight();
        if (gradeIndex != -1) {
            // For example, grade index 2 with a bonus node present gives 4 sprites: indices 0 to 2
            // for the grades and 3 for the bonus.
            int spriteCount = gradeIndex + 1;
            if (groupNode.childAt(5) != null) {
                spriteCount++;
            }
            gradeSprites = new BaseRingEntity[spriteCount];
            for (int index = 0; index < spriteCount; index++) {
                BaseRingEntity sprite = levelScene.createSprite(20012, 0);
                sprite.setAt(2, 4);
                sprite.resizeFor(2, 1);
                gradeSprites[index] = sprite;
            }
        }
        // Child 7 is the group that drawGrade attaches grade sprites to.
        groupNode.setChildAt(7, levelScene.createGroup(1, true));
        slots.setAltItem(groupNode);
        return slots;
    }

    protected final void updateGradeSprite(SceneNode node, int index) {
        tmpVector.setZero();
        SceneNode root = getRoot();
        // The position is taken relative to child 7, so the sprite lands in that group's
        // coordinate space.
        VecF3D position = node.computeRelativePosition(root.childAt(7), tmpVector);
        drawGrade(root.childAt(7), position, index);
    }

    protected void drawGrade(
            SceneNode ring, VecF3D position, int index) {
        AbstractLevelScene levelScene = (AbstractLevelScene) getSceneContext();
        TowerBase tower = (AbstractWeapon) getWorldData();
        BaseRingEntity sprite = gradeSprites[index];
        // The cast requires the world data to be an AbstractWeapon; its value is scaled by 10
        // before being passed to moveSprite.
        levelScene.moveSprite(sprite, position, tower.getValue() * 10.0F, 2);
        ring.addChild2(sprite);
        // The sprite is added to the ring first and then reset, so it restarts every time it is
        // drawn.
        sprite.reset();
    }

    protected ListItemWidget createResultGrade() {
        ListItemWidget grade = createEffectWithArgs(53, getSceneContext()
                .createFrameElement(1852143732), null);
        // Sends scene request 543 to the new grade widget's group before it is returned.
        GameScene.sendSceneRequest(grade.getGroup(), 0, 543, 0);
        return grade;
    }

    protected SceneNode createBlankGroup() {
        ListLayout listLayout = (ListLayout) getSceneContext().newObject(23);
        listLayout.initCapacity(8, true);
        listLayout.setListAxis(0, 0.0F, 36);
        return listLayout;
    }

    public final boolean isCountEnabled() {
        return countEnabled;
    }

    @Override
    protected app.gesture.SceneNode getParentScene(app.gesture.SceneNode group) {
        SceneNode sprite = resultGradeSprite;
        if (sprite != null) {
            return sprite.getGroup();
        }
        return super.getParentScene(group);
    }

    protected final int getScoreStep() {
        return scoreStep;
    }

    protected final SceneNode getRoot() {
        return getPrimaryLayerSet().getAltItem();
    }

    public void setCountEnabled(boolean countEnabled) {
        this.countEnabled = countEnabled;
    }

    protected void setScoreStep(int scoreStep) {
        this.scoreStep = scoreStep;
    }

    protected void updateFinalGrade(
            int from, int to, int threshold) {
        SceneNode bonus = getRoot().childAt(5);
        // The bonus is enabled only when it is not already flagged 1024 and either no anchor
        // exists or the range strictly crosses it. Example: 0 to 5000 with threshold 3000 enables
        // it, while threshold 5000 does not, because 5000 > 5000 is false.
        if (bonus != null && !bonus.containsAny(1024)
                && (threshold == Integer.MIN_VALUE || (from < threshold && to > threshold))) {
            bonus.setEnabled(true);
            if (gradeSprites != null) {
                updateGradeSprite(bonus, gradeSprites.length - 1);
            }
        }
    }

    @Override
    protected boolean shouldDismiss(SceneNode node) {
        boolean dismiss = super.shouldDismiss(node);
        // Only the button pair (508, 53) is handled here.
        if (!dismiss && node.first() == 508 && node.second() == 53) {
            LevelSetManager levels = (LevelSetManager) getWorld();
            int currentLevelIndex = levels.getCurrentLevelIndex();
            // If this is not the last level, command 556 is sent and the set moves to the next
            // index. On the last index, a command for screen 553 is built around oddSlot of the
            // set width. Example: with 10 levels, index 8 moves to 9, and index 9 takes the second
            // branch.
            if (currentLevelIndex < levels.getCurrentSet().getLevelCount() - 1) {
                dismiss = sendChoice(new ScreenCommand(1, new ScreenParams(556)), true);
                levels.setLevel(currentLevelIndex + 1);
            } else {
                ItemRef ref = ItemRef.wrap(new Integer(SlotMath.oddSlot(levels.getCurrentSet().getWidth(), true)));
                ref.setHandle(ScreenCommand.forScreen(542));
                ScreenParams params = new ScreenParams(553, 0, ref);
                dismiss = sendChoice(new ScreenCommand(1, params), false);
            }
        }
        return dismiss;
    }

    @Override
    protected void onBoundsChanged(BoundingBox box) {
        SceneNode root = getRoot();
        SceneNode header = root.childAt(0);
        SceneNode scoreText = root.childAt(2);
        SceneNode grade = root.childAt(3);
        SceneNode container = root.childAt(4);
        SceneNode bonus = root.childAt(5);
        BoundingBox bounds = root.getBoundsNode();
        // Items are stacked at fixed fractions of the root's vertical bounds. With minY 0 and maxY
        // 200, the grade is at 30, the score text at 86, the container at 130 and the header at
        // 165. The bonus shares the grade's height but sits at 75% of the box width. The header
        // and bonus are optional, so they are null-checked.
        float x = bounds.getCenterX();
        float minY = bounds.minY;
        float maxY = bounds.maxY;
        grade.getTransformSynced().setTranslation(x, MathUtil.lerp(minY, maxY, 0.15F), 0.0F);
        scoreText.getTransformSynced().setTranslation(x, MathUtil.lerp(minY, maxY, 0.43F), 0.0F);
        container.getTransformSynced().setTranslation(x, MathUtil.lerp(minY, maxY, 0.65F), 0.0F);
        if (header != null) {
            header.getTransformSynced().setTranslation(x, MathUtil.lerp(minY, maxY, 0.825F), 0.0F);
        }
        if (bonus != null) {
            bonus.getTransformSynced().setTranslation(box.lerpX(0.75F), MathUtil.lerp(minY, maxY, 0.15F), 0.0F);
        }
    }
}
