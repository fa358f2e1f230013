/*
 * Fixed set of three tones: Green, Gray and Gold.
 */
package com.jalralio.esports.ui.screen

enum class BadgeTone { Green, Gray, Gold }
