/*
 * A scene node that shows the life count and, while lives are below the maximum, a minutes:seconds
 * countdown to the next life from a LifeBank. Child 0 is an optional background sprite, child 1
 * the time label and child 2 the lives label. paint calls initLabel to create these children and
 * timeFormat, so paint has to run before onStateChanged uses them. When the bank reports a change,
 * the lives label grows and shrinks in a sine pulse and the time label is hidden until the pulse
 * ends. onBoundsChanged then lays the labels out with or without the background.
 */
package app.scene;

import ads.item.ImageFragment;
import ads.item.QuadSprite;
import ads.item.RasterImage;
import ads.item.TextLabel;
import ads.item.TrackGroup;
import ads.loader.Painter;
import ads.loader.UiScene;
import ads.request.LifeBank;
import ads.sort.ValueHolder;
import app.format.BoundedIntPart;
import app.geom3d.BoundingBox;
import app.scene5.SceneNode;
import app.transform.Transform;
import text.layout.TextLayout;

/**
 * Timer display for counting down to the next life.
 */
public class TimerLabel extends SceneNode implements Painter
{
  /**
   * Static, so setTimerFrames changes the style entries every instance uses at its next paint.
   */
  private static int leftFrameIndex = 5, rightFrameIndex = 4;

  private final LifeBank clock;
  /**
   * blinkStart holds the elapsed time when a pulse started, or Integer.MIN_VALUE when no pulse is
   * running.
   */
  private int blinkStart, warnStart, warnEnd;
  private StringBuffer timeText = new StringBuffer();
  private BoundedIntPart timeFormat;

  public TimerLabel(MenuScreen sceneContext, int id, int serverId, LifeBank clock) {
    super(sceneContext, id, serverId);
    this.clock = clock;
    this.blinkStart = Integer.MIN_VALUE;
    this.warnStart = 500;
    // The blink window runs 500 to 1500 and is compared with the time elapsed since blinkStart.
    this.warnEnd = warnStart + 1000;
    initCapacity(3, false);
    setAt(2, 128);
  }

  public static void setTimerFrames(int left, int right) {
    leftFrameIndex = left;
    rightFrameIndex = right;
  }

  @Override
  protected void onStateChanged(int oldState) {
    super.onStateChanged(oldState);

    final LifeBank life = clock;
    final TextLabel liveLabel = (TextLabel)childAt(2);
    final TextLabel timeLabel = (TextLabel)childAt(1);
    final int lives = life.getLives();
    final StringBuffer timeText = this.timeText;

    int timeLeft;
    timeText.setLength(0);

    //See if clock was modified.
    if (life.isDirty()) {
      life.setDirty(false);
      liveLabel.setValue(life.getLives() + 1);
      //Toggle with an animation.
      blinkStart = getElapsed();
      timeLabel.setEnabled(false);
    }

    //Blink bar for a second interval.
    if (blinkStart != Integer.MIN_VALUE) {
      int runtimeTicks = getElapsed() - blinkStart;
      Transform liveWidgetTxf = liveLabel.getTransformSynced();

      // After the window ends the pulse stops, the scale is restored and the time label shows
      // again.
      if (runtimeTicks > warnEnd) {
        blinkStart = Integer.MIN_VALUE;
        liveWidgetTxf.setScaleXY(1.0f);
        timeLabel.setEnabled(true);
      }
      else if (runtimeTicks < warnStart) {
        liveWidgetTxf.setScaleXY(1.0f);
      }
      else {
        //Zoom effect with a sine.
        float t = (float)(runtimeTicks - warnStart) / (warnEnd - warnStart);
        t *= 3.1415927f;
        float scale = (float)Math.sin(t) * 1.5f + 1.0f;
        liveWidgetTxf.setScaleXY(scale);
      }
    }

    // Outside a pulse, the label value follows the index of the current lives in timeFormat and is
    // only set when it differs from the precision.
    if (blinkStart == Integer.MIN_VALUE) {
      int oldPrec = liveLabel.getPrecision();
      int idx = timeFormat.indexOfInt(lives);
      if (oldPrec != idx) liveLabel.setValue(idx);
    }

    //Show the time left until next life is awarded.
    if (lives < life.getMaxLives()) {
      timeLeft = life.timeUntilAward();
      int s, m;
      if (timeLeft != Integer.MIN_VALUE) {
        // Milliseconds are split so that s ends as whole minutes and m as the remaining seconds;
        // 125000 gives s 2 and m 5, shown as 2:05.
        s = timeLeft / 1000;
        m = s % 60;
        s /= 60;
      }
      else {
        // An unknown award time is shown as 0:00.
        s = m = 0;
      }

      timeText.append(s);
      timeText.append(':');
      if (m < 10) timeText.append('0');
      timeText.append(m);
    }

    // At full lives the buffer stays empty, so the time label is cleared.
    timeLabel.setText(timeText);
  }

  @Override
  public void paint(TrackGroup group, ValueHolder area) {
    UiScene rd = (UiScene)getOwner();
    // Without a track group there is no image or fragment, and initLabel then creates no
    // background child.
    RasterImage lineGap = group == null ? null : group.firstTypedValue();
    ImageFragment sel = group == null ? null : group.getPart(0);
    TextLayout marginLeft = rd.getEntry(leftFrameIndex);
    TextLayout marginRight = rd.getEntry(rightFrameIndex);
    initLabel(lineGap, sel, marginLeft, marginRight);
    // Left and right frame entries supply the styles of the lives and time labels.
    setAt(2, 64);
  }

  protected void initLabel(RasterImage series, ImageFragment sel,
                           TextLayout style, TextLayout style2) {
    RasterImage img = series;
    UiScene scene = (UiScene)getOwner();
    ImageFragment frame = sel;

    // The background sprite is created only when a fragment is supplied; otherwise child 0 is left
    // as it was.
    if (frame != null) {
      QuadSprite sprite = scene.newLayerBuffer();
      sprite.drawFragment(img, frame, scene.getAverageScale());
      setChildAt(0, sprite);
    }

    scene.getText();

    LifeBank clock = this.clock;
    String message = scene.getStringTable().getString(1818846821);
    // The lives format is bounded by the bank's minimum and maximum lives, as read when this
    // method runs.
    timeFormat = new BoundedIntPart(message, clock.getMinLives(), clock.getMaxLives());

    TextLabel label;

    TextLabel text = scene.getText();
    text.ensureCapacity(message.length());
    text.attach(timeFormat, style, 36);
    setChildAt(2, text);

    label = scene.getText();
    label.attach(null, style2, 36);
    setChildAt(1, label);
  }

  @Override
  protected void onBoundsChanged(BoundingBox box) {
    SceneNode bg = childAt(0);
    TextLabel liveWidget = (TextLabel)childAt(2);
    TextLabel timeWidget = (TextLabel)childAt(1);
    BoundingBox bb = liveWidget.getBoundsNode();
    BoundingBox bb2 = timeWidget.getBoundsNode();

    //Without the background the lives display is centered on the origin.
    if (bg == null) {
      if (bb2 == null) {
        float xOrigin = (0.0f - bb.getSizeX() / 2.0f);
        liveWidget.getTransformSynced().setTranslation(xOrigin, 0, 0);
      }
      else {
        // The gap is half the width of 'M'; with gap 10, lives width 40 and time width 30, the
        // lives center is -25 and the time center 20, leaving exactly 10 between them.
        float gap = liveWidget.getRenderer().charWidth('M') / 2.0f;
        float liveXpos = (0.0f - gap / 2.0f) - (bb.getSizeX() / 2.0f);
        float timeXpos = (0.0f + gap / 2.0f) + (bb2.getSizeX() / 2.0f);
        liveWidget.getTransformSynced().setTranslation(liveXpos, 0, 0);
        timeWidget.getTransformSynced().setTranslation(timeXpos, 0, 0);
      }
    }
    else {
      liveWidget.getTransformSynced().setTranslation(0, 0, 0);
      if (bb2 != null) {
        BoundingBox liveBox = bg.getBoundsNode();
        // With a background, the time label is moved so that its top edge lines up with the
        // background's top edge.
        float ypos = (0.0f + liveBox.maxY) - bb2.maxY;
        timeWidget.getTransformSynced().setTranslation(0, ypos, 0);
      }
    }

  } //onBoundsChanged

}
