package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;

import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONObject;

/**
 * The TMS sales summary: the transfer summary's request and rows, read from its own endpoint.
 */
public class GetTMSSalesSummary extends GetTMSTransferSummary {

    /**
     * The body goes to the parent as given; this class adds only the endpoint below.
     */
    public GetTMSSalesSummary(Context context, JSONObject requestBody) {
        super(context, requestBody);
    }

    @Override
    protected String getUrl(ServerRefrences serverRefrences) {
        return serverRefrences.GET_TMS_SALES_SUMMARY;
    }
}
