import javax.microedition.lcdui.Image;

public class GameLayout {
    static byte barHeight = 60;
    static byte gap;
    static byte flag;
    static byte state = 0;
    static int centerX;
    static int bottomY;
    static int charWidth;
    static int charHeight;
    static int margin;
    static int lineSpacing;
    static int topMargin;
    static int paddingA;
    static int paddingB;
    static  Image image;

    static {
        GameLayout.flag = 0;
    }

    // Positions the sprite at index 2 horizontally centred, 10 pixels above the bottom edge.
    static void initLayout() {
        GameLayout.gap = 10;
        GameLayout.topMargin = 12;
        // Requires GameCanvas.spriteRects to be filled first. Example: a 176-pixel screen and a
        // 40-pixel-wide sprite give x = 88 - 20 = 68.
        GameLayout.centerX = GameCanvas.screenWidth / 2 - GameCanvas.spriteRects[2][2] / 2;
        // Uses a literal 10 rather than gap, so changing gap leaves this offset as it is.
        GameLayout.bottomY = GameCanvas.screenHeight - GameCanvas.spriteRects[2][3] - 10;
        GameLayout.charWidth = GameCanvas.spriteRects[2][2];
        GameLayout.charHeight = GameCanvas.spriteRects[2][3];
        GameLayout.margin = 9;
        GameLayout.lineSpacing = 15;
    }
}
