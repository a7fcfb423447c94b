/*
 * Ad rule group for the menu slots 1610 to 1613, plus a static check that decides whether the
 * more-games prompt is due. The constructor builds one inverse rule per slot and keeps only those
 * with a positive count; for slot 1612 it may add a frequency cap. It then adds level-count
 * conditions for slots 1612 and 1611. The prompt check takes the status and last-prompt time from
 * the save data, the delays from the settings and the completed-level count from session data.
 */
package ads.trajectory;

import ads.collections.IntPairSet;
import ads.config.AppEngine;
import ads.config.BaseScene;
import ads.config.ClickRegion;
import ads.placement.AdGroup;
import ads.placement.AdTypes;
import ads.placement.FrequencyCapRule;
import ads.placement.InverseRule;
import app.property.PropertyBag;

public class LevelSetMenu extends AdGroup {

    /**
     * Returns true only for status Prompt, or for Done when a done-delay key is given, once more
     * than the matching delay has passed since the last prompt. If a level key is also given, the
     * session must have completed at least that many levels. Example: status Prompt, delay 60000
     * and a last prompt 90000 ms ago give 90000 > 60000, so only the level check remains.
     */
    public static boolean isMoreGamesPromptDue(
            final AppEngine appEngine,
            String promptStatusKey,
            String promptTimeLast,
            String promptDelayLaterKey,
            String promptDelayDoneKey,
            String requiredLevelsCompletedKey)
    {
        final BaseScene scene = (GameScreenBase)appEngine.getController();
        final GameState gameState = (GameState)scene.getCurrentPage();
        final PropertyBag settings = scene.getSettings();
        final PropertyBag saveBag = gameState.getPropertyBag();
        final PropertyBag sessionBag = gameState.getSessionData();

        final String promptStatus = saveBag.getString(promptStatusKey);
        final long lastPromptTime = saveBag.getLong(promptTimeLast);
        final long promptDelay;

        if ("Prompt".equals(promptStatus)) {
            promptDelay = settings.getLong(promptDelayLaterKey);
        } else if ((promptDelayDoneKey != null) &&
                ("Done".equals(promptStatus)))
        {
            promptDelay = settings.getLong(promptDelayDoneKey);
        } else {
            // Marks a status with no delay, which the check below treats as never due.
            promptDelay = -2147483648L;
        }

        if (promptDelay != -2147483648L) {
            // A last time of Long.MIN_VALUE passes both the elapsed-time test and the level-count
            // test.
            if (((lastPromptTime == Long.MIN_VALUE) ||
                    (System.currentTimeMillis() - lastPromptTime > promptDelay))
                    &&
                    ((lastPromptTime == Long.MIN_VALUE) ||
                            (requiredLevelsCompletedKey == null) ||
                            (sessionBag.getInt(
                                    "NumLevelsCompleted") >= settings.getInt(requiredLevelsCompletedKey)))) {
                return true;
            }
        }

        return false;
    }

    public LevelSetMenu(AppEngine context) {
        super(context);

        InverseRule ruleNode;
        // i from 0 to 3 gives slot ids 1610 to 1613.
        for (int i = 0; i < 4; i++) {
            int spec = i + 1610;
            ruleNode = createNode(spec, 0);
        
            if (ruleNode.count() > 0) {
                addRule(ruleNode);
                addConditionalLink(spec, 0, ruleNode);
            
            }
        }

        final RequiredLevelsCondition mainPrompt = createCondition(1612, 0);
        final RequiredLevelsCondition packPrompt = createCondition(1611, 0);
        if (mainPrompt != null) {
            addRule(mainPrompt);
        }

        if (packPrompt != null) {
            addRule(packPrompt);
        }
    }

    protected InverseRule createNode(int productId, int stateId) {
        final InverseRule node = new InverseRule(this , IntPairSet.singleton(productId, stateId) , null);

        if (productId == 1612) {
            node.addCriteria(new ClickRegion[]{new ClickRegion(556, -2)});

        } else if (productId == 1611) {
            node.addCriteria(new ClickRegion[]{new ClickRegion(556, -2)});

        } else if (productId == 1610) {
            node.addCriteria(new ClickRegion[]{new ClickRegion(555, -2)});
        }

        return node;
    }

    protected RequiredLevelsCondition createCondition(int adId, int slotStateId) {
        final boolean video = (AdTypes.isVideo(adId, slotStateId));
        // Video slots need a level result of at least 1 in RequiredLevelsCondition; other slots
        // need 0.
        return new RequiredLevelsCondition(this, IntPairSet.singleton(adId, slotStateId), (video) ? 1 : 0);
    }

    protected void addConditionalLink(int productId, int stateId, final InverseRule node) {
        if ((productId == 1612) &&
                (node.contains(536, -2)))
        {
            addRule(new FrequencyCapRule(this, 1612, 536, -2, 1, 2));
        }
    }
}
