package app.scene5;

import ads.util.ObjectBlockList;
import app.listeners.ApplyListener;
import app.listeners.ApplyTarget;

/**Keeps the selection modes of a group of sprites consistent.
 * Mode 1 keeps at least one member selected, mode 2 allows several selected members,
 * any other mode allows only one selected member.
 */

public class SpriteSelectionGroup implements ApplyListener{
	private ObjectBlockList members;
	private int current,selectedCount;
	private boolean updating;
	private final int mode;

	public SpriteSelectionGroup(int p_mode,int capacity,int spread){
		mode=p_mode;
		members=new ObjectBlockList(capacity,spread);
		setCurrent(-1);
	}
	/**
	 * Modes 2 and 3 both count as selected.
	 */
	protected static boolean isSelectedState(int p_mode){return p_mode==2||p_mode==3;}
	@Override
	public boolean canApply(ApplyTarget p_item,int p_oldMode,int p_newMode){
		return( (mode!=1)||isSelectedState(p_newMode)||(!isSelectedState(p_oldMode))||(selectedCount>1));//Never deselect the last selected member
	}
	@Override
	public void apply(ApplyTarget p_item,int p_oldMode,int p_newMode){
		int i=indexOf((SceneNode)p_item);
		if(i!=-1){
			if(p_oldMode!=p_newMode){
				boolean isSelected=isSelectedState(p_newMode);
				if(!updating) setCurrent(i);
				//Update count (using new mode value)
				if(isSelected&&!isSelectedState(p_oldMode)) selectedCount++;
				else if(!isSelected&&isSelectedState(p_oldMode)) selectedCount--;
				// Mode 2 lets several members stay selected; other modes deselect the siblings.
				boolean clearSiblings=isSelected&&(mode!=2);
				if(clearSiblings){//Deselect the other members
					int k=getCount();
					updating=true;//Don't reset current
					for(int p=0;p<k;p++){
						if(p!=i&&isSelected(p))
							setSelected(p,false);
					}
					updating=false;
				}
			}
		}
	}

	/**
	 * Registers this group as a component of the item. In mode 1, the first member added is
	 * selected at once.
	 */
	public void addMember(SceneNode p_item){
		members.add(p_item);
		p_item.addComponent(this);
		if(mode==1&&getCount()==1)//Select the first member
			setSelected(0,true);
	}
	public final SceneNode getMember(int p_index){
		return (SceneNode)members.get(p_index);
	}
	public final int indexOf(SceneNode item){
		return members.indexOfFrom(item,0);
	}
	public final int getCount(){return members.size();}
	public final int getMode(){return mode;}
	public final boolean isSelected(int p_index){
		return (isSelectedState(getMember(p_index).getMode()));
	}
	public void removeMember(int p_index){
		// Also unregisters this group from the removed item.
		SceneNode item=(SceneNode)members.removeAt2(p_index);
		item.removeComponent(this);//Remove listener
	}
	public void setSelected(int p_index,boolean value){
		SceneNode item=getMember(p_index);
		if((value!=isSelectedState(item.getMode())))//Only update if different
			item.setMode(value ? 3 : 0);
	}
	public void setCurrent(int p_index){current=p_index;}
}
