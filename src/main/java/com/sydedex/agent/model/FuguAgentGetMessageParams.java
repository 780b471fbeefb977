/*
 * Request body for fetching agent chat messages, serialized by Gson with fixed source_type 1 and
 * app_version 257. The "access_token" key carries the appSecretKey value. pageEnd is set only when
 * needed, and Gson by default omits it while it stays null, as it does for the other null Integer
 * fields.
 */
package com.sydedex.agent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FuguAgentGetMessageParams {
    @Expose
    @SerializedName(value = "channel_id")
    private Integer channelId;

    @Expose
    @SerializedName(value = "en_user_id")
    private String userId;

    @Expose
    @SerializedName(value = "access_token")
    private String appSecretKey;

    @Expose
    @SerializedName(value = "source_type")
    private int source = 1;

    @Expose
    @SerializedName(value = "app_version")
    private int appVersion = 257;

    @Expose
    @SerializedName(value = "page_start")
    private Integer pageStart;

    @Expose
    @SerializedName(value = "page_end")
    private Integer pageEnd;


    public FuguAgentGetMessageParams(String appSecretKey, Integer channelId, String userId, Integer pageStart) {
        appVersion = 257;
        source = 1;
        this.channelId = channelId;
        this.userId = userId;
        this.appSecretKey = appSecretKey;
        this.pageStart = pageStart;
    }

    public void setPageEnd(Integer pageEnd) {
        this.pageEnd = pageEnd;
    }


}
