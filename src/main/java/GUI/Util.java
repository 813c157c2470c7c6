/*
 * Finds where a component sits in its parent's child order.
 */
package GUI;

import java.awt.Component;
import java.awt.Container;

//helpers for the components placed on the design panel
public class Util {

    /**
     * The position of c among its parent's children, -1 when it has no parent.
     */
    public static int getComponentIndex(Component c) {
        Container parent = c.getParent();
        if (parent != null) {
            for (int i = 0; i < parent.getComponentCount(); i++) {
                // Compares by identity, so a distinct component that is equal to c is not matched.
                if (parent.getComponent(i) == c) {
                    return i;
                }
            }
        }
        return -1;
    }
}
