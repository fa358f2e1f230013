/*
 * Builds the club application JSON body, mapping each form argument to its snake_case server
 * field, and posts it through the service's clubApply call.
 */
package com.jalralio.esports.ui.screen

import com.jalralio.esports.core.net.ApiClient
import com.jalralio.esports.core.net.jsonBody

/**
 * Every text field is trimmed except license, which is sent exactly as the caller resolved it.
 */
internal suspend fun clubApplyRequest(
    name: String,
    company: String,
    licenseNo: String,
    license: String,
    intro: String,
    contactName: String,
    contactPhone: String,
    bankName: String,
    bankAccount: String,
) = ApiClient.service.clubApply(
    jsonBody(
        "name" to name.trim(),
        "company_name" to company.trim(),
        "license_no" to licenseNo.trim(),
        "license_image" to license,
        "intro" to intro.trim(),
        "contact_name" to contactName.trim(),
        "contact_phone" to contactPhone.trim(),
        "bank_name" to bankName.trim(),
        "bank_account" to bankAccount.trim(),
    ),
)
