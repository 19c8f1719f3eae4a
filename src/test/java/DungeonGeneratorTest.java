/*
 * Checks, over several builds each, the layout rules that GameCanvas relies on for its four kinds
 * of area: the town, the field with its gates, the maze with its reward person, and the cave. Each
 * test sets up a generator the way the game screen does, runs one build method, then reads getTile
 * and the entity rows, where [0] and [1] are the tile, [2] is the type and 0 marks an empty row.
 * The helpers share no state, and walkable repeats GameCanvas's rule that tiles 2 to 5 can be
 * walked on.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The generator's rules that the game screen's areas rest on. Each area is built ten times. */
public class DungeonGeneratorTest {

    /**
     * Repeating each build lets a rule that holds on only some builds fail. Where the chapter is 1
     * + n % 8, builds 0 to 9 cover chapters 1 to 8 and then 1 and 2 again.
     */
    private static final int BUILDS = 10;

    /**
     * Mirrors GameCanvas.newGenerator, so tested areas get the same level and difficulty as in
     * play; chapter 3, for example, gives level 2 and difficulty 3.
     */
    private static DungeonGenerator generator(int chapter) {
        DungeonGenerator generator = new DungeonGenerator(chapter);
        generator.level = chapter - 1;
        generator.difficulty = chapter;
        return generator;
    }

    private static int count(DungeonGenerator area, int type) {
        int count = 0;
        for (int row = 0; row < area.entities.length; row++) {
            if (area.entities[row][2] == type) {
                count++;
            }
        }
        return count;
    }

    /** The first entity row of the type. */
    static byte[] find(DungeonGenerator area, int type) {
        for (int row = 0; row < area.entities.length; row++) {
            if (area.entities[row][2] == type) {
                return area.entities[row];
            }
        }
        // An AssertionError makes a missing entity fail the test instead of returning null.
        // GameCanvasTest also uses this method to find gates and people.
        throw new AssertionError("no entity of type " + type);
    }

    private static boolean walkable(DungeonGenerator area, int x, int y) {
        return area.getTile(x, y) >= 2 && area.getTile(x, y) <= 5;
    }

    @Test
    public void townHasWallsAPathOutAndItsPeople() {
        for (int n = 0; n < BUILDS; n++) {
            DungeonGenerator town = generator(1 + n % 8);
            town.buildStartArea(0, 0);
            // Row 0 is wall (0) across the width. Row 18 is wall except for path tiles 14 to 16.
            // Row 19 is walkable all along, so a step down from it leaves the town.
            for (int x = 0; x < 30; x++) {
                assertEquals(0, town.getTile(x, 0));
                assertEquals(x >= 14 && x <= 16 ? 5 : 0, town.getTile(x, 18));
                assertTrue(walkable(town, x, 19));
            }
            // The player starts on (15, 17) in the town, so that tile must be path.
            assertEquals(5, town.getTile(15, 17));
            // There is exactly one type 42, and its [3] of 2 is what talk treats as the leader.
            assertEquals(1, count(town, 42));
            assertEquals(2, find(town, 42)[3]);
            int townsfolk = 0;
            for (int row = 0; row < town.entities.length; row++) {
                byte[] entity = town.entities[row];
                if (entity[2] != 0) {
                    assertTrue(walkable(town, entity[0], entity[1]));
                }
                // Townsfolk are person types 40 and up with [3] of 10 or 11. Keeping [4] in 0 to 4
                // keeps show(5 + [4]) within steps 5 to 9.
                if (entity[2] >= 40 && (entity[3] == 10 || entity[3] == 11)) {
                    townsfolk++;
                    assertTrue(entity[4] >= 0 && entity[4] <= 4);
                }
            }
            assertEquals(2, townsfolk);
        }
    }

    @Test
    public void fieldHasRockAroundGatesBetweenPostsAndMonstersOnGround() {
        for (int n = 0; n < BUILDS; n++) {
            int chapter = 1 + n % 8;
            DungeonGenerator field = generator(chapter);
            // Same setup as GameCanvas.enterField: specialCount 3 and the same level arguments.
            field.specialCount = 3;
            field.generateLevel(chapter, chapter + 2, 2 * chapter - 1, 2 * chapter + 7);
            // The whole border, rows and columns 0 and 49, is tile 1.
            for (int i = 0; i < 50; i++) {
                assertEquals(1, field.getTile(i, 0));
                assertEquals(1, field.getTile(i, 49));
                assertEquals(1, field.getTile(0, i));
                assertEquals(1, field.getTile(49, i));
            }
            // The gate back to town (50) stands between tiles 11 on its left and right, and the
            // maze gate (54) stands between tiles 12.
            byte[] home = find(field, 50);
            assertEquals(11, field.getTile(home[0] - 1, home[1]));
            assertEquals(11, field.getTile(home[0] + 1, home[1]));
            byte[] maze = find(field, 54);
            assertEquals(12, field.getTile(maze[0] - 1, maze[1]));
            assertEquals(12, field.getTile(maze[0] + 1, maze[1]));
            // There must be exactly three gates of type 52, which move treats as cave gates.
            assertEquals(3, count(field, 52));
            assertTrue(walkable(field, home[0], home[1]) && walkable(field, maze[0], maze[1]));
            // Rows 0 to 29 hold monsters. Their types run from 1 up to chapter + 2, the second
            // argument to generateLevel, and each stands on a walkable tile.
            for (int row = 0; row < 30; row++) {
                byte[] monster = field.entities[row];
                assertTrue(monster[2] >= 1 && monster[2] <= chapter + 2);
                assertTrue(walkable(field, monster[0], monster[1]));
            }
        }
    }

    @Test
    public void mazePlacesTheRewardPersonWhereTheExitCellReachesIt() {
        // Each pair is a reward code and the type of the person that code places. The reward
        // divided by 10 is the chapter, so 63 gives chapter 6. Each code equals chapter * 10 + 3,
        // which enterMaze passes.
        int[][] rewards = {{13, 40}, {63, 45}, {73, 41}};
        for (int n = 0; n < BUILDS; n++) {
            int[] reward = rewards[n % 3];
            int chapter = reward[0] / 10;
            DungeonGenerator maze = generator(chapter);
            maze.generateMaze(chapter, chapter + 2, 2 * chapter - 1, 2 * chapter + 7, reward[0], 0, 0);
            byte[] person = find(maze, reward[1]);
            // A [3] of 1 and a [4] equal to the reward make talk show that step and set
            // personFound.
            assertEquals(1, person[3]);
            assertEquals(reward[0], person[4]);
            assertEquals(5, maze.getTile(person[0], person[1]));

            // Floods the walkable tiles from the exit cell.
            boolean[][] reached = new boolean[30][30];
            // Each cell is encoded as x * 30 + y, so 900 slots hold each cell once. The seed 2 *
            // 30 + 27 is the exit cell (2, 27), where enterMaze puts the player.
            int[] queue = new int[900];
            int head = 0;
            int tail = 0;
            queue[tail++] = 2 * 30 + 27;
            reached[2][27] = true;
            // The four neighbours are the same four steps that the movement keys make.
            int[][] steps = {{0, -1}, {-1, 0}, {1, 0}, {0, 1}};
            while (head < tail) {
                int x = queue[head] / 30;
                int y = queue[head++] % 30;
                for (int s = 0; s < 4; s++) {
                    int nx = x + steps[s][0];
                    int ny = y + steps[s][1];
                    if (nx >= 0 && ny >= 0 && nx < 30 && ny < 30 && !reached[nx][ny] && walkable(maze, nx, ny)) {
                        reached[nx][ny] = true;
                        queue[tail++] = nx * 30 + ny;
                    }
                }
            }
            assertTrue(reached[person[0]][person[1]]);
            // The 5 by 5 corner that holds the exit cell is all ground (2 or 3), so the player can
            // walk off the left edge from there.
            for (int x = 0; x < 5; x++) {
                for (int y = 25; y < 30; y++) {
                    assertTrue(maze.getTile(x, y) == 2 || maze.getTile(x, y) == 3);
                }
            }
        }
    }

    @Test
    public void caveFillsItsRowsFromZeroWithEncodedMonsters() {
        for (int n = 0; n < BUILDS; n++) {
            // The chapter-1 cave, built with special level 2 as enterCave does for chapter 1, but
            // without setting level or difficulty.
            DungeonGenerator cave = new DungeonGenerator(1);
            cave.generateSpecialLevel(2, 0, 0);
            // Row 19 has floor (4) at x = 11 and 12, the opening that enterCave scans that row
            // for.
            assertEquals(4, cave.getTile(11, 19));
            assertEquals(4, cave.getTile(12, 19));
            int rows = 0;
            while (cave.entities[rows][2] != 0) {
                rows++;
            }
            // Every row below entityCount holds an entity, each on a tile of its own.
            for (int row = 0; row < cave.entities.length; row++) {
                byte[] entity = cave.entities[row];
                assertEquals(row < rows, entity[2] != 0);
                assertTrue(row >= rows || cave.getTile(entity[0], entity[1]) == 4);
                for (int other = 0; other < row && row < rows; other++) {
                    assertTrue(entity[0] != cave.entities[other][0] || entity[1] != cave.entities[other][1]);
                }
                if (entity[2] == 2) {
                    // monsterStats[2][0] is 13: life = 13 * (2 * grade + 3 + levelNumber) / 6,
                    // split into [4] and the hundreds times 4 in [5].
                    assertEquals(13 * (2 * entity[3] + 4) / 6, entity[4] + 100 * (entity[5] >> 2));
                    // The two low bits of [5] hold a flag of at most 2, which strike keeps when it
                    // rewrites the hundreds.
                    assertTrue((entity[5] & 3) <= 2);
                }
                if (entity[2] == 31) {
                    assertTrue(entity[3] >= 1);
                }
            }
            assertTrue(rows >= 12 + 1 + 2 + 2);
        }
    }
}
