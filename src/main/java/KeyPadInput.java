/*
 * Multi-tap text entry for up to five characters typed on a phone keypad, stored as glyph bytes.
 * Each press of the same key cycles a pending character through that key's row in keyMap. The
 * pending character is committed either when a different key is pressed in handleKey or after more
 * than 1000 ms idle in advanceTimer. The fire key then trims the buffer to its committed length,
 * and drawText draws the buffer with the pending glyph as a blinking cursor.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyPadInput
{
	/**
	 * Rows are picked by keyIndex: 0 for any unmapped key, 1 to 9 for the digit keys, 10 for star
	 * and 11 for zero.
	 */
	private final byte[][] keyMap=
						{
									{(byte) 62},
									{(byte)17},
									{(byte) 18,33,34,(byte) 35},
									{(byte)19,36,37,(byte)38},
									{(byte)20,39,40,41},
									{(byte)21,42,43,(byte)44},
									{(byte)22,45,46,(byte)47},
									{(byte)23,48,49,50,(byte)51},
									{(byte)24,52,53,(byte)54},
									{(byte)25,55,56,57,(byte)58},
									{ 10,14},//'*'
									{(byte)16,0},//'0'
						};
	private byte[] buffer=null;
	private int idleTime=0;
	private byte keyIndex=0;
	private byte lastKey=0;
	private byte charIndex=0;
	private byte bufferLength=0;
	/**
	 * The value 63 marks that no character is pending.
	 */
	private byte pendingChar=63;
	
	public KeyPadInput ()
	{
		buffer=new byte[7];
	}
	
	public final void advanceTimer (int elapsed)                       
	{
		idleTime+=elapsed;
		
		// Check if a valid character can be appended
		if ((idleTime>1000)&&(pendingChar!=63)&&(bufferLength<5))
		{
			// Append the character
			if (bufferLength<1)
			{
				// A zero byte is dropped rather than committed as the first character.
				if (pendingChar==0)
				{
					pendingChar=63;
					charIndex=0;
					return;
				}
			}
			if (bufferLength<=5)
			{
				buffer[bufferLength]=pendingChar;
				bufferLength++;
			}
			
			// Start over for a new character
			charIndex=0;
			pendingChar=63;
		}
		// Wrapping at 1200 ms keeps the cursor blink in drawText cycling.
		if (idleTime>1200)
		{
			idleTime=0;
		}
	}
	
	public final byte[] getBuffer ()
	{
		return buffer;
	}
	
	public final boolean handleKey (int key)
	{
		if ((key==-6)||(key==-21))
		{
			GameScreen.phase=0;
		}
		// This is the only path that returns true; the buffer is replaced by an exact-length copy.
		if ((key==-5)&&(bufferLength>0))
		{
			byte[] temp=new byte[bufferLength];
			System.arraycopy (buffer,0,temp,0,bufferLength);
			buffer=temp;
			bufferLength=0;
			charIndex=0;
			pendingChar=63;
			return true;
		}
		if (((key==-7)||(key==-22))&&(bufferLength>0))
		{
			// Delete last char - start a new character
			charIndex=0;
			pendingChar=63;
			bufferLength-=1;
		}
		
		// Input a digit
		idleTime=0;
		if (bufferLength<=5)
		{
			switch (key)
			{
				case Canvas.KEY_NUM1:keyIndex=1;break;
				case Canvas.KEY_NUM2:keyIndex=2;break;
				case Canvas.KEY_NUM3:keyIndex=3;break;
				case Canvas.KEY_NUM4:keyIndex=4;break;
				case Canvas.KEY_NUM5:keyIndex=5;break;
				case Canvas.KEY_NUM6:keyIndex=6;break;
				case Canvas.KEY_NUM7:keyIndex=7;break;
				case Canvas.KEY_NUM8:keyIndex=8;break;
				case Canvas.KEY_NUM9:keyIndex=9;break;
				//'*'
				case Canvas.KEY_STAR:keyIndex=10;break;
				//'0'
				case Canvas.KEY_NUM0:keyIndex=11;
						break;
				// The soft keys (delete among them) enter nothing
				case -6:
				case -7:
				case -21:
				case -22:return false;
				default:keyIndex=0;
			}
			// Switching keys commits the pending character, by the same rules as advanceTimer.
			if (lastKey!=keyIndex)
			{
				if ((pendingChar!=63)&&(bufferLength<5))
				{
					// Append the character 
					if (bufferLength<1)
					{
						if (pendingChar==0)
						{
							pendingChar=63;
							charIndex=0;
							return false;
						}
					}
					if (bufferLength<=5)
					{
							buffer[bufferLength]=pendingChar;
							bufferLength++;
					}
				
					// Start over again
					charIndex=0;
					pendingChar=63;
				}
			}
			// Incrementing before the lookup makes a first press give entry 1: for key 2, four
			// presses give 33, 34, 35, then 18.
			charIndex++;
			if (charIndex>(keyMap[keyIndex].length-1))
			{
				charIndex=0;
			}
			pendingChar=keyMap[keyIndex][charIndex];
			lastKey=keyIndex;
		}
		return false;
	}
	
	public final void drawText (int screenX, int screenY)
	{
		GameScreen2.font.drawBytes (buffer,screenX,screenY,bufferLength);
		// The cursor is hidden while idleTime is between 400 and 700 ms.
		if ((idleTime<400)||(idleTime>700))
		{
			// Display the cursor
			GameScreen2.font.drawGlyph (pendingChar,screenX+GameScreen2.font.measureBytes (buffer,bufferLength),screenY);
		}
	}
}
