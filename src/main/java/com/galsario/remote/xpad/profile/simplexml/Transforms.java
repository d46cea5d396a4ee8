package com.galsario.remote.xpad.profile.simplexml;

import org.simpleframework.xml.transform.Transform;

/**
 * Value transforms for the profile XML mapper.
 */
public class Transforms {

    /**
     * Event data values. Reads decimal, "0x" hex and negative values (Long.decode); writes
     * decimal.
     */
    public static class LongTransform implements Transform<Long> {
        @Override
        public Long read(String value) throws Exception {
            return Long.decode(value.trim());
        }

        @Override
        public String write(Long value) throws Exception {
            return value.toString();
        }
    }
}
