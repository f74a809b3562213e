/*
 * Shows a text box that grows open on screen and then scrolls its wrapped text one line at a time.
 * setup picks the text, queues a width effect and then a height effect on the animator, and calls
 * animate(0) to start the first one. tick drives those effects and the arrow wobble. Each step
 * rewrites the box and content bounds through setBounds, and paint draws from those bounds.
 * advance and scrollUp move through the lines only after an effect has finished, and hide uses
 * advance to decide when the box may close.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu {
	Animator animator = new Animator();
	/**
	 * Static, so every instance shares the font the last constructor assigned.
	 */
	static TextFont font;
	private String text;
	private String header;
	private int angle;
	private int wobble;
	int contentX;
	int contentY;
	int contentWidth;
	int contentHeight;
	int scrollOffset;
	public int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	public boolean animating;
	private boolean finished;
	/**
	 * Row 0 is the character array handed to drawChars; rows 1 and 2 hold one entry per wrapped
	 * line, and row 1's length is the line count.
	 */
	private char[][] lines;

	final void setup(int textId, String text, int headerId) {
		this.text = "";
		this.header = "";
		this.finished = false;
		if (text != null) {
			this.text = text;
		} else {
			this.text = GameCanvas.getText(textId);
			// Only this text id gets its placeholder filled, always with the value 1.
			if (textId == 570360122) {
				this.text = GameCanvas.formatText(this.text, "" + 1);
			}

		}

		if (headerId > 0) {
			this.header = GameCanvas.getText(headerId);
		}

		this.scrollOffset = 0;
		// The first wrap at width 80 gives totalHeight a line count before the box has a size;
		// setBounds wraps again at each animated width.
		this.lines = GameCanvas.mainFont.wrap(this.text, 80);
		// Grow the box horizontally first, then vertically
		this.startEffect((byte) 8, 80, 200);
		this.startEffect((byte) 9, 60, 150);
		// With zero elapsed time no effect is running yet, so only the second half of animate runs
		// and activates the first queued effect.
		this.animate(0);
	}

	/**
	 * Returns false while an effect is unfinished or the last line is already shown. Otherwise it
	 * scrolls one line toward the bottom and returns true. For example, 7 lines with 5 visible
	 * give a maxScroll of 2.
	 */
	public final boolean advance() {
		if (!this.finished) {
			return false;
		} else {
			boolean advanced = true;
			int maxScroll = this.visibleCount() > this.lineCount() ? 0 : this.lineCount() - this.visibleCount();
			if (this.scrollOffset == maxScroll) {
				advanced = false;
			}

			this.scrollOffset = Math.min(this.scrollOffset + 1, maxScroll);
			return advanced;
		}
	}

	public final void scrollUp() {
		this.scrollOffset = Math.max(0, this.scrollOffset - 1);
	}

	private int visibleCount() {
		// For example, a content height of 60 with a font height of 12 gives 5 rows.
		return font == null || this.text == null ? 0 : this.contentHeight / font.height();
	}

	private int lineCount() {
		return this.lines == null ? 0 : this.lines[1].length;
	}

	private int totalHeight() {
		return font == null || this.text == null ? 0 : this.lineCount() * font.height();
	}

	final void tick(int deltaTime) {
		this.angle += deltaTime;
		// The mask keeps the phase in 0..1023, so 1020 plus 10 becomes 6.
		this.angle &= 0x3FF;
		this.wobble = GameCanvas.interpolate(this.angle, 1023, 360, 4);
		this.animate(deltaTime);
	}

	final void paint(Graphics g) {
		boolean hasScrollUp = false;
		boolean hasScrollDown = false;
		g.setColor(212800);
		// Each rectangle is 32 pixels wider and taller than the box, 16 of padding per side. The
		// three fills step in by one pixel each to form a border before the panel fills the
		// inside.
		g.fillRect(this.boxX, this.boxY, this.boxWidth + 16 + 16, this.boxHeight + 16 + 16);
		g.setColor(4683436);
		g.fillRect(this.boxX + 1, this.boxY + 1, this.boxWidth + 16 + 16 - 2, this.boxHeight + 16 + 16 - 2);
		g.setColor(9809084);
		g.fillRect(this.boxX + 2, this.boxY + 2, this.boxWidth + 16 + 16 - 4, this.boxHeight + 16 + 16 - 4);
		GameCanvas.fillPanel(g, this.boxX + 3, this.boxY + 3, this.boxWidth + 16 + 16 - 6, this.boxHeight + 16 + 16 - 6, 1531039);
		if (this.scrollOffset > 0) {
			hasScrollUp = true;
		}

		if (this.scrollOffset < this.lineCount() - this.visibleCount()) {
			hasScrollDown = true;
		}

		int arrowX = GameCanvas.centerX - 4;
		// Arrows are hidden while an effect is still resizing the box.
		if (hasScrollUp && !this.animator.active) {
			ArrowRenderer.draw(g, 0, arrowX, this.boxY - 9 - this.wobble);
		}

		if (hasScrollDown && !this.animator.active) {
			ArrowRenderer.draw(g, 1, arrowX, this.boxY + 16 + 9 + this.boxHeight + this.wobble);
		}

		int yOffset = 0;
		if (font.stringWidth(this.header) > 0) {
			int headerWidth = font.stringWidth(this.header);
			font.drawString(g, this.header, this.contentX + ((this.contentWidth >> 1) - (headerWidth >> 1)), this.contentY - font.height());
		}

		for (int i = 0; i < this.visibleCount(); ++i) {
			int lineIndex = i + this.scrollOffset;
			// Both rows are checked because the lines may have been wrapped again since
			// scrollOffset was set.
			if (lineIndex < this.lines[1].length && lineIndex < this.lines[2].length) {
				font.drawChars(g, this.lines[0], this.lines[1][lineIndex], this.lines[2][lineIndex], this.contentX, this.contentY + yOffset, 0, 0, 500, 500, 20);
				yOffset += font.height();
			}
		}

	}

	/**
	 * The first half advances the running effect. The second half activates the next queued one,
	 * so when the width effect stops its height effect starts in the same call.
	 */
	private void animate(int deltaTime) {
		if (this.animator.active) {
			int[] params = this.animator.current();
			switch (params[0]) {
				case 4:
					this.animator.progress -= deltaTime;
					if (this.animator.progress <= 0) {
						this.animator.stop();
					}
					break;
				case 8: {
					this.animator.progress += deltaTime;
					boolean done = false;
					this.animating = true;
					this.boxWidth = GameCanvas.interpolate(this.animator.progress, params[2], 90, params[1]);
					if (this.boxWidth >= params[1]) {
						this.boxWidth = params[1];
						done = true;
					} else if (this.animator.progress >= params[2]) {
						this.boxWidth = params[1];
						done = true;
					}

					// The shift operator binds after the addition, so this is half of 24 plus the
					// width. On a 240-wide screen with width 80 that gives 120 minus 52, which is
					// 68.
					this.boxX = (GameCanvas.screenWidth() >> 1) - (24 + this.boxWidth >> 1);
					this.setBounds(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
					// Set true only on the step the width reaches its target, which is what lets
					// advance start scrolling.
					this.finished = done;
					if (this.finished) {
						this.animator.stop();
					}
					break;
				}
				case 9: {
					this.animator.progress += deltaTime;
					// A target of 60 becomes 45, then shrinks to the text height. Three 12-pixel
					// lines give 36.
					int maxHeight = params[1] - 15;
					boolean done = false;
					this.animating = true;
					if (this.totalHeight() < maxHeight) {
						maxHeight = this.totalHeight();
					}

					this.boxHeight = GameCanvas.interpolate(this.animator.progress, params[2], 90, maxHeight);
					if (this.boxHeight >= maxHeight) {
						this.boxHeight = maxHeight;
						done = true;
					} else if (this.animator.progress >= params[2]) {
						this.boxHeight = maxHeight;
						done = true;
					}

					this.setBounds(this.boxX, this.boxY, this.boxWidth, this.boxHeight);
					this.finished = done;
					if (this.finished) {
						this.animator.stop();
					}
					break;
				}
			}
		}

		if (!this.animator.active && this.animator.hasPending()) {
			int[] next = this.animator.current();
			switch (next[0]) {
				case 4:
					this.animator.progress = next[1];
					this.animator.active = true;
					break;
				case 8:
					// Center the box vertically, keeping it below the top margin
					int boxHeight = this.totalHeight() >= 60 ? 60 : this.totalHeight();
					this.boxY = (GameCanvas.screenHeight() >> 1) - (24 + boxHeight >> 1);
					if (this.boxY < 25) {
						this.boxY = 25;
					}
				// Case 8 falls through so both resize effects are activated here.
				case 9:
					this.animator.active = true;
			}
		}

	}

	private void setBounds(int x, int y, int width, int height) {
		this.boxX = x;
		this.boxY = y;
		this.boxWidth = width;
		this.boxHeight = height;
		// Content sits 12 pixels inside the box origin and takes the box's own width and height;
		// the painted frame adds the extra 32.
		this.contentX = x + 12;
		this.contentY = y + 12;
		this.contentWidth = width;
		this.contentHeight = height;
		if (this.text != null) {
			this.lines = GameCanvas.mainFont.wrap(this.text, width);
		}

	}

	/**
	 * Returns false without closing while effects are still queued. Each call otherwise scrolls
	 * one line and closes only once advance reports nothing left, or when force is set.
	 */
	final boolean hide(boolean force) {
		boolean result = false;
		if (this.animator.hasPending()) {
			return false;
		} else {
			boolean atEnd = !this.advance();
			if (atEnd || force) {
				this.boxX = 0;
				this.boxY = 0;
				this.boxWidth = 0;
				this.boxHeight = 0;
				this.animating = false;
				result = true;
			}

			return result;
		}
	}

	private void startEffect(byte effectType, int targetSize, int duration) {
		this.animator.start(effectType, targetSize, duration, 0);
	}

	public ScrollMenu() {
		font = GameCanvas.mainFont;
	}
}
