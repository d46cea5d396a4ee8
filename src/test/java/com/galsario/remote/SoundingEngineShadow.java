package com.galsario.remote;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import stubs.engine.Engine;
import stubs.engine.ShadowJNILib;

/**
 * The engine stand-in plays no sound; this one hands out a tone while a session runs and counts
 * the samples the app pulled.
 */
@Implements(value = JNILib.class, isInAndroidSdk = false)
public class SoundingEngineShadow extends ShadowJNILib {

    static final AtomicLong pulled = new AtomicLong();

    @Implementation
    protected static boolean nativeAudioGetShortArray(short[] output, long length) {
        if (Engine.sessionState() != Engine.ST_RUNNING) {
            return false;
        }
        Arrays.fill(output, 0, (int) length, (short) 1000);
        pulled.addAndGet(length);
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
