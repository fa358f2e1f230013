/*
 * Holds a legal document's title, its update text and its ordered sections.
 */
package com.jalralio.esports.ui.screen

internal data class LegalDoc(val docTitle: String, val updated: String, val sections: List<LegalSection>)
