// Stand-in for the platform's URL service: its address is the setting domain.contextUrl.
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return System.getProperty("domain.contextUrl");
    }
}
