/*
 * Loading an image sets bi and shows it. Canny Edges runs a new CannyEdgeDetector on bi, shows the
 * result and keeps it in processed_img. Both images are public so other classes can read them.
 * jButton8 gets no listener here; it is public so a listener can be added from outside.
 */
package org.me.myimageapp;

import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;

//window loading an image and finding its edges; jButton8 hands the image to a component
public class ImageWindow extends javax.swing.JFrame {

    public BufferedImage bi; //the image loaded in the window
    public BufferedImage processed_img; //the processed image, null until processed

    /** Creates new form ImageWindow */
    public ImageWindow() {
        initComponents();
    }

    private void initComponents() {

        jButton1 = new javax.swing.JButton();
        jButton2 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        // The label sits in a scroll pane, so images larger than the window can be scrolled.
        jScrollPane1 = new javax.swing.JScrollPane(jLabel1);
        jPanel1 = new javax.swing.JPanel();

        jButton1.setText("Load Image");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jButton2.setText("Canny Edges");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jButton8.setText("Send Image to Object");

        jPanel1.add(jButton1);
        jPanel1.add(jButton2);
        jPanel1.add(jButton8);
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);
        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        setSize(600, 500);
    }

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        JFileChooser fc = new JFileChooser();
        // A cancelled chooser leaves bi and the shown image as they were.
        if (fc.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                bi = ImageIO.read(fc.getSelectedFile());
                // Cleared so processed_img does not keep the edges of the previous image.
                processed_img = null;
                jLabel1.setIcon(new ImageIcon(bi));
            } catch (IOException e) {
            }
        }
    }

    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        // A new detector is made on each press, and it recomputes the edges from bi, not from
        // processed_img.
        CannyEdgeDetector detector = new CannyEdgeDetector();
        detector.setSourceImage(bi);
        detector.process();
        processed_img = detector.getEdgesImage();
        // The edges replace the original in the view, while bi itself is kept.
        jLabel1.setIcon(new ImageIcon(processed_img));
    }

    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton2;
    public javax.swing.JButton jButton8;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
}
