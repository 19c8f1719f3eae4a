import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen. Each area is built by a DungeonGenerator: the town, the field around it, and
 * the mazes and caves that the field's gates lead to. The player walks over the area's tiles and
 * entity rows, and the story's steps from StoryText are shown in a box over the map.
 */
public class GameCanvas extends FullCanvas {

    static final int TOWN = 0;
    static final int FIELD = 1;
    static final int MAZE = 2;
    static final int CAVE = 3;

    static final int LAST_CHAPTER = 8;
    private static final int TILE_SIZE = 11;

    private MysticIslands2MIDlet midlet;
    private StoryText story;
    private Font font;
    /** How many characters of story text fit on a line of the text box. */
    int lineLength;
    /** Texts waiting to be read. The first one is on screen until a key closes it. */
    Vector texts;
    /** Set once the ending is queued: closing the last text then ends the game. */
    boolean ending;

    int chapter;
    int gold;
    /** Set when the person that the chapter's maze holds has been talked to. */
    boolean personFound;

    DungeonGenerator area;
    int areaKind;
    int areaWidth;
    int areaHeight;
    DungeonGenerator town;
    /** The field is kept while the player is in one of its mazes or caves. */
    DungeonGenerator field;
    /** The field tile from which the player stepped onto a maze's or a cave's gate. */
    int fieldX;
    int fieldY;

    int playerX;
    int playerY;
    int facingX;
    int facingY;

    /**
     * Builds the first town here, so the splash can count this work as done before its clock
     * starts. The display is the one the splash hands over on; the screen needs nothing more of
     * it.
     */
    public GameCanvas(MysticIslands2MIDlet midlet, Display display, String sample) {
        this.midlet = midlet;
        story = new StoryText();
        texts = new Vector();
        font = Font.getDefaultFont();
        lineLength = (getWidth() - 8) / font.stringWidth(sample);
        chapter = 1;
        facingY = -1;
        buildTown();
        show(1);
        show(10);
    }

    /**
     * Queues the text of a story step. StoryText keeps its last text, so a step without a case of
     * its own repeats the text before it.
     */
    void show(int step) {
        texts.addElement(story.getText(step));
    }

    /** Every area is built by a new generator, since a generator never clears its entity rows. */
    private DungeonGenerator newGenerator() {
        DungeonGenerator generator = new DungeonGenerator(chapter);
        generator.level = chapter - 1;
        generator.difficulty = chapter;
        return generator;
    }

    private void enter(DungeonGenerator generator, int kind, int width, int height, int x, int y) {
        area = generator;
        areaKind = kind;
        areaWidth = width;
        areaHeight = height;
        playerX = x;
        playerY = y;
    }

    void buildTown() {
        town = newGenerator();
        town.buildStartArea(0, 0);
        enter(town, TOWN, 30, 20, 15, 17);
    }

    /** Builds a new field and puts the player on a free tile next to its gate back to the town. */
    void enterField() {
        field = newGenerator();
        field.specialCount = 3;
        field.generateLevel(chapter, chapter + 2, 2 * chapter - 1, 2 * chapter + 7);
        int gate = 0;
        while (field.entities[gate][2] != 50) {
            gate++;
        }
        int gateX = field.entities[gate][0];
        int gateY = field.entities[gate][1];
        enter(field, FIELD, 50, 50, gateX, gateY);
        // The nearest free tile, counted in steps: above or below the gate unless both are taken.
        for (int steps = 1; ; steps++) {
            for (int x = gateX - steps; x <= gateX + steps; x++) {
                for (int y = gateY - steps; y <= gateY + steps; y++) {
                    if (Math.abs(x - gateX) + Math.abs(y - gateY) == steps && isFree(x, y)) {
                        playerX = x;
                        playerY = y;
                        return;
                    }
                }
            }
        }
    }

    /** The maze's first reward code places the chapter's person. The player arrives in its exit cell. */
    void enterMaze() {
        DungeonGenerator maze = newGenerator();
        maze.generateMaze(chapter, chapter + 2, 2 * chapter - 1, 2 * chapter + 7, chapter * 10 + 3, 0, 0);
        enter(maze, MAZE, 30, 30, 2, 27);
    }

    /** The player arrives at the cave's bottom opening, row 19. */
    void enterCave() {
        DungeonGenerator cave = newGenerator();
        cave.generateSpecialLevel(chapter + 1, 0, 0);
        int x = 0;
        while (cave.getTile(x, 19) != 4) {
            x++;
        }
        enter(cave, CAVE, 20, 20, x, 19);
    }

    /** Returns the first row that holds an entity on the tile, or -1. */
    int entityAt(int x, int y) {
        for (int row = 0; row < area.entities.length; row++) {
            byte[] entity = area.entities[row];
            if (entity[2] != 0 && entity[0] == x && entity[1] == y) {
                return row;
            }
        }
        return -1;
    }

    /** Ground (2, 3), floor (4) and path (5) can be walked on. */
    private boolean isWalkable(int x, int y) {
        int tile = area.getTile(x, y);
        return tile >= 2 && tile <= 5;
    }

    private boolean isFree(int x, int y) {
        return x >= 0 && y >= 0 && x < areaWidth && y < areaHeight && isWalkable(x, y) && entityAt(x, y) < 0;
    }

    /** A monster's life, or a gold row's amount: [4] plus the hundreds kept above [5]'s two flag bits. */
    static int amount(byte[] entity) {
        return entity[4] + 100 * (entity[5] >> 2);
    }

    static boolean isGold(byte[] entity) {
        return entity[2] == 31 || (entity[2] == 30 && entity[3] == 0);
    }

    /** Turns the player, then steps, talks, takes gold, or passes a gate or the area's edge. */
    void move(int dx, int dy) {
        facingX = dx;
        facingY = dy;
        int x = playerX + dx;
        int y = playerY + dy;
        if (x < 0 || y < 0 || x >= areaWidth || y >= areaHeight) {
            if (areaKind == TOWN) {
                enterField();
            } else if (areaKind != FIELD) {
                enter(field, FIELD, 50, 50, fieldX, fieldY);
            }
            return;
        }
        int row = entityAt(x, y);
        byte[] entity = row < 0 ? null : area.entities[row];
        int type = row < 0 ? 0 : entity[2];
        if ((type > 0 && type < 30) || (type >= 40 && type <= 45)) {
            if (type >= 40) {
                talk(entity);
            }
            return;
        }
        if (type >= 50 && type <= 54) {
            if (type == 50) {
                enter(town, TOWN, 30, 20, 15, 17);
                return;
            }
            fieldX = playerX;
            fieldY = playerY;
            if (type <= 52) {
                enterCave();
            } else {
                enterMaze();
            }
            return;
        }
        if (!isWalkable(x, y)) {
            return;
        }
        if (type != 0 && isGold(entity)) {
            gold += amount(entity);
            entity[2] = 0;
        }
        playerX = x;
        playerY = y;
    }

    /** The person's [3] says who they are: 2 the leader, 10 and 11 townsfolk, 1 a maze's person. */
    private void talk(byte[] person) {
        if (person[3] == 2) {
            if (!personFound) {
                show(chapter * 10 + 1);
            } else {
                show(chapter * 10 + 2);
                nextChapter();
            }
        } else if (person[3] == 10 || person[3] == 11) {
            show(5 + person[4]);
        } else if (person[3] == 1) {
            show(person[4]);
            if (person[4] == chapter * 10 + 3) {
                personFound = true;
            }
        }
    }

    private void nextChapter() {
        if (chapter == LAST_CHAPTER) {
            show(90);
            ending = true;
            return;
        }
        chapter++;
        personFound = false;
        buildTown();
        show(chapter * 10);
    }

    /** Strikes a monster on the tile for chapter * 10. At 0 or below its row is emptied. */
    void strike(int x, int y) {
        int row = entityAt(x, y);
        if (row < 0 || area.entities[row][2] >= 30) {
            return;
        }
        byte[] monster = area.entities[row];
        int life = amount(monster) - chapter * 10;
        if (life <= 0) {
            monster[2] = 0;
        } else {
            monster[4] = (byte) (life % 100);
            monster[5] = (byte) (life / 100 * 4 + (monster[5] & 3));
        }
    }

    protected void keyPressed(int keyCode) {
        if (keyCode == KEY_SOFTKEY2) {
            midlet.exit();
            return;
        }
        if (!texts.isEmpty()) {
            texts.removeElementAt(0);
            if (texts.isEmpty() && ending) {
                midlet.exit();
                return;
            }
        } else if (keyCode == KEY_NUM2) {
            move(0, -1);
        } else if (keyCode == KEY_NUM4) {
            move(-1, 0);
        } else if (keyCode == KEY_NUM6) {
            move(1, 0);
        } else if (keyCode == KEY_NUM8) {
            move(0, 1);
        } else if (keyCode == KEY_NUM1) {
            strike(playerX + facingX, playerY + facingY);
        } else if (keyCode == KEY_NUM3) {
            // The special move strikes all four tiles next to the player.
            strike(playerX, playerY - 1);
            strike(playerX - 1, playerY);
            strike(playerX + 1, playerY);
            strike(playerX, playerY + 1);
        }
        repaint();
    }

    private static int tileColor(int tile) {
        switch (tile) {
            case 0:
                return 0x505050;
            case 1:
                return 0x8c8070;
            case 2:
                return 0x3c9040;
            case 3:
                return 0x4ca050;
            case 4:
                return 0xc8b48c;
            case 5:
                return 0xdcc494;
            case 11:
            case 12:
                return 0xb0b0b0;
            case 13:
                return 0x2860c8;
            case 14:
            case 15:
                return 0xa06428;
            default:
                return 0x000000;
        }
    }

    private static int entityColor(int type) {
        if (type < 30) {
            return 0xd02020;
        }
        if (type < 40) {
            return 0xffd800;
        }
        if (type < 50) {
            return 0x2050ff;
        }
        if (type < 55) {
            return 0xc040c0;
        }
        return 0x603000;
    }

    /** Paints the tiles around the player, who stays in the middle, then the entities and the player. */
    protected void paint(Graphics g) {
        int width = getWidth();
        int height = getHeight();
        int left = width / 2 - playerX * TILE_SIZE - TILE_SIZE / 2;
        int top = height / 2 - playerY * TILE_SIZE - TILE_SIZE / 2;
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);
        for (int x = Math.max(0, -left / TILE_SIZE); x < areaWidth && left + x * TILE_SIZE < width; x++) {
            for (int y = Math.max(0, -top / TILE_SIZE); y < areaHeight && top + y * TILE_SIZE < height; y++) {
                g.setColor(tileColor(area.getTile(x, y)));
                g.fillRect(left + x * TILE_SIZE, top + y * TILE_SIZE, TILE_SIZE, TILE_SIZE);
            }
        }
        for (int row = 0; row < area.entities.length; row++) {
            byte[] entity = area.entities[row];
            if (entity[2] != 0) {
                g.setColor(entityColor(entity[2]));
                g.fillRect(left + entity[0] * TILE_SIZE + 2, top + entity[1] * TILE_SIZE + 2, TILE_SIZE - 4, TILE_SIZE - 4);
            }
        }
        g.setColor(0xffffff);
        g.fillRect(left + playerX * TILE_SIZE + 1, top + playerY * TILE_SIZE + 1, TILE_SIZE - 2, TILE_SIZE - 2);

        g.setFont(font);
        int lineHeight = font.getHeight();
        g.setColor(0x000000);
        g.fillRect(0, 0, width, lineHeight);
        g.setColor(0xffffff);
        g.drawString("第" + chapter + "章  金 " + gold, 2, 0, Graphics.TOP | Graphics.LEFT);

        if (!texts.isEmpty()) {
            String text = (String) texts.firstElement();
            int lines = (text.length() + lineLength - 1) / lineLength;
            int boxTop = height - lines * lineHeight - 8;
            g.setColor(0x202060);
            g.fillRect(2, boxTop, width - 4, lines * lineHeight + 6);
            g.setColor(0xffffff);
            g.drawRect(2, boxTop, width - 5, lines * lineHeight + 5);
            for (int line = 0; line < lines; line++) {
                int end = Math.min(text.length(), (line + 1) * lineLength);
                g.drawString(text.substring(line * lineLength, end), 4, boxTop + 3 + line * lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}
