// Stand-in for play-services-identity's UserAddress (not served): the address a Google Pay result carries; the wallet stand-in never fills one.
package com.google.android.gms.identity.intents.model;

public final class UserAddress {
    private final String[] fields;
    private final boolean postBox;

    /** fields: name, address1..5, administrativeArea, locality, countryCode, postalCode, sortingCode, phoneNumber, emailAddress, companyName. */
    UserAddress(boolean postBox, String... fields) {
        this.postBox = postBox;
        this.fields = fields;
    }

    public String getName() { return fields[0]; }
    public String getAddress1() { return fields[1]; }
    public String getAddress2() { return fields[2]; }
    public String getAddress3() { return fields[3]; }
    public String getAddress4() { return fields[4]; }
    public String getAddress5() { return fields[5]; }
    public String getAdministrativeArea() { return fields[6]; }
    public String getLocality() { return fields[7]; }
    public String getCountryCode() { return fields[8]; }
    public String getPostalCode() { return fields[9]; }
    public String getSortingCode() { return fields[10]; }
    public String getPhoneNumber() { return fields[11]; }
    public String getEmailAddress() { return fields[12]; }
    public String getCompanyName() { return fields[13]; }
    public boolean isPostBox() { return postBox; }
}
