/*
 * Holds arcade-mode progress: whether a match is stored, the stage and its four stage scores, the
 * player and CPU characters, the last match result, per-character clear marks and seven unlock
 * flags. The constructor calls reset, so a new object equals a reset one. read and write use the
 * same string keys field for field, so a written object reads back to the same values. finished,
 * clearedFlag and locked are not among those keys and keep their in-memory values across read.
 */
package jp.pelbetia.onsen_mahjong_r;

import jp.obverel.DataReader;
import jp.obverel.DataSerializable;
import jp.obverel.DataWriter;

// Saved progress of the arcade mode, stored by key.
public class GameProgress implements DataSerializable
{
    // true if the game progress exists.
    private boolean exists;
    /**
     * GameController2 reloads a stored round when this is true and starts a new game otherwise.
     */
    private boolean finished;
    /**
     * Seven unlock flags, indexed 0..6; reset turns all of them on.
     */
    private boolean activityUnlocked[] = new boolean[7];
    private boolean beginning;
    /**
     * 0 after reset; GameController2 stores 1 for a first-place finish and 2 otherwise.
     */
    private int matchResult;
    private boolean clearedFlag;
    // The stage of Arcade mode.
    private int stage;
    /**
     * reset does not touch it, so it stays false on a new object until setLocked changes it.
     */
    private boolean locked;
    // The clear state of each player character in arcade.
    private boolean clearState[] = new boolean[7];
    // The scores of each stage of arcade.
    private int scores[] = new int[4];
    // The player character in arcade.
    private int arcadePlayerChara;
    // The cpu character in arcade.
    private int arcadeCpuChara;

    public GameProgress()
    {
        reset();
    }
    public void reset()
    {
        // locked is the one field reset leaves alone; every other field, persisted or not, gets
        // its starting value here.
        exists = false;
        activityUnlocked[0] = true;
        activityUnlocked[1] = true;
        activityUnlocked[2] = true;
        activityUnlocked[3] = true;
        activityUnlocked[4] = true;
        activityUnlocked[5] = true;
        activityUnlocked[6] = true;
        beginning = true;
        clearState[0] = false;
        clearState[1] = false;
        clearState[2] = false;
        clearState[3] = false;
        clearState[4] = false;
        clearState[5] = false;
        clearState[6] = false;
        matchResult = 0;
        stage = 0;
        scores[0] = 0;
        scores[1] = 0;
        scores[2] = 0;
        scores[3] = 0;
        clearedFlag = false;
        arcadePlayerChara = 0;
        // Player and CPU start as different characters, 0 and 1.
        arcadeCpuChara = 1;
        finished = false;
    }
    public void setStage(int stage)
    {
        this.stage = stage;
    }

    public void setScore(int index, int score)
    {
        // index is 0..3, one slot per arcade stage; GameController2 passes the stage minus one.
        scores[index] = score;
    }

    public void setActivityUnlocked(int index, boolean unlocked)
    {
        // index is 0..6; any other value throws ArrayIndexOutOfBoundsException.
        activityUnlocked[index] = unlocked;
    }

    @Override
    public void read(DataReader reader)
    {
        // The keys here must match write's exactly; a key renamed in only one of the two methods
        // loses that field on the next load.
        exists = reader.readBoolean("isExist");
        activityUnlocked[0] = reader.readBoolean("Activity_0");
        activityUnlocked[1] = reader.readBoolean("Activity_1");
        activityUnlocked[2] = reader.readBoolean("Activity_2");
        activityUnlocked[3] = reader.readBoolean("Activity_3");
        activityUnlocked[4] = reader.readBoolean("Activity_4");
        activityUnlocked[5] = reader.readBoolean("Activity_5");
        activityUnlocked[6] = reader.readBoolean("Activity_6");
        beginning = reader.readBoolean("Beginning");
        clearState[0] = reader.readBoolean("ClearState_0");
        clearState[1] = reader.readBoolean("ClearState_1");
        clearState[2] = reader.readBoolean("ClearState_2");
        clearState[3] = reader.readBoolean("ClearState_3");
        clearState[4] = reader.readBoolean("ClearState_4");
        clearState[5] = reader.readBoolean("ClearState_5");
        clearState[6] = reader.readBoolean("ClearState_6");
        matchResult = reader.readIntKey("Syohai");
        stage = reader.readIntKey("Stage");
        scores[0] = reader.readIntKey("Tensu_0");
        scores[1] = reader.readIntKey("Tensu_1");
        scores[2] = reader.readIntKey("Tensu_2");
        scores[3] = reader.readIntKey("Tensu_3");
        arcadePlayerChara = reader.readIntKey("ArcadePlayerChara");
        arcadeCpuChara = reader.readIntKey("ArcadeCpuChara");
    }

    @Override
    public void write(DataWriter writer)
    {
        // Adding a persisted field means adding its key both here and in read.
        writer.writeBoolKey("isExist", exists);
        writer.writeBoolKey("Activity_0", activityUnlocked[0]);
        writer.writeBoolKey("Activity_1", activityUnlocked[1]);
        writer.writeBoolKey("Activity_2", activityUnlocked[2]);
        writer.writeBoolKey("Activity_3", activityUnlocked[3]);
        writer.writeBoolKey("Activity_4", activityUnlocked[4]);
        writer.writeBoolKey("Activity_5", activityUnlocked[5]);
        writer.writeBoolKey("Activity_6", activityUnlocked[6]);
        writer.writeBoolKey("Beginning", beginning);
        writer.writeBoolKey("ClearState_0", clearState[0]);
        writer.writeBoolKey("ClearState_1", clearState[1]);
        writer.writeBoolKey("ClearState_2", clearState[2]);
        writer.writeBoolKey("ClearState_3", clearState[3]);
        writer.writeBoolKey("ClearState_4", clearState[4]);
        writer.writeBoolKey("ClearState_5", clearState[5]);
        writer.writeBoolKey("ClearState_6", clearState[6]);
        writer.writeIntKey("Syohai", matchResult);
        writer.writeIntKey("Stage", stage);
        writer.writeIntKey("Tensu_0", scores[0]);
        writer.writeIntKey("Tensu_1", scores[1]);
        writer.writeIntKey("Tensu_2", scores[2]);
        writer.writeIntKey("Tensu_3", scores[3]);
        writer.writeIntKey("ArcadePlayerChara", arcadePlayerChara);
        writer.writeIntKey("ArcadeCpuChara", arcadeCpuChara);
    }
    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setClearState(int index, boolean clearState) {
        // index is a character id, 0..6; GameController2 passes the arcade player character.
        this.clearState[index] = clearState;
    }

    public void setBeginning(boolean beginning) {
        this.beginning = beginning;
    }

    public boolean isExists() {
        return exists;
    }

    public boolean isActivityUnlocked(int index) {
        return activityUnlocked[index];
    }

    public int getStage() {
        return stage;
    }

    public int getScore(int index) {
        // index is 0..3; GameController2 sums the indexes below the current stage to get the
        // high-score total.
        return scores[index];
    }

    public void setClearedFlag(boolean clearedFlag) {
        this.clearedFlag = clearedFlag;
    }

    public int getMatchResult() {
        return matchResult;
    }

    public void setMatchResult(int value)
    {
        matchResult = value;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setArcadePlayerChara(int arcadePlayerChara) {
        this.arcadePlayerChara = arcadePlayerChara;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isBeginning() {
        return beginning;
    }

    public void setArcadeCpuChara(int arcadeCpuChara) {
        this.arcadeCpuChara = arcadeCpuChara;
    }

    public boolean isClearedFlag() {

        return clearedFlag;
    }

    public int getArcadePlayerChara() {
        return arcadePlayerChara;
    }

    public int getArcadeCpuChara() {
        return arcadeCpuChara;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isLocked() {
        return locked;
    }
}
