/*
 * Holds six on/off switches, each false at construction, behind plain getters and setters with no
 * checks or side effects. The settings scene reads and flips five of them, every one except
 * autoPlay, and rebuilds its toggle labels from them.
 */
package jp.pelbetia.onsen_mahjong_r;

public class CpuOptions {
    /**
     * The settings scene has no button for this flag, so it keeps whatever value setAutoPlay last
     * gave it.
     */
    private boolean autoPlay = false;

    private boolean showCpuHand = false;

    private boolean stackWall = false;

    private boolean cpuOperation = false;

    private boolean autoDiscard = false;

    private boolean cpuCall = false;

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean getAutoPlay() {
        return this.autoPlay;
    }

    public void setShowCpuHand(boolean showCpuHand) {
        this.showCpuHand = showCpuHand;
    }

    public boolean getShowCpuHand() {
        return this.showCpuHand;
    }

    public void setStackWall(boolean stackWall) {
        this.stackWall = stackWall;
    }

    public boolean getStackWall() {
        return this.stackWall;
    }

    public void setCpuOperation(boolean cpuOperation) {
        this.cpuOperation = cpuOperation;
    }

    public boolean getCpuOperation() {
        return this.cpuOperation;
    }

    public void setAutoDiscard(boolean autoDiscard) {
        this.autoDiscard = autoDiscard;
    }

    public boolean getAutoDiscard() {
        return this.autoDiscard;
    }

    public void setCpuCall(boolean cpuCall) {
        this.cpuCall = cpuCall;
    }

    public boolean getCpuCall() {
        return this.cpuCall;
    }

}
