/*
 * Opens a fresh DesignWindow for each test and drives it with a java.awt.Robot that moves the real
 * pointer, so the tests need a display and a free mouse. Private fields are reached by reflection,
 * and Swing work runs on the event thread through edt, with idle waits between steps. Modal
 * choosers and messages are answered from other threads or from the test thread while the click
 * that opened them runs through invokeLater. Boxes are chained by dragging from one box's right
 * side to the next box's left side.
 */
package GUI;

import static org.junit.Assert.*;

import ValbeTia.DraggableComponent;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives the designer with the mouse, as its user does.
public class DesignWindowTest {

    /**
     * A fresh directory per test, removed afterwards, for the files chosen in dialogs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    Robot robot;
    DesignWindow dw;
    JPanel panel;

    @Before
    public void open() throws Exception {
        robot = new Robot();
        // Built, placed and shown on the event thread, as Swing requires.
        edt(() -> {
            dw = new DesignWindow();
            dw.setLocation(0, 0);
            dw.setVisible(true);
        });
        // Holds the boxes, one child per box in creation order.
        panel = (JPanel) get(dw, "jPanel1");
        idle();
    }

    @After
    public void close() throws Exception {
        edt(() -> {
            // Disposes every window, including image frames, option frames and dialogs opened
            // during the test, so none carries over.
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /**
     * Searches o's class, then each superclass, for a declared field, so private and inherited
     * fields are both found; reaching Object with no match throws NoSuchFieldException.
     */
    static Object get(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c == Object.class) throw e;
            }
        }
    }

    interface Action { void run() throws Exception; }

    /**
     * invokeAndWait blocks until a has run on the event thread; a checked exception is wrapped so
     * it can leave the Runnable and reaches the caller inside an InvocationTargetException.
     */
    static void edt(Action a) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            try {
                a.run();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    void idle() {
        // Drains the event queue, pauses 150 ms for repaints and window moves that follow, then
        // drains again.
        robot.waitForIdle();
        robot.delay(150);
        robot.waitForIdle();
    }

    static void waitFor(BooleanSupplier b) throws InterruptedException {
        // Polls up to 200 times 50 ms apart, about 10 seconds, then checks once more so a
        // condition that never holds fails the test.
        for (int i = 0; i < 200 && !b.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(b.getAsBoolean());
    }

    static AbstractButton button(Container c, String text) {
        // Depth-first search for the first button with exactly this text; a match in a nested
        // container is searched twice, to test and to return; null when none matches.
        for (Component k : c.getComponents()) {
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())) return (AbstractButton) k;
            if (k instanceof Container && button((Container) k, text) != null) return button((Container) k, text);
        }
        return null;
    }

    void press(String text) throws Exception {
        edt(() -> button(dw, text).doClick());
        idle();
    }

    DraggableComponent create(int x, int y) throws Exception {
        press("Create Object");
        // The new box is the panel's last child.
        DraggableComponent box = (DraggableComponent) panel.getComponent(panel.getComponentCount() - 1);
        edt(() -> box.setLocation(x, y));
        idle();
        return box;
    }

    void move(Component c, int x, int y) {
        // x and y are offsets from c's top-left on screen, valid wherever the window is.
        Point p = c.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        idle();
    }

    void click(Component c, int x, int y) {
        move(c, x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    void drag(Component c, int x, int y, Component d, int x2, int y2) {
        move(c, x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        idle();
        Point a = c.getLocationOnScreen(), b = d.getLocationOnScreen();
        // Moves in ten even steps 20 ms apart with the button held, so the components get a run of
        // drag events rather than a jump; for chain(a, b) with a at x 100 and b at 300, the path
        // runs 190 to 310, 12 pixels a step.
        for (int i = 1; i <= 10; i++) {
            robot.mouseMove(a.x + x + (b.x + x2 - a.x - x) * i / 10, a.y + y + (b.y + y2 - a.y - y) * i / 10);
            robot.delay(20);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        idle();
    }

    // Answers the next file dialog with f, as the user picks a file.
    static void choose(File f) {
        answer(f, true);
    }

    // Highlights f in the next file dialog, then approves or cancels it.
    static void answer(File f, boolean approve) {
        // The dialog is modal, so it is answered from a separate thread while the click that
        // opened it waits; answer must therefore be called before that click.
        new Thread(() -> {
            try {
                waitFor(() -> shown(JFileChooser.class) != null);
                edt(() -> {
                    JFileChooser fc = shown(JFileChooser.class);
                    fc.setSelectedFile(f);
                    if (approve) fc.approveSelection();
                    else fc.cancelSelection();
                });
            } catch (Exception e) {
            }
        }).start();
    }

    static <T extends Component> T shown(Class<T> type) {
        // Looks only at direct children of each showing window's content pane, where option and
        // chooser dialogs keep their panes; returns the first match or null.
        for (Window w : Window.getWindows()) {
            if (w.isShowing() && w instanceof javax.swing.RootPaneContainer) {
                for (Component k : ((Container) ((javax.swing.RootPaneContainer) w).getContentPane()).getComponents()) {
                    if (type.isInstance(k)) return type.cast(k);
                }
            }
        }
        return null;
    }

    // Closes the message that shows, as the user presses OK, and gives its text.
    static String message() throws Exception {
        waitFor(() -> shown(JOptionPane.class) != null);
        JOptionPane pane = shown(JOptionPane.class);
        // Setting a value closes the pane's dialog as OK would; String.valueOf turns a non-string
        // message into text.
        edt(() -> pane.setValue(JOptionPane.OK_OPTION));
        return String.valueOf(pane.getMessage());
    }

    static BufferedImage picture(int type) {
        // 64x48 blue with a white square covering 16..31 on both axes, so (24, 24) is white and
        // (4, 4) blue.
        BufferedImage b = new BufferedImage(64, 48, type);
        java.awt.Graphics g = b.getGraphics();
        g.setColor(Color.BLUE);
        g.fillRect(0, 0, 64, 48);
        g.setColor(Color.WHITE);
        g.fillRect(16, 16, 16, 16);
        return b;
    }

    void chain(DraggableComponent a, DraggableComponent b) {
        drag(a, 90, 50, b, 10, 50);
    }

    int[] chainIndices() {
        // Component indices of the chain in execution order.
        int[] r = new int[dw.exe_order_comp_index.size()];
        for (int i = 0; i < r.length; i++) r[i] = dw.exe_order_comp_index.get(i).index;
        return r;
    }

    @Test
    public void createObjectPlacesNumberedBoxes() throws Exception {
        press("Create Object");
        press("Create Object");
        assertEquals(2, panel.getComponentCount());
        DraggableComponent box = (DraggableComponent) panel.getComponent(1);
        // Every new box appears at (300, 600), 100x100, and the second gets index 1.
        assertEquals(new java.awt.Rectangle(300, 600, 100, 100), box.getBounds());
        assertEquals(1, box.component_index);
    }

    @Test
    public void loaReadsTheChosenFile() throws Exception {
        DraggableComponent box = create(300, 600);
        File f = tmp.newFile("in.png");
        ImageIO.write(picture(BufferedImage.TYPE_INT_RGB), "png", f);
        // Cancelling the chooser opened by the top-right click (90, 10) leaves bi unset.
        answer(f, false);
        click(box, 90, 10);
        assertNull(box.bi);
        choose(f);
        click(box, 90, 10);
        waitFor(() -> box.bi != null);
        assertEquals(64, box.bi.getWidth());
        assertEquals("Image", box.info);
        // a file that is no image keeps the image held
        BufferedImage held = box.bi;
        choose(tmp.newFile("notes.txt"));
        click(box, 90, 10);
        // A text file brings up a message naming it, and the image held before stays the same
        // object.
        assertTrue(message().contains("notes.txt"));
        assertSame(held, box.bi);
    }

    JFrame show(DraggableComponent box) throws Exception {
        box.bi = picture(BufferedImage.TYPE_INT_RGB);
        // The bottom-right click (90, 90) opens the box's image frame, kept in jfr.
        click(box, 90, 90);
        JFrame jfr = (JFrame) get(box, "jfr");
        waitFor(() -> jfr.isShowing());
        idle();
        return jfr;
    }

    void assertAbove(JFrame jfr, DraggableComponent box) {
        Point p = box.getLocationOnScreen();
        // Left edges line up and the frame's bottom sits 20 pixels above the box's top, e.g. 580
        // for a box at screen y 600.
        assertEquals(p.x, jfr.getX());
        assertEquals(p.y - 20, jfr.getY() + jfr.getHeight());
    }

    @Test
    public void shoShowsTheImageAboveTheBoxAndRescales() throws Exception {
        DraggableComponent box = create(300, 600);
        JFrame jfr = show(box);
        assertAbove(jfr, box);
        Point p = jfr.getContentPane().getLocationOnScreen();
        assertEquals(Color.WHITE, robot.getPixelColor(p.x + jfr.getContentPane().getWidth() / 3, p.y + jfr.getContentPane().getHeight() / 2));
        edt(() -> jfr.setSize(200, 100));
        idle();
        BufferedImage shown = (BufferedImage) get(jfr, "bimg");
        // Resized to 200x100, the stored image keeps the picture's 4:3 shape: 100 high gives 100 *
        // 64 / 48 = 133 wide.
        assertEquals(133, shown.getWidth());
        assertEquals(100, shown.getHeight());
        edt(() -> ((ValbeTia.JF_draw) jfr).set_buffered_image_to_window_size(50, 50));
        shown = (BufferedImage) get(jfr, "bimg");
        assertEquals(50, shown.getWidth());
        // In 50x50 the width limits: 50 * 48 / 64 = 37.5, expected as 38.
        assertEquals(38, shown.getHeight());
    }

    @Test
    public void draggingTheBoxMovesItsImageWindow() throws Exception {
        DraggableComponent box = create(300, 600);
        JFrame jfr = show(box);
        int presses = box.getMouseListeners().length;
        box.setDraggable(false);
        box.setDraggable(true);
        box.setDraggable(true);
        // Switching dragging off and on, twice on, must leave the listener count unchanged, so
        // listeners are not registered a second time.
        assertEquals(presses, box.getMouseListeners().length);
        move(box, 30, 30);
        // Drags by (200, -100), from (300, 600) to (500, 500); the image frame has to follow.
        drag(box, 30, 30, box, 230, -70);
        assertEquals(new Point(500, 500), box.getLocation());
        assertAbove(jfr, box);
    }

    @Test
    public void movingTheWindowKeepsImageWindowsAboveTheirBoxes() throws Exception {
        DraggableComponent box = create(300, 600);
        JFrame jfr = show(box);
        edt(() -> dw.setLocation(40, 30));
        idle();
        assertAbove(jfr, box);
    }

    @Test
    public void saveWritesAJpegEvenWithAlpha() throws Exception {
        DraggableComponent box = create(300, 600);
        box.bi = picture(BufferedImage.TYPE_INT_ARGB);
        // A path in a folder that does not exist makes the top-left save click (10, 10) fail with
        // a message naming the file.
        choose(new File(tmp.getRoot(), "none/out.jpg"));
        click(box, 10, 10);
        assertTrue(message().contains("out.jpg"));
        File f = new File(tmp.getRoot(), "out.jpg");
        choose(f);
        click(box, 10, 10);
        // The ARGB picture still becomes a readable JPEG of the same height.
        waitFor(() -> f.length() > 0);
        assertEquals(48, ImageIO.read(f).getHeight());
    }

    @Test
    public void opSetsOperationParametersAndKernel() throws Exception {
        DraggableComponent box = create(300, 600);
        // The top-middle click (50, 10) opens the operation frame, kept in opjf.
        click(box, 50, 10);
        ValbeTia.SetOpJFrame op = (ValbeTia.SetOpJFrame) get(box, "opjf");
        waitFor(() -> op.isShowing());
        edt(() -> {
            op.jComboBox1.setSelectedItem("Define Custom op Kernel");
            op.jTextField1.setText("2");
            op.jTextField3.setText("45");
            // Rows split by semicolons and values by spaces: three rows of two, read row by row,
            // give x_dim_matrix 2 and y_dim_matrix 3.
            op.jTextField2.setText("0 1; 2 3; 4 5");
            op.jButton2.doClick();
            op.jButton1.doClick();
        });
        idle();
        assertFalse(op.isShowing());
        assertEquals("Define Custom op Kernel", box.info);
        assertEquals(2, box.no_of_iterations);
        assertEquals(45f, box.ParametersList[0], 0);
        assertArrayEquals(new float[] {0, 1, 2, 3, 4, 5}, box.matrix, 0);
        assertEquals(2, box.x_dim_matrix);
        assertEquals(3, box.y_dim_matrix);
    }

    @Test
    public void imageWindowHandsItsEdgesToTheBox() throws Exception {
        DraggableComponent box = create(300, 600);
        // The centre click opens the box's ImageWindow, kept in mw.
        click(box, 50, 50);
        org.me.myimageapp.ImageWindow mw = (org.me.myimageapp.ImageWindow) get(box, "mw");
        waitFor(() -> mw.isShowing());
        File f = tmp.newFile("in.png");
        ImageIO.write(picture(BufferedImage.TYPE_INT_RGB), "png", f);
        choose(f);
        edt(() -> button(mw, "Load Image").doClick());
        edt(() -> button(mw, "Canny Edges").doClick());
        edt(() -> mw.jButton8.doClick());
        assertSame(mw.processed_img, box.bi);
        boolean edge = false;
        // The square's left edge at x 16 should leave a white pixel somewhere in x 13..18 on row
        // 24.
        for (int x = 13; x < 19; x++) edge |= box.bi.getRGB(x, 24) == Color.WHITE.getRGB();
        assertTrue(edge);
        assertEquals(Color.BLACK.getRGB(), box.bi.getRGB(4, 4));
        assertEquals("Image", box.info);
    }

    @Test
    public void connectOnlyFromTheLastBoxOfTheChain() throws Exception {
        DraggableComponent a = create(100, 300), b = create(300, 300), c = create(500, 300);
        chain(a, b);
        assertArrayEquals(new int[] {0, 1}, chainIndices());
        // a is no longer the chain's last box, so a line from it to c is refused.
        chain(a, c);
        assertArrayEquals(new int[] {0, 1}, chainIndices());
        // a line let go off the panel is dropped
        drag(b, 90, 50, panel, 400, -5);
        assertFalse((Boolean) get(dw, "draw"));
        // From b, the last box, c joins as the third member.
        chain(b, c);
        assertArrayEquals(new int[] {0, 1, 2}, chainIndices());
    }

    @Test
    public void xRemovesTheBoxAndIndicesFollow() throws Exception {
        DraggableComponent a = create(100, 300), b = create(300, 300), c = create(500, 300);
        chain(a, b);
        // The bottom-left click (10, 90) removes a: b and c are renumbered 0 and 1 and the chain
        // keeps a single entry.
        click(a, 10, 90);
        assertEquals(2, panel.getComponentCount());
        assertArrayEquals(new int[] {0}, chainIndices());
        assertEquals(0, b.component_index);
        assertEquals(1, c.component_index);
    }

    @Test
    public void executeRunsTheChainInOrder() throws Exception {
        DraggableComponent a = create(100, 300), b = create(300, 300), c = create(500, 300);
        a.bi = picture(BufferedImage.TYPE_INT_RGB);
        a.info = "Image";
        b.info = "RotateFilter";
        b.ParametersList = new float[] {180, 0, 0, 0, 0, 0};
        c.info = "GrayscaleFilter";
        c.ParametersList = new float[6];
        chain(a, b);
        chain(b, c);
        press("Execute Pipeline");
        JLabel status = (JLabel) get(dw, "jLabel1");
        waitFor(() -> "DONE!".equals(status.getText()));
        // The 180-degree rotation maps the square's columns 16..31 onto 32..47, so (40, 24) is
        // white in b and still white after grayscale in c.
        assertEquals(Color.WHITE.getRGB(), b.bi.getRGB(40, 24));
        assertEquals(Color.WHITE.getRGB(), c.bi.getRGB(40, 24));
        // Grayscale makes blue equal green at the corner, where the input was pure blue.
        assertEquals(c.bi.getRGB(2, 2) & 0xff, (c.bi.getRGB(2, 2) >> 8) & 0xff);
        assertEquals(1, c.select_color);
        assertEquals(3, dw.stat_jf.list1.getItemCount());
        assertTrue(dw.stat_jf.isShowing());
    }

    @Test
    public void aboutOpensAndCloses() throws Exception {
        // invokeLater, since the modal About dialog would keep invokeAndWait from returning until
        // it closed.
        SwingUtilities.invokeLater(() -> button(dw, "About").doClick());
        waitFor(() -> about() != null);
        edt(() -> button(about(), "Close").doClick());
        waitFor(() -> about() == null);
    }

    static AboutJDialog about() {
        for (Window w : Window.getWindows()) {
            if (w instanceof AboutJDialog && w.isShowing()) return (AboutJDialog) w;
        }
        return null;
    }

    @Test
    public void configSavesAndLoadsTheChain() throws Exception {
        DraggableComponent a = create(100, 300), b = create(300, 300);
        a.info = "Image";
        b.info = "Define Custom op Kernel";
        b.ParametersList = new float[] {1, 2, 3, 4, 5, 6};
        b.no_of_iterations = 3;
        b.matrix = new float[] {0, 1, 0, 1};
        b.x_dim_matrix = 2;
        b.y_dim_matrix = 2;
        chain(a, b);
        choose(new File(tmp.getRoot(), "none/pipe.cfg"));
        // press would block until the modal error message closed, and only this thread closes it,
        // so the click is queued with invokeLater.
        SwingUtilities.invokeLater(() -> button(dw, "SAVE Config").doClick());
        assertTrue(message().contains("pipe.cfg"));
        File f = new File(tmp.getRoot(), "pipe.cfg");
        choose(f);
        press("SAVE Config");
        waitFor(() -> f.length() > 0);
        // Clearing empties both the panel and the chain.
        press("ClearAll_ImageComponents");
        assertEquals(0, panel.getComponentCount());
        assertEquals(0, dw.exe_order_comp_index.size());
        choose(f);
        press("Load Config");
        waitFor(() -> panel.getComponentCount() == 2);
        assertArrayEquals(new int[] {0, 1}, chainIndices());
        DraggableComponent b2 = (DraggableComponent) panel.getComponent(1);
        assertEquals(new Point(300, 300), b2.getLocation());
        assertEquals("Define Custom op Kernel", b2.info);
        assertEquals(3, b2.no_of_iterations);
        click(b2, 50, 10);
        ValbeTia.SetOpJFrame op = (ValbeTia.SetOpJFrame) get(b2, "opjf");
        // Opening the loaded box's operation frame fills its fields: jTextField8 shows the sixth
        // parameter, 6, and the matrix reads as semicolon-ended rows.
        waitFor(() -> "6.0".equals(op.jTextField8.getText()));
        assertEquals("0.0 1.0; 0.0 1.0;", op.jTextField2.getText().trim());
        edt(() -> op.jButton1.doClick());
        assertArrayEquals(new float[] {0, 1, 0, 1}, b2.matrix, 0);
        assertEquals(2, b2.y_dim_matrix);
        // the loaded image source runs the chain once it holds an image
        ((DraggableComponent) panel.getComponent(0)).bi = picture(BufferedImage.TYPE_INT_RGB);
        press("Execute Pipeline");
        JLabel status = (JLabel) get(dw, "jLabel1");
        waitFor(() -> "DONE!".equals(status.getText()));
        // The second box receives the 64-wide picture through the chain.
        assertEquals(64, b2.bi.getWidth());
    }
}
