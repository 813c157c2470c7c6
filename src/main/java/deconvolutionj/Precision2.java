/*
 * Picks the output conversion in getDeconvolutedVolume, where SAME is first replaced by BYTE,
 * SHORT or FLOAT according to the blurred image's type.
 */
package deconvolutionj;

/**
 * Type of the deconvoluted image. toString() gives the label shown in the dialog.
 */
public enum Precision2
{
    BYTE("8-bit"),
    SHORT("16-bit"),
    FLOAT("32-bit"),
    SAME("Same as input");

    private final String label;

    Precision2(String label)
    {
        this.label = label;
    }

    public String toString()
    {
        return label;
    }
}
