package cz.solretra.mapphonelib.api;

import com.google.gson.annotations.SerializedName;

/**
 * Status, which might be returned by api calls.
 */
public enum MapPhoneStatus {
  @SerializedName("OK")
  OK,

  /**
   * Unknown error.
   */
  @SerializedName("ERR")
  UNKNOWN,

  /**
   * One or more of user input fields has invalid value.
   * See module for more details which item was wrong.
   */
  @SerializedName("WRONG_DATA")
  WRONG_DATA,

  /**
   * Account already exists, either having same nickname,
   * or same email.
   */
  @SerializedName("ACCOUNT_ALREADY_EXISTS")
  ACCOUNT_ALREADY_EXISTS,

  /**
   * Account was created, but the activation email could not
   * be sent, probably because SMTP service is down.
   */
  @SerializedName("ACCOUNT_CREATED_EMAIL_NOT_SENT")
  ACCOUNT_CREATED_EMAIL_NOT_SENT,

  /**
   * Account does not exist, probably wrong nickname used.
   */
  @SerializedName("ACCOUNT_DOES_NOT_EXIST")
  ACCOUNT_DOES_NOT_EXIST,

  /**
   * Cannot confirm account which is already confirmed.
   */
  @SerializedName("ACCOUNT_ALREADY_CONFIRMED")
  ACCOUNT_ALREADY_CONFIRMED,

  /**
   * Generic result which are returned when account is not in
   * right status for this API call. For example pairing tandem
   * and transferring products require account to be confirmed.
   * Installing account requires unregistered account.
   */
  @SerializedName("INVALID_ACCOUNT_STATUS")
  INVALID_ACCOUNT_STATUS,

  /**
   * Invalid activation code. Activation code must be
   * Hex string, 16 character long.
   */
  @SerializedName("INVALID_ACTIVATION_CODE")
  INVALID_ACTIVATION_CODE,

  /**
   * Invalid activation code, however the email was resent.
   */
  @SerializedName("INVALID_ACTIVATION_CODE_EMAIL_RESENT")
  INVALID_ACTIVATION_CODE_EMAIL_RESENT,

  /**
   * Invalid activation code, however the email was resent.
   * Sending email failed - probably wrong email address.
   */
  @SerializedName("INVALID_ACTIVATION_CODE_EMAIL_RESENT_SENDING_FAILED")
  INVALID_ACTIVATION_CODE_EMAIL_RESENT_SENDING_FAILED,

  /**
   * Invalid PIN.
   */
  @SerializedName("WRONG_PIN")
  WRONG_PIN,

  /**
   * Pairing request completed successfully.
   */
  @SerializedName("TANDEM_BOUND")
  TANDEM_BOUND,

  /**
   * Tandem identities registered at VALID.
   */
  @SerializedName("TANDEM_CREATED_AND_BOUND")
  TANDEM_CREATED_AND_BOUND,

  /**
   * Pairing request unknown on card side.
   * Ask card to generate a new request.
   */
  @SerializedName("DEVICE_UNKNOWN")
  DEVICE_UNKNOWN,

  /**
   * Tandem has not started pairing.
   * Ask to generate a request.
   */
  @SerializedName("TANDEM_NOT_BOUND")
  TANDEM_NOT_BOUND,

  /**
   * Notice that PIN has been changed,
   * yet the email was not sent.
   */
  @SerializedName("PIN_CHANGED_SENDING_FAILED")
  PIN_CHANGED_SENDING_FAILED,

  /**
   * Cannot schedule loading of identity pack, since it
   * was already loaded.
   */
  @SerializedName("IDENTITY_PACK_LOADING_LIMIT_REACHED")
  IDENTITY_PACK_LOADING_LIMIT_REACHED,

  /**
   * Invalid CRC control code.
   */
  @SerializedName("INVALID_CRC")
  INVALID_CRC,

  /**
   * Invalid user credentials used in tandem service.
   */
  @SerializedName("INVALID_CREDENTIALS")
  INVALID_CREDENTIALS,

  /**
   * tandem.getReadyIdpStatus returned
   * no identity packs loaded on card.
   */
  @SerializedName("NO_SUCH_IDENTITY_PACK")
  NO_SUCH_IDENTITY_PACK,

  /**
   * tandem.getReadyIdpStatus returned
   * identity pack in invalid status.
   */
  @SerializedName("INVALID_IDENTITY_PACK_STATUS")
  INVALID_IDENTITY_PACK_STATUS,

  /**
   * tandem.deliveryIdentity operation was successful.
   * But the email could not be delivered to defined address.
   */
  @SerializedName("EMAIL_SENDING_FAILED")
  EMAIL_SENDING_FAILED,

  /**
   * tandem.changeRegistration requires unregistered tandem account.
   */
  @SerializedName("TANDEM_UNKNOWN")
  TANDEM_UNKNOWN,

  /**
   * Operation failed temporarily, client app
   * can try again later.
   */
  @SerializedName("TRY_AGAIN_LATER")
  TRY_AGAIN_LATER,

  /**
   * CRWS system error on server side.
   */
  @SerializedName("CONFIG_ERROR")
  CONFIG_ERROR,

  /**
   * Max accounts for given email address have been reached.
   */
  @SerializedName("MAX_ACCOUNTS_FOR_EMAIL_REACHED")
  MAX_ACCOUNTS_FOR_EMAIL_REACHED,

  /**
   * Product has not been found while confirming product payment.
   * Check with productID first.
   */
  @SerializedName("PRODUCT_DOES_NOT_EXIST")
  PRODUCT_DOES_NOT_EXIST,

  /**
   * Product in wrong status while confirming product payment.
   * Check with productID first.
   */
  @SerializedName("INVALID_PRODUCT_STATUS")
  INVALID_PRODUCT_STATUS,

  /**
   * Product was not available anymore.
   * Try again.
   */
  @SerializedName("PRODUCT_CANCEL_FAILED")
  PRODUCT_CANCEL_FAILED,

  /**
   * AddFreeProduct called with product ID that was already used.
   */
  @SerializedName("PRODUCT_ID_ALREADY_USED")
  PRODUCT_ID_ALREADY_USED,

  /**
   * AddFreeProduct returned invalid XML structure,
   * or product structure was invalid (invalid daterange, ...).
   */
  @SerializedName("XML_PARSING_ERROR")
  XML_PARSING_ERROR,

  /**
   * AddFreeProduct was called with product template ID
   * which doesn't exist in backend.
   */
  @SerializedName("PRODUCT_TEMPLATE_DOES_NOT_EXIST")
  PRODUCT_TEMPLATE_DOES_NOT_EXIST,

  /**
   * Some file has not been found in file transfer.
   * Probably VIK_request returned fileNames which were
   * not found on C2A service.
   */
  @SerializedName("FILE_NOT_FOUND")
  FILE_NOT_FOUND,

  /**
   * Account cannot be deleted from server since there
   * are paired cards.
   */
  @SerializedName("ACCOUNT_CANNOT_BE_DELETED")
  ACCOUNT_CANNOT_BE_DELETED,

  /**
   * Telmax card in POMK state unknown.
   * Map card to backend first.
   */
  @SerializedName("CARD_UNKNOWN_IN_POMK")
  CARD_UNKNOWN_IN_POMK,

  /**
   * Unknown paired user account mapped to this card.
   */
  @SerializedName("CARD_NOT_PAIRED_IN_AZAK")
  CARD_NOT_PAIRED_IN_AZAK,

  /**
   * Invalid type of connector - OIK2VIK service.
   */
  @SerializedName("POMK_CONNECTOIK_INVALIDTYPE")
  POMK_CONNECTOIK_INVALIDTYPE,

  /**
   * Invalid order status of connector - OIK2VIK service.
   */
  @SerializedName("POMK_CONNECTOIK_ISSET")
  POMK_CONNECTOIK_ISSET,

  /**
   * Invalid order status of connector - OIK2VIK service.
   */
  @SerializedName("POMK_CONNECTOIK_ISSUE")
  POMK_CONNECTOIK_ISSUE,

  /**
   * Invalid operation status of connector - OIK2VIK service.
   */
  @SerializedName("POMK_CONNECTOIK_STATUS")
  POMK_CONNECTOIK_STATUS,

  /**
   * Invalid transfer of connector - OIK2VIK service.
   */
  @SerializedName("POMK_CONNECTOIK_TRANSFERTOVIK")
  POMK_CONNECTOIK_TRANSFERTOVIK,

  /**
   * Unknown POMK error - OIK2VIK service.
   */
  @SerializedName("POMK_UNKNOWN_ERROR")
  POMK_UNKNOWN_ERROR,

  /**
   * No description is given for this status; its wire value equals the constant name.
   * MULTIPLE_FACES, NO_FACE and FACE_WRONG_POSITION below are separate constants, so code that
   * switches on photo results has to list each of them as well as this one.
   */
  @SerializedName("PHOTO_INVALID")
  PHOTO_INVALID,

  /**
   * Request between two points did not bring any reasonable connection.
   */
  @SerializedName("NO_JOURNEY_CONNECTION")
  NO_JOURNEY_CONNECTION,

  /**
   * Parking service for specified zone or duration not available.
   */
  @SerializedName("PARKING_NOT_AVAILABLE")
  PARKING_NOT_AVAILABLE,

  /**
   * Requested parking zone does not exist.
   */
  @SerializedName("PARKING_ZONE_DOES_NOT_EXIST")
  PARKING_ZONE_DOES_NOT_EXIST,

  /**
   * The time interval for the input parking parameters overlaps with the already
   * purchased parking product.
   */
  @SerializedName("PARKING_TIME_OVERLAP")
  PARKING_TIME_OVERLAP,

  /**
   * The time interval for the input parking parameters is too close to the end
   * of a past parking product.
   */
  @SerializedName("PARKING_SECURE_INTERVAL")
  PARKING_SECURE_INTERVAL,

  /**
   * This is separate from CONFIG_ERROR, which is documented as a CRWS system error but arrives as
   * "CONFIG_ERROR". Code reacting to CRWS failures has to match both constants.
   */
  @SerializedName("CRWS_ERROR")
  CRWS_ERROR,

  /**
   * This is its own constant, distinct from CRWS_ERROR, so a switch on CRWS_ERROR alone does not
   * catch it.
   */
  @SerializedName("CRWS_CONN_HANDLE_RELEASED")
  CRWS_CONN_HANDLE_RELEASED,

  /**
   * This is not the same as CARD_UNKNOWN_IN_POMK above; the two unknown-card cases arrive as
   * different strings and map to different constants.
   */
  @SerializedName("CARD_UNKNOWN_IN_PORTAL_TELMAX")
  CARD_UNKNOWN_IN_PORTAL_TELMAX,

  /**
   * Like the other undocumented constants here, its wire value is exactly the constant name.
   */
  @SerializedName("PORTAL_TELMAX_ERROR")
  PORTAL_TELMAX_ERROR,

  /**
   * This is distinct from the account-level ACCOUNT_ALREADY_CONFIRMED and INVALID_ACCOUNT_STATUS
   * results, so code handling those does not see this one.
   */
  @SerializedName("PORTAL_TELMAX_EMAIL_NOT_CONFIRMED")
  PORTAL_TELMAX_EMAIL_NOT_CONFIRMED,

  /**
   * This is distinct from ACCOUNT_ALREADY_EXISTS; a caller reacting to existing accounts sees this
   * case only if it matches this constant too.
   */
  @SerializedName("PORTAL_TELMAX_ACCOUNT_TAKEN")
  PORTAL_TELMAX_ACCOUNT_TAKEN,

  /**
   * Tandem identificator is unknown in CRWS system.
   * Request new identificator.
   */
  @SerializedName("IDENTIFIER_UNKNOWN_IN_DNCORE")
  IDENTIFIER_UNKNOWN_IN_DNCORE,

  /**
   * Returned when the Oauth2 tokens are not valid anymore for some reason.
   */
  @SerializedName("OAUTH2_TOKENS_INVALID")
  OAUTH2_TOKENS_INVALID,

  /**
   * Error in client app identity pack listener.
   */
  @SerializedName("IDENTITY_PACK_LISTENER_ERROR")
  IDENTITY_PACK_LISTENER_ERROR,

  /**
   * Too many faces were detected on the photo.
   */
  @SerializedName("MULTIPLE_FACES")
  MULTIPLE_FACES,

  /**
   * A face was not detected in the photo.
   */
  @SerializedName("NO_FACE")
  NO_FACE,

  /**
   * Wrong face position.
   */
  @SerializedName("FACE_WRONG_POSITION")
  FACE_WRONG_POSITION,

  /**
   * Operation OIK2VIK is not allowed within POMK service.
   */
  @SerializedName("OIK_2_VIK_NOT_ALLOWED_IN_POMK")
  OIK_2_VIK_NOT_ALLOWED_IN_POMK,

  /**
   * Network error - error connecting to remote host (DNS error, internet connection down).
   */
  @SerializedName("NETWORK_ERROR")
  NETWORK_ERROR,

  /**
   * Too many products fulfilled the search request.
   */
  @SerializedName("TOO_MANY_PRODUCTS_TO_SHOW")
  TOO_MANY_PRODUCTS_TO_SHOW,

  /**
   * Error response from the server.
   */
  @SerializedName("SERVER_NOT_RESPONDING")
  SERVER_NOT_RESPONDING
}
