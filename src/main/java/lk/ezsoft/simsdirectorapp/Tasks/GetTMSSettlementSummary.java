package lk.ezsoft.simsdirectorapp.Tasks;

import android.content.Context;

import lk.ezsoft.simsdirectorapp.Utils.ServerRefrences;

import org.json.JSONObject;

/**
 * The TMS settlement summary: the transfer summary's request and rows, read from its own endpoint.
 */
public class GetTMSSettlementSummary extends GetTMSTransferSummary {

    /**
     * The body goes to the parent as given; this class adds only the endpoint below.
     */
    public GetTMSSettlementSummary(Context context, JSONObject requestBody) {
        super(context, requestBody);
    }

    @Override
    protected String getUrl(ServerRefrences serverRefrences) {
        return serverRefrences.GET_TMS_SETTLEMENT_SUMMARY;
    }
}
