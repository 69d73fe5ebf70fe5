/*
 * A mutable holder of three flags (sendSuccess, resetState, voiceState), a file Uri and an
 * assetUri string. It has no logic: the booleans start false and the two references start null
 * until their setters run. Each getter returns exactly what was last set.
 */
package com.caltenix.cum.liuchixiang.model;

import android.net.Uri;

public class P2PState {
    private boolean sendSuccess;
    private boolean resetState;
    private boolean voiceState;
    private Uri filePath;
    private String assetUri;

    public boolean getSendSuccess() {
        return sendSuccess;
    }

    public void setSendSuccess(boolean sendSuccess) {
        this.sendSuccess = sendSuccess;
    }

    public boolean getResetState() {
        return resetState;
    }

    public void setResetState(boolean resetState) {
        this.resetState = resetState;
    }

    public boolean getVoiceState() {
        return voiceState;
    }

    public void setVoiceState(boolean voiceState) {
        this.voiceState = voiceState;
    }

    public Uri getFilePath() {
        return filePath;
    }

    public void setFilePath(Uri filePath) {
        this.filePath = filePath;
    }

    public String getAssetUri() {
        return assetUri;
    }

    public void setAssetUri(String assetUri) {
        this.assetUri = assetUri;
    }
}
