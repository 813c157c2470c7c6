package ValbeTia;

import GUI.DesignWindow;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.me.myimageapp.ImageWindow;

/**
 * Pipeline box drawn as a fixed 100x100 square holding 20x20 button squares; a mouse press inside
 * a square triggers that square's action.
 */
public class DraggableComponent extends JComponent implements Serializable {
    /**
     * With BufferedImage.TYPE_INT_RGB as the type, any alpha in the source is dropped in the copy.
     */
    private static BufferedImage resizeImage(BufferedImage originalImage, int type, int IMG_WIDTH, int IMG_HEIGHT) {
        BufferedImage resizedImage = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, type);
        Graphics2D g = resizedImage.createGraphics();
        g.drawImage(originalImage, 0, 0, IMG_WIDTH, IMG_HEIGHT, null);
        g.dispose();
        return resizedImage;
    }
    //the parameters of operator in pipeline
    public int no_of_iterations = 1;
    public float Param1 = 0.0f;
    public float Param2 = 0.0f;
    public float Param3 = 0.0f;
    public float Param4 = 0.0f;
    public float Param5 = 0.0f;
    public float Param6 = 0.0f;
    public float ParametersList[]; //put parameters into list
    public float matrix[]; //and here in the Matrix
    public int x_dim_matrix;
    public int y_dim_matrix;

    public boolean loaded_from_disk = false; //it is true if component was loaded from disk

    String info_iterations = "";
    ImageWindow mw = new ImageWindow();
    JF_draw jfr = new JF_draw();
    JPanel jPanel1 = new JPanel();
    JFrame JF = new JFrame();
    JDialog jd = new JDialog();
    SetOpJFrame opjf = new SetOpJFrame();
    ActionListener op_listener, image_listener; //this component's listeners on opjf and mw, one each

    public BufferedImage bi; //the image held by this component
    /**
     * Starts as one space rather than empty because paintComponent builds a TextLayout from it,
     * and TextLayout rejects a zero-length string.
     */
    public String info = " "; //text describing the component's content, painted on the component

    DesignWindow dw;
    public int filter_index = -1;
    public boolean remove = false; //component is to be removed
    Color box_color;
    public int select_color = 1; //select the color of component
    public boolean draw_line = false;
    public boolean drag_mode = true; //if true the component can be moved, if false it is in line drawing mode
    public boolean line_defined = false;
    boolean from = false;
    public int component_index = 0; //index of this component in its parent
    public double [] image;
    int p1, p2;

    public int x_line_start, x_line_finish, y_line_start, y_line_finish;
    int prev_posX, prev_posY;

    ///configurations relevant for using the component as an graphical element.
    private boolean draggable = true;
    protected Point anchorPoint;
    protected Cursor draggingCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    protected boolean overbearing = false;

    public DraggableComponent() {

        addDragListeners();
        setOpaque(true);

        jfr.addComponentListener(new ComponentListener() {

            @Override
            //when the window for showing image from component is resized, the image inside the jpanel component
            //is resized accordingly to the window size
            public void componentResized(ComponentEvent e) {

                change_display_image(e.getComponent().getWidth(), e.getComponent().getHeight());

            }

            @Override
            public void componentMoved(ComponentEvent e) {

            }

            @Override
            public void componentShown(ComponentEvent e) {

            }

            @Override
            public void componentHidden(ComponentEvent e) {

            }
        });
    }

    /**
     * Values of select_color other than 0, 1 or 2 leave the graphics color unchanged.
     */
    public void change_color(Graphics g) {

        switch (select_color) {
            case 0:
                g.setColor(Color.GREEN);
                break;
            case 1:
                g.setColor(Color.RED);
                break;
            case 2:
                g.setColor(Color.BLUE);
                break;            
        }
               
    }

    //the component display the group of buttons allowing to manipulate the setting of the object
    //as well, the information about the filter kind in it will be put as text
    @Override
    public void paintComponent(Graphics g) {

        // Painting ignores the component's size and always covers the top-left 100x100 area. The
        // colored squares here must match the hit zones tested in mousePressed.
        super.paintComponent(g);
        switch (select_color) {
            case 0:
                g.setColor(Color.GREEN);
                break;
            case 1:
                g.setColor(Color.RED);
                break;
            case 2:
                g.setColor(Color.BLUE);
                break;
          }
        g.fillRect(0, 0, 100, 100);//body of the object
        g.setColor(Color.white); //set operation
        g.fillRect(40, 0, 20, 20);
        g.setColor(Color.gray);
        g.fillRect(0, 40, 20, 20);
        g.setColor(Color.gray); //line drawing mode
        g.fillRect(80, 40, 20, 20);
        g.setColor(Color.green); //load image
        g.fillRect(80, 0, 20, 20);
        g.setColor(Color.blue); //show image
        g.fillRect(80, 80, 20, 20);
        g.setColor(Color.red); //open image window
        g.fillRect(40, 40, 20, 20);
        g.setColor(Color.BLACK);
        g.fillRect(0, 80, 20, 20);
        g.setColor(Color.yellow); //save image
        g.fillRect(0, 0, 20, 20);
        String s = String.valueOf(component_index);
        Graphics2D g2d = (Graphics2D) g;
        FontRenderContext frc = g2d.getFontRenderContext();
        Font font = g2d.getFont();
        // The text baseline is at y=50, so the label sits in the lower half of the centre square.
        TextLayout text_layout = new TextLayout("OBJ" + s, font, frc);
        text_layout.draw(g2d, 50, 50);
        // Painted as info followed directly by the iteration count typed in the operation dialog.
        text_layout = new TextLayout(info + info_iterations, font, frc);
        text_layout.draw(g2d, 2, 70);
        g.setColor(Color.RED);//COLOR OF TEXT

        text_layout = new TextLayout("X", font, frc);
        text_layout.draw(g2d, 5, 95);
        
        g.setColor(Color.BLACK);//COLOR OF TEXT
        text_layout = new TextLayout("op", font, frc);
        text_layout.draw(g2d, 42, 10);
        g.setColor(Color.BLACK);//COLOR OF TEXT
        text_layout = new TextLayout("Save", font, frc);
        text_layout.draw(g2d, 1, 10);
        g.setColor(Color.YELLOW);
        text_layout = new TextLayout("Sho", font, frc);
        text_layout.draw(g2d, 80, 90);
        
        g.setColor(Color.BLACK);
        text_layout = new TextLayout("Loa", font, frc);
        text_layout.draw(g2d, 80, 10);
    }

    //scales the image to fit the given size, keeping its aspect ratio, and places the window above the component
    public void change_display_image(float width_comp, float height_comp) {

        // Assumes this component sits at position component_index in its parent; any other child
        // there makes the cast fail.
        DraggableComponent dc = (DraggableComponent) getParent().getComponent(component_index);

        Point p = dc.getLocationOnScreen();

        float scale_factor = 1.0f;

        float x_factor = width_comp / bi.getWidth();
        float y_factor = height_comp / bi.getHeight();

        scale_factor = x_factor;

        if (x_factor > y_factor) {
            scale_factor = y_factor;

        } else {

            scale_factor = x_factor;
        }

        int x_ = Math.round(scale_factor * bi.getWidth());
        int y_ = Math.round(scale_factor * bi.getHeight());
        
        BufferedImage resized_bi = resizeImage(bi, BufferedImage.TYPE_INT_RGB, x_, y_);

        // The window is placed with its bottom edge 20 pixels above the component's top-left
        // corner, at the size of the scaled image.
        jfr.setBounds(p.x, p.y - resized_bi.getHeight() - 20, x_, y_);
        jfr.bimg = resized_bi;
        jfr.repaint();
    }

    /**
     * Keeps a visible image window above the component, using the size of the image it already
     * holds.
     */
    public void draw_follow_window() {
        if (jfr.isVisible() == true) {
            DraggableComponent dc = (DraggableComponent) getParent().getComponent(component_index);
            Point p = dc.getLocationOnScreen();
            jfr.setBounds(p.x, p.y - jfr.bimg.getHeight() - 20, jfr.bimg.getWidth(), jfr.bimg.getHeight());
        }
    }

    private void addComponentListeners() {

    }

    public void componentResized(ComponentEvent e) {

    }

    //mouse handling for the buttons on the component and for dragging it
    private void addDragListeners() {
        final DraggableComponent handle = this;

        addMouseListener(new MouseAdapter() {

            @Override
            public void mousePressed(MouseEvent me) {

                // Every press starts in drag mode. Only a press on the line-mode square turns it
                // off, and only for the drag that follows that press.
                from = false;
                drag_mode = true;
                draw_line = false;

                int X_local_comp = me.getX();
                int Y_local_comp = me.getY();
                boolean  load_file = false;
                boolean  display_file=false;
                //object ->set operation
                if (X_local_comp > 40 && X_local_comp < 60 && Y_local_comp > 0 && Y_local_comp < 20) {

                    opjf.setTitle("Object" + component_index);
                    opjf.jButton1.removeActionListener(op_listener);
                    opjf.jButton1.addActionListener(op_listener = new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {

                            info = (String) opjf.jComboBox1.getSelectedItem(); //get the name i.e text description of the operation to perform

                            info_iterations = opjf.jTextField1.getText(); //get the written text in the jtextfield1
                            // info and info_iterations are already set at this point. A
                            // non-numeric iteration count or parameter stops here with a
                            // NumberFormatException, leaving the rest of the fields as they were.
                            no_of_iterations = Integer.valueOf(opjf.jTextField1.getText());
                            //get the parameters inputed by user -the values of six parameters..
                            ParametersList = new float[6];
                            ParametersList[0] = Float.valueOf(opjf.jTextField3.getText());
                            ParametersList[1] = Float.valueOf(opjf.jTextField4.getText());
                            ParametersList[2] = Float.valueOf(opjf.jTextField5.getText());
                            ParametersList[3] = Float.valueOf(opjf.jTextField6.getText());
                            ParametersList[4] = Float.valueOf(opjf.jTextField7.getText());
                            ParametersList[5] = Float.valueOf(opjf.jTextField8.getText());
                            matrix = opjf.Kernel_matrix;
                            x_dim_matrix = opjf.KernelX_dim;
                            y_dim_matrix = opjf.KernelY_dim;

                            repaint();
                        }
                    });
                    // A component restored from disk hands its stored parameters, kernel and name
                    // to the dialog so the dialog opens with them.
                    if (loaded_from_disk == true) {
                        opjf.loaded_from_disk = true;
                        opjf.parameters_from_dc = ParametersList;
                        opjf.matrix_from_dc = matrix;
                        opjf.matrix_x_from_dc = x_dim_matrix;
                        opjf.matrix_y_from_dc = y_dim_matrix;  
                        opjf.jTextField1.setText(String.valueOf(no_of_iterations));
                        opjf.jComboBox1.setSelectedItem(info);
                                
                    }
                    opjf.setVisible(true);
                }

                if (X_local_comp > 0 && X_local_comp < 20 && Y_local_comp > 0 && Y_local_comp < 20) {
                    //save the image
                    FileFilter filter = new FileNameExtensionFilter("JPEG file", "jpg", "jpeg");
                    JFileChooser fc = new JFileChooser();
                    fc.addChoosableFileFilter(filter);
                    int status = fc.showSaveDialog(null);
                    if (status == JFileChooser.APPROVE_OPTION) {
                        File selectedFile = fc.getSelectedFile();
                        try {
                            // Written in JPEG format whatever the chosen name is; the filter does
                            // not add an extension. The RGB copy drops alpha, which JPEG cannot hold.
                            ImageIO.write(resizeImage(bi, BufferedImage.TYPE_INT_RGB, bi.getWidth(), bi.getHeight()), "JPEG", selectedFile);
                        } catch (java.io.IOException ex) {
                            JOptionPane.showMessageDialog(null, "Could not save " + selectedFile + ": " + ex.getMessage());
                        }
                    }
                }
                ///open view image window(for image processing) - feed in the image from component..
                if (X_local_comp > 40 && X_local_comp < 60 && Y_local_comp > 40 && Y_local_comp < 60) {

                    mw.setTitle("Obj" + component_index);
                    mw.setVisible(true);
                    mw.jButton8.removeActionListener(image_listener);
                    mw.jButton8.addActionListener(image_listener = new ActionListener() {

                        @Override
                        public void actionPerformed(ActionEvent e) {

                            // Takes the processed image when there is one, otherwise the image
                            // originally loaded in that window.
                            bi = mw.processed_img;
                            if (bi == null) {
                                bi = mw.bi;
                            }

                            info = "Image"; //data provided from external
                            repaint();
                        }
                    });

                }                
                //switch to line drawing mode
                if (X_local_comp > 80 && X_local_comp < 100 && Y_local_comp > 40 && Y_local_comp < 60) {
                    
                   drag_mode=false;
                }
                if (X_local_comp > 80 && X_local_comp < 100 && Y_local_comp > 0 && Y_local_comp < 20) {
                    
                    load_file=true;
                }
                if (X_local_comp > 80 && X_local_comp < 100 && Y_local_comp > 80 && Y_local_comp < 100) {
                    
                    display_file=true;
                }
                if(load_file==true){
                JFileChooser FC= new JFileChooser(); //the opening of dialog starts at the current dir
                int status = FC.showOpenDialog(null);
                File file= FC.getSelectedFile();

                // A cancelled dialog keeps the current image, even with a file highlighted.
                if (status == JFileChooser.APPROVE_OPTION && file != null) {
                try {
                    // ImageIO.read gives null for a file in no readable format; the current image
                    // is then kept.
                    BufferedImage read = ImageIO.read(file);
                    if (read == null) {
                        throw new IOException("not an image in a readable format");
                    }
                    bi = read;
                    info="Image";
                    repaint();
                }
                catch(IOException e){
                    JOptionPane.showMessageDialog(null, "Could not load " + file + ": " + e.getMessage());
                }
                }
                }             
                //show the loaded image or the image from the processing window above the component
                if (display_file == true) {
                    try {

                        DraggableComponent dc = (DraggableComponent) getParent().getComponent(component_index);
                        Point p = dc.getLocationOnScreen();

                        float scale_factor = 1.0f;
                            
                        // Images up to 256 pixels on both sides are shown unscaled. Larger ones
                        // are scaled so the longer side becomes 256. Example: 512x300 gives scale
                        // 0.5, so 256x150, and the window top is p.y - 170.
                        if (bi.getHeight() <= 256 && bi.getWidth() <= 256) {
                            jfr.setBounds(p.x, p.y - bi.getHeight() - 20, bi.getWidth(), bi.getHeight());
                            jfr.bimg = bi;

                        } else {
                            if (bi.getHeight() > bi.getWidth()) {
                                scale_factor = (float) 256 / bi.getHeight();
                            } else {

                                scale_factor = (float) 256 / bi.getWidth();
                            }

                            int x_ = Math.round(scale_factor * bi.getWidth());
                            int y_ = Math.round(scale_factor * bi.getHeight());
                            BufferedImage resized_bi = resizeImage(bi, BufferedImage.TYPE_INT_RGB, x_, y_);

                            jfr.setBounds(p.x, p.y - resized_bi.getHeight() - 20, x_, y_);
                            jfr.bimg = resized_bi;
                        }
                        

                        jfr.setTitle("Obj=" + component_index + info); //the information about the content is on display on title
                        jfr.repaint();
                        jfr.setVisible(true);
                    } catch (Exception e) {
                    }
                }               
            }

        });

        addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                // Records where the pointer sits inside the component. mouseMoved does not fire
                // during a drag, so this offset stays fixed for the whole drag.
                anchorPoint = e.getPoint();
                setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            }

            @Override
            //moves the component with the mouse; a visible image window follows it
            public void mouseDragged(MouseEvent e) {

                // In line-drawing mode the drag leaves the component where it is.
                if (drag_mode == true) {

                    int anchorX = anchorPoint.x;
                    int anchorY = anchorPoint.y;

                    Point parentOnScreen = getParent().getLocationOnScreen();
                    Point mouseOnScreen = e.getLocationOnScreen();
                    // Subtracting the anchor keeps the grab point under the pointer. Example:
                    // parent at screen (100,100), mouse at (250,180) and anchor (30,20) give
                    // location (120,60).
                    Point position = new Point(mouseOnScreen.x - parentOnScreen.x - anchorX,
                            mouseOnScreen.y - parentOnScreen.y - anchorY);
                    setLocation(position);

                    // Moves a visible image window along with the component, keeping the same
                    // 20-pixel gap above it.
                    if (jfr.isVisible() == true) {
                        DraggableComponent dc = (DraggableComponent) getParent().getComponent(component_index);
                        Point p = dc.getLocationOnScreen();
                        jfr.setBounds(p.x, p.y - jfr.bimg.getHeight() - 20, jfr.bimg.getWidth(), jfr.bimg.getHeight());
                    }
                    if (overbearing) {
                        // Z-order 0 puts this component in front of its siblings.
                        getParent().setComponentZOrder(handle, 0);
                        repaint();
                    }
                }
            }
        });
    }

    /**
     * Removes every motion listener, which ends dragging. Press handling for the buttons stays
     * active.
     */
    private void removeDragListeners() {
        for (MouseMotionListener listener : getMouseMotionListeners()) {
            removeMouseMotionListener(listener);
        }
        setCursor(Cursor.getDefaultCursor());
    }

    public boolean isDraggable() {
        return draggable;
    }

    /**
     * Switching this flag re-registers or removes the listeners as well as storing it. Setting the
     * value it already has changes nothing.
     */
    public void setDraggable(boolean draggable) {
        if (this.draggable == draggable) {
            return;
        }
        this.draggable = draggable;
        if (draggable) {
            // The press listener outlives removeDragListeners, so it goes before it is added again.
            for (MouseListener listener : getMouseListeners()) {
                if (listener.getClass().getEnclosingClass() == DraggableComponent.class) {
                    removeMouseListener(listener);
                }
            }
            addDragListeners();
        } else {
            removeDragListeners();
        }
    }

    public Cursor getDraggingCursor() {
        return draggingCursor;
    }

    public void setDraggingCursor(Cursor draggingCursor) {
        this.draggingCursor = draggingCursor;
    }

    public boolean isOverbearing() {
        return overbearing;
    }

    public void setOverbearing(boolean overbearing) {
        this.overbearing = overbearing;
    }
}
