/*
 * Implements the single filter method of a jhlabs AbstractBufferedImageOp, so it runs wherever
 * such an op is applied. It reads src through getRGB and builds padded real and imaginary arrays
 * for KubeFFT.fft2. It then turns the result into scaled log magnitudes and resamples them onto
 * dst with setRGB.
 */
package src.com.jhlabs.image;

import GarriVex.KubeFFT;

import com.jhlabs.image.AbstractBufferedImageOp;

import java.awt.image.BufferedImage;

/**
 * Shows the Fourier spectrum of an image: the gray values are zero-padded to power-of-two sides,
 * transformed by KubeFFT.fft2 (centred output), and log(1+|F|) is scaled to 0..255 and written as
 * gray into dst at dst's size.
 */
public class FFT_bi extends AbstractBufferedImageOp {

    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        int w = src.getWidth();
        int h = src.getHeight();
        // createCompatibleDestImage builds the output to match src, so in that case the spectrum
        // has src's size.
        if (dst == null)
            dst = createCompatibleDestImage(src, null);

        // power-of-two sides, at least as large as the image
        int cols = 1;
        while (cols < w) cols <<= 1;
        int rows = 1;
        while (rows < h) rows <<= 1;

        // gray values in the top-left corner, zeros elsewhere
        int[] pixels = getRGB(src, 0, 0, w, h, null);
        double[] re = new double[rows * cols];
        // Imaginary parts start at 0, and the result of fft2 is read back from re and im.
        double[] im = new double[rows * cols];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = pixels[y * w + x];
                int r = (rgb >> 16) & 0xff, g = (rgb >> 8) & 0xff, b = rgb & 0xff;
                re[y * cols + x] = 0.299 * r + 0.587 * g + 0.114 * b;
            }
        }

        try {
            KubeFFT.fft2(re, im, rows, cols);
        } catch (Exception e) {
            // cannot happen: both sides are powers of 2
            throw new IllegalStateException(e);
        }

        // log magnitude and its range
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < re.length; i++) {
            // The log magnitude replaces re in place; adding 1 keeps a zero magnitude at 0.
            re[i] = Math.log(1.0 + Math.hypot(re[i], im[i]));
            if (re[i] < min) min = re[i];
            if (re[i] > max) max = re[i];
        }
        // A flat spectrum gives scale 0 and a black image.
        double scale = (max > min) ? 255.0 / (max - min) : 0.0;

        // sample the spectrum at the centres of dst's pixels, so the zero frequency stays central
        int dw = dst.getWidth();
        int dh = dst.getHeight();
        int[] out = new int[dw * dh];
        for (int y = 0; y < dh; y++) {
            // Worked example with rows 512 and dh 300: y = 0 reads row 0, and y = 299 reads row
            // 511. Since y + 0.5 stays below dh, sy stays below rows.
            int sy = (int) ((y + 0.5) * rows / dh);
            for (int x = 0; x < dw; x++) {
                int sx = (int) ((x + 0.5) * cols / dw);
                int v = (int) Math.round((re[sy * cols + sx] - min) * scale);
                // Opaque alpha, with the same value in red, green and blue.
                out[y * dw + x] = 0xff000000 | (v << 16) | (v << 8) | v;
            }
        }
        setRGB(dst, 0, 0, dw, dh, out);
        return dst;
    }
}
