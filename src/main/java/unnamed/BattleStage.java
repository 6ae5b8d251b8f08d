/*
 * Lays out a battle team and loads an enemy team record. The constructor stores a team id in
 * version, and loadEnemyTeam uses it to find the record in /EnemyTeam.bin, then replaces version
 * with the id stored there. layoutUnits expects units to hold one to five filled entries and picks
 * a slot pattern by that count. It places each body and its three effects, resets finished, pos,
 * turnCount and turnStep, and then computes the average level.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

public final class BattleStage extends Battle
{
    /**
     * Row n-1 lists which rows of the positions array n units take, in unit order. Three units use
     * positions rows 1, 2 and 3. Any other unit count indexes outside the table and throws.
     */
    private static final byte[][] TEAM_SLOTS = new byte[][]
    {
        { 2 },
        { 1, 3 },
        { 1, 2, 3 },
        { 1, 2, 3, 4 },
        { 0, 1, 2, 3, 4 }
    };

    public BattleStage(int teamId)
    {
        // Stored as a short because loadEnemyTeam reads it back as an index into
        // Game.enemyTeamOffsets.
        this.version = (short)teamId;
    }

    @Override
    public final void prepareTurn()
    {
        this.turnStep = 100;
    }

    @Override
    public final void layoutUnits(int[][] positions)
    {
        this.finished = false;
        this.pos = 0;
        this.turnCount = 0;
        byte[] slots = TEAM_SLOTS[this.units.length - 1];

        for (int i = 0; i < this.units.length; ++i)
        {
            this.units[i].playAnimation(0);
            this.units[i].body.posX = positions[slots[i]][0];
            this.units[i].body.posY = positions[slots[i]][1];

            if (this.units.length == 1)
            {
                // A single unit keeps its slot's x but takes its y from BattleScene.attackerSlots row 1.
                this.units[i].body.posY = BattleScene.attackerSlots[1][1];
            }

            // Keeps body.posY at least 25 below the unit's height. For example, height 60 with posY 70
            // moves the body to 85.
            if (this.units[i].height > this.units[i].body.posY - 25)
            {
                this.units[i].body.posY = this.units[i].height + 25;
            }

            this.units[i].centerX = (short)this.units[i].body.posX;
            this.units[i].centerY = (short)this.units[i].body.posY;
            this.units[i].pendingEffect.posX = this.units[i].centerX;
            // The pending effect sits 10 above the unit's top edge. centerY 85 with height 60
            // gives posY 15.
            this.units[i].pendingEffect.posY = this.units[i].centerY - this.units[i].height - 10;
            this.units[i].skillEffect.posX = this.units[i].centerX;
            this.units[i].skillEffect.posY = this.units[i].centerY;
            this.units[i].hitEffect.posX = this.units[i].centerX;
            this.units[i].hitEffect.posY = this.units[i].centerY;

            if (this.units[i].spareFlag)
            {
                this.units[i].body.flipX = true;
            }

            // Units on the right half of the screen face the other way
            if (this.units[i].centerX > 180)
            {
                this.units[i].skillEffect.flipX = true;
                this.units[i].hitEffect.flipX = true;
            }
        }

        // This is the same turnStep value prepareTurn sets, so a freshly laid out battle starts at
        // that step.
        this.turnStep = 100;
        this.averageLevel = this.getAverageLevel();
    }

    public final void loadEnemyTeam()
    {
        DataInputStream input = new DataInputStream(MIDPHelper.openResource("/EnemyTeam.bin"));

        try
        {
            // Skips to this team's record, and the first short read then overwrites the team id
            // held in version.
            input.skip(Game.enemyTeamOffsets[this.version]);
            this.version = input.readShort();
            this.unitCount = input.readShort();
            this.unitIds = new short[this.unitCount];

            for (int i = 0; i < this.unitCount; ++i)
            {
                this.unitIds[i] = input.readShort();
            }

            // Only the array is sized here; its Summon entries are not created.
            this.units = new Summon[this.unitCount];
            input.close();
        }
        catch (IOException e)
        {
            ;
        }
    }

    @Override
    public final Helper getUnit(int i)
    {
        return null;
    }
}
