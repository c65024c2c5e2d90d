/*
 * Base type for the rows an ItemListScreen lays out. It supplies no-op painting, input and
 * animation hooks for subclasses to override, and stores the position, size, selection flag and
 * index that the container assigns. A subclass calls fireCommand to pass its Command to the
 * CommandCallback. setParent links the item back to its screen so notifyParentSelected, switchTo
 * and notifyParentRepaint reach it; with no parent set those calls do nothing.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class FormItem {
	private int index      		= -1;
	private int height         	= -1;
	private int width          	= -1;
	private int x, y;
	private Command command 	= null;
	private CommandCallback listener 	= null;
	private boolean selected 	= false;
	private ItemListScreen parent   = null;

	public void paint(Graphics g) {}
	
	public boolean hasCommand() {
		if (command == null) return false; return true; }

	//GENERAL
	public boolean isAnimated() { return false; }
	public boolean advance() { return false; }
	public final void setSelected(boolean b) {selected = b;}
	public final boolean isSelected()  {return selected;}
	
	//INPUT	
	public boolean handleKey(int k) { return false; }
	public boolean handleTouch(int x, int y) { return false; }
	public void refresh()  {}

	public int getHeight2()      { return height; }
	public void setHeight(int height)  { this.height=height; }
	public final int getY() { return y; }
	public final void setY(int y) { this.y=y; }

	public final int getX() { return x; }
	public final void setX(int x) { this.x=x; }
	public final int getWidth2()                { return width; }
	public void setWidth(int width)              { this.width=width; }

	public void setCommand(Command c)         { this.command = c; }
	public void setListener(CommandCallback cmdc) { this.listener = cmdc; }
	/**
	 * Returns true only when both a listener and a command are set, so a subclass can report its
	 * input as consumed; with either unset nothing is called.
	 */
	protected final boolean fireCommand() {
		if (listener!=null && command != null){
			listener.commandAction(command, this);
			return true;
		}else return false;
	}
	
	final void setIndex(int i) { index = i; }

	/**
	 * Two items are equal when their indexes match, whatever their subclass; items never given an
	 * index all hold -1 and so compare equal to each other.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof FormItem) {
			FormItem o = (FormItem)obj;
			if (o.index == this.index) return true;
			
		}
		return false;
	}

	final void setParent(ItemListScreen p) {
		parent = p;
	}

	protected final void notifyParentSelected() {
		if (parent != null) parent.refreshItem(this);
	}

	protected void switchTo(Displayable scr) {
		if (parent != null) parent.switchTo(scr);
	}
	
	protected void notifyParentRepaint() {
		if (parent != null) parent.notifyParentRepaint();
	}
}
