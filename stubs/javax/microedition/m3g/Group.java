// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
package javax.microedition.m3g;

import java.util.Vector;

public class Group extends Node {
	private final Vector children = new Vector();

	/** A node has one parent: adding a node that another group holds is refused, as in M3G. */
	public void addChild(Node child) {
		// Only self is refused; M3G also refuses an ancestor.
		if (child == null || child == this || child instanceof World) {
			throw new IllegalArgumentException();
		}
		if (child.parent == this) {
			return;
		}
		if (child.parent != null) {
			throw new IllegalArgumentException("node already has a parent");
		}
		children.addElement(child);
		child.parent = this;
	}

	public void removeChild(Node child) {
		if (child != null && children.removeElement(child)) {
			child.parent = null;
		}
	}

	public int getChildCount() {
		return children.size();
	}

	public Node getChild(int index) {
		return (Node) children.elementAt(index);
	}
}
