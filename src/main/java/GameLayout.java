/*
 * Holds the player ship's position, size, speed and status as static fields shared across the
 * game. initLayout derives these from GameCanvas screen size and sprite table, so it must run
 * after those are set.
 */
import javax.microedition.lcdui.Image;

public class GameLayout {
    static byte lives = 60;
    static byte gap;
    static byte shipState;
    static byte blinkFrame = 0;
    static int shipX;
    static int shipY;
    static int shipWidth;
    static int shipHeight;
    static int noseWidth;
    static int noseHeight;
    static int shipSpeed;
    static int targetX;
    static int targetY;
    static  Image image;

    static {
        GameLayout.shipState = 0;
    }

    // Positions the sprite at index 2 horizontally centred, 10 pixels above the bottom edge.
    static void initLayout() {
        GameLayout.gap = 10;
        GameLayout.shipSpeed = 12;
        // Entries 2 and 3 of a sprite rect are used as width and height; for a 176-pixel screen
        // and 30-pixel sprite, shipX is 88 - 15 = 73.
        GameLayout.shipX = GameCanvas.screenWidth / 2 - GameCanvas.spriteRects[2][2] / 2;
        GameLayout.shipY = GameCanvas.screenHeight - GameCanvas.spriteRects[2][3] - 10;
        GameLayout.shipWidth = GameCanvas.spriteRects[2][2];
        GameLayout.shipHeight = GameCanvas.spriteRects[2][3];
        GameLayout.noseWidth = 9;
        GameLayout.noseHeight = 15;
    }
}
