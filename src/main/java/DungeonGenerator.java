/*
 * Generates tile maps and entity tables for four kinds of area: a 30x20 start area of walled rooms
 * (buildStartArea), a 50x50 level built from 10x10 blocks (generateLevel), a 20x20 area of carved
 * passages (generateSpecialLevel) and a 30x30 maze of 5x5 rooms (generateMaze). Each of these
 * resets entityCount, paints codes into the shared tiles grid through setTile and fills rows of
 * the shared entities table, while generateLevel and generateMaze first plan a coarse grid in
 * layout. Placement loops mark taken tiles by adding 10 or 50 and strip the mark at the end, so
 * only plain tile codes remain. The public settings such as level, difficulty, the potion levels,
 * the bonus values and specialCount are read during these calls, so they take effect only when set
 * beforehand.
 */
import java.util.Random;

public class DungeonGenerator {
    /**
     * Indexed [x][y]. Each generator paints only its own region from the origin (30x20, 20x20,
     * 30x30 or the full 50x50), so tiles outside that region keep whatever an earlier call left.
     * Codes are stored as bytes; the largest marked code, 13 + 50, still fits.
     */
    public byte[][] tiles;
    /**
     * Coarse plan grid. generateLevel uses its 5x5 corner with codes 0 unused, 1 walked, 3 for the
     * starting cell (2,4), 4 where the first walk stopped and 5 for one walked cell picked
     * afterwards, and fillBlock reads these codes. generateMaze uses its 6x6 corner for per-room
     * connection flags.
     */
    private int[][] layout;
    /**
     * One row per entity: [0] x, [1] y, [2] kind code, [3] to [5] data. generateLevel puts its 30
     * monsters in rows 0..29 by index and its gates and special objects at entityCount + 30.
     */
    public byte[][] entities;
    private int[][] monsterStats;
    /**
     * Created without a seed, so each generator instance draws its own sequence.
     */
    private final Random random;
    /**
     * Next entities row to write; each generator sets it to 0 first. In generateLevel it instead
     * counts rows above the base of 30, while monster rows come from the loop index.
     */
    private int entityCount;
    /**
     * Above 0, the fourth free start cell becomes room type 6 instead of 7 or 8. The door entity
     * of a type 6..8 room stores it in [4], and it raises gold amounts in those rooms.
     */
    public int level;
    /**
     * Scales gold in type 6 and 8 rooms as difficulty * 5 * (level + 1..3), e.g. 10..30 for
     * difficulty 2 at level 0, and sets the highest monster type, difficulty + 1, in a type 7
     * room.
     */
    public int difficulty;
    public int reserveCount;
    /**
     * How many special objects generateLevel places after its gates; positions are drawn for the
     * first, second and third.
     */
    public int specialCount;
    /**
     * When positive, the first special object becomes kind 51 with this value in [4] instead of
     * kind 52; secondBonus and thirdBonus do the same for the second and third.
     */
    public int firstBonus;
    public int reserveA;
    public int secondBonus;
    public int reserveB;
    public int thirdBonus;
    public int reserveC;
    public int reserveD;
    /**
     * When positive, slot 2 of a type 5 room gets data code 26 with this level in [4]; otherwise
     * code 25 with a random 0..9. secondPotionLevel does the same for slot 3.
     */
    public int potionLevel;
    public int secondPotionLevel;
    /**
     * When positive, the gate entity of the layout 4 block becomes kind 53 carrying this value in
     * [4]; shieldBonus does the same for the layout 5 block.
     */
    public int fourthBonus;
    public int reserveE;
    public int shieldBonus;
    public int reserveF;
    public int spare;
    /**
     * Added to the grade multiplier in writeEntity, so each level step raises a monster value by
     * about monsterStats[type][0] / 6.
     */
    public int levelNumber;

    /**
     * Allocates every grid at its full size; tiles and entities start zeroed. layout is 10x10, of
     * which generateLevel uses 5x5 and generateMaze 6x6.
     */
    DungeonGenerator(int levelNumber) {
        this.random = new Random();
        this.levelNumber = levelNumber;
        this.tiles = new byte[50][50];
        this.layout = new int[10][10];
        this.entities = new byte[50][7];
        // Rows are indexed by monster type. Only column 0 is read here, as the base value in
        // writeEntity. Rows 0, 13..24 and 29 stay zero.
        this.monsterStats = new int[30][9];
        this.monsterStats[1][0] = 10;
        this.monsterStats[1][1] = 1;
        this.monsterStats[1][2] = 3;
        this.monsterStats[1][3] = 0;
        this.monsterStats[1][4] = 20;
        this.monsterStats[1][5] = 10;
        this.monsterStats[1][6] = 3;
        this.monsterStats[1][7] = 2;
        this.monsterStats[1][8] = 5;
        this.monsterStats[2][0] = 13;
        this.monsterStats[2][1] = 2;
        this.monsterStats[2][2] = 4;
        this.monsterStats[2][3] = 1;
        this.monsterStats[2][4] = 30;
        this.monsterStats[2][5] = 15;
        this.monsterStats[2][6] = 5;
        this.monsterStats[2][7] = 4;
        this.monsterStats[2][8] = 10;
        this.monsterStats[3][0] = 15;
        this.monsterStats[3][1] = 5;
        this.monsterStats[3][2] = 7;
        this.monsterStats[3][3] = 2;
        this.monsterStats[3][4] = 40;
        this.monsterStats[3][5] = 25;
        this.monsterStats[3][6] = 8;
        this.monsterStats[3][7] = 8;
        this.monsterStats[3][8] = 12;
        this.monsterStats[4][0] = 25;
        this.monsterStats[4][1] = 6;
        this.monsterStats[4][2] = 9;
        this.monsterStats[4][3] = 5;
        this.monsterStats[4][4] = 60;
        this.monsterStats[4][5] = 35;
        this.monsterStats[4][6] = 10;
        this.monsterStats[4][7] = 10;
        this.monsterStats[4][8] = 15;
        this.monsterStats[5][0] = 30;
        this.monsterStats[5][1] = 8;
        this.monsterStats[5][2] = 12;
        this.monsterStats[5][3] = 4;
        this.monsterStats[5][4] = 80;
        this.monsterStats[5][5] = 50;
        this.monsterStats[5][6] = 14;
        this.monsterStats[5][7] = 15;
        this.monsterStats[5][8] = 18;
        this.monsterStats[6][0] = 45;
        this.monsterStats[6][1] = 10;
        this.monsterStats[6][2] = 15;
        this.monsterStats[6][3] = 5;
        this.monsterStats[6][4] = 90;
        this.monsterStats[6][5] = 65;
        this.monsterStats[6][6] = 16;
        this.monsterStats[6][7] = 18;
        this.monsterStats[6][8] = 20;
        this.monsterStats[7][0] = 50;
        this.monsterStats[7][1] = 13;
        this.monsterStats[7][2] = 20;
        this.monsterStats[7][3] = 8;
        this.monsterStats[7][4] = 120;
        this.monsterStats[7][5] = 100;
        this.monsterStats[7][6] = 20;
        this.monsterStats[7][7] = 20;
        this.monsterStats[7][8] = 25;
        this.monsterStats[8][0] = 70;
        this.monsterStats[8][1] = 18;
        this.monsterStats[8][2] = 30;
        this.monsterStats[8][3] = 10;
        this.monsterStats[8][4] = 150;
        this.monsterStats[8][5] = 120;
        this.monsterStats[8][6] = 22;
        this.monsterStats[8][7] = 25;
        this.monsterStats[8][8] = 30;
        this.monsterStats[9][0] = 90;
        this.monsterStats[9][1] = 25;
        this.monsterStats[9][2] = 40;
        this.monsterStats[9][3] = 12;
        this.monsterStats[9][4] = 170;
        this.monsterStats[9][5] = 160;
        this.monsterStats[9][6] = 25;
        this.monsterStats[9][7] = 35;
        this.monsterStats[9][8] = 45;
        this.monsterStats[10][0] = 120;
        this.monsterStats[10][1] = 30;
        this.monsterStats[10][2] = 45;
        this.monsterStats[10][3] = 15;
        this.monsterStats[10][4] = 200;
        this.monsterStats[10][5] = 150;
        this.monsterStats[10][6] = 27;
        this.monsterStats[10][7] = 40;
        this.monsterStats[10][8] = 50;
        this.monsterStats[11][0] = 160;
        this.monsterStats[11][1] = 40;
        this.monsterStats[11][2] = 50;
        this.monsterStats[11][3] = 20;
        this.monsterStats[11][4] = 250;
        this.monsterStats[11][5] = 175;
        this.monsterStats[11][6] = 30;
        this.monsterStats[11][7] = 50;
        this.monsterStats[11][8] = 70;
        this.monsterStats[12][0] = 150;
        this.monsterStats[12][1] = 50;
        this.monsterStats[12][2] = 60;
        this.monsterStats[12][3] = 30;
        this.monsterStats[12][4] = 275;
        this.monsterStats[12][5] = 200;
        this.monsterStats[12][6] = 32;
        this.monsterStats[12][7] = 60;
        this.monsterStats[12][8] = 100;
        this.monsterStats[25][0] = 5;
        this.monsterStats[25][1] = 15;
        this.monsterStats[25][2] = 20;
        this.monsterStats[25][3] = 0;
        this.monsterStats[25][4] = 150;
        this.monsterStats[25][5] = 1;
        this.monsterStats[25][6] = 0;
        this.monsterStats[25][7] = 1;
        this.monsterStats[25][8] = 2;
        this.monsterStats[26][0] = 5;
        this.monsterStats[26][1] = 20;
        this.monsterStats[26][2] = 30;
        this.monsterStats[26][3] = 0;
        this.monsterStats[26][4] = 175;
        this.monsterStats[26][5] = 1;
        this.monsterStats[26][6] = 0;
        this.monsterStats[26][7] = 1;
        this.monsterStats[26][8] = 2;
        this.monsterStats[27][0] = 5;
        this.monsterStats[27][1] = 25;
        this.monsterStats[27][2] = 40;
        this.monsterStats[27][3] = 0;
        this.monsterStats[27][4] = 250;
        this.monsterStats[27][5] = 1;
        this.monsterStats[27][6] = 0;
        this.monsterStats[27][7] = 1;
        this.monsterStats[27][8] = 2;
        this.monsterStats[28][0] = 5;
        this.monsterStats[28][1] = 30;
        this.monsterStats[28][2] = 50;
        this.monsterStats[28][3] = 0;
        this.monsterStats[28][4] = 400;
        this.monsterStats[28][5] = 1;
        this.monsterStats[28][6] = 0;
        this.monsterStats[28][7] = 1;
        this.monsterStats[28][8] = 2;
    }

    /**
     * Draws an int, flips a negative draw positive and reduces it modulo bound. A bound of 0 or
     * less returns 0, which callers lean on for empty ranges: randomBelow(max - min) + min gives
     * min when max equals min, and randomBelow(1) gives 0.
     */
    private int randomBelow(int bound) {
        int value = this.random.nextInt();
        if (value < 0) {
            value *= -1;
        }

        if (bound > 0) {
            value %= bound;
        } else {
            value = 0;
        }

        return value;
    }

    /**
     * Stores only the low 8 bits of tile, with x as the first index. Coordinates outside 0..49
     * throw ArrayIndexOutOfBoundsException.
     */
    public void setTile(int x, int y, int tile) {
        this.tiles[x][y] = (byte) tile;
    }

    /**
     * Returns the stored byte sign-extended; the codes written here stay below 128, so they read
     * back unchanged.
     */
    public int getTile(int x, int y) {
        return this.tiles[x][y];
    }

    /**
     * Lays out the 30x20 start area as a 3x2 grid of cells, each 10 tiles wide and 8 tall. Cell
     * (1,1) holds the rock field (10) and cell (1,0) holds type 5. Types 1, 2, 3 and one of 6
     * (when level > 0) or 7/8 fill the other four cells in random order.
     */
    public void buildStartArea(int x, int y) {
        // Local plan of room types indexed [column][row]; only columns 0..2 and rows 0..1 are
        // used.
        int[][] cells = new int[10][10];
        // Rooms of types 1..8 append entity rows from 0 in drawing order.
        this.entityCount = 0;

        for (int column = 0; column < 10; ++column) {
            for (int row = 0; row < 10; ++row) {
                cells[column][row] = 0;
            }
        }

        cells[1][1] = 10;
        cells[1][0] = 5;
        // The two fixed cells leave four free ones, exactly as many as the four types placed next,
        // so each retry loop below always has a free cell to find.
        int cellX = this.randomBelow(3);
        int cellY;

        // Redraws both coordinates until the chosen cell is still 0.
        for (cellY = this.randomBelow(2); cells[cellX][cellY] != 0; cellY = this.randomBelow(2)) {
            cellX = this.randomBelow(3);
        }

        cells[cellX][cellY] = 1;
        cellX = this.randomBelow(3);

        for (cellY = this.randomBelow(2); cells[cellX][cellY] != 0; cellY = this.randomBelow(2)) {
            cellX = this.randomBelow(3);
        }

        cells[cellX][cellY] = 2;
        cellX = this.randomBelow(3);

        for (cellY = this.randomBelow(2); cells[cellX][cellY] != 0; cellY = this.randomBelow(2)) {
            cellX = this.randomBelow(3);
        }

        cells[cellX][cellY] = 3;
        cellX = this.randomBelow(3);

        for (cellY = this.randomBelow(2); cells[cellX][cellY] != 0; cellY = this.randomBelow(2)) {
            cellX = this.randomBelow(3);
        }

        // By now only one cell is free, so the loop above could stop only there. At level 0 the
        // cell becomes type 7 or 8 with equal chance.
        if (this.level > 0) {
            cells[cellX][cellY] = 6;
        } else {
            cells[cellX][cellY] = 7 + this.randomBelow(2);
        }

        // Ground 2 fills columns 1..28 of rows 1..19 with walls of 0 at columns 0 and 29; row 19
        // then gets 2 at both ends, and rows 0 and 18 become 0 across all 30 columns.
        for (int row = 1; row < 20; ++row) {
            this.setTile(0, row, 0);

            for (int column = 1; column < 29; ++column) {
                this.setTile(column, row, 2);
            }

            this.setTile(29, row, 0);
        }

        this.setTile(0, 19, 2);
        this.setTile(29, 19, 2);

        for (int column = 0; column < 30; ++column) {
            this.setTile(column, 0, 0);
            this.setTile(column, 18, 0);
        }

        // Path code 5 down column 15 from row 8 to 19, widened to columns 14..16 from row 15.
        // These tiles overwrite the row-18 wall and form its only gap.
        for (int row = 8; row < 20; ++row) {
            if (row > 14) {
                this.setTile(14, row, 5);
                this.setTile(16, row, 5);
            }

            this.setTile(15, row, 5);
        }

        // Horizontal paths on rows 8 and 16 from column 5 to 24. Row 8 lies just below the first
        // row's door tiles at row 7 and row 16 just below the second row's at row 15, and all
        // three door columns, 5, 15 and 24, fall inside 5..24.
        for (int column = 5; column < 25; ++column) {
            this.setTile(column, 16, 5);
            this.setTile(column, 8, 5);
        }

        // Rooms are drawn after the ground so they overwrite it, in the order (0,0), (1,0), (2,0),
        // (0,1), (1,1), (2,1), which also fixes the order of entity rows.
        for (int row = 0; row < 2; ++row) {
            for (int column = 0; column < 3; ++column) {
                this.drawCell(column, row, cells[column][row]);
            }
        }

    }

    /**
     * Turns a plan cell into tile bounds: x from column * 10 + 1 (2 in column 0) to column * 10 +
     * 9 (7 in column 2), y from row * 8 + 2 to row * 8 + 6. Example: column 2, row 1 gives
     * drawRoom(21, 10, 27, 14). The outer cells leave one ground column between the room and the
     * side walls at 0 and 29.
     */
    public void drawCell(int column, int row, int cellType) {
        int top = 0;
        int left = 1;
        if (column == 0) {
            left = 2;
        }

        int right = 9;
        if (column == 2) {
            right = 7;
        }

        int bottom = 4;
        if (cellType < 10) {
            this.drawRoom(left + column * 10, 2 + top + row * 8, right + column * 10, 2 + bottom + row * 8, cellType);
        }

        // The rock field is not a room. scatterRocks only changes ground tiles in the area below
        // cell (1,0).
        if (cellType == 10) {
            this.scatterRocks(cellType);
        }

    }

    /**
     * Draws an inclusive rectangle with a 0 border and 4 inside and opens a door of 5 at the
     * middle of the bottom edge plus one tile below it. It then adds entities by room type,
     * appending rows from entityCount: types 6..8 get a door entity and per-tile contents, types
     * 1..5 three entities.
     */
    public void drawRoom(int left, int top, int right, int bottom, int roomType) {
        int x = 0;
        int y = 0;
        int doorX = 0;
        int doorY = 0;

        for (x = left; x <= right; ++x) {
            for (y = top; y <= bottom; ++y) {
                if (x == left || x == right || y == top || y == bottom) {
                    this.setTile(x, y, 0);
                } else {
                    this.setTile(x, y, 4);
                }
            }
        }

        // Example: left 2, right 9 gives doorX = 7 / 2 + 2 = 5; left 21, right 27 gives 24.
        doorX = (right - left) / 2 + left;
        doorY = bottom;
        this.setTile(doorX, bottom, 5);
        this.setTile(doorX, bottom + 1, 5);
        // Type 5 also opens the two interior tiles above the door and extends a three-wide path
        // three rows below it. For the room at (1,0) that is column 15 from row 4 to 9 and columns
        // 14 and 16 from row 7 to 9.
        if (roomType == 5) {
            for (int offset = -2; offset < 4; ++offset) {
                if (offset > 0) {
                    this.setTile(doorX - 1, doorY + offset, 5);
                    this.setTile(doorX + 1, doorY + offset, 5);
                }

                this.setTile(doorX, doorY + offset, 5);
            }
        }

        // Types 6..8 first record a door entity at the door tile, kind 55 for type 6 and 56 for
        // types 7 and 8.
        if (roomType > 5) {
            this.entities[this.entityCount][2] = 55;
            if (roomType > 6) {
                this.entities[this.entityCount][2] = 56;
            }

            this.entities[this.entityCount][0] = (byte) doorX;
            this.entities[this.entityCount][1] = (byte) doorY;
            this.entities[this.entityCount][4] = (byte) this.level;
            ++this.entityCount;

            // Each interior tile takes one entity row whether or not anything is written into it,
            // so the row index follows the tile scan.
            for (x = left + 1; x < right; ++x) {
                for (y = top + 1; y < bottom; ++y) {
                    // Gold appears with chance 1 / (roomType - 4): one tile in two for type 6, one
                    // in four for type 8; type 7 gets no gold here.
                    if (this.randomBelow(roomType - 4) == 0 && roomType != 7) {
                        this.addEntity(x, y, this.entityCount, 0, this.difficulty * 5 * (this.randomBelow(3) + this.level + 1), 1);
                    }

                    // Type 7 instead gets a monster on one tile in three, with grade 1 or 2 and
                    // flags 2.
                    if (this.randomBelow(3) == 0 && roomType == 7) {
                        // The monster type is 1..difficulty + 1, so difficulty must stay at most
                        // 28 to index monsterStats.
                        this.writeEntity(x, y, this.entityCount, this.randomBelow(this.difficulty + 1) + 1, this.randomBelow(2) + 1, 2);
                    }

                    ++this.entityCount;
                }
            }
        }

        // Types 1..5 get three entities in rows top + 1, top + 2 and top + 3, each kind 40 or 41
        // at a random interior column other than the door column, with data set by type below.
        if (roomType > 0 && roomType < 6) {
            for (int slot = 1; slot <= 3; ++slot) {
                this.entities[this.entityCount][2] = (byte) (40 + this.randomBelow(2));

                // Keep the entity out of the doorway column.
                for (x = this.randomBelow(right - left - 1) + left + 1; x == doorX; x = this.randomBelow(right - left - 1) + left + 1) {
                }

                this.entities[this.entityCount][0] = (byte) x;
                this.entities[this.entityCount][1] = (byte) (top + slot);
                // Type 1 stores data code 13 with slot numbers 0..2 and marks the two tiles beside
                // the outer door tile with 14; type 2 does the same with 12 and 15.
                if (roomType == 1) {
                    this.entities[this.entityCount][3] = 13;
                    this.entities[this.entityCount][4] = (byte) (slot - 1);
                    this.setTile(doorX - 1, doorY + 1, 14);
                    this.setTile(doorX + 1, doorY + 1, 14);
                }

                if (roomType == 2) {
                    this.entities[this.entityCount][3] = 12;
                    this.entities[this.entityCount][4] = (byte) (slot - 1);
                    this.setTile(doorX - 1, doorY + 1, 15);
                    this.setTile(doorX + 1, doorY + 1, 15);
                }

                // Type 3: slots 1 and 2 get codes 10 and 11 with a random 0..4, and slot 3 gets
                // code 15 with 1.
                if (roomType == 3) {
                    if (slot == 1 || slot == 2) {
                        this.entities[this.entityCount][3] = (byte) (9 + slot);
                        this.entities[this.entityCount][4] = (byte) this.randomBelow(5);
                    }

                    if (slot == 3) {
                        this.entities[this.entityCount][3] = 15;
                        this.entities[this.entityCount][4] = 1;
                    }
                }

                // Slot 1 of a type 5 room is moved onto the door column and becomes kind 42 with
                // code 2 and 0. In the 5-tall rooms drawCell draws, row top + 1 lies just above
                // the opened strip.
                if (roomType == 5) {
                    if (slot == 1) {
                        this.entities[this.entityCount][0] = (byte) doorX;
                        this.entities[this.entityCount][2] = 42;
                        this.entities[this.entityCount][3] = 2;
                        this.entities[this.entityCount][4] = 0;
                    }

                    if (slot == 2) {
                        if (this.potionLevel > 0) {
                            this.entities[this.entityCount][3] = 26;
                            this.entities[this.entityCount][4] = (byte) this.potionLevel;
                        } else {
                            this.entities[this.entityCount][3] = 25;
                            this.entities[this.entityCount][4] = (byte) this.randomBelow(10);
                        }
                    }

                    if (slot == 3) {
                        if (this.secondPotionLevel > 0) {
                            this.entities[this.entityCount][3] = 26;
                            this.entities[this.entityCount][4] = (byte) this.secondPotionLevel;
                        } else {
                            this.entities[this.entityCount][3] = 25;
                            this.entities[this.entityCount][4] = (byte) this.randomBelow(10);
                        }
                    }
                }

                ++this.entityCount;
            }

        }
    }

    /**
     * Makes 20 passes. Each picks a tile in columns 10..19, rows 10..14 and turns it into 1 if it
     * is 2; in the first 10 passes it also picks a tile in columns 10..19, rows 8..15 and turns it
     * into 3 if it is 2. Path, wall and room tiles are never 2, so they stay, and repeated hits on
     * one tile mean fewer than 20 and 10 changes.
     */
    public void scatterRocks(int cellType) {
        for (int n = 0; n < 20; ++n) {
            int x = this.randomBelow(10) + 10;
            int y = this.randomBelow(5) + 10;
            if (this.getTile(x, y) == 2) {
                this.setTile(x, y, 1);
            }

            x = this.randomBelow(10) + 10;
            y = this.randomBelow(8) + 8;
            if (this.getTile(x, y) == 2 && n < 10) {
                this.setTile(x, y, 3);
            }
        }

    }

    /**
     * Fills the 10x10 block at (column * 10, row * 10) with ground, stamps rockCount rock shapes
     * of code 1 and poolCount pool shapes of code 13, then for layout codes 3, 4 and 5 adds a
     * three-tile gate with an entity on its middle tile. margin keeps shapes that many tiles
     * further in from the block edges, and blocks on the map border add 2 more on their outer
     * side.
     */
    public void fillBlock(int column, int row, int margin, int minRocks, int maxRocks, int minPools, int maxPools, int variant) {
        int originX = column * 10;
        int originY = row * 10;
        int marginLeft = 0;
        int marginRight = 0;
        int marginBottom = 0;
        int marginTop = 0;
        if (originX == 0) {
            marginLeft = 2;
        }

        if (originX == 40) {
            marginRight = 2;
        }

        if (originY == 0) {
            marginTop = 2;
        }

        if (originY == 40) {
            marginBottom = 2;
        }

        // Ground is 2 for draws 0 and 2 and 3 for draw 1, so about two tiles in three are 2.
        for (int x = 0; x < 10; ++x) {
            for (int y = 0; y < 10; ++y) {
                int ground = this.randomBelow(3);
                if (ground == 2) {
                    ground = 0;
                }

                this.setTile(x + originX, y + originY, ground + 2);
            }
        }

        // rockCount runs from minRocks to maxRocks - 1. With equal bounds randomBelow(0) gives 0,
        // so fillBlock(c, r, 1, 0, 0, 0, 0, 0) draws no rocks and no pools.
        int rockCount = this.randomBelow(maxRocks - minRocks) + minRocks;
        if (rockCount > 0) {
            for (int n = 0; n < rockCount; ++n) {
                // The rock covers x offsets 0..3 and y offsets 0..2 from (rockX, rockY). Example:
                // an inner block with margin 1 gives rockX = 1..4 and rockY = 1..5, so the shape
                // stays within offsets 1..7; a left-edge block gives rockX = 3..4. Shapes may
                // overlap.
                int rockX = this.randomBelow(6 - marginLeft - margin * 2 - marginRight) + margin + marginLeft;
                int rockY = this.randomBelow(7 - marginTop - margin * 2 - marginBottom) + margin + marginTop;
                this.setTile(rockX + originX + 1, rockY + originY, 1);
                this.setTile(rockX + originX + 2, rockY + originY, 1);
                this.setTile(rockX + originX, rockY + originY + 1, 1);
                this.setTile(rockX + originX + 1, rockY + originY + 1, 1);
                this.setTile(rockX + originX + 2, rockY + originY + 1, 1);
                this.setTile(rockX + originX + 3, rockY + originY + 1, 1);
                this.setTile(rockX + originX + 1, rockY + originY + 2, 1);
                this.setTile(rockX + originX + 2, rockY + originY + 2, 1);
            }
        }

        // Pools are a five-tile plus 3 wide and 3 tall; their x range uses 7 where rocks use 6, so
        // with margin 0 both reach offset 8 at most. Pools are stamped after rocks and overwrite
        // them.
        int poolCount = this.randomBelow(maxPools - minPools) + minPools;
        if (poolCount > 0) {
            for (int n = 0; n < poolCount; ++n) {
                int poolX = this.randomBelow(7 - marginLeft - margin * 2 - marginRight) + margin + marginLeft;
                int poolY = this.randomBelow(7 - marginTop - margin * 2 - marginBottom) + margin + marginTop;
                this.setTile(poolX + originX + 1, poolY + originY, 13);
                this.setTile(poolX + originX, poolY + originY + 1, 13);
                this.setTile(poolX + originX + 1, poolY + originY + 1, 13);
                this.setTile(poolX + originX + 2, poolY + originY + 1, 13);
                this.setTile(poolX + originX + 1, poolY + originY + 2, 13);
            }
        }

        // The layout 3 block gets gate code 11 on both sides of a kind 50 entity. gateX and gateY
        // run 2..5 regardless of the margins, so the gate lies within offsets 2..7.
        if (this.layout[column][row] == 3) {
            int gateX = this.randomBelow(4) + 2;
            int gateY = this.randomBelow(4) + 2;
            this.setTile(gateX + originX, gateY + originY, 11);
            // Gate and special entities go from row 30 upward, above the 30 monster rows
            // generateLevel fills by index.
            this.entities[this.entityCount + 30][0] = (byte) (gateX + originX + 1);
            this.entities[this.entityCount + 30][1] = (byte) (gateY + originY);
            this.entities[this.entityCount + 30][2] = 50;
            ++this.entityCount;
            // Adding 50 marks the middle tile taken, so the special and monster placement tests in
            // generateLevel reject it until the final pass removes the mark.
            this.setTile(gateX + originX + 1, gateY + originY, this.getTile(gateX + originX + 1, gateY + originY) + 50);
            this.setTile(gateX + originX + 2, gateY + originY, 11);
        }

        // Layout 4 and 5 blocks get a gate of code 12; [3] is 0 for 4 and 1 for 5, and the kind is
        // 54 unless the matching bonus turns it into 53.
        if (this.layout[column][row] == 4 || this.layout[column][row] == 5) {
            // Example: an inner block gives gateX = 1..5, a left-edge block 3..5, so the gate ends
            // at offset 7 at most.
            int gateX = this.randomBelow(5 - marginLeft - marginRight) + 1 + marginLeft;
            int gateY = this.randomBelow(5 - marginTop - marginBottom) + 1 + marginTop;
            this.setTile(gateX + originX, gateY + originY, 12);
            this.entities[this.entityCount + 30][0] = (byte) (gateX + originX + 1);
            this.entities[this.entityCount + 30][1] = (byte) (gateY + originY);
            this.entities[this.entityCount + 30][2] = 54;
            this.entities[this.entityCount + 30][3] = (byte) (this.layout[column][row] - 4);
            if (this.layout[column][row] == 4 && this.fourthBonus > 0) {
                this.entities[this.entityCount + 30][2] = 53;
                this.entities[this.entityCount + 30][4] = (byte) this.fourthBonus;
            }

            if (this.layout[column][row] == 5 && this.shieldBonus > 0) {
                this.entities[this.entityCount + 30][2] = 53;
                this.entities[this.entityCount + 30][4] = (byte) this.shieldBonus;
            }

            ++this.entityCount;
            this.setTile(gateX + originX + 1, gateY + originY, this.getTile(gateX + originX + 1, gateY + originY) + 50);
            this.setTile(gateX + originX + 2, gateY + originY, 12);
        }

    }

    /**
     * Carves floor code 4 into a 20x20 area of code 0, then places monsters of the single type
     * monsterType, guards near the top, gold and two or three rewards, each on a free floor tile.
     * Chosen tiles are marked 14, and every placement loop waits for a tile equal to 4, so no tile
     * is used twice. firstItem and secondItem, when positive, become item entities (addEntity kind
     * 2) for the first two rewards.
     */
    void generateSpecialLevel(int monsterType, int firstItem, int secondItem) {
        this.entityCount = 0;

        for (int x = 0; x < 20; ++x) {
            for (int y = 0; y < 20; ++y) {
                this.setTile(x, y, 0);
            }
        }

        // Three overlapping stamps make a floor patch near the bottom spanning columns 8..15 and
        // rows 15..19.
        this.stampBlock(10, 17);
        this.stampBlock(8, 15);
        this.stampBlock(12, 15);
        // A mode 4 path starts at column 5..14 of row 17 and climbs two or three rows per step, so
        // it hits the clamp at row 1 within eight steps.
        this.carvePath(this.randomBelow(10) + 5, 17, 4);

        // Four more paths start at columns 4, 8, 12 and 16 on row 18, each with a random mode
        // 0..3.
        for (int n = 1; n <= 4; ++n) {
            this.carvePath(n * 4, 18, this.randomBelow(4));
        }

        // A straight corridor of 4 in one column, 5..14, covering rows 5..15.
        int corridorX = this.randomBelow(10) + 5;

        for (int y = 5; y <= 15; ++y) {
            this.setTile(corridorX, y, 4);
        }

        // 12..20 monsters in rows 4..18 with grade 1 or 2 and random flags 0..2.
        int extraMonsters = this.randomBelow(9);

        for (int n = 1; n <= 12 + extraMonsters; ++n) {
            int x = this.randomBelow(18) + 1;
            int y = this.randomBelow(15) + 4;

            while (this.getTile(x, y) != 4) {
                x = this.randomBelow(18) + 1;
                y = this.randomBelow(15) + 4;
            }

            this.writeEntity(x, y, this.entityCount, monsterType, 1 + this.randomBelow(2), this.randomBelow(3));
            ++this.entityCount;
            this.setTile(x, y, 14);
        }

        // One or two guards in rows 1..5 with grade 3 or 4 and flags 2.
        int guardCount = this.randomBelow(2) + 1;

        for (int n = 1; n <= guardCount; ++n) {
            int x = this.randomBelow(18) + 1;
            int y = this.randomBelow(5) + 1;

            while (this.getTile(x, y) != 4) {
                x = this.randomBelow(18) + 1;
                y = this.randomBelow(5) + 1;
            }

            this.writeEntity(x, y, this.entityCount, monsterType, 3 + this.randomBelow(2), 2);
            ++this.entityCount;
            this.setTile(x, y, 14);
        }

        // Two to four gold entities worth (2..4) * monsterType * 5, e.g. 40..80 for type 4.
        int goldCount = this.randomBelow(3) + 2;

        for (int n = 1; n <= goldCount; ++n) {
            int x = this.randomBelow(18) + 1;
            int y = this.randomBelow(14) + 5;

            while (this.getTile(x, y) != 4) {
                x = this.randomBelow(18) + 1;
                y = this.randomBelow(14) + 5;
            }

            this.addEntity(x, y, this.entityCount, 0, (this.randomBelow(3) + 2) * monsterType * 5, 1);
            ++this.entityCount;
            this.setTile(x, y, 14);
        }

        // Two or three rewards in rows 1..3; the retry draws rows 1..4.
        int rewardCount = this.randomBelow(2) + 2;

        for (int n = 1; n <= rewardCount; ++n) {
            int x = this.randomBelow(18) + 1;
            int y = this.randomBelow(3) + 1;

            while (this.getTile(x, y) != 4) {
                x = this.randomBelow(18) + 1;
                y = this.randomBelow(4) + 1;
            }

            // Rewards 1 and 2 are the given items when positive; every other reward is gold worth
            // (1..2) * monsterType * 10.
            if (n == 1 && firstItem > 0) {
                this.addEntity(x, y, this.entityCount, 2, firstItem, 1);
            } else if (n == 2 && secondItem > 0) {
                this.addEntity(x, y, this.entityCount, 2, secondItem, 1);
            } else {
                this.addEntity(x, y, this.entityCount, 0, (this.randomBelow(2) + 1) * monsterType * 10, 1);
            }

            ++this.entityCount;
            this.setTile(x, y, 14);
        }

        // Occupied tiles were marked with +10; restore them.
        for (int x = 1; x < 19; ++x) {
            // Columns and rows 1..18 cover every placement range above, so each 14 returns to 4.
            for (int y = 1; y < 19; ++y) {
                int tile = this.getTile(x, y);
                if (tile > 10) {
                    this.setTile(x, y, tile - 10);
                }
            }
        }

    }

    /**
     * Random walk of nine steps that stamps a floor shape at each position. Every step moves up
     * one row, plus a move chosen by direction: 0 right 1..2, 1 left 1..2, 2 up 1..2 more, 3
     * depending on mode. Clamping x and y to 1..15 keeps the stamp, which reaches x + 3 and y + 2,
     * inside columns 1..18 and rows 1..17.
     */
    void carvePath(int x, int y, int mode) {
        for (int step = 0; step <= 8; ++step) {
            int direction = this.randomBelow(4);
            if (direction == 0) {
                x += this.randomBelow(2) + 1;
            }

            if (direction == 1) {
                x -= this.randomBelow(2) + 1;
            }

            if (direction == 2) {
                y -= this.randomBelow(2) + 1;
            }

            --y;
            // Direction 3 moves right in mode 0, left in mode 1, down 2..3 in mode 2 (a net 1..2
            // after the step up), and nothing more in modes 3 and 4.
            if (direction == 3 && mode == 0) {
                x = x + this.randomBelow(2) + 1;
            }

            if (direction == 3 && mode == 1) {
                x = x - (this.randomBelow(2) + 1);
            }

            if (direction == 3 && mode == 2) {
                y = y + this.randomBelow(2) + 2;
            }

            // Mode 4 adds a second step up except after direction 2, so it rises two or three rows
            // every step.
            if (mode == 4 && direction != 2) {
                --y;
            }

            if (x < 1) {
                x = 1;
            }

            if (x > 15) {
                x = 15;
            }

            if (y < 1) {
                y = 1;
            }

            if (y > 15) {
                y = 15;
            }

            this.stampBlock(x, y);
        }

    }

    /**
     * Writes floor 4 in a 4-wide, 3-tall box whose four corners stay untouched: x + 1 and x + 2 in
     * rows y and y + 2, and x to x + 3 in row y + 1.
     */
    void stampBlock(int x, int y) {
        this.setTile(x + 1, y, 4);
        this.setTile(x + 2, y, 4);
        this.setTile(x, y + 1, 4);
        this.setTile(x + 1, y + 1, 4);
        this.setTile(x + 2, y + 1, 4);
        this.setTile(x + 3, y + 1, 4);
        this.setTile(x + 1, y + 2, 4);
        this.setTile(x + 2, y + 2, 4);
    }

    /**
     * Builds the 50x50 map: plans a 5x5 grid of blocks in layout with two random walks, fills each
     * block through fillBlock by its plan code, sets the border to code 1, then places special
     * objects and 30 monsters on free ground. Tiles taken by gates, specials and monsters carry +
     * 50 until the final pass. Type and strength bounds go to addEntityInRange, with the strength
     * cap lowered further down the map.
     */
    public void generateLevel(int minType, int maxType, int minStrength, int maxStrength) {
        int cellX = 2;
        int cellY = 4;
        this.entityCount = 0;

        for (int column = 0; column < 10; ++column) {
            for (int row = 0; row < 10; ++row) {
                this.layout[column][row] = 0;
            }
        }

        // The first walk starts at block (2,4), the middle of the bottom row, marked 3.
        this.layout[cellX][cellY] = 3;

        // randomBelow(3) never returns 3, so this walk goes only west, east or north. A step
        // happens only into an unused cell inside the 5x5 grid, so walked cells never repeat, and
        // from (2,4) all three directions are open, so the first try always moves.
        for (int step = 0; step < 7; ++step) {
            int direction = this.randomBelow(3);
            if (direction == 0 && cellX > 0 && this.layout[cellX - 1][cellY] == 0) {
                --cellX;
                this.layout[cellX][cellY] = 1;
            }

            if (direction == 1 && cellX < 4 && this.layout[cellX + 1][cellY] == 0) {
                ++cellX;
                this.layout[cellX][cellY] = 1;
            }

            if (direction == 2 && cellY > 0 && this.layout[cellX][cellY - 1] == 0) {
                --cellY;
                this.layout[cellX][cellY] = 1;
            }

            if (direction == 3 && cellY < 4 && this.layout[cellX][cellY + 1] == 0) {
                ++cellY;
                this.layout[cellX][cellY] = 1;
            }
        }

        // Because the first try always moves, the end of the walk never lands on the 3.
        this.layout[cellX][cellY] = 4;

        // The second walk may also go south and marks its cells 1 as well.
        for (int step = 0; step < 7; ++step) {
            int direction = this.randomBelow(4);
            if (direction == 0 && cellX > 0 && this.layout[cellX - 1][cellY] == 0) {
                --cellX;
                this.layout[cellX][cellY] = 1;
            }

            if (direction == 1 && cellX < 4 && this.layout[cellX + 1][cellY] == 0) {
                ++cellX;
                this.layout[cellX][cellY] = 1;
            }

            if (direction == 2 && cellY > 0 && this.layout[cellX][cellY - 1] == 0) {
                --cellY;
                this.layout[cellX][cellY] = 1;
            }

            if (direction == 3 && cellY < 4 && this.layout[cellX][cellY + 1] == 0) {
                ++cellY;
                this.layout[cellX][cellY] = 1;
            }
        }

        // Redraws until it lands on a walked cell, which then becomes 5.
        while (this.layout[cellX][cellY] != 1) {
            cellX = this.randomBelow(5);
            cellY = this.randomBelow(5);
        }

        this.layout[cellX][cellY] = 5;

        // Unused cells get one of four fill mixes with no extra margin, walked cells one of three
        // with margin 1. Example: variant 2 or 3 of an unused cell gives 6..14 rocks and 0..1
        // pools.
        for (int column = 0; column < 5; ++column) {
            for (int row = 0; row < 5; ++row) {
                if (this.layout[column][row] == 0) {
                    int variant = this.randomBelow(5);
                    if (variant == 0) {
                        this.fillBlock(column, row, 0, 4, 10, 0, 2, 0);
                    }

                    if (variant == 1) {
                        this.fillBlock(column, row, 0, 0, 2, 3, 8, 0);
                    }

                    if (variant == 2 || variant == 3) {
                        this.fillBlock(column, row, 0, 6, 15, 0, 2, 0);
                    }

                    if (variant == 4) {
                        this.fillBlock(column, row, 0, 1, 3, 8, 12, 0);
                    }
                }

                if (this.layout[column][row] == 1) {
                    int variant = this.randomBelow(4);
                    if (variant == 0 || variant == 1) {
                        this.fillBlock(column, row, 1, 4, 8, 0, 2, 0);
                    }

                    if (variant == 2) {
                        this.fillBlock(column, row, 1, 0, 3, 3, 7, 0);
                    }

                    if (variant == 3) {
                        this.fillBlock(column, row, 1, 6, 12, 0, 2, 0);
                    }
                }

                // Cells 3, 4 and 5 get ground only, since equal bounds give no rocks or pools,
                // plus their gate.
                if (this.layout[column][row] > 1) {
                    this.fillBlock(column, row, 1, 0, 0, 0, 0, 0);
                }
            }
        }

        // Runs after the blocks and overwrites them: the outermost ring is always 1 and the next
        // ring is 1 on about half its tiles.
        for (int n = 0; n <= 49; ++n) {
            this.setTile(n, 0, 1);
            if (this.randomBelow(2) == 0) {
                this.setTile(n, 1, 1);
            }

            this.setTile(n, 49, 1);
            if (this.randomBelow(2) == 0) {
                this.setTile(n, 48, 1);
            }

            this.setTile(0, n, 1);
            if (this.randomBelow(2) == 0) {
                this.setTile(1, n, 1);
            }

            this.setTile(49, n, 1);
            if (this.randomBelow(2) == 0) {
                this.setTile(48, n, 1);
            }
        }

        // After the usual three gates entityCount is 3, so the first special lands in row 36 and
        // rows 33..35 stay unwritten.
        this.entityCount += 3;

        int x = 0;
        int y = 0;

        // Special 1 is first drawn in columns 8..41, rows 35..46; special 2 in columns 3..46, rows
        // 4..33; special 3 in columns 3..46, rows 3..46.
        for (int special = 1; special <= this.specialCount; ++special) {
            if (special == 1) {
                x = this.randomBelow(34) + 8;
                y = this.randomBelow(12) + 35;
            }

            if (special == 2) {
                x = this.randomBelow(44) + 3;
                y = this.randomBelow(30) + 4;
            }

            if (special == 3) {
                x = this.randomBelow(44) + 3;
                y = this.randomBelow(44) + 3;
            }

            // Accepts a spot only if it and the tiles at x + 1, y - 1 and y + 1 are all 2 or 3, so
            // rocks, pools, gates and tiles marked + 50 fail. Retries for special 1 use the
            // narrower range columns 13..36, rows 36..45.
            while (this.getTile(x, y) < 2 || this.getTile(x, y) > 3 || this.getTile(x + 1, y) < 2 || this.getTile(x + 1, y) > 3 || this.getTile(x, y - 1) < 2 || this.getTile(x, y - 1) > 3 || this.getTile(x, y + 1) < 2 || this.getTile(x, y + 1) > 3) {
                if (special == 1) {
                    x = this.randomBelow(24) + 13;
                    y = this.randomBelow(10) + 36;
                }

                if (special == 2) {
                    x = this.randomBelow(44) + 3;
                    y = this.randomBelow(30) + 4;
                }

                if (special == 3) {
                    x = this.randomBelow(44) + 3;
                    y = this.randomBelow(44) + 3;
                }
            }

            // Kind 52 with the special's number 0..2 in [3], or 51 with the bonus in [4] when that
            // bonus is positive.
            this.entities[this.entityCount + 30][0] = (byte) x;
            this.entities[this.entityCount + 30][1] = (byte) y;
            this.entities[this.entityCount + 30][2] = 52;
            this.entities[this.entityCount + 30][3] = (byte) (special - 1);
            if (this.firstBonus > 0 && special == 1) {
                this.entities[this.entityCount + 30][2] = 51;
                this.entities[this.entityCount + 30][4] = (byte) this.firstBonus;
            }

            if (this.secondBonus > 0 && special == 2) {
                this.entities[this.entityCount + 30][2] = 51;
                this.entities[this.entityCount + 30][4] = (byte) this.secondBonus;
            }

            if (this.thirdBonus > 0 && special == 3) {
                this.entities[this.entityCount + 30][2] = 51;
                this.entities[this.entityCount + 30][4] = (byte) this.thirdBonus;
            }

            this.setTile(x, y, this.getTile(x, y) + 50);
            ++this.entityCount;
        }

        // Monster rows 0..29 come from the loop index, independent of entityCount.
        for (int index = 0; index <= 29; ++index) {
            int monsterX = this.randomBelow(46) + 1;
            int monsterY = this.randomBelow(46) + 1;

            // Accepts codes 2..9 only, so code 1, codes 11..13 and marked tiles of 52 and up are
            // skipped. Redraws use 0..45 rather than the first draw's 1..46.
            while (this.getTile(monsterX, monsterY) > 9 || this.getTile(monsterX, monsterY) < 2) {
                monsterX = this.randomBelow(46);
                monsterY = this.randomBelow(46);
            }

            // With monsterY under 40, one monster in three may take any type from 1 to maxType and
            // strength from 1. The rest use the given minimums with a cap lowered by monsterY /
            // 13: 3 at row 39, 0 in rows 0..12.
            if (this.randomBelow(3) == 0 && monsterY < 40) {
                this.addEntityInRange(monsterX, monsterY, index, 1, maxType, 1, maxStrength, 0);
            } else {
                this.addEntityInRange(monsterX, monsterY, index, minType, maxType, minStrength, maxStrength - monsterY / 13, 0);
            }

            this.setTile(monsterX, monsterY, this.getTile(monsterX, monsterY) + 50);
        }

        // Occupied tiles were marked with +50; restore them.
        for (int column = 0; column < 50; ++column) {
            for (int row = 0; row < 50; ++row) {
                if (this.getTile(column, row) >= 50) {
                    this.setTile(column, row, this.getTile(column, row) - 50);
                }
            }
        }

    }

    /**
     * Builds a 30x30 maze of 6x6 rooms, each 5x5 tiles. A main path joins a start room on the east
     * column or top row to the exit room at (0,5), then eight branches grow from used rooms.
     * drawRoomFrame turns each room's connection flags into floor 5, the exit room is repainted as
     * ground, and entities go onto free floor tiles, marked 15 until the final pass. Guards,
     * treasures and the second reward go in the start room.
     */
    public void generateMaze(int minType, int maxType, int minStrength, int maxStrength, int firstReward, int secondReward, int bonusItem) {
        this.entityCount = 0;
        int startX = 0;
        int startY = 0;
        int x = 0;
        int y = 0;

        // Clears the 30x30 tile area and the full 10x10 layout.
        for (int column = 0; column < 30; ++column) {
            for (int row = 0; row < 30; ++row) {
                this.setTile(column, row, 0);
            }
        }

        for (int column = 0; column < 10; ++column) {
            for (int row = 0; row < 10; ++row) {
                this.layout[column][row] = 0;
            }
        }

        // Side 0 puts the start in the east column at row 0..5, side 1 in the top row at column
        // 0..5. Neither can be (0,5), so the walk below takes at least one step and the start room
        // always gets floor.
        int start = this.randomBelow(6);
        int side = this.randomBelow(2);
        if (side == 0) {
            startX = 5;
            startY = start;
        }

        if (side == 1) {
            startX = start;
            startY = 0;
        }

        // Cell values are connection flags: 1 east, 10 west, 100 north, 1000 south.
        // Walk from the start cell to the exit cell at (0, 5).
        int cellX = startX;
        int cellY = startY;

        // Each step goes west or south, or does nothing when blocked at the edge, so the walk ends
        // at (0,5). Example: a start at (5,2) takes five west and three south steps in some order.
        while (cellX != 0 || cellY != 5) {
            int direction = this.randomBelow(2);
            if (direction == 0 && cellX > 0) {
                // The current room gets the west flag and the new room the east flag; the new room
                // is assigned rather than added to because this walk never enters a room twice.
                this.layout[cellX][cellY] = this.layout[cellX][cellY] + 10;
                this.layout[cellX - 1][cellY] = 1;
                --cellX;
            }

            if (direction == 1 && cellY < 5) {
                this.layout[cellX][cellY] = this.layout[cellX][cellY] + 1000;
                this.layout[cellX][cellY + 1] = 100;
                ++cellY;
            }
        }

        // Side branches grow from a used cell until they reach another used cell.
        for (int branch = 1; branch <= 8; ++branch) {
            int branchX = this.randomBelow(6);
            int branchY = this.randomBelow(6);
            // Up to 20 more draws look for a used room to branch from; when tries runs out the
            // branch is skipped.
            int tries = 20;

            while (this.layout[branchX][branchY] == 0 && tries > 0) {
                branchX = this.randomBelow(6);
                branchY = this.randomBelow(6);
                --tries;
            }

            int reached = 0;
            int lastStep = 99;
            int direction = 99;
            // Picks an unused neighbour as the first direction (0 west, 1 east, 2 south, 3 north);
            // later checks override earlier ones, so north wins, then south, west and east. With
            // no unused neighbour the branch is dropped.
            if (branchX < 5 && this.layout[branchX + 1][branchY] == 0) {
                direction = 1;
            }

            if (branchX > 0 && this.layout[branchX - 1][branchY] == 0) {
                direction = 0;
            }

            if (branchY < 5 && this.layout[branchX][branchY + 1] == 0) {
                direction = 2;
            }

            if (branchY > 0 && this.layout[branchX][branchY - 1] == 0) {
                direction = 3;
            }

            if (direction == 99) {
                tries = 0;
            }

            // Each step adds the exit flag to the current room and the entry flag to the next, and
            // stops once the room entered was already non-zero. Blocked steps do nothing and only
            // draw a new direction.
            while (reached == 0 && tries > 0) {
                // lastStep forbids going straight back; the room just left is already non-zero, so
                // re-entering it would end the branch at once.
                if (direction == 0 && branchX > 0 && lastStep != 1) {
                    this.layout[branchX][branchY] = this.layout[branchX][branchY] + 10;
                    reached = this.layout[branchX - 1][branchY];
                    this.layout[branchX - 1][branchY] = this.layout[branchX - 1][branchY] + 1;
                    --branchX;
                    lastStep = 10;
                }

                if (direction == 1 && branchX < 5 && lastStep != 10) {
                    this.layout[branchX][branchY] = this.layout[branchX][branchY] + 1;
                    reached = this.layout[branchX + 1][branchY];
                    this.layout[branchX + 1][branchY] = this.layout[branchX + 1][branchY] + 10;
                    ++branchX;
                    lastStep = 1;
                }

                if (direction == 2 && branchY < 5 && lastStep != 100) {
                    this.layout[branchX][branchY] = this.layout[branchX][branchY] + 1000;
                    reached = this.layout[branchX][branchY + 1];
                    this.layout[branchX][branchY + 1] = this.layout[branchX][branchY + 1] + 100;
                    ++branchY;
                    lastStep = 1000;
                }

                if (direction == 3 && branchY > 0 && lastStep != 1000) {
                    this.layout[branchX][branchY] = this.layout[branchX][branchY] + 100;
                    reached = this.layout[branchX][branchY - 1];
                    this.layout[branchX][branchY - 1] = this.layout[branchX][branchY - 1] + 1000;
                    --branchY;
                    lastStep = 100;
                }

                // After the first step the direction is random.
                direction = this.randomBelow(4);
            }
        }

        // Room (column, row) covers tiles column * 5 to column * 5 + 4 and row * 5 to row * 5 + 4.
        for (int row = 0; row < 6; ++row) {
            for (int column = 0; column < 6; ++column) {
                this.drawRoomFrame(column * 5, row * 5, this.layout[column][row]);
            }
        }

        // Repaints the exit room (0,5) as ground 2 or 3; every placement below waits for floor 5,
        // so nothing lands there.
        for (x = 0; x < 5; ++x) {
            for (y = 25; y < 30; ++y) {
                this.setTile(x, y, this.randomBelow(2) + 2);
            }
        }

        // 25..28 monsters anywhere in tiles 1..28 with strength up to maxStrength - 2. n equals
        // entityCount here because both start at 0.
        int extraMonsters = this.randomBelow(4);

        for (int n = 0; n <= 24 + extraMonsters; ++n) {
            x = this.randomBelow(28) + 1;
            y = this.randomBelow(28) + 1;

            while (this.getTile(x, y) != 5) {
                x = this.randomBelow(28) + 1;
                y = this.randomBelow(28) + 1;
            }

            this.addEntityInRange(x, y, n, minType, maxType, minStrength, maxStrength - 2, this.randomBelow(3));
            ++this.entityCount;
            this.setTile(x, y, 15);
        }

        // One or two guards in the start room, plus one when bonusItem is positive; that last one
        // is the bonus item instead of a monster. Guard monsters use maxType and strength
        // maxStrength - 2 to maxStrength.
        int guardCount = this.randomBelow(2) + 1;
        if (bonusItem > 0) {
            ++guardCount;
        }

        for (int n = 1; n <= guardCount; ++n) {
            x = this.randomBelow(5) + startX * 5;
            y = this.randomBelow(5) + startY * 5;

            while (this.getTile(x, y) != 5) {
                x = this.randomBelow(5) + startX * 5;
                y = this.randomBelow(5) + startY * 5;
            }

            if (n == guardCount && bonusItem > 0) {
                this.addEntity(x, y, this.entityCount, 2, bonusItem, 1);
            } else {
                this.addEntityInRange(x, y, this.entityCount, maxType, maxType, maxStrength - 2, maxStrength, 2);
            }

            ++this.entityCount;
            this.setTile(x, y, 15);
        }

        // Three to five gold entities worth (2..5) * minType * 5, e.g. 20..50 for minType 2.
        int goldCount = this.randomBelow(3) + 3;

        for (int n = 1; n <= goldCount; ++n) {
            x = this.randomBelow(28) + 1;
            y = this.randomBelow(28) + 1;

            while (this.getTile(x, y) != 5) {
                x = this.randomBelow(28) + 1;
                y = this.randomBelow(28) + 1;
            }

            this.addEntity(x, y, this.entityCount, 0, (this.randomBelow(4) + 2) * minType * 5, 1);
            ++this.entityCount;
            this.setTile(x, y, 15);
        }

        // Two or three treasures in the start room worth (1..3) * maxType * 15, with the variant
        // disabled.
        int treasureCount = this.randomBelow(2) + 2;

        for (int n = 1; n <= treasureCount; ++n) {
            x = this.randomBelow(5) + startX * 5;
            y = this.randomBelow(5) + startY * 5;

            while (this.getTile(x, y) != 5) {
                x = this.randomBelow(5) + startX * 5;
                y = this.randomBelow(5) + startY * 5;
            }

            this.addEntity(x, y, this.entityCount, 0, (this.randomBelow(3) + 1) * maxType * 15, 0);
            ++this.entityCount;
            this.setTile(x, y, 15);
        }

        // Reward 1 goes anywhere, reward 2 in the start room. A value above 100 is an item of
        // value - 100 (105 gives item 5); 1..98 gives an entity holding the value; 0, 99, 100 and
        // negatives place nothing and leave the tile unmarked.
        int reward = 0;

        for (int n = 1; n < 3; ++n) {
            if (n == 1) {
                x = this.randomBelow(28) + 1;
                y = this.randomBelow(28) + 1;

                while (this.getTile(x, y) != 5) {
                    x = this.randomBelow(28) + 1;
                    y = this.randomBelow(28) + 1;
                }

                reward = firstReward;
            }

            if (n == 2) {
                x = this.randomBelow(5) + startX * 5;
                y = this.randomBelow(5) + startY * 5;

                while (this.getTile(x, y) != 5) {
                    x = this.randomBelow(5) + startX * 5;
                    y = this.randomBelow(5) + startY * 5;
                }

                reward = secondReward;
            }

            if (reward > 100) {
                this.addEntity(x, y, this.entityCount, 2, reward - 100, 1);
                this.setTile(x, y, 15);
                ++this.entityCount;
            } else if (reward > 0 && reward < 99) {
                this.entities[this.entityCount][0] = (byte) x;
                this.entities[this.entityCount][1] = (byte) y;
                // Kind by value: 21..29 picks 40 or 41 at random, 61..69 gives 45, 71..98 gives
                // 41, and the other values in 1..98 give 40.
                if (reward > 20 && reward < 30) {
                    this.entities[this.entityCount][2] = (byte) (40 + this.randomBelow(2));
                } else if (reward > 60 && reward < 70) {
                    this.entities[this.entityCount][2] = 45;
                } else if (reward > 70) {
                    this.entities[this.entityCount][2] = 41;
                } else {
                    this.entities[this.entityCount][2] = 40;
                }

                this.entities[this.entityCount][3] = 1;
                this.entities[this.entityCount][4] = (byte) reward;
                this.entities[this.entityCount][5] = 0;
                this.setTile(x, y, 15);
                ++this.entityCount;
            }
        }

        // Occupied tiles were marked with +10; restore them.
        for (int column = 1; column < 29; ++column) {
            for (int row = 1; row < 29; ++row) {
                int tile = this.getTile(column, row);
                if (tile > 10) {
                    this.setTile(column, row, tile - 10);
                }
            }
        }

    }

    /**
     * Decodes the flags by subtracting 1000, 100, 10 and 1 in turn, counting openings. One to
     * three openings give a 3x3 floor of 5 in the middle plus a three-tile gap in each open side;
     * all four give a solid 5x5 of 5. Example: 1011 is south, west and east, so three side gaps. A
     * room with no flags is filled with ground.
     */
    void drawRoomFrame(int x, int y, int connections) {
        byte east = 0;
        byte north = 0;
        byte south = 0;
        byte west = 0;
        byte openings = 0;
        // Connection flags: 1000 south, 100 north, 10 west, 1 east.
        if (connections > 0) {
            if (connections >= 1000) {
                south = 1;
                connections -= 1000;
                ++openings;
            }

            if (connections >= 100) {
                north = 1;
                connections -= 100;
                ++openings;
            }

            if (connections >= 10) {
                west = 1;
                connections -= 10;
                ++openings;
            }

            if (connections >= 1) {
                east = 1;
                --connections;
                ++openings;
            }

            // Setting 9999 keeps the empty-room branch below from also running.
            connections = 9999;
            byte shape = 1;
            if (openings == 4) {
                shape = 2;
            }

            int i = 0;
            int j = 0;
            if (shape == 1) {
                for (i = 0; i < 3; ++i) {
                    for (j = 0; j < 3; ++j) {
                        this.setTile(x + i + 1, y + j + 1, 5);
                    }
                }

                if (south == 1) {
                    this.setTile(x + 1, y + 4, 5);
                    this.setTile(x + 2, y + 4, 5);
                    this.setTile(x + 3, y + 4, 5);
                }

                if (north == 1) {
                    this.setTile(x + 1, y, 5);
                    this.setTile(x + 2, y, 5);
                    this.setTile(x + 3, y, 5);
                }

                if (west == 1) {
                    this.setTile(x, y + 1, 5);
                    this.setTile(x, y + 2, 5);
                    this.setTile(x, y + 3, 5);
                }

                if (east == 1) {
                    this.setTile(x + 4, y + 1, 5);
                    this.setTile(x + 4, y + 2, 5);
                    this.setTile(x + 4, y + 3, 5);
                }
            }

            if (shape == 2) {
                for (i = 0; i < 5; ++i) {
                    for (j = 0; j < 5; ++j) {
                        this.setTile(x + i, y + j, 5);
                    }
                }
            }
        }

        if (connections == 0) {
            // randomBelow(1) yields 0, so each of the 25 tiles becomes 2 or 3.
            int fill = this.randomBelow(1);

            for (int i = 0; i < 5; ++i) {
                for (int j = 0; j < 5; ++j) {
                    if (fill == 0) {
                        this.setTile(x + i, y + j, 2 + this.randomBelow(2));
                    }

                    if (fill == 1) {
                        this.setTile(x + i, y + j, 0);
                    }

                    if (fill == 2) {
                        this.setTile(x + i, y + j, 1);
                    }
                }
            }

        }
    }

    /**
     * Writes kind 30 with the data kind in [3]. Kind 2 stores amount in [4] as is; kind 0 splits
     * it like writeEntity, amount % 100 in [4] and the hundreds times 4 in [5]. Example: 250 gives
     * [4] = 50 and [5] = 8.
     */
    private void addEntity(int x, int y, int index, int kind, int amount, int allowVariant) {
        this.entities[index][0] = (byte) x;
        this.entities[index][1] = (byte) y;
        this.entities[index][2] = 30;
        this.entities[index][3] = (byte) kind;
        if (kind == 2) {
            this.entities[index][4] = (byte) amount;
            this.entities[index][5] = 0;
        }

        if (kind == 0) {
            // The draw comes first, so it is consumed even when allowVariant is not 1. With chance
            // 1/4 the entity becomes kind 31, [3] gets 1..amount / 20 (just 1 below 20, since
            // randomBelow(0) is 0), and the amount grows by a quarter: 60 becomes 75.
            if (this.randomBelow(4) == 0 && allowVariant == 1) {
                this.entities[index][2] = 31;
                this.entities[index][3] = (byte) (this.randomBelow(amount / 20) + 1);
                amount = amount * 125 / 100;
            }

            this.entities[index][4] = (byte) (amount % 100);
            this.entities[index][5] = (byte) (amount / 100 * 4);
        }

    }

    /**
     * Picks a type and a grade 1..8, treats (type - 1) * 2 + grade as strength and shifts grade to
     * bring it inside minStrength..maxStrength, then clamps grade to 1..8. Example: type 3, grade
     * 7, maxStrength 8 gives strength 11, so grade becomes 8 - 4 = 4. The max check runs second,
     * so it wins when the bounds cross.
     */
    private void addEntityInRange(int x, int y, int index, int minType, int maxType, int minStrength, int maxStrength, int flags) {
        // With maxType below minType the bound is 0 or less and type is minType.
        int type = this.randomBelow(maxType - minType + 1) + minType;
        int grade = this.randomBelow(8) + 1;
        if ((type - 1) * 2 + grade < minStrength) {
            grade = minStrength - 2 * (type - 1);
        }

        if ((type - 1) * 2 + grade > maxStrength) {
            grade = maxStrength - 2 * (type - 1);
        }

        if (grade > 8) {
            grade = 8;
        }

        if (grade < 1) {
            grade = 1;
        }

        this.writeEntity(x, y, index, type, grade, flags);
    }

    /**
     * Fills one entity row. [4] and [5] hold monsterStats[type][0] * (2 * grade + 3 + levelNumber)
     * / 6, split into the part below 100 and the hundreds times 4. The flags go into the low bits
     * of [5]. Example: type 2, grade 2, levelNumber 1 gives 13 * 8 / 6 = 17, so [4] = 17 and [5] =
     * flags.
     */
    private void writeEntity(int x, int y, int index, int type, int grade, int flags) {
        this.entities[index][0] = (byte) x;
        this.entities[index][1] = (byte) y;
        this.entities[index][2] = (byte) type;
        this.entities[index][3] = (byte) grade;
        // type indexes monsterStats, so it must be 0..29. Types whose row the constructor leaves
        // unset give 0 here.
        this.entities[index][4] = (byte) (this.monsterStats[type][0] * (grade * 2 + 3 + this.levelNumber) / 6 % 100);
        this.entities[index][5] = (byte) (this.monsterStats[type][0] * (grade * 2 + 3 + this.levelNumber) / 6 / 100 * 4);
        // Callers pass flags 0..2, which fit below the factor 4 and stay apart from the hundreds.
        this.entities[index][5] += flags;
    }
}
