/*
 * Declares index-based access to a node's children: add, remove, fetch, count.
 */
package app.scene5;

public interface ChildContainer
{
public void removeChild( SceneNode node );

public void addChild( SceneNode node );

public SceneNode getChild( int idx );

public int childCount();
}
