/*
 * Links one vertex and one fragment shader into a GL program and discovers the inputs it exposes.
 * link compiles either shader if its handle is 0, links, stores the program handle and then runs
 * initAttributes, which records vertex attribute locations with usage codes and, through
 * collectUniforms, creates a renderer-side ShaderAttribute for each uniform found. use makes the
 * program current, reports the attribute count to the renderer, enables every collected uniform
 * object and counts the draw.
 */
package app.render2;

import android.opengl.GLES20;
import ads.util.ArrayOps;
import ads.util.IntBlockList;
import ads.util.ObjectBlockList;
import app.buffer2.IntSlot;
import log.Log;

public class ShaderProgram implements IntSlot
{
	protected ShaderAttribute[] attributes;
	
	//locations of attributes to enable/disable before each draw call
	int attribLocations[];
	
	/**
	 * Parallel to attribLocations: 1 position, 2 normal, 3 color, 5 for each texture coordinate.
	 */
	int attribUsages[];
	
	//program fields
	int handle = 0;
	/**
	 * Starts at -1 so the first use brings it to 0.
	 */
	int drawCount = -1;
	
	private final TexturedRenderer context;
	
	final VertexShader vertexShader;
	final FragmentShader fragmentShader;

	public ShaderProgram(TexturedRenderer context, VertexShader vertexShader, 
		FragmentShader fragmentShader)
	{
		this.context = context;
		
		this.vertexShader = vertexShader;
		this.fragmentShader = fragmentShader;
	}
	
	private void collectUniforms(GlRenderer renderer, ObjectBlockList attribs)
	{
		//standard vertex program uniforms
		final GlWrapper gl = renderer.gl;
		// A location of -1 means the program has no active uniform of that name, so no object is
		// added for it.
		int a = locate(gl, "u_MVMatrix");
		if(a != -1)
		{
			attribs.add(renderer.new ModelViewUniform(a));
		}
		a = locate(gl, "u_MVPMatrix");
		if(a != -1)
		{
			attribs.add(renderer.new ProjectionUniform(a));
		}
		a = locate(gl, "u_DrawColor");
		if(a != -1)
		{
			attribs.add(renderer.new FogUniform(a));
		}
		
		//add texture data for each of the program's textures
		final int maxTex = context.getTextureUnits();
		for (int texIndex = 0; texIndex < maxTex; texIndex++) 
		{
			if (Shader.texMatrixNames != null)
			{
				a = locate(gl, Shader.texMatrixNames[texIndex]);
				if(a != -1)
				{
					attribs.add(renderer.new TextureTransformUniform(a, texIndex));
				}
			}
			a = locate(gl, Shader.texSamplerNames[texIndex]);
			if (a != -1)
			{
				attribs.add(renderer.new ConstantUniform(a, texIndex));
			}
			a = locate(gl, Shader.texEnvNames[texIndex]);
			if (a != -1)
			{
				attribs.add(renderer.new TextureMatrixUniform(a, texIndex));
			}
		}

		a = locate(gl, "u_Lights");
		if (a != -1)
		{
			attribs.add(renderer.new ColorUniform(a));
		}
		a = locate(gl, "u_Material");
		if (a != -1)
		{
			attribs.add(renderer.new LightUniform(a));
		}
		a = locate(gl, "u_AlphaThreshold");
		if(a != -1)
		{
			attribs.add(renderer.new TextureUniform(a));
		}
		a = locate(gl, "u_FogMode");
		if(a != -1)
		{
			// The fog object also receives the u_FogData and u_FogColor locations, either of which
			// can be -1.
			attribs.add(renderer.new MaterialUniform(a, 
				locate(gl, "u_FogData"), 
				locate(gl, "u_FogColor")));
		}
	}
	
	private int locate(GlWrapper gl, String name)
	{
		//names starting with "a_" are vertex attributes, all others are uniforms
		if(name.startsWith("a_"))
		{
			return gl.getAttribLocation(handle, name);
		}
		else
		{
			return gl.getUniformLocation(handle, name);
		}
	}
	
	private int[] locateAll(GlWrapper gl, String names[])
	{
		int location;
		final int len = names.length;
		int copy[] = new int[len];
		int i;
		for(i = 0; i < len; i++)
		{
			location = locate(gl, names[i]);
			// Scanning stops at the first missing name, so only a leading run is kept: if names[0]
			// and names[1] resolve but names[2] does not, a two-element array results, and if
			// names[0] fails the result is null.
			if(location == -1)
				break;
			
			copy[i] = location;
		}
		if(i == 0)
		{
			return null;
		}
		final int subset[] = new int[i];
		return ArrayOps.copyIntsInto(copy, subset);
	}
	
	private void initAttributes(GlRenderer renderer)
	{
		final GlWrapper gl = renderer.gl;
		
		final ObjectBlockList attribs = new ObjectBlockList(4, 8);
		
		//integer status identifiers for each bound attribute, used
		//to check batch contents and bind params
		final IntBlockList loc = new IntBlockList(4, 4), 
			usage = new IntBlockList(4, 4);
		int a = locate(gl, "a_Position");
		if(a != -1)
		{
			loc.add(a);
			usage.add(1);
		}
		a = locate(gl, "a_Normal");
		if(a != -1)
		{
			loc.add(a);
			usage.add(2);
		}
		a = locate(gl, "a_Color");
		if(a != -1)
		{
			loc.add(a);
			usage.add(3);
		}

		final int texCoordAttribs[] = 
			locateAll(gl, VertexShader.TEX_COORD_ATTRIBS);
		if(texCoordAttribs != null)
		{
			loc.addAll(texCoordAttribs);
			for(int i = 0; i < texCoordAttribs.length; i++)
			{
				usage.add(5);
			}
		}
		
		//initialize attribute array
		attribLocations = loc.toArray();
		attribUsages = usage.toArray();
		collectUniforms(renderer, attribs);
		
		// Sized from the collected list so use and disableAttributes iterate exactly the uniforms
		// found.
		attributes = new ShaderAttribute[attribs.size()];
		attribs.copyTo(attributes);
	}
	
	@Override
	public void setResult(int handle)
	{
		this.handle = handle;
	}
	public final boolean isLoaded()
	{
		return handle != 0;
	}
	
	protected int link(GlRenderer renderer)
	{
		final GlWrapper gl = renderer.gl;
		
		//load GLSL shader programs
		int vertexHandle = vertexShader.nextValue();
		// Shaders are shared across programs, so a shader compiled for an earlier program is
		// reused instead of recompiled.
		if(vertexHandle == 0)
			vertexHandle = vertexShader.loadShader(gl);
		
		int fragmentHandle = fragmentShader.nextValue();
		if(fragmentHandle == 0)
			fragmentHandle = fragmentShader.loadShader(gl);
		
		//create program instance
		int programHandle = gl.createProgram();
		if(programHandle == 0)
		{
			Log.failIllegalArgument("ShaderProgram", "load", "Could not create program!");
		}
		else
		{
			//bind shaders to program
			gl.attachShader(programHandle, vertexHandle);
			gl.attachShader(programHandle, fragmentHandle);
			
			//link GL program
			gl.linkProgram(programHandle);
			
			//check for errors
			final int linked[] = new int[1];
			gl.getProgramiv(programHandle, GLES20.GL_LINK_STATUS, linked, 0);
			// On link failure the program is deleted and the handle reset to 0 so isLoaded reports
			// false.
			if (linked[0] != 1)
			{
				//error
				final String message = gl.getProgramInfoLog(programHandle);
				gl.deleteProgram(programHandle);
				Log.failIllegalArgument("ShaderProgram", "load", "Could not link program: "+message);
				programHandle = 0;
			}
		}
		
		//initialize program
		setResult(programHandle);
		if(programHandle != 0)
		{
			initAttributes(renderer);
		}
		return programHandle;
	}
	
	void disableAttributes()
	{
		for(int i = 0, size = attributes.length; i < size; i++)
		{
			attributes[i].disable();
		}
	}
	
	public void use(GlRenderer renderer)
	{
		//make the program current in GL
		renderer.gl.useProgram(handle);
		// Requires a successful link: attribLocations and attributes are set only by
		// initAttributes, so calling use before that throws NullPointerException.
		renderer.setActiveAttribs(attribLocations.length);

		//re-enable bound attributes
		for(int i = 0, size = attributes.length; i < size; i++)
		{
			attributes[i].enable();
		}
		
		drawCount++;
	}

	@Override
	public final int nextValue()
	{
		return handle;
	}
}
