package app.layout;

/**
 * Graphics maps against its current bounds; unmap divides by their size.
 */
public interface CoordinateMapper
{
	/* can be used to map normalized float i/o to local context */
	public float mapX ( float f );
	public float unmapX ( float f );
	
	/* can be used to map local float i/o to normalized context */
	public float mapY ( float f );
	public float unmapY ( float f );
}
