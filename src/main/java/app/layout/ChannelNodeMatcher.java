/*
 * Filter accepting ChannelNode instances, subclasses included; null and any other object are
 * rejected.
 */
package app.layout;

import ads.sort.Filter;

public class ChannelNodeMatcher extends Filter
{
	@Override
	public boolean accepts ( Object node )
	{
		return node instanceof ChannelNode;
	}
}
