package GarriVex;

import dft2.Dft2d;

import ij.ImagePlus;
import ij.plugin.filter.PlugInFilter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

// ImageJ plugin that computes the 2D DFT of an image and shows
// the power spectrum. invert() runs the inverse transform.
public class DFT_2D implements PlugInFilter 
    {
    public boolean forward = true;
    static boolean center = true;
    ImagePlus win;
    ImagePlus InvImg;
    Dft2d dft;
    FloatProcessor ip2;
    
    public int setup(String arg, ImagePlus imp) 
        {
        // Only 8-bit grayscale images are accepted, and ImageJ is told the source image is left
        // unchanged.
        return DOES_8G+NO_CHANGES;
        }
    public ImagePlus getImage()
        {
        return win;
        }
        
    public void run(ImageProcessor ip) 
        {
        // The transform runs on a float version of the pixels.
        ip2 = (FloatProcessor)ip.convertToFloat();
        dft = new Dft2d(ip2, center);
        ImageProcessor ipP = dft.makePowerImage();
        win = new ImagePlus("DFT Power Spectrum (byte)", ipP);
        win.show();
        }       
    /**
     * Call only after run(), since dft stays null until then.
     */
    public void invert()
        {
        dft.setInverse();   // this flips the inverse flag
        dft.doDft2d();   // which tells doDft2d to do the opposite
        }
    }
