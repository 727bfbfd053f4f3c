/*
 * Builds a CrossPromoConfig from JSON, then rebuilds its "main" and "rewarded" campaign groups by
 * hand so that each campaign gets its concrete subtype, a rewarded flag and a validation check.
 * Campaign elements go through the inner Gson, whose CampaignAdapter picks the subclass. Each
 * result is then matched to a validator, which is created on first use and cached by type string
 * in a map kept across calls. Campaigns that have no validator or fail validation are dropped, and
 * the rest keep their array order.
 */
package com.lorrafen.crosspromo.config;

import com.lorrafen.crosspromo.validator.CampaignValidator;
import com.lorrafen.crosspromo.validator.FullCampaignValidator;
import com.lorrafen.crosspromo.validator.PlayableCampaignValidator;
import com.lorrafen.crosspromo.validator.SimpleCampaignValidator;
import com.lorrafen.crosspromo.model.Campaign;
import com.lorrafen.crosspromo.model.CampaignGroup;
import com.lorrafen.crosspromo.model.CrossPromoCampaign;
import com.lorrafen.crosspromo.model.CrossPromoConfig;
import com.lorrafen.crosspromo.model.CrossPromoPlayableCampaign;
import com.lorrafen.crosspromo.model.CrossPromoSimpleCampaign;
import com.lorrafen.crosspromo.model.CrossPromoWebCampaign;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CrossPromoConfigAdapterV1 implements JsonDeserializer<CrossPromoConfig> {
    /**
     * Keyed by the campaign's type string, so every campaign of one type reuses a single validator
     * instance.
     */
    private final HashMap<String, CampaignValidator> validators = new HashMap<>();
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(Campaign.class, new CampaignAdapter())
            .create();

    @Override
    public CrossPromoConfig deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeConfig(json, typeOfT, context);
    }

    public CrossPromoConfig deserializeConfig(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final CrossPromoConfig config = gson.fromJson(json, CrossPromoConfig.class);
        // A JSON null literal parses to null and is rejected here.
        if (config == null) {
            throw new JsonParseException("Config not valid");
        }

        final JsonObject jsonObject = json.getAsJsonObject();
        // Both groups are set after the reflective parse and replace whatever it produced for
        // these keys. A missing key gives an empty group rather than null.
        config.setMainGroup(parseCampaignGroup(jsonObject, "main"));
        config.setRewardedGroup(parseCampaignGroup(jsonObject, "rewarded"));

        return config;
    }

    private CampaignGroup parseCampaignGroup(JsonObject rootElement, String key) {
        if (!rootElement.has(key)) {
            return CampaignGroup.empty();
        }

        final JsonObject group = rootElement.getAsJsonObject(key);
        final CampaignGroup campaignGroup = gson.fromJson(group, CampaignGroup.class);
        // The campaign list is rebuilt from the raw group object. The rewarded flag depends only
        // on the key: it is true for "rewarded" and false for "main".
        campaignGroup.setCampaigns(parseCampaigns(group, key.equals("rewarded")));
        return campaignGroup;
    }

    private ArrayList<Campaign> parseCampaigns(JsonObject jsonObject, boolean isRewarded) {
        final ArrayList<Campaign> campaigns = new ArrayList<>();
        if (jsonObject.has("campaigns")) {
            final JsonArray campaignsArray = jsonObject.getAsJsonArray("campaigns");
            for (int i = 0; i < campaignsArray.size(); i++) {
                // Null results, such as a JSON null entry, are skipped. The flag is set before
                // isValid, so validation sees its final value.
                final Campaign campaign = gson.fromJson(campaignsArray.get(i), Campaign.class);
                if (campaign != null) {
                    campaign.setRewarded(isRewarded);
                    if (isValid(campaign)) {
                        campaigns.add(campaign);
                    }
                }
            }
        }
        return campaigns;
    }

    private boolean isValid(Campaign campaign) {
        // A campaign whose class matches no validator, such as a base Campaign of an unknown type,
        // is dropped.
        final CampaignValidator validator = findValidator(campaign);
        if (validator == null) {
            return false;
        }
        return validator.validate(campaign);
    }

    private CampaignValidator findValidator(Campaign campaign) {
        // The cache lookup by type string comes first. On a miss, the validator is chosen by
        // runtime class, with the first matching check winning. It is cached only when one is
        // found, so unmatched types are checked again on each call.
        if (validators.containsKey(campaign.getType())) {
            return validators.get(campaign.getType());
        }
        CampaignValidator validator = null;
        if (campaign instanceof CrossPromoSimpleCampaign) {
            validator = new SimpleCampaignValidator();
        } else if (campaign instanceof CrossPromoCampaign) {
            validator = new FullCampaignValidator();
        } else if (campaign instanceof CrossPromoPlayableCampaign) {
            validator = new PlayableCampaignValidator();
        } else if (campaign instanceof CrossPromoWebCampaign) {
            validator = new PlayableCampaignValidator();
        }
        if (validator != null) {
            validators.put(campaign.getType(), validator);
        }
        return validator;
    }
}
