/*
 * Holds one legal-document section: a title and its paragraphs.
 */
package com.jalralio.esports.ui.screen

internal data class LegalSection(val title: String, val paras: List<String>)
