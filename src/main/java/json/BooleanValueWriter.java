/*
 * Adapter that writes a Boolean as a bare JSON boolean; the sink must be a JsonValueSink and the
 * value a Boolean.
 */
package json;

import java.io.IOException;

import encoding.JsonValueSink;
import encoding.ValueWriter;

public final class BooleanValueWriter implements ValueWriter {
    @Override
    public final void encode(final Object value, final Object sink) throws IOException {
        ((JsonValueSink)sink).writeBoolean((Boolean)value);
    }
}
