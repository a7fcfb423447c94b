/*
 * Singly linked chain node with an active flag, used by VertexBuffer2.
 */
package app.element;

public interface BufferLink {
	BufferLink getNext();

	void setActive(boolean active);

	boolean isActive();

	void setNext(BufferLink next);
}
