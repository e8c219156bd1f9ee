package cz.solretra.mapphonelib.db;

import android.util.Log;

import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;
import com.orm.query.Condition;
import com.orm.query.Select;
import com.orm.util.NamingHelper;

import cz.solretra.mapphonelib.db.model.Account;
import cz.solretra.mapphonelib.db.model.AccountStatus;
import cz.solretra.mapphonelib.db.model.DeviceIdentification;
import cz.solretra.mapphonelib.db.model.ParkingTicket;
import cz.solretra.mapphonelib.db.model.ProductNew;
import cz.solretra.mapphonelib.db.model.SPZ;
import cz.solretra.mapphonelib.db.model.VISNew;
import cz.solretra.mapphonelib.utils.Bytes;
import cz.solretra.mapphonelib.utils.KeyUtils;

import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Class for interaction with database provided by Sugar ORM.
 */
public class MapPhoneDB {

  /**
   * Returns the device ID from the DB.
   * @return null if there is no device identification, else its device ID
   * @throws IllegalStateException if there are more than one device identifications
   */
  public String getDeviceID() {
    // The table holds at most one DeviceIdentification. No row gives null; two or more rows are
    // treated as corruption and throw.
    List<DeviceIdentification> deviceIdentifications = SugarRecord.listAll(DeviceIdentification.class);
    if (deviceIdentifications.isEmpty()) {
      return null;
    } else if (deviceIdentifications.size() > 1) {
      throw new IllegalStateException("More than one DeviceIdentification in DB!");
    }

    return deviceIdentifications.get(0).deviceId;
  }

  public DeviceIdentification getDeviceIdentificationObject() {
    List<DeviceIdentification> deviceIdentifications = SugarRecord.listAll(DeviceIdentification.class);
    if (deviceIdentifications.isEmpty()) {
      return null;
    } else if (deviceIdentifications.size() > 1) {
      throw new IllegalStateException("More than one DeviceIdentification in DB!");
    }

    return deviceIdentifications.get(0);
  }

  public boolean isLegalNoteAccepted() {
    List<DeviceIdentification> deviceIdentifications = SugarRecord.listAll(DeviceIdentification.class);
    // Having no row yet counts as not accepted instead of throwing.
    if (deviceIdentifications.isEmpty()) {
      return false;
    } else if (deviceIdentifications.size() > 1) {
      throw new IllegalStateException("More than one DeviceIdentification in DB!");
    }

    return deviceIdentifications.get(0).isLegalNoteAccepted;
  }

  public void setLegalNoteAccepted(boolean note) {
    List<DeviceIdentification> deviceIdentifications = SugarRecord.listAll(DeviceIdentification.class);
    // Unlike the getters, this needs exactly one row, so setDeviceID must run first.
    if (deviceIdentifications.isEmpty() || (deviceIdentifications.size() > 1)) {
      throw new IllegalStateException("More than one or no DeviceIdentification in DB!");
    }

    deviceIdentifications.get(0).isLegalNoteAccepted = note;
    deviceIdentifications.get(0).save();
  }

  /**
   * Stores device identification in db. If there is already a DeviceIdentification an IllegalStateException is thrown
   *
   * @param deviceID
   * @throws IllegalStateException if there is already a DeviceIdentification saved in db
   */
  public void setDeviceID(String deviceID) {
    if (!SugarRecord.listAll(DeviceIdentification.class).isEmpty()) {
      throw new IllegalStateException("DeviceIdentification already found in DB!");
    }

    // The row is created with the legal note not accepted; acceptance is recorded later through
    // setLegalNoteAccepted.
    DeviceIdentification id = new DeviceIdentification();
    id.deviceId = deviceID;
    id.isLegalNoteAccepted = false;
    id.save();
  }

  /**
   * Stores a new account in db.
   *
   * @param username
   * @param status
   */
  public void newAccount(String username, AccountStatus status) {
    new Account(username, status, null, null, null, false,
            null, null, null, null)
            .save();
  }

  /**
   * @param username
   * @return account, or null if it does not exists.
   * @throws IllegalStateException if there are two accounts with same username
   */
  public Account getAccount(String username) {
    Select.from(Account.class).list();
    List<Account> a = Select.from(Account.class).where(Condition.prop("user_Name").eq(username)).list();

    // A duplicate username throws rather than returning one of the rows.
    if (a.isEmpty()) {
      return null;
    } else if (a.size() > 1) {
      throw new IllegalStateException("More than one account with the same username!");
    } else {
      return a.get(0);
    }
  }

  /**
   * @param email
   * @return account, or null if it does not exists.
   * @throws IllegalStateException if there are two accounts with same email
   */
  public Account getAccountByEmail(String email) {
    Select.from(Account.class).list();
    List<Account> a = Select.from(Account.class).where(Condition.prop("email").eq(email)).list();

    if (a.isEmpty()) {
      return null;
    } else if (a.size() > 1) {
      throw new IllegalStateException("More than one account with the same username!");
    } else {
      return a.get(0);
    }
  }

  /**
   * Makes account to be default selected. Works as setter.
   * Some account already set, will be overwritten by this one.
   *
   * @param username if username is null, then any account is not default account
   */
  public void setDefaultAccount(String username) {
    if (username == null) {
      unsetDefaultAccount();
      return;
    }

    List<Account> accounts = SugarRecord.listAll(Account.class);
    final List<Account> objectsToSave = new ArrayList<>();
    // Every stored account needs a non-null userName, or equals throws here. If no account
    // matches, every account is cleared and none is left as default.
    for (Account s : accounts) {
      if (s.userName.equals(username)) {
        if (!s.isDefaultSelected) {
          s.isDefaultSelected = true;
          objectsToSave.add(s);
        }
      } else {
        if (s.isDefaultSelected) {
          s.isDefaultSelected = false;
          objectsToSave.add(s);
        }
      }
    }

    // Only changed rows are saved, and in one transaction, so clearing the old default and setting
    // the new one commit together.
    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
      @Override
      public void manipulateInTransaction() {
        for (SugarRecord obj : objectsToSave) obj.save();
      }
    });
  }


  private void unsetDefaultAccount() {
    List<Account> accounts = SugarRecord.listAll(Account.class);
    // This stops at the first default found and saves it alone, so it relies on at most one
    // account being default at a time.
    for (Account s : accounts) {
      if (s.isDefaultSelected) {
        s.isDefaultSelected = false;
        s.save();
        return;
      }
    }
  }


  /**
   * Get all products of a specific account with a valid signature
   *
   * @param account
   * @return valid products
   */
  public List<ProductNew> getProducts(Account account) {
    List<ProductNew> products = new ArrayList<>();
    RSAPublicKey pubKey = KeyUtils.restoreRSAPublicKeyFromString(account.publicKey);

    // Products whose signature fails against the account's stored public key are logged and left
    // out of the result.
    for (ProductNew p : account.getProducts()) {
      if (KeyUtils.verifySignature(p.signedData, 0, p.signedData.length, p.signature, 0, p.signature.length, pubKey)) {
        products.add(p);
      } else {
        Log.e("MapPhone", "Invalid tandem signature for product " + Bytes.toHexString(p.signedData) + " and signature " + Bytes.toHexString(p.signature));
      }
    }
    return products;
  }

  /**
   * Get the five most recently added SPZ.
   *
   * @return SPZ list, or null on error
   */
  public List<SPZ> getAllSPZ() {
    try {
      String table = NamingHelper.toSQLName(SPZ.class);
      // Returns the highest IDs first, at most five rows. Any exception returns null rather than
      // an empty list, so callers must check for null.
      return SugarRecord.findWithQuery(SPZ.class, "SELECT * FROM " + table+" ORDER BY ID DESC LIMIT 5");
    }
    catch(Exception ex)
    {
      return null;
    }
  }

  public VISNew getVIS(Date datetime) {
    try {
      String table = NamingHelper.toSQLName(VISNew.class);
      // The range is half-open in epoch milliseconds: validfrom <= t < validto. With t = 1000, a
      // row from 1000 to 2000 matches and a row from 0 to 1000 does not. Only the first match is
      // returned; a null datetime or any query error gives null.
      List<VISNew> vis = SugarRecord.findWithQuery(VISNew.class, "SELECT * FROM " + table + " WHERE (" + datetime.getTime() + " >= validfrom) AND ("+datetime.getTime()+" < validto);");
      if (vis.size()>0) {
        return vis.get(0);
      }
    }catch (Exception ex){}
    return null;
  }

  /**
   * Get all parking tickets
   *
   * @return parking tickets
   */
  public List<ParkingTicket> getAllParkingTicket() {
    return SugarRecord.listAll(ParkingTicket.class);
  }

  public void addSPZ(String SPZNumber) {

    // A plate that is already stored is not added again.
    List<SPZ> spzs = SugarRecord.find(SPZ.class, "SPZ = ?", SPZNumber);
    if (spzs.size()>0){
      return;
    }
    SPZ spz = new SPZ();
    spz.SPZ = SPZNumber;
    spz.save();
  }

  public void addParkingTicket(String SPZNumber, String zone, Date validFrom, Date validTo) {
    ParkingTicket ticket = new ParkingTicket();
    ticket.SPZ = SPZNumber;
    ticket.zone = zone;
    ticket.validFrom = validFrom;
    ticket.validTo = validTo;
    ticket.save();

  }
}
