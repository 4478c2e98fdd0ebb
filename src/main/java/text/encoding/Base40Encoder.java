package text.encoding;

final class Base40Encoder extends TextEncoder {

	@Override
	public final void encode(final EncodeState state) {
		final StringBuilder sb = new StringBuilder();

		// encode
		while (state.hasMoreChars()) {
			// get next char
			char c = state.currentChar();
			state.pos++;

			this.encodeChar(c, sb);

			// Values go out in groups of three, and the look-ahead only runs at a group boundary.
			if (sb.length() % 3 == 0) {// write once a full triplet is buffered
				TextEncoder.writeTriplet(state, sb);

				// Leave this mode when the look-ahead picks another one
				final int nextMode = EncodingUtils.lookAhead(state.getMessage(), state.pos,
						3);
				// Mode 3 is the one passed to the look-ahead; any other answer drops back to mode
				// 0.
				if (nextMode != 3) {
					state.switchEncoding(0);
					break;
				}
			}

		}
		flush(state, sb);

	}

	@Override
	final int encodeChar(final char c, final StringBuilder sb) {

		switch (c) {
		// \r, '*', '>', space, digits and uppercase fill values 0..39, which is 40 symbols.
		case '\r':
			sb.append('\0');
			return 1;
		case ' ':
			sb.append('\3');
			return 1;
		case '*':
			sb.append('\1');
			return 1;
		case '>':
			sb.append('\2');
			return 1;
		}

		if (c >= '0' && c <= '9') {
			// 48-57
			sb.append((char) (c - ('0' - 4)));
			return 1;
		}
		if (c >= 'A' && c <= 'Z') {
			// 65-90
			sb.append((char) (c - ('A' - 14)));
			return 1;
		}
		EncodingUtils.throwIllegalCharacter(c);
		return 1;
	}

	@Override
	public final int maxEncodedLength() {
		return 3;
	}

	@Override
	final void flush(final EncodeState state, final StringBuilder sb) {
		state.updateSymbolInfo();

		// capacity left in the symbol
		final int bufferRemaining = state.getSymbolInfo().getCapacity()
				- state.getCodewordCount();
		// characters buffered but not yet written
		final int bytesWritten = sb.length();
		// step back over the unwritten characters
		state.pos -= bytesWritten;

		// Skipped only when remaining characters and remaining capacity are both 0 or both 1.
		if (state.getRemainingChars() > 1 || bufferRemaining > 1 || state.getRemainingChars() != bufferRemaining) {
			state.writeCodeword('\u00fe');
		}
		// Keeps an encoding switch already requested.
		if (state.getPendingEncoding() < 0) {
			state.switchEncoding(0);
		}
	}

	public Base40Encoder() {}
}
