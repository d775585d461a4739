/*
 * Calls private methods of the running game's classes (GameCanvas, EnemyWave2, EnemyWave) through
 * Phone's reflection helpers, with inputs picked so each result can be worked by hand. Tests that
 * touch play state begin with newGame; the pure helpers need only start. Waves under test are
 * built with newWave, and hit, pickUp and move each set up one case and run one game method on it.
 * Tests that change shared fields, such as stage or the wrapped text, put them back before they
 * end.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** The rules that play rests on, called on the running game's own classes. */
public class RulesTest extends Phone {

    /** A wave of one enemy of the given type, entering from side with the given behaviour. */
    static Object newWave(int type, int side, int behaviour, int bullets) throws Exception {
        // Uses the first declared constructor and assumes it takes these ten arguments; the fourth
        // is the number of actors, as the three-actor row below shows.
        return type("EnemyWave2").getDeclaredConstructors()[0].newInstance(1, 1, type, 1, side, canvas, behaviour, bullets, 0, 0);
    }

    /** A Random whose nextInt always gives n, so a random pick is known. */
    static java.util.Random always(final int n) {
        // Only nextInt() is overridden; the other Random methods keep their usual behaviour.
        return new java.util.Random() {
            public int nextInt() {
                return n;
            }
        };
    }

    static int[] ints(Object value) {
        return (int[]) value;
    }

    @Test
    public void wrapTextBreaksAtTheWidthAndAtCarets() throws Exception {
        start();
        set("GameCanvas", "lineCount", 0);
        // The width of three 'a's, so each wrapped line holds at most three of them.
        int width = ((Font) get("GameCanvas", "smallFont")).stringWidth("aaa");
        // Expected: the six a's split into two full lines at the width, the doubled caret gives an
        // empty line, then "aa"; four lines in all.
        call("GameCanvas", "wrapText", "aaaaaa^^aa^aa", width);
        String[] lines = (String[]) get("GameCanvas", "textLines");
        assertEquals(4, num("GameCanvas", "lineCount"));
        assertArrayEquals(new String[]{"aaa", "aaa", "", "aa", null}, java.util.Arrays.copyOf(lines, 5));
        // Clears the lines and the count so that later text screens start empty.
        lines[0] = lines[1] = lines[2] = lines[3] = null;
        set("GameCanvas", "lineCount", 0);
    }

    @Test
    public void splitDigitsMostSignificantFirst() throws Exception {
        start();
        // GameCanvas gives one digit per element, most significant first, and keeps zeros, as
        // 10000 shows.
        assertArrayEquals(new int[]{4, 0, 9, 6}, ints(call("GameCanvas", "splitDigits", 4096)));
        assertArrayEquals(new int[]{1, 2, 3, 4, 5, 6}, ints(call("GameCanvas", "splitDigits", 123456)));
        assertArrayEquals(new int[]{1, 0, 0, 0, 0}, ints(call("GameCanvas", "splitDigits", 10000)));
        assertArrayEquals(new int[]{7}, ints(call("GameCanvas", "splitDigits", 7)));
        // EnemyWave2 keeps the last three digits separate and leaves everything in front as one
        // element: 12345 gives 12 followed by 3, 4, 5.
        assertArrayEquals(new int[]{12, 3, 4, 5}, ints(call("EnemyWave2", "splitDigits", 12345)));
        assertArrayEquals(new int[]{3, 4, 5}, ints(call("EnemyWave2", "splitDigits", 345)));
        assertArrayEquals(new int[]{4, 2}, ints(call("EnemyWave2", "splitDigits", 42)));
    }

    @Test
    public void rectsOverlapWhenACornerLiesInTheOther() throws Exception {
        start();
        // Arguments are two boxes, each x, y, width, height. In these cases the left or top edge
        // counts as inside and x + width does not: x 10 falls outside a 10-wide box at 0, yet (10,
        // 10) lies inside a box that starts there.
        assertTrue((Boolean) call("GameCanvas", "rectsOverlap", 5, 5, 1, 1, 0, 0, 10, 10));
        assertFalse((Boolean) call("GameCanvas", "rectsOverlap", 10, 5, 1, 1, 0, 0, 10, 10));
        assertTrue((Boolean) call("GameCanvas", "rectsOverlap", 0, 0, 10, 10, 10, 10, 5, 5));
        // A horizontal and a vertical bar cross here, but neither has a corner inside the other,
        // so the result is false.
        assertFalse((Boolean) call("GameCanvas", "rectsOverlap", 0, 5, 20, 2, 5, 0, 2, 20));
    }

    @Test
    public void velocityHeadsForTheTargetAlongTheLongerAxis() throws Exception {
        start();
        // Arguments are the start x and y, the speeds and the target x and y. The longer axis gets
        // the full speed and the other is scaled: target (60, 20) gives 6 on x and 20 * 6 / 60 = 2
        // on y.
        assertArrayEquals(new int[]{6, 2}, ints(call("EnemyWave2", "computeVelocity", 0, 0, 6, 6, 60, 20)));
        assertArrayEquals(new int[]{-6, 2}, ints(call("EnemyWave2", "computeVelocity", 0, 0, 6, 6, -60, 20)));
        assertArrayEquals(new int[]{0, 6}, ints(call("EnemyWave2", "computeVelocity", 0, 0, 4, 6, 0, -50)));
        assertArrayEquals(new int[]{2, 6}, ints(call("EnemyWave2", "computeVelocity", 0, 0, 0, 0, 10, 30)));
        assertArrayEquals(new int[]{6, 1}, ints(call("EnemyWave2", "computeVelocity", 0, 0, 6, 6, 3, 1)));
        assertArrayEquals(new int[]{9, 3}, ints(call("EnemyWave2", "computeStep", 100, 40, 10, 10, 10)));
        assertArrayEquals(new int[]{3, 3}, ints(call("EnemyWave2", "computeStep", 12, 12, 10, 10, 10)));
    }

    @Test
    public void saveRecordHoldsItsFieldsInOrder() throws Exception {
        // Field values are picked so that each one is distinct in the record.
        newGame();
        set("GameCanvas", "bombCount", 2);
        set("GameCanvas", "weaponLevels", new int[]{1, 2, 3});
        set("GameCanvas", "weaponType", 2);
        set("GameCanvas", "stage", 3);
        set("GameLayout", "lives", 5);
        set("GameCanvas", "score", 70000);
        call(canvas, "saveGame");
        set("GameCanvas", "stage", 0);
        RecordStore store = RecordStore.openRecordStore("plane", false);
        byte[] record = store.getRecord(1);
        store.closeRecordStore();
        // 26 bytes: five ints (bombCount, three weapon levels, weaponType) make 20, then stage and
        // lives take 1 byte each, and the score takes 4.
        assertEquals(26, record.length);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(record));
        assertEquals(2, in.readInt());
        assertEquals(1, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(2, in.readInt());
        assertEquals(3, in.readByte());
        assertEquals(5, in.readByte());
        assertEquals(70000, in.readInt());
    }

    @Test
    public void everyShippedStageMapLoads() throws Exception {
        start();
        // Clearing levelMap first means each stage's map is built again; all four stages give 64
        // rows of 11.
        for (int stage = 0; stage < 4; stage++) {
            set("GameCanvas", "stage", stage);
            set(canvas, "levelMap", null);
            call(canvas, "loadLevelMap");
            assertEquals(11, num(canvas, "mapCols"));
            byte[][] map = (byte[][]) get(canvas, "levelMap");
            assertEquals(64, map.length);
            assertEquals(11, map[63].length);
        }
        set("GameCanvas", "stage", 0);
    }

    /**
     * Parks every shot slot inactive at 999 with the given weapon and activates slot 0 at the
     * enemy's position plus (dx, dy). It then runs collideWithShots once and returns the hit
     * points lost.
     */
    static int hit(Object wave, Object enemy, int type, int level, int dx, int dy) throws Exception {
        int[][] shots = grid(canvas, "projectiles");
        for (int[] shot : shots) {
            shot[0] = shot[1] = 999;
            shot[2] = 0;
            shot[3] = type;
            shot[4] = level;
        }
        shots[0][0] = num(enemy, "x") + dx;
        shots[0][1] = num(enemy, "y") + dy;
        shots[0][2] = 1;
        int before = num(enemy, "hitPoints");
        call(wave, "collideWithShots");
        return before - num(enemy, "hitPoints");
    }

    @Test
    public void shotsDamageByWeaponTypeAndLevel() throws Exception {
        newGame();
        Object wave = newWave(0, 2, 0, 0);
        Object enemy = actor(wave, 0);
        place(enemy, 50, 50);
        set(enemy, "frameWidth", 31);
        set(enemy, "frameHeight", 23);
        // Rows are {weaponType, level, damage}. For each type, damage grows from 1 to 3 with
        // level: type 1 at levels 0, 2, 4; type 0 at 0, 3, 5; type 2 at 1, 3, 5.
        int[][] damage = {{1, 0, 1}, {1, 2, 2}, {1, 4, 3}, {0, 0, 1}, {0, 3, 2}, {0, 5, 3}, {2, 1, 1}, {2, 3, 2}, {2, 5, 3}};
        for (int[] c : damage) {
            set(enemy, "hitPoints", 10);
            assertEquals("type " + c[0] + " level " + c[1], c[2], hit(wave, enemy, c[0], c[1], 2, 2));
            // A hit sets actorState 2 and uses up the shot.
            assertEquals(2, num(enemy, "actorState"));
            assertEquals(0, grid(canvas, "projectiles")[0][2]);
        }
        set(enemy, "hitPoints", 10);
        int[][] shots = grid(canvas, "projectiles");
        // Slot 0 is a type 2, level 5 shot worth 3 damage, and slot 29 is an inactive type 1 shot,
        // so 10 falls to 7.
        shots[0] = new int[]{52, 52, 1, 2, 5};
        shots[29] = new int[]{999, 999, 0, 1, 0};
        call(wave, "collideWithShots");
        assertEquals("each shot hits with its own weapon, not the last slot's", 7, num(enemy, "hitPoints"));
        set(enemy, "hitPoints", 2);
        // 3 damage against 2 hit points stops at 0 and starts the explosion, state 3.
        hit(wave, enemy, 2, 5, 2, 2);
        assertEquals(0, num(enemy, "hitPoints"));
        assertEquals(3, num(enemy, "actorState"));
        set(enemy, "hitPoints", 5);
        set(enemy, "x", 0);
        assertEquals("only enemies inside the screen are hit", 0, hit(wave, enemy, 1, 0, 2, 2));

        // The boss, type 6, is hit only inside its boxes. Offset (40, 60) misses and (90, 60)
        // lands, and with its weapon level raised to 4 a level 5 shot takes 2.
        Object bigWave = newWave(6, 2, 5, 0);
        Object boss = actor(bigWave, 0);
        place(boss, 20, 50);
        set("GameCanvas", "weaponLevels", new int[3]);
        assertEquals("below the middle box", 0, hit(bigWave, boss, 1, 0, 40, 60));
        assertEquals("in the right box", 1, hit(bigWave, boss, 1, 0, 90, 60));
        ((int[]) get("GameCanvas", "weaponLevels"))[num("GameCanvas", "weaponType")] = 4;
        assertEquals("the boss takes 2 from strong weapons", 2, hit(bigWave, boss, 1, 5, 2, 2));
    }

    @Test
    public void hitsFlashOneFrameAndExplosionsScoreOnTheirLastFrame() throws Exception {
        newGame();
        Object wave = newWave(0, 2, 0, 0);
        Object enemy = actor(wave, 0);
        place(enemy, 50, 50);
        set(enemy, "actorState", 2);
        // State 2, the hit flash, goes back to 1 after one frame.
        call(wave, "animate", graphics(), 0, 0);
        assertEquals(1, num(enemy, "actorState"));
        set(enemy, "actorState", 3);
        set("GameCanvas", "score", 0);
        // The explosion runs five frames without scoring. The sixth adds 25 and puts the actor
        // back in state 0.
        for (int i = 0; i < 5; i++) {
            call(wave, "animate", graphics(), 0, 0);
            assertEquals(0, num("GameCanvas", "score"));
        }
        call(wave, "animate", graphics(), 0, 0);
        assertEquals(25, num("GameCanvas", "score"));
        assertEquals(0, num(enemy, "actorState"));
    }

    /**
     * Puts actor 0's dropped bonus on the ship and checks pickup once.
     */
    static void pickUp(Object wave, int bonus) throws Exception {
        Object last = actor(wave, 0);
        set(last, "bonus", bonus);
        set(last, "bonusDropped", true);
        set(last, "bonusX", num("GameLayout", "shipX"));
        set(last, "bonusY", num("GameLayout", "shipY"));
        call(wave, "checkBonusPickup", graphics());
    }

    @Test
    public void bonusesRewardUpToTheirLimitsThenScore() throws Exception {
        newGame();
        Object wave = newWave(0, 2, 0, 0);
        // The array becomes the game's own, so its changes are visible through levels.
        int[] levels = {0, 4, 3};
        set("GameCanvas", "weaponLevels", levels);
        set("GameCanvas", "score", 0);
        set("GameCanvas", "bombCount", 3);
        // Bonuses 1 to 3 each raise one weapon level, giving {1, 5, 4}.
        pickUp(wave, 1);
        pickUp(wave, 2);
        pickUp(wave, 3);
        assertArrayEquals(new int[]{1, 5, 4}, levels);
        assertEquals(4, num("GameCanvas", "bombCount"));
        assertEquals(0, num("GameCanvas", "score"));
        // Now level 0 and level 1 are at 5 and level 2 at 4, their limits, so each of the three
        // pickups adds 1000 instead: 3000.
        levels[0] = 5;
        pickUp(wave, 1);
        pickUp(wave, 2);
        pickUp(wave, 3);
        assertArrayEquals(new int[]{5, 5, 4}, levels);
        assertEquals(3000, num("GameCanvas", "score"));
        assertEquals(5, num("GameCanvas", "bombCount"));
        // Bonuses 4 to 6 give one more bomb, one more life (6 to 7) and 1000 more points.
        pickUp(wave, 4);
        pickUp(wave, 5);
        pickUp(wave, 6);
        assertEquals(6, num("GameCanvas", "bombCount"));
        assertEquals(7, num("GameLayout", "lives"));
        assertEquals(4000, num("GameCanvas", "score"));
        // The bonus has been taken, so checking again adds nothing.
        call(wave, "checkBonusPickup", graphics());
        assertEquals("a bonus is taken once", 4000, num("GameCanvas", "score"));
    }

    /**
     * Places actor 0, runs assignBehavior with 4, and returns its move code and velocities; the 4
     * shows up as the plus or minus 4 velocities.
     */
    static int[] move(Object wave, int behaviour, int x, int y) throws Exception {
        Object enemy = actor(wave, 0);
        place(enemy, x, y);
        call(wave, "assignBehavior", behaviour, 4);
        return new int[]{num(enemy, "move"), num(enemy, "velocityX"), num(enemy, "velocityY")};
    }

    @Test
    public void behavioursChooseMovesByTheSideEnemiesEnterFrom() throws Exception {
        newGame();
        Object left = newWave(0, 0, 0, 0), right = newWave(0, 1, 0, 0), top = newWave(0, 2, 0, 0);
        // Behaviour 0 keeps entering: move 1 to the right, 0 to the left, 2 down.
        assertArrayEquals(new int[]{1, 4, 0}, move(left, 0, -20, 50));
        assertArrayEquals(new int[]{0, -4, 0}, move(right, 0, 190, 50));
        assertArrayEquals(new int[]{2, 0, 4}, move(top, 0, 50, -20));

        // Behaviour 2 keeps entering near its side but turns diagonally down further in: (4, 4) at
        // x 20 from the left, (-4, 4) at x 100 from the right.
        assertArrayEquals(new int[]{1, 4, 0}, move(left, 2, 5, 50));
        assertArrayEquals(new int[]{5, 4, 4}, move(left, 2, 20, 50));
        assertArrayEquals(new int[]{0, -4, 0}, move(right, 2, 170, 50));
        assertArrayEquals(new int[]{6, -4, 4}, move(right, 2, 100, 50));

        // Behaviour 4 turns diagonally up instead: move 7 with (4, -4) and move 8 with (-4, -4).
        assertArrayEquals(new int[]{1, 4, 0}, move(left, 4, -20, 50));
        assertArrayEquals(new int[]{7, 4, -4}, move(left, 4, 0, 50));
        assertArrayEquals(new int[]{0, -4, 0}, move(right, 4, 176, 50));
        assertArrayEquals(new int[]{8, -4, -4}, move(right, 4, 100, 50));

        Object homing = newWave(0, 0, 3, 0);
        // Behaviour 3 enters at x 5 and x 10 and homes at x 20.
        assertEquals(1, move(homing, 3, 5, 50)[0]);
        assertEquals(1, move(homing, 3, 10, 50)[0]);
        assertEquals("once in, it homes on the ship", 4, move(homing, 3, 20, 50)[0]);

        Object waiting = newWave(0, 2, 1, 0);
        // Behaviour 1 moves down at y 40 and on the first call at y 60. The next three calls hold
        // it still, and the call after that makes it home.
        assertEquals(2, move(waiting, 1, 50, 40)[0]);
        assertEquals(2, move(waiting, 1, 50, 60)[0]);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(new int[]{3, 0, 0}, move(waiting, 1, 50, 60));
        }
        assertEquals(4, move(waiting, 1, 50, 60)[0]);

        // A row of three. always(2) picks index 2, so after five calls only that actor homes,
        // starting from its x of 40.
        Object row = type("EnemyWave2").getDeclaredConstructors()[0].newInstance(123, 111, 0, 3, 0, canvas, 0, 0, 0, 0);
        set(row, "random", always(2));
        place(actor(row, 0), 100, 50);
        place(actor(row, 1), 70, 50);
        place(actor(row, 2), 40, 50);
        for (int i = 0; i < 5; i++) {
            call(row, "assignBehavior", 1, 4);
        }
        assertEquals("the others go on the way they came in", 1, num(actor(row, 0), "move"));
        assertEquals(1, num(actor(row, 1), "move"));
        assertEquals("the picked enemy homes from where it waited", 4, num(actor(row, 2), "move"));
        assertEquals(40, num(actor(row, 2), "homingX"));

        Object boss = newWave(6, 2, 5, 0);
        // The boss's behaviour 5 moves down at first.
        assertEquals(2, move(boss, 5, 50, 0)[0]);
    }

    @Test
    public void enemiesFireFromWhereTheyAreUntilTheyAreGone() throws Exception {
        newGame();
        Object wave = newWave(6, 2, 5, 1);
        Object boss = actor(wave, 0);
        place(boss, 40, 30);
        // Spawn points are offsets from the boss at (40, 30): the bullet at (+57, +76 - 30), bombs
        // at (+9, +71), back bombs at (+114 - 15, +71), each active.
        call(boss, "spawnEntities", graphics());
        int[][] bullets = grid(boss, "bullets"), bombs = grid(boss, "bombs"), backBombs = grid(boss, "backBombs");
        assertArrayEquals(new int[]{40 + 57, 30 + 76 - 30}, java.util.Arrays.copyOf(bullets[0], 2));
        assertArrayEquals(new int[]{40 + 9, 30 + 71, 1}, bombs[0]);
        assertArrayEquals(new int[]{40 + 114 - 15, 30 + 71, 1}, backBombs[0]);

        set(boss, "actorState", 0);
        call(wave, "animate", graphics(), 6, 0);
        bullets[0][2] = bombs[0][2] = backBombs[0][2] = 0;
        set(boss, "lastSpawnTime", 0L);
        set(boss, "lastMissileTime", 0L);
        set(boss, "lastBackMissileTime", 0L);
        call(wave, "paintAll", graphics());
        assertEquals(0, bullets[0][2] + bombs[0][2] + backBombs[0][2]);

        // With pattern 1 and always(1) in r, bullet index 1 is the one that homes, as the
        // assertions show.
        Object shooter = actor(newWave(0, 2, 0, 3), 0);
        set(shooter, "pattern", 1);
        set(shooter, "r", always(1));
        int[][] shots = grid(shooter, "bullets"), from = grid(shooter, "bulletStarts"), to = grid(shooter, "bulletTargets");
        for (int i = 0; i < 3; i++) {
            shots[i] = new int[]{50, 50, 1, 0};
            from[i] = new int[]{50, 50, 1};
            to[i] = new int[]{150, 150};
        }
        call(shooter, "drawEntities", graphics());
        call(shooter, "drawEntities", graphics());
        // The straight speed comes from speedTable row 0 at the shooter's bulletType.
        int speed = ((byte[][]) get("EnemyWave", "speedTable"))[0][num(shooter, "bulletType")];
        int[] step = ints(call("EnemyWave2", "computeVelocity", 50, 50, speed, speed, 150, 150));
        // Two drawEntities calls move bullet 1 two computeVelocity steps toward (150, 150), while
        // the others fall 2 * speed straight down.
        assertArrayEquals("one picked bullet homes, one step a frame", new int[]{50 + 2 * step[0], 50 + 2 * step[1], 1, 0}, shots[1]);
        assertArrayEquals("the others fall", new int[]{50, 50 + 2 * speed, 1, 0}, shots[0]);
        assertArrayEquals(new int[]{50, 50 + 2 * speed, 1, 0}, shots[2]);
    }
}
