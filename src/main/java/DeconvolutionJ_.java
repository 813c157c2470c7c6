/*
 * ImageJ plugin that deconvolves a blurred grayscale image or stack with a point spread function.
 * run lists the open windows, asks through one GenericDialog for the two images, output precision,
 * power-of-two resizing, complex-number precision and a regularization value gamma, then locks
 * both images. It checks that they match and are grayscale, hands them to Deconvoluter3D2 and
 * shows the volume it returns. The dialog values must be read back in the same order the fields
 * were added, and the finally block releases the locks on every exit after locking.
 */
import deconvolutionj.ComplexNumPrecision2;
import deconvolutionj.Deconvoluter3D2;
import deconvolutionj.ImageResizeMode2;
import deconvolutionj.Precision2;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

/**
 * This ImageJ-plugin deconvolutes 2D and 3D images.
 */
public class DeconvolutionJ_ implements PlugIn
{

    /**
     * Entry point called by ImageJ; an arg of "about" (any case) only shows the info box, any
     * other arg runs the deconvolution dialog.
     */
    public void run(String arg)
    {

        // If "about" was choosen show a message.
        if (arg.equalsIgnoreCase("about")) {
            DeconvolutionJ_.showAbout();
            return;
        }

        // Check for ImageJ version 1.24t
        if ( IJ.versionLessThan("1.24t") )
            return;

        // Make sure Java version is at least 1.1.8
        if ( System.getProperty("java.version").compareTo("1.1.8") < 0 ) {
            IJ.error("This plugin has been developed and tested with Java, "
                        + "version 1.1.8 and higher.\n"
                        + "Please upgrade your JVM.");
            return;
        }

        // Get list of all open image windows.
        int[] windowList = WindowManager.getIDList();
        // getIDList gives null when no image window is open, so the plugin stops before building
        // an empty dialog.
        if ( windowList == null ) {
            IJ.noImage();
            return;
        }

        // Add titles of all windows in arrays.
        String[] windowListNames = new String[windowList.length];
        ImagePlus imageWindow;
        // windowListNames is kept parallel to windowList, so a dialog choice index maps straight
        // back to a window ID; an image that has vanished gets an empty title but keeps its slot.
        for (int i = 0; i < windowList.length; i++) {
            imageWindow = WindowManager.getImage(windowList[i]);
            if( imageWindow != null )
                windowListNames[i] = imageWindow.getTitle();
            else
                windowListNames[i] = "";
        }

        // Enumeration of all possible precisions for the output image.
        Precision2[] imageTypeIntToType =
            {
                Precision2.BYTE,
                Precision2.SHORT,
                Precision2.FLOAT,
                Precision2.SAME
            };

        // Enumeration of all possible resizing of the image.
        ImageResizeMode2[] imageResizeIntToMode =
            {
                ImageResizeMode2.NO_RESIZING,
                ImageResizeMode2.CLOSEST_FORMAT,
                ImageResizeMode2.NEXT_LARGER_FORMAT
            };

        // Enumeration of all possible precisions for complex numbers.
        ComplexNumPrecision2[] complexNumTypeIntToType =
            {
                ComplexNumPrecision2.SINGLE,
                ComplexNumPrecision2.DOUBLE,
            };

        // GenericDialog to enter parameters.
        GenericDialog gd = new GenericDialog("DeconvolutionJ",IJ.getInstance());
        // By default the first window is the blurred image and the second, if there is one, the
        // PSF; with a single window both default to it.
        gd.addChoice("Blurred Image/Volume (g):", windowListNames, windowListNames[0] );
        gd.addChoice("Point Spread Function (h):", windowListNames, (windowList.length > 1) ? windowListNames[1] : windowListNames[0] );

        // Labels come from the same arrays used later to turn a choice index back into an enum
        // value, so array order and label order must stay identical; index 2 makes FLOAT the
        // default.
        String[] imageTypeString =
            {
                imageTypeIntToType[0].toString(),
                imageTypeIntToType[1].toString(),
                imageTypeIntToType[2].toString(),
                imageTypeIntToType[3].toString()
            };
        gd.addChoice("Output Precision:", imageTypeString, imageTypeIntToType[2].toString() );

        String[] imageResizeString =
            {
                imageResizeIntToMode[0].toString(),
                imageResizeIntToMode[1].toString(),
                imageResizeIntToMode[2].toString()
            };
        gd.addChoice("Resizing to 2^N-Format:", imageResizeString, imageResizeIntToMode[0].toString() );

        String[] complexNumTypeString =
            {
                complexNumTypeIntToType[0].toString(),
                complexNumTypeIntToType[1].toString(),
            };
        gd.addChoice("Complex Number Precision:", complexNumTypeString, complexNumTypeIntToType[0].toString() );

        // Gamma is taken as text and parsed only after the locks are held, so a non-number ends in
        // the NumberFormatException handler rather than here.
        gd.addStringField( "Regularization Parameter (gamma):", "0.01", 20 );

        gd.showDialog();
        if (gd.wasCanceled())
            return;

        // Choice indices come back in the order the choices were added: blurred image and PSF
        // here, then output precision, resizing and complex precision inside the deconvolution
        // call.
        ImagePlus blurImage = WindowManager.getImage(windowList[gd.getNextChoiceIndex()]);

        ImagePlus psfImage = WindowManager.getImage(windowList[gd.getNextChoiceIndex()]);

        // Lock images.
        if (!blurImage.lockSilently()) {
            IJ.error("The blurred image is already in use.");
            return;
        }
        // When the same window is picked for both roles, the failed second lock is not treated as
        // an error; otherwise the already-held blurred-image lock is released before leaving.
        if (!psfImage.lockSilently()  && psfImage != blurImage) {
            IJ.error("The Point Spread Function is already in use.");
            blurImage.unlock();
            return;
        }

        // Every exit from here, including the early return on a size mismatch and a bad gamma
        // value, passes through the finally block that unlocks both images.
        try {
            // Check that both images are grayscale and of the same size
            if ( !isGrayscale(blurImage) || !isGrayscale(psfImage)
                    || (blurImage.getWidth() != psfImage.getWidth()) || (blurImage.getHeight() != psfImage.getHeight())
                    || (blurImage.getStackSize() != psfImage.getStackSize()) ) {
                IJ.error("Both must be grayscale images or image stacks of the same size in all three dimensions.");
                return;
            }

            Deconvoluter3D2 deconv = new Deconvoluter3D2( blurImage, psfImage );
            // Java evaluates these arguments left to right, so gamma is read first and then the
            // remaining three choices in dialog order; reordering the arguments would pair indices
            // with the wrong arrays.
            ImagePlus deconvolutedVolume = deconv.getDeconvolutedVolume(
                                               Double.valueOf( gd.getNextString() ).doubleValue(),
                                               imageTypeIntToType[gd.getNextChoiceIndex()],
                                               imageResizeIntToMode[gd.getNextChoiceIndex()],
                                               complexNumTypeIntToType[gd.getNextChoiceIndex()]
                                           );
            deconvolutedVolume.show();
        } catch(NumberFormatException e) {
            IJ.error("Regularization parameter is not a number." );
        } finally {
            // Unlock images.
            blurImage.unlock();
            psfImage.unlock();
        }
    }

    /**
     * Static so run can call it for the "about" argument without further setup.
     */
    public static void showAbout() {
        IJ.showMessage("About DeconvolutionJ (version 2.0) ...",
                       "This plug-in has been written by\n"
                     + "John Q. Sample for Example University School of "
                     + "Medicine,\n"
                     + "Department of Medical Engineering since March 2001.\n"
                     + "The author is a student at Sample Institute of Technology "
                     + "(SIT),\n"
                     + "Germany and can be contacted under author@mail.example."
                     );
    }

    /**
     * Accepts 8-bit, 16-bit and 32-bit float grayscale types; every other ImagePlus type, such as
     * RGB or 8-bit color, returns false.
     */
    private static boolean isGrayscale(ImagePlus image) {
        switch (image.getType()) {
            case ImagePlus.GRAY8:
            case ImagePlus.GRAY16:
            case ImagePlus.GRAY32:
                return true;
            default:
                return false;
        }
    }


}
