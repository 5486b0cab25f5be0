package com.solsalio.Controller;

/**
 * 广告循环回调
 * 
 */
public interface UpdateCallback {
    /**
     * Call this method to update the advertisement cycle interface.
     */
    public void onUpdate();
}
