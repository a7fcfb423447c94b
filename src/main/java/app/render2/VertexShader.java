package app.render2;

import android.opengl.GLES20;
import app.element.Util3D;
import app.pixel.MathUtil;
import strutil.TextUtils;

/**
 * Flag bits: 4 per-vertex color, 64 << i texture layer i, 0x100 fog, 0x200 lighting colors taken
 * from vertex or draw color, 1024 << i light i.
 */
public class VertexShader extends Shader
{
	public static final int LIGHTS_MASK = MathUtil.lightBits(1024, 8);

    public static final String TEX_COORD_ATTRIBS[] = TextUtils.numberedStrings("a_TexCoord", 
            0, 2);
    
	public VertexShader(String source, int flagBits)
	{
		super(GLES20.GL_VERTEX_SHADER, source, flagBits);
	}
	
	/**
	 * Label built from the same flag bits that source() reads.
	 */
	public static String variantName(int flagBits, int numTextures, int numLights)
	{
		//flag 4: per-vertex color
		String fName = (flagBits & 4) != 0 ? "VS_VtxColor" : "VS_DrawColor";
		if((flagBits & Util3D.TEXTURE_FLAG_MASK) != 0)
		{
			fName += "_Tex"+MathUtil.extractField(flagBits, 64, numTextures);
		}
		
		if((flagBits & LIGHTS_MASK) != 0)
		{
			//add number of light sources
			fName += "_Lights"+MathUtil.extractField(flagBits, 1024, numLights);
		}
		return fName;
	}
	
	/**
	 * Builds GLSL source from the flag bits; numTextures and numLights bound the per-layer and
	 * per-light loops, and numLights also sizes u_Lights.
	 */
	public static String source(int flagBits, int numTextures, int numLights)
    {
	    String source = "attribute vec4 a_Position;\n";
	    source += "uniform mat4 u_MVPMatrix;\n";
	    source += "varying vec4 v_VtxColor;\n";
	    
	    //flag 4: per-vertex color
	    if ((flagBits & 4) != 0)
	    {
	        source += "attribute vec4 a_Color;\n";
	    }
	    if ((flagBits & LIGHTS_MASK) != 0)
	    {
	        //vertex light shader program variant has an additional normal
	        //vector coordinate and accepts normals and material colors as input buffers
	    	source += "attribute vec3 a_Normal;\n";
	    	source += "uniform mat4 u_MVMatrix;\n";
	    	source += "uniform "+lightsUniform(numLights)+";\n";
	    	source += "uniform vec4 u_Material[5];\n";
	    }
	    
	    source += "uniform vec4 u_DrawColor;\n";
	    if ((flagBits & Util3D.TEXTURE_FLAG_MASK) != 0)
	    {
	    	if (Shader.texMatrixNames != null)
	    	{
	    		// Only the first texture matrix is declared, and every layer is transformed by it.
	    		source += "uniform mat4 "+Shader.texMatrixNames[0]+";\n";
	    	}
	        
	    	//declare texture coordinates for each enabled texture layer
	    	source += "varying "+texCoordVarying(numTextures)+";\n";
	    	
	        //all texture coordinates are passed as a single varying array
	    	for (int texIndex = 0; texIndex < numTextures; texIndex++)
	    	{
	    		// Layer i needs bit 64 << i, e.g. layer 1 is bit 128.
	    		if ((flagBits & (64 << texIndex)) != 0)
	    		{
	    			source += "attribute vec2 "+TEX_COORD_ATTRIBS[texIndex]+";\n";
	    		}
	    	}
	    }
        
		//flag 0x100: fog
		if((flagBits & 0x100) != 0)
		{
			if ((flagBits & LIGHTS_MASK) == 0)
			{
				source += "uniform mat4 u_MVMatrix;\n";
			}
			source += "uniform int u_FogMode;\n";
			source += "uniform float u_FogData[3];\n";
			
			//output fog intensity to fragment shader
	    	source += "varying float v_FogIntensity;\n";
		}
		
		//main program method
		source += "void main() {\n";
		source += "  vec4 vertexColor;\n";
		
        //assign varying texture coordinates
		if ((flagBits & Util3D.TEXTURE_FLAG_MASK) != 0)
		{
			for (int texIndex = 0; texIndex < numTextures; texIndex++)
			{
				if ((flagBits & (64 << texIndex)) != 0)
				{
					//assign transformed UV texture coordinates
					if (Shader.texMatrixNames != null)
					{
						source += "  v_TexCoord["+texIndex+"] = vec2(";
						source += Shader.texMatrixNames[0];
						source += " * vec4("+TEX_COORD_ATTRIBS[texIndex]+", 0, 1));\n";
					}
					else
					{
						//assign raw UV texture coordinates
						source += "  v_TexCoord["+texIndex+"] = "+TEX_COORD_ATTRIBS[texIndex]+";\n";
					}
				}
			}
		}
		
		if ((flagBits & LIGHTS_MASK) != 0)
		{
			//get ambient and diffuse values to apply to per-light color components
			//(flag 0x200: take them from the vertex or draw color instead of the material)
			if ((flagBits & 0x200) != 0)
			{
				if ((flagBits & 4) != 0)
				{
					source += "  vec4 materialColorAmbient = a_Color;\n  vec4 materialColorDiffuse = a_Color;\n";
				}
				else
				{
					source += "  vec4 materialColorAmbient = u_DrawColor;\n  vec4 materialColorDiffuse = u_DrawColor;\n";
				}
			}
			else
			{
				source += "  vec4 materialColorAmbient = u_Material[0];\n  vec4 materialColorDiffuse = u_Material[1];\n";
			}

	    	source += "  vec3 modelViewNormal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));\n  float diffuseIntensity;\n";        
	    	
		    //the global ambient color is read from material slot 3
	    	source += "  vertexColor = vec4(u_Material[3].rgb, materialColorDiffuse.a);\n";
		    for(int i = 0; i < numLights; i++)
		    {
			    // Lights are tested one by one and slot indexes come from the light index. Light 2
			    // uses slots 8, 9 and 11 whether or not light 1 is on.
			    if ((1024 << i & flagBits) != 0)
			    {
		                //each light uses four vec4 slots: ambient, diffuse, -, direction
		                int p = i * 4;
		                source += "  vertexColor.rgb += materialColorAmbient.rgb * u_Lights["+p+"].rgb;\n";
		                source += "  diffuseIntensity = dot(modelViewNormal, vec3(u_Lights["+(p + 3)+"]));\n  diffuseIntensity = max(diffuseIntensity, 0.0);\n  vertexColor.rgb += materialColorDiffuse.rgb * u_Lights["+(p + 1)+"].rgb";
		                source += " * diffuseIntensity;\n";
		            }
		    }
		} 
		else
		{
			//directly apply draw color
			if ((flagBits & 4) != 0)
			{
				source += "  vertexColor = a_Color * u_DrawColor;\n";

			}
			else
			{
				source += "  vertexColor = u_DrawColor;\n";
			}
		}
		
		//vertex fog?
		if((flagBits & 0x100) != 0)
		{
			//get fog intensity based on current fog mode
			source += "  vec3 viewPos = vec3(u_MVMatrix * a_Position);\n";
			
			//default fog intensity is 1
			source += "  float eyeDist = length(viewPos);\n"+
				"  float fogIntensity = 1.0;\n";
			
			//linear fog strength calculation
			source += "  if (u_FogMode == 0)\n  {\n";
			// Linear: (u_FogData[0] - distance) * u_FogData[1], e.g. 100 and 0.02 at distance 50
			// give 1.0.
			source += "    fogIntensity = (u_FogData[0] - eyeDist) * u_FogData[1];\n  }\n";
			//exponential fog strength calculations (mode 2 squares the scaled distance)
			source += "  else if (u_FogMode >= 1)\n  {\n";
			// Distance 10 with u_FogData[2] 0.2 gives 2, so mode 1 yields 0.25 and mode 2 yields
			// exp2(-4) = 0.0625. Negative modes keep 1.0.
			source += "    float scaledDist = eyeDist * u_FogData[2];\n";
			source += "    if (u_FogMode == 2)\n    {\n      scaledDist *= scaledDist;\n    }\n";
			//exp2(x) == 2^x
			source += "    fogIntensity = exp2(-scaledDist);\n  }\n";
			
			// Clamped because the linear formula can fall below 0 or rise above 1.
			source += "  v_FogIntensity = clamp(fogIntensity, 0.0, 1.0);\n";
		}
		
		//write final vertex color to v_VtxColor
		source += "  v_VtxColor = vertexColor;\n";
		
        //write outputs
		source += "  gl_Position = u_MVPMatrix * a_Position;\n}\n";
		return source;
    }
	
	/**
	 * Light mask for up to maxLights lights, starting at bit 1024.
	 */
	protected static int lightFlags(int maxLights)
	{
		return MathUtil.lightBits(1024, maxLights);
	}
}
