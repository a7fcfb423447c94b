/*
 * A named element with an owning Container, an id and an attachment, built on MutablePair's state.
 * Each constructor except the copy constructor sets a default id and flag value 3. destroy runs
 * the onDestroy hook, destroys a Disposable attachment and sets flag 4, which isActive then
 * reports. Int values received as an IntListener go to the onStateChanged hook.
 */
package ads.view;

import app.resid.HasId;
import app.resid.Named;
import app.resid.ResourceIds;
import ads.sort.Disposable;
import ads.sort.IntListener;
import ads.collections.MutablePair;

public class Element extends MutablePair implements HasId, Named, IntListener, Disposable, Releasable
{
	private final Container owner;
	Object attachment;
	private int nameHash;
	private String name;

	public Element(int compareMode)
	{
		this(null, compareMode, 0);
	}

	/**
	 * Shares owner, attachment, id and name with the source by reference, and passes the source on
	 * to MutablePair's constructor.
	 */
	public Element(Element sourceElement)
	{
		super(sourceElement);
		owner = sourceElement.owner;
		attachment = sourceElement.attachment;
		nameHash = sourceElement.nameHash;
		name = sourceElement.name;
	}

	public Element(Container owner, int compareMode)
	{
		this(owner, compareMode, 0);
	}

	public Element(Container owner, int compareMode, int disposeMode)
	{
		super(compareMode, disposeMode);
		this.owner = owner;

		// Fixed default id, returned by getId until setNameHash or updateNameHash replaces it.
		nameHash = 589505315;

		set(3);
	}

	public void appendName(String namePart)
	{
		// Does nothing while name is null, so a part appended before setName is lost.
		if(name != null) setName(name + namePart);
	}

	/**
	 * Gets the parent container.
	 *
	 * @return Returns a reference to the parent container
	 */
	public final Container getOwner()
	{
		return owner;
	}

	/**
	 * Checks whether flag 4 (set by destroy) is set.
	 *
	 * @return Returns flag value
	 */
	public final boolean isActive()
	{
		return containsAll(4);
	}

	protected void onDestroy()
	{
	}
	
	protected void onStateChanged(int state)
	{
	}

	public void setNameHash(int value)
	{
		nameHash = value;
	}

	public void updateNameHash()
	{
		setNameHash(ResourceIds.fromString(name));
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Destroys the attachment if it is disposable and marks this element
	 * with flag 4.
	 */
	@Override
	public void destroy()
	{
		onDestroy();
		
		if(attachment instanceof Disposable)
		{
			((Disposable)attachment).destroy();
			attachment = null;
		}

		set(4);
	}

	@Override
	public final String getName()
	{
		return name;
	}
	
	@Override
	public final int getId()
	{
		return nameHash;
	}

	@Override
	public Object copy()
	{
		return new Element(this);
	}
	
	@Override
	public void onIntValue(int value)
	{
		onStateChanged(value);
	}
}
