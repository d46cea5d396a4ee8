/*
 * Converts profiles to and from XML with the Simple XML Persister, wrapping each ProfileInfo in a
 * ProfileInfoImpl. Failures never throw: they are logged, and then write returns false and read
 * returns null, so callers must check the result.
 */
package com.galsario.remote.xpad.bar;

import com.galsario.remote.xpad.profile.dao.ProfileInfo;
import com.galsario.remote.xpad.profile.simplexml.ProfileInfoImpl;
import com.galsario.remote.xpad.profile.simplexml.Transforms;

import java.io.InputStream;
import java.io.OutputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.transform.RegistryMatcher;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SimpleXmlProfileMapper implements ProfileManager.ProfileSerializer {
    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");
    private final RegistryMatcher registryMatcher = new RegistryMatcher();
    private final Serializer serializer;

    public SimpleXmlProfileMapper() {
        // Binding a transform for the primitive long type makes the Persister convert long values
        // through LongTransform rather than its own default.
        registryMatcher.bind(Long.TYPE, new Transforms.LongTransform());
        serializer = new Persister(registryMatcher);
    }

    @Override
    public boolean write(ProfileInfo profile, OutputStream stream) {
        ProfileInfoImpl p = new ProfileInfoImpl(profile);
        try {
            serializer.write(p, stream);
        } catch (Exception ex) {
            logger.error("SimpleXMLMapperImpl::marshal invalid game profile", ex);
            return false;
        }
        return true;
    }

    @Override
    public ProfileInfo read(InputStream stream) {
        try {
            // The parsed ProfileInfoImpl is unwrapped into the ProfileInfo it holds before it is
            // returned.
            ProfileInfoImpl profile = serializer.read(ProfileInfoImpl.class, stream);
            return profile.getProfileInfo();
        } catch (Exception ex) {
            logger.error("SimpleXMLMapperImpl::unmarshal invalid game profile", ex);
            return null;
        }
    }
}
