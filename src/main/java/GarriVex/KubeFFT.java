/*
 * Fast Fourier transforms, in place, on separate real and imaginary double arrays whose length is
 * a power of 2, with one-dimensional and row-major two-dimensional entry points. Every public call
 * passes a direction flag through FFT1 or FFT2 to FFT842, which runs radix-8 passes, one closing
 * radix-4 or radix-2 pass, and a bit-reversal permutation. The forward transform leaves its output
 * with the two halves swapped, and the inverse transform swaps them back before working, so an
 * inverse call expects forward-shaped input. FFT2 shares two class-wide stage buffers with the row
 * and column copy helpers, and they hold data only between allocateBuffer and freeBuffer.
 */
package GarriVex;

// Radix 8/4/2 FFT for power of 2 lengths, in 1D and 2D.
public final class KubeFFT {

    // flag for FFT direction
    public static final boolean FFT_FORWARD = true;
    /**
     * Direction values passed down to FFT842, where true takes the forward branch and false takes
     * the inverse branch, which scales by 1/n.
     */
    public static final boolean FFT_INVERSE = false;

    // constants
    private static final double TWOPI = 2.0*Math.PI;
    /**
     * One over the square root of two, the cosine and sine of an eighth turn, used by the odd
     * outputs of the radix-8 butterfly.
     */
    private static final double IRT2 = 0.707106781186548;
    // stage banging data
    private static double[] stageBuff_re;
    /**
     * Class-wide scratch arrays that hold one row or one column while FFT842 transforms it, sized
     * by FFT2 to the longer dimension.
     */
    private static double[] stageBuff_im;

    // allocate stage bang buffer
    private static void allocateBuffer(int size)
        {
        stageBuff_re = new double[size];
        stageBuff_im = new double[size];
        }
    // free buffer after use
    private static void freeBuffer()
        {
        // note this doesn't actually free memory
        // in Java, we just drop the references
        stageBuff_re = null;
        stageBuff_im = null;
        }
    // row load and store
    private static void LoadRow(double[] buffer_re, double[] buffer_im, int row, int cols)
        {
        // Row-major layout: element (row, k) sits at row*cols + k, so a row is one contiguous run
        // starting at row*cols.
        int j = row * cols;
        for (int k = 0; k < cols; k++)
            {
            stageBuff_re[k] = buffer_re[j];
            stageBuff_im[k] = buffer_im[j];
            j++;
            }
        }
    private static void StoreRow(double[] buffer_re, double[] buffer_im, int row, int cols)
        {
        int j = row * cols;
        for (int k = 0; k < cols; k++)
            {
            buffer_re[j] = stageBuff_re[k];
            buffer_im[j] = stageBuff_im[k];
            j++;
            }
        }
    // column load and store
    private static void LoadCol(double[] buffer_re, double[] buffer_im, int col, int rows, int cols)
        {
        // A column is strided: element (k, col) sits at k*cols + col, so each step advances by
        // cols.
        int j = col;
        for (int k = 0; k < rows; k++)
            {
            stageBuff_re[k] = buffer_re[j];
            stageBuff_im[k] = buffer_im[j];
            j += cols;
            }
        }
    private static void StoreCol(double[] buffer_re, double[] buffer_im, int col, int rows, int cols)
        {
        int j = col;
        for (int k = 0; k < rows; k++)
            {
            buffer_re[j] = stageBuff_re[k];
            buffer_im[j] = stageBuff_im[k];
            j += cols;
            }
        }
    // compute if a value is a power of 2
    private static boolean power_of_2(int n)
        {
        // Counts set bits and accepts only a count of exactly one, so 0 gives false, 8 (binary
        // 1000) gives true and 12 (binary 1100) gives false.
        int bits = 0;
        while (n != 0)
            {
            bits += (n & 1);
            n >>= 1;
            }
        return (bits == 1) ? true : false;
        }
    // compute the log2 of a value
    private static int fastlog2(int n)
        {
        // Returns the position of the highest set bit, for example 8 gives 3 and 1 gives 0; on the
        // power-of-2 lengths the callers have checked this is the exact log2.
        int log = -1;
        while (n != 0)
          {
          log++;
          n >>= 1;
          }
        return log;
        }
    // radix 2 butterfly pass
    private static void R2TX(int nthpo, double[] cr, double[] ci, int o0, int o1)
        {
    	int k;
    	double r1,i1;
    	// Last stage when log2(n) leaves a remainder of 1 after the radix-8 passes: each
    	// neighbouring pair (k, k+1) becomes sum and difference, with no twiddle factor needed at
    	// this size.
    	for (k = 0; k < nthpo; k += 2)
    	    {
            r1 = cr[k + o0];
            cr[k + o0] = r1 + cr[k + o1];
            cr[k + o1] = r1 - cr[k + o1];
            i1 = ci[k + o0];
            ci[k + o0] = i1 + ci[k + o1];
            ci[k + o1] = i1 - ci[k + o1];
    	    }
    	return;
        }
    // radix 4 butterfly pass
    private static void R4TX(int nthpo, double[] cr, double[] ci, int o0, int o1, int o2, int o3)
        {
    	int k;
        double r1, r2, r3, r4;
        double i1, i2, i3, i4;
        // Four-point butterfly on groups of four neighbouring entries; o2 and o3 get (x0-x2) plus
        // or minus i times (x1-x3), so the rotation by i is done with swaps and sign changes
        // instead of multiplications.
        for (k = 0; k < nthpo; k += 4)
            {
            r1 = cr[k + o0] + cr[k + o2];
            r2 = cr[k + o0] - cr[k + o2];
            r3 = cr[k + o1] + cr[k + o3];
            r4 = cr[k + o1] - cr[k + o3];
            i1 = ci[k + o0] + ci[k + o2];
            i2 = ci[k + o0] - ci[k + o2];
            i3 = ci[k + o1] + ci[k + o3];
            i4 = ci[k + o1] - ci[k + o3];
            cr[k + o0] = r1 + r3;
            ci[k + o0] = i1 + i3;
            cr[k + o1] = r1 - r3;
            ci[k + o1] = i1 - i3;
            cr[k + o2] = r2 - i4;
            ci[k + o2] = i2 + r4;
            cr[k + o3] = r2 + i4;
            ci[k + o3] = i2 - r4;
            }
        return;
        }

    // radix 8 butterfly pass with twiddle factors
    private static void R8TX(int nxtlt, int nthpo, int length, double[] cr, double[] ci,    int o0, int o1, int o2, int o3, int o4, int o5, int o6, int o7)
        {
    	int j, k;
        double arg, co1, co2, co3, co4, co5, co6, co7;
        double si1, si2, si3, si4, si5, si6, si7;
        double tr, ti, ar0, ai0, ar1, ai1, ar2, ai2, ar3, ai3, ar4, ai4;
        double ar5, ai5, ar6, ai6, ar7, ai7, br0, bi0, br1, bi1, br2, bi2;
        double br3, bi3, br4, bi4, br5, bi5, br6, bi6, br7, bi7;
        // For each j below nxtlt the twiddle angle is j*2π/length; only cos and sin of that angle
        // are computed, and multiples 2 to 7 come from the angle-addition identities, for example
        // co2 = cos²a - sin²a and si2 = 2·cos a·sin a.
        double jfac = TWOPI/length;
        for (j = 0; j < nxtlt; j++)
            {
            arg = jfac*j;
            co1 = Math.cos(arg);
            si1 = Math.sin(arg);
            co2 = co1*co1 - si1*si1;
            si2 = co1*si1 + co1*si1;
            co3 = co1*co2 - si1*si2;
            si3 = co2*si1 + si2*co1;
            co4 = co2*co2 - si2*si2;
            si4 = co2*si2 + co2*si2;
            co5 = co2*co3 - si2*si3;
            si5 = co3*si2 + si3*co2;
            co6 = co3*co3 - si3*si3;
            si6 = co3*si3 + co3*si3;
            co7 = co3*co4 - si3*si4;
            si7 = co4*si3 + si4*co3;
            // Handles every group of eight points spaced nxtlt apart that share this twiddle, one
            // group per block of length entries; for n = 64 the first pass has nxtlt 8 and one
            // group per j, and the second pass has nxtlt 1 with groups at k = 0, 8, ..., 56.
            for (k = j; k < nthpo; k += length)
                {
                ar0 =  cr[k + o0] + cr[k + o4];
                ar1 =  cr[k + o1] + cr[k + o5];
                ar2 =  cr[k + o2] + cr[k + o6];
                ar3 =  cr[k + o3] + cr[k + o7];
                ar4 =  cr[k + o0] - cr[k + o4];
                ar5 =  cr[k + o1] - cr[k + o5];
                ar6 =  cr[k + o2] - cr[k + o6];
                ar7 =  cr[k + o3] - cr[k + o7];

                ai0 =  ci[k + o0] + ci[k + o4];
                ai1 =  ci[k + o1] + ci[k + o5];
                ai2 =  ci[k + o2] + ci[k + o6];
                ai3 =  ci[k + o3] + ci[k + o7];
                ai4 =  ci[k + o0] - ci[k + o4];
                ai5 =  ci[k + o1] - ci[k + o5];
                ai6 =  ci[k + o2] - ci[k + o6];
                ai7 =  ci[k + o3] - ci[k + o7];

                br0 =  ar0 + ar2;
                br1 =  ar1 + ar3;
                br2 =  ar0 - ar2;
                br3 =  ar1 - ar3;

                br4 =  ar4 - ai6;
                br5 =  ar5 - ai7;
                br6 =  ar4 + ai6;
                br7 =  ar5 + ai7;

                bi0 =  ai0 + ai2;
                bi1 =  ai1 + ai3;
                bi2 =  ai0 - ai2;
                bi3 =  ai1 - ai3;

                bi4 =  ai4 + ar6;
                bi5 =  ai5 + ar7;
                bi6 =  ai4 - ar6;
                bi7 =  ai5 - ar7;

                cr[k + o0] = br0 + br1;
                ci[k + o0] = bi0 + bi1;


                // Outputs are written in bit-reversed order of their twiddle powers: o1 takes
                // angle 4a, o2 2a, o3 6a, o4 a, o5 5a, o6 3a and o7 7a.
                if (j > 0)
                    {
                    cr[k + o1] = co4*(br0 - br1) - si4*(bi0 - bi1);
                    cr[k + o2] = co2*(br2 - bi3) - si2*(bi2 + br3);
                    cr[k + o3] = co6*(br2 + bi3) - si6*(bi2 - br3);

                    ci[k + o1] = co4*(bi0 - bi1) + si4*(br0 - br1);
                    ci[k + o2] = co2*(bi2 + br3) + si2*(br2 - bi3);
                    ci[k + o3] = co6*(bi2 - br3) + si6*(br2 + bi3);

                    tr = IRT2*(br5 - bi5);
                    ti = IRT2*(br5 + bi5);

                    cr[k + o4] = co1*(br4 + tr) - si1*(bi4 + ti);
                    ci[k + o4] = co1*(bi4 + ti) + si1*(br4 + tr);
                    cr[k + o5] = co5*(br4 - tr) - si5*(bi4 - ti);
                    ci[k + o5] = co5*(bi4 - ti) + si5*(br4 - tr);

                    tr =  - IRT2*(br7 + bi7);
                    ti = IRT2*(br7 - bi7);

                    cr[k + o6] = co3*(br6 + tr) - si3*(bi6 + ti);
                    ci[k + o6] = co3*(bi6 + ti) + si3*(br6 + tr);
                    cr[k + o7] = co7*(br6 - tr) - si7*(bi6 - ti);
                    ci[k + o7] = co7*(bi6 - ti) + si7*(br6 - tr);
                    }
                else
                    {
                    // simplify when angle is 0 (exp(i*0)==1 + i*0)
                    cr[k + o1] = br0 - br1;
                    cr[k + o2] = br2 - bi3;
                    cr[k + o3] = br2 + bi3;
                    ci[k + o1] = bi0 - bi1;
                    ci[k + o2] = bi2 + br3;
                    ci[k + o3] = bi2 - br3;

                    tr = IRT2*(br5 - bi5);
                    ti = IRT2*(br5 + bi5);

                    cr[k + o4] = br4 + tr;
                    ci[k + o4] = bi4 + ti;
                    cr[k + o5] = br4 - tr;
                    ci[k + o5] = bi4 - ti;

                    tr =  - IRT2*(br7 + bi7);
                    ti = IRT2*(br7 - bi7);

                    cr[k + o6] = br6 + tr;
                    ci[k + o6] = bi6 + ti;
                    cr[k + o7] = br6 - tr;
                    ci[k + o7] = bi6 - ti;
                    }
                }
            }
        return;
        }

    /**
     * Transforms the first n entries of b_re and b_im in place; n must be a power of 2, which the
     * callers check, and the arrays may be longer than n.
     */
    private static void FFT842(boolean direction, int n, double[] b_re, double[] b_im)
        {
        int[] L = new int[16];
        int ipass;
        int j1, j2, j3, j4, j5, j6, j7, j8, j9, j10, j11, j12, j13, j14;
        int ji, ij, j, nxtlt, nthpo, n2pow, length, n8pow;
        double fn, fi, r;
        
        n2pow = fastlog2(n);
        nthpo = n;
    	// Inverse scale factor, applied at the end of the inverse branch only, so a forward call
    	// followed by an inverse call gives back the input.
    	fn    = 1.0/nthpo;
    
        // for the forward direction the imaginary component of the
        // input is negated
    	if (direction)
    	    {
            // Conjugating the input here and the output in the final swap loop reverses the
            // exponent sign used by the butterfly passes for the forward direction.
            for(j = 0; j < n; j++)
                b_im[j] = -b_im[j];
            }
    	if (!direction)
    	    {
            // swap the two halves of the input
    		int i = 0;
                // Swaps index i with i + n/2, which undoes the half swap that the forward branch
                // applies to its output; for n = 8 index 4 moves back to 0.
                for(j = n/2; j < n; j++)
                    {
                    r = b_re[j];
                    fi = b_im[j];
                    
                    b_re[j]= b_re[i];
                    b_im[j]= b_im[i];
                    
                    b_re[i]=r;
                    b_im[i]=fi;
                    
                    i++;
                    }
                }
        
    
        // Splits log2(n) into radix-8 passes plus a remainder: n = 64 (log 6) gives two radix-8
        // passes, n = 32 (log 5) one radix-8 pass then R4TX, and n = 16 (log 4) one radix-8 pass
        // then R2TX.
        n8pow = n2pow / 3; // how many 8 passes
         if ( n8pow != 0)
            {
    	    for (ipass = 1; ipass <= n8pow; ipass++)
    		{
    		// Each pass divides the butterfly span by 8, so the point spacing nxtlt goes from n/8
    		// down to the remainder size.
    		nxtlt = 1 << (n2pow - 3*ipass);
    		length = 8*nxtlt;
    		R8TX(nxtlt, nthpo, length,b_re, b_im, 0, nxtlt, 2*nxtlt, 3*nxtlt, 4*nxtlt, 5*nxtlt, 6*nxtlt, 7*nxtlt);
                }
            }
        
        if ((n2pow % 3) == 1)
            {
            R2TX(nthpo, b_re, b_im, 0, 1 );
            }
        if ((n2pow % 3) == 2)
            {
           R4TX(nthpo, b_re, b_im, 0, 1, 2, 3);
            }
    
        // strides for the bit reversal loops
        for(j = 1; j <= 15; j++)
            {
            // L[j] holds 2^(n2pow+1-j) while j <= n2pow and 1 after that, so the deepest nested
            // loops do the work and the outer loops with bound 1 run once.
            L[j] = 1;
            if( j - n2pow <= 0 )
                L[j] = 1 << (n2pow + 1 - j);
            }
        ij=1;
        // ij and ji count from 1, the arrays from 0
        int L15 = L[1];
        int L14 = L[2];
        int L13 = L[3];
        int L12 = L[4];
        int L11 = L[5];
        int L10 = L[6];
        int L9 = L[7];
        int L8 = L[8];
        int L7 = L[9];
        int L6 = L[10];
        int L5 = L[11];
        int L4 = L[12];
        int L3 = L[13];
        int L2 = L[14];
        int L1 = L[15];
            
        for (j1=1; j1<= L1; j1++)
            {
            for (j2=j1; j2<= L2; j2+=L1)
                {
                for(j3=j2; j3 <= L3; j3+=L2)
                    {
                    for(j4=j3; j4 <= L4; j4+=L3)
                        {
                        for(j5=j4; j5 <= L5; j5+=L4)
                            {
                            for(j6=j5; j6<= L6; j6+=L5)
                                {
                                for(j7=j6; j7<= L7; j7+=L6)
                                    {
                                    for (j8=j7; j8<= L8; j8+=L7)
                                        {
                                        for(j9=j8; j9<= L9; j9+=L8)
                                            {
                                            for(j10=j9; j10 <= L10; j10+=L9)
                                                {
                                                for(j11=j10; j11 <= L11; j11+=L10)
                                                    {
                                                    for(j12=j11; j12<= L12; j12 += L11)
                                                        {
                                                        for(j13 = j12; j13<=L13; j13+=L12)
                                                            {
                                                            for(j14=j13; j14<=L14; j14+=L13)
                                                                {
                                                                for(ji=j14; ji<=L15; ji+=L14)
                                                                    {
                                                                    // Swapping only when ij < ji exchanges each
                                                                    // bit-reversed pair once; the decrements convert the
                                                                    // 1-based counters to array indices and the
                                                                    // increments restore them.
                                                                    if ((ij-ji)<0) 
                                                                        {
                                                                        ij--;
                                                                        ji--;
                                                                        r=b_re[ij];
                                                                        b_re[ij] = b_re[ji];
                                                                        b_re[ji] = r;
                                                                        fi = b_im[ij];
                                                                        b_im[ij]=b_im[ji];
                                                                        b_im[ji]=fi;
                                                                        ij++;
                                                                        ji++;
                                                                        }
                                                                    ij++;
                                                                    }   
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        
    	// Moves the zero-frequency term from index 0 to index n/2 by swapping the two halves, and
    	// negates the imaginary parts to finish the conjugation begun on entry.
    	if (direction)
            {
            int i = 0;
            for(j = n/2; j < n; j++)
                {
                r    = b_re[j];
                fi   = b_im[j];
                b_re[j]= b_re[i];
                b_im[j]=-b_im[i];
                b_re[i]=r;
                b_im[i]=-fi;
                i++;
                }
            }
    	if (!direction)
    	    {
            // scale by 1/n for the inverse transform
         for (j = 0; j< n; j++)
            {
            // Each 1D inverse scales by its own length, so in 2D the row and column passes
            // together divide by rows*cols.
            b_re[j] *= fn;
    	    b_im[j] *= fn;
            }
    	    } 
    	return;
        }
    
    
    // ----------------
    // 2D transform
    // ----------------
    
    private static void FFT2(double[] buffer_re, double[] buffer_im, int rows, int cols, boolean direction)
        throws Exception
        {
        // Checks both sides before allocating or touching the data, so a non-power-of-2 size
        // throws with the arrays unchanged.
        int i;
    
        // check dimensions
        if ( !power_of_2(rows) || !power_of_2(cols))
            throw new Exception("KubeFFT: Input array length must be a power of 2");
    
        // see how big the olde stage banging buffer should be
        int maxsize = (rows > cols) ? rows : cols;
        // allocate stage banging buffer
        allocateBuffer( maxsize );
        // transform individual rows
        if (cols > 1)
            {
            // Copies each row into the stage buffer, transforms it there and copies it back, then
            // does the same per column; the row pass must finish before the column pass reads the
            // columns.
            for (i = 0; i < rows; i++)
                {
                // transform each row
                LoadRow(buffer_re, buffer_im, i, cols);
                FFT842(direction, cols, stageBuff_re, stageBuff_im);
                StoreRow(buffer_re, buffer_im, i, cols);
                }
            }
    
        // transform individual columns
        if (rows > 1)
            {
            for ( i = 0; i < cols; i++)
                {
                // transform each column
                LoadCol(buffer_re, buffer_im, i, rows, cols);
                FFT842(direction, rows, stageBuff_re, stageBuff_im);
                StoreCol(buffer_re, buffer_im, i, rows, cols);
                }
            }
    
        // Drops the references so the next FFT2 call allocates buffers sized for its own
        // dimensions.
        freeBuffer();
        return;
        }
    
    // ----------------
    /* 1D transform */
    // ----------------
    private static void FFT1(double[] buffer_re, double[] buffer_im, int N, boolean direction)
        throws Exception
        {
        // Validates the length before the in-place transform of the caller's arrays; the result
        // replaces the input in re and im.
        if ( !power_of_2(N) )
            throw new Exception("KubeFFT: Input array length must be a power of 2");
    
        FFT842(direction, N, buffer_re, buffer_im);
        return;
        }
    
    // ----------------
    // 2D forward
    // ----------------
    //
    // in:  buffer_re[]: array of real values
    //      buffer_im[]: array of imaginary values, or zero
    //      rows:        number of rows
    //      columns:     number of columns
    // out: buffer_re[]: transformed values
    //      buffer_im[]: transformed values
    
    public static void fft2(double[] re, double[] im,
                                     int rows, int cols)
        throws Exception
        {
        // Forward 2D transform in place on a row-major array of rows*cols entries, leaving each
        // dimension with its halves swapped by FFT842.
        FFT2(re, im, rows, cols, FFT_FORWARD);
        }
    
    // ----------------
    // 2D inverse
    // ----------------
    //
    // in:  buffer_re[]: array of real values
    //      buffer_im[]: array of imaginary values, or zero
    //      rows:        number of rows
    //      columns:     number of columns
    // out: buffer_re[]: transformed values
    //      buffer_im[]: transformed values
    
    public static void ifft2(double[] re, double[] im,
                                      int rows, int cols)
            throws Exception
            {
            // Inverse 2D transform; it expects the half-swapped layout that fft2 produces and
            // scales the result by 1/(rows*cols).
            FFT2(re, im, rows, cols, FFT_INVERSE);
            }
    
    // ----------------
    // 1D forward
    // ----------------
    //
    // N must be a power of 2:
    // 2^1, 2^2, 2^3, ..., 2^6, 2^7, 2^8, ... etc
    // in:  buffer_re: input array
    //      buffer_im: zeros
    //      N:         size of buffer (must power of 2)
    // out: buffer_re filled by result
    
    public static void fft(double[] re, double[] im, int size) 
            throws Exception
            {
            // Forward 1D transform in place; the output has its halves swapped, so the
            // zero-frequency term lands at index size/2.
            FFT1(re, im, size, FFT_FORWARD);
            }
    
    // ----------------
    // 1D inverse
    // ----------------
    //
    // N must be a power of 2:
    // 2^1, 2^2, 2^3, ..., 2^6, 2^7, 2^8, ... etc
    // in:  buffer_re result of a forward transformation
    //      buffer_im result of a forward transformation
    //      N               size of buffer (must power of 2)
    // out: buffer_re filled by result
    
    public static void ifft(double[] re, double[] im, int size)  
            throws Exception
            {
            // Inverse 1D transform in place; it swaps the halves back first and scales by 1/size,
            // so ifft after fft restores the input.
            FFT1(re, im, size, FFT_INVERSE);
            }
}
