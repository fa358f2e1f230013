/*
 * Builds a Material 3 light color scheme and a shape set from the LuyiColor and LuyiDimen values,
 * then LuyiTheme applies both, with default typography, to the given composable content.
 */
package com.jalralio.esports.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not passed here, such as onSecondary and tertiary, keep lightColorScheme's defaults;
 * surfaceVariant takes the soft background and outline takes the divider color.
 */
private val LuyiColorScheme: ColorScheme = lightColorScheme(
    primary = LuyiColor.Primary,
    onPrimary = LuyiColor.White,
    primaryContainer = LuyiColor.PrimarySoft,
    onPrimaryContainer = LuyiColor.PrimaryDeep,
    secondary = LuyiColor.PrimaryLight,
    background = LuyiColor.Bg,
    onBackground = LuyiColor.Text,
    surface = LuyiColor.White,
    onSurface = LuyiColor.Text,
    surfaceVariant = LuyiColor.BgSoft,
    onSurfaceVariant = LuyiColor.TextSecondary,
    error = LuyiColor.Danger,
    onError = LuyiColor.White,
    outline = LuyiColor.Line,
)

/**
 * extraSmall and small both use RadiusSm (6dp), so components of either size get the same corners.
 */
private val LuyiShapes = Shapes(
    extraSmall = RoundedCornerShape(LuyiDimen.RadiusSm),
    small = RoundedCornerShape(LuyiDimen.RadiusSm),
    medium = RoundedCornerShape(LuyiDimen.Radius),
    large = RoundedCornerShape(LuyiDimen.RadiusLg),
    extraLarge = RoundedCornerShape(LuyiDimen.RadiusXl),
)

@Composable
fun LuyiTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = LuyiColorScheme,
        shapes = LuyiShapes,
        typography = Typography(),
        content = content,
    )
}
