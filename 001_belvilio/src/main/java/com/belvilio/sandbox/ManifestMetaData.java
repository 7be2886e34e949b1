/*
 * Holds a fixed list of manifest meta-data names, each wrapped in an entry whose value starts out
 * null and can be filled in later through chained setValue calls. Each construction swaps a new
 * list of 27 fresh entries, in a fixed order, into the shared static field. All instances
 * therefore return the newest list. Lists handed out earlier stay detached with their old entries.
 * getMetaData returns the list itself, so changes a caller makes to it or its entries are seen by
 * every later caller until the next construction.
 */
package com.belvilio.sandbox;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ManifestMetaData
{
    /**
     * Pairs a meta-data name with its value; the fields are package-private, so code in this
     * package reads them directly.
     */
    public static class MetaDataEntry
    {
        String value;
        String name;
        public MetaDataEntry(String name)
        {
            this.name = name;
        }

        /**
         * Returns the same entry so a value can be set in the expression that fetches it; a second
         * call overwrites the earlier value.
         */
        public MetaDataEntry setValue(String value)
        {
            this.value = value;
            return this;
        }
    }

    /**
     * Static and reassigned by every constructor call, so the most recently built instance decides
     * what every instance returns.
     */
    private static List<MetaDataEntry> metaDataList;
    public ManifestMetaData(Context context)
    {
        // A new list each time rather than clearing the old one, so a list returned earlier keeps
        // its entries and any values set on them.
        metaDataList = new ArrayList<>();
        metaDataList.add(new MetaDataEntry("UNLOCK_GAME_ID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_GAME_CLIENT_SECRET"));
        metaDataList.add(new MetaDataEntry("UNLOCK_USER_SERVICE_TERM"));
        metaDataList.add(new MetaDataEntry("UNLOCK_GOOGLE_COMMEND_CONTROL"));
        metaDataList.add(new MetaDataEntry("UNLOCK_MODULE_MULTIDEX_CONTROL"));
        metaDataList.add(new MetaDataEntry("UNLOCK_ADJUST_APPTOKEN"));
        metaDataList.add(new MetaDataEntry("UNLOCK_ADJUST_APPSECRET"));
        metaDataList.add(new MetaDataEntry("com.google.android.gms.version"));
        metaDataList.add(new MetaDataEntry("UNLOCK_GOOGLE_CLIENT_ID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_FIREBASE_APIKEY"));
        metaDataList.add(new MetaDataEntry("UNLOCK_FIREBASE_APPLICATIONID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_FIREBASE_DATABASEURL"));
        metaDataList.add(new MetaDataEntry("UNLOCK_FIREBASE_GCMSENDERID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_FIREBASE_PROJECTID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_FIREBASE_STORAGEBUCKET"));
        metaDataList.add(new MetaDataEntry("com.facebook.sdk.ApplicationId"));
        metaDataList.add(new MetaDataEntry("UNLOCK_TWITTER_CONSUMER_KEY"));
        metaDataList.add(new MetaDataEntry("UNLOCK_TWITTER_CONSUMER_SECRET"));
        metaDataList.add(new MetaDataEntry("UNLOCK_UNITYADS_GAMEID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_VUNGLE_APPID"));
        metaDataList.add(new MetaDataEntry("UNLOCK_GOOGLE_ADMOB_APPID"));
        metaDataList.add(new MetaDataEntry("android.support.VERSION"));
        metaDataList.add(new MetaDataEntry("android.arch.lifecycle.VERSION"));
        metaDataList.add(new MetaDataEntry("AmazonAPIKey"));
        metaDataList.add(new MetaDataEntry("UNLOCK_WECHAT_APPID"));
        metaDataList.add(new MetaDataEntry("applovin.sdk.key"));
        metaDataList.add(new MetaDataEntry("com.google.android.gms.games.APP_ID"));
    }

    public List<MetaDataEntry> getMetaData(){
        return metaDataList;
    }

}
