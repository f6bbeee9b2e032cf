/*
 * Builds a 3D race against two computer cars on one of five track layouts, advances it each frame,
 * and draws the 3D view and the 2D overlays. The constructor loads images, cars and track pieces,
 * then places the three cars on the starting grid. onKeyPressed and onKeyReleased only change
 * state, menuIndex, subState and the throttle fields. onKeyRepeated runs the simulation and
 * ranking, draw3D renders the scene, and draw2D draws the overlay for the current state and
 * carries out the exit states. Only draw2D moves PHASE_READY to PHASE_RACE, while onKeyRepeated
 * moves PHASE_RACE to PHASE_FINAL and then to PHASE_WAITING; a restart resets cars and timers in
 * place and goes back to PHASE_READY.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

/**
 * Race screen that builds a track scene for one of the selectors 0, 1, 4, 5 or 6, runs a three-car
 * race against two rivals, and drives the countdown, pause, settings and results overlays. The
 * field state holds one of the PHASE_ values or 5, 6 or 7. 5 means leave after the results, 6
 * means quit to the main menu and 7 means restart; draw2D acts on these three.
 */
public final class RaceScreen4 extends GameScreen2 {
  /**
   * The player car. Its bonus field holds the race position from 1 to 3 once the ranking in
   * onKeyRepeated has run, and its lapCount passing 3 ends the race.
   */
  private RacerCar playerCar;
  /**
   * First rival, driven by autoDrive(1) each frame and placed 15 units below the player on z at
   * the start.
   */
  private RacerCar rivalCarA;
  /**
   * Second rival, driven by autoDrive(1.05F) and placed 15 units above the player on z at the
   * start.
   */
  private RacerCar rivalCarB;
  /**
   * Built from the same selector as the scene; its segments give the turn direction for the HUD
   * arrow, and all three cars are built against it.
   */
  private Track track;

  /**
   * Holds the track pieces, the sky box and the terrain; trackView renders the whole group.
   */
  private Group worldGroup;
  private SceneObject trackView;             // SceneObject for the track pieces
  private SceneObject treeView;              // SceneObject for the scenery

  /**
   * Milliseconds the final-lap banner has been shown; it grows only while lapCount is 3, and the
   * banner is drawn only up to 2000.
   */
  private float finalLapTimer;

  private Image posIcon;             // position image
  private Image timeIcon;            // time image
  private Image lapIcon;             // lap image
  private Image pointerImage;        // pointer image
  private Image pauseImage;          // pause image
  private Image transImage;          // transparent image
  private Image lostImage;           // lost race image
  private Image raceBeginImage;      // race begin image
  private Image cupIcon;             // cup image
  private Image finalLapImage;       // final lap image
  /**
   * Tile drawn behind the pause menu rows, two copies per row.
   */
  private Image startImage;

  /**
   * Order matters because the PHASE_ values are compared with < and >: any state above PHASE_FINAL
   * stops the simulation, and any state above PHASE_WAITING stops 3D drawing.
   */
  private static final int PHASE_PAUSE   = 1;
  private static final int PHASE_READY   = 2;
  private static final int PHASE_RACE    = 0;
  private static final int PHASE_FINAL   = 3;
  private static final int PHASE_WAITING = 4;

// screen size
  private int screenWidth;
  private int screenHeight;

  /**
   * Read by every method to pick its branch; onKeyRepeated moves the cars only in PHASE_RACE and
   * PHASE_FINAL.
   */
  private int state;
  /**
   * Raised by 6 per press of the raise keys during a race and lowered by 6 on the lower keys;
   * restart sets it back to 0. Per-frame acceleration is set from throttleOn, not from this value.
   */
  private int throttle;

  /**
   * Copy of the track selector, used by draw3D, by the win unlock and by the restart grid
   * placement.
   */
  private int trackId;
  /**
   * True while the lower throttle key is up; onKeyRepeated then holds acceleration at 120, and
   * when false it lets acceleration fall by 3 per frame.
   */
  private boolean throttleOn;

  /**
   * Y position of the pause menu cursor, kept in step with menuIndex as a quarter of the height
   * plus 10 plus 30 per row.
   */
  private int pointerY;
  /**
   * Pause menu row from 0 to 3 (resume, restart, settings, quit); the up and down keys wrap it at
   * both ends.
   */
  private int menuIndex;
  /**
   * Countdown time in ms, summed from frameDelta; draw2D splits it into three 1000 ms stages.
   */
  private int raceTimer;
  /**
   * Milliseconds since the race entered PHASE_FINAL; after 1000 the results show even if the car
   * is still moving.
   */
  private int phaseTimer;
  /**
   * Inside PHASE_PAUSE, 0 shows the pause menu and 4 the settings screen.
   */
  private int subState;

  /**
   * Which settings row is selected: true for the music row, false for the vibration row.
   */
  private boolean selectedOn;
  /**
   * Local copy of the music setting, shown by the settings screen and kept in step with
   * MusicPlayer.enabled.
   */
  private boolean musicEnabled;
  /**
   * Local copy of the vibration setting, kept in step with MainMIDlet.vibrateEnabled.
   */
  private boolean vibrationOn;

  private Texture2D carTexture;
  
  private int beginX; // race begin animation location

// constructor
  RaceScreen4(int trackSelector) {
    // playerCar is built only when GameScreen.menuIndex is 0, and the rotateAxis call after that
    // block needs the car, so the constructor depends on that value.
    super();
    
		playerCar = null;               // RacerCar player
		rivalCarA = null;               // RacerCar opponent A
		rivalCarB = null;               // RacerCar opponent B

		worldGroup = null;              // Group worldGroup

		finalLapTimer = 0;
    
		// screen size
		screenWidth  = GameAssets.screenWidth;
		screenHeight = GameAssets.screenHeight;    
		carTexture = null;
		
		state = PHASE_READY;
		pointerImage = null;        // pointer image
		pauseImage = null;          // pause image
		raceBeginImage = null;      // race begin image
		startImage = null;          // Image startImage
		transImage = null;          // transparent image
		lostImage = null;           // lost race image

		// Pause-menu cursor row. Row n sits at a quarter of the height plus 10 plus 30 * n. With a
		// 320 px high screen, rows 0 to 3 are at 90, 120, 150 and 180, which match the rows drawn
		// in draw2D.
		pointerY = (screenHeight >> 2) + 10;  
		subState = 0;
		menuIndex = 0;
		selectedOn = true;	
		musicEnabled = false;
		vibrationOn = false;	
		throttle = 0;
		trackId = 0;
		throttleOn  = true;	
		phaseTimer = 0;	
		raceTimer = 0;
		beginX = 0;

    camera.setProjection(60, 0.10F, 200000);
    camera.fieldOfView = 35;

    worldGroup = new Group();
    // The Track and the scene switch below both follow trackSelector, and trackId keeps the value
    // for restart and unlocks.
    track  = new Track("sample", trackSelector);
    trackId = trackSelector;
    // The current global settings are copied so the settings screen opens with the matching boxes
    // filled.
    musicEnabled = MusicPlayer.enabled;
    vibrationOn = MainMIDlet.vibrateEnabled;

    trackView  = new SceneObject(worldGroup);

    // The shared car model root in GameAssets is loaded only by a screen that finds it null; later
    // screens keep the same node.
    if (GameAssets.sceneRoot == null) {
      GameAssets.sceneRoot = SceneLoader.loadMesh("/3D/Cars/spark.m3g");
    }

    try {
		  // All images load in one try block, so a failing file stops the loads after it, those
		  // fields stay null, and the stack trace is the only report.
		  startImage      = Image.createImage("/2D/7s_start.png");
		  transImage = Image.createImage("/2D/7s_trans.png");
		  Image.createImage("/2D/InGameTop.png");
		  posIcon    = Image.createImage("/2D/pos.png");
		  timeIcon   = Image.createImage("/2D/time.png");
		  pointerImage = Image.createImage("/2D/7s_pointer.png");
		  pauseImage = Image.createImage("/2D/pause.png");
		  lapIcon   = Image.createImage("/2D/lap.png");
		  raceBeginImage   = Image.createImage("/2D/7s_raceBegin.png");
		  cupIcon   = Image.createImage("/2D/cup.png");
		  lostImage   = Image.createImage("/2D/lostGame.png");
		  Image.createImage("/2D/levelUnlock.png");
		  finalLapImage = Image.createImage("/2D/finalLap.png");
    } catch (Exception e) {
      e.printStackTrace();
    }
    // With GameScreen.phase 2 the player drives a fixed model retextured from Car.png; in any
    // other phase the model comes from GameAssets.findCar for RaceScreen2.carIndex.
    if ((GameScreen.menuIndex == 0) && (GameScreen.phase == 2)) {
      playerCar = new RacerCar(SceneLoader.loadMesh("/3D/Cars/roadhog.m3g"), track);
      SceneLoader.setLinearFiltering(playerCar.node);
      
      Image2D carCanvas = null;
      try {
        // The PNG is wrapped as an RGBA Image2D and then set as the image of the first texture of
        // the model's first mesh.
        carCanvas = new Image2D(Image2D.RGBA, Image.createImage("/2D/Car.png"));        
      } catch (Exception carEx) {
    	  carEx.printStackTrace();
      }
	  
      ((Mesh)(((Group)playerCar.node).getChild(0))).getAppearance(0).getTexture(0).setImage(carCanvas);
    } else if (GameScreen.menuIndex == 0) {
      playerCar = new RacerCar(GameAssets.findCar(RaceScreen2.carIndex), track);
      SceneLoader.setLinearFiltering(playerCar.node);
    }
    playerCar.rotateAxis(-90, 0, 1, 0); // turn car to face up road
    
    // trackChoice picks the rival pair. The later rivalCar calls assume one of 0x43, 0x45 or 0x46
    // matched.
    if (trackChoice == 0x43) {
      // Choice 0x43 gives two different rival models with their own textures; the other two
      // choices load one model twice and give both copies one shared Image2D.
      rivalCarA = new RacerCar(SceneLoader.loadMesh("/3D/Cars/mudrage.m3g"), track);
      rivalCarB = new RacerCar(SceneLoader.loadMesh("/3D/Cars/tornado.m3g"), track);      
    } else if (trackChoice == 0x45) {
      rivalCarA = new RacerCar(SceneLoader.loadMesh("/3D/Cars/champion_swift.m3g"), track);
      rivalCarB = new RacerCar(SceneLoader.loadMesh("/3D/Cars/champion_swift.m3g"), track);
      
      Image2D carCanvas = null;
      try {
    	  Image championCar = Image.createImage("/3D/Cars/Champion_swift.png");
    	  carCanvas = new Image2D(Image2D.RGBA, championCar);       
      } catch (Exception e) {
      }

      ((Mesh)(((Group)rivalCarA.node).getChild(0))).getAppearance(0).getTexture(0).setImage(carCanvas);
      ((Mesh)(((Group)rivalCarB.node).getChild(0))).getAppearance(0).getTexture(0).setImage(carCanvas);
    } else if (trackChoice == 0x46) {
      rivalCarA = new RacerCar(SceneLoader.loadMesh("/3D/Cars/road_shark.m3g"), track);
      rivalCarB = new RacerCar(SceneLoader.loadMesh("/3D/Cars/road_shark.m3g"), track);
      
      // Same retexturing as the 0x45 branch, using the shark image for both rivals.
      Image2D carCanvas = null;
      try {
    	  Image sharkCar = Image.createImage("/3D/Cars/road_shark.png");
    	  carCanvas = new Image2D(Image2D.RGBA, sharkCar);       
      } catch (Exception e) {
    		
      }

      ((Mesh)(((Group)rivalCarA.node).getChild(0))).getAppearance(0).getTexture(0).setImage(carCanvas);
      ((Mesh)(((Group)rivalCarB.node).getChild(0))).getAppearance(0).getTexture(0).setImage(carCanvas);      
    }

    rivalCarB.rotateAxis(-90, 0, 1, 0);    // turn enemy car to face same direction as player
    rivalCarA.rotateAxis(-90, 0, 1, 0);    // turn enemy car to face same direction as player

    // build the track scene
    switch (trackSelector) {
      // Each case sets the background color and adds track pieces placed by
      // SceneLoader.loadPositionedMesh from three coordinates and one more value. It then adds the
      // ground and sets treeView where the track has scenery.
      case 0x0:
        background.setColor(0x000000);
	      worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L10.m3g", 694.4842F, 0, -963.28296F, 90));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C12.m3g", 1447.4631F, 0, -484.7427F, 90));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L3.m3g", 1028.027F, 0, 11.862715F, -85));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 656.8797F, 0, 154.77605F, 170));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L5.m3g", 467.95337F, 0, 553.97473F, -10));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 208.91261F, 0, 871.31384F, -10));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L5.m3g", 74.0303F, 0, 484.51547F, -10));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", 195.63274F, 0, 147.00774F, 170));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 394.85794F, 0, -125.82739F, 95));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", -68.32669F, 0, -285.566F, 95));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", -496.69263F, 0, -47.32488F, -85));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g", -268.02753F, 0, 333.4001F, 95));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L8.m3g", -797.4005F, 0, 426.6875F, 75));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C9.m3g", -1334.659F, 0, -165.99197F, 255));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L10.m3g", -772.10876F, 0, -765.0611F, -70));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g", -211.70326F, 0, -958.2766F, 110));
  	    worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L2.m3g", 30.64832F, 0, -963.6505F, 90));

        // Track 0 has no separate scenery object, so treeView stays null for it; draw3D checks for
        // that.
        Group trackPart;
        // Track 0 adds one extra group for its ground, lowered by 3.2 on y.
        trackPart = (Group)SceneLoader.loadMesh("/3D/orbitTrack.m3g");
        trackPart.setTranslation(0, -3.2F, 0);
        // Child index 50 of that group is moved on its own, so the model must have at least 51
        // children or getChild throws.
        trackPart.getChild(50).setTranslation(0, -30, 0);

     	// loadAppearance runs before both applyAppearance calls, and every case keeps this order.
     	GameAssets.loadAppearance("/3D/orbit_night.png");
        GameAssets.applyAppearance(worldGroup); 
        GameAssets.applyAppearance(trackPart);	

  	    worldGroup.addChild(trackPart);
 
        break;

      // Case 1 and the three after it share one pattern: a sky box textured per track, the track
      // pieces, a terrain group added to worldGroup, and a scenery group kept out of worldGroup
      // and wrapped in treeView.
      case 0x1:
        Mesh worldChunk;
        background.setColor(0x66301A);
        worldChunk = (Mesh)SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/outdoor_mud.png");

        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L11.m3g", -95.09419F, 0, -630.61865F, 0));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 342.84653F, 0, -513.8827F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L8.m3g", 602.3898F, 0, 29.6539F, 15));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", 630.90607F, 0, 521.456F, 15));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 355.2429F, 0, 361.70197F, 95));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -7.0919123F, 0, 386.66238F, 170));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -264.27872F, 0, 598.58765F, -10));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", -397.53625F, 0, 414.3147F, 70));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -618.0753F, 0, 144.74547F, 250));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -606.9953F, 0, -99.8352F, -185));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", -458.18436F, 0, 72.12244F, -105));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g", -235.8677F, 0, -40.13603F, 95));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C14.m3g", -454.2753F, 0, -421.592F, -85));
        
        Group grid1;
        grid1 = (Group)SceneLoader.loadMesh("/3D/outdoor_terrain.m3g");        
        grid1.setTranslation(0, 0, 0);

        Group grid2;
        // The scenery group never joins worldGroup and gets no applyAppearance call; draw3D
        // renders it separately after trackView.
        grid2 = (Group)SceneLoader.loadMesh("/3D/outdoor_trees.m3g");     
        GameAssets.loadAppearance("/3D/outdoor.png");
        GameAssets.applyAppearance(worldGroup);
        GameAssets.applyAppearance(grid1);
        // The sky box and terrain join worldGroup only after applyAppearance(worldGroup), so that
        // call reaches just the track pieces already added; the terrain gets its appearance
        // through its own call.
        worldGroup.addChild(worldChunk);
        worldGroup.addChild(grid1);
        treeView = new SceneObject(grid2);
        
        break;
      case 0x4:
        background.setColor(0x295492);
        worldChunk = (Mesh)SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/f1.png");

        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", -106.208F, 0, 315.845F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 341.292F, 0, 115.595F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", -276.208F, 0, -84.405F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -953.399F, 0, 25.616F, -195));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C15.m3g", -1326.658F, 0, 197.935F, -15));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L6.m3g", -1264.81F, 0, -286.366F, -35));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C2.m3g", -953.819F, 0, -650.587F, 145));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C2.m3g", -736.805F, 0, -642.026F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -456.989F, 0, -499.221F, -70));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g", -154.988F, 0, -470.633F, 110));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 421.834F, 0, -482.068F, -90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C7.m3g", 1231.702F, 0, -153.237F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C7.m3g", 1120.303F, 0, 452.577F, -10));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g", 645.652F, 0, 637.123F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L10.m3g", 61.582F, 0, 623.705F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C10.m3g", -528.914F, 0, 469.705F, -90));
        
        grid1 = (Group)SceneLoader.loadMesh("/3D/Dave.m3g");        
        grid1.setTranslation(0, 0, 0);

        grid2 = (Group)SceneLoader.loadMesh("/3D/dave_a.m3g");     
        GameAssets.loadAppearance("/3D/Dave.png");
        GameAssets.applyAppearance(worldGroup);
        GameAssets.applyAppearance(grid1);
        worldGroup.addChild(worldChunk);
        worldGroup.addChild(grid1);
        treeView = new SceneObject(grid2);
        
        break;
      case 0x5:
        background.setColor(0x295492);
        worldChunk = (Mesh)SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/f1.png");        
        
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", 876.61865F, 0, 86.73426F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 1315.1187F, 0, -113.51574F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 1011.678F, 0, -430.2517F, -90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", 707.4113F, 0, -715.6064F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 21.47057F, 0, -832.3424F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C7.m3g", -784.61487F, 0, -508.02032F, -170));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", -1095.152F, 0, -23.36803F, 10));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C8.m3g", -1224.2037F, 0, 418.2293F, -110));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C8.m3g", -848.3773F, 0, 602.9557F, 25));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C9.m3g", -351.44702F, 0, -152.7044F, -155));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C1.m3g", 109.08031F, 0, -299.18436F, 60));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L2.m3g", 278.1007F, 0, -115.54332F, 40));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C6.m3g", 450.26514F, 0, 57.67878F, -90));

        grid1 = (Group)SceneLoader.loadMesh("/3D/king.m3g");        
        // This terrain is offset by 0.3 on z, unlike the terrain on the other tracks.
        grid1.setTranslation(0, 0, 0.3F);

        grid2 = (Group)SceneLoader.loadMesh("/3D/king_a.m3g");     
        GameAssets.loadAppearance("/3D/king.png");
        GameAssets.applyAppearance(worldGroup);
        GameAssets.applyAppearance(grid1);
        worldGroup.addChild(worldChunk);
        worldGroup.addChild(grid1);
        treeView = new SceneObject(grid2);

        break;
      case 0x6:
        background.setColor(0x000000);      
        worldChunk = (Mesh)SceneLoader.loadTexturedMesh("/3D/skyBox.m3g", "/3D/night.png"); 
        
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L3.m3g", -156.916F, 0, 1460.3652F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C3.m3g", 152.83006F, 0, 1405.9319F, -15));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 370.6782F, 0, 829.16614F, -15));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", 546.71844F, 0, 288.98694F, -195));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", 769.26447F, 0, 100.01708F, 79));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", 631.7553F, 0, -161.2541F, -101));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L9.m3g", 672.855F, 0, -725.35114F, -7));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", 713.93665F, 0, -1289.4481F, 79));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", 329.37225F, 0, -1394.6954F, 79));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C13.m3g", -147.86536F, 0, -1283.5116F, 259));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -23.52081F, 0, -953.98816F, 79));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C5.m3g", -167.68648F, 0, -846.12646F, -190));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L6.m3g", -271.6661F, 0, -430.53293F, -10));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L4.m3g", -391.48715F, 0, 249.02776F, -10));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C4.m3g", -595.55457F, 0, 736.9026F, -10));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -821.203F, 0, 961.8253F, -90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -686.3423F, 0, 1161.3116F, 90));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/C11.m3g", -803.792F, 0, 1361.0642F, 270));
        worldGroup.addChild(SceneLoader.loadPositionedMesh("/3D/L2.m3g", -563.86774F, 0, 1460.3652F, 90));

        grid1 = (Group)SceneLoader.loadMesh("/3D/city.m3g");        
        grid1.setTranslation(0, 0, 0);

        grid2 = (Group)SceneLoader.loadMesh("/3D/city_a.m3g");
        GameAssets.loadAppearance("/3D/city.png");        
        GameAssets.applyAppearance(worldGroup);
        GameAssets.applyAppearance(grid1);
        worldGroup.addChild(worldChunk);
        worldGroup.addChild(grid1);
        treeView = new SceneObject(grid2);
        treeView = new SceneObject(grid2);
        
        break;
    }

    // starting grid positions
    switch (trackSelector) {
      // Every grid puts the player in the middle, rivalCarA 15 units lower on z and rivalCarB 15
      // units higher; for example, track 1 has z values of -645.61865, -630.61865 and -615.61865.
      case 0x0:
        playerCar.setTranslation(200, 4.5F, -963);
        rivalCarA.setTranslation(200, 4.5F, -963 - 15);
        rivalCarB.setTranslation(200, 4.5F, -963 + 15);
        break;
      case 0x1:
        playerCar.setTranslation(-347.09418F, 4.5F, -630.61865F);
        rivalCarA.setTranslation(-347.09418F, 4.5F, -645.61865F);
        rivalCarB.setTranslation(-347.09418F, 4.5F, -615.61865F);
        break;
      case 0x4:
        playerCar.setTranslation(-436.208F, 2.642716F, 315.845F);
        rivalCarA.setTranslation(-436.208F, 2.642716F, 300.845F);
        rivalCarB.setTranslation(-436.208F, 2.642716F, 330.845F);
        break;
      case 0x5:
        playerCar.setTranslation(546.61865F, 2.642716F, 86.73426F);
        rivalCarA.setTranslation(546.61865F, 2.642716F, 71.73426F);
        rivalCarB.setTranslation(546.61865F, 2.642716F, 101.73426F);
        break;
      case 0x6:
        playerCar.setTranslation(-361.91602F, 3.648695F, 1460.3652F);
        rivalCarA.setTranslation(-361.91602F, 3.648695F, 1445.3652F);
        rivalCarB.setTranslation(-361.91602F, 3.648695F, 1475.3652F);
        break;
    }

    // Records the time loading finished in the inherited lastTime.
    lastTime  = System.currentTimeMillis();            
  }

  /**
   * Key presses only change fields; the next onKeyRepeated and draw2D calls act on them.
   */
  public final void onKeyPressed(int key) {
    switch (key) {
      // soft key: pause, leave the results screen, or pick a pause menu entry
      case -7:
        if (state == PHASE_RACE) {
          state = PHASE_PAUSE;
          // Puts the cursor back at row 0's y, which is 90 on a 320 px high screen.
          pointerY = (screenHeight >> 2) + 10;        
        // leave the results screen
        } else if (state == PHASE_WAITING) {
          // After a loss this key restarts. After a win it quits to the menu when
          // GameScreen.trackGroup is 7, and otherwise it leaves through state 5.
          if (playerCar.bonus > 1) {
        	  state = 7;
            menuIndex = 0;
          } else if (GameScreen.trackGroup == 7) {
        	  state = 6;
          } else {
              state = 5;
          }
        } else if (state == PHASE_PAUSE) {
          // Entries follow menuIndex, which the up and down keys keep between 0 and 3.
          switch (menuIndex) {
            // resume game
            case 0:
              state = PHASE_RACE;
              return;
            // restart game
            case 1:
              state = 7;
              menuIndex = 0;
              return;
            // open settings screen
            case 2:
              // Settings are drawn inside PHASE_PAUSE through subState, so the cars stay frozen
              // while it is open.
              subState = 4;
              return;

            // quit game
            case 3:
              // Quit reaches draw2D as state 6, which hands control back to the menu.
              state = 6;
              break;
          }
        }
        break;

      // other soft key: close the settings screen, or leave a lost race
      case -6:
        // menuIndex 2 is the settings row, so this closes settings and reselects the music row; it
        // also runs when subState is already 0.
        if (menuIndex == 2) {
          subState = 0;
          selectedOn = true;
        }
        // After a loss this key leaves through state 5 instead of restarting; after a win it does
        // nothing here.
        if (state == PHASE_WAITING) {
	          if (playerCar.bonus > 1) {
	            state = 5;
	            return;
	          } 
        }
        break;
      // These keys are consumed with no effect.
      case -5:
      case Canvas.KEY_NUM5:
        return;
      // settings screen: switch the selected option off
      case -4:
        // With the music row selected this turns music off globally and stops the sound; with the
        // vibration row selected it turns vibration off. The two tests exclude each other because
        // selectedOn does not change between them.
        if (state == PHASE_PAUSE && subState == 4) {
          if (selectedOn) {
        	musicEnabled = false;
            GameAssets.sound.stop();
            MusicPlayer.enabled = false;
          }
          if (!selectedOn) {
            vibrationOn = false;
            MainMIDlet.vibrateEnabled = false;
            return;
          }
        }
        break;
      // settings screen: switch the selected option on
      case -3:
        // Mirror of the off key: it turns the selected setting on, starting the sound for music or
        // calling MainMIDlet.vibrate once for vibration.
        if (state == PHASE_PAUSE && subState == 4) {
          if (selectedOn) {
            MusicPlayer.enabled = true;
            musicEnabled = true;
            GameAssets.sound.start();
          }
          if (!selectedOn) {
            vibrationOn = true;
            MainMIDlet.vibrateEnabled = true;
            MainMIDlet.vibrate();
          }
        }
        break;
      // ease off the throttle, or navigate menu down
      case -2:
      case Canvas.KEY_NUM8:
        // During a race this lowers throttle and clears throttleOn only while acceleration.x is
        // above 0; onKeyReleased sets the flag back.
        if (state == PHASE_RACE) {
          if (playerCar.acceleration.x > 0) {
            throttle -= 6;
            throttleOn = false;
            return;
          }
        } else if (state == PHASE_PAUSE) {
          // In settings, down selects the vibration row; in the pause menu it moves to the next
          // row.
          if (subState == 4) {
            selectedOn = false;
            return;
          }
        
        else {
          // Wraps from row 3 to row 0, so on a 320 px screen the cursor goes from y 180 back to
          // 90.
          menuIndex++;
          if (menuIndex > 3) {
            menuIndex = 0;
          }
          pointerY = (screenHeight >> 2) + 10 + (menuIndex) * 30;
          return;
        }
        }
        break;
      // raise the throttle, or navigate menu up
      case -1:
      case Canvas.KEY_NUM2:
        // During a race this adds 6 to throttle only while acceleration.x is below 100.
        if (state == PHASE_RACE) {
          if (playerCar.acceleration.x < 100) {
            throttle = throttle + 6;
            return;
          }
        } else if (state == PHASE_PAUSE) {
          if (subState == 4) {
            selectedOn = true;
            return;
          }
          // navigate the menu
        
        else {
          // Wraps from row 0 to row 3, placing the cursor at a quarter of the height plus 100.
          menuIndex--;
          if (menuIndex < 0) {
            menuIndex = 3;
          }
          pointerY = (screenHeight >> 2) + 10 + (menuIndex) * 30;
          return;
        }
        }
        break;
      case Canvas.KEY_STAR:
        return;
    }
  }

  /**
   * Releasing the lower key restores throttleOn, so the next update sets acceleration back to 120.
   */
  public final void onKeyReleased(int key) {
    switch (key) {
      // set throttle input flag to true
      case -2:
      case Canvas.KEY_NUM8:
        throttleOn = true;
        break;
    }
  }

  // per-frame update of the race simulation
  public final void onKeyRepeated(int key) {
	  
    // do car braking
    if (playerCar.acceleration.x < 2) {
      // Braking runs in every state before any return: while acceleration.x is below 2 the
      // velocity keeps 80% per call, so after 3 calls about 51% remains.
      playerCar.velocity.scale(0.8F);
    }
    // countdown phase: advance the start timer
    if (state == PHASE_READY) {
        // The countdown only advances time and the camera; the cars stay still until draw2D
        // switches to PHASE_RACE after 3000 ms.
        raceTimer += frameDelta;
        playerCar.updateCamera();
      return;
    }

    // Pause, results and the exit states leave every car where it is.
    if (state == PHASE_PAUSE || state > PHASE_FINAL) {
      return;
    }

    // process control inputs
    playerCar.onEvent(key);

    // automate control of opponents
    rivalCarA.autoDrive(1);
    rivalCarB.autoDrive(1.05F);

	// animate opponent wheels
    rivalCarA.spinWheels();
    rivalCarB.spinWheels();

    // Acceleration is reset to 120 every frame while throttleOn holds and otherwise falls by 3 per
    // frame. From 120 it reaches 0 after 40 frames, and from then on the braking at the top
    // applies.
    if (throttleOn) {
      playerCar.acceleration.x = 120;
      playerCar.acceleration.y = 120;
    } else if (playerCar.acceleration.x > 0) {
      playerCar.acceleration.x -= 3;
      playerCar.acceleration.y -= 3;
    }

    // race over: slow the car down, then show the results
    if (state == PHASE_FINAL) {
        // In PHASE_FINAL the car loses 40% of its velocity each frame, and ranking, collisions and
        // laps are no longer updated.
        phaseTimer += frameDelta;
        playerCar.velocity.scale(0.6F);
      // Results appear once velocity.x drops below 30 or after 1000 ms, whichever comes first. For
      // example, from 100 this scaling alone gives 60, 36 and 21.6, which ends it on the third
      // frame.
      if (playerCar.velocity.x < 30 || phaseTimer > 1000) {
        state = PHASE_WAITING;

      }
      return;
    }
    // here phase is on PHASE_RACE 
    // check placement
    if ((playerCar.progress > rivalCarA.progress) && (playerCar.progress > rivalCarB.progress)) {
      playerCar.bonus = 1;

      if (rivalCarA.progress > rivalCarB.progress) {
        rivalCarA.bonus = 2;
        rivalCarB.bonus = 3;
      } else {
        rivalCarA.bonus = 3;
        rivalCarB.bonus = 2;
      }

    } else if ((rivalCarA.progress > playerCar.progress) && (rivalCarA.progress > rivalCarB.progress)) {
      rivalCarA.bonus = 1;

      if (playerCar.progress > rivalCarB.progress) {
        playerCar.bonus = 2;
        rivalCarB.bonus = 3;
      } else {
        playerCar.bonus = 3;
        rivalCarB.bonus = 2;
      }

    } else {
      rivalCarB.bonus = 1;

      if (playerCar.progress > rivalCarA.progress) {
        playerCar.bonus = 2;
        rivalCarA.bonus = 3;
      } else {
        playerCar.bonus = 3;
        rivalCarA.bonus = 2;
      }
    }

    // The rival pair is checked first, then the player against each rival; a car moved back by an
    // earlier call is compared at its new position by the later ones.
    resolveCollision(rivalCarA, rivalCarB);
    resolveCollision(playerCar, rivalCarB);
    resolveCollision(playerCar, rivalCarA);		

    // run race for three laps
    if (playerCar.lapCount > 3) {
      state = PHASE_FINAL;
      throttle = 0;
      playerCar.acceleration.x = 0;
      playerCar.acceleration.y = 0;
    }
    // The camera follows the player after the move and after any collision pushback.
    playerCar.updateCamera();
  }

  // when two cars are close together, the one further behind is slowed and pushed back
  private static void resolveCollision(RacerCar a, RacerCar b) {
    // Cars touch when both their m[3] and m[11] values differ by at most 10. Each pair of clauses
    // is an absolute-difference test: for example, 100 and 108 differ by 8 and pass, while 100 and
    // 111 fail.
    float distance = 10;

    if (((a.m[3] <= b.m[3]) || ((a.m[3] - b.m[3]) <= distance)) && ((a.m[3] >= b.m[3]) || ((b.m[3] - a.m[3]) <= distance))
        && ((a.m[11] <= b.m[11]) || ((a.m[11] - b.m[11]) <= distance))
        && ((a.m[11] >= b.m[11]) || ((b.m[11] - a.m[11]) <= distance))) {      
      // The car with less progress is slowed to half velocity and sent back by restorePosition. On
      // equal progress b is the one moved, and only one car changes per call.
      if (a.progress < b.progress) {
    	  a.velocity.x *= 0.5F;
    	  a.velocity.y *= 0.5F;
    	  a.restorePosition();
    	  return;
      }
      b.velocity.x *= 0.5F;
      b.velocity.y *= 0.5F;
      b.restorePosition();
    }
  }

  public final void draw3D() {
    // The exit states 5 to 7 draw no 3D frame, since draw2D is about to leave or reset.
    if (state > PHASE_WAITING) { return; }
    // Binds the 3D context to the inherited graphics target; releaseTarget at the end must follow
    // every bind, and no return sits between the two.
    graphics3D.bindTarget(graphics);
    graphics3D.clear(background);

    rivalCarA.render();
    rivalCarB.render();
    trackView.render();

    if (treeView != null) { treeView.render(); }

    playerCar.render();
    // The extra player pass runs only in PHASE_RACE and is skipped on selectors 4 and 5.
    if (state == PHASE_RACE) {
    	if ((trackId != 4) && (trackId != 5))
    		playerCar.render2();
    }
    
    graphics3D.releaseTarget();
  }

  /**
   * Draws the overlay for the current state, then carries out states 5, 6 and 7 after the switch.
   * It is also the only place the countdown hands over to PHASE_RACE.
   */
  public final void draw2D() {
    switch (state) {
      // playing game
      case PHASE_RACE:
        // show race time and position info
        graphics.drawImage(lapIcon, 0, 0, 0);
        font.drawLine(77, 1, 1);
        graphics.drawImage(posIcon, 0, 28, 0);
        font.drawLine(49, 0, 28);
        graphics.drawImage(timeIcon, screenWidth - 61, 0, 0);
        playerCar.drawSpeedometer(180.0F, 29, screenHeight - 29);
        
        font.drawLabel(playerCar.lapCount, 3, 70, 1);

        // The position digit is playerCar.bonus as set by the ranking in onKeyRepeated.
        font.drawLabel(playerCar.bonus, 3, 70, 30);
        font.drawTime(playerCar.elapsedTime, screenWidth - 3, 0);

        // Anchor 40 is Graphics.BOTTOM plus Graphics.RIGHT (32 + 8), so the pause image sits in
        // the bottom right corner; the anchor 0 used elsewhere means top left.
        graphics.drawImage(pauseImage, screenWidth, screenHeight, 40);

        // On the third lap the banner rises 15 px per second for 2000 ms; on a 320 px screen its y
        // moves from 80 to 50, then it is no longer drawn. finalLapTimer is cleared only on
        // restart, so the banner shows once per race.
        if (playerCar.lapCount == 3) {
            finalLapTimer += (float) frameDelta;

          if (finalLapTimer <= 2000.0F) {
            graphics.drawImage(finalLapImage, (screenWidth >> 1) - 46, (screenHeight >> 2) - (int)(finalLapTimer / 1000.0F * 15.0F), 0);
            font.drawLine(124, (screenWidth >> 1) - 35, (screenHeight >> 2) - (int) (finalLapTimer / 1000.0F * 15.0F));
          }

        }

        // arrow showing the direction of the coming turn
        if (track.segments[playerCar.checkpoint].radius > 0) {
          graphics.drawRegion(playerCar.arrowImage, 0, 0, 25, 25, Sprite.TRANS_MIRROR, (screenWidth >> 1) - 12, (screenHeight >> 3), 0);
        }

        if (track.segments[playerCar.checkpoint].radius < 0) {
          graphics.drawImage(playerCar.arrowImage, (screenWidth >> 1) - 12, (screenHeight >> 3), 0);
        }
        break;

  // pausing game
      case PHASE_PAUSE:
        // display pause menu
        switch (subState) {
        case 0:
            // Four rows 30 px apart, each made of two tiles at x offsets 5 and 30 from a quarter
            // of the width, at the same y values that pointerY takes.
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 10, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 30, (screenHeight >> 2) + 10, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 40, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 30, (screenHeight >> 2) + 40, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 70, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 30, (screenHeight >> 2) + 70, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 5, (screenHeight >> 2) + 100, 0);
            graphics.drawImage(startImage, (screenWidth >> 2) + 30, (screenHeight >> 2) + 100, 0);

            // The highlight tiles are drawn at pointerY over the row tiles, marking the selected
            // row.
            graphics.drawImage(transImage, (screenWidth >> 2) + 5, pointerY, 0);
            graphics.drawImage(transImage, (screenWidth >> 2) + 30, pointerY, 0);

            // Row labels sit 5 px right of the tiles' left edge, at the same y as each row.
            font.drawLine(82, (screenWidth >> 2) + 10, (screenHeight >> 2) + 10);
            font.drawLine(84, (screenWidth >> 2) + 10, (screenHeight >> 2) + 40);
            font.drawLine(104, (screenWidth >> 2) + 10, (screenHeight >> 2) + 70);
            font.drawLine(27, (screenWidth >> 2) + 10, (screenHeight >> 2) + 100);

            graphics.setColor(0x000000);
            // A black box 3 px wider than the label is filled behind the bottom right label.
            graphics.fillRect((screenWidth - font.measureLine(86) - 6), (screenHeight - 13), (font.measureLine(86) + 3), 15);
            font.drawLine(86, (screenWidth - font.measureLine(86) - 4), (screenHeight - 17));
            break;
          // settings screen
          case 4:        	  
        	  // bring up menu
        	  {
                    // Settings labels and boxes are placed from fractions of the height. On a 240
                    // by 320 screen the music box is at y 162, the vibration box at y 189, and the
                    // pointer at y 245, at x 78 when the setting is on and x 138 when it is off.
                    graphics.drawImage(GameScreen.backgroundImage, 0, 0, 0);
                    menu.drawStrips();

                    font.drawLine(16, 28, (screenHeight >> 2) + (screenHeight >> 3) + (screenHeight >> 5));
    			    font.drawLine(56, 30, (screenHeight >> 1));
    				font.drawLine(57, 30, ((screenHeight >> 1) + (screenHeight >> 3)) - ((screenHeight >> 5)+3));
    		
    				font.drawLine(58, (screenWidth >> 2), ((screenHeight >> 1) + (screenHeight >> 2) - 3));
    				font.drawLine(59, (screenWidth >> 1), ((screenHeight >> 1) + (screenHeight >> 2) - 3));



    		        // Only the selected row gets its white outline and the pointer, and a green
    		        // fill marks that row's setting as on; the unselected row gets neither.
    		        if (selectedOn) {
      		        graphics.setColor(255, 255, 255);
    	              
    	              graphics.drawRect((font.measureLine(16) + (screenWidth >> 3) + 6), ((screenHeight >> 1) + 2), 10,
    	                                                        10);
    	              if (musicEnabled) {
    	                graphics.drawImage(pointerImage, (screenWidth >> 2) + 18, ((screenHeight >> 1) + (screenHeight >> 2) + 5),
    	                                                        0);
    	                graphics.setColor(0, 255, 0);
    	                graphics.fillRect((font.measureLine(16) + (screenWidth >> 3) + 6), ((screenHeight >> 1) + 2), 10, 10);
    	              

    	              } else { 
    	            	  graphics.drawImage(pointerImage, (screenWidth >> 1) + 18, ((screenHeight >> 1) + (screenHeight >> 2) + 5),
                                                                        0);
          	            }
    		        }

    		        
    		        if (selectedOn == false) {
      		        graphics.setColor(255, 255, 255);
    	              
    	              graphics.drawRect((font.measureLine(16) + (screenWidth >> 3) + 6), ((screenHeight >> 1) +
                                                                              (screenHeight >> 3) - ((screenHeight >> 5) + 1)),
                                                                              10, 10);
    	              if (vibrationOn) {
    	                graphics.drawImage(pointerImage, (screenWidth >> 2) + 18, ((screenHeight >> 1) + (screenHeight >> 2) + 5),
                                                                        0);
    	                graphics.setColor(0, 255, 0);
    	                graphics.fillRect((font.measureLine(16) + (screenWidth >> 3) + 6), ((screenHeight >> 1) +
                                                                              (screenHeight >> 3) - ((screenHeight >> 5) + 1)),
                                                                              10, 10);
    	              

    	              } else { 
    	            	  graphics.drawImage(pointerImage, (screenWidth >> 1) + 18, ((screenHeight >> 1) + (screenHeight >> 2) + 5),
                                                                        0);
          	            }
    		        }

        		    font.drawLine(118, 6, screenHeight - 14);        		    
        	  }
        }
        break;
      // setting up race
      case PHASE_READY:
        // Stage one slides the first of three 33 px frames in from the left. beginX grows by
        // frameDelta * 0.05 three times per frame, for example by 6 px with a 40 ms frame, and
        // stops once past half the width minus 50. The int cast drops steps under 1 px, so frames
        // under 20 ms do not move it.
        if ((raceTimer >= 0) && (raceTimer <= 1000)) {
          for (int i = 0; i < 3; i++) {
            if (beginX <= ((screenWidth >> 1) - 50)) {
              beginX = (int) (beginX + frameDelta * 0.05);
            }
            // The three copies sit 32 px apart through i << 5, at beginX, beginX + 32 and beginX +
            // 64.
            graphics.drawRegion(raceBeginImage, 0, 0, 33, 32, 0, (i << 5) + beginX, (screenHeight >> 2), 0);
          }
        }

        // Stage two holds the middle frame still, starting at half the width minus 50; on a 240 px
        // screen the copies sit at x 70, 102 and 134.
        if ((raceTimer > 1000) && (raceTimer <= 2000)) {
          for (int i = 0; i < 3; i++) {
            graphics.drawRegion(raceBeginImage, 33, 0, 33, 32, 0, ((i << 5) + (screenWidth >> 1)) - 50, (screenHeight >> 2), 0);
          }
        }

        // Stage three shows the last frame and slides it on from where stage one stopped until
        // beginX passes the width plus 100, which takes it off screen.
        if ((raceTimer > 2000) && (raceTimer <= 3000)) {
          for (int i = 0; i < 3; i++) {
            if (beginX <= (screenWidth + 100)) {
              beginX = (int) (beginX + frameDelta * 0.05);
            }
            graphics.drawRegion(raceBeginImage, 66, 0, 33, 32, 0, (i << 5) + beginX, (screenHeight >> 2), 0);
          }
        }

        if (raceTimer > 3000) {
          // Starting the race here depends on draw2D running every frame during the countdown.
          state = PHASE_RACE;          
        }
        break;

      // show results screen at conclusion of race
      case PHASE_WAITING:
        // On a 320 px screen the results band fills y 120 to 193 in near-black, with red lines at
        // 120 and 194.
        graphics.setColor(0x010101);
        graphics.fillRect(0, ((screenHeight >> 1) - 40), screenWidth, 74);
        graphics.setColor(0xFF3737);
        graphics.drawLine(0, (screenHeight >> 1) - 40, screenWidth, (screenHeight >> 1) - 40);
        graphics.drawLine(0, (screenHeight >> 1) + 34, screenWidth, (screenHeight >> 1) + 34);

        // A win shows the cup and one text line; any other position shows the lost image, two
        // centered texts and a bottom left label boxed in black.
        if (playerCar.bonus == 1) {
          graphics.drawImage(cupIcon, (screenWidth >> 1) - 71, (screenHeight >> 1) - 36, 0);
          font.drawLine(126, (screenWidth >> 1) - 60, (screenHeight >> 1) + 14);
        }

        else {
          graphics.setColor(0x000000);
          graphics.fillRect(0, (screenHeight - 18), font.measureLine(18) + 2, (16));
          font.drawLine(18, 1, screenHeight - 21);
          graphics.drawImage(lostImage, (screenWidth >> 1) - 71, (screenHeight >> 1) - 36, 0);
          graphics.setColor(0x920000);
          graphics.fillRect(35, 174, 167, 16);
          font.drawLine(125, (screenWidth >> 1) - (font.measureLine(125) >> 1), (screenHeight >> 1) - 18);
          font.drawLine(127, (screenWidth >> 1) - (font.measureLine(127) >> 1), (screenHeight >> 1) + 18);
        }
        // The bottom right label and its black box are drawn for both outcomes.
        graphics.setColor(0x000000);
        graphics.fillRect((screenWidth - font.measureLine(120) - 3), (screenHeight - 18), font.measureLine(120) + 2, 16);
        font.drawLine(120, (screenWidth - font.measureLine(120) - 1), (screenHeight - 21));
        break;
    }

    // leave the race after the results screen
    if (state == 5) {
      if (!GameScreen.inRace) {
        // a win unlocks the next track
        if ((playerCar.bonus == 1) && (GameAssets.slotFlags[GameAssets.currentSlot] < (trackId + 1)) && (GameAssets.slotFlags[GameAssets.currentSlot] < 7)) {
          GameAssets.slotFlags[GameAssets.currentSlot] = (byte)(trackId + 1);
        }

        // Flag values 0 to 7 are copied into GameScreen.trackGroup unchanged; any other value
        // leaves trackGroup as it was.
        if (GameAssets.slotFlags[GameAssets.currentSlot] == 0) {
          GameScreen.trackGroup = 0;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 1) {
        	GameScreen.trackGroup = 1;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 2) {
        	GameScreen.trackGroup = 2;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 3) {
        	GameScreen.trackGroup = 3;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 4) {
        	GameScreen.trackGroup = 4;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 5) {
        	GameScreen.trackGroup = 5;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 6) {
        	GameScreen.trackGroup = 6;
        } 
        else if (GameAssets.slotFlags[GameAssets.currentSlot] == 7) {
        	GameScreen.trackGroup = 7;
        }
      }

      // A loss or an inRace race returns to the menu in phase 2. Otherwise an even trackGroup
      // opens phase 5 with imageVariant 0, the item row an eighth of the height above center, and
      // trackOffsetX shifted left by five sixteenths of the width (75 px on a 240 px screen). An
      // odd trackGroup opens phase 6 with imageVariant 1 and the item row an eighth below center.
      if ((playerCar.bonus > 1) || GameScreen.inRace) {
    	  GameScreen.menuIndex = 0;
    	  upperOption = false;
    	  GameScreen.phase = 2;
        background.setColor(0x000000);
        GameScreen.state = 1;
        GameView.requestScreen(1);
      } else if ((GameScreen.trackGroup % 2) == 0) {
    	  GameScreen.phase = 5;
    	  GameScreen.exitRequested = false;
          GameScreen.imageVariant = 0;
          GameScreen.itemY = (screenHeight >> 1) - (screenHeight >> 3) + 1;
          GameScreen.trackOffsetX = GameScreen.trackOffsetX - ((screenWidth >> 2) + (screenWidth >> 4));
          upperOption = false;
        GameView.requestScreen(1);
      } else {
    	  GameScreen.phase = 6;
    	  GameScreen.exitRequested = false;
        GameScreen.imageVariant = 1;
        GameScreen.itemY = (screenHeight >> 1) + (screenHeight >> 3) + 1;
        upperOption = true;
        GameView.requestScreen(1);
      }
    }

    // quit to the main menu
    if (state == 6) {
      // Quit returns GameScreen to phase 0 and state 0, with the background reset to black.
      upperOption = false;
      GameScreen.menuIndex = 0;
      GameScreen.phase = 0;
      GameScreen.state = 0;
      background.setColor(0x000000);
      GameView.requestScreen(1);
      return;
    }
    
    // restart the race
    if (state == 7) {
      // reset player and opponent positions
      playerCar.resetRotation();
      // Rotations are cleared before reset, and the same rotateAxis(-90, 0, 1, 0) call as in the
      // constructor is applied again afterwards.
      rivalCarA.resetRotation();
      rivalCarB.resetRotation();
      playerCar.reset();
      rivalCarA.reset();
      rivalCarB.reset();
      playerCar.rotateAxis(-90, 0, 1, 0);
      rivalCarB.rotateAxis(-90, 0, 1, 0);
      rivalCarA.rotateAxis(-90, 0, 1, 0);
      // Grid positions repeat the constructor's per-track layout, so all three cars start side by
      // side again.
      switch (trackId) {
        case 0x0:
          playerCar.setTranslation(200, 4.5F, -963);
          rivalCarA.setTranslation(200, 4.5F, -963 - 15);
          rivalCarB.setTranslation(200, 4.5F, -963 + 15);
          break;
        case 0x1:
          playerCar.setTranslation(-347.09418F, 4.5F, -630.61865F);
          rivalCarA.setTranslation(-347.09418F, 4.5F, -645.61865F);
          rivalCarB.setTranslation(-347.09418F, 4.5F, -615.61865F);
          break;
        case 0x4:
          playerCar.setTranslation(-436.208F, 2.628701F, 315.845F);
          rivalCarA.setTranslation(-436.208F, 2.628701F, 300.845F);
          rivalCarB.setTranslation(-436.208F, 2.628701F, 330.845F);
          break;
        case 0x5:
          playerCar.setTranslation(546.61865F, 2.628701F, 86.73426F);
          rivalCarA.setTranslation(546.61865F, 2.628701F, 71.73426F);
          rivalCarB.setTranslation(546.61865F, 2.628701F, 101.73426F);
          break;
        case 0x6:
          playerCar.setTranslation(-361.91602F, 3.648695F, 1460.3652F);
          rivalCarA.setTranslation(-361.91602F, 3.648695F, 1445.3652F);
          rivalCarB.setTranslation(-361.91602F, 3.648695F, 1475.3652F);
          break;
      }
      
      // reset control input flags and timer values
      throttle = 0;
      throttleOn = true;
      raceTimer = 0;
      phaseTimer = 0;
      // Clearing finalLapTimer lets the banner show again on the next race, and clearing beginX
      // lets the countdown icons slide in from the left again.
      finalLapTimer = 0.0F;
      beginX = 0;

      // Back in PHASE_READY, onKeyRepeated holds the cars until the countdown in draw2D ends
      // again.
      state = PHASE_READY;

    }
  }

  /**
   * After release the screen cannot draw or update, since every drawing and update method reads
   * playerCar.
   */
  public final void release() {
	  
    worldGroup = null;

    playerCar = null;
    rivalCarA = null;
    rivalCarB = null;
    treeView = null;	
    trackView = null;

    // The shared car data in GameAssets is cleared here, after this screen's car references are
    // dropped.
    GameAssets.clearCars();

    playerCar = null;
    rivalCarA = null;
    rivalCarB = null;
    track = null;

    worldGroup = null;

    posIcon      = null;
    cupIcon          = null;
    pointerImage    = null;    
    pauseImage    = null;    
    raceBeginImage    = null;    
  }
}
