/*
 * Holds game-wide static state shared by the screens: screen size, scene loader, sound, saved
 * player data and slot flags, a registry of car models, and one texture appearance. Cars live in
 * two parallel arrays, carIds and carNodes; addCar grows both by one copy, findCar searches them
 * linearly and clearCars drops both. scaleImage resizes pixels by integer stepping. loadAppearance
 * builds the Appearance that applyAppearance then puts on each mesh of a group, so loadAppearance
 * must run first.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.PolygonMode;
import javax.microedition.m3g.Texture2D;

public final class GameAssets {

    private static Appearance appearance;
    public static int screenWidth;
    public static int screenHeight;
    public static SceneLoader engine;
    public static int slotHighlightY = 0;
    public static int highlightedSlot = 0;
    public static RecordStoreManager recordStore;
    public static byte[][] playerNames;
    public static byte[] slotFlags = new byte[4];
    public static byte currentSlot = 0;
    private static Node[] carNodes = null;
    public static MusicPlayer sound;
    public static Node sceneRoot = null;
    private static String[] carModelPaths = {
        "/3D/Cars/roadhog.m3g",
        "/3D/Cars/tornado.m3g",
        "/3D/Cars/mudrage.m3g",
        "/3D/Cars/blaster.m3g",
        "/3D/Cars/champion_swift.m3g",
        "/3D/Cars/road_shark.m3g"
    };
    /**
     * Parallel to carNodes: both are null together or equally long, and the id at index i owns the
     * node at index i.
     */
    private static int[] carIds;

    /**
     * Returns null when no car was added under id, including after clearCars.
     */
    public final static Node findCar(final int id) {
        if (carIds != null) {
            for (int i = 0; i < carIds.length; i++) {
                if (carIds[i] == id) {
                    return carNodes[i];
                }
            }
        }
        return null;
    }

    public final static void addCar(final int modelIndex, final int id) {
        // A modelIndex beyond the model list is ignored silently.
        if (modelIndex < carModelPaths.length) {
            // An id that is already registered is left as it is, so its first model stays.
            if (carIds != null) {
                for (int i = 0; i < carIds.length; i++) {
                    if (carIds[i] == id) {
                        return;
                    }
                }
                // The enlarged arrays are swapped in only after the mesh has loaded, which keeps
                // ids and nodes in step.
                int[] tempIds = new int[carIds.length + 1];
                Node[] tempCars = new Node[carNodes.length + 1];

                System.arraycopy(carNodes, 0, tempCars, 0, carIds.length);
                System.arraycopy(carIds, 0, tempIds, 0, carIds.length);

                tempIds[carIds.length] = id;
                tempCars[carNodes.length] = SceneLoader.loadMesh(carModelPaths[modelIndex]);
                carIds = tempIds;
                carNodes = tempCars;
            } else {
                carIds = new int[1];
                carNodes = new Node[1];
                carIds[0] = id;
                carNodes[0] = SceneLoader.loadMesh(carModelPaths[modelIndex]);
            }
        }
    }

    public final static void clearCars() {
        if (carIds != null) {
            carIds = null;
            carNodes = null;
        }
    }

    /** Nearest-neighbour scaling that spreads the remainders with error counters. */
    public static Image scaleImage(Image img, int newWidth, int newHeight) {
        int[] inPixels = new int[img.getHeight() * img.getWidth()];
        img.getRGB(inPixels, 0, img.getWidth(), 0, 0,
                img.getWidth(), img.getHeight());
        int[] outPixels = new int[newWidth * newHeight];
        // The inner loop moves inOffset by exactly one source row, colIncr per pixel plus colError
        // extra steps, so rowIncr takes that row back and adds the whole rows to skip. Example:
        // 100 wide to 30 gives colIncr 3 and colError 10; every third pixel steps one further, and
        // 30*3+10 = 100. A target size of 0 throws ArithmeticException here.
        int rowIncr = (img.getHeight() / newHeight) * img.getWidth()
                - img.getWidth();
        int colIncr = img.getWidth() / newWidth;
        int error = 0;
        int rowError = img.getHeight() % newHeight;
        int colError = img.getWidth() % newWidth;

        int inOffset = 0;
        int outOffset = 0;
        int rowErrorSum = 0;

        // Rows use the same scheme: 320 rows to 208 gives rowIncr 0 and rowError 112, and each
        // time the running sum reaches 208 one extra source row is skipped.
        for (int i = newHeight; i > 0; --i) {
            error = 0;
            for (int j = newWidth; j > 0; --j) {
                outPixels[outOffset++] = inPixels[inOffset];
                inOffset += colIncr;
                error += colError;
                if (error >= newWidth) {
                    error -= newWidth;
                    inOffset += 1;
                }
            }
            inOffset += rowIncr;
            rowErrorSum += rowError;
            if (rowErrorSum >= newHeight) {
                rowErrorSum -= newHeight;
                inOffset += img.getWidth();
            }
        }
        // The true flag keeps the alpha of the copied pixels.
        return Image.createRGBImage(outPixels, newWidth, newHeight, true);
    }

    public static void applyAppearance(Group group) {
        Mesh mesh;
        int count = group.getChildCount();
        for (int i = 0; i < count; i++) {
            // Each child must be a Mesh, as the cast requires, and only submesh 0 gets the
            // appearance.
            mesh = (Mesh) group.getChild(i);
            mesh.setAppearance(0, appearance);
        }
    }

    public static void loadAppearance(String texturePath) {
        // A failure before the new Appearance is created, such as a missing texture file, is
        // swallowed and leaves the previous appearance in place.
        try {
            // Create the texture
            Image texImage = Image.createImage(texturePath);
            Image2D texImage2D = new Image2D(Image2D.RGBA, texImage);
            Texture2D texture = new Texture2D(texImage2D);
            texture.setBlending(Texture2D.FUNC_REPLACE);

            // Set perspective correction
            PolygonMode polyMode = new PolygonMode();
            polyMode.setPerspectiveCorrectionEnable(true);

            // Enable opaque and alpha geometry to be correctly rendered
            CompositingMode compMode = new CompositingMode();
            compMode.setBlending(CompositingMode.ALPHA);

            // Build the appearance object
            appearance = new Appearance();
            appearance.setTexture(0, texture);
            appearance.setPolygonMode(polyMode);
            appearance.setCompositingMode(compMode);
        } catch (Exception error) {
        }
    }
}
