/*
 * Streams a Java value tree as JSON through android.util.JsonWriter. It acts both as the
 * ObjectEncoder that registered encoders fill with named fields and as the JsonValueSink that
 * adapters write bare values into. encodeValue picks a form by checking, in order: null, Number,
 * arrays, Collection, Map, exact-class encoder, exact-class adapter, enum, and finally the
 * fallback encoder. encodeNamedValue writes a field name and recurses into the value. The writer,
 * both maps and the null flag are shared by every nested call on one instance, so the JSON nesting
 * follows the recursion.
 */
package json;

import android.util.Base64;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import encoding.Encoder;
import encoding.EncodingException;
import encoding.FieldName;
import encoding.JsonValueSink;
import encoding.ObjectEncoder;
import encoding.ValueWriter;

final class JsonValueWriter implements ObjectEncoder, JsonValueSink {
    private final JsonWriter writer;
    private final Encoder<Object> fallbackEncoder;
    private final boolean serializeNulls;
    private final Map<Class<?>, Encoder<?>> encoders;
    private final Map<Class<?>, ValueWriter<?>> adapters;
    private boolean valid = true;

    /**
     *
     * @param out The Writer to which serialized text will be written.
     * @param encoders Encoders that write registered types as JSON objects.
     * @param adapters Writers that write registered types as single values.
     * @param fallbackEncoder Used to encode objects that don't have a registered encoder.
     * @param serializeNulls Whether nulls should be included.
     */
    JsonValueWriter(
            Writer out, HashMap<Class<?>, Encoder<?>> encoders,
            HashMap<Class<?>, ValueWriter<?>> adapters,
            FallbackEncoder fallbackEncoder, boolean serializeNulls) {
        this.writer = new JsonWriter(out);
        this.encoders = encoders;
        this.adapters = adapters;
        this.fallbackEncoder = fallbackEncoder;
        this.serializeNulls = serializeNulls;
    }

    /**
     * Throws once valid is false; callers run it before writing, so no output is produced after
     * that.
     */
    private void ensureActive() {
        if (!valid) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use "
                            + "this context anymore.");
        }
    }

    @Override
    public final ObjectEncoder add(FieldName fn, Object value) throws IOException {
         // Delegates so that null handling follows serializeNulls; the primitive add methods below
         // always write their field.
         return encodeNamedValue(value, fn.getName());
    }

    @Override
    public final ObjectEncoder addDouble(FieldName fn, double value) throws IOException {
        // Name then value: JsonWriter needs a name before each value inside an object, so these
        // add methods only work while an encoder is filling an object opened by encodeValue.
        final String name = fn.getName();
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final JsonValueSink writeString(String value) throws IOException {
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoder addBoolean(FieldName fn, boolean value) throws IOException {
        final String name = fn.getName();
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final JsonValueSink writeBoolean(boolean value) throws IOException {
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoder addInt(FieldName fn, int value) throws IOException {
        final String name = fn.getName();
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @Override
    public final ObjectEncoder addLong(FieldName fn, long value) throws IOException {
        final String name = fn.getName();
        ensureActive();
        writer.name(name);
        ensureActive();
        writer.value(value);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    JsonValueWriter encodeValue(Object value) throws IOException {
        // A null reaching here, at top level or as an array or collection element, is always
        // written; only named map values are dropped when serializeNulls is off.
        if (value == null) {
            writer.nullValue();
            return this;
        }
        // Checked before the encoder map, so any boxed number goes straight to JsonWriter and a
        // registered encoder for a Number class is never consulted.
        if (value instanceof Number) {
            writer.value((Number) value);
            return this;
        }
        if (value.getClass().isArray()) {
            if (value instanceof byte[]) {
                // byte[] becomes one Base64 string with no line breaks rather than an array, e.g.
                // bytes {1,2,3} become "AQID".
                value = Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
                this.writeString((String) value);
            } else {
                writer.beginArray();
                // Primitive arrays get their own loops because they cannot be iterated as
                // Object[].
                if (value instanceof int[]) {
                    for (final int i: (int[]) value) {
                        writer.value(i);
                    }
                } else if (value instanceof long[]) {
                    for (final long l: (long[]) value) {
                        ensureActive();
                        writer.value(l);
                    }
                } else if (value instanceof double[]) {
                    for (final double d: (double[]) value) {
                        writer.value(d);
                    }
                } else if (value instanceof boolean[]) {
                    for (final boolean z: (boolean[]) value) {
                        writer.value(z);
                    }
                } else if (value instanceof Number[]) {
                    for (final Number number: (Number[]) value) {
                        encodeValue(number);
                    }
                } else {
                    // Any other array, such as String[] or nested arrays, recurses per element, so
                    // each element gets the same dispatch as a top-level value.
                    for (Object obj : (Object[]) value) {
                        encodeValue(obj);
                    }
                }
                writer.endArray();
            }
            return this;
        }
        // Collections, sets included, become JSON arrays in iteration order.
        if (value instanceof Collection) {
            writer.beginArray();
            for (Object obj : (Collection<?>) value) {
                encodeValue(obj);
            }
            writer.endArray();
            return this;
        }
        if (value instanceof Map) {
            writer.beginObject();
            // Each entry goes through encodeNamedValue, so null values are dropped unless
            // serializeNulls is set; field order follows the map's iteration order.
            for (Map.Entry<Object, Object> entry :
                    ((Map<Object, Object>) value).entrySet()) {
                try {
                    encodeNamedValue(entry.getValue(), (String) entry.getKey());
                } catch (ClassCastException cce) {
                    throw new EncodingException(
                            String.format(
                                    "Only String keys are currently supported in maps, "
                                            + "got %s of type %s instead.",
                                    entry.getKey(), entry.getKey().getClass()),
                            cce);
                }
            }
            writer.endObject();
            return this;
        }
        // Exact-class lookup with encoders tried before adapters; the encoder writes fields into
        // the object opened here through this instance's add methods.
        Encoder encoder = encoders.get(value.getClass());
        if (encoder != null) {
            writer.beginObject();
            encoder.encode(value, this);
            writer.endObject();
            return this;
        }
        // Adapters write one bare value through the JsonValueSink methods instead of an object.
        ValueWriter<Object> valueWriter
                = (ValueWriter<Object>) adapters.get(value.getClass());
        if (valueWriter != null) {
            valueWriter.encode(value, this);
            return this;
        }
        // An enum with no encoder or adapter: an IntCodedEnum writes its numeric code, any other
        // enum its constant name as a string.
        if (value instanceof Enum<?>) {
            if (value instanceof IntCodedEnum) {
                final int number = ((IntCodedEnum) value).getNumber();
                ensureActive();
                writer.value(number);
            } else {
                this.writeString(((Enum<?>) value).name());
            }
        } else {
            // Everything else is wrapped in an object whose fields the fallback encoder supplies.
            writer.beginObject();
            fallbackEncoder.encode(value, this);
            writer.endObject();
        }
        return this;
    }

    /**
     * With serializeNulls off, a null value emits neither name nor value, so the field is absent
     * rather than null.
     */
    public final JsonValueWriter encodeNamedValue(Object value, String name)
            throws IOException {
        if (!serializeNulls) {
            if (value != null) {
                ensureActive();
                writer.name(name);
                encodeValue(value);
            }
        } else {
            // encode null values when serializeNulls
            ensureActive();
            writer.name(name);
            if (value == null) {
                writer.nullValue();
            } else {
                encodeValue(value);
            }
        }
        return this;
    }

    /**
     * Called once after the top-level value to push the JsonWriter's output to the underlying
     * Writer.
     */
    final void flushWriter() throws IOException {
        ensureActive();
        writer.flush();
    }
}
