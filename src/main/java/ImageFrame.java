/*
 * Wraps one MIDP image together with a packed int that holds its width, height and eight presence
 * flags, and draws it whole, as a horizontal slice, or through a DirectGraphics transform.
 * Constructors and load() fill the image and set flags; clearFlag() drops the image once no flag
 * remains, which isEmpty() then reports. Every draw path ends in Graphics.drawImage or in
 * drawClipped, which moves the point for the anchor, narrows the clip to the slice, draws and puts
 * the caller's clip back. A DirectGraphics wrapper is cached in static fields and shared by all
 * instances.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageFrame {
  private Image image;
  // width in bits 0-11, height in bits 12-23, flags in bits 24-31
  private int packedState;
  /**
   * Built from cachedGraphics by DirectUtils and rebuilt whenever drawClipped receives a different
   * Graphics object.
   */
  private static DirectGraphics directGraphics = null;
  private static Graphics cachedGraphics = null;
  
  public final int getWidth() {
    return this.packedState & 0xfff;
  }
  
  public final int getHeight() {
    // Masks bits 12-23 and shifts them down, so a packed value of (20 << 12) | 100 reads back as
    // height 20.
    return (this.packedState & 0xfff000) >>> 12;
  }
  
  /**
   * Overwrites the whole packed word, so any flags set earlier are lost; flags must be set after
   * this call, and sizes must stay below 4096 or they spill into the next field.
   */
  private void setSize(final int w, final int h) {
    this.packedState = (w | (h << 12));
  }
  
  /**
   * Flag numbers 0-7 select bits 24-31; flag 3, for example, sets bit 27.
   */
  private void setFlag(final int flag) {
    this.packedState |= 1 << (flag + 24);
  }
  
  public final boolean isFlagSet(final int flag) {
    if ((this.packedState & 1 << (flag + 24)) != 0) {
      return true;
    }
    return false;
  }
  
  /**
   * True when at least one of the eight flag bits is set, whatever the size fields hold.
   */
  public final boolean hasFlags() {
    if ((this.packedState & 0xff000000) != 0x0) {
      return true;
    }
    return false;
  }
  
  protected ImageFrame() {
  }
  
  /**
   * Takes the given image as is and marks it present with flag 0.
   */
  protected ImageFrame(final Image image) {
    this.image = image;
    this.setSize(image.getWidth(), image.getHeight());
    this.setFlag(0);
  }
  
  protected ImageFrame(final byte[] data) {
    this.load(data, 0);
  }
  
  /**
   * Calls load once per set bit, from bit 7 down to bit 0; only the first call decodes the bytes,
   * and later calls just add their flag.
   */
  protected ImageFrame(final byte[] data, final int flags) {
    for (int flag = 7; flag >= 0; --flag) {
      if ((flags & 1 << flag) != 0x0) {
        this.load(data, flag);
      }
    }
  }
  
  /**
   * Copies the top-left width-by-height pixels of the base image into a new RGB image with alpha,
   * using width as the row stride.
   */
  protected ImageFrame(final ImageFrame base, final int flags, final int width, final int height) {
    this.setSize(width, height);
    this.setFlag(0);
    final int[] array = new int[width * height];
    base.image.getRGB(array, 0, this.getWidth(), 0, 0, width, height);
    this.image = Image.createRGBImage(array, width, height, true);
  }
  
  /**
   * Decodes the bytes only while no image is held, so repeat calls with other states reuse the
   * first decoded image and merely set that state's flag.
   */
  public final void load(final byte[] imageBytes, final int imageState) {
    if (this.image == null) {
      this.image = Image.createImage(imageBytes, 0, imageBytes.length);
      this.setSize(this.image.getWidth(), this.image.getHeight());
    }
    
    this.setFlag(imageState);
  }
  
  /**
   * Clearing the last remaining flag releases the image, after which isEmpty() returns true and
   * the draw methods have no image to draw.
   */
  public final void clearFlag(final int imageState) {
    this.packedState &= ~(1 << (imageState + 24));
    
    if (!this.hasFlags()) {
      this.image = null;
    }
  }
  
  public final boolean isEmpty() {
    if (this.image == null) {
      return true;
    }
    return false;
  }
  
  public final void draw(final Graphics g, final int x, final int y) {
    this.drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, 0);
  }
  
  public final void drawRotated(final Graphics g, final int x, final int y, final int transform) {
    this.drawTransformed(g, x, y, Graphics.TOP | Graphics.LEFT, transform);
  }
  
  public final void drawAnchored(final Graphics g, final int x, final int y, final int anchor) {
    this.drawTransformed(g, x, y, anchor, 0);
  }
  
  /**
   * A zero transform goes straight to Graphics.drawImage with the caller's anchor; any other value
   * is routed through drawClipped over the full image.
   */
  public final void drawTransformed(final Graphics g, final int x, final int y, final int anchor, final int transform) {
    if (transform != 0) {
      drawClipped(g, image, 0, 0, getWidth(), getHeight(), transform, x, y, anchor);
    } else {
      g.drawImage(this.image, x, y, anchor);
    }
  }
  
  /**
   * Draws a vertical strip of the image, starting at column srcX and always from row 0, with its
   * top-left corner at the destination point.
   */
  public final void drawRegion(final Graphics g, final int srcX, final int width, final int height, final int dstX, final int dstY) {
    drawClipped(g, this.image, srcX, 0, width, height, 0, dstX, dstY, Graphics.TOP | Graphics.LEFT);
  }
  
  /**
   * Converts the anchor into a top-left point, then either draws the whole image directly or
   * limits the clip to the requested source rectangle placed at that point. Exceptions are printed
   * and swallowed, so a failed draw leaves nothing on screen.
   */
  private static void drawClipped(Graphics g, final Image img, int x_src, int y_src, int width_src, int height_src, final int transform, int x_dest, int y_dest, final int anchor) {
    try {
      int anchorWidth = width_src;
      int anchorHeight = height_src;
      
      // Transforms 4 to 7 lay the region on its side, so the anchor is measured with width and
      // height exchanged.
      if (transform > 3) {
        anchorWidth = height_src;
        anchorHeight = width_src;
      }
      
      // Any other anchor is treated as TOP | LEFT.
      switch (anchor) {
        case Graphics.TOP | Graphics.RIGHT -> x_dest -= anchorWidth;
        // Moves left by half the width rounded down; a 31-pixel-wide region shifts 15 pixels.
        case Graphics.TOP | Graphics.HCENTER -> x_dest -= anchorWidth >> 1;
        case Graphics.BOTTOM | Graphics.RIGHT -> {
          x_dest -= anchorWidth;
          y_dest -= anchorHeight;
        }
        case Graphics.BOTTOM | Graphics.LEFT -> y_dest -= anchorHeight;
        case Graphics.BOTTOM | Graphics.HCENTER -> {
          x_dest -= anchorWidth >> 1;
          y_dest -= anchorHeight;
        }
        case Graphics.VCENTER | Graphics.HCENTER -> {
          x_dest -= anchorWidth >> 1;
          y_dest -= anchorHeight >> 1;
        }
        case Graphics.VCENTER | Graphics.LEFT -> y_dest -= anchorHeight >> 1;
        case Graphics.VCENTER | Graphics.RIGHT -> {
          x_dest -= anchorWidth;
          y_dest -= anchorHeight >> 1;
        }
      }
      
      if (transform != 0) {
             int d_height_src = height_src, d_width_src = width_src, d_y_src = 0, d_x_src = x_src;
             // Reuses the cached DirectGraphics while the same Graphics is passed in, avoiding a
             // new lookup on every draw.
             if (directGraphics == null || cachedGraphics != g) {
                 cachedGraphics = g;
                 directGraphics = DirectUtils.getDirectGraphics(g);
             }
             int d_flip = transform;
             // Each case picks the manipulation value passed to DirectGraphics and where the
             // wanted region lies inside the transformed image; in case 2 an image 100 wide with
             // x_src 30 and width 10 gives d_x_src 100 - 10 - 30 = 60.
             switch (transform) {
                 case 1: {
                     d_flip = 16384;
                     d_y_src = img.getHeight() - d_height_src;
                     break;
                 }
                 case 6: {
                     d_flip = 90;
                     d_x_src = 0;
                     d_y_src = img.getWidth() - x_src - d_width_src;
                     break;
                 }
                 case 2: {
                     d_flip = 8192;
                     d_x_src = img.getWidth() - d_width_src - x_src;
                     break;
                 }
                 case 3: {
                     d_flip = 180;
                     d_x_src = img.getWidth() - d_width_src - x_src;
                     d_y_src = img.getHeight() - d_height_src;
                     break;
                 }
                 case 7: {
                     d_flip = 8282;
                     d_x_src = img.getHeight() - d_height_src;
                     d_y_src = img.getWidth() - d_width_src - x_src;
                     break;
                 }
                 case 4: {
                     d_flip = 8462;
                     d_x_src = 0;
                     d_y_src = x_src;
                     break;
                 }
                 case 5: {
                     d_flip = 270;
                     d_x_src = img.getHeight() - d_height_src;
                     d_y_src = x_src;
                     break;
                 }
             }
             // The on-screen box of a region under transforms 4 to 7 is height_src wide and
             // width_src tall.
             if (transform > 3) {
                 final int d_swap = d_width_src;
                 d_width_src = d_height_src;
                 d_height_src = d_swap;
             }
             int clipX = g.getClipX();
             int clipY = g.getClipY();
             int clipWidth = g.getClipWidth();
             int clipHeight = g.getClipHeight();
             int clippedX = x_dest;
             int clippedY = y_dest;
             int clippedWidth = d_width_src;
             int clippedHeight = d_height_src;
             // Draws only when the destination box overlaps the current clip; otherwise nothing
             // happens.
             if (x_dest < clipX + clipWidth && y_dest < clipY + clipHeight && x_dest + clippedWidth > clipX && y_dest + clippedHeight > clipY) {
                 // Taken when only part of the image is wanted, which needs a narrowed clip so the
                 // rest of the transformed image is hidden.
                 if (d_x_src != 0 || d_y_src != 0 || d_width_src < img.getWidth() || d_height_src < img.getHeight()) {
                     if (x_dest < clipX) {
                         clippedWidth = d_width_src + x_dest - clipX;
                         clippedX = clipX;
                     }
                     if (y_dest < clipY) {
                         clippedHeight = d_height_src + y_dest - clipY;
                         clippedY = clipY;
                     }
                     if (clippedX + clippedWidth > clipX + clipWidth) {
                         clippedWidth = clipX + clipWidth - clippedX;
                     }
                     if (clippedY + clippedHeight > clipY + clipHeight) {
                         clippedHeight = clipY + clipHeight - clippedY;
                     }
                     g.setClip(clippedX, clippedY, clippedWidth, clippedHeight);
                     g.clipRect(clippedX, clippedY, clippedWidth, clippedHeight);
                     // Shifts the whole transformed image back by the region's offset so that the
                     // region itself lands at the destination point.
                     directGraphics.drawImage(img, x_dest - d_x_src, y_dest - d_y_src, Graphics.TOP | Graphics.LEFT, d_flip);
                     // Restores the caller's clip so later drawing is not limited to this region.
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     g.clipRect(clipX, clipY, clipWidth, clipHeight);
                 }
                 else {
                     g.setClip(clipX, clipY, clipWidth, clipHeight);
                     g.clipRect(clipX, clipY, clipWidth, clipHeight);
                     directGraphics.drawImage(img, x_dest, y_dest, Graphics.TOP | Graphics.LEFT, d_flip);
                 }
             }
      }
      else if (x_src == 0 && width_src >= img.getWidth() && height_src >= img.getHeight()) {
        // Taken when the request covers the whole image from column 0, so no clipping is needed.
        g.drawImage(img, x_dest, y_dest, Graphics.TOP | Graphics.LEFT);
      }
      else {
        // Draws a column slice under a narrowed clip; with image width 100, x_src 30, width 10,
        // destination (5, 5) and a clip of (0, 0, 240, 320), the clip becomes (5, 5, 10, h) and
        // the image is drawn at x = -25, so columns 30-39 appear at 5-14.
        int clipX_1 = g.getClipX();
        int clipY_1 = g.getClipY();
        int clipWidth_1 = g.getClipWidth();
        int clipHeight_1 = g.getClipHeight();
        int clippedX_1 = x_dest;
        int clippedY_1 = y_dest;
        int clippedWidth_1 = width_src;
        int clippedHeight_1 = height_src;
        if (x_dest < clipX_1 + clipWidth_1 && y_dest < clipY_1 + clipHeight_1 && x_dest + width_src > clipX_1 && y_dest + height_src > clipY_1) {
          if (clippedX_1 < clipX_1) {
            clippedWidth_1 = width_src + clippedX_1 - clipX_1;
            clippedX_1 = clipX_1;
          }
          if (clippedY_1 < clipY_1) {
            clippedHeight_1 = height_src + clippedY_1 - clipY_1;
            clippedY_1 = clipY_1;
          }
          if (clippedX_1 + clippedWidth_1 > clipX_1 + clipWidth_1) {
            clippedWidth_1 = clipX_1 + clipWidth_1 - clippedX_1;
          }
          if (clippedY_1 + clippedHeight_1 > clipY_1 + clipHeight_1) {
            clippedHeight_1 = clipY_1 + clipHeight_1 - clippedY_1;
          }
          g.setClip(clippedX_1, clippedY_1, clippedWidth_1, clippedHeight_1);
          g.clipRect(clippedX_1, clippedY_1, clippedWidth_1, clippedHeight_1);
          // y_src plays no part here, so the slice always begins at the image's top row.
          g.drawImage(img, x_dest - x_src, y_dest, Graphics.TOP | Graphics.LEFT);
          g.setClip(clipX_1, clipY_1, clipWidth_1, clipHeight_1);
        }
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }
}
