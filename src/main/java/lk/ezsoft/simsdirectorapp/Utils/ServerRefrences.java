/*
 * Builds the full endpoint URLs for two servers from the host settings in References: the main app
 * server under "/SIMSAPP2" and the TMS server under "/SIMSAccounts". Each host gets its own
 * scheme, plain HTTP when its dev flag is set and HTTPS otherwise. The URLs are computed once in
 * the constructor and cached through getInstance. Because References caches too, they follow the
 * preferences as they stood at the first call. The class also holds the static local folder and
 * login file paths.
 */
package lk.ezsoft.simsdirectorapp.Utils;

import android.content.Context;
import android.util.Log;

public class ServerRefrences {
    public static final String TAG = ServerRefrences.class.getSimpleName();

    public String IP_ADDRESS = null;
    public String IP_ADDRESS_TMS = null;
    public String SERVER_URL= null;
    public static String SAVED_FOLDER = "sdcard/SimsPro";

    public String LOGIN_URL = null,
                    GET_DASHBOARD_DATA_URL = null,
            GET_COMMISSION_DATA_URL = null,
            GET_FLAG_MOD_FC_DATA_URL = null,
            GET_FLAG_MOD_FC_DATA_FOR_BDE_URL = null,
            GET_ACHIEMENTS_URL = null,
            GET_ACHIEMENTS_FOR_BDE_URL = null,
            GET_DSR_LIST_URL = null,
            CHANGE_PASSWORD = null,

            GET_TMS_BRANCHES = null,
            GET_TMS_BRANCHES_DSR = null,
            GET_TMS_PURCHASING_SUMMARY = null,
            GET_TMS_TRANSFER_SUMMARY = null,
            GET_TMS_SALES_SUMMARY = null,
            GET_TMS_SETTLEMENT_SUMMARY = null,
            GET_TMS_BDE_TOT_SUMMARY = null,
            GET_TMS_OUTSTANDING = null,
            GET_TMS_BDE_SUM_MANGER = null,
            GET_TMS_BDE_SUM_MANGER_EXPAND = null,
            GET_TMS_BDE_SUM_MANGER_EXPAND_BRANCH = null,
            GET_TMS_DASHBOARD = null,
            GET_TMS_CASH_IN_HAND = null,
            GET_TMS_CAPITAL = null,
            GET_TMS_PROFIT = null;

    /**
     * Evaluated once at class initialization, after SAVED_FOLDER, which is declared earlier;
     * reassigning SAVED_FOLDER later leaves this at "sdcard/SimsPro/login".
     */
    public static String LOGIN_FILE = SAVED_FOLDER + "/login";

    private static ServerRefrences mInstance = null;

    /**
     * Same caching as References.getInstance: the first context wins and the URL fields are not
     * rebuilt afterwards.
     */
    public static synchronized ServerRefrences getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ServerRefrences(context);
        }
        return mInstance;
    }

    /**
     * Every URL field declared above is assigned here, so none stays null after construction.
     */
    public ServerRefrences(Context context) {
        // Dev mode talks plain HTTP, otherwise HTTPS
        if(References.getInstance(context).DEV_MODE) {
            IP_ADDRESS = "http://" + References.getInstance(context).HOST_IP;
        } else {
            IP_ADDRESS = "https://" + References.getInstance(context).HOST_IP;
        }
        Log.d(TAG, "References: HOST_IP:"+IP_ADDRESS);
        SERVER_URL = IP_ADDRESS + "/SIMSAPP2";

        LOGIN_URL = SERVER_URL + "/DirectorAppLogin";
        GET_DASHBOARD_DATA_URL = SERVER_URL + "/SendTotalSummary";
        GET_COMMISSION_DATA_URL = SERVER_URL + "/SendCommissionSummary";
        GET_FLAG_MOD_FC_DATA_URL = SERVER_URL + "/SendFlagModFCSummary";
        GET_ACHIEMENTS_URL = SERVER_URL + "/ActivationSummary";
        GET_DSR_LIST_URL = SERVER_URL + "/SendBDEList";
        GET_FLAG_MOD_FC_DATA_FOR_BDE_URL = SERVER_URL + "/SendBDEFlagModFCSummary";
        GET_ACHIEMENTS_FOR_BDE_URL = SERVER_URL + "/BDEActivationSummary";
        CHANGE_PASSWORD = SERVER_URL + "/DirectorAppUpdatePassword";

        // Chosen by the separate TMS dev flag, so the two servers can use different schemes.
        if(References.getInstance(context).DEV_MODE_TMS) {
            IP_ADDRESS_TMS = "http://" + References.getInstance(context).TMS_IP;
        } else {
            IP_ADDRESS_TMS = "https://" + References.getInstance(context).TMS_IP;
        }

        // TMS endpoints hang directly off IP_ADDRESS_TMS, not off SERVER_URL, so they do not
        // include the "/SIMSAPP2" prefix.
        GET_TMS_BRANCHES = IP_ADDRESS_TMS + "/SIMSAccounts/GetBranchesAndroidTMS";
        GET_TMS_BRANCHES_DSR = IP_ADDRESS_TMS + "/SIMSAccounts/GetBDESForSelBranchAndroidTMS";
        GET_TMS_PURCHASING_SUMMARY = IP_ADDRESS_TMS + "/SIMSAccounts/GetPurchasingSumReportAndroidTMS";
        GET_TMS_TRANSFER_SUMMARY = IP_ADDRESS_TMS + "/SIMSAccounts/GetTransferSumReportAndroidTMS";
        GET_TMS_SALES_SUMMARY = IP_ADDRESS_TMS + "/SIMSAccounts/GetSalesSumReportAndroidTMS";
        GET_TMS_SETTLEMENT_SUMMARY = IP_ADDRESS_TMS + "/SIMSAccounts/GetSettlementSumReportAndroidTMS";
        GET_TMS_BDE_TOT_SUMMARY = IP_ADDRESS_TMS + "/SIMSAccounts/GetBDETotSumReportAndroidTMS";
        GET_TMS_OUTSTANDING = IP_ADDRESS_TMS + "/SIMSAccounts/GetBDEOutStAndStockAndroidTMS";
        GET_TMS_BDE_SUM_MANGER = IP_ADDRESS_TMS + "/SIMSAccounts/GetBDESumForManagerAndroid";
        GET_TMS_BDE_SUM_MANGER_EXPAND = IP_ADDRESS_TMS + "/SIMSAccounts/GetExpandedTargetsAndroid";
        GET_TMS_BDE_SUM_MANGER_EXPAND_BRANCH = IP_ADDRESS_TMS + "/SIMSAccounts/GetExpandedTargetsBranchAndroid";
        GET_TMS_DASHBOARD = IP_ADDRESS_TMS + "/SIMSAccounts/GetDashBoardAndroid";
        GET_TMS_CAPITAL = IP_ADDRESS_TMS + "/SIMSAccounts/GetCapitalAndroid";
        GET_TMS_PROFIT = IP_ADDRESS_TMS + "/SIMSAccounts/GetProfitAndroid";

        GET_TMS_CASH_IN_HAND = IP_ADDRESS_TMS + "/SIMSAccounts/GetBDECashInHandAndroid";


    }

}
