/*
 * Runs a two-page pre-race screen. Mode 7 shows a track preview image with text rows, mode 8 shows
 * the 3D car (drawn twice, the second copy flipped) with four colour swatches and stat rows, and
 * mode 9 hands control to another screen. The constructor picks the car model and its 64×64
 * texture image from trackChoice, which must be 67 to 70, and must run first because key and draw
 * calls use car, texture and the pixel buffers. Key presses only set flags and slide targets.
 * draw2D, called each frame, advances the slide animation, switches page once the content has slid
 * out to screenWidth, and renders. Recolouring turns each stored pixel into HSV with rgbToHsv,
 * replaces its hue through hsvToRgb and uploads the result to the car's texture.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public final class RaceScreen2 extends GameScreen2 {
	/**
	 * Page state read by draw2D and the key handlers: 7 is the track page, 8 the car page, 9
	 * triggers the screen hand-off. It is static, so the constructor resets it to 7 for each new
	 * screen.
	 */
	public static int mode = 7;

	/**
	 * Screen size is copied once at construction, and every layout expression below is derived
	 * from these two values.
	 */
	private int   screenWidth = GameAssets.screenWidth;
	private int   screenHeight = GameAssets.screenHeight;
	/**
	 * firstSlideDirection 2 means the page content is sliding out to the right, and any other
	 * value means it slides back in or rests. firstSlideDestination picks what happens when the
	 * slide-out ends: 0 switches from mode 7 to 8, and 1 switches from mode 8 to 7. The two strip
	 * y values animate the top and bottom bars in draw2D.
	 */
	private int   firstSlideDirection,
				  firstSlideDestination,
				  topStripY, mainStripY;
	// y of the arrows beside the colour row; equals that row's y once the car page is open
	private int   cursorY;
	/**
	 * Title x position. It eases in by 5 per frame up to 10, and while sliding out it drops by 10
	 * (mode 7) or 5 (mode 8), wrapping to 0 past -145 or -95.
	 */
	private int   titleX;
	/**
	 * Image drawn at the bottom right of the car page, 45 px in from the right edge.
	 */
	private Image carImage;
	/**
	 * Font line id drawn in the car page's grey label. It is recomputed each mode-8 frame as 61 +
	 * index, so index 0, 3, 4 or 5 gives 61, 64, 65 or 66.
	 */
	private static int   glyphIndex = 61;
	public static int    carIndex = 1;
	/**
	 * Only a 12×11 region of this image is drawn, with Sprite transform 0, 2 or 3 to point the
	 * arrows either way.
	 */
	private Image  arrowImage;

	/**
	 * Both are fixed at 64. Every getRGB and createRGBImage call below assumes a 64×64 car image.
	 */
	private int     imageWidth, imageHeight;
	/**
	 * Colour choice: -1 keeps the loaded colours, and 0, 1 or 2 is the hue sector passed to
	 * hsvToRgb. It stays aligned with xShift: swatch k matches pixelIndex k - 1.
	 */
	private int     pixelIndex;
	/**
	 * Source pixels of the current car image. They are refreshed only when the car is rebuilt, so
	 * repeated recolours all start from the same pixels.
	 */
	private int[]   rgb;
	/**
	 * Output of the most recent recolour, with the same 64×64 layout as rgb.
	 */
	private int[]   rgb2;
	/**
	 * Holds the [hue, saturation, value] triple returned by rgbToHsv for the pixel being
	 * recoloured.
	 */
	private float[] intensityArray;
	/**
	 * Texture of the first mesh's first appearance in car.node. It is re-fetched whenever the car
	 * is rebuilt, so setImage always targets the current model.
	 */
	private Texture2D texture;
	private Image2D   image2D;

	/**
	 * Numbers printed on the car page. draw2D reads only entries 0 to 3.
	 */
	private int[] labelIds = {6, 630, 168, 114, 2150, 6, 500, 155, 132, 2040, 4, 542, 130, 113, 2107};
	/**
	 * x offset of the white selection frame over the swatches. It is always 0 to 3 steps of
	 * (screenWidth >> 4) + 5, wrapping at either end.
	 */
	private int   xShift;
	/**
	 * Cycles 0, 5, 10 on right presses and 10, 5, 0 on left presses when the colour row is not
	 * selected.
	 */
	private int   variantStep;
	private RacerCar car;

	/**
	 * Slot passed with carIndex to GameAssets.addCar. It also picks glyphIndex on the car page.
	 */
	private int   index;
	private Track track;
	/**
	 * Horizontal offset of the page content. It rests at screenWidth >> 2 and slides to
	 * screenWidth by 10 px per frame; reaching screenWidth ends a slide-out. The 3D viewport and
	 * every text x position follow it.
	 */
	private int   carMarkerOffset;
	/**
	 * Blink timer for the car page. It counts 12 down to 0 and then restarts, and the extra arrows
	 * show while it is 8 or more, which is 5 of every 13 frames.
	 */
	private int   stripAnimationCounter;
	/**
	 * Image currently uploaded to the car texture. It starts as the per-track PNG and is replaced
	 * by each recolour.
	 */
	private Image carImage2D;
	private Image tileImage;
	private Image trackNext;
	private Image trackLast;
	private Image track4Image;
	private Image track5Image;
	private Image track6Image;
	private Image track7Image;
	private Image track8Image;
	private Image track9Image;

	/**
	 * Set by key -6 on the track page. The next mode-7 draw2D frame acts on it and leaves for
	 * screen 1.
	 */
	private boolean backRequested;

	/**
	 * Loads everything for one trackChoice (67 to 70). Each value maps to its own index/carIndex
	 * pair and car PNG: 67 to 0/1, 68 to 3/4, 69 to 4/5, 70 to 5/6. Failures inside the try are
	 * swallowed, so a missing resource leaves its field null.
	 */
	public RaceScreen2() {
		mode = 7;

		glyphIndex = 61;
		carIndex = 1;

		try {
			// The four checks are independent ifs, not else-ifs, but at most one matches, since
			// trackChoice has a single value.
			if (trackChoice == 67) {
				index = 0;
				carIndex = 1;
				GameAssets.addCar(index, carIndex);
				car = new RacerCar(GameAssets.findCar(carIndex),
								   track);
				carImage2D = Image.createImage("/2D/Car.png");
			}
			if (trackChoice == 68) {
				index = 3;
				carIndex = 4;
				GameAssets.addCar(index, carIndex);
				car = new RacerCar(GameAssets.findCar(carIndex),
								   track);
				carImage2D =
						Image.createImage("/3D/Cars/sand_blaster.png");
			}
			if (trackChoice == 69) {
				index = 4;
				carIndex = 5;
				GameAssets.addCar(index, carIndex);
				car = new RacerCar(GameAssets.findCar(carIndex),
								   track);
				carImage2D =
						Image.createImage("/3D/Cars/Champion_swift.png");
			}
			if (trackChoice == 70) {
				index = 5;
				carIndex = 6;
				GameAssets.addCar(index, carIndex);
				car = new RacerCar(GameAssets.findCar(carIndex),
								   track);
				carImage2D =
						Image.createImage("/3D/Cars/road_shark.png");
			}


			// Every branch above that builds a car needs trackChoice between 67 and 70. Car is
			// dereferenced here.
			SceneLoader.setLinearFiltering(car.node);

			arrowImage = Image.createImage("/2D/7s_arrow.png");
			carImage = Image.createImage("/2D/7s_race.png");


			tileImage = Image.createImage("/2D/7s_krazetileOne.png");
			track4Image = Image.createImage("/2D/tracks/or.png");
			track5Image = Image.createImage("/2D/tracks/out.png");
			track6Image = Image.createImage("/2D/tracks/des.png");
			track7Image = Image.createImage("/2D/tracks/silver.png");
			track8Image = Image.createImage("/2D/tracks/deve.png");
			track9Image = Image.createImage("/2D/tracks/kin.png");
			trackLast = Image.createImage("/2D/tracks/t-city.png");
			trackNext = Image.createImage("/2D/tracks/tunne.png");

			// Initial content offset. draw2D clamps it up to screenWidth >> 2 on the first frame.
			// For example, width 240 gives 45, which is clamped to 60, and width 176 gives 15,
			// which is clamped to 44, so the page starts in place rather than sliding in.
			if (screenWidth > 200) {
				carMarkerOffset = 45;
			} else {
				carMarkerOffset = 15;
			}
		}
		catch (Exception exception) {
		}
		track = new Track("sample", 0);

		new CompositingMode();

		// The recolour pipeline needs car.node to be a Group whose child 0 is a Mesh with a
		// texture in appearance 0, unit 0. Any other structure throws here.
		texture = ((Mesh) ((Group) car.node).getChild(0)).getAppearance(0).getTexture(0);
		((Mesh) ((Group) car.node).getChild(0)).getAppearance(0);

		imageWidth = 64;
		imageHeight = 64;

		// -1 marks the untinted state, matching xShift 0 on the first (blue) swatch.
		pixelIndex = -1;
		rgb = new int[imageWidth * imageHeight];
		rgb2 = new int[imageWidth * imageHeight];
		intensityArray = new float[3];

		// Fills rgb from the car PNG. MIDP getRGB throws if the image is smaller than 64×64.
		carImage2D.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);

		camera.setProjection(50.0F, 0.01F, 2000.0F);
		camera.resetPosition(0.0F, 9.00F, 0.0F);
		camera.lookAt(0.0F, 3.00F, -8.00F);

		// The strips restart off position: the top strip at 0 and the bottom strip just below the
		// screen, and draw2D moves them in a few pixels per frame.
		stripAnimationCounter = 0;
		topStripY = 0;
		mainStripY = screenHeight;
		// Off the colour row. For example, height 320 gives 160 + 20 = 180 while the colour row is
		// at 25 × 10 + 6 = 256. draw2D sets it to the row when it enters mode 8.
		cursorY = (screenHeight >> 1) + (screenHeight >> 4);
		// The M3G RGB format has no alpha channel, so any transparency in carImage2D is dropped
		// from the texture.
		image2D = new Image2D(Image2D.RGB, carImage2D);
		texture.setImage(image2D);
		background.setColor(0x000000);
	}

	/**
	 * Handles only discrete presses. Page changes are not immediate: keys -22/-7 and -6 start a
	 * slide that draw2D completes, and the switch happens when carMarkerOffset reaches
	 * screenWidth.
	 */
	public final void onKeyPressed(int keyCode) {
		switch (keyCode) {
		case -22:
		case -7:
			// On the track page this starts the slide-out with destination 0, so draw2D enters the
			// car page. The strips are reset so they animate in again.
			if (mode == 7) {
				firstSlideDirection = 2;
				firstSlideDestination = 0;

				mainStripY = screenHeight;
				topStripY = 0;
			} else if (mode == 8) {
				// Confirm on the car page. draw2D's mode-9 case then requests the next screen.
				mode = 9;
			}
			break;
		case -6:
			if (mode == 8) {
				// Slide-out with destination 1, so the mode-8 branch of draw2D returns to the
				// track page when the slide ends.
				firstSlideDirection = 2;
				firstSlideDestination = 1;
				mainStripY = screenHeight;
				topStripY = 0;
			} else if (mode == 7) {
				backRequested = true;
			}
			break;
		// The select and vertical keys are accepted and ignored.
		case -5:
		case Canvas.KEY_NUM5:
			break;
		case -4:
			if (mode == 8) {
				// The colour row is selected. Right moves the frame one swatch right and advances
				// the hue. Example: pixelIndex -1→0 tints red, 0→1 yellow, 1→2 green, and 2→3
				// restores the original and resets to -1 while xShift wraps to 0.
				if (cursorY == 25 * (screenHeight >> 5) + 6) {
					// move the colour marker and recolour the car texture by its hue
					xShift += (screenWidth >> 4) + 5;
					if (xShift > 3 * ((screenWidth >> 4) + 5)) {
						xShift = 0;
					}
					pixelIndex++;
					// Walks i from rgb.length - 1 down to 0. The post-decrement in the test both
					// bounds the loop and gives the index used in the body.
					int i = rgb.length;
					do {
						if (i-- <= 0) {
							break;
						}
						// Keeps each pixel's saturation and value but replaces its hue with sector
						// pixelIndex. Because the hue passed is a whole number, the fraction
						// inside hsvToRgb is 0. Example: 0xFF0000 with pixelIndex 1 gives sat 1,
						// val 1, which becomes 0xFFFFFF00.
						intensityArray = rgbToHsv(rgb[i]);
						rgb2[i] = hsvToRgb(pixelIndex,
									   intensityArray[1],
									   intensityArray[2]);
					} while (true);


					// Sector 3 is not one of the offered colours. Reaching it shows the untouched
					// rgb pixels and resets the cycle to the first swatch.
					if (pixelIndex >= 3) {
						carImage2D = Image.createRGBImage(rgb, 64, 64, true);
						pixelIndex = -1;

					} else {
						carImage2D = Image.createRGBImage(rgb2, 64, 64, true);
					}
				} else {
					// Outside the colour row, right steps variantStep and rebuilds the car with
					// the same index and carIndex. It re-reads rgb from the current carImage2D, so
					// a tint applied before becomes the new base colour.
					if (variantStep >= 10) {
						variantStep = 0;
					} else {
						variantStep += 5;
					}
					GameAssets.addCar(index, carIndex);
					car = new RacerCar(GameAssets.findCar(carIndex),
									   track);
					texture = ((Mesh) ((Group) car.node).getChild(0)).getAppearance(0).getTexture(0);

					pixelIndex = -1;
					carImage2D.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
				}

			}
			// Runs for any mode whenever this key arrives, re-uploading carImage2D to the texture
			// even when nothing changed.
			image2D = new Image2D(Image2D.RGB, carImage2D);
			texture.setImage(image2D);
			break;
		case -3:
			if (mode == 8) {
				if (cursorY == 25 * (screenHeight >> 5) + 6) {

					// Left mirrors the right-key path: the frame steps back, wrapping from the
					// first swatch to the fourth.
					xShift -= (screenWidth >> 4) + 5;

					if (xShift < 0) {
						xShift = 3 * ((screenWidth >> 4) + 5);
					}
					pixelIndex--;
					// -1 wraps to 2, so left from the original colour goes straight to green,
					// matching the frame's jump to the fourth swatch.
					if (pixelIndex < -1) {
						pixelIndex = 2;
					}
					int i = rgb.length;
					do {
						if (i-- <= 0) {
							break;
						}

						intensityArray = rgbToHsv(rgb[i]);
						rgb2[i] = hsvToRgb(pixelIndex,
									   intensityArray[1],
									   intensityArray[2]);
					} while (true);
					// Only -1 can reach this test, and it shows the stored pixels unchanged.
					if (pixelIndex <= -1) {
						carImage2D = Image.createRGBImage(rgb, 64, 64, true);
					} else {
						carImage2D = Image.createRGBImage(rgb2, 64, 64, true);
					}
				} else {
					// Steps 10, 5, 0 and then wraps back to 10.
					if (variantStep <= 0) {
						variantStep = 10;
					} else {
						variantStep -= 5;
					}
					GameAssets.addCar(index, carIndex);
					car = new RacerCar(GameAssets.findCar(carIndex),
									   track);
					texture = ((Mesh) ((Group) car.node).getChild(0)).getAppearance(0).getTexture(0);

					pixelIndex = -1;
					carImage2D.getRGB(rgb, 0, imageWidth, 0, 0, imageWidth, imageHeight);
				}

			}
			image2D = new Image2D(Image2D.RGB, carImage2D);
			texture.setImage(image2D);
			break;
		case -2:
		case Canvas.KEY_NUM8:
			break;
		case -1:
		case Canvas.KEY_NUM2:
			break;
		}
	}

	public final void onKeyReleased(int keyCode) {
	}

	/**
	 * While any key repeats on the car page, each repeat event applies one more rotateAxis step to
	 * the car, so the turn accumulates for as long as the key is held.
	 */
	public final void onKeyRepeated(int keyCode) {
	    if (mode == 8) {
	        car.rotateAxis(-1.0f, 0.0f, -1.0f, 0.0f);
		}
	}

	/**
	 * The 3D car is rendered from inside draw2D's mode-8 branch, between bindTarget and
	 * releaseTarget, so this hook has nothing to do.
	 */
	public final void draw3D() {
	}

	/**
	 * Called once per frame. It draws the shared background and strips, then runs the current
	 * page. Each page's slide counters change only here, so the animation speed is one step per
	 * frame.
	 */
	public final void draw2D() {
		graphics.drawImage(GameScreen.backgroundImage, 0, 0, 0);
		graphics.drawImage(SegmentDisplay.downStripImage, 0, mainStripY, 0);
		graphics.drawImage(SegmentDisplay.upStripImage, 0, topStripY, 0);
		// Strips move until they pass their rest line. Example, height 320: the bottom strip goes
		// 320, 316, … 296, 292 and stops, and the top strip goes 0, 13, … 52, 65 and stops once it
		// exceeds 80 - 20 - 5 = 55.
		if (screenWidth > 200) {
			if (mainStripY >= screenHeight - 24) {
				mainStripY -= 4;
			}
			if (topStripY <= (screenHeight >> 2) -
					(screenHeight >> 4) - (screenHeight >> 6)) {
				topStripY += 13;
			}
		} else {
			if (mainStripY >= screenHeight - 18) {
				mainStripY -= 4;
			}
			if (topStripY <= (screenHeight >> 2) - 12) {
				topStripY += 9;
			}
		}

		graphics.drawImage(tileImage, 0, 5, 0);
		int i;
		switch (mode) {
		default:
			break;

		case 7:
			// Bottom-left text, matching the one the car page draws at the same spot.
			font.drawLine(118, 6, screenHeight - 17);
			graphics.setColor(0xff0000);
			if (screenHeight > 210) {
				font.drawLine(30,
                                               titleX, (screenHeight >> 2) - 6);
			} else {
				font.drawLine(30,
                                               titleX, (screenHeight >> 2) - 4);
			}
			// Each trackChoice and upperOption pair shows its own track image and glyph set. All pairs
			// use the same row offsets from (screenHeight >> 1) - (screenHeight >> 3).
			if (trackChoice == 67 && upperOption) {
				// Text rows are left-aligned at carMarkerOffset + (screenWidth >> 2) -
				// (screenWidth >> 5) - 6. Example: width 240 with offset 60 gives 60 + 60 - 7 - 6
				// = 107, with rows at base y (160 - 40 = 120 for height 320) plus -6 to 102.
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
                                               carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);

				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);

				// The track image sits left of the text at carMarkerOffset - (screenWidth >> 2) +
				// 8, which is 8 px from the left edge once the offset rests at screenWidth >> 2.
				graphics.drawImage(track4Image,
                                                   carMarkerOffset -
                                                   (screenWidth >> 2) + 8,
                                                   (screenHeight >> 1) -
                                                   (screenHeight >> 3) - 4,
                                                   0);
				font.drawLine(28,
                                               carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
                                               (screenHeight >> 1) -
                                               (screenHeight >> 3) + 11);
				font.drawLine(51,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);
				font.drawLine(54,
                                               carMarkerOffset + (screenWidth >> 2) - (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 89);
				font.drawLine(55,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 102);
				font.drawLine(53,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 67 && !upperOption) {
				font.drawLine(49,
					       carMarkerOffset + (screenWidth >> 2) - (screenWidth >> 5) - 6,
					       (screenHeight >> 1) - (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122, carMarkerOffset + (screenWidth >> 2), (screenHeight >> 1) - (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(track5Image,
					           carMarkerOffset -
						   (screenWidth >> 2) + 8,
					           (screenHeight >> 1) -
						   (screenHeight >> 3) - 4,
						   0);
				font.drawLine(29,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(78,
					       carMarkerOffset + (screenWidth >> 2) - (screenWidth >> 5) - 6,
					       (screenHeight >> 1) - (screenHeight >> 3) + 50);
				font.drawLine(54,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 89);
				font.drawLine(55,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 102);
				font.drawLine(53,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 68 && upperOption) {
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
					       carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(track6Image,
					           carMarkerOffset -
						   (screenWidth >> 2) + 8,
					           (screenHeight >> 1) -
						   (screenHeight >> 3) - 4,
						   0);

				font.drawLine(71,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(80,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);
				font.drawLine(81,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 68 && !upperOption) {
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
					       carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(track7Image,
					           carMarkerOffset -
						   (screenWidth >> 2) + 8,
					           (screenHeight >> 1) -
						   (screenHeight >> 3) - 4,
						   0);

				font.drawLine(72,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(79,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);
				font.drawLine(81,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 69 && upperOption) {
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
					       carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(track8Image,
					           carMarkerOffset -
						   (screenWidth >> 2) + 8,
					           (screenHeight >> 1) -
						   (screenHeight >> 3) - 4,
						   0);

				font.drawLine(73,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(80,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);

				font.drawLine(54, carMarkerOffset + (screenWidth >> 2) - (screenWidth >> 5) - 6, (screenHeight >> 1) - (screenHeight >> 3) + 89);
				font.drawLine(55,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 102);
				font.drawLine(53,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 69 && !upperOption) {
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
					       carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(track9Image, carMarkerOffset - (screenWidth >> 2) + 8, (screenHeight >> 1) - (screenHeight >> 3) - 4, 0);

				font.drawLine(74,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(79,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);
				font.drawLine(54,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 89);
				font.drawLine(55,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 102);
				font.drawLine(53,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 5) - 6,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 70 && upperOption) {
				// For trackChoice 70 the rows start further left, at offset + (screenWidth >> 2) -
				// (screenWidth >> 3) - 5. With width 240 that is 85 instead of 107.
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5
                                              ,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
					       carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(trackLast,
					           carMarkerOffset -
						   (screenWidth >> 2) + 8,
					           (screenHeight >> 1) -
						   (screenHeight >> 3) - 4,
						   0);

				font.drawLine(75,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(51,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);
				font.drawLine(54,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 89);
				font.drawLine(55,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 102);
				font.drawLine(53,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			} else if (trackChoice == 70 && !upperOption) {
				font.drawLine(49,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) - 6);
				font.drawLine(50,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 24);
				font.drawLine(122,
					       carMarkerOffset +
					       (screenWidth >> 2),
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 37);
				font.drawLine(52,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 63);
				graphics.drawImage(trackNext,
					           carMarkerOffset -
						   (screenWidth >> 2) + 8,
					           (screenHeight >> 1) -
						   (screenHeight >> 3) - 4,
						   0);

				font.drawLine(76,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 11);
				font.drawLine(51,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 50);
				font.drawLine(81,
					       carMarkerOffset +
					       (screenWidth >> 2) -
					       (screenWidth >> 3) + -5,
					       (screenHeight >> 1) -
					       (screenHeight >> 3) + 76);
			}
			i = screenWidth;
			// Right-aligned: measureLine gives the text width, so the line ends 2 px from the
			// right edge.
			font.drawLine(86,
				       screenWidth - font.measureLine(86) - 2,
				       screenHeight - 17);
			// Slide-out: the content moves right 10 px per frame until it reaches screenWidth.
			// Only destination 0 switches to the car page, and it also puts cursorY on the colour
			// row so the left and right keys recolour.
			if (firstSlideDirection == 2) {
				if (titleX <= -145) {
					titleX = 0;
				} else {
					titleX -= 10;
				}
				if (carMarkerOffset >= screenWidth) {
					carMarkerOffset = screenWidth;
					// Resetting the direction makes the next frame, in whichever mode, slide the
					// content back in from screenWidth.
					firstSlideDirection = 0;
					if (firstSlideDestination == 0) {
						mode = 8;
						cursorY = 25 * (screenHeight >> 5) + 6;
					}
				} else {
					carMarkerOffset += 10;
				}
			} else {
				if (titleX >= 10) {
					titleX = 10;
				} else {
					titleX += 5;
				}
				// Slide-in: 10 px per frame down to the rest position screenWidth >> 2, clamped so
				// it never overshoots.
				if (carMarkerOffset <= screenWidth >> 2) {
					carMarkerOffset = screenWidth >> 2;
				} else {
					carMarkerOffset -= 10;
				}
			}

			if (backRequested) {

				// Leaving the track page clears upperOption and places the shared item cursor on
				// one of two fixed rows before screen 1 is requested.
				upperOption = false;

                                // Any itemY other than the upper row value ends up on the lower
                                // row (screenHeight >> 1) + (screenHeight >> 3) + 1.
                                if(GameScreen.itemY == (screenHeight >> 1) - (screenHeight >> 3) + 1)
                                    GameScreen.itemY = (screenHeight >> 1) - (screenHeight >> 3) + 1;
                                else
                                    GameScreen.itemY = (screenHeight >> 1) + (screenHeight >> 3) + 1;

				GameScreen.phase = 2;
				GameView.requestScreen(1);
				// Returning skips the rest of this frame's drawing once the screen change is
				// requested.
				return;
			}

			break;

		case 8:
			// Car page. Every x below is offset from carMarkerOffset, so the whole page slides as
			// one block.
			glyphIndex = 61 + index;

			graphics.setColor(255, 255, 255);
			if (screenHeight > 210) {
				font.drawLine(31,
					       titleX,
					       (screenHeight >> 2) - 6);
			} else {
				font.drawLine(31,
					       titleX,
					       (screenHeight >> 2) - 4);
			}
			graphics.setColor(0x666666);
			// Grey pill behind the glyph, 4 px wider than the measured text and 13 px tall with
			// rounded corners.
			graphics.fillRoundRect(
					carMarkerOffset + (screenWidth >> 2) + 2,
					23 * (screenHeight >> 5) + 5,font.measureLine(glyphIndex) + 4, 13, 10, 10);
			font.drawLine(glyphIndex,
			     carMarkerOffset +(screenWidth >> 2) +
				       (screenWidth >> 5) - 2,
				       23 * (screenHeight >> 5) + 2);
			graphics.setColor(0, 0, 255);
			// Four swatches at k × ((screenWidth >> 4) + 5) from a common left edge. Example,
			// width 240 and height 320 with offset 60: x 150, 170, 190, 210 at y 256, each 10×10.
			// Their order (blue, red, yellow, green) matches pixelIndex -1, 0, 1, 2.
			graphics.fillRect(
					carMarkerOffset +
					(screenWidth >> 2) +
					(screenWidth >> 3) +
					0 * ((screenWidth >> 4) + 5),
					25 * (screenHeight >> 5) + 6,
					(screenWidth >> 5) + 3,
					(screenHeight >> 4) - (screenHeight >> 5)
			);
			graphics.setColor(255, 0, 0);
			graphics.fillRect(
					carMarkerOffset +
					(screenWidth >> 2) +
					(screenWidth >> 3) +
					1 * ((screenWidth >> 4) + 5),
					25 * (screenHeight >> 5) + 6,
					(screenWidth >> 5) + 3,
					(screenHeight >> 4) - (screenHeight >> 5)
			);
			graphics.setColor(255, 255, 0);
			graphics.fillRect(
					carMarkerOffset +
					(screenWidth >> 2) +
					(screenWidth >> 3) +
					2 * ((screenWidth >> 4) + 5),
					25 * (screenHeight >> 5) + 6,
					(screenWidth >> 5) + 3,
					(screenHeight >> 4) - (screenHeight >> 5)
			);
			graphics.setColor(0, 255, 0);
			graphics.fillRect(
					carMarkerOffset +
					(screenWidth >> 2) +
					(screenWidth >> 3) +
					3 * ((screenWidth >> 4) + 5),
					25 * (screenHeight >> 5) + 6,
					(screenWidth >> 5) + 3,
					(screenHeight >> 4) - (screenHeight >> 5)
			);

			// The steady arrows flank the row: the left one is drawn 13 px before the first swatch
			// (137 in the 240-wide example), and the right one is mirrored by transform 2 at 221,
			// just past the last swatch.
			graphics.drawImage(arrowImage,
			carMarkerOffset+
			(screenWidth >> 2)+
			(screenWidth >> 3) + -5 -8,
			25 * (screenHeight >> 5) + 6,
                        0);
			graphics.drawRegion(arrowImage,
			       0, 0, 12, 11, 2,
			carMarkerOffset+
			(screenWidth >> 1) +
			(screenWidth >> 3) + 11,
			25 * (screenHeight >> 5) + 6,
                       0);
			// blinking arrows beside the colour row
			if (stripAnimationCounter >= 8 &&
					cursorY == 25 * (screenHeight >> 5) + 6) {
				// The blinking pair sits 4 px further out on the left and uses transforms 0 and 3
				// (rotated 180°) instead of the steady pair's plain and mirrored images.
				graphics.drawRegion(arrowImage,
						    0, 0, 12, 11, 0,
                carMarkerOffset+
       (screenWidth >> 2)+
       (screenWidth >> 3) + -5 -12,
       cursorY,
       0);
				graphics.drawRegion(arrowImage,
                        0, 0, 12, 11, 3,
		carMarkerOffset+
       (screenWidth >> 1)+
       (screenWidth >> 3) + 11,
       cursorY,  0);
			}
			graphics.setColor(0xffffff);
			// Selection frame drawn over the swatch at xShift, the same size as the swatch.
			graphics.drawRect(carMarkerOffset +
					  (screenWidth >> 2) +
					  (screenWidth >> 3) + xShift,
					  25 * (screenHeight >> 5) + 6,
					  (screenWidth >> 5) + 3,
					  (screenHeight >> 4) -
					  (screenHeight >> 5));
			font.drawLine(118, 6, screenHeight - 17);
			if (screenHeight > 210) {
				graphics.drawImage(carImage,
						   screenWidth - 45,
						   screenHeight - 13, 0);
			} else {
				graphics.drawImage(carImage,
						   screenWidth - 45,
						   screenHeight - 8, 0);
			}
			// Four label and number pairs alternate downward in steps of 2 × (screenHeight >> 5) +
			// 2. Labels sit at offset + (screenWidth >> 2) + (screenWidth >> 4) - 5, and numbers
			// further right.
			font.drawLine(44,
					carMarkerOffset +
					((screenWidth >> 2) +
					 (screenWidth >> 4) + -5),
					11 * (screenHeight >> 5));
                        font.drawNumber(labelIds[0], carMarkerOffset +
					(screenWidth >> 1) +
					(screenWidth >> 5),
					12 * (screenHeight >> 5) + 2);
                        font.drawLine(45,
					  carMarkerOffset +
			  (
                          (screenWidth >> 2) +
			  (screenWidth >> 4)
                          ) + -5
					  ,
					13 * (screenHeight >> 5) + 4);
			font.drawNumber(labelIds[1],
					carMarkerOffset +
					(screenWidth >> 1) +
					(screenWidth >> 4),
					14 * (screenHeight >> 5) + 6);
			font.drawLine(46,
					  carMarkerOffset +
			  (
                          (screenWidth >> 2) + (screenWidth >> 4)
                          ) + -5,
					15 * (screenHeight >> 5) + 8);
			font.drawNumber(labelIds[2],
					carMarkerOffset +
					(screenWidth >> 1) +
					(screenWidth >> 4),
					16 * (screenHeight >> 5) + 10);
			font.drawLine(47,
					  carMarkerOffset +
			  (
                          (screenWidth >> 2) + (screenWidth >> 4)
                          ) + -5,
					17 * (screenHeight >> 5) + 12);
			font.drawNumber(labelIds[3],
					carMarkerOffset +
					(screenWidth >> 1) +
					(screenWidth >> 4),
					18 * (screenHeight >> 5) + 14);
			if (stripAnimationCounter <= 0) {
				stripAnimationCounter = 12;
			} else {
				stripAnimationCounter--;
			}
			// Same slide state machine as the track page, but here only destination 1 changes the
			// mode, back to 7.
			if (firstSlideDirection == 2) {
				if (titleX <= -95) {
					titleX = 0;
				} else {
					titleX -= 5;
				}
				if (carMarkerOffset >= screenWidth) {
					carMarkerOffset = screenWidth;
					firstSlideDirection = 0;
					if (firstSlideDestination == 1) {
						mode = 7;
					}
				} else {
					carMarkerOffset += 10;
				}
			} else {
				if (titleX >= 10) {
					titleX = 10;
				} else {
					titleX += 5;
				}
				if (carMarkerOffset <= screenWidth >> 2) {
					carMarkerOffset = screenWidth >> 2;
				} else {
					carMarkerOffset -= 10;
				}
			}

			// The 3D pass is skipped on the frame the page switches back to mode 7, since the
			// check reads the updated mode.
			if (mode == 8) {
				graphics3D.bindTarget(graphics);
				// The viewport slides with the page. Example: width 240 and height 320 with offset
				// 60 give x 5, y 110 and size 120×120, which the orange frame below outlines.
				graphics3D.setViewport(
						carMarkerOffset -
						((screenWidth >> 2) - 5),
						11 * (screenHeight >> 5),
						screenWidth >> 1,
						12 * (screenHeight >> 5));
				graphics3D.clear(background);
				// The car is rendered twice: once in place and once 9 units lower, turned 180°
				// about z. The second rotation turns it back so the next frame starts from the
				// same orientation.
				car.setTranslation(0.0F, 0.0F, -37.0F);
				car.render();
				car.setTranslation(0.0F, -9F, -37.0F);
				car.rotateAxis(180.0F, 0.0F, 0.0F, 1.0F);
				car.render();
				car.rotateAxis(180.0F, 0.0F, 0.0F, 1.0F);
				graphics3D.releaseTarget();
			}
			graphics.setColor(255, 155, 0);
			// The frame is drawn on every mode-8 frame, including the one where the 3D pass was
			// skipped.
			graphics.drawRect(carMarkerOffset -
					((screenWidth >> 2) - 5),
					11 * (screenHeight >> 5),
					screenWidth >> 1,
					12 * (screenHeight >> 5));
			break;

		// Mode 9 hands off to screen 2 or 3, depending on trackChoice and, for trackChoice 70, on
		// upperOption. Only the trackChoice 68 branch returns at once.
		case 9:
			if ((trackChoice == 67 || trackChoice == 69)) {
				GameView.requestScreen(2);
			} else if (trackChoice == 68) {
				GameView.requestScreen(3);
				return;
			} else if(trackChoice == 70 && upperOption)  {
					GameView.requestScreen(2);
			} else if(trackChoice == 70 && !upperOption)  {
					GameView.requestScreen(3);
			}
			break;
		}
	}

	/**
	 * Standard RGB to HSV conversion of the low 24 bits, ignoring alpha. It returns a new array
	 * {hue in [0, 1), saturation, value}. Example: 0xFF8000 has max 255 and min 0, so sat 1 and
	 * val 1; red is the max, so hue = (1 - 127/255) / 6 ≈ 0.084.
	 */
	private static float[] rgbToHsv(int i) {
		float aFloat[] = new float[3];
		float hue = 0.0f;
		float sat = 0.0f;
		int red = i >> 16 & 0xff;
		int green = i >> 8 & 0xff;
		int blue = i & 0xff;
		// intensity is the largest channel and filter the smallest. Their difference drives both
		// saturation and hue.
		int intensity = red > green ? red : green;
		if (blue > intensity) {
			intensity = blue;
		}
		int filter = red < green ? red : green;
		if (blue < filter) {
			filter = blue;
		}
		float val = intensity / 255f;
		// Black (all channels 0) skips the division and keeps saturation 0, so it also gets hue 0.
		if (intensity != 0) {
			sat = (float)(intensity - filter) / intensity;
		}
		// Greys have intensity equal to filter. Taking this branch keeps the divisor in the hue
		// formulas nonzero.
		if (sat == 0.0f) {
			hue = 0.0f;
		} else {
			float redIntensity   = (float)(intensity - red) / (intensity - filter);
			float greenIntensity = (float)(intensity - green) / (intensity - filter);
			float blueIntensity  = (float)(intensity - blue) / (intensity - filter);
			// The hue base depends on which channel is the maximum: red gives b - g, green gives 2
			// + r - b, blue gives 4 + g - r. After dividing by 6, red-max hues can be as low as
			// -1/6, and adding 1 maps them back into [0, 1).
			hue = red != intensity ?
					(green != intensity ?
					 (greenIntensity + 4f) - redIntensity :
					 (redIntensity + 2.0f) - blueIntensity) :
					blueIntensity - greenIntensity;
			hue /= 6.0f;
			if (hue < 0.0f) {
				hue++;
			}
		}
		aFloat[0] = hue;
		aFloat[1] = sat;
		aFloat[2] = val;
		return aFloat;
	}

	/**
	 * Expects hue in sector units, [0, 6): the integer part picks one of six sectors and the
	 * fraction f blends within it. This differs from rgbToHsv's [0, 1) output. Channels are
	 * rounded with +0.5, and alpha is always set to 0xff.
	 */
	private static int hsvToRgb(float hue, float sat, float val) {
		int c = 0;
		int c1 = 0;
		int c2 = 0;
		// Zero saturation ignores hue and gives a grey of value × 255, so grey pixels keep their
		// shade through a recolour.
		if (sat == 0.0f) {
			c = c1 = c2 = (int)(val * 255f + 0.5f);
		} else {
			float f = hue - (float)Math.floor(hue);
			float f1 = val * (1.0f - sat);
			float f2 = val * (1.0f - sat * f);
			float f3 = val * (1.0f - sat * (1.0f - f));
			// A hue whose integer part is outside 0 to 5 matches no case, so all three channels
			// stay 0 and the result is opaque black.
			switch ((int)hue) {
			case 0:
				c = (int)(val * 255f + 0.5f);
				c1 = (int)(f3 * 255f + 0.5f);
				c2 = (int)(f1 * 255f + 0.5f);
				break;
			case 1:
				c = (int)(f2 * 255f + 0.5f);
				c1 = (int)(val * 255f + 0.5f);
				c2 = (int)(f1 * 255f + 0.5f);
				break;
			case 2:
				c = (int)(f1 * 255f + 0.5f);
				c1 = (int)(val * 255f + 0.5f);
				c2 = (int)(f3 * 255f + 0.5f);
				break;
			case 3:
				c = (int)(f1 * 255f + 0.5f);
				c1 = (int)(f2 * 255f + 0.5f);
				c2 = (int)(val * 255f + 0.5f);
				break;
			case 4:
				c = (int)(f3 * 255f + 0.5f);
				c1 = (int)(f1 * 255f + 0.5f);
				c2 = (int)(val * 255f + 0.5f);
				break;
			case 5:
				c = (int)(val * 255f + 0.5f);
				c1 = (int)(f1 * 255f + 0.5f);
				c2 = (int)(f2 * 255f + 0.5f);
				break;
			}
		}
		return 0xff000000 | c << 16 | c1 << 8 | c2;
	}

	/**
	 * Releases the track preview images. They are drawn only by the mode-7 branch of draw2D.
	 */
	public final void release() {
		// drawImage throws a NullPointerException on a null image, so the track page must not be
		// drawn after this call.
		track4Image = null;
		track5Image = null;
		track6Image = null;
		track7Image = null;
		track8Image = null;
		track9Image = null;
		trackLast = null;
		trackNext = null;
	}
}
