/*
 * Shared constants: web-service request and response keys, list-type names, spinner sentinel ids,
 * gender codes, an email pattern and user-facing messages.
 */
package com.velvevio.tablet.utils;

public class Constants {

    public static final String WEB_URL = "http://203.0.113.10/admin/web_services";

    /**
     * Keys and status values of the web-service JSON; status codes are strings, "1" for success
     * and "0" for failure.
     */
    public static final String SERVICE_NAME_KEY = "service_name";
    public static final String REQUEST_KEY = "request_data";
    public static final String RESPONSE_STATUS_KEY = "response_status";
    public static final String RESPONSE_SUCCESS_CODE = "1";
    public static final String RESPONSE_FAILURE_CODE = "0";
    public static final String RESPONSE_DATA_KEY = "response_data";
    public static final String ERROR_MSG_KEY = "error_msg";
    public static final String SUCCESS_MSG_KEY = "success_msg";
    public static final String AUTH_KEY = "Authentication";

    /**
     * Day, abbreviated month and four-digit year, separated by hyphens.
     */
    public static final String DATE_DD_MMM_YYYY = "dd-MMM-yyyy";

    /**
     * Names of the ListTypes collections; Member passes Relations and Educations to ListTypes.get.
     */
    public static final String STATE_KEY_TYPE = "States";
    public static final String DISTRICT_KEY_TYPE = "Districts";
    public static final String BLOCK_KEY_TYPE = "Blocks";
    public static final String PANCHAYAT_KEY_TYPE = "Panchayats";
    public static final String VILLAGE_KEY_TYPE = "Villages";
    public static final String RELATION_KEY_TYPE = "Relations";
    public static final String RELIGION_KEY_TYPE = "Religions";
    public static final String EDUCATION_KEY_TYPE = "Educations";
    public static final String COMMUNITY_KEY_TYPE = "Communities";

    /**
     * Sentinel ids for spinner entries that are not real list items: Member treats 0 as nothing
     * chosen and -1 as a free-text Others entry.
     */
    public static final int SPINNER_EXTENSION_ID = -2;
    public static final int SPINNER_OTHERS_ID = -1;
    public static final int SPINNER_PLEASE_SELECT_ID = 0;

    /**
     * Codes stored in Member's gender field; 0 stays reserved for no selection.
     */
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    public static final int GENDER_TRANSGENDER = 3;

    /**
     * Accepts a local part of letters, digits, underscores, hyphens and plus signs with optional
     * dot-separated parts, then @, dot-separated domain labels, and a final label of at least two
     * letters.
     */
    public static final String EMAIL_PATTERN =
            "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                    + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    public static final String MSG_AUTHENTICATING = "Authenticating, please wait..";
    public static final String MSG_INVALID_RESPONSE_DATA = "Invalid response data.";
    public static final String MSG_UPDATING = "Updating, please wait..";
    public static final String MSG_SYNCING = "Syncing, please wait..";
    public static final String MSG_IO_ERROR = "IO Error.";
    public static final String MSG_FILE_NOT_FOUND = "File not found.";
    public static final String MSG_INVALID_INPUT_DATA = "Invalid input data, please correct.";

}
