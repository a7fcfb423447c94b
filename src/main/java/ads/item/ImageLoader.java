/*
 * Host for image resources. readResource passes a resource to the session loader for its type flag
 * and registers this host as the callback for that flag. onResult then decodes the returned bytes
 * through the abstract decodeBytes and stores the image on the resource. createObject maps codes
 * 105 and 110 through 116 to shape, sprite, label and node objects, reading the first int of data
 * where a class needs one. It passes any other code to RenderHost. Only type 2 is supported, and
 * it reports the png and jpg extensions.
 */
package ads.item;

import ads.config.AppEngine;
import ads.sort.ObjectFactory;
import ads.util.ArrayOps;
import app.anim.ValueNode;
import app.layout.ChannelNode;
import app.layout.ColorUtil;
import app.layout.RenderHost;
import app.resource.Resource;
import app.resource.ResourceInfo;
import app.resource.ResourceLoader;
import app.resource.ResourceUtil;

import java.io.IOException;

/**
 * Loads images and creates the graphics that display them
 */

public abstract class ImageLoader extends RenderHost {
    /**
     * getImageExtensions and getTypeNames return this array itself, so a caller that changes it
     * changes it for every loader.
     */
    protected static final String[] imageExtensions = new String[]{"png", "jpg",};

    protected ImageLoader(AppEngine app) {
        super(app);
    }

    @Override
    public void writeResource(Resource res, Object dest, ResourceInfo inf) {
        // Ignores dest and inf and only sets state 2 on the resource to FALSE.
        res.setState(2, Boolean.FALSE);
    }

    @Override
    public void readResource(Resource res) throws IOException {
        int index = res.getIndex();
        int flag = ResourceUtil.getResourceTypeFlag(index);
        ResourceLoader loader = getSession().getLoader(flag);
        // Registers this host for the flag before the loader starts reading, so results can reach
        // onResult.
        res.setCallback(flag, this);
        loader.readResource(res);
    }

    @Override
    public boolean supportsType(int type) {
        return type == 2;
    }

    @Override
    protected Object createObject(int repeating, int mode, Object data) {
        Object result = null;
        switch (repeating) {
            case 105: {
                result = new ClipShape(this);
                break;
            }
            case 110: {
                // ChannelNode gets 0 as its last argument, where the other classes get an int read
                // from data.
                result = new ChannelNode(this, repeating, mode, 0);
                break;
            }
            case 111: {
                result = new BorderShape(this, repeating, mode, ObjectFactory.readIntAt(data, 0, 0));
                break;
            }
            case 112: {
                result = new TextLabel(this, repeating, mode, ObjectFactory.readIntAt(data, 0, 0));
                break;
            }
            case 113: {
                result = new QuadSprite(this, repeating, mode, ObjectFactory.readIntAt(data, 0, 0));
                break;
            }
            case 114: {
                result = new SelectableItem(this, repeating, mode, ObjectFactory.readIntAt(data, 0, 0));
                break;
            }
            case 115: {
                result = new ValueNode(this, repeating, mode);
                break;
            }
            case 116: {
                result = new RectShape(this, repeating, mode, ObjectFactory.readIntAt(data, 0, 0));
                break;
            }
            default: {
                result = super.createObject(repeating, mode, data);
                break;
            }
        }

        return result;
    }

    @Override
    public String getExtension(int n) {
        String result = null;
        // Returns null for an unsupported type; otherwise returns the first extension, which is
        // png for type 2.
        String[] exts = getTypeNames(n);
        if (exts != null) {
            result = exts[0];
        }
        return result;
    }

    public final Renderer getRenderer() {
        return (Renderer) delegate;
    }

    public final String[] getImageExtensions() {
        return imageExtensions;
    }

    protected final Object decodeImage(int n, byte[] source, int i1, int i2) {
        return decodeBytes(source, i1, i2);
    }

    public abstract RasterImage createBlank(int w, int h);

    public abstract RasterImage decodeBytes(byte[] data, int offset, int length);

    public abstract RasterImage createFromPixels(int[] pixels, int width, int height);

    public IndexedRaster newFrameSet(int value) {
        return new IndexedRaster(this, value);
    }

    /**
     * Builds a new image with the source's size and name, in which every pixel equal to the opaque
     * colour c is replaced by c scaled through ColorUtil.scaleChannel on channel 0 by i2.
     */
    public RasterImage tint(RasterImage image, int c, int i2) {
        int[] data = image.getPixels();
        // Forcing full alpha means only fully opaque pixels of that colour match; for example
        // 0x00FF0000 becomes 0xFFFF0000.
        c |= 0xFF000000;
        ArrayOps.replaceInts(data, c, ColorUtil.scaleChannel(c, 0, i2), 0, data.length);

        RasterImage result = createFromPixels(data, image.getWidth(), image.getHeight());
        result.setName(image.getName());
        return result;
    }

    @Override
    public final String[] getTypeNames(int n) {
        String[] result = null;

        if (supportsType(n)) {
            result = getImageExtensions();
        }

        return result;
    }

    @Override
    public void onResult(Resource resource, int state, Object data) {
        switch (state) {
            case 0: {
                // Only state 0 is handled. A null payload is stored as null, and bytes are decoded
                // before they are stored.
                if (data != null) {
                    byte[] b = (byte[]) data;
                    // Passes type 2, the only type supportsType accepts.
                    data = decodeImage(2, b, 0, b.length);
                }
                resource.setState(0, data);
                break;
            }
        }
    }
}
