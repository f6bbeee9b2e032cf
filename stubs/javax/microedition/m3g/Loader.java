// Stand-in for JSR-184 (M3G), which no package serves: only the members the game calls.
// Reads the M3G file format (file identifier, uncompressed sections, objects) for the object
// types the game's model files hold: World, Group, Mesh, Appearance, Texture2D and Image2D.
package javax.microedition.m3g;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class Loader {
	private static final byte[] IDENTIFIER = {
		(byte) 0xAB, 0x4A, 0x53, 0x52, 0x31, 0x38, 0x34, (byte) 0xBB, 0x0D, 0x0A, 0x1A, 0x0A };

	private final byte[] data;
	private int pos;
	private final Vector objects = new Vector();
	private final Vector referenced = new Vector();

	private Loader(byte[] data) {
		this.data = data;
	}

	/** Returns the root-level objects of the file: those that no other object refers to. */
	public static Object3D[] load(String name) throws IOException {
		InputStream in = Loader.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return new Loader(bytes.toByteArray()).readFile(name);
	}

	private Object3D[] readFile(String name) throws IOException {
		for (int i = 0; i < IDENTIFIER.length; i++) {
			if (data.length <= i || data[i] != IDENTIFIER[i]) {
				throw new IOException(name + " is not an M3G file");
			}
		}
		pos = IDENTIFIER.length;
		// Object index 0 is the null reference.
		objects.addElement(null);
		try {
			while (pos < data.length) {
				int compression = readByte();
				int sectionEnd = pos - 1 + readInt();
				// The uncompressed length read here goes unused, and each section's closing
				// checksum is skipped without the Adler-32 check that M3G's Loader makes.
				readInt();
				if (compression != 0) {
					// M3G's Loader inflates zlib-compressed sections; this stub refuses them.
					throw new IOException("compressed sections are not read");
				}
				while (pos < sectionEnd - 4) {
					int type = readByte();
					int objectEnd = readInt();
					objectEnd += pos;
					objects.addElement(readObject(type));
					pos = objectEnd;
				}
				pos = sectionEnd;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			throw new IOException(name + " ends early");
		}
		Vector roots = new Vector();
		for (int i = 1; i < objects.size(); i++) {
			Object o = objects.elementAt(i);
			if (o != null && !referenced.contains(o)) {
				roots.addElement(o);
			}
		}
		Object3D[] result = new Object3D[roots.size()];
		roots.copyInto(result);
		return result;
	}

	private Object3D readObject(int type) throws IOException {
		switch (type) {
			case 0: // header: version, external references, sizes and authoring field are not needed
				return null;
			case 3: {
				Appearance appearance = new Appearance();
				readObject3D();
				readByte();
				appearance.setCompositingMode((CompositingMode) readReference());
				readReference();
				appearance.setPolygonMode((PolygonMode) readReference());
				readReference();
				int count = readInt();
				for (int i = 0; i < count; i++) {
					appearance.setTexture(i, (Texture2D) readReference());
				}
				return appearance;
			}
			case 9:
			case 22: {
				Group group = (type == 9) ? new Group() : new World();
				readNode(group);
				int count = readInt();
				for (int i = 0; i < count; i++) {
					group.addChild((Node) readReference());
				}
				if (type == 22) {
					readReference();
					readReference();
				}
				return group;
			}
			case 10: {
				readObject3D();
				int format = readByte();
				boolean mutable = readByte() != 0;
				Image2D image = new Image2D(format, readInt(), readInt());
				if (!mutable) {
					// Palette and pixel bytes are skipped, so the image keeps only format and
					// size, unlike M3G, which keeps the pixels.
					skip(readInt());
					skip(readInt());
				}
				return image;
			}
			case 14: {
				Mesh mesh = new Mesh();
				readNode(mesh);
				readReference();
				int count = readInt();
				mesh.appearances = new Appearance[count];
				for (int i = 0; i < count; i++) {
					readReference();
					mesh.setAppearance(i, (Appearance) readReference());
				}
				return mesh;
			}
			case 17: {
				// The texture's own transform is read into a scratch node: the image comes after it.
				readTransformable(new Group());
				Image2D image = (Image2D) readReference();
				Texture2D texture = new Texture2D(image);
				pos += 3;
				texture.setBlending(readByte());
				pos += 2;
				int levelFilter = readByte();
				texture.setFiltering(levelFilter, readByte());
				return texture;
			}
			default:
				// Any type not listed above throws here, while M3G's Loader reads every type the
				// format defines.
				throw new IOException("object type " + type + " is not read");
		}
	}

	private void readObject3D() {
		readInt();
		skip(4 * readInt());
		int parameters = readInt();
		for (int i = 0; i < parameters; i++) {
			readInt();
			skip(readInt());
		}
	}

	private void readTransformable(Transformable target) {
		readObject3D();
		if (readByte() != 0) {
			target.setTranslation(readFloat(), readFloat(), readFloat());
			pos += 12;
			target.postRotate(readFloat(), readFloat(), readFloat(), readFloat());
		}
		if (readByte() != 0) {
			pos += 64;
		}
	}

	private void readNode(Node node) {
		readTransformable(node);
		node.setRenderingEnable(readByte() != 0);
		pos += 6;
		if (readByte() != 0) {
			pos += 10;
		}
	}

	private Object3D readReference() throws IOException {
		int index = readInt();
		if (index < 0 || index >= objects.size()) {
			throw new IOException("reference to object " + index + " before it is read");
		}
		Object3D o = (Object3D) objects.elementAt(index);
		if (o != null) {
			referenced.addElement(o);
		}
		return o;
	}

	private void skip(int count) {
		pos += count;
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readInt() {
		return readByte() | (readByte() << 8) | (readByte() << 16) | (readByte() << 24);
	}

	private float readFloat() {
		return Float.intBitsToFloat(readInt());
	}
}
