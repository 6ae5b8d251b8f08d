/*
 * Describes one piece of equipment as a flat set of public stat fields, and upgrades the equipment
 * at the fixed index 95. upgradeEquipment checks that the item is held and that its level in
 * Game.upgradeLevels is below 99. It then asks for confirmation with the gold cost, pays, and
 * raises the level. It builds the item from ItemTable before and after the raise and shows the
 * stat changes that describeUpgrade works out from the five values getStats returns.
 */
package unnamed;

public final class Equipment
{
    public byte kind = 0;
    public String name = null;
    public String info = null;
    public short id = 0;
    public byte maxLevel = 0;
    public byte attackBonus = 0;
    public byte defenseBonus = 0;
    public byte speedBonus = 0;
    public byte rarity = 0;
    public short price = 0;
    public short recycleValue = 0;
    public short durability = 0;
    public short weight = 0;
    public short range = 0;
    public short cooldown = 0;
    public boolean equipped = false;
    public boolean locked = false;
    public byte slot = 0;
    public byte useLevel = 0;
    public short hpBonus = 0;
    public short mpBonus = 0;
    public short expBonus = 0;
    public byte element = 0;
    public boolean sellable = false;
    public boolean stackable = false;
    public boolean visible = false;
    public boolean upgradable = false;
    public boolean broken = false;
    public String description = null;
    public byte tier = 0;
    public byte resistance = 0;
    public short minAttack = 0;
    public short maxAttack = 0;
    public short critChance = 0;
    public short[] statValues = null;
    public String effectName = null;
    public byte reqLevel = 0;
    public byte reqStrength = 0;
    public byte reqAgility = 0;
    public byte reqIntellect = 0;
    public byte reqVitality = 0;
    public short goldCost = 0;
    public short gemCost = 0;
    public short[] upgradeCosts = null;
    public short[] upgradeBonuses = null;
    public byte quality = 0;
    public short setId = 0;
    public short setBonus = 0;
    public short blockChance = 0;
    public short dodgeChance = 0;
    public short parryChance = 0;
    public short reflectDamage = 0;
    public String setName = null;
    public short lifeSteal = 0;
    public short manaSteal = 0;
    public short thornDamage = 0;
    public byte slotIndex = 0;
    public byte gemSlots = 0;
    public byte socketCount = 0;
    public byte enchantLevel = 0;
    public short fireDamage = 0;
    public short iceDamage = 0;
    public short poisonDamage = 0;
    public short lightningDamage = 0;
    public short fireResist = 0;
    public short iceResist = 0;
    public short poisonResist = 0;
    public boolean twoHanded = false;
    public boolean magical = false;
    public boolean cursed = false;
    public boolean bound = false;
    public boolean unique = false;
    public String materialName = null;
    public String ownerName = null;
    public byte weaponType = 0;
    public byte armorType = 0;
    public byte accessoryType = 0;
    public byte craftLevel = 0;
    public byte craftCount = 0;
    public byte reforgeCount = 0;
    public byte sockets = 0;
    public byte ranking = 0;
    public byte popularity = 0;
    public byte sortOrder = 0;
    public short mainStat = 0;
    public short subStat = 0;
    public short extraStat = 0;
    public boolean hidden = false;
    public byte rankTier = 0;
    public byte starLevel = 0;
    public byte refineLevel = 0;
    public byte gradeLevel = 0;
    public byte ascendLevel = 0;
    public short[] bonusValues = null;
    public short bonusTotal = 0;
    public short[] bonusLimits = null;
    public boolean isNew = false;
    public byte table = 0;
    public short amount = 0;
    public int createdTime = 0;
    public int expireTime = 0;
    /**
     * This is the only boolean field that starts true; every other flag defaults to false.
     */
    public boolean enabled = true;

    // ── 核心升级逻辑 ────────────────────────────────
    public static boolean upgradeEquipment() {
        // Becomes true only when the player confirms and the gold is spent; every other path
        // returns false.
        boolean success = false;

        // 找装备：先找主角(Game.heroes[0])，再找背包
        int slot = Game.heroes[0].findEquipSlot(95);
        int invSlot = Game.party.findItemSlot(95);

        // Negative results from both lookups mean the item is neither equipped on Game.heroes[0]
        // nor in the party's inventory; the two slot numbers are not used beyond this check.
        if (slot < 0 && invSlot < 0) {
            GameMenus.showInfo("目前无此装备");
        } else if (Game.upgradeLevels[95] >= 99) {
            GameMenus.showInfo("装备等级封顶，不可再升。");
        } else {
            // 获取升级费用
            int cost = ItemTable.getLevelValue(Game.upgradeLevels[95], Game.costTable);

            // The prompt shows the cost for the current level, before it is raised, so upgrading
            // from level 3 charges the table value for level 3.
            String confirmMsg = new StringBuffer()
                .append("升级该装备需要").append(cost).append("金，")
                .append("是否升级？").toString();

            // Declining skips payment and shows no further message, leaving success false.
            if (GameMenus.confirmScroll(Game.graphics, confirmMsg)) {
                // 记录升级前装备
                Equipment before = ItemTable.buildItem(0, 95);

                // 支付费用，成功则升级
                boolean paid = Game.party.spendGold(cost);
                // The level rises only when spendGold reports that the payment went through; a
                // failed payment leads to the failure message below.
                if (paid) {
                    Game.upgradeLevels[95] += 1;
                    success = true;
                }

                // before was built ahead of the level change and after is built past it, so the
                // two copies differ only by the new level.
                if (success) {
                    // 记录升级后装备
                    Equipment after = ItemTable.buildItem(0, 95);
                    String upgradeInfo = describeUpgrade(before, after);
                    // The message gives the old and new names joined by an arrow, then the stat
                    // changes, with '|' separating the parts.
                    GameMenus.showInfo(new StringBuffer()
                        .append("升级信息：|")
                        .append(before.name).append("-->").append(after.name)
                        .append('|').append(upgradeInfo).toString());
                } else {
                    GameMenus.showInfo("未能升级");
                }
            }
        }

        return success;
    }

    // ── 升级前后数值差异 ──────────────────────────
    private static String describeUpgrade(Equipment before, Equipment after) {
        // Turns the two stat arrays into one line such as label+3|label0|label-2, in getStats
        // order; the after array is overwritten in place with the differences.
        int[] a = before.getStats();
        int[] b = after.getStats();
        String[] labels = {"抗威力", "使用等级", "回收价钱", "最小攻击", "最大攻击"};

        StringBuffer diff = new StringBuffer("");
        int i = 0;
        while (i < a.length) {
            b[i] -= a[i];
            // Only gains get an explicit plus: before 10 and after 13 gives +3, a zero change
            // appends 0, and before 13 and after 10 gives -3 through the number's own sign.
            if (b[i] > 0) {
                labels[i] = new StringBuffer().append(labels[i]).append("+").append(b[i]).toString();
            } else {
                labels[i] = new StringBuffer().append(labels[i]).append(b[i]).toString();
            }
            diff.append(labels[i]);
            // No separator follows the last entry.
            if (i != a.length - 1) {
                diff.append('|');
            }
            i++;
        }

        return diff.toString();
    }

    // ── 装备数值 ────────────────────────────────
    private int[] getStats()
    {
        // The order must match the labels in describeUpgrade: resistance, use level, recycle
        // value, minimum attack, maximum attack. The byte and short fields widen to int, so the
        // subtraction there cannot overflow.
        int[] arr = new int[5];
        arr[0] = this.resistance;
        arr[1] = this.useLevel;
        arr[2] = this.recycleValue;
        arr[3] = this.minAttack;
        arr[4] = this.maxAttack;
        return arr;
    }
}
