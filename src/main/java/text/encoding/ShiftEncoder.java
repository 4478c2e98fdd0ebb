/*
 * Maps one character to small values in a StringBuilder and returns how many it appended. Space,
 * digits and lowercase letters take one value each. Every other character takes a marker (0, 1 or
 * 2) plus an offset value. Characters above 127 recurse on the character minus 128.
 */
package text.encoding;

final class ShiftEncoder extends TextEncoder {

	@Override
	final int encodeChar(char c, StringBuilder sb) {
		if (c == ' ') {
			sb.append('\3');
			return 1;
		}
		if (c >= '0' && c <= '9') {
			sb.append((char) (c - ('0' - 4)));
			return 1;
		}
		if (c >= 'a' && c <= 'z') {
			sb.append((char) (c - ('a' - 14)));
			return 1;
		}
		// Control characters go out as marker 0 followed by the raw value; a tab (9) yields 0, 9.
		if (c < ' ') {
			sb.append('\0');
			sb.append(c);
			return 2;
		}
		if (c >= '!' && c <= '/') {
			sb.append('\1');
			sb.append((char) (c - ('!' - 0)));
			return 2;
		}
		if (c >= ':' && c <= '@') {
			sb.append('\1');
			sb.append((char) (c - (':' - 15)));
			return 2;
		}
		if (c >= '[' && c <= '_') {
			sb.append('\1');
			sb.append((char) (c - ('[' - 22)));
			return 2;
		}
		if (c == '`') {
			sb.append('\2');
			sb.append((char) (c - ('`' - 0)));
			return 2;
		}
		// 'B' (66) yields 2 then 66 - 64 = 2.
		if (c >= 'A' && c <= 'Z') {
			sb.append('\2');
			sb.append((char) (c - ('A' - 1)));
			return 2;
		}
		if (c >= '{' && c <= (char)127) {
			sb.append('\2');
			sb.append((char) (c - ('`' - 0)));
			return 2;
		}

		// Above 127: shift marker, then the character less 128
		sb.append('\1');
		sb.append('\u001e');
		// Char 160 adds 1, 30, then space's 3, so the call returns 2 + 1 = 3.
		return 2 + encodeChar((char) (c - 128), sb);
	}

	@Override
	public final int maxEncodedLength() {
		return 2;
	}

	public ShiftEncoder() {}
}
