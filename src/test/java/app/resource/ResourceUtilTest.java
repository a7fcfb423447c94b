/*
 * Checks that ResourceUtil.serializeRecord and readRecord round-trip a Persistent property bag
 * under type 1 and a key, and that readRecord refuses bad input without touching the bag. The
 * record helper sets one value of each kind (int, string, boolean, long and float), so every value
 * kind is written and read.
 */
package app.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import app.property.PropertyBag;
import app.serial.Persistent;

/**
 * The record format of saved files: an obfuscation type in clear, then the record's table
 * transformed with app.pixel.MathUtil under a key (the purchase records use the bank's
 * generation 1 and a device key).
 */
public class ResourceUtilTest {

    private static final int XOR_STREAM = 1;
    private static final String KEY = "device-1700000000000";

    /** A bag in its record form, as UserPreferences is. */
    private static class Record extends PropertyBag implements Persistent {
        Record() {
            super(8);
        }
    }

    private static Record record() {
        Record record = new Record();
        record.setInt("SOUND_VOLUME", 3);
        record.setString("LOCALE", "de");
        record.setBoolean("VIBRATION_ENABLED", true);
        record.setLong("AppStartTimeFirst", 1700000000000L);
        record.setFloat("BSTAT_HEIGHT", 1.65F);
        return record;
    }

    private static byte[] written() {
        return ResourceUtil.serializeRecord(record(), XOR_STREAM, KEY);
    }

    @Test
    public void aRecordReadsBackWhatWasWritten() {
        byte[] data = written();
        byte[] plain = ResourceUtil.serializeRecord(record(), 0, null);
        // Past the four leading header bytes, the keyed bytes differ from the type-0 form, so the
        // table really is transformed.
        assertFalse(Arrays.equals(plain, Arrays.copyOfRange(data, 4, data.length)));
        Record read = new Record();
        assertTrue(ResourceUtil.readRecord(read, XOR_STREAM, KEY, data));
        assertEquals(3, read.getInt("SOUND_VOLUME"));
        assertEquals("de", read.getString("LOCALE"));
        assertTrue(read.getBoolean("VIBRATION_ENABLED"));
        assertEquals(1700000000000L, read.getLong("AppStartTimeFirst"));
        // A delta of 0 asks for the exact float back.
        assertEquals(1.65F, read.getFloat("BSTAT_HEIGHT"), 0F);
        assertEquals(5, read.size());
    }

    @Test
    public void aCorruptRecordIsRefusedAndChangesNothing() {
        byte[] data = written();
        byte[] unknownType = data.clone();
        // Setting byte 3 of the header to 7 and cutting the last three bytes are two separate ways
        // to fail.
        unknownType[3] = 7;
        byte[] truncated = Arrays.copyOf(data, data.length - 3);
        Record read = new Record();
        read.setInt("SOUND_VOLUME", 7);
        assertFalse(ResourceUtil.readRecord(read, XOR_STREAM, KEY, unknownType));
        assertFalse(ResourceUtil.readRecord(read, XOR_STREAM, KEY, truncated));
        // The earlier value and a size of 1 show that a refused read applies none of the record.
        assertEquals(7, read.getInt("SOUND_VOLUME"));
        assertEquals(1, read.size());
    }
}
