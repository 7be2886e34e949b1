/*
 * Builds, once per construction, a list of three content-provider descriptions. Two are init
 * providers whose authorities are derived from the app package name. The third is a content
 * provider whose authority ends in an app id read from string resources. Each entry carries a
 * name, authority, exported flag and init order, set either from a platform ProviderInfo or
 * through chained setters. The list is static, so each new instance replaces what getProviders
 * returns for every instance.
 */
package com.belvilio.sandbox;

import android.content.Context;
import android.content.pm.ProviderInfo;

import com.belvilio.sdk.ui2.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class ProviderConfig
{
    public static class ProviderEntry
    {
        String name;
        String authority;
        boolean exported;
        int initOrder;

        /**
         * Copies the four fields from the platform record; with null, every field keeps its
         * default: null name and authority, false and 0.
         */
        public ProviderEntry(ProviderInfo item){
            if(item != null){
                this.name = item.name;
                this.authority = item.authority;
                this.exported = item.exported;
                this.initOrder = item.initOrder;
            }
        }

        public ProviderEntry(String name){
            this.name = name;
        }
        public ProviderEntry(String name, String authority, boolean exported, int initOrder){
            this.name = name;
            this.authority = authority;
            this.exported = exported;
            this.initOrder = initOrder;
        }

        /**
         * Each setter returns this so an entry can be built in one chained expression, as the
         * constructor below does.
         */
        public ProviderEntry setInitOrder(int order){
            this.initOrder = order;
            return this;
        }

        public ProviderEntry setAuthority(String authority){
            this.authority = authority;
            return this;
        }

        public ProviderEntry setExported(boolean exported){
            this.exported = exported;
            return this;
        }

    }

    private static List<ProviderEntry> providerList;
    public ProviderConfig(Context context)
    {
        providerList = new ArrayList<ProviderEntry>();
        // Both start as the literal text "null" rather than a null reference, so the authorities
        // below are still built as strings when a lookup does not happen or fails.
        String facebookAppId = "null";
        String packageName = "null";
        if (context != null) {
            // With package a.b, the first authority below becomes a.b.firebaseinitprovider.
            packageName = context.getApplicationContext().getPackageName();
        }
        ProviderEntry item = new ProviderEntry("com.google.firebase.provider.FirebaseInitProvider")
                .setAuthority(packageName + ".firebaseinitprovider").setExported(false).setInitOrder(100);
        providerList.add(item);

        // No setInitOrder here, so this entry keeps init order 0, below the 100 set on the first
        // entry.
        item = new ProviderEntry("com.facebook.internal.FacebookInitProvider")
                .setAuthority(packageName + ".FacebookInitProvider").setExported(false);
        providerList.add(item);

        // Any exception from the resource lookup is swallowed, including the NullPointerException
        // a null context raises at this call, and the id stays "null".
        try
        {
            facebookAppId = context.getString(ConfigUtils.getStringId(context, "facebook_app_id"));
        }
        catch (Exception ignored){}
        // The id is appended with no separator, so the authority is the fixed prefix directly
        // followed by the id text; unlike the other two entries this one is exported.
        item = new ProviderEntry("com.facebook.FacebookContentProvider")
                .setAuthority("com.facebook.app.FacebookContentProvider" + facebookAppId)
                .setExported(true);
        providerList.add(item);
    }

    public List<ProviderEntry> getProviders()
    {
            return providerList;
    }

}
