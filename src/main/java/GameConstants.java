/**
 * Holds shared game settings and counters as static fields, most set to fixed values by
 * initialisers that run in declaration order. Implementing Layout lets an initialiser read
 * Layout.noteLengths. The static block at the end derives the HUD and layout values from
 * Chrome.getBarHeight() and TextRenderer.fontMetrics[2], so initialising this class also
 * initialises those two classes, and fontMetrics must have at least three entries.
 */
public class GameConstants implements Layout {
    
    public static int tickCounter = 0;
    public static int gameTicks = 0;
    /**
     * Fields without an initialiser keep the language defaults (null, 0 or false) until something
     * assigns them.
     */
    protected static Bitmap firstSprite;
    protected static Bitmap secondSprite;
    public static int cursorX = 0;
    public static int cursorY = 0;
    protected static int scrollX = 0;
    protected static int scrollY = 0;
    protected static int levelIndex = 0;
    protected static int levelCount;
    protected static boolean soundEnabled;
    protected static int menuIndex = 0;
    protected static int[] pathXs;
    protected static int[] pathYs;
    protected static int playerLives = 0;
    protected static int playerScore = 0;
    protected static Bitmap logoImage;
    protected static Bitmap iconImage;
    protected static int mapWidth = 0;
    protected static int mapHeight = 0;
    protected static Bitmap heroSprite;
    protected static Bitmap enemySprite;
    protected static int spawnDelay = 0;
    protected static int spawnLimit = 0;
    protected static int fireCooldown = 0;
    protected static Bitmap[] bulletSprites;
    protected static Bitmap[] explosionSprites;
    protected static Bitmap[] smokeSprites;
    protected static Bitmap[] towerSprites;
    protected static Bitmap[] wallSprites;
    protected static int healthPoints = 0;
    protected static int maxHealth = 0;
    protected static int energy = 0;
    protected static int shieldTimer = 0;
    protected static int stageTimer = 0;
    protected static int difficulty = 1;
    public static boolean paused = false;
    protected static int selectedItem = -1;
    protected static Bitmap backgroundImage;
    protected static int volume = 5;
    protected static int musicTrack = 3;
    protected static int soundTrack;
    protected static int cameraX;
    protected static int cameraY = 0;
    protected static int animFrame;
    protected static int idleTimer;
    protected static int lastKey = -1;
    protected static int keyState;
    protected static int pressedKey;
    protected static int releasedKey = 0;
    protected static int holdTime = 0;
    protected static int repeatDelay = 0;
    protected static int speedFactor = 37;
    protected static int gravity = 0;
    public static int maxLevel;
    public static int minLevel;
    public static int unlockCount;
    public static int highScore;
    protected static int comboCount = 0;
    public static int bestCombo;
    public static int totalShots;
    protected static boolean vibrationEnabled;
    protected static int[] colorPalette;
    protected static int fadeLevel = 0;
    protected static int fadeDirection = 0;
    protected static int[] tileMap;
    protected static int mapOffsetX;
    protected static int mapOffsetY;
    protected static Bitmap hudImage;
    protected static Bitmap titleImage;
    protected static Bitmap footerImage;
    public static int screenWidth;
    public static int screenHeight;
    public static int screenDepth;
    protected static int panelX;
    protected static int panelY;
    protected static int[] levelData;
    public static int fontSize = 1;
    public static int fontStyle = 5;
    public static int lineSpacing = 1;
    public static int textAlign = -1;
    public static String[] menuLabels;
    public static int buttonWidth = 0;
    public static int buttonHeight = 0;
    public static int buttonGap = 0;
    protected static int[] waveXs;
    protected static int[] waveYs;
    protected static int waveAmplitude;
    protected static int waveSpeed;
    protected static int waveTimer;
    protected static int waveCount;
    protected static int[] rowOffsets;
    protected static int rowHeight;
    protected static int columnCount;
    protected static int columnWidth;
    protected static int gridX;
    protected static int[] gridCells;
    public static boolean debugMode = false;
    protected static int[] scoreTable;
    protected static int bonusPoints;
    protected static int bonusTimer;
    protected static int[] tempoTable;
    protected static int tempo;
    protected static int beatCounter;
    protected static int noteIndex;
    /**
     * noteLengths[1] is an array element, not a compile-time constant, so its value is copied once
     * when this class initialises. Later writes to the array do not change maxNotes.
     */
    protected static final int maxNotes = Layout.noteLengths[1];
    protected static int startDelay = 0;
    protected static int startLevel = -1;
    protected static int endLevel = -1;
    protected static int exitCode = -1;
    protected static int[] keyMap;
    protected static int mouseX = 0;
    protected static int mouseY = 0;
    protected static int mouseButton = -1;
    protected static int dragState = 0;
    protected static int touchState;
    /**
     * final fixes only the array reference; any of its seven elements can still be reassigned.
     */
    protected static final int[] directionKeys = new int[]{98, 99, 77, 78, 79, 41, 36};
    protected static int[] movementKeys;
    protected static int animSpeed = 1;
    protected static int[] frameIndexes;
    protected static int spriteFlags = 0;
    protected static int spriteCount = 0;
    protected static int spriteLimit = 0;
    protected static boolean musicEnabled = true;
    protected static int sfxVolume = 0;
    protected static int musicVolume = 0;
    protected static Bitmap menuImage;
    protected static int cursorFrame = 0;
    protected static int cursorSpeed = 0;
    protected static int pulseTimer = 0;
    protected static int pulseAmount = 0;
    protected static int flashTimer = 0;
    protected static int flashColor = 0;
    protected static int shakeTimer = 0;
    protected static int shakeAmount = 0;
    protected static int recoilTimer = 0;
    protected static int reloadTimer = 0;
    protected static int ammoCount = 0;
    protected static int maxAmmo = 0;
    protected static int lives = 1;
    protected static int credits = 1;
    protected static int coinCount = 0;
    protected static boolean helpVisible;
    protected static int screenHeightOffset = 176;
    protected static int hudHeight;
    protected static int hudTop;
    protected static int hudLeft;
    protected static int scoreOffset = 0;
    protected static int timeOffset = 0;
    protected static int bonusOffset = 0;
    protected static int bannerTimer = 0;
    protected static int bannerY = 80;
    protected static int bannerSpeed = 0;
    protected static int[] keyCodes;
    /**
     * Blank final that is assigned exactly once, in the static block below, to five times
     * fontMetrics[2].
     */
    protected static final int centerX;
    protected static int centerY;
    protected static int gridStep;
    protected static int marginX;
    protected static int marginY;
    protected static int[] stageIds;
    /**
     * Blank final that is assigned in the static block to fontMetrics[2] + 2.
     */
    protected static final int stageTotal;

    static {
        // Runs after every field initialiser above, in textual order. A bar height of 20 gives
        // hudHeight 200. The value is taken once at class initialisation and is not recomputed
        // here.
        hudHeight = 220 - Chrome.getBarHeight();
        // The chained assignment sets hudTop first and then copies it to hudLeft; a metric of 12
        // gives 15 for both.
        hudLeft = hudTop = TextRenderer.fontMetrics[2] + 3;
        keyCodes = new int[]{43, 74, -1, 60, 44, 62, 91, 75, 83};
        // (m << 2) + m is 5m, so a metric of 12 gives centerX 60.
        centerX = (TextRenderer.fontMetrics[2] << 2) + TextRenderer.fontMetrics[2];
        centerY = 200;
        gridStep = 5;
        stageIds = new int[]{3, 100, 101, 82};
        // A metric of 12 gives stageTotal 14. Being final, it keeps that value.
        stageTotal = TextRenderer.fontMetrics[2] + 2;
    }
}
