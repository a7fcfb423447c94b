/*
 * Declares the GL operations that the render2 classes call through an abstract object instead of
 * GLES20 directly, plus the ES 2.0 enum values they pass. A concrete subclass supplies each
 * method; some method names keep the gl prefix and some drop it. Implementing GL lets an instance
 * go wherever the khronos GL type is expected.
 */
package app.render2;

import java.nio.Buffer;

import javax.microedition.khronos.opengles.GL;

public abstract class GlWrapper implements GL {
    /** The GL enum values the render2 classes pass, as OpenGL ES 2.0 defines them. */
    public static final int GL_SCISSOR_TEST = 0x0C11;
    public static final int GL_TEXTURE_2D = 0x0DE1;
    public static final int GL_UNSIGNED_BYTE = 0x1401;
    public static final int GL_TEXTURE_MAG_FILTER = 0x2800;
    public static final int GL_TEXTURE_MIN_FILTER = 0x2801;
    public static final int GL_TEXTURE_WRAP_S = 0x2802;
    public static final int GL_TEXTURE_WRAP_T = 0x2803;
    /**
     * GL_TEXTURE0 plus n selects texture unit n in glActiveTexture.
     */
    public static final int GL_TEXTURE0 = 0x84C0;
    public static final int GL_ARRAY_BUFFER = 0x8892;
    public static final int GL_ELEMENT_ARRAY_BUFFER = 0x8893;
    /**
     * Usage hint for buffer data that is uploaded once and drawn many times.
     */
    public static final int GL_STATIC_DRAW = 0x88E4;

    /**
     * Mirrors glGetUniformLocation: it looks up a uniform by name in a linked program.
     */
    public abstract int getUniformLocation(int id, String uniformName);

    public abstract void linkProgram(int handle);

    public abstract void renderbufferStorage(int glRenderbuffer, int glDepthComponent16, int w, int h);

    public abstract void shaderSource(int shaderHandle, String source);

    public abstract void texParameteri(int glTexture2d, int glTextureWrapS, int glRepeat);

    public abstract void uniform1f(int varId, float v);

    public abstract void uniform1fv(int varId, float[] ls);

    public abstract void uniform1i(int varId, int v);

    public abstract void uniform3fv(int varId, float[] fs);

    public abstract void uniform4fv(int varId, float[] fs);

    /**
     * Takes a single matrix, with no count, transpose or offset argument.
     */
    public abstract void uniformMatrix4fv(int varId, float[] calcMatrix);

    public abstract void useProgram(int handle);

    /**
     * This form reads from the bound GL_ARRAY_BUFFER at byte offset start; the Buffer form below
     * reads from client memory.
     */
    public abstract void vertexAttribPointer(int elementIndex, int size, int type, boolean normalized, int stride, int start);

    public abstract void vertexAttribPointerBuffer(int elementIndex, int size, int type, boolean normalized, int stride, Buffer ptr);

    public abstract void attachShader(int glProgram, int id);

    public abstract void bindBuffer(int glArrayBuffer, int id);

    public abstract void bindFramebuffer(int glFramebuffer, int framebufferId);

    public abstract void bindRenderbuffer(int glRenderbuffer, int renderbufferId);

    public abstract void bufferData(int glArrayBuffer, int size, Buffer data, int glDynamicDraw, int glArrayBuffer1);

    /**
     * Replaces size bytes starting at a byte offset inside the bound buffer.
     */
    public abstract void bufferSubData(int target, int offset, int size, Buffer data, int usage);

    public abstract void compileShader(int glVertexShader);

    public abstract void glActiveTexture(int glTexture0);

    public abstract void glBindTexture(int glTexture2d, int glTexture);

    public abstract void glBlendFunc(int sfactor, int dfactor);

    public abstract void glClear(int mask);

    public abstract void glClearColor(float r, float g, float b, float a);

    public abstract void glColorMask(boolean r, boolean g, boolean b, boolean a);

    public abstract void glCullFace(int cullMode);

    /**
     * Like the other gen and delete calls here, this takes a count, an id array and the offset in
     * that array where the ids start.
     */
    public abstract void glDeleteTextures(int n, int[] tex, int i);

    public abstract void glDepthMask(boolean b);

    public abstract void glDisable(int cullFace);

    public abstract void glDrawArrays(int drawMode, int start, int count);

    /**
     * Takes the indices from a client Buffer; drawElements below takes a byte offset into the
     * bound element array buffer.
     */
    public abstract void glDrawElements(int drawMode, int len, int glUnsignedShort, Buffer index);

    public abstract void glEnable(int cap);

    public abstract void glFrontFace(int glCw);

    public abstract void glGenTextures(int n, int[] tex, int i);

    public abstract int glGetError();

    public abstract void glPolygonOffset(float x, float y);

    /**
     * GL fills tmp starting with the bottom row of the area.
     */
    public abstract void glReadPixels(int x, int y, int w, int h, int glRgb, int glUnsignedByte, Buffer tmp);

    public abstract void glScissor(int x, int y, int w, int h);

    /**
     * A null buffer allocates the image without uploading any pixels.
     */
    public abstract void glTexImage2D(int glTexture2d, int level, int glRgba, int w, int h, int border, int glRgba1, int glUnsignedByte, Buffer buffer);

    public abstract void glTexParameterf(int glTexture2d, int p, float v);

    public abstract void glViewport(int x, int y, int w, int h);

    public abstract int createProgram();

    public abstract int createShader(int glFragmentShader);

    public abstract void deleteBuffers(int n, int[] ids, int offset);

    public abstract void deleteProgram(int id);

    public abstract void deleteShader(int value);

    public abstract void disableVertexAttribArray(int elementIndex);

    public abstract void drawElements(int drawMode, int count, int type, int offset);

    public abstract void enableVertexAttribArray(int elementIndex);

    public abstract void framebufferRenderbuffer(int glTarget, int attachment, int glRenderbuffer, int renderbufferId);

    public abstract void framebufferTexture2D(int glTarget, int attachment, int texType, int textureId, int level);

    /**
     * Writes n new ids into the array, starting at the given offset.
     */
    public abstract void genBuffers(int i, int[] offsets, int j);

    public abstract void genFramebuffers(int n, int[] ids, int offset);

    public abstract void genRenderbuffers(int i, int[] ids, int off);

    public abstract void generateMipmap(int target);

    public abstract int getAttribLocation(int handle, String name);

    public abstract String getProgramInfoLog(int glProgram);

    /**
     * Writes the queried value into param[off], as for GL_LINK_STATUS after linkProgram.
     */
    public abstract void getProgramiv(int glProgram, int glLinkStatus, int[] param, int off);

    public abstract String getShaderInfoLog(int glVertexShader);

    /**
     * Writes the queried value into param[off], as for GL_COMPILE_STATUS after compileShader.
     */
    public abstract void getShaderiv(int glVertexShader, int glCompileStatus, int[] param, int off);
}
