/*
 * Holds API path strings and a base URL string.
 */
package com.ixrovio.library.constant;

import java.util.Arrays;
import java.util.List;

public class HttpConstant {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws.
     */
    public static final List<String> URL_WHITE_LIST = Arrays.asList("/api/app/profile/get_system_settings",
            "/api/app/profile/validate_email",
            "/api/app/profile/register",
            "/api/app/profile/login",
            "/api/app/profile/forgot_password",
            "/api/app/push/refresh_token");

    /**
     * Not final, so it can be reassigned at runtime.
     */
    public static String BASE_URL = "https://www.dating.example/api/";
}
