/*
 * Adapter that writes a String as a bare JSON string; the sink must be a JsonValueSink and the
 * value a String.
 */
package json;

import java.io.IOException;

import encoding.JsonValueSink;
import encoding.ValueWriter;

public final class StringValueWriter implements ValueWriter {
    @Override
    public final void encode(final Object value, final Object sink) throws IOException {
        ((JsonValueSink)sink).writeString((String)value);
    }
}
