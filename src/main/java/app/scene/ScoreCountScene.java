/*
 * Result screen that counts scores down, entry by entry, into a running total. createExtraNode
 * builds labels at fixed child indices: 0 title, 1 total, 2 entry name, 3 entry score, and 4 grade
 * progress, which exists only with more than one grade. Every other method reads the labels by
 * those indices. selectEntry shows one entry and sets a step of a twentieth of its score. Each
 * onSequenceStep then moves one step into the ramp level until the entry reaches zero, fades over
 * a 1500-unit timer, and moves on to the next non-zero entry. setRampLevel updates the total and
 * follows the grade it reaches. Button 4 sends a screen command and may advance to the next level.
 */
package app.scene;

import ads.item.TextLabel;
import ads.loader.ItemRef;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.config.ScreenCommand;
import ads.config.ScreenParams;
import ads.request.GameLevel;
import ads.request.GradedLevel;
import ads.request.LevelGroup;
import ads.request.LevelSetManager;
import ads.trajectory.GameScreenBase;
import app.format.FormatPart;
import app.format.IntPart;
import app.format.LiteralPart;
import app.format.PrefixedIntListPart;
import app.format.StringChoicePart;
import app.geom3d.BoundingBox;
import app.resid.ResourceIds;
import app.resid.StringTable;
import app.scene5.SceneNode;
import strutil.TextUtils;
import text.layout.TextLayout;

public class ScoreCountScene extends AbilityActor
{
    /**
     * -1 means no entry is being counted, either before onPrepare or after the last entry.
     */
    private int currentIndex;
    /**
     * Score still to move from the current entry into the total.
     */
    private int pendingScore;
    private int stepSize;
    /**
     * 0 while counting. While positive, it is the remaining fade time after an entry reached zero.
     */
    private int stepTimer;

    public ScoreCountScene(final MenuScreen screen, final int modeHint, final int typeId, final ItemRef itemRef) {
        super(screen, modeHint, typeId, itemRef,
            new LiteralPart("ScoreCount"),
            new LiteralPart("ScoreCountFinish"),
            new LiteralPart("ResultGrade"),
            new LiteralPart("ResultGradeFinish"));
        this.currentIndex = -1;
        this.pendingScore = Integer.MIN_VALUE;
        this.stepTimer = 1500;
    }

    private void selectEntry(final int index) {
        final int scoreAt = this.getWorldData().getScoreAt(index);
        ((TextLabel)this.getContentNode().getChild(2)).setValue(index);
        this.currentIndex = index;
        // Example: a score of 45 gives step 2, so 22 steps of 2 and a final step of 1 reach zero.
        // Any score under 40 gives step 1.
        this.stepSize = Math.max(1, scoreAt / 20);
        this.stepTimer = 0;
        this.showScore(scoreAt);
    }

    private void showScore(final int score) {
        ((TextLabel)this.getContentNode().getChild(3)).setNumber(score);
        this.pendingScore = score;
    }

    @Override
    protected void onSequenceStep(final int elapsed) {
        super.onSequenceStep(elapsed);
        if (this.currentIndex != -1) {
            final SceneNode content = this.getContentNode();
            final TextLabel entryLabel = (TextLabel)content.getChild(2);
            final TextLabel entryScoreLabel = (TextLabel)content.getChild(3);
            int alpha;
            if (this.stepTimer == 0) {
                final int pending = this.pendingScore;
                final int stepSize = this.stepSize;
                int step = stepSize;
                // The last step is capped at what remains, so pendingScore never drops below zero.
                if (pending < stepSize) {
                    step = pending;
                }
                this.showScore(pending - step);
                this.setRampLevel(this.getRampLevel() + step);
                // The entry is done: the fade timer starts, and setState(2) is called.
                if (this.pendingScore == 0) {
                    this.stepTimer = 1500;
                    this.tickCooldown(Integer.MIN_VALUE);
                    this.setState(2);
                    alpha = 255;
                }
                else {
                    if (elapsed > 0) {
                        this.tickCooldown(elapsed);
                    }
                    alpha = 255;
                }
            }
            else {
                final int stepTimer = this.stepTimer - elapsed;
                this.stepTimer = stepTimer;
                if (stepTimer > 0) {
                    // Labels fade linearly with the timer. Example: 750 left gives alpha 750 * 255
                    // / 1500 = 127.
                    alpha = stepTimer * 255 / 1500;
                }
                else {
                    final GameLevel level = this.getWorldData();
                    final int bufferSize = level.getBufferSize();
                    int currentIndex = this.currentIndex;
                    // skip entries that have no score
                    while (++currentIndex < bufferSize && level.getScoreAt(currentIndex) == 0) {
                    }
                    if (currentIndex < bufferSize) {
                        this.selectEntry(currentIndex);
                        alpha = 255;
                    }
                    else {
                        this.currentIndex = -1;
                        // Choice bufferSize is the extra closing text that createExtraNode adds
                        // after the entry names.
                        entryLabel.setValue(bufferSize);
                        entryScoreLabel.setText(" ");
                        this.setState(2);
                        alpha = 255;
                    }
                }
            }
            entryLabel.setAlpha(alpha);
            entryScoreLabel.setAlpha(alpha);
        }
    }

    @Override
    protected void setRampLevel(final int score) {
        super.setRampLevel(score);
        final SceneNode content = this.getContentNode();
        final TextLabel titleLabel = (TextLabel)content.getChild(0);
        final TextLabel totalLabel = (TextLabel)content.getChild(1);
        final TextLabel progressLabel = (TextLabel)content.getChild(4);
        int resolvedGrade;
        // The grade is tracked only when the progress label exists, that is with more than one
        // grade. Otherwise the selected index stays unchanged, and channel 0 gets -1.
        if (progressLabel != null) {
            final GradedLevel grading = this.getWorldSettings();
            final int selected = this.getSelectedIndex();
            final int grade = grading.gradeForScore(score);
            resolvedGrade = this.resolveGrade(grade);
            // A grade of -1, or one equal to the current selection, leaves the selection and the
            // progress label untouched.
            if (grade != selected && grade != -1) {
                this.setSelectedIndex(grade, null);
                progressLabel.setValue(grade);
                progressLabel.setChannel(0, resolvedGrade);
            }
        }
        else {
            resolvedGrade = -1;
        }
        titleLabel.setChannel(0, resolvedGrade);
        totalLabel.setNumber(score);
        totalLabel.setChannel(0, resolvedGrade);
    }

    @Override
    protected SceneNode createExtraNode() {
        final UiScene ui = this.getSceneContext();
        final SlotHolder cachedHolder = this.getSlotHolder();
        final SceneNode sceneNode = (SceneNode)ui.newObject(12);
        final TextLayout digitStyle = ui.getEntry(0);
        final TextLayout textStyle = ui.getEntry(1);
        final TextLayout smallStyle = ui.getEntry(8);
        sceneNode.assign(5, false);
        cachedHolder.setAltItem(sceneNode);
        final GameLevel level = this.getWorldData();
        final GradedLevel grading = this.getWorldSettings();
        final TextLabel titleLabel = ui.getText();
        final TextLabel totalLabel = ui.getText();
        final TextLabel entryLabel = ui.getText();
        final TextLabel entryScoreLabel = ui.getText();
        final StringTable strings = this.getSceneContext().getStringTable();
        // Formats the grade progress from the string table, sized by the number of grades.
        final PrefixedIntListPart part = new PrefixedIntListPart(strings, new IntPart(strings, 1735549284), 1735536688, grading.getCount());
        final int bufferSize = level.getBufferSize();
        final int targetScore = this.getAnchorY();
        final StringChoicePart part2 = new StringChoicePart(bufferSize + 1);
        for (int i = 0; i < bufferSize; ++i) {
            // One string per entry, each from the string id built for index i.
            part2.setChoice(i, strings.getString(ResourceIds.makeIdAt(1651454000, i)));
        }
        String lastEntry;
        // The closing text is a fixed string when there is no target score or when getSlotWidth()
        // exceeds it. Otherwise it is a formatted string that includes the target score.
        if (targetScore == Integer.MIN_VALUE || this.getSlotWidth() > targetScore) {
            lastEntry = strings.getString(1852990819);
        }
        else {
            lastEntry = TextUtils.format(strings.getString(1668441443), new Integer(targetScore));
        }
        part2.setChoice(bufferSize, lastEntry);
        titleLabel.attach(ui.createFrameElement(1953461091), textStyle, 12);
        sceneNode.setChildAt(0, titleLabel);
        totalLabel.attach(FormatPart.DIGITS, digitStyle, 12);
        sceneNode.setChildAt(1, totalLabel);
        if (grading.getCount() > 1) {
            final TextLabel progressLabel = ui.getText();
            progressLabel.attach(part, smallStyle, 12);
            sceneNode.setChildAt(4, progressLabel);
        }
        entryLabel.attach(part2, textStyle, 12);
        sceneNode.setChildAt(2, entryLabel);
        entryScoreLabel.attach(FormatPart.DIGITS, digitStyle, 12);
        sceneNode.setChildAt(3, entryScoreLabel);
        // Its first argument, 4, is the id that shouldDismiss checks.
        cachedHolder.addItem(this.createEffectWithArgs(4, ui.createFrameElement(1869308281), null));
        return cachedHolder;
    }

    /**
     * Hook for subclasses. Here it always returns -1, which setRampLevel writes to channel 0 of
     * the title and total labels.
     */
    protected int resolveGrade(final int grade) {
        return -1;
    }

    @Override
    public void finishExit() {
        // Sound mixer slot 0 is cleared before the base exit runs.
        this.getSceneSession().getSoundMixer().setSlot(0, null);
        super.finishExit();
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Counting starts at entry 0, whatever its score, and the total starts at 0.
        this.selectEntry(0);
        this.setRampLevel(0);
    }

    @Override
    protected boolean shouldDismiss(final SceneNode sceneNode) {
        boolean dismissed = super.shouldDismiss(sceneNode);
        if (!dismissed && sceneNode.getId() == 4) {
            final GameScreenBase gameScreenBase = (GameScreenBase)this.getSceneSettings();
            final LevelSetManager levelSetManager = (LevelSetManager)this.getWorld();
            // With world flag 4, only a screen command for screen 541 is sent. Otherwise the
            // command goes to the current mode's screen, and, unless flag 64 is set, the next
            // level is selected when one exists. Example: index 2 of 5 levels moves to 3, while
            // index 4 stays.
            if (levelSetManager.containsAny(4)) {
                dismissed = this.sendChoice(new ScreenCommand(1, new ScreenParams(541)), false);
            }
            else {
                dismissed = this.sendChoice(ScreenCommand.forScreen(gameScreenBase.getMode()), true);
                if (!levelSetManager.containsAny(64)) {
                    final LevelGroup group = levelSetManager.getCurrentSet();
                    final int levelIndex = levelSetManager.getCurrentLevelIndex();
                    if (levelIndex < group.getLevelCount() - 1) {
                        levelSetManager.setLevelWithRefresh(levelIndex + 1, true);
                    }
                }
            }
        }
        return dismissed;
    }

    @Override
    protected void onBoundsChanged(final BoundingBox boundingBox) {
        final SceneNode content = this.getContentNode();
        final BoundingBox bounds = content.getBoundsNode();
        final SceneNode title = (TextLabel)content.getChild(0);
        final SceneNode total = (TextLabel)content.getChild(1);
        final SceneNode progress = (TextLabel)content.getChild(4);
        final SceneNode entry = (TextLabel)content.getChild(2);
        final SceneNode entryScore = (TextLabel)content.getChild(3);
        final float titleHeight = title.getBoundsNode().getSizeY();
        final float totalHeight = total.getBoundsNode().getSizeY();
        float progressHeight;
        if (progress == null) {
            progressHeight = 0.0f;
        }
        else {
            progressHeight = progress.getBoundsNode().getSizeY();
        }
        final float entryHeight = entry.getBoundsNode().getSizeY();
        final float entryScoreHeight = entryScore.getBoundsNode().getSizeY();
        // Spare height is split into three gaps, and only two are used. Example: a box 200 high
        // with heights 20, 30, 20, 40 and no progress label gives gap 30. The entry then sits at y
        // 30, its score at 50, the title at 110 and the total at 130.
        final float gap = (bounds.getSizeY() - (entryHeight + entryScoreHeight + titleHeight + totalHeight + progressHeight)) / 3.0f;
        final float minZ = bounds.getMinZ();
        final float centerX = bounds.getCenterX();
        entry.getTransformSynced().setTranslation(centerX, gap, minZ);
        final float entryScoreY = entryHeight + gap;
        entryScore.getTransformSynced().setTranslation(centerX, entryScoreY, minZ);
        final float titleY = entryScoreY + (entryScoreHeight + gap);
        title.getTransformSynced().setTranslation(centerX, titleY, minZ);
        final float totalY = titleY + titleHeight;
        total.getTransformSynced().setTranslation(centerX, totalY, minZ);
        if (progress != null) {
            progress.getTransformSynced().setTranslation(centerX, totalY + totalHeight, minZ);
        }
    }
}
