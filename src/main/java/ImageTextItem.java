/*
 * Draws one form row made of an optional icon, a wrapped primary text, an optional secondary text
 * pinned to the left edge, and optional playback status icons. refresh wraps the primary text to
 * the width left after the secondary text and the image, then stores the row height and the
 * measured content width. paint reads back the lines and widths left by that last layout, so text,
 * font, image or secondary text changes show correctly only after a refresh. Alignment fields hold
 * small integer codes that paint turns into pixel offsets. In text box mode the row draws a framed
 * field, masks password input, and opens a TextInputScreen when fired.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class ImageTextItem extends FormItem {

  /** Image alignment. */
  private int imageAlignX = 1;
  /**
   * Vertical codes: 0 centres, 3 aligns top, 4 aligns bottom, and any other value is treated as
   * top.
   */
  private int imageAlignY = 0;
  /**
   * Set once refresh finds that the image leaves no room beside the text. From then on the text
   * wraps to the full available width; nothing shown clears it again.
   */
  private boolean imageFitted = false;

  /** Text alignment. */
  private int textAlignX = 2;
  private int textAlignY = 0;
  /**
   * -1 means no shifting: the content stays at the left of the space beside the secondary text.
   */
  private int layoutAlign = -1;
  private int textColor = 0x00000000;
  private Integer spareColor = null;

  private boolean bordered = false;
/** Text box flag and colours. */
  private boolean textBox = false;
  private Integer backgroundColor = null;
  /**
   * Fill colour drawn inside the text box before its lines, so the text is painted on top of it.
   */
  private int selectionColor = 0xFFFFFFFF;

  /** Text echo mode and maximum length. */
  private int echoMode = 0;
  /**
   * Raised by setPrimaryText whenever a longer text arrives, so the current text never exceeds the
   * limit.
   */
  private int maxLength = 160;

  /** Icon. */
  private Image image;

  /** Contents. */
  private TextWrapper primaryText = new TextWrapper();
  private TextWrapper secondaryText = null;
  /**
   * Any code other than 0, 3 or 4 leaves the secondary text at the primary text's vertical
   * position.
   */
  private int secondaryAlignY = 0;

  /** Item state. */
  private Integer secondaryColor = null;
  private boolean playing = false;
  private boolean paused = false;
  private boolean stopped = false;
  private boolean repeating = false;
  private boolean shuffling = false;
  /**
   * Horizontal shift added to the image, the text and the selection fill, but not to the playback
   * icons or the border.
   */
  private int iconOffset = 0;


  public ImageTextItem() {
    // Do nothing.
  }

  /**
   * Text first puts the text on the left (code 2) and the image on the right (code 1).
   */
  public ImageTextItem(String text, Image image) {
    setPrimaryText(text);
    this.image = image;
    textAlignX = 2;
    imageAlignX = 1;   
  }

  public ImageTextItem(String text) {
    setPrimaryText(text);
    textAlignX = 2;
  }

  /**
   * Image first swaps the codes: the image goes left (2) and the text goes right (1).
   */
  public ImageTextItem(Image image, String text) {
    setPrimaryText(text);
    this.image = image;
    textAlignX = 1;
    imageAlignX = 2;   
  }

  public final void paint(Graphics graphics) {

    int x; 
    int y = 0;
    int imageWidth = 0;
    int w = getWidth2();
    int h = getHeight2();
    int middleOffset = 0;

    // Draw background.
    if (backgroundColor != null) {
      graphics.setColor(backgroundColor.intValue());
      graphics.fillRect(0, 0, w, h);
    }
    if (image != null) {
      imageWidth = image.getWidth();
    }
    // wi is the content width: image, text and 6 pixels of padding. wii is the width left of the
    // row after the secondary text.
    int wi = imageWidth + primaryText.getWidth() + 6;
    int secondaryLeftOffset = 0;
    if (secondaryText != null) {
      secondaryLeftOffset = secondaryText.getWidth();
    }
    int wii = w - secondaryLeftOffset;
    // Horizontal codes: 0 centre, 2 left, 1 right. Vertical codes: 0 centre, 3 top, 4 bottom.
    if (layoutAlign != -1) {
      // Content is shifted only when it is narrower than the free space. Example: w 100, secondary
      // 20 gives wii 80; with wi 50 and code 0, middleOffset is (80 - 50) / 2 = 15.
      if (wi < wii) {
        if (layoutAlign == 2) {
          middleOffset = 0;
        }
        if (layoutAlign == 0) {
          middleOffset = (wii - wi) / 2;
        }
        if (layoutAlign == 1) {
          middleOffset = wii - wi;
        }
      }
    }
    // Paint image.
    if (image != null) {
      int imageMiddleOffset = imageWidth / 2;
      int imageHalfHeight = image.getHeight() / 2;
      if (imageAlignX == 0) {
        x = (wi / 2) - imageMiddleOffset;
      } else if (imageAlignX == 2) {
        x = 0;
      } else if (imageAlignX == 1) {
        // Right alignment subtracts the half width twice, so an odd width loses a pixel: width 17
        // gives half 8 and x = wi - 16.
        x = wi - imageMiddleOffset - imageMiddleOffset;      
      } else {
        x = 0;
      }
      if (imageAlignY == 0) {
        y = (h / 2) - imageHalfHeight;
      } else if (imageAlignY == 3) {
        y = 0;
      } else if (imageAlignY == 4) {
        y = h - imageHalfHeight - imageHalfHeight;      
      } else {
        y = 0;
      }   
      if (isSelected() && hasCommand()) {
        // x and y give the top-left corner of the image.
        graphics.drawImage(image, secondaryLeftOffset + middleOffset + x + iconOffset, y, Graphics.TOP | Graphics.LEFT);
      } else {
        graphics.drawImage(image, secondaryLeftOffset + middleOffset + x + iconOffset, y, Graphics.TOP | Graphics.LEFT);        
      }
    }

    // Paint text.
    int textHalfMiddleOffset = (primaryText.getWidth() / 2) + 3;
    int textHalfHeight = primaryText.getTextHeight() / 2;
    if (textAlignX == 0) {
      x = (wi / 2) - textHalfMiddleOffset;
    } else if (textAlignX == 2) {
      x = 0;
    } else if (textAlignX == 1) {
      x = wi - textHalfMiddleOffset - textHalfMiddleOffset;      
    } else {
      x = 0;
    }
    if (textAlignY == 0) {
      y = (h / 2) - textHalfHeight;
    } else if (textAlignY == 3) {
      y = 0;
    } else if (textAlignY == 4) {
      y = h - textHalfHeight - textHalfHeight;      
    } else {
      y = 0;
    }   
    graphics.setFont(primaryText.getFont());
    Vector lines = primaryText.getLines();
    int lineHeight = primaryText.getLineHeight();
    Integer backColor = null;
    int foreColor = textColor;
    // The theme's selection colours apply only when the item can act on fire. hasCommand is always
    // true for text boxes.
    if (isSelected() && hasCommand()) {
      backColor = Theme.selectedBackground;
      foreColor = Theme.selectedForeground;
    }
    if (textBox) {
      int sw = primaryText.getWidth() + 3;
      if (sw == 0) {
        sw = wii;
      }
      graphics.setColor(selectionColor);
      // Centres the box vertically and clamps it at 0 when the text is taller than the row.
      int sy = (h - primaryText.getTextHeight() - 2) / 2;
      if (sy < 0) {
        sy = 0;
      }
      graphics.fillRect(secondaryLeftOffset + middleOffset + x + 1, sy + 1, sw - 2, primaryText.getTextHeight());
    }
    for (int i = 0; i < lines.size(); i++) {
      String text = (String) lines.elementAt(i);
      String displayText = "";
      // Password echo mode: mask every character.
      if (TextField.PASSWORD == echoMode) {
        for (int k = 0; k < text.length(); k++) {
          displayText = displayText + "*";
        }
      } else {
        displayText = text;
      }
      if (backColor != null) {
        graphics.setColor(backColor.intValue());
        // The highlight spans the whole row width minus 5 for every line, not just the text width.
        graphics.fillRect(secondaryLeftOffset + middleOffset + x + 2 + iconOffset, y + 1 + i * lineHeight, getWidth2() - 5, lineHeight - 1);
      }
      graphics.setColor(foreColor);
      graphics.drawString(displayText, secondaryLeftOffset + middleOffset + x + 3 + iconOffset, y + i * lineHeight + 1, Graphics.TOP | Graphics.LEFT);
    }
    
    if (textBox) {
      int sw = primaryText.getWidth() + 3;
      if (sw == 0) {
        sw = wii;
      }
      int sy = (h - primaryText.getTextHeight() - 2) / 2;
      if (sy < 0) {
        sy = 0;
      }
      if (isSelected()) {
        // With no selection background, the outer frame keeps whatever colour the line loop last
        // set.
        if (backColor != null) {
          graphics.setColor(0x00000000);
        }
        // A second frame, 2 pixels outside the inner one, marks the selected text box.
        graphics.drawRect(secondaryLeftOffset + middleOffset + x - 1, sy - 1, sw + 2, primaryText.getTextHeight() + 4);
      }
      graphics.setColor(0x00000000);
      graphics.drawRect(secondaryLeftOffset + middleOffset + x + 1, sy + 1, sw - 2, primaryText.getTextHeight());      
    }

    // Paint secondaryText; an unknown alignment keeps the text's vertical position.
    if (secondaryText != null) {
      int secondaryHalfHeight = secondaryText.getTextHeight() / 2;
      if (secondaryAlignY == 0) {
        y = (h / 2) - secondaryHalfHeight;
      } else if (secondaryAlignY == 3) {
        y = 0;
      } else if (secondaryAlignY == 4) {
        y = h - secondaryHalfHeight - secondaryHalfHeight;      
      }
      graphics.setFont(secondaryText.getFont());
      Vector lines2 = secondaryText.getLines();
      int lineHeight2 = secondaryText.getLineHeight();
      int foreColor2 = secondaryColor != null ? secondaryColor.intValue() : textColor;
      for (int i = 0; i < lines2.size(); i++) {
        String text = (String) lines2.elementAt(i);
        graphics.setColor(foreColor2);
        // Secondary lines always start 3 pixels from the left edge, which is why the primary
        // content is shifted right by secondaryLeftOffset.
        graphics.drawString(text, 3, y + 2 + i * lineHeight2, Graphics.TOP | Graphics.LEFT);
      }
    }   

    // Paint music icons.  
    if (playing || paused || stopped || repeating || shuffling) {
      // Play, pause and stop share the top-left spot, so if more than one is set they overlap.
      // Repeat and shuffle sit at the right end of the content, 3 pixels in.
      if (playing) {
        graphics.drawImage(ImageCache.get("play"), secondaryLeftOffset + middleOffset + 3, 3, Graphics.TOP | Graphics.LEFT);
      }
      if (paused) {
        graphics.drawImage(ImageCache.get("pause"), secondaryLeftOffset + middleOffset + 3, 3, Graphics.TOP | Graphics.LEFT);
      }
      if (stopped) {
        graphics.drawImage(ImageCache.get("stop"), secondaryLeftOffset + middleOffset + 3, 3, Graphics.TOP | Graphics.LEFT);
      }
      // Both flags together use one combined image instead of drawing two images over each other.
      if (repeating && shuffling) {
        Image playRepeatImage = ImageCache.get("repeat_shuffle");
        int repeatImageWidth = playRepeatImage.getWidth();
        int repeatImageHalfWidth = repeatImageWidth / 2;
        graphics.drawImage(playRepeatImage, secondaryLeftOffset + middleOffset + wi - repeatImageHalfWidth - repeatImageHalfWidth - 3, 3, Graphics.TOP | Graphics.LEFT);
      } else if (repeating) {
        Image repeatImage = ImageCache.get("repeat");
        int repeatImageWidth = repeatImage.getWidth();
        int repeatImageHalfWidth = repeatImageWidth / 2;
        graphics.drawImage(repeatImage, secondaryLeftOffset + middleOffset + wi - repeatImageHalfWidth - repeatImageHalfWidth - 3, 3, Graphics.TOP | Graphics.LEFT);        
      } else if (shuffling) {
        Image shuffleImage = ImageCache.get("shuffle");
        int shuffleImageWidth = shuffleImage.getWidth();
        int shuffleImageHalfWidth = shuffleImageWidth / 2;
        graphics.drawImage(shuffleImage, secondaryLeftOffset + middleOffset + wi - shuffleImageHalfWidth - shuffleImageHalfWidth - 3, 3, Graphics.TOP | Graphics.LEFT);
      }  
    }   
    if (bordered) {
      graphics.setColor(Theme.borderColor);
      // The border frames only the part of the row to the right of the secondary text.
      graphics.drawRect(secondaryLeftOffset, 0, wii - 1, h - 1);
    }
    
  }

  /**
   * Replaces the text, then tells the parent to select and repaint this item before firing its
   * command.
   */
  final void setText(String string) {
    setPrimaryText(string);
    this.notifyParentSelected();
    this.notifyParentRepaint();      
    fireCommand();
  }

  public final boolean handleTouch(int x, int y) {
    // The coordinates are ignored: any touch acts like pressing fire.
    return handleKey(Canvas.FIRE);
  }

  public final boolean handleKey(int keyCode) {
    // A text box opens an input screen for this item and reports false. Other items report the
    // result of their command.
    if (keyCode == Canvas.FIRE) {
      if (textBox) {
        switchTo(new TextInputScreen(this));
        return false;      
      } else {
        return fireCommand();
      }
    } else  if (keyCode == Canvas.UP || keyCode == Canvas.DOWN) {
      // Up and down toggle the selection and return the new state.
      setSelected(!isSelected());
      return isSelected();          
    }
    return false;
  }

  public final void setImageAlignX(int imageAlignX) {
    this.imageAlignX = imageAlignX;
  }

  public final void resetImageAlignY(int imageAlignY) {
    // Restores centred vertical image alignment (code 0).
    this.imageAlignY = 0;
  }

  public final void setPrimaryText(String primaryText) {
    // Example: with maxLength 160, a 200-character text raises the limit to 200. Null skips the
    // check and is passed straight to the wrapper.
    if (primaryText != null) {
      if (maxLength < primaryText.length()) {
        maxLength = primaryText.length();
      }
    }
    this.primaryText.setText(primaryText);
  }

  public final void appendText(String additionalText) {
    // Stored as a suffix on the wrapper, separately from the text set by setPrimaryText.
    primaryText.setSuffix(additionalText);
  }

  public final String getText() {
    return primaryText.getText();
  }

  public final void setFont(Font font) {
    primaryText.setFont(font);
  }

  public final void setTextAlignX(int textAlignX) {
    this.textAlignX = textAlignX;
  }

  public final void resetTextAlignY(int textAlignY) {
    this.textAlignY = 0;
  }

  public final void refresh() {
    int width = 0;
    int textTruncationOffset = 0;
    int h1 = 0;
    // h2 is the usable width: the row width minus 5, minus the secondary text width. width
    // accumulates the content width that is stored with setX.
    int h2 = getWidth2() - 5;
    if (secondaryText != null) {
      h2 = h2 - secondaryText.getWidth();
      width = width + secondaryText.getWidth();
    }
    if (image != null) {
      h1 = image.getHeight();
      width = width + image.getWidth();
      if (!imageFitted) {
        // The wrap width is what remains beside the image. Example: h2 100 and a right-aligned
        // 30-pixel image wrap the text to 70. A 120-pixel image gives -20, so the image is marked
        // fitted and the text wraps to all 100.
        if (imageAlignX == 0) {
          textTruncationOffset = h2 / 2 - image.getWidth() / 2;
        } else {
          textTruncationOffset = h2 - image.getWidth();
        }
        if (textTruncationOffset <= 0) {
          imageFitted = true;
        }      
      }
      if (imageFitted) {      
        textTruncationOffset = h2;      
      }
    } else {
      textTruncationOffset = h2;      
    }     
    primaryText.layout(textTruncationOffset, false);
    
    width = width + primaryText.getWidth() + 6;
    // The row height is the tallest of the image, the text plus 2, and the secondary text. A text
    // box adds 4 for its frames.
    int height = primaryText.getTextHeight() + 2;
    if (height > h1) {
      h1 = height;
    }
    if (secondaryText != null) {
      if (h1 < secondaryText.getTextHeight()) {
        h1 = secondaryText.getTextHeight();
      }      
    }
    if (textBox) {
      h1 = h1 + 4;
    }
    this.setHeight(h1);
    // getY acts as a minimum height here; setTextBox sets it to the font height plus 2.
    if (this.getY() > this.getHeight2()) {
      this.setHeight(this.getY());      
    }
    this.setX(width);
  }

  public final void setTextColor(int textColor) {
    this.textColor = textColor;
  }

  public final void setLayoutAlign(int layoutAlign) {
    this.layoutAlign = layoutAlign;
  }

  public final void setBordered(boolean bordered) {
    this.bordered = bordered;
  }

  public final void setBackgroundColor(Integer backgroundColor) {
    this.backgroundColor = backgroundColor;
  }

  public final void setTextBox(boolean textBox) {
    this.textBox = textBox;
    // The minimum height is taken from the font current at this call. Calling setFont afterwards
    // leaves the old minimum in place.
    setY(primaryText.getFont().getHeight() + 2);    
  }

  public final int getEchoMode() {
    return echoMode;
  }

  public final void setEchoMode(int echoMode) {
    this.echoMode = echoMode;
  }

  public final int getMaxLength() {
    return maxLength;
  }

  public final boolean hasCommand() {
    // Text boxes always count as actionable, so they get the selection highlight and respond to
    // fire.
    if (textBox) {
      return true;
    }

    return super.hasCommand();
  }

  public final void setMaxLength(int maxLength) {
    this.maxLength = maxLength;
  }

  public final void setSecondaryText(String text, Font font, Integer optWidth, int color) {
    // Each call builds a new wrapper. A given width wraps the text to it. Otherwise the width of
    // the whole string keeps it on one line, and 4 pixels are added.
    this.secondaryText = new TextWrapper();
    secondaryText.setText(text);
    if (font != null) {
      secondaryText.setFont(font);
    }
    if (optWidth != null) {
      secondaryText.layout(optWidth.intValue(), true);
    } else {
      int stringWidth = secondaryText.getFont().stringWidth(text);
      secondaryText.layout(stringWidth, true);
      // Extra space.
      secondaryText.setWidth(secondaryText.getWidth() + 4);
    }
    // Code 2 is not a vertical code that paint handles, so secondary text follows the primary
    // text's vertical position.
    secondaryAlignY = 2;
    secondaryColor = new Integer(color);
  }

  public ImageTextItem(boolean playing, boolean paused, boolean stopped, boolean repeating, boolean shuffling) {
    this.playing = playing;
    this.paused = paused;
    this.stopped = stopped;
    this.repeating = repeating;
    this.shuffling = shuffling;
    // The status-icon row starts with an empty text and left image alignment. The flags are fixed
    // here and have no setters.
    this.imageAlignX = 2;
  }

  /**
   * Affects later paints only. It does not change the layout computed by refresh.
   */
  public final void setIconOffset(int iconOffset) {
    this.iconOffset = iconOffset;
  }

}
