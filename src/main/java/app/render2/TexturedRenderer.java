/*
 * GraphicsSystem on top of a GL wrapper. createRoot creates the wrapper and the ShaderCache once
 * and hands the wrapper to the root GlRenderer. Because gl stays null until then, channel reads
 * and writes and texture creation need createRoot to have run. Channels 0, 2, 3 and 4 map to GL
 * name generation and deletion, and the rest go to the base class. Textures are created by binding
 * a new name, setting filters and wrap modes, uploading level 0 and, when asked, generating
 * mipmaps.
 */
package app.render2;

import ads.item.ImageLoader;
import ads.item.RasterImage;
import ads.config.AppEngine;
import app.buffer.BufferPool;
import app.element.RenderContext;
import app.element.Tex2DSprite;
import app.layout.Graphics;
import app.layout.ImageLayer;
import buffers.Cookie;
import buffers.GraphicsSystem;
import buffers.Token;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public abstract class TexturedRenderer extends GraphicsSystem {

	private static final int[][] texturePlanes = { { 4, 0, 1, 128, 129 }, { 4, 0, 1 }, { 4, 0, 1 }, { 4, 128 },
			{ 129, 128 }, { 4, 0, 1 }, { 0 }, { 4, 0, 1 } };
	
	protected GlWrapper gl;
	private ShaderCache textureCache;
	
	protected TexturedRenderer(AppEngine engine, ImageLoader loader, RenderContext context,
			int[] repCounts, int[] repFormats) {
		super(engine, loader, context, texturePlanes, repCounts, repFormats);
	}

	/**
	 * Only the first call creates anything; later calls keep the same wrapper and cache.
	 */
	protected void initGl() {
		if(this.gl == null) {
			this.gl = createGl();
			this.textureCache = new ShaderCache(this);
		}
	}

	protected abstract GlWrapper createGl();

	
	/**
	 * The root draw context is the GL renderer that the object factory builds; it gets the GL
	 * wrapper here, before anything draws with it.
	 */
	@Override
	protected Graphics createRoot() {
		final GlRenderer renderer = (GlRenderer) super.createRoot();
		initGl();
		renderer.setGl(gl);
		return renderer;
	}

	public final ShaderCache getTextureCache() {
		return this.textureCache;
	}

	
	/**
	 * Only 1-bit images are converted, which is the only place revFlag has effect; others upload
	 * raw bytes. The pooled buffer is freed right after the call, since glTexImage2D copies the
	 * pixels. The format derived from the bit depth serves as both the internal and the external
	 * format.
	 */
	protected void uploadTexture(RasterImage textureData,
			boolean revFlag) {
		int pl = textureData.getBitDepth();
		byte[] data;
		if(pl == 1)
			data = textureData.toBytes(2, revFlag);
		else
			data = textureData.getRawBytes();
		ByteBuffer bb = BufferPool.allocate(data.length, null);
		bb.put(data);
		((Buffer) bb).rewind();
		pl = GlEnums.pixelFormat(pl);
		gl.glTexImage2D(GlWrapper.GL_TEXTURE_2D, 0, pl, textureData.getWidth(), textureData.getHeight(), 0, pl, GlWrapper.GL_UNSIGNED_BYTE, bb);
		BufferPool.free(bb);
	}

	
	/**
	 * Channel writes delete the names released on it: channel 0 textures, 2 and 3 shaders, 4
	 * programs.
	 */
	@Override
	public void write(int resourceType, int[] resources, int start, int length) {
		switch (resourceType) {
		case 0:
			gl.glDeleteTextures(length, resources, start);
			break;

		case 2:
		case 3: {
			// Deletes resources[start] through resources[start + length - 1] one at a time.
			for (int i = start, end = start + length; i < end; ++i)
				gl.deleteShader(resources[i]);
			break;
		}
		case 4: {
			for (int i = start, end = start + length; i < end; ++i)
				gl.deleteProgram(resources[i]);
			break;
		}

		default:
			super.write(resourceType, resources, start, length);
		}
	}

	
	/** Channel reads create new names: channel 0 textures. */
	@Override
	public void read(int resourceType, int[] results, int start, int length) {
		switch (resourceType) {
		case 0:
			gl.glGenTextures(length, results, start);
			return;

		default:
			super.read(resourceType, results, start, length);
		}
	}

	
	@Override
	public final int getDataType(int type) {
		return GlEnums.dataType(type);
	}

	
	@Override
	public void reportErrorDetails(String type, String context, String details) {
		// Reading the GL error clears its flag; the arguments are ignored.
		gl.glGetError();
	}

	
	@Override
	public ImageLayer createImageLayer(int w, int h, int p) {
		return new OffscreenTexture(this, w, h);
	}

	
	@Override
	public void releaseSurface(Cookie cookie, Token t) {
		// The shader cache is reset, if created, before the base class releases the surface.
		if(this.textureCache != null)
			this.textureCache.reset();
		super.releaseSurface(cookie, t);
	}

	
	@Override
	public final int getPrimitiveMode(int value) {
		return GlEnums.primitiveMode(value);
	}

	
	@Override
	protected int createLayoutKey(RasterImage textureData, int wrapS, 
			int wrapT, int minF, int mipF, int magF, boolean fixOrientationFlag) {
		// A new texture name, read from channel 0.
		int handle = stateBuffer.fetch();
		// The filter, wrap and upload calls below act on this bound texture, so the bind must come
		// first.
		gl.glBindTexture(GlWrapper.GL_TEXTURE_2D, handle);
		int minFilter = GlEnums.minFilter(minF, mipF);
		int magFilter = GlEnums.magFilter(magF);
		gl.glTexParameterf(GlWrapper.GL_TEXTURE_2D, GlWrapper.GL_TEXTURE_MIN_FILTER, minFilter);
		gl.glTexParameterf(GlWrapper.GL_TEXTURE_2D, GlWrapper.GL_TEXTURE_MAG_FILTER, magFilter);
		gl.glTexParameterf(GlWrapper.GL_TEXTURE_2D, GlWrapper.GL_TEXTURE_WRAP_S, GlEnums.wrapMode(wrapS));
		gl.glTexParameterf(GlWrapper.GL_TEXTURE_2D, GlWrapper.GL_TEXTURE_WRAP_T, GlEnums.wrapMode(wrapT));
		uploadTexture(textureData, fixOrientationFlag);
		// Mipmaps are generated after level 0 is uploaded, because they are derived from it.
		if (Tex2DSprite.isNonZero(minF))
			gl.generateMipmap(GlWrapper.GL_TEXTURE_2D);
		return handle;
	}
}
