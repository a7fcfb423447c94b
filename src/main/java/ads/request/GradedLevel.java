/*
 * Level whose grade comes from a best score and an ascending list of score thresholds. Thresholds
 * are created lazily through createThresholds on first use, and setThresholds also sets the
 * inherited count, so getCount loads them first. Each new best score passes through updateGrade,
 * which only raises the grade. The record adds a version 0 block with the best score after the
 * inherited grade block, and Integer.MIN_VALUE as best score means no score yet.
 */
package ads.request;

import ads.util.ArrayOps;
import app.format.FormatPart;
import app.property.PropertyBag;
import app.resid.StringTable;
import app.serial.RecordIO;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class GradedLevel extends GameLevel2 {

    private int bestScore;
    private int[] gradeThresholds;
    private String summary;

    public GradedLevel(int type, FormatPart stringTable) {
        super(type, stringTable);
        this.bestScore = Integer.MIN_VALUE;
    }

    public GradedLevel(GradedLevel other) {
        super(other);
        this.bestScore = Integer.MIN_VALUE;
        this.bestScore = other.bestScore;
        this.gradeThresholds = (int[]) ArrayOps.deepCopy(other.gradeThresholds);
        this.summary = other.summary;
    }

    public int[] createThresholds() {
        return null;
    }

    public final String getSummary() {
        return this.summary;
    }

    public final int gradeForScore(int score) {
        return lookupGrade(score, null);
    }

    /**
     * Scans the thresholds in order until the score lies below one, or one equals 2147483646. The
     * grade is the number of thresholds passed minus one, and outFraction[0] gets how far the
     * score lies into the range that stopped the scan. With thresholds 100, 200, 300: score 150
     * passes 100 and stops at 200, giving grade 0 and fraction (150-100)/(200-100) = 0.5; score 50
     * passes none and gives -1; score 350 passes all and gives 2 with fraction 0.
     */
    public final int lookupGrade(int score, float[] outFraction) {
        int result = -1;
        float fraction = 0.0F;
        if (score != Integer.MIN_VALUE) {
            int[] thresholds = getThresholds();
            if (thresholds != null) {
                int i = 0;
                int matchIndex = 0;
                while (i < thresholds.length) {
                    int thresholdValue = thresholds[i];
                    if (thresholdValue == 2147483646 || score < thresholdValue) {
                        int rangeStart = (i == 0) ? 0 : thresholds[i - 1];
                        float elapsed = score - rangeStart;
                        float total = thresholdValue - rangeStart;
                        fraction = elapsed / total;
                        break;
                    }
                    matchIndex++;
                    i++;
                }
                if (matchIndex > 0) {
                    result = matchIndex - 1;
                }
            }
        }
        if (outFraction != null) {
            outFraction[0] = fraction;
        }
        return result;
    }

    public final int getThreshold(int index) {
        return getThresholds()[index];
    }

    public int getMaxScore(int level) {
        return 10000;
    }

    public int getBaseScore(int level) {
        return 0;
    }

    /**
     * When graded the range counts both ends, e.g. 10000 - 0 + 1 = 10001; otherwise it is 101.
     */
    public int getScoreRange(int level) {
        return isGraded() ? (getMaxScore(level) - getBaseScore(level)) + 1 : 101;
    }

    public final float getScoreScaling() {
        return getProperties().getFloat("resultGradeScoreScaling");
    }

    /**
     * If createThresholds returns null, the array stays null and loading is retried on every call.
     */
    protected final int[] getThresholds() {
        if (this.gradeThresholds == null) {
            loadThresholds();
        }
        return this.gradeThresholds;
    }

    public FormatPart createGradeImage(StringTable strings, int grade) {
        return null;
    }

    public final int getBestScore() {
        return this.bestScore;
    }

    public boolean isGraded() {
        return false;
    }

    /**
     * Loads the thresholds first, because setThresholds is what sets the count.
     */
    @Override
    public int getCount() {
        getThresholds();
        return super.getCount();
    }

    public final void setThreshold(int index, int value) {
        getThresholds()[index] = value;
    }

    public void setScoreScaling(float scaling) {
        getProperties().setFloat("resultGradeScoreScaling", scaling);
    }

    public void setThresholds(int[] thresholds) {
        this.gradeThresholds = thresholds;
        setCount(thresholds == null ? 0 : thresholds.length);
    }

    public void setBestScore(int bestScore) {
        this.bestScore = bestScore;
        updateGrade();
    }

    /**
     * Gives a level with no grade a best score of 0 and grade 0 and reports true; a level that
     * already has a grade is left alone.
     */
    protected boolean initGrade() {
        boolean changed = false;
        if (getGrade() == -1) {
            setBestScore(0);
            setGrade(0);
            changed = true;
        }
        return changed;
    }

    public final void loadThresholds() {
        setThresholds(createThresholds());
    }

    protected void updateGrade() {
        int score = this.bestScore;
        if (score != Integer.MIN_VALUE) {
            int newGrade = gradeForScore(score);
            if (newGrade > getGrade()) {
                setGrade(newGrade);
            }
        }
    }

    @Override // ads.request.GameLevel2, app.serial.Record
    public void writeBody(DataOutput out) throws IOException {
        super.writeBody(out);
        // Version 0 carries bestScore; readBody routes version 0 here and other versions to the
        // grade.
        RecordIO.writeLength(out, 0);
        out.writeInt(this.bestScore);
    }

    @Override // ads.request.GameLevel2
    protected boolean hasExtraData() {
        return super.hasExtraData() || this.bestScore != Integer.MIN_VALUE;
    }

    @Override // ads.request.GameLevel2, app.serial.Record
    public void readBody(DataInput in, int version) throws IOException {
        // Version 0 is the best score block and other versions go to the base class; setBestScore
        // is used so that the grade follows the loaded score.
        if (version != 0) {
            super.readBody(in, version);
        } else {
            setBestScore(in.readInt());
        }
    }

    @Override // ads.request.GameLevel2
    protected void setDefaults(PropertyBag props) {
        super.setDefaults(props);
        props.setFloat("resultGradeScoreScaling", -1.0F);
    }

    /**
     * The other level must be a GradedLevel or the cast throws; the best score becomes the higher
     * of the two without the grade being recomputed.
     */
    @Override // ads.request.GameLevel2
    public void mergeFrom(GameLevel2 other) {
        super.mergeFrom(other);
        GradedLevel grade = (GradedLevel) other;
        this.bestScore = Math.max(this.bestScore, grade.bestScore);
    }

    @Override // ads.request.GameLevel2, ads.sort.Copyable
    public Object copy() {
        return new GradedLevel(this);
    }
}
