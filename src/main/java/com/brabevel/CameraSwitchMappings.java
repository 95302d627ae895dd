/*
 * Builds two lookup tables that turn an enum constant's ordinal into a fixed case number starting
 * at 1. Switch code can branch on these numbers, so it does not depend on the order in which the
 * constants are declared.
 */
package com.brabevel;

import com.brabevel.core.map.models.CameraRequestType;
import com.brabevel.core.map.views.PTRMapAnimationType;

public abstract class CameraSwitchMappings {
    public static final int[] $SwitchMap$com$brabevel$core$map$views$PTRMapAnimationType;
    public static final int[] $SwitchMap$com$brabevel$core$map$models$CameraRequestType;

    static {
        // The array is sized by values().length, and any ordinal without an entry keeps 0. For
        // example, the slot at flyOver.ordinal() holds 3.
        int[] animationTypes = new int[PTRMapAnimationType.values().length];
        try {
            animationTypes[PTRMapAnimationType.none.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            animationTypes[PTRMapAnimationType.standard.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            animationTypes[PTRMapAnimationType.flyOver.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$map$views$PTRMapAnimationType = animationTypes;
        int[] requestTypes = new int[CameraRequestType.values().length];
        try {
            requestTypes[CameraRequestType.Ease.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[CameraRequestType.Tracking.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[CameraRequestType.Move.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[CameraRequestType.Animate.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            requestTypes[CameraRequestType.FlyOver.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$brabevel$core$map$models$CameraRequestType = requestTypes;
    }
}
