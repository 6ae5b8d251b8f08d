package unnamed;

import java.util.Hashtable;

import com.a.a.ui.Graphics;

/**
 * Turn-based battle scene. Manages the player's party and the enemy group,
 * turn order, message display, and victory/defeat determination.
 */
public final class BattleScene {
    // Battle flags bitmask
    public static final int flagBit1   = 1;
    /**
     * Passed to the party's takeTurn as isAuto.
     */
    public static final int flagBit2   = 2;
    /**
     * Blocks the early enemy escape.
     */
    public static final int flagBit4   = 4;
    public static final int flagBit8   = 8;
    /**
     * After the pre-battle script, sets the enemy's pos to battleTurnLimit.
     */
    public static final int flagBit16  = 16;
    /**
     * After the pre-battle script, sets the party's pos to battleTurnLimit.
     */
    public static final int flagBit32  = 32;
    /**
     * Together with flagBit1024, makes endBattle call resetAllUnits on the party.
     */
    public static final int flagBit64  = 64;
    /**
     * Ends the battle as a party win once the party's turnCount reaches battleTurnLimit.
     */
    public static final int flagBit128 = 128;
    public static final int flagBit256 = 256;
    public static final int flagBit512 = 512;
    public static final int flagBit1024= 1024;

    public static final int state6 = 6;
    public static final int state7 = 7;
    public static final int state8 = 8;
    public static final int state9 = 9;
    private static final int maxLevel = 15;
    public static BattleScene instance;
    public static int battleFlags;
    public static int battleTurnLimit;
    public static final int side1 = 1;
    public static final int side2 = 2;
    public static final int side3 = 3;
    public static final int side4 = 4;
    // Result constants
    public static final int resultNone = 0;
    public static final int resultAttackerWin = 1;
    /**
     * Same value as resultAttackerWin, so a switch may list only one of them.
     */
    public static final int resultAttackerWinAlt = 1;
    public static final int resultDefenderWin = 2;
    public static final int resultPartyFled = 3;
    public static final int resultEnemyFled = 4;
    public static final int resultDraw5 = 5;
    // Unit slot positions
    public static final int[][] attackerSlots = {{295, 226}, {288, 255}, {302, 302}};
    public static final int[][] defenderSlots = {{57, 190}, {82, 226}, {126, 255}, {82, 302}, {57, 334}};

    public static boolean inBattle = false;
    /** Graphics context */
    private Graphics graphics;
    int originX;
    int originY;
    /** The player's party */
    public Battle attacker;
    /** The enemy group */
    public Battle defender;
    /** All battle units */
    public Helper[] units;
    /**
     * Stays 0 while the battle runs. It keeps the last outcome after startBattle returns.
     */
    public static int result;
    String scriptName;

    String mapName;

    public BattleScene() {
        this.graphics = Game.graphics;
        this.attacker = null;
        this.defender = null;
        this.units = null;
        this.scriptName = "";
        this.mapName = "";
        instance = this;
    }

    /**
     * Handle battle end: show result messages, release resources, restore state.
     */
    private void endBattle(int outcome) {
        // Party stats are reset before the result messages. The units, both sides and the battle
        // image are released last, so attacker, defender and units are null afterwards.
        Game.battleCount = Game.battleCount + 1;

        // Clear attacker units
        for(int i = 0; i < this.attacker.units.length; i++) {
            Helper unit = this.attacker.units[i];
            unit.refreshStats();
            unit.clearEquips();
            unit.confuseTurns = 0;
            unit.burnTurns = 0;
            unit.frozenTurns = 0;
            unit.pendingState = 0;
        }

        GameMenus.runBattleFrames(6);

        switch(outcome) {
            case resultEnemyFled: // 4
                // Falls through: an enemy escape is settled and counted as a won battle.
                GameMenus.showMessage(this.graphics, "敌人逃跑", 10);
            case resultAttackerWinAlt:
                ((Party)this.attacker).settleBattle();
                Game.battlesWon++;
                break;
            case resultDefenderWin:
                GameMenus.showMessage(this.graphics, "我方战败", 10);
                break;
            case resultPartyFled:
                Game.battlesFled++;
                GameMenus.showMessage(this.graphics, "我方逃跑", 10);
                break;
        }

        if((battleFlags & flagBit64) != 0 || (battleFlags & flagBit1024) != 0) {
            this.attacker.resetAllUnits();
        }

        GameUtil.clearArray(this.units);
        this.units = null;
        this.attacker.release();
        this.defender.release();
        this.attacker = null;
        this.defender = null;
        GameMenus.releaseBattleBackground();
        GameUtil.playMusicWithVolume(0, true);
    }

    /**
     * Run the main battle loop: alternate attacker/defender turns until
     * a result is determined.
     */
    private void runBattleLoop() {
        // Only possible when the party's average beats the enemy's by more than 10. With 40
        // against 20, the battle ends as an enemy escape, before any turn, when randomUpTo(99) is
        // under 10.
        boolean earlyEscape = this.defender.averageLevel + 10 < this.attacker.averageLevel
                && (battleFlags & flagBit4) == 0
                && GameUtil.randomUpTo(99) < this.attacker.averageLevel - this.defender.averageLevel - 10;

        if(earlyEscape) {
            result = resultEnemyFled;
            return;
        }

        boolean autoBattle = (battleFlags & flagBit2) != 0;
        boolean running = true;

        while(running) {
            this.attacker.takeTurn(this.defender, autoBattle);

            // With flagBit128, reaching the limit ends the round before the enemy acts. Otherwise
            // the enemy moves only while result is still 0.
            if((battleFlags & flagBit128) != 0 && this.attacker.turnCount >= battleTurnLimit) {
                result = resultAttackerWin;
            } else if(result == 0) {
                this.defender.takeTurn(this.attacker, true);
            }

            if(result != 0) {
                running = false;
                // running is false, so continue leaves the loop without another redraw.
                String msg = "战斗完毕" + result;
                System.err.println(msg);
                continue;
            }

            GameMenus.drawBackground(this.graphics);
            GameScreenCanvas.instance.flush();
            Game.waitFrame();
        }
    }

    /**
     * Set the script played before the next battle and its position.
     */
    public final void setBattleData(String mapName, int x, int y, String scriptName) {
        this.scriptName = scriptName;
        this.mapName = mapName;
        this.originX = x;
        this.originY = y;
    }

    /**
     * Sort units by vertical position, then draw them.
     */
    public final void renderUnits() {
        for(int i = 0; i < this.units.length - 1; i++) {
            for(int j = i + 1; j < this.units.length; j++) {
                if(this.units[i].body.posY > this.units[j].body.posY) {
                    Helper temp = this.units[i];
                    this.units[i] = this.units[j];
                    this.units[j] = temp;
                }
            }
        }

        for(int i = 0; i < this.units.length; i++) {
            this.units[i].render(this.graphics);
        }
    }

    /**
     * Reset all active units to home positions / ready state.
     */
    public final void resetUnits() {
        for(int i = 0; i < this.units.length; i++) {
            if(this.units[i].alive) {
                this.units[i].body.visible = true;
                this.units[i].playAnimation(0);
                this.units[i].body.posX = this.units[i].centerX;
                this.units[i].body.posY = this.units[i].centerY;
            }
        }
    }

    /**
     * Check winner: if one faction has no alive units, the other wins.
     */
    public final void checkWinner() {
        for(int i = 0; i < this.units.length; i++) {
            if(this.units[i].alive) {
                this.units[i].showStatusIcon();
                this.units[i].playAnimation(0);
            }
        }

        if(this.attacker.countAlive() == 0) {
            result = resultDefenderWin;
        } else if(this.defender.countAlive() == 0) {
            result = resultAttackerWin;
        } else if(this.attacker.finished) {
            result = resultPartyFled;
        } else if(this.defender.finished) {
            result = resultEnemyFled;
        }

        GameMenus.setCurrentName(null);
    }

    /**
     * Main battle entry point. Initializes and runs a full turn-based battle
     * against an enemy group.
     *
     * @param enemyId enemy group id
     * @param flags battle flags bitmask
     * @param turnLimit turn limit / parameter
     * @return battle result: 1=win, 2=defeat, 3=party fled, 4=enemy fled
     */
    public final int startBattle(int enemyId, int flags, int turnLimit) {
        // Loads both sides, builds units with party members first, plays the optional script, then
        // loops until result is set. The return value is 1 win, 2 defeat, 3 party fled or 4 enemy
        // fled.
        inBattle = true;
        battleFlags = flags;
        battleTurnLimit = turnLimit;
        GameMenus.loadBattleBackground();
        GameMenus.drawLoading(20);

        // Load enemy team
        BattleStage enemy = new BattleStage(enemyId);
        enemy.loadEnemyTeam();
        GameMenus.drawLoading(30);

        // Create enemy units from their templates
        Summon[] templates = Game.loadSummons(GameUtil.sortShorts(enemy.unitIds, true));
        for(int i = 0; i < enemy.unitIds.length; i++) {
            // templates is indexed by enemy id, not by slot.
            enemy.units[i] = new Summon(templates[enemy.unitIds[i]]);
            enemy.units[i].refreshStats();
            // Enemies start at full HP.
            enemy.units[i].hp = enemy.units[i].maxHp;
        }

        for(int i = 0; i < enemy.unitIds.length; i++) {
            templates[i] = null;
        }

        GameMenus.drawLoading(40);
        Game.party.refreshMembers(); // Refresh attacker
        GameMenus.drawLoading(50);

        // Merge attacker + defender units
        this.attacker = Game.party;
        this.defender = enemy;
        this.units = new Helper[this.attacker.unitCount + this.defender.unitCount];

        int unitIndex = 0;

        // Copy attacker units
        for(int i = 0; i < this.attacker.unitCount; i++) {
            // -1 means no target chosen yet.
            this.attacker.units[i].acted = false;
            this.units[unitIndex] = this.attacker.units[i];
            this.attacker.units[i].targetId = -1;
            unitIndex++;
        }

        // Copy defender units
        for(int k = 0; k < this.defender.unitCount; k++) {
            this.units[unitIndex] = this.defender.units[k];
            unitIndex++;
        }

        GameMenus.drawLoading(60);

        // Set up animations
        Hashtable spriteCache = new Hashtable();

        // Load common effect sprites
        Actor commonEffect = new Actor("/Dx6", 0, true);
        Actor effectAnim = new Actor("/a_effect", 0, true);
        Actor xiaojianEffect = new Actor("a_xiaojian", 0, true);

        for(int i = 0; i < this.units.length; i++) {
            Helper unit = this.units[i];
            unit.body = new Actor();

            String spriteKey = unit.path + unit.imageIndexInt;
            if(spriteCache.containsKey(spriteKey)) {
                unit.body.animSet = (Sprite)spriteCache.get(spriteKey);
            } else {
                try {
                    unit.body.animSet = new Sprite(unit.path, unit.imageIndexInt, true);
                    spriteCache.put(spriteKey, unit.body.animSet);
                } catch(Exception ex) {
                    // Skip failed sprite loads
                }
            }

            unit.skillEffect = effectAnim.copy();
            unit.hitEffect = commonEffect.copy();
            unit.pendingEffect = xiaojianEffect.copy();
        }

        GameMenus.drawLoading(70);
        Game.party.layoutUnits(attackerSlots);
        enemy.layoutUnits(defenderSlots);
        GameMenus.drawLoading(80);

        for(int i = 0; i < this.units.length; i++) {
            this.units[i].refreshStats();
            this.units[i].playAnimation(0);
            this.units[i].clearEquips();
        }

        GameMenus.resetShake();
        // Needs at least one party unit.
        GameMenus.hoverName = instance.attacker.units[0].name;
        GameMenus.drawLoading(100);
        GameUtil.playMusicWithVolume(1, true);

        // Cleared before the script and loop, so the previous battle's outcome does not end this
        // one.
        result = 0;

        // Play the pre-battle script
        if(this.scriptName != null && this.scriptName.length() != 0) {
            GameMenus.setCurrentName(null);
            GameMenus.drawBackground(Game.graphics);
            Game.world.showDialog(-1, -1, this.mapName, this.scriptName);
            Game.setGameState(2);

            Game.graphics.setColor(0);
            Game.graphics.fillRect(0, 0, 360, 360);
            GameMenus.runBattleFrames(1);
            this.scriptName = null;

            if((battleFlags & flagBit32) != 0) {
                this.attacker.pos = battleTurnLimit;
            }

            if((battleFlags & flagBit16) != 0) {
                this.defender.pos = battleTurnLimit;
            }
        }

        // Run battle
        this.runBattleLoop();

        // End battle and restore state
        this.endBattle(result);
        GameScreenCanvas.resetKeyState();
        inBattle = false;
        return result;
    }
}
