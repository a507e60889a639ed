package com.valroto.fisher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/** 玩家数据：金币、子弹、道具、网炮和已开启的关卡，保存在记录库中 */
public final class Progress {
    private static final String STORE_NAME = "fisher";
    private static Progress instance;
    private int gold = 1000;
    private int bullets = 200;
    private int unlockedMaps = 1;
    private final int[] itemCounts = new int[3];
    /** 1 opened; the first cannon is opened from the start. */
    private final int[] cannonStates = { 1, 0, 0, 0, 0, 0 };

    /** The player's data as it was saved, or a new player's. */
    public static Progress getInstance() {
        if (instance == null) {
            instance = new Progress();
            instance.load();
        }
        return instance;
    }

    public int getGold() {
        return gold;
    }

    public int getBullets() {
        return bullets;
    }

    public int[] getItemCounts() {
        return itemCounts;
    }

    public int[] getCannonStates() {
        return cannonStates;
    }

    public int getUnlockedMaps() {
        return unlockedMaps;
    }

    public boolean openCannon(int i) {
        if (!pay(LevelData.cannonStats[i][2])) {
            return false;
        }
        cannonStates[i] = 1;
        save();
        return true;
    }

    public boolean buyBullets(int i) {
        if (!pay(LevelData.bulletPrices[i])) {
            return false;
        }
        bullets += LevelData.bulletCounts[i];
        save();
        return true;
    }

    public boolean buyItem(int i) {
        if (!pay(LevelData.itemPrices[i])) {
            return false;
        }
        itemCounts[i]++;
        save();
        return true;
    }

    /** Takes one of item i; false when none is left. */
    public boolean consumeItem(int i) {
        if (itemCounts[i] == 0) {
            return false;
        }
        itemCounts[i]--;
        save();
        return true;
    }

    public boolean useItem(int i) {
        return consumeItem(i);
    }

    /**
     * Writes back a round: the maps unlocked (fewer than now change nothing), the bullets spent
     * and the gold.
     */
    public void setStats(int maps, int spentBullets, int gold) {
        unlockedMaps = Math.max(unlockedMaps, maps);
        bullets -= spentBullets;
        this.gold = gold;
        save();
    }

    private boolean pay(int price) {
        if (gold < price) {
            return false;
        }
        gold -= price;
        return true;
    }

    private void load() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                        store.getRecord(1)));
                gold = in.readInt();
                bullets = in.readInt();
                unlockedMaps = in.readInt();
                for (int i = 0; i < itemCounts.length; i++) {
                    itemCounts[i] = in.readInt();
                }
                for (int i = 0; i < cannonStates.length; i++) {
                    cannonStates[i] = in.readInt();
                }
            }
            store.closeRecordStore();
        } catch (IOException e) {
            // a store that cannot be read leaves a new player
        } catch (RecordStoreException e) {
            // a phone that keeps no data leaves a new player
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(gold);
            out.writeInt(bullets);
            out.writeInt(unlockedMaps);
            for (int i = 0; i < itemCounts.length; i++) {
                out.writeInt(itemCounts[i]);
            }
            for (int i = 0; i < cannonStates.length; i++) {
                out.writeInt(cannonStates[i]);
            }
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (IOException e) {
            // not kept: the game goes on with the data in memory
        } catch (RecordStoreException e) {
            // not kept: the game goes on with the data in memory
        }
    }
}
