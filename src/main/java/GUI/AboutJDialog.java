/*
 * Shows a small About dialog. The constructor builds the components, puts the parent frame's
 * title, trimmed, into the first label, then sizes the dialog and centres it on the parent. The
 * second label holds a fixed description, and the Close button disposes of the dialog.
 */
package GUI;

//dialog telling what the program is
public class AboutJDialog extends javax.swing.JDialog {

    /** Creates new form AboutJDialog */
    public AboutJDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // The parent must be non-null here, since its title is read. The label is filled before
        // pack so the computed size fits the text.
        jLabel1.setText(parent.getTitle().trim());
        pack();
        setLocationRelativeTo(parent);
    }

    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();

        // Closing from the window frame disposes of the dialog, the same as the Close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("About");

        jLabel2.setText("Image processing pipeline designer");

        jButton1.setText("Close");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);
        // One parallel group centres all three components on a common column, and the sequential
        // vertical group stacks them from top to bottom.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
            .addComponent(jLabel1)
            .addComponent(jLabel2)
            .addComponent(jButton1)
        );
        layout.setVerticalGroup(
            layout.createSequentialGroup()
            .addComponent(jLabel1)
            .addComponent(jLabel2)
            .addComponent(jButton1)
        );
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        dispose();
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
}
