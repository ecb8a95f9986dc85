package com.melretor.cnccontrol.data.remote

// Конфликт версий на сервере.
class CloudConflictException(val revision: Long) :
    Exception("Конфликт версий облачного снимка (на сервере revision=$revision)")
