/*
 * Binds a shader input's GL location to enable and disable hooks that ShaderProgram calls.
 */
package app.render2;

public abstract class ShaderAttribute
{
	public final int location;
	
	public ShaderAttribute(int location)
	{
		this.location = location;
	}
	
	public abstract void enable();
	public abstract void disable();
}
