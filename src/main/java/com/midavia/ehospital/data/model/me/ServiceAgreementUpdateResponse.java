/*
 * Holds two AgreementServiceResponse documents, a service agreement and a privacy policy. The
 * getters keep the field's lowercase u, as in getuServiceAgreement.
 */
package com.midavia.ehospital.data.model.me;

import java.io.Serializable;

public class ServiceAgreementUpdateResponse implements Serializable {

    private AgreementServiceResponse uServiceAgreement;
    private AgreementServiceResponse uPrivacyPolicy;

    public AgreementServiceResponse getuServiceAgreement() {
        return uServiceAgreement;
    }

    public AgreementServiceResponse getuPrivacyPolicy() {
        return uPrivacyPolicy;
    }
}
