/*
 * Runs one timed race on a 3D track. The constructor builds the scene for level 2, 3 or 7, places
 * the player's car and sets the target time. After that, the per-frame onKeyRepeated() update,
 * draw3D() and draw2D() all read and advance one shared integer state, and the key handlers change
 * that state and the menu selections. draw2D() paints the HUD, countdown, pause menu, options and
 * results. It also carries out the exits: it writes progress into GameAssets.slotFlags and
 * GameScreen fields before calling GameView.requestScreen(1). release() drops the scene references
 * once the screen is left.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

/**
 * The state flow is as follows. The countdown (2) ends in draw2D(), and racing (0) moves to
 * braking (3) at the last checkpoint, then to results (4) once the car has slowed. Key -7 switches
 * between racing and the pause menu (1). From the menus, keys choose restart (7), leave with
 * progress (5) or quit to the menu (6).
 */
public final class RaceScreen3 extends GameScreen2 {

    /**
     * The world scene that holds all rendered objects.
     */
    private SceneObject world;
    /**
     * The player-controlled car.
     */
    private RacerCar car = null;
    /**
     * Pause menu item background and highlight images.
     */
    private Image startImage = null, transImage = null;
    /**
     * The current track being driven on.
     */
    private Track track;
    /**
     * Root group that holds all 3D objects in the scene, and the speed
     * effect model attached to the car.
     */
    private Group root = null, carModel = null;
    /**
     * Images for the cup, time panel, options pointer, pause icon,
     * race start countdown and lost banner.
     */
    private Image cupImage, timeImage, pointerImage = null, pauseImage = null,
    raceBeginImage = null, lostImage = null;
    /**
     * Screen dimensions cached for layout calculations.
     */
    private int sW = GameAssets.screenWidth, sH = GameAssets.screenHeight;
    /**
     * Current Y position of the menu highlight.
     */
    private int menuY = (sH >> 2) + 10;
    /**
     * optionOn selects the sound row (true) or the vibration row (false)
     * in the options menu; soundOn and vibrationOn hold those two settings.
     */
    private boolean optionOn = true, soundOn, vibrationOn;
    /**
     * Adjusted by the up/down keys while racing; reset on restart.
     */
    private int throttle = 0;
    /**
     * Current race state: 0 racing, 1 pause menu, 2 start countdown,
     * 3 braking after the finish, 4 results, 5 leave after results,
     * 6 quit to the menu, 7 restart.
     */
    private int state = 2, subState = 0;
    /**
     * Selected menu item index on the race screen.
     */
    private int menuIndex = 0;
    /**
     * Texture of the speed effect model, scrolled every frame.
     */
    private Texture2D carTexture = null;
    /**
     * Current race level/track group number. Determines which
     * environment geometry is loaded.
     */
    private int level = 5;
    /**
     * Target time; finishing within it wins the race.
     */
    private int targetTime = 100000;
    /**
     * True while the brake key is released; the car then keeps full acceleration.
     */
    private boolean brakeReleased = true;
    /**
     * Timer for transition phases at the end of the race.
     */
    private int phaseTimer = 0;
    /**
     * Timer and position for the intro animation.
     */
    private int introTimer = 0, introX;

    RaceScreen3(int level) {
        camera.setProjection(60f, 0.1f, 40000f);
        camera.fieldOfView = 27f;
        root = new Group();
        // Local copies of the global sound and vibration settings. The options screen draws these
        // copies, and keys -3 and -4 update both the copy and the global value together.
        soundOn = MusicPlayer.enabled;
        vibrationOn = MainMIDlet.vibrateEnabled;
        track = new Track("sample", level);
        this.level = level;
        world = new SceneObject(root);
        // The shared spark mesh is stored in a static GameAssets field, so it is loaded only by
        // the first race screen that finds it null and is reused afterwards.
        if (GameAssets.sceneRoot == null) {
            GameAssets.sceneRoot = SceneLoader.loadMesh("/3D/Cars/spark.m3g");
        }
        // All images load inside one try block. If any load throws, the rest of the block is
        // skipped and the image fields assigned after that point stay null.
        try {
            startImage = Image.createImage("/2D/7s_start.png");
            transImage = Image.createImage("/2D/7s_trans.png");
            Image.createImage("/2D/InGameTop.png");
            Image.createImage("/2D/pos.png");
            pointerImage = Image.createImage("/2D/7s_pointer.png");
            pointerImage = Image.createImage("/2D/7s_pointer.png");
            pauseImage = Image.createImage("/2D/pause.png");
            raceBeginImage = Image.createImage("/2D/7s_raceBegin.png");
            cupImage = Image.createImage("/2D/cup.png");
            lostImage = Image.createImage("/2D/lostGame.png");
            Image.createImage("/2D/levelUnlock.png");
            timeImage = Image.createImage("/2D/time.png");
        } catch (Exception exception) {
        }
        // The car depends on the outer menu. When GameScreen.menuIndex is 0 and phase is 2, the
        // road_shark mesh is loaded and given its own texture. When menuIndex is 0 in any other
        // phase, the car comes from GameAssets.findCar() using the index chosen on RaceScreen2.
        if (GameScreen.menuIndex == 0 && GameScreen.phase == 2) {
            car = new RacerCar(SceneLoader.loadMesh("/3D/Cars/road_shark.m3g"), track);
            SceneLoader.setLinearFiltering(car.node);
            Image2D image2D = null;
            try {
                // The PNG is wrapped as an RGBA Image2D and then set as the image of the first
                // texture on the first appearance of the car group's first child mesh.
                Image image = Image.createImage("/3D/Cars/road_shark.png");
                image2D = new Image2D(Image2D.RGBA, image);
            } catch (Exception exception1) {
            }
            ((Mesh) ((Group) car.node).getChild(0)).getAppearance(0).getTexture(0).setImage(image2D);
        } else if (GameScreen.menuIndex == 0) {
            car = new RacerCar(GameAssets.findCar(RaceScreen2.carIndex), track);
            SceneLoader.setLinearFiltering(car.node);
        }
        // The same -90 degree turn about the Y axis is applied again in the restart branch of
        // onKeyRepeated(), so both starts face the same way.
        car.rotateAxis(-90, 0, 1, 0);
        // Only levels 2, 3 and 7 build a scene. Any other level leaves root empty, carModel and
        // carTexture null, and targetTime at 100000.
        switch (level) {
            // desert
            case 2: {
                // car.elapsedTime is compared against this value with <= when the final checkpoint
                // is passed, so a finish at exactly 55000 still wins.
                targetTime = 55000;
                background.setColor(11495989);
                // The sky box is loaded here but is added to root only after the appearance has
                // been applied.
                Mesh skyBox = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/desert_skyBox.png");
                //TRACK
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", -1137.5358f, 0f, 200.3124f, 90f));
                // Each track piece is placed by x, y, z and an angle, with y always 0. The car's
                // start in the second switch below is the first L9 piece's position moved 450
                // units along -x: -1137.5358 - 450 = -1587.5358, at the same z.
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", -524.0394f, 0f, 261.4598f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g", -206.28468f, 0f, 359.49612f, 35f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -44.303535f, 0f, 69.62787f, -145f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 186.69077f, 0f, 51.263786f, 35f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 272.74728f, 0f, -173.62845f, -145f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L7.m3g", 645.3566f, 0f, 123.603165f, 40f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 869.40393f, 0f, 545.7851f, 40f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C8.m3g", 408.6027f, 0f, 630.34515f, -180f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C8.m3g", 363.557f, 0f, 1046.6866f, -45f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 1108.7032f, 0f, 777.1346f, -45f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g", 1319.4154f, 0f, -81.46718f, 130f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 699.1459f, 0f, -315.9371f, -50f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g", 537.0875f, 0f, -935.2396f, -230f));
                // The track mesh stays at the origin, so the piece coordinates above are already
                // in world space.
                Group trackMesh = (Group) SceneLoader.loadMesh("/3D/desertTrack.m3g");
                trackMesh.setTranslation(0f, 0f, 0f);
                // applyAppearance(root) runs before the sky box and track mesh are added to root,
                // which is why trackMesh receives its own call. The sky box is added after both
                // calls, so neither call is given it.
                GameAssets.loadAppearance("/3D/02desert.png");
                GameAssets.applyAppearance(root);
                GameAssets.applyAppearance(trackMesh);
                root.addChild(skyBox);
                root.addChild(trackMesh);
                // The speed effect is attached as a child of the car so it moves with it. It
                // starts hidden, and onKeyRepeated() shows it only above a set speed.
                carModel = (Group) SceneLoader.loadMesh("/3D/Cars/desert.m3g");
                // The effect model sits one unit along +z from the car's origin. The tunnel level
                // uses -1 instead.
                carModel.setTranslation(0, 0, 1);
                // The texture is kept so onKeyRepeated() can scroll it each frame.
                carTexture = ((Mesh) carModel.getChild(0)).getAppearance(0).getTexture(0);
                ((Group) car.node).addChild(carModel);
                carModel.setRenderingEnable(false);
                break;
            }
            // silverway
            case 3: {
                // Silverway uses the shortest target, 42000. Its start position, -787.252, is
                // again the first L9 piece's x of -337.252 minus 450.
                targetTime = 42000;
                background.setColor(16185336);
                Mesh skyBox = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/silver_skyBox.png");
                //TRACK
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", -337.252f, 0f, -1112.801f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 280.248f, 0f, -912.801f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L6.m3g", -197.252f, 0f, -712.801f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", -674.752f, 0f, -512.801f, -90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L6.m3g", -197.252f, 0f, -312.801f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 280.248f, 0f, -112.801f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L5.m3g", -77.252f, 0f, 87.119f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g", -573.371f, 0f, 545.326f, -95f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", -30.529f, 0f, 1072.99f, -95f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C9.m3g", 567.396f, 0f, 753.076f, 50f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 661.323f, 0f, 135.88f, -130f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L5.m3g", 967.101f, 0f, 234.773f, 55f));
                Group trackMesh = (Group) SceneLoader.loadMesh("/3D/silverwayTrack.m3g");
                trackMesh.setTranslation(0f, 0f, 0f);
                // The loaded result is not kept, so this mesh is never added to the scene graph.
                SceneLoader.loadMesh("/3D/silver_a.m3g");
                GameAssets.loadAppearance("/3D/03silver.png");
                GameAssets.applyAppearance(root);
                GameAssets.applyAppearance(trackMesh);
                root.addChild(skyBox);
                root.addChild(trackMesh);
                carModel = (Group) SceneLoader.loadMesh("/3D/Cars/silver.m3g");
                carModel.setTranslation(0, 0, 1);
                carTexture = ((Mesh) carModel.getChild(0)).getAppearance(0).getTexture(0);
                ((Group) car.node).addChild(carModel);
                carModel.setRenderingEnable(false);
                break;
            }
            // tunnel
            case 7: {
                // The tunnel target is 50000 and the background colour is 0. The start x,
                // -388.886, is the first L9 piece's x of 111.114 minus 500, and the start height
                // is 3.648695 instead of 4.438235.
                targetTime = 50000;
                background.setColor(0);
                Mesh skyBox = (Mesh) SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/night.png");
                //TRACK
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 111.114f, 0f, -1774.523f, -90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 678.55f, 0f, -1674.78f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 561.1f, 0f, -1475.027f, -90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 695.961f, 0f, -1275.541f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 578.511f, 0f, -1075.788f, -90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", 759.438f, 0f, -914.897f, 90f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 968.536f, 0f, -344.845f, -165f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g", 702.2f, 0f, 510.238f, 15f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g", -333.993f, 0f, 342.269f, -165f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -808.632f, 0f, 805.333f, 15f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -1031.977f, 0f, 743.585f, -165f));
                root.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", -981.458f, 0f, 1317.501f, -165f));
                Group trackMesh = (Group) SceneLoader.loadMesh("/3D/tunnel.m3g");
                trackMesh.setTranslation(0f, 0f, 0f);
                GameAssets.loadAppearance("/3D/tunnel.png");
                GameAssets.applyAppearance(root);
                GameAssets.applyAppearance(trackMesh);
                root.addChild(skyBox);
                root.addChild(trackMesh);
                carModel = (Group) SceneLoader.loadMesh("/3D/Cars/Smoke.m3g");
                // Unlike the other two levels, this smoke model is offset to -z, on the opposite
                // side of the car's origin.
                carModel.setTranslation(0, 0, -1);
                carTexture = ((Mesh) carModel.getChild(0)).getAppearance(0).getTexture(0);
                ((Group) car.node).addChild(carModel);
                carModel.setRenderingEnable(false);
                break;
            }
            default: {
                break;
            }
        }

        lastTime = System.currentTimeMillis();
        // These start positions are repeated in the restart branch of onKeyRepeated(). Both copies
        // must change together, or a restarted race would begin somewhere else.
        switch (level) {
            case 2: {
                car.setTranslation(-1587.5358f, 4.438235f, 200.3124f);
                break;
            }
            case 3: {
                car.setTranslation(-787.252f, 4.438235f, -1112.801f);
                break;
            }
            case 7: {
                car.setTranslation(-388.886f, 3.648695f, -1774.523f);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Handles a single key press by its raw code. Keys 2 and 8 share the branches for codes -1 and
     * -2, while -5, 5 and star are accepted but do nothing.
     */
    public final void onKeyPressed(int key_code) {
        switch (key_code) {
            // Key -7 pauses a running race, leaves the results screen and confirms the selected
            // pause-menu row.
            case -7: {
                if (state == 0) {
                    state = 1;
                    menuY = (sH >> 2) + 10;
                } else if (state == 4) {
                    // On the results screen, a lost race (bonus not 4) restarts. A won race quits
                    // to the menu when GameScreen.trackGroup is 7, and otherwise leaves with
                    // progress through state 5.
                    if (car.bonus != 4) {
                        state = 7;
                        menuIndex = 0;
                    } else if (GameScreen.trackGroup == 7) {
                        state = 6;
                    } else {
                        state = 5;
                    }
                } else if (state == 1) {
                    // While the options view is open, menuIndex stays at 2 because up and down
                    // only switch optionOn there. Pressing this key again therefore just sets
                    // subState to 4 once more.
                    switch (menuIndex) {
                        case 0: {
                            //Continue
                            state = 0;
                            break;
                        }
                        case 1: {
                            //Restart
                            state = 7;
                            menuIndex = 0;
                            break;
                        }
                        case 2: {
                            //Options
                            subState = 4;
                            break;
                        }
                        case 3: {
                            //Quit
                            state = 6;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
                break;
            }
            // Key -6 closes the options view and moves the highlight back to the sound row. It
            // tests menuIndex, not state, before doing so. On the results screen after a loss, it
            // leaves with progress instead of restarting.
            case -6: {
                if (menuIndex == 2) {
                    subState = 0;
                    optionOn = true;
                }
                if (state == 4 && car.bonus != 4) {
                    state = 5;
                }
                break;
            }
            case -5:
            case Canvas.KEY_NUM5: {
                break;
            }
            // Key -4 switches off whichever option row is selected, updating both the local copy
            // and the global setting. For sound, it also stops GameAssets.sound.
            case -4: {
                if (state == 1 && subState == 4) {
                    if (optionOn) {
                        soundOn = false;
                        GameAssets.sound.stop();
                        MusicPlayer.enabled = false;
                    }
                    if (!optionOn) {
                        vibrationOn = false;
                        MainMIDlet.vibrateEnabled = false;
                    }
                }
                break;
            }
            // Key -3 switches the selected row on. Turning vibration on also calls
            // MainMIDlet.vibrate() once.
            case -3: {
                if (state == 1 && subState == 4) {
                    if (optionOn) {
                        MusicPlayer.enabled = true;
                        soundOn = true;
                        GameAssets.sound.start();
                    }
                    if (!optionOn) {
                        vibrationOn = true;
                        MainMIDlet.vibrateEnabled = true;
                        MainMIDlet.vibrate();
                    }
                }
                break;
            }
            case -2:
            case Canvas.KEY_NUM8: {
                // While racing, the down key works only while acceleration is positive. Clearing
                // brakeReleased makes onKeyRepeated() lower acceleration by 3 each frame until the
                // key is released.
                if (state == 0) {
                    if (car.acceleration.x > 0) {
                        // throttle changes by 6 for each press in either direction and is set back
                        // to 0 on restart and at the finish.
                        throttle -= 6;
                        brakeReleased = false;
                    }
                } else if (state == 1) {
                    if (subState == 4) {
                        optionOn = false;
                    } else {
                        // The menu index wraps around within 0..3. menuY follows the row spacing
                        // used in draw2D(): for index 2 it is (sH >> 2) + 70, the third row.
                        menuIndex++;
                        // Pressing down from row 3 wraps to row 0, which puts menuY back at (sH >>
                        // 2) + 10, the top row.
                        if (menuIndex > 3) {
                            menuIndex = 0;
                        }
                        menuY = (sH >> 2) + 10 + 30 * menuIndex;
                    }
                }
                break;
            }
            case -1:
            case Canvas.KEY_NUM2: {
                if (state == 0) {
                    // The up key raises throttle only while acceleration.x is below 250.
                    if (car.acceleration.x < 250) {
                        throttle += 6;
                    }
                } else if (state == 1) {
                    if (subState == 4) {
                        optionOn = true;
                    } else {
                        // Pressing up from row 0 wraps to row 3, giving menuY (sH >> 2) + 100, the
                        // bottom row drawn by draw2D().
                        menuIndex--;
                        if (menuIndex < 0) {
                            menuIndex = 3;
                        }
                        menuY = (sH >> 2) + 10 + 30 * menuIndex;
                    }
                }
                break;
            }
            case Canvas.KEY_STAR: {
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Only the down keys are handled here. Setting brakeReleased again makes the next update put
     * acceleration back to 150 on both axes.
     */
    public final void onKeyReleased(int key_code) {
        switch (key_code) {
            case -2:
            case Canvas.KEY_NUM8: {
                brakeReleased = true;
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Per-frame update. It handles a pending restart, advances the countdown timer, and in states
     * 0 and 3 applies acceleration, passes the event to the car, moves the camera and checks for
     * the finish.
     */
    public final void onKeyRepeated(int event) {
        // This check runs in every state, including pause and results. Each frame with
        // acceleration.x below 2 multiplies velocity by 0.8, so a speed of 50 becomes 40 and then
        // 32.
        if (car.acceleration.x < 2) {
            car.velocity.scale(.8f);
        }
        // restart the race
        if (state == 7) {
            // The restart branch puts the car and every per-race counter back to the values the
            // constructor produced. It then falls through into the countdown branch in the same
            // call.
            if (carModel != null) {
                carModel.setRenderingEnable(false);
            }
            car.resetRotation();
            car.reset();
            car.track = track;
            // Fresh Vector3 objects replace velocity and acceleration instead of zeroing the
            // existing ones in place.
            car.velocity = new Vector3();
            car.acceleration = new Vector3();
            car.checkpoint = 0;
            car.rotateAxis(-90, 0, 1, 0);
            switch (level) {
                case 2: {
                    car.setTranslation(-1587.5358f, 4.438235f, 200.3124f);
                    break;
                }
                case 3: {
                    car.setTranslation(-787.252f, 4.438235f, -1112.801f);
                    break;
                }
                case 7: {
                    car.setTranslation(-388.886f, 3.648695f, -1774.523f);
                    break;
                }
                default: {
                    break;
                }
            }
            // introX returns to 0 so the countdown images slide in from the left edge again.
            throttle = 0;
            brakeReleased = true;
            phaseTimer = 0;
            introTimer = 0;
            introX = 0;
            // The countdown only moves the camera; physics wait for draw2D() to set state 0.
            state = 2;
        }
        // start countdown
        if (state == 2) {
            // introTimer grows by frameDelta each frame, and draw2D() reads it to choose the
            // countdown phase. Returning here keeps the car still during the countdown.
            introTimer += frameDelta;
            car.updateCamera();
            return;
        }
        // Only states 0 and 3 get past this check. State 2 has already returned, state 7 has just
        // become 2, and states 1 and 4 to 6 fail the test.
        if (state != 1 && state < 4) {
            // With the brake held, acceleration drops by 3 per frame while still positive, so from
            // 150 it reaches 0 after 50 frames. Once the brake key is released, the next frame
            // sets it straight back to 150.
            if (brakeReleased) {
                car.acceleration.x = 150;
                car.acceleration.y = 150;
            } else {
                if (car.acceleration.x > 0) {
                    car.acceleration.x -= 3;
                    car.acceleration.y -= 3;
                }
            }

            car.onEvent(event);
            car.updateCamera();

            // In the braking phase, velocity is multiplied by 0.6 after car.onEvent() has run. If
            // nothing else changed the speed, 100 becomes 60 and then 36, which is below 40 and
            // shows the results on the second frame. phaseTimer ends the phase after 1000 in any
            // case.
            if (state == 3) {
                // slow down after the finish line before showing the results
                phaseTimer += frameDelta;
                car.velocity.scale(.6f);
                if (car.velocity.x < 40 || phaseTimer > 1000) {
                    state = 4;
                }
                return;
            }

            // the car has passed the final checkpoint
            if (car.checkpoint >= track.segmentCount - 1) {
                if (car.elapsedTime <= targetTime) {
                    // bonus 4 marks a win. An elapsed time of 41000 against a target of 42000
                    // wins, and so does an equal time. draw2D(), onKeyPressed() and the state 5
                    // progress step all test this value.
                    car.bonus = 4;
                }
                state = 3;
                throttle = 0;
                car.acceleration.x = 0;
                car.acceleration.y = 0;
            }
            if (carTexture != null) {
                // Scrolls the speed effect texture by 0.4 along its second axis every frame in
                // states 0 and 3.
                carTexture.translate(0, .4f, 0);
            }
            if (carModel != null) {
                // The speed effect is shown only while velocity.x is above 30 and is hidden again
                // as soon as the speed drops to 30 or below.
                if (car.velocity.x > 30) {
                    carModel.setRenderingEnable(true);
                    return;
                }
                carModel.setRenderingEnable(false);
            }
        }
    }

    /**
     * Renders the world and the car into graphics. States above 4 skip 3D drawing entirely,
     * because the screen is being left or restarted.
     */
    public final void draw3D() {
        if (state > 4) {
            return;
        }
        graphics3D.bindTarget(graphics);
        graphics3D.clear(background);
        world.render();
        car.render();
        // car.render2() is called only while racing and only on levels other than 2.
        if (state == 0 && level != 2) {
            car.render2();
        }
        graphics3D.releaseTarget();
    }

    public final void draw2D() {
        switch (state) {
            // racing
            case 0: {
                // The same time panel is drawn twice, 22 pixels apart. The elapsed time goes on
                // the top panel and the target time on the lower one.
                graphics.drawImage(timeImage, sW - 61, 0, 0);
                graphics.drawImage(timeImage, sW - 61, 22, 0);
                car.drawSpeedometer(180, 29, sH - 29);
                font.drawTime(car.elapsedTime, sW - 3, 0);
                font.drawTime(targetTime, sW - 3, 22);
                graphics.drawImage(pauseImage, sW, sH, Graphics.BOTTOM | Graphics.RIGHT);
                // The arrow depends on the sign of the radius of the segment at the car's
                // checkpoint. A positive radius draws it mirrored, a negative one unmirrored, and
                // zero draws none. The arrow is 25 pixels wide, so (sW >> 1) - 12 centres it.
                if (track.segments[car.checkpoint].radius > 0) {
                    graphics.drawRegion(car.arrowImage, 0, 0, 25, 25, Sprite.TRANS_MIRROR, (sW >> 1) - 12, sH >> 3, 0);
                }
                if (track.segments[car.checkpoint].radius < 0) {
                    graphics.drawImage(car.arrowImage, (sW >> 1) - 12, sH >> 3, 0);
                }
                break;
            }
            // pause menu
            case 1: {
                switch (subState) {
                    case 0: {

                        // The four rows sit 30 pixels apart, at offsets 10, 40, 70 and 100 from sH
                        // >> 2, which matches the menuY formula in onKeyPressed(). Each row is two
                        // startImage copies 25 pixels apart, and transImage is drawn over the
                        // selected row.
                        graphics.drawImage(startImage, (sW >> 2) + 5, (sH >> 2) + 10, 0);
                        graphics.drawImage(startImage, (sW >> 2) + 30, (sH >> 2) + 10, 0);

                        graphics.drawImage(startImage, (sW >> 2) + 5, (sH >> 2) + 40, 0);
                        graphics.drawImage(startImage, (sW >> 2) + 30, (sH >> 2) + 40, 0);

                        graphics.drawImage(startImage, (sW >> 2) + 5, (sH >> 2) + 70, 0);
                        graphics.drawImage(startImage, (sW >> 2) + 30, (sH >> 2) + 70, 0);

                        graphics.drawImage(startImage, (sW >> 2) + 5, (sH >> 2) + 100, 0);
                        graphics.drawImage(startImage, (sW >> 2) + 30, (sH >> 2) + 100, 0);

                        graphics.drawImage(transImage, (sW >> 2) + 5, menuY, 0);
                        graphics.drawImage(transImage, (sW >> 2) + 30, menuY, 0);

                        font.drawLine(82, (sW >> 2) + 10, (sH >> 2) + 10);
                        font.drawLine(84, (sW >> 2) + 10, (sH >> 2) + 40);
                        font.drawLine(104, (sW >> 2) + 10, (sH >> 2) + 70);
                        font.drawLine(27, (sW >> 2) + 10, (sH >> 2) + 100);

                        graphics.setColor(0);
                        graphics.fillRect(sW - font.measureLine(86) - 6, sH - 13, font.measureLine(86) + 3, 15);
                        font.drawLine(86, sW - font.measureLine(86) - 4, sH - 17);

                        break;
                    }
                    // options
                    case 4: {
                        graphics.drawImage(GameScreen.backgroundImage, 0, 0, 0);

                        menu.drawStrips();
                        font.drawLine(16, 28, (sH >> 2) + (sH >> 3) + (sH >> 5));

                        font.drawLine(56, 30, sH >> 1);
                        font.drawLine(57, 30, (sH >> 1) + (sH >> 3) - ((sH >> 5) + 3));
                        font.drawLine(58, sW >> 2, (sH >> 1) + (sH >> 2) - 3);
                        font.drawLine(59, sW >> 1, (sH >> 1) + (sH >> 2) - 3);

                        // The selected row gets a 10 by 10 white outline, and it is filled green
                        // when that setting is on. The pointer sits at (sW >> 2) + 18 when the
                        // setting is on and at (sW >> 1) + 18 when it is off.
                        if (optionOn) {
                            graphics.setColor(255, 255, 255);
                            graphics.drawRect(font.measureLine(16) + (sW >> 3) + 6, (sH >> 1) + 2, 10, 10);
                            if (soundOn) {
                                graphics.drawImage(pointerImage, (sW >> 2) + 18, (sH >> 1) + (sH >> 2) + 5, 0);
                                graphics.setColor(0, 255, 0);
                                graphics.fillRect(font.measureLine(16) + (sW >> 3) + 6, (sH >> 1) + 2, 10, 10);
                            } else {
                                graphics.drawImage(pointerImage, (sW >> 1) + 18, (sH >> 1) + (sH >> 2) + 5, 0);
                            }
                        }

                        if (!optionOn) {
                            graphics.setColor(255, 255, 255);
                            graphics.drawRect(font.measureLine(16) + (sW >> 3) + 6, (sH >> 1) + (sH >> 3) - ((sH >> 5) + 1), 10, 10);
                            if (vibrationOn) {
                                graphics.drawImage(pointerImage, (sW >> 2) + 18, (sH >> 1) + (sH >> 2) + 5, 0);
                                graphics.setColor(0, 255, 0);
                                graphics.fillRect(font.measureLine(16) + (sW >> 3) + 6, (sH >> 1) + (sH >> 3) - ((sH >> 5) + 1), 10, 10);
                            } else {
                                graphics.drawImage(pointerImage, (sW >> 1) + 18, (sH >> 1) + (sH >> 2) + 5, 0);
                            }
                        }
                        font.drawLine(118, 6, sH - 14);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }

            // start countdown
            case 2: {
                // The countdown has three phases of 1000 each. Each phase draws three copies, 32
                // pixels apart, of one 33 by 32 frame of raceBeginImage, taken at x 0, 33 and 66
                // in turn.
                if (introTimer >= 0 && introTimer <= 1000) {
                    for (int i = 0; i < 3; i++) {
                        if (introX < (sW >> 1) - 50) {
                            // introX moves on every loop pass, so three times per frame. With
                            // frameDelta 40, each pass adds 2, or 6 per frame. The compound
                            // assignment truncates the double back to int.
                            introX += frameDelta * 0.05;
                        }
                        graphics.drawRegion(raceBeginImage, 0, 0, 33, 32, Sprite.TRANS_NONE, (i << 5) + introX, sH >> 2, 0);
                    }
                }
                if (introTimer > 1000 && introTimer <= 2000) {
                    for (int i = 0; i < 3; i++) {
                        // The middle phase holds the copies at (sW >> 1) - 50, the point where the
                        // first phase stops sliding them in.
                        graphics.drawRegion(raceBeginImage, 33, 0, 33, 32, Sprite.TRANS_NONE, (i << 5) + (sW >> 1) - 50, sH >> 2, 0);
                    }
                }
                if (introTimer > 2000 && introTimer <= 3000) {
                    for (int i = 0; i < 3; i++) {
                        // In the last phase, introX keeps growing until it passes sW + 100,
                        // carrying the copies off the right edge.
                        if (introX <= sW + 100) {
                            introX += frameDelta * 0.05;
                        }
                        graphics.drawRegion(raceBeginImage, 66, 0, 33, 32, Sprite.TRANS_NONE, (i << 5) + introX, sH >> 2, 0);
                    }
                }
                // After 3000 ms racing starts, and onKeyRepeated() begins applying physics on the
                // next frame.
                if (introTimer > 3000) {
                    state = 0;
                }
                break;
            }
            // results
            case 4: {
                // The result band is 74 pixels tall, running from 40 above the screen centre to 34
                // below it, with a red line along each edge.
                graphics.setColor(0x010101);
                graphics.fillRect(0, (sH >> 1) - 40, sW, 74);
                graphics.setColor(255, 55, 55);
                graphics.drawLine(0, (sH >> 1) - 40, sW, (sH >> 1) - 40);
                graphics.drawLine(0, (sH >> 1) + 34, sW, (sH >> 1) + 34);
                if (car.bonus == 4) {
                    graphics.drawImage(cupImage, (sW >> 1) - 71, (sH >> 1) - 36, 0);
                    font.drawLine(126, (sW >> 1) - 60, (sH >> 1) + 14);
                } else {
                    graphics.setColor(0);
                    graphics.fillRect(0, sH - 18, font.measureLine(18) + 2, 16);
                    font.drawLine(18, 1, sH - 21);
                    graphics.drawImage(lostImage, (sW >> 1) - 71, (sH >> 1) - 36, 0);
                    graphics.setColor(9568256);
                    graphics.fillRect(35, 174, 167, 16);
                    // Both lines are centred by moving half of their measured width left of the
                    // screen centre.
                    font.drawLine(125, (sW >> 1) - (font.measureLine(125) >> 1), (sH >> 1) - 18);
                    font.drawLine(127, (sW >> 1) - (font.measureLine(127) >> 1), (sH >> 1) + 18);
                }

                graphics.setColor(0);
                // This label is drawn at the bottom right in both outcomes.
                graphics.fillRect(sW - font.measureLine(120) - 3, sH - 18, font.measureLine(120) + 2, 16);
                font.drawLine(120, sW - font.measureLine(120) - 1, sH - 21);
                break;
            }
            default: {
                break;
            }
        }
        if (state == 5) {
            // On a win, the current save slot's flag rises to level + 1 if that is higher and the
            // flag is still below 7. For example, winning level 3 with a flag of 2 stores 4.
            if (car.bonus == 4 && GameAssets.slotFlags[GameAssets.currentSlot] < level + 1 && GameAssets.slotFlags[GameAssets.currentSlot] < 7) {
                GameAssets.slotFlags[GameAssets.currentSlot] = (byte) (level + 1);
            }
            // The chain copies a flag of 0 to 7 into GameScreen.trackGroup. Any other value leaves
            // trackGroup unchanged.
            if (GameAssets.slotFlags[GameAssets.currentSlot] == 0) {
                GameScreen.trackGroup = 0;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 1) {
                GameScreen.trackGroup = 1;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 2) {
                GameScreen.trackGroup = 2;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 3) {
                GameScreen.trackGroup = 3;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 4) {
                GameScreen.trackGroup = 4;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 5) {
                GameScreen.trackGroup = 5;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 6) {
                GameScreen.trackGroup = 6;
            } else if (GameAssets.slotFlags[GameAssets.currentSlot] == 7) {
                GameScreen.trackGroup = 7;
            }
            // A loss returns to phase 2 with GameScreen.state 1. A win goes to phase 5 when
            // trackGroup is even and to phase 6 when it is odd. In the example above, flag 4 gives
            // trackGroup 4, which leads to phase 5.
            if (car.bonus != 4) {
                GameScreen.menuIndex = 0;
                upperOption = false;
                GameScreen.phase = 2;
                background.setColor(0);
                GameScreen.state = 1;
            } else if (GameScreen.trackGroup % 2 == 0) {
                GameScreen.phase = 5;
                GameScreen.exitRequested = false;
                GameScreen.imageVariant = 0;
                GameScreen.itemY = (sH >> 1) - (sH >> 3) + 1;
                // Shifts trackOffsetX left by a quarter plus a sixteenth of the screen width. With
                // sW of 240, that is 60 + 15 = 75 pixels.
                GameScreen.trackOffsetX -= (sW >> 2) + (sW >> 4);
                upperOption = false;
            } else {
                GameScreen.phase = 6;
                GameScreen.exitRequested = false;
                GameScreen.imageVariant = 1;
                GameScreen.itemY = (sH >> 1) + (sH >> 3) + 1;
                upperOption = true;
            }
            // Asks GameView to switch to screen 1 once the GameScreen fields have been set for the
            // chosen phase.
            GameView.requestScreen(1);
        }
        // Quitting resets the outer menu to phase 0 and state 0 without touching slotFlags.
        if (state == 6) {
            upperOption = false;
            GameScreen.menuIndex = 0;
            GameScreen.phase = 0;
            GameScreen.state = 0;
            background.setColor(0);
            GameView.requestScreen(1);
        }
    }

    /**
     * Clears the scene, car and image references and asks GameAssets to clear its cars. Since car
     * becomes null, the update and draw methods dereference it and must not run after this call.
     */
    public final void release() {
        root = null;
        car = null;
        world = null;
        pointerImage = null;
        pauseImage = null;
        cupImage = null;
        pointerImage = null;
        pauseImage = null;
        raceBeginImage = null;
        GameAssets.clearCars();
    }
}
