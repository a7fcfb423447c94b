/*
 * Holds the screen-wide state of a game: the current level, the menu, the purchase manager taken
 * from the engine's input system, and a lazily created list of tutorials. Tutorials are
 * registered, looked up by name or index, and scanned as SlotArray groups by value pair.
 * buildEntities gathers matching tiles into new groups. The constructor stores itself as the
 * static instance, so getInstance returns the latest screen built.
 */
package ads.request;

import ads.collections.TableCodeFormatter;
import ads.config.AppEngine;
import ads.util.AbstractBlockList;
import ads.util.ObjectBlockList;
import app.format.IntPart;
import app.layout.AbstractWidget;
import app.layout.SceneRenderer;
import app.property.PropertyBag;
import app.resid.NamedLookup;
import app.scene5.SceneEntity;
import app.store.PurchaseManager;

/**
 * Base screen holding the current level, the menu and the registered tutorials.
 */
public abstract class GameScreenBase extends SceneRenderer
{
   private static GameScreenBase instance;

   private final PurchaseManager resources;
   private GameManager menu;
   private GameLevel        currentLevel;

   private int tutorialCounter;
   private ObjectBlockList tutorials;

   public GameScreenBase(final AppEngine n, final AbstractWidget root)
   {
      super(n, n.getRenderContext().getHost(), root);
      instance = this;

      resources = n.getInputSystem();
   }

   /**
    * Most recently created screen.
    */
   static GameScreenBase getInstance()
   {
      return instance;
   }

   @Override
   protected void configureDefaults(TableCodeFormatter p)
   {
      super.configureDefaults(p);
      p.defineRange(2000, IndexLabels.markers);
   }

   /**
    * Adds a tutorial, naming it if it has no name.
    * 
    * @param tutorial
    * @return the tutorial that was added
    */
   protected Choice registerTutorial(final Choice tutorial)
   {
      // The list is created on first registration; until then getTutorialCount returns 0 and
      // getTutorial must not be called.
      if (tutorials == null)
         tutorials = new ObjectBlockList(8, 16);
      // Only unnamed tutorials use the counter, so generated names run UntitledTutorial_0,
      // UntitledTutorial_1 and so on.
      if (tutorial.getName() == null)
         tutorial.setName("UntitledTutorial_" + (tutorialCounter++));
      tutorials.add(tutorial);
      return tutorial;
   }
   
   protected final SlotArray buildEntities(final int categMask, final int spriteType, 
         final int startMark, final int endMark)
   {   
      final ObjectBlockList detected = new ObjectBlockList(1, 32);
      // Matching tiles go into a growable list first, since their count is not known beforehand,
      // and are then copied into an array of exact size.
      this.getAuxiliary().indexOfMatching(categMask, spriteType, detected);

      MapTile[] slotItems = new MapTile[detected.size()];
      detected.copyTo(slotItems);
      return createGroupWithLimits(slotItems, startMark, endMark);
   }

   protected SlotArray createGroup(MapTile[] slotItems)
   {
      return new SlotArray(slotItems);
   }
   
   protected SlotArray createGroupWithLimits(MapTile[] slotItems, final int startMark, final int endMark)
   {
      SlotArray group = createGroup(slotItems);
      // A mark equal to 589505315 leaves the corresponding icon unset.
      if (startMark != 589505315)
         group.setIcon(new IntPart(getStringTable(), startMark));
      if (endMark != 589505315)
         group.setHoverIcon(new IntPart(getStringTable(), endMark));
      return group;
   }

   @Override
   protected void configureAttributes(final PropertyBag props)
   {
      super.configureAttributes(props);

      props.setInt("NUM_GAME_MODES", 1);
   }
   
   public Choice findTutorial(final String tutorialID)
   {
      return (Choice) NamedLookup.findNamed(tutorials, tutorialID, 0);
   }

   public SlotArray findTileAt(final int value1, final int value2)
   {
      // Returns the first SlotArray tutorial, in registration order, that holds the value pair;
      // other tutorial types are skipped, and null means no match.
      final int len = this.getTutorialCount();
      for (int i = 0; i < len; i++)
      {
         final Choice entry = getTutorial(i);
         if (entry instanceof SlotArray)
         {
            final SlotArray group = (SlotArray) entry;
            if (group.containsValue(value1, value2))
               return group;
         }
      }
      return null;
   }

   public final GameManager getMenu()
   {
      return menu;
   }

   public final GameLevel getCurrentLevel()
   {
      return currentLevel;
   }

   protected GameLevel2 getCurrentStage()
   {
      GameLevel curLevel = this.currentLevel;
      if (curLevel != null)
         return curLevel.getWorld();
      return null;
   }

   public final int getTutorialCount()
   {
      final AbstractBlockList list = this.tutorials;
      return list == null? 0: list.size();
   }

   protected final PurchaseManager getResources()
   {
      return this.resources;
   }

   public final Choice getTutorial(final int level)
   {
      return (Choice) tutorials.get(level);
   }

   protected void onPrepare()
   {
   }

   public void setCurrentLevel(final SceneEntity currentLevel)
   {
      // The cast throws ClassCastException for an entity that is not a GameLevel; null clears the
      // level.
      this.currentLevel = (GameLevel) currentLevel;
   }

   public void setMenu(final GameManager menu)
   {
      this.menu = menu;
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      if (this.getMenu() != null)
      {
         this.setMenu(null);
      }
   }
}
