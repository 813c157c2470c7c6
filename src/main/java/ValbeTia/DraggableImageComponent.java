/*
 * Draggable component that adds only a public integer index field.
 */
package ValbeTia;

import java.awt.image.ImageObserver;

public class DraggableImageComponent extends DraggableComponent implements ImageObserver{  
    public int index;
}
