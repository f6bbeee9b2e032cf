/*
 * Shows the opening sequence: a poster with a music on/off choice, then three images in timed
 * phases, before asking GameView for screen 1. phase -1 is the choice, moved by keys -1 and -2 and
 * confirmed by -7; phases 0, 1 and 2 each wait until timer passes 4000, 2000 and 2000. GameView
 * calls onKeyRepeated every frame, which is what advances timer by frameDelta, and release drops
 * the images when the next screen is requested.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen extends GameScreen2 {

    private Image seasImage = null;
    private Image fortuneImage = null;
    private Image mobiImage = null;
    private int phase = -1;
    private int timer = 0;
    /**
     * Copied once at construction, so later size changes do not reach this screen.
     */
    private int screenWidth = GameAssets.screenWidth;
    private int screenHeight = GameAssets.screenHeight;
    private Image posterImage = null;
    /**
     * Static, so the choice outlives this screen; false keeps the first option highlighted.
     */
    public static boolean musicOffSelected = false;
    public static boolean musicTurnedOn = false;

    public SplashScreen() {
        if (GameAssets.sound == null) {
            MusicPlayer.enabled = true;
        }

        try {
            // Create the first image
            if (screenWidth == 240 && screenHeight == 320) {
                posterImage = Image.createImage("/2D/7s_Poster.png");
            } else {
                posterImage = GameAssets.scaleImage(Image.createImage("/2D/7s_Poster.png"), screenWidth, screenHeight);
            }
            mobiImage = Image.createImage("/2D/7s_Mobi3D.png");

            if (screenWidth == 176 && screenHeight == 208) {
                fortuneImage = Image.createImage("/2D/7s_Fortune.png");
                seasImage = Image.createImage("/2D/7s_Seas.png");
            } else {
                fortuneImage = GameAssets.scaleImage(Image.createImage("/2D/7s_Fortune.png"), screenWidth, screenHeight);
                seasImage = GameAssets.scaleImage(Image.createImage("/2D/7s_Seas.png"), screenWidth, screenHeight);
            }
        } catch (Exception error) {
        }

        lastTime = System.currentTimeMillis();
    }

    @Override
    public final void onKeyPressed(int eventCode) {
        switch (eventCode) {
            case -7: // Confirm the choice and start the sequence
                // Confirming with the first option chosen starts music only if it is off; with the
                // second chosen, MusicPlayer.enabled is not touched here.
                if (!musicOffSelected && !MusicPlayer.enabled) {
                    MusicPlayer.enabled = true;
                    GameAssets.sound.start();
                    musicTurnedOn = true;
                }
                // Confirming again once the sequence has started leaves phase alone.
                if (phase == -1) {
                    phase = 0;
                }
                break;

            case -5:
                break;

            case -2: // Select the second option
                // The option keys only act while the choice is shown.
                if (phase == -1) {
                    musicOffSelected = true;
                }
                break;

            case -1: // Select the first option
                if (phase == -1) {
                    musicOffSelected = false;
                }
                break;
        }
    }

    public final void onKeyReleased(int key) {
    }

    public final void onKeyRepeated(int key) {
        timer += frameDelta;
    }

    public final void draw3D() {
    }

    public final void draw2D() {
        // Draw the current splash phase
        switch (phase) {
            case -1:
                graphics.drawImage(posterImage, (0), (0), 0);

                // Each highlight box is drawn before the option text so the text lands on top,
                // starting two pixels below it: on a 320-high screen, entries 58 and 59 at y 165
                // and 182 get boxes from 167 and 184, sized by each entry's measured width.
                if (!musicOffSelected) {
                    graphics.setColor(0x00FFFFFF);
                    graphics.drawRoundRect(1, (screenHeight >> 1) + 7,
                            font.measureLine(58) + 1,
                            15, 10, 10);
                    graphics.setColor(0x00DE2727);
                    graphics.fillRoundRect(2, (screenHeight >> 1) + 8,
                            font.measureLine(58),
                            13, 10, 10);
                } else {

                    graphics.setColor(0x00FFFFFF);
                    graphics.drawRoundRect(1, (screenHeight >> 1) + 24,
                            font.measureLine(59) + 2,
                            15, 10, 10);
                    graphics.setColor(0x00DE2727);
                    graphics.fillRoundRect(2, (screenHeight >> 1) + 25,
                            font.measureLine(59) + 1,
                            13, 10, 10);
                }
                font.drawLine(56, 2, (screenHeight >> 1) - 17);
                font.drawLine(58, 2, (screenHeight >> 1) + 5);
                font.drawLine(59, 2, (screenHeight >> 1) + 22);
                graphics.setColor(0x00000000);
                // The black box spans from 3 pixels left of text 86 to its right end, which sits 2
                // pixels from the screen edge.
                graphics.fillRect(screenWidth - font.measureLine(86) - 5, screenHeight - 13,
                        font.measureLine(86) + 3, 15);
                font.drawLine(86, screenWidth - font.measureLine(86) - 2, screenHeight - 17);
                break;

            case 0:
                graphics.setColor(0x00000000);
                graphics.fillRect(0, 0, screenWidth, screenHeight);
                // Places mobiImage with its left edge 88 pixels and its top 28 pixels before the
                // screen centre.
                graphics.drawImage(mobiImage, (screenWidth >> 1) - 88, (screenHeight >> 1) - 28, 0);

                // timer is reset with each phase change so every phase waits its own span.
                if (timer > 4000) { // Switch to the next phase
                    phase++;
                    timer = 0;
                }
                break;

            case 1:
                graphics.drawImage(fortuneImage, (0), (0), 0);

                if (timer > 2000) { // Switch to the next phase
                    phase++;
                    timer = 0;
                }
                break;

            case 2:

                graphics.drawImage(seasImage, (0), (0), 0);
                if (timer > 2000) { // Switch to the menu
                    timer = 0;
                    // This only sets GameView's state to 4; the frame still finishes drawing, and
                    // the next update releases this screen.
                    GameView.requestScreen(1);
                }
                break;
        }
    }

    public final void release() {
        // Release all resources
        seasImage = null;
        mobiImage = null;
        fortuneImage = null;
        posterImage = null;
    }
}
