/*
 * Runs one two-player race over a Bluetooth link, with the host device simulating both cars. The
 * constructor builds the 3D scene for the chosen track from positioned track pieces, a sky box and
 * a landscape, then creates the two RacerCar objects and places them at the start. onKeyRepeated
 * advances the race by frameDelta on each call. On the host it moves both cars using its own key
 * and the key bits received from the client, then packs twelve floats (both car poses, the client
 * car's position, lap and time, and the race state) into a message. On the client it sends its key
 * code and applies those floats. draw3D renders the world, both cars and then any scenery; draw2D
 * draws the HUD or menu for the current state, moves the start intro on to racing, and leaves for
 * screen 1 once the state is 5 or 6.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Mesh;

/**
 * A race screen built on GameScreen2. It uses camera, background, graphics3D, graphics, font,
 * menu, hosting, frameDelta and lastTime, none of which are declared here. The state field runs 2
 * (intro) to 0 (racing), which can switch to 1 (pause menu) and back, then to 3 (result) and 6
 * (leave).
 */
public final class RaceScreen extends GameScreen2 {
  /**
   * Holds every static track piece, the sky mesh and the main landscape; world wraps it and draw3D
   * renders it first.
   */
  private Group root = null;
  /**
   * This is static, so only one race scene exists at a time; release() clears it.
   */
  private static SceneObject world;
  /**
   * Packet floats 0-3 describe slot 0 and floats 4-7 describe slot 1, so both devices must put the
   * same car in each slot.
   */
  private RacerCar karts[] = new RacerCar[2];
  /**
   * Scenery is null for tracks that have no extra layer, and draw3D() checks for that.
   */
  private SceneObject scenery; // rendered after the cars
  /**
   * Passed to each RacerCar when it is created, and its segments array is read in draw2D to choose
   * the direction arrow.
   */
  private Track track;
  private Image posIcon, lapIcon, timeIcon, cupIcon, pointerImage, pauseImage,
      raceBeginImage, startImage, transImage, lostImage;
  /**
   * Copied once at construction, so every layout in this screen uses the screen size as it was
   * then.
   */
  private int screenWidth = GameAssets.screenWidth, screenHeight =
      GameAssets.screenHeight;
  /**
   * Y of the pause-menu highlight: the base (screenHeight >> 2) + 10 plus 30 per row. With a
   * 320-pixel screen the rows sit at 90, 120 and 150.
   */
  private int cursorY = (screenHeight >> 2) + 10;
  /**
   * soundRowSelected gates the sound on/off keys and the settings highlight; soundOn mirrors
   * MusicPlayer.enabled for drawing the checkbox.
   */
  private boolean soundRowSelected = true, soundOn;
  /**
   * Raised or lowered in steps of 6 by the up and down keys while racing.
   */
  private int throttle = 0;
  /**
   * 0 racing, 1 pause menu, 2 start intro, 3 result shown; draw2D leaves the race on 5 or 6.
   * Starts at 2 so each race opens with the intro.
   */
  private int state = 2;
  /**
   * Inside the pause menu, 0 is the main list and 3 is the settings panel.
   */
  private int subState = 0;
  /**
   * Pause-menu row: 0 continue, 1 settings, 2 exit race; the up and down keys wrap it within 0..2.
   */
  private int menuIndex = 0;
  /**
   * The local car's slot and the remote car's slot. They are always 0 and 1 in opposite order,
   * chosen by role.
   */
  private int playerIndex, rivalIndex;
  /**
   * Milliseconds spent on lap 3. It drives the two-second final-lap banner and is never reset, so
   * the banner plays once.
   */
  private float finishTimer = 0;
  private Image finalLapImage;
  /**
   * Set false when down is pressed and true when down is released. While it is true, the host pins
   * the local car's acceleration at 120.
   */
  private boolean brakeReleased = true;
  /**
   * Milliseconds of intro. onKeyRepeated adds to it only in state 2, and draw2D compares it with
   * 1000, 2000 and 3000.
   */
  private int raceTime = 0;
  /**
   * Horizontal pixel offset of the sliding intro sprites. It only grows, by frameDelta * 0.05 for
   * each sprite drawn.
   */
  private int introX = 0;

  /**
   * Builds the scene for trackIndex. The Track must exist before the cars, because each RacerCar
   * is given it. Indices 0, 1, 4, 5 and 6 have scene and start-position cases here.
   */
  RaceScreen(int trackIndex) {
    // Near plane 0.1 and far plane 20000, so track pieces placed up to about 1500 units from the
    // origin stay inside the view volume.
    camera.setProjection(60, 0.1f, 20000);

    camera.fieldOfView = 35;

    root = new Group();
    // Seeds soundOn from the global flag so the settings checkbox starts in the right state.
    soundOn = MusicPlayer.enabled;
    MainMIDlet.vibrateEnabled = false;
    track = new Track("sample", trackIndex);
    // world wraps root before any pieces are added; root is filled in the track switch below.
    world = new SceneObject(root);

    // Images load in this order inside one try. If any load throws, that image and every image
    // after it stay null.
    try { // läs in alla bilder
      startImage = Image.createImage("/2D/7s_start.png");
      transImage = Image.createImage("/2D/7s_trans.png");
      Image.createImage("/2D/InGameTop.png");
      posIcon = Image.createImage("/2D/pos.png");
      lapIcon = Image.createImage("/2D/lap.png");
      pointerImage = Image.createImage("/2D/7s_pointer.png");
      pauseImage = Image.createImage("/2D/pause.png");
      raceBeginImage = Image.createImage("/2D/7s_raceBegin.png");
      cupIcon = Image.createImage("/2D/cup.png");
      lostImage = Image.createImage("/2D/lostGame.png");
      timeIcon = Image.createImage("/2D/time.png");
      finalLapImage = Image.createImage("/2D/finalLap.png");
    } catch (Exception e) {
    }

    // The host drives car 111 in slot 0; the client drives car 112 in slot 1. Both
    // devices therefore keep car 111 in slot 0, and the shared packet indices line up.
    if (hosting) { // skapa alla bilar
      playerIndex = 0;
      rivalIndex = 1;
      karts[playerIndex] = new RacerCar(GameAssets.findCar(111), track);
      karts[rivalIndex] = new RacerCar(GameAssets.findCar(112), track);
    } else {
      playerIndex = 1;
      rivalIndex = 0;
      karts[playerIndex] = new RacerCar(GameAssets.findCar(112), track);
      karts[rivalIndex] = new RacerCar(GameAssets.findCar(111), track);
    }

    // Both car models are turned -90 degrees about the y axis before the start positions are set
    // below.
    karts[playerIndex].rotateAxis(-90, 0, 1, 0);
    karts[rivalIndex].rotateAxis(-90, 0, 1, 0);

    // Every case follows the same pattern: set the clear colour, load the sky box with a track
    // texture, and add track pieces, each given x, y = 0, z and a final angle argument. Then it
    // loads the landscape, applies one shared appearance and adds the sky and landscape to root.
    // Cases other than 0 also keep an extra group in scenery.
    switch (trackIndex) {
      case 0: {
        background.setColor(0x000000);
        Mesh sky = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g",
                                                       "/3D/night.png");
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L10.m3g",
                                                     694.4842f, 0,
                                                     -963.28296f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g",
                                                     1447.4631f, 0,
                                                     -484.7427f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L3.m3g",
                                                     1028.027f, 0,
                                                     11.862715f, -85));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g",
                                                     656.8797f, 0,
                                                     154.77605f, 170));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L5.m3g",
                                                     467.95337f, 0,
                                                     553.97473f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g",
                                                     208.91261f, 0,
                                                     871.31384f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L5.m3g",
                                                     74.0303f, 0,
                                                     484.51547f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g",
                                                     195.63274f, 0,
                                                     147.00774f, 170));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g",
                                                     394.85794f, 0,
                                                     -125.82739f, 95));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g",
                                                     -68.32669f, 0,
                                                     -285.566f, 95));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g",
                                                     -496.69263f, 0,
                                                     -47.32488f, -85));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g",
                                                     -268.02753f, 0,
                                                     333.4001f, 95));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L8.m3g",
                                                     -797.4005f, 0,
                                                     426.6875f, 75));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C9.m3g",
                                                     -1334.659f, 0,
                                                     -165.99197f, 255));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L10.m3g",
                                                     -772.10876f, 0,
                                                     -765.0611f, -70));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g",
                                                     -211.70326f, 0,
                                                     -958.2766f, 110));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L2.m3g",
                                                     30.64832f, 0,
                                                     -963.6505f, 90));

        // The group is lowered by 3.2 under the pieces at y 0. Its child at index 50 is moved to y
        // -30, so getChild requires at least 51 children, or M3G throws an index exception.
        Group orbitTrack = (Group) SceneLoader.loadMesh("/3D/orbitTrack.m3g");
        orbitTrack.setTranslation(0, -3.2f, 0);
        orbitTrack.getChild(50).setTranslation(0, -30, 0);
        // The sky joins root only after the appearance pass over root and the track group, so that
        // pass does not cover the sky mesh.
        GameAssets.loadAppearance("/3D/orbit_night.png");
        GameAssets.applyAppearance(root);
        GameAssets.applyAppearance(orbitTrack);
        root.addChild(sky);
        root.addChild(orbitTrack);
        break;

      }
      case 1: {
        background.setColor(0x66301A);
        Mesh sky = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g",
                                                       "/3D/outdoor_mud.png");
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L11.m3g",
                                                     -95.09419f, 0,
                                                     -630.61865f, 0));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g",
                                                     342.84653f, 0,
                                                     -513.8827f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L8.m3g",
                                                     602.3898f, 0,
                                                     29.6539f, 15));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g",
                                                     630.90607f, 0,
                                                     521.456f, 15));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g",
                                                     355.2429f, 0,
                                                     361.70197f, 95));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g",
                                                     -7.0919123f, 0,
                                                     386.66238f, 170));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g",
                                                     -264.27872f, 0,
                                                     598.58765f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g",
                                                     -397.53625f, 0,
                                                     414.3147f, 70));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g",
                                                     -618.0753f, 0,
                                                     144.74547f, 250));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g",
                                                     -606.9953f, 0,
                                                     -99.8352f, -185));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g",
                                                     -458.18436f, 0,
                                                     72.12244f, -105));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g",
                                                     -235.8677f, 0,
                                                     -40.13603f, 95));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C14.m3g",
                                                     -454.2753f, 0,
                                                     -421.592f, -85));
        // The terrain group sits at the origin and goes into root; the trees group is kept out of
        // root.
        Group terrain = (Group) SceneLoader.loadMesh("/3D/outdoor_terrain.m3g");
        terrain.setTranslation(0, 0, 0);
        Group trees = (Group) SceneLoader.loadMesh("/3D/outdoor_trees.m3g");
        GameAssets.loadAppearance("/3D/outdoor.png");
        GameAssets.applyAppearance(root);
        GameAssets.applyAppearance(terrain);
        root.addChild(sky);
        root.addChild(terrain);
        // Trees go into a separate SceneObject so they are drawn after the cars; see draw3D().
        scenery = new SceneObject(trees);
        break;

      }
      // Same layout as case 1: the landscape goes into root and the extra group goes to scenery,
      // which is drawn after the cars.
      case 4: {
        background.setColor(0x295492);
        Mesh sky = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g",
                                                       "/3D/f1.png");
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", -106.208f, 0,
                                                     315.845f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 341.292f, 0,
                                                     115.595f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", -276.208f, 0,
                                                     -84.405f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -953.399f, 0,
                                                     25.616f, -195));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g",
                                                     -1326.658f, 0, 197.935f,
                                                     -15));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L6.m3g", -1264.81f, 0,
                                                     -286.366f, -35));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C2.m3g", -953.819f, 0,
                                                     -650.587f, 145));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C2.m3g", -736.805f, 0,
                                                     -642.026f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -456.989f, 0,
                                                     -499.221f, -70));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g", -154.988f, 0,
                                                     -470.633f, 110));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 421.834f, 0,
                                                     -482.068f, -90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C7.m3g", 1231.702f, 0,
                                                     -153.237f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C7.m3g", 1120.303f, 0,
                                                     452.577f, -10));
        root.addChild(
            SceneLoader.loadPositionedMesh("/3D/C1.m3g", 645.652f, 0, 637.123f,
                                           90));
        root.addChild(
            SceneLoader.loadPositionedMesh("/3D/L10.m3g", 61.582f, 0, 623.705f,
                                           90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C10.m3g", -528.914f,
                                                     0, 469.705f, -90));
        // The main landscape is placed at the origin; the second group loaded after it becomes
        // scenery.
        Group landscape = (Group) SceneLoader.loadMesh("/3D/Dave.m3g");
        landscape.setTranslation(0, 0, 0);
        Group landscapeExtras = (Group) SceneLoader.loadMesh("/3D/dave_a.m3g");
        GameAssets.loadAppearance("/3D/Dave.png");
        GameAssets.applyAppearance(root);
        GameAssets.applyAppearance(landscape);
        root.addChild(sky);
        root.addChild(landscape);
        scenery = new SceneObject(landscapeExtras);
        break;

      }
      // Same layout as case 4, except that the main landscape group is shifted 0.3 units on z.
      case 5: {
        background.setColor(0x295492);
        Mesh sky = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g",
                                                       "/3D/f1.png");
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", 876.61865f,
                                                     0,
                                                     86.73426f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g",
                                                     1315.1187f, 0,
                                                     -113.51574f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 1011.678f, 0,
                                                     -430.2517f, -90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 707.4113f, 0,
                                                     -715.6064f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g",
                                                     21.47057f, 0, -832.3424f,
                                                     90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C7.m3g", -784.61487f,
                                                     0, -508.02032f, -170));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", -1095.152f,
                                                     0,
                                                     -23.36803f, 10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C8.m3g", -1224.2037f,
                                                     0, 418.2293f, -110));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C8.m3g", -848.3773f,
                                                     0, 602.9557f, 25));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C9.m3g",
                                                     -351.44702f, 0,
                                                     -152.7044f, -155));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g",
                                                     109.08031f, 0,
                                                     -299.18436f, 60));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L2.m3g", 278.1007f, 0,
                                                     -115.54332f, 40));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C6.m3g", 450.26514f, 0,
                                                     57.67878f, -90));
        Group king = (Group) SceneLoader.loadMesh("/3D/king.m3g");
        king.setTranslation(0, 0, 0.3f);
        Group king_a = (Group) SceneLoader.loadMesh("/3D/king_a.m3g");
        GameAssets.loadAppearance("/3D/king.png");
        GameAssets.applyAppearance(root);
        GameAssets.applyAppearance(king);
        root.addChild(sky);
        root.addChild(king);
        scenery = new SceneObject(king_a);
        break;
      }
      // Night track: a black clear colour and the same night sky texture as case 0, with the city
      // groups loaded last.
      case 6: {
        background.setColor(0x000000);
        Mesh sky = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g",
                                                       "/3D/night.png");
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L3.m3g", -156.916f, 0,
                                                     1460.3652f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", 152.83006f, 0,
                                                     1405.9319f, -15));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 370.6782f, 0,
                                                     829.16614f, -15));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", 546.71844f, 0,
                                                     288.98694f, -195));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g",
                                                     769.26447f, 0, 100.01708f,
                                                     79));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", 631.7553f, 0,
                                                     -161.2541f, -101));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 672.855f, 0,
                                                     -725.35114f, -7));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", 713.93665f, 0,
                                                     -1289.4481f, 79));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", 329.37225f, 0,
                                                     -1394.6954f,
                                                     79));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g",
                                                     -147.86536f, 0,
                                                     -1283.5116f, 259));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g",
                                                     -23.52081f, 0,
                                                     -953.98816f, 79));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g",
                                                     -167.68648f,
                                                     0,
                                                     -846.12646f, -190));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L6.m3g",
                                                     -271.6661f,
                                                     0,
                                                     -430.53293f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g",
                                                     -391.48715f,
                                                     0,
                                                     249.02776f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g",
                                                     -595.55457f,
                                                     0, 736.9026f, -10));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -821.203f, 0,
                                                     961.8253f, -90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g",
                                                     -686.3423f, 0,
                                                     1161.3116f, 90));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g",
                                                     -803.792f, 0,
                                                     1361.0642f, 270));
        root.addChild(SceneLoader.loadPositionedMesh("/3D/L2.m3g",
                                                     -563.86774f, 0,
                                                     1460.3652f, 90));
        Group city = (Group) SceneLoader.loadMesh("/3D/city.m3g");
        city.setTranslation(0, 0, 0);
        Group citya = (Group) SceneLoader.loadMesh("/3D/city_a.m3g");
        GameAssets.loadAppearance("/3D/city.png");
        GameAssets.applyAppearance(root);
        GameAssets.applyAppearance(city);
        root.addChild(sky);
        root.addChild(city);
        scenery = new SceneObject(citya);
        scenery = new SceneObject(citya);
        break;
      }
    }

    // Start grid. Both cars share x and y, and slot 1 sits 15 units lower on z. On track 0, for
    // example, slot 0 is at z -963 and slot 1 at z -978.
    switch (trackIndex) {
      case 0:
        karts[0].setTranslation(200, 4.5f, -963);
        karts[1].setTranslation(200, 4.5f, -978);
        break;
      case 1:
        karts[0].setTranslation(-347.09418f, 4.5f, -630.61865f);
        karts[1].setTranslation(-347.09418f, 4.5f, -645.61865f);
        break;
      case 4:
        karts[0].setTranslation(-436.208f, 5.0f, 315.845f);
        karts[1].setTranslation(-436.208f, 5.0f, 300.845f);
        break;
      case 5:
        karts[0].setTranslation(546.61865f, 5.0f, 86.73426f);
        karts[1].setTranslation(546.61865f, 5.0f, 71.73426f);
        break;
      case 6:
        karts[0].setTranslation(-361.91602f, 5.0f, 1460.3652f);
        karts[1].setTranslation(-361.91602f, 5.0f, 1445.3652f);
        break;
    }

    // lastTime is stamped after all loading, so timing that starts from it excludes the time spent
    // building the scene.
    lastTime = System.currentTimeMillis();
  }

  // ------------------------------------------------------//
  // Handles pressed keys.
  // ------------------------------------------------------//
  public final void onKeyPressed(int key) {
    // Key codes are compared raw, with negative values for device keys. Key -7 drives the pause
    // flow: while racing it opens the menu with the cursor on the top row, on the result screen it
    // sets the leave state 6, and in the menu it acts on menuIndex.
    switch (key) {
      case -7:
        if (state == 0) {
          cursorY = (screenHeight >> 2) + 10;
          state = 1;
        } else if (state == 3) {
          // Leaving from the result screen: draw2D sees state 6 on its next call and closes the
          // link.
          state = 6;
        } else if (state == 1) {
          switch (menuIndex) {
            case 0: // CONTINUE
              state = 0;
              break;
            case 1: // Settings
              // Opens the settings panel, but state stays 1, so the race remains paused.
              subState = 3;
              break;
            case 2: // Exit race
              state = 6;
              break;
          }
        }
        break;
      case -4: // TURN SOUND OFF
        // The sound keys act only on the settings panel of the pause menu; in any other state they
        // are ignored.
        if (state == 1 && subState == 3) {
          if (soundRowSelected) {
            soundOn = false;
            // Stops playback and writes the global flag, so the choice outlives this screen.
            GameAssets.sound.stop();
            MusicPlayer.enabled = soundOn;
          }
        }
        break;
      case -3: // TURN SOUND ON
        if (state == 1 && subState == 3) {
          if (soundRowSelected) {
            MusicPlayer.enabled = true;
            soundOn = true;
            GameAssets.sound.start();
          }
        }
        break;
      // The centre keys do nothing on press.
      case Canvas.KEY_NUM5:
      case -5:
        break;

      case -1:
      case Canvas.KEY_NUM2: // UP
        if (state == 0) {
          // Adds throttle only while the local car's acceleration.x is under 250, the same cap the
          // host applies to the rival.
          if (karts[playerIndex].acceleration.x < 250) {
            throttle += 6;
          }
        } else if (state == 1) {
          if (subState == 3) {
            soundRowSelected = true;
            break;
          }
          // Moves up one row, wrapping from row 0 to row 2. The highlight follows: on a 320-pixel
          // screen, row 2 gives 80 + 10 + 60 = 150.
          menuIndex--;
          if (menuIndex < 0) // wrap around and highlight
            menuIndex = 2;
          cursorY = (screenHeight >> 2) + 10 + menuIndex * 30;
        }
        break;
      case -2:
      case Canvas.KEY_NUM8: // DOWN
        if (state == 0) {
          // Braking only applies while the car still has positive acceleration.x. Clearing
          // brakeReleased makes the host decay the acceleration by 3 per update until the key is
          // released.
          if (karts[playerIndex].acceleration.x > 0) {
            throttle -= 6;
            brakeReleased = false;
          }
        } else if (state == 1) {
          // On the settings panel, up and down only reselect the sound row and skip the menu
          // movement below.
          if (subState == 3) {
            soundRowSelected = true;
            break;
          }
          menuIndex++;
          if (menuIndex > 2) // wrap around and highlight
            menuIndex = 0;
          cursorY = (screenHeight >> 2) + 10 + menuIndex * 30;
        }
        break;
      case -6: // back from settings
        // The test is on menuIndex alone, which stays 1 while the settings panel is open; clearing
        // subState returns to the main pause list.
        if (menuIndex == 1) {
          subState = 0;
          soundRowSelected = true;
        }
        break;
      case Canvas.KEY_STAR: // *
        break;
    }
  }

  /**
   * Only the down key matters here: releasing it sets brakeReleased, so the next host update
   * restores acceleration 120.
   */
  public final void onKeyReleased(int key) { // RELEASED KEYS
    switch (key) {
      case -2:
      case Canvas.KEY_NUM8:
        brakeReleased = true;
        break;
    }
  }

  /**
   * Advances the race once per call, using the key code passed in. The host runs the physics for
   * both cars, while the client only sends input and displays what the host sends back.
   */
  public final void onKeyRepeated(int key) {

    // During the intro the cars do not move. Only the intro clock advances and the camera follows
    // the local car, until draw2D moves the state to 0 after 3000 ms.
    if (state == 2) {
      raceTime += frameDelta;

      karts[playerIndex].updateCamera();
      return;
    }
    // The result and leave states stop both the simulation and all network traffic.
    if (state >= 3) return;

    // client side: send our keys, receive both cars from the host
    if (!hosting) {
      // no input is sent while the pause menu is open
      if (state != 1) {
        // The raw key code goes out as 4 bytes on every call outside the pause menu. The host
        // reads it as bits: 1 or 256 accelerate, 2 or 512 brake.
        byte[] bytes = Line2D.intToBytes(key);
        BluetoothClient.sender.queue(bytes);
      }
      byte data[];

      // try to get data from the peer
      if ((data = BluetoothClient.receiver.takeMessage()) == null ||
          data.length < 12 * 4) {
        // nothing usable received this frame
      } else {
        // unpack the floats from the received bytes
        float[] fdata = new float[data.length / 4];

        // Rebuilds each float from its 4 bytes with bytesToInt and Float.intBitsToFloat, the
        // inverse of the host's packing. Float 9, for example, comes from bytes 36 to 39.
        for (int i = 0; i < fdata.length; i++) {
          byte[] b = new byte[4];
          b[0] = data[i << 2];
          b[1] = data[(i << 2) + 1];
          b[2] = data[(i << 2) + 2];
          b[3] = data[(i << 2) + 3];
          fdata[i] =
              (Float.intBitsToFloat(Line2D.bytesToInt(b)));
        }
        // First all the floats that we need to be able to render the other car
        for (int i = 0; i < 2; i++)
          karts[i].setRotation2D(fdata[i << 2], fdata[(i << 2) + 1],
                                 fdata[(i << 2) + 2], fdata[(i << 2) + 3]);

        // Now the race status computed by the host
        karts[playerIndex].bonus = (int) fdata[8];
        // Floats 8 to 10 are the host's record for this client's car, cast back to int; bonus
        // holds the race position, 1 or 2.
        karts[playerIndex].lapCount = (int) fdata[9];
        karts[playerIndex].elapsedTime = (int) fdata[10];
        // Only state 3 is adopted from the host. A host pause (state 1) does not pause the client,
        // but the result screen appears on both devices.
        if ((int) fdata[11] == 3) this.state = (int) fdata[11];

        karts[playerIndex].updateCamera();
        return;
      }
    }
    // host side: simulate both cars and send the result
    else {
      // The host holds all the physics, so its pause menu freezes both cars, and no packets are
      // sent while it is open.
      if (this.state == 1) return; // if we're looking at menu, don't want to
                                   // move car

      // key state of the other player
      byte[] data = BluetoothServer.receiver.takeData();

      // Without a message of at least 4 bytes, ki stays 0, meaning no keys. That leaves the
      // rival's acceleration unchanged this update.
      int ki = 0;
      if (data != null && data.length >= 4) ki = Line2D.bytesToInt(data);

      // If neither accelerate bit is set, a brake bit takes 50 off both components while x > 0;
      // from x = 30 that gives -20. Otherwise 50 is added while x < 250, so from 200 it reaches
      // 250 and then stops rising.
      if ((ki & 1) == 0 && (ki & 256) == 0) {
        if ((ki & 2) != 0 || (ki & 512) != 0) if (karts[rivalIndex].acceleration.x >
            0) {
          karts[rivalIndex].acceleration.x -= 50;
          karts[rivalIndex].acceleration.y -= 50;
        }
      } else {
        if (karts[rivalIndex].acceleration.x < 250) {
          karts[rivalIndex].acceleration.x += 50;
          karts[rivalIndex].acceleration.y += 50;
        }
      }

      // A car whose acceleration.x is below 2 loses 20% of its velocity on every update.
      if (karts[playerIndex].acceleration.x < 2)
        karts[playerIndex].velocity.scale(0.8f);
      if (karts[rivalIndex].acceleration.x < 2)
        karts[rivalIndex].velocity.scale(0.8f);

      // The local car receives the raw key code, and the rival receives the decoded bit set from
      // the client.
      karts[playerIndex].onEvent(key);
      karts[rivalIndex].onEvent(ki);

      // The local car's acceleration snaps back to 120 whenever the brake is not held. While the
      // brake is held it drops by 3 per update (120, 117, ...) and stops dropping once x is no
      // longer above 0.
      if (brakeReleased) {
        karts[playerIndex].acceleration.x = 120;
        karts[playerIndex].acceleration.y = 120;
      } else if (karts[playerIndex].acceleration.x > 0) {
        karts[playerIndex].acceleration.x = karts[playerIndex].acceleration.x -
            3;
        karts[playerIndex].acceleration.y = karts[playerIndex].acceleration.y -
            3;
      }

      // bonus is the race position: the car with more progress gets 1 and the other gets 2. On a
      // tie, the local car gets 2.
      if (karts[playerIndex].progress > karts[rivalIndex].progress) {
        karts[playerIndex].bonus = 1;
        karts[rivalIndex].bonus = 2;
      } else {
        karts[playerIndex].bonus = 2;
        karts[rivalIndex].bonus = 1;
      }

      // cars closer than 10 units on x and z collide; the one behind slows down
      RacerCar kart1 = karts[playerIndex];
      RacerCar kart2 = karts[rivalIndex];
      // Each pair of comparisons amounts to |a - b| <= 10, written without Math.abs. The z-style
      // check on index 11 runs only when the index-3 check passes.
      if ((kart1.m[3] >= kart2.m[3] &&
           kart1.m[3] - kart2.m[3] <= 10) ||
          (kart1.m[3] < kart2.m[3] &&
           kart2.m[3] - kart1.m[3] <= 10)) {
        if ((kart1.m[11] >= kart2.m[11] &&
             kart1.m[11] - kart2.m[11] <= 10) ||
            (kart1.m[11] < kart2.m[11] &&
             kart2.m[11] - kart1.m[11] <= 10)) {
          // The car with less progress has its velocity halved and is moved back with
          // restorePosition. On equal progress, kart2, the rival, takes the penalty.
          if (kart1.progress < kart2.progress) {
            kart1.velocity.x *= 0.5f;
            kart1.velocity.y *= 0.5f;
            kart1.restorePosition();
          } else {
            kart2.velocity.x *= 0.5f;
            kart2.velocity.y *= 0.5f;
            kart2.restorePosition();
          }
        }
      }

      // The race ends when either car passes lap 3. Float 11 carries state 3 to the client in the
      // same update.
      if (karts[playerIndex].lapCount > 3 || karts[rivalIndex].lapCount > 3)
        state = 3;

      karts[playerIndex].updateCamera();

      // send the car states to the other player
      float[] floats = new float[12];

      // Floats are laid out by slot, not by role. Slot i fills floats 4i to 4i+3 with getX, getZ
      // and matrix elements 2 and 10, which the client passes to setRotation2D in the same order.
      for (int i = 0; i < 2; i++) {
        floats[i << 2] = karts[i].getX();
        floats[(i << 2) + 1] = karts[i].getZ();
        floats[(i << 2) + 2] = karts[i].getElement(2);
        floats[(i << 2) + 3] = karts[i].getElement(10);
      }

      // Only the client car's race data is sent; the host's own bonus, laps and time stay local.
      floats[8] = karts[rivalIndex].bonus;
      floats[9] = karts[rivalIndex].lapCount;
      floats[10] = karts[rivalIndex].elapsedTime;
      floats[11] = this.state; // race state
      float[] twoDimfloats = floats;

      // pack the floats into bytes
      byte[] byteArray = new byte[twoDimfloats.length << 2];
      // Each float's IEEE bits, from floatToIntBits, are split by intToBytes into 4 bytes at
      // offset 4i. Twelve floats make 48 bytes, exactly the client's minimum length.
      for (int i = 0; i < twoDimfloats.length; i++) {
        byte[] tmp =
            Line2D.intToBytes(Float.floatToIntBits(twoDimfloats[i]));
        byteArray[i << 2] = tmp[0];
        byteArray[(i << 2) + 1] = tmp[1];
        byteArray[(i << 2) + 2] = tmp[2];
        byteArray[(i << 2) + 3] = tmp[3];
      }
      BluetoothServer.sender.queueData(byteArray);
    }

  }

  public final void draw3D() {
    // All four renders must happen between bindTarget and releaseTarget on the same Graphics.
    // Scenery comes last, after both cars.
    graphics3D.bindTarget(graphics);
    // Clears with the colour each track case set on background, which fills the screen wherever
    // the sky box does not.
    graphics3D.clear(background);
    world.render();
    karts[playerIndex].render();
    karts[rivalIndex].render();
    if (scenery != null) scenery.render();
    graphics3D.releaseTarget();
  }

  public final void draw2D() {
        // Draws the overlay for the current state. It also advances the intro and the final-lap
        // timer, moves the state from 2 to 0, and performs the exit, so its state changes depend
        // on it being called.
        switch (this.state) { //Kontrollerar status
      case 0: {  // lägger ut bilder osv
        // HUD: the lap icon sits top-left, the position icon 28 pixels lower, and the time icon 61
        // pixels in from the right edge.
        graphics.drawImage(lapIcon, 0, 0, 0);
        font.drawLine(77, 1, 1);
        graphics.drawImage(posIcon, 0, 28, 0);
        font.drawLine(49, 0, 28);
        graphics.drawImage(timeIcon, screenWidth - 61, 0, 0);

        // This draws the player car's speedometer in the bottom-left corner, 29 pixels in from
        // the edges.
        karts[playerIndex].drawSpeedometer(180f, 29, screenHeight - 29);

        // The lap count and position are drawn at x 70 next to their icons; the time is anchored 3
        // pixels from the right edge.
        font.drawLabel(karts[playerIndex].lapCount, 3, 70, 1);
        font.drawLabel(karts[playerIndex].bonus, 2, 70, 30);
        font.drawTime(karts[playerIndex].elapsedTime, screenWidth - 3, 0);

        // The anchor flags pin the pause image's bottom-right corner to the screen's bottom-right
        // corner.
        graphics.drawImage(pauseImage, screenWidth, screenHeight, Graphics.BOTTOM |
                                                                  Graphics.RIGHT);

        //Lägger ut pil som hjälper spelaren att få koll på banan
        if (track.segments[karts[playerIndex].checkpoint].radius > 0)
          graphics.drawRegion(karts[playerIndex].arrowImage, 0, 0, 25, 25,
                              javax.microedition.lcdui.game.Sprite.TRANS_MIRROR,
                              (screenWidth >> 1) - 12, screenHeight >> 3, 0);
        // Together with the branch above: a positive radius on the current checkpoint segment
        // draws the 25-pixel arrow mirrored, a negative one draws it unmirrored, and radius 0
        // draws none. (screenWidth >> 1) - 12 centres the arrow, one eighth of the way down the
        // screen.
        if (track.segments[karts[playerIndex].checkpoint].radius < 0)
          graphics.drawImage(karts[playerIndex].arrowImage,
                             (screenWidth >> 1) - 12, screenHeight >> 3, 0);

        // The banner shows during the first 2000 ms of lap 3 and rises 15 pixels per second from a
        // quarter of the screen height. At 1000 ms it is 15 pixels up; at 2000 ms, 30.
        if (karts[playerIndex].lapCount == 3) {
          finishTimer += frameDelta;
          if (finishTimer <= 2000) {
            graphics.drawImage(finalLapImage, (screenWidth >> 1) - 46,
                               (screenHeight >> 2) - (int)(finishTimer / 1000f * 15),
                               0);
            font.drawLine(124, (screenWidth >> 1) - 35,
                            (screenHeight >> 2) - (int)(finishTimer / 1000f * 15));
          }
        }
        break;
      }
      // Three row backgrounds are drawn 30 pixels apart at the same y values cursorY can take, and
      // the highlight image is drawn over the current row.
      case 1: { // pause menu
        switch (this.subState) {
          case 0: {
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 10, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 40, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 70, 0);
            graphics.drawImage(transImage, (screenWidth >> 2) + 5, cursorY, 0);
            font.drawLine(82, (screenWidth >> 2) + 10, (screenHeight >> 2) + 10);
            font.drawLine(104, (screenWidth >> 2) + 10, (screenHeight >> 2) + 40);
            font.drawLine(27, (screenWidth >> 2) + 10, (screenHeight >> 2) + 70);

            // A black box behind the bottom-right label, sized from the measured text width plus a
            // few pixels of margin.
            GameScreen2.graphics.setColor(0x000000);
            GameScreen2.graphics.fillRect(screenWidth - font.measureLine(86) - 6,
                                screenHeight - 13, font.measureLine(86) + 3, 15);
            font.drawLine(86, screenWidth - font.measureLine(86) - 4,
                            screenHeight - 17);

            break;
          }
        // The settings panel covers the 3D view with the background image and menu strips. The
        // heading y is h/4 + h/8 + h/32; with h = 320 that is 80 + 40 + 10 = 130.
        case 3: {
                     //Spelar musiken eller stänger av den
          GameScreen2.graphics.drawImage(GameScreen.backgroundImage, 0, 0, 0);// Clearing (drawing the background)
          menu.drawStrips();
          font.drawLine(16,
                          28,
                          (screenHeight >> 2) + (screenHeight >> 3) + (screenHeight >> 5));

          font.drawLine(56, 30, screenHeight >> 1);
          font.drawLine(58, (screenWidth >> 2), (screenHeight >> 1)
                          + (screenHeight >> 2) - 3);
          font.drawLine(59, (screenWidth >> 1), (screenHeight >> 1)
                          + (screenHeight >> 2) - 3);

          // With the sound row selected, a white 10 x 10 outline is always drawn. When sound is
          // on, the box is filled green and the pointer sits under the left option; when off, the
          // pointer sits under the right option.
          if (soundRowSelected) {
            graphics.setColor(255, 255, 255);
            graphics.drawRect(font.measureLine(16)
                              + (screenWidth >> 3) + 6, (screenHeight >> 1)
                              + 2, 10, 10);
            if (soundOn) {
              graphics.drawImage(pointerImage, (screenWidth >> 2)
                                 + 3 + 15, (screenHeight >> 1) + (screenHeight
                                                                  >> 2) + 4 + 1,
                                 0);
              graphics.setColor(0, 255, 0);
              graphics.fillRect(font.measureLine(16)
                                + (screenWidth >> 3) + 6, (screenHeight >> 1) + 2,
                                10, 10);
            } else {
              graphics.drawImage(pointerImage, (screenWidth >> 1)
                                 + 3 + 15, (screenHeight >> 1) + (screenHeight
                                                                  >> 2) + 4 + 1,
                                 0);
            }
          }
          font.drawLine(118, 6, screenHeight - 14);
        }
        }
        break;
      }
      // Three 33 x 32 frames of raceBeginImage, at source x 0, 33 and 66, play one after another.
      // Each frame is drawn three times, 32 pixels apart along x, at a quarter of the screen
      // height.
      case 2: { // race start intro

        // First second: the sprites slide in until introX reaches screenWidth / 2 - 50. introX
        // grows inside the loop, three times per frame; with frameDelta 50, each step is
        // (int)(introX + 2.5), so 2 pixels per step and 6 per frame.
        if (raceTime >= 0 && raceTime <= 1000) {
          for (int y = 0; y < 3; y++) {
            if (introX < (screenWidth >> 1) - 50) {
              introX = (int)(introX + frameDelta * 0.05);

              graphics.drawRegion(raceBeginImage, 0, 0, 33, 32, 0, (y << 5) +
                                  introX, screenHeight >> 2, 0);
            } else
              graphics.drawRegion(raceBeginImage, 0, 0, 33, 32, 0, (y << 5) +
                                  introX, screenHeight >> 2, 0);
          }
        }
        // Second second: the middle frame stays fixed at screenWidth / 2 - 50, independent of
        // introX.
        if (raceTime > 1000 && raceTime <= 2000) {
          for (int y = 0; y < 3; y++)
            graphics.drawRegion(raceBeginImage, 33, 0, 33, 32, 0, (y << 5) +
                                (screenWidth >> 1) - 50, screenHeight >> 2,
                                0);
        }
        // Third second: the last frame slides on from where introX stopped, until introX passes
        // screenWidth + 100.
        if (raceTime > 2000 && raceTime <= 3000) {
          for (int y = 0; y < 3; y++) {
            if (introX <= screenWidth + 100) {
              introX = (int)(introX + frameDelta * 0.05);
            }
            graphics.drawRegion(raceBeginImage, 66, 0, 33, 32, 0, (y << 5) +
                                introX, screenHeight >> 2,
                                0);
          }
        }

        // Racing starts once the intro clock, advanced in onKeyRepeated, passes 3000 ms.
        if (raceTime > 3000) this.state = 0;

        break;
      }
    // Result screen: a dark band 74 pixels tall from 40 pixels above the centre line, edged by red
    // lines at its top and bottom. Position 1 shows the cup and the win text; anything else shows
    // the loss image and text.
    case 3: {
                    //State 3 säger att man antigen förlorat eller vunnit

      GameScreen2.graphics.setColor(0x010101);
      GameScreen2.graphics.fillRect(0, (screenHeight >> 1) - 40, screenWidth, 38 + 36);
      GameScreen2.graphics.setColor(255, 55, 55);
      GameScreen2.graphics.drawLine(0, (screenHeight >> 1) - 40, screenWidth,
                          (screenHeight >> 1) - 40);
      GameScreen2.graphics.drawLine(0, (screenHeight >> 1) + 34, screenWidth,
                          (screenHeight >> 1) + 34);
      if (karts[playerIndex].bonus == 1) { //Won

        graphics.drawImage(cupIcon, (screenWidth >> 1) - 71,
                           (screenHeight >> 1) - 36, 0);
        font.drawLine(126, (screenWidth >> 1) - 60, (screenHeight >> 1) +
                        14);
      } else { //Lost
        GameScreen2.graphics.drawImage(lostImage, (screenWidth >> 1) - 71, (screenHeight >> 1) -
                             36, 0);
        // The loss text is centred by subtracting half its measured width from the screen centre.
        font.drawLine(125, (screenWidth >> 1) - (font.measureLine(125) >> 1), (screenHeight >> 1) + 18);

      }
      // A black box behind the bottom-right label of the result screen, sized from the measured
      // text width.
      GameScreen2.graphics.setColor(0x000000);
      GameScreen2.graphics.fillRect(screenWidth - font.measureLine(120) - 3,
                          screenHeight - 18, font.measureLine(120) + 2, 16);
      font.drawLine(120, screenWidth - font.measureLine(120) -
                      1, screenHeight - 17);
    }

        }

        // Leaving the race resets the menu screen to its start. The network link matching this
        // device's role is closed before switching to screen 1.
        if (this.state == 5 || this.state==6) {
            GameScreen.menuIndex=0;
            GameScreen.phase=0;
            GameScreen.state=0;
            if (hosting == true) {
            CarSelectCanvas.networkHub.close();
            } else {
            CarSelectCanvas.dataLink.disconnect(); }
            GameView.requestScreen(1);
        }
    }

  /**
   * Drops references to the scene, cars, track and images, and clears the cars held by GameAssets.
   * The draw and update methods dereference several of these fields, so release must be the last
   * call on this screen.
   */
  public final void release() {
    root = null;
    world = null;
    karts = null;
    scenery = null;
    track = null;
    posIcon = null;
    lapIcon = null;
    cupIcon = null;
    pointerImage = null;
    pauseImage = null;
    raceBeginImage = null;
    startImage = null;
    transImage = null;
    lostImage = null;
    GameAssets.clearCars();
  }
}
