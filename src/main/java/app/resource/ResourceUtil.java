/*
 * Static helpers for resource banks. They notify listeners and load observers, find entries in an
 * ObjectBlockList of Resource by data identity or by name, and convert Persistent state to bytes
 * and back. saveRecord serializes the state with serializeRecord and stores the bytes in a bank
 * slot; loadRecord takes the bytes back from the bank and parses them with readRecord. With a
 * nonzero type, the bytes are a four-byte type header followed by state bytes that MathUtil
 * transforms with the key, so a reader needs the same key.
 */
package app.resource;

import ads.config.AppScreen;
import ads.util.ObjectBlockList;
import app.pixel.MathUtil;
import app.serial.Persistent;
import app.uri.UriUtil;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import log.Log;

/** Generic utilities for resources. */
public abstract class ResourceUtil
{
  /**
   * A null listener is ignored, so callers can pass an optional component directly.
   */
  public static final void visit(ResourceBank bank, ResourceListener comp) {
    if (comp != null) comp.onBankChanged(bank);
  }

  public static final void visitChildren(ResourceBank bank, ObjectBlockList children) {
    // Only children that implement ResourceListener are told about the bank; all other objects in
    // the list are skipped.
    for (int i = 0, n = children.size(); i < n; i++) {
      Object obj = children.get(i);
      if (obj instanceof ResourceListener) {
        ((ResourceListener)obj).onBankChanged(bank);
      }
    }
  }

  /**
   * Returns the raw array index of the first Resource whose data is the very same object
   * (reference comparison, not equals), or -1.
   */
  public static int indexOfTarget(ObjectBlockList resources, Object target) {
    int i = 0, count = resources.getNonNullCount();
    if (count > 0) {
      Object[] list = resources.getData();
      // i walks raw slots while a counts only non-null entries, so the scan stops after the last
      // live entry even when nulls leave gaps; for [A, null, B] with count 2 it checks slot 0,
      // skips slot 1, checks slot 2 and stops.
      for (int a = 0; a < count; i++) {
        Resource res = (Resource)list[i];
        if (res != null) {
          if (res.data == target) return i;
          a++;
        }
      }
    }
    return -1;
  }

  /**
   * Same gap-skipping scan as indexOfTarget, but entries match when UriUtil.regionMatches accepts
   * their name for the given flag.
   */
  public static int indexOfKey(ObjectBlockList resources, String name, int typeFlag) {
    int i = 0, count = resources.getNonNullCount();
    if (count > 0) {
      Object[] list = resources.getData();
      for (int a = 0; a < count; i++) {
        Resource res = (Resource)list[i];
        if (res != null) {
          if (UriUtil.regionMatches(res.name, name, typeFlag)) {
            return i;
          }
          a++;
        }
      }
    }
    return -1;
  }

  /**
   * Maps a resource type number to 1 for the listed types and 0 for every other value, including
   * negative ones.
   */
  public static int getResourceTypeFlag(int resType) {
    switch (resType) {
      case 1:
      case 3:
      case 4:
      case 5:
      case 7:
      case 9:
      case 13:
      case 14:
      case 15:
      case 17:
        return 1;
      default:
        return 0;
    }
  }

  public static int parseResourceType(String s) {
    Log.unimplemented("ResourceUtil", "getResourceTypeFromString");
    return 0;
  }

  /**
   * Only elements that implement LoadObserver receive the bank and screen; other elements are
   * ignored.
   */
  public static final void dispatchAll(ResourceBank bank, ObjectBlockList objects, AppScreen screen) {
    for (int i = 0, n = objects.size(); i < n; i++) {
      Object obj = objects.get(i);
      if (obj instanceof LoadObserver) {
        ((LoadObserver)obj).onLoadObserved(bank, screen);
      }
    }
  }

  public static final void dispatchOne(LoadObserver dst, ResourceBank bank, AppScreen screen) {
    if (dst != null) {
      dst.onLoadObserved(bank, screen);
    }
  }

  /** Reads a resource from the given byte array. */
  public static boolean readRecord(Persistent persistent, int type, String key, byte[] data) {
    // ByteArrayInputStream reads straight from data, so the in-place decode below also changes the
    // bytes the stream reads afterwards.
    ByteArrayInputStream src = new ByteArrayInputStream(data);
    DataInputStream in = new DataInputStream(src);
    boolean ok;

    try {
      if (type != 0) {
        // The first four bytes hold the type that serializeRecord wrote; the bytes after them are
        // decoded in place before readState runs.
        int serverId = in.readInt();
        if (!MathUtil.isKnownType(serverId)) {
          Log.failIo("ResourceUtil",
            "readRecord", "Invalid obfuscation type: " + serverId);
        }
        MathUtil.deobfuscate(data, 4, data.length - 4, serverId, key);
      }
      persistent.readState(in);
      ok = true;
    }
    catch (Exception ex) {
      ok = false;
    }
    finally {
      try {
        in.close();
        src.close();
      } catch (IOException ex) {
      }
    }

    return ok;
  }

  public static boolean loadRecord(Persistent persistent, ResourceBank bank,
      String path, int table, int serial, String key) {

    // The bank slot's bytes are taken out and must be a byte array; a null result means nothing is
    // stored there, and the method reports failure without parsing.
    byte[] data = (byte[])bank.takeResource(bank.requestIndex(path, table, 9));
    if (data != null) return readRecord(persistent, serial, key, data);
    else return false;
  }

  public static boolean saveRecord(Persistent persistent, ResourceBank bank,
      String path, int table, int obfuscationType, String saveKey) {

    boolean ok;
    // A slot of -1 means the bank gave no slot, so nothing is serialized.
    int slot = bank.requestIndex(path, table, 0);
    if (slot != -1) {
      byte[] data = serializeRecord(persistent, obfuscationType, saveKey);
      if (data != null) bank.storeResource(slot, data, 10);
      // The slot is released whether or not serialization produced bytes.
      bank.releaseResource(slot, true);
      ok = data != null;
    }
    else ok = false;
    return ok;
  }

  /** Returns the contents of the record's data as a byte array. The data structure is
   * written in a platform independent format and is obfuscated when a type is given.
   */
  public static byte[] serializeRecord(Persistent persistent, int obfuscationType,
                                       String saveKey) {
    ByteArrayOutputStream dst = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(dst);
    byte[] bytes;

    try {
      // The header is written first so the transform below can skip exactly those four bytes,
      // matching the offset readRecord uses.
      if (obfuscationType != 0) out.writeInt(obfuscationType);
      persistent.writeState(out);
      bytes = dst.toByteArray();
      if (obfuscationType != 0) {
        MathUtil.obfuscate(bytes, 4, bytes.length - 4, obfuscationType, saveKey);
      }
    }
    catch (IOException ex) {
      return null;
    }
    finally {
      try {
        out.close();
        dst.close();
      } catch (IOException ex) {
      }
    }

    return bytes;
  }

}
