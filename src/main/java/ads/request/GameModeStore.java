package ads.request;

import app.resource.Resource;
import app.resource.ResourceBank;
import app.resource.ResourceSlot;
import app.resource.WrappingResourceLoader;
import app.uri.UriUtil;

/**
 * Loads and saves game managers of type "gm" as byte arrays.
 */

public class GameModeStore extends WrappingResourceLoader
{
  private static final String[] TYPES =
  { "gm" };
  private final GameManagerLookup lookup;

  public GameModeStore(ResourceBank context, GameManagerLookup collect)
  {
    super(context, TYPES, 3);
    this.lookup = collect;
  }

  private GameManager createLevelData(byte[] data, int options)
  {
    GameManager mgr = lookup.createManager(options);
    if (data != null)
    {
      mgr.readFromBytes(data);
    }
    return(mgr);
  }

  @Override protected Object wrapObject(Object source, Resource holder)
  {
    // in this implementation, load input is a byte array. if null value is encountered,
    // pass the null as the result

    byte data[] = (byte[])source;
    Object result;
    // A null input yields a null result rather than an empty manager.
    if (data == null)
    {
      result = null;
    }
    else
    {
      // Locking on the holder keeps concurrent decodes of one resource from interleaving with its
      // current data.
      synchronized (holder)
      {
        // 0x13 is the only type supportsType accepts.
        result = this.decodeLevelData(UriUtil.parentDir(holder.getName()), 0x13, data, holder.getData(), 0);
      }
    }

    return(result);
  }

  @Override public boolean supportsType(int type)
  {
    return(type == 0x13);
  }

  @Override protected Object unwrapObject(int typeCode, Object data)
  {
    GameManager mgr = (GameManager)data;
    return(mgr.toSaveBytes());
  }

  protected Object decodeLevelData(String path, int typeCode, byte[] data, Object oldValue, int itemCount)
  {
    GameManager mgr = (GameManager)oldValue;

    // With no existing value, a manager is built from the bytes; otherwise the existing one is
    // kept and a manager built from the bytes is merged into it.
    if (mgr == null)
    {
      mgr = this.createLevelData(data, itemCount);
    }
    else
    {
      // currently have data; need to merge

      GameManager mgr2 = this.createLevelData(data, itemCount);
      mgr.mergeFrom(mgr2);
    }

    return(mgr);
  }

  @Override public final void onResult(Resource holder, int childState, Object childResult)
  {
    if(childState == 3)
    {
      // merge the second byte array into the first and store the merged bytes as the third value
      
      ResourceSlot triple = (ResourceSlot)childResult;

      // Both byte arrays are decoded with options 0; a null array yields an empty manager.
      GameManager resultData = this.createLevelData((byte[]) triple.getFirst(), 0);
      resultData.mergeFrom(this.createLevelData((byte[]) triple.getSecond(), 0));
      triple.setThird(resultData.toSaveBytes());
    }
    else
    {
      super.onResult(holder, childState, childResult);
    }
  }
}
