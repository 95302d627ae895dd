package com.pritelor.model

/**
 * Where a contact exchange stands; stored and sent lowercased.
 */
enum class ContactStatus {
    PENDING,
    APPROVED,
    DECLINED,
    REMOVED
}
