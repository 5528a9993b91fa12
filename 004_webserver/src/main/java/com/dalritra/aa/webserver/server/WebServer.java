/*
 * Builds and runs an embedded Jetty server as a single shared instance that is also registered as
 * a JMX MBean. init creates the instance, which sets up named loggers, the working, log, db,
 * webapps and tmp directories, rotating file log handlers, a ConnectionFactory under the db
 * directory and a JVM shutdown hook. start then sets up the storage device library, builds HTTP
 * and HTTPS connectors (generating self-signed keystores when missing), binds environment values
 * into JNDI, and deploys every configured WAR, every WAR in the webapps directory and every
 * subdirectory of it. Calls must follow the order init, getInstance, start, and only then
 * waitOnServer, stop, addConnector or restartSslConnectors, since those use the Jetty server that
 * start creates.
 */
package com.dalritra.aa.webserver.server;

import com.dalritra.aa.webserver.WebServerLogManager;
import com.dalritra.devicemgt.StorageDeviceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLClassLoader;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.net.ssl.SSLContext;

import org.eclipse.jetty.plus.jndi.EnvEntry;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.server.nio.SelectChannelConnector;
import org.eclipse.jetty.server.ssl.SslConnector;
import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Process-wide singleton; the constructor is private, so the only way to build one is through
 * init, and the instance registers itself with the platform MBean server as the management
 * interface it implements.
 */
public class WebServer implements WebServerMBean {

    /**
     * Set once by the first init call and never replaced, so later init calls with a different
     * config have no effect.
     */
    private static WebServer instance;

    private boolean started = false;

    File appsDir;

    /**
     * Source of every port, path, password and env entry used here; read at construction and again
     * in start.
     */
    WSConfig config;

    /**
     * Built in the constructor against the coredb path under dbDir; its server is started only
     * when the startdbserver env entry says so.
     */
    ConnectionFactory dbConFactory;

    File dbDir;

    /**
     * Only webServerLog is set when a logger is passed to init; the other four stay null and every
     * use of them is guarded or skipped.
     */
    Logger webServerLog;
    Logger systemLog;
    Logger auditLog;
    Logger eventLog;
    Logger traceLog;

    /**
     * Set only by initKeystores, which runs only when an SSL port is configured; the keystore and
     * truststore JNDI entries depend on this.
     */
    File keyStoreFile;

    String keyStorePassword;

    File logDir;

    /**
     * Created in start; until then every method that touches it fails.
     */
    private Server server;

    /**
     * Parent of the per-context temp directories given to WAR and configured webapps.
     */
    File tmpdir;

    File trustStoreFile;

    String trustStorePassword;

    /**
     * Root for the default log, db, webapps, tmp, keystore, truststore, devlib.properties and
     * users.properties locations.
     */
    File workingDirFile;

    /**
     * Last truststore loaded by mkContextFactory, replaced on each SSL restart.
     */
    private KeyStore lastTrustStore;

    /**
     * Order matters: loggers must exist before initDirectories logs, directories must exist before
     * setupLogHandlers opens files in logDir, and dbDir must exist before the connection factory
     * is built.
     */
    private WebServer(WSConfig config, Logger webServerLog) throws Exception {
        this.config = config;
        // With no logger passed, the log manager is reset and five loggers are created; with one
        // passed, only that logger is used and file handlers are still added to it later.
        if (webServerLog == null) {
            resetLogManager();
            this.traceLog = mkLogger("trace");
            this.webServerLog = mkLogger("webserver");
            this.systemLog = mkLogger("system");
            this.auditLog = mkLogger("audit");
            this.eventLog = mkLogger("event");
        } else {
            this.webServerLog = webServerLog;
        }
        initDirectories();
        setupLogHandlers();
        initMBean();
        // Set ahead of creating the ConnectionFactory below, so the property is already in place
        // when the factory is constructed.
        File dbFile = new File(dbDir, "coredb");

        // Setting system home tells derby where to put any data files
        System.getProperties().setProperty("derby.system.home", dbDir.getAbsolutePath());
        System.out.println("Settings derby.system.home =" + dbDir);

        this.dbConFactory = new ConnectionFactory(dbFile.getAbsolutePath(), true, traceLog);
        // Boolean.parseBoolean gives false for a missing entry, so the database server starts only
        // when startdbserver is present and equals true ignoring case.
        boolean startDbServer = Boolean.parseBoolean(config.getEnvEntries().get("startdbserver"));
        if (startDbServer) {
            dbConFactory.startServer();
        }
        // Runs doShutdown when the JVM exits, whether or not stop was called first.
        Runnable shutdown = new Runnable() {
            @Override
            public void run() {
                doShutdown();
            }
        };
        Thread t = new Thread(shutdown);
        Runtime.getRuntime().addShutdownHook(t);
    }

    /**
     * If start was never called, server is null; the resulting exception is caught and logged,
     * which also skips ConnectionFactory.shutdown, but the flushing and log reset below still run.
     */
    public void doShutdown() {
        webServerLog.info("Starting Shutdown");
        if (null != systemLog) {
            systemLog.info("Starting Shutdown");
        }
        try {
            server.stop();
            ConnectionFactory.shutdown();
        } catch (Throwable e) {
            webServerLog.log(Level.INFO, "Error on shutdown", e);
            e.printStackTrace();
        }
        webServerLog.info("Shutdown.");
        if (null != systemLog) {
            systemLog.info("Shutdown.");
        }
        // Handlers are flushed before resetLogManager so buffered records reach their files before
        // the reset.
        for (Handler h : webServerLog.getHandlers()) {
            h.flush();
        }
        if (null != systemLog) {
            for (Handler h : systemLog.getHandlers()) {
                h.flush();
            }
        }
        System.out.println("Shutdown.");
        resetLogManager();
    }

    /**
     * Takes effect only when the JVM's LogManager is a WebServerLogManager; with any other manager
     * it does nothing.
     */
    private void resetLogManager() {
        LogManager logManager = LogManager.getLogManager();

        if (logManager instanceof WebServerLogManager) {
            ((WebServerLogManager) logManager).realReset();
        }
    }

    private void bindStandardEnvVars() throws Exception {
        bindToJndi();
    }

    /**
     * A missing context class loader is filled in first because Jetty's JNDI code looks up naming
     * scope through the current thread's loader.
     */
    private void bindToJndi() throws Exception {
        ClassLoader cl = this.getClass().getClassLoader();
        if (Thread.currentThread().getContextClassLoader() == null) {
            Thread.currentThread().setContextClassLoader(cl);
        }

        // Each EnvEntry constructor registers its value with Jetty; the third argument true lets
        // the entry override an env-entry of the same name in web.xml, which the dataDirectory
        // entry, lacking it, does not.
        EnvEntry x = new EnvEntry("dataDirectory", workingDirFile.getAbsolutePath());
        x = new EnvEntry("dbDirectory", dbDir.getAbsolutePath(), true);
        x = new EnvEntry("logDirectory", logDir.getAbsolutePath(), true);
        x = new EnvEntry("systemLog", systemLog, true);
        x = new EnvEntry("auditLog", auditLog, true);
        x = new EnvEntry("eventLog", eventLog, true);
        x = new EnvEntry("traceLog", traceLog, true);
        // These are non-null only after initKeystores ran, that is when an SSL port is set, so
        // without HTTPS no keystore or truststore names are bound.
        if (keyStoreFile != null) {
            x = new EnvEntry("keystoreFile", keyStoreFile.getAbsolutePath(), true);
            x = new EnvEntry("keystorePassword", keyStorePassword, true);
        }
        if (trustStoreFile != null) {
            x = new EnvEntry("truststoreFile", trustStoreFile.getAbsolutePath(), true);
            x = new EnvEntry("truststorePassword", trustStorePassword, true);
        }
        x = new EnvEntry("httpport", "" + config.getPort(), true);
        x = new EnvEntry("httpsport", "" + config.getSslport(), true);
        x = new EnvEntry("adminUserId", config.getAdminUserId(), true);
        x = new EnvEntry("adminPassword", config.getAdminPassword(), true);

        // Arbitrary config env entries are bound last, after the standard names.
        Map<String, String> envEntries = config.getEnvEntries();
        for (String key : envEntries.keySet()) {
            String value = envEntries.get(key);
            x = new EnvEntry(key, value, true);
        }
    }

    @SuppressWarnings("unused")
    private void dumpCLInfo(ClassLoader cl) {
        System.out.println("CLASSLOADER " + cl.toString());
        if (cl instanceof URLClassLoader) {
            System.out.println("GOT URL LOADER");
            URLClassLoader ucl = (URLClassLoader) cl;
            for (URL u : ucl.getURLs()) {
                System.out.println(u.toString());
            }
        } else {
            System.out.println("NOT A URL LOADER");
        }
    }

    /**
     * Resolves keystore and truststore locations, generating a self-signed store for any that is
     * missing. A configured path that contains / or \ is used as given, otherwise it is taken
     * inside the working dir, so ks.jks becomes workingDir/ks.jks while conf/ks.jks stays relative
     * to the process directory.
     */
    private void initKeystores() throws Exception {
        String keyStorePath = config.getKeyStorePath();
        if (keyStorePath == null || keyStorePath.length() == 0) {
            keyStoreFile = new File(workingDirFile, "keystore");
        } else {
            if (keyStorePath.indexOf('/') != -1 || keyStorePath.indexOf('\\') != -1) {
                keyStoreFile = new File(keyStorePath);
            } else {
                keyStoreFile = new File(workingDirFile, keyStorePath);

            }
        }
        if (keyStoreFile.isDirectory()) {
            throw new Exception("Invalid keystore file " + keyStoreFile.getAbsolutePath());
        }
        // TODO - there are default passwords....
        keyStorePassword = ((config.getKeyStorePassword() == null || config.getKeyStorePassword().length() == 0) ? "changeit" : config.getKeyStorePassword());

        if (!keyStoreFile.exists()) {
            // make one
            mkSelfSignedCertAndKeystore(keyStoreFile, keyStorePassword);
        }
        // With no truststore configured, workingDir/truststore is used if present; otherwise the
        // keystore file and its password double as the truststore.
        if (config.getTrustStorePath() == null || config.getTrustStorePath().length() == 0) {
            File test = new File(workingDirFile, "truststore");
            if (test.exists()) {
                trustStoreFile = test;
                trustStorePassword = ((config.getTrustStorePassword() == null || config.getTrustStorePassword().length() == 0) ? "changeit" : config.getTrustStorePassword());
            } else {
                trustStoreFile = keyStoreFile;
                trustStorePassword = keyStorePassword;
            }
        } else {
            String trustStorePath = config.getTrustStorePath();
            if (trustStorePath.indexOf('/') != -1 || trustStorePath.indexOf('\\') != -1) {
                trustStoreFile = new File(trustStorePath);
            } else {
                trustStoreFile = new File(workingDirFile, trustStorePath);
            }
            // Here only a null password falls back to the default; an empty one is used as is.
            trustStorePassword = config.getTrustStorePassword() == null ? "changeit" : config.getTrustStorePassword();
        }
        // Reached after the keystore was already created, so in the fallback case where both names
        // point to the same file, no second store is generated.
        if (!trustStoreFile.exists()) {
            // make one
            mkSelfSignedCertAndKeystore(trustStoreFile, trustStorePassword);
        }
        webServerLog.info("Using keystore " + keyStoreFile.getAbsolutePath());
        webServerLog.info("Using truststore " + trustStoreFile.getAbsolutePath());
    }

    /**
     * Any earlier registration under the same name is removed first so registering again in the
     * same JVM does not fail on a duplicate name; all errors are only logged and never stop
     * construction.
     */
    private void initMBean() {
        try {
            MBeanServer mbserver = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.dalritra.webserver:type=WebServer");
            try {
                mbserver.unregisterMBean(name);
            } catch (Throwable t) {
                // ignore
            }
            mbserver.registerMBean(this, name);
        } catch (Throwable ex) {
            webServerLog.log(Level.INFO, "Error setting up MBEAN", ex);
        }
    }

    /**
     * Without a configured working dir, .webserver under the user's home is used. db and tmp
     * always sit inside the working dir, while logs and webapps default to subdirectories of it
     * unless configured.
     */
    private void initDirectories() throws Exception {
        String dir = config.getWorkingDir();
        if (dir != null && !dir.isEmpty()) {
            workingDirFile = new File(dir);
        } else {
            String useHome = System.getProperty("user.home");
            workingDirFile = new File(useHome, ".webserver");
        }
        checkForAndMakeDirectory(workingDirFile);
        webServerLog.info("Using working dir: " + workingDirFile.getAbsolutePath());

        if (config.getLogDir() == null || config.getLogDir().isEmpty()) {
            logDir = new File(workingDirFile, "logs");
        } else {
            logDir = new File(config.getLogDir());
        }
        checkForAndMakeDirectory(logDir);
        webServerLog.info("Using log dir: " + logDir.getAbsolutePath());

        dbDir = new File(workingDirFile, "db");
        checkForAndMakeDirectory(dbDir);

        String warFileDir = config.getWarFileDir();
        if (warFileDir == null || warFileDir.length() == 0) {
            appsDir = new File(workingDirFile, "webapps");
        } else {
            appsDir = new File(warFileDir);
        }

        checkForAndMakeDirectory(appsDir);
        tmpdir = new File(workingDirFile, "tmp");
        checkForAndMakeDirectory(tmpdir);
    }

    /**
     * Uses mkdir, not mkdirs, so the parent must already exist; an existing non-directory path or
     * a failed create throws and aborts construction.
     */
    private void checkForAndMakeDirectory(File workingDirFile) throws Exception {
        if (!workingDirFile.exists()) {
            boolean b = workingDirFile.mkdir();
            if (!b) {
                webServerLog.info("Unnable to make directory : " + workingDirFile.getAbsolutePath());
                throw new Exception("Unable to make directory");
            }
        } else if (!workingDirFile.isDirectory()) {
            webServerLog.info("Invalid directory " + workingDirFile.getAbsolutePath());
            throw new Exception("Invalid directory " + workingDirFile.getAbsolutePath());
        }
    }

    /**
     * init must be called before getInstance
     * 
     * @param config
     * @throws Exception
     */
    public static void init(WSConfig config) throws Exception {
        init(config, null);
    }

    /**
     * Synchronized together with getInstance so only one instance is ever built even with
     * concurrent callers.
     */
    public static synchronized void init(WSConfig config, Logger log) throws Exception {
        if (instance == null) {
            instance = new WebServer(config, log);
        }
    }

    public static synchronized WebServer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must call init first");
        }
        return instance;
    }

    /**
     * Builds and starts the whole server. Connectors are made before JNDI binding because
     * mkConnectors runs initKeystores, which sets the keystore fields that bindToJndi publishes.
     */
    public void start() throws Exception {
        try {
            // A failure to clear the security manager is printed and ignored.
            System.setSecurityManager(null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        server = new Server();

        // Set as a server attribute so every WebAppContext added to this server uses these
        // configuration classes; the Env and Plus entries expose the JNDI values bound in
        // bindToJndi, and the annotation entry enables annotation scanning.
        String plusConfig[] = { "org.eclipse.jetty.webapp.WebInfConfiguration", "org.eclipse.jetty.webapp.WebXmlConfiguration",
                "org.eclipse.jetty.webapp.MetaInfConfiguration", "org.eclipse.jetty.webapp.FragmentConfiguration",
                "org.eclipse.jetty.plus.webapp.EnvConfiguration", "org.eclipse.jetty.plus.webapp.PlusConfiguration",
                "org.eclipse.jetty.annotations.AnnotationConfiguration", "org.eclipse.jetty.webapp.JettyWebXmlConfiguration",
                "org.eclipse.jetty.webapp.TagLibConfiguration" };

        server.getAttribute("org.eclipse.jetty.webapp.configuration");
        server.setAttribute("org.eclipse.jetty.webapp.configuration", plusConfig);
        // Built-in device library settings come first; entries from devlib.properties in the
        // working dir are copied on top and replace any with the same key.
        Properties props = new Properties();
        props.put("devicemgt.arraydata.dir", workingDirFile.getAbsolutePath());
        props.put("platform.list", "legacy");
        props.put("legacy.platformclass", "com.dalritra.devicemgtimpl.platforms.legacy.LegacyPlatform");
        String useMelCache = config.getEnvEntries().get("com.dalritra.devlib.cacheMelEvents");
        // A missing cacheMelEvents env entry is passed on as false.
        useMelCache = useMelCache == null ? "false" : useMelCache;

        props.put("com.dalritra.devlib.cacheMelEvents", useMelCache);

        File propsFile = new File(workingDirFile, "devlib.properties");
        if (propsFile.exists()) {
            Properties fileProps = new Properties();
            FileInputStream inStream = new FileInputStream(propsFile);
            fileProps.load(inStream);
            inStream.close();
            for (Object k : fileProps.keySet()) {
                props.put(k, fileProps.get(k));
            }
        }
        // A device library failure is only printed, so the web server still starts without it.
        try {
            StorageDeviceManager.init(props, traceLog);
        } catch (Throwable t) {
            System.out.println("Unable to init devlib: " + t.getMessage());
        }

        List<Connector> connectors = mkConnectors();
        setConnectors(connectors);

        bindStandardEnvVars();
        List<WebAppContext> webApps = new ArrayList<WebAppContext>();
        List<String> warFileList = config.getWarFileList();
        List<String> warsFromWebApps = findWarsInWebappsdir();
        List<String> contextDirFromWebApps = findContextInWebappsdir();
        // addAll appends the WARs found in the webapps directory onto the list object the config
        // returned.
        warFileList.addAll(warsFromWebApps);
        for (String url : warFileList) {
            // The context path is the file or directory name without .war, so a URL such as
            // C:\apps\shop.war is served under /shop.
            String contextName = "/" + findContextName(url);
            boolean isWar = url.endsWith(".war");
            WebAppContext webapp;
            // Entries ending in .war are deployed as WAR archives; any other entry is treated as
            // an unpacked webapp resource base.
            if (isWar) {
                webapp = new WebAppContext();
                webapp.setWar(url);
                webapp.setContextPath(contextName);
            } else {
                webapp = new WebAppContext(url, contextName);
            }
            webapp.setLogUrlOnStart(true);
            // make it use our tmp dir
            File tmp = new File(tmpdir, contextName);
            tmp.mkdir();
            webapp.setTempDirectory(tmp);

            webApps.add(webapp);
        }

        // Subdirectories of the webapps directory are deployed as unpacked webapps without a temp
        // directory setting.
        for (String url : contextDirFromWebApps) {
            String contextName = "/" + findContextName(url);
            WebAppContext webapp = new WebAppContext(url, contextName);
            webapp.setLogUrlOnStart(true);
            webApps.add(webapp);
        }
        HandlerCollection handlers = new HandlerCollection();
        File userFile = new File(workingDirFile, "users.properties");
        HashLoginService service = null;
        // When users.properties exists, a single started HashLoginService is shared by the
        // security handler of every webapp; otherwise webapps keep their own login setup.
        if (userFile.exists()) {
            webServerLog.info("Using user file :" + userFile.getAbsolutePath());
            HashLoginService loginService = new HashLoginService();
            loginService.setConfig(userFile.getAbsolutePath());
            service = loginService;
            server.addBean(loginService);
            loginService.start();
        } else {
            webServerLog.info("No User file found");
        }
        int i = 0;
        for (WebAppContext webApp : webApps) {
            if (service != null) {
                webApp.getSecurityHandler().setLoginService(service);
            }
            handlers.addHandler(webApp);
        }

        server.setHandler(handlers);
        server.start();
        // A port of -1 means that connector is off; for example port 8080 with SSL port -1 logs
        // 8080, followed by an empty SSL part.
        String sslport = config.getSslport() == -1 ? "" : "" + config.getSslport();
        String ports;
        if (config.getPort() == -1) {
            ports = sslport;
        } else {
            ports = config.getPort() + ", " + sslport;
        }
        webServerLog.info("Web server started on ports: " + ports);
    }

    /**
     * Copies the current connector array before removing entries, so removal does not change the
     * array being walked, then installs the new list in its given order.
     */
    private void setConnectors(List<Connector> connectors) throws Exception {
        Connector[] tmp = server.getConnectors();
        if (tmp != null) {
            Connector[] oldCon = new Connector[tmp.length];
            for (int i = 0; i < tmp.length; i++) {
                oldCon[i] = tmp[i];
            }
            for (Connector c : oldCon) {

            }
            for (Connector c : oldCon) {
                if (c != null) {
                    server.removeConnector(c);
                }
            }
        }

        // now set the connectors
        Connector listOConnectors[] = new Connector[connectors.size()];
        connectors.toArray(listOConnectors);
        server.setConnectors(listOConnectors);
    }

    /**
     * Adds a plain HTTP connector on all IPv4 interfaces at the fixed port shown while the server
     * is running.
     */
    @Override
    public void addConnector() {
        server.getConnectors();

        String host = new String("0.0.0.0");
        Connector connector = new SelectChannelConnector();
        connector.setPort(8084);
        connector.setHost(host);

        // The running server keeps its connectors; a connector that fails to start is taken out.
        try {
            server.addConnector(connector);
            connector.start();
        } catch (Exception e) {
            server.removeConnector(connector);
            webServerLog.log(Level.WARNING, "Error adding connector", e);
        }
    }

    /**
     * Takes the text after the last slash, with backslashes turned into slashes, up to the first
     * .war; for /opt/apps/admin it gives admin and for shop.war it gives shop.
     */
    private String findContextName(String url) {
        String tmp = url.replace('\\', '/');
        int start = tmp.lastIndexOf("/") + 1;
        int end = tmp.indexOf(".war");
        end = end == -1 ? tmp.length() : end;
        return tmp.substring(start, end);
    }

    /**
     * Blocks the caller until the Jetty server stops; only valid after start.
     */
    public void waitOnServer() throws InterruptedException {
        server.join();
    }

    /**
     * Stops the server, then each of its connectors, then the device library, whose errors are
     * only printed.
     */
    public void stop() throws Exception {
        server.stop();
        for (Connector c : server.getConnectors()) {
            c.stop();
        }
        try {
            StorageDeviceManager.deinit();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Returns at most one HTTP and one HTTPS connector, both bound to all IPv4 interfaces.
     * Keystores are prepared first because the SSL context factory reads their files.
     */
    private List<Connector> mkConnectors() throws Exception {
        List<Connector> ret = new ArrayList<Connector>();
        int sslport = config.getSslport();
        if (sslport != -1) {
            initKeystores();
        }
        String[] hosts = { "0.0.0.0" };
        for (String host : hosts) {
            SelectChannelConnector connector = null;
            int port = config.getPort();
            if (port != -1) {
                connector = new SelectChannelConnector();
                connector.setPort(port);
                connector.setHost(host);
                ret.add(connector);
            }
            if (sslport != -1) {
                if (connector != null) {
                    // Gives the HTTP connector the SSL port as its confidential port, so Jetty can
                    // redirect requests that need a confidential transport.
                    connector.setConfidentialPort(sslport);
                }
                SslContextFactory sslFactory = mkContextFactory();
                SslConnector sslConnector = null;
                // Only the reloadable connector type is later updated by restartSslConnectors; the
                // plain SSL connector keeps its first context factory.
                if (config.isSslConnector()) {
                    sslConnector = new SslSelectChannelConnector(sslFactory);
                } else {
                    sslConnector = new ReloadableSslSelectChannelConnector(sslFactory);
                }
                sslConnector.setPort(sslport);

                ret.add(sslConnector);
            }
        }
        return ret;
    }

    /**
     * Builds a fresh SSL context factory from the current keystore and truststore files, so each
     * call reflects what is on disk at that moment. The truststore must be a JKS file, and a wrong
     * password or format throws.
     */
    private SslContextFactory mkContextFactory() throws KeyStoreException, FileNotFoundException, IOException, NoSuchAlgorithmException, CertificateException {
        SslContextFactory sslFactory;
        sslFactory = new SslContextFactory();
        sslFactory.setKeyStorePath(keyStoreFile.getAbsolutePath());
        sslFactory.setKeyStorePassword(keyStorePassword);
        sslFactory.setProtocol("TLSv1.2");

        // Prints each cipher suite supported by the JVM's default SSL context to standard output.
        String protocols[] = SSLContext.getDefault().getSupportedSSLParameters().getCipherSuites();
        for (String s : protocols) {
            System.out.println(s);
        }
        KeyStore ts = KeyStore.getInstance("JKS");
        FileInputStream in = new FileInputStream(trustStoreFile);
        ts.load(in, trustStorePassword.toCharArray());
        in.close();
        sslFactory.setTrustStore(ts);
        lastTrustStore = ts;
        ts.aliases();

        sslFactory.setTrustStorePassword(trustStorePassword);
        // Maps the client auth setting to Jetty's flags: none asks for no certificate, request
        // asks but accepts clients without one, and required rejects clients without one.
        switch (config.getClientAuthl()) {
        case none:
            sslFactory.setWantClientAuth(false);
            sslFactory.setNeedClientAuth(false);
            break;
        case request:
            sslFactory.setWantClientAuth(true);
            sslFactory.setNeedClientAuth(false);
            break;
        case required:
            sslFactory.setWantClientAuth(true);
            sslFactory.setNeedClientAuth(true);
            break;
        }
        return sslFactory;
    }

    /**
     * Creates a JKS store holding one freshly generated self-signed key pair and writes it to the
     * given file with the given password.
     */
    private void mkSelfSignedCertAndKeystore(File file, String passwd) throws KeyStoreException, IOException, NoSuchAlgorithmException, FileNotFoundException, Exception, CertificateException {
        SelfSignedGenerator x = new SelfSignedGenerator();
        KeyStore keystore = KeyStore.getInstance("JKS");
        // Loading with a null stream creates an empty keystore to fill.
        keystore.load(null, passwd.toCharArray());
        x.setKeyStore(keystore);
        x.setCity("city");
        // The certificate common name is the first non-loopback IPv4 address found in the
        // interface enumeration order; each interface name is printed as it is scanned.
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        String commonName = null;
        while (interfaces.hasMoreElements()) {
            NetworkInterface next = interfaces.nextElement();
            Enumeration<InetAddress> addrs = next.getInetAddresses();
            System.out.println(next.getName());
            while (addrs.hasMoreElements()) {
                InetAddress addr = addrs.nextElement();
                // strip off the ipv6
                if (!(addr instanceof Inet4Address)) {
                    continue;
                }
                String s = addr.getHostAddress();
                // strip off the loop back address
                if (!addr.isLoopbackAddress()) {
                    commonName = s;
                    break;
                }
            }
            if (commonName != null) {
                break;
            }
        }
        // Falls back to the loopback address when no other IPv4 address exists.
        if (commonName == null) {
            commonName = "127.0.0.1";
        }
        webServerLog.info("Creating Self Signed Certificate on: " + commonName);
        x.setCommonName(commonName);
        x.setCountry("US");
        x.setOrganization("Org");
        x.setOrganizationalUnit("Unit");
        x.setState("OR");
        // The key pair is stored under alias jetty with the key algorithm, size, password and
        // validity argument shown.
        x.doGenKeyPair("jetty", "RSA", 1024, null, passwd, 365);
        FileOutputStream out = new FileOutputStream(file);
        x.getKeyStore().store(out, passwd.toCharArray());
        out.close();
    }

    /**
     * Synchronized so concurrent management calls do not swap factories at the same time. For each
     * reloadable SSL connector a new factory is built from disk, checked and started before it is
     * handed over; the first exception ends the loop and is only logged.
     */
    @Override
    public synchronized void restartSslConnectors() {
        webServerLog.info("In reset SSL Connector");
        webServerLog.info("resetting SSL Connector");
        try {
            Connector connectors[] = server.getConnectors();
            for (Connector c : connectors) {
                if (c instanceof ReloadableSslSelectChannelConnector) {
                    SslContextFactory factory = mkContextFactory();
                    factory.checkKeyStore();
                    factory.start();
                    ReloadableSslSelectChannelConnector ssl = (ReloadableSslSelectChannelConnector) c;
                    ssl.setSslContextFactory(factory);
                }
            }
        } catch (Exception e) {
            webServerLog.log(Level.INFO, "Error reloading trust store", e);
        }
    }

    /**
     * The level is read from system property com.soltevo.aa.loglevel.<name>, e.g.
     * com.soltevo.aa.loglevel.trace=FINE. An unparsable value falls back to INFO. Parent handlers
     * are off, so records reach only the handlers added here.
     */
    private Logger mkLogger(String name) {
        // Logger.getLogger returns the same named logger each time it is asked for, so a repeat
        // call reconfigures that same logger.
        Logger logger;

        logger = Logger.getLogger(name);
        Level levelToUse;
        try {
            String level = System.getProperty("com.soltevo.aa.loglevel." + name, "INFO");
            levelToUse = Level.parse(level);
        } catch (Throwable t) {
            levelToUse = Level.INFO;
        }

        logger.setLevel(levelToUse);
        logger.setUseParentHandlers(false);
        return logger;
    }

    private void setupLogHandlers() {
        addFileHandler(traceLog, "trace");
        addFileHandler(webServerLog, "webserver");
        addFileHandler(systemLog, "system");
        addFileHandler(auditLog, "audit");
        addFileHandler(eventLog, "event");

    }

    /**
     * Writes one line per record as day/month/year time, level, message, and for a thrown
     * exception its class, message and own stack frames, each frame on a tab-indented line; SEVERE
     * is printed as ERROR.
     */
    private static class LogFormatter extends Formatter {
        /**
         * Shared by every formatter instance because the field is static.
         */
        private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        @Override
        public String format(LogRecord record) {
            StringBuffer buffer = new StringBuffer();
            dateFormat.format(new Date(record.getMillis()), buffer, new FieldPosition(0));
            buffer.append(" ");
            if (Level.SEVERE.equals(record.getLevel()))
                buffer.append("ERROR");
            else
                buffer.append(record.getLevel().toString());
            buffer.append(": ");
            buffer.append(formatMessage(record));
            Throwable t = record.getThrown();
            if (null != t) {
                buffer.append(" - ");
                buffer.append(t.getClass().getName());
                String exMessage = t.getMessage();
                if (null != exMessage) {
                    buffer.append(": ");
                    buffer.append(exMessage);
                }
                for (StackTraceElement st : t.getStackTrace()) {
                    buffer.append("\n\tat ");
                    buffer.append(st.getClassName());
                    buffer.append(".");
                    buffer.append(st.getMethodName());
                    buffer.append("(");
                    buffer.append(st.getFileName());
                    buffer.append(":");
                    buffer.append(st.getLineNumber());
                    buffer.append(")");
                }
            }

            buffer.append("\n");

            return buffer.toString();
        }
    }

    /**
     * Adds a rotating file handler writing logDir/name.log.0 up to name.log.9, each up to
     * 5,000,000 bytes and appended to across restarts, plus a console handler. Handler levels are
     * ALL, so only the logger's own level filters records.
     */
    private void addFileHandler(Logger log, String name) {
        if (log == null) {
            return;
        }
        try {
            File f = new File(logDir, name);
            String pattern = f.getAbsolutePath() + ".log.%g";
            FileHandler handler;
            handler = new FileHandler(pattern, 5000000, 10, true);
            handler.setFormatter(new LogFormatter());
            log.addHandler(handler);
            handler.setLevel(Level.ALL);
            // Every non-trace logger also receives the trace logger's handlers, so its records are
            // copied to the trace files; this needs traceLog's handlers first, which is why
            // setupLogHandlers does trace before the others.
            if (log != traceLog && traceLog != null) {
                for (Handler h : traceLog.getHandlers()) {
                    log.addHandler(h);
                }
            }
            ConsoleHandler consoleHandler = new ConsoleHandler();
            consoleHandler.setLevel(Level.ALL);
            log.addHandler(consoleHandler);
        } catch (IOException ex) {
            // Failures opening a log file are reported to the system log when it exists and
            // otherwise dropped, so the logger simply has no file output.
            if (null != systemLog) {
                systemLog.log(Level.SEVERE, null, ex);
            }
        } catch (SecurityException ex) {
            if (null != systemLog) {
                systemLog.log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Returns absolute paths of the files ending in .war directly inside the webapps directory,
     * not its subdirectories.
     */
    private List<String> findWarsInWebappsdir() {
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".war");
            }
        };

        String[] list = appsDir.list(filter);
        List<String> ret = new ArrayList<String>();
        for (String s : list) {
            File f = new File(appsDir, s);
            ret.add(f.getAbsolutePath());
        }
        return ret;
    }

    /**
     * Returns absolute paths of the subdirectories of the webapps directory, each deployed in
     * start as an unpacked webapp.
     */
    private List<String> findContextInWebappsdir() {
        FilenameFilter filter = new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return new File(dir, name).isDirectory();
            }
        };

        String[] list = appsDir.list(filter);
        List<String> ret = new ArrayList<String>();
        for (String s : list) {
            File f = new File(appsDir, s);
            ret.add(f.getAbsolutePath());
        }
        return ret;
    }
}
