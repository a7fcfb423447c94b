/*
 * Binds one button to one social account entry and listens to that entry's session. Its id decides
 * its role: equal to the entry's sign-in subtype makes it a toggle whose value shows 1 when signed
 * in and 0 when not, and equal to the home subtype makes it open the entry's home.
 * refreshSignedState brings the toggle back into line with the entry's active state when the root
 * child is set and when session states 0 to 2 arrive.
 */
package app.scene;

import ads.loader.ItemData;
import app.account.AbstractSocialView;
import app.account.ScreenHandler;
import app.account.ScreenState;
import app.property.PropertyBag;
import app.scene5.SceneNode;

public class SignInToggleButton
  extends SceneBase
  implements ScreenHandler
{
  private boolean signedIn;
  private AbstractSocialView signInEntry;
  
  public SignInToggleButton(MenuScreen paramSceneContext, int paramInt1, int paramInt2, ItemData paramItemData, AbstractSocialView paramAbstractSocialView)
  {
    super(paramSceneContext, paramInt1, paramInt2, paramItemData);
    setEntry(paramAbstractSocialView);
  }
  
  protected final boolean isSignInButton()
  {
    int i = second();
    // This reads the entry, so it needs a non-null signInEntry.
    int j = this.signInEntry.getPropertyBag().getInt("BUTTON_SUBTYPE_SIGNIN");
    return i == j;
  }
  
  public void setEntry(AbstractSocialView paramAbstractSocialView)
  {
    this.signInEntry = paramAbstractSocialView;
    if (paramAbstractSocialView != null) {
      paramAbstractSocialView.getSession().addListener(this);
    }
  }
  
  protected void setSignedIn(boolean paramBoolean)
  {
    this.signedIn = paramBoolean;
    // Keeps the widget value in step with the flag: 1 for signed in, 0 for signed out.
    setValue(paramBoolean ? 1 : 0);
  }
  
  public void refreshSignedState()
  {
    // Flips only on a mismatch, so after this call signedIn equals the entry's isActive value.
    if ((this.signInEntry != null) && (isSignInButton()) && (this.signedIn != this.signInEntry.isActive())) {
      setSignedIn(this.signedIn ^ true);
    }
  }
  
  public void handleState(ScreenState paramScreenState)
  {
    if (isSignInButton())
    {
      int i = paramScreenState.index;
      if ((i == 0) || (i == 1) || (i == 2)) {
        refreshSignedState();
      }
    }
  }
  
  protected void onDestroy()
  {
    super.onDestroy();
    if (this.signInEntry != null) {
      this.signInEntry.getSession().removeListener(this);
    }
  }
  
  @Override
  public void setRootChild(SceneNode paramSceneNode)
  {
    super.setRootChild(paramSceneNode);
    refreshSignedState();
  }
  
  @Override
  protected void onModeChanged(int paramInt1, int paramInt2)
  {
    super.onModeChanged(paramInt1, paramInt2);
    if (paramInt2 == 2) {
      if (this.signInEntry != null)
      {
        PropertyBag localPropertyBag = this.signInEntry.getPropertyBag();
        if (isSignInButton())
        {
          boolean bool;
          // Shows the new state at once. An active entry goes busy and shows 0, and an idle one
          // goes waiting and shows 1. If the entry is neither, the tap is ignored, and later
          // session states correct the display through refreshSignedState.
          if (this.signInEntry.isActive())
          {
            this.signInEntry.setBusy();
            bool = false;
          }
          else
          {
            if (!this.signInEntry.isIdle()) {
              return;
            }
            this.signInEntry.setWaiting();
            bool = true;
          }
          setSignedIn(bool);
        }
        else if (second() == localPropertyBag.getInt("BUTTON_SUBTYPE_HOME"))
        {
          this.signInEntry.openHome();
        }
      }
    }
  }
}
