package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class Battle
{
	// Slot indices into the layout coordinates, chosen by the number of units.
	private static final byte[][] layoutTable = new byte[][]{
			{1},
			{0, 2},
			{0, 1, 2},
			{0, 2, 3, 4},
			{0, 1, 2, 3, 4},
	};

	public Helper[] units = null;
	
	public boolean finished;

	
	public short[] extraData = null;
	
	public short unitCount = 0;
	
	public int turnCount = 0;
	
	public int pos = 0;	
	public int turnStep = 1;	
	
	public int averageValue = 0;
	public short version = 0;
		
	public abstract void prepareTurn();
	
    public final int getAverageValue()
	{
		int i = 0;
		
		for (int n = 0; n < units.length; n++)
		{
			i += units[n].value;
		}
	   
	    // Integer division truncates; values 3 and 4 average to 3.
	    return i / units.length;

	}

	public final short countAlive()
	{
		int i = 0;
		
		for (int n = 0; n < units.length; n++)
		{
			if (units[n].alive) 
			{
				i++;
			}
		}
		
		return (short)i;
	}

//	Resets all unit battle stats.
	public final void resetAllUnits()
	{
		// With no units assigned, the player's members are reset instead and unitCount keeps its
		// old value.
		if (units == null)
		{
			for (int n = 0; n < Game.player.memberCount; n++)
			{
				Game.player.members[n].reset();
			}
		} 
		else
		{
			for (int n = 0; n < units.length; n++)
			{
				units[n].reset();
			}
			unitCount = (short)units.length;
		}
	}
	

	
//	Initializes all units; the player's members also get a tenth of their maximum energy.
	public final void initAllUnits()
	{
		if (units == null)
		{
			for (int n = 0; n < Game.player.memberCount; n++)
			{
				Game.player.members[n].init();
				Game.player.members[n].energy = Game.player.members[n].maxEnergy / 10;
			}
		} 
		else
		{
			for (int n = 0; n < units.length; n++)
			{
				units[n].init();
			}

			unitCount = (short)units.length;
		}
	}
	
	public final void takeTurn(Battle enemyBattle, boolean active)
	{
		boolean finished = false;

		
		// While pos stays negative, this call only waits: no unit acts and checkWinner is not
		// called.
		pos += turnStep;
		
		if(pos < 0)
		{
			finished = true;
		} 
		else
		{			
			// Once pos reaches zero it restarts and a new turn is counted.
			pos = 0;			
			turnCount++;

			// A battle already marked finished still counts the turn, but no unit ends or takes
			// it.
			if (this.finished)
			{
				finished = true;
			} 

			else
			{
				//End-of-turn update for every unit.
				for (int n = 0; n < units.length; n++)
				{
					units[n].endTurn();
				}
			}
		}	
		
		if (!finished)
		{		
			//Loops through each action, not each unit; an action is retried while a unit is found for it.
			int[] acts = {22, 18, 2};
			boolean done = false;
			int i = 0;
			while (!done && i < acts.length)
			{
				Helper actor;

				// In active mode the first targetable unit with the action's tag acts; otherwise
				// the subclass chooses through getUnit.
				if (active)
				{
					actor = null;
					for (int n = 0; n < units.length; n++)
					{
						if (!units[n].untargetable && units[n].hasTag(acts[i]))
						{
							actor = units[n];
							break;
						}
					}					
				} 

				else
				{
					actor = getUnit(acts[i]);
				}					
				
				if (actor != null)
				{
					GameMenus.hoverName = actor.name;
					actor.ready = false;	
					
					//Step towards the middle while acting.
					if(actor.x < 180)
					{
						actor.loc.x += 4;
					} 
					else
					{
						actor.loc.x -= 4;
					}
					
					// The actor steps 4 pixels toward x 180 for the action and steps back
					// afterwards, so loc.x ends where it started.
					int eval = actor.act(this, enemyBattle, active);

					if (actor.x < 180)
					{
						actor.loc.x -= 4;
					} 
					else
					{
						actor.loc.x += 4;
					}	

					// A finished battle stops the loop unless bit 4 of battleFlags is set.
					if(this.finished && (BattleScene.battleFlags & 4) == 0)
					{
						done = true;
					}
					
					// An act result of 2 ends this side's actions for the turn.
					if (2 == eval)
					{
						done = true;
					}
				}
				else
				{
					//Move on to the next action.
					active = true;
					i++;
				}

				// Stop once unitCount is 0 or the enemy has no living unit.
				if (unitCount == 0 || enemyBattle.countAlive() == 0)
				{
					done = true;
				}
			} 

			BattleScene.instance.checkWinner();
		} 		
	} 	
	
	//	/ @param   in File to read helper data from.
	public void loadFrom(DataInputStream in)
	{
		try
		{		
			version = in.readShort();			
			unitCount = in.readShort();
			// unitCount read from the stream sets the length of extraData; a failed read is
			// swallowed and leaves the fields partly set.
			extraData = new short[unitCount];
			for(int i = 0; i < unitCount; i++)
			{
				extraData[i] = in.readShort();
			}

		}
		catch (IOException e)
		{
	    }
	}	


	public final void clearTargets(Helper target)
	{
		if (units != null)
		{
			for (int n = 0; n < units.length; n++)
			{
				// Status 38 goes on every unit and 10 frames pass before the lethal pass.
				units[n].addStatus(38);
			}

			GameMenus.redrawFrames(10);
			
			//Deal lethal damage to every unit still alive.
			for (int i = 0; i < units.length; i++)
			{
				if (units[i].alive)
				{
					units[i].damage(-999999999);

					units[i].strike(Game.player, null);
				}
			}
		}
	}
	
	
	//Lays the units out on the battlefield at the given slot coordinates.
	public void layoutUnits(int[][] slotLoc)
	{
		byte[] layouts;

		finished = false;
		pos = 0;
		turnCount = 0;
		
		// units.length must be 1 to 5; its row gives each unit's slot, e.g. 2 units take slots 0
		// and 2.
		layouts = Battle.layoutTable[units.length - 1];
	
		for (int i = 0; i < units.length; i++)
		{
			units[i].setState(0);
		
			units[i].loc.x = slotLoc[layouts[i]][0];
			units[i].loc.y = slotLoc[layouts[i]][1];
		
			if (units.length == 1)
			{
				//Center him
				units[i].loc.y = BattleScene.attackerSlots[1][1];
			}
			// Keeps loc.y at least 25 above floor: with floor 100 and loc.y 110, loc.y becomes
			// 125.
			if (units[i].floor > units[i].loc.y - 25)
			{
				units[i].loc.y = units[i].floor + 25;
			}
			
			units[i].x = (short)units[i].loc.x ;
			units[i].y = (short)units[i].loc.y ;
			
			units[i].shadow.x = units[i].x;
			// The shadow's y is the unit's y minus floor.
			units[i].shadow.y = units[i].y - units[i].floor;
			
			units[i].hitBox.x = units[i].x;
			units[i].hitBox.y = units[i].y;
			
			units[i].bodyBox.x = units[i].x;
			units[i].bodyBox.y = units[i].y;

            if(units[i].facingLeft)
			{
				units[i].loc.flipped = true;
			}
			
			// Units right of x 180 get flipped boxes; takeTurn uses the same 180 split to pick a
			// step direction.
			if(units[i].x > 180)
			{
				units[i].hitBox.flipped = true;
				units[i].bodyBox.flipped = true;
			}
		}
		
		// prepareTurn runs only after every position is set; averageValue is computed last.
		prepareTurn();
		
		averageValue = getAverageValue();
	}

//	Finds helpers of a given tag.
//	@param    tag     ID for group we want to find.
	public final Helper[] findTargets(int tag, Helper except, int len)
	{
		Helper[] targets;
		Vector list;
		
		// The initial capacity of 5 matches the largest layout.
		list = new Vector(5);
		
		//Look for helpers who are of this tag
		for (int i = 0; i < units.length; i++)
		{
			if (units[i].hasTag(tag) && units[i] != except)
			{
				list.addElement(units[i]);
			}
		}
		
		targets = new Helper[list.size()];
		for (int i = 0; i < list.size(); i++)
		{
			targets[i] = (Helper)list.elementAt(i);
		}		

		// Only units with the tag, minus except, are offered; pickTargets decides what to return
		// for len.
		return GameMenus.pickTargets(targets, len, true);
	}

//	Finds a random run of consecutive helpers of a given tag.
//	@param    tag     ID for group we want to find.
	public final Helper[] pickRandomTargets(int tag, Helper except, int len)
	{
		Helper[] targets;
		int start;
		Vector list;
		
		list = new Vector();
		
		//Look for helpers who are of this tag
		for (int i = 0; i < units.length; i++)
		{
			if (units[i] != except && units[i].hasTag(tag))
			{
				list.addElement(units[i]);
			}
		}
		
		//No more targets than were found.
		len = Math.min(len, list.size());

		//Start position.
		start = GameUtil.randomBetween(0, list.size() - len);
		
		//Create the target list
		targets = new Helper[len];
		// start is drawn between 0 and size - len, e.g. 5 found and len 2 give 0 and 3; with none
		// found, an empty array is returned.
		for (int i = 0; i < targets.length; i++)
		{
			targets[i] = (Helper)list.elementAt(start + i);
		}
		
		return targets;
	}

//	/  Finds a specific attacker.
//	@param    action     Action ID we seek.
	public abstract Helper getUnit(int action);

	
	public final void release()
	{
		// Every unit must be non-null; after this call units is null until it is assigned again.
		for (int i = 0; i < units.length; i++)
		{
			units[i].loc.release();
			units[i].hitBox.release();
			units[i].bodyBox.release();
			units[i].shadow.release();
			
			units[i].loc = null;
			units[i].hitBox = null;
			units[i].bodyBox = null;
			units[i].shadow = null;
			units[i] = null;
		}
		
		units = null;
	}
		
}
