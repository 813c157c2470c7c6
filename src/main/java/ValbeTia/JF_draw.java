/*
 * Frame that shows one held image stretched over its inner panel, and can rescale that image to
 * fit a given size while keeping its aspect ratio.
 */
package ValbeTia;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

//frame that shows an image
public class JF_draw extends ImageDisplayJFrame{

    public BufferedImage bimg;
    public int w,h;


    @Override
    public void paint(Graphics g) {
        super.paint(g);
        Graphics2D g2d=(Graphics2D)jPanel1.getGraphics();
        
        // Fills the panel first, so an image that does not cover it leaves no old pixels.
        g2d.fillRect(0,0,jPanel1.getWidth(),jPanel1.getHeight());
        g2d.drawImage(bimg, 0,0 , jPanel1.getWidth(), jPanel1.getHeight(), null);
        g2d.dispose();
    }

    public void componentResized() {
        
    }
    
    private static BufferedImage resizeImage(BufferedImage originalImage,int type, int IMG_WIDTH, int IMG_HEIGHT){
	BufferedImage resizedImage = new BufferedImage(IMG_WIDTH, IMG_HEIGHT, type);
	Graphics2D g = resizedImage.createGraphics();
	g.drawImage(originalImage, 0, 0, IMG_WIDTH, IMG_HEIGHT, null);
	g.dispose();
 
	return resizedImage;
	}
    
    public void set_buffered_image_to_window_size(int width_comp,int height_comp){
    float scale_factor=1.0f;
    // For a 400x200 image and a 100x100 size, the factors are 0.25 and 0.5; the smaller, 0.25,
    // gives 100x50.
    float x_factor=(float)width_comp/bimg.getWidth();
    float y_factor=(float)height_comp/bimg.getHeight();
    scale_factor=x_factor;
    if(x_factor>y_factor) scale_factor=y_factor;
    else scale_factor=x_factor;    
    int x_=Math.round(scale_factor*bimg.getWidth());
    int y_=Math.round(scale_factor*bimg.getHeight());
    bimg = resizeImage(bimg, BufferedImage.TYPE_INT_RGB, x_, y_);
    repaint();
}
}
