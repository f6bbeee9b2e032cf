/*
 * Animates a loading screen on its own thread: while running is true it flushes, clears to black
 * and draws text 121 with a growing bar every 200 ms, counting frames. GameView starts it in state
 * 4, waits in state 6 until frames reaches 13 and then clears running to end the loop; start
 * ignores a call while running.
 */
import javax.microedition.lcdui.Image;

public final class LoadingScreen implements Runnable {

    private GameView canvas;
    private Thread thread = null;
    public boolean running = false;
    private int progress = 0;
    int frames;
    private Image barImage = null;

    // Create and remember the passed parameters
    public LoadingScreen(GameView viewer) {
        canvas = viewer;

        try {
            // Load loading screen image
            barImage = Image.createImage("/2D/loading.png");
        } catch (Exception error) {
        }
    }

    public final void start() {
        if (running) {
            return;
        }

        // Reset counters
        frames = 0;
        progress = 0;
        running = true;

        // Start the worker thread
        thread = new Thread(this);
        thread.start();
    }

    public final void run() {
        while (running) {
            // Draw the loading text and progress bar
            canvas.flushGraphics();
            GameScreen2.graphics.setColor(0x00000000);
            GameScreen2.graphics.fillRect(0, 0, GameAssets.screenWidth, GameAssets.screenHeight);

            frames++;
            // Once 13 frames have passed and GameView is in state 6, only the black clear is drawn
            // until running is cleared.
            if (!(frames >= 13 && GameView.state == 6)) {
                GameScreen2.font.drawLine(121, (GameAssets.screenWidth >> 1) - (GameScreen2.font.measureLine(121) >> 1), (GameAssets.screenHeight >> 1) + 10);

                GameScreen2.graphics.setColor(0x00333333);
                GameScreen2.graphics.fillRect((GameAssets.screenWidth >> 1) - (barImage.getWidth() >> 1) - 2, (GameAssets.screenHeight >> 1) - 1,
                        barImage.getWidth() + 4, 10);
                // The bar width is 12 + progress: 12, 24, ... 108, then 120 on every later pass,
                // because progress is capped to 96 before 12 is added. The region is cut from
                // barImage, so the image must be at least 120 by 8 pixels.
                GameScreen2.graphics.drawRegion(barImage, 0, 0, 12 + progress, 8, 0,
                        (GameAssets.screenWidth >> 1) - (barImage.getWidth() >> 1),
                        (GameAssets.screenHeight >> 1),
                        0);
                if (progress >= 96) {
                    progress = 96;
                }
                progress += 12;
            }
            // Wait before the next frame
            try {
                Thread.sleep(200);
            } catch (Exception err) {
            }
        }
    }
}
