/*
 * Runs the game as a per-frame state machine on a full-screen GameCanvas: each update call acts on
 * state, then flushes the back buffer. State 1 builds the shared objects in GameAssets and
 * GameScreen2 and the first screen, and state 2 drives the current screen. requestScreen leads
 * through state 4 (start LoadingScreen, release the old screen), 5 (createScreen) and 6 (wait for
 * the loading animation) back to 2. keyPressed and keyReleased keep a bit mask of held keys that
 * each running frame hands to the screen, and hideNotify pauses into state 3 until star is
 * pressed.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.m3g.Graphics3D;

public final class GameView extends GameCanvas {

    public static MainMIDlet midlet;
    private static GameScreen2 currentScreen;
    /**
     * Bit mask of held keys: 1 for -1 or 2, 2 for -2 or 8, 4 for -3, 8 for -4, 16 for -7 or -22,
     * 32 for -6 or -21, 0x40 for 1, 0x80 for 3, 0x400 for 4, 0x800 for 6, 0x1000 for pound.
     */
    private int keyFlags = 0;
    /**
     * Cleared at the start of every update, so it only holds a key pressed since the previous
     * frame.
     */
    private int lastKey = 0;
    private static LoadingScreen loadingScreen = null;
    /**
     * Static and package-visible because LoadingScreen reads it to tell when state 6 is reached.
     */
    static int state;
    private static int screenId = 0;

    /** Creates a new instance of GameView */
    public GameView(MainMIDlet midlet) {
        super(false);
        setFullScreenMode(true);
        GameView.midlet = midlet;
        state = 1;
        screenId = 0;
    }

    /****************** Screen Loading And Loading Screen Updating Functions *************************************/
    public static void requestScreen(int screen) {
        // Only records the request; the swap happens over the following update calls through
        // states 4, 5 and 6.
        screenId = screen;
        state = 4;
    }

    private static void createScreen() {

        // A screenId with no case, or a race case where no condition holds, leaves currentScreen
        // unchanged.
        switch (screenId) {
            case 0:
                currentScreen = new SplashScreen();
                break;

            case 1:
                currentScreen = new GameScreen();
                break;
            case 2:

                // Pick the race variant from the menu choice and the last speed setting
                if (GameScreen.menuIndex == 0 && GameScreen.phase == 2) {

                    // The first race entry forces trackChoice to 67, so the later branches only
                    // apply on re-entry with a speed already set.
                    GameScreen2.trackChoice = 67;
                    currentScreen = new RaceScreen4(GameScreen.randomChoice);

                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 67 && GameScreen2.upperOption == true) {
                    currentScreen = new RaceScreen4(0);
                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 67 && GameScreen2.upperOption == false) {
                    currentScreen = new RaceScreen4(1);
                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 69 && GameScreen2.upperOption == true) {
                    currentScreen = new RaceScreen4(4);
                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 69 && GameScreen2.upperOption == false) {
                    currentScreen = new RaceScreen4(5);
                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 70 && GameScreen2.upperOption == true) {
                    currentScreen = new RaceScreen4(6);
                }
                break;

            case 3:

                // Same scheme for RaceScreen3: a first entry forces trackChoice to 68; later, 68
                // gives 2 or 3 by upperOption, and 70 gives 7 when upperOption is false.
                if (GameScreen.menuIndex == 0 && GameScreen.phase == 2) {

                    GameScreen2.trackChoice = 68;
                    currentScreen = new RaceScreen3(GameScreen.randomChoice);

                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 68 && GameScreen2.upperOption == true) {
                    currentScreen = new RaceScreen3(2);
                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 68 && GameScreen2.upperOption == false) {
                    currentScreen = new RaceScreen3(3);
                } else if (GameScreen.menuIndex == 0 && GameScreen2.trackChoice == 70 && GameScreen2.upperOption == false) {
                    currentScreen = new RaceScreen3(7);
                }


                break;


            case 4:

                currentScreen = new RaceScreen2();
                break;


            case 5:
                currentScreen = new CarSelectCanvas();
                break;
            case 6:
                // modeCode is read when the screen is created, so it has to be set before the
                // state 5 update that follows the request.
                currentScreen = new RaceScreen(CarSelectCanvas.modeCode);

                break;
        }


    }

    public final void keyPressed(int i) {
        lastKey = i;

        // While paused, only the star key resumes the game
        if (state == 3) {
            if (i == Canvas.KEY_STAR) {
                // Star is consumed here: it resumes the game but reaches neither the screen nor
                // keyFlags.
                state = 2;
            }
            return;
        }

        // If there's an active screen, deliver raw key event
        if (state == 2) {
            // The screen sees the raw code before keyFlags changes; outside state 2 no raw event
            // is delivered, yet the flags below are still set, so a key held through loading
            // counts as held once the screen runs.
            currentScreen.onKeyPressed(i);
        }

        // Set logical key flags from physical keys
        switch (i) {
            case -22:
            case -7:
                keyFlags |= 16;
                break;

            case -21:
            case -6:
                keyFlags |= 32;
                break;

            case -5:
            case Canvas.KEY_NUM5:
                break;

            case -4:
                keyFlags |= 8;
                break;

            case -3:
                keyFlags |= 4;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                keyFlags |= 2;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                keyFlags |= 1;
                break;

            case Canvas.KEY_POUND:
                keyFlags |= 0x1000;
                break;

            case Canvas.KEY_STAR:
                break;

            case Canvas.KEY_NUM0:
                break;

            case Canvas.KEY_NUM1:
                keyFlags |= 0x40;
                break;
            case Canvas.KEY_NUM3:
                keyFlags |= 0x80;
                break;
            case Canvas.KEY_NUM4:
                keyFlags |= 0x400;
                break;
            case Canvas.KEY_NUM6:
                keyFlags |= 0x800;
                break;
        }

        return;
    }

    public final void keyReleased(int i) {
        // Releases ignore the pause state, so a key held when the game was paused still gets its
        // flag cleared.
        if (state == 2) {
            currentScreen.onKeyReleased(i);
        }
        switch (i) {
            case -22:
            case -7:
                // -1 ^ 16 equals ~16, so only that bit is cleared and other held keys keep theirs.
                keyFlags &= -1 ^ 16;
                break;

            case -21:
            case -6:
                keyFlags &= -1 ^ 32;
                break;

            case -5:
            case Canvas.KEY_NUM5:
                break;

            case -4:
                keyFlags &= -1 ^ 8;
                break;

            case -3:
                keyFlags &= -1 ^ 4;
                break;

            case -2:
            case Canvas.KEY_NUM8:
                keyFlags &= -1 ^ 2;
                break;

            case -1:
            case Canvas.KEY_NUM2:
                keyFlags &= -1 ^ 1;
                break;

            case Canvas.KEY_POUND:
                keyFlags &= -1 ^ 0x1000;
                break;

            case Canvas.KEY_STAR:
                break;

            case Canvas.KEY_NUM0:
                break;

            case Canvas.KEY_NUM1:
                keyFlags &= -1 ^ 0x40;
                break;
            case Canvas.KEY_NUM3:
                keyFlags &= -1 ^ 0x80;
                break;
            case Canvas.KEY_NUM4:
                keyFlags &= -1 ^ 0x400;
                break;
            case Canvas.KEY_NUM6:
                keyFlags &= -1 ^ 0x800;
                break;

        }

        return;
    }

    public final void sizeChanged(int w, int h) {
        // Screens reading GameAssets and GameScreen2 pick up the new size and a Graphics fetched
        // from the canvas after the change.
        GameAssets.screenWidth = w;
        GameAssets.screenHeight = h;
        GameScreen2.graphics = getGraphics();
    }

    public final void hideNotify() {
        // Only a running game switches to the pause state; other states are left unchanged.
        if (state == 2) {
            state = 3;
        }
        if (GameAssets.sound != null) {
            GameAssets.sound.stop();
        }

        // Restamping lastTime and zeroing frameDelta keeps the hidden period out of the next
        // frame's timing.
        GameScreen2.lastTime = System.currentTimeMillis();
        GameScreen2.frameDelta = 0;

    }

    /**
     * The music stopped by hideNotify plays again when the canvas is back; the game itself stays
     * paused until star.
     */
    public final void showNotify() {
        if (GameAssets.sound != null) {
            GameAssets.sound.start();
        }
    }

    /**
     * One frame. States: 1 = initialise, 2 = run the current screen, 3 = paused,
     * 4 = start the loading animation and release the old screen,
     * 5 = create the requested screen, 6 = wait for the loading animation to finish.
     */
    public final void update() {
        try {
            // Forget the key of the previous frame
            lastKey = 0;
            switch (state) {
                case 1:
                    try {
                        // Order matters: the screen size comes first, and the Graphics is set
                        // before GlyphRenderer and SegmentDisplay, which take it. state turns 2
                        // only after everything succeeded, so an exception leaves state 1 and the
                        // whole block runs again on the next update.
                        GameAssets.screenWidth = getWidth();
                        GameAssets.screenHeight = getHeight();
                        GameAssets.engine = new SceneLoader();
                        // Create the sound player and load the saved data
                        GameAssets.sound = new MusicPlayer();
                        GameAssets.recordStore = new RecordStoreManager();
                        GameAssets.playerNames = GameAssets.recordStore.loadAll();
                        GameAssets.slotFlags = GameAssets.recordStore.loadSlot();

                        // Prepare the high-level graphics objects
                        GameScreen2.graphics = getGraphics();
                        GameScreen2.graphics3D = Graphics3D.getInstance();
                        GameScreen2.camera = new CameraRig();
                        GameScreen2.camera.setProjection(60.0f, 0.1f, 3000.0f);
                        GameScreen2.font = new GlyphRenderer(GameScreen2.graphics);
                        GameScreen2.menu = new SegmentDisplay(GameScreen2.graphics);

                        // Trigger the loading screen process
                        loadingScreen = new LoadingScreen(this);
                        // screenId is 0 from the constructor unless requestScreen already ran, so
                        // this normally builds the SplashScreen.
                        createScreen();
                        state = 2;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case 2:
                    // A screen exception is printed and the frame is still flushed, so the loop
                    // keeps going.
                    try {
                        // Per-frame order: timing, held-key flags, then draw3D and draw2D, which
                        // draw.
                        currentScreen.updateTiming();
                        currentScreen.onKeyRepeated(keyFlags);

                        currentScreen.draw3D();

                        currentScreen.draw2D();

                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case 3:
                    // Paused: draw the resume screen
                    if (GameScreen.backgroundImage != null) {
                        GameScreen2.graphics.drawImage(GameScreen.backgroundImage, 0, 0, 0);

                        // The strips sit 24 pixels above the bottom and 12 above a quarter of the
                        // height: on a 240x320 screen, y = 296 and y = 68.
                        GameScreen2.graphics.drawImage(SegmentDisplay.downStripImage, 0, (GameAssets.screenHeight - 24), 0);
                        GameScreen2.graphics.drawImage(SegmentDisplay.upStripImage, 0, ((GameAssets.screenHeight) >> 2) - 12, 0);
                    } else {
                        GameScreen2.graphics.setColor(0x00000000);
                        GameScreen2.graphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);
                    }
                    // Text 119 is centred horizontally as x = width/2 - measured/2, e.g. 120 - 50
                    // = 70 for a 100-pixel text on a 240-wide screen, and placed at mid-height.
                    GameScreen2.font.drawLine(119,
                            (GameAssets.screenWidth >> 1) - (GameScreen2.font.measureLine(119) >> 1),
                            (GameAssets.screenHeight) >> 1);
                    break;

                case 4:
                    try {
                        // Without a current screen nothing is released and the loading animation
                        // does not start.
                        if (currentScreen != null) {
                            if (loadingScreen != null && loadingScreen.running == false) {
                                loadingScreen.start();
                            }
                            // The old screen drops its resources.
                            currentScreen.release();
                        }
                        // createScreen runs on the next update, after this frame has been flushed.
                        state = 5;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case 5:
                    try {
                        createScreen();
                        state = 6;
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;

                case 6:
                    try {
                        // 13 is also the frame count at which LoadingScreen stops drawing its bar;
                        // at one loading frame per 200 ms the wait lasts at least about 2.6
                        // seconds, however fast createScreen was.
                        if (loadingScreen.frames >= 13) {
                            loadingScreen.running = false;
                            System.gc();
                            state = 2;
                            GameScreen2.resetTiming();
                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                    break;
                default:
            }
            // Show the back buffer
            flushGraphics();
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public static void release() {
        // Save player progress before release
        if (GameAssets.recordStore != null) {
            // Slot flags are written before the store is dropped; player names are not saved here.
            GameAssets.recordStore.saveSlot(GameAssets.slotFlags);
            GameAssets.recordStore = null;
        }

        // Release the current screen
        currentScreen.release();

        // Release resources
        GameAssets.clearCars();
        // All shared statics are cleared, so the objects built in state 1 have to be built again
        // before any screen can draw.
        GameAssets.engine = null;
        GameAssets.sound = null;

        // Clean member fields
        midlet = null;
        loadingScreen = null;
        GameScreen2.graphics = null;
        GameScreen2.graphics3D = null;
        GameScreen2.camera = null;
        GameScreen2.font = null;
        GameScreen2.menu = null;
    }
}
