/*
 * Runs a two-device car setup screen as a state machine driven by key presses and by the per-frame
 * draw2D calls. The host picks a track group, a track and a car colour, then opens a Bluetooth
 * server; the guest opens a client and takes the host's choices from a packet. The static state
 * field decides what draw2D does each frame, and several states poll the links and move on by
 * themselves, so key handling and drawing must agree on the same state numbers. Choices travel as
 * small byte packets. On both devices the host's car goes into slot 111 and the guest's into slot
 * 112, and an RGB/HSV pair of helpers recolours the 64 by 64 car texture.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Mesh;
import javax.microedition.m3g.Texture2D;

public final class CarSelectCanvas extends GameScreen2
{
    /**
     * Both values are copied once per instance, so later changes to the GameAssets fields are not
     * seen by this screen.
     */
    private int screenWidth = GameAssets.screenWidth, screenHeight = GameAssets.screenHeight;
    /**
     * Only indices 0 to 3 are read, as the numbers drawn beside texts 44 to 47 in the step 3
     * panel.
     */
    private int[] labelIds =
    {
        6, 630, 168, 114, 2150, 6, 500, 155, 132, 2040, 4, 542, 130, 113, 2107
    };
    /**
     * Static, so it outlives instances and can be set from elsewhere in the package; the
     * constructor and state 30 put it back to 0. Values used here: 0 role choice, 1 host menu, 23
     * guest menu, 2 and 21 after a link is opened, 3 to 5 host exchange, 22, 24 and 25 guest
     * exchange, 30 teardown.
     */
    static int state = 0;
    private Image orTrackImage = null;
    private Image outTrackImage = null;
    private Image develTrackImage = null;
    private Image kinTrackImage = null;
    private Image tCityTrackImage = null;
    private Image arrowImage = null;
    private Image mudTrackImage = null;
    private Image f1Image = null;
    private Image streetImage = null;
    private Image backgroundImage = null;
    /**
     * Menu step: 0 track group carousel, 1 upper or lower option, 2 track preview, 3 car colour.
     * Only key -7 moves it forward, and drawStage draws according to it.
     */
    private int menuStep = 0;
    /**
     * Carousel shift in pixels. It only ever holds 0, -step or -2*step, with step = (w>>2)+(w>>4),
     * and drawStage case 1 maps those three values to a track group.
     */
    private int slideOffset = 0;
    /**
     * Pending carousel move set by a key press (1 shifts the items left, 2 shifts them right). The
     * next drawStage frame in step 0 applies it and clears it, so each press moves at most one
     * step.
     */
    private int slideRequest = 0;
    /**
     * Counts down from 12 to 0 and then wraps back to 12, a 13-frame cycle. Blinking arrows show
     * while it is 8 or more, which is 5 frames out of every 13.
     */
    private int blinkCounter = 0;
    /**
     * Starts at the screen height and is moved up 4 pixels per frame by draw2D until it passes its
     * threshold.
     */
    private int headerY = screenHeight;
    /**
     * Grows each frame in draw2D until it passes a threshold that depends on the screen size.
     */
    private int listOffset = 0;
    /**
     * Two possible positions, (h>>1) - (h>>4) for the upper option and (h>>1) + (h>>4) for the
     * lower one. Selecting while on the upper one sets upperOption to true.
     */
    private int highlightY = (screenHeight >> 1) - (screenHeight >> 4);
    /**
     * Car model index. On the host it is 0, 4 or 5, taken from the track group; on the guest it is
     * copied from the host's packet. It picks the car PNG and adds to 61 to give the car name text
     * id.
     */
    private int selectedCarIndex = 0;
    /**
     * Text id 61 + selectedCarIndex. Step 3 uses it only to size the grey name box.
     */
    private static int selectedStringId = 61;
    private Image carImage;
    private SceneObject carModel = null;
    private Texture2D carTexture;
    private Image2D carImage2D;
    /**
     * Untinted 64 by 64 ARGB pixels (4096 = 64*64) of the current car image. Every tint is
     * computed from this copy, so choosing several colours in a row does not stack the changes.
     */
    private int[] pixelBuffer = new int[4096];
    /**
     * Receives the recoloured pixels. When a tint is chosen, the shown image is built from this
     * buffer.
     */
    private int[] tintBuffer = new int[4096];
    /**
     * Holds the latest result of rgbToHsv. Each call returns a new array, so the array set here is
     * replaced on first use.
     */
    private float[] hsvTmp =  new float[3];
    /**
     * X shift of the white outline over the four colour swatches. It moves in steps of (w>>4)+5,
     * from 0 up to three steps, and always moves together with tintIndex.
     */
    private int scrollPixels = 0;
    /**
     * Cycles through 0, 5 and 10 in the step 3 branch that runs when hudRowY is not on the colour
     * row.
     */
    private int rowOffset = 0;
    /**
     * -1 means the plain car; 0 to 2 are the hue sector passed to hsvToRgb. It is sent to the peer
     * as a byte, and the value -1 survives the cast and tells the peer to skip tinting.
     */
    private int tintIndex = -1;
    /**
     * Y of the step 3 cursor row. Key handling and the arrow drawing compare it with 25*(h>>5)+6,
     * the colour row.
     */
    private int hudRowY = 0;
    /**
     * Track mode code sent to the guest. It is 0/1 for trackChoice 67, 4/5 for 69, and 6 for 70
     * with upperOption.
     */
    public static int modeCode;
    /**
     * Only one end of the link is created per device, by initLinks. State 30 closes whichever of
     * the two fields is non-null.
     */
    static BluetoothServer networkHub;
    static BluetoothClient dataLink;
    /**
     * The last car index and tint received from the peer. Both are bytes, so a tint of -1 compares
     * equal to -1.
     */
    private static byte receivedCar;
    private static byte receivedTint;

    /**
     * Static fields keep their values from any earlier instance, so the role, state, mode and name
     * id are reset here. For example, h = 320 gives hudRowY = 25*10 + 6 = 256, the colour row.
     */
    public CarSelectCanvas() 
    {
        hosting = true;
        state = 0;
        selectedCarIndex = 0;
        modeCode = 0;
        selectedStringId = 61;
        hudRowY = 25*(screenHeight >> 5) + 6;
        
        // A single exception ends the whole block, so every image listed after a failing load
        // stays null, and the background can be left unscaled.
        try 
        {
            mudTrackImage = Image.createImage("/2D/7s_mudtrack.png");
            f1Image = Image.createImage("/2D/7s_F1.png");
            streetImage = Image.createImage("/2D/7s_street.png");
            orTrackImage = Image.createImage("/2D/tracks/or.png");
            outTrackImage = Image.createImage("/2D/tracks/out.png");
            Image.createImage("/2D/tracks/des.png");
            Image.createImage("/2D/tracks/silver.png");
            develTrackImage = Image.createImage("/2D/tracks/deve.png");
            kinTrackImage = Image.createImage("/2D/tracks/kin.png");
            tCityTrackImage = Image.createImage("/2D/tracks/t-city.png");
            Image.createImage("/2D/tracks/tunne.png");
            arrowImage = Image.createImage("/2D/7s_arrow.png");
            backgroundImage = Image.createImage("/2D/7s_background.png");
            // The background is scaled to the full screen once here, so draw2D can draw it at 0,0
            // every frame.
            backgroundImage = GameAssets.scaleImage(backgroundImage,this.screenWidth,screenHeight);
        } 
        catch (Exception ex)
        {
        }

        // Camera for the car preview: a 50 field-of-view value with near and far planes at 0.01
        // and 2000, placed at height 9 and looking down towards z -8.
        camera.setProjection(50.0f, 0.01f, 2000.0f);
        camera.resetPosition(0.0f, 9.0f, 0.0f);
        camera.lookAt(0.0f, 3.0f, -8.0f);
    }

    /**
     * Creates the server when isServer is true and the client otherwise, and stores it in the
     * matching static field. The other field keeps whatever it held before.
     */
    private static void initLinks(boolean isServer) 
    {
        if (isServer)
        {
            networkHub = new BluetoothServer();
            return;
        }
        dataLink = new BluetoothClient();
    }

    /**
     * Key codes are compared as raw values. -7 confirms or cancels, -4 and -3 step the carousel or
     * the colour, and -2 and -1 move the highlight. Most branches return at once, so one press
     * changes at most one thing.
     */
    @Override
    public final void onKeyPressed(final int keyCode) 
    {
       switch (keyCode) 
	   {
            case -7:
                // In the three waiting states, -7 cancels. State 30 then tears everything down on
                // the next draw2D frame.
                if (state == 2 || state == 21 || state == 4)
                {
                    state = 30;
                    return;
                }

                // Confirms the role that the -1 and -2 keys have highlighted through hosting.
                if (state == 0)
                {
                    if (hosting)
                    {
                        state = 1;
                        return;
                    }
                    // Guest chosen. initLinks gets hosting, which is false here, so a client link
                    // is opened.
                    state = 21;
                    initLinks(hosting);
                    return;
                }

                // The host menu (1) and the guest menu (23) share the step logic. The guest is
                // placed straight into step 3 by state 22.
                if (state == 1 || state == 23)
                {
                    if (menuStep == 0)
                    {
                        // slideOffset is left as it is, so drawStage step 1 can turn it into
                        // trackChoice.
                        menuStep = 1;
                        return;
                    }
                    if (menuStep == 1)
                    {
                        // Upper option highlighted means upperOption is true. Both flags together
                        // pick the track shown in step 2 and the mode code.
                        if (highlightY == (screenHeight >> 1) - (screenHeight >> 4))
                        {
                            upperOption = true;
                        }
                        else 
                        {
                            upperOption = false;
                        }
                        menuStep = 2;
                        return;
                    }
                    if (menuStep == 2)
                    {
                        // The track group decides the car: 67 gives 0, 69 gives 4, 70 gives 5, and
                        // any other value gives 0.
                        if (trackChoice == 67)
                        {
                           selectedCarIndex = 0;
                        }
                        else if (trackChoice == 69)
                        {
                            selectedCarIndex = 4;
                        }
                        else if (trackChoice == 70)
                        {
                            selectedCarIndex = 5;
                        }
                        else 
                        {
                            selectedCarIndex = 0;
                        }

                        // The local car goes into slot 111 when hosting and 112 otherwise. This
                        // matches where the peer puts it in states 4 and 22.
                        if (hosting)
                        {
                            GameAssets.addCar(selectedCarIndex, 111);
                            carModel = new SceneObject(GameAssets.findCar(111));
                        }
                        else
                        {
                            GameAssets.addCar(selectedCarIndex, 112);
                            carModel = new SceneObject(GameAssets.findCar(112));
                        }

                        try {
                            
                            // Only indices 0, 4 and 5 load a PNG. Any other index leaves carImage
                            // as it was.
                            switch (selectedCarIndex)
                            {
                                case 0:
                                    carImage = Image.createImage("/2D/Car.png");
                                    break;

                                case 4:
                                    carImage = Image.createImage("/3D/Cars/Champion_swift.png");
                                    break;
                                case 5:
                                    carImage = Image.createImage("/3D/Cars/road_shark.png");
                                    break;
                            }

                            // Stores the plain pixels for colouring in step 3. getRGB needs the
                            // image to be at least 64 by 64.
                            carImage.getRGB(pixelBuffer, 0, 64, 0, 0, 64, 64);
                            // The texture is the first one on the first appearance of the group's
                            // first mesh child. Replacing its image makes the model show the
                            // chosen PNG.
                            carTexture = ((Mesh)((Group)carModel.node).getChild(0)).getAppearance(0).getTexture(0);
                            // RGBA keeps the PNG alpha. Recoloured textures later use RGB.
                            Image2D texImage = new Image2D(Image2D.RGBA, carImage);
                            carTexture.setImage(texImage);
                        }
                        catch (Exception ex) 
                        {
                        }

                        menuStep = 3;
                        return;
                    }
                    if (menuStep == 3)
                    {
                        // state 2 is set in both cases. The host stays in state 2 with a new
                        // server, while the guest moves straight on to 24, which sends its choice.
                        state = 2;

                        if (hosting)
                        {
                            initLinks(true);
                            return;
                        }
                        state = 24;
                        return;
                    }
                }
                break;

            case -4:
                // In step 0 the move is only requested and drawStage applies it. Step 1 ignores
                // the key, and step 2 reaches break with nothing done.
                if (menuStep == 0)
                {
                    slideRequest = 1;
                    return;
                }
                if (menuStep == 1)
                {
                    return;
                }
                else if (menuStep == 3)
                {
                    if (hudRowY == 25*(screenHeight >> 5) + 6)
                    {
                        // With w = 240 the step is 15 + 5 = 20, so the outline visits 0, 20, 40
                        // and 60, and 80 wraps to 0. At the same time tintIndex goes -1, 0, 1, 2,
                        // and then 3, which resets to -1.
                        scrollPixels += (this.screenWidth >> 4) + 5;
                        if (scrollPixels > 3*((this.screenWidth >> 4) + 5)) scrollPixels = 0;
                        tintIndex++;
                        // Gives every pixel the hue of sector tintIndex while keeping its own
                        // saturation and value. Grey, black and white pixels have saturation 0 and
                        // come back as the same grey, but every output pixel is opaque.
                        for (int i = pixelBuffer.length; i-- > 0;)
                        {
                            hsvTmp = rgbToHsv(pixelBuffer[i]);
                            tintBuffer[i] = hsvToRgb(tintIndex, hsvTmp[1], hsvTmp[2]);
                        }
                        // Index 3 is one past the last hue, so the plain pixels are shown and the
                        // cycle starts again at -1. The tintBuffer computed for index 3 is not
                        // used.
                        if (tintIndex >= 3)
                        {
                            carImage = Image.createRGBImage(pixelBuffer, 64, 64, true);
                            tintIndex = -1;
                        }
                        else
                        {
                            carImage = Image.createRGBImage(tintBuffer, 64, 64, true);
                        }
                    }
                    else
                    {
                        // When hudRowY is off the colour row, the image now shown becomes the new
                        // base: its pixels replace pixelBuffer and tintIndex goes back to -1.
                        if (rowOffset >= 10) rowOffset = 0;
                        else rowOffset += 5;
                        carImage.getRGB(pixelBuffer, 0, 64, 0, 0, 64, 64);
                        tintIndex = -1;
                    }
                    // Image2D.RGB drops the alpha channel before the image replaces the car
                    // texture.
                    carImage2D = new Image2D(Image2D.RGB, carImage);
                    carTexture.setImage(carImage2D);
                }
                break;

            case -3:
                if (menuStep == 0)
                {
                    slideRequest = 2;
                    return;
                }
                if (menuStep == 1)
                {
                    return;
                }
                else if (menuStep == 3)
                {
                    if (hudRowY == 25*(screenHeight >> 5) + 6)
                    {
                        scrollPixels -= (this.screenWidth >> 4) + 5;
                        // Mirror of the right-hand case. From the start, the outline goes 0, then
                        // -20, which wraps to 60, and tintIndex goes -1, then -2, which wraps to
                        // 2. So stepping left from the plain car jumps to the last swatch.
                        if (scrollPixels < 0) scrollPixels = 3*((this.screenWidth >> 4) + 5);
                        tintIndex--;
                        if (tintIndex < -1) tintIndex = 2;
                        for (int i = pixelBuffer.length; i-- > 0;)
                        {
                            hsvTmp = rgbToHsv(pixelBuffer[i]);
                            tintBuffer[i] = hsvToRgb(tintIndex, hsvTmp[1], hsvTmp[2]);
                        }
                        // At -1 the plain pixels are shown. The loop above ran hsvToRgb with
                        // sector -1, which matches no case, and its output is not used.
                        if (tintIndex <= -1) carImage = Image.createRGBImage(pixelBuffer, 64, 64, true);
                        else carImage = Image.createRGBImage(tintBuffer, 64, 64, true);
                    }
                    else
                    {
                        // Steps backwards through 10, 5 and 0, wrapping from 0 to 10.
                        if (rowOffset <= 0) rowOffset = 10;
                        else rowOffset -= 5;
                        carImage.getRGB(pixelBuffer, 0, 64, 0, 0, 64, 64);
                        tintIndex = -1;
                    }
                    carImage2D = new Image2D(Image2D.RGB, carImage);
                    carTexture.setImage(carImage2D);
                }
                break;

            case -2:
                // Up and down in state 0 set the host/guest highlight. In step 1 they move
                // highlightY; group 70 has only the upper option.
                if (state == 0)
                {
                    hosting = false;
                }
                if (menuStep == 1 && trackChoice != 70)
                {
                    highlightY = (screenHeight >> 1) + (screenHeight >> 4);
                    return;
                }
                break;

            case -1:
                // Mirror of the -2 case: in state 0 it highlights the host line, and in step 1 it
                // moves the box back to the upper option.
                if (state == 0)
                {
                    hosting = true;
                }
                if (menuStep == 1)
                {
                    highlightY = (screenHeight >> 1) - (screenHeight >> 4);
                    return;
                }
                break;
        }
    }

    /**
     * Only presses are acted on. Releases and repeats do nothing, so holding a key moves just one
     * step.
     */
    @Override
    public final void onKeyReleased(final int keyCode) {
    }

    @Override
    public final void onKeyRepeated(final int keyCode) {
    }

    /**
     * Only sets the camera and clears the 3D target to the background; the car is drawn later in
     * drawStage with its own viewport. releaseTarget has to come before any 2D drawing on the same
     * Graphics.
     */
    public final void draw3D() 
    {
        graphics3D.bindTarget(graphics);
        camera.applyCamera();
        graphics3D.clear(background);
        graphics3D.releaseTarget();
    }

    /**
     * Called every frame. It draws the background and the strips, advances the header and list
     * slide-in, runs one step of the state machine (which may poll a link, send a packet or change
     * screen) and ends with a right-aligned label at the bottom.
     */
    public final void draw2D() 
    {
        graphics.drawImage(backgroundImage, 0, 0, 0);
        menu.drawStrips();

        // On wide screens, for example h = 320: headerY drops 320, 316 and so on down to 292, the
        // first value below 296. listOffset climbs 0, 13 and so on up to 65, the first value above
        // 80-20-5 = 55.
        if (this.screenWidth > 200) 
        {
            if (headerY >= screenHeight - 24)
            {
                headerY -= 4;
            }
            if (listOffset <= (screenHeight >> 2) - (screenHeight >> 4) - (screenHeight >> 6))
            {
                listOffset += 13;
            }
        }
        else
        {
            if (headerY >= screenHeight - 18)
            {
                headerY -= 4;
            }
            if (listOffset <= (screenHeight >> 2) - 12)
            {
                listOffset += 9;
            }
        }

        switch (state)
        {
            // States 1 and 23 draw the same menu. Host and guest differ only in which slot their
            // own car went into.
            case 1:
                drawStage();
                break;

            case 23:
                drawStage();
                break;

            case 0:
                // A bar 17 pixels high, as wide as the highlighted line's text, is filled behind
                // that line. Text 93 (host) sits at h/2 and text 94 (guest) 20 pixels below it.
                if (hosting)
                {
                    graphics.setColor(16711680);
                    graphics.fillRect((this.screenWidth >> 1) - (font.measureLine(93) >> 1), (screenHeight >> 1), font.measureLine(93), 17);
                    font.drawLine(93, (this.screenWidth >> 1) - (font.measureLine(93) >> 1), (screenHeight >> 1));
                    font.drawLine(94, (this.screenWidth >> 1) - (font.measureLine(94) >> 1), (screenHeight >> 1) + 20);
                }
                else
                {
                    font.drawLine(93, (this.screenWidth >> 1) - (font.measureLine(93) >> 1), (screenHeight >> 1));
                    graphics.setColor(16711680);
                    graphics.fillRect((this.screenWidth >> 1) - (font.measureLine(94) >> 1), (screenHeight >> 1) + 20, font.measureLine(94), 17);
                    font.drawLine(94, (this.screenWidth >> 1) - (font.measureLine(94) >> 1), (screenHeight >> 1) + 20);
                }
                break;

            case 2:
                font.drawLine(95, (this.screenWidth >> 1) - (font.measureLine(95) >> 1), (screenHeight >> 1));
                break;

            // The guest waits here for the host's message. A message whose first byte is 65 moves
            // this device to screen 6; any other message is taken off the queue and dropped.
            case 25:
                byte[] receivedData;
                if ((receivedData = BluetoothClient.receiver.takeMessage()) != null)
                {
                    if (receivedData[0] == 65) 
                    {
                        GameView.requestScreen(6);
                    }
                }
                break;

            // Runs for one frame only: it builds and sends the host's packet and moves to state 4
            // in the same frame.
            case 3:
                font.drawLine(96, (this.screenWidth >> 1) - (font.measureLine(96) >> 1), (screenHeight >> 1));
                // modeCode pairs the track group with the upperOption flag. No branch matches 70
                // without upperOption, so modeCode keeps its previous value then.
                if (trackChoice == 67 && upperOption)
                {
                    modeCode = 0;
                }
                else if (trackChoice == 67 && upperOption == false)
                {
                    modeCode = 1;
                }
                else if (trackChoice == 69 && upperOption)
                {
                    modeCode = 4 ;
                }
                else if (trackChoice == 69 && upperOption == false)
                {
                    modeCode = 5;
                }
                else if (trackChoice == 70 && upperOption)
                {
                    modeCode = 6;
                }
                // Packet: car index, tint index, track mode
                byte[] networkData = new byte[3];
                // Car indices 0, 4 and 5, tint values -1 to 2 and mode codes 0 to 6 all fit in a
                // signed byte without change.
                networkData[0] = (byte) selectedCarIndex;
                networkData[1] = (byte) tintIndex;
                networkData[2] = (byte) modeCode;
                BluetoothServer.sender.queueData(networkData);
                state = 4;
                break;

            // Waits for the host's 3-byte packet. The host's car is built into slot 111 with its
            // tint, then the guest's own car is built into slot 112 from the same index, without
            // tint, ready for step 3.
            case 22:
                font.drawLine(99, (this.screenWidth >> 1) - (font.measureLine(99) >> 1), (screenHeight >> 1));
                byte[] data;
                if ((data = BluetoothClient.receiver.takeMessage()) != null)
                {
                    receivedCar = data[0];
                    receivedTint = data[1];
                    modeCode = data[2];
                    GameAssets.addCar(receivedCar, 111);
                    // The texture is taken straight from the node in slot 111; only its image is
                    // replaced.
                    carTexture = ((Mesh)((Group)GameAssets.findCar(111)).getChild(0)).getAppearance(0).getTexture(0);
                    try
                    {
                        switch (receivedCar)
                        {
                            case 0:
                                carImage = Image.createImage("/2D/Car.png");
                                break;

                            case 4:
                                carImage = Image.createImage("/3D/Cars/Champion_swift.png");
                                break;

                            case 5:
                                carImage = Image.createImage("/3D/Cars/road_shark.png");
                                break;
                        }
                    }
                    catch (Exception ex) 
                    {
                    }
                    carImage.getRGB(pixelBuffer, 0, 64, 0, 0, 64, 64);
                    // -1 means the host kept the plain car; any other value is the hue sector to
                    // apply.
                    if (receivedTint != -1)
                    {
                        for (int i = pixelBuffer.length; i-- > 0;)
                        {
                            hsvTmp = rgbToHsv(pixelBuffer[i]);
                            tintBuffer[i] = hsvToRgb(receivedTint, hsvTmp[1], hsvTmp[2]);
                        }
                        carImage = Image.createRGBImage(tintBuffer, 64, 64, true);
                    }
                    carImage2D = new Image2D(Image2D.RGB, carImage);
                    carTexture.setImage(carImage2D);

                    // The guest starts from the host's car model. pixelBuffer is reloaded below
                    // from the plain PNG, so the guest's own colour choices start from the
                    // untinted car.
                    selectedCarIndex = receivedCar;
                    GameAssets.addCar(selectedCarIndex, 112);
                    carModel = new SceneObject(GameAssets.findCar(112));
                    
                    try 
                    {
                        
                        switch (selectedCarIndex)
                        {
                            case 0:
                                carImage = Image.createImage("/2D/Car.png");
                                break;

                            case 4:
                                carImage = Image.createImage("/3D/Cars/Champion_swift.png");
                                break;
                            case 5:
                                carImage = Image.createImage("/3D/Cars/road_shark.png");
                                break;
                        }

                        carImage.getRGB(pixelBuffer, 0, 64, 0, 0, 64, 64);
                        carTexture = ((Mesh)((Group)carModel.node).getChild(0)).getAppearance(0).getTexture(0);
                        carImage2D = new Image2D(Image2D.RGB, carImage);
                        carTexture.setImage(carImage2D);
                    }
                    catch (Exception ex) 
                    {
                    }

                    // Entering state 23 at step 3 skips the track steps; the track comes from the
                    // modeCode in the packet.
                    menuStep = 3;
                    state = 23;
                }
                break;

            case 21:
                font.drawLine(98, (this.screenWidth >> 1) - (font.measureLine(98) >> 1), (screenHeight >> 1));
                break;

            // Sends the guest's car index and tint once, then waits for the host in state 25.
            case 24:
                byte[] sendData;
                (sendData = new byte[2])[0] = (byte) selectedCarIndex;
                sendData[1] = (byte) tintIndex;
                BluetoothClient.sender.queue(sendData);
                state = 25;
                break;

            // Last host step. It sends the one-byte message 65 that the guest waits for in state
            // 25 and moves this device to screen 6 in the same frame.
            case 5:
                byte[] readyData;
                (readyData = new byte[1])[0] = 65;
                BluetoothServer.sender.queueData(readyData);
                GameView.requestScreen(6);
                break;

            case 30:
                // Resets the main menu, closes the host or guest link if one exists, and drops the
                // cars before returning to screen 1.
                GameScreen.menuIndex = 0;
                GameScreen.phase = 0;
                GameScreen.state = 0;
                if (networkHub != null)
                {
                    networkHub.close();
                }
                if (dataLink != null)
                {
                    dataLink.disconnect();
                }
                GameAssets.clearCars();
                GameView.requestScreen(1);
                // state is static, so it is put back to 0 here and does not keep the value 30.
                state = 0;
                break;

            // Polls the server for the guest's 2-byte choice. The guest's car is built into slot
            // 112 with its tint, and state 5 runs on the next frame.
            case 4:
                font.drawLine(97, (this.screenWidth >> 1) - (font.measureLine(97) >> 1), (screenHeight >> 1));
                byte[] carData;
                if ((carData = BluetoothServer.receiver.takeData()) != null)
                {
                    receivedCar = carData[0];
                    receivedTint = carData[1];
                    GameAssets.addCar(receivedCar, 112);
                    carTexture = ((Mesh)((Group)GameAssets.findCar(112)).getChild(0)).getAppearance(0).getTexture(0);

                    try 
                    {
                        switch (receivedCar)
                        {
                            case 0:
                                carImage = Image.createImage("/2D/Car.png");
                                break;

                            case 4:
                                carImage = Image.createImage("/3D/Cars/Champion_swift.png");
                                break;
                            case 5:
                                carImage = Image.createImage("/3D/Cars/road_shark.png");
                                break;
                        }
                    } 
                    catch (Exception ex) 
                    {
                    }

                    carImage.getRGB(pixelBuffer, 0, 64, 0, 0, 64, 64);
                    if (receivedTint != -1)
                    {
                        for (int i = pixelBuffer.length; i-- > 0;)
                        {
                            hsvTmp = rgbToHsv(pixelBuffer[i]);
                            tintBuffer[i] = hsvToRgb(receivedTint, hsvTmp[1], hsvTmp[2]);
                        }
                        carImage = Image.createRGBImage(tintBuffer, 64, 64, true);
                    }
                    carImage2D = new Image2D(Image2D.RGB, carImage);
                    carTexture.setImage(carImage2D);

                    state = 5;
                }
                break;
        }

        // Label 27 shows in exactly the states where key -7 cancels; label 86 shows in all others.
        if (state == 2 || state == 21 || state == 4)
            font.drawLine(27, this.screenWidth - font.measureLine(27) - 2, screenHeight - 17);
        else
            font.drawLine(86, this.screenWidth - font.measureLine(86) - 2, screenHeight - 17);
    }

    /**
     * Drops the references to the images, the model and the buffers. draw2D and the colour keys
     * use them, so this screen must not draw or take keys after this call.
     */
    public final void release() 
    {
        orTrackImage = null;
        outTrackImage = null;
        develTrackImage = null;
        kinTrackImage = null;
        tCityTrackImage = null;
        arrowImage = null;
        mudTrackImage = null;
        f1Image = null;
        streetImage = null;
        backgroundImage = null;
        carImage = null;
        carModel = null;
        carTexture = null;
        carImage2D = null;
        pixelBuffer = null;
        tintBuffer = null;
        hsvTmp = null;
    }

    /**
     * Draws the menu for the current menuStep. Steps 0 and 1 also update state as they draw: step
     * 0 applies slideRequest and step 1 sets trackChoice. Key handling relies on those frames
     * having run.
     */
    private void drawStage()
    {
        switch (menuStep)
        {
            case 0:
                // One arrow is drawn plain on the left and one mirrored on the right. During blink
                // frames a rotated copy and a second plain copy are drawn a little off. For w =
                // 240 the right arrow goes from x 154 to 153 and the left one from 83 to 81, which
                // gives a small nudge.
                graphics.drawImage(this.arrowImage, (this.screenWidth >> 1) - (this.screenWidth >> 3) - 7, (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
                graphics.drawRegion(this.arrowImage, 0, 0, 12, 11, Sprite.TRANS_MIRROR, (this.screenWidth >> 1) + ((this.screenWidth >> 3) + 4), (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
                if (blinkCounter >= 8)
                {
                    graphics.drawRegion(this.arrowImage, 0, 0, 12, 11, Sprite.TRANS_ROT180, (this.screenWidth >> 1) + (this.screenWidth >> 3) + (this.screenWidth >> 6), (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
                    graphics.drawImage(this.arrowImage, (this.screenWidth >> 1) - (this.screenWidth >> 3) - 9, (screenHeight >> 1) + (screenHeight >> 3) + 7, 0);
                }
                blinkCounter = (blinkCounter <= 0) ? 12 : (blinkCounter - 1);
                // The three track images sit about one carousel step apart. For w = 240, with
                // slideOffset 0, they are at x 103, 178 and 252, so each shift of 75 brings the
                // next image close to the position the previous one held.
                graphics.drawImage(this.mudTrackImage, (this.screenWidth >> 1) + this.slideOffset - ((this.screenWidth >> 4) + 2), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
                graphics.drawImage(this.f1Image, (this.screenWidth >> 1) + this.slideOffset + ((this.screenWidth >> 2) - 2), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
                graphics.drawImage(this.streetImage, (this.screenWidth >> 1) + this.slideOffset + ((this.screenWidth >> 1) + (this.screenWidth >> 4) - 3), (screenHeight >> 1) + (screenHeight >> 3) + 2, 0);
                font.drawLine(40, (this.screenWidth >> 1) + this.slideOffset - ((this.screenWidth >> 4) - 2), (screenHeight >> 1) + ((screenHeight >> 2) - (screenHeight >> 5) + 3));
                font.drawLine(42, (this.screenWidth >> 1) + this.slideOffset + ((this.screenWidth >> 2) + 10), (screenHeight >> 1) + ((screenHeight >> 2) - (screenHeight >> 5) + 3));
                font.drawLine(43, (this.screenWidth >> 1) + this.slideOffset + ((this.screenWidth >> 1) + (this.screenWidth >> 6)), (screenHeight >> 1) + ((screenHeight >> 2) - (screenHeight >> 5) + 3));
                if (this.slideRequest == 1)
                {
                    // With w = 240, request 1 moves the offset 0, -75, -150 and then wraps back to
                    // 0.
                    if (this.slideOffset > -2*((this.screenWidth >> 2) + (this.screenWidth >> 4)))
                    {
                        // For example, with w = 240 the step is 60 + 15 = 75 and the end position
                        // is two steps, -150.
                        this.slideOffset = this.slideOffset - ((this.screenWidth >> 2) + (this.screenWidth >> 4));
                        this.slideRequest = 0;
                    }
                    else if (this.slideOffset == -2*((this.screenWidth >> 2) + (this.screenWidth >> 4)))
                    {
                        this.slideOffset = 0;
                        this.slideRequest = 0;
                    }
                }
                else if (this.slideRequest == 2)
                {
                    // Request 2 runs the other way: 0 wraps to -150, then -75, then 0.
                    if (this.slideOffset < 0)
                    {
                        this.slideOffset = this.slideOffset + ((this.screenWidth >> 2) + (this.screenWidth >> 4));
                        this.slideRequest = 0;
                    }
                    else if (this.slideOffset == 0)
                    {
                        this.slideOffset = -2*((this.screenWidth >> 2) + (this.screenWidth >> 4));
                        this.slideRequest = 0;
                    }
                }
                break;

            case 1:
                // Offset 0, -step and -2*step give track groups 67, 69 and 70. trackChoice doubles
                // as the text id drawn next.
                if (this.slideOffset == 0)
                {
                    trackChoice = 67;
                }
                else if (this.slideOffset == -((this.screenWidth >> 2) + (this.screenWidth >> 4)))
                {
                    trackChoice = 69;
                }
                else if (this.slideOffset == -2*((this.screenWidth >> 2) + (this.screenWidth >> 4)))
                {
                    trackChoice = 70;
                }

                font.drawLine(trackChoice, 10, (screenHeight >> 2) - (screenHeight >> 6));
                // The box is sized to text 75 and sits at highlightY, so it frames whichever
                // option line is drawn at that height. Group 70 draws only the upper line.
                graphics.drawRoundRect((this.screenWidth >> 1) - (font.measureLine(75) >> 1) - 4, this.highlightY, font.measureLine(75) + 6, 17, 8, 8);

                if (trackChoice == 67)
                {
                    font.drawLine(28, (this.screenWidth >> 1) - (font.measureLine(28) >> 1), (screenHeight >> 1) - (screenHeight >> 4));
                    font.drawLine(29, (this.screenWidth >> 1) - (font.measureLine(29) >> 1), (screenHeight >> 1) + (screenHeight >> 4));
                }
                else if (trackChoice == 69)
                {
                    font.drawLine(73, (this.screenWidth >> 1) - (font.measureLine(73) >> 1), (screenHeight >> 1) - (screenHeight >> 4));
                    font.drawLine(74, (this.screenWidth >> 1) - (font.measureLine(74) >> 1), (screenHeight >> 1) + (screenHeight >> 4));
                }
                else if (trackChoice == 70)
                {
                    font.drawLine(75, (this.screenWidth >> 1) - (font.measureLine(75) >> 1), (screenHeight >> 1) - (screenHeight >> 4));
                }
                break;

                case 2:
                    graphics.setColor(16711680);
                    font.drawLine(30, 20, (screenHeight >> 2) - 4);
                    // Preview for the track chosen by group and upperOption. Group 70 without
                    // upperOption draws no track image.
                    if (trackChoice == 67 && upperOption)
                    {
                        graphics.drawImage(orTrackImage, (this.screenWidth >> 5), (screenHeight >> 1) - (screenHeight >> 3) - 4, 0);
                        font.drawLine(28, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 7);
                        font.drawLine(51, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 33);
                        font.drawLine(54, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 72);
                        font.drawLine(55, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 85);
                        font.drawLine(53, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 59);
                    }
                    else if (trackChoice == 67 && upperOption == false)
                    {
                        graphics.drawImage(outTrackImage, (this.screenWidth >> 5), (screenHeight >> 1) - (screenHeight >> 3) - 4, 0);
                        font.drawLine(29, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 7);
                        font.drawLine(78, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 33);
                        font.drawLine(54, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 72);
                        font.drawLine(55, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 85);
                        font.drawLine(53, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 59);
                    }
                    else if (trackChoice == 69 && upperOption)
                    {
                        graphics.drawImage(develTrackImage, (this.screenWidth >> 5), (screenHeight >> 1) - (screenHeight >> 3) - 4, 0);
                        font.drawLine(73, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 7);
                        font.drawLine(80, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 33);
                        font.drawLine(54, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 72);
                        font.drawLine(55, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 85);
                        font.drawLine(53, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 59);
                    }
                    else if (trackChoice == 69 && upperOption == false)
                    {
                        graphics.drawImage(kinTrackImage, (this.screenWidth >> 5), (screenHeight >> 1) - (screenHeight >> 3) - 4, 0);
                        font.drawLine(74, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 7);
                        font.drawLine(79, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 33);
                        font.drawLine(54, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 72);
                        font.drawLine(55, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 85);
                        font.drawLine(53, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 59);
                    }
                    else if (trackChoice == 70 && upperOption)
                    {
                        graphics.drawImage(tCityTrackImage, (this.screenWidth >> 5), (screenHeight >> 1) - (screenHeight >> 3) - 4, 0);
                        font.drawLine(75, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 7);
                        font.drawLine(51, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 33);
                        font.drawLine(54, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 72);
                        font.drawLine(55, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 85);
                        font.drawLine(53, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 59);
                    }
                    // These three lines are drawn for every track. The per-track lines above fill
                    // the rows between them, at offsets from 7 to 85 below (h>>1)-(h>>3).
                    font.drawLine(49, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) - 6);
                    font.drawLine(123, (this.screenWidth >> 3), (screenHeight >> 1) - (screenHeight >> 3) + 20);
                    font.drawLine(52, (this.screenWidth >> 2) + 10, (screenHeight >> 1) - (screenHeight >> 3) + 46);
                    break;

                case 3:
                    // With car 4, for example, the id is 65. The same sum picks the name drawn two
                    // lines below.
                    selectedStringId = 61 + selectedCarIndex;
                    graphics.setColor(255, 255, 255);
                    font.drawLine(31, 20, (screenHeight >> 2) - (screenHeight >> 6));
                    graphics.setColor(255, 155, 0);
                    // The left box frames the 3D viewport set further down. The right half holds
                    // the name box, the colour row and the stats.
                    graphics.drawRect(1, 11*(screenHeight >> 5), (this.screenWidth >> 1) + 2, 12*(screenHeight >> 5));
                    graphics.setColor(6710886);
                    graphics.fillRoundRect((this.screenWidth >> 1) + 3 - 5, 23*(screenHeight >> 5) + (screenHeight >> 4), font.measureLine(selectedStringId) + 6, 13, 10, 10);
                    font.drawLine(61 + selectedCarIndex, (this.screenWidth >> 1) + (this.screenWidth >> 5) - 5, 23*(screenHeight >> 5) + (screenHeight >> 4) - 3);
                    // The arrows around the colour row blink only while the cursor is on that row.
                    if (blinkCounter >= 8 && hudRowY == 25*(screenHeight >> 5) + 6)
                    {
                        graphics.drawRegion(this.arrowImage, 0, 0, 12, 11, Sprite.TRANS_NONE, (this.screenWidth >> 1) + 5, 25*(screenHeight >> 5) + (screenHeight >> 4), 0);
                        graphics.drawRegion(this.arrowImage, 0, 0, 12, 11, Sprite.TRANS_ROT180, (screenWidth - 17), 25*(screenHeight >> 5) + (screenHeight >> 4), 0);
                    }
                    graphics.setColor(16777215);
                    // The outline at swatch 0 goes with tintIndex -1, so blue stands for the plain
                    // car. Red, yellow and green match sectors 0, 1 and 2 of hsvToRgb. For w = 240
                    // and h = 320, the swatches are 10 by 10 at x 150, 170, 190 and 210.
                    graphics.drawRect((this.screenWidth >> 1) + (this.screenWidth >> 3) + this.scrollPixels, 25*(screenHeight >> 5) + (screenHeight >> 4) + 2, (this.screenWidth >> 5) + 3, (screenHeight >> 4) - (screenHeight >> 5));
                    graphics.setColor(0, 0, 255);
                    graphics.fillRect((this.screenWidth >> 1) + (this.screenWidth >> 3) + 0*((this.screenWidth >> 4) + 5), 25*(screenHeight >> 5) + (screenHeight >> 4) + 2, (this.screenWidth >> 5) + 3, (screenHeight >> 4) - (screenHeight >> 5));
                    graphics.setColor(255, 0, 0);
                    graphics.fillRect((this.screenWidth >> 1) + (this.screenWidth >> 3) + 1*((this.screenWidth >> 4) + 5), 25*(screenHeight >> 5) + (screenHeight >> 4) + 2, (this.screenWidth >> 5) + 3, (screenHeight >> 4) - (screenHeight >> 5));
                    graphics.setColor(255, 255, 0);
                    graphics.fillRect((this.screenWidth >> 1) + (this.screenWidth >> 3) + 2*((this.screenWidth >> 4) + 5), 25*(screenHeight >> 5) + (screenHeight >> 4) + 2, (this.screenWidth >> 5) + 3, (screenHeight >> 4) - (screenHeight >> 5));
                    graphics.setColor(0, 255, 0);
                    graphics.fillRect((this.screenWidth >> 1) + (this.screenWidth >> 3) + 3*((this.screenWidth >> 4) + 5), 25*(screenHeight >> 5) + (screenHeight >> 4) + 2, (this.screenWidth >> 5) + 3, (screenHeight >> 4) - (screenHeight >> 5));
                    
                    // Four stat rows, each a text followed by a number from labelIds. Each row is
                    // placed 4 pixels further down than its multiple of h>>5, so the rows do not
                    // overlap.
                    font.drawLine(44, (this.screenWidth >> 1) + 10, 11*(screenHeight >> 5));
                    font.drawNumber(labelIds[0], ((this.screenWidth >> 1) + (this.screenWidth >> 2)), 12*(screenHeight >> 5) + 4);
                    font.drawLine(45, (this.screenWidth >> 1) + 10, 13*(screenHeight >> 5) + 8);
                    font.drawNumber(labelIds[1], ((this.screenWidth >> 1) + (this.screenWidth >> 2)), 14*(screenHeight >> 5) + 12);
                    font.drawLine(46, (this.screenWidth >> 1) + 10, 15*(screenHeight >> 5) + 16);
                    font.drawNumber(labelIds[2], ((this.screenWidth >> 1) + (this.screenWidth >> 2)), 16*(screenHeight >> 5) + 20);
                    font.drawLine(47, (this.screenWidth >> 1) + 10, 17*(screenHeight >> 5) + 24);
                    font.drawNumber(labelIds[3], ((this.screenWidth >> 1) + (this.screenWidth >> 2)), 18*(screenHeight >> 5) + 28);
                    blinkCounter = (blinkCounter <= 0) ? 12 : (blinkCounter - 1);
                    if (menuStep == 3)
                    {
                        // Turns the model by 1 about the y axis each frame, so it spins while step
                        // 3 is shown.
                        carModel.rotateAxis(-1.0f, 0.0f, -1.0f, 0.0f);
                        graphics3D.bindTarget(graphics);
                        // Limits 3D drawing to the left box. The target is bound for these renders
                        // only and released before the next 2D call.
                        graphics3D.setViewport((this.screenWidth >> 5), 11*(screenHeight >> 5), (this.screenWidth >> 1), 16*(screenHeight >> 5));
                        carModel.setTranslation(0.0f, 0.0f, -39.0f);
                        carModel.render();
                        // The second render draws the car 9 units lower, flipped 180 about z. A
                        // matching turn after it follows the first, so the pair of turns brackets
                        // that render.
                        carModel.setTranslation(0.0f, -9.0f, -39.0f);
                        carModel.rotateAxis(180.0f, 0.0f, 0.0f, 1.0f);
                        carModel.render();
                        carModel.rotateAxis(180.0f, 0.0f, 0.0f, 1.0f);
                        graphics3D.releaseTarget();
                   }
                   break;
        }
    }

    // Returns {hue in [0,1), saturation, value}
    private static float[] rgbToHsv(int rgb) 
    {
        // Hexcone conversion on 0 to 255 channels; the alpha bits are masked off. For example,
        // 0x804020 gives max 128 and min 32, so v = 0.502 and s = 0.75. Red is the max, so h = 1 -
        // 0.667 = 0.333, and dividing by 6 gives 0.056.
        float[] hsv = new float[3];
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;

        int max = r > g ? r : g;
        if (b > max) max = b;
        int min = r < g ? r : g;
        if (b < min) min = b;

        float v = (float) max / 255f;
        float s;
        if (max != 0) s = (float) (max - min) / (float) max;
        else s = 0f;

        float h;
        // With saturation 0 (grey, or black where max is 0) the hue is set to 0. This also avoids
        // dividing by a zero range below.
        if (s == 0f) h = 0f;
        else 
        {
            // Each term is how far that channel is below the max, as a fraction of the range; the
            // max channel's own term is 0.
            float rc = (float) (max - r) / (float) (max - min);
            float gc = (float) (max - g) / (float) (max - min);
            float bc = (float) (max - b) / (float) (max - min);
            if (r == max) h = bc - gc;
            else if (g == max) h = 2f + rc - bc;
            else h = 4f + gc - rc;
            h /= 6f;
            // When red is the max and blue is above green, the hue is negative and is wrapped into
            // [0,1).
            if (h < 0f) h += 1f;
        }
        hsv[0] = h;
        hsv[1] = s;
        hsv[2] = v;
        return hsv;
    }

    // The integer part of h selects the colour sector (0..5); returns opaque ARGB
    private static int hsvToRgb(float h, float s, float v) 
    {
        float p, q, t, f;
        int r = 0, g = 0, b = 0;
        // Grey input keeps its grey whatever h is, rounded to the nearest level.
        if (s == 0f) 
        {
            r = g = b = (int) (v * 255f + 0.5f);
        }
        else 
        {
            // Callers pass whole numbers, so f is 0, t equals p and q equals v. For example, h = 0
            // with s = 0.75 and v = 0.502 gives p = 0.1255, so r = 128, g = 32 and b = 32, which
            // is 0xFF802020.
            f = h - (float) Math.floor(h);
            p = v * (1f - s);
            q = v * (1f - s * f);
            t = v * (1f - s * (1f - f));
            // An (int) h outside 0 to 5, such as -1, matches no case and leaves r, g and b at 0,
            // which gives opaque black.
            switch ((int) h) 
            {
                case 0: r = (int) (v * 255f + 0.5f); g = (int) (t * 255f + 0.5f); b = (int) (p * 255f + 0.5f); break;
                case 1: r = (int) (q * 255f + 0.5f); g = (int) (v * 255f + 0.5f); b = (int) (p * 255f + 0.5f); break;
                case 2: r = (int) (p * 255f + 0.5f); g = (int) (v * 255f + 0.5f); b = (int) (t * 255f + 0.5f); break;
                case 3: r = (int) (p * 255f + 0.5f); g = (int) (q * 255f + 0.5f); b = (int) (v * 255f + 0.5f); break;
                case 4: r = (int) (t * 255f + 0.5f); g = (int) (p * 255f + 0.5f); b = (int) (v * 255f + 0.5f); break;
                case 5: r = (int) (v * 255f + 0.5f); g = (int) (p * 255f + 0.5f); b = (int) (q * 255f + 0.5f); break;
            }
        }
        // The alpha is always set to 0xFF, so recoloured pixels lose any transparency the source
        // had.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }
}
