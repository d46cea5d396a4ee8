package com.galsario.remote.xpad.profile.upgrade;

import com.galsario.remote.xpad.bar.SimpleXmlProfileMapper;
import com.galsario.remote.xpad.profile.dao.ProfileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Rewrites a profile from the old private folder for this screen. Old profiles carry no layout
 * size, so the screen size in dp is written into them; a file that cannot be read as a profile is
 * copied unchanged.
 */
public class ProfileConverter {
    private int screenWidth;
    private int screenHeight;

    public void setScreenWidth(int dp) {
        screenWidth = dp;
    }

    public void setScreenHeight(int dp) {
        screenHeight = dp;
    }

    public void convert(InputStream in, OutputStream out) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int len;
        while ((len = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, len);
        }
        byte[] content = buffer.toByteArray();

        SimpleXmlProfileMapper mapper = new SimpleXmlProfileMapper();
        ProfileInfo profile = mapper.read(new ByteArrayInputStream(content));
        if (null == profile) {
            out.write(content);
            return;
        }
        if (0 == profile.getWidth() || 0 == profile.getHeight()) {
            profile.setWidth(screenWidth);
            profile.setHeight(screenHeight);
        }
        if (!mapper.write(profile, out))
            throw new IllegalStateException("cannot write profile");
    }
}
