package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Manager class for persisting and authenticating the access token.
 */
public class AuthManager
extends ScriptClass
implements ChannelListener {
    /**
     * Verifier module
     */
    private TokenVerifier verifier = null;
    /**
     * Instance
     */
    private static AuthManager instance = null;
    /**
     * Server Token
     */
    private String serverToken = null;
    /**
     * Access Token
     */
    private String accessToken = null;
    /**
     * Success callback
     */
    private static Callback successCallback = null;
    /**
     * Failure callback
     */
    private static Callback failureCallback = null;
    /**
     * Receive states: waiting for the length, waiting for the message
     */
    private static int stateNone = 0, stateBusy = 1;
    /**
     * Length of the incoming message
     */
    private int length = 0;
    /**
    * User id
    */
    private String userId = null;
    /**
     * Current state
     */
    private int state = stateNone;
    /**
     * Handshake step
     */
    private int handshakeStep = 0;
    /**
     * Receive buffer
     */
    private Buffer buffer = null;
    /**
     * Client Id
     */
    private String clientId;
    /**
     * Client Secret
     */
    private String clientSecret;
    /**
     * Login pending flag
     */
    private boolean loginPending;
    /**
     * Token requested flag
     */
    private boolean tokenRequested;

    /**
     * Register the extensions
     */
    public static void register() {
        ScriptClass.registerClass(
            "AuthenticationManager",
            managerClass == null ? (
                managerClass = AuthManager.class
            ) : managerClass
        );
        ScriptClass.addFunction(
            "getToken",
            new GetTokenFunction()
        );
        ScriptClass.addFunction(
            "setConfig",
            new SetAuthConfigFunction()
        );
        ScriptClass.addFunction(
            "authenticate",
            new AuthenticateFunction()
        );
        // These names must match the strings checked in applyExtraProperty.
        ScriptClass.addPropertyName("authenticationSuccessful");
        ScriptClass.addPropertyName("authenticationFailed");
        // register always creates and stores a new instance, replacing one made earlier by
        // getInstance.
        ScriptClass.finishClass(
            instance = new AuthManager()
        );
    }

    /**
     * Manager's class object
     */
    private static Class managerClass;

    /**
     * Returns the instance
     */
    public static synchronized AuthManager getInstance() {
        // Created lazily when register has not run; synchronized so concurrent callers get a
        // single instance.
        if (null == instance) {
            instance = new AuthManager();
        }
        return instance;
    }
    /**
     * Constructor
     */
    private AuthManager() {
        super("AuthenticationManager");
        verifier = new TokenVerifier();
        PersistentStorage storage =
            PlatformServices.getInstance().getPersistenceManager();
        // A storage or config failure leaves accessToken null, so startAuth will request a new
        // token.
        try {
            // Load the stored access token
            Handle stored = storage.retrieve("config/acit");
            if (null != stored) {
                accessToken = (String)(stored.get("acit"));
            }
        } catch (PersistenceUnavailableException re) {
        } catch (ConfigException ce) {
        }
    }

    /**
     * Numeric property handler
     */
    protected final void setNumericProperty(String property, double number) {
    }

    /**
     * String property handler
     */
    protected final void setStringProperty(String property, String text) {
    }

    /**
     * onBoolean handler
     */
    protected final void setBooleanProperty(String property, boolean b) {
    }

    /**
     * onObject handler
     */
    protected final void setObjectProperty(String property, Object o) {
    }

    /**
     * Register function callback
     */
    protected final void applyExtraProperty(String property, Callback callback) {
        // The callbacks are static, so the last registration applies to every instance.
        if ("authenticationSuccessful".equals(property)) {
            successCallback = callback;
        } else if ("authenticationFailed".equals(property)) {
            failureCallback = callback;
        }
    }

    /**
     * Login with a client ID and client secret
     */
    public final synchronized void login() {
        // Reset to step 0 so a repeated login expects a new challenge.
        loginPending = true;
        handshakeStep = 0;
        // a pending token request's channel carries the login too (onOpened)
        if (!tokenRequested) {
            requestToken(clientId, clientSecret);
        }
    }

    /**
     * Attempt socket connection
     */
    private void requestToken(String clientId, String clientSecret) {
        SocketConnectionManager manager = SocketConnectionManager.getInstance();
        manager.sendRequest(clientSecret, clientId, this);
    }

    /**
     * onClosed handler
     */
    public final void onClosed(String name) {
    }

    /**
     * onOpened handler
     */
    public final void onOpened(String pathName) {
        // The two branches never both run: while a token request is outstanding only the device
        // message goes out, and the login's nonce waits until storeToken clears the flag.
        if(tokenRequested) {
            ProtoMessage deviceMessage = new ProtoMessage();
            String devString;
            Device device = PlatformServices.getInstance().getDevice();
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setUserId(userId);
            if (null != (devString = device.getUniqueID())) {
                deviceInfo.setUniqueId(devString);
            }
            deviceMessage.setDeviceInfo(deviceInfo);
            deviceMessage.setUserId(userId);
            sendBytes(pathName, deviceMessage.toByteArray());
        }
        if (loginPending && !tokenRequested) {
            ProtoMessage userInfo = new ProtoMessage();
            BytesValueMessage nonce = new BytesValueMessage();
            // Create nonce
            byte[] b = new byte[8];
            // Eight fresh random bytes from the platform crypto form the nonce for each login
            // message.
            PlatformServices.getInstance().getCrypto().random(b);
            nonce.setValue(ByteString.copyFrom(b));
            // Add the user id and nonce
            userInfo.setUserId(userId);
            userInfo.setNonce(nonce);
            sendBytes(pathName, userInfo.toByteArray());
        }
    }

    /**
     * onRefused handler
     */
    public final synchronized void onRefused(String name) {
        // A refused channel ends any token request and fails a pending login; no callback fires
        // when only a token was requested.
        tokenRequested = false;
        if (loginPending) {
            notifyResult(false);
        }
    }

    /**
     * onReconnected handler
     */
    public final void onReconnected() {
    }

    /**
     * onDataReceived handler
     */
    public final synchronized void onDataReceived(final String pathName) {
        // Incoming data is framed as a 4-byte big-endian length followed by that many message
        // bytes; stateNone reads the length, stateBusy the body, and each step flips the state.
        if (stateNone == state) {
            ByteArrayInputStream bais =
                new ByteArrayInputStream(buffer.data);
            DataInputStream dis = new DataInputStream(bais);
            try {
                length = dis.readInt();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
            // Dropping the buffer makes getReceiveBuffer allocate the next one at the size the new
            // state needs.
            buffer = null;
            state = stateBusy;
        } else if (stateBusy == state) {
            CodedInput input = CodedInput.newInstance(buffer.data);
            ProtoMessage message = new ProtoMessage();
            try {
                message = ProtoMessage.parseFrom(input);
            } catch (IOException ignore) {
                // an unreadable message goes on as an empty one: no challenge, so refused
                ignore.printStackTrace();
            }
            boolean sendResp = false;
            ProtoMessage response = new ProtoMessage();
            if (message.hasAccessToken()) {
                // storeToken clears tokenRequested, so the onOpened call below skips the device
                // message and sends the nonce only if a login is pending.
                storeToken(message);
                // a login waiting for the token goes on this channel now
                onOpened(pathName);
            } else {
                // handshakeStep 0 expects the challenge and 1 the server token; 2 ends the
                // handshake, so later messages get no reply.
                switch (handshakeStep) {
                    case 0:
                        // Verify the challenge and answer the server
                        if (message.hasChallenge()
                        && verifier.verify(message.getChallenge().getSecond().getValue(),
                                       message.getChallenge().getFirst().getValue())) {
                            // Status 1 answers a verified challenge and status 3 a failed one.
                            response.setStatus(1);
                            // Get the key
                            if (message.hasKeyInfo()) {
                                byte[] derivedKey = verifier.deriveKey(message.getKeyInfo().getKey().getValue());
                                EnumPairMessage info  = new EnumPairMessage();
                                info.setFirstType(ByteString.copyFrom(derivedKey));
                                info.setSecondType(ByteString.copyFrom(message.getKeyInfo().getKey().getValue()));
                                response.setPair(info);
                                // A key was offered, so success is reported only once the server
                                // token arrives in the next message.
                                handshakeStep = 1;
                            } else {
                                notifyResult(true);
                                handshakeStep = 2;
                            }
                            sendResp = true;
                        } else {
                            notifyResult(false);
                            response.setStatus(3);
                            handshakeStep = 2;
                            sendResp = true;
                        }
                        break;
                    case 1:
                        // Store the server token
                        if (message.hasServerToken()) {
                            serverToken = message.getServerToken();
                            notifyResult(true);
                        } else {
                            notifyResult(false);
                            handshakeStep = 2;
                        }
                        break;
                    default:
                        break;
                }
            }
            // A server status other than 1 fails a pending login and suppresses the reply;
            // notifyResult clears loginPending, so this reports at most once per login.
            if (message.hasStatus() && message.getStatus() != 1) {
                if (loginPending) {
                    notifyResult(false);
                }
            } else if (sendResp) {
                response.setUserId(userId);
                sendBytes(
                    pathName,
                    response.toByteArray()
                );
            }
            // The channel stays open while a login or token request still needs it; otherwise it
            // is closed after each message.
            if (!loginPending && !tokenRequested) {
                SocketConnectionManager mgr =
                    SocketConnectionManager.getInstance();
                mgr.closeConnection(pathName);
            }
            buffer = null;
            state = stateNone;
        }
    }

    /**
     * Notify the callback of the result
     */
    private void notifyResult(final boolean success) {
        // run on the main loop, not on the socket reader thread
        if (success) {
            queueClosureNoArgs(successCallback);
        } else {
            queueClosureNoArgs(failureCallback);
        }
        // Clearing loginPending lets onDataReceived close the channel once no token request is
        // outstanding.
        loginPending = false;
    }

    /**
     * Store the access token
     */
    private void storeToken(ProtoMessage message) {
        accessToken =
            message.getAccessInfo().getToken();
        // The token stays in memory even if persisting it fails; the failure is only printed.
        PersistentStorage storage =
            PlatformServices.getInstance().getPersistenceManager();
        try {
            // Persist the access token
            LuaTable bundle = new LuaTable(1);
            bundle.set(
                "acit",
                accessToken
            );
            storage.store("config/acit", bundle);
        } catch (PersistenceUnavailableException re) {
            re.printStackTrace();
        } catch (ValidationException ve) {
            ve.printStackTrace();
        }
        // Cleared last so that onOpened, called right after, treats the token request as finished.
        tokenRequested = false;
    }

    /**
     * Get the buffer that receives the next incoming block
     */
    public final Buffer getReceiveBuffer(int unused) {
        // The same buffer is returned until onDataReceived consumes it; stateNone needs 4 bytes
        // for the length prefix, stateBusy exactly the announced length. The argument is ignored.
        if (null == buffer) {
            if (stateNone == state) {
                buffer = new Buffer(4);
            } else if (stateBusy == state) {
                buffer = new Buffer(length);
            }
        }
        return buffer;
    }

    /**
     * Send a message
     */
    private static void sendBytes(String pathName, byte[] data) {
        // Add the length
        final int size = data.length;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // The length goes first in big-endian order, matching readInt on receive: a 10-byte
            // body is sent as 14 bytes starting 00 00 00 0A.
            dos.writeInt(size);
            dos.write(data);
            dos.close();
            SocketConnectionManager mgr =
                SocketConnectionManager.getInstance();
            mgr.sendData(pathName, baos.toByteArray());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Start the server communication
     * @param clientId the client id
     * @param clientSecret the client secret
     * @param userId the user id
     */
    public final void startAuth(String clientId, String clientSecret, String userId) {
        // Save the service info
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.userId = userId;
        // Get the access token
        if (null == accessToken) {
            // A token loaded from storage in the constructor skips the request; tokenRequested
            // makes onOpened send the device message.
            tokenRequested = true;
            requestToken(clientId, clientSecret);
        }
    }
    
    /**
     * Get the server token
     * @return the server token
     */
    public final String getServerToken() {
        return serverToken;
    }

    /**
     * Get the access token
     * @return the access token
     */
    public final String getAccessToken() {
        return accessToken;
    }

    /**
    * Get a class by name
    * @param name the class name
    * @return the Class object
    */
    private static Class classForName(String name) {
       // Turns the checked ClassNotFoundException into an Error, so callers need no throws clause.
       try {
           return Class.forName(name);
       } catch (ClassNotFoundException e) {
           throw new NoClassDefFoundError(
              e.getMessage()
           );
       }
    }

}
