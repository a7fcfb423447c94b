/*
 * Supplies one shared factory whose arrays are typed as SceneNode, so block lists built with it
 * store nodes in SceneNode arrays.
 */
package app.scene5;

import ads.util.ArrayFactory;

/**
 * Creates SceneNode arrays.
 * 
 */
public class NodeArrayFactory implements ArrayFactory
{
private static final NodeArrayFactory instance = new NodeArrayFactory();

public static NodeArrayFactory getInstance()
{
	return instance;
}

@Override
public final Object[] newArray( int dim )
{
	return new SceneNode[ dim ];
}
}
