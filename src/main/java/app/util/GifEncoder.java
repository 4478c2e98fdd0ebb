/*
 * Writes an animated GIF to a stream, one Bitmap at a time. start writes the header and arms the
 * encoder. Each addFrame then reduces the frame to 256 colours with a self-organising palette,
 * maps every pixel to a palette index, and hands the indices to LzwEncoder. The first frame fixes
 * the canvas size and supplies the global palette; each later frame carries its own local palette.
 * finish writes the closing byte, flushes, and resets the state so the encoder can be started
 * again.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class GifEncoder {
   protected int width;
   protected int height;
   protected OutputStream out;
   protected Bitmap image;
   protected byte[] pixels;
   protected byte[] indexedPixels;
   protected int colorDepth;
   protected byte[] colorTab;
   /**
    * Frame delay in hundredths of a second, as set by setDelay.
    */
   protected int delay = 0;
   protected boolean started = false;
   /**
    * Marks which palette slots at least one pixel of the current frame uses. buildPalette fills
    * it; nothing in this class reads it.
    */
   protected boolean[] usedEntry = new boolean[256];
   /**
    * Size code for a 256-entry table, since 2^(7+1) = 256 and 256 * 3 = 768 bytes, the length
    * writePalette always emits.
    */
   protected int palSize = 7;
   protected boolean firstFrame = true;
   protected boolean sizeSet = false;

   /**
    * Ignored when im is null or start has not succeeded. The first frame's dimensions become the
    * canvas for every later frame. An IOException disarms the encoder and resets the first-frame
    * state, so later frames are dropped until start is called again.
    */
   public final void addFrame(Bitmap im) {
      if (im != null && this.started) {
         try {
            if (!this.sizeSet) {
               int w = im.getWidth();
               int h = im.getHeight();
               this.width = w;
               this.height = h;
               // A zero-sized first frame falls back to a 320x240 canvas, and getImagePixels
               // redraws it at that size.
               if (w < 1) {
                  this.width = 320;
               }

               if (h < 1) {
                  this.height = 240;
               }

               this.sizeSet = true;
            }

            this.image = im;
            this.getImagePixels();
            this.buildPalette();
            if (this.firstFrame) {
               // logical screen descriptor
               this.writeShort(this.width);
               this.writeShort(this.height);
               // The upper four bits are set, and palSize in the low three bits gives the global
               // table size.
               this.out.write(0xf0 | this.palSize);
               this.out.write(0);
               this.out.write(0);
               this.writePalette();
            }

            this.writeGraphicCtrlExt();
            // image descriptor
            this.out.write(44);
            this.writeShort(0);
            this.writeShort(0);
            this.writeShort(this.width);
            this.writeShort(this.height);
            // The first frame sets no flags, so it uses the global palette just written. Later
            // frames set the local-palette bit and follow the descriptor with their own 768-byte
            // table.
            if (this.firstFrame) {
               this.out.write(0);
            } else {
               this.out.write(this.palSize | 0x80);
            }

            if (!this.firstFrame) {
               this.writePalette();
            }

            new LzwEncoder(this.width, this.height, this.colorDepth, this.indexedPixels).encode(this.out);
            this.firstFrame = false;
         } catch (IOException e) {
            this.started = false;
            this.firstFrame = true;
            this.sizeSet = false;
         }
      }
   }

   // Neural-net colour quantization of the current frame into a 256-entry palette
   protected final void buildPalette() {
      // Colour values are held at 16 times scale (<< 4) during training, so integer updates keep
      // some fraction. i << 12 / 256 = i * 16 starts neuron i at grey level i, for example neuron
      // 128 at 2048 in each channel.
      byte[] pixels = this.pixels;
      int length = pixels.length;
      int nPix = length / 3;
      this.indexedPixels = new byte[nPix];
      int[] netIndex = new int[256];
      int[] bias = new int[256];
      int[] freq = new int[256];
      int[] radPower = new int[32];
      int[][] network = new int[256][];

      for (int i = 0; i < 256; i++) {
         int[] p = new int[4];
         network[i] = p;
         int initial = (i << 12) / 256;
         p[2] = initial;
         p[1] = initial;
         p[0] = initial;
         freq[i] = 256;
         bias[i] = 0;
      }

      // Small images (under 1509 bytes, about 503 pixels) train on every pixel; larger ones sample
      // one pixel in ten.
      int step = 1509;
      int sampleFactor;
      if (length < 1509) {
         sampleFactor = 1;
      } else {
         sampleFactor = 10;
      }

      // Worked example for a 100x100 frame: length = 30000, sampleFactor = 10, alphaDec = 9 / 3 +
      // 30 = 33, samplePixels = 1000, and delta = 10. Learning rate and radius therefore shrink
      // every 10 samples.
      int alphaDec = (sampleFactor - 1) / 3 + 30;
      int samplePixels = length / (sampleFactor * 3);
      int delta = samplePixels / 100;

      for (int i = 0; i < 32; i++) {
         // The same formula as the decay step below, evaluated with rad = 32 (radSq = 1024) and
         // alpha = 1024. Neighbour weights fall from 262144 at i = 0 towards zero at the edge.
         radPower[i] = (1024 - i * i) * 256 / 1024 * 1024;
      }

      // Sampling steps through the buffer by a multiple of 3, so each sample still starts on a
      // pixel. The multiplier is chosen so that it does not divide the length. For length 30000,
      // 30000 % 499 = 60, so step = 1497.
      if (length < 1509) {
         step = 3;
      } else if (length % 499 != 0) {
         step = 1497;
      } else if (length % 491 != 0) {
         step = 1473;
      } else if (length % 487 != 0) {
         step = 1461;
      }

      int radius = 2048;
      int learned = 0;
      int rad = 32;
      int pix = 0;
      int alpha = 1024;

      while (learned < samplePixels) {
         int blue = (pixels[pix] & 0xff) << 4;
         int green = (pixels[pix + 1] & 0xff) << 4;
         int red = (pixels[pix + 2] & 0xff) << 4;
         int bestDist = Integer.MAX_VALUE;
         int bestBiasDist = Integer.MAX_VALUE;
         int bestPos = -1;
         int bestBiasPos = -1;

         // Each neuron gets two scores. The plain distance picks the closest neuron (bestPos),
         // which only has its frequency and bias adjusted. The distance minus the neuron's bias
         // picks bestBiasPos, the neuron actually moved towards the sample. This lets rarely
         // winning neurons catch up.
         for (int i = 0; i < 256; i++) {
            int[] n = network[i];
            int dist = n[0] - blue;
            if (dist < 0) {
               dist = -dist;
            }

            int greenDist = n[1] - green;
            if (greenDist < 0) {
               greenDist = -greenDist;
            }

            dist += greenDist;
            int redDist = n[2] - red;
            if (redDist < 0) {
               redDist = -redDist;
            }

            dist += redDist;
            if (dist < bestDist) {
               bestPos = i;
               bestDist = dist;
            }

            int biasDist = dist - (bias[i] >> 12);
            if (biasDist < bestBiasDist) {
               bestBiasPos = i;
               bestBiasDist = biasDist;
            }

            // Each neuron's frequency decays by 1/1024 of itself and the removed amount is added
            // to its bias. freq stays at 256 until it reaches 1024, because 256 >> 10 = 0.
            int f = freq[i];
            int betaFreq = f >> 10;
            freq[i] = f - betaFreq;
            bias[i] += betaFreq << 10;
         }

         freq[bestPos] += 64;
         bias[bestPos] -= 65536;
         // The moved neuron steps a fraction alpha / 1024 of the way towards the sample. At the
         // start alpha = 1024, so it jumps onto the sample's colour.
         int[] best = network[bestBiasPos];
         int v0 = best[0];
         best[0] = v0 - (v0 - blue) * alpha / 1024;
         int v1 = best[1];
         best[1] = v1 - (v1 - green) * alpha / 1024;
         int v2 = best[2];
         best[2] = v2 - (v2 - red) * alpha / 1024;

         // Neighbours within rad positions on either side also move, with weight radPower[m] /
         // 262144. That weight equals (1 - m² / rad²) * alpha / 1024, so the pull fades with
         // distance. The window bounds lo and hi are exclusive and clamped to -1 and 256.
         if (rad != 0) {
            int lo = bestBiasPos - rad;
            if (lo < -1) {
               lo = -1;
            }

            int hi = bestBiasPos + rad;
            if (hi > 256) {
               hi = 256;
            }

            int j = bestBiasPos + 1;
            int k = bestBiasPos - 1;
            int m = 1;

            while (j < hi || k > lo) {
               int a = radPower[m++];
               if (j < hi) {
                  int[] p = network[j++];
                  try {
                     int c0 = p[0];
                     p[0] = c0 - (c0 - blue) * a / 262144;
                     int c1 = p[1];
                     p[1] = c1 - (c1 - green) * a / 262144;
                     int c2 = p[2];
                     p[2] = c2 - (c2 - red) * a / 262144;
                  } catch (Exception e) {
                  }
               }

               if (k > lo) {
                  int[] p = network[k--];
                  try {
                     int c0 = p[0];
                     p[0] = c0 - (c0 - blue) * a / 262144;
                     int c1 = p[1];
                     p[1] = c1 - (c1 - green) * a / 262144;
                     int c2 = p[2];
                     p[2] = c2 - (c2 - red) * a / 262144;
                  } catch (Exception e) {
                  }
               }
            }
         }

         // Wraps around instead of running past the end. For length 30000 and step 1497, the 21st
         // step reaches 31437 and continues at 1437.
         pix += step;
         if (pix >= length) {
            pix -= length;
         }

         learned++;
         if (delta == 0) {
            delta = 1;
         }

         // Every delta samples, alpha shrinks by 1/alphaDec and radius by 1/30. rad is radius /
         // 64: 2048 gives 32, and the first decay gives 1980 → 30. Once rad drops to 1, neighbour
         // updates stop.
         if (learned % delta == 0) {
            alpha -= alpha / alphaDec;
            radius -= radius / 30;
            rad = radius >> 6;
            if (rad <= 1) {
               rad = 0;
            }

            for (int i = 0; i < rad; i++) {
               int radSq = rad * rad;
               radPower[i] = (radSq - i * i) * 256 / radSq * alpha;
            }
         }
      }

      // Returns the colours to the 0–255 scale. Slot 3 remembers the neuron's original position,
      // which becomes its palette index.
      for (int i = 0; i < 256; i++) {
         int[] p = network[i];
         p[0] >>= 4;
         p[1] >>= 4;
         p[2] >>= 4;
         p[3] = i;
      }

      // sort the network by green and build the green index
      int previousColor = 0;
      int startPos = 0;
      // A selection sort orders neurons by green. netIndex[g] then holds the midpoint of the run
      // of neurons with green g, and green values with no neuron point at the position where the
      // next run begins. The final pixel search starts from there.
      for (int i = 0; i < 256; i++) {
         int[] p = network[i];
         int smallVal = p[1];
         int smallPos = i;
         for (int j = i + 1; j < 256; j++) {
            int value = network[j][1];
            if (value < smallVal) {
               smallVal = value;
               smallPos = j;
            }
         }

         int[] q = network[smallPos];
         if (i != smallPos) {
            int temp = q[0];
            q[0] = p[0];
            p[0] = temp;
            temp = q[1];
            q[1] = p[1];
            p[1] = temp;
            temp = q[2];
            q[2] = p[2];
            p[2] = temp;
            temp = q[3];
            q[3] = p[3];
            p[3] = temp;
         }

         if (smallVal != previousColor) {
            netIndex[previousColor] = startPos + i >> 1;
            while (++previousColor < smallVal) {
               netIndex[previousColor] = i;
            }

            startPos = i;
            previousColor = smallVal;
         }
      }

      // Closes the last green run, and every green above the largest one points at the last
      // neuron.
      netIndex[previousColor] = startPos + 255 >> 1;
      for (int i = previousColor + 1; i < 256; i++) {
         netIndex[i] = 255;
      }

      byte[] colorTab = new byte[768];
      int[] index = new int[256];

      // Palette entries are written in original neuron order, so a pixel's index is the neuron's
      // slot 3 value, not its sorted position.
      for (int i = 0; i < 256; i++) {
         index[network[i][3]] = i;
      }

      int k = 0;

      for (int i = 0; i < 256; i++) {
         int[] p = network[index[i]];
         colorTab[k++] = (byte) p[0];
         colorTab[k++] = (byte) p[1];
         colorTab[k++] = (byte) p[2];
      }

      this.colorTab = colorTab;

      // BGR to RGB
      for (int i = 0; i < colorTab.length; i += 3) {
         byte temp = colorTab[i];
         colorTab[i] = colorTab[i + 2];
         colorTab[i + 2] = temp;
         this.usedEntry[i / 3] = false;
      }

      int pos = 0;

      for (int i = 0; i < nPix; i++) {
         int blue = pixels[pos] & 0xff;
         int green = pixels[pos + 1] & 0xff;
         int red = pixels[pos + 2] & 0xff;
         pos += 3;
         int hi = netIndex[green];
         int lo = hi - 1;
         // Starts above the largest possible distance of 765, so the first neuron examined always
         // becomes a candidate. The search walks up and down from netIndex[green]. A direction
         // stops once the green difference alone reaches bestDist, since no neuron further along
         // can be closer.
         int bestDist = 1000;
         int bestPos = -1;

         while (hi < 256 || lo >= 0) {
            if (hi < 256) {
               int[] p = network[hi];
               int dist = p[1] - green;
               if (dist >= bestDist) {
                  hi = 256;
               } else {
                  hi++;
                  if (dist < 0) {
                     dist = -dist;
                  }

                  int a = p[0] - blue;
                  if (a < 0) {
                     a = -a;
                  }

                  dist += a;
                  if (dist < bestDist) {
                     a = p[2] - red;
                     if (a < 0) {
                        a = -a;
                     }

                     dist += a;
                     if (dist < bestDist) {
                        bestPos = p[3];
                        bestDist = dist;
                     }
                  }
               }
            }

            if (lo >= 0) {
               int[] p = network[lo];
               int dist = green - p[1];
               if (dist >= bestDist) {
                  lo = -1;
               } else {
                  lo--;
                  if (dist < 0) {
                     dist = -dist;
                  }

                  int a = p[0] - blue;
                  if (a < 0) {
                     a = -a;
                  }

                  dist += a;
                  if (dist < bestDist) {
                     a = p[2] - red;
                     if (a < 0) {
                        a = -a;
                     }

                     dist += a;
                     if (dist < bestDist) {
                        bestPos = p[3];
                        bestDist = dist;
                     }
                  }
               }
            }
         }

         this.usedEntry[bestPos] = true;
         this.indexedPixels[i] = (byte) bestPos;
      }

      // The raw pixels are dropped once indexed. getImagePixels rebuilds them for the next frame.
      this.pixels = null;
      this.colorDepth = 8;
      this.palSize = 7;
   }

   /**
    * Returns false when the encoder was never started or has already finished. Flags and buffers
    * are reset even when the write fails, so start can be called again with a new stream.
    */
   public final boolean finish() {
      if (!this.started) {
         return false;
      } else {
         boolean ok = true;
         this.started = false;

         try {
            this.out.write(59);
            this.out.flush();
         } catch (IOException e) {
            ok = false;
         }

         this.colorTab = null;
         this.image = null;
         this.pixels = null;
         this.indexedPixels = null;
         this.out = null;
         this.firstFrame = true;
         this.sizeSet = false;
         return ok;
      }
   }

   protected final void getImagePixels() {
      int w = this.image.getWidth();
      int h = this.image.getHeight();
      // A frame whose size differs from the canvas is drawn unscaled at the top-left of a
      // canvas-sized bitmap, so it is cropped or padded, not resized.
      if (w != this.width || h != this.height) {
         Bitmap temp = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
         Canvas canvas = new Canvas(temp);
         Paint paint = new Paint();
         paint.setAntiAlias(true);
         canvas.drawBitmap(this.image, 0.0F, 0.0F, paint);
         this.image = temp;
      }

      Bitmap image = this.image;
      int imageWidth = image.getWidth();
      int imageHeight = image.getHeight();
      int count = imageWidth * imageHeight;
      int[] data = new int[count];
      image.getPixels(data, 0, imageWidth, 0, 0, imageWidth, imageHeight);

      // Fully transparent black (0) becomes opaque white (-1), so transparent areas encode as
      // white.
      for (int i = 0; i < count; i++) {
         if (data[i] == 0) {
            data[i] = -1;
         }
      }

      this.pixels = new byte[count * 3];

      // Stores each pixel as three bytes in blue, green, red order. For example, 0xFF102030
      // becomes 0x30, 0x20, 0x10.
      for (int i = 0; i < count; i++) {
         int color = data[i];
         int offset = i * 3;
         this.pixels[offset] = (byte) (color & 0xff);
         this.pixels[offset + 1] = (byte) (color >> 8 & 0xff);
         this.pixels[offset + 2] = (byte) (color >> 16 & 0xff);
      }
   }

   /**
    * Integer division: 250 ms gives 25, and anything under 10 ms gives 0.
    */
   public final void setDelay(int ms) {
      this.delay = ms / 10;
   }

   /**
    * started is set only when all six header bytes were written. addFrame does nothing otherwise.
    */
   public final void start(BufferedOutputStream os) {
      this.out = os;
      boolean ok = false;

      try {
         for (int i = 0; i < 6; i++) {
            this.out.write((byte) "GIF89a".charAt(i));
         }

         ok = true;
      } catch (IOException e) {
      }

      this.started = ok;
   }

   protected final void writeGraphicCtrlExt() throws IOException {
      this.out.write(33);
      this.out.write(249);
      this.out.write(4);
      this.out.write(0);
      // The delay is written as a little-endian value in hundredths of a second.
      this.writeShort(this.delay);
      this.out.write(0);
      this.out.write(0);
   }

   protected final void writePalette() throws IOException {
      this.out.write(this.colorTab, 0, this.colorTab.length);

      int n;
      // Pads the table to 768 bytes. buildPalette always produces exactly 768, so the loop writes
      // nothing at present.
      for (n = 768 - this.colorTab.length; n > 0; --n) {
         this.out.write(0);
      }

   }

   /**
    * Little-endian low byte first: 320 is written as 0x40, 0x01. Bits above 16 are discarded.
    */
   protected final void writeShort(int value) throws IOException {
      this.out.write(value & 255);
      this.out.write(value >> 8 & 255);
   }
}
