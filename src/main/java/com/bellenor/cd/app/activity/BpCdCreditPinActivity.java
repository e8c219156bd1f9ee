/*
 * Collects a four-digit PIN from an on-screen keypad and returns it to the caller as a
 * BpCdCreditPinActivityResult with RESULT_OK. The screen shows the user's account balance and the
 * amount to pay, both taken from the identity data in the launching intent. When fingerprint
 * hardware is present, the user can store the PIN in the common database, encrypted through a
 * crypto object that BiometricPrompt unlocks. After a successful save, a prompt dialog asks for
 * confirmation, and onPromptDialogDone then returns the same PIN.
 * refreshBiometricsButtonsVisibility shows the save or the remove button depending on whether an
 * encrypted PIN is stored.
 */
package com.bellenor.cd.app.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.biometric.BiometricPrompt;

import com.bellenor.cd.api.ipws.IpwsBuyProcess$IpwsIdentityData;
import com.bellenor.cd.app.activity.base.BaseActivityWithActionBar;
import com.bellenor.cd.app.common.GlobalContext;
import com.bellenor.cd.app.html.CustomHtml;
import com.bellenor.cd.app.utils.ContextUtils;
import com.bellenor.cd.app.utils.CryptoUtils;
import com.bellenor.cd.app.utils.StringUtils;
import com.bellenor.liban.base.ApiBase$ApiCreator;
import com.bellenor.liban.base.ApiBase$ApiParcelable;
import com.bellenor.liban.base.ApiDataIO$ApiDataInput;
import com.bellenor.liban.base.ApiDataIO$ApiDataOutput;
import com.bellenor.liban.base.Exceptions$NotImplementedException;
import com.bellenor.liban.dialog.PromptDialog;
import com.bellenor.liban.utils.ActivityUtils;
import com.bellenor.liban.utils.ViewUtils;

import cz.cd.mujvlak.an.R;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;

public class BpCdCreditPinActivity extends BaseActivityWithActionBar implements PromptDialog.OnPromptDialogDone
{
    private GlobalContext gct;

    private IpwsBuyProcess$IpwsIdentityData identityData;

    private TextView txtUserName;
    private TextView txtCdCredits;
    private TextView txtToPayAmount;
    private TextView txtPin;
    private Button btnPay;

    private Button btnSaveWtBiometrics;
    private Button btnRemoveSavedPin;
    private TextView txtForgottenPin;
    private BiometricPrompt biometricPrompt;
    /**
     * Set only in onCreate. refreshBiometricsButtonsVisibility reads it to decide whether the save
     * button may appear.
     */
    private boolean isFingerprintHardwareDetected;

    /**
     * The array position matches the digit, but the keypad listener appends each button's text,
     * not its index.
     */
    private static final int[] keypadRids = new int[] { R.id.btn_key_0, R.id.btn_key_1, R.id.btn_key_2, R.id.btn_key_3, R.id.btn_key_4, R.id.btn_key_5, R.id.btn_key_6, R.id.btn_key_7, R.id.btn_key_8, R.id.btn_key_9 };

    /**
     * The extra keys must match the reads in onCreate. usingBenefits chooses which price the pay
     * label shows.
     */
    public static Intent createIntent(Context context, IpwsBuyProcess$IpwsIdentityData identityData, String userName, boolean isUsingBenefits)
    {
        return new Intent(context, BpCdCreditPinActivity.class).putExtra("identityData", identityData).putExtra("userName", userName).putExtra("usingBenefits", isUsingBenefits);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bp_cd_credit_pin_activity);

        txtUserName = (TextView)findViewById(R.id.txt_user_name);
        txtCdCredits = (TextView)findViewById(R.id.txt_cd_credits);
        txtToPayAmount = (TextView)findViewById(R.id.txt_to_pay_amount);
        txtPin = (TextView)findViewById(R.id.txt_pin);
        btnPay = (Button)findViewById(R.id.btn_pay);

        btnSaveWtBiometrics = (Button)findViewById(R.id.btn_save_wt_biometrics);
        btnRemoveSavedPin = (Button)findViewById(R.id.btn_remove_saved_pin);
        txtForgottenPin = (TextView)findViewById(R.id.txt_forgotten_pin);

        gct = GlobalContext.get();

        // onCreate dereferences this right away to fill the labels, so the launching intent must
        // carry it.
        identityData = getIntent().getParcelableExtra("identityData");

        // The callback runs on the main executor, so it can update views and show dialogs
        // directly.
        biometricPrompt = new BiometricPrompt(this, ContextUtils.createMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString)
            {
                // ERROR_CANCELED = pokud aplikace na pozadi
                // ERROR_NEGATIVE_BUTTON = pokud zmacknuto negative tlacitko pro zruseni
                // ERROR_USER_CANCELED = pokud zmacknuto tlacko zpet, nebo user zkusi jinou metodu autorizace, napr. heslo

                // Na tyhle chyby nezobrazuju nic specialniho
                if (errorCode == BiometricPrompt.ERROR_CANCELED || errorCode == BiometricPrompt.ERROR_USER_CANCELED ||
                    errorCode == BiometricPrompt.ERROR_TIMEOUT || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON)
                    return;

                getSimpleDialogs().showMsgNoTitle(errString);
            }

            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result)
            {
                // Reads the PIN at the moment authentication succeeds. The save button is enabled
                // only at four characters, so this is normally a full PIN.
                String pin = txtPin.getText().toString();
                // Replaces the null written just before authentication, so a stored PIN exists
                // only after a successful prompt.
                gct.getCommonDb().setCdCreditEncryptedPin(CryptoUtils.encryptPin(pin, result.getCryptoObject()));
                refreshBiometricsButtonsVisibility();

                // The PIN travels in the dialog extras so that onPromptDialogDone can return it
                // without reading the field again.
                Bundle extras = new Bundle();
                extras.putString("pin", pin);
                // The tag must match the check in onPromptDialogDone, which throws for any other
                // tag.
                PromptDialog.show(getSupportFragmentManager(), null, null, "DIALOG_PIN_SAVED", "",
                        getString(R.string.bp_cd_credit_pin_fingerprint_saved), true, true, true, extras);
            }
        });

        txtUserName.setText(getIntent().getStringExtra("userName"));
        // Replaces the ^d^ placeholder in the resource string with the formatted account amount.
        txtCdCredits.setText(
                getString(R.string.bp_cd_credit_pin_account_amount).replace("^d^", StringUtils.getPriceText(this, identityData.oUserAccountDataInfo.oCA.iAmount, true)));
        // If usingBenefits is true, the benefit price is shown; otherwise the plain price. For
        // example, with the flag false, identityData.iPriceHal is used.
        txtToPayAmount.setText(
                getString(R.string.bp_cd_credit_pin_to_pay_amount).replace("^d^", StringUtils.getPriceText(this, getIntent().getBooleanExtra("usingBenefits", false) ? identityData.oAvailableBenefit.iPriceHal : identityData.iPriceHal)));

        txtPin.addTextChangedListener(new ViewUtils.TextWatcherSimple() {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Both actions need exactly four characters. At three characters, pay and save
                // both stay disabled.
                btnPay.setEnabled(s.length() == 4);
                btnSaveWtBiometrics.setEnabled(s.length() == 4);
            }
        });

        View.OnClickListener keypadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Caps the entry at four digits; further key presses are ignored.
                if (txtPin.getText().length() < 4)
                {
                    String digit = ((Button)v).getText().toString();
                    txtPin.setText(txtPin.getText().toString() + digit);
                }
            }
        };

        for (int i = 0; i < keypadRids.length; i++)
        {
            findViewById(keypadRids[i]).setOnClickListener(keypadListener);
        }

        // The x key clears the whole PIN rather than only the last digit.
        findViewById(R.id.btn_key_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (txtPin.getText().length() > 0)
                {
                    txtPin.setText("");
                }
            }
        });

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Checks the length again, so a tap that arrives before the button state updates
                // cannot return a short PIN.
                if (txtPin.getText().length() == 4)
                {
                    ActivityUtils.setResultParcelable(BpCdCreditPinActivity.this, Activity.RESULT_OK, new BpCdCreditPinActivityResult(txtPin.getText().toString()));
                    finish();
                }
            }
        });

        // The flag is true only when the feature is declared and FingerprintManager reports
        // hardware. Otherwise the save button gets no listener, and the refresh keeps it hidden.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_FINGERPRINT))
        {
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);

            if (fingerprintManager != null && fingerprintManager.isHardwareDetected())
            {
                isFingerprintHardwareDetected = true;

                btnSaveWtBiometrics.setOnClickListener(view -> {
                    KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
                    // Requires a secure lock screen and at least one enrolled fingerprint. Without
                    // them, the user gets a message and nothing is stored.
                    if (keyguardManager == null || !keyguardManager.isKeyguardSecure() || !fingerprintManager.hasEnrolledFingerprints())
                    {
                        getSimpleDialogs().showMsgNoTitle(getString(R.string.fingerprint_must_enroll));
                        return;
                    }

                    // If the crypto object cannot be loaded, a generic error toast is shown and
                    // the prompt is not started.
                    BiometricPrompt.CryptoObject cryptoObject = CryptoUtils.tryLoadCryptoObjectToEncrypt();
                    if (cryptoObject == null)
                    {
                        Toast.makeText(view.getContext(), R.string.err_unknown_error, Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Clears any stored PIN before prompting. If the user cancels or
                    // authentication fails, no saved PIN remains.
                    gct.getCommonDb().setCdCreditEncryptedPin(null);
                    BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                            .setTitle(getText(R.string.biometric_title))
                            .setNegativeButtonText(getText(R.string.cancel))
                            .build();
                    biometricPrompt.authenticate(promptInfo, cryptoObject);
                });
            }
            else
                isFingerprintHardwareDetected = false;
        }
        else
            isFingerprintHardwareDetected = false;

        // Clearing the stored PIN makes the refresh hide this button and show the save button
        // again when hardware is present.
        btnRemoveSavedPin.setOnClickListener(view -> {
            gct.getCommonDb().setCdCreditEncryptedPin(null);
            getSimpleDialogs().showMsgNoTitle(getString(R.string.bp_cd_credit_pin_fingerprint_removed));
            refreshBiometricsButtonsVisibility();
        });

        // The is_test_app resource chooses which of two link targets the forgotten-PIN text points
        // to.
        txtForgottenPin.setText(CustomHtml.fromHtml(CustomHtml.getLinkTag((getResources().getBoolean(R.bool.is_test_app)) ?
                "https://test.carrier.example/profil-uzivatele/kredit/" : "https://www.carrier.example/profil-uzivatele/kredit/",
                getString(R.string.bp_cd_credit_pin_forgotten_pin))));
        // Makes the HTML link in the text view respond to taps.
        txtForgottenPin.setMovementMethod(BetterLinkMovementMethod.getInstance());

        // Sets the initial button visibility from whatever PIN is already stored.
        refreshBiometricsButtonsVisibility();
    }

    /**
     * Works out the pay button's enabled state again from the PIN length after the framework
     * restores view state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);

        btnPay.setEnabled(txtPin.getText().length() == 4);
    }

    @Override
    public String getOptTrackScreenName()
    {
        return "EShopCdCreditPin";
    }

    /**
     * Confirming the saved-PIN dialog returns the PIN and closes the screen. Cancelling keeps the
     * user here, with the encrypted PIN still stored.
     */
    @Override
    public void onPromptDialogDone(String tag, boolean isCanceled, Bundle extras)
    {
        if (tag.equals("DIALOG_PIN_SAVED"))
        {
            if (!isCanceled)
            {
                ActivityUtils.setResultParcelable(BpCdCreditPinActivity.this, Activity.RESULT_OK, new BpCdCreditPinActivityResult(extras.getString("pin")));
                finish();
            }
        }
        else
            throw new Exceptions$NotImplementedException();
    }

    /**
     * With a stored PIN, only remove is visible. With no PIN and fingerprint hardware, only save
     * is visible. With neither, both are hidden.
     */
    private void refreshBiometricsButtonsVisibility()
    {
        boolean hasPin = gct.getCommonDb().getCdCreditEncryptedPin() != null;
        btnRemoveSavedPin.setVisibility(hasPin ? View.VISIBLE : View.GONE);
        btnSaveWtBiometrics.setVisibility(!hasPin && isFingerprintHardwareDetected ? View.VISIBLE : View.GONE);
    }

    /**
     * Parcelable result holding the entered PIN; the caller reads it when the result is RESULT_OK.
     */
    public static class BpCdCreditPinActivityResult extends ApiBase$ApiParcelable
    {
        public final String pin;

        public BpCdCreditPinActivityResult(String pin)
        {
            this.pin = pin;
        }

        // Parcelable
        public static final ApiBase$ApiCreator CREATOR = new ApiBase$ApiCreator<BpCdCreditPinActivityResult>() {
            public BpCdCreditPinActivityResult create(ApiDataIO$ApiDataInput in)
            {
                return new BpCdCreditPinActivityResult(in);
            }
            public BpCdCreditPinActivityResult[] newArray(int size)
            {
                return new BpCdCreditPinActivityResult[size];
            }
        };

        /**
         * Reads the single string written by save, in the same position.
         */
        public BpCdCreditPinActivityResult(ApiDataIO$ApiDataInput in)
        {
            this.pin = in.readString();
        }

        @Override
        public void save(ApiDataIO$ApiDataOutput out, int flags)
        {
            out.write(pin);
        }
    }
}
