/*
 * Reads the image as float, runs haar on every row and then on every column of the row results,
 * and scales the whole transform linearly into one gray BufferedImage. setup only declares what
 * ImageJ may pass in, while run does all the work. Each call to run replaces bufi, so a caller
 * reads bufi after run returns.
 */
package GarriVex;

import ij.ImagePlus;
import ij.plugin.filter.PlugInFilter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.awt.image.BufferedImage;

// ImageJ plugin that computes one level of the 2D Haar wavelet transform of the gray image.
// The averages go to the top-left quarter, the horizontal details to the top-right, the
// vertical details to the bottom-left and the diagonal details to the bottom-right. The result,
// scaled to 0..255, is left in bufi; nothing is shown.
public class Haar_wavelet_filter implements PlugInFilter
    {
    public BufferedImage bufi;

    public int setup(String arg, ImagePlus imp)
        {
        // Any image type is accepted (RGB is read as its gray values), and the source is left
        // unchanged.
        return DOES_ALL+NO_CHANGES;
        }

    public void run(ImageProcessor ip)
        {
        // A palette image (e.g. an indexed PNG) holds colour indices, so take its colours first.
        if (ip.isColorLut())
            ip = ip.convertToRGB();
        // The float copy lets rows and columns be read from one pixel array, whatever the source
        // type.
        FloatProcessor fp = (FloatProcessor)ip.convertToFloat();
        int w = fp.getWidth();
        int h = fp.getHeight();
        float[] pix = (float[])fp.getPixels();
        // Doubles hold the averages and half-differences of both passes without float rounding.
        double[] a = new double[w*h];
        for (int i = 0; i < a.length; i++)
            a[i] = pix[i];

        // rows first, then columns
        double[] line = new double[Math.max(w, h)];
        for (int y = 0; y < h; y++)
            {
            for (int x = 0; x < w; x++)
                line[x] = a[y*w + x];
            haar(line, w);
            for (int x = 0; x < w; x++)
                a[y*w + x] = line[x];
            }
        // The column pass runs on the row results, so each quarter combines row and column
        // averages or differences.
        for (int x = 0; x < w; x++)
            {
            for (int y = 0; y < h; y++)
                line[y] = a[y*w + x];
            haar(line, h);
            for (int y = 0; y < h; y++)
                a[y*w + x] = line[y];
            }

        // scale the whole transform to 0..255
        double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
        for (int i = 0; i < a.length; i++)
            {
            if (a[i] < min) min = a[i];
            if (a[i] > max) max = a[i];
            }
        // A flat transform gives scale 0, so every pixel becomes 0 instead of dividing by zero;
        // otherwise min maps to 0 and max maps to 255.
        double scale = (max > min) ? 255.0/(max - min) : 0.0;
        bufi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                {
                int v = (int)Math.round((a[y*w + x] - min)*scale);
                // The same value in red, green and blue gives a gray pixel.
                bufi.setRGB(x, y, (v << 16) | (v << 8) | v);
                }
        }

    // One Haar step on the first n values: pair averages go to the first (n+1)/2 places and pair
    // half-differences after them. With odd n the last value is paired with itself, so its
    // difference (which would be zero) is not stored.
    private static void haar(double[] v, int n)
        {
        int half = (n + 1)/2;
        // A separate buffer is needed because writing averages in place would overwrite pairs not
        // yet read. Example with n = 3 and values 4 2 5: half = 2, the pair (4,2) gives 3 and 1,
        // and the lone 5 gives 5, so v becomes 3 5 1.
        double[] t = new double[n];
        for (int i = 0; i < half; i++)
            {
            double p = v[2*i];
            double q = (2*i + 1 < n) ? v[2*i + 1] : p;
            t[i] = (p + q)/2.0;
            if (half + i < n)
                t[half + i] = (p - q)/2.0;
            }
        System.arraycopy(t, 0, v, 0, n);
        }
    }
