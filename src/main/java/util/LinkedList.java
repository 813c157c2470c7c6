/*
 * Appends by walking from head to the last node on every insert; on an empty list the node becomes
 * head.
 */
package util;

//singly linked list of the created components, in order of creation
public class LinkedList {

    LinkableComponentList head;

    public void insertAtTail(LinkableComponentList node) {
        if (head == null) {
            head = node;
            return;
        }
        LinkableComponentList last = head;
        while (last.next != null) {
            last = last.next;
        }
        last.next = node;
    }
}
