/*
 * Models a kernel configuration response that Jackson reads from JSON and writes back to JSON. It
 * holds a list of terminal parameters, several signature-paired config strings, acquirer data,
 * management events, a version string and a status, and every class here ignores unknown JSON
 * fields. AcquirerData and Events bypass default binding: their deserializers take the "elements"
 * array, re-parse each element from its JSON text with a common payments type and convert it into
 * a core model. Their serializers write that list back under "elements" through TransactionMapper,
 * so reading and writing use the same key. empty() supplies a blank instance, and withEvents swaps
 * in new events on a copy.
 */
package com.calvotro.payment.data.network.model

import com.calvotro.common.payments.MessageItem
import com.calvotro.common.payments.PaymentProcessingConfig
import com.calvotro.common.payments.StatusType
import com.calvotro.common.payments.TerminalManagementActionResponse
import com.calvotro.payment.model.AcquirerParamsItem
import com.calvotro.payment.model.Condition
import com.calvotro.payment.model.CoreAcquirerParams
import com.calvotro.payment.model.CoreExchangePolicy
import com.calvotro.payment.model.CoreOfflineTxCapture
import com.calvotro.payment.model.CoreOnlineTxCapture
import com.calvotro.payment.model.ManagementEvent
import com.calvotro.payment.data.mapping.TransactionMapper
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.databind.DeserializationContext
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.SerializerProvider
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import com.fasterxml.jackson.databind.annotation.JsonSerialize
import com.fasterxml.jackson.databind.deser.std.StdDeserializer
import com.fasterxml.jackson.databind.ser.std.StdSerializer
import java.util.Date

/**
 * Only terminalParams is non-nullable, so JSON that lacks "terminalParameters" cannot bind here.
 * acquirerData, events and acquirerParamsVersion are var and can be replaced after parsing. The
 * JSON key "version" binds to acquirerParamsVersion.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class KernelConfigResponse(
        @JsonProperty("terminalParameters")
        val terminalParams: TerminalParams,
        @JsonProperty("terminal")
        val terminal: SignedConfig?,
        @JsonProperty("processing")
        val processing: SignedConfig?,
        @JsonProperty("entryPoint")
        val entryPoint: SignedConfig?,
        @JsonProperty("amexDrl")
        val amexDrl: SignedConfig?,
        @JsonProperty("visaDrl")
        val visaDrl: SignedConfig?,
        @JsonProperty("capkConfig")
        val capKeys: SignedConfig?,
        @JsonProperty("revokedCapkConfig")
        val revokedCapKeys: SignedConfig?,
        @JsonProperty("secureTerminalConfig")
        val secureTerminalConfig: SignedConfig?,
        @JsonProperty("tagDatabase")
        val tagDatabase: SignedConfig?,
        @JsonProperty("acquirerData")
        var acquirerData: AcquirerData?,
        @JsonProperty("events")
        var events: Events?,
        @JsonProperty("version")
        var acquirerParamsVersion: String?,
        @JsonProperty("status")
        val status: StatusType?
) {
    companion object {
        /**
         * Builds a placeholder with an empty terminal parameter list and all thirteen nullable
         * fields set to null, in constructor order.
         */
        fun empty(): KernelConfigResponse = KernelConfigResponse(
                TerminalParams(emptyList()),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null, null, null, null)
    }

    /**
     * A single terminal parameter: the name is required, while its data may be null.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class ParamElement(
            @JsonProperty("param")
            val param: String,
            @JsonProperty("paramData")
            val paramData: String?
    )

    /**
     * Pairs a config string with its signature. Both may be null, and nothing in this class checks
     * one against the other.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    data class SignedConfig(
            @JsonProperty("config")
            val config: String?,
            @JsonProperty("signature")
            val signature: String?
    )

    @JsonIgnoreProperties(ignoreUnknown = true)
    data class TerminalParams(
            @JsonProperty("elements")
            val params: List<ParamElement>
    )

    /**
     * The class-level annotations make Jackson use the custom classes below wherever AcquirerData
     * appears. The JSON form is an object holding an "elements" array.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonDeserialize(using = AcquirerDataDeserializer::class)
    @JsonSerialize(using = AcquirerDataSerializer::class)
    data class AcquirerData(
            val params: MutableList<CoreAcquirerParams>
    )

    class AcquirerDataDeserializer : StdDeserializer<AcquirerData>(AcquirerData::class.java) {
        override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): AcquirerData {
            // Reading the whole value as a tree consumes any sibling fields and drops them. If
            // "elements" is absent, get returns null and the result is an empty mutable list.
            val elementsNode = jp.readValueAsTree<JsonNode>()
                    .get("elements")
            // Each element is turned back into JSON text for PaymentProcessingConfig's String
            // constructor, and the parsed config is then mapped to core params in array order.
            return AcquirerData(elementsNode
                    ?.map { e -> mapAcquirerParametersToCore(PaymentProcessingConfig(e.toString())) }
                    ?.toMutableList() ?: mutableListOf())
        }


        // Enum values without a core counterpart map to null
        private fun mapAcquirerParametersToCore(config: PaymentProcessingConfig): CoreAcquirerParams {
            // Scalar fields and the three booleans per mode are copied unchanged. Each enum field
            // is matched by constant name, so the core enum needs a constant with exactly the same
            // name to keep the value.
            return CoreAcquirerParams(
                    identification = config.identification,
                    terminalManagerId = config.terminalManagerId,
                    version = config.version,
                    onlineTxFinancialCapture = config.onlineTxFinancialCapture?.let {
                        try {
                            // valueOf throws IllegalArgumentException for an unknown name, and
                            // that exception is caught just below.
                            CoreOnlineTxCapture.valueOf(it.name)
                        } catch (e: Throwable) {
                            null
                        }
                    },
                    onlineTxCompletionExchangePolicy = config.onlineTxCompletionExchangePolicy?.let {
                        // Online and offline completion both map into CoreExchangePolicy by name,
                        // so one core enum serves both directions.
                        try {
                            CoreExchangePolicy.valueOf(it.name)
                        } catch (e: Throwable) {
                            null
                        }
                    },
                    onlineDelay = config.onlineDelay,
                    onlineMaxRetries = config.onlineMaxRetries,
                    completeFailedOnlineTx = config.completeFailedOnlineTx,
                    completeDeclinedOnlineTx = config.completeDeclinedOnlineTx,
                    offlineTxFinancialCapture = config.offlineTxFinancialCapture?.let {
                        try {
                            CoreOfflineTxCapture.valueOf(it.name)
                        } catch (e: Throwable) {
                            null
                        }
                    },
                    offlineTxCompletionExchangePolicy = config.offlineTxCompletionExchangePolicy?.let {
                        try {
                            CoreExchangePolicy.valueOf(it.name)
                        } catch (e: Throwable) {
                            null
                        }
                    },
                    offlineDelay = config.offlineDelay,
                    offlineMaxRetries = config.offlineMaxRetries,
                    completeFailedOfflineTx = config.completeFailedOfflineTx,
                    completeDeclinedOfflineTx = config.completeDeclinedOfflineTx,
                    messageItems = config.messageItems.map { mapMessageItemToCore(it) },
                    protectedCardData = config.protectedCardData,
                    splitTotals = config.splitTotals,
                    totalsPerCurrency = config.totalsPerCurrency)
        }

        /**
         * Path and value are copied as they are, and condition is translated by name with the same
         * null fallback as the enum fields above.
         */
        private fun mapMessageItemToCore(messageItem: MessageItem): AcquirerParamsItem {
            return AcquirerParamsItem(
                    path = messageItem.path,
                    condition = messageItem.condition?.let {
                        try {
                            Condition.valueOf(it.name)
                        } catch (e: Throwable) {
                            null
                        }
                    },
                    value = messageItem.value)
        }
    }

    /**
     * Writes {"elements":[...]}, the shape AcquirerDataDeserializer reads, turning each core param
     * into a transaction record and emitting its getJSONObject() result.
     */
    class AcquirerDataSerializer : StdSerializer<AcquirerData>(AcquirerData::class.java) {
        override fun serialize(value: AcquirerData, gen: JsonGenerator, provider: SerializerProvider) {
            // The start and end calls must stay balanced and in this order (object, field name,
            // array, then closing array and object), or the generator rejects the output.
            gen.writeStartObject()
            gen.writeFieldName("elements")
            gen.writeStartArray()
            value.params.forEach {
                gen.writeObject(
                        TransactionMapper.toTransactionRecord(it)
                                .getJSONObject())
            }
            gen.writeEndArray()
            gen.writeEndObject()
        }
    }


    @JsonIgnoreProperties(ignoreUnknown = true)
    @JsonDeserialize(using = EventDeserializer::class)
    @JsonSerialize(using = EventSerializer::class)
    data class Events(
            @JsonProperty("elements")
            val params: MutableList<ManagementEvent>
    )

    /**
     * Events are read the same way as acquirer data: a missing "elements" node yields an empty
     * list, and other fields are discarded.
     */
    class EventDeserializer : StdDeserializer<Events>(Events::class.java) {
        override fun deserialize(jp: JsonParser, ctxt: DeserializationContext): Events {
            val elementsNode = jp.readValueAsTree<JsonNode>()
                    .get("elements")
            return Events(elementsNode
                    ?.map { e ->
                        TerminalManagementActionResponse(e.toString())
                    }
                    ?.map {
                        // id and terminalManagerId are left null, and action type, result and
                        // dataset type are stored as enum names. createdTime is forced non-null
                        // with !!, so any element without it throws a NullPointerException and
                        // ends the whole deserialization.
                        ManagementEvent(
                                id = null,
                                actionType = it.action.actionType.name,
                                processedTime = Date(it.createdTime!!),
                                terminalManagerId = null,
                                result = it.result.name,
                                additionalInfo = it.additionalInfo,
                                datasetName = it.action.datasetName,
                                datasetType = it.action.datasetType.name,
                                datasetVersion = it.action.datasetVersion)
                    }
                    ?.toMutableList() ?: mutableListOf())
        }
    }

    /**
     * Writes events under "elements", turning each one into a management plan with
     * TransactionMapper.toManagementPlan before emitting its JSON object.
     */
    class EventSerializer : StdSerializer<Events>(Events::class.java) {
        override fun serialize(value: Events, gen: JsonGenerator, provider: SerializerProvider) {
            gen.writeStartObject()
            gen.writeFieldName("elements")
            gen.writeStartArray()
            value.params.forEach {
                gen.writeObject(
                        TransactionMapper.toManagementPlan(it)
                                .getJSONObject())
            }
            gen.writeEndArray()
            gen.writeEndObject()
        }
    }

    /**
     * Returns a new instance and leaves this one as it is. Data class copy is shallow, so the
     * signed configs, terminal params and acquirer data are shared with the original.
     */
    fun withEvents(events: Events?): KernelConfigResponse {
        return this.copy(events = events)
    }
}
