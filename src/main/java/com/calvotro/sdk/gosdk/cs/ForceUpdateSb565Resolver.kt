/*
 * Fetches the session state and forces an SB firmware update only when the build version equals
 * the bad_sb_version string. In that case it parses the bundled update info, loads the bundled
 * ROM, and streams C600_SB update progress from the device manager. Any other version gives an
 * empty stream.
 */
package com.calvotro.sdk.gosdk.cs

import com.calvotro.payment.model.ConnectionInfo
import com.calvotro.payment.model.DeviceModel
import com.calvotro.payment.model.OtaInfo
import com.calvotro.payment.model.ProcessUpdate
import com.calvotro.payment.api.session.SessionContext
import com.calvotro.payment.data.network.model.OtaResponse
import com.google.gson.Gson
import io.reactivex.ObservableSource
import java.io.IOException
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.rx2.rxSingle
import timber.log.Timber

internal class ForceUpdateSb565Resolver(private val readerManager: CSCloverReaderManagerImpl) : (SessionContext) -> ObservableSource<ProcessUpdate.ProgressInfo> {
  override fun invoke(device: SessionContext): ObservableSource<ProcessUpdate.ProgressInfo> {
    return rxSingle { readerManager.cardReaderConfigManager.fetchSessionState(device) }
      .map {
        Timber.d("SB Version: ${it.buildVersion}")
        it.buildVersion
      }
      .filter {
        // The filter turns the Single into a Maybe, so a non-matching version completes without
        // starting an update.
        it == readerManager.context.getString(R.string.bad_sb_version)
      }
      .flatMapObservable {
        Timber.w("Reader SB still on 565, forcing update")

        // The bundled JSON string is parsed into OtaResponse, and its hash is passed into OtaInfo
        // below.
        val bundledData = Gson().fromJson(
          readerManager.context.getString(R.string.bundled_sb_update_info),
          OtaResponse::class.java
        )

        Timber.d("Bundled Update Info: $bundledData")

        val ota = readerManager.context.resources.openRawResource(R.raw.clover_rom_user_49_2020836)

        // The stream is closed on both paths. On a read error otaRom is null, and the update
        // stream is still started with that null.
        val otaRom = try {
          ota.readBytes().also {
            ota.close()
          }
        } catch (exception: IOException) {
          ota.close()
          Timber.e(exception, "Error while reading bundled OTA rom")
          null
        }

        Timber.d("Bundled ROM loaded: ${otaRom != null && otaRom.isNotEmpty()}")

        // streamEvents output is converted with asObservable so flatMapObservable can emit its
        // progress items.
        readerManager.cardReaderDeviceManager.streamEvents(
          device,
          DeviceModel.C600_SB,
          OtaInfo(
            ConnectionInfo.BuildFlavor.USER,
            bundledData.hash,
            otaRom
          )
        ).asObservable()
      }
  }
}
