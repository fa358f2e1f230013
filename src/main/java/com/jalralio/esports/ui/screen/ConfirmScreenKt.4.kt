package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.theme.LuyiColor

private val Placeholder = Color(0xFFB3B0C2)
private val FieldDivider = Color(0xFFF0EEF4)

/*
 * Label on the left, right-aligned single-line field on the right, with a
 * placeholder shown while the value is empty and a divider underneath.
 */
@Composable
private fun InputRow(
    label: String,
    value: String,
    placeholder: String,
    keyboardType: KeyboardType,
    onValueChange: (String) -> Unit
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(label, color = LuyiColor.Text, fontSize = 14.sp)
        // After the label, the leftover width is split evenly between this spacer and the field.
        // With 300dp of row and an 80dp label, each gets 110dp, so the field never crowds the
        // label.
        Spacer(Modifier.weight(1f))
        Box(Modifier.weight(1f)) {
            // The placeholder is drawn first so the field sits above it and still gets the taps.
            // It is shown only while the value is empty.
            if (value.isEmpty()) {
                Text(
                    placeholder,
                    Modifier.align(Alignment.CenterEnd),
                    color = Placeholder,
                    fontSize = 14.sp,
                    textAlign = TextAlign.End
                )
            }
            // End alignment matches the placeholder's, so typed text starts where the hint was.
            BasicTextField(
                value,
                onValueChange,
                Modifier.fillMaxWidth(),
                textStyle = TextStyle(color = LuyiColor.Text, fontSize = 14.sp, textAlign = TextAlign.End),
                keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
                singleLine = true,
                cursorBrush = SolidColor(LuyiColor.Primary)
            )
        }
    }
    // The divider is a sibling of the Row, not a child. It lands under the row only if the caller
    // stacks children vertically, as a Column does.
    Box(Modifier.fillMaxWidth().height(1.dp).background(FieldDivider))
}
