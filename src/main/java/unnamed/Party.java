/*
 * Keeps the player side of a battle: gold, item and equipment stacks in parallel id/count arrays,
 * and the hero roster, with static helpers that act on Game.party for shops and item use. Around a
 * battle, layoutUnits clears the reward totals, applyBattleResult adds one defeated summon's gold,
 * drops and experience to them, and settleBattle scales the experience and pays everything out
 * with text boxes. Stacks are capped at MAX_COUNT on adding and leave the arrays when their count
 * drops to zero or below. save and restore write and read one shared binary layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Party extends Battle
{ // 英雄数量
    /**
     * Party members sit in members[0..memberCount); heroes at or past memberCount stay in the
     * array and addMember swaps them into place.
     */
    public int memberCount;
    // 钱数
    public int gold;
    /**
     * itemIds[i] and itemCounts[i] describe one stack; every grow or shrink replaces both arrays
     * together so their lengths stay equal.
     */
    public short[] itemIds;
    public short[] itemCounts;
    /**
     * Same parallel layout as the item arrays, for the equipment list (listType and table 0).
     */
    public short[] equipIds;
    public short[] equipCounts;
    /**
     * KIND_SPECIAL is filtered by getItemsByType and KIND_RARE is selected by getRareItems.
     */
    public static final int KIND_SPECIAL = 3;  
    public static final int KIND_RARE = 4;  

    /**
     * Running gold total for the current battle: zeroed by layoutUnits, grown by
     * applyBattleResult, paid out by settleBattle.
     */
    public short goldReward;
   /**
    * One entry per drop, so an id can repeat; null until the first applyBattleResult after
    * layoutUnits.
    */
   public short[] droppedItems;
    public short[] droppedEquips;
    /**
     * restore sets this to four entries taken from Game.heroes, so members share Hero objects with
     * that table.
     */
    public Hero[] members;
    
    /**
     * Stack cap applied by addItem and addEquip; getItemCount with held false returns the room
     * left under it.
     */
    public static final int MAX_COUNT = 99;

    
      /**
       * Buys or sells count units of item for Game.party and reports it in a message. Selling pays
       * recycleValue each; buying costs price / Game.buyDivisor each, for example price 300,
       * divisor 2 and count 3 cost 450. Returns false only when spendGold cannot pay, before
       * anything is added.
       */
      public static boolean tradeItem(Equipment item, boolean selling, int count) {
         int unitPrice;
         if(selling) {
         unitPrice = item.recycleValue;
         } else {
         // Integer division rounds the unit price down, so price 5 with divisor 2 costs 2.
         unitPrice = item.price / Game.buyDivisor;
         }

         byte listType = item.table;
         Party party = Game.party;
         if(selling) {
         party.addGold(unitPrice * count);
         // Table 0 selects the equipment arrays; any other table goes to the item arrays.
         if(listType == 0) {
          party.removeEquip(item.id, count);
         } else {
          party.removeItem(item.id, count);
         }

         GameMenus.showMessage(Game.graphics, new StringBuffer("售出#1").append(item.name).append("#0").append(count).append("个!|获得#1").append(unitPrice * count).append("#0钱!").toString(), 20);
         } else {
          // spendGold may prompt the player to buy more gold before it gives up.
          if(!party.spendGold(unitPrice * count)) {
             return false;
          }

          if(listType == 0) {
          party.addEquip(item.id, count);
          } else {
                 party.addItem(item.id, count);
          }

          if(BattleScene.inBattle) {
          GameMenus.runBattleFrames(1);
          }

          GameMenus.showMessage(Game.graphics, new StringBuffer("获得#1").append(item.name).append("#0").append(count).append("个!").toString(), 20);
         }

         return true;
      } 

    /**
     * Copies the Vector into an Equipment array in the same order; an empty Vector gives an empty
     * array.
     */
    private static Equipment[] toItemArray(Vector list) {
        Equipment[] items = new Equipment[list.size()];

        for(int i = 0; i < items.length; ++i) {
         items[i] = (Equipment)list.elementAt(i);
        }

      return items;
    }

    /**
     * Slot 2 items act on every party member; other items act on one member the player picks. A
     * cancelled pick returns false with no message, and a dead pick is refused unless item.locked
     * is set. Returns true only when at least one target's useItem succeeded, and then exactly one
     * unit is taken from the item stack.
     */
    public static boolean useItem(Equipment item) {
      boolean used = false;
      Hero[] targets;
      if(item.slot == 2) {
         targets = getMembersCopy();
      } else {
         Hero current = GameMenus.pickPartyMember();
         if(current != null && !item.locked && !current.alive) {
            GameMenus.showMessage(Game.graphics, (new StringBuffer()).append(current.name).append("已经阵亡").toString(), 15);
            return used;
         }

         if(current != null) {
            targets = new Hero[]{current};
         } else {
            targets = null;
         }
      }

      if(targets != null && targets.length > 0) {
         // Values are snapshotted before useItem changes them, so animateRecovery can show before
         // and after.
         int[] oldValues = new int[targets.length];
         int[] oldExtras = new int[targets.length];
         boolean applied = false;

         for(int i = 0; i < targets.length; ++i) {
            oldValues[i] = targets[i].hp;
            oldExtras[i] = targets[i].energy;
            if(targets[i].useItem(Game.party, item)) {
               applied = true;
            }
         }

         // Only the first target's failReason is shown, even when several targets all refused.
         if(!applied) {
            GameMenus.showMessage(Game.graphics, targets[0].failReason, -1);
            return used;
         }

          GameMenus.animateRecovery(targets, oldValues, oldExtras);
          // One unit is used even when the item was applied to the whole party.
          Game.party.removeItem(item.id, 1);
          used = true;
      }

      return used;
   }

    /**
     * Returns a new array holding the first memberCount members; the Hero objects are the ones in
     * Game.party.members.
     */
    public static Hero[] getMembersCopy() {
        Hero[] copy = new Hero[Game.party.memberCount];
    
      for(int i = 0; i < copy.length; ++i) {
         copy[i] = Game.party.members[i];
      }

            return copy;
      }

    /**
     * listType 0 checks equipment and 1 checks items; other list types and ids outside that
     * table's size give false. Equipment counts as owned when any entry of Game.heroes has it
     * equipped, whether or not that hero is in the party, or when the party stock count is above
     * zero.
     */
    public static boolean hasItem(int listType, int id) {
        boolean found = false;
    
            // Passes only for list type 0 with 0 <= id < equipTableSize, or list type 1 with 0 <=
            // id < itemTableSize.
            if((listType == 0 || listType == 1) && (listType != 0 || id >= 0 && id < ItemTable.equipTableSize) && (listType != 1 || id >= 0 && id < ItemTable.itemTableSize)) {
            if(listType == 0) {
                // an item equipped by any hero counts as owned
                for(int i = 0; i < Game.heroes.length; ++i) {
                   if(GameUtil.containsShortValue(id, Game.heroes[i].getEquipIds())) {
                       return true;
                  }
                }

                int slot = GameUtil.indexOfShort(id, Game.party.equipIds);
                if(slot >= 0 && Game.party.equipCounts[slot] > 0) {
                   return true;
                }
            }

            if(listType == 1) {
            int slot = GameUtil.indexOfShort(id, Game.party.itemIds);
            if(slot >= 0 && Game.party.itemCounts[slot] > 0) {
                found = true;
            }
            }
            }
    
            return found;
        }

    /**
     * Gathers party members with locked set, and with aliveOnly also requiring alive, and records
     * their number in unitCount as a side effect. With members A, B, C all kept the result is B,
     * A, C.
     */
    private Hero[] getMembers(boolean aliveOnly) {
        Vector list = new Vector(4);

        for(int i = 0; i < this.memberCount; ++i) {
               if(Game.party.members[i].locked && (!aliveOnly || Game.party.members[i].alive)) {
                    list.addElement(Game.party.members[i]);
               }
        }

        Hero[] result = new Hero[list.size()];

        for(int i = 0; i < list.size(); ++i) {
               result[i] = (Hero)list.elementAt(i);
        }

        this.unitCount = (short)result.length;
        // the first two members swap places
        if(this.unitCount >= 2) {
            Hero first = result[0];
      
           result[0] = result[1];
           result[1] = first;
        }

      return result;
    }

     @Override
     public final void prepareTurn() {
        Hero[] active = this.getMembers(false);
        if(active.length != 0) {
         this.turnStep = 0;
          for(int i = 0; i < active.length; ++i) {
            this.turnStep += active[i].attackBonus;
         }

            this.turnStep /= active.length;
            }
        }

      @Override
      public final void loadFrom(DataInputStream stream) {
         super.loadFrom(stream);

         try {
               stream.readShort();
               int length = stream.readShort();
                stream.skip(length * 2);

            length = stream.readShort();
            stream.skip(length * 2); 
            this.itemIds = GameUtil.copyShorts(Game.startItemIds);
            this.itemCounts = GameUtil.copyShorts(Game.startItemCounts);
            
            length = stream.readShort();
            stream.skip(length * 2);
            length = stream.readShort();
            stream.skip(length * 2);

            this.equipIds = GameUtil.copyShorts(Game.startEquipIds);
            this.equipCounts = GameUtil.copyShorts(Game.startEquipCounts);
            this.memberCount = 1;
         } catch (IOException e) {
         }

      }

    /**
     * Adds one defeated summon's rewards to the running battle totals, which stay until
     * layoutUnits clears them. Each itemDropIds[i] and equipDropIds[i] drops when the random roll
     * is below itemDropRates[i] or equipDropRates[i].
     */
    public final void applyBattleResult(Summon summon, Hero hero) {
        // A null list starts empty so the new drops can be appended to it.
        if(this.droppedItems == null) {
         this.droppedItems = new short[0];
      }

      // Sized for the case where every possible drop happens, then trimmed below to the kept
      // count. With 2 earlier drops and 3 possible, of which 1 happens, the buffer holds 5 and the
      // new list holds 3.
      short[] drops = new short[this.droppedItems.length + summon.itemDropIds.length];
      GameUtil.arraycopy(this.droppedItems, 0, drops, 0, this.droppedItems.length);
      short dropCount = 0;
      

        int i;

        for(i = 0; i < summon.itemDropIds.length; ++i) {
         if(GameUtil.randomUpTo(99) < summon.itemDropRates[i]) {
            drops[this.droppedItems.length + dropCount] = summon.itemDropIds[i];
            ++dropCount;
         }
      }  

      this.droppedItems = new short[this.droppedItems.length + dropCount];
      GameUtil.arraycopy(drops, 0, this.droppedItems, 0, this.droppedItems.length);
        if(this.droppedEquips == null) {
         this.droppedEquips = new short[0];
      }
      
        drops = new short[this.droppedEquips.length + summon.equipDropIds.length];
      GameUtil.arraycopy(this.droppedEquips, 0, drops, 0, this.droppedEquips.length);
      dropCount = 0;

      for(i = 0; i < summon.equipDropIds.length; ++i) {
         if(GameUtil.randomUpTo(99) < summon.equipDropRates[i]) {
            drops[this.droppedEquips.length + dropCount] = summon.equipDropIds[i];
            ++dropCount;
         }
      }

      this.droppedEquips = new short[this.droppedEquips.length + dropCount];
      GameUtil.arraycopy(drops, 0, this.droppedEquips, 0, this.droppedEquips.length);

      // gold shrinks when the party outlevels the enemy
      int gain = summon.goldReward;
      // Example: goldReward 100, averageLevel 12, level 10, penaltyPercent 20 gives 100 -
      // 100*2*20/100 = 60, which is then multiplied by goldRate.
      if(this.averageLevel > summon.level) {
            gain -= summon.goldReward * (this.averageLevel - summon.level) * Game.penaltyPercent / 100;
      }

      // Adds to the total from earlier summons in this battle; the sum is cut to a short.
      this.goldReward = (short)(gain * Game.goldRate + this.goldReward);
        // Only living members share the split, and this call also updates unitCount.
        Hero[] alive = this.getMembers(true);
        gain = summon.expReward * Game.expMultiplier;
      
        // the given hero takes a share before the rest is split
        if(hero != null) {
            // Example: expReward 10, expRate 3 gives 30. With leaderShare 40 the hero gets 12, and
            // the other 18 are split over 3 living members as 6 each. A hero who is alive gets
            // both the share and a split.
            int share = Game.leaderShare * gain / 100;
            hero.battleExp += share;
            gain -= share;
        }

         // Integer division drops any remainder, so 18 split over 4 gives 4 each and 2 are lost.
         gain /= alive.length;

        for(i = 0; i < alive.length; ++i) {
            alive[i].battleExp += gain;
      }

   }

    /**
     * Subtracts amount from the first stack with this id; an absent id changes nothing. When the
     * count reaches zero or below, later entries shift down one place and both arrays shrink by
     * one, so the remaining stacks keep their order.
     */
    public final void removeEquip(short id, int amount) {
       for(int i = 0; i < this.equipIds.length; ++i) {
              if(id == this.equipIds[i]) {
            this.equipCounts[i] -= amount;

                 if(this.equipCounts[i] <= 0) {
                // Reuses i so the shift starts at the emptied slot; the last slot then holds a
                // duplicate that the copy below drops.
                for(; i < this.equipIds.length - 1; ++i) {
                  this.equipIds[i] = this.equipIds[i + 1];
                  this.equipCounts[i] = this.equipCounts[i + 1];
                 }
               
               short[] ids = new short[this.equipIds.length - 1];
               short[] counts = new short[ids.length];
               GameUtil.arraycopy(this.equipCounts, 0, counts, 0, counts.length);
               GameUtil.arraycopy(this.equipIds, 0, ids, 0, ids.length);
              
            this.equipCounts = counts;
            this.equipIds = ids;

                }

               break;
         }
      }
    }

    @Override
    public final void layoutUnits(int[][] layout) {
        super.layoutUnits(layout);
        this.goldReward = 0;
        this.droppedItems = null;
        this.droppedEquips = null;
    }

    /**
     * Items whose kind is in kinds, with amount set to the stack count. KIND_SPECIAL is
     * skipped unless includeSpecial is set.
     */
    public final Equipment[] getItemsByType(int[] kinds, boolean flag, boolean includeSpecial) {
       Vector found = new Vector();

       for(int i = 0; i < this.itemIds.length; ++i) {
            // Stacks are read from item table 1, unlike getItemsByKind, which reads the equipment
            // list.
            Equipment item = ItemTable.buildItem(1, this.itemIds[i]);
            if(includeSpecial || item.kind != KIND_SPECIAL) {
               item.amount = this.itemCounts[i];
               // A kind is kept only if it appears somewhere in kinds.
               if(GameUtil.indexOfInt(item.kind, kinds) >= 0) {
                  found.addElement(item);
               }
            }
       }
        return toItemArray(found);
    }

    /**
     * Searches the equipment ids, not the item ids; hasItem treats an index of 0 or more from
     * indexOfShort as found.
     */
    public final int findItemSlot(int id) {
        return GameUtil.indexOfShort(id, this.equipIds);
    }

    /**
     * No limit is applied, and a negative amount lowers the gold.
     */
    public final void addGold(int amount) {
        this.gold += amount;
      }

    /**
     * When gold is short this shows a message, then keeps offering purchases until the gold is
     * enough or the player refuses or the purchase fails. Gold is taken only if it covers amount
     * at the end, and only then is true returned. flagQ is cleared during the prompts and set true
     * on every path out.
     */
    public final boolean spendGold(int amount) {
        boolean paid = false;
        if(this.gold < amount) {
            GameMenus.showMessage(Game.graphics, "您的金钱不足!", 10);
        }

        // repeat while the gold is short and the purchase goes through
        while(this.gold < amount) {
            GameMenus.flagQ = false;
            if(!Game.askPurchase() || !Game.purchase(2)) {
                break;
            }

            if(this.gold < amount) {
                GameMenus.showInfo("金钱还是不足");
            }
        }

        if(this.gold >= amount) {
            this.gold -= amount;
            paid = true;
        }

        GameMenus.flagQ = true;
        return paid;
    }

    /**
     * listType 0 reads equipment and 1 reads items; any other list type, or an absent id, counts
     * as 0. With held true the stack count is returned, otherwise the room left: 95 held gives 4,
     * and an absent id gives 99.
     */
    public final int getItemCount(int id, int listType, boolean held) {
        int count = 0;
        int result;
        int i;
        switch(listType) {
         case 0:
            for(i = 0; i < this.equipIds.length; ++i) {
               if(id == this.equipIds[i]) {
                  count = this.equipCounts[i];
                  break;
               }
            }
            break;
         case 1:
            i = 0;

            // The same linear search as the equipment case, stopping at the first matching id.
            while(true) {
               if(i < this.itemIds.length) {
                  if(id != this.itemIds[i]) {
                     ++i;
                     continue;
                  }

                  count = this.itemCounts[i];
               }
               break;
            }
            break;
                        }

         // otherwise the room left up to the limit
         result = count;
         if(!held) {
            result = MAX_COUNT - count;
        }

      return result;
        }

    /**
     * Finds the party slot whose job equals heroId and clears that hero's inParty flag even when
     * no slot matches. A found member moves to the last party slot while later members shift up,
     * then memberCount drops and the units are reset. Members A, B, C with A removed become B, C,
     * A with a count of 2.
     */
    public final void removeMember(short heroId) {
      int slot;
      for(slot = 0; slot < this.memberCount; ++slot) {
         if(this.members[slot].job == heroId) {
            break;
         }
      }

      if(slot >= this.memberCount) {
        slot = -1;
      }

      Game.heroes[heroId].inParty = false;
      if(slot >= 0) {
         Hero removed = this.members[slot];

         for(int i = slot; i < this.memberCount - 1; ++i) {
            this.members[i] = this.members[i + 1];
         }

         this.members[this.memberCount - 1] = removed;
        --this.memberCount;
            this.resetAllUnits();
      }

   }

    /**
     * Items whose kind matches any entry in kinds, with amount set to the stack count.
     */
    public final Equipment[] getItemsByKind(int[] kinds) {
        Vector found = new Vector();

        for(int i = 0; i < this.equipIds.length; ++i) {
         // Builds from table 0, so this lists equipment stacks, unlike getItemsByType, which lists
         // items.
         Equipment item = ItemTable.buildItem(0, this.equipIds[i]);
         item.amount = this.equipCounts[i];

         for(int k = 0; k < kinds.length; ++k) {
            if(kinds[k] == item.kind) {
               found.addElement(item);
               break;
            }
         }
        }

        return toItemArray(found);
    }

     /**
      * Does nothing when the hero is already among the first memberCount slots. The hero gets
      * locked only when fewer than three members with locked set are present. The hero is swapped
      * into slot memberCount, memberCount grows, and the party is sorted by job. Needs memberCount
      * below members.length so that members[memberCount] exists.
      */
     public final void addMember(int id) {
        int i;
        for(i = 0; i < this.memberCount; ++i) {
           if(this.members[i].job == id) {
            return;
         }
        }
    
        if(this.getMembers(false).length < 3) {
         Game.heroes[id].locked = true;
        } else {
            Game.heroes[id].locked = false;
        }
    
        Game.heroes[id].inParty = true;
        Game.heroes[id].joined = true;

         // move the hero to the first free slot
         if(id != this.members[this.memberCount].job) {
            for(i = this.memberCount; i < this.members.length; ++i) {
               if(id == this.members[i].job) {
                // From here id holds the slot where the hero was found, which the swap below uses.
                id = (byte)i;
                  break;
               }
            }
    
              Hero swapped = this.members[this.memberCount];
              this.members[this.memberCount] = this.members[id];
              this.members[id] = swapped;
         }
    
        ++this.memberCount;
    
          // keep the members ordered by hero id
          for(i = 0; i < this.memberCount; ++i) {
            // Bubble sort on job over the party slots only; jobs 3, 1, 2 become 1, 2, 3.
            for(int k = this.memberCount - 1; k > i; --k) {
               if(this.members[k].job < this.members[k - 1].job) {
               Hero swapped = this.members[k];
               this.members[k] = this.members[k - 1];
               this.members[k - 1] = swapped;
               }
               }
        }
         }

        /**
         * Rebuilds units from getMembers(false), which also sets unitCount, and selects slot 1
         * when there are at least two units, otherwise slot 0.
         */
        public final void refreshMembers(){
            this.units = this.getMembers(false);

        if(this.units.length >= 2) {
         GameMenus.setSelectedSlot(1);
      } else {
         GameMenus.setSelectedSlot(0);
        }
    }

     /**
      * Returns null without prompting when no unit that has not acted this turn can act with the type (so the side's turn ends). It also returns
      * null if the pick is cancelled or empty.
      */
     @Override
     public final Helper getUnit(int type) {
        Vector found = new Vector(3);

        for(int i = 0; i < this.units.length; ++i) {
           // A unit is a candidate only if it has not acted and canActWith accepts the type.
           if(!this.units[i].acted && this.units[i].canActWith(type)) {
            found.addElement(this.units[i]);
            }
        }

        Helper[] candidates = new Helper[found.size()];

        for(int i = 0; i < found.size(); ++i) {
           candidates[i] = (Helper)found.elementAt(i);
        }

        Helper chosen;
        if(found.size() <= 0) {
            chosen = null;
        } else {
            GameMenus.setCurrentName("选择出手人物");
            // Asks for exactly one pick; only the first element of the result is used.
            Helper[] picked = GameMenus.pickTargets(candidates, 1, false);
            if(picked == null) {
                chosen = null;
            } else if(picked.length > 0) {
            chosen = picked[0];
            } else {
                chosen = null;
            }
        }

        return chosen;
    }

    /**
     * Layout: item count, then id/count shorts; equipment count, then id/count shorts; gold as an
     * int; memberCount as a byte; one heroId byte for every slot; then each hero's own data.
     * restore reads in this same order. An IOException is ignored and can leave the stream partly
     * written.
     */
    public final void save(DataOutputStream out) {
        try {
         out.writeShort(this.itemIds.length);

         int i;
         for(i = 0; i < this.itemIds.length; ++i) {
            out.writeShort(this.itemIds[i]);
            out.writeShort(this.itemCounts[i]);
         }

         out.writeShort(this.equipIds.length);
         for(i = 0; i < this.equipIds.length; ++i){
            out.writeShort(this.equipIds[i]);
            out.writeShort(this.equipCounts[i]);
         }

         out.writeInt(this.gold);
         // Only memberCount is limited to a byte here; the following loops cover every slot in
         // members.
         out.writeByte(this.memberCount);

         // restore reads exactly four hero ids, so members needs four entries for the layouts to
         // line up.
         for(i = 0; i < this.members.length; ++i) {
            // job is stored as the hero id; restore uses it to index Game.heroes.
            out.writeByte(this.members[i].job);
         }

         for(i = 0; i < this.members.length; ++i) {
            this.members[i].save(out);
         }

        } catch (IOException e) {
        }
    }

     public final int getGold() {
        return this.gold;
    }

    /**
     * Works on living members only: their battleExp is scaled, listed, added through gainExp and
     * zeroed. Gold and drops are then paid out, and the reward box is shown only when something
     * was gained. goldReward and the drop lists stay set afterwards until layoutUnits clears them.
     */
    public final void settleBattle() {
        if(this.droppedEquips == null) {
         this.droppedEquips = new short[0];
      }

        if(this.droppedItems == null) {
         this.droppedItems = new short[0];
      }

      Hero[] winners = this.getMembers(true);
      StringBuffer expText = new StringBuffer();

      int i;
      // no experience at the level cap, less at high levels
      for(i = 0; i < winners.length; ++i) {
         // Nothing at the last table level with the final expPoints, half from level 60, and 70%
         // from level 35. For example, 100 becomes 70.
         if(winners[i].level >= Game.levelExp.length - 1 && winners[i].expPoints == Game.levelExp[Game.levelExp.length - 1]) {
               winners[i].battleExp = 0;
         } else if(winners[i].level >= 60) {
            winners[i].battleExp /= 2;
         } else if(winners[i].level >= 35) {
          winners[i].battleExp = winners[i].battleExp * 7 / 10;
      }
         
         expText.append(winners[i].name);
        expText.append("获得:");
        expText.append(winners[i].battleExp);
        expText.append('|');
     }

         GameMenus.showTextBox(Game.graphics, "战斗获得经验", expText.toString());
         GameMenus.runBattleFrames(1);
    
          for(i = 0; i < winners.length; ++i) {
              winners[i].gainExp(winners[i].battleExp);
              winners[i].battleExp = 0;
      }
    
        StringBuffer rewardText = new StringBuffer();
        // A negative total, such as goldReward 100 with a level gap of 6 and penaltyPercent 20
        // giving 100 - 120 = -20, is raised to 1 gold.
        if(this.goldReward < 0) {
         this.goldReward = 1;
      }

        if(this.goldReward > 0) {
         this.gold += this.goldReward;
        rewardText.append("获得金钱:");
        rewardText.append(this.goldReward);
        rewardText.append('|');
        }
    
        short[] sorted = GameUtil.sortShorts(this.droppedEquips, false);
        short[] distinct = GameUtil.sortShorts(this.droppedEquips, true);
        // counts[k] ends as the number of entries in sorted equal to distinct[k]; drops 5, 2, 5
        // with distinct 2, 5 give counts 1 and 2.
        short[] counts = new short[distinct.length];

        int j;
        int k;
        for(j = 0; j < sorted.length; ++j) {
         for(k = 0; k < distinct.length; ++k) {
            if(sorted[j] == distinct[k]) {
               ++counts[k];
            }
         }
        }

        for(i = 0; i < distinct.length; ++i) {
        rewardText.append("获得:");
        // Column 0 of the equipment strings is the name shown in the reward text.
        rewardText.append(ItemTable.equipStrings[distinct[i]][0]);
        rewardText.append('X');
        rewardText.append(counts[i]);
        rewardText.append('|');
        // Adding each id once with its count lets addEquip clamp the whole stack to MAX_COUNT in
        // one step.
        this.addEquip(distinct[i], counts[i]);
        }

        sorted = GameUtil.sortShorts(this.droppedItems, false);
        distinct = GameUtil.sortShorts(this.droppedItems, true);
        counts = new short[distinct.length];

        for(j = 0; j < sorted.length; ++j) {
        for(k = 0; k < distinct.length; ++k) {
            if(sorted[j] == distinct[k]) {
                ++counts[k];
               }
            }
            }
            
            for(i = 0; i < distinct.length; ++i) {
            rewardText.append("获得:");
            rewardText.append(ItemTable.itemStrings[distinct[i]][0]);
            rewardText.append('X');
            rewardText.append(counts[i]);
            rewardText.append('|');
            // addItem may also set an unlock bit when the item creates a new stack.
            this.addItem(distinct[i], counts[i]);
        }

         if(rewardText.length() > 0) {
         GameMenus.showTextBox(Game.graphics, "战斗奖励", rewardText.toString());
        }

        GameMenus.runBattleFrames(1);
    }

    /**
     * Lists every entry of the equipment table whose kind is KIND_RARE, whether or not the party
     * owns it.
     */
    public final Equipment[] getRareItems() {
        Vector found = new Vector();
        System.out.println((new StringBuffer()).append("ARM_COUNT= ").append(ItemTable.equipTableSize).toString());

        for(int i = 0; i < ItemTable.equipTableSize; ++i) {
           System.out.println((new StringBuffer()).append("i = ").append(i).toString());
         Equipment item = ItemTable.buildItem(0, i);
           if(item.kind == KIND_RARE) {
            found.addElement(item);
            }
        }

        return toItemArray(found);
    }

   /**
    * Reads the layout that save writes: item stacks, equipment stacks, gold, memberCount, four
    * hero-id bytes, then each hero's state. Members become the Game.heroes entries at those ids
    * and load their state in place. An IOException leaves every field replaced before the failure
    * as it was read.
    */
   public final void restore(DataInputStream in) {
        try {
        int length = in.readShort();
         this.itemIds = new short[length];
         this.itemCounts = new short[this.itemIds.length];

         int i;
         for(i = 0; i < this.itemIds.length; ++i) {
         this.itemIds[i] = in.readShort();
         this.itemCounts[i] = in.readShort();
         }

         length = in.readShort();
         this.equipIds = new short[length];
         this.equipCounts = new short[this.equipIds.length];

           for(i = 0; i < this.equipIds.length; ++i) {
         this.equipIds[i] = in.readShort();
         this.equipCounts[i] = in.readShort();
         }

         this.gold = in.readInt();
         this.memberCount = in.readByte();
         // Four ids are always read, which matches save only when members has four entries.
         short[] heroIds = new short[4];

         for(i = 0; i < heroIds.length; ++i) {
            heroIds[i] = in.readByte();
         }

         this.members = new Hero[4];

         for(i = 0; i < this.members.length; ++i) {
          this.members[i] = Game.heroes[heroIds[i]];
          this.members[i].loadState(in);
         }
        } catch (IOException e) {
        }

    }

     /**
      * Amounts of 0 or less are ignored. An existing stack grows and is clamped to 0 to MAX_COUNT,
      * so 95 plus 10 gives 99; otherwise a new stack is added at the end with its own clamped
      * count. Unlike addEquip, a negative id is not rejected.
      */
     public final void addItem(int id, int amount) {
        if(amount > 0) {
        int i;
        for(i = 0; i < this.itemIds.length; ++i) {
            if(id == this.itemIds[i]) {
               this.itemCounts[i] += amount;
               this.itemCounts[i] = (short)GameUtil.clamp(this.itemCounts[i], 0, MAX_COUNT);
               return;
        }
        
        }
    
        short[] ids = new short[this.itemIds.length + 1];

        short[] counts = new short[ids.length];

         GameUtil.arraycopy(this.itemCounts, 0, counts, 0, this.itemCounts.length);

         counts[ids.length - 1] = (short)amount;

         counts[ids.length - 1] = (short)GameUtil.clamp(counts[ids.length - 1], 0, MAX_COUNT);

           GameUtil.arraycopy(this.itemIds, 0, ids, 0, this.itemIds.length);
            ids[ids.length - 1] = (short)id;
            this.itemIds = ids;
            this.itemCounts = counts;
    
            // ids 70 to 77 each set an unlock bit
            if(id >= 70 && id <= 77 && amount>0) {
                short bit = (short)(id - 70);
            
           if((Game.unlockFlags & 1 << bit) == 0) {
               Game.unlockFlags |= 1 << bit;
         }
        }
    
        }
    }
  
    /**
     * Same removal rule as removeEquip, applied to the item list.
     */
    public final void removeItem(int id, int amount) {
        for(int i = 0; i < this.itemIds.length; ++i) {
         if(id == this.itemIds[i]) {
            this.itemCounts[i] -= amount;
               if(this.itemCounts[i] <= 0) {
                  for(; i < this.itemIds.length - 1; ++i) {
                  this.itemIds[i] = this.itemIds[i + 1];
                  this.itemCounts[i] = this.itemCounts[i + 1];
                  }

             // The shift has already moved the emptied stack's neighbours down, so copying the
             // first length - 1 entries drops only the duplicate at the end.
             short[] ids = new short[this.itemIds.length - 1];
             short[] counts = new short[ids.length];
             GameUtil.arraycopy(this.itemCounts, 0, counts, 0, counts.length);
             GameUtil.arraycopy(this.itemIds, 0, ids, 0, ids.length);
              this.itemCounts = counts;
              this.itemIds = ids;
            }

            break;
         }
      }
   }

    /**
     * Ignores non-positive amounts and negative ids. Otherwise it stacks like addItem but sets
     * no unlock bits.
     */
    public final void addEquip(int id, int amount) {
        if(amount > 0) {
         if(id < 0) {
              return;
        }
    
        for(int i = 0; i < this.equipIds.length; ++i) {
             if(id == this.equipIds[i]) {

            this.equipCounts[i] += amount;
            this.equipCounts[i] = (short)GameUtil.clamp(this.equipCounts[i], 0, MAX_COUNT);
            return;
         }
        }
    
        // Reached only when no stack has this id; the new stack goes at the end of both arrays.
        short[] ids = new short[this.equipIds.length + 1];
        
        short[] counts = new short[ids.length];

        GameUtil.arraycopy(this.equipCounts, 0, counts, 0, this.equipCounts.length);

        counts[ids.length - 1] = (short)amount;
         counts[ids.length - 1] = (short)GameUtil.clamp(counts[ids.length - 1], 0, MAX_COUNT);
         GameUtil.arraycopy(this.equipIds, 0, ids, 0, this.equipIds.length);
         ids[ids.length - 1] = (short)id;
    
        this.equipIds = ids;
        this.equipCounts = counts;

        }
    }

    /**
     * The same lookup as getItemCount with held true, with the arguments in the other order; any
     * list type other than 0 or 1 gives 0.
     */
    public final int getItemAmount(int listType, int id) {
        short amount = 0;
        int i;
        if(listType == 0) {
         for(i = 0; i < this.equipIds.length; ++i) {
            if(this.equipIds[i] == id) {
               amount = this.equipCounts[i];
               break;
            }
         }
        } else if(listType == 1) {
         for(i = 0; i < this.itemIds.length; ++i) {
                  if(this.itemIds[i] == id) {
                     amount = this.itemCounts[i];
                     break;
                  }
               }
        }

       return amount;
    }

}
