/*
 * A caller builds the deconvoluter from two images and calls getDeconvolutedVolume. The stacks are
 * resized alike and flattened into float arrays, with the PSF shifted to the origin. They then
 * pass through the float or double filter, and the result is scaled into the chosen output type
 * slice by slice. The three enums pick the resizing, the arithmetic and the output type.
 */
package deconvolutionj;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import java.util.Arrays;

import org.jtransforms.fft.DoubleFFT_2D;
import org.jtransforms.fft.DoubleFFT_3D;
import org.jtransforms.fft.FloatFFT_2D;
import org.jtransforms.fft.FloatFFT_3D;

/**
 * Deconvolutes an image or stack as one volume by regularised inverse filtering. With G and H the
 * 3D DFTs of the blurred volume and of the PSF, the result is the real part of the inverse DFT of
 * G*conj(H) / (|H|^2 + gamma).
 */
public class Deconvoluter3D2
{
    private final ImagePlus blurred;
    private final ImagePlus psf;

    /**
     * Both images must have the same size in all three dimensions.
     */
    public Deconvoluter3D2(ImagePlus blurred, ImagePlus psf)
    {
        this.blurred = blurred;
        this.psf = psf;
    }

    /**
     * Returns the deconvoluted volume as a new image of the chosen type and size. The PSF is
     * normalised to sum 1 and its centre voxel (w/2, h/2, d/2) is taken as the origin.
     */
    public ImagePlus getDeconvolutedVolume(double gamma, Precision2 output, ImageResizeMode2 resize, ComplexNumPrecision2 complex)
    {
        // Both stacks go through the same resize, so equal input sizes give equal sizes for g and
        // h, which the shared indexing below needs.
        ImageStack g = resized(blurred.getStack(), resize);
        ImageStack h = resized(psf.getStack(), resize);
        int w = g.getWidth(), ht = g.getHeight(), d = g.getSize();

        // Both volumes slice after slice. The PSF voxel (x, y, z) goes to (x - w/2, y - ht/2,
        // z - d/2) modulo the size, so that its centre lands on the origin.
        float[] gv = new float[w*ht*d];
        float[] hv = new float[w*ht*d];
        // This is the PSF sum before normalising; the filters divide every PSF voxel by it so the
        // PSF sums to 1.
        double sum = 0;
        for (int z = 0; z < d; z++) {
            ImageProcessor gp = g.getProcessor(z + 1);
            ImageProcessor hp = h.getProcessor(z + 1);
            for (int y = 0; y < ht; y++)
                for (int x = 0; x < w; x++) {
                    gv[(z*ht + y)*w + x] = gp.getf(x, y);
                    // Worked example for w = 8: the centre x = 4 goes to (4 + 8 - 4) % 8 = 0, and
                    // x = 0 goes to 4. With a single slice, z always maps to 0.
                    hv[(((z + d - d/2) % d)*ht + (y + ht - ht/2) % ht)*w + (x + w - w/2) % w] = hp.getf(x, y);
                    sum += hp.getf(x, y);
                }
        }

        // gamma and sum are narrowed to float only on the SINGLE path.
        float[] f = (complex == ComplexNumPrecision2.SINGLE)
                    ? deconvolveFloat(gv, hv, (float)sum, (float)gamma, w, ht, d)
                    : deconvolveDouble(gv, hv, sum, gamma, w, ht, d);

        // SAME follows the blurred image's type: GRAY8 gives BYTE, GRAY16 gives SHORT, and every
        // other type, RGB included, gives FLOAT.
        if (output == Precision2.SAME)
            output = (blurred.getType() == ImagePlus.GRAY8) ? Precision2.BYTE
                   : (blurred.getType() == ImagePlus.GRAY16) ? Precision2.SHORT : Precision2.FLOAT;
        // One range covers the whole volume, so all slices share one mapping and keep their
        // relative brightness.
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (float v : f) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        ImageStack result = new ImageStack(w, ht);
        for (int z = 0; z < d; z++) {
            // Slice z is the block of w*ht values starting at z*w*ht.
            FloatProcessor fp = new FloatProcessor(w, ht, Arrays.copyOfRange(f, z*w*ht, (z + 1)*w*ht));
            // BYTE and SHORT map min..max of the whole volume onto their full range.
            fp.setMinAndMax(min, max);
            // With scaling on, the conversions map the range set above onto 0..255 or 0..65535.
            // FLOAT slices keep the raw values, and the range only affects how they are displayed.
            result.addSlice(output == Precision2.BYTE ? fp.convertToByte(true)
                            : output == Precision2.SHORT ? fp.convertToShort(true) : fp);
        }
        return new ImagePlus("Deconvolution of " + blurred.getTitle(), result);
    }

    /**
     * NO_RESIZING keeps the stack. The other modes scale every slice to a power of two in width and
     * height.
     */
    private static ImageStack resized(ImageStack stack, ImageResizeMode2 mode)
    {
        if (mode == ImageResizeMode2.NO_RESIZING)
            return stack;
        int w = powerOfTwo(stack.getWidth(), mode), h = powerOfTwo(stack.getHeight(), mode);
        ImageStack out = new ImageStack(w, h);
        for (int z = 1; z <= stack.getSize(); z++) {
            ImageProcessor ip = stack.getProcessor(z);
            // Each source slice is scaled with bilinear interpolation into a new processor of size
            // w by h.
            ip.setInterpolationMethod(ImageProcessor.BILINEAR);
            out.addSlice(ip.resize(w, h));
        }
        return out;
    }

    /**
     * CLOSEST_FORMAT gives the power of two nearest to n (the larger one on a tie),
     * NEXT_LARGER_FORMAT the smallest one not below n.
     */
    private static int powerOfTwo(int n, ImageResizeMode2 mode)
    {
        // Worked examples: n = 100 gives below 64 and above 128, and CLOSEST_FORMAT picks 128
        // since 36 is not less than 28. n = 80 gives 64. n = 96 is a tie at 32 and gets 128. A
        // power of two is returned unchanged.
        int below = Integer.highestOneBit(n);
        int above = (below == n) ? n : 2*below;
        return (mode == ImageResizeMode2.CLOSEST_FORMAT && n - below < above - n) ? below : above;
    }

    // The two methods below are the same filter, once in float (SINGLE) and once in double
    // (DOUBLE). Both write the result back into g. The complex arrays hold re, im pairs, and a
    // single slice takes the 2D transform.

    private static float[] deconvolveFloat(float[] g, float[] h, float sum, float gamma, int w, int ht, int d)
    {
        // Interleaved re, im arrays twice the volume length, with the imaginary parts left at 0.
        float[] gc = new float[2*g.length];
        float[] hc = new float[2*g.length];
        for (int i = 0; i < g.length; i++) {
            gc[2*i] = g[i];
            hc[2*i] = h[i]/sum;
        }
        FloatFFT_2D fft2 = (d == 1) ? new FloatFFT_2D(ht, w) : null;
        FloatFFT_3D fft3 = (d == 1) ? null : new FloatFFT_3D(d, ht, w);
        // Both arrays are transformed in place by the same FFT object.
        for (float[] a : new float[][] {gc, hc})
            if (fft2 != null) fft2.complexForward(a); else fft3.complexForward(a);
        // For G = a + bi and H = c + di, G times conj(H) is (ac + bd) + (bc - ad)i, and both parts
        // are divided by c^2 + d^2 + gamma. re is held aside because gc[i] is still needed for the
        // imaginary part.
        for (int i = 0; i < gc.length; i += 2) {
            float n = hc[i]*hc[i] + hc[i+1]*hc[i+1] + gamma;
            float re = (gc[i]*hc[i] + gc[i+1]*hc[i+1])/n;
            gc[i+1] = (gc[i+1]*hc[i] - gc[i]*hc[i+1])/n;
            gc[i] = re;
        }
        // Passing true scales the inverse by 1/(number of voxels). For example, a PSF that is a
        // single 1 at the origin, with gamma 0, gives back the input.
        if (fft2 != null) fft2.complexInverse(gc, true); else fft3.complexInverse(gc, true);
        // Only the real parts are kept; g, the input array, is overwritten and returned.
        for (int i = 0; i < g.length; i++)
            g[i] = gc[2*i];
        return g;
    }

    /**
     * Same steps as deconvolveFloat, but in double; only the final copy back narrows to float.
     */
    private static float[] deconvolveDouble(float[] g, float[] h, double sum, double gamma, int w, int ht, int d)
    {
        double[] gc = new double[2*g.length];
        double[] hc = new double[2*g.length];
        for (int i = 0; i < g.length; i++) {
            gc[2*i] = g[i];
            hc[2*i] = h[i]/sum;
        }
        DoubleFFT_2D fft2 = (d == 1) ? new DoubleFFT_2D(ht, w) : null;
        DoubleFFT_3D fft3 = (d == 1) ? null : new DoubleFFT_3D(d, ht, w);
        for (double[] a : new double[][] {gc, hc})
            if (fft2 != null) fft2.complexForward(a); else fft3.complexForward(a);
        for (int i = 0; i < gc.length; i += 2) {
            double n = hc[i]*hc[i] + hc[i+1]*hc[i+1] + gamma;
            double re = (gc[i]*hc[i] + gc[i+1]*hc[i+1])/n;
            gc[i+1] = (gc[i+1]*hc[i] - gc[i]*hc[i+1])/n;
            gc[i] = re;
        }
        if (fft2 != null) fft2.complexInverse(gc, true); else fft3.complexInverse(gc, true);
        for (int i = 0; i < g.length; i++)
            g[i] = (float)gc[2*i];
        return g;
    }
}
