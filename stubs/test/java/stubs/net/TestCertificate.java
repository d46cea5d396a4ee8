package stubs.net;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.X509ExtendedKeyManager;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.ExtensionsGenerator;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;

/**
 * Stand-in for the server certificates of the cloud web API (https) and of the secure gateway:
 * one self-signed certificate for 127.0.0.1 and localhost, made at run time with BouncyCastle's
 * ASN.1 classes and trusted by this JVM only (javax.net.ssl.trustStore points at a copy of the
 * JDK's cacerts plus this certificate). Made once per JVM: the key store's path is kept in the
 * system property stubs.net.keystore, so every Robolectric sandbox serves the same certificate.
 */
public final class TestCertificate {

    public static final String KEYSTORE_PROPERTY = "stubs.net.keystore";
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static final String ALIAS = "stand-in";

    private TestCertificate() {
    }

    /**
     * A server SSLContext that presents the stand-in certificate. It takes the JVM's first TLS
     * provider, as the app's clients do (Conscrypt under Robolectric), and its own key manager:
     * the JDK's TLS classes, once set up while Conscrypt is installed, can't be used. Robolectric
     * installs Conscrypt as each test sets up, so tests start stand-ins in @Before, not @BeforeClass.
     */
    public static synchronized SSLContext serverContext() throws Exception {
        KeyStore ks = keyStore();
        final PrivateKey key = (PrivateKey) ks.getKey(ALIAS, PASSWORD);
        final X509Certificate[] chain = {(X509Certificate) ks.getCertificate(ALIAS)};
        X509ExtendedKeyManager km = new X509ExtendedKeyManager() {
            @Override
            public String[] getClientAliases(String keyType, Principal[] issuers) {
                return null;
            }

            @Override
            public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) {
                return null;
            }

            @Override
            public String[] getServerAliases(String keyType, Principal[] issuers) {
                return new String[] {ALIAS};
            }

            @Override
            public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
                return keyType != null && keyType.startsWith("RSA") ? ALIAS : null;
            }

            @Override
            public String chooseEngineServerAlias(String keyType, Principal[] issuers, SSLEngine engine) {
                return keyType != null && keyType.startsWith("RSA") ? ALIAS : null;
            }

            @Override
            public X509Certificate[] getCertificateChain(String alias) {
                return chain;
            }

            @Override
            public PrivateKey getPrivateKey(String alias) {
                return key;
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(new KeyManager[] {km}, null, null);
        return context;
    }

    public static synchronized X509Certificate certificate() throws Exception {
        return (X509Certificate) keyStore().getCertificate(ALIAS);
    }

    /**
     * Loads the key store of this JVM, or makes the key, the certificate and the trust store on
     * first use. The trust store must be in place before the first TLS client of the JVM caches
     * its default trust manager, so runs and tests start a stand-in before they sign in.
     */
    private static KeyStore keyStore() throws Exception {
        String path = System.getProperty(KEYSTORE_PROPERTY);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        if (path != null && new File(path).isFile()) {
            InputStream in = new FileInputStream(path);
            try {
                ks.load(in, PASSWORD);
            } finally {
                in.close();
            }
            return ks;
        }

        KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
        kpg.initialize(2048);
        KeyPair pair = kpg.generateKeyPair();
        X509Certificate cert = selfSigned(pair);
        ks.load(null, null);
        ks.setKeyEntry(ALIAS, pair.getPrivate(), PASSWORD, new Certificate[] {cert});
        File ksFile = File.createTempFile("stand-in-key", ".p12");
        ksFile.deleteOnExit();
        store(ks, ksFile);

        // Trust: the JDK's own authorities plus the stand-in certificate
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        File cacerts = new File(System.getProperty("java.home"), "lib/security/cacerts");
        if (cacerts.isFile()) {
            KeyStore jdk = KeyStore.getInstance(KeyStore.getDefaultType());
            InputStream in = new FileInputStream(cacerts);
            try {
                jdk.load(in, null);
            } finally {
                in.close();
            }
            for (Enumeration<String> e = jdk.aliases(); e.hasMoreElements();) {
                String alias = e.nextElement();
                if (jdk.isCertificateEntry(alias)) {
                    trust.setCertificateEntry(alias, jdk.getCertificate(alias));
                }
            }
        }
        trust.setCertificateEntry(ALIAS, cert);
        File trustFile = File.createTempFile("stand-in-trust", ".p12");
        trustFile.deleteOnExit();
        store(trust, trustFile);

        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty(KEYSTORE_PROPERTY, ksFile.getAbsolutePath());
        return ks;
    }

    private static void store(KeyStore ks, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        try {
            ks.store(out, PASSWORD);
        } finally {
            out.close();
        }
    }

    private static X509Certificate selfSigned(KeyPair pair) throws Exception {
        X500Name name = new X500Name("CN=localhost, O=Stand-in");
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption,
                DERNull.INSTANCE);
        long now = System.currentTimeMillis();

        ExtensionsGenerator ext = new ExtensionsGenerator();
        ext.addExtension(Extension.subjectAlternativeName, false, new GeneralNames(new GeneralName[] {
                new GeneralName(GeneralName.iPAddress, "127.0.0.1"),
                new GeneralName(GeneralName.dNSName, "localhost")}));
        ext.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));

        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new ASN1Integer(BigInteger.valueOf(now)));
        gen.setSignature(sigAlg);
        gen.setIssuer(name);
        gen.setSubject(name);
        gen.setStartDate(new Time(new Date(now - 24L * 3600 * 1000)));
        gen.setEndDate(new Time(new Date(now + 30L * 24 * 3600 * 1000)));
        gen.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        gen.setExtensions(ext.generate());
        TBSCertificate tbs = gen.generateTBSCertificate();

        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(tbs.getEncoded("DER"));
        byte[] der = new DERSequence(new ASN1Encodable[] {tbs, sigAlg, new DERBitString(signer.sign())})
                .getEncoded("DER");
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(der));
    }
}
