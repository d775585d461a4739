/*
 * Plays the shared game from Phone through its keys and painted frames, then checks its static
 * fields, screen pixels and music players. Most tests begin with menu or newGame, so whatever an
 * earlier test left behind is overwritten. Many also write fields directly, such as elapsedTicks,
 * an enemy's position or its hit points, so that the case under test comes up without playing up
 * to it. Menu items are reached by cursor moves from item 0: one UP reaches exit (5), two reach
 * about (4), three reach help (3), two DOWN reach settings (2) and one DOWN reaches continue (1).
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.microemu.MIDletBridge;
import org.junit.Test;

/** One test for each thing the game offers, played through the running game. */
public class PlayTest extends Phone {
    /**
     * Colours compare against pixel, which returns 0xRRGGBB; KUANG is the yellow that marks the
     * selected weapon slot on the HUD.
     */
    static final int WHITE = 0xffffff, KUANG = 0xffff00;

    static boolean started(int track) throws Exception {
        // track indexes MusicPlayer.players.
        return player(track).getState() == Player.STARTED;
    }

    static int activeShots() throws Exception {
        int n = 0;
        // Column 2 of each projectile row is its active flag, 1 or 0, so the sum is the number of
        // live shots.
        for (int[] shot : grid(canvas, "projectiles")) {
            n += shot[2];
        }
        return n;
    }

    @Test
    public void startShowsTheLogosThenTheMenuWithItsTrack() throws Exception {
        // If an earlier test already launched the game, start returns at once and these checks
        // read the values recorded during that first launch.
        start();
        assertTrue(logosLoaded);
        // The wide window allows for a slow emulator start.
        assertTrue("logos take about 3 s, took " + millisToMenu, millisToMenu > 2500 && millisToMenu < 15000);
        assertEquals(Player.STARTED, menuTrackState);
    }

    @Test
    public void mainMenuCyclesSixItemsAndOpensOne() throws Exception {
        menu();
        // This is the array that menu() installed; the game updates it in place, so reading
        // cursor[0] after each tap sees the change.
        int[] cursor = (int[]) get(canvas, "menuCursors");
        // UP from item 0 wraps to 5, the last of six items, and DOWN wraps back to 0.
        tap(UP);
        assertEquals(5, cursor[0]);
        tap(DOWN);
        assertEquals(0, cursor[0]);
        // '8' moves like DOWN and '2' like UP: two presses of '8' give 2, then '2' and '8' return
        // to 2, and '5' opens item 2, settings.
        tap('8');
        tap('8');
        assertEquals(2, cursor[0]);
        tap('2');
        tap('8');
        tap('5');
        assertEquals(SETTINGS, state());
    }

    @Test
    public void newGameShowsTheStageIntroThenPlaysWithSixLives() throws Exception {
        menu();
        tap(FIRE);
        // The state changes inside the key handler, before any frame is painted.
        assertEquals(LEVEL_START, state());
        assertEquals(0, num("GameCanvas", "stage"));
        frames(1);
        boolean title = false;
        // Looks for a green pixel in the band x 40..135, y 90..111: red and blue must be zero and
        // the value at least 0x8000, which means green is at least 0x80.
        for (int x = 40; x < 136; x++) {
            for (int y = 90; y < 112; y++) {
                title |= pixel(x, y) >= 0x8000 && (pixel(x, y) & 0xff00ff) == 0;
            }
        }
        assertTrue("the stage title is drawn in green", title);
        framesUntil(PLAYING, 40);
        assertEquals(PLAYING, state());
        // A new game starts with 6 lives, 3 bombs and no score.
        assertEquals(6, num("GameLayout", "lives"));
        assertEquals(3, num("GameCanvas", "bombCount"));
        assertEquals(0, num("GameCanvas", "score"));
        assertEquals(64, ((byte[][]) get(canvas, "levelMap")).length);
        // There is one wave object for each row of EnemyWave's stageTable.
        assertEquals(((int[][]) get("EnemyWave", "stageTable")).length, ((Object[]) get(canvas, "enemies")).length);
    }

    @Test
    public void shipFliesOneStepAFrameInsideTheScreen() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        // Each frame moves the ship 12 px. After 10 more frames it has reached the left edge at 0,
        // and to the right it stops at 176 - 34 = 142.
        int x = num("GameLayout", "shipX");
        press(LEFT);
        frames(1);
        assertEquals(x - 12, num("GameLayout", "shipX"));
        frames(10);
        assertEquals(0, num("GameLayout", "shipX"));
        release(LEFT);
        press('6');
        frames(20);
        assertEquals(176 - 34, num("GameLayout", "shipX"));
        release('6');
        // After release, two more frames leave x unchanged, so the ship does not drift.
        frames(2);
        assertEquals(176 - 34, num("GameLayout", "shipX"));
        // '2' moves up to y 0, and DOWN moves down to 220 - 27 = 193.
        press('2');
        frames(20);
        assertEquals(0, num("GameLayout", "shipY"));
        release('2');
        press(DOWN);
        frames(20);
        assertEquals(220 - 27, num("GameLayout", "shipY"));
    }

    @Test
    public void shotsHitAnEnemyWhoseExplosionScoresOnTheHud() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", 20);
        // With 2 hit points, the first shot that lands leaves 1 and the second leaves 0.
        Object enemy = actor(wave(0), 0);
        place(enemy, 71, 100);
        set(enemy, "hitPoints", 2);
        // A row inside the bottom HUD line: lineHeight up from the bottom, then 4 px down.
        int y = 220 - num("GameCanvas", "lineHeight") + 4;
        for (int i = 0; i < 20 && num(enemy, "hitPoints") == 2; i++) {
            frames(1);
        }
        assertEquals(1, num(enemy, "hitPoints"));
        // The first score digit covers x 10; x 18 is where a second digit would go, blank while
        // the score is 0.
        assertEquals(WHITE, pixel(10, y));
        assertNotEquals("score 0 has one digit", WHITE, pixel(18, y));
        // The score changes only once the explosion has played out, so frames keep coming until it
        // moves; each enemy is worth 25.
        for (int i = 0; i < 20 && num("GameCanvas", "score") == 0; i++) {
            frames(1);
        }
        assertEquals(0, num(enemy, "hitPoints"));
        assertEquals(25, num("GameCanvas", "score"));
        frames(1);
        assertEquals("the second digit shows", WHITE, pixel(18, y));
    }

    @Test
    public void withAutoFireOffTheFireKeyFiresWhileHeld() throws Exception {
        menu();
        // Two DOWNs reach settings. menu() set settingsRow 1, so RIGHT there turns the auto-fire
        // option off, and SOFT_RIGHT returns to the menu and copies it into the static autoFire.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        frames(1);
        tap(RIGHT);
        frames(1);
        tap(SOFT_RIGHT);
        frames(1);
        assertEquals(MENU, state());
        assertFalse((Boolean) get("GameCanvas", "autoFire"));
        // Two UPs bring the cursor back to item 0, a new game.
        tap(UP);
        tap(UP);
        tap(FIRE);
        framesUntil(PLAYING, 40);
        set("GameCanvas", "elapsedTicks", -1000);
        // With auto-fire off, no shot appears while no key is held.
        frames(5);
        assertEquals(0, activeShots());
        // Holding '5' for one frame fires one shot.
        press('5');
        frames(1);
        assertEquals(1, activeShots());
        release('5');
        // After release, lastShotLeft stays the same for 15 frames, so no further shot is fired.
        long last = (Long) get(canvas, "lastShotLeft");
        frames(15);
        assertEquals(last, get(canvas, "lastShotLeft"));
    }

    @Test
    public void starCyclesWeaponsAndMovesTheHudFrame() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        // Maps weaponIndex to weaponType: index 0 is type 1, 1 is 2, 2 is 0. Four passes wrap once
        // around the three weapons.
        int[] types = {1, 2, 0};
        for (int i = 0; i < 4; i++) {
            int index = num(canvas, "weaponIndex");
            assertEquals(types[index], num("GameCanvas", "weaponType"));
            frames(1);
            // The HUD slots are 12 px wide and start at 176 - 36 - 3 = 137; adding 6 gives each
            // slot's middle, so index 1 is checked at x 155, row 9.
            assertEquals(KUANG, pixel(176 - 36 - 3 + 12 * index + 6, 9));
            assertNotEquals(KUANG, pixel(176 - 36 - 3 + 12 * ((index + 1) % 3) + 6, 9));
            // '*' advances weaponIndex modulo 3.
            tap('*');
            assertEquals((index + 1) % 3, num(canvas, "weaponIndex"));
        }
    }

    @Test
    public void bombSpendsOneAndHurtsEveryEnemyOnScreen() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", 20);
        frames(1);
        // One enemy with 10 hit points, one with 3, and one placed above the screen at y -40.
        Object strong = actor(wave(0), 0), weak = actor(wave(0), 1), outside = actor(wave(0), 2);
        place(strong, 20, 40);
        set(strong, "hitPoints", 10);
        place(weak, 120, 40);
        set(weak, "hitPoints", 3);
        place(outside, 60, -40);
        // The bomb takes one of the 3 bombs and 5 hit points from each on-screen enemy. It leaves
        // the weak one at 0 in actorState 3 and the enemy above the screen at 1.
        tap('0');
        frames(2);
        assertEquals(2, num("GameCanvas", "bombCount"));
        assertEquals(5, num(strong, "hitPoints"));
        assertEquals(0, num(weak, "hitPoints"));
        assertEquals(3, num(weak, "actorState"));
        assertEquals(1, num(outside, "hitPoints"));
        int[][] fragments = grid(canvas, "fragments");
        // Fragment 0 moves 30 px left on each frame.
        int left = fragments[0][0];
        frames(1);
        assertEquals(left - 30, fragments[0][0]);
        frames(10);
        // Within 11 frames the bomb is over; with no bombs left, '0' does not start one.
        assertFalse((Boolean) get(canvas, "bombActive"));
        set("GameCanvas", "bombCount", 0);
        tap('0');
        assertFalse((Boolean) get(canvas, "bombActive"));
    }

    @Test
    public void wavesStartOnTimeFireAndCostLivesUntilGameOver() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", 68);
        Object second = actor(wave(1), 0);
        frames(1);
        assertEquals(-30, num(second, "y"));
        frames(1);
        assertEquals(-26, num(second, "y"));
        Object shooter = actor(wave(0), 0);
        // Once on screen the shooter fires, and its bullet starts 15 px right of its x.
        place(shooter, 60, 40);
        frames(1);
        int[][] bullets = grid(shooter, "bullets");
        assertEquals(1, bullets[0][2]);
        assertEquals(num(shooter, "x") + 15, bullets[0][0]);
        // Moving the bullet onto the ship puts shipState at 5 on the next frame. Six frames later
        // one life is gone, the bombs are at 3 and respawnBlink is on.
        bullets[0][0] = num("GameLayout", "shipX") + 12;
        bullets[0][1] = num("GameLayout", "shipY") - 4;
        frames(1);
        assertEquals(5, num("GameLayout", "shipState"));
        frames(6);
        assertEquals(5, num("GameLayout", "lives"));
        assertEquals(3, num("GameCanvas", "bombCount"));
        assertTrue((Boolean) get("GameCanvas", "respawnBlink"));
        set("GameLayout", "lives", 0);
        set("GameCanvas", "respawnBlink", false);
        place(actor(wave(0), 2), num("GameLayout", "shipX"), num("GameLayout", "shipY"));
        frames(7);
        assertEquals(GAME_OVER, state());
    }

    @Test
    public void theLastEnemyOfAWaveDropsItsBonusOnce() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", 70);
        // Actor 3, the last of wave 1, is set exploding with the wave's frame reset, so its bonus
        // drops during the next 6 frames.
        Object last = actor(wave(1), 3);
        place(last, 10, 60);
        set(last, "actorState", 3);
        set(wave(1), "frame", 0);
        frames(6);
        assertTrue((Boolean) get(last, "bonusDropped"));
        assertEquals("the bonus falls 4 px a frame", 64, num(last, "bonusY"));
        set("GameLayout", "shipX", 10);
        set("GameLayout", "shipY", 70);
        frames(5);
        assertEquals(1, ((int[]) get("GameCanvas", "weaponLevels"))[2]);
        frames(5);
        assertEquals(1, ((int[]) get("GameCanvas", "weaponLevels"))[2]);
    }

    /**
     * Sets the boss's hit points to 0 (actor 0 of the last wave). For 29 frames the state stays
     * PLAYING, shipState is 0 for frames 1 to 3 and 6 from frame 4, and track 6 plays from frame
     * 4. The 30th frame must reach after.
     */
    static void killBossAndCountFrames(byte after) throws Exception {
        Object[] waves = (Object[]) get(canvas, "enemies");
        set(actor(waves[waves.length - 1], 0), "hitPoints", 0);
        for (int i = 1; i < 30; i++) {
            frames(1);
            assertEquals(PLAYING, state());
            assertEquals(i > 3 ? 6 : 0, num("GameLayout", "shipState"));
            assertEquals(i > 3, started(6));
        }
        frames(1);
        assertEquals(after, state());
    }

    @Test
    public void killingTheBossClearsTheStageAndTheFourthEndsTheGame() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        set("GameCanvas", "scrollY", 760);
        // Reaching NEXT_LEVEL also moves stage on by one.
        killBossAndCountFrames(NEXT_LEVEL);
        assertEquals("the map has scrolled to its top", 0, num("GameCanvas", "scrollSpeed"));
        assertEquals(1, num("GameCanvas", "stage"));
        frames(1);
        assertEquals(LEVEL_START, state());
        framesUntil(PLAYING, 40);
        frames(1);
        int scrollY = num("GameCanvas", "scrollY");
        frames(2);
        assertTrue("the next map scrolls", num("GameCanvas", "scrollY") > scrollY);
        // In the second stage track 1 plays and track 6 has stopped.
        assertTrue(started(1));
        assertFalse(started(6));
        set("GameCanvas", "elapsedTicks", -1000);
        killBossAndCountFrames(NEXT_LEVEL);
        assertEquals(2, num("GameCanvas", "stage"));
        frames(1);
        framesUntil(PLAYING, 40);
        frames(1);
        set("GameCanvas", "stage", 3);
        set("GameCanvas", "elapsedTicks", -1000);
        killBossAndCountFrames(LEVEL_CLEAR);
        frames(1);
        tap(FIRE);
        assertEquals(MENU, state());
        assertEquals(0, num("GameCanvas", "stage"));
    }

    @Test
    public void gameOverScreenRestartsOrReturnsToTheMenu() throws Exception {
        menu();
        set("GameCanvas", "state", GAME_OVER);
        set("GameLayout", "lives", 0);
        frames(1);
        // '5' on game over restarts from stage 0 with 6 lives, and SOFT_RIGHT returns to the menu.
        tap('5');
        assertEquals(LEVEL_START, state());
        assertEquals(6, num("GameLayout", "lives"));
        assertEquals(0, num("GameCanvas", "stage"));
        set("GameCanvas", "state", GAME_OVER);
        frames(1);
        tap(SOFT_RIGHT);
        assertEquals(MENU, state());
    }

    @Test
    public void pauseMenuContinuesOpensHelpAndReturnsToTheMenu() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        // SOFT_LEFT pauses. The pause cursor is set to 0 because the shared game may have left it
        // elsewhere, and item 0 continues play.
        tap(SOFT_LEFT);
        assertEquals(PAUSE, state());
        set(canvas, "pauseCursor", 0);
        frames(1);
        tap(FIRE);
        assertEquals(PLAYING, state());
        tap(SOFT_LEFT);
        // Pause item 2 opens the help text. Leaving it with SOFT_RIGHT goes back to PLAYING, not
        // to the menu.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        assertEquals(STORY_TEXT, state());
        frames(1);
        tap(SOFT_RIGHT);
        frames(1);
        assertEquals(PLAYING, state());
        tap(SOFT_LEFT);
        // The cursor still held 2 from before, so two UPs reach 0. One more wraps to the last
        // item, which returns to the menu.
        tap(UP);
        tap(UP);
        assertEquals(0, num(canvas, "pauseCursor"));
        tap(UP);
        tap(FIRE);
        assertEquals(MENU, state());
    }

    @Test
    public void saveAndContinueRestoreTheGameAndNoSaveSaysSo() throws Exception {
        start();
        try {
            // Removes any save so that continue has nothing to load; a missing store is fine.
            RecordStore.deleteRecordStore("plane");
        } catch (RecordStoreNotFoundException e) {
            // nothing saved yet
        }
        menu();
        // Continue, item 1, with no record shows NO_SAVE.
        tap(DOWN);
        tap(FIRE);
        assertEquals(NO_SAVE, state());
        frames(1);
        tap(SOFT_RIGHT);
        frames(1);
        assertEquals(MENU, state());

        newGame();
        set("GameCanvas", "stage", 2);
        set("GameCanvas", "score", 1234);
        set("GameLayout", "lives", 4);
        set("GameCanvas", "bombCount", 1);
        set("GameCanvas", "weaponLevels", new int[]{1, 2, 3});
        set("GameCanvas", "weaponType", 0);
        // Pause, then item 1 saves. The game keeps PLAYING.
        tap(SOFT_LEFT);
        set(canvas, "pauseCursor", 0);
        tap(DOWN);
        tap(FIRE);
        assertEquals(PLAYING, state());

        menu();
        set("GameCanvas", "stage", 0);
        set("GameCanvas", "score", 0);
        set("GameCanvas", "weaponLevels", new int[3]);
        tap(DOWN);
        tap(FIRE);
        assertEquals(LEVEL_START, state());
        framesUntil(PLAYING, 40);
        assertEquals(2, num("GameCanvas", "stage"));
        assertEquals(1234, num("GameCanvas", "score"));
        assertEquals(4, num("GameLayout", "lives"));
        assertEquals(1, num("GameCanvas", "bombCount"));
        assertEquals(0, num("GameCanvas", "weaponType"));
        assertEquals(3, ((int[]) get("GameCanvas", "weaponLevels"))[2]);
    }

    @Test
    public void settingsSwitchSoundAndAutoFireFromMenuAndPause() throws Exception {
        menu();
        // Opens settings. UP then RIGHT turns sound off on row 0, DOWN then LEFT turns auto-fire
        // off on row 1, and SOFT_RIGHT returns; with sound off the menu track stops.
        tap(DOWN);
        tap(DOWN);
        tap(FIRE);
        frames(1);
        for (int key : new int[]{UP, RIGHT, DOWN, LEFT, SOFT_RIGHT}) {
            tap(key);
            frames(1);
        }
        assertEquals(MENU, state());
        assertFalse((Boolean) get(canvas, "soundOn"));
        assertFalse((Boolean) get(canvas, "autoFireOption"));
        assertFalse(started(5));

        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        tap(SOFT_LEFT);
        set(canvas, "pauseCursor", 3);
        tap(FIRE);
        assertEquals(SETTINGS, state());
        frames(1);
        for (int key : new int[]{LEFT, SOFT_RIGHT}) {
            tap(key);
            frames(1);
        }
        assertEquals(PLAYING, state());
        assertFalse((Boolean) get("GameCanvas", "autoFire"));
    }

    @Test
    public void helpWrapsTheTextIntoPagesAndGoesBack() throws Exception {
        menu();
        // Three UPs from item 0 reach item 3, the help text.
        tap(UP);
        tap(UP);
        tap(UP);
        tap(FIRE);
        assertEquals(STORY_TEXT, state());
        frames(1);
        int lines = num("GameCanvas", "lineCount");
        // More than 16 lines means at least three pages of 8.
        assertTrue(lines > 16);
        assertEquals("[\u6e38\u620f\u7b80\u4ecb]", ((String[]) get("GameCanvas", "textLines"))[0]);
        // DOWN and UP move textScrollIndex by one page.
        tap(DOWN);
        frames(1);
        assertEquals(1, num("GameCanvas", "textScrollIndex"));
        tap(UP);
        frames(1);
        assertEquals(0, num("GameCanvas", "textScrollIndex"));
        // Pressing DOWN once per line is more than enough to reach the end. The index stops at the
        // last page, (lines - 1) / 8; for 20 lines that is 2.
        for (int i = 0; i < lines; i++) {
            tap(DOWN);
            frames(1);
        }
        assertEquals("the last page holds the last line", (lines - 1) / 8, num("GameCanvas", "textScrollIndex"));
        tap(SOFT_RIGHT);
        frames(1);
        assertEquals(MENU, state());
        // Leaving the text screen clears lineCount.
        assertEquals(0, num("GameCanvas", "lineCount"));
    }

    @Test
    public void aboutShowsThePublisherText() throws Exception {
        menu();
        tap(UP);
        tap(UP);
        tap(FIRE);
        assertEquals(ABOUT_TEXT, state());
        frames(1);
        StringBuilder shown = new StringBuilder();
        String[] lines = (String[]) get("GameCanvas", "textLines");
        // The wrapped lines joined back together equal aboutText with its carets removed, so
        // wrapping only splits the text and drops the '^' line breaks.
        for (int i = 0; i < num("GameCanvas", "lineCount"); i++) {
            shown.append(lines[i]);
        }
        assertEquals(((String) get(canvas, "aboutText")).replace("^", ""), shown.toString());
        tap(SOFT_RIGHT);
        frames(1);
        assertEquals(MENU, state());
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        menu();
        tap(UP);
        // Item 5 exits: the midlet's context is gone and the menu track stops. midlet is reset so
        // the next start launches a new game.
        tap(FIRE);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        assertFalse(started(5));
        midlet = null;
    }

    @Test
    public void musicFollowsTheScreensAndSoundOffStopsIt() throws Exception {
        menu();
        assertTrue(started(5));
        // Each screen has its own track: 5 for the menu, 0 for play, 4 for game over.
        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        assertFalse(started(5));
        assertTrue(started(0));
        set("GameCanvas", "state", GAME_OVER);
        frames(1);
        assertFalse(started(0));
        assertTrue(started(4));
        tap(FIRE);
        framesUntil(PLAYING, 40);
        set("GameCanvas", "elapsedTicks", -1000);
        frames(1);
        assertFalse(started(4));
        assertTrue(started(0));
        // Pause item 3 opens settings. UP reaches the sound row, RIGHT turns sound off and
        // SOFT_RIGHT returns; after that none of the tracks 0 to 6 is playing.
        tap(SOFT_LEFT);
        set(canvas, "pauseCursor", 3);
        tap(FIRE);
        frames(1);
        tap(UP);
        frames(1);
        tap(RIGHT);
        frames(1);
        tap(SOFT_RIGHT);
        frames(5);
        assertEquals(PLAYING, state());
        for (int i = 0; i < 7; i++) {
            assertFalse("track " + i, started(i));
        }
    }

    @Test
    public void hidingPausesTheGameAndShowingRestartsItsMusic() throws Exception {
        newGame();
        set("GameCanvas", "elapsedTicks", -1000);
        // Showing the canvas starts track 0. Hiding it pauses the game, keeps PLAYING in
        // previousState and stops the track, and showing it again restarts the track. The test
        // ends with the canvas hidden, so later tests still paint by hand.
        show();
        assertTrue(started(0));
        hide();
        assertEquals(PAUSE, state());
        assertEquals(PLAYING, num("GameCanvas", "previousState"));
        assertFalse(started(0));
        show();
        assertTrue(started(0));
        hide();
        assertEquals(PAUSE, state());
    }
}
