/*
 * Holds one GLSL stage's type and source and the GL handle compiled from them. loadShader compiles
 * through compileShader and stores the result via setResult, which nextValue reports, so a handle
 * of 0 means uncompiled or failed. Helpers build array declarations sized by light and texture
 * counts.
 */
package app.render2;

import android.opengl.GLES20;
import ads.render.BitFlags;
import app.buffer2.IntSlot;
import log.Log;
import strutil.TextUtils;

public abstract class Shader extends BitFlags implements IntSlot
{
	public static final String texMatrixNames[] = 
		TextUtils.numberedStrings("u_TexMatrix", 0, 2);
	public static final String texSamplerNames[] = 
		TextUtils.numberedStrings("u_TexSampler", 0, 2);
	public static final String texEnvNames[] = 
		TextUtils.numberedStrings("u_TexEnvironment", 0, 2);
	
	private final int type;
	private final String source;
	
	private int handle;
	
	public Shader(int type, String source, int flagBits)
	{
		this.type = type;
		this.source = source;
		set(flagBits);
	}
	
	/**
	 * Creates, sources and compiles a shader; on failure it reports through
	 * Log.failIllegalArgument and, if that returns, yields 0, and on a compile failure the shader
	 * is deleted first.
	 */
	protected static int compileShader(GlWrapper gl, int type, String source)
	{
		final int handle = gl.createShader(type);
		if(handle == 0)
		{
			Log.failIllegalArgument("Shader", "compile", 
				"Could not create shader "+type);
			return 0;
		}
		gl.shaderSource(handle, source);
		gl.compileShader(handle);
		
		//check for errors
		final int compiled[] = new int[1];
		gl.getShaderiv(handle, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if(compiled[0] == 0)
		{
			//error
			final String message = gl.getShaderInfoLog(handle);
			gl.deleteShader(handle);
			Log.failIllegalArgument("Shader", "compile", 
				"Could not compile shader "+type+": "+message+"\n"+source);
			return 0;
		}
		return handle;
	}
	protected static String lightsUniform(int numLights)
	{
		// Each light takes four vec4 slots, so 8 lights give "vec4 u_Lights[32]".
		return "vec4 u_Lights["+(numLights * 4)+"]";
	}
	protected static String texCoordVarying(int numTextures)
	{
		return "vec2 v_TexCoord["+numTextures+"]";
	}
	
	protected int loadShader(GlWrapper gl)
	{
		setResult(compileShader(gl, type, source));
		return handle;
	}
	
	public void setLabel(String label)
	{
		//stub
	}
	
	@Override
	public void setResult(int handle)
	{
		this.handle = handle;
	}
	@Override
	public final int nextValue()
	{
		return handle;
	}
}
