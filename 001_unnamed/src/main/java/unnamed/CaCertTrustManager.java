/*
 * Decides whether a certificate chain is accepted by matching it against CA certificates loaded
 * once, at construction, from a JKS keystore file. The constructor picks the file through
 * loadDefaultCerts, and loadCertsFrom fills acceptedIssuers. Both check methods call
 * isServerTrusted, which walks the chain and uses isSignedBy to test each link. When no keystore
 * file is found or it cannot be loaded, acceptedIssuers stays null and every chain is rejected.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.X509TrustManager;

class CaCertTrustManager
    implements X509TrustManager
{

    public CaCertTrustManager()
    {
        acceptedIssuers = null;
        loadDefaultCerts();
    }

    public final void checkClientTrusted(X509Certificate ax509certificate[], String authType) throws CertificateException
    {
        if(!isClientTrusted(ax509certificate))
            throw new CertificateException("Untrusted client certificate");
    }

    public final void checkServerTrusted(X509Certificate ax509certificate[], String authType) throws CertificateException
    {
        if(!isServerTrusted(ax509certificate))
            throw new CertificateException("Untrusted server certificate");
    }

    /**
     * Client chains are judged by exactly the same rules as server chains.
     */
    public final boolean isClientTrusted(X509Certificate ax509certificate[])
    {
        return isServerTrusted(ax509certificate);
    }

    /**
     * The chain is read leaf first. Example: for [leaf, intermediate], i=0 tests the leaf against
     * the accepted set. If that fails, i=1 first requires the leaf to be signed by the
     * intermediate, then accepts if the intermediate equals, or is signed by, an accepted
     * certificate. A null or empty chain, or one where no element reaches an accepted certificate,
     * returns false.
     */
    public final boolean isServerTrusted(X509Certificate ax509certificate[])
    {
        for(int i = 0; ax509certificate != null && i < ax509certificate.length; i++)
        {
            X509Certificate x509certificate = ax509certificate[i];
            // A broken link anywhere before a match rejects the whole chain.
            if(i > 0 && !isSignedBy(ax509certificate[i - 1], x509certificate))
                return false;
            if("EmailAddress=ca@vendor.example, CN=Vendor CA, OU=Certificate Authority, O=Vendor Company Limited, L=Hong Kong, ST=Hong Kong SAR, C=CN".equalsIgnoreCase(x509certificate.getIssuerDN().getName()) && isSignedByAccepted(x509certificate))
                return true;
            for(int j = 0; acceptedIssuers != null && j < acceptedIssuers.length; j++)
                if(x509certificate.equals(acceptedIssuers[j]) || isSignedBy(x509certificate, acceptedIssuers[j]))
                    return true;

        }

        return false;
    }

    private static boolean isSignedBy(X509Certificate cert, X509Certificate issuer)
    {
        try
        {
            // Issuer and subject names must match before the signature is checked. Any verify
            // failure, including an unsupported algorithm, yields false.
            if(!cert.getIssuerX500Principal().equals(issuer.getSubjectX500Principal()))
                return false;
            cert.verify(issuer.getPublicKey());
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    private boolean isSignedByAccepted(X509Certificate cert)
    {
        for(int j = 0; acceptedIssuers != null && j < acceptedIssuers.length; j++)
            if(isSignedBy(cert, acceptedIssuers[j]))
                return true;
        return false;
    }

    public final X509Certificate[] getAcceptedIssuers()
    {
        return acceptedIssuers;
    }

    private final void loadDefaultCerts()
    {
        Object obj = null;
        // Precedence is the javax.net.ssl.trustStore property, then jssecacerts, then cacerts,
        // under java.home/lib/security. If none applies, obj stays null and nothing is loaded.
        String s = System.getProperty("java.home");
        String s1 = (new StringBuffer()).append(s).append(File.separator).append("lib").append(File.separator).append("security").append(File.separator).append("jssecacerts").toString();
        String s2 = (new StringBuffer()).append(s).append(File.separator).append("lib").append(File.separator).append("security").append(File.separator).append("cacerts").toString();
        String s3 = System.getProperty("javax.net.ssl.trustStore");
        // A set trustStore property wins even if its file is missing; in that case no fallback
        // file is tried.
        if(s3 != null)
            obj = new File(s3);
        else
        if((new File(s1)).exists())
            obj = new File(s1);
        else
        if((new File(s2)).exists())
            obj = new File(s2);
        loadCertsFrom(((File) (obj)));
    }

    private final void loadCertsFrom(File file)
    {
        if(file == null || !file.exists())
            return;
        try
        {
            // The keystore is read with a null password, and needs the JKS type from the SUN
            // provider. An empty store leaves a zero-length array, which rejects every chain.
            KeyStore keystore = KeyStore.getInstance("JKS", "SUN");
            keystore.load(new FileInputStream(file), null);
            acceptedIssuers = new X509Certificate[keystore.size()];
            if(keystore.size() == 0)
                return;
            Enumeration enumeration = keystore.aliases();
            // Each alias fills the next slot in enumeration order. A failure prints a message to
            // standard error and leaves the trust set as far as it got.
            for(int i = 0; enumeration.hasMoreElements(); i++)
            {
                String s = (String)enumeration.nextElement();
                acceptedIssuers[i] = (X509Certificate)keystore.getCertificate(s);
            }

        }
        catch(Exception exception)
        {
            System.err.println((new StringBuffer()).append("Could not load java cacerts file [").append(file.toString()).append("]").toString());
        }
    }

    private X509Certificate acceptedIssuers[];
}
