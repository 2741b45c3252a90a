/*
 * Runs the whole game as one state machine that the screen calls once per frame: updateState
 * advances the logic and paint draws it, and both switch first on state and then on subState.
 * State 0 shows two splash images, state 1 is the title and menu, state 2 is a stage (loading,
 * fade-in, play, fade-out, stage end, pause, game over and the ending screens), and state 3 is a
 * help notice drawn over the frozen playfield. Resources load a few per frame in numbered steps
 * counted by frameCounter, and they are released by nulling fields and calling System.gc. Enemies,
 * bullets and awards live in fixed pools in which the first count entries are live, and each add
 * method checks that count before it uses an entry. Progress is a record named "game" that holds
 * only the stage number.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Resources, states and entity pools sit in public fields that other classes read and change
 * through the Game reference they are built with, as in new Enemy(this) or new TileMap(this). A
 * resource field is null outside the phase that loads it, so code that reads one must run only in
 * that phase.
 */
public final class Game {

    /**
     * Images for the current phase. loadSprite, loadMenuAsset and initEnding fill them;
     * unloadStageAssets, unloadMenu and releaseEnding null them again. barImage and boyImage are
     * shared by several phases and are reloaded by each one.
     */
    public Image boyImage;
    public Image birdImage;
    public Image fishImage;
    public Image fish2Image;
    public Image lizardImage;
    public Image skeletonImage;
    public Image skeleton2Image;
    public Image bossImage;
    public Image pigImage;
    public Image dogImage;
    public Image leopardImage;
    public Image leopard2Image;
    public Image shuimuImage;
    public Image swordImage;
    public Image sharkImage;
    public Image snakeImage;
    public Image eagleImage;
    public Image gooseImage;
    public Image barImage;
    public Image faceBoyImage;
    public Image menuImage;
    public Image menuAnimationImage;
    public Image menuBgImage;
    public Image menuAnimationBgImage;
    public Image setupImage;
    public Image loadingImage;
    public Image loading2Image;
    public Image diamondImage;
    public Image enemyBImage;
    public Image bossBImage;
    public Image bombBoyImage;
    public Image numberImage;
    /**
     * resetState loads the two splash images, and so does the return from the ending. paint shows
     * them in state 0, and updateState drops them when it leaves that state.
     */
    public Image boxSplashImage;
    public Image cmnetSplashImage;
    public Image shotImage;

    /**
     * Animation data read by EntityFactory.loadAnimalData. AnimationPlayer.load pairs each one
     * with its image, so a data field and its image must both be loaded before a sprite uses them.
     */
    public LevelData boyData;
    public LevelData birdData;
    public LevelData fishData;
    public LevelData lizardData;
    public LevelData skeletonData;
    public LevelData bossData;
    public LevelData pigData;
    public LevelData dogData;
    public LevelData leopardData;
    public LevelData shuimuData;
    public LevelData swordData;
    public LevelData sharkData;
    public LevelData snakeData;
    public LevelData eagleData;
    public LevelData gooseData;
    public LevelData gooseBlueData;
    public LevelData gooseRedData;
    public LevelData coinData;
    public LevelData boss3TailData;
    public LevelData iceUpData;
    public LevelData iceDownData;
    public LevelData firewallData;
    public LevelData barData;
    public LevelData menuAnimationData;
    public LevelData menuBgData;
    public LevelData menuData;
    public LevelData setupData;
    public LevelData loading2Data;
    public LevelData diamondData;
    public LevelData bossBData;
    public LevelData enemyBData;
    public LevelData bombBoyData;
    public LevelData shotData;

    /**
     * Paged texts. helpTextA and aboutText belong to the menu and storyText to the ending. The
     * others are the help notices, which initNoticeTexts builds only when noticesOn is set at the
     * last stage-1 loading step.
     */
    public TextPager helpTextA;
    public TextPager aboutText;
    public TextPager[] soulTexts;
    public TextPager holyBeastText;
    public TextPager[] fireTexts;
    public TextPager  bloodText;
    public TextPager[] hudTexts;
    public TextPager  storyText;

    /**
     * Action scripts read by EntityFactory.loadScript and passed to spawnWithScript. bossPath and
     * skeletonPath are loaded for every stage; the others only for the stage that names them in
     * loadSprite.
     */
    public ActionRecord[] bossPath;
    public ActionRecord[] skeletonPath;
    public ActionRecord[] bigStonePath1;
    public ActionRecord[] bigStonePath2;
    public ActionRecord[] bigStonePath3;
    public ActionRecord[] bigStonePath4;
    public ActionRecord[] gooseBluePath;
    public ActionRecord[] gooseRedPath;
    public ActionRecord[] coinPath;
    public ActionRecord[] bossTailPath;
    public ActionRecord[] iceUpNostopPath1;
    public ActionRecord[] iceUpNostopPath2;
    public ActionRecord[] iceUpNostopPath3;
    public ActionRecord[] iceUpNostopPath4;
    public ActionRecord[] iceUpStopPath1;
    public ActionRecord[] iceUpStopPath3;
    public ActionRecord[] iceDownPath;
    public ActionRecord[] boss4RelivePath;
    public ActionRecord[] firewallPath;

    /**
     * Playfield HUD sprites. initHudSprites creates them at loading step 43 and releaseHudSprites
     * drops them in endStage.
     */
    public AnimationPlayer hudSprite;
    public AnimationPlayer[] powerSprites;
    public AnimationPlayer gaugeSprite;
    public AnimationPlayer bombSprite;
    public boolean barDirty;
    /**
     * The menu sprites are created at menu loading steps 9 to 12 and bound to data at steps 13 to
     * 16. initHudSprites replaces selectSprite, selectSprite2, selectSprite3 and optionSprite2
     * with new players on the setup and bar data for the pause and game-over screens.
     */
    public AnimationPlayer menuSprite;
    public AnimationPlayer menuSprite2;
    public AnimationPlayer titleSprite;
    public AnimationPlayer titleSprite2;
    public AnimationPlayer titleSprite3;
    public AnimationPlayer selectSprite;
    public AnimationPlayer selectSprite2;
    public AnimationPlayer selectSprite3;
    public AnimationPlayer optionSprite;
    public AnimationPlayer optionSprite2;
    public AnimationPlayer optionSprite3;
    public AnimationPlayer gameOverSprite;
    public AnimationPlayer noticeSprite;
    public AnimationPlayer titleBarSprite;
    /**
     * Exists only between loadLoadingScreen and unloadLoadingScreen, while a stage is loading.
     */
    public AnimationPlayer loadingSprite;

    /**
     * Position passed to mapLayers[1].draw. loadStageMap sets it per stage, and layer 0 is drawn
     * at 0,0 instead.
     */
    public int cameraX;
    public int cameraY;

    /**
     * updateState and paint pick their branch from state and subState. setState and setSubState
     * store the value they replace in prevState and prevSubState, which updateLoadingScreen reads.
     * resetState starts all four at -1.
     */
    public int state;
    public int prevState;
    public int subState;
    public int prevSubState;

    /**
     * Two layers built by loadStageMap. mapOffset is fixed at 0x10000 there and passed to scroll
     * on layer 1 on each playfield frame.
     */
    public TileMap[] mapLayers;
    public int mapOffset;

    /**
     * Screen that answers isPressed for key masks and that stop ends.
     */
    public GameScreen input;
    /**
     * Step or frame count for whichever phase runs: splash frames, menu and stage loading steps,
     * play frames that time the spawns, the boss entry, the waves and the first notice, and the
     * game-over delay. Each phase change sets it back to 0.
     */
    public int frameCounter;
    /**
     * Index of the current text inside a notice group (hudTexts, fireTexts, soulTexts). The
     * state-3 handlers advance it when a text reaches its last page.
     */
    public int itemIndex;
    /**
     * Stage being played, 1 to 4. It is 0 after resetState and while Continue checks the record.
     * It is also the file number in the map, boss, script and loading names.
     */
    public int stage;

    /**
     * Flags that updateDebugKeys toggles. initEnding sets holdFire and releaseEnding clears it
     * again.
     */
    public boolean invincible;
    public boolean holdFire;
    public boolean debugKeys;

    /**
     * drawBackground reads flashState; the value is not set anywhere in this class.
     */
    public byte flashState;
    /**
     * menuSelect ranges from 0 to 5 and wraps. modeIndex and pauseSelect range from 0 to 1 and are
     * clamped. optionIndex ranges from 0 to 1 and is also clamped.
     */
    public byte menuSelect;
    public byte modeIndex;
    public byte pauseSelect;
    /**
     * specialFlag only chooses which menu or setup sequence the options and pause screens draw.
     */
    public boolean specialFlag;
    public byte optionIndex;
    /**
     * Chosen on the select screen in sub-state 6. It decides whether enableNotices or
     * disableNotices runs before the first stage loads.
     */
    public boolean tutorialOn;

    /**
     * noticesOn gates every notice. Each Due flag lets its notice open once and is cleared when
     * the notice opens.
     */
    public boolean noticesOn;
    public boolean soulNoticeDue;
    public boolean fireNoticeDue;
    public boolean bloodNoticeDue;
    public boolean holyBeastNoticeDue;
    public boolean hudNoticeDue;

    /**
     * Row of GameUtil.noticeY used for the notice box: 0 by default, and 1 when the framed item
     * sits in the lower half of the screen.
     */
    public byte noticeIndex;
    /**
     * Set by startFadeOut and cleared at loading step 0. endStage and the menu loader read it to
     * return to the menu, which opens directly on its list.
     */
    public boolean fadeOut;
    /**
     * Frames left in the current skeleton wave. startWarning sets it to 20, updateWarning counts
     * it down, and clearWarning zeroes it.
     */
    public byte warningTimer;
    /**
     * Starts at 101, or 101 + 25 for each stage passed when Continue uses applyStageStats.
     * raiseMaxHp adds 25 up to 201.
     */
    public short maxHp;
    /**
     * Lamp slots drawn around the dial. It starts at 4; addLampSlot adds one up to 8, and
     * applyStageStats sets 4 + stage - 1.
     */
    public byte lampSlots;
    /**
     * endStage copies the player's lamps and fire level here before it drops the player. New game
     * and Continue reset them to 1 and 0.
     */
    public int savedLamps;
    public int savedFireLevel;
    /**
     * Set while a notice or the pause menu holds the game. drawHud passes it inverted as the last
     * argument of its sprite draws.
     */
    public boolean inputLocked;
    /**
     * Set by initEnding and cleared at loading step 1 and by releaseEnding. It sends sub-states 1
     * and 3 to the story screen and its exit instead of play.
     */
    public boolean endingMode;

    /**
     * Tables read by loadPlaneData at loading step 40. optionIndex chooses which file supplies
     * them.
     */
    public FileHeader[] planeProfiles;
    public ObjectDef[] bulletProfiles;

    public Character player;
    /**
     * bossShowing and sideBossShowing decide whether boss and sideBoss are updated and drawn. The
     * objects exist from loading step 48, but only the flags let them act.
     */
    public boolean bossShowing;
    public Enemy boss;
    public boolean sideBossShowing;
    public Enemy sideBoss;

    /**
     * Each pool is a fixed array of objects made during loading. The first count entries are live,
     * and a remove moves the dead object to the end, so play itself allocates none.
     */
    public int awardCount;
    public Projectile[] awards;
    public int playerBulletCount;
    public Projectile2[] playerBullets;
    public int enemyBulletCount;
    public Projectile2[] enemyBullets;

    /**
     * spawns and spawnTimes are parallel arrays read from the stage script. updatePlayfield
     * releases them in array order, so spawnTimes must not decrease for each entry to appear on
     * its own frame.
     */
    public int spawnIndex;
    public Enemy[] spawns;
    public int[] spawnTimes;
    public int enemyCount;
    public Enemy[] enemies;

    /**
     * Keeps the screen for key queries, then runs resetState so the first update shows the splash.
     */
    public Game(GameScreen screen) {
        input = screen;
        resetState();
    }

    /**
     * Puts the game back at the splash with starting stats: states go to -1 and then setState(0)
     * runs, so prevState ends as -1. The pools are dropped and the splash images reloaded, while
     * the menu and stage resource fields are left as they are.
     */
    public final void resetState() {
        state = -1;
        subState = -1;
        prevState = -1;
        prevSubState = -1;
        stage = 0;
        frameCounter = 0;
        tutorialOn = true;
        maxHp = 101;
        lampSlots = 4;
        savedLamps = 1;
        specialFlag = false;
        debugKeys = false;
        invincible = false;
        holdFire = false;
        optionIndex = 0;
        // Removes any notice frames and stops the fade bars, so nothing from an earlier screen is
        // drawn over the splash.
        GameUtil.clearRects();
        GameUtil.stopBars();
        setState(0);

        // The pools are nulled here, so updatePlayfield and drawPlayfield must not run until
        // loading steps 41 to 47 rebuild them.
        spawnIndex = 0;
        spawnTimes = null;
        spawns = null;
        enemyCount = 0;
        enemies = null;
        enemyBulletCount = 0;
        enemyBullets = null;
        playerBulletCount = 0;
        playerBullets = null;
        awardCount = 0;
        awards = null;

        cmnetSplashImage = GameUtil.loadImage("/res/png/cmnet_splash.png");
        boxSplashImage = GameUtil.loadImage("/res/png/box_splash.png");
    }

    /**
     * Drops the menu, stage, text, path and sprite references and the pools, then asks for a
     * collection. state, stage and the splash images are untouched, so the caller decides where
     * the game goes next.
     */
    public final void releaseAll() {
        // The layers are nulled one by one before the array goes, so no layer stays reachable
        // through a copy of the array reference.
        if (mapLayers != null) {
            for (int i = 0, n = mapLayers.length; i < n; i++) {
                mapLayers[i] = null;
            }
            mapLayers = null;
        }
        menuImage = null;
        menuAnimationImage = null;
        menuAnimationBgImage = null;
        menuBgImage = null;

        boyImage = null;
        birdImage = null;
        fishImage = null;
        fish2Image = null;
        lizardImage = null;
        skeletonImage = null;
        skeleton2Image = null;
        bossImage = null;
        pigImage = null;
        dogImage = null;
        leopardImage = null;
        shuimuImage = null;
        sharkImage = null;
        swordImage = null;
        snakeImage = null;
        eagleImage = null;
        gooseImage = null;

        barImage = null;
        faceBoyImage = null;
        enemyBImage = null;
        bossBImage = null;
        numberImage = null;
        bombBoyImage = null;
        setupImage = null;
        diamondImage = null;
        shotImage = null;

        menuData = null;
        menuAnimationData = null;
        menuBgData = null;
        barData = null;
        boyData = null;
        birdData = null;
        fishData = null;
        lizardData = null;
        skeletonData = null;
        bossData = null;
        pigData = null;
        dogData = null;
        leopardData = null;
        shuimuData = null;
        sharkData = null;
        swordData = null;
        snakeData = null;
        eagleData = null;
        gooseData = null;
        gooseBlueData = null;
        gooseRedData = null;
        boss3TailData = null;
        iceUpData = null;
        iceDownData = null;
        firewallData = null;

        enemyBData = null;
        bossBData = null;
        bombBoyData = null;
        setupData = null;
        diamondData = null;
        shotData = null;

        helpTextA = null;
        aboutText = null;
        if (hudTexts != null) {
            for (int i = 0; i < hudTexts.length; i++) {
                hudTexts[i] = null;
            }
            hudTexts = null;
        }
        if (fireTexts != null) {
            for (int i = 0; i < fireTexts.length; i++) {
                fireTexts[i] = null;
            }
            fireTexts = null;
        }
        if (soulTexts != null) {
            for (int i = 0; i < soulTexts.length; i++) {
                soulTexts[i] = null;
            }
            soulTexts = null;
        }
        bloodText = null;
        holyBeastText = null;
        storyText = null;

        bossPath = null;
        skeletonPath = null;
        bigStonePath1 = null;
        bigStonePath2 = null;
        bigStonePath3 = null;
        bigStonePath4 = null;
        gooseBluePath = null;
        gooseRedPath = null;
        coinPath = null;
        bossTailPath = null;
        iceUpNostopPath1 = null;
        iceUpNostopPath2 = null;
        iceUpNostopPath3 = null;
        iceUpNostopPath4 = null;
        iceUpStopPath1 = null;
        iceUpStopPath3 = null;
        iceDownPath = null;
        boss4RelivePath = null;
        firewallPath = null;

        optionSprite3 = null;
        menuSprite = null;
        menuSprite2 = null;
        titleSprite = null;
        titleSprite2 = null;
        titleSprite3 = null;
        optionSprite = null;
        hudSprite = null;
        if (powerSprites != null) {
            for (int i = 0; i < powerSprites.length; i++) {
                powerSprites[i] = null;
            }
            powerSprites = null;
        }
        powerSprites = null;
        gaugeSprite = null;
        bombSprite = null;
        selectSprite2 = null;
        selectSprite = null;
        selectSprite3 = null;
        optionSprite2 = null;
        gameOverSprite = null;
        noticeSprite = null;
        titleBarSprite = null;

        // Stops the fade bars after their sprites are dropped, so drawBars has nothing left to
        // draw.
        GameUtil.stopBars();

        spawns = null;
        spawnTimes = null;
        bulletProfiles = null;
        planeProfiles = null;
        enemyCount = 0;
        enemies = null;
        enemyBulletCount = 0;
        enemyBullets = null;
        playerBulletCount = 0;
        playerBullets = null;
        awardCount = 0;
        awards = null;
        boss = null;

        // A collection is asked for after every reference is gone, so the freed images can be
        // reclaimed before the next load.
        System.gc();
    }

    /**
     * Advances one frame of logic. States 0, 1 and 3 are handled here and state 2 goes to
     * updateSubState; any other value, such as the -1 before resetState finishes, does nothing.
     */
    public final void updateState() {
        switch (state) {
            case 0:
                // The splash runs for update frames 0 to 30. paint shows the first image on frames
                // 1 to 10, the second on frames 11 to 20 and nothing after that, so frame 31 moves
                // on.
                if (frameCounter > 30) {
                    frameCounter = 0;
                    cmnetSplashImage = null;
                    boxSplashImage = null;
                    // Sub-state 7 is the menu loader, which starts frameCounter again from the 0
                    // set just above.
                    setState(1);
                    setSubState(7);
                    return;
                }
                frameCounter++;
                return;
            case 1:
                switch (subState) {

                    case 0: {
                        // The title animation chains sequence 0 into 1 and 1 into 2 as each one
                        // finishes. Sequence 2 then stays, and it is the one during which paint
                        // adds the background and the bars.
                        switch (titleSprite2.sequence) {
                            case 0:
                                if (titleSprite2.isFinished()) {
                                    titleSprite2.setSequence((byte) 1);
                                }
                                break;
                            case 1:
                                if (titleSprite2.isFinished()) {
                                    titleSprite2.setSequence((byte) 2);
                                }
                                break;
                            default:
                                break;
                        }
                        // The title is left only after the bars started at menu loading step 20
                        // are done and a key in mask 524287 is pressed.
                        if (GameUtil.isBarsDone() && input.isPressed(524287)) {
                            setSubState(1);
                        }
                        break;
                    }

                    case 1: {
                        // Moves are ignored while menuSprite2 still plays its last move sequence,
                        // so one press moves one entry. 131072 steps back with sequence 15 and
                        // 262144 steps forward with sequence 6, and both wrap between 0 and 5.
                        if (input.isPressed(131072) && menuSprite2.isFinished()) {
                            menuSelect--;
                            if (menuSelect < 0) {
                                menuSelect = 5;
                            }
                            menuSprite2.setSequence((byte) 15);
                            menuSprite2.setFrame((byte) 0);
                        }
                        if (input.isPressed(262144) && menuSprite2.isFinished()) {
                            menuSelect++;
                            if (menuSelect > 5) {
                                menuSelect = 0;
                            }
                            menuSprite2.setSequence((byte) 6);
                            menuSprite2.setFrame((byte) 0);
                        }
                        // Confirm with 4096 or 16384 also waits for menuSprite2 to finish, then
                        // acts on menuSelect.
                        if (menuSprite2.isFinished() && (input.isPressed(4096) || input.isPressed(16384))) {
                            switch (menuSelect) {
                                case 0:
                                    // New game: stage 1 with starting stats and score, then the
                                    // tutorial choice in sub-state 6 before any loading.
                                    stage = 1;
                                    savedLamps = 1;
                                    savedFireLevel = 0;
                                    GameUtil.score = 0;
                                    maxHp = 101;
                                    lampSlots = 4;
                                    setSubState(6);
                                    break;
                                case 1: {
                                    // Continue starts only if stage is nonzero after loadProgress.
                                    // stage is set to 0 first, so with no saved record it stays 0.
                                    stage = 0;
                                    loadProgress();
                                    if (stage != 0) {
                                        // Continue sets maxHp and lampSlots from the loaded stage
                                        // but resets lamps, fire level and score. It skips
                                        // sub-state 6, so the notice flags stay as they were.
                                        applyStageStats();
                                        savedLamps = 1;
                                        savedFireLevel = 0;
                                        GameUtil.score = 0;
                                        setState(2);
                                        setSubState(0);
                                        frameCounter = 0;
                                    }
                                    break;
                                }
                                case 2:
                                    // Options screen. Sequence 8 is the sequence paint keeps on
                                    // menuSprite2 for the options, help and about screens.
                                    setSubState(3);
                                    menuSprite2.setSequence((byte) 8);
                                    modeIndex = 0;
                                    break;
                                case 3:
                                    setSubState(4);
                                    helpTextA.reset();
                                    menuSprite2.setSequence((byte) 8);
                                    break;
                                case 4:
                                    setSubState(5);
                                    aboutText.reset();
                                    menuSprite2.setSequence((byte) 8);
                                    break;
                                case 5:
                                    // Quit hands control back to the screen's stop.
                                    input.stop();
                                    break;
                                default:
                                    break;
                            }

                        }
                        break;
                    }

                    case 3:
                        // 32768 and 65536 move between row 0, the option choice, and row 1, the
                        // leave entry, without wrapping. 8192 leaves at once with sequence 7, the
                        // same sequence the menu starts with.
                        if (input.isPressed(32768) && modeIndex > 0) {
                            modeIndex--;
                        }
                        if (input.isPressed(65536) && modeIndex < 1) {
                            modeIndex++;
                        }
                        if (input.isPressed(8192)) {
                            setSubState(1);
                            menuSprite2.setSequence((byte) 7);
                        }
                        switch (modeIndex) {
                            case 0:
                                // optionIndex (0 or 1) later selects entries of
                                // GameUtil.planePaths, bulletPaths and soulsPerLamp.
                                if (input.isPressed(131072) && optionIndex > 0) {
                                    optionIndex--;
                                }
                                if (input.isPressed(262144) && optionIndex < 1) {
                                    optionIndex++;
                                }
                                return;
                            case 1:
                                // On row 1 a confirm returns to the menu, just as 8192 does.
                                if (input.isPressed(4096) || input.isPressed(16384)) {
                                    setSubState(1);
                                    menuSprite2.setSequence((byte) 7);
                                }
                                return;
                            default:
                                return;
                        }
                    case 4: {
                        // Help is left only with 8192. About, below, is left with any key in mask
                        // 524287.
                        if (input.isPressed(8192)) {
                            setSubState(1);
                            menuSprite2.setSequence((byte) 7);
                        }
                        break;
                    }
                    case 5: {
                        if (input.isPressed(524287)) {
                            setSubState(1);
                            menuSprite2.setSequence((byte) 7);
                        }
                        break;
                    }
                    case 6: {
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            // tutorialOn turns on all notice flags, which open the help notices;
                            // otherwise they are cleared.
                            if (tutorialOn) {
                                enableNotices();
                            } else {
                                disableNotices();
                            }
                            setState(2);
                            setSubState(0);
                            frameCounter = 0;
                        }
                        // These keys are checked after the confirm branch, so a change pressed in
                        // the same frame as a confirm comes too late for enableNotices or
                        // disableNotices.
                        if (input.isPressed(131072)) {
                            tutorialOn = true;
                        }
                        if (input.isPressed(262144)) {
                            tutorialOn = false;
                        }
                        break;
                    }
                    case 7:
                        // Menu loading runs loadMenuAsset once a frame for steps 0 to 20, which is
                        // 21 frames. The loading image is loaded at step 0 so paint can draw the
                        // bar from step 1.
                        if (frameCounter <= 20) {
                            if (frameCounter == 0) {
                                loadingImage = GameUtil.loadImage("/res/png/loading.png");
                            }
                            loadMenuAsset(frameCounter);
                            frameCounter++;
                        } else {
                            loadingImage = null;
                            frameCounter = 0;
                            System.gc();
                            // fadeOut means the menu was reached from play through startFadeOut,
                            // so the title animation is skipped and the list opens at once.
                            if (fadeOut) {
                                setSubState(1);
                            } else {
                                setSubState(0);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                updateSubState();
                return;
            case 3:
                // In each notice a confirm turns a page. On the last page it moves to the next
                // text of the group and frames the HUD part that text explains with setRect. After
                // the last text the game returns to play in sub-state 2 and input is unlocked.
                switch (subState) {
                    case 0:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            if (hudTexts[itemIndex].isLastPage()) {
                                switch (itemIndex) {
                                    case 0:
                                        // The frame set here goes around the blood bar that
                                        // drawHud draws at 55,3, at most 64 pixels wide. It is
                                        // shown together with the text at itemIndex 1.
                                        GameUtil.setRect((short) 55, (short) 3, (short) 65, (short) 4, true);
                                        itemIndex++;
                                        break;
                                    case 1:
                                        // Frames the score digits. The sixth digit sits at 165 -
                                        // (5 << 3) = 125 and the first one ends at 165 + 7 = 172,
                                        // both inside x 124 to 172.
                                        GameUtil.setRect((short) 124, (short) 3, (short) 49, (short) 9, true);
                                        itemIndex++;
                                        break;
                                    case 2:
                                        // Frames the charge bar that drawHud draws from 3,203 with
                                        // a width of up to 94 pixels.
                                        GameUtil.setRect((short) 0, (short) 199, (short) 125, (short) 8, true);
                                        itemIndex++;
                                        break;
                                    case 3:
                                        // Frames the lamp dial at 143,177 and the soul gauge at
                                        // 123,191, all inside x 121 to 168 and y 174 to 204.
                                        GameUtil.setRect((short) 121, (short) 174, (short) 48, (short) 31, true);
                                        itemIndex++;
                                        break;
                                    case 4:
                                        // The fifth HUD text ends the notice. setState(2) here
                                        // makes prevState 3, so the next loading does not unload
                                        // the menu.
                                        setState(2);
                                        setSubState(2);
                                        GameUtil.clearRects();
                                        inputLocked = false;
                                        break;
                                }
                            } else {
                                hudTexts[itemIndex].nextPage();
                            }
                        }
                        break;
                    case 1:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            // The blood notice has one text, so its last page ends the notice.
                            if (bloodText.isLastPage()) {
                                setState(2);
                                setSubState(2);
                                GameUtil.clearRects();
                                inputLocked = false;
                            } else {
                                bloodText.nextPage();
                            }

                        }
                        break;
                    case 2:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            if (fireTexts[itemIndex].isLastPage()) {
                                switch (itemIndex) {
                                    case 0:
                                        GameUtil.clearRects();
                                        itemIndex++;
                                        break;
                                    case 1:
                                        // The two frames go around the 94 by 2 charge bar at 3,203
                                        // and the 9 by 9 full-charge icon at 102,196 that drawHud
                                        // shows.
                                        GameUtil.setRects(new short[][]{
                                                    {2, 202, 96, 4},
                                                    {102, 196, 9, 9}
                                                }, true);
                                        itemIndex++;
                                        return;
                                    case 2:
                                        GameUtil.clearRects();
                                        itemIndex++;
                                        break;
                                    case 3:
                                        setState(2);
                                        setSubState(2);
                                        GameUtil.clearRects();
                                        inputLocked = false;
                                        break;
                                }
                            } else {
                                fireTexts[itemIndex].nextPage();
                            }
                        }
                        break;
                    case 3:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            if (holyBeastText.isLastPage()) {
                                setState(2);
                                setSubState(2);
                                GameUtil.clearRects();
                                inputLocked = false;
                            } else {
                                holyBeastText.nextPage();
                            }
                        }
                        break;
                    case 4:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            // Soul notice: the five texts step through the gauge, a 6 by 6 spot,
                            // three lamp-slot dots, and a last text with no frame.
                            if (soulTexts[itemIndex].isLastPage()) {
                                switch (itemIndex) {
                                    case 0:
                                        // This frames the 13 by 13 soul gauge drawn at 123,191.
                                        GameUtil.setRect((short) 123, (short) 191, (short) 13, (short) 13, true);
                                        itemIndex++;
                                        return;
                                    case 1:
                                        GameUtil.setRect((short) 151, (short) 170, (short) 6, (short) 6, true);
                                        itemIndex++;
                                        return;
                                    case 2:
                                        // Three 4 by 4 frames, the size of the lamp-slot dots that
                                        // drawHud takes from bar.png.
                                        GameUtil.setRects(new short[][]{
                                                    {163, 176, 4, 4},
                                                    {168, 186, 4, 4},
                                                    {163, 198, 4, 4}
                                                }, true);
                                        itemIndex++;
                                        return;
                                    case 3:
                                        GameUtil.clearRects();
                                        itemIndex++;
                                        return;
                                    case 4:
                                        setState(2);
                                        setSubState(2);
                                        GameUtil.clearRects();
                                        inputLocked = false;
                                        return;
                                }
                            } else {
                                soulTexts[itemIndex].nextPage();
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Runs one frame of state 2. subState 0 loads, 1 fades in, 2 plays, 3 fades out, 4 ends the
     * stage, 6 pauses, 7 is game over and 8 waits on the ending screen.
     */
    public final void updateSubState() {
        switch (subState) {
            case 0:
                updateLoadingScreen();
                return;
            case 1:
                // Sub-state 1 plays the fade-in bars started when loading ends, and the playfield
                // already updates under them. frameCounter does not advance here, so spawn and
                // boss timing count from the first frame of sub-state 2.
                if (endingMode) {
                    updateEnding();
                    if (GameUtil.isBarsDone()) {
                        setSubState(8);
                        GameUtil.stopBars();
                        return;
                    }
                } else {
                    updatePlayfield();
                    if (GameUtil.isBarsDone()) {
                        setSubState(2);
                        GameUtil.stopBars();
                        return;
                    }
                }
                return;
            case 2:
                // A pause press switches to sub-state 6, but this frame's update and frameCounter
                // step still run.
                checkPauseKeys();
                updatePlayfield();
                // frameCounter advances only in sub-state 2, so pauses and notices (state 3) stop
                // the spawn, boss and notice timing.
                frameCounter++;
                return;
            case 3:
                // Fade-out: in the ending it returns to the splash, and in play it goes on to
                // endStage after the bars.
                if (endingMode) {
                    if (GameUtil.isBarsDone()) {
                        // The ending goes back through the splash in state 0, which reloads the
                        // menu through sub-state 7. frameCounter is zeroed so the splash times its
                        // 31 frames from the start.
                        releaseEnding();
                        frameCounter = 0;
                        setState(0);
                        cmnetSplashImage = GameUtil.loadImage("/res/png/cmnet_splash.png");
                        boxSplashImage = GameUtil.loadImage("/res/png/box_splash.png");
                        return;
                    }
                } else {
                    if (GameUtil.isBarsDone()) {
                        // endStage runs on the next frame in sub-state 4 and moves on again right
                        // away.
                        setSubState(4);
                        GameUtil.stopBars();
                    }
                }
                return;
            case 4:
                endStage();
                return;
            case 6:
                // Pause menu: pauseSelect 0 resumes and 1 leaves for the menu through startFadeOut.
                // 8192 or 1024 resume at once.
                if (input.isPressed(32768) && pauseSelect > 0) {
                    pauseSelect--;
                }
                if (input.isPressed(65536) && pauseSelect < 1) {
                    pauseSelect++;
                }
                switch (pauseSelect) {
                    case 0:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            setSubState(2);
                            inputLocked = false;
                        }
                        break;
                    case 1:
                        if (input.isPressed(4096) || input.isPressed(16384)) {
                            startFadeOut();
                        }
                        break;
                }
                // 8192 or 1024 close the pause with either entry selected, the same keys that
                // checkPauseKeys uses to open it.
                if (input.isPressed(8192) || input.isPressed(1024)) {
                    setSubState(2);
                    inputLocked = false;
                }
                // The debug keys are read only while the pause menu is open.
                updateDebugKeys();
                return;
            case 7:
                // Game over waits 15 frames and starts the bars on frame 15, then frameCounter
                // stays at 16. When the bars are done it leaves through startFadeOut, as the pause
                // quit entry does.
                if (frameCounter <= 15) {
                    if (frameCounter == 15) {
                        GameUtil.startBars(40, (byte) 1);
                    }
                    frameCounter++;
                }
                if (GameUtil.isBarsDone()) {
                    frameCounter = 0;
                    startFadeOut();
                }
                return;
            case 8:
                updateEnding();
                break;
            default:
                break;
        }
    }

    /**
     * Draws the frame on the same state and subState branches as updateState. Full-screen fills
     * use 176 by 208, the view size that loadStageMap also sets.
     */
    public final void paint(Graphics g) {
        // The font is set first, so every text drawn later in the frame uses GameUtil.font.
        g.setFont(GameUtil.font);
        switch (state) {
            case 0:
                // Frame 0 and frames 21 to 31 draw nothing, which leaves the screen unchanged
                // between the two images and before the menu.
                if (frameCounter > 0) {
                    if (frameCounter <= 10) {
                        GameUtil.drawImageFlip(g, cmnetSplashImage, 0, 0, 0, 0);
                        return;
                    } else if (frameCounter <= 20) {
                        GameUtil.drawImageFlip(g, boxSplashImage, 0, 0, 0, 0);
                        return;
                    }
                }
                break;
            case 1:
                // Every menu sub-state clears the screen to black first, so each one draws on an
                // empty frame.
                GameUtil.fillRectColor(g, 0, 0, 176, 208, 0, 0, 0);
                switch (subState) {
                    case 0: {
                        // The background and bars show only once the title chain reaches sequence
                        // 2.
                        if (titleSprite2.sequence == 2) {
                            GameUtil.drawImageFlip(g, menuAnimationBgImage, 0, 0, 0, 0);
                            GameUtil.drawBars(g);
                        }
                        titleSprite2.draw(g, 88, 72, (short) 0, true);
                        if (GameUtil.isBarsDone()) {
                            titleSprite3.draw(g, 88, 188, (short) 0, true);
                        }
                        break;
                    }
                    case 1: {
                        menuSprite.draw(g, 88, 64, (short) 0, true);
                        menuSprite2.draw(g, 88, 128, (short) 0, true);
                        // titleSprite plays sequence menuSelect, so sequences 0 to 5 of menu.dat
                        // must match the six menu entries. The label is drawn only once the move
                        // animation has ended.
                        if (menuSprite2.isFinished()) {
                            titleSprite.playSequence(g, menuSelect, 88, 128, true, (short) 0, true);
                        }
                        break;
                    }
                    case 3:
                        menuSprite.draw(g, 88, 64, (short) 0, true);
                        menuSprite2.playSequence(g, (byte) 8, 88, 128, false, (short) 0, true);
                        selectSprite.draw(g, 88, 104, (short) 0, true);
                        // The cursor position comes from GameUtil.optionCursor[modeIndex], one row
                        // per option row.
                        selectSprite2.draw(g, GameUtil.optionCursor[modeIndex][0], GameUtil.optionCursor[modeIndex][1], (short) 0, true);
                        optionSprite2.draw(g, 88, 128, (short) 0, true);
                        // specialFlag chooses sequence 10 or 11 and optionIndex chooses 12 or 13.
                        // Any other optionIndex draws no choice.
                        if (specialFlag) {
                            selectSprite3.playSequence(g, (byte) 10, 88, 128, true, (short) 0, true);
                        } else {
                            selectSprite3.playSequence(g, (byte) 11, 88, 128, true, (short) 0, true);
                        }
                        switch (optionIndex) {
                            case 0:
                                optionSprite.playSequence(g, (byte) 12, 88, 128, true, (short) 0, true);
                                return;
                            case 1:
                                optionSprite.playSequence(g, (byte) 13, 88, 128, true, (short) 0, true);
                                return;
                        }

                        return;
                    case 4:
                        menuSprite.draw(g, 88, 64, (short) 0, true);
                        menuSprite2.playSequence(g, (byte) 8, 88, 128, false, (short) 0, true);
                        selectSprite.playSequence(g, (byte) 10, 88, 104, false, (short) 0, true);
                        // Help and about text are painted centred at x 88 from y 45, with 65
                        // passed as the last argument.
                        helpTextA.paint(g, 88, 45, 65);
                        break;
                    case 5:
                        menuSprite.draw(g, 88, 64, (short) 0, true);
                        menuSprite2.playSequence(g, (byte) 8, 88, 128, false, (short) 0, true);
                        selectSprite.playSequence(g, (byte) 10, 88, 104, false, (short) 0, true);
                        aboutText.paint(g, 88, 45, 65);
                        break;
                    case 6:
                        menuSprite.draw(g, 88, 64, (short) 0, true);
                        menuSprite2.playSequence(g, (byte) 8, 88, 128, false, (short) 0, true);
                        if (tutorialOn) {
                            optionSprite3.playSequence(g, (byte) 4, 88, 104, false, (short) 0, true);
                        } else {
                            optionSprite3.playSequence(g, (byte) 5, 88, 104, false, (short) 0, true);
                        }
                        break;
                    case 7:
                        if (frameCounter >= 1) {
                            GameUtil.drawImageClipped(g, 40, 188, loadingImage, 0, 0, 96, 11, 0);
                            // The bar fills frameCounter * 90 / 21 pixels of the 96 by 11 frame.
                            // Step 10 gives 42 pixels and step 20 gives 85.
                            GameUtil.drawImageClipped(g, 43, 191, loadingImage, 4, 11, frameCounter * 90 / 21, 5, 0);
                        }
                        break;
                    default:
                        break;
                }
                return;
            case 2:
                switch (subState) {
                    case 0:
                        if (frameCounter >= 1) {
                            GameUtil.fillRectColor(g, 0, 0, 176, 208, 0, 0, 0);
                            loadingSprite.draw(g, 88, 100, (short) 0, true);
                            GameUtil.drawImageClipped(g, 40, 188, loadingImage, 0, 0, 96, 11, 0);
                            // Stage loading counts 50 steps, so the fill is frameCounter * 90 /
                            // 50. Step 25 gives 45 pixels and step 49 gives 88.
                            GameUtil.drawImageClipped(g, 43, 191, loadingImage, 4, 11, frameCounter * 90 / 50, 5, 0);
                        }
                        break;
                    case 1:
                        // In the ending, sub-states 1 and 3 show the notice screen under the bars
                        // instead of the playfield.
                        if (endingMode) {
                            drawNotice(g);
                        } else {
                            drawPlayfield(g);
                        }
                        GameUtil.drawBars(g);
                        break;
                    case 2:
                        drawPlayfield(g);
                        break;
                    case 3:
                        if (endingMode) {
                            drawNotice(g);
                        } else {
                            drawPlayfield(g);
                        }
                        GameUtil.drawBars(g);
                        break;
                    case 6:
                        drawPlayfield(g);
                        // The pause box covers x 28 to 147 and y 46 to 161 over the frozen
                        // playfield. The cursor comes from GameUtil.pauseCursor[pauseSelect], and
                        // optionSprite2 plays sequence pauseSelect + 1, so 1 or 2.
                        GameUtil.fillRectColor(g, 28, 46, 120, 116, 0, 0, 0);
                        selectSprite.draw(g, 88, 104, (short) 0, true);
                        selectSprite2.draw(g, GameUtil.pauseCursor[pauseSelect][0], GameUtil.pauseCursor[pauseSelect][1], (short) 0, true);
                        optionSprite2.playSequence(g, (byte) (pauseSelect + 1), 88, 104, false, (short) 0, true);
                        if (specialFlag) {
                            selectSprite3.playSequence(g, (byte) 4, 88, 104, false, (short) 0, true);
                        } else {
                            selectSprite3.playSequence(g, (byte) 5, 88, 104, false, (short) 0, true);
                        }
                        break;
                    case 7:
                        drawPlayfield(g);
                        gameOverSprite.draw(g, 88, 104, (short) 0, true);
                        GameUtil.drawBars(g);
                        break;
                    case 8:
                        drawNotice(g);
                        break;
                }
                return;
            case 3:
                drawPlayfield(g);
                // The notice box and its text follow GameUtil.noticeY[noticeIndex], which the
                // notice methods set.
                GameUtil.fillRectColor(g, 17, GameUtil.noticeY[noticeIndex], 142, GameUtil.pageHeight + 10, 0, 0, 0);
                noticeSprite.draw(g, 88, GameUtil.noticeY[noticeIndex], (short) 0, true);
                // The title bar sits 10 pixels below one page of text, at the bottom edge of the
                // black box filled above.
                titleBarSprite.draw(g, 90, GameUtil.noticeY[noticeIndex] + GameUtil.pageHeight + 10, (short) 0, true);
                GameUtil.drawPulse(g);
                switch (subState) {
                    case 0: {
                        // Each notice text starts one font height below the box top, at x 18, with
                        // 68 passed as the last argument.
                        hudTexts[itemIndex].paint(g, 18, GameUtil.noticeY[noticeIndex] + GameUtil.fontHeight, 68);
                        return;
                    }
                    case 1: {
                        bloodText.paint(g, 18, GameUtil.noticeY[noticeIndex] + GameUtil.fontHeight, 68);
                        return;
                    }
                    case 2: {
                        fireTexts[itemIndex].paint(g, 18, GameUtil.noticeY[noticeIndex] + GameUtil.fontHeight, 68);
                        return;
                    }
                    case 3: {
                        holyBeastText.paint(g, 18, GameUtil.noticeY[noticeIndex] + GameUtil.fontHeight, 68);
                        return;
                    }
                    case 4: {
                        soulTexts[itemIndex].paint(g, 18, GameUtil.noticeY[noticeIndex] + GameUtil.fontHeight, 68);
                        return;
                    }
                }
            default:
                break;
        }
    }

    /**
     * Clears the screen and draws one fixed white line centred at x 88 with its baseline at y 50.
     */
    public final void drawNotice(Graphics g) {
        GameUtil.fillRectColor(g, 0, 0, 176, 208, 0, 0, 0);
        g.setColor(0xffffff);
        g.drawString("请期待正试版", 88, 50, Graphics.BASELINE | Graphics.HCENTER);
    }

    /**
     * A key in mask 524287 starts the 33-frame fade-out and moves to sub-state 3, which returns to
     * the splash once the bars are done.
     */
    public final void updateEnding() {
        if (input.isPressed(524287)) {
            frameCounter = 0;
            GameUtil.startBars(33, (byte) 2);
            setSubState(3);
        }
    }

    /**
     * Draws back to front: background, boss, player, enemies, side boss, player bullets, enemy
     * bullets, HUD, awards, then the notice pulse. Awards therefore appear over the HUD, and the
     * boss behind the player.
     */
    public final void drawPlayfield(Graphics g) {
        drawBackground(g);
        if (bossShowing) {
            boss.render(g);
        }
        player.render(g);
        for (int i = 0; i < enemyCount; i++) {
            enemies[i].render(g);
        }
        if (sideBossShowing) {
            sideBoss.render(g);
        }
        for (int i = 0; i < playerBulletCount; i++) {
            playerBullets[i].render(g);
        }
        for (int i = 0; i < enemyBulletCount; i++) {
            enemyBullets[i].render(g);
        }
        drawHud(g);
        for (int i = 0; i < awardCount; i++) {
            awards[i].draw(g);
        }
        GameUtil.drawPulse(g);
    }

    /**
     * Sets the starting camera for stages 1 to 4 and builds both layers from
     * map<stage>_<layer>.png and .map. For any other stage the camera keeps its old values, but
     * the files are still looked up by that number.
     */
    public final void loadStageMap(int stage) {
        switch (stage) {
            case 1:
                cameraX = 0;
                cameraY = 128;
                break;
            case 2:
                cameraX = 0;
                cameraY = 128;
                break;
            case 3:
                cameraX = 0;
                cameraY = 64;
                break;
            case 4:
                cameraX = 0;
                cameraY = 16;
                break;
            default:
                break;
        }
        mapLayers = new TileMap[2];
        for (int i = 0, n = mapLayers.length; i < n; i++) {
            mapLayers[i] = new TileMap(this);
            mapLayers[i].loadTileImage("/res/png/map" + stage + "_" + i + ".png");
            mapLayers[i].loadMap(getClass().getResourceAsStream("/res/dat/map" + stage + "_" + i + ".map"));
            mapLayers[i].setScrollX(0);
            mapLayers[i].setScrollY(0);
            mapLayers[i].setViewSize(176, 208);
            // mapOffset is set inside the loop, but it gets the same 0x10000 on each pass.
            mapOffset = 0x10000;
        }
    }

    /**
     * When flashState is 0 and the player is in state 3 at frame 6, a white fill replaces layer 0
     * for that frame. Layer 1 is drawn over it in both cases.
     */
    public final void drawBackground(Graphics g) {
        if (flashState == 0 && player.state == 3 && player.animation.frame == 6) {
            GameUtil.fillRectColor(g, 0, 0, 176, 208, 255, 255, 255);
        } else {
            mapLayers[0].draw(g, 0, 0, 176, 208);
        }
        mapLayers[1].draw(g, cameraX, cameraY, 176, 208);
    }

    /**
     * Loads the stage loading screen. loading2.dat has one sequence per stage, chosen as stage -
     * 1, so stage 1 plays sequence 0.
     */
    public final void loadLoadingScreen() {
        loadingImage = GameUtil.loadImage("/res/png/loading.png");
        loading2Image = GameUtil.loadImage("/res/png/loading2.png");
        loading2Data = EntityFactory.loadAnimalData("/res/dat/loading2.dat");
        loadingSprite = new AnimationPlayer();
        loadingSprite.load(loading2Data, loading2Image);
        loadingSprite.setSequence((byte) (stage - 1));
        loadingSprite.loop = false;
    }

    public final void unloadLoadingScreen() {
        loadingImage = null;
        loading2Image = null;
        loading2Data = null;
        loadingSprite = null;
    }

    /**
     * Loads a stage over 50 frames, one piece per value of frameCounter, so the screen can redraw
     * its bar between the pieces. Later steps use what earlier ones loaded, so the order must
     * stay.
     */
    public final void updateLoadingScreen() {
        if (frameCounter < 50) {
            if (frameCounter == 0) {
                // GameUtil.frameMillis stays 30 while loading and becomes 100 once play starts at
                // frame 50.
                GameUtil.frameMillis = 30;
                fadeOut = false;
                // This is true only on the first load after the menu, where the sub-state before 0
                // was 1 (Continue) or 6 (the tutorial choice). Loads between stages come from
                // sub-state 4, so the menu is unloaded once.
                if (prevState == 1 && (prevSubState == 1 || prevSubState == 6)) {
                    unloadMenu();
                }
                loadLoadingScreen();
            } else if (frameCounter == 1) {
                // Step 1 clears endingMode and inputLocked, so a game started after the ending or
                // after a pause begins unlocked.
                inputLocked = false;
                endingMode = false;
                loadStageMap(stage);
            } else if (frameCounter >= 2 && frameCounter <= 39) {
                // Steps 2 to 39 call loadSprite with types 0 to 37, one asset per frame.
                loadSprite(stage, frameCounter - 2);
            } else if (frameCounter == 40) {
                // Plane data loads after the per-stage assets, using the optionIndex chosen in the
                // menu.
                loadPlaneData();
            } else if (frameCounter == 41) {
                spawnIndex = 0;
                loadStageScript(stage);
            } else if (frameCounter == 42) {
                // The player starts at -10,104, just off the left edge of the 176-pixel screen.
                player = EntityFactory.createPlayer(this, -10, 104, (byte) 0);
            } else if (frameCounter == 43) {
                initHudSprites();
            } else if (frameCounter == 44) {
                enemyCount = 0;
                // Pool sizes 30, 50, 50 and 30 match the limits that the add methods check.
                enemies = new Enemy[30];
                for (int i = 0; i < enemies.length; i++) {
                    enemies[i] = new Enemy(this);
                }
            } else if (frameCounter == 45) {
                enemyBulletCount = 0;
                enemyBullets = new Projectile2[50];
                for (int i = 0; i < enemyBullets.length; i++) {
                    enemyBullets[i] = new Projectile2(this);
                }
            } else if (frameCounter == 46) {
                playerBulletCount = 0;
                playerBullets = new Projectile2[50];
                for (int i = 0; i < playerBullets.length; i++) {
                    playerBullets[i] = new Projectile2(this);
                }
            } else if (frameCounter == 47) {
                awardCount = 0;
                awards = new Projectile[30];
                for (int i = 0; i < awards.length; i++) {
                    awards[i] = new Projectile(this);
                }
            } else if (frameCounter == 48) {
                // Both boss flags are cleared, so no boss updates or draws until showBossEntry.
                // Only stage 3 creates a side boss; for a stage outside 1 to 4, boss keeps its
                // previous value.
                bossShowing = false;
                sideBossShowing = false;
                switch (stage) {
                    case 1:
                        boss = new DoorSprite(this);
                        break;
                    case 2:
                        boss = new BossStage(this);
                        break;
                    case 3:
                        boss = new ArenaStage(this);
                        sideBoss = new SkillSprite(this);
                        break;
                    case 4:
                        boss = new BossSprite(this);
                        break;
                }
            } else if (frameCounter == 49) {
                clearWarning();
            }
            frameCounter++;
        } else {
            // After step 49 the loading screen is freed, the frame time goes to 100 and the
            // 17-frame fade-in starts in sub-state 1.
            unloadLoadingScreen();
            GameUtil.clearRects();
            setSubState(1);
            GameUtil.frameMillis = 100;
            frameCounter = 0;
            GameUtil.startBars(17, (byte) 2);
            System.gc();
        }
    }

    /**
     * Frees everything the stage loaded and sends the game on. After fadeOut it returns to the
     * menu loader; otherwise it loads the next stage or starts the ending, and saves progress
     * either way.
     */
    public final void endStage() {
        if (mapLayers != null) {
            for (int i = 0, n = mapLayers.length; i < n; i++) {
                mapLayers[i] = null;
            }
            mapLayers = null;
        }
        // The notice frames are cleared here because a pause quit can leave a stage while a frame
        // is set.
        GameUtil.clearRects();
        unloadStageAssets(stage);
        releaseHudSprites();
        GameUtil.stopBars();
        spawns = null;
        spawnTimes = null;
        bulletProfiles = null;
        planeProfiles = null;
        enemyCount = 0;
        enemies = null;
        enemyBulletCount = 0;
        enemyBullets = null;
        playerBulletCount = 0;
        playerBullets = null;
        awardCount = 0;
        awards = null;
        boss = null;
        sideBoss = null;
        // The player's lamps and fire level go into savedLamps and savedFireLevel before the
        // player reference is dropped. Moving this below the next line loses them.
        savedLamps = player.lamps;
        savedFireLevel = player.fireLevel;
        player = null;
        if (fadeOut) {
            frameCounter = 0;
            setState(1);
            setSubState(7);
        } else {
            frameCounter = 0;
            // Stage 1 leads to stage 2, and a stage of 2 or more leads to the ending with stage
            // reset to 1. For example, clearing stage 1 saves 2, and a later Continue then starts
            // stage 2 with maxHp 126 and lampSlots 5.
            if (stage < 2) {
                stage++;
                setSubState(0);
            } else {
                stage = 1;
                initEnding();
                setSubState(1);
            }
            // The saved stage is the one to load next, or 1 after the ending. releaseEnding later
            // clears the record.
            saveProgress();
        }
    }

    /**
     * Builds the story screen and starts its fade-in. The player is loaded with its own boy and
     * bar data, because endStage has just released the stage copies.
     */
    public final void initEnding() {
        loadStageMap(GameUtil.randomInRange(1, 4));
        // Story screen: a random stage map as backdrop, the story text, and the player held in
        // state 12. endingMode routes the fades to the story screens.
        storyText = new TextPager(this);
        storyText.color = 0xffffff;
        storyText.text = "收服了四兽，天地终于回复了平和，妖魔们也仿佛根本没出现过一样全部消失无踪了，我们的青年剑圣也卸下武器，回到故乡，再次过起隐姓埋名的生活.....|关于剑灵和剑圣的传说，就这样永远的遗留在了洪荒时代的尘风中......|时光流逝......|五百年后，四兽的灵魂得到净化，后受命镇守天地四方，称为玄武、白虎、青龙、朱雀......";
        // The story wraps at 156 pixels, wider than the 140 that the notice texts use.
        storyText.wrap(156, GameUtil.pageHeight);
        storyText.reset();
        boyImage = GameUtil.loadImage("/res/png/boy.png");
        barImage = GameUtil.loadImage("/res/png/bar.png");
        boyData = EntityFactory.loadAnimalData("/res/dat/boy.dat");
        barData = EntityFactory.loadAnimalData("/res/dat/bar.dat");
        titleBarSprite = new AnimationPlayer();
        titleBarSprite.load(barData, barImage);
        titleBarSprite.setSequence((byte) 13);
        titleBarSprite.loop = true;
        player = EntityFactory.createPlayer(this, -10, 104, (byte) 0);
        player.setState((byte) 12);
        // holdFire is set while the story shows, and releaseEnding clears it.
        holdFire = true;
        endingMode = true;
        frameCounter = 0;
        GameUtil.startBars(17, (byte) 2);

        InputStream in = getClass().getResourceAsStream("/res/mid/end.mid");
        GameUtil.closeStream(in);
    }

    /**
     * Drops the story resources and clears the "game" record that endStage saved just before the
     * ending.
     */
    public final void releaseEnding() {
        storyText = null;
        if (mapLayers != null) {
            for (int i = 0, n = mapLayers.length; i < n; i++) {
                mapLayers[i] = null;
            }
            mapLayers = null;
        }
        boyImage = null;
        barImage = null;
        boyData = null;
        barData = null;
        titleBarSprite = null;
        player = null;
        holdFire = false;
        endingMode = false;
        GameUtil.clearRecord("game");
    }

    /**
     * Opens the pause menu with 8192 or 1024. The selection goes back to 0 and selectSprite
     * restarts from frame 0 so its animation replays.
     */
    public final void checkPauseKeys() {
        if (input.isPressed(8192) || input.isPressed(1024)) {
            pauseSelect = 0;
            selectSprite.setFrame((byte) 0);
            setSubState(6);
            inputLocked = true;
        }
    }

    /**
     * Runs one frame of play in a fixed order: map scroll, player, awards, enemies, boss entry,
     * bosses, bullets, then new spawns, waves, the first notice and healing. Spawns are added
     * after the enemy loop, so they first update on the next frame.
     */
    public final void updatePlayfield() {
        // Only layer 1 scrolls; layer 0 is drawn fixed at 0,0.
        mapLayers[1].scroll(mapOffset);
        player.updateState();
        for (int i = 0; i < awardCount; i++) {
            awards[i].update();
            if (awards[i].state == -1) {
                removeAward(i);
                // removeEnemy, like the other remove methods, shifts the next live entry into slot
                // i, so i steps back to update that entry in this same frame.
                i--;
            }
        }
        for (int i = 0; i < enemyCount; i++) {
            enemies[i].update();
            if (enemies[i].state == -1) {
                removeEnemy(i);
                i--;
            }
        }
        // This is an exact match, so the boss enters once per stage run, at the frame
        // GameUtil.bossTimes gives for this stage. frameCounter must not skip over that value.
        if (frameCounter == GameUtil.bossTimes[stage - 1]) {
            showBossEntry();
        }
        if (bossShowing) {
            boss.update();
        }
        if (sideBossShowing) {
            sideBoss.update();
        }
        for (int i = 0; i < playerBulletCount; i++) {
            playerBullets[i].update();
            if (playerBullets[i].state == -1) {
                removePlayerBullet(i);
                i--;
            }
        }
        for (int i = 0; i < enemyBulletCount; i++) {
            enemyBullets[i].update();
            if (enemyBullets[i].state == -1) {
                removeEnemyBullet(i);
                i--;
            }
        }
        // Releases every entry whose time has come, in order. With times 0, 0 and 40, the first
        // two appear on frame 0 and the third on frame 40.
        while (spawnIndex < spawns.length && spawnTimes[spawnIndex] <= frameCounter) {
            addEnemyObject(spawns[spawnIndex]);
            spawnIndex++;
        }
        // With the boss shown and player.fireLevel below 4, a wave starts on frames 99, 299, 499
        // and so on.
        if (bossShowing && player.fireLevel < 4 && frameCounter % 200 == 99) {
            startWarning();
        }
        // The waves count down only while the boss is not in state 10, so a boss in state 10 stops
        // any wave in progress.
        if (bossShowing && boss.state != 10) {
            updateWarning();
        }
        // On frame 10 the first help notice opens, if the notices are enabled.
        if (frameCounter == 10) {
            showHudNotice();
        }
        // State 14 heals by 4 per frame while hp is below maxHp. The return keeps state 14
        // for that frame, and the switch to state 4 happens on the first frame hp is no longer
        // below maxHp.
        if (player.state == 14) {
            if (player.hp < maxHp) {
                player.heal(4);
                return;
            }
            player.setState((byte) 4);
        }
    }

    /**
     * Loads one asset for loading step type. Types 0 to 25 are common to all stages; types 26 to
     * 37 depend on stage, and a type with no case for that stage loads nothing.
     */
    public final void loadSprite(int stage, int type) {
        switch (type) {
            case 0:
                bossImage = GameUtil.loadImage("/res/png/boss" + stage + ".png");
                break;
            case 1:
                bossBImage = GameUtil.loadImage("/res/png/boss" + stage + "_b.png");
                break;
            case 2:
                faceBoyImage = GameUtil.loadImage("/res/png/face_boy.png");
                break;
            case 3:
                boyImage = GameUtil.loadImage("/res/png/boy.png");
                break;
            case 4:
                bombBoyImage = GameUtil.loadImage("/res/png/bomb_boy.png");
                break;
            case 5:
                barImage = GameUtil.loadImage("/res/png/bar.png");
                break;
            case 6:
                numberImage = GameUtil.loadImage("/res/png/number.png");
                break;
            case 7:
                setupImage = GameUtil.loadImage("/res/png/setup.png");
                break;
            case 8:
                skeletonImage = GameUtil.loadImage("/res/png/skeleton.png");
                break;
            case 9:
                skeleton2Image = GameUtil.loadImage("/res/png/skeleton2.png");
                break;
            case 10:
                bossData = EntityFactory.loadAnimalData("/res/dat/boss" + stage + ".dat");
                break;
            case 11:
                bossBData = EntityFactory.loadAnimalData("/res/dat/boss" + stage + "_b.dat");
                break;
            case 12:
                boyData = EntityFactory.loadAnimalData("/res/dat/boy.dat");
                break;
            case 13:
                bombBoyData = EntityFactory.loadAnimalData("/res/dat/bomb_boy.dat");
                break;
            case 14:
                barData = EntityFactory.loadAnimalData("/res/dat/bar.dat");
                break;
            case 15:
                setupData = EntityFactory.loadAnimalData("/res/dat/setup.dat");
                break;
            case 16:
                skeletonData = EntityFactory.loadAnimalData("/res/dat/skeleton.dat");
                break;
            case 17:
                bossPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/boss" + stage + "_path.dat"));
                break;
            case 18:
                skeletonPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/skeleton_path1.dat"));
                break;
            case 19:
                shotImage = GameUtil.loadImage("/res/png/shot.png");
                break;

            case 20:
                // Types 20 to 22 read the field this.stage, not the parameter. updateLoadingScreen
                // passes the field, so the two agree.
                enemyBImage = GameUtil.loadImage("/res/png/enemy_b" + this.stage + ".png");
                break;
            case 21:
                enemyBData = EntityFactory.loadAnimalData("/res/dat/enemy_b" + this.stage + ".dat");
                break;
            case 22:
                InputStream in = getClass().getResourceAsStream("/res/mid/0" + this.stage + ".mid");
                GameUtil.closeStream(in);
                break;
            case 23:
                diamondImage = GameUtil.loadImage("/res/png/diamond.png");
                break;
            case 24:
                diamondData = EntityFactory.loadAnimalData("/res/dat/diamond.dat");
                break;
            case 25:
                shotData = EntityFactory.loadAnimalData("/res/dat/shot.dat");
                break;
        }
        // The second switch runs for every type, but its cases start at 26, so common types fall
        // through it without loading anything.
        switch (stage) {
            case 1:
                switch (type) {
                    case 26:
                        sharkImage = GameUtil.loadImage("/res/png/shark.png");
                        break;
                    case 27:
                        fishImage = GameUtil.loadImage("/res/png/fish.png");
                        break;
                    case 28:
                        fish2Image = GameUtil.loadImage("/res/png/fish2.png");
                        break;
                    case 29:
                        shuimuImage = GameUtil.loadImage("/res/png/shuimu.png");
                        break;
                    case 31:
                        fishData = EntityFactory.loadAnimalData("/res/dat/fish.dat");
                        break;
                    case 32:
                        sharkData = EntityFactory.loadAnimalData("/res/dat/shark.dat");
                        break;
                    case 33:
                        shuimuData = EntityFactory.loadAnimalData("/res/dat/shuimu.dat");
                        break;
                    case 34:
                        bigStonePath1 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/big_stone_path1.dat"));
                        break;
                    case 35:
                        bigStonePath2 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/big_stone_path2.dat"));
                        break;
                    case 36:
                        bigStonePath3 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/big_stone_path3.dat"));
                        break;
                    case 37:
                        bigStonePath4 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/big_stone_path4.dat"));
                        // The help texts are built at the last stage-1 step, after bar.png and
                        // bar.dat (types 5 and 14) are loaded, because initNoticeTexts builds sprites
                        // from them.
                        if (noticesOn) {
                            initNoticeTexts();
                        }
                        return;
                }
                break;
            case 2:
                switch (type) {
                    case 26:
                        pigImage = GameUtil.loadImage("/res/png/pig.png");
                        break;
                    case 27:
                        dogImage = GameUtil.loadImage("/res/png/dog.png");
                        break;
                    case 28:
                        pigData = EntityFactory.loadAnimalData("/res/dat/pig.dat");
                        break;
                    case 29:
                        dogData = EntityFactory.loadAnimalData("/res/dat/dog.dat");
                        break;
                    case 30:
                        leopardData = EntityFactory.loadAnimalData("/res/dat/leopard.dat");
                        break;
                    case 31:
                        leopardImage = GameUtil.loadImage("/res/png/leopard.png");
                        break;
                    case 32:
                        leopard2Image = GameUtil.loadImage("/res/png/leopard2.png");
                        break;
                    case 33:
                        coinData = EntityFactory.loadAnimalData("/res/dat/coin.dat");
                        break;
                    case 34:
                        coinPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/coin_path.dat"));
                        break;
                }
                break;
            case 3:
                switch (type) {
                    case 26:
                        lizardImage = GameUtil.loadImage("/res/png/lizard.png");
                        break;
                    case 27:
                        lizardData = EntityFactory.loadAnimalData("/res/dat/lizard.dat");
                        break;
                    case 28:
                        swordImage = GameUtil.loadImage("/res/png/sword.png");
                        break;
                    case 29:
                        swordData = EntityFactory.loadAnimalData("/res/dat/sword.dat");
                        break;
                    case 30:
                        snakeImage = GameUtil.loadImage("/res/png/snake.png");
                        break;
                    case 31:
                        snakeData = EntityFactory.loadAnimalData("/res/dat/snake.dat");
                        boss3TailData = EntityFactory.loadAnimalData("/res/dat/boss3_tail.dat");
                        break;
                    case 32:
                        iceDownData = EntityFactory.loadAnimalData("/res/dat/ice_down.dat");
                        break;
                    case 33:
                        iceUpData = EntityFactory.loadAnimalData("/res/dat/ice_up.dat");
                        break;
                    case 34:
                        iceUpNostopPath1 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_nostop_path1.dat"));
                        iceUpNostopPath2 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_nostop_path2.dat"));
                        break;
                    case 35:
                        iceUpStopPath1 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_stop_path1.dat"));
                        EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_stop_path2.dat"));
                        break;
                    case 36:
                        bossTailPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/boss3_tail_path.dat"));
                        iceUpNostopPath3 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_nostop_path3.dat"));
                        iceUpNostopPath4 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_nostop_path4.dat"));
                        break;
                    case 37:
                        iceUpStopPath3 = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_stop_path3.dat"));
                        EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_up_stop_path4.dat"));
                        iceDownPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/ice_down_path.dat"));
                        break;
                }
                break;
            case 4:
                switch (type) {
                    case 26:
                        birdImage = GameUtil.loadImage("/res/png/bird.png");
                        break;
                    case 27:
                        eagleImage = GameUtil.loadImage("/res/png/eagle.png");
                        break;
                    case 28:
                        gooseImage = GameUtil.loadImage("/res/png/goose.png");
                        break;
                    case 29:
                        birdData = EntityFactory.loadAnimalData("/res/dat/bird.dat");
                        break;
                    case 30:
                        eagleData = EntityFactory.loadAnimalData("/res/dat/eagle.dat");
                        break;
                    case 31:
                        gooseData = EntityFactory.loadAnimalData("/res/dat/goose.dat");
                        break;
                    case 32:
                        gooseBlueData = EntityFactory.loadAnimalData("/res/dat/goose_blue.dat");
                        break;
                    case 33:
                        gooseRedData = EntityFactory.loadAnimalData("/res/dat/goose_red.dat");
                        break;
                    case 34:
                        gooseBluePath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/goose_blue_path.dat"));
                        break;
                    case 35:
                        gooseRedPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/goose_red_path.dat"));
                        break;
                    case 36:
                        firewallData = EntityFactory.loadAnimalData("/res/dat/firewall.dat");
                        firewallPath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/firewall_path.dat"));
                        break;
                    case 37:
                        boss4RelivePath = EntityFactory.loadScript(getClass().getResourceAsStream("/res/dat/boss4_relive_path.dat"));
                        break;
                }
                break;
        }
    }

    /**
     * Clears the common assets and every stage's set, so the result is the same whichever stage
     * was loaded.
     */
    public final void unloadStageAssets(int stage) {
        bossImage = null;
        bossBImage = null;

        boyImage = null;
        bombBoyImage = null;

        barImage = null;
        setupImage = null;
        numberImage = null;
        faceBoyImage = null;
        diamondImage = null;
        shotImage = null;

        enemyBData = null;
        diamondData = null;
        shotData = null;
        bossData = null;
        bossBData = null;
        boyData = null;
        bombBoyData = null;
        barData = null;
        setupData = null;
        enemyBData = null;

        bossPath = null;
        skeletonPath = null;

        sharkImage = null;
        fishImage = null;
        fish2Image = null;
        shuimuImage = null;

        fishData = null;
        sharkData = null;
        shuimuData = null;

        bigStonePath1 = null;
        bigStonePath2 = null;
        bigStonePath3 = null;
        bigStonePath4 = null;
        // noticesOn is read here before disableNotices clears it. The help texts exist
        // only if it was set while stage 1 was loading, so these two steps must stay in this
        // order.
        if (noticesOn) {
            releaseNoticeTexts();
        }
        disableNotices();

        pigImage = null;
        dogImage = null;
        leopardImage = null;
        leopard2Image = null;

        pigData = null;
        dogData = null;
        leopardData = null;
        coinData = null;
        coinPath = null;

        birdImage = null;
        eagleImage = null;
        gooseImage = null;

        birdData = null;
        eagleData = null;
        gooseData = null;
        gooseBlueData = null;
        gooseRedData = null;
        boss3TailData = null;
        iceUpData = null;
        iceDownData = null;

        gooseBluePath = null;
        gooseRedPath = null;
        bossTailPath = null;
        iceUpNostopPath1 = null;
        iceUpNostopPath2 = null;
        iceUpNostopPath3 = null;
        iceUpNostopPath4 = null;
        iceUpStopPath1 = null;
        iceUpStopPath3 = null;
        iceDownPath = null;

        lizardImage = null;
        swordImage = null;
        snakeImage = null;

        lizardData = null;
        swordData = null;
        snakeData = null;

        firewallData = null;
        boss4RelivePath = null;
        firewallPath = null;
    }

    /**
     * Reads stage<stage>.bin: two shorts, one skipped byte and a count byte. Each entry then has a
     * type byte, a time short, a byte, two signed position shorts and a config byte, and
     * EntityFactory.createEnemy reads further fields from the same stream.
     */
    public final void loadStageScript(int stage) {
        String scriptName = "/res/dat/stage" + stage + ".bin";
        try {
            InputStream streams;
            int stageLength = GameUtil.readShort(streams = getClass().getResourceAsStream(scriptName));
            int levelWidth = GameUtil.readShort(streams);
            int counterA = 0;
            int counterB = 0;
            int counterC = 0;
            GameUtil.readByte(streams);
            short entryCount = GameUtil.readByte(streams);
            spawns = new Enemy[entryCount];
            spawnTimes = new int[entryCount];
            for (int i = 0; i < entryCount; i++) {
                int enemyType = GameUtil.readByte(streams);
                // spawn times and positions are stored with a 220 offset
                spawnTimes[i] = GameUtil.readShort(streams) - 220;
                int boundType = GameUtil.readByte(streams);
                int positionX = GameUtil.readSignedShort(streams);
                int positionY = GameUtil.readSignedShort(streams);
                int enemyConfig = GameUtil.readByte(streams);
                // Worked example: stored time 520 and stored x 700 give spawnTimes 300 and actualX
                // 700 - 300 - 220 = 180. A stored y of 324 gives 104.
                int actualX = positionX - spawnTimes[i] - 220;
                int actualY = positionY - 220;
                // Templates are made here once; addEnemyObject copies each one into a pool entry
                // when its time comes.
                spawns[i] = EntityFactory.createEnemy(this, actualX, actualY, (byte) enemyConfig, streams);
            }
            streams.close();
        } catch (Exception exception) {
            System.out.println("Read file error.---'" + scriptName + "'");
        }
    }

    /**
     * Reads two tables, each a count short followed by records. GameUtil.planePaths and
     * bulletPaths indexed by optionIndex choose the files.
     */
    public final void loadPlaneData() {
        try {
            InputStream streams;
            int planeCount = GameUtil.readShort(streams = getClass().getResourceAsStream(GameUtil.planePaths[optionIndex]));
            planeProfiles = new FileHeader[planeCount];
            for (int i = 0; i < planeCount; i++) {
                planeProfiles[i] = new FileHeader();
                planeProfiles[i].read(streams);
            }
            streams.close();
        } catch (Exception exception) {
            System.out.println("Read file error.---'planepro.bin'");
        }
        try {
            InputStream streams;
            int bulletCount = GameUtil.readShort(streams = getClass().getResourceAsStream(GameUtil.bulletPaths[optionIndex]));
            bulletProfiles = new ObjectDef[bulletCount];
            for (int i = 0; i < bulletCount; i++) {
                bulletProfiles[i] = new ObjectDef();
                bulletProfiles[i].read(streams);
            }
            streams.close();
        } catch (Exception exception) {
            System.out.println("Read file error.---'bulletpro.bin'");
        }
    }

    /**
     * Draws the HUD over the playfield: face, blood bar, score, charge bar, soul gauge, lamp dial,
     * slot dots and lit lamps. It reads player, so it can run only while a stage is loaded.
     */
    public final void drawHud(Graphics g) {
        GameUtil.drawImageFlip(g, faceBoyImage, 3, 4, 0, 0);
        // !inputLocked goes to the gauge, bomb, dial and lamp sprites, so they get false while a
        // notice or the pause menu holds input.
        gaugeSprite.draw(g, 88, 0, (short) 0, !inputLocked);
        // 21193 / 65536 scales a value to the width of the blood bar
        int width = maxHp * 21193 >> 16;
        // Worked example: the starting maxHp 101 gives 101 * 21193 >> 16 = 32 pixels, and the
        // cap 201 gives 64.
        GameUtil.fillRectColor(g, 55, 3, width, 4, 0, 0, 0);
        g.setColor(0xe7cf5a);
        g.drawLine(55, 7, (55 + width) - 1, 7);
        g.drawLine(55 + width, 3, 55 + width, 6);
        // Health uses the same scale, so hp above maxHp draws past the frame line at 55 +
        // width.
        GameUtil.fillRectColor(g, 55, 3, 21193 * player.hp >> 16, 4, 0xff, 8, 0);
        // Six 7 by 8 digits are drawn right to left from x 165, 8 pixels apart, with digit d taken
        // from x d * 7. Score 1234 draws 4, 3, 2, 1 at x 165, 157, 149 and 141, then zeros at 133
        // and 125.
        int digits = GameUtil.score;
        for (int i = 0; i <= 5; i++) {
            if (digits == 0) {
                GameUtil.drawImageClipped(g, 165 - (i << 3), 4, numberImage, 0, 0, 7, 8, 0);
            } else {
                GameUtil.drawImageClipped(g, 165 - (i << 3), 4, numberImage, (digits % 10) * 7, 0, 7, 8, 0);
                digits /= 10;
            }
        }
        bombSprite.draw(g, 88, 208, (short) 0, !inputLocked);
        // charge runs from 0 to 15. At 15 the bar is 94 pixels long and the 9 by 9 icon below
        // is drawn.
        GameUtil.fillRectColor(g, 3, 203, (94 * player.charge) / 15, 2, 0x2a, 0xff, 0x66);
        if (player.charge == 15) {
            GameUtil.drawImageClipped(g, 102, 196, barImage, 50, 0, 9, 9, 0);
        }
        // barDirty switches the soul gauge to the strip at x 37 in bar.png for a single frame; it
        // is cleared right after drawing.
        if (barDirty) {
            // The gauge height is (soulsPerLamp - souls) * 13 / soulsPerLamp: with soulsPerLamp 20
            // and souls 5 that is 9 of 13 pixels. Every soulsPerLamp entry must be nonzero.
            GameUtil.drawImageClipped(g, 123, 191, barImage, 37, 0, 13, ((GameUtil.soulsPerLamp[optionIndex] - player.souls) * 13) / GameUtil.soulsPerLamp[optionIndex], 0);
            barDirty = false;
        } else {
            GameUtil.drawImageClipped(g, 123, 191, barImage, 24, 0, 13, ((GameUtil.soulsPerLamp[optionIndex] - player.souls) * 13) / GameUtil.soulsPerLamp[optionIndex], 0);
        }
        // The dial plays sequence 1 while any lamp is lit and sequence 0 when none are, and the
        // two differ in their loop argument.
        if (player.lamps > 0) {
            hudSprite.playSequence(g, (byte) 1, 143, 177, false, (short) 0, !inputLocked);
        } else {
            hudSprite.playSequence(g, (byte) 0, 143, 177, true, (short) 0, !inputLocked);
        }
        // One 4 by 4 dot per lamp slot, offset by one pixel from the orbit point, with y measured
        // up from the bottom edge at 208. addLampSlot caps lampSlots at 8.
        for (int i = 0; i < lampSlots; i++) {
            GameUtil.drawImageClipped(g, GameUtil.orbitPoints[i][0] - 1, (208 - GameUtil.orbitPoints[i][1]) - 1, barImage, 24, 13, 4, 4, 0);
        }
        // player.lamps indexes powerSprites, which has 8 entries, so lamps must not exceed 8.
        for (int i = 0; i < player.lamps; i++) {
            powerSprites[i].draw(g, GameUtil.orbitPoints[i][0], 208 - GameUtil.orbitPoints[i][1], (short) 0, !inputLocked);
        }

    }

    /**
     * One menu loading step. Steps 0 to 8 load files, 9 to 12 create players, and 13 to 16 bind
     * them, so binding must follow both. Steps 17 and 18 build the help and about texts, 19 opens
     * the title music resource, and 20 starts the title bars.
     */
    public final void loadMenuAsset(int asset) {
        switch (asset) {
            case 0:
                menuSelect = 0;
                menuImage = GameUtil.loadImage("/res/png/menu.png");
                return;
            case 1:
                menuAnimationImage = GameUtil.loadImage("/res/png/menu_animation.png");
                return;
            case 2:
                menuBgImage = GameUtil.loadImage("/res/png/menu_bg.png");
                return;
            case 3:
                menuAnimationBgImage = GameUtil.loadImage("/res/png/menu_animation_bg.png");
                return;
            case 4:
                barImage = GameUtil.loadImage("/res/png/bar.png");
                return;
            case 5:
                menuData = EntityFactory.loadAnimalData("/res/dat/menu.dat");
                return;
            case 6:
                menuAnimationData = EntityFactory.loadAnimalData("/res/dat/menu_animation.dat");
                return;
            case 7:
                menuBgData = EntityFactory.loadAnimalData("/res/dat/menu_bg.dat");
                return;
            case 8:
                barData = EntityFactory.loadAnimalData("/res/dat/bar.dat");
                return;

            // Steps 9 to 12 only create the players; nothing draws until they are loaded at 13 to
            // 16.
            case 9:
                menuSprite = new AnimationPlayer();
                menuSprite2 = new AnimationPlayer();
                return;
            case 10:
                titleSprite = new AnimationPlayer();
                titleSprite2 = new AnimationPlayer();
                titleSprite3 = new AnimationPlayer();
                return;
            case 11:
                selectSprite = new AnimationPlayer();
                selectSprite2 = new AnimationPlayer();
                selectSprite3 = new AnimationPlayer();
                return;
            case 12:
                optionSprite = new AnimationPlayer();
                optionSprite2 = new AnimationPlayer();
                optionSprite3 = new AnimationPlayer();
                return;
            // Step 13 binds the menu list, its background and the title loop. titleSprite gets
            // menu.dat with no sequence set, because paint names the sequence each time.
            case 13:
                menuSprite2.load(menuData, menuImage);
                menuSprite2.setSequence((byte) 7);
                menuSprite2.loop = false;
                menuSprite.load(menuBgData, menuBgImage);
                menuSprite.setSequence((byte) 0);
                menuSprite.loop = true;
                titleSprite.load(menuData, menuImage);
                titleSprite3.load(menuAnimationData, menuAnimationImage);
                titleSprite3.setSequence((byte) 3);
                titleSprite3.loop = true;
                break;
            case 14:
                titleSprite2.load(menuAnimationData, menuAnimationImage);
                titleSprite2.setSequence((byte) 0);
                titleSprite2.loop = false;
                selectSprite.load(barData, barImage);
                selectSprite.setSequence((byte) 10);
                selectSprite.loop = false;
                return;
            case 15:
                selectSprite2.load(barData, barImage);
                selectSprite2.setSequence((byte) 2);
                selectSprite2.loop = true;
                selectSprite3.load(menuData, menuImage);
                selectSprite3.loop = true;
                optionSprite.load(menuData, menuImage);
                optionSprite.loop = true;
                return;
            case 16:
                optionSprite2.load(menuData, menuImage);
                optionSprite2.setSequence((byte) 9);
                optionSprite2.loop = false;
                optionSprite3.load(menuAnimationData, menuAnimationImage);
                optionSprite3.loop = false;
                return;
            case 17:
                helpTextA = new TextPager(this);
                helpTextA.text = "按键说明|方向:2,4,6,8,导航键|蓄力:9,0,左软|魂攻击:1,3,＃键|暂停:*键";
                helpTextA.wrap(136, 148);
                helpTextA.color = 0xffffff;
                return;
            case 18:
                aboutText = new TextPager(this);
                aboutText.text = "诛仙奇侠传|V1.0|示例工作室|wap.studio.example";
                aboutText.wrap(136, 148);
                aboutText.color = 0xffffff;
                return;
            case 19:
                InputStream in = getClass().getResourceAsStream("/res/mid/title.mid");
                GameUtil.closeStream(in);
                return;
            // The title bars start last, so the title's isBarsDone check waits until loading is
            // over.
            case 20:
                GameUtil.startBars(20, (byte) 1);
                return;
            default:
                break;
        }
    }

    /**
     * Drops the menu resources, including barImage and barData, which the stage loads again at
     * types 5 and 14.
     */
    public final void unloadMenu() {
        menuImage = null;
        menuAnimationImage = null;
        menuAnimationBgImage = null;
        menuBgImage = null;
        barImage = null;

        menuData = null;
        menuAnimationData = null;
        menuBgData = null;
        barData = null;

        menuSprite = null;
        menuSprite2 = null;
        titleSprite = null;
        titleSprite2 = null;
        titleSprite3 = null;
        selectSprite = null;
        selectSprite2 = null;
        selectSprite3 = null;
        optionSprite = null;
        optionSprite2 = null;
        optionSprite3 = null;

        helpTextA = null;
        aboutText = null;
        GameUtil.stopBars();
    }

    public final void startWarning() {
        warningTimer = 20;
    }

    public final void clearWarning() {
        warningTimer = 0;
    }

    /**
     * While warningTimer is above 0 it spawns type 2 on each multiple of 4, at 176,138 on
     * skeletonPath, and adds one type 4 when it reaches 4. From 20 that is 5 of type 2 and 1 of
     * type 4 over 20 frames.
     */
    public final void updateWarning() {
        if (warningTimer > 0) {
            if (warningTimer % 4 == 0) {
                addEnemy(176, 50 + 88, (byte) 2, skeletonPath);
                if (warningTimer == 4) {
                    addEnemy(176, 50 + 88, (byte) 4, skeletonPath);
                }
            }
            warningTimer--;
        }
    }

    /**
     * Starts the next free pool entry on a script. At 30 live enemies the request is printed and
     * dropped.
     */
    public final void addEnemy(int x, int y, byte type, ActionRecord[] script) {
        if (enemyCount < 30) {
            enemies[enemyCount].spawnWithScript(x, y, type, script);
            enemyCount++;
        } else {
            System.out.println("Add enemy error.---max");
        }
    }

    /**
     * Copies a spawn template into the pool, so the template in spawns stays unchanged.
     */
    public final void addEnemyObject(Enemy e) {
        if (enemyCount < 30) {
            enemies[enemyCount].copyFrom(e);
            enemyCount++;
        } else {
            System.out.println("Add enemy error.---max");
        }
    }

    /**
     * Closes the gap and keeps the order, then parks the dead object at the end for reuse. With 5
     * live and index 1, entries 2 to 4 move to 1 to 3, the old entry 1 goes to slot 4, and the
     * count drops to 4.
     */
    public final void removeEnemy(int index) {
        Enemy enemy = enemies[index];
        for (int i = index + 1; i < enemyCount; i++) {
            enemies[i - 1] = enemies[i];
        }
        enemyCount--;
        enemies[enemyCount] = enemy;
    }

    /**
     * Each of the three enemy-bullet adds starts the next free entry in its own way and drops the
     * request at 50 live bullets.
     */
    public final void addEnemyBullet(int x, int y, int variant, byte speed, byte damage, byte kind) {
        if (enemyBulletCount < 50) {
            enemyBullets[enemyBulletCount].initTimed(x, y, variant, speed, damage, kind);
            enemyBulletCount++;
        } else {
            System.out.println("Add enemybullet error.---max");
        }
    }

    public final void addEnemyBulletDirect(int x, int y, int heading, byte speed, byte damage, byte kind) {
        if (enemyBulletCount < 50) {
            enemyBullets[enemyBulletCount].launchAtAngle(x, y, heading, speed, damage, kind);
            enemyBulletCount++;
        } else {
            System.out.println("Add enemybullet error.---max");
        }
    }

    public final void addEnemyBulletAimed(int x, int y, int targetX, int targetY, byte speed, byte damage, byte kind) {
        if (enemyBulletCount < 50) {
            enemyBullets[enemyBulletCount].launchTowards(x, y, targetX, targetY, speed, damage, kind);
            enemyBulletCount++;
        } else {
            System.out.println("Add enemybullet error.---max");
        }
    }

    /**
     * Same shift-and-park removal as removeEnemy, for the enemy bullet pool.
     */
    public final void removeEnemyBullet(int index) {
        Projectile2 e = enemyBullets[index];
        for (int i = index + 1; i < enemyBulletCount; i++) {
            enemyBullets[i - 1] = enemyBullets[i];
        }
        enemyBulletCount--;
        enemyBullets[enemyBulletCount] = e;
    }

    /**
     * Player bullets share the 50-entry cap; launchAtAngle and initSpecial start them in different
     * ways.
     */
    public final void addPlayerBullet(int x, int y, int heading, byte speed, byte damage, byte kind) {
        if (playerBulletCount < 50) {
            playerBullets[playerBulletCount].launchAtAngle(x, y, heading, speed, damage, kind);
            playerBulletCount++;
        } else {
            System.out.println("Add playerbullet error.---max");
        }
    }

    public final void addPlayerBulletSimple(int x, int y, int heading, byte level, byte kind) {
        if (playerBulletCount < 50) {
            playerBullets[playerBulletCount].initSpecial(x, y, heading, level, kind);
            playerBulletCount++;
        } else {
            System.out.println("Add playerbullet error.---max");
        }
    }

    public final void removePlayerBullet(int index) {
        Projectile2 e = playerBullets[index];
        for (int i = index + 1; i < playerBulletCount; i++) {
            playerBullets[i - 1] = playerBullets[i];
        }
        playerBulletCount--;
        playerBullets[playerBulletCount] = e;
    }

    /**
     * Type 0 means no drop, so callers can pass an enemy's drop type without checking it first.
     */
    public final void addAward(int x, int y, byte type) {
        if (type != 0) {
            if (awardCount < 30) {
                awards[awardCount].launch(x, y, type);
                awardCount++;
            } else {
                System.out.println("Add award error.---max");
            }
        }
    }

    /**
     * Same shift-and-park removal as removeEnemy, for awards.
     */
    public final void removeAward(int index) {
        Projectile e = awards[index];
        for (int i = index + 1; i < awardCount; i++) {
            awards[i - 1] = awards[i];
        }
        awardCount--;
        awards[awardCount] = e;
    }

    /**
     * Game over starts at frameCounter 0 so that sub-state 7 can wait its 15 frames.
     */
    public final void startGameOver() {
        frameCounter = 0;
        setSubState(7);
    }

    /**
     * Starts the 33-frame fade-out that leads to endStage and the next stage.
     */
    public final void beginStageClear() {
        frameCounter = 0;
        GameUtil.startBars(33, (byte) 2);
        setSubState(3);
    }

    /**
     * The boss starts at 196,104, 20 pixels past the right edge, on bossPath with a type chosen by
     * stage: 7, 10, 27 or 28.
     */
    public final void showBossEntry() {
        switch (stage) {
            case 1:
                boss.spawnWithScript(196, 104, (byte) 7, bossPath);
                break;
            case 2:
                boss.spawnWithScript(196, 104, (byte) 10, bossPath);
                break;
            case 3:
                boss.spawnWithScript(196, 104, (byte) 27, bossPath);
                break;
            case 4:
                boss.spawnWithScript(196, 104, (byte) 28, bossPath);
                break;
        }
        // The flag is set for any stage, so boss must already exist, as loading step 48 ensures
        // for stages 1 to 4.
        bossShowing = true;
    }

    /**
     * Enemies are sent to state 10 and removed by their own updates. Enemy bullets vanish at once
     * because the count drops to 0, while the objects stay for reuse.
     */
    public final void clearEnemies() {
        for (int i = 0; i < enemyCount; i++) {
            enemies[i].setState((byte) 10);
        }
        enemyBulletCount = 0;
    }

    /**
     * From 101 it goes 126, 151, 176, 201, so four raises reach the cap, which drawHud shows as a
     * 64-pixel frame.
     */
    public final void raiseMaxHp() {
        maxHp += 25;
        if (maxHp > 201) {
            maxHp = 201;
        }
    }

    public final void addLampSlot() {
        lampSlots++;
        if (lampSlots > 8) {
            lampSlots = 8;
        }
    }

    /**
     * The cap of 999999 is the largest value that drawHud's six digits can show.
     */
    public final void addScore(int score) {
        GameUtil.score += score;
        if (GameUtil.score > 999999) {
            GameUtil.score = 999999;
        }
    }

    /**
     * Needs bar.png, bar.dat, setup.png and setup.dat, which loadSprite types 5, 14, 7 and 15
     * load, so it runs at loading step 43, after those.
     */
    public final void initHudSprites() {
        hudSprite = new AnimationPlayer();
        powerSprites = new AnimationPlayer[8];
        for (int i = 0; i < powerSprites.length; i++) {
            powerSprites[i] = new AnimationPlayer();
        }
        gaugeSprite = new AnimationPlayer();
        bombSprite = new AnimationPlayer();
        selectSprite2 = new AnimationPlayer();
        selectSprite = new AnimationPlayer();
        selectSprite3 = new AnimationPlayer();
        optionSprite2 = new AnimationPlayer();
        gameOverSprite = new AnimationPlayer();

        // All eight lamp sprites play sequence 2 in a loop. drawHud draws as many of them as
        // player.lamps.
        for (int i = 0; i < powerSprites.length; i++) {
            powerSprites[i].load(barData, barImage);
            powerSprites[i].setSequence((byte) 2);
            powerSprites[i].loop = true;
        }
        gaugeSprite.load(barData, barImage);
        gaugeSprite.setSequence((byte) 8);
        gaugeSprite.loop = false;
        bombSprite.load(barData, barImage);
        bombSprite.setSequence((byte) 9);
        bombSprite.loop = false;
        hudSprite.load(barData, barImage);
        selectSprite2.load(setupData, setupImage);
        selectSprite2.setSequence((byte) 0);
        selectSprite2.loop = true;
        selectSprite.load(barData, barImage);
        selectSprite.setSequence((byte) 11);
        selectSprite.loop = false;
        selectSprite3.load(setupData, setupImage);
        optionSprite2.load(setupData, setupImage);
        gameOverSprite.load(setupData, setupImage);
        gameOverSprite.setSequence((byte) 6);
        gameOverSprite.loop = false;
    }

    /**
     * Called from endStage. The menu rebuilds its own select and option sprites when it loads
     * again.
     */
    public final void releaseHudSprites() {
        hudSprite = null;
        if (powerSprites != null) {
            for (int i = 0; i < powerSprites.length; i++) {
                powerSprites[i] = null;
            }
            powerSprites = null;
        }
        gaugeSprite = null;
        bombSprite = null;
        selectSprite2 = null;
        selectSprite = null;
        selectSprite3 = null;
        optionSprite2 = null;
        gameOverSprite = null;
    }

    public final void startFadeOut() {
        // endStage sees fadeOut and sends the game back to the menu loader. tutorialOn is
        // cleared, so the select screen starts with that option off.
        fadeOut = true;
        tutorialOn = false;
        setSubState(4);
    }

    /**
     * Opens the pause menu only from play, without resetting pauseSelect or setting inputLocked
     * the way checkPauseKeys does.
     */
    public final void openPauseMenu() {
        if (state == 2 && subState == 2) {
            setSubState(6);
        }
    }

    /**
     * Keeps the old state in prevState, so each call moves prevState along and the last two values
     * are always known.
     */
    public final void setState(int state) {
        prevState = this.state;
        this.state = state;
    }

    public final void setSubState(int subState) {
        prevSubState = this.subState;
        this.subState = subState;
    }

    /**
     * Builds every help notice text and the two notice sprites from bar data. It runs at the last
     * stage-1 loading step and is undone by releaseNoticeTexts in unloadStageAssets.
     */
    public final void initNoticeTexts() {
        String[] lines1 = {"按键说明|方向:2,4,6,8,导航键|蓄力:9,0,左软|魂攻击:1,3,＃键|暂停:*键",
            "血槽,显示玩家生命值",
            "分数界面,记录分数",
            "蓄力槽",
            "魂计"};
        String[] lines2 = {"消灭敌人可得到敌人的魂,",
            "魂出现后会自动被吸入灵魂计中,",
            "当灵魂计集满之后可点亮灵魂盘上的一盏灵魂灯,",
            "灵魂盘周围的暗点表示目前最多可积蓄的灵魂灯总数,",
            "按#键可消耗一盏灵魂灯,使用一次威力强大的魂攻击."};
        String[] lines3 = {"八卦由某些的敌人掉落,吃到后可提升火力等级,火力一共可提升三次,最高级火力只能持续一段时间.",
            "随火力等级的提升身后会有不同级别的剑灵跟随，此时按下蓄力键(左软)可进行蓄力.",
            "蓄力时屏幕下方的蓄力计会增加,蓄满后右边的'力'球会变亮.",
            "此时再次按下蓄力键可发出蓄力攻击,需要注意当未蓄满时,按下蓄力键会回到普通攻击状态."};
        // The text counts must match the notices in updateState: 5 HUD texts, 5 soul texts and 4
        // fire texts.
        hudTexts = new TextPager[5];
        for (int i = 0; i < hudTexts.length; i++) {
            hudTexts[i] = new TextPager(this);
            hudTexts[i].text = lines1[i];
            hudTexts[i].wrap(140, GameUtil.pageHeight);
            hudTexts[i].color = 0xffffff;
            hudTexts[i].reset();
        }
        soulTexts = new TextPager[5];
        for (int i = 0; i < soulTexts.length; i++) {
            soulTexts[i] = new TextPager(this);
            soulTexts[i].text = lines2[i];
            soulTexts[i].wrap(140, GameUtil.pageHeight);
            soulTexts[i].color = 0xffffff;
            soulTexts[i].reset();
        }
        fireTexts = new TextPager[4];
        for (int i = 0; i < fireTexts.length; i++) {
            fireTexts[i] = new TextPager(this);
            fireTexts[i].text = lines3[i];
            fireTexts[i].wrap(140, GameUtil.pageHeight);
            fireTexts[i].color = 0xffffff;
            fireTexts[i].reset();
        }
        // The blood and holy beast notices have one text each, which is why their state-3 handlers
        // end on the last page.
        bloodText = new TextPager(this);
        bloodText.color = 0xffffff;
        bloodText.text = "气血之心由某些特定的敌人掉落，得到后可补充玩家的血量.";
        bloodText.wrap(140, GameUtil.pageHeight);
        bloodText.reset();
        holyBeastText = new TextPager(this);
        holyBeastText.color = 0xffffff;
        holyBeastText.text = "圣兽之魂由BOSS掉落，得到后可提升玩家的生命上限和灵魂盘的灵魂灯上限.";
        holyBeastText.wrap(140, GameUtil.pageHeight);
        holyBeastText.reset();
        // The notice box and its title bar both come from bar.dat, as sequences 12 and 13.
        noticeSprite = new AnimationPlayer();
        noticeSprite.load(barData, barImage);
        noticeSprite.setSequence((byte) 12);
        noticeSprite.loop = false;
        titleBarSprite = new AnimationPlayer();
        titleBarSprite.load(barData, barImage);
        titleBarSprite.setSequence((byte) 13);
        titleBarSprite.loop = true;
    }

    /**
     * Nulls the arrays entry by entry, then the arrays themselves and the two notice sprites.
     */
    public final void releaseNoticeTexts() {
        if (hudTexts != null) {
            for (int i = 0; i < hudTexts.length; i++) {
                hudTexts[i] = null;
            }
            hudTexts = null;
        }
        if (fireTexts != null) {
            for (int i = 0; i < fireTexts.length; i++) {
                fireTexts[i] = null;
            }
            fireTexts = null;
        }
        if (soulTexts != null) {
            for (int i = 0; i < soulTexts.length; i++) {
                soulTexts[i] = null;
            }
            soulTexts = null;
        }
        bloodText = null;
        holyBeastText = null;
        noticeSprite = null;
        titleBarSprite = null;
    }

    /**
     * Sets all the flags together, so each notice can open once in the coming stage.
     */
    public final void enableNotices() {
        noticesOn = true;
        soulNoticeDue = true;
        fireNoticeDue = true;
        bloodNoticeDue = true;
        holyBeastNoticeDue = true;
        hudNoticeDue = true;
    }

    /**
     * unloadStageAssets calls this when a stage ends, so notices are on only for the first stage
     * after choosing the tutorial.
     */
    public final void disableNotices() {
        noticesOn = false;
        soulNoticeDue = false;
        fireNoticeDue = false;
        bloodNoticeDue = false;
        holyBeastNoticeDue = false;
        hudNoticeDue = false;
    }

    public final void showSoulNotice() {
        // Each notice opens once: noticesOn gates all of them, and the specific flag is
        // cleared on first use. While the notice is open, state 3 runs and inputLocked stays set
        // until its last page.
        if (noticesOn) {
            if (soulNoticeDue) {
                soulNoticeDue = false;
                itemIndex = 0;
                noticeIndex = 0;
                inputLocked = true;
                setState(3);
                setSubState(4);
                // Scans the whole pool, not only the first awardCount entries, and frames an 8 by
                // 8 box around the first kind-4 item. If none is found the notice opens without a
                // frame and noticeIndex stays 0.
                for (int i = 0; i < awards.length; i++) {
                    if (awards[i].kind == 4) {
                        GameUtil.setRect((short) ((awards[i].posX >> 16) - 4), (short) ((awards[i].posY >> 16) - 4), (short) 8, (short) 8, true);
                        // An item whose box top is below y 104, half of the 208-pixel screen,
                        // selects noticeY[1] for the text box.
                        if (((awards[i].posY >> 16) - 4) > 104) {
                            noticeIndex = 1;
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void showBloodNotice() {
        // Same as showSoulNotice, for awards of kind 2; opens bloodText.
        if (noticesOn) {
            if (bloodNoticeDue) {
                bloodNoticeDue = false;
                itemIndex = 0;
                noticeIndex = 0;
                inputLocked = true;
                setState(3);
                setSubState(1);
                for (int i = 0; i < awards.length; i++) {
                    if (awards[i].kind == 2) {
                        GameUtil.setRect((short) ((awards[i].posX >> 16) - 4), (short) ((awards[i].posY >> 16) - 4), (short) 8, (short) 8, true);
                        if (((awards[i].posY >> 16) - 4) > 104) {
                            noticeIndex = 1;
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void showFireNotice() {
        // Same as showSoulNotice, for awards of kind 1; opens the fire texts.
        if (noticesOn) {
            if (fireNoticeDue) {
                fireNoticeDue = false;
                itemIndex = 0;
                noticeIndex = 0;
                inputLocked = true;
                setState(3);
                setSubState(2);
                for (int i = 0; i < awards.length; i++) {
                    if (awards[i].kind == 1) {
                        GameUtil.setRect((short) ((awards[i].posX >> 16) - 4), (short) ((awards[i].posY >> 16) - 4), (short) 8, (short) 8, true);
                        if (((awards[i].posY >> 16) - 4) > 104) {
                            noticeIndex = 1;
                        }
                        return;
                    }
                }
            }
        }
    }

    public final void showHolyBeastNotice() {
        // Same as showSoulNotice, for awards of kind 5; opens holyBeastText.
        if (noticesOn) {
            if (holyBeastNoticeDue) {
                holyBeastNoticeDue = false;
                itemIndex = 0;
                noticeIndex = 0;
                inputLocked = true;
                setState(3);
                setSubState(3);
                for (int i = 0; i < awards.length; i++) {
                    if (awards[i].kind == 5) {
                        GameUtil.setRect((short) ((awards[i].posX >> 16) - 4), (short) ((awards[i].posY >> 16) - 4), (short) 8, (short) 8, true);
                        if (((awards[i].posY >> 16) - 4) > 104) {
                            noticeIndex = 1;
                        }
                        return;
                    }
                }
            }
        }
    }

    /**
     * The HUD notice opens at play frame 10 and steps through the five HUD texts.
     */
    public final void showHudNotice() {
        // Unlike the other notices, it frames nothing and leaves noticeIndex unchanged.
        if (noticesOn) {
            if (hudNoticeDue) {
                hudNoticeDue = false;
                itemIndex = 0;
                inputLocked = true;
                setState(3);
                setSubState(0);
            }
        }
    }

    /**
     * Rewrites the record as one int, the stage, by clearing and creating it first.
     */
    public final void saveProgress() {
        GameUtil.clearRecord("game");
        GameUtil.createRecord("game");
        GameUtil.saveRecord("game", new int[]{stage});
    }

    /**
     * If no record loads, stage keeps the value the caller set, and Continue checks for that.
     */
    public final void loadProgress() {
        int[] recordData;
        if ((recordData = GameUtil.loadRecord("game")) != null) {
            stage = recordData[0];
        }
    }

    public final void applyStageStats() {
        int j = stage - 1;
        // Worked example: stage 3 gives maxHp 101 + 2 * 25 = 151 and lampSlots 6. stage must
        // be at least 1; stage 0 would give 76 and 3.
        maxHp = (short) (101 + j * 25);
        lampSlots = (byte) (4 + j);
    }

    /**
     * Each stage key sets stage one below its target and starts the fade-out, because endStage
     * adds one: 2 and 32 lead to stage 1, 4 to stage 2, and 8 and 16 to the ending. The other keys
     * change the player, the flags or show the boss.
     */
    public final void updateDebugKeys() {
        if (debugKeys) {
            if (input.isPressed(2)) {
                stage = 0;
                frameCounter = 0;
                GameUtil.startBars(33, (byte) 2);
                setSubState(3);
            }
            if (input.isPressed(4)) {
                frameCounter = 0;
                stage = 1;
                GameUtil.startBars(33, (byte) 2);
                setSubState(3);
            }
            if (input.isPressed(8)) {
                frameCounter = 0;
                stage = 2;
                GameUtil.startBars(33, (byte) 2);
                setSubState(3);
            }
            if (input.isPressed(16)) {
                frameCounter = 0;
                stage = 3;
                GameUtil.startBars(33, (byte) 2);
                setSubState(3);
            }
            if (input.isPressed(32)) {
                frameCounter = 0;
                stage = 0;
                GameUtil.startBars(33, (byte) 2);
                setSubState(3);
            }
            // 1 upgrades the player, 2048 downgrades it, 64 and 128 toggle invincible and
            // holdFire, and 512 brings in the boss at once.
            if (input.isPressed(1)) {
                player.upgrade();
            }
            if (input.isPressed(2048)) {
                player.downgrade();
            }
            if (input.isPressed(64)) {
                invincible = !invincible;
            }
            if (input.isPressed(128)) {
                holdFire = !holdFire;
            }
            if (input.isPressed(512)) {
                showBossEntry();
            }
        }
    }
}
