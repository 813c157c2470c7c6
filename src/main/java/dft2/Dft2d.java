/*
 * The constructor copies the pixels into interleaved complex data and runs the forward transform
 * at once. setInverse flips the direction and doDft2d transforms data in place, so going back
 * means calling them in that order. makePowerImage reads data in whatever state it is in.
 */
package dft2;

import ij.process.ByteProcessor;
import ij.process.FloatProcessor;

import org.jtransforms.fft.DoubleFFT_2D;

// 2D DFT of an image of any size, done by JTransforms. The data is
// kept as interleaved complex numbers: re and im of pixel (x, y) sit
// at 2*(y*width + x) and the index after it.
public class Dft2d 
    {
    private final int width;
    private final int height;
    /**
     * Only affects where makePowerImage places the zero frequency, not the data.
     */
    private final boolean center;
    private final double[] data;
    private final DoubleFFT_2D fft;
    private boolean inverse = false;

    // The pixels become the real part and the forward DFT runs at once.
    public Dft2d(FloatProcessor ip, boolean center)
        {
        width = ip.getWidth();
        height = ip.getHeight();
        this.center = center;
        float[] pixels = (float[])ip.getPixels();
        // Imaginary parts start at 0.
        data = new double[2*pixels.length];
        for (int i = 0; i < pixels.length; i++)
            data[2*i] = pixels[i];
        // Rows first, then columns, matching the y*width + x layout.
        fft = new DoubleFFT_2D(height, width);
        doDft2d();
        }

    // log(1+power) scaled from its min..max to 0..255. With center set,
    // the zero frequency lands on pixel (width/2, height/2).
    public ByteProcessor makePowerImage()
        {
        double[] logPower = new double[width*height];
        double min = Double.MAX_VALUE;
        double max = -Double.MAX_VALUE;
        for (int i = 0; i < logPower.length; i++)
            {
            double re = data[2*i];
            double im = data[2*i + 1];
            // Adding 1 keeps a zero power at log value 0, and the log compresses the wide range of
            // power values.
            logPower[i] = Math.log(1 + re*re + im*im);
            min = Math.min(min, logPower[i]);
            max = Math.max(max, logPower[i]);
            }
        // A flat result gives scale 0 and an all-black image.
        double scale = (max > min) ? 255/(max - min) : 0;
        // Worked example for width 8: with center set, dx = 4, so column 0 is written to column 4
        // and column 4 to column 0, a circular shift by half.
        int dx = center ? width/2 : 0;
        int dy = center ? height/2 : 0;
        byte[] pixels = new byte[width*height];
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
                pixels[((y + dy) % height)*width + (x + dx) % width] = (byte)Math.round((logPower[y*width + x] - min)*scale);
        return new ByteProcessor(width, height, pixels);
        }

    // flips the direction of the next doDft2d()
    public void setInverse()
        {
        // A toggle, so calling it twice restores the forward direction.
        inverse = !inverse;
        }

    // Transforms the data in the current direction. The inverse is
    // scaled by 1/(width*height), so it gives back the original data.
    public void doDft2d()
        {
        if (inverse)
            fft.complexInverse(data, true);
        else
            fft.complexForward(data);
        }
    }
