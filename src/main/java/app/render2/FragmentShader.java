/*
 * Builds GLSL ES fragment shader source from flag bits and matches compiled shaders against cache
 * keys. buildFragmentSource declares the vertex color, a sampler and env uniform for each enabled
 * texture unit, and the alpha-threshold and fog inputs only when they are used. It then writes
 * main to combine each texture by its blend mode, mix in fog and finish with the alpha test.
 * computeFlags keeps only units that have a loaded texture, packs each unit's blend mode above
 * TEX_SHIFT and writes its state into the caller's list.
 */
package app.render2;

import app.element.Tex2DSprite;
import app.element.Util3D;
import app.pixel.MathUtil;
import ads.sort.ComparisonUtil;
import ads.util.ArrayOps;
import ads.util.IntBlockList;

import android.opengl.GLES20;

public class FragmentShader extends Shader {

    /**
     * Kept as given and compared by content in matches.
     */
    private final int[] samplerIds;
    private final int shaderFlags;

    public FragmentShader(String name, int key, int[] texEnvs, int flags) {
        super(GLES20.GL_FRAGMENT_SHADER, name, key);
        samplerIds = texEnvs;
        shaderFlags = flags;
    }

    public static String getFragmentName(int flags) {
        // Untextured flags give FS_VtxColor; textured flags append a number taken from the flags.
        return ((flags & Util3D.TEXTURE_FLAG_MASK) != 0 ? "FS_VtxColor_Tex"+MathUtil.extractField(flags, 64, 2): "FS_VtxColor");
    }

    /**
     * func selects the alpha test. 7 writes the color with no test, 0 discards every fragment, and
     * any other value compares against u_AlphaThreshold.
     */
    public static String buildFragmentSource(int flags, int maxTex, int[] texEnvs, int func) {

        boolean textured = (flags & Util3D.TEXTURE_FLAG_MASK) != 0;

        String src = "#ifdef GL_ES\n"+
                "precision mediump float;\n"+
                "#endif\n"+
                "varying vec4 v_VtxColor;\n";
        if (textured) {
            src = (src +"varying " + texCoordVarying(maxTex) + ";\n");
            for (int i=0; i< maxTex; i++) {
                // Bit 64 << i enables texture unit i: 0x40 for unit 0, 0x80 for unit 1.
                if ((flags & (64<<i)) != 0) {
                    src += ("uniform sampler2D "+ texSamplerNames[i] +";\n");
                    src += ("uniform vec4 "+ texEnvNames[i] +";\n");
                }
            }
        }

        // pass the alpha test threshold, if we need it
        if (func != 0 && func != 7) {
            // Declared only for the functions whose test in getAlphaTest reads it.
            src += "uniform float u_AlphaThreshold;\n";
        }

        // pass fog parameters
        if ((flags & 0x100)!=0) {
            // Bit 0x100 turns on fog, which adds a color uniform and a per-vertex intensity
            // varying.
            src += "uniform vec3 u_FogColor;\nvarying float v_FogIntensity;\n";
        }

        src +=
                "void main() {\n"+
                "  vec4 fragColor = v_VtxColor;\n";

        if ((flags & Util3D.TEXTURE_FLAG_MASK) != 0) {
            src += "  vec4 texColor;\n";

            // the blend mode of each enabled texture is read from the odd entries of texEnvs
            int texIndex = 0;
            // The counter moves by two for each enabled unit, not for each unit index, so with
            // units 0 and 2 enabled, unit 2 reads texEnvs[3]. texEnvs therefore needs at least
            // twice as many entries as there are enabled units.
            for (int i = 0; i < maxTex; i++) {
                if ((flags & (64 << i)) != 0) {
                    texIndex++;
                    int texEnv = texEnvs[texIndex];
                    texIndex++;
                    src += "  texColor = texture2D(" + texSamplerNames[i] + ", v_TexCoord[" + i + "]);\n";

                    // A value outside 0 to 5 adds no combining line, so the sampled color is
                    // dropped.
                    switch (texEnv) {
                        case 0:
                            src += (
                                    "  fragColor.rgb += texColor.rgb;\n" +
                                            "  fragColor.a *= texColor.a;\n");
                            break;
                        case 1:
                            // Each channel blends from the fragment color toward the env color,
                            // weighted by the matching texture channel.
                            src += (
                                    "  fragColor.r = (1.0-texColor.r)*fragColor.r + texColor.r*" + texEnvNames[i] +".r;\n" +
                                            "  fragColor.g = (1.0-texColor.g)*fragColor.g + texColor.g*" + texEnvNames[i] +".g;\n" +
                                            "  fragColor.b = (1.0-texColor.b)*fragColor.b + texColor.b*" + texEnvNames[i] +".b;\n" +
                                            "  fragColor.a *= texColor.a;\n");
                            break;
                        case 2:
                            src += (
                                    "  fragColor.rgb = mix(fragColor.rgb, texColor.rgb, texColor.a*" + texEnvNames[i] +".a);\n");
                            break;
                        case 3:
                            src += (
                                    "  fragColor *= texColor;\n");
                            break;
                        case 4:
                            src += (
                                    "  fragColor = texColor;\n");
                            break;
                        case 5:
                            // The texture's RGB is doubled before modulating; its alpha multiplies
                            // unchanged.
                            src += (
                                    "  fragColor *= vec4(texColor.r*2.0, texColor.g*2.0, texColor.b*2.0, texColor.a);\n");
                            break;
                    }
                }
            }
        }

        // uses fog instruction to mix color
        if ((flags & 0x100) != 0) {
            // mix gives the fragment color at intensity 1 and the pure fog color at 0.
            src += "  fragColor.rgb = mix(u_FogColor, fragColor.rgb, v_FogIntensity);\n";
        }

        src +=  getAlphaTest(func);

        return (src += "}\n");
    }

    private static String getAlphaTest(int func) {
        String src;
        if (func== 7)
            src = "  gl_FragColor = fragColor;\n";
        else if (func == 0)
            src = "  discard;\n";
        else {
            // The fragment is kept only when its alpha passes the ComparisonUtil comparison
            // against the threshold.
            src = "  if (fragColor.a " + ComparisonUtil.getTestSymbol(func) + " u_AlphaThreshold)\n"
                    + "    gl_FragColor = fragColor;\n"
                    + "  else\n"
                    + "    discard;\n";
        }
        return src;
    }

    public boolean matches(int flags, int[] texEnvs, int masks) {
        // A cached shader matches only when its key bits, its mask and the contents of its texEnv
        // array are all equal.
        return getBits()==flags && shaderFlags==masks && ArrayOps.arraysEqualInts(samplerIds,texEnvs);
    }

    private static final int TEX_SHIFT = MathUtil.log2(1024), TEX_BITS_PER_UNIT = MathUtil.bitsFor(6);

    public static int computeFlags(int variantKey, Tex2DSprite[] textures, IntBlockList root) {
        // make sure only the options that are actually loaded are passed
        int newflags = 0;
        if (textures != null) {
            // Null entries and units missing from variantKey are skipped; each non-null entry must
            // be a TextureGenState.
            for (int i = 0; i < textures.length; i++) {
                TextureGenState tex = (TextureGenState) textures[i];
                if (tex != null) {
                    int mask = 64 << i;
                    if ((variantKey & mask) != 0) {
                        newflags |= mask;
                        newflags |= encodeTextureBits(i, tex);
                        tex.writeTo(root);
                    }
                }
            }
        }
        // 0x200 is set in every result, so the result is never zero.
        newflags |= 0x200;
        if ((variantKey & 0x100) != 0) {
            newflags |= 0x100; // add fog support to this shader
        }
        return newflags;
    }

    private static int encodeTextureBits(int i, Tex2DSprite t) {
        // The multiply binds first and the shifts then apply left to right: unit 1 with mode 3
        // gives 3 << TEX_BITS_PER_UNIT << TEX_SHIFT, one field above unit 0's.
        return t.getBlendMode() << i*TEX_BITS_PER_UNIT << TEX_SHIFT;
    }
}
