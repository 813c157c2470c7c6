/*
 * Picks how Deconvoluter3D2.resized and powerOfTwo size the slices. NO_RESIZING leaves the slices
 * at their size, and the other two differ in taking the nearest or the next larger power of two.
 */
package deconvolutionj;

/**
 * How the slices are resized to a power of two in width and height before the transform.
 * toString() gives the label shown in the dialog.
 */
public enum ImageResizeMode2
{
    NO_RESIZING("No resizing"),
    CLOSEST_FORMAT("Closest 2^N"),
    NEXT_LARGER_FORMAT("Next larger 2^N");

    private final String label;

    ImageResizeMode2(String label)
    {
        this.label = label;
    }

    public String toString()
    {
        return label;
    }
}
