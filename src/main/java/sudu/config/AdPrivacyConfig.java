/*
 * A plain mutable holder, read and written through its public fields, with personalised ads on at
 * the start.
 */
package sudu.config;

/**
 * What the user allows the ads: personalised ads, and the advertising id (OAID) to use.
 */
public class AdPrivacyConfig {
    public boolean personalizedAds = true;
    public String oaid = "";
}
