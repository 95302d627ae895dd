package com.pritelor.proxy.retrofit

/**
 * The proxy cannot be called as configured (no URL, no event code, or no SSO user where one is
 * needed).
 */
class ProxyConfigurationException(message: String) : Exception(message)
