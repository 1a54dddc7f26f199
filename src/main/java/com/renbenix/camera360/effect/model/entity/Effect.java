/*
 * Wraps an effect key string; EFFECT_NONE is one shared instance whose key is "none".
 */
package com.renbenix.camera360.effect.model.entity;

public class Effect {
    public static final Effect EFFECT_NONE = new Effect("none");

    public final String key;

    public Effect(String key) {
        this.key = key;
    }
}
