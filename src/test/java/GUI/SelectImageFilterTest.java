/*
 * Calls SelectImageFilter.getImage directly, one named filter at a time, on small synthetic 3-byte
 * BGR images, and checks sizes, types and pixels traced by hand from the input. run passes two
 * deep copies of the input with one pass and the given kernel and data; the custom kernel test
 * also calls getImage with two passes. The band-pass test answers an ImageJ dialog through macro
 * options and restores them in finally.
 */
package GUI;

import static org.junit.Assert.*;

import ij.Macro;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.IntBinaryOperator;
import org.junit.Test;

public class SelectImageFilterTest {

    /**
     * Repeats a byte in red, green and blue, e.g. 200 * G = 0xc8c8c8; v must stay within 0..255 so
     * no byte carries into the next.
     */
    static final int G = 0x10101; // gray value v is the colour v * G

    // one pipeline stage: both images are deep copies of the previous stage's image
    static BufferedImage run(String name, BufferedImage in, int kx, int ky, float[] kernel, float... data) {
        return new SelectImageFilter().getImage(name, SelectImageFilter.deepCopy(in), SelectImageFilter.deepCopy(in), 1, kx, ky, kernel, data);
    }

    // as ImageIO loads a JPEG
    static BufferedImage img(int w, int h, IntBinaryOperator rgb) {
        // Three bytes per pixel hold no alpha, so reading back always gives alpha 0xff, as in the
        // expected 0xff000000 for black.
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_3BYTE_BGR);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                b.setRGB(x, y, rgb.applyAsInt(x, y));
        return b;
    }

    static int[] px(BufferedImage b) {
        // All pixels as ARGB ints, row by row, for comparing whole images.
        return b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth());
    }

    @Test
    public void servedFilters() {
        // colours, a checkerboard and isolated white specks
        BufferedImage in = img(64, 48, (x, y) -> (x * 4 << 16) | (y * 5 << 8) | ((x / 8 + y / 8) % 2 * 200)
                | ((x * 7 + y * 13) % 23 == 0 ? 0xffffff : 0));
        String[] names = {"MirrorFilter", "SwimFilter", "WaterFilter", "TwirlFilter", "RGBAdjustFilter", "ContrastFilter",
            "EdgeFilter", "BlurFilter", "EmbossFilter", "DespeckleFilter", "ReduceNoiseFilter", "LaplaceFilter", "MedianFilter",
            "LensBlurFilter", "GrayscaleFilter", "CausticsFilter", "Cartoon", "DoGFilter", "LevelsFilter", "ApplyMaskFilter"};
        // Rows for the first six filters; Math.min(i, 5) gives every later filter the last row.
        float[][] p = {{1, .5f, 0, 0, 0, 0}, {10, 1, 0, 5, 1, 0}, {16, 5, 0, .5f, .5f, 50}, {50, 1, .5f, .5f, 0, 0},
            {.2f, 0, -.2f, 0, 0, 0}, {1.2f, 1.5f, 0, 0, 0, 0}};
        for (int i = 0; i < names.length; i++) {
            BufferedImage out = run(names[i], in, 0, 0, null, p[Math.min(i, 5)]);
            assertEquals(names[i], 64, out.getWidth());
            assertEquals(names[i], 48, out.getHeight());
            // The last two only run: default levels are the identity and no mask is set.
            if (i < 18)
                assertFalse(names[i], Arrays.equals(px(in), px(out)));
            if (names[i].equals("LaplaceFilter"))
                assertTrue(Arrays.stream(px(out)).anyMatch(v -> (v & 0xffffff) != 0));
            if (names[i].equals("DoGFilter"))
                assertTrue(step(out, 1) < 2 * step(out, 0));
        }
        // a Haar stage gives a gray TYPE_INT_RGB image
        run("DoGFilter", run("Haar_wavelet_filter", in, 0, 0, null), 0, 0, null);
    }

    // sum of the blue steps between neighbours along a row (dx = 1) or a column (dx = 0)
    static double step(BufferedImage b, int dx) {
        double s = 0;
        for (int y = 1; y < b.getHeight(); y++)
            for (int x = 1; x < b.getWidth(); x++)
                s += Math.abs((b.getRGB(x, y) & 0xff) - (b.getRGB(x - dx, y - 1 + dx) & 0xff));
        return s;
    }

    @Test
    public void customKernelRotateAndZoom() {
        BufferedImage in = img(64, 48, (x, y) -> (x * 4 << 16) | (y * 5 << 8) | 100);
        String k = "Define Custom op Kernel";
        assertArrayEquals(px(in), px(run(k, in, 1, 1, new float[] {1})));
        // a 1 right of the centre moves the image one pixel right; the uncovered border is zero
        float[] shift = {0, 0, 0, 0, 0, 1, 0, 0, 0};
        BufferedImage out = run(k, in, 3, 3, shift);
        assertEquals(in.getRGB(9, 10), out.getRGB(10, 10));
        // Column 0 has no pixel to its left to take from, so it is opaque black.
        assertEquals(0xff000000, out.getRGB(0, 10));
        // two passes shift two pixels
        out = new SelectImageFilter().getImage(k, SelectImageFilter.deepCopy(in), SelectImageFilter.deepCopy(in), 2, 3, 3, shift, null);
        assertEquals(in.getRGB(9, 10), out.getRGB(11, 10));
        // 180 degrees about (32, 24)
        out = run("RotateFilter", in, 0, 0, null, 180, 0, 0, 0, 0, 0);
        // (x, y) lands at (63 - x, 47 - y): (5, 10) goes to (58, 37) and back.
        assertEquals(in.getRGB(5, 10), out.getRGB(58, 37));
        assertEquals(in.getRGB(58, 37), out.getRGB(5, 10));
        // Zoom with no data returns the same pixels.
        assertArrayEquals(px(in), px(run("Zoom", in, 0, 0, null)));
    }

    @Test(timeout = 60000)
    public void jiFftFilterBandPass() {
        // GenericDialog reads macro options only on a thread named "Run$_..."
        Thread t = Thread.currentThread();
        String name = t.getName();
        t.setName("Run$_test");
        Macro.setOptions("filter_large=10 filter_small=2 suppress=None tolerance=5 autoscale saturate");
        try {
            // a ramp under stripes 8 pixels wide: the band-pass keeps the stripes, not the ramp
            BufferedImage out = run("JI FFT Filter", img(64, 48, (x, y) -> (x * 2 + x / 8 % 2 * 60) * G), 0, 0, null);
            assertEquals(64, out.getWidth());
            assertEquals(48, out.getHeight());
            int left = 0, right = 0;
            for (int x = 8; x < 24; x++) {
                left += out.getRGB(x, 24) & 0xff;
                right += out.getRGB(x + 32, 24) & 0xff;
            }
            // x 8..23 and 40..55 cover the same stripes on a ramp 64 apart; removing the ramp
            // makes their averages agree within 15.
            assertEquals(left / 16.0, right / 16.0, 15);
            assertTrue((out.getRGB(12, 24) & 0xff) - (out.getRGB(20, 24) & 0xff) > 30);
        } finally {
            Macro.setOptions(null);
            t.setName(name);
        }
    }

    // the w/2 x h/2 quarter at (x0, y0) holds a single value, returned
    static int flat(BufferedImage b, int x0, int y0) {
        // A 64x48 image has 32x24 quarters at (0, 0), (32, 0), (0, 24) and (32, 24).
        int v = b.getRGB(x0, y0);
        for (int y = y0; y < y0 + b.getHeight() / 2; y++)
            for (int x = x0; x < x0 + b.getWidth() / 2; x++)
                assertEquals(v, b.getRGB(x, y));
        return v;
    }

    @Test
    public void haarBands() {
        BufferedImage out = run("Haar_wavelet_filter", img(64, 48, (x, y) -> 100 * G), 0, 0, null);
        assertEquals(BufferedImage.TYPE_INT_RGB, out.getType());
        // Flat gray has no detail: the three detail quarters share one value and the top-left
        // approximation differs.
        int zero = flat(out, 32, 24);
        assertEquals(zero, flat(out, 32, 0));
        assertEquals(zero, flat(out, 0, 24));
        assertNotEquals(zero, flat(out, 0, 0));
        // alternating columns: only the horizontal details (top right) are not zero
        out = run("Haar_wavelet_filter", img(64, 48, (x, y) -> x % 2 * 200 * G), 0, 0, null);
        zero = flat(out, 32, 24);
        assertEquals(zero, flat(out, 0, 24));
        assertNotEquals(zero, flat(out, 32, 0));
        assertNotEquals(zero, flat(out, 0, 0));
    }

    @Test
    public void cannyEdges() {
        BufferedImage out = run("Canny Edge Detection",
                img(64, 64, (x, y) -> (x >= 16 && x < 48 && y >= 16 && y < 48 ? 200 : 40) * G), 0, 0, null);
        assertEquals(BufferedImage.TYPE_INT_RGB, out.getType());
        int row = 0, col = 0;
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 64; x++) {
                int v = out.getRGB(x, y) & 0xffffff;
                boolean nearX = Math.abs(x - 15.5) < 2 || Math.abs(x - 47.5) < 2;
                boolean nearY = Math.abs(y - 15.5) < 2 || Math.abs(y - 47.5) < 2;
                boolean inside = x > 13 && x < 50 && y > 13 && y < 50;
                if (v != 0) {
                    assertEquals(0xffffff, v);
                    // Every edge pixel must be pure white, within 2 pixels of a border and inside
                    // 14..49 on both axes.
                    assertTrue(x + "," + y, inside && (nearX || nearY));
                    row += y == 32 ? 1 : 0;
                    col += x == 32 ? 1 : 0;
                }
            }
        // one thin edge on each side
        assertEquals(2, row);
        // Row 32 crosses the left and right sides, column 32 the top and bottom.
        assertEquals(2, col);
        // A flat image has no edges: every pixel opaque black.
        for (int v : px(run("Canny Edge Detection", img(40, 30, (x, y) -> 90 * G), 0, 0, null)))
            assertEquals(0xff000000, v);
    }

    @Test
    public void fftBiSpectrum() {
        // flat 60x40, padded to 64x64: the single brightest pixel is the centre
        BufferedImage out = run("FFT_bi", img(60, 40, (x, y) -> 120 * G), 0, 0, null);
        assertEquals(60, out.getWidth());
        assertEquals(40, out.getHeight());
        int[] p = px(out);
        for (int i = 0; i < p.length; i++)
            assertEquals(i == 20 * 60 + 30, p[i] == 0xffffffff);
        // 8 cycles across: the centre plus two peaks 8 columns either side
        out = run("FFT_bi", img(64, 64, (x, y) -> (int) Math.round(128 + 100 * Math.cos(Math.PI * x / 4)) * G), 0, 0, null);
        assertEquals(0xffffffff, out.getRGB(32, 32));
        int bright = 0;
        for (int v : px(out))
            bright += (v & 0xff) > 150 ? 1 : 0;
        // Exactly the centre and those two peaks have blue above 150.
        assertEquals(3, bright);
        assertTrue((out.getRGB(24, 32) & 0xff) > 200);
        assertTrue((out.getRGB(40, 32) & 0xff) > 200);
    }
}
