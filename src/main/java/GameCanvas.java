/*
 * Runs a vertical-scrolling shooter on a fixed 176x220 canvas. A thread repaints at frameRate, and
 * paint dispatches on the static state byte to one screen method per frame. keyPressed records
 * lastKey and changes state or ship pose at once, while menu and text screens read lastKey inside
 * paint and then overwrite it, so one press acts once. loadStageResources swaps images on the next
 * paint whenever needsReload is set, and picks them by state and stage, so callers set state
 * first. During play drawGame scrolls the map, moves and draws the ship, launches and draws the 30
 * projectile slots, and runs the enemy waves built from EnemyWave.stageTable; progress is saved to
 * and loaded from a record store.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏中绘图、动画以及输入相关功能的主类。
 */
public class GameCanvas extends Canvas implements Runnable {
    /**
     * System face, plain style, small size. lineHeight and charWidth below are measured
     * from this font.
     */
    static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Per-character width used for layout. The pause box is four characters wide, the back label
     * sits two characters in from the right edge and the HUD bomb count three. drawTextScreen
     * divides its usable width by this value to get characters per line.
     */
    static int charWidth;
    /**
     * Font height. Screens step their lines by lineHeight plus a fixed gap: 5 px for the paged
     * help text and 10 px for the story and text screens.
     */
    static int lineHeight;

    /**
     * Raw negative key codes compared directly with keyCode. Digit and star keys arrive as the
     * positive Canvas.KEY_NUM and KEY_STAR codes instead, so handlers test both forms, such as
     * KEY_UP or KEY_NUM2.
     */
    static final int KEY_DOWN = -2;
    static final int KEY_SOFT_LEFT = -6;
    static final int KEY_LEFT = -3;
    static final int KEY_FIRE = -5;
    static final int KEY_RIGHT = -4;
    static final int KEY_SOFT_RIGHT = -7;
    static final int KEY_UP = -1;
    /**
     * State values that paint dispatches on. The mapping is easy to misread: STATE_STORY_TEXT
     * shows introText through drawTextScreen, STATE_INTRO_TEXT shows drawStoryPage,
     * STATE_ABOUT_TEXT shows aboutText, and STATE_NEXT_LEVEL runs startLevel for one frame before
     * it switches to STATE_LEVEL_START.
     */
    static final byte STATE_ABOUT_TEXT = 7;
    static final byte STATE_SETTINGS = 8;
    static final byte STATE_INTRO_TEXT = 5;
    static final byte STATE_GAME_OVER = 9;
    static final byte STATE_NEXT_LEVEL = 10;
    static final byte STATE_HELP_MENU = 4;
    static final byte STATE_NO_SAVE = 13;
    static final byte STATE_STORY_TEXT = 6;
    static final byte STATE_LOGO = 0;
    static final byte STATE_MENU = 1;
    static final byte STATE_PAUSE = 11;
    static final byte STATE_PLAYING = 2;

    static final byte STATE_LEVEL_START = 3;
    static final byte STATE_LEVEL_CLEAR = 12;

    static Image titleImage;

    int pageIndex;
    int pageCount;
    int slideOffset;
    int slideStart;
    int[][] fragments;      // 炸弹动画中各碎片的坐标 [碎片序号][0: 横坐标  1: 纵坐标]
    int bombFrame;      // 炸弹动画已进行的帧数

    static int tileHeight;
    /**
     * tileSrcX and tileSrcY are scratch outputs. setTileSource writes them and drawScrollingMap
     * reads them straight after that call, so the two calls must stay paired.
     */
    static int tileSrcX;
    static int tileSrcY;
    static int tileWidth;
    static int bombCount; // 炸弹数量
    /**
     * Index into the explosion frame list of drawPlayer, 0 to 5. It advances once per frame while
     * shipState is 5 and wraps to 0 after the last frame.
     */
    int animFrame;
    /**
     * Its parity picks the flame sprite under the ship: even draws sprite 30, odd draws sprite 31.
     */
    int blinkCounter;
    /**
     * Frames spent on the logo screen or the level intro. Both screens reset it to 0 when they
     * hand over to the next state.
     */
    int stateTimer;
    /**
     * Frames since the final wave's first actor reached 0 hit points. drawGame uses it to time the
     * stage exit and resets it when it reaches 30.
     */
    static int endTimer;

    /**
     * One wave per row of EnemyWave.stageTable, in the same order, so enemies[i] starts once
     * elapsedTicks reaches stageTable[i][0].
     */
    EnemyWave2[] enemies;
    /**
     * Curtain step for the level intro. Each step opens the two black bars 10 px further from the
     * centre line.
     */
    int openStep;
    int[][] grid;
    /**
     * Shot slots, maxProjectiles by 5: [0] x, [1] y, [2] 1 while in flight and 0 when idle, [3]
     * weapon type, [4] weapon level. Type 0 splits the 30 slots into three streams: 0-9 left,
     * 10-19 middle and 20-29 right. Idle slots take the current weapon whenever drawProjectiles or
     * updateShots visits them.
     */
    int[][] projectiles;
    /**
     * Star-key and HUD position, 0 to 2. It maps to weapon types 1, 2 and 0 in that order, and
     * drawHud moves frameIcon 12 px per step.
     */
    int weaponIndex;
    /**
     * Level per weapon type, indexed 0 to 2. drawProjectiles and updateShots handle levels 0 to 5.
     */
    static int[] weaponLevels;
    /**
     * Slot count. 30 gives the three ten-slot streams that the type-0 code selects with fixed
     * index ranges.
     */
    static int maxProjectiles;
    /**
     * Shot travel per frame. drawProjectiles sets it to 8 or 10 from the shot type, and keyPressed
     * also uses it as the velocity magnitude.
     */
    int moveSpeed;
    /**
     * Weapon type 0, 1 or 2 copied into idle projectile slots. A new game starts on type 1, while
     * initGame sets 2.
     */
    static int weaponType;
    /**
     * Target frames per second. run waits at least 1000 / 12 = 83 ms per frame.
     */
    static int frameRate;
    /**
     * Minimum milliseconds between launches. updateShots recomputes it for each slot from that
     * slot's weapon type.
     */
    int shotDelay;
    /**
     * Current stage, 0 to 5. It picks the map file, the tile image, the music player and the intro
     * numeral.
     */
    static byte stage;
    static Image fireIcon;
    static Image arrowIcon;
    static Image frameIcon;
    static Image logoImage1;
    static Image logoImage2;
    static Image logoImage3;
    static Image[] mapTiles;          // 地图显示使用的贴图数组
    static Image starImage;           // 主菜单背景贴图
    static Image digitImage;          // 数字显示使用到的贴图
    boolean unusedFlagA;
    boolean fragmentsReady;     // 若为true, 表示炸弹碎片坐标已初始化
    boolean bombActive;       // 若为true, 表示正在释放炸弹
    /**
     * True for 21 frames after a respawn. While it is set, drawPlayer skips the ship on odd blink
     * frames.
     */
    static boolean respawnBlink;
    /**
     * When false, updateShots stops drawing and moving shots. drawPlayer clears it while the ship
     * flies off the top; the stage end and the game-over screen set it again.
     */
    boolean drawProjectilesFlag;
    /**
     * Lets updateShots launch idle slots. With auto fire chosen it stays true; in manual mode it
     * follows the fire key from press to release.
     */
    static boolean autoFire;
    /**
     * Settings choice: true fires continuously, false fires while the key is held.
     */
    boolean autoFireOption;
    static boolean unusedFlagC;
    /**
     * Wrap flag shared by drawTextPage, drawStoryPage and drawHelpText. True means the next frame
     * wraps that screen's text into textLines.
     */
    boolean needsTextLayout;
    /**
     * True until the main menu is first painted. Before then, hideNotify and showNotify do
     * nothing.
     */
    boolean firstStart;

    /**
     * Starts true, so the first paint runs loadStageResources while state is STATE_LOGO, and that
     * loads the logo images.
     */
    static boolean needsReload = true;

    /**
     * Set by the main menu and cleared by drawGame. Back keys on shared screens return to the menu
     * when it is true and to previousState otherwise.
     */
    static boolean inMainMenu;
    boolean unusedFlagB;
    /**
     * Set once play has been drawn. It chooses between the two main-menu label arrays.
     */
    static boolean hasSave;
    boolean soundOn;                // 若为true, 表示播放音效, 否则表示静音
    boolean musicPending;           // 若为true, 表示下一段音乐可以开始播放
    /**
     * Wrap flag for drawTextScreen. It is cleared after wrapping and set again when the screen is
     * left.
     */
    static boolean needsMenuLayout;
    /**
     * Last key code from keyPressed. Screens that handle input during paint read it and then
     * overwrite it with 99 or -99, values they never test for, so one press is handled once.
     */
    static int lastKey;
    static String[] textLines;        // 帮助说明和关于文字解析为单独行之后的每一行字符串
    static int lineCount;             // 帮助说明和关于文字解析为单独行之后的总行数
    /**
     * Owner MIDlet. The exit menu item calls notifyDestroyed on it.
     */
    pMidlet midlet;
    static int[][] unusedRects;
    int mapRows;                      // 地图二维数组行数
    static int[][] unusedTable;
    byte[][] levelMap;                // 当前关卡地图数组
    static int timeLimit;
    /**
     * Map scroll in pixels per frame. drawScrollingMap sets it to 0 when the top of the map is
     * reached; the intro and the static block set it to 1.
     */
    static int scrollSpeed;
    /**
     * Counts drawScrollingMap calls since it was last reset. A wave starts when this count reaches
     * its stageTable column 0.
     */
    static int elapsedTicks;
    int mapCols;                      // 地图二维数组列数
    static int unusedJ;
    /**
     * Pixels the map has scrolled. The levelMap row offset is scrollY / tileHeight.
     */
    static int scrollY;
    static int unusedE;
    static int[][] spriteRects;       // 玩家,武器与怪物贴图分割坐标数据 [贴图序号][0: 横坐标  1: 纵坐标  2: 源宽度  3：源高度]
    static int[][] uiRects;           // 界面贴图分割坐标数据  [0: 横坐标  1: 纵坐标  2：宽度  3：高度]
    static int savedBombs;            // 存档时的炸弹数量
    static int[] savedWeapons;        // 存档时的各个武器等级
    static int savedWeaponType;       // 存档时选中的武器类型
    static byte savedStage;           // 存档时的关卡号
    static byte savedLives;           // 存档时的生命数
    static int savedScore;            // 存档时的得分
    /**
     * Current score. drawHud shows it and saveGame writes it.
     */
    static int score;
    /**
     * Fixed at 176 by initGame rather than read from the canvas; the matching height is 220.
     */
    static int screenWidth;
    static int screenHeight;
    int[] menuCursors;                // 各个菜单指针的位置 [0]为主菜单指针,[1]为帮助子菜单,[2]为翻页文字位置,[3]无使用
    int pauseCursor;                  // 暂停菜单指针
    int soundCursor;                  // 音效开/关指针
    int settingsRow;                  // 设置菜单行
    int autoFireCursor;               // 自动开火开/关指针
    /**
     * Page shown by drawTextPage. Lines shift by whole pages of lineStep * pageLines.
     */
    int scrollIndex;
    /**
     * Page shown by drawTextScreen, from 0 to lastPage. It goes back to 0 when the screen is left.
     */
    static int textScrollIndex;
    /**
     * Horizontal pixel gap between repeated shot sprites.
     */
    static byte spriteGap;
    int velocityX;
    int velocityY;
    static byte state = 0;  // 当前游戏状态
    static byte previousState;         // 上一个游戏状态

    int unusedK;
    String aboutText;
    String introText;

    /**
     * Frame-loop thread. initGame starts it.
     */
    Thread gameThread;
    /**
     * Time of the last launch per stream. Type 0 uses left, mid and right for slots 0-9, 10-19 and
     * 20-29. Types 1 and 2 share lastShotLeft, so they launch at most one slot per delay.
     */
    long lastShotLeft;
    long lastShotMid;
    long lastShotRight;

    static {
        // Defaults for a fresh run. The new-game, game-over and level-clear paths reset several of
        // these again.
        frameRate = 12;
        scrollSpeed = 1;
        timeLimit = 2500;
        stage = 0;
        spriteGap = 4;
        maxProjectiles = 30;
        autoFire = true;
        bombCount = 3;
        score = 0;
        charWidth = smallFont.stringWidth("\u5979");
        lineHeight = smallFont.getHeight();
        // Room for 200 wrapped lines in total. wrapText appends from lineCount without checking
        // this bound, so texts must wrap to fewer lines.
        textLines = new String[200];
        // Rows are {x, y, w, h} in GameLayout.image. Going by their uses: 2 ship, 3 lives icon,
        // 4-5 type-1 shots, 6-7 type-0 shots, 8-10 bomb fragments, 11, 12 and 24-27 explosion,
        // 13-15 type-2 shots, 28-29 banked ship, 30-31 flame.
        spriteRects = new int[][]{{0, 0, 49, 46}, {49, 0, 30, 29}, {68, 0, 34, 27}, {151, 27, 18, 15}, {52, 54, 3, 12},
                {47, 54, 3, 12}, {56, 27, 5, 10}, {61, 27, 8, 8}, {0, 45, 34, 19}, {122, 27, 29, 30}, {103, 27, 19, 34},
                {0, 109, 22, 19}, {22, 115, 28, 31}, {35, 27, 5, 26}, {40, 27, 7, 26}, {47, 27, 9, 26},
                {105, 115, 7, 7}, {72, 130, 7, 7}, {98, 120, 7, 7}, {99, 129, 6, 6}, {89, 127, 8, 8}, {85, 119, 8, 8},
                {72, 117, 9, 9}, {153, 43, 7, 29}, {0, 65, 40, 44}, {42, 64, 46, 51}, {88, 69, 39, 46},
                {126, 72, 42, 47}, {37, 0, 28, 27}, {105, 0, 28, 27}, {24, 27, 5, 18}, {29, 27, 5, 12},
                {122, 122, 17, 17}};
        // Rows are {x, y, w, h}. Row 7 is the HUD bomb icon in GameLayout.image; rows 8 and 9 are
        // the up and down arrows in arrowIcon.
        uiRects = new int[][]{{82, 27, 13, 18}, {56, 37, 13, 18}, {69, 27, 13, 18}, {82, 45, 11, 16}, {49, 115, 20, 17},
                {123, 47, 12, 14}, {79, 34, 8, 12}, {82, 45, 11, 16}, {0, 0, 7, 5}, {10, 0, 7, 5}, {158, 47, 18, 18},
                {163, 68, 9, 9}};
        unusedRects = new int[][]{{0, 0, 12, 437}, {12, 0, 15, 437}};
        unusedFlagC = false;
        endTimer = 0;
        hasSave = false;
        respawnBlink = false;
        previousState = 0;
        inMainMenu = true;
        needsMenuLayout = true;
        // Map tiles are 16 px square, so 220 / 16 = 13 full rows fit on the screen.
        tileWidth = 16;
        tileHeight = 16;
    }

    /**
     * Sets the per-instance defaults, then initGame starts the frame loop and loads the sounds and
     * the digit image. If initGame throws, the trace is printed and midlet stays unassigned.
     */
    public GameCanvas(pMidlet p) {
        moveSpeed = 10;
        shotDelay = 150;
        slideOffset = -30;
        slideStart = 0;
        gameThread = new Thread(this);
        lastShotLeft = 0L;
        lastShotMid = 0L;
        lastShotRight = 0L;
        unusedK = 0;
        drawProjectilesFlag = true;
        fragmentsReady = false;
        // Five fragment positions, {x, y} each.
        fragments = new int[5][2];
        bombFrame = 0;
        bombActive = false;
        openStep = 0;
        unusedFlagA = false;
        unusedFlagB = false;
        autoFireOption = true;
        // Cursors for the main menu, the help menu, the help text page and one spare slot.
        menuCursors = new int[]{0, 0, 0, 0};
        soundOn = true;
        musicPending = true;
        needsTextLayout = true;
        // In text pages, '^' marks a forced line break for wrapText.
        introText = "[\u6e38\u620f\u7b80\u4ecb]^\u4e3b\u4eba\u516c\u662fW\u661f\u4eba\uff0c\u56e0\u4e3a\u5730\u7403\u63a2\u6d4b\u5668\u5728\u8be5\u661f\u7403\u5760\u6bc1\uff0c\u7838\u6b7b\u4e86\u5f88\u591aW\u661f\u7403\u7684\u4eba\uff0c\u6240\u4ee5\u4ed6\u51b3\u5b9a\u5411\u5730\u7403\u4eba\u590d\u4ec7 \u3002\u4e8e\u662f\u6765\u5230\u4e86\u5730\u7403\uff0c\u51c6\u5907\u6d88\u706d\u6240\u6709\u5730\u7403\u4eba\uff0c\u4f5c\u4e3aW\u661f\u7403\u6b7b\u8005\u7684\u966a\u846c\u54c1\u3002^^[\u64cd\u4f5c\u65b9\u6cd5]^\uff11\u3001\u79fb\u52a8^\u4e3b\u4eba\u516c\u5728\u6e38\u620f\u4e2d\u7684\u56db\u5411\u79fb\u52a8,\u60a8\u53ef\u4ee5\u4f7f\u7528\u6570\u5b57\u952e2\u30014\u30016\u30018\u6216\u65b9\u5411\u952e\u6765\u5b9e\u73b0\u3002^2\u3001\u6b66\u5668^\u975e\u81ea\u52a8\u5c04\u51fb\u60c5\u51b5\u4e0b\uff0c\u63095\u952e\u98de\u8239\u5c06\u8fdb\u884c\u5c04\u51fb\uff0c\u800c\u4fdd\u62a4\u5219\u7531\u6570\u5b57\u952e0\u6765\u6295\u653e,\u6309*\u952e\u5b50\u5f39\u53ef\u4ee5\u5207\u6362\u3002^\u6b66\u5668\u7684\u5207\u6362\uff0c\u7531\u98de\u8239\u5728\u7a7a\u4e2d\u6361\u53d6\u4e0d\u540c\u80fd\u91cf\u8865\u5145\u5757\u6765\u5b9e\u73b0\uff0c\u6bcf\u79cd\u6b66\u5668\u6709\u81ea\u8eab\u7684\u653b\u51fb\u529b\u4e0e\u653b\u51fb\u8303\u56f4\u3002^3\u3001\u9053\u5177^\u5f53\u4e3b\u4eba\u516c\u79fb\u52a8\u5230\u7a7a\u4e2d\u6f02\u6d6e\u7684\u9053\u5177\u9644\u8fd1\u65f6\u4fbf\u53ef\u53d6\u5f97\u3002^4\u3001\u83dc\u5355^\u6e38\u620f\u4e2d\u6309\u5de6\u8f6f\u952e\u5f39\u51fa\uff0c\u53ef\u4ee5\u8fdb\u884c\u4fdd\u5b58\u53ca\u9009\u9879\u8bbe\u7f6e\u7b49\u64cd\u4f5c\u3002^";
        aboutText = "\u53d1\u884c\u5546\u4e3a\u793a\u4f8b\u6e38\u620f\u5de5\u4f5c\u5ba4^\u5ba2\u670d\u7535\u8bdd^000-00000000^support@publisher.example^";
        // Settings open with the auto-fire row selected.
        settingsRow = 1;

        // Stays true until the first menu frame, so hide and show events during start-up change
        // nothing.
        firstStart = true;
        try {
            initGame();
            this.midlet = p;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Moves the ship one step in the held direction (shipState 1 up, 2 down, 3 left, 4 right) and
     * pins it inside the screen. With a 34x27 ship on 176x220 the far limits are x 142 and y 193.
     * The step is GameLayout.shipSpeed, which drawProjectiles sets from the weapon type of the last
     * active shot it draws (8, 12 or 9). Ship speed therefore follows the weapon.
     */
    void movePlayer() {
        switch (GameLayout.shipState) {
            case 1:
                // Up: when shipY is not above the step, for example 5 with a step of 8, the ship
                // snaps to 0 instead of going negative.
                GameLayout.shipY = GameLayout.shipY > GameLayout.shipSpeed ? GameLayout.shipY - GameLayout.shipSpeed : 0;
                break;
            case 2:
                GameLayout.shipY = GameLayout.shipY + spriteRects[2][3] + GameLayout.shipSpeed < screenHeight ? GameLayout.shipY + GameLayout.shipSpeed : screenHeight - spriteRects[2][3];
                break;
            case 3:
                GameLayout.shipX = GameLayout.shipX > GameLayout.shipSpeed ? GameLayout.shipX - GameLayout.shipSpeed : 0;
                break;
            case 4:
                // Right: with the ship at x 140 and a step of 8, 140 + 34 + 8 = 182 is not below
                // 176, so x becomes 176 - 34 = 142.
                GameLayout.shipX = GameLayout.shipX + spriteRects[2][2] + GameLayout.shipSpeed < screenWidth ? GameLayout.shipX + GameLayout.shipSpeed : screenWidth - spriteRects[2][2];
                break;
            default:
                break;
        }
    }

    // 按宽度将文字拆分为多行, '^' 为强制换行符
    static void wrapText(String text, int width) {
        // lineStart is the index in text where the current line starts. charIndex counts the
        // characters already in buf, so the character being tested is at lineStart+charIndex.
        int lineStart = 0;
        // Lines are appended at textLines[lineCount], so callers zero lineCount before they wrap a
        // new text.
        int charIndex = 0;
        StringBuffer buf = new StringBuffer();
        while (lineStart + charIndex < text.length()) {
            // Width of the candidate line including the tested character; substringWidth takes an
            // offset and a length.
            int subWidth = smallFont.substringWidth(text, lineStart, charIndex + 1);
            // A character that would push the line past width is not consumed: the
            // buffered line is stored and the same character starts the next line. A single
            // character wider than width would therefore never advance the loop, so width must be
            // at least one character wide.
            if (subWidth > width || text.charAt(lineStart + charIndex) == '^') {
                // A '^' flushes the buffer and is skipped itself: lineStart moves past the
                // buffered characters plus the '^'. Two '^' in a row store an empty line.
                if (text.charAt(lineStart + charIndex) == '^') {
                    textLines[lineCount++] = buf.toString();
                    buf.delete(0, buf.length());
                    lineStart += ++charIndex;
                    charIndex = 0;
                    continue;
                }

                // Overflow flush: lineStart advances by the buffered count only. For example, with
                // 12-px characters and a width of 156, thirteen characters fit and the fourteenth
                // starts the next line.
                textLines[lineCount++] = buf.toString();
                buf.delete(0, buf.length());
                lineStart += charIndex;
                charIndex = 0;
                continue;
            }

            // Characters still in buf when the text ends are not stored, so a text must end with
            // '^' to keep its last partial line.
            buf.append(text.charAt(lineStart + charIndex));
            ++charIndex;
        }

    }

    /**
     * On the first frame of a bomb this takes one bomb and lays out the five fragments around the
     * ship; on every frame it then draws them through drawBombOverlay. With the ship at (71, 193),
     * fragment 0 starts at (35, 197), fragment 2 at (79, 157) and fragment 3 at (107, 163).
     */
    void drawBomb(Graphics g) {
        if (!fragmentsReady) {
            // bombCount drops here, not in keyPressed, so each burst spends exactly one bomb
            // however long it runs. fragmentsReady stops this block from repeating until
            // drawBombOverlay clears it.
            bombCount--;
            fragments[0][0] = GameLayout.shipX - spriteRects[8][2] - 2;
            fragments[0][1] = GameLayout.shipY + spriteRects[2][3] / 2 - spriteRects[8][3] / 2;
            fragments[1][0] = GameLayout.shipX - spriteRects[9][2] - 2;
            fragments[1][1] = GameLayout.shipY - spriteRects[9][3];
            fragments[2][0] = GameLayout.shipX + spriteRects[2][2] / 2 - spriteRects[10][2] / 2;
            fragments[2][1] = GameLayout.shipY - spriteRects[10][3] - 2;
            fragments[3][0] = GameLayout.shipX + spriteRects[2][2] + 2;
            fragments[3][1] = GameLayout.shipY - spriteRects[9][3];
            fragments[4][0] = GameLayout.shipX + spriteRects[2][2] + 2;
            fragments[4][1] = GameLayout.shipY + spriteRects[2][3] / 2 - spriteRects[8][3] / 2;
            fragmentsReady = true;
        }

        drawBombOverlay(g);
    }

    /**
     * Loads '/<name>.png' from the jar and returns null on any exception. Callers that test for
     * null try again on a later load.
     */
    static Image loadImage(String imgName) {
        Image im = null;

        try {
            im = Image.createImage("/" + imgName + ".png");
        } catch (Exception e) {
            ;
        }

        return im;
    }

    /**
     * Paged text screen. It wraps its string once, draws lines lineHeight + 5 apart inside a clip,
     * and pages with up and down, wrapping at both ends.
     */
    private void drawTextPage(Graphics g) {
        int teshuMargin = 10;
        int mangzhantuMargin = 20;
        String mangzhantu = "\u5e94\u7528\u540d\u79f0\uff1a \u7a7a\u4e2d\u6253\u51fb^";
        if (needsTextLayout) {
            wrapText(mangzhantu, screenWidth - 2 * teshuMargin);
            needsTextLayout = false;
        }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackButton(g);
        g.setColor(57600);
        int lineStep = lineHeight + 5;
        int pageLines = screenHeight / lineStep - 2;
        // With a 13-px font, lineStep is 18, so 220 / 18 - 2 = 10 lines fit on a page and the clip
        // is 180 px tall.
        g.setClip(teshuMargin, mangzhantuMargin, screenWidth - 2 * teshuMargin, lineStep * pageLines);

        for (int i = 0; i < lineCount; ++i) {
            // Lines shift up by whole pages, and the clip cuts off those outside the page.
            int locY = mangzhantuMargin + i * lineStep - scrollIndex * lineStep * pageLines;
            g.drawString(textLines[i], teshuMargin, locY, Graphics.TOP | Graphics.LEFT);
        }

        if (lastKey != KEY_UP && lastKey != KEY_NUM2) {
            if (lastKey == KEY_DOWN || lastKey == KEY_NUM8) {
                // Down moves on until page lineCount / pageLines - 1 and then wraps to 0. Up from
                // page 0 jumps to page lineCount / pageLines.
                if (scrollIndex < lineCount / pageLines - 1) {
                    ++scrollIndex;
                } else {
                    scrollIndex = 0;
                }
            } else if (lastKey == KEY_SOFT_RIGHT) {
                if (inMainMenu) {
                    state = STATE_MENU;
                } else {
                    state = previousState;
                }

                // Leaving sets up a fresh wrap for next time and empties textLines, so another
                // screen can wrap its own text from index 0.
                needsTextLayout = true;

                for (int i = 0; i < lineCount; ++i) {
                    textLines[i] = null;
                    lineCount = 0;
                }
            }
        } else if (scrollIndex > 0) {
            --scrollIndex;
        } else {
            scrollIndex = lineCount / pageLines;
        }

        // Consumes the key so the same press is not handled again on the next frame.
        lastKey = 99;
    }

    /**
     * Animates only the waves whose start tick has passed, passing stageTable column 1 and the
     * stage to animate.
     */
    void drawEnemies(Graphics g) {
        for (int i = 0; i < enemies.length; ++i) {
            if (elapsedTicks >= EnemyWave.stageTable[i][0]) {
                enemies[i].animate(g, EnemyWave.stageTable[i][1], stage);
            }
        }

    }

    /**
     * Draws 15 tile rows from the bottom visible row upward, then scrolls by scrollSpeed and
     * counts the tick. levelMap row 0 is the top of the level, so play starts at the last row and
     * moves toward row 0.
     */
    void drawScrollingMap(Graphics g, byte stage) {
        int viewRows = screenHeight / tileHeight;
        // Bottom row on screen: each 16 px of scroll moves it up one row of levelMap.
        int beginRow = levelMap.length - 1 - scrollY / tileHeight;

        int r;
        for (r = beginRow; r > beginRow - viewRows - 2; --r) {
            for (int c = 0; c < mapCols; ++c) {
                int tileIndex = levelMap[r][c];
                setTileSource(tileIndex);
                int destX = c * tileWidth;
                // With scrollY 0 the bottom row lands at (13 - 0) * 16 = 208, and the rows above
                // it step up 16 px each. scrollY then slides all rows down until the next row
                // takes over as the bottom one.
                int destY = (viewRows - (levelMap.length - 1 - r)) * tileHeight + scrollY;
                drawImageRegion(g, mapTiles[0], destX, destY, tileSrcX, tileSrcY, tileWidth, tileHeight);
            }
        }

        // Scrolling stops once the bottom visible row index is 15 or less, which keeps the loop's
        // lowest row at index 1 or above. A 100-row map stops at scrollY 1344, about 112 s at 1 px
        // per frame and 12 fps.
        if (beginRow > viewRows + 2) {
            scrollY += scrollSpeed;
        } else {
            scrollSpeed = 0;
        }

        // Counts every map frame, intro frames included. The wave code compares it with stageTable
        // column 0.
        ++elapsedTicks;
    }

    /**
     * Fragments 3 and 4 reuse sprites 9 and 8 mirrored, so the burst is symmetric. Every frame,
     * each wave gets updateAll. On frame 2, each wave also gets one hitByBomb call. From frame 3
     * the fragments move 30 px a frame outward and upward until all are more than 30 px off
     * screen. That ends the bomb and allows the next one.
     */
    void drawBombOverlay(Graphics g) {
        if (fragmentsReady) {
            drawImageRegion(g, GameLayout.image, fragments[0][0], fragments[0][1], spriteRects[8][0], spriteRects[8][1], spriteRects[8][2], spriteRects[8][3]);
            drawImageRegion(g, GameLayout.image, fragments[1][0], fragments[1][1], spriteRects[9][0], spriteRects[9][1], spriteRects[9][2], spriteRects[9][3]);
            drawImageRegion(g, GameLayout.image, fragments[2][0], fragments[2][1], spriteRects[10][0], spriteRects[10][1], spriteRects[10][2], spriteRects[10][3]);
            drawMirroredImage(g, GameLayout.image, fragments[3][0], fragments[3][1], spriteRects[9][0], spriteRects[9][1], spriteRects[9][2], spriteRects[9][3]);
            drawMirroredImage(g, GameLayout.image, fragments[4][0], fragments[4][1], spriteRects[8][0], spriteRects[8][1], spriteRects[8][2], spriteRects[8][3]);
            ++bombFrame;

            int i;
            for (i = 0; i < enemies.length; ++i) {
                enemies[i].updateAll();
            }

            if (bombFrame == 2) {
                for (i = 0; i < enemies.length; ++i) {
                    enemies[i].hitByBomb();
                }
            }

            if (bombFrame > 2) {
                fragments[0][0] -= 30;
                fragments[1][0] -= 30;
                fragments[1][1] -= 30;
                fragments[2][1] -= 30;
                fragments[3][0] += 30;
                fragments[3][1] -= 30;
                fragments[4][0] += 30;
                // With the ship at (71, 193), fragment 0 passes -30 after three moves and fragment
                // 3 passes 206 after four. Fragment 2 needs seven moves from y 157, so the burst
                // ends on frame 9.
                if (fragments[0][0] < -30 && fragments[1][0] < -30 && fragments[2][1] < -30 && fragments[3][0] > screenWidth + 30 && fragments[4][0] > screenWidth + 30) {
                    bombFrame = 0;
                    fragmentsReady = false;
                    bombActive = false;
                }
            }
        }

    }

    /**
     * Draws the confirm label in red at the bottom-left corner.
     */
    private void drawOkLabel(Graphics g) {
        g.setColor(16711680);
        g.drawString("\u786e\u5b9a", 1, screenHeight - lineHeight - 1, 0);
    }

    /**
     * Settings screen: row 0 toggles sound and row 1 toggles auto fire. The cursors are written to
     * soundOn, autoFire and autoFireOption on every frame, so a change takes effect before the
     * screen is left.
     */
    private void drawSettings(Graphics g) {
        int startY = (screenHeight - 3 * (lineHeight + 10) + 10) / 2;
        String[] soundLabel = new String[]{"\u5f00", "\u5173"};
        String soundLabelTitle = "\u7cfb\u7edf\u8bbe\u7f6e";
        String settingsLabel = "\u58f0\u97f3\u63a7\u5236";
        String settingsLabel2 = "\u5b50\u5f39\u63a7\u5236";
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackButton(g);
        // Everything drawn after this shifts up 15 px for the rest of the paint. The back label is
        // drawn before it, so it stays in the corner.
        g.translate(0, -15);
        g.setColor(16777215);

        int idx;
        for (idx = 0; idx < soundLabel.length; ++idx) {
            // The option labels of both rows sit at x 36 and 123. The current row's chosen label
            // is then drawn again on top in green.
            g.drawString(soundLabel[idx], 36 + idx * 87, 72, 0);
            g.drawString(soundLabel[idx], 36 + idx * 87, 126, 0);
        }

        g.drawString(settingsLabel, screenWidth / 2, 46, Graphics.TOP | Graphics.HCENTER);
        g.drawString(settingsLabel2, screenWidth / 2, 102, Graphics.TOP | Graphics.HCENTER);
        g.setColor(57600);
        if (settingsRow == 0) {
            g.drawString(soundLabel[soundCursor], 36 + soundCursor * 87, 72, 0);
        } else {
            g.drawString(soundLabel[autoFireCursor], 36 + autoFireCursor * 87, 126, 0);
        }

        switch (soundCursor) {
            case 0:
                soundOn = true;
                break;
            case 1:
                soundOn = false;
                break;
            default:
                break;
        }

        // Choosing manual fire also sets autoFire to false here, so manual mode starts with
        // launching off until the fire key is pressed.
        switch (autoFireCursor) {
            case 0:
                autoFireOption = true;
                autoFire = true;
                break;
            case 1:
                autoFireOption = false;
                autoFire = false;
                break;
            default:
                break;
        }

        // Left and right step the current row's cursor and wrap. Up and down just swap rows, as
        // there are two.
        if (lastKey != KEY_LEFT && lastKey != KEY_NUM4) {
            if (lastKey != KEY_RIGHT && lastKey != KEY_NUM6) {
                if (lastKey == KEY_UP || lastKey == KEY_NUM2) {
                    if (settingsRow == 0) {
                        settingsRow = 1;
                    } else {
                        settingsRow = 0;
                    }
                } else if (lastKey != KEY_DOWN && lastKey != KEY_NUM8) {
                    // Leaving with sound off stops the menu tune or the stage tune, depending on
                    // where the screen was opened from.
                    if (lastKey == KEY_SOFT_RIGHT) {
                        if (inMainMenu) {
                            state = STATE_MENU;
                            if (!soundOn) {
                                try {
                                    MusicPlayer.players[5].stop();
                                } catch (Exception e) {
                                    ;
                                }
                            }
                        } else {
                            state = previousState;
                            if (!soundOn) {
                                stopMusic();
                            }
                        }
                    }
                } else {
                    if (settingsRow == 0) {
                        settingsRow = 1;
                    } else {
                        settingsRow = 0;
                    }
                }
            } else {
                if (settingsRow == 0) {
                    if (soundCursor < soundLabel.length - 1) {
                        ++soundCursor;
                    } else {
                        soundCursor = 0;
                    }
                } else if (autoFireCursor == 0) {
                    autoFireCursor = 1;
                } else {
                    autoFireCursor = 0;
                }
            }
        } else {
            if (settingsRow == 0) {
                if (soundCursor > 0) {
                    --soundCursor;
                } else {
                    soundCursor = soundLabel.length - 1;
                }
            } else if (autoFireCursor == 0) {
                autoFireCursor = 1;
            } else {
                autoFireCursor = 0;
            }
        }

        lastKey = 99;
    }

    /**
     * Draws and advances each slot in flight according to its type and level. It then parks slots
     * that left the top at 999 and refreshes idle slots with the current weapon. From level 2,
     * type 0 fans out: slots 0-9 move up-left, 10-19 straight up and 20-29 up-right, 8 px on each
     * axis.
     */
    void drawProjectiles(Graphics g) {
        for (int i = 0; i < projectiles.length; ++i) {
            if (projectiles[i][2] == 1) {
                switch (projectiles[i][3]) {
                    case 0:
                        GameLayout.shipSpeed = 8;
                        // Type-0 shots move 8 px a frame, types 1 and 2 move 10.
                        moveSpeed = 8;
                        switch (projectiles[i][4]) {
                            case 0:
                                // Level 0 draws one 5x10 sprite, offset by its own width to 5 px
                                // right of the slot x.
                                drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[6][2], projectiles[i][1], spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3]);
                                projectiles[i][1] -= moveSpeed;
                                break;
                            case 1:
                                // Level 1 draws two copies 5 + 4 = 9 px apart.
                                for (byte i2 = 0; i2 < 2; ++i2) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[6][2] + spriteGap) * i2, projectiles[i][1], spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3]);
                                }

                                projectiles[i][1] -= moveSpeed;
                                break;
                            case 2:
                                // Level 2: the left stream uses sprite 7, the middle sprite 6, and
                                // the right a mirrored sprite 7 drawn (8 + 4) * 2 = 24 px right of
                                // the slot x.
                                if (i >= 0 && i <= 9) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                }

                                if (i >= 10 & i <= 19) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3]);
                                }

                                if (i >= 20 & i <= 29) {
                                    drawMirroredImage(g, GameLayout.image, projectiles[i][0] + (spriteRects[7][2] + spriteGap) * 2, projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                }

                                if (i >= 0 && i <= 9) {
                                    projectiles[i][0] -= moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 10 & i <= 19) {
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 20 && i <= 29) {
                                    projectiles[i][0] += moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }
                                break;
                            case 3:
                                // Level 3 differs from level 2 only in doubling the middle stream.
                                if (i >= 0 && i <= 9) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                }

                                if (i >= 10 & i <= 19) {
                                    for (byte i3 = 0; i3 < 2; ++i3) {
                                        drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[6][2] + spriteGap) * i3, projectiles[i][1], spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3]);
                                    }
                                }

                                if (i >= 20 & i <= 29) {
                                    drawMirroredImage(g, GameLayout.image, projectiles[i][0] + (spriteRects[7][2] + spriteGap) * 2, projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                }

                                if (i >= 0 && i <= 9) {
                                    projectiles[i][0] -= moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 10 & i <= 19) {
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 20 && i <= 29) {
                                    projectiles[i][0] += moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }
                                break;
                            case 4:
                                // Level 4 doubles the side streams and keeps one middle shot;
                                // level 5 doubles all three streams.
                                if (i >= 0 && i <= 9) {
                                    for (byte i4 = 0; i4 < 2; ++i4) {
                                        drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[7][2] + spriteGap) * i4, projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                    }
                                }

                                if (i >= 10 & i <= 19) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3]);
                                }

                                if (i >= 20 & i <= 29) {
                                    for (byte i5 = 0; i5 < 2; ++i5) {
                                        drawMirroredImage(g, GameLayout.image, projectiles[i][0] + (spriteRects[7][2] + spriteGap) * i5, projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                    }
                                }

                                if (i >= 0 && i <= 9) {
                                    projectiles[i][0] -= moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 10 & i <= 19) {
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 20 && i <= 29) {
                                    projectiles[i][0] += moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }
                                break;
                            case 5:
                                if (i >= 0 && i <= 9) {
                                    for (byte i7 = 0; i7 < 2; ++i7) {
                                        drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[7][2] + spriteGap) * i7, projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                    }
                                }

                                if (i >= 10 & i <= 19) {
                                    for (byte i6 = 0; i6 < 2; ++i6) {
                                        drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[6][2] + spriteGap) * i6, projectiles[i][1], spriteRects[6][0], spriteRects[6][1], spriteRects[6][2], spriteRects[6][3]);
                                    }
                                }

                                if (i >= 20 & i <= 29) {
                                    for (byte i8 = 0; i8 < 2; ++i8) {
                                        drawMirroredImage(g, GameLayout.image, projectiles[i][0] + (spriteRects[7][2] + spriteGap) * i8, projectiles[i][1], spriteRects[7][0], spriteRects[7][1], spriteRects[7][2], spriteRects[7][3]);
                                    }
                                }

                                if (i >= 0 && i <= 9) {
                                    projectiles[i][0] -= moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 10 & i <= 19) {
                                    projectiles[i][1] -= moveSpeed;
                                }

                                if (i >= 20 && i <= 29) {
                                    projectiles[i][0] += moveSpeed;
                                    projectiles[i][1] -= moveSpeed;
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case 1:
                        GameLayout.shipSpeed = 12;
                        moveSpeed = 10;
                        switch (projectiles[i][4]) {
                            case 0:
                                // Type 1 level 0 draws two copies of sprite 4, 3 + 4 = 7 px apart.
                                for (byte j = 0; j < 2; ++j) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[4][2] + spriteGap) * j, projectiles[i][1], spriteRects[4][0], spriteRects[4][1], spriteRects[4][2], spriteRects[4][3]);
                                }
                                break;
                            case 1:
                            case 2:
                                for (byte j = 0; j < 3; ++j) {
                                    // Levels 1 and 2 draw three copies of sprite 4 + level - 1,
                                    // which is sprite 4 at level 1 and sprite 5 at level 2.
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[4][2] + spriteGap) * j, projectiles[i][1], spriteRects[4 + projectiles[i][4] - 1][0], spriteRects[4 + projectiles[i][4] - 1][1], spriteRects[4 + projectiles[i][4] - 1][2], spriteRects[4 + projectiles[i][4] - 1][3]);
                                }
                                break;
                            case 3:
                            case 4:
                                for (byte j = 0; j < 4; ++j) {
                                    // Levels 3 and 4 draw four copies of sprite 4 + level - 3,
                                    // again sprite 4 then sprite 5, shifted 2 px right.
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[4][2] + spriteGap) * j + 2, projectiles[i][1], spriteRects[4 + projectiles[i][4] - 3][0], spriteRects[4 + projectiles[i][4] - 3][1], spriteRects[4 + projectiles[i][4] - 3][2], spriteRects[4 + projectiles[i][4] - 3][3]);
                                }
                                break;
                            case 5:
                                for (byte j = 0; j < 5; ++j) {
                                    // Level 5 draws five copies of sprite 4.
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + (spriteRects[4][2] + spriteGap) * j + 2, projectiles[i][1], spriteRects[4][0], spriteRects[4][1], spriteRects[4][2], spriteRects[4][3]);
                                }
                                break;
                            default:
                                break;
                        }

                        // Types 1 and 2 move the whole group straight up by 10 px.
                        projectiles[i][1] -= moveSpeed;
                        break;
                    case 2:
                        GameLayout.shipSpeed = 9;
                        moveSpeed = 10;
                        switch (projectiles[i][4]) {
                            case 0:
                                // Type-2 sprites 13, 14 and 15 are 5, 7 and 9 px wide and 26 px
                                // tall. Levels 0, 2 and 3 each draw one of them.
                                drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[13][0], spriteRects[13][1], spriteRects[13][2], spriteRects[13][3]);
                                break;
                            case 1:
                                for (byte i1 = 0; i1 < 2; ++i1) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[13][2] * i1 - 2, projectiles[i][1], spriteRects[13][0], spriteRects[13][1], spriteRects[13][2], spriteRects[13][3]);
                                }
                                break;
                            case 2:
                                drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[14][0], spriteRects[14][1], spriteRects[14][2], spriteRects[14][3]);
                                break;
                            case 3:
                                drawImageRegion(g, GameLayout.image, projectiles[i][0], projectiles[i][1], spriteRects[15][0], spriteRects[15][1], spriteRects[15][2], spriteRects[15][3]);
                                break;
                            case 4:
                                // Level 4 draws sprite 13, sprite 15 and sprite 13 again, edge to
                                // edge, starting 4 px left of the slot x.
                                drawImageRegion(g, GameLayout.image, projectiles[i][0] - 4, projectiles[i][1], spriteRects[13][0], spriteRects[13][1], spriteRects[13][2], spriteRects[13][3]);
                                drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[13][2] - 4, projectiles[i][1], spriteRects[15][0], spriteRects[15][1], spriteRects[15][2], spriteRects[15][3]);
                                drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[15][2] + spriteRects[13][2] - 4, projectiles[i][1], spriteRects[13][0], spriteRects[13][1], spriteRects[13][2], spriteRects[13][3]);
                                break;
                            case 5:
                                // Level 5 draws two sprite 13, one sprite 15 and two more sprite
                                // 13 in a row, spanning 5 + 5 + 9 + 5 + 5 = 29 px.
                                for (byte i0 = 0; i0 < 2; ++i0) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[13][2] * i0 - 3, projectiles[i][1], spriteRects[13][0], spriteRects[13][1], spriteRects[13][2], spriteRects[13][3]);
                                }

                                drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[13][2] * 2 - 3, projectiles[i][1], spriteRects[15][0], spriteRects[15][1], spriteRects[15][2], spriteRects[15][3]);

                                for (byte i9 = 0; i9 < 2; ++i9) {
                                    drawImageRegion(g, GameLayout.image, projectiles[i][0] + spriteRects[13][2] * 2 + spriteRects[15][2] + spriteRects[13][2] * i9 - 3, projectiles[i][1], spriteRects[13][0], spriteRects[13][1], spriteRects[13][2], spriteRects[13][3]);
                                }
                                break;
                            default:
                                break;
                        }

                        projectiles[i][1] -= moveSpeed;
                        break;
                    default:
                        break;
                }
            }

            // Slots past the top park at 999 and go idle. Type-0 side shots that leave through a
            // side are parked by updateShots instead.
            if (projectiles[i][1] < 0) {
                projectiles[i][1] = 999;
                projectiles[i][0] = 999;
                projectiles[i][2] = 0;
            }

            // An idle slot takes the current weapon, so a weapon change applies only to shots
            // launched after it.
            if (projectiles[i][2] == 0) {
                projectiles[i][3] = weaponType;
                projectiles[i][4] = weaponLevels[weaponType];
            }
        }

    }

    /**
     * Single-page text screen with lines lineHeight + 10 apart, wrapped to 176 - 20 = 156 px. Back
     * returns to the help menu when it was opened from the main menu, and to previousState
     * otherwise.
     */
    private void drawStoryPage(Graphics g) {
        int textX = 10;
        int textY = 20;
        String storyText = "\u4e3b\u4eba\u516c\u662fW\u661f\u4eba\uff0c\u56e0\u4e3a\u5730\u7403\u63a2\u6d4b\u5668\u5728\u8be5\u661f\u7403\u5760\u6bc1\uff0c\u7838\u6b7b\u4e86\u5f88\u591aW\u661f\u7403\u7684\u4eba\uff0c\u6240\u4ee5\u4ed6\u51b3\u5b9a\u5411\u5730\u7403\u4eba\u590d\u4ec7 \u3002\u4e8e\u662f\u6765\u5230\u4e86\u5730\u7403\uff0c\u51c6\u5907\u6d88\u706d\u6240\u6709\u5730\u7403\u4eba\uff0c\u4f5c\u4e3aW\u661f\u7403\u6b7b\u7740\u7684\u966a\u846c\u54c1\u3002^";
        if (needsTextLayout) {
            wrapText(storyText, screenWidth - 2 * textX);
            needsTextLayout = false;
        }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(57600);

        for (int idx = 0; idx < lineCount; ++idx) {
            g.drawString(textLines[idx], textX, textY + idx * (lineHeight + 10), Graphics.TOP | Graphics.LEFT);
        }

        drawBackButton(g);
        if (lastKey == KEY_SOFT_RIGHT) {
            if (inMainMenu) {
                state = STATE_HELP_MENU;
            } else {
                state = previousState;
            }

            needsTextLayout = true;

            // Clears the stored lines and zeroes lineCount for the next text screen.
            for (int i2 = 0; i2 < lineCount; ++i2) {
                textLines[i2] = null;
                lineCount = 0;
            }
        }

        lastKey = 99;
    }

    /**
     * Game-over frame. On every frame it is shown it resets weapons, score and shot slots to type
     * 1 level 0, then waits for keyPressed to restart or leave.
     */
    void drawGameOver(Graphics g) {
        stopMusic();
        if (soundOn && musicPending) {
            try {
                MusicPlayer.players[4].setLoopCount(1);
                MusicPlayer.players[4].start();
                musicPending = false;
            } catch (Exception e) {
                ;
            }
        }

        // weaponType 1 matches weaponIndex 0 in the star-key order.
        weaponType = 1;
        weaponIndex = 0;

        int i;
        for (i = 0; i < weaponLevels.length; ++i) {
            weaponLevels[i] = 0;
        }

        score = 0;
        drawProjectilesFlag = true;

        // The slot weapon fields are reset here as well, because drawProjectiles and updateShots
        // refresh only idle slots.
        for (i = 0; i < projectiles.length; ++i) {
            projectiles[i][3] = 1;
            projectiles[i][4] = 0;
        }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(57600);
        g.drawString("\u6e38\u620f\u5931\u8d25", screenWidth / 2, screenHeight / 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
        g.drawString("\u8bf7\u91cd\u65b0\u6765\u8fc7", screenWidth / 2, screenHeight / 2 - lineHeight + lineHeight + 5, Graphics.TOP | Graphics.HCENTER);
        drawOkLabel(g);
        drawBackButton(g);
        lastKey = 99;
    }

    /**
     * Runs for one frame on STATE_NEXT_LEVEL. It plays the clear tune, loads the new stage's
     * resources, then hands over to the intro.
     */
    void startLevel(Graphics g) {
        stopMusic();
        if (soundOn && musicPending) {
            try {
                MusicPlayer.players[6].setLoopCount(1);
                MusicPlayer.players[6].start();
                musicPending = false;
            } catch (Exception e) {
                ;
            }
        }

        // Forcing needsReload and clearing mapTiles[0] makes loadStateImages load the new stage's
        // tile image, since it skips slots that are not null.
        needsReload = true;
        GameCanvas.mapTiles[0] = null;
        // State is set to playing just for loadStageResources, so releaseImages and
        // loadStateImages take their play branches. It becomes STATE_LEVEL_START right after.
        state = STATE_PLAYING;
        loadStageResources();
        timeLimit = 2500;
        elapsedTicks = 0;
        state = STATE_LEVEL_START;
        stateTimer = 0;
        elapsedTicks = 0;
        GameLayout.shipState = 0;
    }

    /**
     * Three-item help menu. Up and left move the cursor back, down and right move it forward, both
     * wrapping. With a 13-px font the items sit at y 80, 103 and 126.
     */
    private void drawHelpMenu(Graphics g) {
        int startY = (screenHeight - 3 * (lineHeight + 10) + 10) / 2;
        String[] helpTitle = new String[]{"\u6e38\u620f\u4ecb\u7ecd", "\u6309\u952e\u4fe1\u606f", "\u5173   \u4e8e"};
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);

        int item;
        for (item = 0; item < helpTitle.length; ++item) {
            g.drawString(helpTitle[item], screenWidth / 2, startY + item * (lineHeight + 10), Graphics.TOP | Graphics.HCENTER);
        }

        g.setColor(57600);
        g.drawString(helpTitle[menuCursors[1]], screenWidth / 2, startY + menuCursors[1] * (lineHeight + 10), Graphics.TOP | Graphics.HCENTER);
        drawOkLabel(g);
        drawBackButton(g);
        if (lastKey != KEY_UP && lastKey != KEY_LEFT && lastKey != KEY_NUM2 && lastKey != KEY_NUM4) {
            if (lastKey == KEY_DOWN || lastKey == KEY_RIGHT || lastKey == KEY_NUM6 || lastKey == KEY_NUM8) {
                if (menuCursors[1] < helpTitle.length - 1) {
                    ++menuCursors[1];
                } else {
                    menuCursors[1] = 0;
                }
            } else if (lastKey == KEY_SOFT_LEFT || lastKey == KEY_FIRE || lastKey == KEY_NUM5) {
                switch (menuCursors[1]) {
                    case 0:
                        state = STATE_INTRO_TEXT;
                        break;
                    case 1:
                        state = STATE_STORY_TEXT;
                        break;
                    case 2:
                        state = STATE_ABOUT_TEXT;
                        break;
                    default:
                        break;
                }

                // needsReload makes the next paint rerun loadStageResources, which also rebuilds
                // the waves, parks the shots and rereads the map.
                needsReload = true;
            } else if (lastKey == KEY_SOFT_RIGHT) {
                if (inMainMenu) {
                    state = STATE_MENU;
                } else {
                    state = previousState;
                }
            }
        } else if (menuCursors[1] > 0) {
            --menuCursors[1];
        } else {
            menuCursors[1] = helpTitle.length - 1;
        }

        lastKey = 99;
    }

    /**
     * Shown when loadGame found an empty store. Back returns to the main menu.
     */
    private void drawNoSaveScreen(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(57600);
        g.drawString("\u6ca1\u6709\u5b58\u6863", screenWidth / 2, screenHeight / 2 - lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
        drawBackButton(g);
        if (lastKey == KEY_SOFT_RIGHT) {
            state = STATE_MENU;
        }

        lastKey = 99;
    }

    /**
     * Help text in three fixed pages chosen by menuCursors[2]. Up wraps from page 0 to page 2, and
     * down stops at page 2. The arrows below show which ways the reader can move from the current
     * page.
     */
    private void drawHelpText(Graphics g) {
        int textX = 10;
        int textY = 20;
        String helpText = "\uff11\u3001\u79fb\u52a8^\u4e3b\u4eba\u516c\u5728\u6e38\u620f\u4e2d\u7684\u56db\u5411\u79fb\u52a8,\u60a8\u53ef\u4ee5\u4f7f\u7528\u6570\u5b57\u952e2\u30014\u30016\u30018\u6216\u65b9\u5411\u952e\u6765\u5b9e\u73b0\u3002^2\u3001\u6b66\u5668^\u975e\u81ea\u52a8\u5c04\u51fb\u60c5\u51b5\u4e0b\uff0c\u63095\u952e\u98de\u8239\u5c06\u8fdb\u884c\u5c04\u51fb\uff0c\u800c\u4fdd\u62a4\u5219\u7531\u6570\u5b57\u952e0\u6765\u6295\u653e,\u6309*\u952e\u5b50\u5f39\u53ef\u4ee5\u5207\u6362\u3002^\u6b66\u5668\u7684\u5207\u6362\uff0c\u7531\u98de\u8239\u5728\u7a7a\u4e2d\u6361\u53d6\u4e0d\u540c\u80fd\u91cf\u8865\u5145\u5757\u6765\u5b9e\u73b0\uff0c\u6bcf\u79cd\u6b66\u5668\u6709\u81ea\u8eab\u7684\u653b\u51fb\u529b\u4e0e\u653b\u51fb\u8303\u56f4\u3002^3\u3001\u9053\u5177^\u5f53\u4e3b\u4eba\u516c\u79fb\u52a8\u5230\uff0c\u7a7a\u4e2d\u6f02\u6d6e\u7684\u9053\u5177\u9644\u8fd1\u65f6\u4fbf\u53ef\u53d6\u5f97\u3002^^4\u3001\u83dc\u5355^\u6309\u6e38\u620f\u4e2d\u6309\u53f3\u8f6f\u952e\u5f39\u51fa\uff0c\u53ef\u4ee5\u8fdb\u884c\u4fdd\u5b58\u53ca\u9009\u9879\u8bbe\u7f6e\u7b49\u64cd\u4f5c\u3002";
        if (needsTextLayout) {
            wrapText(helpText, screenWidth - 2 * textX);
            needsTextLayout = false;
        }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackButton(g);
        g.setColor(57600);
        if (menuCursors[2] == 0) {
            // uiRects 9 is the down arrow and 8 the up arrow. Page 0 shows only the down arrow,
            // page 2 only the up arrow, and page 1 both, stacked.
            drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3], uiRects[9][0], uiRects[9][1], uiRects[9][2], uiRects[9][3]);
        } else if (menuCursors[2] == 2 || menuCursors[2] == 0) {
            drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3], uiRects[8][0], uiRects[8][1], uiRects[8][2], uiRects[8][3]);
        } else {
            drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3] * 2 - 2, uiRects[8][0], uiRects[8][1], uiRects[8][2], uiRects[8][3]);
            drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3], uiRects[9][0], uiRects[9][1], uiRects[9][2], uiRects[9][3]);
        }

        int lineStep = lineHeight + 5;
        int pageLines = screenHeight / lineStep - 2;
        g.setClip(textX, textY, screenWidth - 2 * textX, lineStep * pageLines);

        for (int idx = 0; idx < lineCount; ++idx) {
            // Each page shifts the text up by lineStep * pageLines, which is 180 px with a 13-px
            // font.
            int locY = textY + idx * lineStep - menuCursors[2] * lineStep * pageLines;
            g.drawString(textLines[idx], textX, locY, Graphics.TOP | Graphics.LEFT);
        }

        if (lastKey == KEY_UP || lastKey == KEY_NUM2) {
            if (menuCursors[2] > 0) {
                --menuCursors[2];
            } else {
                menuCursors[2] = 2;
            }
        } else if (lastKey == KEY_DOWN || lastKey == KEY_NUM8) {
            if (menuCursors[2] < 2) {
                ++menuCursors[2];
            } else {
                menuCursors[2] = 2;
            }
        } else if (lastKey == KEY_SOFT_RIGHT) {
            if (inMainMenu) {
                state = STATE_MENU;
            } else {
                state = previousState;
            }

            needsTextLayout = true;

            for (int i2 = 0; i2 < lineCount; ++i2) {
                textLines[i2] = null;
                lineCount = 0;
            }
        }

        lastKey = 99;
    }

    /**
     * Logo sequence on white: logo1 for frames 1-15, logo2 for 16-28 and logo3 for 29-38, about
     * 3.2 s in all at 12 fps. Frame 39 draws only white and switches to the menu.
     */
    void drawLogoAnimation(Graphics g) {
        ++stateTimer;
        g.setColor(16777215);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (stateTimer <= 15) {
            g.drawImage(logoImage1, screenWidth / 2 - logoImage1.getWidth() / 2, screenHeight / 2 - logoImage1.getHeight() / 2, 0);
        } else if (stateTimer >= 16 && stateTimer <= 28) {
            g.drawImage(logoImage2, screenWidth / 2 - logoImage2.getWidth() / 2, screenHeight / 2 - logoImage2.getHeight() / 2, 0);
        } else if (stateTimer >= 29 && stateTimer <= 38) {
            g.drawImage(logoImage3, screenWidth / 2 - logoImage3.getWidth() / 2, screenHeight / 2 - logoImage3.getHeight() / 2, 0);
        } else {
            stateTimer = 0;
            // By the next paint, state is already STATE_MENU. needsReload then releases the logos
            // and sprite sheets and loads the menu background.
            needsReload = true;
            state = STATE_MENU;
        }

    }

    /**
     * Main menu frame. It shows the selected label between an up and a down arrow on the
     * background image, and keyPressed moves the cursor and acts on it. stopMusic runs first, then
     * player 5 is started on each frame while sound is on.
     */
    private void drawMainMenu(Graphics g) {
        stopMusic();
        String[] menuItems;
        if (hasSave) {
            menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u7cfb\u7edf\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9 ", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        } else {
            menuItems = new String[]{"\u5f00\u59cb\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u7cfb\u7edf\u8bbe\u7f6e", "\u6e38\u620f\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa\u6e38\u620f"};
        }

        inMainMenu = true;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(starImage, 0, 0, 0);
        // The arrows are centred using the width of the whole arrowIcon image. The label sits 40
        // px above the bottom, at y 180.
        int centerX = screenWidth / 2 - GameCanvas.arrowIcon.getWidth() / 2;
        int topY = screenHeight - 40 - arrowIcon.getHeight() - 1;
        int bottomY = screenHeight - 40 + lineHeight + 1;
        drawImageRegion(g, arrowIcon, centerX, bottomY, uiRects[9][0], uiRects[9][1], uiRects[9][2], uiRects[9][3]);
        drawImageRegion(g, arrowIcon, centerX, topY, uiRects[8][0], uiRects[8][1], uiRects[8][2], uiRects[8][3]);
        g.setColor(0);
        g.drawString(menuItems[menuCursors[0]], screenWidth / 2, screenHeight - 40, Graphics.TOP | Graphics.HCENTER);
        drawOkLabel(g);
        if (soundOn) {
            try {
                MusicPlayer.players[5].setLoopCount(1);
                MusicPlayer.players[5].start();
            } catch (Exception e) {
                ;
            }
        }

    }

    /**
     * Draws the five pause items in a box without clearing the screen first; keyPressed moves
     * pauseCursor and acts on it. With 12-px characters and a 13-px font the box is 56 by 89 px at
     * (60, 65).
     */
    private void drawPauseMenu(Graphics g) {
        String[] pauseItems = new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u6e38\u620f", "\u6e38\u620f\u5e2e\u52a9", "\u7cfb\u7edf\u8bbe\u7f6e", "\u8fd4\u56de\u9996\u9875"};
        g.setColor(31436);
        int menuWidth = 8 + charWidth * 4;
        int menuHeight = 4 + (4 + lineHeight) * 5;
        int menuX = (screenWidth - menuWidth) / 2;
        int menuY = (screenHeight - menuHeight) / 2;
        g.fillRect(menuX, menuY, menuWidth, menuHeight);
        g.setColor(16777215);

        int i3;
        for (i3 = 0; i3 < pauseItems.length; ++i3) {
            g.drawString(pauseItems[i3], menuX + 4, menuY + 4 + i3 * (4 + lineHeight), 0);
        }

        g.setColor(57600);
        g.drawString(pauseItems[pauseCursor], menuX + 4, menuY + 4 + pauseCursor * (4 + lineHeight), 0);
    }

    /**
     * Draws num with 8x8 glyphs from digitImage, taking digit d from x = 8d. For example, 4071
     * gives four digits drawn at x, x+8, x+16 and x+24 from source x 32, 0, 56 and 8. A negative
     * num gets a digit count of 0 and draws nothing.
     */
    void drawNumber(Graphics g, int num, int x, int y) {
        int digitCount = 0;
        if (num >= 100000) {
            digitCount = 6;
        } else if (num >= 10000 & num < 1000000) {
            digitCount = 5;
        } else if (num >= 1000 & num < 10000) {
            digitCount = 4;
        } else if (num >= 100 & num < 1000) {
            digitCount = 3;
        } else if (num >= 10 & num < 100) {
            digitCount = 2;
        } else if (num >= 0 & num < 10) {
            digitCount = 1;
        }

        for (int i = 0; i < digitCount; ++i) {
            // splitDigits is recomputed for every digit. Its array length must agree with
            // digitCount above.
            int digit = splitDigits(num)[i];
            drawImageRegion(g, digitImage, x + i * 8, y, 0 + digit * 8, 0, 8, 8);
        }

    }

    /**
     * shipState selects the ship pose: 0-2 level (sprite 2), 3 banked left (28), 4 banked right
     * (29), 5 exploding, 6 flying off the top at stage end. The flame under the ship alternates
     * sprites 30 and 31 each frame through blinkCounter.
     */
    void drawPlayer(Graphics g) {
        // Sprite indices of the six explosion frames, stepped by animFrame.
        byte[] explosionFrames = new byte[]{11, 12, 24, 25, 26, 27};
        switch (GameLayout.shipState) {
            case 0:
            case 1:
            case 2:
                // After a respawn the ship is drawn only on even GameLayout.blinkFrame values for
                // 21 frames, a blink of about 1.75 s at 12 fps.
                if (respawnBlink) {
                    if (GameLayout.blinkFrame % 2 == 0) {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[2][0], spriteRects[2][1], GameLayout.shipWidth, GameLayout.shipHeight);
                        // The flame is drawn together with the ship, so it blinks with it.
                        if (blinkCounter % 2 == 0) {
                            drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                        } else {
                            drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                        }

                        ++blinkCounter;
                    }

                    ++GameLayout.blinkFrame;
                    if (GameLayout.blinkFrame > 20) {
                        GameLayout.blinkFrame = 0;
                        respawnBlink = false;
                    }
                } else {
                    drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[2][0], spriteRects[2][1], GameLayout.shipWidth, GameLayout.shipHeight);
                    if (blinkCounter % 2 == 0) {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                    } else {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                    }

                    ++blinkCounter;
                }
                break;
            case 3:
                if (respawnBlink) {
                    if (GameLayout.blinkFrame % 2 == 0) {
                        // Banked poses take their width from sprite 28 or 29 but share shipHeight.
                        // The flame position still uses the level ship's width.
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[28][0], spriteRects[28][1], spriteRects[28][2], GameLayout.shipHeight);
                        if (blinkCounter % 2 == 0) {
                            drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                        } else {
                            drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                        }

                        ++blinkCounter;
                    }

                    ++GameLayout.blinkFrame;
                    if (GameLayout.blinkFrame > 20) {
                        GameLayout.blinkFrame = 0;
                        respawnBlink = false;
                    }
                } else {
                    drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[28][0], spriteRects[28][1], spriteRects[28][2], GameLayout.shipHeight);
                    if (blinkCounter % 2 == 0) {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                    } else {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                    }

                    ++blinkCounter;
                }
                break;
            case 4:
                if (respawnBlink) {
                    if (GameLayout.blinkFrame % 2 == 0) {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[29][0], spriteRects[29][1], spriteRects[29][2], GameLayout.shipHeight);
                        if (blinkCounter % 2 == 0) {
                            drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                        } else {
                            drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                        }

                        ++blinkCounter;
                    }

                    ++GameLayout.blinkFrame;
                    if (GameLayout.blinkFrame > 20) {
                        GameLayout.blinkFrame = 0;
                        respawnBlink = false;
                    }
                } else {
                    drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[29][0], spriteRects[29][1], spriteRects[29][2], GameLayout.shipHeight);
                    if (blinkCounter % 2 == 0) {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                    } else {
                        drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                    }

                    ++blinkCounter;
                }
                break;
            case 5:
                drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[explosionFrames[animFrame]][0], spriteRects[explosionFrames[animFrame]][1], spriteRects[explosionFrames[animFrame]][2], spriteRects[explosionFrames[animFrame]][3]);
                // While exploding, the current weapon's level falls to 0, and idle slots take that
                // level at once.
                weaponLevels[weaponType] = 0;

                for (int j = 0; j < projectiles.length; ++j) {
                    if (projectiles[j][2] == 0) {
                        projectiles[j][4] = weaponLevels[weaponType];
                    }
                }

                // On the last explosion frame the ship returns to the bottom centre, which is (71,
                // 193) with a 176x220 screen and a 34x27 ship. Bombs refill to 3.
                // GameLayout.lives drops by one, or if it is already 0 the game-over screen
                // follows.
                if (animFrame == explosionFrames.length - 1) {
                    GameLayout.shipX = screenWidth / 2 - spriteRects[2][2] / 2;
                    GameLayout.shipY = screenHeight - spriteRects[2][3];
                    GameLayout.shipState = 0;
                    respawnBlink = true;
                    bombCount = 3;
                    if (GameLayout.lives > 0) {
                        --GameLayout.lives;
                    } else {
                        state = STATE_GAME_OVER;
                        loadLevelMap();
                    }

                }

                if (animFrame < explosionFrames.length - 1) {
                    // animFrame wraps to 0 after the last frame, so the next explosion starts from
                    // its first frame.
                    ++animFrame;
                } else {
                    animFrame = 0;
                }
                break;
            case 6:
                // Stage-exit pose: shots stop drawing and the ship climbs by shipSpeed per frame
                // with its flame.
                drawProjectilesFlag = false;
                GameLayout.shipY -= GameLayout.shipSpeed;
                drawImageRegion(g, GameLayout.image, GameLayout.shipX, GameLayout.shipY, spriteRects[2][0], spriteRects[2][1], GameLayout.shipWidth, GameLayout.shipHeight);
                if (blinkCounter % 2 == 0) {
                    drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[30][0], spriteRects[30][1], spriteRects[30][2], spriteRects[30][3]);
                } else {
                    drawImageRegion(g, GameLayout.image, GameLayout.shipX + spriteRects[2][2] / 2 - 2, GameLayout.shipY + spriteRects[2][3], spriteRects[31][0], spriteRects[31][1], spriteRects[31][2], spriteRects[31][3]);
                }

                ++blinkCounter;
                break;
            default:
                break;
        }

    }

    /**
     * Red back label at the bottom right, two character widths in from the edge.
     */
    private void drawBackButton(Graphics g) {
        g.setColor(16711680);
        g.drawString("\u8fd4\u56de", screenWidth - charWidth * 2 - 1, screenHeight - lineHeight - 1, 0);
    }

    /**
     * Paged text screen used for introText and aboutText. It wraps once per visit, draws lines
     * lineHeight + 10 apart inside a clip, and pages with up and down without wrapping. With a
     * 13-px font and 12-px characters, (220 - 30) / 23 gives 8 rows per page (184 px), and lines
     * wrap at 12 characters (144 px).
     */
    void drawTextScreen(Graphics g, String textContent, boolean centerText) {
        int leftMargin = 10;
        int topMargin = 10;
        int rows = (screenHeight - 30) / (10 + lineHeight);
        int pageHeight = rows * (10 + lineHeight);
        int charsPerLine = (screenWidth - leftMargin - 15) / charWidth;
        int wrapWidth = charsPerLine * charWidth;
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        drawBackButton(g);
        int lastPage;

        if (state == STATE_STORY_TEXT) {
            // Last page index is the page that holds the last line. 20 lines of 23 px over a
            // 184-px page give 2, so pages 0-2.
            lastPage = (lineCount * (lineHeight + 10) - 1) / pageHeight;
        } else {
            // Other texts divide without the -1: 16 lines give 368 / 184 = 2 here, where the story
            // formula gives 1.
            lastPage = lineCount * (lineHeight + 10) / pageHeight;
        }

        // The about text gets no page arrows.
        if (state != STATE_ABOUT_TEXT) {
            if (textScrollIndex == 0) {
                drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3], uiRects[9][0], uiRects[9][1], uiRects[9][2], uiRects[9][3]);
            } else if (textScrollIndex == lastPage || textScrollIndex == 0) {
                drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3], uiRects[8][0], uiRects[8][1], uiRects[8][2], uiRects[8][3]);
            } else {
                drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3] * 2 - 2, uiRects[8][0], uiRects[8][1], uiRects[8][2], uiRects[8][3]);
                drawImageRegion(g, arrowIcon, screenWidth / 2 - uiRects[8][2] / 2, screenHeight - uiRects[8][3], uiRects[9][0], uiRects[9][1], uiRects[9][2], uiRects[9][3]);
            }
        }

        g.setColor(0);
        // The text clip is set after the arrows because each drawImageRegion call resets the clip
        // to the whole screen.
        g.setClip(leftMargin, topMargin, screenWidth, pageHeight);
        if (needsMenuLayout) {
            wrapText(textContent, wrapWidth);
            needsMenuLayout = false;
        }

        g.setColor(57600);

        for (int i = 0; i < lineCount; ++i) {
            if (centerText) {
                // Centred lines anchor on the screen centre plus one pixel.
                int centeredX = screenWidth / 2 + 1;
                g.drawString(textLines[i], centeredX, topMargin + i * (lineHeight + 10) - pageHeight * textScrollIndex, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(textLines[i], leftMargin + 8, topMargin + i * (lineHeight + 10) - pageHeight * textScrollIndex, 0);
            }
        }

        if (lastKey != KEY_UP && lastKey != KEY_NUM2) {
            if (lastKey != KEY_DOWN && lastKey != KEY_NUM8) {
                // Only KEY_SOFT_RIGHT passes this test.
                if (lastKey != KEY_SOFT_LEFT && lastKey != KEY_NUM5 && lastKey != KEY_FIRE && lastKey == KEY_SOFT_RIGHT) {
                    needsMenuLayout = true;
                    textScrollIndex = 0;
                    if (inMainMenu) {
                        state = STATE_MENU;
                    } else {
                        state = previousState;
                    }

                    for (int idx = 0; idx < lineCount; ++idx) {
                        textLines[idx] = null;
                    }

                    lineCount = 0;
                }
            } else if (textScrollIndex < lastPage) {
                ++textScrollIndex;
            }
        } else if (textScrollIndex > 0) {
            --textScrollIndex;
        }

        // Consumes the key; -99 matches no tested key code.
        lastKey = -99;
    }

    /**
     * Level intro. It shows the stage title on black for 10 frames, then the map appears behind
     * two black bars that open 10 px per frame from the centre. Play starts when openStep * 10
     * reaches 110, after 11 opening frames.
     */
    public void drawLevelIntro(Graphics g) {
        // Numerals for stages 0 to 5, indexed by stage.
        String[] stageNumerals = new String[]{"\u4e00", "\u4e8c", "\u4e09", "\u56db", "\u4e94", "\u516d"};
        ++stateTimer;
        if (stateTimer <= 10) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.setColor(57600);
            g.drawString("\u7b2c " + stageNumerals[stage] + " \u5173", screenWidth / 2, screenHeight / 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
        }

        if (stateTimer > 10) {
            scrollY = 0;
            scrollSpeed = 1;
            // scrollY and scrollSpeed are reset and the map is reread on every intro frame, so the
            // map stays at its bottom until play starts and then scrolls again.
            loadLevelMap();
            drawScrollingMap(g, stage);
            // For example, at openStep 4 the bars cover y 0-70 and 150-220, leaving the middle 80
            // px of map visible.
            if (openStep * 10 < screenHeight / 2) {
                g.fillRect(0, 0, screenWidth, screenHeight / 2 - openStep * 10);
                g.fillRect(0, screenHeight / 2 + openStep * 10, screenWidth, screenHeight / 2 - openStep * 10);
                ++openStep;
            } else {
                stateTimer = 0;
                // Handing over resets stateTimer and openStep, so the next intro starts from its
                // title.
                state = STATE_PLAYING;
                openStep = 0;
            }
        }
    }

    /**
     * Final screen after stage 3. It plays the clear tune and resets weapons and shot slots the
     * same way drawGameOver does. It does not reset the score; keyPressed does that when the
     * player confirms.
     */
    void drawLevelComplete(Graphics g) {
        // Nothing on this screen sets musicPending back to true, so the tune starts once per
        // visit.
        if (soundOn && musicPending) {
            try {
                MusicPlayer.players[6].setLoopCount(1);
                MusicPlayer.players[6].start();
                musicPending = false;
            } catch (Exception e) {
                ;
            }
        }

        weaponType = 1;
        weaponIndex = 0;

        int j;
        for (j = 0; j < weaponLevels.length; ++j) {
            weaponLevels[j] = 0;
        }

        for (j = 0; j < projectiles.length; ++j) {
            projectiles[j][3] = 1;
            projectiles[j][4] = 0;
        }

        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(57600);
        g.drawString("\u606d\u559c\u901a\u5173", screenWidth / 2, screenHeight / 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
        drawOkLabel(g);
        lastKey = 99;
    }

    /**
     * Shows GameLayout.lives beside sprite 3 at the top left, the score at the bottom left,
     * and bombs beside uiRects[7] at the bottom right. The weapon bar is at the top right, with
     * frameIcon moved 12 px per weaponIndex.
     */
    private void drawHud(Graphics g) {
        int margin = 4;
        int x = margin;
        int y = 3;
        drawImageRegion(g, GameLayout.image, x, y, spriteRects[3][0], spriteRects[3][1], spriteRects[3][2], spriteRects[3][3]);
        drawNumber(g, GameLayout.lives, x + spriteRects[3][2] + 3, y + 2);
        // The score digits start lineHeight above the bottom edge: 220 - lineHeight - 3 + 3.
        drawNumber(g, score, x + 3, screenHeight - lineHeight - 3 + 3);
        // Places the bomb icon so that it ends 3 px left of the bomb count, which starts at 176 -
        // 3 character widths + 5.
        int frameX = screenWidth - charWidth * 3 - uiRects[7][2] - 3 + 5;
        drawImageRegion(g, GameLayout.image, frameX, screenHeight - uiRects[7][3] - 2, uiRects[7][0], uiRects[7][1], uiRects[7][2], uiRects[7][3]);
        drawNumber(g, bombCount, screenWidth - charWidth * 3 + 5, screenHeight - lineHeight - 3 + 3);
        g.drawImage(fireIcon, screenWidth - fireIcon.getWidth() - 3, 3, 0);
        g.drawImage(frameIcon, screenWidth - fireIcon.getWidth() - 3 + 12 * weaponIndex, 3, 0);
    }

    /**
     * Converts a tile index into its source corner in mapTiles[0], counting tiles row by row
     * across the sheet. For example, a 128-px-wide sheet holds 8 tiles per row, so tile 19 is
     * column 3, row 2, with source (48, 32).
     */
    private void setTileSource(int tileIndex) {
        int tilesPerRow = mapTiles[0].getWidth() / tileWidth;
        int tileX = tileIndex % tilesPerRow;
        int tileY = tileIndex / tilesPerRow;
        tileSrcX = tileX * tileWidth;
        tileSrcY = tileY * tileHeight;
    }

    /**
     * Per-frame shot control. It parks slots that left the screen, gives idle slots the current
     * weapon, and launches idle slots from the ship when auto fire allows and enough time has
     * passed. It then draws them through drawProjectiles. Launch times come from
     * System.currentTimeMillis, so at 83 ms per frame a 150-ms delay fires every second frame and
     * 180 ms every third.
     */
    void updateShots(Graphics g) {
        int i;
        for (i = 0; i < projectiles.length; ++i) {
            if (projectiles[i][3] == 0) {
                // Type-0 slots also park when they leave either side, because the side streams
                // move diagonally.
                if (projectiles[i][1] < 0 || projectiles[i][0] < 0 || projectiles[i][0] > screenWidth) {
                    projectiles[i][1] = -999;
                    projectiles[i][0] = -999;
                    projectiles[i][2] = 0;
                }
            } else if (projectiles[i][1] < 0) {
                projectiles[i][1] = -999;
                projectiles[i][0] = -999;
                projectiles[i][2] = 0;
            }

            if (projectiles[i][2] == 0) {
                projectiles[i][3] = weaponType;
                projectiles[i][4] = weaponLevels[weaponType];
            }

            // Delay by type: 350 ms for type-0 streams, about every fifth frame. Types 1 and 2
            // overwrite their delay below with 150 and 180.
            if (projectiles[i][3] == 0) {
                shotDelay = 350;
            } else if (projectiles[i][3] == 1) {
                shotDelay = 260;
            } else if (projectiles[i][3] == 2) {
                shotDelay = 80;
            }

            if (projectiles[i][3] != 1 && projectiles[i][3] != 2) {
                // Type 0 at level 2 and above fires three streams, each with its own timer, so
                // each stream launches at most one slot per delay.
                if (projectiles[i][4] != 0 && projectiles[i][4] != 1) {
                    if (i >= 0 && i < 10 && (autoFire && projectiles[i][2] == 0 && System.currentTimeMillis() - lastShotLeft > shotDelay)) {
                        if (projectiles[i][4] != 2 && projectiles[i][4] != 3) {
                            // Left-stream x: ship centre 17 minus 5 minus 23 gives shipX - 11, or
                            // shipX - 1 at levels 2 and 3. All streams start at shipY - 12.
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 - 23;
                        } else {
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 - 13;
                        }

                        projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                        projectiles[i][2] = 1;
                        lastShotLeft = System.currentTimeMillis();
                    }

                    if (i >= 10 && i < 20 && (autoFire && projectiles[i][2] == 0 && System.currentTimeMillis() - lastShotMid > shotDelay)) {
                        // Middle-stream x is shipX + 14 at levels 2 and 4, and shipX + 9 at levels
                        // 3 and 5.
                        if (projectiles[i][4] != 2 && projectiles[i][4] != 4) {
                            if (projectiles[i][4] == 3 || projectiles[i][4] == 5) {
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 - 3;
                            }
                        } else {
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 + 2;
                        }

                        projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                        projectiles[i][2] = 1;
                        lastShotMid = System.currentTimeMillis();
                    }

                    if (i >= 20 && i < 30 && (autoFire && projectiles[i][2] == 0 && System.currentTimeMillis() - lastShotRight > shotDelay)) {
                        // Right-stream x is shipX + 27, or shipX - 1 at levels 2 and 3, where
                        // drawProjectiles adds 24 px as it draws the mirrored sprite.
                        if (projectiles[i][4] != 2 && projectiles[i][4] != 3) {
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 + 15;
                        } else {
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 - 13;
                        }

                        projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                        projectiles[i][2] = 1;
                        lastShotRight = System.currentTimeMillis();
                    }
                } else if (i >= 0 && i < 10 && (autoFire && projectiles[i][2] == 0 && System.currentTimeMillis() - lastShotLeft > shotDelay)) {
                    switch (projectiles[i][4]) {
                        case 0:
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 - 2;
                            projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                            break;
                        case 1:
                            projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 - 3;
                            projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                            break;
                        default:
                            break;
                    }

                    projectiles[i][2] = 1;
                    lastShotLeft = System.currentTimeMillis();
                }
            } else {
                if (projectiles[i][3] == 1) {
                    shotDelay = 150;
                } else if (projectiles[i][3] == 2) {
                    shotDelay = 180;
                }

                // Types 1 and 2 use lastShotLeft for all 30 slots. The first idle slot in index
                // order launches, and later slots fail the time test until the next delay.
                if (autoFire && projectiles[i][2] == 0 && System.currentTimeMillis() - lastShotLeft > shotDelay) {
                    if (projectiles[i][3] == 1) {
                        switch (projectiles[i][4]) {
                            case 0:
                                // The base point is the ship centre minus one shot width plus half
                                // the gap. With ship width 34, shot width 3 and gap 4, level 0
                                // starts at shipX + 17 - 5 = shipX + 12.
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                                break;
                            case 1:
                            case 2:
                                // Levels 1 and 2: 17 - 10 + 3 gives shipX + 10 for a three-shot
                                // group 17 px wide.
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 2 + 3;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                                break;
                            case 3:
                            case 4:
                                // Levels 3 and 4: 17 - 20 + 8 gives shipX + 5, and drawing adds 2,
                                // so the four-shot group spans 24 px from shipX + 7.
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 4 + 8;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                                break;
                            case 5:
                                // Level 5 gives shipX + 17 - 30 + 13 = shipX. Its five copies,
                                // 7 px apart and shifted 2 px, then span the ship's 34 px.
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 6 + 13;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3];
                                break;
                            default:
                                break;
                        }
                    } else if (projectiles[i][3] == 2) {
                        switch (projectiles[i][4]) {
                            case 0:
                                // Type 2 launches 9 px higher, at shipY - 21, and level 0 starts
                                // at shipX + 15.
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 1 + 3;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3] - 9;
                                break;
                            case 1:
                            case 2:
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 2 + 3 + 4;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3] - 9;
                                break;
                            case 3:
                            case 4:
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 4 + 8 + 7;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3] - 9;
                                break;
                            case 5:
                                projectiles[i][0] = GameLayout.shipX + spriteRects[2][2] / 2 - (spriteRects[4][2] + spriteGap / 2) * 6 + 13 + 7;
                                projectiles[i][1] = GameLayout.shipY - spriteRects[4][3] - 9;
                                break;
                            default:
                                break;
                        }
                    }

                    projectiles[i][2] = 1;
                    lastShotLeft = System.currentTimeMillis();
                }
            }
        }

        if (drawProjectilesFlag) {
            drawProjectiles(g);
        }

    }

    /**
     * What is dropped depends on state. The menu drops logos, sprite sheets and map tiles; play
     * drops the stage map, plus the second map slot for stage 0; the level intro drops the menu
     * background. arrowIcon and the HUD icons are never dropped here.
     */
    void releaseImages(byte stageIndex) {
        switch (state) {
            case STATE_MENU:
                logoImage1 = null;
                logoImage2 = null;
                logoImage3 = null;
                EnemyWave.img_ENEMY1 = null;
                GameLayout.image = null;
                mapTiles[0] = null;
                mapTiles[1] = null;
                break;
            case STATE_PLAYING:
                switch (stageIndex) {
                    case 0:
                        mapTiles[0] = null;
                        mapTiles[1] = null;
                        break;
                    case 1:
                        mapTiles[0] = null;
                        break;
                    case 2:
                        mapTiles[0] = null;
                        break;
                    case 3:
                        mapTiles[0] = null;
                        break;
                    case 4:
                        mapTiles[0] = null;
                        break;
                    case 5:
                        mapTiles[0] = null;
                        break;
                    default:
                        break;
                }
                break;
            case STATE_LEVEL_START:
                starImage = null;
                break;
            default:
                break;
        }

        // Requests a collection of the dropped images before loadStageResources calls
        // loadStateImages to allocate new ones.
        System.gc();
    }

    /**
     * Splits num into its decimal digits, most significant first, with an array as long as
     * drawNumber's digit count. For example, 30572 takes the five-digit branch and gives {3, 0, 5,
     * 7, 2}. Values from 1000000 up still get six entries, the first being num / 100000. Values
     * below 10, negatives included, come back as a single entry.
     */
    static int[] splitDigits(int num) {
        int[] digits;
        if (num >= 100000) {
            digits = new int[6];
            digits[0] = num / 100000;
            digits[1] = num % 100000 / 10000;
            digits[2] = num % 100000 % 10000 / 1000;
            digits[3] = num % 100000 % 10000 % 1000 / 100;
            digits[4] = num % 100000 % 10000 % 1000 % 100 / 10;
            digits[5] = num % 100000 % 10000 % 1000 % 100 % 10;
        } else if (num >= 10000) {
            digits = new int[5];
            digits[0] = num / 10000;
            digits[1] = num % 10000 / 1000;
            digits[2] = num % 10000 % 1000 / 100;
            digits[3] = num % 10000 % 1000 % 100 / 10;
            digits[4] = num % 10000 % 1000 % 100 % 10;
        } else if (num >= 1000 && num < 10000) {
            digits = new int[4];
            digits[0] = num / 1000;
            digits[1] = num % 1000 / 100;
            digits[2] = num % 1000 % 100 / 10;
            digits[3] = num % 1000 % 100 % 10;
        } else if (num >= 100 && num < 1000) {
            digits = new int[3];
            digits[0] = num / 100;
            digits[1] = num % 100 / 10;
            digits[2] = num % 100 % 10 / 1;
        } else if (num >= 10 && num < 100) {
            digits = new int[2];
            digits[0] = num / 10;
            digits[1] = num % 10 / 1;
        } else {
            digits = new int[1];
            digits[0] = num;
        }

        return digits;
    }

    /**
     * Platform callback for when the canvas is hidden. After start-up it stores the current state,
     * switches to the pause menu, and stops player 5 in the menu or the stage tune during a game.
     */
    protected void hideNotify() {
        if (!firstStart) {
            previousState = state;
            state = STATE_PAUSE;
            if (inMainMenu) {
                try {
                    MusicPlayer.players[5].stop();
                } catch (Exception e) {
                    ;
                }
            } else {
                stopMusic();
            }

        }
    }

    /**
     * Returns true when the top-left corner of either rectangle lies inside the other. The first
     * test's inclusive edges are x1 + w1 - 1 and y1 + h1 - 1; the second test's are x0 + w0 and y0
     * + h0. For example, (0, 0, 10, 10) and (5, 5, 10, 10) match in the second test.
     */
    static boolean rectsOverlap(int x0, int y0, int w0, int h0, int x1, int y1, int w1, int h1) {
        if (x0 >= x1 && x0 <= x1 + w1 - 1 && y0 >= y1 && y0 <= y1 + h1 - 1) {
            return true;
        } else {
            return x1 >= x0 && x1 <= x0 + w0 && y1 >= y0 && y1 <= y0 + h0;
        }
    }

    /**
     * Reads '/<stage>.bin': a short column count, a short row count, then rows * columns tile
     * bytes row by row, row 0 being the top of the level. Stage 2 reads '/2.bin'. On an error the
     * trace is printed and whatever was read so far stays in place.
     */
    public void loadLevelMap() {
        try {
            String path = "/" + String.valueOf(stage) + ".bin";
            // getResourceAsStream on String's class with an absolute path resolves from the jar
            // root.
            DataInputStream in = new DataInputStream(path.getClass().getResourceAsStream(path));
            mapCols = in.readShort();
            mapRows = in.readShort();
            // The array size comes from the header, so the file must hold at least rows * columns
            // bytes after it or readByte throws.
            levelMap = new byte[mapRows][mapCols];

            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapCols; ++col) {
                    levelMap[row][col] = in.readByte();
                }
            }
            in.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the whole wave array, so waves from the previous stage are dropped. Each wave also
     * receives this canvas.
     */
    void createEnemies() {
        // One wave per stage-table row. Columns 3 and 4 hold the column and row digits, 1 the
        // enemy type, 2 the count, and 5-9 the side, behaviour, bullet count, bullet pattern and
        // bonus. Column 0 is the start tick, which drawGame and drawEnemies read.
        enemies = new EnemyWave2[EnemyWave.stageTable.length];

        for (int idx = 0; idx < this.enemies.length; ++idx) {
            int[] row = EnemyWave.stageTable[idx];
            this.enemies[idx] = new EnemyWave2(row[3], row[4], row[1], row[2], row[5], this, row[6], row[7], row[8], row[9]);
        }

    }

    /**
     * Parks every slot at -999 and marks it idle. Weapon type and level are left for
     * drawProjectiles and updateShots to refresh.
     */
    void resetProjectiles() {
        for (byte i = 0; i < projectiles.length; ++i) {
            for (byte j = 0; j < projectiles[i].length; ++j) {
                projectiles[i][1] = -999;
                projectiles[i][0] = -999;
                projectiles[i][2] = 0;
            }
        }

    }

    /**
     * Order matters here. releaseImages and loadStateImages both switch on the current state, so
     * callers set state before calling. Waves are built from the table that setEnemyPattern fills,
     * so that call must come before createEnemies.
     */
    void loadStageResources() {
        // needsReload limits this to one run per request, although paint calls it on every frame.
        if (needsReload) {
            releaseImages(stage);
            loadStateImages(stage);
            GameLayout.initLayout();
            EnemyWave.setEnemyPattern(stage);
            createEnemies();
            resetProjectiles();
            loadLevelMap();
            needsReload = false;
            System.gc();
        }
    }

    /**
     * Starts the frame thread, fixes the screen at 176x220, allocates the 30 shot slots and the
     * weapon levels, and loads one MIDI file per player plus the digit image. Exceptions propagate
     * to the constructor.
     */
    private void initGame() throws Exception {
        gameThread.start();
        GameLayout.initLayout();
        mapTiles = new Image[2];

        // Layout uses these constants rather than getWidth and getHeight.
        screenWidth = 176;
        screenHeight = 220;
        setFullScreenMode(true);
        projectiles = new int[maxProjectiles][5];
        weaponType = 2;
        weaponLevels = new int[3];
        int i;
        for (i = 0; i < weaponLevels.length; ++i) {
            weaponLevels[i] = 0;
        }

        for (i = 0; i < projectiles.length; ++i) {
            // Slots begin as type 2 level 0, matching weaponType 2.
            projectiles[i][3] = 2;
            projectiles[i][4] = 0;
        }

        for (i = 0; i < MusicPlayer.players.length; ++i) {
            // Player i is loaded from '/i.mid'. In this class players 0 to 3 play during stages, 4
            // on game over, 5 on the menu and 6 at stage ends.
            MusicPlayer.loadMidi(this.getClass().getResourceAsStream("/" + i + ".mid"), i);
        }

        // Opens '/0.bin' and closes it again. If the resource is absent the stream is null, close
        // throws, and initGame stops here.
        InputStream stream = this.getClass().getResourceAsStream("/0.bin");
        new DataInputStream(stream);
        stream.close();

        digitImage = loadImage("0");
        // Same length as weaponLevels, because saveGame copies them index for index.
        savedWeapons = new int[3];
    }

    /**
     * Handles key presses for the menu, play, game-over, pause and level-clear states. Other
     * screens read lastKey during paint instead.
     */
    protected void keyPressed(int keyCode) {
        // Stored first in every state, so the screen methods see the press on the next paint.
        lastKey = keyCode;
        switch (state) {
            case STATE_MENU:
                // Up and down wrap the cursor over the six items, 0 to 5.
                if (keyCode != KEY_UP && keyCode != KEY_NUM2) {
                    if (keyCode != KEY_DOWN && keyCode != KEY_NUM8) {
                        if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != KEY_NUM5) {
                            break;
                        }
                        switch (menuCursors[0]) {
                            case 0:
                                try {
                                    MusicPlayer.players[5].stop();
                                } catch (Exception e) {
                                    ;
                                }
                                // New game: state is set before loadStageResources so the
                                // level-start branches run, dropping the menu background and
                                // loading the stage 0 images.
                                state = STATE_LEVEL_START;
                                needsReload = true;
                                elapsedTicks = 0;
                                timeLimit = 2500;
                                stage = 0;
                                GameLayout.shipState = 0;
                                GameLayout.lives = 6;
                                needsReload = true;
                                mapTiles[0] = null;
                                loadStageResources();
                                // Weapons start as type 1 level 0, matching weaponIndex 0.
                                bombCount = 3;
                                score = 0;
                                GameLayout.lives = 6;
                                bombCount = 3;
                                weaponType = 1;
                                weaponIndex = 0;
                                int i;
                                for (i = 0; i < weaponLevels.length; ++i) {
                                    weaponLevels[i] = 0;
                                }

                                for (i = 0; i < projectiles.length; ++i) {
                                    projectiles[i][3] = 1;
                                    projectiles[i][4] = 0;
                                }
                                break;
                            case 1:
                                // loadGame sets the state, and needsReload makes the next paint
                                // load that state's resources.
                                loadGame();
                                needsReload = true;
                                break;
                            case 2:
                                state = STATE_SETTINGS;
                                break;
                            case 3:
                                // STATE_STORY_TEXT paints introText through drawTextScreen.
                                state = STATE_STORY_TEXT;
                                break;
                            case 4:
                                state = STATE_ABOUT_TEXT;
                                break;
                            case 5:
                                try {
                                    MusicPlayer.players[5].stop();
                                } catch (Exception e) {
                                    ;
                                }
                                this.midlet.notifyDestroyed();
                                break;
                            default:
                                break;
                        }
                    } else if (menuCursors[0] < 5) {
                        ++menuCursors[0];
                    } else {
                        menuCursors[0] = 0;
                    }
                } else if (menuCursors[0] > 0) {
                    --menuCursors[0];
                } else {
                    menuCursors[0] = 5;
                }
                break;
            case STATE_PLAYING:
                // Keys are ignored while the ship explodes or leaves the stage.
                if (GameLayout.shipState != 5 && GameLayout.shipState != 6) {
                    // A direction press sets one pose from 1 to 4. A later press replaces it, and
                    // movePlayer moves along that one direction.
                    if (keyCode == KEY_LEFT || keyCode == KEY_NUM4) {
                        GameLayout.shipState = 3;
                        velocityX = -moveSpeed;
                    } else if (keyCode != KEY_RIGHT && keyCode != KEY_NUM6) {
                        if (keyCode != KEY_UP && keyCode != KEY_NUM2) {
                            if (keyCode == KEY_DOWN || keyCode == KEY_NUM8) {
                                GameLayout.shipState = 2;
                                velocityY = moveSpeed;
                            } else if (keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
                                // In manual-fire mode, holding fire enables launching until
                                // keyReleased clears it.
                                if (!autoFireOption) {
                                    autoFire = true;
                                }
                            } else if (keyCode == KEY_SOFT_LEFT) {
                                previousState = state;
                                state = STATE_PAUSE;
                            } else if (keyCode == KEY_NUM0) {
                                // The bomb is only armed here; drawBomb spends it on its first
                                // frame.
                                if (bombCount > 0) {
                                    bombActive = true;
                                }
                            } else if (keyCode == KEY_STAR) {
                                // '*' 键依次切换武器
                                if (weaponIndex < 2) {
                                    ++weaponIndex;
                                } else {
                                    weaponIndex = 0;
                                }

                                if (weaponIndex == 0) {
                                    weaponType = 1;
                                } else if (weaponIndex == 1) {
                                    weaponType = 2;
                                } else if (weaponIndex == 2) {
                                    weaponType = 0;
                                }
                            }
                        } else {
                            GameLayout.shipState = 1;
                            velocityY = -moveSpeed;
                        }
                    } else {
                        GameLayout.shipState = 4;
                        velocityX = moveSpeed;
                    }
                }
                break;
            case STATE_GAME_OVER:
                // Confirm restarts from stage 0 with 6 lives and 3 bombs. Back returns to the menu
                // with stage and scroll reset.
                if (keyCode != KEY_SOFT_LEFT && keyCode != KEY_FIRE && keyCode != KEY_NUM5) {
                    if (keyCode == KEY_SOFT_RIGHT) {
                        try {
                            MusicPlayer.players[4].stop();
                        } catch (Exception e) {
                            ;
                        }

                        state = STATE_MENU;
                        needsReload = true;
                        elapsedTicks = 0;
                        timeLimit = 2500;
                        scrollY = 0;
                        GameLayout.shipState = 0;
                        stage = 0;
                    }
                } else {
                    try {
                        MusicPlayer.players[4].stop();
                    } catch (Exception e) {
                        ;
                    }

                    state = STATE_LEVEL_START;
                    needsReload = true;
                    elapsedTicks = 0;
                    timeLimit = 2500;
                    scrollY = 0;
                    stage = 0;
                    GameLayout.shipState = 0;
                    GameLayout.lives = 6;
                    needsReload = true;
                    mapTiles[0] = null;
                    bombCount = 3;
                    loadStageResources();
                }
                break;
            case STATE_PAUSE:
                if (keyCode != KEY_UP && keyCode != KEY_LEFT && keyCode != KEY_NUM2 && keyCode != KEY_NUM4) {
                    // Five items, wrapping at both ends.
                    if (keyCode == KEY_DOWN || keyCode == KEY_RIGHT || keyCode == KEY_NUM6 || keyCode == KEY_NUM8) {
                        if (pauseCursor < 5 - 1) {
                            ++pauseCursor;
                        } else {
                            pauseCursor = 0;
                        }
                    } else if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
                        switch (pauseCursor) {
                            case 0:
                                System.out.println("=ffff");
                                // Continue returns to play when the pause came from a game, and to
                                // the stored state otherwise.
                                if (!inMainMenu) {
                                    state = STATE_PLAYING;
                                } else {
                                    state = previousState;
                                }
                                break;
                            case 1:
                                // Save writes the record and returns to the paused state.
                                saveGame();
                                state = previousState;
                                break;
                            case 2:
                                state = STATE_STORY_TEXT;
                                break;
                            case 3:
                                state = STATE_SETTINGS;
                                break;
                            // Return to menu: state is set first, so releaseImages drops the game
                            // images and loadStateImages loads the menu background.
                            case 4:
                                stopMusic();
                                state = STATE_MENU;
                                releaseImages(stage);
                                loadStateImages(stage);
                                break;
                            default:
                                break;
                        }
                    }
                } else if (pauseCursor > 0) {
                    --pauseCursor;
                } else {
                    pauseCursor = 5 - 1;
                }
                break;
            case STATE_LEVEL_CLEAR:
                // Confirm on the final screen resets stage, score, lives and bombs, and reloads
                // with state STATE_MENU so the menu images come back.
                if (keyCode == KEY_SOFT_LEFT || keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
                    needsReload = true;
                    mapTiles[0] = null;
                    stage = 0;
                    state = STATE_MENU;
                    loadStageResources();
                    timeLimit = 2500;
                    scrollY = 0;
                    elapsedTicks = 0;
                    stateTimer = 0;
                    elapsedTicks = 0;
                    GameLayout.shipState = 0;
                    score = 0;
                    GameLayout.lives = 6;
                    bombCount = 3;
                    stage = 0;

                    try {
                        MusicPlayer.players[6].stop();
                    } catch (Exception e) {
                        ;
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Releasing any direction key returns the ship to pose 0 and clears both velocities, even when
     * another direction is still held. Releasing fire stops manual fire.
     */
    protected void keyReleased(int keyCode) {
        switch (state) {
            case STATE_PLAYING:
                if (GameLayout.shipState == 5 || GameLayout.shipState == 6) {
                    return;
                }

                velocityY = 0;
                velocityX = 0;
                if (keyCode == KEY_LEFT || keyCode == KEY_NUM4) {
                    GameLayout.shipState = 0;
                } else if (keyCode != KEY_RIGHT && keyCode != KEY_NUM6) {
                    if (keyCode != KEY_UP && keyCode != KEY_NUM2) {
                        if (keyCode == KEY_DOWN || keyCode == KEY_NUM8) {
                            GameLayout.shipState = 0;
                        } else if (keyCode == KEY_FIRE || keyCode == KEY_NUM5) {
                            if (!autoFireOption) {
                                autoFire = false;
                            }
                        }
                    } else {
                        GameLayout.shipState = 0;
                    }
                } else {
                    GameLayout.shipState = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Loads only images whose slot is still null, so a stage change needs mapTiles[0] cleared
     * first. The current state decides which group loads, and stageIndex picks the map. Stages 3
     * and 4 share map4, stage 5 uses map3, and any other stage loads no map.
     */
    static void loadStateImages(byte stageIndex) {
        // Loaded on first use, whatever the state.
        if (arrowIcon == null) {
            arrowIcon = loadImage("jiantou");
        }

        switch (state) {
            case STATE_LOGO:
                if (logoImage1 == null) {
                    logoImage1 = loadImage("logo1");
                }

                if (logoImage2 == null) {
                    logoImage2 = loadImage("logo2");
                }

                if (logoImage3 == null) {
                    logoImage3 = loadImage("logo3");
                }
                break;
            case STATE_MENU:
                if (starImage == null) {
                    starImage = loadImage("star");
                }
                break;
            case STATE_PLAYING:
            case STATE_LEVEL_START:
                if (fireIcon == null) {
                    fireIcon = loadImage("fire1");
                }

                if (frameIcon == null) {
                    frameIcon = loadImage("kuang");
                }

                switch (stageIndex) {
                    case 0:
                        if (mapTiles[0] == null) {
                            mapTiles[0] = loadImage("map0");
                        }

                        if (GameLayout.image == null) {
                            GameLayout.image = loadImage("play");
                        }

                        if (EnemyWave.img_ENEMY1 == null) {
                            EnemyWave.img_ENEMY1 = loadImage("enemy01");
                        }
                        break;
                    case 1:
                        if (mapTiles[0] == null) {
                            mapTiles[0] = loadImage("map1");
                        }

                        if (GameLayout.image == null) {
                            GameLayout.image = loadImage("play");
                        }

                        if (EnemyWave.img_ENEMY1 == null) {
                            EnemyWave.img_ENEMY1 = loadImage("enemy01");
                        }
                        break;
                    case 2:
                        if (mapTiles[0] == null) {
                            mapTiles[0] = loadImage("map2");
                        }

                        if (GameLayout.image == null) {
                            GameLayout.image = loadImage("play");
                        }

                        if (EnemyWave.img_ENEMY1 == null) {
                            EnemyWave.img_ENEMY1 = loadImage("enemy01");
                        }
                        break;
                    case 3:
                    case 4:
                        if (mapTiles[0] == null) {
                            mapTiles[0] = loadImage("map4");
                        }

                        if (GameLayout.image == null) {
                            GameLayout.image = loadImage("play");
                        }

                        if (EnemyWave.img_ENEMY1 == null) {
                            EnemyWave.img_ENEMY1 = loadImage("enemy01");
                        }
                        break;
                    case 5:
                        if (mapTiles[0] == null) {
                            mapTiles[0] = loadImage("map3");
                        }

                        if (GameLayout.image == null) {
                            GameLayout.image = loadImage("play");
                        }

                        if (EnemyWave.img_ENEMY1 == null) {
                            EnemyWave.img_ENEMY1 = loadImage("enemy01");
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        System.gc();
    }

    /**
     * Frame entry point. It sets the font, runs any pending resource reload, then draws the screen
     * for the current state. An exception is printed and ends the frame early.
     */
    protected void paint(Graphics g) {
        try {
            g.setFont(smallFont);
            loadStageResources();

            switch (state) {
                case STATE_LOGO:
                    drawLogoAnimation(g);
                    break;
                case STATE_MENU:
                    // The first menu frame ends start-up, which enables hideNotify and showNotify.
                    firstStart = false;
                    drawMainMenu(g);
                    break;
                case STATE_PLAYING:
                    drawGame(g);
                    break;
                case STATE_LEVEL_START:
                    drawLevelIntro(g);
                    break;
                case STATE_HELP_MENU:
                    drawHelpMenu(g);
                    break;
                case STATE_INTRO_TEXT:
                    drawStoryPage(g);
                    break;
                case STATE_STORY_TEXT:
                    drawTextScreen(g, introText, false);
                    break;
                case STATE_ABOUT_TEXT:
                    drawTextScreen(g, aboutText, false);
                    break;
                case STATE_SETTINGS:
                    drawSettings(g);
                    break;
                case STATE_GAME_OVER:
                    drawGameOver(g);
                    break;
                case STATE_NEXT_LEVEL:
                    startLevel(g);
                    break;
                case STATE_PAUSE:
                    drawPauseMenu(g);
                    break;
                case STATE_LEVEL_CLEAR:
                    drawLevelComplete(g);
                    break;
                case STATE_NO_SAVE:
                    drawNoSaveScreen(g);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * One frame of play. The map scroll advances elapsedTicks before movement, ship drawing and
     * shots. Waves whose start tick has passed then draw, fire, hand out bonuses, take hits and
     * check the ship. The stage ends when the final wave's first actor has 0 hit points.
     */
    void drawGame(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Marks that a game has been shown, and makes back keys return to previousState rather
        // than to the menu.
        hasSave = true;
        inMainMenu = false;

        drawScrollingMap(g, stage);
        movePlayer();
        drawPlayer(g);
        updateShots(g);
        drawHud(g);
        drawEnemies(g);
        // The bomb is drawn after the enemy animation, so its fragments appear on top of it.
        if (bombActive) {
            drawBomb(g);
        }

        for (int i = 0; i < this.enemies.length; ++i) {
            if (elapsedTicks >= EnemyWave.stageTable[i][0]) {
                // For each wave, drawing comes before the fire, pickup, special, shot-collision
                // and ship-collision calls.
                this.enemies[i].paintBonus(g);
                this.enemies[i].paintAll(g);
                this.enemies[i].checkEnemyFire();
                this.enemies[i].checkBonusPickup(g);
                this.enemies[i].updateSpecial();
                this.enemies[i].collideWithShots();
                this.enemies[i].checkHeroCollision();
            }
        }

        // While the final wave's first actor has hit points left, playStageMusic is called on
        // every frame.
        if (this.enemies[EnemyWave.stageTable.length - 1].actors[0].hitPoints != 0) {
            playStageMusic();
        } else {
            ++endTimer;
            // From the fourth frame after that, the ship flies off the top (shipState 6) and the
            // clear jingle plays. After 30 frames, about 2.5 s at 12 fps, the next stage begins.
            if (endTimer > 3) {
                GameLayout.shipState = 6;
                stopMusic();
                if (soundOn) {
                    try {
                        MusicPlayer.players[6].start();
                    } catch (Exception e) {
                        ;
                    }
                }
            }

            if (endTimer >= 30) {
                // Stages 0 to 3 are played in turn, and finishing stage 3 leads to the completion
                // screen. endTimer is reset on both paths, so every stage end runs its 30 frames.
                endTimer = 0;
                if (stage <= 2) {
                    stage = (byte) (stage + 1);
                    // STATE_NEXT_LEVEL runs startLevel on the next paint.
                    state = STATE_NEXT_LEVEL;
                    drawProjectilesFlag = true;
                } else {
                    state = STATE_LEVEL_CLEAR;
                    drawProjectilesFlag = true;
                }
            }
        }

    }

    /**
     * Stops the clear tune and starts the stage tune once through. Stages 0-3 use players 0-3,
     * stage 4 player 5 and stage 5 player 3. Player errors are ignored.
     */
    void playStageMusic() {
        try {
            MusicPlayer.players[6].stop();
        } catch (Exception e) {
            ;
        }

        if (soundOn) {
            try {
                switch (stage) {
                    case 0:
                        MusicPlayer.players[0].setLoopCount(1);
                        MusicPlayer.players[0].start();
                        break;
                    case 1:
                        MusicPlayer.players[1].setLoopCount(1);
                        MusicPlayer.players[1].start();
                        break;
                    case 2:
                        MusicPlayer.players[2].setLoopCount(1);
                        MusicPlayer.players[2].start();
                        break;
                    case 3:
                        MusicPlayer.players[3].setLoopCount(1);
                        MusicPlayer.players[3].start();
                        break;
                    case 4:
                        MusicPlayer.players[5].setLoopCount(1);
                        MusicPlayer.players[5].start();
                        break;
                    case 5:
                        MusicPlayer.players[3].setLoopCount(1);
                        MusicPlayer.players[3].start();
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                ;
            }
        }

    }

    /**
     * Reads record 1 of store "plane" in the order saveGame writes it: int bombs, one int per
     * weapon level, int weapon type, byte stage, byte GameLayout.lives, int score. An empty
     * store leads to the no-save screen; otherwise the saved stage starts with its intro. On a
     * read error the trace is printed, and fields read before the error keep their new values.
     */
    void loadGame() {
        RecordStore store = null;
        ByteArrayInputStream in = null;
        DataInputStream data = null;

        try {
            store = RecordStore.openRecordStore("plane", true);
            // An empty store changes nothing but the state, which shows the no-save screen.
            if (store.getNumRecords() == 0) {
                state = STATE_NO_SAVE;
            } else {
                try {
                    MusicPlayer.players[5].stop();
                } catch (Exception e) {
                    ;
                }

                // Record ids start at 1, so this reads the record saveGame added first.
                byte[] record = store.getRecord(1);
                in = new ByteArrayInputStream(record);
                data = new DataInputStream(in);
                bombCount = data.readInt();

                int i;
                for (i = 0; i < weaponLevels.length; ++i) {
                    weaponLevels[i] = data.readInt();
                }

                weaponType = data.readInt();
                stage = data.readByte();
                GameLayout.lives = data.readByte();
                score = data.readInt();
                // The saved stage then goes through its intro. needsReload, set by keyPressed
                // after this call, loads its images first.
                state = STATE_LEVEL_START;
                timeLimit = 2500;
                elapsedTicks = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The store and both streams are closed in finally, and any close error is ignored.
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreNotOpenException e) {
                    ;
                } catch (RecordStoreException e) {
                    ;
                }
            }

            if (data != null) {
                try {
                    data.close();
                } catch (IOException e) {
                    ;
                }
            }

            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ;
                }
            }

        }

    }

    /**
     * Frame loop: repaint and serviceRepaints finish a paint, then the thread yields in a busy
     * wait until 1000 / frameRate ms have passed since the frame began. Any exception ends the
     * loop and the thread.
     */
    public void run() {
        while (true) {
            try {
                long start = System.currentTimeMillis();
                this.repaint();
                this.serviceRepaints();

                // For example, a paint taking 30 ms leaves 53 ms of yielding, and a paint longer
                // than 83 ms starts the next frame at once.
                while (System.currentTimeMillis() - start < 1000 / frameRate) {
                    Thread.yield();
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * With three weapon levels the record is 26 bytes: 4 bombs + 12 levels + 4 type + 1 stage + 1
     * GameLayout.lives + 4 score. loadGame reads it in the same order, so the two must change
     * together. The first save adds record 1, and later saves overwrite it.
     */
    void saveGame() {
        // The values are copied into the saved statics before they are written.
        savedBombs = bombCount;

        int i;
        for (i = 0; i < weaponLevels.length; ++i) {
            savedWeapons[i] = weaponLevels[i];
        }

        savedWeaponType = weaponType;
        savedStage = stage;
        savedLives = GameLayout.lives;
        savedScore = score;

        try {
            RecordStore store = RecordStore.openRecordStore("plane", true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(savedBombs);

            for (int j = 0; j < weaponLevels.length; ++j) {
                data.writeInt(savedWeapons[j]);
            }

            data.writeInt(savedWeaponType);
            data.writeByte(savedStage);
            data.writeByte(savedLives);
            data.writeInt(savedScore);
            byte[] record = out.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the region at srcX, srcY of img at destX, destY by clipping to the destination
     * rectangle and drawing the whole image shifted by the source offset. For example, source (49,
     * 0) drawn at (10, 20) places the image at (-39, 20). Afterwards the clip is reset to the
     * whole screen, replacing any clip the caller had set.
     */
    static void drawImageRegion(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int regionWidth, int regionHeight) {
        g.setClip(destX, destY, regionWidth, regionHeight);
        g.clipRect(destX, destY, regionWidth, regionHeight);
        g.drawImage(img, destX - srcX, destY - srcY, 0);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // 逐列水平翻转绘制图像区域
    static void drawMirroredImage(Graphics g, Image img, int destX, int destY, int srcX, int srcY, int regionWidth, int regionHeight) {
        int oldMaxX = g.getClipWidth();
        int oldMaxY = g.getClipHeight();

        for (int i = 0; i < regionWidth; ++i) {
            g.setClip(destX + i, destY, 1, regionHeight);
            g.drawImage(img, destX + i - srcX - regionWidth + i + 1, destY - srcY, 0);
        }

        // Restores the clip width and height saved before the loop, at origin (0, 0).
        g.setClip(0, 0, oldMaxX, oldMaxY);
    }

    /**
     * After start-up, resumes the menu tune or the stage tune when the canvas is shown again. The
     * state stays where hideNotify left it, on the pause menu.
     */
    protected void showNotify() {
        if (!firstStart) {
            if (inMainMenu) {
                try {
                    MusicPlayer.players[5].start();
                } catch (Exception e) {
                    ;
                }
            } else {
                playStageMusic();
            }

        }
    }

    /**
     * Stops the tune for the current stage using the same stage-to-player mapping as
     * playStageMusic. It also sets musicPending, so the next jingle screen may start its tune.
     */
    void stopMusic() {
        try {
            musicPending = true;
            switch (stage) {
                case 0:
                    MusicPlayer.players[0].stop();
                    break;
                case 1:
                    MusicPlayer.players[1].stop();
                    break;
                case 2:
                    MusicPlayer.players[2].stop();
                    break;
                case 3:
                    MusicPlayer.players[3].stop();
                    break;
                case 4:
                    MusicPlayer.players[5].stop();
                    break;
                case 5:
                    MusicPlayer.players[3].stop();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            ;
        }

    }

}
