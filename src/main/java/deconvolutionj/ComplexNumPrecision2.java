/*
 * Chooses the arithmetic of the deconvolution: Deconvoluter3D2 calls deconvolveFloat for SINGLE
 * and deconvolveDouble for DOUBLE.
 */
package deconvolutionj;

/**
 * Whether the transforms and the filter run in float (SINGLE) or double (DOUBLE). toString()
 * gives the label shown in the dialog.
 */
public enum ComplexNumPrecision2
{
    SINGLE("Single"),
    DOUBLE("Double");

    private final String label;

    ComplexNumPrecision2(String label)
    {
        this.label = label;
    }

    public String toString()
    {
        return label;
    }
}
