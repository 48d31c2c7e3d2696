package com.calvotro.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Utility class to query what device or features a service is running on.
 */
public final class DeviceChecks {
  /** Simple check to see if running on a clover device. */
  public static final boolean IS_CLOVER = "Clover".equals(Build.MANUFACTURER);

  /**
   * Simply checks whether the {@code Build.DEVICE} is equal to the passed in {@code device}.
   *
   * @param device Android device name as reported by {@code Build.DEVICE}.
   * @return true if {@code Build.DEVICE} is equal to the passed in device.
   */
  public static boolean isDevice(final String device) {
    // The comparison is exact and case-sensitive. A null device returns false.
    return Build.DEVICE.equals(device);
  }

  /**
   * Returns true if the passed in {@link DeviceFeature} is supported.
   *
   * @param context Android context.
   * @param deviceFeature feature to query.
   * @return true if the passed in {@link DeviceFeature} is supported.
   */
  public static boolean isFeatureSupported(final Context context,
      final DeviceFeature deviceFeature) {
    // A null deviceFeature throws NullPointerException.
    return deviceFeature.hasFeature(context);
  }

  /** This will return true if the {@link Build#DEVICE} equals to golden acorn. */
  @Deprecated
  public static boolean isGoldenAcorn() {
    // Exact match on the device name "goldenacorn".
    return isDevice("goldenacorn");
  }

  /**
   * Device features that can be queried with {@link DeviceChecks#isFeatureSupported}.
   */
  public enum DeviceFeature {
    /**
     * Whether the {@code com.calvotro.secureboardconnector} content provider can be resolved.
     */
    SECURE_PROCESSOR {
      @Override
      public boolean hasFeature(final Context context) {
        // Any exception during resolution is printed and reported as unsupported rather than
        // thrown.
        boolean result = false;
        try {
          ProviderInfo info = context.getPackageManager().resolveContentProvider(
              "com.calvotro.secureboardconnector", 0);
          result = info != null;
        } catch (Exception e) {
          e.printStackTrace();
        }
        return result;
      }
    },
    /**
     * Whether the nav bar lock is supported, either by device name or by the
     * {@code clover.software.nav_bar_lock} system feature.
     */
    NAV_BAR_LOCK {
      @Override
      public boolean hasFeature(final Context context) {
        boolean result = false;
        // For these device names the result is true without consulting the package manager. Other
        // devices depend only on the system feature.
        if (isDevice("cardhu") || isDevice("maplecutter") || isDevice("leafcutter")
            || isDevice("goldenoak") || isDevice("knottypine") || isDevice("hollowpine")) {
          result = true;
        } else {
          result = context.getPackageManager().hasSystemFeature("clover.software.nav_bar_lock");
        }
        return result;
      }
    },
    /**
     * Whether the device has a limited battery, either by device name or by the
     * {@code clover.hardware.limited_battery} system feature.
     */
    LIMITED_BATTERY {
      @Override
      protected boolean hasFeature(final Context context) {
        boolean result = false;
        // The device name takes precedence over the system feature: goldenoak and knottypine are
        // always true, and hollowpine is always false even if the feature is declared.
        if (isDevice("goldenoak") || isDevice("knottypine")) {
          result = true;
        } else if (isDevice("hollowpine")) {
          result = false;
        } else {
          result = context.getPackageManager().hasSystemFeature("clover.hardware.limited_battery");
        }
        return result;
      }
    },
    /**
     * Whether the device requires AC power, either by device name or by the
     * {@code clover.hardware.requires_ac_power} system feature.
     */
    REQUIRES_AC_POWER {
      @Override
      protected boolean hasFeature(final Context context) {
        boolean result = false;
        // Named devices are true regardless of the system feature.
        if (isDevice("cardhu") || isDevice("maplecutter") || isDevice("hollowpine")) {
          result = true;
        } else {
          result = context.getPackageManager().hasSystemFeature("clover.hardware.requires_ac_power");
        }
        return result;
      }
    },
    /**
     * Whether printers on this device may require extra tear space, either by device name or by the
     * {@code clover.hardware.printer_may_require_extra_tear_space} system feature.
     */
    PRINTER_MAY_REQUIRE_EXTRA_TEAR_SPACE {
      @Override
      protected boolean hasFeature(final Context context) {
        boolean result = false;
        // Only devices not named here fall back to the system feature.
        if (isDevice("maplecutter") || isDevice("knottypine")) {
          result = true;
        } else {
          result =
              context.getPackageManager().hasSystemFeature("clover.hardware.printer_may_require_extra_tear_space");
        }
        return result;
      }
    },
    /**
     * Whether this package holds the {@code android.permission.START_LOCK_TASK} permission.
     */
    @Deprecated
    LOCK_TASK_MODE {
      @Override
      protected boolean hasFeature(final Context context) {
        // Checks the permission for this app's own package name.
        return context.getPackageManager()
            .checkPermission("android.permission.START_LOCK_TASK", context.getPackageName())
            == PackageManager.PERMISSION_GRANTED;
      }
    },
    /**
     * Whether the activity manager reports a uid that requested app switches to be stopped.
     */
    BLOCK_APP_SWITCHES {
      // Uses reflection on a class that is not part of the public SDK. Any failure to load it or
      // call getDefault returns null, which makes the feature read as false.
      private Object getActivityManager(final Context context) {
        try {
          Class<?> c = context.getClassLoader().loadClass("android.app.ActivityManagerNative");
          Object iam = c.getMethod("getDefault").invoke(c);
          return iam;
        } catch (Exception e) {
          return null;
        }
      }

      @Override
      protected boolean hasFeature(final Context context) {
        // Stays null if the manager or method is unavailable; any reflection failure is swallowed.
        Integer uid = null;
        try {
          Object am = getActivityManager(context);
          if (am != null) {
            Method m = am.getClass().getMethod("getStopAppSwitchesRequestingUid");
            uid = (Integer) m.invoke(am);
          }
        } catch (Exception e) {
        }
        // Zero counts as a requesting uid; only negative values or a missing result give false.
        return uid != null && uid.intValue() >= 0;
      }
    },
    /**
     * Whether the {@code clover.hardware.merchant_only} system feature is present.
     */
    MERCHANT_ONLY {
      @Override
      protected boolean hasFeature(final Context context) {
        return context.getPackageManager().hasSystemFeature("clover.hardware.merchant_only");
      }
    },
    /**
     * Whether the device is customer facing only, either by model or by the
     * {@code clover.hardware.customer_facing_only} system feature.
     */
    CUSTOMER_ONLY {
      @Override
      protected boolean hasFeature(final Context context) {
        boolean result = false;
        // Build.MODEL is matched exactly against "C506"; other models fall back to the system
        // feature.
        if (Build.MODEL.equals("C506")) {
          result = true;
        } else {
          result =
              context.getPackageManager().hasSystemFeature("clover.hardware.customer_facing_only");
        }
        return result;
      }
    },
    /**
     * Whether pre-provision sync is supported, either by device name or by the
     * {@code clover.software.pre_provision_sync} system feature.
     */
    PRE_PROVISION_SYNC {
      @Override
      protected boolean hasFeature(final Context context) {
        boolean result = false;
        if (isDevice("cardhu") || isDevice("maplecutter") || isDevice("leafcutter")
            || isDevice("bayleaf")) {
          result = true;
        } else {
          result =
              context.getPackageManager().hasSystemFeature("clover.software.pre_provision_sync");
        }
        return result;
      }
    };

    /**
     * Every constant must implement this. Code outside the package reaches it through
     * isFeatureSupported.
     */
    protected abstract boolean hasFeature(final Context context);

    private DeviceFeature() {
    }
  }
}
