/*
 * Deduplicates shader objects and programs by flag bits so each variant is generated once.
 * getProgram resolves a vertex shader through findVertexShader and a fragment shader through
 * findFragmentShader, generating and registering source when no cached entry matches, then reuses
 * or creates the program pairing them. Lookups are linear scans over the block lists, and reset
 * passes each list to its IntBatcher.
 */
package app.render2;

import ads.render.FlagUtils;
import ads.util.ObjectBlockList;
import app.buffer2.IntBatcher;

public class ShaderCache
{
	private final ObjectBlockList vertexShaders = new ObjectBlockList(8, 8), 
								fragmentShaders = new ObjectBlockList(8, 8), 
								programs = new ObjectBlockList(8, 8);
	private final TexturedRenderer context;
	
	protected final IntBatcher vertexStore, texturePool, programStore;

	public ShaderCache(TexturedRenderer renderer)
	{
		context = renderer;
		
		vertexStore = new IntBatcher(context, 2, 0);
		texturePool = new IntBatcher(context, 3, 0);
		programStore = new IntBatcher(context, 2, 0);
	}
	
	public FragmentShader newFragmentShader(String source, String label, int flags, 
			int surfData[], int surfOffset)
	{
		final FragmentShader shader = 
			new FragmentShader(source, flags, surfData, surfOffset);
		shader.setLabel(label);
		// Registers without checking for an equivalent entry; findFragmentShader performs that
		// lookup before calling here.
		fragmentShaders.add(shader);
		return shader;
	}
	public VertexShader newVertexShader(String source, String label, int flags)
	{
		final VertexShader shader = new VertexShader(source, flags);
		shader.setLabel(label);
		vertexShaders.add(shader);
		return shader;
	}
	
	public FragmentShader findFragmentShader(int flags, int surfData[], int surfOffset)
	{
		//attempt to find an existing fragment program variant
		FragmentShader shader = null;
		final int size = fragmentShaders.size();
		for(int i = 0; i < size; i++)
		{
			shader = (FragmentShader)fragmentShaders.get(i);
			if(shader.matches(flags, surfData, surfOffset))
				break;
			
			// Clearing on each mismatch leaves shader non-null after the loop only when a match
			// broke out of it.
			shader = null;
		}
		
		//shader not found, create a new one
		if(shader == null)
		{
			final String label = FragmentShader.getFragmentName(flags);
			// The generated source is built for 2 texture layers.
			shader = newFragmentShader(
				FragmentShader.buildFragmentSource(flags, 2, surfData, surfOffset), 
				label, flags, surfData, surfOffset);
		}
		return shader;
	}
	public ShaderProgram getProgram(int vertexFlags, int fragmentFlags, int numLights, 
			int surfData[], int surfOffset)
	{
		//light shader?
		if(numLights > 0)
		{
			// Light flags derive from numLights via MathUtil.lightBits, so the vertex variant
			// differs per light count.
			vertexFlags |= VertexShader.lightFlags(numLights) | vertexFlags;
		}
		
		final VertexShader vertexShader = 
			findVertexShader(vertexFlags);
		final FragmentShader fragmentShader = 
			findFragmentShader(fragmentFlags, surfData, surfOffset);
		
		//shader program has not been created yet?
		ShaderProgram program = findProgram(vertexShader, fragmentShader);
		if(program == null)
		{
			program = new ShaderProgram(context, vertexShader, fragmentShader);
			programs.add(program);
		}
		return program;
	}

	public ShaderProgram findProgram(VertexShader vertex, FragmentShader fragment)
	{
		int i;
		final int size = programs.size();
		ShaderProgram program;
		for(i = 0; i < size; i++)
		{
			program = (ShaderProgram)programs.get(i);
			// Identity comparison suffices because the find methods return the cached shader
			// instances, so equal variants share one object.
			if(program.vertexShader == vertex && 
					program.fragmentShader == fragment)
			{
				return program;
			}
		}
		return null;
	}
	public VertexShader findVertexShader(int vertexFlags)
	{
		//attempt to find an existing vertex program variant
		VertexShader shader = 
			(VertexShader)FlagUtils.findMatch(
					vertexShaders, vertexFlags, 3);
		
		//shader not found, create a new one
		if(shader == null)
		{
			// Arguments 2 and 8 are the texture layer and light counts that the variant name and
			// source are built for.
			final String label = VertexShader.variantName(vertexFlags, 
					2, 8);
			shader = newVertexShader(
				VertexShader.source(vertexFlags, 2, 8), 
				label, vertexFlags);
		}
		return shader;
	}
	
	public void reset()
	{
		//hand each cached list to its pool
		resetPool(vertexStore, vertexShaders);
		resetPool(texturePool, fragmentShaders);
		resetPool(programStore, programs);
	}
	public void resetPool(IntBatcher b, ObjectBlockList programs)
	{
		b.transferAll(programs, false);
	}
}
