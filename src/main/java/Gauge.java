/*
 * Horizontal bar item that keeps a value clamped between 0 and max and steps it by 5 through
 * increment and decrement. It paints a framed, filled bar with the number right-aligned under it,
 * and keeps its own width and height fields for the layout setters.
 */
import javax.microedition.lcdui.Graphics;

public final class Gauge extends FormItem {
	private int max    		= 0;
	private int value 		= 0;
	
	private int height 		= 0;
	private int width 			= 0;
	
	public Gauge(int maxValue) {
		max = 100; 
	}
	
	//INPUT
		public final void setValue(int v) { 
			value = v;
			if (value > max) value = max;
			if (value < 0) value = 0;
		}
		public final int getValue() { return this.value; }		
		public final void increment() { 
			value += 5;
			if (value > max) value = max;
		}
		public final void decrement() { 
			value -= 5;
			if (value < 0) value = 0;
		}		
		public final void refresh() {}

		//LAYOUT
		public final void setWidth(int width) {
			this.width = width;
		}
		public final void setHeight(int height) {
			this.height = height;
		}
		public final int getHeight2() {
			return height;
		}
		
		public final void paint(Graphics g) {
			System.out.println("Gauge paint");
			if (max > 0) {
				int offx = 3;
				int offy = 0;
				int h = Theme.labelFont.getHeight() + 2;
				
				g.setColor(Theme.foregroundColor);
				g.fillRect(offx, offy, width-6, h);
				g.setColor(Theme.backgroundColor);
				g.fillRect(offx+1, offy+1, width-6-2, h-2);
				
				// Bar length uses a per-mille scale so small ratios survive integer division:
				// width 56 gives unit (50*1000)/100 = 500, and value 41 then fills 500*41/1000 =
				// 20 pixels.
				int unit = ((width - 6) * 1000) / max;
				
				g.setColor(Theme.foregroundColor);
				g.fillRect(offx+1, offy+1, (unit*value)/1000, h - 2);
				
				g.setFont(Theme.labelFont);
				g.setColor(Theme.foregroundColor);
				g.drawString(Integer.toString(value), offx + (width - 6), offy + h + 3, Graphics.TOP | Graphics.RIGHT);
			}
		}

}
