/*
 * Scene node that caches one linked shader program per variant key and feeds its styles and child
 * textures to a GL renderer. On a cache miss, obtainState builds a program through createState and
 * links it if needed. createState folds the loaded textures into the flags and asks the renderer's
 * texture cache for a program. Putting or editing a child empties the cache, so programs are
 * rebuilt for the new textures.
 */
package app.render2;

import app.element.Renderer3D;
import app.element.Tex2DSprite;
import app.element.Util3D;
import app.scene7.BaseSceneNode;
import app.scene7.LineStyle;
import app.scene7.StrokeStyle;
import ads.util.IntBlockList;

public class SceneState extends BaseSceneNode {

    /**
     * Indexed by variant key and grown to key + 1 on demand; a null slot means that program is not
     * built yet.
     */
    private ShaderProgram[] cachedStates;

    /**
     * Holds one scratch list per stack level, 0 to 3. createState at level n clears and fills the
     * list at n - 1, so the child count must stay below 4.
     */
    private IntBlockList[] stateStack = {
            new IntBlockList(TextureGenState.twice(1), 0),
            new IntBlockList(TextureGenState.twice(2), 0),
            new IntBlockList(TextureGenState.twice(3), 0),
            new IntBlockList(TextureGenState.twice(4), 0)
    };

    private ShaderProgram createState(int shaderFlags, int variantFlags) {
        int level = childCount;
        IntBlockList stack = stateStack[level];
        IntBlockList scratch = null;
        int result;
        // With no children there are no textures, so computeFlags gets no array and no list to
        // fill.
        if (level == 0)
            result = FragmentShader.computeFlags(shaderFlags, null, null);
        else {
            scratch = stateStack[level - 1];
            scratch.clear();
            result = FragmentShader.computeFlags(shaderFlags, children, scratch);
        }

        // texture bits come from the computed flags, the rest from the request
        int texFlags = Util3D.TEXTURE_FLAG_MASK;
        // A unit that is requested but has a null child loses its bit here.
        shaderFlags = (texFlags & result) | (shaderFlags & ~texFlags);

        // Without a transform node, or without bit 2 in the request, bit 2 is cleared and
        // variantFlags is sent as 0. The program is still cached under the caller's key.
        if (transformNode == null || (transformNode != null && (shaderFlags & 2)==0)) {
            shaderFlags &= ~2;
            variantFlags = 0;
        }

        StrokeStyle stroke = strokeStyle != null ? strokeStyle : defaultStrokeStyle;

        return ((TexturedRenderer)getRenderer()).getTextureCache().getProgram(
                shaderFlags,
                result,
                variantFlags,
                scratch != null ? scratch.getData() : null,
                stroke.isVisible() ? stroke.getWidth() : 7);
    }

    private void storeState(int key, ShaderProgram s) {
        ShaderProgram[] st = cachedStates;
        int len = st != null ? st.length : 0;
        // Growing to key + 1 keeps the old entries: key 5 on a length-2 array gives length 6, with
        // slots 2 to 4 null.
        if (st==null || key >= len) {
            ShaderProgram[] newList = new ShaderProgram[key+1];
            if (st != null)
                System.arraycopy(st, 0, newList, 0, st.length);
            cachedStates = st = newList;
        }
        st[key] = s;
    }

    protected final ShaderProgram getStoredState(int key) {
        ShaderProgram[] st = cachedStates;
        return st != null && key < st.length ? st[key] : null;
    }

    ShaderProgram obtainState(GlRenderer rdr, int shaderFlags, int variantFlags) {
        // The lookup uses only variantFlags, so a later call with different shaderFlags but the
        // same key gets the first program.
        ShaderProgram s = getStoredState(variantFlags);
        if (s == null)
            storeState(variantFlags, s = createState(shaderFlags, variantFlags));
        // Linking is retried on each call until the program reports that it is loaded.
        if (!s.isLoaded())
            s.link(rdr);
        return s;
    }

    protected SceneState(RenderObjectFactory cf) {
        super(cf);
    }

    protected SceneState(SceneState copy) {
        super(copy);
    }

    protected void clearStates() {
        cachedStates = null;
    }

    @Override
    public Tex2DSprite editChildAt(int index) {
        // The cache is cleared before the edit, so no program built for the old child survives.
        clearStates();
        return super.editChildAt(index);
    }

    @Override
    public void renderChildren(Renderer3D render, int alpha) {

        GlRenderer renderer = (GlRenderer) render;

        // hands this node's styles and textures to the renderer
        renderer.pendingProgramCache = this;
        StrokeStyle lineStyle = strokeStyle!=null ? strokeStyle : defaultStrokeStyle;
        renderer.setTextureState(lineStyle);
        renderer.setShadingState(colorStyle);
        // alpha from 0 to 255 becomes 0 to 1: 255 gives 1.0 and 128 gives about 0.502.
        renderer.applyMaterial(transformNode, alpha/255f);
        LineStyle fillStyle = textStyle!=null ? textStyle : defaultTextStyle;
        renderer.setLightingState(fillStyle);
        renderer.bindTextures(children);
    }

    @Override
    public void putChild(int which, Tex2DSprite obj) {
        super.putChild(which, obj);
        clearStates();
    }

    @Override
    public Object copy() {
        return new SceneState(this);
    }
}
