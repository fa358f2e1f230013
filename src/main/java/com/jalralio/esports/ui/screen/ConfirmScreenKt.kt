package com.jalralio.esports.ui.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalralio.esports.ui.common.CardX
import com.jalralio.esports.ui.theme.LuyiColor

// Colour constants and the ContactCard composable, which lays out the contact-method card with its
// label, input field, one-tap phone fill and switch action.
private val Ink = Color(0xFF23203A)          // #23203A
private val PathGray = Color(0xFF8A879C)        // #8A879C
private val ReqRed = Color(0xFFFF3D2E)        // #FF3D2E
private val FillBg = Color(0xFFE8F1FF)        // #E8F1FF
private val Placeholder = Color(0xFFB3B0C2)        // #B3B0C2
private val FieldDivider = Color(0xFFF0EEF4)        // #F0EEF4

@Composable
private fun ContactCard(model: ConfirmViewModel, onSwitch: () -> Unit) {
    CardX {
        Column(Modifier.fillMaxWidth()) {
            Text("号主联系方式", color = Ink, fontSize = 15.sp, fontWeight = FontWeight.Bold)
            Row(Modifier.fillMaxWidth().padding(vertical = 14.dp), verticalAlignment = Alignment.CenterVertically) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("*", color = ReqRed, fontSize = 14.sp)
                    Text(contactLabel(model.contactType), color = LuyiColor.Text, fontSize = 14.sp)
                }
                // The Spacer and the Box are both weighted 1f, so they split the width left after
                // the label evenly and the input never starts before the row's midpoint.
                Spacer(Modifier.weight(1f))
                Box(Modifier.weight(1f)) {
                    // The hint shows only while the value is empty. It sits under the field in the
                    // same Box and is end-aligned like the field's text, so typed text takes its
                    // place.
                    if (model.contactValue.isEmpty()) {
                        Text(contactPlaceholder(model.contactType), color = Placeholder, fontSize = 14.sp,
                            textAlign = TextAlign.End, modifier = Modifier.align(Alignment.CenterEnd))
                    }
                    // Every edit goes straight into model.contactValue, and the field shows only
                    // what the model holds.
                    BasicTextField(
                        value = model.contactValue,
                        onValueChange = { model.contactValue = it },
                        singleLine = true,
                        textStyle = TextStyle(color = LuyiColor.Text, fontSize = 14.sp, textAlign = TextAlign.End),
                        cursorBrush = SolidColor(LuyiColor.Primary),
                        modifier = Modifier.fillMaxWidth()
                    )
                }
                // The one-tap fill appears only when contactType is exactly "phone". Other types
                // get neither the button nor its 7dp gap.
                if (model.contactType == "phone") {
                    Spacer(Modifier.width(7.dp))
                    // Clip and background come before clickable and padding, so the rounded pill,
                    // its ripple and the tap target all include the 10dp/4dp padding.
                    Text(
                        "一键填写",
                        color = LuyiColor.Primary, fontSize = 11.sp,
                        modifier = Modifier
                            .clip(RoundedCornerShape(12.dp))
                            .background(FillBg)
                            .clickable { model.fillMyPhone() }
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                }
            }
            Box(Modifier.fillMaxWidth().height(1.dp).background(FieldDivider))
            // Clickable comes before the top padding, so the 10dp gap above the label can also be
            // tapped.
            Text(
                "切换联系方式",
                color = PathGray, fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onSwitch() }
                    .padding(top = 10.dp)
            )
        }
    }
}
