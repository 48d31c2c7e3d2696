/*
 * Lays out the reader screens as one scrollable column and supplies the dialog frame that device
 * lists open in. ReaderScreen pairs its four button callbacks with the first four label slots by
 * position. It puts the fifth label on a text button above the log. Callers therefore pass at
 * least five labels, in the order scan, disconnect, printer connect, printer disconnect, clear
 * logs.
 */
package com.payment.laundry.ui.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.payment.laundry.R

/**
 * The layout that the Braterix and Paystri screens share: scan, disconnect, printer connect and
 * printer disconnect buttons (labels[0..3]), a clear-logs link (labels[4]) and the log below them.
 * The reader buttons wait for the Bluetooth permissions ([enabled]).
 */
@Composable
fun ReaderScreen(
    logText: String,
    enabled: Boolean,
    labels: List<@Composable RowScope.() -> Unit>,
    onScan: () -> Unit,
    onDisconnect: () -> Unit,
    onPrinterConnect: () -> Unit,
    onPrinterDisconnect: () -> Unit,
    onClearLogs: () -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.Top
    ) {
        Spacer(modifier = Modifier.height(40.dp))
        // The index ties each callback both to labels[index] and to the enable rule below, so
        // reordering this list changes which label and which rule a button gets.
        listOf(onScan, onDisconnect, onPrinterConnect, onPrinterDisconnect).forEachIndexed { index, onClick ->
            Button(
                onClick = onClick,
                enabled = enabled || index >= 2,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 6.dp),
                shape = RoundedCornerShape(8.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = colorResource(id = R.color.colorPrimary),
                    disabledContainerColor = Color.Gray
                ),
                content = labels[index]
            )
        }
        TextButton(onClick = onClearLogs, content = labels[4])
        Text(text = logText)
    }
}

/** A device list in a dialog; a tap outside or Back closes it. */
@Composable
fun DeviceListDialog(onDismiss: () -> Unit, content: @Composable () -> Unit) {
    // The dialog calls onDismiss on Back or an outside tap; the content must close it any other
    // way, through its own callbacks.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(12.dp), color = Color.White) { content() }
    }
}
