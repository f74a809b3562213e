/*
 * Draws a menu panel that slides in from the left edge and rotates through its items, and keeps
 * all of its animation and selection state in static fields. preload builds the three panel pieces
 * (top, repeated body, bottom) and, when Screen.alphaBlending is set, translucent ARGB copies of
 * them. reset builds the main item list, and setPage chooses which list is shown. Each frame,
 * update advances the slide, rotation, arrow wobble and pulse timers; draw then uses those values
 * through paintMenu, which lays out the text rows and the two arrows. preload must run before
 * draw, and reset must run before the 0x10000 page is counted or painted, because both read fields
 * that stay null until then.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * All state is static and shared. draw paints only while an open/close slide runs or while open
 * is set; otherwise it draws nothing.
 */
public final class SpinnerMenu
{
	/**
	 * Time into the current open/close slide, from 0 up to just under 200; update sets it back to
	 * 0 when the slide ends.
	 */
	private static int slideTimer;

	/**
	 * Index into the current page's items; paintMenu and selectedId wrap it with % getItemCount.
	 */
	public static int selectedIndex;

	public static boolean  open;

	public static boolean sliding;
	public static boolean scrolling;

	/**
	 * Time into the current rotation, from 0 up to just under 500.
	 */
	private static int rotateTimer;
	/**
	 * arrowPhase and pulseTimer wrap at 1024 through & 0x3ff, so their waves repeat with no jump.
	 */
	private static int arrowPhase;
	private static int animPulsePhase;
	private static int pulseTimer;

	/** Vertical scroll animation offset for the menu items. */
	public static int animScrollOffset;

	/**
	 * Only 0 and 1 are handled, both in update and in paintMenu.
	 */
	public static int animDirection;

	/** Determines which items are listed and how many. */
	public static int page;

	/**
	 * Horizontal shift added only to the selected item's text.
	 */
	public static int arrowOffset;
	public static SpriteSheet topBackground;
	public static SpriteSheet bodyBackground;
	private static SpriteSheet bottomBackground;

	/**
	 * Instance fields written by paintMenu: the y of the selected text and the arrow positions
	 * from the last frame painted while not sliding.
	 */
	int selectedY;
	int nextButtonX;
	int nextButtonY;
	int prevButtonX;
	int prevButtonY;

	/**
	 * The pixel arrays are filled only when alphaBlending was set during preload; each holds
	 * frameWidth*frameHeight entries, which matches the scan length drawPixels passes.
	 */
	private static int[] topPixels;
	public static int[] bodyPixels;
	private static int[] bottomPixels;
	private static int[] itemIds;



	/**
	 * Builds the list once; later calls return at once even if Screen.features has changed.
	 * Insertion order is display order, and only entries guarded by features[2] and [0] are
	 * optional.
	 */
	public static void reset()
	{
		// The list is built once, so reset is cheap to call on every entry to the menu.
		if (itemIds != null) return;

		Vector tempVec = new Vector();

		tempVec.addElement(new Integer(570360417));

		// The entries guarded by features[2] and features[0] are optional, which gives 7, 8 or 9
		// items in all.
		if (Screen.features[2])
			tempVec.addElement(new Integer(570360835));

		if (Screen.features[0])
			tempVec.addElement(new Integer(570360838));

		tempVec.addElement(new Integer(570360418));
		tempVec.addElement(new Integer(570360422));
		tempVec.addElement(new Integer(570360419));
		tempVec.addElement(new Integer(570360421));

		tempVec.addElement(new Integer(570360420));

		tempVec.addElement(new Integer(570360424));

		// Each stored int is a string id that paintMenu and selectedId pass to
		// ResourceArchive.getString.
		itemIds = new int[tempVec.size()];

		for (int i = 0; i < itemIds.length; i++)
			itemIds[i] = ((Integer) tempVec.elementAt(i));

	}

	/**
	 * starter 0 loads the top piece, starter 1 the body and bottom, and flag loads all three.
	 * ResourceArchive.discardOnRead stays true for the whole load.
	 */
	public static void preload(int starter, boolean flag)
	{
		// Set around every image load below and cleared at the end, so it is not left on for later
		// reads.
		ResourceArchive.discardOnRead = true;

		if (flag || starter == 0)
			if (topBackground == null)
			{
				// The top piece is cached; release clears it so that the next preload loads it
				// again.
				topBackground = new SpriteSheet(ImageLoader.loadImage(33555475));

				if (Screen.alphaBlending)
				{
					topPixels = new int[topBackground.frameWidth() * topBackground.frameHeight()];
					topBackground.image.getRGB(topPixels, 0, topBackground.frameWidth(), 0, 0, topBackground.frameWidth(), topBackground.frameHeight());

					// Example: an opaque pixel 0xff123456 becomes 0x88000000, black at alpha 0x88,
					// while pixels equal to 0xffff00ff become 0, fully transparent.
					for (int i = 0; i < topPixels.length; i++)
						if (topPixels[i] == 0xffff00ff)//핑크가면
							topPixels[i] = 0;
						else topPixels[i] &= 0x88000000;//아니면
				}
			}

		if (flag || starter == 1)
		{
			if (bodyBackground == null)
				bodyBackground = new SpriteSheet(ImageLoader.loadImage(33555490));

			if (bottomBackground == null)
				bottomBackground = new SpriteSheet(ImageLoader.loadImage(33555463));

			// The body and bottom alpha arrays are rebuilt on every call with starter 1, even when
			// both images are already cached.
			if (Screen.alphaBlending)
			{
				bodyPixels = new int[bodyBackground.frameWidth() * bodyBackground.frameHeight()];
				bodyBackground.image.getRGB(bodyPixels, 0, bodyBackground.frameWidth(), 0, 0, bodyBackground.frameWidth(), bodyBackground.frameHeight());

				// The body keeps no fully transparent pixels; every pixel only has its alpha
				// reduced and its colour cleared.
				for (int i = 0; i < bodyPixels.length; i++)
					bodyPixels[i] &= 0x88000000;

				bottomPixels = new int[bottomBackground.frameWidth() * bottomBackground.frameHeight()];
				bottomBackground.image.getRGB(bottomPixels, 0, bottomBackground.frameWidth(), 0, 0, bottomBackground.frameWidth(), bottomBackground.frameHeight());

				for (int i = 0; i < bottomPixels.length; i++)
					if (bottomPixels[i] == 0xffff00ff)//핑크가면
						bottomPixels[i] = 0;
					else bottomPixels[i] &= 0x88000000;//아니면
			}
		}
		ResourceArchive.discardOnRead = false;
	}

	/**
	 * elapsed is the time passed. The open/close slide lasts 200 units and a rotation lasts 500
	 * units.
	 */
	public static void update(int elapsed)
	{
		if (sliding)
		{
			slideTimer += elapsed;

			// Any overshoot past 200 is discarded rather than carried into the next slide.
			if (slideTimer >= 200)
			{
				slideTimer = 0;
				sliding = false;

				// When a closing slide ends, any rotation begun during it is dropped.
				if (!open)
				{
					rotateTimer = 0;
					animScrollOffset = 0;
					scrolling = false;
				}
			}
		}

		if (scrolling)
		{
			rotateTimer += elapsed;

			// When the rotation ends, arrowPhase restarts so the idle wobble begins at phase 0.
			// While the rotation is running, arrowOffset comes from lerp(0, 12, ...), and the idle
			// branch adds 12 to its wave, so both branches share a base of 12.
			if (rotateTimer >= 500)
			{
				rotateTimer = 0;
				scrolling = false;
				animScrollOffset = 0;

				arrowPhase = 0;
			}
			else arrowOffset = MathUtil.lerp(0, 12, rotateTimer, 500);

			switch (animDirection)
			{
				case 0:
					// itemHeight is whatever the last paintMenu call set (46); before the first
					// paint it is 0.
					animScrollOffset = MainMenu.fromFixed(MainMenu.sineEase(rotateTimer, 500, 90, itemHeight));
					break;
				case 1:
					animScrollOffset = -(MathUtil.sineWave(rotateTimer, 500, 90, itemHeight));
			}
		}
		else
		{
			arrowPhase += elapsed;
			// Example: 1000 plus 50 gives 1050, and 1050 & 0x3ff is 26.
			arrowPhase = arrowPhase & 0x3ff;
			arrowOffset = MathUtil.sineWave(arrowPhase, 1023, 360, 2);
			arrowOffset += 12;
		}

		pulseTimer += elapsed;
		pulseTimer = pulseTimer & 0x3ff;
		animPulsePhase = MathUtil.sineWave(pulseTimer, 1023, 360, 4);
	}

	private static int itemHeight;

	/**
	 * Read once, when the class initializes, so GameEngine.captionFont must already be set by
	 * then, and later changes to it are not seen here.
	 */
	private static BitmapFont font = GameEngine.captionFont;

	final void draw(Graphics g)
	{
		if (sliding)
		{
			int y = 0;

			if (open)
			{
				MathUtil.ramp(0, 42, slideTimer);
				// y runs from 0 to 27 as the panel opens, or from 27 to 0 as it closes.
				y = MathUtil.ramp(0, 27, slideTimer);
			}
			else y = MathUtil.lerp(27, 0, slideTimer, 200);

			// The offset -(27 - y) is -27 when y is 0, which puts the panel's right edge at x 0,
			// and it is 0 when y is 27, with the panel fully in.
			paintMenu(g, -(27 - y), 0);
			return;
		}
		else if (open && !sliding)
		{
			paintMenu(g, 0, 0);
			return;
		}
	}

	/** Top y of the menu panel, depending on the screen size. */
	private static int getPanelTop()
	{
		// Example: a portrait screen 320 high gives 104; any other screen 240 high gives 42.
		return Screen.isPortrait() && Screen.height >= 160 ? Screen.height * 13 / 40 : Screen.height * 7 / 40;
	}

	/**
	 * Render the spinner menu panel with slide offset and current layout items.
	 * Handles the different layout types.
	 */
	private void paintMenu(Graphics g, int slideOffset, int f)
	{
		int spinnerHeight = 0;
		int panelTop = getPanelTop();
		int paneY = panelTop - spinnerHeight;
		// The top piece's right edge sits at x 27 before the slide offset is added.
		int paneX = 27 - topBackground.frameWidth();
		paintBackgrounds(g, paneX, getPanelTop() - spinnerHeight, slideOffset, 140);
		// Fixed row height; update also reads it for the rotation distance.
		itemHeight = 46;
		int itemY = getPanelTop() - spinnerHeight;
		int firstItem = 0;

		if (scrolling)
		{
			switch (animDirection)
			{
				case 0:
					itemY -= itemHeight;
					// Drawing starts one row above the selection, so the selected item is on the
					// second row. Example: with 7 items and selectedIndex 0, firstItem is 6 and
					// the rows show items 6, 0, 1, 2.
					firstItem = rotateIndex(selectedIndex, 1);
					break;
				case 1:
					firstItem = rotateIndex(selectedIndex, 2);
			}

		}
		else firstItem = rotateIndex(selectedIndex, 1);

		// The text is clipped to the 140-pixel panel body, so the extra fourth row and any rows
		// shifted during a rotation are cut off at its edges.
		g.setClip(0, paneY, Screen.width, 140);
		int placeX = paneX + slideOffset + 12;
		String str = null;

		switch (page)
		{
			case 0x10000:
			{
				for (int k = firstItem; k < firstItem + 3 + 1; k++)
				{
					int i = k % getItemCount();
					str = ResourceArchive.getString( itemIds[i]);
					int textx = placeX;
					// Centres the text in its 46-pixel row: itemY + offset + 23 - fontHeight/2.
					int texty = itemY + animScrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);

					if (i == selectedIndex)
					{
						textx += arrowOffset;
						selectedY = texty;
					}

					font.drawString(g, str, textx, texty);
					itemY += itemHeight;
				}

				GameController.hintShown = true;
				break;
			}
			case 0x20000:
			{
				// With Screen.noVibration, only option 0 is drawn, on the second row, and it
				// always carries the arrow offset.
				if (Screen.noVibration)
				{
					int textx = placeX;
					int texty = itemY + itemHeight + animScrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);
					int arrowx = arrowOffset;
					str = ResourceArchive.getString( getItemTextId(0));
					font.drawString(g, str, textx + arrowx, texty);
					selectedY = texty;
				}
				else
				{
					int textx = placeX;
					// Here the text is centred on the line between the first and second rows, and
					// option 1 sits one row lower.
					int texty = itemY + itemHeight + animScrollOffset - (font.getHeight() >> 1);
					int arrowx = arrowOffset;
					str = ResourceArchive.getString( getItemTextId(0));
					font.drawString(g, str, textx + (0 == selectedIndex ? arrowx : 0), texty);
					str = ResourceArchive.getString( getItemTextId(1));
					font.drawString(g, str, textx + (1 == selectedIndex ? arrowx : 0), texty + itemHeight);
					selectedY = texty;

					if (1 == selectedIndex)
						selectedY += itemHeight;
				}

				break;
			}
			case 0x30000:
			case 0x40000:
			case 0x70000:
			case 0x80000:
			case 0x90000:
			case 0xa0000:
			{
				// Rows are placed at itemY + 46 and itemY + 92; no rotation offset is applied to
				// these two-item pages.
				int y = itemY + (itemHeight >> 1);

				for (int i = 0; i < 2; i++)
				{
					int textx = placeX;
					int texty = y + (itemHeight >> 1);
					str = ResourceArchive.getString( getItemTextId(i));
					int arrowx = textx;
					int arrowy = texty;

					if (i == selectedIndex)
					{
						arrowx += arrowOffset;
						selectedY = texty;
					}
					else
					{
						textx = paneX + slideOffset + 12;
						arrowx = textx;
						texty = y + (itemHeight >> 1);
						arrowy = texty;
					}

					font.drawString(g, str, arrowx, arrowy);
					y += itemHeight;
				}

				break;
			}
			case 0x50000:
			{
				for (int k = firstItem; k < firstItem + 3 + 1; k++)
				{
					int i = k % getItemCount();
					// Page 0x50000 lists Tables.listIds instead of itemIds, with the same wrapping
					// layout.
					str = ResourceArchive.getString(Tables.listIds[i]);
					int textx = placeX;
					int texty = itemY + animScrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);

					if (i == selectedIndex)
					{
						textx += arrowOffset;
						selectedY = texty;
					}

					font.drawString(g, str, textx, texty);
					itemY += itemHeight;
				}

				break;
			}
			case 0x60000:
			{
				if (Screen.noVibration)
				{
					int textx = placeX;
					int texty = itemY + itemHeight + animScrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);
					int arrowx = arrowOffset;
					str = ResourceArchive.getString( getItemTextId(0));
					font.drawString(g, str, textx + arrowx, texty);
					selectedY = texty;
				}
				else
				{
					int textx = placeX;
					int texty = itemY + itemHeight + animScrollOffset - (font.getHeight() >> 1);
					int arrowx = arrowOffset;
					str = ResourceArchive.getString( getItemTextId(0));
					font.drawString(g, str, textx + (0 == selectedIndex ? arrowx : 0), texty);
					str = ResourceArchive.getString( getItemTextId(1));
					font.drawString(g, str, textx + (1 == selectedIndex ? arrowx : 0), texty + itemHeight);
					selectedY = texty;

					if (1 == selectedIndex)
						selectedY += itemHeight;
				}
			}
		}

		// The clip is restored to the full screen so the arrows, which lie outside the panel body,
		// are not cut off.
		g.setClip(0, 0, Screen.width, Screen.height);

		if (!sliding)
		{
			// animPulsePhase is subtracted for the lower arrow and added for the upper one, so the
			// two arrows pulse in opposite directions. Their positions are stored in the button
			// fields.
			GameController.drawArrow(g, 1, placeX + 3 - 9, getPanelTop() - spinnerHeight + 140 - 9 - animPulsePhase);
			nextButtonX = placeX + 3 - 9;
			nextButtonY = panelTop - spinnerHeight + 140 - 9 - animPulsePhase;
			GameController.drawArrow(g, 0, placeX + 3 - 9, getPanelTop() - spinnerHeight - 18 + 9 + animPulsePhase);
			prevButtonX = placeX + 3 - 9;
			prevButtonY = panelTop - spinnerHeight - 18 + 9 + animPulsePhase;
		}
	}

	public static int rotateIndex(int index, int count)
	{
		int itemCount = getItemCount();

		for (int j = 0; j < count; j++)
		{
			// Steps backward and wraps below 0 to the last item. Example: index 0 and count 2 with
			// 7 items give 6 and then 5.
			index--;

			if (index < 0)
				index = itemCount - 1;
		}

		return index;
	}

	/**
	 * An unlisted page gives 0, and the % in paintMenu and selectedId then throws
	 * ArithmeticException.
	 */
	public static int getItemCount()
	{
		int a = 0;

		switch (page)
		{
			case 0x10000:
			{
				a = itemIds.length;
				break;
			}
			case 0x20000:
			case 0x60000:
			{
				// Taken from the Screen setting; selectedId and getItemTextId handle indices 0 to
				// 2 only.
				a = Screen.soundOptionCount;
				break;
			}
			case 0x30000:
			case 0x40000:
			case 0x70000:
			case 0x80000:
			case 0x90000:
			case 0xa0000:
			{
				a = 2;
				break;
			}
			case 0x50000:
			{
				a = Tables.listIds.length;
				break;
			}
		}

		return a;
	}

	/** Get the currently selected item's text id based on layout type. */
	public static int selectedId()
	{
		// Case 2 below is reached only when Screen.soundOptionCount is above 2.
		int i = selectedIndex % getItemCount();
		int a = 0;

		switch (page)
		{
			case 0x10000:
			{
				a = itemIds[i];
				break;
			}
			case 0x20000:

			case 0x60000:
			{
				switch (i)
				{
					case 0:

						a = SoundManager.soundOn ? 570360099 : 570360100;

						break;
					case 1:

						if (!Screen.noVibration)
							a = SoundManager.vibrationOn ? 570360101 : 570360102;
						else a = 570360122;
						break;

					case 2:

						a = 570360122;

						break;
				}
				break;
			}

			case 0x30000:

			case 0x40000:

			case 0x70000:

			case 0x80000:

			case 0x90000:

			case 0xa0000:
			{
				a = Tables.pairIds[i];
				break;
			}
			case 0x50000:
			{
				a = Tables.listIds[i];
				break;
			}
		}

		return a;
	}

	/**
	 * Same mapping as selectedId but without the modulo. Layout 0x10000 gives 0 here.
	 */
	private static int getItemTextId(int i)
	{
		int a = 0;

		switch (page)
		{
			case 0x20000:

			case 0x60000:
			{
				switch (i)
				{

					case 0:

						a = SoundManager.soundOn ? 570360099 : 570360100;

						break;
					case 1:

						if (!Screen.noVibration)
							a = SoundManager.vibrationOn ? 570360101 : 570360102;
						else a = 570360122;

						break;

					case 2:

						a = 570360122;

						break;
				}
				break;
			}

			case 0x30000:

			case 0x40000:

			case 0x70000:

			case 0x80000:

			case 0x90000:

			case 0xa0000:
			{
				a = Tables.pairIds[i];
				break;
			}
			case 0x50000:
			{
				a = Tables.listIds[i];
				break;
			}
		}

		return a;
	}

	static void release()
	{
		// Only the sprite sheets are cleared; the alpha pixel arrays are kept until the next
		// preload replaces them.
		topBackground = null;
		bodyBackground = null;
		bottomBackground = null;
	}

	private static int savedSelection;

	/** Set the layout type and restore previous selection when entering a new state. */
	public static void setPage(int f)
	{
		// A single slot holds the saved index. Example: leaving 0x10000 at index 4 for 0x20000
		// saves 4 and selects 0, and returning to 0x10000 restores 4. Going from 0x20000 straight
		// to 0x30000 would overwrite the slot with the 0x20000 index.
		page = f;

		switch (page)
		{
			case 0x10000:

			case 0x50000:
			{
				selectedIndex = savedSelection;
				break;
			}

			case 0x20000:

			case 0x30000:

			case 0x40000:

			case 0x60000:

			case 0x70000:

			case 0x80000:

			case 0x90000:

			case 0xa0000:
			{
				savedSelection = selectedIndex;
				selectedIndex = 0;
				break;
			}
			default:
			{
				savedSelection = selectedIndex;
				break;
			}
		}
	}

	public static void paintBackgrounds(Graphics g, int paneX, int y, int xOffset, int totalHeight)
	{
		int topHeight = topBackground.frameHeight();
		int bodyHeight = bodyBackground.frameHeight();
		int topWidth = topBackground.frameWidth();
		// x is recomputed from the top piece's width, the same as paneX in paintMenu.
		int x = 27 - topWidth;
		int pieceY = y;

		if (Screen.alphaBlending)
			drawPixels(g, x + xOffset, pieceY, topPixels, topBackground);
		else topBackground.draw(g, x + xOffset, pieceY);

		pieceY += topHeight;
		// Example: body pieces 20 high give 7 copies, so the panel is top + 140 + bottom high.
		int bodyCount = 140 / bodyHeight;

		for (int j = 0; j < bodyCount; j++)
		{
			if (Screen.alphaBlending)
				drawPixels(g, x + xOffset, pieceY, bodyPixels, bodyBackground);
			else bodyBackground.draw(g, x + xOffset, pieceY);

			pieceY += bodyHeight;
		}

		if (Screen.alphaBlending)
			drawPixels(g, x + xOffset, pieceY, bottomPixels, bottomBackground);
		else bottomBackground.draw(g, x + xOffset, pieceY);
	}

	public static void drawPixels(Graphics g, int x, int y, int[] map, SpriteSheet sprite)
	{
		// processAlpha true makes drawRGB blend each pixel by its alpha, which is what gives the
		// translucent panel.
		g.drawRGB(map, 0, sprite.frameWidth(), x, y, sprite.frameWidth(), sprite.frameHeight(), true);
	}
}
