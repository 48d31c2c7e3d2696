package com.calvotro.common.provider;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import java.util.Locale;

/**
 * Wraps ContentResolver#acquireUnstableContentProviderClient().
 * Given a ContentResolver and target Uri, instances of this class may be used to
 * run operations on the provider. A missing client or a RemoteException is retried,
 * other exceptions end the attempts, and any failure is logged.
 */
public final class UnstableResolverClient {

  private final ContentResolver resolver;
  private final Uri uri;
  private boolean closed = false;

  public UnstableResolverClient(ContentResolver resolver, Uri uri) {
    this.resolver = resolver;
    this.uri = uri;
  }

  interface ClientOperation<T> {
    T run(ContentProviderClient client) throws RemoteException;
  }

  /**
   * Runs the operation up to 8 times and returns its result. It returns defaultValue once the
   * attempts run out or a non-retryable exception occurs. The operation may run more than once, so
   * it must tolerate repetition.
   */
  private <T> T executeWithRetry(ClientOperation<T> operation, T defaultValue) {
    Throwable t = null;
    //
    // Try to acquire the client and perform the operation.
    // We allow up to 8 attempts.
    //
    for (int i = 0; i < 8; i++) {
      //
      // From the third attempt on, wait 500ms before trying again.
      //
      if (i > 1) {
        // Attempts 0 and 1 run back to back, and attempts 2 to 7 each wait first, so at most 6 ×
        // 500 = 3000 ms is spent sleeping.
        SystemClock.sleep(500);
        Log.d("UnstableResolverClient", "Provider " + uri + " operation failed, retry=" + i);
      }
      //
      // Try to do the operation, incrementally catching various problems.
      //
      ContentProviderClient client = null;
      try {
        //
        // Check the client is not null before using it.
        //
        client = resolver.acquireUnstableContentProviderClient(uri);
        // A null client still uses up one of the 8 attempts.
        if (client == null) {
          t = new Exception("Client is null").fillInStackTrace();
          continue;
        }
        //
        // Call the operation. If it throws a RemoteException, catch it and try again.
        // If it throws any other exception, thats not a retry - break the loop.
        //
        return operation.run(client);
      } catch (RemoteException re) {
        t = re;
        continue;
      } catch (IllegalStateException e) {
        t = e;
        break;
      } catch (Exception ex) {
        t = ex;
        break;
      } finally {
        // Runs on return and continue too, so each acquired client is released once per attempt.
        if (null != client) {
          client.release();
        }
      }
    }
    //
    // Exiting here due to break or exhaustion.
    //
    Log.e("UnstableResolverClient",
        String.format(Locale.ROOT, "Usage of provider %s failed", uri), t);

    return defaultValue;
  }

  /**
   * Blocks the calling thread for the whole retry sequence. It returns defaultValue, which may be
   * null, on failure.
   */
  public final Bundle call(final String method, final String arg, final Bundle extras,
      Bundle defaultValue) {
    return executeWithRetry(new ClientOperation<Bundle>() {
      @Override public final Bundle run(ContentProviderClient client) throws RemoteException {
        return client.call(method, arg, extras);
      }
    }, defaultValue);
  }
}
