/*
 * One agreement document, given as type, name and agreement text. ServiceAgreementUpdateResponse
 * holds two of these.
 */
package com.midavia.ehospital.data.model.me;

import java.io.Serializable;

public class AgreementServiceResponse implements Serializable {

    private String serviceType;
    private String serviceName;
    private String serviceAgreement;

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceAgreement() {
        return serviceAgreement;
    }
}
