package com.pritelor.proxy.data

/**
 * The proxy URL setting maps cluster groups to URLs and the app's cluster group has none.
 */
class MissingClusterGroupException(message: String) : java.io.IOException(message)
