/*
 * Builds every endpoint once, at class load, by plain string concatenation onto BASE_URL, so
 * BASE_URL has to end with a slash. A base of "host/api/" gives BALANCE_URL "host/api/balance",
 * while "host/api" would give "host/apibalance". The constants fall into account and settings
 * calls, add-money calls, offline PAN calls under domestic_pan/, and profile or fund calls.
 */
package com.fennotro.data;

import com.fennotro.BuildConfig;

/**
 * Backend endpoints, all under the BASE_URL setting.
 */
public class URLPaths {
    /**
     * Taken from the build configuration, so each build variant can point at its own server
     * without code changes.
     */
    public static final String BASE_URL = BuildConfig.BASE_URL;

    public static final String BALANCE_URL = BASE_URL + "balance";
    public static final String USER_DATA_URL = BASE_URL + "user_data";
    public static final String GET_USER_DATA = BASE_URL + "get_user_data";
    public static final String PAYMENT_GATEWAY_STATUS = BASE_URL + "payment_gateway_status";
    public static final String SOCIAL_MEDIA_LINKS = BASE_URL + "social_media_links";
    public static final String ACTIVATE_SERVICE = BASE_URL + "activate_service";
    public static final String GET_PAN_APPLICATION_URL = BASE_URL + "get_pan_application_url";
    /**
     * Ends with a slash so an image name can be appended directly, for example SERVICE_IMAGE_PATH
     * + "a.png".
     */
    public static final String SERVICE_IMAGE_PATH = BASE_URL + "service_images/";

    public static final String GET_MIN_AMOUNT = BASE_URL + "get_min_amount";
    public static final String TEZ_GATEWAY_ORDER = BASE_URL + "tez_gateway_order";
    public static final String PAYMENT_GATEWAY_HASH = BASE_URL + "payment_gateway_hash";
    public static final String PAYMENT_GATEWAY_SUCCESS = BASE_URL + "payment_gateway_success";
    public static final String PAYMENT_GATEWAY_FAILURE = BASE_URL + "payment_gateway_failure";

    public static final String DOMESTIC_PAN_GET_STATES = BASE_URL + "domestic_pan/states";
    public static final String DOMESTIC_PAN_GET_CITIES = BASE_URL + "domestic_pan/cities";
    public static final String DOMESTIC_PAN_CHECK = BASE_URL + "domestic_pan/check";
    public static final String DOMESTIC_PAN_URL = BASE_URL + "domestic_pan/apply";

    public static final String FUND_REQUEST_URL = BASE_URL + "fund_request";
    public static final String UPDATE_PROFILE_URL = BASE_URL + "update_profile";
}
