/*
 * Names the two legal document kinds: the agreement and the privacy document.
 */
package com.jalralio.esports.ui.screen

enum class LegalDocKind { Agreement, Privacy }
