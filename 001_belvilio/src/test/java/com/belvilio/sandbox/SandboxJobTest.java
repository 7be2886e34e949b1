/*
 * Checks, under Robolectric, that the first provider ProviderConfig describes is the Firebase init
 * provider under the app's own package with init order 100, and that the first manifest meta-data
 * entry ManifestMetaData reports is UNLOCK_GAME_ID.
 */
package com.belvilio.sandbox;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SandboxJobTest {

    @Test
    public void providersAreDescribedForTheGamePackage() {
        Context context = RuntimeEnvironment.getApplication();
        ProviderConfig.ProviderEntry firebase = new ProviderConfig(context).getProviders().get(0);
        assertEquals(context.getPackageName() + ".firebaseinitprovider", firebase.authority);
        assertEquals(100, firebase.initOrder);
        assertEquals("UNLOCK_GAME_ID", new ManifestMetaData(context).getMetaData().get(0).name);
    }
}
