/*
 * Turns a campaign JSON object into the campaign subclass named by its "type" field, so a
 * Campaign-typed field or list can hold dialog, full, web and playable campaigns. Each element is
 * read twice: first as a plain Campaign to learn its type, then as the chosen subclass.
 */
package com.lorrafen.crosspromo.config;

import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;
import com.lorrafen.crosspromo.model.CrossPromoPlayableCampaign;
import com.lorrafen.crosspromo.model.CrossPromoSimpleCampaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CampaignAdapter implements JsonDeserializer<Campaign> {
    private final Gson gson = new Gson();

    @Override
    public Campaign deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeCampaign(json, typeOfT, context);
    }

    public Campaign deserializeCampaign(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // A separate plain Gson is used instead of the context, so this read does not re-enter
        // this adapter. A missing type makes the switch throw NullPointerException.
        final Campaign base = gson.fromJson(json, Campaign.class);
        switch (base.getType()) {
        case "dialog":
            return gson.fromJson(json, CrossPromoSimpleCampaign.class);
        case "full":
            return gson.fromJson(json, CrossPromoCampaign.class);
        case "web":
            return gson.fromJson(json, CrossPromoWebCampaign.class);
        case "playable":
            return gson.fromJson(json, CrossPromoPlayableCampaign.class);
        // Unknown types keep the first parse as a base Campaign.
        default:
            return base;
        }
    }
}
