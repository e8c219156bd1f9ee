/*
 * Keeps app-wide account, login, server and notification state in memory and persists all of it as
 * one object set in "CommonDb.obj", loaded synchronously by the constructor through the callbacks
 * in info. Getters and setters synchronize on this instance, and getLock hands the same monitor to
 * the file helper, so serialization never sees a half-updated state. Most setters compare the new
 * value with the stored one and, only on a change, schedule a background write with flushAsync;
 * login-related setters also clear per-account data, notify other stores and send local
 * broadcasts. readObjects must read fields in exactly the order writeObjects writes them, and its
 * data-version checks let older files load with defaults for fields they lack.
 */
package com.bellenor.cd.app.common;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.bellenor.cd.api.cmn.CmnCommon$FileIdent;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsLoyaltyAccountData;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequest;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsPriceRequestPassenger;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserAccountDataInfo;
import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsUserLoyaltyStateInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsServerInfo;
import com.bellenor.cd.api.ipws.IpwsCommon$IpwsServerType;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsLoginInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountAgreementInfo;
import com.bellenor.cd.api.ipws.IpwsSessionAndLogin$IpwsUserAccountIKList;
import com.bellenor.cd.api.utils.TimeAndDistanceUtils;
import com.bellenor.cd.app.common.MP.MpProductId;
import com.bellenor.cd.app.common.MP.MpProductIdMapPhoneProduct;
import com.bellenor.cd.app.common.MP.MpProductWholeIk;
import com.bellenor.cd.app.receiver.IkAppWidgetProvider;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.BaseBroadcastReceivers$BaseLocalReceiverProt;
import com.bellenor.liban.base.CommonClasses$Couple;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.utils.AppUtils;
import com.bellenor.liban.utils.EqualsUtils;
import com.bellenor.liban.utils.FileUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import cz.cd.mujvlak.an.R;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.joda.time.DateMidnight;
import org.joda.time.DateTime;

public class CommonDb
{
	private final Context context;
	/**
	 * Entry point to the other stores: the login setters call its tickets store,
	 * setUserAccountDetailIfCan calls its files store and setKmenDataGen calls its schema store.
	 */
	private final GlobalContext gct;
	
	/**
	 * Persistence descriptor whose callbacks FileUtils calls to fill defaults, read and write
	 * every persisted field. getLock() returns this, so the file helper locks the same monitor the
	 * synchronized methods use; 21 is passed through as given.
	 */
	private final FileUtils.FileObjsStaticInfo info = new FileUtils.FileObjsStaticInfo(getLock(), "CommonDb.obj", 21) 
	{
		@Override
		public void setDefaults()
		{
			// Generates a new install id, and resetInstallId also writes the whole object set at
			// once, so defaults never leave the id empty.
			resetInstallId();
            loginInfo = null;
			userProfileInfo = UserProfileInfo.DEFAULT;
			userAccountDataInfo = null;
			tutorialFinished = false;
            didUserOpenNavigationDrawer = false;
			firebaseTokenRegisteredAtIpws = "";
			firebaseTokenRegistrationAppVersion = 0;
			sessionId = null;
			trainExceptionUpdatesSeen = ImmutableMap.of();
            kmenDataGen = "";
			usageFlags = 0;
			ratingPanelShownTimestamp = 0;
			avatarFileIdent = null;
			ikList = null;
			createAccountInfo = null;
			lastTimeAccountAndIkSyncStarted = 0;
			cdCreditEncryptedPin = null;
			customIpwsServers = ImmutableList.of();
			ipwsServerType = 0;
			customMpServers = ImmutableList.of();
			mpServerType = 0;
			agreementInfo = IpwsSessionAndLogin$IpwsUserAccountAgreementInfo.DEFAULT;			
			lastTimeAgreementDialogShown = 0;
			agreementInfoInvalidated = false;
			lastPaymentMethod = 0; 
			lastTimeNewLogin = 0;
			// These three collections are final fields, so defaults clear them in place instead of
			// replacing them.
			notifMassIds.clear();
			mpExpireNotifInfos.clear();
			confirmedMpExpiredNotifs.clear();
			priceRequest = IpwsBuyProcess$IpwsPriceRequest.DEFAULT;
			lastPassengersPaymentStart = null;
			// The default 2 must match both the field initializer and the fallback in readObjects
			// for data that has no stored carrier.
			fjExtParamsCarrier = 2;
			lastTimeCustSatisNotifDisabledOrNotified = 0;
			oik2VikInfo = null;
			cdBikeContact = null;
		}
		
		@Override
		public void readObjects(ApiDataIO$ApiDataInput input)
		{
			// Each getDataAppVersionCode check below skips a field that data from an older app
			// version never wrote, so the stream position stays aligned with what was actually
			// saved.
			installId = input.readString();		
			// Data written by version code 191 or earlier has an extra boolean here; it is read
			// and dropped only to keep later reads in place.
			if (input.getDataAppVersionCode() <= 191) input.readBoolean();
			loginInfo = input.readOptObject(LoginInfo.CREATOR);
			userProfileInfo = input.readObject(UserProfileInfo.CREATOR);
			// Three layouts: up to 22 nothing was stored; 23 to 36 stored a loyalty state,
			// converted below; from 37 the account data itself is stored.
			if (input.getDataAppVersionCode() <= 22) userAccountDataInfo = null;
			else if (input.getDataAppVersionCode() < 37)
			{
				IpwsBuyProcess$IpwsUserLoyaltyStateInfo loyaltyStateInfo = input.readOptObject(IpwsBuyProcess$IpwsUserLoyaltyStateInfo.CREATOR);
				// Only an active loyalty state is converted. For example bIsActive true with
				// iTotalPoints 500 and iAvailablePoints 200 gives account data holding those two
				// numbers and null for the second part; an inactive or missing state gives null.
				userAccountDataInfo = loyaltyStateInfo != null && loyaltyStateInfo.bIsActive ?
						new IpwsBuyProcess$IpwsUserAccountDataInfo(new IpwsBuyProcess$IpwsLoyaltyAccountData(loyaltyStateInfo.iTotalPoints, loyaltyStateInfo.iAvailablePoints), null) : null;
			}
			else userAccountDataInfo = input.readOptObject(IpwsBuyProcess$IpwsUserAccountDataInfo.CREATOR);
			tutorialFinished = input.readBoolean();
			didUserOpenNavigationDrawer = input.readBoolean();
			firebaseTokenRegisteredAtIpws = input.readString();
			firebaseTokenRegistrationAppVersion = input.readInt();
			if (input.getDataAppVersionCode() < 29) sessionId = null;
			else sessionId = input.readOptString();
			// When the stored registration version differs from the running app's version code,
			// the token and the session id are both dropped. After an app update
			// getFirebaseTokenRegisteredAtIpws returns "" and getSessionId returns null until
			// setFirebaseTokenRegisteredAtIpws records the new version.
			if (firebaseTokenRegistrationAppVersion != AppUtils.getAppVersionCodeRaw())
			{
				firebaseTokenRegisteredAtIpws = "";
				sessionId = null;
			}
				
			ImmutableMap.Builder<String, DateTime> trainExceptionUpdatesSeenBuilder = ImmutableMap.builder();
			final int trainExceptionUpdatesSeenCount = input.readInt();
			// The current time is taken once, so every entry is judged against the same instant.
			final long currentTimestamp = System.currentTimeMillis();
			for (int i = 0; i < trainExceptionUpdatesSeenCount; ++i)
			{				
				String key = input.readString();
				DateTime value = input.readDateTime();
				// Neni nutne uchovavat "trainExceptionUpdatesSeen" staleti, uchovame jen den
				if (Math.abs(currentTimestamp - value.getMillis()) <= DateUtils.DAY_IN_MILLIS)
				{
					// Only entries within one day of now in either direction survive loading. For
					// example, an update seen 20 hours ago is kept, one seen 30 hours ago is
					// dropped, and a timestamp 30 hours in the future is also dropped.
					trainExceptionUpdatesSeenBuilder.put(key, value);
				}
			}
			trainExceptionUpdatesSeen = trainExceptionUpdatesSeenBuilder.build();
			// Data from version codes 37 to 161 held a string and a list of int pairs here; they
			// are read and discarded so the following fields line up.
			if (input.getDataAppVersionCode() >= 37 && input.getDataAppVersionCode() < 162)
			{
				input.readString();
				final int complaintsSeenCount = input.readInt();
				for (int i = 0; i < complaintsSeenCount; ++i)
				{				
					input.readInt();
					input.readInt();
				}
			}
			// Runs after the id was read, so a stored empty id is replaced and written back at
			// once by resetInstallId.
			if (TextUtils.isEmpty(installId)) resetInstallId();	
			if (input.getDataAppVersionCode() <= 48) kmenDataGen = "";
			else kmenDataGen = input.readString();
			
			if (input.getDataAppVersionCode() <= 56)
			{
				usageFlags = 0;
				ratingPanelShownTimestamp = 0;
			}
			else 
			{
				usageFlags = input.readInt();
				ratingPanelShownTimestamp = input.readLong();
				// Rating timestamps from data up to version code 168 are read but zeroed, so
				// isEnoughTimeSinceShowingRatingPanel treats the panel as never shown.
				if (input.getDataAppVersionCode() <= 168) ratingPanelShownTimestamp = 0;
			}
			if (input.getDataAppVersionCode() <= 77)
			{
				avatarFileIdent = null;
				ikList = null;
				createAccountInfo = null;
				lastTimeAccountAndIkSyncStarted = 0;
				cdCreditEncryptedPin = null;
			}
			else
			{
				avatarFileIdent = input.readOptObject(CmnCommon$FileIdent.CREATOR);
				ikList = input.readOptObject(IpwsSessionAndLogin$IpwsUserAccountIKList.CREATOR);
				createAccountInfo = input.readOptObject(CreateAccountInfo.CREATOR);
				lastTimeAccountAndIkSyncStarted = input.readLong();
				cdCreditEncryptedPin = input.readOptObject(CdCreditEncryptedPin.CREATOR);
			}
			if (input.getDataAppVersionCode() <= 89)
			{
				customIpwsServers = ImmutableList.of();
				ipwsServerType = 0;
				customMpServers = ImmutableList.of();
				mpServerType = 0;
				agreementInfo = IpwsSessionAndLogin$IpwsUserAccountAgreementInfo.DEFAULT;
				lastTimeAgreementDialogShown = 0;
				agreementInfoInvalidated = false;
			}
			else
			{
				customIpwsServers = input.readImmutableList(CustomServerUrl.CREATOR);
				ipwsServerType = input.readInt();
				customMpServers = input.readImmutableList(CustomServerUrl.CREATOR);
				mpServerType = input.readInt();
				agreementInfo = input.readObject(IpwsSessionAndLogin$IpwsUserAccountAgreementInfo.CREATOR);
				lastTimeAgreementDialogShown = input.readLong();
				agreementInfoInvalidated = input.readBoolean();
			}
			if (input.getDataAppVersionCode() <= 117) lastPaymentMethod = 0;
			else lastPaymentMethod = input.readInt();

			if (input.getDataAppVersionCode() <= 134) lastTimeNewLogin = 0;
			else lastTimeNewLogin = input.readLong();
			
			notifMassIds.clear();
			// The mass-id mapping list exists only in data newer than version code 143; older data
			// leaves the list empty.
			if (input.getDataAppVersionCode() > 143) notifMassIds.addAll(input.readImmutableList(NotifMassId.CREATOR));
			
			mpExpireNotifInfos.clear();
			confirmedMpExpiredNotifs.clear();
			if (input.getDataAppVersionCode() >= 162)
			{			
				final int mpExpireNotifInfosCount = input.readInt();
				for (int i = 0; i < mpExpireNotifInfosCount; ++i)
				{				
					MpExpireNotifInfo mpExpireNotifInfo = input.readObject(MpExpireNotifInfo.CREATOR);
					// The map is keyed by each info's own product id, so if two stored infos share
					// an id, the later one wins.
					mpExpireNotifInfos.put(mpExpireNotifInfo.mpProductId, mpExpireNotifInfo);
				}
				final int confirmedMpExpiredNotifsCount = input.readInt();
				for (int i = 0; i < confirmedMpExpiredNotifsCount; ++i)
				{				
					MpProductId mpProductId;
					if (input.getDataAppVersionCode() <= 191)
					{
						long mpProductIdLong = input.readLong();
						// Data up to version code 191 stored product ids as a long: -2 becomes
						// MpProductWholeIk.INSTANCE and any other value becomes a
						// MpProductIdMapPhoneProduct. Newer data stores the id together with its
						// type name.
						mpProductId = mpProductIdLong == -2 ? MpProductWholeIk.INSTANCE : new MpProductIdMapPhoneProduct(mpProductIdLong);
					}
					else mpProductId = input.readParcelableWithName();
					confirmedMpExpiredNotifs.add(mpProductId);
				}
			}
			
			if (input.getDataAppVersionCode() < 162)
			{
				priceRequest = IpwsBuyProcess$IpwsPriceRequest.DEFAULT;
			}
			else
			{
				priceRequest = input.readObject(IpwsBuyProcess$IpwsPriceRequest.CREATOR);
			}

			if (input.getDataAppVersionCode() <= 163)
			{
				lastPassengersPaymentStart = null;
			}
			else
			{
				// Passengers stay null both for old data and when none were saved, which
				// setLastPassengersPaymentStart compares with itemsEqual.
				lastPassengersPaymentStart = input.readOptImmutableList(IpwsBuyProcess$IpwsPriceRequestPassenger.CREATOR);
			}
			
			if (input.getDataAppVersionCode() <= 165)
			{
				fjExtParamsCarrier = 2;
			}
			else
			{
				fjExtParamsCarrier = input.readInt();
			}

			if (input.getDataAppVersionCode() <= 206)
			{
				lastTimeCustSatisNotifDisabledOrNotified = 0;
			}
			else
			{
				lastTimeCustSatisNotifDisabledOrNotified = input.readLong();
			}

			if (input.getDataAppVersionCode() <= 226)
			{
				oik2VikInfo = null;
			}
			else
			{
				oik2VikInfo = input.readOptObject(MapPhoneTasks$MpIkInfo.CREATOR);
			}
			
			if (input.getDataAppVersionCode() <= 265)
			{
				cdBikeContact = null;
			}
			else
			{
				cdBikeContact = input.readOptObject(CdBikeClasses$CdBikeContact.CREATOR);
			}
			
			// u dat ze starsich verzi se jednou nastavi priznak FirstOpen
			if (input.getDataAppVersionCode() <= 284)
			{
				// Uses 0x1000, the same bit that getFirstOpen reads and setFirstOpen clears, so
				// data from version code 284 or earlier reports a first open once until it is
				// cleared.
				usageFlags |= 0x1000;
			}
		}
		
		@Override
		public void writeObjects(ApiDataIO$ApiDataOutput output)
		{
			// Writes only the newest layout. The order must match the latest branch of every
			// version check in readObjects, and a new field must be appended here with a
			// version-guarded read at the same position there.
			output.write(installId);			
			output.writeOpt(loginInfo, 0);
			output.write(userProfileInfo, 0);
			output.writeOpt(userAccountDataInfo, 0);
			output.write(tutorialFinished);
			output.write(didUserOpenNavigationDrawer);
			output.write(firebaseTokenRegisteredAtIpws);
			output.write(firebaseTokenRegistrationAppVersion);
			output.writeOpt(sessionId);
			// The map is written as a count followed by key and timestamp pairs, mirroring the
			// loop in readObjects.
			output.write(trainExceptionUpdatesSeen.size());
			for (Map.Entry<String, DateTime> trainExceptionUpdatesSeenItem : trainExceptionUpdatesSeen.entrySet())
			{
				output.write(trainExceptionUpdatesSeenItem.getKey());
				output.write(trainExceptionUpdatesSeenItem.getValue());
			}
			output.write(kmenDataGen);
			output.write(usageFlags);
			output.write(ratingPanelShownTimestamp);
			output.writeOpt(avatarFileIdent, 0);
			output.writeOpt(ikList, 0);
			output.writeOpt(createAccountInfo, 0);
			output.write(lastTimeAccountAndIkSyncStarted);
			output.writeOpt(cdCreditEncryptedPin, 0);
			output.write(customIpwsServers, 0);
			output.write(ipwsServerType);
			output.write(customMpServers, 0);
			output.write(mpServerType);
			output.write(agreementInfo, 0);
			output.write(lastTimeAgreementDialogShown);
			output.write(agreementInfoInvalidated);
			output.write(lastPaymentMethod);
			output.write(lastTimeNewLogin);
			output.write(notifMassIds, 0);
			// Only the values are written; readObjects reads a count and the infos, then rebuilds
			// the map keys from each info's mpProductId.
			output.write(mpExpireNotifInfos.values(), 0);
			// Each product id is stored with its type name so that readParcelableWithName can
			// recreate the right MpProductId subclass.
			output.writeWithNames(confirmedMpExpiredNotifs, 0);
			output.write(priceRequest, 0);
			output.writeOpt(lastPassengersPaymentStart, 0);
			output.write(fjExtParamsCarrier);
			output.write(lastTimeCustSatisNotifDisabledOrNotified);
			output.writeOpt(oik2VikInfo, 0);
			output.writeOpt(cdBikeContact, 0);
		}
		
		// Maps an old-style version code to a data version code. For example, 23 gives 0, 24 gives
		// 21, 25 gives 26, 27 gives 32, and anything from 29 upward gives 39.
		@Override
		public int resolveAppVersionCodeLegacy(int oldAppVersionCode)
		{
			if (oldAppVersionCode < 24) return 0;
			if (oldAppVersionCode < 25) return 21;
			if (oldAppVersionCode < 26) return 26;
			if (oldAppVersionCode < 29) return 32;
			return 39;
		}
		
		private void resetInstallId()
		{
			// The UUID takes a SecureRandom long as its high half and the current milliseconds as
			// its low half.
			Random random = new SecureRandom();
			UUID uuid = new UUID(random.nextLong(), System.currentTimeMillis());
			installId = uuid.toString();
			// Unlike flushAsync, this write is synchronous.
			FileUtils.writeObjsToFile(context, info);
		}
	};
	
	/**
	 * The stored state is read before the constructor returns, so getters called afterwards see
	 * either the loaded values or the defaults from setDefaults.
	 */
	public CommonDb(GlobalContext gct)
	{
		this.context = gct.getAndroidContext();
		this.gct = gct;
		
		FileUtils.readObjsFromFile(context, info);
	}
	
	/**
	 * Schedules a background write of the whole object set; most setters call it only after
	 * something actually changed.
	 */
	private void flushAsync()
	{
		FileUtils.writeObjsToFileAsync(info);
	}	
	
	private String installId = "";
	public synchronized String getInstallId()
	{
		return installId;
	}
	
	private LoginInfo loginInfo = null;	
	public synchronized LoginInfo getLoginInfo()
	{
		return loginInfo;
	}
	
	private UserProfileInfo userProfileInfo = UserProfileInfo.DEFAULT;
	public synchronized UserProfileInfo getUserProfileInfo()
	{
		return userProfileInfo;
	}
	
	private IpwsBuyProcess$IpwsUserAccountDataInfo userAccountDataInfo;
	public synchronized IpwsBuyProcess$IpwsUserAccountDataInfo getUserAccountDataInfo()
	{
		return userAccountDataInfo;
	}
	
	private boolean tutorialFinished = false;
	public synchronized boolean getTutorialFinished()
	{
		return tutorialFinished;
	}

    private boolean didUserOpenNavigationDrawer = false;
	
	private String firebaseTokenRegisteredAtIpws = "";
	public synchronized String getFirebaseTokenRegisteredAtIpws()
	{
		return firebaseTokenRegisteredAtIpws;
	}

	private int firebaseTokenRegistrationAppVersion = 0;
	
	private String sessionId;
	public synchronized String getSessionId()
	{
		return sessionId;
	}
	
	/**
	 * A change replaces the whole map with a new immutable copy, so a map captured earlier never
	 * changes under a reader.
	 */
	private ImmutableMap<String, DateTime> trainExceptionUpdatesSeen = ImmutableMap.of(); // Objekty v kolekci jsou neměnné
	
	/**
	 * Returns null for a key never recorded, and also for one dropped at load because it was more
	 * than a day from the load time.
	 */
	public synchronized DateTime tryGetTrainExceptionUpdateSeen(String trainExUpdateKey)
	{
		return trainExceptionUpdatesSeen.get(trainExUpdateKey);
	}

	private String kmenDataGen = "";
	
	/**
	 * Packs boolean settings into one persisted int: bits 0x1, 0x10, 0x20, 0x40, 0x80, 0x100,
	 * 0x800, 0x1000 and 0x2000 are each read by one getter below and written by its matching
	 * setter. setNewLoginInfo and setUserAccountDetailIfCan also set 0x20 directly.
	 */
	private int usageFlags = 0;
	private long ratingPanelShownTimestamp = 0;
	private long lastTimeAccountAndIkSyncStarted = 0;
	
	public synchronized boolean getAcUserForbidLocation()
	{
		return (usageFlags & 1) != 0;
	}
	public synchronized boolean getCheckTicketHistory()
	{
		return (usageFlags & 0x10) != 0;
	}
	public synchronized boolean getIkMustSyncState()
	{
		return (usageFlags & 0x20) != 0;
	}
	public synchronized boolean getIkCanShowOnSyncFail()
	{
		return (usageFlags & 0x40) != 0;
	}
	public synchronized boolean getIkSyncStateInAnyActivity()
	{
		return (usageFlags & 0x80) != 0;
	}
	
	public synchronized boolean getMustSendFirebaseToken()
	{
		return (usageFlags & 0x100) != 0;
	}
	
	public synchronized boolean getTrimCdBikeImgs()
	{
		return (usageFlags & 0x800) != 0;
	}	
	public synchronized boolean getFirstOpen()
	{
		return (usageFlags & 0x1000) != 0;
	}    
	public synchronized boolean getOverrideTicketScreenshotsBan()
	{
		return (usageFlags & 0x2000) != 0;
	}

    // hodnoceni se znovu nabidne nejdrive po 90 dnech
    public synchronized boolean isEnoughTimeSinceShowingRatingPanel() {
        // Zero or a negative value means the panel was never shown. The 90-day product is a long
        // because DAY_IN_MILLIS is long, and abs covers a clock moved backwards. For example, a
        // panel shown 30 days ago gives false and one shown 100 days ago gives true.
        return ratingPanelShownTimestamp <= 0 ||
                Math.abs(System.currentTimeMillis() - ratingPanelShownTimestamp) >= 90 * DateUtils.DAY_IN_MILLIS;
    }
	
	private CmnCommon$FileIdent avatarFileIdent;
	public synchronized CmnCommon$FileIdent getAvatarFileIdent()
	{
		return avatarFileIdent;
	}
	private IpwsSessionAndLogin$IpwsUserAccountIKList ikList;
	public synchronized IpwsSessionAndLogin$IpwsUserAccountIKList getIkList()
	{
		return ikList;
	}
	private CreateAccountInfo createAccountInfo;
	public synchronized CreateAccountInfo getCreateAccountInfo()
	{
		return createAccountInfo;
	}	
	public synchronized long getLastTimeAccountAndIkSyncStarted()
	{
		return lastTimeAccountAndIkSyncStarted;
	}
	private CdCreditEncryptedPin cdCreditEncryptedPin = null;
	public synchronized CdCreditEncryptedPin getCdCreditEncryptedPin()
	{
		return cdCreditEncryptedPin;
	}
	
	private ImmutableList/*CustomServerUrl*/ customIpwsServers = ImmutableList.of();
	public synchronized ImmutableList/*CustomServerUrl*/ getCustomIpwsServers()
	{
		return customIpwsServers;
	}
	
	private int ipwsServerType = 0;
	public synchronized int getIpwsServerType()
	{
		return ipwsServerType;
	}
	
	private ImmutableList/*CustomServerUrl*/ customMpServers = ImmutableList.of();
	public synchronized ImmutableList/*CustomServerUrl*/ getCustomMpServers()
	{
		return customMpServers;
	}
	
	private int mpServerType = 0;
	public synchronized int getMpServerType()
	{
		return mpServerType;
	}
	
	/**
	 * Cached and never persisted; setupCustomServers resets it to null so that the next
	 * getIpwsServerInfo call resolves it again.
	 */
	private IpwsCommon$IpwsServerInfo ipwsServerInfo = null;
	public synchronized IpwsCommon$IpwsServerInfo getIpwsServerInfo()
	{
		if (ipwsServerInfo == null)
		{
			// When the is_test_app resource is false, the public server is used whatever type was
			// stored.
			if (!context.getResources().getBoolean(R.bool.is_test_app))
			{
				ipwsServerInfo = new IpwsCommon$IpwsServerInfo(IpwsCommon$IpwsServerType.PUBLIC, getIpwsServerUrlNotCustom(IpwsCommon$IpwsServerType.PUBLIC));
			}
			else
			{
				// Types from 100 upward index the custom list. For example, type 101 with two
				// custom servers selects the second entry, while 102 with two entries is out of
				// range and falls through to the switch default.
				if (ipwsServerType >= 100 && (ipwsServerType - 100) < customIpwsServers.size())
					ipwsServerInfo = new IpwsCommon$IpwsServerInfo(IpwsCommon$IpwsServerType.CUSTOM, ((CommonDb.CustomServerUrl)customIpwsServers.get(ipwsServerType - 100)).url);
				else 
				{
					// The local variable shadows the field, so the switch has to read
					// this.ipwsServerType explicitly.
					IpwsCommon$IpwsServerType ipwsServerType;
					switch (this.ipwsServerType)
					{ 
						case 1 : ipwsServerType = IpwsCommon$IpwsServerType.DEVEL_V16; break;
						case 2 : ipwsServerType = IpwsCommon$IpwsServerType.DEVEL_AZAK2; break;
						case 3 : ipwsServerType = IpwsCommon$IpwsServerType.PUBLIC; break;
						case 4 : ipwsServerType = IpwsCommon$IpwsServerType.DEVEL_V32; break;
						case 5 : ipwsServerType = IpwsCommon$IpwsServerType.DEVEL_AZAK3; break;
						case 6 : ipwsServerType = IpwsCommon$IpwsServerType.PUBLIC_V32; break;
						case 7 : ipwsServerType = IpwsCommon$IpwsServerType.DEVEL_V32_2; break;
						case 8 : ipwsServerType = IpwsCommon$IpwsServerType.DEVEL_141; break;
						// Type 0, any unlisted code and any out-of-range custom index all end
						// here, which in a test build resolves to DEVEL_AZAK3.
						default : ipwsServerType = getDefaultIpwsServerType(); break;
					}
					ipwsServerInfo = new IpwsCommon$IpwsServerInfo(ipwsServerType, getIpwsServerUrlNotCustom(ipwsServerType));
				}
			}
		}
		return ipwsServerInfo;
	}
	
	public synchronized IpwsCommon$IpwsServerType getDefaultIpwsServerType()
	{
		return context.getResources().getBoolean(R.bool.is_test_app) ? IpwsCommon$IpwsServerType.DEVEL_AZAK3 : IpwsCommon$IpwsServerType.PUBLIC;
	}
	
	/**
	 * Static lookup for the built-in server types. Any enum value not listed, such as CUSTOM,
	 * throws NotImplementedException, so custom servers must take their URL from CustomServerUrl,
	 * as getIpwsServerInfo does.
	 */
	public static String getIpwsServerUrlNotCustom(IpwsCommon$IpwsServerType ipwsServerType)
	{
		switch (ipwsServerType)
		{ 
			case DEVEL_V16: return "https://dev16.ticketing.example:10416";
			case DEVEL_AZAK2: return "https://stage2.ticketing.example";
			case PUBLIC: return "https://api.ticketing.example";
			case DEVEL_V32: return "https://dev32.ticketing.example:10432";
			case DEVEL_V32_2: return "https://dev32-2.ticketing.example:10432";
			case PUBLIC_V32: return "https://prod32.ticketing.example:10432";
			case DEVEL_AZAK3: return "https://test.ticketing.example";
			case DEVEL_141: return "http://192.168.15.141:50175";
			default: throw new Exceptions$NotImplementedException();
		}
	}
	
	/**
	 * Resolved on every call rather than cached. Test builds use the same scheme as the IPWS
	 * server: 100 and above index customMpServers, 1 to 3 are fixed choices, and anything else
	 * gives getDefaultMpServerUrl.
	 */
	public synchronized String getMpServerUrl()
	{
		if (!context.getResources().getBoolean(R.bool.is_test_app)) return "https://mp.railway.example/MapPhoneServerWS.svc/";
		else
		{
			if (mpServerType >= 100 && (mpServerType - 100) < customMpServers.size())
				return ((CommonDb.CustomServerUrl)customMpServers.get(mpServerType - 100)).url;
			else if (mpServerType == 1)
				return "https://mp-dev.railway.example/mapphoneserver/";
			else if (mpServerType == 2)
				return "https://mp.railway.example/MapPhoneServerWS.svc/";
			else if (mpServerType == 3)
				return "https://mp-test.railway.example/MapPhoneServerWS.svc/";
			else 
				return getDefaultMpServerUrl();
		}
	}
	public synchronized String getDefaultMpServerUrl()
	{
		return context.getResources().getBoolean(R.bool.is_test_app) ? "https://mp-test.railway.example/MapPhoneServerWS.svc/" : "https://mp.railway.example/MapPhoneServerWS.svc/"; 
	}
	
	private IpwsSessionAndLogin$IpwsUserAccountAgreementInfo agreementInfo = IpwsSessionAndLogin$IpwsUserAccountAgreementInfo.DEFAULT;
	public synchronized IpwsSessionAndLogin$IpwsUserAccountAgreementInfo getAgreementInfo()
	{
		return agreementInfo;
	}
	private long lastTimeAgreementDialogShown = 0;
	public synchronized long getLastTimeAgreementDialogShown()
	{
		return lastTimeAgreementDialogShown;
	}
	private boolean agreementInfoInvalidated = false;
	public synchronized boolean getAgreementInfoInvalidated()
	{
		return agreementInfoInvalidated;
	}
	
	private int lastPaymentMethod = 0;
	public synchronized int getLastPaymentMethod()
	{
		return lastPaymentMethod;
	}
	
	
	private long lastTimeNewLogin;
	public synchronized long getLastTimeNewLogin()
	{
		return lastTimeNewLogin;
	}
	
	/**
	 * Links a server-side mass id to the Android notification id that is showing it; the list of
	 * these is persisted in notifMassIds.
	 */
	private static class NotifMassId extends ApiBase$ApiParcelable
	{
		public final int ipwsMassId;
		public final int androidNotifId;
		
		public NotifMassId(int ipwsMassId, int androidNotifId)
		{
			this.ipwsMassId = ipwsMassId;
			this.androidNotifId = androidNotifId;
		}
		
		public NotifMassId(ApiDataIO$ApiDataInput data)
		{
			ipwsMassId = data.readInt();
			androidNotifId = data.readInt();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			data.write(ipwsMassId);
			data.write(androidNotifId);
		}
		
		/**
		 * Linear search returning the first matching index, or -1 when there is none.
		 */
		public static int findIndexByIpwsMassId(List<NotifMassId> massIdList, int ipwsMassId)
		{
			for (int i = 0; i < massIdList.size(); ++i)
				if (massIdList.get(i).ipwsMassId == ipwsMassId) return i;
			return -1;
		}
		
		/**
		 * Same search keyed on the notification id; assignAndroidNotifIdForIpwsMassId uses it to
		 * find a free slot.
		 */
		public static int findIndexByAndroidNotifId(List<NotifMassId> massIdList, int androidNotifId)
		{
			for (int i = 0; i < massIdList.size(); ++i)
				if (massIdList.get(i).androidNotifId == androidNotifId) return i;
			return -1;
		}	
		
		public static final ApiBase$ApiCreator<NotifMassId> CREATOR = new ApiBase$ApiCreator<NotifMassId>() {
			@Override
			public NotifMassId[] newArray(int size)
			{
				return new NotifMassId[size];
			}
			
			@Override
			public NotifMassId create(ApiDataIO$ApiDataInput data)
			{
				return new NotifMassId(data);
			}
		};
	};
	/**
	 * Kept in insertion order, so index 0 is always the oldest assignment;
	 * assignAndroidNotifIdForIpwsMassId relies on this when every slot is taken.
	 */
	private final ArrayList<NotifMassId> notifMassIds = new ArrayList<NotifMassId>();
	/**
	 * Returns the existing notification id for a known mass id without writing. Otherwise it takes
	 * the first unused id from 1016 to 1020, five slots in all; an empty list gets 1016.
	 */
	public synchronized int assignAndroidNotifIdForIpwsMassId(int ipwsMassId)
	{
		int idx = NotifMassId.findIndexByIpwsMassId(notifMassIds, ipwsMassId);
		if (idx < 0)
		{
			int androidNotifId = 1016;
			for (; androidNotifId <= 1020; ++androidNotifId)
			{
				idx = NotifMassId.findIndexByAndroidNotifId(notifMassIds, androidNotifId);
				if (idx < 0)
				{
					idx = notifMassIds.size();
					notifMassIds.add(new NotifMassId(ipwsMassId, androidNotifId));					
					break;
				}
			}
			// If no slot was free, idx still holds the index of the entry using 1020, whose mass
			// id differs from the new one. For example, with five entries using 1016 to 1020 and
			// new mass id 42, the oldest entry is removed and 42 takes over its notification id.
			if (notifMassIds.get(idx).ipwsMassId != ipwsMassId)
			{
				NotifMassId firstNotif = notifMassIds.get(0);
				notifMassIds.remove(0); // odstranime uplne prvni
				idx = notifMassIds.size();
				notifMassIds.add(new NotifMassId(ipwsMassId, firstNotif.androidNotifId));
			}
			flushAsync();
		}
		return notifMassIds.get(idx).androidNotifId;
	}
	
	/**
	 * Cancels the shown notification before forgetting the mapping; an unknown mass id does
	 * nothing and triggers no write.
	 */
	public synchronized void removeAndroidNotifByIpwsMassId(int ipwsMassId)
	{
		int idx = NotifMassId.findIndexByIpwsMassId(notifMassIds, ipwsMassId);
		if (idx >= 0)
		{
			NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(notifMassIds.get(idx).androidNotifId);
			notifMassIds.remove(idx);
			flushAsync();
		}
	}
	
	/**
	 * Records, for one product, when its expiring and expired notifications were raised; equality
	 * covers all three fields.
	 */
	public static class MpExpireNotifInfo extends ApiBase$ApiParcelable
	{
		public final MpProductId mpProductId;
		public final long timestampExpiringNotified;
		public final long timestampExpiredNotified;
		
		public MpExpireNotifInfo(MpProductId mpProductId, long timestampExpiringNotified, long timestampExpiredNotified)
		{
			this.mpProductId = mpProductId;
			this.timestampExpiringNotified = timestampExpiringNotified;
			this.timestampExpiredNotified = timestampExpiredNotified;
		}
		
		/**
		 * Reads the same two id layouts as the confirmed-id loop in readObjects: a long up to
		 * version code 191, a named parcelable after that.
		 */
		public MpExpireNotifInfo(ApiDataIO$ApiDataInput data)
		{
			if (data.getDataAppVersionCode() <= 191)
			{
				long mpProductIdLong = data.readLong();
				mpProductId = mpProductIdLong == -2 ? MpProductWholeIk.INSTANCE : new MpProductIdMapPhoneProduct(mpProductIdLong);
			}
			else this.mpProductId = data.readParcelableWithName();
			this.timestampExpiringNotified = data.readLong();
			this.timestampExpiredNotified = data.readLong();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			// Written with its type name to match readParcelableWithName in the constructor above.
			data.writeWithName(mpProductId, flags);
			data.write(timestampExpiringNotified);
			data.write(timestampExpiredNotified);
		}
		
		public static final ApiBase$ApiCreator<MpExpireNotifInfo> CREATOR = new ApiBase$ApiCreator<MpExpireNotifInfo>() {
			@Override
			public MpExpireNotifInfo[] newArray(int size)
			{
				return new MpExpireNotifInfo[size];
			}
			
			@Override
			public MpExpireNotifInfo create(ApiDataIO$ApiDataInput data)
			{
				return new MpExpireNotifInfo(data);
			}
		};
		
		/**
		 * Combines the id hash with the folded 64-bit timestamps; setMpExpireNotifInfos relies on
		 * equals to decide whether anything changed.
		 */
		@Override
		public int hashCode()
		{
			int hash = 17;
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(mpProductId);
			hash = hash * 29 + (int)(timestampExpiringNotified ^ (timestampExpiringNotified >>> 32));
			hash = hash * 29 + (int)(timestampExpiredNotified ^ (timestampExpiredNotified >>> 32));
			return hash;
		}
		
		@Override
		public boolean equals(Object obj)
		{
			if (obj == this) return true;
			if (!(obj instanceof MpExpireNotifInfo)) return false;
			MpExpireNotifInfo rhs = (MpExpireNotifInfo)obj;
			return EqualsUtils.equalsCheckNull(mpProductId, rhs.mpProductId) &&
					timestampExpiringNotified == rhs.timestampExpiringNotified &&
					timestampExpiredNotified == rhs.timestampExpiredNotified;
		}
	};
	/**
	 * Confirmations are kept only for products that still have an info; setMpExpireNotifInfos
	 * removes the rest.
	 */
	private final HashMap<MpProductId, MpExpireNotifInfo> mpExpireNotifInfos = new HashMap<MpProductId, MpExpireNotifInfo>();
	private final HashSet<MpProductId> confirmedMpExpiredNotifs = new HashSet<MpProductId>();
	/**
	 * Returns a fresh list, so callers may modify it without touching the stored map.
	 */
	public synchronized ArrayList<MpExpireNotifInfo> generateMpExpiredNotifInfos()
	{
		return new ArrayList<MpExpireNotifInfo>(mpExpireNotifInfos.values());
	}
	public synchronized MpExpireNotifInfo getMpExpireNotifInfo(MpProductId mpProductId)
	{
		return mpExpireNotifInfos.get(mpProductId);
	}
	public synchronized boolean getMpExpireNotifInfoConfirmed(MpProductId mpProductId)
	{
		return confirmedMpExpiredNotifs.contains(mpProductId);
	}
	/**
	 * Counts products that have an info but no confirmation. For example, three infos with one
	 * confirmed gives 2.
	 */
	public synchronized int getUnconfirmedMpExpireNotifCount()
	{
		int ret = 0;
		for (MpProductId mpProductIdx : mpExpireNotifInfos.keySet())
		{
			if (!confirmedMpExpiredNotifs.contains(mpProductIdx)) ++ret;
		}
		return ret;
	}
	
	private IpwsBuyProcess$IpwsPriceRequest priceRequest = IpwsBuyProcess$IpwsPriceRequest.DEFAULT;
	public synchronized IpwsBuyProcess$IpwsPriceRequest getPriceRequest()
	{
		return priceRequest;
	}
	
	private ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> lastPassengersPaymentStart;
	public synchronized ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> getLastPassengersPaymentStart()
	{
		return lastPassengersPaymentStart;
	}
	
	private int fjExtParamsCarrier = 2;
	public synchronized int getFjExtParamsCarrier()
	{
		return fjExtParamsCarrier;
	}
	
	private long lastTimeCustSatisNotifDisabledOrNotified = 0;
	public synchronized long getLastTimeCustSatisNotifDisabledOrNotified()
	{
		return lastTimeCustSatisNotifDisabledOrNotified;
	}
	
	private MapPhoneTasks$MpIkInfo oik2VikInfo;
	public synchronized MapPhoneTasks$MpIkInfo getOik2VikCachedInfo()
	{		
		return oik2VikInfo;
	}
	
	private CdBikeClasses$CdBikeContact cdBikeContact;
	public synchronized CdBikeClasses$CdBikeContact getCdBikeContact()
	{		
		return cdBikeContact;
	}
	
	/**
	 * Held only in memory and never persisted: the time it was stored plus the cart id, valid for
	 * a few seconds.
	 */
	private CommonClasses$Couple<DateTime, String> lastConfirmationCartId;
	
	
	/**
	 * Compares emails, treating no login as "". A change of user, including a first login or a
	 * logout, notifies the tickets store and drops all per-account data.
	 */
	public synchronized void setNewLoginInfo(LoginInfo newLoginInfo)
	{
		String oldEmail = loginInfo != null ? loginInfo.getEmail() : "";
		String newEmail = newLoginInfo != null ? newLoginInfo.getEmail() : "";

		if (!EqualsUtils.equalsCheckNull(oldEmail, newEmail))
		{
			gct.getTicketsDb().processTicketsAfterLogout();
			userAccountDataInfo = null;
			avatarFileIdent = null;
			ikList = null;
            // Sets the 0x20 bit read by getIkMustSyncState, leaving bits 0x40 and 0x80 as they
            // were.
            usageFlags |= 0x20;
			createAccountInfo = null;
			agreementInfo = IpwsSessionAndLogin$IpwsUserAccountAgreementInfo.DEFAULT;
			lastTimeAgreementDialogShown = 0;
			agreementInfoInvalidated = false;
			// Logging in records the current time, while logging out stores 0.
			lastTimeNewLogin = newLoginInfo != null ? System.currentTimeMillis() : 0;
			mpExpireNotifInfos.clear();
		}		
		
		// The profile is reset only when going from logged in to logged out, not when switching
		// directly between two accounts.
		if (loginInfo != null && newLoginInfo == null)
		{
			// logout
			userProfileInfo = UserProfileInfo.DEFAULT;
		}

		loginInfo = newLoginInfo;
		// Stores, writes, broadcasts and refreshes the widget on every call, even when the login
		// info is unchanged.
		flushAsync();
		OnLoginInfoChangedReceiver.sendBroadcast(context);
		IkAppWidgetProvider.refreshGui(context);
	}
	
	// Vraci false, pokud se mezitim zmenil prihlaseny uzivatel (jiny e-mail)
	public synchronized boolean updateLoginInfoIfCan(LoginInfo newLoginInfo)
	{
		// Returns false with nothing changed if the email differs, including login versus logout,
		// so a late response for an old account cannot overwrite the current one.
		String oldEmail = loginInfo != null ? loginInfo.getEmail() : "";
		String newEmail = newLoginInfo != null ? newLoginInfo.getEmail() : "";
		if (!EqualsUtils.equalsCheckNull(oldEmail, newEmail)) return false;
		
		if (loginInfo != null && newLoginInfo != null)
		{
			// When the first and last name reported by the server differ, the cached profile is
			// discarded.
			if (!loginInfo.getInfo().generateFirstAndLastName().equals(newLoginInfo.getInfo().generateFirstAndLastName()))
			{
				// zmenilo se jmeno
				userProfileInfo = UserProfileInfo.DEFAULT;
			}
		}

		// Always writes and broadcasts on success; unlike setNewLoginInfo, it does not refresh the
		// widget.
		loginInfo = newLoginInfo;
		flushAsync();
		OnLoginInfoChangedReceiver.sendBroadcast(context);
		return true;
	}
	
	// Vraci false, pokud se mezitim zmenil prihlaseny uzivatel (jiny e-mail)
	public synchronized boolean setUserProfileInfoIfCan(UserProfileInfo newUserProfileInfo, String login)
	{
		// The caller passes the login the data was fetched for. While logged out the stored email
		// counts as "", so only a "" login succeeds.
		String oldEmail = loginInfo != null ? loginInfo.getEmail() : "";
		if (!EqualsUtils.equalsCheckNull(oldEmail, login)) return false;

		// Writes only when the profile differs by equals, yet still returns true.
		if (!EqualsUtils.equalsCheckNull(userProfileInfo, newUserProfileInfo))
		{
			userProfileInfo = newUserProfileInfo;
			flushAsync();
		}
		
		return true;
	}
	
	// Vraci false, pokud se mezitim zmenil prihlaseny uzivatel (jiny e-mail)
	public synchronized boolean setUserAccountDataInfoIfCan(IpwsBuyProcess$IpwsUserAccountDataInfo newUserSmartCardEx, String login)
	{
		// Same email guard as setUserProfileInfoIfCan; newUserSmartCardEx replaces the whole
		// account data.
		String userEmail = loginInfo != null ? loginInfo.getEmail() : "";
		if (!EqualsUtils.equalsCheckNull(userEmail, login)) return false;

		if (!EqualsUtils.equalsCheckNull(userAccountDataInfo, newUserSmartCardEx))
		{
			userAccountDataInfo = newUserSmartCardEx;
			flushAsync();
		}
		
		return true;
	}

	// Vraci false, pokud se mezitim zmenil prihlaseny uzivatel (jiny e-mail)
	public synchronized boolean setIkListIfCan(IpwsSessionAndLogin$IpwsUserAccountIKList newIkList, String login)
	{
		String userEmail = loginInfo != null ? loginInfo.getEmail() : "";
		if (!EqualsUtils.equalsCheckNull(userEmail, login)) return false;
		
		// A changed list is written and also refreshes the widget.
		if (!EqualsUtils.equalsCheckNull(ikList, newIkList))
		{
			ikList = newIkList;
			flushAsync();
			IkAppWidgetProvider.refreshGui(context);
		}
		
		return true;
	}
	
	/**
	 * Applies a full account refresh under one lock after the same email guard. It records what
	 * changed in flags so it can write once, broadcast only when the login changed and refresh the
	 * widget only when the list changed.
	 */
	public synchronized boolean setUserAccountDetailIfCan(IpwsBuyProcess$IpwsUserAccountDataInfo newAccountDataInfo, LoginInfo newLoginInfo, CmnCommon$FileIdent newAvatarFileIdent, IpwsSessionAndLogin$IpwsUserAccountIKList newIkList, IpwsSessionAndLogin$IpwsUserAccountAgreementInfo newAgreementInfo)
	{
		String userEmail = loginInfo != null ? loginInfo.getEmail() : "";
		String loginEmail = newLoginInfo != null ? newLoginInfo.getEmail() : ""; 
		if (!EqualsUtils.equalsCheckNull(userEmail, loginEmail)) return false;
		
		boolean bChanged = false;
		
		if (!EqualsUtils.equalsCheckNull(userAccountDataInfo, newAccountDataInfo))
		{
			userAccountDataInfo = newAccountDataInfo; 
			bChanged = true;
		}

		boolean bLoginChanged = false;
		if (!EqualsUtils.equalsCheckNull(loginInfo, newLoginInfo))
		{
			String oldEmail = loginInfo != null ? loginInfo.getEmail() : "";
			String newEmail = newLoginInfo != null ? newLoginInfo.getEmail() : "";
			if (!EqualsUtils.equalsCheckNull(oldEmail, newEmail))
			{
				gct.getTicketsDb().processTicketsAfterLogout();
			}

			// A logout resets the profile; a changed first and last name does the same.
			if (loginInfo != null && newLoginInfo == null)
			{
				// logout
				userProfileInfo = UserProfileInfo.DEFAULT;
			}
			else if (loginInfo != null && newLoginInfo != null)
			{
				if (!loginInfo.getInfo().generateFirstAndLastName().equals(newLoginInfo.getInfo().generateFirstAndLastName()))
				{
					// zmenilo se jmeno
					userProfileInfo = UserProfileInfo.DEFAULT;
				}
			}
			loginInfo = newLoginInfo;
			// Any login change also drops pending account-creation info and sets the 0x20 sync
			// bit.
			createAccountInfo = null;
            usageFlags |= 0x20;

			bLoginChanged = true;
			bChanged = true;
		}

		// A null avatar keeps the stored one. A new avatar is stored and passed to the files
		// store's trimDb together with the type set {3, 4}.
		if (newAvatarFileIdent != null && !EqualsUtils.equalsCheckNull(avatarFileIdent, newAvatarFileIdent)) 
		{
			avatarFileIdent = newAvatarFileIdent;
			
			HashSet<CmnCommon$FileIdent> fileSet = new HashSet<CmnCommon$FileIdent>();
			fileSet.add(newAvatarFileIdent);
			HashSet<Integer> typeSet = new HashSet<Integer>();
			typeSet.add(4);
			typeSet.add(3);
			gct.getFilesDb().trimDb(fileSet, typeSet);

			bChanged = true;
		}

		boolean bIkGuiChanged = false;
		if (!EqualsUtils.equalsCheckNull(ikList, newIkList)) 
		{
			ikList = newIkList;
			bIkGuiChanged = true;
			bChanged = true;
		} 
		
		// A null agreement is stored as DEFAULT, so agreementInfo is never null.
		if (newAgreementInfo == null) newAgreementInfo = IpwsSessionAndLogin$IpwsUserAccountAgreementInfo.DEFAULT;
		if (!EqualsUtils.equalsCheckNull(agreementInfo, newAgreementInfo))
		{
			agreementInfo = newAgreementInfo;
			bChanged = true;
		}
		// A successful refresh always clears the invalidated flag.
		if (agreementInfoInvalidated)
		{
			agreementInfoInvalidated = false;
			bChanged = true;
		}
		
		// Notifications go out only after all fields are updated, so listeners see the complete
		// new state.
		if (bChanged) flushAsync();
		if (bLoginChanged) OnLoginInfoChangedReceiver.sendBroadcast(context);
		if (bIkGuiChanged) IkAppWidgetProvider.refreshGui(context);		
		return true;
	}
	
	public synchronized void setTutorialFinished(boolean bTutorialFinished)
	{
		if (tutorialFinished != bTutorialFinished)
		{
			tutorialFinished = bTutorialFinished;
			flushAsync();
		}
	}

	/**
	 * Writes and broadcasts when either the token or the running app version code differs from
	 * what is stored, so an unchanged token is re-stamped after an app update.
	 */
	public synchronized void setFirebaseTokenRegisteredAtIpws(String newFirebaseTokenRegisteredAtIpws)
	{
		int appVersion = AppUtils.getAppVersionCodeRaw();
		if (!EqualsUtils.equalsCheckNull(firebaseTokenRegisteredAtIpws, newFirebaseTokenRegisteredAtIpws) || 
				firebaseTokenRegistrationAppVersion != appVersion)
		{
			firebaseTokenRegisteredAtIpws = newFirebaseTokenRegisteredAtIpws;
			firebaseTokenRegistrationAppVersion = appVersion;
			flushAsync();

			OnFirebaseTokenRegisteredAtIpwsChangedReceiver.sendBroadcast(context);
		}
	}

	public synchronized void setSessionId(String newSessionId)
	{
		if (!EqualsUtils.equalsCheckNull(sessionId, newSessionId))
		{
			sessionId = newSessionId;
			flushAsync();
		}
	}

	public synchronized void addTrainExceptionUpdateSeen(String trainExUpdateKey, DateTime trainExceptionUpdateTimestamp)
	{
		final DateTime timestampMillis = trainExceptionUpdatesSeen.get(trainExUpdateKey);
		// When the key is absent, Joda's isEqual(null) compares with the current instant, so the
		// timestamp is almost always added. The map is copied and replaced, not modified.
		if (!trainExceptionUpdateTimestamp.isEqual(timestampMillis))
		{
			HashMap<String, DateTime> trainExceptionUpdatesSeenNew = new HashMap<String, DateTime>(trainExceptionUpdatesSeen); 
			trainExceptionUpdatesSeenNew.put(trainExUpdateKey, trainExceptionUpdateTimestamp);
			trainExceptionUpdatesSeen = ImmutableMap.copyOf(trainExceptionUpdatesSeenNew);
			flushAsync();
		}
	}

	/**
	 * Returns true only on a change; a change also clears the coach image cache in the schema
	 * store.
	 */
	public synchronized boolean setKmenDataGen(String newKmenDataGen)
	{
		if (!EqualsUtils.equalsCheckNull(kmenDataGen, newKmenDataGen))
		{
			kmenDataGen = newKmenDataGen;
            flushAsync();

            // smazani cache obrazku vozu
            gct.getBpSchemaDb().clearCoachImages();
			return true;
		}
		else return false;
	}
	
	public synchronized void setAcUserForbidLocation(boolean newVal)
	{
		// Each flag setter computes the new int first and writes only if the bit actually flipped.
		// For example, usageFlags 0x11 with false gives 0x10 and one write.
		int usageFlagsNew = newVal ? (usageFlags | 1) : (usageFlags & ~1);
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}
	public synchronized void setCheckTicketHistory(boolean newVal)
	{
		int usageFlagsNew = newVal ? (usageFlags | 0x10) : (usageFlags & ~0x10);
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}
	/**
	 * With true this sets 0x20 but leaves 0x40 and 0x80 as they were; with false it clears all
	 * three bits.
	 */
	public synchronized void setIkMustSyncState(boolean newVal)
	{
		setIkMustSyncState(newVal, false, false);
	}
	public synchronized void setIkMustSyncState(boolean newVal, boolean isIkCanShowOnSyncFail, boolean isIkSyncStateInAnyActivity)
	{
		// For example, usageFlags 0x40 with (true, false, true) gives 0xE0, and with false gives
		// 0.
		int usageFlagsNew = newVal ? (usageFlags | 0x20 | (isIkCanShowOnSyncFail ? 0x40 : 0) | (isIkSyncStateInAnyActivity ? 0x80 : 0)) : (usageFlags & ~(0x20 | 0x40 | 0x80));
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}
	
	public synchronized void setMustSendFirebaseToken(boolean newVal)
	{
		int usageFlagsNew = newVal ? (usageFlags | 0x100) : (usageFlags & ~0x100);
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}
	
	public synchronized void setTrimCdBikeImgs(boolean newVal)
	{
		int usageFlagsNew = newVal ? (usageFlags | 0x800) : (usageFlags & ~0x800);
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}
	
	public synchronized void setFirstOpen(boolean newVal)
	{
		int usageFlagsNew = newVal ? (usageFlags | 0x1000) : (usageFlags & ~0x1000);
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}
	
	public synchronized void setOverrideTicketScreenshotsBan(boolean newVal)
	{
		int usageFlagsNew = newVal ? (usageFlags | 0x2000) : (usageFlags & ~0x2000);
		if (usageFlagsNew != usageFlags)
		{
			usageFlags = usageFlagsNew;
			flushAsync();
		}
	}

    public synchronized void setRatingPanelShownTimestamp(long newVal) {
        if (ratingPanelShownTimestamp != newVal)
        {
            ratingPanelShownTimestamp = newVal;
            flushAsync();
        }
    }
	
	/**
	 * Unlike the other setters, this writes on every call because CreateAccountInfo does not
	 * override equals.
	 */
	public synchronized void setCreateAccountInfo(CreateAccountInfo newCreateAccountInfo)
	{
		createAccountInfo = newCreateAccountInfo;
		flushAsync();
	}
	public synchronized void setLastTimeAccountAndIkSyncStarted(long newLastTimeAccountAndIkSyncStarted)
	{
		if (lastTimeAccountAndIkSyncStarted != newLastTimeAccountAndIkSyncStarted)
		{
			lastTimeAccountAndIkSyncStarted = newLastTimeAccountAndIkSyncStarted;
			flushAsync();
		}
	}
	public synchronized void setCdCreditEncryptedPin(CdCreditEncryptedPin newCdCreditEncryptedPin)
	{
		if (!EqualsUtils.equalsCheckNull(cdCreditEncryptedPin, newCdCreditEncryptedPin))
		{
			cdCreditEncryptedPin = newCdCreditEncryptedPin;
			flushAsync();
		}
	}
	
	/**
	 * Resets the session and the cached server info so the next getIpwsServerInfo uses the new
	 * choice. Types from 100 upward index the lists given here, and the write is synchronous.
	 */
	public synchronized void setupCustomServers(ImmutableList newCustomIpwsServers, int newIpwsServerType, ImmutableList newCustomMpServers, int newMpServerType)
	{
		customIpwsServers = newCustomIpwsServers;
		ipwsServerType = newIpwsServerType;
		customMpServers = newCustomMpServers;
		mpServerType = newMpServerType;
		sessionId = null;
		ipwsServerInfo = null;
		FileUtils.writeObjsToFile(context, info);
	}

	public synchronized void setLastTimeAgreementDialogShown(long newLastTimeAgreementDialogShown)
	{
		if (lastTimeAgreementDialogShown != newLastTimeAgreementDialogShown)
		{
			lastTimeAgreementDialogShown = newLastTimeAgreementDialogShown;
			flushAsync();
		}
	}
	public synchronized void setAgreementInfoInvalidated(boolean newAgreementInfoInvalidated)
	{
		if (agreementInfoInvalidated != newAgreementInfoInvalidated)
		{
			agreementInfoInvalidated = newAgreementInfoInvalidated;
			flushAsync();
		}
	}
	public synchronized void setLastPaymentMethod(int newLastPaymentMethod)
	{
		if (lastPaymentMethod != newLastPaymentMethod)
		{
			lastPaymentMethod = newLastPaymentMethod;
			flushAsync();
		}
	}
	
	/**
	 * Replaces the whole map when the size differs or any info differs by equals from the one
	 * stored for its product. The same infos in another order cause no write.
	 */
	public synchronized void setMpExpireNotifInfos(Collection<MpExpireNotifInfo> newMpExpireNotifInfos)
	{
		boolean changed = false; 
		if (mpExpireNotifInfos.size() != newMpExpireNotifInfos.size()) changed = true;
		else
		{
			for (MpExpireNotifInfo mpExpireNotifInfo : newMpExpireNotifInfos)
			{
				if (!EqualsUtils.equalsCheckNull(mpExpireNotifInfo, mpExpireNotifInfos.get(mpExpireNotifInfo.mpProductId)))
				{
					changed = true;
					break;
				}
			}
		}
		if (changed)
		{
			mpExpireNotifInfos.clear();
			for (MpExpireNotifInfo mpExpireNotifInfo : newMpExpireNotifInfos)
				mpExpireNotifInfos.put(mpExpireNotifInfo.mpProductId, mpExpireNotifInfo);
			
			// zrusim uz nepotrebna potvrzeni
			Iterator<MpProductId> itr;
			// Confirmations for products that no longer have an info are dropped, so a product
			// that comes back starts unconfirmed.
			for (itr = confirmedMpExpiredNotifs.iterator(); itr.hasNext();)
			{
				MpProductId mpProductIdx = itr.next();
				if (!mpExpireNotifInfos.containsKey(mpProductIdx)) itr.remove();
			}
			
			flushAsync();
		}
	}
	/**
	 * Acts only for products that currently have an info, and only when the confirmed state
	 * actually flips.
	 */
	public synchronized void setMpExpireNotifInfoConfirmed(MpProductId mpProductId, boolean newConfirmedMpExpiredNotif)
	{
		if (mpExpireNotifInfos.get(mpProductId) != null && confirmedMpExpiredNotifs.contains(mpProductId) != newConfirmedMpExpiredNotif)
		{
			if (newConfirmedMpExpiredNotif) confirmedMpExpiredNotifs.add(mpProductId);
			else confirmedMpExpiredNotifs.remove(mpProductId);
			flushAsync();
		}
	}
	
	public synchronized void setPriceRequest(IpwsBuyProcess$IpwsPriceRequest newPriceRequest)
	{
		if (!EqualsUtils.equalsCheckNull(priceRequest, newPriceRequest))
		{
			priceRequest = newPriceRequest;
			flushAsync();
		}
	}
	
	public synchronized void setLastPassengersPaymentStart(ImmutableList<IpwsBuyProcess$IpwsPriceRequestPassenger> newPassengersPayment)
	{
		// Compares item by item, so an equal but distinct list causes no write; null is also a
		// valid value.
		if (!EqualsUtils.itemsEqual(lastPassengersPaymentStart, newPassengersPayment))
		{
			lastPassengersPaymentStart = newPassengersPayment;
			flushAsync();
		}
	}
	
	public synchronized void setFjExtParamsCarrier(int newCarrier)
	{
		if (fjExtParamsCarrier != newCarrier)
		{
			fjExtParamsCarrier = newCarrier;
			flushAsync();
		}
	}
	
	public synchronized void setLastTimeCustSatisNotifDisabledOrNotified(long newValue)
	{
		if (lastTimeCustSatisNotifDisabledOrNotified != newValue)
		{
			lastTimeCustSatisNotifDisabledOrNotified = newValue;
			flushAsync();
		}
	}

	public synchronized void setOik2VikCachedInfo(MapPhoneTasks$MpIkInfo newOik2VikInfo)
	{
		if (!EqualsUtils.equalsCheckNull(oik2VikInfo, newOik2VikInfo))
		{
			oik2VikInfo = newOik2VikInfo;
			flushAsync();
		}
	}

	public synchronized void setCdBikeContact(CdBikeClasses$CdBikeContact newCdBikeContact)
	{
		if (!EqualsUtils.equalsCheckNull(cdBikeContact, newCdBikeContact))
		{
			cdBikeContact = newCdBikeContact;
			flushAsync();
		}
	}

	public synchronized void setConfirmationCartId(String cartId)
	{
		// Drops an expired id first. A null or empty cartId then leaves any still-valid id in
		// place rather than clearing it.
		clearLastConfirmationCartIdIfExpired();
		
		if (!TextUtils.isEmpty(cartId)) lastConfirmationCartId = new CommonClasses$Couple<DateTime, String>(DateTime.now(), cartId);
	}
	
	/**
	 * Hands out the stored id at most once and only while it is valid; afterwards it returns null.
	 */
	public synchronized String popConfirmationCartId()
	{
		clearLastConfirmationCartIdIfExpired();
		if (lastConfirmationCartId != null)
		{
			String ret = lastConfirmationCartId.getSecond();
			lastConfirmationCartId = null;
			return ret;
		}
		else return null;
	}
	
	private void clearLastConfirmationCartIdIfExpired()
	{
		if (lastConfirmationCartId != null)
		{
			// ulozene ID plati 5 s od ulozeni
			if (Math.abs((new org.joda.time.Duration(lastConfirmationCartId.getFirst(), DateTime.now())).getStandardSeconds()) > 5) lastConfirmationCartId = null;
		}
	}
	
	public Object getLock()
	{
		// Also called from the field initializer of info before the constructor body runs;
		// returning this is what makes the file helper and the synchronized methods share a lock.
		return this;
	}
	
	/**
	 * Holds the email and password the user signed in with plus the server's login info; equals
	 * over all three decides in setUserAccountDetailIfCan whether the login changed.
	 */
	public static class LoginInfo extends ApiBase$ApiParcelable
	{
		private final String email;
		private final String password;
		private final IpwsSessionAndLogin$IpwsLoginInfo info;

		public LoginInfo(String email, String password, IpwsSessionAndLogin$IpwsLoginInfo info)
		{
			this.email = email;
			this.password = password;
			this.info = info;
		}

		public LoginInfo(ApiDataIO$ApiDataInput data)
		{
			email = data.readString();
			password = data.readString();
			info = data.readObject(IpwsSessionAndLogin$IpwsLoginInfo.CREATOR);
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			data.write(email);
			data.write(password);
			data.write(info, flags);
		}

		public String getEmail()
		{
			return email;
		}

		public String getPassword()
		{
			return password;
		}

		public IpwsSessionAndLogin$IpwsLoginInfo getInfo()
		{
			return info;
		}

		public static final ApiBase$ApiCreator<LoginInfo> CREATOR = new ApiBase$ApiCreator<LoginInfo>() {
			@Override
			public LoginInfo[] newArray(int size)
			{
				return new LoginInfo[size];
			}

			@Override
			public LoginInfo create(ApiDataIO$ApiDataInput src)
			{
				return new LoginInfo(src);
			}
		};

		@Override
		public int hashCode()
		{
			int hash = 17;
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(email);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(password);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(info);
			return hash;
		}   

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this) return true;
			if (!(obj instanceof LoginInfo)) return false;
			LoginInfo rhs = (LoginInfo)obj;
			return EqualsUtils.equalsCheckNull(email, rhs.email) &&
					EqualsUtils.equalsCheckNull(password, rhs.password) &&
					EqualsUtils.equalsCheckNull(info, rhs.info);
		}  
	}
	
	public static class UserProfileInfo extends ApiBase$ApiParcelable
	{
		private final String fullName;
		private final String email;
		private final String incardNumber;
		private final DateMidnight dateOfBirth;
		private final boolean ipwsGetUserProfileCalled;
		private final int cardType;
		private final String businessIncardNumber;
		private final String businessName;
		private final String phoneNumber;
		private final String ticketTransCode;

		public UserProfileInfo(String fullName, String email, String incardNumber, DateMidnight dateOfBirth, boolean ipwsGetUserProfileCalled, 
				int cardType, String businessIncardNumber, String businessName, String phoneNumber, String ticketTransCode)
		{
			this.fullName = fullName;
			this.email = email;
			this.incardNumber = incardNumber;
			this.dateOfBirth = dateOfBirth;
			this.ipwsGetUserProfileCalled = ipwsGetUserProfileCalled;
			this.cardType = cardType;
			this.businessIncardNumber = businessIncardNumber;
			this.businessName = businessName;
			this.phoneNumber = phoneNumber;
			this.ticketTransCode = ticketTransCode;
		}

		/**
		 * Fields follow the saved order, with versions deciding presence: an extra string after
		 * the birth date up to version code 44, no card type before 37, no business card number up
		 * to 206, no business name up to 89, an extra string from 169 to 191, no phone number up
		 * to 182 and no transaction code up to 191.
		 */
		public UserProfileInfo(ApiDataIO$ApiDataInput data)
		{
			fullName = data.readString();
			email = data.readString();
			incardNumber = data.readString();
			dateOfBirth = data.readDateMidnight();
			if (data.getDataAppVersionCode() <= 44) data.readString();
			ipwsGetUserProfileCalled = data.readBoolean();
			if (data.getDataAppVersionCode() < 37) cardType = 0;
			else cardType = data.readInt();
			businessIncardNumber = data.getDataAppVersionCode() <= 206 ? "" : data.readString();
			businessName = data.getDataAppVersionCode() <= 89 ? "" : data.readString();
			if (data.getDataAppVersionCode() > 168 && data.getDataAppVersionCode() <= 191) data.readString();
			phoneNumber = data.getDataAppVersionCode() <= 182 ? "" : data.readString();
			ticketTransCode = data.getDataAppVersionCode() <= 191 ? "" : data.readString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			data.write(fullName);
			data.write(email);
			data.write(incardNumber);
			data.write(dateOfBirth);
			data.write(ipwsGetUserProfileCalled);
			data.write(cardType);
			data.write(businessIncardNumber);
			data.write(businessName);
			data.write(phoneNumber);
			data.write(ticketTransCode);
		}

		public String getFullName()
		{
			return fullName;
		}

		public String getEmail()
		{
			return email;
		}

		public String getIncardNumber()
		{
			return incardNumber;
		}

		public DateMidnight getDateOfBirth()
		{
			return dateOfBirth;
		}

		public boolean getIpwsGetUserProfileCalled()
		{
			return ipwsGetUserProfileCalled; 
		}
		
		public int getCardType()
		{
			return cardType;
		}

		public String getBusinessIncardNumber()
		{
			return businessIncardNumber;
		}
		
		public String getBusinessName()
		{
			return businessName;
		}
		
		public String getPhoneNumber()
		{
			return phoneNumber;
		}
		
		public String getTicketTransCode()
		{
			return ticketTransCode;
		}
		
		/**
		 * Empty strings and the minimum date. Logout and a name change reset to this, and
		 * setDefaults starts from it.
		 */
		public static final UserProfileInfo DEFAULT = new UserProfileInfo("", "", "", 
				TimeAndDistanceUtils.MIN_VALUE_DATE_MIDNIGHT_UTC, false, 0, "", "", "", "");
		
		public static final ApiBase$ApiCreator<UserProfileInfo> CREATOR = new ApiBase$ApiCreator<UserProfileInfo>() {
			@Override
			public UserProfileInfo[] newArray(int size)
			{
				return new UserProfileInfo[size];
			}

			@Override
			public UserProfileInfo create(ApiDataIO$ApiDataInput src)
			{
				return new UserProfileInfo(src);
			}
		};

		@Override
		public int hashCode()
		{
			int hash = 17;
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(fullName);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(email);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(incardNumber);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(dateOfBirth);
			hash = hash * 29 + (ipwsGetUserProfileCalled ? 1 : 0);
			hash = hash * 29 + cardType;
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(businessIncardNumber);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(businessName);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(phoneNumber);
			hash = hash * 29 + EqualsUtils.hashCodeCheckNull(ticketTransCode);
			return hash;
		}   

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this) return true;
			if (!(obj instanceof UserProfileInfo)) return false;
			UserProfileInfo rhs = (UserProfileInfo)obj;
			return EqualsUtils.equalsCheckNull(fullName, rhs.fullName) &&
					EqualsUtils.equalsCheckNull(email, rhs.email) && 
					EqualsUtils.equalsCheckNull(incardNumber, rhs.incardNumber) &&
					EqualsUtils.equalsCheckNull(dateOfBirth, rhs.dateOfBirth) &&
					ipwsGetUserProfileCalled == rhs.ipwsGetUserProfileCalled &&
					cardType == rhs.cardType &&
					EqualsUtils.equalsCheckNull(businessIncardNumber, rhs.businessIncardNumber) &&
					EqualsUtils.equalsCheckNull(businessName, rhs.businessName) &&
					EqualsUtils.equalsCheckNull(phoneNumber, rhs.phoneNumber) &&
					EqualsUtils.equalsCheckNull(ticketTransCode, rhs.ticketTransCode);
		}  
	}
	
	/**
	 * Does not override equals or hashCode, so two instances compare by identity.
	 */
	public static class CreateAccountInfo extends ApiBase$ApiParcelable
	{
		public final String firstName;
		public final String lastName;
		public final String email;
		public final DateTime dateTimeCreated;
		
		public CreateAccountInfo(String firstName, String lastName, String email, DateTime dateTimeCreated)
		{
			this.firstName = firstName;
			this.lastName = lastName;
			this.email = email;
			this.dateTimeCreated = dateTimeCreated;
		}
		
		public CreateAccountInfo(ApiDataIO$ApiDataInput data)
		{
			firstName = data.readString();
			lastName = data.readString();
			email = data.readString();
			dateTimeCreated = data.readDateTime();
		}
		
		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			data.write(firstName);
			data.write(lastName);
			data.write(email);
			data.write(dateTimeCreated);
		}

		public static final ApiBase$ApiCreator<CreateAccountInfo> CREATOR = new ApiBase$ApiCreator<CreateAccountInfo>() {
			@Override
			public CreateAccountInfo[] newArray(int size)
			{
				return new CreateAccountInfo[size];
			}

			@Override
			public CreateAccountInfo create(ApiDataIO$ApiDataInput src)
			{
				return new CreateAccountInfo(src);
			}
		};
	}
	

	/**
	 * Arrays are compared and hashed by content. The hash is cached, and a computed value equal to
	 * the "not yet computed" sentinel is replaced so that it is not recomputed on every call.
	 */
	public static class CdCreditEncryptedPin extends ApiBase$ApiParcelable
	{
		private int _hash = EqualsUtils.HASHCODE_INVALID;
		public final byte[] encryptedPin;
		public final byte[] iv;

		public CdCreditEncryptedPin(byte[] encryptedPin, byte[] iv)
		{
			this.encryptedPin = encryptedPin;
			this.iv = iv;
		}

		public CdCreditEncryptedPin(ApiDataIO$ApiDataInput data)
		{
			encryptedPin = data.readBytes();
			iv = data.readBytes();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			data.write(encryptedPin);
			data.write(iv);
		}

		public static final ApiBase$ApiCreator<CdCreditEncryptedPin> CREATOR = new ApiBase$ApiCreator<CdCreditEncryptedPin>() {
			@Override
			public CdCreditEncryptedPin[] newArray(int size)
			{
				return new CdCreditEncryptedPin[size];
			}

			@Override
			public CdCreditEncryptedPin create(ApiDataIO$ApiDataInput src)
			{
				return new CdCreditEncryptedPin(src);
			}
		};

		@Override
		public int hashCode()
		{
			if (_hash == EqualsUtils.HASHCODE_INVALID)
			{
				int hash = 17;
				hash = hash * 29 + EqualsUtils.itemsHashCode(encryptedPin);
				hash = hash * 29 + EqualsUtils.itemsHashCode(iv);
				// Swapping in HASHCODE_INVALID_REPLACEMENT keeps _hash from staying equal to the
				// sentinel, which would force a recomputation on each call.
				_hash = hash == EqualsUtils.HASHCODE_INVALID ? EqualsUtils.HASHCODE_INVALID_REPLACEMENT : hash;
			}
			return _hash;
		}   

		@Override
		public boolean equals(Object obj)
		{
			if (obj == this) return true;
			if (!(obj instanceof CdCreditEncryptedPin)) return false;
			CdCreditEncryptedPin rhs = (CdCreditEncryptedPin)obj;
			return EqualsUtils.itemsEqual(encryptedPin, rhs.encryptedPin) &&
					EqualsUtils.itemsEqual(iv, rhs.iv);
		}  
	}
	
	/**
	 * A user-entered server; getIpwsServerInfo and getMpServerUrl select it by server type minus
	 * 100 from the matching list.
	 */
	public static class CustomServerUrl extends ApiBase$ApiParcelable
	{
		public final String title;
		public final String url;
		
		public CustomServerUrl(String title, String url)
		{
			this.title = title; 
			this.url = url; 
		}

		public CustomServerUrl(ApiDataIO$ApiDataInput data)
		{
			title = data.readString();
			url = data.readString();
		}

		@Override
		public void save(ApiDataIO$ApiDataOutput data, int flags)
		{
			data.write(title);
			data.write(url);
		}

		public static final ApiBase$ApiCreator<CustomServerUrl> CREATOR = new ApiBase$ApiCreator<CustomServerUrl>() {
			@Override
			public CustomServerUrl[] newArray(int size)
			{
				return new CustomServerUrl[size];
			}

			@Override
			public CustomServerUrl create(ApiDataIO$ApiDataInput src)
			{
				return new CustomServerUrl(src);
			}
		};
	}
		
	public static abstract class OnLoginInfoChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt
	{
		/**
		 * The action string is derived from the class name, so it differs from the Firebase
		 * receiver's action.
		 */
		private static final String ACTION = OnLoginInfoChangedReceiver.class.getName() + ".ACTION";    	

		protected OnLoginInfoChangedReceiver() { super(ACTION); }
		
		/**
		 * Called by setNewLoginInfo, by updateLoginInfoIfCan and, when the login changed, by
		 * setUserAccountDetailIfCan.
		 */
		public static void sendBroadcast(Context context)
		{
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION));
		}
	}
	
	public static abstract class OnFirebaseTokenRegisteredAtIpwsChangedReceiver extends BaseBroadcastReceivers$BaseLocalReceiverProt
	{
		private static final String ACTION = OnFirebaseTokenRegisteredAtIpwsChangedReceiver.class.getName() + ".ACTION";    	

		public OnFirebaseTokenRegisteredAtIpwsChangedReceiver()
		{
			super(ACTION);
		}

		/**
		 * After a successful registration it can invoke the callback at once, so a listener
		 * handles the current state without waiting for the next change.
		 */
		public boolean register(Context context, boolean bSendOnRegistered)
		{
			boolean ret = super.register(context);
			if (ret)
			{
				if (bSendOnRegistered)
				{
					onFirebaseTokenRegisteredAtIpwsChanged();
				}
			}
			return ret;
		}

		public static void sendBroadcast(Context context)
		{
			BaseBroadcastReceivers$BaseLocalReceiverProt.sendBroadcast(context, new Intent(ACTION));
		}

		@Override
		public void onReceiveRegistered(Context context, Intent intent)
		{
			// Every received broadcast is routed to the same abstract callback used at
			// registration.
			onFirebaseTokenRegisteredAtIpwsChanged();
		}

		public abstract void onFirebaseTokenRegisteredAtIpwsChanged();
	}
}
