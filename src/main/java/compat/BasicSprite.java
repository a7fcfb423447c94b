/*
 * Subclass of DefaultSampling that adds no members of its own.
 */
package compat;

import app.raster.DefaultSampling;

public class BasicSprite extends DefaultSampling
{
}
