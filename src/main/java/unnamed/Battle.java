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

	
	public short[] unitIds = null;
	
	public short unitCount = 0;
	
	public int turnCount = 0;
	
	public int pos = 0;	
	public int turnStep = 1;	
	
	public int averageLevel = 0;
	public short version = 0;
		
	public abstract void prepareTurn();
	
    public final int getAverageLevel()
	{
		int i = 0;
		
		for (int n = 0; n < units.length; n++)
		{
			i += units[n].level;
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
			for (int n = 0; n < Game.party.memberCount; n++)
			{
				Game.party.members[n].onTurnEnd();
			}
		} 
		else
		{
			for (int n = 0; n < units.length; n++)
			{
				units[n].onTurnEnd();
			}
			unitCount = (short)units.length;
		}
	}
	

	
//	Initializes all units; the player's members also get a tenth of their maximum energy.
	public final void initAllUnits()
	{
		if (units == null)
		{
			for (int n = 0; n < Game.party.memberCount; n++)
			{
				Game.party.members[n].onTurnReset();
				Game.party.members[n].energy = Game.party.members[n].maxEnergy / 10;
			}
		} 
		else
		{
			for (int n = 0; n < units.length; n++)
			{
				units[n].onTurnReset();
			}

			unitCount = (short)units.length;
		}
	}
	
	public final void takeTurn(Battle enemyBattle, boolean isAuto)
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
					units[n].tickEquips();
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

				// In auto mode the first targetable unit with the action's tag acts; otherwise
				// the subclass chooses through getUnit.
				if (isAuto)
				{
					actor = null;
					for (int n = 0; n < units.length; n++)
					{
						if (!units[n].acted && units[n].canActWith(acts[i]))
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
					actor.effectShown = false;	
					
					//Step towards the middle while acting.
					if(actor.centerX < 180)
					{
						actor.body.posX += 4;
					} 
					else
					{
						actor.body.posX -= 4;
					}
					
					// The actor steps 4 pixels toward x 180 for the action and steps back
					// afterwards, so body.posX ends where it started.
					int eval = actor.performTurn(this, enemyBattle, isAuto);

					if (actor.centerX < 180)
					{
						actor.body.posX -= 4;
					} 
					else
					{
						actor.body.posX += 4;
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
					isAuto = true;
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
			// unitCount read from the stream sets the length of unitIds; a failed read is
			// swallowed and leaves the fields partly set.
			unitIds = new short[unitCount];
			for(int i = 0; i < unitCount; i++)
			{
				unitIds[i] = in.readShort();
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
				units[n].playHitEffect(38);
			}

			GameMenus.redrawFrames(10);
			
			//Deal lethal damage to every unit still alive.
			for (int i = 0; i < units.length; i++)
			{
				if (units[i].alive)
				{
					units[i].changeHp(-999999999);

					units[i].onUpdate(Game.party, null);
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
			units[i].playAnimation(0);
		
			units[i].body.posX = slotLoc[layouts[i]][0];
			units[i].body.posY = slotLoc[layouts[i]][1];
		
			if (units.length == 1)
			{
				//Center him
				units[i].body.posY = BattleScene.attackerSlots[1][1];
			}
			// Keeps body.posY at least 25 above height: with height 100 and posY 110, posY becomes
			// 125.
			if (units[i].height > units[i].body.posY - 25)
			{
				units[i].body.posY = units[i].height + 25;
			}
			
			units[i].centerX = (short)units[i].body.posX ;
			units[i].centerY = (short)units[i].body.posY ;
			
			units[i].pendingEffect.posX = units[i].centerX;
			// The pending effect's y is the unit's centerY minus height.
			units[i].pendingEffect.posY = units[i].centerY - units[i].height;
			
			units[i].skillEffect.posX = units[i].centerX;
			units[i].skillEffect.posY = units[i].centerY;
			
			units[i].hitEffect.posX = units[i].centerX;
			units[i].hitEffect.posY = units[i].centerY;

            if(units[i].spareFlag)
			{
				units[i].body.flipX = true;
			}
			
			// Units right of x 180 get flipped boxes; takeTurn uses the same 180 split to pick a
			// step direction.
			if(units[i].centerX > 180)
			{
				units[i].skillEffect.flipX = true;
				units[i].hitEffect.flipX = true;
			}
		}
		
		// prepareTurn runs only after every position is set; averageLevel is computed last.
		prepareTurn();
		
		averageLevel = getAverageLevel();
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
			if (units[i].canActWith(tag) && units[i] != except)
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
			if (units[i] != except && units[i].canActWith(tag))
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
			units[i].body.release();
			units[i].skillEffect.release();
			units[i].hitEffect.release();
			units[i].pendingEffect.release();
			
			units[i].body = null;
			units[i].skillEffect = null;
			units[i].hitEffect = null;
			units[i].pendingEffect = null;
			units[i] = null;
		}
		
		units = null;
	}
		
}
