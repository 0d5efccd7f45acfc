/*
 * myVipUrl is a non-final static field. It is built from URL_BASE_PHP when the class loads and can
 * be replaced by assignment.
 */
package w8;

import com.torbedor.iReader.app.URL;

/**
 * The addresses of the VIP pages.
 */
public class VipUrlConfig {
    public static String myVipUrl = URL.URL_BASE_PHP + "/vip/my";
}
