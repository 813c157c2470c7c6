/*
 * Runs the DeconvolutionJ plugin, either through ImageJ with macro options or by calling
 * Deconvoluter3D2 directly, on small synthetic images whose results can be worked out by hand.
 * Batch mode is on for the whole class, and plugin() restores the thread name and macro options
 * after each run so no state leaks between tests. Failures are checked through the last IJ error
 * message.
 */
import static org.junit.Assert.*;

import deconvolutionj.*;
import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Macro;
import ij.WindowManager;
import ij.macro.Interpreter;
import ij.process.ColorProcessor;
import ij.process.StackStatistics;
import java.io.*;
import java.util.Arrays;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class DeconvolutionJTest {

    // Shown images join the WindowManager without windows. IJ.getErrorMessage() returns the
    // last message of IJ.error.
    @BeforeClass
    public static void batchMode() {
        Interpreter.batchMode = true;
    }

    @AfterClass
    public static void windowsAgain() {
        Interpreter.batchMode = false;
    }

    // Runs Plugins > DeconvolutionJ on the shown images, the dialog answered by macro options.
    // Returns the new image, or null.
    private static ImagePlus plugin(String options, ImagePlus... shown) {
        for (ImagePlus imp : shown)
            imp.show();
        // ImageJ's GenericDialog reads macro options only on a thread whose name starts with
        // "Run$_", so the name is swapped in and restored afterwards.
        String name = Thread.currentThread().getName();
        Thread.currentThread().setName("Run$_test");
        Macro.setOptions(options);
        IJ.redirectErrorMessages(true);   // to the log, never a modal dialog
        IJ.runPlugIn("DeconvolutionJ_", "");
        Macro.setOptions(null);
        Thread.currentThread().setName(name);
        // If the plugin made no image, the current image is still one of the inputs, which the
        // return turns into null.
        ImagePlus result = WindowManager.getCurrentImage();
        if (result != null)
            result.close();
        for (ImagePlus imp : shown)
            imp.close();
        return Arrays.asList(shown).contains(result) ? null : result;
    }

    private static ImagePlus image(String title, int w, int h, int d, int bitDepth) {
        return new ImagePlus(title, ImageStack.create(w, h, d, bitDepth));
    }

    // 16x12x3 stack, a point at (x, y, 1) blurred by a lopsided 3D cross of weights 8, 2 and 1
    private static ImagePlus cross(String title, int x, int y) {
        ImagePlus imp = image(title, 16, 12, 3, 32);
        ImageStack s = imp.getStack();
        for (int i = -1; i <= 1; i += 2) {
            s.setVoxel(x + i, y, 1, 1);
            s.setVoxel(x, y + i, 1, 1);
            s.setVoxel(x, y, 1 + i, 1);
        }
        // Set last, so the centre is 8 and the 2 overwrites the loop's 1 at the right arm; the
        // cross sums to 8 + 2 + 5 = 15.
        s.setVoxel(x, y, 1, 8);
        s.setVoxel(x + 1, y, 1, 2);
        return imp;
    }

    @Test
    public void aboutShowsTheCredits() {
        PrintStream out = System.out;
        ByteArrayOutputStream shown = new ByteArrayOutputStream();
        // The about text is expected on standard output, captured here; finally restores the
        // stream even if the plugin throws.
        System.setOut(new PrintStream(shown));
        try {
            IJ.runPlugIn("DeconvolutionJ_", "about");
        } finally {
            System.setOut(out);
        }
        assertTrue(shown.toString().contains("written by"));
    }

    @Test
    public void stackBlurredByAKnownPsfComesBackSharp() {
        for (ComplexNumPrecision2 c : ComplexNumPrecision2.values()) {
            // b is the cross around (5, 4) and p the same cross around (8, 6), so b is one point
            // blurred by p; the point must come back at (5, 4, 1) with the total 15, and its x and
            // z neighbours near zero.
            ImagePlus r = plugin("blurred=b point=p output=32-bit resizing=[No resizing] complex="
                                 + c + " regularization=0.0001", cross("b", 5, 4), cross("p", 8, 6));
            assertEquals("Deconvolution of b", r.getTitle());
            ImageStack s = r.getStack();
            assertEquals(15, s.getVoxel(5, 4, 1), 0.1);
            assertEquals(0, s.getVoxel(6, 4, 1), 0.05);
            assertEquals(0, s.getVoxel(5, 4, 0), 0.05);
        }
    }

    @Test
    public void pointPsfGivesBackTheImageInBothPrecisions() {
        ImagePlus g = image("g", 10, 7, 1, 8), p = image("p", 10, 7, 1, 8);
        // Pixel i holds 3i, at most 207, within 8 bits; the PSF's single point (5, 3) is the
        // centre of the 10x7 image.
        for (int i = 0; i < 70; i++)
            g.getProcessor().set(i, i*3);
        p.getProcessor().set(5, 3, 200);
        for (ComplexNumPrecision2 c : ComplexNumPrecision2.values()) {
            ImagePlus r = new Deconvoluter3D2(g, p).getDeconvolutedVolume(0.01, Precision2.FLOAT, ImageResizeMode2.NO_RESIZING, c);
            // Each pixel comes back divided by 1 + 0.01 for regularization 0.01, e.g. pixel 10
            // holds 30 and is expected as 29.703.
            for (int i = 0; i < 70; i++)
                assertEquals(i*3/1.01, r.getProcessor().getf(i), 1e-3);
        }
    }

    @Test
    public void resizeModesAndOutputTypes() {
        ImagePlus g = image("g", 20, 10, 2, 16), p = image("p", 20, 10, 2, 16);
        for (int x = 0; x < 20; x++)
            for (int y = 0; y < 10; y++)
                for (int z = 0; z < 2; z++)
                    g.getStack().setVoxel(x, y, z, x + 50*z);
        p.getStack().setVoxel(10, 5, 1, 1);
        // Each row: resize mode, precision, expected width, height, bit depth and maximum; 20x10
        // shrinks to 16x8 or grows to 32x16.
        Object[][] cases = {
            {ImageResizeMode2.NO_RESIZING, Precision2.SAME, 20, 10, 16, 65535},
            {ImageResizeMode2.CLOSEST_FORMAT, Precision2.BYTE, 16, 8, 8, 255},
            {ImageResizeMode2.NEXT_LARGER_FORMAT, Precision2.SHORT, 32, 16, 16, 65535},
        };
        for (Object[] c : cases) {
            ImagePlus r = new Deconvoluter3D2(g, p).getDeconvolutedVolume(0.01, (Precision2)c[1], (ImageResizeMode2)c[0], ComplexNumPrecision2.SINGLE);
            assertArrayEquals(new int[] {(Integer)c[2], (Integer)c[3], 1, 2, 1}, r.getDimensions());
            assertEquals(c[4], r.getBitDepth());
            StackStatistics range = new StackStatistics(r);
            // The output is stretched to the full range of its type, 0 to 255 or 0 to 65535.
            assertEquals(0, range.min, 0);
            assertEquals((Integer)c[5], range.max, 0);
            // one scale for the whole volume: the first slice stays dark
            assertTrue(r.getStack().getProcessor(1).getStatistics().max < (Integer)c[5]/2);
        }
    }

    @Test
    public void errorMessages() {
        // A colour image and unequal slice counts must both give this same message.
        String both = "Both must be grayscale images or image stacks of the same size in all three dimensions.";
        plugin("blurred=a point=b regularization=1", new ImagePlus("a", new ColorProcessor(8, 8)), image("b", 8, 8, 1, 8));
        assertEquals(both, IJ.getErrorMessage());
        plugin("blurred=a point=b regularization=1", image("a", 8, 8, 1, 8), image("b", 8, 8, 2, 8));
        assertEquals(both, IJ.getErrorMessage());
        // A regularization that is not a number stops before any image is made, so plugin()
        // returns null.
        assertNull(plugin("blurred=a point=b regularization=x", image("a", 8, 8, 1, 8), image("b", 8, 8, 1, 8)));
        assertEquals("Regularization parameter is not a number.", IJ.getErrorMessage());
        assertNull(plugin(""));
        assertEquals("There are no images open", IJ.getErrorMessage());
    }

    @Test
    public void pluginsConfigNamesExistingClasses() throws Exception {
        BufferedReader config = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/plugins.config")));
        int entries = 0;
        for (String line; (line = config.readLine()) != null; )
            if (!line.startsWith("#")) {
                // The class name follows the last comma, cut before any "(" argument;
                // Class.forName throws, failing the test, if it cannot be loaded.
                Class.forName(line.substring(line.lastIndexOf(',') + 1).trim().split("\\(")[0]);
                entries++;
            }
        assertEquals(3, entries);
    }
}
