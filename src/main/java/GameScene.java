import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage of the bubble game. GameState paints it every 33 ms, hands it keys and reads the four
 * public flags to leave it.
 */
public class GameScene {
    /**
     * The scene only ever sets these flags and never clears them. Each one means the scene is
     * finished and GameState should leave it.
     */
    public boolean exitToMenu;
    public boolean restart;
    public boolean openHelp;
    public boolean openSettings;

    // The field is a staggered grid: odd rows are shifted right by half a bubble.
    static final int ROWS = 12;
    static final int COLS = 10;
    /**
     * These are cell sizes in pixels. ROW_HEIGHT is one less than SIZE, so neighbouring rows
     * overlap by a pixel. Row 0, column 0 is centred at x 7, y 22, and row 1, column 9 at x 121.
     */
    static final int RADIUS = 6;
    static final int SIZE = 12;
    static final int ROW_HEIGHT = 11;
    static final int LEFT = 1;
    static final int TOP = 16;
    static final int LAUNCH_X = 64;
    static final int LAUNCH_Y = 150;
    /**
     * This is how many pixels the flying bubble moves on each paint.
     */
    static final int STEP = 4;
    /**
     * Both limits are 90 plus or minus a multiple of AIM_STEP, so the aim reaches them exactly. At
     * 20 degrees a shot climbs only about 1.4 px per step.
     */
    static final int MIN_ANGLE = 20;
    static final int MAX_ANGLE = 160;
    static final int AIM_STEP = 5;
    /**
     * Stage 50 builds 3 + 49/10 = 7 rows in 3 + 49/15 = 6 colours, which is all of COLORS. From
     * stage 61 on, the colour count would pass COLORS.length.
     */
    static final int LAST_STAGE = 50;

    static final int PLAYING = 0;
    static final int CLEAR = 1;
    static final int ALL_CLEAR = 2;
    static final int GAME_OVER = 3;

    /**
     * Colour n on the grid is painted with COLORS[n - 1].
     */
    private static final int[] COLORS = {0xE02020, 0x20C020, 0x3060F0, 0xF0D020, 0xB030D0, 0x20D0D0};
    private static final String[] MENU_ITEMS = {"Resume", "Restart", "Help", "Settings", "Main menu"};

    // 0 is an empty cell; 1..COLORS.length are the colours.
    int[][] grid = new int[ROWS][COLS];
    /**
     * The state stays PLAYING until a landing empties the field or leaves a bubble in the bottom
     * row. The other states only wait for fire.
     */
    int state = PLAYING;
    /**
     * While the menu is open, the aim keys are ignored and the flying bubble is held in place.
     */
    boolean menuOpen;
    int menuCursor;
    // Degrees: 90 shoots straight up, larger values turn left.
    int angle = 90;
    /**
     * These are the colours of the bubble in the launcher and the one after it. shot keeps the
     * flying bubble's colour.
     */
    int loaded;
    int next;
    boolean flying;
    int shot;
    /**
     * These hold the centre of the flying bubble in pixels and its move per paint.
     */
    double flyX;
    double flyY;
    double stepX;
    double stepY;

    private int stage;
    /**
     * This is the score the stage began with. Game over and Restart put it back, which drops
     * whatever was won on this stage.
     */
    private int startScore;
    private Random random;
    private Image background;

    /**
     * Builds stage GameState.level. The random source is seeded with the level, so a stage always
     * has the same layout and the same run of bubbles to shoot.
     */
    public GameScene() {
        stage = GameState.level;
        startScore = GameState.score;
        random = new Random(stage);
        // Stages 1-10 get three rows, with one more for every ten stages. Stages 1-15 get three
        // colours, with one more for every fifteen. Stage 23 gives 5 rows in 4 colours.
        int rows = 3 + (stage - 1) / 10;
        int colours = 3 + (stage - 1) / 15;
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < COLS; col++) {
                grid[row][col] = 1 + random.nextInt(colours);
            }
        }
        // pickColour draws only from colours on the field, so the grid has to be filled before
        // this.
        loaded = pickColour();
        next = pickColour();

        try {
            background = Image.createImage("/BG.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        GameState.music.play("/Game.mid", "audio/midi", -1, SettingsScreen.musicEnabled);
    }

    public void release() {
        // After this the grid is gone, so the scene must not be painted or given a landing again.
        GameState.music.stop();
        background = null;
        grid = null;
        random = null;
        System.gc();
    }

    /**
     * 6 and 7 move the open menu's cursor; 8 and 9 turn the aim left and right.
     */
    public void handleKey(int key) {
        if (menuOpen) {
            if (key == 6) {
                // Adding length - 1 instead of subtracting 1 keeps the remainder non-negative.
                // Going up from Resume (0) lands on Main menu (4).
                menuCursor = (menuCursor + MENU_ITEMS.length - 1) % MENU_ITEMS.length;
            } else if (key == 7) {
                menuCursor = (menuCursor + 1) % MENU_ITEMS.length;
            }
        } else if (key == 8 && angle < MAX_ANGLE) {
            angle += AIM_STEP;
        } else if (key == 9 && angle > MIN_ANGLE) {
            angle -= AIM_STEP;
        }
    }

    public void onFire() {
        // With the menu open, fire picks the item under the cursor whatever the state.
        if (menuOpen) {
            pickMenuItem();
            return;
        }
        switch (state) {
            case PLAYING:
                // Only one shot is in the air at a time; fire is ignored until it lands.
                if (!flying) {
                    shoot();
                }
                break;
            case CLEAR:
                // land has already raised GameState.level, so the rebuilt scene is the next stage.
                restart = true;
                break;
            case ALL_CLEAR:
                exitToMenu = true;
                break;
            case GAME_OVER:
                // Points won on the lost stage are dropped before the stage is built again.
                GameState.score = startScore;
                restart = true;
                break;
        }
    }

    public void onSoftLeft() {
        if (menuOpen) {
            pickMenuItem();
        } else {
            // The first press opens the menu at Resume, and the second press picks the item under
            // the cursor.
            menuOpen = true;
            menuCursor = 0;
        }
    }

    public void onSoftRight() {
        // This toggles the menu without picking anything, so closing it here never sets a flag.
        menuOpen = !menuOpen;
        menuCursor = 0;
    }

    // Help and Settings close the menu first, so play goes on where it stopped on return.
    private void pickMenuItem() {
        menuOpen = false;
        // Resume (0) has no case here; it only closes the menu.
        switch (menuCursor) {
            case 1:
                GameState.score = startScore;
                restart = true;
                break;
            case 2:
                openHelp = true;
                break;
            case 3:
                openSettings = true;
                break;
            case 4:
                exitToMenu = true;
                break;
        }
    }

    private void shoot() {
        // The flying bubble takes the loaded colour before loaded moves on. next is drawn from the
        // field as it stands at this moment.
        shot = loaded;
        loaded = next;
        next = pickColour();
        flyX = LAUNCH_X;
        flyY = LAUNCH_Y;
        double radians = Math.toRadians(angle);
        stepX = STEP * Math.cos(radians);
        // Screen y grows downward, hence the minus. At 90 degrees the step is about (0, -4), and
        // at 20 degrees about (3.76, -1.37).
        stepY = -STEP * Math.sin(radians);
        flying = true;
    }

    /**
     * Moves the flying bubble one step. It bounces off the side walls and stops at the top or
     * against a bubble, then snaps into the nearest free cell.
     */
    private void move() {
        flyX += stepX;
        flyY += stepY;
        int leftWall = LEFT + RADIUS;
        int rightWall = LEFT + COLS * SIZE;
        if (flyX < leftWall) {
            // This mirrors the overshoot back inside. Going 2 px past the left wall at 7 puts the
            // centre at 9. The walls sit at the centres of the outer cells, 7 and 121.
            flyX = 2 * leftWall - flyX;
            stepX = -stepX;
        } else if (flyX > rightWall) {
            flyX = 2 * rightWall - flyX;
            stepX = -stepX;
        }

        // The bubble stops when it reaches the top row's centre line, or when its centre comes
        // within SIZE of any bubble's centre. Comparing squared distances avoids a square root.
        // The whole grid is scanned even when stopping, to find the nearest empty cell to snap
        // into.
        boolean stop = flyY <= cellY(0);
        double bestDistance = Double.MAX_VALUE;
        int bestRow = 0;
        int bestCol = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                double dx = cellX(row, col) - flyX;
                double dy = cellY(row) - flyY;
                double distance = dx * dx + dy * dy;
                if (grid[row][col] != 0) {
                    stop |= distance < SIZE * SIZE;
                } else if (distance < bestDistance) {
                    bestDistance = distance;
                    bestRow = row;
                    bestCol = col;
                }
            }
        }
        if (stop) {
            flying = false;
            land(bestRow, bestCol, shot);
        }
    }

    /**
     * Puts a bubble in the cell, bursts its group when it has 3 or more bubbles of its colour,
     * drops what no longer hangs from the top, then checks for a clear field or a full one.
     */
    void land(int row, int col, int colour) {
        grid[row][col] = colour;
        boolean[][] group = new boolean[ROWS][COLS];
        // Only a burst can cut bubbles off, so the fall check runs only after one. Each burst
        // bubble is worth 10.
        if (mark(row, col, colour, group) >= 3) {
            GameState.score += 10 * remove(group, true);
            boolean[][] hanging = new boolean[ROWS][COLS];
            // Colour 0 marks every bubble joined to any top-row bubble, whatever its colour. Every
            // bubble left unmarked falls for 20, so three burst and two fallen make 70.
            for (int c = 0; c < COLS; c++) {
                mark(0, c, 0, hanging);
            }
            GameState.score += 20 * remove(hanging, false);
        }

        // An empty field wins the stage even if this landing reached the bottom row.
        if (coloursLeft(new int[COLORS.length]) == 0) {
            // The last stage has no next one: the level stays, and fire leaves for the menu.
            if (stage < LAST_STAGE) {
                GameState.level = stage + 1;
                state = CLEAR;
            } else {
                state = ALL_CLEAR;
            }
            // This saves the raised level and a score that includes this stage's points, before
            // fire is pressed.
            SaveData.saveGame();
        } else {
            for (int c = 0; c < COLS; c++) {
                // Any bubble left in the last row after bursts and falls ends the game.
                if (grid[ROWS - 1][c] != 0) {
                    state = GAME_OVER;
                }
            }
        }
    }

    /**
     * Marks the bubbles joined to the cell, of the given colour or of any colour when it is 0,
     * and returns how many it newly marked.
     */
    private int mark(int row, int col, int colour, boolean[][] marks) {
        // Cells that are already marked stop the recursion. Across several calls on one marks
        // array, each bubble is therefore counted once.
        if (row < 0 || row >= ROWS || col < 0 || col >= COLS || marks[row][col] || grid[row][col] == 0
                || (colour != 0 && grid[row][col] != colour)) {
            return 0;
        }
        marks[row][col] = true;
        // Odd rows sit half a bubble to the right, so their diagonal neighbours are at col and col
        // + 1. On even rows they are at col - 1 and col. For example, (1,0) touches (0,0), (0,1),
        // (2,0) and (2,1).
        int shift = row % 2;
        int count = 1 + mark(row, col - 1, colour, marks) + mark(row, col + 1, colour, marks);
        for (int r = row - 1; r <= row + 1; r += 2) {
            count += mark(r, col - 1 + shift, colour, marks) + mark(r, col + shift, colour, marks);
        }
        return count;
    }

    // Empties the bubbles whose mark equals marked and returns how many there were.
    private int remove(boolean[][] marks, boolean marked) {
        int count = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // When marked is true this empties the marked group. When it is false it empties
                // every bubble the marks did not reach.
                if (grid[row][col] != 0 && marks[row][col] == marked) {
                    grid[row][col] = 0;
                    count++;
                }
            }
        }
        return count;
    }

    // Fills found with the colours still on the field and returns how many there are.
    private int coloursLeft(int[] found) {
        int count = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                int colour = grid[row][col];
                int i = 0;
                // found keeps colours in first-seen order, scanning row by row. It needs room for
                // every colour on the field, and COLORS.length gives that.
                while (i < count && found[i] != colour) {
                    i++;
                }
                if (colour != 0 && i == count) {
                    found[count++] = colour;
                }
            }
        }
        return count;
    }

    private int pickColour() {
        int[] found = new int[COLORS.length];
        int count = coloursLeft(found);
        // Only colours still on the field are dealt, so every shot can match something. An empty
        // field gives colour 1.
        return count == 0 ? 1 : found[random.nextInt(count)];
    }

    static int cellX(int row, int col) {
        // For row 1, column 9: 1 + 6 + 108 + 6 = 121.
        return LEFT + RADIUS + col * SIZE + (row % 2) * RADIUS;
    }

    static int cellY(int row) {
        // For row 11: 16 + 6 + 121 = 143, which is above the launcher at 150.
        return TOP + RADIUS + row * ROW_HEIGHT;
    }

    public void paint(Graphics g) {
        // Each paint moves the shot one STEP, so the shot's speed follows the paint rate.
        if (flying && !menuOpen) {
            move();
        }
        g.drawImage(background, 0, 0, 0);
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                if (grid[row][col] != 0) {
                    drawBubble(g, grid[row][col], cellX(row, col), cellY(row));
                }
            }
        }
        if (flying) {
            // Coordinates are cut to whole pixels for drawing only.
            drawBubble(g, shot, (int) flyX, (int) flyY);
        }

        // Lina's launcher: the aim line, the loaded bubble and the next one beside it.
        double radians = Math.toRadians(angle);
        g.setColor(0xFFFFFF);
        g.drawLine(LAUNCH_X, LAUNCH_Y, LAUNCH_X + (int) (24 * Math.cos(radians)),
                LAUNCH_Y - (int) (24 * Math.sin(radians)));
        TextRenderer.fillColorRect(g, 0x806040, LAUNCH_X - 10, LAUNCH_Y + 4, 20, 6);
        drawBubble(g, loaded, LAUNCH_X, LAUNCH_Y);
        drawBubble(g, next, LAUNCH_X - 28, LAUNCH_Y + 2);

        Font font = TextRenderer.DEFAULT_FONT;
        g.setFont(font);
        String points = String.valueOf(GameState.score);
        TextRenderer.drawOutlinedString(g, 0xFFFFFF, 0x000000, "Stage " + stage, 2, 1, font);
        // The score is right-aligned to x 126.
        TextRenderer.drawOutlinedString(g, 0xFFFFFF, 0x000000, points, 126 - font.stringWidth(points), 1, font);

        if (state != PLAYING) {
            String message = state == CLEAR ? "Stage clear" : state == ALL_CLEAR ? "All clear" : "Game over";
            // The box runs from x 14 to 114, centred on x 64 like the text inside it.
            TextRenderer.fillColorRect(g, 0x000000, 14, 60, 100, 2 * font.getHeight() + 8);
            drawCentred(g, message, 64, 0xFFFF00);
            drawCentred(g, "Press fire", 68 + font.getHeight(), 0xFFFFFF);
        }
        if (menuOpen) {
            // The box runs from x 24 to 104, and the items start 4 px below its top at 36.
            TextRenderer.fillColorRect(g, 0x303030, 24, 36, 80, MENU_ITEMS.length * font.getHeight() + 8);
            for (int i = 0; i < MENU_ITEMS.length; i++) {
                drawCentred(g, MENU_ITEMS[i], 40 + i * font.getHeight(), i == menuCursor ? 0xFFFF00 : 0xFFFFFF);
            }
        }
    }

    private void drawCentred(Graphics g, String text, int y, int colour) {
        Font font = TextRenderer.DEFAULT_FONT;
        // Text is centred on x 64, the middle of 128 px.
        TextRenderer.drawOutlinedString(g, colour, 0x000000, text, 64 - font.stringWidth(text) / 2, y, font);
    }

    private void drawBubble(Graphics g, int colour, int x, int y) {
        // colour must be 1..COLORS.length; 0 has no entry.
        g.setColor(COLORS[colour - 1]);
        g.fillArc(x - RADIUS, y - RADIUS, SIZE, SIZE, 0, 360);
        g.setColor(0xFFFFFF);
        // This draws a 2x2 highlight up and to the left of the centre.
        g.fillRect(x - 3, y - 3, 2, 2);
    }
}
