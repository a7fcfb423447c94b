/*
 * Holds a vertex buffer's arrays grouped by their state value, plus an optional overall transform,
 * per-slot auxiliary transforms, a packed ARGB color and a chain of BufferLink objects.
 * insertArray keeps the arrays ordered by state and updates the matching bit in slot 1, and
 * indexOfArray uses the same grouping for lookup. Every store or release of an array passes
 * through RefUtil.swapItem with this buffer as owner. Mutations call markChanged, which bumps
 * version.
 */
package app.element;

import app.layout.ColorUtil;
import app.refs.RefUtil;
import app.transform.ScaleTransform;
import app.transform.Transform;
import ads.sort.CloneUtil;
import log.Log;

public class VertexBuffer2 extends BaseDrawable {

	/**
	 * Head of the link chain; setFirstLink also sets flag 256 to whether a head exists.
	 */
	private BufferLink firstLink;

	/**
	 * Packed ARGB with alpha in the top byte.
	 */
	protected int color;

	protected int vertexCount;

	/**
	 * Ordered by state as insertArray builds it, so arrays with the same state sit next to each
	 * other.
	 */
	protected VertexArray[] arrays;

	/** overall vertex buffer transform */
	protected ScaleTransform ownBuffer;

	/** auxiliary buffers */
	protected ScaleTransform[] auxBuffers;

	// how many aux buffers are nontrivial
	protected short count;

	/**
	 * Bumped by markChanged on every change; being a short, it wraps after 32767.
	 */
	short version;

	protected VertexBuffer2(RenderContext gd, int flags) {
		super(gd, 406);
		this.arrays = createArrays(0);
		set(flags | 0x20);
		this.color = 0xFFFFFFFF; // neutral
	}

	protected VertexBuffer2(VertexBuffer2 original) {
		super(original);
		this.arrays = createArrays(original.arrays.length);
		for (int i = 0; i < this.arrays.length; i++) {
			this.arrays[i] = (VertexArray) RefUtil.swapItem(this,
					original.arrays[i], this.arrays[i]);
		}
		// Both kinds of transform are cloned through CloneUtil. Arrays are clones only when the
		// copy is made through cloneWithArrays.
		this.ownBuffer = (ScaleTransform) CloneUtil.cloneItem(original.ownBuffer);
		if (original.auxBuffers != null) {
			allocateAuxBuffers();
			for (int i = 0; i < this.auxBuffers.length; i++) {
				this.auxBuffers[i] = (ScaleTransform) CloneUtil
						.cloneItem(original.auxBuffers[i]);
			}
		}
		this.count = original.count;
		this.color = original.color;
		markChanged();
		this.vertexCount = original.vertexCount;
	}

	private void allocateAuxBuffers() {
		// One auxiliary slot per texture unit of the renderer. The non-identity count starts again
		// at zero.
		this.auxBuffers = new ScaleTransform[getMaxVertices()];
		this.count = 0;
	}

	private boolean containsLink(BufferLink link) {
		for (BufferLink link2 = this.firstLink; link2 != null; link2 = link2
				.getNext()) {
			if (link2 == link) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the caller's own instance a. A null or identity b resets a (a null a stays null);
	 * otherwise a is created if needed and b is applied to it.
	 */
	private static ScaleTransform assignBuffer(ScaleTransform a,
			ScaleTransform b) {
		if (b == null || b.isIdentity()) {
			if (a != null) {
				a.reset();
			}
			return a;
		}
		if (a == null) {
			a = new ScaleTransform();
		}
		a.applyTransform(b);
		return a;
	}

	public static VertexBuffer2 cloneOrNull(VertexBuffer2 buffer, boolean flag) {
		if (buffer == null) {
			return null;
		}
		return buffer.cloneWithArrays(flag);
	}

	static VertexBuffer2 setFirstArrayType(VertexBuffer2 buffer,
			int componentCount) {
		// Works on a clone, so the buffer passed in is left unchanged. The first array is relaid
		// out only when it is interleaved, its type is not 4, and its type differs from
		// componentCount.
		buffer = cloneOrNull(buffer, true);

		VertexArray array = buffer.getInterleavedArray();
		if (array == null)
			return buffer;
		if (array.type == 4)
			return buffer;
		if (array.type == componentCount)
			return buffer;
		array.setLayout(componentCount, array.getComponentCount(),
				array.getVertexCount());
		return buffer;
	}

	/**
	 * Returns the first active link; addLink leaves only its newest link active.
	 */
	private BufferLink findDirtyLink() {
		for (BufferLink link = this.firstLink; link != null; link = link.getNext()) {
			if (link.isActive()) {
				return link;
			}
		}
		return null;
	}

	/**
	 * Maps a type to a single bit for slot 1. Type 5 shifts by bufferSize; for example, bufferSize
	 * 2 gives 64 << 2 = 256.
	 */
	public static int sizeForType(int type, int bufferSize) {
		switch (type) {
		default:
			return 1;
		case 3:
			return 4;
		case 2:
			return 2;
		case 6:
			return 8;
		case 7:
			return 16;
		case 4:
			return 32;
		case 5:
			return 64 << bufferSize;
		}
	}

	public final int addVertexCount(int count) {
		return this.vertexCount += count;
	}

	public final void markChanged() {
		this.version++;
	}

	public boolean isDirect() {
		return false;
	}

	protected boolean supportsDirectAccess() {
		return false;
	}

	public void releaseBuffers() {
		if (this.ownBuffer != null) {
			// Before the overall transform is dropped, state 1 and state 2 arrays are rewritten by
			// updateArray; state 1 data is read with ownBuffer applied.
			updateArray(1);
			updateArray(2);
			this.setOwnBuffer(null);
			this.ownBuffer = null;
		}
	}

	protected VertexArray[] createArrays(int length) {
		return new VertexArray[length];
	}

	public void onBind() {
	}

	public void removeLink(BufferLink link) {
		// If the removed link was active, its predecessor becomes active. Removing an active head
		// leaves no link active.
		if (containsLink(link)) {
			BufferLink link2 = findPrevLink(link);
			if (link.isActive()) {
				link.setActive(false);
				if (link2 != null) {
					link2.setActive(true);
				}
			}
			if (link2 == null) {
				this.firstLink = link.getNext();
			} else {
				link2.setNext(link.getNext());
			}
			link.setNext(null);
		}
	}

	protected void clearArrays() {
		for (int i = 0; i < this.arrays.length; i++) {
			this.arrays[i] = (VertexArray) RefUtil.swapItem(this, null,
					this.arrays[i]);
		}
		this.arrays = createArrays(0);
	}

	/**
	 * Used only when the base class does not handle the property. 18 replaces RGB and keeps alpha;
	 * 19 sets alpha from arr[0], so 0.5 gives (int)127.5 = 127 and keeps RGB.
	 */
	@Override
	public boolean fill(int property, float[] arr) {
		boolean result = super.fill(property, arr);
		if (!result) {
			switch (property) {
			case 18:
				setColor(ColorUtil.packFloats(0, arr, 0)
						| (this.color & -0x1000000));
				return true;

			case 19:
				setColor((((int) (arr[0] * 255)) << 24) | (this.color & 0xFFFFFF));
				return true;
			}
		}
		return result;
	}

	public void setColor(int color) {
		this.color = color;
		markChanged();
	}

	@Override
	protected int initialSize() {
		return 2;
	}

	public void setDataDirect(int index, float[] arr, int v1, int v2) {
		Log.fail("VtxBuffer", "setData",
				"Direct data setting is not supported by this VtxBuffer.");
	}

	public void setInterleavedDirect() {
		Log.fail(
				"VtxBuffer",
				"setInterleaved",
				"Direct vertex buffer setting is not supported on this platform.");
	}

	public void setOwnBuffer(ScaleTransform buffer) {
		this.ownBuffer = assignBuffer(this.ownBuffer, buffer);
		markChanged();
	}

	public void setFirstLink(BufferLink link) {
		this.firstLink = link;
		assign(256, link != null);
	}

	public void setAuxBuffer(int index, ScaleTransform buffer) {
		if (this.auxBuffers == null) {
			allocateAuxBuffers();
		}
		// The count loses the old slot's contribution and gains the new one, so it always equals
		// the number of non-identity slots.
		if (this.auxBuffers[index] != null
				&& !this.auxBuffers[index].isIdentity()) {
			this.count--;
		}
		this.auxBuffers[index] = assignBuffer(this.auxBuffers[index], buffer);
		if (this.auxBuffers[index] != null
				&& !this.auxBuffers[index].isIdentity()) {
			this.count++;
		}
		markChanged();
	}

	/**
	 * Walks the runs of equal state, with indexInState counting the place inside a run. A state
	 * greater than componentCount means no match exists, so the array is inserted there. A match
	 * on state and position replaces the array, or removes it when array is null. Otherwise the
	 * array is appended. Example: states [1,2,2,3] with componentCount 2 replace at position 1 but
	 * insert before 3 at position 2. Position -1 never matches.
	 */
	public final void insertArray(int componentCount, int position,
			VertexArray array) {
		if (array != null)
			array.ensureState(componentCount);

		markChanged();

		int counter = 0;
		int lastAux = -1;
		// index among consecutive arrays of the same state
		int indexInState = 0;
		while (counter < this.arrays.length) {
			VertexArray current = this.arrays[counter];
			int state = current.state;
			if (state == lastAux) {
				indexInState++;// consecutive buffer
			} else {
				if (state > componentCount) {
					// Insert componentCount array
					if (array != null) {
						VertexArray[] tmp = createArrays(this.arrays.length + 1);
						System.arraycopy(this.arrays, 0, tmp, 0, counter);
						System.arraycopy(this.arrays, counter, tmp, counter + 1,
								this.arrays.length - counter);
						tmp[counter] = (VertexArray) RefUtil.swapItem(this,
								array, null);
						this.arrays = tmp;
					}
					assignAt(1, sizeForType(componentCount, position == -1 ? indexInState
							: position), array != null);
					return;
				}
				indexInState = 0;
			}
			if ((state == componentCount) && (indexInState == position)) {
				// Replace or remove the matching array
				if (array != null) {
					if (array != current) {
						this.arrays[counter] = (VertexArray) RefUtil.swapItem(
								this, array, current);
					}
				} else {
					VertexArray[] tmp = createArrays(this.arrays.length - 1);
					System.arraycopy(this.arrays, 0, tmp, 0, counter);
					System.arraycopy(this.arrays, counter + 1, tmp, counter,
							this.arrays.length - counter - 1);
					RefUtil.swapItem(this, null, this.arrays[counter]);
					this.arrays = tmp;
				}
				assignAt(1, sizeForType(componentCount, position == -1 ? counter
						: position), array != null);
				return;
			}
			counter++;
			lastAux = state;
		}

		if ((array != null)
				&& (this.arrays.length == 0 || this.arrays[this.arrays.length - 1] != array)) {
			VertexArray[] tmp = createArrays(this.arrays.length + 1);
			if (this.arrays.length > 0) {
				System.arraycopy(this.arrays, 0, tmp, 0, this.arrays.length);
			}
			tmp[(this.arrays.length)] = (VertexArray) RefUtil.swapItem(this,
					array, null);
			this.arrays = tmp;
			assignAt(1, sizeForType(componentCount, position == -1 ? 0
					: position), true);
		}
	}

	public final void addArray(int state, VertexArray array) {
		insertArray(state, 0, array);
	}

	public void applyMatrix(Transform transform) {
		// Only arrays with state 1 or 2 receive the transform, and the overall transform is
		// composed with it.
		for (int counter = 0; counter < this.arrays.length; counter++) {
			VertexArray array = this.arrays[counter];
			switch (array.state) {
			case 1:
			case 2:
				array.upload(transform);
				break;
			}
		}
		if (this.ownBuffer != null) {
			this.ownBuffer.composeWith(1, transform);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		clearArrays();
	}

	public void addLink(BufferLink link, boolean flag) {
		// Links already in the chain are ignored. A new link goes after the active link, takes
		// over as the only active link, and becomes the chain's end.
		if (!containsLink(link)) {
			BufferLink lastLink = findDirtyLink();
			if (lastLink == null) {
				this.firstLink = link;
			} else {
				lastLink.setNext(link);
				lastLink.setActive(false);
			}
			link.setNext(null);
			link.setActive(true);
		}
	}

	/**
	 * Copies the buffer, then replaces each array in the copy with a CloneUtil clone.
	 */
	protected final VertexBuffer2 cloneWithArrays(boolean flag) {
		VertexBuffer2 buffer = (VertexBuffer2) copy();
		buffer.cloneArrays();
		return buffer;
	}

	protected void cloneArrays() {
		for (int i = 0; i < this.arrays.length; i++) {
			VertexArray original = this.arrays[i];
			VertexArray copy = (VertexArray) CloneUtil.cloneItem(original);
			this.arrays[i] = ((VertexArray) RefUtil.swapItem(this, copy,
					original));
		}
	}

	public void clearAll() {
		clearArrays();
		if (this.ownBuffer != null) {
			setOwnBuffer(null);
		}
		if (this.auxBuffers != null) {
			for (int i = 0; i < this.auxBuffers.length; i++) {
				if (this.auxBuffers[i] == null) {
					continue;
				}
				setAuxBuffer(i, null);
			}
		}
	}

	public int byteSize() {
		// vertexCount times the summed stride of all arrays.
		return this.vertexCount * countBytes(true);
	}

	/**
	 * Returns byteSize only if the added vertices still fit the first array's vertex count.
	 * Example: with 10 vertices and a first array of 16, adding 6 fits and adding 7 returns -1.
	 */
	public final int sizeIfFits(int vertices) {
		if (this.vertexCount + vertices <= getFirstArrayStride()) {
			return byteSize();
		}
		return -1;
	}

	public final int getArrayCount() {
		return this.arrays.length;
	}

	public final int getVertexCount() {
		return this.vertexCount;
	}

	public int countBytes(boolean bySize) {
		int result = 0;
		for (int i = 0; i < this.arrays.length; i++) {
			result += this.arrays[i].computeStride(bySize);
		}
		return result;
	}

	protected final int getMaxVertices() {
		return getRenderer().getTextureUnits();
	}

	public final int getFirstArrayStride() {
		if (this.arrays.length > 0) {
			VertexArray array = this.arrays[0];
			if (array != null) {
				return array.getVertexCount();
			}
		}
		return 0;
	}

	public final VertexArray getInterleavedArray() {
		if (this.arrays.length == 0) {
			return null;
		}
		VertexArray array = this.arrays[0];
		if (array != null && array.state == 1) {
			return array;
		}
		return null;
	}

	public final ScaleTransform getOwnBuffer() {
		return this.ownBuffer;
	}

	/**
	 * Reads the array's float data, then either writes it directly (array type 4) or replaces
	 * position 0 of that state with a new array built by the context.
	 */
	protected void updateArray(int type) {
		VertexArray array = findArrayByType(type);
		if (array == null) {
			return;
		}
		float[] data = getFloatData(type);
		if (array.getType() == 4) {
			setDataDirect(0, data, 0, getFirstArrayStride());
			return;
		}
		addArray(type, getContext().createArrayFromData(type, data,
				array.getComponentCount(), array.getName()));
	}

	/**
	 * Returns null both for the head and for a link that is not in the chain.
	 */
	public BufferLink findPrevLink(BufferLink link) {
		BufferLink link2 = this.firstLink;
		if (link == this.firstLink) {
			return null;
		}
		while (link2 != null) {
			BufferLink next = link2.getNext();
			if (next == link) {
				return link2;
			}
			link2 = next;
		}
		return null;
	}

	@Override
	public Object copy() {
		return new VertexBuffer2(this);
	}

	/**
	 * Type 1 reads with ownBuffer in mode 1, type 2 reads in mode 0 without a transform, and any
	 * other type reads in mode 1 without a transform.
	 */
	public float[] getFloatData(int type) {
		VertexArray array = findArrayByType(type);
		if (array == null) {
			return null;
		}
		ScaleTransform buffer = null;
		int mode = 1;
		if (type == 1) {
			buffer = this.ownBuffer;
		} else if (type == 2) {
			mode = 0;
		}
		return array.readFloats(buffer, mode);
	}

	public final VertexArray findArrayByType(int type) {
		return findArray(type, 0);
	}

	public final VertexArray findArray(int type, int index) {
		int i = indexOfArray(type, index);
		return i == -1 ? null : this.arrays[i];
	}

	/**
	 * Counts position inside runs of equal state, as insertArray does. Example: states [1,2,2]
	 * with type 2 and index 1 give 2.
	 */
	protected final int indexOfArray(int type, int index) {
		int u = 0;
		int last = -1;
		for (int i = 0; i < this.arrays.length; i++) {
			int state = this.arrays[i].state;
			if (state == last) {
				u++;
			} else {
				u = 0;
			}
			if (state == type && u == index) {
				return i;
			}
			last = state;
		}
		return -1;
	}
}
