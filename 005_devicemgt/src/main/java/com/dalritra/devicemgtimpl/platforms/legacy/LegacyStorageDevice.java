/*
 * Keeps a cached copy of one storage array's object graph up to date and hands out feature
 * services that share that cache. The constructor resolves management paths, fetches the array's
 * change state and object graph, builds the services, then registers with one change-state poll
 * shared by every instance and run on a single thread. Each poll reply is compared with the last
 * applied change state; a difference, or a queued refresh token, schedules a refresh that
 * refetches the graph, posts the differences as model events and releases waiting callers. A poll
 * timeout or error starts a reconnect loop that marks the device offline and online and
 * re-registers with the poll. The initial load must finish before polling starts, because polling
 * reads the client's current path and the last change state.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.BasicDeviceService;
import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.CopyServicesService;
import com.dalritra.devicemgt.CopyServicesService2;
import com.dalritra.devicemgt.FeatureService;
import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.HostManagementService;
import com.dalritra.devicemgt.LunManagementService;
import com.dalritra.devicemgt.SaveConfigService;
import com.dalritra.devicemgt.StatisticService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.StorageDeviceWorker;
import com.dalritra.devicemgt.VolumeManagmentService;
import com.dalritra.devicemgt.VolumeManagmentService2;
import com.dalritra.devicemgt.events.ManagedObjectUpdateEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.VolumeTreeEvent;
import com.dalritra.devicemgt.exceptions.DataConnectionException;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.FTSymbolCall;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.ManagementPath;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.StorageArrayCompare;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolVersionFetcher;
import com.dalritra.net.jrpcx.AbstractChangeStatePoll;
import com.dalritra.net.jrpcx.BufferedTCPChannel;
import com.dalritra.net.jrpcx.RPCClientTCPPoll;

import devmgr.versioned.symbol.ChangeQueryDescriptor;
import devmgr.versioned.symbol.ChangeState;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.MelEntryList;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.StorageArray;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Works as both the platform worker for one array and the MBean whose getters report refresh
 * activity; all refresh, reconnect and password tasks go through the executor given at
 * construction.
 */
@SuppressWarnings("static-access")
public class LegacyStorageDevice
    implements
    StorageDeviceWorker,
    LegacyStorageDeviceMBean
{
  /**
   * Threshold compared with byte index 1 of the firmware version; at or above it, the volume and
   * copy services also serve the second-generation interfaces.
   */
  private static final int FREEMONTFIRMWARE = 83;
  /**
   * Built from the resolved management paths; every array call in this class goes through it, and
   * changeUrls replaces it whole.
   */
  SymClientFactory                             client;
  private HardwareService                      hardware;
  private VolumeService                        volumeService;
  /**
   * Same object as volumeService when the firmware meets the threshold, otherwise null, so
   * getService returns null for VolumeManagmentService2.
   */
  private VolumeManagmentService2              volumeService2;
  private ArrayMetaData                        info;
  /** Session debug log */
  private Logger                               debugLog;
  private LegacyHostManagerService             hostManagementService;
  private LegacyLunManagementService           lunManagementService;
  private LegacyCopyServiceService             copyService;
  /**
   * Same object as copyService when the firmware meets the threshold, otherwise null.
   */
  private CopyServicesService2                 copyService2;
  private PremiumFeatureService                premService;
  private StatisticService                     statsService;
  private SaveConfigService                    saveConfigService;

  /** Internal cache anchor */
  private ObjectBundleCache2                   objectBundleCache;
  /** List of Request tokens for the refresh queue */
  private final Queue<RefreshRequestToken>     refreshRequestTokens      = new LinkedList<RefreshRequestToken>();
  /** Executor service for the refresh thread */
  private Executor                             refreshThreadService;
  /** Internal flag for whether refresh is running */
  private final AtomicBoolean                  refreshRunning            = new AtomicBoolean(
                                                                             false);
  /** Internal flag for whether refresh has been schedule */
  private final AtomicBoolean                  refreshScheduled          = new AtomicBoolean(
                                                                             false);
  /** Synchronization object for refresh */
  private final Object                         refreshSyncOb             = new Object();

  /**
   * Null until setStorageDevice runs; while null, refresh posts no events and reconnects do not
   * change the online flag.
   */
  StorageDevice                                device;
  /** Count current callers to generate request are waiting */
  AtomicInteger                                currentWaitingThreadCount = new AtomicInteger();
  /** Time of last refresh */
  AtomicLong                                   lastCacheRefreshTime      = new AtomicLong();
  /** Duration of last refresh */
  AtomicLong                                   lastCacheRefreshDuration  = new AtomicLong();
  /**
   * Firmware version of device... used for self configuring the differences in
   * firmware
   */
  byte[]                                       arrayFirmwareVersion;
  /** Last polled change state */
  private final ChangeState                    lastChangeState           = new ChangeState();
  /** Last change state read from array */
  private final ChangeState                    remoteChangeState         = new ChangeState();
  /** Change state read to avoid byte allocations during poll */
  private final ChangeState                    remoteChangeStateScratch  = new ChangeState();

  /**
   * Channel returned when this device registers with the shared poll; cleared by recover and
   * closed by deinit.
   */
  private SocketChannel                        socketChannel;

  /** Static shared poll instance */
  private static Object                        lock                      = new Object();
  /**
   * Created once under lock and shared by every instance; each device registers itself as the
   * reply data, so the callbacks below reach the right instance through xid.data.
   */
  private static AbstractChangeStatePoll<LegacyStorageDevice> poll;
  /**
   * At most one poll thread at a time; it clears this field when poll.run returns, so the next
   * startPolling starts a new one.
   */
  private static Thread                          pollThread;
/**
 * Passed through to HardwareService only.
 */
private boolean cacheMelEvents;
/**
 * Set by recover and by failed refreshes; cleared when a poll finds nothing to do and at the end
 * of each refresh pass.
 */
private Throwable lastRefreshError;
  /**
   * Maximum wait, in seconds, for the change-state query a reconnect uses to test the link.
   */
  private static final int MAX_CHANGE_STATE_WAIT = 30;

  /**
   * A null executor makes the main constructor use DirectExecutor, so every task runs on the
   * thread that submits it.
   */
  public LegacyStorageDevice(ArrayMetaData info, Logger debugLogX)
      throws SanModelException
  {
    this(null, info, debugLogX);
  }

  /**
   * @param debugLogX - logger
   * @throws SanModelException
   * 
   */
  public LegacyStorageDevice(Executor refreshThreadService,
      ArrayMetaData info, Logger debugLogX) throws SanModelException
  {
    // Passes null paths, so the paths are parsed from the metadata URLs, and turns MEL event
    // caching on.
    this(refreshThreadService, info, debugLogX, null, true);
  }

  public LegacyStorageDevice(Executor refreshThreadService,
      ArrayMetaData info, Logger debugLogX, ManagementPath[] paths, boolean cacheMelEvents) throws SanModelException
  {
    this.debugLog = debugLogX;
    this.info = info;
    this.cacheMelEvents=cacheMelEvents;
    // Without an executor, refresh and immediate reconnect tasks run inline on the calling thread.
    // Delayed reconnects then wait on their own thread. The deferred password check needs a
    // ScheduledExecutorService, which DirectExecutor is not.
    this.refreshThreadService = null == refreshThreadService ? new DirectExecutor()
        : refreshThreadService;
     // Must come first: it creates the client and sets lastChangeState, both of which startPolling
     // reads.
     doInitialDataLoad(paths);

    try
    {
      startPolling();
    } catch (Exception e)
    {
      // Covers every polling setup failure; if the shared poll could not be created, addAddress
      // fails on the null poll and ends up here.
      throw new SanModelException(e);
    }
  }

  /**
   * Runs once from the constructor and again after every successful reconnect, adding this
   * device's address on the symbol port of the client's current path.
   */
  private void startPolling() throws Exception
  {
    initializePolling(debugLog);

    // Seeds the per-device reply buffer that getResponseObject returns with the last applied state
    // before this device is registered.
    copyChangeState(lastChangeState, remoteChangeStateScratch);

    socketChannel = poll.addAddress(new InetSocketAddress(client
        .getCurrentPath().getIPAddress(), SymClientFactory.SYMBOL_PORT), this);

    // The lock makes concurrent devices start only one poll thread.
    synchronized (lock)
    {
      if (null == pollThread)
      {
        pollThread = new Thread("ChangeState poll")
        {
          @Override
          public void run()
          {
            poll.run();
            pollThread = null;
          }
        };

        pollThread.start();
      }
    }
  }

  /**
   * The shared poll is built only on the first call; if building it fails, the error is logged and
   * poll stays null.
   */
  private static void initializePolling(final Logger debugLog)
  {
    synchronized (lock)
    {
      if (null == poll)
      {
        try
        {
          poll = new AbstractChangeStatePoll<LegacyStorageDevice>()
          {
            @Override
            protected void handleReply(InetSocketAddress address,
                ChangeState state,
                RPCClientTCPPoll.XID<LegacyStorageDevice> xid)
            {
              // Stores the reply as the remote state; checkRefresh then compares it with the last
              // applied state.
              copyChangeState(state, xid.data.remoteChangeState);
              xid.data.checkRefresh();
            }

            @Override
            protected ChangeState getResponseObject(
                InetSocketAddress address, RPCClientTCPPoll.XID<LegacyStorageDevice> xid)
            {
              // Hands back this device's reusable buffer as the target for the decoded reply.
              return xid.data.remoteChangeStateScratch;
            }

            @Override
            protected void timeout(BufferedTCPChannel closedChannel,
                InetSocketAddress address,
                RPCClientTCPPoll.XID<LegacyStorageDevice> xid)
            {
              xid.data.debugLog.warning("Connection timeout "
                  + xid.data.info.getUrls().toString());

              // A timeout counts as a lost connection; recover with true tries to reconnect at
              // once and leaves the device online for now.
              xid.data.recover(new SocketTimeoutException(), true);
            }

            @Override
            protected void error(BufferedTCPChannel closedChannel,
                InetSocketAddress address,
                Exception e,
                RPCClientTCPPoll.XID<LegacyStorageDevice> xid)
            {
              xid.data.debugLog.warning("Connection error"
                  + xid.data.info.getUrls().toString());

              // Same handling as a timeout, keeping the actual exception as the last refresh
              // error.
              xid.data.recover(e, true);
            }

            // Not tied to any device, so it is only logged, using the logger of whichever instance
            // created the shared poll.
            @Override
            protected void error(Exception e)
            {
              // Totally unexpected error
              debugLog.log(Level.SEVERE, "Error during change state poll", e);
            }
          };

          // Sets the poll timeout to 60 × 500 = 30000.
          poll.setTimeout(60 * 500);
        } catch (Exception e)
        {
          debugLog.log(Level.SEVERE, "Error initializing change state polling",
              e);
        }
      }
    }
  }

  /**
   * Called for every poll reply and again after every refresh run, so changes or tokens that
   * arrive during a refresh get a follow-up run.
   */
  private void checkRefresh()
  {
    if (!isEqualChangeState(lastChangeState, remoteChangeState)
        || hasWaitingTokens())
    {
      // Example: last applied generation 7 and polled generation 8 schedule a refresh; with both
      // at 7 and no tokens queued, the error is cleared instead.
      scheduleRefresh();
    } else
    {
      setLastRefreshError(null);
    }
  }

  private void scheduleRefresh()
  {
    // getAndSet lets only the first caller submit a run; later calls return at once, and their
    // work is picked up by the checkRefresh in that run's finally block.
    boolean andSet = refreshScheduled.getAndSet(true);
    if (!andSet)
    {
      refreshThreadService.execute(new Runnable()
      {
        public void run()
        {
          // Snapshot used to put lastChangeState back if the fetch fails.
          ChangeState previous = cloneChangeState(lastChangeState);
          boolean refreshed = false;
          try
          {
            // Marks the polled state as applied before fetching, so changes polled during the
            // fetch still show up as a difference.
            copyChangeState(remoteChangeState, lastChangeState);
            refreshed = doObjectGraphRefresh();
            if (refreshed
            )
            {
              synchronized (lastChangeState)
              {
                // Uses the generation in the fetched bundle, which can be newer than the polled
                // one. Example: polled 7, bundle 8 leaves lastChangeState at 8, so a later poll of
                // 8 schedules nothing.
                lastChangeState.setConfigGeneration(
                    objectBundleCache.getObjectBundle().getConfigGeneration()
                );
              }
            }
          } catch (Throwable t)
          {
            debugLog.log(Level.SEVERE, "Unknown exception in refresh ", t);
          } finally
          {
            // Cleared before checkRefresh so that call can schedule a follow-up run; with
            // DirectExecutor the follow-up runs inline right here.
            refreshScheduled.set(false);
            checkRefresh();
            if (!refreshed)
            {
              // A failed fetch restores the earlier state, so the next poll sees a difference.
              copyChangeState(previous, lastChangeState);
            }
          }
        }
      });
    }
  }

  /**
   * Called if a connction is lost.
   * 
   * @param e Lst exception from connection
   */
  private void recover(Throwable e, boolean reconnectImmediately)
  {
    // Set state for clean up
    socketChannel = null;
    // Recorded so getLastRefreshError shows why the device lost contact.
    setLastRefreshError(e);
    
    // The poll callbacks pass true; a failed reconnect passes false, which marks the device
    // offline and retries after 500 × 60 = 30000 ms. Each failure calls recover again, so retries
    // continue until one succeeds.
    if (reconnectImmediately) {
      scheduleReconnect(0);
    } else {
      //Set array offline immediately.
      if (null != device && device.isOnline()) {
        debugLog.warning("Array offline "
            + info.getUrls().toString());
        device.setOnline(false);
      }
      //Only try and reset currect url every 30 seconds
      scheduleReconnect(500 * 60);
    }
  }

  /**
   * Runs a reconnect after the delay in milliseconds. Without a ScheduledExecutorService a delayed
   * task waits on its own thread; an undelayed one runs at once through execute.
   */
  private void scheduleReconnect(final long delay) {
    // Succeeds only if a change-state query answers within MAX_CHANGE_STATE_WAIT seconds and
    // polling restarts; any exception goes back into recover(e, false).
    final Runnable task = new Runnable()
    {
      public void run()
      {
        try
        {
          // Verify communication and update
          // change state to latest value
          fetchChangeState(MAX_CHANGE_STATE_WAIT);
          

          if (null != device && !device.isOnline()) {
            //Set array online on first poll success
            device.setOnline(true);
            debugLog.warning("Array online "
                + info.getUrls().toString());
          }
          
          // Registers the address again, because recover dropped the old channel.
          startPolling();
        } catch (Exception e)
        {
          recover(e, false);
        }
      }
    };
    
    // Uses the executor's scheduler when it has one, so the delayed retry runs on its threads.
    if (0 < delay && refreshThreadService instanceof ScheduledExecutorService) {
      ScheduledExecutorService scheduler=(ScheduledExecutorService)refreshThreadService;
      scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
    } else if (0 < delay) {
      Thread reconnectThread = new Thread("Reconnect")
      {
        @Override
        public void run()
        {
          try
          {
            Thread.sleep(delay);
          } catch (InterruptedException e)
          {
            // An interrupt drops this reconnect completely; no further retry is scheduled.
            return;
          }
          task.run();
        }
      };
      // Daemon, so a pending reconnect does not keep the JVM alive.
      reconnectThread.setDaemon(true);
      reconnectThread.start();
    } else {
      // Delay 0: with DirectExecutor the task runs on the calling thread, which may be the poll
      // thread, and can block it for up to MAX_CHANGE_STATE_WAIT seconds.
      refreshThreadService.execute(task);
    }
  }

  /**
   * Holds refreshSyncOb while the client, cache and services are built, so no refresh can run
   * against a half-built state.
   */
  private void doInitialDataLoad(ManagementPath[] paths) throws SanModelException
  {

    synchronized (refreshSyncOb)
    {
      String[] ips = new String[info.getUrls().size()];
      info.getUrls().toArray(ips);
      ManagementPath[] pathsToUse;
      // Explicit paths take priority; otherwise a single URL together with a known WWN is parsed
      // as inband, and anything else parses every URL.
      if (paths == null) {
        String wwn = info.getArrayWwn();
        if (ips.length == 1 && wwn != null) {
          pathsToUse = ManagementPath.parseInbandAddresses(ips[0], wwn);
        } else {
          pathsToUse = ManagementPath.parseAddresses(ips, true);
        }
      } else {
        pathsToUse = paths;
      }
      client = new SymClientFactory(pathsToUse);
      client.setPasswordToUse(getInfo().getPasswd());

      // Read before the graph, so the recorded state is never newer than the graph; a change made
      // between the two reads shows up as a difference on the first poll.
      ChangeState state=fetchChangeState(-1);

      ObjectBundle graph = fetchObjectGraph();

      objectBundleCache = new ObjectBundleCache2(graph,getInfo().getPasswd());

      // Byte index 1 of this version decides below whether the second-generation services are set.
      arrayFirmwareVersion = graph.getSa().getSaData().getFwVersion();

        //Initialize common management information extract
      SymbolVersionFetcher.makeDevBits(arrayFirmwareVersion);

      copyChangeState(state, lastChangeState);

      hardware=new HardwareService(this, objectBundleCache, debugLog,cacheMelEvents);
      copyService=new LegacyCopyServiceService(this, objectBundleCache, debugLog);
      volumeService=new VolumeService(this, objectBundleCache, debugLog);
      // Below the threshold volumeService2 and copyService2 stay null.
      if (arrayFirmwareVersion[1] >= FREEMONTFIRMWARE) {
        volumeService2=volumeService;
        copyService2=copyService;
      }
      hostManagementService=new LegacyHostManagerService(this, objectBundleCache, debugLog);
      lunManagementService=new LegacyLunManagementService(this, objectBundleCache, debugLog);
      premService=new PremiumFeatureService(this, objectBundleCache, debugLog);
      saveConfigService=new LegacySaveConfigService(this, objectBundleCache, debugLog);
    }
    // Created after the lock is released; if any earlier step throws, the constructor fails before
    // this line runs.
    statsService = new SymbollStatisticsService(this, objectBundleCache, debugLog);
  }


  /**
   * Returns whatever bundle the cache holds at that moment; a refresh can replace it at any time.
   */
  public ObjectBundle getObjectBundle()
  {
    return objectBundleCache.getObjectBundle();
  }

  /**
   * Internal method to simplify fetch of array "ChangeState" class
   * 
   * @param timeout in seconds
   */
  private ChangeState fetchChangeState(final int timeout) throws SanModelException {
    // Fails with a SanModelException from doConnectionCall if no path answers.
    FTSymbolCall<ChangeState> call = new FTSymbolCall<ChangeState>(client)
    {
      @Override
      public ChangeState doWork() throws Exception
      {
        ChangeQueryDescriptor cqd = new ChangeQueryDescriptor();

        cqd.setMaxWait(timeout);

        // Sends a copy taken under the state's lock, so a concurrent refresh cannot change the
        // query while it is being sent.
        cqd.setLastKnown(cloneChangeState(lastChangeState));

        return ftclient.getChangeState(cqd);
      }
    };

   return call.doConnectionCall();
  }


  /**
   * @return the lastRefreshError
   */
  public Throwable getLastRefreshError()
  {
    return lastRefreshError;
  }

  /**
   * @param lastRefreshError the lastRefreshError to set
   */
  public void setLastRefreshError(Throwable lastRefreshError)
  {
    this.lastRefreshError = lastRefreshError;
  }


  public void validatePassword() throws SanModelException
  {
    validatePassword(client);
  }


  /**
   * Runs through doWriteCall; return code 1 is success, and any other code is turned into an
   * exception carrying that code, which the verify methods inspect.
   */
  public void validatePassword(final SymClientFactory symClient) throws SanModelException
  {
    @SuppressWarnings("rawtypes")
    FTSymbolCall call = new FTSymbolCall(symClient)
    {
      @Override
      public Object doWork() throws Exception
      {
        ReturnCode ret = ftclient.validatePassword();
        if (ret.getValue() != 1)
        {

          MsgInfo msgInfo = new MsgInfo(ret.getValue(),
              EnumeratedMsgTag.FailedToValidatePassword
          );
          SymbolHelperFunctions.throwTranslatedException(
              msgInfo
          );
        }
        return null;
      }
    };
    call.doWriteCall();
  }

  /**
   * Re-registering under the same name first removes the old bean; any failure, including an empty
   * URL list, is swallowed.
   */
  private void initMBean(ArrayMetaData amd)
  {
    try
    {
      MBeanServer server = ManagementFactory.getPlatformMBeanServer();
      ObjectName name = new ObjectName(
          "com.dalritra.devcemgt:type=LegacyStorageDevice_"
              + amd.getUrls().get(0));

      try
      {
        server.unregisterMBean(name);
      } catch (Throwable t)
      {
        // Ignore. Does not exist.
      }
      server.registerMBean(this, name);
    } catch (Throwable ex)
    {
      // ignore
    }
  }

  /**
   * Class should not be used after this call is made
   */
  void deinit()
  {
    if (null != socketChannel)
    {
      try
      {
        socketChannel.close();
      } catch (IOException e)
      {
      }
    }
  }

  /**
   * @param device The device to set.
   *          Assigns the StorageDevice representing this object at the end of the
   *          devicemanager boot sequence
   */
  public void setStorageDevice(StorageDevice device)
  {
    this.device = device;
    final AtomicInteger retryCount=new AtomicInteger(0);

    if (refreshThreadService instanceof ScheduledExecutorService) {
      final ScheduledExecutorService scheduler=(ScheduledExecutorService)refreshThreadService;

      //Attempt deferred Password verification
      Runnable task=new Runnable()
      {
    
        @Override
        public void run()
        {
          try
          {
            device.verifyPassword();
          } catch (SanModelException e)
          {
            if (retryCount.incrementAndGet()<5) {
              scheduler.schedule(this,5,TimeUnit.MINUTES);
            }
          }
        }
      };
      scheduler.schedule(task, 4, TimeUnit.SECONDS);
    }
  }


  /**
   * Refresh routine
   */
  private ObjectBundle fetchObjectGraph()
      throws SanModelException
  {
    try
    {
      FTSymbolCall<ObjectBundle> call = new FTSymbolCall<ObjectBundle>(
          client)
      {
        @Override
        public ObjectBundle doWork() throws Exception
        {
          return ftclient.getObjectGraph();
        }
      };

      return call.doReadCall();

    } catch (Exception e)
    {
      MsgInfo msgInfo = new MsgInfo(
          EnumeratedMsgTag.ErrorFetchingObjectGraph);
      throw 
      SanModelExceptionFactory.create(
          DataConnectionException.class,
          msgInfo,
          e);
    }
  }

  /**
   * Matches the exact interface class; the hardware service serves two interfaces, and an unknown
   * interface returns null. The unchecked cast relies on each field implementing the interface it
   * is matched to.
   */
  @SuppressWarnings("unchecked")
  public <T extends FeatureService> T getService(
      Class<T> serviceInterface)
  {
    FeatureService q=null;
    if (serviceInterface.equals(HardwareManagementService.class))
    {
      q=hardware;
    } else if (serviceInterface.equals(VolumeManagmentService.class))
    {
      q=volumeService;
    } else if (serviceInterface.equals(VolumeManagmentService2.class))
    {
      q=volumeService2;
    } else if (serviceInterface.equals(BasicDeviceService.class))
    {
      q=hardware;
    } else if (serviceInterface.equals(HostManagementService.class))
    {
      q=hostManagementService;
    } else if (serviceInterface.equals(LunManagementService.class))
    {
      q=lunManagementService;
    } else if (serviceInterface.equals(CopyServicesService.class))
    {
      q=copyService;
    } else if (serviceInterface.equals(CopyServicesService2.class))
    {
      q=copyService2;
    } else if (serviceInterface.equals(com.dalritra.devicemgt.PremiumFeatureService.class))
    {
      q=premService;
    } else if (serviceInterface.equals(StatisticService.class)) {
      q=statsService;
    } else if (serviceInterface.equals(SaveConfigService.class)) {
      q=saveConfigService;
    } 
    return (T)q;
  }

  public ArrayMetaData getInfo()
  {
    return info;
  }

  public String getDeviceType()
  {
    return "Legacy";
  }

  /**
   * @param passwd
   */
  public void updatePassword(String passwd)
  {
    // Both the cache and the client receive the new password, so later cache work and later array
    // calls use the same one.
    objectBundleCache.setPassword(passwd);
    client.setPasswordToUse(passwd);
  }
  

  /**
   * @param newPasswd Sets new password. Old passord is not verified
   */
  public void updatePassword(String oldPasswd, String newPasswd)
  {
    objectBundleCache.setPassword(newPasswd);
    client.setPasswordToUse(newPasswd);
  }

  /**
   * Returns false only when the array reports the bad-password code; other failures propagate.
   */
  public boolean verifyPassword(boolean currentPwdState) throws SanModelException
  {
    boolean ret;
    try {
      validatePassword();
      ret=true;
    } catch (SanModelException ex){
      if (ex.getMsgInfo().getCode()==SymbolHelperFunctions.RETCODE_BAD_PASSWORD) {
        ret=false;
      } else {
        throw ex;
      }
    }
    return ret;
  }
  
  public boolean verifyNewPassword(String newPassword) throws SanModelException
  {
    boolean ret;
    // A separate client on the same paths tests the candidate password without changing the live
    // client's password.
    SymClientFactory symclient = new SymClientFactory(client.getPathList());
    symclient.setPasswordToUse(newPassword);
    try {
      validatePassword(symclient);
      ret=true;
    } catch (SanModelException ex){
      if (ex.getMsgInfo().getCode()==SymbolHelperFunctions.RETCODE_BAD_PASSWORD) {
        ret=false;
      } else {
        throw ex;
      }
    }
    return ret;
  }
  /**
   * @param eventList List of freemont type events
   */
  @SuppressWarnings("unused")
  private void proccessEvents(MelEntryList eventList)
  {
  }


  /**
   * The token is queued before scheduling, so either the run started here or the follow-up from a
   * running one drains it.
   */
  void requestCacheRefresh(RefreshRequestToken waitToken)
  {
    synchronized (refreshRequestTokens)
    {
      refreshRequestTokens.add(waitToken);
    }
    scheduleRefresh();
  }


  private boolean hasWaitingTokens()
  {
    boolean ret;
    synchronized (refreshRequestTokens)
    {
      ret = !refreshRequestTokens.isEmpty();
    }
    return ret;
  }


  /**
   * Blocks until a refresh run releases the token. A false result from waitFor becomes
   * CacheUpdateTimeout, an error recorded on the token becomes ErrorWaitingForUpdate, and an
   * interrupt becomes InterruptedWhileUpdatingCache.
   */
  void requestAndWaitForUpdate()
      throws SanModelException
  {
    try
    {
      currentWaitingThreadCount.incrementAndGet();
      RefreshRequestToken token = new RefreshRequestToken();

      requestCacheRefresh(token);

      if (!token.waitFor())
      {
        MsgInfo msgInfo = new MsgInfo(
            EnumeratedMsgTag.CacheUpdateTimeout);
        throw 
        SanModelExceptionFactory.create(msgInfo);
      }

      Throwable error = token.getError();

      if (error != null)
      {
        throw 
        SanModelExceptionFactory
            .create(
                new MsgInfo(
                    EnumeratedMsgTag.ErrorWaitingForUpdate),
                error);

      }
    } catch (InterruptedException e)
    {
      throw 
      SanModelExceptionFactory
          .create(
              new MsgInfo(
                  EnumeratedMsgTag.InterruptedWhileUpdatingCache)
          );
    } finally
    {
      // Decremented in finally, so the MBean count stays correct on every exit path.
      currentWaitingThreadCount.decrementAndGet();
    }
  }


  /**
   * Synchronized method 'doObjectGraphRefresh'
   * 
   * This method runs the request to read the ObjectGraph from the array and
   * hand off the result The caller, in the case of <code>requestAndWaitForUpdate</code>,
   * should
   * all be blocked waiting for completion.
   * 
   * Events should be checked and generated here so that they always occur in
   * sequence, matching arrays. FIXME There is the problem of having cached
   * objects in UDAS re-collected on another thread, and then having events
   * sequenced wrongly. That should be fixed somehow.
   * 
   * For the above reason this routine should block other refresh requests from
   * below.
   * 
   * @return <code>true</code> if a new object graph was fetched
   */
  private boolean doObjectGraphRefresh()
  {
    // Returns true once a new bundle is in the cache, even if building the events fails
    // afterwards, so scheduleRefresh keeps the new state.
    boolean ret = false;
    synchronized (refreshSyncOb)
    {
      refreshRunning.set(true);
      long t1 = System.currentTimeMillis();
      Throwable refreshError = null;
      try
      {
        RefreshRequestToken[] pendingTokens;
          // Tokens are drained before fetching; a token added during the fetch waits for the next
          // run, whose fetch starts after the token was queued.
          synchronized (refreshRequestTokens)
          {
            pendingTokens = new RefreshRequestToken[refreshRequestTokens.size()];
            refreshRequestTokens.toArray(pendingTokens);
            refreshRequestTokens.clear();
          }

          try
          {
            ObjectBundle newGraph=fetchObjectGraph();
            
            ObjectBundle oldGraph = objectBundleCache.getObjectBundle();

            // Replaced before the events are built, so listeners that read the cache while
            // handling an event see the new graph.
            objectBundleCache.setObjectBundle(newGraph);

            ret = true;

            List<ModelEvent> events=new ArrayList<ModelEvent>();

            // Events are gathered in a fixed order: hardware, copy, volume, host, LUN, then the
            // array itself.
            if (oldGraph != null) {
              List<ModelEvent> tmp=hardware.checkForEvents(oldGraph, newGraph);
              events.addAll(tmp);
              
              tmp=copyService.checkForEvents(oldGraph, newGraph);
              events.addAll(tmp);

              tmp=volumeService.generateEvents(oldGraph, newGraph);
              events.addAll(tmp);

              tmp=hostManagementService.checkForEvents(oldGraph,newGraph);
              events.addAll(tmp);

              tmp=lunManagementService.checkForEvents(oldGraph,newGraph);
              events.addAll(tmp);
              
              tmp=this.checkForEvents(oldGraph, newGraph);
              events.addAll(tmp);
            }

      // At most one VolumeTreeEvent per refresh. Example: three volume updates and one host update
      // post four events, followed by one VolumeTreeEvent.
      VolumeTreeEvent event = null;

      for (ModelEvent e : events)
            {
        if (device != null)
            {
          if (e instanceof ManagedObjectUpdateEvent && event == null) {
            ManagedObjectUpdateEvent me=(ManagedObjectUpdateEvent)e;
            if (me.getType() == ManagedObjectType.snapshot ||
                me.getType() == ManagedObjectType.volume ||
                me.getType() == ManagedObjectType.storagepool) {
              event = new VolumeTreeEvent();
            }
          }
          device.postEvent(e);
        }
      }

      if (device != null && event != null)
      {
        device.postEvent(event);
      }
          }
          catch(Throwable t)
          {
            // The same error is passed to every drained token, so each waiting caller gets the
            // failure.
            refreshError = t;
            setLastRefreshError(t);
            debugLog.log(Level.FINE, "Error refreshing cache", t);
          }

        // Released on success and on failure alike, so no caller waits longer than its own
        // timeout.
        for (RefreshRequestToken token : pendingTokens)
        {
          token.setError(refreshError);
          token.release();
        }
    	setLastRefreshError(null);
      } catch (Throwable t)
      {
        debugLog.log(Level.FINE, "Error refreshing object chache", t);
        setLastRefreshError(t);
      } finally
      {
        // The timing is recorded in finally, so failed runs update the MBean values too.
        refreshRunning.set(false);

        long t2 = System.currentTimeMillis();
        long t3 = t2 - t1;
        lastCacheRefreshDuration.set(t3);
        lastCacheRefreshTime.set(t2);
      }
    }// end synchronized

    return ret;
  }


  HardwareService getHardwareService()
  {
    return hardware;
  }


  /**
   * @see com.dalritra.devicemgtimpl.platforms.legacy.LegacyStorageDeviceMBean#getCurrentTokenCount()
   */
  public int getCurrentTokenCount()
  {
    int ret;
    synchronized (refreshRequestTokens)
    {
      ret = refreshRequestTokens.size();
    }
    return ret;
  }


  /**
   * @see com.dalritra.devicemgtimpl.platforms.legacy.LegacyStorageDeviceMBean#getCurrentWaitThreadCount()
   */
  public int getCurrentWaitThreadCount()
  {
    return currentWaitingThreadCount.get();
  }


  /**
   * @see com.dalritra.devicemgtimpl.platforms.legacy.LegacyStorageDeviceMBean#getLastRefreshTime()
   */
  public String getLastRefreshTime()
  {
    // Before the first refresh the value is 0, so the epoch is shown in local time.
    long l = lastCacheRefreshTime.get();
    Date d = new Date(l);
    return d.toLocaleString();
  }


  /**
   * @see com.dalritra.devicemgtimpl.platforms.legacy.LegacyStorageDeviceMBean#getLastRefreshDuration()
   */
  public long getLastRefreshDuration()
  {
    return lastCacheRefreshDuration.get();
  }


  /**
   * @see com.dalritra.devicemgtimpl.platforms.legacy.LegacyStorageDeviceMBean#isCacheRefreshRunning()
   */
  public boolean isCacheRefreshRunning()
  {
    return refreshRunning.get();
  }


  /**
   * @see com.dalritra.devicemgtimpl.platforms.legacy.LegacyStorageDeviceMBean#forceRefresh()
   */
  public void forceRefresh()
  {
    // Blocks until a refresh completes; failures and timeouts are swallowed, so the MBean caller
    // gets no error.
    try
    {
      requestAndWaitForUpdate();
    } catch (SanModelException e)
    {
    }

  }
  
  /**
   * Compares only the storage array object itself; the other object types are handled by the
   * services.
   */
  List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
    List<ModelEvent> ret=new ArrayList<ModelEvent>();
    
    List<ModelEvent> tmp=generateStorageArrayEvents(oldGraph, newGraph);
    ret.addAll(tmp);
    
    return ret;
  }
  
  /**
   * Generates the event for changes to the Storage Array
   * 
   * @param oldBundle the first (older) object bundle
   * @param newBundle the second (newer) object bundle
   *
   * @return a list of events representing the changes between the two object bundles
   * @throws SanModelException
   */
  @SuppressWarnings("unchecked")
  List<ModelEvent> generateStorageArrayEvents(ObjectBundle oldBundle,ObjectBundle newBundle) throws SanModelException {
    
    // Each bundle gives a single-element array, matched between bundles by the hex form of the
    // array WWN and compared with StorageArrayCompare.
    ModelEventUpdateGenerator<StorageArray> gen = new ModelEventUpdateGenerator<StorageArray>(ManagedObjectType.array, new StorageArrayCompare()) {

      @Override
      public String getRefString(StorageArray x) {
        return ByteUtils.getHexString(x.getSaData().getSaId().getWorldWideName());
      }

      @Override
      public StorageArray[] getArrayOfOb(ObjectBundle graph) {
        StorageArray[] saList={ graph.getSa() };
        return saList;
      }

      @Override
      public ManagedObject makeManagedObject(StorageArray symOb,
          ObjectBundle bundle) {
        return SymbolHelperFunctions.makeModelSAFromSymSA(symOb);
      }
      
    };
    
     return gen.generateEvents(oldBundle, newBundle);
  }

  public boolean isInband() throws SanModelException
  {
    // Reports the agent-response flag from a controller discovery as the inband answer.
    FTSymbolCall<Boolean> call = new FTSymbolCall<Boolean>(client)
    {
      @Override
      public Boolean doWork() throws Exception
      {
        DiscoveryResponse data = ftclient.discoverControllers();
        return data.getResponseFromAgent();
      }
    };
    return call.doReadCall();
  }


  public static void copyChangeState(ChangeState source, ChangeState dest)
  {
    // Only the config generation and the last critical MEL sequence number are copied; both values
    // are written while both objects are locked.
    synchronized (dest)
    {
      synchronized (source)
      {
        dest.setConfigGeneration(source.getConfigGeneration());
        dest.setLastCriticalMelSeqNumber(source
            .getLastCriticalMelSeqNumber());
      }
    }
  }


  public static ChangeState cloneChangeState(ChangeState source)
  {
    ChangeState copy = new ChangeState();

    synchronized (source)
    {
      copy.setConfigGeneration(source.getConfigGeneration());
      copy.setLastCriticalMelSeqNumber(source
          .getLastCriticalMelSeqNumber());
    }
    return copy;
  }


  /**
   * Two states are equal only when both fields match; these are the same two fields that
   * copyChangeState and cloneChangeState carry.
   */
  public static boolean isEqualChangeState(ChangeState a, ChangeState b)
  {
    boolean ret;
    synchronized (a)
    {
      synchronized (b)
      {
        ret = a.getConfigGeneration() == b.getConfigGeneration()
            && a.getLastCriticalMelSeqNumber() == b
                .getLastCriticalMelSeqNumber();
      }
    }

    return ret;
  }


  public static void setChangeState(ChangeState state,
      long configGeneration,
      long lastCriticalMelSeqNumber)
  {
    synchronized (state)
    {
      state.setConfigGeneration(configGeneration);
      state.setLastCriticalMelSeqNumber(lastCriticalMelSeqNumber);
    }
  }

  /**
   * Convenience executor to run submitted tasks inline
   */
  public static class DirectExecutor
      implements
      Executor
  {
    @Override
    public void execute(Runnable command)
    {
      // Runs the task on the caller's thread, so refresh and immediate reconnect work blocks that
      // thread until it finishes.
      command.run();
    }
  }

  public void changeUrls(List<String> newUrls)
  {
    // Holding refreshSyncOb makes any running refresh finish with the old client before it is
    // closed.
    synchronized (refreshSyncOb)
    {
      info.setUrls(newUrls);
    String[] ips = new String[info.getUrls().size()];
    info.getUrls().toArray(ips);
    ManagementPath[] pathsToUse;
    // Always parses the plain address list, never the inband form used for the initial load, even
    // when there is a single URL.
    pathsToUse = ManagementPath.parseAddresses(ips, true);
    if (client!=null){
      client.close(client.getRawClient());
    }
    client = new SymClientFactory(pathsToUse);
    client.setPasswordToUse(getInfo().getPasswd());
    // The new client connects at once; the poll registration made by startPolling is left as it
    // was.
    client.connect();
    }
  }

}
