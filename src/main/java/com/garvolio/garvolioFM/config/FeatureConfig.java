/*
 * Exposes two fixed feature switches through static getters; both constants are false, so each
 * getter returns false.
 */
package com.garvolio.garvolioFM.config;

/**
 * configure feature modules
 */

public class FeatureConfig {


    private  static final boolean Welcom_flash=false;
    public static boolean getWelcom_flash() {
        return Welcom_flash;
    }

    private static final boolean QQ_menu =false;
    public static boolean getQQ_menu() {
        return QQ_menu;
    }

}
