/*
 * Data-only node whose index and next link are package-private, so LinkedList reads and links them
 * directly.
 */
package util;

//node of util.LinkedList, holding the index of a created component
public class LinkableComponentList {

    int index;
    LinkableComponentList next;

    public void set_index(int index) {
        this.index = index;
    }
}
