/*
 * Declares the server's web-service endpoints as a Retrofit interface, so a Retrofit instance
 * generates the implementation and each method becomes one HTTP request. Each POST method sends
 * its single input object as the request body, encoded by the converter that Retrofit instance was
 * built with, and decodes the reply into the matching result type. ping and mobileAppVersions are
 * GETs with no body. Each method only returns a Call, so nothing goes over the network until the
 * caller runs execute() or enqueue(). A Call can be run once, or cloned to run again.
 */
package cz.solretra.mapphonelib.ws;

import cz.solretra.mapphonelib.api.MapPhoneIkInfo;
import cz.solretra.mapphonelib.ws.model.BindAccountInput;
import cz.solretra.mapphonelib.ws.model.BindAccountResult;
import cz.solretra.mapphonelib.ws.model.ChangePINInput;
import cz.solretra.mapphonelib.ws.model.ChangePINResult;
import cz.solretra.mapphonelib.ws.model.CompressPhotoInput;
import cz.solretra.mapphonelib.ws.model.CompressPhotoResult;
import cz.solretra.mapphonelib.ws.model.ComputeJourneyInput;
import cz.solretra.mapphonelib.ws.model.ComputeJourneyResult;
import cz.solretra.mapphonelib.ws.model.ConfirmAccountInput;
import cz.solretra.mapphonelib.ws.model.ConfirmAccountResult;
import cz.solretra.mapphonelib.ws.model.CrashReportInput;
import cz.solretra.mapphonelib.ws.model.CrashReportResult;
import cz.solretra.mapphonelib.ws.model.CrwsGetConnectionPageInput;
import cz.solretra.mapphonelib.ws.model.CrwsGetConnectionPageResult;
import cz.solretra.mapphonelib.ws.model.DeleteAccountInput;
import cz.solretra.mapphonelib.ws.model.DeleteAccountResult;
import cz.solretra.mapphonelib.ws.model.FindCrwsJourneyStationsInput;
import cz.solretra.mapphonelib.ws.model.FindCrwsJourneyStationsResult;
import cz.solretra.mapphonelib.ws.model.FindJourneyStationsInput;
import cz.solretra.mapphonelib.ws.model.FindJourneyStationsResult;
import cz.solretra.mapphonelib.ws.model.ForgottenPINInput;
import cz.solretra.mapphonelib.ws.model.ForgottenPINResult;
import cz.solretra.mapphonelib.ws.model.GetExternalSortimentInput;
import cz.solretra.mapphonelib.ws.model.GetExternalSortimentResult;
import cz.solretra.mapphonelib.ws.model.GetJourneyProfilesInput;
import cz.solretra.mapphonelib.ws.model.GetJourneyProfilesResult;
import cz.solretra.mapphonelib.ws.model.GetParkingInfoInput;
import cz.solretra.mapphonelib.ws.model.GetParkingInfoResult;
import cz.solretra.mapphonelib.ws.model.GetSortimentInput;
import cz.solretra.mapphonelib.ws.model.GetSortimentResult;
import cz.solretra.mapphonelib.ws.model.IdpComputeJIJFareInput;
import cz.solretra.mapphonelib.ws.model.IdpComputeJIJFareResult;
import cz.solretra.mapphonelib.ws.model.IdpGetTariffsInput;
import cz.solretra.mapphonelib.ws.model.IdpGetTariffsResult;
import cz.solretra.mapphonelib.ws.model.IdpGetZona2ZonaInput;
import cz.solretra.mapphonelib.ws.model.IdpGetZona2ZonaResult;
import cz.solretra.mapphonelib.ws.model.IdpNewJIJTicketInput;
import cz.solretra.mapphonelib.ws.model.IdpNewJIJTicketResult;
import cz.solretra.mapphonelib.ws.model.IdpSearchStationsInput;
import cz.solretra.mapphonelib.ws.model.IdpSearchStationsResult;
import cz.solretra.mapphonelib.ws.model.IdsokBindExistingInput;
import cz.solretra.mapphonelib.ws.model.IdsokBindExistingResult;
import cz.solretra.mapphonelib.ws.model.IdsokCreateUserInput;
import cz.solretra.mapphonelib.ws.model.IdsokCreateUserResult;
import cz.solretra.mapphonelib.ws.model.IdsokDeleteAccountInput;
import cz.solretra.mapphonelib.ws.model.IdsokDeleteAccountResult;
import cz.solretra.mapphonelib.ws.model.IkBindExistingInput;
import cz.solretra.mapphonelib.ws.model.IkBindExistingResult;
import cz.solretra.mapphonelib.ws.model.IkGetInfoInput;
import cz.solretra.mapphonelib.ws.model.MobileAppVersionsResult;
import cz.solretra.mapphonelib.ws.model.NewAccountInput;
import cz.solretra.mapphonelib.ws.model.NewAccountResult;
import cz.solretra.mapphonelib.ws.model.NewConfirmedAccountInput;
import cz.solretra.mapphonelib.ws.model.NewConfirmedAccountResult;
import cz.solretra.mapphonelib.ws.model.NewCrwsJourneyTicketInput;
import cz.solretra.mapphonelib.ws.model.NewCrwsJourneyTicketResult;
import cz.solretra.mapphonelib.ws.model.NewExternalProductInput;
import cz.solretra.mapphonelib.ws.model.NewExternalProductResult;
import cz.solretra.mapphonelib.ws.model.NewJourneyTicketInput;
import cz.solretra.mapphonelib.ws.model.NewJourneyTicketResult;
import cz.solretra.mapphonelib.ws.model.NewParkingViaMasterpassInput;
import cz.solretra.mapphonelib.ws.model.NewParkingViaMasterpassResult;
import cz.solretra.mapphonelib.ws.model.NewProductViaMasterPassInput;
import cz.solretra.mapphonelib.ws.model.NewProductViaMasterPassResult;
import cz.solretra.mapphonelib.ws.model.OdisBindExistingInput;
import cz.solretra.mapphonelib.ws.model.OdisBindExistingResult;
import cz.solretra.mapphonelib.ws.model.OdisNewProductInput;
import cz.solretra.mapphonelib.ws.model.OdisNewProductResult;
import cz.solretra.mapphonelib.ws.model.PingResult;
import cz.solretra.mapphonelib.ws.model.PmdpBindExistingInput;
import cz.solretra.mapphonelib.ws.model.PmdpBindExistingResult;
import cz.solretra.mapphonelib.ws.model.PmdpRefreshAccessTokenInput;
import cz.solretra.mapphonelib.ws.model.PmdpRefreshAccessTokenResult;
import cz.solretra.mapphonelib.ws.model.RefundProductInput;
import cz.solretra.mapphonelib.ws.model.RefundProductResult;
import cz.solretra.mapphonelib.ws.model.ResendIdentityPackCardInput;
import cz.solretra.mapphonelib.ws.model.ResendIdentityPackCardResult;
import cz.solretra.mapphonelib.ws.model.SearchCrwsConnectionsInput;
import cz.solretra.mapphonelib.ws.model.SearchCrwsConnectionsResult;
import cz.solretra.mapphonelib.ws.model.SetIdentityPackInput;
import cz.solretra.mapphonelib.ws.model.SetIdentityPackResult;
import cz.solretra.mapphonelib.ws.model.SupportedPaymentMethodsInput;
import cz.solretra.mapphonelib.ws.model.SupportedPaymentMethodsResult;
import cz.solretra.mapphonelib.ws.model.SupportedRozcestnikInput;
import cz.solretra.mapphonelib.ws.model.SupportedRozcestnikResult;
import cz.solretra.mapphonelib.ws.model.SyncProductsInput;
import cz.solretra.mapphonelib.ws.model.SyncProductsResult;
import cz.solretra.mapphonelib.ws.model.UpdatePushDeviceIdInput;
import cz.solretra.mapphonelib.ws.model.UpdatePushDeviceIdResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MapPhoneServerWSAPI {

    // newAccount
    @POST("newAccount")
    Call<NewAccountResult> newAccount(@Body NewAccountInput input);

    // deleteAccount
    @POST("deleteAccount")
    Call<DeleteAccountResult> deleteAccount(@Body DeleteAccountInput input);

    // confirmAccount
    @POST("confirmAccount")
    Call<ConfirmAccountResult> confirmAccount(@Body ConfirmAccountInput input);

    // bindAccount
    @POST("bindAccount")
    Call<BindAccountResult> bindAccount(@Body BindAccountInput input);

    // changePIN
    @POST("changePIN")
    Call<ChangePINResult> changePIN(@Body ChangePINInput input);

    // forgottenPIN
    @POST("forgottenPIN")
    Call<ForgottenPINResult> forgottenPIN(@Body ForgottenPINInput input);

    // newConfirmedAccount
    @POST("newConfirmedAccount")
    Call<NewConfirmedAccountResult> newConfirmedAccount(@Body NewConfirmedAccountInput input);

    // pmdpBindExisting
    @POST("pmdpBindExisting")
    Call<PmdpBindExistingResult> pmdpBindExisting(@Body PmdpBindExistingInput input);

    // pmdpRefreshAccessToken
    @POST("pmdpRefreshAccessToken")
    Call<PmdpRefreshAccessTokenResult> pmdpRefreshAccessToken(@Body PmdpRefreshAccessTokenInput input);

    // idsokCreateUser
    @POST("idsokCreateUser")
    Call<IdsokCreateUserResult> idsokCreateUser(@Body IdsokCreateUserInput input);

    // idsokBindExisting
    @POST("idsokBindExisting")
    Call<IdsokBindExistingResult> idsokBindExisting(@Body IdsokBindExistingInput input);

    // idsokDeleteAccount
    @POST("idsokDeleteAccount")
    Call<IdsokDeleteAccountResult> idsokDeleteAccount(@Body IdsokDeleteAccountInput input);

    // ikBindExisting
    @POST("ikBindExisting")
    Call<IkBindExistingResult> ikBindExisting(@Body IkBindExistingInput input);

    // ikGetInfo
    @POST("ikGetInfo")
    Call<MapPhoneIkInfo> ikGetInfo(@Body IkGetInfoInput input);

    // odisBindExisting
    @POST("odisBindExisting")
    Call<OdisBindExistingResult> odisBindExisting(@Body OdisBindExistingInput input);

    // odisNewProduct
    @POST("odisNewProduct")
    Call<OdisNewProductResult> odisNewProduct(@Body OdisNewProductInput input);

    // ping
    @GET("ping")
    Call<PingResult> ping();

    // updatePushDeviceId
    @POST("updatePushDeviceId")
    Call<UpdatePushDeviceIdResult> updatePushDeviceId(@Body UpdatePushDeviceIdInput input);

    // getParkingInfo
    @POST("getParkingInfo")
    Call<GetParkingInfoResult> getParkingInfo(@Body GetParkingInfoInput input);

    // mobileAppVersions
    @GET("mobileAppVersions")
    Call<MobileAppVersionsResult> mobileAppVersions();

    // newJourneyTickcet
    @POST("newJourneyTicket")
    Call<NewJourneyTicketResult> newJourneyTickcet(@Body NewJourneyTicketInput input);

    // getJourneyProfiles
    @POST("getJourneyProfiles")
    Call<GetJourneyProfilesResult> getJourneyProfiles(@Body GetJourneyProfilesInput input);

    // findJourneyStations
    @POST("findJourneyStations")
    Call<FindJourneyStationsResult> findJourneyStations(@Body FindJourneyStationsInput input);

    // computeJourney
    @POST("computeJourney")
    Call<ComputeJourneyResult> computeJourney(@Body ComputeJourneyInput input);

    // refundProduct
    @POST("refundProduct")
    Call<RefundProductResult> refundProduct(@Body RefundProductInput input);

    // setIdentityPack
    @POST("setIdentityPack")
    Call<SetIdentityPackResult> setIdentityPack(@Body SetIdentityPackInput input);

    // resendIdentityPackCard
    @POST("resendIdentityPackCard")
    Call<ResendIdentityPackCardResult> resendIdentityPackCard(@Body ResendIdentityPackCardInput input);

    // compressPhoto
    @POST("compressPhoto")
    Call<CompressPhotoResult> compressPhoto(@Body CompressPhotoInput input);

    // syncProducts
    @POST("syncProducts")
    Call<SyncProductsResult> syncProducts(@Body SyncProductsInput input);

    // getExternalSortiment
    @POST("getExternalSortiment")
    Call<GetExternalSortimentResult> getExternalSortiment(@Body GetExternalSortimentInput input);

    // newExternalProduct
    @POST("newExternalProduct")
    Call<NewExternalProductResult> newExternalProduct(@Body NewExternalProductInput input);

    // getSortiment
    @POST("getSortiment")
    Call<GetSortimentResult> getSortiment(@Body GetSortimentInput input);

    // supportedRozcestnik
    @POST("supportedRozcestnik")
    Call<SupportedRozcestnikResult> supportedRozcestnik(@Body SupportedRozcestnikInput input);

    // supportedPaymentMethods
    @POST("supportedPaymentMethods")
    Call<SupportedPaymentMethodsResult> supportedPaymentMethods(@Body SupportedPaymentMethodsInput input);

    // findCrwsJourneyStations
    @POST("findCrwsJourneyStations")
    Call<FindCrwsJourneyStationsResult> findCrwsJourneyStations(@Body FindCrwsJourneyStationsInput input);

    // searchCrwsConnections
    @POST("searchCrwsConnections")
    Call<SearchCrwsConnectionsResult> searchCrwsConnections(@Body SearchCrwsConnectionsInput input);

    // newCrwsJourneyTicket
    @POST("newCrwsJourneyTicket")
    Call<NewCrwsJourneyTicketResult> newCrwsJourneyTicket(@Body NewCrwsJourneyTicketInput input);

    // crwsGetConnectionPage
    @POST("crwsGetConnectionPage")
    Call<CrwsGetConnectionPageResult> crwsGetConnectionPage(@Body CrwsGetConnectionPageInput input);

    // idpSearchStations
    @POST("idpSearchStations")
    Call<IdpSearchStationsResult> idpSearchStations(@Body IdpSearchStationsInput input);

    // idpGetTariffs
    @POST("idpGetTariffs")
    Call<IdpGetTariffsResult> idpGetTariffs(@Body IdpGetTariffsInput input);

    // idpGetZona2Zona
    @POST("idpGetZona2Zona")
    Call<IdpGetZona2ZonaResult> idpGetZona2Zona(@Body IdpGetZona2ZonaInput input);

    // idpComputeJIJFare
    @POST("idpComputeJIJFare")
    Call<IdpComputeJIJFareResult> idpComputeJIJFare(@Body IdpComputeJIJFareInput input);

    // idpNewJIJTicket
    @POST("idpNewJIJTicket")
    Call<IdpNewJIJTicketResult> idpNewJIJTicket(@Body IdpNewJIJTicketInput input);

    // newProductViaMasterPass
    @POST("newProductViaMasterPass")
    Call<NewProductViaMasterPassResult> newProductViaMasterPass(@Body NewProductViaMasterPassInput input);

    // newParkingViaMasterpass
    @POST("newParkingViaMasterpass")
    Call<NewParkingViaMasterpassResult> newParkingViaMasterpass(@Body NewParkingViaMasterpassInput input);

    // crashReport
    @POST("crashReport")
    Call<CrashReportResult> crashReport(@Body CrashReportInput input);
}
