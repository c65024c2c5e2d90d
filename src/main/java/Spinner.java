/*
 * Animated busy indicator. Each advance moves the head frame one step round a table of fourteen
 * dot positions, wrapping to 0. paint then draws the five dots behind the head, in their table
 * colours, over a filled background.
 */
import javax.microedition.lcdui.Graphics;

public final class Spinner extends FormItem {
	private int frame = 0;
	private int radius = 4;
	private int trailLength = 5;
	
	/**
	 * Each row is an x offset, a y offset and an RGB colour packed as red<<16 + green<<8 + blue.
	 */
	private static int[][] dots =
	{
		{ 3, 0, (234<<16)+(150<<8)+8},
		{ 3, 1, (219<<16)+(119<<8)+6},
		{ 2, 3, (215<<16)+(111<<8)+6},
		{ 1, 3, (161<<16)+(28<<8)+2},
		{-1, 3, (165<<16)+(32<<8)+3},
		{-2, 3, (177<<16)+(48<<8)+4},			
		{-3, 1, (196<<16)+(76<<8)+5},
		{-3, 0, (201<<16)+(84<<8)+6},
		{-3, -2, (215<<16)+(111<<8)+6},
		{-2, -3, (219<<16)+(119<<8)+6},
		{ 0, -3, (234<<16)+(150<<8)+8},		
		{ 1, -3, (242<<16)+(169<<8)+9},
		{ 3, -2, (247<<16)+(182<<8)+9},
		{ 3, -1, (247<<16)+(182<<8)+9},
	};
	
	public final boolean isAnimated() { return true; }
	
	public final boolean advance() {
		frame++; if (frame==dots.length) frame = 0;
		return true;
	}	
	
	public final void paint(Graphics g) {
	
		int w = getWidth2(); int h = getHeight2();
		
		g.setColor(Theme.spinnerBackgroundColor);
		g.fillRect(0, 0, w, h);
		
		int trailFrame = frame - trailLength; int min = 0; int max = 0; int wrapCount = 0;
		// The trail covers the trailLength entries before frame: frame 7 draws entries 2 to 6,
		// while frame 2 starts at 11, draws 11 to 13 and then 0 and 1 through wrapCount.
		if (trailFrame<0) trailFrame = dots.length + trailFrame;
		if (trailFrame < frame) {min = trailFrame; max = frame; }
		else  { min = trailFrame; max = dots.length; wrapCount = frame; } 
		
		for (int i=min; i<max; i++) {
			// Subtracting radius centres the 8-pixel circle on the item's midpoint plus the row's
			// offset.
			int X = (dots[i][0] - radius) + (w / 2);
			int Y = (dots[i][1] - radius) + (h / 2);
			int D = 2*radius;

			g.setColor(dots[i][2]);
			g.fillArc(X, Y, D, D, 0, 360);
			g.setColor(0);			
		}
		
		// part of the trail that wrapped around to the start of the table
		for (int i=0; i<wrapCount; i++) {
			int X = (dots[i][0] - radius) + (w / 2);
			int Y = (dots[i][1] - radius) + (h / 2);
			int D = 2*radius;

			g.setColor(dots[i][2]);
			g.fillArc(X, Y, D, D, 0, 360);
			g.setColor(0);			
		}

		g.setColor(Theme.foregroundColor);
		g.drawRect(0,0,w,h);

	}
}
