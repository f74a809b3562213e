/*
 * Draws a vertical selection wheel that slides in from the left edge, with the selected row pushed
 * right and animated arrows above and below. All state is static and shared: setMode picks which
 * list feeds the rows and saves or restores the selection, and update advances the slide, spin and
 * bob timers. paint reads those values to position the rows. wrapIndex, itemCount and currentItem
 * map the selection onto the list for the current mode, so buildItems must run before mode 0 is
 * used.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WheelMenu {
	private static int savedSelection;
	public static int selection;
	public static boolean shown;
	public static boolean sliding;
	public static boolean spinning;
	private static int slideTimer;
	private static int spinTimer;
	private static int bobPhase;
	private static int yOffset;
	private static int spinOffset;
	private static int rowHeight;
	public static int spinDirection;
	private static TextFont font = GameCanvas.menuFont;
	public static int mode;
	private static int wobblePhase;
	public static int xOffset;
	private static int[] items;
	private int blinkCounter = 0;

	/**
	 * Builds the list only once. With flags[2] set it holds two 0 entries followed by the four
	 * fixed ids, six in all; otherwise five.
	 */
	public static void buildItems() {
		if (items != null) {
			return;
		} else {
			Vector list = new Vector();
			if (GameCanvas.flags[2]) {
				list.addElement(new Integer(0));
			}

			if (GameCanvas.flags[2]) {
				list.addElement(new Integer(0));
			} else {
				list.addElement(new Integer(570360287));
			}

			list.addElement(new Integer(570360291));
			list.addElement(new Integer(570360290));
			list.addElement(new Integer(570360289));
			list.addElement(new Integer(570360293));
			items = new int[list.size()];

			for (int i = 0; i < items.length; ++i) {
				items[i] = (Integer) list.elementAt(i);
			}

		}
	}

	public static void flush() {
		GameCanvas.dirty = true;
		GameCanvas.dirty = false;
	}

	public static void update(int deltaTime) {
		if (sliding) {
			slideTimer += deltaTime;
			if (slideTimer >= 200) {
				slideTimer = 0;
				sliding = false;
				// Finishing a slide while hidden also cancels any spin in progress.
				if (!shown) {
					spinTimer = 0;
					spinOffset = 0;
					spinning = false;
				}
			}
		}

		if (spinning) {
			spinTimer += deltaTime;
			if (spinTimer >= 500) {
				spinTimer = 0;
				spinning = false;
				spinOffset = 0;
				// After a completed spin the switch below runs with spinTimer at 0, so the offset
				// is computed for time zero.
				wobblePhase = 0;
			} else {
				xOffset = GameCanvas.lerp(0, GameCanvas.toFixed(12), spinTimer, 500);
			}

			switch (spinDirection) {
				case 0:
					// Direction 0 moves rows down by up to one rowHeight over 500 ms, and
					// direction 1 moves them up.
					spinOffset = GameCanvas.toInt(GameCanvas.interpolateFixed(spinTimer, 500, 90, rowHeight));
					break;
				case 1:
					spinOffset = -GameCanvas.interpolate(spinTimer, 500, 90, rowHeight);
			}
		} else {
			wobblePhase += deltaTime;
			wobblePhase &= 0x3FF;
			// At rest the selected row keeps a small horizontal wobble added to its 12-pixel push.
			xOffset = GameCanvas.interpolate(wobblePhase, 1023, 360, 2);
			xOffset += GameCanvas.toFixed(12);
		}

		bobPhase += deltaTime;
		bobPhase &= 0x3FF;
		yOffset = GameCanvas.interpolate(bobPhase, 1023, 360, 4);
	}

	final void paint(Graphics g) {
		int xPos;
		if (sliding) {
			if (shown) {
				GameCanvas.ease(0, 28, slideTimer);
				xPos = GameCanvas.ease(0, 24, slideTimer);
			} else {
				xPos = GameCanvas.lerp(24, 0, slideTimer, 200);
			}
			// xPos runs from 0 to 24 during the slide, so the wheel is drawn from 24 pixels off
			// the left edge (-24) to its resting position (0).
			this.paintWheel(g, -(24 - xPos), 0);
		} else if (shown && !sliding) {
			this.paintWheel(g, 0, 0);
		}

	}

	private void paintWheel(Graphics g, int xPos, int yPos) {
		drawFrame(g, 35, xPos, 60);
		// Two 30-pixel rows fill the 60-pixel frame. The loops draw three rows, so the third
		// scrolls into view during a spin.
		rowHeight = 30;
		int rowY = 35;
		int prevItem = 0;
		if (spinning) {
			switch (spinDirection) {
				case 0:
					// Spinning down starts one row higher with the row before the selection.
					// Spinning up starts two rows back at the normal top.
					rowY = 35 - rowHeight;
					prevItem = wrapIndex(selection, 1);
					break;
				case 1:
					prevItem = wrapIndex(selection, 2);
			}
		} else {
			prevItem = wrapIndex(selection, 1);
		}

		g.setClip(0, 35, GameCanvas.screenWidth(), 60);
		switch (mode) {
			case 0:
				// Draw the previous, selected and next entries of the wheel
				for (int itemIndex = prevItem; itemIndex < prevItem + 2 + 1; ++itemIndex) {
					// The modulo wraps past the end; with 5 items, a prevItem of 4 draws entries
					// 4, 0 and 1.
					int itemListIndex = itemIndex % itemCount();
					String s = GameCanvas.getText(items[itemListIndex]);
					int textX = xPos - 6 + 12;
					int textY = spinOffset + rowY + (rowHeight >> 1) - (font.height() >> 1);
					if (itemListIndex == selection) {
						textX += GameCanvas.fromFixed(xOffset);
					}

					int blinkingItem = 1;
					if (GameCanvas.flags[2]) {
						blinkingItem = 2;
					}

					if (GameCanvas.flags[0]) {
						// blinkCounter advances once per drawn row, three times a frame, and the
						// blinking entry appears only during the upper half of its 0..20 cycle.
						if (itemListIndex != blinkingItem || this.blinkCounter > 10) {
							font.drawString(g, s, textX, textY);
						}

						++this.blinkCounter;
						if (this.blinkCounter > 20) {
							this.blinkCounter = 0;
						}
					} else {
						font.drawString(g, s, textX, textY);
					}

					rowY += rowHeight;
				}
				ArrowRenderer.enabled = true;
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9: {
				// These modes always show the two dialog entries at fixed rows, starting 5 pixels
				// above the first row's top.
				int rowTop = rowY + (rowHeight >> 1);
				rowTop -= 20;

				for (int itemListIndex = 0; itemListIndex < 2; ++itemListIndex) {
					int textX = xPos - 6 + 12;
					int textY = rowTop + (rowHeight >> 1);
					int textId = 0;
					switch (mode) {
						case 2:
						case 3:
						case 6:
						case 7:
						case 8:
						case 9:
							textId = GameCanvas.dialogItems[itemListIndex];
							break;
						case 4:
							textId = GameCanvas.listItems[itemListIndex];
					}

					String text = GameCanvas.getText(textId);
					int drawX;
					if (itemListIndex == selection) {
						drawX = textX + GameCanvas.fromFixed(xOffset);
					} else {
						drawX = xPos - 6 + 12;
						textY = rowTop + (rowHeight >> 1);
					}

					font.drawString(g, text, drawX, textY);
					rowTop += rowHeight;
				}
				break;
			}
			case 4:
				for (int itemIndex = prevItem; itemIndex < prevItem + 2 + 1; ++itemIndex) {
					int i = itemIndex % itemCount();
					String text = GameCanvas.getText(GameCanvas.listItems[i]);
					int textX = xPos - 6 + 12;
					int textY = spinOffset + rowY + (rowHeight >> 1) - (font.height() >> 1);
					if (i == selection) {
						textX += GameCanvas.fromFixed(xOffset);
					}

					font.drawString(g, text, textX, textY);
					rowY += rowHeight;
				}
				break;
			default:
				break;
		}

		g.setClip(0, 0, GameCanvas.screenWidth(), GameCanvas.screenHeight());
		if (!sliding) {
			// The arrows bob in opposite directions because yOffset is subtracted from one and
			// added to the other.
			ArrowRenderer.draw(g, 1, xPos - 6 + 15 - 4, 91 - yOffset);
			ArrowRenderer.draw(g, 0, xPos - 6 + 15 - 4, 30 + yOffset);
		}

	}

	/**
	 * Steps backward delta times, wrapping to the last entry. With 5 items, index 0 and delta 2
	 * give 4 and then 3.
	 */
	public static int wrapIndex(int index, int delta) {
		int count = itemCount();

		for (int i = 0; i < delta; ++i) {
			--index;
			if (index < 0) {
				index = count - 1;
			}
		}

		return index;
	}

	/**
	 * Modes not listed return 0.
	 */
	public static int itemCount() {
		int count = 0;
		switch (mode) {
			case 0:
				count = items.length;
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
				count = 2;
				break;
			case 4:
				count = GameCanvas.listItems.length;
		}

		return count;
	}

	public static int currentItem() {
		int itemIndex = selection % itemCount();
		int curItem = 0;
		switch (mode) {
			case 0:
				curItem = items[itemIndex];
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
				curItem = GameCanvas.dialogItems[itemIndex];
				break;
			case 4:
				curItem = GameCanvas.listItems[itemIndex];
		}

		return curItem;
	}

	/**
	 * Opening a dialog mode stores the main selection and restores it on return to mode 0 or 4.
	 * Switching between two dialog modes stores the dialog selection instead.
	 */
	public static void setMode(int newMode) {
		mode = newMode;
		switch (mode) {
			case 0:
			case 4:
				selection = savedSelection;
				break;
			case 1:
			case 2:
			case 3:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
				savedSelection = selection;
				selection = 0;
				break;
			default:
				savedSelection = selection;
		}

	}

	/**
	 * Draws a black tab whose 24-pixel body is flanked by rows of 23 and 22 pixels, stepping in
	 * its right corners. The left edge is contentX minus 6, and yOffset is the top of the body.
	 */
	public static void drawFrame(Graphics g, int yOffset, int contentX, int contentHeight) {
		g.setColor(0);
		g.fillRect(contentX - 6, yOffset - 2, 22, 1);
		g.fillRect(contentX - 6, yOffset - 1, 23, 1);
		g.fillRect(contentX - 6, yOffset, 24, contentHeight);
		g.fillRect(contentX - 6, yOffset + contentHeight, 23, 1);
		g.fillRect(contentX - 6, yOffset + contentHeight + 1, 22, 1);
	}
}
