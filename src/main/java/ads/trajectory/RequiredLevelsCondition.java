package ads.trajectory;

import ads.collections.IntPairSet;
import ads.config.ClickRegion;
import ads.placement.PlacementManager;
import ads.placement.AdPlacement;
import ads.placement.AdRequest;
import ads.placement.AdRule;
import ads.request.GameLevel;
import ads.request.LevelProgress;

/**
 * Accepts when the current level session has not started yet and enough levels have been completed.
 */
public class RequiredLevelsCondition extends AdRule {
    private int requiredCount;

    public RequiredLevelsCondition(PlacementManager manager, IntPairSet sources, int count) {
        super(manager, sources, new ClickRegion[]{new ClickRegion(556, -2)});

        this.requiredCount = count;
    }

    @Override
    protected boolean accepts( AdRequest target , AdPlacement slot) {
        final GameState screen = (GameState) ((GameScreenBase) getManager().getAppEngine().getController()).getCurrentPage();

        final GameLevel progress = screen.getCurrentLevel().getSession();
        // Elapsed time 0 and pause count 0 together mean the session has not started. Any
        // started session rejects, whatever the result.
        if ((progress.getElapsedTime() == 0L) &&
                (progress.getPauseCount() == 0)) {
            final int levelResult = screen.getPropertyBag().getInt(LevelProgress.RESULT_KEY);
            // LevelSetMenu passes 1 for video ads and 0 otherwise. With 0, any non-negative result
            // passes.
            return levelResult >= requiredCount;
        }

        return false;
    }
}
