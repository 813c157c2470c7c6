/*
 * Applies one of many named image filters, mostly from the JH Labs image library, to a
 * BufferedImage and returns the result. getImage switches on the filter name, builds a fresh
 * filter object for each pass, configures it from the float array data where that filter takes
 * settings, and writes from Image_orig into Image_dest. After each pass it makes the output the
 * next input, so iter passes chain. resizeImage is used to convert pixel types, and deepCopy gives
 * a result its own raster. Branches using ImageJ or other detectors wrap the image, run it and
 * take a new BufferedImage back.
 */
package GUI;

import GarriVex.Haar_wavelet_filter;

import ij.ImagePlus;
import ij.plugin.filter.FFTFilter;
import ij.process.ImageProcessor;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.awt.image.WritableRaster;

import org.me.myimageapp.CannyEdgeDetector;

import com.jhlabs.image.ApplyMaskFilter;
import com.jhlabs.image.BlurFilter;
import com.jhlabs.image.CausticsFilter;
import com.jhlabs.image.ContrastFilter;
import com.jhlabs.image.DespeckleFilter;
import com.jhlabs.image.DoGFilter;
import com.jhlabs.image.EdgeFilter;
import com.jhlabs.image.EmbossFilter;
import src.com.jhlabs.image.FFT_bi;
import com.jhlabs.image.GrayscaleFilter;
import com.jhlabs.image.LaplaceFilter;
import com.jhlabs.image.LensBlurFilter;
import com.jhlabs.image.LevelsFilter;
import com.jhlabs.image.MedianFilter;
import com.jhlabs.image.MirrorFilter;
import com.jhlabs.image.OilFilter;
import com.jhlabs.image.RGBAdjustFilter;
import com.jhlabs.image.ReduceNoiseFilter;
import com.jhlabs.image.SwimFilter;
import com.jhlabs.image.TwirlFilter;
import com.jhlabs.image.WaterFilter;

/**
 * Holds no state; the two static helpers serve getImage, which is package-private.
 */
public class SelectImageFilter {

    /**
     * Draws the whole source scaled into a new image of the given type and size; getImage passes
     * the image's own width and height, so in practice this converts the pixel type without
     * resizing.
     */
    private static BufferedImage resizeImage(BufferedImage originalImage, int type, int IMG_WIDTH, int IMG_HEIGHT) {
        BufferedImage resizedImage = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, type);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, IMG_WIDTH, IMG_HEIGHT, null);
        g.dispose();

        return resizedImage;
    }

    /**
     * copyData(null) allocates a new raster with the same layout, and the copy reuses the color
     * model and premultiplied flag, so later writes to the source do not show in the copy; image
     * properties are not carried over.
     */
    static BufferedImage deepCopy(BufferedImage bi) {
        ColorModel cm = bi.getColorModel();
        boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
        WritableRaster raster = bi.copyData(null);
        return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }
    /*
    * Applies the filter selected by name iter times and returns the result.
     */
    BufferedImage getImage(String name, BufferedImage Image_orig, BufferedImage Image_dest, int iter, int x, int y, float[] array,  float[] data) {
        // Only the custom convolution branch uses this kernel.
        Kernel kernel;

        switch (name) {
            case "Define Custom op Kernel":
                // x and y are the kernel width and height and array supplies its values row by
                // row; Kernel needs at least x*y entries. ConvolveOp built this way zero-fills
                // edges, so a 3x3 kernel leaves a 1-pixel black border on each pass.
                for (int i = 0; i < iter; i++) {
                    kernel = new Kernel(x, y, array);
                    ConvolveOp op = new ConvolveOp(kernel);

                    op.filter(Image_orig, Image_dest);
                    // ConvolveOp refuses to write into its own source, so the next pass reads a
                    // copy.
                    Image_orig = SelectImageFilter.deepCopy(Image_dest);
                }
                break;
            case "MirrorFilter":
                for (int i = 0; i < iter; i++) {
                    MirrorFilter op = new MirrorFilter();
                    // data must hold six values here, read in the order opacity, centre Y,
                    // distance, angle, rotation, gap.
                    op.setOpacity(data[0]);
                    op.setCentreY(data[1]);
                    op.setDistance(data[2]);
                    op.setAngle(data[3]);
                    op.setRotation(data[4]);
                    op.setGap(data[5]);
                    op.filter(Image_orig, Image_dest);
                    // From the second pass on, source and destination are the same object, so each
                    // pass reads the previous pass's result.
                    Image_orig = Image_dest;
                }
                break;
            case "RotateFilter":
                // data[0] is an angle in degrees, turned into radians: 90 gives pi/2. The rotation
                // centre is half the width and height.
                float ag = data[0] * (float) Math.PI / 180;
                AffineTransform rot = AffineTransform.getRotateInstance(ag, Math.round(Image_orig.getWidth() / 2), Math.round(Image_orig.getHeight() / 2));
                AffineTransformOp ato = new AffineTransformOp(rot, AffineTransformOp.TYPE_BILINEAR);
                // With a null destination AffineTransformOp creates a new image for the result;
                // this branch runs once whatever iter is, and the caller's Image_dest is not
                // written.
                Image_orig = ato.filter(Image_orig, null);
                Image_dest = Image_orig;
                break;
            case "SwimFilter":
                for (int i = 0; i < iter; i++) {
                    SwimFilter op = new SwimFilter();
                    op.setScale(data[0]);
                    op.setStretch(data[1]);
                    op.setAngle(data[2]);
                    op.setAmount(data[3]);
                    op.setTurbulence(data[4]);
                    // Only five values are read from data; the time setting is fixed at 10.
                    op.setTime(10);
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "WaterFilter":
                for (int i = 0; i < iter; i++) {
                    WaterFilter op = new WaterFilter();
                    // Six values are read: wavelength, amplitude, phase, centre X, centre Y,
                    // radius.
                    op.setWavelength(data[0]);
                    op.setAmplitude(data[1]);
                    op.setPhase(data[2]);
                    op.setCentreX(data[3]);
                    op.setCentreY(data[4]);
                    op.setRadius(data[5]);
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "TwirlFilter":
                for (int i = 0; i < iter; i++) {
                    TwirlFilter op = new TwirlFilter();
                    // Four values are read: radius, angle, centre X, centre Y.
                    op.setRadius(data[0]);
                    op.setAngle(data[1]);
                    op.setCentreX(data[2]);
                    op.setCentreY(data[3]);
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "RGBAdjustFilter":
                for (int i = 0; i < iter; i++) {
                    RGBAdjustFilter op = new RGBAdjustFilter();
                    // Three values are read, one multiplier per red, green and blue channel.
                    op.setRFactor(data[0]);
                    op.setGFactor(data[1]);
                    op.setBFactor(data[2]);
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "ContrastFilter":
                for (int i = 0; i < iter; i++) {
                    ContrastFilter op = new ContrastFilter();
                    // Two values are read: brightness then contrast.
                    op.setBrightness(data[0]);
                    op.setContrast(data[1]);
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "EdgeFilter":
                for (int i = 0; i < iter; i++) {
                    // This and the other filters below with no setter calls run with their library
                    // defaults, and data is not read.
                    EdgeFilter op = new EdgeFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "BlurFilter":
                for (int i = 0; i < iter; i++) {
                    BlurFilter op = new BlurFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "EmbossFilter":
                for (int i = 0; i < iter; i++) {
                    EmbossFilter op = new EmbossFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "DespeckleFilter":
                for (int i = 0; i < iter; i++) {
                    DespeckleFilter op = new DespeckleFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "ReduceNoiseFilter":
                for (int i = 0; i < iter; i++) {
                    ReduceNoiseFilter op = new ReduceNoiseFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "LevelsFilter":
                for (int i = 0; i < iter; i++) {
                    LevelsFilter op = new LevelsFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "DoGFilter":
                // The filter works only on TYPE_INT_ARGB pixels: other types come out in column
                // stripes, and a gray TYPE_INT_RGB image divides by zero.
                Image_orig = resizeImage(Image_orig, BufferedImage.TYPE_INT_ARGB, Image_orig.getWidth(), Image_orig.getHeight());
                // The destination is also replaced by an ARGB copy of the same size, so the
                // returned image is a new object of that type and the caller's Image_dest is never
                // written.
                Image_dest = resizeImage(Image_dest, BufferedImage.TYPE_INT_ARGB, Image_dest.getWidth(), Image_dest.getHeight());
                for (int i = 0; i < iter; i++) {
                    DoGFilter op = new DoGFilter();
                    // DoGFilter returns a new image rather than filling Image_dest.
                    Image_dest = op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "LaplaceFilter":
                // The filter leaves a TYPE_3BYTE_BGR destination black, so it works on
                // TYPE_INT_ARGB copies.
                Image_orig = resizeImage(Image_orig, BufferedImage.TYPE_INT_ARGB, Image_orig.getWidth(), Image_orig.getHeight());
                // As in the DoG branch, the returned image is this new ARGB buffer, not the
                // caller's destination.
                Image_dest = resizeImage(Image_dest, BufferedImage.TYPE_INT_ARGB, Image_dest.getWidth(), Image_dest.getHeight());
                for (int i = 0; i < iter; i++) {
                    LaplaceFilter op = new LaplaceFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "MedianFilter":
                for (int i = 0; i < iter; i++) {
                    MedianFilter op = new MedianFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "FFT_bi":
                for (int i = 0; i < iter; i++) {
                    FFT_bi op = new FFT_bi();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "LensBlurFilter":
                for (int i = 0; i < iter; i++) {
                    LensBlurFilter op = new LensBlurFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "GrayscaleFilter":
                for (int i = 0; i < iter; i++) {
                    GrayscaleFilter op = new GrayscaleFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "CausticsFilter":
                for (int i = 0; i < iter; i++) {
                    CausticsFilter op = new CausticsFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "ApplyMaskFilter":
                for (int i = 0; i < iter; i++) {
                    ApplyMaskFilter op = new ApplyMaskFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            case "JI FFT Filter":
                for (int i = 0; i < iter; i++) {
                    // Each pass wraps the current image in an ImagePlus; FFTFilter changes that
                    // processor's pixels, and the processor's image is deep-copied so the next
                    // pass and the caller hold their own raster.
                    ImagePlus imp = new ImagePlus("abc", Image_orig);
                    FFTFilter ff = new FFTFilter();
                    ff.setup("null", imp);
                    ImageProcessor ip = imp.getProcessor();
                    ff.run(ip);
                    Image_dest = SelectImageFilter.deepCopy(ip.getBufferedImage());
                    Image_orig = Image_dest;
                }
                break;
            case "Haar_wavelet_filter":
                for (int i = 0; i < iter; i++) {
                    ImagePlus imp = new ImagePlus("abc", Image_orig);
                    Haar_wavelet_filter hw = new Haar_wavelet_filter();
                    hw.setup("null", imp);
                    ImageProcessor ip = imp.getProcessor();
                    hw.run(ip);
                    // The Haar filter's result is read from its bufi field after run, then
                    // deep-copied.
                    Image_dest = SelectImageFilter.deepCopy(hw.bufi);
                    Image_orig = Image_dest;
                }
                break;
            case "Canny Edge Detection":
                for (int i = 0; i < iter; i++) {
                    // A new detector per pass; its edge image becomes both the returned image and
                    // the next pass's source.
                    CannyEdgeDetector detector = new CannyEdgeDetector();
                    //apply it to an image
                    detector.setSourceImage(Image_orig);
                    detector.process();
                    Image_dest = detector.getEdgesImage();
                    Image_orig = Image_dest;
                }
                break;
            case "Cartoon":
                for (int i = 0; i < iter; i++) {
                    // The "Cartoon" entry is an OilFilter with default settings.
                    OilFilter op = new OilFilter();
                    op.filter(Image_orig, Image_dest);
                    Image_orig = Image_dest;
                }
                break;
            // "Zoom" and any unknown name apply nothing, so the caller's Image_dest comes back as
            // passed.
            case "Zoom":
                break;
            default:
                break;
        }
        // For most branches this is the caller's own destination buffer, filled in place; the
        // rotate, DoG, Laplace, ImageJ FFT, Haar and Canny branches return a new image. With iter
        // of zero or less the loops do not run and Image_dest is returned unfilled, already
        // converted to ARGB in the DoG and Laplace cases.
        return Image_dest;
    }

}
