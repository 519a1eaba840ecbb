/*
 * Holds connection settings: SSL, stream and window options, listen address and port, backlog,
 * credentials, proxy, keystore and timeout, plus a connection monitor. The no-argument constructor
 * supplies defaults and chains to the full constructor, which stores every value through
 * applyOptions. Many fields can be reached under two or three names: the plain getters and setters
 * plus the aliases further down, all touching the same field. Loading the class also sets JVM-wide
 * DNS cache lifetimes. Subclasses must implement verifyLogin.
 */
package unnamed;

/**
  * <p>
  * Base class holding server and connection settings.
  *
  */
public abstract class StatsSource
{
    // DNS cache lifetimes
    static
    {
        // Runs once, at class load, and applies to the whole process. Successful lookups are
        // cached for 3600 seconds (one hour) and failed lookups not at all (0). These values take
        // effect only if the JDK has not yet read its address-cache policy.
        java.security.Security.setProperty("sun.net.inetaddr.ttl", "3600");
        java.security.Security.setProperty("networkaddress.cache.ttl", "3600");
        java.security.Security.setProperty("networkaddress.cache.negative.ttl", "0");
        java.security.Security.setProperty("sun.net.inetaddr.negative.ttl", "0");
    }


    /**
     * Also read and written as useSsl and secure by the aliases below.
     */
    private boolean enableSsl;


    /**
     * Also exposed as compressStream, so the verbose and compress accessors change the same flag.
     */
    private boolean verbose;


    /**
     * Also exposed as windowSize. The default is 4.
     */
    private int threadCount;


    /**
     * Also exposed as blockSize. The default is 524288.
     */
    private int bufferSize;


    /**
     * Also exposed as activeMode.
     */
    private boolean keepAlive;


    /**
     * Also exposed as connectMode.
     */
    private byte flags;


    /**
     * remark and comment start empty and are outside both constructors and applyOptions. Only
     * their setters change them.
     */
    private String remark = "";


    private String comment = "";


    /**
     * Also exposed as trafficLimits. The no-argument constructor gives each instance its own new
     * ClockSource.
     */
    private ClockSource config;


    private String host;


    /**
     * Also exposed as listenPort. The default is 9444.
     */
    private int port;


    /**
     * Also exposed as maxBackLog and backlog. The default is 200.
     */
    private int maxConnections;


    /**
     * Also exposed as replicationUsername. The default is an empty string.
     */
    private String username;


    /**
     * Has no alias. The default is 0.
     */
    private int retryCount;


    /**
     * Also exposed as replicationPassword. It is kept as a plain String.
     */
    private String password;


    private String domain;


    private String proxyHost;


    /**
     * Also exposed as sslKeystorePath.
     */
    private String keystoreName;


    /**
     * Also exposed as sslKeystorePassphrase.
     */
    private String keystorePassword;


    /**
     * Returned by getTimeout and getIdleTimeout. The default 60000 * 60 is 3,600,000 ms, one hour.
     */
    private long timeoutMillis;


    /**
     * Checks the given login.
     *
     * @param username the username
     * @param password the password
     */
    public abstract boolean verifyLogin(String username, String password);


    /**
     * Creates a new StatsSource instance.
     */
    public StatsSource() {
        // The inline comments name each default in parameter order. 60000 * 60 is computed as an
        // int (3,600,000, well within int range) and then widened to long.
        this
        (
            true,                                    // enableSsl
            true,                                    // verbose
            4,                                       // threadCount
            524288,                                  // bufferSize
            true,                                    // keepAlive
            (byte)0,                                 // flags
            new ClockSource(),                       // config
            "0.0.0.0",                               // host
            9444,                                    // port
            200,                                     // maxConnections
            "",                                      // username
            0,                                       // retryCount
            "",                                      // password
            "",                                      // domain
            "",                                      // proxyHost
            "keystore",                              // keystoreName
            "changeit",                              // keystorePassword
            60000 * 60                               // timeoutMillis
        );
    }


    /**
     * Creates a new StatsSource instance.
     *
     */
    public StatsSource
    (
        boolean enableSsl,
        boolean verbose,
        int threadCount,
        int bufferSize,
        boolean keepAlive,
        byte flags,
        ClockSource config,
        String host,
        int port,
        int maxConnections,
        String username,
        int retryCount,
        String password,
        String domain,
        String proxyHost,
        String keystoreName,
        String keystorePassword,
        long timeoutMillis
    )
    {
        // applyOptions is protected and final, so a subclass can reassign all eighteen options at
        // once after construction. Remark, comment, the proxy port, type, user and password, and
        // the monitor are not among them.
        applyOptions ( enableSsl, 
                       verbose, 
                       threadCount, 
                       bufferSize, 
                       keepAlive, 
                       flags, 
                       config, 
                       host, 
                       port, 
                       maxConnections,
                       username,
                       retryCount,
                       password,
                       domain,
                       proxyHost,
                       keystoreName,
                       keystorePassword,
                       timeoutMillis
                     ); 
    }


    /**
     * Sets all options at once.
     *
     */
    protected final void applyOptions ( boolean enableSsl, 
                                        boolean verbose, 
                                        int threadCount, 
                                        int bufferSize, 
                                        boolean keepAlive, 
                                        byte flags, 
                                        ClockSource config, 
                                        String host, 
                                        int port, 
                                        int maxConnections,
                                        String username,
                                        int retryCount,
                                        String password,
                                        String domain,
                                        String proxyHost,
                                        String keystoreName,
                                        String keystorePassword,
                                        long timeoutMillis)
    {
        // Values are stored without validation, so nulls, negative ports and zero counts are kept
        // as given.
        this.enableSsl       = enableSsl;
        this.verbose         = verbose;
        this.threadCount     = threadCount;
        this.bufferSize      = bufferSize;
        this.keepAlive       = keepAlive;
        this.flags           = flags;
        this.config          = config;
        this.host            = host;
        this.port            = port;
        this.maxConnections  = maxConnections;
        this.username        = username;
        this.retryCount      = retryCount;
        this.password        = password;
        this.domain          = domain;
        this.proxyHost       = proxyHost;
        this.keystoreName    = keystoreName;
        this.keystorePassword= keystorePassword;
        this.timeoutMillis   = timeoutMillis;
    }


    public final long getTimeoutMillis()
    {
        return timeoutMillis;
    }


    public final boolean getEnableSsl()
    {
        return enableSsl;
    }


    public final boolean getVerbose()
    {
        return verbose;
    }


    public final byte getFlags()
    {
        return flags;
    }


    public final int getBufferSize()
    {
        return bufferSize;
    }


    public final int getThreadCount()
    {
        return threadCount;
    }


    public final boolean getKeepAlive()
    {
        return keepAlive;
    }


    public final ClockSource getConfig()
    {
        return config;
    }


    public final String getHost()
    {
        return host;
    }


    public final int getPort()
    {
        return port;
    }


    public final int getMaxConnections()
    {
        return maxConnections;
    }


    public final String getUsername()
    {
        return username;
    }


    public final int getRetryCount()
    {
        return retryCount;
    }


    public final String getPassword()
    {
        return password;
    }


    public final String getDomain()
    {
        return domain;
    }


    public final String getProxyHost()
    {
        return proxyHost;
    }


    public final String getKeystoreName()
    {
        return keystoreName;
    }


    public final String getKeystorePassword()
    {
        return keystorePassword;
    }


    public final String getRemark() 
    {
        return remark;
    }


    public final String getComment() 
    {
        return comment;
    }


    public final void setRemark( String remark )
    {
        this.remark = remark;
    }


    public final void setComment( String comment )
    {
        this.comment = comment;
    }


    public final void setEnableSsl(boolean enableSsl)
    {
        this.enableSsl = enableSsl;
    }


    public final void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }


    public final void setThreadCount(int threadCount)
    {
        this.threadCount = threadCount;
    }


    public final void setBufferSize(int bufferSize)
    {
        this.bufferSize = bufferSize;
    }


    public final void setKeepAlive(boolean keepAlive)
    {
        this.keepAlive = keepAlive;
    }


    public final void setFlags(byte flags)
    {
        this.flags = flags;
    }


    public final void setHost(String host)
    {
        this.host = host;
    }


    public final void setPort(int port)
    {
        this.port = port;
    }


    public final void setMaxConnections(int maxConnections)
    {
        this.maxConnections = maxConnections;
    }


    public final void setUsername(String username)
    {
        this.username = username;
    }


    public final void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }


    public final void setPassword(String password)
    {
        this.password = password;
    }


    public final void setDomain(String domain)
    {
        this.domain = domain;
    }


    public final void setProxyHost(String proxyHost)
    {
        this.proxyHost = proxyHost;
    }


    public final void setKeystoreName(String keystoreName)
    {
        this.keystoreName = keystoreName;
    }


    public final void setKeystorePassword(String keystorePassword)
    {
        this.keystorePassword = keystorePassword;
    }


    public final void setTimeoutMillis(long timeoutMillis)
    {
        this.timeoutMillis = timeoutMillis;
    }


    public final void setConfig(ClockSource config)
    {
        this.config = config;
    }


    /**
     * The names the replication classes read and write these settings under: the receivers XML
     * (ReceiverXmlHandler), the listener (SocketListener) and the timeout check (TimeoutDetector).
     */
    public final boolean isUseSsl() { return enableSsl; }
    /**
     * Each alias reads or writes one of the fields above, so a setter under one name changes what
     * the getter under the other name returns. For example, setUseSsl(false) makes getEnableSsl
     * return false.
     */
    public final boolean isSecure() { return enableSsl; }
    public final void setUseSsl(boolean useSsl) { this.enableSsl = useSsl; }
    public final boolean isCompressStream() { return verbose; }
    public final void setCompressStream(boolean compress) { this.verbose = compress; }
    public final int getWindowSize() { return threadCount; }
    public final void setWindowSize(int windowSize) { this.threadCount = windowSize; }
    /**
     * blockSize is the bufferSize field, so its default is 524288 as well.
     */
    public final int getBlockSize() { return bufferSize; }
    public final void setBlockSize(int blockSize) { this.bufferSize = blockSize; }
    public final boolean isActiveMode() { return keepAlive; }
    public final void setActiveMode(boolean activeMode) { this.keepAlive = activeMode; }
    public final byte getConnectMode() { return flags; }
    public final void setConnectMode(byte connectMode) { this.flags = connectMode; }
    public final ClockSource getTrafficLimits() { return config; }
    public final void setTrafficLimits(ClockSource trafficLimits) { this.config = trafficLimits; }
    /**
     * getListenHost and getBindAddress both return host, so setHost and setListenHost change what
     * either returns.
     */
    public final String getListenHost() { return host; }
    public final String getBindAddress() { return host; }
    public final void setListenHost(String listenHost) { this.host = listenHost; }
    public final int getListenPort() { return port; }
    public final void setListenPort(int listenPort) { this.port = listenPort; }
    /**
     * getMaxBackLog and getBacklog return the same maxConnections field.
     */
    public final int getMaxBackLog() { return maxConnections; }
    public final int getBacklog() { return maxConnections; }
    public final void setMaxBackLog(int maxBackLog) { this.maxConnections = maxBackLog; }
    public final String getReplicationUsername() { return username; }
    public final void setReplicationUsername(String name) { this.username = name; }
    public final String getReplicationPassword() { return password; }
    public final void setReplicationPassword(String pwd) { this.password = pwd; }
    public final String getSslKeystorePath() { return keystoreName; }
    public final void setSslKeystorePath(String path) { this.keystoreName = path; }
    public final String getSslKeystorePassphrase() { return keystorePassword; }
    public final void setSslKeystorePassphrase(String passphrase) { this.keystorePassword = passphrase; }
    /**
     * getTimeout and getIdleTimeout return the same field, so there is no separate idle timeout.
     */
    public final long getTimeout() { return timeoutMillis; }
    public final long getIdleTimeout() { return timeoutMillis; }
    public final void setTimeout(long timeout) { this.timeoutMillis = timeout; }

    /**
     * These proxy settings are outside the constructors. The port starts at 0 and the strings
     * start empty, and only the setters below change them.
     */
    private int proxyPort;
    private String proxyType = "";
    private String proxyUser = "";
    private String proxyPassword = "";
    /**
     * Each instance gets its own monitor when it is constructed. There is no setter, so the same
     * monitor lasts for the object's life.
     */
    private THConnectionMonitor connectionMonitor = new THConnectionMonitor();

    public final int getProxyPort() { return proxyPort; }
    public final void setProxyPort(int proxyPort) { this.proxyPort = proxyPort; }
    public final String getProxyType() { return proxyType; }
    public final void setProxyType(String proxyType) { this.proxyType = proxyType; }
    public final String getProxyUser() { return proxyUser; }
    public final void setProxyUser(String proxyUser) { this.proxyUser = proxyUser; }
    public final String getProxyPassword() { return proxyPassword; }
    public final void setProxyPassword(String proxyPassword) { this.proxyPassword = proxyPassword; }

    /**
     * The last times this connection read and wrote, that RpsHandler.fillLastTimes reports.
     */
    public final THConnectionMonitor getConnectionMonitor()
    {
        // Returns the field itself, so callers share and update the same monitor.
        return connectionMonitor;
    }
}
