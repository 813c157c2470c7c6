/*
 * Call setSourceImage, then process, then getEdgesImage; the edges image is null before the first
 * process and is replaced by each run. process passes through a chain of whole-image arrays (gray,
 * tmp and smooth, gx, gy and mag, thin, edge), each stage reading only the one before. The result
 * is written once at the end. clamp repeats the border pixels wherever a stage reads beyond the
 * image.
 */
package org.me.myimageapp;

import java.awt.image.BufferedImage;

/**
 * Canny edge detector: gray values, Gaussian smoothing, gradient, non-maximum suppression and
 * hysteresis between two fixed thresholds. The edges image is white on black.
 */
public class CannyEdgeDetector {

    // Gaussian width in pixels
    private static final double SIGMA = 1.4;
    // thresholds on the gradient magnitude, in gray levels per pixel
    private static final double LOW_THRESHOLD = 5.0;
    /**
     * A pixel above HIGH_THRESHOLD starts an edge. A pixel between the two thresholds joins only
     * when it is connected to such a pixel.
     */
    private static final double HIGH_THRESHOLD = 15.0;

    private BufferedImage sourceImage;
    private BufferedImage edgesImage;

    /**
     * The image is only read; process must run again after a new image is set.
     */
    public void setSourceImage(BufferedImage image) {
        sourceImage = image;
    }

    public BufferedImage getEdgesImage() {
        return edgesImage;
    }

    public void process() {
        int w = sourceImage.getWidth();
        int h = sourceImage.getHeight();

        // gray values
        double[] gray = new double[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int rgb = sourceImage.getRGB(x, y);
                // Luma weights 0.299, 0.587 and 0.114 are applied to the red, green and blue
                // bytes; alpha is ignored.
                gray[y * w + x] = 0.299 * ((rgb >> 16) & 0xff) + 0.587 * ((rgb >> 8) & 0xff) + 0.114 * (rgb & 0xff);
            }
        }

        // separable Gaussian smoothing; pixels outside the image repeat the border
        int radius = (int) Math.ceil(3 * SIGMA);
        double[] kernel = new double[2 * radius + 1];
        double sum = 0;
        for (int i = -radius; i <= radius; i++) {
            kernel[i + radius] = Math.exp(-i * i / (2 * SIGMA * SIGMA));
            sum += kernel[i + radius];
        }
        // Normalised to sum 1, so a flat area keeps its gray value after smoothing.
        for (int i = 0; i < kernel.length; i++)
            kernel[i] /= sum;
        double[] tmp = new double[w * h];
        double[] smooth = new double[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double s = 0;
                for (int i = -radius; i <= radius; i++)
                    s += kernel[i + radius] * gray[y * w + clamp(x + i, w)];
                tmp[y * w + x] = s;
            }
        }
        // The vertical pass reads the horizontal result, and the two passes together equal one 2D
        // Gaussian.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                double s = 0;
                for (int i = -radius; i <= radius; i++)
                    s += kernel[i + radius] * tmp[clamp(y + i, h) * w + x];
                smooth[y * w + x] = s;
            }
        }

        // gradient by central differences
        double[] gx = new double[w * h];
        double[] gy = new double[w * h];
        double[] mag = new double[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // Half the difference between the right and left neighbours. At a border, clamp
                // repeats the edge pixel, which gives a one-sided half difference.
                gx[i] = (smooth[y * w + clamp(x + 1, w)] - smooth[y * w + clamp(x - 1, w)]) / 2;
                gy[i] = (smooth[clamp(y + 1, h) * w + x] - smooth[clamp(y - 1, h) * w + x]) / 2;
                mag[i] = Math.hypot(gx[i], gy[i]);
            }
        }

        // non-maximum suppression: keep a pixel only if it is a maximum along its gradient,
        // with the direction rounded to 0, 45, 90 or 135 degrees
        double tan22 = Math.tan(Math.PI / 8);
        double tan67 = Math.tan(3 * Math.PI / 8);
        double[] thin = new double[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x;
                // Zero-magnitude pixels stay 0 in thin and can never become edges.
                if (mag[i] == 0)
                    continue;
                double ax = Math.abs(gx[i]), ay = Math.abs(gy[i]);
                int dx, dy;
                if (ay <= ax * tan22) {
                    dx = 1; dy = 0;
                } else if (ay >= ax * tan67) {
                    // A mostly vertical gradient compares the pixels above and below.
                    dx = 0; dy = 1;
                } else {
                    // Diagonal case: when gx and gy share a sign, the neighbours are (x+1, y+1)
                    // and (x-1, y-1); otherwise they are (x+1, y-1) and (x-1, y+1). y grows
                    // downwards.
                    dx = 1; dy = (gx[i] * gy[i] > 0) ? 1 : -1;
                }
                double m1 = mag[clamp(y + dy, h) * w + clamp(x + dx, w)];
                double m2 = mag[clamp(y - dy, h) * w + clamp(x - dx, w)];
                // strict on one side, so a ridge two pixels wide keeps one of them
                if (mag[i] > m1 && mag[i] >= m2)
                    thin[i] = mag[i];
            }
        }

        // hysteresis: follow 8-connected pixels above the low threshold from those above the
        // high threshold
        boolean[] edge = new boolean[w * h];
        // Each pixel is pushed at most once because it is marked before the push, so w*h entries
        // are always enough.
        int[] stack = new int[w * h];
        for (int start = 0; start < w * h; start++) {
            // Only strong pixels that have not already been reached start a search.
            if (edge[start] || thin[start] < HIGH_THRESHOLD)
                continue;
            int top = 0;
            stack[top++] = start;
            edge[start] = true;
            while (top > 0) {
                int i = stack[--top];
                int x = i % w, y = i / w;
                for (int ny = Math.max(y - 1, 0); ny <= Math.min(y + 1, h - 1); ny++) {
                    for (int nx = Math.max(x - 1, 0); nx <= Math.min(x + 1, w - 1); nx++) {
                        int j = ny * w + nx;
                        // Reads thin, so pixels removed by suppression never join an edge.
                        if (!edge[j] && thin[j] >= LOW_THRESHOLD) {
                            edge[j] = true;
                            stack[top++] = j;
                        }
                    }
                }
            }
        }

        // white edges on black, TYPE_INT_RGB so it can be saved as JPEG
        edgesImage = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                if (edge[y * w + x])
                    edgesImage.setRGB(x, y, 0xffffff);
    }

    /**
     * Maps any index outside 0..n-1 to the nearest border index.
     */
    private static int clamp(int v, int n) {
        return v < 0 ? 0 : (v >= n ? n - 1 : v);
    }
}
