/*
 * Drives GameCanvas through keyPressed, inside the MIDlet that Host runs, checking story texts,
 * movement, gold, combat, area changes, chapter advance and exit. Each test builds a fresh
 * GameCanvas, so chapter, gold and position start over. The MIDlet is shared, and Host.midlet
 * starts a new one after a test makes it exit. The helpers set playerX and playerY directly and
 * write entity rows into the area, so the tests place monsters, gold and people next to the town's
 * start tile (15, 17) instead of searching for them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Plays through the game screen, built as the splash builds it, inside the running MIDlet. */
public class GameCanvasTest {

    private static GameCanvas newGame() throws InterruptedException {
        MysticIslands2MIDlet midlet = Host.midlet();
        // Passes the display and a sample string the way the splash does; lineLength comes from
        // the sample's width.
        return new GameCanvas(midlet, Display.getDisplay(midlet), "\u5bbd");
    }

    /** A new game with its opening texts read. */
    private static GameCanvas playing() throws InterruptedException {
        GameCanvas game = newGame();
        // The constructor queues steps 1 and 10, and while texts wait a key only removes the first
        // one. Two presses therefore empty the queue; KEY_NUM5 has no action of its own.
        game.keyPressed(Canvas.KEY_NUM5);
        game.keyPressed(Canvas.KEY_NUM5);
        return game;
    }

    /** Writes an entity row {x, y, type, [3], [4], [5]} into the area's last empty row. */
    private static byte[] put(GameCanvas game, int x, int y, int type, int b3, int b4, int b5) {
        // Searches upward from the last row for a row of type 0, leaving the generated entities in
        // lower rows as they are.
        int row = game.area.entities.length - 1;
        while (game.area.entities[row][2] != 0) {
            row--;
        }
        byte[] entity = game.area.entities[row];
        entity[0] = (byte) x;
        entity[1] = (byte) y;
        entity[2] = (byte) type;
        entity[3] = (byte) b3;
        entity[4] = (byte) b4;
        entity[5] = (byte) b5;
        return entity;
    }

    /** Puts the player on the tile below the entity and steps up onto it. */
    private static void stepUpOnto(GameCanvas game, byte[] entity) {
        game.playerX = entity[0];
        game.playerY = entity[1] + 1;
        // This only moves the player when no text is queued; otherwise the press just closes a
        // text.
        game.keyPressed(Canvas.KEY_NUM2);
    }

    private static void assertPlayerAt(GameCanvas game, int x, int y) {
        assertEquals(x, game.playerX);
        assertEquals(y, game.playerY);
    }

    @Test
    public void opensWithStepsOneAndTenThatAnyKeyCloses() throws Exception {
        GameCanvas game = newGame();
        StoryText story = new StoryText();
        assertEquals(GameCanvas.TOWN, game.areaKind);
        assertPlayerAt(game, 15, 17);
        assertTrue(game.lineLength > 0);
        assertEquals(story.getText(1), game.texts.firstElement());
        // Each press drops the first queued text, so step 10 is shown next.
        game.keyPressed(Canvas.KEY_NUM2);
        assertEquals(story.getText(10), game.texts.firstElement());
        game.keyPressed(Canvas.KEY_NUM2);
        assertTrue(game.texts.isEmpty());
        // Closing a text does not move the player.
        assertPlayerAt(game, 15, 17);
    }

    @Test
    public void paintsTheMapWithThePlayerInTheMiddle() throws Exception {
        GameCanvas game = playing();
        // The player's white square spans the centre pixel, from width / 2 - 4 to width / 2 + 4
        // with TILE_SIZE 11. The mask drops the alpha byte that getRGB returns.
        Image screen = Image.createImage(game.getWidth(), game.getHeight());
        game.paint(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, game.getWidth() / 2, game.getHeight() / 2, 1, 1);
        assertEquals(0xffffff, pixel[0] & 0xffffff);
    }

    @Test
    public void stepsOverPathAndGroundButNotIntoAWall() throws Exception {
        GameCanvas game = playing();
        game.keyPressed(Canvas.KEY_NUM4);
        game.keyPressed(Canvas.KEY_NUM4);
        assertPlayerAt(game, 13, 17);
        // Row 18 is wall but for the path.
        game.keyPressed(Canvas.KEY_NUM8);
        assertPlayerAt(game, 13, 17);
        assertEquals(1, game.facingY);
    }

    @Test
    public void talksToTownsfolkAndToTheLeader() throws Exception {
        GameCanvas game = playing();
        StoryText story = new StoryText();
        // A type 40 with [3] of 11 is a townsperson, and [4] of 3 gives step 5 + 3 = 8. People
        // block the step, so the player stays put.
        put(game, 15, 16, 40, 11, 3, 0);
        game.keyPressed(Canvas.KEY_NUM2);
        assertPlayerAt(game, 15, 17);
        assertEquals(story.getText(8), game.texts.firstElement());
        game.keyPressed(Canvas.KEY_NUM5);

        byte[] leader = DungeonGeneratorTest.find(game.area, 42);
        // Without personFound the leader gives step chapter * 10 + 1, here 11, and the chapter
        // does not change.
        stepUpOnto(game, leader);
        assertEquals(story.getText(11), game.texts.firstElement());
        assertEquals(1, game.chapter);
    }

    @Test
    public void stepOntoGoldTakesIt() throws Exception {
        GameCanvas game = playing();
        // Type 31 is always gold. Its amount is 50 + 100 * (8 >> 2) = 250, and the row is emptied
        // as the player steps onto it.
        byte[] gold = put(game, 15, 16, 31, 2, 50, 8);
        game.keyPressed(Canvas.KEY_NUM2);
        assertEquals(250, game.gold);
        assertEquals(0, gold[2]);
        assertPlayerAt(game, 15, 16);
        // A row of type 30 that holds an item ([3] == 2) is no gold.
        put(game, 15, 15, 30, 2, 50, 0);
        game.keyPressed(Canvas.KEY_NUM2);
        assertEquals(250, game.gold);
    }

    @Test
    public void attackAndSpecialMoveStrikeMonsters() throws Exception {
        GameCanvas game = playing();
        // Life 105, with flag 2 in the low bits of [5]. A monster blocks the step.
        byte[] monster = put(game, 14, 17, 3, 1, 5, 4 + 2);
        // Monster types below 30 block move, but the player still turns to face left, and the
        // attack key strikes that way.
        game.keyPressed(Canvas.KEY_NUM4);
        assertPlayerAt(game, 15, 17);
        // Chapter 1 strikes for 10. Life goes from 105 to 95, so [4] becomes 95 and [5] becomes 0
        // * 4 + 2, keeping the flag.
        game.keyPressed(Canvas.KEY_NUM1);
        assertEquals(95, monster[4]);
        assertEquals(2, monster[5]);
        // Ten more strikes take life from 95 to -5, and any life at or below 0 empties the row.
        for (int n = 0; n < 10; n++) {
            game.keyPressed(Canvas.KEY_NUM1);
        }
        assertEquals(0, monster[2]);

        int[][] sides = {{15, 16}, {14, 17}, {16, 17}, {15, 18}};
        byte[][] monsters = new byte[4][];
        for (int n = 0; n < 4; n++) {
            // Each has life 10, so one special move striking for 10 empties all four.
            monsters[n] = put(game, sides[n][0], sides[n][1], 1, 1, 10, 0);
        }
        game.keyPressed(Canvas.KEY_NUM3);
        for (int n = 0; n < 4; n++) {
            assertEquals(0, monsters[n][2]);
        }
    }

    @Test
    public void walksFromTownToFieldToMazeAndCaveAndBack() throws Exception {
        GameCanvas game = playing();
        DungeonGenerator town = game.area;
        // Three steps down from (15, 17) cross row 18's path and row 19, then leave the bottom
        // edge, which builds the field.
        for (int n = 0; n < 3; n++) {
            game.keyPressed(Canvas.KEY_NUM8);
        }
        assertEquals(GameCanvas.FIELD, game.areaKind);
        DungeonGenerator field = game.area;
        byte[] home = DungeonGeneratorTest.find(field, 50);
        // Beside the gate, or a step further when monsters stand above and below it.
        int steps = Math.abs(game.playerX - home[0]) + Math.abs(game.playerY - home[1]);
        assertTrue(steps == 1 || steps == 2);
        assertEquals(-1, game.entityAt(game.playerX, game.playerY));

        byte[] mazeGate = DungeonGeneratorTest.find(field, 54);
        // Stepping onto a gate stores the tile just below it in fieldX and fieldY, and leaving the
        // maze returns the player there.
        stepUpOnto(game, mazeGate);
        assertEquals(GameCanvas.MAZE, game.areaKind);
        assertPlayerAt(game, 2, 27);
        // From (2, 27), three steps left reach x = 0 and then leave the maze, back to the same
        // field object.
        for (int n = 0; n < 3; n++) {
            game.keyPressed(Canvas.KEY_NUM4);
        }
        assertSame(field, game.area);
        assertPlayerAt(game, mazeGate[0], mazeGate[1] + 1);

        // Type 52 leads to a cave, entered on row 19, its bottom row, so one step down leaves it
        // again.
        stepUpOnto(game, DungeonGeneratorTest.find(field, 52));
        assertEquals(GameCanvas.CAVE, game.areaKind);
        assertEquals(19, game.playerY);
        game.keyPressed(Canvas.KEY_NUM8);
        assertSame(field, game.area);

        // Gate 50 returns to the kept town object at (15, 17) without building a new one.
        stepUpOnto(game, home);
        assertSame(town, game.area);
        assertPlayerAt(game, 15, 17);
    }

    @Test
    public void chapterAdvancesOnceTheMazePersonIsFound() throws Exception {
        GameCanvas game = playing();
        StoryText story = new StoryText();
        DungeonGenerator town = game.area;
        game.keyPressed(Canvas.KEY_NUM8);
        game.keyPressed(Canvas.KEY_NUM8);
        game.keyPressed(Canvas.KEY_NUM8);
        stepUpOnto(game, DungeonGeneratorTest.find(game.area, 54));
        byte[] person = null;
        // The maze person is an entity of type 40 or more with [3] of 1. Its [4] is the reward
        // code 13 that enterMaze passes for chapter 1.
        for (int row = 0; row < game.area.entities.length; row++) {
            if (game.area.entities[row][2] >= 40 && game.area.entities[row][3] == 1) {
                person = game.area.entities[row];
            }
        }
        assertEquals(13, person[4]);
        stepUpOnto(game, person);
        assertTrue(game.personFound);
        assertEquals(story.getText(13), game.texts.firstElement());
        game.keyPressed(Canvas.KEY_NUM5);

        // Puts the player at the maze's left edge on row 27, so one step left returns to the
        // field.
        game.playerX = 0;
        game.playerY = 27;
        game.keyPressed(Canvas.KEY_NUM4);
        stepUpOnto(game, DungeonGeneratorTest.find(game.area, 50));
        // With personFound set, the leader queues step 12, then nextChapter builds a new town and
        // queues step 20.
        stepUpOnto(game, DungeonGeneratorTest.find(game.area, 42));
        assertEquals(2, game.chapter);
        assertFalse(game.personFound);
        assertNotSame(town, game.area);
        assertPlayerAt(game, 15, 17);
        assertEquals(story.getText(12), game.texts.elementAt(0));
        assertEquals(story.getText(20), game.texts.elementAt(1));
    }

    @Test
    public void closingTheEndingExits() throws Exception {
        GameCanvas game = playing();
        MysticIslands2MIDlet midlet = Host.midlet();
        // With the last chapter and personFound set, the leader queues step 82, then step 90, and
        // sets ending.
        game.chapter = GameCanvas.LAST_CHAPTER;
        game.personFound = true;
        stepUpOnto(game, DungeonGeneratorTest.find(game.area, 42));
        assertEquals(new StoryText().getText(90), game.texts.lastElement());
        // Closing the first text leaves the ending queued, so the MIDlet still runs. Closing the
        // last one with ending set calls exit.
        game.keyPressed(Canvas.KEY_NUM5);
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        game.keyPressed(Canvas.KEY_NUM5);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void rightSoftKeyExits() throws Exception {
        GameCanvas game = playing();
        MysticIslands2MIDlet midlet = Host.midlet();
        // The right soft key exits at any time, whether or not a text is open.
        game.keyPressed(GameCanvas.KEY_SOFTKEY2);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
