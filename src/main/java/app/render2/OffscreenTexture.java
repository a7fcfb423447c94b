/*
 * Draws an image layer into a GL framebuffer whose color target is an RGBA texture and whose depth
 * target is a 16-bit renderbuffer. It then copies the pixels into the layer's raster image when
 * one exists. The GL objects are built on the first render, and a framebuffer id of 0 means none
 * exist yet; later renders only rebind them. onDestroy frees the pixel buffer and the GL objects
 * and zeroes the ids, so a later render would build them again.
 */
package app.render2;

import app.buffer.BufferPool;
import app.layout.ColorUtil;
import app.layout.Graphics;
import app.layout.ImageLayer;
import ads.item.RasterImage;
import buffers.ByteArrays;
import log.Log;

import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class OffscreenTexture extends ImageLayer {
    private int textureId;
    private int renderbufferId;
    private int framebufferId;
    private ByteBuffer pixelBuffer;
    /**
     * One-slot scratch array for the GL calls that take an id array and an offset.
     */
    private int[] tmpIds = new int[1];

    public OffscreenTexture(TexturedRenderer rc, int width, int height) {
        super(rc, width, height);
    }

    private void createFramebuffer(GlWrapper gl) {
        int w = getWidth(), h = getHeight();
        // Each id is copied out of tmpIds[0] before the next call overwrites it.
        gl.genFramebuffers(1, tmpIds, 0);
        framebufferId = tmpIds[0];
        gl.glGenTextures(1, tmpIds, 0);
        textureId = tmpIds[0];
        gl.genRenderbuffers(1, tmpIds, 0);
        renderbufferId = tmpIds[0];

        // configure framebuffer
            gl.bindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);

            gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Null data allocates a texture the size of the layer without uploading any pixels.
            gl.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            gl.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            gl.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            gl.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // A min filter that uses no mipmaps lets the texture be used with only level 0
            // defined.
            gl.texParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);

            gl.bindRenderbuffer(GLES20.GL_RENDERBUFFER, renderbufferId);
            gl.renderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16, w, h);

            gl.framebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
            gl.framebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT, GLES20.GL_RENDERBUFFER, renderbufferId);
    }

    @Override
    public void render(Graphics g) {
        TexturedRenderer rdr = (TexturedRenderer) target;
        GlWrapper gl = ((GlRenderer)g).getGl();
        // createFramebuffer leaves the framebuffer and the texture bound, so both branches end
        // with the same bindings.
        if (framebufferId == 0)
            createFramebuffer(gl);
        else {
            gl.bindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferId);
            gl.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        }
        rdr.checkError();
        super.render(g);
        rdr.checkError();
        RasterImage slice = getRegion();
        if (slice!=null) {
            readBackPixels(gl, slice);
            rdr.checkError();
        }
        // Binding 0 restores the default framebuffer for later drawing.
        gl.bindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pixelBuffer != null)
            BufferPool.free(pixelBuffer);
        if (framebufferId != 0) {
            tmpIds[0] = framebufferId;
            GLES20.glDeleteFramebuffers(1, tmpIds, 0);
            tmpIds[0] = textureId;
            GLES20.glDeleteTextures(1, tmpIds, 0);
            tmpIds[0] = renderbufferId;
            GLES20.glDeleteRenderbuffers(1, tmpIds, 0);
            framebufferId = textureId = renderbufferId = 0;
        }
    }

    protected void readBackPixels(GlWrapper gl, RasterImage t) {
        int w = getWidth(), h = getHeight();
        // One byte per channel, matching GL_UNSIGNED_BYTE: four channels at 256 by 128 need 131072
        // bytes.
        int bpp = ColorUtil.channelCount(t.getBitDepth());
        // The buffer is allocated at the first readback and reused after that.
        if (pixelBuffer==null) pixelBuffer = BufferPool.allocate(w*h*bpp, null);
        ((Buffer) pixelBuffer).rewind();
        // The rewinds before and after this read let GL write from position 0 and let get copy
        // from position 0.
        gl.glReadPixels(0,0,w,h,GlEnums.pixelFormat(t.getBitDepth()), GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        ((Buffer) pixelBuffer).rewind();
        byte[] array = t.getRawBytes();
        if (array != null) {
            pixelBuffer.get(array);

            // glReadPixels returns the bottom row first, so the rows are reordered into top-first
            // order.
            ByteArrays.flipRowsVertically(array,w,h,bpp);
        } else {
            Log.unimplemented("DrawSurfaceOffScreenOGLES20", "getPixels");
        }
    }
}
