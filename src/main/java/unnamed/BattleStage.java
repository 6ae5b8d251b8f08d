package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.enhance.MIDPHelper;

/**
 * Battle formation for the enemy team picked by teamId; units are placed from a fixed
 * per-team-size slot layout.
 */
public final class BattleStage extends Battle
{
    /**
     * Row n-1 lists the position indices used by a team of n units, so 1 to 5 units are supported.
     * A lone unit takes the middle slot 2.
     */
    private static final byte[][] TEAM_SLOTS = new byte[][]
    {
        { 2 },
        { 1, 3 },
        { 1, 2, 3 },
        { 1, 2, 3, 4 },
        { 0, 1, 2, 3, 4 }
    };

    /**
     * teamId is kept in version only until loadEnemyTeam uses it as an index into
     * Game.enemyTeamOffsets.
     */
    public BattleStage(int teamId)
    {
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
        // Any other team size falls outside TEAM_SLOTS and throws.
        byte[] slots = TEAM_SLOTS[this.units.length - 1];

        for (int i = 0; i < this.units.length; ++i)
        {
            this.units[i].playAnimation(0);
            this.units[i].anchor.x = positions[slots[i]][0];
            this.units[i].anchor.y = positions[slots[i]][1];

            if (this.units.length == 1)
            {
                // A single unit keeps its slot's x but takes its y from BattleLayout row 1.
                this.units[i].anchor.y = BattleLayout.positions[1][1];
            }

            // Keeps the anchor at least 25 below the unit's y. For example, y 60 with anchor.y 70
            // moves the anchor to 85.
            if ((int)this.units[i].y > this.units[i].anchor.y - 25)
            {
                this.units[i].anchor.y = this.units[i].y + (short)25;
            }

            this.units[i].homeX = (short)this.units[i].anchor.x;
            this.units[i].homeY = (short)this.units[i].anchor.y;
            this.units[i].headPoint.x = (int)this.units[i].homeX;
            this.units[i].headPoint.y = (int)this.units[i].homeY - (int)this.units[i].y - 10;
            this.units[i].effectPoint.x = (int)this.units[i].homeX;
            this.units[i].effectPoint.y = (int)this.units[i].homeY;
            this.units[i].targetPoint.x = (int)this.units[i].homeX;
            this.units[i].targetPoint.y = (int)this.units[i].homeY;

            if (this.units[i].mirrored)
            {
                this.units[i].anchor.flipped = true;
            }

            // Units on the right half of the screen face the other way
            if (this.units[i].homeX > 180)
            {
                this.units[i].effectPoint.flipped = true;
                this.units[i].targetPoint.flipped = true;
            }
        }

        this.turnStep = 100;
        this.averageValue = this.getAverageValue();
    }

    public final void loadEnemyTeam()
    {
        DataInputStream input = new DataInputStream(MIDPHelper.U("/" + "EnemyTeam" + ".bin"));

        try
        {
            input.skip((long)Game.enemyTeamOffsets[this.version]);
            // The record's own short replaces the team index, so a second call would use a
            // different offset.
            this.version = input.readShort();
            this.unitCount = input.readShort();
            this.extraData = new short[this.unitCount];

            for (int i = 0; i < this.unitCount; ++i)
            {
                this.extraData[i] = input.readShort();
            }

            // Only the array is sized here; its Monster entries are not created.
            this.units = new Monster[this.unitCount];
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
