/*
 * Breaks a text into lines that fit a pixel width in a given font, optionally framed by prefix and
 * suffix lines. setText and setFont discard the previous lines, so layout must run again before
 * getLines or getTextHeight reflect the change. layout may also narrow the stored width to fit
 * short text.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;

public final class TextWrapper {
		private Font    font  	= Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 
                                   Font.SIZE_SMALL);
		private String  text  	= "";
		private Vector  lines 	= new Vector();
		private int     width 	= 0;
		private String  prefix  = "";
		private String  suffix  = "";
		
		public final void layout(int aWidth, boolean growVertically) {
			lines = new Vector();
			width = aWidth;  String line = ""; int lineWidth = 0;
			// Empty text leaves no lines but keeps the requested width; a width narrower than one
			// 'W' yields no lines and, unless growing vertically, width 0.
			if (text.equals("")) return;
			
			int fontWidth = font.charWidth('W');
			if (aWidth < fontWidth) {
				if (!growVertically) width = 0; 
				return;
			}
			
			String mod       = text.replace('\n',' ');
			       mod       = mod.replace('\t',' ');
			String trimmed = mod.trim();
			int fullWidth    = font.stringWidth(trimmed);

			//detection of half-full lines, and autowidth
			if (aWidth > fullWidth + fontWidth) { 
				if (!growVertically) 
					width = fullWidth + fontWidth + fontWidth;
			}		
			
			if (prefix.length() > 0) lines.addElement(prefix.trim());

			int last  = -1;
			// Words are cut at each space of the original text, so every word after the first
			// keeps its leading space and is measured with it; newlines and tabs stay inside
			// words.
			for (int next = last; (next = text.indexOf(' ', last + 1)) > -1; last = next) {
								
				String aWord = null;
				if (last != -1)
					aWord = text.substring(last, next);
				else
					aWord = text.substring(0, next);
				
				int wordWidth = font.stringWidth(aWord);
				
				if (wordWidth + lineWidth < aWidth) {
					lineWidth += wordWidth;
					line += aWord;
				}
				else {
					// Word does not fit,  move to next line
					if (line.length() > 0)
						lines.addElement(line);
					line = aWord.trim();
					lineWidth = wordWidth;
					
					// Handle biiiiiiiiiiiiiig words
					if (wordWidth > aWidth) {
						aWord = aWord.trim();
						int pos     = 0;
						lineWidth = 0;
						StringBuffer buf = new StringBuffer(50);
						while (pos < aWord.length()) {
							char ch = aWord.charAt(pos);
							int chWidth = font.charWidth(ch);
							lineWidth += chWidth;
							if (lineWidth < aWidth)
								buf.append(ch);
							else {
								lineWidth = chWidth;						
								lines.addElement(buf.toString());					
								buf = new StringBuffer(); 
								buf.append(ch);
							}
							pos++;
						}
						line = buf.toString(); 
						lineWidth = font.stringWidth(line);
					}
				}
			}

			// End of text body. 
			if (last < text.length() - 1) {
				if (last == -1) last = 0;
				String aWord = text.substring(last);
				int wordWidth = font.stringWidth(aWord);
				if (wordWidth + lineWidth < aWidth) {
					lineWidth += wordWidth;
					line += aWord;
				}
				else {
					// Word does not fit,  move to next line
					if (line.length() > 0)
						lines.addElement(line);
					line = aWord.trim();
					lineWidth = wordWidth;

					// Handle biiiiiiiiiiiiiig words at the end.
					if (wordWidth > aWidth) {
						aWord = aWord.trim();
						int pos     = 0;
						lineWidth = 0;
						StringBuffer buf = new StringBuffer(50);
						while (pos < aWord.length()) {
							char ch = aWord.charAt(pos);
							int chWidth = font.charWidth(ch);
							lineWidth += chWidth;
							if (lineWidth < aWidth)
								buf.append(ch);
							else {
								lineWidth = chWidth;						
								lines.addElement(buf.toString());					
								buf = new StringBuffer(); buf.append(ch);
							}
							pos++;
						}
						line = buf.toString(); lineWidth = font.stringWidth(line);
					}
				}
			}
			if (line.length() > 0)
				lines.addElement(line);
			
			if (suffix.length() > 0) lines.addElement(suffix.trim());
		}

		
		public final Font   getFont()       { return font; }
		/**
		 * Height is the line count times the font height, but at least one line even when no lines
		 * are laid out.
		 */
		public final int getTextHeight()                {
			int ret;
		    ret   = font.getHeight();
		    if (lines.size() > 0)
		    	ret *= lines.size();
		    return ret;
		}

		public final int getLineHeight()                {
			int ret;
		    ret   = font.getHeight();
		    return ret;
		}
		public final void   setFont(Font aFont)     {
			lines = new Vector();
			font = aFont; }
		public final String getText()               { return text; }
		public final void   setText(String aText)   {
			lines = new Vector();
			text = aText; }
		public final void setSuffix(String a)  { suffix = a; }
		public final Vector getLines() { return lines; }
		public final int getWidth() { return width; }

		public final void setWidth(int width) {
			this.width = width;
		}
}
