/*
 * Runs the DFT_2D plugin on a 30 by 20 byte image of a vertical sine grating with 3 cycles across
 * its width. It checks the title and peaks of the byte power spectrum, then inverts the transform
 * and compares the power image with the input pixels. Batch mode is switched on before runPlugIn
 * and is always restored in the finally block.
 */
package GarriVex;

import static org.junit.Assert.*;

import ij.IJ;
import ij.ImagePlus;
import ij.macro.Interpreter;
import ij.process.ByteProcessor;
import ij.process.ImageProcessor;
import org.junit.Test;

public class DFT_2DTest {

    @Test
    public void powerSpectrumOfAGratingAndBack() {
        Interpreter.batchMode = true;   // win.show() registers the spectrum without a window
        int w = 30, h = 20;
        ByteProcessor bp = new ByteProcessor(w, h);
        // The values stay within about 0..200, because sin(πx/5) at whole x reaches at most about
        // 0.95, which keeps 105 times it under 100.
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                bp.set(x, y, (int)Math.round(100 + 105*Math.sin(2*Math.PI*3*x/w)));
        DFT_2D plugin;
        try {
            plugin = (DFT_2D)IJ.runPlugIn(new ImagePlus("grating", bp), "GarriVex.DFT_2D", "");
        } finally {
            Interpreter.batchMode = false;
        }
        ImagePlus spectrum = plugin.getImage();
        spectrum.close();
        assertEquals("DFT Power Spectrum (byte)", spectrum.getTitle());
        // Beside the zero frequency at the centre, the brightest are the two points of
        // 3 cycles per width, mirrored about the centre.
        ImageProcessor p = spectrum.getProcessor();
        // The peak sits at (18, 10): the centre (15, 10) plus 3 columns.
        int peak = p.get(w/2 + 3, h/2);
        assertEquals(peak, p.get(w/2 - 3, h/2));
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                if (y != h/2 || (Math.abs(x - w/2) != 3 && x != w/2))
                    assertTrue(p.get(x, y) < peak);
        // The zero frequency holds the mean of about 100 over all 600 pixels, so it outshines the
        // grating peaks.
        assertTrue(p.get(w/2, h/2) > peak);

        // Back in space, the power image is log(1+v^2) of the original pixels v, scaled to 0..255
        // and shifted by half the size.
        plugin.invert();
        ImageProcessor back = plugin.dft.makePowerImage();
        // The bounds come from the smallest and largest original pixels, which map to 0 and 255.
        double lo = Math.log(1 + Math.pow(bp.getStatistics().min, 2));
        double hi = Math.log(1 + Math.pow(bp.getStatistics().max, 2));
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++)
                assertEquals((Math.log(1 + Math.pow(bp.get(x, y), 2)) - lo)*255/(hi - lo), back.get((x + w/2) % w, (y + h/2) % h), 1);
    }
}
