/*
 * Mutable holder for one OnBaseAction, so its owner can swap the callback later; it is null until
 * set.
 */
package com.dravomex.camera.pro.utils;

public class ChangeableAction {
    OnBaseAction action;

    public void setAction(OnBaseAction action) {
        this.action = action;
    }
    public OnBaseAction getAction() {
        return this.action;

    }
}
