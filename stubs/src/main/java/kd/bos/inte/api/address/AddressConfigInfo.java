/* Stand-in of the host platform's class: a plain, in-process replacement for tests and the example. */
package kd.bos.inte.api.address;

/** Where a country's addresses are looked up: the address API's number and URL. */
public class AddressConfigInfo {
    private Long countryId;
    private String apiNumber;
    private String apiUrl;

    public Long getCountryId() { return countryId; }
    public void setCountryId(Long countryId) { this.countryId = countryId; }
    public String getApiNumber() { return apiNumber; }
    public void setApiNumber(String apiNumber) { this.apiNumber = apiNumber; }
    public String getApiUrl() { return apiUrl; }
    public void setApiUrl(String apiUrl) { this.apiUrl = apiUrl; }
}
