/*
 * Collects the settings for one operation in a two-column form of labels and fields. A component
 * loaded from disk sets loaded_from_disk and the _from_dc fields before showing the window, and
 * formComponentShown then copies them into the fields and the kernel. Set Kernel parses the kernel
 * text into Kernel_matrix and its dimensions. OK only hides the window, so the public fields can
 * still be read afterwards.
 */
package ValbeTia;

//window setting the operation of a component: its name, iterations, six parameters and a custom kernel
public class SetOpJFrame extends javax.swing.JFrame {

    //the custom kernel, row by row, with its number of columns and rows
    public float Kernel_matrix[];
    public int KernelX_dim;
    public int KernelY_dim;

    //set by the component before showing the window when it was loaded from disk
    public boolean loaded_from_disk = false;
    /**
     * Six values are expected and are copied to Parameter 1 to 6 in order. If this is null, the
     * parameter fields keep their text.
     */
    public float parameters_from_dc[];
    /**
     * Replaces the kernel on showing even when null; in that case the kernel text becomes empty.
     */
    public float matrix_from_dc[];
    /**
     * Columns per row of matrix_from_dc; this sets where the shown text breaks into rows.
     */
    public int matrix_x_from_dc;
    public int matrix_y_from_dc;

    /** Creates new form SetOpJFrame */
    public SetOpJFrame() {
        initComponents();
    }

    private void initComponents() {

        jComboBox1 = new javax.swing.JComboBox();
        // Iterations starts at 1, the six parameters start at 0, and the kernel text starts empty.
        jTextField1 = new javax.swing.JTextField("1");
        jTextField2 = new javax.swing.JTextField();
        jTextField3 = new javax.swing.JTextField("0");
        jTextField4 = new javax.swing.JTextField("0");
        jTextField5 = new javax.swing.JTextField("0");
        jTextField6 = new javax.swing.JTextField("0");
        jTextField7 = new javax.swing.JTextField("0");
        jTextField8 = new javax.swing.JTextField("0");
        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();

        // Runs on every showing, so _from_dc values set before each setVisible(true) are picked up
        // each time.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        //the operations GUI.SelectImageFilter.getImage carries out
        jComboBox1.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Define Custom op Kernel", "MirrorFilter", "RotateFilter", "SwimFilter", "WaterFilter", "TwirlFilter", "RGBAdjustFilter", "ContrastFilter", "EdgeFilter", "BlurFilter", "EmbossFilter", "DespeckleFilter", "ReduceNoiseFilter", "LevelsFilter", "DoGFilter", "LaplaceFilter", "MedianFilter", "FFT_bi", "LensBlurFilter", "GrayscaleFilter", "CausticsFilter", "ApplyMaskFilter", "JI FFT Filter", "Haar_wavelet_filter", "Canny Edge Detection", "Cartoon", "Zoom" }));

        jButton1.setText("OK");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Set Kernel");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        // Zero rows and two columns: each label and its field fill one row, and rows are added as
        // needed.
        getContentPane().setLayout(new java.awt.GridLayout(0, 2, 5, 5));
        getContentPane().add(new javax.swing.JLabel("Operation"));
        getContentPane().add(jComboBox1);
        getContentPane().add(new javax.swing.JLabel("Iterations"));
        getContentPane().add(jTextField1);
        getContentPane().add(new javax.swing.JLabel("Parameter 1"));
        getContentPane().add(jTextField3);
        getContentPane().add(new javax.swing.JLabel("Parameter 2"));
        getContentPane().add(jTextField4);
        getContentPane().add(new javax.swing.JLabel("Parameter 3"));
        getContentPane().add(jTextField5);
        getContentPane().add(new javax.swing.JLabel("Parameter 4"));
        getContentPane().add(jTextField6);
        getContentPane().add(new javax.swing.JLabel("Parameter 5"));
        getContentPane().add(jTextField7);
        getContentPane().add(new javax.swing.JLabel("Parameter 6"));
        getContentPane().add(jTextField8);
        getContentPane().add(new javax.swing.JLabel("Kernel (rows split by ;)"));
        getContentPane().add(jTextField2);
        // Set Kernel and OK share the last row, with Set Kernel on the left.
        getContentPane().add(jButton2);
        getContentPane().add(jButton1);

        pack();
    }

    //a component loaded from disk brings its parameters and kernel into the window
    private void formComponentShown(java.awt.event.ComponentEvent evt) {
        // Without the flag, the fields keep what they last held.
        if (loaded_from_disk == true) {
            if (parameters_from_dc != null) {
                jTextField3.setText(String.valueOf(parameters_from_dc[0]));
                jTextField4.setText(String.valueOf(parameters_from_dc[1]));
                jTextField5.setText(String.valueOf(parameters_from_dc[2]));
                jTextField6.setText(String.valueOf(parameters_from_dc[3]));
                jTextField7.setText(String.valueOf(parameters_from_dc[4]));
                jTextField8.setText(String.valueOf(parameters_from_dc[5]));
            }
            Kernel_matrix = matrix_from_dc;
            KernelX_dim = matrix_x_from_dc;
            KernelY_dim = matrix_y_from_dc;
            // Worked example: KernelX_dim 3 with values 0 -1 0 -1 5 -1 0 -1 0 gives "0.0 -1.0 0.0;
            // -1.0 5.0 -1.0; 0.0 -1.0 0.0; ". jButton2ActionPerformed parses this back into the
            // same 3 by 3 kernel, because trim and split drop the trailing separator.
            String s = "";
            for (int i = 0; Kernel_matrix != null && i < Kernel_matrix.length; i++) {
                s += Kernel_matrix[i] + ((i + 1) % KernelX_dim == 0 ? "; " : " ");
            }
            jTextField2.setText(s);
        }
    }

    //the component reads the settings in its own listener, called before this one
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);
    }

    //reads the kernel typed row by row, e.g. "0 -1 0; -1 5 -1; 0 -1 0"
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        // Separators may have spaces around them. split drops empty trailing rows, so a final ";"
        // adds no row.
        String rows[] = jTextField2.getText().trim().split("\\s*;\\s*");
        KernelY_dim = rows.length;
        // The column count comes from the first row alone, and every row is read up to that many
        // values.
        KernelX_dim = rows[0].split("\\s+").length;
        Kernel_matrix = new float[KernelX_dim * KernelY_dim];
        for (int i = 0; i < KernelY_dim; i++) {
            String values[] = rows[i].split("\\s+");
            for (int j = 0; j < KernelX_dim; j++) {
                // Row-major order: value j of row i goes to i*KernelX_dim + j. A word that
                // Float.valueOf cannot read throws NumberFormatException out of the listener.
                Kernel_matrix[i * KernelX_dim + j] = Float.valueOf(values[j]);
            }
        }
    }

    /**
     * Public, so the component can read the chosen operation, iterations and parameters straight
     * from the fields.
     */
    public javax.swing.JButton jButton1;
    public javax.swing.JButton jButton2;
    public javax.swing.JComboBox jComboBox1;
    public javax.swing.JTextField jTextField1;
    public javax.swing.JTextField jTextField2;
    public javax.swing.JTextField jTextField3;
    public javax.swing.JTextField jTextField4;
    public javax.swing.JTextField jTextField5;
    public javax.swing.JTextField jTextField6;
    public javax.swing.JTextField jTextField7;
    public javax.swing.JTextField jTextField8;
}
