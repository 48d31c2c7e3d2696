/*
 * Looks up merchant setting values by key through one shared CachedSettingsReader held by
 * MerchantSettings. The reader acquires a single ContentProviderClient for the settings URI's
 * authority on first use and keeps it. When no client can be acquired, it calls the lockscreen URI
 * through UnstableResolverClient and caches nothing. With a client, it tries the provider's named
 * call method first, then falls back to a query on the name column. Either result, null included,
 * goes into a per-key cache that is read only when DeviceChecks.IS_CLOVER holds; a system property
 * acts as a generation number whose change empties that cache.
 */
package com.calvotro.merchant;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import com.calvotro.common.provider.UnstableResolverClient;
import com.calvotro.common.util.SystemPropertiesReader;
import com.calvotro.device.DeviceChecks;

import java.util.HashMap;

public final class MerchantUris {
    /**
     * Target of the fallback lookup in CachedSettingsReader.getValue, used only when no client for
     * the settings authority can be acquired.
     */
    public static final Uri lockscreenMerchantUri = Uri.parse("content://com.calvotro.lockscreen/merchant");

    public static final class MerchantSettings extends Settings.NameValueTable {
        private static Uri settingsMerchantUri = Uri.parse("content://com.calvotro.csf.settings/merchant");
        /**
         * One reader serves every MerchantSettings.getValue call, so its cache and provider client
         * are process-wide. The arguments are the generation property key, the provider URI, and
         * the get and put method names, in that order.
         */
        private static final CachedSettingsReader merchantReader = new CachedSettingsReader("sys.settings_merchant_version",
                settingsMerchantUri, "GET_merchant", "PUT_merchant");

        public static String getValue(ContentResolver contentResolver, String str) {
            return merchantReader.getValue(contentResolver, str);
        }
    }

    static final class CachedSettingsReader {
        /**
         * Maps each key to its last fetched value, guarded by this reader's lock. A null value
         * records that the provider had no value, which is why lookups test containsKey.
         */
        private final HashMap<String, String> cache = new HashMap<>();
        /**
         * Set once under the lock by acquireClient and reused by every later lookup; while it
         * stays null, each call retries acquisition.
         */
        private ContentProviderClient client = null;
        private final String getMethod;
        /**
         * Last seen value of the version property. It starts at 0, the same as the property
         * default, so an unset property never clears the cache.
         */
        private long generation = 0;
        private final String versionKey;
        private final Uri uri;

        private static final String[] VALUE_PROJECTION = {"value"};

        // putMethod is accepted but not used by this reader
        public CachedSettingsReader(String versionKey, Uri baseUri,
                String getMethod, String putMethod) {
            this.versionKey = versionKey;
            uri = baseUri;
            this.getMethod = getMethod;
        }

        /**
         * The lock stops concurrent first callers from acquiring two clients for the same
         * authority.
         */
        private ContentProviderClient acquireClient(ContentResolver resolver) {
            synchronized (this) {
                if (client == null) {
                    client = resolver.acquireContentProviderClient(uri.getAuthority());
                }
                return client;
            }
        }

        public final String getValue(ContentResolver resolver, String key) {
            ContentProviderClient contentProvider = acquireClient(resolver);
            if (contentProvider == null) {
                // No settings provider available: ask the lockscreen provider instead
                try {
                    UnstableResolverClient contentResolver = new UnstableResolverClient(resolver, lockscreenMerchantUri);
                    // The result bundle is read under the key itself, unlike the "value" entry
                    // used on the client path. A null bundle or an IllegalArgumentException makes
                    // the lookup return null.
                    Bundle call = contentResolver.call(getMethod, key, null, null);
                    if (call != null) {
                        return call.getString(key, null);
                    }
                } catch (IllegalArgumentException e) {
                    /* do nothing, fall through */
                }
                return null;
            }

            if (DeviceChecks.IS_CLOVER) {
                // For example, if the property moves from 3 to 4, the next lookup clears every
                // cached entry and stores 4, so each key is fetched fresh once.
                long longValue = SystemPropertiesReader.getLong(versionKey, 0L);
                synchronized (this) {
                    if (generation != longValue) {
                        cache.clear();
                        generation = longValue;
                    }

                    // containsKey rather than get() != null, since the cache may
                    // contain null values
                    if (cache.containsKey(key)) {
                        return cache.get(key);
                    }
                }
            }

            String stringResult = null;
            // With no call method, or on a null bundle or RemoteException from the call, control
            // falls through to the query below.
            if (getMethod != null) {
                try {
                    Bundle b = contentProvider.call(getMethod, key, null);
                    if (b != null) {
                        stringResult = b.getString("value", null);
                        synchronized (this) {
                            cache.put(key, stringResult);
                        }
                        return stringResult;
                    }
                } catch (RemoteException e) {
                    /* do nothing, fall through */
                }
            }

            Cursor cursor = null;
            try {
                // Selects the value column of rows whose name equals the key and reads only the
                // first row. When there is no row, stringResult stays null and that null is still
                // cached.
                cursor = contentProvider.query(uri, VALUE_PROJECTION, "name=?", new String[]{key}, null, null);
                if (cursor == null) {
                    Log.w("CloverSettings", "Can't get key " + key + " from " + uri);
                    return null;
                }
                if (cursor.moveToNext()) {
                    stringResult = cursor.getString(0);
                }
                synchronized (this) {
                    cache.put(key, stringResult);
                }
                return stringResult;
            } catch (RemoteException e) {
                // A remote failure is logged and returns null without caching, so the next call
                // asks the provider again.
                Log.w("CloverSettings", "Can't get key " + key + " from " + uri, e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
