package app.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * LZW compressor for GIF image data.
 */
final class LzwEncoder {

	private int width; // image dimensions

	private int height;

	private int minCodeSize;

	private int remaining;

	private int curPixel;

	static final int BITS = 12;

	static final int HSIZE = 5003;

	int n_bits; // number of bits/code

	int maxcode; // maximum code, given n_bits

	int[] htab = new int[HSIZE];

	int[] codetab = new int[HSIZE];

	int free_ent = 0; // first unused entry

	// set when the code table is full and has to be cleared
	boolean clear_flg = false;

	int g_init_bits;

	int ClearCode;

	int EOFCode;

    // bit accumulator for the codes not yet written out
    int cur_accum = 0;

	int cur_bits = 0;

	int a_count;

	int[] masks = { 0x0000, 0x0001, 0x0003, 0x0007, 0x000F, 0x001F, 0x003F, 0x007F, 0x00FF,
			0x01FF, 0x03FF, 0x07FF, 0x0FFF, 0x1FFF, 0x3FFF, 0x7FFF, 0xFFFF };

	byte[] accum = new byte[256];


	LzwEncoder(int width_in, int height_in, int init_bits, byte[] pixels_in) {
		width = width_in;
		height = height_in;
		pixels = pixels_in;
		// GIF needs a minimum code size of at least 2, so smaller values are raised to 2.
		minCodeSize = Math.max(2, init_bits);
	}

	final void encode(OutputStream os) throws IOException {
		// Prefix code / next pixel pairs are kept in an open addressing hash
		// table with a secondary probe on collisions. When the code table is
		// full it is cleared and a CLEAR code is written for the decoder.

	    os.write(minCodeSize);
		// Set up the necessary values
		remaining = width * height;
		curPixel = 0;

		// Set up the globals:  g_init_bits - initial number of bits
		g_init_bits = minCodeSize + 1;
		clear_flg = false;
		n_bits = g_init_bits;
        maxcode = (1 << n_bits) - 1;

		// For minCodeSize 8: ClearCode 256, EOFCode 257, first free code 258, codes start at 9
		// bits with maxcode 511.
		ClearCode = 1 << (g_init_bits - 1);
		EOFCode = ClearCode + 1;
		free_ent = ClearCode + 2;

			a_count = 0; // clear packet

		int ent = nextPixel();

		// HSIZE 5003 doubles four times before reaching 65536, so hshift ends at 4. With c at most
		// 255 and ent below 4096, the hash index stays below 4096, inside the table.
		int hshift = 0;
		for (int fcode = HSIZE; fcode < 65536; fcode *= 2)
			++hshift;
		hshift = 8 - hshift; // set hash code range bound

		int hsize_reg = HSIZE;

		for (int i = 0; i < hsize_reg; ++i) // clear hash table
            htab[i] = -1;


        output(os,ClearCode);

		outer_loop: while (true) {
            int c = nextPixel();
            if (c == -1)
            break;

            // ent is below 4096, so shifting c by 12 bits gives each (prefix, pixel) pair a
            // distinct key.
            int fcode = (c << BITS) + ent;
            int i = (c << hshift) ^ ent; // xor hashing

			if (htab[i] == fcode) {
				ent = codetab[i];
				continue;
			} else if (htab[i] >= 0) { // non-empty slot
				// Probe step for collisions. At slot 0 the step would be the full table size and
				// land on the same slot again, so it is 1 there.
				int disp = hsize_reg - i; // secondary hash
				if (i == 0)
					disp = 1;
				do {
					if ((i -= disp) < 0)
						i += hsize_reg;

					if (htab[i] == fcode) {
						ent = codetab[i];
						continue outer_loop;
					}
                } while (htab[i] >= 0);
            }
            output(os,ent);
            ent = c;
            // Once all 4096 twelve-bit codes are used, the table is wiped and a ClearCode tells
            // the decoder to reset too.
            if (free_ent < (1 << BITS)) {
                codetab[i] = free_ent++; // code -> hashtable
				htab[i] = fcode;
			} else {
                for (i = 0; i < hsize_reg; ++i) // clear hash table
                    htab[i] = -1;

                free_ent = ClearCode + 2;
                clear_flg = true;

                output(os,ClearCode);
			}
		}

		// Put out the final code.
        output(os,ent);
        output(os,EOFCode);

        // A zero-length sub-block ends the image data.
        os.write(0);
	}

	// Packs a code of n_bits bits into the accumulator and writes out full bytes.
	final void output(OutputStream os, int outs) throws IOException {
		// Keeps only the pending low bits so leftovers from earlier shifts don't mix into the new
		// code.
		cur_accum &= masks[cur_bits];

		if (cur_bits > 0)
			cur_accum |= outs << cur_bits;
		else
            cur_accum = outs;

        cur_bits += n_bits;

		while (cur_bits >= 8) {
			putAccum(os,(byte) (cur_accum & 0xFF));
			cur_accum >>= 8;
			cur_bits -= 8;
		}

		// The code width grows by one after a code is written while free_ent exceeds maxcode. A
		// clear resets it to the starting width.
		if (free_ent > maxcode || clear_flg) {
			if (clear_flg) {
				maxcode = (1 << (n_bits = g_init_bits)) - 1;
				clear_flg = false;
			} else {
				++n_bits;
				// At 12 bits maxcode becomes 4096, which free_ent never exceeds, so the width
				// stops growing.
				if (n_bits == BITS)
					maxcode = 1 << BITS;
				else
					maxcode = (1 << n_bits) - 1;
			}
		}

		if (outs == EOFCode) { // at EOF, write the rest of the buffer
			while (cur_bits > 0) {
				putAccum(os,(byte) (cur_accum & 0xFF));
                cur_accum >>= 8;
                cur_bits -= 8;
            }
            flushAccum(os);
        }
    }

	final void flushAccum(OutputStream os) throws IOException {
		if (a_count > 0) {
			os.write(a_count);
			os.write(accum, 0, a_count);
            a_count = 0;
        }
    }

	final void putAccum(OutputStream os, byte outs) throws IOException {
		accum[a_count++] = outs;
		// GIF data sub-blocks hold at most 255 bytes. Blocks are written here at 254.
		if (a_count >= 254 && a_count > 0) {
			os.write(a_count);
			os.write(accum, 0, a_count);
			a_count = 0;
        }
    }

    private byte[] pixels;
    final int nextPixel() {
        if (remaining == 0)
            return -1;

        --remaining;
        // Masking returns palette indexes 0..255, never negative.
        return pixels[curPixel++] & 0xff;
    }
}
