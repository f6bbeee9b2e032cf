/*
 * Draws an intro animation of a tile image and two sliding strips onto the Graphics passed to the
 * constructor. drawAnimation is a state machine over the static state, animPos and animOffset.
 * Each call draws the tile, hides parts of it with black rectangles, moves one mask by 3 pixels
 * and advances the state once a limit is passed, so it is called once per frame until state
 * reaches 8. drawStrips likewise moves each strip by a fixed step per call until it reaches its
 * rest row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SegmentDisplay {
	public static int animPos = 0;
	public static int animOffset = 0;
	private Graphics graphics = null;
	private int screenWidth = GameAssets.screenWidth,
				screenHeight = GameAssets.screenHeight;
	public static int state = 0;

	/**
	 * The down strip starts just below the screen and the up strip at the top edge.
	 */
	private int downStripY = screenHeight;
	private int upStripY = 0;
	private Image tileImage = null;

    public static Image upStripImage = null;
    public static Image downStripImage = null;

    public static boolean panelOpen = false;


	public SegmentDisplay(Graphics graphics)
	{
		try {
            // Wide screens get taller strips (22 and 29 pixels, against 15 and 22) and a wider
            // first mask (45 instead of 15). The strip images are static and load only while null,
            // so later instances reuse them; state and animOffset keep their static values.
            if (screenWidth > 200) {
                if (upStripImage == null) {
                    upStripImage = GameAssets.scaleImage(
                            Image.createImage("/2D/7s_upStrip.png"), GameAssets.screenWidth, 22);
                }
                if (downStripImage == null) {
                    downStripImage = GameAssets.scaleImage(
                            Image.createImage("/2D/7s_downStrip.png"), GameAssets.screenWidth, 29);
                }
                animPos = 45;
            } else {
                animPos = 15;
                if (upStripImage == null) {
                    upStripImage = GameAssets.scaleImage(
                            Image.createImage("/2D/7s_upStrip.png"), GameAssets.screenWidth, 15);
                }
                if (downStripImage == null) {
                    downStripImage = GameAssets.scaleImage(
                            Image.createImage("/2D/7s_downStrip.png"), GameAssets.screenWidth, 22);
                }
            }

			tileImage = Image.createImage("/2D/7s_krazetileOne.png");
		} catch (Exception e) {
		}
		this.graphics = graphics;
	}

	public final void drawAnimation() {
		// Each frame starts from the full 38x38 tile drawn at (0, 5), and the black fills below
		// hide what is not yet shown.
		graphics.drawRegion(tileImage,
				0, 0, 38, 38, 0, 0, 5, Graphics.TOP | Graphics.LEFT);
		graphics.setColor(0x00000000);
		graphics.fillRect(35, 25, 6, 7);
		switch (state) {
			case 0:
				// The mask shrinks before it is drawn: from 45 it goes 42, 39, ..., 9, so the
				// switch comes on the 12th call; from 15 it takes two calls.
				animPos-=3;
				graphics.fillRect(19, 32, animPos, 10);
				graphics.fillRect(4, 18, 14, 25);
				graphics.fillRect(5, 6, 30, 12);
				graphics.fillRect(20, 18, 18, 14);
				if (animPos <= 9) {
					state = 1;
					animPos = 25;
				}
				break;
			case 1:
				animPos -= 3;
				// The mask height drops from 22 to 7 over six calls.
				graphics.fillRect(4, 18, 14, animPos);
				graphics.fillRect(5, 6, 30, 12);
				graphics.fillRect(20, 18, 18, 14);
				if (animPos <= 9) {
					state = 2;
					animPos = 10;
					animOffset = 5;
				}
				break;
			case 2:
				// The top mask's left edge moves right from 8 to 38 in steps of 3, uncovering the
				// top bar from the left.
				animOffset += 3;
				if (animPos >= 5) {
					animPos = 5;
				} else {
					animPos++;
				}
				graphics.fillRect(animOffset, 6, 50, 12);
				if (animOffset >= 38) {
					state = 3;
					animPos = 19;
				}
				break;
			case 3:
				// Drawn before the decrement, at x 19, 16, 13 and 10; the step to 7 ends the
				// state.
				graphics.fillRect(animPos, 32, 25, 10);
				animPos-=3;
				if (animPos <= 9) {
					state = 4;
					animPos = 55;
				}
				break;
			case 4:
				graphics.fillRect(12, 32, 24, 10);
				// Slides the 67x13 region of the image in from x 55 down to 31; the later states
				// draw it fixed at x 36.
				graphics.drawRegion(tileImage, 37, 13, 67, 13,
						0, animPos, 18, Graphics.TOP | Graphics.LEFT);
				if (animPos <= 32) {
					state = 5;
					animOffset = 0;
					animPos = 32;
				} else {
					animPos -= 3;
				}
				break;
			case 5:
				graphics.fillRect(12, 32, 24, 10);
				// The left mask moves up from 32 to 17 and is 14 or 20 tall. Only after that does
				// animOffset widen the top mask by 3 per call, up to 30.
				if (animPos > 20) {
					graphics.fillRect(4, animPos, 14, 14);
				} else {
					graphics.fillRect(4, animPos, 14, 20);
				}
				graphics.drawRegion(tileImage, 37, 13, 67, 13,
						0, 36, 18, Graphics.TOP | Graphics.LEFT);

				if (animPos <= 17) {
					if (animOffset >= 30) {
						state = 6;
						animPos = 15;
						animOffset = 20;
						graphics.fillRect(4, 18, 14, 25);
						graphics.fillRect(5, 6, 30, 12);
					} else {
						animOffset += 3;
					}
				} else {
					animPos -= 3;
				}
				graphics.fillRect(5, 6, animOffset, 12);
				break;
			case 6:
				animPos -= 3;
				graphics.drawRegion(tileImage, 37, 13, 67, 13,
						0, 36, 18, Graphics.TOP | Graphics.LEFT);
				graphics.fillRect(19, 32, animPos, 10);
				graphics.fillRect(4, 18, 14, 25);
				graphics.fillRect(5, 6, 30, 12);
				graphics.fillRect(20, 18, 18, 14);
				if (animPos <= 9) {
					state = 7;
					animPos = 25;
					animOffset = 0;
				}
				break;
			case 7:
				graphics.drawRegion(tileImage, 37, 13, 67, 13,
						0, 36, 18, Graphics.TOP | Graphics.LEFT);
				graphics.fillRect(4, 18, 14, animPos);
				graphics.fillRect(20, 18, 18, 14);

				// The height runs 25, 22, ..., 1, -2 first. Then the top mask, which starts at x 0
				// and so covers the bar, slides right to 38.
				if (animPos <= 0) {
					if (animOffset >= 38) {
						state = 8;
					} else {
						animOffset += 3;
					}
				} else {
					animPos -= 3;
				}

				graphics.fillRect(animOffset, 6, 50, 12);
				break;
			// Nothing leaves this state, so the final picture stays.
			case 8:
				graphics.drawRegion(tileImage, 37, 13, 67, 13,
						0, 36, 18, Graphics.TOP | Graphics.LEFT);
				break;
		}
	}

	public final void drawStrips()
	{
		graphics.drawImage(downStripImage, 0, downStripY, Graphics.TOP | Graphics.LEFT);
		graphics.drawImage(upStripImage, 0, upStripY, Graphics.TOP | Graphics.LEFT);

        if(screenWidth > 200)
        {
            // For a height of 320, the down strip rises 4 per call and stops at 292, just above
            // 296. The up strip drops 13 per call while at most 80 - 20 - 5 = 55, so it rests at
            // 65.
            if(downStripY >= screenHeight-24)
            {
                downStripY -= 4;
            }
            if(upStripY <= ((screenHeight>>2) - (screenHeight>>4) - (screenHeight>>6)))
            {
                upStripY += 13;
            }
        }
        else
        {
            // For a height of 160, the down strip stops at 140, below 142. The up strip steps 0,
            // 9, 18, 27, 36, passing the limit of 28.
            if(downStripY >= screenHeight-18)
            {
                downStripY -= 4;
            }
            if(upStripY <= ((screenHeight>>2)-12))
            {
                upStripY += 9;
            }
        }
	}	
	
}
