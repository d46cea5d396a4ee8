package com.galsario.remote;

import static org.junit.Assert.assertEquals;

import com.galsario.remote.utils.SystemInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

import stubs.engine.Engine;

/** The video mode the engine asks for as a stream starts (options 13 decoder, 0 renderer). */
@RunWith(RobolectricTestRunner.class)
public class SessionContextTest {

    @After
    public void tearDown() {
        SessionContext.setSoftwareMode(false);
        ReflectionHelpers.setStaticField(SystemInfo.class, "platformType", 0);
    }

    @Test
    public void videoModeByCompatibleSettingAndCpu() {
        SessionContext.setSoftwareMode(true);
        SessionContext.configVideoMode(1920, 1080, false);
        assertEquals(Integer.valueOf(1), Engine.option(13)); // common decoder
        assertEquals(Integer.valueOf(1), Engine.option(0)); // canvas

        SessionContext.setSoftwareMode(false);
        SessionContext.configVideoMode(1920, 1080, false);
        boolean x86 = SystemInfo.getCpuArch() == SystemInfo.CpuArch.X86;
        // hardware decoder with MediaCodec, except on x86: common decoder, native renderer
        assertEquals(Integer.valueOf(x86 ? 1 : 2), Engine.option(13));
        assertEquals(Integer.valueOf(x86 ? 3 : 4), Engine.option(0));
    }

    @Test
    public void streamAbovePlatformLimitFallsBackToNativeRendering() {
        // an MSM 8x25 board (platform 6) keeps MediaCodec up to 720P only
        ShadowSystemProperties.override("ro.board.platform", "msm8625");
        ReflectionHelpers.setStaticField(SystemInfo.class, "platformType", 0);
        assertEquals(6, SystemInfo.getPlatform());
        SessionContext.configVideoMode(1920, 1080, false);
        assertEquals(Integer.valueOf(1), Engine.option(13)); // common decoder
        assertEquals(Integer.valueOf(3), Engine.option(0)); // native renderer
    }
}
