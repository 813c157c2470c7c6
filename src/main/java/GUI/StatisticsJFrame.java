/*
 * Holds one AWT list that fills a fixed 300 by 300 frame; nothing here adds entries to it.
 */
package GUI;

//frame listing the execution time of each stage of the pipeline
public class StatisticsJFrame extends javax.swing.JFrame {

    /** Creates new form StatisticsJFrame */
    public StatisticsJFrame() {
        initComponents();
    }

    private void initComponents() {

        list1 = new java.awt.List();

        setTitle("Statistics");
        getContentPane().add(list1, java.awt.BorderLayout.CENTER);

        setSize(300, 300);
    }

    /**
     * Public, so other classes add their lines to it directly.
     */
    public java.awt.List list1;
}
