/*
 * Carries a confirmation message and its time, two byte arrays and extra text as one value. The
 * constructor stores each argument as given, so the arrays are shared with the caller, not copied.
 */
package cz.solretra.mapphonelib.ws;

import java.util.Date;

public class IdentityPackSync {
    public String confirmationMessage;
    public Date confirmationWhen;
    public byte[] identityPackEnc;
    public byte[] photoHQEnc;
    public String additionalInfo;

    public IdentityPackSync(String confirmationMessage, Date confirmationWhen,
                             byte[] identityPackEnc, byte[] photoHQEnc, String additionalInfo) {
        this.confirmationMessage = confirmationMessage;
        this.confirmationWhen = confirmationWhen;
        this.identityPackEnc = identityPackEnc;
        this.photoHQEnc = photoHQEnc;
        this.additionalInfo = additionalInfo;
    }
}
