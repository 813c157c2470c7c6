/*
 * Puts a single panel in the centre of the frame's content pane; painting is left to the code that
 * uses the panel.
 */
package ValbeTia;

//frame holding the panel on which an image is painted
public class ImageDisplayJFrame extends javax.swing.JFrame {

    /** Creates new form ImageDisplayJFrame */
    public ImageDisplayJFrame() {
        initComponents();
    }

    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    /**
     * Protected, so subclasses can draw on the panel or replace it.
     */
    protected javax.swing.JPanel jPanel1;
}
