/*
 * Serves as the single entry point of the library. One lazily created instance holds a generated
 * device ID, a server web-service client, a local Sugar ORM database wrapper and the caller's
 * configuration, and its methods pair server calls with local record updates. Account methods call
 * the server first, and only on the success statuses they check do they create or update Account
 * and PINKey rows inside one transaction, holding dbWriteLock so local writes do not interleave.
 * syncProducts pulls product changes, identity data and VIS records into the database and stores
 * the clock offset that getServerTime and getSecureColors later subtract from local time. The QR
 * methods read stored products, keep those valid at server time, serialize them with MapPhoneData
 * and split the bytes into framed chunks for encoding, and init must run before any method that
 * uses the server client or configuration.
 */
package cz.solretra.mapphonelib.api;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.util.Pair;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.encoder.QRCode;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.orm.util.NamingHelper;

import cz.solretra.mapphonelib.db.MapPhoneDB;
import cz.solretra.mapphonelib.db.model.Account;
import cz.solretra.mapphonelib.db.model.AccountStatus;
import cz.solretra.mapphonelib.db.model.DeviceIdentification;
import cz.solretra.mapphonelib.db.model.IdentityPack;
import cz.solretra.mapphonelib.db.model.PINKey;
import cz.solretra.mapphonelib.db.model.ProductNew;
import cz.solretra.mapphonelib.db.model.ProductStatus;
import cz.solretra.mapphonelib.db.model.SPZ;
import cz.solretra.mapphonelib.db.model.VISNew;
import cz.solretra.mapphonelib.utils.DeviceInfo;
import cz.solretra.mapphonelib.utils.KeyUtils;
import cz.solretra.mapphonelib.utils.MapPhoneData;
import cz.solretra.mapphonelib.utils.Out;
import cz.solretra.mapphonelib.utils.QRCodes;
import cz.solretra.mapphonelib.ws.ComputedJourney;
import cz.solretra.mapphonelib.ws.IdentityPackSync;
import cz.solretra.mapphonelib.ws.JourneyProfile;
import cz.solretra.mapphonelib.ws.JourneyProfiles;
import cz.solretra.mapphonelib.ws.JourneyStation;
import cz.solretra.mapphonelib.ws.MapPhoneServerWS;
import cz.solretra.mapphonelib.ws.NewJourneyTicket;
import cz.solretra.mapphonelib.ws.ParkingTariffInterval;
import cz.solretra.mapphonelib.ws.ParkingZone;
import cz.solretra.mapphonelib.ws.ParkingZoneOpeningHours;
import cz.solretra.mapphonelib.ws.ProductChange;
import cz.solretra.mapphonelib.ws.SortimentProduct;
import cz.solretra.mapphonelib.ws.SortimentProductGroup;
import cz.solretra.mapphonelib.ws.model.ComputeJIJFareResult;
import cz.solretra.mapphonelib.ws.model.ExternalSortimentItem;
import cz.solretra.mapphonelib.ws.model.GetIDPTariffsResult;
import cz.solretra.mapphonelib.ws.model.GetIDPZona2ZonaResult;
import cz.solretra.mapphonelib.ws.model.IDPStationItem;
import cz.solretra.mapphonelib.ws.model.MobileAppVersion;
import cz.solretra.mapphonelib.ws.model.PaymentInfo;
import cz.solretra.mapphonelib.ws.model.PaymentResultInfo;
import cz.solretra.mapphonelib.ws.model.SearchIDPStationsResult;
import cz.solretra.mapphonelib.ws.model.TMapyConnectionInfo;
import cz.solretra.mapphonelib.ws.model.TMapyConnectionListInfo;
import cz.solretra.mapphonelib.ws.model.TMapyDiscountClaim;
import cz.solretra.mapphonelib.ws.model.TMapyFillConnectionPricesMessage;
import cz.solretra.mapphonelib.ws.model.TMapyGlobalListItemInfo;
import cz.solretra.mapphonelib.ws.model.TMapyTimetableObjectInfo;
import cz.solretra.mapphonelib.ws.model.VIS;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * Reached only through getInstance because the constructor is private, so every caller shares
 * these fields; a second init call replaces the callbacks and configuration for all of them.
 */
public class MapPhone {
    public static final String LOG_TAG = "MapPhone";

    /**
     * Null until the first init builds it from the configured base URL.
     */
    private MapPhoneServerWS serverWS = null;
    /**
     * Created together with the instance, unlike serverWS; it wraps local storage of the device
     * ID, accounts, products, VIS records, SPZ strings and the legal-note flag.
     */
    private MapPhoneDB db = new MapPhoneDB();
    private MapPhoneCallbacks callbacks = null;
    private MapPhoneConfiguration config = null;
    /**
     * Loaded from the database by init, and generated as a random UUID only when none is stored,
     * so the same ID is sent to the server on later runs.
     */
    private String deviceID = null;
    /**
     * Monitor held around local writes and around the server calls that precede them; reads such
     * as getProducts and getServerTime do not take it. Java monitors are reentrant, so a method
     * already holding it can call deleteAccountLocal without blocking itself.
     */
    private final Object dbWriteLock = new Object();
    /**
     * Set only at the end of init, after the device ID and server client are ready.
     */
    private boolean isInitialized = false;

    /**
     * Formats the start time for the two JIJ methods as a twelve-digit year, month, day, hour and
     * minute string in the device's default time zone.
     */
    private SimpleDateFormat validFromIDPComputJIJFareFormat = new SimpleDateFormat("yyyyMMddHHmm");

    /* cyclic codes bits format:
         0 - 7: sign
         8 - 11: frags count
        12 - 15: frag number
     */

    private static final int CYCLIC_CODE_METADATA_LEN = 2;
    /**
     * Every chunk has exactly this many bytes when the data needs more than one chunk; the first
     * CYCLIC_CODE_METADATA_LEN bytes of each chunk hold the sign byte and the fragment byte.
     */
    private static final int QR_CODE_LEN = 1091;
    /**
     * Payload bytes per chunk: 1091 minus 2 gives 1089.
     */
    private static final int CYCLIC_CODE_PAYLOAD_LEN = QR_CODE_LEN - CYCLIC_CODE_METADATA_LEN;
    /**
     * Written as byte 0 of every chunk; the cast is needed because 0xCC is above the signed byte
     * range and is stored as a negative value.
     */
    private static final byte CYCLIC_CODE_SIGN = (byte)0xCC;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MapPhone instance;

    private MapPhone() {
    }

    /**
     * Creates the shared instance on first use; later calls return the same object, whose state
     * init fills in.
     */
    public static MapPhone getInstance() {
        if (instance == null)
            instance = new MapPhone();
        return instance;
    }

    public String getDeviceID() {
        return deviceID;
    }

    /**
     * Order matters here. Callbacks and configuration are stored first because later methods read
     * them. The device ID is settled under the write lock, so a new one is generated and saved
     * only when the database has none. The server client is built next, and isInitialized is set
     * last.
     */
    public void init(MapPhoneCallbacks cbacks, MapPhoneConfiguration configuration) throws MapPhoneException {
        this.callbacks = cbacks;
        this.config = configuration;

        synchronized (dbWriteLock) {
            // Reloads the device ID from the database on every init, replacing any value held in
            // memory.
            initDB();

            // Reached only when nothing is stored yet; the new UUID is written back so the next
            // init reads it instead of generating another.
            if (deviceID == null) {
                deviceID = UUID.randomUUID().toString();
                db.setDeviceID(deviceID);
            }
        }

        // Only the first init builds the client; a later init with a different base URL keeps the
        // original client.
        if (serverWS == null) {
            this.serverWS = new MapPhoneServerWS(configuration.getBaseURL());
        }

        isInitialized = true;
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    public MapPhoneCallbacks getCallbacks() {
        return this.callbacks;
    }

    /**
     * Only reads; a null result tells init to generate a new ID.
     */
    private void initDB() {
        deviceID = db.getDeviceID();
    }

    /**
     * Scans all stored accounts through SugarRecord directly and returns the user name of the
     * first one flagged as default, or null when none is flagged.
     */
    public String getDefaultAccount() {
        List<Account> accounts = SugarRecord.listAll(Account.class);
        for (Account a : accounts) {
            if (a.isDefaultSelected) {
                return a.userName;
            }
        }
        return null;
    }

    /**
     * Fails with UNKNOWN when the user name has no local account, so only accounts already in the
     * database can become the default; how other accounts' flags change is left to
     * db.setDefaultAccount.
     */
    public void setDefaultAccount(String userName) throws MapPhoneException {
        synchronized (dbWriteLock) {
            if (db.getAccount(userName) == null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "unknown account!");
            }
            db.setDefaultAccount(userName);
        }
    }

    /**
     * Builds the full account list, including parsed identity packs, and returns the first entry
     * whose user name equals the argument, or null when there is no match.
     */
    public MapPhoneAccountInfo getAccount(String userName) {
        for (MapPhoneAccountInfo cai : getAccounts()) {
            if (cai.username.equals(userName))
                return cai;
        }
        return null;
    }

    /**
     * Maps each Account row to a MapPhoneAccountInfo, converting the stored status and parsing the
     * identity pack when one is attached. Accounts without a pack get a null pack instead of being
     * skipped, and the result is an empty array, not null, when nothing is stored.
     */
    public MapPhoneAccountInfo[] getAccounts() {
        List<Account> accounts = SugarRecord.listAll(Account.class);
        List<MapPhoneAccountInfo> resultList = new ArrayList<>();
        for (Account a : accounts) {
            IdentityPack localIP = a.getIdentityPack();
            MapPhoneIdentityPack pack = localIP != null ? localIP.getParsed() : null;
            resultList.add(new MapPhoneAccountInfo(a.userName, MapPhoneAccountInfo.Status.fromAccountStatus(a.status), pack, a.endOfValidity, a.isDefaultSelected, a.email, a.token, a.accesstoken, a.refreshtoken));
        }
        return resultList.toArray(new MapPhoneAccountInfo[0]);
    }

    /**
     * Refuses a duplicate before contacting the server, so an existing local user name never
     * triggers a server registration. The local account is created as INACTIVE only on OK or
     * ACCOUNT_CREATED_EMAIL_NOT_SENT, and both are returned as OK; any other server status is
     * returned unchanged with nothing stored.
     */
    public MapPhoneStatus newAccount(String username, String email, String phoneNumber) throws MapPhoneException {
        synchronized (dbWriteLock) {
            if (db.getAccount(username) != null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "account already exists in local DB");
            }

            // The server call runs inside the lock, so other local writes wait for this network
            // round trip.
            MapPhoneStatus status = serverWS.newAccount(username, email, phoneNumber);

            if (status == MapPhoneStatus.OK || status == MapPhoneStatus.ACCOUNT_CREATED_EMAIL_NOT_SENT) {
                //create new inactive account
                db.newAccount(username, AccountStatus.INACTIVE);
                status = MapPhoneStatus.OK;
            }
            return status;
        }
    }

    /**
     * Keeps only entries whose platform is exactly ANDROID, a case-sensitive comparison that
     * tolerates a null platform because the constant is the receiver; server order is preserved.
     */
    public MobileAppVersion[] mobileAppVersions() {
        List<MobileAppVersion> versions = new ArrayList<>();
        for (MobileAppVersion version : serverWS.mobileAppVersions()) {
            if ("ANDROID".equals(version.platform)) {
                versions.add(version);
            }
        }
        return versions.toArray(new MobileAppVersion[0]);
    }

    /**
     * Requires a local account. When the server confirms, or reports the account already
     * confirmed, the local status becomes ACTIVE_UNBOUND and both outcomes are returned as OK;
     * other statuses change nothing.
     */
    public MapPhoneStatus confirmAccount(String username, String confirmationCode) throws MapPhoneException {
        synchronized (dbWriteLock) {
            final Account acc = db.getAccount(username);
            if (acc == null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "unknown account!");
            }

            MapPhoneStatus status = serverWS.confirmAccount(username, confirmationCode);
            if (status == MapPhoneStatus.OK || status == MapPhoneStatus.ACCOUNT_ALREADY_CONFIRMED) {
                acc.status = AccountStatus.ACTIVE_UNBOUND;
                acc.save();
                status = MapPhoneStatus.OK;
            }
            return status;
        }
    }

    /**
     * Binds this device to the account on the server using deviceID, and the server fills
     * publicKey, endOfValidity and email through Out holders. Only TANDEM_BOUND and
     * TANDEM_CREATED_AND_BOUND count as success and are returned as OK; any other status leaves
     * the database untouched.
     */
    public MapPhoneStatus bindAccount(String username, String pin, String confirmationCode) throws MapPhoneException {
        synchronized (dbWriteLock) {
            // May be null: unlike confirmAccount, this method does not require a local account and
            // creates one on success.
            final Account ac = db.getAccount(username);

            Out<String> publicKey = new Out<>();
            Out<Date> endOfValidity = new Out<>();
            Out<String> email = new Out<>();
            String deviceInfo = DeviceInfo.getOverallInfo();
            Log.i(LOG_TAG, "bindAccount: " + deviceID + ", " + deviceInfo);
            MapPhoneStatus status = serverWS.bindAccount(username, deviceID, confirmationCode, pin, deviceInfo, publicKey, endOfValidity, email);
            if (status == MapPhoneStatus.TANDEM_BOUND || status == MapPhoneStatus.TANDEM_CREATED_AND_BOUND) {
                // A missing local account is created already ACTIVE_BOUND; the raw key passed to
                // the constructor is replaced just below by its converted form whenever the server
                // returned one.
                final Account a = (ac == null) ? new Account(username, AccountStatus.ACTIVE_BOUND, publicKey.value, null, null, false, null, null, null, null) : ac;
                a.status = AccountStatus.ACTIVE_BOUND;
                // Server values overwrite local fields only when present, so an existing account
                // keeps its stored key, validity and email when the server omits them.
                if (publicKey.value != null)
                    a.publicKey = KeyUtils.convertRSAPublicKeyFromDotNetToJava(publicKey.value);
                if (endOfValidity.value != null)
                    a.endOfValidity = endOfValidity.value;
                if (email.value != null)
                    a.email = email.value;
                // The PIN key is derived from the PIN, the user name and the salting flag in the
                // configuration, so the same PIN gives a different key when isSaltedPins changes;
                // it is stamped with the current local time.
                final PINKey key = new PINKey(PINKey.computeFromPINString(pin, a.userName, config.isSaltedPins()), a, new Date());
                // Account and key are saved in one transaction, so both rows are written together
                // or, if the transaction fails, neither is.
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        a.save();
                        key.save();
                    }
                });
                status=MapPhoneStatus.OK;
            }
            return status;
        }
    }

    /**
     * The deviceID parameter shadows the field: this.deviceID identifies this device, while the
     * parameter is sent to the server as a second device ID. Unlike bindAccount, it refuses an
     * account that is already stored locally and stores a new ACTIVE_BOUND account only on OK.
     */
    public MapPhoneStatus ikBindExisting(String username, String confirmationNumber, String pin, String deviceID) throws MapPhoneException {
        synchronized (dbWriteLock) {
            if (db.getAccount(username) != null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "account already exists in local DB");
            }

            Out<Date> endOfValidity = new Out<>();
            Out<String> email = new Out<>();
            Out<String> publicKey = new Out<>();
            String deviceInfo = DeviceInfo.getOverallInfo();
            Log.i(LOG_TAG, "ikBindExisting: " + this.deviceID + ", " + deviceInfo);
            MapPhoneStatus status = serverWS.ikBindExisting(username, confirmationNumber, this.deviceID, deviceID, pin, deviceInfo, publicKey, endOfValidity, email);
            if (status == MapPhoneStatus.OK) {
                final Account a = new Account(username, AccountStatus.ACTIVE_BOUND, KeyUtils.convertRSAPublicKeyFromDotNetToJava(publicKey.value), null, null, false, null, null, null, null);
                if (endOfValidity.value != null)
                    a.endOfValidity = endOfValidity.value;
                if (email.value != null)
                    a.email = email.value;
                final PINKey key = new PINKey(PINKey.computeFromPINString(pin, a.userName, config.isSaltedPins()), a, new Date());
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        a.save();
                        key.save();
                    }
                });
            }

            return status;
        }
    }

    /**
     * Deletes on the server with the PIN first. OK or ACCOUNT_DOES_NOT_EXIST then removes the
     * local data, and the returned status comes from deleteAccountLocal, which is UNKNOWN when no
     * local account was stored.
     */
    public MapPhoneStatus deleteAccount(String username, final String pin) throws MapPhoneException {
        synchronized (dbWriteLock) {
            MapPhoneStatus status = serverWS.deleteAccount(username, deviceID, pin);

            if (status == MapPhoneStatus.OK || status == MapPhoneStatus.ACCOUNT_DOES_NOT_EXIST) {
                return deleteAccountLocal(username);
            } else {
                return status;
            }
        }
    }

    /**
     * Same local cleanup as deleteAccountLocal, but authorised with the idsok value and requiring
     * the local account up front; it throws UNKNOWN before any server call when the account is
     * missing.
     */
    public MapPhoneStatus idsokDeleteAccount(String username, final String idsok) throws MapPhoneException {
        synchronized (dbWriteLock) {
            final Account account = db.getAccount(username);
            if (account == null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "unknown account!");
            }

            MapPhoneStatus status = serverWS.idsokDeleteAccount(username, deviceID, idsok);

            if (status == MapPhoneStatus.OK || status == MapPhoneStatus.ACCOUNT_DOES_NOT_EXIST) {
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        if (account.getIdentityPack() != null) {
                            account.getIdentityPack().delete();
                        }
                        for (PINKey pk : account.getPINKeys()) {
                            pk.delete();
                        }

                        for (ProductNew prod : account.getProducts()) {
                            prod.delete();
                        }

                        account.delete();
                    }
                });
                // Both server outcomes that allow deletion are reported as OK once the rows are
                // removed.
                status = MapPhoneStatus.OK;
            }

            return status;
        }
    }

    /**
     * Removes only local data and never contacts the server; returns OK when the account existed
     * and UNKNOWN otherwise.
     */
    public MapPhoneStatus deleteAccountLocal(String username) {
        synchronized (dbWriteLock) {
            final Account ac = db.getAccount(username);
            if (ac != null) {
                // Deletes the child rows before the account (identity pack, every PIN key, every
                // product) within one transaction, so a failure part-way leaves all of them in
                // place.
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        if (ac.getIdentityPack() != null) {
                            ac.getIdentityPack().delete();
                        }
                        for (PINKey pk : ac.getPINKeys()) {
                            pk.delete();
                        }

                        for (ProductNew prod : ac.getProducts()) {
                            prod.delete();
                        }

                        ac.delete();
                    }
                });
                return MapPhoneStatus.OK;
            }
            return MapPhoneStatus.UNKNOWN;
        }
    }

    /**
     * Server call only; nothing is stored locally.
     */
    public MapPhoneStatus resendIdentityPackCard(String username) throws MapPhoneException {
        return serverWS.resendIdentityPackCard(username, deviceID);
    }

    /**
     * Creates and confirms an account in one server call; the server chooses the user name and
     * returns it through user. When existingUsername is given, that local account and its data are
     * removed before the new account is stored, so the device ends up with the server's account in
     * its place.
     */
    public MapPhoneStatus newConfirmedAccount(String confirmationNumber, String pin, MapPhoneIdentityPackInput ip, String email, boolean checkIKBinding, String existingUsername) throws MapPhoneException {
        synchronized (dbWriteLock) {
            Out<Date> endOfValidity = new Out<>();
            Out<String> accountEmail = new Out<>();
            Out<String> publicKey = new Out<>();
            Out<String> user = new Out<>();
            String deviceInfo = DeviceInfo.getOverallInfo();
            MapPhoneStatus status = serverWS.newConfirmedAccount(confirmationNumber, pin, ip, deviceID, email, deviceInfo, checkIKBinding, existingUsername, publicKey, user, endOfValidity, accountEmail);

            if (status == MapPhoneStatus.OK) {
                // Runs only after server success, so a failed call leaves the existing local
                // account intact; deleteAccountLocal re-enters the lock already held here.
                if (existingUsername != null) {
                    deleteAccountLocal(existingUsername);
                }
                final Account a = new Account(user.value, AccountStatus.ACTIVE_BOUND, KeyUtils.convertRSAPublicKeyFromDotNetToJava(publicKey.value), null, null, false, null, null, null, null);
                if (endOfValidity.value != null)
                    a.endOfValidity = endOfValidity.value;
                if (accountEmail.value != null)
                    a.email = accountEmail.value;
                final PINKey key = new PINKey(PINKey.computeFromPINString(pin, a.userName, config.isSaltedPins()), a, new Date());
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        a.save();
                        key.save();
                    }
                });
                status = MapPhoneStatus.OK;
            }

            return status;
        }
    }

    /**
     * Server lookup keyed by confirmation number and this device; nothing is cached.
     */
    public MapPhoneIkInfo ikGetInfo(String confirmationNumber) throws MapPhoneException {
        return serverWS.ikGetInfo(confirmationNumber, deviceID);
    }

    /**
     * Requires a local account. A successful change resets the local status to ACTIVE_UNBOUND and
     * leaves the stored PINKey rows as they are; PIN keys are added only by the methods that
     * create or bind accounts.
     */
    public MapPhoneStatus changePIN(String username, String pin, String newPin) throws MapPhoneException {
        synchronized (dbWriteLock) {
            final Account ac = db.getAccount(username);
            if (ac == null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "unknown account for this device! Call bindAccount first!");
            }

            MapPhoneStatus status = serverWS.changePIN(username, deviceID, pin, newPin);
            if (status == MapPhoneStatus.OK) {
                ac.status = AccountStatus.ACTIVE_UNBOUND;
                ac.save();
            }
            return status;
        }
    }

    public MapPhoneStatus idsokCreateUser(String email, String ikNumber) throws MapPhoneException {
        return serverWS.idsokCreateUser(email, ikNumber);
    }

    /**
     * Looks up the local account by email. The idsok, odis and pmdp bind methods use it, so for
     * them an existing account is matched by email rather than by user name.
     */
    private Account getIdsokAccount(final String email) {
        return db.getAccountByEmail(email);
    }

    /**
     * Reuses the token stored on an existing account, or generates a fresh one for a new account,
     * and sends it with the bind request. On OK a new account is stored under the user name
     * token.value returned by the server, with the sent token kept in its token field, while an
     * existing account keeps its name and token. Any other status returns a result with a null
     * token and stores nothing.
     */
    public MapPhoneIDSOKBindExistingResult idsokBindExisting(String email, String pin, String pinConfirm, String ikNumber) throws MapPhoneException {
        synchronized (dbWriteLock) {
            Account ac = getIdsokAccount(email);
            Out<String> token = new Out<>();
            Out<String> publicKey = new Out<>();
            String deviceInfo = DeviceInfo.getOverallInfo();
            Log.i(LOG_TAG, "idsokBindExisting: " + deviceID + ", " + deviceInfo);
            // generateNewIDSOKToken returns null if SHA-256 or UTF-8 is unavailable, and in that
            // case null is what gets sent.
            String idsok = ac == null ? generateNewIDSOKToken() : ac.token;
            MapPhoneStatus status = serverWS.idsokBindExisting(email, pin, deviceID, deviceInfo, pinConfirm, ikNumber, idsok, publicKey, token);
            if (status == MapPhoneStatus.OK) {
                final Account a = (ac == null) ? new Account(token.value, AccountStatus.ACTIVE_BOUND, publicKey.value, null, null, false, email, idsok, null, null) : ac;
                a.status = AccountStatus.ACTIVE_BOUND;
                if (publicKey.value != null)
                a.publicKey = KeyUtils.convertRSAPublicKeyFromDotNetToJava(publicKey.value);
                final PINKey key = new PINKey(PINKey.computeFromPINString(pin, a.userName, config.isSaltedPins()), a, new Date());
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        a.save();
                        key.save();
                    }
                });
                return new MapPhoneIDSOKBindExistingResult(MapPhoneStatus.OK, token.value);
            }
            return new MapPhoneIDSOKBindExistingResult(status, null);
        }
    }

    /**
     * Sends the stored refresh token and, on OK, replaces the access and refresh tokens only with
     * the values the server actually returned. An unknown user name returns UNKNOWN without a
     * server call.
     */
    public MapPhoneStatus pmdpRefreshAccessToken(String username) {
        synchronized (dbWriteLock) {
            MapPhoneStatus status;
            Account account = db.getAccount(username);
            if (account != null) {
                Out<String> accessToken = new Out<>();
                Out<String> refreshToken = new Out<>();
                Log.i(LOG_TAG, "pmdpRefreshToken");
                status = serverWS.pmdpRefreshAccessToken(username, account.refreshtoken, refreshToken, accessToken);
                if (status == MapPhoneStatus.OK) {
                    if (accessToken.value != null)
                        account.accesstoken = accessToken.value;
                    if (refreshToken.value != null)
                        account.refreshtoken = refreshToken.value;
                    account.save();
                }
            } else {
                status = MapPhoneStatus.UNKNOWN;
            }
            return status;
        }
    }

    /**
     * Server-only query that wraps the status together with whatever the server put into the Out
     * holder; the value stays null when the server set nothing.
     */
    public MapPhoneIDPSearchStationsResult idpSearchStations(String userName, int countryID, int minLen) {
        Out<SearchIDPStationsResult> searchIDPStationsResult = new Out<>();
        MapPhoneStatus status = serverWS.idpSearchStations(deviceID, userName, countryID, minLen, searchIDPStationsResult);
        return new MapPhoneIDPSearchStationsResult(status, searchIDPStationsResult.value);
    }

    public MapPhoneIDPGetTariffsResult idpGetTariffs(int currencyID, int countryID) {
        Out<GetIDPTariffsResult> getIDPTariffsResult = new Out<>();
        MapPhoneStatus status = serverWS.idpGetTariffs(deviceID, currencyID, countryID, getIDPTariffsResult);
        return new MapPhoneIDPGetTariffsResult(status, getIDPTariffsResult.value);
    }

    public MapPhoneIDPGetZona2ZonaResult idpGetZona2Zona(int currencyID, int countryID) {
        Out<GetIDPZona2ZonaResult> idpGetZona2ZonaResult = new Out<>();
        MapPhoneStatus status = serverWS.idpGetZona2Zona(deviceID, currencyID, countryID, idpGetZona2ZonaResult);
        return new MapPhoneIDPGetZona2ZonaResult(status, idpGetZona2ZonaResult.value);
    }

    /**
     * The start time goes through validFromIDPComputJIJFareFormat, so the seconds and milliseconds
     * of dateTimeFrom are dropped before sending.
     */
    public MapPhoneIDPComputeJIJFareResult idpComputeJIJFare(String userName, int countryID, String userKey, Date dateTimeFrom, int tariffID, IDPStationItem stationFrom, IDPStationItem stationTo) {
        Out<ComputeJIJFareResult> computeJIJFareResult = new Out<>();
        MapPhoneStatus status = serverWS.idpComputeJIJFare(userName, deviceID, countryID, userKey, validFromIDPComputJIJFareFormat.format(dateTimeFrom), tariffID, stationFrom, stationTo, computeJIJFareResult);
        return new MapPhoneIDPComputeJIJFareResult(status, computeJIJFareResult.value);
    }

    /**
     * Same request shape as idpComputeJIJFare plus payment. The transaction ID is read from the
     * payment result only when one came back; otherwise the transaction carries null.
     */
    public MapPhoneTransaction idpNewJIJTicket(String userName, int countryID, String userKey, Date dateTimeFrom, int tariffID, IDPStationItem stationFrom, IDPStationItem stationTo, PaymentInfo pi) {
        Out<PaymentResultInfo> paymentResultInfo = new Out<>();
        MapPhoneStatus status = serverWS.idpNewJIJTicket(userName, deviceID, countryID, userKey, validFromIDPComputJIJFareFormat.format(dateTimeFrom), tariffID, stationFrom, stationTo, pi, paymentResultInfo);
        return new MapPhoneTransaction(status, paymentResultInfo.value, paymentResultInfo.value != null ? paymentResultInfo.value.MPTransactionID : null);
    }

    /**
     * Matches an existing account by the email argument, and a new account uses the email as both
     * user name and email; the server call receives the username argument, not the stored name.
     */
    public MapPhoneStatus odisBindExisting(String username, String email, String odisid) {
        synchronized (dbWriteLock) {
            Account ac = getIdsokAccount(email);
            Out<String> publicKey = new Out<>();

            String deviceInfo = DeviceInfo.getOverallInfo();
            Log.i(LOG_TAG, "odisBindExisting: " + deviceID + ", " + deviceInfo);
            MapPhoneStatus status = serverWS.odisBindExisting(username, this.deviceID, deviceInfo, odisid, publicKey);
            if (status == MapPhoneStatus.OK) {
                final Account a = (ac == null) ? new Account(email, AccountStatus.ACTIVE_BOUND, null, null, null, false, email, null, null, null) : ac;
                a.status = AccountStatus.ACTIVE_BOUND;
                if (publicKey.value != null)
                    a.publicKey = KeyUtils.convertRSAPublicKeyFromDotNetToJava(publicKey.value);
                final PINKey key = new PINKey(PINKey.computeFromPINString(email, a.userName, config.isSaltedPins()), a, new Date());
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        a.save();
                        key.save();
                    }
                });
            }

            return status;
        }
    }

    /**
     * On OK an existing account, matched by email, is updated with every non-null value the server
     * returned (key, odis token, access and refresh tokens). A new account is created under the
     * server-returned user name with those values passed to the constructor. The result carries
     * that server user name, or null on failure.
     */
    public MapPhonePMDPBindExistingResult pmdpBindExisting(final String email, String odisid, final String username, String p) throws MapPhoneException {
        synchronized (dbWriteLock) {
            Account ac = getIdsokAccount(email);
            Out<String> publicKey = new Out<>();
            Out<String> odis = new Out<>();
            Out<String> accessToken = new Out<>();
            Out<String> refreshToken = new Out<>();
            Out<String> user = new Out<>();
            String deviceInfo = DeviceInfo.getOverallInfo();
            Log.i(LOG_TAG, "pmdpBindExisting: " + deviceID + ", " + deviceInfo);
            MapPhoneStatus status = serverWS.pmdpBindExisting(email, odisid, this.deviceID, deviceInfo, username, p, publicKey, odis, accessToken, refreshToken, user);
            if (status == MapPhoneStatus.OK) {
                final Account a = (ac == null) ? new Account(user.value, AccountStatus.ACTIVE_BOUND, null, null, null, false, email, odis.value, accessToken.value, refreshToken.value) : ac;
                a.status = AccountStatus.ACTIVE_BOUND;
                if (publicKey.value != null)
                    a.publicKey = KeyUtils.convertRSAPublicKeyFromDotNetToJava(publicKey.value);
                if (odis.value != null)
                    a.token = odis.value;
                if (accessToken.value != null)
                    a.accesstoken = accessToken.value;
                if (refreshToken.value != null)
                    a.refreshtoken = refreshToken.value;
                final PINKey key = new PINKey(PINKey.computeFromPINString(odisid, a.userName, config.isSaltedPins()), a, new Date());
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        a.save();
                        key.save();
                    }
                });
                return new MapPhonePMDPBindExistingResult(MapPhoneStatus.OK, user.value);
            }
            return new MapPhonePMDPBindExistingResult(status, null);
        }
    }

    /**
     * Null for an unknown user name; otherwise the value syncProducts last stored, which
     * syncProducts also sends back to the server as its starting point.
     */
    public Date getLastSyncTimestamp(String userName) {
        Account ac = db.getAccount(userName);
        if (ac != null) {
            return ac.lastSyncTimeStamp;
        } else {
            return null;
        }
    }

    /**
     * Checks only that the account exists locally and then uploads the pack. Nothing is written
     * locally here; in this class IdentityPack rows are filled by syncProducts when the server
     * returns encrypted pack data.
     */
    public MapPhoneStatus setIdentityPack(String userName, MapPhoneIdentityPackInput ip, String pin, boolean uploadBigPhoto) throws MapPhoneException {
        synchronized (dbWriteLock) {
            Account ac = db.getAccount(userName);
            if (ac == null) {
                throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "account unknown!");
            } else {
                return serverWS.setIdentityPack(userName, deviceID, pin, ip, uploadBigPhoto);
            }
        }
    }

    /**
     * Throws for an unknown account and returns null when the account has no stored pack;
     * otherwise the stored pack is parsed on each call.
     */
    public MapPhoneIdentityPack getIdentityPack(String userName) throws MapPhoneException {
        Account ac = db.getAccount(userName);
        if (ac == null) {
            throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "account unknown!");
        } else {
            IdentityPack ip = ac.getIdentityPack();
            return (ip == null) ? null : ip.getParsed();
        }
    }

    public boolean isLegalNoteAccepted() {
        return db.isLegalNoteAccepted();
    }

    public void setLegalNoteAccepted(boolean accepted) {
        synchronized (dbWriteLock) {
            db.setLegalNoteAccepted(accepted);
        }
    }

    /**
     * Sorts the account's stored products into tickets, passports and external products by type,
     * and also collects every recognised product into allProducts in database order. TICKET,
     * IDP_TICKET and IDP_JIJ all become tickets, and a type not listed is logged and left out of
     * every list. Each status is converted by enum name, so valueOf throws
     * IllegalArgumentException if MapPhoneProductStatus lacks a constant of the same name.
     */
    public MapPhoneProductList getProducts(String userName) throws MapPhoneException {
        Account ac = db.getAccount(userName);

        if (ac == null)
            throw new MapPhoneException(MapPhoneStatus.UNKNOWN, "unknown account for this device! Call bindAccount first!");

        List<ProductNew> prods = db.getProducts(ac);
        List<MapPhoneTicket> tickets = new ArrayList<>();
        List<MapPhonePassport> passports = new ArrayList<>();
        List<MapPhoneExternalProduct> externalProducts = new ArrayList<>();
        List<MapPhoneProduct> allProducts = new ArrayList<>();

        for (ProductNew p : prods) {
            switch (p.type) {
                case PASSPORT:
                    // Passports take overrunTo and a transmission flag but no creation time, while
                    // external products take no overrunTo.
                    MapPhonePassport passport = new MapPhonePassport(p.description, p.signedData, p.type, p.validFrom, p.validTo, p.overrunTo, p.productID, MapPhoneProductStatus.valueOf(p.status.toString()), p.istransmitted, p.warningPeriod);
                    passports.add(passport);
                    allProducts.add(passport);
                    break;
                case TICKET:
                case IDP_TICKET:
                case IDP_JIJ:
                    MapPhoneTicket ticket = new MapPhoneTicket(p.description, p.signedData, p.type, p.validFrom, p.validTo, p.overrunTo, p.productID, MapPhoneProductStatus.valueOf(p.status.toString()), p.warningPeriod, p.createdWhen, p.istransmitted);
                    tickets.add(ticket);
                    allProducts.add(ticket);
                    break;
                case ZOO:
                    MapPhoneExternalProduct externalProduct = new MapPhoneExternalProduct(p.description, p.signedData, p.type, p.validFrom, p.validTo, p.productID, MapPhoneProductStatus.valueOf(p.status.toString()), p.warningPeriod, p.createdWhen, p.istransmitted);
                    externalProducts.add(externalProduct);
                    allProducts.add(externalProduct);
                    break;
                default:
                    Log.e(LOG_TAG, "Uknown product type " + p.type.toString());
            }
        }

        // Each recognised product lands in exactly one of the three typed arrays and also in
        // allProducts.
        return new MapPhoneProductList(tickets.toArray(new MapPhoneTicket[0]), passports.toArray(new MapPhonePassport[0]), externalProducts .toArray(new MapPhoneExternalProduct[0]), allProducts.toArray(new MapPhoneProduct[0]));
    }

    /**
     * Same as the six-argument overload with no photo.
     */
    public Bitmap[] showQRCodes(String userName, MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, int bitmapSize) throws MapPhoneException {
        return showQRCodes(userName, t, p, ip, bitmapSize, null);
    }

    /**
     * Serializes the given products with version 1, profile 0 and role 0, adding the user name
     * bytes only when the configuration asks for them. The result is split into chunks and each
     * chunk is encoded as a bitmap of bitmapSize. The first encoding failure aborts the whole call
     * with a MapPhoneException that wraps the WriterException.
     */
    public Bitmap[] showQRCodes(String userName, MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, int bitmapSize, byte[] photo) throws MapPhoneException {
        byte[][] chunks = getChunks(getMapPhoneData(t, p, ip, photo, config.isTransmitUsername() ? userName.getBytes() : null));
        Bitmap[] result = new Bitmap[chunks.length];

        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = QRCodes.encodeAsBitmap(chunks[i], bitmapSize);
            } catch (WriterException e) {
                Log.e("ContentValues", "showQRCodes: ", e);
                throw new MapPhoneException(e, MapPhoneStatus.UNKNOWN, "Selhalo generovani QR kodu...");
            }
        }
        return result;
    }

    /**
     * Frames serialized data into QR-sized chunks. The chunk count is ceil(length / 1089). Each
     * chunk starts with the sign byte, then a byte holding the fragment number in its high four
     * bits and the chunk count in its low four. Example: 2500 bytes give 3 chunks carrying 1089,
     * 1089 and 322 payload bytes; the third is padded with 767 random bytes so all three are 1091
     * bytes long, and its second byte is (2 << 4) | 3 = 0x23. Empty input gives zero chunks and an
     * empty array.
     */
    private byte[][] getChunks(byte[] encodedData) {
        int chunksCount = (int) Math.ceil(((double) encodedData.length) / CYCLIC_CODE_PAYLOAD_LEN);
        byte[][] chunks = new byte[chunksCount][];
        int pointer = 0;
        for (int fragNumber = 0; fragNumber < chunksCount; fragNumber++) {
            int fragLen = Math.min(CYCLIC_CODE_PAYLOAD_LEN, encodedData.length - pointer);
            // A single chunk is sized to its payload plus the two metadata bytes, so 500 bytes
            // become one 502-byte chunk with no padding; only multi-chunk output uses the fixed
            // length.
            if (chunksCount == 1) {    //Optimization
                chunks[fragNumber] = new byte[fragLen + CYCLIC_CODE_METADATA_LEN];
            } else {
                chunks[fragNumber] = new byte[QR_CODE_LEN];
            }
            chunks[fragNumber][0] = CYCLIC_CODE_SIGN;
            // Byte.SIZE >> 1 is 4, so the fragment number goes into the high nibble and the count
            // into the low nibble. Each field holds values up to 15, and the cast keeps the low
            // eight bits.
            chunks[fragNumber][1] = (byte) (fragNumber << (Byte.SIZE >> 1) | chunksCount);
            System.arraycopy(encodedData, pointer, chunks[fragNumber], CYCLIC_CODE_METADATA_LEN, fragLen);

            if (chunksCount > 1) {
                // Only the last fragment can be shorter than the payload length, since every
                // earlier one takes a full 1089 bytes.
                if (fragLen < CYCLIC_CODE_PAYLOAD_LEN) {
                    //fill the rest of a shorter fragment with random bytes
                    byte[] randomBits = new byte[CYCLIC_CODE_PAYLOAD_LEN - fragLen];
                    Random rnd = new Random();
                    rnd.nextBytes(randomBits);
                    System.arraycopy(randomBits, 0, chunks[fragNumber], CYCLIC_CODE_METADATA_LEN + fragLen, randomBits.length);
                }
            }

            // Advances by the bytes just copied, so the next fragment starts where this one ended.
            pointer += fragLen;
        }
        return chunks;
    }

    /**
     * Same chunking as showQRCodes, but returns ZXing QRCode structures instead of bitmaps and
     * leaves rendering to the caller.
     */
    public QRCode[] getQRCodes(String userName, MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, byte[] photo) throws MapPhoneException {
        byte[][] chunks = getChunks(getMapPhoneData(t, p, ip, photo, config.isTransmitUsername() ? userName.getBytes() : null));

        QRCode[] result = new QRCode[chunks.length];

        for (int i = 0; i < result.length; i++) {
            try {
                result[i] = QRCodes.encodeAsQR(chunks[i]);
            } catch (WriterException e) {
                Log.e("ContentValues", "getQRCodes: ", e);
                throw new MapPhoneException(e, MapPhoneStatus.UNKNOWN, "Selhalo generovani QR kodu...");
            }
        }
        return result;
    }

    /**
     * Returns the framed chunk bytes without encoding them, using version 1, profile 0 and role 0,
     * the same defaults the five-argument getMapPhoneData passes.
     */
    public byte[][] getQRCodesData(String userName, MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, byte[] photo) throws MapPhoneException {
        return getQRCodesData(userName, t, p, ip, photo, 1, 0, 0);
    }

    /**
     * Unlike showQRCodes and getQRCodes, this overload lets the caller choose the version, profile
     * and role used for serialization.
     */
    public byte[][] getQRCodesData(String userName, MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, byte[] photo, int version, int profile, int role) throws MapPhoneException {
        return getChunks(getMapPhoneData(t, p, ip, photo, config.isTransmitUsername() ? userName.getBytes() : null, version, profile, role));
    }

    /**
     * Default serialization with version 1, profile 0 and role 0; username is null when the user
     * name must not be transmitted.
     */
    public byte[] getMapPhoneData(MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, byte[] photo, byte[] username) throws MapPhoneException {
        return MapPhoneData.serialize(t, p, ip, photo, username, 1, 0, 0);
    }

    public byte[] getMapPhoneData(MapPhoneTicket[] t, MapPhonePassport[] p, MapPhoneIdentityPack ip, byte[] photo, byte[] username, int version, int profile, int role) throws MapPhoneException {
        return MapPhoneData.serialize(t, p, ip, photo, username, version, profile, role);
    }

    /**
     * Includes the identity pack and no photo.
     */
    public byte[] getValidMapPhoneData(String userName) throws MapPhoneException {
        return getValidMapPhoneData(userName, null, true);
    }

    /**
     * Selects the same products as showValidQRCodes but returns the serialized bytes without
     * chunking. Tickets and passports are kept when they are valid at the corrected server time,
     * have status OK, and are either transmitted or of unknown transmission state; external
     * products are never included. Both lookups throw for an unknown account.
     */
    public byte[] getValidMapPhoneData(String userName, byte[] photo, boolean identityPack) throws MapPhoneException {
        MapPhoneProductList prods = getProducts(userName);
        MapPhoneIdentityPack ip = getIdentityPack(userName);
        List<MapPhoneTicket> t = new ArrayList<>();
        List<MapPhonePassport> p = new ArrayList<>();
        // Read once, so every product is judged against the same instant.
        Date serverTime = getServerTime();

        for (MapPhoneTicket ticket : prods.getTickets()) {
            if (ticket.isValid(serverTime)) {
                // A null isTransmitted counts as transmitted; only an explicit false excludes the
                // product.
                if (ticket.status == MapPhoneProductStatus.OK && (ticket.isTransmitted == null || (ticket.isTransmitted))) {
                    t.add(ticket);
                }
            }
        }

        for (MapPhonePassport passport : prods.getPassports()) {
            if (passport.isValid(serverTime)) {
                if (passport.status == MapPhoneProductStatus.OK && (passport.isTransmitted == null || (passport.isTransmitted))) {
                    p.add(passport);
                }
            }
        }
        // When identityPack is false the pack is dropped even if one is stored; the user name
        // follows the same configuration switch as the other QR paths.
        return getMapPhoneData(t.toArray(new MapPhoneTicket[0]), p.toArray(new MapPhonePassport[0]), identityPack ? ip : null, photo, config.isTransmitUsername() ? userName.getBytes() : null);
    }

    /**
     * Includes the identity pack and no photo.
     */
    public Bitmap[] showValidQRCodes(String userName, int bitmapSize) throws MapPhoneException {
        return showValidQRCodes(userName, bitmapSize, null, true);
    }

    /**
     * Applies the same product filter as getValidMapPhoneData, then renders the result through
     * showQRCodes as bitmaps.
     */
    public Bitmap[] showValidQRCodes(String userName, int bitmapSize, byte[] photo, boolean identityPack) throws MapPhoneException {
        MapPhoneProductList prods = getProducts(userName);
        MapPhoneIdentityPack ip = getIdentityPack(userName);
        List<MapPhoneTicket> t = new ArrayList<>();
        List<MapPhonePassport> p = new ArrayList<>();

        Date serverTime = getServerTime();

        for (MapPhoneTicket ticket : prods.getTickets()) {
            if (ticket.isValid(serverTime)) {
                if (ticket.status == MapPhoneProductStatus.OK && (ticket.isTransmitted == null || (ticket.isTransmitted))) {
                    t.add(ticket);
                }
            }
        }

        for (MapPhonePassport passport : prods.getPassports()) {
            if (passport.isValid(serverTime)) {
                if (passport.status == MapPhoneProductStatus.OK && (passport.isTransmitted == null || (passport.isTransmitted))) {
                    p.add(passport);
                }
            }
        }

        return showQRCodes(userName, t.toArray(new MapPhoneTicket[0]), p.toArray(new MapPhonePassport[0]), identityPack ? ip : null, bitmapSize, photo);
    }

    /**
     * Applies the same product filter, then renders the result through getQRCodes.
     */
    public QRCode[] getValidQRCodes(String userName, byte[] photo, boolean identityPack) throws MapPhoneException {
        MapPhoneProductList prods = getProducts(userName);
        MapPhoneIdentityPack ip = getIdentityPack(userName);
        List<MapPhoneTicket> t = new ArrayList<>();
        List<MapPhonePassport> p = new ArrayList<>();

        Date serverTime = getServerTime();

        for (MapPhoneTicket ticket : prods.getTickets()) {
            if (ticket.isValid(serverTime)) {
                if (ticket.status == MapPhoneProductStatus.OK && (ticket.isTransmitted == null || (ticket.isTransmitted))) {
                    t.add(ticket);
                }
            }
        }

        for (MapPhonePassport passport : prods.getPassports()) {
            if (passport.isValid(serverTime)) {
                if (passport.status == MapPhoneProductStatus.OK && (passport.isTransmitted == null || (passport.isTransmitted))) {
                    p.add(passport);
                }
            }
        }

        return getQRCodes(userName, t.toArray(new MapPhoneTicket[0]), p.toArray(new MapPhonePassport[0]), identityPack ? ip : null, photo);
    }

    /**
     * Delegates compression to the server; exceptions from the call propagate to the caller.
     */
    public byte[] compressPhoto(byte[] photo) throws MapPhoneException {
        return serverWS.compressPhoto(photo);
    }

    /**
     * Syncs with version 1 and no domain list.
     */
    public MapPhoneStatus syncProducts(String username) {
        return syncProducts(username, null, 1);
    }

    /**
     * Runs one incremental sync under the write lock. The server receives the last stored sync
     * timestamp and returns changed products, an optional encrypted identity pack, VIS records, an
     * optional email and its own timestamp. All resulting writes are collected first and then
     * saved in a single transaction. An unknown user name returns UNKNOWN without contacting the
     * server.
     */
    public MapPhoneStatus syncProducts(String username, String[] domains, int version) {
        synchronized (dbWriteLock) {
            final Account ac = db.getAccount(username);
            MapPhoneStatus status;
            if (ac != null) {
                Out<IdentityPackSync> ips = new Out<>();
                Out<ProductChange[]> changes = new Out<>();
                Out<Date> lastSyncTimeStamp = new Out<>();
                Out<VIS[]> vises = new Out<>();
                Out<String> email = new Out<>();

                // Local times taken just before and after the call bracket the server timestamp
                // used for the clock offset below.
                Date localTimeBeforeSync = new Date();
                // getLastSyncTimestamp reads the same account again and gives null before the
                // first sync.
                status = serverWS.syncProducts(username, deviceID, getLastSyncTimestamp(username), version, domains, ips, changes, lastSyncTimeStamp, vises, email);
                Date localTimeAfterSync = new Date();

                if (status == MapPhoneStatus.OK) { //try to get data
                    final List<SugarRecord> objectsToSave = new ArrayList<>();
                    final List<SugarRecord> objectsToDelete = new ArrayList<>();

                    // An OK reply sets the status to ACTIVE_BOUND whatever it was locally,
                    // including after changePIN set it to ACTIVE_UNBOUND.
                    ac.status = AccountStatus.ACTIVE_BOUND;

                    if (email.value != null)
                        ac.email = email.value;

                    // The stored timestamp becomes the starting point of the next sync.
                    ac.lastSyncTimeStamp = lastSyncTimeStamp.value;

                    // The shared device record holds the clock offset and is saved together with
                    // the account.
                    DeviceIdentification deviceByDeviceIdentification = db.getDeviceIdentificationObject();
                    // The offset is the midpoint of the two local times minus the server
                    // timestamp, treating the server stamp as taken halfway through the round
                    // trip. Example: local 10,000 ms before and 10,400 ms after, with server time
                    // 10,000 ms, give a midpoint of 10,200 and a correction of 200 ms, which
                    // getServerTime subtracts from local time.
                    deviceByDeviceIdentification.timeCorrection = (localTimeBeforeSync.getTime() + localTimeAfterSync.getTime()) / 2 - lastSyncTimeStamp.value.getTime();

                    objectsToSave.add(ac);
                    objectsToSave.add(deviceByDeviceIdentification);

                    // Identity data arrives encrypted and is decrypted with the account's current
                    // PIN key. With no PIN key the method returns UNKNOWN at once, before the
                    // transaction, so none of the collected changes, including the new status and
                    // timestamp, are saved.
                    if (ips.value != null) {
                        PINKey k = ac.getCurrentPINKey();
                        if (k == null) { //PIN key nenalezen - ERROR?
                            return MapPhoneStatus.UNKNOWN;
                        } else {
                            IdentityPack ip = ac.getIdentityPack();
                            // Updates the stored pack row in place when there is one; otherwise
                            // starts a new row.
                            if (ip == null) {
                                ip = new IdentityPack();
                            }
                            ip.createdWhen = new Date();
                            ip.account = ac;

                            // Missing encrypted fields clear the stored values instead of keeping
                            // the old ones.
                            if (ips.value.photoHQEnc != null) {
                                ip.photoHQ = PINKey.decrypt(ips.value.photoHQEnc, k);
                            } else {
                                ip.photoHQ = null;
                            }
                            ip.additionalInfo = ips.value.additionalInfo;
                            if (ips.value.identityPackEnc != null) {
                                ip.signedData = PINKey.decrypt(ips.value.identityPackEnc, k);
                            } else {
                                ip.signedData = null;
                            }
                            ip.confirmationWhen = ips.value.confirmationWhen;
                            ip.confirmationMessage = ips.value.confirmationMessage;
                            objectsToSave.add(ip);
                        }
                    }

                    if (changes.value != null) {
                        for (ProductChange pc : changes.value) {
                            ProductNew p = null;
                            // Looks the product up by its ID column, with NamingHelper turning the
                            // field name into the column name Sugar uses. More than one match is
                            // logged and treated like no match, so a new row is built from the
                            // change.
                            if ((pc.productID != null)) {
                                String pname = NamingHelper.toSQLNameDefault("productID") + " = ?";
                                String[] args = {pc.productID.toString()};
                                List<ProductNew> productNewList = ProductNew.find(ProductNew.class, pname, args);
                                if (productNewList.size() > 1) {
                                    Log.e(LOG_TAG, "More than one product in DB with the same ProductID!");
                                } else if (productNewList.size() == 1) {
                                    p = productNewList.get(0);
                                }
                            }

                            // New products are built from the change using the current corrected
                            // server time; existing ones are updated in place, so their row is
                            // overwritten on save.
                            if (p == null) {
                                p = pc.toProduct(ac, getServerTime());
                            } else {
                                pc.updateProduct(p);
                            }
                            objectsToSave.add(p);
                        }
                    }

                    if (vises.value != null) {
                        for (VIS vis : vises.value) {
                            // Each received VIS record becomes a new VISNew row, which
                            // getSecureColors later looks up by server time.
                            VISNew n = new VISNew();
                            n.fill(vis.id, vis.s, vis.validFrom, vis.validTo);
                            objectsToSave.add(n);
                        }
                    }

                    // Deletes and then saves in one transaction, so the account, clock offset,
                    // identity pack, products and VIS rows are committed together.
                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                        @Override
                        public void manipulateInTransaction() {
                            for (SugarRecord objectForDelete : objectsToDelete) {
                                objectForDelete.delete();
                            }

                            for (SugarRecord objectForSave : objectsToSave) {
                                objectForSave.save();
                            }
                        }
                    });
                    status = MapPhoneStatus.OK;

                } else if (status == MapPhoneStatus.TANDEM_NOT_BOUND) {
                    ac.status = AccountStatus.ACTIVE_UNBOUND;
                    status = MapPhoneStatus.TANDEM_NOT_BOUND;
                    ac.save();
                } else if (status == MapPhoneStatus.INVALID_ACCOUNT_STATUS) {
                    ac.status = AccountStatus.BLOCKED;
                    status = MapPhoneStatus.OK;
                    ac.save();
                }
            } else {
                status = MapPhoneStatus.UNKNOWN;
            }
            return status;
        }
    }

    /**
     * Turns a failing server call into its status instead of throwing.
     */
    public MapPhoneStatus updatePushDeviceID(String pushDeviceID) {
        try {
            return serverWS.updatePushDeviceID(deviceID, pushDeviceID);
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "updatePushDeviceID: ", e);
            return e.getStatus();
        }
    }

    /**
     * Catches server exceptions and reports their status in the returned transaction; the payment
     * result is copied only on OK and only when the server supplied one.
     */
    public MapPhoneTransaction newProductViaMasterPass(String username, MapPhoneSortimentItem item, PaymentInfo paymentInfo) {
        MapPhoneTransaction result = new MapPhoneTransaction();
        try {
            Out<PaymentResultInfo> paymentResultInfo = new Out<>();
            result.status = serverWS.newProductViaMasterPass(username, deviceID, item.ID, paymentInfo, paymentResultInfo);
            if (result.status == MapPhoneStatus.OK) {
                if (paymentResultInfo.value != null) {
                    result.paymentResultInfo = paymentResultInfo.value;
                }
            }
            return result;
        } catch (MapPhoneException ex) {
            Log.e(LOG_TAG, "newProductViewMasterPass: ", ex);
            result.status = ex.getStatus();
            return result;
        }
    }

    /**
     * Same pattern as the method above, returning the ODIS transaction type.
     */
    public MapPhoneODISTransaction odisNewProduct(String username, String odisid, PaymentInfo paymentInfo) {
        MapPhoneODISTransaction result = new MapPhoneODISTransaction();
        try {
            Out<PaymentResultInfo> paymentResultInfo = new Out<>();
            result.status = serverWS.odisNewProduct(username, deviceID, odisid, paymentInfo, paymentResultInfo);
            if (result.status == MapPhoneStatus.OK) {
                if (paymentResultInfo.value != null) {
                    result.paymentResultInfo = paymentResultInfo.value;
                }
            }
            return result;
        } catch (MapPhoneException ex) {
            Log.e(LOG_TAG, "odisNewProduct: ", ex);
            result.status = ex.getStatus();
            return result;
        }
    }

    /**
     * Maps the server's JourneyStation records to ID and name pairs. On a non-OK status or a null
     * result, stations is not set; a MapPhoneException becomes its status.
     */
    public MapPhoneJourneyStations findJourneyStations(String nameOrCode) {
        MapPhoneJourneyStations result = new MapPhoneJourneyStations();
        try {
            Out<JourneyStation[]> out = new Out<>();
            result.status = serverWS.findJourneyStations(this.deviceID, nameOrCode, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    List<MapPhoneJourneyStation> stations = new ArrayList<>(out.value.length);
                    for (JourneyStation station : out.value) {
                        stations.add(new MapPhoneJourneyStation(station.ID, station.name));
                    }
                    result.stations = stations.toArray(new MapPhoneJourneyStation[0]);
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "findJourneyStations: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Passes the server's timetable objects through unchanged, copying them only on OK and only
     * when non-null.
     */
    public MapPhoneCrwsJourneyStations findCrwsJourneyStations(String nameOrCode) {
        MapPhoneCrwsJourneyStations result = new MapPhoneCrwsJourneyStations();

        Out<TMapyTimetableObjectInfo[]> out = new Out<>();
        result.status = serverWS.findCrwsJourneyStations(this.deviceID, nameOrCode, out);
        if (result.status == MapPhoneStatus.OK) {
            if (out.value != null) {
                result.stations = out.value;
            }
        }

        return result;
    }

    /**
     * Pages relative to a connection already shown: the first connection when asking for newer
     * data, the last one otherwise. For example, with five connections, newerData false starts
     * from index 4. The list must hold at least one connection for the index lookup to succeed,
     * and the list info is copied even when the status is not OK.
     */
    public MapPhoneCrwsConnectionPage crwsGetConnectionPage(TMapyFillConnectionPricesMessage connPricesMessage, boolean newerData) {
        Out<TMapyConnectionListInfo> out = new Out<>();
        TMapyConnectionInfo startConnection = connPricesMessage.connInfo.connections[newerData ? 0 : connPricesMessage.connInfo.connections.length - 1];
        MapPhoneCrwsConnectionPage result = new MapPhoneCrwsConnectionPage();
        result.status = serverWS.crwsGetConnectionPage(connPricesMessage.handle, newerData, startConnection.id, connPricesMessage.combId, out);
        result.connectionListInfo = out.value;
        return result;
    }

    /**
     * Wraps the server search result, copying it only on OK and only when non-null.
     */
    public MapPhoneCrwsConnectionList searchCrwsConnections(TMapyGlobalListItemInfo departure, TMapyGlobalListItemInfo arrival, Date dateTime, boolean isArrival) {
        MapPhoneCrwsConnectionList result = new MapPhoneCrwsConnectionList();

        Out<TMapyFillConnectionPricesMessage> out = new Out<>();
        result.status = serverWS.searchCrwsConnections(deviceID, departure, arrival, dateTime, isArrival, out);
        if (result.status == MapPhoneStatus.OK) {
            if (out.value != null) {
                result.result = out.value;
            }
        }

        return result;
    }

    /**
     * On OK the computed route's stations, length, price and currency are copied into the result;
     * a MapPhoneException is turned into its status.
     */
    public MapPhoneComputedJourney computeJourney(String station1ID, String station2ID, String type, String profileID) {
        MapPhoneComputedJourney result = new MapPhoneComputedJourney();
        try {
            Out<ComputedJourney> out = new Out<>();
            result.status = serverWS.computeJourney(this.deviceID, station1ID, station2ID, type, profileID, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    List<MapPhoneJourneyStation> stations = new ArrayList<>(out.value.stations.length);
                    for (JourneyStation station : out.value.stations) {
                        stations.add(new MapPhoneJourneyStation(station.ID, station.name));
                    }
                    result.stations = stations.toArray(new MapPhoneJourneyStation[0]);
                    result.length = out.value.length;
                    result.price = out.value.price;
                    result.priceCurrencyCode = out.value.priceCurrencyCode;
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "computeJourney: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Copies each profile's ID, name, basicPrice and kmPrice in server order.
     */
    public MapPhoneJourneyProfiles getJourneyProfiles() {
        MapPhoneJourneyProfiles result = new MapPhoneJourneyProfiles();
        try {
            Out<JourneyProfiles> out = new Out<>();
            result.status = serverWS.getJourneyProfiles(this.deviceID, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    List<MapPhoneJourneyProfile> arrayList = new ArrayList<>(out.value.profiles.length);
                    for (JourneyProfile profile : out.value.profiles) {
                        arrayList.add(new MapPhoneJourneyProfile(profile.ID, profile.name, profile.basicPrice, profile.kmPrice));
                    }
                    result.profiles = arrayList.toArray(new MapPhoneJourneyProfile[0]);
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "getJourneyProfiles: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Only the transaction ID is kept from the server reply.
     */
    public MapPhoneNewJourneyTicket newJourneyTicket(String profileID, String startStationID, String endStationID, String startTime, String endTime) {
        MapPhoneNewJourneyTicket result = new MapPhoneNewJourneyTicket();
        try {
            Out<NewJourneyTicket> out = new Out<>();
            result.status = serverWS.newJourneyTicket(profileID, this.deviceID, startStationID, endStationID, startTime, endTime, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    result.transactionID = out.value.transactionID;
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "newJourneyTicket: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * The server returns the transaction ID directly as a string.
     */
    public MapPhoneNewJourneyTicket newCrwsJourneyTicket(String userName, int routeType, String routePrices, TMapyConnectionInfo connection, TMapyDiscountClaim discountClaim) {
        MapPhoneNewJourneyTicket result = new MapPhoneNewJourneyTicket();
        try {
            Out<String> out = new Out<>();
            result.status = serverWS.newCrwsJourneyTicket(userName, this.deviceID, routeType, routePrices, connection, discountClaim, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    result.transactionID = out.value;
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "newCrwsJourneyTicket: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Authenticates with the web-service user and password from the configuration instead of a
     * device or PIN.
     */
    public MapPhoneStatus forgottenPIN(String userName) {
        try {
            return serverWS.forgottenPIN(userName, config.getWsUser(), config.getWsPassword());
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "newJourneyTicket: ", e);
            return e.getStatus();
        }
    }

    /**
     * Asks the server to refund the product. A local product row is marked CANCELLED only when the
     * call is OK and the server returned a new POF value. Product IDs are compared with longValue
     * because == on two boxed Long objects would compare references, not numbers.
     */
    public MapPhoneRefund refundProduct(String userName, MapPhoneProduct product) {
        Out<String> moneyBack = new Out<>();
        Out<String> newPOF = new Out<>();
        MapPhoneStatus status = serverWS.refundProduct(userName, deviceID, product.productID, moneyBack, newPOF);
        if (status == MapPhoneStatus.OK) {
            if (newPOF.value != null) {
                // Takes the write lock only for the local update, after the server call has
                // finished.
                synchronized (dbWriteLock) {
                    Account ac = db.getAccount(userName);
                    List<ProductNew> accountProducts = ac.getProducts();
                    for (ProductNew p : accountProducts) {
                        if (p.productID.longValue() == product.productID.longValue()) {
                            p.status = ProductStatus.CANCELLED;
                            p.save();
                        }
                    }
                }
            }
        }
        return new MapPhoneRefund(status, moneyBack.value, newPOF.value);
    }

    /**
     * Server-only lookup that returns the status together with the raw string array.
     */
    public MapPhonePaymentMethods supportedPaymentMethods(String domain) {
        Out<String[]> methods = new Out<>();
        MapPhoneStatus status = serverWS.supportedPaymentMethods(domain, deviceID, methods);
        return new MapPhonePaymentMethods(status, methods.value);
    }

    public MapPhoneRozcestnik supportedRozcestnik(String domain) {
        Out<String[]> data = new Out<>();

        MapPhoneStatus status = serverWS.supportedRozcestnik(domain, deviceID, data);
        return new MapPhoneRozcestnik(status, data.value);
    }

    /**
     * The payment result is passed as the transaction's second value, and the transaction ID is
     * left null.
     */
    public MapPhoneTransaction newExternalProduct(String username, String domain, int itemID, PaymentInfo paymentInfo) {
        Out<PaymentResultInfo> transactionID = new Out<>();
        MapPhoneStatus status = serverWS.newExternalProduct(username, deviceID, domain, itemID, paymentInfo, transactionID);
        return new MapPhoneTransaction(status, transactionID.value, null);
    }

    public MapPhoneSortiment getSortiment() {
        return getSortiment(null);
    }

    /**
     * Converts each server product group into a MapPhoneSortimentGroup whose items carry ID, name,
     * description, price and currency code, keeping server order; a MapPhoneException becomes its
     * status.
     */
    public MapPhoneSortiment getSortiment(String[] domains) {
        MapPhoneSortiment result = new MapPhoneSortiment();
        try {
            Out<SortimentProductGroup[]> out = new Out<>();
            result.status = serverWS.getSortiment(this.deviceID, domains, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    List<MapPhoneSortimentGroup> groups = new ArrayList<>(out.value.length);
                    for (SortimentProductGroup group : out.value) {
                        List<MapPhoneSortimentItem> items = new ArrayList<>(group.items.length);
                        for (SortimentProduct item : group.items) {
                            items.add(new MapPhoneSortimentItem(item.ID, item.name, item.description, item.price, item.priceCurrencyCode));
                        }
                        groups.add(new MapPhoneSortimentGroup(group.name, items.toArray(new MapPhoneSortimentItem[0])));
                    }
                    result.groups = groups.toArray(new MapPhoneSortimentGroup[0]);
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "getSortiment: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Passes the server's external items through unchanged, copying them only on OK and only when
     * non-null.
     */
    public MapPhoneSortiment getExternalSortiment(String[] domains) {
        MapPhoneSortiment result = new MapPhoneSortiment();
        try {
            Out<ExternalSortimentItem[]> out = new Out<>();
            result.status = serverWS.getExternalSortiment(this.deviceID, domains, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    result.externalItems = out.value;
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "getExternalSortiment: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Corrects the local clock by the offset syncProducts stored, computed as local minus server
     * time. Example: with a correction of 200 ms, a local time of 20,000 ms gives 19,800 ms.
     * Without a device record the local time is returned as it is.
     */
    public Date getServerTime() {
        DeviceIdentification dbDevice = db.getDeviceIdentificationObject();
        Date localTime = new Date();
        long serverTimeMilis = localTime.getTime();
        if (dbDevice != null)
            serverTimeMilis -= dbDevice.timeCorrection;
        return new Date(serverTimeMilis);
    }

    /**
     * Derives two colours that change every interval milliseconds of server time and depend on the
     * VIS record valid at that time. The server time divided by interval gives a slot number. For
     * each channel, selected bytes of that number and one byte of the decoded VIS are XORed,
     * multiplied by a fixed per-channel constant and reduced to 0 to 255. Returns null when no VIS
     * record covers the current server time; interval must be non-zero, or the division throws
     * ArithmeticException.
     */
    public Pair<Integer, Integer> getSecureColors(int interval) {
        DeviceIdentification dbDevice = db.getDeviceIdentificationObject();
        Date localTime = new Date();
        long serverTimeMilis = localTime.getTime();
        // Applies the same correction as getServerTime, so the slot number and the VIS lookup use
        // one instant.
        if (dbDevice != null)
            serverTimeMilis -= dbDevice.timeCorrection;
        Date serverTime = new Date(serverTimeMilis);

        VISNew vis =db.getVIS(serverTime);

        long troika = serverTimeMilis / interval;
        if (vis != null) {
            int[] a = {0, 0, 0, 0};
            int[] b = {0, 0, 0, 0};
            int[] c = {0, 0, 0, 0, 0};
            int[] d = {0, 0, 0, 0};
            // The decoded VIS must hold at least four bytes, one per channel.
            byte[] decodedVIS = Base64.decode(vis.s, Base64.DEFAULT);
            int[] value = {107, 59, 67, 103};

            // Each (byte) cast keeps eight bits of the shifted slot number, sign-extended when
            // stored in the int array. Example: slot 0x010203 gives 0x03, 0x02 and 0x01; with a
            // VIS byte of 0x04 the XOR is 3 ^ 2 ^ 1 ^ 4 = 4, and 4 × 107 = 428, masked to 172.
            a[0] = (byte) (troika);
            a[1] = (byte) (troika >> 8);
            a[2] = (byte) (troika >> 16);
            a[3] = (byte) decodedVIS[0];
            // Masking with 0xFF keeps the low byte, so even a negative product from sign-extended
            // bytes yields 0 to 255.
            int red = ((xorAll(a) * value[0]) & 0xFF);

            b[0] = (byte) (troika);
            b[1] = (byte) (troika >> 16);
            b[2] = (byte) (troika >> 24);
            b[3] = (byte) decodedVIS[1];
            int gReen = ((xorAll(b) * value[1]) & 0xFF);

            c[0] = (byte) (troika);
            c[1] = (byte) (troika >> 8);
            c[2] = (byte) (troika >> 16);
            c[3] = (byte) (troika >> 24);
            c[4] = (byte) decodedVIS[2];
            int bBlue = ((xorAll(c) * value[2]) & 0xFF);

            d[0] = (byte) (troika);
            d[1] = (byte) (troika >> 8);
            d[2] = (byte) (troika >> 24);
            d[3] = (byte) decodedVIS[3];
            int bNar = ((xorAll(d) * value[3]) & 0xFF);

            // Both colours are opaque. The main colour has red 0, green from red and blue from
            // gReen; the secondary colour has red from bBlue, green from bNar and blue 0.
            Integer mainColor = Color.argb(0xFF, 0, red, gReen);
            Integer secondaryColor = Color.argb(0xFF, bBlue, bNar, 0);

            return new Pair<>(Integer.valueOf(mainColor), Integer.valueOf(secondaryColor));
        }
        return null;
    }

    /**
     * Rebuilds the server's parking zones as nested API objects (each zone's opening hours, each
     * with its tariff intervals of offset, length and minute price), keeping server order; a
     * MapPhoneException becomes its status.
     */
    public MapPhoneParkingZones getParkingInfo() {
        MapPhoneParkingZones result = new MapPhoneParkingZones();
        try {
            Out<ParkingZone[]> out = new Out<>();
            result.status = serverWS.getParkingInfo(this.deviceID, out);
            if (result.status == MapPhoneStatus.OK) {
                if (out.value != null) {
                    List<MapPhoneParkingZone> zones = new ArrayList<>(out.value.length);
                    for (ParkingZone zone : out.value) {
                        List<MapPhoneParkingZoneOpeningHours> openingHours = new ArrayList<>(zone.openingHours.length);
                        for (ParkingZoneOpeningHours officeHours : zone.openingHours) {
                            List<MapPhoneParkingTariffInterval> intervals = new ArrayList<>(zone.openingHours.length);
                            for (ParkingTariffInterval interval : officeHours.intervals) {
                                intervals.add(new MapPhoneParkingTariffInterval(interval.offset, interval.len, interval.minutePrice));
                            }
                            openingHours.add(new MapPhoneParkingZoneOpeningHours(officeHours.dayOfWeek, officeHours.begin, officeHours.end, officeHours.minLen, intervals.toArray(new MapPhoneParkingTariffInterval[0])));
                        }
                        zones.add(new MapPhoneParkingZone(zone.ID, zone.name, zone.description, zone.qrID, openingHours.toArray(new MapPhoneParkingZoneOpeningHours[0])));
                    }
                    result.zones = zones.toArray(new MapPhoneParkingZone[0]);
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "getParkingInfo: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * The deviceID parameter shadows the field: this.deviceID identifies this device, while the
     * parameter is sent as a separate device value. The server's transaction ID is copied only on
     * OK.
     */
    public MapPhoneTransaction newParkingViaMasterpass(String username, String deviceID, String qrID, String carRegNumber, String email) {
        MapPhoneTransaction result = new MapPhoneTransaction();
        try {
            Out<String> transactionID = new Out<>();
            result.status = serverWS.newParkingViaMasterpass(username, this.deviceID, deviceID, qrID, carRegNumber, email, transactionID);
            if (result.status == MapPhoneStatus.OK) {
                if (transactionID.value != null) {
                    result.transactionID = transactionID.value;
                }
            }
        } catch (MapPhoneException e) {
            Log.e(LOG_TAG, "newParkingViaMasterpass: ", e);
            result.status = e.getStatus();
        }
        return result;
    }

    /**
     * Produces a 64-character uppercase hex string from the 32-byte SHA-256 digest of a random
     * UUID's UTF-8 bytes. Either checked exception is printed and null is returned.
     */
    private static String generateNewIDSOKToken() {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            String uuid = UUID.randomUUID().toString();
            byte[] serBytes = uuid.getBytes("UTF-8");
            byte[] digestedBytes = md.digest(serBytes);
            return bytesToHex(digestedBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Indexed by a four-bit value to get its uppercase hex digit.
     */
    private final static char[] hexArray = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two characters per byte, high nibble first. Example: byte 0xAF gives v = 175, then
     * 175 >>> 4 = 10 for 'A' and 175 & 0x0F = 15 for 'F'. The & 0xFF turns a negative byte such as
     * -1 into 255, giving 'FF'.
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * XOR of all arguments, 0 when there are none; getSecureColors passes four or five values.
     */
    private static int xorAll(int... array) {
        int retVal = 0;
        for (int i : array) {
            retVal ^= i;
        }
        return retVal;
    }

    /**
     * Returns null when the database gives null; otherwise each SPZ's text in database order, so
     * an empty list gives an empty array.
     */
    public String[] getAllSPZ() {
        List<SPZ> spzList = db.getAllSPZ();
        if (spzList == null) return null;
        else {
            List<String> spzListString = new ArrayList<>();
            for (SPZ spz : spzList) {
                spzListString.add(spz.SPZ);
            }
            return spzListString.toArray(new String[spzListString.size()]);
        }
    }

    /**
     * Delegates storage to the database wrapper.
     */
    public void addSPZ(String spz) {
        db.addSPZ(spz);
    }

}
