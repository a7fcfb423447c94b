/*
 * Collects per-class encoders for a JSON writer. Each class has either an object encoder or a
 * value encoder, because registering one kind removes the other for that class. The constructor
 * preloads value encoders for String, Boolean and Date, and the fallback encoder throws
 * EncodingException. createWriter returns an ObjectWriter that, on every write, builds a
 * JsonValueWriter from the maps, fallback and indent flag, encodes the object and then calls
 * finish.
 */
package json.encode;

import aa.EncodingException;
import aa.ObjectEncoder;
import aa.ObjectEncoderContext;
import aa.ObjectWriter;
import aa.ValueEncoder;
import aa.ValueEncoderContext;

import ba.AdAttempt;
import ba.AdContext;

import java.io.IOException;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonEncoderBuilder implements AdContext<JsonEncoderBuilder> {
    private static final ObjectEncoder<Object> unsupportedEncoder = (obj, context) -> throwUnsupported(obj, context);
    private static final ValueEncoder<String> stringEncoder = (value, context) -> encodeString(value, context);
    private static final ValueEncoder<Boolean> booleanEncoder = (value, context) -> encodeBoolean(value, context);
    private static final DateEncoder dateEncoder = new DateEncoder();
    private final Map<Class<?>, ObjectEncoder<?>> classEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private ObjectEncoder<Object> defaultEncoder = unsupportedEncoder;
    private boolean indentOutput = false;

    // Writes dates as ISO-8601 strings in UTC.
    private static final class DateEncoder implements ValueEncoder {
        /**
         * The pattern gives year-month-day, a literal T, hours, minutes, seconds and milliseconds,
         * then a literal Z. The static block sets UTC so that the zone matches the Z.
         */
        private static final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Object o, Object context) throws IOException {
            encodeDate((Date) o, (ValueEncoderContext) context);
        }

        public void encodeDate(Date date, ValueEncoderContext valueEncoderContext) throws IOException {
            valueEncoderContext.writeString(formatter.format(date));
        }
    }

    private static void throwUnsupported(Object value, ObjectEncoderContext context) {
        // The message uses the value's canonical class name, which is null for anonymous and local
        // classes.
        throw new EncodingException("Couldn't find encoder for type " + value.getClass().getCanonicalName());
    }

    private static void encodeString(String value, ValueEncoderContext context) throws IOException {
        context.writeString(value);
    }

    private static void encodeBoolean(Boolean value, ValueEncoderContext context) throws IOException {
        context.writeBoolean(value);
    }

    public JsonEncoderBuilder() {
        classEncoders = new HashMap();
        valueEncoders = new HashMap();
        registerValueEncoder(String.class, stringEncoder);
        registerValueEncoder(Boolean.class, booleanEncoder);
        registerValueEncoder(Date.class, dateEncoder);
    }

    public ObjectWriter createWriter() {
        return new ObjectWriter() {
            @Override
            public void write(Object obj, Writer writer) throws IOException {
                // The fields are read through JsonEncoderBuilder.this at each write, so indent and
                // fallback changes made after createWriter still apply to later writes.
                JsonValueWriter jsonValueWriter = new JsonValueWriter(writer, JsonEncoderBuilder.this.classEncoders, JsonEncoderBuilder.this.valueEncoders, JsonEncoderBuilder.this.defaultEncoder, JsonEncoderBuilder.this.indentOutput);
                jsonValueWriter.encode(obj, false);
                // finish runs only after encode returns normally; if encode throws, it is skipped.
                jsonValueWriter.finish();
            }
        };
    }

    public JsonEncoderBuilder configure(AdAttempt adAttempt) {
        // Lets the given AdAttempt register encoders on this builder, then returns the builder for
        // chaining.
        adAttempt.configure(this);
        return this;
    }

    @Override
    public <T> JsonEncoderBuilder registerEncoder(Class<T> cls, ObjectEncoder<? super T> objectEncoder) {
        this.classEncoders.put(cls, objectEncoder);
        // Example: registerEncoder(String.class, e) drops the built-in String value encoder, so e
        // handles strings from then on.
        this.valueEncoders.remove(cls);
        return this;
    }

    public <T> JsonEncoderBuilder registerValueEncoder(Class<T> cls, ValueEncoder<? super T> valueEncoder) {
        this.valueEncoders.put(cls, valueEncoder);
        // Keeps the one-kind-per-class rule from the other side: a value encoder replaces any
        // object encoder for cls.
        this.classEncoders.remove(cls);
        return this;
    }

    public JsonEncoderBuilder setIndentOutput(boolean z) {
        this.indentOutput = z;
        return this;
    }
}
