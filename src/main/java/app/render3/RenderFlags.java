package app.render3;

import app.element.ChildProvider;
import app.element.VertexBuffer;
import app.layout.ChannelNode;

/**
 * Turns sprite mirroring bits into vertex buffer flag bits.
 */
public abstract class RenderFlags
{
	/**
	 * Adds the vertex buffer flags that correspond to the specified mirroring
	 * flags to the specified base flags.
	 * 
	 * @param mirroringFlags
	 *            the mirroring flags of the sprite.
	 * @param flipVertices
	 *            if true, flag 2 is always added to the returned flags.
	 * @param channel
	 *            the base flags that the result starts from.
	 */
	public static int buildFlags(int mirroringFlags, boolean flipVertices,
			int channel)
	{
		int r = channel;

		// Example: buildFlags(4 | 128, false, 16) returns 16 | 2 | 64 = 82; bit 2 comes from
		// mirroring bit 4 or from flipVertices.
		if ((mirroringFlags & 4) != 0 || ((mirroringFlags & 4) == 0 && flipVertices))
			r = r | 2;

		if ((mirroringFlags & 128) != 0)
			r = r | 64;

		if ((mirroringFlags & 256) != 0)
			r = r | 32;

		if ((mirroringFlags & 32) != 0)
			r = r | 128;

		return r;
	}

	public static int buildFlagsPlain(int mirroringFlags, boolean flipVertices)
	{
		return buildFlags(mirroringFlags, flipVertices, 0);
	}

	/**
	 * Builds the flags starting from the base flags 16.
	 */
	public static int buildFlagsOffset(int mirroringFlags, boolean flipVertices)
	{
		return buildFlags(mirroringFlags, flipVertices, 16);
	}

	public static void prepareBatch(ChannelNode[] nodes)
	{
		VertexBuffer[] m = new VertexBuffer[nodes.length];

		for (int i = 0; i < m.length; i++)
		{
			nodes[i].set(524288);
			nodes[i].setAt(2, 8);
			// Every node must be a ChildProvider whose child is a VertexBuffer, or this cast
			// throws ClassCastException.
			m[i] = (VertexBuffer) ((ChildProvider) nodes[i]).getChild();
		}

		VertexBuffer.linkBuffers(m);
	}
}
