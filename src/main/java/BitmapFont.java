import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
   private Font sysFont;
   private int fontColor;
   private int baseline;
   private boolean shadow;
   private int yOffset;
   private int height;
   private int spacing;
   private SpriteSheet spriteSheet;
   private int numGlyphs;
   private int[] glyphCodes;
   private int[] glyphLookup;
   private short[] srcX;
   private short[] srcY;
   private byte[] glyphWidths;
   private byte[] glyphHeights;
   private byte[] offsetX;
   private byte[] offsetY;
   private byte[] advances;
   private byte[] specialWidths;
   private byte[] specialAdvances;

   static {
      "\u010d\u010c\u017e\u017d\u016f\u016e\u0159\u0158\u00e9\u00c9\u00e0\u00c0\u00f3\u00d3\u00e7\u00c7\u00e3\u00c3\u00e1\u00c1\u00fa\u00da\u00ed\u00cd\u00f1\u00d1\u00e2\u00c2\u00ea\u00ca\u00ee\u00ce\u00f4\u00d4\u00fb\u00db\u00f6\u00d6\u00e8\u00c8\u00f2\u00d2\u00fc\u00dc\u00e4\u00c4\u00f5\u00d5\u00f9\u00d9\u00ec\u00cc"
            .toCharArray();
   }

   public BitmapFont(long spec){
      int imageId;
      // A high word of -1 selects a system font; the low bits pack face, style, size, color and padding.
      if((imageId = (int)(spec >>> 32)) == -1){
         this.sysFont = Font.getFont((int)(spec & 96L), (int)(spec & 7L), (int)(spec & 24L));
         this.fontColor = (int)((spec & 0xffffff0000L) >> 16);
         this.yOffset = (int)(spec >> 12 & 15L);
         int padding = (int)(spec >> 8 & 15L);
         this.shadow = (spec & 128L) != 0L;
         this.height = this.sysFont.getHeight() + padding + this.yOffset;
         this.baseline = this.sysFont.getBaselinePosition() + this.yOffset;
         this.sysFont.charWidth('W');
      } else {
         this.load(imageId, (int)spec);
      }
   }

   private void load(int imageId, int dataId) {
      try{
         this.spriteSheet = new SpriteSheet(ImageLoader.loadImage(imageId));
         DataInputStream stream;
         (stream = new DataInputStream(ResourceArchive.openResource(dataId))).readUnsignedByte();
         stream.readUnsignedByte();
         stream.readUnsignedByte();
         stream.readUnsignedByte();
         this.baseline = stream.readUnsignedByte();
         this.height = stream.readUnsignedByte();
         this.spacing = stream.readByte();
         stream.readByte();
         int glyphCount = stream.readUnsignedShort();
         int specialCount = stream.readUnsignedShort();
         this.numGlyphs = glyphCount + specialCount;
         this.glyphCodes = new int[this.numGlyphs];
         this.glyphLookup = new int[this.numGlyphs];
         this.srcX = new short[glyphCount];
         this.srcY = new short[glyphCount];
         this.glyphWidths = new byte[glyphCount];
         this.glyphHeights = new byte[glyphCount];
         this.offsetX = new byte[glyphCount];
         this.offsetY = new byte[glyphCount];
         this.advances = new byte[glyphCount];
         this.specialWidths = new byte[specialCount];
         this.specialAdvances = new byte[specialCount];
         char[] glyphChars = stream.readUTF().toCharArray();

         int index;
         for(index = 0; index < glyphCount; ++index) {
            this.srcX[index] = stream.readShort();
            this.srcY[index] = stream.readShort();
            this.glyphWidths[index] = stream.readByte();
            this.glyphHeights[index] = stream.readByte();
            this.offsetX[index] = stream.readByte();
            this.offsetY[index] = stream.readByte();
            this.advances[index] = stream.readByte();
            stream.readByte();
         }

         char[] specialChars = stream.readUTF().toCharArray();

         for(index = 0; index < specialCount; ++index) {
            this.specialWidths[index] = stream.readByte();
            this.specialAdvances[index] = stream.readByte();
         }

         stream.close();
         int specialIndex = 0;
         index = 0;

         // Merge both sorted character lists; positive lookups are glyphs, negative are special widths.
         for(int merged = 0; merged < this.numGlyphs; ++merged) {
            if (specialIndex == specialCount || index < glyphCount && glyphChars[index] < specialChars[specialIndex]) {
               this.glyphLookup[merged] = index + 1;
               this.glyphCodes[merged] = glyphChars[index++];
            } else {
               this.glyphLookup[merged] = -specialIndex - 1;
               this.glyphCodes[merged] = specialChars[specialIndex++];
            }
         }
      } catch (Exception e){
         ;
      }
   }

   private int findGlyph(char ch) {
      int found;
      return (found = Delay.search(this.glyphCodes, ch, -1, this.numGlyphs - 1)) >= 0? this.glyphLookup[found] : 0;
   }

   public final int getHeight() {
      return this.height;
   }

   public final int stringWidth(String text) {
      int length = text.length();
      if(this.sysFont != null) {
         return this.sysFont.substringWidth(text, 0, length);
      } else {
         int width = 0;
         if(text != null) {
            for(int index = 0; index < length; ++index) {
               width += this.getCharWidth(text.charAt(index));
            }
         }

         return width;
      }
   }

   private int getCharWidth(char ch) {
      if(this.sysFont != null) {
         return this.sysFont.charWidth(ch);
      } else if(ch == 1) {
         return 0;
      } else if(ch == 2) {
         return 1;
      } else {
         int width = 0;
         int glyph;
         if((glyph = this.findGlyph(ch)) > 0) {
            width = this.advances[glyph - 1] + this.spacing;
         } else if(glyph < 0) {
            width = this.specialAdvances[-1 - glyph];
         }

         return width;
      }
   }

   private int measureChars(char[] chars, int offset, int length) {
      int width = 0;

      for(int end = offset + length; offset < end; ++offset) {
         width += this.getCharWidth(chars[offset]);
      }

      return width;
   }

   public final void drawString(Graphics g, String text, int x, int y) {
      this.drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 20);
   }

   public final void drawCentered(Graphics g, String text, int x, int y) {
      this.drawCharsClipped(g, text.toCharArray(), 0, text.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
   }

   public final void drawText(Graphics g, char[] chars, int x, int y) {
      this.drawCharsClipped(g, chars, 0, chars.length, x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), 17);
   }

   public final void drawCharsClipped(Graphics g, char[] chars, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
      Background.pushClip(g);

      try {
         int drawY = y + this.yOffset;
         int textWidth;
         if(this.sysFont != null) {
            textWidth = this.measureChars(chars, offset, length);
            if((anchor & 1) > 0) {
               x -= textWidth >> 1;
            } else if((anchor & 8) > 0) {
               x -= textWidth;
            }

            if((anchor & 32) > 0) {
               drawY -= this.height;
            }

            if((anchor & 64) > 0) {
               drawY -= this.baseline;
            } else if((anchor & 2) > 0) {
               drawY -= this.height >> 1;
            }

            g.setFont(this.sysFont);
            if(this.shadow) {
               int color = g.getColor();
               g.setColor(0);
               g.drawChars(chars, offset, length, x + 1, drawY + 1, 20);
               g.setColor(this.fontColor != 16777214? this.fontColor : color);
            } else if(this.fontColor != 16777214) {
               g.setColor(this.fontColor);
            }

            g.drawChars(chars, offset, length, x, drawY, 20);
         } else {
            textWidth = this.measureChars(chars, offset, length);
            if((anchor & 1) != 0) {
               x -= textWidth >> 1;
            } else if((anchor & 8) != 0) {
               x -= textWidth;
            }

            if((anchor & 32) != 0) {
               drawY -= this.height;
            } else if((anchor & 64) != 0) {
               drawY -= this.baseline;
            } else if((anchor & 2) > 0) {
               drawY -= this.height >> 1;
            }

            for(int end = offset + length; offset < end; ++offset) {
               if(chars[offset] != '\u0001') {
                  if(chars[offset] == '\u0002') {
                     ++x;
                  } else {
                     int glyph;
                     if((glyph = this.findGlyph(chars[offset])) > 0) {
                        glyph -= 1;
                        byte glyphWidth = this.glyphWidths[glyph];
                        byte glyphHeight = this.glyphHeights[glyph];
                        byte glyphOffsetX = this.offsetX[glyph];
                        byte glyphOffsetY = this.offsetY[glyph];
                        byte advance = this.advances[glyph];
                        int glyphX = x + glyphOffsetX;
                        int glyphY = drawY + glyphOffsetY;
                        int left = Math.max(glyphX, clipX);
                        int top = Math.max(glyphY, clipY);
                        // A negative clip size means the glyph is not limited on that axis.
                        int visibleWidth = (clipWidth < 0? glyphX + glyphWidth : Math.min(glyphX + glyphWidth, clipX + clipWidth)) - left;
                        int visibleHeight = (clipHeight < 0? glyphY + glyphHeight : Math.min(glyphY + glyphHeight, clipY + clipHeight)) - top;
                        if(visibleWidth > 0 && visibleHeight > 0) {
                           g.setClip(left, top, visibleWidth, visibleHeight);
                           this.spriteSheet.draw(g, x + glyphOffsetX - this.srcX[glyph], drawY + glyphOffsetY - this.srcY[glyph]);
                        }

                        x += advance + this.spacing;
                     } else if(glyph < 0) {
                        x += this.specialAdvances[-1 - glyph];
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         ;
      }

      Background.popClip(g);
   }

   public final char[][] wrapText(String text, int maxWidth) {
      int lineStart = 0;
      int lineWidth = 0;
      int breakPos = 0;
      int pos = 0;
      int length = text.length();
      StringBuffer starts = new StringBuffer(200);
      StringBuffer lengths = new StringBuffer(200);
      StringBuffer widths = new StringBuffer(200);
      char[] chars = text.toCharArray();

      while(pos < length) {
         char ch;
         switch(ch = chars[pos]) {
         case '\u0003':
         case '\u000b':
         case '\f':
            if (lineWidth == 0) {
               ++pos;
               continue;
            }
         case ' ':
            breakPos = pos;
            break;
         case '\n':
            starts.append((char)lineStart);
            lengths.append((char)(pos - lineStart));
            widths.append((char)lineWidth);
            lineWidth = 0;
            breakPos = lineStart = ++pos;
            continue;
         }

         int prevWidth = lineWidth;
         if((lineWidth += this.getCharWidth(ch)) >= maxWidth) {
            starts.append((char)lineStart);
            widths.append((char)(lineStart == breakPos? prevWidth : this.measureChars(chars, lineStart, breakPos - lineStart)));
            if(lineStart == breakPos) {
               lengths.append((char)(pos - lineStart));
               breakPos = pos;
               lineWidth = this.getCharWidth(ch);
            } else {
               lengths.append((char)(breakPos - lineStart));
               if (chars[breakPos] == ' ') {
                  ++breakPos;
               }

               lineWidth = this.measureChars(chars, breakPos, pos + 1 - breakPos);
            }

            lineStart = breakPos;
         }

         ++pos;
      }

      if(length - lineStart > 0) {
         starts.append((char)lineStart);
         lengths.append((char)(length - lineStart));
         widths.append((char)this.measureChars(chars, lineStart, length - lineStart));
      }

      return new char[][]{chars, starts.toString().toCharArray(), lengths.toString().toCharArray(), widths.toString().toCharArray()};
   }
}
