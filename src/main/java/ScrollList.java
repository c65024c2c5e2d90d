/*
 * Vertical list screen that paints its items stacked by height under a scroll offset, clipping
 * each to the visible band. When content is taller than the view it also draws a 16-pixel
 * scrollbar thumb. Touches either select an item or forward to the focused one, or page the list
 * through the scrollbar column. Keys other than the four directions and FIRE are reported to the
 * theme as unhandled. refresh shrinks the list to its content height.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollList extends ItemListScreen {
	private int scrollOffset2 = 0; 
	private int topMargin    = 1;
	private int bottomMargin = 1;
	private int maxScroll    = 0;
	
	private Font font = Theme.listFont;
	
	
	public final void paint(Graphics g) {
		viewHeight = (getHeight2() - this.bottomMargin) - this.topMargin;
		int y = this.topMargin; 
		FormItem item = null;
		int     height = getHeight2();	
		int width = getWidth2();
		int thx = g.getTranslateX(); 
		int thy = g.getTranslateY();
		
	
	    //background
	    g.setColor(Theme.backgroundColor);
	    g.fillRect(0, 0, width, height);
	    
	    //border
		g.setColor(0x00000000);
		g.drawRect(0, 0, width - 1, height - 1);
		
	    //scrollbar line
			g.drawLine(width-5 + 3, 0, width-5 + 3, height);

		//items
		int i = 0;
		// y runs in content coordinates starting at topMargin; items ending above scrollOffset are
		// skipped, and the loop stops once y passes the bottom of the visible window.
		while (i < items.size() && y < scrollOffset + height) {
			item = (FormItem)items.elementAt(i);
			int aHeight = item.getHeight2();
			if (y + aHeight > scrollOffset) {
				int yy = y - scrollOffset;
				int startOffset = 0;
				int strip       = 0;
				// An item cut by the top edge is clipped from inside: with scrollOffset 30, an
				// item at y 25 gets yy -5 and strip 6, so drawing starts at its local row 6, which
				// lands on screen row 1.
				if (yy < this.topMargin) {
					strip = this.topMargin - yy; //nr of pixels
					startOffset += strip;
				}
				
				int iH = (aHeight - strip);

				if (yy + aHeight > viewHeight) {
		    		iH -= (yy + aHeight) - (height - bottomMargin);
		    	}

				// Restores the translation in force on entry before moving to the item's row, so
				// offsets do not accumulate across items.
				g.translate(   -g.getTranslateX()+thx,   -g.getTranslateY()+thy);
				g.translate(0, yy);
				g.setClip(0,startOffset,width - 5,iH);

				item.paint(g);
			}
			y += aHeight;
			i++;
		}
	    g.translate(-g.getTranslateX() + thx, -g.getTranslateY() + thy);
	    g.setClip(0,0,width,height);
		
		if (contentHeight > viewHeight) {
			if (scrollingUp || scrollingDown) {
				// The thumb tracks the middle of the view: offset 0, view 100 and content 400 give
				// 50*100/400+1 = 13; when not scrolling, thumbY keeps its last value.
				thumbY = (scrollOffset + viewHeight / 2) * viewHeight / contentHeight + this.topMargin;
			}
			
			
		    if (thumbY <= Theme.getScrollTop()) thumbY = this.topMargin;
		
		    if (thumbY > getHeight2() - bottomMargin - 16) 
		    	thumbY = (height - 16) - bottomMargin;
			g.setColor(Theme.scrollbarColor);
			g.fillRect(width-5+3, thumbY, 2, 16);
		}
		
	}
	
	//COMPONENT
	public final synchronized int addItem(FormItem formItem) {	
		if (formItem instanceof ImageTextItem) {
			ImageTextItem item     = (ImageTextItem)formItem;
			item.setFont(this.font);
		}
		return super.addItem(formItem); 
	}	
	
	//INPUT
	public final boolean handleTouch(int mx, int my) {
		int height = getHeight2();
		int width = getWidth2();
		
		if (my > height || my < 0 || mx > width || mx < 0)
			{ theme.onUnhandledInput(); return false; }

		// Taps below the top margin and left of the scrollbar strip pick an item: i ends at the
		// first item whose bottom on screen reaches my, or at items.size() when the tap falls
		// below the last item.
		if ((my > topMargin) && (mx < width-5)) { 
	 		   int y = 0; int i = 0; FormItem item = null;
	    	   for (i = 0; i < items.size(); i++) {
	    	       item = (FormItem)items.elementAt(i); 
	    	       y += item.getHeight2(); if (y - scrollOffset + topMargin >= my) break;
	    	   }
	    	   if (focusIndex == i) { 
	    		   int origY = y - item.getHeight2();
	    		   // Converts to item-local coordinates: an item spanning content rows 40 to 60
	    		   // with scrollOffset 30 and my 15 gives 15+30-40-1 = 4.
	    		   item.handleTouch(mx, my + scrollOffset /*compensate for scrolled down*/ - origY - topMargin /*independent of screen layout*/);
	    		   
	    		   return true;
	    		 }
	    	   else if (i == items.size()) return true;
	    	   else {
	    		   if (focusIndex >= 0) {
	    			   FormItem oldItem = (FormItem)items.elementAt(focusIndex);
	    			   oldItem.setSelected(false);
	    		   }
	    		   focusIndex = i;
	    		   FormItem newItem = (FormItem)items.elementAt(focusIndex);
	    		   newItem.setSelected(true);
	    		   return true;
	    	   }
	     }
	      // Taps on the scrollbar column or the top margin page the list through the RIGHT and
	      // LEFT keys, depending on which side of the thumb they land.
	      if (contentHeight > viewHeight) {
	   		if (my > thumbY) return handleKey(Canvas.RIGHT);
		   	if (my < thumbY) return handleKey(Canvas.LEFT);
	      }
	      return false;	      
	}

	public final boolean handleKey(int scanCode) {
		switch (scanCode) {
			case Canvas.UP: 
			case Canvas.DOWN: 
			case Canvas.LEFT: 
			case Canvas.RIGHT: 
			case Canvas.FIRE: 
				return super.handleKey(scanCode);
			default:
				theme.onUnhandledInput();
				return false;
		}
	}
	
	public final int getScrollOffset() { return scrollOffset2; }
	public final void setScrollOffset(int i) { this.scrollOffset2 = i; }
	public final int getMaxScroll() { return maxScroll; }
	public final void setMaxScroll(int i) { this.maxScroll = i; }
	
	public final void refresh() {
		super.refresh();

		// shrink to the content when it is smaller than the current height
		int fullHeight = contentHeight + topMargin + bottomMargin;
		if (fullHeight < getHeight2()) setHeight(fullHeight);

		int max = 0;
		for (int i=0; i<items.size(); i++) {
			FormItem item = (FormItem)items.elementAt(i);
			if (item.getX() > max) max = item.getX();
		}
		setWidth(max);
	}

	/**
	 * Clears every selection flag, moves focus to i and lets that item react to a DOWN key; i must
	 * be a valid index or elementAt throws.
	 */
	public final void selectIndex(int i) {
		for (int j = 0; j < items.size(); j++) {
			FormItem item = (FormItem)items.elementAt(j); 
			item.setSelected(false);
		}
		focusIndex = i;
		FormItem item = (FormItem)items.elementAt(i);
		item.handleKey(Canvas.DOWN);
	}
}
