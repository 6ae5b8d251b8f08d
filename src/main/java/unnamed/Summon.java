/*
 * Holds a non-player combatant's reward, drop and skill-chance tables, read from a stream after
 * the common fields. When hp reaches 0 in Game.party's battle, it hides its body and reports
 * itself to applyBattleResult, passing the source only when it is a Hero. In auto mode pickAction
 * tries each skill by its chance rate, and pickSkill returns the one it stored.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class Summon extends Helper {

    /**
     * Set by pickAction and read by pickSkill.
     */
    public short selectedSkillId = 0;

    public int goldReward = 0;

    public short expReward = 0;

    public short[] itemDropIds = null;

    public short[] equipDropIds = null;

    public short[] itemDropRates = null;

    public short[] equipDropRates = null;

    /**
     * Per-skill chances in percent, matched to skillIds by index.
     */
    public short[] chanceRates = null;

    public Summon() {
    }

    /**
     * selectedSkillId is not copied, so a copy starts at 0.
     */
    public Summon(Summon other) {
        super(other);
        this.goldReward = other.goldReward;
        this.expReward = other.expReward;
        this.itemDropIds = GameUtil.copyShorts(other.itemDropIds);
        this.itemDropRates = GameUtil.copyShorts(other.itemDropRates);
        this.equipDropIds = GameUtil.copyShorts(other.equipDropIds);
        this.equipDropRates = GameUtil.copyShorts(other.equipDropRates);
        this.chanceRates = GameUtil.copyShorts(other.chanceRates);
    }

    @Override
    public final void onUpdate(Battle battle, Helper source) {
        if (this.hp <= 0) {
            this.body.setVisible(false);
            this.playHitEffect(0);
            // Results are reported only when the battle is Game.party.
            if (battle == Game.party) {
                if (source instanceof Hero) {
                    Game.party.applyBattleResult(this, (Hero) source);
                } else {
                    Game.party.applyBattleResult(this, null);
                }
            }
        }
    }

    @Override
    public final void load(DataInputStream s) {
        super.load(s);
        // When flag 0x40 is set, both attack values are multiplied by ten.
        if ((BattleScene.battleFlags & 0x40) != 0) {
            this.baseMaxAttack *= 10;
            this.baseMinAttack *= 10;
        }

        // Divides before multiplying, so truncation happens first. Evade 7 becomes 3 and then 9,
        // not 10.
        this.baseEvade /= 2;
        this.baseEvade *= 3;
        // Overrides the loaded values. Level 5 gives 240 energy, and rage is always 100.
        this.baseMaxEnergy = this.level * 20 + 140;
        this.baseMaxRage = 100;

        try {
            this.goldReward = s.readShort();
            this.expReward = s.readShort();

            // Arrays follow the stream in this order: item drop ids, item drop rates, equipment drop
            // ids, equipment drop rates, chance. Three trailing shorts are then consumed.
            this.itemDropIds = new short[s.readShort()];
            for (int i = 0; i < this.itemDropIds.length; i++) {
                this.itemDropIds[i] = s.readShort();
            }

            this.itemDropRates = new short[s.readShort()];
            for (int i = 0; i < this.itemDropRates.length; i++) {
                this.itemDropRates[i] = s.readShort();
            }

            this.equipDropIds = new short[s.readShort()];
            for (int i = 0; i < this.equipDropIds.length; i++) {
                this.equipDropIds[i] = s.readShort();
            }

            this.equipDropRates = new short[s.readShort()];
            for (int i = 0; i < this.equipDropRates.length; i++) {
                this.equipDropRates[i] = s.readShort();
            }

            this.chanceRates = new short[s.readShort()];
            for (int i = 0; i < this.chanceRates.length; i++) {
                this.chanceRates[i] = s.readShort();
            }

            s.readShort();
            s.readShort();
            s.readShort();

        } catch (IOException exception) {
        }
    }

    @Override
    public final void playAnimation(int animId) {
        switch (animId) {
            case 0:
                this.body.restoreState(animId, false, false, true, this.centerX, this.centerY);
                break;
            case 1:
                this.body.restoreState(animId, true, false, false, this.centerX, this.centerY);
                break;
            case 3:
            case 13:
                this.body.restoreState(3, false, false, false, this.body.posX, this.body.posY);
                break;
            case 5:
            case 8:
            case 12:
                this.body.restoreState(0, true, false, false, this.body.posX, this.body.posY);
                break;
            case 6:
                this.playAnimation(0);
                break;
            default:
                this.body.restoreState(animId, false, false, false, this.body.posX, this.body.posY);
                break;
        }
    }

    @Override
    public final void onTurnReset() {
        super.onTurnReset();
        // Energy and rage are filled along with hp.
        this.energy = this.maxEnergy;
        this.rage = this.maxRage;
    }

    @Override
    public final int pickAction(boolean autoMode) {
        // Returns 0 when auto mode is off.
        int result = 0;
        if (autoMode) {
            if (this.chanceRates.length > 0) {
                for (int i = 0; i < this.chanceRates.length; i++) {
                    // A confused summon attacks with action 1, but only when it has chance rates
                    // to check.
                    if (this.confuseTurns > 0) {
                        return 1;
                    }

                    // With chanceRates[i] 30, rolls of 0 to 29 pass. Flag 0x40 passes every roll,
                    // but canUse must still accept skill i.
                    if ((GameUtil.randomUpTo(99) < this.chanceRates[i]
                            || (BattleScene.battleFlags & 0x40) != 0)
                            && this.canUse(2, ItemTable.buildItem(2, this.skillIds[i]))) {
                        this.selectedSkillId = this.skillIds[i];
                        return 2;
                    }
                }
            }

            // Falls back to action 1 when no skill was chosen.
            result = 1;
        }

        return result;
    }

    @Override
    public final Equipment pickSkill(boolean autoMode) {
        // Ignores autoMode and builds the skill stored by pickAction.
        Equipment skill = ItemTable.buildItem(2, this.selectedSkillId);
        return skill;
    }

    @Override
    public final Equipment pickItem(boolean autoMode) {
        // This type never uses items.
        return null;
    }
}
