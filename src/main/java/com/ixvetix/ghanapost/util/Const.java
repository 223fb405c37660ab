/*
 * String constants shared across the app: keys for state kept in the default preferences, and
 * event names for the usage log. Every value equals its field name, so a key seen in stored data
 * or a line in the log maps straight back to its constant.
 */
package com.ixvetix.ghanapost.util;

/**
 * Preference keys, usage-log event names and the site address.
 */
public class Const {

    public static final String webUrl = "https://www.ixvetix.com/";

    // Preference keys
    public static final String UserCountry = "UserCountry";
    /**
     * User profile keys; Utils reads all of them except UserLanguage, with empty defaults, or en
     * for the language code.
     */
    public static final String UserCountryCode = "UserCountryCode";
    public static final String UserLanguage = "UserLanguage";
    public static final String UserLanguageCode = "UserLanguageCode";
    /**
     * Telephone and name both being non-empty is what Utils.isUserRegistered counts as registered.
     */
    public static final String UserTelephone = "UserTelephone";
    public static final String UserName = "UserName";
    /**
     * Stored as a boolean, not as a string.
     */
    public static final String IsGeneratedAddress = "IsGeneratedAddress";
    public static final String HasRequestedMailBoxVerification = "HasRequestedMailBoxVerification";
    /**
     * Last-location group: LocationFragment reads these keys as strings, and the coordinates are
     * kept as text such as 5.5592.
     */
    public static final String LastLocationLatitude = "LastLocationLatitude";
    public static final String LastLocationLongitude = "LastLocationLongitude";
    /**
     * Stored unformatted, for example GA1242459; formatting happens only when the address is
     * displayed.
     */
    public static final String LastLocationDigitalAddress = "LastLocationDigitalAddress";
    public static final String LastLocationStreetAddress = "LastLocationStreetAddress";
    public static final String LastLocationArea = "LastLocationArea";
    public static final String LastLocationDistrict = "LastLocationDistrict";
    public static final String LastLocationPostCode = "LastLocationPostCode";
    public static final String LastLocationRegion = "LastLocationRegion";
    /**
     * Written as an int, so it must be read through the int get.
     */
    public static final String LastLocationAccuracy = "LastLocationAccuracy";
    /**
     * A second location group, kept apart from the LastLocation keys; the two sets are stored
     * independently.
     */
    public static final String UserLastLatitude = "UserLastLatitude";
    public static final String UserLastLongitude = "UserLastLongitude";
    public static final String UserLastLocationArea = "UserLastLocationArea";
    public static final String UserLastLocationDistrict = "UserLastLocationDistrict";
    public static final String UserLastLocationRegion = "UserLastLocationRegion";
    public static final String UserLastLocationPostCode = "UserLastLocationPostCode";
    public static final String sipKey = "sipKey";
    public static final String sipAddress = "sipAddress";
    /**
     * The Fameko keys hold a start and an end coordinate pair, plus area, district, region and
     * street fields.
     */
    public static final String FamekoStartLat = "FamekoStartLat";
    public static final String FamekoStartLon = "FamekoStartLon";
    public static final String FamekoEndLat = "FamekoEndLat";
    public static final String FamekoEndLon = "FamekoEndLon";
    public static final String FamekoArea = "FamekoArea";
    public static final String FamekoDistrict = "FamekoDistrict";
    public static final String FamekoRegion = "FamekoRegion";
    public static final String FamekoStreetAddress = "FamekoStreetAddress";
    /**
     * Holds a JSON array as text; Utils.storePendingRequest appends to it and reads [] when the
     * key is absent.
     */
    public static final String PendingRequests = "PendingRequests";

    // Usage-log events
    public static final String AddressBookBtnDeleteAddressCancel = "AddressBookBtnDeleteAddressCancel";
    /**
     * Usage-log event names, grouped by prefix. The list is kept in alphabetical order, so a new
     * name goes in its sorted place.
     */
    public static final String AddressBookBtnDeleteAddressOkay = "AddressBookBtnDeleteAddressOkay";
    public static final String AddressBookBtnEditAddressCancel = "AddressBookBtnEditAddressCancel";
    public static final String AddressBookBtnEditAddressSave = "AddressBookBtnEditAddressSave";
    public static final String AddressBookDeleteAddress = "AddressBookDeleteAddress";
    public static final String AddressBookEditAddress = "AddressBookEditAddress";
    public static final String AddressBookItem = "AddressBookItem";
    public static final String BtnGetAddress = "BtnGetAddress";
    public static final String BtnSaveAddress = "BtnSaveAddress";
    public static final String BtnSendCodeAgain = "BtnSendCodeAgain";
    public static final String BtnVerifyCode = "BtnVerifyCode";
    public static final String ChooseLang = "ChooseLang";
    public static final String GPSViewCloseGSPSearch = "GPSViewCloseGSPSearch";
    public static final String GPSViewCopyData = "GPSViewCopyData";
    public static final String GPSViewMapGoogle = "GPSViewMapGoogle";
    public static final String GPSViewMapOpenStreet = "GPSViewMapOpenStreet";
    public static final String GPSViewNavMaps = "GPSViewNavMaps";
    public static final String GPSViewNavRoute = "GPSViewNavRoute";
    public static final String GPSViewNavShare = "GPSViewNavShare";
    public static final String GPSViewNavStreetView = "GPSViewNavStreetView";
    public static final String GPSViewOkayGSPSearch = "GPSViewOkayGSPSearch";
    public static final String GPSViewSearchBtn = "GPSViewSearchBtn";
    public static final String GPSViewSearchEnter = "GPSViewSearchEnter";
    public static final String MapPageSaveLocationCancel = "MapPageSaveLocationCancel";
    public static final String MapPageSaveLocationOkay = "MapPageSaveLocationOkay";
    public static final String MapPageShareBtn = "MapPageShareBtn";
    public static final String MapViewAsaaseNavigator = "MapViewAsaaseNavigator";
    public static final String MapViewClick = "MapViewClick";
    public static final String MapViewGoogleNavigator = "MapViewGoogleNavigator";
    public static final String MapViewRoute = "MapViewRoute";
    public static final String MenuBarSendEmergency = "MenuBarSendEmergency";
    public static final String MenuBarSideMenu = "MenuBarSideMenu";
    /**
     * The Nav events name the map, satellite and terrain views.
     */
    public static final String NavMapView = "NavMapView";
    public static final String NavSatelliteView = "NavSatelliteView";
    public static final String NavTerrainView = "NavTerrainView";
    public static final String SearchAddressBookItem = "SearchAddressBookItem";
    public static final String SideMenuAmbulanceService = "SideMenuAmbulanceService";
    public static final String SideMenuBtnRegisterAddress = "SideMenuBtnRegisterAddress";
    public static final String SideMenuEnglishLang = "SideMenuEnglishLang";
    public static final String SideMenuFireService = "SideMenuFireService";
    public static final String SideMenuFrenchLang = "SideMenuFrenchLang";
    public static final String SideMenuHelp = "SideMenuHelp";
    public static final String SideMenuOfflineDownload = "SideMenuOfflineDownload";
    public static final String SideMenuPoliceService = "SideMenuPoliceService";
    public static final String SideMenuPostMasterMsg = "SideMenuPostMasterMsg";
    public static final String SideMenuPrivacyPolicy = "SideMenuPrivacyPolicy";
    public static final String SideMenuSignout = "SideMenuSignout";
    public static final String SideMenuSpanishLang = "SideMenuSpanishLang";
    public static final String SideMenuTermsAndConditions = "SideMenuTermsAndConditions";
    /**
     * Tab events, one for each tab name: address book, GPS view, map view and market.
     */
    public static final String TabAddressBook = "TabAddressBook";
    public static final String TabGPSView = "TabGPSView";
    public static final String TabMapView = "TabMapView";
    public static final String TabMarket = "TabMarket";
}
