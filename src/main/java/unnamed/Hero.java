/*
 * Models a party member whose base stats, current stats, equipment and skills are loaded from a
 * resource stream and rebuilt by recalcStats from base values, the bonus fields, the items in
 * equipSlots and passive skills. equipItem, unequipWeapon and gainExp each take a snapshotStats
 * array before a change and another after refreshStats, and report the per-index difference.
 * gainExp spends Game.levelExp thresholds, adds the growth fields to the base stats and learns
 * skills listed in Game.levelSkills. save and loadState write and read one fixed field sequence.
 * In battle, the pick methods choose at random in auto mode and through GameMenus otherwise.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 玩家角色实体，管理身份、基础属性、装备、技能与升级。
 */
public final class Hero extends Helper {

    public static final int MIN_LEVEL = 0;

    public static final int MAX_LEVEL = 125;

    /**
     * load allocates equipSlots with this length and copies Game.defaultSlots for the job into it.
     * updateEquipNotice reuses indices 4 and 5 for set-bonus item ids, and recalcStats applies
     * those entries like worn items.
     */
    public static final int EQUIP_SLOT_COUNT = 6;

    /**
     * Persisted by save and restored by loadState.
     */
    boolean locked;

    boolean inParty, joined;

    public short attackBonus;

    private short hpBonus;

    /**
     * gainExp adds each growth field to its matching base stat on every level gained.
     */
    private short hpGrowth;

    /** MP 成长值 */
    private short energyGrowth;

    /** 怒气成长值 */
    private short rageGrowth;

    /** 最小攻击成长值 */
    private short minAttackGrowth;

    /** 最大攻击成长值 */
    private short maxAttackGrowth;

    /** 防御力成长值 */
    private short resistGrowth;

    /** 闪避成长值 */
    private short evadeGrowth;

    /** 暴击成长值 */
    private short critGrowth;

    /** 各属性加成 */
    public short bonusHp = 0;

    /** MP 加成 */
    public short bonusEnergy = 0;

    /** 怒气加成 */
    public short bonusRage = 0;

    /** 最小攻击加成 */
    public short bonusMinAttack = 0;

    /** 最大攻击加成 */
    public short bonusMaxAttack = 0;

    /** 防御加成 */
    public short bonusResist = 0;

    /** 闪避加成 */
    public short bonusEvade = 0;

    /**
     * Like the other bonus fields, added in recalcStats after super.recalcStats and before
     * equipment, and written as a short by save.
     */
    public short bonusCritical = 0;

    /**
     * Cleared to 0 by both onTurnReset and onTurnEnd.
     */
    public int battleExp = 0;

    /**
     * Experience toward the next level, not a running total, because gainExp subtracts each
     * threshold it passes.
     */
    public int expPoints;

    /**
     * 装备栏，每个元素是装备 ID (-1=空)
     */
    private short[] equipSlots = null;

    /** 是否启用 */
    public boolean enabled = true;

    /** 上一次行动结果 */
    int actionResult = 1;

    /**
     * 快照当前可变属性，用于计算属性变化量
     */
    private int[] snapshotStats() {
        // The nine entries are in a fixed order that callers diff index by index. critBase and
        // evadeBase are divided by 100 (250 becomes 2), and the last entry is always 0.
        return new int[]{
            minAttack, maxAttack, maxHp, maxEnergy,
            resistBase, critBase / 100, hitBase, evadeBase / 100, 0
        };
    }

    /**
     * 将装备属性或技能属性累加到角色属性上
     */
    private void applyItemBonus(Equipment item) {
        // Each rate scales by a current stat, using integer division. A rate of 10 with baseMaxHp 45
        // adds 4.
        maxHp += item.blockChance + (item.starLevel * baseMaxHp / 100);
        maxEnergy += item.dodgeChance + (item.refineLevel * baseMaxEnergy / 100);
        maxRage += item.parryChance;
        minAttack += item.minAttack;
        maxAttack += item.maxAttack;
        // The item field names differ from the stats they feed. goldCost adds to resistBase, setId
        // to evadeBase, setBonus to critBase and reflectDamage to hitBase. getStatDiff reads the
        // same fields for its matching columns.
        resistBase += item.goldCost;
        evadeBase += item.setId;
        critBase += item.setBonus;
        hitBase += item.reflectDamage;

        // An upgradeBonuses array with fewer than three entries adds no resistance at all.
        if (item.upgradeBonuses != null && item.upgradeBonuses.length >= 3) {
            freezeResistBase += item.upgradeBonuses[0];
            burnResistBase += item.upgradeBonuses[1];
            confuseResistBase += item.upgradeBonuses[2];
        }

        // 按 reqLevel 累加对应抗性
        if (item.table == 0 && item.kind == 0) {
            // reqLevel 1, 2 and 3 select freeze, burn and confuse. critChance adds up across
            // items, but resistance overwrites the turns or level field, so the last item applied
            // decides it.
            if (item.reqLevel == 1) {
                freezeBase += item.critChance;
                freezeTurnsBase = (short) item.resistance;
            } else if (item.reqLevel == 2) {
                burnChanceBase += item.critChance;
                burnLevelBase = (short) item.resistance;
            } else if (item.reqLevel == 3) {
                confuseChanceBase += item.critChance;
                confuseLevelBase = (short) item.resistance;
            }
        }
    }

    /**
     * Rebuilds equipSlots[4] and [5] from the rare item sets. Each set's upgradeCosts holds its
     * member ids, and a set counts when two or more of them are found in equipSlots. The slot then
     * gets id + members - count: a 3-member set with id 50 gives 51 for two worn pieces and 50 for
     * all three. A message names the resulting items.
     */
    private void updateEquipNotice() {
        short prevA = equipSlots[4];
        short prevB = equipSlots[5];
        // Clears the two slots so the loop fills them afresh. The earlier values stay in prevA and
        // prevB for the comparison below.
        equipSlots[4] = -1;
        equipSlots[5] = -1;

        Equipment[] rares = Game.party.getRareItems();
        int slotIdx = 4;
        // Each step moves r forward by upgradeCosts.length - 1, so a 3-member set moves to r + 2. A
        // set with a single member would not move r forward at all.
        for (int r = 0; r < rares.length; r = r + (rares[r].upgradeCosts.length - 2) + 1) {
            short equippedCount = GameUtil.countCommonShorts(equipSlots, rares[r].upgradeCosts);
            if (equippedCount >= 2) {
                equipSlots[slotIdx] = (short) (rares[r].id + rares[r].upgradeCosts.length - equippedCount);
                slotIdx++;
            }
        }

        // A notice is shown only when a set slot changed and at least one is still filled. Losing
        // every set bonus shows nothing.
        if (prevA != equipSlots[4] || prevB != equipSlots[5]) {
            if (equipSlots[4] != -1 || equipSlots[5] != -1) {
                StringBuffer sb = new StringBuffer();
                sb.append(name).append(" 获得");
                if (equipSlots[4] != -1) {
                    Equipment equipitem = ItemTable.buildItem(0, equipSlots[4]);
                    sb.append('|').append(equipitem.name);
                }
                if (equipSlots[5] != -1) {
                    Equipment equipitem = ItemTable.buildItem(0, equipSlots[5]);
                    sb.append('|').append(equipitem.name);
                }
                GameMenus.showMessage(Game.graphics, sb.toString(), -1);
            }
        }
    }

    /**
     * Plays animation 7 once hp drops to 0 or below.
     */
    @Override
    public final void onUpdate(Battle source, Helper sourceMember) {
        if (this.hp <= 0) {
            this.playAnimation(7);
        }
    }

    /**
     * 从资源文件加载角色（基础属性 + 技能列表）
     */
    @Override
    public final void load(DataInputStream s) {
        // super.load consumes the common fields first. The reads below must follow it in this
        // order.
        super.load(s);

        // A read failure is swallowed, and fields read before it keep their new values. A failure
        // before the slot copy leaves equipSlots as it was.
        try {
            this.baseMaxEnergy = s.readShort();
            this.baseMaxRage = s.readShort();
            this.hpBonus = (byte) s.readShort();
            this.attackBonus = s.readShort();
            this.energyGrowth = s.readShort();
            this.rageGrowth = s.readShort();
            this.minAttackGrowth = s.readShort();
            this.maxAttackGrowth = s.readShort();
            this.resistGrowth = s.readShort();
            this.evadeGrowth = s.readShort();
            this.critGrowth = s.readShort();
            this.hpGrowth = s.readShort();

            // The skill ids listed here are read only to move through the stream. This method
            // stores none of them.
            short skillCount = s.readShort();
            for (int i = 0; i < skillCount; i++) {
                s.readShort();
            }

            // 从默认配置复制装备栏
            this.equipSlots = new short[EQUIP_SLOT_COUNT];
            // Game.defaultSlots[job] must hold at least EQUIP_SLOT_COUNT entries.
            System.arraycopy(Game.defaultSlots[this.job], 0, this.equipSlots, 0, this.equipSlots.length);
            
            short[] zeros = new short[this.equipSlots.length];
            for (int i = 0; i < zeros.length; ++i) {
                zeros[i] = 0;
            }
            
            short[] itemIds = new short[s.readShort()];
            for (int i = 0; i < itemIds.length; ++i) {
                itemIds[i] = s.readShort();
            }

            s.readUTF();

        } catch (IOException e) {
            // 忽略读取失败
        }
    }

    /**
     * 使用物品。消耗品直接使用，技能书用于学习新技能。
     */
    public final boolean useItem(Party target, Equipment item) {
        // Refuses a table-1 special item and any item whose useLevel is above the hero's level.
        // Skill books are learned, and every other item goes to super.applyItem.
        boolean success = false;
        boolean canUse = true;

        // A null item skips everything, including refreshStats, and returns false.
        if (item == null) {
            canUse = false;
        }

        if (canUse) {
            if (item.table == 1 && item.kind == Party.KIND_SPECIAL) {
                GameMenus.showInfo("无法使用");
                return false;
            }
            if (item.useLevel > this.level) {
                GameMenus.showInfo("使用级别不够");
                return false;
            }
        }

        if (canUse) {
            // Kind 1 is a skill book. It needs expBonus of group-1 item mpBonus in the
            // party.
            if (item.kind != 1) {
                success = super.applyItem(target, item);
            } else {
                // Built only so its name can appear in the shortage message.
                Equipment skillBook = ItemTable.buildItem(1, item.mpBonus);
                if (Game.party.getItemAmount(1, item.mpBonus) < item.expBonus) {
                    failReason = new StringBuffer("需要")
                            .append(skillBook.name).append(item.expBonus).append('个').toString();
                    GameMenus.showInfo(failReason);
                    return success;
                }

                // hpBonus holds the skill id to learn.
                success = this.learnSkill(item.hpBonus);
                // The failReason was set by learnSkill, on success or failure.
                GameMenus.showInfo(failReason);
                if (success) {
                    // Consumes the required materials first, then the book itself.
                    Game.party.removeItem(item.mpBonus, item.expBonus);
                    Game.party.removeItem(item.id, 1);
                }
            }

            // Runs after any attempt that passed the checks, even when it failed.
            this.refreshStats();
        }

        return success;
    }

    /**
     * 装备指定位置，返回属性变化差值数组。失败返回 null。
     */
    public final int[] equipItem(int slot, Equipment item) {
        // The returned array is after minus before per snapshotStats index. Replacing a weapon
        // with minAttack 10 by one with 15 gives +5 at index 0.
        int[] before = this.snapshotStats();

        // Kept before the slot is overwritten so the old item can go back to the party.
        short oldEquip = this.equipSlots[slot];

        // A null item or one named 卸下 empties the slot instead of equipping.
        if (item != null && !item.name.equals("卸下")) {
            if (this.canUse(0, item)) {
                this.equipSlots[slot] = item.id;
                Game.party.removeEquip(item.id, 1);
                this.updateEquipNotice();
            } else {
                // Returns before anything changes, so the old item stays worn and stats are not
                // refreshed.
                return null;
            }
        } else {
            this.equipSlots[slot] = -1;
            this.updateEquipNotice();
        }

        // 如果该槽位已有装备，卸下 (only once the slot has changed)
        if (oldEquip >= 0) {
            // The previous item returns to the party whether the slot was emptied or refilled.
            Game.party.addEquip(oldEquip, 1);
        }

        this.refreshStats();
        int[] after = this.snapshotStats();
        for (int i = 0; i < before.length; i++) {
            after[i] -= before[i];
        }
        return after;
    }

    /**
     * 获得经验值，可能触发升级。
     */
    public final void gainExp(int amount) {
        // Dead heroes and heroes already at the last index of Game.levelExp gain nothing.
        if (!this.alive || this.level >= Game.levelExp.length - 1) {
            return;
        }

        this.expPoints += amount;
        StringBuffer learnNotice = new StringBuffer();
        int[] before = this.snapshotStats();
        short prevLevel = this.level;

        // Loops so that one large gain can pass several levels. Example: levelExp[3] = 100 and
        // expPoints 250 gives level 4 with 150 left, and the loop goes on while 150 meets
        // levelExp[4].
        while (this.expPoints >= Game.levelExp[this.level]) {
            if (this.level >= Game.maxLevel) {
                // Game.purchase(9) may raise Game.maxLevel. The check below decides whether to
                // keep levelling or to stop with the cap message.
                Game.purchase(9);
                if (this.level < Game.maxLevel) {
                    // 等级上限已提高，重新检查
                    continue;
                }
                if (!GameMenus.showDetail) {
                    GameMenus.showMessage(Game.graphics, "等级限制无法升级", 0);
                }
                break;
            }

            this.expPoints -= Game.levelExp[this.level];
            this.level++;

            // Growth and skills apply only below the last table index. Reaching it pins expPoints
            // to the final threshold and ends the loop.
            if (this.level < Game.levelExp.length - 1) {
                // baseMaxHp grows by hpGrowth plus or minus 1 per level.
                this.baseMaxHp += this.hpGrowth + GameUtil.randomBetween(-1, 1);
                this.baseMaxEnergy += this.energyGrowth;
                this.baseMaxRage += this.rageGrowth;
                this.baseMinAttack += this.minAttackGrowth;
                this.baseMaxAttack += this.maxAttackGrowth;
                this.baseResist += this.resistGrowth;
                this.baseEvade += this.evadeGrowth;
                this.baseCrit += this.critGrowth;

                this.refreshStats();
                this.onTurnReset();

                // 升级自动获得技能
                short skillId = Game.levelSkills[this.job][this.level];
                if (skillId >= 0) {
                    this.learnSkill(skillId);
                    // learnSkill leaves a learned or refused message in failReason. Each message
                    // is collected with '|' as separator for the level-up box.
                    learnNotice.append(failReason).append('|');
                }
            } else {
                // 最后一级：锁定经验
                this.expPoints = Game.levelExp[Game.levelExp.length - 1];
                break;
            }
        }

        // Notices appear only when at least one level was gained. Exp added without a level-up
        // shows nothing.
        if (this.level > prevLevel) {
            if (!GameMenus.showDetail) {
                GameMenus.showTextBox(Game.graphics,
                        new StringBuffer().append(this.name).append("升级了").toString(),
                        new StringBuffer().append(prevLevel).append("级->").append(this.level).append("级|")
                        .append(learnNotice.toString()).toString());
            }

            int[] after = this.snapshotStats();
            String[] diff = new String[after.length];
            for (int i = 0; i < after.length; i++) {
                after[i] -= before[i];
                // Positive changes get a leading "+", zero shows as "0", and negatives carry their
                // own minus sign.
                diff[i] = new StringBuffer().append(after[i] > 0 ? "+" : "").append(after[i]).toString();
            }

            if (!GameMenus.showDetail) {
                GameMenus.showPartyMessage(Game.graphics, this, diff, true, false);
            }
        }

        // Redraws even when no level was gained.
        GameMenus.redrawCurrent();
    }

    /**
     * 播放动画
     */
    @Override
    public final void playAnimation(int animId) {
        // A dead hero always plays animation 7, whatever was asked.
        if (!this.alive) {
            animId = 7;
        }
        switch (animId) {
            case 0:
                this.body.restoreState(animId, false, false, true, this.centerX, this.centerY);
                // Also plays animation 6 when hp is below a third of maxHp. For example,
                // maxHp 300 and hp 99.
                if (this.hp < this.maxHp / 3) {
                    this.body.restoreState(6, false, false, true, this.centerX, this.centerY);
                }
                break;
            case 3:
            case 13:
                this.body.restoreState(animId, false, false, false, this.body.posX, this.body.posY);
                break;
            default:
                this.body.restoreState(animId, false, false, false, this.body.posX, this.body.posY);
                break;
        }
    }

    /**
     * 学习技能。同一技能只能学一次，后续升级覆盖。
     * 已有技能升级时替换原位置。
     */
    public final boolean learnSkill(int skillId) {
        Equipment item = ItemTable.buildItem(2, skillId);

        if (GameUtil.hasShort((short) skillId, this.skillIds)) {
            failReason = new StringBuffer("已经领悟").append(item.name).toString();
            return false;
        }

        // 检查是否为升级技能
        int levelUp = skillId;

        // Follows the chain upward through materialName, read as the id of the next higher skill.
        // With skill 10 naming "11" and 11 naming "12", ids 11 and 12 are checked. A name that
        // fails parseInt ends the walk.
        do {
            Equipment chainItem = ItemTable.buildItem(2, levelUp);
            levelUp = -1;
            try {
                levelUp = Integer.parseInt(chainItem.materialName);
            } catch (Exception e) {
                // parseInt failed, levelUp stays -1
            }

            if (levelUp >= 0) {
                if (GameUtil.containsShortValue(levelUp, this.skillIds)) {
                    failReason = "不可降级学习";
                    return false;
                }
            } else {
                break;
            }
        } while (true);

        // poisonResist holds the prerequisite skill id. When it is in [0, skillTableSize), the new
        // skill replaces the prerequisite in place. Otherwise the skill is appended.
        short prevSkillId = item.poisonResist;
        System.out.println(new StringBuffer("id = ").append(item.id).toString());
        System.out.println(new StringBuffer("name = ").append(item.name).toString());
        System.out.println(new StringBuffer("preSkillId = ").append(prevSkillId).toString());

        if (prevSkillId >= 0 && prevSkillId < ItemTable.skillTableSize) {
            // 升级已有技能：替换
            int existIdx = GameUtil.indexOfShort(prevSkillId, this.skillIds);
            if (existIdx >= 0) {
                failReason = new StringBuffer().append(item.name).append("等级提升").toString();
                // Replacing in place keeps the skill's menu position.
                this.skillIds[existIdx] = (short) skillId;
                return true;
            } else {
                failReason = "请先学习上级技能";
                return false;
            }
        } else {
            // 新技能
            failReason = new StringBuffer("习得").append(item.name).toString();
            // The array grows by one for every new skill.
            short[] newSkills = new short[this.skillIds.length + 1];
            GameUtil.arraycopy(this.skillIds, 0, newSkills, 0, this.skillIds.length);
            newSkills[this.skillIds.length] = (short) skillId;
            this.skillIds = newSkills;
            return true;
        }
    }

    /**
     * 获取指定装备栏的装备，无装备返回 null
     */
    public final Equipment getEquipped(int slot) {
        // A negative id marks an empty slot and gives null.
        return this.equipSlots[slot] < 0 ? null : ItemTable.buildItem(0, this.equipSlots[slot]);
    }

    /**
     * 获取可装备到指定装备栏的物品列表
     */
    public final Equipment[] getEquippableItems(int slot) {
        // Inventory items are matched by kind equal to the slot index. getStatDiff uses equip.kind
        // as the slot the same way.
        Equipment[] allItems = Game.party.getItemsByKind(new int[]{slot});
        Vector result = new Vector<>();
        Equipment current = this.getEquipped(slot);

        for (int i = 0; i < allItems.length; i++) {
            // Skips the item already in this slot. canUse also sets failReason as a side effect.
            if ((current == null || current.id != allItems[i].id) && this.canUse(0, allItems[i])) {
                result.addElement(allItems[i]);
            }
        }

        // Copies the Vector into a typed array for callers.
        Equipment[] list = new Equipment[result.size()];
        for (int j = 0; j < list.length; j++) {
            list[j] = (Equipment) result.elementAt(j);
        }
        return list;
    }

    /**
     * 清空 0 号装备栏，返回属性变化差值
     */
    public final int[] unequipWeapon(int slot) {
        // Uses the same before/after difference as equipItem. The emptied item returns to the
        // party only if the slot held one.
        int[] before = this.snapshotStats();

        if (this.equipSlots[0] >= 0) {
            Game.party.addEquip(this.equipSlots[0], 1);
        }
        this.equipSlots[0] = -1;

        this.refreshStats();
        int[] after = this.snapshotStats();
        for (int i = 0; i < before.length; i++) {
            after[i] -= before[i];
        }
        return after;
    }

    /**
     * 查找指定装备所在的装备栏索引
     */
    public final int findEquipSlot(int equipId) {
        return GameUtil.indexOfShort(equipId, this.equipSlots);
    }

    /**
     * 升级多级
     */
    public final boolean gainLevels(int count) {
        // Sums the thresholds from the current level onward, skipping indices past the table.
        // Level 2 with count 3 adds levelExp[2] + [3] + [4]. Exp already held toward the next
        // level is added on top. The method always returns false.
        int totalExp = 0;
        for (int i = 0; i < count; i++) {
            int nextLevel = this.level + i;
            if (nextLevel < Game.levelExp.length) {
                totalExp += Game.levelExp[nextLevel];
            }
        }
        this.gainExp(totalExp);
        return false;
    }

    /**
     * 升到指定等级
     */
    public final boolean levelUpTo(int targetLevel) {
        // A target at or below the current level does nothing.
        int amount = targetLevel - this.level;
        if (amount > 0) {
            this.gainLevels(amount);
        }
        return false;
    }

    /**
     * 设置装备 ID
     */
    public final void setEquipSlot(int slot, short equipId) {
        // An out-of-range slot or id is ignored silently. Because ids must be 0 or more, this
        // method cannot empty a slot. It changes neither the party inventory nor the set slots.
        if (slot >= 0 && slot < this.equipSlots.length
                && equipId >= 0 && equipId < ItemTable.equipTableSize) {
            this.equipSlots[slot] = equipId;
        }
    }

    /**
     * 检查是否可以使用指定物品。检查等级、职业、使用限制。
     */
    @Override
    public final boolean canUse(int itemType, Equipment item) {
        // super.canUse runs first, and any failure there returns false.
        if (super.canUse(itemType, item)) {
            if (itemType == 0) {
                // 检查职业限制
                if (item.reqAgility != 0 && item.reqAgility - 1 != this.job) {
                    failReason = "不能使用";
                    return false;
                }
            } else if (itemType == 1 && item.kind == 1) {
                ItemTable.buildItem(2, item.hpBonus);
                failReason = "使用级别不够";
                return false;
            }
            // A dead hero may only use items whose locked flag is set.
            if (!this.alive && !item.locked) {
                failReason = "角色已经死亡";
                return false;
            }

            // Each failed check leaves its reason in failReason.
            if (this.level >= item.useLevel) {
                return true;
            }
            failReason = "使用级别不够";
        }

        return false;
    }

    /**
     * 获取装备变化趋势文字（+/-），用于装备切换时显示
     */
    public final String[] getStatDiff(Equipment equip) {
        if (!this.canUse(0, equip)) {
            return null;
        } else {
            // The slot to compare with is taken from the new item's kind. An empty slot compares
            // against a blank Equipment.
            Equipment current = this.getEquipped(equip.kind);
            if (current == null) {
                current = new Equipment();
            }

            // The columns follow snapshotStats order. The ninth is the first upgrade bonus, not 0,
            // and the percentage parts (starLevel, refineLevel) are left out.
            int[] oldStats = {
                current.minAttack, current.maxAttack, current.blockChance, current.dodgeChance,
                current.goldCost, current.setBonus / 100, current.reflectDamage, current.setId / 100,
                current.upgradeBonuses != null && current.upgradeBonuses.length != 0 ? (int) current.upgradeBonuses[0] : 0
            };
            int[] newStats = {
                equip.minAttack, equip.maxAttack, equip.blockChance, equip.dodgeChance,
                equip.goldCost, equip.setBonus / 100, equip.reflectDamage, equip.setId / 100,
                equip.upgradeBonuses != null && equip.upgradeBonuses.length != 0 ? (int) equip.upgradeBonuses[0] : 0
            };

            int[] delta = new int[newStats.length];
            for (int i = 0; i < delta.length; i++) {
                delta[i] = newStats[i] - oldStats[i];
            }

            String[] result = new String[delta.length];
            for (int j = 0; j < result.length; j++) {
                if (delta[j] > 0) {
                    result[j] = new StringBuffer("+").append(delta[j]).toString();
                } else {
                    result[j] = new StringBuffer().append(delta[j]).toString();
                }
            }

            return result;
        }
    }

    /**
     * 保存角色状态到流
     */
    public final void save(DataOutputStream s) {
        // Each array is written as a byte count followed by its shorts, and loadState reads them
        // back the same way.
        try {
            s.writeByte(this.equipSlots.length);
            for (int i = 0; i < this.equipSlots.length; i++) {
                s.writeShort(this.equipSlots[i]);
            }

            s.writeByte(this.skillIds.length);
            for (int j = 0; j < this.skillIds.length; j++) {
                s.writeShort(this.skillIds[j]);
            }

            // The field order must match loadState exactly. baseMaxHp is written twice, as an int here
            // and as a short below, and the later read is the one kept.
            s.writeByte(this.level);
            s.writeInt(this.baseMaxHp);
            s.writeInt(this.baseMaxEnergy);
            s.writeInt(this.baseMaxRage);
            s.writeInt(this.baseMinAttack);
            s.writeInt(this.baseMaxAttack);
            s.writeInt(this.baseResist);
            s.writeInt(this.baseEvade);
            s.writeInt(this.baseCrit);
            s.writeInt(this.expPoints);
            s.writeShort(this.bonusMinAttack);
            s.writeShort(this.bonusMaxAttack);
            s.writeShort(this.bonusResist);
            s.writeShort(this.bonusCritical);
            s.writeShort(this.bonusEvade);
            s.writeShort(this.bonusHp);
            s.writeShort(this.bonusEnergy);
            s.writeShort(this.bonusRage);
            s.writeShort(this.baseMaxHp);
            s.writeShort(this.hp);
            s.writeShort(this.energy);
            s.writeShort(this.rage);
            s.writeBoolean(this.alive);
            // A write failure is swallowed, so a partial record may be left in the stream.
            s.writeBoolean(this.locked);

        } catch (IOException e) {
            // ignore save failure
        }
    }

    /**
     * 返回角色的装备 ID 数组
     */
    public final short[] getEquipIds() {
        // Returns the live array, so callers that write into it change the hero's equipment.
        return this.equipSlots;
    }

    @Override
    public final void recalcStats() {
        super.recalcStats();

        // 应用各属性加成
        this.maxHp += this.bonusHp;
        this.maxEnergy += this.bonusEnergy;
        this.maxRage += this.bonusRage;
        this.minAttack += this.bonusMinAttack;
        this.maxAttack += this.bonusMaxAttack;
        this.resistBase += this.bonusResist;
        this.evadeBase += this.bonusEvade;
        this.critBase += this.bonusCritical;

        // 累加装备属性
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] >= 0) {
                applyItemBonus(ItemTable.buildItem(0, equipSlots[i]));
            }
        }

        // 被动技能效果
        for (int j = 0; j < this.skillIds.length; j++) {
            if (this.skillIds[j] >= 0) {
                Equipment skillItem = ItemTable.buildItem(2, this.skillIds[j]);
                if (skillItem.kind == 2) {
                    applyItemBonus(skillItem);
                }
            }
        }
    }

    @Override
    public final void onTurnReset() {
        super.onTurnReset();
        this.battleExp = 0;
    }

    @Override
    public final void onTurnEnd() {
        super.onTurnEnd();
        this.battleExp = 0;
    }

    /**
     * 获取所有技能对应的 Equipment 对象数组
     */
    public final Equipment[] getSkillItems() {
        // Entries of -1 stay null in the result, which keeps indices aligned with skillIds.
        Equipment[] result = new Equipment[this.skillIds.length];
        for (int i = 0; i < this.skillIds.length; i++) {
            if (this.skillIds[i] != -1) {
                result[i] = ItemTable.buildItem(2, this.skillIds[i]);
            }
        }
        return result;
    }

    /**
     * 获取所有装备对应的 Equipment 对象数组
     */
    public final Equipment[] getEquipItems() {
        Equipment[] result = new Equipment[this.equipSlots.length];
        for (int i = 0; i < this.equipSlots.length; i++) {
            result[i] = this.getEquipped(i);
        }
        return result;
    }

    /**
     * 从流加载角色状态
     */
    public final void loadState(DataInputStream s) {
        // Reads the exact layout that save writes.
        try {
            int equipCount = s.readByte();
            this.equipSlots = new short[equipCount];
            for (int i = 0; i < this.equipSlots.length; i++) {
                this.equipSlots[i] = s.readShort();
            }

            int skillCount = s.readByte();
            this.skillIds = new short[skillCount];
            for (int j = 0; j < this.skillIds.length; j++) {
                this.skillIds[j] = s.readShort();
            }

            this.level = s.readByte();
            this.baseMaxHp = s.readInt();
            this.baseMaxEnergy = s.readInt();
            this.baseMaxRage = s.readInt();
            this.baseMinAttack = s.readInt();
            this.baseMaxAttack = s.readInt();
            this.baseResist = s.readInt();
            this.baseEvade = s.readInt();
            this.baseCrit = s.readInt();
            this.expPoints = s.readInt();
            this.bonusMinAttack = s.readShort();
            this.bonusMaxAttack = s.readShort();
            this.bonusResist = s.readShort();
            this.bonusCritical = s.readShort();
            this.bonusEvade = s.readShort();
            this.bonusHp = s.readShort();
            this.bonusEnergy = s.readShort();
            this.bonusRage = s.readShort();
            this.baseMaxHp = s.readShort();
            // Stats are rebuilt and reset before hp, energy and rage are read, so the saved
            // current values are the ones kept.
            this.refreshStats();
            this.onTurnReset();
            this.hp = s.readShort();
            this.energy = s.readShort();
            this.rage = s.readShort();
            this.alive = s.readBoolean();
            // A dead hero always comes back with hp 0, whatever was saved.
            if (!this.alive) {
                this.hp = 0;
            }
            this.locked = s.readBoolean();

        } catch (IOException e) {
            // ignore load failure
        }
    }

    /**
     * 选择行动类型
     * @param autoMode true=自动 AI 模式，false=菜单选择
     */
    @Override
    public final int pickAction(boolean autoMode) {
        // In auto mode a roll of 0 to 49 from randomUpTo(99) chooses action 3, and any other roll
        // chooses 1. Otherwise the player picks from the battle menu.
        GameMenus.setCurrentName(this.name);

        if (autoMode) {
            if (GameUtil.randomUpTo(99) < 50) {
                this.actionResult = 3;
            } else {
                this.actionResult = 1;
            }
        } else {
            this.actionResult = GameMenus.chooseBattleCommand(1);
        }

        return this.actionResult;
    }

    /**
     * 选择要使用的技能
     * @param autoMode true=自动 AI，false=菜单选择
     */
    @Override
    public final Equipment pickSkill(boolean autoMode) {
        Equipment[] items = ItemTable.getActiveSkills(2, this.skillIds, 12582912);
        Equipment selected;
        if (autoMode) {
            // Auto mode picks any active skill at random.
            selected = items[GameUtil.randomUpTo(items.length - 1)];
        } else {
            GameMenus.setCurrentName(null);
            selected = GameMenus.chooseItemFor(items, this);
        }

        return selected;
    }

    /**
     * 选择要使用的物品
     * @param autoMode true=自动 AI，false=菜单选择
     */
    @Override
    public final Equipment pickItem(boolean autoMode) {
        Equipment[] items = Game.party.getItemsByType(new int[]{0, 2}, true, false);
        // The menu opens when the list is empty or auto mode is off. Otherwise a random usable
        // item is chosen.
        Equipment selected = items.length <= 0 || !autoMode ? GameMenus.pickItem(items)
                : items[GameUtil.randomBetween(0, items.length - 1)];
        return selected;
    }
}
