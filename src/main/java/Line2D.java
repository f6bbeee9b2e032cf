/**
 * Builds a line through the origin point that is perpendicular to the given direction. The two
 * points at origin ± (−dirY, dirX) make (lineA, lineB) the unit direction, with lineC =
 * −(lineA·originX + lineB·originY). dirX and dirY keep the unit direction, and length keeps its
 * size. intToBytes writes an int as four big-endian bytes for bytesToInt to rebuild.
 */
public class Line2D {

	// vars
	public float originX, originY;
	private float lineA, lineB, lineC;
	private float length;
	public float dirX, dirY;

	// default constructor
	Line2D() { }

	// constructor
	public Line2D(float _originX, float _originY, float _dirX, float _dirY)
	{
		originX = _originX;
		originY = _originY;

		float x1, x2, y1, y2;
		x1 = _originX - _dirY;
		y1 = _originY + _dirX;
		x2 = _originX + _dirY;
		y2 = _originY - _dirX;

		/* normalise line parameters */
		lineA = y1 - y2;
		lineB = x2 - x1;
		lineC = x1*y2 - x2*y1;
		float n = (float)Math.sqrt(lineA*lineA + lineB*lineB);
        lineA /= n;
		lineB /= n;
		lineC /= n;

		length = (float)Math.sqrt(_dirX*_dirX + _dirY*_dirY);
        dirX = _dirX/length;
		dirY = _dirY/length;
	}

	public static byte[] intToBytes(int v){
		byte[] d= new byte[4];
		for(byte i=0;i<=3;i++) d[i]=(byte)(v>>>(3-i)*8);
		return d;
    }

	public static int bytesToInt(byte[] d){
		int v=0;
		for(byte i=0;i<=3;i++) {
			if (d[i] < 0) {
				d[i] = (byte) (d[i] & 0x7f);
				v |= (d[i]|0x80);
			} else {
				v |= d[i];
			}

			if (i < 3) {
				v = v << 8;
			}
		}
		return v;
    }
}
