/*
 * Loads three tables of length-prefixed binary records from resource files into static column
 * arrays, and builds Equipment objects from single records. loadTable reads a record count and
 * then each record through readRecord into staging arrays, and only afterwards points the chosen
 * table's arrays at them. buildItem copies one record's columns into the shared current-record
 * fields, and initItem then fills a new Equipment from those fields according to the record's kind
 * byte. Records from table 0 also get upgrade bonuses taken from Game and a rebuilt summary text.
 * A table must be loaded before buildItem reads from it, and each call to buildItem with format 0,
 * 1 or 2 overwrites the current-record fields.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.enhance.MIDPHelper;

/**
 * Every member is static, so the loaded tables and the current-record columns are shared by all
 * callers, and the result of one call can depend on earlier loads and builds.
 */
public final class ItemTable {
    public static final int KIND_0 = 0;
    public static final int KIND_1 = 1;
    public static final int KIND_2 = 2;
    public static final int SCOPE_0 = 0;
    public static final int SCOPE_1 = 1;
    public static final int SUBTYPE_0 = 0;
    public static final int SUBTYPE_1 = 1;
    public static final int SUBTYPE_2 = 2;
    public static final int SUBTYPE_3 = 3;
    public static final int SUBTYPE_4 = 4;
    public static final int SUBTYPE_5 = 5;
    public static final int MASK_1 = 1;
    public static final int MASK_2 = 2;
    public static final int MASK_4 = 4;
    public static final int MASK_8 = 8;
    public static final int MASK_16 = 16;
    public static final int MASK_2048 = 2048;
    public static final int MASK_4194304 = 4194304;
    public static final int MASK_8388608 = 8388608;
    public static final int MASK_16777216 = 16777216;
    public static final int CODE_2 = 2;
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_A0 = 0;
    public static final int LEVEL_3 = 3;
    public static final int LEVEL_4 = 4;
    public static final int LEVEL_5 = 5;
    public static final int LEVEL_6 = 6;
    public static final int TIER_0 = 0;
    public static final int TIER_1 = 1;
    public static final int TIER_2 = 2;
    public static final int TIER_3 = 3;
    public static final int TIER_4 = 4;
    public static final int TIER_5 = 5;
    public static final int TIER_6 = 6;
    public static final int TIER_7 = 7;
    public static final int GROUP_0 = 0;
    public static final int GROUP_1 = 1;
    public static final int GROUP_2 = 2;
    public static final int GROUP_3 = 3;
    public static final int STAT_0 = 0;
    public static final int STAT_1 = 1;
    public static final int STAT_2 = 2;
    public static final int STAT_3 = 3;
    public static final int CLASS_1 = 1;
    public static final int CLASS_2 = 2;
    public static final int CLASS_3 = 3;
    public static final int CLASS_4 = 4;
    public static final int CLASS_6 = 6;
    public static final int SLOT_1 = 1;
    public static final int SLOT_2 = 2;
    public static final int SLOT_3 = 3;
    public static final int SLOT_4 = 4;
    public static final int SLOT_5 = 5;
    public static final int PART_0 = 0;
    public static final int PART_1 = 1;
    public static final int PART_2 = 2;
    public static final int PART_3 = 3;
    public static final int FORM_0 = 0;
    public static final int FORM_1 = 1;
    public static final int FORM_2 = 2;
    public static final int FORM_3 = 3;
    public static final int FORM_4 = 4;
    public static final int RANK_0 = 0;
    public static final int RANK_1 = 1;
    public static final int RANK_2 = 2;
    public static final int RANK_3 = 3;
    public static final int KEY_0 = 0;
    public static final int KEY_1 = 1;
    public static final int KEY_2 = 2;
    // Columns of the record most recently selected by buildItem
    public static short[] shortAttrs = null;
    public static int[] intAttrs = null;
    public static boolean[] boolAttrs = null;
    public static short[][] shortRows = null;
    /**
     * Slot 0 holds the record kind. In table 2 the last two slots hold the trailer bytes that
     * readRecord reads at the very end of the record.
     */
    public static byte[] byteAttrs = null;
    /**
     * Slot 0 is the name and slot 1 the description; the record's extra strings start at slot 2.
     */
    public static String[] stringAttrs = null;
    public static byte[][] byteRows = null;
    public static byte[] byteTail = null;
    // Table loaded with format 1
    public static int itemTableSize = 0;
    public static short[][] shortTableA = null;
    public static int[][] intTableA = null;
    public static boolean[][] boolTableA = null;
    public static short[][][] shortCubeA = null;
    public static byte[][] byteTableA = null;
    public static String[][] itemStrings = null;
    public static byte[][][] byteCubeA = null;
    public static byte[][] byteTailTableA = null;
    // Table loaded with format 0
    public static int equipTableSize = 0;
    public static short[][] shortTableB = null;
    public static int[][] intTableB = null;
    public static boolean[][] boolTableB = null;
    public static short[][][] shortCubeB = null;
    public static byte[][] byteTableB = null;
    public static String[][] equipStrings = null;
    public static byte[][][] byteCubeB = null;
    public static byte[][] byteTailTableB = null;
    // Table loaded with format 2
    public static int skillTableSize = 0;
    public static short[][] shortTableC = null;
    public static int[][] intTableC = null;
    public static boolean[][] boolTableC = null;
    public static short[][][] shortCubeC = null;
    public static byte[][] byteTableC = null;
    public static String[][] skillStrings = null;
    public static byte[][][] byteCubeC = null;
    public static byte[][] byteTailTableC = null;
    public static String[][] stringTableD = null;
    public static byte[] byteRowD = null;
    // Staging arrays filled by loadTable before being handed to one of the tables
    public static short[][] shortTableD = null;
    public static int[][] intTableD = null;
    public static boolean[][] boolTableD = null;
    public static short[][][] shortCubeD = null;
    public static byte[][] byteTableD = null;
    public static String[][] stringTableE = null;
    public static byte[][][] byteCubeD = null;
    public static byte[][] byteTailTableD = null;
    // Number of reserved slots in a record's byte row (type plus optional trailer)
    private static int attrCount = 0;

    /**
     * @description 读取并解析 stream 的一条序列化数据到当前静态数组位置索引。
     * @description Deserializes one record from `stream` into the static arrays at index `idx`.
     * @param idx 当前写入的数据项索引。/ Current data item index.
     * @param stream 输入流，提供当前条目的原始字节内容。/ Input stream containing serialized record bytes.
     * @param profile 序列化规则标识；必须能选择正确的记录布局。/ Serialization profile selecting the expected record layout.
     * @throws IOException 输入流读取失败或内容不足时抛出。/ Thrown when stream content cannot be read or is incomplete.
     */
	private static void readRecord(int idx, DataInputStream stream, int profile) throws IOException {
        // The reads follow the stream layout exactly: kind, name, description, id, and then the
        // length-prefixed lists. Reordering any read shifts every later field and every following
        // record.
        byte type = stream.readByte();
        String name = stream.readUTF();
        String desc = stream.readUTF();
        short param1 = stream.readShort();
        // Profile 2 reserves two extra byte slots at the end of the byte row for the trailer read
        // last. Other profiles reserve only slot 0, which holds the kind.
        if (profile == 2) {
            attrCount = 3;
        } else {
            attrCount = 1;
        }
        // Each list length is a signed byte, so a list can hold at most 127 entries. A prefix byte
        // of 128 or more reads as negative, and the array allocation then throws
        // NegativeArraySizeException.
        byte byteLen = stream.readByte();
        // Example: with profile 2 and byteLen 4 the row has length 7, with the kind at 0, the list
        // at 1..4 and the trailer at 5 and 6. With profile 0 or 1 and the same byteLen, the row
        // has length 5.
        byteTableD[idx] = new byte[attrCount + byteLen];
        // The loop starts at 1 and includes byteLen, which fills exactly the list slots and leaves
        // slot 0 for the kind.
        for (int i = 1; i <= byteLen; i++) {
            byteTableD[idx][i] = stream.readByte();
        }
        // The kind is stored after the list, and the list never writes slot 0.
        byteTableD[idx][0] = type;
        int shortLen = stream.readByte();
        // Slot 0 holds param1, which was read before the lists, so this row is one longer than its
        // count and fills from index 1. initItem reads slot 0 as the id.
        shortTableD[idx] = new short[shortLen + 1];
        for (int i = 1; i < shortTableD[idx].length; i++) {
            shortTableD[idx][i] = stream.readShort();
        }
        shortTableD[idx][0] = param1;
        // The int list reserves no slot, so its entries are stored from index 0 in stream order.
        intTableD[idx] = new int[stream.readByte()];
        for (int i = 0; i < intTableD[idx].length; i++) {
            intTableD[idx][i] = stream.readInt();
        }
        boolTableD[idx] = new boolean[stream.readByte()];
        for (int i = 0; i < boolTableD[idx].length; i++) {
            boolTableD[idx][i] = stream.readBoolean();
        }
        // The first two slots are kept for name and description, which are assigned at the end.
        // The extras begin at index 2, which is where initItem reads fields such as effectName,
        // setName and materialName.
        stringTableE[idx] = new String[stream.readByte() + 2];
        for (int i = 2; i < stringTableE[idx].length; i++) {
            stringTableE[idx][i] = stream.readUTF();
        }
        // This is a list of byte rows, and each row carries its own byte length prefix, so the
        // rows can differ in length.
        byteCubeD[idx] = new byte[stream.readByte()][];
        for (int i = 0; i < byteCubeD[idx].length; i++) {
            byteCubeD[idx][i] = new byte[stream.readByte()];
            for (int c = 0; c < byteCubeD[idx][i].length; c++) {
                byteCubeD[idx][i][c] = stream.readByte();
            }
        }
        // The short rows use the same nested layout. initItem reads them as shortRows[0] and
        // shortRows[1], so records of kinds that use them need at least that many rows.
        shortCubeD[idx] = new short[stream.readByte()][];
        for (int i = 0; i < shortCubeD[idx].length; i++) {
            shortCubeD[idx][i] = new short[stream.readByte()];
            for (int c = 0; c < shortCubeD[idx][i].length; c++) {
                shortCubeD[idx][i][c] = stream.readShort();
            }
        }
        // This tail list is what initItem reads as byteTail. It reserves no slot, so index 0 is
        // its first stream byte.
        byteTailTableD[idx] = new byte[stream.readByte()];
        for (int i = 0; i < byteTailTableD[idx].length; i++) {
            byteTailTableD[idx][i] = stream.readByte();
        }
        // The trailer comes after every list in the stream, but it is stored in the last two slots
        // of the byte row. initItem reads those slots as maxLevel and attackBonus for table 2.
        if (profile == 2) {
            byteTableD[idx][byteTableD[idx].length - 2] = stream.readByte();
            byteTableD[idx][byteTableD[idx].length - 1] = stream.readByte();
        }
        // The name and description were read first but are stored only now, into the two slots
        // kept free when the string row was allocated.
        stringTableE[idx][0] = name;
        stringTableE[idx][1] = desc;
    }

    /**
     * @description 计算当前等级应叠加的阶段属性总和。
     * @description Sums all level-stage stat values that apply at the given level.
     * @param level 需要统计的等级。 / The level used to determine applicable stages.
     * @param stats 强化阶段统计表；每行按阶段保存各属性增量。 / Per-attribute stat table indexed by upgrade stage.
     * @return 与属性种类对应的累计增量数组。 / Accumulated stat deltas matching the table rows.
     */
    private static int[] sumLevelStats(int level, int[][] stats) {
        // Each stage spans 10 levels. For a full stage i, stats[attr][i] is added ten times, and
        // each leftover level adds the column of the current stage. Example: level 23 gives stage
        // 2, so the total is 10*s[a][0] + 10*s[a][1] + 3*s[a][2].
        int stage = level / 10;
        // Rows of stats are attributes and columns are stages, so the result has one entry per
        // row. Each row needs stage columns, plus one more when level is not a multiple of 10.
        // Otherwise ArrayIndexOutOfBoundsException is thrown.
        int[] total = new int[stats.length];
        for (int i = 0; i < stage; i++) {
            // Adding the same column ten times equals adding ten times its value. For level 30 the
            // remainder loop adds nothing, so column 3 is never read.
            for (int step = 0; step < 10; step++) {
                for (int attr = 0; attr < stats.length; attr++) {
                    total[attr] += stats[attr][i];
                }
            }
        }
        // level - stage * 10 is the remainder in 0..9, for example 3 for level 23. A level of 0
        // leaves every total at 0.
        for (int rem = 0; rem < level - stage * 10; rem++) {
            for (int attr = 0; attr < stats.length; attr++) {
                total[attr] += stats[attr][stage];
            }
        }
        return total;
    }

	public static Equipment[] getActiveSkills(int slotCount, short[] skillIds, int slot) {
		// The initial capacity matches the input length, which is the largest possible result.
		Vector list = new Vector(skillIds.length);
		for (int i = 0; i < skillIds.length; i++) {
			// Negative ids mark empty entries and are skipped, so the result can be shorter than
			// skillIds.
			if (skillIds[i] >= 0) {
				// Every id is looked up in table 2, and the current-record fields are overwritten
				// on each lookup.
				Equipment current = buildItem(2, skillIds[i]);
				if (current.kind == 0 || current.kind == 1 || current.kind == 2 || current.kind == 3) {
				}
				if (current.kind == 0 || current.kind == 1) {
				}
				// Only records of kind 0 or 1 are kept. Example: for ids {4, -1, 7}, where record
				// 4 has kind 1 and record 7 has kind 2, the result holds just record 4.
				boolean canEquip = current.kind == 0 || (current.kind == 1);
				if (canEquip) {
					list.addElement(current);
				}
			}
		}
		// The Vector holds Objects, so the elements are cast into a typed array of exactly the
		// kept size, in the original order.
		Equipment[] result = new Equipment[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = (Equipment) list.elementAt(i);
		}
		return result;
	}

	public static Equipment[] loadItems(int setId, short[] itemIds) {
		Equipment[] result = new Equipment[itemIds.length];
		// This builds one Equipment per id in input order with no filtering, using setId as the
		// table selector. A negative id or an id beyond the table size throws
		// ArrayIndexOutOfBoundsException from buildItem.
		for (int i = 0; i < result.length; i++) {
			result[i] = buildItem(setId, itemIds[i]);
		}
		return result;
	}

    public static int getLevelValue(int level, int[] values) {
        // This picks the entry for the level's stage: level 23 gives values[2], and level 9 gives
        // values[0]. values needs level / 10 + 1 entries.
        return values[level / 10];
    }

    /**
     * @description 从资源包中加载配置或数据，并填充 ItemTable 的运行时数据表。
     * @description Loads table data from the package and fills the matching ItemTable runtime tables.
     * @param resourcePath 资源包路径，提供需要加载的序列化数据。 / Resource pack path carrying the serialized data to load.
     * @param format 目标数据表编号（0、1 或 2），同时决定记录布局。 / Target table (0, 1 or 2), which also selects the record layout.
     */
    public static void loadTable(String resourcePath, int format) {
		DataInputStream stream = new DataInputStream(MIDPHelper.openResource(resourcePath));
        try {
            // The count is a signed short, so up to 32767 records can be read. The size field is
            // set before any record is parsed.
            int count = stream.readShort();
            // A format other than 0, 1 or 2 sets no size field, yet the records are still read.
            // Because the second switch has no such case either, the records stay only in the
            // staging arrays.
            switch (format) {
                case 0:
                    equipTableSize = count;
                    break;
                case 1:
                    itemTableSize = count;
                    break;
                case 2:
                    skillTableSize = count;
                    break;
            }
            // Fresh staging arrays are sized to the count, so the previous table's rows are not
            // reused or overwritten.
            byteTableD = new byte[count][];
            shortTableD = new short[count][];
            intTableD = new int[count][];
            boolTableD = new boolean[count][];
            shortCubeD = new short[count][][];
            byteTailTableD = new byte[count][];
            stringTableE = new String[count][];
            byteCubeD = new byte[count][][];
            // The records are read one after another from a single stream. The format is passed as
            // the profile, so records for table 2 must carry the two trailer bytes.
            for (int i = 0; i < count; i++) {
                readRecord(i, stream, format);
            }
            // The table is assigned only after every record has been read, so a failed read leaves
            // the target table's arrays as they were before this call.
            switch (format) {
                case 0:
                    shortTableB = shortTableD;
                    intTableB = intTableD;
                    boolTableB = boolTableD;
                    shortCubeB = shortCubeD;
                    byteTableB = byteTableD;
                    equipStrings = stringTableE;
                    byteCubeB = byteCubeD;
                    byteTailTableB = byteTailTableD;
                    break;
                case 1:
                    shortTableA = shortTableD;
                    intTableA = intTableD;
                    boolTableA = boolTableD;
                    shortCubeA = shortCubeD;
                    byteTableA = byteTableD;
                    itemStrings = stringTableE;
                    byteCubeA = byteCubeD;
                    byteTailTableA = byteTailTableD;
                    break;
                case 2:
                    shortTableC = shortTableD;
                    intTableC = intTableD;
                    boolTableC = boolTableD;
                    shortCubeC = shortCubeD;
                    byteTableC = byteTableD;
                    skillStrings = stringTableE;
                    byteCubeC = byteCubeD;
                    byteTailTableC = byteTailTableD;
                    break;
            }
        } catch (IOException e) {
        } finally {
            // The finally block closes the stream whether parsing finished or stopped at an
            // IOException.
            try {
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * @description 根据表和下标创建相应的 Equipment 实例。
     * @description Builds an Equipment instance from the specified item table.
     * @param format 数据表编号（0、1 或 2）。/ Table selector (0, 1 or 2).
     * @param index 要读取的记录下标。/ Index of the record to read.
     * @return Equipment 组装后的装备实例。/ Equipment instance built from the selected item data.
     */
    public static Equipment buildItem(int format, int index) {
        Equipment equip;
        // Selecting a record copies only array references into the current-record fields. An index
        // outside the loaded table, or a table that has not been loaded yet, fails here with an
        // array or null-pointer exception.
        switch (format) {
            case 0:
                shortAttrs = shortTableB[index];
                intAttrs = intTableB[index];
                boolAttrs = boolTableB[index];
                shortRows = shortCubeB[index];
                byteAttrs = byteTableB[index];
                stringAttrs = equipStrings[index];
                byteRows = byteCubeB[index];
                byteTail = byteTailTableB[index];
                break;
            case 1:
                shortAttrs = shortTableA[index];
                intAttrs = intTableA[index];
                boolAttrs = boolTableA[index];
                shortRows = shortCubeA[index];
                byteAttrs = byteTableA[index];
                stringAttrs = itemStrings[index];
                byteRows = byteCubeA[index];
                byteTail = byteTailTableA[index];
                break;
            case 2:
                shortAttrs = shortTableC[index];
                intAttrs = intTableC[index];
                boolAttrs = boolTableC[index];
                shortRows = shortCubeC[index];
                byteAttrs = byteTableC[index];
                stringAttrs = skillStrings[index];
                byteRows = byteCubeC[index];
                byteTail = byteTailTableC[index];
                break;
        }
        // Only table 0 gets upgrade bonuses and a rebuilt info text. Tables 1 and 2 are returned
        // as initItem builds them.
        if (format == 0) {
            // byteAttrs[0] is the record's kind, and it picks the field layout inside initItem.
            equip = initItem(format, byteAttrs[0]);
            // id is the record's first short and indexes Game.upgradeLevels, which needs an
            // entry for every id used in table 0. The upgrade is applied before the summary
            // text is built, so the text shows the raised values.
            if (Game.upgradeLevels[equip.id] > 0) {
                // The level is appended after a space and is followed by a fixed suffix. Example:
                // level 12 turns the name "X" into "X 12" plus that suffix.
                equip.name = new StringBuffer().append(equip.name).append(" ").append(Game.upgradeLevels[equip.id]).append("级").toString();
                // Game.upgradeStats needs at least five attribute rows, because entries 0 through
                // 4 of the bonus are read below.
                int[] bonus = sumLevelStats(Game.upgradeLevels[equip.id], Game.upgradeStats);
                equip.resistance += bonus[0];
                equip.useLevel += bonus[1];
                equip.recycleValue += bonus[2];
                equip.minAttack += bonus[3];
                // The sum is computed as an int and cast back to short, so totals above 32767 wrap
                // around.
                equip.maxAttack = (short) (bonus[4] + equip.maxAttack);
            }
            // The summary starts with the existing info followed by '|' when the info is
            // non-empty. Then it adds one labelled entry for each non-zero stat, each ending with
            // a comma. Example: info "A", useLevel 5 and attack 3-8 give "A|" followed by the
            // level entry and then the attack entry.
            StringBuffer prop = new StringBuffer();
            if (equip.info != null && equip.info.length() != 0) {
                prop.append(equip.info);
                prop.append('|');
            }
            if (equip.useLevel > 0) {
                prop.append("等级:");
                prop.append(equip.useLevel);
                prop.append(',');
            }
            // The attack range is shown when either bound is non-zero, for example a range of 0-5.
            if (!(equip.maxAttack == 0 && equip.minAttack == 0)) {
                prop.append("攻击");
                prop.append(equip.minAttack);
                prop.append('-');
                prop.append(equip.maxAttack);
                prop.append(',');
            }
            if (equip.blockChance != 0) {
                prop.append("生命+");
                prop.append(equip.blockChance);
                prop.append(',');
            }
            // The entry appears when either field is non-zero, but it prints only goldCost, so the
            // value shown can be 0.
            if (equip.goldCost != 0 || equip.enchantLevel != 0) {
                prop.append("防御+");
                prop.append(equip.goldCost);
                prop.append(',');
            }
            // Integer division by 100 hides values below 100 and drops the remainder. For example,
            // 250 shows as 2 followed by the percent sign, and 99 adds nothing.
            if (equip.setBonus / 100 != 0) {
                prop.append("暴击+");
                prop.append(equip.setBonus / 100);
                prop.append("%");
                prop.append(',');
            }
            if (equip.reflectDamage / 100 != 0) {
                prop.append("命中+");
                prop.append(equip.reflectDamage / 100);
                prop.append("%");
                prop.append(',');
            }
            if (equip.setId / 100 != 0) {
                prop.append("闪避+");
                prop.append(equip.setId / 100);
                prop.append("%");
                prop.append(',');
            }
            if (equip.dodgeChance != 0) {
                prop.append("精气+");
                prop.append(equip.dodgeChance);
                prop.append(',');
            }
            // This is shown only when upgradeBonuses has at least three entries and its first
            // entry is positive. Otherwise nothing is added.
            if (equip.upgradeBonuses != null && equip.upgradeBonuses.length >= 3 && equip.upgradeBonuses[0] > 0) {
                prop.append("抗性+");
                prop.append(equip.upgradeBonuses[0]);
                prop.append(',');
            }
            String propString = new String(prop);
            // Only the final comma is removed. When info is present but no stat qualifies, the
            // text ends with '|', and that character stays.
            if (propString.length() > 0 && propString.charAt(propString.length() - 1) == ',') {
                propString = propString.substring(0, propString.length() - 1);
            }
            // The summary replaces info, so an item from table 0 no longer carries its raw
            // description.
            equip.info = propString;
        } else {
            // Tables 1 and 2 go straight to initItem with the record's kind.
            equip = initItem(format, byteAttrs[0]);
        }
        return equip;
    }

    /**
     * @description 按记录类型把当前选中记录的各列写入新的 Equipment。
     * @description Creates an Equipment and fills it from the currently selected record columns.
     * @param format 数据表编号（0、1 或 2）。/ Table selector (0, 1 or 2).
     * @param index 记录类型（byteAttrs[0]），决定字段布局。/ Record kind (byteAttrs[0]) selecting the field layout.
     * @return Equipment 新创建并写入数据的装备实例。/ Initialized Equipment instance with type-specific fields populated.
     */
	private static Equipment initItem(int format, int index) {
        Equipment e = new Equipment();
        // The code chooses the table first and then the kind. A kind with no matching case leaves
        // only the common fields set at the end.
        switch (format) {
            case 0:
                // Table 0 defines kinds 0 through 4. Kinds 2, 3 and 4 read exactly the same
                // columns.
                switch (index) {
                    case 0:
                        e.resistance = byteAttrs[1];
                        e.useLevel = byteAttrs[2];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.minAttack = shortAttrs[3];
                        e.maxAttack = shortAttrs[4];
                        e.critChance = shortAttrs[5];
                        e.range = shortAttrs[6];
                        e.cooldown = shortAttrs[7];
                        // Kind 0 needs at least one short row, one extra string and five tail
                        // bytes, or the reads below go out of bounds.
                        e.statValues = shortRows[0];
                        e.effectName = stringAttrs[2];
                        e.reqLevel = byteTail[0];
                        e.reqStrength = byteTail[1];
                        e.reqAgility = byteTail[2];
                        e.reqIntellect = byteTail[3];
                        e.reqVitality = byteTail[4];
                        break;
                    // Kind 1 needs shorts up to index 6, two short rows and four tail bytes.
                    case 1:
                        e.useLevel = byteAttrs[1];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.goldCost = shortAttrs[3];
                        e.gemCost = shortAttrs[4];
                        e.range = shortAttrs[5];
                        e.cooldown = shortAttrs[6];
                        e.upgradeCosts = shortRows[0];
                        e.upgradeBonuses = shortRows[1];
                        e.reqStrength = byteTail[0];
                        e.reqAgility = byteTail[1];
                        e.reqIntellect = byteTail[2];
                        e.reqVitality = byteTail[3];
                        break;
                    // Kinds 2 to 4 need shorts up to index 14, which is 14 listed shorts after the
                    // id, plus two short rows, one extra string and three tail bytes.
                    case 2:
                        e.useLevel = byteAttrs[1];
                        e.quality = byteAttrs[2];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.minAttack = shortAttrs[3];
                        e.maxAttack = shortAttrs[4];
                        e.goldCost = shortAttrs[5];
                        e.setId = shortAttrs[6];
                        e.setBonus = shortAttrs[7];
                        e.blockChance = shortAttrs[8];
                        e.dodgeChance = shortAttrs[9];
                        e.parryChance = shortAttrs[10];
                        e.reflectDamage = shortAttrs[11];
                        e.gemCost = shortAttrs[12];
                        e.range = shortAttrs[13];
                        e.cooldown = shortAttrs[14];
                        e.upgradeCosts = shortRows[0];
                        e.upgradeBonuses = shortRows[1];
                        e.setName = stringAttrs[2];
                        e.reqIntellect = byteTail[0];
                        e.reqAgility = byteTail[1];
                        e.reqVitality = byteTail[2];
                        break;
                    case 3:
                        e.useLevel = byteAttrs[1];
                        e.quality = byteAttrs[2];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.minAttack = shortAttrs[3];
                        e.maxAttack = shortAttrs[4];
                        e.goldCost = shortAttrs[5];
                        e.setId = shortAttrs[6];
                        e.setBonus = shortAttrs[7];
                        e.blockChance = shortAttrs[8];
                        e.dodgeChance = shortAttrs[9];
                        e.parryChance = shortAttrs[10];
                        e.reflectDamage = shortAttrs[11];
                        e.gemCost = shortAttrs[12];
                        e.range = shortAttrs[13];
                        e.cooldown = shortAttrs[14];
                        e.upgradeCosts = shortRows[0];
                        e.upgradeBonuses = shortRows[1];
                        e.setName = stringAttrs[2];
                        e.reqIntellect = byteTail[0];
                        e.reqAgility = byteTail[1];
                        e.reqVitality = byteTail[2];
                        break;
                    case 4:
                        e.useLevel = byteAttrs[1];
                        e.quality = byteAttrs[2];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.minAttack = shortAttrs[3];
                        e.maxAttack = shortAttrs[4];
                        e.goldCost = shortAttrs[5];
                        e.setId = shortAttrs[6];
                        e.setBonus = shortAttrs[7];
                        e.blockChance = shortAttrs[8];
                        e.dodgeChance = shortAttrs[9];
                        e.parryChance = shortAttrs[10];
                        e.reflectDamage = shortAttrs[11];
                        e.gemCost = shortAttrs[12];
                        e.range = shortAttrs[13];
                        e.cooldown = shortAttrs[14];
                        e.upgradeCosts = shortRows[0];
                        e.upgradeBonuses = shortRows[1];
                        e.setName = stringAttrs[2];
                        e.reqIntellect = byteTail[0];
                        e.reqAgility = byteTail[1];
                        e.reqVitality = byteTail[2];
                        break;
                }
                break;
            // Table 1 defines kinds 0 through 7. Kinds 4, 5 and 6 read only three shorts, so their
            // records can have a short list as small as 3.
            case 1:
                switch (index) {
                    case 0:
                        e.defenseBonus = byteAttrs[1];
                        e.speedBonus = byteAttrs[2];
                        e.rarity = byteAttrs[3];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.durability = shortAttrs[3];
                        e.weight = shortAttrs[4];
                        e.range = shortAttrs[5];
                        e.cooldown = shortAttrs[6];
                        e.equipped = boolAttrs[0];
                        e.locked = boolAttrs[1];
                        e.slot = byteTail[0];
                        break;
                    case 1:
                        e.useLevel = byteAttrs[1];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.hpBonus = shortAttrs[3];
                        e.range = shortAttrs[4];
                        e.cooldown = shortAttrs[5];
                        e.mpBonus = shortAttrs[6];
                        e.expBonus = shortAttrs[7];
                        e.slot = byteTail[0];
                        e.element = byteTail[1];
                        break;
                    case 2:
                        e.defenseBonus = byteAttrs[1];
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.range = shortAttrs[3];
                        e.cooldown = shortAttrs[4];
                        e.sellable = boolAttrs[0];
                        e.stackable = boolAttrs[1];
                        e.visible = boolAttrs[2];
                        e.upgradable = boolAttrs[3];
                        e.equipped = boolAttrs[4];
                        e.slot = byteTail[0];
                        break;
                    case 3:
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.range = shortAttrs[3];
                        e.cooldown = shortAttrs[4];
                        e.broken = boolAttrs[0];
                        e.description = stringAttrs[2];
                        e.tier = byteTail[0];
                        break;
                    case 4:
                        e.lifeSteal = shortAttrs[1];
                        e.manaSteal = shortAttrs[2];
                        e.thornDamage = shortAttrs[3];
                        break;
                    case 5:
                        e.lifeSteal = shortAttrs[1];
                        e.manaSteal = shortAttrs[2];
                        e.thornDamage = shortAttrs[3];
                        break;
                    case 6:
                        e.lifeSteal = shortAttrs[1];
                        e.manaSteal = shortAttrs[2];
                        e.thornDamage = shortAttrs[3];
                        break;
                    case 7:
                        e.price = shortAttrs[1];
                        e.recycleValue = shortAttrs[2];
                        e.minAttack = shortAttrs[3];
                        e.maxAttack = shortAttrs[4];
                        e.goldCost = shortAttrs[5];
                        e.setId = shortAttrs[6];
                        e.setBonus = shortAttrs[7];
                        e.blockChance = shortAttrs[8];
                        e.dodgeChance = shortAttrs[9];
                        e.range = shortAttrs[10];
                        e.cooldown = shortAttrs[11];
                        e.slot = byteTail[0];
                        break;
                }
                e.table = 1;
                break;
            // Table 2 defines kinds 0 through 3. Kind 0 needs six listed bytes, eight listed
            // shorts, five booleans, two extra strings and nine tail bytes.
            case 2:
                switch (index) {
                    case 0:
                        e.slotIndex = byteAttrs[1];
                        e.gemSlots = byteAttrs[2];
                        e.socketCount = byteAttrs[3];
                        e.defenseBonus = byteAttrs[4];
                        e.resistance = byteAttrs[5];
                        e.enchantLevel = byteAttrs[6];
                        e.fireDamage = shortAttrs[1];
                        e.iceDamage = shortAttrs[2];
                        e.poisonDamage = shortAttrs[3];
                        e.lightningDamage = shortAttrs[4];
                        e.fireResist = shortAttrs[5];
                        e.iceResist = shortAttrs[6];
                        e.poisonResist = shortAttrs[7];
                        e.range = shortAttrs[8];
                        e.twoHanded = boolAttrs[0];
                        e.magical = boolAttrs[1];
                        e.cursed = boolAttrs[2];
                        e.bound = boolAttrs[3];
                        e.unique = boolAttrs[4];
                        e.bonusLimits = shortRows[0];
                        e.materialName = stringAttrs[2];
                        e.ownerName = stringAttrs[3];
                        e.slot = byteTail[0];
                        e.reqAgility = byteTail[1];
                        e.reqLevel = byteTail[2];
                        e.weaponType = byteTail[3];
                        e.armorType = byteTail[4];
                        e.accessoryType = byteTail[5];
                        e.craftLevel = byteTail[6];
                        e.craftCount = byteTail[7];
                        e.reforgeCount = byteTail[8];
                        break;
                    case 1:
                        // Kind 1 reads listed bytes up to index 8, so its byte row has at least 11
                        // slots once the two trailer slots are counted.
                        e.sockets = byteAttrs[1];
                        e.ranking = byteAttrs[2];
                        e.slotIndex = byteAttrs[3];
                        e.gemSlots = byteAttrs[4];
                        e.socketCount = byteAttrs[5];
                        e.defenseBonus = byteAttrs[6];
                        e.popularity = byteAttrs[7];
                        e.sortOrder = byteAttrs[8];
                        e.mainStat = shortAttrs[1];
                        e.subStat = shortAttrs[2];
                        e.fireDamage = shortAttrs[3];
                        e.iceDamage = shortAttrs[4];
                        e.poisonDamage = shortAttrs[5];
                        e.extraStat = shortAttrs[6];
                        e.iceResist = shortAttrs[7];
                        e.poisonResist = shortAttrs[8];
                        e.range = shortAttrs[9];
                        e.locked = boolAttrs[0];
                        e.hidden = boolAttrs[1];
                        e.twoHanded = boolAttrs[2];
                        e.magical = boolAttrs[3];
                        e.cursed = boolAttrs[4];
                        e.bound = boolAttrs[5];
                        e.unique = boolAttrs[6];
                        e.bonusLimits = shortRows[0];
                        e.materialName = stringAttrs[2];
                        e.ownerName = stringAttrs[3];
                        e.slot = byteTail[0];
                        e.rankTier = byteTail[1];
                        e.armorType = byteTail[2];
                        e.accessoryType = byteTail[3];
                        e.craftLevel = byteTail[4];
                        e.craftCount = byteTail[5];
                        e.reforgeCount = byteTail[6];
                        break;
                    case 2:
                        // Kinds 2 and 3 read the same four listed bytes, but kind 3 inserts
                        // bonusTotal at short 4, which shifts the following short columns by one.
                        e.starLevel = byteAttrs[1];
                        e.refineLevel = byteAttrs[2];
                        e.gradeLevel = byteAttrs[3];
                        e.ascendLevel = byteAttrs[4];
                        e.minAttack = shortAttrs[1];
                        e.maxAttack = shortAttrs[2];
                        e.goldCost = shortAttrs[3];
                        e.setId = shortAttrs[4];
                        e.setBonus = shortAttrs[5];
                        e.reflectDamage = shortAttrs[6];
                        e.blockChance = shortAttrs[7];
                        e.dodgeChance = shortAttrs[8];
                        e.parryChance = shortAttrs[9];
                        e.poisonResist = shortAttrs[10];
                        e.range = shortAttrs[11];
                        e.upgradeCosts = shortRows[0];
                        e.bonusValues = shortRows[1];
                        e.materialName = stringAttrs[2];
                        e.ownerName = stringAttrs[3];
                        e.reqLevel = byteTail[0];
                        e.armorType = byteTail[1];
                        break;
                    case 3:
                        e.starLevel = byteAttrs[1];
                        e.refineLevel = byteAttrs[2];
                        e.gradeLevel = byteAttrs[3];
                        e.ascendLevel = byteAttrs[4];
                        e.minAttack = shortAttrs[1];
                        e.maxAttack = shortAttrs[2];
                        e.goldCost = shortAttrs[3];
                        e.bonusTotal = shortAttrs[4];
                        e.setId = shortAttrs[5];
                        e.setBonus = shortAttrs[6];
                        e.reflectDamage = shortAttrs[7];
                        e.blockChance = shortAttrs[8];
                        e.dodgeChance = shortAttrs[9];
                        e.parryChance = shortAttrs[10];
                        e.poisonResist = shortAttrs[11];
                        e.range = shortAttrs[12];
                        e.isNew = boolAttrs[0];
                        e.upgradeBonuses = shortRows[0];
                        e.bonusValues = shortRows[1];
                        e.materialName = stringAttrs[2];
                        e.ownerName = stringAttrs[3];
                        e.reqLevel = byteTail[0];
                        e.armorType = byteTail[1];
                        break;
                }
                // This runs for every table-2 kind, including kinds with no case, and it reads the
                // two trailer slots that readRecord fills for profile 2.
                e.maxLevel = byteAttrs[byteAttrs.length - 2];
                e.attackBonus = byteAttrs[byteAttrs.length - 1];
                break;
        }
        // The common fields are set after the per-kind switch, so kind, name, info, id
        // and table always come from the shared slots, whatever a case assigned.
        e.kind = byteAttrs[0];
        // Name and description come from the two leading string slots that readRecord fills last.
        e.name = stringAttrs[0];
        e.info = stringAttrs[1];
        e.id = shortAttrs[0];
        e.table = (byte) format;
        return e;
    }
}
