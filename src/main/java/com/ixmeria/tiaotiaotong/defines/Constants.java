package com.ixmeria.tiaotiaotong.defines;

/**
 * Addresses of the API server. Every URL is built on SERVER_URL; %s slots are filled by the
 * callers in the order their comments give.
 */
public class Constants {
    /**
     * The API server's base address. It points at this machine, where the API stub listens.
     */
    public static final String SERVER_URL = "http://localhost:18080/cargo/";

    public static final String CAPTCH_URL = SERVER_URL + "captcha";
    public static final String REGISTER_URL = SERVER_URL + "register";
    public static final String LOGIN_URL = SERVER_URL + "login";
    public static final String RESET_PASSWORD_URL = SERVER_URL + "password";
    public static final String NEWS_URL = SERVER_URL + "notices";
    public static final String SYS_DICS_URL = SERVER_URL + "sysdics";
    public static final String DELIVER_GOODS_URL = SERVER_URL + "cargos";
    public static final String DEPOSIT_URL = SERVER_URL + "deposits";
    public static final String IMAGE_UPLOAD_URL = SERVER_URL + "files";

    /* paramCds */
    public static final String SYS_PARAMS_URL = SERVER_URL + "sysparams?paramCds=%s";
    /* userId */
    public static final String OWNER_INFO_URL = SERVER_URL + "owners/%s";
    public static final String UPDATE_OWNER_INFO_URL = SERVER_URL + "owners/%s";
    public static final String MONEY_ACCOUNT_URL = SERVER_URL + "accounts/%s";
    public static final String WITHDRAW_URL = SERVER_URL + "accounts/%s/withdraw";

    /* cargoId */
    public static final String DELIVER_CANCEL_URL = SERVER_URL + "cargos/%s/cancel";
    public static final String PAY_URL = SERVER_URL + "cargos/%s/pay";

    /* fileBusinessType, userId */
    public static final String IMAGE_GET_URL = SERVER_URL + "files?fileBusinessType=%s&businessId=%s";
    /* regionType, parentCode */
    public static final String CITIES_URL = SERVER_URL + "regions?regionType=%s&parentCode=%s";
    /* userId, userId */
    public static final String TRACE_URL = SERVER_URL + "cargos/trace?userId=%s&createUserId=%s";
    /* userId, userId, pagesize, page */
    public static final String HISTORY_ITEMS_URL = SERVER_URL + "cargos/history?userId=%s&createUserId=%s&pagesize=%s&page=%s";
    /* userId, transportId */
    public static final String HISTORY_ITEM_DETAIL_URL = SERVER_URL + "cargos/history/detail?userId=%s&transportId=%s";
    /* transportId, transportId */
    public static final String GET_LOCATION_URL = SERVER_URL + "transports/%s/location?transportId=%s";
    /* userId, userId, pagesize, page, type */
    public static final String TRANSACTION_HISTORY_URL = SERVER_URL + "accounts/%s/transactions?userId=%s&pagesize=%s&page=%s&type=%s";

    /**
     * A public weather page, not part of the API.
     */
    public static final String WEATHER_URL = "http://m.weather.com.cn/";
}
