/*
 * Lets the tween engine read and write a sprite's position, scale or alpha, chosen by the type
 * number a tween is created with. getValues fills returnValues and answers how many slots it used,
 * and setValues writes back the same number of slots in the same order.
 */
package com.renreto.ludo.utils;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.g2d.Sprite;

/**
 * Tween types: 1 = x,y position, 3 = x,y scale, 5 = alpha, 7 = y, 8 = x.
 */
public class SpriteAccessor implements TweenAccessor<Sprite> {

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case 1:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case 3:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            // Alpha is read from the sprite's colour, which is the value that setAlpha writes
            // back.
            case 5:
                returnValues[0] = target.getColor().a;
                return 1;
            // Types 7 and 8 tween a single axis, so another tween can drive the other axis without
            // the two overwriting each other.
            case 7:
                returnValues[0] = target.getY();
                return 1;
            case 8:
                returnValues[0] = target.getX();
                return 1;
            // An unknown type answers -1, and setValues leaves the sprite unchanged for it.
            default:
                return -1;
        }
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case 1:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case 3:
                target.setScale(newValues[0], newValues[1]);
                break;
            case 5:
                target.setAlpha(newValues[0]);
                break;
            case 7:
                target.setY(newValues[0]);
                break;
            case 8:
                target.setX(newValues[0]);
                break;
        }
    }
}
