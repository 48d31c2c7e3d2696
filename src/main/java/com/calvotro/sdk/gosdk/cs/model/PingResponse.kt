/*
 * Maps the ping body to PingResult, which callers query for an available auth server and which
 * travels through parcels field by field.
 */
package com.calvotro.sdk.gosdk.cs.model

import android.os.Parcel
import android.os.Parcelable

/** Body of the health ping: the payment (COS) server and the authorization servers, each with its status. */
data class PingResponse(val cos: ServerStatus? = null, val auth: List<ServerStatus>? = null) {
    /**
     * A missing auth list becomes empty, so PingResult never holds a null server list.
     */
    fun toPingResult() = PingResult(cos, auth.orEmpty())
}

data class ServerStatus(val url: String? = null, val status: String? = null) {
    /**
     * Case-insensitive, so "up" and "Up" both count; a null status is not available.
     */
    fun isAvailable() = status.equals("UP", ignoreCase = true)
}

/** The ping's answer as the endpoint adapter caches it. */
data class PingResult(val cosServer: ServerStatus?, val authServers: List<ServerStatus>) : Parcelable {
    fun isAuthServerAvailable(url: String) = authServers.any { it.url == url && it.isAvailable() }

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(cosServer?.url)
        dest.writeString(cosServer?.status)
        dest.writeInt(authServers.size)
        authServers.forEach { dest.writeString(it.url); dest.writeString(it.status) }
    }

    companion object CREATOR : Parcelable.Creator<PingResult> {
        /**
         * Reads in write order; a null cos server was written as two nulls and reads back as null,
         * as does one whose url and status are both null.
         */
        override fun createFromParcel(source: Parcel) = PingResult(
            ServerStatus(source.readString(), source.readString()).takeIf { it.url != null || it.status != null },
            List(source.readInt()) { ServerStatus(source.readString(), source.readString()) })

        override fun newArray(size: Int) = arrayOfNulls<PingResult>(size)
    }
}
