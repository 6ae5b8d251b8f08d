/*
 * Models one fighter in a turn-based battle. It holds base stats read from a binary stream, the
 * working stats built from them, timed effects, status counters and the logic of one turn. Stats
 * are built in three steps: recalcStats copies the base values into the stat fields,
 * recalcEquipStats adds every active timed effect, and clampStats copies the result into the
 * current fields that the combat code reads. performTurn asks the subclass for an action and
 * routes it to normalAttack, useSkill, useItemAction or a simpler case, then counts down
 * confusion, burn and freeze. Hits write dodged, damageDealt and effectTimer onto the target,
 * which render later draws as floating numbers; the burn damage in burnTotal is static and shared
 * by every unit.
 */
package unnamed;

import com.a.a.ui.Graphics;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Subclasses choose actions through pickAction, pickSkill and pickItem and supply playAnimation
 * and onUpdate. instanceof checks give Summon and Hero instances different hit, damage and display
 * rules.
 */
public abstract class Helper {
    public static final int CODE_EIGHT = 8;
    public static final int CODE_NINE = 9;
    public static final int CODE_TEN = 10;
    public static final int CODE_ELEVEN = 11;
    public static final int CODE_TWELVE = 12;
    public static final int CODE_THIRTEEN = 13;
    public static final int INDEX_0 = 0;
    public static final int INDEX_1 = 1;
    public static final int NONE_NEG = -1;
    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_TWO = 2;
    public static final int INDEX_THREE = 3;
    public static final int INDEX_FOUR = 4;
    public static final int INDEX_FIVE = 5;
    public static final int INDEX_SIX = 6;
    /**
     * Capacity of equips. addEquipment drops a new timed effect once this many are held, unless
     * the new effect replaces one with the same key.
     */
    public static final int MAX_EQUIPS_SIZE = 24;
    private static final int CONST_TEN = 10;
    private static final int CONST_FIVE = 5;
    public static final int VAL_5 = 5;
    public static final int VAL_2 = 2;
    public static final int VAL_4 = 4;
    public static final int VAL_8 = 8;
    public static final int VAL_16 = 16;
    public static final int VAL_0 = 0;
    public static final int VAL_1 = 1;
    public static final int VAL_2B = 2;
    public static final int TYPE_0 = 0;
    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;
    public static final int TYPE_5 = 5;
    public static final int TYPE_6 = 6;
    public static final int TYPE_7 = 7;
    // Damage dealt per turn by the active burn effect
    public static int burnTotal = 0;
    // Current values (set in clampStats) and stat values (set in recalcStats and by equipment)
    public int critChance;
    /**
     * critChance is compared with randomUpTo(9999), so it reads on a 10000 scale: a value of 500
     * gives a crit only when the roll falls below 500.
     */
    public int critBase;
    /**
     * hitRate is a percent chance checked against randomUpTo(99). normalAttack overwrites it on
     * each swing with hitBase plus a third of the level gap, and the value 999 makes the hit
     * always land.
     */
    public short hitRate;
    public short hitBase;
    /**
     * dodgeRate is a flat percentage taken off damage, next to resist divided by resistDivisor, so
     * it lowers damage rather than causing misses.
     */
    public short dodgeRate;
    public short dodgeBase;
    /**
     * recalcStats adds resistBase divided by statDivisor to statBonus, but only when the divisor
     * is positive.
     */
    public short statDivisor;
    public short statBonus;
    /**
     * Freeze values are percents. normalAttack freezes the target when a 0-99 roll is below
     * freezeChance minus the target's freezeResist, and the freeze lasts freezeTurns turns.
     */
    public short freezeChance;
    public short freezeBase;
    public short freezeTurns;
    public short freezeTurnsBase;
    public short freezeResist;
    public short freezeResistBase;
    /**
     * hp is kept within 0..maxHp by changeHp, which also marks the unit dead when hp reaches 0.
     */
    public int hp;
    public int maxHp;
    public int energy;
    public int maxEnergy;
    /**
     * rage and energy are clamped to 0..their maximum on every change.
     */
    public int rage;
    public int maxRage;
    /**
     * attackMin and attackMax are the working range rolled in attacks. minAttack and maxAttack are
     * the stat values that clampStats copies into them.
     */
    public int attackMin;
    public int minAttack;
    public int attackMax;
    public int maxAttack;
    /**
     * resist is divided by resistDivisor before it is taken off damage as a percentage, so resist
     * 200 with divisor 10 removes 20 percent.
     */
    public int resist;
    public int resistBase;
    /**
     * evadeRate is on a 10000 scale: a normal attack that passed its percent roll still misses
     * when randomUpTo(9999) falls below it.
     */
    public int evadeRate;
    public int evadeBase;
    public short confuseChanceBase;
    public short confuseLevel;
    public short confuseLevelBase;
    public short confuseResist;
    public short confuseResistBase;
    /**
     * Burn has no resist check on normal attacks. burnLevel is both the burn length in turns and
     * the multiplier in the burnTotal blend.
     */
    public short burnChance;
    public short burnChanceBase;
    public short burnLevel;
    public short burnLevelBase;
    public short burnResist;
    public short burnResistBase;
    public short confuseChance;
    public boolean spareFlag;
    /**
     * skillEffect plays skill animations on this unit. hitEffect plays hit flashes and the status
     * icons from showStatusIcon, and pendingEffect loops while effectShown is set. Neither
     * constructor assigns these, so they must be set before the unit takes part in a battle.
     */
    public Actor skillEffect;
    public Actor hitEffect;
    public Actor pendingEffect;
    /**
     * Set at the end of performTurn and cleared by tickEquips. A reviving item whose equipped flag
     * is false clears it for a whole side.
     */
    public boolean acted;
    public boolean effectShown;
    public short baseLevel;
    public short confuseTurns;
    public short burnTurns;
    public short frozenTurns;
    /**
     * -1 means none. applyEquipBonus stores a bonus's turn count here, and the same value becomes
     * the length of the timed effects it adds.
     */
    public short pendingState;
    /**
     * render passes the negation of this flag to drawDamageNumber for every number shown on this
     * unit.
     */
    public boolean wasCritical;
    /**
     * Written by the attacking unit onto its target: dodged marks a miss, and damageDealt holds
     * the signed last change to hp, negative for damage, which render draws.
     */
    private boolean dodged;
    private int damageDealt;
    /**
     * Set by canUse to the message for the first resource check that fails.
     */
    public String failReason;
    public int imageIndexInt = 0;
    public short[] skillIds = new short[0];
    public short targetId = -1;
    /**
     * The unit's resting point. An x value below 180 counts as the left half in placeAtSide, and
     * the confusion facing check in performTurn measures distance from 180.
     */
    public short centerX = 20;
    public short centerY = 20;
    public boolean alive = true;
    public boolean enabled = false;
    /**
     * Frames left for the floating number in render, which draws it 3 pixels lower per remaining
     * frame. A value of 5 starts 15 pixels down and rises one step per frame.
     */
    public int effectTimer = 0;
    // Animation frames of a normal attack at which a hit lands, per job
    private final int[][] slotTable = {{3, 9, 12, 16},{0},{0},{0}};
    /**
     * Per-hit countdowns with the same shape as slotTable. normalAttack sets an entry to 5 as each
     * hit of a party attack lands, and performTurn zeroes them all after every action.
     */
    private int[][] hitDisplay = {{0,0,0,0},{0},{0},{0}};
    private final int numRows = 3;
    public final byte roleOne = VAL_1;
    public final byte roleTwo = VAL_2;
    public final byte roleThree = TYPE_3;
    public final byte roleThreeAlt = TYPE_3;

    /**
     * Timed effects packed in indexes 0..equipCount-1 with no gaps; addEquipment appends and
     * removeEquipAt shifts later entries down.
     */
    Equipment[] equips = new Equipment[MAX_EQUIPS_SIZE];
    public int equipCount = 0;
    public String name;
    public String subName;
    /**
     * Indexes slotTable and hitDisplay, so a party unit's job must lie in 0..3.
     */
    public short job;
    public String path;
    public Actor body;
    public short level;
    public String shout;
    /**
     * shoutTiming 0 shouts before a normal attack and 1 after it. shoutChance is the percent
     * chance each time.
     */
    public short shoutTiming;
    public short shoutChance;
    /**
     * width spaces the attacker from its target in the approach step, and height lifts status
     * icons and damage numbers above the unit.
     */
    public short width;
    public short height;
    // Base values as loaded from data
    public int baseMinAttack;
    public int baseMaxAttack;
    public int baseResist;
    public int baseEvade;
    public int baseCrit;
    public int baseMaxHp;
    public int baseMaxEnergy;
    public int baseMaxRage;
    public short baseHit;
    public short baseDodge;
    /**
     * Must be nonzero, because the damage formulas in normalAttack and applySkillHit divide resist
     * by it.
     */
    public short resistDivisor;
    public short baseStatBonus;
    public short baseStatDivisor;
    public short baseFreeze;
    public short baseFreezeTurns;
    public short baseFreezeResist;
    public short baseBurnChance;
    public short baseBurnLevel;
    public short baseBurnResist;
    public short baseConfuseChance;
    public short baseConfuseLevel;
    public short baseConfuseResist;

    /**
     * Leaves every field at its default; load fills the data fields afterwards.
     */
    public Helper() {}
    /**
     * Copies identity, layout and base stats only. Working stats, hp, energy, rage, timed effects
     * and the three effect actors are not taken over, so the copy needs refreshStats or
     * recalcEquipStats before use. body is copied only when the source has one.
     */
    public Helper(Helper other) {
        this.name = other.name;
        this.subName = other.subName;
        this.job = other.job;
        this.path = other.path;
        this.targetId = other.targetId;
        this.skillIds = GameUtil.copyShorts(other.skillIds);
        if (other.body != null) {
            this.body = other.body.copy(); }
        this.level = other.level;
        this.imageIndexInt = other.imageIndexInt;
        this.shout = other.shout;
        this.shoutTiming = other.shoutTiming;
        this.shoutChance = other.shoutChance;
        this.width = other.width;
        this.height = other.height;
        this.centerX = other.centerX;
        this.centerY = other.centerY;
        this.baseMaxHp = other.baseMaxHp;
        this.baseMaxEnergy = other.baseMaxEnergy;
        this.baseMaxRage = other.baseMaxRage;
        this.baseCrit = other.baseCrit;
        this.baseEvade = other.baseEvade;
        this.baseMinAttack = other.baseMinAttack;
        this.baseMaxAttack = other.baseMaxAttack;
        this.baseResist = other.baseResist;
        this.baseHit = other.baseHit;
        this.baseDodge = other.baseDodge;
        this.baseStatBonus = other.baseStatBonus;
        this.baseStatDivisor = other.baseStatDivisor;
        this.resistDivisor = other.resistDivisor;
        this.baseFreeze = other.baseFreeze;
        this.baseFreezeTurns = other.baseFreezeTurns;
        this.baseFreezeResist = other.baseFreezeResist;
        this.baseBurnChance = other.baseBurnChance;
        this.baseBurnLevel = other.baseBurnLevel;
        this.baseBurnResist = other.baseBurnResist;
        this.baseConfuseChance = other.baseConfuseChance;
        this.baseConfuseLevel = other.baseConfuseLevel;
        this.baseConfuseResist = other.baseConfuseResist;
    }

    /**
     * Adds a timed effect built by ItemTable.buildItem(2, equipId) that lasts the given number of
     * turns. poisonResist is reused as the key: an existing entry with the same key is replaced
     * and its timer reset, so calls that share a key keep only the latest. A turn count of 0 does
     * nothing, and when the list is full a new key is dropped.
     */
    private void addEquipment(int equipId, int turns, short immunity) {
        if (turns == 0) {
            return; }
        Equipment incoming = ItemTable.buildItem(2, equipId);
        incoming.poisonResist = immunity;
        for (int i = 0; i < equipCount; i++) {
            if (incoming.poisonResist == equips[i].poisonResist) {
                equips[i] = incoming;
                equips[i].expireTime = turns;
                return; }
        }
        if (equipCount < MAX_EQUIPS_SIZE) {
            equips[equipCount] = incoming;
            equips[equipCount].expireTime = turns;
            equipCount++;
        }
    }

    /**
     * Changes who is on screen during a skill. twoHanded switches shaking, magical hides every
     * unit of searchOne and then shows this caster, and cursed hides every unit of searchTwo and
     * then shows ref. bound moves ref, when cursed, and this caster to a fixed side spot. useSkill
     * calls this before damage for accessoryType 2 and after the effect frames for accessoryType
     * 1.
     */
    private void applyAreaEffect(Equipment equip, Battle searchOne, Battle searchTwo, Helper ref) {
        GameMenus.setShakeOn(equip.twoHanded);
        if (equip.magical) {
            for (int i = 0; i < searchOne.units.length; i++) {
                searchOne.units[i].body.setVisible(false); }
            this.body.setVisible(true);
        }
        if (equip.cursed) {
            for (int i = 0; i < searchTwo.units.length; i++) {
                searchTwo.units[i].body.setVisible(false); }
            if (equip.bound) {
                ref.placeAtSide(); }
            ref.body.setVisible(true);
        }
        if (equip.bound) {
            this.placeAtSide(); }
    }

    /**
     * Records one skill hit on target without changing its hp; useSkill applies damageDealt after
     * the animation. A frozen target skips the evade check. Otherwise the hit misses when
     * randomUpTo(9999) exceeds hitRate*100 minus evadeRate, unless armorType is 1: hitRate 90 and
     * evadeRate 500 give a threshold of 8500, about a 15 percent miss chance. The damage formula
     * matches normalAttack but has a floor of 1, so dodge 10 and resist 200 over divisor 10 turn
     * 100 into 70.
     */
    private void applySkillHit(Helper target, int baseDamage, boolean crit, Equipment skill) {
        target.playSkillAnim(skill.maxLevel);
        if ((BattleScene.battleFlags & 0x40) != 0 && this instanceof Summon) {
            hitRate = 999; }
        target.dodged = false;
        if (target.frozenTurns <= 0) {
            int roll = hitRate * 100 - target.evadeRate;
            int chance = GameUtil.randomUpTo(9999);
            if (roll < chance && skill.armorType != 1) {
                target.damageDealt = 0;
                target.dodged = true;
                return; }
        }
        int damage = (100 - target.dodgeRate - target.resist / target.resistDivisor) * baseDamage / 100;
        if (damage <= 0) { damage = 1; }
        target.wasCritical = crit;
        target.damageDealt = -damage;
        // resistance is the status length in turns. reqLevel picks freeze, burn or confuse, and
        // each succeeds when a 0-99 roll exceeds the target's matching resist, so resist 30
        // succeeds on rolls 31 to 99. Burn blends into the shared burnTotal: old per-turn damage
        // times the target's remaining turns, plus 80 percent of this hit times the new length,
        // divided by the new length.
        if (skill.resistance > 0) {
            if (skill.reqLevel == 1 && GameUtil.randomUpTo(99) > target.freezeResist) {
                target.frozenTurns = (short)skill.resistance;
                GameMenus.setCurrentName(new StringBuffer().append(target.name).append("\u51b0\u51bb").append((int)target.frozenTurns).append("\u56de\u5408").toString());
            } else if (skill.reqLevel == 2 && GameUtil.randomUpTo(99) > target.burnResist) {
                int mixed = target.burnTurns * burnTotal;
                target.burnTurns = (short)skill.resistance;
                burnTotal = (mixed + damage * skill.resistance * 80 / 100) / skill.resistance;
                GameMenus.setCurrentName(new StringBuffer().append(target.name).append("\u707c\u70e7").append((int)target.burnTurns).append("\u56de\u5408").toString());
            } else if (skill.reqLevel == 3 && GameUtil.randomUpTo(99) > target.confuseResist) {
                target.confuseTurns = (short)skill.resistance;
                GameMenus.setCurrentName(new StringBuffer().append(target.name).append("\u6df7\u4e71").append((int)target.confuseTurns).append("\u56de\u5408").toString());
            }
            // reqLevel 4 grants one timed effect per id in bonusLimits, keyed by skill.id, so
            // a repeat refreshes it. reqLevel 5 strips the timed effects whose visible flag is
            // true.
            byte savedTurns = skill.resistance;
            if (skill.reqLevel == 4) {
                for (int i = 0; i < skill.bonusLimits.length; i++) {
                    target.addEquipment(skill.bonusLimits[i], savedTurns, skill.id); }
                target.recalcEquipStats();
            }
            if (skill.reqLevel == 5) {
                target.removeEquipsByType(true);
                target.recalcEquipStats();
            }
        }
    }

    /**
     * Runs single frames until the caster's body animation ends or 31 frames pass, setting each
     * finished body, caster and target, back to animation 0. While any target's skill effect is
     * still playing, done is pushed back to false. It then runs targets[0].effectTimer more frames
     * so the damage numbers can finish, and so it needs at least one target.
     */
    private void waitForAnimations(Helper[] targets) {
        boolean done = false;
        int loop = 0;
        while (!done) {
            if (loop++ > 30) { break; }
            GameMenus.runBattleFrames(1);
            if (body.animDone) {
                this.playAnimation(0);
                done = true;
            }
            for (int i = 0; i < targets.length; i++) {
                if (targets[i].body.animDone) {
                    targets[i].playAnimation(0); }
                if (targets[i].skillEffect.active && !targets[i].skillEffect.animDone) {
                    done = false; }
            }
        }
        GameMenus.runBattleFrames(targets[0].effectTimer);
    }

    /**
     * left is the caster's own side and right the other side, as useSkill and useItemAction pass
     * them. A locked skill passes flag 0; any other passes 2, the flag normal attacks use. isAuto,
     * forced on for whole-side slots, takes random targets, while manual selection goes through
     * findTargets.
     */
    private static Helper[] selectTargets(Battle left, Battle right, boolean isAuto, Equipment skill) {
        int count = 1;
        // Slots 3 to 5 pick from the other side; 2 and 5 take the whole side
        switch (skill.slot) {
        case 0:
            break;
        case 1:
            count = skill.defenseBonus; break;
        case 2:
            count = left.units.length;
            isAuto = true; break;
        case 3:
            left = right; break;
        case 4:
            count = skill.defenseBonus;
            left = right; break;
        case 5:
            count = right.units.length;
            left = right;
            isAuto = true; break;
        default:
            left = null; break;
        }
        int flag = 0;
        if (!skill.locked) {
            flag = 2; }
        if (isAuto) {
            return left.pickRandomTargets(flag, null, count);
        }
        return left.findTargets(flag, null, count);
    }

    /**
     * Resolves one weapon swing, changing hp at once, then plays the attack animation frame by
     * frame. A crit adds attackMax to the roll: a roll of 25 with attackMax 30 becomes 55. The hit
     * rate gains a third of the level gap in integer division, so level 10 against level 4 adds 2.
     */
    private void normalAttack(Helper target) {
        boolean critHit = GameUtil.randomUpTo(9999) < this.critChance;
        int baseRoll = GameUtil.randomBetween(this.attackMin, this.attackMax);
        int fullMax = critHit ? this.attackMax : 0;
        int totalRoll = baseRoll + fullMax;
        target.effectShown = false;
        target.dodged = false;
        int levelDiff = this.level - target.level;
        this.hitRate = (short)(this.hitBase + levelDiff / 3);
        if ((BattleScene.battleFlags & 0x40) != 0 && this instanceof Summon) {
            this.hitRate = 999; }
        int roll = GameUtil.randomUpTo(99);
        if (roll < this.hitRate) {
            // There are two checks. First a percent roll against hitRate, then a 10000-scale roll
            // against the target's evadeRate. A frozen target and hitRate 999 only need the first.
            boolean landed = this.hitRate >= 999 || GameUtil.randomUpTo(9999) >= target.evadeRate;
            if (landed || target.frozenTurns > 0) {
                // Damage is the roll reduced by dodgeRate and resist/resistDivisor percent, with a
                // floor of 4. Attacker and target each gain 5 rage, or 10 on a crit, and the
                // target also gains maxRage*damage/maxHp/2: 100 rage, 50 damage and 500 hp add 5.
                int mitigated = (100 - target.dodgeRate - target.resist / target.resistDivisor);
                int finalDamage = totalRoll * mitigated / 100;
                if (finalDamage <= 4) { finalDamage = 4; }
                target.wasCritical = critHit;
                target.changeHp(-finalDamage);
                target.dodged = false;
                target.effectTimer = 0;
                if (!critHit) {
                    this.changeRage(5);
                    target.changeRage(5);
                } else {
                    this.changeRage(10);
                    target.changeRage(10);
                }
                int rageGainFromRecv = target.maxRage * finalDamage / target.maxHp / 2;
                target.changeRage(rageGainFromRecv);
                int freezeRoll = GameUtil.randomUpTo(99);
                if (freezeRoll < this.freezeChance - target.freezeResist) {
                    target.frozenTurns = this.freezeTurns;
                    GameMenus.setCurrentName(new StringBuffer().append(target.name).append("\u51b0\u51bb").append((int)target.frozenTurns).append("\u56de\u5408").toString());
                }
                // Burn mixes into the static burnTotal: with 2 turns left at 10, a new 50-damage
                // hit and burnLevel 3 give (20 + 120) / 3 = 46 per turn for 3 turns.
                int burnRoll = GameUtil.randomUpTo(99);
                if (burnRoll < this.burnChance && this.burnLevel > 0) {
                    int prevWeighted = target.burnTurns * burnTotal;
                    target.burnTurns = this.burnLevel;
                    int newContrib = finalDamage * this.burnLevel * 80 / 100;
                    burnTotal = ((prevWeighted + newContrib) / this.burnLevel);
                    GameMenus.setCurrentName(new StringBuffer().append(target.name).append("\u707c\u70e7").append((int)target.burnTurns).append("\u56de\u5408").toString());
                }
                int confRoll = GameUtil.randomUpTo(99);
                if (confRoll < this.confuseChance - target.confuseResist) {
                    target.confuseTurns = this.confuseLevel;
                    GameMenus.setCurrentName(new StringBuffer().append(target.name).append("\u6df7\u4e71").append((int)target.confuseTurns).append("\u56de\u5408").toString());
                }
            } else {
                target.dodged = true;
                target.damageDealt = 0;
            }
        } else {
            target.damageDealt = 0;
            target.dodged = true;
        }
        this.playAnimation(3);
        int[] individualHits = null;
        boolean isParty = this instanceof Hero;
        // A party attack splits the damage evenly over its hits, with the remainder on the last:
        // -50 over 4 hits gives -12, -12, -12 and -14, because Java division truncates toward
        // zero.
        if (isParty) {
            // Split the damage over the hits of the attack animation
            int groupSize = this.slotTable[this.job].length;
            int base = target.damageDealt / groupSize;
            individualHits = new int[groupSize];
            for (int i = 0; i < groupSize - 1; i++) {
                individualHits[i] = base; }
            individualHits[groupSize - 1] = target.damageDealt - base * (groupSize - 1);
        }
        // Each frame of the attack animation runs one battle frame. A party unit's target reacts
        // on every frame listed in slotTable for its job; any other unit's target reacts only on
        // frame 3.
        int totalFrames = this.body.getTotalDuration();
        for (int fi = 0; fi < totalFrames; fi++) {
            if (isParty) {
                int slotIdx = GameUtil.indexOfInt(fi, this.slotTable[this.job]);
                if (slotIdx >= 0) {
                    target.damageDealt = individualHits[slotIdx];
                    target.hitDisplay[this.job][slotIdx] = 5;
                    if (target.dodged) {
                        target.playAnimation(2);
                    } else {
                        target.playAnimation(1);
                        target.playHitEffect(5);
                    }
                }
            } else if (fi == 3) {
                target.effectTimer = 5;
                if (target.dodged) {
                    target.playAnimation(2);
                } else {
                    target.playAnimation(1);
                    target.playHitEffect(5);
                }
            }
            GameMenus.runBattleFrames(1);
        }
    }

    /**
     * Runs a chosen skill and returns whether the turn was used; no skill or no targets returns
     * false, so performTurn asks again. Costs are percents of current hp, energy and rage plus
     * flat amounts: slotIndex -10 and fireDamage -5 at 300 hp change hp by -35. The sequence runs
     * half the caster's body animation, the hit rolls or bonus animation, iceResist frames, shake
     * and flash, the rest of the target effect, then the hp changes and onUpdate calls.
     */
    private boolean useSkill(Battle attackers, Battle defenders, boolean isAuto) {
        GameMenus.setCurrentName("\u9009\u62e9\u6280\u80fd");
        Equipment skill = this.pickSkill(isAuto);
        if (skill == null) {
            return false; }
        boolean acted = true;
        Helper[] targets = selectTargets(attackers, defenders, isAuto, skill);
        if (targets != null && targets.length > 0) {
            if (skill.slotIndex != 0 || skill.fireDamage != 0) {
                this.changeHp(skill.slotIndex * this.hp / 100 + skill.fireDamage); }
            this.changeEnergy(skill.gemSlots * this.energy / 100 + skill.iceDamage);
            this.changeRage(skill.socketCount * this.rage / 100 + skill.poisonDamage);
            GameMenus.setCurrentName(new StringBuffer("\u4f7f\u7528\u6280\u80fd").append(skill.name).toString());
            for (int i = 0; i < targets.length; i++) {
                targets[i].effectShown = false; }
            this.playSkillAnim(skill.attackBonus);
            GameMenus.runBattleFrames(this.body.getTotalDuration() / 2);
            for (int i = 0; i < targets.length; i++) {
                targets[i].effectTimer = 0; }
            if (skill.accessoryType == 2) {
                this.applyAreaEffect(skill, attackers, defenders, targets[0]); }
            // Kind 0 deals damage: the weapon roll is scaled by enchantLevel percent and
            // lightningDamage is added, so 25 at enchantLevel 50 plus 10 gives 47. The caster
            // earns rage only when the skill has no rage cost or gain of its own. Targets gain
            // rage from the unmitigated damage.
            if (skill.kind == 0) {
                boolean critical = GameUtil.randomUpTo(9999) < this.critChance;
                int damage = GameUtil.randomBetween(this.attackMin, this.attackMax) + (critical ? this.attackMax : 0);
                damage = damage * (skill.enchantLevel + 100) / 100 + skill.lightningDamage;
                if (skill.poisonDamage <= 0 && skill.socketCount <= 0) {
                    if (!critical) {
                        this.changeRage(5);
                    } else {
                        this.changeRage(10); }
                }
                for (int i = 0; i < targets.length; i++) {
                    this.applySkillHit(targets[i], damage, critical, skill);
                    if (!critical) {
                        targets[i].changeRage(5);
                    } else {
                        targets[i].changeRage(10); }
                    targets[i].changeRage(Math.abs(damage) * targets[i].maxRage / targets[i].maxHp / 2);
                }
            } else if (skill.kind == 1) {
                GameMenus.runBattleFrames(this.skillEffect.getTotalDuration() / 2);
                for (int i = 0; i < targets.length; i++) {
                    targets[i].playSkillAnim(skill.maxLevel); }
            }
            // The duration is read from the first target's effect before the waits, and the frames
            // already spent on iceResist are taken from it further down.
            int effectDuration = targets[0].skillEffect.getTotalDuration();
            GameMenus.runBattleFrames(skill.iceResist);
            if (skill.accessoryType == 1) {
                this.applyAreaEffect(skill, attackers, defenders, targets[0]); }
            if (skill.craftLevel == 1) {
                GameMenus.startShake(true, false);
            } else if (skill.craftLevel == 2) {
                GameMenus.startShake(false, true);
            } else if (skill.craftLevel == 3) {
                GameMenus.startShake(true, true); }
            if (skill.craftCount == 1) {
                GameMenus.startFlash(1, 0xff0000);
            } else if (skill.craftCount == 2) {
                GameMenus.startFlash(1, 0xff0000);
            } else if (skill.craftCount == 3) {
                GameMenus.startFlash(2, 0xff0000);
                // The battle background index is saved before it is forced to 5.
                GameMenus.loadedBattleBackIndex = GameMenus.battleBackIndex;
                GameMenus.battleBackIndex = 5;
            } else if (skill.craftCount == 4) {
                GameMenus.startFlash(2, 0xff0000);
                GameMenus.loadedBattleBackIndex = GameMenus.battleBackIndex;
                GameMenus.battleBackIndex = 5;
            }
            GameMenus.runBattleFrames(effectDuration - skill.iceResist);
            if (skill.kind == 1) {
                for (int i = 0; i < targets.length; i++) {
                    targets[i].applyEquipBonus(skill); }
            }
            for (int i = 0; i < targets.length; i++) {
                targets[i].skillEffect.setActive(false); }
            // A dodged target only shows its miss label for 5 frames; the others take the negative
            // damageDealt stored by applySkillHit as an hp change.
            if (skill.kind == 0) {
                for (int i = 0; i < targets.length; i++) {
                    if (targets[i].dodged) {
                        targets[i].effectTimer = 5;
                    } else {
                        targets[i].changeHp(targets[i].damageDealt); }
                    targets[i].onUpdate(attackers, this);
                }
            }
            // Undoes the visibility and shaking changes of applyAreaEffect for party units before
            // the scene resets its units.
            GameMenus.setShakeOn(false);
            for (int i = 0; i < Game.party.units.length; i++) {
                Game.party.units[i].body.setVisible(true); }
            GameMenus.runBattleFrames(2);
            BattleScene.instance.resetUnits();
            return acted;
        }
        return false;
    }

    private void changeEnergy(int delta) {
        this.energy += delta;
        this.energy = GameUtil.clamp(this.energy, 0, this.maxEnergy);
    }

    /**
     * The number is passed as the first argument of restoreState, and the effect is placed at the
     * body's current position.
     */
    private void playSkillAnim(int angle) {
        this.skillEffect.restoreState(angle, true, true, false, this.body.posX, this.body.posY);
    }

    /**
     * Shifts every later entry down one place to keep the list packed; idx must be below
     * equipCount. Removing index 0 from [a, b, c] leaves [b, c] and equipCount 2.
     */
    private void removeEquipAt(int idx) {
        this.equips[idx] = null;
        for (int i = idx; i < this.equipCount; i++) {
            this.equips[i] = i + 1 < this.equips.length ? this.equips[i + 1] : null; }
        --this.equipCount;
    }

    /**
     * Uses an item from the party stock; no item returns false. An upgradable item acts on the
     * user alone and is refused while battle flag 4 is set, without being consumed. Other items
     * need targets, consume one unit, show effect 9 on each target and apply to them. The result
     * is the item's equipped flag, so an item with that flag false lets performTurn ask for
     * another action.
     */
    private boolean useItemAction(Battle attackers, Battle defenders, boolean isAuto) {
        boolean acted = false;
        GameMenus.setCurrentName("\u9009\u62e9\u7269\u54c1");
        Equipment item = this.pickItem(isAuto);
        if (item == null) {
            return acted; }
        GameMenus.setCurrentName(new StringBuffer("\u4f7f\u7528\u7269\u54c1").append(item.name).toString());
        if (item.upgradable) {
            if ((BattleScene.battleFlags & 4) != 0) {
                GameMenus.showMessage(Game.graphics, "\u4e0d\u5141\u8bb8\u9003\u8dd1", -1);
                return acted;
            }
            this.applyItem(attackers, item);
            Game.party.removeItem(item.id, 1);
            this.playAnimation(5);
            this.playHitEffect(8);
            GameMenus.runBattleFrames(this.hitEffect.getTotalDuration());
            this.playAnimation(0);
            GameMenus.runBattleFrames(2);
            acted = true;
            return acted;
        }
        Helper[] targets = selectTargets(attackers, defenders, isAuto, item);
        if (targets == null || targets.length == 0) {
            return false; }
        Game.party.removeItem(item.id, 1);
        this.playAnimation(5);
        for (int i = 0; i < targets.length; i++) {
            targets[i].playHitEffect(9); }
        GameMenus.runBattleFrames(this.hitEffect.getTotalDuration());
        for (int i = 0; i < targets.length; i++) {
            targets[i].applyItem(attackers, item);
            if (item.weight > 0 || item.durability > 0) {
                targets[i].effectTimer = 5; }
        }
        this.waitForAnimations(targets);
        acted = item.equipped;
        return acted;
    }

    /**
     * Applies a support skill: percent-of-max plus flat hp and energy. locked revives and clears
     * statuses, first stripping every timed effect if the unit was dead. rankTier 1 or 2 adds the
     * bonusLimits effects for sortOrder turns keyed by the skill id, and rankTier 2 then also
     * strips timed effects whose visible flag is false.
     */
    private void applyEquipBonus(Equipment equip) {
        this.dodged = false;
        this.changeHp(this.maxHp * equip.sockets / 100 + equip.mainStat);
        this.changeEnergy(this.maxEnergy * equip.ranking / 100 + equip.subStat);
        if (equip.locked) {
            if (!this.alive) {
                this.removeEquipsByType(true);
                this.removeEquipsByType(false);
                this.recalcEquipStats(); }
            this.alive = true;
            this.pendingState = -1;
            this.confuseTurns = 0;
            this.frozenTurns = 0;
            this.burnTurns = 0;
        }
        if (equip.rankTier > 0 && equip.rankTier < 3) {
            this.pendingState = (short)equip.sortOrder;
            for (int i = 0; i < equip.bonusLimits.length; i++) {
                this.addEquipment(equip.bonusLimits[i], this.pendingState, equip.id); }
            this.recalcEquipStats();
        }
        if (equip.rankTier == 2) {
            this.removeEquipsByType(false);
            this.recalcEquipStats();
        }
    }

    /**
     * Rebuilds the stat fields from base values and then adds every timed effect, so repeated
     * calls never stack. Percent bonuses use the running total and compound in list order: 1000 hp
     * with two 10 percent effects becomes 1210. An effect without three upgradeBonuses skips only
     * the resist part. The old and new hp are printed to standard output.
     */
    private void recalcEquipStats() {
        System.out.println(new StringBuffer("\u5237\u65b0\u524d\u8840\u91cf ").append(this.hp).toString());
        int oldMax = this.maxHp;
        int oldHp = this.hp;
        this.recalcStats();
        for (int i = 0; i < this.equipCount; i++) {
            Equipment e = this.equips[i];
            this.maxHp += e.blockChance + e.starLevel * this.maxHp / 100;
            this.maxEnergy += e.dodgeChance + e.refineLevel * this.maxEnergy / 100;
            this.maxRage += e.parryChance;
            this.minAttack += e.minAttack + e.gradeLevel * this.minAttack / 100;
            this.maxAttack += e.maxAttack + e.gradeLevel * this.maxAttack / 100;
            this.resistBase += e.goldCost + e.ascendLevel * this.resistBase / 100;
            this.evadeBase += e.setId;
            this.critBase += e.setBonus;
            this.dodgeBase += e.bonusTotal;
            this.hitBase += e.reflectDamage;
            if (e.upgradeBonuses == null || e.upgradeBonuses.length < 3) continue;
            this.freezeResistBase += e.upgradeBonuses[0];
            this.burnResistBase += e.upgradeBonuses[1];
            this.confuseResistBase += e.upgradeBonuses[2];
        }
        if (this.maxHp <= 1) {
            this.maxHp = 1; }
        // Keep the same share of health when the maximum grows
        if (this.maxHp > oldMax && oldMax > 0) {
            this.hp = this.maxHp * oldHp / oldMax; }
        if (this.hp <= 0 && oldHp > 0) {
            this.hp = 1; }
        if (this.hp > this.maxHp) {
            this.hp = this.maxHp; }
        if (this.maxEnergy <= 1) {
            this.maxEnergy = 1; }
        if (this.energy > this.maxEnergy) {
            this.energy = this.maxEnergy; }
        this.clampStats();
        System.out.println(new StringBuffer("\u5237\u540e\u524d\u8840\u91cf ").append(this.hp).toString());
    }

    /**
     * Runs only when Game.isRevivePossible. Gold is spent only after the player confirms, and a
     * successful spend resets the party, moves it to position 0 and sets BattleScene.result to 0
     * so the defeat is cancelled.
     */
    private static void offerRevive() {
        if (Game.isRevivePossible()) {
            if (GameMenus.confirmScroll(Game.graphics, "\u662f\u5426\u82b1\u8d394000\u94f6\u590d\u6d3b\u5168\u90e8\u5168\u961f") && Game.party.spendGold(4000)) {
                Game.party.resetAllUnits();
                ++Game.reviveCount;
                Game.party.pos = 0;
                BattleScene.result = 0;
            }
        }
    }

    /**
     * Moves the body and hit effect to a fixed spot on the unit's own half; 180 splits the halves.
     */
    private void placeAtSide() {
        if (this.centerX < 180) {
            this.body.posX = 90;
            this.body.posY = 216;
            this.hitEffect.posX = this.body.posX;
            this.hitEffect.posY = this.body.posY;
        } else {
            this.body.posX = 270;
            this.body.posY = 216;
            this.hitEffect.posX = this.body.posX;
            this.hitEffect.posY = this.body.posY;
        }
    }

    /**
     * Walks backwards so the shifting in removeEquipAt cannot skip an entry. Only effects with a
     * positive timer whose visible flag matches are removed. Stripping the false group also ends
     * freeze, burn and confusion.
     */
    private void removeEquipsByType(boolean visible) {
        int i = this.equipCount - 1;
        while (i >= 0) {
            if (this.equips[i].expireTime > 0) {
                if (visible == this.equips[i].visible) {
                    this.removeEquipAt(i); }
            }
            --i;
        }
        if (!visible) {
            this.burnTurns = 0;
            this.confuseTurns = 0;
            this.frozenTurns = 0;
        }
    }

    /**
     * Returns 0 when the action is cancelled, 2 when the party has lost, and 1 otherwise. A dead
     * or frozen unit skips the action but still counts down its statuses. Unless the unit is
     * confused, the two battles are swapped: the normal attack then targets the caller's second
     * battle, and skills and items get the caller's first battle as their own side. A confused
     * unit acts automatically without the swap, which reverses both.
     */
    public final int performTurn(Battle attackers, Battle defenders, boolean isAuto) {
        int result = 1;
        if (this.alive && this.frozenTurns <= 0) {
            if (this.confuseTurns > 0) {
                isAuto = true;
            } else {
                Battle temp = defenders;
                defenders = attackers;
                attackers = temp;
            }
            boolean acted = false;
            // Repeats until an action counts as taken. Cancelled or null target lists, the shop, a
            // failed skill or item and action 6 without a purchase all ask again, as does any
            // value outside -1 to 6.
            while (!acted) {
                int action = this.pickAction(isAuto);
                this.effectShown = false;
                switch (action) {
                case -1: {
                    GameMenus.setCurrentName("\u53d6\u6d88\u51fa\u624b");
                    return 0;
                }
                case 0: {
                    GameMenus.setCurrentName("\u672a\u51fa\u624b");
                    acted = true;
                    break;
                }
                case 1: {
                    GameMenus.setCurrentName("\u666e\u901a\u653b\u51fb");
                    GameMenus.setCurrentName("\u9009\u62e9\u88ab\u6253\u7684\u5bf9\u8c61");
                    Helper[] targets = null;
                    if (isAuto) {
                        targets = attackers.pickRandomTargets(2, this, 1);
                        GameMenus.runBattleFrames(8);
                    } else {
                        targets = attackers.findTargets(2, this, 1);
                    }
                    if (targets == null) {
                        acted = false;
                        break;
                    }
                    if (targets.length > 0) {
                        GameMenus.setCurrentName(new StringBuffer().append(this.name).append("\u5f00\u59cb\u653b\u51fb").toString());
                        if (this.shout.length() > 0 && this.shoutTiming == 0 && GameUtil.randomUpTo(99) < this.shoutChance) {
                            GameMenus.setCurrentName(this.shout);
                            GameMenus.runBattleFrames(3);
                        }
                        boolean origFlip = this.body.flipX;
                        // A confused unit turns around when it stands closer to the centre line
                        // than its target.
                        if (this.confuseTurns > 0 && Math.abs(this.centerX - 180) < Math.abs(targets[0].centerX - 180)) {
                            this.body.flipX = !this.body.flipX; }
                        this.playAnimation(12);
                        Helper targetActor = targets[0];
                        if (targetActor != null) {
                            // Step up next to the target before striking
                            int dx = targetActor.centerX - this.centerX;
                            int dy = targetActor.centerY - this.centerY;
                            int approach = (dx > 0 ? 1 : -1) * (Math.abs(dx) - targetActor.width / 2 - this.width / 2 - 25);
                            this.body.posX = approach + this.centerX;
                            this.body.posY = this.centerY + dy + 1;
                            if (this.hitEffect.active && this.hitEffect.visible) {
                                this.hitEffect.posX = this.body.posX;
                                this.hitEffect.posY = this.body.posY - this.height;
                            }
                            GameMenus.runBattleFrames(1);
                        }
                        this.normalAttack(targets[0]);
                        GameMenus.setCurrentName(null);
                        if (this.shout.length() > 0 && this.shoutTiming == 1 && GameUtil.randomUpTo(99) < this.shoutChance) {
                            GameMenus.setCurrentName(this.shout);
                            GameMenus.runBattleFrames(3);
                        }
                        for (int i = 0; i < targets.length; i++) {
                            targets[i].onUpdate(defenders, this); }
                        this.body.flipX = origFlip;
                    }
                    acted = true;
                    break;
                }
                case 2: {
                    GameMenus.setCurrentName("\u91ca\u653e\u6280\u80fd");
                    acted = this.useSkill(defenders, attackers, isAuto);
                    break;
                }
                case 3: {
                    GameMenus.setCurrentName("\u4f7f\u7528\u7269\u54c1");
                    acted = this.useItemAction(defenders, attackers, isAuto);
                    break;
                }
                case 4: {
                    GameMenus.setCurrentName("\u9632\u5fa1\u72b6\u6001");
                    // Adds timed effect 80 for one turn under key -1, so defending again replaces
                    // it rather than adding a second copy.
                    this.addEquipment(80, 1, (short) -1);
                    this.recalcEquipStats();
                    this.playAnimation(5);
                    GameMenus.runBattleFrames(5);
                    acted = true;
                    break;
                }
                case 5: {
                    GameMenus.setCurrentName("\u5546\u5e97\u8d2d\u7269");
                    short[] shopId = Game.shopLists[0][1];
                    Equipment[] itemsForSale = ItemTable.loadItems(1, shopId);
                    GameMenus.runItemList(itemsForSale);
                    acted = false;
                    break;
                }
                case 6: {
                    GameMenus.setCurrentName("\u4e0a\u53e4\u795e\u529b\uff0c\u7834\u706d\u6606\u4ed1");
                    // Only allowed while battle flag 0x40 is clear. When Game.purchase(5)
                    // succeeds, the defender side's targets for this unit are cleared and the turn
                    // counts as taken.
                    if ((BattleScene.battleFlags & 0x40) == 0) {
                        if (Game.purchase(5)) {
                            BattleScene.instance.defender.clearTargets(this);
                            acted = true;
                            break;
                        }
                    } else {
                        GameMenus.showMessage(Game.graphics, "\u4e0a\u53e4\u795e\u529b\u4f7f\u7528\u65e0\u6548", -1);
                    }
                    acted = false;
                    break;
                }
                }
                // Clears every unit's floating number, dodge flag and per-hit counters after each
                // action, so nothing carries over into the next one.
                for (int i = 0; i < BattleScene.instance.units.length; i++) {
                    BattleScene.instance.units[i].effectTimer = 0;
                    BattleScene.instance.units[i].dodged = false;
                    for (int j = 0; j < BattleScene.instance.units[i].hitDisplay.length; j++) {
                        for (int k = 0; k < BattleScene.instance.units[i].hitDisplay[j].length; k++) {
                            BattleScene.instance.units[i].hitDisplay[j][k] = 0; }
                    }
                }
                BattleScene.instance.checkWinner();
                // Ends the turn with 2 after offering the revive, whatever the player chooses.
                if (BattleScene.result == 2) {
                    Helper.offerRevive();
                    return 2;
                }
            }
            this.effectShown = false;
            // For a unit that was not confused this restores the caller's order; for a confused
            // unit it leaves the pair swapped.
            Battle tmp = attackers;
            attackers = defenders;
            defenders = tmp;
        }
        // When the side has finished the battle, statuses are left untouched.
        if (attackers.finished) {
            this.acted = true;
        } else {
            if (this.confuseTurns > 0) {
                --this.confuseTurns; }
            // Burn ticks only while the other side has living units. The count drops before damage
            // is dealt, so 3 turns of burn deal burnTotal twice.
            if (this.burnTurns > 0 && defenders.countAlive() > 0) {
                --this.burnTurns;
                if (this.burnTurns > 0) {
                    GameMenus.runBattleFrames(3);
                    this.dodged = false;
                    this.changeHp(-burnTotal);
                    GameMenus.runBattleFrames(8);
                    this.onUpdate(defenders, null);
                    GameMenus.runBattleFrames(5);
                }
                BattleScene.instance.checkWinner();
                if (BattleScene.result == 2) {
                    Helper.offerRevive(); }
                // Checked again because offerRevive may have reset the result to 0.
                if (BattleScene.result == 2) {
                    result = 2;
                    return result;
                }
            }
            if (this.frozenTurns > 0) {
                --this.frozenTurns; }
            this.acted = true;
        }
        return result;
    }

    /**
     * Called on each unit hit by an action with the attacker's battle and the attacker; burn
     * damage passes null as the source.
     */
    public abstract void onUpdate(Battle battle, Helper source);

    /**
     * Reads the fields in a fixed binary order; two short values are read and discarded. level
     * starts at baseLevel, and the skill list is prefixed by its short length. On an IOException
     * the method returns quietly, keeping the fields read so far.
     */
    public void load(DataInputStream is) {
        try {
            this.name = is.readUTF();
            this.subName = is.readUTF();
            this.job = is.readShort();
            is.readShort();
            this.baseMinAttack = is.readInt();
            this.baseMaxAttack = is.readInt();
            this.baseResist = is.readInt();
            this.baseEvade = is.readInt();
            this.baseCrit = is.readInt();
            this.baseMaxHp = is.readInt();
            is.readShort();
            this.baseHit = is.readShort();
            this.baseDodge = is.readShort();
            this.resistDivisor = is.readShort();
            this.baseStatBonus = is.readShort();
            this.baseStatDivisor = is.readShort();
            this.baseFreezeResist = is.readShort();
            this.baseFreeze = is.readShort();
            this.baseFreezeTurns = is.readShort();
            this.baseBurnResist = is.readShort();
            this.baseBurnChance = is.readShort();
            this.baseBurnLevel = is.readShort();
            this.baseConfuseResist = is.readShort();
            this.baseConfuseChance = is.readShort();
            this.baseConfuseLevel = is.readShort();
            this.baseLevel = is.readShort();
            this.level = this.baseLevel;
            this.imageIndexInt = is.readUnsignedShort();
            this.path = is.readUTF();
            this.targetId = is.readShort();
            this.shout = is.readUTF();
            this.shoutTiming = is.readShort();
            this.shoutChance = is.readShort();
            this.width = is.readShort();
            this.height = is.readShort();
            this.skillIds = new short[is.readShort()];
            for (int i = 0; i < this.skillIds.length; i++) {
                this.skillIds[i] = is.readShort();
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Kind 0 restores percent-of-max plus flat hp and energy, and rage, to a living unit, or to
     * any unit when locked. A locked item also revives and clears statuses, and when not equipped
     * it clears acted for every unit of battle. Kind 2 cures statuses by flag, and its upgradable
     * flag finishes the battle. Both kinds return true; any other kind returns false after only
     * clearing dodged.
     */
    public final boolean applyItem(Battle battle, Equipment item) {
        boolean consumed = false;
        this.dodged = false;
        switch (item.kind) {
        case 0: {
            if (item.locked || this.alive) {
                this.changeHp(this.maxHp * item.weight / 100 + item.durability);
                this.changeEnergy(this.maxEnergy * item.speedBonus / 100 + item.rarity);
                this.changeRage(item.parryChance);
            }
            if (item.locked) {
                this.alive = true;
                this.pendingState = -1;
                this.confuseTurns = 0;
                this.frozenTurns = 0;
                this.burnTurns = 0;
                if (!item.equipped && battle.units != null) {
                    for (int i = 0; i < battle.units.length; i++) {
                        battle.units[i].acted = false; }
                }
            }
            consumed = true;
            break;
        }
        case 2: {
            if (item.sellable) {
                this.frozenTurns = 0; }
            if (item.stackable) {
                this.burnTurns = 0; }
            if (item.visible) {
                this.confuseTurns = 0; }
            if (item.upgradable) {
                battle.finished = true; }
            consumed = true;
            break;
        }
        }
        return consumed;
    }

    public abstract void playAnimation(int animation);

    /**
     * Only target 2 is checked. Each resource plus its flat cost and percent-of-max cost must stay
     * at 0 or above: 30 hp, fireDamage -20 and slotIndex -10 at 200 max hp reach -10 and fail.
     */
    public boolean canUse(int target, Equipment equip) {
        boolean ok = false;
        if (target == 2) {
            if (this.hp + equip.fireDamage + equip.slotIndex * this.maxHp / 100 < 0) {
                this.failReason = "\u751f\u547d\u4e0d\u8db3";
                return ok;
            }
            if (this.energy + equip.iceDamage + equip.gemSlots * this.maxEnergy / 100 < 0) {
                this.failReason = "\u7cbe\u6c14\u4e0d\u8db3";
                return ok;
            }
            if (this.rage + equip.poisonDamage + equip.socketCount * this.maxRage / 100 < 0) {
                this.failReason = "\u6012\u6c14\u4e0d\u8db3";
                return ok;
            }
        }
        return true;
    }

    /**
     * Each flag bit adds one condition that must hold for true: 2 alive, 4 not confused, 8 not
     * burning and 0x10 not frozen. Flags 6 reject dead and confused units.
     */
    public final boolean canActWith(int flags) {
        if (!this.alive && (flags & 2) != 0) {
            return false; }
        if (this.confuseTurns > 0 && (flags & 4) != 0) {
            return false; }
        if (this.burnTurns > 0 && (flags & 8) != 0) {
            return false; }
        if (this.frozenTurns > 0 && (flags & 0x10) != 0) {
            return false; }
        return true;
    }

    /**
     * A zero change returns before anything is shown. A Summon keeps its hp while battle flag 0x40
     * is set, but the number is still recorded. At 0 hp the unit dies and loses all timed effects.
     * Overhealing records only the real gain: 90 of 100 healed by 30 shows +10.
     */
    public final void changeHp(int delta) {
        if (delta == 0) {
            return; }
        if ((BattleScene.battleFlags & 0x40) == 0 || !(this instanceof Summon)) {
            this.hp += delta; }
        this.damageDealt = delta;
        if (this.hp <= 0) {
            this.hp = 0;
            this.removeEquipsByType(true);
            this.removeEquipsByType(false);
            this.alive = false;
        } else if (this.hp > this.maxHp) {
            this.damageDealt -= this.hp - this.maxHp;
            this.hp = this.maxHp;
        }
        this.effectTimer = 5;
    }

    public final void changeRage(int delta) {
        this.rage += delta;
        this.rage = GameUtil.clamp(this.rage, 0, this.maxRage);
    }

    public final void playHitEffect(int angle) {
        this.hitEffect.restoreState(angle, true, true, false, this.body.posX, this.body.posY);
    }

    /**
     * Does not touch the current hp, energy or rage, nor the working combat fields; clampStats
     * must follow before the new values take effect.
     */
    public void recalcStats() {
        this.maxHp = this.baseMaxHp;
        this.maxEnergy = this.baseMaxEnergy;
        this.maxRage = this.baseMaxRage;
        this.minAttack = this.baseMinAttack;
        this.maxAttack = this.baseMaxAttack;
        this.resistBase = this.baseResist;
        this.evadeBase = this.baseEvade;
        this.critBase = this.baseCrit;
        this.hitBase = this.baseHit;
        this.dodgeBase = this.baseDodge;
        this.statDivisor = this.baseStatDivisor;
        this.statBonus = this.baseStatBonus;
        if (this.statDivisor > 0) {
            this.statBonus += this.resistBase / this.statDivisor; }
        this.freezeBase = this.baseFreeze;
        this.freezeTurnsBase = this.baseFreezeTurns;
        this.freezeResistBase = this.baseFreezeResist;
        this.burnChanceBase = this.baseBurnChance;
        this.burnLevelBase = this.baseBurnLevel;
        this.burnResistBase = this.baseBurnResist;
        this.confuseChanceBase = this.baseConfuseChance;
        this.confuseLevelBase = this.baseConfuseLevel;
        this.confuseResistBase = this.baseConfuseResist;
    }

    /**
     * Revives with full hp and energy and clears statuses; rage and timed effects are left as they
     * are.
     */
    public void onTurnReset() {
        this.alive = true;
        this.hp = this.maxHp;
        this.energy = this.maxEnergy;
        this.pendingState = -1;
        this.confuseTurns = 0;
        this.frozenTurns = 0;
        this.burnTurns = 0;
        this.clampStats();
    }

    /**
     * A dead unit returns with a tenth of its maximums, so 450 max hp gives 45, while a living
     * unit keeps its values.
     */
    public void onTurnEnd() {
        if (!this.alive) {
            this.hp = this.maxHp / 10;
            this.energy = this.maxEnergy / 10;
        }
        this.alive = true;
        this.pendingState = -1;
        this.confuseTurns = 0;
        this.frozenTurns = 0;
        this.burnTurns = 0;
        this.clampStats();
    }

    /**
     * Also discards one-off changes to working fields, such as the hitRate that normalAttack sets,
     * by copying the stat values back.
     */
    public void clampStats() {
        this.hp = GameUtil.clamp(this.hp, 0, this.maxHp);
        this.energy = GameUtil.clamp(this.energy, 0, this.maxEnergy);
        this.rage = GameUtil.clamp(this.rage, 0, this.maxRage);
        this.attackMin = this.minAttack;
        this.attackMax = this.maxAttack;
        this.resist = this.resistBase;
        this.evadeRate = this.evadeBase;
        this.critChance = this.critBase;
        this.hitRate = this.hitBase;
        this.dodgeRate = this.dodgeBase;
        this.freezeChance = this.freezeBase;
        this.freezeTurns = this.freezeTurnsBase;
        this.freezeResist = this.freezeResistBase;
        this.burnChance = this.burnChanceBase;
        this.burnLevel = this.burnLevelBase;
        this.burnResist = this.burnResistBase;
        this.confuseChance = this.confuseChanceBase;
        this.confuseLevel = this.confuseLevelBase;
        this.confuseResist = this.confuseResistBase;
    }

    /**
     * Uses base values only, so active timed effects are ignored until recalcEquipStats runs.
     */
    public final void refreshStats() {
        this.recalcStats();
        this.clampStats();
    }

    /**
     * Runs only for living units, so a dead unit's timers stop. Positive timers drop by one, and
     * entries that reach exactly 0 are removed, so a one-turn effect goes at the next tick;
     * entries with a negative timer stay. Walks backwards for the same reason as
     * removeEquipsByType.
     */
    public final void tickEquips() {
        if (this.alive) {
            this.acted = false;
            this.effectShown = false;
            this.playAnimation(0);
            this.wasCritical = false;
            int i = this.equipCount - 1;
            while (i >= 0) {
                if (this.equips[i].expireTime > 0) {
                    --this.equips[i].expireTime;
                }
                if (this.equips[i].expireTime == 0) {
                    this.removeEquipAt(i);
                }
                --i;
            }
            this.recalcEquipStats();
        }
    }

    /**
     * Shows one icon in the order frozen, confused, burning; the freeze icon sits at the unit's
     * center and the others above its head.
     */
    public final void showStatusIcon() {
        if (this.alive) {
            if (this.frozenTurns > 0) {
                this.hitEffect.restoreState(3, true, false, true, this.centerX, this.centerY);
            } else if (this.confuseTurns > 0) {
                this.hitEffect.restoreState(2, true, false, true, this.centerX, this.centerY - this.height);
            } else if (this.burnTurns > 0) {
                this.hitEffect.restoreState(1, true, false, true, this.centerX, this.centerY - this.height);
            } else {
                this.hitEffect.setActive(false);
            }
        }
    }

    /**
     * Recalculates afterwards so the stats lose all effect bonuses at once.
     */
    public final void clearEquips() {
        for (int i = 0; i < this.equipCount; i++) {
            this.equips[i] = null; }
        this.equipCount = 0;
        this.recalcEquipStats();
    }

    /**
     * Draws one frame and advances the active animations, so it must be called once per battle
     * frame. A Summon gets a 20-pixel bar scaled by hp/maxHp, so 150 of 300 fills 10 pixels.
     * Per-hit numbers and the main number count their timers down here. A frozen unit's body does
     * not advance, which holds its pose.
     */
    public final void render(Graphics g) {
        char sign;
        if (this.body.active && this.body.visible) {
            this.body.renderAt(g, 0, 0);
            if (this instanceof Summon) {
                // Small health bar above a summon
                g.setColor(3355443);
                int by = this.body.posY - this.height - 5;
                g.drawRect(this.body.posX - 10 - 1, by, 20 + 1, 2 + 1);
                g.setColor(16711680);
                g.fillRect(this.body.posX - 10, by + 1, this.hp * 20 / this.maxHp, 2);
            }
        } else {
            this.pendingEffect.active = false;
            this.pendingEffect.visible = false;
        }
        if (this.alive && this.skillEffect.active) {
            this.skillEffect.renderAt(g, 0, 0);
            this.skillEffect.updateAnimation();
        }
        if (this.alive && this.hitEffect.active) {
            this.hitEffect.renderAt(g, 0, 0);
            this.hitEffect.updateAnimation();
        }
        if (this.effectShown) {
            this.pendingEffect.active = true;
            this.pendingEffect.visible = true;
            this.pendingEffect.looping = true;
            this.pendingEffect.renderAt(g, 0, 0);
            this.pendingEffect.updateAnimation();
        }
        for (int i = 0; i < this.hitDisplay.length; i++) {
            for (int j = 0; j < this.hitDisplay[i].length; j++) {
                if (this.hitDisplay[i][j] > 0) {
                    if (this.dodged) {
                        GameMenus.drawDamageNumber("\u95ea\u907f", this.centerX, this.centerY - this.height - 40 + this.hitDisplay[i][j] * 3, !this.wasCritical);
                    } else {
                        if (this.damageDealt == 0) break;
                        GameMenus.drawDamageNumber(new StringBuffer().append(this.damageDealt >= 0 ? '+' : '-').append(String.valueOf(Math.abs(this.damageDealt))).toString(), this.centerX, this.centerY - this.height - 40 + this.hitDisplay[i][j] * 3, !this.wasCritical);
                    }
                    --this.hitDisplay[i][j];
                }
            }
        }
        if (this.effectTimer > 0) {
            if (this.dodged) {
                GameMenus.drawDamageNumber("\u95ea\u907f", this.centerX, this.centerY - this.height - 40 + this.effectTimer * 3, !this.wasCritical);
            } else {
                sign = this.damageDealt < 0 ? '-' : '+';
                GameMenus.drawDamageNumber(new StringBuffer().append(sign).append(String.valueOf(Math.abs(this.damageDealt))).toString(), this.centerX, this.centerY - this.height - 40 + this.effectTimer * 3, !this.wasCritical);
            }
            --this.effectTimer;
        }
        if (this.frozenTurns <= 0) {
            this.body.updateAnimation();
        }
    }

    /**
     * performTurn handles -1 cancel, 0 pass, 1 attack, 2 skill, 3 item, 4 defend, 5 shop and 6;
     * any other value makes it ask again.
     */
    public abstract int pickAction(boolean isAuto);

    /**
     * Returning null makes useSkill report that no action was taken.
     */
    public abstract Equipment pickSkill(boolean isAuto);

    /**
     * Returning null makes useItemAction report that no action was taken.
     */
    public abstract Equipment pickItem(boolean isAuto);
}
