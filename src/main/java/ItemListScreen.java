/*
 * Shows a vertically scrolling list of form items between a themed header band and a soft-key
 * footer band. It also draws a title line, an optional gauge header and progress footer, a scroll
 * thumb and a modal message box. Items are stacked by height, and paint, handleTouch, advance and
 * updateScrollOffset each walk the list adding up heights to map list positions to screen rows.
 * Keys and touches go to the focused item first, then move focus between items that have a
 * command, or start a three-step scroll that advance() runs one step per call. contentHeight is
 * rebuilt only by refresh(), so refresh must run after items are added.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemListScreen extends FormItem {
	/**
	 * FormItem elements in display order; addItem stores each element's position in it through
	 * setIndex.
	 */
	protected Vector items = new Vector();
	/**
	 * CANCEL command, which takes the left soft key in alt mode.
	 */
	private Command altCommand = null;
	private Command leftCommand;
	private Command rightCommand;
	/**
	 * Reset whenever setCommand replaces the command on the matching soft key.
	 */
	private ScrollList leftCache;
	private ScrollList rightCache;
	private CommandCallback commandListener;
	/**
	 * Title as drawn, cut down by setText to fit the width with "..." appended; fullText keeps the
	 * untrimmed string so refresh can cut it again for a new width.
	 */
	private String displayText = "";
	private String fullText = "";
	private ToggleListener keyListener;
	private ProgressBarItem footer;
	public int listenerId = 0;
	private Gauge header;
	private Image background = null;
	protected Theme theme = null;
	/**
	 * Sum of item heights, set by refresh and adjusted by refreshItem and removeItem; addItem
	 * leaves it alone.
	 */
	protected int contentHeight = 0;
	/**
	 * Pixels the list is scrolled; 0 shows the top, and advance keeps it within 0 to contentHeight
	 * - viewHeight.
	 */
	protected int scrollOffset = 0;
	/**
	 * Index of the focused item, or -1 when nothing is focused.
	 */
	protected int focusIndex = -1;
	/**
	 * Rows between header and footer, recomputed on every paint, so it is 0 until the first paint.
	 */
	protected int viewHeight = 0;
	/**
	 * Screen y of the 16-pixel scroll thumb.
	 */
	protected int thumbY;
	/**
	 * scrollingDown is started by LEFT and moves scrollOffset toward 0; scrollingUp is started by
	 * RIGHT and moves it toward the end.
	 */
	protected boolean scrollingDown = false;
	protected boolean scrollingUp = false;
	/**
	 * Animation steps left in the current scroll; each LEFT or RIGHT press sets it to 3.
	 */
	private int scrollSteps = 0;
	private boolean messageShown = false;
	private ImageTextItem messageBox = null;
	private boolean hasAnimated = false;
	
  public ItemListScreen() {
  	theme = Theme.create((Display)null);
  	setWidth(theme.getWidth());
  	setHeight(theme.getHeight());	
	}
  /**
   * Draws in layers: backgrounds, visible items, footer, header, scrollbar, soft keys, title, and
   * the message box last so it lies on top.
   */
  public void paint(Graphics g) {
  	Image bkg;
  	if((bkg = theme.getBackground()) != null) {
  		g.drawImage(bkg, 0, 0, Graphics.TOP | Graphics.LEFT);
  	}
  	if(background != null) {
  		g.drawImage(background, 0, theme.getHeaderHeight(), Graphics.TOP | Graphics.LEFT);
  	}
  	FormItem item;
  	int itemHeight;
  	int viewHead = theme.getHeaderHeight();
  	int viewFoot = theme.getFooterHeight();
  	int clipTop = 0;
  	int clipHeight = 0;
  	viewHeight = getHeight2() - viewFoot - viewHead;
  	int ypos = 0;
  	int w = getWidth2();
  	int h = getHeight2();
    // y runs in list coordinates starting below the header, and the loop stops once y passes the
    // bottom of the visible window.
    for(int i = 0, y = viewHead; i < items.size() && y < scrollOffset + h; i++) {
    	item = (FormItem)items.elementAt(i);
    	itemHeight = item.getHeight2();
      // Skips items that end above the window; an item at y 40 with height 30 ends at 70, so with
      // scrollOffset 80 it is not drawn.
      if(y + itemHeight > scrollOffset) {
        ypos = y - scrollOffset;
        clipTop = 0;
        // Trims the part that would cover the header band: with viewHead 20 and ypos 5, clipTop is
        // 15 and 15 fewer rows are drawn.
        if(ypos < viewHead) {
        	clipTop = viewHead - ypos;
        }
        clipHeight = itemHeight - clipTop;
        if(ypos + itemHeight > viewHeight) {
        	clipHeight -= ypos + itemHeight - (h - viewFoot);
        }
        // Translations add up, so the current one is undone before moving to this item's row.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.translate(0, ypos);
      	// Width w - 5 keeps a 5-pixel strip free on the right for the scroll thumb.
      	g.setClip(0, clipTop, w - 5, clipHeight);
        item.paint(g);
      }
      y += itemHeight;
    }
    if(footer != null) {
    	item = footer;
    	itemHeight = item.getHeight2();
    	ypos = viewHeight - itemHeight + 5 * 3;
    	clipTop = 0;
    	clipHeight = itemHeight;
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(0, ypos);
      g.setClip(0, clipTop, w - 5, clipHeight);
      item.paint(g);
    }
    if(header != null) {
    	item = header;
    	itemHeight = item.getHeight2();
    	ypos = viewHead << 2;
    	clipTop = 0;
    	clipHeight = itemHeight;
      g.translate(-g.getTranslateX(), -g.getTranslateY());
      g.translate(0, ypos);
      g.setClip(0, clipTop, w - 5, clipHeight);
      item.paint(g);
    }
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, w, h);
    if(contentHeight > viewHeight) {
    	if(scrollingUp || scrollingDown) {
    		 // The thumb moves only during a scroll animation; otherwise it keeps the value set by
    		 // updateScrollOffset, advance or refresh. Example: viewHead 20, scrollOffset 100,
    		 // viewHeight 200, contentHeight 400 gives 20 + 200 * 200 / 400 = 120.
    		 thumbY = viewHead + (scrollOffset + (viewHeight / 2)) * viewHeight / contentHeight;
    	}
    	// Keeps the 16-pixel thumb between the header and the footer.
    	if(thumbY < viewHead) {
    		thumbY = viewHead;
    	}
    	if(thumbY > getHeight2() - viewFoot - 16) {
    		thumbY = h - viewFoot - 16;
    	}
    	g.setColor(theme.scrollbarColor);
    	g.fillRect(w - 5 + 3, thumbY, 2, 16);
    }
    Font f = theme.getFont();
    g.setFont(f);
    g.setColor(theme.textColor);
    // Centres the soft-key labels vertically in the footer band.
    int y = h - ((viewFoot - 2) / 2 + f.getHeight() / 2);
    // In alt mode only the CANCEL label is drawn, on the left, and the right label is hidden.
    if(theme.isAltMode() && altCommand != null) {
    	g.drawString(theme.getLeftPrefix() + altCommand.getLabel(), 2, y, Graphics.TOP | Graphics.LEFT);
    }
    else {
	    if(leftCommand != null) {
	    	String s = theme.getLeftPrefix() + leftCommand.getLabel();
	    	g.drawString(s, 2, y, Graphics.TOP | Graphics.LEFT);
	    }
	    if(rightCommand != null) {
	    	String s = theme.getRightPrefix() + rightCommand.getLabel();
	    	g.drawString(s, w - f.stringWidth(s) - 3, y, Graphics.TOP | Graphics.LEFT);
	    }
    }
    if(displayText != null) {
    	y = (viewHead - 2) / 2 - f.getHeight() / 2;
    	int x = 4;
    	// Align mode 2 puts the title against the right edge.
    	if(theme.getAlignMode() == 2) {
    		x = w - f.stringWidth(displayText) - 4;
    	}
    	g.drawString(displayText, x, y, Graphics.TOP | Graphics.LEFT);
    }
    if(messageShown) {
    	// Centres the message box vertically in the view, 5 pixels from the left.
    	g.translate(5, viewHead + viewHeight / 2 - messageBox.getHeight2() / 2);
    	g.setClip(0, 0, messageBox.getWidth2(), messageBox.getHeight2());
    	messageBox.paint(g);
    }
  }
  public final void setFooter(ProgressBarItem pb) {
  	// Needs theme.scrollIcon to be set, as its height sizes the bar.
  	pb.setWidth(getWidth2() - 5);
  	pb.setHeight(theme.scrollIcon.getHeight() * 2 + 5);
  	footer = pb;
	}
  public final void setHeader(Gauge pb) {
  	pb.setWidth(getWidth2() - 5);
  	pb.setHeight(theme.scrollIcon.getHeight() * 2 + 5);
  	header = pb;
	}
  /**
   * Returns the new index; contentHeight does not include the item until refresh or refreshItem
   * runs.
   */
  public synchronized int addItem(FormItem item) {
  	if(item.isAnimated()) {
  		hasAnimated = true;
  	}
  	items.addElement(item);
  	int ix = items.size() - 1;
  	item.setIndex(ix);
  	item.setParent(this);
    return ix;
  }
  public final int getItemCount() {
  	if(items != null) {
  		return items.size();
  	}
  	return 0;
  }
  public final void removeItem(int i) { 
  	// Focus is cleared even for an out-of-range index, since later items move down one position.
  	focusIndex = -1; 
  	if(i >= 0 && i < items.size()) {
  		FormItem f = (FormItem)items.elementAt(i);
  		contentHeight -= f.getHeight2();
  		items.removeElementAt(i); 
  	}
  }
  /**
   * Any touch while a message is shown only dismisses it.
   */
  public boolean handleTouch(int x, int y) {
  	if(messageShown) {
  		messageShown = false;
  		messageBox = null;
  		return true;
  	}
  	int h = getHeight2();
  	int w = getWidth2();
  	int viewHead = theme.getHeaderHeight();
  	if(y > h - theme.getFooterHeight()) {
  		// Taps in the footer band act as soft keys; the hit width is the label width plus 2,
  		// without the prefix.
  		if(leftCommand != null && x <= theme.font.stringWidth(leftCommand.getLabel()) + 2) {
  			return this.handleKey(Canvas.GAME_A);
  		}
  		else if(rightCommand != null && x >= w - theme.font.stringWidth(rightCommand.getLabel()) - 2) {
  			return this.handleKey(Canvas.GAME_B);
  		}
  	}	 	
  	else if(y > viewHead && x < w - 5) {
	    int height = 0;
	    FormItem item = null;
	    int ix;
	    FormItem f;
	    // Find the selected item at y:
	    for(ix = 0; ix < items.size(); ix++) {
	    	item = (FormItem) items.elementAt(ix);
	    	height += item.getHeight2();
	    	if(height - scrollOffset + viewHead >= y) {
	    		break;
	    	}
	    }
	    if(focusIndex == ix) {
	    	// Item already selected, relay touch through:
	    	height -= item.getHeight2();
	    	item.handleTouch(x, y + scrollOffset - height - viewHead);
	    	return true;
	    }
	    if(ix == items.size()) {
	    	// out of list items; do not ghost-select:
	    	return true;
	    }
	    if(focusIndex >= 0) {
	    	f = (FormItem) items.elementAt(focusIndex);
	    	f.setSelected(false);
	    }
	    focusIndex = ix;
	    f = (FormItem) items.elementAt(focusIndex);
	    f.setSelected(true);
	    f.handleTouch(x, y + scrollOffset - height - viewHead);
    	return true;
  	}
  	else if(contentHeight > viewHeight) {
  		if(y > thumbY) {
  			return this.handleKey(Canvas.RIGHT);
  		}
  		if(y < thumbY) {
  			return this.handleKey(Canvas.LEFT);
  		}
  	}
  	return false;
	}
  /**
   * Looks strictly after k (down) or before k (up) for the nearest item with a command; returns -1
   * if there is none. In the down branch k is reused as the loop bound.
   */
  private int findSelectable(int k, boolean dirDown) {
  	int i;
  	FormItem item;
  	if(dirDown) {
  		for(i = k + 1, k = items.size(); i < k; i++) {
  			item = (FormItem)items.elementAt(i);
  			if(item.hasCommand()) {
  				return i;
  			}
  		}
  	}
  	else {
  		for(i = k - 1; i > -1; i--) {
  			item = (FormItem)items.elementAt(i);
  			if(item.hasCommand()) {
  				return i;
  			}
  		}
  	}
  	return -1;
  }
  public final void notifyKeyPressed(int key, boolean gameAction) {
  	if(keyListener != null) {
  		keyListener.keyPressed(key, gameAction);
  	}
  }
  public final void notifyKeyReleased(int key, boolean gameAction) {
  	if(keyListener != null) {
  		keyListener.keyReleased(key, gameAction);
  	}
  }
	/**
	 * Gives the focused item the key first, except soft keys; otherwise moves focus, scrolls, or
	 * fires a soft-key command. Returns whether the key was consumed.
	 */
	public boolean handleKey(int gc) {
		if(messageShown) {
  		messageShown = false;
  		messageBox = null;
  		return true;
  	}
		boolean handled = false;
		FormItem item = null;
		// Nothing focused yet: focus the first selectable item from the top of the view
		if((gc == Canvas.UP || gc == Canvas.DOWN) && focusIndex == -1) {
			// Finds the first item whose top is at or below scrollOffset. With heights of 30 and
			// scrollOffset 45, the tops are 0, 30 and 60, so i stops at 2 and the search starts at
			// item 2.
			int scroll = 0; 
			int i = 0;
			int k;
			for(k = items.size(); i < k; i++) {
				if(scroll >= scrollOffset) {
					break;
				}
				scroll += ((FormItem)items.elementAt(i)).getHeight2();
			}
			focusIndex = findSelectable(i - 1, true);
			if(focusIndex > -1) {
				item = (FormItem)items.elementAt(focusIndex);
				item.handleKey(gc);
				updateScrollOffset();
			}
			else if(gc == Canvas.UP) {
				return this.handleKey(Canvas.LEFT);
			}
			else if(gc == Canvas.DOWN) {
				return this.handleKey(Canvas.RIGHT);
			}
			return true;
		}
	  if(focusIndex != -1 
	    	&& gc != Canvas.GAME_A
	    	&& gc != Canvas.GAME_B) {
	    	item = (FormItem)items.elementAt(focusIndex);
	    	if(item.handleKey(gc)) {
	    		return true;
	    	}
	  }
	  int i;
    switch(gc) {
    	case Canvas.LEFT:
    		// Ignored while scrolling the other way or when all content fits.
    		if(!scrollingUp && viewHeight < contentHeight) {
    			scrollSteps = 3;
    			scrollingDown = true;
    		}
    		break;
    	case Canvas.UP:
    		i = findSelectable(focusIndex, false);
    		if(i != -1) {
    			focusIndex = i;
    			item = (FormItem)items.elementAt(focusIndex);
    			item.handleKey(gc);
    			updateScrollOffset();
    			handled = true;
    		}
    		else {
    			((FormItem)items.elementAt(focusIndex)).setSelected(true);
    			return this.handleKey(Canvas.LEFT);
    		}
    		break;
    	case Canvas.RIGHT:
    		if(!scrollingDown && viewHeight < contentHeight) {
    			scrollSteps = 3;
    			scrollingUp = true;
    		}
    		break;
    	case Canvas.DOWN:
    		i = findSelectable(focusIndex, true);
    		if(i != -1) {
    			focusIndex = i;
    			item = (FormItem)items.elementAt(focusIndex);
    			item.handleKey(gc);
    			updateScrollOffset();
    			handled = true;
    		}
    		else {
    			((FormItem)items.elementAt(focusIndex)).setSelected(true);
    			return this.handleKey(Canvas.RIGHT);
    		}
    		break;
    	case Canvas.GAME_A:
    		if(commandListener != null && (leftCommand != null || theme.isAltMode() && altCommand != null)) {
    			// In alt mode the CANCEL command takes the left soft key in place of BACK, also
    			// when no BACK command is set.
    			if(theme.isAltMode() && altCommand != null) {
    				commandListener.commandAction(altCommand, this);
						handled = true;
    			}
    			else {
    				commandListener.commandAction(leftCommand, this);
						handled = true;
    			}
    		}
    		break;
    	case Canvas.GAME_B:
    		// In alt mode the right soft key does nothing.
    		if(theme.isAltMode()) {
    			break;
    		}
    		if(commandListener != null && rightCommand != null) {
    			commandListener.commandAction(rightCommand, this);
    			handled = true;
    		}
    		break;
    }
		return handled;
  }
	/**
	 * Scrolls so the focused item's bottom is in view. Example: viewHeight 200 and a bottom at 260
	 * give k 60; scrollOffset 100 is kept (100 - 60 = 40 lies in range), while scrollOffset 0
	 * becomes 60.
	 */
	private void updateScrollOffset() {
		int layoutHeight = 0;
		int i, k;
		for(i = 0, k = focusIndex + 1; i < k; i++) {
			layoutHeight += ((FormItem)items.elementAt(i)).getHeight2();
		}
		if(layoutHeight > viewHeight) {
			k = layoutHeight - viewHeight;
			i = scrollOffset - k;
			if(i < 0 || i > viewHeight) {
				scrollOffset = k;
			}
		}
		else {
			scrollOffset = 0;
		}
		// Divides by contentHeight, so refresh must have run over non-empty content.
		thumbY = viewHeight * layoutHeight / contentHeight;
	}
  /**
   * BACK fills the left soft key, CANCEL the alt-mode left key, and any other type the right key,
   * each replacing the earlier one.
   */
  public final void setCommand(Command cmd) {
  	if(cmd.getCommandType() == Command.BACK) {
  		leftCommand = cmd;
  		leftCache = null;
  	}
  	else if(cmd.getCommandType() == Command.CANCEL) {
  		altCommand = cmd;
  		leftCache = null;
  	}
  	else {
  		rightCommand = cmd;
  		rightCache = null;
  	}
  }	
  public final void setListener(CommandCallback scl) {
  	commandListener = scl;
  }
  public final void setKeyListener(ToggleListener listener, int id) {
  	listenerId = id;
  	keyListener = listener;
  }
  public final void setText(String s) {
  	fullText = s;
		int fw = theme.font.stringWidth(s);
		// Leaves 10 pixels plus the marker icon width free.
		int portion = 10;
		if(theme.markerIcon != null) {
			portion += theme.markerIcon.getWidth();
		}
		int maxWidth = getWidth2() - portion;
		if(fw < maxWidth) {
			displayText = s;
			return;
		}
		char[] cc = s.toCharArray();
		int i;
		maxWidth -= theme.font.stringWidth("...");
		StringBuffer sb = new StringBuffer();
		fw = 0;
		// Adds characters while the running width is under the limit, so the last one added may go
		// past it; with a limit of 88 the loop stops at the first width of 88 or more.
		for(i = 0; i < cc.length; i++) {
			if(fw < maxWidth) {
				fw += theme.font.charWidth(cc[i]);
				sb.append(cc[i]);
			}
			else {
				break;
			}
		}
		displayText = sb.toString() + "...";
  }
  /**
   * Drops the footer but keeps the header and viewHeight.
   */
  public final void clear() {
  	scrollingUp = scrollingDown = false;
  	// Nothing is focused in the empty list, as before the first item was added.
  	focusIndex = -1;
  	scrollOffset = contentHeight = thumbY = 0;
  	items = new Vector();
  	if(footer != null) {
  		footer = null;
  	}
  }
  /**
   * Runs one animation step and returns whether a repaint is needed.
   */
  public final boolean advance() {
  	boolean doFlush = false;
  	if(scrollingDown) {
  		scrollOffset -= theme.scrollStep;
   		scrollSteps -= 1;
  		// Stops at the top and pins the thumb just below the header.
  		if(scrollOffset <= 0) {
  			scrollOffset = 0;
  			scrollSteps = 0;
    		thumbY = theme.getHeaderHeight();
  		}
  		if(scrollSteps <= 0) {
  			scrollingDown = false;
  		}
  		doFlush = true;
  	}
  	else if(scrollingUp) {
  		scrollOffset += theme.scrollStep;
   		scrollSteps -= 1;
  		if(scrollOffset > contentHeight - viewHeight) {
  			scrollOffset = contentHeight - viewHeight;
  			scrollSteps = 0;
    		thumbY = getHeight2() - theme.getFooterHeight() - 16;
  		}
  		if(scrollSteps <= 0) {
  			scrollingUp = false;
  		}
  		doFlush = true;
  	}
  	else {
	  	FormItem item;
	  	int itemHeight;
	  	int y = 0;
	  	int h = this.getHeight2();
	  	// Without scrolling, advances only animated items that overlap the window; here y starts
	  	// at 0, not at the header height used by paint.
	  	for(int i = 0; i < items.size() && y < scrollOffset + h; i++) {
	    	item = (FormItem)items.elementAt(i);
	    	itemHeight = item.getHeight2();
	      if(y + itemHeight > scrollOffset) {
	      	if(item.isAnimated()) {
	      		item.advance();
	      		doFlush = true;
	      	}
	      }
	      y += itemHeight;
	    }
  	}
  	return doFlush;
  }
  /**
   * Swaps the item's old height for its new one in contentHeight, then repaints; theme must be a
   * Canvas.
   */
  public final void refreshItem(FormItem item) {
  	if(theme != null) {
	  	contentHeight -= item.getHeight2();
			item.setWidth(getWidth2() - 5);
	  	item.refresh();
	  	contentHeight += item.getHeight2();
	  	((Canvas)theme).repaint();
  	}
  }
  public final void switchTo(Displayable d) {
  	if(theme != null) {
  		theme.switchTo(d);
  	}
  }
  public final void notifyParentRepaint() {
  	if(theme != null) {
  		theme.refresh();
  	}
  }
  /**
   * Rebuilds widths, contentHeight and hasAnimated from every item, then cuts the title down again
   * for the current width.
   */
  public void refresh() {
  	thumbY = theme.getHeaderHeight();
  	hasAnimated = false;
  	int w = getWidth2();
  	if(footer != null) {
  		footer.setWidth(w - 5);
  		footer.refresh();
  	}
  	if(header != null) {
  		header.setWidth(w - 5);
  		header.refresh();
  	}
  	contentHeight = 0;
  	FormItem f;
  	int iw = w - 5;
  	for(int i = 0; i < items.size(); i++) {
  		f = (FormItem)items.elementAt(i);
  		f.setWidth(iw);
  		f.refresh();
  		contentHeight += f.getHeight2();
  		if(f.isAnimated()) {
  			hasAnimated = true;
  		}
  	}
  	setText(fullText);
  }
  public final boolean isAnimated() {
  	return hasAnimated || scrollingUp || scrollingDown;
  }
  /**
   * Builds a bordered box 15 pixels narrower than the screen; the next key or touch closes it.
   */
  public final void showMessage(String text, Image img) {
  	messageBox = new ImageTextItem(null, text);
  	messageBox.setLayoutAlign(2);
  	messageBox.setTextAlignX(1);
  	messageBox.resetTextAlignY(0);
  	messageBox.resetImageAlignY(0);
  	messageBox.setImageAlignX(2);
  	messageBox.setBordered(true);
  	messageBox.setBackgroundColor(new Integer(theme.getBackgroundColor()));
  	messageBox.setTextColor(0xFF000000);
  	messageBox.setFont(theme.font);
  	messageBox.setWidth(getWidth2() - 5 - 10);
  	messageBox.setY(60);
  	messageBox.refresh();
  	messageShown = true;
  	((Canvas)theme).repaint();
  }
  /**
   * Clears every selection, then sends DOWN to the first item with a command so it selects itself;
   * the scroll position stays as it is.
   */
  public final void selectFirst() {
	  	for(int i = 0; i < items.size(); i++) {
	  		((FormItem)items.elementAt(i)).setSelected(false);
	  	}
		focusIndex = findSelectable(-1, true);
		if(focusIndex > -1) {
			FormItem item = (FormItem)items.elementAt(focusIndex);
			item.handleKey(Canvas.DOWN);
		}
  }
  /**
   * idx must be a valid index; the item is selected through a DOWN key as in selectFirst.
   */
  public void selectIndex(int idx) {
	  	for(int i = 0; i < items.size(); i++) {
	  		((FormItem)items.elementAt(i)).setSelected(false);
	  	}
		focusIndex = idx;
		FormItem item = (FormItem)items.elementAt(focusIndex);
		item.handleKey(Canvas.DOWN);
  }
  /**
   * Drawn just under the header, above the theme background.
   */
  public final void setBackground(Image background) {
  	this.background = background;
  }
}
