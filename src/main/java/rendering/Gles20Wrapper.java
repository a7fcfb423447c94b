/*
 * Forwards each render2 GL call to the android.opengl.GLES20 static method of the matching name
 * and keeps no state of its own. Most methods pass their arguments unchanged. The array uniforms
 * derive their element count from the array length and read from offset 0, and bufferData and
 * bufferSubData drop the byte limit. The pointer and draw calls come in two forms, an int offset
 * into the bound GL buffer or a client Buffer. No errors are checked here; callers read them
 * through glGetError, getShaderiv and getProgramiv.
 */
package rendering;

import android.opengl.GLES20;

import java.nio.Buffer;

import app.render2.GlWrapper;

/**
 * The render2 GL entry points over android.opengl.GLES20. Every call must come from the thread
 * that holds the current EGL context (the GL thread).
 */
public class Gles20Wrapper extends GlWrapper {

    @Override
    public int getUniformLocation(int id, String uniformName) {
        // GL returns -1 when the name is not an active uniform of the linked program, and a
        // uniform call with location -1 is silently ignored.
        return GLES20.glGetUniformLocation(id, uniformName);
    }

    @Override
    public void linkProgram(int handle) {
        // Success is read afterwards with getProgramiv for GL_LINK_STATUS, and the reason for a
        // failure with getProgramInfoLog.
        GLES20.glLinkProgram(handle);
    }

    @Override
    public void renderbufferStorage(int target, int internalFormat, int w, int h) {
        GLES20.glRenderbufferStorage(target, internalFormat, w, h);
    }

    @Override
    public void shaderSource(int shaderHandle, String source) {
        GLES20.glShaderSource(shaderHandle, source);
    }

    @Override
    public void texParameteri(int target, int name, int value) {
        GLES20.glTexParameteri(target, name, value);
    }

    @Override
    public void uniform1f(int varId, float v) {
        GLES20.glUniform1f(varId, v);
    }

    /**
     * Uploads a float array uniform, one float per element: its one caller sends the three fog
     * values of "uniform float u_FogData[3]".
     */
    @Override
    public void uniform1fv(int varId, float[] ls) {
        GLES20.glUniform1fv(varId, ls.length, ls, 0);
    }

    @Override
    public void uniform1i(int varId, int v) {
        GLES20.glUniform1i(varId, v);
    }

    /** Uploads as many vec3 as the array holds. */
    @Override
    public void uniform3fv(int varId, float[] fs) {
        // Integer division drops a partial vector: an array of 7 floats uploads 2 vec3 and ignores
        // the last float.
        GLES20.glUniform3fv(varId, fs.length / 3, fs, 0);
    }

    /** Uploads as many vec4 as the array holds (a vec4 array such as u_Lights in one call). */
    @Override
    public void uniform4fv(int varId, float[] fs) {
        // With 10 floats, 10 / 4 = 2 vec4 are uploaded and the last two floats are ignored.
        GLES20.glUniform4fv(varId, fs.length / 4, fs, 0);
    }

    @Override
    public void uniformMatrix4fv(int varId, float[] calcMatrix) {
        // Uploads length / 16 matrices, so 32 floats are two; transpose must be false in OpenGL ES
        // 2.0, so the array holds column-major matrices.
        GLES20.glUniformMatrix4fv(varId, calcMatrix.length / 16, false, calcMatrix, 0);
    }

    @Override
    public void useProgram(int handle) {
        GLES20.glUseProgram(handle);
    }

    @Override
    public void vertexAttribPointer(int elementIndex, int size, int type, boolean normalized, int stride,
            int start) {
        // start is a byte offset into the buffer bound to GL_ARRAY_BUFFER; with stride 20 and
        // start 12, vertex k's attribute begins at byte 20k + 12.
        GLES20.glVertexAttribPointer(elementIndex, size, type, normalized, stride, start);
    }

    @Override
    public void vertexAttribPointerBuffer(int elementIndex, int size, int type, boolean normalized,
            int stride, Buffer ptr) {
        // With no buffer bound to GL_ARRAY_BUFFER, GL keeps a pointer into ptr and reads it only
        // at draw time, so the buffer must stay alive and unchanged until the draw that uses it.
        GLES20.glVertexAttribPointer(elementIndex, size, type, normalized, stride, ptr);
    }

    @Override
    public void attachShader(int glProgram, int id) {
        GLES20.glAttachShader(glProgram, id);
    }

    @Override
    public void bindBuffer(int target, int id) {
        GLES20.glBindBuffer(target, id);
    }

    @Override
    public void bindFramebuffer(int target, int framebufferId) {
        GLES20.glBindFramebuffer(target, framebufferId);
    }

    @Override
    public void bindRenderbuffer(int target, int renderbufferId) {
        GLES20.glBindRenderbuffer(target, renderbufferId);
    }

    /** The last argument, the caller's byte limit, is not GL's concern. */
    @Override
    public void bufferData(int target, int size, Buffer data, int usage, int byteLimit) {
        // size is in bytes; null data allocates the store without filling it.
        GLES20.glBufferData(target, size, data, usage);
    }

    /** The last argument, the caller's byte limit, is not GL's concern. */
    @Override
    public void bufferSubData(int target, int offset, int size, Buffer data, int byteLimit) {
        // The range from offset to offset plus size must lie inside the store that bufferData
        // made, or GL records GL_INVALID_VALUE.
        GLES20.glBufferSubData(target, offset, size, data);
    }

    @Override
    public void compileShader(int shader) {
        // The outcome is read with getShaderiv for GL_COMPILE_STATUS and the reason for a failure
        // with getShaderInfoLog.
        GLES20.glCompileShader(shader);
    }

    @Override
    public void glActiveTexture(int texture) {
        GLES20.glActiveTexture(texture);
    }

    @Override
    public void glBindTexture(int target, int texture) {
        GLES20.glBindTexture(target, texture);
    }

    @Override
    public void glBlendFunc(int sfactor, int dfactor) {
        GLES20.glBlendFunc(sfactor, dfactor);
    }

    @Override
    public void glClear(int mask) {
        GLES20.glClear(mask);
    }

    @Override
    public void glClearColor(float r, float g, float b, float a) {
        GLES20.glClearColor(r, g, b, a);
    }

    @Override
    public void glColorMask(boolean r, boolean g, boolean b, boolean a) {
        GLES20.glColorMask(r, g, b, a);
    }

    @Override
    public void glCullFace(int cullMode) {
        GLES20.glCullFace(cullMode);
    }

    @Override
    public void glDeleteTextures(int n, int[] tex, int i) {
        // Deletes n names read from tex starting at index i; GL ignores 0 and names that are not
        // textures.
        GLES20.glDeleteTextures(n, tex, i);
    }

    @Override
    public void glDepthMask(boolean b) {
        GLES20.glDepthMask(b);
    }

    @Override
    public void glDisable(int cap) {
        GLES20.glDisable(cap);
    }

    @Override
    public void glDrawArrays(int drawMode, int start, int count) {
        GLES20.glDrawArrays(drawMode, start, count);
    }

    @Override
    public void glDrawElements(int drawMode, int len, int type, Buffer index) {
        // Reads the indices from a client buffer; drawElements below instead takes a byte offset
        // into the bound element array buffer.
        GLES20.glDrawElements(drawMode, len, type, index);
    }

    @Override
    public void glEnable(int cap) {
        GLES20.glEnable(cap);
    }

    @Override
    public void glFrontFace(int mode) {
        GLES20.glFrontFace(mode);
    }

    @Override
    public void glGenTextures(int n, int[] tex, int i) {
        GLES20.glGenTextures(n, tex, i);
    }

    @Override
    public int glGetError() {
        // Returns one recorded error flag and clears it, so draining every error takes repeated
        // calls until GL_NO_ERROR.
        return GLES20.glGetError();
    }

    @Override
    public void glPolygonOffset(float x, float y) {
        GLES20.glPolygonOffset(x, y);
    }

    @Override
    public void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer tmp) {
        GLES20.glReadPixels(x, y, w, h, format, type, tmp);
    }

    @Override
    public void glScissor(int x, int y, int w, int h) {
        GLES20.glScissor(x, y, w, h);
    }

    @Override
    public void glTexImage2D(int target, int level, int internalFormat, int w, int h, int border,
            int format, int type, Buffer buffer) {
        GLES20.glTexImage2D(target, level, internalFormat, w, h, border, format, type, buffer);
    }

    @Override
    public void glTexParameterf(int target, int p, float v) {
        GLES20.glTexParameterf(target, p, v);
    }

    @Override
    public void glViewport(int x, int y, int w, int h) {
        GLES20.glViewport(x, y, w, h);
    }

    @Override
    public int createProgram() {
        // GL returns 0 when it cannot create the program.
        return GLES20.glCreateProgram();
    }

    @Override
    public int createShader(int type) {
        // Returns 0 on failure, as createProgram does.
        return GLES20.glCreateShader(type);
    }

    @Override
    public void deleteBuffers(int n, int[] ids, int offset) {
        GLES20.glDeleteBuffers(n, ids, offset);
    }

    @Override
    public void deleteProgram(int id) {
        GLES20.glDeleteProgram(id);
    }

    @Override
    public void deleteShader(int value) {
        GLES20.glDeleteShader(value);
    }

    @Override
    public void disableVertexAttribArray(int elementIndex) {
        GLES20.glDisableVertexAttribArray(elementIndex);
    }

    @Override
    public void drawElements(int drawMode, int count, int type, int offset) {
        GLES20.glDrawElements(drawMode, count, type, offset);
    }

    @Override
    public void enableVertexAttribArray(int elementIndex) {
        GLES20.glEnableVertexAttribArray(elementIndex);
    }

    @Override
    public void framebufferRenderbuffer(int target, int attachment, int renderbufferTarget,
            int renderbufferId) {
        GLES20.glFramebufferRenderbuffer(target, attachment, renderbufferTarget, renderbufferId);
    }

    @Override
    public void framebufferTexture2D(int target, int attachment, int texType, int textureId, int level) {
        // OpenGL ES 2.0 accepts only level 0 here.
        GLES20.glFramebufferTexture2D(target, attachment, texType, textureId, level);
    }

    @Override
    public void genBuffers(int n, int[] ids, int offset) {
        GLES20.glGenBuffers(n, ids, offset);
    }

    @Override
    public void genFramebuffers(int n, int[] ids, int offset) {
        GLES20.glGenFramebuffers(n, ids, offset);
    }

    @Override
    public void genRenderbuffers(int n, int[] ids, int offset) {
        GLES20.glGenRenderbuffers(n, ids, offset);
    }

    @Override
    public void generateMipmap(int target) {
        GLES20.glGenerateMipmap(target);
    }

    @Override
    public int getAttribLocation(int handle, String name) {
        // GL returns -1 when the name is not an active attribute of the linked program.
        return GLES20.glGetAttribLocation(handle, name);
    }

    @Override
    public String getProgramInfoLog(int program) {
        return GLES20.glGetProgramInfoLog(program);
    }

    @Override
    public void getProgramiv(int program, int name, int[] param, int off) {
        // The queried value is written to param[off].
        GLES20.glGetProgramiv(program, name, param, off);
    }

    @Override
    public String getShaderInfoLog(int shader) {
        return GLES20.glGetShaderInfoLog(shader);
    }

    @Override
    public void getShaderiv(int shader, int name, int[] param, int off) {
        GLES20.glGetShaderiv(shader, name, param, off);
    }
}
