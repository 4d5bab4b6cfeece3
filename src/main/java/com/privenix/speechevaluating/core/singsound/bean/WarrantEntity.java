/*
 * Gson model of a warrant response: a numeric code, a message and a data object whose warrant_id
 * and expire_at keys map to camel-case fields.
 */
package com.privenix.speechevaluating.core.singsound.bean;

import com.google.gson.annotations.SerializedName;

public class WarrantEntity {
    public int code;
    public String message;
    public WarrantDetailEntity data;
    public static class WarrantDetailEntity {
        @SerializedName("warrant_id")
        public String warrantId;
        @SerializedName("expire_at")
        public long expireAt;
    }
}
