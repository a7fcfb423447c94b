package app.scene5;

import ads.render.BitFlags;
import ads.sort.Animatable;
import ads.sort.Copyable;
import ads.sort.IntListener;
import app.resid.Named;

/**Implements common state for sprites: a name, an active flag with an optional timed switch, and the elapsed time.
 */
public abstract class BaseSprite extends BitFlags implements Animatable,Copyable	,IntListener,Named{
	private SceneNode parent;
	private int elapsed,remaining;
	private boolean looping;
	private boolean active=true;
	private final String name;
	public BaseSprite(){this((String)null);}
	public BaseSprite(BaseSprite p_other){
		super(p_other);
		name=p_other.name;
		active=p_other.active;
	}
	public BaseSprite(String p_name){
		name=p_name;
	}

	final public int getElapsed(){return elapsed;}
	public final SceneNode getParent(){return parent;}
	public final boolean isPending(boolean p_loop){
		// True while a timed switch toward the given state is counting down.
		return ((p_loop==looping)&&(remaining!=0));
	}
	protected void onStep(int p_elapsed){
	}
	public void setActive(boolean p_active){
        // elapsed restarts only on a real change, but any call cancels a pending timed switch.
        if(active!=p_active){
        	elapsed=0;
        }
        active=p_active;
        remaining=0;//Cancel a pending timed switch
	}
	/**When the countdown reaches zero the isActive() property is set to p_activated*/
	public final void setTimed(boolean p_activated,int p_timeOut){
		// A zero timeout switches at once; a negative one fires on the next onIntValue call.
		if(p_timeOut==0)
			setActive(p_activated);
		else{
			looping=p_activated;
			remaining=p_timeOut;
		}
	}
	public void setParent(SceneNode parent){
		this.parent=parent;
	}
	@Override
	public final boolean isActive(){
		return ((active));
	}
	@Override
	public final String getName(){
		return name;
	}
	@Override
	public void onIntValue(int p_delta){
		elapsed+=p_delta;
		if((remaining!=0)&&((remaining-=p_delta)<=0)){
			setActive(looping);
		}
		if(active)
			onStep(p_delta);
	}
}
