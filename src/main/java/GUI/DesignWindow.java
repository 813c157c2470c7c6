/*
 * Implements an image-pipeline editor: a frame whose panel holds draggable 100-pixel boxes, which
 * the user chains by dragging from one box's right-hand port to another box's left-hand port. The
 * chain is kept in exe_order_comp_index as panel component indices, in the order the connections
 * were made. draw_connections, erase_connections and the paint overrides draw the lines from that
 * list, and ExeList walks it on a worker thread, feeding each box the image of the entry before
 * it. Saving copies each chained box's settings into its CmpIndex entry and serializes the list.
 * Loading empties the panel and re-places the boxes in file order, so panel index and list
 * position match again. Panel indices are the key shared by all of this, so removing a box
 * renumbers both the list and the remaining boxes.
 */
package GUI;

import ValbeTia.DraggableComponent;
import ValbeTia.DraggableImageComponent;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.WritableRaster;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import util.LinkableComponentList;
import util.LinkedList;

/**
 * Frame holding the toolbar and the box panel. The listener and worker classes below are inner
 * classes, so they read and change this frame's fields and panel directly.
 */
public class DesignWindow extends JFrame {

    /** Class to save image-pipeline info (Comps only)*/
    public static class CmpIndex implements Serializable {
        /**
         * Position of the box among jPanel1's children. It is the only field set while connecting;
         * the fields below are filled from the box just before the list is written to a file.
         */
        public int index;
        public Point P;
        public String info;
        /**
         * Parameter and Matrix are assigned the box's own arrays, not copies. Matrix_x and
         * Matrix_y are the dimensions passed to SelectImageFilter.getImage together with Matrix.
         */
        public float Parameter[]; 
        public float Matrix[];
	public int Matrix_x;
	public int Matrix_y;
        /**
         * Copied from the box's no_of_iterations and passed to the filter as its iteration count.
         */
        public int iterations;
    }

    /**
     * The pipeline chain: entry 0 is the box whose output port started the first connection, and
     * each later entry is a box connected after the previous one. ExeList runs the entries in this
     * order.
     */
    public List<CmpIndex> exe_order_comp_index = new ArrayList<CmpIndex>();
    public List<CmpIndex> test_list = new ArrayList<CmpIndex>();
    public List<DraggableComponent> draggable_comp_list = new ArrayList<DraggableComponent>();
    List<String> quarks = Arrays.asList("up", "down", "strange", "charm", "top", "bottom");
    
    List <DraggableImageComponent> x;
    
    /**
     * Recreates one box from saved values at (xcpos, ycpos). It wires the same listener classes as
     * Create Object, appends the box as jPanel1's last child and records Util.getComponentIndex of
     * it. Unlike Create Object, it adds no entry to ll.
     */
    public void place_component(int xcpos, int ycpos, String info, float ParameterList[], int iterations, float matrix[], int x_matrix, int y_matrix){
	
		photo = new DraggableImageComponent();
        photo.setName("data_obj");

        MouseModifiedListener mp = new MouseModifiedListener();
        MouseModifiedMotionListener mml = new MouseModifiedMotionListener();
        // The listener takes the current value of no, then no is incremented, so each box created
        // in this window gets a distinct listener index; nothing in this class resets no.
        mp.index = no++;
        photo.addMouseListener(mp);
        photo.addMouseMotionListener(mml);
        photo.setBounds(xcpos, ycpos, box_size, box_size);
        photo.setBackground(Color.YELLOW);
        photo.setSize(box_size, box_size);

	// A saved image source stays one: the literal is the instance that ExeList's test compares
	// with, which a string read back from a file is not.
	if (info.equals("Image")) { info = "Image";}

        
        photo.info = info;
        photo.ParametersList = ParameterList;
	photo.no_of_iterations = iterations;


	// Load matrix
	photo.matrix = matrix;
	photo.x_dim_matrix = x_matrix;
	photo.y_dim_matrix = y_matrix;

        // add appends, so on an emptied panel successive calls give children 0, 1, 2 in call
        // order, which the load routines rely on.
        jPanel1.add(photo);

        // Only the new box's 100x100 area is repainted.
        jPanel1.repaint(xcpos, ycpos, box_size, box_size);

        photo.component_index = Util.getComponentIndex(photo);
	photo.loaded_from_disk = true;
}
    
    public class Box implements Serializable {
        public int width;
        public void setWidth(int width) {
            this.width = width;
        }
    }
    
    /**
     * Created once with the frame; ExeList adds one timing line per executed step and shows it
     * when a run ends.
     */
    StatisticsJFrame stat_jf = new StatisticsJFrame();
    
    BufferedImage img;
    BufferedImage processed_image;
    BufferedImage slask_img;
    BufferedImage im;    

    /**
     * Runnable whose go() writes the chain to a file the user picks. It copies the same fields as
     * SAVE Config except the three matrix fields, which stay at whatever the entries already held.
     * It also has its own copy of the load routine, which draws the connection lines immediately.
     */
    public class LoadComponents implements Runnable {
        public void run(){
            go();
        }
        public void go(){
            int n = exe_order_comp_index.size();
            int comp_index = -1;
            DraggableComponent dcmp;
            
            for (int i=0; i<n; i++) {
            
                // Chain entries built by the mouse handlers carry only an index, so each one is
                // filled from the box it points to before writing.
                comp_index = exe_order_comp_index.get(i).index; //I'm pointing to some component
                dcmp = (DraggableComponent) jPanel1.getComponent(comp_index);
                exe_order_comp_index.get(i).info = dcmp.info;
                exe_order_comp_index.get(i).P = dcmp.getLocation();
                exe_order_comp_index.get(i).iterations = dcmp.no_of_iterations;
                exe_order_comp_index.get(i).Parameter = dcmp.ParametersList;
            }
            JFileChooser fc = new JFileChooser();
            int status = fc.showSaveDialog(null);
            // Cancelling the dialog writes nothing.
            if (status != JFileChooser.APPROVE_OPTION) {
                return;
            }
        
            File selectedFile = fc.getSelectedFile();
            try {
                OutputStream file = new FileOutputStream(selectedFile);
                OutputStream buffer = new BufferedOutputStream(file);
                ObjectOutput output = new ObjectOutputStream(buffer);
                try {
                    // The whole list is written as one object, and with it every CmpIndex, Point
                    // and float[] it reaches.
                    output.writeObject(exe_order_comp_index);
                }
                finally{
                    // Closing the object stream also closes the buffered and file streams beneath
                    // it, and finally makes that happen even when writeObject throws.
                    output.close();
                }
            } catch(IOException ex){
                JOptionPane.showMessageDialog(null, "Could not save " + selectedFile + ": " + ex.getMessage());
            }
        }
        
        /**
         * Empties the chain and the panel, lets the user pick a file, re-places its boxes and then
         * draws the lines between consecutive entries straight onto the panel.
         */
        private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {
            
		    exe_order_comp_index.clear();
        
            // Clear all components from the panel
            int n = jPanel1.getComponentCount();
            // Child 0 is removed n times because each removal shifts the remaining children down
            // by one; removing child i instead would skip every other box and run past the end.
            for(int i=0;i<n;i++){
                // The cast requires every child of jPanel1 to be a DraggableImageComponent.
                DraggableImageComponent dc = (DraggableImageComponent) jPanel1.getComponent(0);
                jPanel1.remove(dc);           
            }
             jPanel1.revalidate();
             jPanel1.repaint();
            
            JFileChooser fc = new JFileChooser();
            int status = fc.showOpenDialog(null);
        
            if(status == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fc.getSelectedFile();
                // try-with-resources closes the file stream whether or not reading succeeds.
                try (InputStream file = new FileInputStream(selectedFile)) {
                    InputStream buffer = new BufferedInputStream(file);
                    ObjectInput input = openConfigInput(buffer);
                    try{
                        //deserialize the List
                        List<CmpIndex> recovered_pipeline_objects = (List<CmpIndex>)input.readObject();
                        
                        //place each recovered component
                        for(int i=0; i<recovered_pipeline_objects.size(); i++){
                            
                            // The new entry carries only index i, because place_component appends
                            // each box as child i of the emptied panel; the index values stored in
                            // the file are not used.
                            CmpIndex cmpi = new CmpIndex();
                            cmpi.index = i;

                            exe_order_comp_index.add(cmpi);

                            CmpIndex ci = recovered_pipeline_objects.get(i);

                            // Every entry written by the save routines has P set from
                            // getLocation(), so the box returns to its saved position.
                            place_component(ci.P.x, ci.P.y, ci.info, ci.Parameter, ci.iterations,ci.Matrix,ci.Matrix_x,ci.Matrix_y);
                        }
                    } catch(ClassNotFoundException cex){
  
                    } finally {
                        input.close();
                    }
                } catch(IOException ex){
                    JOptionPane.showMessageDialog(null, "Could not load " + selectedFile + ": " + ex.getMessage());
                }
                
            }
            int from = 0;
            int to = 1;
            int x0,y0,x1,y1;
            // One line per consecutive pair: an empty chain gives -1 and a single box gives 0, and
            // in both cases the loop does not run.
            int connections = exe_order_comp_index.size()-1;
            for(int i=0; i<connections; i++){
                CmpIndex cind = exe_order_comp_index.get(from); //I'm pointing to some component
                DraggableComponent dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                // Output port centre of the earlier box: for a box at (300, 600) this gives (390,
                // 650).
                x0 = dc.getX()+90; y0 = dc.getY()+50;
            
                 cind = exe_order_comp_index.get(to); //I'm pointing to some component
                 dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                 // Input port centre of the later box: for a box at (500, 600) this gives (510,
                 // 650), so the line runs from (390, 650) to (510, 650).
                 x1 = dc.getX()+10; y1 = dc.getY()+50;

                 // Drawing through getGraphics is not kept by Swing; the next repaint of the panel
                 // erases it unless draw_connections runs again.
                 Graphics gline = jPanel1.getGraphics();
                 gline.drawLine(x0,y0,x1,y1);
                 gline.dispose();
            
                 from++;
                 to++;
            }                       
            
        }
    }
    
    /**
     * Runs the chain in order on the thread started by Execute Pipeline. It marks each box as
     * working and then finished, replaces each filter box's image with the filtered result and
     * logs how long each step took.
     */
    public class ExeList implements Runnable{
        public void run(){
            go();
        }
        
        public void go(){
            // Clears the status label so that "DONE!" appears only when this run ends.
            jLabel1.setText("");
            int n = exe_order_comp_index.size();
            int comp_index = -1;
            DraggableComponent dcmp;
            BufferedImage bi_work = null;
	        BufferedImage dest_bi_work = null;
            SelectImageFilter sif = new SelectImageFilter();
            for(int i=0; i<n; i++){
                // Each step is timed from here to the end of its loop body, including the label
                // updates and the repaint calls.
                long startTime = System.currentTimeMillis();
                
                jLabel3.setText("Comp ind=" + i);
                jLabel3.repaint();
                comp_index = exe_order_comp_index.get(i).index; //I'm pointing to some component
                dcmp = (DraggableComponent) jPanel1.getComponent(comp_index);
                dcmp.select_color = 0; //Mark as working
                dcmp.repaint();
                // A box whose info is the "Image" literal is a source and is not filtered. Every
                // other box takes the image of the entry just before it in the chain, so the
                // filters are applied one after another along the chain.
                if (dcmp.info != "Image"){
                    comp_index = exe_order_comp_index.get(i-1).index; //I'm pointing to one element back in the list of components
                    dcmp = (DraggableComponent) jPanel1.getComponent(comp_index);
	                // Source and destination are separate copies of the previous box's image, so
	                // the filter never writes into that box's bi or reads pixels it is changing.
	                bi_work = deepCopy(dcmp.bi);
	                dest_bi_work = deepCopy(dcmp.bi);

                    comp_index = exe_order_comp_index.get(i).index; //I'm pointing to some component
                    dcmp = (DraggableComponent) jPanel1.getComponent(comp_index);

                    String filter_name = dcmp.info;
                    int iter = dcmp.no_of_iterations;
                    
                    // The result becomes this box's bi, which is what the next entry in the chain
                    // reads.
                    dcmp.bi = sif.getImage(filter_name, bi_work, dest_bi_work, iter, dcmp.x_dim_matrix, dcmp.y_dim_matrix, dcmp.matrix, dcmp.ParametersList);
                    
                }
                
                dcmp.select_color = 1; //Mark as finished
                dcmp.repaint();
                
                long endTime = System.currentTimeMillis();
                long dt = endTime-startTime;
                // Example entry: "Obj2 exe time: 15 (ms)" for the third step taking 15
                // milliseconds.
                stat_jf.list1.add("Obj" + i + " exe time: " + dt + " (ms)");                
            } 
            
            stat_jf.setVisible(true);
            jLabel1.setText("DONE!");
            // The XOR pass clears the lines as they were drawn, then they are drawn again over the
            // boxes that were repainted during the run.
            erase_connections();
            draw_connections();
            
       }
    }
    
    /**
     * Draws a straight line from each chained box's output port centre (x+90, y+50) to the next
     * box's input port centre (x+10, y+50), using the boxes' current positions. jPanel1's paint
     * override calls this after every panel paint, so the lines survive repaints.
     */
    public void draw_connections(){
        int from = 0;
        int to = 1;
        int x0,y0,x1,y1;
        int connections = exe_order_comp_index.size()-1;
        
        for(int i=0; i<connections; i++){
            CmpIndex cind = exe_order_comp_index.get(from); //I'm pointing to some component
                DraggableComponent dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                x0 = dc.getX()+90; y0 = dc.getY()+50;
            
                 cind = exe_order_comp_index.get(to); //I'm pointing to some component
                 dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                 x1 = dc.getX()+10; y1 = dc.getY()+50;

                 // A fresh Graphics is taken and disposed for each line.
                 Graphics gline = jPanel1.getGraphics();
                 gline.drawLine(x0,y0,x1,y1);
                 gline.dispose();
            
                 from++;
                 to++;
                 
                 jPanel1.validate();
        }
    }
    
    /**
     * Removes the chain's lines by drawing them again in XOR mode against the panel background: a
     * second XOR pass over the same segment restores the pixels under it. This matches only if the
     * boxes are where they were when the lines were drawn, and a segment that was not drawn there
     * is drawn instead of erased.
     */
    public void erase_connections(){
        int from = 0;
        int to = 1;
        int x0,y0,x1,y1;
        int connections = exe_order_comp_index.size()-1;
        Graphics gline = jPanel1.getGraphics();
        gline.setXORMode(jPanel1.getBackground());
         for(int i=0; i<connections; i++){
          
                CmpIndex cind = exe_order_comp_index.get(from); //I'm pointing to some component
                DraggableComponent dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                x0 = dc.getX()+90; y0 = dc.getY()+50;
                
                cind = exe_order_comp_index.get(to); //I'm pointing to some component
                dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                x1 = dc.getX()+10; y1 = dc.getY()+50;

                gline.drawLine(x0,y0,x1,y1);
            
                from++;
                to++;
         }
    }
    
    /**
     * Copies an image so that filters can write to it without touching the original.
     * copyData(null) allocates a new raster holding a copy of the pixels; the colour model is
     * shared and the copy gets no properties.
     */
    static BufferedImage deepCopy(BufferedImage bi) {
	    ColorModel cm = bi.getColorModel();
	    boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
	    WritableRaster raster = bi.copyData(null);
	    return new BufferedImage(cm, raster, isAlphaPremultiplied, null);
    }

    /** Opens a pipeline config stream that only resolves the classes a saved pipeline consists of */
    private static ObjectInputStream openConfigInput(InputStream in) throws IOException {
        // Every class named in the stream passes through resolveClass before it is loaded or
        // instantiated, so the check below covers the whole object graph.
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Only ArrayList, CmpIndex, Point and float[] may appear in a config file. A field
                // added to CmpIndex with any other serializable type must be added here as well,
                // or every load fails. InvalidClassException is an IOException, so the caller's
                // catch reports it and the panel is left empty.
                if (!name.equals(ArrayList.class.getName())
                        && !name.equals(CmpIndex.class.getName())
                        && !name.equals(Point.class.getName())
                        && !name.equals(float[].class.getName())) {
                    throw new InvalidClassException(name, "Unexpected class in pipeline config");
                }
                // Allowed names are resolved the normal way.
                return super.resolveClass(desc);
            }
        };
    }

    /**
     * Flags and coordinates shared by the box listeners and the frame's own mouse handlers.
     */
    boolean from = false;
    boolean to = false;
    boolean draw_connections = false;
    /**
     * Panel index of the box whose output port was pressed last.
     */
    int ci_box_start = -1;
    /**
     * Ends of the rubber-band line in jPanel1 coordinates, except that formMouseReleased stores
     * frame coordinates in the finish point.
     */
    int x_line_finish = 0;
    int y_line_finish = 0;
    int x_line_start = 0;
    int y_line_start = 0;
    /**
     * True while a connection drag is in progress: set by a press on a permitted output port and
     * cleared by the release.
     */
    boolean draw = false;
    protected Point anchorPoint;
    public int delete_index;
    
        /**
         * Attached to every box. During a connection drag it moves the rubber-band line; during
         * any other drag it redraws the chain's lines.
         */
        class MouseModifiedMotionListener implements MouseMotionListener {
        
            public void mouseMoved(MouseEvent e) {

	    }
        
            public void mouseDragged(MouseEvent e) {
            
                //Co-ordinates as on JPanel, also when the pointer has left it
                Point p = SwingUtilities.convertPoint(e.getComponent(), e.getPoint(), jPanel1);
                int x_panel = p.x;
                int y_panel = p.y;
                
                if(draw){ //Enable a line connection
                    
                    //---------------------
                    //First erase last line
                    //---------------------
                    Graphics g = jPanel1.getGraphics();
               		// getBackground here is the frame's, because the listener is an inner class of
               		// DesignWindow; drawing the old segment in XOR mode removes it before the new
               		// segment is drawn.
               		g.setXORMode(getBackground()); 
                    // ---------------------------------
                    // XOR (newColor ^ oldColor ^ paintColor)
                    g.drawLine(x_line_start, y_line_start, x_line_finish, y_line_finish);

                    //---------------------
                    //Set new Position   
                    //---------------------
                    x_line_finish = x_panel;
                    y_line_finish = y_panel;
                    
                    //---------------------
                    //Draw the last Position   
                    //---------------------
                    g.drawLine(x_line_start, y_line_start, x_line_finish, y_line_finish);

                    g.dispose();
                }
            else{
                // Any drag that is not a connection drag, such as moving a box, redraws the lines
                // at the boxes' current positions and repaints the panel.
                draw_connections();
                jPanel1.repaint();
            }
        }
        } 
        
        /**
         * Attached to every box. It handles the start of a connection on the output port, the end
         * of a connection on the input port, and removal of the box through its bottom-left
         * corner.
         */
        class MouseModifiedListener implements MouseListener {
            
        /**
         * Value of no when the box was created; it is read only by the first-button branch of
         * mouseClicked.
         */
        int index;
            
            public void mousePressed(MouseEvent event){
                        
                    int x = event.getX();
                    int y = event.getY();
                    
                    // Output port: a 20x20 square from x 80 to 100 and y 40 to 60 in box
                    // coordinates, centred at (90, 50), where draw_connections starts a box's
                    // outgoing line.
                    if(x>80 && x<100 && y>40 && y<60){
                         // The pressed box is a child of jPanel1, so the pointer is over the panel
                         // and its panel coordinates pick out that box.
                         Point p = jPanel1.getMousePosition();
                         int x_panel = p.x;
                         int y_panel = p.y;
                         ci_box_start = Util.getComponentIndex(jPanel1.getComponentAt(x_panel, y_panel));
                         
                         CmpIndex compi = new CmpIndex();
                         compi.index = ci_box_start;
                 
                         // With an empty chain, a press on any box's output port starts the chain
                         // with that box.
                         if(exe_order_comp_index.isEmpty()){
                            exe_order_comp_index.add(compi);
                            draw = true; 
                         }
                         
                         //---------------------
                         //Only the last box in the chain may start a new line
                         //---------------------
                         int N = exe_order_comp_index.size();
                         N--;
                         compi = exe_order_comp_index.get(N);
                         if(compi.index == ci_box_start){      
                            draw = true; 
                          }
                         //---------------------
                         if(draw){
                             x_line_start = x_panel;
                             y_line_start = y_panel;
                             x_line_finish = x_panel;
                             y_line_finish = y_panel;
                             draw = true;
                         }
                    }
             }
            /**
             * Ends a connection drag. A release on another box's input port fixes the line and
             * appends that box to the chain; a release anywhere else erases the rubber-band line.
             */
            public void mouseReleased(MouseEvent event) {
                    draw_connections();
                    //Co-ordinates as on JPanel, also when the pointer has left it
                    Point p = SwingUtilities.convertPoint(event.getComponent(), event.getPoint(), jPanel1);
                    int x_panel = p.x;
                    int y_panel = p.y;
                    
                    int local_x = -1;
                    int local_y = -1;
                    int ci_box_current = -1;
                    
                    // getComponentAt returns jPanel1 itself when no box is under the point, which
                    // fails the cast, and returns null outside the panel. Both throw here, leaving
                    // the -1 values, which can never pass the port test below.
                    try{
                        DraggableComponent dc = (DraggableComponent) jPanel1.getComponentAt(x_panel, y_panel);
                        local_x = x_panel - dc.getX();
                        local_y = y_panel - dc.getY();
                        ci_box_current = Util.getComponentIndex(jPanel1.getComponentAt(x_panel, y_panel));
                        
                    } catch(Exception e){} 
                    
                    Graphics g = jPanel1.getGraphics();
      
                       if(draw){ //lets check if I can do a line...
                        boolean connectable = true;
                         
                     // Input port: x 0 to 20 and y 40 to 60 in the target box's coordinates,
                     // centred at (10, 50), where draw_connections ends a box's incoming line.
                     if((local_x)>0 && (local_x)<20 && (local_y)>40 && (local_y)<60 && connectable){
                        
                        x_line_finish = x_panel;
                        y_line_finish = y_panel;
                        draw = false;
                                             
                        g.drawLine(x_line_start, y_line_start, x_line_finish, y_line_finish);
                        
                         CmpIndex compi = new CmpIndex();
                         compi.index = ci_box_current;
                         // The target box becomes the chain's last entry, so only it can start the
                         // next connection.
                         exe_order_comp_index.add(compi);
                       }
                         else{
                           //---------------------
                           //Undo connection
                           //---------------------
                           g.setXORMode(getBackground());
                           g.drawLine(x_line_start, y_line_start, x_line_finish, y_line_finish);                           
                           //---------------------
                           draw = false;
                         }
                       }        
                }
        
        /**
         * A click in the box's bottom-left 20x20 corner removes the box from both the chain and
         * the panel and shifts every higher index down by one. The other two areas tested below do
         * not change any state.
         */
        public void mouseClicked(MouseEvent event) {
            
                    int x = event.getX();
                    int y = event.getY();
                    
                    Point p = jPanel1.getMousePosition();
                    int x_panel = p.x;
                    int y_panel = p.y;
                    
                    int ci = Util.getComponentIndex(jPanel1.getComponentAt(x_panel, y_panel));
                    DraggableComponent dc;
                    
                    //-------------------------------------
                    //If remove box area, remove all lines
                    //-------------------------------------
                    if(x>0 && x<20 && y>80 && y<100){
                        //Remove all lines
                        erase_connections();
                        
                        //Completely remove from vector List
                        int i;
                        for(i=0; i<exe_order_comp_index.size(); i++){
                            CmpIndex cind = exe_order_comp_index.get(i); //I'm pointing to some component
                            if(cind.index == ci){
                                exe_order_comp_index.remove(i);
                            }
                       }
                        
                        //Adjust all component indexes
                        for(i=0; i<exe_order_comp_index.size(); i++){
                            CmpIndex cind = exe_order_comp_index.get(i); //I'm pointing to some component
                            if(cind.index > ci){
                              CmpIndex insert = new CmpIndex();
                              insert.index = cind.index - 1;
                              exe_order_comp_index.set(i, insert);
                              // The box is still in the panel here, so its old index still
                              // addresses it.
                              DraggableComponent da = (DraggableComponent) jPanel1.getComponent(cind.index);
                              da.component_index = (cind.index - 1);
                              da.repaint();
                            }
                       }
                        
                        dc = (DraggableComponent) jPanel1.getComponent(ci);    

                        Graphics g = jPanel1.getGraphics();
                        // The removed box's area is cleared directly, because the panel is not
                        // repainted until later.
                        g.clearRect(dc.getX(), dc.getY(), box_size, box_size);
                        jPanel1.remove(ci);
                        // Boxes outside the chain move down one slot as well.
                        for(i=ci; i<jPanel1.getComponentCount(); i++){
                            dc = (DraggableComponent) jPanel1.getComponent(i);
                            dc.component_index = i;
                            dc.repaint();
                        }
                        jPanel1.validate();
                        // The lines are drawn again from the renumbered chain.
                        draw_connections();
                    }
                   
                    //------------------------------------------
                    // First button
                    //------------------------------------------
                    if(x>40 && x<60 && y>0 && y<20){
                        try {
                            dc = (DraggableComponent) getParent().getComponent(index);
                        } catch(Exception e){ }
                    }
                    
                    //----------------------------------
                    //** 3rd button, current not in use ... **
                    //----------------------------------
                    if(x>80 && x<100 && y>0 && y<20){
                        Graphics g = jPanel1.getGraphics();
                    }
                    
        }
        
        public void mouseEntered(MouseEvent event) {
                    
        }
        
        public void mouseExited(MouseEvent event) {
            
        }
        }
    
    /**
     * Fields shared by the box creation, load and clear handlers.
     */
    public static int delete_component_index = 0;
    public static int vector_info[] = new int[10];
    public int box_id = 0;
    /**
     * Static, so every DesignWindow shares it. Create Object adds one LinkableComponentList per
     * box, carrying the same index as that box's listener; boxes recreated by place_component add
     * none.
     */
    public static LinkedList ll = new LinkedList();
    public LinkableComponentList lc;
    DraggableImageComponent photo;
    ComponentListener cl;
    /**
     * Counter for listener indices; it only grows.
     */
    int no = 0;
    int op_no = 0;
    int xcpos = 0;
    int ycpos = 0;
    /**
     * Side length of every box. The port and remove areas tested by the mouse listeners all lie
     * inside this 100x100 square.
     */
    int box_size = 100;
    boolean free_area_to_place_box = true;
    boolean draw_line = false;
    int i_count = 0;


    private javax.swing.JFileChooser jFileChooser1;
    private javax.swing.JButton jButton2;
    
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    
    private javax.swing.JLabel jLabel1;
    public static javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    
    private javax.swing.JPanel jPanel1;
    
    /** Creates new form DesignWindow */
    public DesignWindow() {
        initComponents();
    }
    
    /**
     * Returns the static list shared by all windows, not a per-window copy.
     */
    public LinkedList Getpublic_linked_list(){
        return ll;
    }

    public void setText(String s){
    }
    
    /**
     * Draws the chain's lines once after a load has set draw_connections, then clears the flag.
     * The lines drawn on every paint come from jPanel1's own paint override.
     */
    public void paint(Graphics g){
        super.paint(g);
        
        if(draw_connections){
            int from = 0;
            int to = 1;
            int x0,y0,x1,y1;
            int connections = exe_order_comp_index.size()-1;
            for(int i=0; i<connections; i++){
                CmpIndex cind = exe_order_comp_index.get(from); //I'm pointing to some component
                DraggableComponent dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                x0 = dc.getX()+90; y0 = dc.getY()+50;
            
                 cind = exe_order_comp_index.get(to); //I'm pointing to some component
                 dc = (DraggableComponent) jPanel1.getComponent(cind.index);

                 x1 = dc.getX()+10; y1 = dc.getY()+50;

                 Graphics gline = jPanel1.getGraphics();
            
                 gline.drawLine(x0,y0,x1,y1);
            
                 from++;
                 to++;

                 
            }
            // Resetting the flag keeps later frame paints from drawing the lines a second time.
            draw_connections = false;
        }
    }
    
    /**
     * Builds the toolbar buttons and labels, wires them to their handlers, and lays out the
     * toolbar row above the box panel.
     */
    private void initComponents() {

        jFileChooser1 = new javax.swing.JFileChooser();
        jButton2 = new javax.swing.JButton();

        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jButton3 = new javax.swing.JButton();
        jButton1 = new javax.swing.JButton();
        jButton7 = new javax.swing.JButton();
        jButton8 = new javax.swing.JButton();
        jButton9 = new javax.swing.JButton();
        // After the panel paints itself and its boxes, the chain's lines are drawn on top; without
        // this, every repaint would wipe them.
        jPanel1 = new javax.swing.JPanel(){
            public void paint(Graphics g) {
                super.paint(g);
                
                draw_connections();
            }
        };

        // Closing this frame ends the program.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("            SPICA HIGH LEVEL SIMULATOR FRAMEWORK");

        // Frame-level mouse events arrive only where no child component takes them; of these
        // handlers, only the release handler does anything.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                formMouseReleased(evt);
            }
        });
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentMoved(java.awt.event.ComponentEvent evt) {
                formComponentMoved(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseDragged(java.awt.event.MouseEvent evt) {
                formMouseDragged(evt);
            }
        });

        jButton2.setText("Create Object");
        jButton2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton2ActionPerformed(evt);
            }
        });

        jLabel1.setText("Status");

        jLabel2.setText("POS");

        jLabel3.setText("CompIndex");

        jButton3.setText("Execute Pipeline");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton3ActionPerformed(evt);
            }
        });

        jButton1.setText("About");
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });
        
        jButton7.setText("SAVE Config");
        jButton7.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton7ActionPerformed(evt);
            }
        });

        jButton8.setText("Load Config");
        jButton8.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton8ActionPerformed(evt);
            }
        });

        jButton9.setText("ClearAll_ImageComponents");
        jButton9.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton9ActionPerformed(evt);
            }
        });
        
        // The panel's layout has no components of its own. Its vertical gap has a preferred height
        // of 1220 and can grow, and the boxes are positioned with setBounds.
        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 0, Short.MAX_VALUE)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 1220, Short.MAX_VALUE)
        );
        
        // A single toolbar row of buttons and labels, then a 56-pixel gap, then the panel filling
        // the rest of the frame.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(jButton2, javax.swing.GroupLayout.PREFERRED_SIZE, 101, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(jButton3, javax.swing.GroupLayout.PREFERRED_SIZE, 159, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(61, 61, 61)
                .addComponent(jLabel3)
                .addGap(52, 52, 52)
                .addComponent(jLabel1)
                .addGap(38, 38, 38)
                .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(37, 37, 37)
                .addComponent(jButton7)
                .addGap(32, 32, 32)
                .addComponent(jButton8)
                .addGap(34, 34, 34)
                .addComponent(jButton9)
                .addGap(148, 148, 148)
                .addComponent(jLabel2)
                .addContainerGap(883, Short.MAX_VALUE))
            .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jButton2)
                        .addComponent(jButton3))
                    .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3)
                        .addComponent(jLabel1)
                        .addComponent(jButton1)
                        .addComponent(jButton7)
                        .addComponent(jButton8)
                        .addComponent(jButton9))
                    .addComponent(jLabel2, javax.swing.GroupLayout.Alignment.TRAILING))
                .addGap(56, 56, 56)
                .addComponent(jPanel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        
        pack();
    }
       
    private void formMouseClicked(java.awt.event.MouseEvent evt) {
        

    }
    
    private void formMouseDragged(java.awt.event.MouseEvent evt) {
        
    } 
    
    /**
     * Stores the release point in frame coordinates as the line's end, then repaints the frame.
     */
    private void formMouseReleased(java.awt.event.MouseEvent evt) {
        x_line_finish = evt.getX();
        y_line_finish = evt.getY();
        repaint();
    }

    

    private void formMousePressed(java.awt.event.MouseEvent evt) {

    }
    
    /**
     * Adds a new yellow box at panel position (300, 600). The box is not part of the chain until
     * it is connected.
     */
    private void jButton2ActionPerformed(java.awt.event.ActionEvent evt) {
        xcpos = 300;
        ycpos = 600;


        photo = new DraggableImageComponent();
        lc = new LinkableComponentList();
        // The LinkableComponentList gets the value of no before the increment below, so it carries
        // the same index as this box's listener.
        lc.set_index(no);
        ll.insertAtTail(lc);
        photo.setName("data_obj");
        
        MouseModifiedListener mp = new MouseModifiedListener();
        MouseModifiedMotionListener mml = new MouseModifiedMotionListener();
	    mp.index = no++;
        photo.addMouseListener(mp);
        photo.addMouseMotionListener(mml);
        photo.setBounds(xcpos, ycpos, box_size, box_size);
        photo.setBackground(Color.YELLOW);
        photo.setSize(box_size, box_size);
        
        jPanel1.add(photo);
        jPanel1.repaint(xcpos, ycpos, box_size, box_size);

        photo.component_index = Util.getComponentIndex(photo);

    }
    
    /**
     * When the window moves, each box is told to follow it and the lines are redrawn. The cast
     * requires every panel child to be a DraggableComponent.
     */
    private void formComponentMoved(java.awt.event.ComponentEvent evt) {
        DraggableComponent dc;
        int N = jPanel1.getComponentCount();
        for(int i=0;i<N;i++){
            dc = (DraggableComponent) jPanel1.getComponent(i);
            dc.draw_follow_window();
        }
        draw_connections();
    }
    
        
    private Thread exe_thread; //the pipeline's last run
    
    private void jButton3ActionPerformed(java.awt.event.ActionEvent evt) {
        
        // A click while a run is still going starts nothing.
        if (exe_thread != null && exe_thread.isAlive()) {
            return;
        }
        // ExeList runs on its own thread, so the event thread keeps handling events while the
        // filters run.
        Runnable ProcessPipeLine = new ExeList();
        exe_thread = new Thread(ProcessPipeLine);
        exe_thread.start();
    }
    
    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {
        AboutJDialog jd = new AboutJDialog(this,true);
        jd.setVisible(true);
    }
    
    /**
     * Saves only the boxes in the chain, in chain order; boxes that are not connected are not
     * written. Each entry is first refreshed from its box, because the mouse handlers store only
     * the index.
     */
    private void jButton7ActionPerformed(java.awt.event.ActionEvent evt) {
   
        int n = exe_order_comp_index.size();
            int comp_index = -1;
            DraggableComponent dcmp;
            
            for (int i=0; i<n; i++) {
            
                comp_index = exe_order_comp_index.get(i).index; //I'm pointing to some component
                dcmp = (DraggableComponent) jPanel1.getComponent(comp_index);
                exe_order_comp_index.get(i).info = dcmp.info;
                exe_order_comp_index.get(i).P = dcmp.getLocation();
                exe_order_comp_index.get(i).iterations = dcmp.no_of_iterations;
                exe_order_comp_index.get(i).Parameter = dcmp.ParametersList;

                exe_order_comp_index.get(i).Matrix = dcmp.matrix;
                exe_order_comp_index.get(i).Matrix_x = dcmp.x_dim_matrix;
                exe_order_comp_index.get(i).Matrix_y = dcmp.y_dim_matrix;
            }
            

            JFileChooser fc = new JFileChooser();
            int status = fc.showSaveDialog(null);
            // Cancelling the dialog writes nothing. A write error is reported, and a partial file
            // may remain.
            if (status != JFileChooser.APPROVE_OPTION) {
                return;
            }
        
            File selectedFile = fc.getSelectedFile();
            try {
                OutputStream file = new FileOutputStream(selectedFile);
                OutputStream buffer = new BufferedOutputStream(file);
                ObjectOutput output = new ObjectOutputStream(buffer);
                try {
                    output.writeObject(exe_order_comp_index);
                }
                    finally{
                        output.close();
                    }
            } catch(IOException ex){
                JOptionPane.showMessageDialog(null, "Could not save " + selectedFile + ": " + ex.getMessage());
            }
    }
    
    /**
     * Empties the chain and the panel, then rebuilds both from the chosen file, with panel index
     * and chain position equal for every box. The emptying happens before the dialog, so
     * cancelling leaves an empty design.
     */
    private void jButton8ActionPerformed(java.awt.event.ActionEvent evt) {
                 
            // The chain is cleared first, so the old chain never points at boxes that are about to
            // be removed.
            exe_order_comp_index.clear();
        
            // Clear all components from the panel
            int n = jPanel1.getComponentCount();
            for(int i=0;i<n;i++){
                DraggableImageComponent dc = (DraggableImageComponent) jPanel1.getComponent(0);
                jPanel1.remove(dc);           
            }
             jPanel1.revalidate();
             jPanel1.repaint();
            
            JFileChooser fc = new JFileChooser();
            int status = fc.showOpenDialog(null);
        
            if(status == JFileChooser.APPROVE_OPTION) {
                File selectedFile = fc.getSelectedFile();
                try (InputStream file = new FileInputStream(selectedFile)) {
                    InputStream buffer = new BufferedInputStream(file);
                    ObjectInput input = openConfigInput(buffer);
                    try{
                        //deserialize the List
                        List<CmpIndex> recovered_pipeline_objects = (List<CmpIndex>)input.readObject();
                        
                        //place each recovered component
                        for(int i=0; i<recovered_pipeline_objects.size(); i++){
                            
                            // As in the load routine above, the entry is rebuilt with index i,
                            // because the box placed next becomes panel child i.
                            CmpIndex cmpi = new CmpIndex();
                            cmpi.index = i;

                            exe_order_comp_index.add(cmpi);

                            CmpIndex ci = recovered_pipeline_objects.get(i);

                            place_component(ci.P.x, ci.P.y, ci.info, ci.Parameter, ci.iterations,ci.Matrix,ci.Matrix_x,ci.Matrix_y);
                        }
                    } catch(ClassNotFoundException cex){
  
                    } finally {
                        input.close();
                    }
                } catch(IOException ex){
                    JOptionPane.showMessageDialog(null, "Could not load " + selectedFile + ": " + ex.getMessage());
                }
                
            }
            
           // Connections are drawn on the next paint
           draw_connections = true;
            // The repaint runs the frame's paint with draw_connections set, which draws the loaded
            // chain once.
            repaint();
        }
                 
    /**
     * Empties the chain and the panel without asking for a file. The removal loop takes child 0
     * each time, for the same reason as in the load routines.
     */
    private void jButton9ActionPerformed(java.awt.event.ActionEvent evt) {
        exe_order_comp_index.clear();
        
            // Clear all components from the panel
            int n = jPanel1.getComponentCount();
            for(int i=0;i<n;i++){
                DraggableImageComponent dc = (DraggableImageComponent) jPanel1.getComponent(0);
                jPanel1.remove(dc);           
            }
             jPanel1.repaint();
                
        }
        

    
    public void mouseMoved(MouseEvent e) {

	}
    

    /**
     * Selects the Nimbus look and feel when it is installed, then creates and shows the window on
     * the event thread.
     */
    public static void main(String args[]) {
        try{
            // If Nimbus is not found, the default look and feel stays in place. Any error while
            // setting it is logged, and startup continues.
            for(UIManager.LookAndFeelInfo info: UIManager.getInstalledLookAndFeels()){
                if("Nimbus".equals(info.getName())){
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }catch(ClassNotFoundException ex) {
            Logger.getLogger(DesignWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InstantiationException ex) {
            Logger.getLogger(DesignWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalAccessException ex) {
            Logger.getLogger(DesignWindow.class.getName()).log(Level.SEVERE, null, ex);
        } catch (javax.swing.UnsupportedLookAndFeelException ex) {
            Logger.getLogger(DesignWindow.class.getName()).log(Level.SEVERE, null, ex);
        }



        // invokeLater builds the frame on the event dispatch thread, where Swing components are
        // meant to be created.
        java.awt.EventQueue.invokeLater(new Runnable() {
            public void run() {
                new DesignWindow().setVisible(true);
            }
        });
    }

    
}
