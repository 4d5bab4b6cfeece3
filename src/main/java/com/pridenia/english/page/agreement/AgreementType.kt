package com.pridenia.english.page.agreement

/**
 * 协议类型
 */
enum class AgreementType { Service, Privacy }
