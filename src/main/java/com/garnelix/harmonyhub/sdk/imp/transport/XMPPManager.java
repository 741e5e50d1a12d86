package com.garnelix.harmonyhub.sdk.imp.transport;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.garnelix.harmonyhub.sdk.AsyncEventMessage;
import com.garnelix.harmonyhub.sdk.IAsyncRequestObserver;
import com.garnelix.harmonyhub.sdk.Logger;
import com.garnelix.harmonyhub.sdk.SDKManager;
import com.garnelix.harmonyhub.sdk.imp.EventManager;
import com.garnelix.harmonyhub.sdk.imp.util.Utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.net.SocketFactory;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.IQProvider;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.xmlpull.v1.XmlPullParser;

public class XMPPManager {

    public static final int ERROR_NO_SERVER = 1;
    public static final int ERROR_SERVER_BUSY = 2;
    public static final int ERROR_CONNECTION_DROPPED = 3;
    public static final int ERROR_TIMEOUT = 4;
    public static final int ERROR_LOGIN_FAILED = 5;
    public static final int ERROR_INVALID_PROVISIONED_HUB = 6;
    public static final int ERROR_MAX_CONNECTION_EXCEEDED = 7;
    // constants for the login request
    public static final String XMPP_CONNECTION_DEFAULT_USER = "guest";
    private static final String XMPP_SERVICE = "connect.garnelix.com";
    private static final String XMPP_LOGIN_RESOURCE = "gatorade.";
    private static final String XMPP_IQ_PROVIDER = "oa";
    private static final String XMPP_PRESENCE_STATUS = "TV";
    private static final String XMPP_PACKET_XTN_FILTER_NAMESPACE = "connect.garnelix.com";
    private static final String XMPP_PACKET_XTN_FILTER_ELEMENT = "event";
    private static final String SERVER_ERROR_CONNECTION_RESET = "ECONNRESET";
    private static final String SERVER_ERROR_RESOURCE_CONSTRAINT="stream:error (resource-constraint)";
    private static final String SERVER_ERROR_REMOTE ="remote-server-error";

    /**
     * 1 s socket connect timeout used by XMPPSocketFactory.
     */
    private static final int XMPP_SOCKET_CONN_TIMEOUT_MSEC = 1*1000;

    //Setting Default Ping Interval to 45 Seconds.
    private static final int PING_INTERVAL = 45;

    // The timeout for the packet writes to return without error (in msecs)
    private static final int PACKET_SEND_TIMEOUT = 10 * 1000;
    // The timeout for the requests to return from peer (in msecs)
    private static final int REQUEST_TIMEOUT = 90 * 1000;
    // The constants using when error ocur
    private static final int RECONNECT_INTERVAL = 2000;
    /**
     * Used with RECONNECT_INTERVAL for connection reset recovery.
     */
    private static final int MAX_RETRY_COUNT = 2;
    private static final String RECONNECT_AUTO_INFO = "auto-reconnect";

    private static final String TAG = "XMPPManager";


    private static final String XMPP_MIME_PAIR = "vnd.logitech.connect/vnd.logitech.pair";

    public static final int IPConnect = 1;
    /**
     * The listener compares the flag with the literal 2, which equals this value.
     */
    public static int IPScanning = 2;

    // These values are using when a connection is being initiated
    // we need override some xmpp default values held by xmpp smack library
    static {

        // Setting XMPP Packet Reply Timeout to 10 seconds
        SmackConfiguration.setPacketReplyTimeout(PACKET_SEND_TIMEOUT);
        // The library proxy and entity caps settings are set once for the whole process, before
        // any connection exists.
        SmackConfiguration.setLocalSocks5ProxyEnabled(true);
        SmackConfiguration.setLocalSocks5ProxyPort(-7777);
        SmackConfiguration.setAutoEnableEntityCaps(true);

        //Setting XMPP Default Ping interval 45 seconds
        SmackConfiguration.setDefaultPingInterval(PING_INTERVAL);

        // Without a Context, SmackAndroid cannot run, so the classes whose static setup must run
        // are loaded by name instead.
        if (SDKManager.getContext()!= null) {
            SmackAndroid.init(SDKManager.getContext());
        } else {
            // Without a Context we need to make sure these classes are initialized.
            try {
                Class.forName(ReconnectionManager.class.getName());
                Class.forName(ServiceDiscoveryManager.class.getName());
            } catch (ClassNotFoundException e1) {
                Logger.info(TAG, "static-constructor", "Class Initialization has minor issues");
            }
        }

        // add IQ handling
        ProviderManager.getInstance().addIQProvider(XMPP_IQ_PROVIDER, XMPP_SERVICE, new IQProvider() {
            public IQ parseIQ(XmlPullParser parser) throws Exception {
                return new OaIQ(parser);
            }
        });

        // Event elements become EventMessageExtension objects, so plEvent can pick them out.
        ProviderManager.getInstance().addExtensionProvider(XMPP_PACKET_XTN_FILTER_ELEMENT, XMPP_SERVICE, new PacketExtensionProvider() {
                    public PacketExtension parseExtension(XmlPullParser pullParser) throws Exception {
                        return new EventMessageExtension(pullParser);
                    }
                }
        );
    }

    // Connection state related variables
    // IMPORTANT FOR DEVELOPERS
    // all of these should only be set on the connection thread
    // if message is passed from another thread the set should be done
    // through runnable that is run on the thread
    public enum XMPPConnStatus {
        NotConnected,
        ConnectedAndAuthorized,
        ConnectedAsGuest,
        AuthenticationError
    }

    /**
     * The connection object
     */
    private XMPPConnection mConnection;

    /**
     * The object where the status must be dispatched to
     */
    private IXMPPConnectionObserver mObserver = null;

    /**
     * The current status of the connection
     */
    private volatile XMPPConnStatus mStatus = XMPPConnStatus.NotConnected;


    // connection parameters (== remember the connect() arguments)
    // This data will be there untill a cleanup is called
    private String mUserName = null;
    private String mHost = null;
    private int mPort = -1;

    //Error details
    private volatile boolean mErrorCondition = false;
    private volatile int mErrorCode = 0;
    private volatile String mErrorInfo = null;

    // The timestamp of the last received packet
    // if packets are received, it means that the network is working
    // and any possible network condition related timeouts must be restarted
    //IMPROTANT this must only be accessed and changed from the connection thread
    private long mLastPresence = 0;


    //IMPORTANT must only be accessed and changed from the connection thread
    private long mLastWrittenPacket = 0;
    // true if the writeTimeout must be fired based on the mLastPacketWrittenAt
    // the write timeout runnable will deactivate the timeout depending on the situation
    private boolean mWriteTimeoutPending = false;
    // true if the requestTimeout must be fired based on the mLastPacketWrittenAt
    // changed in a similar way as the write timeout runnable
    private boolean mRequestTimeoutPending = false;

    private boolean mConnectionInProgress = false;

    //all related requests and attributes must be only accessed and changed from the connection thread
    private HashMap<String, IAsyncRequestObserver> mPendingRequests = new HashMap<String, IAsyncRequestObserver>();
    // The additional attributes for request
    private HashMap<String, HashMap<String, String>> mRequestAttrib = new HashMap<String, HashMap<String, String>>();
    //only used when a reply packet is needed, otherwise not accessed
    private ConcurrentLinkedQueue<String> mWrittenRequests = new ConcurrentLinkedQueue<String>();

    // The handler of the connection thread; the connection work is posted to it
    private Handler mLocalHandler = null;

    //The thread name, used to rename the thread the user called connect on
    private String mThreadName = "";

    // Maintain ip connect flag value either 1 or 2
    private int IPConnectFlag=0;

    /**
     * This is volatile because library threads (ping failure and connection listeners) write it
     * and the connection thread reads it.
     */
    private volatile boolean isConnected=false;

    private XMPPConnListener connListener = new XMPPConnListener();

    public XMPPManager() {
        super();
    }

    /**
     * Get the connection status
     *
     * @return
     */
    public XMPPConnStatus getStatus() {
        return mStatus;
    }

    /**
     * Update the server address information and
     * if a disconnection is detected (i.e. valid user name address etc IP details), then
     * it will try to reconnect to the new IP
     *
     * @param host - hostname
     * @param port - port
     * @return true if update happened, false otherwise
     */
    public boolean updateServerAddress(String host, int port) {
        boolean status = true;
        // update the connection details if there is no connection or the connection dropped
        if ((mConnection == null) || !mConnection.isConnected()) {
            Logger.debug(TAG, "updateServerAddress", "updating details");
            // if hosts are the same, then perform a reconnect to that host
            if ((mHost == null ? host == null : mHost.equals(host)) && (mPort == port) && (mConnection != null)) {
                Logger.debug(TAG, "updateServerAddress", "reconnect to same IP as there is no change");
                reconnectToSameIP(1, 0);
            } else {
                // update host and port (if connect is called with different values it will reconnect)
                mHost = host;
                mPort = port;
                // if we are in a handler (mLocalHandler) then start a reconnect process silently
                if (mLocalHandler != null) {
                    mLocalHandler.post(cmdConnect);
                } else {
                    // log that invalid state
                    Logger.debug(TAG, "updateServerAddress", "Invalid XMPPManager State");
                }
            }
        } else {
            Logger.debug(TAG, "updateServerAddress", "rejecting details connection exists");
            status = false;
        }
        return status;
    }

    /**
     * Convenience sleep method that swallows the possible
     * InterruptedException
     *
     * @param msec the number of milisecs to sleep
     */
    private void sleep(long msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
            // NOP
        }
    }

    /**
     * Connect to a server
     *
     * @param host
     * @param port
     * @return true if connection started
     */
    public boolean connect(final String host, final int port, final String userName, IXMPPConnectionObserver observer, int IPConnectFlag) {
        boolean status = true;
        this.IPConnectFlag= IPConnectFlag;

        // set that we initiate connection from client
        mConnectionInProgress = true;
        // set/reset the observer
        mObserver = observer;

        // The first call starts a looper thread that owns all connection state. Later calls post
        // their work to it, so operations run in order.
        if (mLocalHandler == null) {
            // since we are starting the connection with the information from the arguments
            // log that fact (will be used for automatic reconnects)
            mUserName = userName;
            mHost = host;
            mPort = port;
            // start a thread will start a handler
            // the handler will be systematically used to ensure a message ordering
            // whenever the lib user call anything in this class
            Thread tXMPPConn = new Thread() {

                public void run() {
                    Looper.prepare();

                    mLocalHandler = new Handler();
                    // TODO REFACTOR : Why haven't the host-port-user used here
                    // they are pretty much initilized before Thread start

                    // run the connect command on the connection thread
                    if((mHost != null) && (mHost.length() != 0)) {
                        cmdConnect.run();
                    }
                    Looper.loop();
                }
            };
            tXMPPConn.setDaemon(true);
            mThreadName = tXMPPConn.getName();
            // The daemon thread does not keep the process alive. Its old name is kept so cleanup
            // can restore it.
            tXMPPConn.setName("XMPP Connection to " + host + ":" + port);
            tXMPPConn.start();
        } else {
            /*
                We get to the login on thread different than
                the connection thread.
                If we are already connected we only connect to another host|port
                combination if the host or port or login name changed
                 */
            mLocalHandler.post(new Runnable() {
                public void run() {
                    // On a live connection, a call with the same host, port and user (user
                    // compared ignoring case) does nothing. Any change causes a disconnect and a
                    // connect to the new target.
                    if (mStatus != XMPPConnStatus.NotConnected) {
                        if (!mHost.equals(host) || (mPort != port) || !mUserName.equalsIgnoreCase(userName)) {
                            cmdDisconnect.run();
                            // TODO Refactor: mUserName should be updated ?
                            mUserName = userName;
                            mHost = host;
                            mPort = port;
                            if((mHost != null) && !mHost.isEmpty()) {
                                cmdConnect.run();
                            }
                        }
                    }
                }
            });

        }

        // TODO: see better wayt to return the value
        status = (mConnection == null) ? false : status;

        return status;
    }

    /**
     * Do cleanup of all connection stuff
     */
    public void cleanup() {
        Logger.debug(TAG, "cleanup", "In");
        mObserver = null;
        // This posts to the handler without a null check, so cleanup must follow a connect and
        // must not be called twice.
        mLocalHandler.post(cmdCleanup);
    }

    /**
     * Perform a disconnect
     */
    public void disconnect() {
        // Like cleanup, this needs connect to have created the handler.
        mLocalHandler.post(cmdDisconnect);
    }

    /**
     * Return the currently used user name by this connection
     *
     * @return user name
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * Send an open api request to the peer without a response handler.
     *
     * @param mimeType the mime type string
     * @param body the body XML
     * @return the sent request
     */
    private IOpenApiRequest sendRequest(String mimeType, String body) {
        OaIQ r = new OaIQ(getUserName(), mimeType, body);
        // Forces the packet ID to be created before the send is posted.
        r.getPacketID();
        sendPacketEx(r);
        return r;
    }


    /**
     * Send a new request - the repyHandler will be used to dispatch the reply to the caller
     * <p/>
     * if a timeout occurs then the caller will get error (REQUEST TIMOUT) in its repyHandler as
     * error result code and the request object will be removed in this case
     *
     * @param mimeType the mime type string
     * @param body the request body XML string
     * @param respHandler - the response handler that will be used to dispatch the reponse to the caller
     * @return the sent request
     */
    public IOpenApiRequest sendNewRequest(String mimeType, String body, IAsyncRequestObserver respHandler) {
        return sendNewRequest(mimeType, body, respHandler, null);
    }

    /**
     * Send a new request - the repyHandler will be used to dispatch the reply to the caller
     * <p/>
     * if a timeout occurs then the caller will get error (REQUEST TIMOUT) in its repyHandler as
     * error result code and the request object will be removed in this case
     *
     * @param mimeType       the mime type string
     * @param body           the request body XML string
     * @param respHandler    - the response handler that will be used to dispatch the reponse to the caller
     * @param additionalInfo - the additional information which user may use to identify the request
     * @return the sent request
     */
    public IOpenApiRequest sendNewRequest(String mimeType, String body, IAsyncRequestObserver respHandler, HashMap<String, String> additionalInfo) {
        // TODO REFACTOR: should return PacketID instead of IOpenApiRequest
        //create the request object
        OaIQ r = new OaIQ(getUserName(), mimeType, body);
        // call get packet to have the packet id (otherwise it is null)
        r.getPacketID();

        // log the response handler in a map (so it can be prepared when reponse comes)
        final String newReqID = r.getId();
        final IAsyncRequestObserver newHandler = respHandler;
        final HashMap<String, String> newAttrib = additionalInfo;
        final Handler connHandler = mLocalHandler;
        if (connHandler != null) {
            connHandler.post(new Runnable() {
                @Override
                public void run() {
                    mPendingRequests.put(newReqID, newHandler);
                    if (newAttrib != null) {
                        mRequestAttrib.put(newReqID, newAttrib);
                    }
                }
            });
        }
        // send the request
        sendPacket(r);

        Logger.info(TAG, "sendNewRequest", "Inside sendRequest: id = " + r.getId() + "; mimeType = " + r.getMimeType() + "; body = " + body);
        return r;
    }

    /***
     * Send continue request - the user can respond if it has any confirmations to partner
     * @param sentRequest
     * @param body the response body XML string
     */
    public void sendContinueRequest(IOpenApiRequest sentRequest, String body) {
        // check to see if there is an active response handler on this transaction
        if (mPendingRequests.containsKey(sentRequest.getId())) {
            // log some info
            Logger.info(TAG, "sendContinueRequest", "Inside sendContinueRequest: id = " + sentRequest.getId() + "; mimeType = " + sentRequest.getMimeType() + "; body = " + body);
            //create the request object
            OaIQ r = new OaIQ(getUserName(), sentRequest.getId(), sentRequest.getMimeType(), body);
            // send the request
            sendPacket(r);
        } else {
            Logger.info(TAG, "sendContinueRequest", "Inside sendContinueRequest: Request ID is not available");
            return;
        }
    }

    /**
     * Perform the necessary work when a packet was written out
     *
     * @param p - the packet written out
     */
    private void onPacketWasWritten(final Packet p) {
        Logger.info(TAG, "onPacketWasWritten", "p.toXML()="+p.toXML());
        mLastWrittenPacket = SystemClock.uptimeMillis();
        if (mLocalHandler != null) {
          // check to see if this is a packet that we expect a reply
            // log the timeout for the write and notify the handler if not received
            if (p instanceof OaIQ) {
                mLocalHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                OaIQ iq = (OaIQ) p;
                                // we need to start both
                                mWrittenRequests.add(iq.getId());
                                // start write timeout timer if not already started
                                if(!mWriteTimeoutPending) {
                                    mWriteTimeoutPending = true;
                                    mLocalHandler.postAtTime(mWriteTimeoutCheck, SystemClock.uptimeMillis() + PACKET_SEND_TIMEOUT);
                                }
                                if(!mRequestTimeoutPending) {
                                    mRequestTimeoutPending = true;
                                    mLocalHandler.postAtTime(mRequestTimeoutCheck, SystemClock.uptimeMillis() + REQUEST_TIMEOUT);
                                }
                                mLastWrittenPacket = SystemClock.uptimeMillis();
                            }
                        }
                );
            }
        }
    }


    /**
     * Performs the necessary work after a packet write failed
     *
     * @param p - the packet
     */
    private void onPacketSendFailed(final Packet p) {
        // this might be called on the thread that caused the send
        // NOT on the handler so moving it to the handler
        Logger.debug(TAG, "onPacketSendFailed", "In");
        if (mLocalHandler != null) {
            // if a request object and response handler if found then respond with error
            if (p instanceof IOpenApiRequest) {
                mLocalHandler.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The result object is built only to get the request ID in the
                                // form used as a key. Its "400" code is not passed on. The handler
                                // gets "500" instead.
                                IOpenApiRequest iq = ((IOpenApiRequest) p).createOpenApiResult("400", "Could not be sent", "");
                                IAsyncRequestObserver handler = mPendingRequests.get(iq.getId());
                                if (handler != null) {
                                    Logger.debug("XMPPManager.onPacketSendFailed(...).new Runnable() {...}", "run", "Before sending error");
                                    HashMap<String, Object> info = new HashMap<String, Object>();
                                    info.put("key:RequestID", iq.getId());
                                    handler.onError(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info, "500", "Write failed"));
                                }
                                // Remove the response handler
                                String reqID = iq.getId();
                                mPendingRequests.remove(reqID);
                                mWrittenRequests.remove(reqID);
                                mRequestAttrib.remove(reqID);
                                // if the hashMap of the pending requests is empty then remove the
                                // the timeout checks
                                if (mPendingRequests.size() == 0) {
                                    removeTimeoutChecks();
                                }
                            }
                        }
                );
            }
        }
    }

    /**
     * Helper method to write out a packet and do
     * the write failed and write timedout logic
     *
     * @param p - the packet object ot send
     */
    private void sendPacketEx(final Packet p) {
        Logger.debug(TAG,"sendPacketEx","Thread.currentThread().getName()="+
                Thread.currentThread().getName()+";request="+p.toXML());
        // After cleanup, sends fail at once. doErrorHandling reports this to every written
        // request.
        if(mLocalHandler == null)
        {
            doErrorHandling("E0103", "XMPP Manager is cleaned", false);
            return;
        }
        mLocalHandler.post(
                new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Logger.debug("XMPPManager.sendPacketEx(...).new Runnable() {...}", "run", "Send packet first time");
                            // send the message
                            mConnection.sendPacket(p);
                            // if connection is not in progress perform the write is done
                            if(!mConnectionInProgress) {
                                onPacketWasWritten(p);
                            }
                        } catch (Exception e) {
                            // log recoverable write error
                            Logger.error(getClass().getSimpleName(), "sendPacket", e.getLocalizedMessage(), e);
                            // A failed raw send closes the connection. Unlike sendPacket, it does
                            // not reconnect or retry.
                            cmdDisconnect.run();
                            Logger.debug("XMPPManager.sendPacketEx(...).new Runnable() {...}", "run", "Before PackendSendFailed");
                            // publish error to transaction
                            onPacketSendFailed(p);
                        }
                    }
                }
        );
    }
    /**
     * Helper method that sends a packet to the server
     *
     * @param p - the packet to send
     */
    private void sendPacket(final Packet p) {
        Logger.debug(TAG, "sendPacket","ThreadName="+Thread.currentThread().getName()
        +";request="+p.toXML());

        if(mLocalHandler == null)
        {
            doErrorHandling("E0103", "XMPP Manager is cleaned", false);
            return;
        }
        mLocalHandler.post(
                new Runnable() {
                    @Override
                    public void run() {

                        // The below if condition is to ensure the reconnect, if we are not connected for some reason
                        if(!isConnected) {

                            Logger.debug("XMPPManager.sendPacket(...).new Runnable() {...}","run","reconnect");
                            reconnect();
                        }

                        //If we are still not connected or mConnection variable is null, send failed thread triggered.
                        if(!isConnected || mConnection == null) {
                            Logger.debug("XMPPManager.sendPacket(...).new Runnable() {...}", "run", "Before PackendSendFailed");
                            // publish error to transaction
                            onPacketSendFailed(p);
                            return;
                        }

                        // try sending the packet for the first time
                        try {
                            mConnection.sendPacket(p);
                            if(!mConnectionInProgress) {
                                onPacketWasWritten(p);
                            }
                        } catch (Exception e) {
                            // log recoverable write error
                            Logger.error(getClass().getSimpleName(), "sendPacket", e.getLocalizedMessage(), e);
                            // The first send failure tears down the connection and makes one full
                            // reconnect and resend. A second failure falls through to the send
                            // failure handling below.
                            cmdDisconnect.run();
                            // try connecting and sending again (some connection errors only happen when we try sending)
                            try {
                                Logger.debug("XMPPManager.sendPacket(...).new Runnable() {...}", "run", "Connect second time in inner block");
                                // try reconnecting
                                cmdConnect.run();

                                if(mConnection != null) {
                                    Logger.debug("XMPPManager.sendPacket(...).new Runnable() {...}","run","Send packet second time");
                                    mConnection.sendPacket(p);
                                    if(!mConnectionInProgress) {
                                        onPacketWasWritten(p);
                                    }
                                    return;
                                }

                            } catch (Exception e1) {
                                // log the error of re-attempt
                                Logger.error(getClass().getSimpleName(), "sendPacket", e1.getLocalizedMessage(), e1);
                                // do cleanup
                                cmdDisconnect.run();
                            }
                        }
                        Logger.debug("XMPPManager.sendPacket(...).new Runnable() {...}", "run", "Before PackendSendFailed");
                        // publish error to transaction
                        onPacketSendFailed(p);
                    }
                }
        );

    }

    /**
     * Registers the ping failed listener for the connection
     */
    private void startPing() {
        if(mConnection != null)
        {
            // Ping failures then mark the link down. The interval itself is the global 45 s
            // default set in the static block.
            PingManager.getInstanceFor(mConnection).registerPingFailedListener(pingFailedLstnr);
        }
    }

    /**
     * Unregisters the ping failed listener for the connection and disables ping
     */
    private void stopPing() {
        if(mConnection != null)
        {
            PingManager.getInstanceFor(mConnection).unregisterPingFailedListener(pingFailedLstnr);
            //disable ping
            PingManager.getInstanceFor(mConnection).setPingIntervall(-1);
        }
    }

    private void sendPing() {
        if(mConnection != null) {
            PingManager.getInstanceFor(mConnection).pingMyServer();
        }
        else {
            Logger.debug(TAG, "sendPing", "connection null");
        }
    }

    /**
     * Prepare for connection to the host & port with specified user name.
     * The connection will be uncompressed
     */
    private void connect() {
        Logger.debug(TAG, "connect-private", "in");
        // clear the error condition
        mErrorCondition = false;

        // setup the connection configuration
        AndroidConnectionConfiguration connConfig = new AndroidConnectionConfiguration(mHost, mPort, XMPP_SERVICE);
        // Presence and roster loading are turned off. The manager sends its own presence after
        // login and does not use a roster.
        connConfig.setCompressionEnabled(false);
        connConfig.setSendPresence(false);
        connConfig.setRosterLoadedAtLogin(false);
        // adding custom socket factory
        connConfig.setSocketFactory(new XMPPSocketFactory());
        connConfig.setReconnectionAllowed(true);

        // create the connection
        mConnection = new XMPPConnection(connConfig);

        // add listener for Open API iq packages
        mConnection.addPacketListener(plIQ, new PacketTypeFilter(OaIQ.class));
        // add listener for event messages
        mConnection.addPacketListener(plEvent, new PacketExtensionFilter(XMPP_PACKET_XTN_FILTER_ELEMENT, XMPP_PACKET_XTN_FILTER_NAMESPACE));
        // add listener for all packets (based on received packets we mark the time the network operational)
        mConnection.addPacketListener(presenceListener, null);
        mConnection.addConnectionListener(connListener);

        try {
            // open the connection
            mConnection.connect();
            // Errors reported by the connection listener during connect() set mErrorCondition
            // without throwing. In that case the observer is told (only while still NotConnected)
            // and the connection is torn down.
            if(mErrorCondition)
            {
                Logger.debug(TAG, "connect-private", "Error during connection. Disconnecting."+mErrorCode);
                if(mStatus == XMPPConnStatus.NotConnected) {
                    mObserver.onConnectChanged(mStatus, mErrorCondition, mErrorCode, mErrorInfo);
                }

                // disconnect and cleanup the mConnection structure
                cmdDisconnect.run();
                return;
            }
            // rename the thread to reflect the user name as well
            Thread.currentThread().setName("XMPP Connection to " + mHost + ":" + mPort);
            // we are connected and ready to log in
            mConnection.login(mUserName, "", XMPP_LOGIN_RESOURCE);

            isConnected = true;

            // send available presence
            Presence presence = new Presence(Presence.Type.available);
            presence.setStatus(XMPP_PRESENCE_STATUS);
            // The presence has a negative priority.
            presence.setPriority(-1);
            mConnection.sendPacket(presence);

            // If user is guest, then we start pairing
            // in async fashion later on, we will get IQ with your identity
            // pass this identity along with password to commence connection
            if (mUserName.equalsIgnoreCase(XMPP_CONNECTION_DEFAULT_USER)) {
                String modelNameEncoded = Utils.getModelName();
                // send async
                sendRequest(XMPP_MIME_PAIR, new NameValuePairs("method", "pair").add("name", modelNameEncoded).toString());
            }

            mStatus = XMPP_CONNECTION_DEFAULT_USER.equals(mUserName)
                    ? XMPPConnStatus.ConnectedAsGuest : XMPPConnStatus.ConnectedAndAuthorized;

            // publish the mStatus - this will be sent to other thread so this sent before
            // if there is error during the connection we do not need to publishObserver
            if(!(mUserName.equalsIgnoreCase(XMPP_CONNECTION_DEFAULT_USER))) {
                mErrorCondition = false;
                mErrorCode = 0;
                if (mObserver != null)
                    mObserver.onConnectChanged(mStatus, mErrorCondition, mErrorCode, mErrorInfo);

                startPing();

            }

        } catch (XMPPException xex) {

            Logger.debug(TAG, "connect-private", "Exception=" +xex.getMessage());
            Logger.error(TAG, "connect-private", xex.getLocalizedMessage(), xex);
            if(xex.getXMPPError() != null) {
                Logger.debug(TAG, "connect-private", "XMPPError=" + xex.getXMPPError().getCode() +
                                "; Message=" + xex.getXMPPError().getMessage() +
                                ";Condition=" + xex.getXMPPError().getCondition() +
                                ";XML=" + xex.getXMPPError().toXML()
                );
            }
            if(xex.getStreamError() != null) {
                Logger.debug(TAG, "connect-private", "StreamError=" + xex.getStreamError().getCode() +
                        "; Text=" + xex.getStreamError().getText() +
                        ";String=" + xex.getStreamError().toString()
                );
            }
            String str = "";

            if(IPConnectFlag == IPConnect){
                EventManager.publishEvent(SDKManager.EventType.IPConnect, EventManager.EventOperation.Error, new AsyncEventMessage());
            }

            // publish the mStatus - this will be sent to other thread
            // errorInfo is used to get the error message
            Throwable t = xex.getWrappedThrowable();
            if (t != null) {
                str = t.toString();
            }
            // The type of the wrapped exception maps to an error code. A socket timeout means no
            // hub answered, and "Socket Closed" means the hub is busy. Any other error keeps the
            // earlier mErrorCode.
            if (str.startsWith("java.net.SocketTimeoutException")) {
                mErrorCode = ERROR_NO_SERVER;
            } else if (str.equals("java.io.IOException: Socket Closed")) {
                mErrorCode = ERROR_SERVER_BUSY;
            }

            // Handle bad authentication
            String msg = xex.getMessage();

            // {Get or Set} error condition - this will be sent to the other thread
            mErrorCondition = true;
            // A failed PLAIN SASL login is reported as a login failure and the observer
            // disconnects. This returns before cmdDisconnect, so mConnection is left set. msg is
            // expected to be non-null.
            if (mObserver != null && msg.startsWith("SASL authentication failed using mechanism PLAIN")) {
                mObserver.onLoginFailed(ERROR_LOGIN_FAILED, msg);
                mObserver.disconnect();
                return;
            }

            // Other SASL failures are reported as an invalid provisioned hub.
            if (msg.startsWith("SASL authentication failed")) {
                mErrorCode = ERROR_INVALID_PROVISIONED_HUB;
            }

            cmdDisconnect.run();

        } catch (Exception ex) {
            mErrorCondition = true;
            cmdDisconnect.run();
            Logger.error(getClass().getSimpleName(), "connect-private", ex.getLocalizedMessage(), ex);
        }
        // set the thread name back
        Thread.currentThread().setName("XMPP Connection to " + mHost + ":" + mPort);
        Logger.debug(TAG, "connect-private", "out");
    }

    /**
     * Dispatches a received Open API IQ to the pending request handler on the connection thread
     */
    private void onOaRequestReceived(final OaIQ iq) {
        if (mLocalHandler != null) {
            mLocalHandler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            // notify the listener if we have any for this ID
                            String reqID = iq.getId();
                            IAsyncRequestObserver handler = mPendingRequests.get(reqID);
                            if (handler != null) {
                                HashMap<String, Object> info = new HashMap<String, Object>();
                                info.put("key:transportResult", iq);
                                Logger.debug(TAG, "onOaRequestReceived", "GetErrorCode: "+iq.getErrorCode());
                                // Codes 100, 401, 402, 500, 503 and 505 are all passed on as
                                // progress and keep the handler registered. Only 200 completes.
                                // Any other code is an error that removes the handler.
                                if (iq.getErrorCode().equals("100")) {
                                    handler.onProgress(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info));
                                } else if (iq.getErrorCode().equals("200")) {
                                    // A request can ask to skip its first 200 through
                                    // "key:XMPPIgnoreFirstComplete". The flag is then set to false
                                    // so that the next 200 completes the request.
                                    boolean isIgnoreFirstComplete = false;
                                    if (mRequestAttrib.containsKey(reqID) &&
                                            mRequestAttrib.get(reqID).containsKey("key:XMPPIgnoreFirstComplete")) {
                                        isIgnoreFirstComplete =
                                                Boolean.parseBoolean(mRequestAttrib.get(reqID).get("key:XMPPIgnoreFirstComplete").toString());
                                    }
                                    if (isIgnoreFirstComplete) {
                                        //set false to process the next complete.
                                        mRequestAttrib.get(reqID).put("key:XMPPIgnoreFirstComplete", Boolean.FALSE.toString());
                                    } else {
                                        handler.onComplete(SDKManager.EventType.InternalDelegate,
                                                new AsyncEventMessage(info));
                                        // Remove the response handler
                                        // TODO: watch out for errors - if errors would
                                        // return shouldn't it be more adequate to wait on that?
                                        mPendingRequests.remove(reqID);
                                        mRequestAttrib.remove(reqID);
                                    }
                                } else if (iq.getErrorCode().equals("401")) {
                                    handler.onProgress(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info));
                                } else if (iq.getErrorCode().equals("505")) {
                                    handler.onProgress(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info));
                                } else if (iq.getErrorCode().equals("500")) {
                                    handler.onProgress(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info));
                                } else if (iq.getErrorCode().equals("402")) {
                                    handler.onProgress(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info));
                                } else if (iq.getErrorCode().equals("503")) {
                                    handler.onProgress(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info));
                                } else {
                                    handler.onError(SDKManager.EventType.InternalDelegate,
                                            new AsyncEventMessage(info, iq.getErrorCode(), iq.getErrorString()));
                                    // Remove the response handler as there is not IQ response for this
                                    // TODO: check if there will be confirm IQ / separate event (only in this case remove)
                                    mPendingRequests.remove(reqID);
                                    mRequestAttrib.remove(reqID);
                                }
                            } else {
                                // THere is no handler for following so a remove attempt will be done
                                // TODO: watch out for progresses after a async error thrown to client!!!!
                                // remove all IQ packet from written requests except first 100 level response
                                if(!iq.getErrorCode().startsWith("1")) {
                                    mPendingRequests.remove(reqID);
                                    mRequestAttrib.remove(reqID);
                                }
                            }
                            // The request ID leaves the written queue on any reply, so it no
                            // longer counts in timeout checks or in doErrorHandling.
                            mWrittenRequests.remove(reqID);
                            // if the hashMap of the pending requests is empty then remove the
                            // the timeout checks
                            if (mPendingRequests.size() == 0) {
                                removeTimeoutChecks();
                            }
                        }
                    }
            );
        }

    }

    final PacketListener plIQ = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // firstly check that packet is OaIQ
            if (packet instanceof OaIQ) {
                OaIQ iq = (OaIQ) packet;
                Logger.debug("XMPPManager.plIQ.new PacketListener() {...}", "processPacket","iq.getResponseAsString()="+iq.getResponseAsString());

                // Check for IP Connect
                if(mConnectionInProgress) {
                    // While connecting, any IQ that is not a PIN mismatch is treated as the hub's
                    // answer to an IP probe. The connection is dropped and the reply is published
                    // as the result of the IP connect or IP scan.
                    if (!"pinDidNotMatch".equalsIgnoreCase(iq.getNameValuePairs().get("status"))) {
                        if(IPConnectFlag == IPConnect ) {
                            // call disconnect if IP Connect
                            disconnect();
                            HashMap<String, Object> info = new HashMap<String, Object>();
                            info.put("key:hubInfo", iq.getResponseAsString());
                            EventManager.publishEvent(SDKManager.EventType.IPConnect, EventManager.EventOperation.Complete, new AsyncEventMessage(info));
                        }
                        // Flag value 2 matches IPScanning. The scan result has ":ip=" and the
                        // probed host added to it, so the caller can tell which address answered.
                        if(IPConnectFlag == 2 ){
                            // call disconnect if IP Scanning
                            disconnect();
                            HashMap<String, Object> info = new HashMap<String, Object>();
                            String ipResponse = iq.getResponseAsString()+":ip="+mHost;
                            info.put("key:hubInfo", ipResponse);
                            EventManager.publishEvent(SDKManager.EventType.IPScann, EventManager.EventOperation.Complete, new AsyncEventMessage(info));
                        }
                    }
                }
                // if connection is in progress and we received a confirm IQ
                // then the connection is completed
                if (mConnectionInProgress) {
                    Logger.debug("XMPPManager.plIQ.new PacketListener() {...}", "processPacket", "Connection in Progress");
                    // A PIN mismatch during connect marks the status AuthenticationError. The
                    // connection is closed only for a normal connect (flag 0) or an IP connect.
                    if ("pinDidNotMatch".equalsIgnoreCase(iq.getNameValuePairs().get("status"))) {
                        mStatus = XMPPConnStatus.AuthenticationError;
                        mObserver.onLoginFailed(500, iq.getNameValuePairs().get("status"));
                        //disconnect the connection
                        if(IPConnectFlag == 0)
                        {
                            mObserver.disconnect();
                            cmdDisconnect.run();
                        }

                        if(IPConnectFlag == IPConnect) {
                            EventManager.publishEvent(SDKManager.EventType.IPConnectHarmonyLink, EventManager.EventOperation.Error, new AsyncEventMessage());
                            mObserver.disconnect();
                            cmdDisconnect.run();
                        }
                    } else {
                        Logger.debug("XMPPManager.plIQ.new PacketListener() {...}", "processPacket", "Connection in Progress set to false");
                        // A guest gets its identity in the pairing reply. The manager then
                        // reconnects under that identity with flag 0, which leaves IP connect or
                        // scan mode. The in-progress state ends only at this point.
                        if (mUserName.equalsIgnoreCase(XMPP_CONNECTION_DEFAULT_USER)) {
                            if(iq.getNameValuePairs().containsKey("identity")){
                                // this means it is a reply for user request and we have to reconnect to host with user password
                                Logger.debug("XMPPManager.connect().new PacketListener() {...}", "processPacket", "Its guest user. Get identity");
                                String userName = iq.getNameValuePairs().get("identity");
                                Logger.debug("XMPPManager.plIQ.new PacketListener() {...}", "processPacket", "Reconnection mUserName=" + mUserName + "; mHost=" + mHost + "; mPort=" + mPort);
                                // The handler already exists here, so this call posts a disconnect
                                // and reconnect with the new user name instead of starting another
                                // thread.
                                connect(mHost, mPort, userName, mObserver, 0);
                                mConnectionInProgress = false;
                            }
                        }
                    }
                } else {
                    // After connect has finished, every OA IQ is a reply to a request sent by the
                    // SDK.
                    onOaRequestReceived(iq);
                }
            }
        }
    };

    final PacketListener plEvent = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            if (packet instanceof org.jivesoftware.smack.packet.Message) {
                Message m = (Message) packet;
                if(m != null) {
                    PacketExtension obj = m.getExtension(XMPP_PACKET_XTN_FILTER_ELEMENT,
                            XMPP_PACKET_XTN_FILTER_NAMESPACE);
                    if (obj instanceof EventMessageExtension) {
                        EventMessageExtension evtMsg = (EventMessageExtension) obj;
                        if(evtMsg != null) {
                            Logger.debug("XMPPManager.plEvent.new PacketListener() {...}", "processPacket","evtMsg="+evtMsg+";this="+ XMPPManager.this);
                            // mObserver is used without a null check. An event that arrives after
                            // cleanup reaches a null observer.
                            mObserver.onEventMessageReceived(evtMsg);
                        }
                    }
                }
            }
        }
    };



    /**
     * Listener on all received packets, used only to timestamp them
     */
    final PacketListener presenceListener = new PacketListener() {
        @Override
        public void processPacket(Packet packet) {
            // Every incoming packet counts as proof that the link is alive, whatever its type.
            mLastPresence = SystemClock.uptimeMillis();
        }
    };


    final PingFailedListener pingFailedLstnr = new PingFailedListener() {
        /** This method is invoked if the server does not reply to a ping request.
         *
         */
        public void pingFailed() {
            Logger.debug("XMPPManager.pingFailedLstnr.new PingFailedListener() {...}","pingFailed","In");
            // Only the flag is cleared. The next sendPacket sees it and reconnects.
            isConnected = false;
        }
    };



    /**
     * This runnable tests the write timeout and does necessary convertion / error handling
     * if it fails
     */
    private final Runnable mWriteTimeoutCheck = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long timeSinceLastPacketWritten = now - mLastWrittenPacket;
            // if we have a less recent presence as the last write this means nothing was received
            // included broadcast presence information
            if (mLastWrittenPacket > mLastPresence) {
                if (timeSinceLastPacketWritten > PACKET_SEND_TIMEOUT) {
                    onWriteTimeout();
                    // the timeout must not be repeated the timeoutcheck
                    mWriteTimeoutPending = false;
                } else {
                    // fire the timeout a bit later and check again
                    mLocalHandler.postAtTime(
                            mWriteTimeoutCheck,
                            mLastWrittenPacket + PACKET_SEND_TIMEOUT
                    );
                }
            } else {
                // there were messages received after the last write so
                // inactive the timeout checking
                mWriteTimeoutPending = false;
            }
        }
    };


    /**
     * This runnable tests the reqest timeout and does necessary convertion / error handling
     * if it fails
     */
    private final Runnable mRequestTimeoutCheck = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            long timeSinceLastPacketWritten = now - mLastWrittenPacket;
            // the timeout is based purely on the time stamp of the last written packet

                long customRequestTimeout = REQUEST_TIMEOUT;
                // Only the oldest written request (the head of the queue) can set a custom timeout
                // through "key:XMPPRequestTimeout". That value applies to the whole check, not per
                // request. It is parsed as milliseconds with Long.parseLong, so a value that is
                // not a number throws here.
                if (!mWrittenRequests.isEmpty()) {
                    String reqID = mWrittenRequests.peek();
                    if (mRequestAttrib.containsKey(reqID) &&
                            mRequestAttrib.get(reqID).containsKey("key:XMPPRequestTimeout")) {
                        customRequestTimeout =
                                Long.parseLong(mRequestAttrib.get(reqID).get("key:XMPPRequestTimeout"));
                    }
                }
                // The timeout counts from the last packet written, not from each request's own
                // send time. Every new write pushes the deadline back for all pending requests.
                if (timeSinceLastPacketWritten > customRequestTimeout) {
                    onRequestTimeout();
                    mRequestTimeoutPending = false;
                    if(mConnection != null) {
                    }
                } else {
                    if(mLocalHandler != null) {
                        // fire the timeout a bit later and check again
                        mLocalHandler.postAtTime(
                                mRequestTimeoutCheck,
                                mLastWrittenPacket + customRequestTimeout
                        );
                    }
                }

        }
    };

    /**
     * Runnable command that performs to connect and authenitcate to the specified host & port
     */
    private final Runnable cmdConnect = new Runnable() {
        @Override
        public void run() {
            // A connect happens only when a host is known and no connection object exists. A stale
            // object must be cleared by cmdDisconnect first.
            if ((mHost != null) && (mConnection == null)) {
                connect();
            }
        }
    };

    /**
     * Runnable command that performs to close the connection
     */
    private final Runnable cmdDisconnect = new Runnable() {
        @Override
        public void run() {
            // If we have a connection object, disconnect it
            if (mConnection != null) {
                Logger.debug("XMPPManager.cmdDisconnect.new Runnable() {...}", "run", "removeConnectionListener");
                mConnection.removeConnectionListener(connListener);
                PingManager.getInstanceFor(mConnection)
                        .unregisterPingFailedListener(pingFailedLstnr);
                mConnection.removePacketListener(plIQ);
                mConnection.removePacketListener(plEvent);
                mConnection.removePacketListener(presenceListener);
                // Remove any write/write/request timeout that is being tested
                removeTimeoutChecks();
                isConnected = false;
                if (mConnection.isConnected()) {
                    mConnection.disconnect();
                }
                // Reset the reference just in case
                mConnection = null;
                Logger.debug("XMPPManager.cmdDisconnect.new Runnable() {...}", "run", "set mConnection to null");

            } else {
                isConnected = false;
                Logger.info("XMPPManager.cmdDisconnect.new Runnable() {...}", "run", "mConnection is already null");
            }

            // Remember the previous status
            final XMPPConnStatus prevStatus = mStatus;
            mStatus = XMPPConnStatus.NotConnected;
            // Notify the observer only if it is actually a state change
            if (mObserver != null && (prevStatus != mStatus || mErrorCondition)) {
                mObserver.onConnectChanged(mStatus, mErrorCondition, mErrorCode, mErrorInfo);
            }
            // Disable ping after condition changed.
            stopPing();
        }
    };

    /**
     * Perform the cleanup of the XMPP connection structures
     */
    private final Runnable cmdCleanup = new Runnable() {
        @Override
        public void run() {
            // Remove all connection
            cmdDisconnect.run();

            // Quit local looper
            if (mLocalHandler != null) {
                // rename the thread back to what it was
                Thread.currentThread().setName(mThreadName);
                // quite the handler
                mLocalHandler.getLooper().quit();
            }
            mLocalHandler = null;

        }

    };

    /**
     * Reports the error to all written requests that are still pending and removes them
     *
     * @param errCode
     * @param errMsg
     */
    private void doErrorHandling(String errCode, String errMsg, boolean checkIgnoreResponseFlag) {
        // if it is an error, send it to all pending requests that are created based on the
        // mLastPacketWrittenAt
        Logger.debug(TAG, "doErrorHandling", "errMsg="+errMsg);
        for (String reqID : mWrittenRequests) {
            IAsyncRequestObserver h = mPendingRequests.get(reqID);
            if (h != null) {
                //peek the ignore response flag
                boolean isIgnoreError = false;
                // Flag "key:XMPPExpectNoReply" hides the error only on paths that pass true
                // (request timeout and connection loss). Such requests are removed without a
                // callback.
                if (checkIgnoreResponseFlag && mRequestAttrib.containsKey(reqID) &&
                        mRequestAttrib.get(reqID).containsKey("key:XMPPExpectNoReply")) {
                    isIgnoreError =
                            Boolean.parseBoolean(mRequestAttrib.get(reqID).get("key:XMPPExpectNoReply").toString());
                }
                // in this case do not send error at all, just remove from pending
                if (!isIgnoreError) {
                    // notify the request handler with an artificial code and reason
                    HashMap<String, Object> info = new HashMap<String, Object>();
                    info.put("key:RequestID", reqID);
                    h.onError(SDKManager.EventType.InternalDelegate,
                            new AsyncEventMessage(info, errCode, errMsg));
                    Logger.debug(TAG, "doErrorHandling", "Request with the following ID failed=" + reqID);
                }
                // remove the stuff
                mPendingRequests.remove(reqID);
                mRequestAttrib.remove(reqID);
            }
        }
        //TODO: should clear the requests only after the process and error is dispatched!!!!!!
        mWrittenRequests.clear();
        // make sure the handler is stopped
        removeTimeoutChecks();
    }


    /**
     * This is synchronized because it is reached from library callback threads as well as from the
     * handler.
     */
    private synchronized void removeTimeoutChecks() {
        if (mLocalHandler != null) {
            mLocalHandler.removeCallbacks(mWriteTimeoutCheck);
            mWriteTimeoutPending = false;
            mLocalHandler.removeCallbacks(mRequestTimeoutCheck);
            mRequestTimeoutPending = false;

        }
    }

    /**
     * The writing timedout - usually this means the connection is lost
     */
    private void onWriteTimeout() {
        Logger.debug(TAG, "onWriteTimeout", "In");
        doErrorHandling("E0101", "Write timeout occurred", false);
        // After a write timeout, a ping tests the link. A missing reply marks it down, so the next
        // send reconnects.
        sendPing();
    }

    /**
     * The reading timedout - usually this means the connection is lost
     */
    private void onRequestTimeout() {
        Logger.debug(TAG, "onRequestTimeout", "In");
        doErrorHandling("E0102", "Request timeout occurred", true);
    }


    /**
     * Reconnect to same IP address: if other attempts to reconnect
     * via the automatic reconnection service have not suceeeded then
     * use this method to reconnect to the same IP and atempt to reauthenticate the client. reconnect
     *
     * @param maxRetryCount
     * @param reconnectInterval
     * @return
     */
    private boolean reconnectToSameIP(int maxRetryCount, long reconnectInterval) {
        Logger.debug(TAG, "reconnectToSameIP", "In");
        boolean status = false;
        // maxRetryCount counts attempts. With 1, there is a single try and no retry.
        int retryCount = 0;
        if (mConnection == null) {
            Logger.debug(TAG, "reconnectToSameIP", "Invalid call to reconnect as previous connection object is not available.");
            return status;
        }
        while (retryCount < maxRetryCount) {
            // before each attempt sleep for reconnectInterval msec
            if (reconnectInterval > 0) {
                sleep(reconnectInterval);
            }
            try {

                if (!mConnection.isConnected()) {
                    mConnection.connect();
                } else {
                    Logger.debug(TAG, "reconnectToSameIP", "Previous connection is still active. Attempt again though");
                    mConnection.connect();
                }
                // mErrorCondition is set by the connection listener while connect() runs, so it is
                // read right after the call.
                if (!mErrorCondition) {
                    Logger.debug(TAG, "reconnectToSameIP", "force reconnected");
                    // A connect without error does not mean login is done, so this waits in 100 ms
                    // steps until the connection is authenticated. If another path sets
                    // mConnection to null meanwhile, the loop ends and the check below returns
                    // false.
                    while ((mConnection != null) && !mConnection.isAuthenticated()) {
                        sleep(100);
                    }

                    if(mConnection == null) {
                        isConnected = false;
                        return status;
                    }

                    Logger.debug(TAG, "reconnectToSameIP", "authentication done");
                    isConnected = true;
                    status = true;
                    // Start the ping on socket.
                    startPing();
                    // Setting the count to the maximum ends the while loop after a success without
                    // a break statement. status stays true.
                    retryCount = maxRetryCount;
                    continue;
                }
                retryCount++;
            } catch (XMPPException e) {
                Logger.info(TAG, "reconnectToSameIP", "force reconnection failed with exception=" + e.getMessage());
                if(e.getXMPPError() != null) {
                Logger.debug(TAG, "reconnectToSameIP", "XMPPError=" + e.getXMPPError().getCode() +
                                "; Message=" + e.getXMPPError().getMessage() +
                                ";Condition=" + e.getXMPPError().getCondition() +
                                ";XML=" + e.getXMPPError().toXML()
                );
            }
            if(e.getStreamError() != null) {
                Logger.debug(TAG, "reconnectToSameIP", "StreamError=" + e.getStreamError().getCode() +
                        "; Text=" + e.getStreamError().getText() +
                        ";String=" + e.getStreamError().toString()
                );
            }

            // a remote server error does not count as a retry
            if (!e.getMessage().contains(SERVER_ERROR_REMOTE))
            {
                retryCount++;
            }
            } catch (IllegalStateException ise) {
                Logger.info(TAG, "reconnectToSameIP", "force reconnection failed with exception=" + ise.getMessage());
                // An IllegalStateException from the library ends all attempts at once, with no
                // further retries.
                retryCount = maxRetryCount;
            }
        }

        return status;
    }

    /**
     * Reconnect if not connected: reuses the existing connection object if there is one,
     * otherwise connects from scratch
     *
     * @return
     */
    // We are connecting to XMPPManager through following call, making sure the connection
    // is ok.

    private boolean reconnect() {
        boolean status = true;
        if(isConnected) {
            Logger.debug(TAG, "reconnect", "Already connected");
        }
        else {
        // This will ensure the initial Error state is cleared off
            mErrorCondition = false;
            if (mConnection != null) {
                // This will try a low level connect with the existing connection object.
                Logger.debug(TAG, "reconnect", "Do low level connect");
                // A single immediate retry on the existing connection object.
                status = reconnectToSameIP(1,0);
            } else {
                Logger.debug(TAG, "reconnect", "Do high level Connect");
                // This will do a high level connection from the scratch
                cmdConnect.run();

                // Reached only after cmdConnect has run connect() on this same thread, so the
                // status has already settled. The loop ends when connect() has set an error or the
                // user is fully authorized. A guest login sets neither, so for a guest this loop
                // does not end by itself.
                while (!mErrorCondition && (mStatus != XMPPConnStatus.ConnectedAndAuthorized)
                        && (mStatus != XMPPConnStatus.ConnectedAsGuest)) {
                    Logger.info(TAG, "reconnect", "mStatus=" + mStatus + "; mErrorCondition=" + mErrorCondition);
                    sleep(100);
                }
                status = isConnected;
            }
        }

        return status;
    }

    /**
     * Socket factory that connects with a timeout and enables keep-alive and no delay
     */
    private class XMPPSocketFactory extends SocketFactory {
        public XMPPSocketFactory() {

        }

        @Override
        public Socket createSocket(InetAddress address, int port,
                                   InetAddress localAddress, int localPort) throws IOException {
            // Only the host-name overload is implemented. The other overloads return null.
            return null;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost,
                                   int localPort) throws IOException, UnknownHostException {
            return null;
        }

        @Override
        public Socket createSocket(InetAddress host, int port)
                throws IOException {
            return null;
        }

        @Override
        public Socket createSocket(String host, int port)
                throws IOException, UnknownHostException {
            SocketAddress sockaddr = new InetSocketAddress(host, port);
            Socket sock = new Socket();
            int timeoutMilliSec = XMPP_SOCKET_CONN_TIMEOUT_MSEC;
            sock.connect(sockaddr, timeoutMilliSec);
            // Keep-alive and no delay keep the long-lived socket responsive to small request
            // packets.
            sock.setKeepAlive(true);
            sock.setTcpNoDelay(true);
            return sock;
        }

    }

    /**
     * This class will handle connection events
     */
    private class XMPPConnListener implements ConnectionListener {
        @Override
        public void connectionClosed() {
            Logger.debug(TAG + ".XMPPConnListener", "connectionClosed", "connection Closed");
            isConnected = false;
        }

        @Override
        public void connectionClosedOnError(final Exception ex) {
            Logger.debug(TAG + ".XMPPConnListener", "connectionClosedOnError",
                    "Thread.currentThread().getName()=" + Thread.currentThread().getName() +
                            ";exception=" + ex);
            isConnected = false;

            // Requests whose reply is flagged as not expected are removed here without an error
            // callback, because the close may be the reply they are waiting for.
            final Handler connHandler = mLocalHandler;
            if (connHandler != null) {
                connHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        doErrorHandling("E0104", "Connection lost", true);
                    }
                });
            } else {
                doErrorHandling("E0104", "Connection lost", true);
            }

            mErrorCondition = false;
            // if connection is closed on error
            // on connection reset re-connect to last used IP
            if (ex.getMessage().trim().startsWith(SERVER_ERROR_RESOURCE_CONSTRAINT)) {
                mErrorCondition = true;
                mErrorCode = ERROR_MAX_CONNECTION_EXCEEDED;
                mErrorInfo = ex.getMessage().replace(SERVER_ERROR_RESOURCE_CONSTRAINT, "").trim();
            } else if (ex.getMessage().contains(SERVER_ERROR_CONNECTION_RESET)) {
                Logger.debug(TAG + ".XMPPConnListener", "connectionClosedOnError", "Connection Reset");
                // reconnect
                if(!reconnectToSameIP(MAX_RETRY_COUNT, RECONNECT_INTERVAL)) {
                    mErrorCondition = true;
                    mErrorCode = ERROR_CONNECTION_DROPPED;
                }

            } else {
                Logger.debug(TAG + ".XMPPConnListener", "connectionClosedOnError", "Connection Dropped");
                mErrorCondition = true;
                mErrorCode = ERROR_CONNECTION_DROPPED;
            }
            if (mErrorCondition) {
                // While the first connection is still in progress, no request cleanup or wait is
                // done and only the observer is told.
                if (mLocalHandler != null && !mConnectionInProgress) {
                    mLocalHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    for (String reqID : mWrittenRequests) {
                                        IAsyncRequestObserver h = mPendingRequests.get(reqID);
                                        if (h != null) {
                                            // notify the request handlers that the transport having issues

                                            // notify the request handler with an artificial code and reason
                                            HashMap<String, Object> info = new HashMap<String, Object>();
                                            info.put("key:RequestID", reqID);
                                            StringWriter stackTrace = new StringWriter();
                                            // The full stack trace goes into the error text given
                                            // to each pending request handler.
                                            ex.printStackTrace(new PrintWriter(stackTrace));
                                            h.onError(SDKManager.EventType.InternalDelegate,
                                                    new AsyncEventMessage(info, "500",
                                                            "Transport closed with error " + ex.getMessage() + "\n Stack Trace \n" + stackTrace.toString()));
                                            // Remove the response handler
                                            // TODO: watch out for errors - if errors would
                                            // return shouldn't it be more adequate to wait on that?
                                            mPendingRequests.remove(reqID);
                                            mRequestAttrib.remove(reqID);
                                        }
                                    }
                                    //TODO: should clear the requests only after the process and error is dispatched!!!!!!
                                    mWrittenRequests.clear();
                                    // make sure the handler is stopped
                                    removeTimeoutChecks();

                                    cmdDisconnect.run();
                                }
                            }
                    );
                    // Making sure cmdDiconnect is completed before posting complete error event
                    Logger.debug(TAG + ".XMPPConnListener", "connectionClosedOnError", "Wait for disconnection");
                    // This loop blocks the thread that raised the callback until the disconnect
                    // posted just above has run on the connection thread. That runnable sets
                    // isConnected to false and mStatus to NotConnected, and only then is the
                    // observer told about the error. If this method runs on the connection thread
                    // itself, the posted runnable cannot run until it returns.
                    while (isConnected || (mStatus != XMPPConnStatus.NotConnected)) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                        }
                    }
                    Logger.debug(TAG + ".XMPPConnListener", "connectionClosedOnError", "disconnection complete");
                }

                // mObserver is called without a null check. After cleanup() sets it to null, this
                // line throws.
                mObserver.onXmppConnectionClosedOnError(mErrorCode,
                        ex.getMessage(),
                        mErrorInfo);
            }
        }

        @Override
        public void reconnectingIn(int seconds) {
            Logger.debug(TAG + ".XMPPConnListener", "reconnectingIn", "In seconds=" + seconds + "; mConnection=" + mConnection);
            // do nothing
        }

        @Override
        public void reconnectionFailed(Exception ex) {
            Logger.debug(TAG + ".XMPPConnListener", "reconnectionFailed", "In: Exception=" + ex.getMessage());
            isConnected = false;
            doErrorHandling("E0104", "reconnection failed", true);
        }

        @Override
        public void reconnectionSuccessful() {
            Logger.debug(TAG + ".XMPPConnListener", "reconnectionSuccessful", "In");
            // The library can report a reconnect before login has finished again, so this waits in
            // 100 ms steps until the connection is authenticated. Only then is isConnected set and
            // the observer told. The loop has no time limit.
            while (!mConnection.isAuthenticated()) {
                sleep(100);
            }
            isConnected = true;
            Logger.debug(TAG + ".XMPPConnListener", "reconnectionSuccessful", "authentication done");
            mObserver.onReconnection(RECONNECT_AUTO_INFO);
        }
    }

}
