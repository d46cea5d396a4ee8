/*
 * A serializable holder for three public connection booleans. needDelay and groupInfoReady start
 * false. handshakeRequired is copied from the product policy's private-only setting when the
 * object is built, and toString prints the identity hash in hex followed by each flag.
 */
package com.galsario.remote.bean;

import com.galsario.remote.policy.ProductPolicy;

import java.io.Serializable;

public class ConnectionFlags implements Serializable {

    public boolean needDelay;
    public boolean groupInfoReady;
    public boolean handshakeRequired;

    public ConnectionFlags() {
        this.needDelay = false;
        this.groupInfoReady = false;
        // The policy is read once, here, so a later change in ProductPolicy does not update an
        // existing instance.
        this.handshakeRequired = ProductPolicy.PolicyProvider.getPolicy().isPrivateOnly();
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("<");
        buf.append(Integer.toHexString(hashCode()));
        buf.append(" bNeedDelay:" + needDelay);
        buf.append(" bGroupInfoReady:" + groupInfoReady);
        buf.append(" bHandshakeRequired:" + handshakeRequired);
        buf.append(">");
        return buf.toString();
    }


}
