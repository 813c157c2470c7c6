/*
 * Tests KubeFFT's 1D and 2D forward transforms on seeded random data against direct DFT sums, with
 * results stored row-major and frequency 0 moved to the centre index. It also checks that the
 * inverses restore the inputs and that sizes which are not powers of two throw. The transforms
 * work in place, so each test clones its input before the call.
 */
package GarriVex;

import static org.junit.Assert.*;

import java.util.Random;
import org.junit.Test;

public class KubeFFTTest {

    /**
     * The values fall in [-0.5, 0.5) and are reproducible for a given seed.
     */
    static double[] random(int n, long seed) {
        Random r = new Random(seed);
        double[] a = new double[n];
        for (int i = 0; i < n; i++)
            a[i] = r.nextDouble() - 0.5;
        return a;
    }

    // fft2 on 4 rows x 8 columns against a direct 2D DFT whose frequency 0 is put at (2, 4);
    // ifft2 brings the input back
    @Test
    public void fft2CentredAndRoundTrip() throws Exception {
        int rows = 4, cols = 8;
        // The separate seeds 1 and 2 give unrelated real and imaginary parts.
        double[] re = random(32, 1), im = random(32, 2), re0 = re.clone(), im0 = im.clone();
        KubeFFT.fft2(re, im, rows, cols);
        for (int u = 0; u < rows; u++)
            for (int v = 0; v < cols; v++) {
                double sr = 0, si = 0;
                for (int y = 0; y < rows; y++)
                    for (int x = 0; x < cols; x++) {
                        // This is the forward kernel exp(-2πi(uy/rows + vx/cols)), applied as a
                        // complex product with each input value.
                        double a = -2 * Math.PI * ((double) u * y / rows + (double) v * x / cols);
                        sr += re0[y * cols + x] * Math.cos(a) - im0[y * cols + x] * Math.sin(a);
                        si += re0[y * cols + x] * Math.sin(a) + im0[y * cols + x] * Math.cos(a);
                    }
                // The shift is half of each dimension, e.g. (u, v) = (0, 0) lands at index 2·8 + 4
                // = 20, and (3, 5) at 1·8 + 1 = 9.
                int c = (u + rows / 2) % rows * cols + (v + cols / 2) % cols;
                assertEquals(sr, re[c], 1e-9);
                assertEquals(si, im[c], 1e-9);
            }
        KubeFFT.ifft2(re, im, rows, cols);
        // A tighter tolerance than the forward check, since the round trip only has to undo its
        // own rounding.
        assertArrayEquals(re0, re, 1e-12);
        assertArrayEquals(im0, im, 1e-12);
    }

    // 1D sizes 2..64 take the radix 2, 4 and 8 passes in every combination
    @Test
    public void fftMatchesDirectDftAndInverts() throws Exception {
        // n runs over 2, 4, 8, 16, 32 and 64.
        for (int n = 2; n <= 64; n *= 2) {
            // The input is purely real and seeded by n.
            double[] re = random(n, n), im = new double[n], re0 = re.clone();
            KubeFFT.fft(re, im, n);
            for (int k = 0; k < n; k++) {
                double sr = 0, si = 0;
                for (int j = 0; j < n; j++) {
                    sr += re0[j] * Math.cos(2 * Math.PI * j * k / n);
                    si -= re0[j] * Math.sin(2 * Math.PI * j * k / n);
                }
                // Frequency k is read from index (k + n/2) mod n, e.g. k = 0 at n/2.
                assertEquals("n=" + n, sr, re[(k + n / 2) % n], 1e-9);
                assertEquals("n=" + n, si, im[(k + n / 2) % n], 1e-9);
            }
            KubeFFT.ifft(re, im, n);
            assertArrayEquals(re0, re, 1e-12);
            // The imaginary part must return to zero, because the input was real.
            assertArrayEquals(new double[n], im, 1e-12);
        }
    }

    @Test
    public void otherSizesThrow() {
        try {
            // 12 is not a power of two.
            KubeFFT.fft(new double[12], new double[12], 12);
            fail();
        } catch (Exception e) {
        }
        try {
            // 6 rows is not a power of two, though 8 columns is.
            KubeFFT.fft2(new double[48], new double[48], 6, 8);
            fail();
        } catch (Exception e) {
        }
    }
}
