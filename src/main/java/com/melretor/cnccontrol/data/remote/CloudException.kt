/*
 * Exception with a message and a status code that defaults to 0 when omitted.
 */
package com.melretor.cnccontrol.data.remote

class CloudException(message: String, val statusCode: Int = 0) : Exception(message)
