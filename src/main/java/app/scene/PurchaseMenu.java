/*
 * A store scene that lists purchasable products from the session's purchase manager and reacts to
 * transaction events. The constructor filters the catalog once through filterItems. When the store
 * is opened, createExtraNode picks a layout from the manager's state: a text message, a message
 * with an extra button, or the item menu. Item buttons are either built inside buildItemMenu or
 * built ahead of time and added again in onBeforeOpen on each opening. shouldDismiss passes
 * restore and code presses to the manager, and transaction events close the store while it is the
 * top layer.
 */
package app.scene;

import ads.collections.IntPairSet;
import ads.collections.PairSupport;
import ads.config.AppScreen;
import ads.item.TextLabel;
import ads.loader.FloatAnimator;
import ads.loader.GameScene;
import ads.loader.ItemData;
import ads.loader.ItemRef;
import ads.loader.ListItemWidget;
import ads.loader.SlotHolder;
import ads.loader.UiScene;
import ads.render.FlagMatcher;
import ads.request.GameManager;
import ads.request.LevelSetManager;
import ads.request.SampleStats;
import ads.trajectory.GameState;
import ads.trajectory.StoreProducts;
import ads.util.ObjectBlockList;
import app.format.FormatPart;
import app.format.LiteralPart;
import app.scene5.ChildContainer;
import app.scene5.NodeList;
import app.scene5.SceneNode;
import app.store.PurchaseManager;
import app.store.StoreCatalog;
import app.store.StoreProduct;
import app.store.TransactionEvent;
import app.store.TransactionListener;
import strutil.TextUtils;
import text.layout.TextLayout;

/**
 * This scene shows a list of items that can be purchased, using the session's purchase
 * manager.
 */
public class PurchaseMenu extends BaseOptionsScene implements TransactionListener
{
  /**
   * Taken from the icon tile's value when that value is a FlagMatcher; null means the catalog is
   * not filtered by flag bits.
   */
  private final FlagMatcher itemFilter;
  private final ObjectBlockList itemList;

  /**
   * Only assigned when buildTextMenu builds its alternate style; shouldDismiss compares items
   * against it by reference.
   */
  private ListItemWidget codeButton;
  /**
   * Non-null only when items were preloaded; onBeforeOpen then adds these nodes to the menu on
   * every opening.
   */
  private NodeList cachedItems;
  private final String[] skuIds;

  private static final IntPairSet menuLayout = new IntPairSet(new int[] {
    508, 23, 508,
    24, 508,
    59, 508,
    60, 587, 0, 588, 0,
  });

  public PurchaseMenu(MenuScreen sc, int menuType, int productCode, ItemRef iconTile,
      boolean preloadItems) {
    super(sc, menuType, productCode, iconTile);

    Object imageData = iconTile.value;
    if (imageData instanceof FlagMatcher) {
      itemFilter = (FlagMatcher)imageData;
    }
    else itemFilter = null;

    itemList = filterItems(itemFilter);

    //Copies the menu's fixed entries, then adds the items filtered above.
    skuIds = TextUtils.collectStrings(sc.getStringTable(), 1869951024, 0);
    IntPairSet menu = new IntPairSet(menuLayout);
    // One extra pair with key 600 is added for each collected SKU string, valued 0 to length minus
    // 1.
    PairSupport.fillSet(menu, itemList);
    if (skuIds != null) {
      for (int i = 0; i < skuIds.length; i++) {
        menu.add(600, i + 0);
      }
    }

    setSlotBuffer(0, menu);
    // The scene is registered for transaction callbacks here; onDestroy removes it from the
    // session's purchase manager.
    sc.getContext().getInputSystem().registerListener(this);
    // Preloaded buttons are built with createSkuButton, and onBeforeOpen enters them instead of
    // buildItemMenu building font-based ones.
    if (preloadItems) cachedItems = createItemButtons(itemList, true, null);

    setSceneName("ScenePurchaseMenu");
  }

  /**
   * Builds a message-only menu. The text, plus an optional spacer label and code button, all go
   * under one animator that becomes the root's alternate item.
   */
  private SlotHolder buildTextMenu(String text, boolean altStyle) {
    UiScene sceneObj = getSceneContext();
    SlotHolder root = getSlotHolder();

    FloatAnimator trigger = (FloatAnimator)sceneObj
        .newObjectOfSubtype(505, 0);
    TextLayout textStyle = sceneObj.getEntry(3);

    //Adding all elements according to their style.
    trigger.set(2097152);
    TextLabel textLabel = sceneObj.getText();
    textLabel.attach(new LiteralPart(text), textStyle, 36);
    trigger.applyTo(textLabel);

    if (altStyle) {
      TextLabel label = sceneObj.getText();
      label.attach(FormatPart.SPACE, sceneObj.getEntry(2),
          36);
      trigger.applyTo(label);

      // The button is kept in codeButton so shouldDismiss can recognise it later.
      codeButton = createEffectInternal(1, new ItemData(sceneObj
          .createFrameElement(1920234105),
              sceneObj.getEntry(0)));
      getRootHandler().dispatchTo(codeButton);
      trigger.applyTo(codeButton);
    }

    root.setAltItem(trigger);
    return root;
  }

  /**
   * Builds the item list. container is an out-parameter: createItemsContainer fills element 0, and
   * that container must be set before any addMenuItem call.
   */
  private SlotHolder buildItemMenu(ObjectBlockList items) {
    UiScene sceneObj = getSceneContext();

    SlotHolder root = getSlotHolder();
    final ChildContainer[] container = new ChildContainer[1];
    final SceneNode body = createItemsContainer(items, container);
    setMenuContainer(container[0]);

    TextLayout font = sceneObj.getEntry(9);
    // Preloaded cards enter the menu in onBeforeOpen instead.
    if (cachedItems == null) {
      NodeList array = createItemButtons(items, false, font);

      //Position all generated buttons.
      for (int i = 0, max = array.size(); i < max; i++) {
        addMenuItem((SceneNode)array.get(i));
      }
    }

    root.setAltItem(body);
    createDefaultOverlay(root);

    PurchaseManager pm = getSceneSession().getInputSystem();
    // The two optional buttons appear only when their property-bag flags are true, each
    // independently of the other.
    if (pm.getPropertyBag().getBoolean("ENTER_PURCHASE_CODE_ENABLED")) {
      ListItemWidget bt;
      bt = createEffectWithArgs(60,
        sceneObj.createFrameElement(1886741359),
        sceneObj.getEntry(8));
      bt.start();
      root.addItem(bt);
    }

    if (pm.getPropertyBag().getBoolean("RESTORE_PURCHASES_ENABLED")) {
      ListItemWidget bt;
      bt = createEffectWithArgs(59,
        sceneObj.createFrameElement(1919251314), sceneObj.
        getEntry(8));
      bt.start();
      getRootHandler().dispatchTo(bt);
      root.addItem(bt);
    }

    return root;
  }

  private GameManager getLevelSet() {
    GameState level = (GameState)getSceneSettings().getCurrentPage();
    // Null when there is no current page, and the unlock checks treat that as not unlocked.
    return level != null ? level.getCurrentLevel() : null;
  }

  @Override
  public void onTransactionEvent(TransactionEvent e) {
    StoreProduct sku;
    AppScreen screen;

    // Only indices 2 and 3 are handled; every other event is ignored.
    switch (e.index) {
      case 3:
        //Close the store after a purchase when redundant items are hidden.
        sku = e.product;
        // A purchase closes the store only for products in state 2 and only when redundant items
        // are hidden, since the list could otherwise show stale offers.
        if (sku.getState() == 2) {
          PurchaseManager pm = getSceneSession().getInputSystem();
          if (pm.getProducts().getPropertyBag()
            .getBoolean("HIDE_REDUNDANT")) {
            screen = getRootHandler();
            // Navigation happens only while this scene is the top layer, so an event never closes
            // a different layer.
            if (screen.getTopLayer() == this) screen.navigate();
          }
        }
        break;
      case 2:
        screen = getRootHandler();
        if (screen.getTopLayer() == this) screen.navigate();
        break;
    }
  }

  protected SceneNode createItemsContainer(final ObjectBlockList items,
      final ChildContainer[] container) {
    // The group is sized to the number of items, so any divider added later goes beyond that
    // count.
    return getSceneContext().createPaddedGroup(container, items.size());
  }

  protected SceneNode createItemButton(StoreProduct sku, TextLayout font) {
    ItemData args = new ItemData();
    // The base price goes in as the button anchor and the product as its value, and a scene
    // request then attaches the product to the button's group.
    args.anchor = sku.getBasePrice();
    args.textStyle = font;
    args.value = sku;

    SceneNode item = createEffectInternal(1, args);
    GameScene.sendSceneRequestWith(item.getGroup(), 2, 530, 0,
        ItemRef.wrap(sku));

    return item;
  }

  protected NodeList createItemButtons(ObjectBlockList items,
                                       boolean hideTitle, TextLayout font) {
    SceneNode item;
    StoreProduct sku;

    // Each product becomes one button, in catalog order, through either the preloaded card form or
    // the font-based form.
    NodeList arr = new NodeList(items.size(), 1);

    for (int i = 0, max = items.size(); i < max; i++) {
      sku = (StoreProduct)items.get(i);

      item = hideTitle ? createSkuButton(sku) : createItemButton(sku, font);
      arr.addChild(item);
    }

    // A divider is appended only in the unfiltered store, and only if creating it succeeds.
    if (itemFilter == null) {
      GameScene divider;
      divider = createChildExt(588, 0, new ItemRef(), true);
      if (divider != null) arr.addChild(divider);
    }

    return arr;
  }

  protected SceneNode createSkuButton(StoreProduct sku) {
    return createChild(587, 0, ItemRef.wrap(sku));
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    PurchaseManager pm = getSceneSession().getInputSystem();
    pm.removeListener(this);
  }

  /**
   * Walks the whole catalog and keeps products that pass every check. A product must match the
   * flag filter if one is set and must have neither bit 256 nor bit 512 in 768. It must also not
   * be a redundant offer while hiding is on.
   */
  protected ObjectBlockList filterItems(FlagMatcher matcher) {
    final StoreCatalog table = getSceneSession().getInputSystem().getProducts();
    boolean hideUnwanted = table.getPropertyBag().getBoolean("HIDE_REDUNDANT");

    StoreProduct sku;
    ObjectBlockList result;

    int s, e;
    s = 0;
    e = table.getProductCount();

    result = new ObjectBlockList(e, 0);

    for (int i = s; i < e; i++) {
      sku = table.getProductAt(i);
      if (matcher != null) {
        if (!matcher.matches(sku.getBits())) continue;
      }
      if (sku.containsAny(768)) continue;
      // Products in state 2 are kept even when redundant; other products are dropped only when
      // hiding is enabled and isItemUnlocked reports them unlocked.
      if (sku.getState() != 2 &&
        hideUnwanted && isItemUnlocked(sku)) continue;

      result.add(sku);
    }

    return result;
  }

  /**
   * Reports whether buying the product would gain nothing. This depends on its name: a per-set
   * key, the set-wide key, or the master key.
   */
  protected boolean isItemUnlocked(StoreProduct p) {
    PurchaseManager pm = getSceneSession().getInputSystem();
    String id = p.getName();
    if (id.startsWith("levelset_key_open")) {
      int idx = StoreProducts.getIndex(id);
      if (idx != -1) {
        LevelSetManager levels = (LevelSetManager)getLevelSet();
        // A set key is redundant if its set is completed (checked only when a level set exists) or
        // if either skeleton key is owned.
        if ((levels != null && levels.getLevelSet(idx).isCompleted() ||
          pm.getProducts().isProductOwned("skeleton_key_master")) ||
          pm.getProducts().isProductOwned("skeleton_key_levelset")) {
          return true;
        }
      }
    }
    else if (id.equals("skeleton_key_levelset")) {
      if (pm.getProducts().isProductOwned("skeleton_key_master")) return true;

      /* Count sets that are completed or unlocked by their own key. */
      LevelSetManager levels = (LevelSetManager)getLevelSet();
      if (levels != null) {
        int max = levels.getPlayableSetCount();
        int done = 0;

        // A set counts when it is completed or its own indexed key is owned; with 3 playable sets,
        // 2 completed and 1 keyed, done is 3 and the key is redundant.
        for (int idx = 0; idx < max; idx++) {
          if (levels.getLevelSet(idx).isCompleted() ||
            pm.getProducts().isProductOwned(StoreProducts.indexedKey(
            "levelset_key_open", idx))) {
            done++;
          }
        }

        // With zero playable sets, done and max are both 0, so this also returns true.
        if (done == max) return true;
      }
    }
    else if (id.equals("skeleton_key_master")) {
      LevelSetManager g = (LevelSetManager)getLevelSet();

      if (g != null) {
        SampleStats rep = new SampleStats(null);
        // The stats are gathered over every playable set, and the master key is redundant when
        // every counted entry has the flag.
        g.applyToRange(rep, 0, g.getPlayableSetCount());

        if (rep.countWithFlag == rep.count) return true;
      }
    }

    // Any other product name, or a missing level set, reports not unlocked.
    return false;

  }

  /**
   * Preloaded cards are child scenes, which every close of the store finishes (a video opened
   * from it too): they enter the item menu each time the store opens, as LivesScene's do.
   */
  @Override
  protected void onBeforeOpen() {
    super.onBeforeOpen();
    // The container only exists after buildItemMenu has run, so preloaded cards are skipped for
    // the text-only layouts.
    if (cachedItems != null && getMenuContainer() != null) {
      for (int i = 0, max = cachedItems.size(); i < max; i++) {
        addMenuItem((SceneNode)cachedItems.get(i));
      }
    }
  }

  @Override
  protected SceneNode createExtraNode() {
    UiScene sceneObj = getSceneContext();

    PurchaseManager pm = getSceneSession().getInputSystem();
    int state = pm.getState();

    SlotHolder menu;
    String title;

    // State 1 shows a plain message, states 2 and 3 show the items, and any other state shows a
    // message plus the code button; the text layouts get their overlay here, while buildItemMenu
    // adds its own.
    switch (state) {
      case 1:
        title = getSceneContext().getStringTable().getString(1886742894);
        menu = buildTextMenu(title, false);
        createDefaultOverlay(menu);
        break;
      case 2:
      case 3:
        menu = buildItemMenu(itemList);
        break;
      default:
        title = getSceneContext().getStringTable().getString(1886742886);
        menu = buildTextMenu(title, true);
        createDefaultOverlay(menu);
    }

    // The title paint is applied whichever layout was chosen.
    applyTitlePaint(sceneObj.createFrameElement(1886745187));

    return menu;
  }

  /**
   * Handles the store's own buttons when the default handling did not consume the item.
   */
  @Override
  protected boolean shouldDismiss(SceneNode item) {
    // The store's own handling runs only for items the default handling did not consume, and the
    // returned value is never changed by it.
    boolean stop = super.shouldDismiss(item);
    if (!stop) {
      PurchaseManager pm = getSceneSession().getInputSystem();
      // The code button and the item with the restore frame constant start a restore; an item with
      // the enter-code frame constant calls onStop instead.
      if (item != codeButton && item.getId() != 1919251314) {
        if (item.getId() == 1886741359) {
          pm.onStop();
        }
      }
      else {
        pm.beginRestore();
      }
    }
    return stop;
  }

}
