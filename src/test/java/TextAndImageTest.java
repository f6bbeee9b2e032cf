/*
 * Checks the text and image helpers on the started phone. measureLine adds one pixel after each
 * glyph, and drawLine copies glyphs from the font sheet. scaleImage spreads the remainder when it
 * shrinks an image.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextAndImageTest {
	@BeforeClass
	public static void phone() throws Exception {
		Phone.start();
	}

	@Test
	public void linesAreReadFromTheTextFileAndMeasuredWithOnePixelAfterEachGlyph() {
		// The placeholder text file holds each line's own number: line 12 is glyphs 17 and 18,
		// 5 and 9 pixels wide.
		assertEquals(6 + 10, GameScreen2.font.measureLine(12));
		assertEquals(8, GameScreen2.font.measureLine(0));
		// Each added term is one glyph's width plus the one pixel after it.
		assertEquals(6 + 10 + 9, GameScreen2.font.measureLine(127));
	}

	@Test
	public void drawLineCopiesEachGlyphFromTheFontSheetAndAdvancesByItsWidth() {
		Image target = Image.createImage(40, 20);
		Graphics g = target.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, 40, 20);
		GlyphRenderer renderer = new GlyphRenderer(g);
		renderer.drawLine(12, 2, 1);
		int[] row = new int[40];
		target.getRGB(row, 0, 40, 0, 5, 40, 1);
		StringBuffer lit = new StringBuffer();
		for (int x = 0; x < 40; x++) {
			lit.append((row[x] & 0xffffff) == 0xffffff ? '#' : '.');
		}
		// In row 5, glyph 17 lights x 2 to 6 (5 pixels), x 7 stays dark as the gap, and glyph 18
		// lights x 8 to 16 (9 pixels).
		assertEquals("..#####.#########.......................", lit.toString());
	}

	@Test
	public void scaleImageSpreadsTheRemainderOverTheSteps() {
		int[] pixels = new int[10 * 10];
		for (int i = 0; i < pixels.length; i++) {
			// Opaque pixels whose low bits hold their own index, row * 10 + column, so each output
			// shows where it was sampled.
			pixels[i] = 0xff000000 | i;
		}
		Image scaled = GameAssets.scaleImage(Image.createRGBImage(pixels, 10, 10, true), 4, 4);
		int[] out = new int[16];
		scaled.getRGB(out, 0, 4, 0, 0, 4, 4);
		// 10 into 4 steps by 2 with remainder 2, so source columns are 0, 2, 5, 7 (steps 2, 3, 2);
		// rows are the same, giving values 0, 20, 50 and 70 plus the column.
		int[] expected = {0, 2, 5, 7, 20, 22, 25, 27, 50, 52, 55, 57, 70, 72, 75, 77};
		for (int i = 0; i < 16; i++) {
			assertEquals("pixel " + i, expected[i], out[i] & 0xffffff);
		}
	}
}
