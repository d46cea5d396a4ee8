/*
 * Turns XML responses from the cloud service into app objects using the Simple XML Persister, and
 * converts parsed server and group elements into lists of beans. Each parse method reads its
 * stream in non-strict mode, so unmatched elements are ignored. On a read failure it prints the
 * stack trace and carries on with null. Some parsers also push results into shared state: error
 * flags into CloudAccess, the user and the system crisis notice into FulongUserHolder, and the
 * policy version into the CloudAccess relay host. For servers, one template ServerBean is filled
 * from the server element and cloned once per contact, and each clone gets that contact's address,
 * port, network type and relay settings.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.text.TextUtils;

import com.galsario.remote.bean.FeatureLicense;
import com.galsario.remote.bean.FulongPromoBean;
import com.galsario.remote.bean.GroupServerBean;
import com.galsario.remote.bean.PromoInfo;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.cloud.portal.FulongUserHolder;
import com.galsario.remote.cloud.xml.FulongContact;
import com.galsario.remote.cloud.xml.FulongErrors;
import com.galsario.remote.cloud.xml.FulongFeature;
import com.galsario.remote.cloud.xml.FulongFeatures;
import com.galsario.remote.cloud.xml.FulongGroup;
import com.galsario.remote.cloud.xml.FulongPolicy;
import com.galsario.remote.cloud.xml.FulongPromoEvent;
import com.galsario.remote.cloud.xml.FulongRelays;
import com.galsario.remote.cloud.xml.FulongServer;
import com.galsario.remote.cloud.xml.FulongSkus;
import com.galsario.remote.cloud.xml.FulongSystemcrisis;
import com.galsario.remote.cloud.xml.FulongTeams;
import com.galsario.remote.cloud.xml.FulongUser;
import com.galsario.remote.cloud.xml.FulongVerify;
import com.galsario.remote.api.CloudAccess;
import com.galsario.remote.policy.ProductPolicy;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FulongXmlParser {

    /**
     * Returns the error messages, or null when the stream could not be parsed; the flags are
     * applied only when the product policy reports isSte().
     */
    public static List<String> parseErrors(InputStream errorInputStream, CloudAccess cloudAccess) {
        Serializer serializer = new Persister();
        FulongErrors errors = null;
        try {
            errors = serializer.read(FulongErrors.class, errorInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (errors != null) {
            if (ProductPolicy.PolicyProvider.isSte() == true) {
                cloudAccess.applyFlags(errors.getFullFlags());
            }
            return errors.getErrorMsg();
        } else {
            return null;
        }
    }

    /**
     * A null input gives null, and an empty list gives an empty list. Each group becomes one
     * online group bean, and both its name and its group name come from the group's name.
     */
    public static List<GroupServerBean> toGroupBeans(List<FulongGroup> groups) {
        if (groups == null) {
            return null;
        }

        List<GroupServerBean> beans = new ArrayList<GroupServerBean>();
        for (FulongGroup group : groups) {
            GroupServerBean bean = new GroupServerBean();
            bean.setUid(group.getUuid());
            bean.setGroupUid(group.getID());
            bean.setGroupName(group.getName());
            bean.setName(group.getName());
            bean.setGroup(true);
            bean.setOnline(true);
            if (group.getRdptype() != null) {
                // The bean's value is the XML value plus one, so "0" becomes 1. A non-numeric
                // value throws NumberFormatException, which is not caught here.
                bean.setRdpType(Integer.parseInt(group.getRdptype()) + 1);
            }
            beans.add(bean);
        }
        return beans;
    }

    public static void parseUser(InputStream userInputStream) {
        Serializer serializer = new Persister();
        FulongUser user = null;
        try {
            user = serializer.read(FulongUser.class, userInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The holder is updated even when parsing fails, so a bad stream stores null as the user.
        FulongUserHolder.setUser(user);
    }

    public static FulongPolicy parsePolicy(InputStream policyInputStream) {
        Serializer serializer = new Persister();
        FulongPolicy policy = null;
        try {
            policy = serializer.read(FulongPolicy.class, policyInputStream, false);
            // This runs only after a successful read. The parsed version value goes to
            // setRelayHost on the CloudAccess instance obtained with a null Context. If that call
            // throws, the parsed policy is still returned.
            CloudAccess.getInstance((Context) null).setRelayHost(policy.getVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return policy;
    }

    public static PromoInfo parsePromoEvent(InputStream promoEventInputStream) {
        PromoInfo promoInfo = null;
        Serializer serializer = new Persister();
        FulongPromoEvent promoEvent = null;
        try {
            promoEvent = serializer.read(FulongPromoEvent.class, promoEventInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (promoEvent != null) {
            promoInfo = new PromoInfo(promoEvent);
        }
        return promoInfo;
    }

    /**
     * Parses the stream the same way as parsePromoEvent, but wraps the event in a FulongPromoBean
     * instead of a PromoInfo.
     */
    public static FulongPromoBean parsePromoEventInfo(InputStream promoEventInputStream) {
        FulongPromoBean promoInfo = null;
        Serializer serializer = new Persister();
        FulongPromoEvent promoEvent = null;
        try {
            promoEvent = serializer.read(FulongPromoEvent.class, promoEventInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (promoEvent != null) {
            promoInfo = new FulongPromoBean(promoEvent);
        }
        return promoInfo;
    }

    public static FulongRelays parseRelays(InputStream relaysInputStream) {
        Serializer serializer = new Persister();
        FulongRelays relays = null;
        try {
            relays = serializer.read(FulongRelays.class, relaysInputStream, false);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return relays;
    }

    public static void parseSystemCrisis(InputStream systemCrisisInputStream) {
        Serializer serializer = new Persister();
        FulongSystemcrisis sysCri = null;
        try {
            sysCri = serializer.read(FulongSystemcrisis.class, systemCrisisInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also called when parsing failed, in which case null is passed.
        FulongUserHolder.updateNotification(sysCri);
    }

    public static FulongTeams parseTeams(InputStream teamsInputStream) {
        Serializer serializer = new Persister();
        FulongTeams teams = null;
        try {
            teams = serializer.read(FulongTeams.class, teamsInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return teams;
    }

    public static FulongVerify parseVerify(InputStream verifyInputStream) {
        Serializer serializer = new Persister();
        FulongVerify verify = null;
        try {
            verify = serializer.read(FulongVerify.class, verifyInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verify;
    }

    /**
     * Returns null if the stream cannot be parsed; otherwise it returns one bean per contact, so a
     * server with no contacts yields an empty list. Every bean is marked online and as a group
     * member.
     */
    public static List<ServerBean> parseServer(InputStream serverInputStream, String groupName, CloudAccess cloudAccess) {
        Serializer serializer = new Persister();
        List<ServerBean> beans = new ArrayList<ServerBean>();
        FulongServer server = null;
        try {
            server = serializer.read(FulongServer.class, serverInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (server != null) {
            ServerBean bean = new ServerBean();
            bean.setName(server.getName());
            bean.setUid(server.getUid());
            bean.setForceAuth(server.getForceAuth());
            bean.setLanSslFlag(server.getCapability());
            bean.setServerStatus(server.getStatus());
            bean.setServerType(server.getOs());
            bean.setWorkType(0);
            bean.setGroup(true);
            bean.setOnline(true);

            // The SRS key arrives as hex. If decoding fails, the group key stays unset but the
            // server is still returned.
            if (!TextUtils.isEmpty(server.getSRSKey())) {  // if there is SRSKey, set it
                try {
                    bean.setGroupKey(ByteUtils.hexToBytes(server.getSRSKey()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (server.getRdpType() != null) {
                bean.setRdpType(Integer.parseInt(server.getRdpType()) + 1);
            }

            for (FulongContact contact : server.getContacts()) {
                // LAN maps to 0 and WLAN to 1; any other kind, including RELAY, keeps -1.
                int serverType = -1;
                if ("LAN".equalsIgnoreCase(contact.getKind())) {
                    serverType = 0;
                } else if ("WLAN".equalsIgnoreCase(contact.getKind())) {
                    serverType = 1;
                }

                // Each contact starts from a clone of the template, so the server-wide fields are
                // filled once.
                ServerBean device = (ServerBean) bean.clone();
                device.setAddress(contact.getAddr());
                device.setPort(contact.getPort());
                device.resolveIp();
                device.setRelayKey(contact.getKey());
                device.setNetDevType(serverType);
                device.setHwAddr(contact.getMacAddr());
                // The probe key is the SHA-1 of the pinned host string followed by the device uid
                // decoded from hex. An empty pinned host or uid, or a non-hex uid, gives a 20-byte
                // zero key.
                device.setProbeKey(CryptoUtils.ProbeKeyManager.getProbeKey(CryptoUtils.ProbeKeyManager.ProbeType.PROBE_TYPE_MASK_SC_SRS, null, cloudAccess.getPinnedHost(), device.getUid()));
                device.setPinned(contact.useAPIAddr());
                //  Relay contacts are marked as relay work type
                if ("RELAY".equalsIgnoreCase(contact.getKind())) {
                    device.setWorkType(2);
                    //  If useAPIAddr flag is true, then use api address instead of custom IP and port
                    if (contact.useAPIAddr()) {
                        device.setAddress(cloudAccess.getHost());
                        device.setPort(cloudAccess.getPort());
                        device.resolveIp();
                    }
                }
                beans.add(device);
            }
            return beans;
        } else {
            return null;
        }
    }

    public static FulongSkus parseSkus(InputStream skusInputSteam) {
        Serializer serializer = new Persister();
        FulongSkus skus = null;
        try {
            skus = serializer.read(FulongSkus.class, skusInputSteam, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return skus;
    }

    public static List<FeatureLicense> parseFeatures(InputStream featuresInputStream) {
        Serializer serializer = new Persister();
        FulongFeatures features = null;
        try {
            features = serializer.read(FulongFeatures.class, featuresInputStream, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns null when parsing fails, when the feature list is missing, or when it is empty,
        // because toFeatureBeans turns an empty list into null.
        if (features != null && features.getFeatureList() != null) {
            return toFeatureBeans(features.getFeatureList());
        } else {
            return null;
        }
    }

    public static List<FeatureLicense> toFeatureBeans(List<FulongFeature> features) {
        List<FeatureLicense> beans = new ArrayList<FeatureLicense>();
        for (FulongFeature feature : features) {
            FeatureLicense featureBean = new FeatureLicense(feature);
            beans.add(featureBean);
        }
        // An empty input yields null rather than an empty list.
        return beans.size() == 0 ? null : beans;
    }

    /**
     * Unlike parseServer, these beans are not group members and carry the pinned host as scUuid,
     * and a server may add one extra bean for its public address. The result lists each server's
     * contact beans followed by its public-address bean, if there is one.
     */
    public static List<ServerBean> toServerBeans(List<FulongServer> servers, CloudAccess cloudAccess) {
        List<ServerBean> beans = new ArrayList<ServerBean>();
        for (FulongServer server : servers) {
            ServerBean bean = new ServerBean();
            bean.setName(server.getName());
            bean.setUid(server.getUid());
            bean.setForceAuth(server.getForceAuth());
            bean.setLanSslFlag(server.getCapability());
            bean.setServerStatus(server.getStatus());
            bean.setServerType(server.getOs());
            bean.setWorkType(0);
            bean.setScUuid(cloudAccess.getPinnedHost());
            bean.setGroup(false);
            if (server.getRdpType() != null) {
                bean.setRdpType(Integer.parseInt(server.getRdpType()) + 1);
                // Online is set only when rdpType ends up as 1, meaning the XML value was "0", and
                // isServerOnline() is true; otherwise the bean keeps its default online state.
                if(  bean.getRdpType() == 1 && bean.isServerOnline() )  {
                    bean.setOnline(true);
                }

            }

            for (FulongContact contact : server.getContacts()) {
                int netDevType = -1;

                if ("LAN".equalsIgnoreCase(contact.getKind())) {
                    netDevType = 0;
                } else if ("WLAN".equalsIgnoreCase(contact.getKind()) || "WIFI".equalsIgnoreCase(contact.getKind())) {
                    // WLAN and WIFI both map to 1, WWAN maps to 2, and unknown kinds keep -1.
                    netDevType = 1;
                } else if ("WWAN".equalsIgnoreCase(contact.getKind())) {
                    netDevType = 2;
                }

                ServerBean device = (ServerBean) bean.clone();
                device.setAddress(contact.getAddr());
                // An empty address falls back to the contact's FQDN when one is present.
                if (TextUtils.isEmpty(contact.getAddr()) && !TextUtils.isEmpty(contact.getFqdn()) ) {
                    device.setAddress(contact.getFqdn());
                }
                // Here resolveIp runs after the address is chosen but before the port is set, the
                // reverse of the order in parseServer.
                device.resolveIp();
                device.setPort(contact.getPort());
                device.setRelayKey(contact.getKey());
                device.setNetDevType(netDevType);
                device.setHwAddr(contact.getMacAddr());
                device.setPinned(contact.useAPIAddr()); // whether to connect through the api address

                //  Relay contacts are marked as relay work type
                if ("RELAY".equalsIgnoreCase(contact.getKind())) {
                    device.setWorkType(2);
                    //  If useAPIAddr flag is true, then use api address instead of custom IP and port
                    if (contact.useAPIAddr()) {
                        device.setAddress(cloudAccess.getHost());
                        device.setPort(cloudAccess.getPort());
                        device.resolveIp();
                    }
                }
                beans.add(device);
            }
            // The template itself, not a clone, gets the public IP and port after all contact
            // clones were made, and it is added last. An empty IP or a port of 0 or below skips
            // it.
            if (!TextUtils.isEmpty(server.getPublicIp()) && server.getPublicPort() > 0) {
                bean.setAddress(server.getPublicIp());
                bean.setPort(server.getPublicPort());
                bean.resolveIp();
                beans.add(bean);
            }
        }
        return beans;
    }
}
