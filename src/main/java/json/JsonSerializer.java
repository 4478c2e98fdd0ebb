/*
 * Configures a JSON encoder from per-class maps of object encoders and single-value adapters, plus
 * a fallback encoder and a null-inclusion flag. newEncoder returns an EncoderWriter that builds a
 * fresh JsonValueWriter over those same maps for each encode call. Registering a class in one map
 * removes it from the other, so a class sits in at most one. The returned writer reads the live
 * maps and flag, so later registrations or setSerializeNulls still affect it.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import encoding.Encoder;
import encoding.EncoderWriter;
import encoding.JsonValueSink;
import encoding.ValueWriter;
import encoderconfig.ConfigurableEncoder;

public final class JsonSerializer implements ConfigurableEncoder<JsonSerializer>
{
    /**
     * Shared by every serializer; used for values that match no encoder, adapter or built-in case.
     */
    private static final FallbackEncoder DEFAULT_FALLBACK_ENCODER = new FallbackEncoder();
    private static final StringValueWriter STRING_ADAPTER = new StringValueWriter();
    private static final BooleanValueWriter BOOLEAN_ADAPTER = new BooleanValueWriter();
    private static final DateValueWriter DATE_ADAPTER = new DateValueWriter();
    /**
     * Keyed by exact runtime class; lookups use getClass(), so subclasses of a registered type are
     * not matched.
     */
    private final HashMap<Class<?>, Encoder<?>> encoders = new HashMap<>();
    private final HashMap<Class<?>, ValueWriter<?>> adapters = new HashMap<>();
    private FallbackEncoder fallbackEncoder = DEFAULT_FALLBACK_ENCODER;
    /**
     * When false, null map values are omitted entirely; only setSerializeNulls turns it on, and
     * nothing turns it back off.
     */
    private boolean serializeNulls = false;

    public JsonSerializer()
    {
        // register some default encoders
        adapters.put(String.class, STRING_ADAPTER);
        // Keeps the one-map-per-class rule; on a new instance the encoder map is still empty here.
        encoders.remove(String.class);
        adapters.put(Boolean.class, BOOLEAN_ADAPTER);
        encoders.remove(Boolean.class);
        adapters.put(Date.class, DATE_ADAPTER);
        encoders.remove(Date.class);
    }

    public final EncoderWriter newEncoder()
    {
        return new EncoderWriter() {
            @Override
            public final void encode(Object value, Writer writer) throws IOException {
                // A new writer per call, so nesting state from one encode never carries into the
                // next.
                final JsonValueWriter jsonValueWriter = new JsonValueWriter(writer, encoders, adapters, fallbackEncoder, serializeNulls);
                jsonValueWriter.encodeValue(value);
                // Forwards a flush to the caller's Writer once the whole value is written.
                jsonValueWriter.flushWriter();
            }

            @Override
            public final String encodeToString(Object o) {
                final StringWriter stringWriter = new StringWriter();
                try {
                    this.encode(o, stringWriter);
                } catch (IOException ex) {}
                return stringWriter.toString();
            }
        };
    }

    public final void setSerializeNulls() {
        this.serializeNulls = true;
    }

    public final ConfigurableEncoder registerEncoder(Class type, Encoder encoder) {
        encoders.put(type, encoder);
        // replace any existing adapter that may exist
        adapters.remove(type);

        return this;
    }

    /**
     * Writes a Date as a UTC timestamp string with milliseconds, e.g. epoch 0 becomes
     * 1970-01-01T00:00:00.000Z.
     */
    private static final class DateValueWriter implements ValueWriter<Date> {
        // Uses RFC 3339.
        private static final SimpleDateFormat ISO_FORMAT =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        static {
            // Without this, the pattern would format in the device's default zone while still
            // appending a literal Z.
            ISO_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        @Override
        public final void encode(final Object value, final Object sink) throws IOException {
            final Date date = (Date) value;
            final String text;
            // SimpleDateFormat keeps mutable state, so the shared static instance is locked around
            // each format call.
            synchronized (ISO_FORMAT) {
                text = ISO_FORMAT.format(date);
            }
            ((JsonValueSink) sink).writeString(text);
        }

        public DateValueWriter() {}
    }
}
