// Stand-in for the platform's app metadata cache: every app is deployed, its id is its number.
package kd.bos.entity;

public class AppMetadataCache {

    public static AppInfo getAppInfo(String number) {
        return new AppInfo(number);
    }
}
