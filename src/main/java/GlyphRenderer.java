/*
 * Draws text and numbers from a bitmap font image using three per-glyph tables (source x, source y
 * and width), all indexed by glyph number. Text lines are loaded once from a data resource as
 * arrays of glyph indices; drawLine, drawWrappedLine and measureLine work on those by line number,
 * while drawBytes and measureBytes take index arrays from the caller. Each draw copies one region
 * per glyph onto the Graphics given to the constructor and advances x by the glyph's width plus
 * one pixel. Numbers and times are drawn right-aligned from digit glyphs that start at index 16.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GlyphRenderer {
	private Image fontImage = null;
	// glyph X,Y sources
	private byte[] glyphSourceX = {
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0	,	20	,	40	,	60	,	80	,	100	,	120	,
       0
};

	/**
	 * Every draw method reads all three tables at the same glyph index, so each table must hold an
	 * entry for any index used in the loaded lines or passed in by a caller.
	 */
	private short[] glyphSourceY = {
		0	,	0	,	0	,	0	,	0	,	0	,	0	,
		17	,	17	,	17	,	17	,	17	,	17	,	17	,
		34	,	34	,	34	,	34	,	34	,	34	,	34	,
		51	,	51	,	51	,	51	,	51	,	51	,	51	,
		68	,	68	,	68	,	68	,	68	,	68	,	68	,
		85	,	85	,	85	,	85	,	85	,	85	,	85	,
		102	,	102	,	102	,	102	,	102	,	102	,	102	,
		119	,	119	,	119	,	119	,	119	,	119	,	119	,
		136	,	136	,	136	,	136	,	136	,	136	,	136	,
		153	,	153	,	153	,	153	,	153	,	153	,	153	,
		170	,	170	,	170	,	170	,	170	,	170	,	170	,
		187	,	187	,	187	,	187	,	187	,	187	,	187	,
		204	,	204	,	204	,	204	,	204	,	204	,	204	,
		221	,	221	,	221	,	221	,	221	,	221	,	221	,
		238	,	238	,	238	,	238	,	238	,	238	,	238	,
		255	,	255	,	255	,	255	,	255	,	255	,	255	,
		272	,	272	,	272	,	272	,	272	,	272	,	272	,
		289	,	289	,	289	,	289	,	289	,	289	,	289	,
		306	,	306	,	306	,	306	,	306	,	306	,	306	,
		323	,	323	,	323	,	323	,	323	,	323	,	323	,
		340	,	340	,	340	,	340	,	340	,	340	,	340	,
		357	,	357	,	357	,	357	,	357	,	357	,	357	,
		374	,	374	,	374	,	374	,	374	,	374	,	374	,
		391	,	391	,	391	,	391	,	391	,	391	,	391	,
		408	,	408	,	408	,	408	,	408	,	408	,	408	,
		425
	};
	
	// glyph widths for font, in pixels
	private byte[] glyphWidths  = {
		3  ,	3  ,	5  ,	8  ,	7  ,	12  ,	12 ,
		3  ,	6  ,	6  ,	7  ,	10  ,	4  ,	5 ,
		3  ,	6  ,	7  ,	5  ,	9  ,	7  ,	9 ,
		8  ,	8  ,	8  ,	7  ,	7  ,	3  ,	4 ,
		9  ,	9  ,	9  ,	6  ,	14  ,	11  ,	9 ,
		10  ,	10  ,	10  ,	9  ,	11  ,	11  ,	5 ,
		7  ,	11  ,	9  ,	14  ,	12  ,	10  ,	8 ,
		10  ,	11  ,	8  ,	10  ,	11  ,	11  ,	15 ,
		11  ,	12  ,	10  ,	5  ,	8  ,	4  ,	8 ,
		9  ,	5  ,	7  ,	8  ,	8  ,	9  ,	8 ,
		7  ,	8  ,	9  ,	5  ,	6  ,	9  ,	5 ,
		13  ,	9  ,	7  ,	8  ,	9  ,	7  ,	5 ,
		6  ,	9  ,	8  ,	11  ,	8  ,	8  ,	7 ,
		5  ,	3  ,	5  ,	9  ,	11  ,	11  ,	10 ,
		10  ,	10  ,	12  ,	10  ,	8  ,	8  ,	8 ,
		7  ,	8  ,	9  ,	9  ,	8  ,	8  ,	7 ,
		7  ,	8  ,	8  ,	8  ,	8  ,	8  ,	8 ,
		8  ,	8  ,	8  ,	8  ,	8  ,	8  ,	8 ,
		8  ,	9  ,	8  ,	8  ,	8  ,	8  ,	8 ,
		8  ,	8  ,	8  ,	8  ,	8  ,	9  ,	8 ,
		6  ,	5  ,	6  ,	6  ,	6  ,	6  ,	5 ,
		7  ,	7  ,	7  ,	7  ,	7  ,	7  ,	7 ,
		7  ,	8  ,	7  ,	8  ,	8  ,	8  ,	8 ,
		8  ,	9  ,	9  ,	9  ,	9  ,	9  ,	9 ,
		9  ,	9  ,	9  ,	9  ,	8  ,	8  ,	8 ,
		8  ,	8
    };
    
	/**
	 * One array of glyph indices per text line, filled by loadFont and selected by stringIndex.
	 */
	private short[][] lines = null;
	private Graphics graphics = null;
	
    public GlyphRenderer(Graphics g) { 
		lines = new short[128][];

        try {
        	// A missing image is only printed and fontImage stays null. The try blocks in the
        	// per-glyph loops swallow the resulting failures, but drawGlyph, drawTime and
        	// drawLabel would throw.
        	this.fontImage = Image.createImage("/7s_Font.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

		loadFont();
		graphics = g;
    }
    
    private void loadFont() {

		try {
			InputStream is = this.getClass().getResourceAsStream("/7s_krazeVT.dat");
			DataInputStream dis = new DataInputStream(is);
			// A run longer than 450 indices overflows buffer, and the catch then leaves that line
			// and every later line null.
			short[] buffer = new short[450];
			
			// The resource holds 128 runs of shorts, each ended by -1, and each run becomes
			// lines[i].
			for (int i = 0; i < 128; i++) {
				int index = 0;
				short temp = -1;
								
				while ((temp = dis.readShort()) != -1) {
					buffer[index] = temp;
					index++;
				}

				// keep only the glyphs read for this line
				lines[i] = new short[index];

				System.arraycopy(buffer, 0, lines[i], 0, index);
			}

			dis.close();
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void drawLine(int stringIndex, int x, int y) {
	    short index;
	    
		for (int i = 0; i < lines[stringIndex].length; i++) {
			index = lines[stringIndex][i];
		 	
			try {
				graphics.
				drawRegion(fontImage, 
					glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 18,
					Sprite.TRANS_NONE, x, y, 0);
			} catch (Exception e) {}
			
			x += glyphWidths[index] + 1;
		}
		
		return;
	}

	public final void drawWrappedLine(int stringIndex, int x, int y) {
	    short index;
	    
		for (int i = 0; i < lines[stringIndex].length; i++) {
			index = lines[stringIndex][i];

			try {
				graphics.drawRegion(
					fontImage, 
					glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 18,
					Sprite.TRANS_NONE, x, y, 0);
			} catch (Exception e) {}
			
			x += glyphWidths[index] + 1;
			
			// Glyph 0 acts as the word break. After one is drawn, the width of the following word
			// up to the next 0 is added to x, and if that reaches screenWidth - 2 the text moves
			// to a new row 14 pixels down at x = 0. For example, x = 100 after the break and a
			// word of widths 7 and 8 gives bounds 117, which still fits a 120-wide screen because
			// 117 < 118.
			if (index == 0) {
				int bounds = x;
				
				for (int z = i + 1; z < lines[stringIndex].length;z++) {
					if (lines[stringIndex][z] != 0) {
						bounds += glyphWidths[lines[stringIndex][z]] + 1;
					}
					else {
						break;
					}
				}
				
				boolean inside = bounds < GameAssets.screenWidth - 2;
				
				if (!inside) {
					x = 0;
					y += 14;
				}
			}			
		}
		
		return;
	}
	
	public final int measureLine(int stringIndex) {
		int width = 0;
		
		// Sums each glyph's width plus its one-pixel gap, so the result includes a trailing gap;
		// widths 3 and 5 give 10.
		for (int i = lines[stringIndex].length - 1; i >= 0; i--) {
			width += glyphWidths[lines[stringIndex][i]] + 1;
		}
		
		return width;
	}
	
	// draws the digits right-aligned, ending at x
	public final void drawNumber (int value, int x, int y) {
		int test = 0;
		int remainder = 0;
		
		// Being a do-while, this still draws one digit glyph for a value of 0. Each digit, lowest
		// first, is placed left of the previous one, so 305 draws 5, then 0, then 3.
		do {
			test = value % 10;
			remainder = test + 16;
			value /= 10;
			x -= glyphWidths[remainder] + 1;

			try {
				graphics.drawRegion(
					fontImage, 
					glyphSourceX[remainder], glyphSourceY[remainder], 
					glyphWidths[remainder], 18,
					Sprite.TRANS_NONE, x, y, 
					0);
			} catch (Exception e) {}

		} while (value > 0);

		return;
	}
	
	/**
	 * Draws the first length indices of data, so length must not exceed data.length.
	 */
	final void drawBytes(byte[] data, int x, int y, int length) {
		byte index;
		
		for (int i = 0; i < length; i++) {
			index = data[i];
		 	
			try {
				graphics.drawRegion(fontImage, 
					glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 18,
					Sprite.TRANS_NONE, x, y, 0);
			} catch (Exception e) {}
			
			x += glyphWidths[index] + 1;
		}
		
		return;
	}
	
	public final int measureBytes(byte[] data, int length) {
		int width = 0;
		
		for (int i = length - 1; i >= 0; i--) {
			width += glyphWidths[data[i]] + 1;
		}
		
		return width;
	}

	/**
	 * Unlike the loop-based draw methods, a failure here is not caught and reaches the caller.
	 */
	public final void drawGlyph(byte index, int x, int y) {
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 18,
			Sprite.TRANS_NONE, x, y, 
			0);
		
		return;
	}
	
	/**
	 * Draws m:ss right-aligned so it ends at x, stepping 8 pixels per digit and 5 for glyph 26
	 * between minutes and seconds, each 16 pixels tall. For example, 75300 ms gives 1 minute and
	 * 15 seconds: 5 at x-8, 1 at x-16, glyph 26 at x-21, 1 at x-29 and 0 at x-37. Only the last
	 * two minute digits are shown.
	 */
	public final void drawTime(int milliSecs, int x, int y) {
		int index = 0;
		int spacer = 8;
		int seconds = milliSecs / 1000;
		
		int minutes = seconds / 60;
		seconds %= 60;

		index = seconds % 10 + 16;
		seconds /= 10;		
		x -= spacer;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 16,
			Sprite.TRANS_NONE, x, y, 
			0);
		
		index = seconds%10 + 16;
		x -= spacer;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 16,
			Sprite.TRANS_NONE, x, y, 
			0);
		
		index = 26;
		spacer = 5; 
		x -= spacer;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 16,
			Sprite.TRANS_NONE, x, y, 
			0);
		
		index = minutes%10 + 16;
		minutes /= 10;
		spacer = 8;
		x -= spacer;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 16,
			Sprite.TRANS_NONE, x, y, 
			0);
		
		index = minutes%10 + 16;
		x -= spacer;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[index], glyphSourceY[index], glyphWidths[index], 16,
			Sprite.TRANS_NONE, x, y, 
			0);
		
		return;
	}
	
	/**
	 * Draws glyph type + 16 at x 62, glyph 15 at x 57 and glyph index + 16 at x 49, so the index
	 * glyph sits leftmost.
	 */
	public final void drawLabel(int index, int type, int kind, int y) {
		int last = type + 16;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[last], glyphSourceY[last], glyphWidths[last], 16,
			Sprite.TRANS_NONE, 62, y, 
			0);
		
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[15], glyphSourceY[15], glyphWidths[15], 16,
			Sprite.TRANS_NONE, 57, y, 
			0);
		
		last = index + 16;
		graphics.drawRegion(
			fontImage, 
			glyphSourceX[last], glyphSourceY[last], glyphWidths[last], 16,
			Sprite.TRANS_NONE, 49, y, 
			0);
		
		return;
	}
}
